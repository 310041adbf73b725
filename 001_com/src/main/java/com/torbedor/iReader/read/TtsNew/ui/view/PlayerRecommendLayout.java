/*
 * Builds a rounded card that lists recommended books. A title row sits on top with a change
 * control on the right, and a divider and a more-content row sit below the list. bindData hands in
 * the data, but rows are built only once onMeasure has derived a positive item width from the
 * measured width and an A/B flag. Data bound before the first measure therefore appears during the
 * next layout pass, and the rows are rebuilt whenever that width changes. Items sit in rows of two
 * or three. Each card forwards clicks to an OnItemClickListener with a 1-based position and
 * reports its first exposure to analytics once.
 */
package com.torbedor.iReader.read.TtsNew.ui.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.vellelor.iReaderFree.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.adThird.SensorsDataHelper;
import com.torbedor.iReader.read.TtsNew.bean.TTSPlayPage;
import com.torbedor.iReader.read.TtsNew.listener.ITTSHorizontalRecommend;
import com.torbedor.iReader.read.TtsNew.listener.ListenRecommendExposeListener;
import com.torbedor.iReader.read.TtsNew.utils.UtilTools;
import com.torbedor.iReader.tools.ABTestUtil;
import com.torbedor.iReader.tools.Util;

import java.util.List;

import org.json.JSONObject;

/**
 * Vertical LinearLayout whose child tree is created in code by init rather than inflated.
 */
public class PlayerRecommendLayout extends LinearLayout {

    /**
     * Holds one horizontal row container per group of items; emptied and refilled on every
     * rebuild.
     */
    private LinearLayout llListContainer;
    /**
     * Bottom row with the more-content label and arrow icon; setOnViewClickListener gives it the
     * same listener as llChange.
     */
    public LinearLayout llMoreContent;
    /**
     * Right-aligned icon plus label inside the title row.
     */
    public LinearLayout llChange;
    /**
     * Pixel width of one item card, set by onMeasure; it stays zero until a measure with a
     * non-zero width, and bindData uses that to defer building.
     */
    private int mItemWidth;

    /**
     * Field initializers run right after the super constructor, so getContext() is already set
     * when these convert dp to pixels; init and the width formulas read them.
     */
    int dp16 = Util.dipToPixel(getContext(), 16);
    int dp20 = Util.dipToPixel(getContext(), 20);
    int dp56 = Util.dipToPixel(getContext(), 56);

    private TextView mTvTitle;

    /**
     * Chains through the three-argument constructor first, so the dp fields exist before init
     * builds the children.
     */
    public PlayerRecommendLayout(Context context) {
        this(context, null);
        init(context);
    }

    /**
     * Radii array has 18dp in its first four slots and zero in its last four, filled with the
     * color_26FFFFFF resource.
     */
    private Drawable geBg() {
        int radius = Util.dipToPixel(getContext(), 18);
        return Util.getShapeRoundBg(0, 0, new float[]{radius, radius, radius, radius, 0f, 0f, 0f, 0f}, getResources().getColor(R.color.color_26FFFFFF));
    }

    /**
     * Children are added in order: title row, list container, divider, more row; this vertical
     * LinearLayout stacks them in that order, so moving an addView call moves the part on screen.
     */
    private void init(Context context) {
        int padding = Util.dipToPixel(context, 16);
        int bottomPadding = Util.dipToPixel(context, 8);
        setBackground(geBg());
        // Own params are RecyclerView.LayoutParams wrapping match-width and wrap-height, carrying
        // a 22 top margin.
        RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        layoutParams.topMargin = Util.dipToPixel2(22);
        setLayoutParams(layoutParams);
        // The 20dp side padding is also subtracted in onMeasure's item-width formulas, so changing
        // it here means changing them too.
        setPadding(dp20, padding, dp20, bottomPadding);
        setOrientation(VERTICAL);
        RelativeLayout titleLayout = new RelativeLayout(context);

        LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp1.bottomMargin = Util.dipToPixel2(19);
        addView(titleLayout, lp1);

        RelativeLayout.LayoutParams titleLp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        titleLp.addRule(RelativeLayout.CENTER_VERTICAL);
        titleLp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        mTvTitle = new TextView(context);
        mTvTitle.setLayoutParams(titleLp);
        mTvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        mTvTitle.setIncludeFontPadding(false);
        UtilTools.setTextViewBold(mTvTitle, 0.7f);
        mTvTitle.setTextColor(getResources().getColor(R.color.color_E6FFFFFF));
        mTvTitle.setMaxLines(1);
        mTvTitle.setEllipsize(TextUtils.TruncateAt.END);
        titleLayout.addView(mTvTitle);

        llChange = new LinearLayout(context);
        llChange.setOrientation(LinearLayout.HORIZONTAL);
        llChange.setGravity(Gravity.CENTER_VERTICAL);
        // titleLp is reused for llChange: fixed 18dp height, aligned right and centred vertically.
        titleLp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, Util.dipToPixel2(18));
        titleLp.addRule(RelativeLayout.CENTER_VERTICAL);
        titleLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);


        ImageView refreshIcon = new ImageView(context);
        refreshIcon.setImageResource(R.drawable.ic_tts_recommend);
        llChange.addView(refreshIcon);

        TextView refreshText = new TextView(context);
        refreshText.setText("换一换");
        refreshText.setTextSize(13);
        refreshText.setTextColor(getResources().getColor(R.color.color_B3FFFFFF));
        LinearLayout.LayoutParams textLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        textLp.leftMargin = Util.dipToPixel2(4);
        textLp.gravity = Gravity.CENTER_VERTICAL;
        llChange.addView(refreshText, textLp);

        titleLayout.addView(llChange, titleLp);

        // Rows from bindDataInner go here, so the title row above and the divider and more row
        // below stay in place.
        llListContainer = new LinearLayout(context);
        llListContainer.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        addView(llListContainer, lp2);

        View line = new View(context);
        line.setBackgroundColor(getResources().getColor(R.color.color_14FFFFFF));
        addView(line, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Util.dipToPixel2(0.67f)));


        // Wrap-size row centred horizontally under the divider, with 18dp above and 10dp below.
        llMoreContent = new LinearLayout(context);
        llMoreContent.setGravity(Gravity.CENTER_VERTICAL);
        lp2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp2.topMargin = Util.dipToPixel2(18);
        lp2.bottomMargin = Util.dipToPixel2(10);
        lp2.gravity = Gravity.CENTER_HORIZONTAL;
        addView(llMoreContent, lp2);

        TextView moreTv = new TextView(context);
        moreTv.setText("获取更多精彩内容");
        moreTv.setTextSize(15);
        moreTv.setTextColor(getResources().getColor(R.color.color_E6FFFFFF));
        llMoreContent.addView(moreTv);

        ImageView moreIcon = new ImageView(context);
        lp2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp2.leftMargin = Util.dipToPixel2(3);
        lp2.topMargin = Util.dipToPixel2(1);
        moreIcon.setImageResource(R.drawable.ic_tts_enter);
        llMoreContent.addView(moreIcon, lp2);
    }

    public PlayerRecommendLayout(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PlayerRecommendLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Last bean passed to bindData; onMeasure rebuilds from it when the width changes.
     */
    TTSPlayPage.RecommendBean mRecommendBean;

    /**
     * Book id from the latest bindData call.
     */
    private int mCurrentBookId;

    /**
     * A null or empty book list returns before anything is stored, so the previous content stays.
     * If no width is known yet (mItemWidth <= 0), the bean is only stored and a layout is
     * requested, and onMeasure then builds the rows. Otherwise the rows are rebuilt at once with
     * the known width.
     */
    public void bindData(TTSPlayPage.RecommendBean recommendBean, int currentBookId) {
        if (recommendBean.books == null || recommendBean.books.isEmpty()) return;
        mCurrentBookId = currentBookId;
        mRecommendBean = recommendBean;
        if (mItemWidth <= 0) {
            requestLayout();
        } else {
            if (llListContainer != null) {
                llListContainer.removeAllViews();
            }
            bindDataInner(mRecommendBean);
        }
    }

    /**
     * Tolerates a null bean, which is what onMeasure passes if no bindData call has happened yet.
     */
    private void bindDataInner(TTSPlayPage.RecommendBean recommendBean) {
        if (recommendBean == null)
            return;
        List<TTSPlayPage.RecommendItemBean> books = recommendBean.books;
        if (books == null || books.isEmpty())
            return;
        mTvTitle.setText(recommendBean.title);
        // drop every existing row before rebuilding
        int childCount = llListContainer.getChildCount();
        if (childCount > 0) {
            for (int i = childCount - 1; i >= 0; i--) {
                llListContainer.removeViewAt(i);
            }
        }
        int size = recommendBean.books.size();
        LinearLayout llLineContainer = null;
        // This flag selects two cards per row using TTSHorizontalPlayBookLayout, or three per row
        // using TTSHorizontalBookLayout. onMeasure reads the same flag, so mItemWidth matches the
        // row count.
        boolean isTesla = ABTestUtil.isActiveKeyBt1();
        int line = isTesla ? 2 : 3;
        for (int i = 0; i < size; i++) {
            // temp is the column within the current row, and a new row starts at column 0. With
            // three per row and seven books, indices 0, 3 and 6 open rows, giving rows of 3, 3 and
            // 1.
            int temp = i % line;
            if (temp == 0) {
                llLineContainer = addLineContainer();
            }
            View itemView = getItemView(i, recommendBean.books.get(i), mItemWidth, isTesla);
            // every item except the last one in a row gets a right margin
            if (isTesla ? (temp == 0) : (temp == 0 || temp == 1)) {
                // The margin is set before the view is added below, so it applies on the next
                // layout.
                LinearLayout.LayoutParams itemLp = (LayoutParams) itemView.getLayoutParams();
                itemLp.rightMargin = dp20;
            }
            llLineContainer.addView(itemView);
        }
    }

    /**
     * Appends an empty full-width horizontal row with a 16dp bottom margin to llListContainer and
     * returns it so items can be added.
     */
    private LinearLayout addLineContainer() {
        LinearLayout llLineContainer = new LinearLayout(getContext());
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.bottomMargin = Util.dipToPixel(getContext(), 16);
        llLineContainer.setLayoutParams(layoutParams);
        llLineContainer.setOrientation(LinearLayout.HORIZONTAL);
        llListContainer.addView(llLineContainer);
        return llLineContainer;
    }

    /**
     * Creates one card sized to itemWidth and wires its clicks and exposure. Both locals reference
     * the same object: one typed as ITTSHorizontalRecommend for the card API, one as LinearLayout
     * for view calls.
     */
    public View getItemView(final int position, final TTSPlayPage.RecommendItemBean itemBean, int itemWidth, boolean isTesla) {
        ITTSHorizontalRecommend iBookLayout;
        LinearLayout layout;
        if (isTesla) {
            TTSHorizontalPlayBookLayout playBookLayout = new TTSHorizontalPlayBookLayout(getContext());
            iBookLayout = playBookLayout;
            layout = playBookLayout;
        } else {
            TTSHorizontalBookLayout bookLayout = new TTSHorizontalBookLayout(getContext());
            iBookLayout = bookLayout;
            layout = bookLayout;
        }
        iBookLayout.init(getContext(), itemWidth);

        // LayoutParams here resolves to LinearLayout.LayoutParams, which the cast in bindDataInner
        // relies on.
        ViewGroup.LayoutParams layoutParam = new LayoutParams(itemWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
        layout.setLayoutParams(layoutParam);
        iBookLayout.setBean(itemBean);
        layout.setOnClickListener(new OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                if (mOnItemClickListener != null) {
                    // Positions passed out are 1-based: the item at index 0 is reported as 1.
                    mOnItemClickListener.onItemClick(position + 1, itemBean);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        // The play button is optional; only cards that return one get the play-click callback.
        if (iBookLayout.getPlayButton() != null) {
            iBookLayout.getPlayButton().setOnClickListener(new OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    if (mOnItemClickListener != null) {
                        mOnItemClickListener.onItemPlayClick(position + 1, itemBean);
                    }
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
        }
        iBookLayout.setExposeListener(new ListenRecommendExposeListener() {
            @Override
            public void onExpose() {
                // isExposed lives on the bean, so a card rebuilt for the same bean, as after a
                // width change, does not report again. The flag is set before tracking, so a
                // failed report is not retried.
                if (!itemBean.isExposed) {
                    itemBean.isExposed = true;
                    try {
                        JSONObject object = new JSONObject();
                        object.put("block", "item");
                        object.put("position", "TTS听书");
                        object.put("content", "听书业务");
                        object.put("item_id", itemBean.id);
                        SensorsDataHelper.track("get_Item", object);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        return layout;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int measureWidth = MeasureSpec.getSize(widthMeasureSpec);
        if (measureWidth != 0) {
            if (ABTestUtil.isActiveKeyBt1()) {
                // Two per row: the width minus both 20dp paddings and one 16dp gap, halved. If
                // dp20 is 60px and dp16 is 48px, a 1080px width gives (1080-120-48)/2 = 456.
                if (mItemWidth != (measureWidth - dp20 * 2 - dp16) / 2) {
                    mItemWidth = (measureWidth - dp20 * 2 - dp16) / 2;
                    bindDataInner(mRecommendBean);
                }
            } else {
                // Three per row: both paddings and two 20dp gaps are removed, then the rest is
                // divided by three. At 1080px with dp20 = 60px this gives (1080-240)/3 = 280, and
                // 3*280 + 4*60 = 1080 exactly; integer division drops any remainder.
                if (mItemWidth != (measureWidth - dp20 * 4) / 3) {
                    mItemWidth = (measureWidth - dp20 * 4) / 3;
                    bindDataInner(mRecommendBean);
                }
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Card callbacks: onItemClick for the card body and onItemPlayClick for its play button, each
     * with a 1-based position and the item's bean.
     */
    public interface OnItemClickListener {
        void onItemClick(int position, TTSPlayPage.RecommendItemBean bookBean);

        void onItemPlayClick(int position, TTSPlayPage.RecommendItemBean bookBean);
    }

    /**
     * Read at click time, so setting it after binding still reaches existing cards.
     */
    private OnItemClickListener mOnItemClickListener;

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    /**
     * One listener serves both the change control and the more row; since both fields are public,
     * the listener can tell them apart by the clicked view.
     */
    public void setOnViewClickListener(OnClickListener onClickListener) {
        llChange.setOnClickListener(onClickListener);
        llMoreContent.setOnClickListener(onClickListener);
    }
}
