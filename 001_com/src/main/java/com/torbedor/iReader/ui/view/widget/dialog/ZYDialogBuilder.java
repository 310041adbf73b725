package com.torbedor.iReader.ui.view.widget.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.vellelor.iReaderFree.R;

/**
 * Settings of a ZYDialog, built with {@link #create()}. -9527 marks a window value that is not
 * set, so the window keeps its default for it.
 */
public class ZYDialogBuilder {

    /**
     * A sentinel kept apart from the negative window constants such as MATCH_PARENT (-1) and
     * WRAP_CONTENT (-2). 0 cannot serve, since a dim or offset of 0 is a real setting.
     */
    static final int UNSET = -9527;

    private final Context context;
    /**
     * The default theme dims what lies behind the dialog.
     */
    private int theme = R.style.DialogYesDimEnabled;
    private Object extInfo;
    private View rootView;
    private View contentView;
    private FrameLayout.LayoutParams contentParams;
    private DialogInterface.OnKeyListener onKeyListener;
    private DialogInterface.OnCancelListener onCancelListener;
    private DialogInterface.OnDismissListener onDismissListener;
    private OnZYClickListener onZYClickListener;
    private OnZYItemClickListener onZYItemClickListener;
    private OnZYShowListener onZYShowListener;
    private OnZYKeyListener onZYKeyListener;
    private OnZYCommonListener onZYCommonListener;
    private boolean canceledOnTouchOutside = true;
    private boolean cancelable = true;
    /**
     * The default background; setTransparent or setBackgroundResource replaces it.
     */
    private int backgroundResource = R.drawable.pop_list_shadow;
    private int radiusX;
    private int radiusY;
    /**
     * margin and padding stay null until set, which is what isSetMargin and isSetPadding test.
     * Their order is left, top, right, bottom.
     */
    private int[] margin;
    private int[] padding;
    private int gravity = Gravity.CENTER;
    private int windowWidth = UNSET;
    private int windowHeight = UNSET;
    private int windowFormat = UNSET;
    private int windowSoftInputMode = UNSET;
    private boolean useAnimation = true;
    private int animationId = R.style.Animation_ZYDialog_Bottom;
    private boolean immersive;
    /**
     * Stored as -9527f when unset, so it is compared against UNSET like the int fields.
     */
    private float dimAmount = UNSET;
    private int offsetX = UNSET;
    private int offsetY = UNSET;

    public ZYDialogBuilder(Context context) {
        this.context = context;
    }

    /**
     * Each call makes a new dialog from the settings held now.
     */
    public ZYDialog create() {
        return new ZYDialog(this);
    }

    // ---------------------------------------------------------------- setters

    public ZYDialogBuilder setTheme(int theme) {
        this.theme = theme;
        return this;
    }

    public ZYDialogBuilder setExtInfo(Object extInfo) {
        this.extInfo = extInfo;
        return this;
    }

    /** A root view of its own replaces the standard container (background, radius, margins). */
    public ZYDialogBuilder setRootView(View rootView) {
        this.rootView = rootView;
        return this;
    }

    public ZYDialogBuilder setContent(View contentView) {
        this.contentView = contentView;
        return this;
    }

    public ZYDialogBuilder setContentParams(FrameLayout.LayoutParams params) {
        this.contentParams = params;
        return this;
    }

    /**
     * Without params this makes full-width ones. With params it changes only the height, keeping
     * width and gravity. A later setContentParams replaces them, height included.
     */
    public ZYDialogBuilder setContentHeight(int height) {
        if (contentParams == null) {
            contentParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, height);
        } else {
            contentParams.height = height;
        }
        return this;
    }

    public ZYDialogBuilder setOnKeyListener(DialogInterface.OnKeyListener listener) {
        this.onKeyListener = listener;
        return this;
    }

    public ZYDialogBuilder setOnCancelListener(DialogInterface.OnCancelListener listener) {
        this.onCancelListener = listener;
        return this;
    }

    public ZYDialogBuilder setOnDismissListener(DialogInterface.OnDismissListener listener) {
        this.onDismissListener = listener;
        return this;
    }

    public ZYDialogBuilder setOnZYClickListener(OnZYClickListener listener) {
        this.onZYClickListener = listener;
        return this;
    }

    public ZYDialogBuilder setOnZYItemClickListener(OnZYItemClickListener listener) {
        this.onZYItemClickListener = listener;
        return this;
    }

    public ZYDialogBuilder setOnZYShowListener(OnZYShowListener listener) {
        this.onZYShowListener = listener;
        return this;
    }

    public ZYDialogBuilder setOnZYKeyCallbackListener(OnZYKeyListener listener) {
        this.onZYKeyListener = listener;
        return this;
    }

    public ZYDialogBuilder setOnZYCommonListener(OnZYCommonListener listener) {
        this.onZYCommonListener = listener;
        return this;
    }

    public ZYDialogBuilder setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
        this.canceledOnTouchOutside = canceledOnTouchOutside;
        return this;
    }

    public ZYDialogBuilder setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    public ZYDialogBuilder setBackgroundResource(int backgroundResource) {
        this.backgroundResource = backgroundResource;
        return this;
    }

    /** A transparent dialog has no background of its own. */
    public ZYDialogBuilder setTransparent(boolean transparent) {
        // false leaves the background as it is; it does not restore the default.
        if (transparent) {
            this.backgroundResource = R.color.transparent;
        }
        return this;
    }

    public ZYDialogBuilder setRadius(int radius) {
        // The same radius on both axes.
        return setRadius(radius, radius);
    }

    public ZYDialogBuilder setRadius(int radiusX, int radiusY) {
        this.radiusX = radiusX;
        this.radiusY = radiusY;
        return this;
    }

    public ZYDialogBuilder setMargin(int left, int top, int right, int bottom) {
        // A later call replaces all four values.
        this.margin = new int[]{left, top, right, bottom};
        return this;
    }

    public ZYDialogBuilder setPadding(int left, int top, int right, int bottom) {
        this.padding = new int[]{left, top, right, bottom};
        return this;
    }

    public ZYDialogBuilder setGravity(int gravity) {
        this.gravity = gravity;
        return this;
    }

    public ZYDialogBuilder setWindowWidth(int windowWidth) {
        this.windowWidth = windowWidth;
        return this;
    }

    public ZYDialogBuilder setWindowHeight(int windowHeight) {
        this.windowHeight = windowHeight;
        return this;
    }

    public ZYDialogBuilder setWindowFormat(int windowFormat) {
        this.windowFormat = windowFormat;
        return this;
    }

    public ZYDialogBuilder setWindowSoftInputMode(int mode) {
        this.windowSoftInputMode = mode;
        return this;
    }

    public ZYDialogBuilder setUseAnimation(boolean useAnimation) {
        this.useAnimation = useAnimation;
        return this;
    }

    public ZYDialogBuilder setAnimationId(int animationId) {
        this.animationId = animationId;
        // This turns animation back on, undoing an earlier setUseAnimation(false). To disable
        // animation, call setUseAnimation after this.
        this.useAnimation = true;
        return this;
    }

    public ZYDialogBuilder setImmersive(boolean immersive) {
        this.immersive = immersive;
        return this;
    }

    public ZYDialogBuilder setDimAmount(float dimAmount) {
        this.dimAmount = dimAmount;
        return this;
    }

    public ZYDialogBuilder setOffsetX(int offsetX) {
        this.offsetX = offsetX;
        return this;
    }

    public ZYDialogBuilder setOffsetY(int offsetY) {
        this.offsetY = offsetY;
        return this;
    }

    // ---------------------------------------------------------------- getters

    public Context getContext() {
        return context;
    }

    public int getTheme() {
        return theme;
    }

    public Object getExtInfo() {
        return extInfo;
    }

    public View getRootView() {
        return rootView;
    }

    public View getContentView() {
        return contentView;
    }

    public FrameLayout.LayoutParams getContentParams() {
        return contentParams;
    }

    public DialogInterface.OnKeyListener getOnKeyListener() {
        return onKeyListener;
    }

    public DialogInterface.OnCancelListener getOnCancelListener() {
        return onCancelListener;
    }

    public DialogInterface.OnDismissListener getOnDismissListener() {
        return onDismissListener;
    }

    public OnZYClickListener getOnZYClickListener() {
        return onZYClickListener;
    }

    public OnZYItemClickListener getOnZYItemClickListener() {
        return onZYItemClickListener;
    }

    public OnZYShowListener getOnZYShowListener() {
        return onZYShowListener;
    }

    /**
     * Returns the listener set by setOnZYKeyCallbackListener.
     */
    public OnZYKeyListener getOnZYKeyDownListener() {
        return onZYKeyListener;
    }

    public OnZYCommonListener getOnZYCommonListener() {
        return onZYCommonListener;
    }

    public boolean isCanceledOnTouchOutside() {
        return canceledOnTouchOutside;
    }

    public boolean isCancelable() {
        return cancelable;
    }

    public int getBackgroundResource() {
        return backgroundResource;
    }

    public int getRadiusX() {
        return radiusX;
    }

    public int getRadiusY() {
        return radiusY;
    }

    public boolean isSetMargin() {
        // True once setMargin has been called, even with all zeros.
        return margin != null;
    }

    public int[] getMargin() {
        // The stored array itself, so changing it changes the builder.
        return margin;
    }

    public boolean isSetPadding() {
        return padding != null;
    }

    public int[] getPadding() {
        return padding;
    }

    public int getGravity() {
        return gravity;
    }

    public int getWindowWidth() {
        return windowWidth;
    }

    public int getWindowHeight() {
        return windowHeight;
    }

    public int getWindowFormat() {
        return windowFormat;
    }

    public int getWindowSoftInputMode() {
        return windowSoftInputMode;
    }

    public boolean getUseAnimation() {
        return useAnimation;
    }

    public int getAnimationId() {
        return animationId;
    }

    public boolean isImmersive() {
        return immersive;
    }

    public float getDimAmount() {
        // -9527 when not set; test against UNSET before use.
        return dimAmount;
    }

    public int getOffsetX() {
        return offsetX;
    }

    public int getOffsetY() {
        return offsetY;
    }
}
