package cn.evvitra.ad.inland.base;

import java.util.Random;

/**
 * The images the particles of the {@link TextureViewRenderer} draw: ids of
 * {@link TextureViewRenderer#loadBitmap}, the source bitmap at 100 % (0) down to 60 % (4).
 */
public final class ParticleConfig {
    /** The column's particles: the larger sizes. */
    public static final int[] primaryImages = {0, 1, 2};
    /** The companion particles: the smaller sizes. */
    public static final int[] secondaryImages = {3, 4};
    /**
     * One Random shared by every user of the class.
     */
    public static final Random random = new Random();

    private ParticleConfig() {
    }
}
