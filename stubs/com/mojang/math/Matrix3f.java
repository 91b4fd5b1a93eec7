// Stand-in for Minecraft's client math (com.mojang.math): a plain row-major 3x3 float matrix (normals).
package com.mojang.math;

public final class Matrix3f {
    float m00, m01, m02;
    float m10, m11, m12;
    float m20, m21, m22;

    public Matrix3f() {
    }

    public Matrix3f(Matrix3f o) {
        m00 = o.m00; m01 = o.m01; m02 = o.m02;
        m10 = o.m10; m11 = o.m11; m12 = o.m12;
        m20 = o.m20; m21 = o.m21; m22 = o.m22;
    }

    /** The rotation matrix of a unit quaternion. */
    public Matrix3f(Quaternion q) {
        float i = q.m_80140_();
        float j = q.m_80150_();
        float k = q.m_80153_();
        float r = q.m_80156_();
        m00 = 1.0F - 2.0F * (j * j + k * k);
        m01 = 2.0F * (i * j - k * r);
        m02 = 2.0F * (i * k + j * r);
        m10 = 2.0F * (i * j + k * r);
        m11 = 1.0F - 2.0F * (i * i + k * k);
        m12 = 2.0F * (j * k - i * r);
        m20 = 2.0F * (i * k - j * r);
        m21 = 2.0F * (j * k + i * r);
        m22 = 1.0F - 2.0F * (i * i + j * j);
    }

    public void m_8180_() {
        m00 = 1.0F; m01 = 0.0F; m02 = 0.0F;
        m10 = 0.0F; m11 = 1.0F; m12 = 0.0F;
        m20 = 0.0F; m21 = 0.0F; m22 = 1.0F;
    }

    /** this = this * o. */
    public void m_8178_(Matrix3f o) {
        Matrix3f a = new Matrix3f(this);
        m00 = a.m00 * o.m00 + a.m01 * o.m10 + a.m02 * o.m20;
        m01 = a.m00 * o.m01 + a.m01 * o.m11 + a.m02 * o.m21;
        m02 = a.m00 * o.m02 + a.m01 * o.m12 + a.m02 * o.m22;
        m10 = a.m10 * o.m00 + a.m11 * o.m10 + a.m12 * o.m20;
        m11 = a.m10 * o.m01 + a.m11 * o.m11 + a.m12 * o.m21;
        m12 = a.m10 * o.m02 + a.m11 * o.m12 + a.m12 * o.m22;
        m20 = a.m20 * o.m00 + a.m21 * o.m10 + a.m22 * o.m20;
        m21 = a.m20 * o.m01 + a.m21 * o.m11 + a.m22 * o.m21;
        m22 = a.m20 * o.m02 + a.m21 * o.m12 + a.m22 * o.m22;
    }

    public void m_8169_(Quaternion q) {
        m_8178_(new Matrix3f(q));
    }

    /** Scales the rows by 1/x, 1/y, 1/z as a normal matrix does for a scale (x, y, z). */
    public static Matrix3f m_8174_(float x, float y, float z) {
        Matrix3f m = new Matrix3f();
        m.m00 = x;
        m.m11 = y;
        m.m22 = z;
        return m;
    }

    @Override
    public String toString() {
        return "Matrix3f[" + m00 + " " + m01 + " " + m02 + " / " + m10 + " " + m11 + " " + m12 + " / " + m20 + " " + m21 + " " + m22 + "]";
    }
}
