/*
 * An XListView whose every constructor turns load-more on, so the footer is visible and clickable
 * from the start.
 */
package com.quaravel.app.ui;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 与XListView相同的下拉刷新ListView，有自己的IXListViewListener；加载更多默认打开，
 * 因为它的使用者都不调用setPullLoadEnable。
 */
public class HListView extends XListView {

	public HListView(Context context) {
		super(context);
		// This runs after XListView's constructor has built the footer, which setPullLoadEnable
		// needs.
		setPullLoadEnable(true);
	}

	public HListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setPullLoadEnable(true);
	}

	public HListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setPullLoadEnable(true);
	}

	/**
	 * 下拉刷新、加载更多的回调
	 */
	public interface IXListViewListener extends XListView.IXListViewListener {
	}
}
