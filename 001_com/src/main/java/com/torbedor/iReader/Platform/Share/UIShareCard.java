/*
 * Shows a bottom-anchored share dialog that renders a book excerpt or reader idea as card pages in
 * a ViewPager. Idea content gets four template pages and comment content gets one. The constructor
 * stores the Bundle built by createArguments, and initView reads it into fields, wires the buttons
 * and builds and binds the pages through getPages, which also starts loadCover. The cover file,
 * once present or downloaded, is pushed by applyCover into every page and into the preview page.
 * The share button builds a fresh preview page for the current template through getPreviewRequest
 * and hands it to UIShare. For note ideas, show() first posts the note text for a server check and
 * only displays the dialog once onNoteCheckResult has rebound the pages, while comment content
 * skips this dialog and opens UIShare directly.
 */
package com.torbedor.iReader.Platform.Share;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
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

import androidx.collection.ArrayMap;
import androidx.collection.SimpleArrayMap;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.vellelor.iReaderFree.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.Platform.Collection.behavior.EventMapData;
import com.torbedor.iReader.Platform.SharePageView;
import com.torbedor.iReader.Platform.ShareBackgroundListener;
import com.torbedor.iReader.View.box.NightShadowImageView;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.account.BaseAccountHandler;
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
import com.torbedor.iReader.tools.BitmapUtil;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.QrCodeGenerator;
import com.torbedor.iReader.tools.StringUtil;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.view.DashTextView;
import com.torbedor.iReader.ui.view.MultiShapeView;
import com.torbedor.iReader.ui.view.StarView;
import com.torbedor.iReader.ui.view.widget.editor.ZyEditorHelper;
import com.torbedor.iReader.widget.ImageBlur;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.OnHttpEventListener;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class UIShareCard extends Dialog implements ShareTabView.TabSelectListener {

    /**
     * Bundle keys written by createArguments; readArguments and the share-button handler read them
     * back from args.
     */
    public static final String TITLE = "Title";
    public static final String BOOK_NAME = "BookName";
    public static final String BOOK_ID = "BookId";
    public static final String DIGEST = "Digest";
    public static final String IDEA = "Idea";
    public static final String IDEA_TYPE = "IdeaType";
    public static final String AUTHOR = "Author";
    public static final String BOOK_URL = "BookUrl";
    public static final String IMAGE_URL = "ImageUrl";
    public static final String IMAGE_PATH = "ImagePath";
    public static final String VOTE_NUM = "VoteNum";
    public static final String CHAPTER_ID = "ChapterId";
    /**
     * Used both as a one-dip padding in loadQrCode and as the one-page step in onTabSelected.
     */
    private static final int DEFAULT_FLAG = 1;
    /**
     * 父级Activity
     */
    private Activity activity;
    private ShareTabView tabView;

    /**
     * 展现view
     */
    private FrameLayout rootLayout;
    private ShareAdapter adapter;
    private ViewPager pager;

    /**
     * 按钮
     */
    private TextView cancelButton;
    private TextView shareButton;
    private LinearLayout buttonLayout;

    /**
     * args
     */
    private String bookName;
    private String bookId;
    private String shareIdea;
    private String digest;
    private String author;
    private String imageUrl;
    private String imagePath;
    /**
     * Both window settings are applied in show() just before the dialog window first appears.
     */
    private int windowAnimations;
    private int gravity;
    /**
     * Built lazily by getPages; for idea content the list index equals the template id (0 to 3),
     * for comment content there is a single page with template 2.
     */
    private List<View> pages;
    private int sourceType;
    private ShareCallback shareCardListener;
    /**
     * Recreated on every getPreviewRequest call; applyCover also updates it and may render it to
     * shareImageUrl.
     */
    private SharePageView previewPage;
    /**
     * Image path taken from the last MessageReqNote; applyCover saves the rendered preview here
     * only when called with saveImage true.
     */
    private String shareImageUrl;
    private int ideaType;
    /**
     * Cached QR bitmap shared by every page and by the preview.
     */
    private Bitmap qrCode;
    private boolean nightMode;

    /**
     * Set to false by applyCover when no cover bitmap could be read from imagePath and the default
     * cover drawable is used instead.
     */
    private boolean imageLoaded = true;
    private Bundle args;
    /**
     * A null value passed to the constructor becomes SHARE_TYPE_IDEA in initView.
     */
    private ShareContentType contentType;
    /**
     * For note ideas (ideaType 2) this holds the text awaiting the server check; shareIdea stays
     * empty until the check passes.
     */
    private String noteContent;
    /**
     * HTML-parsed form of shareIdea; bindIdea prefers it over the plain string when set.
     */
    private CharSequence ideaSpanned;
    private boolean isNoteShare = false;
    /**
     * True only while the note-check request is in flight; the share button refuses to act during
     * that time.
     */
    private boolean noteChecking = false;
    /**
     * Set when a check starts and cleared only by onNoteCheckFailed, so the show() call made after
     * a result displays the dialog instead of starting a second check.
     */
    private boolean noteCheckPending = false;

    /**
     * Fields are assigned before initView runs because page binding reads sourceType, args and
     * contentType.
     */
    public UIShareCard(Activity act, int sourceType, ShareCallback listener, Bundle bundle, ShareContentType contentType) {
        super(act, R.style.DialogYesDimEnabled);
        this.activity = act;
        windowAnimations = R.style.Animation_menuAnim;
        gravity = Gravity.BOTTOM;
        this.sourceType = sourceType;
        shareCardListener = listener;
        args = bundle;
        this.contentType = contentType;
        initView(act);
    }

    /**
     * 初始化二维码
     */
    private Bitmap createQrBitmap(String url, String imgPath, int style) {
        // The bitmap is built once and cached in qrCode. Every page, and the preview, reuses the
        // first one no matter which url or style is passed later. If creation fails, the error is
        // swallowed, null is returned, and the next call tries again.
        if (qrCode == null) {
            try {
                // The QR image is a 50dp square.
                int width = Util.dipToPixel(getContext(), 50);
                // The generator writes the image to imgPath and the bitmap is decoded back from
                // that file; on a false return qrCode stays null.
                if (QrCodeGenerator.generate(url,
                        width,
                        width,
                        getContext().getResources().getColor(R.color.fcfcfc),
                        getContext().getResources().getColor(R.color.item_h1_text_color),
                        null,
                        imgPath)) {
                    qrCode = BitmapFactory.decodeFile(imgPath);
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        return qrCode;
    }

    /**
     * Joins the map as key=value pairs separated by '&', skipping null entries and entries whose
     * key or value is empty, and encodes each value with the platform default charset. For example
     * {content="a b", x=""} gives "content=a+b". An empty or fully skipped map gives "".
     */
    private static String buildQueryString(Map<String, String> requestParams) {
        StringBuilder sb = new StringBuilder(10);
        sb.setLength(0);
        for (Map.Entry<String, String> entry : requestParams.entrySet()) {
            if (entry == null) {
                continue;
            }
            String key = entry.getKey();
            String value = entry.getValue();
            if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
                continue;
            }
            sb.append(entry.getKey() + "=" + URLEncoder.encode(entry.getValue()) + "&");
        }
        String query = sb.toString();
        if (query.length() < 1) {
            return "";
        }
        // Drops the trailing '&' left by the last appended pair.
        return query.substring(0, query.length() - 1);
    }

    private void initView(Context context) {
        // Inflated with no parent and used directly as the dialog's content view.
        FrameLayout layout = (FrameLayout) LayoutInflater.from(activity).inflate(R.layout.share_card, null);
        setContentView(layout);
        rootLayout = layout;
        buttonLayout = (LinearLayout) layout.findViewById(R.id.share_btn_layout);
        tabView = (ShareTabView) layout.findViewById(R.id.share_book_tabhost);

        cancelButton = (TextView) layout.findViewById(R.id.tv_cancel);
        shareButton = (TextView) layout.findViewById(R.id.tv_share);

        pager = (ViewPager) layout.findViewById(R.id.share_book_viewpager);
        // Keeps up to four pages on each side of the current one in the pager, so all four
        // templates stay in place while the user swipes.
        pager.setOffscreenPageLimit(4);

        // Night mode is read once here; the shadow view is hidden in night mode and the same flag
        // is passed to each page's init.
        nightMode = ConfigMgr.getInstance().getGeneralConfig().mEnableNight;
        layout.findViewById(R.id.view_shadow).setVisibility(nightMode ? View.GONE : View.VISIBLE);

        if (contentType == null) {
            contentType = ShareContentType.SHARE_TYPE_IDEA;
        } else {
            // Comment content never uses this card layout, because show() sends it straight to
            // UIShare.
            if (contentType == ShareContentType.SHARE_TYPE_COMMENT) {
                rootLayout.setVisibility(View.GONE);
            }
        }
        // Must run before getPages below, because bindPage reads the fields that readArguments
        // fills.
        readArguments();

        setupListeners();

        adapter = new ShareAdapter(getPages());
        pager.setAdapter(adapter);
    }

    /**
     * Builds the Bundle this dialog reads. Strings flagged by StringUtil.isEmptyNull are stored as
     * "", while ChapterId is stored unchanged. Note that imageUrl goes under BOOK_URL and coverUrl
     * under IMAGE_URL, and IMAGE_URL is what readArguments loads into the imageUrl field.
     */
    public static Bundle createArguments(String title, String bookName, String bookId, String ChapterId, String shareIdea,
                                         String digest, String author, String imageUrl, String coverUrl, String imagePath,
                                         int voteNum, int ideaType) {
        Bundle args = new Bundle();
        title = StringUtil.isEmptyNull(title) ? "" : title;
        args.putString(TITLE, title);
        bookName = StringUtil.isEmptyNull(bookName) ? "" : bookName;
        args.putString(BOOK_NAME, bookName);
        bookId = StringUtil.isEmptyNull(bookId) ? "" : bookId;
        args.putString(BOOK_ID, bookId);
        args.putString(CHAPTER_ID, ChapterId);
        shareIdea = StringUtil.isEmptyNull(shareIdea) ? "" : shareIdea;
        args.putString(IDEA, shareIdea);
        digest = StringUtil.isEmptyNull(digest) ? "" : digest;
        args.putString(DIGEST, digest);
        author = StringUtil.isEmptyNull(author) ? "" : author;
        args.putString(AUTHOR, author);
        imageUrl = StringUtil.isEmptyNull(imageUrl) ? "" : imageUrl;
        args.putString(BOOK_URL, imageUrl);
        coverUrl = StringUtil.isEmptyNull(coverUrl) ? "" : coverUrl;
        args.putString(IMAGE_URL, coverUrl);
        imagePath = StringUtil.isEmptyNull(imagePath) ? "" : imagePath;
        args.putString(IMAGE_PATH, imagePath);
        args.putInt(VOTE_NUM, voteNum);
        args.putInt(IDEA_TYPE, ideaType);
        return args;
    }

    /**
     * Wires the tab strip, the cancel and share buttons and the page-change tracking; every
     * handler reads bookName and bookId at click time.
     */
    private void setupListeners() {
        tabView.setOnTabSelectListener(this);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // 埋点 划线主题弹框取消
                EventMapData data = new EventMapData();
                data.page_type = "reading";
                data.page_name = bookName;
                data.page_key = bookId;
                data.cli_res_type = "cancel_share";
                data.block_type = "window";
                data.block_name = "划线主题弹窗";
                Util.clickEvent(data);
                // Cancel closes the card and also recycles the Share singleton.
                dismiss();
                Share.getInstance().recycle();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // 埋点 划线主题弹框分享
                EventMapData data = new EventMapData();
                data.page_type = "reading";
                data.page_name = bookName;
                data.page_key = bookId;
                data.cli_res_type = "card_share";
                data.block_type = "window";
                data.block_name = "划线主题弹窗";
                Util.clickEvent(data);

                // Sharing is blocked with a toast until the note check started by show() returns.
                if (noteChecking) {
                    APP.showToast(R.string.share_note_is_checking);
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }

                UIShare uiShare = new UIShare(activity);
                // getPreviewRequest renders a fresh preview page for the template currently shown
                // in the pager.
                uiShare.setShareData(null, getPreviewRequest());
                uiShare.show();
                uiShare.setOnShareListener(new UIShare.ShareResultListener() {
                    @Override
                    public void onShare(int shareType) {
                        EventMapData data = new EventMapData();
                        data.page_type = "reading";
                        data.page_name = bookName;
                        data.page_key = bookId;
                        data.cli_res_type = "share";
                        data.block_type = "window";
                        data.block_name = "分享弹窗";
                        SimpleArrayMap map = new ArrayMap<>();
                        map.put("share_type", ShareUtil.getShareType(shareType));
                        data.ext = map;
                        Util.clickEvent(data);
                        // The card is dismissed only after a completed share; cancelling the share
                        // sheet leaves it open.
                        dismiss();
                    }

                    @Override
                    public void onCancel() {
                        EventMapData data = new EventMapData();
                        data.page_type = "reading";
                        data.page_name = bookName;
                        data.page_key = bookId;
                        data.cli_res_type = "cancel_share";
                        data.block_type = "window";
                        data.block_name = "分享弹窗";
                        Util.clickEvent(data);
                    }
                });

                ArrayMap<String, String> map = new ArrayMap<>();
                String ChapterId = args.getString(CHAPTER_ID);
                map.put("bid", TextUtils.isEmpty(bookId) ? "" : bookId);
                map.put("cid", TextUtils.isEmpty(ChapterId) ? "" : ChapterId);
                // Comment shares report "pic"; otherwise the type depends on whether an idea text
                // survived readArguments and the note check.
                if (contentType != null && contentType == ShareContentType.SHARE_TYPE_COMMENT) {
                    map.put("type", "pic");
                } else {
                    map.put("type", TextUtils.isEmpty(shareIdea) ? "shuzhai" : "xiangfa");
                }
                // The template id reported is the raw pager index.
                map.put("tpl_id", pager.getCurrentItem() + "");
                BEvent.event("cpl_share", map);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // 埋点 划线主题tab
                EventMapData data = new EventMapData();
                data.page_type = "reading";
                data.page_name = bookName;
                data.page_key = bookId;
                data.cli_res_type = "line_theme";
                data.cli_res_id = String.valueOf(position);
                data.cli_res_name = "style-" + position;
                Util.clickEvent(data);
                // Keeps the tab strip in step with swipes; taps on tabs go the other way through
                // onTabSelected.
                tabView.setSelectedTab(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * Only template 2, or any comment page, gets a blurred background; every other style returns
     * without work. The source is the cached bitmap at img, falling back to the default cover
     * drawable. The blurred result is delivered on the main thread and dropped when the callback
     * or the blur result is null.
     */
    private void loadBlurBackground(final ShareBackgroundListener callback, String img, int style) {
        // 绘制毛玻璃效果
        if (style == 2 || contentType == ShareContentType.SHARE_TYPE_COMMENT) {
            Bitmap bgBitmap = VolleyLoader.getInstance().get(img, 0, 0);
            if (bgBitmap == null) {
                bgBitmap = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.share_book_default_cover_icon);
            }
            final Bitmap blurred = ImageBlur.doShareBlur(bgBitmap, 30, 40, 5);
            IreaderApplication.getInstance().runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    if (callback != null && blurred != null) {
                        callback.setBlurBitmap(blurred);
                    }
                }
            });
        }
    }

    /**
     * Builds the share URL: the base alone, or with the /share/ path, user name, and tracking and
     * P2 parameters when bookId is non-empty and not "0". The QR cache file is named from the
     * URL's hashCode plus "_dr", so a hash of -12345 gives cacheDir + "-12345_dr".
     */
    private void loadQrCode(ImageView qrCodeView, int style, boolean isInsertQrEnable) {
        StringBuilder shareUrlBuild = new StringBuilder(URL.URL_SHARE_BASE);
        if (!TextUtils.isEmpty(bookId) && !bookId.equals("0")) {
            shareUrlBuild.append("/share/").append(bookId).append(
                    "?shareUsr=").append(Account.getInstance().getUserName())
                    .append("&isCode=1").append(
                            "&logCa=share_show").append(
                            "&p2=").append(Device.P2);
        }
        String shareUrl = shareUrlBuild.toString();
        String imgPath = PATH.getCacheDir() + shareUrl.hashCode() + "_dr";
        int expand = Util.dipToPixel(getContext(), DEFAULT_FLAG);
        // One dip of padding on each side, minus one pixel on the right.
        qrCodeView.setPadding(expand, expand, expand - 1, expand);
        qrCodeView.setBackgroundColor(getContext().getResources().getColor(R.color.fcfcfc));
        qrCodeView.setImageBitmap(createQrBitmap(shareUrl, imgPath, style));
    }

    /**
     * Sets both note flags, then posts the signed note content as a form string. The listener
     * clears noteChecking for any event. Event 0 fails the check, and event 5 is parsed as JSON.
     * Any other event changes nothing else, so the dialog stays hidden and noteCheckPending stays
     * true.
     */
    private void checkNote() {
        noteChecking = true;
        noteCheckPending = true;
        String url = URL.appendURLParam(URL.URL_SHARE_NOTE_CHECK);
        ArrayMap<String, String> temp = new ArrayMap<>();
        temp.put("content", noteContent);
        BaseAccountHandler.signParams(temp);
        PluginRely.IPluginHttpListener listener = new PluginRely.IPluginHttpListener() {
            @Override
            public <T> void onHttpEvent(int event, Object obj, Object... addParams) {
                noteChecking = false;
                switch (event) {
                    case 0:
                        onNoteCheckFailed();
                        break;
                    case 5:
                        // A reply with a non-zero "code" counts as a failure. With code 0, the
                        // integer "body" is the check result. A null JSON object counts as a
                        // failure too.
                        if (obj != null && obj instanceof String) {
                            JSONObject jsonObject = JSON.parseObject((String) obj);
                            if (jsonObject != null) {
                                int code = jsonObject.getIntValue("code");
                                if (code != 0) {
                                    onNoteCheckFailed();
                                } else {
                                    int result = jsonObject.getIntValue("body");
                                    onNoteCheckResult(result);
                                }
                            } else {
                                onNoteCheckFailed();
                            }
                        } else {
                            onNoteCheckFailed();
                        }
                        break;
                }
            }
        };
        try {
            // The same signed map, including the content entry, is sent as the request body.
            PluginRely.postUrlString(false, url, listener, null, buildQueryString(temp));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            // An encoding error is treated like a failed check, so the progress dialog is closed
            // and the card is dismissed.
            onNoteCheckFailed();
        }
    }

    /**
     * Input delivered to the dialog does not reach the activity's own dispatch, so the activity is
     * told of each key, touch or trackball event here.
     */
    private void notifyUserInteraction() {
        activity.onUserInteraction();
    }

    /** The cover cache file: named from the URL hash, or from the book id when there is no URL. */
    private String defaultCoverPath() {
        return PATH.getCacheDir() + (StringUtil.isEmpty(imageUrl) ? "book_" + bookId : String.valueOf(imageUrl.hashCode()));
    }

    /**
     * Clearing noteCheckPending lets a later show() start a new check; the card is dismissed if it
     * is already visible.
     */
    private void onNoteCheckFailed() {
        noteCheckPending = false;
        APP.hideProgressDialog();
        PluginRely.showToast(R.string.share_note_check_fail);
        if (isShowing())
            dismiss();
    }

    /**
     * Result 1 lets the note text through as shareIdea with its HTML form. Any other value leaves
     * shareIdea empty, so the pages are rebound as a plain excerpt card and a toast is shown. The
     * final show() finds noteCheckPending still true and so displays the dialog. The trace is
     * show() → checkNote → result → show() → super.show().
     */
    private void onNoteCheckResult(final int result) {
        IreaderApplication.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                boolean check = (result == 1);
                shareIdea = check ? noteContent : "";
                if (!StringUtil.isEmptyNull(shareIdea)) {
                    ideaSpanned = ZyEditorHelper.fromHtml(shareIdea);
                }
                // Rebinds text, user info and QR only; the covers already set on the pages are
                // kept.
                bindAllPages(false);
                adapter.notifyDataSetChanged();
                if (!check) {
                    APP.showToast(R.string.share_note_check_not_pass);
                }
                show();
            }
        });
    }

    /**
     * For idea content shareIdea is always cleared here. With ideaType 2 the text first moves to
     * noteContent for the server check, and with any other idea type the card shows the excerpt
     * only. Comment content keeps its idea and parses it as HTML.
     */
    private void readArguments() {
        bookId = args.getString(BOOK_ID);
        shareIdea = args.getString(IDEA);
        imagePath = args.getString(IMAGE_PATH);
        digest = args.getString(DIGEST);
        bookName = args.getString(BOOK_NAME);
        imageUrl = args.getString(IMAGE_URL);
        author = args.getString(AUTHOR);
        ideaType = args.getInt(IDEA_TYPE);

        if (ShareContentType.SHARE_TYPE_IDEA == contentType) {
            if (2 == ideaType) {
                noteContent = shareIdea;
                isNoteShare = true;
            }
            shareIdea = "";
        } else if (ShareContentType.SHARE_TYPE_COMMENT == contentType) {
            if (!StringUtil.isEmptyNull(shareIdea))
                ideaSpanned = ZyEditorHelper.fromHtml(shareIdea);
        }

    }

    /**
     * 书籍信息
     */
    private void bindBookInfo(SharePageView bookPageView, String bookName, String bookAuthor) {
        if (bookPageView != null) {
            ((TextView) bookPageView.findViewById(R.id.id_book_name)).setText(bookName);
            ((TextView) bookPageView.findViewById(R.id.id_book_author)).setText(bookAuthor);
        }
    }

    /**
     * 摘录
     */
    private void bindDigest(SharePageView bookPageView, String bookDigest) {
        // An empty excerpt hides the digest view entirely.
        if (bookPageView != null) {
            if (!TextUtils.isEmpty(bookDigest)) {
                bookPageView.digestView.setVisibility(View.VISIBLE);
                bookPageView.digestView.setText(bookDigest);
            } else {
                bookPageView.digestView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Does nothing until pages exist. If the cover file at imagePath is present it is applied
     * right away; otherwise it is downloaded there first, using the cover-download URL for bookId
     * when imageUrl is empty.
     */
    private void loadCover() {
        if (pages == null || pages.size() < 1)
            return;
        if (TextUtils.isEmpty(imagePath)) {
            // The same default is used in bindAllPages(), so both paths agree on the file.
            imagePath = defaultCoverPath();
        }
        boolean local = FILE.isExist(imagePath);
        if (!local) {
            String url = imageUrl;
            if (StringUtil.isEmpty(url) && !StringUtil.isEmpty(bookId)) {
                url = URL.appendURLParam(URL.URL_COVER_DOWNLOAD + bookId);
            }
            HttpChannel hc = new HttpChannel();
            hc.setOnHttpEventListener(new OnHttpEventListener() {
                @Override
                public void onHttpEvent(AbsHttpChannel channel, int event, Object obj) {
                    switch (event) {
                        // Events 7 and 0 both apply the cover with saving on; applyCover itself
                        // falls back to the default cover when the file is unreadable.
                        case 7:
                            applyCover(true, false);
                            break;
                        case 0:
                            applyCover(true, false);
                            break;
                    }
                }
            });
            hc.getUrlFile(url, imagePath);
        } else {
            applyCover(false, false);
        }

    }

    /**
     * Runs on the main thread. It reads the cover from imagePath, or the default drawable while
     * marking imageLoaded false. It sets the cover on every page unless justPreview is true, and
     * always on the preview page if one exists. Pages get blur style i, so among idea pages only
     * index 2 is blurred.
     */
    private void applyCover(final boolean saveImage, final boolean justPreview) {
        IreaderApplication.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                imageLoaded = true;
                Bitmap bookBitmap = VolleyLoader.getInstance().get(imagePath, 0, 0);
                if (bookBitmap == null) {
                    imageLoaded = false;
                    bookBitmap = VolleyLoader.getInstance().get(getContext(), R.drawable.img_book_cover_default);
                }

                if (!justPreview) {
                    for (int i = 0, size = pages.size(); i < size; i++) {
                        ((MultiShapeView) pages.get(i).findViewById(R.id.id_book)).setImageBitmap(bookBitmap);
                        loadBlurBackground(((SharePageView) pages.get(i)).getBackground(), imagePath, i);
                    }
                }

                if (previewPage != null) {
                    //  待生成图片
                    ((MultiShapeView) previewPage.findViewById(R.id.id_book)).setImageBitmap(bookBitmap);
                    loadBlurBackground(previewPage.getBackground(), imagePath, pager.getCurrentItem());
                    // Renders the preview page to a bitmap file only when asked to save and a
                    // share image path is known. getPreviewRequest passes false, so this happens
                    // when a cover download finishes after a preview exists.
                    if (saveImage && !TextUtils.isEmpty(shareImageUrl)) {
                        Bitmap cover = BitmapUtil.createViewBitmap(previewPage);
                        BitmapUtil.saveBitmap(cover, shareImageUrl);
                    }
                }
            }
        });
    }

    /**
     * 书籍想法
     */
    private void bindIdea(SharePageView bookPageView, int tplId) {
        // An empty shareIdea hides the whole idea block. Template 3 also adds 6.6dp of bottom
        // padding under the idea text.
        if (bookPageView != null) {
            DashTextView shareIdeaView = (DashTextView) bookPageView.findViewById(R.id.id_book_idea);
            if (StringUtil.isEmptyNull(shareIdea)) {
                bookPageView.ideaLayout.setVisibility(View.GONE);
            } else {
                if (ideaSpanned == null) {
                    shareIdeaView.setText(shareIdea);
                } else {
                    shareIdeaView.setText(SpannableStringBuilder.valueOf(ideaSpanned));
                }
                if (tplId == 3) {
                    shareIdeaView.setPadding(0, 0, 0, Util.dipToPixel(getContext(), 6.6f));
                }
                bookPageView.ideaLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Comment pages show vote stars and idea pages show the user line; idea, excerpt, book info
     * and QR code follow for both.
     */
    private void bindPage(SharePageView bookPageView, boolean justPreview, int tplId) {
        if (bookPageView == null)
            return;

        if (contentType == ShareContentType.SHARE_TYPE_COMMENT) {
            int num = args.getInt(VOTE_NUM);
            bindVoteStars(bookPageView, num);

        } else {
            String name = Account.getInstance().getNickname();
            if (TextUtils.isEmpty(name)) {
                // The display name falls back from nickname to user name, then to the literal "我".
                name = TextUtils.isEmpty(Account.getInstance().getUserName()) ? "我" : Account.getInstance().getUserName();
            }
            // For example, nickname "Ann" with no idea text becomes "Ann的摘录".
            name += TextUtils.isEmpty(shareIdea) ? "的摘录" : "的读书手札";
            bindUserInfo(bookPageView, Account.getInstance().getAvatar(), name, Util.getDateStr(new Date(Util.getServerTime())));
        }

        bindIdea(bookPageView, tplId);

        // Must follow the user-info or star binding, because those set the digest view's
        // visibility and bindDigest makes the final choice from the excerpt text.
        bindDigest(bookPageView, digest);

        bindBookInfo(bookPageView, bookName, author);

        bindQrCode(bookPageView, tplId);
    }

    /**
     * Gives imagePath the same default as loadCover, then rebinds each page with its index as the
     * template id.
     */
    private void bindAllPages(boolean justPreview) {
        if (TextUtils.isEmpty(imagePath)) {
            imagePath = defaultCoverPath();
        }
        for (int i = 0; i < pages.size(); i++) {
            bindPage((SharePageView) pages.get(i), nightMode, i);
        }
    }

    private void bindQrCode(SharePageView bookPageView, int style) {
        if (bookPageView != null) {
            // True only for template 3 outside night mode.
            boolean isInsertQrEnable = !ConfigMgr.getInstance().getGeneralConfig().mEnableNight && style == 3;
            loadQrCode((ImageView) bookPageView.findViewById(R.id.id_iv_qr_code), style, isInsertQrEnable);
        }
    }

    private void bindVoteStars(SharePageView bookPageView, int votesNum) {
        if (bookPageView != null) {
            bookPageView.userInfoLayout.setVisibility(View.GONE);
            bookPageView.digestView.setVisibility(View.VISIBLE);
            StarView starView = (StarView) bookPageView.findViewById(R.id.id_share_comment);
            // Rating is drawn on a five-star scale with votesNum.
            starView.setRating(5.0f, votesNum);
        }
    }

    private void bindUserInfo(SharePageView bookPageView, String userCover, String userName, String dateStr) {
        if (bookPageView != null) {
            bookPageView.digestView.setVisibility(View.GONE);
            bookPageView.userInfoLayout.setVisibility(View.VISIBLE);
            MultiShapeView coverView = (MultiShapeView) bookPageView.findViewById(R.id.id_user_cover);
            Util.setCover(coverView, userCover);
            TextView nameView = (TextView) bookPageView.findViewById(R.id.id_user_name);
            nameView.setText(userName);
            TextView timeView = (TextView) bookPageView.findViewById(R.id.id_share_time);
            timeView.setText(dateStr);
        }
    }

    /**
     * Created once. Comment content gives one page with style 2 and zero scroll padding; idea
     * content gives pages with styles 0 to 3. loadCover starts only after all pages are bound, so
     * applyCover iterates the full list.
     */
    public List<View> getPages() {
        if (pages == null) {
            pages = new ArrayList<View>();
            int total = contentType == ShareContentType.SHARE_TYPE_COMMENT ? 1 : 4;
            for (int i = 0; i < total; i++) {
                SharePageView sharePageView = new SharePageView(activity);
                int style = contentType == ShareContentType.SHARE_TYPE_COMMENT ? 2 : i;
                sharePageView.init(false, contentType == ShareContentType.SHARE_TYPE_COMMENT, nightMode, style);
                if (contentType == ShareContentType.SHARE_TYPE_COMMENT) {
                    sharePageView.findViewById(R.id.share_book_scroll_layout).setPadding(0, 0, 0, 0);
                }
                bindPage(sharePageView, nightMode, style);
                pages.add(sharePageView);
            }
            loadCover();
        }
        return pages;
    }

    /**
     * Builds a new preview page on each call with preview init and night mode off. It uses
     * template 2 for comments or the pager's current index otherwise, binds it like the visible
     * pages and applies the cover in preview-only mode. It keeps the resulting image path so a
     * later cover download can save the preview.
     */
    public MessageReqNote getPreviewRequest() {
        previewPage = new SharePageView(getContext());

        int style = contentType == ShareContentType.SHARE_TYPE_COMMENT ? 2 : pager.getCurrentItem();

        previewPage.init(true, contentType == ShareContentType.SHARE_TYPE_COMMENT, false, style);
        bindPage(previewPage, false, style);
        applyCover(false, true);

        MessageReqNote note = ShareUtil.getReqFromBundle(previewPage, args);
        shareImageUrl = note.mImageURL;
        return note;
    }

    @Override
    public void onTabSelected(int tplId) {
        // Steps the pager one page at a time, |diff| times, toward the chosen template. For
        // example current 0 and tab 3 give diff 3 and moves to 1, 2, then 3.
        int currentId = pager.getCurrentItem() % 4;
        int diff = tplId - currentId;
        for (int i = 0; i < (diff > 0 ? diff : -diff); i++) {
            pager.setCurrentItem(pager.getCurrentItem() + (diff > 0 ? DEFAULT_FLAG : -DEFAULT_FLAG));
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Each of the three input overrides reports the interaction to the activity before normal
        // dispatch.
        notifyUserInteraction();
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        notifyUserInteraction();
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean dispatchTrackballEvent(MotionEvent ev) {
        notifyUserInteraction();
        return super.dispatchTrackballEvent(ev);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Comment content never shows this dialog: it opens UIShare with the single page and a
     * preview, and does nothing if pages are missing. Idea content sets full-screen bottom window
     * attributes only when not already showing, and schedules the first-use hints 250ms later.
     * Note shares are held back for the server check on the first call.
     */
    @Override
    public void show() {
        if (contentType == ShareContentType.SHARE_TYPE_COMMENT) {
            if (pages == null || pages.size() < 1)
                return;
            UIShare uiShare = new UIShare(activity);
            uiShare.setShareData(pages.get(0), getPreviewRequest());
            uiShare.show();
        } else {
            if (!isShowing()) {
                WindowManager.LayoutParams lp = this.getWindow().getAttributes();
                lp.height = WindowManager.LayoutParams.MATCH_PARENT;
                lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                lp.gravity = gravity;
                this.getWindow().setAttributes(lp);
                if (windowAnimations != 0) {
                    this.getWindow().setWindowAnimations(windowAnimations);
                }
                if (contentType == ShareContentType.SHARE_TYPE_IDEA) {
                    pager.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // 弹窗显示中且未显示过引导时显示引导
                            if (isShowing()
                                    && !SPHelperTemp.getInstance().getBoolean("guideNew13", false)) {
                                final FrameLayout guideLayer = new FrameLayout(activity);
                                ImageView guideImage = new NightShadowImageView(activity);
                                guideImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                                guideImage.setImageResource(R.drawable.guide_idea_share_center);
                                guideLayer.setOnTouchListener(new View.OnTouchListener() {
                                    @Override
                                    public boolean onTouch(View v, MotionEvent event) {
                                        // The removal is posted rather than done inside the touch
                                        // callback, and returning false lets the touch reach the
                                        // views underneath.
                                        if (guideLayer.getParent() != null) {
                                            guideLayer.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    BookSHUtil.removeFromParent(guideLayer);
                                                }
                                            });
                                        }
                                        return false;
                                    }
                                });

                                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                                        Util.dipToPixel2(APP.getAppContext(), 64));
                                View shareIdeaView = pages.get(pager.getCurrentItem()).findViewById(R.id.share_book_scroll_layout);
                                // Space between the bottom of the current page's scroll layout and
                                // the top of the button row. Under 10dp the guide is simply
                                // centered; otherwise it is vertically centered on the scroll
                                // layout. For example pager top 50, scroll top 100, height 300 and
                                // a 128px guide give topMargin 50 + 100 + 150 − 64 = 236.
                                int diff = (buttonLayout.getTop() - pager.getTop() - shareIdeaView.getBottom());
                                if (diff < Util.dipToPixel2(APP.getAppContext(), 10)) {
                                    params.gravity = Gravity.CENTER;
                                } else {
                                    params.topMargin =
                                            pager.getTop() + shareIdeaView.getTop() + shareIdeaView.getHeight() / 2 - params.height / 2;
                                    params.gravity = Gravity.CENTER_HORIZONTAL;
                                }

                                guideLayer.addView(guideImage, params);
                                rootLayout.addView(guideLayer, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

                                SPHelperTemp.getInstance().setBoolean("guideNew13", true);
                            }

                            // 分享
                            if (isShowing()
                                    && !isNoteShare
                                    && !SPHelperTemp.getInstance().getBoolean("privateNoe", false)) {
                                APP.showToast(R.string.share_note_private);
                                SPHelperTemp.getInstance().setBoolean("privateNoe", true);
                            }
                        }
                    }, 250);
                }
            }

            // Both listeners are set again on every show(); after cancel or dismiss they close the
            // navigation bar when the host is the TXT reader.
            this.setOnCancelListener(new OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {
                    if (activity != null && activity instanceof Activity_BookBrowser_TXT) {
                        SystemBarUtil.closeNavigationBar(activity);
                    }
                }
            });
            this.setOnDismissListener(new OnDismissListener() {

                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (activity != null && activity instanceof Activity_BookBrowser_TXT) {
                        SystemBarUtil.closeNavigationBar(activity);
                    }
                }
            });

            // The first show() for a note starts the check behind a progress dialog and returns;
            // the call from onNoteCheckResult reaches super.show().
            if (isNoteShare && !TextUtils.isEmpty(noteContent)) {
                if (!noteCheckPending) {
                    APP.showProgressDialog("");
                    checkNote();
                    return;
                } else {
                    APP.hideProgressDialog();
                }
            }
            APP.hideProgressDialog();
            super.show();
        }
    }

    /**
     * Null in the constructor means SHARE_TYPE_IDEA; SHARE_TYPE_COMMENT switches to one page, vote
     * stars and direct UIShare display.
     */
    public enum ShareContentType {
        /**
         * 分享主要类型
         */
        SHARE_TYPE_IDEA,
        SHARE_TYPE_COMMENT
    }

}
