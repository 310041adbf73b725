/*
 * Shows a rewarded video ad on request from another package and then hands control back to that
 * package. An incoming view intent whose path is /show_video supplies the caller's package name
 * and an optional button label. The activity shows a spinner screen, and on the next onResume it
 * asks the ad proxy to play a video. Every proxy reply is broadcast to the caller. A no-video
 * reply, a dismiss reply, the button, or a missing privacy consent all lead to launchDispatch,
 * which opens an ad_dispatch URI for the caller and finishes. startLoading and onResume share the
 * mPendingRequest flag.
 */
package com.torbedor.iReader.read.ui;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bytedance.apm.agent.v2.instrumentation.ActivityAgent;
import com.vellelor.iReader.ui.activity.WelcomeActivity;
import com.vellelor.iReaderFree.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.ad.video.VideoAdHelper;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.AppForegroundTracker;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.bookshelf.ui.BookshelfDrawables;
import com.torbedor.iReader.module.idriver.Callback;
import com.torbedor.iReader.module.proxy.AdProxy;
import com.torbedor.iReader.module.proxy.ProxyFactory;
import com.torbedor.iReader.plugin.MineRely;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;

public class AdDispatchActivity extends ActivityBase {

	public static final String SHOW_VIDEO_PATH = "/show_video";
	private Uri mUri;
	private FrameLayout mContainer;
	/**
	 * Starts true so the first onResume issues a request. onResume clears it, so later resumes do
	 * nothing until startLoading sets it again.
	 */
	boolean mPendingRequest = true;
	/** A new intent came in and its loading started. */
	private boolean mHasNewIntent;
	private String mPackageName;
	private String mButtonText;

	/**
	 * A null intent or any other path finishes the activity. A present intent with no data URI
	 * returns early without finishing.
	 */
	private void handleIntent(Intent intent){
		if (intent != null) {
			mUri = intent.getData();
			if (mUri == null) {
				return;
			}
			if (TextUtils.equals(mUri.getPath(), SHOW_VIDEO_PATH)) {
				// Either parameter is null when absent. A null package name makes
				// sendReplyBroadcast fall back to its default target.
				mPackageName = mUri.getQueryParameter("package_name");
				mButtonText = mUri.getQueryParameter("btn_text");
				// Without consent no loading screen is shown; the caller is dispatched to
				// immediately after the toast.
				if (!MineRely.isAllowPrivacyAndAgreement()){
					PluginRely.zyShowToast("暂无小视频");
					launchDispatch();
					return;
				}
				startLoading();
				// The data is cleared on this intent object, so a later handleIntent call on the
				// same object finds no URI and returns early.
				intent.setData(null);
				return;
			}
		}
		finish();
	}

	private void launchDispatch() {

		try {
			Intent intent = null;
			// If the app has not launched yet, WelcomeActivity is started in a new task below the
			// dispatch intent, with an extra allowing its screen ad; startActivities starts both
			// in one call.
			if (!AppForegroundTracker.appLaunched) {
				intent = new Intent();
				intent.setAction(Intent.ACTION_VIEW);
				intent.putExtra("SCHEME_CAN_SHOW_SCREEN_AD", true);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setClass(this, WelcomeActivity.class);
			}
			Intent dispatchIntent = new Intent().setAction(Intent.ACTION_VIEW);
			dispatchIntent.setData(new Uri.Builder().scheme("ad_dispatch")
					.authority(mPackageName).appendPath("show_video")
					.appendQueryParameter("uri",mUri == null ? "" : mUri.toString())
					.build());

			if (intent != null) {
				final Intent[] intents = new Intent[] { intent, dispatchIntent };
				startActivities(intents);
			} else {
				startActivity(dispatchIntent);
			}
		} catch (Throwable t) {
			LOG.e(t);
		}

		// Runs even when starting fails, so the activity always closes after a dispatch.
		finish();
	}
	private void sendReplyBroadcast(Bundle bundle) {
		try {
			Intent intent= new Intent();
			// The action joins the target package, this app's package name and "callback" with no
			// separator: target p and app q give "pqcallback". setPackage limits delivery to that
			// target.
			if(TextUtils.isEmpty(mPackageName))
			{
				intent.setAction("com.torbedor.app.shortvideo"+ APP.getPackageName()+ "callback");
				intent.setPackage("com.torbedor.app.shortvideo");
			}else{
				intent.setAction(mPackageName + APP.getPackageName()+ "callback");
				intent.setPackage(mPackageName);
			}
			intent.putExtra("packageName", mPackageName);
			intent.putExtra("reply", bundle);
			sendBroadcast(intent);
		} catch (Exception e) {
		}
	}

	private void showLoadingView() {
		RelativeLayout root = new RelativeLayout(this);
		root.setBackgroundColor(0xFFF5F5F5);

		LinearLayout content = new LinearLayout(this);
		content.setOrientation(LinearLayout.VERTICAL);
		content.setGravity(Gravity.CENTER_HORIZONTAL);
		RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		rlp.addRule(RelativeLayout.CENTER_IN_PARENT);
		root.addView(content,rlp);


		ImageView loading = new ImageView(this);
		loading.setImageResource(R.drawable.ic_ad_loading);
		// The spinner turns about its own centre, one linear turn every 1500 ms, repeating
		// forever.
		RotateAnimation rotate = new RotateAnimation(0, 360, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		rotate.setDuration(1500);
		rotate.setInterpolator(new LinearInterpolator());
		rotate.setRepeatMode(RotateAnimation.RESTART);
		rotate.setRepeatCount(RotateAnimation.INFINITE);
		loading.startAnimation(rotate);
		LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(Util.dipToPixel2(100),Util.dipToPixel2(100));
		llp.bottomMargin = Util.dipToPixel2(16);
		content.addView(loading,llp);


		TextView textPrompt = new TextView(this);
		textPrompt.setText("广告加载中");
		textPrompt.setGravity(Gravity.CENTER);
		textPrompt.setTextColor(0x59000000);
		textPrompt.setTextSize(12);
		llp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		llp.bottomMargin = Util.dipToPixel2(36);
		content.addView(textPrompt, llp);

		TextView textBack = new TextView(this);
		// The btn_text query parameter sets the label; otherwise a default label is used.
		if (!TextUtils.isEmpty(mButtonText)) {
			textBack.setText(mButtonText);
		} else {
			textBack.setText("返回");
		}
		textBack.setGravity(Gravity.CENTER);
		textBack.setTextColor(Color.WHITE);
		textBack.setTextSize(14);
		Drawable bg = BookshelfDrawables.createRoundDrawable(0,0,Util.dipToPixel2(24),0xFFFF3062);
		textBack.setBackgroundDrawable(bg);
		llp = new LinearLayout.LayoutParams(Util.dipToPixel2(160),Util.dipToPixel2(40));
		content.addView(textBack,llp);
		textBack.setOnClickListener(new View.OnClickListener() {
			@Override
			@SensorsDataInstrumented
			public void onClick(View v) {
				onButtonClick();
				SensorsDataAutoTrackHelper.trackViewOnClick(v);
			}
		});
		// Each call builds a fresh view tree and replaces the content, so every new show_video
		// intent rebuilds the screen.
		setContentView(root);
	}

	/**
	 * No request is made here. It is deferred to onResume, which Android calls after onNewIntent
	 * whenever the activity comes back to the foreground.
	 */
	private void startLoading() {
		mHasNewIntent = true;
		showLoadingView();
		mPendingRequest = true;
	}

	private void requestVideo() {
		Bundle bundle = new Bundle();
		bundle.putString("transact_command", "show_video");
		bundle.putString("reward_video_position", "VIDEOFREE");
		bundle.putString("param_video_tactic_pos", "VIDEOFREE");
		bundle.putString("param_source", "DAISHU_ALI_IMPROVE");
		// The caller's package name is sent to the proxy as the video's source media.
		bundle.putString("param_video_from_media", mPackageName);
		ProxyFactory.createProxy(AdProxy.class).transact(bundle, new Callback() {
			@Override
			public void onReply(Bundle responseBundle, Object... args) {
				LOG.i("onReply " + responseBundle.toString());
				// Every reply is forwarded before its type is checked. Only no-video and dismiss
				// replies end the activity; any other reply leaves the loading screen up.
				sendReplyBroadcast(responseBundle);
				if (VideoAdHelper.isCallbackType(responseBundle, "param_video_callback_no_video")) {
					launchDispatch();
				} else if (VideoAdHelper.isCallbackType(responseBundle, "param_video_callback_dismiss")) {
					launchDispatch();
				}
			}
		});
	}


	/**
	 * The button does not wait for the ad; it dispatches to the caller at once, which finishes the
	 * activity.
	 */
	private void onButtonClick() {
		launchDispatch();
	}

	/**
	 * These are no-ops, so a request to show or hide a progress dialog on this activity shows
	 * nothing.
	 */
	@Override
	public void showProgressDialog(String message) {

	}

	@Override
	public void hideProgressDialog() {

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The true and false traces bracket the lifecycle work, the same way as in the overrides
		// below.
		ActivityAgent.onTrace("com.torbedor.iReader.read.ui.AdDispatchActivity", "onCreate", true);
		super.onCreate(savedInstanceState);
		try {
			handleIntent(getIntent());
		} catch (Exception e) {
			e.printStackTrace();
			finish();
		}
		ActivityAgent.onTrace("com.torbedor.iReader.read.ui.AdDispatchActivity", "onCreate", false);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		try {
			handleIntent(intent);
		} catch (Exception e) {
			e.printStackTrace();
			finish();
		}
	}

	@Override
	protected void onResume() {
		ActivityAgent.onTrace("com.torbedor.iReader.read.ui.AdDispatchActivity", "onResume", true);
		super.onResume();
		// Clearing the flag before the request means a resume while the ad is still loading does
		// not send a second request.
		if (mPendingRequest) {
			mPendingRequest = false;
			requestVideo();
		}
		ActivityAgent.onTrace("com.torbedor.iReader.read.ui.AdDispatchActivity", "onResume", false);
	}

	@Override
	public void onRestart() {
		ActivityAgent.onTrace("com.torbedor.iReader.read.ui.AdDispatchActivity", "onRestart", true);
		super.onRestart();
		ActivityAgent.onTrace("com.torbedor.iReader.read.ui.AdDispatchActivity", "onRestart", false);
	}

	@Override
	public void onStart() {
		ActivityAgent.onTrace("com.torbedor.iReader.read.ui.AdDispatchActivity", "onStart", true);
		super.onStart();
		ActivityAgent.onTrace("com.torbedor.iReader.read.ui.AdDispatchActivity", "onStart", false);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// Only the start trace is recorded for focus changes.
		ActivityAgent.onTrace("com.torbedor.iReader.read.ui.AdDispatchActivity", "onWindowFocusChanged", true);
		super.onWindowFocusChanged(hasFocus);
	}


}
