/*
 * Client-only particle built on BaseGroupParticle. The constructor damps the horizontal speed,
 * fixes the vertical speed, and sets fade, size and rotation. The tick override pins f_107230_ to
 * 1 inside a fixed age window, and the nested Provider builds instances from a SpriteSet.
 */
package net.eltario.familiarsminecraftpack.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SpriteSet;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.eltario.familiarsreimaginedapi.particle.array.BaseGroupParticle;

@OnlyIn(Dist.CLIENT)
public class BoneParticle extends BaseGroupParticle {
    protected BoneParticle(ClientLevel clientLevel, double x, double y, double z, double xSpeed, double ySpeed, double zSpeed) {
        // ySpeed is ignored and always replaced by -0.01, while the horizontal speeds are scaled
        // to a fifth, e.g. xSpeed 0.5 becomes 0.1.
        super(clientLevel, x, y, z, xSpeed * 0.2, -0.01, zSpeed * 0.2);

        // Configure particle physics
        this.f_107226_ = 0.01f;
        this.f_107219_ = false;
        this.f_172258_ = 1.0f;

        // Configure particle appearance and behavior
        this.m_107257_(40);
        this.setSize(1.5f);

        // Setup fade in/out
        this.setFadeIn(true, 5);
        this.setFadeOut(true, 10);

        // Setup rotation
        this.setRotation(true, 0.05f);
    }

    @Override
    public void m_5989_() {
        super.m_5989_();
        // This runs after the base tick so it overrides the f_107230_ value computed there; 5
        // equals the fade-in length, and 30 equals 40 minus the fade-out length 10.
        if (this.f_107224_ >= 5 && this.f_107224_ < 30) {
            // Hold full opacity between fade-in and fade-out
            this.f_107230_ = 1f;
        }
    }

    @Override
    public ParticleRenderType m_7556_() {
        return ParticleRenderType.f_107431_;
    }

    @OnlyIn(Dist.CLIENT)
    public static class Provider extends BaseProvider<BoneParticle> {
        public Provider(SpriteSet spriteSet) {
            super(spriteSet);
        }

        @Override
        protected BoneParticle createParticleInstance(ClientLevel level, double x, double y, double z, double xSpeed, double ySpeed, double zSpeed) {
            return new BoneParticle(level, x, y, z, xSpeed, ySpeed, zSpeed);
        }
    }
}
