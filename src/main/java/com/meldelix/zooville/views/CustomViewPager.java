/*
 * Lets a ViewPager's touch-driven paging be switched off and on at runtime through one flag, which
 * both touch overrides read on every event; page changes made in code do not go through these
 * overrides.
 */
package com.meldelix.zooville.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager whose swiping can be switched off; pages can still be changed in code.
 */
public class CustomViewPager extends ViewPager {
	/**
	 * Starts enabled, so the pager acts as a plain ViewPager until setPagingEnabled(false).
	 */
	private boolean _pagingEnabled = true;

	public CustomViewPager(Context context) {
		super(context);
	}

	public CustomViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public boolean isPagingEnabled() {
		return _pagingEnabled;
	}

	public void setPagingEnabled(boolean pagingEnabled) {
		_pagingEnabled = pagingEnabled;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return _pagingEnabled && super.onTouchEvent(event);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// While disabled, super is never called, so ViewPager sees no event; the false results
		// leave touches unconsumed and uninterceised by the pager, so they still reach the pages'
		// child views.
		return _pagingEnabled && super.onInterceptTouchEvent(event);
	}
}
