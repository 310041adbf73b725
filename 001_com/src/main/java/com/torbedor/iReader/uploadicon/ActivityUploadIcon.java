/*
 * Lets the user pick a picture from the device's albums, or take one with the camera when there
 * are none, and hands the outcome back to the caller. onCreate reads the crop and upload options
 * from the intent, then lays out the views. initData loads the albums in a posted task and sends
 * MSG_ALBUM_LIST. handleMessage switches one GridView between the album view and the photo view,
 * and on a picked picture opens ActivityUploadIconEdit, uploads it, or returns its path. Static
 * fields in UploadIconState and UploadIconHelper decide back navigation, crop behaviour and scroll
 * state.
 */
package com.torbedor.iReader.uploadicon;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bytedance.apm.agent.v2.instrumentation.ActivityAgent;
import com.vellelor.iReaderFree.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.view.widget.dialog.helper.ProgressDialogHelper;

import java.io.File;
import java.util.ArrayList;

import app.eyecare.PermissionUtils;

/**
 * Work on the grid is driven by messages sent through getHandler(), which land in handleMessage.
 * Navigation depends on UploadIconState.clickAction, where 0 means the album list is showing.
 */
public class ActivityUploadIcon extends ActivityBase {
    public final static int MSG_ALBUM_LIST = 10086;
    /**
     * handleMessage casts msg.obj of this message to ArrayList<Album>, so any sender must attach
     * the photos of one album.
     */
    public final static int MSG_PHOTO_LIST = 10010;
    private static final int ALBUM_COLUMNS = 2;
    private static final int PHOTO_COLUMNS = 4;
    private ArrayList<Album> albums;
    private GridView gridView;
    private AlbumAdapter albumAdapter;
    private PhotoAdapter photoAdapter;
    private RelativeLayout noPhotoLayout;
    private TextView noPhotoClickView;
    /**
     * Reassigned on every MSG_PHOTO_LIST. Because it is public static, it outlives this activity,
     * and onDestroy does not clear it.
     */
    public static ArrayList<Album> currentAlbumPhotos;
    private boolean cropPic;
    private String cropType;
    /**
     * Forwarded only to the edit page. A direct upload uses the separate static
     * UploadIconHelper.uploadUrl instead.
     */
    private String uploadUrl;

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        ActivityAgent.onTrace("com.torbedor.iReader.uploadicon.ActivityUploadIcon", "onWindowFocusChanged", true);
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ActivityAgent.onTrace("com.torbedor.iReader.uploadicon.ActivityUploadIcon", "onCreate", true);
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent != null) {
            cropPic = intent.getBooleanExtra("crop_pic", false);
            cropType = intent.getStringExtra("crop_type");
            uploadUrl = intent.getStringExtra("upload_url");
        }
        setContentView(R.layout.upload_icon_album);
        // initView must run before initData and initListener, because both the listener setup and
        // the later MSG_ALBUM_LIST handling use gridView.
        hideSoftInput(this);
        initView();
        initData();
        initListener();
        ActivityAgent.onTrace("com.torbedor.iReader.uploadicon.ActivityUploadIcon", "onCreate", false);
    }


    private void initData() {
        // Loading runs in a posted task, so onCreate finishes and the layout is set before
        // MSG_ALBUM_LIST is handled.
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                Message msg = Message.obtain();
                msg.what = MSG_ALBUM_LIST;
                // Any previous list is emptied before the reference is replaced by a freshly
                // loaded one.
                if (albums != null) {
                    albums.clear();
                }
                albums = UploadIconHelper.getAlbums(APP.getCurrActivity());
                getHandler().sendMessage(msg);
            }
        });
    }

    private void initListener() {
        // Both touch scrolling and fling set UploadIconHelper.isScrolling to true, and only the
        // idle state resets it.
        APP.setPauseOnScrollListener(gridView, new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        UploadIconHelper.isScrolling = false;
                        break;
                    case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                        UploadIconHelper.isScrolling = true;
                        break;
                    case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                        UploadIconHelper.isScrolling = true;
                        break;

                    default:
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {

            }
        });
    }

    private void initView() {
        gridView = (GridView) findViewById(R.id.upload_icon_gridview);
        noPhotoLayout = (RelativeLayout) findViewById(R.id.upload_icon_no_photo_ll);
        noPhotoClickView = (TextView) findViewById(R.id.upload_icon_no_photo_click);
        gridView.setVerticalFadingEdgeEnabled(false);
        gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
    }

    @Override
    public void onStart() {
        ActivityAgent.onTrace("com.torbedor.iReader.uploadicon.ActivityUploadIcon", "onStart", true);
        super.onStart();
        ActivityAgent.onTrace("com.torbedor.iReader.uploadicon.ActivityUploadIcon", "onStart", false);
    }

    @Override
    public void onResume() {
        ActivityAgent.onTrace("com.torbedor.iReader.uploadicon.ActivityUploadIcon", "onResume", true);
        super.onResume();
        ActivityAgent.onTrace("com.torbedor.iReader.uploadicon.ActivityUploadIcon", "onResume", false);
    }


    @Override
    protected void onDestroy() {
        // clickAction is static, so it is reset here; otherwise the next instance would treat back
        // as "return to albums" instead of finishing.
        if (albums != null) {
            albums.clear();
            albums = null;
        }
        // Back to the album list state
        UploadIconState.clickAction = 0;
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results are ignored, and the picker stays open.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // Photo taken with the camera
                case 186:
                    // The camera picture is wrapped as the camera album and sent to the edit page.
                    // Request code 188 makes its result come back through the branch below.
                    Intent intent = new Intent(APP.getCurrActivity(), ActivityUploadIconEdit.class);
                    intent.putExtra("Album", UploadIconHelper.getCameraAlbum());
                    if (!TextUtils.isEmpty(uploadUrl)) {
                        intent.putExtra("upload_url", uploadUrl);
                    }
                    startActivityForResult(intent, 188);
                    break;
                // Result of the edit page
                case 188:
                    // The edit page's data is passed to the caller unchanged, and the picker
                    // closes.
                    setResult(Activity.RESULT_OK, data);
                    finish();
                    break;

            }
        }
    }

    @Override
    protected String getActScreenName() {
        return APP.getString(R.string.upload_icon_album_title);
    }

    @Override
    protected String getActTitle() {
        return APP.getString(R.string.upload_icon_album_title);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // In the photo view (clickAction not 0), back returns to the album list rather
                // than closing the activity.
                if (UploadIconState.clickAction == 0) {
                    finish();
                } else {
                    getHandler().sendEmptyMessage(MSG_ALBUM_LIST);
                }
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onToolMenuItemClick(MenuItem item) {
        // Any toolbar menu item closes the picker without calling setResult, so the caller gets
        // the default cancelled result.
        finish();
        return super.onToolMenuItemClick(item);
    }

    @Override
    public boolean handleMessage(Message msg) {
        boolean isIntercept = false;
        switch (msg.what) {
            // Entering the album view restores 2 columns and zero spacing, because the photo view
            // changes both.
            case MSG_ALBUM_LIST:
                isIntercept = true;
                UploadIconState.clickAction = 0;
                gridView.setVisibility(View.VISIBLE);
                noPhotoLayout.setVisibility(View.GONE);
                mToolbar.setTitle(APP.getString(R.string.upload_icon_album_title));
                gridView.setVerticalSpacing(0);
                gridView.setNumColumns(ALBUM_COLUMNS);
                if (albums != null && albums.size() > 0) {
                    // Show album list.
                    if (albumAdapter == null) {
                        albumAdapter = new AlbumAdapter(APP.getCurrActivity(), albums);
                    }
                    gridView.setAdapter(albumAdapter);
                    albumAdapter.notifyDataSetChanged();
                    // Scrolls back to the position kept in UploadIconHelper.lastSelection.
                    gridView.setSelection(UploadIconHelper.lastSelection);
                } else {
                    // With no albums, a placeholder is shown instead. Tapping it asks for camera
                    // permission and then opens the camera, whose result returns as request 186.
                    gridView.setVisibility(View.GONE);
                    noPhotoLayout.setVisibility(View.VISIBLE);
                    noPhotoClickView.setOnClickListener(new View.OnClickListener() {

                        @Override
                        @SensorsDataInstrumented
                        public void onClick(View v) {
                            PermissionUtils.checkCameraPermissionDefault(new Runnable() {
                                @Override
                                public void run() {
                                    startActivityForResult(UploadIconHelper.createCameraIntent(), 186);
                                }
                            });
                            SensorsDataAutoTrackHelper.trackViewOnClick(v);
                        }
                    });
                }
                break;
            case MSG_PHOTO_LIST:
                isIntercept = true;
                currentAlbumPhotos = (ArrayList<Album>) msg.obj;
                // A null or empty list changes nothing, so the grid keeps its previous content.
                // The title comes from the first photo's mAlbumName.
                if (currentAlbumPhotos != null && currentAlbumPhotos.size() > 0) {
                    // Show photo list.
                    mToolbar.setTitle(currentAlbumPhotos.get(0).mAlbumName);
                    gridView.setNumColumns(PHOTO_COLUMNS);
                    gridView.setVerticalSpacing(UploadIconHelper.dpToPx(6));
                    // A new PhotoAdapter is built for each album opened, and it is given the grid
                    // itself.
                    photoAdapter = new PhotoAdapter(APP.getCurrActivity(), currentAlbumPhotos, gridView);
                    gridView.setAdapter(photoAdapter);
                    gridView.setPadding(0, Util.dipToPixel(APP.getAppContext(), 16), 0, gridView.getPaddingBottom());
                    photoAdapter.notifyDataSetChanged();
                    // Hides the progress dialog stored in UploadIconState, if one is set, once the
                    // photos are on screen.
                    ProgressDialogHelper progressDialog = UploadIconState.progressDialog;
                    if (progressDialog != null) {
                        progressDialog.hide();
                    }
                }
                break;
            // Upload succeeded
            case 8100:
                // The state string is returned as "upload_state" only when it is non-empty. The
                // result is RESULT_OK either way.
                String uploadState = (String) msg.obj;
                Intent intentSuccess = new Intent();
                if (!TextUtils.isEmpty(uploadState)) {
                    intentSuccess.putExtra("upload_state", uploadState);
                }
                setResult(Activity.RESULT_OK, intentSuccess);
                finish();
                isIntercept = true;
                break;
            // Upload failed
            case 8101:
                // The picker stays open after the error toast, so the user can pick again.
                APP.hideProgressDialog();
                APP.showToast(APP.getString(R.string.upload_icon_msg_error));
                isIntercept = true;
                break;
            // A picture was picked
            case 8102:

                // A picked picture goes to the edit page when cropping is requested or disabled
                // globally. Otherwise it is uploaded directly when UploadIconHelper.uploadUrl is
                // set, or its path is returned when useFilePath is set. If neither holds, the
                // message is consumed with no result.
                if (cropPic || UploadIconHelper.disableCrop) {
                    Intent intent = new Intent(APP.getCurrActivity(), ActivityUploadIconEdit.class);
                    intent.putExtra("Album", (Album) msg.obj);
                    if (!TextUtils.isEmpty(uploadUrl)) {
                        intent.putExtra("upload_url", uploadUrl);
                    }
                    if (!TextUtils.isEmpty(cropType)) {
                        intent.putExtra("crop_type", cropType);
                    }
                    // The request is sent from APP.getCurrActivity(). Its 188 result therefore
                    // reaches this activity's onActivityResult only when this activity is the
                    // current one.
                    APP.getCurrActivity().startActivityForResult(intent, 188);
                } else {
                    String picPath = ((Album) msg.obj).mCoverUrl;
                    if (!TextUtils.isEmpty(UploadIconHelper.uploadUrl)) {
                        // The picked file is first mapped through buildUploadPath, and that path
                        // is what gets uploaded.
                        File file = UploadIconHelper.buildUploadPath(picPath);
                        UploadIconHelper.uploadIconDefault(this, file.getPath(), false);
                    } else {
                        if (UploadIconHelper.useFilePath) {
                            Intent intent = new Intent();
                            intent.putExtra("filePath", picPath);
                            setResult(Activity.RESULT_OK, intent);
                            finish();
                        }
                    }
                }
                isIntercept = true;
                break;
        }
        // Message codes not listed above are passed on to the base class.
        if (isIntercept) {
            return true;
        }
        return super.handleMessage(msg);
    }

    @Override
    public void onNavigationClick(View v) {
        // The toolbar's navigation button follows the same rule as the back key.
        if (UploadIconState.clickAction == 0) {
            finish();
        } else {
            getHandler().sendEmptyMessage(MSG_ALBUM_LIST);
        }
    }

    @Override
    public void onRestart() {
        ActivityAgent.onTrace("com.torbedor.iReader.uploadicon.ActivityUploadIcon", "onRestart", true);
        super.onRestart();
        ActivityAgent.onTrace("com.torbedor.iReader.uploadicon.ActivityUploadIcon", "onRestart", false);
    }

    @Override
    public void assembleToolbar() {
        mToolbar.inflateMenu(R.menu.menu_uploadicon_cancle);
    }
}
