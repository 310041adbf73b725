package com.torbedor.iReader.account.Login.ui;

/**
 * 操作事件监听器接口
 */
public interface ActionListener
{
	/**
	 * 执行操作
	 */
	void onAction();
}
