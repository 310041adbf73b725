/*
 * Fetches and stores the DRM token for one chapter or for the whole book, first downloading the
 * chapter's epub when the DownloadInfo constructor finds it missing. That constructor chains a
 * SerializedEpubDownloadTask whose observer calls requestToken once the file arrives; markRunning
 * starts that download, or calls requestToken directly. requestToken builds parameters, echoing
 * back msgType and vipCode from any earlier token file, posts them, and parseTokenResponse stores
 * the result via writeDrmFile. A static lockMap hands out one lock per book/chapter pair, shared
 * with DrmPackTokenTask and the static reader getDrmToken. Success reaches observers through
 * notifyCancelled; failure through the overridden notifyFinished with a DrmResultInfo.
 */
package app.ixbebex;

import android.text.TextUtils;

import androidx.collection.ArrayMap;

import com.alibaba.fastjson.JSON;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.account.BaseAccountHandler;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.core.drm.DrmPathUtil;
import com.torbedor.iReader.core.serializedEpub.bean.DownloadInfo;
import com.torbedor.iReader.core.serializedEpub.bean.DrmResultInfo;
import com.torbedor.iReader.crashcollect.CrashHandler;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.BASE64;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.tools.StringUtil;
import com.torbedor.net.HttpsChannel;
import com.torbedor.net.OnHttpsEventListener;
import app.task2.TaskObservable;
import app.task2.TaskObserver;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.json.JSONTokener;

public class DrmTokenTask extends ReadOrderTask
{
	private static final String TOKEN_KEY = "token";
	private final String keyMsgType = "msgtype";
	private final String keyVipCode = "vipCode";
	private final String keyBookId = "bookId";
	private final String keyDevId = "devId";
	private final String keyUsrName = "usrName";
	private final String keyChapterId = "chapterId";
	private final String keyType = "type";
	private final String keyFid = "fid";
	private final String keyVipCode2 = "vipCode";

	protected int bookId;
	private int chapterId;
	private HttpsChannel channel;
	private boolean notifyOnFinish;
	protected int status;

	/**
	 * ArrayMap is not thread-safe, so every access synchronizes on the map itself; entries live
	 * until clearLocks.
	 */
	private static ArrayMap<String, Object> lockMap = new ArrayMap<>();

	protected String vipCode;// 请求Token时回传给服务器

	/**
	 * Always refetches, since forceDownload is true; the other constructor leaves it false and
	 * reuses an existing chapter token file.
	 */
	public DrmTokenTask(int bookId, int chapterId, boolean notifyOnFinish)
	{
		super();
		this.bookId = bookId;
		this.chapterId = chapterId;
		this.notifyOnFinish = notifyOnFinish;
		forceDownload = true;
		BaseAccountHandler.checkAccountState();
	}

	public DrmTokenTask(DownloadInfo downloadInfo, boolean isNotifyReady)
	{
		bookId = downloadInfo.bookId;
		chapterId = downloadInfo.chapterId;

		chapterFilePath = PATH.getSerializedEpubChapPathName(bookId, chapterId);
		skipDrm = downloadInfo.skipDrm;

		// When the chapter file already exists no download task is created, and markRunning goes
		// straight to requestToken or, with skipDrm, to notifyCancelled.
		if (!FILE.isExist(chapterFilePath))
		{
			serializedEpubTask = new SerializedEpubDownloadTask(bookId, downloadInfo.downloadUrl, chapterFilePath, true, "epub");
			serializedEpubTask.addObserver(new TaskObserver()
			{
				@Override
				public void update(TaskObservable o, boolean sucess, Object obj)
				{
					// After a successful download, message 90074 is sent only if requested, then
					// either the token is fetched or, with skipDrm, completion is signalled
					// without one.
					if (sucess)
					{
						if (isNotifyReady)
						{
							APP.sendMessage(90074, Integer.valueOf(chapterId));
						}
						if (!downloadInfo.skipDrm)
						{
							requestToken();
						} else
						{
							notifyCancelled();
						}
					} else
					{
						reportFailure(obj);
					}
				}
			});
		}
	}

	private String chapterFilePath;
	private boolean skipDrm;
	private SerializedEpubDownloadTask serializedEpubTask;

	private String errorMessage;
	/**
	 * errorMessage is included only when non-empty, so callers set it before calling.
	 */
	private void reportError(String msg, String url, String data, String postData, Throwable error)
	{
		HashMap<String, String> params = new HashMap<>();
		params.put("url", url);
		params.put("post_data", postData);
		params.put("net_result", data);
		if (!TextUtils.isEmpty(errorMessage))
		{
			params.put("error_msg", errorMessage);
		}
		PluginRely.reportCustomErr(msg, " http_drmtoken_error", error == null ? new Exception(msg) : error, params);
	}

	/**
	 * Cuts the path at its last separator to get the parent directory; a path without a separator
	 * makes substring throw.
	 */
	private void ensureDir(String path)
	{
		path = path.substring(0, path.lastIndexOf(File.separator));
		FILE.createDir(path);
	}

	public static void clearLocks()
	{
		synchronized (lockMap)
		{
			lockMap.clear();
		}
	}

	/**
	 * Returns false and sets errorMessage when a write reports an error or throws.
	 */
	private boolean writeDrmFile(String token, int msgType, String vipCode)
	{
		try
		{
			boolean isChaperDrm = isChapterRequest();
			String byteTokenPath = "";
			// Only the whole-book case also stores the Base64-decoded token bytes in a separate
			// byte file.
			if (!isChaperDrm)
				byteTokenPath = DrmPathUtil.getBookDrmByteFilePath(bookId);

			JSONObject jsonObject = new JSONObject();
			jsonObject.putOpt(TOKEN_KEY, token);
			jsonObject.putOpt(keyMsgType, msgType);
			jsonObject.putOpt(keyVipCode2, vipCode);

			String path;
			if (isChaperDrm)
				path = DrmPathUtil.getDrmFilePath(bookId, chapterId);
			else
				path = DrmPathUtil.getBookDrmFilePath(bookId);
			// err stays empty when getLock returns null, so that case returns true without writing
			// anything.
			String err = "";
			if (isChaperDrm)
			{
				// 创建目录
				ensureDir(path);

				Object lock = getLock(bookId, chapterId);
				if (lock != null)
				{
					synchronized (lock)
					{
						err = FILE.writeFileReturnError(jsonObject.toString().getBytes(), path);
					}
				}
			} else
			{
				// In the book case only the byte-file write is checked for an error.
				FILE.writeFile(jsonObject.toString().getBytes(), path);// 不用写锁
				err = FILE.writeFileReturnError(BASE64.decode(token), byteTokenPath);
			}

			if (!StringUtil.isEmpty(err))
			{
				errorMessage = "writeFileReturnError=" + err;
				return false;
			}
			return true;
		} catch (Exception e)
		{
			CrashHandler.throwCustomCrash(e);
			e.printStackTrace();
			LOG.E("DRM", "writeDrmFile");
			errorMessage = "writeDrmFile=" + e.getMessage();
		}
		return false;
	}

	private int msgType;
	/**
	 * Resets msgType to 0 first, so with no file or an unreadable one the request sends type 0;
	 * vipCode keeps its previous value on a missing file or a parse failure.
	 */
	private void loadMsgTypeAndVipCode()
	{
		msgType = 0;
		String path;
		if (isChapterRequest())
			path = DrmPathUtil.getDrmFilePath(bookId, chapterId);
		else
			path = DrmPathUtil.getBookDrmFilePath(bookId);
		if (FILE.isExist(path))
		{
			String content = FILE.read(path);
			try
			{
				JSONObject jsonObject = (JSONObject) new JSONTokener(content).nextValue();
				msgType = jsonObject.optInt(keyMsgType);
				vipCode = jsonObject.optString(keyVipCode2);
			} catch (Exception e)
			{
				LOG.E("DRM", "getDrmMsgTypeAndVipCode");
			}
		}
	}


	/**
	 * Returns one shared lock object per "bookId_chapterId" key, creating it on first use; a
	 * non-positive bookId or negative chapterId gives null, so the whole-book id -9527 never gets
	 * a lock.
	 */
	public static Object getLock(int bookId, int chaperId)
	{
		if (bookId > 0 && chaperId >= 0)
		{
			synchronized (lockMap)
			{
				String lokKey = bookId + "_" + chaperId;
				Object lock = lockMap.get(lokKey);
				if (lock == null)
				{
					lock = new Object();
					lockMap.put(lokKey, lock);
				}
				return lock;
			}
		}
		return null;
	}

	/**
	 * Reads the chapter token JSON under the chapter lock and Base64-decodes its token; if that
	 * yields nothing it reads raw bytes from the chapter's byte file. Returns null when neither
	 * exists or no lock is available, such as getDrmToken(5, -9527, sb). The optional builder
	 * collects a diagnostic trail.
	 */
	public static byte[] getDrmToken(int bookId, int chaperId, StringBuilder stringBuilder)
	{
		if (stringBuilder != null)
		{
			stringBuilder.append("getDrmToken");

			stringBuilder.append(",time=");
			stringBuilder.append(Util.getTimeFormatStr(System.currentTimeMillis(), "yyyyMMdd HH:mm:ss SSS"));

			stringBuilder.append(",bookId=");
			stringBuilder.append(bookId);

			stringBuilder.append(",chapterId=");
			stringBuilder.append(chaperId);
		}


		byte[] byteToken = null;
		Object lock = getLock(bookId, chaperId);
		if (lock != null)
		{
			synchronized (lock)
			{
				// 章节Token
				String path = DrmPathUtil.getDrmFilePath(bookId, chaperId);
				if (FILE.isExist(path))
				{
					String content = FILE.read(path);
					try
					{
						JSONObject jsonObject = (JSONObject) new JSONTokener(content).nextValue();

						String drmExpandToken = jsonObject.optString(TOKEN_KEY);

						if (stringBuilder != null)
						{
							stringBuilder.append(",drmExpandToken=");
							stringBuilder.append(drmExpandToken);
						}

						if (!StringUtil.isEmpty(drmExpandToken))
							byteToken = BASE64.decode(drmExpandToken);
					} catch (Exception e)
					{
						if (stringBuilder != null)
						{
							stringBuilder.append(",Exception=");
							stringBuilder.append(e.getMessage());

							stringBuilder.append(", drm=");
							// The file content is capped at its first 2000 characters in the
							// diagnostic trail.
							stringBuilder.append(content.length() > 2000 ? content.substring(0, 2000) : content);
						}
					}
				}

				// 章节Token无效时读取字节Token文件
				if (byteToken == null)
				{
					if (stringBuilder != null)
						stringBuilder.append(",byteToken == null");

					path = DrmPathUtil.getDrmByteFilePath(bookId, chaperId);
					if (FILE.isExist(path))
					{
						byteToken = FILE.readToByte(path);

						if (stringBuilder != null)
						{
							stringBuilder.append(",drmToken=");
							stringBuilder.append(BASE64.encode(byteToken));
						}
					}
				}
			}
		}

		return byteToken;
	}

	private boolean forceDownload;

	private void requestToken()
	{
		if (isChapterRequest())
		{
			// 如果文件已经存在，则不去服务器获取了
			if (!forceDownload && FILE.isExist(DrmPathUtil.getDrmFilePath(bookId, chapterId)))
			{
				notifyCancelled();
				return;
			}
		}

		final String url;
		if (isChapterRequest())
			url = URL.URL_DRM_CHAP_TOKEN_DOWNLOAD;
		else
			url = URL.URL_DRM_TOKEN_DOWNLOAD;

		final Map<String, String> params = buildRequestParams();

		// Event 0 records -9527 as resultCode and the payload as errorMessage before failing.
		channel = new HttpsChannel(new OnHttpsEventListener()
		{
			@Override
			public void onHttpEvent(int msg, Object obj)
			{
				switch (msg)
				{
					case 0:
						LOG.E("DRM", obj == null ? "" : (String) obj);
						resultCode = -9527;
						errorMessage = obj == null ? null : (String) obj;
						notifyFinished();
						break;
					case 5:
						String tokenPath = DrmPathUtil.getDrmFilePath(bookId, chapterId);
						// Re-checked when the response arrives, so a token file that appeared
						// during the request is kept and the response discarded.
						if (isChapterRequest() && !forceDownload && FILE.isExist(tokenPath))
						{
							notifyCancelled();
						} else
						{
							if (parseTokenResponse((String) obj, URL.appendURLParamNoSign(url), JSON.toJSONString(params)))
							{
								LOG.I("GZGZ_FEE", "DrmTokenTask Task 下载完成：" + tokenPath);
								notifyCancelled();
							} else
							{
								notifyFinished();
							}
						}
						break;
				}
			}
		});
		if (PluginRely.isDebuggable())
			LOG.I("DRM_Download", "开始下载DRM 下载章节id：" + chapterId);
		channel.onPost(URL.appendURLParamNoSign(url), params);
	}

	private int resultCode;

	// chapterId为-9527时表示整本书的Token请求
	private boolean isChapterRequest()
	{
		return chapterId != -9527;
	}

	/**
	 * On code 0 returns true only when a non-empty token is written; any other code stores status
	 * and msg for the DrmResultInfo and reports them.
	 */
	private boolean parseTokenResponse(String json, String url, String postDataUrl)
	{
		try
		{
			JSONObject jsonObject = new JSONObject(json);
			resultCode = jsonObject.optInt("code");
			if (resultCode == 0)
			{
				JSONObject body= jsonObject.optJSONObject("body");
				String token = "";
				int type=0;
				String vipCode="";
				if(isChapterRequest()) {
					// A chapter response is keyed by entry; only the first key is read, and type
					// and vipCode come from that entry.
					if(body.keys()!=null&&body.keys().hasNext()){
						body = (JSONObject) body.opt(body.keys().next());
						 token = body.optString(TOKEN_KEY);
						 type = body.optInt(keyType);
						 vipCode = body.optString(keyVipCode);
					}
				}else{
					 token = body.optString(TOKEN_KEY);
					 // For the whole book the token comes from body while type and vipCode come
					 // from the top-level object.
					 type = jsonObject.optInt(keyType);
					 vipCode = jsonObject.optString(keyVipCode);
				}
				if (StringUtil.isEmpty(token))
				{
					errorMessage = "on parseDRMTokenType:: STR.isEmptyNull(token)=true";
					reportError("token为空", url, json, postDataUrl, null);
				} else if (!writeDrmFile(token, type, vipCode))
				{
					errorMessage = "on parseDRMTokenType:: writeDrmFile fail ; " + Util.testWriteFile() + " ; token=" + token + " ; mErrorMessage=" + errorMessage;
					reportError("writeDrmFile失败", url, json, postDataUrl, null);
				} else
				{
					return true;
				}
			} else
			{
				status = jsonObject.optInt("status");
				errorMessage = jsonObject.optString("msg");
				reportError("接口响应信息", url, json, postDataUrl, null);
			}
		} catch (Exception e)
		{
			e.printStackTrace();
			errorMessage = "on parseDRMTokenType catch::" + e.getMessage() + " ; json=" + json;
			// Capped at 1000 characters because the raw JSON is embedded in the message.
			if (errorMessage.length() > 1000)
			{
				errorMessage = errorMessage.substring(0, 1000);
			}
			reportError("解析异常", url, json, postDataUrl, e);
		}
		return false;
	}


	/**
	 * Calls loadMsgTypeAndVipCode after signParams, so type, fid and vipCode are put into the map
	 * after signing; vipCode is sent only when non-empty.
	 */
	private final Map<String, String> buildRequestParams()
	{
		ArrayMap<String, String> params = new ArrayMap<String, String>();
		params.put(keyBookId, String.valueOf(bookId));
		if (isChapterRequest())
			params.put(keyChapterId, String.valueOf(chapterId));
		params.put(keyDevId, Util.urlEncode(DeviceInfor.getDeviceId()));
		params.put(keyUsrName, Account.getInstance().getUserName());
		BaseAccountHandler.signParams(params);
		loadMsgTypeAndVipCode();
		params.put(keyType, String.valueOf(msgType));
		params.put(keyFid, String.valueOf(72));
		if (!StringUtil.isEmpty(vipCode))
		{
			params.put(keyVipCode, vipCode);
		}
		return params;
	}

	@Override
	public void markCancelled()
	{
		super.markCancelled();

		if (serializedEpubTask != null)
			serializedEpubTask.markCancelled();

		// Only an in-flight request produces a failure report here; without a channel cancelling
		// only forwards to the epub download.
		if (channel != null)
		{
			channel.cancel();
			resultCode = -1;// 取消视为下载失败
			errorMessage = "取消网络请求";
			notifyFinished();
			channel = null;
		}
	}

	@Override
	public void markRunning()
	{
		super.markRunning();

		if (Device.getNetType() == -1)
		{
			reportFailure("HTTP.NET_TYPE_INVALID");
			return;
		}

		// If an epub download is pending, the token request waits for its observer. If skipDrm is
		// set and there is no download, completion is signalled at once.
		if (serializedEpubTask != null)
			serializedEpubTask.markRunning();
		else if (!skipDrm)
			requestToken();
		else
			notifyCancelled();
	}

	/**
	 * Does not call the base implementation; observers get false plus a DrmResultInfo, with
	 * resultCode still 0 if no step set it.
	 */
	@Override
	protected void notifyFinished()
	{
		DrmResultInfo result = new DrmResultInfo(resultCode, errorMessage, bookId, chapterId, msgType, status);

		setChanged();
		notifyObservers(false, result);
	}

	// 利用markDone作为暂停
	@Override
	public void markDone()
	{
		// Pauses only the epub download; an in-flight token request continues.
		super.markDone();

		if (serializedEpubTask != null)
			serializedEpubTask.markDone();
	}

	@Override
	public void resume()
	{
		super.resume();
		if (serializedEpubTask != null)
			serializedEpubTask.resume();
	}

	@Override
	protected int getBookId()
	{
		return bookId;
	}

	@Override
	public String getTaskKey()
	{
		// Example: bookId 7, chapterId 3 gives "DrmTokenTask_7_3".
		return "DrmTokenTask_" + bookId + "_" + chapterId;
	}
}
