/*
 * Shows a bottom-anchored dialog that the back key and outside taps cannot close, recommending one
 * book at a time. setBook fills the cover, name, author line, description, rating and an optional
 * reward tip built from the ReadToast passed earlier. It then fetches the book's sample text from
 * txtUrl, caching it per book id, and drops any late result whose id no longer matches the shown
 * book. Taps on the cover, read, change and back views close the dialog or route elsewhere and
 * record a click event. Pulling up past the end of the sample opens the book in the reader.
 */
package com.torbedor.iReader.bookshelf.ui;

import android.app.Activity;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.vellelor.iReaderFree.R;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.wrapper.RefreshFooterWrapper;
import com.torbedor.iReader.Entrance.BookOpener;
import com.torbedor.iReader.JNI.core;
import com.torbedor.iReader.View.box.NightShadowLinearLayout;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.bookshelf.manager.RecBookDialogHelper;
import com.torbedor.iReader.plugin.GlobalFieldRely;
import com.torbedor.iReader.plugin.MineRely;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.plugin.dync.PageRouter;
import com.torbedor.iReader.read.TtsNew.ui.view.BookCornersView;
import com.torbedor.iReader.read.ui.Activity_BookBrowser_TXT;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;

import java.text.DecimalFormat;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * 荐书dialog
 */
public class RecBookDialog extends AlertDialog {
    /**
     * Button label recorded by trackClick when the back button closes the dialog.
     */
    private final String CANCEL = "关闭";

    private NightShadowLinearLayout rootLayout;//内容视图
    private View changeButton;//换一换
    private LinearLayout tipLayout; //提示父布局
    private View tipsView;
    private SmartRefreshLayout refreshLayout; //下拉加载刷新
    private ScrollView scrollView;//所有的能滑动的
    private ImageView backButton;//返回按钮
    private TextView titleText;//标题
    private RelativeLayout bookCoverLayout;//书架最上边 那张图
    private BookCornersView bookCover;//书架小图
    private TextView bookNameText;//书名
    private TextView authorText;//书作者+状态
    private TextView descText;//描述
    private TextView ratingText;//评分
    private TextView contentText;//内容
    private TextView readButton;//立即阅读
    private TextView tipFirstText;//第一行
    private TextView tipSecondText;//第二行
    private ImageView tipCoinIcon;
    private ImageView tipWechatIcon;

    /**
     * Index passed to setBook; click events report it one-based as content_number, so 0 is sent as
     * "1".
     */
    private int contentIndex = 0;
    private Activity activity;
    private RecBookListener listener;

    // 当前曝光的书籍
    private RecBookDialogHelper.RecBook book;
    // 阅读奖励toast信息
    private RecBookDialogHelper.ReadToast rewardInfo;
    // 阅读内容id
    private int contentId = 0;

    /**
     * Created on the first formatNumber call and reused afterwards.
     */
    private DecimalFormat decimalFormat;

    /**
     * One handler serves the four views wired in initViews and picks the action by comparing view
     * identity. Taps that Util.inQuickClick flags are ignored. The global dialog flag is cleared
     * before any branch runs, even for the change button, which leaves the dialog open.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (Util.inQuickClick()) {
                return;
            }
            GlobalFieldRely.isShowingGlobalDialog = false;
            if (v == bookCoverLayout) {//  打开书详情
                dismiss();
                Bundle bundle = new Bundle();
                // The cover and read branches read book without a null check, so setBook must have
                // stored a book before these views are tapped.
                bundle.putString("bookid", String.valueOf(book.bookId));
                PageRouter.openPage(activity, "plugin://pluginwebdiff_djbookdetail/BookDetailFragment", bundle, -1, true);
                trackClick("书籍详情");
            } else if (v == readButton) {  //  阅读他
                dismiss();
                BookOpener.openReadUrl(book.url, null); //  跳转阅读器
                trackClick("立即阅读");
            } else if (v == changeButton) { // 换一换
                // Replacing the book is left to the listener, which receives this dialog. With no
                // listener set, only the click is recorded.
                if (listener != null) {
                    listener.onChangeRequested(RecBookDialog.this);
                }
                trackClick("换一换");
            } else if (v == backButton) {
                dismiss();
                trackClick(CANCEL);
            }
        }
    };

    /**
     * Views are inflated and wired here, so setBook can be called before show(). The root view is
     * attached to the window later, in onCreate.
     */
    public RecBookDialog(@NonNull Activity context) {
        super(context, R.style.Overwrite_ThemeOverlay_AppCompat_Dialog_Alert_ReadPage);
        this.activity = context;
        initViews();
    }

    // 按书籍id缓存的内容
    private HashMap<String, String> contentCache = new HashMap<>();

    /**
     * Receives results from the network callback in loadContent; cache hits bypass it and call
     * setContentText directly.
     */
    private void showContent(String json, String bookId) {
        setContentText(json, bookId, false);
    }

    /**
     * Posts to the UI thread and discards the text unless bookId still equals the shown book's id.
     * This way a response arriving after the user switched books never overwrites the new book's
     * content. Non-empty text is shown and reveals tipsView; empty or null text clears the view.
     */
    private void setContentText(final String json, final String bookId, final boolean showTip) {
        PluginRely.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (bookId == null) return;
                if (book == null) return;
                if (!bookId.equals(String.valueOf(book.bookId))) return;
                if (contentText == null) return;
                if (!TextUtils.isEmpty(json)) {
                    // Each newline gains four tabs so every paragraph after the first is indented,
                    // e.g. "A\nB" becomes "A\n\t\t\t\tB".
                    String txt = json.replace("\n", "\n\t\t\t\t");
                    contentText.setText(txt);
                    Util.showViews(tipsView);
                } else {
                    contentText.setText("");
                }
            }
        });
    }

    /**
     * Pattern "0.#" keeps at most one decimal and drops a trailing zero, so 2.0 gives "2" and 1.25
     * gives "1.2" (half-even rounding). Any exception falls back to String.valueOf.
     */
    private String formatNumber(double value) {
        if (decimalFormat == null) {
            decimalFormat = new DecimalFormat("0.#");
        }
        try {
            return decimalFormat.format(value);
        } catch (Exception e) {
            return String.valueOf(value);
        }
    }

    /**
     * A null prefix or suffix counts as empty, and only the price part is sized to 20dp. For
     * prefix "提现", price "3.5" and suffix "元", the span covers indices 2 to 5. price must not be
     * null.
     */
    private SpannableString buildPriceText(String prefix, String price, String suffix) {
        String safePrefix = prefix == null ? "" : prefix;
        String safeSuffix = suffix == null ? "" : suffix;
        SpannableString spannableString = new SpannableString(safePrefix + price + safeSuffix);
        int start = Math.max(safePrefix.length(), 0);
        int end = start + price.length();
        spannableString.setSpan(new AbsoluteSizeSpan(20, true), start, end, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        return spannableString;
    }

    private void initViews() {
        // The cover view is created in code and added to fill its container; every other view
        // comes from the inflated layout.
        rootLayout = (NightShadowLinearLayout) View.inflate(activity, R.layout.rec_book_dialog_layout, null);
        rootLayout.setCorners(Util.dipToPixel(APP.getResources(), 10), 3);

        refreshLayout = rootLayout.findViewById(R.id.refresh_layout);
        scrollView = rootLayout.findViewById(R.id.sv_layout);

        backButton = rootLayout.findViewById(R.id.rec_book_dialog_back);
        titleText = rootLayout.findViewById(R.id.rec_book_dialog_title);
        bookCoverLayout = rootLayout.findViewById(R.id.exit_app_rec_book_dialog_bookCover_click_layout);
        LinearLayout bookCoverContainer = rootLayout.findViewById(R.id.exit_app_rec_book_dialog_bookCover_layout);
        BookCornersView bookCoverView = new BookCornersView(activity);
        LinearLayout.LayoutParams bookCoverLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        bookCoverView.setCorners(Util.dipToPixel2(6), 0x0F);
        bookCoverContainer.addView(bookCoverView, bookCoverLayoutParams);
        bookCover = bookCoverView;
        bookNameText = rootLayout.findViewById(R.id.rec_book_dialog_bookName);
        descText = rootLayout.findViewById(R.id.rec_book_dialog_desc);
        authorText = rootLayout.findViewById(R.id.rec_book_author);
        ratingText = rootLayout.findViewById(R.id.rec_book_dialog_bookRating);
        contentText = rootLayout.findViewById(R.id.rec_book_content);
        readButton = rootLayout.findViewById(R.id.rec_book_dialog_read);

        changeButton = rootLayout.findViewById(R.id.rec_book_dialog_change);
        tipsView=rootLayout.findViewById(R.id.rec_book_tips);
        tipLayout = rootLayout.findViewById(R.id.tip_layout);
        tipFirstText = rootLayout.findViewById(R.id.tip_first_tv);
        tipSecondText = rootLayout.findViewById(R.id.tip_second_tv);
        tipCoinIcon = rootLayout.findViewById(R.id.tip_coin_iv);
        tipWechatIcon = rootLayout.findViewById(R.id.tip_wechat_iv);

        // Only pull-up loading is enabled. It fires on an explicit drag rather than on reaching
        // the bottom, and the footer is an empty view whose height is Util.dipToPixel2(5).
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setEnableLoadMore(true);
        refreshLayout.setEnableAutoLoadMore(false);
        View footerView = new View(getContext());
        refreshLayout.setRefreshFooter(new RefreshFooterWrapper(footerView), -1, Util.dipToPixel2(5));
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // Opens the current book with an open-position string from core.createPosition
                // under KEY_OPEN_POSITION, then closes the dialog. When book is null, the callback
                // does nothing.
                if (book != null) {
                    Bundle bundle = new Bundle();
                    bundle.putString(Activity_BookBrowser_TXT.KEY_OPEN_POSITION, core.createPosition(1, 0, false));
                    BookOpener.openBook(book.bookId, bundle);
                    GlobalFieldRely.isShowingGlobalDialog = false;
                    dismiss();
                    refreshLayout.finishLoadMore(true);
                }
            }
        });

        backButton.setOnClickListener(clickListener);
        changeButton.setOnClickListener(clickListener);
        bookCoverLayout.setOnClickListener(clickListener);
        readButton.setOnClickListener(clickListener);
    }

    /**
     * A non-empty cached entry is shown at once. Otherwise the text is fetched asynchronously:
     * events -1 and 0 show empty text, event 5 with a String payload is cached under bookId and
     * shown, and any other event is ignored. An empty cached string counts as a miss and is
     * fetched again.
     */
    public void loadContent(final String bookId, String url) {
        if (!TextUtils.isEmpty(contentCache.get(bookId))) {
            setContentText(contentCache.get(bookId), bookId, true);
            return;
        }
        PluginRely.getUrlString(false, url, new PluginRely.IPluginHttpListener() {
            @Override
            public <T> void onHttpEvent(int event, Object t, Object... obj) {
                switch (event) {
                    case -1:
                    case 0:
                        showContent("", bookId);
                        break;
                    case 5:
                        if (t instanceof String) {
                            contentCache.put(bookId, (String) t);
                            showContent((String) t, bookId);
                        }
                        break;
                }
            }
        }, null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The root view built in the constructor is attached here. With cancelable and
        // touch-outside both off, only the buttons and the pull-up action close the dialog.
        setContentView(rootLayout);
        setCanceledOnTouchOutside(false);
        setCancelable(false);
    }

    /**
     * Does nothing without a book. JSON errors are printed and swallowed, so tracking never
     * interrupts the click action that called it.
     */
    public void trackClick(String button) {
        try {
            if (book == null) {
                return;
            }
            JSONObject json = new JSONObject();
            json.put("page_type", "freq");
            json.put("position", "book");
            json.put("book_id", String.valueOf(book.bookId));
            json.put("button", button);
            json.put("content_number", String.valueOf(contentIndex + 1));
            MineRely.sensorsTrack("click_freq_content", json);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports the contentId set through setContentId. setBook calls this once per book shown.
     */
    public void trackGetContent() {
        try {
            if (book == null) {
                return;
            }
            JSONObject json = new JSONObject();
            json.put("page_type", "freq");
            json.put("position", "book");
            json.put("book_id", String.valueOf(book.bookId));
            json.put("content_id", String.valueOf(contentId));
            MineRely.sensorsTrack("get_freq_content", json);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void show() {
        try {
            // After super.show() the window is bottom-aligned and full width, with a height equal
            // to the display height minus Util.dipToPixel2(130f). For example, a 2000px display
            // with a 390px offset gives 1610px. The global dialog flag is set only if every step
            // succeeds. Any exception is logged and reported through throwCustomCrash instead of
            // propagating.
            super.show();
            Window window = this.getWindow();
            WindowManager.LayoutParams params = window.getAttributes();
            params.gravity = Gravity.BOTTOM;
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = PluginRely.getDisplayHeight() - Util.dipToPixel2(130f);
            window.setAttributes(params);
            window.setWindowAnimations(R.style.animation_default_dialog_buttom);
            GlobalFieldRely.isShowingGlobalDialog = true;
        } catch (Exception e) {
            LOG.e(e);
            PluginRely.throwCustomCrash("DJ_CRASH_ExitAppRecBookDialog", e);
        }
    }


    public void setListener(RecBookListener listener) {
        this.listener = listener;
    }

    /***
     * 提示
     */
    public void setReadToast(RecBookDialogHelper.ReadToast readToast) {
        // Only stored here; setBook reads it, so a toast set after setBook takes effect on the
        // next setBook call.
        this.rewardInfo = readToast;
    }

    /**
     * A null book is ignored, and the previous book stays shown. id becomes contentIndex for click
     * tracking.
     */
    public void setBook(RecBookDialogHelper.RecBook bookBean, int id) {
        if (bookBean == null) {
            return;
        }
        this.book = bookBean;
        this.contentIndex=id;

        bookCover.loadImage(bookBean.picUrl);
        bookNameText.setText(bookBean.bookName);
        authorText.setText(bookBean.getSubtitle());
        descText.setText(bookBean.desc);
        ratingText.setText(bookBean.bookRating);
        //阅读提示
        if (rewardInfo != null && rewardInfo.hasToast()) {
            tipLayout.setVisibility(View.VISIBLE);
            // In the isGoldType branch, the first line shows the minutes, the wechat icon is
            // visible, and the amount is shown as "提现…元". In the isMoneyType branch, the coin icon
            // is visible and the amount is followed by "金币". Any other type hides the whole tip
            // layout.
            if (rewardInfo.isGoldType()) {
                tipFirstText.setText("阅读" + rewardInfo.minute + "分钟");
                tipCoinIcon.setVisibility(View.GONE);
                tipWechatIcon.setVisibility(View.VISIBLE);
                tipSecondText.setText(buildPriceText("提现", formatNumber(rewardInfo.goldOrMoney), "元"));
            } else if (rewardInfo.isMoneyType()) {
                tipFirstText.setText("阅读最高领");
                tipCoinIcon.setVisibility(View.VISIBLE);
                tipWechatIcon.setVisibility(View.GONE);
                tipSecondText.setText(buildPriceText("", formatNumber(rewardInfo.goldOrMoney), "金币"));
            } else {
                tipLayout.setVisibility(View.GONE);
            }
        } else {
            tipLayout.setVisibility(View.GONE);
        }

        // Clearing the text when there is no txtUrl keeps the previous book's sample from
        // remaining on screen.
        if (TextUtils.isEmpty(bookBean.txtUrl)) {
            contentText.setText("");
        } else {
            loadContent(String.valueOf(bookBean.bookId), bookBean.txtUrl);
        }
        // Scrolls back to the top so a newly set book starts at its beginning, then records one
        // exposure event.
        scrollView.scrollTo(0, 0);
        trackGetContent();
    }

    /**
     * Read by trackGetContent, which runs inside setBook, so this must be set before setBook.
     */
    public void setContentId(int contentId) {
        this.contentId = contentId;
    }

    /**
     * onChangeRequested is called from the change button with this dialog; the host can respond by
     * calling setBook again on it.
     */
    public interface RecBookListener {
        void onChangeRequested(RecBookDialog recBookDialog);

        void onCancel();
    }

}
