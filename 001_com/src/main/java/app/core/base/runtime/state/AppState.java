/*
 * Holds an AppConfig and two flags; the nested Holder creates one shared instance on first access.
 */
package app.core.base.runtime.state;

import settings.AppConfig;

public class AppState {

    public AppConfig config = new AppConfig();
    public boolean enabled;
    public boolean active;

    public static final class Holder {
        public static final AppState instance = new AppState();
    }

}
