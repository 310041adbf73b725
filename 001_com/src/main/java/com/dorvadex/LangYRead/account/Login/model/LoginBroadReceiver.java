/*
 * Turns a login-finished broadcast into a call on a LoginFinishListener, passing the success flag
 * read from the intent; both extras default to false when absent.
 */
package com.dorvadex.LangYRead.account.Login.model;

import android.content.Context;
import android.content.Intent;

import com.torbedor.iReader.idea.ActionObservable;

public class LoginBroadReceiver extends ActionObservable.ActionReceiver {

	public static final String ACTION_LOGIN_FINISH =  "MSG_NOTIFIY_LOGIN_FINISH";
	public static final String ACTION_CHANGE_PWD_SUCCESS =  "MSG_NOTIFIY_CHANGE_PWD_SUCCESSS";
	
	public static final String KEY_NEED_FINISH_ANIMATION = "needFinishAnimation";
	public static final String KEY_LOGIN_SUCCESS ="loginSuccess";
	private LoginFinishListener listener;
	public LoginBroadReceiver(LoginFinishListener listener){
		this.listener = listener;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		// A receiver built with a null listener ignores every broadcast.
		if (listener != null){
			boolean success = intent.getBooleanExtra(KEY_LOGIN_SUCCESS, false);
			boolean isNeedOnAnim = intent.getBooleanExtra(KEY_NEED_FINISH_ANIMATION, false);
			// The animation flag only picks which listener method runs; success is passed
			// unchanged to either.
			if (isNeedOnAnim) {
				listener.onLoginFinishAnimated(success);
			}else {
				listener.onLoginFinish(success);
			}
		}
	}

	public interface LoginFinishListener{
		void onLoginFinishAnimated(boolean success);
		void onLoginFinish(boolean success);
	}

}
