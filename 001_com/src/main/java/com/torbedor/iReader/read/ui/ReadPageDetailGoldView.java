/*
 * Shows a panel of reading-time coin rewards: a small arrow tinted like the panel, a title naming
 * the most coins still to be earned, and a horizontally scrolling row of red-pack items. The row
 * has one item per config from ContinueReadCoinManager.getReadConfigs(), each showing a coin
 * amount and a reading time, and the whole view hides when there are no configs. The row is built
 * once during construction; refresh later rewrites the title and rebinds the existing items, and
 * updateTheme recolors the panel before doing the same. findCashItem scans the same configs and
 * sums the eligible coins into totalCoin, which getTotalCoin returns.
 */
package com.torbedor.iReader.read.ui;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.task.ConfigItem;
import com.torbedor.iReader.task.ReadDurationTracker;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.view.ReadPageHorizontalScrollView;

import java.util.List;

import app.gold.ContinueReadCoinManager;

/**
 * 阅读金币视图组件
 */
public class ReadPageDetailGoldView extends LinearLayout {
    private static final String TAG = "ReadPageDetailGoldView";
    // 符合条件的配置项金币总数
    private              int    totalCoin;
    private TextView             titleView;
    private ImageView            arrowView;
    private LinearLayout         contentLayout;
    private LinearLayout         itemContainer;
    /**
     * Set by setItemClickListener and invoked when the scroller is clicked; while it is null, the
     * click does nothing.
     */
    private View.OnClickListener     itemClickListener;
    /**
     * Supplied through setReadTimer; isItemReady treats a missing tracker as "not ready".
     */
    private ReadDurationTracker          readTimer;

    public ReadPageDetailGoldView(Context context) {
        super(context);
        initView(context);
    }

    public ReadPageDetailGoldView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public ReadPageDetailGoldView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * 创建单个金币配置项的布局
     *
     * @param showDivider 是否显示右侧分割线
     * @return 构建好的子项视图
     */
    private ViewGroup createItemView(boolean showDivider) {
        // Every item reuses the same child ids. This works because bindItem looks them up with
        // findViewById on the item itself, not on this view.
        ConstraintLayout itemView = new ConstraintLayout(getContext());
        
        ImageView ivRedpack = new ImageView(getContext());
        ivRedpack.setId(R.id.id_detail_page_red_pack);
        ivRedpack.setImageResource(R.drawable.gold_redpack);
        ConstraintLayout.LayoutParams redpackLp = new ConstraintLayout.LayoutParams(
                Util.dipToPixel2(40),
                Util.dipToPixel2(46)
        );
        itemView.addView(ivRedpack, redpackLp);

        TextView tvGold = new TextView(getContext());
        tvGold.setId(R.id.id_detail_page_tv_gold);
        tvGold.setTextColor(getResources().getColor(R.color.color_FFEAA8));
        tvGold.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        // The 40 dp maximum matches the red pack's width, so a long amount is ellipsized instead
        // of widening the item.
        tvGold.setMaxWidth(Util.dipToPixel2(40));
        tvGold.setMaxLines(1);
        tvGold.setEllipsize(TextUtils.TruncateAt.END);
        itemView.addView(tvGold);

        // No color is set here; bindItem supplies the duration color for the current theme.
        TextView tvDuration = new TextView(getContext());
        tvDuration.setId(R.id.id_detail_page_tv_duration);
        tvDuration.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        tvDuration.setMaxWidth(Util.dipToPixel2(40));
        tvDuration.setMaxLines(1);
        tvDuration.setEllipsize(TextUtils.TruncateAt.END);
        itemView.addView(tvDuration);

        View divider = null;
        if (showDivider) {
            divider = new View(getContext());
            divider.setId(R.id.id_detail_page_red_divider);
            divider.setBackgroundColor(getResources().getColor(R.color.color_F8B527));
            itemView.addView(divider);
        }

        // The coin text sits centered over the red pack, 4 dp above its bottom edge, and the
        // duration is centered 6 dp below the pack.
        ConstraintSet set = new ConstraintSet();
        set.clone(itemView);
        set.connect(ivRedpack.getId(), ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START);
        set.connect(ivRedpack.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP);

        set.connect(tvGold.getId(), ConstraintSet.START, ivRedpack.getId(), ConstraintSet.START);
        set.connect(tvGold.getId(), ConstraintSet.END, ivRedpack.getId(), ConstraintSet.END);
        set.connect(tvGold.getId(), ConstraintSet.BOTTOM, ivRedpack.getId(), ConstraintSet.BOTTOM, Util.dipToPixel2(4));

        set.connect(tvDuration.getId(), ConstraintSet.START, ivRedpack.getId(), ConstraintSet.START);
        set.connect(tvDuration.getId(), ConstraintSet.END, ivRedpack.getId(), ConstraintSet.END);
        set.connect(tvDuration.getId(), ConstraintSet.TOP, ivRedpack.getId(), ConstraintSet.BOTTOM, Util.dipToPixel2(6));

        // divider is non-null exactly when showDivider is true, so this branch matches the one
        // that created it. The divider is a 12 x 2 dp bar placed 5 dp after the red pack and
        // centered on it vertically.
        if (showDivider) {
            set.connect(divider.getId(), ConstraintSet.START, ivRedpack.getId(), ConstraintSet.END);
            set.connect(divider.getId(), ConstraintSet.TOP, ivRedpack.getId(), ConstraintSet.TOP);
            set.connect(divider.getId(), ConstraintSet.BOTTOM, ivRedpack.getId(), ConstraintSet.BOTTOM);
            set.setMargin(divider.getId(), ConstraintSet.START, Util.dipToPixel2(5));
            set.constrainWidth(divider.getId(), Util.dipToPixel2(12));
            set.constrainHeight(divider.getId(), Util.dipToPixel2(2));
        }

        set.applyTo(itemView);
        // An item followed by a divider gets a 5 dp right margin; the last item keeps the default
        // params it receives when it is added.
        if (showDivider) {
            LayoutParams params = new LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT
            );
            params.rightMargin = Util.dipToPixel2(5);
            itemView.setLayoutParams(params);
        }

        return itemView;
    }

    /**
     * Input is in seconds. Under a minute it prints seconds only; otherwise it prints whole
     * minutes, plus the leftover seconds when they are nonzero. For example, 45 gives "45秒", 120
     * gives "2分钟" and 90 gives "1分30秒".
     */
    private String formatDuration(long seconds) {
        String result = "";
        if (seconds < 60) {
            result = seconds + "秒";
        } else {
            long minutes = seconds / 60;
            long secondsRemainder = seconds % 60;
            if (secondsRemainder == 0) {
                result = minutes + "分钟";
            } else {
                result = minutes + "分" + secondsRemainder + "秒";
            }
        }
        return result;
    }

    /**
     * Converts the item's time from seconds to milliseconds using long arithmetic, so an item of
     * 300 seconds gives 300000; a null item counts as 0.
     */
    private long getTimeMillis(ConfigItem item) {
        if (item == null) {
            return 0;
        }
        return item.getTime() * 1000L;
    }

    /**
     * Today's session duration minus the tracker's remainder, compared in milliseconds in
     * isItemReady; readTimer must be non-null.
     */
    private long getRemainingTime() {
        return readTimer.getSessionTodayDuration() - readTimer.getRemainderMillis();
    }

    /**
     * Colors are picked once here from the global night flag, and updateTheme reapplies them
     * later. The same background color fills the rounded panel and tints the arrow, so the arrow
     * matches the panel fill.
     */
    private void initView(Context context) {
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int backgroundColor = getResources().getColor(PluginRely.getEnableNight() ? R.color.color_0AECECEC : R.color.color_0F000000);
        arrowView = new ImageView(context);
        arrowView.setImageResource(R.drawable.arrow_up_gray);
        LayoutParams imageParams = new LayoutParams(
                LayoutParams.WRAP_CONTENT,
                Util.dipToPixel2(9)
        );
        // The arrow is 9 dp tall and pinned to the right side, 16 dp in from the edge.
        imageParams.gravity = Gravity.RIGHT;
        imageParams.rightMargin = Util.dipToPixel2(16);
        arrowView.setLayoutParams(imageParams);
        arrowView.setColorFilter(new PorterDuffColorFilter(backgroundColor, PorterDuff.Mode.SRC_IN));
        addView(arrowView);

        contentLayout = new LinearLayout(context);
        contentLayout.setOrientation(VERTICAL);
        addView(contentLayout, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        // 设置整体圆角背景
        contentLayout.setBackground(Util.getShapeRoundBg(0, 0, Util.dipToPixel2(16), backgroundColor));

        // 标题视图：展示最大收益金币数
        titleView = new TextView(context);
        titleView.setTextColor(getResources().getColor(PluginRely.getEnableNight() ? R.color.color_8D8D8D : R.color.color_222222));
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        titleView.getPaint().setFakeBoldText(true);
        titleView.setMaxLines(1);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleView.setPadding(Util.dipToPixel2(16), Util.dipToPixel2(16), Util.dipToPixel2(16), 0);
        contentLayout.addView(titleView);

        // 水平滚动的金币列表容器
        ReadPageHorizontalScrollView horizontalScrollView = new ReadPageHorizontalScrollView(context);
        horizontalScrollView.setHorizontalScrollBarEnabled(false);
        horizontalScrollView.setOverScrollMode(OVER_SCROLL_NEVER);
        horizontalScrollView.setPadding(Util.dipToPixel2(16), 0, Util.dipToPixel2(16), 0);
        // With clipToPadding off, items can scroll into the 16 dp side padding instead of being
        // cut off at it.
        horizontalScrollView.setClipToPadding(false);
        // 子项容器
        itemContainer = new LinearLayout(context);
        itemContainer.setOrientation(HORIZONTAL);
        horizontalScrollView.addView(itemContainer, new ViewGroup.LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT
        ));
        // The scroller has a fixed height of 125 dp and sits 12 dp under the title.
        LayoutParams scrollParams = new LayoutParams(LayoutParams.MATCH_PARENT, Util.dipToPixel2(125));
        scrollParams.topMargin = Util.dipToPixel2(12);
        horizontalScrollView.setLayoutParams(scrollParams);
        contentLayout.addView(horizontalScrollView);
        // First build: the container is still empty, so this creates one item per config.
        // updateHintText has not run yet, so the title stays empty until refresh or updateTheme is
        // called.
        refreshItems(false);

        // Clicks on the scroller are forwarded to the listener set through setItemClickListener,
        // with the scroller passed as the view.
        horizontalScrollView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (itemClickListener != null) {
                    itemClickListener.onClick(view);
                }
            }
        });

        // 消费自身点击事件
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }

    /**
     * Any nonzero status counts as ready at once. For status 0, the item is ready only when a
     * tracker is set and getRemainingTime is at least the item's time in milliseconds; an item of
     * 300 seconds needs at least 300000 ms.
     */
    private boolean isItemReady(ConfigItem item) {
        if (item.getStatus() != 0) {
            return true;
        }
        if (readTimer == null) {
            return false;
        }
        long todayTime = getRemainingTime();
        long time = getTimeMillis(item);
        if (todayTime < time) {
            return false;
        }
        return true;
    }

    private void logMessage(String message) {
        LOG.D(TAG, message);
    }

    /**
     * Hides the whole view when there are no configs or no container. With avoidDuplicate true and
     * children already present, it only rebinds existing children in order, up to the smaller of
     * the child count and the config count, and adds or removes none. Otherwise it appends one new
     * item per config.
     */
    private void refreshItems(boolean avoidDuplicate) {
        List<ConfigItem> items = ContinueReadCoinManager.getReadConfigs();
        if (Util.isEmpty(items)) {
            logMessage("configs 为空");
            setVisibility(GONE);
            return;
        }
        if (itemContainer == null) {
            setVisibility(GONE);
            return;
        }
        setVisibility(VISIBLE);
        if (avoidDuplicate && itemContainer.getChildCount() > 0) {
            for (int i = 0; i < itemContainer.getChildCount(); i++) {
                if (i >= items.size()) {
                    break;
                }
                View child = itemContainer.getChildAt(i);
                ConfigItem item = items.get(i);
                bindItem(child, item);
            }
        } else {
            for (int i = 0; i < items.size(); i++) {
                // Every item except the last gets a divider, so a single config produces one item
                // with no divider.
                boolean showDivider = shouldShowDivider(i, items.size());
                ViewGroup itemView = createItemView(showDivider);
                itemContainer.addView(itemView);
                bindItem(itemView, items.get(i));
            }
        }
    }

    /**
     * Writes the coin amount and the formatted duration, then applies theme colors from the global
     * night flag. In night mode the coin text and the red pack drop to 55% opacity and the
     * duration uses the night info color. The divider uses the same color resource in both modes;
     * only its alpha changes.
     */
    private void bindItem(View child, ConfigItem item) {
        if (child == null) {
            return;
        }
        if (PluginRely.isDebuggable()) {
            logMessage("设置数据 coins:" + item.getCoin() + " time:" + item.getTime());
        }
        ((TextView) child.findViewById(R.id.id_detail_page_tv_gold)).setText(String.valueOf(item.getCoin()));
        ((TextView) child.findViewById(R.id.id_detail_page_tv_duration)).setText(formatDuration(item.getTime()));
        View divider = child.findViewById(R.id.id_detail_page_red_divider);

        float goldAlpha = PluginRely.getEnableNight() ? 0.55F : 1;
        float dividerAlpha = PluginRely.getEnableNight() ? 0.55F : 1;
        int dividerColor = getResources().getColor(PluginRely.getEnableNight() ? R.color.color_FCE1AA : R.color.color_FCE1AA);
        int textColor = getResources().getColor(PluginRely.getEnableNight() ? R.color.read_info_color_night : R.color.color_80333333);
        child.findViewById(R.id.id_detail_page_tv_gold).setAlpha(goldAlpha);
        child.findViewById(R.id.id_detail_page_red_pack).setAlpha(goldAlpha);
        ((TextView)child.findViewById(R.id.id_detail_page_tv_duration)).setTextColor(textColor);
        // The last item was built without a divider, so the lookup returns null there.
        if (divider != null) {
            divider.setBackgroundColor(dividerColor);
            divider.setAlpha(dividerAlpha);
        }
    }

    // 除最后一项外都显示分割线
    private boolean shouldShowDivider(int currentIndex, int totalItems) {
        // With 3 items, indices 0 and 1 return true and index 2 returns false.
        return currentIndex != totalItems - 1;
    }

    /**
     * 更新标题文本显示最高可赚金币
     */
    private void updateHintText() {
        String count  = String.valueOf(ContinueReadCoinManager.getReadRemainCoin());
        String text   = "阅读最高赚" + count + "金币，可换取现金";
        SpannableString spannable = new SpannableString(text);
        // The fixed prefix before the count is five characters long, so the span covers exactly
        // the digits; for a count of 120 it spans indices 5 to 8. With EXCLUSIVE_INCLUSIVE, text
        // inserted at the span's end would also take the color.
        int start = 5;
        int end = start + count.length();
        spannable.setSpan(
                new ForegroundColorSpan(getResources().getColor(PluginRely.getEnableNight() ? R.color.color_8F3200 : R.color.color_FC422C)),
                start,
                end,
                Spannable.SPAN_EXCLUSIVE_INCLUSIVE
        );
        titleView.setText(spannable);
    }

    /**
     * Only meaningful after findCashItem, which recomputes it; before the first call it is 0.
     */
    public int getTotalCoin() {
        return totalCoin;
    }

    /**
     * Resets totalCoin, then adds the coins of every config with no positive no-ad time, a
     * coin2Cash other than 1, and status 1. It returns the last such config in list order, or null
     * when none match. For matching configs worth 10 and 20, totalCoin becomes 30 and the second
     * config is returned.
     */
    public ConfigItem findCashItem() {
        ConfigItem item = null;
        totalCoin = 0;
        List<ConfigItem> items = ContinueReadCoinManager.getReadConfigs();
        for (ConfigItem configItem : items) {
            if (configItem.getNoAdTime() <= 0
                    && configItem.getCoin2Cash() != 1
                    && configItem.getStatus() == 1) {
                totalCoin += configItem.getCoin();
                item = configItem;
            }
        }
        return item;
    }

    /**
     * Rewrites the title first, then rebinds the existing items without adding new ones.
     */
    public void refresh() {
        updateHintText();
        refreshItems(true);
    }

    /**
     * Reapplies the colors that initView picked, then refresh recolors each item through bindItem.
     */
    public void updateTheme() {
        int backgroundColor = getResources().getColor(PluginRely.getEnableNight() ? R.color.color_0AECECEC : R.color.color_0F000000);
        contentLayout.setBackground(Util.getShapeRoundBg(0, 0, Util.dipToPixel2(16), backgroundColor));
        titleView.setTextColor(getResources().getColor(PluginRely.getEnableNight() ? R.color.color_8D8D8D : R.color.color_222222));
        arrowView.setColorFilter(new PorterDuffColorFilter(backgroundColor, PorterDuff.Mode.SRC_IN));
        refresh();
    }

    public void setItemClickListener(OnClickListener listener) {
        this.itemClickListener = listener;
    }

    /**
     * A tracker must be set here before isItemReady can report a status-0 item as ready.
     */
    public void setReadTimer(ReadDurationTracker timer) {
        this.readTimer = timer;
    }
}
