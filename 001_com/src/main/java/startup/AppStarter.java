/*
 * Static track and init hooks taking a key/value pair or the Application.
 */
package startup;

import android.app.Application;

public class AppStarter {
    public static void track(String key, String value){}
    public static void init(Application application){}
}
