// Stand-in for the Volcengine texture renderer (not served by a registry): the director of a VR view, which
// tells the renderer where the viewer looks.
package com.ss.texturerender.effect.vr.director;

import android.os.Bundle;

public interface a_2 {
    /** Takes the director's settings. */
    void a(Bundle bundle);

    void start();

    /** Fills matrix with the view rotation for the given eye side. */
    void b(float[] matrix, int side);

    void stop();

    void reset();
}
