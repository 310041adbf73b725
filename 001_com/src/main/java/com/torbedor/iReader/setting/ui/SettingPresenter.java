/*
 * Backs the settings screen: each public action carries out its operation, and most then report a
 * click event tagged with the setting page type. Cache clearing runs on a CacheCleanTask that
 * sends message 900 back through the view's handler. handleMessage then drops the task reference,
 * so only one clean runs at a time. Logout and profile editing act through dialog and login
 * callbacks that may run after the call returns.
 */
package com.torbedor.iReader.setting.ui;

import android.content.Intent;
import android.os.Message;

import androidx.collection.ArrayMap;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.Entrance.EntranceHelper;
import com.torbedor.iReader.Entrance.Plugin;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.Platform.Collection.behavior.EventMapData;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.account.AccountHelper;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.bookshelf.manager.BookshelfSyncManager;
import com.torbedor.iReader.core.download.logic.BatchDownloaderManager;
import com.torbedor.iReader.core.softUpdate.SoftUpdateHelper;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.plugin.dync.PageRouter;
import com.torbedor.iReader.read.Config.ConfigChanger;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.activity.ActivityAbout;
import com.torbedor.iReader.ui.presenter.FragmentPresenter;
import com.torbedor.iReader.ui.view.widget.dialog.IDefaultFooterListener;

public class SettingPresenter extends FragmentPresenter<FragmentSetting> {

	private ConfigChanger configChanger;
	/**
	 * Non-null only while a clean is running; set in clearCache and cleared when message 900
	 * arrives.
	 */
	private CacheCleanTask cacheCleanTask;

	private void reportClick(String cliType) {
		EventMapData data = new EventMapData();
		data.page_type = "setting";
		data.cli_res_type = cliType;
		Util.clickEvent(data);
	}

	private void reportClickWithType(String cliType, String type) {
		EventMapData data = new EventMapData();
		data.page_type = "setting";
		data.cli_res_type = cliType;
		ArrayMap<String, String> ext = new ArrayMap<>();
		ext.put("type", type);
		data.ext = ext;
		Util.clickEvent(data);
	}

	public SettingPresenter(FragmentSetting view) {
		super(view);
		mView = view;
	}

	public void setNightMode(boolean checked) {
		// Created on the first toggle and reused afterwards.
		if (configChanger == null) {
			configChanger = new ConfigChanger();
		}
		configChanger.enableNightMode(checked, false);
		// The event type records the new state: open when enabled, close when disabled.
		reportClickWithType("night_mode", checked ? "open" : "close");
	}

	public void checkUpdate() {
		SoftUpdateHelper.checkUpdateManually();
		reportClick("update");
	}

	public void clearCache() {
		// A tap while a clean is in progress starts nothing new but still reports the click.
		if (cacheCleanTask == null) {
			cacheCleanTask = new CacheCleanTask(getView().getMessageHandler(), PATH.getCacheDir());
			cacheCleanTask.start();
		}
		reportClick("clear_cache");
	}

	public void editUserData() {
		Runnable loginedRunnable = new Runnable() {
			@Override
			public void run() {
				// This may run after a login completes, when the screen could be gone, so the view
				// and activity are checked again.
				if (getView() == null || getView().getActivity() == null) {
					return;
				}
				String url = Util.pinUrlParam(URL.URL_USER_INFO, "");
				PageRouter.startPage(getView().getActivity(), url, null);
			}
		};
		if (PluginRely.isLoginSuccess()) {
			loginedRunnable.run();
		} else {
			AccountHelper.loginAndRun(getView().getActivity(), loginedRunnable);
		}
		reportClick("data_edit");
	}

	public void logout() {
		// The confirm listener must be registered before the dialog below is shown, so the button
		// press reaches it.
		BEvent.event("exit_login");
		((ActivityBase) getView().getActivity()).setDialogEventListener(new IDefaultFooterListener() {
			@Override
			public void onEvent(int hashcode, Object obj) {
				// Only hashcode 11 logs out; any other dialog event leaves the account as it is.
				boolean isOk = hashcode == 11;
				if (isOk) {
					// Downloads stop before the login state is cleared; then the view shows the
					// logged-out state and the cloud shelf cache is reset.
					BatchDownloaderManager.instance().stopAllDownloads();
					Account.getInstance().clearLoginState();
					mView.showLoggedOut();
					BookshelfSyncManager.getInstance().onCloudCacheReset();
				}
			}
		}, null);
		((ActivityBase) getView().getActivity()).getAlertDialogController().showBaseContentTxtAndBtnDialog(getView().getActivity(), APP.getString(R.string.logout_account_tip), "取消", "确定", true, true, false);
		reportClick("logoff");
	}

	public void openPrivacyPolicy() {
		EntranceHelper.openUrl(URL.URL_BASE_PHP + "/fe3/zybook/other/statement/privacy_v3.html");
	}

	public void openUserAgreement() {
		EntranceHelper.openUrl(URL.URL_BASE_PHP + "/fe3/zybook/other/statement/agreement.html");
	}

	public void openAbout() {
		// The slide-in animation is set right after starting the activity so that it applies to
		// this transition.
		APP.startActivity(new Intent(getView().getActivity(), ActivityAbout.class));
		Util.overridePendingTransition(getView().getActivity(), R.anim.push_left_in, R.anim.push_left_out);
		reportClick("about");
	}

	public void openFontSettings() {
		Plugin.startFont(getView().getActivity(), null, 0, false);
		reportClick("font");
	}

	@Override
	public boolean handleMessage(Message msg) {
		// Cases handled here return true; anything else is passed to the parent presenter's
		// handler, whose answer is returned.
		boolean mHandlerSucess = false;
		switch (msg.what) {
			case 900:
				// Releasing the reference lets the next clearCache start a fresh task.
				cacheCleanTask = null;
				APP.sendEmptyMessage(4);
				APP.showToast(APP.getResources().getString(R.string.clean_cache_succ));
				mHandlerSucess = true;
				break;
			case 1111113:
				SoftUpdateHelper.showUpdateDialog(getView().getActivity());
				mHandlerSucess = true;
				break;
			default:
				break;
		}
		if (mHandlerSucess || super.handleMessage(msg)) {
			return true;
		}
		return false;
	}

}
