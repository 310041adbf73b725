/*
 * Shows a feedback view inside a caller-supplied ViewGroup and sends a report built from shared
 * feedback data. show attaches the content, then an outer container using the group's context, or
 * the context from BaseUtils when that is null. It then reports and returns the holder. A null
 * group returns null and sends nothing.
 */
package com.dorbetor.store;

import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.ubixnow.utils.BaseUtils;

public class PasterFeedbackAd extends AdAdapterProvider {
    /**
     * Each instance has one holder, so repeated show calls attach into the same holder.
     */
    private final AdContainerHolder feedbackView = new ContainerViewManager();

    public PasterFeedbackAd(Context context) {
        super(context);
    }


    /**
     * Sends nothing when adSource is null or empty. Otherwise it builds a config from the holder's
     * container, the source, a LARGE size and position 1, with extra params from
     * FeedbackConfig.feedbackData and its feedbackImgUrl. It then sends that config with a null
     * callback. Any exception, such as a null feedbackData, is swallowed, so show still returns
     * the holder.
     */
    private void reportFeedback(String adSource) {
        try {

            if (!TextUtils.isEmpty(adSource)) {
                // 上报反馈素材
                AdContainerConfig config = new AdContainerConfig();
                config.viewContainer = feedbackView.getContainer();
                config.adSource = adSource;
                config.dispatchListener = FeedbackSender.ImageSize.LARGE;
                config.adPosition = 1;
                AdData baseAdConfig = FeedbackConfig.feedbackData;
                config.extraParams = StatusReporter.createParams(baseAdConfig, baseAdConfig.feedbackImgUrl);
                FeedbackSender convertProcessor = new FeedbackSender();
                convertProcessor.send(config, null);
            }
        } catch (Exception e) {

        }


    }

    public AdContainerHolder show(ViewGroup viewGroup, String adSource) {

        if (viewGroup != null) {
            feedbackView.attachContent(viewGroup, null);
            if (viewGroup.getContext() != null) {
                feedbackView.attachOuterContainer(viewGroup.getContext());
            } else {
                feedbackView.attachOuterContainer(BaseUtils.getContext());
            }
            reportFeedback(adSource);
            return feedbackView;
        } else {
            return null;
        }
    }


}
