/*
 * Keeps one process-wide stack of navigation entries, so screens can be pushed and restored in
 * last-in-first-out order. Each entry pairs a fragment with a title, right-hand header text and a
 * set of int visibility flags. getInstance creates the single instance lazily on its first call,
 * and push, pop and peek delegate straight to a java.util.Stack.
 */
package com.ixtalor.sdjjradio.utils;

import com.ixtalor.sdjjradio.fragement.BaseFragment;

import java.util.Stack;

/**
 * 导航堆栈器
 * 
 * 
 */
public class NavigationStack {
	/**
	 * 储存导航项的集合
	 */
	public static class NavigationStackItem {
		public BaseFragment mFragment;
		public CharSequence title;
		public CharSequence headRightText;
		// headRightTextVisibileStatus--右边的文字是否显示
		public int headerVisibleStatus, indexSearchVisibileStatus,
				indexRecentViewVisibileStatus, logoVisibileStatus,
				backButtonVisibleStatus, sortTypeVisiblesStatus,
				footMenuVisibileStatus,headRightTextVisibileStatus;
	}

	// 单件模式
	private static NavigationStack self = null;

	/**
	 * 导航堆栈对象
	 */
	private Stack<NavigationStackItem> historyStack;

	private NavigationStack() {
		historyStack = new Stack<NavigationStackItem>();
	}

	public static NavigationStack getInstance() {
		if (self == null) {
			self = new NavigationStack();
		}
		return self;
	}

	/**
	 * 获取堆栈大小
	 * 
	 * @return
	 */
	public int size() {
		return historyStack.size();
	}

	/**
	 * 入栈
	 * 
	 * @param item
	 *            NavigationStackItem 对像
	 */
	public void push(NavigationStackItem item) {
		historyStack.push(item);
	}

	/**
	 * 出栈
	 * 
	 * @return NavigationStackItem
	 */
	public NavigationStackItem pop() {
		// Like peek, this throws EmptyStackException when the stack is empty, so check size()
		// first.
		return historyStack.pop();
	}

	/**
	 * 取栈顶项
	 * 
	 * @return NavigationStackItem
	 */
	public NavigationStackItem peek() {
		return historyStack.peek();
	}
}
