package com.miui.zeus.mimo.sdk;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.miui.zeus.mimo.sdk.ad.interstitial.view.InterstitialSkipCountDownView;
import com.miui.zeus.mimo.sdk.server.api.BaseAdInfo;
import com.miui.zeus.mimo.sdk.view.DownloadBtnView;
import com.miui.zeus.mimo.sdk.view.MimoTemplateSixElementsView;
import com.miui.zeus.mimo.sdk.view.MimoTemplateVideoTipsView;
import com.miui.zeus.xiaomivideo.ZeusPlayer;

/**
 * Wires an interstitial template's parts to a {@link ViewClickListener}: the close button, the
 * content, the download button and the ad area, the six elements' links, the video tips'
 * choices and, in video mode, the video's course with its countdown. The picture kept in
 * BaseTask under the bitmap id becomes the template's background.
 */
public class InterstitialBinder {
    private String bitmapId;
    private InterstitialLayoutHost templateView;
    private BaseAdInfo adInfo;
    private boolean videoMode;
    private ViewClickListener clickListener;

    public void setBitmapId(String bitmapId) {
        this.bitmapId = bitmapId;
    }

    public void setTemplateView(InterstitialLayoutHost templateView) {
        this.templateView = templateView;
    }

    public void setAdInfo(BaseAdInfo adInfo) {
        this.adInfo = adInfo;
    }

    public void setVideoMode(boolean videoMode) {
        this.videoMode = videoMode;
    }

    public void setClickListener(ViewClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Does nothing without a template or a listener. Any part the template lacks is skipped.
     * bitmapId and videoMode are read only here, so set them before bind.
     */
    public void bind() {
        if (templateView == null || clickListener == null) {
            return;
        }
        // The listener is captured now. Setting another one after bind does not reach views
        // already wired.
        final ViewClickListener l = clickListener;
        ImageView background = templateView.getImageVideoContainerBgView();
        // With no picture under the id, the background stays as the layout left it.
        Bitmap bitmap = BaseTask.getInstance().getBitmap(bitmapId);
        if (background != null && bitmap != null) {
            background.setImageBitmap(bitmap);
        }
        ImageView close = templateView.getCloseBtnView();
        if (close != null) {
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    l.onCloseClick(v);
                }
            });
        }
        View.OnClickListener content = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                l.onContentClick(v);
            }
        };
        // Taps on the image, brand, summary and icon all count as a content click.
        for (View view : new View[]{templateView.getImageView(), templateView.getBrandView(),
                templateView.getSummaryView(), templateView.getIconImageView()}) {
            if (view != null) {
                view.setOnClickListener(content);
            }
        }
        if (templateView.getAdContainer() != null) {
            final View container = templateView.getAdContainer();
            // A tap on the ad area is reported twice: as an ad view click, and with the
            // container's view event info.
            container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    l.onAdViewClick(v);
                    l.onClickWithInfo(v, templateView.getAdContainer().getViewEventInfo());
                }
            });
        }
        DownloadBtnView download = templateView.getDownloadView();
        if (download != null) {
            download.bindData(adInfo, false, true);
            download.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    l.onDownloadClick(v);
                }
            });
            // The listener gets the button only after it is bound and wired.
            l.onDownloadViewCreated(download);
        }
        MimoTemplateSixElementsView sixElements = templateView.getSixElementsView();
        if (sixElements != null) {
            sixElements.setOnItemClickListener(new MimoTemplateSixElementsView.ItemClickListener() {
                @Override
                public void onPrivacyClick(View view, String url) {
                    l.onPrivacyClick(view, url);
                }

                @Override
                public void onPermissionClick(View view, String url) {
                    l.onPermissionClick(view, url);
                }

                @Override
                public void onIntroductionClick(View view, String url) {
                    l.onIntroductionClick(view, url);
                }
            });
        }
        MimoTemplateVideoTipsView tips = templateView.getVideoTipsView();
        if (tips != null) {
            tips.setAdInfo(adInfo);
            // Dismissing the tips counts as choosing to continue.
            tips.setOnDismissListener(new MimoTemplateVideoTipsView.DismissListener() {
                @Override
                public void onDismiss() {
                    l.onTipsContinueClick();
                }
            });
            tips.setOnItemClickListener(new MimoTemplateVideoTipsView.ItemClickListener() {
                @Override
                public void onDownload(View view) {
                    l.onDownloadClick(view);
                }

                // Links from the tips open directly, not through the listener, so no click is
                // reported for them.
                @Override
                public void onOpenLink(View view, String link) {
                    AdActivityLauncher.openUrl(view.getContext(), link);
                }

                @Override
                public void onOpenDeepLink(View view, String deeplink) {
                    AdActivityLauncher.openUrl(view.getContext(), deeplink);
                }

                @Override
                public void onOpenWebLink(View view, String webLink) {
                    AdActivityLauncher.openUrl(view.getContext(), webLink);
                }

                @Override
                public void onClick(View view) {
                    l.onContentClick(view);
                }

                @Override
                public void onConfirm(View view) {
                    // Confirming in the tips means quitting.
                    l.onTipsQuitClick(view);
                }
            });
        }
        // The countdown runs only in video mode, and only when the template has a video view.
        if (videoMode && templateView.getVideoView() != null) {
            final InterstitialSkipCountDownView countDown = templateView.getSkipCountDownView();
            templateView.getVideoView().setOnVideoAdListener(new VideoAdView.VideoAdListener() {
                // Keeps onCountDownFinish to a single call, since progress updates keep arriving
                // after the count reaches zero.
                private boolean finished;

                @Override
                public void onVideoStart() {
                    l.onVideoStart();
                }

                @Override
                public void onVideoPause() {
                    l.onVideoPause();
                }

                @Override
                public void onVideoResume() {
                    l.onVideoResume();
                }

                @Override
                public void onVideoEnd() {
                    l.onVideoEnd();
                }

                @Override
                public void onCreateViewSuccess(ZeusPlayer mediaPlayer) {
                }

                @Override
                public void onVideoProgressUpdate(int currentTime, int totalTime) {
                    // The close delay comes in seconds and is turned into milliseconds. With no ad
                    // it is 0, and the count runs to the video's end.
                    int closeDelay = adInfo == null ? 0 : adInfo.getInterstitialAdCloseButtonDelay() * 1000;
                    // The count runs to the shorter of the delay and the video. For example, a
                    // delay of 5 s, a video of 15000 ms and a position of 2300 ms give min(5000,
                    // 15000) - 2300 = 2700 ms left. It never drops below 0.
                    int left = Math.max(0, (closeDelay > 0 ? Math.min(closeDelay, totalTime) : totalTime) - currentTime);
                    if (countDown != null) {
                        if (left > 0) {
                            // Rounds up, so 2700 ms shows 3 and the last part-second shows 1,
                            // never 0.
                            countDown.setCountDown((left + 999) / 1000);
                        } else {
                            // At zero the countdown turns into the skip control.
                            countDown.showSkip();
                        }
                    }
                    if (left == 0 && !finished) {
                        finished = true;
                        l.onCountDownFinish();
                    }
                }

                // Errors, volume changes and picture mode are not passed on to the listener.
                @Override
                public void onVideoError() {
                }

                @Override
                public void onVolumeChanged(boolean mute) {
                }

                @Override
                public void onPicMode() {
                }

                @Override
                public void onPicEnd() {
                }
            });
        }
    }
}
