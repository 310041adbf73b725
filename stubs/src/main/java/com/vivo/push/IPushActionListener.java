// Stand-in for the vivo push SDK (not served by a registry): the result of a push request (0 is success).
package com.vivo.push;

public interface IPushActionListener {
    void onStateChanged(int state);
}
