// Stand-in for the JD (JADYun) ad SDK (not served by a registry): the material of a loaded native ad.
package com.jd.ad.sdk.dl.addata;

import java.util.List;

public interface JADMaterialData {
    String getTitle();

    String getDescription();

    List<String> getImageUrls();

    int getImageWidth();

    int getImageHeight();
}
