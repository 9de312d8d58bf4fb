/*
 * Extends ListView with pull-down refresh and load-more on a footer tap or an upward swipe, and
 * reports both to one listener. The constructor adds a header whose inner content stays hidden
 * until a pull. It also adds a footer text that stays hidden until setPullLoadEnable(true).
 * onTouchEvent records where a drag starts, shows the header while pulling at the top, and on
 * release starts either a refresh or, for a long upward swipe at the end of the list, a load. The
 * refreshing and loading flags block repeat requests until the caller clears them with stopRefresh
 * or stopLoadMore.
 */
package com.bradenia.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 下拉刷新、上拉（或点击“查看更多”）加载更多的列表。表头和表尾都是真实的 header/footer。
 */
public class XListView extends ListView {
	private IXListViewListener mListener;
	private LinearLayout mHeaderContent;
	private TextView mHintView;
	private TextView mTimeView;
	private TextView mFooterView;
	private boolean mEnablePullLoad = false;
	private boolean mRefreshing = false;
	private boolean mLoading = false;
	/**
	 * -1 means no drag is in progress; it is reset on every release, so a MOVE without a preceding
	 * DOWN is ignored.
	 */
	private float mDownY = -1;
	private float mPullDistance;

	public interface IXListViewListener {
		public void onRefresh();

		public void onLoadMore();
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The pull threshold is 50 dp in pixels, for example 100 px at density 2.0; it decides
		// both the hint text and what a release does.
		mPullDistance = 50 * context.getResources().getDisplayMetrics().density;
		// 收起时内容为 GONE，外层 LinearLayout 高度为 0
		mHeaderContent = new LinearLayout(context);
		mHeaderContent.setOrientation(LinearLayout.VERTICAL);
		mHeaderContent.setGravity(Gravity.CENTER);
		mHeaderContent.setPadding(0, 10, 0, 10);
		mHintView = new TextView(context);
		mHintView.setText("下拉刷新");
		mTimeView = new TextView(context);
		mHeaderContent.addView(mHintView);
		mHeaderContent.addView(mTimeView);
		mHeaderContent.setVisibility(View.GONE);
		LinearLayout header = new LinearLayout(context);
		header.addView(mHeaderContent, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// Passing false makes the header and footer unselectable, so they are not treated as list
		// items.
		addHeaderView(header, null, false);

		mFooterView = new TextView(context);
		mFooterView.setGravity(Gravity.CENTER);
		mFooterView.setPadding(0, 20, 0, 20);
		mFooterView.setText("查看更多");
		mFooterView.setVisibility(View.GONE);
		mFooterView.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				startLoadMore();
			}
		});
		LinearLayout footer = new LinearLayout(context);
		footer.addView(mFooterView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		addFooterView(footer, null, false);
	}

	public void setXListViewListener(IXListViewListener l) {
		mListener = l;
	}

	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		mFooterView.setVisibility(enable ? View.VISIBLE : View.GONE);
	}

	public void setRefreshTime(String time) {
		mTimeView.setText("最近更新：" + time);
	}

	public void stopRefresh() {
		mRefreshing = false;
		mHintView.setText("下拉刷新");
		mHeaderContent.setVisibility(View.GONE);
	}

	public void stopLoadMore() {
		mLoading = false;
		mFooterView.setText("查看更多");
	}

	private void startLoadMore() {
		// Skipped while load-more is disabled or a load is already running, so repeated taps or
		// swipes send one onLoadMore until stopLoadMore clears the flag.
		if (mEnablePullLoad && !mLoading) {
			mLoading = true;
			mFooterView.setText("正在加载...");
			if (mListener != null) {
				mListener.onLoadMore();
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			if (mDownY >= 0 && !mRefreshing && getFirstVisiblePosition() == 0 && ev.getY() > mDownY) {
				mHeaderContent.setVisibility(View.VISIBLE);
				mHintView.setText(ev.getY() - mDownY > mPullDistance ? "松开刷新" : "下拉刷新");
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// dy is the signed vertical travel since DOWN: positive for a pull down, negative for
			// a swipe up. With no DOWN recorded it counts as 0 and triggers nothing.
			float dy = mDownY < 0 ? 0 : ev.getY() - mDownY;
			mDownY = -1;
			// During a refresh the header stays up until stopRefresh, so a release changes
			// nothing.
			if (mRefreshing) {
				break;
			}
			if (dy > mPullDistance && getFirstVisiblePosition() == 0) {
				mRefreshing = true;
				mHeaderContent.setVisibility(View.VISIBLE);
				mHintView.setText("正在刷新...");
				if (mListener != null) {
					mListener.onRefresh();
				}
			} else {
				mHeaderContent.setVisibility(View.GONE);
				// For example, DOWN at y=400 and UP at y=250 gives dy=-150, which is beyond the
				// 100 px threshold at density 2; if the last row is visible, this loads more.
				if (-dy > mPullDistance && getLastVisiblePosition() >= getCount() - 1) {
					startLoadMore();
				}
			}
			break;
		}
		// The event still reaches ListView, so normal scrolling and item clicks keep working.
		return super.onTouchEvent(ev);
	}
}
