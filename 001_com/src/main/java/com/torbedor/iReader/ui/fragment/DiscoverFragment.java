/*
 * Builds the discover page: a scrolling column of tappable rows, each with an icon, a title, an
 * arrow and an optional red point or badge text, rebuilt from DiscoverData whenever the presenter
 * supplies it. The root view is kept in a field and inflated only once, so later onCreateView
 * calls reuse the same views, listeners and rows. Row clicks reach the presenter only between
 * onResume and onPause. Theme changes and every onCreateView call go through updateTheme, which
 * picks a wave or static header background; onResume starts the wave.
 */
package com.torbedor.iReader.ui.fragment;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.core.view.ViewCompat;

import com.vellelor.iReaderFree.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.discover.DiscoverData;
import com.torbedor.iReader.discover.LineItemData;
import com.torbedor.iReader.theme.listener.OnThemeChangedListener;
import com.torbedor.iReader.theme.loader.ThemeManager;
import com.torbedor.iReader.tools.ThemeUtil;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.presenter.DiscoverPresenter;
import com.torbedor.iReader.ui.view.WaveDrawable;
import com.torbedor.iReader.ui.view.discover.DiscoverItemLineView;
import com.torbedor.iReader.ui.view.widget.ItemLineView;
import com.torbedor.iReader.ui.view.widget.PlayTrendsView;

import app.voice.AudioPlayEntryUtils;

/**
 * 发现页
 */
public class DiscoverFragment extends BaseFragment<DiscoverPresenter> implements ItemLineView.ItemLineListener, OnThemeChangedListener {
	/**
	 * Survives view recreation; onCreateView inflates only while this is null, so all other view
	 * fields keep pointing into this same tree.
	 */
	private View	          rootView;
	private ScrollView        scrollView;
	private View	          headerView;
	private View	          scrollContent;
	private PlayTrendsView	  playTrendsView;
	private ViewGroup         contentContainer;
	/**
	 * True only between onResume and onPause; onClick checks it so a tap on a paused page is
	 * tracked but never handled.
	 */
	private boolean           resumed;

	public DiscoverFragment() {
		setPresenter(new DiscoverPresenter(this));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		boolean firstCreate = rootView == null;
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_discover, container, false);
			scrollView = (ScrollView) rootView.findViewById(R.id.scrollView);
			headerView = rootView.findViewById(R.id.tv_discover);
			scrollContent = rootView.findViewById(R.id.scroll_content);
			playTrendsView = (PlayTrendsView) rootView.findViewById(R.id.audio_playentry_discover);
			// The trends view is hidden at creation and reset again in onDestroy.
			AudioPlayEntryUtils.hideTrendsView(playTrendsView);

			contentContainer = (ViewGroup) rootView.findViewById(R.id.content);
		}
		// This padding is added only when the root view is first inflated, so a reused root view
		// does not gain another status-bar height of top padding.
		if (firstCreate && ((ActivityBase) getActivity()).isTransparentStatusBarAble()) {
			scrollView.setPadding(scrollView.getPaddingLeft(), scrollView.getPaddingTop() + Util.getStatusBarHeight(), scrollView.getPaddingRight(), scrollView.getPaddingBottom());
		}
		// Runs on every onCreateView, so a reused root view still picks up a theme that changed
		// while it was detached.
		updateTheme();
		return rootView;
	}

	@Override
	public void onDestroy() {
		AudioPlayEntryUtils.resetTrendsView(playTrendsView);
		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
		resumed = false;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Only a WaveDrawable, which updateTheme sets when the theme's waveAnimate flag is true,
		// needs starting; a static themed drawable is left as it is.
		if (headerView.getBackground() != null && headerView.getBackground() instanceof WaveDrawable) {
			((WaveDrawable) headerView.getBackground()).start();
		}
		resumed = true;
	}

	/**
	 * Needed to satisfy ItemLineView.ItemLineListener; discover rows have no checked state to
	 * react to.
	 */
	@Override
	public void onCheckedChanged(View view, boolean checked) {

	}

	private void addDivider() {
		View divide = new View(getActivity());
		divide.setBackgroundResource(R.drawable.drawable_common_divide_line);
		LinearLayout.LayoutParams LP_divide = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
		LP_divide.leftMargin = Util.dipToPixel2(getActivity(), 15);
		LP_divide.rightMargin = Util.dipToPixel2(getActivity(), 15);
		contentContainer.addView(divide, LP_divide);
	}

	private void addItem(LineItemData line) {
		DiscoverItemLineView itemLine = new DiscoverItemLineView(getActivity());
		itemLine.setTitle(line.title);
		// A non-empty icon URL takes priority over resId: a transparent drawable is set first and
		// the URL is passed on. A resId of 0 means there is no local icon, so it also gets a
		// transparent drawable.
		if (!TextUtils.isEmpty(line.icon)) {
			itemLine.setLeftIcon(new ColorDrawable(Color.TRANSPARENT));
			itemLine.setLeftIconUrl(line.icon);
		} else if(line.resId != 0){
			itemLine.setLeftIcon(getResources().getDrawable(line.resId));
		}else{
			itemLine.setLeftIcon(new ColorDrawable(Color.TRANSPARENT));
		}

		itemLine.setContentDescription("ceshiyixiaha");
		itemLine.setRightIcon(getResources().getDrawable(R.drawable.arrow_next));
		// The tag carries the row's LineItemData; onClick reads it back to tell the presenter
		// which entry was tapped.
		itemLine.setTag(line);
		itemLine.setItemLineListener(this);
		// The red point key comes from the presenter; an empty key makes bindFocus return before
		// touching the row.
		bindFocus(itemLine, line.focus, mPresenter.redPointKey(line));

		// Each row is 60 dp tall with 20 dp horizontal padding, and is registered for theme
		// switching with a selector background.
		LinearLayout.LayoutParams LP_item = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Util.dipToPixel2(getActivity(), 60));
		itemLine.setPadding(Util.dipToPixel2(getActivity(), 20), 0, Util.dipToPixel2(getActivity(), 20), 0);
		addThemeView(itemLine, "background", R.drawable.theme_item_bg_selector);
		addThemeView(itemLine);
		contentContainer.addView(itemLine, LP_item);
	}

	private void resetItem(ItemLineView itemLine) {
		// 移除小红点与角标文字
		itemLine.hideRedPoint();
		itemLine.setFocusText("");
	}

	@Override
	@SensorsDataInstrumented
	public void onClick(View v) {
		// While paused, the click is only reported to analytics and then ignored.
		if (!resumed) {
			SensorsDataAutoTrackHelper.trackViewOnClick(v);
			return;
		}
		if (v instanceof ItemLineView) {
			if (v.getTag() != null && v.getTag() instanceof LineItemData) {
				// The badge is cleared before the presenter is told, so the tapped row loses its
				// red point right away.
				resetItem((ItemLineView) v);
				mPresenter.onItemClick((LineItemData) v.getTag());
			}
		}
		SensorsDataAutoTrackHelper.trackViewOnClick(v);
	}

	/**
	 * 检查是否显示运营（配置化：DiscoverItemLineView FocusInfo）
	 */
	public void bindFocus(DiscoverItemLineView itemLine, LineItemData.FocusInfo focusInfo, String redPointKey) {
		// Without a key, focusInfo.show is not recomputed and the row keeps its default look.
		if (TextUtils.isEmpty(redPointKey)) {
			return;
		}
		// The presenter's answer is written back into focusInfo, so the shared item data records
		// whether the badge is visible.
		focusInfo.show = mPresenter.shouldShowRedPoint(redPointKey, focusInfo);
		if (!focusInfo.show) {
			itemLine.showRedPoint(false);
			itemLine.setFocusText("");
			return;
		}

		// Style 3 shows only the red point, and style 4 shows only the text. Any other style,
		// including null (equals on the constant handles null), shows nothing even when show is
		// true.
		if ("focus_style_3".equals(focusInfo.style)) {
			itemLine.showRedPoint(true);
			itemLine.setFocusText("");
		} else if ("focus_style_4".equals(focusInfo.style)) {
			itemLine.showRedPoint(false);
			itemLine.setFocusText(focusInfo.text);
		} else {
			itemLine.showRedPoint(false);
			itemLine.setFocusText("");
		}

	}

	public void showData(DiscoverData data) {
		// Clearing first stops repeated calls from stacking rows: three items always give six
		// children, a row and a divider each.
		contentContainer.removeAllViews();

		for (LineItemData line : data.items) {
			addItem(line);
			addDivider();
		}
	}

	/**
	 * Called by the presenter with new data; before the view exists the data is dropped, since
	 * onViewCreated asks the presenter again.
	 */
	public void setDiscoverData(DiscoverData data) {
		// Null data is also ignored, leaving whatever rows are already shown.
		if (contentContainer == null || data == null) {
			return;
		}
		showData(data);
	}

	/** The discover tab was tapped again while showing: back to the top. */
	public void onTabClick() {
		if (scrollView != null) {
			scrollToTop();
		}
	}

	/**
	 * Jumps at once with no animation. It needs scrollView set by onCreateView; onTabClick guards
	 * this, but direct callers must not call it earlier.
	 */
	public void scrollToTop() {
		scrollView.scrollTo(0, 0);
	}

	@Override
	public void onThemeChanged(boolean isNight) {
		super.onThemeChanged(isNight);
		updateTheme();
	}

	private void updateTheme() {
		scrollContent.setBackgroundDrawable(ThemeUtil.getContentBackground());
		Drawable drawable;
		// A new WaveDrawable is built on every call and only starts moving in onResume; otherwise
		// the theme's static header drawable is used.
		if (ThemeManager.getInstance().getBoolean(R.bool.waveAnimate)) {
			drawable = new WaveDrawable(ThemeManager.getInstance().getColor(R.color.theme_wave_color));
		} else {
			drawable = ThemeManager.getInstance().getDrawable(R.drawable.scroll_header_background);
		}
		// On API 19 and below the header is switched to a software layer before its background is
		// set.
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
			ViewCompat.setLayerType(headerView, ViewCompat.LAYER_TYPE_SOFTWARE, null);
		}
		headerView.setBackgroundDrawable(drawable);
	}
}
