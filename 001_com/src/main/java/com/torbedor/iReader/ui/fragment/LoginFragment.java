/*
 * Runs the account screens (sign-in, phone binding, identity check and password change) inside one
 * fragment whose layout has a ViewStub and, for two of the screens, a non-swipeable pager. One of
 * initLoginView, initBindPhoneView or initChangePwdView fills the stub after the view exists. The
 * anonymous listeners then pass user actions on to LoginPresenter, which calls back through the
 * public show/update methods. A login passes two gates in order: a reminder dialog for privileged
 * users who are not yet logged in, and then privacy consent. Consent is asked for through
 * showPrivacyDialog and PrivacyDialogListener, which resumes the login through loginByType.
 */
package com.torbedor.iReader.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.vellelor.iReaderFree.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.Platform.Collection.behavior.EventMapData;
import com.torbedor.iReader.account.LauncherForType;
import com.torbedor.iReader.account.Login.model.LoginManager;
import com.torbedor.iReader.account.Login.ui.LoginPageView;
import com.torbedor.iReader.account.Login.ui.LoginViewChangePwdByPwd;
import com.torbedor.iReader.account.Login.ui.LoginViewDefaultWX;
import com.torbedor.iReader.account.Login.ui.LoginViewPassword;
import com.torbedor.iReader.account.Login.ui.LoginViewPcode;
import com.torbedor.iReader.account.Login.ui.MultiPlatformLogin;
import com.torbedor.iReader.account.Login.ui.InputPairListener;
import com.torbedor.iReader.account.Login.ui.ActionListener;
import com.torbedor.iReader.account.Login.ui.CodeRequestListener;
import com.torbedor.iReader.account.Login.ui.LoginTypeListener;
import com.torbedor.iReader.account.Login.ui.LoginCallback;
import com.torbedor.iReader.account.LoginType;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.app.ui.ActivityBase;
import app.privilege.TtsFreeDurationManager;
import com.torbedor.iReader.plugin.GlobalFieldRely;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.plugin.dync.PageRouter;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.tools.DeviceUtil;
import com.torbedor.iReader.ui.extension.view.ZYViewPager;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.presenter.LoginPresenter;
import com.torbedor.iReader.ui.view.PrivacyDialogView;
import com.torbedor.iReader.ui.view.widget.dialog.IDefaultFooterListener;

import java.util.ArrayList;

/**
 * 登录页面（在一个页面中切换显示登录页）
 * <p>
 * 登录时包含2个子页面：登录首页、手机登录页
 * 切换方式采用viewPager的方式
 * </p>
 */
public class LoginFragment extends BaseFragment<LoginPresenter> {

    /**
     * Pager positions used by initLoginView: 0 holds the default WX view and 1 holds the pcode
     * view. isLoginTab and isPhoneTab compare these with currentIndex.
     */
    public static final int TAB_LOGIN = 0;
    public static final int TAB_PHONE = 1;

    private MultiPlatformLogin multiPlatformView;
    private LoginViewPcode pcodeView;
    private LoginViewChangePwdByPwd changePwdView;
    private ZYViewPager viewPager;
    private TextView newDeviceTip;
    private TextView newDeviceVerifyTip;
    private TextView phoneLostView;
    private LoginViewPassword passwordView;
    private LoginViewDefaultWX wxView;
    /**
     * Changed only by setCurrentPage, so a page shown any other way leaves it stale. It picks the
     * page that activateCurrentPage and deactivateCurrentPage act on.
     */
    private int currentIndex;
    private View rootView;
    /**
     * Returned by enableGesture. It becomes true only once the bind-phone or identify screen has
     * been shown.
     */
    private boolean gestureEnabled = false;

    /**
     * Set by loginAfterReminder so that the next pass through onLogin or startLogin skips the
     * login reminder the user has just confirmed.
     */
    private boolean forceLogin = false;

    /**
     * Login callback given to every pcode view. It checks the reminder first and then privacy
     * consent, and submits the phone and code with an empty fourth argument only when both gates
     * pass.
     */
    private LoginCallback loginSubmitListener = new LoginCallback() {

        @Override
        public void onLogin(LoginType type, String phone, String verify) {
            if (!forceLogin && shouldShowLoginReminder()) {
                forceLogin = false;
                showLoginReminder(type);
            } else {
                mPresenter.setLoginType(type);
                if (ensurePrivacyAgreed(type)) {
                    mPresenter.submitLogin(type, phone, verify, "");
                }
            }
        }
    };

    /**
     * Returns true at once when the presenter already records agreement. Otherwise it opens the
     * privacy dialog and returns false, and the dialog's agree button later retries the same login
     * type.
     */
    private boolean ensurePrivacyAgreed(LoginType type) {
        if (mPresenter != null && mPresenter.isAgreed()) {
            return true;
        }
        showPrivacyDialog(type);
        return false;
    }

    private ActionListener loginResendListener = new ActionListener() {

        @Override
        public void onAction() {
            mPresenter.showForgetPwdPage();
        }
    };

    private CodeRequestListener pcodeListener = new CodeRequestListener() {

        @Override
        public void onCodeRequest(String phone, int state) {
            mPresenter.sendVerifyCode(phone, state);
        }
    };

    /**
     * Platform buttons on the WX view and the multi-platform bar land here. Util.inQuickClick(200)
     * drops a repeat tap, and the type is stored on the presenter before the login starts.
     */
    private LoginTypeListener loginTypeListener = new LoginTypeListener() {

        @Override
        public void onLoginTypeSelected(LoginType loginType) {
            if (Util.inQuickClick(200)) return;
            mPresenter.setLoginType(loginType);
            startLogin(loginType);
        }
    };

    /**
     * Shared entry point for third-party logins. If the reminder is due it shows the reminder and
     * stops. The reminder's confirm button comes back through loginAfterReminder with forceLogin
     * set.
     */
    private void startLogin(LoginType type) {
        if (!forceLogin && shouldShowLoginReminder()) {
            forceLogin = false;
            showLoginReminder(type);
            return;
        }

        // PlatformPhone goes straight to the presenter without the privacy check. Every other type
        // needs agreement first.
        if (type == LoginType.PlatformPhone) {
            mPresenter.loginByThirdType(type);
        }else if (ensurePrivacyAgreed(type)) {
            mPresenter.loginByThirdType(type);
        }
    }

    private InputPairListener passwordListener = new InputPairListener() {

        @Override
        public void onInput(String old, String news) {
            mPresenter.resetPassword(old, news);
        }
    };

    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
        // The presenter is created on attach, before any view exists, because every listener and
        // init method dereferences mPresenter.
        setPresenter(new LoginPresenter(LoginFragment.this));
    }

    /**
     * Fragment的静态创建方法
     * 
     * @param params 传递给LoginFragment的参数
     * @return 一个新创建的LoginFragment对象
     */
    public static LoginFragment newInstance(Bundle params) {
        // Copies the entries into a new Bundle, so later changes to the caller's bundle do not
        // touch the arguments. A null params leaves the fragment without arguments.
        LoginFragment fragment = new LoginFragment();
        if (params != null) {
            Bundle mBundle = new Bundle();
            mBundle.putAll(params);
            fragment.setArguments(mBundle);
        }
        return fragment;
    }

    @Override
    @SuppressLint("InflateParams")
    public View onCreateView(LayoutInflater inflater, ViewGroup savedInstanceState, Bundle containner) {
        super.onCreateView(inflater, savedInstanceState, containner);
        rootView = inflater.inflate(R.layout.account_main, null);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only the views an init method created are released, so each step checks for null first.
        if (multiPlatformView != null) {
            multiPlatformView.releaseContext();
        }
        if (pcodeView != null) {
            pcodeView.clearInputs();
            pcodeView.clearFocus();
        }
    }

    @Override
    protected String getFragmentTitle() {
        return APP.getString(R.string.login_fragment_title);
    }

    @Override
    protected String getFragmentScreenName() {
        return APP.getString(R.string.login_fragment_title);
    }

    @Override
    protected void onFragmentResult(int requestCode, int resultCode, Intent data) {
        // Puts the "phone" extra from a returning page into the password view's account field. It
        // does nothing on the screens that never create passwordView.
        if (data != null && passwordView != null) {
            String phone = data.getStringExtra("phone");
            passwordView.setAccount(phone);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (viewPager != null) {
            // Saved under "index" and read back in onViewStateRestored. Only screens with a pager
            // save a page.
            outState.putInt("index", viewPager.getCurrentItem());
        }
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if(savedInstanceState != null && viewPager != null) {
            viewPager.setCurrentItem(savedInstanceState.getInt("index"), false);
        }
    }

    @Override
    protected boolean enableGesture() {
        return gestureEnabled;
    }

    /**利用TextView的富文本显示隐私政策和用户协议点击*/
    private void setPrivacySpans(String content, TextView textView) {
        // The content must contain "隐私政策", "用户协议" and both bracketed titles, because a missing one
        // gives index -1 and setSpan would reject it. For "阅读《隐私政策》", indexPrivacy is 3 and
        // indexPrivacyTitle is 2.
        SpannableStringBuilder spannable = new SpannableStringBuilder(content);
        int indexPrivacy = content.indexOf("隐私政策");
        int indexProtocol = content.indexOf("用户协议");
        int indexPrivacyTitle = content.indexOf("《隐私政策》");
        int indexProtocolTitle = content.indexOf("《用户协议》");
        // Each term is four characters long, so the clickable span covers the first match only.
        // With indexPrivacy 3, privacyEnd is 7.
        int privacyEnd = indexPrivacy + 4;
        int protocolEnd = indexProtocol + 4;

        //隐私政策、用户协议文字颜色
        int colorRId = Color.parseColor("#FF222222");

        //隐私政策点击
        ClickableSpan privacySpan = new ClickableSpan() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View widget) {
                // A quick repeat tap is still tracked but opens no page. The page opens only when
                // a current activity exists.
                if(Util.inQuickClick()){
                    SensorsDataAutoTrackHelper.trackViewOnClick(widget);
                    return;
                }
                if (APP.getCurrActivity() != null) {
                    PageRouter.startPageForResultWithNew(APP.getCurrActivity(), URL.URL_PRIVACY_AGREEMENT, null, -1, true);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(widget);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                //去除下划线
                ds.linkColor = colorRId;
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
                ds.clearShadowLayer();
            }
        };
        // The clickable span marks the bare term. The colour span added next covers
        // indexPrivacyTitle plus 6, so the brackets are coloured too. For a title at 2, that is
        // characters 2 to 8.
        spannable.setSpan(privacySpan,indexPrivacy, privacyEnd, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        //设置隐私政策字体
        spannable.setSpan(new ForegroundColorSpan(colorRId),indexPrivacyTitle, indexPrivacyTitle + 6, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

        //用户协议点击
        ClickableSpan protocolSpan = new ClickableSpan() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View widget) {
                if(Util.inQuickClick()){
                    SensorsDataAutoTrackHelper.trackViewOnClick(widget);
                    return;
                }
                if (APP.getCurrActivity() != null) {
                    PageRouter.startPageForResultWithNew(APP.getCurrActivity(), URL.URL_USE_PROTOCOL, null, -1, true);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(widget);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                //去除下划线
                ds.linkColor = colorRId;
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
                ds.clearShadowLayer();
            }
        };
        spannable.setSpan(protocolSpan, indexProtocol,protocolEnd, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        //设置用户协议字体
        spannable.setSpan(new ForegroundColorSpan(colorRId),indexProtocolTitle, indexProtocolTitle + 6, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

        textView.setText(spannable);
        // A ClickableSpan gets taps only when LinkMovementMethod is set. The transparent highlight
        // hides the press background.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setHighlightColor(Color.TRANSPARENT);
    }

    /**显示隐私政策对话框*/
    private void showPrivacyDialog(LoginType type) {
        // Builds a consent dialog with the disagree and agree-and-login buttons. Its listener
        // holds this fragment, the dialog and the pending login type, so agreeing can resume that
        // exact login.
        AlertDialog.Builder build = new AlertDialog.Builder(getActivity(), R.style.Overwrite_ThemeOverlay_AppCompat_Dialog_Alert_ReadPage);
        PrivacyDialogView privacyDialogView = new PrivacyDialogView(APP.getAppContext());
        privacyDialogView.setTexts("", "不同意", "同意并登录");
        setPrivacySpans(APP.getString(R.string.login_privacy_dialog_tips_new), privacyDialogView.getContentView());
        build.setView(privacyDialogView);
        AlertDialog gdialog = build.create();
        privacyDialogView.setCheckDialogListener(new PrivacyDialogListener(this, gdialog, type));

        // Back is consumed and outside taps are disabled, so only the two dialog buttons can close
        // it.
        gdialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    return true;
                }
                return false;
            }
        });
        gdialog.setCanceledOnTouchOutside(false);
        gdialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                GlobalFieldRely.isShowingGlobalDialog = false;
            }
        });
        gdialog.show();
        WindowManager.LayoutParams layoutParams = gdialog.getWindow().getAttributes();
        // The window attributes are changed after show(), so the dialog's window exists. The width
        // is 80% of the display, for example 1080 px gives 864 px.
        layoutParams.width = (int) ((float) DeviceInfor.DisplayWidth() * 0.8f);
        gdialog.getWindow().setAttributes(layoutParams);
        // The global flag stays true from here until the dismiss listener clears it.
        GlobalFieldRely.isShowingGlobalDialog = true;
        
        if (mPresenter != null) {
            mPresenter.reportPopup("popup_Window", mPresenter.buildPopupParams(type), "登录页隐私协议弹窗", null);
        }
    }

    @Override
    public void onResume() {
        // Set before super.onResume so that the base class sees this page's names.
        mPageType = "登录页面";
        mPage = "登录页面";
        super.onResume();
    }

    @Override
    public boolean onBackPress() {
        return mPresenter.handleBackPressed();
    }

    @Override
    public void onNavigationClick(View view) {
        mPresenter.onBackClick();
    }

    /**
     * Fills in the received code and submits. pcodeView's login callback is loginSubmitListener,
     * so the reminder and privacy gates still apply.
     */
    public void showVerifyCode(String data) {
        pcodeView.setPassword(data);
        pcodeView.setGetCodeCountdown(false, true, "");
        pcodeView.submitLogin();
    }

    public void setAccount(String account) {
        if (passwordView != null) {
            passwordView.setAccount(account);
        }
    }

    /**
     * Phone logins go through the pcode view's own submit. Every other type goes through
     * startLogin. pcodeView must exist, which needs an init method to have run.
     */
    public void loginByType(LoginType type) {
        if (type == LoginType.Phone)
            pcodeView.submitLogin();
        else
            startLogin(type);
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    public void loginAfterReminder(LoginType type) {
        // Set before the login is retried, so the reminder check in onLogin or startLogin is
        // bypassed.
        forceLogin = true;
        if (type == LoginType.Phone)
            pcodeView.submitLogin();
        else
            startLogin(type);
    }

    public boolean isPhoneTab() {
        return currentIndex == TAB_PHONE;
    }

    public boolean shouldShowLoginReminder() {
        // True only for a user whom TtsFreeDurationManager counts as VIP or privileged and who is
        // not logged in.
        return TtsFreeDurationManager.getInstance().isVipOrPrivileged(false) && !PluginRely.isLoginSuccess();
    }

    public boolean isLoginTab() {
        return currentIndex == TAB_LOGIN;
    }

    public void activateCurrentPage() {

        // Marks the page at currentIndex as entered. It does nothing without a LoginPagerAdapter
        // or when currentIndex is out of range.
        if (viewPager != null && viewPager.getAdapter()!= null) {
            PagerAdapter adapter = viewPager.getAdapter();
            if (adapter instanceof LoginPagerAdapter) {
                View v = ((LoginPagerAdapter)adapter).getViewAt(getCurrentIndex());
                if (v != null && v instanceof LoginPageView) {
                    ((LoginPageView)v).setPageEnteredFlag(true);
                }
            }
        }
    }

    public void fillPcodeFromDevice() {
        String phoneN = DeviceUtil.getPhoneNumber(getActivity());
        // Fills the phone only when the device reports a number and the field is still empty, so
        // typed input is never overwritten.
        if (!TextUtils.isEmpty(phoneN) && pcodeView != null && TextUtils.isEmpty(pcodeView.getPhoneText())) {
            pcodeView.setPhoneForCode(phoneN);
        }
    }

    public void initBindPhoneView() {
        mToolbar.setTitle(getResources().getString(R.string.account_phone_bind));
        // The stub can be inflated once only. After that findViewById no longer finds it, so this
        // and the other two init methods are exclusive for one view. There is no pager here, so
        // setCurrentPage only records an index.
        ViewStub viewStub = (ViewStub)rootView.findViewById(R.id.account_stub);
        viewStub.setLayoutResource(R.layout.account_main_bindphone);
        viewStub.inflate();
        pcodeView = (LoginViewPcode)rootView.findViewById(R.id.login_pcode);
        pcodeView.setPresenter(mPresenter);
        pcodeView.setLoginCallback(loginSubmitListener);
        pcodeView.setCodeRequester(pcodeListener);
        pcodeView.setLoginButtonText(getResources().getString(R.string.btn_ok));
        newDeviceTip = (TextView)rootView.findViewById(R.id.login_new_divice_tip);
        newDeviceVerifyTip = (TextView)rootView.findViewById(R.id.login_new_divice_verify_tip);
        phoneLostView = (TextView)rootView.findViewById(R.id.login_phone_lost);
    }

    public void initChangePwdView(String phoneNumber) {
        mToolbar.setTitle("修改密码");
        ViewStub viewStub = (ViewStub)rootView.findViewById(R.id.account_stub);
        viewStub.setLayoutResource(R.layout.account_main_changepwd);
        viewStub.inflate();
        viewStub.requestFocus();
        // Both pages are built in code and put in a pager that only moves under program control.
        // Page 0 asks for the code on a fixed phone number, and page 1 takes the old and new
        // passwords.
        pcodeView = new LoginViewPcode(LoginFragment.this.getActivity());
        changePwdView = new LoginViewChangePwdByPwd(LoginFragment.this.getActivity());
        viewPager = (ZYViewPager)rootView.findViewById(R.id.login_content);
        viewPager.setCanScroll(false);
        ArrayList<View> viewList = new ArrayList<>();
        viewList.add(pcodeView);
        viewList.add(changePwdView);
        viewPager.setAdapter(new LoginPagerAdapter(viewList));
        pcodeView.setPhoneForCode(phoneNumber);
        pcodeView.disablePhoneInput();
        pcodeView.setPresenter(mPresenter);
        pcodeView.setLoginCallback(loginSubmitListener);
        pcodeView.setCodeRequester(pcodeListener);
        changePwdView.setPasswordChangeListener(passwordListener);
        // false keeps the privacy reset and title switching in PageChangeListener out of this
        // screen.
        viewPager.setOnPageChangeListener(new PageChangeListener(false));
    }

    public void showFirstPage() {
        setCurrentPage(0);
    }

    public void resetPcodeTimer() {
        pcodeView.resetGetCodeButton(0);
    }

    public void updatePcodeState(boolean enabled, boolean countDown, String data) {
        pcodeView.setGetCodeCountdown(enabled, countDown, data);
    }

    /**
     * Reacts to page selection. The loginTab flag limits its work to the sign-in pager.
     */
    private class PageChangeListener implements ViewPager.OnPageChangeListener {

        private boolean loginTab = false;

        public PageChangeListener(boolean isLoginTab) {
            loginTab = isLoginTab;
        }


        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageScrollStateChanged(int i) {

        }

        @Override
        public void onPageSelected(int i) {
            if (loginTab) {
                //进入子页面时重置隐私协议勾选状态
                if (viewPager.getChildAt(i) instanceof LoginPageView && mPresenter != null) {
                    mPresenter.setPrivacyAgreed(false);
                    ((LoginPageView)viewPager.getChildAt(i)).setAgreementChecked(false);
                    ((LoginPageView)viewPager.getChildAt(i)).setPageEnteredFlag(true);
                    ((LoginPageView)viewPager.getChildAt(i)).onPageEnter();
                }
                // Page 0 titles the toolbar "登录" and any other page "手机号登录". Page 0 also focuses
                // the pcode view's phone input.
                mToolbar.setTitle((i == LoginFragment.TAB_LOGIN) ? "登录" : "手机号登录");
                if (i == LoginFragment.TAB_LOGIN) {
                    pcodeView.focusPhoneInput();
                }
            }
        }
    }

    /**
     * Serves a fixed list of prebuilt views. instantiateItem adds the stored instance, so
     * isViewFromObject can compare by identity.
     */
    private class LoginPagerAdapter extends PagerAdapter {

        private ArrayList<View> views;

        public LoginPagerAdapter(ArrayList<View> views) {
            this.views = views;
        }

        public View getViewAt(int position) {
            // Returns null for a position past the end instead of throwing, which the activate and
            // deactivate methods rely on.
            if (views != null && position < views.size()) {
                return views.get(position);
            }
            return null;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            if (position < views.size()) {
                container.removeView(views.get(position));
            }
        }

        @Override
        public int getCount() {
            return views.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = views.get(position);
            container.addView(view);
            return view;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

    }

    public void showLoginPage() {
        // Needs pcodeView, so it must come after an init method.
        pcodeView.hideKeyboard();
        setCurrentPage(0);
    }

    public void setCurrentPage(int index) {
        // Records the index even when there is no pager, as on the bind-phone screen.
        currentIndex = index;

        if (viewPager != null) {
            viewPager.setCurrentItem(index);
        }
    }

    public void showPhoneLogin() {
        // multiPlatformView exists only after initLoginView.
        multiPlatformView.selectPlatform(LoginType.Phone);
        setCurrentPage(1);
    }

    public void deactivateCurrentPage() {

        // Calls onPageEnter on the page at currentIndex, with the same lookup as
        // activateCurrentPage.
        if (viewPager != null && viewPager.getAdapter()!= null) {
            PagerAdapter adapter = viewPager.getAdapter();
            if (adapter instanceof LoginPagerAdapter) {
                View v = ((LoginPagerAdapter)adapter).getViewAt(getCurrentIndex());
                if (v != null && v instanceof LoginPageView) {
                    ((LoginPageView)v).onPageEnter();
                }
            }
        }
    }

    public void initLoginView(final LauncherForType type) {
        // The toolbar and divider are hidden here, so the WX page provides its own header.
        mToolbar.setVisibility(View.GONE);
        rootView.findViewById(R.id.divider).setVisibility(View.GONE);
        mToolbar.setTitle(R.string.login_title);
        ViewStub viewStub = (ViewStub)rootView.findViewById(R.id.account_stub);
        viewStub.setLayoutResource(R.layout.account_main_login);
        viewStub.inflate();
        viewStub.requestFocus();

        multiPlatformView = (MultiPlatformLogin)rootView.findViewById(R.id.login_multi_platform);

        // The platform bar is shown and wired only when the presenter was launched for
        // LoginByPhone. Weixin is preselected on it.
        if (mPresenter.getLauncherFor() == LauncherForType.LoginByPhone) {
            multiPlatformView.setVisibility(View.VISIBLE);
            multiPlatformView.selectPlatform(LoginType.ThirdPlatformWeixin);
            multiPlatformView.setPlatformListener(loginTypeListener);
        } else {
            multiPlatformView.setVisibility(View.GONE);
        }


        // Both pages are built with the application context and share the presenter and listeners
        // with the other screens.
        pcodeView = new LoginViewPcode(APP.getAppContext());
        pcodeView.setPresenter(mPresenter);
        pcodeView.setLoginCallback(loginSubmitListener);
        pcodeView.setCodeRequester(pcodeListener);
        pcodeView.setupTitleBar(this);

        wxView = new LoginViewDefaultWX(APP.getAppContext());
        wxView.setPresenter(mPresenter);
        wxView.setLoginTypeListener(loginTypeListener);
        wxView.updateEnvelopeMode(mPresenter.getNewUserRedEnvelopeCoin(), mPresenter.getLoginReward());
        // In immersive mode the WX page is padded by the status bar height. Otherwise it gets 0.
        if (getIsImmersive()) {
            wxView.setStatusBarHeight(PluginRely.getStatusBarHeight());
        } else {
            wxView.setStatusBarHeight(0);
        }

        ArrayList<View> viewList = new ArrayList<>();
        viewList.add(wxView);
        viewList.add(pcodeView);
        viewPager = (ZYViewPager)rootView.findViewById(R.id.login_content);
        viewPager.setCanScroll(false);
        viewPager.setAdapter(new LoginPagerAdapter(viewList));
        viewPager.setOnPageChangeListener(new PageChangeListener(true));
        // LoginByPhone shows page 0. LoginByWx starts a Weixin login 50 ms later, after the
        // current setup has finished running. Any other type hides the keyboard and shows page 0.
        if (type == LauncherForType.LoginByPhone) {
            showFirstPage();
        } else if (type == LauncherForType.LoginByWx) {
            // 直接触发微信登入
            getHandler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    startLogin(LoginType.ThirdPlatformWeixin);
                }
            }, 50);
        } else {
            showLoginPage();
        }
        LoginManager.reportLoginShow(0);
    }

    public void showBindPhonePage() {
        // The bind-phone layout is inflated first, because the tip views used next come from it.
        initBindPhoneView();
        newDeviceTip.setVisibility(View.VISIBLE);
        newDeviceVerifyTip.setVisibility(View.VISIBLE);
        newDeviceVerifyTip.setText(getResources().getString(R.string.account_safe_bind_tip));
        gestureEnabled = true;
        EventMapData emd = new EventMapData();
        emd.page_type = "account_phone";
        emd.page_name = "手机号校验账号";
        emd.cli_res_type = "show";
        Util.showEvent(emd);
    }

    public void showIdentifyPage(String phoneNumber) {
        initBindPhoneView();
        mToolbar.setTitle(getResources().getString(R.string.account_phone_identify));

        // A null or empty number becomes "" before it is shown as the fixed phone.
        if (TextUtils.isEmpty(phoneNumber)) {
            phoneNumber = "";
        }
        pcodeView.setPhoneForCode(phoneNumber);
        pcodeView.lockPhoneInput(false);

        gestureEnabled = true;
        newDeviceTip.setVisibility(View.VISIBLE);
        newDeviceVerifyTip.setVisibility(View.VISIBLE);
        newDeviceVerifyTip.setText(getResources().getString(R.string.account_safe_identify_tip));
        phoneLostView.setVisibility(View.VISIBLE);
        phoneLostView.setOnClickListener(new View.OnClickListener() {
            
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                mPresenter.openUnbindPage();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        EventMapData emd = new EventMapData();
        emd.page_type = "account_code";
        emd.page_name = "验证码校验账号";
        emd.cli_res_type = "show";
        Util.showEvent(emd);
    }

    public void showLoginReminder(final LoginType loginType) {
        ((ActivityBase) getActivity()).setDialogEventListener(new IDefaultFooterListener() {
            @Override
            public void onEvent(int type, Object msg) {
                if (type == 11) {
                    loginAfterReminder(loginType);
                }
            }
        }, null);

        ((ActivityBase) getActivity()).getAlertDialogController().showBaseContentDialog(getActivity(), "登录提醒", "登录后特权有丢失风险，有问题请联系客服", "取消", "登录", true, true, false);
    }

    public void setViewsEnabled(boolean enabled) {
        // Sets the agreement boxes on the WX and pcode pages to the given state. Pages that were
        // not created are skipped.
        if (wxView != null) {
            wxView.setAgreementChecked(enabled);
        }
        if (pcodeView != null) {
            pcodeView.setAgreementChecked(enabled);
        }
    }
}
