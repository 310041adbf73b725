package com.torbedor.iReader.online.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.torbedor.iReader.app.URL;

/**
 * The fee page: a web page for buying chapters, VIP and the like, opened with its URL under
 * "feeUrl". Page type 1 is the half page opened over the reader (startFee); the others are full
 * pages (type 0).
 */
public class ActivityFee extends ActivityOnline {

    public static final String KEY_FEE_URL = "feeUrl";
    public static final String KEY_PAGE_TYPE = "pageType";
    public static final String KEY_CLOSE = "close";
    public static final String KEY_HEIGHT_RATIO = "heightRatio";
    public static final String KEY_SHOW_VIDEO_DIALOG = "param_close_fee_is_show_video_dialog";
    public static final String KEY_AUTO_TTS = "need_auto_tts";

    public static final int PAGE_FULL = 0;
    public static final int PAGE_HALF = 1;

    /**
     * Stays full when there is no intent or the intent has no page type.
     */
    private int pageType = PAGE_FULL;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();
        if (intent != null) {
            // This runs before super.onCreate because ActivityOnline builds the WebFragment from
            // the intent's extras, so "url" must already be in place.
            pageType = intent.getIntExtra(KEY_PAGE_TYPE, PAGE_FULL);
            String feeUrl = intent.getStringExtra(KEY_FEE_URL);
            // A "url" extra already on the intent wins. Only when there is none is feeUrl, with
            // the app's parameters appended, used as the page.
            if (!TextUtils.isEmpty(feeUrl) && TextUtils.isEmpty(intent.getStringExtra("url"))) {
                intent.putExtra("url", URL.appendURLParam(feeUrl));
            }
        }
        super.onCreate(savedInstanceState);
    }

    public int getPageType() {
        return pageType;
    }

    /** Opens the fee page of the URL as a full page. */
    public static void launch(Activity activity, String url) {
        // A null activity or an empty URL opens nothing.
        if (activity == null || TextUtils.isEmpty(url)) {
            return;
        }
        Intent intent = new Intent(activity, ActivityFee.class);
        intent.putExtra(KEY_FEE_URL, url);
        activity.startActivity(intent);
    }

    /** Opens again the fee page a purchase started from. */
    public static void startFeePage(Activity activity, String fromSource) {
        // fromSource is used as the page URL itself.
        launch(activity, fromSource);
    }

    /**
     * Opens the fee page as the half page over the reader.
     *
     * @param close               how the page may be closed, as the opener gives it
     * @param showVideoDialog     closing it offers the video that unlocks for free
     * @param autoTTS             listening goes on after a purchase
     * @param heightRatio         the part of the screen the page takes, 0 for its own height
     * @param extras              more extras for the page, may be null
     */
    public static void startFee(Activity activity, String url, int close, boolean showVideoDialog, boolean autoTTS,
                                float heightRatio, Bundle extras) {
        if (activity == null || TextUtils.isEmpty(url)) {
            return;
        }
        Intent intent = new Intent(activity, ActivityFee.class);
        // The caller's extras go in first, so the fixed keys below override any extra with the
        // same name.
        if (extras != null) {
            intent.putExtras(extras);
        }
        intent.putExtra(KEY_FEE_URL, url);
        intent.putExtra(KEY_PAGE_TYPE, PAGE_HALF);
        intent.putExtra(KEY_CLOSE, close);
        intent.putExtra(KEY_SHOW_VIDEO_DIALOG, showVideoDialog);
        intent.putExtra(KEY_AUTO_TTS, autoTTS);
        intent.putExtra(KEY_HEIGHT_RATIO, heightRatio);
        // The page type is always PAGE_HALF here; launch never sets it, so its pages read
        // PAGE_FULL.
        activity.startActivity(intent);
    }
}
