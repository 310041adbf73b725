/*
 * Lets the user edit channel tabs: a draggable grid of the user's channels sits above a grid of
 * more channels, and a tap moves a channel between them. initData takes the lists from
 * ChannelManager and wraps them in adapters. A tap starts an animation, and only when it ends does
 * MoveAnimatorListener move the Channel between myChannels and moreChannels. The animating flag
 * and the grid's drag state, checked through isBusy, block clicks, edit toggles and closing while
 * a move runs. Back, the navigation icon and a plain tap on a user channel all end in
 * commitAndFinish. It reports to the ChannelChangeListener and saves through ChannelManager when
 * the adapter marks a change.
 */
package com.torbedor.iReader.ui.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.vellelor.iReaderFree.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.Platform.Collection.behavior.EventMapData;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.bookLibrary.model.Channel;
import com.torbedor.iReader.bookLibrary.model.ChannelManager;
import com.torbedor.iReader.bookLibrary.model.ChannelSaveData;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.adapter.ChannelGridAdapter;
import com.torbedor.iReader.ui.adapter.MyChannelAdapter;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.presenter.ChannelManagerPresenter;
import com.torbedor.iReader.ui.view.booklibrary.ChannelGridConfig;
import com.torbedor.iReader.ui.view.booklibrary.DraggableGridView;
import com.torbedor.iReader.ui.view.booklibrary.MoreChannelGridView;

import app.channel2.ChannelProvider;

import java.util.ArrayList;
import java.util.LinkedList;

/****************
 * <p>
 * 备注：我的频道和推荐频道的操作控制
 *
 */
public class ChannelManagerFragment extends BaseFragment<ChannelManagerPresenter> implements AdapterView.OnItemClickListener {

    /**
     * Argument key for the tab index selected when the manager opens. onCreateView reads it with a
     * default of 0.
     */
    public final static String ARG_CURR_SELECTED = "currSelected";

    /**
     * Argument key for the channel list the caller showed. initData compares it with the current
     * list so the selection can be carried over.
     */
    public final static String ARG_ORIGINAL_CHANNELS = "original_channels";

    private View rootView;

    private ScrollView scrollView;

    private ViewGroup userGridContainer, moreGridContainer;

    private TextView editButton;

    private TextView channelOperationView;

    private DraggableGridView myChannelGrid;

    private MoreChannelGridView moreChannelGrid;

    MyChannelAdapter myAdapter;

    ChannelGridAdapter moreAdapter;

    /**
     * Taken from ChannelManager's map under channel_my. MoveAnimatorListener adds and removes
     * items here, then notifies myAdapter.
     */
    private ArrayList<Channel> myChannels;

    private ArrayList<Channel> moreChannels;

    /**
     * Used only when saving: those entries that are also in moreChannels form the common list.
     */
    private ArrayList<Channel> activityChannels;

    // 当前选中的频道
    private String currentChannel;

    /**
     * Selected tab index. It comes from the arguments and is remapped by id in initData when the
     * list has changed since the caller built it.
     */
    private int selectedIndex;

    private ArrayList<Channel> originalChannels;

    // 点击操作的频道是否发生变化
    private boolean channelsChanged;

    private ChannelChangeListener changeListener;

    /**
     * Set when a move or offset animation starts and cleared when the move animation ends. While
     * it is true, isBusy rejects further edits.
     */
    boolean animating;

    private boolean hasChanged;

    /**
     * True on API 16 and above; it enables hardware layers on the grids during animations.
     */
    private boolean hardwareLayerEnabled;

    private int offsetHeight;

    private boolean isBusy() {
        return animating || myChannelGrid.isDragging();
    }

    /**
     * Called once at commit with the user's channel list, the adapter's selected position and
     * whether the adapter recorded any change.
     */
    public interface ChannelChangeListener {
        void onChannelsChanged(ArrayList<Channel> myChannels, int selectedIndex, boolean orderChanged);
    }

    /**
     * Creates the fragment with its presenter already attached.
     */
    public static ChannelManagerFragment newInstance() {
        ChannelManagerFragment fragment = new ChannelManagerFragment();
        fragment.setPresenter(new ChannelManagerPresenter(fragment));
        return fragment;
    }

    public static ChannelManagerFragment newInstance(Bundle param) {
        ChannelManagerFragment instance = newInstance();
        instance.setArguments(param);
        return instance;
    }

    @Override
    public boolean isTranslucentStatus() {
        return true;
    }

    @Override
    public boolean needsetFitsSystemWindows() {
        return false;
    }

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            selectedIndex = args.getInt(ARG_CURR_SELECTED, 0);
            originalChannels = args.getParcelableArrayList(ARG_ORIGINAL_CHANNELS);
        }

        rootView = inflater.inflate(R.layout.booklibrary_window_channel_manager, null,
                true);
        scrollView = rootView.findViewById(R.id.sv_channel_manager);
        userGridContainer = rootView.findViewById(R.id.rl_user_channel_grid);
        moreGridContainer = rootView.findViewById(R.id.rl_more_channel_grid);
        editButton = rootView.findViewById(R.id.tv_edit);
        channelOperationView = rootView.findViewById(R.id.tv_channel_operation);
        myChannelGrid = rootView.findViewById(R.id.grid_my_channel);
        moreChannelGrid = rootView.findViewById(R.id.grid_add_channel);
        myChannelGrid.setMotionEventSplittingEnabled(false);
        myChannelGrid.setMotionEventSplittingEnabled(false);
        initData();
        bindListeners();
        // 重新设置频道管理滑动距离
        rootView.post(new Runnable() {
            @Override
            public void run() {
                // Runs from a posted task so the user container already has a measured height; the
                // more-channels block is then placed directly below it.
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) moreGridContainer.getLayoutParams();
                params.topMargin = userGridContainer.getHeight();
                moreGridContainer.setLayoutParams(params);
            }
        });
        return rootView;
    }

    @Override
    protected int onCreateAnimation(boolean isOpen) {
        // Opening uses a style resource and closing uses an animation resource.
        if (isOpen)
            return R.style.pushBottomInAnimation;
        else
            return R.anim.options_panel_exit;
    }

    @Override
    public void assembleToolbar() {
        mToolbar.setTitle(R.string.channel_manager);
        mToolbar.setNavigationIcon(R.drawable.booklibrary_channel_manager_close_icon_selector);
    }

    @Override
    protected boolean enableGesture() {
        return false;
    }

    @Override
    public boolean onBackPress() {
        // Back leaves edit mode first, and this is ignored while a move or drag is running. It
        // closes the manager only when not editing, and the event is always consumed.
        if (myChannelGrid != null && myChannelGrid.isEditMode()) {
            if (!isBusy()) {
                myChannelGrid.setEditMode(false);
            }
        } else {
            commitAndFinish();
        }
        return true;
    }

    @Override
    public void onNavigationClick(View view) {
        commitAndFinish();
    }

    private void bindListeners() {
        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // The edit toggle is ignored while busy, but the click is still tracked.
                if (!isBusy()) {
                    boolean isEditMode = myChannelGrid.isEditMode();
                    BEvent.event(isEditMode ? "channel-done" : "channel-edit");
                    myChannelGrid.setEditMode(!isEditMode);
                }
                EventMapData eventMapData = new EventMapData();
                eventMapData.page_type = "all_channel";
                eventMapData.cli_res_type = "edit";
                Util.clickEvent(eventMapData);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        myChannelGrid.setOnEditModeChangeListener(new DraggableGridView.OnEditModeChangeListener() {
            @Override
            public void onEditModeChanged(boolean isEdit) {
                // Each edit-mode change the grid reports updates both labels, the adapter and the
                // grid's item views together.
                updateEditMode(isEdit);
            }
        });

        myChannelGrid.setOnChannelMoveListener(new DraggableGridView.OnChannelMoveListener() {
            @Override
            public void onOrderChanged(boolean channelsChanged) {
                // Records whether drag reordering changed the order; saveChannels reads it to
                // decide the user-preference flag.
                ChannelManagerFragment.this.channelsChanged = channelsChanged;
            }

            @Override
            public void onItemMoved(int toIndex) {
                //成功被移动
                try {
                    // Any failure while building this tracking event is swallowed, so it cannot
                    // affect the move itself.
                    EventMapData eventMapData = new EventMapData();
                    eventMapData.page_type = "all_channel";
                    eventMapData.cli_res_type = "move";
                    eventMapData.cli_res_name = myAdapter.getItem(toIndex).name;
                    Util.clickEvent(eventMapData);

                } catch (Throwable e) {

                }
            }
        });

        myChannelGrid.setOnItemClickListener(this);
        moreChannelGrid.setOnItemClickListener(this);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            hardwareLayerEnabled = true;
        }
    }

    private void updateEditMode(boolean editMode) {
        editButton.setText(getResources().getString(editMode ? R.string.channel_editing_finish : R.string.channel_editing));
        channelOperationView.setText(getResources().getString(editMode ? R.string.channel_drag_order : R.string.channel_change));
        myAdapter.setEditMode(editMode);
        myChannelGrid.refreshViews();
    }

    private void initData() {
        // All three lists and the current channel come from ChannelManager each time the view is
        // created.
        myChannels = ChannelManager.getInstance().getChannels().get("channel_my");
        moreChannels = ChannelManager.getInstance().getChannels().get("channel_more");
        activityChannels = ChannelManager.getInstance().getChannels().get("channel_activity");
        currentChannel = ChannelManager.getInstance().getCurrentChannel();

        myAdapter = new MyChannelAdapter(myChannels);
        moreAdapter = new ChannelGridAdapter(moreChannels);
        myChannelGrid.setAdapter(myAdapter);
        moreChannelGrid.setAdapter(moreAdapter);

        // When the caller's list differs from the current one, the adapter is marked changed and
        // the old selection is looked up by id. Example: old [a,b,c] with index 1 means b; a new
        // list [a,c,b] gives index 2, and 0 if b is gone or its id is empty.
        if (originalChannels != null && !originalChannels.equals(myChannels)) {
            myAdapter.setChanged(true);

            // Requires selectedIndex to be a valid index into originalChannels.
            String currentId = originalChannels.get(selectedIndex).id;
            int size = myChannels == null ? 0 : myChannels.size();
            selectedIndex = 0;
            if (!TextUtils.isEmpty(currentId)) {
                for (int i = 0; i < size; i++) {
                    String id = myChannels.get(i).id;
                    if (currentId.equals(id)) {
                        selectedIndex = i;
                        break;
                    }
                }
            }
        }

        myAdapter.setSelectedPosition(selectedIndex);
        myAdapter.notifyDataSetChanged();
    }

    @SensorsDataInstrumented
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Quick repeat clicks, as judged by Util.inQuickClick(100), and clicks during an animation
        // or drag are dropped, though still tracked.
        if (Util.inQuickClick(100) || isBusy()) {
            SensorsDataAutoTrackHelper.trackListView(parent, view, position);
            return;
        }
        int viewId = parent.getId();
        if (viewId == R.id.grid_my_channel) {
            // In edit mode a tap on an editable channel removes it. Any other tap on a user
            // channel selects it and closes the manager.
            if (myChannelGrid.isEditMode() && myAdapter.getItem(position).isEditable) {
                removeMyChannel(parent, view, position);
            } else {

                try {
                    EventMapData map = new EventMapData();
                    map.page_type = "all_channel";
                    map.cli_res_type = "freq";
                    map.cli_res_name = myAdapter.getItem(position).name;
                    map.block_type = "tab";
                    map.block_name = "切换频道";
                    Util.clickEvent(map);
                } catch (Throwable e) {
                }

                myAdapter.setSelectedPosition(position);
                //关闭right panel
                commitAndFinish();
            }
        } else if (viewId == R.id.grid_add_channel) {
            // A tap in the lower grid adds that channel whether or not edit mode is on.
            addMoreChannel(parent, view, position);

            try {
                EventMapData map = new EventMapData();
                map.page_type = "all_channel";
                map.cli_res_type = "freq";
                map.cli_res_name = moreAdapter.getItem(position).name;
                map.block_type = "tab";
                map.block_name = "添加更多频道";
                Util.clickEvent(map);
            } catch (Throwable e) {
            }

        }
        SensorsDataAutoTrackHelper.trackListView(parent, view, position);
    }

    /**
     * 将频道添加到我的频道中
     */
    private void addMoreChannel(AdapterView<?> parent, final View view, int position) {
        // The tapped view flies from its own window position to the cell after the last user
        // channel. computeOffset(false) is one row height when adding starts a new row in the user
        // grid, otherwise 0. Both the flying view and the lower container account for it.
        if (isBusy()) {
            return;
        }
        // Marks a user change, so that saving clears ChannelManager.hasUserPreference.
        channelsChanged = true;
        final Channel item = (Channel) parent.getAdapter().getItem(position);

        // The moving view shows the editing badge only in edit mode, and its tag icon is hidden.
        view.findViewById(R.id.iv_editing).setVisibility(myChannelGrid.isEditMode() ? View.VISIBLE : View.INVISIBLE);
        view.findViewById(R.id.iv_tag).setVisibility(View.INVISIBLE);

        final int[] startLocation = new int[2];
        final int[] endLocation = new int[2];

        view.getLocationInWindow(startLocation);
        computeLastItemLocation(myChannelGrid, endLocation);

        animateChannelMove(moreChannelGrid, view, position, item, startLocation, endLocation, computeOffset(false), false);
        animateGridOffset(computeOffset(false), false);
    }

    /**
     * 将频道从我的频道列表中移除
     */
    private void removeMyChannel(AdapterView<?> parent, final View view, int position) {
        if (isBusy()) {
            return;
        }
        // Marks a user change, so that saving clears ChannelManager.hasUserPreference.
        channelsChanged = true;
        final Channel item = (Channel) parent.getAdapter().getItem(position);

        view.findViewById(R.id.iv_editing).setVisibility(View.INVISIBLE);

        TextView tv = view.findViewById(R.id.tv_channel);
        tv.setTextColor(APP.getResources().getColor(R.color.color_common_text_primary));

        // The slot is hidden in the grid at once, while myChannels itself changes only when the
        // animation ends.
        myChannelGrid.hideItem(position);
        myChannelGrid.invalidate();

        final int[] startLocation = new int[2];
        final int[] endLocation = new int[2];

        view.getLocationInWindow(startLocation);
        computeLastItemLocation(moreChannelGrid, endLocation);

        animateChannelMove(myChannelGrid, view, position, item, startLocation, endLocation, computeOffset(true), true);
        animateGridOffset(computeOffset(true), true);
    }

    /**
     * Translates the tapped view from its current translation to end minus start. The Y target is
     * corrected by offset, added for removals and subtracted for additions, because the lower grid
     * slides by that amount at the same time. Every item after position slides one cell back in
     * the 4-column layout. All of it runs together for 400 ms, and MoveAnimatorListener applies
     * the list change at the end.
     */
    private void animateChannelMove(final GridView grid, final View view, int position, Channel item, final int[] start, final int[] end, final int offset, final boolean fromUser) {
        final MoveAnimatorListener listener = new MoveAnimatorListener(fromUser, position, item);

        float transX = view.getTranslationX();
        float transY = view.getTranslationY();

        // Example: start (100,600), end (300,200) and a removal offset of -120 give a translation
        // target of (200,-520).
        float fromX0 = end[0] - start[0];
        float fromY0 = end[1] - start[1];
        float fromY = fromUser ? fromY0 + offset : fromY0 - offset;

        ObjectAnimator animationX = ObjectAnimator.ofFloat(view, "translationX", new float[]{transX, fromX0});
        ObjectAnimator animationY = ObjectAnimator.ofFloat(view, "translationY", new float[]{transY, fromY});
        animationY.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Below API 18, the view and grid are redrawn on each frame: always for additions,
                // and for removals only once the view lies below the grid's last full-height row.
                if (Build.VERSION.SDK_INT < 18) {
                    if (view.getY() > grid.getHeight() - view.getHeight() || !fromUser) {
                        view.invalidate();
                        grid.invalidate();
                    }
                }
            }
        });
        AnimatorSet allAnimator = new AnimatorSet();
        allAnimator.playTogether(animationX, animationY);

        int[] dest = new int[2];
        LinkedList<Animator> animations = new LinkedList<>();

        // Number of items after the tapped one; each of them moves back one cell.
        int afterSize = grid.getCount() - 1 - position;
        for (int idx = 0; idx < afterSize; ++idx) {
            View child = grid.getChildAt(position + idx + 1);
            // Example: for position 5, the child at index 6 goes to column (6-1)%4=1 and row
            // (6-1)/4=1, measured in cell size plus spacing.
            dest[0] = ((position + idx + 1 - 1) % 4) * (grid.getChildAt(position).getWidth() + ChannelGridConfig.horizontalSpacing);
            dest[1] = ((position + idx + 1 - 1) / 4) * (grid.getChildAt(position).getHeight() + ChannelGridConfig.verticalSpacing);
            ObjectAnimator moveX = ObjectAnimator.ofFloat(child, "x", new float[]{dest[0]});
            ObjectAnimator moveY = ObjectAnimator.ofFloat(child, "y", new float[]{dest[1]});
            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.playTogether(moveX, moveY);
            animations.add(animatorSet);
        }
        animations.add(allAnimator);
        AnimatorSet finalAnimatorSet = new AnimatorSet();
        finalAnimatorSet.addListener(listener);
        finalAnimatorSet.playTogether(animations);
        // Set before start so isBusy holds from now until onAnimationEnd clears it.
        animating = true;
        finalAnimatorSet.setInterpolator(new AccelerateDecelerateInterpolator());

        finalAnimatorSet.setDuration(400);
        finalAnimatorSet.start();
    }

    /**
     * 保存频道
     */
    public void saveChannels() {
        // Nothing is written unless the adapter was marked changed, by initData or by a finished
        // move.
        if (myAdapter.isChanged()) {
            ChannelSaveData channelSaveData = new ChannelSaveData();
            ArrayList<Channel> myList;
            if (myChannels == null) {
                channelSaveData.myChannelsJson = ChannelProvider.toJson(null, 0);
            } else {
                myList = new ArrayList<>(myChannels);
                channelSaveData.myChannelsJson = ChannelProvider.toJson(myList, 0);
                ArrayList<String> ids = new ArrayList<>();
                for (int i = 0; i < myList.size(); i++) {
                    ids.add(myList.get(i).id);
                }
                ChannelSaveData.ChannelIds channelIds = new ChannelSaveData.ChannelIds();
                channelIds.channelIds = ids;
                // The id list is wrapped in ChannelIds and serialized with fastjson, separately
                // from the full channel JSON.
                channelSaveData.myChannelIds = com.alibaba.fastjson.JSON.toJSONString(channelIds);
            }
            // The common list is activityChannels filtered to the entries also in moreChannels,
            // compared with Channel.equals.
            ArrayList<Channel> commonList = new ArrayList<>(activityChannels);
            commonList.retainAll(moreChannels);
            channelSaveData.activityChannelsJson = ChannelProvider.toJson(activityChannels, 2);
            channelSaveData.commonChannelsJson = ChannelProvider.toJson(commonList, 2);
            channelSaveData.moreChannelsJson = ChannelProvider.toJson(moreChannels, 1);
            // Timestamp in whole seconds.
            channelSaveData.timestamp = System.currentTimeMillis() / 1000;
            // The preference flag can only be cleared here, never set: it stays true only if it
            // was true and no channel was added, removed or reordered.
            if (ChannelManager.hasUserPreference) {
                ChannelManager.hasUserPreference = !channelsChanged;
            }
            LOG.I("postChannelList", "saveChannels: " + channelSaveData.myChannelIds);
            ChannelManager.getInstance().saveChannels(channelSaveData);
        }
    }

    public void setChangeListener(ChannelChangeListener changeListener) {
        this.changeListener = changeListener;
    }

    public void commitAndFinish() {
        // While busy, a close request is dropped, not queued. The listener is told before the data
        // is saved and the fragment finishes.
        if (!isBusy()) {
            if (changeListener != null) {
                changeListener.onChannelsChanged(myChannels, myAdapter.getSelectedPosition(), myAdapter.isChanged());
            }
            saveChannels();
            finish();
        }
    }

    /**
     * Does nothing for an offset of 0. Otherwise it slides the lower container by offset over 400
     * ms. Then, 100 ms after the end, it turns that shift into a top margin equal to the user
     * container's new height and resets the translation to 0. animating is set at start and only
     * cleared by the move animation's end.
     */
    private void animateGridOffset(int offset, final boolean fromUser) {
        if (offset != 0) {
            AnimatorListenerAdapter listener = new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // The lower container uses a hardware layer only for removals, and only on
                    // devices where hardwareLayerEnabled is set.
                    if (hardwareLayerEnabled && fromUser) {
                        moreGridContainer.setLayerType(View.LAYER_TYPE_NONE, null);
                    }
                    getHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) moreGridContainer.getLayoutParams();
                            params.topMargin = userGridContainer.getHeight();
                            moreGridContainer.setLayoutParams(params);
                            moreGridContainer.setTranslationY(0);
                        }
                    }, 100);
                }

                @Override
                public void onAnimationStart(Animator animation) {
                    if (hardwareLayerEnabled && fromUser) {
                        moreGridContainer.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                    }
                    animating = true;
                }
            };

            float curTransY = moreGridContainer.getTranslationY();
            moreGridContainer.animate().translationY(curTransY + offset).setDuration(400).setListener(listener).start();
        }
    }

    /**
     * Writes into intArr the window position of the cell after the last item of a 4-column grid.
     * That is the next column of the same row, or, when the row is full, three cells left and one
     * row down. Example: with 8 items the last is in column 3, so the result is column 0 of the
     * next row. An empty grid gives the grid's own position.
     */
    public void computeLastItemLocation(GridView gridView, int[] intArr) {
        if (gridView.getCount() != 0) {
            if (gridView.getChildAt(gridView.getCount() - 1) != null) {
                gridView.getChildAt(gridView.getCount() - 1).getLocationInWindow(intArr);
            }
            if (gridView.getCount() % 4 == 0) {
                intArr[0] -= 3 * (gridView.getChildAt(0).getWidth() + ChannelGridConfig.horizontalSpacing);
                intArr[1] += gridView.getChildAt(0).getHeight() + ChannelGridConfig.verticalSpacing;
            } else {
                intArr[0] += gridView.getChildAt(0).getWidth() + ChannelGridConfig.horizontalSpacing;
            }
        } else {
            gridView.getLocationInWindow(intArr);
        }
    }

    /**
     * Gives how far the lower container moves. A removal leaving count%4==1 in the user grid drops
     * a row and gives minus one user row. An addition when count%4==0 starts a row and gives plus
     * one lower-grid row. Any other case gives 0. Example: removing with 9 channels gives
     * -(spacing+height), and with 10 it gives 0.
     */
    public int computeOffset(boolean fromUser) {
        int i = 0;
        if (fromUser || myChannelGrid.getCount() % 4 == 0) {
            if (!fromUser || myChannelGrid.getCount() % 4 == 1) {
                if (fromUser) {
                    i = -(ChannelGridConfig.verticalSpacing + myChannelGrid.getChildAt(0).getHeight());
                } else {
                    i = ChannelGridConfig.verticalSpacing + moreChannelGrid.getChildAt(0).getHeight();
                }
            }
        }
        return i;
    }


    /**
     * Applies the list change a move animation stands for once it ends, and keeps the user grid on
     * a hardware layer while it runs.
     */
    class MoveAnimatorListener extends AnimatorListenerAdapter {

        private boolean fromUser;
        private int position;
        private Channel item;

        public MoveAnimatorListener(boolean fromUser, int position, Channel item) {
            this.fromUser = fromUser;
            this.position = position;
            this.item = item;
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            // animating is cleared before anything else, so the manager is usable again even on
            // the early return below.
            animating = false;
            hasChanged = true;
            if (myChannels == null) {
                return;
            }
            if (!fromUser) {
                // If the channel is already in the user list, stop rolls the add back instead of
                // adding a duplicate.
                if (myChannels.contains(item)) {
                    stop();
                } else {
                    myChannels.add(item);
                    myAdapter.setChanged(true);
                    myAdapter.notifyDataSetChanged();
                    // The added channel leaves the "more" list.
                    moreChannels.remove(item);
                    moreAdapter.notifyDataSetChanged();
                }
            } else {
                // A removal of a channel that is no longer in the user list is rolled back the
                // same way.
                if (!myChannels.contains(item)) {
                    stop();
                } else {
                    myChannels.remove(item);
                    myAdapter.setChanged(true);
                    myAdapter.setSelectedPosition(-1);//顺位移动，无需切上
                    myAdapter.notifyDataSetChanged();
                    // The removed channel goes back to the end of the "more" list.
                    if (moreChannels != null && !moreChannels.contains(item)) {
                        moreChannels.add(item);
                        moreAdapter.notifyDataSetChanged();
                    }
                }
            }

            if (hardwareLayerEnabled) {
                ((GridView) myChannelGrid).setLayerType(View.LAYER_TYPE_NONE, null);
            }
        }

        @Override
        public void onAnimationStart(Animator animation) {
            if (hardwareLayerEnabled) {
                ((GridView) myChannelGrid).setLayerType(View.LAYER_TYPE_HARDWARE, null);
            }
        }

        private void stop() {

            // Finds the item's index by identity, falling back to 0 when it is absent.
            int size = moreChannels.size();
            int index = 0;
            for (int i = 0; i < size; i++) {
                if (moreChannels.get(i) == item) {
                    index = i;
                    break;
                }
            }
            boolean exist = false;
            size = moreChannels.size();
            for(int j=0; j< size; j++) {
                if(moreChannels.get(j).id.equalsIgnoreCase(item.id)) {
                    exist = true;
                    break;
                }
            }
            // Reinserts the item only when no channel with the same id, ignoring case, is present.
            // Then it takes the item out of the user list if it is there.
            if(!exist) {
                moreChannels.add(index, item);
            }

            moreAdapter.notifyDataSetChanged();
            if (myChannels.contains(item)) {
                myChannels.remove(item);
                myAdapter.notifyDataSetChanged();
            }

            if (hardwareLayerEnabled) {
                ((GridView) myChannelGrid).setLayerType(View.LAYER_TYPE_NONE, null);
            }
        }
    }
}
