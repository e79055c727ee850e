package com.alritro.meap.core.common;

/**
 * 后进先出的栈（如页面浏览的历史）
 */
public class Stack<E> extends java.util.Stack<E> {

	/**
	 * Needed because java.util.Stack is Serializable.
	 */
	private static final long serialVersionUID = 1L;
}
