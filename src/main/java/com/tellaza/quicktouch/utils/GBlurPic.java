/*
 * Declares an empty class with no fields or methods.
 */
package com.tellaza.quicktouch.utils;

public class GBlurPic {
}
