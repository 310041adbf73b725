/*
 * Keeps a queue of per-book EBK3 chapter downloads, rebuilds unfinished ones from the books table
 * when first created, and lets only one run at a time. Chapters come in through
 * downloadChapterWithFee, which either opens a SubscribeManager session for a fee URL or saves and
 * starts the download at once. They also come in through downloadChapter and
 * downloadChapterInternal, which save the download and start it only when asked. Each of these
 * builds an EBK3Download through createEbk3Download and adds it to the inherited list, keyed by
 * file path. Books of type 24 go to ReadOrderTaskManager's helper instead, so toggleStatus and
 * getDownloadInfo also consult that helper.
 */
package com.torbedor.iReader.core.ebk3;

import android.database.Cursor;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.AppStrings;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.core.download.DOWNLOAD_INFO;
import com.torbedor.iReader.core.download.Download;
import com.torbedor.iReader.core.download.DownloadManager;
import com.torbedor.iReader.core.fee.SubscribeManager;
import com.torbedor.iReader.core.serializedEpub.SerializedEpubDownload;
import com.torbedor.iReader.tools.Util;

import app.ixbebex.ReadOrderTaskManager;

import java.util.HashMap;

public class FeeDownloadManager extends DownloadManager
{
	public static final int TYPE_NORMAL = 0;

	private static final int TYPE_SPECIAL = 1;

	private static FeeDownloadManager instance;
	
	private boolean mIsAutoDownload;

	/**
	 * Set to true by startWithUrl when a new URL is supplied; only setNeedFinish clears it.
	 */
	private boolean mNeedFinish;

	/**
	 * The first getInstance call runs init, so it queries the database and rebuilds the queue
	 * before returning.
	 */
	private FeeDownloadManager()
	{
		init();
	}
	private String addDownloadWithStatus(int bookId, String downURLSite,
            String filePathName, int size, int downStatus, HashMap<String, Object> hashMap)
	{
		// Normal downloads are never sync-book downloads and carry no cloud temp path.
		return createEbk3Download(bookId, downURLSite, filePathName, size, downStatus, hashMap,false, null);
	}
	
	/**
	 * The two sync fields are set before init, and the status is written after init, so downStatus
	 * replaces any status init set; the path is returned unchanged as the queue key.
	 */
	private String createEbk3Download(int bookId, String downURLSite, String filePathName, int size, int downStatus, HashMap<String, Object> hashMap, boolean isDownloadSyncBook, String cloudTmpPath){
		EBK3Download bookDownload = new EBK3Download();
		bookDownload.mIsDownloadSyncBook = isDownloadSyncBook;
		bookDownload.mCloudTmpPath = cloudTmpPath;
		bookDownload.init( bookId, downURLSite, filePathName, size, hashMap );
		bookDownload.mDownloadInfo.downloadStatus = downStatus;
		add( bookDownload );
		return filePathName;
	}
	
	
    private String addDownload(int bookId, String downURLSite,
            String filePathName, int size,  HashMap<String, Object> hashMap) {
        // New downloads from here get status 0, while restored downloads and those from
        // downloadChapterInternal get 2.
        return addDownloadWithStatus(bookId, downURLSite, filePathName, size, 0, hashMap);
    }
	
	public static FeeDownloadManager getInstance()
	{
		// The check and the creation share the class lock, so concurrent first calls build one
		// manager and run init once.
		synchronized (FeeDownloadManager.class)
		{
			if (instance != null)
				return instance;
			instance = new FeeDownloadManager();
		}
		return instance;
	}

	public static void showCancelableProgress(String str, String path)
    {
        // On cancel, the listener treats obj as a download path and cancels that entry; str is not
        // passed on.
        APP.showProgressDialog( AppStrings.PROGRESS_TEXT, new APP.DialogCancelListener()
        {

            @Override
            public void onCancel(Object obj)
            {
            	FeeDownloadManager.getInstance().cancel((String)obj);
            }

        }, path );
    }
	
	protected void finishDownload(String fileWithoutAuth, String filePath, Download download)
	{
		// The old entry is removed before the new download is added, so the list then holds the
		// new object under that key.
		remove(fileWithoutAuth);
	    add(download);
    }
	 
	/** The book's download is complete: it leaves the list and the next waiting download may start. */
	public void finishTask(String filePath)
	{
		remove(filePath);
		startNextWaiting();
	}

	public String getFeeUrl(int chapId){
		// Example: chapId 57 gives URL_CHAP_FEE + "57&rt=3", and appendURLParam then adds the
		// shared URL parameters.
		return URL.appendURLParam(URL.URL_CHAP_FEE + chapId + "&rt=3");
	}
	
	public boolean isAutoDownload()
    {
    	return mIsAutoDownload;
    }
	
	public void setAutoDownload(boolean isAuto)
    {
    	mIsAutoDownload = isAuto;
    }
	
    public String downloadChapterWithFee(int bookID, String pathName, int fileSize,
            String feeURL, String downURLSite, HashMap<String, Object> hashMap)
    {

        // A repeat request for a queued path returns at once, with no new session or start.
        if (contains(pathName))
            return pathName;

        addDownload(bookID, downURLSite, pathName, fileSize, hashMap);
        // With a fee URL the download stays queued here, unsaved and unstarted, and the session is
        // given pathName. A null or empty fee URL saves and starts it directly.
        if((feeURL!=null)&&(feeURL.length()>0)){
        	SubscribeManager.getInstance().openSession(URL.appendURLParam(feeURL), pathName,
                    1);
        }else{        
        	save(pathName);
        	start(pathName);
        }

        return pathName;
    }

    public String downloadChapter(int bookID, String pathName, int fileSize,
            String downURLSite, boolean isOpenBook, HashMap<String, Object> hashMap)
    {
    	return downloadChapterInternal( bookID, pathName, fileSize, downURLSite, isOpenBook, hashMap, false, null );
    }
    
    public String downloadChapterInternal(int bookID, String pathName, int fileSize,
            String downURLSite, boolean isOpenBook, HashMap<String, Object> hashMap, boolean isDownloadSyncBook, String cloudTmpPath )
    {
        if (contains(pathName))
            return pathName;
        // Queued with status 2 and saved before any start, so it is restored even if it is never
        // started.
        createEbk3Download( bookID, downURLSite, pathName, fileSize, 2, hashMap, isDownloadSyncBook, cloudTmpPath );
        save(pathName);
        // Sync-book downloads go to the inherited start and skip this class's start override.
        // Other downloads start only when isOpenBook is set; otherwise they stay saved in the
        // queue.
        if ( isDownloadSyncBook ) {
        	super.start( pathName );
        } else if( isOpenBook )
            start(pathName);
        return pathName;
    }

    @Override
    public void toggleStatus(String filePath) {
        super.toggleStatus(filePath);
        // Both this list and the helper's list are toggled for the same path, so whichever one
        // holds it changes state.
        ReadOrderTaskManager.getInstance().getHelper().toggleStatus(filePath);
    }
    
    @Override
    public DOWNLOAD_INFO getDownloadInfo(String fileWithoutAuth) {
        DOWNLOAD_INFO downloadInfo = super.getDownloadInfo(fileWithoutAuth);
        Download singleDownload = ReadOrderTaskManager.getInstance().getHelper().getDownload(fileWithoutAuth);
        // The helper's info wins when this list has no entry, or when the helper has a download
        // for the path with status 1.
        if(downloadInfo == null || (singleDownload != null && singleDownload.mDownloadInfo.downloadStatus == 1)){
            downloadInfo = ReadOrderTaskManager.getInstance().getHelper().getDownloadInfo(fileWithoutAuth);
        }
        return downloadInfo;
    }
	
	@Override
	public void init()
    {
		super.init();
		
        // Only books with a nonzero id and nonzero download status are read, most recently read
        // first, so restored downloads queue in that order.
        Cursor bookCursor = DBAdapter.getInstance().queryBooks("bookid != 0 and downstatus <> 0 ", "readlasttime desc", null);
        int size = bookCursor == null ? 0 : bookCursor.getCount();
        // A null cursor counts as empty; the cursor is closed either way before returning.
        if (size <= 0) {
        	Util.close(bookCursor);
            return;
        }
        bookCursor.moveToFirst();
        for (int i = 0; i < size; i++)
        {
            int bookId = bookCursor.getInt(bookCursor
                    .getColumnIndex("bookid"));
            int type = bookCursor
                    .getInt(bookCursor
                            .getColumnIndex("type"));
            String bookURL = bookCursor.getString(bookCursor
                    .getColumnIndex("downurl"));
            String fileWithoutAuth = bookCursor.getString(bookCursor.getColumnIndex("path"));
            int fileSize = bookCursor.getInt(bookCursor
                    .getColumnIndex("downtotalsize"));

            Cursor resCursor = null;
            HashMap<String, Object> hashMap = new HashMap<String, Object>();
            // Restored downloads get getDRMAuth set to false; the resource fields are added only
            // when a catalog row exists.
            hashMap.put( "getDRMAuth", Boolean.FALSE );
            try
            {
            	long bookDBId = bookCursor.getLong(bookCursor.getColumnIndex("_id"));
                resCursor = DBAdapter.getInstance().queryCatalogItemById(bookDBId);
                if(resCursor != null && resCursor.moveToFirst()){
                	String resName = resCursor.getString(resCursor.getColumnIndex("resource_name"));
            		int resourceId = resCursor.getInt(resCursor.getColumnIndex("resource_id"));
            		int resourceType = resCursor.getInt(resCursor.getColumnIndex("resource_type"));
            		int resourceVersion = resCursor.getInt(resCursor.getColumnIndex("resource_version"));
            		hashMap.put("resourceName", resName);
            		hashMap.put("resourceId", resourceId);
            		hashMap.put("resourceType", resourceType);
            		hashMap.put("resourceVersion", resourceVersion);
                }
            }
            catch (Exception e)
            {
                // A failed catalog lookup only loses the resource fields; the book is still
                // restored below.
                e.printStackTrace();
            }
            finally{
            	Util.close(resCursor);
            }

            if(type == 24) // 连载 epub 书籍
            {
            	// These go to the helper with the full URL and status 2; they are not added to
            	// this manager's list.
            	Download download = new SerializedEpubDownload( false );
            	download.init( URL.appendURLParam( bookURL ), fileWithoutAuth, fileSize, true );
            	download.mDownloadInfo.downloadStatus = 2;
            	ReadOrderTaskManager.getInstance().getHelper().add( download );
            }
            else
            {
            	// Other types are queued here with status 2, neither saved again nor started.
            	addDownloadWithStatus(bookId, bookURL, fileWithoutAuth, fileSize, 2, hashMap);
            }
            bookCursor.moveToNext();
        }
        bookCursor.close();
    }
	
    @Override
    public void start(String pathName) {
        // A plain start passes no URL, so it never sets mNeedFinish.
        startWithUrl(pathName, null);
    }
    
	@Override
	public void startWithUrl(String pathName, String newDownUrl)
	{
	    // A new url comes only from a finished fee session: the reader showing the book closes on resume.
	    if(newDownUrl != null && newDownUrl.length() > 0){
	        mNeedFinish = true;
	    }
	    // 已达并发上限时只记下新地址并转为等待
	    if(countDownloading() >= 1){
	        if(newDownUrl != null && newDownUrl.length() > 0){
	            setUrl(pathName, newDownUrl);
	        }
	        setWaiting(pathName);
	        return;
	    }
		// Example: one download running and a fee session supplies a URL, so mNeedFinish becomes
		// true, the URL is stored and the path waits; finishTask later removes the running one and
		// startNextWaiting picks up waiting ones.
		super.startWithUrl(pathName, newDownUrl);
	}
	
	@Override
	public int getMaxConcurrent(){
	    // Matches the countDownloading() >= 1 check in startWithUrl.
	    return 1;	    
	}

	/** Whether a paid download started since the reader last resumed, so the reader should close. */
	public boolean isNeedFinish()
	{
		return mNeedFinish;
	}

	public void setNeedFinish(boolean needFinish)
	{
		mNeedFinish = needFinish;
	}

	/** Issues of the magazine with this resource id that are downloading or waiting here. */
	public int countDownloaded(int resourceId)
	{
		return countByResource(resourceId);
	}
}
