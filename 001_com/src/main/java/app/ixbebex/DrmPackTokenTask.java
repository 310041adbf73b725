/*
 * Requests tokens for several chapters of one book in a single POST and stores each returned token
 * as a small JSON file per chapter. markRunning builds the parameter map and posts it; the channel
 * listener hands the response string to parseTokens, which walks every entry of the body object
 * and calls writeTokenFile for each. Writes take the per-chapter lock from DrmTokenTask.getLock,
 * so they are serialized with DrmTokenTask's own writes and getDrmToken's reads of the same file.
 * A full parse is signalled through notifyCancelled, which also broadcasts message 90075; no
 * network, event 0 or a failed parse go through notifyFinished.
 */
package app.ixbebex;

import androidx.collection.ArrayMap;

import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.account.BaseAccountHandler;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.core.drm.DrmPathUtil;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.net.HttpsChannel;
import com.torbedor.net.OnHttpsEventListener;

import java.io.File;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

final class DrmPackTokenTask extends ReadOrderTask
{
	private final String keyToken = "token";
	private final String keyMsgType = "msgtype";
	private final String keyVipCode = "vipCode";
	private final String keyBookId = "bookId";
	private final String keyDevId = "devId";
	private final String keyUsrName = "usrName";
	private final String keyChapterIds = "chapterIds";
	private final String keyFid = "fid";
	protected int bookId;
	private String chapterIds;
	private HttpsChannel channel;

	public DrmPackTokenTask(int bookId, String chapterIds)
	{
		super();
		this.bookId = bookId;
		this.chapterIds = chapterIds;
	}

	/**
	 * Derives the token directory from chapter 0's token path by cutting at the last separator, so
	 * a path like a/b/c becomes a/b; a path with no separator makes substring throw.
	 */
	private void createTokenDir()
	{
		String path = DrmPathUtil.getDrmFilePath(bookId, 0);
		path = path.substring(0, path.lastIndexOf(File.separator));
		FILE.createDir(path);
	}


	/**
	 * Builds the POST parameters; fid is put into the map after BaseAccountHandler.signParams has
	 * already run on it.
	 */
	private final Map<String, String> buildParams()
	{
		ArrayMap<String, String> params = new ArrayMap<>();
		params.put(keyBookId, String.valueOf(bookId));
		params.put(keyDevId, Util.urlEncode(DeviceInfor.getDeviceId()));
		params.put(keyChapterIds, String.valueOf(chapterIds));
		params.put(keyUsrName, Account.getInstance().getUserName());
		BaseAccountHandler.signParams(params);
		params.put(keyFid, String.valueOf(72));

		return params;
	}

	/**
	 * Returns true only when code is 0 and every body entry is parsed and handed to
	 * writeTokenFile; any exception, including a missing body, is logged and yields false.
	 */
	private boolean parseTokens(String json)
	{
		Boolean isOK = false;
		try
		{
			JSONObject jsonObj = new JSONObject(json);
			int code = jsonObj.optInt("code");
			if (code == 0)
			{
				JSONObject jsonBody = jsonObj.optJSONObject("body");

				Iterator<String> iterator = jsonBody.keys();
				// The directory is created once, before the loop, because every chapter file of
				// the book shares it.
				createTokenDir();
				while (iterator.hasNext())
				{
					String key = iterator.next();
					JSONObject body = (JSONObject) jsonBody.opt(key);
					String token = body.optString(keyToken);
					int msgType = body.optInt("type");
					String vipCode = body.optString(keyVipCode);
					int chapterId;
					// The chapter id is the text after the last underscore of the entry key, so a
					// key "x_12_345" becomes "345" and then 345; a key without a number makes
					// parseInt throw.
					key = key.substring(key.lastIndexOf("_") + 1, key.length());
					chapterId = Integer.parseInt(key);
					writeTokenFile(chapterId, token, msgType, vipCode);
				}
				isOK = true;
			}
		} catch (Exception e)
		{
			e.printStackTrace();
			LOG.E("DRM_PACK", "parseDRMPackToken: " + e.getMessage());
		}
		return isOK;
	}

	/**
	 * Stores token, msgtype and vipCode as JSON at the chapter's token path, the same layout
	 * DrmTokenTask.getDrmToken reads back.
	 */
	private void writeTokenFile(int chapterId, String token, int msgType, String vipCode)
	{
		try
		{
			JSONObject jsonObject = new JSONObject();
			jsonObject.putOpt(keyToken, token);
			jsonObject.putOpt(keyMsgType, msgType);
			jsonObject.putOpt(keyVipCode, vipCode);
			String path = DrmPathUtil.getDrmFilePath(bookId, chapterId);
			// getLock returns null when bookId is not positive or chapterId is negative, and then
			// nothing is written.
			Object lock = DrmTokenTask.getLock(bookId, chapterId);
			if (lock != null)
			{
				synchronized (lock)
				{
					FILE.writeFile(jsonObject.toString().getBytes(), path);
				}
			}
		} catch (Exception e)
		{
			e.printStackTrace();
			LOG.E("DRM_PACK", "writeDrmFile");
		}
	}


	@Override
	public void markRunning()
	{
		super.markRunning();
		// Net type -1 ends the task at once through notifyFinished without sending a request.
		if (Device.getNetType() == -1)
		{
			notifyFinished();
			return;
		}
		final Map<String, String> params = buildParams();

		channel = new HttpsChannel(new OnHttpsEventListener()
		{
			@Override
			public void onHttpEvent(int msg, Object obj)
			{
				switch (msg)
				{
					case 0:
						LOG.E("DRM_PACK", obj == null ? "" : (String) obj);
						notifyFinished();
						break;
					// Event 5 carries the response text; success ends with notifyCancelled so the
					// broadcast in the override below is sent.
					case 5:
						if (parseTokens((String) obj))
						{
							notifyCancelled();
						} else
						{
							notifyFinished();
						}
						break;
				}
			}
		});
		channel.onPost(URL.appendURLParamNoSign(URL.URL_DRM_PACK_TOKEN_DOWNLOAD), params);
	}


	/**
	 * Adds a broadcast of chapterIds and bookId to the base notification, reached only after a
	 * successful parse.
	 */
	@Override
	protected void notifyCancelled()
	{
		super.notifyCancelled();
		APP.sendMessage(90075, chapterIds, bookId, 0);
	}

	@Override
	protected int getBookId()
	{
		return bookId;
	}

	/**
	 * Example: bookId 7 gives "DrmPackTokenTask_7_DRM_" followed by chapterIds as given.
	 */
	@Override
	public String getTaskKey()
	{
		return "DrmPackTokenTask_" + bookId + "_" + "DRM" + "_" + chapterIds;
	}
}
