package com.torbedor.iReader.core.softUpdate;

/**
 * A page (fragment or activity) that tells SoftUpdateHelper how it shows the update prompt:
 * true when only a forced update may be shown on it.
 */
public interface SoftUpdatePage {

    /**
     * False means the page does not limit the prompt to forced updates.
     */
    boolean showUpdateOnlyForce();
}
