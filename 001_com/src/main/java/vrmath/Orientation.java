package vrmath;

/**
 * Where the viewer of a VR view looks: the view centre as yaw (centerX) and pitch (centerY) in
 * degrees, the roll angle in degrees, and the zoom factor.
 */
public class Orientation {

    private final float centerX;
    private final float centerY;
    private final float angle;
    private final float zoom;

    /**
     * The object is immutable. The zoom is stored as given, and OrientationMath treats 0 or less
     * as 1.
     */
    public Orientation(float centerX, float centerY, float angle, float zoom) {
        this.centerX = centerX;
        this.centerY = centerY;
        this.angle = angle;
        this.zoom = zoom;
    }

    public float getCenterX() {
        return centerX;
    }

    public float getCenterY() {
        return centerY;
    }

    public float getAngle() {
        return angle;
    }

    public float getZoom() {
        return zoom;
    }
}
