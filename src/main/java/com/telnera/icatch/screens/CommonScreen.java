/*
 * Provides a shared frame with a title area and a content area. onCreate installs the common
 * layout through the base setContentView. The overridden setContentView and setTitleBar then empty
 * their area and inflate into it. Both need the containers found in onCreate, so subclasses must
 * call super.onCreate before either.
 */
package com.telnera.icatch.screens;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.telnera.icatch.R;
import com.telnera.icatch.views.TabButton;

import org.fenvavia.imsdroid.Screens.BaseScreen;

/**
 * 通用界面：标题栏 + 内容区（+ 底部标签栏，见 CommonExtraScreen）
 */
public class CommonScreen extends BaseScreen {

	private ViewGroup titleLayout;
	private ViewGroup contentLayout;

	protected CommonScreen(BaseScreen.SCREEN_TYPE type, String id) {
		super(type, id);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.common_screen);
		titleLayout = (ViewGroup) findViewById(R.id.common_screen_title);
		contentLayout = (ViewGroup) findViewById(R.id.common_screen_content);
	}

	/**
	 * 设置标题栏（替换原有标题）
	 */
	protected void setTitleBar(int layoutResID) {
		titleLayout.removeAllViews();
		getLayoutInflater().inflate(layoutResID, titleLayout);
	}

	/**
	 * 只替换内容区，标题栏和标签栏保留
	 */
	@Override
	public void setContentView(int layoutResID) {
		contentLayout.removeAllViews();
		getLayoutInflater().inflate(layoutResID, contentLayout);
	}

	/**
	 * 防止重复点击：暂时不可点击
	 */
	protected void setUnClickab(final View v) {
		v.setClickable(false);
		// Re-enables the view after 1000 ms; taps within that second are not handled, which keeps
		// call buttons from firing twice on a quick double tap.
		v.postDelayed(new Runnable() {
			@Override
			public void run() {
				v.setClickable(true);
			}
		}, 1000);
	}

	public void setTabButtonActive(TabButton tabButton) {
		tabButton.setActive(true);
	}
}
