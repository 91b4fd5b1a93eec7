// Stand-in for Minecraft's client math (com.mojang.math): a plain rotation quaternion (i, j, k, r).
package com.mojang.math;

public final class Quaternion {
// ONE

    private float i;
    private float j;
    private float k;
    private float r;

    public Quaternion(float i, float j, float k, float r) {
        this.i = i;
        this.j = j;
        this.k = k;
        this.r = r;
    }

    /** A rotation of {@code angle} (degrees if {@code degrees}, else radians) about {@code axis}. */
    public Quaternion(Vector3f axis, float angle, boolean degrees) {
        if (degrees) {
            angle *= (float) (Math.PI / 180.0);
        }
        float s = (float) Math.sin(angle / 2.0F);
        this.i = axis.m_122239_() * s;
        this.j = axis.m_122260_() * s;
        this.k = axis.m_122269_() * s;
        this.r = (float) Math.cos(angle / 2.0F);
    }

    public Quaternion(Quaternion other) {
        this(other.i, other.j, other.k, other.r);
    }

    public float m_80140_() {
        return i;
    }

    public float m_80150_() {
        return j;
    }

    public float m_80153_() {
        return k;
    }

    public float m_80156_() {
        return r;
    }

    /** Multiplies this quaternion by {@code o} on the right (this = this * o). */
    public void m_80148_(Quaternion o) {
        float ni = r * o.i + i * o.r + j * o.k - k * o.j;
        float nj = r * o.j - i * o.k + j * o.r + k * o.i;
        float nk = r * o.k + i * o.j - j * o.i + k * o.r;
        float nr = r * o.r - i * o.i - j * o.j - k * o.k;
        i = ni;
        j = nj;
        k = nk;
        r = nr;
    }

    /** Conjugates in place (the inverse rotation for a unit quaternion). */
    public void m_80157_() {
        i = -i;
        j = -j;
        k = -k;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Quaternion q)) {
            return false;
        }
        return Float.compare(q.i, i) == 0 && Float.compare(q.j, j) == 0 && Float.compare(q.k, k) == 0 && Float.compare(q.r, r) == 0;
    }

    @Override
    public int hashCode() {
        int h = Float.floatToIntBits(i);
        h = 31 * h + Float.floatToIntBits(j);
        h = 31 * h + Float.floatToIntBits(k);
        return 31 * h + Float.floatToIntBits(r);
    }

    @Override
    public String toString() {
        return "Quaternion[" + r + " + " + i + "i + " + j + "j + " + k + "k]";
    }
}
