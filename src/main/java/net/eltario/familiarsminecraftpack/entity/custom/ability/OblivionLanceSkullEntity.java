/*
 * Implements a skull projectile that leaves a particle trail on the client and detonates on the
 * server through three entry points: the first entity hit, the first block hit, or
 * triggerExplosion. Each path checks and sets hasExploded, damages living entities around the
 * skull's position, spawns impact particles and a block effect, and then removes the entity, so a
 * detonation runs at most once. Damage uses the custom DamageSourceOblivionLance when the owner is
 * a LivingEntity, and f_19319_ otherwise.
 */
package net.eltario.familiarsminecraftpack.entity.custom.ability;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.EntityDamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.WitherSkull;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.eltario.factory.EffectCreationFactory;

public class OblivionLanceSkullEntity extends WitherSkull {
    
    /**
     * Applied within DIRECT_HIT_RADIUS of the centre; AOE_DAMAGE covers the rest of the sphere out
     * to AOE_RADIUS.
     */
    private static final float DIRECT_DAMAGE = 24.0F;
    private static final float AOE_DAMAGE = 16.0F;
    private static final double AOE_RADIUS = 8.0D;
    private static final double DIRECT_HIT_RADIUS = 3.0D;
    
    /**
     * Shared guard for all three detonation paths; it is a plain field, not written to any tag
     * here.
     */
    private boolean hasExploded = false;
    
    /**
     * Damage source that carries the caster and the id "oblivionLance", also returned by m_19385_;
     * the constructor calls m_19389_ on each new instance.
     */
    public static class DamageSourceOblivionLance extends EntityDamageSource {
        public DamageSourceOblivionLance(Entity source) {
            super("oblivionLance", source);
            this.m_19389_();
        }
        
        @Override
        public String m_19385_() {
            return "oblivionLance";
        }
    }
    
    public OblivionLanceSkullEntity(EntityType<? extends WitherSkull> entityType, Level level) {
        super(entityType, level);
        // Both constructors call m_37629_ with false.
        this.m_37629_(false);
    }
    
    public OblivionLanceSkullEntity(Level level, LivingEntity owner, double xPower, double yPower, double zPower) {
        super(level, owner, xPower, yPower, zPower);
        this.m_37629_(false);
    }
    
    @Override
    public void m_8119_() {
        super.m_8119_();
        
        if (this.f_19853_.f_46443_) {
            // Client-side particle trail
            for (int i = 0; i < 3; i++) {
                // Offsets lie within plus or minus 0.25 on each axis around the skull.
                double xOffset = (this.f_19796_.nextDouble() - 0.5D) * 0.5D;
                double yOffset = (this.f_19796_.nextDouble() - 0.5D) * 0.5D;
                double zOffset = (this.f_19796_.nextDouble() - 0.5D) * 0.5D;
                
                this.f_19853_.m_7106_(ParticleTypes.f_123745_,
                    this.m_20185_() + xOffset,
                    this.m_20186_() + yOffset,
                    this.m_20189_() + zOffset,
                    0.0D, 0.0D, 0.0D);
            }
            
            // Occasional extra particle at the skull's position
            if (this.f_19796_.nextInt(2) == 0) {
                // With nextInt(2) this extra particle appears on about half of the client calls.
                this.f_19853_.m_7106_(ParticleTypes.f_123755_,
                    this.m_20185_(),
                    this.m_20186_(),
                    this.m_20189_(),
                    0.0D, 0.0D, 0.0D);
            }
        }
    }
    
    @Override
    protected void m_5790_(EntityHitResult result) {
        // Server-only and once only; a second hit after detonation falls through without effect.
        if (!this.f_19853_.f_46443_ && !this.hasExploded) {
            this.hasExploded = true;
            
            // Deal area damage around the impact point
            LivingEntity caster = this.m_37282_() instanceof LivingEntity ? 
                (LivingEntity) this.m_37282_() : null;
            // With a null caster, the damage falls back to f_19319_ and no entity is skipped.
            dealProximityDamage(caster);
            
            // Visual effects at impact
            createImpactEffects();
            
            this.m_146870_(); // Remove the entity
        }
    }
    
    @Override
    protected void m_6532_(HitResult result) {
        // Entity hits are passed on to m_5790_, and only block hits detonate here, so no impact is
        // handled twice.
        if (result.m_6662_() == HitResult.Type.ENTITY) {
            this.m_5790_((EntityHitResult) result);
            return;
        }
        // Hit types other than ENTITY and BLOCK are ignored.
        if (!this.f_19853_.f_46443_ && !this.hasExploded && result.m_6662_() == HitResult.Type.BLOCK) {
            this.hasExploded = true;
            
            // Deal area damage when hitting a block
            LivingEntity caster = this.m_37282_() instanceof LivingEntity ? 
                (LivingEntity) this.m_37282_() : null;
            dealProximityDamage(caster);
            
            // Visual effects at impact
            createImpactEffects();
            
            this.m_146870_(); // Remove the entity
        }
    }
    
    private void createImpactEffects() {
        if (this.f_19853_ instanceof ServerLevel serverLevel) {
            // Effects at the impact location
            Vec3 pos = this.m_20182_();
            // Block position of the skull, used only for the block break effect below.
            BlockPos impactPos = this.m_142538_();
            
            EffectCreationFactory.createParticleExplosion(
                serverLevel,
                pos,
                ParticleTypes.f_123812_,
                1
            );
            
            EffectCreationFactory.createParticleExplosion(
                serverLevel,
                pos,
                ParticleTypes.f_123813_,
                20
            );
            
            // Particle burst scattered in a circle around the impact
            for (int i = 0; i < 50; i++) {
                // Angle and radius are both uniform, so points cluster toward the centre of the
                // 8-block circle; height varies by plus or minus 2.
                double angle = Math.random() * Math.PI * 2;
                double radius = Math.random() * AOE_RADIUS;
                double xOffset = Math.cos(angle) * radius;
                double zOffset = Math.sin(angle) * radius;
                double yOffset = (Math.random() - 0.5D) * 4.0D;
                
                serverLevel.m_8767_(
                    ParticleTypes.f_123745_,
                    pos.f_82479_ + xOffset,
                    pos.f_82480_ + yOffset,
                    pos.f_82481_ + zOffset,
                    1, // count
                    0.0D, 0.0D, 0.0D,
                    0.0D
                );
            }
            
            // Additional particles above the impact
            for (int i = 0; i < 30; i++) {
                // These spread over a square of plus or minus 4 horizontally and only 0 to 3
                // upward, inside the circle's bounding square.
                double xOffset = (Math.random() - 0.5D) * AOE_RADIUS;
                double yOffset = Math.random() * 3.0D; // Only upwards
                double zOffset = (Math.random() - 0.5D) * AOE_RADIUS;
                
                serverLevel.m_8767_(
                    ParticleTypes.f_123755_,
                    pos.f_82479_ + xOffset,
                    pos.f_82480_ + yOffset,
                    pos.f_82481_ + zOffset,
                    1,
                    0.0D, 0.0D, 0.0D,
                    0.0D
                );
            }
            
            EffectCreationFactory.createBlockBreakEffect(
                this,
                impactPos,
                8,
                3,
                10
            );
        }
    }
    
    /**
     * Public detonation at the current position; it does nothing on the client or once the skull
     * has already detonated.
     */
    public void triggerExplosion() {
        if (!this.f_19853_.f_46443_ && !this.hasExploded) {
            this.hasExploded = true;
            
            // Deal area damage around the current position
            LivingEntity caster = this.m_37282_() instanceof LivingEntity ? 
                (LivingEntity) this.m_37282_() : null;
            dealProximityDamage(caster);
            
            // Visual effects at impact
            createImpactEffects();
            
            this.m_146870_(); // Remove the entity
        }
    }
    
    private void dealProximityDamage(LivingEntity caster) {
        Vec3 pos = this.m_20182_();
        // The query box is a cube of side 16. Entities in its corners are collected but then
        // excluded by the distance check; for example, an offset of (6, 0, 6) is about 8.49 away
        // and takes no damage.
        AABB damageArea = new AABB(
            pos.f_82479_ - AOE_RADIUS,
            pos.f_82480_ - AOE_RADIUS,
            pos.f_82481_ - AOE_RADIUS,
            pos.f_82479_ + AOE_RADIUS,
            pos.f_82480_ + AOE_RADIUS,
            pos.f_82481_ + AOE_RADIUS
        );
        
        List<LivingEntity> entities = this.f_19853_.m_45976_(LivingEntity.class, damageArea);
        
        DamageSource source = caster != null ? 
            new DamageSourceOblivionLance(caster) : DamageSource.f_19319_;
        
        for (LivingEntity entity : entities) {
            // Skip caster
            if (entity == caster) continue;
            
            // Calculate distance from center
            double distance = entity.m_20182_().m_82554_(pos);
            
            // Full damage to targets within direct hit range
            if (distance <= DIRECT_HIT_RADIUS) {
                entity.m_6469_(source, DIRECT_DAMAGE);
            } 
            // Reduced damage to the rest of the area
            else if (distance <= AOE_RADIUS) {
                entity.m_6469_(source, AOE_DAMAGE);
            }
        }
    }
}
