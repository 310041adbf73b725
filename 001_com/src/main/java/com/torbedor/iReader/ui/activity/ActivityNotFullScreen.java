/*
 * Hosts one fragment in a bottom-anchored window whose root is transparent, with an optional title
 * bar above it. beforeOnCreate builds the fragment from the launching intent: a book-list detail
 * page when a bookListId extra is present, otherwise a routed plugin fragment or a web fragment
 * for the url. For web fragments it then fills default arguments before onCreate reads them.
 * onCreate decides from those arguments whether to show the title bar, starts the fragment in the
 * container and sets the bar's top margin. For web fragments without a title, load events switch
 * between a transparent placeholder and a white page with a close button. On finish, a book-list
 * detail page's favourite and like counts go back as the activity result.
 */
package com.torbedor.iReader.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bytedance.apm.agent.v2.instrumentation.ActivityAgent;
import com.vellelor.iReaderFree.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.crashcollect.CrashHandler;
import com.torbedor.iReader.online.ui.CustomWebView;
import com.torbedor.iReader.online.ui.OnWebViewEventListener;
import com.torbedor.iReader.online.ui.booklist.detail.BookListDetailFragment;
import com.torbedor.iReader.plugin.dync.PageRouter;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.tools.StringUtil;
import com.torbedor.iReader.ui.fragment.WebFragment;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;

//非全屏界面,背景透明 如:bookList
public class ActivityNotFullScreen extends ActivityBase {

    /**
     * Layout that receives the fragment started in onCreate.
     */
    protected ViewGroup container;
    /**
     * Built from the launching intent in beforeOnCreate; the title, background and listener logic
     * act only when it is a WebFragment.
     */
    private BaseFragment fragment;
    /**
     * Title extra read by createFragment, possibly null; shown only when the title bar is visible.
     */
    private String title;
    /**
     * Stays false for fragments other than WebFragment and for a WebFragment with no arguments.
     */
    private boolean isShowTitle; // 是否显示navBar，在onCreate中根据fragment参数设置

    private View titleBar;
    /**
     * Null whenever the title bar is hidden, so title events then change nothing.
     */
    private TextView titleNameView; // navTitle的view，title有可能动态改变，需要保存引用
    private boolean enableFlag = false;

    /**
     * These three flags are reported to ActivityBase: gesture support off, night support off,
     * translucent bar support on.
     */
    @Override
    protected boolean isEnableGuesture() {
        return false;
    }

    @Override
    protected boolean isSupportNight() {
        return false;
    }

    @Override
    protected boolean isSupportTranslucentBar() {
        return true;
    }

    /**
     * Without a title bar this only switches the web content to the transparent placeholder. With
     * one, it sets the bar's top margin: a fixed 100 dp in multi-window mode, otherwise a quarter
     * of the longer display side so the value does not change with orientation, e.g. 1080x2340
     * gives 2340 / 4 = 585 px. shouldRequestLayout is false from onCreate, where the params object
     * is edited before the first layout, and true after a multi-window change, where
     * setLayoutParams forces a new layout.
     */
    private void updateTopMargin(boolean shouldRequestLayout) {
        if (!isShowTitle) {
            setTransparentBackground(true); // 不显示title，透明占位
        } else {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) titleBar.getLayoutParams();
            if (APP.isInMultiWindowMode) {
                layoutParams.topMargin = Util.dipToPixel2(this, 100);
            } else {
                DisplayMetrics dm = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(dm);
                int x = dm.widthPixels;
                int y = dm.heightPixels;
                // Picks the longer side whatever the orientation.
                int smallerLength = x < y ? x : y;
                int largeLength = smallerLength == x ? y : x;
                layoutParams.topMargin = largeLength / 4;
            }
            if (shouldRequestLayout) {
                titleBar.setLayoutParams(layoutParams);
            }
        }
    }

    /**
     * Returns null for a null intent and, as a side effect, stores the title extra in the field. A
     * non-empty bookListId takes priority over url; otherwise the extras are copied into the
     * bundle along with url and rightStr, PageRouter is tried first, and WebFragment is the
     * fallback when it returns null.
     */
    private BaseFragment createFragment(Intent intent) {
        BaseFragment fragment = null;
        if (intent == null) {
            return null;
        }
        Bundle bundle = intent.getExtras();
        // An intent without extras gets an empty bundle so the puts below still work.
        bundle = bundle == null ? new Bundle() : bundle;
        title = intent.getStringExtra("BUNDLE_KEY_NOT_FULLSCREEN_TITLE");


        String bookListId = intent.getStringExtra("bookListId");
        if (!StringUtil.isEmpty(bookListId)) {
            fragment = BookListDetailFragment.newInstance(bookListId);
        } else {
            String url = intent.getStringExtra("url");
            bundle.putString("url", url);
            bundle.putString("rightStr", intent.getStringExtra("rightStr"));
            // An explicit hideRightIcon extra from the caller is kept; only an absent one becomes
            // true.
            bundle.putBoolean("hideRightIcon", bundle.getBoolean("hideRightIcon", true));// 默认隐藏标题栏的分享图标
            // 页面路由
            fragment = PageRouter.createPluginFragment(url, bundle);
            if (fragment == null) {
                fragment = WebFragment.newInstance(bundle);
            }
        }
        return fragment;
    }

    /**
     * Fills defaults into a WebFragment's arguments before it is started: no title bar and no pull
     * unless the caller set them, and immersive handling always off. Because this puts
     * isShowTitle=false, the getBoolean default of true in onCreate only applies to a WebFragment
     * with no bundle, so a caller must pass isShowTitle=true to get the bar.
     */
    private void initFragmentArguments() {
        if (fragment == null) {
            return;
        }
        if (fragment instanceof WebFragment) {
            Bundle bundle = fragment.getArguments();
            if (bundle != null) {
                if (!bundle.containsKey("isShowTitle")) {
                    bundle.putBoolean("isShowTitle", false);
                }
                if (!bundle.containsKey("isEnablePull")) {
                    bundle.putBoolean("isEnablePull", false);
                }
                bundle.putBoolean("needHandleImmersive", false);
            }
        }
    }

    /**
     * Acts only on a WebFragment: transparent hides the nested web view and clears the web view
     * and its parent's background; otherwise it shows the nested view and paints both white.
     */
    private void setTransparentBackground(boolean transparent) {
        if (fragment instanceof WebFragment) {
            ((WebFragment) fragment).getNestedWebView().setVisibility(transparent ? View.GONE : View.VISIBLE); // 透明时隐藏
            if (((WebFragment) fragment).getWebView() != null) { // 切换webView及其父布局的背景为透明或白色
                ((WebFragment) fragment).getWebView().setBackgroundColor(getResources().getColor(transparent ? R.color.transparent : R.color.white));
                if (((WebFragment) fragment).getWebView().getParent() instanceof ViewGroup) {
                    ((ViewGroup) ((WebFragment) fragment).getWebView().getParent()).setBackgroundColor(getResources().getColor(transparent ? R.color.transparent : R.color.white));
                }
            }
        }
    }

    /**
     * Called from onCreate after the fragment is started; the callbacks read isShowTitle and
     * titleNameView as onCreate left them.
     */
    private void initListener() {
        if (null != fragment) {
            if (fragment instanceof WebFragment) {
                ((WebFragment) fragment).getWebView().init(new OnWebViewEventListener() {
                    @Override
                    public void onWebViewEvent(CustomWebView view, int what, Object obj) {
                        switch (what) {
                            case 0: // 页面加载完成
                                // Only the title-less layout uses the placeholder, so load success
                                // (0) reveals the page with a close button and load failure (6)
                                // hides both again.
                                if (!isShowTitle) {
                                    setTransparentBackground(false);
                                    ((WebFragment) fragment).getTitleBar().showCloseButton(); // 不显示title,目标页加载完显示关闭按钮
                                }
                                break;
                            case 4: // 页面标题
                                String title = (String) obj;
                                // Empty titles and titles holding the given domain string are
                                // ignored, so the intent's title stays.
                                if (!TextUtils.isEmpty(title) && !title.contains("torbedor.com")) {
                                    if (titleNameView != null) { // 动态更新title
                                        titleNameView.setText(title);
                                    }
                                }
                                break;

                            case 6: // 目标页无法加载,透明占位不显示
                                if (!isShowTitle) {
                                    ((WebFragment) fragment).getTitleBar().hideCloseButton();
                                    setTransparentBackground(true);
                                }
                                break;
                        }
                    }
                });
            }
        }
    }

    /**
     * Builds and prepares the fragment so onCreate can read its arguments; a null fragment
     * finishes the activity.
     */
    @Override
    protected void beforeOnCreate() {
        fragment = createFragment(getIntent());
        initFragmentArguments();// 重写参数
        if (fragment == null) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ActivityAgent.onTrace("com.torbedor.iReader.ui.activity.ActivityNotFullScreen", "onCreate", true);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.not_fullscreen);

        // Root is transparent so only the title bar and the fragment draw over what lies behind.
        findViewById(R.id.root_view).setBackgroundColor(getResources().getColor(R.color.transparent));
        titleBar = findViewById(R.id.rl_title);

        // Only a WebFragment can turn the title bar on; book-list and other fragments leave it
        // hidden.
        if (fragment instanceof WebFragment) {
            if (fragment.getArguments() != null) {
                isShowTitle = fragment.getArguments().getBoolean("isShowTitle", true);
            }
        }

        if (isShowTitle) {
            titleBar.setVisibility(View.VISIBLE);
            titleNameView = (TextView) findViewById(R.id.rl_title_name);
            titleNameView.setText(title);
        } else {
            titleBar.setVisibility(View.GONE);
        }

        container = (ViewGroup) findViewById(R.id.view_container);

        try {
            getCoverFragmentManager().startFragment(fragment, container);
        } catch (Exception e) {
            CrashHandler.throwCustomCrash(e);
        }

        // The close button only calls finish, which sets any result and plays the slide-out
        // animation.
        findViewById(R.id.rl_title_close).setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                finish();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        // With no title bar this also starts the web content hidden and transparent until the
        // first load event shows it.
        updateTopMargin(false);
        initListener();

        // The window is anchored to the bottom and fills the screen, and touching outside does not
        // close it.
        WindowManager.LayoutParams p = getWindow().getAttributes();
        p.gravity = Gravity.BOTTOM;
        p.width = ViewGroup.LayoutParams.FILL_PARENT;
        p.height = ViewGroup.LayoutParams.FILL_PARENT;
        getWindow().setAttributes(p);
        setFinishOnTouchOutside(false);
        ActivityAgent.onTrace("com.torbedor.iReader.ui.activity.ActivityNotFullScreen", "onCreate", false);
    }


    /**
     * A later intent builds another fragment and starts it on the cover fragment manager without
     * passing the container; it returns quietly when no fragment could be built.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        BaseFragment fragment = createFragment(intent);
        initFragmentArguments();// 重写参数
        if (fragment == null) {
            return;
        }
        try {
            getCoverFragmentManager().startFragment(fragment);
        } catch (Exception e) {
            CrashHandler.throwCustomCrash(e);
        }
    }

    /**
     * Only when the fragment at index 0 is a book-list detail with loaded detail data are its
     * mFavNum and mLikeNum returned as collect and doLike with RESULT_OK; otherwise no result is
     * set here.
     */
    @Override
    public void finish() {
        if (getCoverFragmentManager().getFragmentByIndex(0) instanceof BookListDetailFragment) {
            BookListDetailFragment bookListDetailFragment = (BookListDetailFragment) getCoverFragmentManager().getFragmentByIndex(0);
            if (bookListDetailFragment != null && bookListDetailFragment.getDetail() != null) {
                Intent intent = new Intent();
                intent.putExtra("collect", bookListDetailFragment.getDetail().mFavNum);
                intent.putExtra("doLike", bookListDetailFragment.getDetail().mLikeNum);
                setResult(RESULT_OK, intent);
            }
        }
        // Errors from finishing or the exit animation are printed and swallowed, so finish itself
        // does not throw.
        try {
            super.finish();
            Util.overridePendingTransition(this, 0, R.anim.slide_out_bottom_500);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // mControl gets each key first; a key it consumes goes no further.
        if (mControl != null && mControl.dispathKey(event)) {
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Only the close code is handled here; every other message falls through to ActivityBase.
        boolean result = false;
        switch (msg.what) {
            case 920009: // 关闭当前界面
                finish();
                result = true;
                break;
        }
        return result ? true : super.handleMessage(msg);
    }

    @Override
    public void onCustomMultiWindowChanged(boolean isInMultiWindowMode) {
        super.onCustomMultiWindowChanged(isInMultiWindowMode);
        // Passes true so the new margin is applied with a fresh layout; the margin follows
        // APP.isInMultiWindowMode rather than the parameter.
        updateTopMargin(true);
    }

    /**
     * These lifecycle overrides only wrap the superclass call in start and end trace calls;
     * onWindowFocusChanged records only the start.
     */
    @Override
    public void onRestart() {
        ActivityAgent.onTrace("com.torbedor.iReader.ui.activity.ActivityNotFullScreen", "onRestart", true);
        super.onRestart();
        ActivityAgent.onTrace("com.torbedor.iReader.ui.activity.ActivityNotFullScreen", "onRestart", false);
    }

    @Override
    public void onResume() {
        ActivityAgent.onTrace("com.torbedor.iReader.ui.activity.ActivityNotFullScreen", "onResume", true);
        super.onResume();
        ActivityAgent.onTrace("com.torbedor.iReader.ui.activity.ActivityNotFullScreen", "onResume", false);
    }

    @Override
    public void onStart() {
        ActivityAgent.onTrace("com.torbedor.iReader.ui.activity.ActivityNotFullScreen", "onStart", true);
        super.onStart();
        ActivityAgent.onTrace("com.torbedor.iReader.ui.activity.ActivityNotFullScreen", "onStart", false);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        ActivityAgent.onTrace("com.torbedor.iReader.ui.activity.ActivityNotFullScreen", "onWindowFocusChanged", true);
        super.onWindowFocusChanged(hasFocus);
    }
}
