package cn.jy.ad.code;

import android.content.Context;

/** The application context that the SDK was started with. */
public final class ContextHolder {
    public final Holder holder;

    /**
     * Keeps the given context as is; it is not turned into the application context.
     */
    public ContextHolder(Context context) {
        holder = new Holder(context);
    }

    public static final class Holder {
        public final Context context;

        Holder(Context context) {
            this.context = context;
        }
    }
}
