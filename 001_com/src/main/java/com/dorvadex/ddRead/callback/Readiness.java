/*
 * Interface that lets callers ask an implementer whether it can proceed.
 */
package com.dorvadex.ddRead.callback;

public interface Readiness {

    /**
     * 代表 能否进行一下操作
     */
    boolean isReady();
}
