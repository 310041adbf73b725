package com.torbedor.iReader.Plug.Tts;

/** Which text the player asks for: before the position, after it, or from it on. */
public enum LoadDirction {
    /**
     * Sent with onNeedMoreContent, relative to the content the player holds.
     */
    pre,
    next,
    next_here
}
