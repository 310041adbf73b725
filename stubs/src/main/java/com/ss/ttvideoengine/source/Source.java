// Stand-in for the Volcengine TTVideoEngine (not served by a registry): a source the engine plays, by video id.
package com.ss.ttvideoengine.source;

public interface Source {
    String vid();
}
