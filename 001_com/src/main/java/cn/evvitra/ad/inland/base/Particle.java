package cn.evvitra.ad.inland.base;

/**
 * One falling image of the {@link TextureViewRenderer}: where it is, which image it draws (an id of
 * {@link TextureViewRenderer#loadBitmap}) and its kind (12 falls faster).
 */
public class Particle {
    public int x;
    public int y;
    public int imageId;
    public int type;

    /**
     * imageId and type start at 0 and are set after construction.
     */
    public Particle(int x, int y) {
        this.x = x;
        this.y = y;
    }
}
