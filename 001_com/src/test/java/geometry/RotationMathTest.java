package geometry;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class RotationMathTest {

    private static final double EPS = 1e-9;

    private static void assertVector(double x, double y, double z, Vector3 v) {
        assertEquals(x, v.x, EPS);
        assertEquals(y, v.y, EPS);
        assertEquals(z, v.z, EPS);
    }

    @Test
    public void axisAngleQuaternionAndItsMatrixTurnVectorsAlike() {
        Quaternion q = Quaternion.fromAxisAngle(new Vector3(0, 0, 2), Math.PI / 2);
        assertVector(0, 1, 0, Quaternion.rotate(new Vector3(1, 0, 0), q));

        Vector3 out = new Vector3();
        Matrix3.transformVector(Matrix3.fromQuaternion(q), new Vector3(1, 0, 0), out);
        assertVector(0, 1, 0, out);

        assertEquals(Math.PI / 2, q.getAngle(), EPS);
        assertVector(0, 0, 1, q.getAxis());
        // multiply is q times the inverse of its argument
        assertEquals(1, Math.abs(q.multiply(q).getW()), EPS);
    }

    @Test
    public void quaternionFromTwoVectorsTurnsTheFirstOntoTheSecond() {
        Quaternion q = Quaternion.fromTwoVectors(new Vector3(0, 3, 0), new Vector3(0, 0, 1));
        assertVector(0, 0, 1, Quaternion.rotate(new Vector3(0, 1, 0), q));
        // opposite directions
        Quaternion flip = Quaternion.fromTwoVectors(new Vector3(1, 0, 0), new Vector3(-1, 0, 0));
        assertVector(-1, 0, 0, Quaternion.rotate(new Vector3(1, 0, 0), flip));
    }

    @Test
    public void matrixInverseUndoesTheMatrixAndSingularOnesAreRefused() {
        Matrix3 m = new Matrix3(2, 0, 1, 1, 3, 0, 0, 1, 4);
        Matrix3 inverse = new Matrix3();
        assertTrue(m.inverseTo(inverse));
        Matrix3 product = Matrix3.multiply(m, inverse);
        assertArrayEquals(new Matrix3().setIdentity().elements, product.elements, EPS);

        Matrix3 singular = new Matrix3(1, 2, 3, 2, 4, 6, 0, 1, 1);
        Matrix3 untouched = new Matrix3(9, 9, 9, 9, 9, 9, 9, 9, 9);
        assertFalse(singular.inverseTo(untouched));
        assertEquals(9, untouched.elements[4], 0);
    }
}
