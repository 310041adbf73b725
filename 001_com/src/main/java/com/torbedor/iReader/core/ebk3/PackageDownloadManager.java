/*
 * Runs chapter-pack downloads for a book and holds the current PackageDownload alongside the
 * inherited download list. downloadChapterPackage turns 1-based chapter numbers into 0-based
 * indices, clears cached state for the first chapter, and queues the pack. It then opens a fee
 * session for it. startPackageDownload begins a follow-up pack from the previous pack's next start
 * chapter. finishPackage opens the book or posts a message, depending on the sync mode captured at
 * request time, then drops the current pack.
 */
package com.torbedor.iReader.core.ebk3;

import android.os.Message;
import android.text.TextUtils;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.core.download.DownloadManager;
import com.torbedor.iReader.core.fee.SubscribeManager;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.StringUtil;

public final class PackageDownloadManager extends DownloadManager
{
	public static final int TYPE_PACKAGE = 3;
	
	private static PackageDownloadManager instance;

	/**
	 * Null when no pack is current; set by the two start methods and cleared by finishPackage and
	 * onHeaderDownloadError.
	 */
	private PackageDownload mPackageDownload;

	/**
	 * Captured from ChapterCacheManager's sync mode on each downloadChapterPackage call.
	 */
	private boolean mIsNotifyByMessage;
	private boolean mIsCancelled = false;
	/**
	 * When false, packs created by downloadChapterPackage are marked closed with downloadClose.
	 */
	private boolean mIsDownloadOpen = true;
	
	private PackageDownloadManager(){
		init();
	}
	
	public static PackageDownloadManager getInstance()
	{
		if(instance == null){
			synchronized(PackageDownloadManager.class){
				instance = new PackageDownloadManager();
			}
		}
		return instance;
	}

	/**
	 * Cancels the current pack by its path; does nothing if there is no pack or its path is empty.
	 */
	public void retryPackageDownload()
	{
		String filePathName = null;
		if (mPackageDownload != null)
		{
			filePathName = mPackageDownload.mDownloadInfo.filePathName;
			if (!StringUtil.isEmpty(filePathName))
				cancel(filePathName);
		}
	}

	public synchronized int getStartChapterOffset()
	{
		if (mPackageDownload == null)
			return 0;
		// Example: start chapter 10 with opened chapter 8 gives 2; end chapter 15 gives 7 in
		// getEndChapterOffset.
		return mPackageDownload.getStartChapID()
				- mPackageDownload.getOpenBookChapID();
	}

	public int getEndChapterOffset()
	{
		if (mPackageDownload == null)
			return 0;
		return mPackageDownload.getEndChapID()
				- mPackageDownload.getOpenBookChapID();
	}
	
	public boolean isCancelled(){
		return mIsCancelled;
	}
	
	public void setDownloadOpen(boolean isDownloadOpen){
		mIsDownloadOpen = isDownloadOpen;
	}

	public synchronized void closeCurrentDownload(){
		if(mPackageDownload != null){
			start(mPackageDownload.mDownloadInfo.filePathName);
		}		
	}
	
	public void finishPackage(String bookFullPath, String chapPathName,
			int bookId, int openBookChapId)
	{
		// 小说下载关闭后不通知
		if (mPackageDownload != null && !mPackageDownload.isOpen())
			return;

		// The book is opened, or the message sent, only if the book file exists; the current pack
		// is dropped either way, unless the early return above applies.
		if (FILE.isExist(bookFullPath))
		{
			if (mIsNotifyByMessage)
			{
				Message message = new Message();
				message.what = 111;
				message.obj = chapPathName;
				APP.sendMessage(message);
			} else
				ChapterCacheManager.openBook(bookFullPath, openBookChapId, true);
		}
		this.mPackageDownload = null;
	}
	
	/**
	 * The pack's header could not be fetched; the pack task reports the failure itself (119). The
	 * current package is dropped, so the chapter offsets fall back to 0.
	 */
	public synchronized void onHeaderDownloadError() {
		this.mPackageDownload = null;
	}

	public void setCancelled(boolean isCancel){
		mIsCancelled = isCancel;
	}
	
	public void showPackageProgress(String confirmStr, String progressStr)
	{
		// 小说下载关闭后不显示进度条
		if (mPackageDownload != null && !mPackageDownload.isOpen())
			return;

		APP.showProgressDialog(confirmStr, new APP.DialogCancelListener()
		{

			@Override
			public void onCancel(Object obj)
			{
				PackageDownloadManager.getInstance().cancel ( ( String ) obj);
				
				// After cancelling, a book file that already exists is still opened at the chapter
				// the user was reading.
				if ( mPackageDownload != null
						&& FILE.isExist ( mPackageDownload.getBookFullPath ( ) ) )
				{
					int book_id = mPackageDownload.getBookID ( );
					PackageDownloadManager.this.finishPackage (
							PackageDownloadManager.this.mPackageDownload
									.getBookFullPath ( ), PATH.getChapPathName (
									book_id, mPackageDownload
											.getOpenBookChapID ( ) ), book_id,
							mPackageDownload.getOpenBookChapID ( ) );
				}
			}

		}, progressStr);
	}
	
	public synchronized void startPackageDownload(PackageDownload packageDownload)
	{
		// The new pack starts at the previous pack's next start chapter; that chapter's cache
		// entry is removed so stale content is not served.
		int startId = packageDownload.getNextStartChapId();
		String bookPackFileName = PATH.getPACKPathName(packageDownload.getBookID(), startId);
		String chapFileName     = PATH.getChapPathName(packageDownload.getBookID(), startId);
		ChapterCacheManager.getInstance().remove(chapFileName);
		this.mPackageDownload = null;
		this.mPackageDownload = new PackageDownload();
		// The open flag is taken from the previous pack, not from mIsDownloadOpen.
		if(!packageDownload.isOpen()){
			this.mPackageDownload.downloadClose();
		}
		this.mPackageDownload.init(packageDownload.getBookID(), packageDownload.getOpenBookChapID(),
				startId, packageDownload.getEndChapID(), packageDownload.getDownURLSite(), packageDownload.getBookFullPath(), bookPackFileName);
		if (mPackageDownload != null)
		    mPackageDownload.start();
	}
	
	
	/**
	 * 打包下载
	 * @param bookId
	 * @param price
	 * @param firstCid 从1开始
	 * @param lastCid 从1开始
	 * @param feeUrl
	 * @param downURLSite
	 * @param localBookPath
	 * @return 打包文件路径，章节范围无效时返回空串
	 */
	public synchronized  String downloadChapterPackage(int bookId, String price, int firstCid, int lastCid, String feeUrl, String downURLSite, String localBookPath)
	{
		mIsNotifyByMessage = ChapterCacheManager.getInstance().isSyncMode();
		mIsCancelled = false;

		// Example: firstCid 1 and lastCid 20 give indices 0 to 19; firstCid 5 and lastCid 3 return
		// "".
		int startIndex = firstCid - 1;
		int endIndex = lastCid - 1;
		if (startIndex < 0 || endIndex < 0 || startIndex > endIndex) {
			return "";
		}
		String bookPackFileName = PATH.getPACKPathName(bookId, startIndex);
		String chapFileName     = PATH.getChapPathName(bookId, startIndex);
		// Cached state for the first chapter is cleared before the duplicate check, so even a
		// repeat request clears it.
		SubscribeManager.getInstance().removePath(chapFileName);
		ChapterCacheManager.getInstance().remove(chapFileName);
		if (contains(bookPackFileName))
			return bookPackFileName;
		
		mPackageDownload = new PackageDownload();
		// The opened chapter is set to the start index, so both offsets are measured from the
		// first chapter of the pack.
		mPackageDownload.init(bookId, startIndex, startIndex, endIndex, downURLSite, localBookPath, bookPackFileName);
		if(!mIsDownloadOpen){
			mPackageDownload.downloadClose();
		}
		add(mPackageDownload);
		
		StringBuffer params = new StringBuffer();
		params.append("price=" + price);
		params.append("&bookId=" + bookId);
		
		// Example: a fee URL "pay" becomes "pay?price=5&bookId=7"; a URL that already has '?'
		// after its first character gets "&" instead.
		if(feeUrl.indexOf("?") > 0){
			feeUrl = feeUrl + "&" + params.toString();
		}else{
			feeUrl = feeUrl + "?" + params.toString();
		}
		
		if (TextUtils.isEmpty(feeUrl)) {
			mPackageDownload.start();
		} else {
			// The session is keyed by the pack path, the same key used in the download list.
			SubscribeManager.getInstance().openSession(feeUrl, bookPackFileName, 6);
		}
		
		return bookPackFileName;
	}
	
}
