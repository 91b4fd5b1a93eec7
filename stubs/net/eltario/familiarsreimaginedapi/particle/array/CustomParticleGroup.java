// Stand-in for the familiars API (the mod that loads this one): a group of particles of one type around an origin, each member with its own offset, motion, lifetime, size, colour and phases; sent to clients in one ParticleGroupPacket.
package net.eltario.familiarsreimaginedapi.particle.array;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.world.phys.Vec3;

public class CustomParticleGroup {
    private final UUID groupId;
    private final ParticleOptions particle;
    private final Vec3 origin;
    private int lifetime = 20;
    private final List<CustomParticleGroupMember> particles = new ArrayList<>();

    public CustomParticleGroup(ParticleOptions particle, Vec3 origin) {
        this(UUID.randomUUID(), particle, origin);
    }

    public CustomParticleGroup(UUID groupId, ParticleOptions particle, Vec3 origin) {
        this.groupId = groupId;
        this.particle = particle;
        this.origin = origin;
    }

    public UUID getGroupId() {
        return groupId;
    }

    public ParticleOptions getParticle() {
        return particle;
    }

    public Vec3 getOrigin() {
        return origin;
    }

    public int getLifetime() {
        return lifetime;
    }

    public void setLifetime(int lifetime) {
        this.lifetime = lifetime;
    }

    /** Adds a member at the offset from the origin (lifetime as the group's). */
    public CustomParticleGroupMember addParticleWithProperties(Vec3 offset) {
        CustomParticleGroupMember member = new CustomParticleGroupMember(offset);
        member.setLifetime(lifetime);
        particles.add(member);
        return member;
    }

    public List<CustomParticleGroupMember> getParticles() {
        return particles;
    }

    /** One particle of a group. */
    public static class CustomParticleGroupMember {
        private final Vec3 offset;
        private Vec3 velocity = Vec3.f_82478_;
        private int lifetime = 20;
        private float size = 1.0F;
        private int color = 0xFFFFFF;
        private int bloomTicks;
        private int holdTicks;
        private int fadeTicks;
        private double driftX;
        private double driftY;
        private double driftZ;
        private float bloomVelocityDecay = 0.9F;
        private float driftAirDrag = 0.98F;
        private int fadeOut;
        private float gravity;

        public CustomParticleGroupMember(Vec3 offset) {
            this.offset = offset;
        }

        public Vec3 getOffset() { return offset; }
        public Vec3 getVelocity() { return velocity; }
        public int getLifetime() { return lifetime; }
        public float getSize() { return size; }
        public int getColor() { return color; }
        public int getBloomTicks() { return bloomTicks; }
        public int getHoldTicks() { return holdTicks; }
        public int getFadeTicks() { return fadeTicks; }
        public double getDriftX() { return driftX; }
        public double getDriftY() { return driftY; }
        public double getDriftZ() { return driftZ; }
        public float getBloomVelocityDecay() { return bloomVelocityDecay; }
        public float getDriftAirDrag() { return driftAirDrag; }
        public int getFadeOut() { return fadeOut; }
        public float getGravity() { return gravity; }

        public void setVelocity(Vec3 velocity) { this.velocity = velocity; }
        public void setLifetime(int lifetime) { this.lifetime = lifetime; }
        public void setSize(float size) { this.size = size; }
        public void setColor(int color) { this.color = color; }
        public void setFadeOut(int ticks) { this.fadeOut = ticks; }
        public void setGravity(float gravity) { this.gravity = gravity; }
        public void setBloomVelocityDecay(float decay) { this.bloomVelocityDecay = decay; }
        public void setDriftAirDrag(float drag) { this.driftAirDrag = drag; }

        /** Ticks of the bloom (moving out), hold, and fade phases. */
        public void setPhaseDurations(int bloomTicks, int holdTicks, int fadeTicks) {
            this.bloomTicks = bloomTicks;
            this.holdTicks = holdTicks;
            this.fadeTicks = fadeTicks;
        }

        /** Per-tick drift applied after the bloom phase. */
        public void setDriftPhysics(double driftX, double driftY, double driftZ) {
            this.driftX = driftX;
            this.driftY = driftY;
            this.driftZ = driftZ;
        }
    }
}
