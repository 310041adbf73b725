package com.torbedor.iReader.account.Login.ui;

/**
 * 输入对监听器接口
 */
public interface InputPairListener
{
	/**
	 * 输入事件处理
	 *
	 * @param first  第一个输入值
	 * @param second 第二个输入值
	 */
	void onInput(String first, String second);
}
