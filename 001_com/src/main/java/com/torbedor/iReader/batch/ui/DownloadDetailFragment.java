/*
 * Shows the download entries of one item as a list and lets the user enter a manage mode to select
 * entries and delete them. The public update methods refresh the list, the delete bar, the manage
 * bar and the empty view with values passed in. User actions such as confirming a deletion or
 * selecting all go back to the presenter or the adapter. Entering or leaving manage mode animates
 * every visible row and the delete bar. The adapter's edit mode is switched when the first visible
 * row's animation ends. A handler message starts a CartoonDeleteTask behind a cancellable progress
 * dialog, and a later message hides the dialog and reloads the chapters.
 */
package com.torbedor.iReader.batch.ui;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.vellelor.iReaderFree.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.batch.adapter.DownloadDetailAdapter;
import com.torbedor.iReader.batch.model.DownloadData;
import com.torbedor.iReader.batch.presenter.DownloadDetailPresenter;
import com.torbedor.iReader.batch.ui.view.DeleteView;
import com.torbedor.iReader.batch.ui.view.EmptyView;
import com.torbedor.iReader.batch.ui.view.ManageView;
import com.torbedor.iReader.batch.ui.view.ThreeStateCheckBox;
import com.torbedor.iReader.cartoon.CartoonDeleteTask;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.view.widget.dialog.IDefaultFooterListener;

import java.util.ArrayList;
import java.util.List;

import tracking.BookActionTracker;

/**
 * 书籍下载详情页
 */
public class DownloadDetailFragment extends BaseFragment<DownloadDetailPresenter> {

    public static final String TAG = DownloadDetailFragment.class.getSimpleName();

    /**
     * These views are assigned in onViewCreated, so they are null before the view exists;
     * updateData returns early in that case.
     */
    private RecyclerView recyclerView;
    private DeleteView   deleteView;
    private ManageView   manageView;
    private EmptyView    emptyView;

    private DownloadDetailAdapter adapter;

    /**
     * Holds the task started by the latest message 201, so the progress dialog's cancel callback
     * can reach it; it is null until the first such message.
     */
    private CartoonDeleteTask downloadTask;

    public DownloadDetailFragment() {
        // The presenter is created here, so mPresenter is already set before any view callback or
        // handler message uses it.
        setPresenter(new DownloadDetailPresenter(this));
    }

    /**
     * 显示删除的弹窗
     *
     * @param downloadData
     */
    public void showDeleteDialog(DownloadData downloadData) {

        // Asks about one entry; only event 11 forwards downloadData to the presenter, and every
        // other event closes the dialog without changes.
        String msg = APP.getString(R.string.download_delete_items);

        APP.showDialog(APP.getString(R.string.ask_tital), msg, R.array.alert_btn_delete, new IDefaultFooterListener() {
            @Override
            public void onEvent(int msgType, Object object) {
                // 11: 确认删除, 12: 取消
                switch (msgType) {
                    case 11:
                        mPresenter.deleteChapter(downloadData);
                        break;
                    case 12:
                    default:
                        break;
                }
            }
        }, null);
    }

    /**
     * 显示空界面
     */
    public void showEmptyView() {
        // Every other part of the screen is hidden before the empty view is shown, and then the
        // base class's finish() is called.
        deleteView.setVisibility(View.GONE);
        manageView.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
        finish();
    }

    /**
     * 显示或隐藏删除进度弹窗
     *
     * @param show
     */
    public void toggleProgressDialog(boolean show) {
        if (show) {
            showProgressDialog(getString(R.string.message_delete_process));
        } else {
            hideProgressDialog();
        }
    }

    /**
     * 更新被选中的书籍数量
     *
     * @param count
     */
    public void updateDeleteCount(int count) {
        // A negative count is ignored, so the delete bar keeps the value it showed before.
        if (count >= 0) {
            deleteView.setCount(count);
        }
    }

    /**
     * 设置全选状态
     *
     * @param isSelectAll
     */
    public void setManageMode(boolean isSelectAll) {
        // Only the manage bar's select-all state changes here; the adapter's checked rows are left
        // as they are.
        manageView.setAllSelected(isSelectAll);
    }

    /**
     * 更新界面上的列表数据
     *
     * @param data
     * @param count 章节数
     * @param title 标题
     */
    public void updateData(List<? extends DownloadData> data, int count, String title) {
        // Guards calls that arrive before onViewCreated, when the views are still null.
        if (deleteView == null || manageView == null) {
            return;
        }

        if (deleteView.getVisibility() == View.VISIBLE && manageView.isAllSelected()) {
            deleteView.setCount(data.size());
        }

        // The current select-all flag is passed along with the new data, and a full rebind
        // follows.
        adapter.setData(data, manageView.isAllSelected());
        adapter.notifyDataSetChanged();

        // The delete bar ends up showing the adapter's checked count, and the adapter's counter is
        // then reset for the next pass.
        deleteView.setCount(adapter.getCheckedCount());
        adapter.resetCheckedCount();

        // The manage bar receives the chapter count, the title and the presenter's type together.
        manageView.updateInfo(count, title, mPresenter.getType());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_download_detail, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = view.findViewById(R.id.recycler_view_album_detail);
        manageView = view.findViewById(R.id.manage_view_album_detail);
        deleteView = view.findViewById(R.id.delete_view);
        // Unlike the other views, this one is looked up through the base class's findViewById
        // rather than on the inflated view.
        emptyView = (EmptyView) findViewById(R.id.download_detail_empty_view);
        adapter = new DownloadDetailAdapter(getActivity(), mPresenter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);

        // Enables the manage bar; its listener below handles entering and leaving manage mode and
        // select-all.
        manageView.setManageEnabled(true);
        manageView.setListener(new ManageView.ManageViewListener() {
            @Override
            public void onEnterManage() {
                showCheckBoxes();
                // Manage clicks are tracked only when the presenter's type is 28.
                if (28 == mPresenter.getType()) {
                    BookActionTracker.trackManageClick(mPresenter.getBookId());
                }
            }

            @Override
            public void onExitManage() {
                hideCheckBoxes();
            }

            @Override
            public void onSelectAll(boolean isSelectAll) {
                // The adapter's state changes first, then the check boxes of the rows on screen
                // are set directly (1 when selecting all, 0 otherwise) so they change at once, and
                // a full rebind follows 200 ms later.
                adapter.selectAll(isSelectAll);
                LinearLayoutManager lm = (LinearLayoutManager) recyclerView.getLayoutManager();
                int first = lm.findFirstVisibleItemPosition();
                int last = lm.findLastVisibleItemPosition();
                for (int i = first; i <= last; i++) {
                    View item = lm.findViewByPosition(i);
                    // A position in the visible range can still have no attached view; such rows
                    // are skipped and get their state from the delayed rebind.
                    if (item == null) {
                        continue;
                    }
                    ThreeStateCheckBox checkBox = (ThreeStateCheckBox) item.findViewById(R.id.cb_download);
                    checkBox.setCheckState(isSelectAll ? 1 : 0);
                }
                getHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        adapter.notifyDataSetChanged();
                    }
                }, 200);
            }

            // Start, pause and sort actions do nothing on this screen.
            @Override
            public void onStartAll() {

            }

            @Override
            public void onPauseAll() {

            }

            @Override
            public void onSortChange() {

            }

        });

        deleteView.setVisibility(View.GONE);
        deleteView.setOnClickListener(new View.OnClickListener() {
            @SensorsDataInstrumented
            @Override
            public void onClick(View v) {
                // The checked items are captured before the dialog opens, so confirming deletes
                // exactly the rows that were checked at click time.
                final List<DownloadData> chapterIds = adapter.getCheckedItems();
                // With nothing checked, the click is only recorded and no dialog is shown.
                if (chapterIds.isEmpty()) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }

                if (28 == mPresenter.getType()) {
                    BookActionTracker.trackDeleteClick(mPresenter.getBookId());
                }
                APP.showDialog(APP.getString(R.string.ask_tital), APP.getString(R.string.download_delete_items), R.array.alert_btn_delete, new IDefaultFooterListener() {
                    @Override
                    public void onEvent(int msgType, Object object) {
                        // 11: 确认删除, 12: 取消
                        switch (msgType) {
                            case 11:
                                mPresenter.deleteChapters(chapterIds);
                                break;
                            case 12:
                            default:
                                break;
                        }
                    }
                }, null);
                // Each path out of onClick records the click with the analytics helper.
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    /**
     * 展示复选框的动画
     */
    private void showCheckBoxes() {
        // Only rows currently on screen are animated; rows bound later depend on the adapter's
        // edit mode.
        final LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        final int first = layoutManager.findFirstVisibleItemPosition();
        int last = layoutManager.findLastVisibleItemPosition();
        for (int i = first; i <= last; i++) {
            final int itemPosition = i;
            final View item = layoutManager.findViewByPosition(itemPosition);
            if (item == null) {
                continue;
            }
            final ThreeStateCheckBox checkBox = (ThreeStateCheckBox) item.findViewById(R.id.cb_download);
            final LinearLayout section = (LinearLayout) item.findViewById(R.id.ll_download_content);
            checkBox.setVisibility(View.VISIBLE);
            // Alpha is set to 0 before the delayed fade-in, so the check box does not flash fully
            // drawn during the first 100 ms.
            checkBox.setAlpha(0);

            // The row content slides right by the download_manage_view_height dimension to make
            // room for the check box. The set's 200 ms duration replaces each child's duration,
            // but the start delays remain. As a result, the slide runs from 0 to 200 ms and the
            // check box grows and fades in from 100 to 300 ms.
            ObjectAnimator openAnimator = ObjectAnimator.ofFloat(section, "translationX", new float[]{0, getResources().getDimensionPixelSize(R.dimen.download_manage_view_height)});
            ObjectAnimator checkBoxScaleX = ObjectAnimator.ofFloat(checkBox, "scaleX", new float[]{0, 1});
            ObjectAnimator checkBoxScaleY = ObjectAnimator.ofFloat(checkBox, "scaleY", new float[]{0, 1});
            ObjectAnimator checkBoxAlpha = ObjectAnimator.ofFloat(checkBox, "alpha", new float[]{0, 1});
            checkBoxScaleX.setStartDelay(100);
            checkBoxScaleY.setStartDelay(100);
            checkBoxAlpha.setStartDelay(100);

            AnimatorSet set = new AnimatorSet();
            set.playTogether(new Animator[]{openAnimator, checkBoxScaleX, checkBoxScaleY, checkBoxAlpha});
            set.setDuration(200);
            set.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    // The presenter is suppressed for as long as a row is animating, and it is
                    // released when the animation ends.
                    mPresenter.setSuppressed(true);
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Only the first visible row's listener switches the adapter into edit mode
                    // and zeroes the delete count, so this happens once per toggle rather than
                    // once per row.
                    if (itemPosition == first) {
                        adapter.setEditMode(true);
                        deleteView.setCount(0);
                    }
                    checkBox.setVisibility(View.VISIBLE);
                    mPresenter.setSuppressed(false);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    checkBox.setVisibility(View.VISIBLE);
                }
            });
            set.start();
        }
        // The delete bar is made visible first and then slides up from 53 dp below its resting
        // place to 0 over 200 ms.
        deleteView.setVisibility(View.VISIBLE);
        ObjectAnimator animator = ObjectAnimator.ofFloat(deleteView, "translationY", new float[]{Util.dipToPixel(IreaderApplication.getInstance(), 53), 0});
        animator.setDuration(200).addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                deleteView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                deleteView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        animator.start();
    }

    /**
     * 隐藏复选框的动画
     */
    private void hideCheckBoxes() {
        // This mirrors showCheckBoxes, but with no start delays, so the check boxes shrink and the
        // content slides back over the same 200 ms.
        final LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        final int first = layoutManager.findFirstVisibleItemPosition();
        int last = layoutManager.findLastVisibleItemPosition();
        for (int i = first; i <= last; i++) {
            final int itemPosition = i;
            final View item = layoutManager.findViewByPosition(itemPosition);
            if (item == null) {
                continue;
            }
            final ThreeStateCheckBox checkBox = (ThreeStateCheckBox) item.findViewById(R.id.cb_download);
            final LinearLayout section = (LinearLayout) item.findViewById(R.id.ll_download_content);

            ObjectAnimator checkBoxScaleX = ObjectAnimator.ofFloat(checkBox, "scaleX", new float[]{1, 0});
            ObjectAnimator checkBoxScaleY = ObjectAnimator.ofFloat(checkBox, "scaleY", new float[]{1, 0});
            ObjectAnimator checkBoxAlpha = ObjectAnimator.ofFloat(checkBox, "alpha", new float[]{1, 0});
            ObjectAnimator openAnimator = ObjectAnimator.ofFloat(section, "translationX", new float[]{getResources().getDimensionPixelSize(R.dimen.download_manage_view_height), 0});

            AnimatorSet set = new AnimatorSet();
            set.playTogether(new Animator[]{checkBoxScaleX, checkBoxScaleY, checkBoxAlpha, openAnimator});
            set.setDuration(200);
            set.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    mPresenter.setSuppressed(true);
                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Once per toggle, the first visible row's listener leaves edit mode, resets
                    // the adapter's checked count and resets the manage bar.
                    if (itemPosition == first) {
                        adapter.setEditMode(false);
                        adapter.resetCheckedCount();
                        manageView.resetManageState();
                    }
                    mPresenter.setSuppressed(false);
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }
            });
            set.start();
        }
        // The delete bar slides 53 dp down and is set to GONE only when the slide ends, so it
        // stays visible while it moves.
        ObjectAnimator animator = ObjectAnimator.ofFloat(deleteView, "translationY", new float[]{0, Util.dipToPixel(IreaderApplication.getInstance(), 53)});
        animator.setDuration(200).addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                deleteView.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animator.start();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void assembleToolbar() {
        // The title comes from the presenter, and the right padding is widened by 50 dp on top of
        // its current value.
        mToolbar.setTitle(mPresenter.getTitle());
        mToolbar.setPadding(mToolbar.getPaddingLeft(), mToolbar.getPaddingTop(), mToolbar.getPaddingRight() + Util.dipToPixel(getActivity(), 50), mToolbar.getPaddingBottom());
    }

    public void onException(Exception e) {

    }

    /**
     * 列表滚动到指定章节
     */
    public void updateChapterIndex(int position) {
        // Negative positions, and calls made before the list exists, are ignored.
        if (recyclerView != null && position >= 0) {
            recyclerView.scrollToPosition(position);
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        boolean processed = false;
        switch (msg.what) {
            // Message 201 expects msg.obj to be an ArrayList passed as is to CartoonDeleteTask.
            // The delete progress dialog is swapped for a cancellable one. Its cancel callback
            // reads downloadTask at cancel time, so it reaches the task assigned just after the
            // dialog is shown.
            case 201:
                processed = true;
                toggleProgressDialog(false);
                APP.showProgressDialog(getString(R.string.dealing_tip), new APP.ProgressCancelListener() {
                    @Override
                    public void onCancel(Object msg) {
                        if (downloadTask != null) {
                            downloadTask.cancel();
                        }
                    }
                }, null);

                downloadTask = new CartoonDeleteTask(mPresenter.getBookId(), (ArrayList) msg.obj);
                downloadTask.start();
                break;
            // Message 202 closes the progress dialog and has the presenter reload the chapter
            // list.
            case 202:
                processed = true;
                hideProgressDialog();
                mPresenter.reloadChapters();
                break;
            default:
                break;
        }
        // Messages not handled here fall through to the base class.
        return processed || super.handleMessage(msg);
    }

    @Override
    public boolean onBackPress() {
        // In manage mode, Back leaves it at once without the hide animation, hides the delete bar
        // and consumes the event; otherwise the base class decides.
        if (manageView.isManageMode()) {
            manageView.exitManageMode();
            manageView.resetManageState();
            adapter.setEditMode(false);
            deleteView.setVisibility(View.GONE);
            return true;
        }
        return super.onBackPress();
    }
}
