/*
 * Builds one reading-history row: cover, title, chapter line, voice icon, a badge for isIxdaTra
 * models, a selection checkbox and an action button. Each bind recomputes the button, the voice
 * icon and the checkbox. Text, exposure data and the cover are rewritten only when a different
 * model instance arrives. setCheckMode switches between the action button and the checkbox and
 * re-points the text views' right constraints to whichever one is visible. Action-button clicks go
 * to the listener set with setActionListener, and updateReadLabel uses the model and tab name
 * stored by the last bind.
 */
package com.torbedor.iReader.read.history.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.recyclerview.widget.RecyclerView;

import com.vellelor.iReaderFree.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.bookshelf.manager.BookshelfSyncManager;
import com.torbedor.iReader.cache.VolleyLoader;
import com.torbedor.iReader.cache.glide.ZyImageLoaderListener;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.TtsNew.TTSEntryUtils;
import com.torbedor.iReader.read.history.model.ReadHistoryModel;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.view.MultiShapeView;
import com.torbedor.iReader.voice.media.VoicePlayer;

public class ReadHistoryLayout extends ConstraintLayout {

    /**
     * Public so the adapter's Holder can read its text and compare the clicked view against it.
     */
    public TextView actionButton;
    public CheckBox checkBox;
    private ImageView voiceIcon;
    private ImageView ixdaTraIcon;
    private TextView titleView;
    private TextView chapterView;
    private MultiShapeView coverView;
    private View.OnClickListener actionListener;
    private boolean showAction;
    /**
     * Set from the last argument of each bind call; the adapter passes its pageSource there.
     */
    private String tabName; //历史标签名，判断播放语音item显现的是暂停还是开始
    private ReadHistoryModel model; // 当前展示model
    /**
     * Field initializers run after the ConstraintLayout constructor, so getResources is available.
     * Each size is a dp value converted to pixels per instance.
     */
    int cornerRadius = Util.dipToPixel(getResources(), 3);
    int paddingHorizontal = Util.dipToPixel(getResources(), 20);
    int paddingVertical = Util.dipToPixel(getResources(), 10);
    int buttonRadius = Util.dipToPixel(getResources(), 12);
    int coverWidth = Util.dipToPixel(getResources(), 45);
    int coverHeight = Util.dipToPixel(getResources(), 60);

    /**
     * The constructors that take attrs never set showAction, so it stays false and the action
     * button stays hidden.
     */
    public ReadHistoryLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ReadHistoryLayout(Context context, boolean showAction) {
        super(context);
        // Must be assigned before initViews, because setCheckMode and the final visibility call
        // both read showAction.
        this.showAction = showAction;
        initViews(context);
    }

    public ReadHistoryLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }

    private void initViews(Context context) {
        // Makes the row as wide as the RecyclerView and as tall as its own content.
        ViewGroup.MarginLayoutParams layoutParams = new RecyclerView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        setLayoutParams(layoutParams);
        View.inflate(context, R.layout.history_item_layout, this);

        setPadding(paddingHorizontal, paddingVertical, paddingHorizontal, paddingVertical);
        setBackgroundResource(R.drawable.bg_readhistory_setting_item);
        coverView = findViewById(R.id.id_history_book);
        // A new params object has a topMargin of 0, so the cover receives 0 here.
        coverView.setmEventExposeFixY(layoutParams.topMargin);
        coverView.setImageDefault(VolleyLoader.getInstance().get(context, R.drawable.cover_default));
        voiceIcon = findViewById(R.id.id_voice_view);
        ixdaTraIcon = findViewById(R.id.id_shorplay_view);
        titleView = findViewById(R.id.id_history_tv_title);
        chapterView = findViewById(R.id.id_history_tv_chapterName);
        actionButton = findViewById(R.id.id_history_tv_action);
        actionButton.setClickable(true);
        checkBox = findViewById(R.id.id_history_select);
        checkBox.setFocusable(false);
        // The checkbox neither takes focus nor consumes clicks, so taps reach the row, whose click
        // handler toggles it.
        checkBox.setClickable(false);
        // Runs before the action-button listener is attached. It hides the checkbox and sets the
        // initial right-edge constraints.
        setCheckMode(false);
        actionButton.setOnClickListener(new OnClickListener() {

            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                if (actionListener != null) {
                    actionListener.onClick(v);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        actionButton.setVisibility(showAction ? VISIBLE : GONE);
    }


    /**
     * Items already on the bookshelf get the read-style label. Others get grey styling and either
     * the literal "追剧" for isIxdaTra models or the downloading or add-to-bookshelf text, depending
     * on isDowning.
     */
    private void updateActionButton(ReadHistoryModel model) {
        if (model.isExistInBookshelf()) {
            updateReadLabel();
        } else {
            actionButton.setBackground(Util.getShapeRoundBg(0, 0, buttonRadius, 0x0d222222));
            actionButton.setTextColor((0xa6222222));
            if (model.isIxdaTra()) {
                actionButton.setText("追剧");
            } else {
                actionButton.setText(model.isDowning ? R.string.download_text_downloading : R.string.add_to_bookshelf);
            }
        }
    }

    /**
     * Wraps every occurrence of lightText using the cloud_search_text format, then parses the
     * result as HTML. Example: title "ab-ab" with keyword "ab" wraps both copies. An empty title
     * or keyword returns the title as plain text.
     */
    public CharSequence highlightKeyword(String title, String lightText) {
        if (TextUtils.isEmpty(title) || TextUtils.isEmpty(lightText)) {
            return title;
        } else {
            return Html.fromHtml(title.replace(lightText, String.format(APP.getString(R.string.cloud_search_text), lightText)));
        }
    }

    public void setActionListener(View.OnClickListener listener) {
        this.actionListener = listener;
    }

    //无封面
    public void bindNormal(ReadHistoryModel model, boolean select, String lightText, boolean showDivider, String channelStyle, String tabName) {
        // This is an identity comparison. Rebinding the same instance skips the title and chapter
        // update, while a different but equal instance still rewrites them.
        boolean isNewModel = this.model != model;
        this.model = model;
        this.tabName = tabName;
        updateActionButton(model);
        if (model.isTingOrAlbum()) {
            voiceIcon.setVisibility(VISIBLE);
            // Shows the pause icon only when the player reports state 3 for this book id; any
            // other state shows the play icon.
            if (VoicePlayer.getInstance().getPlayStateForBook(model.getBookIdInt()) == 3) {
                voiceIcon.setImageResource(R.drawable.ic_shelf_pause);
            } else {
                voiceIcon.setImageResource(R.drawable.ic_shelf_play);
            }
        } else if (model.isListenAndRead() && "听书".equals(tabName)) {
            voiceIcon.setVisibility(VISIBLE);
            // Expects bookId to hold a decimal integer, since Integer.parseInt throws otherwise.
            if (TTSEntryUtils.isCurrentBookTTSPlaying(model.bookPath, Integer.parseInt(model.bookId))) {
                voiceIcon.setImageResource(R.drawable.ic_shelf_pause);
            } else {
                voiceIcon.setImageResource(R.drawable.ic_shelf_play);
            }
        } else {
            voiceIcon.setVisibility(GONE);
        }
        //选中item状态
        checkBox.setChecked(select);

        if (isNewModel) {
            // 设置item主要信息
            titleView.setText(highlightKeyword(model.bookName, lightText));
            chapterView.setText(model.getHistoryDesc());
        }
    }


    //有封面
    public void bindWithCover(ReadHistoryModel model, boolean select, String lightText, boolean showDivider, String channelStyle, String tabName) {
        // Same identity test as bindNormal. Here it also controls the exposure setup and the cover
        // request, so rebinding the same model does not reload the image.
        boolean isNewModel = this.model != model;
        this.model = model;
        this.tabName = tabName;
        updateActionButton(model);
        if (model.isTingOrAlbum()) {
            voiceIcon.setVisibility(VISIBLE);
            if (VoicePlayer.getInstance().getPlayStateForBook(model.getBookIdInt()) == 3) {
                voiceIcon.setImageResource(R.drawable.ic_shelf_pause);
            } else {
                voiceIcon.setImageResource(R.drawable.ic_shelf_play);
            }
        } else if (model.isListenAndRead() && "听书".equals(tabName)) {
            voiceIcon.setVisibility(VISIBLE);
            if (TTSEntryUtils.isCurrentBookTTSPlaying(model.bookPath, Integer.parseInt(model.bookId))) {
                voiceIcon.setImageResource(R.drawable.ic_shelf_pause);
            } else {
                voiceIcon.setImageResource(R.drawable.ic_shelf_play);
            }
        } else {
            voiceIcon.setVisibility(GONE);
        }
        // INVISIBLE rather than GONE, so the badge's space stays reserved in rows without it.
        ixdaTraIcon.setVisibility(model.isIxdaTra() ? VISIBLE : INVISIBLE);
        //选中item状态
        checkBox.setChecked(select);
        if (isNewModel) {
            // 设置item主要信息
            titleView.setText(highlightKeyword(model.bookName, lightText));
            chapterView.setText(model.getHistoryDesc());
            if (model.isIxdaTra()) {
                //短剧曝光数据
                model.setEvent_type("event_history_ixdatra_expose");
                model.setResStyle(model.bookName);
                model.setSearchWord(tabName);
            } else {
                //正文曝光
                model.setResStyle("history_new");//使用新的resStyle
                // All other rows report the model's position as resource id and the adapter's
                // channel style.
                model.setResId(model.position);
                model.setContentStyle(channelStyle);
            }
            // The exposure fields above must be set on the model before it is handed to the cover
            // view.
            coverView.setExposeEvent(model);
            coverView.resetCover();
            // A new placeholder sized to the cover is built on each new bind and shown both before
            // loading and when loading fails.
            final GradientDrawable coverBg = new GradientDrawable();
            coverBg.setShape(GradientDrawable.RECTANGLE);
            coverBg.setCornerRadius(cornerRadius);
            coverBg.setColor(0x0d222222);
            coverBg.setStroke(0, 0);
            coverBg.setSize(coverWidth, coverHeight);
            coverView.setPlaceholder(coverBg);
            String coverUrl = BookshelfSyncManager.buildCoverUrl(model.type, Integer.valueOf(model.bookId));
            // The tag records the URL this view currently wants. The checks in both callbacks
            // ignore results for a URL from an earlier binding of a recycled view.
            coverView.setTag(R.id.tag_key, coverUrl);
            PluginRely.loadImage(coverUrl, new ZyImageLoaderListener() {

                @Override
                public void onError(Exception e, String imageUrl, Drawable placeholder) {
                    if (TextUtils.equals(imageUrl, (String) coverView.getTag(R.id.tag_key))) {
                        coverView.setPlaceholder(coverBg);
                    }
                }

                @Override
                public void onResponse(Bitmap response, String imageUrl, boolean isImmediate) {
                    if (TextUtils.equals(imageUrl, (String) coverView.getTag(R.id.tag_key))) {
                        coverView.setImageBitmap(response);
                    }
                }
            }, coverWidth, coverHeight, Bitmap.Config.ARGB_8888);
        }
    }

    /**
     * Reads the model and tabName stored by the last bind, so it must run only after a bind. The
     * listening label takes priority over the isIxdaTra label when both apply.
     */
    public void updateReadLabel() {
        actionButton.setBackground(Util.getShapeRoundBg(0, 0, buttonRadius, 0x26fc422c));
        actionButton.setTextColor((0xfffc422c));
        if ((model.isListenAndRead() && "听书".equals(tabName)) || model.isTingOrAlbum()) {
            actionButton.setText(R.string.read_history_listen_right_now);
        } else if (model.isIxdaTra()) {
            actionButton.setText(R.string.read_history_watch_ixdatra_right_now);
        } else {
            actionButton.setText(R.string.read_history_read_right_now);
        }
    }

    /**
     * The parameter is the check-mode flag: true shows the checkbox and hides the action button.
     */
    public void setCheckMode(boolean checked) {
        // The button is also hidden whenever showAction is false, whatever the mode.
        actionButton.setVisibility((checked || !showAction) ? View.GONE : View.VISIBLE);
        //根据情况，重新设置约束
        ConstraintSet constraintSet = new ConstraintSet();
        // Cloning copies the current constraints, so only the two right-edge connections set below
        // change.
        constraintSet.clone(this);
        if (actionButton.getVisibility() == View.VISIBLE) {
            //恢复约束
            constraintSet.connect(R.id.id_history_tv_title, ConstraintSet.RIGHT, R.id.id_history_tv_action, ConstraintSet.LEFT);
            constraintSet.connect(R.id.id_history_tv_chapterName, ConstraintSet.RIGHT, R.id.id_history_tv_action, ConstraintSet.LEFT);
        } else {
            //修改约束
            constraintSet.connect(R.id.id_history_tv_title, ConstraintSet.RIGHT, R.id.id_history_select, ConstraintSet.LEFT);
            constraintSet.connect(R.id.id_history_tv_chapterName, ConstraintSet.RIGHT, R.id.id_history_select, ConstraintSet.LEFT);
        }
        constraintSet.applyTo(this);
        if (checked) {
            checkBox.setVisibility(VISIBLE);
        } else {
            checkBox.setVisibility(GONE);
        }
    }
}
