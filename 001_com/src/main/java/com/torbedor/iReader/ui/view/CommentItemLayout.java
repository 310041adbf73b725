/*
 * Builds one comment row entirely in code. It is a vertical LinearLayout holding a divider, an
 * avatar-and-name row, comment text of up to three lines, and a bottom row with the time on the
 * left and a like icon with its count on the right. bind() fills every part from a CommentInfo and
 * hides the divider for the first position. bindLikeState() refreshes only the like icon, count
 * and colour, and can run on its own with playAnim true after a like changes. getActionLayout()
 * returns the container holding the like icon and count.
 */
package com.torbedor.iReader.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.extension.view.CircleImageView;
import com.torbedor.iReader.ui.view.widget.editor.ZyTextView;

import comment.CommentInfo;

public class CommentItemLayout extends LinearLayout {

    private View divider;
    private ImageView avatarView;
    private TextView nameView;
    private ZyTextView contentView;
    private LinearLayout actionLayout;
    private TextView timeView;
    private AgreeView agreeView;
    private TextView likeCountView;

    public CommentItemLayout(Context context) {
        super(context);
        initViews(context);
    }

    private void initViews(Context context) {

        // Raw dp values. Each is converted to pixels with Util.dipToPixel below, and the variable
        // names give the dp number.
        int dip4 = 4;
        int dip6 = 6;
        int dip9 = 9;
        int dip54 = 54;
        int dip11 = 11;
        int dip40 = 40;
        int dip24 = 24;
        int dip20 = 20;
        int dip25 = 25;
        int dip3 = 3;

        int dip13 = 13;
        int dip18 = 18;
        int dip23 = 23;
        // The divider is 0.67 dp thick.
        int itemDivider = Util.dipToPixel(context, 0.67f);

        // The 54 dp left inset equals the avatar row's 24 dp left padding, plus the 24 dp avatar,
        // plus the name's 6 dp margin. Content and the bottom row therefore start exactly where
        // the name text starts. The 24 dp right inset matches the avatar row's right padding.
        int contentLeftMargin = Util.dipToPixel(getResources(), dip54);
        int contentRightMargin = Util.dipToPixel(getResources(), dip24);
        int coverRightMargin = Util.dipToPixel(getResources(), dip9);
        int contentBottomMargin = Util.dipToPixel(getResources(), dip11);
        int agreeSize = Util.dipToPixel(getResources(), dip40);

        int avatarSizeSmall = Util.dipToPixel(getResources(), dip24);
        int avatarSizeLarge = Util.dipToPixel(getResources(), dip25);
        int avatarTopMargin = Util.dipToPixel(getResources(), dip20);
        int avatarBottomMargin = Util.dipToPixel(getResources(), dip9);
        int avatarLeftMargin = Util.dipToPixel(getResources(), dip6);

        int namePadding = Util.dipToPixel(getResources(), dip3);
        int likeCountPadding = Util.dipToPixel(getResources(), dip4);
        Util.dipToPixel(getResources(), dip13);
        Util.dipToPixel(getResources(), dip18);
        Util.dipToPixel(getResources(), dip23);

        setOrientation(VERTICAL);

        setBackground(Util.getItemBackground());

        // Makes the row accept presses even when no click listener is set.
        setClickable(true);

        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        View line = new View(getContext());
        line.setBackgroundColor(0xFFF2F2F2);
        // -1 is MATCH_PARENT. The 25 dp side margins inset the divider on both sides instead of
        // running edge to edge.
        LinearLayout.LayoutParams layoutParams = new LayoutParams(-1, itemDivider);
        layoutParams.setMargins(avatarSizeLarge, 0, avatarSizeLarge, 0);
        addView(line, layoutParams);
        divider = line;

        LinearLayout avatarAndNameLayout = new LinearLayout(context);
        avatarAndNameLayout.setGravity(Gravity.CENTER_VERTICAL);
        avatarAndNameLayout.setPadding(avatarSizeSmall, avatarTopMargin, avatarSizeSmall, avatarBottomMargin);
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT.
        addView(avatarAndNameLayout, -1, -2);


        CircleImageView coverView = new CircleImageView(context);
        // The avatar is a 24x24 dp circle.
        avatarAndNameLayout.addView(coverView, avatarSizeSmall, avatarSizeSmall);
        avatarView = coverView;


        TextView nameView = new TextView(context);
        nameView.setMaxLines(1);
        nameView.setEllipsize(TextUtils.TruncateAt.END);
        nameView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        nameView.setTextColor(getResources().getColor(R.color.color_666));
        // The 3 dp gap separates the name from the VIP icon that bind() may place on its right.
        nameView.setCompoundDrawablePadding(namePadding);

        LinearLayout.LayoutParams avatarAndNameLP
                = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        avatarAndNameLP.setMargins(avatarLeftMargin, 0, 0, 0);
        avatarAndNameLayout.addView(nameView, avatarAndNameLP);
        this.nameView = nameView;



        ZyTextView contentView = new ZyTextView(context);
        // Long comments are cut to three lines and end with an ellipsis.
        contentView.setMaxLines(3);
        contentView.setEllipsize(TextUtils.TruncateAt.END);
        contentView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        contentView.setTextColor(getResources().getColor(R.color.color_333));
        LinearLayout.LayoutParams contentLayoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        contentLayoutParams.leftMargin = contentLeftMargin;
        contentLayoutParams.rightMargin = contentRightMargin;
        addView(contentView, contentLayoutParams);
        this.contentView = contentView;


        LinearLayout bottomLayout = new LinearLayout(context);
        bottomLayout.setGravity(Gravity.CENTER_VERTICAL);
        bottomLayout.setPadding(contentLeftMargin, 0, contentRightMargin, contentBottomMargin);
        addView(bottomLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        TextView timeView = new TextView(context);
        timeView.setMaxLines(1);
        timeView.setEllipsize(TextUtils.TruncateAt.END);
        timeView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        timeView.setTextColor(getResources().getColor(R.color.color_999999));
        // Zero width with weight 1 gives the time all the spare width. This pushes the action
        // layout to the right edge, and long time text is ellipsized.
        LinearLayout.LayoutParams timeLayoutParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
        timeLayoutParams.weight = 1;
        bottomLayout.addView(timeView, timeLayoutParams);
        this.timeView = timeView;


        LinearLayout actionLayout = new LinearLayout(getContext());
        actionLayout.setOrientation(HORIZONTAL);
        actionLayout.setGravity(Gravity.CENTER_VERTICAL);
        // Inside this LinearLayout subclass, LayoutParams resolves to LinearLayout.LayoutParams.
        bottomLayout.addView(actionLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        this.actionLayout = actionLayout;


        AgreeView agreeView = new AgreeView(getContext());
        // The like icon gets a 40x40 dp area.
        LinearLayout.LayoutParams agreeParams = new LinearLayout.LayoutParams(agreeSize, agreeSize);
        actionLayout.addView(agreeView, agreeParams);
        this.agreeView = agreeView;

        TextView likeCountView = new TextView(context);
        likeCountView.setMaxLines(1);
        likeCountView.setEllipsize(TextUtils.TruncateAt.END);
        likeCountView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        likeCountView.setCompoundDrawablePadding(likeCountPadding);
        LinearLayout.LayoutParams likeCountLayoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // The negative 9 dp left margin pulls the count back into the 40 dp icon area, so the
        // number sits close to the icon.
        likeCountLayoutParams.leftMargin = -coverRightMargin;
        actionLayout.addView(likeCountView, likeCountLayoutParams);
        this.likeCountView = likeCountView;


    }

    public void bind(CommentInfo commentInfo, int position) {
        // The first row has no line above it. Every other row shows one, and the view is set both
        // ways because bind can run again on the same row.
        if (position == 0) {
            divider.setVisibility(GONE);
        } else {
            divider.setVisibility(VISIBLE);
        }
        PluginRely.loadImage(avatarView, commentInfo.author.avatarUrl, 0, 0, Bitmap.Config.ARGB_8888);
        if (commentInfo.author.vip){
            // A VIP author gets an icon to the right of the name, sized to its intrinsic bounds.
            // Otherwise all compound drawables are cleared, so a row bound earlier to a VIP author
            // does not keep the icon.
            Drawable drawable=PluginRely.getDrawable(R.drawable.ic_vip);
            nameView.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
        }else {
            nameView.setCompoundDrawables(null, null, null, null);
        }
        nameView.setText(commentInfo.author.getName());
        // Uses htmlContent when it is non-empty, and falls back to plain content when htmlContent
        // is null or "".
        contentView.setText(TextUtils.isEmpty(commentInfo.htmlContent) ? commentInfo.content : commentInfo.htmlContent);
        timeView.setText(commentInfo.createTime);
        // The like state is bound without animation, because binding reflects stored data rather
        // than a fresh tap.
        bindLikeState(commentInfo, false);
    }

    public void bindLikeState(CommentInfo commentInfo, boolean playAnim) {
        // The count is red when liked and grey otherwise. agreeView receives the same flag and
        // plays its animation only when playAnim is true.
        if (commentInfo.liked){
            likeCountView.setTextColor(0xFFE8554D);
        }else {
            likeCountView.setTextColor(0xFF999999);
        }
        agreeView.setLiked(commentInfo.liked, playAnim);
        // likeNum is shown through Util.getFormatNum rather than as a raw number.
        likeCountView.setText(Util.getFormatNum(commentInfo.likeNum));
    }

    /**
     * Returns the container holding the like icon and count, not the whole row.
     */
    public View getActionLayout() {
        return actionLayout;
    }
}
