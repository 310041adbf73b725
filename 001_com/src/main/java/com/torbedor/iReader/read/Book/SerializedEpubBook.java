/*
 * Opens a serialized epub whose chapters arrive one at a time, and keeps its chapter list and
 * reading state up to date. The chapter list XML is created on the first load and reused after
 * that, and every first load starts with loadBookInfo. Resources are served over HTTP the same way
 * LocalFileBook does. When the chapter changes, each of the following chapters that has no file on
 * disk is requested through the fee dispatcher, spaced by a delay.
 */
package com.torbedor.iReader.read.Book;

import android.net.Uri;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.JNI.parser.ChapterItem;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.core.fee.SubscribeManager;
import com.torbedor.iReader.read.TtsNew.TTSEntryUtils;
import com.torbedor.iReader.read.TtsNew.utils.MsgLiveData;
import com.torbedor.iReader.read.chap.SerializedEpubChapterListXML;
import com.torbedor.iReader.read.history.model.ReadHistoryModel;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.voice.entity.ChapterBean;
import com.torbedor.iReader.voice.media.VoicePlayer;
import com.torbedor.net.httpserver.HttpConnection;
import com.torbedor.net.httpserver.IHttpStream;

import app.readhistory.ReadHistoryDbAdapter;
import app.ixbebex.FeeDispatcher;
import app.ixbebex.ReadOrderTaskManager;
import app.ads.EcpmLockManager;
import app.task2.TaskObservable;
import app.task2.TaskObserver;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * 连载epub类型
 * 
 */
public class SerializedEpubBook extends ReadBookDbImpl {
	/**
	 * Null until the first loadChapters or loadChapterList call; the page count, version and
	 * completion queries read it.
	 */
	SerializedEpubChapterListXML chapterListXml;
	protected InputStream resStream;

	protected SerializedEpubBook(String filepath) {
		super(filepath);
	}

	@Override
	public int getPageCount() {
		if (chapterListXml == null) {
			return 0;
		}
		return chapterListXml.mChapListPvs;
	}

	@Override	
	public int getBookPageIndex() {
		// Reports the chapter list version instead of a page: 0 without a list, the server version
		// when it is above 0, and the local version otherwise.
		int depositVersion = 1;
		if (chapterListXml == null) {
			depositVersion = 0;
		}else{
   			if(chapterListXml.mServerChapListVersion > 0){
	   			depositVersion = chapterListXml.mServerChapListVersion;
	   		}else{
	   			depositVersion = chapterListXml.mLocalChapListVersion;
	   			
	   		}
		}
		return depositVersion;
	}

	@Override
	public ArrayList<ChapterItem> loadChapters(boolean reset) {
		ArrayList<ChapterItem> list = null;
		boolean newxml = false;
		if (chapterListXml == null) {
			loadBookInfo();
			newxml = true;
		} else {
			// 关闭MsgLiveData推送
			chapterListXml.mMsgLiveData = null;
		}

		if (newxml) {
			chapterListXml = new SerializedEpubChapterListXML(mBookItem);
			// create new one
			chapterListXml.mMsgLiveData = null;
			list = chapterListXml.init();
		} else {
			list = chapterListXml.getChapters(reset, getChapterCount(), isLayoutCore());
		}
		

		return list;
	}
	
	public boolean isCompleted() {
		// Needs chapterListXml, so a chapter list must have been loaded first.
		return chapterListXml.getIsCompleted();
	}
	
	/**
	 * Only asks the lock manager whether the chapter is unlockable; onChapterChanged passes the
	 * result on as the end-page-ad flag.
	 */
	public boolean downloadChapter(int chapterIndex ,BookItem bookItem,boolean isShowEndPageAd){
		return EcpmLockManager.getInstance().isUnlockable(chapterIndex, bookItem, isShowEndPageAd);
	}
	
	/*
	 * 判断是否应该下载该章节
	 */
	public boolean isCatalogMissing(int chapterIndex) {
		if(mCore==null) return false;
		return !mCore.hasCatalogChapter(chapterIndex);
	}

	/**
	 * Runs its body only once per book: it returns early without a core or once mBookProperty is
	 * set.
	 */
	public void loadBookInfo() {
		if (mCore == null)
			return;
		if (mBookProperty != null)
			return;
		mBookProperty = getBookProperty2();
		if (mBookProperty != null) {
			mBookItem.mAuthor = mBookProperty.getBookAuthor();
			mBookItem.mName = mBookProperty.getBookName();
			mBookItem.mBookID = mBookProperty.getBookId();
			mBookItem.mType = mBookProperty.getBookType();
			// The pending order flag is applied only when the pending id is this book's nonzero id
			// and the flag differs from the stored one; it is then cleared so that it applies
			// once.
			if (mBookItem.mBookID != 0 && (mBookItem.mBookID == SubscribeManager.getInstance().getPendingBookId()) &&
					mBookItem.mAutoOrder !=  (SubscribeManager.getInstance().getPendingFlag()? 1:0)) {
				// 每次进入在线书籍检查是否需要更新自动订阅情况
				mBookItem.mAutoOrder = SubscribeManager.getInstance().getPendingFlag() ? 1 : 0;
				SubscribeManager.getInstance().clearPendingOrder();
			}
			mIsFineBook = mBookProperty.isFineBookNotFromEbk;
			if (getLayoutCore() != null) {
				getLayoutCore().setFineBook(mBookProperty.isFineBookNotFromEbk);
			}
			DBAdapter.getInstance().updateBook(mBookItem);
		}
	}

	@Override
	public IHttpStream getHttpStream() {
		if (mHttpStream != null)
			return mHttpStream;
		mHttpStream = new IHttpStream() {
			@Override
			public boolean writeStream(OutputStream ops, String position, int start, int end) throws IOException {

				String path = Uri.parse(position).getQueryParameter("path");
				if (path == null || path.equals("")) {
					HttpConnection.send404Response(ops, position);
					return false;
				}

				resStream = mCore.createResStream(path);
				LocalFileBook.sendResource(resStream, ops, HttpConnection.getContentType(path), start, end);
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

	@Override
	public boolean isEncrypted() {
		if (mCore == null)
			return false;
		loadBookInfo();
		loadRecommend();

		prepareOpen();
		String pos = mReadPosition;
		return mCore.openPosition(pos, mIsRestored);
	}

	@Override
	public ArrayList<ChapterItem> loadChapterList(boolean reset, MsgLiveData<ArrayList<ChapterItem>> msgLiveData) {
		ArrayList<ChapterItem> list = null;
		boolean newxml = false;
		if (chapterListXml == null) {
			loadBookInfo();
			newxml = true;
		} else {
			chapterListXml.mMsgLiveData = msgLiveData;
		}

		if (newxml) {
			chapterListXml = new SerializedEpubChapterListXML(mBookItem);
			// create new one
			chapterListXml.mMsgLiveData = msgLiveData;
			list = chapterListXml.init();
		} else {
			list = chapterListXml.getChapters(reset, getChapterCount(), isLayoutCore());
		}

		return list;
	}

	@Override
	public void setReadOffset(float totalProgress, float chapterOffset) {
		// The new-chapter count is cleared on every progress save, before the base class stores
		// the offset.
		mBookItem.mNewChapCount = 0;
		super.setReadOffset(totalProgress, chapterOffset);
		// 如果正在听书
		if (TTSEntryUtils.isTTSPlaying()) {
			// 保存听书实例信息
			TTSEntryUtils.getInstance();
			TTSEntryUtils.saveCurtInstanceBean();
		}
		// 如果正在听在线音频
		if (VoicePlayer.getInstance().getPlayState() == 3) {
			ChapterBean curPlayChapterBean = VoicePlayer.getInstance().getCurrentChapter();
			if (curPlayChapterBean != null) {
				// The book record is looked up with type 26; when none is found, a history entry
				// is built from the playing chapter and the player's book name.
				BookItem item = DBAdapter.getInstance().queryBookID(curPlayChapterBean.mBookId, 26);
				if (item != null) {
					// 放入在线书籍记录，整体更新
					item.mCurChapName = curPlayChapterBean.mChapterName;
					item.mCurChapIndex = curPlayChapterBean.mChapterId;
					// Chapter id 0 does not mark the book as read.
					if (curPlayChapterBean.mChapterId != 0) {
						item.mHasRead = 1;
					}
					item.mReadPercent = curPlayChapterBean.percent;
					ReadHistoryDbAdapter.getInstance().updateModel(ReadHistoryModel.create(item, 26));
				} else {
					ReadHistoryDbAdapter.getInstance().updateModel(new ReadHistoryModel(curPlayChapterBean, VoicePlayer.getInstance().bookName));
				}
			}

		}
	}
	@Override
	public void onChapterChanged(final int chapterIndex) {
		// Prefetches the chapters after the current one: with chapterIndex 4 and at most 3
		// background tasks, ids 5 to 8 are checked, four chapters in all. It returns at once when
		// no book properties have been loaded.
		if (mBookProperty == null) {
			return;
		}
		final int startChapId = chapterIndex + 1;
		int endChapId = startChapId + ReadOrderTaskManager.getInstance().getMaxBackgroundTasks();
		LOG.I("GZGZ_FEE", "downLoadChapByCache startChapId:" + startChapId + "___endChapId:" + endChapId);
		long times = 0L;
		for (int cid = startChapId; cid <= endChapId; cid++) {
			String chapFilePath = PATH.getSerializedEpubChapPathName(mBookProperty.getBookId(), cid);
			if (!FILE.isExist(chapFilePath)) {
				LOG.I("GZGZ_FEE", "chapFilePath:不存在，尝试请求：" + chapFilePath);
				// 如果章节不存在则发独立请求
				final int chapterId = cid;
				// The ad flag is worked out now, on this thread, and captured for the delayed
				// request.
				boolean isShowEndPageAd = downloadChapter(chapterId,mBookItem,false);
				IreaderApplication.getInstance().getMainHandler().postDelayed(new Runnable() {
					@Override
					public void run() {
						FeeDispatcher.getInstance().requestChapFeeWithDrm(
								mBookProperty.getBookId(), chapterId,
								new TaskObserver() {
							@Override
							public void update(TaskObservable observable2, boolean isSuccess,Object msg) {
								if (isSuccess) {
									// Success reports 90073 with the chapter id; failure reports
									// 90072 with the book id and the chapter id.
									APP.sendMessage(90073, chapterId);
								} else {
									APP.sendMessage(90072,mBookProperty.getBookId(),chapterId);
								}
							}
						}, true, isShowEndPageAd,mBookProperty.bookHasToken());
					}
				},times);
				LOG.I("GZGZ_FEE", "time="+times);
				// Only missing chapters push the delay forward, so the requests go out at 0, one
				// interval, two intervals and so on.
				times += EcpmLockManager.getInstance().getIntervalTime();
			}
		}
	}
	@Override
	public int getBookType() {
		return 24;
	}

}
