// Stand-in for the Umeng one-key login SDK (not served by a registry): a custom view added to its login page.
package com.umeng.umverify.view;

import android.view.View;

public class UMAuthRegisterViewConfig {
    private View view;
    private int rootViewId;

    public View getView() {
        return view;
    }

    public int getRootViewId() {
        return rootViewId;
    }

    public static class Builder {
        private final UMAuthRegisterViewConfig config = new UMAuthRegisterViewConfig();

        public Builder setView(View view) {
            config.view = view;
            return this;
        }

        public Builder setRootViewId(int rootViewId) {
            config.rootViewId = rootViewId;
            return this;
        }

        public UMAuthRegisterViewConfig build() {
            return config;
        }
    }
}
