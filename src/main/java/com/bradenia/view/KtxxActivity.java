/*
 * Sliding-menu activity with two frames that have fixed ids, one for the content and one for the
 * menu behind it. On first creation it fills them with a list fragment and a menu fragment.
 * switchContent swaps the content fragment and closes the menu so the new content shows.
 */
package com.bradenia.view;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.FrameLayout;

import com.bradenia.util.Tools;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;

/**
 * 开庭信息：内容为查询结果，侧滑菜单为查询条件
 */
public class KtxxActivity extends SlidingFragmentActivity {
	/**
	 * Fixed ids let the FragmentManager find these frames again after the activity is recreated.
	 */
	private static final int CONTENT_ID = 0x00ff0001;
	private static final int MENU_ID = 0x00ff0002;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Tools.setThemeForFragment(this);
		super.onCreate(savedInstanceState);
		FrameLayout content = new FrameLayout(this);
		content.setId(CONTENT_ID);
		setContentView(content);
		FrameLayout menu = new FrameLayout(this);
		menu.setId(MENU_ID);
		setBehindContentView(menu);
		// 重建时由 FragmentManager 恢复
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.replace(CONTENT_ID, new KtxxListFragment())
					.replace(MENU_ID, new KtxxMenuFragment()).commit();
		}
	}

	public void switchContent(Fragment fragment) {
		getSupportFragmentManager().beginTransaction().replace(CONTENT_ID, fragment).commit();
		getSlidingMenu().showContent();
	}
}
