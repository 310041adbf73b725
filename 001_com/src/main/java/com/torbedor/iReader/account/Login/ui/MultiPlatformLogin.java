/*
 * Horizontal strip of login platforms drawn by a RecyclerView that this layout creates and adds to
 * itself. The adapter starts with WeChat selected, and the item decoration is sized from the item
 * count LoginItemFactory returns for that platform. Adapter clicks are passed on as a LoginType to
 * the LoginTypeListener, and selectPlatform asks the adapter to rebuild for a new platform.
 */
package com.torbedor.iReader.account.Login.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torbedor.iReader.account.Login.model.LoginItemFactory;
import com.torbedor.iReader.account.LoginType;

public class MultiPlatformLogin extends RelativeLayout
{
	private Context context;
	/**
	 * Starting selection; it builds the first adapter and decoration count and is not updated by
	 * selectPlatform.
	 */
	private LoginType selectedPlatform = LoginType.ThirdPlatformWeixin;
	private RecyclerView platformRecyclerView;
	private LoginPlatformRecyclerViewAdapter platformAdapter;
	private LoginTypeListener platformListener;

	/**
	 * 单参数构造函数
	 * @param context 上下文
	 */
	public MultiPlatformLogin(Context context) {
		// All constructors go through the three-argument one, so setup happens in one place.
		this(context, null);
	}

	/**
	 * 双参数构造函数
	 * @param context 上下文
	 * @param attrs 属性集
	 */
	public MultiPlatformLogin(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * 三参数构造函数
	 * @param context 上下文
	 * @param attrs 属性集
	 * @param defStyleAttr 默认样式属性
	 */
	public MultiPlatformLogin(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		// Stored before initRecyclerView, which builds the RecyclerView and adapter with it.
		this.context = context;
		initRecyclerView();
	}

	/**
	 * 初始化RecyclerView组件
	 */
	private void initRecyclerView() {
		// 创建RecyclerView
		platformRecyclerView = new RecyclerView(context);
		
		// 创建适配器并设置点击监听
		this.platformAdapter = new LoginPlatformRecyclerViewAdapter(context, selectedPlatform);
		// Must come after the adapter is created; the listener field itself is set on the adapter
		// object, so later setPlatformListener calls are still seen.
		this.platformAdapter.setClickListener(adapterClickListener);
		
		// 设置水平布局管理器
		platformRecyclerView.setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false));
		
		// 添加分割装饰
		platformRecyclerView.addItemDecoration(new LoginPlatformRecyclerViewDecoration(LoginItemFactory.getLoginItems(selectedPlatform).size()));
		
		// 设置适配器
		platformRecyclerView.setAdapter(platformAdapter);
		
		// 设置布局参数
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// Sizes the strip to its content.
		platformRecyclerView.setLayoutParams(layoutParams);
		
		// 添加到当前View
		addView(platformRecyclerView);
	}

	/**
	 * 释放上下文引用
	 */
	public void releaseContext() {
		// Only this field is cleared; the RecyclerView and adapter keep whatever context they were
		// given.
		this.context = null;
	}

	/**
	 * 设置平台监听器
	 * @param listener 平台监听器
	 */
	public void setPlatformListener(LoginTypeListener listener) {
		this.platformListener = listener;
	}

	/**
	 * 选择平台，更新RecyclerView显示
	 * @param platformType 平台类型
	 */
	public void selectPlatform(LoginType platformType) {
		// Hands the new platform to the adapter; the decoration keeps the item count from
		// construction.
		if (platformAdapter != null) {
			platformAdapter.updatePlatforms(platformType);
		}
	}

	/**
	 * RecyclerView适配器的点击监听器
	 */
	private LoginPlatformRecyclerViewAdapter.PlatformClickListener adapterClickListener = new LoginPlatformRecyclerViewAdapter.PlatformClickListener() {
		@Override
		public void onPlatformClick(LoginType platformType) {
			// Clicks before setPlatformListener are dropped.
			if (platformListener != null) {
				platformListener.onLoginTypeSelected(platformType);
			}
		}
	};
}
