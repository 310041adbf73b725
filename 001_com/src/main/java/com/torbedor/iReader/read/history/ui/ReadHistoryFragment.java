/*
 * Shows the user's reading history as a list split into tag tabs ("阅读", "听书", optionally "短剧",
 * "漫画"), with an in-page search box, an edit mode for multi-select deletion and a reading-task
 * status panel. The ReadHistoryPresenter built in the constructor owns the data: the fragment
 * forwards tag changes and search text to it through setSelectedTag, and the presenter calls back
 * with setHistoryList, enterEditMode, toggleSelectAll, showDeleteDialog and the count updates.
 * Views are looked up in initView, which onViewCreated calls, so most methods rely on
 * onViewCreated having run. Edit mode and search mode are derived from view state (floating
 * manager bars present, search layout shown), and back or navigation presses leave edit mode
 * first, then search mode.
 */
package com.torbedor.iReader.read.history.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.vellelor.iReaderFree.R;
import com.dj.api.component.ui.EmptyUI;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.app.ACTION;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.api.ApiMgr;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.bookshelf.coldread.ColdReadIxdaTraMgr;
import com.torbedor.iReader.bookshelf.coldread.FileItemClickListener;
import com.torbedor.iReader.bookshelf.ui.BookSHUtil;
import com.torbedor.iReader.plugin.MineRely;
import com.torbedor.iReader.plugin.PluginFactory;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.history.model.ReadHistoryModel;
import com.torbedor.iReader.read.util.TaskStatusLayoutManager;
import com.torbedor.iReader.theme.loader.ThemeManager;
import com.torbedor.iReader.tools.ABTestUtil;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.view.widget.dialog.IDefaultFooterListener;
import com.torbedor.iReader.widget.MgrBottomReadHistoryView;
import com.torbedor.iReader.widget.MgrTopReadHistoryView;

import anim.AnimationHelper;

import readhistory.ReadHistoryPresenter;

import app.gold.ContinueReadCoinManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import org.json.JSONObject;

public class ReadHistoryFragment extends BaseFragment<ReadHistoryPresenter> implements FileItemClickListener {
	/**
	 * Owns the list models and the edit-mode selection; created in initRecyclerViews and replaced
	 * with fresh models on each setHistoryList call.
	 */
	private ReadHistoryAdapter  historyAdapter;
	private RecyclerView        recyclerView;
	/**
	 * Receives the indices of uiType 4 rows on each setHistoryList so those rows stick while
	 * scrolling.
	 */
	private StickyItemDecoration stickyDecoration;
	private LinearLayout        contentLayout;
	private EmptyUI             emptyUI;
	private TextView            emptyTextView;
	private LinearLayout        managerLayout;
	private ImageView           managerIcon;
	private RecyclerView        styleRecyclerView;
	private ReadHistoryTagAdapter tagAdapter;
	/**
	 * Duration for the manager-layout height animation only; the bar slide animations pass their
	 * own 200L literals.
	 */
	public static final long ANIMATION_DURATION = 200L;

	private LinearLayout taskStatusLayout;
	private ViewGroup    headerLayout;
	private NestedScrollView scrollView;
	private TaskStatusLayoutManager taskStatusManager;
	private InputMethodManager      inputMethodManager;
	private EditText searchEdit;
	private View     searchLayout;
	private View     searchClearButton;
	private View     searchButton;
	/**
	 * The floating top and bottom edit bars; isEditing is true while either is non-null, and
	 * exitEditMode nulls them only when their slide-out animations end.
	 */
	private MgrTopReadHistoryView    topManagerView;
	private MgrBottomReadHistoryView bottomManagerView;
	private ViewGroup                rootLayout;

	/**
	 * The presenter is attached here, before any lifecycle callback, because onCreateView,
	 * initView and the listeners all reach it through mPresenter.
	 */
	public ReadHistoryFragment() {
		super();
		setPresenter(new ReadHistoryPresenter(this));
	}

	/**
	 * Sticky indices are gathered before the extra item is appended, so they point at the caller's
	 * rows; for uiTypes [4,1,1,4,1] indexList is [0,3] and a uiType 5 model is then added at index
	 * 5. The append changes the caller's list itself and happens only when it already had rows, so
	 * a non-empty input always ends in showList, while null or empty ends in showEmptyState.
	 */
	public void setHistoryList(List<ReadHistoryModel> list, String bookNameFilter) {
		ArrayList<Integer> indexList = new ArrayList<>();
		if(list != null && list.size() > 0){
			for (int i = 0; i < list.size(); i++) {
				if (list.get(i).uiType == 4) {
					indexList.add(i);
				}
			}
			ReadHistoryModel item = new ReadHistoryModel();
			item.uiType = 5;
			list.add(item);
		}
		// The page source is refreshed from the currently selected tag on every new data set, so
		// the adapter's tracking reflects the tab that produced the data.
		if (historyAdapter != null) historyAdapter.setPageSource(getCurrentTag());
		historyAdapter.setModels(list);
		stickyDecoration.setStickyPositions(indexList);
		historyAdapter.notifyDataSetChanged();
		if (list != null && !list.isEmpty()) {
			showList();
		} else {
			showEmptyState();
		}
	}

	/**
	 * Safe to call off the main thread: the notify is posted to the UI thread, and nothing happens
	 * before initRecyclerViews has created the adapter.
	 */
	public void refreshAdapter(){
		if (historyAdapter != null) {
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					RecyclerView.Adapter adapter = recyclerView.getAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
			});
		}
	}

	/**
	 * 进入编辑模式
	 *
	 * @param tipAction 操作类型
	 * @param positions 初始选中状态的item信息
	 */
	public void enterEditMode(String tipAction, int... positions) {
		// rootLayout is set in initView, so calls before the view exists return without entering
		// edit mode.
		if (rootLayout == null) {
			return;
		}
		// 埋点：点击管理按钮
		try {
			JSONObject jo = new JSONObject();
			jo.put("position", "管理");
			jo.put("item_type", "button");
			if (!TextUtils.isEmpty(tipAction)) {
				jo.put("action", tipAction);
			}
			MineRely.sensorsTrack("click_Item", jo);
			ReadHistoryPresenter.trackItemClick("","","管理", "button", mPresenter.previousPage, getCurrentTag());
		} catch (Exception e) {
		}
		// The keyboard is hidden first because edit mode can be entered while the search box has
		// focus.
		hideKeyboard();
		APP.removeMessage(920046);
		APP.sendMessage(920046, 0, 0);
		APP.sendEmptyMessage(102002);
		// The positions become the initial selection, and positions.length seeds the counters
		// below, so duplicate positions would overcount the tip.
		historyAdapter.setEditMode(true);
		historyAdapter.selectPositions(positions);
		historyAdapter.notifyDataSetChanged();
		final MgrTopReadHistoryView topLayout = new MgrTopReadHistoryView(getContext());
		topLayout.setOnClickListener(null);
		topLayout.setActionListener(mPresenter);
		// The top bar takes the toolbar's height, and immersive pages add status-bar padding so
		// the title sits below the status bar.
		RelativeLayout.LayoutParams lp =
				new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
												mToolbar.getHeight());
		topLayout.setPadding(0, getIsImmersive() ? Util.getStatusBarHeight() : 0, 0, 0);
		// In title-bar style the bars are placed inside rootLayout; otherwise they are added over
		// the whole activity content and the list background is forced to white.
		if (mPresenter.isShowTitleBarStyle()) {
			topLayout.setTitleTextColor(APP.getResources().getColor(R.color.edit_font_color));
			topLayout.setBackgroundColor(getBackgroundColor());
			rootLayout.addView(topLayout, lp);
		} else {
			topLayout.setTitleTextColor(APP.getResources().getColor(R.color.edit_font_color));
			topLayout.setBackgroundColor(Color.WHITE);
			if (recyclerView != null) {
				recyclerView.setBackgroundColor(Color.WHITE);
			}
			getActivity().addContentView(topLayout, lp);
		}
		// Passing true shrinks the manager row to zero height while the bars slide in.
		animateManagerLayout(true);
		// The top bar fades in while moving from one toolbar height above to its final place, over
		// 200 ms.
		AnimationHelper.animateAlphaTranslationY(topLayout, 0, 1, -mToolbar.getHeight(), 0, 200L, null);
		int bottomHeight =
				getResources().getDimensionPixelSize(R.dimen.bottom_edit_layout_height);
		final MgrBottomReadHistoryView bottomLayout = new MgrBottomReadHistoryView(getContext());
		bottomLayout.setOnClickListener(null);
		bottomLayout.setDeleteListener(mPresenter);
		bottomLayout.setSelectAllListener(mPresenter);
		if (mPresenter.isShowTitleBarStyle()) {
			RelativeLayout.LayoutParams lpBottom = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, bottomHeight);
			lpBottom.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			bottomLayout.setBackground(APP.getResources().getDrawable(R.drawable.shape_cloud_bottom_layout_bg));
			rootLayout.addView(bottomLayout, lpBottom);
		} else {
			bottomLayout.setBackgroundColor(APP.getResources().getColor(R.color.color_f5f5f5));
			FrameLayout.LayoutParams params =
					new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, bottomHeight, Gravity.BOTTOM);
			getActivity().addContentView(bottomLayout, params);
		}
		AnimationHelper.animateAlphaTranslationY(bottomLayout, 0, 1, bottomHeight, 0, 200L, null);
		// Only in title-bar style, where the bottom bar sits inside rootLayout, is bottom padding
		// added so the last rows can scroll above the bar.
		recyclerView.setPadding(0, 0, 0, mPresenter.isShowTitleBarStyle()  ? bottomHeight : 0);
		this.topManagerView = topLayout;
		this.bottomManagerView = bottomLayout;
		updateSelectedCount(positions.length);
		// Select-all is disabled when there is nothing selectable, for example a list containing
		// only non-selectable rows.
		bottomLayout.setSelectAllEnabled(historyAdapter.getSelectableCount() == 0 ? false : true);
	}

	/**
	 * 启动搜索界面
	 */
	public void launchSearch() {
		// A second call while the search layout is shown does nothing, so the animations never
		// restart mid-way.
		if (isSearching()) {
			return;
		}
		searchLayout.setVisibility(View.VISIBLE);
		// Before the first layout pass the edit text reports width 0, so the expected width is
		// estimated as display width minus 106 dp; the pivot at that right edge makes the box grow
		// leftwards.
		int width = searchEdit.getWidth() <= 0 ? DeviceInfor.DisplayWidth() - Util.dipToPixel(getContext(), 106) : searchEdit.getWidth();
		ObjectAnimator trans = ObjectAnimator.ofFloat(searchEdit, "scaleX", 0.0f, 1.0f);
		searchEdit.setPivotX(width);
		searchEdit.setPivotY(0);
		trans.setDuration(300);
		trans.setInterpolator(new DecelerateInterpolator());
		trans.start();
		ObjectAnimator trans2 = ObjectAnimator.ofFloat(searchLayout, "alpha", 0.0f, 1.0f);
		trans2.setDuration(300);
		trans2.start();
		// Toolbar menu items are hidden while searching and restored by exitSearchMode after 200
		// ms.
		setMenuItemsVisible(false);
		// The keyboard is requested after the 300 ms scale and fade finish, once the edit text is
		// fully visible and can take focus.
		getHandler().postDelayed(new Runnable() {
			@Override
			public void run() {
				showKeyboard();
			}
		}, 300);
	}

	public void launchSearchPlugin() {
		// 埋点：点击搜索按钮
		try {
			JSONObject jo = new JSONObject();
			jo.put("item_type", "button");
			jo.put("position", "搜索");
			MineRely.sensorsTrack("click_Item", jo);
			ReadHistoryPresenter.trackItemClick("","","搜索", "button", mPresenter.previousPage, getCurrentTag());
		} catch (Exception e) {
		}
		// The toolbar search opens the separate search plugin; the in-page search box is only
		// opened through launchSearch.
		PluginFactory.launchSearchPlugin(getActivity(), 0);
	}

	/**
	 * 退出编辑模式
	 */
	public void exitEditMode() {
		// Bottom padding is cleared at once, while the bars stay attached until their 200 ms
		// fade-out ends, so isEditing remains true during that time.
		historyAdapter.setEditMode(false);
		historyAdapter.notifyDataSetChanged();
		recyclerView.setPadding(0, 0, 0, 0);
		APP.removeMessage(920046);
		APP.sendMessage(920046, 1, 0);
		// The top bar slides up by its own height; a missing top bar gives height 0, which also
		// becomes the bottom bar's slide distance.
		int height = topManagerView != null ? topManagerView.getHeight() : 0;
		if (topManagerView != null) {
			AnimationHelper.animateAlphaTranslationY(topManagerView, 1, 0, 0, -height, 200L, new AnimatorListenerAdapter() {

				@Override
				public void onAnimationEnd(Animator animation) {
					BookSHUtil.removeFromParent(topManagerView);
					topManagerView = null;
				}
			});
		}
		// Passing false grows the manager row back to its full dimension height.
		animateManagerLayout(false);
		AnimationHelper.animateAlphaTranslationY(bottomManagerView, 1, 0, 0, height, 200L, new AnimatorListenerAdapter() {

			@Override
			public void onAnimationEnd(Animator animation) {
				BookSHUtil.removeFromParent(bottomManagerView);
				bottomManagerView = null;
			}
		});
	}

	/**
	 * 退出搜索模式
	 */
	public void exitSearchMode() {
		// isSearching reads searchLayout.isShown, so calling this again within the 300 ms exit
		// delay starts a second exit animation.
		if (!isSearching()) {
			return;
		}
		ObjectAnimator trans = ObjectAnimator.ofFloat(searchEdit, "scaleX", 1.0f, 0.0f);
		searchEdit.setPivotX(searchEdit.getWidth());
		searchEdit.setPivotY(0);
		trans.setDuration(300);
		trans.setInterpolator(new DecelerateInterpolator());
		trans.start();
		ObjectAnimator trans2 = ObjectAnimator.ofFloat(searchLayout, "alpha", 1.0f, 0.0f);
		trans2.setDuration(300);
		trans2.start();
		getHandler().postDelayed(new Runnable() {
			@Override
			public void run() {
				setMenuItemsVisible(true);
			}
		}, 200);
		getHandler().postDelayed(new Runnable() {
			@Override
			public void run() {
				// The text is cleared only when non-empty. Clearing fires afterTextChanged, which
				// reloads the selected tab.
				if(!TextUtils.isEmpty(searchEdit.getText())) {
					searchEdit.setText("");
				}
				searchLayout.setVisibility(View.GONE);
				hideKeyboard();
			}
		}, 300);
	}

	/**
	 * Title-bar style uses a white page background; otherwise it is transparent so whatever is
	 * behind the fragment shows through.
	 */
	public int getBackgroundColor() {
		if (mPresenter.isShowTitleBarStyle() ) {
			return APP.getResources().getColor(R.color.white);
		} else {
			return APP.getResources().getColor(R.color.transparent);
		}
	}

	/**
	 * Returns "" until initRecyclerViews has created the tag adapter.
	 */
	public String getCurrentTag() {
		if (tagAdapter != null) {
			return tagAdapter.getSelectedTag();
		}
		return "";
	}
	/**
	 * Assumes the history adapter exists, so this is only valid after the view has been created.
	 */
	public Set<ReadHistoryModel> getSelectedModels() {

		return historyAdapter.getSelectedModels();
	}


	@Override
	public void assembleToolbar() {
		super.assembleToolbar();
		// The inflated menu includes the search item that onToolMenuItemClick routes to
		// launchSearchPlugin.
		mToolbar.inflateMenu(R.menu.menu_read_histoary);
		mToolbar.setTitle(R.string.read_history);
		// ZYToolbar always centres its title.
		mToolbar.setOnMenuItemClickListener(null);
	}

	/**
	 * Edit mode is derived from the bars rather than a flag, so it stays true until both slide-out
	 * animations have removed them.
	 */
	public boolean isEditing() {
		return topManagerView != null || bottomManagerView != null;
	}

	/**
	 * isShown is true only while the layout and all its ancestors are visible and attached, so a
	 * hidden or detached fragment never counts as searching.
	 */
	public boolean isSearching() {
		return searchLayout.isShown();
	}

	@Override
	protected String getFragmentScreenName() {

		return APP.getString(R.string.read_history);
	}

	@Override
	protected String getFragmentTitle() {

		return APP.getString(R.string.read_history);
	}

	@Override
	protected IntentFilter getIntentFilter() {

		return ACTION.getIntentFilter("dj.action.read.history.change");
	}

	/**
	 * Only the read-history change broadcast is acted on; it marks the account as changed on the
	 * presenter, and only while the presenter still has its view attached.
	 */
	@Override
	protected void handlerReceive(Context context, Intent intent) {

		super.handlerReceive(context, intent);
		if (intent != null && !TextUtils.isEmpty(intent.getAction())) {
			if ("dj.action.read.history.change".equals(intent.getAction())) {
				if (mPresenter != null && mPresenter.isViewAttached()) {
					mPresenter.setAccountChanged(true);
				}
			}
		}
	}

	public void notifyAdapterChanged() {
		RecyclerView.Adapter adapter = recyclerView.getAdapter();
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Every row whose bookId matches gets isDowning cleared and a partial rebind with the
	 * "refresh_add_shelf_button" payload, so only that part of the row redraws.
	 */
	public void refreshShelfButton(String bookId) {
		List<ReadHistoryModel> list = historyAdapter.getModels();
		int size = historyAdapter.getItemCount();
		for (int i = 0; i < size; i ++) {
			ReadHistoryModel model = list.get(i);
			if (model != null && !TextUtils.isEmpty(model.bookId) && model.bookId.equals(bookId)) {
				model.isDowning = false;
				historyAdapter.notifyItemChanged(i, "refresh_add_shelf_button");
			}
		}
	}

	/**
	 * Rebuilds the tabs when the short-drama feature toggles; e.g. with "短剧" selected and the
	 * feature switched off the list is [阅读, 听书, 漫画], so the selection falls back to "阅读" and the
	 * list scrolls to the top.
	 */
	@Override
	public void onIxdaTraStateChanged() {
		if (tagAdapter != null) {
			ArrayList<String> tagList = new ArrayList<>();
			tagList.add("阅读");
			tagList.add("听书");
			if(ColdReadIxdaTraMgr.INSTANCE.isIxdaTraEnabled()) {
				tagList.add("短剧");
			}
			tagList.add("漫画");

			String selectedTag = mPresenter.getSelectedTag();
			// setData receives the old selection first; the corrected selection is applied to both
			// presenter and adapter right after.
			tagAdapter.setData(tagList, selectedTag, mPresenter.isShowTitleBarStyle());
			String newSelectedTag;
			if (tagList.contains(selectedTag)) {
				newSelectedTag = selectedTag;
			} else {
				newSelectedTag = "阅读";
			}
			mPresenter.setSelectedTag(newSelectedTag);
			if (tagAdapter != null) {
				tagAdapter.setSelectedTag(newSelectedTag);
			}
			if (recyclerView != null) {
				recyclerView.scrollToPosition(0);
			}
		}
	}

	@Override
	public boolean onBackPress() {
		// Edit mode is checked before search so a back press closes the innermost state first; the
		// back press is consumed in both cases.
		if (isEditing()) {
			exitEditMode();
			return true;
		} else if (isSearching()) {
			exitSearchMode();
			return true;
		} else {
			return super.onBackPress();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		// The page-show event is sent on every view creation, including recreations.
		Map<String, String> event = new HashMap<>();
		event.put("page_type", "reading_log");
		event.put("page_name", "阅读记录页");
		event.put("cli_res_type", "show");

		BEvent.showEvent(event,true,null);

		// The layout depends on the "previous_page" argument: "阅读记录_书架" picks the bookshelf
		// layout, and any other value, or a missing key (default "阅读记录_我的"), picks the standard
		// one. getArguments must not be null here.
		int layoutId = "阅读记录_书架".equals(getArguments().getString("previous_page", "阅读记录_我的")) ? R.layout.fragment_read_history_from_bookshelf : R.layout.fragment_read_history;
        return inflater.inflate(layoutId, null);
	}

	@Override
	public void onDestroy() {

		// The keyboard is hidden while the edit text still has a window token, and the listener
		// added in onViewCreated is removed so the manager stops calling a destroyed fragment.
		hideKeyboard();
		super.onDestroy();
		ColdReadIxdaTraMgr.INSTANCE.removeListener(this);
	}

	@Override
	public void onNavigationClick(View v) {

		if (isEditing()) {
			exitEditMode();
		} else if (isSearching()) {
			exitSearchMode();
		} else {
			super.onNavigationClick(v);
		}
	}

	@Override
	public void onResume() {
		// The page type and name are assigned before super.onResume so they are already set when
		// the base class resumes.
		mPageType = "jilu";
		mPage = "记录页";
		super.onResume();
		refreshTaskStatus();
	}

	/**
	 * Runs only when the read-task experiment is on and "阅读" is selected; then an existing manager
	 * is refreshed or the panel is built, and configs are requested while awards remain unclaimed.
	 * Any other tab hides the panel and clears the scroll background.
	 */
	private void refreshTaskStatus() {
		if (ABTestUtil.isReadTaskEnabled() && tagAdapter.getSelectedTag().equals("阅读")) {
			if(!TaskStatusLayoutManager.TaskAwardStatus.isAllClaimed()) {
				if(taskStatusManager!=null) {
					taskStatusManager.refreshView(true);
					requestTaskStatus();
				} else {
					updateTaskStatusLayout();
					requestTaskStatus();
				}
			} else{
				scrollView.setBackgroundColor(APP.getResources().getColor(R.color.transparent));
				if(taskStatusManager!=null) {
					taskStatusManager.refreshView(true);
				}
			}
		} else {
			if (taskStatusLayout != null) {
				taskStatusLayout.setVisibility(View.GONE);
			}
			scrollView.setBackgroundColor(APP.getResources().getColor(R.color.transparent));
		}

	}

	@Override
	public boolean onToolMenuItemClick(MenuItem item) {
		// Rapid repeat taps are consumed without action.
		if (Util.inQuickClick()) {
			return true;
		}
		if (item.getItemId() == R.id.menu_search_id) {
			launchSearchPlugin();
		}
		return super.onToolMenuItemClick(item);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initView();
		ColdReadIxdaTraMgr.INSTANCE.addListener(this);
	}

	private void initView(){
		rootLayout = (ViewGroup) findViewById(R.id.rl_root);
		rootLayout.setBackgroundColor(Color.WHITE);
        rootLayout.setBackgroundColor(getBackgroundColor());
		headerLayout = (ViewGroup) findViewById(R.id.fl_header);
		scrollView = (NestedScrollView) findViewById(R.id.scrollView);
		headerLayout.setVisibility(mPresenter.isShowTitleBarStyle() ? View.VISIBLE :View.INVISIBLE );
	    initSearchView();
		initRecyclerViews();
	}

	private float randomFactor() {

		return (new Random().nextInt(5) + 95) / 100.0f; //[0.95 - 0.99]
	}

	/**
	 * Affects every item of the toolbar menu, used to hide them while the search box is open.
	 */
	private void setMenuItemsVisible(final boolean visible) {

		Menu menu = mToolbar.getMenu();
		int size = menu.size();
		for (int i = 0; i < size; i++) {
			MenuItem item = menu.getItem(i);
			item.setVisible(visible);
		}
	}

	/**
	 * 展示删除确认弹窗
	 */
	public void showDeleteDialog() {
		// The dialog title and message switch to drama wording on the "短剧" tab.
		boolean isDrama = isDramaTab();
		String title = APP.getString(isDrama ? R.string.remove_drama : R.string.remove_book);
		String content = APP.getString(isDrama ? R.string.drama_fav_dialog_delete_msg : R.string.file_delete);
		// Only an ActivityBase host can show the dialog; on any other host nothing appears and
		// nothing is deleted.
		if (getActivity() != null && getActivity() instanceof ActivityBase) {
			((ActivityBase) getActivity()).setDialogEventListener(new IDefaultFooterListener() {

				@Override
				public void onEvent(int eventId, Object data) {
					// Only event id 11 starts deletion; it shows a progress dialog and hands the
					// current selection to the presenter, and every other event is ignored.
					if (eventId == 11) {
						PluginRely.showProgressDialog(getActivity(), "正在删除中...");
						mPresenter.deleteModels(getSelectedModels());
					}
				}
			}, null);
			((ActivityBase) getActivity()).getAlertDialogController().showBaseContentDialog(getActivity(), title, content, "取消", "确定", true, true, false);
		}
	}

	/**
	 * Requires edit mode, because it reads the bottom bar's checkbox; a checked box clears the
	 * selection with null, otherwise every selectable item is chosen.
	 */
	public void toggleSelectAll() {
		if (bottomManagerView.isAllChecked()) {
			historyAdapter.selectPositions(null);
			bottomManagerView.setAllChecked(false);
			updateSelectedCount(0);
		} else {
			historyAdapter.selectAllItems();
			bottomManagerView.setAllChecked(true);
			updateSelectedCount(historyAdapter.getSelectableCount());
		}
		historyAdapter.notifyDataSetChanged();
	}

	/**
	 * Recounts from the adapter's selected set, so it reflects changes made by single taps in the
	 * list.
	 */
	public void updateSelectedCountFromSelection() {

		updateSelectedCount(getSelectedModels().size());
	}

	/**
	 * The all-checked box follows size equal to the selectable count; with 3 selectable items,
	 * size 3 checks it and size 2 clears it, and 0 of 0 also checks it.
	 */
	private void updateSelectedCount(int size) {
		if (bottomManagerView != null) {
			bottomManagerView.setSelectedCount(size);
			bottomManagerView.setAllChecked(size == historyAdapter.getSelectableCount());
		}
		if (topManagerView != null) {
			String selCount;
			// The top tip uses drama or book wording, with a numbered string only when at least
			// one item is selected.
			if (isDramaTab()) {
				selCount = size > 0
						? getResources().getString(R.string.ixdatra_shelf_fold_selected_num, size)
						: getResources().getString(R.string.shelf_selected_none_ixdatra);
			} else {
				selCount = size > 0
						? getResources().getString(R.string.shelf_fold_selected_num, size)
						: getResources().getString(R.string.shelf_selected_none_book);
			}
			topManagerView.setSelectedTip(selCount);
		}
	}

	/**
	 * inputMethodManager is first set in showKeyboard, so before the search box has ever opened
	 * this does nothing.
	 */
	private void hideKeyboard() {
		if (inputMethodManager != null && searchEdit != null) {
			inputMethodManager.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
			if(searchEdit.getVisibility() == View.VISIBLE) {
				if (searchEdit.isFocused()) {
					searchEdit.clearFocus();
				}
			}
		}
	}

	/** 初始化搜索框 */
	private void initSearchView() {
		searchLayout = findViewById(R.id.search_layout);
		searchEdit = (EditText) findViewById(R.id.search_edit_id);
		searchClearButton = findViewById(R.id.search_clear_btn);
		searchButton = findViewById(R.id.search_tv);

		// Setting a click listener makes the layout clickable, so taps on its empty area are
		// consumed instead of reaching the list below.
		searchLayout.setBackgroundColor(Color.TRANSPARENT);
		searchLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			@SensorsDataInstrumented
			public void onClick(View view) {
				SensorsDataAutoTrackHelper.trackViewOnClick(view);
			}
		});
		// A cursor-colour failure is ignored and leaves the default cursor.
		try {
			int cursorColor = ThemeManager.getInstance().getColor(R.color.theme_red_font_color);
			Util.setCursorColor(searchEdit, cursorColor);
		} catch (Throwable e) {}
		searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// The IME search action only hides the keyboard, because filtering already happens
				// on each text change.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					hideKeyboard();
					return true;
				}
				return false;
			}
		});
		searchEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable editable) {
				String searchKey = (editable == null) ? null : editable.toString().trim();
				// Whitespace-only input counts as empty and keeps the clear button hidden.
				if (searchKey == null || searchKey.length() == 0) {
					searchClearButton.setVisibility(View.INVISIBLE);
				} else {
					searchClearButton.setVisibility(View.VISIBLE);
				}
				// The trimmed search key is passed through setSelectedTag on every text change, the
				// same setter the tag tabs use; an emptied box goes back to the tab still selected.
				mPresenter.setSelectedTag(TextUtils.isEmpty(searchKey) ? getCurrentTag() : searchKey);
			}
		});
		// The clear button starts GONE and, after the first edit, switches between INVISIBLE and
		// VISIBLE, so its space is kept once text has been typed.
		searchClearButton.setVisibility(View.GONE);
		searchClearButton.setOnClickListener(new View.OnClickListener() {
			@Override
			@SensorsDataInstrumented
			public void onClick(View v) {
				// Clearing the text fires afterTextChanged, which hands the current tag back to
				// the presenter.
				searchEdit.setText("");
				SensorsDataAutoTrackHelper.trackViewOnClick(v);
			}
		});
		searchButton.setOnClickListener(new View.OnClickListener() {
			@Override
			@SensorsDataInstrumented
			public void onClick(View v) {
				hideKeyboard();
				SensorsDataAutoTrackHelper.trackViewOnClick(v);
			}
		});

	}

	/**
	 * The input manager is fetched here, which enables hideKeyboard from then on; getActivity must
	 * be non-null.
	 */
	private void showKeyboard() {
		searchEdit.setFocusableInTouchMode(true);
		searchEdit.requestFocus();
		inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		inputMethodManager.showSoftInput(searchEdit, 0);
	}

	private void initRecyclerViews() {
		// The adapter reports selections and fetch requests to the presenter, and its style and
		// tracking location come from previousPage.
		historyAdapter = new ReadHistoryAdapter();
		historyAdapter.setShowAction(true);
		historyAdapter.setShowLocation(mPresenter.previousPage);
		historyAdapter.setSelectionListener(mPresenter);
		historyAdapter.setFetcher(mPresenter);
		historyAdapter.setChannelStyle(mPresenter.previousPage);
		historyAdapter.setPageSource(getCurrentTag());

		recyclerView = (RecyclerView) findViewById(R.id.rv_list);
		recyclerView.setBackgroundColor(Color.WHITE);
		LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
		recyclerView.setLayoutManager(layoutManager);
		stickyDecoration = new StickyItemDecoration();
		recyclerView.addItemDecoration(stickyDecoration);

		contentLayout = (LinearLayout) findViewById(R.id.fl_content);
		emptyTextView = (TextView) findViewById(R.id.id_empty);
		// The empty-state UI exists only if a factory is registered with ApiMgr; it starts in its
		// loading state until the first setHistoryList call.
		EmptyUI.Factory factory = ApiMgr.INSTANCE.get(EmptyUI.Factory.class);
		if (factory != null) {
			emptyUI = factory.create(contentLayout);
			emptyUI.setLoadingTipText("书籍加载中，请稍候...");
			emptyUI.onLoading();
		}
		managerLayout = (LinearLayout) findViewById(R.id.Id_manager_layout);
		managerIcon = (ImageView) findViewById(R.id.Id_manager_iv);
		managerIcon.setOnClickListener(mPresenter);
		// Title-bar style uses the dark manager icon, the other style the white one.
		if (mPresenter.isShowTitleBarStyle()) {
			managerIcon.setImageResource(R.drawable.icon_history_manager);
		} else {
			managerIcon.setImageResource(R.drawable.icon_history_manager_white);
		}
		styleRecyclerView = (RecyclerView) findViewById(R.id.Id_style_rv_list);
		LinearLayoutManager linearLayoutManager =
				new LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false);
		styleRecyclerView.setLayoutManager(linearLayoutManager);
		tagAdapter = new ReadHistoryTagAdapter();
		// Tab order is fixed, and "短剧" appears only while the short-drama feature is enabled;
		// onIxdaTraStateChanged builds the same list later.
		ArrayList<String> tagList = new ArrayList<>();
		tagList.add("阅读");
		tagList.add("听书");
		if(ColdReadIxdaTraMgr.INSTANCE.isIxdaTraEnabled()) {
			tagList.add("短剧");
		}
		tagList.add("漫画");
		tagAdapter.setData(tagList, mPresenter.getSelectedTag(), mPresenter.isShowTitleBarStyle());
		tagAdapter.setTagClickListener(new ReadHistoryTagAdapter.OnTagClickListener() {
			@Override
			public void onTagClick(String tag) {
				// The presenter is told only when it is attached and the tag differs ignoring
				// case, so tapping the current tab does not reload, while highlight, scroll,
				// tracking and the task panel still update.
				if(Util.inQuickClick()) {
					return;
				}
				if (mPresenter.isViewAttached()
						&& !mPresenter.getSelectedTag().equalsIgnoreCase(tag)) {
					mPresenter.setSelectedTag(tag);
				}
				if (tagAdapter != null) {
					tagAdapter.setSelectedTag(tag);
				}
				if (recyclerView != null) {
					recyclerView.scrollToPosition(0);
				}
				ReadHistoryPresenter.trackItemClick("", "", tag, "button", mPresenter.previousPage, tag);
				updateTaskStatusLayout();
			}
		});
		styleRecyclerView.setAdapter(tagAdapter);
		updateDivider(true);
		// The tag adapter is set before the history adapter, so getCurrentTag already has an
		// answer by the time data arrives.
		recyclerView.setAdapter(historyAdapter);
	}

	private void updateTaskStatusLayout() {
		// On "阅读" the panel is shown and its manager is created and bound once, then only
		// refreshed; other tabs hide it and clear the scroll background.
		if(tagAdapter.getSelectedTag().equals("阅读")) {
			taskStatusLayout = (LinearLayout) findViewById(R.id.Id_read_task_status);
			taskStatusLayout.setVisibility(View.VISIBLE);
			scrollView.setBackgroundColor(APP.getResources().getColor(R.color.white));
			if(taskStatusManager == null) {
				taskStatusManager = new TaskStatusLayoutManager(this, taskStatusLayout);
				taskStatusManager.bindView();
			} else {
				taskStatusManager.refreshView(false);
			}
		} else {
			if (taskStatusLayout != null) {
				taskStatusLayout.setVisibility(View.GONE);
			}
			scrollView.setBackgroundColor(APP.getResources().getColor(R.color.transparent));
		}
	}

	private void requestTaskStatus() {
		// A successful config load refreshes the panel only if "阅读" is still selected, since the
		// user may have switched tabs meanwhile; failures leave the panel unchanged.
		ContinueReadCoinManager.requestReadConfigs(new ContinueReadCoinManager.ReadCoinCallback() {
			@Override
			public void onSuccess(int needRegisterCount, int needMinuteTime) {
				if (taskStatusManager != null && tagAdapter.getSelectedTag().equals("阅读")) {
					taskStatusManager.refreshView(false);
				}
			}

			@Override
			public void onFail(int code, String msg) {

			}
		});
	}

	/**
	 * A null presenter counts as not the drama tab.
	 */
	private boolean isDramaTab() {
		return mPresenter != null && "短剧".equals(mPresenter.getSelectedTag());
	}

	private String getEmptyTip() {
		return isDramaTab() ? "暂时没有看短剧记录~" : "暂时没有阅读记录~";
	}

	/**
	 * With non-empty search text the empty UI shows a formatted "no results" message for that
	 * text; otherwise it is hidden and the plain tip goes in emptyTextView. The list is hidden in
	 * either case, even without an empty UI.
	 */
	private void showEmptyState() {
		if (emptyUI != null) {
			emptyUI.onNone();
			// 阅读记录的搜索空态提示需要做特殊展示，且emptyTextView不展示
			if (searchEdit.getVisibility() == View.VISIBLE
					&& searchEdit.getText() != null
					&& searchEdit.getText().toString().trim().length() > 0) {
				String serachContent = searchEdit.getText().toString().trim();
				String searchNoResult = String.format(APP.getString(R.string.search_no_data), serachContent);
				emptyUI.setNoneTipText(searchNoResult);
			} else {
				emptyUI.setNoneTipText(getEmptyTip());
				emptyUI.hide();
				if (emptyTextView != null) {
					emptyTextView.setText(getEmptyTip());
					emptyTextView.setVisibility(View.VISIBLE);
				}
			}

		}
		recyclerView.setVisibility(View.GONE);
	}

	/**
	 * Reverses showEmptyState: hides both empty views and shows the list.
	 */
	private void showList() {
		if (emptyUI != null) {
			emptyUI.hide();
		}
		recyclerView.setVisibility(View.VISIBLE);
		if (emptyTextView != null) {
			emptyTextView.setVisibility(View.GONE);
		}
	}

	/**
	 * The divider is hidden in both styles, whatever show is.
	 */
	private void updateDivider(boolean show) {
		if (rootLayout != null) {
			if(mPresenter.isShowTitleBarStyle()) {
				View divider = rootLayout.findViewById(R.id.Id_history_divider);
				divider.setVisibility(View.GONE);
			}else{
				View divider = rootLayout.findViewById(R.id.Id_history_divider);
				divider.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * true animates the manager row height from its dimension value down to 0 (entering edit
	 * mode), false from 0 back up, each over ANIMATION_DURATION.
	 */
	private void animateManagerLayout(boolean expand) {
		float layoutHeight = APP.getResources().getDimension(R.dimen.read_history_manager_layout_height);
		final boolean isExpand = expand;
		ValueAnimator animator = expand ? ValueAnimator.ofFloat(layoutHeight, 0) : ValueAnimator.ofFloat(0, layoutHeight);
		if(expand){
			updateDivider(false);
		}
		else{
			updateDivider(true);
		}
		animator.setDuration(ANIMATION_DURATION);
		animator.setInterpolator(new DecelerateInterpolator());

		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				onManagerAnimationUpdate(animation);
			}
		});

		animator.addListener(new AnimatorListenerAdapter() {

			@Override
			public void onAnimationEnd(Animator animation, boolean isReverse) {

				super.onAnimationEnd(animation, isReverse);
				if (managerLayout != null) {
					ViewGroup.LayoutParams params = managerLayout.getLayoutParams();
					if (params != null) {
						// The end handler writes the exact final height, since update frames
						// truncate floats; e.g. a 44.6 px dimension ends at 44.
						params.height = isExpand ? 0 : (int) layoutHeight;
						managerLayout.setLayoutParams(params);
					}
				}
			}
		});

		animator.start();
	}

	/**
	 * Each frame writes the animated float, truncated to int, into the row's layout params and
	 * reapplies them so the layout is remeasured.
	 */
	private void onManagerAnimationUpdate(ValueAnimator animation) {

		float value = (Float) animation.getAnimatedValue();
		if (managerLayout != null) {
			ViewGroup.LayoutParams params = managerLayout.getLayoutParams();
			if (params != null) {
				params.height = (int) value;
				managerLayout.setLayoutParams(params);
			}
		}
	}
}
