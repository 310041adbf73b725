/*
 * Builds a bottom-anchored dialog of swipeable share cards for a book excerpt or reading note, or
 * a single card for a comment, and hands the chosen card to a share menu. The constructor inflates
 * the layout and reads the Bundle made by buildArguments into fields. It then wires listeners and
 * creates the pages, each filled by bindPage from those fields. The cover is read from a cache
 * file or downloaded to it, then pushed into the pages by refreshCover. For a private note, show
 * first posts the note text for a check, and the result decides whether the text appears before
 * show runs again. Sharing renders a fresh preview of the selected card and turns it, with the
 * Bundle, into a MessageReqNote.
 */
package com.torbedor.iReader.Platform.Share;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import androidx.collection.ArrayMap;
import androidx.viewpager.widget.ViewPager;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dorvadex.ddRead.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.Platform.Collection.behavior.EventMapData;
import com.torbedor.iReader.Platform.SharePageView;
import com.torbedor.iReader.View.box.NightShadowImageView;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.SystemBarUtil;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.bookshelf.ui.BookSHUtil;
import com.torbedor.iReader.cache.VolleyLoader;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.ui.Activity_BookBrowser_TXT;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.QrCodeGenerator;
import com.torbedor.iReader.tools.StringTools;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.view.DashTextView;
import com.torbedor.iReader.ui.view.MultiShapeView;
import com.torbedor.iReader.ui.view.StarView;
import com.torbedor.iReader.ui.view.widget.editor.ZyEditorHelper;
import com.torbedor.net.OnHttpEventListener;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Taps on ShareTabView reach onTabChange, which steps the ViewPager. Swipes go the other way
 * through onPageSelected, which moves the tab, so the two stay in step.
 */
public class ShareCardDialog extends Dialog implements ShareTabView.OnTabChangeListener {

    /**
     * Bundle keys written by buildArguments. The dialog reads them in loadArguments, bindPage
     * (vote count) and the share click (chapter id), and the whole Bundle also goes to
     * ShareUtil.getReqFromBundle.
     */
    public static final String KEY_TITLE = "Title";
    public static final String KEY_BOOK_NAME = "BookName";
    public static final String KEY_AUTHOR = "Author";
    public static final String KEY_BOOK_ID = "BookId";
    public static final String KEY_CHAPTER_ID = "ChapterId";
    public static final String KEY_IDEA = "Idea";
    public static final String KEY_DIGEST = "Digest";
    public static final String KEY_VOTE_NUM = "VoteNum";
    public static final String KEY_IDEA_TYPE = "IdeaType";
    public static final String KEY_IMAGE_URL = "ImageUrl";
    public static final String KEY_BOOK_URL = "BookUrl";
    public static final String KEY_IMAGE_PATH = "ImagePath";

    /**
     * SHARE_TYPE_IDEA shows four card styles with a user header. SHARE_TYPE_COMMENT shows one card
     * with a star rating, hides the root layout and goes straight to the share menu in show.
     */
    public enum ShareType {
        SHARE_TYPE_IDEA, SHARE_TYPE_COMMENT
    }

    private final static int DEFAULT_PAGE_TYPE = 1;

    private Activity activity;
    private int animStyle;
    private int gravity;
    private int sourceType;
    private String bookId;
    private String bookName;
    private String digest;
    /**
     * HTML-parsed form of ideaText; when it is not null, setIdeaText prefers it over the plain
     * text.
     */
    private CharSequence ideaSpannable;
    /**
     * When empty, the idea block is hidden on every page and the header suffix becomes "的摘录". For
     * idea shares it is cleared in loadArguments and refilled only by a passed note check.
     */
    private String ideaText;
    /**
     * Read from KEY_IDEA_TYPE; the value 2 marks the note as private and routes its text through
     * the server check.
     */
    private int ideaType;
    private String author;
    private FrameLayout rootLayout;
    private TextView cancelButton;
    private TextView shareButton;
    private ViewPager viewPager;
    private ShareCallback shareCallback;
    private ShareTabView shareTabView;
    /**
     * Local cover file. When empty it is set to defaultCoverPath. It serves as the VolleyLoader
     * key and as the download target in loadCoverImage.
     */
    private String imagePath;
    private String imageUrl;
    private LinearLayout shareButtonLayout;
    private Bundle args;
    /**
     * Set true by refreshCover when a bitmap was found at imagePath, and false when the default
     * cover drawable had to be used instead.
     */
    private boolean coverLoaded = true;

    private ShareAdapter adapter;
    private List<View> pageViews;
    private ShareType shareType;
    /**
     * 分享图片地址
     */
    private String shareImageUrl;

    /**
     * Off-screen page rebuilt on each buildShareRequest. refreshCover also draws the cover into it
     * and can save it as the share image.
     */
    private SharePageView previewPage;
    private boolean nightMode;
    /**
     * True only when loadArguments saw idea type 2 on an idea share; show then requires a note
     * check before the dialog appears.
     */
    private boolean isPrivateNote = false;
    /**
     * True from the start of a note check until any HTTP event arrives; share clicks during that
     * window show a toast instead of opening the menu.
     */
    private boolean checking = false;
    /**
     * Set when a check starts and cleared only by onNoteCheckFailed. While it stays set, show
     * skips a second request, so the call made from onNoteCheckResult reaches super.show.
     */
    private boolean noteChecking = false;
    /**
     * Original private note text kept aside; it is sent as the check's content and copied into
     * ideaText only when the check passes.
     */
    private String checkContent;
    /**
     * One QR bitmap shared by every page and the preview; see createQrCode.
     */
    private Bitmap cachedQrBitmap;

    /**
     * All views and pages are built eagerly in initViews, so args must not be null. A null type is
     * treated as an idea share.
     */
    public ShareCardDialog(Activity aty, int sourType, ShareCallback shareCallback, Bundle args, ShareType type) {
        super(aty, R.style.DialogYesDimEnabled);
        this.activity = aty;
        animStyle = R.style.Animation_menuAnim;
        gravity = Gravity.BOTTOM;
        sourceType = sourType;
        this.shareCallback = shareCallback;
        this.args = args;
        this.shareType = type;
        initViews(aty);
    }

    /**
     * Returns the cached bitmap whatever content, path or pageType are passed, so all pages show
     * the same QR code. If creation fails, null is returned and the next call tries again.
     */
    private Bitmap createQrCode(String content, String path, int pageType) {
        if (cachedQrBitmap == null) {
            try {
                // The QR code is drawn 50dp square with a fcfcfc background and the h1 text
                // colour. The generator writes a file at path, which is then decoded back; a false
                // return leaves the cache null.
                int dimen = Util.dipToPixel(getContext(), 50);
                int bgColor = getContext().getResources().getColor(R.color.fcfcfc);
                int pennColor = getContext().getResources().getColor(R.color.item_h1_text_color);
                if (QrCodeGenerator.generate(content, dimen, dimen, bgColor, pennColor, null, path)) {
                    cachedQrBitmap = BitmapFactory.decodeFile(path);
                }
            } catch (Throwable error) {
                // Any Throwable, OutOfMemoryError included, is swallowed and leaves the cache
                // null, so the caller sets a null bitmap on the ImageView.
                error.printStackTrace();
            }
        }
        return cachedQrBitmap;
    }

    /**
     * The key, touch and trackball overrides all forward to the host activity's onUserInteraction
     * before normal dispatch, so it still hears about input while the dialog has focus.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        notifyUserInteraction();
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        notifyUserInteraction();
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean dispatchTrackballEvent(MotionEvent event) {
        notifyUserInteraction();
        return super.dispatchTrackballEvent(event);
    }

    /**
     * A missing KEY_IDEA_TYPE reads as 0, which is not private. shareType must already be set,
     * because both branches test it.
     */
    private void loadArguments() {
        bookId = args.getString(KEY_BOOK_ID);
        ideaText = args.getString(KEY_IDEA);
        imagePath = args.getString(KEY_IMAGE_PATH);
        digest = args.getString(KEY_DIGEST);
        bookName = args.getString(KEY_BOOK_NAME);
        imageUrl = args.getString(KEY_IMAGE_URL);
        author = args.getString(KEY_AUTHOR);
        ideaType = args.getInt(KEY_IDEA_TYPE);
        if (ShareType.SHARE_TYPE_IDEA == shareType) {
            // Private note: the text is held back in checkContent until the server check in show
            // decides whether it may be displayed.
            if (2 == ideaType) {
                checkContent = ideaText;
                isPrivateNote = true;
            }
            // Every idea share starts with no idea text, private or not, so pages first render as
            // excerpts.
            ideaText = "";
        } else if (ShareType.SHARE_TYPE_COMMENT == shareType && !StringTools.isEmpty(ideaText)) {
            // Comment text is parsed as HTML only when it is non-empty; otherwise ideaSpannable
            // stays null and the idea block is hidden.
            ideaSpannable = ZyEditorHelper.fromHtml(ideaText);
        }
    }

    /**
     * The order matters here. nightMode is read before createPages because each page's setup uses
     * it. A null shareType is defaulted before loadArguments, which branches on it. The pages are
     * built last because bindPage reads the loaded fields.
     */
    private void initViews(Context context) {

        FrameLayout main = (FrameLayout) LayoutInflater.from(activity).inflate(R.layout.share_card, null);
        setContentView(main);
        this.rootLayout = main;
        shareButtonLayout = (LinearLayout) main.findViewById(R.id.share_btn_layout);
        shareTabView = (ShareTabView) main.findViewById(R.id.share_book_tabhost);
        cancelButton = (TextView) main.findViewById(R.id.tv_cancel);
        shareButton = (TextView) main.findViewById(R.id.tv_share);
        viewPager = (ViewPager) main.findViewById(R.id.share_book_viewpager);
        // A limit of 4 keeps all four idea pages alive, so refreshCover and refreshAllPages can
        // update every page even when it is off screen.
        viewPager.setOffscreenPageLimit(4);
        nightMode = ConfigMgr.getInstance().getGeneralConfig().mEnableNight;
        // The shadow view is shown only in day mode.
        main.findViewById(R.id.view_shadow).setVisibility(nightMode ? View.GONE : View.VISIBLE);
        if (null == this.shareType) {
            this.shareType = ShareType.SHARE_TYPE_IDEA;
        } else if (this.shareType == ShareType.SHARE_TYPE_COMMENT) {
            // Comment shares never display this dialog's own layout. show hands the page to the
            // share menu and returns before super.show.
            rootLayout.setVisibility(View.GONE);
        }
        loadArguments();
        bindListeners();

        adapter = new ShareAdapter(createPages());
        viewPager.setAdapter(adapter);
    }

    /**
     * Empty or null strings are stored as "" so readers never see null. For example, a null author
     * becomes "". chapterId is the exception and is stored as given, so it may be null; the share
     * click guards it with TextUtils.isEmpty.
     */
    public static Bundle buildArguments(String title, String bookName, String bookId, String chapterId, String ideaText,
                                        String digest, String author, String bookUrl, String imageUrl, String imagePath,
                                        int voteNum, int ideaType) {
        Bundle bundle = new Bundle();
        bundle.putString(KEY_TITLE, StringTools.isEmpty(title) ? "" : title);
        bundle.putString(KEY_BOOK_NAME, StringTools.isEmpty(bookName) ? "" : bookName);
        bundle.putString(KEY_BOOK_ID, StringTools.isEmpty(bookId) ? "" : bookId);
        bundle.putString(KEY_CHAPTER_ID, chapterId);
        bundle.putString(KEY_IDEA, StringTools.isEmpty(ideaText) ? "" : ideaText);
        bundle.putString(KEY_DIGEST, StringTools.isEmpty(digest) ? "" : digest);
        bundle.putString(KEY_AUTHOR, StringTools.isEmpty(author) ? "" : author);

        bundle.putString(KEY_BOOK_URL, StringTools.isEmpty(bookUrl) ? "" : bookUrl);
        bundle.putString(KEY_IMAGE_URL, StringTools.isEmpty(imageUrl) ? "" : imageUrl);
        bundle.putString(KEY_IMAGE_PATH, StringTools.isEmpty(imagePath) ? "" : imagePath);
        bundle.putInt(KEY_VOTE_NUM, voteNum);
        bundle.putInt(KEY_IDEA_TYPE, ideaType);
        return bundle;
    }

    /**
     * Three listeners are wired here: cancel, share and page change. Each one logs a click event
     * carrying the book name and id before it acts.
     */
    private void bindListeners() {
        shareTabView.setOnTabChangeListener(this);

        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                EventMapData eventMapData = new EventMapData();
                eventMapData.page_type = "reading";
                eventMapData.page_name = bookName;
                eventMapData.page_key = bookId;
                eventMapData.cli_res_type = "cancel_share";
                eventMapData.block_type = "window";
                eventMapData.block_name = "划线主题弹窗";
                Util.clickEvent(eventMapData);
                dismiss();
                // The dialog is dismissed and the Share singleton's recycle is called, and only
                // then is the click reported to the tracking helper.
                Share.getInstance().recycle();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        shareButton.setOnClickListener(new View.OnClickListener() {

            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                EventMapData eventMapData = new EventMapData();
                eventMapData.page_type = "reading";
                eventMapData.page_name = bookName;
                eventMapData.page_key = bookId;
                eventMapData.cli_res_type = "card_share";
                eventMapData.block_type = "window";
                eventMapData.block_name = "划线主题弹窗";
                Util.clickEvent(eventMapData);
                // Sharing is blocked while a note check is pending, because the card text is not
                // final yet. The tracking call is still made before the early return.
                if (checking) {
                    APP.showToast(R.string.share_note_is_checking);
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                UIShare shareMenu = new UIShare(activity);
                // buildShareRequest renders a preview of the currently selected style; with a null
                // first argument the menu gets no page view, unlike the comment path in show.
                shareMenu.setShareData(null, buildShareRequest());
                shareMenu.show();
                shareMenu.setOnShareListener(new UIShare.ShareResultListener() {

                    @Override
                    public void onShare(int which) {
                        EventMapData eventMapData = new EventMapData();
                        eventMapData.page_type = "reading";
                        eventMapData.page_name = bookName;
                        eventMapData.page_key = bookId;
                        eventMapData.cli_res_type = "share";
                        eventMapData.block_type = "window";
                        eventMapData.block_name = "分享弹窗";
                        ArrayMap<String, String> snsData = new ArrayMap<>();
                        snsData.put("share_type", ShareUtil.getShareType(which));
                        eventMapData.ext = snsData;
                        Util.clickEvent(eventMapData);
                        // The card dialog closes only once a platform is chosen; cancelling the
                        // menu leaves it open for another style.
                        dismiss();
                    }

                    @Override
                    public void onCancel() {
                        EventMapData eventMapData = new EventMapData();
                        eventMapData.page_type = "reading";
                        eventMapData.page_name = bookName;
                        eventMapData.page_key = bookId;
                        eventMapData.cli_res_type = "cancel_share";
                        eventMapData.block_type = "window";
                        eventMapData.block_name = "分享弹窗";
                        Util.clickEvent(eventMapData);
                    }
                });

                // A second event, "cpl_share", is also logged. Its type is "pic" for comments,
                // "shuzhai" when there is no idea text and "xiangfa" otherwise. tpl_id is the page
                // index, from 0 to 3 for idea shares.
                ArrayMap<String, String> arrayMap = new ArrayMap<>();
                String chapterId = args.getString(ShareCardDialog.KEY_CHAPTER_ID);
                arrayMap.put("bid", TextUtils.isEmpty(bookId) ? "" : bookId);
                arrayMap.put("cid", TextUtils.isEmpty(chapterId) ? "" : chapterId);
                if (shareType != null && shareType == ShareType.SHARE_TYPE_COMMENT) {
                    arrayMap.put("type", "pic");
                } else {
                    arrayMap.put("type", TextUtils.isEmpty(ideaText) ? "shuzhai" : "xiangfa");
                }
                arrayMap.put("tpl_id", String.valueOf(viewPager.getCurrentItem()));
                BEvent.event("cpl_share", arrayMap);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageSelected(int position) {
                EventMapData eventMapData = new EventMapData();
                eventMapData.page_type = "reading";
                eventMapData.page_name = bookName;
                eventMapData.page_key = bookId;
                eventMapData.cli_res_type = "line_theme";
                eventMapData.cli_res_id = String.valueOf(position);
                eventMapData.cli_res_name = "style-" + position;
                Util.clickEvent(eventMapData);
                // Swiping updates the tab strip to match the new page.
                shareTabView.setCurrentTab(position);
            }
        });
    }

    /**
     * When there is no book id, or the id is "0", the bare share base URL is returned. For id
     * "123" it gives base + "/share/123?shareUsr=" + user name + "&isCode=1&logCa=share_show&p2="
     * + Device.P2. The user name is appended without URL encoding.
     */
    private String buildQrCodeLink() {
        StringBuilder sb = new StringBuilder(URL.URL_SHARE_BASE);
        if (!TextUtils.isEmpty(bookId) && !bookId.equals("0")) {
            sb.append("/share/");
            sb.append(bookId);
            sb.append("?shareUsr=");
            sb.append(Account.getInstance().getUserName());
            sb.append("&isCode=1&logCa=share_show");
            sb.append("&p2=");
            sb.append(Device.P2);
        }
        return sb.toString();
    }

    /**
     * The page list is built lazily, and later calls return the same list. A comment share gets 1
     * page in style 2; an idea share gets 4 pages in styles 0 to 3. loadCoverImage runs once,
     * after the pages exist, because it needs pageViews.
     */
    public List<View> createPages() {
        if (pageViews == null) {
            pageViews = new ArrayList<>();

            int pageCount;
            if (ShareType.SHARE_TYPE_COMMENT == shareType) {
                pageCount = 1;
            } else {
                pageCount = 4;
            }

            for (int i = 0; i < pageCount; i++) {
                SharePageView view = new SharePageView(activity);
                // setup's second argument flags the comment layout, and its last argument is the
                // style index that bindPage also receives.
                view.setup(false, shareType == ShareType.SHARE_TYPE_COMMENT, nightMode, shareType == ShareType.SHARE_TYPE_COMMENT ? 2 : i);
                if (shareType == ShareType.SHARE_TYPE_COMMENT) {
                    int padding = 0;
                    // The comment card drops the scroll area's padding so the card fills the page.
                    view.findViewById(R.id.share_book_scroll_layout).setPadding(padding, padding, padding, padding);
                }
                bindPage(view, nightMode, shareType == ShareType.SHARE_TYPE_COMMENT ? 2 : i);
                pageViews.add(view);
            }
            loadCoverImage();
        }
        return pageViews;
    }

    /**
     * Comment pages get the rating and idea pages get the user header. The name is the nickname,
     * else the user name, else "我", with the suffix chosen by whether ideaText is empty. setDigest
     * runs after both, so its visibility choice for the digest wins over theirs.
     */
    private void bindPage(SharePageView view, boolean nightMode, int page) {
        if (null == view) {
            return;
        }

        if (shareType == ShareType.SHARE_TYPE_COMMENT) {
            setCommentRating(view, args.getInt(KEY_VOTE_NUM));
        } else {
            String name = TextUtils.isEmpty(Account.getInstance().getNickname())
                    ? (TextUtils.isEmpty(Account.getInstance().getUserName()) ? "我" : Account.getInstance().getUserName())
                    : Account.getInstance().getNickname();
            name += TextUtils.isEmpty(ideaText) ? "的摘录" : "的读书手札";
            // The date shown comes from the server clock rather than the device clock.
            long time = Util.getServerTime();
            String timeStr = Util.getDateStr(new Date(time));
            setUserInfo(view, Account.getInstance().getAvatar(), name, timeStr);
        }
        setIdeaText(view, page);
        setDigest(view, digest);
        setBookInfo(view, bookName, author);
        setQrCode(view, page);
    }

    /**
     * A new preview page is built on each call, always in day mode with setup's first flag true.
     * The style is the current page, or 2 for comments. shareImageUrl is kept so that a later
     * refreshCover(true, ...) can save the preview bitmap there.
     */
    public MessageReqNote buildShareRequest() {
        previewPage = new SharePageView(getContext());
        int selected = shareType == ShareType.SHARE_TYPE_COMMENT ? 2 : viewPager.getCurrentItem();
        previewPage.setup(true, shareType == ShareType.SHARE_TYPE_COMMENT, false, selected);
        bindPage(previewPage, false, selected);

        // shareMode true makes refreshCover update only the preview and leave the visible pages
        // alone.
        refreshCover(false, true);
        MessageReqNote req = ShareUtil.getReqFromBundle(previewPage, args);
        shareImageUrl = req.mImageURL;
        return req;
    }

    private void notifyUserInteraction() {
        activity.onUserInteraction();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Posts the note text plus account parameters as a form body built by buildQuery. Every HTTP
     * event clears checking. Event 0 fails. Event 5 must carry a String whose JSON has code 0, and
     * its int "body" then goes to onNoteCheckResult. Other event codes only clear checking.
     */
    private void requestNoteCheck() {
        checking = true;
        noteChecking = true;
        String url = URL.appendURLParam(URL.URL_SHARE_NOTE_CHECK);
        ArrayMap<String, String> params = new ArrayMap<>();
        params.put("content", checkContent);
        com.torbedor.iReader.account.AccountParams.appendTo(params);
        PluginRely.IPluginHttpListener request = new PluginRely.IPluginHttpListener() {

            @Override
            public <T> void onHttpEvent(int event, Object t, Object... obj) {
                checking = false;
                switch (event) {
                    case 0:
                        onNoteCheckFailed();
                        break;
                    case 5:
                        // 收到返回数据
                        if (t == null || (!(t instanceof String))) {
                            onNoteCheckFailed();
                            return;
                        }
                        // A null parse result is handled as a failure.
                        JSONObject result = JSON.parseObject((String) t);
                        if (result != null) {
                            // getIntValue returns 0 for a missing key, so a reply without "code"
                            // counts as success, and one without "body" yields 0, which
                            // onNoteCheckResult treats as not passed.
                            int code = result.getIntValue("code");
                            if (code != 0) {
                                onNoteCheckFailed();
                            } else {
                                int type = result.getIntValue("body");
                                onNoteCheckResult(type);
                            }
                        } else {
                            onNoteCheckFailed();
                        }
                        break;
                }
            }
        };

        try {
            // An UnsupportedEncodingException while sending is reported the same way as a failed
            // check.
            PluginRely.postUrlString(false, url, request, null, buildQuery(params));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            onNoteCheckFailed();
        }
    }

    /** The cover cache file: named from the URL hash, or from the book id when there is no URL. */
    private String defaultCoverPath() {
        // With an empty imageUrl and bookId "42" the path is cacheDir + "book_42". Otherwise the
        // name is the URL's hashCode in decimal, which may start with a minus sign.
        return PATH.getCacheDir() + (StringTools.isBlank(imageUrl) ? "book_" + bookId : String.valueOf(imageUrl.hashCode()));
    }

    /**
     * Clearing noteChecking lets the next show start a fresh check. The open dialog is closed, so
     * a failed check never shows the private text.
     */
    private void onNoteCheckFailed() {
        noteChecking = false;
        APP.hideProgressDialog();
        PluginRely.showToast(R.string.share_note_check_fail);
        if (isShowing()) {
            dismiss();
        }
    }

    /**
     * Only the value 1 passes. Any other value leaves ideaText empty and shows a toast. The pages
     * are rebound either way, and show is called again; noteChecking is still true, so show goes
     * straight to super.show.
     */
    private void onNoteCheckResult(final int result) {
        IreaderApplication.getInstance().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                boolean pass = result == 1;
                ideaText = pass ? checkContent : "";
                if (!StringTools.isEmpty(ideaText)) {
                    ideaSpannable = ZyEditorHelper.fromHtml(ideaText);
                }
                refreshAllPages(false);
                adapter.notifyDataSetChanged();

                if (pass == false) {
                    APP.showToast(R.string.share_note_check_not_pass);
                }
                ShareCardDialog.this.show();
            }
        });
    }

    /**
     * 重新绑定所有页面内容
     */
    private void refreshAllPages(boolean refresh) {
        // Without a local path, the default cover cache file is used.
        if (TextUtils.isEmpty(imagePath)) {
            // Same fallback as in loadCoverImage, so pages rebound after a check use the cached
            // cover path.
            imagePath = defaultCoverPath();
        }
        for (int i = 0; i < pageViews.size(); i++) {
            // Page index i doubles as its style, which holds for idea pages (styles 0 to 3).
            bindPage((SharePageView) pageViews.get(i), nightMode, i);
        }
    }

    /**
     * @param saveCover 保存预览图（分享图）到缓存
     * @param shareMode 是否是在使用分享图的功能。
     */
    private void refreshCover(final boolean saveCover, final boolean shareMode) {
        IreaderApplication.getInstance().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // coverLoaded is reset on each refresh and cleared again below if only the default
                // drawable is available.
                coverLoaded = true;
                // imagePath is the VolleyLoader key, and the 0, 0 sizes are passed as given. A
                // miss falls back to the bundled default cover.
                Bitmap advBitmap = VolleyLoader.getInstance().get(imagePath, 0, 0);
                Bitmap coverBitmap = advBitmap;
                if (coverBitmap == null) {
                    // 本地资源封面图
                    coverLoaded = false;
                    coverBitmap = VolleyLoader.getInstance().get(getContext(), R.drawable.img_book_cover_default);
                }

                // Outside share mode, every page gets the cover, and pages whose style calls for
                // it get a blurred background.
                if (!shareMode) {
                    for (int i = 0, size = pageViews.size(); i < size; i++) {
                        View view = pageViews.get(i);
                        ((MultiShapeView) view.findViewById(R.id.id_book)).setCoverBitmap(coverBitmap);
                        loadBlurredCover(((SharePageView) pageViews.get(i)).getBackground(), imagePath, i);
                    }
                }

                if (previewPage != null) {
                    ((MultiShapeView) previewPage.findViewById(R.id.id_book)).setCoverBitmap(coverBitmap);
                    loadBlurredCover(previewPage.getBackground(), imagePath, viewPager.getCurrentItem());
                    // The preview is saved only after a download callback (saveCover true) and
                    // only if buildShareRequest has already recorded a share image URL.
                    if (saveCover && !TextUtils.isEmpty(shareImageUrl)) {
                        Bitmap bmp = com.torbedor.iReader.tools.BitmapUtil.createViewBitmap(previewPage);
                        com.torbedor.iReader.tools.BitmapUtil.saveBitmap(bmp, shareImageUrl);
                    }
                }
            }
        });
    }

    private void loadBlurredCover(final com.torbedor.iReader.Platform.BlurBackground callback, String url, int pageIndex) {
        // Only style 2 pages and comment cards get a blurred cover background; other pages keep
        // theirs. The blur runs on the calling thread, and only setBitmap is posted to the UI
        // thread.
        if (pageIndex == 2 || shareType == ShareType.SHARE_TYPE_COMMENT) {
            Bitmap bmp = VolleyLoader.getInstance().get(url, 0, 0);
            if (bmp == null) {
                // A missing cover falls back to the share default icon, so the background is still
                // blurred from something.
                bmp = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.share_book_default_cover_icon);
            }
            final Bitmap backgroundMap = com.torbedor.iReader.widget.ImageBlur.doShareBlur(bmp, 30, 40, 5);
            IreaderApplication.getInstance().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    if (callback != null && backgroundMap != null) {
                        callback.setBitmap(backgroundMap);
                    }
                }
            });
        }
    }

    /**
     * 读取二维码地址并展示二维码
     */
    private void loadQrCode(ImageView img, int pageType, boolean inDarkSkin) {

        String url = buildQrCodeLink();
        String dir = PATH.getCacheDir();
        // The cache file name is the link's hashCode plus "_dr". The link is the same for every
        // page, so all pages point at one file.
        String cachePath = dir + url.hashCode() + "_dr";

        int padding = Util.dipToPixel(getContext(), 1);
        // The right padding is one pixel less than the other sides.
        img.setPadding(padding, padding, padding - 1, padding);
        img.setBackgroundColor(getContext().getResources().getColor(R.color.fcfcfc));
        Bitmap btimapDraw = createQrCode(url, cachePath, pageType);
        img.setImageBitmap(btimapDraw);
    }

    /**
     * A missing or empty digest hides the view, so a card never shows an empty quote box.
     */
    private void setDigest(SharePageView view, String digest) {
        if (view != null) {
            if (!TextUtils.isEmpty(digest)) {
                view.digestView.setVisibility(View.VISIBLE);
                view.digestView.setText(digest);
            } else {
                view.digestView.setVisibility(View.GONE);
            }
        }
    }

    private void setBookInfo(SharePageView view, String title, String author) {
        if (view != null) {
            ((TextView) view.findViewById(R.id.id_book_name)).setText(title);
            ((TextView) view.findViewById(R.id.id_book_author)).setText(author);
        }
    }

    /**
     * The idea block is hidden when ideaText is empty. Style 3 adds a 6.6dp bottom padding, which
     * rebinding does not remove.
     */
    private void setIdeaText(SharePageView view, int pageType) {
        if (view != null) {
            DashTextView idea = (DashTextView) view.findViewById(R.id.id_book_idea);
            if (StringTools.isEmpty(ideaText)) {
                view.ideaLayout.setVisibility(View.GONE);
            } else {
                if (ideaSpannable == null) {
                    idea.setText(ideaText);
                } else {
                    idea.setText(SpannableStringBuilder.valueOf(ideaSpannable));
                }
                if (pageType == 3) {
                    idea.setPadding(0, 0, 0, Util.dipToPixel(getContext(), 6.6f));
                }
                view.ideaLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * If the cover file is missing, it is downloaded to imagePath. The source is imageUrl, or,
     * when that is blank and a book id exists, the cover download URL for the id with the standard
     * parameters. HTTP events 0 and 7 both trigger refreshCover with saving on. An existing file
     * is applied at once without saving.
     */
    private void loadCoverImage() {
        if (pageViews == null || pageViews.size() < 1) {
            return;
        }

        if (TextUtils.isEmpty(imagePath)) {
            imagePath = defaultCoverPath();
        }

        if (!FILE.isExist(imagePath)) {
            String url = imageUrl;
            if (StringTools.isBlank(imageUrl) && !StringTools.isBlank(bookId)) {
                url = URL.URL_COVER_DOWNLOAD + bookId;
                url = URL.appendURLParam(url);
            }
            com.torbedor.net.HttpChannel http = new com.torbedor.net.HttpChannel();
            http.setOnHttpEventListener(new OnHttpEventListener() {
                @Override
                public void onHttpEvent(com.torbedor.net.AbsHttpChannel source, int event, Object msg) {
                    // 下载回调后刷新封面
                    switch (event) {
                        case 0:
                            refreshCover(true, false);
                            break;
                        case 7:
                            refreshCover(true, false);
                            break;
                    }

                }
            });
            http.getUrlFile(url, imagePath);
        } else {
            refreshCover(false, false);
        }
    }

    @Override
    public void show() {

        // Comment shares skip this dialog entirely and open the share menu with the single page
        // and a built request.
        if (shareType == ShareType.SHARE_TYPE_COMMENT) {
            if (pageViews == null || pageViews.size() < 1) {
                return;
            }

            UIShare shareMenu = new UIShare(activity);
            shareMenu.setShareData(pageViews.get(0), buildShareRequest());
            shareMenu.show();
            return;
        }

        // Window setup and the guide are handled only when the dialog is not already showing. The
        // window fills the screen with bottom gravity.
        if (!isShowing()) {
            final WindowManager.LayoutParams params = getWindow().getAttributes();
            params.height = WindowManager.LayoutParams.MATCH_PARENT;
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.gravity = gravity;

            getWindow().setAttributes(params);
            if (animStyle != 0) {
                getWindow().setWindowAnimations(animStyle);
            }
            if (shareType == ShareType.SHARE_TYPE_IDEA) {
                // After 250 ms, and only if the dialog is still showing, the first-time swipe
                // guide is added. The one-time private-note toast is also shown, but only for
                // shares that are not private notes.
                viewPager.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // 弹出时分享按钮手势引导层
                        if (isShowing()) {
                            if (SPHelperTemp.getInstance().getBoolean("guideNew13", false) == false) {
                                // 创建引导层
                                final FrameLayout guideContainer = new FrameLayout(activity);
                                ImageView img = new NightShadowImageView(activity);
                                img.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                                img.setImageResource(R.drawable.guide_idea_share_center);
                                guideContainer.setOnTouchListener(new View.OnTouchListener() {

                                    @Override
                                    public boolean onTouch(View v, MotionEvent event) {
                                        // 触摸时移除引导层
                                        if (guideContainer.getParent() != null) {
                                            guideContainer.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    BookSHUtil.removeFromParent(guideContainer);
                                                }
                                            });
                                        }
                                        // Returning false lets the touch reach the views below.
                                        // The removal is posted so it happens after the current
                                        // dispatch.
                                        return false;
                                    }
                                });
                                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                                        WindowManager.LayoutParams.WRAP_CONTENT, Util.dipToPixel2(APP.getAppContext(), 64));
                                View pageScroll = pageViews.get(viewPager.getCurrentItem()).findViewById(R.id.share_book_scroll_layout);
                                // If the gap between the page's scroll area and the share button
                                // row is under 10dp, the guide is centred. Otherwise the 64dp
                                // image is centred on the scroll area. For example, pager top 100,
                                // scroll top 20, height 400 and layout height 64 give a topMargin
                                // of 100 + 20 + 200 - 32 = 288.
                                if ((shareButtonLayout.getTop() - viewPager.getTop() - pageScroll.getBottom()) < Util.dipToPixel2(APP.getAppContext(), 10)) {
                                    layoutParams.gravity = Gravity.CENTER;
                                } else {
                                    layoutParams.topMargin = viewPager.getTop() + pageScroll.getTop() + pageScroll.getHeight() / 2 - layoutParams.height / 2;
                                    layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
                                }
                                guideContainer.addView(img, layoutParams);
                                rootLayout.addView(guideContainer, new FrameLayout.LayoutParams(
                                        WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT));
                                // The flag is saved so the guide appears only once per install.
                                SPHelperTemp.getInstance().setBoolean("guideNew13", true);
                            }

                            if (isShowing()) {
                                if (isPrivateNote == false
                                        && SPHelperTemp.getInstance().getBoolean("privateNoe", false) == false) {
                                    APP.showToast(R.string.share_note_private);
                                    SPHelperTemp.getInstance().setBoolean("privateNoe", true);
                                }
                            }
                        }

                    }
                }, 250);
            }
        }

        // 阅读页关闭弹窗时隐藏系统导航栏
        this.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                if (activity != null && activity instanceof Activity_BookBrowser_TXT) {
                    // Both cancel and dismiss hide the system navigation bar again when the host
                    // is the TXT reader. The listeners are set again on every show call.
                    SystemBarUtil.closeNavigationBar(activity);
                }
            }
        });

        this.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                if (activity != null && activity instanceof Activity_BookBrowser_TXT) {
                    SystemBarUtil.closeNavigationBar(activity);
                }
            }
        });

        // For a private note, the first show only starts the check and returns, and the dialog
        // stays hidden. onNoteCheckResult calls show again once the result is in.
        if (isPrivateNote && !TextUtils.isEmpty(checkContent) == true) {
            if (!noteChecking) {
                APP.showProgressDialog("");
                requestNoteCheck();
                return;
            }
            APP.hideProgressDialog();
        }
        APP.hideProgressDialog();
        super.show();
    }

    private void setCommentRating(SharePageView view, int voteNum) {
        if (view != null) {
            view.userLayout.setVisibility(View.GONE);
            view.digestView.setVisibility(View.VISIBLE);
            StarView starView = (StarView) view.findViewById(R.id.id_share_comment);
            // The score is always 5, and only the vote count varies.
            float mScore = 5;
            starView.setRating(mScore, voteNum);
        }
    }

    private void setUserInfo(SharePageView view, String userCover, String userName, String time) {
        if (view != null) {
            // The idea layout hides the digest here; setDigest runs later in bindPage and decides
            // its final visibility.
            view.digestView.setVisibility(View.GONE);
            view.userLayout.setVisibility(View.VISIBLE);
            Util.setCover(((MultiShapeView) view.findViewById(R.id.id_user_cover)), userCover);
            ((TextView) view.findViewById(R.id.id_user_name)).setText(userName);
            ((TextView) view.findViewById(R.id.id_share_time)).setText(time);
        }
    }

    private void setQrCode(SharePageView view, int pageType) {
        if (view != null) {
            // inDarkSkin is true only in day mode on style 3.
            boolean inDarkSkin = !(ConfigMgr.getInstance().getGeneralConfig().mEnableNight);
            inDarkSkin = inDarkSkin && (pageType == 3);
            ImageView ivQrCode = (ImageView) view.findViewById(R.id.id_iv_qr_code);
            loadQrCode(ivQrCode, pageType, inDarkSkin);
        }
    }

    /**
     * Null entries and empty keys or values are skipped. Values are URL-encoded, keys are not, and
     * the trailing "&" is trimmed. For example, {content: "a b", uid: ""} gives "content=a+b", and
     * an empty result gives "". The order follows the map's iteration order.
     */
    private static String buildQuery(Map<String, String> parameters) {
        StringBuilder urlBuilder = new StringBuilder(10);
        urlBuilder.setLength(0);
        Set<Map.Entry<String, String>> entries = parameters.entrySet();
        for (Map.Entry<String, String> entry : entries) {
            if (entry == null) {
                continue;
            }
            String key = entry.getKey();
            String value = entry.getValue();
            if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
                continue;
            }
            urlBuilder.append(entry.getKey()).append("=").append(URLEncoder.encode(entry.getValue())).append("&");
        }

        String urlString = urlBuilder.toString();
        if (urlString.length() < 1) {
            return "";
        }

        return urlString.substring(0, urlString.length() - 1);
    }

    @Override
    public void onTabChange(int current) {
        // The ViewPager is moved one page at a time from its position (mod 4) to the tapped tab.
        // For example, from page 3 to tab 1 the difference is -2, giving two steps: 2, then 1.
        // Each step fires onPageSelected and logs its event.
        int count = viewPager.getCurrentItem() % 4;
        count = current - count;
        for (int i = 0, c = count > 0 ? count : -count; i < c; i++) {
            viewPager.setCurrentItem(viewPager.getCurrentItem() + (count > 0 ? 1 : -1));
        }
    }
}
