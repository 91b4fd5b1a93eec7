// Stand-in for Minecraft's client math (com.mojang.math): a plain mutable 4-float vector.
package com.mojang.math;

/**
 * Unlike Minecraft's Vector4f, this stub has getters for x, y and z only, and none for w.
 */
public class Vector4f {
    private float x;
    private float y;
    private float z;
    private float w;

    public Vector4f(float x, float y, float z, float w) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.w = w;
    }

    public float m_123601_() {
        return x;
    }

    public float m_123615_() {
        return y;
    }

    public float m_123616_() {
        return z;
    }

    public void m_123602_(float x, float y, float z, float w) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.w = w;
    }

    /** Transforms this vector by a 4x4 matrix. */
    public void m_123607_(Matrix4f m) {
        float nx = m.m00 * x + m.m01 * y + m.m02 * z + m.m03 * w;
        float ny = m.m10 * x + m.m11 * y + m.m12 * z + m.m13 * w;
        float nz = m.m20 * x + m.m21 * y + m.m22 * z + m.m23 * w;
        float nw = m.m30 * x + m.m31 * y + m.m32 * z + m.m33 * w;
        m_123602_(nx, ny, nz, nw);
    }

    @Override
    public String toString() {
        return "[" + x + ", " + y + ", " + z + ", " + w + "]";
    }
}
