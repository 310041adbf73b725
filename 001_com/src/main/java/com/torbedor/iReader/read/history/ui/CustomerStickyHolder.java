package com.torbedor.iReader.read.history.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.torbedor.iReader.read.history.model.ReadHistoryModel;

/** Section header row of the reading history (uiType 4); the model's bookName holds the text. */
public class CustomerStickyHolder extends RecyclerView.ViewHolder {

    private final TextView title;

    /**
     * The row is built in code; itemView is the TextView made by createView, so the cast always
     * holds.
     */
    public CustomerStickyHolder(Context context) {
        super(createView(context));
        title = (TextView) itemView;
    }

    private static TextView createView(Context context) {
        TextView tv = new TextView(context);
        float d = context.getResources().getDisplayMetrics().density;
        // Sizes are dp scaled by the screen density: 36dp at density 3 is 108 px.
        tv.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (36 * d)));
        tv.setGravity(Gravity.CENTER_VERTICAL);
        tv.setPadding((int) (16 * d), 0, (int) (16 * d), 0);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        tv.setTextColor(Color.parseColor("#999999"));
        tv.setBackgroundColor(Color.parseColor("#F7F7F7"));
        return tv;
    }

    public void bind(ReadHistoryModel model, int position) {
        // A null model or name sets empty text, so a recycled row never keeps an earlier title.
        title.setText(model == null || model.bookName == null ? "" : model.bookName);
    }
}
