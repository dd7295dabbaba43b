/*
 * Base for controllers whose subclasses build their own views in initView.
 */
package com.telnera.icatch.control;

public abstract class MyControl {

	/**
	 * 初始化控制器的视图
	 */
	public abstract void initView();
	
}
