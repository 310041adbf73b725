// Stand-in for the app component API module "com.dj.api" (not served by a registry): the registry of component APIs.
// The app sets its registry here at start.
package com.dj.api.api;

public interface IMgr {
    /** The instance registered for exactly this class, or null. */
    <Api extends Object> Api get(Class<Api> cls);

    <Api extends Object> void set(Class<Api> cls, Api api);

    int getVersion();

    /** Holds the registry the app set. */
    Companion Companion = new Companion();

    final class Companion {
        private volatile IMgr mgr;

        public void setMgr(IMgr mgr) {
            this.mgr = mgr;
        }

        public IMgr getMgr() {
            return mgr;
        }
    }
}
