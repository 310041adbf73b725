package com.torbedor.iReader.ui.view;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.view.widget.FlowLayout;
import com.torbedor.iReader.ui.window.WindowVideoRecBookList;

import java.util.List;

/**
 * A row of tag chips (the tags of the video recommend list); a tap opens the tag's url.
 */
public class TagsView extends FlowLayout {

    public TagsView(Context context) {
        super(context);
        int pad = Util.dipToPixel(context, 16);
        setPadding(pad, Util.dipToPixel(context, 8), pad, Util.dipToPixel(context, 8));
        setSpacing(Util.dipToPixel(context, 8), Util.dipToPixel(context, 8));
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void bindTags(List<WindowVideoRecBookList.TagItem> tags) {
        // Old chips are removed first, so each call replaces the row. Null leaves it empty.
        removeAllViews();
        if (tags == null) {
            return;
        }
        Context context = getContext();
        int padH = Util.dipToPixel(context, 10);
        int padV = Util.dipToPixel(context, 4);
        for (final WindowVideoRecBookList.TagItem tag : tags) {
            // Tags with no name are skipped. A tag with no url still shows, but tapping it does
            // nothing.
            if (tag == null || TextUtils.isEmpty(tag.name)) {
                continue;
            }
            TextView chip = new TextView(context);
            chip.setText(tag.name);
            chip.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
            chip.setTextColor(0xFF666666);
            chip.setPadding(padH, padV, padH, padV);
            // Each chip gets its own drawable, so changing one chip's background leaves the others
            // alone.
            GradientDrawable bg = new GradientDrawable();
            bg.setColor(0xFFF5F5F5);
            bg.setCornerRadius(Util.dipToPixel(context, 12));
            chip.setBackgroundDrawable(bg);
            chip.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!TextUtils.isEmpty(tag.url)) {
                        // Opens from the activity that is current at tap time, not the one the
                        // view was built in.
                        PluginRely.startActivityOrFragment(PluginRely.getCurrActivity(), tag.url, null);
                    }
                }
            });
            addView(chip);
        }
    }
}
