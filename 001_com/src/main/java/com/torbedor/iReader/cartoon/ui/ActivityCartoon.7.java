package com.torbedor.iReader.cartoon.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.collection.ArrayMap;
import com.vellelor.iReaderFree.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.Platform.Collection.behavior.EventMapData;
import com.torbedor.iReader.Platform.Share.Share;
import com.torbedor.iReader.View.box.NightShadowFrameLayout;
import com.torbedor.iReader.View.box.NightShadowLinearLayout;
import com.torbedor.iReader.account.IAccountChangeCallback;
import com.torbedor.iReader.adThird.SensorsDataHelper;
import com.torbedor.iReader.ad.video.VideoAdHelper;
import com.torbedor.iReader.app.ACTION;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.AppModeConfig;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.SystemBarUtil;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.bookshelf.coldread.ContinueReadHelper;
import com.torbedor.iReader.bookshelf.ui.BookshelfDrawables;
import com.torbedor.iReader.cartoon.CartoonFeeInfo;
import com.torbedor.iReader.cartoon.CartoonHelper;
import com.torbedor.iReader.cartoon.CartoonPaintHead;
import com.torbedor.iReader.cartoon.CartoonReader;
import com.torbedor.iReader.cartoon.download.CartoonDownloadResult;
import com.torbedor.iReader.cartoon.download.CartoonHeadResult;
import com.torbedor.iReader.cartoon.view.CartoonListView;
import com.torbedor.iReader.cartoon.view.CartoonPageView;
import com.torbedor.iReader.cartoon.view.CartoonSaleView;
import com.torbedor.iReader.core.fee.SubscribeManager;
import com.torbedor.iReader.module.idriver.Callback;
import com.torbedor.iReader.module.proxy.AdProxy;
import com.torbedor.iReader.module.proxy.Proxy;
import com.torbedor.iReader.module.proxy.ProxyFactory;
import com.torbedor.iReader.online.ui.ActivityFee;
import com.torbedor.iReader.plugin.GlobalFieldRely;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.ui.Activity_RestMinder;
import com.torbedor.iReader.setting.ui.ActivityMySetting;
import com.torbedor.iReader.task.AddBookShelfTaskReporter;
import com.torbedor.iReader.task.gold.view.GoldFloatView;
import com.torbedor.iReader.task.gold.view.ReadGoldProgressLayout;
import com.torbedor.iReader.task.read.ReadTaskProgressManager;
import com.torbedor.iReader.tools.DeviceUtil2;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.view.widget.ToastUtil2;
import com.torbedor.iReader.ui.view.widget.dialog.AlertDialogController;
import com.torbedor.iReader.ui.view.widget.dialog.IDefaultFooterListener;
import com.torbedor.iReader.ui.window.WindowBase;
import com.torbedor.iReader.ui.window.WindowCartoonRead;
import danmu.CartoonPageController;
import java.util.ArrayList;

public class ActivityCartoon extends CartoonBaseActivity implements PageRefreshListener, CartoonSaleView.SaleListener, IAccountChangeCallback
{

    CartoonReader book;
    private CartoonPageController adTimer;

    private WindowBase currentWindow;
    private WindowCartoonRead readWindow;

    private CartoonListView listView;
    private CartoonPageView pageView;
    private CartoonPageView nextPageView;
    private CartoonPaintHead.Page currentPage;
    CartoonFeeInfo cartoonHelper;

    private FrameLayout bottomLayout2;
    private GoldFloatView goldFloatView;
    private ReadGoldProgressLayout goldProgressLayout;
    private LinearLayout bottomLayout;
    private ReadTaskProgressManager readProgressManager;
    private boolean isBuyRequested = false;
    private boolean exitConfirmShown = false;
    private boolean isShowing = true;
    private boolean addedToShelf;
    private boolean isBuyPending = false;
    private static final int MAX_TIP_COUNT = 3;
    private boolean autoFeeEnabled = true;
    private boolean chapterSwitching;
    private boolean isBookChanged;
    private boolean adPending;
    private NightShadowFrameLayout nightShadowLayout;

    @Override
    public void finish()
    {
        // The exit prompt appears only when shouldShowTip() says so. Otherwise the else branch
        // finishes straight away after any shelf tracking.
        if (shouldShowTip())
        {
            // A second finish() call after the prompt has been shown once does not prompt again.
            // It cancels the pending shelf add and exits, so a repeated back press always leaves
            // the page.
            if (exitConfirmShown && book != null)
            {
                final CartoonReader b = book;
                b.cancelAddToShelf();
                releaseAndFinish();
                return;
            }
            // Set before the dialog is built, so any later finish() call takes the early-exit path
            // above. It is never reset in this class, so the prompt appears at most once per
            // activity instance.
            exitConfirmShown = true;
            final AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.Overwrite_ThemeOverlay_AppCompat_Dialog_Alert_ReadPage);

            final NightShadowLinearLayout contentView = (NightShadowLinearLayout) View.inflate(this, R.layout.exit_read_confirm_addshelf_layout, null);
            contentView.setCorners(Util.dipToPixel(APP.getResources(), 10), 3);
            builder.setView(contentView);
            final AlertDialog alertDialog = builder.create();
            TextView tv = contentView.findViewById(R.id.Id_left_btn);
            tv.setBackground(BookshelfDrawables.createRoundRect(Util.dipToPixel2(20), 0x0D333333));
            // 左边按钮
            tv.setOnClickListener(new View.OnClickListener()
            {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v)
                {
                    // A rapid repeat click is ignored but still reported to the click tracker, so
                    // every return path calls trackViewOnClick exactly once.
                    if (Util.inQuickClick())
                    {
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                        return;
                    }

                    if (alertDialog != null)
                    {
                        alertDialog.dismiss();
                    }
                    if (book != null)
                    {
                        final CartoonReader b = book;
                        b.cancelAddToShelf();
                    }
                    releaseAndFinish();
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
            // 右边按钮
            TextView tv_right_btn = contentView.findViewById(R.id.Id_right_btn);
            tv_right_btn.setBackground(BookshelfDrawables.createRoundRect(Util.dipToPixel2(20), 0xFFFFD76E));
            tv_right_btn.setOnClickListener(new View.OnClickListener()
            {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v)
                {
                    if (Util.inQuickClick())
                    {
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                        return;
                    }

                    if (alertDialog != null)
                    {
                        alertDialog.dismiss();
                    }
                    // Resets the temporary-insert record for this book, so the book stays on the
                    // shelf instead of being cancelled like in the left-button path.
                    if (book != null)
                    {
                        SensorsDataHelper.trackJoinBookshelf(book.getBookId(), true, "阅读页退出弹窗");
                        if (book.getBookItem() != null)
                            DBAdapter.getInstance().resetTmpInsertBookIdAndPath(book.getBookItem().mBookID, book.getBookItem().mFile);
                    }
                    AddBookShelfTaskReporter.reportAddBookShelfTask();
                    addedToShelf = true;

                    releaseAndFinish();
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
            ImageView backView = contentView.findViewById(R.id.exit_read_confirm_addshelf_back);
            backView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v)
                {
                    if (alertDialog != null)
                    {
                        alertDialog.dismiss();
                    }
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
            // Touching outside also goes through the dismiss listener, which clears the global
            // dialog flag.
            alertDialog.setCanceledOnTouchOutside(true); // 点击弹窗外部可取消
            alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener()
            {
                @Override
                public void onDismiss(DialogInterface dialog)
                {
                    // Re-hides the navigation bar after any dismissal, because showing the dialog
                    // can bring it back.
                    SystemBarUtil.closeNavigationBar(ActivityCartoon.this);
                    GlobalFieldRely.isShowingGlobalDialog = false;
                }
            });
            Window window = alertDialog.getWindow(); // 得到对话框窗口
            // Order matters here: this helper runs on the window before show(), the navigation bar
            // is hidden after show(), and the matching clear call runs last. Moving show() outside
            // this bracket changes how the dialog window takes focus.
            SystemBarUtil.dialogWindowFocusNotAle(window);
            alertDialog.show();
            SystemBarUtil.dialogWindowHideNavigationBar(window);
            SystemBarUtil.dialogWindowClearFocusNotAle(window);
            // 以下必须放到show方法调用下面才有效
            WindowManager.LayoutParams params = window.getAttributes(); // 获取window的属性
            params.gravity = Gravity.BOTTOM;
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(params);
            window.setWindowAnimations(R.style.animation_default_dialog_buttom); // 添加动画
            // Raised only after the window is fully set up. The dismiss listener lowers it again,
            // so every way of closing the dialog (either button, the back icon, an outside touch)
            // clears it.
            GlobalFieldRely.isShowingGlobalDialog = true;
        } else
        {
            if (CartoonHelper.isTempInsertBook())
            {
                AddBookShelfTaskReporter.reportAddBookShelfTask();
                // The tracking event is sent only when the user has not chosen "add" in the
                // prompt. The shelf-task report above is sent either way for a temporary book.
                boolean isAddShelf = (this.addedToShelf == false);
                if (isAddShelf)
                    SensorsDataHelper.trackJoinBookshelf(book.getBookId(), false, null);//阅读弹窗取消埋点
            }

            releaseAndFinish();
        }
    }

    public void shareApk()
    {
        Share.getInstance().shareAPk(getResources().getString(R.string.share_apk_title), getResources().getString(R.string.share_apk_content), URL.getShareAPkUrl());
    }

    @Override
    protected String getActScreenName()
    {
        // The screen name comes from a fixed string resource, while getActTitle uses the book id
        // when a book is loaded.
        return APP.getString(R.string.cartoon_read_page);
    }

    /**
     * 获取页面名称
     */
    @Override
    protected String getActTitle()
    {
        // Before a book is loaded, the title from the base class is used.
        if (book != null)
            return book.getBookId();
        return super.getActTitle();
    }

    @Override
    public ArrayList<View> getBottomView()
    {
        // Returns null instead of an empty list when none of the three bottom views exist. Callers
        // must handle null.
        ArrayList<View> array = new ArrayList<View>(2);
        if (readWindow != null && readWindow.getBottomView() != null)
            array.add(readWindow.getBottomView());
        if (currentWindow != null && currentWindow.getBottomView() != null)
            array.add(currentWindow.getBottomView());
        if (bottomLayout2 != null)
            array.add(bottomLayout2);
        if (array.size() == 0)
            return null;
        return array;
    }

    @Override
    protected IntentFilter getIntentFilter()
    {
        // The receiver registered by the base class listens only for the privilege broadcast
        // handled in handlerReceive.
        return ACTION.getIntentFilter("com.torbedor.iReader.dj.privilegeBroadCast");
    }

    /**
     * The children are added right-aligned in this order: the read-task progress, the gold
     * progress (46×20 dp) and the gold float (36×20 dp). nightShadowLayout must already exist when
     * this runs.
     */
    public void initTopRightLayout()
    {
        bottomLayout = new LinearLayout(this);
        bottomLayout.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        // Both helpers must run before the null checks below, which read the fields they set up.
        initTaskProgress();
        initGoldView();

        if (readProgressManager != null && readProgressManager.getReadTaskProgressLayout() != null)
        {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.rightMargin = Util.dipToPixel2(12);
            params.leftMargin = Util.dipToPixel2(12);
            bottomLayout.addView(readProgressManager.getReadTaskProgressLayout(), params);
        }
        if (goldProgressLayout != null)
        {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(Util.dipToPixel2(46), Util.dipToPixel2(20));
            params.rightMargin = Util.dipToPixel2(12);
            bottomLayout.addView(goldProgressLayout, params);
        }
        if (goldFloatView != null)
        {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(Util.dipToPixel2(36), Util.dipToPixel2(20));
            params.rightMargin = Util.dipToPixel2(12);
            bottomLayout.addView(goldFloatView, params);
        }

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.topMargin = Util.dipToPixel2(30);
        params.rightMargin = Util.dipToPixel2(8);
        params.gravity = Gravity.RIGHT;
        bottomLayout.setLayoutParams(params);
        nightShadowLayout.addView(bottomLayout);
    }

    @Override
    public boolean handleMessage(Message msg)
    {
        boolean isHandled = false;
        switch (msg.what)
        {
            case 412:
                handleDrmMessage(msg);
                isHandled = true;
                break;
            case 451:
            {
                Intent intent = new Intent();
                intent.setClass(this, Activity_RestMinder.class);
                startActivity(intent);
                // Drops any queued reminder before scheduling the next one, so only one reminder
                // timer is ever pending.
                getHandler().removeMessages(451);
                // 休息提醒间隔以分钟为单位
                long restMindTime = ConfigMgr.getInstance().getReadConfig().mRestMindTime;
                if (restMindTime > 0L)
                {
                    // The setting is in minutes, converted to milliseconds. For example, 30 gives
                    // 30 × 60000 = 1,800,000 ms. A value of zero or less stops further reminders.
                    getHandler().sendEmptyMessageDelayed(451, restMindTime * 60000L);
                }
                isHandled = true;
                break;
            }
            case 600:
                // Fee info is refreshed in place only when no purchase is pending, no chapter
                // switch is in progress and auto fee is enabled. Otherwise the fee page opens for
                // a result, and the chapter-switch flag is consumed.
                if (!isBuyPending && !chapterSwitching && autoFeeEnabled)
                {
                    APP.hideProgressDialog();
                    cartoonHelper = SubscribeManager.getInstance().getCurrentCartoonInfo();
                    if (cartoonHelper != null)
                    {
                        refreshPageViews(isBuyRequested);
                    } else if (pageView != null)
                    {
                        pageView.showLoadFailed();
                    }
                    // The buy-requested flag is cleared only after refreshPageViews has received
                    // its value.
                    if (isBuyRequested)
                        isBuyRequested = false;
                } else
                {
                    Intent monthIntent = new Intent(this, ActivityFee.class);
                    // Request code 4096 marks the fee page result.
                    startActivityForResult(monthIntent, 4096);
                    if (chapterSwitching)
                        chapterSwitching = false;
                }
                isHandled = true;
                break;
            case 90061:
                APP.showToast(R.string.book_parse_error);
                this.hideProgressDialog();
                this.finish();
                isHandled = true;
                break;
            case 200101:
                // adPending is cleared and list touch is blocked until 200102 arrives. 200104 sets
                // adPending again.
                adPending = false;
                if (listView != null)
                {
                    listView.setTouchDisabled(true);
                    listView.stopScroll();
                }
                if (mControl != null && mControl.canCloseMenu())
                {
                    // The menu is closed only when the control reports that it can be closed.
                    mControl.dissmiss(900000000);
                }
                isHandled = true;
                break;
            case 200102:
                if (listView != null)
                {
                    listView.setTouchDisabled(false);
                }

                isHandled = true;
                break;
            case 200103:
                resetReadTimer();
                isHandled = true;
                break;
            case 200104:
                adPending = true;
                isHandled = true;
                break;
            case 910008:
            case 910011:
                if (book != null)
                {
                    onPageShown(currentPage);
                    showReadPageAdIfNeeded(currentPage);
                    // The cloud chapter load runs at most once per activity: only on 910008, and
                    // only the first time, guarded by isBookChanged.
                    if (910008 == msg.what && !isBookChanged)
                    {
                        isBookChanged = true;
                        loadCloudChapter();
                    }
                }
                isHandled = true;
                break;
            case 910009:
                ToastUtil2.show(R.string.chapterlist_update_fail);
                isHandled = true;
                break;
            case 910012:
            case 910017:
            case 910018:
            {
                setCartoonScreenFlag(true);
                hideProgressDialog();
                CartoonHeadResult result = (CartoonHeadResult) msg.obj;
                handleChapterResult(result);
                ContinueReadHelper.onRealReadStateChanged(true);//阅读首屏加载成功
                // Message 910012 never completes a pending purchase. Only 910017 and 910018 clear
                // both buy flags and reload the current chapter.
                if (910012 != msg.what && isBuyPending)
                {
                    isBuyPending = false;
                    isBuyRequested = false;
                    // chapterIndex is 1-based against a 0-based list. For example, chapterIndex 3
                    // needs at least 3 pages and reads get(2).
                    if (result != null && result.mHead != null && result.mHead.mPages != null && result.mHead.mPages.size() >= book.chapterIndex)
                    {
                        // The cached pages are dropped before refreshPage, so pages loaded before
                        // the purchase are not shown again.
                        book.pageCache.clear();
                        book.refreshPage(result.mHead.mPages.get(book.chapterIndex - 1), 11);
                    }
                }
                isHandled = true;
                break;
            }
            case 910015:
                handleDownloadResult((CartoonDownloadResult) msg.obj);
                isHandled = true;
                break;
            case 910016:
                if (isShowing && !isBuyPending)
                {
                    APP.showToast(R.string.chapter_page_load_error);
                    isShowing = false;
                }
                handleDownloadResult((CartoonDownloadResult) msg.obj);
                isHandled = true;
                break;
            case 910019:
                onSwitchChanged((Boolean) msg.obj);
                isHandled = true;
                break;
            case 910020:
                onReloadRequested();
                isHandled = true;
                break;
            case 910021:
            {
                Object obj = msg.obj;
                // A missing index object is treated as index 0.
                onIndexChanged(obj == null ? 0 : ((Integer) obj).intValue());
                isHandled = true;
                break;
            }
            case 910025:
                onTipRequested();
                isHandled = true;
                break;
            case 910026:
                onNoticeRequested();
                isHandled = true;
                break;
            case 920008:
                hideNavigationIfNeeded();
                isHandled = true;
                break;
            case 920014:
                // There is no break here on purpose. After the success handling, control falls
                // into 920015 so the danmu view is refreshed as well.
                showDanmuSuccess();
                // 继续刷新弹幕
            case 920015:
                // The listener of the page currently held by adTimer is cleared before show()
                // attaches the overlay again.
                clearPaintHeadListener(adTimer.getCurrentPage());
                adTimer.show(this, nightShadowLayout, 1);
                isHandled = true;
                break;
            case 920027:
            {
                adTimer.setDanmuVisibility(View.GONE);
                adTimer.resume();
                EventMapData m = new EventMapData();
                BookItem item = book.getBookItem();
                m.page_type = "reading";
                m.page_name = (item != null && book != null) ? book.getBookItem().mName : "";
                m.page_key = (item != null && book != null) ? book.getBookId() : "";
                m.cli_res_type = "close_barrage";
                m.cli_res_name = "长按关闭弹幕";
                Util.clickEvent(m);
                isHandled = true;
                break;
            }
            case 920028:
                adTimer.setDanmuVisibility(View.VISIBLE);
                isHandled = true;
                break;
            case 920029:
                adTimer.setMiniMode(false);
                isHandled = true;
                break;
            case 920030:
                adTimer.setPosition(0, true);
                isHandled = true;
                break;
            case 920031:
                if (!isShowDialog())
                {
                    adTimer.resume();
                }
                isHandled = true;
                break;
            case 920037:
                // While this activity is not on top, the jump is retried every 500 ms.
                // removeMessages keeps a single pending retry, and arg1 carries the target page
                // index into each retry.
                if (!Util.isTopActivity("com.torbedor.iReader.cartoon.ui.ActivityCartoon"))
                {
                    // 页面不在前台时延迟重试
                    getHandler().removeMessages(920037);
                    Message scrollMsg = Message.obtain();
                    scrollMsg.arg1 = msg.arg1;
                    scrollMsg.what = 920037;
                    getHandler().sendMessageDelayed(scrollMsg, 500);
                    isHandled = true;
                    break;
                }
                // Any retry still queued is removed before the jump runs, so the jump is applied
                // only once.
                getHandler().removeMessages(920037);
                if (nextPageView != null)
                {
                    int jumpIndex = msg.arg1;
                    // The book position moves first, then nextPageView is pointed at the same
                    // index and redrawn, keeping the two in step.
                    book.jumpToPage(jumpIndex, 1);
                    nextPageView.setCurrentIndex(jumpIndex);
                    nextPageView.refreshContent();
                }
                isHandled = true;
                break;
            default:
                break;
        }
        // Any message this switch does not handle, or handles without marking it, is passed on to
        // the base class.
        return isHandled || super.handleMessage(msg);
    }

    @Override
    protected void handlerReceive(Context context, Intent onIntent)
    {
        super.handlerReceive(context, onIntent);

        if (onIntent != null && !TextUtils.isEmpty(onIntent.getAction()))
        {
            if ("com.torbedor.iReader.dj.privilegeBroadCast".equals(onIntent.getAction()))
            {
                // The privilege broadcast re-runs onPageShown for the current page, so page state
                // reflects the new privilege.
                onPageShown(currentPage);
            }
        }

    }

    public void refreshGoldVisibility()
    {
        // Visibility follows the current gold-task mode each time this is called. Nothing is done
        // if the layout was never created.
        if (goldProgressLayout != null)
            goldProgressLayout.setVisibility(AppModeConfig.isGoldTaskEnabled() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onVideoClick()
    {
        // A network type of -1 is treated as offline: a toast is shown and no ad is requested.
        if (Device.getNetType() == -1)
        {
            APP.showToast(R.string.booklist_nonet_toast);
            return;
        }

        if (PluginRely.isLoginSuccess())
        {
            // paintId is read before the asynchronous video callback. The chapter fee is requested
            // for the paint that was current when the user tapped, even if cartoonHelper changes
            // later.
            final int paintId = cartoonHelper.paintId;
            LOG.I("gzgz_cartoon", "激励视频paintId=" + paintId);

            Proxy adProxy = (AdProxy) ProxyFactory.createProxy(AdProxy.class);
            if (adProxy != null)
            {
                Bundle bundle = new Bundle();
                bundle.putString("transact_command", "show_video");
                if (DeviceUtil2.isLimited()) {
                    bundle.putString("reward_video_position", "VIDEOFREE");
                } else {
                    bundle.putString("reward_video_position", "VIDEOFREE");
                }
                bundle.putString("param_video_tactic_pos", "VIDEOCARTOON");
                bundle.putString("param_video_bookid", book.getBookId());
                bundle.putInt("param_fee_unit", cartoonHelper.feeUnit);

                adProxy.transact(bundle, new Callback()
                {
                    @Override
                    public void onReply(Bundle bundle, Object... objects)
                    {
                        // Replies that are not reward callbacks are ignored, so only a finished
                        // reward flow can lead to a fee request.
                        if (!VideoAdHelper.isRewardCallback(bundle))
                        {
                            return;
                        }

                        boolean isRewarded = false;
                        if (bundle != null)
                            isRewarded = bundle.getBoolean("reward_video_result");
                        // When the reply bundle is null, the setting id falls back to an empty
                        // string and isRewarded stays false, so no fee request is made.
                        String settingId = bundle != null ? bundle.getString("param_video_setting_id") : "";
                        if (isRewarded)
                        {
                            LOG.I("GZGZ_Video", " onSaleOne  isRewarded = true");
                            requestChapterFee(settingId, paintId);
                        } else
                        {
                            LOG.I("GZGZ_Video", " onSaleOne  isRewarded = false");
                        }
                    }
                });
            }
        } else
        {
            // A user who is not logged in is sent to login instead of the video, and the tap is
            // not resumed afterwards.
            PluginRely.login(this);
        }
    }

    @Override
    public void refresh()
    {
        hideNavigationIfNeeded();
    }


    public void showPushPermissionDialog()
    {
        AlertDialogController controller = new AlertDialogController();
        String msg = getString(R.string.warn_push_permission);
        controller.setListenerResult(new IDefaultFooterListener()
        {
            @Override
            public void onEvent(int identifier, Object obj)
            {
                // Identifier 12 only records a cancel event and returns early when there is no
                // book. Identifier 11 opens settings with request code 36866 and then records a
                // "set" event.
                if (identifier == 12)
                {
                    if (book == null)
                        return;
                    ArrayMap<String, String> arrayMap = new ArrayMap<>();
                    arrayMap.put("page_type", "reading");
                    arrayMap.put("page_name", book.getBookItem().mName);
                    arrayMap.put("page_key", String.valueOf(book.getBookItem().mBookID));
                    arrayMap.put("cli_res_type", "cancel");
                    arrayMap.put("block_type", "window");
                    arrayMap.put("block_name", "禁用提示弹窗");
                    arrayMap.put("block_id", "");
                    arrayMap.put("block_pos", "");
                    PluginRely.clickEvent(arrayMap, true, null);
                } else if (identifier == 11)
                {

                    Intent intent = new Intent(ActivityCartoon.this, ActivityMySetting.class);
                    startActivityForResult(intent, 36866);
                    PluginRely.overridePendingTransition();

                    ArrayMap<String, String> arrayMap = new ArrayMap<>();
                    arrayMap.put("page_type", "reading");
                    arrayMap.put("page_name", book.getBookItem().mName);
                    arrayMap.put("page_key", String.valueOf(book.getBookItem().mBookID));
                    arrayMap.put("cli_res_type", "set");
                    arrayMap.put("block_type", "window");
                    arrayMap.put("block_name", "禁用提示弹窗");
                    arrayMap.put("block_id", "");
                    arrayMap.put("block_pos", "");
                    PluginRely.clickEvent(arrayMap, true, null);
                }
            }
        });
        controller.showDialog(this, msg, "", getString(R.string.op_no), getString(R.string.op_go_to_settings), true, true);

        // The exposure event is sent right after showDialog, once for each call to this method.
        ArrayMap<String, String> arrayMap = new ArrayMap<>();
        arrayMap.put("page_type", "reading");
        arrayMap.put("page_name", book.getBookItem().mName);
        arrayMap.put("page_key", String.valueOf(book.getBookItem().mBookID));
        arrayMap.put("cli_res_type", "expose");
        arrayMap.put("block_type", "window");
        arrayMap.put("block_name", "禁用提示弹窗");
        arrayMap.put("block_id", "");
        arrayMap.put("block_pos", "");
        PluginRely.showEvent(arrayMap, true, null);
    }
}
