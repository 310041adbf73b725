/*
 * Downloads a zip pack for a range of chapters of one book, unpacks its .cap entries into the
 * chapter directory, and hands the opened chapter to PackageDownloadManager. init builds the pack
 * URL with 1-based start and end ids. onFinish unzips the pack, appends the opened chapter when
 * the book file exists, and fetches the book header through headerDownload when it does not. It
 * then asks the manager to continue from mNextStartChapId, unless an "end" entry appeared,
 * unpacking failed, or the range is covered. cancel and onError remove the pack from the manager.
 */
package com.torbedor.iReader.core.ebk3;

import androidx.collection.ArrayMap;

import com.torbedor.iReader.JNI.core;
import com.torbedor.iReader.JNI.engine.ZLError;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.bookshelf.manager.BookshelfInternalFileManager;
import com.torbedor.iReader.core.download.Download;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.OnHttpEventListener;
import com.torbedor.report.ReportManager;
import com.torbedor.report.report.ReportField;
import app.openbook.BookFileChecker;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class PackageDownload extends Download {
	private int mStartChapID;
	private int mEndChapID;
	private int mBookID;
	private String mBookFullPath;
	private String mDownURLSite;
	private HttpChannel mHeaderHttpChannel;
	/**
	 * Whether the book file existed at the last check, in onFinish or the header callback.
	 */
	private boolean isExistFile = false;
	private boolean isPackDownSuccess = false;
	/**
	 * Set by unzip when the pack holds an "end" entry; it stops further packs.
	 */
	private boolean isPackDownLoadEnd = false;
	private int mOpenBookChapID;
	/**
	 * While true, append passes the chapter to finishPackage; downloadClose turns this off.
	 */
	private boolean isOpen = true;

	public static final int BUF_SIZE = 8192;

	/**
	 * Highest 0-based chapter id unpacked so far; it starts at mStartChapID, and the manager reads
	 * it to continue the range.
	 */
	private int mNextStartChapId;

	public PackageDownload() {
		super();
	}

	/**
	 * chapPath only gates the call; the manager is given the path built from mOpenBookChapID.
	 */
	private synchronized void append(String chapPath) {
		if (chapPath == null || chapPath.equals(""))
			return;
		if (isOpen) {
			String bookPath = mBookFullPath;
			PackageDownloadManager.getInstance().finishPackage(bookPath, PATH.getChapPathName(mBookID, mOpenBookChapID), mBookID, mOpenBookChapID);
		}
	}

	/**
	 * Fetches the book header into mBookFullPath. On event 0 it fails the pack through the manager
	 * and onError; on event 7 it appends the opened chapter to the book once both files exist.
	 */
	private void headerDownload() {
		String mURL = URL.URL_HEADER_DOWNLOAD + mBookID;
		mURL = URL.appendURLParam(mURL);
		mHeaderHttpChannel = new HttpChannel();
		mHeaderHttpChannel.setAddedData(String.valueOf(mStartChapID));
		mHeaderHttpChannel.setOnHttpEventListener(new OnHttpEventListener() {
			@Override
			public void onHttpEvent(AbsHttpChannel httpChannel, int event, Object message) {
				switch (event) {
				case 0:
					isPackDownSuccess = false;
					PackageDownloadManager.getInstance().onHeaderDownloadError();
					PackageDownload.this.onError();
					mHeaderHttpChannel = null;
					break;
				case 7:
					String mChapPathName = PATH.getChapPathName(mBookID, mOpenBookChapID);
					boolean exist = FILE.isExist(mChapPathName);
					isExistFile = FILE.isExist(mBookFullPath);
					if (exist && isExistFile) {
						ZLError error = new ZLError();
						boolean ret = core.appendChapFile(mBookFullPath, mChapPathName, mBookID, error);
						// A report is sent only for a recognised book file whose append failed
						// with an error code other than 205.
						if (BookFileChecker.isBookFile(mBookFullPath) && !ret && error.code != 205) {
							ArrayMap<String, String> params = new ArrayMap<String, String>();
							params.put("book_id", mBookID + "");
							params.put("bookPath", mBookFullPath);
							// The report points at the chapter's ".error" copy when one exists.
							if (FILE.isExist(mChapPathName + ".error")) {
								params.put("chapPath", mChapPathName + ".error");
							} else {
								params.put("chapPath", mChapPathName);
							}
							params.put("scene_reason_code", error.code + "");
							params.put("error_msg", "on PackageDownload.headerDownload::" + error.toString());
							params.put("scene_reason", "5");
							ReportManager.report(ReportField.OPEN_BOOK, params);
						}
						append(exist == false ? "" : mChapPathName);

					}
					// Clearing the channel lets a later onFinish start a new header download.
					mHeaderHttpChannel = null;
					break;
				}
			}
		});
		mHeaderHttpChannel.getUrlFile(mURL, mBookFullPath);
	}

	@Override
	public void cancel() {
		super.cancel();
		// The header download is stopped and its partial file deleted, before the pack leaves the
		// manager and a retry is requested.
		if (mHeaderHttpChannel != null) {
			mHeaderHttpChannel.cancel();
			mHeaderHttpChannel.deleteFile();
			mHeaderHttpChannel = null;
		}
		String mPackPathName = PATH.getPACKPathName(mBookID, mOpenBookChapID);
		PackageDownloadManager.getInstance().remove(mPackPathName);
		PackageDownloadManager.getInstance().retryPackageDownload();
	}

	// 下载关闭
	public void downloadClose() {
		isOpen = false;
	}

	public String getBookFullPath() {
		return mBookFullPath;
	}

	public int getBookID() {
		return mBookID;
	}

	public String getDownURLSite() {
		return mDownURLSite;
	}

	public int getEndChapID() {
		return mEndChapID;
	}

	public int getNextStartChapId() {
		return mNextStartChapId;
	}

	public int getOpenBookChapID() {
		return mOpenBookChapID;
	}

	public int getStartChapID() {
		return mStartChapID;
	}

	/**
	 * Example: startChap 0 and endChap 9 on a site without '?' give site +
	 * "?bookId=7&startChapID=1&endChapID=10"; a '?' at index 0 still counts as no query.
	 */
	public void init(int bookID, int openBookChapID, int startChap, int endChap, String mDownURLSite, String bookFullPath, String fileName) {
		StringBuffer urlParams = new StringBuffer();
		urlParams.append("bookId=" + bookID);
		urlParams.append("&startChapID=" + (startChap + 1));// 系统内部是从0开时的
		urlParams.append("&endChapID=" + (endChap + 1)); // 系统内部是从0开时的
		// 判断mDownURLSite中是否有参数
		int index = mDownURLSite.indexOf("?");
		String url;
		if (index > 0) {
			url = mDownURLSite + "&" + urlParams.toString();
		} else {
			url = mDownURLSite + "?" + urlParams.toString();
		}
		url = URL.appendURLParam(url);
		super.init(url, fileName, 0, true);
		this.mOpenBookChapID = openBookChapID;
		this.isPackDownLoadEnd = false;
		this.mDownURLSite = mDownURLSite;
		this.mBookID = bookID;
		this.mStartChapID = startChap;
		this.mEndChapID = endChap;
		this.mBookFullPath = bookFullPath;
		mNextStartChapId = mStartChapID;

		LOG.I("LOG", "LOG PackPath startChapID:" + startChap + " endChapID:" + endChap + " " + fileName);
		// 先删除掉，下载下来的temp文件
		FILE.delete(fileName);
	}

	public boolean isOpen() {
		return isOpen;
	}

	@Override
	protected void onError() {
		super.onError();
		String mPackPathName = PATH.getPACKPathName(mBookID, mOpenBookChapID);
		PackageDownloadManager.getInstance().remove(mPackPathName);
		APP.sendEmptyMessage(119);
	}

	@Override
	protected void onFinish() {
		// The pack leaves the manager's list before unzipping, and the zip is deleted after it.
		String fileName = mDownloadInfo.filePathName;
		PackageDownloadManager.getInstance().remove(fileName);
		isPackDownSuccess = unzip(mDownloadInfo.filePathName, PATH.getChapDir(), mBookID);
		isExistFile = FILE.isExist(mBookFullPath);
		FILE.delete(fileName);
		String mChapPathName = PATH.getChapPathName(mBookID, mOpenBookChapID);
		// Only the pack that begins at the opened chapter hands that chapter over here.
		if (isExistFile && FILE.isExist(mChapPathName) && mStartChapID == mOpenBookChapID) {
			append(mChapPathName);
		}
		// The header is fetched only when the book file is missing and no header download is
		// pending.
		if (!isExistFile && mHeaderHttpChannel == null) {
			headerDownload();
		}
		// Example: range 0 to 99 with chapters up to id 19 unpacked gives 19 < 99, so the next
		// pack is requested unless an "end" entry was seen.
		if (!isPackDownLoadEnd && mNextStartChapId < mEndChapID && isPackDownSuccess) {
			PackageDownloadManager.getInstance().startPackageDownload(this);
		} else {
			String mPackPathName = PATH.getPACKPathName(mBookID, mOpenBookChapID);
			PackageDownloadManager.getInstance().remove(mPackPathName);
		}
	}

	@Override
	public void setURL(String url) {
		// Every URL set on this download is passed through appendImageSource with the book id.
		super.setURL(BookshelfInternalFileManager.getInstance().appendImageSource(url, mBookID));
	}

	/**
	 * @Title: unzip
	 * @Description: 解压Zip文件流
	 * @param compressedFile
	 * @param decompressDir
	 * @return boolean 返回true表示已解压，返回false表示解压失败，因此解压缩后的文件不可用
	 */
	public boolean unzip(String compressedFile, String decompressDir, int bookID) {
		byte[] buf = new byte[BUF_SIZE];
		InputStream fis = null;
		ZipInputStream zis = null;
		boolean succsess = true;
		boolean haveChap = false;
		try {
			File zipFileSrc = new File(compressedFile);
			fis = new FileInputStream(zipFileSrc);
			zis = new ZipInputStream(fis);
			ZipEntry entry;
			while ((entry = zis.getNextEntry()) != null) {
				String entryName = entry.getName();
				// 防止路径跳出
				if (entryName.contains("../")) {
					continue;
				}
				// The "end" entry marks the last pack of the book; it is not written to disk.
				if (entryName.equalsIgnoreCase("end")) {// end 条目标记PACK包结束，不解压
					isPackDownLoadEnd = true;// 这个是全部下载的最后一个文件，所以设置为下载完毕
					continue;
				}
				// 用来防止最后没有 '/'的情况.
				if (!decompressDir.endsWith("/")) {
					decompressDir = decompressDir + File.separator;
				}
				// Names are read as "<bookId>_<n>.cap": "12_5.cap" gives book 12 and 0-based
				// chapter 4. A name that does not fit throws, which the outer catch turns into
				// false.
				String[] chapInfo = entryName.split("_");
				int bookID1 = Integer.parseInt(chapInfo[0]);
				int chapId = Integer.parseInt(chapInfo[1].substring(0, chapInfo[1].indexOf(".cap"))) - 1;// 系统内部是从0开时的
				if (chapId >= mNextStartChapId) {
					mNextStartChapId = chapId;
				}
				// The output path is built from the parsed ids, so folders inside the zip are
				// ignored.
				String chapPathTmp = PATH.getChapPathName(bookID1, chapId);
				LOG.I("LOG", "UNZIP chapPathTmp:" + chapPathTmp + " isPackDownLoadEnd:" + isPackDownLoadEnd);
				File file = null;
				try {
					file = new File(chapPathTmp);
					if (entry.isDirectory()) {
						if (!file.exists()) {
							if (!file.mkdirs()) {
								LOG.E("LOG", "unzipFile mkDirs Fail");
							}
						}
					} else {
						if (!file.exists()) {
							file.getParentFile().mkdirs();
							file.createNewFile();
						}

						FileOutputStream fos = new FileOutputStream(file);
						int readLen = 0;
						while ((readLen = zis.read(buf, 0, BUF_SIZE)) != -1) {
							fos.write(buf, 0, readLen);
						}
						fos.close();
					}
					// Set for every entry handled here, so a pack holding only "end" still returns
					// false.
					haveChap = true;
				} catch (IOException e) {
					e.printStackTrace();
					if (file != null && file.exists())
						file.delete();
					succsess = false;
					break;
				}
			}
			zis.close();
			fis.close();
		} catch (Exception e) {
			e.printStackTrace();
			succsess = false;
		}
		// True only if no step failed and at least one chapter entry was handled.
		if (!succsess || !haveChap)
			return false;
		return true;
	}

}
