/*
 * Base activity for download-list screens. onCreate calls initContent, which inflates the plugin
 * list layout, reads the display density and the "downloads" string array from the launching
 * intent, then calls initListView. A subclass passes a tapped FileDownloadInfor to
 * handleDownloadClick, which picks a menu by download status and, for finished items, by mType.
 * Choosing a menu entry calls the onCancelDownload or onDeleteFile hook, and both are empty here.
 * handleMessage consumes message 99999 and hands its FileDownloadInfor to the abstract
 * onFileInfoUpdated; every other message goes to the superclass.
 */
package com.torbedor.iReader.fileDownload.UI;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.collection.ArrayMap;

import com.vellelor.iReaderFree.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.fileDownload.FileDownloadInfor;
import com.torbedor.iReader.fileDownload.FontDownloadTask;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.view.widget.dialog.OnZYItemClickListener;
import com.torbedor.iReader.ui.view.widget.dialog.ZYDialog;
import com.torbedor.iReader.ui.view.widget.dialog.helper.ListDialogHelper;

import java.util.Map;

public abstract class ActivityPluginBase extends ActivityBase {

    protected float displayDensity;
    /**
     * Stays null when there is no intent or no "downloads" extra; initContent sets no default.
     */
    protected String[] downloadIds;
    /**
     * Subclasses assign this when they start a list request; ActivitySkin's progress-dialog cancel
     * action reads it, so it must be null-checked.
     */
    protected FontDownloadTask downloadTask;
    protected ListView listView;
    private View skinFontView;

    /**
     * Shared close handler: finish runs first, and here that also plays the right-slide exit
     * animation; the analytics click tracking comes after it.
     */
    protected View.OnClickListener
            finishClickListener =
            new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    finish();
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            };

    /**
     * Replaces mListDialogHelper with a dialog holding only the cancel entry. The click switch
     * treats the clicked row's id as the ArrayMap key, cast back to int.
     */
    private void showDownloadingMenu(
            final FileDownloadInfor infor) {
        Map<Integer, String> titles = new ArrayMap<>();
        titles.put(ITEM_ID_CANCEL_DOWNLOAD,
                APP.getString(R.string.cancel_download));
        mListDialogHelper = new ListDialogHelper(this, titles);
        OnZYItemClickListener onClickBuyListener = new OnZYItemClickListener() {

            @Override
            public void onItemClick(ZYDialog dialog, AdapterView<?> parent, View view, int position,
                                    long id) {
                mListDialogHelper.updateView(position);
                final int itemKey = (int) id;
                switch (itemKey) {
                    case ITEM_ID_CANCEL_DOWNLOAD: {
                        onCancelDownload(infor);
                        break;
                    }
                    default:
                        break;
                }
            }
        };
        mListDialogHelper.buildDialogSys(this, onClickBuyListener).show();
    }

    /**
     * mType 6 gets a delete entry and mType 17 an uninstall entry. For any other mType the map
     * stays empty, and an empty dialog is still built and shown.
     */
    private void showCompletedMenu(
            final FileDownloadInfor infor) {
        Map<Integer, String> titles = new ArrayMap<>();
        int mType = infor.mType;
        if (mType != 6) {
            if (mType == 17) {
                titles.put(ITEM_ID_UNINSTALL, APP.getString(
                        R.string.plugin_uninstall));
            }
        } else {
            titles.put(ITEM_ID_DELETE,
                    APP.getString(R.string.market_delete_file));
        }
        mListDialogHelper = new ListDialogHelper(this, titles);
        OnZYItemClickListener onClickBuyListener = new OnZYItemClickListener() {

            @Override
            public void onItemClick(ZYDialog dialog, AdapterView<?> parent, View view, int position,
                                    long id) {
                mListDialogHelper.updateView(position);
                final int itemKey = (int) id;
                switch (itemKey) {
                    // ITEM_ID_UNINSTALL shares this value
                    case ITEM_ID_DELETE: {
                        onDeleteFile(infor);
                        break;
                    }
                    default:
                        break;
                }
            }
        };
        mListDialogHelper.buildDialogSys(this, onClickBuyListener).show();
    }

    /**
     * Runs from onCreate right after super.onCreate. initListView is called last, so an override
     * can already use displayDensity and downloadIds.
     */
    protected void initContent() {
        setContentView(R.layout.plugin_list_manager);
        skinFontView = findViewById(R.id.themell_skin_and_font);
        displayDensity = DeviceInfor.displayDensity(getApplicationContext());
        Intent intent = getIntent();
        if (intent != null) {
            downloadIds = intent.getStringArrayExtra("downloads");
        }
        initListView();
    }

    protected void initListView() {
        listView = (ListView) findViewById(R.id.plugin_main_list);
    }

    /**
     * Any downloadStatus other than 4 is treated as still in progress and gets only the cancel
     * entry. Status 4 gets the completed menu.
     */
    protected void handleDownloadClick(
            FileDownloadInfor infor) {
        if (infor == null) {
            return;
        }
        if (infor.mDownload_INFO.downloadStatus != 4) {
            showDownloadingMenu(infor);
        } else {
            showCompletedMenu(infor);
        }
    }

    protected void setToolbarTitle(String titleStr) {
        mToolbar.setTitle(titleStr);
    }

    @Override
    public void assembleToolbar() {
        mToolbar.onThemeChanged(true);
    }

    /**
     * The transition override has to follow super.finish so the push-right animations replace the
     * default exit animation.
     */
    @Override
    public void finish() {
        super.finish();
        Util.overridePendingTransition(this,
                R.anim.push_right_in,
                R.anim.push_right_out);

    }

    @Override
    public boolean handleMessage(Message msg) {
        boolean isFinish = false;
        switch (msg.what) {
            // file info changed
            case 99999: {
                if (msg.obj != null) {
                    onFileInfoUpdated((FileDownloadInfor) msg.obj);
                }
                // True even when msg.obj is null, so a 99999 message with no payload is swallowed
                // and never reaches the superclass.
                isFinish = true;
                break;
            }
        }
        return isFinish ? true : super.handleMessage(msg);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initContent();
    }

    /**
     * No-op default; subclasses override it to act on the cancel entry.
     */
    protected void onCancelDownload(
            FileDownloadInfor infor) {
    }

    public abstract void onFileInfoUpdated(
            FileDownloadInfor infor);

    protected void onDeleteFile(FileDownloadInfor infor) {
    }

    /**
     * Used both as ArrayMap keys when building menus and as the ids compared in the click
     * switches.
     */
    protected final static int ITEM_ID_DELETE = 0x05;
    protected final static int ITEM_ID_UNINSTALL = 0x05;
    protected final static int ITEM_ID_CANCEL_DOWNLOAD = 0x06;
}
