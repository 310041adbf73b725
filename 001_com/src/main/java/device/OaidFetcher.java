package device;

import android.content.Context;

import oaid.OaidListener;
import oaid.OaidProvider;

/**
 * Looks up the advertising id (OAID) through the system's provider and reports it with the source
 * it came from. The source is named after the device's vendor ("荣耀" on Honor devices).
 */
public final class OaidFetcher {

    public static final String SOURCE_HONOR = "荣耀";
    public static final String SOURCE_HUAWEI = "华为";
    public static final String SOURCE_XIAOMI = "小米";
    public static final String SOURCE_SYSTEM = "system";

    private OaidFetcher() {
    }

    public static String currentSource() {
        // isHonor is checked before isHuawei, so a device that matches both gets SOURCE_HONOR.
        if (RomUtils.isHonor()) {
            return SOURCE_HONOR;
        }
        if (RomUtils.isHuawei()) {
            return SOURCE_HUAWEI;
        }
        if (RomUtils.isXiaomi()) {
            return SOURCE_XIAOMI;
        }
        return SOURCE_SYSTEM;
    }

    /** Runs the lookup on the calling thread; the listener is called once. */
    public static void fetch(Context context, final OaidResultListener listener) {
        // Worked out first so that an error can name a source even without a context.
        final String source = currentSource();
        if (context == null) {
            if (listener != null) {
                listener.onError(source, new IllegalArgumentException("no context"));
            }
            return;
        }
        try {
            // The application context is passed, so the provider cannot hold on to an activity.
            OaidProvider.obtainOaid(context.getApplicationContext(), new OaidListener() {
                @Override
                public void onOAIDGetSuccess(String from, String oaid) {
                    if (listener != null) {
                        // An empty or null source from the provider is replaced by the maker-based
                        // one.
                        listener.onResult(from == null || from.isEmpty() ? source : from, oaid);
                    }
                }

                @Override
                public void onOAIDGetError(Exception error) {
                    if (listener != null) {
                        listener.onError(source, error);
                    }
                }
            });
        } catch (Throwable t) {
            // Errors thrown by obtainOaid itself also reach the listener, as onError.
            if (listener != null) {
                listener.onError(source, t);
            }
        }
    }
}
