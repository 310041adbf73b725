/*
 * Base PreferenceFragment for settings screens that forwards every lifecycle callback to an
 * optional presenter, owns a HandlerMessageHelper, and adds toolbar, theme and analytics hooks.
 * Messages reaching handleMessage go first to the presenter and then to the host activity, which
 * is held through a weak reference set in onAttach. The helper is created in onAttach if absent,
 * created again in onActivityCreated, and then driven from onResume, onPause, onStop and
 * onDestroy. Helper methods add or remove preferences by key so subclasses can build screens in
 * code, and the progress helpers assume the host is an ActivityBase.
 */
package com.torbedor.iReader.setting.ui;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceGroup;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import com.vellelor.iReaderFree.R;
import com.torbedor.analytics.ScreenAutoTracker;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.adThird.SensorsDataHelper;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.HandlerMessageHelper;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.read.TtsNew.floatView.FloatWindowHelper;
import com.torbedor.iReader.theme.listener.IAddThemeView;
import com.torbedor.iReader.theme.listener.OnThemeChangedListener;
import com.torbedor.iReader.toolbar.IToolbar;
import com.torbedor.iReader.toolbar.ToolbarBuilder;
import com.torbedor.iReader.toolbar.ZYToolbar;
import com.torbedor.iReader.ui.presenter.FragmentPresenter;
import com.torbedor.iReader.ui.view.BaseView;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class AbsFragmentSetting<P extends FragmentPresenter> extends PreferenceFragment
        implements Handler.Callback,BaseView<P>, OnThemeChangedListener, IAddThemeView, IToolbar,ScreenAutoTracker {
    /**
     * Set in onAttach and replaced in onActivityCreated; onPause, onResume, onStop and onDestroy
     * call it without a null check, so it must exist by then.
     */
    protected HandlerMessageHelper messageHelper = null;
    protected P presenter;
    /**
     * Weak so the fragment does not keep the host activity alive; set only when that activity
     * implements Handler.Callback.
     */
    private WeakReference<Handler.Callback> callbackRef;
    protected ListView listView;
    protected ZYToolbar toolbar;

    /**
     * Returns the preference with this key, or appends a new PreferenceRightIcon to the root
     * screen; an existing entry is returned as is, and its title is not changed.
     */
    protected Preference findOrCreatePreference(String key, String title) {
        Preference preference = findPreference(key);
        if (preference == null) {
            preference = new PreferenceRightIcon(getActivity());
            preference.setTitle(title);
            preference.setKey(key);
            getPreferenceScreen().addPreference(preference);
        }
        return preference;
    }

    /**
     * 在指定分组下按key添加子设置项（已存在则不添加）
     */
     protected void findOrCreatePreferenceScreen(String PreferenceCategoryKey,String key,String title){
        // The category under PreferenceCategoryKey must exist, since it is cast and used without a
        // null check. The child is added only when no preference with this key is found on the
        // screen.
        Preference oneChildAboutPerferrence = findPreference(key);
        PreferenceGroup aboutCategoryPerference = (PreferenceGroup)findPreference(PreferenceCategoryKey);
        if (oneChildAboutPerferrence == null ) {
            oneChildAboutPerferrence = getPreferenceManager().createPreferenceScreen(getActivity());
            oneChildAboutPerferrence.setTitle(title);
            oneChildAboutPerferrence.setKey(key);
            aboutCategoryPerference.addPreference(oneChildAboutPerferrence);
        }
    }

    /**
     * 根据key从设置页移除对应的设置项
     */
    protected void removePreferenceByKey(String key){
        // Only the root screen's removePreference is called, and a missing key is a no-op.
        Preference preference = findPreference(key);
        if(preference!=null){
            getPreferenceScreen().removePreference(preference);
        }
    }

    /**
     * Same pattern as findOrCreatePreference, but it builds a PreferenceColorView and sets neither
     * title nor key on it.
     */
    protected Preference findOrCreateColorPreference(String key) {
        Preference preference = findPreference(key);
        if (preference == null) {
            preference = new PreferenceColorView(getActivity());
            getPreferenceScreen().addPreference(preference);
        }
        return preference;
    }

    @Override
    public JSONObject getTrackProperties() throws JSONException {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("$screen_name", getScreenName());
            jsonObject.put("$title", getScreenTitle());
            return jsonObject;
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public boolean handleMessage(Message message) {
        // Tries the presenter first, then the host activity if it is still alive; returns false
        // when neither handles the message.
        if (presenter != null && presenter.handleMessage(message)) {
            return true;
        } else if (callbackRef != null && callbackRef.get() != null && callbackRef.get().handleMessage(message)) {
            return true;
        } else {
            return false;
        }
    }

    public Handler getMessageHandler() {
        if (messageHelper != null)
            return messageHelper.getHandler();
        return null;
    }

    protected String getScreenName(){
        return null;
    }

    protected String getScreenTitle(){
        return null;
    }

    /**
     * Casts the host to ActivityBase, so it throws ClassCastException on any other activity;
     * showProgress and showProgressWithListener rely on the same cast.
     */
    public void hideProgress() {
        ((ActivityBase) getActivity()).hideProgressDialog();
    }

    /**
     * ToolbarBuilder may return null, in which case navigation and theme registration are skipped;
     * addThemeView is empty in this class, so the toolbar is registered only if a subclass
     * overrides it.
     */
    protected void initToolbar(View view) {
        ToolbarBuilder toolbarBuilder = new ToolbarBuilder();
        toolbar = toolbarBuilder.build(this,view);
        if(toolbar == null){
            return;
        }
        toolbarBuilder.setNavigationEnabled(true);
        addThemeView(toolbar);
    }

    protected HandlerMessageHelper createMessageHelper() {
        return new HandlerMessageHelper(getActivity(), this, this);
    }

    @Override
    public void onNavigationClick(View view) {

    }

    @Override
    public boolean onToolMenuItemClick(MenuItem menuItem) {
        return false;
    }

    @Override
    public void assembleToolbar() {

    }

    /**
     * Must be called before the lifecycle callbacks it should receive; events that happened
     * earlier are not replayed.
     */
    @Override
    public void setPresenter(P presenter) {
        this.presenter = presenter;

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Builds a new helper even when onAttach already made one, so the helper in use from here
        // on is this one.
        messageHelper = createMessageHelper();
        if (presenter != null) {
            presenter.onActivityCreated(savedInstanceState);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof Handler.Callback) callbackRef = new WeakReference<>((Handler.Callback) activity);
        if (presenter != null) {
            presenter.onAttach(activity);
        }
        if (messageHelper == null) {
            messageHelper = createMessageHelper();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (presenter != null) {
            presenter.onCreate(savedInstanceState);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The presenter is torn down after the helper, with onDestroy followed by destroyUI.
        messageHelper.onDestroy();
        if (presenter != null) {
            presenter.onDestroy();
            presenter.destroyUI();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (presenter != null) {
            presenter.onDestroyView();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (presenter != null) {
            presenter.onDetach();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        messageHelper.onPause();
        if (presenter != null) {
            presenter.onPause();
        }
    }

    @Override
    @SensorsDataInstrumented
    public void onResume() {
        super.onResume();
        messageHelper.onResume();
        if (presenter != null) {
            presenter.onResume();
        }
        // Resume also notifies the floating window with this screen's name and sends analytics;
        // listView is expected to have been found in onViewCreated, since its background is
        // cleared without a null check.
        FloatWindowHelper.getInstance().onResumeFromFragment(getScreenName());
        SensorsDataHelper.trackViewScreenObject(this);
        listView.setBackgroundDrawable(null);
        SensorsDataAutoTrackHelper.trackFragmentResume(this);
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (presenter != null) {
            presenter.onSaveInstanceState(outState);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (presenter != null) {
            presenter.onStart();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        messageHelper.onStop();
        if (presenter != null) {
            presenter.onStop();
        }
    }

    @Override
    public void onThemeChanged(boolean isNight) {

    }

    @Override
    public void addThemeView(OnThemeChangedListener listener) {

    }

    @Override
    public void addThemeView(View view, String s, int i) {

    }

    @Override
    @SensorsDataInstrumented
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The PreferenceFragment list is looked up by android.R.id.list; its padding is zeroed,
        // and the themed selector is applied only below Lollipop.
        listView = (ListView)view.findViewById(android.R.id.list);
        if(listView!=null){
            listView.setPadding(0, 0, 0, 0);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                listView.setSelector(R.drawable.theme_item_bg_selector);
            }
        }
        // The toolbar is built before the presenter receives onViewCreated, so the presenter can
        // use it.
        initToolbar(getView());
        if (presenter != null) {
            presenter.onViewCreated(view, savedInstanceState);
        }
        SensorsDataAutoTrackHelper.onFragmentViewCreated(this, view, savedInstanceState);
    }

    public void showProgress(String msg) {
        ((ActivityBase) getActivity()).showProgressDialog(msg);

    }

    public void showProgressWithListener(String s, APP.DialogCancelListener dialogCancelListener, Object o) {
        ((ActivityBase) getActivity()).showProgressDialog(s, dialogCancelListener, o);
    }

    @Override
    public String getScreenUrl() {
        return null;
    }

    @Override
    @SensorsDataInstrumented
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        SensorsDataAutoTrackHelper.trackOnHiddenChanged(this, hidden);
    }

    @Override
    @SensorsDataInstrumented
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        SensorsDataAutoTrackHelper.trackFragmentSetUserVisibleHint(this, isVisibleToUser);
    }
}
