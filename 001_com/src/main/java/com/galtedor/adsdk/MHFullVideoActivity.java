/*
 * Plays a full-screen video ad from the shared VideoPlayerManager singleton onto a TextureView,
 * counts down the remaining seconds, and then replaces the video with an end card. onCreate reads
 * the orientation, skip and mute options from the Intent and derives the countdown and skip delay
 * from the player's duration and ad data. initViews then binds the layout, and once the surface
 * exists a self-rescheduling main-thread message ticks once per second, reporting progress events
 * and revealing the skip button. When the countdown reaches zero, or the user taps skip,
 * showEndcard stops the player and shows an image or HTML end card. Taps on the ad bar or end card
 * go through openAd, which prefers an installed deep link and otherwise opens a web page or
 * downloads or launches the advertised app.
 */
package com.galtedor.adsdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import androidx.annotation.RequiresApi;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galtedor.adsdk.base.DownloadInfo2;
import com.galtedor.adsdk.comm.IntentUtils;
import com.galtedor.adsdk.download.DownloadManager;
import com.galtedor.adsdk.comm.image.SimpleImageLoadTask;
import com.galtedor.adsdk.video.VideoPlayerManager;

import java.net.URL;
import java.util.List;

public class MHFullVideoActivity extends Activity {
    private static String TAG = "MHFullVideoActivity";
    private TextureView textureView;
    /**
     * Current output surface for the player; it is null while the texture is destroyed.
     */
    private Surface surface;
    private RelativeLayout rewardBar;
    private TextView rewardBar1Title;
    private LinearLayout rewardBar2Layout;
    private TextView rewardBar2Title;
    private TextView rewardBar2Desc;
    private TextView rewardBarAction;
    private ImageView rewardBarIcon;
    private WebView endcardWebView;
    private RelativeLayout endcardLayout;
    private ImageView endcardIcon;
    private TextView endcardTitle;
    private TextView endcardDesc;
    private TextView endcardAction;
    private ImageView labelIv;
    private ImageView endcardLabelIv;


    /**
     * Whether sound is off. It starts from the isMuteFlag extra and is flipped by the mute button,
     * whose selected state means sound on.
     */
    private boolean muted = false;
    private TextView countdownText;

    /**
     * Video length in milliseconds, taken from the player; the quartile thresholds in the tick
     * handler are derived from it.
     */
    private int totalDuration = 0;
    /**
     * Seconds left until the end card. It is decremented once per tick and forced to 0 by
     * showEndcard, so the surface listener will not restart ticking afterwards.
     */
    private int countdown = 0;
    /**
     * Seconds until the skip button appears. It is decremented alongside countdown and may go
     * negative, which has no effect because only <= 0 is tested.
     */
    private int skipCountdown = 0;
    /**
     * Copied from the ad data in initViews. A value of 0 makes clicks open WebViewActivity; any
     * other value takes the download-or-launch path in downloadApk.
     */
    private int interactType = 0;

    /**
     * A Configuration.ORIENTATION_* value from the Intent. It selects the layout, the locked
     * screen orientation, the video sizing and which end card views are used.
     */
    private int orientation = Configuration.ORIENTATION_PORTRAIT;

    private boolean skippable30s = false;
    /**
     * Passed to reportClick as the click's down and up coordinates.
     */
    private float downX = 0;
    private float downY = 0;
    private float upX = 0;
    private float upY = 0;
    /**
     * Drives the countdown on the main thread: each message 0 handles one second and posts the
     * next one a second later. The chain is started by onSurfaceTextureAvailable and stopped by
     * removeMessages(0) in onSurfaceTextureDestroyed, showEndcard and onDestroy.
     */
    private Handler messageHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {

                // Progress events are keyed to the seconds remaining, using integer division. For
                // a 20000 ms video, countdown starts at 20: start is reported at 20, first
                // quartile at 15 (60000/4000), midpoint at 10 and third quartile at 5. Because
                // this is an else-if chain, thresholds that coincide in a very short video fire
                // only the first matching event.
                if (countdown == totalDuration / 1000) {
                    VideoPlayerManager.getInstance().reportVideoStart();
                } else if (countdown == totalDuration * 3 / 4000) {
                    VideoPlayerManager.getInstance().reportFirstQuartile();
                } else if (countdown == totalDuration * 2 / 4000) {
                    VideoPlayerManager.getInstance().reportMidpoint();
                } else if (countdown == totalDuration * 1 / 4000) {
                    VideoPlayerManager.getInstance().reportThirdQuartile();
                }
                // Checked before the decrement, so with skipCountdown 5 the button appears on the
                // sixth tick, five seconds after the first one.
                if (skipCountdown <= 0) {
                    skipButton.setVisibility(View.VISIBLE);
                }

                // At zero the chain ends without rescheduling. showEndcard then reports completion
                // because countdown is still 0 when it runs.
                if (countdown <= 0) {
                    showEndcard();
                } else {
                    // The number shown is the value before the decrement, so a 20 s video shows
                    // 20, 19, ... 1 and reaches the end card on the 21st tick.
                    countdownText.setText(String.valueOf(countdown));

                    skipCountdown--;
                    countdown--;
                    messageHandler.sendEmptyMessageDelayed(0, 1000);
                }
            }
        }
    };

    private ImageView muteButton;
    private ImageView skipButton;
    private ImageView closeButton;

    /**
     * Connects the TextureView to the shared player; playback and the countdown run only while a
     * surface exists.
     */
    private TextureView.SurfaceTextureListener surfaceListener = new TextureView.SurfaceTextureListener() {

        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
            // Each new texture gets a new Surface, and the player receives it before resume so
            // frames have a target.
            surface = new Surface(surfaceTexture);
            VideoPlayerManager.getInstance().setSurface(surface);
            VideoPlayerManager.getInstance().resume();
            // Skipped once showEndcard has zeroed countdown, so a surface recreated after the end
            // card does not restart ticking.
            if (countdown > 0) {
                messageHandler.sendEmptyMessage(0);
            }
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
            // Stops ticking and pauses playback so the countdown stays in step with the video.
            // Returning true lets the TextureView release the SurfaceTexture.
            surface = null;
            messageHandler.removeMessages(0);
            VideoPlayerManager.getInstance().pause();

            return true;
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
        }
    };

    /**
     * Reads the launch options, picks the layout, then derives the timers in seconds. For example,
     * a 20000 ms video with skip_min_time 5000 gives countdown 20 and skipCountdown 5. A
     * skip_min_time of 0 makes skipCountdown 20, so skip appears only as the video ends. With
     * isSkip30s set, a 45 s delay is cut to 30.
     */
    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        orientation = getIntent().getIntExtra("orientation", Configuration.ORIENTATION_PORTRAIT);
        skippable30s = getIntent().getBooleanExtra("isSkip30s", false);
        muted = getIntent().getBooleanExtra("isMuteFlag", false);
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            setContentView(R.layout.mh_activity_full_video_portrait);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setContentView(R.layout.mh_activity_full_video_landscape);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        }

        // This check must come before the timer setup and initViews, which read the ad data
        // without further checks.
        if (VideoPlayerManager.getInstance() == null || VideoPlayerManager.getInstance().getAdData() == null) {
            finish();
            return;
        }

        totalDuration = VideoPlayerManager.getInstance().getDuration();
        countdown = totalDuration / 1000;
        skipCountdown = VideoPlayerManager.getInstance().getAdData().skip_min_time / 1000;
        if (skipCountdown == 0) {
            skipCountdown = countdown;
        }
        if (skippable30s && skipCountdown > 30) {
            skipCountdown = 30;
        }
        initViews();
    }

    @Override
    protected void onDestroy() {
        // Stopping here ends playback whenever the activity is destroyed, not only when the close
        // button is used.
        super.onDestroy();
        messageHandler.removeMessages(0);
        VideoPlayerManager.getInstance().stop();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes the back key so the ad cannot be dismissed that way.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // do nothing
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Handles every ad tap. It reports the click first, then tries the deep link; if the link is
     * empty, fails to resolve or throws, it falls through to downloadApk with ad_url.
     */
    private void openAd() {
        VideoPlayerManager.getInstance().reportClick((int) downX, (int) downY, (int) upX, (int) upY);
        // open the deep link if an installed app can handle it
        String deepLink = VideoPlayerManager.getInstance().getAdData().deep_link;
        if (deepLink != null && deepLink.length() > 0) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(deepLink));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                final PackageManager packageManager = getPackageManager();
                // Resolution is checked before setPackage, so it counts any app able to handle the
                // link, not only appstore_package_name.
                List<ResolveInfo> list = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
                boolean isInstall = list.size() > 0;
                String logInfo = "isInstall: " + isInstall;
                if (isInstall) {
                    String packageName = VideoPlayerManager.getInstance().getAdData().appstore_package_name;
                    if (packageName != null && packageName.length() > 0) {
                        // When a package name is given, the intent is pinned to it, and
                        // startActivity then targets only that app.
                        intent.setPackage(packageName);
                    }
                    startActivity(intent);
                    return;
                }
            } catch (Throwable e) {
                // A throw from parsing, resolving or starting the deep link is logged, and the
                // method continues to the fallback below.
                Log.e(TAG, "e: " + e.toString());
            }
        }
        downloadApk(VideoPlayerManager.getInstance().getAdData().ad_url);
    }

    /**
     * For interactType 0, opens WebViewActivity on the ad data's ad_url. Otherwise it works out a
     * package name and an .apk file name, launches the app if it is already installed, and else
     * hands a DownloadInfo2 to DownloadManager.
     */
    private void downloadApk(String adUrl) {
        if (interactType == 0) {
            //跳转到webactivity
            Intent intent = new Intent(MHFullVideoActivity.this, WebViewActivity.class);
            intent.putExtra("click_url", VideoPlayerManager.getInstance().getAdData().ad_url);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            MHFullVideoActivity.this.startActivity(intent);
        } else {
            Uri uri = Uri.parse(adUrl);
            // The fsname query parameter supplies the file name. When package_name is empty, it
            // also supplies the package name, taken as the text before the first underscore.
            String fsname = uri.getQueryParameter("fsname");
            String fName = null;
            String from_url = adUrl;
            fName = extractFileName(from_url);
            String adn_package_name = VideoPlayerManager.getInstance().getAdData().package_name;
            String icon_url = VideoPlayerManager.getInstance().getAdData().icon_url;
            String app_name = VideoPlayerManager.getInstance().getAdData().title;
            if (TextUtils.isEmpty(adn_package_name)) {
                if (!TextUtils.isEmpty(fsname)) {
                    // Example: fsname "com.example.game_v2" gives the package "com.example.game".
                    adn_package_name = fsname.split("_")[0];
                } else {
                    adn_package_name = null;
                }
            }
            // File name priority is fsname, then the package name plus .apk, then the last path
            // segment of the URL, then dl.apk. Any result without .apk gets it appended, so
            // "com.example.game_v2" becomes "com.example.game_v2.apk".
            if (TextUtils.isEmpty(fsname)) {
                if (!TextUtils.isEmpty(adn_package_name)) {
                    fsname = adn_package_name + ".apk";
                } else if (!TextUtils.isEmpty(fName)) {
                    fsname = fName;
                } else {
                    fsname = null;
                }
            }
            if (TextUtils.isEmpty(fsname)) {
                fsname = "dl.apk";
            }
            if (!fsname.endsWith(".apk")) {
                fsname = fsname + ".apk";
            }
            String logInfo = "fsname:" + adn_package_name + ",fileName = " + fsname;
            DownloadInfo2 downloadInfo = new DownloadInfo2.DownloadInfoBuilder()
                    .setFileName(fsname)
                    .setIconUrl(icon_url)
                    .setDownloadLink(from_url)
                    .setTitle(app_name).build();

            // if installed
            if (!TextUtils.isEmpty(adn_package_name) && IntentUtils.isAppInstalled(this, adn_package_name)) {
                // An installed package has its launcher activity opened instead of a download; if
                // the package has no launch intent, nothing happens.
                Intent intent = getPackageManager().getLaunchIntentForPackage(adn_package_name);
                if (intent != null) {
                    startActivity(intent);
                }
            } else {
                // download
                DownloadManager dlManager = DownloadManager.getInstance();
                // Download path, taken when there is no package name or the app is not installed.
                dlManager.startDownload(this, downloadInfo);
            }
        }
    }

    /**
     * 从url中抓取文件名称
     */
    private String extractFileName(String url) {
        String fileName = Uri.decode(url);
        if (fileName == null) {
            return null;
        }
        // Remove http parameters
        int pos = fileName.indexOf('?');
        // Because the test is pos > 0, a '?' at index 0 is left in place.
        if (pos > 0) {
            fileName = fileName.substring(0, pos);
        }
        if (fileName.endsWith("/")) {
            return null;
        }
        // Remove path part
        pos = fileName.lastIndexOf('/');
        // This equals pos >= 0, meaning a '/' was found, so a bare name such as "app.apk" returns
        // null.
        if (pos + 1 > 0) {
            return fileName.substring(pos + 1);
        }
        return null;
    }

    /**
     * Binds views and wires listeners, and must run after setContentView and after the ad data
     * check in onCreate. Near the end, the mute listener is registered before the initial mute
     * state is applied to the player and button.
     */
    private void initViews() {
        interactType = VideoPlayerManager.getInstance().getAdData().interact_type;

        endcardLayout = (RelativeLayout) findViewById(R.id.sdk_reward_endcard_rl);
        endcardIcon = (ImageView) findViewById(R.id.sdk_reward_endcard_icon);
        endcardTitle = (TextView) findViewById(R.id.sdk_reward_endcard_title);
        endcardDesc = (TextView) findViewById(R.id.sdk_reward_endcard_desc);
        endcardAction = (TextView) findViewById(R.id.sdk_reward_endcard_action);

        // Pulses the end card button between 100% and 130% around its centre, 720 ms each way,
        // reversing forever.
        ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 1.3f, 1.0f, 1.3f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(720);
        scaleAnimation.setRepeatMode(Animation.REVERSE);
        scaleAnimation.setRepeatCount(Animation.INFINITE);

        endcardAction.startAnimation(scaleAnimation);

        rewardBar1Title = (TextView) findViewById(R.id.sdk_reward_bar_1_title);
        rewardBar2Layout = (LinearLayout) findViewById(R.id.sdk_reward_bar_2_ll);
        rewardBar2Title = (TextView) findViewById(R.id.sdk_reward_bar_2_title);
        rewardBar2Desc = (TextView) findViewById(R.id.sdk_reward_bar_2_desc);

        String title = VideoPlayerManager.getInstance().getAdData().title;
        String description = VideoPlayerManager.getInstance().getAdData().description;

        // An empty title or description puts the other one in the single-line bar; only when both
        // are present is the two-line bar used.
        if (title.length() <= 0) {
            rewardBar1Title.setVisibility(View.VISIBLE);
            rewardBar1Title.setText(description);
        } else if (description.length() <= 0) {
            rewardBar1Title.setVisibility(View.VISIBLE);
            rewardBar1Title.setText(title);
        } else {
            rewardBar2Layout.setVisibility(View.VISIBLE);
            rewardBar2Title.setText(title);
            rewardBar2Desc.setText(description);
        }

        endcardTitle.setText(title);
        endcardDesc.setText(description);

        rewardBarIcon = (ImageView) findViewById(R.id.sdk_reward_bar_icon);
        String iconUrl = VideoPlayerManager.getInstance().getAdData().icon_url;
        // Both icons are fetched separately and rounded with a 100 px corner radius. An empty
        // icon_url leaves the bar icon at its layout visibility.
        if (iconUrl.length() > 0) {
            rewardBarIcon.setVisibility(View.VISIBLE);
            new RoundedBitmapLoader(rewardBarIcon, 100).execute(iconUrl);
            new RoundedBitmapLoader(endcardIcon, 100).execute(iconUrl);
        }

        rewardBar = (RelativeLayout) findViewById(R.id.sdk_reward_bar);
        rewardBarAction = (TextView) findViewById(R.id.sdk_reward_bar_action);

        // Type 0 labels the buttons "view details" and type 1 labels them "download now"; other
        // types keep the layout's text.
        if (interactType == 0) {
            rewardBarAction.setText("查看详情");
            endcardAction.setText("查看详情");
        } else if (interactType == 1) {
            rewardBarAction.setText("立即下载");
            endcardAction.setText("立即下载");
        }
        rewardBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openAd();
            }
        });

        // When endcard_range is 0, only the end card icon, title, description and button are
        // clickable. Any other value makes the whole end card image (portrait) or image row
        // (landscape) clickable instead.
        if (VideoPlayerManager.getInstance().getAdData().endcard_range == 0) {
            endcardIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openAd();
                }
            });
            endcardTitle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openAd();
                }
            });
            endcardDesc.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openAd();
                }
            });
            endcardAction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openAd();
                }
            });
        } else {
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                findViewById(R.id.sdk_reward_endcard_iv).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openAd();
                    }
                });
            } else {
                findViewById(R.id.sdk_reward_endcard_iv_ll).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openAd();
                    }
                });
            }
        }
        endcardWebView = (WebView) findViewById(R.id.sdk_reward_endcard_wb);
        countdownText = (TextView) findViewById(R.id.sdk_reward_countdown);
        countdownText.setVisibility(View.VISIBLE);
        skipButton = (ImageView) findViewById(R.id.sdk_reward_skip);
        // Skip shows the end card before reporting. Since countdown is still above zero,
        // showEndcard does not report completion for a skipped video.
        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // display end card
                showEndcard();
                VideoPlayerManager.getInstance().reportSkip();
            }
        });

        labelIv = (ImageView) findViewById(R.id.sdk_reward_label_iv);
        endcardLabelIv = (ImageView) findViewById(R.id.sdk_reward_endcard_label_iv);

        textureView = (TextureView) findViewById(R.id.sdk_texture_view);
        textureView.setSurfaceTextureListener(surfaceListener);

        // Fits the video to the locked orientation when their shapes differ, using integer math
        // with the multiplication first. A 720x1280 video in landscape on a 1080-pixel-high screen
        // gets width 1080*720/1280 = 607, and a 1280x720 video in portrait on a 1080-pixel-wide
        // screen gets height 607. Matching shapes keep the layout's size.
        int width = VideoPlayerManager.getInstance().getVideoWidth();
        int height = VideoPlayerManager.getInstance().getVideoHeight();
        if (orientation == Configuration.ORIENTATION_LANDSCAPE && width < height) {
            WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics metrics = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(metrics);
            int height2 = metrics.heightPixels;
            ViewGroup.LayoutParams layoutParams = textureView.getLayoutParams();
            layoutParams.width = height2 * VideoPlayerManager.getInstance().getVideoWidth() / VideoPlayerManager.getInstance().getVideoHeight();
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            textureView.setLayoutParams(layoutParams);
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT && width > height) {
            WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics metrics = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(metrics);
            int Width2 = metrics.widthPixels;
            ViewGroup.LayoutParams layoutParams = textureView.getLayoutParams();
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height = Width2 * height / width;
            textureView.setLayoutParams(layoutParams);
        }

        closeButton = (ImageView) findViewById(R.id.sdk_reward_close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The activity is finished first and the close is reported afterwards; onDestroy
                // then stops the player.
                finish();
                VideoPlayerManager.getInstance().reportClose();
            }
        });

        muteButton = (ImageView) findViewById(R.id.sdk_reward_mute);
        // Selected means sound on; the real initial state is applied after the listener below.
        muteButton.setSelected(true);
        muteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The tap acts on the current muted value and only then flips the flag, so the
                // button and player stay in step.
                if (muted) {
                    VideoPlayerManager.getInstance().unmute();
                    muteButton.setSelected(true);
                } else {
                    VideoPlayerManager.getInstance().mute();
                    muteButton.setSelected(false);
                }
                muted = !muted;
            }
        });

        // Applies the isMuteFlag extra to the shared player and to the button.
        if (muted) {
            VideoPlayerManager.getInstance().mute();
            muteButton.setSelected(false);
        } else {
            VideoPlayerManager.getInstance().unmute();
            muteButton.setSelected(true);
        }

    }

    /**
     * Ends the video phase: stops ticking and playback, swaps the video controls for the close
     * button and end card label, hides the ad bar, then fills the end card. It is called both from
     * the last tick and from skip.
     */
    private void showEndcard() {
        messageHandler.removeMessages(0);
        // Completion is reported only when the countdown ran out; a skip arrives with countdown
        // still above zero.
        if (countdown <= 0) {
            VideoPlayerManager.getInstance().reportVideoComplete();
        }
        // Zeroing countdown keeps a later onSurfaceTextureAvailable from restarting the tick
        // chain.
        countdown = 0;
        countdownText.setVisibility(View.INVISIBLE);
        skipButton.setVisibility(View.GONE);
        closeButton.setVisibility(View.VISIBLE);
        muteButton.setVisibility(View.INVISIBLE);
        labelIv.setVisibility(View.INVISIBLE);
        endcardLabelIv.setVisibility(View.VISIBLE);

        rewardBar.setVisibility(View.GONE);

        VideoPlayerManager.getInstance().stop();

        String coverUrl = VideoPlayerManager.getInstance().getAdData().cover_url;
        String endcardUrl = VideoPlayerManager.getInstance().getAdData().endcard_url;
        String endcardHtml = VideoPlayerManager.getInstance().getAdData().endcard_html;

        // End card sources are tried in order: endcard_url, then endcard_html, then cover_url; if
        // all are empty, no end card content is shown. In landscape the same image is loaded into
        // three side-by-side views, while portrait uses a single view.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            LinearLayout endcardView = (LinearLayout) findViewById(R.id.sdk_reward_endcard_iv_ll);
            if (endcardUrl.length() > 0) {
                endcardView.setVisibility(View.VISIBLE);
                endcardLayout.setVisibility(View.VISIBLE);
                ImageView leftImageView = (ImageView) findViewById(R.id.sdk_reward_endcard_left_iv);
                ImageView midImageView = (ImageView) findViewById(R.id.sdk_reward_endcard_mid_iv);
                ImageView rightImageView = (ImageView) findViewById(R.id.sdk_reward_endcard_right_iv);

                SimpleImageLoadTask leftImageLoader = new SimpleImageLoadTask(leftImageView);
                SimpleImageLoadTask midImageLoader = new SimpleImageLoadTask(midImageView);
                SimpleImageLoadTask rightImageLoader = new SimpleImageLoadTask(rightImageView);

                leftImageLoader.load(endcardUrl);
                midImageLoader.load(endcardUrl);
                rightImageLoader.load(endcardUrl);
            } else if (endcardHtml.length() > 0) {
                endcardWebView.setVisibility(View.VISIBLE);
                endcardWebView.loadDataWithBaseURL(null, endcardHtml, "text/html", "utf-8", null);
            } else if (coverUrl.length() > 0) {
                endcardView.setVisibility(View.VISIBLE);
                endcardLayout.setVisibility(View.VISIBLE);
                ImageView leftImageView = (ImageView) findViewById(R.id.sdk_reward_endcard_left_iv);
                ImageView midImageView = (ImageView) findViewById(R.id.sdk_reward_endcard_mid_iv);
                ImageView rightImageView = (ImageView) findViewById(R.id.sdk_reward_endcard_right_iv);

                SimpleImageLoadTask leftImageLoader = new SimpleImageLoadTask(leftImageView);
                SimpleImageLoadTask midImageLoader = new SimpleImageLoadTask(midImageView);
                SimpleImageLoadTask rightImageLoader = new SimpleImageLoadTask(rightImageView);
                leftImageLoader.load(coverUrl);
                midImageLoader.load(coverUrl);
                rightImageLoader.load(coverUrl);
            }
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            ImageView endcardView = (ImageView) findViewById(R.id.sdk_reward_endcard_iv);
            if (endcardUrl.length() > 0) {
                endcardView.setVisibility(View.VISIBLE);
                endcardLayout.setVisibility(View.VISIBLE);

                SimpleImageLoadTask imageLoader = new SimpleImageLoadTask(endcardView);
                imageLoader.load(endcardUrl);

            } else if (endcardHtml.length() > 0) {
                endcardWebView.setVisibility(View.VISIBLE);
                endcardWebView.loadDataWithBaseURL(null, endcardHtml, "text/html", "utf-8", null);

            } else if (coverUrl.length() > 0) {
                endcardView.setVisibility(View.VISIBLE);
                endcardLayout.setVisibility(View.VISIBLE);

                SimpleImageLoadTask imageLoader = new SimpleImageLoadTask(endcardView);
                imageLoader.load(coverUrl);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Playback follows the activity's foreground state; onSurfaceTextureAvailable also resumes
        // it when a new surface appears.
        VideoPlayerManager.getInstance().pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        VideoPlayerManager.getInstance().resume();
    }

    /**
     * Downloads an image URL on a background thread and shows it with rounded corners; a failed
     * download leaves the view unchanged.
     */
    private class RoundedBitmapLoader extends AsyncTask<String, Void, Bitmap> {
        ImageView imageView;
        int cornerRadius;

        public RoundedBitmapLoader(ImageView iv, int radius) {
            super();
            this.imageView = iv;
            this.cornerRadius = radius;
        }

        /**
         * Draws an opaque rounded rectangle the size of the bitmap, then draws the bitmap over it
         * so only the pixels inside the rectangle keep the image.
         */
        private Bitmap roundBitmap(Bitmap bitmap, int radius) {
            Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(output);

            final int color = 0xFF424242;
            final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
            final RectF rectF = new RectF(rect);

            final Paint paint = new Paint();
            paint.setAntiAlias(true);

            // Clears the new bitmap to fully transparent so the area outside the rounded rectangle
            // stays see-through.
            canvas.drawARGB(0x00, 0x00, 0x00, 0x00);

            paint.setColor(color);
            float r = bitmap.getWidth() / 1.0f;
            r = radius;
            canvas.drawRoundRect(rectF, r, r, paint);

            // SRC_IN keeps the source pixels only where the destination, the rounded rectangle, is
            // opaque, which cuts the corners away.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

            canvas.drawBitmap(bitmap, rect, rect, paint);

            return output;
        }

        @Override
        protected Bitmap doInBackground(String... params) {
            // Runs off the main thread. Any error while opening or decoding yields null, which
            // onPostExecute ignores.
            String imageURL = params[0];
            Bitmap bitmap = null;
            try {
                // Download Image from URL
                java.io.InputStream input = new URL(imageURL).openStream();
                // Decode Bitmap
                bitmap = BitmapFactory.decodeStream(input);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // Runs on the main thread, so the rounded bitmap can be set on the view directly.
            if (bitmap == null) {
                return;
            }

            imageView.setImageBitmap(roundBitmap(bitmap, cornerRadius));
        }
    }
}
