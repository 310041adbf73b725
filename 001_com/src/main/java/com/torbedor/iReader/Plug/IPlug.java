package com.torbedor.iReader.Plug;

/**
 * A plugin's entry object: the host gives it the platform (the host's services) first.
 */
public interface IPlug {
    /**
     * Implementations keep this reference for all later calls to the host.
     */
    void setPlatform(IPlatform platform);
}
