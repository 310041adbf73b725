// Stand-in for the Alimama Tanx ad SDK core (not served by a registry): the creative of a loaded ad.
package com.alimm.tanx.core.ad.bean;

public interface CreativeItem {
    String getTitle();

    String getDescription();

    String getImageUrl();

    String getImageWidth();

    String getImageHeight();

    String getImgSm();

    String getVideoWidth();

    String getVideoHeight();

    String getVideoDuration();
}
