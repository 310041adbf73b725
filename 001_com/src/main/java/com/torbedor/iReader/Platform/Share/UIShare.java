/*
 * A bottom sheet dialog that offers share targets in a horizontally scrolling row, with an
 * optional preview view shown in a scroll area above it. The constructor builds the view tree
 * through the overridden create(). setShareData stores the request, places the preview and
 * installs the CartoonUtil that forwards a chosen target to Share. onCreate runs on the first
 * show(), because this create() does not reach Dialog's own creation step. It reads messageReq to
 * build the item list, so setShareData must come before the first show() for the save option to
 * appear.
 */
package com.torbedor.iReader.Platform.Share;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import app.eyecare.PermissionUtils;

import com.vellelor.iReaderFree.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.View.box.NightShadowRelativeLayout;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.SystemBarUtil;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.crashcollect.CrashHandler;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.ui.Activity_BookBrowser_TXT;
import com.torbedor.iReader.tools.BitmapUtil;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.view.widget.ReboundScrollViewHorizontal;

import java.util.ArrayList;
import java.util.List;

public class UIShare extends Dialog {
	/**
	 * A width or height of 0 tells show() to pick a default. gravity starts as BOTTOM and can be
	 * changed through init.
	 */
	private int gravity, dialogWidth, dialogHeight;
	private ShareItemContainer itemContainer;
	private BaseAdapter adapter;
	private MessageReq messageReq;
	private FrameLayout customViewHolder;
	private ScrollView scrollView;
	private Activity activity;
	/**
	 * setShareData replaces this on every call. onCreate's click handler calls it after mListener.
	 */
	private CartoonUtil uiListener;
	/**
	 * show() skips setting window animations when this is 0.
	 */
	private int animationStyle = R.style.Animation_menuAnim;

	public UIShare(Activity activity) {
		super(activity, R.style.DialogYesDimEnabled);
		this.activity = activity;
		gravity = Gravity.BOTTOM;
		// The view tree exists right after construction, so setShareData can use scrollView and
		// customViewHolder before show().
		create();
	}

	@Override
	public void create() {
		int paddingH = Util.dipToPixel2(activity, 7);
		int paddingV = Util.dipToPixel2(activity, 16);
		RelativeLayout layout = new NightShadowRelativeLayout(activity);
		layout.setClipChildren(false);
		layout.setClipToPadding(false);
		// This fires for touches that no child consumes. It returns false, so the touch is not
		// consumed here after dismissing.
		layout.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				dismiss();
				return false;
			}
		});
		setContentView(layout);

		scrollView = new ScrollView(activity);
		scrollView.setFillViewport(true);
		scrollView.setVerticalScrollBarEnabled(false);
		int dp15 = Util.dipToPixel2(activity, 15);
		int dp20 = Util.dipToPixel2(activity, 20);
		scrollView.setPadding(dp15, dp20, dp15, dp20);
		scrollView.setSmoothScrollingEnabled(true);
		scrollView.setClipChildren(false);
		scrollView.setClipToPadding(false);
		customViewHolder = new FrameLayout(activity);
		// Tapping the preview area also closes the dialog.
		customViewHolder.setOnClickListener(new View.OnClickListener() {
			@Override
			@SensorsDataInstrumented
			public void onClick(View v) {
				dismiss();
				SensorsDataAutoTrackHelper.trackViewOnClick(v);
			}
		});
		scrollView.addView(customViewHolder, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		// Reserves 180dp at the bottom for the share panel aligned there, so the preview does not
		// run under it.
		params.bottomMargin = Util.dipToPixel(getContext(), 180);
		layout.addView(scrollView, params);
		// The preview stays hidden until setShareData receives a non-null view.
		scrollView.setVisibility(View.GONE);
		customViewHolder.setVisibility(View.GONE);

		LinearLayout linear = new LinearLayout(activity);
		linear.setId(R.id.id_layout_share);
		linear.setOrientation(LinearLayout.VERTICAL);
		linear.setClipToPadding(false);
		linear.setClipChildren(false);
		RelativeLayout.LayoutParams style3layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		style3layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);

		layout.addView(linear, style3layoutParams);

		TextView title = new TextView(activity);
		title.setTextColor(activity.getResources().getColor(R.color.theme_color_tab_select));
		title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
		title.setGravity(Gravity.LEFT | Gravity.BOTTOM);
		title.setPadding(Util.dipToPixel2(16), 0, 0, 0);
		title.setText(activity.getString(R.string.share_to));
		title.setBackgroundResource(R.drawable.share_title_bg_corners);
		// -1 is MATCH_PARENT, and the title row is 34dp tall.
		linear.addView(title, new LinearLayout.LayoutParams(-1, Util.dipToPixel2(34)));

		final HorizontalScrollView horizontalScrollView = new ReboundScrollViewHorizontal(activity);
		horizontalScrollView.setFillViewport(true);
		horizontalScrollView.setVerticalScrollBarEnabled(false);
		DeviceInfor.DisplayWidth(getContext());
		horizontalScrollView.setSmoothScrollingEnabled(true);
		horizontalScrollView.setClipChildren(false);
		horizontalScrollView.setClipToPadding(false);
		horizontalScrollView.setBackgroundColor(Color.WHITE);
		// The container stays empty until onCreate gives it an adapter.
		itemContainer = new ShareItemContainer(activity);
		itemContainer.setPadding(paddingH, paddingV, paddingH, paddingV);
		itemContainer.setHorizontalScrollBarEnabled(false);
		horizontalScrollView.setHorizontalScrollBarEnabled(false);
		itemContainer.setOrientation(LinearLayout.HORIZONTAL);
		horizontalScrollView.addView(itemContainer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		linear.addView(horizontalScrollView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

		View line = new View(activity);
		line.setBackgroundColor(activity.getResources().getColor(R.color.item_h4_text_color));
		// A 1px divider under the item row.
		linear.addView(line, new LinearLayout.LayoutParams(-1, 1));

		setCanceledOnTouchOutside(true);

	}

	@Override
	public void dismiss() {
		// Any exception from the platform dismiss is reported through CrashHandler instead of
		// reaching the caller.
		try {
			super.dismiss();
		} catch (Exception e) {
			CrashHandler.throwCustomCrash("DJ_CRASH_UIShare", new Throwable(e));
		}

	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Each input the dialog receives is forwarded to the host activity's onUserInteraction
		// hook. The activity would not see this input otherwise.
		notifyUserInteraction();
		return super.dispatchKeyEvent(event);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		notifyUserInteraction();
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean dispatchTrackballEvent(MotionEvent ev) {
		notifyUserInteraction();
		return super.dispatchTrackballEvent(ev);
	}

	public interface ShareResultListener {

		/**
		 * onShare receives the adapter position of the chosen item.
		 */
		void onCancel();

		void onShare(int position);
	}

	public interface OnItemClickListener {

		public void onItemClick(View v, int position);
	}

	public ShareResultListener mListener;

	/**
	 * These values take effect only at a show() made while the dialog is not showing. A width or
	 * height of 0 keeps the default.
	 */
	public void init(int gravity, int width, int height) {
		this.gravity = gravity;
		dialogWidth = width;
		dialogHeight = height;
	}

	private void notifyUserInteraction() {
		activity.onUserInteraction();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The copy lets the extra item be appended without changing Share's list. Example: five
		// share types plus an image request give six items, and the save item is at position 5.
		List<ShareItem> list = new ArrayList<ShareItem>(Share.getInstance().getShareTypes());
		// image shares can also be saved to local storage
		if (messageReq instanceof MessageReqImage) {
			ShareItem itemshare6 = new ShareItem();
			// The label is a literal string, not a string resource.
			itemshare6.name = "保存本地";
			itemshare6.type = "save_image";
			list.add(itemshare6);
		}
		adapter = new ShareItemAdapter(list, activity.getApplicationContext());
		itemContainer.setAdapter(adapter);
		itemContainer.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(View v, final int position) {
				final ShareItem item = (ShareItem) adapter.getItem(position);
				// The permission path is used only for the save item while write-storage
				// permission is missing. Every other case takes the direct branch below.
				if (item.getShareEnum() == ShareEnum.SAVE_IMAGE && !PermissionUtils.isPermissionGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
					String[] permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
					// The first Runnable repeats the direct share path, and the last one opens the
					// app's settings page. When each one runs is decided by PluginRely.
					PluginRely.checkPermissionIfNotRequest(permissions, "需要使用文件存储权限才能完成图片保存，是否现在设置?", new Runnable() {
						@Override
						public void run() {
							if (mListener != null) {
								mListener.onShare(position);
							}
							if (uiListener != null) {
								uiListener.onShare(item.getShareEnum());
							}
							dismiss();
						}
					}, null, new Runnable() {
						@Override
						public void run() {
							PermissionUtils.openAppDetailsSettings(APP.getCurrActivity(), APP.getPackageName());
						}
					}, null);
				} else {
					// The order is position listener, then target listener, then dismiss. Both
					// listeners run while the dialog is still showing.
					if (mListener != null) mListener.onShare(position);
					if (uiListener != null) uiListener.onShare(item.getShareEnum());
					dismiss();
				}
			}
		});
	}

	public void setOnShareListener(ShareResultListener listener) {
		mListener = listener;
	}

	public void setShareData(MessageReq messageReq) {
		// No preview view and no success listener are passed.
		setShareData(null, messageReq, null);
	}

	public void setUIListenerShare(CartoonUtil uiListener) {
		this.uiListener = uiListener;
	}

	@Override
	public void show() {
		// Window size, gravity and animation are applied only when not already showing. Example:
		// gravity CENTER with width 0 gives WRAP_CONTENT, while BOTTOM gives MATCH_PARENT.
		if (!isShowing()) {
			final WindowManager.LayoutParams params = getWindow().getAttributes();
			if (dialogWidth != 0) {
				params.width = dialogWidth;
			} else {
				params.width = (gravity == Gravity.CENTER) ? WindowManager.LayoutParams.WRAP_CONTENT : WindowManager.LayoutParams.MATCH_PARENT;
			}
			if (dialogHeight != 0) {
				params.height = dialogHeight;
			} else {
				params.height = WindowManager.LayoutParams.WRAP_CONTENT;
			}
			params.gravity = gravity;
			getWindow().setAttributes(params);
			if (animationStyle != 0) {
				getWindow().setWindowAnimations(animationStyle);
			}
			if (activity != null) {
				SystemBarUtil.dialogWindowFocusNotAle(getWindow());
			}
		}
		// These listeners are set on every show(), replacing earlier ones. Cancel and dismiss both
		// close the navigation bar only when the host is Activity_BookBrowser_TXT.
		setOnCancelListener(new OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				if (activity != null && activity instanceof Activity_BookBrowser_TXT) {
					SystemBarUtil.closeNavigationBar(activity);
				}
			}
		});
		setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				if (activity != null && activity instanceof Activity_BookBrowser_TXT) {
					SystemBarUtil.closeNavigationBar(activity);
				}
			}
		});
		super.show();
		// These SystemBarUtil calls run after super.show() because they act on the now-visible
		// window. They pair with the call made before showing.
		if (activity != null) {
			SystemBarUtil.dialogWindowHideNavigationBar(getWindow());
			SystemBarUtil.dialogWindowClearFocusNotAle(getWindow());
		}

	}

	public void setShareData(View v, MessageReq messageReq) {
		setShareData(v, messageReq, null);
	}

	/**
	 * A null view hides the preview area. Otherwise the view is added under any views an earlier
	 * call already placed in the holder.
	 */
	public void setShareData(final View v, final MessageReq req, OnShareSuccessListener listener) {
		this.messageReq = req;
		if (v == null) {
			scrollView.setVisibility(View.GONE);
			customViewHolder.setVisibility(View.GONE);
		} else {
			// A view can have only one parent, and addView throws if the view is still attached
			// elsewhere, so it is detached first.
			if (v.getParent() instanceof ViewGroup) {
				((ViewGroup) v.getParent()).removeView(v);
			}
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
			params.gravity = Gravity.CENTER;
			customViewHolder.addView(v, params);
			scrollView.setVisibility(View.VISIBLE);
			customViewHolder.setVisibility(View.VISIBLE);
		}
		// The listener captures this call's view and request, so the latest setShareData decides
		// what is shared.
		setUIListenerShare(new CartoonUtil() {

			@Override
			public void onShare(ShareEnum s) {
				// without an image url the preview view is captured into the cache dir
				if (v != null && req instanceof MessageReqImage && TextUtils.isEmpty(((MessageReqImage) req).mImageURL)) {
					String path = PATH.getCacheDir() + "screen_" + req.hashCode() + ".png";
					Bitmap bitmap = BitmapUtil.createViewBitmap(v);
					BitmapUtil.saveBitmap(bitmap, path);
					((MessageReqImage) req).mImageURL = path;
				}
				// Each share gets a fresh ShareStatus.
				Share.getInstance().onShare(activity, s, req, new ShareStatus(), false);
			}

		});

		// The success listener is registered on the host only when it is an ActivityBase and the
		// listener is non-null. Otherwise any earlier registration stays.
		if (activity instanceof ActivityBase) {
			if (listener != null) {
				((ActivityBase) activity).setOnShareListener(listener);
			}
		}

	}

	/**
	 * Inflates every adapter view at once, with no recycling, and lays them out in adapter order.
	 * Each view's click is reported as its view and index.
	 */
	public class ShareItemContainer extends LinearLayout {
		private OnItemClickListener itemClickListener;

		public ShareItemContainer(Context context) {
			super(context);
		}

		public ShareItemContainer(Context context, AttributeSet attrs, int defStyle) {
			super(context, attrs, defStyle);
		}

		public ShareItemContainer(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		/**
		 * Earlier items are always removed first, so a null adapter leaves the row empty. getView
		 * receives a null convertView and a null parent.
		 */
		public void setAdapter(BaseAdapter baseAdapter) {
			removeAllViews();
			if (baseAdapter == null) {
				return;
			}
			int count = baseAdapter.getCount();
			for (int i = 0; i < count; i++) {
				View v = baseAdapter.getView(i, null, null);
				final int position = i;
				final View itemView = v;
				v.setOnClickListener(new View.OnClickListener() {
					@Override
					@SensorsDataInstrumented
					public void onClick(View v) {
						// The listener is read at click time, which lets onCreate set it after
						// setAdapter.
						if (itemClickListener != null) itemClickListener.onItemClick(itemView, position);
						SensorsDataAutoTrackHelper.trackViewOnClick(v);
					}
				});
				addView(v, i);
			}
		}

		public void setOnItemClickListener(OnItemClickListener listener) {
			itemClickListener = listener;
		}


	}
}
