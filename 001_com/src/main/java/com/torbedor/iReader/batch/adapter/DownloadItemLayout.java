package com.torbedor.iReader.batch.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.batch.ui.view.BookCoverView;
import com.torbedor.iReader.batch.ui.view.ThreeStateCheckBox;

/**
 * The row of the download lists, built in code: a check box (shown in manage mode) and, slid right
 * beside it, the content: cover, title, subtitle and info lines, a badge, a status line and the
 * menu button; a divider below.
 */
class DownloadItemLayout extends FrameLayout {

    final ThreeStateCheckBox checkBox;
    final LinearLayout contentLayout;
    final BookCoverView coverView;
    final TextView titleView;
    final TextView subtitleView;
    final TextView infoView;
    final ImageView badgeView;
    final TextView statusView;
    final ImageView menuButton;
    final View spacerView;

    DownloadItemLayout(Context context) {
        super(context);
        // RecyclerView item params, because the row is the item view itself.
        setLayoutParams(new RecyclerView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // Sizes come from DownloadItemHolder's statics when the row is built; later changes don't
        // reach rows already made.
        int padding = DownloadItemHolder.padding_large;
        int checkSize = DownloadItemHolder.manageViewHeight;

        checkBox = new ThreeStateCheckBox(context);
        checkBox.setId(R.id.cb_download);
        // Half the large padding on each side, inside a square of manageViewHeight.
        checkBox.setPadding(padding / 2, padding / 2, padding / 2, padding / 2);
        checkBox.setVisibility(GONE);
        // Starts GONE. The content is laid from x = 0 over it, and the offset for manage mode is
        // not set here.
        addView(checkBox, new LayoutParams(checkSize, checkSize, Gravity.CENTER_VERTICAL | Gravity.START));

        contentLayout = new LinearLayout(context);
        contentLayout.setId(R.id.ll_download_content);
        contentLayout.setOrientation(LinearLayout.HORIZONTAL);
        contentLayout.setGravity(Gravity.CENTER_VERTICAL);
        // No right padding, so the menu button sits at the row's right edge.
        contentLayout.setPadding(padding, DownloadItemHolder.padding_middle, 0, DownloadItemHolder.padding_middle);
        addView(contentLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        coverView = new BookCoverView(context);
        // 48dp wide, e.g. 72px at density 1.5; the height follows the cover.
        LinearLayout.LayoutParams coverParams = new LinearLayout.LayoutParams(dp(context, 48), LinearLayout.LayoutParams.WRAP_CONTENT);
        coverParams.rightMargin = DownloadItemHolder.padding_middle;
        contentLayout.addView(coverView, coverParams);

        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(LinearLayout.VERTICAL);
        // Width 0 with weight 1: the texts take what the cover, badge and menu button leave.
        contentLayout.addView(texts, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
        // The order of these calls is the vertical order. The alphas FF, 8C and 59 give about
        // 100%, 55% and 35% of 0x222222.
        titleView = text(context, texts, 15, 0xFF222222);
        subtitleView = text(context, texts, 12, 0x8C222222);
        infoView = text(context, texts, 12, 0x59222222);
        statusView = text(context, texts, 12, 0xFFE8554D);

        badgeView = new ImageView(context);
        badgeView.setVisibility(GONE);
        contentLayout.addView(badgeView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        menuButton = new ImageView(context);
        menuButton.setScaleType(ImageView.ScaleType.CENTER);
        contentLayout.addView(menuButton, new LinearLayout.LayoutParams(DownloadItemHolder.menuLineHeight, DownloadItemHolder.menuLineHeight));

        spacerView = new View(context);
        spacerView.setBackgroundColor(0x0D000000);
        // Divider dividerMinSize tall at the bottom, starting at the content's left padding.
        LayoutParams spacerParams = new LayoutParams(LayoutParams.MATCH_PARENT, DownloadItemHolder.dividerMinSize, Gravity.BOTTOM);
        spacerParams.leftMargin = padding;
        addView(spacerView, spacerParams);
    }

    private static TextView text(Context context, LinearLayout parent, int sizeSp, int color) {
        TextView view = new TextView(context);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp);
        view.setTextColor(color);
        // One line each, cut with an ellipsis at the end.
        view.setSingleLine(true);
        view.setEllipsize(TextUtils.TruncateAt.END);
        parent.addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        return view;
    }

    private static int dp(Context context, int dp) {
        // Truncated to int, e.g. 16dp at density 2.625 is 42px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }
}
