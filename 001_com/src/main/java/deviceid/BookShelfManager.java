package deviceid;

import android.content.Context;

import oaid.OaidListener;
import oaid.OaidProvider;

/**
 * Asks the phone maker's system service for the advertising id (OAID).
 */
public class BookShelfManager {

    public static void requestOaid(Context context, final BookShelfActivityLauncher listener) {
        // The context is passed on as given. Errors thrown by obtainOaid itself reach the caller,
        // not the listener.
        OaidProvider.obtainOaid(context, new OaidListener() {
            @Override
            public void onOAIDGetSuccess(String source, String oaid) {
                // A null listener just drops the result.
                if (listener != null) {
                    listener.onOAIDGetComplete(source, oaid);
                }
            }

            @Override
            public void onOAIDGetError(Exception error) {
                if (listener != null) {
                    listener.onOAIDGetError(error);
                }
            }
        });
    }
}
