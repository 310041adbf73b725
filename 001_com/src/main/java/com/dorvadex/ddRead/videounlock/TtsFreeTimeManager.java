/*
 * Decides whether the current user has ad-free or listening privileges, and manages free listening
 * time. A single lazily created instance owns the default-VIP and unlock states, a video-VIP store
 * and a free-time store. Server records reach the two states through dispatchRecord, and the query
 * methods combine them. Free time comes from two signed HTTP requests, a one-off grant and a daily
 * grant, whose results feed the free-time store. Per-user and per-day markers, kept in shared
 * preferences as comma-joined strings, stop a grant from repeating, and the isGiving and
 * isGivingToday flags block a second request while one is open.
 */
package com.dorvadex.ddRead.videounlock;

import android.app.Activity;
import android.os.Bundle;
import androidx.annotation.NonNull;
import android.text.TextUtils;
import android.text.format.DateUtils;

import com.dorvadex.ddRead.freetime.FreeTimeDialog;
import com.dorvadex.ddRead.freetime.FreeTimeStore;
import com.dorvadex.ddRead.freetime.VideoVipStore;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.account.ParamSigner;
import com.torbedor.iReader.ad.video.VideoAdConfig;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.online.ui.ActivityFee;
import com.torbedor.iReader.plugin.MineRely;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.threadpool.ThreadPool;
import com.torbedor.iReader.tools.DATE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.tools.StringUtil;
import com.torbedor.iReader.tools.AuthStateChecker;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.HttpEvent;
import com.torbedor.net.HttpEventListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class TtsFreeTimeManager {

	public static final int DAY_LIMIT = 30;

	/**
	 * Twenty minutes is 1,200,000 ms, well inside the int range, so the cast loses nothing.
	 */
	public static final int TIME_LIMIT_MS = (int) (20 * DateUtils.MINUTE_IN_MILLIS);

	public static final int TYPE_DEFAULT = 0;

	public static final int TYPE_UNLOCK = 1;

	/**
	 * Volatile so the double-checked locking in getInstance never hands out a partly built
	 * instance.
	 */
	private static volatile TtsFreeTimeManager instance;

	@NonNull
	private VipDefaultState vipDefaultState = new VipDefaultState();

	private VideoVipStore videoVipStore = new VideoVipStore();

	private FreeTimeStore freeTimeStore = new FreeTimeStore();

	/**
	 * Created on the first loadRecords call and reused by later calls.
	 */
	private VipRecordLoader recordLoader;

	/**
	 * True from the moment giveDuration sends its request until the listener sees message type 0
	 * or 5; while true, further giveDuration calls return at once.
	 */
	private boolean isGiving;

	/**
	 * Same guard for requestTodayFreeTime: it is set just before the daily request and cleared in
	 * its listener.
	 */
	private boolean isGivingToday;

	private VipUnlockState vipUnlockState = new VipUnlockState();

	/**
	 * Handles the daily-grant reply. A reply only counts when it is non-null JSON with code 0 and
	 * a body. A positive firstDayGiftTime is granted through applyFreeTime. Otherwise a true
	 * status takes its gift minutes from the ad config bundle. Parse errors are caught and
	 * dropped.
	 */
	private void handleGiveResponse(Object result) {
		if (result == null) {
			return;
		}
		try {
			JSONObject jsonObject = new JSONObject((String) result);
			if (jsonObject.optInt("code") == 0) {
				JSONObject body = jsonObject.optJSONObject("body");
				if (body != null) {
					int time = body.optInt("firstDayGiftTime");
					boolean status = body.optBoolean("status");
					// Marked before the amounts are checked, so even a zero-time or false-status
					// reply makes hasGivenToday true and stops another request today.
					recordGivenToday();
					if (time > 0) {
						applyFreeTime(time);
					} else {
						if (status) {
							final Bundle bundle = VideoAdConfig.getConfigBundle();
							if (bundle == null) {
								return;
							}
							boolean isShowPop = bundle.getBoolean("param_tts_video_single_day_gift_time_show_pop", false);
							int giftMinute = bundle.getInt("param_tts_video_single_day_gift_time", 0);
							// Zero or missing config minutes end here, so nothing is recorded in
							// the store and no dialog appears.
							if (giftMinute <= 0) {
								return;
							}
							getInstance().recordGiftOnUi(false, giftMinute);
							if (isShowPop) {
								PluginRely.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										// The dialog appears only while the app is in the
										// foreground and the current activity exists and is not
										// destroyed.
										if (!APP.sIsFontground) {
											return;
										}
										Activity curActivity = PluginRely.getCurrActivity();
										if (curActivity == null || curActivity.isDestroyed() || curActivity.isDestroyed()) {
											return;
										}
										new FreeTimeDialog().show(curActivity);
									}
								});
							}
						}
					}
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * A null callback is ignored, so requestTodayFreeTime can be called without one.
	 */
	private void runOnUi(Runnable runnable) {
		if (runnable == null) {
			return;
		}
		PluginRely.runOnUiThread(runnable);
	}

	private TtsFreeTimeManager() {
	}

	/**
	 * Two-page mode is turned off only for non-VIP users, but vertical layout is switched off
	 * whatever the VIP state.
	 */
	public static void resetReadConfig() {
		if (!getInstance().isVip(false) && ConfigMgr.getInstance().getReadConfig().mEnableTwoPage) {
			ConfigMgr.getInstance().getReadConfig().enableTwoPage(false);
		}
		if (ConfigMgr.getInstance().getReadConfig().mIsVLayout) {
			ConfigMgr.getInstance().getReadConfig().changeHVLayout(false);
		}
	}

	public static TtsFreeTimeManager getInstance() {
		if (instance == null) {
			synchronized (TtsFreeTimeManager.class) {
				if (instance == null) {
					instance = new TtsFreeTimeManager();
				}
			}
		}
		return instance;
	}

	public void clearVipDefault() {
		vipDefaultState.clear();
	}

	/**
	 * Goes to the store with isTask true, while applyFreeTime adds its time with isTask false.
	 */
	public void addVipTime(long durationMs) {
		addDuration(true, durationMs);
	}

	public void updateIds(ArrayList<String> idList) {
		if (freeTimeStore != null) {
			freeTimeStore.updateIds(idList);
		}
	}

	/**
	 * On success every record in the list is passed to dispatchRecord; an empty list and a failure
	 * both leave all states unchanged.
	 */
	public void loadRecords() {
		if (recordLoader == null) {
			recordLoader = new VipRecordLoader(new VipRecordCallback<ArrayList<VipRecord>>() {
				@Override
				public void onSuccess(ArrayList<VipRecord> data) {
					if (!Util.isEmpty(data)) {
						for (VipRecord vipRecord : data) {
							dispatchRecord(vipRecord);
						}
					}
				}

				@Override
				public void onFailed(int code, String msg) {
				}
			});
		}
		recordLoader.load();
	}

	/**
	 * Runs on the thread pool because the check reads preferences and may lead to a network
	 * request.
	 */
	public void giveFreeTimeIfNeeded() {
		ThreadPool.submit(() -> {
			if (!hasGivenTtsDuration()) {
				giveDurationFromConfig();
			}
		});
	}

	private void giveDurationFromConfig() {
		Bundle bundle = VideoAdConfig.getConfigBundle();
		if (bundle != null) {
			// When the config marks the rule as temporary, the one-off grant is skipped
			// altogether.
			if (bundle.getBoolean("param_tts_video_give_free_time_rule_is_temp", false)) {
				return;
			}
			int duration = bundle.getInt("param_tts_video_give_duration", 0);
			giveDuration(duration);
		}

	}

	/**
	 * A substring test of the current name against the comma-joined list that recordGivenUser
	 * writes.
	 */
	private boolean hasGivenTtsDuration() {
		String recordDurationFName = SPHelperTemp.getInstance()
				.getString("sp_key_give_tts_duration_usr", "");
		return recordDurationFName.contains(MineRely.getFName());
	}

	/**
	 * Each entry is the server-or-phone date joined to the name with an underscore, so a new day
	 * yields an entry that is not yet stored.
	 */
	private boolean hasGivenToday() {
		String recordDurationToday = SPHelperTemp.getInstance()
				.getString("sp_key_give_tts_duration_usr_today", "");
		String dateYMD = DATE.getDateYMD(PluginRely.getServerTimeOrPhoneTime());
		String todayUserStrR = dateYMD + "_" + MineRely.getFName();
		return recordDurationToday.contains(todayUserStrR);
	}

	/**
	 * With isExcludeAd true only the default VIP state counts; with false, video-VIP time also
	 * counts.
	 */
	private boolean hasVipBenefit(boolean isExcludeAd) {
		if (!isExcludeAd) {
			return vipDefaultState.isActive() || videoVipStore.isInVideoVipTime();
		} else {
			return vipDefaultState.isActive();
		}
	}

	/**
	 * appendErrorCode both reports whether the default VIP is active and writes its code into the
	 * builder. In the first branch that code wins over "2", which is written only for video-VIP
	 * time, and a null map is allowed there.
	 */
	private boolean checkVipState(boolean isExcludeAd, Map<String, String> map) {
		StringBuilder errorCode = new StringBuilder();
		boolean hasVipSubscribe = vipDefaultState.appendErrorCode(errorCode);
		boolean isVideoVipTime = videoVipStore.isInVideoVipTime();
		if (!isExcludeAd) {
			if (map != null) {
				if (hasVipSubscribe) {
					map.put("error_code",errorCode.toString());
				} else if (isVideoVipTime) {
					map.put("error_code", "2");
					LOG.APM_D("APM"," privilege isInVideoVipTime ");
				}
			}
			return hasVipSubscribe || isVideoVipTime;
		} else {
			if (hasVipSubscribe) {
				map.put("error_code",errorCode.toString());
			}
			return hasVipSubscribe;
		}
	}

	/**
	 * Sends the one-off grant request. It returns without sending when the minutes are zero or
	 * less, when AuthStateChecker reports a restriction, or when a request is already open. For
	 * example, 30 minutes becomes 1,800,000 ms of VIP time plus 30 minutes in the free-time store.
	 */
	private void giveDuration(final int durationMinutes) {
		if (durationMinutes <= 0) {
			return;
		}
		if (AuthStateChecker.isRestricted()) {
			return;
		}
		if (isGiving) {
			return;
		}
		isGiving = true;
		StringBuilder url = new StringBuilder(URL.URL_TTS_GIVE_FREE_DURATION);
		Map<String, String> paramSign = new HashMap<>();
		paramSign.put("usr", Account.getInstance().getUserName());
		ParamSigner.addSignParam(paramSign);
		url.append(Util.getSortedParamStr(paramSign));
		// Appended after the sorted string, outside the map handed to ParamSigner.
		url.append("&position=").append("VIDEOUNLOCKTIME");
		HttpChannel httpChannel = new HttpChannel();
		httpChannel.setOnHttpEventListener(new HttpEventListener() {
			@Override
			public void onHttpEvent(HttpEvent event, int msgType, Object result) {
				switch (msgType) {
					case 0:
						// Message type 0 only clears the flag; the user is not marked, so a later
						// call can send the request again.
						isGiving = false;
						break;
					case 5:
						isGiving = false;
						if (result == null) {
							return;
						}
						try {
							JSONObject jsonObject = new JSONObject((String) result);
							if (jsonObject.optInt("code") == 0) {
								JSONObject body = jsonObject.optJSONObject("body");
								if (body != null) {
									boolean status = body.optBoolean("status");
									if (status) {
										addVipTime(durationMinutes * DateUtils.MINUTE_IN_MILLIS);
										recordGivenUser();
										addFreeTime(durationMinutes);
									} else {
										// A false status still marks the user, so this grant is
										// not requested again for them.
										recordGivenUser();
									}
								}
							}
						} catch (Exception e) {
						}
						break;
				}
			}
		});
		httpChannel.getUrlString(URL.appendURLParam(url.toString()));
	}

	/**
	 * Adds the current name to the comma-joined list, with no leading comma when the list is
	 * empty; hasGivenTtsDuration reads this list.
	 */
	private void recordGivenUser() {
		String recordDurationFName = SPHelperTemp.getInstance()
				.getString("sp_key_give_tts_duration_usr", "");
		if (TextUtils.isEmpty(recordDurationFName)) {
			SPHelperTemp.getInstance().setString("sp_key_give_tts_duration_usr",
					MineRely.getFName());
		} else {
			SPHelperTemp.getInstance().setString("sp_key_give_tts_duration_usr",
					recordDurationFName + "," + MineRely.getFName());
		}
	}

	/**
	 * Same pattern under a separate key that isTempUser reads.
	 */
	private void recordGivenUserTemp() {
		String recordTempDuration = SPHelperTemp.getInstance()
				.getString("sp_key_give_tts_duration_user_is_temp", "");
		if (TextUtils.isEmpty(recordTempDuration)) {
			SPHelperTemp.getInstance().setString("sp_key_give_tts_duration_user_is_temp",
					MineRely.getFName());
		} else {
			SPHelperTemp.getInstance().setString("sp_key_give_tts_duration_user_is_temp",
					recordTempDuration + "," + MineRely.getFName());
		}
	}

	/**
	 * Adds a date_name entry in the same way; hasGivenToday reads it.
	 */
	private void recordGivenToday() {
		String recordDurationToday = SPHelperTemp.getInstance()
				.getString("sp_key_give_tts_duration_usr_today", "");
		String dateYMD = DATE.getDateYMD(PluginRely.getServerTimeOrPhoneTime());
		String currUserTodayStr = dateYMD + "_" + MineRely.getFName();

		if (TextUtils.isEmpty(recordDurationToday)) {
			SPHelperTemp.getInstance().setString("sp_key_give_tts_duration_usr_today",
					currUserTodayStr);
		} else {
			SPHelperTemp.getInstance().setString("sp_key_give_tts_duration_usr_today",
					recordDurationToday + "," + currUserTodayStr);
		}
	}

	/**
	 * Only negative minutes are rejected here, and handleGiveResponse calls this only with
	 * positive ones. For example, 15 minutes adds 900,000 ms, then marks the user in the one-off,
	 * today and temporary lists and records the gift.
	 */
	private void applyFreeTime(int dayDurationMinutes) {
		if (dayDurationMinutes < 0) {
			return;
		}
		long durationMs = dayDurationMinutes * DateUtils.MINUTE_IN_MILLIS;
		addDuration(false, durationMs);
		recordGivenUser();
		recordGiftOnUi(false, dayDurationMinutes);
		recordGivenToday();
		recordGivenUserTemp();
	}

	private void addFreeTime(int minutes) {
		freeTimeStore.addFreeTime(minutes);
	}

	private void setSourceType(int sourceType) {
		if (freeTimeStore != null) {
			freeTimeStore.setSourceType(sourceType);
		}
	}

	public void resetFreeTime() {
		freeTimeStore.reset();
	}

	/**
	 * Any type other than the two constants gives null, which openVipPage treats as "do nothing".
	 */
	public String getUrl(int type) {
		switch (type) {
			case TYPE_DEFAULT:
				return vipDefaultState.getDefaultUrl();
			case TYPE_UNLOCK:
				return vipDefaultState.getUnlockUrl();
			default:
				return null;
		}
	}

	public long getRemainTime() {
		if (freeTimeStore != null) {
			return freeTimeStore.getRemainTime();
		}
		return 0;
	}

	/**
	 * Default VIP takes priority, and its seconds become milliseconds: 90 s gives 90,000 ms.
	 * Video-VIP time is used only when default VIP is inactive.
	 */
	public long getVipRemainTime() {
		if (vipDefaultState.isActive()) {
			return vipDefaultState.getRemainSeconds() * 1000L;
		} else if (videoVipStore.isInVideoVipTime()) {
			return videoVipStore.getVideoVipRemainTime();
		}
		return 0;
	}

	public long getNoAdTime() {
		return SPHelperTemp.getInstance().getLong("no_ad_time", 0L);
	}

	public long getTodayTime() {
		if (freeTimeStore != null) {
			return freeTimeStore.getTodayTime();
		}
		return 0;
	}

	/**
	 * Unlike isVip, this also counts the unlock state, consulting it only when neither default VIP
	 * nor video-VIP time is active.
	 */
	public boolean isVipActive(boolean isExcludeAd) {
		if (isExcludeAd) {
			if (!PluginRely.isLoginSuccess()) {
				return false;
			}
		}
		boolean closeAd = vipDefaultState.isActive() || videoVipStore.isInVideoVipTime();
		if (!closeAd) {
			if (vipUnlockState != null) {
				closeAd = vipUnlockState.isActive();
			}
		}
		return closeAd;
	}

	/**
	 * isExcludeAd gates the login check, while isExcludeNew chooses whether video-VIP time counts.
	 */
	public boolean hasVip(boolean isExcludeAd, boolean isExcludeNew) {
		if (isExcludeAd) {
			if (!PluginRely.isLoginSuccess()) {
				return false;
			}
		}
		return hasVipBenefit(isExcludeNew);
	}

	/**
	 * isExcludeAd only gates the login check; checkVipState is called with false, so video-VIP
	 * time counts and the map may be null.
	 */
	public boolean checkVip(boolean isExcludeAd, Map<String, String> map) {
		if (isExcludeAd) {
			if (!PluginRely.isLoginSuccess()) {
				return false;
			}
		}
		return checkVipState(false, map);
	}

	/**
	 * 注意：isVipActive和isVip表面意思可能没什么区别。实际有区别
	 */
	public boolean isVip(boolean isExcludeAd) {
		if (isExcludeAd) {
			if (!PluginRely.isLoginSuccess()) {
				return false;
			}
		}
		return hasVipBenefit(false);
	}

	public boolean isTempUser() {
		String recordDurationUserTemp = SPHelperTemp.getInstance()
				.getString("sp_key_give_tts_duration_user_is_temp", "");
		return recordDurationUserTemp.contains(MineRely.getFName());
	}

	public boolean isVideoVipTime() {
		if (videoVipStore != null) {
			return videoVipStore.isInVideoVipTime();
		}
		return false;
	}

	public boolean isFreeTimeActive() {
		return freeTimeStore.isFreeTimeActive();
	}

	public boolean isFreeTimeRunning() {
		return freeTimeStore != null && freeTimeStore.getStatus() == 0;
	}

	/**
	 * VIP is checked first and sets source type 0. The free-time store is asked only when there is
	 * no VIP, and its unlock sets source type 1. The call therefore changes the store as well as
	 * answering.
	 */
	public boolean isAnyVipUnlocked() {
		boolean isVipUnlock = isVipActive(false);
		if (isVipUnlock) {
			setSourceType(0);
		}
		boolean isAdOpen = false;
		if (!isVipUnlock) {
			isAdOpen = freeTimeStore.checkFreeTimeUnlock();
			if (isAdOpen) {
				setSourceType(1);
			}
		}

		return isVipUnlock || isAdOpen;
	}

	public void setVideoVipDuration(int duration) {
		videoVipStore.setDuration(duration);
	}

	public void openVipPage(int from, boolean needLogin, int resultCode) {
		openVipPage(from, needLogin, resultCode, null);
	}

	/**
	 * When login is needed and missing, the login flow starts and the page is not opened; the
	 * caller has to try again afterwards.
	 */
	public void openVipPage(int from, boolean needLogin, final int resultCode, Bundle bundle) {
		if (needLogin) {
			//判断是否登录
			if (!PluginRely.isLoginSuccess()) {
				PluginRely.login(PluginRely.getCurrActivity());
				return;
			}
		}

		// An unknown type makes getUrl return null, which the empty check stops before the
		// builder is made.
		String vipUrl = getUrl(from);
		if (StringUtil.isEmpty(vipUrl)) {
			return;
		}
		final StringBuilder url = new StringBuilder(vipUrl);
		String eventName = "";

		boolean needTts = false;
		boolean isShowVideoDialog = false;
		// source_detail, auto-TTS and the video-dialog flag come only from the bundle; without one
		// the URL stays bare and both flags stay false.
		if (bundle!=null){
			eventName = bundle.getString("event_source_detail", "");
			url.append("&source_detail=").append(eventName);
			needTts = bundle.getBoolean("need_auto_tts",false);
			isShowVideoDialog = bundle.getBoolean("param_close_fee_is_show_video_dialog");
		}
		// The unlock type opens a generic page with URL params added. Only the default type
		// reaches the fee activity, which carries resultCode.
		if (from != TYPE_DEFAULT) {
			PluginRely.startActivityOrFragment(APP.getCurrActivity(),
					URL.appendURLParam(url.toString()), bundle);
			return;
		}
		ActivityFee.startFeeActivity(APP.getCurrActivity(), url.toString(), resultCode, isShowVideoDialog,
				needTts, 0f, bundle);
	}

	/**
	 * Wraps the fields in a VipRecord and routes it the same way as records loaded from the
	 * server.
	 */
	public void addRecord(int type, long daySeconds, String tag, String expireDate, String maxTime, String extra) {
		VipRecord record = new VipRecord(type, expireDate, tag, daySeconds, maxTime);
		record.setExtra(extra);
		dispatchRecord(record);
	}

	/**
	 * Records with a null or unrecognised type are dropped without effect.
	 */
	public void dispatchRecord(VipRecord record) {
		if (record == null) {
			return;
		}
		final String type = record.getType();
		if (type == null) {
			return;
		}
		switch (type) {
			case "vip_type_server_default":
				if (vipDefaultState != null) {
					vipDefaultState.applyRecord(record);
				}
				break;
			case "vip_type_server_unlock":
				if (vipUnlockState != null) {
					vipUnlockState.applyRecord(record);
				}
				break;
		}
	}

	public void stopCountdown() {
		if (freeTimeStore != null) {
			freeTimeStore.stopCountdown();
		}
	}

	/**
	 * VIP users keep their settings. For others, a screen direction other than 0 is reset to 0,
	 * and effect mode 3 becomes 1.
	 */
	public void resetScreenConfig() {
		if (isVip(false)) {
			return;
		}
		if (ConfigMgr.getInstance().getReadConfig().mScreenDirection != 0) {
			ConfigMgr.getInstance().getReadConfig().changeScreenDirctionTo(0);
		}
		if (ConfigMgr.getInstance().getReadConfig().mBookEffectMode == 3) {
			ConfigMgr.getInstance().getReadConfig().changeTurnBookEffectTo(1);
		}
	}

	/**
	 * Posted to the UI thread so the free-time store is changed there, as recordGiftOnUi does.
	 */
	public void addFreeTimeOnUi(final int minutes) {
		PluginRely.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				addFreeTime(minutes);
			}
		});
	}

	public void recordGiftOnUi(final boolean isTask, final int minute) {
		PluginRely.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				freeTimeStore.recordGift(isTask, minute);
			}
		});
	}

	/**
	 * Synchronized so the checks and the setting of isGivingToday run as one step against other
	 * callers. The checks run in order: VIP, already given today, restricted, a request already
	 * open, elapsed time, tactic id. The callback always runs on the UI thread, either at once or
	 * after message type 0 or 5.
	 */
	public synchronized void requestTodayFreeTime(Runnable runnable) {
		//判断当前用户今天是否已赠送
		boolean hasGiven = hasGivenToday();
		//判断当前用户是否是vip
		boolean isVipUsr = TtsFreeTimeManager.getInstance().isVip(false);
		boolean shouldGive = !isVipUsr;
		if (shouldGive && hasGiven) {
			shouldGive = false;
		}
		if (shouldGive && AuthStateChecker.isRestricted()) {
			shouldGive = false;
		}
		//免费额度赠送请求中
		if (shouldGive && isGivingToday) {
			shouldGive = false;
		}
		// For example, 6 minutes elapsed is 360,000 ms, above the 300,000 ms threshold, so today
		// is marked and no request is sent; temporary users are exempt from this cut-off.
		if (shouldGive && freeTimeStore.getElapsed() > 5 * DateUtils.MINUTE_IN_MILLIS && !isTempUser()) {
			//标记今天不再赠送
			recordGivenToday();
			shouldGive = false;
		}
		Bundle bundle = VideoAdConfig.getConfigBundle();
		boolean shouldNotGive = bundle == null || TextUtils.isEmpty(
				bundle.getString("param_tactic_id", ""));
		// no tactic id configured
		if (shouldGive && shouldNotGive) {
			//标记今天不再赠送
			recordGivenToday();
			shouldGive = false;
		}
		if (!shouldGive) {
			runOnUi(runnable);
			return;
		}
		isGivingToday = true;
		StringBuilder url = new StringBuilder(URL.URL_TTS_GIVE_TODAY_FREE_DURATION);
		Map<String, String> paramSign = new HashMap<>();
		paramSign.put("usr", Account.getInstance().getUserName());
		ParamSigner.addSignParam(paramSign);
		url.append(Util.getSortedParamStr(paramSign));
		url.append("&position=").append("VIDEOUNLOCKTIME");
		if (bundle != null) {
			// The bundle cannot be null here, because a null bundle or an empty tactic id already
			// set shouldGive to false.
			url.append("&id=").append(bundle.getString("param_tactic_id", ""));
		}
		HttpChannel httpChannel = new HttpChannel();
		httpChannel.setOnHttpEventListener(new HttpEventListener() {
			@Override
			public void onHttpEvent(HttpEvent event, int msgType, Object result) {
				switch (msgType) {
					case 0:
						isGivingToday = false;
						runOnUi(runnable);
						break;
					case 5:
						isGivingToday = false;
						handleGiveResponse(result);
						runOnUi(runnable);
						break;
				}
			}
		});
		httpChannel.getUrlString(URL.appendURLParam(url.toString()));
	}

	/**
	 * Public entry that forwards to the free-time store; a null store makes this a no-op.
	 */
	public void addDuration(boolean isTask, long durationMs) {
		if (freeTimeStore != null) {
			freeTimeStore.addDuration(isTask, durationMs);
		}
	}

	public void setFreeTimeEnabled(boolean enabled) {
		freeTimeStore.setEnabled(enabled);
	}

	public void release() {
	}
}
