// Stand-in for the Kuaishou (KS) ad SDK (not served by a registry): an image of an ad.
package com.kwad.sdk.api;

public interface KsImage {
    int getWidth();

    int getHeight();

    String getImageUrl();

    boolean isValid();
}
