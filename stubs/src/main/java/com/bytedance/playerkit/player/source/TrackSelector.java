// Stand-in for the Volcengine PlayerKit (not served by a registry): picks the track (quality) of a source to play.
package com.bytedance.playerkit.player.source;

public interface TrackSelector {
}
