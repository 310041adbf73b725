/*
 * Shows a full-screen image dialog with a close button. Tapping the image opens its jump URL and
 * dismisses the dialog at once. Tapping close shrinks the image and moves it onto a target screen
 * position over 600ms, then hides and dismisses the window. dismissWithAnim reaches the body only
 * once because hasDismissed guards it, and a close by the user needs setTargetLocation called
 * beforehand. The back key and outside taps don't close the dialog, so only its two buttons do.
 */
package com.torbedor.iReader.ui.window;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.vellelor.iReaderFree.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.adThird.SensorsDataHelper;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fetcher.ImageFetchInfo;

import org.json.JSONObject;

public class TransformDialogToPendantDialog extends Dialog implements View.OnClickListener {

    private View contentView;
    private ImageFetchInfo contentItem;
    private ImageView imageView;
    private ImageView closeView;
    private ITransformDialogDismiss dismissListener;
    /**
     * Set on the first dismissWithAnim, and it makes every later call return at once. onCreate
     * resets it.
     */
    private boolean hasDismissed;
    /**
     * Screen coordinates [x, y] where the shrunken image's top-left should end up. Read only when
     * the user closes the dialog.
     */
    private int[] targetLocation;

    public TransformDialogToPendantDialog(Activity context, Bitmap bitmap, ImageFetchInfo data) {
        super(context, R.style.DialogYesDimEnabled);
        contentView = LayoutInflater.from(context).inflate(R.layout.dialog_view_pic_layout, null);
        imageView = contentView.findViewById(R.id.dialog_image);
        closeView = contentView.findViewById(R.id.Id_dialog_close_iv);
        imageView.setImageBitmap(bitmap);
        Util.setNightModeImageResource(imageView, PluginRely.getEnableNight());
        Util.setNightModeImageResource(closeView, PluginRely.getEnableNight());
        setContentView(contentView);
        this.contentItem = data;
        imageView.setOnClickListener(this);
        closeView.setOnClickListener(this);
    }

    private void reportEvent(String modelName , String position , String button) {
        // Any failure building or sending the event is swallowed. A null button removes the key,
        // so the exposure event carries no button.
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("position",position);
            jsonObject.put("content_id",contentItem.getContentId());
            jsonObject.put("button",button);
            SensorsDataHelper.trackWithPageCheck(modelName,jsonObject);
        }catch (Exception e){

        }
    }

    public void dismissWithAnim(boolean closeByUser) {
        if (hasDismissed) {
            if (PluginRely.isDebuggable()) {
                LOG.D("TransformDialogToPendant", "已经触发过dismiss弹窗了，本次触发不需要执行：" + Log.getStackTraceString(new Throwable()));
            }
            return;
        }
        if (PluginRely.isDebuggable()) {
            LOG.D("TransformDialogToPendant", "触发过dismiss弹窗了,是否需要执行动画： " + closeByUser + "--> 调用堆栈：" + Log.getStackTraceString(new Throwable()));
        }
        hasDismissed = true;
        if (closeByUser) {
            // Removes the dim and hides the close button so only the image appears to move.
            getWindow().setDimAmount(0);
            closeView.setVisibility(View.INVISIBLE);
            int boxWidth = Util.dipToPixel2(68);
            int boxHeight = Util.dipToPixel2(85);

            int w = imageView.getMeasuredWidth();
            int h = imageView.getMeasuredHeight();
            int[] location = new int[2];
            imageView.getLocationOnScreen(location);

            // After scaling about the centre, the box-sized image's top-left sits at location plus
            // (w - boxWidth) / 2. For example, an image at x 100 with w 340 and a box of 204 lands
            // at 168, so a target x of 500 needs a translation of 332.
            int translationXSpace = targetLocation[0] - (location[0] + (w - boxWidth) / 2);
            int translationYSpace = targetLocation[1] - (location[1] + (h - boxHeight) / 2);

            // Final scale that turns the measured image into the 68x85dp size. Example: a 340px
            // width with boxWidth of 204px gives 0.6.
            final float scaleX = boxWidth * 1.0f / w;
            final float scaleY = boxHeight * 1.0f / h;

            if (PluginRely.isDebuggable()) {
                LOG.E("TransformDialogToPendant", "init targetLocation: " + targetLocation[0] + "--" + targetLocation[1] + "------location: " + location[0] + "--" + location[1]);
                LOG.D("TransformDialogToPendant", "init scaleX: " + scaleX + "---translationXSpace: " + translationXSpace);
                LOG.D("TransformDialogToPendant", "init scaleY: " + scaleY + "---translationYSpace: " + translationYSpace);
            }

            // The pivot is set at the centre because the translation above assumes scaling about
            // the centre.
            imageView.setPivotX(w / 2);
            imageView.setPivotY(h / 2);

            ValueAnimator anim = ValueAnimator.ofFloat(0, 1);
            anim.setDuration(600);
            anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    // Moves linearly from scale 1 with no translation to the final scale with full
                    // translation. With scaleX 0.6, a fraction of 0.5 gives a scale of 0.8 and
                    // half the translation.
                    float value = animation.getAnimatedFraction();
                    imageView.setScaleX(1 - (1 - scaleX) * value);
                    imageView.setScaleY(1 - (1 - scaleY) * value);
                    imageView.setTranslationX(translationXSpace * value);
                    imageView.setTranslationY(translationYSpace * value);
                }
            });
            anim.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    if (PluginRely.isDebuggable()) {
                        LOG.D("TransformDialogToPendant", "onAnimationEnd");
                    }
                    // The listener hears of the close before the window goes away.
                    if (dismissListener != null) {
                        dismissListener.beforeDismiss(closeByUser);
                    }

                    // 先将窗口设为透明再关闭
                    contentView.post(new Runnable() {
                        @Override
                        public void run() {
                            TransformDialogToPendantDialog.this.getWindow().getAttributes().alpha = 0;
                            TransformDialogToPendantDialog.this.dismiss();
                        }
                    });

                }
            });
            anim.start();
        } else {
            // Without animation the listener is told and the dialog is dismissed at once.
            if (dismissListener != null) {
                dismissListener.beforeDismiss(closeByUser);
            }
            dismiss();
        }
    }

    public boolean isHasDoDismiss() {
        return hasDismissed;
    }

    @SensorsDataInstrumented
    @Override
    public void onClick(View v) {
        // Repeat taps inside the quick-click window are tracked but otherwise ignored.
        if (PluginRely.inQuickClick()) {
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
            return;
        }
        if (v == imageView) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("newActivity", true);
            // The jump target is opened before the dialog is dismissed, and that dismissal has no
            // animation.
            PluginRely.startActivityOrFragment(APP.getCurrActivity(), contentItem.getJumpUrl(), bundle);
            reportEvent("click_Window", "弹窗转挂件弹窗点击", "点击跳转");
            dismissWithAnim(false);
        } else if (v == closeView) {
            reportEvent("click_Window", "弹窗转挂件弹窗点击", "关闭");
            dismissWithAnim(true);
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCanceledOnTouchOutside(false);
        // Clears the guard so dismissWithAnim can run again on a dialog that is being created.
        hasDismissed = false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // Consuming the back key means only the image and close buttons can dismiss the
            // dialog.
            case KeyEvent.KEYCODE_BACK:
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public void setSelfDismissListener(ITransformDialogDismiss dismissListener) {
        this.dismissListener = dismissListener;
    }

    public void setTargetLocation(int[] targetLocation) {
        this.targetLocation = targetLocation;
    }

    @Override
    public void show() {
        super.show();
        // After super.show the window is stretched to the display size and its window animation is
        // turned off. The exposure event is sent on each show.
        WindowManager.LayoutParams ll = getWindow().getAttributes();
        ll.width = PluginRely.getDisplayWidth();
        ll.height = PluginRely.getDisplayHeight();
        ll.windowAnimations = 0;
        getWindow().setAttributes(ll);
        reportEvent("popup_Window", "弹窗转挂件弹窗曝光", null);
    }
}
