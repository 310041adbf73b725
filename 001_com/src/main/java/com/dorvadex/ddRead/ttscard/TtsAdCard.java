/*
 * Shows a feed ad inside the TTS play list as a RecyclerView card, reusing the one ad view that
 * TtsPlayPresenter owns. The card builds its own FrameLayout container, which the base constructor
 * hands back through onViewCreated. bind moves the presenter's ad view into that container, sends
 * it a bind command with a reply callback, and schedules an interaction registration once per ad
 * bean. The card and the ad view exchange Bundles whose transact_command string names the action,
 * including close, pause and resume. unbind empties the container and drops the ad view reference,
 * which stops later pause, resume and registration commands.
 */
package com.dorvadex.ddRead.ttscard;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.torbedor.iReader.bookshelf.ui.ShapeDrawableFactory;
import com.torbedor.iReader.module.idriver.Callback;
import com.torbedor.iReader.module.idriver.ad.IAdView;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.TtsNew.TtsPlayPresenter;
import com.torbedor.iReader.read.TtsNew.bean.HolderBean;
import com.torbedor.iReader.read.TtsNew.bean.TTSPlayPage;
import com.torbedor.iReader.tools.FeedAdUtil;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.presenter.BasePresenter;

public class TtsAdCard extends TtsCardHolder {

    /**
     * Assigned in onViewCreated while the base constructor runs; it has no initializer, and that
     * is what keeps the assignment after super returns.
     */
    private ViewGroup container;
    private TTSPlayPage.FeedAdBean adBean;
    private IAdView adView;
    private TtsPlayPresenter fragmentPresenter;
    private Callback callback;

    public TtsAdCard(Context context, BasePresenter presenter) {
        super(createContainer(context), presenter);
    }


    /**
     * The callback is created once and then reused. It reads the adBean and presenter currently
     * bound to this card when it replies.
     */
    private Callback createCallback(final TTSPlayPage.FeedAdBean adBean, final TtsPlayPresenter fragmentPresneter) {
        if (callback == null) {
            callback = new Callback() {
                @Override
                public void onReply(Bundle bundle, Object... objects) {
                    if (bundle != null) {
                        String command = bundle.getString("transact_command");
                        // The position comes from getAdapterPosition at reply time, so it follows
                        // the card if the list has shifted since bind.
                        if (!TextUtils.isEmpty(command) && "COMMAND_CHANNEL_CARD_CLOSE_AD".equals(command)) {
                            TtsAdCard.this.fragmentPresenter.closeFeedAd(TtsAdCard.this.adBean, getAdapterPosition());
                        }

                    }
                }
            };
        }
        return callback;
    }

    // 创建广告容器，不借助xml布局
    private static ViewGroup createContainer(Context context) {
        // RecyclerView.LayoutParams lets the list honor the margins: full width, wrap height, and
        // 20dp at the top, left and right with none at the bottom.
        ViewGroup.MarginLayoutParams params = new RecyclerView.LayoutParams(ViewGroup.LayoutParams
                .MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        FrameLayout container = new FrameLayout(context);
        int margin = Util.dipToPixel(context, 20);
        params.topMargin = params.leftMargin = params.rightMargin = margin;
        container.setLayoutParams(params);
        return container;
    }

    private void bindAdHolder(TTSPlayPage.FeedAdBean adBean, TtsPlayPresenter fragmentPresenter) {
        if (adView != null) {
            Bundle bundle = new Bundle();
            bundle.putString("transact_command", "COMMAND_CHANNEL_CARD_BINDER_HOLDER");
            adView.transact(bundle, createCallback(adBean, fragmentPresenter));
        }
    }

    private void registerViewForInteraction() {
        // 注册view到广告
        if (PluginRely.getIreaderHander() != null) {
            // The 400 ms delay runs registration after the view has been added. adView is
            // rechecked inside because unbind may clear it during the wait. Nothing is scheduled
            // when the handler is null.
            PluginRely.getIreaderHander().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (adView != null) {
                        PluginRely.isDebuggable();
                        Bundle bundle = new Bundle();
                        bundle.putString("transact_command", "register_view_for_interaction");
                        adView.transact(bundle, null);
                    }

                }
            }, 400);
        }
    }

    @Override
    public void bind(HolderBean data, int position) {
        super.bind(data, position);
        if (container == null) {
            return;
        }
        // Cleared first so a recycled card does not show an earlier ad view next to the new one.
        if (container.getChildCount() > 0) {
            container.removeAllViews();
        }
        if (presenter != null && presenter.isViewAttached()) {
            Context activity = container.getContext();
            // Both casts assume this card is bound only with a TtsPlayPresenter and FeedAdBean
            // data; other types throw ClassCastException.
            this.fragmentPresenter = (TtsPlayPresenter) presenter;
            adBean = (TTSPlayPage.FeedAdBean) data;
            adView = fragmentPresenter.getAdView();
            if (adView != null) {
                // The same ad view instance may still sit in another card's container, and Android
                // allows a view only one parent, so it is detached before addView.
                if (((View) adView).getParent() != null) {
                    ((ViewGroup) ((View) adView).getParent()).removeView((View) adView);
                }
                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams
                        .MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                lp.gravity = Gravity.CENTER;
                int color = 0x26ffffff;
                Drawable bgDrawable = ShapeDrawableFactory.createRoundRect(1, color, Util.dipToPixel
                        (activity, 8), color);
                ((View) adView).setBackgroundDrawable(bgDrawable);
                container.addView((View) adView, lp);

                fragmentPresenter.onAdViewAttached(false);

                // 绑定广告
                bindAdHolder(adBean, fragmentPresenter);

                // 注册自动曝光
                if (!adBean.exposed) {
                    // The exposed flag lives on the bean, so rebinding the same bean does not
                    // register it again. The flag is set even when no handler was available to
                    // schedule the call.
                    registerViewForInteraction();
                    adBean.exposed = true;
                }

            }
        }
    }


    @Override
    public void unbind() {
        super.unbind();
        if (container != null) {
            container.removeAllViews();
        }
        // fragmentPresenter and adBean are kept, so reportExposure still works after unbind. Pause
        // and resume commands stop because they need adView.
        this.adView = null;
    }

    @Override
    protected void onViewCreated(View view) {
        super.onViewCreated(view);
        container = (ViewGroup) view;
    }

    public void reportExposure() {
        // Asks the presenter to close this card's ad at the current adapter position. It needs an
        // attached presenter and a bound bean, and any exception from the close is swallowed.
        if (fragmentPresenter != null && fragmentPresenter.isViewAttached() && adBean != null) {
            try {
                fragmentPresenter.closeFeedAd(adBean, getAdapterPosition());
            } catch (Exception e) {
            }
        }
    }

    public void onViewRecycled() {
        unbind();
    }

    public void sendPauseCommand() {
        if (!FeedAdUtil.isEnabled()) {
            return;
        }
        // Sent without a callback, so no reply is handled; the resume command uses the same fixed
        // position string.
        if (adBean != null && adView != null && presenter != null) {
            Bundle bundle = new Bundle();
            bundle.putString("transact_command", "COMMAND_CHANNEL_CARD_ON_PAUSE");
            String position = "PLAYEBOTTOM";
            bundle.putString("position", position);
            adView.transact(bundle, null);
        }
    }

    public void onPause() {
        sendPauseCommand();
    }

    public void sendResumeCommand() {
        if (!FeedAdUtil.isEnabled()) {
            return;
        }
        if (adBean != null && adView != null && presenter != null) {
            Bundle bundle = new Bundle();
            bundle.putString("transact_command", "COMMAND_CHANNEL_CARD_ON_RESUME");
            String position = "PLAYEBOTTOM";
            bundle.putString("position", position);
            adView.transact(bundle, null);
        }
    }

    public void onResume() {
        sendResumeCommand();
    }
}
