package oaid;

import android.content.Context;

/**
 * Reads the advertising id (OAID) from a phone maker's system service. No maker's service is
 * spoken to here, so the answer is always the error that none is available; the id then comes
 * from the identity SDK's own path or stays empty.
 */
public class OaidProvider {

    public static void obtainOaid(Context context, OaidListener listener) {
        // A null listener gets nothing. Otherwise the error is delivered at once, on the calling
        // thread.
        if (listener != null) {
            listener.onOAIDGetError(new UnsupportedOperationException("no system OAID service"));
        }
    }
}
