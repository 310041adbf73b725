package com.miui.zeus.mimo.sdk;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.miui.zeus.mimo.sdk.view.DownloadBtnView;
import com.miui.zeus.mimo.sdk.view.EventRecordRelativeLayout;
import com.miui.zeus.mimo.sdk.view.MimoTemplateMarkView;
import com.miui.zeus.mimo.sdk.view.MimoTemplatePagerIndicatorView;
import com.miui.zeus.mimo.sdk.view.MimoTemplateScoreView;
import com.miui.zeus.mimo.sdk.view.MimoTemplateSixElementsView;

/**
 * An ad's end page template: the card with the app's icon, brand, summary, marks, score, six
 * elements and button, the screenshots list with its pager, the video frame behind it (sharp and
 * blurred) and the close button. Parts a template lacks are null.
 */
public interface AdTemplateView {
    /**
     * Root layout that records the touch events on the end page.
     */
    EventRecordRelativeLayout getRootLayout();

    View getRootView();

    EventRecordRelativeLayout getRecordRootView();

    void setScreenOrientation(int orientation);

    int getOrientation();

    ViewGroup getCardLayout();

    ImageView getAppIconView();

    /**
     * Corner radius used when rounding the app icon.
     */
    int getAppIconRoundingRadius();

    View getBrandContainerView();

    TextView getBrandView();

    TextView getSummaryView();

    TextView getDspView();

    DownloadBtnView getDownloadView();

    MimoTemplateMarkView getMarkView();

    MimoTemplateScoreView getScoreView();

    MimoTemplateSixElementsView getSixElementsView();

    ImageView getCloseBtnView();

    /**
     * Screenshots list, paged along with getPagerIndicatorView.
     */
    RecyclerView getRecyclerView();

    View getRecyclerMatchView();

    MimoTemplatePagerIndicatorView getPagerIndicatorView();

    /**
     * Video frame behind the page, shown sharp here and blurred in getVideoBlurView.
     */
    ImageView getVideoBackgroundView();

    ImageView getVideoBlurView();
}
