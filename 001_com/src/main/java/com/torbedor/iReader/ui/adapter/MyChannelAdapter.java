package com.torbedor.iReader.ui.adapter;

import android.view.View;
import android.widget.TextView;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.bookLibrary.model.Channel;

import java.util.List;

/**
 * "My channels": the selected channel is highlighted, in edit mode editable channels show the
 * remove mark and fixed ones are greyed. changed records that the list differs from what the
 * book store shows (set on reorder, add and remove).
 */
public class MyChannelAdapter extends ChannelGridAdapter {

    private boolean mEditMode;
    /**
     * -1 means nothing is selected.
     */
    private int mSelectedPosition = -1;
    private boolean mChanged;

    public MyChannelAdapter(List<Channel> channels) {
        super(channels);
    }

    public void setEditMode(boolean editMode) {
        mEditMode = editMode;
    }

    public boolean isEditMode() {
        return mEditMode;
    }

    public void setSelectedPosition(int position) {
        mSelectedPosition = position;
    }

    public int getSelectedPosition() {
        return mSelectedPosition;
    }

    public void setChanged(boolean changed) {
        mChanged = changed;
    }

    public boolean isChanged() {
        return mChanged;
    }

    public boolean isEditable(int position) {
        // Out-of-range positions are not editable rather than throwing.
        return position >= 0 && position < getCount() && getItem(position).isEditable;
    }

    /** Moves the channel at from to to; the selection follows the selected channel. */
    public void move(int from, int to) {
        // Equal or out-of-range positions do nothing: the changed flag is not set and there is no
        // refresh.
        if (mChannels == null || from == to || from < 0 || to < 0 || from >= getCount() || to >= getCount()) {
            return;
        }
        // The selected channel is remembered by object and its index is looked up again after the
        // move. For example, with [A,B,C,D] and C selected at 2, moving 0 to 3 gives [B,C,D,A],
        // and the selection becomes 1.
        Channel selected = mSelectedPosition >= 0 && mSelectedPosition < getCount() ? getItem(mSelectedPosition) : null;
        Channel moving = mChannels.remove(from);
        mChannels.add(to, moving);
        if (selected != null) {
            mSelectedPosition = mChannels.indexOf(selected);
        }
        mChanged = true;
        notifyDataSetChanged();
    }

    @Override
    protected void bind(View view, int position) {
        // super.bind resets the colour and marks first, and this then overrides them for the
        // current mode.
        super.bind(view, position);
        Channel channel = getItem(position);
        TextView name = view.findViewById(R.id.tv_channel);
        int color;
        // The selection is highlighted only outside edit mode. In edit mode fixed channels are
        // greyed and the rest keep the normal colour.
        if (position == mSelectedPosition && !mEditMode) {
            color = APP.getResources().getColor(R.color.theme_color_font);
        } else if (mEditMode && !channel.isEditable) {
            color = APP.getResources().getColor(R.color.color_common_text_tertiary);
        } else {
            color = APP.getResources().getColor(R.color.color_common_text_primary);
        }
        name.setTextColor(color);
        view.findViewById(R.id.iv_editing).setVisibility(mEditMode && channel.isEditable ? View.VISIBLE : View.INVISIBLE);
        // The "new" dot shares the top-right corner with the remove mark, so it is hidden
        // throughout edit mode.
        if (mEditMode) {
            view.findViewById(R.id.iv_tag).setVisibility(View.INVISIBLE);
        }
    }
}
