/*
 * Header of the "mine" page: a LinearLayout that inflates its own children and switches between a
 * logged-in panel and a logged-out panel. Callers drive it with showLogin, bindUser or
 * showNotLogin; each one shows one panel, hides the other, and changes which audio play-entry view
 * is hidden. The avatar loads through VolleyLoader with a tag check so only the latest request's
 * image is shown, and every bitmap is rounded and set through post. Taps on the login button,
 * avatar, arrow and level label go to a MineHeadListener and are tracked for analytics.
 */
package com.torbedor.iReader.ui.view.mine;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vellelor.iReaderFree.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.cache.ImageContainer;
import com.torbedor.iReader.cache.ImageListener;
import com.torbedor.iReader.cache.VolleyLoader;
import com.torbedor.iReader.cache.base.ErrorVolley;
import com.torbedor.iReader.fileDownload.FileDownloadConfig;
import com.torbedor.iReader.theme.loader.ThemeManager;
import com.torbedor.iReader.tools.BitmapUtil;
import com.torbedor.iReader.ui.view.WaveDrawable;
import com.torbedor.iReader.ui.view.widget.FlowLayout;
import com.torbedor.iReader.ui.view.widget.PlayTrendsView;
import com.torbedor.iReader.uploadicon.AvatartFrameView;

import app.voice.AudioPlayEntryUtils;
import app.mine.model.UserInfo;

public class MineHeadView extends LinearLayout implements OnClickListener {
    /**
     * Callbacks for the header's tap targets, set through setListener; without a listener, taps
     * are only tracked.
     */
    public static interface MineHeadListener {
        public void login();

        public void onAvatarClick();

        public void onLevelClick();

    }

    private TextView nameView;

    private FlowLayout tagFlow;

    private View loginLayout;

    private View unloginLayout;

    private AvatartFrameView avatarView;

    private View loginButton;

    private TextView levelView;

    private View vipView;

    private View verifiedView;

    private TextView bookCountView;

    private TextView todayTimeView;

    private TextView totalTimeView;

    private MineHeadListener listener;

    private TextView arrowView;

    private TextView notLoginView;

    private PlayTrendsView loginPlayEntry;

    private PlayTrendsView unloginPlayEntry;

    /**
     * Only this XML constructor inflates the children; the single-argument constructor leaves
     * every view field null.
     */
    public MineHeadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public MineHeadView(Context context) {
        super(context);
    }

    /**
     * Inflates me_head_view into this layout and caches the child views. It starts with the login
     * panel, VIP, verified and level views hidden, sets the default rounded avatar, and registers
     * this view as click listener for the four tap targets.
     */
    private void initViews() {
        LayoutInflater inflater = APP.getLayoutInflater(getContext());
        inflater.inflate(R.layout.me_head_view, this);
        nameView = (TextView) findViewById(R.id.title);
        tagFlow = (FlowLayout) findViewById(R.id.mine_head_flow);
        loginButton = findViewById(R.id.btn_login);
        avatarView = (AvatartFrameView) findViewById(R.id.avatar);
        arrowView = (TextView) findViewById(R.id.arrow);
        vipView = findViewById(R.id.me_head_vip);
        levelView = (TextView) findViewById(R.id.me_head_lv);
        verifiedView = findViewById(R.id.me_head_isV);
        todayTimeView = (TextView) findViewById(R.id.me_head_time_tody);
        totalTimeView = (TextView) findViewById(R.id.me_head_time_total);
        bookCountView = (TextView) findViewById(R.id.me_head_book_count);
        notLoginView = (TextView) findViewById(R.id.tv_not_login);

        loginPlayEntry = (PlayTrendsView) findViewById(R.id.audio_playentry_mine_login);
        unloginPlayEntry = (PlayTrendsView) findViewById(R.id.audio_playentry_mine_unlogin);

        notLoginView.setTextColor(ThemeManager.getInstance().getColor(R.color.theme_desc_text_color));

        loginLayout = findViewById(R.id.me_head_login);
        unloginLayout = findViewById(R.id.me_head_unlogin);
        loginLayout.setVisibility(GONE);
        vipView.setVisibility(GONE);
        verifiedView.setVisibility(GONE);
        levelView.setVisibility(GONE);

        // Matches the state that updatePlayEntries(false) produces, where this entry is the hidden
        // one.
        AudioPlayEntryUtils.hideTrendsView(unloginPlayEntry);
        tagFlow.setMaxLines(3);

        // The bundled default avatar is rounded before use; if rounding yields null, the image
        // from the layout stays.
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.profile_default_avatar_slide);
        bitmap = BitmapUtil.toRoundBitmap(bitmap);
        if (bitmap != null) {
            avatarView.setImageBitmap(bitmap);
        }
        avatarView.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        arrowView.setOnClickListener(this);
        levelView.setOnClickListener(this);

    }

    public void resetStats() {
        totalTimeView.setText("-");
        bookCountView.setText("-");
    }

    /**
     * Rounds the bitmap and sets it inside post, so the work runs on the UI thread through the
     * view's queue and loader callbacks can call it. A null result leaves the current image.
     */
    private void setAvatarBitmap(final Bitmap bitmap) {
        post(new Runnable() {
            @Override
            public void run() {
                Bitmap rBitmap = BitmapUtil.toRoundBitmap(bitmap);
                if (rBitmap != null) {
                    avatarView.setImageBitmap(rBitmap);
                }
            }
        });
    }

    /**
     * An empty url shows the default avatar. Otherwise a key derived from the url is stored as a
     * tag on avatarView, and a response is applied only if its bitmap is valid and its cache key
     * still equals that tag. This keeps a slow response for an earlier url from replacing a newer
     * avatar. A load error shows the default image.
     */
    private void loadAvatar(String url) {
        if (TextUtils.isEmpty(url)) {
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.profile_default_avatar_slide);
            setAvatarBitmap(bitmap);
        } else {
            String key = FileDownloadConfig.getDownloadFullIconPathHashCode(url);
            avatarView.setTag(R.id.bitmap_str_key, key);
            VolleyLoader.getInstance().get(url, key, new ImageListener() {

                @Override
                public void onErrorResponse(ErrorVolley volleyError) {
                    Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
                            R.drawable.profile_default_avatar_slide);
                    setAvatarBitmap(bitmap);
                }

                @Override
                public void onResponse(ImageContainer response, boolean arg1) {
                    if (!BitmapUtil.isInvalid(response.mBitmap)
                            && response.mCacheKey.equals(avatarView.getTag(R.id.bitmap_str_key))) {
                        setAvatarBitmap(response.getBitmap());
                    }
                }
            });
        }
    }

    /**
     * Logged in hides loginPlayEntry and resets unloginPlayEntry; logged out does the reverse, so
     * exactly one of the two is hidden.
     */
    private void updatePlayEntries(boolean logined) {
        if (logined) {
            AudioPlayEntryUtils.hideTrendsView(loginPlayEntry);
            AudioPlayEntryUtils.resetTrendsView(unloginPlayEntry);
        } else {
            AudioPlayEntryUtils.hideTrendsView(unloginPlayEntry);
            AudioPlayEntryUtils.resetTrendsView(loginPlayEntry);
        }
    }

    /**
     * Shows the logged-in panel with the name and avatar from Account; VIP, level and stats keep
     * their current state until bindUser runs.
     */
    public void showLogin() {
        loginLayout.setVisibility(VISIBLE);
        unloginLayout.setVisibility(GONE);
        updatePlayEntries(true);
        nameView.setText(Account.getInstance().getDisplayName());
        loadAvatar(Account.getInstance().getAvatar());
    }

    /**
     * Shows the number of seconds exactly as passed, with no unit conversion.
     */
    @SuppressLint("SetTextI18n")
    public void setTodayTime(int second) {
        todayTimeView.setText("" + second);
    }

    /**
     * Besides switching panels, it clears both stats to "-" and hides the badges, so nothing from
     * a previous user stays visible; the avatar is left as it was.
     */
    public void showNotLogin() {
        loginLayout.setVisibility(GONE);
        vipView.setVisibility(GONE);
        verifiedView.setVisibility(GONE);
        levelView.setVisibility(GONE);
        totalTimeView.setText("-");
        bookCountView.setText("-");
        unloginLayout.setVisibility(VISIBLE);
        updatePlayEntries(false);
        nameView.setText("未登录");
    }

    /**
     * Applies fetched user data, and userInfo must not be null. The level label shows the rack
     * field, the VIP and verified badges follow their flags, and both stats are written as plain
     * numbers.
     */
    public void bindUser(UserInfo userInfo) {
        loginLayout.setVisibility(VISIBLE);
        unloginLayout.setVisibility(GONE);
        updatePlayEntries(true);
        nameView.setText(userInfo.nick);
        vipView.setVisibility(userInfo.isVip ? VISIBLE : GONE);
        levelView.setVisibility(VISIBLE);
        levelView.setText(userInfo.rack);
        verifiedView.setVisibility(userInfo.isVerified ? VISIBLE : GONE);
        totalTimeView.setText(String.valueOf(userInfo.total_read_hour));
        bookCountView.setText(String.valueOf(userInfo.read_count));
    }

    /**
     * The null check covers the single-argument constructor, which never assigns notLoginView.
     */
    public void refreshTextColor() {
        if (notLoginView != null) {
            notLoginView.setTextColor(ThemeManager.getInstance().getColor(R.color.theme_desc_text_color));
        }
    }

    /**
     * The null check covers the single-argument constructor, which never assigns avatarView.
     */
    public void refreshAvatarFrame() {
        if (avatarView != null) {
            avatarView.setSelfFrame();
        }
    }

    /**
     * Calls resetTrendsView on both entries, whereas updatePlayEntries hides one of them.
     */
    public void hidePlayEntries() {
        AudioPlayEntryUtils.resetTrendsView(unloginPlayEntry);
        AudioPlayEntryUtils.resetTrendsView(loginPlayEntry);
    }

    public void setListener(MineHeadListener listener) {
        this.listener = listener;
    }

    /**
     * With no listener, a tap is only tracked. The login button also records a "click_login" event
     * after notifying the listener, and the avatar and arrow share onAvatarClick. The tracking
     * call runs on every path.
     */
    @Override
    @SensorsDataInstrumented
    public void onClick(View view) {
        if (listener == null) {
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
            return;
        }
        if (view == loginButton) {
            listener.login();
            BEvent.event("click_login");
        } else if (view == avatarView || view == arrowView) {
            listener.onAvatarClick();
        } else if (view == levelView) {
            listener.onLevelClick();
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    /**
     * When the background is a WaveDrawable, it is replaced by a new one sized to the new width
     * and height and colored from the theme, then started. Other backgrounds, or none, are left
     * alone.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {

        super.onSizeChanged(w, h, oldw, oldh);
        Drawable drawable = getBackground();
        if (drawable == null)
            return;

        if (drawable instanceof WaveDrawable) {
            WaveDrawable waveDrawable = new WaveDrawable(ThemeManager.getInstance().getColor(R.color.theme_wave_color));
            waveDrawable.setBounds(0, 0, w, h);
            waveDrawable.start();
            setBackgroundDrawable(waveDrawable);
        }

    }

}
