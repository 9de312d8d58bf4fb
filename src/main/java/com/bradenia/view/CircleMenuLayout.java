/*
 * Lays out a square ViewGroup: the children inflated from XML are stacked at the centre and the
 * menu items are spaced evenly on a circle around them. onFinishInflate records how many children
 * came from XML and routes their clicks to itemCenterClick. setMenuItemIconsAndTexts replaces
 * every child after those with icon-and-text items whose clicks go to itemClick with their index.
 * onMeasure sizes the square and both kinds of child, and onLayout centres each child on its
 * target point.
 */
package com.bradenia.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 圆形菜单：菜单项均匀排在圆周上；布局里原有的子控件居中，点击回调 itemCenterClick
 */
public class CircleMenuLayout extends ViewGroup {
	private OnMenuItemClickListener mListener;
	/**
	 * Index of the first menu item; every child before it is a centre view from XML.
	 */
	private int mItemStart = 0;

	public interface OnMenuItemClickListener {
		void itemClick(View view, int pos);

		void itemCenterClick(View view);
	}

	public CircleMenuLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		mItemStart = getChildCount();
		for (int i = 0; i < mItemStart; i++) {
			getChildAt(i).setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					if (mListener != null) {
						mListener.itemCenterClick(v);
					}
				}
			});
		}
	}

	public void setOnMenuItemClickListener(OnMenuItemClickListener l) {
		mListener = l;
	}

	public void setMenuItemIconsAndTexts(int[] resIds, String[] texts) {
		// Removes only the earlier menu items, so calling it again rebuilds the ring without
		// touching the centre views; texts must be at least as long as resIds.
		removeViews(mItemStart, getChildCount() - mItemStart);
		for (int i = 0; i < resIds.length; i++) {
			LinearLayout item = new LinearLayout(getContext());
			item.setOrientation(LinearLayout.VERTICAL);
			item.setGravity(Gravity.CENTER);
			ImageView icon = new ImageView(getContext());
			icon.setImageResource(resIds[i]);
			// Height 0 with weight 1 lets the icon take whatever height the text leaves inside the
			// item's fixed square.
			item.addView(icon, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
			TextView text = new TextView(getContext());
			text.setText(texts[i]);
			text.setGravity(Gravity.CENTER);
			item.addView(text);
			final int pos = i;
			item.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					if (mListener != null) {
						mListener.itemClick(v, pos);
					}
				}
			});
			addView(item);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int w = MeasureSpec.getSize(widthMeasureSpec);
		int h = MeasureSpec.getSize(heightMeasureSpec);
		// With an unbounded height the side is the width; otherwise it is the smaller of the two,
		// so 720 by 1000 gives 720.
		int d = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED ? w : Math.min(w, h);
		if (d <= 0) {
			d = getResources().getDisplayMetrics().widthPixels;
		}
		setMeasuredDimension(d, d);
		// Items are exactly a quarter of the side (180 px for 720), and centre views get at most a
		// third (240 px).
		int item = MeasureSpec.makeMeasureSpec(d / 4, MeasureSpec.EXACTLY);
		int center = MeasureSpec.makeMeasureSpec(d / 3, MeasureSpec.AT_MOST);
		for (int i = 0; i < getChildCount(); i++) {
			if (i < mItemStart) {
				measureChild(getChildAt(i), center, center);
			} else {
				getChildAt(i).measure(item, item);
			}
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int cx = (r - l) / 2, cy = (b - t) / 2;
		int n = getChildCount() - mItemStart;
		// Item centres sit 3/8 of the width from the middle: for 720 that is 270 px, and adding a
		// 90 px half item reaches exactly the 360 px edge.
		double radius = (r - l) * 3 / 8.0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int x = cx, y = cy;
			if (i >= mItemStart) {
				// 第一个菜单项在正上方，顺时针排列
				double angle = 2 * Math.PI * (i - mItemStart) / n - Math.PI / 2;
				x += (int) (radius * Math.cos(angle));
				y += (int) (radius * Math.sin(angle));
			}
			int cw = child.getMeasuredWidth(), ch = child.getMeasuredHeight();
			// Each child is centred on its point using its measured size.
			child.layout(x - cw / 2, y - ch / 2, x - cw / 2 + cw, y - ch / 2 + ch);
		}
	}
}
