package com.torbedor.iReader.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.bookLibrary.model.Channel;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.view.booklibrary.ChannelGridConfig;

import java.util.List;

/**
 * Cells of a channel grid: the name (R.id.tv_channel), a "new" dot (R.id.iv_tag) and the
 * edit-mode mark (R.id.iv_editing), which this adapter keeps hidden; MyChannelAdapter shows it.
 */
public class ChannelGridAdapter extends BaseAdapter {

    protected final List<Channel> mChannels;

    public ChannelGridAdapter(List<Channel> channels) {
        mChannels = channels;
    }

    @Override
    public int getCount() {
        // A null list counts as empty. getItem is only valid for positions 0 to getCount() - 1.
        return mChannels == null ? 0 : mChannels.size();
    }

    @Override
    public Channel getItem(int position) {
        return mChannels.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so it changes when channels move and does not follow a channel.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // Recycled cells are reused as they are and only missing cells are built. bind therefore
        // has to reset every state a cell can carry over.
        if (view == null) {
            view = createCell(parent.getContext());
        }
        bind(view, position);
        return view;
    }

    protected View createCell(Context context) {
        FrameLayout cell = new FrameLayout(context);
        // Every cell gets the fixed height ChannelGridConfig.itemHeight.
        cell.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ChannelGridConfig.itemHeight));
        GradientDrawable bg = new GradientDrawable();
        bg.setCornerRadius(Util.dipToPixel(context, 4));
        bg.setColor(0xFFF5F5F5);
        cell.setBackgroundDrawable(bg);

        TextView name = new TextView(context);
        name.setId(R.id.tv_channel);
        name.setGravity(Gravity.CENTER);
        name.setSingleLine();
        name.setEllipsize(TextUtils.TruncateAt.END);
        name.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        cell.addView(name, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        View tag = new View(context);
        tag.setId(R.id.iv_tag);
        GradientDrawable dot = new GradientDrawable();
        dot.setShape(GradientDrawable.OVAL);
        dot.setColor(Color.parseColor("#FFE8554D"));
        tag.setBackgroundDrawable(dot);
        int dotSize = Util.dipToPixel(context, 6);
        // The dot and the edit mark both sit in the top-right corner. The mark is added later, so
        // it draws over the dot.
        FrameLayout.LayoutParams tagLp = new FrameLayout.LayoutParams(dotSize, dotSize, Gravity.TOP | Gravity.RIGHT);
        tagLp.topMargin = tagLp.rightMargin = Util.dipToPixel(context, 4);
        cell.addView(tag, tagLp);

        ImageView editing = new ImageView(context);
        editing.setId(R.id.iv_editing);
        editing.setImageResource(android.R.drawable.ic_delete);
        int markSize = Util.dipToPixel(context, 14);
        cell.addView(editing, new FrameLayout.LayoutParams(markSize, markSize, Gravity.TOP | Gravity.RIGHT));
        return cell;
    }

    protected void bind(View view, int position) {
        Channel channel = getItem(position);
        TextView name = view.findViewById(R.id.tv_channel);
        name.setText(channel.name);
        name.setTextColor(APP.getResources().getColor(R.color.color_common_text_primary));
        view.findViewById(R.id.iv_tag).setVisibility(channel.showNewIcon ? View.VISIBLE : View.INVISIBLE);
        view.findViewById(R.id.iv_editing).setVisibility(View.INVISIBLE);
        // Translation, scale and visibility may have been changed on this view while it showed
        // another position. Resetting them keeps a reused cell from appearing moved, scaled or
        // hidden.
        view.setTranslationX(0);
        view.setTranslationY(0);
        view.setScaleX(1f);
        view.setScaleY(1f);
        view.setVisibility(View.VISIBLE);
    }
}
