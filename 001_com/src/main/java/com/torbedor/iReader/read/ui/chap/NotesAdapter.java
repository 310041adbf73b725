/*
 * Backs a RecyclerView of reading notes. Each IdeaItem picks its own row type through getUIType,
 * and createHolder maps that type to a local note, selected note or selected-note switch holder.
 * The list is the one handed to setData, and the add, clear and remove methods change that same
 * list in place. None of them notify the RecyclerView, so callers must do that. Until setData is
 * called, the adapter reports zero items and those methods do nothing.
 */
package com.torbedor.iReader.read.ui.chap;

import android.content.Context;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.torbedor.iReader.idea.bean.IdeaItem;
import com.torbedor.iReader.idea.bean.Note;
import com.torbedor.iReader.read.ui.chap.holder.BaseHolder;
import com.torbedor.iReader.read.ui.chap.holder.LocalNoteHolder;
import com.torbedor.iReader.read.ui.chap.holder.WonderfulNoteHolder;
import com.torbedor.iReader.read.ui.chap.holder.WonderfulNoteSwitchHolder;

import java.util.LinkedList;
import java.util.List;

import listener.HolderListener;

public class NotesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    /**
     * Returned for positions outside the list; createHolder has no case for it.
     */
    public static final int TYPE_UNKNOWN = -1;
    public static final int TYPE_LOCAL_NOTE = 2;
    public static final int TYPE_LOCAL_NOTE_ALT = 3;
    public static final int TYPE_RESERVED = 4;

    // 精选笔记
    public static final int TYPE_WONDERFUL = 5;
    public static final int TYPE_WONDERFUL_SWITCH = 6;

    private Context mContext;
    /**
     * Handed to each holder only when the holder is created, so setListener must come before
     * holders are built for it to reach all of them.
     */
    private HolderListener mListener;
    private List<IdeaItem> mNotes;
    private NoteCallback mCallback;

    public NotesAdapter(Context context, NoteCallback callback) {
        mContext = context;
        mCallback = callback;

    }

    /**
     * Types 2 and 3 share LocalNoteHolder; TYPE_UNKNOWN, TYPE_RESERVED and any other value leave
     * holder null, and it is returned as is.
     */
    private RecyclerView.ViewHolder createHolder(int viewType) {
        BaseHolder<IdeaItem> holder = null;
        switch (viewType) {
            case TYPE_WONDERFUL:
                holder = new WonderfulNoteHolder(mContext, mCallback);
                break;
            case TYPE_LOCAL_NOTE:
            case TYPE_LOCAL_NOTE_ALT:
                holder = new LocalNoteHolder(mContext, mCallback);
                break;
            case TYPE_WONDERFUL_SWITCH:
                holder = new WonderfulNoteSwitchHolder(mContext, mCallback);
                break;
            default:
                break;
        }
        if (holder != null) {
            holder.setListener(mListener);
        }

        return holder;
    }

    /**
     * Appends to the list given to setData, so the caller's list grows too; the notes are dropped
     * when no list is set.
     */
    public void addNotes(LinkedList<Note> notes) {
        if (mNotes != null) {
            mNotes.addAll(notes);
        }
    }

    public void clearNotes() {
        if (mNotes != null) {
            mNotes.clear();
        }
    }

    /**
     * Position is not range-checked here; an index past the end throws from List.get.
     */
    public IdeaItem getNote(int position) {
        return mNotes == null ? null : mNotes.get(position);
    }

    public List<IdeaItem> getNotes() {
        return mNotes;
    }

    public void removeNote(IdeaItem note) {
        if (mNotes != null) {
            mNotes.remove(note);
        }
    }

    public void removeNotes(List<IdeaItem> notes) {
        if (mNotes != null) {
            mNotes.removeAll(notes);
        }
    }

    @Override
    public int getItemCount() {
        return mNotes == null ? 0 : mNotes.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The bound check covers positions past the current size, for example after the list has
        // shrunk.
        if (mNotes != null && position < mNotes.size()) {
            return mNotes.get(position).getUIType();
        }

        return TYPE_UNKNOWN;
    }

    public void setListener(HolderListener listener) {
        mListener = listener;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder != null && mNotes != null && position < mNotes.size()) {
            BaseHolder baseHolder = (BaseHolder) holder;
            baseHolder.bind(mNotes.get(position), position);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(viewType);
    }

    /**
     * Stores the reference, not a copy; later edits made through either side are seen by the
     * adapter.
     */
    public void setData(List<IdeaItem> notes) {
        mNotes = notes;
    }
}
