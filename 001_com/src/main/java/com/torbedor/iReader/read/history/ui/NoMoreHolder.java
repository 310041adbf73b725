package com.torbedor.iReader.read.history.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

/** Last row of the reading history (uiType 5): "no more records". */
public class NoMoreHolder extends RecyclerView.ViewHolder {

    public NoMoreHolder(Context context) {
        super(createView(context));
    }

    private static TextView createView(Context context) {
        TextView tv = new TextView(context);
        float d = context.getResources().getDisplayMetrics().density;
        // Full width and 48dp tall. The text is fixed and the row takes no data, so there is no
        // bind method.
        tv.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (48 * d)));
        tv.setGravity(Gravity.CENTER);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        tv.setTextColor(Color.parseColor("#CCCCCC"));
        tv.setText("没有更多了");
        return tv;
    }
}
