package geometry;

/**
 * A 3x3 matrix class. The matrix is stored internally in row-major order.
 */
public class Matrix3 {
	/**
	 * Default constructor. This does not initialize the individual elements of
	 * the matrix.
	 */
	public Matrix3() {
		// Java zero-fills the new array, so this constructor yields the zero matrix.
		elements = new double[9];
	}

	/**
	 * Initialize the internal elements of this matrix. The 3 parameters in
	 * each row represent a row in this matrix. Each row is separated by a
	 * blank line.
	 *
	 *
	 * @param m11
	 *            Row 1, column 1 element.
	 * @param m12
	 *            Row 1, column 2 element.
	 * @param m13
	 *            Row 1, column 3 element.
	 *
	 * @param m21
	 *            Row 2, column 1 element.
	 * @param m22
	 *            Row 2, column 2 element.
	 * @param m23
	 *            Row 2, column 3 element.
	 *
	 * @param m31
	 *            Row 3, column 1 element.
	 * @param m32
	 *            Row 3, column 2 element.
	 * @param m33
	 *            Row 3, column 3 element.
	 */
	public Matrix3(
			double m11, double m12, double m13,
			double m21, double m22, double m23,
			double m31, double m32, double m33) {
		this.elements = new double[9];
		elements[0] = m11;
		elements[1] = m12;
		elements[2] = m13;
		elements[3] = m21;
		elements[4] = m22;
		elements[5] = m23;
		elements[6] = m31;
		elements[7] = m32;
		elements[8] = m33;
	}

    /**
     * Copy constructor. Initializes the values of this matrix equal to the value of another matrix.
     *
     * @param m Matrix to copy initial values from.
     */
    public Matrix3(Matrix3 m){
        this.elements = new double[9];
        // Reads through the source's array and writes into a fresh one, so later edits to either
        // matrix do not affect the other.
        double[] e = m.elements;
        elements[0] = e[0];
        elements[1] = e[1];
        elements[2] = e[2];
        elements[3] = e[3];
        elements[4] = e[4];
        elements[5] = e[5];
        elements[6] = e[6];
        elements[7] = e[7];
        elements[8] = e[8];
    }

	/**
	 * Return element in row i and column j.
	 * @param i Row index.
	 * @param j Column index.
	 * @return Value in ith row and jth column.
	 */
	public double getElement(int i, int j) {return elements[3 * i + j];}
	/**
	 * Set the value of the element in the ith row and jth column.
	 * @param i Row index.
	 * @param j Column index.
	 * @param value New value for the element in the ith row and jth column.
	 */
	public void setElement(int i, int j, double value) {elements[3 * i + j] = value;}
	/**
	 * Return the value of the matrix element with the largest magnitude.
	 * @return The absolute value of the largest element in the this matrix.
	 */
	public double maxAbsElement(){
    	// Seeded from slot 0 so the loop starts at 1. A NaN element makes the result NaN, since
    	// Math.max propagates it.
    	double maxAbs = Math.abs(elements[0]);
    	for(int i = 1; i < elements.length; i++)
			maxAbs = Math.max(maxAbs, Math.abs(elements[i]));
    	return maxAbs;
	}

	/**
	 * Set values of this matrix to the sum of that matrix and this matrix.
	 * @param matrix The matrix to add to this matrix.
	 */
	public void addInPlace(Matrix3 matrix){
		elements[0] += matrix.elements[0];
		elements[1] += matrix.elements[1];
		elements[2] += matrix.elements[2];
		elements[3] += matrix.elements[3];
		elements[4] += matrix.elements[4];
		elements[5] += matrix.elements[5];
		elements[6] += matrix.elements[6];
		elements[7] += matrix.elements[7];
		elements[8] += matrix.elements[8];
	}
	/**
	 * Set values of this matrix to the difference between this matrix and the given matrix.
	 * @param matrix The matrix to subtract from this matrix.
	 */
	public void subtractInPlace(Matrix3 matrix){
		elements[0] -= matrix.elements[0];
		elements[1] -= matrix.elements[1];
		elements[2] -= matrix.elements[2];
		elements[3] -= matrix.elements[3];
		elements[4] -= matrix.elements[4];
		elements[5] -= matrix.elements[5];
		elements[6] -= matrix.elements[6];
		elements[7] -= matrix.elements[7];
		elements[8] -= matrix.elements[8];
	}
	/**
	 * Multiply this matrix by a factor.
	 * @param factor Factor to multiply this matrix by.
	 */
	public void scaleInPlace(double factor){
		elements[0] *= factor;
		elements[1] *= factor;
		elements[2] *= factor;
		elements[3] *= factor;
		elements[4] *= factor;
		elements[5] *= factor;
		elements[6] *= factor;
		elements[7] *= factor;
		elements[8] *= factor;
	}

	/**
	 * Return a matrix that is this matrix scaled by a factor.
	 * @param factor Value to scale this matrix's elements by.
	 * @return This matrix scaled by a factor.
	 */
	public Matrix3 scaled(double factor){
		Matrix3 m = new Matrix3();
		for(int i = 0; i < 9; i++) m.elements[i] = elements[i] * factor;
		return m;
	}
	/**
	 * Return the roll value of this matrix that represents a rotation.
	 * @return The roll of this matrix (angle around x axis).
	 */
	public double getRoll(){
		// Reads row 2, columns 1 and 2. atan2 keeps the result in [-pi, pi] even when the second
		// argument is zero.
		return Math.atan2(elements[3], elements[4]);
	}
	/**
	 * Return the yaw value of this matrix that represents a rotation.
	 * @return The yaw of this matrix (angle around z axis).
	 */
	public double getYaw(){
		return Math.atan2(elements[2], elements[8]);
	}
	/**
	 * Return the pitch value of this matrix that represents a rotation.
	 * @return The pitch of this matrix (angle around y axis).
	 */
	public double getPitch(){
		// asin only accepts [-1, 1]. If the row 2, column 3 entry drifts past that through
		// rounding, the result is NaN.
		return Math.asin(-elements[5]);
	}

	/**
	 * Set the internal values of this matrix.
	 *
	 * Row i is equal to the parameters associated with i.
	 *
	 * @param m11
	 * 			Row 1, column 1 element.
	 * @param m12
	 * 			Row 1, column 2 element.
	 * @param m13
	 * 			Row 1, column 3 element.
	 *
	 * @param m21
	 * 			Row 2, column 1 element.
	 * @param m22
	 * 			Row 2, column 2 element.
	 * @param m23
	 * 			Row 2, column 3 element.
	 *
	 * @param m31
	 * 			Row 3, column 1 element.
	 * @param m32
	 * 			Row 3, column 2 element.
	 * @param m33
	 * 			Row 3, column 3 element
	 */
	public void set(
			double m11, double m12, double m13,
			double m21, double m22, double m23,
			double m31, double m32, double m33){
		elements[0] = m11;
		elements[1] = m12;
		elements[2] = m13;
		elements[3] = m21;
		elements[4] = m22;
		elements[5] = m23;
		elements[6] = m31;
		elements[7] = m32;
		elements[8] = m33;
	}

	/**
	 * Copy the values from another matrix.
	 * @param m Matrix to copy from.
	 */
	public void copyFrom(Matrix3 m){
		elements[0] = m.elements[0];
		elements[1] = m.elements[1];
		elements[2] = m.elements[2];
		elements[3] = m.elements[3];
		elements[4] = m.elements[4];
		elements[5] = m.elements[5];
		elements[6] = m.elements[6];
		elements[7] = m.elements[7];
		elements[8] = m.elements[8];
	}
	/**
	 * Set all elements of this matrix to zero.
	 */
	public void setZero() {
		elements[0] = 0;
		elements[1] = 0;
		elements[2] = 0;
		elements[3] = 0;
		elements[4] = 0;
		elements[5] = 0;
		elements[6] = 0;
		elements[7] = 0;
		elements[8] = 0;
	}

	/**
	 * Set this matrix to the identity matrix.
	 * @return This matrix.
	 */
	public Matrix3 setIdentity() {
		elements[0] = 1;
		elements[1] = 0;
		elements[2] = 0;
		elements[3] = 0;
		elements[4] = 1;
		elements[5] = 0;
		elements[6] = 0;
		elements[7] = 0;
		elements[8] = 1;
		return this;
	}

	/**
	 * Set the value along the diagonal of this matrix.
	 * @param value New value along the diagonal of this matrix.
	 */
	public void setDiagonal(double value){
		elements[0] = value;
		elements[4] = value;
		elements[8] = value;
	}
	/**
	 * Copy the ith column into a vector.
	 * @param i The index of the column to copy.
	 * @param result Vector that receives the column values.
	 */
	public void getColumn(int i, Vector3 result) {
		// Column i is read at slots i, i+3 and i+6 because storage is row-major. The valid range
		// for i is 0..2.
		result.x = elements[i];
		result.y = elements[i + 3];
		result.z = elements[i + 6];
	}
	/**
	 * Set the ith column of this matrix to a given vector.
	 * @param i The index of the column to set.
	 * @param vector The value of the ith column.
	 */
	public void setColumn(int i, Vector3 vector) {
		elements[i] = vector.x;
		elements[i + 3] = vector.y;
		elements[i + 6] = vector.z;
	}

	/**
	 * @return The determinant of this matrix.
	 */
	public double determinant(){
		// Cofactor expansion along the first row.
		return getElement(0,0) * (
				getElement(1,1) * getElement(2,2) -
						getElement(2,1) * getElement(1,2)) -
				getElement(0,1) * (
						getElement(1,0) * getElement(2,2) -
								getElement(1,2) * getElement(2,0)) +
				getElement(0,2) * (
						getElement(1,0) * getElement(2,1) -
								getElement(1,1) * getElement(2,0));
	}

	/**
	 * Return the transpose of this matrix as a new matrix.
	 */
	public Matrix3 transpose() {
		Matrix3 result = new Matrix3();
		// Off-diagonal pairs swap places and the diagonal is copied unchanged into a separate new
		// matrix.
		double n01 = elements[1];
		double n21 = elements[7];
		double n10 = elements[3];
		double n12 = elements[5];
		double n20 = elements[6];
		double n02 = elements[2];

		result.elements[0] = elements[0];
		result.elements[1] = n10;
		result.elements[2] = n20;
		result.elements[3] = n01;
		result.elements[4] = elements[4];
		result.elements[5] = n21;
		result.elements[6] = n02;
		result.elements[7] = n12;
		result.elements[8] = elements[8];

		return result;
	}
	/**
	 * Set a given matrix to the inverted version of this matrix.
	 * @param inverse Matrix that the inverse value is set to.
	 * @return True if the inversion was successful, false otherwise.
	 */
	public boolean inverseTo(Matrix3 inverse){
		double det = determinant();
		// Only an exact zero is rejected. A nearly singular matrix passes and yields very large
		// entries. On failure, inverse is left untouched.
		if(det == 0){
			return false;
		}
		double invDet = 1 / det;
		double[] m = elements;

		// The inverse is the adjugate scaled by 1/det. Java evaluates all nine arguments before
		// set runs, so inverse may be this same matrix.
		inverse.set(
				invDet * (m[4] * m[8] - m[7] * m[5]),
				-invDet * (m[1] * m[8] - m[2] * m[7]),
				invDet * (m[1] * m[5] - m[2] * m[4]),
				-invDet * (m[3] * m[8] - m[5] * m[6]),
				invDet * (m[0] * m[8] - m[2] * m[6]),
				-invDet * (m[0] * m[5] - m[3] * m[2]),
				invDet * (m[3] * m[7] - m[6] * m[4]),
				-invDet * (m[0] * m[7] - m[6] * m[1]),
				invDet * (m[0] * m[4] - m[3] * m[1])
		);
		return true;
	}


	/**
	 * Always nine entries in row-major order. Methods here assume that length and do not check it.
	 */
	public double[] elements;

	/**
	 * Create a 3x3 rotation matrix from a quaternion.
	 * @param q Quaternion to derive this rotation matrix from.
	 * @return Rotation matrix corresponding to the given quaternion.
	 */
	public static Matrix3 fromQuaternion(Quaternion q){
		// Note: rotation matrix is meant to rotate objects.
		// "Coordinates" should be transformed by the inverse rotation.
		double xx = q.getX() * q.getX();
		// Every Quaternion constructor either normalizes or builds the identity, so these squares
		// normally sum to 1. A zero quaternion yields the zero matrix.
		double yy = q.getY() * q.getY();
		double zz = q.getZ() * q.getZ();
		double ww = q.getW() * q.getW();

		double xy = q.getX() * q.getY();
		double xz = q.getX() * q.getZ();
		double yz = q.getY() * q.getZ();
		double xw = q.getX() * q.getW();
		double yw = q.getY() * q.getW();
		double zw = q.getZ() * q.getW();

		// Example: a 90 degree turn about z has z = w = sqrt(0.5). That gives zz = ww = zw = 0.5,
		// so row 1 becomes (0, -1, 0) and row 2 becomes (1, 0, 0), which carries the x axis onto
		// y.
		return new Matrix3(
				xx - yy - zz + ww  	,	2*xy - 2*zw			,	2*xz + 2*yw,
				2*xy + 2*zw			,	-xx + yy - zz + ww	,	2*yz - 2*xw,
				2*xz - 2*yw			,	2*yz + 2*xw			,	-xx - yy + zz + ww
		);
	}

	/**
	 * Return the sum of two matrices.
	 * @param m1 First matrix to add.
	 * @param m2 Second matrix to add.
	 * @param result Variable that the sum matrix gets set to.
	 */
	public static void add(Matrix3 m1, Matrix3 m2, Matrix3 result){
		// Each slot reads both inputs before writing only that slot, so result may be m1 or m2.
		result.elements[0] = m2.elements[0] + m1.elements[0];
		result.elements[1] = m2.elements[1] + m1.elements[1];
		result.elements[2] = m2.elements[2] + m1.elements[2];
		result.elements[3] = m2.elements[3] + m1.elements[3];
		result.elements[4] = m2.elements[4] + m1.elements[4];
		result.elements[5] = m2.elements[5] + m1.elements[5];
		result.elements[6] = m2.elements[6] + m1.elements[6];
		result.elements[7] = m2.elements[7] + m1.elements[7];
		result.elements[8] = m2.elements[8] + m1.elements[8];
	}
	/**
	 * Multiply this matrix by another matrix.
	 * @param m1 First matrix to multiply.
	 * @param m2 Second matrix to multiply.
	 * @return The product of this matrix and the given matrix.
	 */
	static public Matrix3 multiply(Matrix3 m1, Matrix3 m2){
		// Computes m1 times m2: row r of m1 dotted with column c of m2. Swapping the arguments
		// changes the result.
		return new Matrix3(
				m1.elements[0] * m2.elements[0] + m1.elements[1] * m2.elements[3] + m1.elements[2] * m2.elements[6], // r11

				m1.elements[0] * m2.elements[1] + m1.elements[1] * m2.elements[4] + m1.elements[2] * m2.elements[7], // r12

				m1.elements[0] * m2.elements[2] + m1.elements[1] * m2.elements[5] + m1.elements[2] * m2.elements[8], // r13


				m1.elements[3] * m2.elements[0] + m1.elements[4] * m2.elements[3] + m1.elements[5] * m2.elements[6], // r21

				m1.elements[3] * m2.elements[1] + m1.elements[4] * m2.elements[4] + m1.elements[5] * m2.elements[7], // r22

				m1.elements[3] * m2.elements[2] + m1.elements[4] * m2.elements[5] + m1.elements[5] * m2.elements[8], // r23


				m1.elements[6] * m2.elements[0] + m1.elements[7] * m2.elements[3] + m1.elements[8] * m2.elements[6], // r31

				m1.elements[6] * m2.elements[1] + m1.elements[7] * m2.elements[4] + m1.elements[8] * m2.elements[7], // r32

				m1.elements[6] * m2.elements[2] + m1.elements[7] * m2.elements[5] + m1.elements[8] * m2.elements[8] // r33
		);
	}
	/**
	 * Multiply this matrix by another matrix.
	 * @param m1 First matrix to multiply.
	 * @param m2 Second matrix to multiply.
	 * @param result Result of the product of this matrix and the given matrix.
	 */
	static public void multiplyInto(Matrix3 m1, Matrix3 m2, Matrix3 result){
		// All nine products are computed before set writes anything, so result may safely be m1 or
		// m2.
		result.set(
				m1.elements[0] * m2.elements[0] + m1.elements[1] * m2.elements[3] + m1.elements[2] * m2.elements[6], // r11

				m1.elements[0] * m2.elements[1] + m1.elements[1] * m2.elements[4] + m1.elements[2] * m2.elements[7], // r12

				m1.elements[0] * m2.elements[2] + m1.elements[1] * m2.elements[5] + m1.elements[2] * m2.elements[8], // r13


				m1.elements[3] * m2.elements[0] + m1.elements[4] * m2.elements[3] + m1.elements[5] * m2.elements[6], // r21

				m1.elements[3] * m2.elements[1] + m1.elements[4] * m2.elements[4] + m1.elements[5] * m2.elements[7], // r22

				m1.elements[3] * m2.elements[2] + m1.elements[4] * m2.elements[5] + m1.elements[5] * m2.elements[8], // r23


				m1.elements[6] * m2.elements[0] + m1.elements[7] * m2.elements[3] + m1.elements[8] * m2.elements[6], // r31

				m1.elements[6] * m2.elements[1] + m1.elements[7] * m2.elements[4] + m1.elements[8] * m2.elements[7], // r32

				m1.elements[6] * m2.elements[2] + m1.elements[7] * m2.elements[5] + m1.elements[8] * m2.elements[8] // r33
		);
	}

	/**
	 * Convert this rotation matrix to OpenGL's transposed format.
	 * @param glMatrix Matrix presented in OpenGL's column-major design.
	 */
	public static void toGlMatrix(Matrix3 m, float[] glMatrix){
		// glMatrix.length = 16
		glMatrix[0] = (float) m.getElement(0,0);
		// glMatrix needs at least 16 floats. Column-major slot 4*column + row means element (0,1)
		// lands at 4. Narrowing from double to float drops precision.
		glMatrix[4] = (float) m.getElement(0,1);
		glMatrix[8] = (float) m.getElement(0,2);
		glMatrix[3] = 0;

		glMatrix[1] = (float) m.getElement(1,0);
		glMatrix[5] = (float) m.getElement(1,1);
		glMatrix[9] = (float) m.getElement(1,2);
		glMatrix[7] = 0;

		glMatrix[2] = (float) m.getElement(2,0);
		glMatrix[6] = (float) m.getElement(2,1);
		glMatrix[10] = (float) m.getElement(2,2);
		glMatrix[11] = 0;

		// Translation is zeroed and the bottom-right entry set to 1, so the 4x4 only rotates.
		glMatrix[12] = 0;
		glMatrix[13] = 0;
		glMatrix[14] = 0;
		glMatrix[15] = 1;

	}

	/**
	 * Transform a vector by a given matrix.
	 * @param matrix Matrix to transform the vector by.
	 * @param vector Vector to transform.
	 * @param result Resultant transformed vector.
	 */
	public static void transformVector(Matrix3 matrix, Vector3 vector, Vector3 result){
		// Matrix and vector are copied to locals before any write, so result may be the same
		// object as vector.
		double v11 = matrix.elements[0],
				v12 = matrix.elements[1],
				v13 = matrix.elements[2],

				v21 = matrix.elements[3],
				v22 = matrix.elements[4],
				v23 = matrix.elements[5],

				v31 = matrix.elements[6],
				v32 = matrix.elements[7],
				v33 = matrix.elements[8];


		double vx = vector.x,
				vy = vector.y,
				vz = vector.z;

		result.x = v11 * vx + v12 * vy + v13 * vz;
		result.y = v21 * vx + v22 * vy + v23 * vz;
		result.z = v31 * vx + v32 * vy + v33 * vz;
	}
}
