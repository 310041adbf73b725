/*
 * Contract a login page implements so its host can sync agreement checking and page-entry events.
 */
package com.torbedor.iReader.account.Login.ui;

public interface LoginPageView
{
	/**
	 * 设置用户协议勾选状态
	 */
	void setAgreementChecked(boolean checked);

	/**
	 * 界面进入时调用的方法
	 */
	void onPageEnter();

	/**
	 * 设置页面进入标志位
	 */
	void setPageEnteredFlag(boolean flag);
}
