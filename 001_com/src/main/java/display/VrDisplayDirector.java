/*
 * Implements a_2 so that b copies the matrix derived from ViewportHolder's current Orientation
 * into the caller's array; the other interface methods do nothing.
 */
package display;

import android.os.Bundle;
import android.view.Display;

import vrmath.OrientationMath;

public class VrDisplayDirector implements com.ss.texturerender.effect.vr.director.a_2
{

    private Display display;


    public VrDisplayDirector(Display display) {

        this.display = display;
    }


    @Override
    public void a(Bundle bundle) {

    }

    @Override
    public void start() {

    }

    @Override
    public void b(float[] matrix, int side) {

        // The array is left untouched until a state exists, and side does not affect the result.
        if(ViewportHolder.getState() != null){

            OrientationMath.fillArray(OrientationMath.toMatrix(ViewportHolder.getState()),matrix);
        }
    }

    @Override
    public void stop() {

    }

    @Override
    public void reset() {

    }
}
