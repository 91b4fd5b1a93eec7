/*
 * Client-only particle with the same setup as the bone particle (damped horizontal speed, fixed
 * vertical speed, fade, size and rotation) that also sets both the bloom and hold durations to 0.
 * Its tick override pins f_107230_ to 1 for ages 5 to 29, and a nested Provider builds instances
 * from a SpriteSet.
 */
package net.eltario.familiarsminecraftpack.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SpriteSet;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.eltario.familiarsreimaginedapi.particle.array.BaseGroupParticle;

@OnlyIn(Dist.CLIENT)
public class GunpowderParticle extends BaseGroupParticle {
        protected GunpowderParticle(ClientLevel clientLevel, double x, double y, double z, double xSpeed, double ySpeed, double zSpeed) {
            // Only a fifth of xSpeed and zSpeed is kept, and ySpeed is dropped for a constant
            // -0.01, e.g. zSpeed -0.3 becomes -0.06.
            super(clientLevel, x, y, z, xSpeed * 0.2, -0.01, zSpeed * 0.2);

            // Configure particle physics
            this.f_107226_ = 0.01f;
            this.f_107219_ = false;
            this.f_172258_ = 1.0f;

            // Configure particle appearance and behavior
            this.setBloomDuration(0);
            this.setHoldDuration(0);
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
            // This must follow super.m_5989_() or the base update would overwrite the value; the
            // window starts at the fade-in length 5 and ends at 40 minus the fade-out length 10.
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
        public static class Provider extends BaseProvider<GunpowderParticle> {
            public Provider(SpriteSet spriteSet) {
                super(spriteSet);
            }

            @Override
            protected GunpowderParticle createParticleInstance(ClientLevel level, double x, double y, double z, double xSpeed, double ySpeed, double zSpeed) {
                return new GunpowderParticle(level, x, y, z, xSpeed, ySpeed, zSpeed);
            }
        }
}
