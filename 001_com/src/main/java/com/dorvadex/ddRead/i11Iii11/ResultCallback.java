/*
 * Package-private callback that reports a finished or unfinished state change and delivers data in
 * a Bundle.
 */
package com.dorvadex.ddRead.i11Iii11;

import android.os.Bundle;

interface ResultCallback {

    void onStateChanged(boolean finished);

    void onData(Bundle data);



}
