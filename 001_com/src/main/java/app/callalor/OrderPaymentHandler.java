/*
 * Turns server order, recharge and album-fee JSON into payment-channel tasks, download tasks,
 * subscription updates and app messages. doOrder reads Data, DownloadInfo and Charging. Orders
 * with bookType 1 and Type 2 go to FeeDispatcher. Other orders register download tasks and session
 * data, then either post message 601 or start a channel payment. recharge and doOrder both start
 * payments through payByChannel, which shares the payecoReady flag that blocks repeated payeco
 * payments for a time; handleAlbumFee completes audio album purchases through ClubFeeHelper.
 */
package app.callalor;

import android.accounts.NetworkErrorException;
import android.text.TextUtils;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.cartoon.download.CartoonHeadManager;
import com.torbedor.iReader.core.fee.FeeHuaFuBao2;
import com.torbedor.iReader.core.fee.FeeSMS3;
import com.torbedor.iReader.core.fee.FeeTask;
import com.torbedor.iReader.core.fee.FeeZhiFuBao3;
import com.torbedor.iReader.core.fee.MmFee;
import com.torbedor.iReader.core.fee.PayecoFee;
import com.torbedor.iReader.core.fee.Sms2Fee;
import com.torbedor.iReader.core.fee.Sms4Fee;
import com.torbedor.iReader.core.fee.SubscribeManager;
import com.torbedor.iReader.core.fee.UnicomWoFee;
import com.torbedor.iReader.core.fee.UnionPayChannel;
import com.torbedor.iReader.core.fee.WeixinFee;
import com.torbedor.iReader.plugin.PluginManager;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.tools.JsonUtil;
import com.torbedor.iReader.voice.entity.ClubFeeBean;
import com.torbedor.iReader.voice.media.VoicePlayer;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.OnHttpEventListener;

import app.ads.ChapterAdCache;
import app.ixbebex.FeeDispatcher;
import audio.fee.ClubFeeHelper;
import audio.fee.FeeUrlBuilder;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

// handles payment / subscription / order flows
public class OrderPaymentHandler {

	/**
	 * Cleared when a payeco task is created and set back after payecoResetDelay; while false, a
	 * payeco request creates no task and the 602 message is also not sent.
	 */
	private boolean payecoReady = true;
	/**
	 * Delay in milliseconds passed to postDelayed, so 10000 blocks payeco for 10 seconds.
	 */
	private long payecoResetDelay = 10000;
	/**
	 * Compared with the second underscore-separated part of the action string in handleBuy.
	 */
	private static final String FREE_FEE_FLAG = "0";

	/**
	 * Copies five fields into a string map, storing reqType under the key "type"; optString yields
	 * "" for a missing key. The callback runs after the map is handed to the bookshelf.
	 */
	private void addToBookshelf(JSONObject n, Runnable o) {
		final HashMap<String, String> hashMap = new HashMap<String, String>();
		hashMap.put("type", n.optString("reqType"));
		hashMap.put("albumId", n.optString("albumId"));
		hashMap.put("player", n.optString("player"));
		hashMap.put("albumName", n.optString("albumName"));
		hashMap.put("pic", n.optString("pic"));
		PluginRely.add2Bookshelf(hashMap);
		if (o != null) {
			o.run();
		}
	}

	/**
	 * True only when id exactly equals one comma-separated entry of str, with no trimming: str
	 * "12,34" and id "34" gives true, but str "12, 34" gives false. A null str or null id gives
	 * false.
	 */
	private boolean isInList(final String str, String id) {
		final String[] split = splitByComma(str);
		if (split == null) {
			return false;
		}
		if (id == null) {
			return false;
		}
		for (int i = 0; i < split.length; i++) {
			if (id.equals(split[i])) {
				return true;
			}
		}
		return false;
	}

	private void handleBuy(String[] array, final String audioId, final JSONObject n, final Runnable o, final int albumId, final String action, final int reqType) {
		// array comes from the action split on "_", so action "buy_0" gives array[1] "0" and takes
		// the success path. The success path is also taken when array[1] is one of the
		// comma-separated entries in audioId.
		if (FREE_FEE_FLAG.equals(array[1]) || isInList(audioId, array[1])) {
			ClubFeeHelper.getInstance().onSuccess(action, "", "", "", true, o, reqType);
		} else {
			// addToBookshelf runs o before onCancel is called.
			addToBookshelf(n, o);
			ClubFeeHelper.getInstance().onCancel(action);
		}
		// Sent after a 3000 ms delay on both the success path and the cancel path.
		APP.sendEmptyMessage(601, 3000L);
	}

	private void handleBatchFee(String[] array, final String audioId, final JSONObject n, final Runnable o, final int albumId, final String action, final int reqType, final String from) {
		// Only a part that appears in the audioId list gets a server-side fee request; any other
		// part cancels the same way handleBuy does.
		if (!isInList(audioId, array[1])) {
			addToBookshelf(n, o);
			ClubFeeHelper.getInstance().onCancel(action);
			APP.sendEmptyMessage(601, 3000L);
			return;
		}
		// A non-numeric part throws NumberFormatException here, and the exception propagates out
		// of handleAlbumFee.
		final int i = Integer.valueOf(array[1]);
		final HttpChannel httpChannel = new HttpChannel();
		httpChannel.setOnHttpEventListener(new OnHttpEventListener() {
			@Override
			public void onHttpEvent(final AbsHttpChannel absHttpChannel, final int event, final Object data) {
				// Event 0 is treated as a network failure and event 5 carries the response body as
				// a String; any other event sends neither a callback nor message 601.
				switch (event) {
					case 0: {
						ClubFeeHelper.getInstance().onFail(action, new NetworkErrorException(APP.getString(R.string.online_net_error_tip)));
						APP.sendEmptyMessage(601);
						break;
					}
					case 5: {
						try {
							LOG.D("lyy_js_URL_VOICE_BATCH_FEE", (String) data);
							// A parse failure or a null mDownloadInfo throws into the catch, which
							// reports onFail; message 601 is sent in both cases.
							final ClubFeeBean clubFeeBean = JsonUtil.fromJson((String) data, ClubFeeBean.class);
							ClubFeeHelper.getInstance().onSuccess(action, clubFeeBean.mDownloadInfo.mDownloadUrl, clubFeeBean.mDownloadInfo.mToken, clubFeeBean.mDownloadInfo.mType, true, o, clubFeeBean.mDownloadInfo.isHighQuality);
						} catch (Exception ex) {
							ex.printStackTrace();
							ClubFeeHelper.getInstance().onFail(action, ex);
						}
						APP.sendEmptyMessage(601);
						break;
					}
				}
			}
		});
		// Query carries reqType, album id, fromType and bookstore version; the request body is
		// built from the same values plus the parsed part i.
		httpChannel.getUrlStringSync(new StringBuilder(URL.appendURLParam(URL.URL_VOICE_BATCH_FEE)).append("&reqType=").append(reqType).append("&id=").append(albumId).append("&fromType=").append(from).append("&plug=").append(PluginManager.getBookStoreVersion()).toString(), FeeUrlBuilder.buildSingleParams(reqType, albumId, i, 0).getBytes());
	}

	/**
	 * Matches chargingType case-insensitively to one FeeTask subclass; a type with no branch here
	 * leaves feeTask null and falls to the else branch.
	 */
	private void payByChannel(String chargingType, JSONObject data, int feePurpose) {
		FeeTask feeTask = null;
		if (chargingType.equalsIgnoreCase("sms2")) {
			feeTask = new Sms2Fee();
		} else if (chargingType.equalsIgnoreCase("sms3")) {
			feeTask = new FeeSMS3();
		} else if (chargingType.equalsIgnoreCase("sms4")) {
			feeTask = new Sms4Fee();
		} else if (chargingType.equalsIgnoreCase("sms5")) {
			feeTask = new FeeHuaFuBao2();
		} else if (chargingType.equalsIgnoreCase("alipay")) {
			feeTask = new FeeZhiFuBao3();
		} else if (chargingType.equalsIgnoreCase("mm")) {
			feeTask = new MmFee();
		} else if (chargingType.equalsIgnoreCase("unicom_wo")) {
			feeTask = new UnicomWoFee();
		} else if (chargingType.equalsIgnoreCase("weixin")) {
			feeTask = new WeixinFee();
		} else if (chargingType.equalsIgnoreCase("payeco") && payecoReady) {
			// payeco is blocked until the reset delay has passed
			payecoReady = false;
			feeTask = new PayecoFee();
			APP.getCurrHandler().postDelayed(new Runnable() {
				@Override
				public void run() {
					payecoReady = true;
				}
			}, payecoResetDelay);
		}
		// A task whose initFormJson returns false is treated the same as an unknown type.
		if (feeTask != null && feeTask.initFormJson(data)) {
			feeTask.mFeePurpose = feePurpose;
			// sms4 tasks run without the progress dialog.
			if (!chargingType.equalsIgnoreCase("sms4")) {
				feeTask.showSMSProgressDialog(APP.getString(R.string.dealing_tip));
			}
			feeTask.exec();
		} else if (payecoReady) {
			APP.sendMessage(602, feePurpose, 0);
		}
	}

	/**
	 * Reads ChargingChannel.Channel and ChargingChannel.ChannelData. A missing ChargingChannel
	 * throws, which is caught, and a failed init also returns null.
	 */
	private UnionPayChannel createUnionPayChannel(JSONObject data) {
		try {
			JSONObject objChannel = data.optJSONObject("ChargingChannel");
			String strChannel = objChannel.optString("Channel", "");
			JSONObject objChannelData = objChannel.optJSONObject("ChannelData");
			UnionPayChannel unionPayChannel = new UnionPayChannel(strChannel);
			if (unionPayChannel.initFormJson(objChannelData))
				return unionPayChannel;
		} catch (Exception e) {
		}
		return null;
	}

	/**
	 * Returns null for null input, which isInList treats as no match.
	 */
	private String[] splitByComma(String s) {
		if (s == null) return null;
		return s.split(",");
	}

	/**
	 * Java's split drops trailing empty strings, so "buy_" yields one element, not two.
	 */
	private String[] splitByUnderscore(String s) {
		return s != null ? s.split("_") : null;
	}

	/**
	 * Any exception, including a missing required key, ends the whole order in the catch below;
	 * only a log line is written.
	 */
	public void doOrder(JSONObject jsonObject) {
		try {
			JSONObject Data = jsonObject.getJSONObject("Data");
			JSONObject objBookCatalog = Data.optJSONObject("bookCatalog");
			JSONObject objDownloadInfo = Data.getJSONObject("DownloadInfo");
			int Type = objDownloadInfo.getInt("Type");
			// Only catalogs with bookType 1 and DownloadInfo Type 2 take this path; every other
			// order uses the download path below.
			if (objBookCatalog != null && objBookCatalog.optInt("bookType") == 1 && Type == 2) {
				JSONObject objCharging = Data.getJSONObject("Charging");
				if (objCharging != null) {
					// showAd defaults to 1; only an explicit 0 records the chapter, and that
					// record needs ChapterId.
					int showAd = objCharging.optInt("showAd", 1);
					objBookCatalog.optInt("type");
					int fileId = objDownloadInfo.getInt("FileId");
					if (showAd == 0) {
						int chapterId = objDownloadInfo.getInt("ChapterId");
						ChapterAdCache.getInstance().recordChapterAdShown(showAd, fileId, chapterId);
					}
				}
				FeeDispatcher.getInstance().dispatchReadOrder(jsonObject);
			} else {
				// App parameters are appended before the URL is stored as the fee URL and used for
				// the epub download.
				String DownloadUrl = URL.appendURLParam(objDownloadInfo.getString("DownloadUrl"));
				String Ebk3DownloadUrl = objDownloadInfo.getString("Ebk3DownloadUrl");
				String PathName = PATH.getBookDir() + Util.getLegalFileName(objDownloadInfo.getString("FileName"));
				int FileId = objDownloadInfo.getInt("FileId");
				int FeeUnit = objDownloadInfo.getInt("FeeUnit");
				SubscribeManager.getInstance().setFeeUrl(DownloadUrl);
				// Without ChapterId no download task is added. A non-empty Ebk3DownloadUrl wins
				// over the epub check; a missing Ebk3DownloadUrl key throws and aborts the order.
				if (objDownloadInfo.has("ChapterId")) {
					if (Ebk3DownloadUrl.length() > 0) {
						LOG.I("GZGZ_FEE", "ebk3全本书");
						SubscribeManager.getInstance().addDownloadTask(FileId, PathName, URL.appendURLParam(Ebk3DownloadUrl));
					} else if (PathName != null && PathName.endsWith(".epub")) {
						LOG.I("GZGZ_FEE", "ebk3PathName.endsWith(.epub)付费啦");
						SubscribeManager.getInstance().setEpub(true);
						SubscribeManager.getInstance().addDownloadTask(FileId, PathName, URL.appendURLParam(DownloadUrl));
					}
				}
				JSONObject objData;
				String genreName = "";
				int bookType = 0;
				int genreId = 0;
				int orderId = 0;
				// Without a catalog or its data object, the session map gets "" and zeros.
				if (objBookCatalog != null) {
					objData = objBookCatalog.optJSONObject("data");
					bookType = objBookCatalog.optInt("type");
					if (objData != null) {
						genreName = objData.optString("genreName");
						genreId = objData.optInt("genreId");
						orderId = objData.optInt("orderId");
					}
				}
				final HashMap<String, Object> hashMap = new HashMap<String, Object>();
				hashMap.put("resourceName", genreName);
				hashMap.put("resourceId", genreId);
				hashMap.put("resourceType", bookType);
				hashMap.put("resourceVersion", orderId);
				SubscribeManager.getInstance().updateSessionMap(hashMap);
				JSONObject Charging = Data.getJSONObject("Charging");
				// FeeType arrives as a string, and a non-numeric value throws into the catch. -1
				// and 2 complete the order, 1 starts a payment with purpose 1, and any other value
				// is only logged.
				int FeeType = Integer.parseInt(Charging.getString("FeeType"));
				if (FeeType == -1 || FeeType == 2) {
					boolean isWarning = false;
					// The pending order is recorded only when IsWarn is present.
					if (Charging.has("IsWarn")) {
						isWarning = Charging.getBoolean("IsWarn");
						SubscribeManager.getInstance().setPendingOrder(FileId, isWarning);
					}
					if (bookType != 2) {
						int feePriceType = 0;
						// FeeUnit 10 sends 601 with arguments 1 and 1; any other unit sends 1 and
						// 0.
						if (FeeUnit == 10) {
							feePriceType = 1;
						}
						APP.sendMessage(601, 1, feePriceType);
					} else {
						//漫画章节的逻辑走这里。
						int chapterId = objDownloadInfo.getInt("ChapterId");
						CartoonHeadManager cartoonHeadManager = CartoonHeadManager.getInstance();
						String cacheKey = cartoonHeadManager.resumeMatchingTask(DownloadUrl, String.valueOf(FileId), chapterId, true);
						// The chapter is recorded only for FeeType 2 and a non-empty cache key.
						if (FeeType == 2 && !TextUtils.isEmpty(cacheKey)) {
							cartoonHeadManager.recordChapter(cacheKey);
						}
						APP.sendMessage(601, Integer.valueOf(1));
					}
				} else if (FeeType == 1) {
					String ChargingType = Data.getString("ChargingType");
					JSONObject SmsInfoObject = Data.getJSONObject("SmsInfo");
					payByChannel(ChargingType, SmsInfoObject, 1);
				} else {
					LOG.E("json", "do_order:FeeType" + FeeType);
				}
			}
		} catch (Exception e) {
			LOG.E("json", "do_order");
		}
	}

	/**
	 * Missing Data, albumId or action throw to the caller. Free success is delivered and the
	 * chapter reloaded before the action is examined. Routing is then by fromType "batch" first,
	 * then by whether the action contains "buy".
	 */
	public void handleAlbumFee(final JSONObject n) throws Exception {
		final JSONObject Data = n.getJSONObject("Data");
		final int albumId = Data.getInt("albumId");
		final String audioId = Data.optString("audioId");
		final int reqType = Data.optInt("reqType");
		final String from = Data.optString("fromType");
		final boolean isBatch = "batch".equals(from);
		final String action = Data.getString("action");
		// If IsWarn cannot be read as a boolean, isWarning stays false. onDone can run more than
		// once: it is posted below and also passed to addToBookshelf or the buy and fee paths.
		final Runnable onDone = new Runnable() {
			@Override
			public void run() {
				if (Data.has("IsWarn")) {
					boolean isWarning = false;
					try {
						isWarning = Data.getBoolean("IsWarn");
					} catch (JSONException ex) {
						ex.printStackTrace();
					}
					SubscribeManager.getInstance();
					SubscribeManager.updateAutoOrder(albumId, isWarning);
				}
			}
		};
		ClubFeeHelper.getInstance().deliverFreeSuccess(albumId, action, "", "", "", true, onDone);
		IreaderApplication.getInstance().post(new Runnable() {
			@Override
			public void run() {
				if (onDone != null) {
					onDone.run();
				}
			}
		});
		VoicePlayer.getInstance().reloadChapter(albumId);
		if (isBatch) {
			addToBookshelf(Data, onDone);
			APP.sendEmptyMessage(601, 3000L);
			return;
		}
		final String[] array = splitByUnderscore(action);
		// An action such as "buy" or "buy_" splits to a single element and ends here with only the
		// delayed 601.
		if (array == null || array != null && array.length < 2) {
			APP.sendEmptyMessage(601, 3000L);
			return;
		}
		// Any action containing "buy" uses handleBuy with reqType 0; every other action uses the
		// batch fee request with the real reqType.
		if (action.contains("buy")) {
			handleBuy(array, audioId, Data, onDone, albumId, action, 0);
		} else {
			handleBatchFee(array, audioId, Data, onDone, albumId, action, reqType, from);
		}
	}

	/**
	 * Listed channel types pay with purpose 2 from the "Charging" object, and UnionPay reads the
	 * top-level ChargingChannel. Other types do nothing, and exceptions are only logged.
	 */
	public void recharge(JSONObject jsonObject) {
		try {
			String ChargingType = jsonObject.getString("ChargingType");
			if (ChargingType == null) return;
			if (ChargingType.equalsIgnoreCase("sms2") || ChargingType.equalsIgnoreCase("sms3") || ChargingType.equalsIgnoreCase("sms4") || ChargingType.equalsIgnoreCase("sms5") || ChargingType.equalsIgnoreCase("alipay") || ChargingType.equalsIgnoreCase("mm") || ChargingType.equalsIgnoreCase("unicom_wo") || ChargingType.equalsIgnoreCase("weixin") || ChargingType.equalsIgnoreCase("qqwallet") || ChargingType.equalsIgnoreCase("payeco")) {
				JSONObject jsonSms = jsonObject.getJSONObject("Charging");
				payByChannel(ChargingType, jsonSms, 2);
			} else if (ChargingType.equalsIgnoreCase("UnionPay")) {
				UnionPayChannel feeTask = createUnionPayChannel(jsonObject);
				if (feeTask != null) {
					feeTask.showSMSProgressDialog(APP.getString(R.string.dealing_tip));
					feeTask.exec();
				} else {
					// The 602 argument 2 matches the feePurpose that payByChannel uses for
					// recharges.
					APP.sendMessage(602, 2, 0);
				}
			}
		} catch (Exception e) {
			LOG.E("json", "recharge error");
		}
	}
}
