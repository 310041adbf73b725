package display;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class VrDisplayDirectorTest {

    @Test
    public void viewMatrixFollowsTheViewportAndMirrorsTheRollForOtherTypes() {
        VrDisplayDirector director = new VrDisplayDirector(null);
        float[] matrix = new float[16];
        matrix[0] = 7f;
        director.b(matrix, 0);
        assertEquals("no viewport yet: matrix untouched", 7f, matrix[0], 0f);

        ViewportHolder.updateState(0f, 0f, 90f, 1f, 1);
        director.b(matrix, 0);
        // roll of 90 degrees about z: x axis goes to y
        assertEquals(0f, matrix[0], 1e-6f);
        assertEquals(1f, matrix[1], 1e-6f);

        ViewportHolder.updateState(0f, 0f, 90f, 1f, 2);
        float[] mirrored = new float[16];
        director.b(mirrored, 0);
        assertEquals(-1f, mirrored[1], 1e-6f);
        assertArrayEquals(new float[]{0f, 0f, 1f, 0f}, new float[]{mirrored[8], mirrored[9], mirrored[10], mirrored[11]}, 1e-6f);
    }
}
