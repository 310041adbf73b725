// Stand-in for a framework hook library (not served by a registry) that kept pending SharedPreferences writes from
// blocking activity pauses. The hook is not made here: pending writes are left to the framework.
package com.android.internal.util.spHook;

import android.content.Context;

public class SpBlockedOpt {
    private SpBlockedOpt() {
    }

    public static Builder builder(Context context) {
        return new Builder();
    }

    public void work() {
    }

    public static class Builder {
        public SpBlockedOpt build() {
            return new SpBlockedOpt();
        }
    }
}
