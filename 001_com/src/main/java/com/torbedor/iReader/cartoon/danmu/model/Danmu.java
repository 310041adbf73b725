/*
 * Holds one danmu item and lazily builds the two things a renderer draws for it: a rounded
 * background for types 1 to 3, and spanned text parsed from the HTML content. For types 1 and 2,
 * the parsed text gets a prefix: a leading colon, an author tag for type 1, the nick, and a
 * full-width colon. The prefix is coloured, and its first character is covered by an image span
 * showing the user's avatar. Both results are kept in fields and rebuilt only when they are
 * missing or the content is empty.
 */
package com.torbedor.iReader.cartoon.danmu.model;

import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.cache.VolleyLoader;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.view.widget.AvatarDrawable;
import com.torbedor.iReader.ui.view.widget.editor.ZyEditorHelper;

import ui.media.AlignedImageSpan;
import ui.media.ImageLoadHelper;

public class Danmu extends BaseDanmu {

    /**
     * Converted from dp once, when the class loads, so the app context must already exist by then.
     */
    private static final int sRadius = Util.dipToPixel(APP.getAppContext(), 33.3f);
    private static final int sPhotoMarginRight = Util.dipToPixel(APP.getAppContext(), 5);
    /**
     * Size bound handed to ZyEditorHelper.fromHtml together with the content.
     */
    private static final int DANMU_MAX_SIZE_EMOT = Util.dipToPixel2(APP.getAppContext(), 30);

    public Drawable background;
    /**
     * Parsed form of content. For types 1 and 2 this same builder becomes finalText and receives
     * the prefix in place.
     */
    private SpannableStringBuilder formatContnt;
    private SpannableStringBuilder finalText;
    /**
     * Starts with the default photo bitmap, then goes to ImageLoadHelper.loadCachedIcon along with
     * the avatar value.
     */
    private AvatarDrawable userDrawable;

    private int mBackgroundColor = APP.getResources().getColor(R.color.danmu_bg_color);
    private int mAuthorColor = APP.getResources().getColor(R.color.danmu_author_color);

    /**
     * The fromHtml result is cast, so it must be a SpannableStringBuilder or this throws
     * ClassCastException.
     */
    public void formatContent() {
        formatContnt = (SpannableStringBuilder) ZyEditorHelper.fromHtml(this.content, 1, DANMU_MAX_SIZE_EMOT);
    }

    /**
     * Created once and then reused for types 1 to 3. Any other type clears it, so a type change
     * takes effect on the next call.
     */
    public Drawable getBackground() {
        if (type == 1 || type == 2 || type == 3) {
            if (background == null) {
                background = Util.getShapeRoundBg(0, 0, sRadius, mBackgroundColor);
            }
        } else {
            background = null;
        }
        return background;
    }

    public CharSequence getContent() {
        // Empty or null content drops both cached texts, so everything below is rebuilt from
        // scratch.
        if (TextUtils.isEmpty(content)) {
            finalText = null;
            formatContnt = null;
        }

        if (formatContnt == null) {
            formatContent();
        }
        if (type == 1 || type == 2) {// 带头像的评论，1 为作者
            // isEmpty is true for null or zero length, so the prefix is inserted only once and
            // later calls return the cached builder.
            if (TextUtils.isEmpty(finalText)) {
                userDrawable = new AvatarDrawable();
                userDrawable.setBitmap(VolleyLoader.getInstance().get(APP.getAppContext(), R.drawable.icon_user_photo));
                ImageLoadHelper.loadCachedIcon(userDrawable, avatar);
                finalText = formatContnt;
                // For type 2 and nick A the prefix is ":A：" with length 3, so the colour span
                // covers indices 0 to 3. Type 1 places the author tag after the leading colon.
                String authorStr = ":" + (type == 1 ? "「作者」" : "") + userNick + "：";
                finalText.insert(0, authorStr);
                ForegroundColorSpan authColorSpan = new ForegroundColorSpan(mAuthorColor);
                finalText.setSpan(authColorSpan, 0, authorStr.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

                // The image span covers only index 0, the leading colon, so the avatar replaces
                // that character. Its second margin value is 0 for type 1 and sPhotoMarginRight
                // for type 2.
                AlignedImageSpan photoSpan = new AlignedImageSpan(userDrawable, 0);
                photoSpan.setMargins(0, type == 1 ? 0 : sPhotoMarginRight);
                finalText.setSpan(photoSpan, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        } else {
            if (finalText == null) {
                finalText = new SpannableStringBuilder();
            }
            // Other types show the parsed content directly, with no prefix.
            finalText = formatContnt;
        }
        return finalText;
    }

    /**
     * True for exactly the types that get the avatar prefix. DanmuRenderer uses it for padding and
     * text offset.
     */
    boolean isShowUserPhoto() {
        boolean showFlag = (type == 1 || type == 2);
        return showFlag;
    }

    public int getType() {
        return type;
    }
}
