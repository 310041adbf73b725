// Stand-in for the Volcengine PlayerKit (not served by a registry): the decoding settings of a source.
package com.bytedance.playerkit.player.volcengine;

public class VolcConfig {
    public int codecStrategyType;
    public int playerDecoderType;
    public int sourceEncodeType;
}
