/*
 * Maps an ad to a dialog style, which gives DownloadSuperviseDialog a JSON layout id, fills
 * style-specific views and sets up the window. createDialog tests the ad's experiment features in
 * order and falls back to CommonStyle. The GR styles and MISUStyle pin the window full-width at
 * the bottom through setDialogBottom, while CommonStyle centers it. The dialog calls getStyleId
 * before inflating, setData after inflating and setWindowParams at the end of its constructor.
 */
package com.telrono.advlib.__remote__.ui.banner.json2view.view.view.dialog;

import android.app.Dialog;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.telrono.advlib.__remote__.core.proto.response.AdsObject;
import com.telrono.advlib.__remote__.core.proto.response.AppInformation;
import com.telrono.advlib.__remote__.core.proto.response.NativeMaterial;
import com.telrono.advlib.__remote__.core.common.util.AppContextProvider;
import com.telrono.advlib.__remote__.core.common.util.PackageUtils;
import com.telrono.advlib.__remote__.ui.banner.render.JsonViewInflater;
import com.telrono.advlib.__remote__.ui.banner.render.support.finder.ViewFinder;

public class DownloadSuperviseDialogStyleFactory {
	/**
	 * The checks run in order and the first one to pass wins; the ad must not be null.
	 */
	public static IDownloadSuperviseDialogStyle createDialog(AdsObject mAdsObjects){
		if (mAdsObjects.hasExpFeature("")) {
			return new GRDialogStyle1();
		} else if (mAdsObjects.hasExpFeature("")) {
			return new GRDialogStyle2();
		}else if (mAdsObjects.hasExpFeature("")) {
			return new GRDialogStyle3();
		}else {
			return new CommonStyle();
		}
	}

	interface IDownloadSuperviseDialogStyle {
		void setData(AdsObject ads, JsonViewInflater jsonView);

		void setWindowParams(Dialog dialog);

		String getStyleId();
	}

	/**
	 * The three GR styles differ only in style id and leave their inflated views as they are.
	 */
	public static class GRDialogStyle1 implements IDownloadSuperviseDialogStyle {
		@Override
		public void setData(AdsObject ads, JsonViewInflater jsonView) {

		}

		@Override
		public String getStyleId() {
			return "downloadsupervisedialog1";
		}

		@Override
		public void setWindowParams(Dialog dialog) {
			setDialogBottom(dialog);
		}
	}

	public static class GRDialogStyle2 implements IDownloadSuperviseDialogStyle {
		@Override
		public void setData(AdsObject ads, JsonViewInflater jsonView) {

		}

		@Override
		public String getStyleId() {
			return "downloadsupervisedialog2";
		}

		@Override
		public void setWindowParams(Dialog dialog) {
			setDialogBottom(dialog);
		}
	}

	public static class GRDialogStyle3 implements IDownloadSuperviseDialogStyle {
		@Override
		public void setData(AdsObject ads, JsonViewInflater jsonView) {

		}

		@Override
		public String getStyleId() {
			return "downloadsupervisedialog3";
		}

		@Override
		public void setWindowParams(Dialog dialog) {
			setDialogBottom(dialog);
		}
	}

	/**
	 * 设置底部弹出窗口
	 */
	public static void setDialogBottom(Dialog dialog) {
		Window window = dialog.getWindow();
		// A dialog without a window is left untouched.
		if (window != null) {
			WindowManager.LayoutParams params = window.getAttributes();

			// The width is written into the attributes and pushed back with setAttributes before
			// gravity and background are set.
			params.width = WindowManager.LayoutParams.MATCH_PARENT;
			window.setAttributes(params);

			window.setGravity(Gravity.BOTTOM);
			window.setBackgroundDrawableResource(android.R.color.transparent);

		}
	}
	/**
	 * 通用样式
	 */
	public static class CommonStyle implements IDownloadSuperviseDialogStyle {

		@Override
		public void setData(AdsObject ads, JsonViewInflater jsonView) {
			// If shouldShowAppName is true, the prompt shows the ad's app name, or nothing when
			// that is empty; otherwise it shows the host app's own label.
			TextView p = (TextView) jsonView.findViewByName("prompt");
			// The host label is read even when the prompt view is missing.
			String appName = PackageUtils.getAppLabel(AppContextProvider.getContext(), AppContextProvider.getContext().getPackageName());
			String text = "";
			if (p != null) {
				if (ViewFinder.shouldShowAppName(AppContextProvider.getContext(), ads)) {
					p.setText(text + (TextUtils.isEmpty(ads.getAppName()) ? "" : ads.getAppName()) + "");
				} else
					p.setText(text + appName + "");
			}
		}

		@Override
		public void setWindowParams(Dialog dialog) {
			// The window is centered with a transparent background, and its width is left as the
			// layout sets it.
			Window window = dialog.getWindow();
			if (window != null) {
				window.setGravity(Gravity.CENTER);
				window.setBackgroundDrawableResource(android.R.color.transparent);
			}
		}

		@Override
		public String getStyleId() {
			return "downloadsupervisedialog";
		}
	}

	public static class MISUStyle implements IDownloadSuperviseDialogStyle {

		@Override
		public void setData(AdsObject ads, JsonViewInflater jsonView) {
			// The version and developers are joined with no separator; nothing is set when
			// native_material, app_information or the view is missing.
			TextView tv_app_info = (TextView) jsonView.findViewByName("tv_app_info");

			NativeMaterial nm = ads.native_material;
			if (null != nm){
				AppInformation appInfo = nm.app_information;
				if (null != appInfo && null != tv_app_info){
					tv_app_info.setText("" + appInfo.app_version + ""+appInfo.developers);
				}
			}
		}

		@Override
		public void setWindowParams(Dialog dialog) {
			setDialogBottom(dialog);
		}

		@Override
		public String getStyleId() {
			return "misudownloadsupervisedialog";
		}
	}
}
