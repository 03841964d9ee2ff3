/*
 * Returns true when Build declares a public hasSmartBar method, found by reflection; any lookup
 * failure gives false.
 */
package com.tellaza.quicktouch.utils;

import android.os.Build;

import java.lang.reflect.Method;

public class FlymeUtils {
    /**
     * get device has smartbar
     */
    public static boolean isFlyme() {
    	boolean result = false;
        try {
            Method method = Build.class.getMethod("hasSmartBar");
            if(method != null)
            	result = true;
        } catch (Exception e) {
        }
        return result;
    }
}
