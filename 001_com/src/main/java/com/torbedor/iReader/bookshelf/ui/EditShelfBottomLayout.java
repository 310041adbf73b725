package com.torbedor.iReader.bookshelf.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vellelor.iReaderFree.R;

/**
 * The bar at the bottom of the shelf while books are chosen: select all (or none), delete and move
 * to a folder. Delete carries tag 1 and move tag 2, which the presenter hands to the shelf's edit
 * bar handler; delete and move stay off until a book is chosen.
 */
public class EditShelfBottomLayout extends LinearLayout {

    public static final int TAG_DELETE = 1;
    public static final int TAG_MOVE = 2;

    private TextView selectAllView;
    private TextView deleteView;
    private TextView moveView;

    public EditShelfBottomLayout(Context context) {
        super(context);
        init(context);
    }

    public EditShelfBottomLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // Select all gets a null tag, so a shared listener can tell it from delete (1) and move
        // (2).
        selectAllView = addButton(context, R.id.btn_select, null);
        deleteView = addButton(context, R.id.delete_view, TAG_DELETE);
        moveView = addButton(context, R.id.Id_edit_move_folder, TAG_MOVE);
        deleteView.setText(R.string.bookshelf_edit_delete);
        moveView.setText(R.string.bookshelf_edit_move);
        // The bar starts with nothing chosen: select all offers to choose all, and delete and move
        // are off.
        setAllSelected(false);
        setSelectedCount(0);
    }

    private TextView addButton(Context context, int id, Integer tag) {
        TextView view = new TextView(context);
        view.setId(id);
        view.setTag(tag);
        view.setGravity(Gravity.CENTER);
        // Zero width with weight 1 gives the three buttons equal shares of the bar.
        addView(view, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        return view;
    }

    /** Select all goes to the presenter. */
    public void setPresenter(View.OnClickListener presenter) {
        selectAllView.setOnClickListener(presenter);
    }

    /** Delete and move go to the presenter. */
    public void setBottomPresenter(View.OnClickListener presenter) {
        deleteView.setOnClickListener(presenter);
        moveView.setOnClickListener(presenter);
    }

    /** True when every book is chosen: the select button then offers to choose none. */
    public void setAllSelected(boolean allSelected) {
        selectAllView.setText(allSelected ? R.string.public_cancel_select_all : R.string.public_select_all);
    }

    /**
     * Same as setAllSelected.
     */
    public void setEditState(boolean allSelected) {
        setAllSelected(allSelected);
    }

    /**
     * Same as setAllSelected; checked means every book is chosen.
     */
    public void setSelectAllChecked(boolean checked) {
        setAllSelected(checked);
    }

    public void setSelectAllEnabled(boolean enabled) {
        selectAllView.setEnabled(enabled);
        // Dimmed to 40% while off, like delete and move.
        selectAllView.setAlpha(enabled ? 1f : 0.4f);
    }

    public void setSelectedCount(int count) {
        // Any count above 0 turns delete and move on. A count of 0 or below turns both off.
        boolean enabled = count > 0;
        deleteView.setEnabled(enabled);
        moveView.setEnabled(enabled);
        deleteView.setAlpha(enabled ? 1f : 0.4f);
        moveView.setAlpha(enabled ? 1f : 0.4f);
    }
}
