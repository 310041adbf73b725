package com.torbedor.iReader.uploadicon;

import android.app.Activity;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.ui.ActivityBase;

import java.util.ArrayList;

/**
 * The album grid of the avatar picker: each cell shows an album's newest picture, its name and
 * count. A tap loads the album's pictures off the main thread and hands them to the picker as
 * MSG_PHOTO_LIST; the grid position is kept in UploadIconHelper.lastSelection.
 */
public class AlbumAdapter extends BaseAdapter {

    private final Activity activity;
    private final ArrayList<Album> albums;

    public AlbumAdapter(Activity activity, ArrayList<Album> albums) {
        this.activity = activity;
        this.albums = albums;
    }

    @Override
    public int getCount() {
        return albums == null ? 0 : albums.size();
    }

    @Override
    public Album getItem(int position) {
        return albums.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Holder holder;
        if (convertView == null) {
            LinearLayout layout = new LinearLayout(activity);
            layout.setOrientation(LinearLayout.VERTICAL);
            layout.setGravity(Gravity.CENTER_HORIZONTAL);
            int pad = UploadIconHelper.dpToPx(8);
            layout.setPadding(pad, pad, pad, pad);
            holder = new Holder();
            holder.cover = new ImageView(activity);
            holder.cover.setScaleType(ImageView.ScaleType.CENTER_CROP);
            layout.addView(holder.cover, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    UploadIconHelper.dpToPx(140)));
            holder.name = new TextView(activity);
            holder.name.setSingleLine(true);
            holder.name.setTextColor(activity.getResources().getColor(R.color.color_common_text_primary));
            layout.addView(holder.name);
            layout.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            layout.setTag(holder);
            convertView = layout;
        } else {
            holder = (Holder) convertView.getTag();
        }
        final Album album = getItem(position);
        holder.name.setText(album.mAlbumName + "(" + album.mNum + ")");
        PhotoAdapter.loadThumbnail(activity, holder.cover, album);
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openAlbum(position, album);
            }
        });
        return convertView;
    }

    private void openAlbum(int position, final Album album) {
        UploadIconHelper.lastSelection = position;
        UploadIconState.clickAction = 1;
        if (activity instanceof ActivityBase) {
            UploadIconState.progressDialog = new com.torbedor.iReader.ui.view.widget.dialog.helper.ProgressDialogHelper(activity);
            UploadIconState.progressDialog.showDialog(APP.getString(R.string.dealing_tip), null);
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                ArrayList<Album> photos = UploadIconHelper.getImagesInBucket(album.mBucketId, activity);
                if (activity instanceof ActivityBase) {
                    Message msg = Message.obtain();
                    msg.what = ActivityUploadIcon.MSG_PHOTO_LIST;
                    msg.obj = photos;
                    ((ActivityBase) activity).getHandler().sendMessage(msg);
                }
            }
        }).start();
    }

    private static class Holder {
        ImageView cover;
        TextView name;
    }
}
