package com.torbedor.iReader.uploadicon;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.torbedor.iReader.app.ui.ActivityBase;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The photos of one album in the avatar picker, as square thumbnails. A tap hands the picture to
 * the picker as message 8102. Thumbnails are decoded off the main thread.
 */
public class PhotoAdapter extends BaseAdapter {

    private static final ExecutorService THUMB_LOADER = Executors.newSingleThreadExecutor();

    private final Activity activity;
    private final ArrayList<Album> photos;
    private final GridView gridView;

    public PhotoAdapter(Activity activity, ArrayList<Album> photos, GridView gridView) {
        this.activity = activity;
        this.photos = photos;
        this.gridView = gridView;
    }

    @Override
    public int getCount() {
        return photos == null ? 0 : photos.size();
    }

    @Override
    public Album getItem(int position) {
        return photos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView imageView;
        if (convertView == null) {
            imageView = new ImageView(activity);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            int columns = Math.max(1, gridView.getNumColumns());
            int size = (gridView.getWidth() - gridView.getPaddingLeft() - gridView.getPaddingRight()) / columns;
            imageView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    size > 0 ? size : UploadIconHelper.dpToPx(80)));
        } else {
            imageView = (ImageView) convertView;
        }
        final Album photo = getItem(position);
        loadThumbnail(activity, imageView, photo);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (activity instanceof ActivityBase) {
                    Message msg = Message.obtain();
                    msg.what = 8102;
                    msg.obj = photo;
                    ((ActivityBase) activity).getHandler().sendMessage(msg);
                }
            }
        });
        return imageView;
    }

    /** Decodes the picture's thumbnail off the main thread and shows it if the view still shows that picture. */
    static void loadThumbnail(final Activity activity, final ImageView view, final Album album) {
        view.setTag(album);
        view.setImageBitmap(null);
        THUMB_LOADER.execute(new Runnable() {
            @Override
            public void run() {
                if (view.getTag() != album) {
                    return;
                }
                final Bitmap bitmap = album.getThumbUri() != null
                        ? UploadIconHelper.createThumbnailFromUri(activity, album.getThumbUri())
                        : UploadIconHelper.loadCachedThumbnail(album, activity);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (view.getTag() == album && bitmap != null) {
                            view.setImageBitmap(bitmap);
                        }
                    }
                });
            }
        });
    }
}
