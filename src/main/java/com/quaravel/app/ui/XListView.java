/*
 * Extends ListView with a pull-down refresh header and a load-more footer, both driven from
 * onTouchEvent. The header's visible size is its layout height, which grows while the list is
 * dragged at the top. Releasing beyond the full measured height starts a refresh. Upward drag at
 * the bottom accumulates in mFooterPull, and releasing beyond PULL_LOAD_MORE_DELTA, or clicking
 * the footer, starts a load. mPullRefreshing and mPullLoading stay set until stopRefresh or
 * stopLoadMore is called, which blocks repeated callbacks.
 */
package com.quaravel.app.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.quaravel.app.R;

/**
 * 下拉刷新、上拉加载更多的ListView。
 * 列表最前面是刷新头（xlistview_header），所以数据行的position从1开始；最后是加载更多的尾（xlistview_footer）。
 */
public class XListView extends ListView {

	/**
	 * These states are shared by the header and the footer: NORMAL shows the idle hint, READY the
	 * release hint, and LOADING the progress view.
	 */
	private final static int STATE_NORMAL = 0;
	private final static int STATE_READY = 1;
	private final static int STATE_LOADING = 2;

	// 手指移动距离与头部拉出高度之比
	private final static float OFFSET_RADIO = 1.8f;
	// 上拉超过这个距离松开就加载更多
	private final static int PULL_LOAD_MORE_DELTA = 50;

	/**
	 * -1 means no drag is being tracked; onTouchEvent re-seeds it from the next event after a
	 * reset.
	 */
	private float mLastY = -1;
	private IXListViewListener mListViewListener;

	// 刷新头
	private View mHeaderContent;
	private TextView mHeaderHintView;
	private TextView mHeaderTimeView;
	private View mHeaderArrow;
	private View mHeaderProgressBar;
	/**
	 * The full header height, measured once in initWithContext; a pull beyond it arms the refresh.
	 */
	private int mHeaderHeight;
	private boolean mEnablePullRefresh = true;
	private boolean mPullRefreshing = false;

	// 加载更多的尾
	private View mFooterContent;
	private TextView mFooterHintView;
	private View mFooterLoading;
	/**
	 * Accumulated upward drag at the list bottom, already divided by OFFSET_RADIO. It is cleared
	 * on down and on release.
	 */
	private float mFooterPull = 0;
	/**
	 * Load-more starts off, so the footer content stays hidden until setPullLoadEnable(true) is
	 * called.
	 */
	private boolean mEnablePullLoad = false;
	private boolean mPullLoading = false;

	public XListView(Context context) {
		super(context);
		initWithContext(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initWithContext(context);
	}

	public XListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initWithContext(context);
	}

	private void initWithContext(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		View headerView = inflater.inflate(R.layout.xlistview_header, this, false);
		mHeaderContent = headerView.findViewById(R.id.xlistview_header_content);
		mHeaderHintView = (TextView) headerView.findViewById(R.id.xlistview_header_hint_textview);
		mHeaderTimeView = (TextView) headerView.findViewById(R.id.xlistview_header_time);
		mHeaderArrow = headerView.findViewById(R.id.xlistview_header_arrow);
		mHeaderProgressBar = headerView.findViewById(R.id.xlistview_header_progressbar);
		// 头部完全拉出时的高度，平时高度为0
		mHeaderContent.measure(0, 0);
		mHeaderHeight = mHeaderContent.getMeasuredHeight();
		setHeaderVisibleHeight(0);
		// Passing false for isSelectable keeps the header from being selected or clicked as a list
		// item.
		addHeaderView(headerView, null, false);

		View footerView = inflater.inflate(R.layout.xlistview_footer, this, false);
		mFooterContent = footerView.findViewById(R.id.xlistview_footer_content);
		mFooterHintView = (TextView) footerView.findViewById(R.id.xlistview_footer_hint_textview);
		mFooterLoading = footerView.findViewById(R.id.xlistview_footer_loading);
		mFooterContent.setVisibility(View.GONE);
		// The footer view always stays in the list and only its content is hidden. This means
		// getCount() always includes it.
		addFooterView(footerView, null, false);
	}

	/**
	 * 是否可以下拉刷新
	 */
	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
		if (!mEnablePullRefresh) {
			// Disabling only collapses the header. A refresh already running keeps its state until
			// stopRefresh.
			setHeaderVisibleHeight(0);
		}
	}

	/**
	 * 是否可以加载更多：可以时显示尾部，点击尾部或上拉即加载
	 */
	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		if (!mEnablePullLoad) {
			mFooterContent.setVisibility(View.GONE);
			mFooterContent.setOnClickListener(null);
		} else {
			// Enabling resets mPullLoading, so a load that is still running no longer blocks a new
			// one.
			mPullLoading = false;
			mFooterContent.setVisibility(View.VISIBLE);
			setFooterState(STATE_NORMAL);
			mFooterContent.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					startLoadMore();
				}
			});
		}
	}

	/**
	 * 停止刷新，收起头部
	 */
	public void stopRefresh() {
		// Nothing happens unless a refresh is running, so repeated calls change nothing.
		if (mPullRefreshing) {
			mPullRefreshing = false;
			setHeaderState(STATE_NORMAL);
			setHeaderVisibleHeight(0);
		}
	}

	/**
	 * 停止加载更多
	 */
	public void stopLoadMore() {
		if (mPullLoading) {
			mPullLoading = false;
			setFooterState(STATE_NORMAL);
		}
	}

	/**
	 * 设置上次刷新时间
	 */
	public void setRefreshTime(String time) {
		mHeaderTimeView.setText(time);
	}

	public void setXListViewListener(IXListViewListener l) {
		mListViewListener = l;
	}

	private void startLoadMore() {
		// Both the footer click and the release path come through here, and the flag stops a
		// second load before stopLoadMore.
		if (mEnablePullLoad && !mPullLoading) {
			mPullLoading = true;
			setFooterState(STATE_LOADING);
			if (mListViewListener != null) {
				mListViewListener.onLoadMore();
			}
		}
	}

	private int getHeaderVisibleHeight() {
		return mHeaderContent.getLayoutParams().height;
	}

	private void setHeaderVisibleHeight(int height) {
		ViewGroup.LayoutParams lp = mHeaderContent.getLayoutParams();
		// Negative heights clamp to 0, so pushing a partly open header up closes it without going
		// below zero.
		lp.height = height < 0 ? 0 : height;
		mHeaderContent.setLayoutParams(lp);
	}

	private void setHeaderState(int state) {
		mHeaderArrow.setVisibility(state == STATE_LOADING ? View.INVISIBLE : View.VISIBLE);
		mHeaderProgressBar.setVisibility(state == STATE_LOADING ? View.VISIBLE : View.INVISIBLE);
		mHeaderArrow.setRotation(state == STATE_READY ? 180 : 0);
		if (state == STATE_READY) {
			mHeaderHintView.setText(R.string.xlistview_header_hint_ready);
		} else if (state == STATE_LOADING) {
			mHeaderHintView.setText(R.string.xlistview_header_hint_loading);
		} else {
			mHeaderHintView.setText(R.string.xlistview_header_hint_normal);
		}
	}

	private void setFooterState(int state) {
		mFooterLoading.setVisibility(state == STATE_LOADING ? View.VISIBLE : View.GONE);
		mFooterHintView.setVisibility(state == STATE_LOADING ? View.GONE : View.VISIBLE);
		mFooterHintView.setText(state == STATE_READY ? R.string.xlistview_footer_hint_ready
				: R.string.xlistview_footer_hint_normal);
	}

	private void updateHeaderHeight(float delta) {
		// Example: a 90-pixel downward move arrives here as 50 after dividing by OFFSET_RADIO, so
		// a header at 40 grows to 90.
		setHeaderVisibleHeight((int) delta + getHeaderVisibleHeight());
		if (mEnablePullRefresh && !mPullRefreshing) {
			// While a refresh runs, the header keeps its loading look even if it is dragged.
			setHeaderState(getHeaderVisibleHeight() > mHeaderHeight ? STATE_READY : STATE_NORMAL);
		}
		// Keeps the list at its top so the growing header stays in view.
		setSelection(0);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// If no ACTION_DOWN set mLastY, it is seeded here, so the first delta is 0.
		if (mLastY == -1) {
			mLastY = ev.getRawY();
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			mFooterPull = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			// This branch also takes upward moves while the header is partly open, so the user can
			// push it back closed.
			if (getFirstVisiblePosition() == 0
					&& (getHeaderVisibleHeight() > 0 || deltaY > 0)) {
				// 在顶部下拉，拉出刷新头
				updateHeaderHeight(deltaY / OFFSET_RADIO);
			} else if (getLastVisiblePosition() == getCount() - 1 && deltaY < 0) {
				// 在底部上拉
				mFooterPull -= deltaY / OFFSET_RADIO;
				// The footer hint changes only when loading is enabled and idle, but mFooterPull
				// keeps counting regardless. Example: 108 pixels up adds 60, which passes the
				// threshold of 50.
				if (mEnablePullLoad && !mPullLoading) {
					setFooterState(mFooterPull > PULL_LOAD_MORE_DELTA ? STATE_READY : STATE_NORMAL);
				}
			}
			break;
		default:
			// default treats UP, CANCEL and any other action as a release.
			mLastY = -1;
			if (getFirstVisiblePosition() == 0) {
				if (mEnablePullRefresh && !mPullRefreshing
						&& getHeaderVisibleHeight() > mHeaderHeight) {
					mPullRefreshing = true;
					setHeaderState(STATE_LOADING);
					if (mListViewListener != null) {
						mListViewListener.onRefresh();
					}
				}
				// 刷新时头部停在完全拉出的高度，否则收起
				setHeaderVisibleHeight(mPullRefreshing ? mHeaderHeight : 0);
			}
			// startLoadMore repeats the enable and busy checks, so this only starts a load when
			// one is allowed.
			if (mFooterPull > PULL_LOAD_MORE_DELTA) {
				startLoadMore();
			}
			mFooterPull = 0;
			break;
		}
		// The event is always passed on so that normal scrolling and item clicks keep working.
		return super.onTouchEvent(ev);
	}

	/**
	 * 下拉刷新、加载更多的回调
	 */
	public interface IXListViewListener {
		public void onRefresh();

		public void onLoadMore();
	}
}
