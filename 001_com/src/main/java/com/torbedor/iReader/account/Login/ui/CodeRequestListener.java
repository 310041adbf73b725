package com.torbedor.iReader.account.Login.ui;

/**
 * 验证码请求监听器接口
 */
public interface CodeRequestListener
{
	/**
	 * 验证码请求事件处理
	 *
	 * @param phoneNumber 手机号码
	 * @param codeType 验证码类型（0:短信验证码，1:语音验证码）
	 */
	void onCodeRequest(String phoneNumber, int codeType);
}
