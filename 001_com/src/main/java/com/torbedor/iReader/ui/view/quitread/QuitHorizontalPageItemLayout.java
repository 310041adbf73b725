/*
 * Builds one horizontal book card in code. A cover sits on the left with a coin badge over its
 * top-left corner, and the title and a read-count label share one row to its right. A two-line
 * description sits under the title, and a tag line lines up with the cover's bottom. bind fills
 * every view from one book item and can be called again on the same card for another book, since
 * each field is overwritten or cleared. A click passes the bound item to the listener and is
 * recorded with the analytics helper. The exposed flag is only stored here, and the owner reads
 * and sets it.
 */
package com.torbedor.iReader.ui.view.quitread;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.vellelor.iReaderFree.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.read.task.CoinTagLayout;
import com.torbedor.iReader.read.task.QuitPageData;
import com.torbedor.iReader.tools.Util;

public class QuitHorizontalPageItemLayout extends ConstraintLayout {
    private RatioCoverView cover;
    private TextView bookName;
    private TextView desc;
    private TextView tag;
    private TextView readCount;
    private CoinTagLayout coinTag;
    /**
     * Set and read by the owning pager to report each card once; nothing in this class changes it.
     */
    private boolean exposed;

    /**
     * Null until bind is first called, so a click before that passes null to the listener.
     */
    private QuitPageData.QuitBookItem item;
    private QuitItemClickListener listener;

    public QuitHorizontalPageItemLayout(Context context) {
        super(context);
        init(context);
    }

    public void bind(QuitPageData.QuitBookItem item) {
        this.item = item;
        Util.setCover(cover, item.cover);
        bookName.setText(item.name);
        desc.setText(item.desc);
        tag.setText(item.tag);
        QuitPageData.ReadCountInfo info = item.readCountInfo;
        // Cleared when there is no read-count info, so a rebound card does not keep the previous
        // book's number.
        if (info != null) {
            readCount.setText(info.text);
        } else {
            readCount.setText(null);
        }
        // The badge shows only for a positive coin count; zero or negative hides it with
        // INVISIBLE, which keeps its space.
        if (item.coin > 0) {
            coinTag.setVisibility(VISIBLE);
            coinTag.setCoinCount(item.coin);
        } else {
            coinTag.setVisibility(INVISIBLE);
        }
    }

    public QuitPageData.QuitBookItem getItem() {
        return item;
    }

    public void init(Context context) {
        final int paddingSmall = Util.dipToPixel2(context, 7);
        final int paddingMedium = Util.dipToPixel2(context, 8);
        final int paddingBigs = Util.dipToPixel2(context, 11);
        final int paddingLarge = Util.dipToPixel2(context, 16);
        final int paddingLarger = Util.dipToPixel2(context, 20);

        // The id is set before the cover's constraints are built, because they read getId() to
        // anchor to this layout.
        setId(R.id.id_quit_book_intercept_item);

        final RatioCoverView cover = new RatioCoverView(context);
        final int coverId = R.id.id_book_cover;
        cover.setId(coverId);
        cover.setCornerRadius(Util.dipToPixel2(6));
        cover.setRatio(3 / 4.0f);
        cover.setPlaceholder(APP.getResources().getDrawable(R.drawable.ic_read_end_default_cover));
        // 104dp tall with 8dp margins above and below makes the card 120dp high.
        LayoutParams coverLp = new LayoutParams(LayoutParams.WRAP_CONTENT, Util.dipToPixel2(context, 104));
        coverLp.dimensionRatio = "3:4";
        coverLp.topMargin = paddingMedium;
        coverLp.bottomMargin = paddingMedium;
        coverLp.leftMargin = paddingLarger;
        coverLp.startToStart = getId();
        coverLp.topToTop = getId();
        coverLp.bottomToBottom = getId();
        addView(cover, coverLp);
        this.cover = cover;

        final CoinTagLayout coinTagLayout = new CoinTagLayout(context);
        coinTagLayout.setSize(Util.dipToPixel2(48), Util.dipToPixel2(18.67f), Util.dipToPixel2(6));
        coinTagLayout.setTextStyle(Util.dipToPixel2(13), 11);
        LayoutParams coinTagLp = new LayoutParams(Util.dipToPixel2(48), Util.dipToPixel2(18.67f));
        // Anchored left and top to the cover so it sits over the cover's top-left corner; it is
        // added after the cover, so it draws above it.
        coinTagLp.leftToLeft = coverId;
        coinTagLp.topToTop = coverId;
        addView(coinTagLayout, coinTagLp);
        this.coinTag = coinTagLayout;

        final TextView bookName = new TextView(context);
        final int bookNameId = R.id.id_book_name;
        bookName.setId(bookNameId);
        bookName.setMaxLines(1);
        bookName.setEllipsize(TextUtils.TruncateAt.END);
        bookName.setTextColor(0xFF333333);
        bookName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        bookName.getPaint().setFakeBoldText(true);
        bookName.setIncludeFontPadding(false);
        // Width 0 with constrainedWidth spans from the cover's end to the read-count's start, so a
        // long title is ellipsized before it reaches the count.
        LayoutParams bookNameLp = new LayoutParams(0, LayoutParams.WRAP_CONTENT);
        bookNameLp.constrainedWidth = true;
        bookNameLp.leftMargin = paddingLarge;
        bookNameLp.rightMargin = paddingLarge;
        bookNameLp.topMargin = paddingSmall;
        bookNameLp.startToEnd = coverId;
        bookNameLp.topToTop = coverId;
        final int readCountId = R.id.read_count;
        // The read-count id is used here before that view exists; ConstraintLayout resolves the
        // ids among its children at layout time.
        bookNameLp.endToStart = readCountId;
        addView(bookName, bookNameLp);
        this.bookName = bookName;

        final TextView readCount = new TextView(context);
        readCount.setId(readCountId);
        readCount.setGravity(Gravity.CENTER);
        readCount.setTextColor(0xFFFF5A00);
        readCount.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        readCount.getPaint().setFakeBoldText(true);
        LayoutParams readCountLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        readCountLp.rightMargin = paddingLarger;
        // Centered vertically on the title row and pinned 20dp from the right edge; wrap_content
        // lets its width follow the text.
        readCountLp.topToTop = bookNameId;
        readCountLp.bottomToBottom = bookNameId;
        readCountLp.endToEnd = LayoutParams.PARENT_ID;
        addView(readCount, readCountLp);
        this.readCount = readCount;

        final TextView desc = new TextView(context);
        desc.setId(R.id.book_desc);
        desc.setMaxLines(2);
        desc.setEllipsize(TextUtils.TruncateAt.END);
        desc.setTextColor(0xFF666666);
        desc.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        desc.setLineSpacing(0, 1.2f);
        desc.setIncludeFontPadding(false);
        LayoutParams descLp = new LayoutParams(0, LayoutParams.WRAP_CONTENT);
        descLp.constrainedWidth = true;
        descLp.rightMargin = paddingLarger;
        descLp.topMargin = paddingBigs;
        // Shares the title's left edge but runs to 20dp from the parent's end, so it can be wider
        // than the title, which stops at the read count.
        descLp.startToStart = bookName.getId();
        descLp.endToEnd = LayoutParams.PARENT_ID;
        descLp.topToBottom = bookName.getId();
        addView(desc, descLp);
        this.desc = desc;


        final TextView tag = new TextView(context);
        tag.setId(R.id.id_tag);
        tag.setMaxLines(1);
        tag.setEllipsize(TextUtils.TruncateAt.END);
        tag.setTextColor(0xFF999999);
        tag.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        tag.setIncludeFontPadding(false);
        LayoutParams tagLp = new LayoutParams(0, LayoutParams.WRAP_CONTENT);
        tagLp.constrainedWidth = true;
        tagLp.rightMargin = paddingLarger;
        tagLp.bottomMargin = paddingSmall;
        tagLp.startToStart = bookName.getId();
        tagLp.endToEnd = LayoutParams.PARENT_ID;
        // Bottom aligned to the cover's bottom with a 7dp margin, so the tag sits at the foot of
        // the card whatever the description's length.
        tagLp.bottomToBottom = cover.getId();
        addView(tag, tagLp);
        this.tag = tag;

        setOnClickListener(new OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // The analytics call runs whether or not a listener is set.
                if (listener != null) {
                    listener.onItemClick(item);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    public boolean isExposed() {
        return exposed;
    }

    public void setExposed(boolean exposed) {
        this.exposed = exposed;
    }

    public void setListener(QuitItemClickListener listener) {
        this.listener = listener;
    }
}
