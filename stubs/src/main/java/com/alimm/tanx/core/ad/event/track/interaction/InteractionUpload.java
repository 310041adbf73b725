// Stand-in for the Alimama Tanx ad SDK core (not served by a registry): the interaction tracker. Nothing is sent.
package com.alimm.tanx.core.ad.event.track.interaction;

import java.util.List;

public class InteractionUpload {
    private static final InteractionUpload INSTANCE = new InteractionUpload();

    public static InteractionUpload getInstance() {
        return INSTANCE;
    }

    public void uploadInteraction(List<String> trackUrls, int type) {
    }
}
