package com.torbedor.iReader.read.ui;

import android.content.Intent;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.collection.ArrayMap;
import com.vellelor.iReaderFree.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.Entrance.Plugin;
import com.torbedor.iReader.JNI.core;
import com.torbedor.iReader.JNI.runtime.LayoutCore;
import com.torbedor.iReader.JNI.ui.JNIEventCallback;
import com.torbedor.iReader.JNI.ui.JNIHtmlItem;
import com.torbedor.iReader.JNI.ui.JNIMessageStrs;
import com.torbedor.iReader.JNI.ui.JNITokenLoader;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.Plug.Tts.TTSStatus;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.GlobalObserver;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.core.ebk3.ChapterCacheManager;
import com.torbedor.iReader.online.ui.ActivityFee;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.Book.BaseBook;
import com.torbedor.iReader.read.Book.SerializedEpubBook;
import com.torbedor.iReader.read.TtsNew.TTSEntryUtils;
import com.torbedor.iReader.read.TtsNew.listener.TTSEntryCallback;
import com.torbedor.iReader.setting.ui.ActivityMySetting;
import com.torbedor.iReader.task.ReadDurationTracker;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.StringUtil;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.presenter.BookBrowserPresenter;
import com.torbedor.iReader.ui.view.widget.dialog.AlertDialogController;
import com.torbedor.iReader.ui.view.widget.dialog.IDefaultFooterListener;
import com.torbedor.iReader.ui.window.ReadMenu_Bar;
import com.torbedor.iReader.voice.entity.BookBrowserAudioBean;

import java.io.File;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Map;

public class BookBrowserFragment extends BaseFragment<BookBrowserPresenter>
    implements GlobalObserver.EpubFontSwitchObserver, JNIEventCallback, JNITokenLoader,
    BookBrowserCallback {
  String bookId;
  public BaseBook book;
  ReadMenu_Bar readMenuBar;

  public LayoutCore layoutCore;
  private boolean isBuyPending;

  private boolean inListenAndReadMode;

  private boolean isPending;
  private boolean isActive;

  private boolean audioVisible;
  private boolean audioChecked;
  private boolean isHandled;

  private com.torbedor.iReader.ui.view.bookCityWindow.BookCityPanel bookCityCallback;
  private Rect pageRect;
  /**
   * Starts at -1, so ConfigChangeListener applies no change until this holds an index contained in
   * ids.
   */
  int chapterIndex = -1;
  private ReadDurationTracker readTimer;


  boolean hasAddedToShelf;

  private BookBrowserAudioLayout audioLayout;

  BookBrowserAudioBean audioBean;

  private BookBrowserHelper endPageWindow;
  private String extraText;
  private BookBrowserDelegate autoScrollHelper;

  public void showPushPermissionDialog() {
    AlertDialogController mAlertDialogController = new AlertDialogController();
    String msg = getString(R.string.warn_push_permission);
    mAlertDialogController.setListenerResult(new IDefaultFooterListener() {
      @Override public void onEvent(int event, Object arg) {
        // Event 12 only reports a cancel click and returns; it does not need an activity.
        if (event == 12) {
          if (book != null && book.getBookItem() != null) {
            ArrayMap<String, String> map = new ArrayMap<>();
            map.put("page_type", "reading");
            map.put("page_name", book.getBookItem().mName);
            map.put("page_key", book.getBookItem().mBookID + "");
            //触发区域
            map.put("cli_res_type", "cancel");
            map.put("block_type", "window");
            map.put("block_name", "禁用提示弹窗");
            map.put("block_id", "");
            map.put("block_pos", "");
            PluginRely.clickEvent(map, true, null);
          }
          return;
        }
        // The dialog may answer after the fragment has detached, so settings are opened only with
        // a live activity.
        if (getActivity() == null) {
          return;
        }
        // Only event 11 opens settings (request code 36866) and reports "set".
        boolean isSetting = event == 11 ? true : false;
        if (isSetting) {
          Intent intent = new Intent(getActivity(), ActivityMySetting.class);
          getActivity().startActivityForResult(intent, 36866);
          PluginRely.overridePendingTransition();

          if (book != null && book.getBookItem() != null) {
            ArrayMap<String, String> map = new ArrayMap<>();
            map.put("page_type", "reading");
            map.put("page_name", book.getBookItem().mName);
            map.put("page_key", book.getBookItem().mBookID + "");
            //触发区域
            map.put("cli_res_type", "set");
            map.put("block_type", "window");
            map.put("block_name", "禁用提示弹窗");
            map.put("block_id", "");
            map.put("block_pos", "");
            PluginRely.clickEvent(map, true, null);
          }
        }
      }
    });
    mAlertDialogController.showDialog(getActivity(), msg, "", getString(R.string.op_no),
        getString(R.string.op_go_to_settings), true, true);

    // The exposure event is sent after the dialog is shown. Each report requires a book with a
    // book item.
    if (book != null && book.getBookItem() != null) {
      ArrayMap<String, String> map = new ArrayMap<>();
      map.put("page_type", "reading");
      map.put("page_name",book.getBookItem().mName);
      map.put("page_key", book.getBookItem().mBookID + "");
      //触发区域
      map.put("cli_res_type", "expose");
      map.put("block_type", "window");
      map.put("block_name", "禁用提示弹窗");
      map.put("block_id", "");
      map.put("block_pos", "");
      PluginRely.showEvent(map, true, null);
    }
  }
  public BookBrowserHelper getHelper() {
    // Created lazily on first use and reused afterwards.
    if (this.endPageWindow == null) {
      this.endPageWindow = new BookBrowserHelper(this);
    }
    return endPageWindow;
  }


  /**
   * The flag is stored in hasAddedToShelf.
   */
  public void setFromReadAndListen(boolean fromReadAndListen) {
    hasAddedToShelf = fromReadAndListen;
  }

  public void showDictUpdateDialog() {
    APP.showDialog_custom(getString(R.string.ask_tital),
        getString(R.string.dict_dlg_has_update_message), R.array.alert_btn_tip_update_tts,
        new IDefaultFooterListener() {
          @Override public void onEvent(int which, Object obj) {
            switch (which) {
              case 1:
                break;
              // Only event 11 starts the dictionary plugin; every other event just closes.
              case 11:
                Plugin.startPluginDICT(getActivity());
              default:
                break;
            }
          }
        }, true, null);
  }

   public boolean isInListenAndRead() {
    return inListenAndReadMode;
  }

  public void showAudioEntry(final BookBrowserAudioBean audioBean, boolean isShowPlayIcon) {
    // Marked checked even when the entry ends up hidden.
    audioChecked = true;
    // bookId must be numeric, since Integer.valueOf throws on anything else. A null bean, an empty
    // or non-positive id, or a blank name hides the entry.
    if (audioBean == null
        || TextUtils.isEmpty(audioBean.bookId)
        || Integer.valueOf(audioBean.bookId) <= 0
        || StringUtil.isBlank(audioBean.bookName)) {
      hideAudioEntry();
      audioVisible = false;
    } else if (audioLayout != null) {
      audioVisible = true;
      this.audioBean = audioBean;
      audioLayout.bindData(audioBean);
      audioLayout.setOnClickListener(new View.OnClickListener() {
        @Override
        @SensorsDataInstrumented
        public void onClick(View view) {
          openClubDetail(audioBean);
          SensorsDataAutoTrackHelper.trackViewOnClick(view);
        }
      });

      audioLayout.setButtonClickListener(new View.OnClickListener() {
        @Override
        @SensorsDataInstrumented
        public void onClick(View view) {
          if (audioBean.isPlaying()) {
            audioLayout.pauseAudio();
          } else {
            if (Device.getNetType() == -1) {
              APP.showToast(R.string.tip_net_error);
              // The click is tracked on this early return as well as at the end.
              SensorsDataAutoTrackHelper.trackViewOnClick(view);
              return;
            }
            // Tries to resume the last chapter first and falls back to playing the book from the
            // bean.
            boolean isContinue = audioLayout.playLastChapter(mPresenter);
            if (!isContinue) {
              mPresenter.playAudioBook(audioBean, true);
            }
          }
          SensorsDataAutoTrackHelper.trackViewOnClick(view);
        }
      });
      audioLayout.setVisibility(View.VISIBLE);
    }
  }

  public void onPackOrder(final int buyType, boolean isSerialAutoPay) {
    // A net type of -1 aborts with the network error toast.
    if (Device.getNetType() == -1) {
      APP.showToast(R.string.tip_net_error);
      return;
    }

    Intent intent = new Intent(getActivity(), ActivityFee.class);
    intent.putExtra("start_from", 1);
    intent.putExtra("FullScreen", false);
    String feeUrl;
    // Falls back to 0 when the core has no book property.
    int bookID = layoutCore.getBookProperty() != null ? layoutCore.getBookProperty().getBookId() : 0;
    if (!isSerializedBook()) {
      final int currentReadCap = core.getPositionChapIndex(layoutCore.getPosition()) + 1;
      int chapID = currentReadCap;

      String dirPath = PATH.getChapDir();
      File dir = new File(dirPath);
      // Aborts before opening the fee page when the chapter directory does not exist.
      if (!dir.exists()) {
        APP.showToast(APP.getString(R.string.pack_accept_fail));
        return;
      }

      // Walks forward from the chapter after the current one and stops at the first chapter the
      // core reports missing that also has no file on disk. If none qualifies, chapID ends equal
      // to the chapter count.
      for (; book.getChapterCount() > chapID; chapID++) {
        String chapPath = PATH.getChapPathName(bookID, chapID);
        LOG.I("LOG", "bookID:" + bookID + " chapID:" + chapID);
        boolean miss = layoutCore.isMissingChap(chapID);
        File file = new File(chapPath);
        if (miss && !file.exists()) {
          break;// 找到第一个没下过的章节
        }
      }
      // cid is sent as chapID + 1. For example, current index 4 gives chapID 5; with 5 and 6
      // present and 7 missing, cid is 8.
      feeUrl = URL.URL_PACKORDER
          + "&bid="
          + bookID
          + "&cid="
          + (chapID + 1)
          + "&pk=client_bkOrder"
          + "&pca=ReadMenu"
          + "&vBuy="
          + buyType;
    } else {
      int beginchapID = book.getCurChapIndex() + 1;
      int chapID2 = beginchapID;
      if(layoutCore.isHtmlFeePageCur()){
        chapID2 = book.getCurChapIndex() + 1;
      }
      // This cast requires book to be a SerializedEpubBook whenever isSerializedBook() is true, or
      // it throws ClassCastException. The catalog check is zero-based (chapID2 - 1), and cid is
      // sent without adding 1.
      for (; book.getChapterCount() > chapID2
          && !((SerializedEpubBook) book).isCatalogMissing(chapID2 - 1); chapID2++) {
      }
      // Set only on the serialized path.
      isBuyPending = true;

      feeUrl = URL.URL_PACKORDER
          + "&bid="
          + bookID
          + "&cid="
          + chapID2
          + "&pk="
          + (isSerialAutoPay ? "client_downchapter" : "client_bkOrder")
          + "&pca=ReadMenu"
          + "&vBuy="
          + buyType;
    }

    // Registered before the fee activity starts (request code 4096).
    com.torbedor.iReader.ui.view.bookCityWindow.BookCityManager.getInstance().register(bookCityCallback);
    intent.putExtra("feeUrl", feeUrl);
    startActivityForResult(intent, 4096);
    Util.overridePendingTransition(getActivity(), R.anim.slide_in_bottom_500, 0);

    Map<String, String> map = new ArrayMap<>();
    map.put("page_type", "reading");
    map.put("page_key", bookId);
    map.put("cli_res_type", "buy");
    BEvent.clickEvent(map, true, null);
  }

  private final void onJniMessage(JNIMessageStrs idMsg, int msg, int arg1) {
  }

  private void onAutoScrollChanged(boolean scroll) {
  }

  private boolean isLoadingChapter() {
    return false;
  }

  private void refreshPage() {
  }

  private void setPageFlipEnabled(boolean enabled) {
  }

  private String getFlipModeName(int type) {
    switch (type) {
      case 0:
        return "无翻页效果";
      case 1:
        return "仿真翻页";
      case 2:
        return "覆盖翻页";
      case 3:
        return "上下翻页";
      // Types outside 0–3 have no name and return null.
      default:
        return null;
    }
  }

  private void openLinkPage(String url, boolean hideWebViewBookMark, boolean enableListen) {
  }

  private void updateReadMode(boolean useSystemBrightness) {
  }

  private void resetAudioState() {
  }

  private void showTipDialog(String msg, String charge_notice) {
  }

  private void onChapterDownloaded(String folderPath) {
  }

  private void hideAudioEntry() {
  }

  final void onReadMenuHidden() {
  }

  private void reportClickEvent(String pageType, String blockId2, String blockName2,String posId) {
  }

  private final void releaseTimers() {

  }


  private boolean isAudioPlaying() {
    return false;
  }

  private final void onAdTouch(JNIMessageStrs idMsg, Rect fullScreen) {
  }

  public String getChannelName() {
    return "VIDEOFREE";
  }

  public void onBookLoaded() {
  }

  @Override
  protected boolean enableGesture() {
    return false;
  }


  @Override
  public JNIHtmlItem onLoadPageAdHtml(int offsetX, int width, RectF topRect, RectF bottomRect, int pageCounts, boolean plugin) {
    return null;
  }

  @Override
  public JNIHtmlItem onLoadPagePatchHtml(int top, int rightBottom, boolean textOrEpubChapterId,
      boolean cartoon) {
    return null;
  }


  @Override
  public void onNightChanged() {
  }

  static class BrightnessHelper {

    private static Field brightnessField;

    /**
     * The reflected field is cached after the first successful lookup. A failed lookup returns
     * false and is retried on every call.
     */
    static boolean isBrightnessSupported() {
      if (brightnessField != null) {
        return true;
      }
      try {
        brightnessField = Class.forName("android.view.WindowManager$LayoutParams")
            .getField("buttonBrightness");
        return true;
      } catch (ClassNotFoundException e) {
        e.printStackTrace();
      } catch (NoSuchFieldException e) {
        e.printStackTrace();
      }

      return false;
    }

    static void setButtonBrightness(WindowManager.LayoutParams lp, float brightness) {
      // Does nothing unless isBrightnessSupported() has found the field.
      if (brightnessField == null) return;
      try {
        brightnessField.setFloat(lp, brightness);
      } catch (IllegalArgumentException e) {
        e.printStackTrace();
      } catch (IllegalAccessException e) {
        e.printStackTrace();
      }
    }
  }

  private static class TtsCallback implements TTSEntryCallback {

    /**
     * Weak reference, so the TTS engine holding this callback does not keep a destroyed fragment
     * alive.
     */
    public WeakReference<BookBrowserFragment> fragmentRef;

    public TtsCallback(BookBrowserFragment fragment) {
      fragmentRef = new WeakReference<>(fragment);
    }

    private boolean isFragmentGone() {
      return fragmentRef == null || fragmentRef.get() == null
          || fragmentRef.get().layoutCore == null;
    }

    @Override public void addTTSMark(final String startPoint, final String endPoint, final boolean isCurrentPage) {
      if (isFragmentGone()) return;
      IreaderApplication.getInstance().post(new Runnable() {
        @Override public void run() {
          // Checked again inside the runnable because the fragment or its layoutCore may be
          // released between posting and running.
          if (isFragmentGone()) return;
          if(APP.sIsFontground && fragmentRef.get().mIsOnResume){
            fragmentRef.get().layoutCore.addTTSMark(startPoint, endPoint, isCurrentPage);

            boolean inStartPage =
                fragmentRef.get().layoutCore.isPositionInCurPage(startPoint);
            boolean inEndPage = fragmentRef.get().layoutCore.isPositionInCurPage(endPoint);
            if(inStartPage || inEndPage){
              fragmentRef.get().updateTtsReturnVisibility(true);
            }
          }
        }
      });
    }

    @Override
    public int addTTSMarkFlipPage(final String startPoint, final String endPoint,
        String currentPoint) {
      if (isFragmentGone()) return 1;

      boolean inStartPage =
          fragmentRef.get().layoutCore.isPositionInCurPage(startPoint);
      boolean inEndPage = fragmentRef.get().layoutCore.isPositionInCurPage(endPoint);
      boolean inCurrentPage = fragmentRef.get().layoutCore.isPositionInCurPage(currentPoint);

      if(inStartPage || inEndPage){
        fragmentRef.get().updateTtsReturnVisibility(true);
      }

      // Range starts on this page but ends past it. Returns 3 when the current point has already
      // left the page; the mark is then only added while the app is in the foreground and the
      // fragment is resumed. Returns 2 while the current point is still on the page.
      if (inStartPage && !inEndPage) {
        if (!inCurrentPage) {
          if(APP.sIsFontground && fragmentRef.get().mIsOnResume){
            fragmentRef.get().layoutCore.addTTSMark(startPoint, endPoint, false);
          }
          return 3;
        } else {
          return 2;
        }
      } else {
        // Returns 1 when the range does not start here, or when it also ends on this page, and
        // also when the fragment is gone.
        return 1;
      }
    }

    @Override
    public void onEnterTTS(boolean isSuccess) {
      if (isFragmentGone()) return;
      if (isSuccess) {
        fragmentRef.get().enterListenMode();
        if (fragmentRef.get().ttsListenMode) {
          // Consumed here, so the listen-and-read request applies to this TTS entry only.
          fragmentRef.get().ttsListenMode = false;
          LOG.E("lrAd", "【边听边读】onEnterTTS  fragment.get().setInListenAndReadMode  true  fragment.get().isFromReadAndListenStartTTS true");
          // Set before the menu bar update below, because setIsInListenAndReadMode reads
          // isInListenAndRead().
          fragmentRef.get().setListenReadMode(true);
          if (fragmentRef.get().mControl != null
              && fragmentRef.get().readMenuBar != null
              && fragmentRef.get().mControl.isShowing(900000000)) {
            fragmentRef.get().readMenuBar.setIsInListenAndReadMode(fragmentRef.get().isInListenAndRead());
            fragmentRef.get().readMenuBar.setIsShowFloatWindow(true);
            fragmentRef.get().readMenuBar.setIsShowListen(false);
            fragmentRef.get().readMenuBar.hideListenAndRead();
            fragmentRef.get().readMenuBar.showListenAndReadTips();
          }
          TTSEntryUtils.setReadAndListenModeInfo(new Pair<>(fragmentRef.get().getBookFilePath(),String.valueOf(fragmentRef.get().getCurrentBookId())));
        } else {
          LOG.E("lrAd", "【边听边读】onExitTTS  fragment.get().setInListenAndReadMode  false fragment.get().isFromReadAndListenStartTTS false");
          fragmentRef.get().setListenReadMode(false);
          TTSEntryUtils.setReadAndListenModeInfo(null);
        }

        // Steps past a current patch page before TTS starts reading.
        if ((fragmentRef.get().layoutCore.isPatchPageCur())) {
          fragmentRef.get().layoutCore.onNextPage(0, 0);
        }
        fragmentRef.get().layoutCore.startTTS();
        fragmentRef.get().removeRestReminder();

      } else {
        TTSEntryUtils.setReadAndListenModeInfo(null);
        LOG.E("lrAd", "【边听边读】onExitTTS  fragment.get().setInListenAndReadMode  false  isSuccess !");
        fragmentRef.get().setListenReadMode(false);
      }
    }

    /*听书退出*/
    @Override
    public void onExitTTS() {
      if (isFragmentGone()) return;

      fragmentRef.get().exitListenMode();
      if (fragmentRef.get().isInListenAndRead()) {
        LOG.E("lrAd", "【边听边读】onExitTTS  fragment.get().setInListenAndReadMode  false ");
        fragmentRef.get().setListenReadMode(false);
        if (fragmentRef.get().mControl != null && fragmentRef.get().readMenuBar != null
            && fragmentRef.get().mControl.isShowing(900000000)
            && fragmentRef.get().readMenuBar.isMoreGoldShowing()) {
          // Stored as false so a later pause does not show the gold entry again.
          SPHelperTemp.getInstance()
              .setBoolean("sp_key_is_show_more_gold",
                  false);
          fragmentRef.get().readMenuBar.hideMoreGold();
        }
      }
      TTSEntryUtils.setReadAndListenModeInfo(null);
      fragmentRef.get().layoutCore.stopTTS();
      fragmentRef.get().scheduleRestReminder();
      fragmentRef.get().updateTtsReturnVisibility(true);
    }

    @Override
    public void onStateChange(TTSStatus statue) {
      if (isFragmentGone()) return;
      switch (statue) {
        case Play:
          IreaderApplication.getInstance().post(new Runnable() {
            @Override public void run() {
              if (fragmentRef.get().isInListenAndRead()
                  && fragmentRef.get().mControl != null
                  && fragmentRef.get().readMenuBar != null
                  && fragmentRef.get().mControl.isShowing(900000000)) {
                if (fragmentRef.get().readMenuBar.isMoreGoldShowing()) {
                  SPHelperTemp.getInstance()
                      .setBoolean("sp_key_is_show_more_gold",
                          false);
                  fragmentRef.get().readMenuBar.hideMoreGold();
                }
                fragmentRef.get().readMenuBar.setIsInListenAndReadMode(
                    fragmentRef.get().isInListenAndRead());
                fragmentRef.get().readMenuBar.showListenAndReadTips();
              }
            }
          });
          fragmentRef.get().stopAutoScrollIfNeeded();
          break;
        case Stop:
          fragmentRef.get().removeChapterAdTips();
          break;
        case Pause:
          // Outside listen-and-read mode a pause changes nothing in the menu.
          if (!fragmentRef.get().isInListenAndRead()) return;
          IreaderApplication.getInstance().post(new Runnable() {
            @Override public void run() {
              if (fragmentRef.get().mControl != null
                  && fragmentRef.get().readMenuBar != null
                  && fragmentRef.get().mControl.isShowing(900000000)) {
                fragmentRef.get().readMenuBar.removeListenAndReadTips();
                // Defaults to true, so the gold entry shows until a Play or exit has stored false.
                if (SPHelperTemp.getInstance()
                    .getBoolean("sp_key_is_show_more_gold", true)) {
                  fragmentRef.get().readMenuBar.showMoreGold();
                }
              }
            }
          });
          break;
        default:
          break;
      }
    }
  }
  private class ReadDurationHandler extends Handler {
    @Override
    public void handleMessage(@NonNull Message msg) {
      super.handleMessage(msg);
      // pause the read-duration timer once the current page has been shown for a minute
      if (msg.what == 210001) {
        if (readTimer != null) {
          LOG.D(LOG.DJ_APM_READ_DURATION +"-["+"ReadDuration_txt]",
              "当前页一分钟后调用了pause，当前计时暂停");
          readTimer.pause();
        }
      }
      // Every message is passed on to the engine handler, including 210001.
      handleEngineMessage(msg);
    }
  }


  class ExtraKeys {
    static final String DATA_KEY = "data";
    static final String CALLBACK_KEY = "callback";
    static final String BEFORE_CLOSE_KEY = "before_close";
    static final String LOCATION_KEY = "location";
  }

  static class ConfigChangeListener implements com.torbedor.iReader.idea.IdeaLoader.ChapterIdsCallback {

    private WeakReference<BookBrowserFragment> fragmentRef;

    public ConfigChangeListener(BookBrowserFragment fragment) {
      fragmentRef = new WeakReference<>(fragment);
    }

    @Override
    public void onChapterIdsLoaded(boolean success, ArrayList<Integer> ids) {
      if (fragmentRef != null
          && fragmentRef.get() != null
          && fragmentRef.get().layoutCore != null
          && ids.contains(fragmentRef.get().chapterIndex)) {
        fragmentRef.get().layoutCore.applyConfigChange();
      }
    }
  }

  private static class FragmentRunnable implements Runnable {

    public WeakReference<BookBrowserFragment> fragmentRef;

    public FragmentRunnable(BookBrowserFragment fragment) {
      fragmentRef = new WeakReference<>(fragment);
    }

    @Override
    public void run() {
      BookBrowserFragment fragment = fragmentRef.get();
      // Nothing is sent once the fragment has been collected.
      if (fragment != null) {
        fragment.sendStartReadEvent();
      }
    }
  }
  class ReadCancelListener implements APP.DialogCancelListener {

    @Override public void onCancel(Object msg) {
      // The result code is set before the activity is finished.
      finishWithCode(2);
      finishActivity();
    }
  }

  class DownloadCancelListener implements APP.DialogCancelListener {

    @Override public void onCancel(Object msg) {
      // msg must be the String key of the download being cancelled. Auto scroll is stopped and the
      // core is told the chapter download did not finish.
      ChapterCacheManager.getInstance().cancelDownload((String) msg);
      layoutCore.onStopAutoScroll();
      layoutCore.notifyDownLoadChapFinish(false);
    }
  }

  public interface DataCallback {
    void onSuccess(boolean isSuccess);
  }

}
