package com.torbedor.iReader.ui.fragment;

/**
 * State shared by the web pages. refreshFlag asks the welfare page to reset its JavaScript
 * interface on its next resume; it starts raised, and {@link RefreshFlag#requestRefresh()}
 * raises it again (for example after the account changed).
 */
public final class WebFragmentState {

    public static final RefreshFlag refreshFlag = new RefreshFlag();

    private WebFragmentState() {
    }

    public static final class RefreshFlag {
        private volatile boolean needed = true;

        public boolean isRefreshNeeded() {
            return needed;
        }

        public void markRefreshed() {
            needed = false;
        }

        public void requestRefresh() {
            needed = true;
        }
    }
}
