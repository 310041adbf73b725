package com.torbedor.iReader.ui.presenter;

import com.torbedor.iReader.hotfix.Plug_Manifest;
import com.torbedor.iReader.plugin.PluginManager;
import com.torbedor.iReader.ui.fragment.DgViewFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/** The debug plugin-info page: one row per installed plugin's manifest, sorted by plugin id. */
public class DgViewPresenter extends FragmentPresenter<DgViewFragment> {

    public DgViewPresenter(DgViewFragment view) {
        super(view);
    }

    /**
     * Does nothing once destroyUI has dropped the view.
     */
    public void loadInfo() {
        if (!isViewAttached()) {
            return;
        }
        // A lexicographic compare, so an id of "10" sorts before "9".
        List<String> ids = new ArrayList<>(PluginManager.getInstalledPlugin().keySet());
        Collections.sort(ids, new Comparator<String>() {
            @Override
            public int compare(String a, String b) {
                return a.compareTo(b);
            }
        });
        // Each id is looked up again and rows without a manifest are skipped, so only non-null
        // manifests reach the view.
        for (String id : ids) {
            Plug_Manifest manifest = PluginManager.getInstalledPlugin().get(id);
            if (manifest != null) {
                getView().addManifestView(manifest);
            }
        }
    }
}
