/*
 * Runs a camera barcode scanner screen. Once the preview surface changes and camera permission is
 * granted, the camera driver opens, a decode thread starts, and preview frames and autofocus are
 * requested through message codes handled on the app's current handler. A decoded result comes
 * back as a message and is routed by format and content. It can go to a web page, a local-book
 * transfer page, a link dialog, a result screen, or a server request whose JSON reply can queue
 * book downloads. The fields state, flashOn, surfaceReady and previewActive are shared by the
 * lifecycle callbacks, the surface callback, the redraw loop and message handling. Pausing only
 * stops the preview; destroying the surface stops the decode thread and closes the driver.
 */
package com.torbedor.iReader.thirdplatform.barcode.ui;

import scan.CameraManager;
import scan.DecodeThread;
import scan.QrBookItem;
import scan.QrError;
import scan.QrLink;
import scan.QrParser;

import android.Manifest;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.bytedance.apm.agent.v2.instrumentation.ActivityAgent;
import com.vellelor.iReaderFree.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.Entrance.EntranceHelper;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.core.ebk3.FeeDownloadManager;
import com.torbedor.iReader.local.filelocal.LocalBookFragment;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.plugin.PluginUtil;
import com.torbedor.iReader.plugin.dync.PageRouter;
import com.torbedor.iReader.task.TaskMgr;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.ScreenUtil;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.view.widget.dialog.IDefaultFooterListener;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.OnHttpEventListener;

import app.ixbebex.FeeDispatcher;
import app.eyecare.PermissionUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;

public class CaptureActivity extends ActivityBase {

	private LinearLayout returnLayout;

	/**
	 * Scan phase. Only PREVIEW is ever read, to decide whether the autofocus loop re-requests
	 * focus; SUCCESS is set on a decode and DONE on stop or release.
	 */
	private enum State {
		PREVIEW, SUCCESS, DONE
	};

	/**
	 * Left null by initData and handed as-is, together with characterSet, to each new
	 * DecodeThread.
	 */
	private Vector<BarcodeFormat> decodeFormats;
	private String characterSet;
	private DecodeThread decodeThread;
	private State state;
	/**
	 * Starts true, so the torch is switched on when the camera opens; stopPreview and
	 * releaseScanner also reset it to true.
	 */
	private boolean flashOn = true;
	private ViewfinderView viewfinder;
	private LinearLayout flashLightLayout;
	private ImageView flashLightIcon;
	private TextView barContentText;
	private TextView switchText;
	private SurfaceHolder surfaceHolder;
	/**
	 * surfaceReady and previewActive are pushed to the viewfinder every 30 ms by refreshRunnable
	 * and control what it draws.
	 */
	private boolean surfaceReady = false;
	private boolean previewActive = false;
	/**
	 * Holds the only in-flight QR server request, so it can be cancelled from the progress dialog
	 * or replaced by a newer one.
	 */
	private HttpChannel httpChannel;
	private SurfaceView previewView;

	@Override
	public void finish() {
		super.finish();
		// Applies the slide-out transition after the activity has been marked finishing.
		PluginUtil.activityRightInRightOut(this);
	}

	@Override
	public Resources getResources() {
		// Every resource lookup in this activity, including the colors read in updateFlashLight,
		// resolves against the application's resources rather than the activity's own.
		return IreaderApplication.getInstance().getResources();
	}

	/**
	 * Redraw loop that reposts itself every 30 ms as long as a current handler exists. Callers
	 * remove it before posting, so at most one copy is queued; releaseScanner removes it to end
	 * the loop.
	 */
	private Runnable refreshRunnable = new Runnable() {

		@Override
		public void run() {
			viewfinder.setDrawFlags(surfaceReady, previewActive);
			if (APP.getCurrHandler() != null) {
				APP.getCurrHandler().postDelayed(this, 30);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		ActivityAgent.onTrace("com.torbedor.iReader.thirdplatform.barcode.ui.CaptureActivity", "onCreate", true);
		// The title feature has to be requested before content is set. The two window flags keep
		// the screen awake and full-screen while scanning.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(savedInstanceState);
		LOG.E("scanTest", "onCreate");
		setContentView(R.layout.barcode_capture_act);

		// With a translucent status bar, the top bar is pushed down 24 dp so it does not sit under
		// the status bar.
		if(ScreenUtil.isTranslucentStatusBar){
			RelativeLayout.LayoutParams mLayoutParams = (RelativeLayout.LayoutParams) findViewById(R.id.ll_top).getLayoutParams();
			mLayoutParams.topMargin = Util.dipToPixel2(24);
		}

		// Resets the scan fields before views and listeners are wired. The camera is not opened
		// here but later, from the surface callback.
		initData();
		initViews();
		initListener();

		BEvent.event("search02");
		ActivityAgent.onTrace("com.torbedor.iReader.thirdplatform.barcode.ui.CaptureActivity", "onCreate", false);
	}

	private void initData() {
		previewActive = false;
		decodeFormats = null;
		characterSet = null;
		flashOn = true;
	}

	private void initViews() {
		previewView = (SurfaceView) findViewById(R.id.preview_view);
		surfaceHolder = previewView.getHolder();
		// This callback drives the camera: surfaceChanged checks permission and opens the camera,
		// and surfaceDestroyed releases everything.
		surfaceHolder.addCallback(new PreviewCallback());
		surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		returnLayout = (LinearLayout) findViewById(R.id.llreturn);
		viewfinder = (ViewfinderView) findViewById(R.id.viewfinder_view);
		flashLightIcon = (ImageView) findViewById(R.id.ivFlashLight);
		flashLightLayout = (LinearLayout) findViewById(R.id.rlFlashLight);
		barContentText = (TextView) findViewById(R.id.tvBarContent);
		switchText = (TextView) findViewById(R.id.tvSwitch);

		// The flash control stays hidden unless a framing rectangle exists to position it against.
		flashLightLayout.setVisibility(View.INVISIBLE);
		Rect rect = CameraManager.getInstance().getFramingRect();
		if (rect != null) {
			barContentText.setVisibility(View.VISIBLE);
			LayoutParams layoutParams = (LayoutParams) barContentText.getLayoutParams();
			if (layoutParams == null) {
				layoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			}
			// Places the hint text 40 dp above the framing rectangle and 2 px inside its left
			// edge. For example, rect.top 300 and 40 dp converting to 80 px gives a top margin of
			// 220.
			layoutParams.topMargin = rect.top - Util.dipToPixel(getApplicationContext(), 40);
			layoutParams.leftMargin = rect.left + 2;
			barContentText.setLayoutParams(layoutParams);

			flashLightLayout.setVisibility(View.VISIBLE);
			RelativeLayout.LayoutParams params = (LayoutParams) flashLightLayout.getLayoutParams();
			if (params == null) {
				params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			}
			params.leftMargin = rect.left + 2;
			flashLightLayout.setLayoutParams(params);
		} else {
			barContentText.setVisibility(View.INVISIBLE);
			flashLightLayout.setVisibility(View.INVISIBLE);
		}
	}

	private void initListener() {
		returnLayout.setOnClickListener(new OnClickListener() {
			@Override
			@SensorsDataInstrumented
			public void onClick(View v) {
				finish();
				SensorsDataAutoTrackHelper.trackViewOnClick(v);
			}
		});
		flashLightLayout.setOnClickListener(new OnClickListener() {
			@Override
			@SensorsDataInstrumented
			public void onClick(View v) {
				// Flips the flag first so the icon, the label and the torch all follow the new
				// value.
				flashOn = !flashOn;
				updateFlashLight(flashOn);
				setTorch(flashOn);
				SensorsDataAutoTrackHelper.trackViewOnClick(v);
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		LOG.E("scanTest", "onDestroy");
	}

	@Override
	protected void onResume() {
		ActivityAgent.onTrace("com.torbedor.iReader.thirdplatform.barcode.ui.CaptureActivity", "onResume", true);
		super.onResume();
		LOG.E("scanTest", "onResume");
		// On the first resume decodeThread is still null, so this only starts the preview and the
		// redraw loop; frame and focus requests begin once openCamera runs.
		restartPreview();

		try {
			// When a permission dialog is still showing and camera access is now granted,
			// PermissionUtils.isEnabled is called. Any throwable here is only logged, so resume
			// carries on.
			if(PermissionUtils.isDialogShowing() && PermissionUtils.isPermissionGranted(Manifest.permission.CAMERA)){
				PermissionUtils.isEnabled();
			}
		} catch (Throwable t) {
			t.printStackTrace();
		}

        ActivityAgent.onTrace("com.torbedor.iReader.thirdplatform.barcode.ui.CaptureActivity", "onResume", false);
	}

	@Override
	public void onRestart() {
		ActivityAgent.onTrace("com.torbedor.iReader.thirdplatform.barcode.ui.CaptureActivity", "onRestart", true);
		super.onRestart();
		ActivityAgent.onTrace("com.torbedor.iReader.thirdplatform.barcode.ui.CaptureActivity", "onRestart", false);
	}

	@Override
	public void onStart() {
		ActivityAgent.onTrace("com.torbedor.iReader.thirdplatform.barcode.ui.CaptureActivity", "onStart", true);
		super.onStart();
		ActivityAgent.onTrace("com.torbedor.iReader.thirdplatform.barcode.ui.CaptureActivity", "onStart", false);
	}

	@Override
	protected void onPause() {
		super.onPause();
		LOG.E("scanTest", "onPause");
		// Only stops the preview; the driver and the decode thread stay alive until the surface is
		// destroyed.
		stopPreview();
	}

	@Override
	protected void onStop() {
		super.onStop();
		LOG.E("scanTest", "onStop");
		tryDismissDialog();
	}

	public int getContentPaddingTop() {
		return 0;
	}

	@Override
	protected int getStatusBarBgColor() {
		return 0;
	}

	@Override
	protected boolean isEnableGuesture() {
		return false;
	}

	/**
	 * Full teardown, run when the preview surface goes away. It stops the preview, stops and joins
	 * the decode thread, drops pending messages and the redraw loop, then closes the driver. One
	 * outer catch wraps it all, so a failure in an early step is logged and the later steps are
	 * skipped.
	 */
	private void releaseScanner() {
		try {
			state = State.DONE;
			flashOn = true;
			previewActive = false;
			setTorch(true);
			CameraManager.getInstance().stopPreview();
			if (decodeThread != null) {
				try {
					// tell the decode thread to quit, then wait for it
					Message.obtain(decodeThread.getHandler(), 7006).sendToTarget();
					// Waiting here, before the queue is cleared below, means any result the thread
					// posted before quitting is removed as well.
					decodeThread.join();
				} catch (InterruptedException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// Clears queued decode results (7003), frame re-requests (7004), the redraw loop and
			// flash-label updates (7011), so none of them act after the camera closes.
			if (APP.getCurrHandler() != null) {
				APP.getCurrHandler().removeMessages(7003);
				APP.getCurrHandler().removeMessages(7004);
				APP.getCurrHandler().removeCallbacks(refreshRunnable);
				APP.getCurrHandler().removeMessages(7011);
			}
			CameraManager.getInstance().closeDriver();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Pauses scanning without closing the driver. State DONE halts the autofocus loop, pending
	 * decode messages are dropped, and the flash label is refreshed for flashOn reset to true.
	 */
	private void stopPreview() {
		try {
			state = State.DONE;
			flashOn = true;
			previewActive = false;
			if (APP.getCurrHandler() != null) {
				APP.getCurrHandler().sendEmptyMessage(7011);
				APP.getCurrHandler().removeMessages(7003);
				APP.getCurrHandler().removeMessages(7004);
				APP.getCurrHandler().sendEmptyMessage(7011);
			}
			setTorch(flashOn);
			CameraManager.getInstance().stopPreview();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private final class PreviewCallback implements SurfaceHolder.Callback {

		@Override
		public void surfaceChanged(final SurfaceHolder holder, int format, int width, int height) {
			// Camera opening happens here rather than in surfaceCreated, and only after the
			// permission check. Granting opens the camera on this holder; either refusal path
			// records the choice and finishes the activity.
			CaptureActivity.this.surfaceReady = true;
			PermissionUtils.checkPermissionWithSettingDialog("5", Manifest.permission.CAMERA, APP.getString(R.string.zz_tip_msg_permission_request_camera), new Runnable() {
				@Override
				public void run() {
					openCamera(holder);
				}
			}, null, new Runnable() {
				@Override
				public void run() {
					// Sends the user to this app's system settings page, records the choice with
					// tg 1, then closes the scanner.
					PermissionUtils.openAppDetailsSettings(APP.getCurrActivity(), APP.getPackageName());
					HashMap<String, String> map = new HashMap<>();
					map.put("tg", "1");
					map.put("pos", "5");
					BEvent.event("usPe_popup_click", map);
					PermissionUtils.isEnabled();
					finish();
				}
			}, new Runnable() {
				@Override
				public void run() {
					// The other refusal path records the choice with tg 0 and closes the scanner.
					HashMap<String, String> map = new HashMap<>();
					map.put("tg", "0");
					map.put("pos", "5");
					BEvent.event("usPe_popup_click", map);
					PermissionUtils.isEnabled();
					finish();

				}
			});
		}

		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			CaptureActivity.this.surfaceReady = true;
		}

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
			// Without a surface the camera has nowhere to draw, so the scanner is fully released
			// here.
			CaptureActivity.this.surfaceReady = false;
			releaseScanner();
		}
	}

	/**
	 * Opens the camera on the given surface and starts the scan loop; if opening throws, only a
	 * toast is shown and nothing else starts. The decode thread must be running before a frame is
	 * requested to its handler. The preview must be started before frames and autofocus are
	 * requested.
	 */
	private void openCamera(SurfaceHolder surfaceHolder) {
		try {
			CameraManager.getInstance().openDriver(surfaceHolder);
		} catch (IOException ioe) {
			APP.showToast(APP.getString(R.string.barcode_camera_error));
			return;
		} catch (Exception e) {
			APP.showToast(APP.getString(R.string.barcode_camera_error));
			return;
		}
		BEvent.event("sd0501");
		flashOn = true;
		previewActive = true;
		// A new decode thread is created on each successful open; releaseScanner stops the
		// previous one when the surface is destroyed.
		decodeThread = new DecodeThread(decodeFormats, characterSet);
		decodeThread.start();

		if (APP.getCurrHandler() != null) {
			APP.getCurrHandler().removeCallbacks(refreshRunnable);
			APP.getCurrHandler().post(refreshRunnable);
			APP.getCurrHandler().removeMessages(7011);
			APP.getCurrHandler().sendEmptyMessage(7011);
		}
		CameraManager.getInstance().startPreview();
		setTorch(flashOn);
		if (decodeThread != null) {
			state = State.PREVIEW;
			// Frames go to the decode thread's handler. Autofocus replies come back to the current
			// handler as 7001, which keeps the focus loop going.
			CameraManager.getInstance().requestPreviewFrame(decodeThread.getHandler(), 7005);
			CameraManager.getInstance().requestAutoFocus(APP.getCurrHandler(), 7001);
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		// Returns true for the codes handled here and false for any other code, so that code
		// counts as unhandled.
		switch (msg.what) {
			case 7003:
				// a code was decoded
				APP.removeMessage(7003);
				// SUCCESS stops the autofocus loop from re-arming, because case 7001 only
				// re-requests focus while in PREVIEW.
				state = State.SUCCESS;
				handleDecodeResult((Result) msg.obj, null);
				TaskMgr.getInstance().addFeatureTask(6);
				break;
			case 7004:
				// Requests the next preview frame for the decode thread, but only when one exists.
				if (decodeThread != null) {
					state = State.PREVIEW;
					CameraManager.getInstance().requestPreviewFrame(decodeThread.getHandler(), 7005);
				}
				break;
			case 7001:
				// Re-arms autofocus only while previewing, so the loop ends by itself after a
				// decode or a stop.
				if (state == State.PREVIEW) {
					CameraManager.getInstance().requestAutoFocus(APP.getCurrHandler(), 7001);
				}
				break;
			case 7011: {
				updateFlashLight(flashOn);
				break;
			}
			default:
				return false;
		}
		return true;
	}

	/**
	 * Resumes scanning after a pause, a dialog or a failed request. It reuses the existing driver
	 * and decode thread instead of reopening the camera. Frame and focus requests are skipped
	 * while no decode thread exists yet.
	 */
	private void restartPreview() {
		previewActive = true;
		if (APP.getCurrHandler() != null) {
			APP.getCurrHandler().removeCallbacks(refreshRunnable);
			APP.getCurrHandler().post(refreshRunnable);
			APP.getCurrHandler().removeMessages(7011);
			APP.getCurrHandler().sendEmptyMessage(7011);
		}
		CameraManager.getInstance().startPreview();
		state = State.PREVIEW;
		if (decodeThread != null) {
			CameraManager.getInstance().requestPreviewFrame(decodeThread.getHandler(), 7005);
			CameraManager.getInstance().requestAutoFocus(APP.getCurrHandler(), 7001);
		}
	}

	public void handleDecodeResult(Result result, Bitmap barcode) {
		BEvent.event("sd0502");
		String barContent = result.getText();
		BarcodeFormat format = result.getBarcodeFormat();
		// ISBN codes open the book lookup page with the scanned text appended as the isbn
		// parameter.
		if (QrParser.isIsbn(format)) {// isbn
			EntranceHelper.openUrl(this, URL.BARCODE_URL + "&isbn=" + barContent, false);
		} else if (QrParser.isQrCode(format)) { // qr	
			LOG.E("TAG", barContent);
			if (QrParser.isServerQr(barContent)) {
				//二维码登录
				if (barContent.indexOf("qr.EinkLogin") > 0) {
					// Only a match after position 0 counts, since indexOf gives 0 for a prefix and
					// -1 for no match. The scanned text itself is opened as the page URL.
					EntranceHelper.openUrl(this, barContent, false);
				} else {
					// 下载电子书 servlet
					stopPreview();
					// Scanning stops before the request, so no second code is decoded while the
					// server reply is pending. Cancelling the progress dialog runs cancelListener.
					APP.showProgressDialog(APP.getString(R.string.barcode_processing), cancelListener, null);
					requestQrContent(barContent);
				}
			} else if (QrParser.isWifiTransfer(barContent)) {			
				// Hands the scanned server address to the local book page, flagged as coming from
				// a wifi book transfer.
				Bundle bundle = new Bundle();
				bundle.putBoolean("IS_FROM_WIFISENDBOOK", true);
				bundle.putString("WIFI_SERVER_URL", barContent);
				PageRouter.startPageInternal(true, this,
						PageRouter.buildPageUrl(LocalBookFragment.class.getSimpleName()), bundle, -1, true);	
			}

			else if (QrParser.isWebLink(barContent)) {
				// The preview stays stopped while the link dialog is open. The scanned text is
				// passed as dialog data and reaches dialogListener.
				stopPreview();
				// QR_LINK
				String content = APP.getString(R.string.barcode_scan_link) + barContent + APP.getString(R.string.barcode_open);
				APP.showDialog(APP.getString(R.string.ask_tital), content, R.array.alert_btn_d, dialogListener, barContent);
			} else {
				// Any other QR text is shown as plain content on ResultActivity. Formats that are
				// neither ISBN nor QR reach no branch and trigger no action.
				Intent result_Intent = new Intent(this, ResultActivity.class);
				result_Intent.putExtra("content", barContent);
				APP.startActivity(result_Intent);
			}
		}
	}

	private APP.DialogCancelListener cancelListener = new APP.DialogCancelListener() {

		@Override
		public void onCancel(Object obj) {
			// Cancels the pending server request, then resumes scanning, since the preview was
			// stopped before the request was sent.
			if (httpChannel != null) {
				httpChannel.cancel();
			}
			restartPreview();
		}
	};

	/**
	 * 下载二维码返回的电子书
	 */

	private void requestQrContent(String qrCode) {
		// Cancels any earlier request so that only one reply can reach the listener.
		if (httpChannel != null) {
			httpChannel.cancel();
		}
		httpChannel = new HttpChannel();
		httpChannel.setOnHttpEventListener(new OnHttpEventListener() {
			@Override
			public void onHttpEvent(AbsHttpChannel httpChannel, int event, Object obj) {
				switch (event) {
					case 0:
						// request failed
						APP.hideProgressDialog();
						// On failure scanning resumes at once. On a reply, resuming is left to
						// handleQrResult, which restarts the preview for each bad reply.
						restartPreview();
						APP.showToast(APP.getString(R.string.tip_net_error));
						break;
					case 5:
						// response text received
						APP.hideProgressDialog();
						String qrContent = (String) obj;
						if (!handleQrResult(qrContent)) {
							APP.showToast(APP.getString(R.string.barcode_get_error));
						}
						break;
				}
			}
		});
		// The scanned code is used as the request URL after the common parameters are appended.
		String url = URL.appendURLParam(qrCode);
		LOG.E("scanTest", "request qr url:" + url);
		httpChannel.getUrlString(url);
	}

	/**
	 * Parses a reply shaped as an object with Action and Data keys. It returns false when the
	 * reply is empty, malformed, lacks either key or carries unusable data, and restarts the
	 * preview in each such case. QRError returns true after showing its own message, so no generic
	 * error toast follows.
	 */
	private boolean handleQrResult(String result) {
		if (TextUtils.isEmpty(result)) {
			restartPreview();
			return false;
		}

		try {
			JSONObject jsonObject = new JSONObject(result);
			String action = jsonObject.optString("Action", "");
			JSONObject data = jsonObject.optJSONObject("Data");
			if (TextUtils.isEmpty(action) || data == null) {
				restartPreview();
				return false;
			}

			if ("QRDownload".equalsIgnoreCase(action)) {
				ArrayList<QrBookItem> bookItems = QrParser.parseBookItems(data);
				if (bookItems == null || bookItems.size() <= 0) {
					restartPreview();
					return false;
				}
				// The first item's title, wrapped in book-title marks, names the batch. With three
				// items the text becomes the scan prefix, the title, the deng string, 3 and the
				// add-to-shelf string.
				String title = "《" + PATH.getBookNameNoQuotation(bookItems.get(0).title) + "》";
				String dialogText = APP.getString(R.string.barcode_scan_data);
				if (bookItems.size() == 1) {
					dialogText += title + APP.getString(R.string.barcode_zhe) + APP.getString(R.string.barcode_add_bookshelf);
				} else {
					dialogText += title + APP.getString(R.string.barcode_deng) + bookItems.size() + APP.getString(R.string.barcode_add_bookshelf);
				}
				showDownloadDialog(bookItems, dialogText);
			} else if ("QRLink".equalsIgnoreCase(action)) {
				QrLink qrLink = QrParser.parseLink(data);
				if (qrLink == null || TextUtils.isEmpty(qrLink.target)) {
					restartPreview();
					return false;
				}
				// A target of exactly inside opens in the app; any other non-empty target goes to
				// the external browser.
				if (qrLink.target.equals("inside")) {
					EntranceHelper.openUrl(this, qrLink.url, false);
				} else {
					APP.openURLByBrowser(qrLink.url);
				}
			} else if ("QRError".equalsIgnoreCase(action)) {
				// The preview restarts before the error data is parsed, so scanning resumes even
				// when that data cannot be read.
				restartPreview();
				QrError qrError = QrParser.parseError(data);
				if (qrError == null) {
					return false;
				}
				APP.showToast(qrError.message);
			}

		} catch (JSONException e) {
			e.printStackTrace();
			restartPreview();
			return false;
		}
		return true;
	}

	/**
	 * Asks whether to add the parsed books; the preview restarts first whenever the dialog closes.
	 * On confirm, each item is either dispatched as a read order or queued for download. The
	 * activity then finishes with result code 10.
	 */
	private void showDownloadDialog(final ArrayList<QrBookItem> qrItems, String str) {
		APP.showDialog(APP.getString(R.string.ask_tital), str, R.array.alert_btn_d, new IDefaultFooterListener() {
			public void onEvent(int eventType, Object data) {
				int which = 1; // the dialog has closed; confirmed tells whether by its confirm button
				Object confirmed = eventType == IDefaultFooterListener.EVENT_RIGHT;
				restartPreview();
				if (which == 1) {
					boolean result = ((Boolean) confirmed).booleanValue();
					if (result) {
						for (int i = 0; i < qrItems.size(); i++) {
							QrBookItem book = qrItems.get(i);
							// Items with actionType 1 and actionSubType 5 are re-wrapped as a
							// QRDownload order and dispatched when PluginRely.getP3 parses to at
							// least 16020003. All other items take the file download path.
							if(Integer.parseInt(PluginRely.getP3())>=16020003&&book.actionType==1&& book.actionSubType==5){
								JSONObject subscribeData = new JSONObject();
								try {
									subscribeData.put("Action", "QRDownload");
									subscribeData.put("Data", book.data);
									FeeDispatcher.getInstance().dispatchReadOrder(subscribeData);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}else {

							//获取二维码获取的电子书的路径和名称
							String bookPath = PATH.getBookDir() + Util.getLegalFileName(book.fileName);
							// The path is the book folder plus the legal-file-name form of the
							// item's file name, so items sharing a file name share one path. A
							// path the download manager already holds is resumed instead of
							// replaced.
							if (!FeeDownloadManager.getInstance().contains(bookPath)) {
								String downloadURL = book.downloadUrl;
								LOG.E("scanTest", "downloadURL:" + downloadURL);
								// Items with no download URL are skipped without any toast.
								if (!TextUtils.isEmpty(downloadURL)) {
									// The old file, its cache file and its database record are
									// removed first so the new download starts fresh.
									FILE.delete(bookPath);
									FILE.delete(PATH.getBookCachePathNamePostfix(bookPath));
									DBAdapter.getInstance().deleteBook(bookPath);
									//下载电子书
									int bookId = book.bookId;
									downloadURL = URL.appendURLParam(downloadURL);

									HashMap<String, Object> param = new HashMap<String, Object>();
									int bookMetaVersion = 0;
									param.put("getDRMAuth", false);
									param.put("bookVersion", bookMetaVersion);
									param.put("resourceName", book.resourceName);
									param.put("resourceId", book.resourceId);
									param.put("resourceType", book.resourceType);
									param.put("resourceVersion", book.resourceVersion);
									FeeDownloadManager.getInstance().downloadChapterWithFee(bookId, bookPath, 0, "", downloadURL, param);

									String title = "《" + PATH.getBookNameNoQuotation(book.title) + "》";
									APP.showToast(title + APP.getString(R.string.add_bookshelf_succ));
								}
							} else {
								// A known book is started only when it is not already downloading,
								// so a repeat scan does not launch a second download.
								if (!FeeDownloadManager.getInstance().isDownloading(bookPath)) {
									FeeDownloadManager.getInstance().start(bookPath);
								}
								String title = "《" + PATH.getBookNameNoQuotation(book.title) + "》";
								APP.showToast(title + APP.getString(R.string.add_bookshelf_succ));
							}
						}
						}
						// Reached only on confirm; declining leaves the restarted preview running.
						setResult(10);
						finish();
					}
				}
			}
		}, null);
	}

	/**
	 * Handles the web-link dialog, where data is the scanned link. The preview restarts on
	 * decline, when no link was passed, or when no browser opens it. After a successful browser
	 * launch it stays stopped.
	 */
	private IDefaultFooterListener dialogListener = new IDefaultFooterListener() {
		public void onEvent(int eventType, Object data) {
			int which = 1; // the dialog has closed; confirmed tells whether by its confirm button
			Object confirmed = eventType == IDefaultFooterListener.EVENT_RIGHT;
			switch (which) {
			case 1:
				boolean result = (Boolean) confirmed;
				if (result) {
					if (data != null) {
						boolean open = APP.openURLByBrowser((String) data);
						if (!open) {
							APP.showToast(APP.getString(R.string.barcode_no_browser_open));
							restartPreview();
						}
					} else {
						restartPreview();
					}
				} else {
					restartPreview();
				}
				break;
			default:
				restartPreview();
			}
		}
	};

	/**
	 * Switches the camera light on or off; any exception is only logged.
	 */
	private void setTorch(boolean newValue) {
		try {
			if (newValue) {
				CameraManager.getInstance().openLight();
			} else {
				CameraManager.getInstance().closeLight();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Changes only the icon and label, never the light itself, so callers pair it with setTorch.
	 * Failures are logged and ignored.
	 */
	private void updateFlashLight(boolean newValue) {
		try {
			if (newValue) {
				flashLightIcon.setImageResource(R.drawable.barcode_light_on);
				switchText.setText(APP.getString(R.string.open));
				switchText.setTextColor(getResources().getColor(R.color.barcode_light_off_color));
			} else {
				flashLightIcon.setImageResource(R.drawable.barcode_light_off);
				switchText.setText(APP.getString(R.string.close));
				switchText.setTextColor(getResources().getColor(R.color.barcode_light_on_color));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        ActivityAgent.onTrace("com.torbedor.iReader.thirdplatform.barcode.ui.CaptureActivity", "onWindowFocusChanged", true);
        super.onWindowFocusChanged(hasFocus);
    }
}
