// Stand-in for the familiars API (the mod that loads this one): base of client particles used in particle groups: size, fade in/out, spin, bloom and hold phases; BaseProvider makes one from its sprite set.
package net.eltario.familiarsreimaginedapi.particle.array;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.particle.TextureSheetParticle;
import net.minecraft.core.particles.SimpleParticleType;

public abstract class BaseGroupParticle extends TextureSheetParticle {
    private boolean fadeIn;
    private int fadeInTicks;
    private boolean fadeOut;
    private int fadeOutTicks;
    private boolean rotating;
    private float rotationSpeed;
    private int bloomDuration;
    private int holdDuration;

    protected BaseGroupParticle(ClientLevel level, double x, double y, double z, double xSpeed, double ySpeed, double zSpeed) {
        super(level, x, y, z, xSpeed, ySpeed, zSpeed);
        this.f_107215_ = xSpeed;
        this.f_107216_ = ySpeed;
        this.f_107217_ = zSpeed;
    }

    public void setSize(float size) {
        this.f_107663_ = 0.1F * size;
    }

    public void setFadeIn(boolean enabled, int ticks) {
        this.fadeIn = enabled;
        this.fadeInTicks = Math.max(0, ticks);
    }

    public void setFadeOut(boolean enabled, int ticks) {
        this.fadeOut = enabled;
        this.fadeOutTicks = Math.max(0, ticks);
    }

    public void setRotation(boolean enabled, float speed) {
        this.rotating = enabled;
        this.rotationSpeed = speed;
    }

    /** Ticks at the start during which the particle moves out at its own speed. */
    public void setBloomDuration(int ticks) {
        this.bloomDuration = Math.max(0, ticks);
    }

    /** Ticks after the bloom during which the particle holds still. */
    public void setHoldDuration(int ticks) {
        this.holdDuration = Math.max(0, ticks);
    }

    @Override
    public void m_5989_() {
        super.m_5989_();
        if (rotating) {
            this.f_107204_ = this.f_107231_;
            this.f_107231_ += rotationSpeed;
        }
        if (bloomDuration > 0 && this.f_107224_ > bloomDuration && this.f_107224_ <= bloomDuration + holdDuration) {
            this.f_107215_ = 0;
            this.f_107216_ = 0;
            this.f_107217_ = 0;
        }
        this.f_107230_ = alphaAt(this.f_107224_);
    }

    /** The opacity at an age: rising over the fade-in, falling over the last fade-out ticks. */
    public float alphaAt(int age) {
        float alpha = 1.0F;
        if (fadeIn && fadeInTicks > 0 && age < fadeInTicks) {
            alpha = Math.min(alpha, (float) age / fadeInTicks);
        }
        int lifetime = this.m_107273_();
        if (fadeOut && fadeOutTicks > 0 && age > lifetime - fadeOutTicks) {
            alpha = Math.min(alpha, Math.max(0.0F, (float) (lifetime - age) / fadeOutTicks));
        }
        return alpha;
    }

    /** Makes a particle of the subclass for a simple particle type, with a sprite from the set. */
    public abstract static class BaseProvider<T extends BaseGroupParticle> implements ParticleProvider<SimpleParticleType> {
        protected final SpriteSet sprites;

        protected BaseProvider(SpriteSet sprites) {
            this.sprites = sprites;
        }

        protected abstract T createParticleInstance(ClientLevel level, double x, double y, double z, double xSpeed, double ySpeed, double zSpeed);

        @Override
        public Particle m_6966_(SimpleParticleType type, ClientLevel level, double x, double y, double z, double xSpeed, double ySpeed, double zSpeed) {
            T particle = createParticleInstance(level, x, y, z, xSpeed, ySpeed, zSpeed);
            if (particle != null && sprites != null) {
                particle.m_108335_(sprites);
            }
            return particle;
        }
    }
}
