/*
 * Backs a selection screen that lists one book's chapters, or a cartoon's paints when the request
 * type is 28, so the user can check items and batch-download or pay for them. onCreate resolves
 * the book from fragment arguments, falling back to URL query parameters, then builds mProcessor
 * through DownloadProcessorFactory and registers broadcast receivers. onActivityCreated subscribes
 * to the BatchDownloaderManager singleton and either restores the list from saved state or calls
 * loadData. The loaded list is wrapped in mDataManager, which every listener, broadcast and asset
 * query then updates. Callbacks arriving off the UI thread re-post through runOnUiThread and check
 * isViewAttached both before posting and when running.
 */
package com.torbedor.iReader.batch.presenter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.batch.model.DownloadData;
import com.torbedor.iReader.batch.model.DownloadDataManager;
import com.torbedor.iReader.batch.model.VoiceAlbumInfo;
import com.torbedor.iReader.batch.ui.DownloadFragment;
import com.torbedor.iReader.batch.ui.SelectionsFragment;
import com.torbedor.iReader.cartoon.CartoonLoadListener;
import com.torbedor.iReader.cartoon.CartoonLoadTask;
import com.torbedor.iReader.cartoon.CartoonPaint;
import com.torbedor.iReader.cartoon.CartoonUtil;
import com.torbedor.iReader.cartoon.ParserPaints;
import com.torbedor.iReader.cartoon.download.CartoonAssetLoader;
import com.torbedor.iReader.cartoon.download.CartoonDownloadHelper;
import com.torbedor.iReader.cartoon.download.CartoonDownloadManager;
import com.torbedor.iReader.cartoon.download.CartoonDownloadResult;
import com.torbedor.iReader.cartoon.download.CartoonPaintTasker;
import com.torbedor.iReader.core.download.logic.BatchDownloaderManager;
import com.torbedor.iReader.core.download.logic.DownloadLogic;
import com.torbedor.iReader.core.download.logic.DownloadProcessorFactory;
import com.torbedor.iReader.core.download.logic.DownloadTask;
import com.torbedor.iReader.core.download.logic.VoiceDownloadManager;
import com.torbedor.iReader.exception.JSONCodeException;
import com.torbedor.iReader.idea.ActionManager;
import com.torbedor.iReader.idea.ActionObservable;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.threadpool.TaskExecutor;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.StringUtil;
import com.torbedor.iReader.ui.presenter.FragmentPresenter;
import com.torbedor.iReader.voice.down.DownloadStatus;
import com.torbedor.iReader.voice.entity.ChapterBean;
import com.torbedor.net.HttpChannel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import tracking.BookActionTracker;
import org.json.JSONException;
import callback.ActionCallback;

/**
 * Serializable presenter whose type parameter T is used only to type the list restored from saved
 * state.
 */
public class SelectionsPresenter<T extends DownloadData> extends FragmentPresenter<SelectionsFragment> implements Serializable {
  private int mBookId;
  /**
   * mStartCpId and mEndCpId hold the first and last paint's chapter id once cartoon data loads;
   * queryAssetsList passes them as the asset range and they stay 0 until then.
   */
  private int mEndCpId;
  private int mLoadType;
  private int mReqType;
  private int mStartCpId;
  private int mTotalCount;
  private BatchDownloaderManager mDownloadManager;
  private DownloadDataManager mDataManager;
  private DownloadLogic mProcessor;
  private String mBookName;
  private String mChannelTotalCount;
  private String mProgramList;
  public int mChapterId;
  /**
   * Starts as an empty string so insertBook never receives null before the book-info request fills
   * it in.
   */
  private String mAuthor = "";
  /**
   * Registered on the activity in onCreate for "action_login"; a broadcast with isLogin true
   * reloads the asset list for the current account, while a false or missing extra does nothing.
   */
  private BroadcastReceiver mReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      if (intent != null && intent.getAction().equals("action_login")) {
        boolean isLogin = intent.getBooleanExtra("isLogin", false);
        if (isLogin) {
          queryAssetsList();
        }
      }
    }
  };
  public static final String TAG = SelectionsPresenter.class.getSimpleName();

  /**
   * Registered through ActionManager in onCreate for exactly the four actions in its filter, so
   * the default branch is reached only by actions added later.
   */
  private ActionObservable.ActionReceiver mActionReceiver = new ActionObservable.ActionReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      final String action = intent.getAction();
      switch (action) {
        case "action_batch_download_query_asset":
          queryAssetsList();
          break;
        case "action_batch_download_check":
        case "action_cartoon_check":
          // The data manager re-runs its check before the view redraws selection state; the view
          // is refreshed even when no data has loaded yet.
          if (mDataManager != null) {
            mDataManager.check();
          }
          if (isViewAttached()) {
            getView().refreshSelectionState();
          }

          break;
        case "action_batch_download_add_bookshelf":
          // Uses whatever author is known at this moment, which is "" if the book-info request has
          // not finished.
          if (mProcessor != null) {
            mProcessor.insertBook(mBookId, mBookName, mReqType, mAuthor);
          }
          break;
        default:
          break;
      }
    }
  };

  /**
   * Receives the chapter list that loadData requests for types 26 and 27; a null list, like
   * onError, ends loading with the second flag of updateLoadingState set.
   */
  private PluginRely.OnChapterLoadListener mChapterListener = new PluginRely.OnChapterLoadListener() {

    @Override
    public void onFinish(int totalCount, int totalPage, String msg, List listChapters) {
      if (!isViewAttached()) {
        return;
      }
      if (listChapters != null) {
        for (ChapterBean chapterBean : (List<ChapterBean>) listChapters) {
          chapterBean.mBookName = mBookName;
          // Chapters the batch manager already has on disk are marked FINISH with check status 2
          // before the data manager is built, so they appear complete rather than selectable.
          if (BatchDownloaderManager.instance().isDownloaded(chapterBean.mBookId, chapterBean.mChapterId, chapterBean.mType)) {
            chapterBean.mStatus = DownloadStatus.FINISH;
            chapterBean.mCheckStatus = 2;
          }
        }
        // The manager must exist before queryAssetsList runs, because the asset callback writes
        // into mDataManager and does nothing while it is null.
        mDataManager = new DownloadDataManager(listChapters);
        getView().setSelectionData(listChapters);
        getView().updateLoadingState(false, false);
        queryAssetsList();
        if (listChapters.size() > 0 && mProcessor != null) {
          // load the book info to get the author
          mProcessor.loadBookInfo(((ChapterBean) listChapters.get(0)).mChapterId, mBookInfoListener);
        }
      } else {
        getView().updateLoadingState(false, true);
      }
    }

    @Override
    public void onError(Exception e) {
      if (isViewAttached()) {
        getView().updateLoadingState(false, true);
      }
    }
  };

  /**
   * Parses the book-info reply into VoiceAlbumInfo to take the author; on a JSON failure or a
   * reported error mAuthor keeps its previous value.
   */
  private PluginRely.OnLoadBookInfoListener mBookInfoListener = new PluginRely.OnLoadBookInfoListener() {
    @Override
    public void onError(Exception e) {

    }

    @Override
    public void onFinish(int totalCount, int totalPage, String msg) {
      try {
        VoiceAlbumInfo albumInfo = PluginRely.jsonToObject(msg, VoiceAlbumInfo.class);
        mAuthor = albumInfo.mAuthor;
      } catch (JSONCodeException | JSONException ignored) {

      }
    }
  };

  /**
   * Added to the shared BatchDownloaderManager in onActivityCreated; every event refreshes the
   * pending-task bubble, but only onCancelFee filters by mBookId, so progress on other books also
   * triggers refreshes.
   */
  private PluginRely.OnDownloadStateChangedListener mDownloadCallback = new PluginRely.OnDownloadStateChangedListener() {
    @Override
    public void onLoadTasker(int bookId, int chapterId) {
      updateBubbleCount();
    }

    @Override
    public void onProgressChanged(int bookId, int chapterId, int percent) {
      updateBubbleCount();
    }

    @Override
    public void onCancelFee(int bookId, int chapterId) {
      if (bookId != mBookId) {
        return;
      }
      updateBubbleCount();
    }

    @Override
    public void onCompleted(int bookId, final int chapterId) {
      updateBubbleCount();
      if (!isViewAttached()) {
        return;
      }
      // The view is checked again inside the runnable because it can detach between posting and
      // running.
      getView().getActivity().runOnUiThread(new Runnable() {
        @Override
        public void run() {
          if (!isViewAttached()) {
            return;
          }
          if (mDataManager != null) {
            // Marks the finished chapter in the list; the book id is passed as a string, matching
            // the cartoon path's string ids.
            mDataManager.updateDownloadStatus(String.valueOf(bookId), chapterId);
            getView().notifyDataSetChanged();
          }
        }
      });
    }

    @Override
    public void onError(int bookId, int chapterId, Exception exception) {
      updateBubbleCount();
    }

    @Override
    public void onStart(int bookId, int chapterId) {
      updateBubbleCount();
    }

    @Override
    public void onStop(int bookId, int chapterId) {
      updateBubbleCount();
    }

    @Override
    public void onWait(int bookId, int chapterId) {
      updateBubbleCount();
    }
  };

  /**
   * Reflects queue changes: enqueued tasks are marked selected, skipped tasks disable the download
   * button, and cleared tasks are unmarked with the bubble recounted.
   */
  private BatchDownloaderManager.EnqueueObserver mOperationListener = new BatchDownloaderManager.EnqueueObserver() {
    @Override
    public void onEnqueueSuccess(final List<DownloadTask> tasks) {
      if (!isViewAttached()) {
        return;
      }
      getView().getActivity().runOnUiThread(new Runnable() {
        @Override
        public void run() {
          if (!isViewAttached()) {
            return;
          }
          if (mDataManager != null) {
            mDataManager.updateSelectionStatus(tasks, true);
            getView().notifyDataSetChanged();
          }
        }
      });
    }

    @Override
    public void onEnqueueSkipped(List<DownloadTask> noQueueTasks) {
      if (!isViewAttached()) {
        return;
      }
      getView().getActivity().runOnUiThread(new Runnable() {
        @Override
        public void run() {
          if (!isViewAttached()) {
            return;
          }
          getView().disableDownloadButton();
        }
      });
    }

    @Override
    public void onTaskCleared(final int bookId, final int chapterId) {
      if (!isViewAttached()) {
        return;
      }
      getView().getActivity().runOnUiThread(new Runnable() {
        @Override
        public void run() {
          if (!isViewAttached()) {
            return;
          }
          if (mDataManager != null) {
            mDataManager.updateSelectionStatus(bookId, chapterId);
            getView().notifyDataSetChanged();
          }
          // Recounts from the manager, whereas onAllTasksCleared sets the bubble straight to 0
          // without asking it.
          int count = mDownloadManager.getNoneFinishTaskCount();
          getView().updateBubbleCount(count);
        }
      });

    }

    @Override
    public void onAllTasksCleared(final ArrayList<DownloadTask> tasks) {
      if (!isViewAttached()) {
        return;
      }

      getView().getActivity().runOnUiThread(new Runnable() {
        @Override
        public void run() {
          if (!isViewAttached()) {
            return;
          }
          if (mDataManager != null) {
            mDataManager.updateSelectionStatus(tasks, false);
            getView().notifyDataSetChanged();
          }
          getView().updateBubbleCount(0);
        }
      });
    }
  };

  /**
   * Works in two passes over the checked items (check status 1). The first gathers checked
   * non-asset chapter ids into needFetch and sets canDownload on checked asset ChapterBeans. If
   * needFetch has ids and a processor exists, the full list goes to multiFeeWithCheckNetwork and
   * no tasks are built here; otherwise each checked chapter becomes a batch DownloadTask. Example:
   * checked ids 5, 6, 7 where only 6 is not an asset gives needFetch [6] and the fee path; if all
   * three are assets, three tasks start and the book is added to the shelf.
   */
  private void doVoiceBuyAndDownload() {
    if (mDataManager == null) {
      return;
    }
    List<DownloadData> list = mDataManager.getChapterList();
    if(list == null){
      return;
    }
    BookActionTracker.onBuyAndDownload(mReqType, mBookId);
    ArrayList<Integer> needFetch = new ArrayList<Integer>();
    for (DownloadData chapterBean : list) {
      boolean isChecked = chapterBean.getCheckedStatus() == 1;
      if (!isChecked) {
        continue;
      }
      boolean isAsset = chapterBean.isAsset();
      if (!isAsset) {
        needFetch.add(chapterBean.getChapterId());
      } else if (chapterBean instanceof ChapterBean) {
        ((ChapterBean) chapterBean).canDownload = true;
      }
    }
    if (!needFetch.isEmpty() && mProcessor != null) {
      mDownloadManager.multiFeeWithCheckNetwork(mProcessor, needFetch, (List) mDataManager.getChapterList());
    } else {
      List<DownloadTask> tasks = new ArrayList<>();
      for (DownloadData chapterBean : list) {
        boolean isChecked = chapterBean.getCheckedStatus() == 1;
        if (!isChecked) {
          continue;
        }
        DownloadTask downloadTask = new DownloadTask(mBookId, mBookName, chapterBean.getChapterId(), chapterBean.getChapterName(), mReqType);
        downloadTask.isBatchTask = true;
        tasks.add(downloadTask);
      }
      // The toast shows only when Device.getNetType() returns 3; the tasks are started in either
      // case.
      if (Device.getNetType() == 3) {
        PluginRely.showToast(R.string.response_download_task_added);
      }
      mDownloadManager.startDownloadListWithCheckNetwork(tasks);
      if (mProcessor != null) {
        mProcessor.insertBook(mBookId, mBookName, mReqType, mAuthor);
      }
    }
  }

  public SelectionsPresenter(SelectionsFragment fragment) {
    super(fragment);
  }

  /**
   * Acts only when local is 2, 3 or 4. onFinish is posted to the UI thread while onParser is
   * called directly on the callback's thread, so paint queuing does not wait for the list to
   * render; both are skipped when the view is detached.
   */
  private CartoonLoadListener mCartoonPaintListListener = new CartoonLoadListener() {
    @Override
    public void onLoadFinish(int local, final ParserPaints paints, String errormsg) {
      if (local == 2 || local == 3 || local == 4) {
        if (!isViewAttached()) {
          return;
        }
        getView().getActivity().runOnUiThread(new Runnable() {
          @Override
          public void run() {
            if (!isViewAttached()) {
              return;
            }
            onFinish(paints);
          }
        });
        onParser(paints);
      }
    }
  };

  /**
   * Unregisters everything onCreate and onActivityCreated registered; it uses mDownloadManager
   * directly, so onActivityCreated must have run first.
   */
  @Override
  public void onDestroy() {
    super.onDestroy();
    if (getView() != null && getView().getActivity() != null) {
      getView().getActivity().unregisterReceiver(mReceiver);
    }
    ActionManager.unregisterBroadcastReceiver(mActionReceiver);
    mDownloadManager.removeDownloadObserver(mDownloadCallback);
    mDownloadManager.removeTaskEnqueuObserver(mOperationListener);
  }

  /**
   * Arguments are read first; the URL's query parameters fill only fields still 0 or empty
   * afterwards. Example: arguments with reqType 0 and url "?reqType=26&id=100" give mReqType 26
   * and mBookId 100. For type 28 the id argument is a string; a non-numeric value makes
   * Integer.parseInt throw NumberFormatException, as it does for the URL parameters.
   */
  @Override
  public void onCreate(Bundle savedInstanceState) {
    if (getView() != null && getView().getArguments() != null) {
      mBookName = getView().getArguments().getString("name");
      mReqType = getView().getArguments().getInt("reqType");
      mLoadType = getView().getArguments().getInt("type");
      mProgramList = getView().getArguments().getString("programList");
      mTotalCount = getView().getArguments().getInt("totalCount");
      mChannelTotalCount = getView().getArguments().getString("realCounts");
      if (28 == mReqType) {
        String s = getView().getArguments().getString("id");
        if (!StringUtil.isEmpty(s)) {
          mBookId = Integer.parseInt(s);
        }
      } else {
        mBookId = getView().getArguments().getInt("id");
      }
      String url = getView().getArguments().getString("url");
      if (!TextUtils.isEmpty(url)) {
        Uri uri = Uri.parse(url);
        if (mReqType == 0) {
          String reqType = uri.getQueryParameter("reqType");
          if (!TextUtils.isEmpty(reqType)) {
            mReqType = Integer.parseInt(reqType);
          }
        }
        if (mBookId == 0) {
          String id = uri.getQueryParameter("id");
          if (!TextUtils.isEmpty(id)) {
            mBookId = Integer.parseInt(id);
          }
        }
        if (mLoadType == 0) {
          String type = uri.getQueryParameter("type");
          if (!TextUtils.isEmpty(type)) {
            mLoadType = Integer.parseInt(type);
          }
        }
        if (mTotalCount == 0) {
          String totalCount = uri.getQueryParameter("totalCount");
          if (!TextUtils.isEmpty(totalCount)) {
            mTotalCount = Integer.parseInt(totalCount);
          }
        }
        if (TextUtils.isEmpty(mBookName)) {
          mBookName = uri.getQueryParameter("name");
        }
        if (TextUtils.isEmpty(mProgramList)) {
          mProgramList = uri.getQueryParameter("programList");
        }
        if (TextUtils.isEmpty(mChannelTotalCount)) {
          mChannelTotalCount = uri.getQueryParameter("realCounts");
        }
      }
    }
    // Created only after every id and type has been resolved, since the factory keys on the final
    // mReqType and mBookId.
    mProcessor = DownloadProcessorFactory.create(mReqType, mBookId);
    IntentFilter filter = new IntentFilter();
    filter.addAction("action_batch_download_check");
    filter.addAction("action_batch_download_query_asset");
    filter.addAction("action_batch_download_add_bookshelf");
    filter.addAction("action_cartoon_check");
    ActionManager.registerBroadcastReceiver(mActionReceiver, filter);
    if (28 != mReqType) {
      BookActionTracker.onShowSelections(mReqType, mBookId);
    }else {
      BookActionTracker.onShowCartoonSelections(mBookId);
    }
    if (null != getView() && null != getView().getActivity()) {
      // Registered only when an activity exists, the same condition onDestroy checks before
      // unregistering.
      getView().getActivity().registerReceiver(mReceiver, new IntentFilter("action_login"));
    }
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // Observers are added before any data loads so that events arriving during the load already
    // reach this presenter.
    mDownloadManager = BatchDownloaderManager.instance();
    mDownloadManager.addDownloadObserver(mDownloadCallback);
    mDownloadManager.addTaskEnqueuObserver(mOperationListener);
    if (savedInstanceState != null && savedInstanceState.getSerializable("data") != null) {
      // A saved state without a "data" entry falls through to loadData below.
      List<T> mList = (List) savedInstanceState.getSerializable("data");
      mDataManager = new DownloadDataManager(mList);
      if (isViewAttached()) {
        if (mList != null && !mList.isEmpty()) {
          getView().setSelectionData(mList);
          getView().notifyDataSetChanged();
        } else {
          getView().updateLoadingState(false, true);
        }
      }
      // Counts and storage are restored from the bundle rather than recomputed from the list; the
      // keys match those written in onSaveInstanceState.
      mDataManager.setSelectCount(savedInstanceState.getInt("SelectCount"));
      mDataManager.setNeedBuyCount(savedInstanceState.getInt("NeedBuyCount"));
      mDataManager.setSelectStorageSpace(savedInstanceState.getLong("SelectStorageSpace"));
      mAuthor = savedInstanceState.getString("author");
    } else {
      loadData();
    }
  }

  /**
   * onPause resets the processor and onResume restores it, so the two calls stay paired across
   * each pause.
   */
  @Override
  public void onPause() {
    super.onPause();
    if (mProcessor != null) {
      mProcessor.reset();
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    if (mProcessor != null) {
      mProcessor.restore();
    }
    // For cartoons the bubble comes from the cartoon download manager's count for this book rather
    // than the batch manager's.
    if (28 == mReqType) {
      onRefreshRedPoint();
    }
    if (mDataManager != null) {
      mDataManager.updateDownloadStatusOnResume();
      getView().notifyDataSetChanged();
    }
    // Assets are queried again on every resume, so purchases made on another screen show up on
    // return.
    queryAssetsList();
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    if (outState == null) {
      return;
    }
    super.onSaveInstanceState(outState);
    // The author is always saved; the list is saved only when present, so a restore without it
    // falls back to loadData.
    outState.putString("author", mAuthor);
    if (mDataManager != null) {
      if (mDataManager.getChapterList() != null) {
        outState.putSerializable("data", (ArrayList) mDataManager.getChapterList());
      }
      outState.putInt("SelectCount", mDataManager.getSelectCount());
      outState.putInt("NeedBuyCount", mDataManager.getNeedBuyCount());
      outState.putLong("SelectStorageSpace", mDataManager.getSelectStorageSpace());
    }
  }

  /**
   * Shows the loading state, then starts the request matching the type. For 26 and 27 a provided
   * program list is parsed locally with realCounts as the total (-1 when empty), otherwise
   * chapters are fetched cache-first; results go to mChapterListener. Type 28 starts a
   * CartoonLoadTask whose result goes to mCartoonPaintListListener. Any other type starts nothing
   * and leaves the loading state on.
   */
  public void loadData() {
    getView().updateLoadingState(true, false);
    switch (mReqType) {
      case 26:
      case 27:
        if (!StringUtil.isEmpty(mProgramList)) {
          if (mProcessor != null) {
            mProcessor.parseChapters(HttpChannel.CacheMode.CACHE_ELSE_NET.getRequstType(),
              StringUtil.isEmpty(mChannelTotalCount) ? -1 : Integer.parseInt(mChannelTotalCount), mProgramList, mChapterListener);
          }
        } else {
          if (mProcessor != null) {
            mProcessor.loadChapters(HttpChannel.CacheMode.CACHE_ELSE_NET.getRequstType(), mChapterListener);
          }
        }
        // The bubble is set right away from the batch manager without waiting for the chapter
        // request.
        int count = mDownloadManager.getNoneFinishTaskCount();
        getView().updateBubbleCount(count);

        break;
      case 28:
        CartoonLoadTask.LoadParams params = new CartoonLoadTask.LoadParams(true, false, String.valueOf(mBookId));
        CartoonLoadTask loadTask = new CartoonLoadTask(params);
        loadTask.setListener(mCartoonPaintListListener);
        loadTask.start();
        break;
    }
  }

  /**
   * Runs on the UI thread. Each paint whose file exists at its paint path is marked downloaded.
   * The first and last paints' chapter ids become the asset range before queryAssetsList is
   * called. Example: paints with chapter ids 10 to 25 give a range of 10 to 25. An empty or null
   * list shows the second loading flag and leaves any previous data manager in place.
   */
  private void onFinish(ParserPaints paints) {
    if (!isViewAttached()) {
      return;
    }
    getView().updateLoadingState(false, false);
    List<CartoonPaint> mCartoonPaints = paints == null ? null : paints.getPaints();
    if (mCartoonPaints == null || mCartoonPaints.isEmpty()) {
      getView().updateLoadingState(false, true);
    } else {
      for (CartoonPaint cartoonPaint : mCartoonPaints) {
        if (FILE.isExist(PATH.getPaintPath(String.valueOf(mBookId), String.valueOf(cartoonPaint.mPaintId)))) {
          cartoonPaint.setDownloaded();
        }
      }
      mStartCpId = mCartoonPaints.get(0).getChapterId();
      mEndCpId = mCartoonPaints.get(mCartoonPaints.size() - 1).getChapterId();
      mDataManager = new DownloadDataManager(mCartoonPaints);
      mDataManager.updateDownloadStatusOnResume();
      getView().setSelectionData(mCartoonPaints);
      onRefreshRedPoint();
      queryAssetsList();
    }
  }

  /**
   * On a TaskExecutor thread, prepares the cartoon's download helper, then creates a paint tasker
   * for each listed paint, checked or not, that is not already queued and has a non-empty save
   * path; prepare must precede getSavePath. Taskers are added in one batch, and only when at least
   * one was created.
   */
  private void onParser(ParserPaints paints) {
    final List<CartoonPaint> mPaints = paints == null ? null : paints.getPaints();
    TaskExecutor.execute(new Runnable() {
      @Override
      public void run() {
        String bookId = String.valueOf(mBookId);
        int size = mPaints == null ? 0 : mPaints.size();
        ArrayList<CartoonPaintTasker> paintTaskerList = new ArrayList<>();
        CartoonDownloadHelper.getInstance().prepare(bookId);
        for (int i = 0; i < size; i++) {
          CartoonPaint cpaint = mPaints.get(i);
          if (CartoonDownloadManager.getInstance().isInDownloadQueue(bookId, cpaint.mPaintId)) {
            continue;
          }
          String savePath = CartoonDownloadHelper.getInstance().getSavePath(bookId, cpaint.mPaintId);
          if (TextUtils.isEmpty(savePath)) {
            continue;
          }
          CartoonPaintTasker paintTasker = CartoonDownloadManager.getInstance().createPaintTasker(bookId, cpaint.mPaintId, "", savePath);
          paintTaskerList.add(paintTasker);
        }
        if (paintTaskerList.size() > 0) {
          CartoonDownloadManager.getInstance().addPaintTaskers(bookId, paintTaskerList, 2);
        }
      }
    });
  }

  /**
   * Applies the check action to the whole list, then pushes the updated list to the adapter and
   * refreshes the view.
   */
  public void checkAll(int action, boolean isCheck) {
    if (mDataManager != null) {
      mDataManager.checkAll(action, isCheck);
      getView().updateAdapterData(mDataManager.getChapterList());
      getView().refreshAfterRemove();
    }
  }


  /**
   * Type 28 goes to the cartoon purchase flow; every other type takes the voice download flow.
   */
  public void clickBuyAndDownload() {
    if (28 == mReqType) {
      doCartoonBuyAndDownload();
    } else {
      doVoiceBuyAndDownload();
    }

  }

  /**
   * Asks the processor for the asset ids; a CartoonAssetLoader first receives the paint range,
   * which is 0 to 0 until onFinish runs. On success the data manager marks those ids as assets and
   * the list redraws; failure only logs and cancel does nothing. It is called after loading, on
   * resume, on login and on the query-asset broadcast.
   */
  private void queryAssetsList() {
    if (mProcessor != null) {
      if (mProcessor instanceof CartoonAssetLoader) {
        ((CartoonAssetLoader) mProcessor).setRange(mStartCpId, mEndCpId);
      }
      mProcessor.loadAssets(new ActionCallback<List<Integer>>() {
        @Override
        public void onActionFailed(List<Integer> data) {
          if(!isViewAttached()){
            return;
          }
          LOG.E(TAG, "onActionFailed ");
        }

        @Override
        public void onActionSuccess(List<Integer> paints) {
          if(!isViewAttached()){
            return;
          }
          if (mDataManager != null) {
            mDataManager.updateAsset(paints);
            getView().notifyDataSetChanged();
          }
        }

        @Override
        public void onActionCancel(List<Integer> data) {
          if(!isViewAttached()){
            return;
          }

        }
      });
    }
  }

  public int getBookId() {
    return mBookId;
  }

  /**
   * These getters return 0, or {0, 0} for the counts pair, when no data has loaded.
   */
  public long getSelectionStorage() {
    return mDataManager != null ? mDataManager.getHotFixSelectStorageSpace() : 0;
  }

  public int getBuyCount() {
    return mDataManager != null ? mDataManager.getNeedBuyCount() : 0;
  }

  public int[] getHotFixSelectCount(){
    return mDataManager != null ? mDataManager.getHotFixSelectCount() : new int []{0,0};
  }

  /**
   * The download screen receives only the request type, not the book id.
   */
  public void jumpDownloadFragment() {
    if (!isViewAttached()) {
      return;
    }
    BookActionTracker.onJumpDownload(mReqType, mBookId);
    DownloadFragment fragment = new DownloadFragment();
    Bundle args = new Bundle();
    args.putInt("reqType", mReqType);
    fragment.setArguments(args);
    getView().getCoverFragmentManager().startFragment(fragment);
  }

  /**
   * The count is read inside the runnable so it reflects the manager's state when the UI thread
   * runs, not when the event fired.
   */
  private void updateBubbleCount() {
    if (!isViewAttached()) {
      return;
    }
    getView().getActivity().runOnUiThread(new Runnable() {
      @Override
      public void run() {
        if (!isViewAttached()) {
          return;
        }
        getView().updateBubbleCount(mDownloadManager.getNoneFinishTaskCount());
      }
    });
  }

  public int getReqType() {
    return mReqType;
  }

  public String getBookName() {
    return mBookName;
  }

  /**
   * Returns 0 for any position while no data manager exists.
   */
  public int getCheckedStatus(int position) {
    return mDataManager != null ? mDataManager.getCheckedStatus(position) : 0;
  }

  public int getSelectionCount() {
    return (mDataManager != null ? mDataManager.mSelectCount : 0);
  }

  /**
   * Requires an attached activity; it is not null-checked here.
   */
  public String getTitle(){
    return this.getView().getActivity().getString(R.string.selections_title);
  }

  /**
   * A network type of -1 shows a toast and stops. Type 3 goes straight to the purchase page. Any
   * other type first makes sure the cartoon download manager has loaded (sIsLoaded), so the queue
   * check in cartMultiFeeWithCheckNetwork sees the real queue.
   */
  private void doCartoonBuyAndDownload() {
    if (mDataManager == null || mDataManager.getChapterList() == null) {
      return;
    }
    int mType = Device.getNetType();
    if (mType == -1) {
      APP.showToast(R.string.reminder_update_fail);
      return;
    }
    if (mType == 3) {
      cartMultiFeeWithCheckNetwork();
    } else {
      if (!CartoonDownloadManager.sIsLoaded) {
        CartoonDownloadManager.getInstance().load(new Runnable() {

          @Override
          public void run() {
            cartMultiFeeWithCheckNetwork();
          }
        });
      } else {
        cartMultiFeeWithCheckNetwork();
      }
    }
  }

  /**
   * Builds a comma-separated list of checked paints that are neither queued nor already on disk,
   * drops the trailing comma and opens the cartoon batch purchase page with the book id and that
   * list. Example: checked ids 4, 7 and 9 with 7 on disk give "4,9". If nothing qualifies,
   * chapters is empty but the page still opens.
   */
  private void cartMultiFeeWithCheckNetwork() {
    List<DownloadData> chapters = mDataManager.getChapterList();
    StringBuilder cpaintIds = new StringBuilder();
    for (DownloadData paint : chapters) {
      if (!(paint.getCheckedStatus() == 1)) {
        continue;
      }
      if (CartoonDownloadManager.getInstance().isInDownloadQueue(paint.getBookId(), paint.getChapterId())) {
        continue;
      }
      String path = VoiceDownloadManager.getInstance().getPathManager(28).getChapterFilePath(paint.getBookId(), paint.getChapterId());
      if (FILE.isExist(path)) {
        continue;
      }
      paint.isAsset();
      cpaintIds.append(paint.getChapterId()).append(",");
    }
    int charAt = cpaintIds.length();
    if (charAt > 0) {
      cpaintIds.deleteCharAt(charAt - 1);
    }
    if (isViewAttached() && null != getView() && null != getView().getActivity()) {
      String param = "&bid=" + mBookId + "&chapters=" + cpaintIds.toString();
      CartoonUtil.openReFee(getView().getActivity(), URL.appendURLParam(URL.URL_CARTOON_BATCH + param));
    }
  }

  /**
   * Cartoon download messages: 910004 and 910003 report failure or success to the cartoon download
   * manager before refreshing; 910005 to 910007 only refresh; 204 cancels the task whose book id
   * string is in obj and whose paint id is in arg1. The local String mBookId in that case is the
   * message's obj, not the field. Unhandled codes go to the superclass.
   */
  @Override
  public boolean handleMessage(Message message) {
    boolean isHandled = false;
    switch (message.what) {
      case 910004:
        CartoonDownloadResult cartoonDownloadResult = (CartoonDownloadResult) (message.obj);
        CartoonDownloadManager.getInstance().onDownloadFail(cartoonDownloadResult);
        onDownloadStatusChange(cartoonDownloadResult);
        isHandled = true;
        break;
      case 910003:
        cartoonDownloadResult = (CartoonDownloadResult) (message.obj);
        CartoonDownloadManager.getInstance().onDownloadSuccess(cartoonDownloadResult);
        onDownloadStatusChange(cartoonDownloadResult);
        isHandled = true;
        break;
      case 910005:
      case 910006:
      case 910007:
        cartoonDownloadResult = (CartoonDownloadResult) (message.obj);
        onDownloadStatusChange(cartoonDownloadResult);
        isHandled = true;
        break;
      case 204:
        String mBookId = (String) (message.obj);
        CartoonDownloadManager.getInstance().cancelTask(mBookId, message.arg1);
        isHandled = true;
        break;
    }
    if (isHandled) {
      return true;
    }
    return super.handleMessage(message);
  }

  /**
   * Ignores results for other books (compared as strings) and results with status 1. Status 4
   * marks the paint downloaded before the view refreshes and updates the timestamp afterwards; any
   * other status still refreshes the list and the bubble.
   */
  private void onDownloadStatusChange(CartoonDownloadResult cartoonDownloadResult) {
    if (cartoonDownloadResult == null) {
      return;
    }
    if (!String.valueOf(mBookId).equals(cartoonDownloadResult.mCartoonId)) {
      return;
    }
    if (mDataManager == null || cartoonDownloadResult.mDOWNLOAD_INFO == null) {
      return;
    }
    if (cartoonDownloadResult.mDOWNLOAD_INFO.downloadStatus == 1) {
      return;
    }
    if (cartoonDownloadResult.mDOWNLOAD_INFO.downloadStatus == 4) {
      mDataManager.updateDownloadStatus(cartoonDownloadResult.mCartoonId, cartoonDownloadResult.mPaintId);
    }
    if (isViewAttached()) {
      getView().refreshAfterRemove();
    }
    onRefreshRedPoint();
    if (cartoonDownloadResult.mDOWNLOAD_INFO.downloadStatus == 4) {
      mDataManager.updateTimeStamp(cartoonDownloadResult.mCartoonId);
    }
  }

  /**
   * The bubble shows the cartoon manager's downloading count for this book, which the batch
   * manager's count does not include.
   */
  private void onRefreshRedPoint() {
    if (!isViewAttached()) {
      return;
    }
    int count = CartoonDownloadManager.getInstance().getDownloadingCount(String.valueOf(mBookId));
    getView().updateBubbleCount(count);
  }
}
