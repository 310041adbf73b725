/*
 * Dialog that takes all its setup from a ZYDialogBuilder in the constructor. It either uses a
 * caller-supplied root view as it is, or places the builder's content view inside a base container
 * styled with background, corner radii, margin and padding. It then writes window attributes,
 * leaving most at their defaults when the builder value is -9527. While attaching content, it
 * walks the view tree and wires views tagged by setTagOnZYClick or setTagOnZYItemClick to the
 * builder's callbacks, so tags must be set before the dialog is built. Key, show, focus, cancel
 * and dismiss events are routed to the builder's listeners, and cancel and dismiss also post an
 * app message.
 */
package com.torbedor.iReader.ui.view.widget.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;

import com.vellelor.iReaderFree.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.View.box.NightShadowLinearLayout;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.DeviceInfor;

public class ZYDialog extends Dialog {
    
    /**
     * Values stored under the zydialog_tag_listener tag to pick which builder callback a view is
     * wired to.
     */
    public static final int LISTENER_ZY_ONCLICK = 1;
    public static final int LISTENER_ZY_ONITEMCLICK = 2;
    
    private final Context currentContext;
    private final Object extInfo;
    private final View contentView;
    
    private final OnZYClickListener clickListener;
    private final OnZYItemClickListener itemClickListener;
    private final OnZYShowListener showListener;
    private final OnZYKeyListener keyListener;
    private final OnZYCommonListener commonListener;
    
    /**
     * Not final: when the builder gives no root view, it is replaced by the outer container found
     * in the base layout.
     */
    private View rootView;

    ZYDialog(ZYDialogBuilder builder) {
        super(builder.getContext(), builder.getTheme());

        currentContext = builder.getContext();
        extInfo = builder.getExtInfo();
        rootView = builder.getRootView();
        contentView = builder.getContentView();
        
        // These calls go through the overrides below, so even null listeners get wrapped, and
        // cancel and dismiss still send the app message.
        setOnKeyListener(builder.getOnKeyListener());
        setOnCancelListener(builder.getOnCancelListener());
        setOnDismissListener(builder.getOnDismissListener());
        clickListener = builder.getOnZYClickListener();
        itemClickListener = builder.getOnZYItemClickListener();
        showListener = builder.getOnZYShowListener();
        keyListener = builder.getOnZYKeyDownListener();

        commonListener = builder.getOnZYCommonListener();
        
        setCanceledOnTouchOutside(builder.isCanceledOnTouchOutside());
        setCancelable(builder.isCancelable());
        
        boolean useCustomView = false;
        if (rootView != null) {
            useCustomView = true;
            setContentView(rootView);
        } else {
            setContentView(R.layout.zydialog_base_container);
            rootView = findViewById(R.id.zydialog_outmost_container);
        }
        // Styling, margin, padding and content attachment apply only to the built-in container. A
        // custom root view is used untouched, and the builder's content view is not added in that
        // case.
        if (!useCustomView) {
            try {
            	// A failure to set the background is printed and ignored, so construction
            	// continues.
            	rootView.setBackgroundResource(builder.getBackgroundResource());
            } catch (Throwable e) {
				e.printStackTrace();
			}
            ((NightShadowLinearLayout)rootView).setRxRy(builder.getRadiusX(), builder.getRadiusY());
            if (builder.isSetMargin()) {
                // Reuses the existing layout params when present, or else creates match-parent
                // ones. Margin and padding arrays are read in the order left, top, right, bottom.
                FrameLayout.LayoutParams rootLP = (FrameLayout.LayoutParams)rootView.getLayoutParams();
                if (rootLP == null) {
                    rootLP = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                }
                int[] margin = builder.getMargin();
                rootLP.setMargins(margin[0], margin[1], margin[2], margin[3]);
                rootView.setLayoutParams(rootLP);
            }
            if (builder.isSetPadding()) {
                int[] padding = builder.getPadding();
                rootView.setPadding(padding[0], padding[1], padding[2], padding[3]);
            }
            attachContentView(builder.getContentParams());
        }

        // -9527 表示该项未设置，保持默认值
        WindowManager.LayoutParams lp = this.getWindow().getAttributes();
        lp.gravity = builder.getGravity();
        // The default width depends on gravity. Gravity.CENTER gives WRAP_CONTENT, while any other
        // gravity, such as Gravity.BOTTOM, gives MATCH_PARENT. The default height is always
        // WRAP_CONTENT.
        if (builder.getWindowWidth() == -9527) {
            if (builder.getGravity() == Gravity.CENTER) {
                lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            } else {
                lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            }
        } else {
            lp.width = builder.getWindowWidth();
        }
        if (builder.getWindowHeight() == -9527) {
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        } else {
            lp.height = builder.getWindowHeight();
        }
        if (builder.getWindowFormat() != -9527) {
            lp.format = builder.getWindowFormat();
        }
        if (builder.getWindowSoftInputMode() != -9527) {
            lp.softInputMode = builder.getWindowSoftInputMode();
        }
        // The animation style is set only when the builder enables it, and the translucent status
        // flag only when immersive is set and the API level is 19 or later.
        if (builder.getUseAnimation()) {
            lp.windowAnimations = builder.getAnimationId();
        }
        if (builder.isImmersive() && Build.VERSION.SDK_INT>= 19) {
            lp.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        }
        // dimAmount is checked against the float form of the same sentinel.
        if (builder.getDimAmount() != -9527F) {
            lp.dimAmount = builder.getDimAmount();
        }
        if (builder.getOffsetX() != -9527) {
            lp.x = builder.getOffsetX();
        }
        if (builder.getOffsetY() != -9527) {
            lp.y = builder.getOffsetY();
        }
        // The modified attributes are written back to the window in one call after all changes.
        getWindow().setAttributes(lp);
    }
    
    /**
     * Does nothing without a content view. Otherwise it applies any params, binds tagged listeners
     * across the content tree, and adds the view to the zydialog_view_container inside the root.
     */
    private void attachContentView(FrameLayout.LayoutParams params) {
        if (contentView == null) {
            return;
        }
        ViewGroup specialContainer = (ViewGroup)rootView.findViewById(R.id.zydialog_view_container);
        if (params != null) {
            contentView.setLayoutParams(params);
        }
        bindChildListeners(contentView);
        specialContainer.addView(contentView);
    }
    
    private void bindChildListeners(View view) {
        if (view == null) {
            return;
        }
        // Recurses through the children from last to first before handling the view itself. List
        // views are not descended into, so their rows are not bound, but the list view itself
        // still is.
        if (view instanceof ViewGroup && !(view instanceof AbsListView)) {
            ViewGroup group = ((ViewGroup)view);
            for (int i = group.getChildCount() -1 ; i >= 0; i--) {
                bindChildListeners(group.getChildAt(i));
            }
        }
        setupTagListener(view);
    }
    
    private void setupTagListener(View view) {
        // Views whose id equals the -9527 sentinel are skipped entirely.
        if (view.getId() == -9527) {
            return;
        }
        if (view.getTag(R.id.zydialog_tag_listener) != null) {
            // A tag that is not an Integer fails the cast and is printed, leaving type at -1, so
            // no listener is attached.
            int type = -1;
            try {
                type = (int)view.getTag(R.id.zydialog_tag_listener);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Each type is wired only when the builder supplied that callback. An item-click tag
            // on a view that is not an AbsListView is ignored.
            if (type == LISTENER_ZY_ONCLICK && clickListener != null) {
                view.setOnClickListener(new View.OnClickListener() {
                    
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(View v) {
                        clickListener.onClick(ZYDialog.this, v);
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    }
                });
            } else if (type == LISTENER_ZY_ONITEMCLICK && itemClickListener != null) {
                if (view instanceof AbsListView) {
                    ((AbsListView)view).setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        
                        @Override
                        @SensorsDataInstrumented
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            itemClickListener.onItemClick(ZYDialog.this, parent, view, position, id);
                            SensorsDataAutoTrackHelper.trackListView(parent, view, position);
                        }
                    });
                }
            }
        }
    }

    public static ZYDialogBuilder newDialog(Context context) {
        return new ZYDialogBuilder(context);
    }
    
    /**
     * Tags only take effect if set before the dialog is constructed, because binding happens once
     * in the constructor. Null views are ignored.
     */
    public static void setTagOnZYClick(View view) {
        if (view == null) {
            return;
        }
        view.setTag(R.id.zydialog_tag_listener, LISTENER_ZY_ONCLICK);
    }
    
    public static void setTagOnZYItemClick(View view) {
        if (view == null) {
            return;
        }
        view.setTag(R.id.zydialog_tag_listener, LISTENER_ZY_ONITEMCLICK);
    }
    
    @Override
    public void dismiss() {
    	// Any exception thrown while dismissing is printed instead of propagated.
    	try {
    		super.dismiss();
		} catch (Throwable e) {
			e.printStackTrace();
		}
    }
    
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // The key listener is asked first for every dispatched key event, and returning true
        // consumes the event. If it returns false, normal dispatch can reach onKeyDown, which asks
        // it again for the same key.
        if (keyListener != null && keyListener.onKeyCallback(this, event.getKeyCode(), event)){
            return true;
        }
        return super.dispatchKeyEvent(event);
    }
    
    
    public View getContentView() {
        return contentView;
    }
    
    public Context getCurrentContext() {
        return currentContext;
    }
    
    public Object getExtInfo() {
        return extInfo;
    }
    
    public View getRootView() {
        return rootView;
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyListener != null && keyListener.onKeyCallback(this, keyCode, event)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (commonListener != null) {
            commonListener.onWindowFocusChanged(hasFocus);
        }
    }
  
    @Override
    public void setOnCancelListener(@Nullable final OnCancelListener cancelListener) {
        // Wraps the caller's listener so that app message 920008 is sent after it on every cancel,
        // even when the listener is null. The dismiss override below does the same.
        super.setOnCancelListener(new OnCancelListener() {
            
            @Override
            public void onCancel(DialogInterface dialog) {
                if (cancelListener != null) {
                    cancelListener.onCancel(dialog);
                }
                APP.sendEmptyMessage(920008);
            }
        });
    }
    
    @Override
    public void setOnDismissListener(@Nullable final OnDismissListener dismissListener) {
        super.setOnDismissListener(new OnDismissListener() {
            
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (dismissListener != null) {
                    dismissListener.onDismiss(dialog);
                }
                APP.sendEmptyMessage(920008);
            }
        });
    }
    
    @Override
    public void show() {
        // Casts the builder's context to Activity. When that activity is finishing, nothing is
        // shown and neither show callback runs.
        if (((Activity)currentContext).isFinishing()) {
            return;
        }
        if (showListener != null) {
            showListener.onBeforeShow(this);
        }
        // The window is non-focusable while super.show() runs and is cleared afterwards. If show
        // throws, the error is printed and the flag stays set.
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        try {
        	super.show();
        	this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
		} catch (Throwable e) {
			e.printStackTrace();
		}
        // Above API 23 on EMUI, the light status bar flag is ORed into the decor view's current
        // system UI flags, keeping the existing ones.
        if (Build.VERSION.SDK_INT > 23) {
            if (DeviceInfor.isEMUI()) {
                View decorView = this.getWindow().getDecorView();
                int statusBarColorAnim = decorView.getSystemUiVisibility();
                statusBarColorAnim |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                decorView.setSystemUiVisibility(statusBarColorAnim);
            }
        }
        // onAfterShow runs even when super.show() threw.
        if (showListener != null) {
            showListener.onAfterShow(this);
        }
    }

}
