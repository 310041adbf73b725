package geometry;

import java.util.Locale;

/**
 * Class for representing a 3D vector.
 */
public class Vector3 {
	public Vector3(){}
	/**
	 * Extract rotation angles in degrees from a rotation matrix.
	 * @param m OpenGL rotation matrix.
	 */

	public Vector3(float[] m){
		// The upper-left 3x3 of a column-major 4x4, where m[4 * column + row] holds each entry.
		double m00 = m[0],
				m10 = m[1],
				m20 = m[2],

				m01 = m[4],
				m11 = m[5],
				m21 = m[6],

				m02 = m[8],
				m12 = m[9],
				m22 = m[10];

		// This local y is the cosine of the pitch and shadows the field y. Field writes in this
		// constructor must use this.y.
		double y = Math.sqrt(m00 * m00 + m10 * m10);

		// Near a pitch of plus or minus 90 degrees, yaw and roll cannot be separated. In that case
		// roll comes from another pair of entries and z is set to 0.
		boolean singular = y < 1e-6;

		if(!singular){
			this.x = Math.atan2(m21, m22);
			this.y = Math.atan2(-m20, y);
			this.z = Math.atan2(m10, m00);
		}else{
			this.x = Math.atan2(-m12, m11);
			this.y = Math.atan2(-m20, y);
			this.z = 0;
		}

		// Converts radians to degrees, so each angle lies in [-180, 180]. The identity matrix
		// gives (0, 0, 0).
		x = x * 180 / Math.PI;
		this.y = this.y * 180 / Math.PI;
		z = z * 180 / Math.PI;
	}
	public double x;
	public double y;
	public double z;

	public Vector3(double x, double y, double z){
		this.set(x, y, z);
	}
	public Vector3(Vector3 v){
		this.x = v.x;
		this.y = v.y;
		this.z = v.z;
	}

	/**
	 * Set the values of this vector.
	 * @param x i component.
	 * @param y j component.
	 * @param z k component.
	 */
	public void set(double x, double y, double z){
		this.x = x;
		this.y = y;
		this.z = z;
	}

	/**
	 * Copy value from another Vector3 object.
	 * @param v Vector3 to copy values from.
	 */
	public void copyFrom(Vector3 v){
		x = v.x;
		y = v.y;
		z = v.z;
	}

	public static void addInto(Vector3 vector1, Vector3 vector2, Vector3 result){
		// All three sums are computed before set writes, so result may be vector1 or vector2.
		result.set(vector1.x + vector2.x, vector1.y + vector2.y, vector1.z + vector2.z);
	}
	public static Vector3 add(Vector3 v1, Vector3 v2){
		  Vector3 ret = new Vector3();
		  ret.x = v1.x + v2.x;
		  ret.y= v1.y + v2.y;
		  ret.z= v1.z + v2.z;
		return ret;
	}
	/**
	 * Compute the cross product of two vectors.
	 * @param v1 First vector.
	 * @param v2 Second vector.
	 * @return Resultant vector of cross product.
	 */
	public static Vector3 cross(Vector3 v1, Vector3 v2){
		return new Vector3(
				v1.y * v2.z - v1.z * v2.y,
				v1.z * v2.x - v1.x * v2.z,
				v1.x * v2.y - v1.y * v2.x
		);
	}
	/**
	 * Compute the cross product of two vectors into a result vector, which may be one of the inputs.
	 * @param v1 First vector.
	 * @param v2 Second vector.
	 * @param result Vector that receives the cross product.
	 */
	public static void crossInto(Vector3 v1, Vector3 v2, Vector3 result){
		result.set(
				v1.y * v2.z - v1.z * v2.y,
				v1.z * v2.x - v1.x * v2.z,
				v1.x * v2.y - v1.y * v2.x
		);
	}
	public static double dot(Vector3 v1, Vector3 v2){
		return v1.x * v2.x + v1.y * v2.y + v1.z * v2.z;
	}

	/**
	 * Each vector has 3 'major axes': X, Y, and Z. This method solves for which axis is their current 'major axis'
	 * @param normal A vector to find the major axis of.
	 */
	public static int majorAxisIndex(Vector3 normal){
		double n0 = Math.abs(normal.x), n1 = Math.abs(normal.y), n2 = Math.abs(normal.z);
		// Strict comparisons send ties toward the higher index. A zero vector returns 2.
		if (n0 > n1) {
			if (n0 > n2) {
				return 0; // X is major.
			}
			else {
				return 2; // Z is major.
			}
		} else {
			if (n1 > n2) {
				return 1; // Y is major.
			}
			else {
				return 2; // Z is major.
			}
		}
	}
	/**
	 * Set a vector that is perpendicular to a given vector.
	 * The exact vector returned is not important.
	 *
	 * @param vector The vector which we wish to find a vector perpendicular to.
	 * @param perpendicular This vector parameter is set to the result.
	 */
	public static void computePerpendicular(Vector3 vector, Vector3 perpendicular){
		int pivotIndex = majorAxisIndex(vector);
		// Chooses the unit axis just before the major one, wrapping from x to z. That axis is
		// never parallel to a nonzero vector, so the cross product is nonzero.
		int secondIndex = pivotIndex - 1;
		if(secondIndex < 0){secondIndex = 2;}
		perpendicular.setZero();
		perpendicular.setComponent(secondIndex, 1);
		// crossInto evaluates all components before writing, so using perpendicular as both input
		// and output is allowed. A zero input leaves perpendicular at zero.
		Vector3.crossInto(vector, perpendicular, perpendicular);
		perpendicular.normalize();

	}

	public static Vector3 scale(Vector3 v1, double scalar){
		return new Vector3(v1.x * scalar, v1.y * scalar, v1.z * scalar);
	}

	/**
	 * Magnitude of a vector.
	 *
	 * @return Magnitude of this vector.
	 */
	public double length(){
		return Math.sqrt(x * x + y * y + z * z);
	}

	/**
	 * Set this vector to a vector of unit length.
	 * @return True if the normalization was successful, false otherwise.
	 */
	public boolean normalize(){
		double length = length();
		// A zero vector is left unchanged and false is returned.
		if(length != 0){
			scaleInPlace(1 / length);
			return true;
		}else{
			return false;
		}
	}
	/**
	 * Return a vector that is the difference of this vector and the given vector.
	 * @param vector Vector to subtract from this vector.
	 * @return Result of this vector minus the given vector.
	 */
	public Vector3 subtract(Vector3 vector){
		return new Vector3(
				x - vector.x,
				y - vector.y,
				z - vector.z
		);
	}
	public static void subtractInto(Vector3 vector1, Vector3 vector2, Vector3 result){
		result.set(
				vector1.x - vector2.x,
				vector1.y - vector2.y,
				vector1.z - vector2.z
		);
	}
	/**
	 * Check equality of this vector and another vector.
	 *
	 * @param vector2 The vector to check equality for.
	 * @return True if all coordinates of each vector are equal, false otherwise.
	 */
	public boolean isEqualTo(Vector3 vector2){
		// Exact floating-point comparison: 0.0 equals -0.0, and a NaN component is never equal.
		return (x == vector2.x) && (y == vector2.y) && (z == vector2.z);
	}
	/**
	 * Divide this vector by a given constant.
	 * @param divisor Constant to divide vector by.
	 * @return Instance of this vector for chained operations.
	 */
	public Vector3 divideInPlace(double divisor){
		// A zero divisor produces infinities or NaN, following IEEE rules.
		x /= divisor;
		y /= divisor;
		z /= divisor;
		return this;
	}

	/**
	 * Multiply this vector in place by a scalar.
	 * @param scalar Scalar to multiply by.
	 * @return Instance of this vector for chained operations.
	 */
	public Vector3 scaleInPlace(double scalar){
		x *= scalar;
		y *= scalar;
		z *= scalar;
		return this;
	}
	public void setComponent(int i, double value){
		// Any index other than 0 or 1 writes z.
		if(i == 0){
			x = value;
		}else if(i == 1){
			y = value;
		}else{
			z = value;
		}
	}

	/**
	 * Get string containing the i, j, k coordinates associated with this vector.
	 * @return String representation of this vector.
	 */
	@Override
	public String toString(){
		// Uses the default locale, so the decimal separator may be a comma.
		return String.format(Locale.getDefault(), "%+5f %+05f %+05f", x, y, z);
	}

	public void setZero(){
		x = 0;
		y = 0;
		z = 0;
	}


}
