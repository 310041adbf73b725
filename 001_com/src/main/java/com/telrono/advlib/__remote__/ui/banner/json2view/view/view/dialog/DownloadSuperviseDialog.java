/*
 * Shows a download progress dialog for an ad, with its layout inflated from a JSON style that
 * DownloadSuperviseDialogStyleFactory picks from the ad. The constructor chooses the style, then
 * inflates and wires the views only if the style bean loads. After that it lets the style set the
 * window and shows the close button that fits the orientation. bindDownloadListener attaches a
 * progress listener to the ad's download manager, which onStop removes, and then seeds the
 * download bar from the stored download entity. show and dismiss post HideShowEvent codes 150 and
 * 151 to the shared observable.
 */
package com.telrono.advlib.__remote__.ui.banner.json2view.view.view.dialog;

import android.content.Context;
import android.content.res.Configuration;
import androidx.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.telrono.advlib.__remote__.core.EventReporter;
import com.telrono.advlib.__remote__.core.proto.response.AdsObject;
import com.telrono.advlib.__remote__.core.proto.response.action.download.DownloadClickAction;
import com.telrono.advlib.__remote__.core.common.util.AppContextProvider;
import com.telrono.advlib.__remote__.core.support.util.ClickGuard;
import com.telrono.advlib.__remote__.framework.Ch4omeFw.listener.FwDownloadListener;
import com.telrono.advlib.__remote__.framework.DownloadManUtils.DownloadEntity;
import com.telrono.advlib.__remote__.framework.DownloadManUtils.DownloadMan;
import com.telrono.advlib.__remote__.framework.DownloadManUtils.DownloadProgressListener;
import com.telrono.advlib.__remote__.framework.DownloadManUtils.InstallMan;
import com.telrono.advlib.__remote__.framework.DownloadManUtils.storage.DownloadEntityStore;
import com.telrono.advlib.__remote__.ui.banner.json2view.bean.JsonStyleBean;
import com.telrono.advlib.__remote__.ui.banner.json2view.view.view.overrideview.DownloadBar2;
import com.telrono.advlib.__remote__.ui.banner.render.JsonViewInflater;
import com.telrono.advlib.__remote__.ui.banner.render.style.JsonStyleLoader;
import com.telrono.advlib.__remote__.ui.elements.BaseProgressDialog;
import com.telrono.advlib.__remote__.ui.elements.DownloadBarView;
import com.telrono.advlib.__remote__.ui.elements.IProgressIndicator;
import com.telrono.advlib.__remote__.ui.elements.widget.MessageToast;
import com.telrono.advlib.__remote__.ui.incite.HideShowEvent;
import com.telrono.advlib.__remote__.ui.incite.HideShowObservable;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Observable;

public class DownloadSuperviseDialog extends BaseProgressDialog {

	protected AdsObject mAdsObject;
	/**
	 * Chosen once in the constructor; it supplies the layout id and the window setup, and only
	 * CommonStyle turns on orientation switching of the close buttons.
	 */
	private final DownloadSuperviseDialogStyleFactory.IDownloadSuperviseDialogStyle iDownloadSuperviseDialogStyle;
	/**
	 * Either button is null when the layout has no view of that name, so every use is
	 * null-checked.
	 */
	private ImageView image_landscape_close, close;
	/**
	 * Found by the name "downloadbar"; it stays null when the layout lacks it or no style bean
	 * loaded, and its trigger receives both clicks and progress.
	 */
	private DownloadBar2 mDownloadBar;
	/**
	 * Kept so that onStop can remove the same instance that bindDownloadListener added.
	 */
	private DownloadProgressListener downloadListener;
	/**
	 * Set only by bindDownloadListener; until then it is null, so the download click skips its
	 * status check.
	 */
	private DownloadMan dman;

	public DownloadSuperviseDialog(@NonNull Context context, AdsObject ads) {
		super(context);
		this.mAdsObject = ads;

		// The style must exist before inflation because its style id selects the JSON layout.
		iDownloadSuperviseDialogStyle = DownloadSuperviseDialogStyleFactory.createDialog(ads);

		JsonViewInflater jsonView = new JsonViewInflater(context, ads, null);
		JsonStyleBean bean = JsonStyleLoader.load(iDownloadSuperviseDialogStyle.getStyleId());
		// With no bean there is no content view and initView is skipped, so the view fields stay
		// null; window parameters and orientation are still applied.
		if (bean != null) {
			setContentView(jsonView.inflate(bean));
			initView(context, ads, jsonView);
		}

		iDownloadSuperviseDialogStyle.setWindowParams(this);
		// Runs after initView so that the close buttons have been looked up.
		adapterScreenOrientation(context.getResources().getConfiguration());
	}


	// 适配屏幕方向
	private void adapterScreenOrientation(Configuration newConfig) {
		if (iDownloadSuperviseDialogStyle instanceof DownloadSuperviseDialogStyleFactory.CommonStyle) {
			// A null configuration is handled like portrait: the landscape close button is hidden
			// and the regular one is shown.
			if (newConfig != null && newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
				if (image_landscape_close != null) image_landscape_close.setVisibility(View.VISIBLE);
				if (close != null) close.setVisibility(View.GONE);

			} else {
				if (image_landscape_close != null) image_landscape_close.setVisibility(View.GONE);
				if (close != null) close.setVisibility(View.VISIBLE);

			}
		}
	}

	private void initView(final Context context, final AdsObject ads, JsonViewInflater jsonView) {
		close = (ImageView) jsonView.findViewByName("close");
		image_landscape_close = (ImageView) jsonView.findViewByName("image_landscape_close");

		// Both close buttons share this listener; dismiss also posts event 151 through the
		// override below before the close is reported.
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			@SensorsDataInstrumented
			public void onClick(View v) {
				dismiss();
				EventReporter.reportEvent(ads, "dialog_close");
				SensorsDataAutoTrackHelper.trackViewOnClick(v);
			}
		};

		if (close != null)
			close.setOnClickListener(listener);
		if (image_landscape_close != null)
			image_landscape_close.setOnClickListener(listener);

		// A tap on the image area is only reported; it does not close the dialog.
		View view_image = jsonView.findViewByName("layout_image");

		if (view_image != null)
			view_image.setOnClickListener(new View.OnClickListener() {
				@Override
				@SensorsDataInstrumented
				public void onClick(View v) {
					EventReporter.reportEvent(ads, "dialog_image");
					SensorsDataAutoTrackHelper.trackViewOnClick(v);
				}
			});

		// The style fills its own views after the close and image wiring and before the download
		// bar is set up.
		iDownloadSuperviseDialogStyle.setData(ads, jsonView);

		mDownloadBar = (DownloadBar2) jsonView.findViewByName("downloadbar");
		if (null != mDownloadBar) {
			// The trigger is made pausable and told not to show a dialog of its own.
			mDownloadBar.getDownloadTrigger().canPause = true;
			mDownloadBar.getDownloadTrigger().setShowDialog(false);
			mDownloadBar.getDownloadTrigger().setOnClickListener(new View.OnClickListener() {
				@Override
				@SensorsDataInstrumented
				public void onClick(View v) {
					if (ads != null) {
						EventReporter.reportEvent(ads, "dialog_download");
						// Starts the download through a click action with no confirmation, using
						// the ad's click URL and executing it on the bar.
						new DownloadClickAction.Builder().setAdsObject(ads).setShowConfirm(false).setClickInfo(context, mDownloadBar, ads.getClickUrl(), true).build().execute(mDownloadBar);
						// Under the feature check the dialog closes after starting; the toast
						// appears only if dman is already bound and its status is 64222.
						if (ads.hasExpFeature("")) {
							if (null != dman && dman.getStatus() == 64222) {
								MessageToast.show(AppContextProvider.getContext(), "", 1);
							}
							dismiss();
						}
					}
					SensorsDataAutoTrackHelper.trackViewOnClick(v);
				}
			});
			// Auto-start trace: if requestAdType is 6 and the feature check fails, the else branch
			// clicks. If requestAdType is not 6, the feature check passes and either stash flag
			// "isSdkRender" or "thirdCompliance" is true, the inner branch clicks. Every other
			// combination waits for the user.
			if ((ads.requestAdType != 6) || ads.hasExpFeature("")) {
				if (ads.hasExpFeature("") && ads.requestAdType != 6) {
					if (ads.getStash("isSdkRender", false) || ads.getStash("thirdCompliance", false)) {
						ClickGuard.lastClickTime = 0;
						mDownloadBar.getDownloadTrigger().performClick();
					}
				}
			} else {
				ClickGuard.lastClickTime = 0;
				mDownloadBar.getDownloadTrigger().performClick();
			}
		}
		// Touches outside the window do not close the dialog.
		setCanceledOnTouchOutside(false);
	}

	@Override
	public void dismiss() {
		// Because the event is posted here, every close that goes through dismiss, including the
		// click handlers, emits code 151.
		super.dismiss();
		HideShowObservable.getInstance().post(new HideShowEvent(151));
	}


	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Re-applies close-button visibility on rotation, because the dialog keeps the views it
		// inflated once.
		adapterScreenOrientation(newConfig);
	}

	@Override
	public void show() {
		super.show();
		HideShowObservable.getInstance().post(new HideShowEvent(150));
	}

	@Override
	public void bindDownloadListener(String ext) {
		if (null != mAdsObject && mAdsObject.native_material != null) {
			dman = mAdsObject.getDman();
			downloadListener = new DownloadProgressListener(mAdsObject, mDownloadBar, new MLastDownloadByteChangeListener(mDownloadBar));
			dman.addListener(downloadListener);
			updateDownloadState(ext);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Both must be set, which happens only after bindDownloadListener has run.
		if (null != dman && null != downloadListener)
			dman.removeListener(downloadListener);
	}

	@Override
	public void update(Observable o, Object arg) {
	}

	@Override
	public void setProgress(float progress) {
	}

	@Override
	public void setProgressAndState(IProgressIndicator.ProgressIndicatorState state, float progress) {
		// Does nothing when the layout had no download bar.
		if (null != mDownloadBar && null != mDownloadBar.getDownloadTrigger()) {
			mDownloadBar.getDownloadTrigger().setProgressAndState(state, progress);
		}

	}

	//刷新下载进度状态
	public void updateDownloadState(String ext) {
		// An empty ext or a missing stored entity leaves the bar as it is.
		if (TextUtils.isEmpty(ext)) {
			return;
		}
		String localKey = mAdsObject.getDownloadKey(ext);
		DownloadEntity downloadEntity = DownloadEntityStore.getInstance(getContext()).find(localKey);
		if (null == downloadEntity) {
			return;
		}
		File target = new File(downloadEntity.storagePath, downloadEntity.fileName);
		switch (downloadEntity.status) {
			case 64222:
				DownloadMan manager = DownloadMan.get(localKey);
				if (manager == null) {
					return;
				}
				List<DownloadMan.Listener> list = manager.getListeners();
				if (list != null) {
					for (int i = 0; i < list.size(); i++) {
						DownloadMan.Listener listener = list.get(i);
						if (listener != null && listener instanceof FwDownloadListener) {
							return;
						}
					}
				}
				break;
			// For both codes the bar is paused at the share of bytes on disk: with contentLength
			// 2000 and a 500-byte file, progress is 25. A contentLength of zero or less gives 0,
			// which avoids dividing by zero.
			case 47789:
			case 64206:
				if (target.exists()) {
					long contentLength = downloadEntity.contentLength;
					float progress = contentLength > 0 ? target.length() * 100f / contentLength : 0;
					setProgressAndState(IProgressIndicator.ProgressIndicatorState.Pause, progress);
				}
				break;
			case 55981:
				// Finished is shown only when the file's length matches contentLength exactly; a
				// partial or missing file leaves the bar unchanged.
				if (target.exists() && target.length() == downloadEntity.contentLength) {
					setProgressAndState(IProgressIndicator.ProgressIndicatorState.Finished, 100);
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Progress callback that holds the bar, the ad and the indicator through weak references, so
	 * it does not keep them alive; each one is checked before use.
	 */
	public static class MLastDownloadByteChangeListener implements DownloadProgressListener.Callback {

		public WeakReference<AdsObject> adsObjectWeakReference;
		public WeakReference<DownloadBarView> downloadBarWeakReference;
		public WeakReference<IProgressIndicator> progressIndicatorWeakReference;

		public MLastDownloadByteChangeListener(DownloadBarView downloadBar) {
			downloadBarWeakReference = new WeakReference<>(downloadBar);
		}

		public MLastDownloadByteChangeListener(DownloadBarView downloadBar, AdsObject adsObj) {
			downloadBarWeakReference = new WeakReference<>(downloadBar);
			adsObjectWeakReference = new WeakReference<>(adsObj);
		}

		/**
		 * Until this is called, getProgressIndicator returns null.
		 */
		public void setProgressIndicatorWeakReference(IProgressIndicator progressIndicator) {
			this.progressIndicatorWeakReference = new WeakReference<>(progressIndicator);
		}

		@Override
		public IProgressIndicator getProgressIndicator() {
			if (null != progressIndicatorWeakReference && null != progressIndicatorWeakReference.get()) {
				return progressIndicatorWeakReference.get();
			} else {
				return null;
			}
		}

		@Override
		public void onInstallManSpawned(InstallMan im) {
			// Hands the installer to the ad and to the bar, each only if it is still reachable.
			// With the one-argument constructor the ad reference is null, so only the bar receives
			// it.
			if (im != null && adsObjectWeakReference != null && adsObjectWeakReference.get() != null) {
				adsObjectWeakReference.get().setmInstallMan(im);
			}
			if (im != null && downloadBarWeakReference != null && downloadBarWeakReference.get() != null) {
				downloadBarWeakReference.get().setInstallMan(im);
			}
		}
	}


	/**
	 * 样式
	 */
	interface IDownloadSuperviseDialogStyle {
		void setData(AdsObject ads, JsonViewInflater jsonView);

		void setWindowParams();

		String getStyleId();
	}

}
