/*
 * Client-only particle that leaves the base physics and motion untouched and renders with
 * f_107431_. It replaces m_108339_ so the sprite is picked from a 16-frame cycle driven by age,
 * and the nested Provider constructs it for a SpriteSet.
 */
package net.eltario.familiarsminecraftpack.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SpriteSet;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.eltario.familiarsreimaginedapi.particle.array.BaseGroupParticle;

@OnlyIn(Dist.CLIENT)
public class SanctuaryBarrierParticle extends BaseGroupParticle {
    protected SanctuaryBarrierParticle(ClientLevel clientLevel, double x, double y, double z, double xSpeed, double ySpeed, double zSpeed) {
        // Speeds pass through unscaled, unlike the bone and gunpowder particles.
        super(clientLevel, x, y, z, xSpeed, ySpeed, zSpeed);
    }

    @Override
    public ParticleRenderType m_7556_() {
        // Use standard quad rendering
        return ParticleRenderType.f_107431_;
    }

    @Override
    public void m_108339_(SpriteSet pSprite) {
        // Unless removed, cycle through 16 frames based on age
        if (!this.f_107220_) {
            int frameCount = 16;
            // Age wraps modulo 16 so the animation loops, e.g. age 37 selects frame 5, which
            // m_5819_ receives together with the total 16.
            int currentFrame = this.f_107224_ % frameCount;
            this.m_108337_(pSprite.m_5819_(currentFrame, frameCount));
        }
    }

    @OnlyIn(Dist.CLIENT)
    public static class Provider extends BaseProvider<SanctuaryBarrierParticle> {
        public Provider(SpriteSet spriteSet) {
            super(spriteSet);
        }

        @Override
        protected SanctuaryBarrierParticle createParticleInstance(ClientLevel level, double x, double y, double z, double xSpeed, double ySpeed, double zSpeed) {
            return new SanctuaryBarrierParticle(level, x, y, z, xSpeed, ySpeed, zSpeed);
        }
    }
}
