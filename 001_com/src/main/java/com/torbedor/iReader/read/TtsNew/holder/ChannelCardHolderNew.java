package com.torbedor.iReader.read.TtsNew.holder;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.torbedor.iReader.module.idriver.ad.IAdView;
import com.torbedor.iReader.read.TtsNew.TtsPlayPresenter;
import com.torbedor.iReader.read.TtsNew.bean.HolderBean;
import com.torbedor.iReader.read.TtsNew.bean.TTSPlayPage;
import com.torbedor.iReader.ui.presenter.BasePresenter;

/**
 * The feed-ad row of the listen player: puts the presenter's loaded ad view into the row. The
 * player forwards its lifecycle: resume / pause send the ad view the channel-card commands,
 * deleteSelf drops the ad when the page goes away.
 */
public class ChannelCardHolderNew extends BaseHolder<FrameLayout> {

    /**
     * Sent as "position" in every command bundle.
     */
    private static final String POSITION = "PLAYEBOTTOM";

    private IAdView adView;
    private TTSPlayPage.FeedAdBean adBean;

    public ChannelCardHolderNew(Context context, BasePresenter presenter) {
        super(createContainer(context), presenter);
    }

    private static FrameLayout createContainer(Context context) {
        FrameLayout container = new FrameLayout(context);
        // RecyclerView params because this container is the row's root. The height wraps so the
        // row takes the ad's height.
        container.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return container;
    }

    @Override
    public void bindHolder(HolderBean data, int position) {
        // Any other bean or presenter type leaves the row as it was, without an ad.
        if (!(data instanceof TTSPlayPage.FeedAdBean) || !(presenter instanceof TtsPlayPresenter)) {
            return;
        }
        TtsPlayPresenter playPresenter = (TtsPlayPresenter) presenter;
        // With the presenter's view detached, the row keeps its previous content.
        if (!playPresenter.isViewAttached()) {
            return;
        }
        adBean = (TTSPlayPage.FeedAdBean) data;
        // Emptied first so a rebind never stacks a second view in the row.
        view.removeAllViews();
        adView = playPresenter.getAdView();
        if (adView instanceof View) {
            View v = (View) adView;
            // A view has one parent, and the ad view may still sit in another container. Without
            // this removal, addView throws IllegalStateException.
            if (v.getParent() instanceof ViewGroup) {
                ((ViewGroup) v.getParent()).removeView(v);
            }
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.gravity = Gravity.CENTER;
            view.addView(v, lp);
            // The presenter is told only when an ad view was actually put in the row.
            playPresenter.onAdViewAttached(false);
        }
    }

    public void resume() {
        sendCommand("COMMAND_CHANNEL_CARD_ON_RESUME");
    }

    public void pause() {
        sendCommand("COMMAND_CHANNEL_CARD_ON_PAUSE");
    }

    /** The row goes away: the ad view is taken out and forgotten. */
    public void deleteSelf() {
        // The container is emptied so a recycled row does not keep the ad view.
        view.removeAllViews();
        adView = null;
        adBean = null;
    }

    public void onViewRecycled() {
        deleteSelf();
    }

    private void sendCommand(String command) {
        // Commands before a bind that set an ad, or after deleteSelf, are dropped.
        if (adBean == null || adView == null) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("transact_command", command);
        bundle.putString("position", POSITION);
        adView.transact(bundle, null);
    }
}
