/*
 * Downloads one paint, identified by bookId and paintId, to its local path and reports each state
 * change through DownloadManager. When the inner download task already holds a URL, which the
 * three-argument constructor sets, begin downloads it directly. Otherwise begin registers a
 * PaintLoader with PaintManager to fetch the paint header, and the listener then downloads from
 * the header's downloadUrl. PaintDownloadTask overrides the base task's lifecycle hooks to forward
 * them to the private on* methods. After a download finishes, a missing index file is built with
 * PaintIndexTask.
 */
package com.dorvadex.ddRead.download;

import com.dorvadex.ddRead.download2.DownloadInfo2;
import com.dorvadex.ddRead.download2.DownloadTask;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.cartoon.CartoonBookUtil;
import com.torbedor.iReader.cartoon.CartoonPaintLoader;
import com.torbedor.iReader.cartoon.PaintHeader;
import com.torbedor.iReader.cartoon.PaintIndexTask;
import com.torbedor.iReader.core.drm.DrmPathHelper;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.StringUtil;

public class PaintTask {
	
	private PaintLoader loader;
	private PaintDownloadTask downloadTask;
	
	protected String url;
	protected String headUrl;
	public String bookId;
	public int paintId;
	public String title;
	public String subtitle;
	/**
	 * When true, header info is cached in PaintManager once the loader reports success; both
	 * constructors set it to false.
	 */
	private boolean shouldCache;
	
	/**
	 * The download URL is left empty here, so begin takes the header-loader path using url and
	 * headurl.
	 */
	protected PaintTask(String bookId, int paintId, String url, String headurl) {
		this.bookId = bookId;
		this.paintId = paintId;
		this.url = url;
		this.headUrl = headurl;
		downloadTask = new PaintDownloadTask();
		downloadTask.init("", PATH.getPaintPath(this.bookId, String.valueOf(this.paintId)), 0, true);
		shouldCache = false;
	}
	
	/**
	 * The given url goes into the download task, with common parameters appended, while the url
	 * field is emptied, so begin downloads directly.
	 */
	protected PaintTask(String bookId, int paintId, String url) {
		this.bookId = bookId;
		this.paintId = paintId;
		this.url = "";
		downloadTask = new PaintDownloadTask();
		downloadTask.init(URL.appendURLParam(url), PATH.getPaintPath(this.bookId, String.valueOf(this.paintId)), 0, true);
		shouldCache = false;
	}
	
	protected void begin(){
		if (!StringUtil.isEmpty(downloadTask.mDownloadInfo.url)) {
			startDownload(PATH.getPaintPath(bookId, String.valueOf(paintId)), downloadTask.mDownloadInfo.url);
			return;
		}
		
		String headPath=PATH.getCartoonPaintHeadPath(bookId, String.valueOf(paintId));
		String urlSuit=PATH.getPaintPath(bookId, String.valueOf(paintId));
		
		CartoonPaintLoader.Task task = new CartoonPaintLoader.Task(bookId, paintId,
				0,urlSuit,11, headPath);
		   loader = new PaintLoader(url,task);
		   loader.setHeadUrl(headUrl);
           // The loader is registered with PaintManager and given its listener before being
           // enqueued by id, so its events reach paintListener.
           PaintManager.getInstance().registerLoader(loader);
		   loader.setListener(paintListener);
		   PaintManager.getInstance().enqueue(loader.getId());
	}
	
	public void markWaiting(){
		if(downloadTask != null){
			downloadTask.waiting();
		}
	}
	
	/**
	 * Stops the loader if the header path was taken, and cancels the download, which reports
	 * through onStopped.
	 */
	protected void cancel2(){
		if (loader != null) {
			loader.stop();
		}
		
		if (downloadTask != null) {
			downloadTask.cancel();
		}
	}
	
	/**
	 * Only the file download is paused; a running header loader is left alone.
	 */
	protected void pause2(){
		
		if (downloadTask != null) {
			downloadTask.pause();
		}
		
	}
	
	public DownloadInfo2 getDownloadInfo(){
		return downloadTask==null?null:downloadTask.mDownloadInfo;
	}
	
	public void setShouldCache(boolean shouldCache) {
		this.shouldCache = shouldCache;
	}
	
	/**
	 * An empty URL reports failure. A file already at path counts as downloaded without any
	 * network request, and otherwise the download task starts.
	 */
	private void startDownload(String path,String url){
		if (StringUtil.isEmpty(url)) {
			onFailed();
			return;
		}
		
		if (FILE.isExist(path)) {
			onDownloaded();
			return;
		}
		
		if (downloadTask != null)
			{
			downloadTask.setURL(url);
			downloadTask.start();
			}
	}
	
	private PaintListener paintListener = new PaintListener() {
		@Override
		public void onEvent(int status, CartoonPaintLoader.Task task) {
			
			// Status 2 is failure, 1 means the header is loaded, 3 is progress, and any other
			// status is ignored.
			switch (status) {
			case 2:
				onFailed();
				break;
			case 1:
				PaintHeader info = PaintManager.getInstance().getHeadInfo(task.headPath);
				// No header info at headPath means there is no download URL, so the task fails.
				if (info == null) {
					onFailed();
					return;
					}
				startDownload(task.paintPath, info.downloadUrl);

				if (shouldCache) {
					//如果需要缓存&头文件下载完的情况下，则缓存中
					PaintManager.getInstance().cachePaint(task.cacheKey, task, info);
					}
				break;
			case 3:
				DownloadManager.getInstance().updateProgress(bookId, task.paintId);
				break;
			default:
				break;
			}
		}
	};
	
	private void onFailed() {
		// Message 910004, which the download screens take as a failed download (onDownloadFail).
		DownloadManager.getInstance().notifyProgress(PaintTask.this);
	}
	
	private void onStarted(){
		LOG.I("1Tasker"," Status:" + getDownloadInfo().status +" PaintId:"+ paintId);
		// Message 910005, the progress update that the download screens redraw the row for.
		DownloadManager.getInstance().notifyPaused(PaintTask.this);
	}
	
	private void onStopped(){
		DownloadManager.getInstance().notifyFinished(PaintTask.this);
	}
	
	/**
	 * Also runs when startDownload finds the file already present.
	 */
	private void onDownloaded(){
		// Message 910003, which the download screens take as a finished download (onDownloadSuccess).
		DownloadManager.getInstance().notifyStart(PaintTask.this);
		// bookId must be a decimal integer, or parseInt throws NumberFormatException.
		String idxPath = DrmPathHelper.getIndexPath(Integer.parseInt(bookId), paintId);
		boolean isExist = FILE.isExist(idxPath);
		if (!isExist) {
			new PaintIndexTask(bookId, paintId, false, new PaintIndexTask.Callback()).execute();
		}
	}
	
	/**
	 * Each override calls super first, so the base task's state is updated before DownloadManager
	 * is notified.
	 */
	private class PaintDownloadTask extends DownloadTask{
		
		@Override
		protected void onFinish() {
			super.onFinish();
			onDownloaded();
		}
		
		@Override
		protected void onFail() {
			super.onFail();
			onFailed();
		}
		
		@Override
		protected void onBegin() {
			super.onBegin();
			onStarted();
		}
		
		@Override
		public void waiting() {
			super.waiting();
			onStopped();
		}
		
		@Override
		public void cancel() {
			super.cancel();
			onStopped();
		}
		
		/**
		 * After the base save, a shelf book record is fetched or created using the header's book
		 * name. This is skipped when no header is found.
		 */
		@Override
		public void save() {
			super.save();
			final String headPath = PATH.getCartoonPaintHeadPath(bookId, String.valueOf(paintId));
			PaintHeader headFile = PaintManager.getInstance().getHeadInfo(headPath);
			if (headFile != null)
				CartoonBookUtil.getOrCreateBook(bookId, paintId, 1, headFile.bookName);
		}
		
		@Override
		public void cancelDownload() {
			super.cancelDownload();
			onStopped();
		}
		
		@Override
		public void pause() {
			super.pause();
			onStopped();
		}
		
		/**
		 * An exception from super.start is printed and swallowed, and in that case onStopped is
		 * skipped.
		 */
		@Override
		public void start() {
			try {
				super.start();
				onStopped();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
	}
	
}
