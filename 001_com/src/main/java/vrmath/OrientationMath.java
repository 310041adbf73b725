package vrmath;

import android.opengl.Matrix;

/**
 * Turns an {@link Orientation} into the 4x4 OpenGL view matrix the renderer reads.
 */
public final class OrientationMath {

    private OrientationMath() {
    }

    /**
     * The rotation of the view: roll about z, then pitch about x, then yaw about y, scaled by the
     * zoom (a zoom of 0 or less counts as 1).
     */
    public static float[] toMatrix(Orientation orientation) {
        float[] matrix = new float[16];
        Matrix.setIdentityM(matrix, 0);
        // rotateM multiplies on the right, so on a vector the yaw acts first, then pitch, then
        // roll. Reordering these calls changes the view.
        Matrix.rotateM(matrix, 0, orientation.getAngle(), 0f, 0f, 1f);
        Matrix.rotateM(matrix, 0, orientation.getCenterY(), 1f, 0f, 0f);
        Matrix.rotateM(matrix, 0, orientation.getCenterX(), 0f, 1f, 0f);
        float zoom = orientation.getZoom();
        // Only x and y are scaled. A zoom of 1 is skipped because it changes nothing.
        if (zoom > 0f && zoom != 1f) {
            Matrix.scaleM(matrix, 0, zoom, zoom, 1f);
        }
        return matrix;
    }

    /** Copies src into dest, as far as the shorter of the two reaches. */
    public static void fillArray(float[] src, float[] dest) {
        if (src == null || dest == null) {
            return;
        }
        // Entries of dest beyond src's length are left as they were.
        System.arraycopy(src, 0, dest, 0, Math.min(src.length, dest.length));
    }
}
