/*
 * Helpers for exceptions: wrap checked ones as unchecked, render a stack trace to text, and test
 * whether a cause chain holds given types.
 */
package com.alritro.meap.api.sdk.util;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * 异常工具类
 * 
 */
public class ExcptUtils {
	/**
	 * 将CheckedException转换为UncheckedException.
	 * 
	 * @param e Exception异常
	 * @return 具体异常类
	 */
	public static RuntimeException unchecked(Throwable e) {
		// Runtime exceptions come back as the same object; anything else becomes the cause of a
		// new RuntimeException.
		if (e instanceof RuntimeException) {
			return (RuntimeException) e;
		} else {
			return new RuntimeException(e);
		}
	}

	/**
	 * 获取异常栈信息，并输出到字符串
	 * @param e Exception异常
	 * @return 返回异常信息
	 */
	public static String getStackTraceAsString(Throwable e) {
		String result;
		// A null throwable gives an empty string rather than an error.
		if (e == null) {
			result = "";
		} else {
			StringWriter stringWriter = new StringWriter();
			e.printStackTrace(new PrintWriter(stringWriter));
			result = stringWriter.toString();
		}
		return result;
	}

	/**
	 * 判断异常是否由某些底层的异常引起.
	 * 
	 * @param ex Exception异常
	 * @param causeExceptionClasses 异常类
	 * @return 判断结果
	 */
	@SuppressWarnings("unchecked")
	public static boolean isCausedBy(Throwable ex,
			Class<? extends Exception>... causeExceptionClasses) {
		// Only causes are tested, never ex itself: an IOException with no cause gives false for
		// IOException.class. Matching uses isInstance, so subclasses count.
		Throwable cause = ex.getCause();
		while (cause != null) {
			for (Class<? extends Exception> causeClass : causeExceptionClasses) {
				if (causeClass.isInstance(cause)) {
					return true;
				}
			}
			cause = cause.getCause();
		}
		return false;
	}
}
