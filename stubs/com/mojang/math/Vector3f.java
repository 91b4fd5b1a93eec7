// Stand-in for Minecraft's client math (com.mojang.math): a plain mutable 3-float vector.
package com.mojang.math;

public class Vector3f {
// XN
    public static final Vector3f f_122223_ = new Vector3f(1.0F, 0.0F, 0.0F);  // XP
// YN
    public static final Vector3f f_122225_ = new Vector3f(0.0F, 1.0F, 0.0F);  // YP
// ZN
    public static final Vector3f f_122227_ = new Vector3f(0.0F, 0.0F, 1.0F);  // ZP

    private float x;
    private float y;
    private float z;

    public Vector3f(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public float m_122239_() {
        return x;
    }

    public float m_122260_() {
        return y;
    }

    public float m_122269_() {
        return z;
    }

    /** Sets all three components. */
    public void m_122245_(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /** Multiplies every component by the factor. */
    public void m_122261_(float factor) {
        x *= factor;
        y *= factor;
        z *= factor;
    }

    public void m_122253_(Vector3f other) {
        x += other.x;
        y += other.y;
        z += other.z;
    }

    /** Transforms this vector by a 3x3 matrix. */
    public void m_122249_(Matrix3f m) {
        float nx = m.m00 * x + m.m01 * y + m.m02 * z;
        float ny = m.m10 * x + m.m11 * y + m.m12 * z;
        float nz = m.m20 * x + m.m21 * y + m.m22 * z;
        m_122245_(nx, ny, nz);
    }

    /** Rotates this vector by a quaternion. */
    public void m_122251_(Quaternion q) {
        Quaternion p = new Quaternion(q);
        p.m_80148_(new Quaternion(x, y, z, 0.0F));
        Quaternion conj = new Quaternion(q);
        conj.m_80157_();
        p.m_80148_(conj);
        m_122245_(p.m_80140_(), p.m_80150_(), p.m_80153_());
    }

    /** A rotation of the given radians about this axis. */
    public Quaternion m_122270_(float radians) {
        return new Quaternion(this, radians, false);
    }

    /** A rotation of the given degrees about this axis. */
    public Quaternion m_122240_(float degrees) {
        return new Quaternion(this, degrees, true);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Vector3f v)) {
            return false;
        }
        return Float.compare(v.x, x) == 0 && Float.compare(v.y, y) == 0 && Float.compare(v.z, z) == 0;
    }

    @Override
    public int hashCode() {
        return 31 * (31 * Float.floatToIntBits(x) + Float.floatToIntBits(y)) + Float.floatToIntBits(z);
    }

    @Override
    public String toString() {
        return "[" + x + ", " + y + ", " + z + "]";
    }
}
