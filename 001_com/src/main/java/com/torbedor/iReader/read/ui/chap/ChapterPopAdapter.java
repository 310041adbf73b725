/*
 * Adapts a list of ChapterItem entries into rows of a chapter pop-up list, reusing recycled row
 * views through a ChapterItemHolder kept as the view tag. Each row shows the chapter name and is
 * indented by its level. When the read config's mLanguage flag is set, the name is first passed
 * through core.convertStrFanJian with argument 1. The holder then picks the row's title color. The
 * colors and the current chapter are adapter state shared with the holder, and callers change them
 * through setColors and setCurrentChapter before the list redraws.
 */
package com.torbedor.iReader.read.ui.chap;

import android.annotation.SuppressLint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.JNI.core;
import com.torbedor.iReader.JNI.parser.ChapterItem;
import com.torbedor.iReader.View.box.DotImageView;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.read.Book.BaseBook;
import com.torbedor.iReader.read.Book.Ebk3Book;
import com.torbedor.iReader.read.Book.SerializedEpubBook;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.tools.Util;

import java.util.List;

public class ChapterPopAdapter extends ChapterBaseAdapter {

    /**
     * Stays 0 until setColors is called, so before then missing chapters are painted with color 0.
     */
    private int mMissingColor;

    private int mDividerColor;
    private int mSelectedColor;

    private BaseBook mBook;
    /**
     * 15dp converted to pixels once; one indent step for each chapter level beyond the first.
     */
    private final int mIndentPx;
    private ChapterItem mCurrentChapter;

    public ChapterPopAdapter(List list, ChapterItem currentChapter, int defaultColor, BaseBook book) {
        super(list, defaultColor);
        mIndentPx = Util.dipToPixel(APP.getAppContext(), 15);
        // Initial highlight color is the accent text color passed through Util.getNightColor;
        // setColors replaces it.
        mSelectedColor = Util.getNightColor(APP.getResources().getColor(R.color.color_common_text_accent));
        mCurrentChapter = currentChapter;
        mBook = book;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ChapterItemHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.pop_read_chap_item_layout, null);
            TextView title = (TextView) convertView.findViewById(R.id.item_content_id);
            holder = new ChapterItemHolder();
            holder.mTitle = title;
            holder.mDivider = (ImageView) convertView.findViewById(R.id.item_div);
        } else {
            holder = (ChapterItemHolder) convertView.getTag();
        }

        ChapterItem pointer = (ChapterItem) getItem(position);
        holder.mItem = pointer;
        if (pointer != null) {
            String title = pointer.mName;
            if (true == ConfigMgr.getInstance().getReadConfig().mLanguage) {
                title = core.convertStrFanJian(title, 1);
            }

            holder.mTitle.setText(title);

            // Level 1 gets no left padding, level 2 gets one mIndentPx and level 3 gets two, i.e.
            // 30dp worth of pixels.
            convertView.setPadding((pointer.mLevel - 1) * mIndentPx, 0, 0, 0);
            holder.applyTextColor();
        }
        // The tag is set on every call so that a freshly inflated row carries its holder for the
        // next reuse.
        convertView.setTag(holder);
        return convertView;
    }

    public void setColors(int defaultColor, int missingColor, int selectedColor, int dividerColor) {
        mDefaultColor = defaultColor;
        mMissingColor = missingColor;
        mSelectedColor = selectedColor;
        mDividerColor = dividerColor;
    }

    public void setCurrentChapter(ChapterItem currentChapter) {
        mCurrentChapter = currentChapter;
    }

    class ChapterItemHolder {
        public ChapterItem mItem;
        public TextView mTitle;
        public ImageView mDivider;
        public DotImageView mIconView;

        /**
         * Checks run in priority order. A chapter flagged mMissing wins over being the current
         * chapter. Next come the book-specific missing checks, for Ebk3Book by the book file and
         * for SerializedEpubBook by catalog id. Only then is mDefaultColor used, and when it is 0
         * the title color is left unchanged.
         */
        public void applyTextColor() {
            mDivider.setBackgroundColor(mDividerColor);
            if (mItem.mMissing) {
                mTitle.setTextColor(mMissingColor);
            } else if (mCurrentChapter != null && mCurrentChapter.getId() == mItem.getId()) {
                mTitle.setTextColor(mSelectedColor);
            } else if (mBook instanceof Ebk3Book && Ebk3Book.isChapterMissingInFile(mBook.getBookItem().mFile, mItem.getId())) {
                mTitle.setTextColor(mMissingColor);
            } else if (mBook instanceof SerializedEpubBook && ((SerializedEpubBook) mBook).isCatalogMissing(mItem.getId())) {
                mTitle.setTextColor(mMissingColor);
            } else if (mDefaultColor != 0) {
                mTitle.setTextColor(mDefaultColor);
            }
        }
    }
}
