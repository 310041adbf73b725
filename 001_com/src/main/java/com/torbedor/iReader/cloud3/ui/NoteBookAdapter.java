/*
 * Backs a list of note books, each row showing the book's name, last-update date, note count and
 * cover, and passes row taps to a registered listener. getView inflates a row or reuses a recycled
 * one, keeps a holder in the view's tag and hands it to bindView. Covers come from the
 * VolleyLoader bitmap cache or are fetched, and each callback checks the holder's current cover
 * path, so a reused row is not painted with another book's image. appendBooks and update change
 * the list without calling notifyDataSetChanged, so the caller must refresh the list after them.
 */
package com.torbedor.iReader.cloud3.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vellelor.iReaderFree.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.cache.ImageContainer;
import com.torbedor.iReader.cache.ImageListener;
import com.torbedor.iReader.cache.VolleyLoader;
import com.torbedor.iReader.cache.base.ErrorVolley;
import com.torbedor.iReader.cloud3.vo.NoteBook;
import com.torbedor.iReader.tools.BitmapUtil;
import com.torbedor.iReader.tools.StringUtil;
import com.torbedor.iReader.ui.view.DrawableCover;

import java.util.ArrayList;

public class NoteBookAdapter extends BaseAdapter {
    /**
     * Null until the first appendBooks call; getCount and getItem treat null as an empty list.
     */
    private ArrayList<NoteBook> books;
    /**
     * Only read in bindView, where it hides the count; changing it has no effect on rows until
     * they are bound again.
     */
    private boolean editMode;
    private Context context;
    private OnNoteBookClickListener clickListener;

    public NoteBookAdapter(Context context) {
        this.context = context;
        this.editMode = false;
    }


    /**
     * The list is created even when newBooks is null, so an empty first page still leaves a
     * non-null list; inserting at getCount() appends at the end.
     */
    public void appendBooks(ArrayList<NoteBook> newBooks) {
        if (books == null) books = new ArrayList<>();
        if (newBooks == null) return;
        books.addAll(getCount(), newBooks);
    }

    /**
     * Flips the flag and returns the new state without redrawing, so the caller decides when to
     * refresh.
     */
    public boolean toggleEditMode() {
        editMode = !editMode;
        return editMode;
    }

    /**
     * Clears every book's mEdit flag and then refreshes, unlike toggleEditMode.
     */
    public void resetEditState() {
        int count = getCount();
        for (int i = 0; i < count; i++) {
            books.get(i).mEdit = false;
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return books == null ? 0 : books.size();
    }

    @Override
    public Object getItem(int position) {
        return books == null ? null : books.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final NoteBook book = (NoteBook) getItem(position);
        NoteBookViewHolder holder;
        if (convertView == null) {
            // Inflated with no parent, hence the lint suppression; the placeholder DrawableCover
            // is set only here and is then reused by every later bind of this row.
            RelativeLayout item = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.cloud_note_book_item, null);
            convertView = item;
            holder = new NoteBookViewHolder();
            holder.nameView = (TextView) item.findViewById(R.id.cloudNoteName);
            holder.timeView = (TextView) item.findViewById(R.id.cloudNoteBookTime);
            holder.numView = (TextView) item.findViewById(R.id.cloudNoteBookNum);
            holder.coverView = (ImageView) item.findViewById(R.id.cloudNoteBookCover);
            holder.lineBg = (RelativeLayout) item.findViewById(R.id.lineBg);
            Bitmap mPreBitmap = VolleyLoader.getInstance().get(context, R.drawable.booklist_channel_cover);
            DrawableCover dc = new DrawableCover(context, null, mPreBitmap, null, -1);
            holder.coverView.setImageDrawable(dc);
            item.setBackgroundResource(R.drawable.bg_water_wave_rectangle);
        } else {
            holder = (NoteBookViewHolder) convertView.getTag();
        }
        convertView.setTag(holder);
        bindView(holder, book);
        return convertView;
    }

    private void bindView(final NoteBookViewHolder holder, final NoteBook book) {
        // Shows the sum of the two counters, e.g. mNotenums 3 and mScaleNotenums 2 display "5".
        holder.numView.setText(String.valueOf(book.mNotenums + book.mScaleNotenums));
        holder.nameView.setText(PATH.getBookNameNoQuotation(book.mBookName));
        String timeStr = (String) DateFormat.format("yyyy-MM-dd", book.mLastUpdateTime);
        holder.timeView.setText(timeStr);

        if (editMode) {
            holder.numView.setVisibility(View.GONE);
        } else {
            holder.numView.setVisibility(View.VISIBLE);
        }

        String uniqueId = book.mUnique;
        // The cover file and its cache key come from the book name, so two books with the same
        // name share one cover.
        holder.coverPath = PATH.getCoverDir() + book.mBookName + ".jpg";
        Bitmap cache = VolleyLoader.getInstance().getCachedBitmap(holder.coverPath);
        Drawable localDrawable = holder.coverView.getDrawable();
        // The cover logic runs only when the image is a DrawableCover, which is what getView
        // installs on each new row.
        if ((localDrawable != null) && (localDrawable instanceof DrawableCover)) {
            final DrawableCover cover = (DrawableCover) localDrawable;
            // A cached bitmap that BitmapUtil reports as unusable triggers the animated reset and
            // a load; otherwise the cached cover is drawn at once.
            if (BitmapUtil.isRecycled(cache)) {
                cover.resetAnim(holder.coverView);
                String urlStr = "";
                // A download URL is built only for a non-empty, numeric mUnique other than "0";
                // otherwise an empty URL is passed with the cover path as key.
                if (!StringUtil.isEmpty(uniqueId) && !uniqueId.equals("0") && StringUtil.isNumeric(uniqueId)) {
                    urlStr = URL.appendURLParam(URL.URL_COVER_DOWNLOAD + uniqueId);
                }
                VolleyLoader.getInstance().get(urlStr, holder.coverPath, new ImageListener() {

                    @Override
                    public void onErrorResponse(ErrorVolley error) {
                        if (error != null) {
                            // The key must still match holder.coverPath, because the row may have
                            // been rebound to another book before the load failed; on a match the
                            // default cover is shown.
                            if (error.mCacheKey.equals(holder.coverPath)) {
                                Bitmap cache = VolleyLoader.getInstance().get(context, R.drawable.book_cover_default);
                                cover.resetDefaultBitmap(cache);
                                cover.invalidateSelf();
                            }
                        }
                    }

                    @Override
                    public void onResponse(ImageContainer response, boolean isCache) {
                        if (!BitmapUtil.isRecycled(response.mBitmap)) {
                            if (response.mCacheKey.equals(holder.coverPath)) {
                                cover.setCoverAnim(response.mBitmap, holder.coverView);
                                cover.invalidateSelf();
                            }
                        }
                    }
                });
            } else {
                cover.setCover(cache);
                cover.invalidateSelf();
            }
        }

        // Rebound on every bind so the click reports the book currently shown in this reused row.
        holder.lineBg.setOnClickListener(new View.OnClickListener() {

            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onNoteBookClick(book);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    public void setOnNoteBookClickListener(OnNoteBookClickListener listener) {
        this.clickListener = listener;
    }

    /**
     * Finds the first book whose mUnique equals the given one and copies its four counters over. A
     * null book or null mUnique matches nothing.
     */
    public void update(NoteBook book) {
        int count = getCount();
        for (int i = 0; i < count; i++) {
            NoteBook tmp = (NoteBook) getItem(i);
            if ((book != null) && (book.mUnique != null) && (book.mUnique.equals(tmp.mUnique))) {
                tmp.mNotenums = book.mNotenums;
                tmp.mMarknums = book.mMarknums;
                tmp.mScaleNotenums = book.mScaleNotenums;
                tmp.mTotalNoteNum = book.mTotalNoteNum;
                if (book.mTotalNoteNum <= 0) { // 该书下面没有笔记 移除该书
                    removeBook(i);
                }
                // Stopping right after a possible removal keeps the loop from using indices that
                // the removal shifted.
                break;
            }
        }
    }

    private void removeBook(int position) {
        if (books != null) {
            books.remove(position);
        }
    }

    public interface OnNoteBookClickListener {

        void onNoteBookClick(NoteBook book);
    }

    /**
     * Cached child views for one row, stored as the row's tag; coverPath is the key that the cover
     * callbacks compare against.
     */
    class NoteBookViewHolder {
        TextView nameView;
        TextView timeView;
        TextView numView;
        ImageView coverView;
        String coverPath;
        RelativeLayout lineBg;
        NoteBook book;
    }

}
