// Stand-in for Minecraft's client (net.minecraft.client.particle): a quad particle showing a sprite of the particle atlas.
package net.minecraft.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;

public abstract class TextureSheetParticle extends SingleQuadParticle {
    /** sprite */
    protected TextureAtlasSprite f_108321_;

    protected TextureSheetParticle(ClientLevel level, double x, double y, double z, double xSpeed, double ySpeed, double zSpeed) {
        super(level, x, y, z, xSpeed, ySpeed, zSpeed);
    }

    /** setSprite */
    protected void m_108337_(TextureAtlasSprite sprite) {
        this.f_108321_ = sprite;
    }

    /** pickSprite: a random frame of the set. */
    public void m_108335_(SpriteSet sprites) {
        m_108337_(sprites.m_7102_(this.f_107223_));
    }

    /** setSpriteFromAge: the frame for this particle's age. */
    public void m_108339_(SpriteSet sprites) {
        if (!this.f_107220_) {
            m_108337_(sprites.m_5819_(this.f_107224_, this.f_107225_));
        }
    }

    @Override
    protected float m_5970_() {
        // No sprite gives the full 0..1 range here; Minecraft would throw.
        return f_108321_ == null ? 0.0F : f_108321_.m_118409_();
    }

    @Override
    protected float m_5952_() {
        return f_108321_ == null ? 1.0F : f_108321_.m_118410_();
    }

    @Override
    protected float m_5951_() {
        return f_108321_ == null ? 0.0F : f_108321_.m_118411_();
    }

    @Override
    protected float m_5950_() {
        return f_108321_ == null ? 1.0F : f_108321_.m_118412_();
    }
}
