// Stand-in for Minecraft's client (net.minecraft.client.renderer.texture): packed overlay coordinates only, no texture.
package net.minecraft.client.renderer.texture;

public class OverlayTexture {
    /** NO_OVERLAY: u 0 (no white flash), v 10 (no red hurt tint). */
    public static final int f_118083_ = m_118093_(0, 10);

    /** pack */
    public static int m_118093_(int u, int v) {
        return u | v << 16;
    }

    /** u: the white flash column for a 0..1 progress. */
    public static int m_118088_(float whiteOverlayProgress) {
        return (int) (whiteOverlayProgress * 15.0F);
    }

    /** v: row 3 tints red (hurt), row 10 leaves the colour alone. */
    public static int m_118096_(boolean hurt) {
        return hurt ? 3 : 10;
    }
}
