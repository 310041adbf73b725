/*
 * Lists device pictures from the media store for an avatar picker, builds thumbnails, compresses a
 * chosen picture and uploads it. getAlbums groups images into one entry per bucket and
 * getImagesInBucket lists a single bucket; both filter rows through isValidImage and, on Android P
 * and above, give each entry a content URI. loadThumbnailMap fills a shared static map of image id
 * to system thumbnail path, and loadCachedThumbnail reads that map before falling back to decoding
 * the full picture. startUpload stores the upload URL, callback and flags in static fields and
 * routes the request to the current screen. uploadIcon then runs a MultipartUploader and reports
 * its events through the activity's handler.
 */
package com.torbedor.iReader.uploadicon;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.TypedValue;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.Slide.SlideManager;
import com.torbedor.iReader.adThird.SensorsDataHelper;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.bookshelf.ui.ActivityBookShelf;
import com.torbedor.iReader.core.download.MultipartUploader;
import com.torbedor.iReader.core.download.UploadListener;
import com.torbedor.iReader.online.ui.ActivityOnlineBase;
import com.torbedor.iReader.online.ui.CustomWebView;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.tools.StorageUtil;
import com.torbedor.iReader.ui.fragment.LoginFragment;
import com.torbedor.iReader.ui.fragment.base.CoverFragmentManager;
import com.torbedor.iReader.ui.view.AbsDownloadWebView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class UploadIconHelper {
    /**
     * Default thumbnail size is 160 by 120 pixels; updateThumbSize raises it on pads and large
     * phones.
     */
    private static int thumbHeight = 0x78;
    private static int thumbWidth = 0xa0;
    /**
     * isValidImage skips images whose positive size is below 5120 bytes.
     */
    private static int sizeLimit = 0x1400;
    /**
     * Maps a media-store image id to its system thumbnail file, filled by loadThumbnailMap; the
     * shown code only adds entries, it never removes them.
     */
    private static HashMap<String, String> thumbnailPaths;
    /**
     * isValidImage rejects images whose bucket has this display name.
     */
    private static String cacheBucketName;
    /**
     * Set by startUpload and setUploadUrl; uploadIconDefault uploads here, and it stays empty
     * until one of them runs.
     */
    public static String uploadUrl = "";
    public static String uploadCallback = "";
    public static boolean uploading = false;
    public static String pendingPath = "";
    public static int pendingCount = 0;
    /**
     * Taken from the "isSlice" request key, true when the key is absent.
     */
    public static boolean sliceEnabled = true;
    public static final int REQUEST_CAMERA = 186;
    public static final int REQUEST_ALBUM = 187;
    public static final int REQUEST_CROP = 188;
    public static final String KEY_FILE_PATH = "filePath";
    public static String cameraImagePath;
    /**
     * Taken from the request's "filePath" key by startUpload.
     */
    public static boolean useFilePath = false;
    /** True while the picker grid scrolls (touch or fling). */
    public static boolean isScrolling = false;
    /** Album grid position to return to from an album's photos. */
    public static int lastSelection = 0;
    /** Picked pictures go to the edit page even when no crop was asked for. */
    public static boolean disableCrop = false;
    /** A camera photo goes to the edit page before it is uploaded. */
    public static boolean needEdit = true;

    static {
        UploadIconHelper.cacheBucketName = "cache";
        // The camera intent writes here, and getCameraUri, getCameraAlbum and getIconFile all read
        // the same file.
        UploadIconHelper.cameraImagePath = PATH.getCacheDir() + "user_carame.jpg";
        UploadIconHelper.thumbnailPaths = new HashMap<String, String>();
    }

    public UploadIconHelper() {
        super();
    }

    /**
     * Adds one pixel before the cast truncates, so 10 dp at density 2.0 gives 20.0 + 1 = 21.
     */
    public static int dpToPx(int dp) {
        return (int)(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, APP.getAppContext().getResources().getDisplayMetrics()) + 1.0F);
    }

    /**
     * Returns one Album per bucket, newest image first by datetaken; later images of a bucket
     * already in the list only raise its mNum. A failed query or a null cursor gives an empty
     * list.
     */
    public static ArrayList<Album> getAlbums(Context context) {
        String protectPrefix;
        String[] columns = new String[]{"_id", "bucket_id", "bucket_display_name", "_data", "bucket_id", "_size"};
        String orderBy = "datetaken DESC";
        Cursor cursor = null;
        try {
            // A query exception is swallowed here and leaves cursor null, which the next check
            // turns into an empty result.
            cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, null,
                    null, orderBy);
        } catch (Exception unused) {
        }

        String workDir;
        ArrayList<Album> arrayBucketId = new ArrayList<Album>();
        if (cursor == null) {
            return arrayBucketId;
        }

        try {
            workDir = PATH.getWorkDir();
            // Rejects paths starting with the base storage path followed by a dot, along with
            // anything under the work directory.
            protectPrefix = StorageUtil.getBasePath() + '.';
            while (cursor.moveToNext()) {
                if (UploadIconHelper.isValidImage(cursor, workDir, protectPrefix)) {
                    String newId = cursor.getString(cursor.getColumnIndex("_id"));
                    int bucketId = cursor.getInt(cursor.getColumnIndex("bucket_id"));
                    String name = cursor.getString(cursor.getColumnIndex("bucket_display_name"));
                    String data = cursor.getString(cursor.getColumnIndex("_data"));
                    Album album =
                            new Album(newId, bucketId, name, data, 0);
                    UploadIconHelper.fixAlbumUri(album);
                    // Duplicate buckets are found through Album.equals, used by both contains and
                    // indexOf.
                    if (!arrayBucketId.contains(album)) {
                        arrayBucketId.add(album);
                    } else {
                        arrayBucketId.get(arrayBucketId.indexOf(album)).mNum += 1;
                    }
                }
            }
        } finally {
            Util.close(cursor);
        }

        return arrayBucketId;
    }

    /**
     * availMem is in bytes and is divided by 1024 twice, so 3,221,225,472 bytes gives 3072 MB.
     */
    public static int getAvailableMemoryMb(Context context) {
        ActivityManager manager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        manager.getMemoryInfo(memoryInfo);
        return (int)(memoryInfo.availMem / 0x400L / 1024L);
    }

    public static Uri getCameraUri() {
        // The path has no scheme, so getPath on this Uri gives back the file path.
        return Uri.parse(UploadIconHelper.cameraImagePath);
    }

    /** The photo just taken with {@link #createCameraIntent}, as a single picture. */
    public static Album getCameraAlbum() {
        return new Album("", UploadIconHelper.cameraImagePath, "", "", 1, 0, 0, "image/jpeg");
    }

    public static Intent createCameraIntent() {
        Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
        // "output" is the media-store extra-output key, so the camera app saves the full-size
        // photo to cameraImagePath rather than returning a small bitmap.
        intent.putExtra("output", Util.getFileUrl(APP.getAppContext(), new File(UploadIconHelper.cameraImagePath)));
        return intent;
    }

    /**
     * Lists a bucket's valid images, newest first by date_added. There is no try here, so a query
     * exception reaches the caller; the cursor is closed only after the loop completes.
     */
    public static ArrayList<Album> getImagesInBucket(int bucketId, Context context) {
        ArrayList<Album> list = new ArrayList<Album>();
        ContentResolver contentResolver = context.getContentResolver();
        // bucketId is an int, so concatenating it into the selection needs no quoting.
        Cursor cursor = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{"_data", "title", "_id", "bucket_display_name", "_size", "mime_type"}, "bucket_id = " + bucketId, null, "date_added DESC");
        if (cursor != null) {
            String cacheDir = PATH.getWorkDir();
            StringBuilder sb = new StringBuilder();
            sb.append(StorageUtil.getBasePath());
            sb.append('.');
            // Same prefix rule as in getAlbums: the base storage path followed by a dot.
            String logDir = sb.toString();
            while (cursor.moveToNext()) {
                if (isValidImage(cursor, cacheDir, logDir)) {
                    String data = cursor.getString(cursor.getColumnIndex("_data"));
                    String title = cursor.getString(cursor.getColumnIndex("title"));
                    int id = cursor.getInt(cursor.getColumnIndex("_id"));
                    String name = cursor.getString(cursor.getColumnIndex("bucket_display_name"));
                    String type = cursor.getString(cursor.getColumnIndex("mime_type"));
                    Album image =
                            new Album("" + id, data, name, title, 1, 0, 0, type);
                    UploadIconHelper.fixAlbumUri(image);
                    list.add(image);
                }
            }
            cursor.close();
        }
        return list;
    }

    @SuppressLint(value={"NewApi"})
    public static Bitmap createThumbnail(Uri uri) {
        Bitmap orgImage = BitmapFactory.decodeFile(uri.getPath());
        Bitmap thumbImage = ThumbnailUtils.extractThumbnail(orgImage, UploadIconHelper.thumbWidth, UploadIconHelper.thumbHeight, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
        // OPTIONS_RECYCLE_INPUT may already have recycled the source; the original is recycled
        // here only if it is a different bitmap and is still alive.
        if (orgImage != null && orgImage != thumbImage && !orgImage.isRecycled()) {
            orgImage.recycle();
        }

        return thumbImage;
    }

    public static Bitmap getAlbumThumbnail(Album image) {
        return UploadIconHelper.createThumbnail(image.parseCoverUri());
    }

    /**
     * Opens the picture through the ContentResolver, so content URIs work as well as file URIs.
     * Returns null for a null context or uri, or when opening or closing the descriptor fails.
     */
    public static Bitmap createThumbnailFromUri(Context context, Uri uri) {
        Bitmap originBitmap;
        Bitmap thumbBitmap;
        ParcelFileDescriptor descriptor;
        if (context != null && uri != null) {
            try {
                descriptor = context.getContentResolver().openFileDescriptor(uri, "r");
                originBitmap = BitmapFactory.decodeFileDescriptor(descriptor.getFileDescriptor());
                // The descriptor is closed once the full bitmap is in memory, before scaling.
                descriptor.close();
                thumbBitmap = ThumbnailUtils.extractThumbnail(originBitmap, UploadIconHelper.thumbWidth, UploadIconHelper.thumbHeight, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
                return thumbBitmap;
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Uses the system thumbnail file when loadThumbnailMap has an entry for this id and records
     * that in hasThum; otherwise it decodes and crops the full picture. It returns nothing cached
     * until loadThumbnailMap has run.
     */
    public static Bitmap loadCachedThumbnail(Album image, Context context) {
        if (UploadIconHelper.thumbnailPaths != null && UploadIconHelper.thumbnailPaths.get(image.mId) != null) {
            image.hasThum = true;
            return BitmapFactory.decodeFile(UploadIconHelper.thumbnailPaths.get(image.mId));
        }
        image.hasThum = false;
        return getAlbumThumbnail(image);
    }

    /**
     * 通过ID 获取生成Bitmap的连接
     */
    public static String getCachedThumbnailPath(Album image) {
        // Returns null when loadThumbnailMap found no thumbnail for this id.
        return UploadIconHelper.thumbnailPaths.get(image.mId);
    }

    /**
     * A row is kept unless its path is empty, its size is 1 to 5119 bytes, its path starts with
     * filePath or protectPath, or its bucket is named "cache". For example, a 4,000-byte image is
     * dropped, while a size of 0 passes the size test.
     */
    public static boolean isValidImage(Cursor cursor, String filePath, String protectPath) {
        int size = cursor.getInt(cursor.getColumnIndex("_size"));
        String bucketName = cursor.getString(cursor.getColumnIndex("bucket_display_name"));
        String path = cursor.getString(cursor.getColumnIndex("_data"));
        boolean isValid = true;
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        if ((size < UploadIconHelper.sizeLimit && size > 0) || path.startsWith(filePath)
                || path.startsWith(protectPath) || UploadIconHelper.cacheBucketName.equals(bucketName)) {
            isValid = false;
        }
        return isValid;
    }

    /**
     * Registers an existing file with the media store by its _data path, using the current
     * activity's resolver; nothing here writes the file itself.
     */
    public static void insertImageToGallery(String fileName) {
        ContentValues values = new ContentValues();
        values.put("_data", fileName);
        values.put("description", "save image ---");
        values.put("mime_type", "image/jpeg");
        APP.getCurrActivity()
                .getContentResolver()
                .insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    /**
     * Replaces any existing file with a JPEG at quality 100. Any exception, including one from a
     * null bitmap, is only printed, so callers cannot tell whether the write worked.
     */
    public static void saveBitmap(Bitmap bm, String fileName) {
        File file = new File(fileName);
        try {
            if (file.exists()) {
                file.delete();
            }
            file.createNewFile();
            FileOutputStream out = new FileOutputStream(file);
            bm.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** The photo the camera intent writes (see createCameraIntent). */
    public static File getIconFile() {
        return new File(cameraImagePath);
    }

    public static String compressIconPhoto(String photoPath) {
        // The cache file name is fixed, so each call overwrites the previous compressed photo.
        return compressImage(photoPath, "icon_photo_cache.jpg");
    }

    /** The file uploaded for a picked picture: its compressed copy (see compressIconPhoto). */
    public static File buildUploadPath(String photoPath) {
        return new File(compressIconPhoto(photoPath));
    }

    /**
     * Decodes a downsampled copy and writes it as a JPEG into the cache directory under name,
     * returning that path. If the photo cannot be decoded, bm is null and saveBitmap swallows the
     * error, but the path is still returned.
     */
    public static String compressImage(String photoPath, String name) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the dimensions and allocates no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(photoPath, options);
        // The sample is floor(sqrt(4·w·h / 1,048,576)). A 4000 by 3000 photo gives 48,000,000 /
        // 1,048,576 = 45, then sqrt = 6; the decoder rounds down to a power of two, so 4, giving
        // 1000 by 750. A 400 by 300 photo gives 0, which decodes at full size. The long cast keeps
        // 4·w·h from overflowing an int.
        options.inSampleSize = (int)Math.sqrt((((long)options.outWidth * options.outHeight) << 2) / 0x100000);
        options.inJustDecodeBounds = false;
        Bitmap bm = BitmapFactory.decodeFile(photoPath, options);
        String path = PATH.getCacheDir() + name;
        UploadIconHelper.saveBitmap(bm, path);

        return path;
    }

    /**
     * 支持android P路径变动
     */
    private static void fixAlbumUri(Album album) {
        // Below Android P the album keeps its file-path cover; from P on, its thumb URI becomes
        // the media-store content URI plus its id, for example id 42 gives
        // EXTERNAL_CONTENT_URI/42.
        if (Util.isGreaterAndroidP()) {
            Uri uri = Uri.parse(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString() + File.separator + String.valueOf(
                            album.mId));
            album.setThumbUri(uri);
        }
    }

    /**
     * Pads get 240 by 180 and phones with at least 1,024,000 pixels get 200 by 150; other devices
     * keep the current size. Nothing here shrinks the size back, and the change affects every
     * thumbnail made afterwards.
     */
    public static void updateThumbSize() {
        DeviceInfor.ScreenType screenType = DeviceInfor.mScreenType;
        int area = DeviceInfor.DisplayHeight() * DeviceInfor.DisplayWidth();
        if (screenType == DeviceInfor.ScreenType.PAD) {
            UploadIconHelper.thumbWidth = 240;
            UploadIconHelper.thumbHeight = 180;
        } else if (screenType == DeviceInfor.ScreenType.PHONE && area >= 1024000) { // 800 * 1280
            UploadIconHelper.thumbWidth = 200;
            UploadIconHelper.thumbHeight = 150;
        }
    }

    /**
     * 开始上传图片
     */
    public static void startUpload(Activity activity, AbsDownloadWebView webView, JSONObject json) {
        String url = json.optString("uploadUrl");
        String callback = json.optString("uploadCallback");
        sliceEnabled = json.optBoolean("isSlice", true);
        int position = json.optInt("pos", 0);
        useFilePath = json.optBoolean("filePath", false);

        uploadUrl = url;
        uploadCallback = callback;

        if (activity instanceof ActivityUploadIcon) {
            return;
        } else if (activity instanceof ActivityOnlineBase) {
            ((ActivityOnlineBase)activity).openUploadIcon(url, position);
        } else if (webView != null && webView instanceof CustomWebView) {
            ((CustomWebView)webView).getFragment().onUploadIconRequest(url, position);
        } else {
            // The manager is fetched now, but the fragment lookup runs later on the main thread,
            // so it sees the stack as it is when the Runnable runs.
            final CoverFragmentManager fragmentManager = ((ActivityBase)activity).getCoverFragmentManager();
            IreaderApplication.getInstance().getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    if (fragmentManager != null) {
                        // 顶层是登录页时，消息发给其下一层
                        int checkIndex = 0;
                        if (fragmentManager.getFragmentByLastIndex(0) instanceof LoginFragment) {
                            checkIndex = 1;
                        }

                        // If that fragment or its handler is missing, the request is dropped and
                        // nothing is sent.
                        if (fragmentManager.getFragmentByLastIndex(checkIndex) != null && fragmentManager.getFragmentByLastIndex(
                                checkIndex).getHandler() != null) {
                            Message msg = Message.obtain();
                            Bundle bundle = new Bundle();
                            bundle.putString("uploadUrl", url);
                            bundle.putInt("position", position);
                            // The receiving fragment's handler reads uploadUrl and position from
                            // the bundle under this message code.
                            msg.what = 910028;
                            msg.setData(bundle);
                            fragmentManager.getFragmentByLastIndex(checkIndex)
                                            .getHandler()
                                            .sendMessage(msg);
                        }
                    }
                }
            });
        }
    }

    /**
     * 设置上传的路径
     */
    public static void setUploadUrl(Activity activity, String uploadUrl) {
        // The static URL is replaced for every activity, but only an ActivityOnlineBase is told
        // about it.
        UploadIconHelper.uploadUrl = uploadUrl;
        if (activity instanceof ActivityUploadIcon) {
        } else if (activity instanceof ActivityOnlineBase) {
            ((ActivityOnlineBase)activity).setUploadIconUrl(uploadUrl);
        } else if (activity instanceof ActivityBookShelf) {
        }
    }

    /**
     * Reads every media-store thumbnail row into thumbnailPaths, keyed by image_id. A later row
     * for the same image overwrites an earlier one, and the map is added to rather than cleared. A
     * query exception still closes the cursor before it reaches the caller.
     */
    public static void loadThumbnailMap(Context context) {
        Cursor cursor = null;
        try {
            ContentResolver contentResolver = context.getContentResolver();
            String[] columns = new String[]{"_id", "image_id", "_data"};
            Uri thumbUri = MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI;
            cursor = contentResolver.query(thumbUri, columns, null, null, null);

            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                int cursorCount = cursor.getCount();
                for(int i = 0; i < cursorCount; ++i) {
                    String imageId = cursor.getString(cursor.getColumnIndex("image_id"));
                    String path = cursor.getString(cursor.getColumnIndex("_data"));
                    UploadIconHelper.thumbnailPaths.put(imageId, path);
                    cursor.moveToNext();
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * 上报好评引导任务的结果
     */
    private static void reportGoodEvaluate(String result) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("status", result);
            jsonObject.put("page", "应用市场好评引导页面");
            jsonObject.put("from_page", "welfare");
            SensorsDataHelper.trackWithoutPageCheck("task_good_evaluate", jsonObject);
        } catch (Exception e) {
            LOG.e(e);
        }
    }

    /**
     * 上传头像
     */
    public static MultipartUploader uploadIcon(final ActivityBase activity, String uploadUrl, String filePath, boolean sliceEnabled) {
        APP.showProgressDialog(APP.getString(R.string.upload_icon_msg_wait));
        MultipartUploader uploader = new MultipartUploader();
        uploader.setListener(new UploadListener() {
            @Override
            public void onUploadEvent(int type, Object obj) {
                Message msg;
                switch (type) {
                    case 0: {
                        APP.hideProgressDialog();
                        activity.getHandler().sendEmptyMessage(8101);
                        //查看好评生效结果
                        reportGoodEvaluate("0");
                        break;
                    }
                    case 5: {
                        APP.hideProgressDialog();
                        msg = new Message();
                        msg.what = 8100;
                        // obj must be non-null for event 5, since toString is called on it
                        // directly.
                        msg.obj = obj.toString();
                        activity.getHandler().sendMessage(msg);
                        //通知我的刷新
                        SlideManager.getInstance().setForceUpdate(true);
                        //查看好评结果
                        reportGoodEvaluate("1");
                        break;
                    }
                }
            }
        });
        // The listener is set before init and start so no event is missed; the file goes in the
        // form field "upfile".
        uploader.init(filePath, uploadUrl, "upfile", sliceEnabled);
        uploader.start();
        return uploader;
    }

    /**
     * 上传头像 使用的默认URL
     */
    public static MultipartUploader uploadIconDefault(final ActivityBase activity, String filePath, boolean sliceEnabled) {
        // Uses the static URL stored by startUpload or setUploadUrl, which is an empty string if
        // neither has run.
        return uploadIcon(activity, uploadUrl, filePath, sliceEnabled);
    }
}
