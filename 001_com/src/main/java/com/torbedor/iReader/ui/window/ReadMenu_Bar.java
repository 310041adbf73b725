/*
 * Builds the reading page's top menu bar and a "jump remind" strip on top of the WindowReadMenu
 * base, and sends each tap to a ListenerMenuBar as an integer item id. The flags set through the
 * setters are only stored, and build and the refresh methods read them to draw the cache and
 * add-to-shelf items. Download progress, shelf changes and day/night switches come back in later
 * through refreshCacheViewRatio, updateAddShelfStatus and setResourceByNightOrDay. The open and
 * close animations report the bottom bar's height to a MenuOpenCloseListener, which must be set
 * before either animation runs. In fly mode a horizontal fling is taken out of normal touch
 * dispatch and sent to a Listener_Flying.
 */
package com.torbedor.iReader.ui.window;

import app.ixbebex.IxbeBexDownloadTask;
import app.privilege.PrivilegeSwitch;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Build;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vellelor.iReaderFree.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.adThird.SensorsDataHelper;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.Config.Config_Read;
import com.torbedor.iReader.read.TtsNew.floatView.FloatWindowHelper;
import com.torbedor.iReader.tools.StringUtil;
import com.torbedor.iReader.tools.Util;

@SuppressLint("ViewConstructor")
public class ReadMenu_Bar extends WindowReadMenu {

	public static final String EXTRA_GUIDE_SEND_GIFT = PATH.getCacheDirInternal() + ".key_send_gift_history";

	protected boolean mIsAddBookShelfVisible;
	private LinearLayout jumpRemindLayout;
	private ImageView resetView;
	private View dividerView;
	private View.OnClickListener ideaOnClickListener;
	private ListenerMenuBar listenerMenuBar; // 回调
	private TextView addBkTextView;
	protected boolean mHasAddBk;
	private View cacheContainer;
	private TextView cacheTextView;
	private ImageView cacheImageView;
	private boolean hasTask;
	/**
	 * Chooses between the VIP and non-VIP cache icon in updateCacheViews.
	 */
	private boolean hasVipOrAssets;
	/**
	 * When false, updateCacheViews shows the cache item as already downloaded.
	 */
	private boolean hasNeedDownChap;
	/**
	 * Set once a finished download is reported, and it then outranks hasNeedDownChap so the item
	 * keeps the downloaded text.
	 */
	private boolean isCacheDownloaded;
	private MenuOpenCloseListener menuOpenCloseListener;
	/**
	 * Starts true so the reset button is drawn in its clicked state, and it is reapplied on each
	 * day/night switch.
	 */
	private boolean resetButtonSelected = true;
	private boolean nightCheck;
	private ImageView moreView;
	private ImageView backView;
	private ViewGroup headerLayout;

	private Listener_Flying flyListener;
	private GestureDetector flyDetector;

	public ReadMenu_Bar(Activity activity) {
		super(activity);
	}

	public ReadMenu_Bar(Activity activity, AttributeSet attrs) {
		super(activity, attrs);
	}

	public ReadMenu_Bar(Activity activity, AttributeSet attrs, int defStyle) {
		super(activity, attrs, defStyle);
	}

	/**
	 * A bookId above 0 marks the book as online, and build shows the "more" button only for online
	 * books.
	 */
	public ReadMenu_Bar(Activity activity, int bookId, boolean isNotCover, boolean isGiftSwitchOn) {
		super(activity);
		mBookId = bookId;
		mIsOnlineBook = mBookId > 0;
		mIsNotCover = isNotCover;
		mIsGiftSwitchOn = isGiftSwitchOn;
	}

	public void VISIBLEPackOrder(){}

	public void setIdeaOnClickListener(View.OnClickListener ideaOnClickListener) {
		this.ideaOnClickListener = ideaOnClickListener;
	}

	public void setListenerMenuBar(ListenerMenuBar listenerMenuBar) {
		this.listenerMenuBar = listenerMenuBar;
	}

	@Override
	public void setNightCheck(boolean check) {
		super.setNightCheck(check);
		nightCheck = check;
	}

	/**
	 * Inflates the header, wires its items to menuClickListener, adds the jump strip and then
	 * draws each item from the stored flags. The setters must be called before this to take effect
	 * here.
	 */
	@Override
	public void build(int fontImageId) {

		super.build(fontImageId);

		headerLayout = (ViewGroup) mInflater.inflate(R.layout.read_menu_head_layout, null);
		headerLayout.setBackgroundColor(ReadMenuAdapter.getTopToolBarBgColor());

		backView = headerLayout.findViewById(R.id.read_back);
		moreView = headerLayout.findViewById(R.id.read_more);
		cacheTextView = headerLayout.findViewById(R.id.menu_head_item_cache_tv);
		cacheImageView = headerLayout.findViewById(R.id.menu_head_item_cache_iv);
		cacheContainer = headerLayout.findViewById(R.id.cache_container);
		addBkTextView = headerLayout.findViewById(R.id.menu_head_item_addbk);

		backView.setImageResource(ReadMenuAdapter.getMenuBackIconRes());
		moreView.setImageResource(ReadMenuAdapter.getMenuMoreIconRes());

		backView.setOnClickListener(menuClickListener);
		moreView.setOnClickListener(menuClickListener);
		cacheContainer.setOnClickListener(menuClickListener);
		addBkTextView.setOnClickListener(menuClickListener);
		// These Integer tags (and the 9 and 41 passed below) are the item ids that
		// menuClickListener unboxes and hands to onMenuBar, so every view wired to that listener
		// needs an Integer tag.
		backView.setTag(1);
		moreView.setTag(4);
		cacheContainer.setTag(24);
		addBkTextView.setTag(18);
		setTTSEntranceView(menuClickListener, 9);
		setListenAndReadView(menuClickListener, 41);
		addTitleBar(headerLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

		// Any Throwable while making the strip is swallowed, so the rest of the menu is still
		// built.
		try {
			// 跳转
			jumpRemindLayout = (LinearLayout) RelativeLayout.inflate(getContext(), R.layout.read_jump_remind_layout, null);
			jumpRemindLayout.setBackgroundResource(ReadMenuAdapter.getJumpRemindLayoutBgRes());
			jumpRemindLayout.setVisibility(GONE);
			resetView = jumpRemindLayout.findViewById(R.id.read_jump_reset);
			resetView.setImageResource(ReadMenuAdapter.getResetBtnClickImgRes());
			dividerView = jumpRemindLayout.findViewById(R.id.read_jump_divider);
			dividerView.setBackgroundColor(ReadMenuAdapter.getReadJumpDividerBgColor());
			TextView currJump = jumpRemindLayout.findViewById(R.id.read_chap_currJump);
			TextView name = jumpRemindLayout.findViewById(R.id.read_chap_Name);
			setReadJumpRemind(jumpRemindLayout, resetView, name, currJump);
			// The strip is 80dp tall, pinned to the bottom with 10dp side margins.
			final RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, Util.dipToPixel(getResources(), 80));
			lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
			lp.leftMargin = lp.rightMargin = Util.dipToPixel2(10);
			// 126dp lifts the strip above the bottom bar. In immersive mode the navigation bar
			// height is added, or 60dp when that height is 0 or less, so a device reporting 0 gets
			// 126dp plus 60dp.
			int margin = Util.dipToPixel(getContext(), 126);
			if (DeviceInfor.isCanImmersive(APP.getAppContext()) && ConfigMgr.getInstance().getReadConfig().mEnableShowImmersive) {
				int bottom = DeviceInfor.getNavigationBarHeight(APP.getCurrActivity());
				margin += (bottom <= 0 ? Util.dipToPixel2(60) : bottom);
			}
			lp.bottomMargin = margin;
			addView(jumpRemindLayout, lp);
		} catch (Throwable e) {
		}

		SensorsDataHelper.trackPageButton("get_Item",APP.getString(R.string.bookbrowser_read_title),"阅读页",null,"弹出阅读页菜单");

		if (mIsOnlineBook) {
			moreView.setVisibility(VISIBLE);
		} else {
			moreView.setVisibility(GONE);
		}
		updateCacheViews();

		refreshAddBkView();

		updateTextColorByNightModel();

		// Runs after updateCacheViews, so the privilege switch alone decides whether the cache
		// item is visible.
		cacheContainer.setVisibility(PrivilegeSwitch.isPrivilegeSwitchOpen() ? VISIBLE : GONE);
	}

	@Override
	public void onCloseAnimation() {
		// Ignored while an animation is running, so a close can't overlap an open.
		if (animing) {
			return;
		}

		FloatWindowHelper.getInstance().unRegisterFloatingView(mFloatLayout);
		if (mFloatLayout != null) {
			mFloatLayout.onRelease();
		}

		// The bottom bar height is read and passed to the listener before the base close animation
		// starts.
		int measuredHeight = mButtomLayout.getMeasuredHeight();

		menuOpenCloseListener.menuClose(measuredHeight);

		Animation animTop = AnimationUtils.loadAnimation(getContext(), R.anim.slide_out_top);
		super.onCloseAnimation();
		animTop.setAnimationListener(mAnimationListener);
		onCloseTitleAnimation(animTop);

		// The jump strip fades out over 200ms while the bars slide away.
		ObjectAnimator animator1 = ObjectAnimator.ofFloat(jumpRemindLayout, "alpha", 1.0F, 0.0F);
		animator1.setDuration(200).start();
	}

	@Override
	public void onEnterAnimation() {
		if (animing) {
			return;
		}

		Animation animTop = AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_top);
		super.onEnterAnimation();
		onStartTitleAnimation(animTop);

		// The strip is hidden each time the menu opens.
		jumpRemindLayout.setVisibility(GONE);

		// Posted so the bottom bar height is read after layout, when the measured height holds
		// real values. The floating view is registered only then.
		mButtomLayout.post(new Runnable() {
			@Override
			public void run() {
				int measuredHeight = mButtomLayout.getMeasuredHeight();
				menuOpenCloseListener.menuOpen(measuredHeight);
				FloatWindowHelper.getInstance().registerFloatingView(mFloatLayout);
			}
		});
	}
	
	/**
	 * 计算进度百分比
	 * @param current 当前章节
	 * @param min   初始章节
	 * @param max  最终章节
	 */
	private int getProgressPercent(int current, int min, int max) {
		// Both ends are shifted by min, so current 15, min 10, max 30 passes getPercent(5, 20),
		// and the result is truncated to an int.
		return (int) StringUtil.getPercent(current - min, max - min);
	}

	/**
	 * 刷新缓存在上百分比
	 *
	 * @param finish 下载完毕
	 * @param chapterId 已经下载的章节
	 * @param start 开始下载的章节
	 * @param end 最后一个需要下载的章节
	 */
	public void refreshCacheViewRatio(boolean finish, int chapterId, int start, int end) {
		// Before build, cacheTextView is null and nothing changes. When finish is true the percent
		// is not shown: the item switches to its downloaded text and a toast is shown.
		int percent = getProgressPercent(chapterId, start, end);

		if (cacheTextView != null) {

			if (finish) {

				isCacheDownloaded = true;

				updateCacheViews();
				APP.showToast(R.string.chap_download_success);
			} else {
				cacheTextView.setText(percent + "%");
			}

		}

	}

	public void refreshWhenNightChanged() {
		// Only the children of a visible bar are invalidated, and then every themed resource is
		// reapplied.
		if (mTitleBarLayout != null && mTitleBarLayout.getVisibility() == VISIBLE) {
			int count = mTitleBarLayout.getChildCount();
			for (int i = 0; i < count; i++) {
				mTitleBarLayout.getChildAt(i).invalidate();
			}
		}
		if (mButtomLayout != null && mButtomLayout.getVisibility() == VISIBLE) {
			int count = mButtomLayout.getChildCount();
			for (int i = 0; i < count; i++) {
				mButtomLayout.getChildAt(i).invalidate();
			}
		}

		setResourceByNightOrDay();
	}

	@Override
	public void setResourceByNightOrDay() {
		super.setResourceByNightOrDay();

		// Each view is null-checked because this can run before build, or after the jump strip
		// failed to build.
		if (isNotNull(headerLayout)) {
			headerLayout.setBackgroundColor(ReadMenuAdapter.getTopToolBarBgColor());
		}

		if (isNeedShadow()) {
			resetTitleBarShadowView();
		}

		if (isNotNull(jumpRemindLayout)) {
			jumpRemindLayout.setBackgroundResource(ReadMenuAdapter.getJumpRemindLayoutBgRes());
		}

		updateCacheViews();

		if (isNotNull(resetView)) {
			// Reapplies the remembered state, since setResetButtonStatus changes nothing while the
			// button is not shown.
			this.setResetButtonStatus(resetButtonSelected);
		}

		if (isNotNull(dividerView)) {
			dividerView.setBackgroundColor(ReadMenuAdapter.getReadJumpDividerBgColor());
		}

		if (isNotNull(addBkTextView)) {
			refreshAddBkView();
		}
		if (isNotNull(backView)) {
			backView.setImageResource(ReadMenuAdapter.getMenuBackIconRes());
		}
		if (isNotNull(moreView)) {
			moreView.setImageResource(ReadMenuAdapter.getMenuMoreIconRes());
		}
	}

	private void updateCacheViews() {
		if(cacheImageView!=null) {
			if (hasVipOrAssets) {
				cacheImageView.setImageResource(ReadMenuAdapter.getReadMenuIconVipRes());
			} else {
				cacheImageView.setImageResource(ReadMenuAdapter.getReadMenuIconUnVipRes());
			}
		}
		if(cacheTextView!=null){

			// The downloaded state returns early. When chapters still need downloading, only the
			// colour is reset and the current text (for example a percent) stays.
			if(isCacheDownloaded){
				cacheTextView.setTextColor(ReadMenuAdapter.getHadAddShelfColor());
				cacheTextView.setText("已下载");
				return;
			}

			if(hasNeedDownChap){
				cacheTextView.setTextColor(ReadMenuAdapter.getMenuTextColor());
			}else{
				cacheTextView.setTextColor(ReadMenuAdapter.getHadAddShelfColor());
				cacheTextView.setText("已下载");
			}
		}
	}

	/**
	 * 刷新加书架UI
	 */
	private void refreshAddBkView() {
		// There is no null check here, so this is only valid after build has found addBkTextView.
		if (mHasAddBk) {
			addBkTextView.setTextColor(ReadMenuAdapter.getHadAddShelfColor());
			addBkTextView.setText(R.string.read_menu_has_addbk);
		} else {
			addBkTextView.setTextColor(ReadMenuAdapter.getMenuTextColor());
			addBkTextView.setText(APP.getString(R.string.add_to_bookshelf));
		}
	}

	/**
	 * The setters below only store their value, and the views change on the next build or refresh.
	 */
	public void setHasTask(boolean hasTask) {
		this.hasTask = hasTask;
	}

	public void setHasVipOrAssets(boolean hasVipOrAssets) {
		this.hasVipOrAssets = hasVipOrAssets;
	}

	public void setHasNeedDownChap(boolean hasNeedDownChap) {
		this.hasNeedDownChap = hasNeedDownChap;
	}

	public void setHasAddBkStatus(boolean status) {
		mHasAddBk = status;
	}

	public void setCacheGone() {
		if (cacheContainer != null) {
			cacheContainer.setVisibility(GONE);
		}
	}

	public void setAddBkVisible(boolean addBookShelfVisible) {
		mIsAddBookShelfVisible = addBookShelfVisible;
	}

	public void setMenuOpenCloseListener(MenuOpenCloseListener listener) {
		menuOpenCloseListener = listener;
	}

	public void setBarPadding(final int padding) {


		// Below API 30 the padding is applied at once. From API 30 it waits until after layout and
		// is applied only while the title bar sits at y 0 and its top padding differs.
		if(Build.VERSION.SDK_INT<30) {
			mTitleBarLayout.setPadding(0, padding, 0, 0);
		}else{

			mTitleBarLayout.post(new Runnable() {
				@Override
				public void run() {

					if (mTitleBarLayout.getY() == 0) {

						if(mTitleBarLayout.getPaddingTop()!=padding){
							mTitleBarLayout.setPadding(0, padding, 0, 0);
						}
					}

				}
			});

		}

	}

	/**
	 * Keeps the bottom bar clear of the navigation bar and the side insets after they change
	 * (Config_Read.mSystemWindowInset*, kept by the reading page).
	 */
	public void adjustPadding() {
		// Keeps the existing top padding and replaces only the left, right and bottom insets.
		mButtomLayout.setPadding(Config_Read.mSystemWindowInsetLeft, mButtomLayout.getPaddingTop(),
				Config_Read.mSystemWindowInsetRight, Config_Read.mSystemWindowInsetBottom);
	}

	/**
	 * In fly mode the pages turn under the open menu: a horizontal fling over the window goes to
	 * the listener (to the left: onFlyingLeft, to the right: onFlyingRight) instead of reaching the
	 * window, so the menu stays open. Null stops it.
	 */
	public void setFlyListener(Listener_Flying listener) {
		flyListener = listener;
		// The detector is created once and reused, so later calls only swap the listener it
		// reports to.
		if (listener != null && flyDetector == null) {
			flyDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
				@Override
				public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
					if (flyListener == null || e1 == null || e2 == null) {
						return false;
					}
					float dx = e2.getX() - e1.getX();
					// A fling counts only when the horizontal distance is greater than the
					// vertical one. For example, dx -200 with dy 50 goes to onFlyingLeft, and
					// equal distances are not handled.
					if (Math.abs(dx) <= Math.abs(e2.getY() - e1.getY())) {
						return false;
					}
					if (dx < 0) {
						flyListener.onFlyingLeft();
					} else {
						flyListener.onFlyingRight();
					}
					return true;
				}
			});
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Every event is fed to the detector first. When it takes a fling ending in ACTION_UP, the
		// children get a CANCEL copy instead, so no press or click completes, and the copy is
		// recycled after use.
		if (flyListener != null && flyDetector != null && flyDetector.onTouchEvent(ev)
				&& ev.getActionMasked() == MotionEvent.ACTION_UP) {
			MotionEvent cancel = MotionEvent.obtain(ev);
			cancel.setAction(MotionEvent.ACTION_CANCEL);
			super.dispatchTouchEvent(cancel);
			cancel.recycle();
			return true;
		}
		return super.dispatchTouchEvent(ev);
	}

	public void updateAddShelfStatus(boolean isAdded) {
		setHasAddBkStatus(isAdded);
		refreshAddBkView();
	}

	public interface MenuOpenCloseListener {
		void menuOpen(int bottomHeight);

		void menuClose(int bottomHeight);
	}

	public void setResetButtonStatus(boolean status) {
		if (resetView != null && resetView.isShown()) {
			resetButtonSelected = status;
			if (resetButtonSelected) {
				resetView.setImageResource(ReadMenuAdapter.getResetBtnClickImgRes());
			} else {
				resetView.setImageResource(ReadMenuAdapter.getResetBtnNotClickImgRes());
			}
		}
	}

    public void invalidateChapDownloadProgress(IxbeBexDownloadTask.ChapProgress progress, boolean complete){
        // endChapId is passed minus one, so a task from chapter 1 to 11 reports progress over
        // chapters 1 to 10.
        refreshCacheViewRatio(complete,progress.currentChapId,progress.startChapId,progress.endChapId-1);
    }

	public void performAddShelf(){
		// Goes through menuClickListener with tag 18, so it works only after build and while the
		// item is visible.
		if(addBkTextView!=null && addBkTextView.getVisibility() == VISIBLE){
			addBkTextView.performClick();
		}
	}

	private View.OnClickListener menuClickListener = new View.OnClickListener() {
		@Override
		@SensorsDataInstrumented
		public void onClick(View v) {
			// marginTop is always 0. marginHeight is the title bar's top plus its top padding.
			// Quick repeat clicks are dropped but are still tracked.
			int id = (Integer) v.getTag();
			int marginTop = 0;
			int marginHeight = mTitleBarLayout.getTop() + mTitleBarLayout.getPaddingTop();
			if (listenerMenuBar != null && !Util.inQuickClick()) {
				listenerMenuBar.onMenuBar(getId(), id, marginTop, marginHeight);
			}
			SensorsDataAutoTrackHelper.trackViewOnClick(v);
		}
	};
}
