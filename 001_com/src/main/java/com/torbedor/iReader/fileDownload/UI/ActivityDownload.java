/*
 * Shows the app's file downloads in an expandable list with two groups, one for items whose
 * download status is 4 and one for all others, and lets the user pause, resume, install, open,
 * cancel or delete them. loadTasks fetches the items from FileDownloadManager at creation and
 * passes each through DownloadAdapter.addTask. addTask first removes any entry with the same file
 * path and drops groups left empty, then files the item into the group for its status.
 * DownloadItemHolder binds one row, and its listeners act on whichever item that row last bound.
 * Manager callbacks and onResume refresh visible rows or regroup items, and updateViewState then
 * expands non-empty groups and switches between the list and the empty-state view.
 */
package com.torbedor.iReader.fileDownload.UI;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.collection.ArrayMap;

import com.bytedance.apm.agent.v2.instrumentation.ActivityAgent;
import com.vellelor.iReaderFree.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.cache.ImageContainer;
import com.torbedor.iReader.cache.ImageListener;
import com.torbedor.iReader.cache.VolleyLoader;
import com.torbedor.iReader.cache.base.ErrorVolley;
import com.torbedor.iReader.core.download.DOWNLOAD_INFO;
import com.torbedor.iReader.fileDownload.FileDownloadConfig;
import com.torbedor.iReader.fileDownload.FileDownloadInfor;
import com.torbedor.iReader.fileDownload.FileDownloadManager;
import com.torbedor.iReader.tools.ApkPackageUtil;
import com.torbedor.iReader.tools.BitmapUtil;
import com.torbedor.iReader.tools.FILE;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * adapter and downloadList are created in onCreate, and every other method here relies on them
 * already existing.
 */
public class ActivityDownload extends ActivityPluginBase {
    private ExpandableListView downloadList;
    private DownloadAdapter adapter;

    @Override
    protected String getActTitle() {
        return APP.getString(R.string.market_manage);
    }

    /**
     * One list header: type decides the group's position and which group addTask picks, title is
     * the header text, and infors holds the group's rows, kept newest first.
     */
    private class DownloadGroup {
        /**
         * addGroup sorts groups by ascending type, so when both groups exist the downloading group
         * sits above the downloaded group.
         */
        private static final int STATUS_DOWNLOADING = 1;
        private static final int STATUS_DOWNLOADED = 2;
        private int type;
        private String title;
        private ArrayList<FileDownloadInfor> infors;

        private DownloadGroup(String title, int type) {
            this.type = type;
            this.title = title;
            infors = new ArrayList<FileDownloadInfor>();
        }

        /**
         * Appends the item, then re-sorts the whole list by mStartDownloadTime, largest first; for
         * example, items started at 100 and 300 end up ordered [300, 100].
         */
        private void addInfor(FileDownloadInfor infor) {
            infors.add(infor);
            if (infors != null && infors.size() > 1) {
                Collections.sort(infors, new Comparator<FileDownloadInfor>() {
                    @Override
                    public int compare(FileDownloadInfor s1, FileDownloadInfor s2) {
                        return s1.mStartDownloadTime < s2.mStartDownloadTime ? 1 : -1;
                    }
                });
            }
        }

        /**
         * Matches on the download's filePathName rather than on object identity, so a different
         * FileDownloadInfor for the same file still removes the old entry; returns true only when
         * a match was found and removed.
         */
        private boolean removeInfor(FileDownloadInfor infor) {
            int index = -1;
            for (int i = 0, size = infors.size(); i < size; i++) {
                FileDownloadInfor item = infors.get(i);
                if (item.mDownload_INFO.filePathName.equals(infor.mDownload_INFO.filePathName)) {
                    index = i;
                    break;
                }
            }
            if (index != -1) {
                if (infors.remove(index) != null) {
                    return true;
                }
                return false;
            }
            return false;
        }
    }

    /**
     * Holds the groups ordered by type. addTask creates a group only together with its first item,
     * and removeTaskFromGroups drops groups that become empty.
     */
    private class DownloadAdapter extends BaseExpandableListAdapter {

        private ArrayList<DownloadGroup> groups = null;

        private DownloadAdapter() {
            groups = new ArrayList<DownloadGroup>();
        }

        private void addGroup(DownloadGroup msg) {
            groups.add(msg);
            Collections.sort(groups, new Comparator<DownloadGroup>() {
                @Override
                public int compare(DownloadGroup s1, DownloadGroup s2) {
                    return s1.type > s2.type ? 1 : -1;
                }
            });
        }

        /**
         * Returns -1 when no group has this type; callers pass that -1 on to getChildrenCount,
         * which reports 0 for it.
         */
        private int findGroupIndex(int type) {
            int index = -1;
            int size = getGroupCount();
            for (int i = 0; i < size; i++) {
                if (type == groups.get(i).type) {
                    index = i;
                    break;
                }
            }
            return index;
        }

        /**
         * Removes the same-path item from the first group that holds it, then drops groups that
         * have no children left, so an emptied group's header disappears from the list.
         */
        private void removeTaskFromGroups(FileDownloadInfor infor) {
            int size = getGroupCount();
            for (int i = 0; i < size; i++) {
                DownloadGroup group = (DownloadGroup) getGroup(i);
                if (group.removeInfor(infor)) {
                    break;
                }
            }
            // Empty groups are collected in one pass and removed in a later pass, so the scan
            // itself never changes the list it walks.
            ArrayList<Integer> need2BeRemoved = new ArrayList<Integer>();
            for (int i = 0; i < size; i++) {
                if (getChildrenCount(i) == 0) {
                    need2BeRemoved.add(i);
                }
            }
            int length = need2BeRemoved.size();
            for (int i = 0; i < length; i++) {
                int tmp = need2BeRemoved.get(i);
                removeGroup(tmp);
            }
        }

        /**
         * Indices at or past the end are ignored instead of throwing.
         */
        private void removeGroup(int index) {
            if (index >= getGroupCount()) {
                return;
            }
            groups.remove(index);
        }

        /**
         * Moving an item works by removal followed by insertion. For example, a status-4 item
         * sitting in the downloading group is first removed from there, and that group is dropped
         * if it empties. The downloaded group is then found or created, and the item is inserted
         * in start-time order. title is used only when a new group has to be created.
         */
        private void addTask(int type, String title, FileDownloadInfor infor) {
            removeTaskFromGroups(infor);
            int groupSize = getGroupCount();
            int index = -1;
            for (int i = 0; i < groupSize; i++) {
                DownloadGroup tmpGroup = (DownloadGroup) getGroup(i);
                if (tmpGroup.type == type) {
                    index = i;
                    break;
                }
            }
            DownloadGroup groupOrg;
            if (index == -1) {
                groupOrg = new DownloadGroup(title, type);
                addGroup(groupOrg);
            } else {
                groupOrg = (DownloadGroup) getGroup(index);
            }
            groupOrg.addInfor(infor);
        }

        /**
         * Returns null instead of throwing when either position is out of range; getChildView then
         * leaves the row unbound.
         */
        @Override
        public Object getChild(int groupPosition, int childPosition) {
            Object rst = null;
            try {
                ArrayList<FileDownloadInfor> list = groups.get(groupPosition).infors;
                if (list != null) {
                    rst = list.get(childPosition);
                }
            } catch (IndexOutOfBoundsException e) {

            }
            return rst;
        }

        /**
         * Ids are plain positions and hasStableIds returns false, so an item's id changes whenever
         * items move between groups.
         */
        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        /**
         * Reuses the holder stored in the view's tag. initViews runs on every call and re-attaches
         * the listeners, then bindData points the holder's fileInfor at this position's item, so
         * the listeners act on that item.
         */
        @Override
        public View getChildView(int groupPosition, int childPosition,
                                 boolean isLastChild, View convertView, ViewGroup parent) {
            DownloadItemHolder holder;
            if (convertView == null) {
                convertView = View.inflate(getApplicationContext(), R.layout.download_list_status_item_layout, null);
                holder = new DownloadItemHolder();
            } else {
                holder = (DownloadItemHolder) convertView.getTag();
            }
            convertView.setTag(holder);
            holder.initViews(convertView);
            Object obj = getChild(groupPosition, childPosition);
            if (obj != null) {
                holder.bindData((FileDownloadInfor) obj);
            }
            return convertView;
        }

        /**
         * Index errors, including the -1 that findGroupIndex returns for a missing group, are
         * caught and reported as 0 children.
         */
        @Override
        public int getChildrenCount(int groupPosition) {
            int rst = 0;
            try {
                ArrayList<FileDownloadInfor> list = groups.get(groupPosition).infors;
                if (list != null) {
                    rst = list.size();
                }
            } catch (IndexOutOfBoundsException e) {

            }
            return rst;
        }

        /**
         * Positions at or past the end give null rather than an exception.
         */
        @Override
        public Object getGroup(int groupPosition) {
            int groupSize = getGroupCount();
            if (groupPosition >= groupSize) {
                return null;
            }
            return groups.get(groupPosition);
        }

        @Override
        public int getGroupCount() {
            return groups.size();
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        /**
         * Group headers are never given a tag, which is how onFileInfoUpdated and refreshAllItems
         * tell them apart from item rows.
         */
        @Override
        public View getGroupView(int groupPosition, boolean isExpanded,
                                 View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = View.inflate(getApplicationContext(), R.layout.plugin_download_apk_list_group, null);
            }
            TextView title = convertView.findViewById(R.id.apk_download_tv);
            DownloadGroup group = (DownloadGroup) getGroup(groupPosition);
            if (group != null) {
                title.setText(group.title);
            }
            return convertView;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

    }

    /**
     * Binds one item row. Its listeners are created once per holder and read fileInfor only when
     * triggered, so they act on the item most recently passed to bindData.
     */
    private class DownloadItemHolder {
        private FileDownloadInfor fileInfor;
        private ImageView iconView;
        private TextView nameView;
        private UIDownloadStatusTextView statusView;
        private TextView sizeView;

        /**
         * Returning true consumes the long press, so the click listener does not also run for the
         * same gesture.
         */
        private View.OnLongClickListener longClickListener = new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                ArrayMap<String, String> eventArgs = new ArrayMap<String, String>();
                eventArgs.put("app_name", fileInfor.mShowName);
                eventArgs.put("pos", "下载管理/游戏中心");
                BEvent.event("press_app", eventArgs);
                handleDownloadClick(fileInfor);
                return true;
            }
        };

        /**
         * Status 4 leads to opening, installing or re-downloading the app; any other status is
         * passed to the manager's changeStatus for this file path.
         */
        private View.OnClickListener clickListener = new View.OnClickListener() {

            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                int downloadStatus = fileInfor.mDownload_INFO.downloadStatus;
                if (downloadStatus != 4) {
                    // The event name is chosen from the status before changeStatus runs: status 1
                    // logs suspend_down_app, and any other status logs continue_down_app.
                    String eventKey = 1 != downloadStatus ? "continue_down_app" : "suspend_down_app";
                    FileDownloadManager.getInstance().changeStatus(fileInfor.mDownload_INFO.filePathName);
                    ArrayMap<String, String> eventArgs = new ArrayMap<String, String>();
                    eventArgs.put("app_name", fileInfor.mShowName);
                    eventArgs.put("pos", "下载管理/游戏中心");
                    BEvent.event(eventKey, eventArgs);
                } else {
                    Context context = getApplicationContext();
                    // Without extension data there is no package name to check, so a click on a
                    // status-4 item then does nothing beyond the tracking call at the end.
                    if (fileInfor.mFileInforExt != null) {
                        String packageName = fileInfor.mFileInforExt.getPackageName();
                        // If the package is already installed at the expected version, it is
                        // launched rather than installed again.
                        if (ApkPackageUtil.isAppInstalled(context, packageName, fileInfor.mFileInforExt.getVersion())) {
                            ArrayMap<String, String> eventArgs = new ArrayMap<String, String>();
                            eventArgs.put("app_name", fileInfor.mShowName);
                            eventArgs.put("pos", "下载管理/游戏中心");
                            BEvent.event("open_app", eventArgs);
                            ApkPackageUtil.launchApp(context, packageName);
                            // Each early return makes its own tracking call, because these paths
                            // skip the shared call at the end of the method.
                            SensorsDataAutoTrackHelper.trackViewOnClick(view);
                            return;
                        } else {
                            // installApk is reached only when isApkValid accepts the file at the
                            // download path.
                            if (ApkPackageUtil.isApkValid(getApplicationContext(), fileInfor.mDownload_INFO.filePathName)) {
                                ArrayMap<String, String> eventArgs = new ArrayMap<String, String>();
                                eventArgs.put("app_name", fileInfor.mShowName);
                                eventArgs.put("pos", "下载管理/游戏中心");
                                BEvent.event("install_app", eventArgs);
                                ApkPackageUtil.installApk(getApplicationContext(), fileInfor.mDownload_INFO.filePathName);
                                SensorsDataAutoTrackHelper.trackViewOnClick(view);
                                return;
                            } else {
                                // the downloaded file is broken: download it again
                                fileInfor.mDownload_INFO.reset();
                                // refreshTask regroups the item by its status after the reset. The
                                // explicit notifyDataSetChanged is needed because refreshTask
                                // redraws the list only on status 4, through updateViewState.
                                FileDownloadManager.getInstance().start(fileInfor.mDownload_INFO.filePathName);
                                refreshTask(fileInfor);
                                adapter.notifyDataSetChanged();
                                APP.showToast(R.string.market_install_file_error);
                            }
                        }
                    }
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        };

        /**
         * Re-reads progress and status from the bound DOWNLOAD_INFO without touching name, size or
         * icon. Once the status reaches 4, the item is moved into the downloaded group through
         * refreshTask.
         */
        private void refreshStatus() {
            DOWNLOAD_INFO infor = fileInfor.mDownload_INFO;
            double progress = DOWNLOAD_INFO.createDownloadProgress(infor.fileTotalSize, infor.downloadSize);
            statusView.updateStatus(fileInfor.mDownload_INFO.downloadStatus, progress, false);
            if (fileInfor.mDownload_INFO.downloadStatus == 4) {
                refreshTask(fileInfor);
            }
        }

        /**
         * The icon is reset to the default on every bind, so a reused row does not keep the
         * previous item's bitmap while the new icon loads.
         */
        private void initViews(View view) {
            iconView = view.findViewById(R.id.download_item_Icon);
            nameView = view.findViewById(R.id.download_item_Name);
            statusView = view.findViewById(R.id.tv_download_item_Status);
            sizeView = view.findViewById(R.id.download_item_Size);

            iconView.setBackgroundResource(R.drawable.download_defult_icon);
            iconView.setImageResource(R.drawable.download_defult_icon);

            statusView.setOnClickListener(clickListener);
            view.setOnClickListener(clickListener);
            view.setOnLongClickListener(longClickListener);

            view.findViewById(R.id.download_point_layout).setVisibility(View.GONE);
            // Replaces statusView's labels for statuses 4, 6 and 10000 with the install, open and
            // plugin download strings.
            statusView.setStatusText(4, getString(R.string.market_install));
            statusView.setStatusText(6, getString(R.string.market_open));
            statusView.setStatusText(10000, getString(R.string.plugin_down));
        }

        /**
         * fileInfor is assigned before anything else, so the icon callback and the row's listeners
         * both see this item.
         */
        private void bindData(FileDownloadInfor infor) {
            fileInfor = infor;
            if (infor == null) {
                return;
            }
            sizeView.setVisibility(View.VISIBLE);
            String size = fileInfor.mShowSize;
            String path = FileDownloadConfig.getDownloadFullIconPath(fileInfor.mFileName);
            nameView.setText(fileInfor.mShowName);
            sizeView.setText(size);
            // Icon load errors are ignored, and the row keeps the default icon set in initViews.
            VolleyLoader.getInstance().get(infor.mIConURL, path, new ImageListener() {
                @Override
                public void onErrorResponse(ErrorVolley error) {

                }

                @Override
                public void onResponse(ImageContainer container, boolean isImmediate) {
                    String path = FileDownloadConfig.getDownloadFullIconPath(fileInfor.mFileName);
                    // The expected path is rebuilt from the holder's current fileInfor, so a late
                    // response for an item this reused row showed earlier fails the cache-key
                    // match and is dropped.
                    if (!BitmapUtil.isRecycled(container.mBitmap) && container.mCacheKey.equals(path)) {
                        iconView.setImageBitmap(container.mBitmap);
                        iconView.postInvalidate();
                    }
                }
            });

            DOWNLOAD_INFO info = fileInfor.mDownload_INFO;
            double progress = DOWNLOAD_INFO.createDownloadProgress(info.fileTotalSize, info.downloadSize);
            int status = info.downloadStatus;
            // a finished download whose app is already installed shows the "open" state
            if (status == 4) {
                if (fileInfor.mFileInforExt != null) {
                    if (ApkPackageUtil.isAppInstalled(getApplicationContext(),
                            fileInfor.mFileInforExt.getPackageName(), fileInfor.mFileInforExt.getVersion())) {
                        status = 6;
                    }
                }
            }
            // Only the displayed status becomes 6. The stored downloadStatus stays 4, so grouping
            // and click handling still treat the item as downloaded.
            statusView.updateStatus(status, progress, false);
        }

    }

    /**
     * Fetches items with filter value 6 and groups each by status: status 4 goes to the downloaded
     * group, and every other status goes to the downloading group. updateViewState runs once,
     * after all items are added.
     */
    private void loadTasks() {
        int filterType = 6;
        ArrayList<FileDownloadInfor> arrays = FileDownloadManager.getInstance().getFileNoneAutoDownloadPropertys(filterType);
        // A null result is treated as an empty list, which ends in the empty-state view.
        int size = arrays == null ? 0 : arrays.size();
        for (int i = 0; i < size; i++) {
            FileDownloadInfor infor = arrays.get(i);
            if (infor.mDownload_INFO.downloadStatus == 4) {
                adapter.addTask(DownloadGroup.STATUS_DOWNLOADED, getString(R.string.download_text_downloaded), infor);
            } else {
                adapter.addTask(DownloadGroup.STATUS_DOWNLOADING, getString(R.string.download_text_downloading), infor);
            }
        }
        updateViewState();
    }

    /**
     * Re-files one item after its status changed. Only the status-4 branch calls updateViewState,
     * so the first finished item expands the downloaded group and hides the empty view.
     */
    private void refreshTask(FileDownloadInfor infor) {
        if (infor == null) {
            return;
        }
        if (infor.mDownload_INFO.downloadStatus == 4) {
            adapter.addTask(DownloadGroup.STATUS_DOWNLOADED, getString(R.string.download_text_downloaded), infor);
            updateViewState();
        } else {
            adapter.addTask(DownloadGroup.STATUS_DOWNLOADING, getString(R.string.download_text_downloading), infor);
        }
    }

    /**
     * Expands the groups that have children and switches between the list and the
     * download_task_is_none view. For example, with only downloading items, downloadedPos is -1
     * and getChildrenCount(-1) returns 0, so only downloadingPos is expanded and expandGroup is
     * never called with -1.
     */
    private void updateViewState() {
        int downloadedPos = adapter.findGroupIndex(DownloadGroup.STATUS_DOWNLOADED);
        int downloadingPos = adapter.findGroupIndex(DownloadGroup.STATUS_DOWNLOADING);

        int downloadedChildrenCount = adapter.getChildrenCount(downloadedPos);
        int downloadingChildrenCount = adapter.getChildrenCount(downloadingPos);

        //expand only the groups that have children
        if (downloadingChildrenCount != 0 && downloadedChildrenCount != 0) {

            downloadList.expandGroup(downloadingPos);
            downloadList.expandGroup(downloadedPos);
        } else if (downloadingChildrenCount != 0 && downloadedChildrenCount == 0) {
            downloadList.expandGroup(downloadingPos);
        } else if (downloadingChildrenCount == 0 && downloadedChildrenCount != 0) {
            downloadList.expandGroup(downloadedPos);
        }

        if (downloadedChildrenCount == 0 && downloadingChildrenCount == 0) {
            findViewById(R.id.download_task_is_none).setVisibility(View.VISIBLE);
            downloadList.setVisibility(View.GONE);
        } else {
            findViewById(R.id.download_task_is_none).setVisibility(View.GONE);
            downloadList.setVisibility(View.VISIBLE);
            adapter.notifyDataSetChanged();
        }

    }

    /**
     * Only statuses 0 to 3 are cancelled here; an item at status 4 is left as it is.
     */
    @Override
    protected void onCancelDownload(FileDownloadInfor infor) {
        if (infor == null) {
            return;
        }
        int status = infor.mDownload_INFO.downloadStatus;
        if (status == 0 || status == 1 || status == 2 || status == 3) {
            // The manager cancels first; the row is then removed, the event logged, and the view
            // state recomputed.
            FileDownloadManager.getInstance().cancel(infor.getFilePath(), true);
            adapter.removeTaskFromGroups(infor);
            ArrayMap<String, String> eventArgs = new ArrayMap<String, String>();
            eventArgs.put("app_name", infor.mShowName);
            eventArgs.put("pos", "下载管理/游戏中心");
            BEvent.event("cancel_down", eventArgs);
            updateViewState();
        }
    }

    /**
     * Walks only the child views currently attached to the list, so an item whose row is
     * off-screen is not refreshed here. Rows are matched by file path, and the loop stops at the
     * first match.
     */
    @Override
    public void onFileInfoUpdated(FileDownloadInfor infor) {
        for (int i = 0, count = downloadList.getChildCount(); i < count; i++) {
            View view = downloadList.getChildAt(i);
            Object tag = view.getTag();
            // Group headers carry no tag and are skipped.
            if (tag != null) {
                DownloadItemHolder holder = (DownloadItemHolder) tag;
                if (infor != null && infor.mDownload_INFO.filePathName.equals(holder.fileInfor.mDownload_INFO.filePathName)) {
                    holder.refreshStatus();
                    break;
                }
            }
        }
    }

    /**
     * Only items with mType 6 are handled. The download is cancelled first, then the file at
     * getFilePath is deleted, then the row and any emptied group are dropped before the view state
     * is recomputed.
     */
    @Override
    protected void onDeleteFile(FileDownloadInfor infor) {
        if (infor == null) {
            return;
        }
        if (infor.mType == 6) {
            FileDownloadManager.getInstance().cancel(infor.getFilePath(), true);
            FILE.delete(infor.getFilePath());
            adapter.removeTaskFromGroups(infor);
            updateViewState();
            ArrayMap<String, String> eventArgs = new ArrayMap<String, String>();
            eventArgs.put("app_name", infor.mShowName);
            eventArgs.put("pos", "下载管理/游戏中心");
            BEvent.event("delete_file", eventArgs);
        }
    }

    /**
     * Refreshes every attached item row from its bound DOWNLOAD_INFO; onResume calls it so visible
     * rows show the current download state when the screen comes back to the foreground.
     */
    public void refreshAllItems() {
        for (int i = 0, count = downloadList.getChildCount(); i < count; i++) {
            View view = downloadList.getChildAt(i);
            Object tag = view.getTag();
            if (tag != null) {
                DownloadItemHolder holder = (DownloadItemHolder) tag;
                holder.refreshStatus();
            }
        }
    }

    /**
     * The adapter must be set on downloadList before loadTasks, which fills the adapter and then
     * expands groups through updateViewState.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Lifecycle methods here are wrapped in onTrace calls that carry the class and method
        // names, with true before the body and false after it.
        ActivityAgent.onTrace("com.torbedor.iReader.fileDownload.UI.ActivityDownload", "onCreate", true);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.plugin_list_apk_download_manager);
        initListView();
        downloadList = findViewById(R.id.apkList);
        adapter = new DownloadAdapter();
        downloadList.setAdapter(adapter);
        loadTasks();
        ActivityAgent.onTrace("com.torbedor.iReader.fileDownload.UI.ActivityDownload", "onCreate", false);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        ActivityAgent.onTrace("com.torbedor.iReader.fileDownload.UI.ActivityDownload", "onWindowFocusChanged", true);
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    protected void onResume() {
        ActivityAgent.onTrace("com.torbedor.iReader.fileDownload.UI.ActivityDownload", "onResume", true);
        super.onResume();
        refreshAllItems();
        ActivityAgent.onTrace("com.torbedor.iReader.fileDownload.UI.ActivityDownload", "onResume", false);
    }

    @Override
    public void assembleToolbar() {
        setToolbarTitle(getString(R.string.market_manage));
    }

    @Override
    protected String getActScreenName() {
        return APP.getString(R.string.market_manage);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    public void finish() {
        Intent intent = new Intent();
        super.finish();
    }

    @Override
    public void onStart() {
        ActivityAgent.onTrace("com.torbedor.iReader.fileDownload.UI.ActivityDownload", "onStart", true);
        super.onStart();
        ActivityAgent.onTrace("com.torbedor.iReader.fileDownload.UI.ActivityDownload", "onStart", false);
    }

    @Override
    public void onRestart() {
        ActivityAgent.onTrace("com.torbedor.iReader.fileDownload.UI.ActivityDownload", "onRestart", true);
        super.onRestart();
        ActivityAgent.onTrace("com.torbedor.iReader.fileDownload.UI.ActivityDownload", "onRestart", false);
    }
}
