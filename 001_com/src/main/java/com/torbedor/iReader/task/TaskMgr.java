/*
 * Collects reading durations and feature scores in a local database and uploads read time on a
 * background HandlerThread. init runs once, in the UI process; it starts the thread and queues a
 * poll message every five minutes. Each poll uploads, pushes the gold task, may reload TTS unlock
 * tactics and reschedules itself. While an upload is in flight, the uploading flag diverts new
 * records into in-memory queues. flushPending runs after a failure, a response, an empty payload
 * or an exception; it writes the queued records and clears the flag. Read time is split at
 * midnight, so no day gets more seconds than have passed in it.
 */
package com.torbedor.iReader.task;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.torbedor.iReader.DB.ReadTimeDatabase;
import com.torbedor.iReader.Platform.Collection.behavior.repair.UploadSettings;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.crashcollect.CrashHandler;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.task.gold.task.GoldHelper;
import com.torbedor.iReader.threadpool.TaskExecutor;
import com.torbedor.iReader.tools.ApkUtil;
import com.torbedor.iReader.tools.DATE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.HttpsChannel;
import com.torbedor.net.OnHttpsEventListener;

import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;

import app.privilege.TtsFreeDurationManager;
import app.ads.ReadRecallNotifier;

public class TaskMgr {

	/**
	 * Created eagerly, so getInstance never returns null; init must still run before any upload
	 * can be scheduled.
	 */
	private static TaskMgr INSTANCE = new TaskMgr();
    public static final String TAG = "TaskMgr";

    public static TaskMgr getInstance() {
        return INSTANCE;
    }

    /**
     * Static and volatile, and set only after the handler exists, so a second init does nothing,
     * even after exit has quit the thread.
     */
    private volatile static boolean initialized = false;
    private HandlerThread uploadThread;
    private Handler uploadHandler;

	private static final int ARG_IMMEDIATE = 1;
    private static final int ARG_POLL = 2;
    private static final int UPLOAD_INTERVAL_MS = 300000;

	private static final int WHAT_UPLOAD = 1;
	/**
	 * True from the moment the handler thread starts an upload until flushPending resets it. It is
	 * read from other threads, hence volatile.
	 */
	private volatile boolean uploading;
	/**
	 * Records made during an upload wait here; flushPending drains all three queues under this
	 * object's lock.
	 */
	private Queue<ReadTimeRecord> pendingReadTasks = new LinkedList<>();
	private Queue<ReadTimeRecord> pendingSaveTasks = new LinkedList<>();
	private Queue<FeatureRecord> pendingFeatureTasks = new LinkedList<>();

	private TaskMgr() {
    }

    private void reportHttpError(String reason, String url, String result, Throwable e) {
        HashMap<String, String> map = new HashMap<>();
        map.put("url", url);
        if (!TextUtils.isEmpty(result)) {
            map.put("net_result", result);
        }

        if (e == null) {
            e = new Exception(reason);
        }
        // An empty result is left out of the map, so only the reason and the URL are reported in
        // that case.
        PluginRely.reportCustomErr(reason, " http_duration_report", map);
    }

    private void clearTaskDb(String accountName, Date today, String json) {
        // Clears the feature rows for the day captured before the upload and removes the rows
        // matching the sent JSON.
        ReadTimeDatabase.getInstance().clearFeatureTask(today);
        ReadTimeDatabase.getInstance().removeByJson(json, accountName);
        LOG.I(TAG, "task.db clear");
    }

    private void uploadReadTime(String accountName) {
        try {
            // The date is fixed before the payload is built, so the later cleanup targets the day
            // that was sent, even if the upload crosses midnight.
            final Date today = new Date(getFixedTime());
            final String json = ReadTimeReportHelper.buildPostJson(accountName);
            if (TextUtils.isEmpty(json)) {
                // Even with nothing to send, the uploading flag must be released and the queued
                // records written.
                flushPending();
                logTask("postJson is empty, return");
                LOG.I(TAG, "postJson is empty");
                return;
            }

            LOG.I(TAG, "postJson \n" + json);

            final String url = URL.appendURLParamNoSign(URL.URL_READ_TIME_REPORT);
            final Map<String, String> params = ReadTimeReportHelper.buildRequestMap(url, accountName, json);

            logTask("do Uploading ... account is :" + accountName);

            AbsHttpChannel httpsChannel = new HttpsChannel(new OnHttpsEventListener() {

                @Override
                public void onHttpEvent(int msgType, Object obj) {
                    switch (msgType) {

                        case 0: {
                            LOG.E("time_stampTaskMgr", "doUpload: 上报阅读时长失败...");
                            flushPending();
                            LOG.E(TAG, "doUpload fail");
                            logTask("doUpload fail");
                        }
                        break;

                        case 5: {
                        	String res = (String) obj;
                            // Rows are cleared only when the server reports success; otherwise the
                            // data stays for the next poll and the response is reported as an
                            // error.
                            if (ReadTimeReportHelper.isUploadSuccess(res)) {
                            	clearTaskDb(accountName, today, json);
                            } else {
                                reportHttpError("接口响应信息", url, String.valueOf(obj), null);
                            }
                            flushPending();
                            LOG.E("time_stampTaskMgr", "doUpload: 上报阅读时长成功 = " + res);
                            LOG.I(TAG, "do Uploading success\n");
                            logTask("ddo Uploading success\n");
                        }
                        break;
                    }
                }
            });

            LOG.E("time_stampTaskMgr", "doUpload: 上报阅读时长...");
            httpsChannel.setRequestProperty("Content-Type", "text/plain");
            // The request parameters are serialized to JSON, compressed and sent as the body. The
            // call blocks this handler thread, so no other upload message runs meanwhile.
            httpsChannel.getUrlStringSync(url, ApkUtil.compress(JSON.toJSONString(params)));

            LOG.I(TAG, "do Uploading");
        } catch (Exception e) {
            // A failure while building or sending also clears the flag and writes the queues, so
            // later records are not left waiting.
            flushPending();
            LOG.E(TAG, e.getMessage(), e);
            String tempUrl = URL.appendURLParamNoSign(URL.URL_READ_TIME_REPORT);
            reportHttpError("解析异常", tempUrl, null, e);

        }
    }

    private long getFixedTime() {
        return DATE.getFixedTimeStamp();
    }

    private synchronized void saveFeatureTask(FeatureRecord featureRecord, boolean async) {
        // addFeatureTask passes the current flag, so features are queued during an upload and
        // written directly otherwise; flushPending passes false to force the write.
        if (async && uploading) {
            pendingFeatureTasks.add(featureRecord);
        } else {
            ReadTimeDatabase.getInstance().saveFeatures(featureRecord);
        }
    }

    private void persistPendingReadTask(ReadTimeRecord task, boolean async) {
        if (async) {
            pendingSaveTasks.add(task);
        } else {
            ReadTimeDatabase.getInstance().updateHistoryDuration(task);
        }
    }

    private synchronized void flushPending() {
        ReadTimeRecord task;
        // Queued read records are written first, so the updates queued afterwards apply to rows
        // that already exist. A queued record holds only the time read during the upload, so the
        // total saved now (none for rows the upload sent) is added to it before it is written.
        while ((task = pendingReadTasks.poll()) != null) {
            addSavedDuration(task);
            persistReadTask(task, false);
        }
        while ((task = pendingSaveTasks.poll()) != null) {
            persistPendingReadTask(task, false);
        }
        FeatureRecord res;
        while ((res = pendingFeatureTasks.poll()) != null) {
            saveFeatureTask(res, false);
        }
        uploading = false;
    }

    /** Adds the total saved for the record's day and book to the time it holds. */
    private static void addSavedDuration(ReadTimeRecord task) {
        // Example: 120 seconds queued during an upload, plus 600 already saved for that day and
        // book, gives 720, which is written as the new total.
        int total = task.getReadTime() + ReadTimeDatabase.getInstance().getSavedDuration(task);
        task.setReadTime(total);
        task.setDurationJson(ReadTimeReportHelper.buildDurationJson(total));
    }

	private synchronized void persistReadTask(ReadTimeRecord readTask, boolean async) {
		// Checked under the same lock as flushPending, so a record either enters the queue before
		// the drain or is written directly.
		if (async && uploading) {
			pendingReadTasks.add(readTask);
		} else {
			ReadTimeDatabase.getInstance().updateOrInsertDuration(readTask);
		}
	}

	private void scheduleUpload() {
        if (uploadHandler != null) {
            Message msg = Message.obtain();
            msg.what = WHAT_UPLOAD;
            // Poll messages reschedule themselves when handled; immediate ones do not.
            msg.arg1 = ARG_POLL;
            Bundle data = new Bundle();
            // The account is captured now, so a poll five minutes later uploads for whoever was
            // logged in when it was scheduled.
            data.putString("accountName", Account.getInstance().getUserName());
            msg.setData(data);
            logTask("发送轮询上传消息");
            uploadHandler.sendMessageDelayed(msg, UPLOAD_INTERVAL_MS);
        }
    }

    // 创建
    public void addFeatureTask(int type) {
        final Date today = new Date(getFixedTime());
        // Each call records one feature score for today, in a fresh row sized to all the feature
        // columns.
        FeatureRecord featureRecord = new FeatureRecord(today, ReadTimeDatabase.FEATURE_COLUMNS.length);
        try {
            int score = ReadTimeReportHelper.getFeatureScore(type);
            String column = ReadTimeReportHelper.getFeatureKey(type);
            featureRecord.setFeature(column, score);
            saveFeatureTask(featureRecord, uploading);
        } catch (Throwable throwable) {
            LOG.E(TAG, throwable.getMessage());
        }
    }

	public void addReadTask(String bookID, String bookName, int duration, String bookPath) {
		String accountName = Account.getInstance().getUserName();
		// Nothing is recorded without a logged-in account; an empty book id is stored as 0.
		if (TextUtils.isEmpty(accountName)) {
			return;
		}
		final String bid = TextUtils.isEmpty(bookID) ? "0" : bookID;

		TaskExecutor.execute(new Runnable() {
			@Override
			public void run() {
				try {
                    long currentTime = getFixedTime();
                    Date today = new Date(currentTime);
                    int toAddToday = duration;
					// Seconds elapsed since the start of the current day, which is the most
					// reading time today can hold; duration is compared in the same unit.
					int dayBegin = (int) ((currentTime - DATE.getDayBegin(currentTime)) / 1000);
                    int todayMax = dayBegin;

					// 任务，原始时长，更新，拆分时长
					ReadTimeRecord readTask = new ReadTimeRecord(today, accountName, bid, bookPath, bookName, duration);
					int todayTotal = toAddToday;
					if (!uploading) {
						// During an upload the saved total is not added here; the queued record
						// gets it when flushPending writes it.
						todayTotal += ReadTimeDatabase.getInstance().getSavedDuration(readTask);
					}
                    int debugHistoryDuration = 0;
                    // Example: at 00:05, dayBegin is 300. With 200 seconds saved and 400 new,
                    // todayTotal is 600; today is capped at 300 and the other 300 goes to
                    // yesterday.
                    if (todayTotal > todayMax) {

						// 把多余的添加到昨天的阅读时长
                        readTask.setReadTime(todayMax);
                        readTask.setDurationJson(ReadTimeReportHelper.buildDurationJson(todayMax));

                        debugHistoryDuration = todayTotal - todayMax;
                    } else {

						// 都添加在今天
                        readTask.setReadTime(todayTotal);
                        readTask.setDurationJson(ReadTimeReportHelper.buildDurationJson(todayTotal));
                    }

                    persistReadTask(readTask, uploading);

                    if (debugHistoryDuration != 0) {
                        // 记录昨天的阅读时长
                        Date yesterday = new Date(currentTime - 24 * 60 * 60 * 1000);
                        ReadTimeRecord yesterdayReadTask = new ReadTimeRecord(yesterday, accountName, bid, bookPath, bookName, debugHistoryDuration);
                        // Added to yesterday's saved total, as todayTotal is (a queued record gets it
                        // in flushPending).
                        if (!uploading) {
                            addSavedDuration(yesterdayReadTask);
                        }
                        persistReadTask(yesterdayReadTask, uploading);
                    }

                    // 多余的不计算到今天的
					int today_toAddToday = toAddToday;
					// The accumulated counter gets only the newly read time, capped the same way,
					// and is written directly even during an upload.
					if (today_toAddToday > dayBegin) {
						today_toAddToday = dayBegin;
					}
                    ReadTimeRecord todayReadTask = new ReadTimeRecord(today, accountName, bid, bookPath, bookName, today_toAddToday);
					ReadTimeDatabase.getInstance().updateAccumulateDuration(todayReadTask);
					ReadRecallNotifier.getInstance().checkReadingTime();

				} catch (Throwable e) {
					LOG.E(TAG, e.getMessage(), e);
				}

			}
		});
	}

	public void exit() {
		logTask("Call exit...");
		if (PluginRely.getIreaderHander() != null) {
			PluginRely.getIreaderHander().post(new Runnable() {
				@Override
				public void run() {
					if (uploadThread != null) {
						if (Build.VERSION.SDK_INT >= 18) {
							try {
								// quitSafely handles messages that are already due before
								// stopping, while quit drops them; delayed polls are discarded in
								// both cases.
								uploadThread.quitSafely();
							} catch (Throwable e) {
								logTask("quitSafely：" + e.toString());
							}
						} else {
							uploadThread.quit();
						}
					}
				}
			});
		}

	}

	private static void logTask(String log) {
	}

	public synchronized void init(Context context) {
		logTask(" TaskMgr init context：" + context + " init: " + initialized);
		// A null context ends the call without marking init as done, so a later call can still
		// initialize.
		if (context == null) {
			return;
		}
		if (!initialized) {
			try {

				ActivityManager mActivityManager = (ActivityManager) IreaderApplication.getInstance().getSystemService(
						Context.ACTIVITY_SERVICE);
				List<ActivityManager.RunningAppProcessInfo> pids = mActivityManager.getRunningAppProcesses();
				String uiProcessName = IreaderApplication.getInstance().getPackageName();
				int pid = android.os.Process.myPid();
				if (pids != null) {
					// Only a process whose name equals the package name continues; any other
					// process returns here and stays uninitialized. If the lookup throws or finds
					// no match, init goes on.
					for (ActivityManager.RunningAppProcessInfo appProcess : pids) {
						if (appProcess.pid == pid) {
							if (appProcess.processName.equals(uiProcessName)) {
								break;
							} else {
								logTask("not UI process...");
								return;
							}
						}
					}
				}
			} catch (Throwable e) {
				logTask(" get process info::" + e.toString());
			}

			logTask("真实的执行了 init...");

			uploadThread = new HandlerThread("TaskMgr_upload", android.os.Process.THREAD_PRIORITY_BACKGROUND);
			if (!UploadSettings.skipThreadWrap) {
				CrashHandler.getInstance().wrapIgnoreThread(uploadThread);
			}
			uploadThread.start();

            uploadHandler = new Handler(uploadThread.getLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    if (msg.what == WHAT_UPLOAD) {
                        logTask("do upload message ...");
                        Bundle data = msg.getData();
                        String accountName = Account.getInstance().getUserName();
                        if (data != null) {
                            accountName = data.getString("accountName");
                        }
                        // The flag is set on this thread before uploading, so an upload message
                        // that arrives during an upload is skipped, but the poll branch below
                        // still runs.
                        if (!uploading && !TextUtils.isEmpty(accountName)) {
                            uploading = true;
                            uploadReadTime(accountName);
                        }

                        // 轮询消息：推送金币任务并重新排期
                        if (msg.arg1 == 2) {
                            // Reached only for ARG_POLL messages (arg1 is 2); immediate uploads
                            // end above without rescheduling.
                            GoldHelper.getInstance().pushTask(null);

                            long privilegeRemain = TtsFreeDurationManager.getInstance().getPrivilegeRemainMs() - Util.getServerTimeOrPhoneTime();
                            // The remaining TTS privilege is its end time minus the current time.
                            // Tactics reload only when between zero and 1,200,000 ms (20 minutes)
                            // remain.
                            if (privilegeRemain > 0 && privilegeRemain < 1200000L) {
                                TtsFreeDurationManager.getInstance().loadUnlockTactics();
                            }
                            // Queues the next poll, which keeps the five-minute cycle going until
                            // the thread quits.
                            scheduleUpload();
                        }
                    }
                }
            };

            initialized = true;
            // The first poll fires one interval after init, not immediately.
            scheduleUpload();
        }
    }

	public void uploadTasks() {
        uploadTasks(Account.getInstance().getUserName());
	}

	public void uploadTasks(String usrName) {
		// Does nothing while an upload runs, without an account, or before init has created the
		// handler.
		if (!uploading && !TextUtils.isEmpty(usrName) && uploadHandler != null) {
			Message msg = Message.obtain();
			msg.what = WHAT_UPLOAD;
			msg.arg1 = ARG_IMMEDIATE;
			Bundle data = new Bundle();
			data.putString("accountName", usrName);
			msg.setData(data);
			logTask("发送立刻上传消息");
			uploadHandler.sendMessage(msg);
		} else {
			logTask("正在上传或者account是空，没有执行立刻上传");
		}
	}
}
