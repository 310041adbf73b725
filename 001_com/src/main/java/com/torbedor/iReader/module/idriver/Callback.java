package com.torbedor.iReader.module.idriver;

import android.os.Bundle;

/**
 * The reply of a module to a transact call. The reply bundle can be null.
 */
public interface Callback {

    /**
     * reply may be null and objs may be empty, so check both before use.
     */
    void onReply(Bundle reply, Object... objs);
}
