/*
 * Wraps android.util.Log so callers pass only a message. The tag is the calling class's full name,
 * and the print variants add the caller's method, file and line, all read from the stack trace of
 * a new exception. The print methods also echo to standard output, or to standard error for
 * printError, while d, v, i, w and e write only to Log. Each public method checks LOG_SWITCH
 * first. The private helpers read a fixed stack depth, so they must be called directly from a
 * public method here.
 */
package com.tellaza.quicktouch.utils;

import android.util.Log;

/** 
 *　Log调试助手 
 */
public class LogHelper {

	/**
	 * When false, every public method returns before building a tag or message.
	 */
	private static final boolean LOG_SWITCH = true; // 日志总开关
	private static final boolean LOG_SWITCH_SYSOUT = true;

	public static void print() {
		if (!LOG_SWITCH)
			return;

		String tag = getClassName();
		String msg = callMethodAndLine();
		Log.v(tag, msg);
		System.out.println(tag + "  " + msg);
	}

	public static void print(Object object) {
		if (!LOG_SWITCH)
			return;

		String tag = getClassName();
		String msg = callMethodAndLine();
		String content;
		// A null object is shown as " ##" so toString is never called on null.
		if (object != null)
			content = object.toString() + "                    ----    " + msg;
		else
			content = " ##                 ----    " + msg;
		Log.d(tag, content);
		// The standard-output line carries the location twice, since content already ends with
		// msg.
		System.out.println(tag + "  " + content + "  " + msg);
	}

	public static void printError(Object object) {
		if (!LOG_SWITCH)
			return;

		String tag = getClassName();
		String msg = callMethodAndLine();
		String content;
		if (object != null)
			content = object.toString() + "                    ----    " + msg;
		else
			content = " ##                     ----    " + msg;
		Log.e(tag, content);
		System.err.println(tag + "  " + msg + "  " + content);
	}

	/**
	 * 输出对象的调用来源层次
	 */
	public static void printCallHierarchy() {
		if (!LOG_SWITCH)
			return;

		String tag = getClassName();
		String msg = callMethodAndLine();
		String callHierarchy = getCallHierarchy();
		Log.v(tag, msg + callHierarchy);
		System.out.println(tag + "  " + msg + callHierarchy);
	}

	/**
	 * 显示调试信息
	 * 
	 * @param object
	 *            调试信息内容
	 */
	public static void d(Object object) {
		if (LOG_SWITCH) {
			String tag = getClassName();
			Log.d(tag, ((object == null) ? "" : object.toString()));
		}
	}

	/**
	 * 显示Verbose信息
	 * 
	 * @param object
	 *            调试信息内容
	 */
	public static void v(Object object) {
		if (LOG_SWITCH) {
			String tag = getClassName();
			Log.v(tag, ((object == null) ? "" : object.toString()));
		}
	}

	/**
	 * 显示Info信息
	 * 
	 * @param object
	 *            调试信息内容
	 */
	public static void i(Object object) {
		if (LOG_SWITCH) {
			String tag = getClassName();
			Log.i(tag, ((object == null) ? "" : object.toString()));
		}
	}

	/**
	 * 显示Warn信息
	 * 
	 * @param object
	 *            调试信息内容
	 */
	public static void w(Object object) {
		if (LOG_SWITCH) {
			String tag = getClassName();
			Log.w(tag, ((object == null) ? "" : object.toString()));
		}
	}

	/**
	 * 显示Error信息
	 * 
	 * @param object
	 *            调试信息内容
	 */
	public static void e(Object object) {
		if (LOG_SWITCH) {
			String tag = getClassName();
			Log.e(tag, ((object == null) ? "" : object.toString()));
		}
	}

	/**
	 * 获得当前的调用堆栈的层次信息
	 */
	private static String getCallHierarchy() {
		String str = "";
		StackTraceElement[] stack = new Exception().getStackTrace();
		// Starting at 2 skips getCallHierarchy and printCallHierarchy, so the listing begins at
		// the caller and runs to the bottom of the stack, each frame after a carriage return and
		// tab.
		for (int i = 2; i < stack.length; i++) {
			str += "\r" + "\t" 
					+ stack[i].getClassName()
					+ "."
					+ stack[i].getMethodName() 
					+ "():"
					+ stack[i].getLineNumber();
		}
		return str;
	}

	/**
	 * 获得当前调用该日志方法的类的名称
	 */
	private static String getClassName() {
		// Index 2 skips getClassName (0) and the public logging method (1). When Foo.bar calls d,
		// the frames are getClassName, d, bar, so the tag is Foo's full class name.
		StackTraceElement thisMethodStack = (new Exception())
				.getStackTrace()[2];
		return thisMethodStack.getClassName();
	}

	/**
	 * 获得当前调用该日志方法的方法名和行号.
	 */
	private static String callMethodAndLine() {
		String result = "at ";
		StackTraceElement thisMethodStack = new Exception().getStackTrace()[2];
		result += thisMethodStack.getClassName() + ".";
		result += thisMethodStack.getMethodName();
		result += "(" + thisMethodStack.getFileName();
		result += ":" + thisMethodStack.getLineNumber() + ")  ";
		return result;
	}

}
