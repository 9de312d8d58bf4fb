// Stand-in for the SlidingMenu library's menu (the library is not served here): one frame holding the
// content and the menu view; the menu shows over the content or hides, without sliding.
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

	private View mContent;
	private View mMenu;

	public SlidingMenu(Context context) {
		super(context);
	}

	/** The content stays below the menu. */
	public void setContent(View view, ViewGroup.LayoutParams params) {
		if (mContent != null) {
			removeView(mContent);
		}
		mContent = view;
		addView(view, 0, params);
	}

	/** The menu starts hidden, as the content shows first. It takes the taps that land on it. */
	public void setMenu(View view) {
		if (mMenu != null) {
			removeView(mMenu);
		}
		mMenu = view;
		view.setVisibility(View.GONE);
		view.setClickable(true);
		addView(view);
	}

	public void showMenu() {
		if (mMenu != null) {
			mMenu.setVisibility(View.VISIBLE);
			mMenu.bringToFront();
		}
	}

	public void showContent() {
		if (mMenu != null) {
			mMenu.setVisibility(View.GONE);
		}
	}
}
