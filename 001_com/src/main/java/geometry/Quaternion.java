package geometry;

import java.util.Locale;

/**
 * A simple quaternion implementation for rotations around an arbitrary axis.
 */
public class Quaternion {
	/**
	 * Each constructor either normalizes these or sets the identity. All-zero input stays zero,
	 * because normalize then returns false and leaves the values alone.
	 */
	private double x, y, z, w;

	/**
	 * Explicit constructor for a quaternion class with the given component values.
	 * @param x The i component of the quaternion.
	 * @param y the j component of the quaternion.
	 * @param z The k component of this quaternion.
	 * @param w The w value of this quaternion.
	 */
	public Quaternion(

			double x,
			double y,
			double z,
			double w

	)
	{
		this.x = x;
		this.y = y;
		this.z = z;
		this.w = w;

		normalize();
	}

	/**
	 * Create the identity quaternion.
	 */
	public Quaternion(){
		x = 0;
		y = 0;
		z = 0;
		w = 1;
	}

	/**
	 * Rotate a vector by a quaternion.
	 * @param vector Vector to rotate by quaternion.
	 * @param q Quaternion for rotation.
	 * @return The result of the vector being rotated by a given quaternion.
	 */
	public static Vector3 rotate(Vector3 vector, Quaternion q){
		// Computes v + 2w(u x v) + u x 2(u x v), which equals q v q* only for a unit q. Example: a
		// 90 degree turn about z gives (0, 1, 0) from (1, 0, 0).
		Vector3 u = new Vector3(
				q.getX(),
				q.getY(),
				q.getZ()
		);
		Vector3 uXvector = Vector3.cross(u, vector);
		uXvector.scaleInPlace(2);
		Vector3 wuXvector = Vector3.scale(uXvector, q.getW());

		return Vector3.add(
				Vector3.add(
						vector,
						wuXvector
				),
				Vector3.cross(u, uXvector));
	}

	/**
	 * Create a quaternion which rotates a vector from one direction to another.
	 * @param v1 Starting direction.
	 * @param v2 Target direction.
	 * @return Quaternion which represents the change in direction of a vector.
	 */
	public static Quaternion fromTwoVectors(Vector3 v1, Vector3 v2) {
		// r = |v1||v2|(1 + cos a) and |v1 x v2| = |v1||v2| sin a. After normalizing, this yields
		// the half-angle rotation from v1 to v2.
		double norms = Math.sqrt(Vector3.dot(v1, v1) * Vector3.dot(v2, v2));

		double r = Vector3.dot(v1, v2) + norms;

		Vector3 vec;

		double eps = 9.9999998245167e-14;
		// The tolerance scales with norms, so the opposite-direction test does not depend on input
		// length.
		if (r < eps * norms) {
			// v1 and v2 point in opposite directions
			// take cross product of (x, y, z) with vector
			r = 0;
			// Either candidate is perpendicular to v1. Picking by the larger of |x| and |z| keeps
			// it nonzero for any nonzero v1. For v1 = (1,0,0) and v2 = (-1,0,0) this gives a 180
			// degree turn about y.
			if (Math.abs(v1.x) > Math.abs(v1.z)) {
				vec = new Vector3(-v1.y, v1.x, 0);
			} else {
				vec = new Vector3(0, -v1.z, v1.y);
			}

		} else {
			// cross product
			vec = Vector3.cross(v1, v2);
		}
		// If either input is a zero vector, r and vec are both zero, and the constructor leaves a
		// zero quaternion.
		return new Quaternion(vec.x, vec.y, vec.z, r);
	}

	/**
	 * Return this quaternion's corresponding inverse.
	 * Square modulus should be 1 such that the conjugate is also the inverse.
	 * @return The inverse of this quaternion.
	 */
	public Quaternion inverse(){
		// The conjugate divided by the squared norm. The constructor renormalizes, so the result
		// equals the normalized conjugate. A zero quaternion gives NaN components.
		double squareNorm = x*x + y*y + z*z + w*w;
		return new Quaternion(
				-x / squareNorm,
				-y / squareNorm,
				-z / squareNorm,
				w / squareNorm
		);
	}



	/**
	 * Return the conjugate of this quaternion.
	 * @return The conjugate of this quaternion.
	 */
	public Quaternion conjugate(){
		return new Quaternion(-x, -y, -z, w);
	}
	/**
	 * Multiply this quaternion by the inverse of another quaternion.
	 *
	 * @param q Quaternion whose inverse this quaternion is multiplied by.
	 * @return The result of the quaternion multiplication.
	 */
	public Quaternion multiply(Quaternion q){
		// The result is this times the inverse of q, in that order, and it is renormalized.
		return hamiltonProduct(q.inverse());
	}

	/**
	 * Create a quaternion from an axis/angle pair.
	 * Angle is in radians.
	 * Axis need not be a unit vector.
	 * Qx = xn sin(a/2)
	 * Qy = yn sin(a/2)
	 * Qz = zn sin(a/2)
	 * Qw = cos(a/2)
	 *
	 * @param axis Axis to rotate around; it is normalized in place.
	 * @param angle The angle to rotate by.
	 */
	public static Quaternion fromAxisAngle(Vector3 axis, double angle){
		// A zero-length axis yields the identity. Otherwise the caller's vector is left
		// normalized.
		if(!axis.normalize()){ return new Quaternion(); }

		// Example: angle pi/2 about z gives (0, 0, sqrt(0.5), sqrt(0.5)).
		double angle2 = angle / 2;
		double sinAngle = Math.sin(angle2);

		return new Quaternion(
				axis.x * sinAngle,
				axis.y * sinAngle,
				axis.z * sinAngle,
				Math.cos(angle2));
	}

	/**
	 * Angle related to the axis/angle pair of this quaternion.
	 * @return Rotation angle in radians, or 0 if the vector part is zero.
	 */
	public double getAngle(){
		if(new Vector3(x,y,z).length() == 0){
			return 0;
		}else{
			// Result is in [0, 2pi]. If w rounds past 1 in magnitude, acos returns NaN.
			return 2 * Math.acos(w);
		}
	}

	/**
	 * Axis related to the axis/ angle pair of this quaternion.
	 * @return Unit rotation axis, or the x axis if the vector part is zero.
	 */
	public Vector3 getAxis(){
		Vector3 result = new Vector3(x,y,z);
		if(!result.normalize()){
			result.set(1, 0, 0);
		}
		return result;
	}

	/**
	 * Return the magnitude of this quaternion.
	 * @return Magnitude of this quaternion.
	 */
	public double norm(){
		return Math.sqrt(x*x + y*y + z*z + w*w);
	}
	/**
	 * Normalize this quaternion.
	 * @return True if operation was successful, false otherwise.
	 */
	public boolean normalize(){
		double norm = norm();
		if(norm == 0){
			return false;
		}
		x /= norm;
		y /= norm;
		z /= norm;
		w /= norm;
		return true;
	}
	public double getX(){
		return x;
	}
	public double getY(){
		return y;
	}
	public double getZ(){
		return z;
	}
	public double getW(){
		return w;
	}

	/**
	 * Hamilton product of this quaternion and another.
	 * @param quaternion Quaternion to multiply this quaternion by.
	 * @return The result of the Hamilton product.
	 */
	public Quaternion hamiltonProduct(Quaternion quaternion){
		// Computes this times quaternion, with this on the left. Swapping the operands reverses
		// the rotation order.
		return new Quaternion(
				(quaternion.w * x) + (quaternion.x * w) + (quaternion.z * y) - (quaternion.y * z),
				(quaternion.w * y) + (quaternion.y * w) + (quaternion.x * z) - (quaternion.z * x),
				(quaternion.w * z) + (quaternion.z * w) + (quaternion.y * x) - (quaternion.x * y),
				(quaternion.w * w) - (quaternion.x * x) - (quaternion.y * y) - (quaternion.z * z)
		);
	}
	@Override
	public String toString(){
		// Uses the default locale, so the decimal separator may be a comma.
		return String.format(Locale.getDefault(), "%.5f i + %.5f j + %.5f k + %.5f", x, y, z, w);
	}

	/**
	 * Create a quaternion from the rotation of a 4x4 matrix.
	 * @param m OpenGL matrix to create quaternion from.
	 */
	public Quaternion(float[] m){ // 4x4 OpenGL matrix
		// Reads the upper-left 3x3 in column-major order, so m[4] is row 1, column 2.
		double m11 = m[0];
		double m12 = m[4];
		double m13 = m[8];
		double m21 = m[1];
		double m22 = m[5];
		double m23 = m[9];
		double m31 = m[2];
		double m32 = m[6];
		double m33 = m[10];


		double trace = m11 + m22 + m33;

		double s;

		// Each branch divides by s built from the largest of the trace and the diagonal entries.
		// This keeps s away from zero. For the identity, trace is 3, s is 4 and w is 1.
		if (trace > 0) {
			s = 2.0 * Math.sqrt(trace + 1.0);

			w = 0.25 * s;
			x = (m32 - m23) / s;
			y = (m13 - m31) / s;
			z = (m21 - m12) / s;

		} else if (m11 > m22 & m11 > m33) {
			s = 2.0 * Math.sqrt(1.0 + m11 - m22 - m33);

			w = (m32 - m23) / s;
			x = 0.25 * s;
			y = (m12 + m21) / s;
			z = (m13 + m31) / s;

		} else if (m22 > m33) {
			s = 2.0 * Math.sqrt(1.0 + m22 - m11 - m33);

			w = (m13 - m31) / s;
			x = (m12 + m21) / s;
			y = 0.25 * s;
			z = (m23 + m32) / s;

		} else {
			s = 2.0 * Math.sqrt(1.0 + m33 - m11 - m22);

			w = (m21 - m12) / s;
			x = (m13 + m31) / s;
			y = (m23 + m32) / s;
			z = 0.25 * s;
		}

		normalize();
	}
}
