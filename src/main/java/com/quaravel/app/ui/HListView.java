package com.quaravel.app.ui;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 与XListView相同的下拉刷新ListView，有自己的IXListViewListener。
 */
public class HListView extends XListView {

	public HListView(Context context) {
		super(context);
	}

	public HListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public HListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * 下拉刷新、加载更多的回调
	 */
	public interface IXListViewListener extends XListView.IXListViewListener {
	}
}
