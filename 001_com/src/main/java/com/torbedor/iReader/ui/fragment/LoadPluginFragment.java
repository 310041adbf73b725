/*
 * Placeholder screen shown while a plugin is fetched. It is a white FrameLayout hosting an EmptyUI
 * that starts in the loading state. The presenter reports back through showLoadError, which turns
 * the view into an error state whose tap retries the download for the same URL, and through
 * showVersion, which fills in the loading tip. Instances are built through newInstance with a URL
 * or a whole argument bundle.
 */
package com.torbedor.iReader.ui.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.vellelor.iReaderFree.R;
import com.dj.api.component.ui.EmptyUI;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.api.ApiMgr;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.presenter.LoadPluginPresenter;

public class LoadPluginFragment extends BaseFragment<LoadPluginPresenter> {
    private FrameLayout rootLayout;
    private EmptyUI emptyUI;

    /**
     * The URL is stored under the key "url" and passed on through the bundle overload.
     */
    public static LoadPluginFragment newInstance(String url) {
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        return newInstance(bundle);
    }

    public static LoadPluginFragment newInstance(Bundle arg) {
        LoadPluginFragment f = new LoadPluginFragment();
        // Mappings are copied into a new bundle, so the caller's Bundle object itself is not
        // attached as the arguments.
        Bundle bundle = new Bundle();
        bundle.putAll(arg);
        f.setArguments(bundle);
        return f;
    }

    public LoadPluginFragment() {
        setPresenter(new LoadPluginPresenter(this));
    }

    @Override
    protected String getFragmentScreenName() {
        return APP.getString(R.string.load_plugin_fragment_title);
    }

    @Override
    protected String getFragmentTitle() {
        return APP.getString(R.string.load_plugin_fragment_title);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootLayout = new FrameLayout(inflater.getContext());
        return rootLayout;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        rootLayout.setBackgroundColor(Color.WHITE);

        EmptyUI.Factory f = ApiMgr.INSTANCE.get(EmptyUI.Factory.class);
        if (f != null) {
            emptyUI = f.create(rootLayout);
            // The loading tip starts empty; showVersion sets it later.
            emptyUI.setLoadingTipText(null);
            emptyUI.onLoading();
        }
    }

    public void showLoadError(final String url) {
        if (emptyUI != null) {
            emptyUI.onError();
            // The lambda parameter shadows the field. Each retry goes back to loading and asks the
            // presenter to download the same URL again, and each call to showLoadError registers
            // the handler anew.
            emptyUI.onErrorClick(emptyUI -> {
                emptyUI.onLoading();
                mPresenter.downloadPlugin(url);
                return null;
            });
        }
    }

    public void onPluginLoaded(String pluginId) {
    }

    /** Shows the installed plugin version under the loading state (as the loading tip). */
    public void showVersion(String version) {
        // Null and "0.0" are skipped. For example, version "2.1" gives the fragment title followed
        // by " v2.1".
        if (emptyUI != null && version != null && !"0.0".equals(version)) {
            emptyUI.setLoadingTipText(APP.getString(R.string.load_plugin_fragment_title) + " v" + version);
        }
    }
}
