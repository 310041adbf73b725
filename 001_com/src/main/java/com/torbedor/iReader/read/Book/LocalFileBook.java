/*
 * Opens a local book file through the native core and serves the book's embedded resources over
 * HTTP. Opening runs openBookInternal, which installs the chapter-end patch callback, passes the
 * DRM file path when one exists and makes sure a cover image is on disk. isEncrypted then copies
 * the book's properties into the record, inserts the cover and download pages and moves to the
 * saved position. sendResource is shared with the serialized epub type.
 */
package com.torbedor.iReader.read.Book;

import android.net.Uri;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.JNI.core;
import com.torbedor.iReader.JNI.runtime.Book_Property;
import com.torbedor.iReader.JNI.runtime.LayoutCore;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.core.drm.DrmPathUtil;
import com.torbedor.iReader.read.util.ChapterEndAdProvider;
import com.torbedor.iReader.tools.BitmapUtil;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.net.httpserver.HttpConnection;
import com.torbedor.net.httpserver.IHttpStream;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class LocalFileBook extends ReadBookDbImpl {

	protected InputStream resStream;
	protected String bookPath;

	protected LocalFileBook(String filepath) {
		super(filepath);
	}

	@Override
	public IHttpStream getHttpStream() {

		// Built once and cached in mHttpStream, so every request goes through the same stream
		// object.
		if (mHttpStream != null)
			return mHttpStream;
		mHttpStream = new IHttpStream() {
			@Override
			public boolean writeStream(OutputStream ops, String position, int start, int end) throws IOException {

				// The resource name comes from the "path" query parameter; a missing or empty
				// value gets a 404. The method returns false on every path.
				String path = Uri.parse(position).getQueryParameter("path");
				if (path == null || path.equals("")) {
					HttpConnection.send404Response(ops, position);
					return false;
				}

				resStream = mCore.createResStream(path);
				sendResource(resStream, ops, HttpConnection.getContentType(path), start, end);
				return false;
			}

			@Override
			public boolean acceptRange() {
				return true;
			}

			@Override
			public boolean isOpen() {
				return mCore.isBookOpened();
			}
		};
		return mHttpStream;
	}

	/**
	 * Sends a book resource as the answer: whole when start is negative, else the bytes from start
	 * to end. The resource is always closed, the output once the answer is sent. Serialized epubs
	 * serve theirs through this too.
	 */
	static void sendResource(InputStream res, OutputStream ops, String contentType, int start, int end) throws IOException {
		byte[] buffer = new byte[10240];
		int i;
		try {
			// Measured before any skip, so for a range request it is the size of the whole
			// resource.
			int contentLength = res.available();

			if (start < 0) {
				HttpConnection.sendOkResponse(ops, res.available(), contentType);
				while ((i = res.read(buffer)) > 0)
					ops.write(buffer, 0, i);
			} else {
				// Clamps end to the resource size: start 100, end 5000, size 3000 sends bytes 100
				// to 3000, a length of 2900. Each read asks for no more than what is left, and the
				// loop also stops when the stream ends early.
				res.skip(start);
				end = end > contentLength ? contentLength : end;
				contentLength = end - start;
				HttpConnection.sendOkResponse(ops, contentLength, contentType, start, end, res.available());

				while (contentLength > 0) {
					i = res.read(buffer, 0, Math.min(buffer.length, contentLength));
					if (i < 0)
						break;
					ops.write(buffer, 0, i);
					contentLength -= i;
				}
			}
			ops.flush();
			// The output is closed after each response.
			ops.close();
		} finally {
			res.close();
		}
	}

	@Override
	public boolean isPrepared() {
		// Only magazines count as prepared.
		return mBookItem.isMagazine();
	}

	/**
	 * When the record has no book id, the id is taken from the file's own properties before the
	 * DRM path is built. In both branches the path is returned only if that file exists on disk,
	 * otherwise null.
	 */
	private String getDrmFilePath() {
		String drmFilePath = null;
		if (mBookItem.mBookID == 0) {
			Book_Property bProperty = LayoutCore.getFileBookProperty(mBookItem.mFile);
			if (bProperty != null && bProperty.getBookId() != 0) {
				if (bProperty.getBookId() != 0) {
					mBookItem.mBookID = bProperty.getBookId();
				}
				drmFilePath = DrmPathUtil.getDrmPath(mBookItem.mBookID);
				if (FILE.isExist(drmFilePath)) {
					return drmFilePath;
				} else {
					drmFilePath = null;
				}
			}

		} else {
			drmFilePath = DrmPathUtil.getDrmPath(mBookItem.mBookID);
			if (FILE.isExist(drmFilePath)) {
				return drmFilePath;
			} else {
				drmFilePath = null;
			}
		}
		return drmFilePath;
	}

	@Override
	public boolean isEncrypted() {
		if (mCore == null)
			return false;

		mBookProperty = getBookProperty2();
		if (mBookProperty != null) {
			mBookItem.mAuthor = mBookProperty.getBookAuthor();
			mBookItem.mName = mBookProperty.getBookName();
			mBookItem.mBookID = mBookProperty.getBookId();
			mBookItem.mType = mBookProperty.getBookType();
			mBookItem.mResourceId = mBookProperty.getBookMagazineId();
			mBookItem.mResourceType = mBookProperty.getZYBookType();
			mBookItem.mResourceName = mBookProperty.getBookMagazineName();
			mBookItem.mNewChapCount = 0;
			mBookItem.mBookOverStatus = 1;
			DBAdapter.getInstance().updateBook(mBookItem);
		}
		mCore.insertCover(1, PATH.getCoverDir() + "cover.xhtml"); // 横屏
		mCore.insertCover(2, PATH.getCoverDir() + "cover_vertical.xhtml"); // 竖屏

		loadRecommend();

		if (isZyEpubTrail()) {

			if (isLayoutCore()) {
				mCore.insertEpubDownload(PATH.getCoverDir() + "totalbookdown.xhtml", "iReaderEpub://book?bookid=" + mBookProperty.getBookId());
			}
		}

		prepareOpen();
		return mCore.openPosition(mReadPosition, mIsRestored);
	}

	@Override
	public int getBookType() {
		return 5;
	}

	@Override
	public boolean isZyEpub() {
		return mBookProperty != null && mBookProperty.isZYEpub();
	}

	@Override
	public boolean isZyEpubTrail() {
		return mBookProperty != null && mBookProperty.isZYEpubTrail();
	}

	@Override
	protected int openBookInternal() {
		try {
			if (isLayoutCore()) {
				if (patchCallback == null) {
					patchCallback = new ChapterEndAdProvider();
				}
				mCore.setChapterPatchLoadCallback(patchCallback);
			}
		} catch (Throwable e) {
			LOG.e(e);
		}
		// The DRM path may be null when no DRM file exists.
		int state = mCore.openBook(mBookItem.mFile, getDrmFilePath());

		// When the record has no cover, it reuses a cover file already on disk or extracts one to
		// a .tmp file and converts it into place. If extraction or conversion fails, mCoverPath
		// stays empty and the next open tries again.
		if (mBookItem.mCoverPath == null || "".equals(mBookItem.mCoverPath)) {
			String coverPath = PATH.getCoverPathName(mBookItem.mFile);
			if (!new File(coverPath).exists()) {
				String tempcoverName = coverPath + ".tmp";
				if (core.extractCover(mBookItem.mFile, tempcoverName)) {
					try {
						BitmapUtil.convertImage(tempcoverName, coverPath);
						FILE.delete(tempcoverName);
						mBookItem.mCoverPath = coverPath;
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}else{
				mBookItem.mCoverPath = coverPath;
			}
		}
		mState = state;
		return state;
	}

}
