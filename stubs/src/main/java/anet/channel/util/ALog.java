// Stand-in for the Alibaba network SDK "anet" (the registry has it only inside an older Umeng push package, without these classes): its log, sent to logcat.
package anet.channel.util;

import android.util.Log;

public class ALog {
    public static void e(String tag, String msg, String seq, Throwable t, Object... params) {
        StringBuilder sb = new StringBuilder();
        if (seq != null) {
            sb.append('[').append(seq).append("] ");
        }
        sb.append(msg);
        if (params != null) {
            for (int i = 0; i + 1 < params.length; i += 2) {
                sb.append(' ').append(params[i]).append(':').append(params[i + 1]);
            }
        }
        Log.e(tag, sb.toString(), t);
    }
}
