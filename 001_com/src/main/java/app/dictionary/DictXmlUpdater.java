/*
 * Keeps a cached dictionary XML file current in the background. The constructor starts a
 * ProxyThread running UpdateCheckTask, which reads the last check time through getStoredLong,
 * compares a fetched remote version with localVersion and calls downloadXml when the remote one is
 * newer. downloadXml streams the file into a temporary file in cacheDir and replaces the target
 * only when the byte count matches the reported length. The task reads context and localVersion,
 * and sets versionFetcher, from its own thread.
 */
package app.dictionary;

import android.content.Context;
import android.util.Log;

import com.zalmevel.proxythread.ProxyThread;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * XML文件更新检查类
 */
public final class DictXmlUpdater {
	Context context;
	// 本地XML文件的当前版本号
	int localVersion;
	private String cacheDir;
	XmlVersionFetcher versionFetcher;
	// 后台线程任务对象
	private Runnable checkTask;
	// xml文件的远程链接（用于检查版本号、下载）
	static final String XML_URL = "http://download.iciba.com/dict_file/android/sdk/xml/dmdata-iciba.xml";
	// 版本号的更新检查时间间隔
	static final Long CHECK_INTERVAL_MS = 259200000l; // 3天

	/**
	 * 构造函数：检查动态XML文件的更新
	 * 
	 * @param context
	 * @param version
	 *            本地XML文件的当前版本号
	 * @param cacheDir
	 *            xml文件本地化的cache目录
	 */
	public DictXmlUpdater(Context context, int version, String cacheDir) {
		this.context = context;
		this.localVersion = version;
		this.cacheDir = cacheDir;

		// All fields are assigned before the thread starts because the task reads context and
		// localVersion as soon as it runs.
		checkTask = new UpdateCheckTask(this);
		ProxyThread tread = new ProxyThread(checkTask);
		tread.start();
	}

	// 用于从配置文件中获取Long型的参数值
	final Long getStoredLong(String key, Long defValue) {
		Long result = defValue;
		// Any failure while reading preferences yields defValue, so a check time that cannot be
		// read behaves as never checked.
		try {
			result = this.context.getSharedPreferences(
					"iciba", 0).getLong(key, defValue);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	// 将XML文件从远程下载到本地
	final boolean downloadXml() {

		try {
			URL url = new URL(XML_URL);
			// 连接远程方，获取文件长度
			HttpURLConnection connection = (HttpURLConnection) url
					.openConnection();
			connection.setConnectTimeout(8 * 1000);
			connection.setReadTimeout(30 * 1000);
			connection.setRequestMethod("GET");
			int length = connection.getContentLength();
			// 如果获取的总长度为-1则表示不存在
			if (length == -1) {
				return false;
			}

			// 创建临时文件（先下载到临时文件）
			String tmpPath = cacheDir + File.separator + "dmdata-iciba.xml.tm";
			File tmpFile = new File(tmpPath);
			if (tmpFile.exists()) {
				// 临时文件已存在，则删除
				tmpFile.delete();
			} else {
				// 如果文件不存在，则先创建目录
				File rootDir = new File(tmpFile.getParent());
				rootDir.mkdirs();
			}

			tmpFile.createNewFile();
			RandomAccessFile accessFile = new RandomAccessFile(tmpFile, "rwd");
			accessFile.setLength(length);
			accessFile.close();
			FileOutputStream outputStream = new FileOutputStream(tmpFile);

			// 进行文件下载处理
			InputStream inputStream = connection.getInputStream();
			byte[] dataSegment = new byte[4096];
			int downLen = 0;
			int segmentLen = 0;
			// Reads may return fewer than 4096 bytes. For example, a length of 10000 may arrive as
			// 4096, 4096 and 1808 bytes, ending the loop at exactly 10000. A -1 read skips the
			// write and breaks on the next pass.
			while (downLen < length) {
				if (segmentLen == -1) {
					break;
				}
				segmentLen = inputStream.read(dataSegment);

				if (segmentLen < 0) {
					continue;
				}
				// 将数据段写入本地临时文件
				outputStream.write(dataSegment, 0, segmentLen);
				downLen += segmentLen;
			}

			// 关闭输出流
			outputStream.close();

			// A short download leaves downLen below length, so the temporary file is discarded and
			// any existing target file is kept.
			if (downLen == length) {
				// 下载完毕，重命名为目标文件
				String newFilePath = cacheDir + File.separator + "dmdata-iciba.xml";
				File targetFile = new File(newFilePath);
				if (targetFile.exists()) {
					targetFile.delete();
				}
				tmpFile.renameTo(targetFile);
				return true;
			} else {
				tmpFile.delete();
			}

		} catch (Exception e) {
			Log.e("UpgradeXmlFile", "DownLoad xml file failed", e);
		}

		return false;
	}

}
