/*
 * Turns chapter and pack requests (free, paid, QR and batch) into download tasks on
 * ReadOrderTaskManager, deciding for each whether to open the reader, download in the background
 * or open the fee page. Order JSON enters through dispatchReadOrder and becomes a ReadOrder, and
 * dispatchOrderAction routes it to dispatchSingleDownload or dispatchIxbeBexDownload. The
 * requestChapFee methods first fetch a fee preview and then feed the parsed order into the same
 * paths. The singleton holds shared state: an "order" action stores orderPending, chapterId and
 * bookPath for retryChapterOpen, and skipDrm carries over from requestChapFeeWithDrm into later
 * fee responses. Most entry points must run on the main thread and throw otherwise, so the public
 * pack methods first post themselves there.
 */
package app.ixbebex;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.AppConfig;
import com.torbedor.iReader.app.AppStrings;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.core.fee.SubscribeManager;
import com.torbedor.iReader.core.serializedEpub.SerializedEpubHelper;
import com.torbedor.iReader.core.serializedEpub.bean.BookCatalog;
import com.torbedor.iReader.core.serializedEpub.bean.IxbeBexFeeInfo;
import com.torbedor.iReader.core.serializedEpub.bean.DownloadInfo;
import com.torbedor.iReader.core.serializedEpub.bean.ReadOrder;
import com.torbedor.iReader.crashcollect.CrashHandler;
import com.torbedor.iReader.online.ui.ActivityFee;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.TtsNew.listener.FeeTaskResultCallback;
import com.torbedor.iReader.read.TtsNew.listener.OnShowOrderPagerListener;
import com.torbedor.iReader.read.TtsNew.utils.UtilTools;
import com.torbedor.iReader.read.ui.Activity_BookBrowser_TXT;
import com.torbedor.iReader.sentry.SentryReporter;
import com.torbedor.iReader.tools.CustomErrorReporter;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.SDCARD;
import com.torbedor.iReader.tools.StringUtil;
import com.torbedor.iReader.tools.Util;

import app.ads.EcpmLockManager;
import app.task2.TaskObservable;
import app.task2.TaskObserver;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 章节获取(免费，付费，QR，批量)的统一调度类
 */

public final class FeeDispatcher {

	/**
	 * Hides the progress dialog and cancels the current front task. It also works as a marker:
	 * downSingleChapter checks for this type (or a subclass, like the one in retryChapterOpen) on
	 * the current dialog to avoid showing a second one.
	 */
	public static class CancelListener implements APP.DialogCancelListener {
		@Override
		public void onCancel(Object object) {
			// 直接关闭dialog即可
			APP.hideProgressDialog();
			ReadOrderTaskManager.getInstance().cancelFrontTask();
		}
	}

	/**
	 * Action names are matched case-insensitively against the "Action" field in dispatchReadOrder
	 * and against ReadOrder.action everywhere else.
	 */
	private static final String ACTION_DOWNLOAD = "download";
	protected static final String ACTION_CHAP_PACK_DOWNLOAD = "ixbeBexDownload";
	
	private static final String ACTION_READ_NOW = "readNow";
	
	private static final String ACTION_ONLINE_READER = "onlineReader";
	private static final String ACTION_ORDER = "order";
	private static final String ACTION_QR_DOWNLOAD = "QRDownload";
	
	/**
	 * Set to true after a pack download is dispatched (except type 7) or after a chapter with a
	 * feeType other than 0 or -1 passes the free gate. Nothing in this class sets it back to
	 * false; only setOrderShown can.
	 */
	private boolean orderShown;

	/**
	 * True while an "order" action has queued a chapter without opening it. Together with
	 * chapterId and bookPath it lets retryChapterOpen open the book later, and resetPending clears
	 * all three together.
	 */
	private boolean orderPending;

	private int chapterId;

	private String bookPath;
	/**
	 * Written only by requestChapFeeWithDrm and copied into downloadInfo.skipDrm of every order
	 * parsed in requestChapFeeFull. The value therefore stays in effect for later calls until
	 * requestChapFeeWithDrm sets it again.
	 */
	private boolean skipDrm;

	/**
	 * Only InstanceHolder creates an instance, so getInstance always returns one shared object.
	 */
	private FeeDispatcher() {

	}

	/**
	 * JVM class initialization creates the instance once, on the first getInstance call.
	 */
	private static class InstanceHolder {
		private static final FeeDispatcher instance = new FeeDispatcher();
	}

	/**
	 * 通过url进行下载分帧包
	 */
	public void dispatchIxbeBexByUrl(final int type, final String downloadURL,
	                                  final IxbeBexFeeInfo packFeeInfo, final TaskObserver observer,
	                                  final IxbeBexDownloadTask.ProgressListener listener) {
		// Posted to the main thread because dispatchIxbeBexDownload throws when called anywhere
		// else. The catalog is null here, so a local copy that already exists always ends the
		// call.
		IreaderApplication.getInstance().runOnMainThread(new Runnable() {

			@Override
			public void run() {
				dispatchIxbeBexDownload(null, type, downloadURL, packFeeInfo, observer,
						listener);
			}
		});
	}

	/**
	 * 下载分帧包
	 */
	public void dispatchIxbeBexSimple(
			final BookCatalog bookCatalog, final int type,
			final IxbeBexFeeInfo packFeeInfo) {
		// With no URL, observer or listener, a pack that is not already local goes straight to
		// dispatchIxbeBexByType without a metadata fetch.
		IreaderApplication.getInstance().runOnMainThread(new Runnable() {

			@Override
			public void run() {
				dispatchIxbeBexDownload(bookCatalog, type, null, packFeeInfo, null, null);
			}
		});
	}

	/**
	 * 下载分帧包
	 */
	public void dispatchIxbeBexAsync(final BookCatalog bookCatalog, final int type,
	                                  final IxbeBexFeeInfo packFeeInfo, final TaskObserver observer,
	                                  final IxbeBexDownloadTask.ProgressListener listener) {
		// Same as dispatchIxbeBexSimple, except that the observer and progress listener are
		// attached to the download task that gets created.
		IreaderApplication.getInstance().runOnMainThread(new Runnable() {

			@Override
			public void run() {
				dispatchIxbeBexDownload(bookCatalog, type, null, packFeeInfo, observer,
						listener);
			}
		});
	}

	/**
	 * 分发分帧下载任务
	 */
	private void dispatchIxbeBexDownload(BookCatalog _bookCatalog, int type, String downloadURL, IxbeBexFeeInfo ixbeBexInfo,
	                                      TaskObserver observer, IxbeBexDownloadTask.ProgressListener listener) {

		// Reports the crash to CrashHandler before throwing, so the failure is recorded even if a
		// caller catches the exception.
		if(!isMainThread()){
			RuntimeException runtimeException = new RuntimeException("dispatchIxbeBexDownload method should call in MainThread");
			CrashHandler.throwCustomCrash(runtimeException);

			throw runtimeException;
		}

		final BookCatalog bookCatalog = _bookCatalog;

		// Any type of 0 or below, or a missing info object, ends the call quietly with no callback
		// to the observer.
		if (type <= 0 || ixbeBexInfo == null) {// 入参类型非法
			return;
		}

		// 是否存在本地（包括epub和zycpi）
		if (SerializedEpubHelper.openLocalEpubIfExists(type, 1, ixbeBexInfo.bookName, ixbeBexInfo.bookId, null)) {
			// 存在本地且是云端同步书，需要走正常的分帧包下载流程
			if (bookCatalog != null && bookCatalog.isCloudSync) {
				//不return，走后续流程
			} else {
				// 本地存在，已经打开阅读器，退出当前方法
				return;
			}
		}

		// A non-empty URL means the pack metadata must be fetched first as a front task, and the
		// download starts only inside its callback. An empty or null URL dispatches at once with
		// the given info.
		if (!StringUtil.isEmpty(downloadURL)) {
			// Read before the fetch because the server response replaces ixbeBexInfo; a non-zero
			// onlyEndIndex then overrides the fetched endIndex, while 0 keeps it.
			final int onlyEndIndex = ixbeBexInfo.onlyEndIndex;
			IxbeBexFeeTask ixbeBexFeeTask = new IxbeBexFeeTask(downloadURL, type, ixbeBexInfo);

			// The dialog's CancelListener cancels this metadata front task; in that case neither
			// the download nor the observer is reached.
			APP.showProgressDialog(AppStrings.packInfoLoadingText, new CancelListener());
			ReadOrderTaskManager.getInstance().startFrontTaskWithCallback(ixbeBexFeeTask, new TaskObserver() {
				@Override
				public void update(TaskObservable observable, boolean isSuccess, Object data) {
					APP.hideProgressDialog();

					if (isSuccess) {
						final IxbeBexFeeInfo ixbeBexInfo1 = (IxbeBexFeeInfo) data;
						LOG.I("GAGA", "onlyEndIndex=" + onlyEndIndex);
						if (onlyEndIndex != 0) {
							ixbeBexInfo1.endIndex = onlyEndIndex;
							LOG.I("GAGA", "ixbeBexInfo.endIndex=" + ixbeBexInfo1.endIndex);
						}
						// For type 1 the fetched info is only sent as message 920018 and no
						// download task is built here, so observer and listener go unused.
						if (type == 1) {
							APP.sendMessage(920018, ixbeBexInfo1);
						} else {
							dispatchIxbeBexByType(bookCatalog, ixbeBexInfo1, type, observer, listener);
						}
					} else {
						// When the fetch fails, only a toast is shown; the caller's observer is
						// never notified.
						APP.showToast(APP.getResources().getString(R.string.pack_accept_fail));
					}
				}
			});
		} else {
			dispatchIxbeBexByType(bookCatalog, ixbeBexInfo, type, observer, listener);
		}
	}

	/**
	 * 当分帧包元数据获取完毕后，通过分帧包下载类型做具体的分帧包下载动作
	 */
	private void dispatchIxbeBexByType(BookCatalog bookCatalog, IxbeBexFeeInfo ixbeBexInfo, int type, TaskObserver observer,
	                                    IxbeBexDownloadTask.ProgressListener listener) {
		// The type chooses how the task starts: 2 as a front task, 1 as a background task, and 3
		// as a front task with a loading dialog and a failure toast. Types 4 to 7 only call
		// markRunning, and any other value builds the task without starting it. For example, type
		// 3 with catalog bookId 100 shows the dialog, starts the front task, sets orderShown and
		// sends message 607 with (100, 0).
		IxbeBexDownloadTask downloadTask = new IxbeBexDownloadTask(bookCatalog, ixbeBexInfo, type);

		if (observer != null) {
			downloadTask.addObserver(observer);
		}
		if (listener != null) {
			downloadTask.setProgressListener(listener);
		}

		if (type == 2) {
			ReadOrderTaskManager.getInstance().startFrontTask(downloadTask);
		} else if (type == 1) {
			ReadOrderTaskManager.getInstance().addAndStartBackgroundTask(downloadTask);
		} else if (type == 3) {
			APP.showProgressDialog(AppStrings.loadingText, new CancelListener());
			ReadOrderTaskManager.getInstance().startFrontTaskWithCallback(downloadTask, new TaskObserver() {
				@Override
				public void update(TaskObservable o, boolean arg0, Object arg1) {
					APP.hideProgressDialog();

					if (!arg0) {// 下载失败
						APP.showToast(APP.getResources().getString(R.string.pack_accept_fail));
					}
				}
			});
		} else if (type == 5
				|| type == 4
				|| type == 6
				|| type == 7) {
			downloadTask.markRunning();
		}
		if(type != 7){
			FeeDispatcher.getInstance().setOrderShown(true);
		}	
		// Takes the book id from the catalog first, then from the pack info, and falls back to 0.
		int bookId = bookCatalog != null ? bookCatalog.bookId : ixbeBexInfo != null ? ixbeBexInfo.bookId : 0;
		APP.sendMessage(607, bookId, 0);
	}

    /**
     * 调度订单逻辑
     */
	public final void dispatchReadOrder(JSONObject jsonObject) {
		// Expects an object whose "Action" is a string and whose "Data" is itself a JSON string.
		// If either is missing or empty, the call returns without doing anything.
		if (jsonObject == null) {
			return;
		}

		try {
			String action = jsonObject.optString("Action");
			String readOrderStr = jsonObject.optString("Data");
			if (StringUtil.isEmpty(action)
					|| StringUtil.isEmpty(readOrderStr)) {
				return;
			}
			
			// Data is parsed twice: org.json reads single fields, and fastjson maps the same text
			// onto the bean classes.
			JSONObject jsDataObject = new JSONObject(readOrderStr);
			// A missing flag reads as false, so the normal reader opens instead of TTS.
			boolean is_open_tts_direct = jsDataObject.optBoolean("is_open_tts_direct");
			LOG.E("fee_tts","解析is_open_tts_direct 结果 ！"+is_open_tts_direct);
			ReadOrder readOrder = null;
			// For pack downloads, the IxbeBexFeeInfo comes from the whole Data text, while the
			// catalog comes from the nested "bookCatalog" string.
			if (action.equalsIgnoreCase(ACTION_CHAP_PACK_DOWNLOAD)) {
				String bookCatalogStr = jsDataObject.optString("bookCatalog");
				IxbeBexFeeInfo ixbeBexInfo = JSON.parseObject(readOrderStr, IxbeBexFeeInfo.class);
				BookCatalog bookCatalog = JSON.parseObject(bookCatalogStr, BookCatalog.class);
				readOrder = new ReadOrder();
				readOrder.mIxbeBexInfo = ixbeBexInfo;
				readOrder.bookCatalog = bookCatalog;
			} else if (action.equalsIgnoreCase(ACTION_QR_DOWNLOAD)) {
				// Builds a DownloadInfo from the QR fields, with 0 or an empty string for any
				// field that is absent and chapterId fixed at 0.
				int bookId = jsDataObject.optInt("BookId", 0);
				String bookName = jsDataObject.optString("FileName", "");
				int type = jsDataObject.optInt("Type", 0);
				String downloadUrl = jsDataObject.optString("DownloadURL", "");

				DownloadInfo downloadInfo = new DownloadInfo();
				downloadInfo.bookId = bookId;
				downloadInfo.bookName = bookName;
				downloadInfo.type = type;
				downloadInfo.downloadUrl = downloadUrl;
				downloadInfo.chapterId = 0;
				BookCatalog bookCatalog = JSON.parseObject(jsDataObject.optString("bookCatalog"), BookCatalog.class);

				readOrder = new ReadOrder();
				readOrder.downloadInfo = downloadInfo;
				readOrder.bookCatalog = bookCatalog;
			} else {
				// Every other action requires a "Charging" object, and the early-exit check also
				// requires a "DownloadInfo" object; getJSONObject throws when either is missing,
				// which lands in the catch below.
				JSONObject charging = jsDataObject.getJSONObject("Charging");
				if (charging.optInt("isBuy", 0) == 1 && APP.getCurrActivity() != null && APP.getCurrActivity() instanceof ActivityFee) {
					int feeUnit = 0;
					JSONObject downloadInfoObj = jsDataObject.getJSONObject("DownloadInfo");
					if (downloadInfoObj != null) {
						feeUnit = downloadInfoObj.optInt("FeeUnit", 0);
					}
					final ActivityFee fee = (ActivityFee) APP.getCurrActivity();
					// Only an already-bought order with FeeUnit 10, arriving while the current
					// ActivityFee has page type 1, stops here after message 601; such an order is
					// never dispatched.
					if (feeUnit == 10 && fee.getPageType() == 1) {
						APP.sendEmptyMessage(601);
						return;// 直接return
					}
				}
				// 正文下载
				readOrder = JSON.parseObject(readOrderStr,
						ReadOrder.class);
				// When IsWarn is present, its value becomes both the pending-order and the
				// auto-order state for the book. This step assumes readOrder.downloadInfo was
				// parsed.
				if (charging.has("IsWarn")) {
					boolean isWarn = charging.getBoolean("IsWarn");
					SubscribeManager.getInstance().setPendingOrder(
							readOrder.downloadInfo.bookId, isWarn);
					SubscribeManager.getInstance().updateAutoOrder(
							readOrder.downloadInfo.bookId, isWarn);
				}
			}

			// Reached when fastjson yields no object; nothing is dispatched.
			if (readOrder == null) {
				LOG.APM_I(LOG.DJ_APM_OPEN_BOOK,"dispatchReadOrder readOrder为空");
				return;
			}

			readOrder.action = action;
			readOrder.isOpenTTSDirect = is_open_tts_direct;
			// 修正为真实的 bookId
			BookCatalog readBookCatalog = readOrder.bookCatalog;
			// Moves the global current book id from the related id to the real one. For example,
			// relBookId 200, bookId 300 and currentBookId 200 turn currentBookId into 300; if
			// currentBookId is any other value, it stays unchanged.
			if (readBookCatalog != null
					&& readBookCatalog.relBookId != readBookCatalog.bookId
					&& AppConfig.hasCurrentBookId()
					&& readOrder.bookCatalog.relBookId == AppConfig.currentBookId) {
				if (PluginRely.isDebuggable()) {
					LOG.D("SERIALIZEDEPUB", "修复为真实的 bookid: == "
							+ readOrder.bookCatalog.bookId);
				}

				AppConfig.currentBookId = readOrder.bookCatalog.bookId;
			}
			dispatchOrderAction(readOrder);

		} catch (Exception e) {
			// Any parse or field error ends the call here, is reported together with the full
			// input JSON, and is not passed on to callers.
			LOG.APM_I(LOG.DJ_APM_OPEN_BOOK, "dispatchReadOrder catch" + e.getMessage());
			CustomErrorReporter.report("解析异常", jsonObject.toString(), e);
			CrashHandler.throwCustomCrash(e);
			e.printStackTrace();
		}
	}

	/**
	 * Runs on the main thread because both targets check for it. Chapter downloads handle
	 * onlineReader, order, and download with downloadInfo.type 2. Pack downloads handle the pack
	 * action, plus readNow, and download or QRDownload with type 5. Any other combination, such as
	 * download with type 3, does nothing.
	 */
	private void dispatchOrderAction(final ReadOrder _readOrder) {
		final ReadOrder readOrder = _readOrder;
		IreaderApplication.getInstance().runOnMainThread(new Runnable() {

			@Override
			public void run() {

				if (readOrder == null) {
					return;
				}

				String action = readOrder.action;

				if (action.equalsIgnoreCase(ACTION_ONLINE_READER)
						|| (action.equalsIgnoreCase(ACTION_DOWNLOAD) && readOrder.downloadInfo.type == 2)
						|| action.equalsIgnoreCase(ACTION_ORDER)) {
					// 下载正文
					dispatchSingleDownload(readOrder, null, false);
				} else if (action.equalsIgnoreCase(ACTION_CHAP_PACK_DOWNLOAD)) {// 分帧包下载
					// Defaults to a front task with a dialog; an ActivityFee with page type 1 on
					// top switches it to a plain front task.
					int type = 3;
					if (APP.getCurrActivity() != null
							&& (APP.getCurrActivity() instanceof ActivityFee)) {
						if (((ActivityFee) APP.getCurrActivity()).getPageType() == 1) {
							type = 2;
						}
					}
					// Passes the URL from the pack info, so the metadata is fetched first whenever
					// that URL is non-empty.
					dispatchIxbeBexDownload(readOrder.bookCatalog, type,
							readOrder.mIxbeBexInfo.downloadURL,
							readOrder.mIxbeBexInfo, null, null);
				} else if (action.equalsIgnoreCase(ACTION_READ_NOW)
						|| ((action.equalsIgnoreCase(ACTION_DOWNLOAD) || action.equalsIgnoreCase(ACTION_QR_DOWNLOAD))
								&& readOrder.downloadInfo.type == 5)) {// 打包下载
					// readNow opens the stored epub at chapter 1 and stops, but only when both the
					// epub file and the zycp files for the book are present.
					if (action.equalsIgnoreCase(ACTION_READ_NOW)) {
						// epub存在时直接打开正文
						String filename = PATH.getRealSerializedepubBookName(readOrder.downloadInfo.bookName);
						String bookdir = PATH.getSerializedEpubBookDir(readOrder.bookCatalog.bookId) + filename;
						if (FILE.isExist(bookdir)) {
							if (SerializedEpubHelper.hasZycpFiles(readOrder.downloadInfo.bookId)) {
								SerializedEpubHelper.openBookWithoutId(bookdir, 1, true);
								return;
							}
						}
					}
					// Builds pack info for the whole book from index 1 with endIndex -1. The type
					// starts at 3 and becomes 4 for download or QRDownload with type 5. The
					// ActivityFee check comes last, so it wins: a QRDownload of type 5 while a
					// live ActivityFee page 1 is shown ends up as type 2.
					int type = 3;
					IxbeBexFeeInfo ixbeBexInfo = new IxbeBexFeeInfo();
					ixbeBexInfo.bookId = readOrder.bookCatalog.bookId;
					ixbeBexInfo.bookName = readOrder.downloadInfo.bookName;
					ixbeBexInfo.downloadURL = readOrder.downloadInfo.downloadUrl;
					ixbeBexInfo.bookName2 = readOrder.downloadInfo.bookName2;
					ixbeBexInfo.startIndex = 1;
					ixbeBexInfo.endIndex = -1;
					if ((action.equalsIgnoreCase(ACTION_DOWNLOAD) || action.equalsIgnoreCase(ACTION_QR_DOWNLOAD))
							&& readOrder.downloadInfo.type == 5) {
						type = 4;
					}
					Activity acti = APP.getCurrActivity();
					if (acti != null
							&& !acti.isFinishing()
							&& acti instanceof ActivityFee) {
						if (((ActivityFee) acti).getPageType() == 1) {
							type = 2;
						}
					}

					// The URL is null, so the info built above is dispatched without a metadata
					// fetch.
					dispatchIxbeBexDownload(readOrder.bookCatalog, type, null, ixbeBexInfo, null, null);
				}
			}
		});

	}

	/**
	 * Needs the main thread and a ReadOrder with chargingInfo. The free gate groups as (price 0
	 * and feeType not 4), or action order, or feeType -1, or (action not download, feeType 2 and
	 * auto-order on). For example, price 5 with feeType 2 and auto-order on is downloaded under
	 * onlineReader but goes to the fee page under download.
	 */
	private void dispatchSingleDownload(final ReadOrder readOrder, final TaskObserver observer, final boolean backgound) {
		if(!isMainThread()){
			CustomErrorReporter.report("开书流程异常",readOrder.toString(),new Throwable("开书流程异常"));
			LOG.APM_I(LOG.DJ_APM_OPEN_BOOK, "dispatchSingleDownload method should call in MainThread");
			throw new RuntimeException("dispatchSingleDownload method should call in MainThread");
		}

		if(readOrder==null||readOrder.chargingInfo==null){
			if(readOrder==null){
				LOG.APM_I(LOG.DJ_APM_OPEN_BOOK, "readOrder == null");
			}else{
				LOG.APM_I(LOG.DJ_APM_OPEN_BOOK, "readOrder.chargingInfo == null");
			}
			return;
		}

		//是否需要付费
		LOG.I("GZGZ_FEE", "readOrder.chargingInfo.price=" + readOrder.chargingInfo.price);
		LOG.I("GZGZ_FEE", "readOrder.action=" + readOrder.action);
		LOG.I("GZGZ_FEE", "readOrder.chargingInfo.feeType=" + readOrder.chargingInfo.feeType
		);
		LOG.I("GZGZ_FEE", "FeeManager.isAutoOrder(readOrder.downloadInfo.bookId)="
				+ SubscribeManager.isAutoOrder(readOrder.downloadInfo.bookId)
		);
		//价格为0
		if (readOrder.chargingInfo.price == 0 && readOrder.chargingInfo.feeType!=4
				||readOrder.action.equalsIgnoreCase(ACTION_ORDER)
				//未定义的计费类型feeType=-1也允许阅读
				||readOrder.chargingInfo.feeType==-1

				||(!readOrder.action.equalsIgnoreCase(ACTION_DOWNLOAD) && readOrder.chargingInfo.feeType==2 && SubscribeManager.isAutoOrder(readOrder.downloadInfo.bookId))
				) {

			// Only orders that pass the gate with a real fee type mark the order as shown and send
			// message 607.
			if(readOrder.chargingInfo.feeType!=0 && readOrder.chargingInfo.feeType!=-1){
				FeeDispatcher.getInstance().setOrderShown(true);

				int bookId = readOrder.downloadInfo != null ? readOrder.downloadInfo.bookId : 0;
				APP.sendMessage(607, bookId, 0);
			}

			//如果免费，放行
			LOG.I("GZGZ_FEE", "下载单章downSingleChap");
			downSingleChapter(readOrder, observer, backgound);
		} else {
			//需要付费，打开订购页
			if (!backgound) {
				openFeePage(readOrder);

				APP.hideProgressDialog();
			}
		}

		// The background task limit comes from nextCacheMaxNum on both branches, including when no
		// download started.
		ReadOrderTaskManager.getInstance().setMaxBackgroundTasks(readOrder.chargingInfo.nextCacheMaxNum);
	}

	/**
	 * 下载单章并打开阅读
	 */
	private void downSingleChapter(ReadOrder readOrder, TaskObserver observer, boolean backgound) {
		// Returns quietly without a catalog or download info, because the task and every path
		// below need both.
		if (readOrder == null || readOrder.bookCatalog == null || readOrder.downloadInfo == null) {
			return;
		}

		// 判断sdcard状态
		if (!SDCARD.hasSdcard()) {
			APP.showToast(APP.getAppContext().getResources().getString(R.string.tip_sdcard_error));
			LOG.APM_I(LOG.DJ_APM_OPEN_BOOK,"downSingleChap !SDCARD.hasSdcard()");

			CustomErrorReporter.report("开书流程异常","downSingleChap !SDCARD.hasSdcard()",new Throwable("开书流程异常"));
			return;
		}

		// 判断可用空间
		if (!SDCARD.hasFreeSpace()) {
			APP.showToast(APP.getAppContext().getResources().getString(R.string.storage_not_min_freeSpcae));
			LOG.APM_I(LOG.DJ_APM_OPEN_BOOK,"downSingleChap !SDCARD.hasFreeSpace()");

			CustomErrorReporter.report("开书流程异常","downSingleChap !SDCARD.hasFreeSpace()",new Throwable("开书流程异常"));
			return;
		}

		// In the background, the observer is attached and the task runs with no dialog and no
		// reader opening.
		ChapDownloadTask task = new ChapDownloadTask(readOrder.bookCatalog, readOrder.downloadInfo);
		if (backgound) {
			task.addObserver(observer);
			ReadOrderTaskManager.getInstance().addAndStartBackgroundTask(task);
		} else {
			// A download confirmed from ActivityFee page 1 only starts a background task, sends
			// message 601 and shows the purchase toast; the reader is not opened.
			if (readOrder.action.equalsIgnoreCase(ACTION_DOWNLOAD)
					&& APP.getCurrActivity() != null
					&& (APP.getCurrActivity() instanceof ActivityFee)
					&& ((ActivityFee) APP.getCurrActivity()).getPageType() == 1) {
				APP.sendEmptyMessage(601);
				if (readOrder.downloadInfo != null
						&& readOrder.downloadInfo.feeUnit == 10) {
					PluginRely.mRefreshBookDetail = true;
				}
				ReadOrderTaskManager.getInstance().addAndStartBackgroundTask(
						task);
				APP.showToast(APP.getString(R.string.buy_sucess));
				return;// 直接退出即可
			}

			boolean isProgressBar = true;

			// A do/while(false) is used as a breakable block: if the current ActivityBase already
			// shows a dialog owned by this class's CancelListener, no second dialog is shown.
			do {

				if (APP.getCurrActivity() != null
						&& (APP.getCurrActivity() instanceof ActivityBase)
						&& ((ActivityBase) APP.getCurrActivity())
						.isDialogProgressShown()) {
					APP.DialogCancelListener cListener = ((ActivityBase) APP.getCurrActivity()).getDialogProgressListener();
					if (cListener != null && cListener instanceof CancelListener) {
						isProgressBar = false;
						break;
					}
				}
			} while (false);

			if (isProgressBar) {
				APP.showProgressDialog(AppStrings.loadingText, new CancelListener());
			}

			// Starts from the order's extra open bundle, if there is one, and adds the related
			// book id only when it is positive and differs from bookId.
			Bundle bundle = null;
			if (readOrder.ext != null) {
				bundle = readOrder.ext.makeOpenBundle();
			}
			
			if (readOrder.bookCatalog != null
					&& readOrder.bookCatalog.relBookId > 0
					&& readOrder.bookCatalog.relBookId != readOrder.bookCatalog.bookId) {
				if (null == bundle) {
					bundle = new Bundle();
				}
				bundle.putInt(
						Activity_BookBrowser_TXT.KEY_REL_BOOK_ID,
						readOrder.bookCatalog.relBookId);
			}

			// Inside the TXT reader, the chapter task starts at once with the observer and the
			// open message is sent without waiting for it to finish.
			if (APP.getCurrActivity() != null
					&& (APP.getCurrActivity() instanceof Activity_BookBrowser_TXT)) {
				ReadOrderTaskManager.getInstance().startFrontTaskWithCallback(
						task, observer);
				SerializedEpubHelper.sendOpenBookMessage(task.getBookPath(),
						readOrder.downloadInfo.bookId,
						readOrder.downloadInfo.chapterId, false, bundle);
			} else if(readOrder.action.equalsIgnoreCase(ACTION_ORDER)) {
				// An order with a price above 0 sets the subscribe flag. The task is stored as the
				// front task and the book is not opened here; retryChapterOpen later reads the
				// pending fields.
				if (readOrder.chargingInfo.price > 0) {
					LOG.I("GZGZ_FEE", "downSingleChap付费啦");
					SubscribeManager.getInstance().setSubscribeFlag(true);
				}
				ReadOrderTaskManager.getInstance().setFrontTask(task);
				orderPending = true;
				chapterId = readOrder.downloadInfo.chapterId;
				bookPath = task.getBookPath();
				APP.sendEmptyMessage(601);
				if (readOrder.downloadInfo != null && readOrder.downloadInfo.feeUnit == 10) {
					PluginRely.mRefreshBookDetail = true;
				}
			}else {
				// An epub already stored locally is opened at the chapter instead of downloading.
				if(SerializedEpubHelper.openLocalEpubIfExists(-1, readOrder.downloadInfo.chapterId, readOrder.downloadInfo.bookName, readOrder.downloadInfo.bookId, bundle)){
					return;
				}

				// For download, if both the book file and this chapter's file exist, the book
				// opens (or TTS starts) without registering the task.
				if (readOrder.action.equalsIgnoreCase(ACTION_DOWNLOAD)) {
					String firstHrefValue = PATH.getSerializedEpubChapPathName(readOrder.downloadInfo.bookId, readOrder.downloadInfo.chapterId);
					if (FILE.isExist(task.getBookPath())&&FILE.isExist(firstHrefValue)) {
						if(!readOrder.isOpenTTSDirect){
							SerializedEpubHelper.sendOpenBookMessage(task.getBookPath(),
									readOrder.downloadInfo.bookId,
									readOrder.downloadInfo.chapterId, false, bundle);
						}else {
							SerializedEpubHelper.enterTtsPlayAsync(task.getBookPath(),
									readOrder.downloadInfo.bookId,
									readOrder.downloadInfo.chapterId, false);
						}
						return;
					}
				}

				// For onlineReader, an existing book file together with zycp files opens the book
				// with the fourth argument true, and the task is skipped.
				if (FILE.isExist(task.getBookPath())) {
					if (readOrder.action.equalsIgnoreCase(ACTION_ONLINE_READER)) {
						if (SerializedEpubHelper.hasZycpFiles(readOrder.downloadInfo.bookId)) {
							if(!readOrder.isOpenTTSDirect){
								SerializedEpubHelper.sendOpenBookMessage(task.getBookPath(), readOrder.downloadInfo.bookId, readOrder.downloadInfo.chapterId, true, bundle);

							}else {
								SerializedEpubHelper.enterTtsPlayAsync(task.getBookPath(), readOrder.downloadInfo.bookId, readOrder.downloadInfo.chapterId, false);
							}
							return;
						}
					}

				}

				// Remaining cases: onlineReader asks the task to notify when it finishes. The task
				// is then made the front task and the book opens, or TTS starts with its last
				// argument true, while the chapter is still being fetched.
				if (readOrder.action.equalsIgnoreCase(ACTION_ONLINE_READER)) {
					task.setFinishNotify(true);
				}
				ReadOrderTaskManager.getInstance().setFrontTask(task);
				if(!readOrder.isOpenTTSDirect){
					SerializedEpubHelper.sendOpenBookMessage(task.getBookPath(), readOrder.downloadInfo.bookId, readOrder.downloadInfo.chapterId, false, bundle);

				}else {
					SerializedEpubHelper.enterTtsPlayAsync(task.getBookPath(), readOrder.downloadInfo.bookId, readOrder.downloadInfo.chapterId, true);
				}
			}
		}
	}

	/**
	 * Fetches the order page with the common parameters appended to its URL. On success, while an
	 * activity is on top, it starts ActivityFee for result 4096, passing the raw orderUrl and the
	 * response string. It uses start_from 1 (not full screen) from the TXT reader and 2 from
	 * anywhere else. On failure it only hides the dialog.
	 */
	private void openFeePage(final ReadOrder readOrder) {
		APP.showProgressDialog(APP.getString(R.string.loading_order), new CancelListener());
		FeeTask feeTask = new FeeTask(URL.appendURLParam(readOrder.chargingInfo.orderUrl));
		ReadOrderTaskManager.getInstance().startFrontTaskWithCallback(feeTask, new TaskObserver() {

			@Override
			public void update(TaskObservable o, boolean arg0, Object arg1) {
				if (arg0) {
					APP.hideProgressDialog();

					if (APP.getCurrActivity() != null) {
						Bundle bundle = new Bundle();
						bundle.putString("feeKey", "-1");
						bundle.putString("feeUrl", readOrder.chargingInfo.orderUrl);
						bundle.putString("feeInfo", (String) arg1);

						Intent intent = new Intent(APP.getCurrActivity(), ActivityFee.class);
						if (APP.getCurrActivity() instanceof Activity_BookBrowser_TXT) {
							intent.putExtra("start_from", 1);
							intent.putExtra("FullScreen", false);
						} else {// 其他地方只有 start_form= 2
							intent.putExtra("start_from", 2);
						}
						intent.putExtras(bundle);
						APP.getCurrActivity().startActivityForResult(intent, 4096);
						Util.overridePendingTransition(APP.getCurrActivity(), R.anim.slide_in_bottom_500, 0);
					}

				} else {
					APP.hideProgressDialog();

				}
			}
		});
	}

	/**
	 * Returns the opposite of the free gate in dispatchSingleDownload, with one difference: here
	 * any price of 0 means no fee, even for feeType 4. It throws off the main thread, and also
	 * when the order or its chargingInfo is null.
	 */
	private boolean needsFee(final ReadOrder readOrder) {
		if (!isMainThread()) {
			throw new RuntimeException("dispatchSingleDownload method should call in MainThread");
		}

		if (readOrder != null && readOrder.chargingInfo != null) {
			return readOrder.chargingInfo.price != 0
					&& !readOrder.action.equalsIgnoreCase(ACTION_ORDER)
					// 针对feeType=-1
					&& readOrder.chargingInfo.feeType != -1
					&& (readOrder.action.equalsIgnoreCase(ACTION_DOWNLOAD) || !(readOrder.chargingInfo.feeType == 2 && SubscribeManager.isAutoOrder(readOrder.downloadInfo.bookId)));
		} else {
			throw new RuntimeException("no readOrder info!");
		}
	}

	protected boolean isMainThread() {
		return UtilTools.isInMainThread();
	}

	public static FeeDispatcher getInstance() {
		return InstanceHolder.instance;
	}

	/**
	 * 等待前台任务完成后打开挂起的章节
	 */
	public final void retryChapterOpen() {
		// Does nothing unless an "order" action left a chapter pending. Cancelling the dialog also
		// clears the pending state.
		if (orderPending) {
			APP.showProgressDialog(AppStrings.loadingText, new CancelListener() {

				@Override
				public void onCancel(Object object) {
					super.onCancel(object);

					resetPending();
				}

			}, null);

			// Success opens the stored bookPath at chapterId and failure shows a toast; both
			// outcomes clear the pending state afterwards.
			ReadOrderTaskManager.getInstance().postStartFrontTask(new TaskObserver() {

				@Override
				public void update(TaskObservable o, boolean arg0, Object arg1) {
					APP.hideProgressDialog();

					if (arg0) {
						SerializedEpubHelper.openBookWithoutId(bookPath, chapterId, false);
					} else {
						APP.showToast(APP.getResources().getString(R.string.chapter_accept_fail));
					}

					resetPending();
				}
			});
		}
	}

	public final boolean isOrderPending() {
		return orderPending;
	}

	public final void resetPending() {
		orderPending = false;
		bookPath = null;
		chapterId = 0;
	}

	public boolean isOrderShown() {
		return orderShown;
	}

	public void setOrderShown(boolean orderShown) {
		this.orderShown = orderShown;
	}

	/**
	 * Same as requestChapFee, with no observer for a background chapter download.
	 */
	public void requestChapFeeWithPager(final int bookId, final int cpCode, final boolean background,
	                                    final TaskObserver observer, final OnShowOrderPagerListener pagerListener) {
		this.requestChapFee(bookId, cpCode, background, observer, pagerListener, null);
	}

	public void requestChapFee(final int bookId, final int cpCode, final boolean background, final TaskObserver observer,
	                           final OnShowOrderPagerListener pagerListener, final TaskObserver nextObserver) {
		// Builds the preview URL from bookId, cp and rt=3, appends the common parameters, then
		// adds save_assets=1 when auto-order is on and 0 otherwise. For example, bookId 12 and cp
		// 34 with auto-order on give URL_CHAP_FEE_PREVIEW + "12&cp=34&rt=3", then the parameters,
		// then "&save_assets=1".
		if(!isMainThread()){
			RuntimeException runtimeException = new RuntimeException("chapFee method should call in MainThread");
			CrashHandler.throwCustomCrash(runtimeException);

			throw runtimeException;
		}

		String baseUrl = URL.appendURLParam(URL.URL_CHAP_FEE_PREVIEW + bookId + "&cp=" + cpCode + "&rt=3");
		final String feeUrl = SubscribeManager.isAutoOrder(bookId)
				? baseUrl + FeeDispatcher.PIN_UPDATE_AUTO_ORDER_1
				: baseUrl + FeeDispatcher.PIN_UPDATE_AUTO_ORDER_2;

		FeeTask feeTask = new FeeTask(feeUrl);
		feeTask.addObserver(new TaskObserver() {

			@Override
			public void update(TaskObservable o, boolean arg0, Object arg1) {
				// Every outcome reaches the observer through notifyResult with isSuccess false.
				// The errorCode tells cases apart: 90071 means a free foreground chapter, 90072 a
				// foreground failure, and 1 any background failure or paid chapter. A free
				// foreground chapter then also downloads as a front task with the same observer,
				// while a free background chapter reports nothing and notifies only nextObserver.
				if (arg0) {
					try {
						JSONObject jsobj;
						jsobj = new JSONObject((String) arg1);
						String readOrderAction = jsobj.optString("Result");
						String readOrderStr = jsobj.optString("Data");
						if (StringUtil.isEmpty(readOrderAction)
								|| StringUtil.isEmpty(readOrderStr)) {
							notifyResult(observer, background ? 1 : 90072, "章节下载失败，请稍后重试", null);
							return;
						}

						// The "Result" field becomes the order action and "Data" the order.
						// Without downloadInfo or with bookId 0 or below, the response counts as a
						// failure.
						ReadOrder readOrder = JSON.parseObject(readOrderStr, ReadOrder.class);
						if (readOrder != null && readOrder.downloadInfo != null && readOrder.downloadInfo.bookId > 0) {
							readOrder.action = readOrderAction;
							if (!needsFee(readOrder)) {
								if (!background) {// 非强制付费，并且本身不需要付费
									notifyResult(observer, 90071, "", readOrder);

									ChapDownloadTask task = new ChapDownloadTask(readOrder.bookCatalog, readOrder.downloadInfo);
									task.addObserver(observer);
									ReadOrderTaskManager.getInstance().startFrontTask(task);
								} else {
									ChapDownloadTask task = new ChapDownloadTask(readOrder.bookCatalog, readOrder.downloadInfo);
									if (nextObserver != null) {
										task.addObserver(nextObserver);
									}
									ReadOrderTaskManager.getInstance().addAndStartBackgroundTask(task);
								}

								return;
							} else {
								if (background) {
									notifyResult(observer, 1, "CHAP NEED FEE BUT IN CACHE!", readOrder);
								} else {
									// Only the foreground opens the fee page and tells
									// pagerListener; a paid chapter in the background is just
									// reported with code 1.
									openFeePage(readOrder);

									if (pagerListener != null) {
										pagerListener.showOrderPage();
									}
								}
								return;
							}
						}

						notifyResult(observer, background ? 1 : 90072, "章节下载失败，请稍后重试", null);
					} catch (Exception e) {
						// Any parse error, cast error or needsFee exception is reported with the
						// request URL and then turned into the usual failure result.
						LOG.e(e);

						HashMap<String, String> attach = new HashMap<String, String>();
						attach.put("url", feeUrl);
						PluginRely.reportCustomErr("解析异常",
								"tts_order_error", e,
								attach);

						notifyResult(observer, background ? 1 : 90072, "章节下载失败，请稍后重试", null);
					}
				} else {
					notifyResult(observer, background ? 1 : 90072, "章节下载失败，请稍后重试", null);
				}
			}
		});

		// The flag picks the queue: background tasks run alongside others, while the front task is
		// the one CancelListener cancels.
		if (background) {
			ReadOrderTaskManager.getInstance().addAndStartBackgroundTask(feeTask);
		} else {
			ReadOrderTaskManager.getInstance().startFrontTask(feeTask);
		}
	}

	/**
	 * 为该url对应的分帧包下载任务绑定进度回调
	 *
	 * @return 是否找到对应任务
	 */
	public boolean bindCallbackForUrl(
			String urlString,
			IxbeBexDownloadTask.ProgressListener runable) {
		// Looks up tasks under the two keys derived from the URL and attaches the listener to each
		// one found; it returns true if at least one exists. Any task stored under these keys must
		// be an IxbeBexDownloadTask for the casts to hold.
		String md5 = SerializedEpubHelper.ixbeBexTaskKey1(urlString);
		ReadOrderTask task1 = ReadOrderTaskManager.getInstance().getTask(md5);

		boolean result = false;
		if (task1 != null) {
			IxbeBexDownloadTask downTask = (IxbeBexDownloadTask) task1;
			downTask.setProgressListener(runable);
			result = true;
		}

		ReadOrderTask task2 = ReadOrderTaskManager.getInstance().getTask(
				SerializedEpubHelper.ixbeBexTaskKey2(urlString));
		if (task2 != null) {

			IxbeBexDownloadTask downTask = (IxbeBexDownloadTask) task2;
			downTask.setProgressListener(runable);
			result = true;
		}

		return result;
	}

	/**
	 * Binds the progress listener of every pack task of the book (task keys _1 to _5); null
	 * unbinds it, for a reader that closes.
	 */
	public void setListener(String bookId, IxbeBexDownloadTask.ProgressListener listener) {
		// The instanceof check skips keys that have no task or hold another task type.
		String[] keys = {SerializedEpubHelper.ixbeBexTaskKey1(bookId), SerializedEpubHelper.ixbeBexTaskKey2(bookId),
				SerializedEpubHelper.ixbeBexTaskKey3(bookId), SerializedEpubHelper.ixbeBexTaskKey4(bookId),
				SerializedEpubHelper.ixbeBexTaskKey5(bookId)};
		for (String key : keys) {
			ReadOrderTask task = ReadOrderTaskManager.getInstance().getTask(key);
			if (task instanceof IxbeBexDownloadTask) {
				((IxbeBexDownloadTask) task).setProgressListener(listener);
			}
		}
	}

	/**
	 * @param backgound
	 *            为true时后台下载，否则前台请求并提示进度
	 */
	public void requestChapFeeSimple(
			final int bookId,
			final int cpCode,
			final TaskObserver observer,
			final boolean backgound) {
		// Calls requestChapFeeFull with the chapter-lock condition reported as not reached.
		requestChapFeeFull(bookId, cpCode, observer, backgound, false);
	}

	/**
	 * 请求单章计费信息，附带localTacticsStatus
	 *
	 * @param backgound
	 *            为true时后台下载，否则前台请求并提示进度
	 * @param localTacticsStatus
	 *            章节锁是否已达到客户端条件
	 */
	public void requestChapFeeFull(
			final int bookId,
			final int cpCode,
			final TaskObserver observer,
			final boolean backgound,
			boolean localTacticsStatus) {

		// Throws off the main thread. The URL is the same as in requestChapFee, plus the
		// EcpmLockManager id, localTacticsStatus as 1 or 0, and startChapterId only when that text
		// is non-empty. For example, a true status with an empty start id ends in
		// "&abAdTacticsIncrId=" + id + "&localTacticsStatus=1".
		if (!isMainThread()) {
			RuntimeException runtimeException = new RuntimeException(
					"chapFee method should call in MainThread");
			CrashHandler.throwCustomCrash(runtimeException);

			throw runtimeException;
		}

		StringBuilder stringBuilder = new StringBuilder(
				URL.appendURLParam(URL.URL_CHAP_FEE_PREVIEW + bookId + "&cp="
						+ cpCode + "&rt=3"));
		if (SubscribeManager.isAutoOrder(bookId)) {

			stringBuilder.append(FeeDispatcher.PIN_UPDATE_AUTO_ORDER_1);

		} else {

			stringBuilder.append(FeeDispatcher.PIN_UPDATE_AUTO_ORDER_2);

		}
        if (localTacticsStatus && PluginRely.isDebuggable()) {
			LOG.I("GZGZ_FEE","章节锁已达到客户端条件,请检查Api.InnerOrder&bi请求是否返回Lockinfo的具体数据信息，如果没，请找java端(有可能是老帐号之前已解锁过)");
        }
		stringBuilder.append("&abAdTacticsIncrId=");
		stringBuilder.append(EcpmLockManager.getInstance().getId());
		stringBuilder.append("&localTacticsStatus=");
		stringBuilder.append(localTacticsStatus ? 1 : 0);
		if (!TextUtils.isEmpty(EcpmLockManager.getInstance()
				.getStartChapterIdText())) {
			stringBuilder.append("&startChapterId=");
			stringBuilder.append(EcpmLockManager.getInstance()
					.getStartChapterIdText());
		}
		FeeTask feeTask = new FeeTask(stringBuilder.toString());

		// Keeps the exact request URL for the diagnostic messages and reports sent on failure.
		final String feeUrl = stringBuilder.toString();

		feeTask.addObserver(new TaskObserver() {

			@Override
			public void update(TaskObservable o, boolean arg0, Object arg1) {

				// Every failure path sends message 90072 with bookId and cpCode, including in the
				// background. The foreground also hides the dialog, shows a toast and sends 920005
				// with a text tagged feetask 1 to 4 so each path can be told apart.
				if (arg0) {

					try {
						JSONObject jsobj;
						String readOrderStr;
						String readOrderAction;

						jsobj = new JSONObject((String) arg1);

						readOrderAction = jsobj.optString("Result");
						readOrderStr = jsobj.optString("Data");

						if (StringUtil.isEmpty(readOrderAction)
								|| StringUtil.isEmpty(readOrderStr)) {
							if (!backgound) {
								APP.hideProgressDialog();
								APP.showToast(APP.getResources().getString(
										R.string.chapter_accept_fail));
								APP.sendMessage(
										920005,
										"feetask 2: feeUrl=" + feeUrl
												+ " ; data=" + arg1);
							}

							APP.sendMessage(90072,
									bookId, cpCode);

							return;
						}

						ReadOrder readOrder = JSON.parseObject(readOrderStr,
								ReadOrder.class);
						if (readOrder != null && readOrder.downloadInfo != null
								&& readOrder.downloadInfo.bookId > 0) {
							// Stamps the action and the stored skipDrm value, announces the order
							// with message 90071, and hands it to dispatchSingleDownload, which
							// applies the free gate and the same background flag.
							readOrder.action = readOrderAction;
							readOrder.downloadInfo.skipDrm = skipDrm;
							APP.sendMessage(
									90071,
									readOrder);

							dispatchSingleDownload(readOrder, observer, backgound);

							return;
						}// end if(readOrder!=null...)

						if (!backgound) {
							APP.hideProgressDialog();
							APP.showToast(APP.getResources().getString(
									R.string.chapter_accept_fail));
							APP.sendMessage(920005,
									"feetask 1: feeUrl=" + feeUrl + " ; data="
											+ arg1);
						}
						APP.sendMessage(90072, bookId,
								cpCode);

					} catch (Exception e) {
						e.printStackTrace();

						// The dialog is hidden even for background requests; only the foreground
						// adds the toast and the warning report with the URL, the response and the
						// stack trace.
						APP.hideProgressDialog();
						if (!backgound) {
							APP.hideProgressDialog();
							APP.showToast(APP.getResources().getString(
									R.string.chapter_accept_fail));
							APP.sendMessage(920005,
									"feetask 3: feeUrl=" + feeUrl + " ; data="
											+ arg1 + " ; Exception="
											+ e.getMessage());
							String errorStack = e.getMessage()
									+ Log.getStackTraceString(e);

							HashMap<String, String> tags = new HashMap<>();
							tags.put("req_url", feeUrl);
							tags.put("resp_data",
									(String) arg1 + ",exception:" + errorStack);

							SentryReporter.reportWarn(
									"接口报警：单章计费接口报错",
									tags);

						}
						APP.sendMessage(90072, bookId,
								cpCode);
						return;
					}// end try...catch

				} else {// end if(arg0)
					if (!backgound) {
						APP.hideProgressDialog();
						APP.showToast(APP.getResources().getString(
								R.string.chapter_accept_fail));
						APP.sendMessage(920005,
								"feetask 4: feeUrl=" + feeUrl + " ; data="
										+ (arg1 == null ? "" : arg1));
					}
					APP.sendMessage(90072, bookId,
							cpCode);
				}
			}
		});

		if (backgound) {
			ReadOrderTaskManager.getInstance().addAndStartBackgroundTask(
					feeTask);
		} else {
			ReadOrderTaskManager.getInstance().startFrontTask(feeTask);
		}
	}

	/**
	 * 记录引擎返回的drm标记后请求单章计费信息
	 */
	public void requestChapFeeWithDrm(
			final int bookId,
			final int cpCode,
			final TaskObserver observer,
			final boolean backgound,
			boolean localTacticsStatus, boolean haveDRM) {

		// Stores the flag on the shared instance before the request, so it also applies to later
		// requestChapFeeFull calls until it is set again.
		this.skipDrm = haveDRM;
		if (PluginRely.isDebuggable()) {
			LOG.I("DRM_Download","下载章节id：" + cpCode + "引擎返回是否包含：" + haveDRM);
		}
		this.requestChapFeeFull(bookId, cpCode, observer, backgound, localTacticsStatus);
	}


	/**
	 * 调用callback获取下载结果
	 */
	public void requestChapFeeCallback(
			final int bookId,
			final int cpCode,
			final FeeTaskResultCallback callback
	) {
		// Always runs as a front task; the outcome goes only to the callback, with no dialog,
		// toast or message.
		if (!isMainThread()) {
			RuntimeException runtimeException = new RuntimeException("chapFee method should call in MainThread");
			CrashHandler.throwCustomCrash(runtimeException);
			throw runtimeException;
		}

		String baseUrl = URL.URL_CHAP_FEE_PREVIEW + bookId + "&cp=" + cpCode + "&rt=3";
		baseUrl = URL.appendURLParam(baseUrl);

		String finalFeeUrl;
		if (SubscribeManager.isAutoOrder(bookId)) {
			finalFeeUrl = baseUrl + PIN_UPDATE_AUTO_ORDER_1;
		} else {
			finalFeeUrl = baseUrl + PIN_UPDATE_AUTO_ORDER_2;
		}

		FeeTask feeTask = new FeeTask(finalFeeUrl);
		feeTask.addObserver((observable, success, data) -> handleFeeResponse(callback, observable, success, data));
		ReadOrderTaskManager.getInstance().startFrontTask(feeTask);
	}



	/**
	 * Stricter than the other response handlers: "code" must be 0 (a missing code also reads as
	 * 0), and "Data" must be a JSON object rather than a string. A chapter that needs a fee is
	 * reported as an error, not shown as a fee page. On success the callback receives a
	 * ChapDownloadTask that has not been started.
	 */
	private void handleFeeResponse(FeeTaskResultCallback callback, TaskObservable observable, boolean success, Object data) {
		if (!success) {
			callback.onFeeError();
			return;
		}

		try {
			JSONObject jsobj = new JSONObject((String) data);
			int code = jsobj.optInt("code");
			String dataStr = jsobj.optString("Data");

			// 0为成功
			if (code != 0) {
				callback.onFeeError();
				return;
			}

			// 判断 data 是否为空
			if (jsobj.optJSONObject("Data") == null) {
				callback.onFeeError();
				return;
			}

			String readOrderAction = jsobj.optString("Result");

			if (StringUtil.isEmpty(readOrderAction) ||
					StringUtil.isEmpty(dataStr)) {
				callback.onFeeError();
				return;
			}

			ReadOrder readOrder = JSON.parseObject(dataStr, ReadOrder.class);
			if (readOrder == null ||
					readOrder.downloadInfo == null ||
					readOrder.downloadInfo.bookId <= 0) {
				callback.onFeeError();
				return;
			}

			readOrder.action = readOrderAction;

			if (!needsFee(readOrder)) {
				callback.onFeeSuccess(
						new ChapDownloadTask(readOrder.bookCatalog, readOrder.downloadInfo)
				);
			} else {
				callback.onFeeError();
			}

		} catch (Exception e) {
			LOG.e(e);
			callback.onFeeError();
		}
	}
	/**
	 * Wraps the message, code and order in a JSON object and always calls update with a null
	 * observable and false, even for the free-chapter code 90071. When the observer is null, the
	 * result is dropped.
	 */
	private void notifyResult(TaskObserver observer, int code, String msg, Object readOrder) {
		JSONObject ob = new JSONObject();
		try {
			ob.put("errorMessage", msg);
			ob.put("errorCode", code);
			ob.put("data", readOrder);
		} catch (JSONException exception) {
			LOG.e(exception);
		}
		if (observer != null) {
			observer.update(null, false, ob);
		}
	}

	/**
	 * Appended to fee preview URLs: this value when auto-order is on for the book, and the next
	 * constant when it is off.
	 */
	private static final String PIN_UPDATE_AUTO_ORDER_1 = "&save_assets=1";

	private static final String PIN_UPDATE_AUTO_ORDER_2 = "&save_assets=0";
}
