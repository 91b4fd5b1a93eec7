// Stand-in for Minecraft's client math (com.mojang.math): a plain row-major 4x4 float matrix.
package com.mojang.math;

public final class Matrix4f {
    float m00, m01, m02, m03;
    float m10, m11, m12, m13;
    float m20, m21, m22, m23;
    float m30, m31, m32, m33;

    /** A zero matrix; call {@link #m_27624_()} for the identity. */
    public Matrix4f() {
    }

    public Matrix4f(Matrix4f o) {
        m00 = o.m00; m01 = o.m01; m02 = o.m02; m03 = o.m03;
        m10 = o.m10; m11 = o.m11; m12 = o.m12; m13 = o.m13;
        m20 = o.m20; m21 = o.m21; m22 = o.m22; m23 = o.m23;
        m30 = o.m30; m31 = o.m31; m32 = o.m32; m33 = o.m33;
    }

    /** The rotation matrix of a unit quaternion. */
    public Matrix4f(Quaternion q) {
        Matrix3f r = new Matrix3f(q);
        m00 = r.m00; m01 = r.m01; m02 = r.m02;
        m10 = r.m10; m11 = r.m11; m12 = r.m12;
        m20 = r.m20; m21 = r.m21; m22 = r.m22;
        m33 = 1.0F;
    }

    /** Sets this matrix to the identity. */
    public void m_27624_() {
        m00 = 1.0F; m01 = 0.0F; m02 = 0.0F; m03 = 0.0F;
        m10 = 0.0F; m11 = 1.0F; m12 = 0.0F; m13 = 0.0F;
        m20 = 0.0F; m21 = 0.0F; m22 = 1.0F; m23 = 0.0F;
        m30 = 0.0F; m31 = 0.0F; m32 = 0.0F; m33 = 1.0F;
    }

    /** this = this * o. */
    public void m_27644_(Matrix4f o) {
        Matrix4f a = new Matrix4f(this);
        m00 = a.m00 * o.m00 + a.m01 * o.m10 + a.m02 * o.m20 + a.m03 * o.m30;
        m01 = a.m00 * o.m01 + a.m01 * o.m11 + a.m02 * o.m21 + a.m03 * o.m31;
        m02 = a.m00 * o.m02 + a.m01 * o.m12 + a.m02 * o.m22 + a.m03 * o.m32;
        m03 = a.m00 * o.m03 + a.m01 * o.m13 + a.m02 * o.m23 + a.m03 * o.m33;
        m10 = a.m10 * o.m00 + a.m11 * o.m10 + a.m12 * o.m20 + a.m13 * o.m30;
        m11 = a.m10 * o.m01 + a.m11 * o.m11 + a.m12 * o.m21 + a.m13 * o.m31;
        m12 = a.m10 * o.m02 + a.m11 * o.m12 + a.m12 * o.m22 + a.m13 * o.m32;
        m13 = a.m10 * o.m03 + a.m11 * o.m13 + a.m12 * o.m23 + a.m13 * o.m33;
        m20 = a.m20 * o.m00 + a.m21 * o.m10 + a.m22 * o.m20 + a.m23 * o.m30;
        m21 = a.m20 * o.m01 + a.m21 * o.m11 + a.m22 * o.m21 + a.m23 * o.m31;
        m22 = a.m20 * o.m02 + a.m21 * o.m12 + a.m22 * o.m22 + a.m23 * o.m32;
        m23 = a.m20 * o.m03 + a.m21 * o.m13 + a.m22 * o.m23 + a.m23 * o.m33;
        m30 = a.m30 * o.m00 + a.m31 * o.m10 + a.m32 * o.m20 + a.m33 * o.m30;
        m31 = a.m30 * o.m01 + a.m31 * o.m11 + a.m32 * o.m21 + a.m33 * o.m31;
        m32 = a.m30 * o.m02 + a.m31 * o.m12 + a.m32 * o.m22 + a.m33 * o.m32;
        m33 = a.m30 * o.m03 + a.m31 * o.m13 + a.m32 * o.m23 + a.m33 * o.m33;
    }

    /** this = this * rotation(q). */
    public void m_27646_(Quaternion q) {
        m_27644_(new Matrix4f(q));
    }

    public static Matrix4f m_27632_(float x, float y, float z) {
        Matrix4f m = new Matrix4f();
        m.m00 = x;
        m.m11 = y;
        m.m22 = z;
        m.m33 = 1.0F;
        return m;
    }

    public static Matrix4f m_27653_(float x, float y, float z) {
        Matrix4f m = new Matrix4f();
        m.m_27624_();
        m.m03 = x;
        m.m13 = y;
        m.m23 = z;
        return m;
    }

    /** Row {@code row}, column {@code col}: a readable accessor for tests and other stand-ins. */
    public float get(int row, int col) {
        float[][] a = {{m00, m01, m02, m03}, {m10, m11, m12, m13}, {m20, m21, m22, m23}, {m30, m31, m32, m33}};
        return a[row][col];
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Matrix4f m)) {
            return false;
        }
        for (int r = 0; r < 4; r++) {
            for (int c = 0; c < 4; c++) {
                if (Float.compare(get(r, c), m.get(r, c)) != 0) {
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    public int hashCode() {
        int h = 0;
        for (int r = 0; r < 4; r++) {
            for (int c = 0; c < 4; c++) {
                h = 31 * h + Float.floatToIntBits(get(r, c));
            }
        }
        return h;
    }

    @Override
    public String toString() {
        // Puts all sixteen entries on one line with rows split by slashes, unlike Minecraft's
        // Matrix4f, whose text starts with "Matrix4f:" and gives each row its own line.
        return "Matrix4f[" + m00 + " " + m01 + " " + m02 + " " + m03 + " / " + m10 + " " + m11 + " " + m12 + " " + m13
                + " / " + m20 + " " + m21 + " " + m22 + " " + m23 + " / " + m30 + " " + m31 + " " + m32 + " " + m33 + "]";
    }
}
