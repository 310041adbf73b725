/*
 * Shows a help screen for low storage or sluggish performance, with one button that asks the
 * presenter to clear the cache and another that asks it to open the app's settings page. The
 * presenter is created in onCreate, the layout is inflated once and kept in rootView, and the
 * shared click listener is attached in onViewCreated, so both buttons route to a presenter that
 * already exists when tapped.
 */
package com.torbedor.iReader.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;

import com.vellelor.iReaderFree.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.presenter.ClearCachePresenter;
import com.torbedor.iReader.ui.view.widget.titlebar.TitleBar;

public class ClearCacheFragment extends BaseFragment<ClearCachePresenter> {
	protected TitleBar titleBar;

	private View clearButton;
	private View goClearButton;
	private TextView clearAppCacheText;

	private View rootView;

	/**
	 * Shared by both buttons; comparing view identity picks the presenter action, and any other
	 * view only gets its click recorded by the analytics helper.
	 */
	private OnClickListener buttonClickListener = new OnClickListener() {
		@SensorsDataInstrumented
		@Override
		public void onClick(View view) {
			if (clearButton == view) {
                mPresenter.clearCache();
			} else if (goClearButton == view) {
                mPresenter.openAppSettings();
			}
			SensorsDataAutoTrackHelper.trackViewOnClick(view);
		}
	};

	private void initTitleBar() {
		titleBar.setImmersive(getIsImmersive());
		titleBar.setNavigationIconDefault();
		titleBar.setNavigationOnClickListener(new OnClickListener() {
			@SensorsDataInstrumented
			@Override
			public void onClick(View v) {
				finish();
				SensorsDataAutoTrackHelper.trackViewOnClick(v);
			}
		});
		// Setting a listener makes the title bar clickable, so taps on it are consumed here
		// instead of reaching views behind it; the handler only records the click.
		titleBar.setOnClickListener(new OnClickListener() {
			@SensorsDataInstrumented
			@Override
			public void onClick(View v) {
				SensorsDataAutoTrackHelper.trackViewOnClick(v);
			}
		});
		titleBar.setTitle(getFragmentTitle());
		titleBar.setBackgroundColor(0xFFEFEFEF);
	}

	private void bindClickListeners() {
		clearButton.setOnClickListener(buttonClickListener);
		goClearButton.setOnClickListener(buttonClickListener);
	}

	@Override
	public boolean onBackPress() {
		return super.onBackPress();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Created here, before any view exists, so the button listener never runs against a null
		// presenter.
		mPresenter = new ClearCachePresenter(this);
		setPresenter(mPresenter);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// The inflated tree is cached, so a later onCreateView after the view was destroyed reuses
		// the same views instead of inflating again; the title bar setup and the text below still
		// rerun each time.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.clear_cache_fragment, container, false);
			titleBar = (TitleBar) rootView.findViewById(R.id.title_bar);
			clearButton = rootView.findViewById(R.id.clear);
			goClearButton = rootView.findViewById(R.id.go_clear);
			clearAppCacheText = (TextView) rootView.findViewById(R.id.clear_app_cache_text);
		}
		initTitleBar();
		// The clear-cache string is used as a format template with the app name as its argument,
		// so the message names the running app.
		String clearAppCacheString = String.format(getString(R.string.clear_app_cache_text), getString(R.string.app_name));
		clearAppCacheText.setText(clearAppCacheString);
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		bindClickListeners();
	}

	@Override
	public void onViewStateRestored(Bundle savedInstanceState) {
		// The fragment manager requires the super call, with or without a saved state.
		super.onViewStateRestored(savedInstanceState);
	}

	//神策：页面标题
	@Override
	protected String getFragmentTitle() {
		return "存储空间不足/卡顿怎么办?";
	}
	//神策：页面名称
	@Override
	protected String getFragmentScreenName() {
		return "存储空间不足/卡顿怎么办?";
	}
}
