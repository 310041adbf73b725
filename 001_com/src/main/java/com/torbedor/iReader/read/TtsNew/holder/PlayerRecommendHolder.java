/*
 * Binds the recommendation block of the TTS player. Given a RecommendBean, it hides the block when
 * there are no books; otherwise it binds the list against the current book's id and wires item and
 * button clicks. Item taps open the item's url through the presenter and send a click_Item
 * analytics event. Play taps start either a club player plugin fragment or direct playback, and
 * the change and more buttons call back into the presenter. The bind path casts the presenter to
 * TTSPlayerPresenter without checking, so the holder needs that presenter type.
 */
package com.torbedor.iReader.read.TtsNew.holder;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.adThird.SensorsDataHelper;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.TtsNew.TTSPlayerPresenter;
import com.torbedor.iReader.read.TtsNew.bean.HolderBean;
import com.torbedor.iReader.read.TtsNew.bean.TTSPlayPage;
import com.torbedor.iReader.read.TtsNew.ui.view.PlayerRecommendLayout;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.presenter.BasePresenter;

import org.json.JSONObject;

public class PlayerRecommendHolder extends BaseHolder<PlayerRecommendLayout> {

    public PlayerRecommendHolder(Context context, BasePresenter presenter) {
        super(new PlayerRecommendLayout(context), presenter);
    }

    /**
     * Parses a numeric id and returns 0 for null, non-numeric or out-of-int-range text, because
     * every exception is swallowed.
     */
    private int getBookId(String bookId) {
        try {
            return Integer.parseInt(bookId);
        } catch (Exception exception) {
        }
        return 0;
    }

    @Override
    public void bindHolder(HolderBean holderBean, int innerPosition) {
        super.bindHolder(holderBean, innerPosition);
        if (presenter != null && presenter.isViewAttached() && holderBean instanceof TTSPlayPage.RecommendBean) {
            // Without a loaded book and book item there is no id to bind against, so the bind
            // stops and the view keeps whatever visibility it had.
            if (((TTSPlayerPresenter) presenter).mBook == null || ((TTSPlayerPresenter) presenter).mBook.getBookItem() == null) {
                return;
            }
            final TTSPlayPage.RecommendBean bean = (TTSPlayPage.RecommendBean) holderBean;
            // A book list that Util.isEmpty reports as empty hides the whole block instead of
            // showing an empty list.
            if (Util.isEmpty(bean.books)) {
                Util.hideView(view);
                return;
            }
            Util.showViews(view);
            // The id of the book now loaded in the presenter goes to the layout along with the
            // bean.
            int bookId = ((TTSPlayerPresenter) presenter).mBook.getBookItem().mBookID;
            view.bindData(bean, bookId);
            view.setOnItemClickListener(new PlayerRecommendLayout.OnItemClickListener() {
                @Override
                public void onItemClick(int position, TTSPlayPage.RecommendItemBean itemBean) {
                    ((TTSPlayerPresenter) presenter).jumpToUrl(itemBean.url);
                    // Navigation happens first; the analytics payload is built afterwards, and any
                    // failure building or sending it is swallowed, so tracking cannot stop the
                    // jump.
                    try {
                        JSONObject extras = new JSONObject();
                        extras.put("block", "item");
                        extras.put("position", "TTS听书");
                        extras.put("content", "听书业务");
                        extras.put("button", "推荐内容");
                        extras.put("item_id", itemBean.id);
                        SensorsDataHelper.trackWithPageCheck("click_Item", extras);
                    } catch (Exception e) {
                    }
                }

                @Override
                public void onItemPlayClick(int position, TTSPlayPage.RecommendItemBean itemBean) {
                    // Items of bookType 3 open the club player plugin fragment with a bundle built
                    // from the item's numeric id; every other type is handed to PluginRely.play
                    // with that id and its bookType.
                    if (itemBean.bookType == 3) {
                        Bundle bundle = new Bundle();
                        bundle.putInt("albumId", itemBean.getIdInt());
                        bundle.putBoolean("tryPlay", true);
                        bundle.putBoolean("firstCanPlay", true);
                        bundle.putInt("reqType", 26);
                        bundle.putBoolean("isPlay", true);
                        // The presenter's view must be a BaseFragment here, since its activity
                        // hosts the plugin page.
                        PluginRely.startActivityOrFragment(((BaseFragment) presenter.getView()).getActivity(),
                                "plugin://pluginwebdiff_djbookstore/ClubPlayerFragment", bundle);
                    } else {
                        PluginRely.play(itemBean.getIdInt(), 0, true, 0f, itemBean.bookType, false);
                    }
                }
            });
            view.setOnViewClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    // Click tracking is reported on every exit, including this early return when
                    // the presenter is gone or detached.
                    if (presenter == null || !presenter.isViewAttached()) {
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                        return;
                    }
                    if (v == view.llChange) {
                        ((TTSPlayerPresenter) presenter).onClickEvent("换一换");
                        ((TTSPlayerPresenter) presenter).fetchSimilarityBooks();
                    } else if (v == view.llMoreContent) {
                        // The more-content button jumps to the main page only when the presenter's
                        // view and its activity both exist; otherwise the click is tracked but
                        // does nothing else.
                        if (presenter instanceof TTSPlayerPresenter) {
                            if (!(((TTSPlayerPresenter) presenter).getView() == null || ((TTSPlayerPresenter) presenter).getView().getActivity()
                                    == null)) {
                                ((TTSPlayerPresenter) presenter).onClickEvent("更多精彩内容");
                                PluginRely.jumpToMainPage(((TTSPlayerPresenter) presenter).getView().getActivity(), 1);
                            }
                        }
                    }
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
        }
    }
}
