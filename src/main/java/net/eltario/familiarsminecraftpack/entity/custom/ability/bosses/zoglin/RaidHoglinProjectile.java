/*
 * Throwable boss projectile that carries a block state in synched entity data and uses it for
 * trail and impact particles. Each tick it scales horizontal motion by DRAG, lowers vertical
 * motion by GRAVITY, and removes itself once past 200 ticks. On hitting an entity it deals direct
 * damage and knockback. On hitting a block it breaks blocks and forms a crater. Both paths then
 * apply falloff area damage and impact particles and discard the projectile. The block state id is
 * written to and read from saved data so a reloaded projectile keeps its look.
 */
package net.eltario.familiarsminecraftpack.entity.custom.ability.bosses.zoglin;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.ThrowableProjectile;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkHooks;
import net.eltario.factory.EffectCreationFactory;
import net.eltario.familiarsminecraftpack.entity.ModEntityTypes;

public class RaidHoglinProjectile extends ThrowableProjectile {
    
    // Synched data for block state
    private static final EntityDataAccessor<Integer> BLOCK_STATE_ID = 
            SynchedEntityData.m_135353_(RaidHoglinProjectile.class, EntityDataSerializers.f_135028_);
    
    private static final float PROJECTILE_DAMAGE = 10.0f;
    private static final float KNOCKBACK_STRENGTH = 1.5f;
    private static final double GRAVITY = 0.03;
    private static final double DRAG = 0.99;

    public RaidHoglinProjectile(EntityType<? extends RaidHoglinProjectile> entityType, Level level) {
        super(entityType, level);
        this.m_20242_(false);
    }

    public RaidHoglinProjectile(Level level, LivingEntity shooter, BlockState blockState) {
        super(ModEntityTypes.RAID_HOGLIN_PROJECTILE.get(), shooter, level);
        // Runs after the super constructor has set up BLOCK_STATE_ID, so writing the entry here is
        // valid.
        this.setBlockState(blockState);
        this.m_20242_(false);
    }

    @Override
    protected void m_8097_() {
        // Starting value for the synched id; entities made through the level-only constructor keep
        // this state until setBlockState is called.
        this.f_19804_.m_135372_(BLOCK_STATE_ID, Block.m_49956_(Blocks.f_50493_.m_49966_()));
    }

    public void setBlockState(BlockState blockState) {
        this.f_19804_.m_135381_(BLOCK_STATE_ID, Block.m_49956_(blockState));
    }

    public BlockState getBlockState() {
        int stateId = this.f_19804_.m_135370_(BLOCK_STATE_ID);
        return Block.m_49803_(stateId);
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        
        // Apply gravity and drag manually
        Vec3 motion = this.m_20184_();
        // With motion (1.0, 0.5, 0.0) the next motion is (0.99, 0.47, 0.0), so horizontal speed
        // decays by 1% per tick while vertical speed drops by a fixed step.
        this.m_20334_(
            motion.f_82479_ * DRAG,
            motion.f_82480_ - GRAVITY,
            motion.f_82481_ * DRAG
        );
        
        // Spawn trail particles
        if (this.f_19853_ instanceof ServerLevel serverLevel && this.f_19797_ % 3 == 0) {
            BlockState blockState = this.getBlockState();
            BlockParticleOption particles = new BlockParticleOption(ParticleTypes.f_123794_, blockState);
            serverLevel.m_8767_(particles, 
                this.m_20185_(), 
                this.m_20186_(), 
                this.m_20189_(), 
                2, 0.1, 0.1, 0.1, 0.1);
        }
        
        // Remove if too old
        if (this.f_19797_ > 200) {
            this.m_146870_(); // Remove after 10 seconds
        }
    }

    @Override
    protected void m_5790_(EntityHitResult result) {
        super.m_5790_(result);
        
        // This entity gets the full PROJECTILE_DAMAGE here and can be struck again by
        // createAreaDamage below if its position lies within 6 blocks of the hit point.
        Entity hitEntity = result.m_82443_();
        
        // Deal projectile damage
        hitEntity.m_6469_(DamageSource.m_19361_(this, this.m_37282_()), PROJECTILE_DAMAGE);
        
        // Apply knockback
        if (hitEntity instanceof LivingEntity livingEntity) {
            // Unit vector from the projectile's position to the hit location; only its negated x
            // and z reach the knockback call, so the vertical part is ignored.
            Vec3 direction = result.m_82450_().m_82546_(this.m_20182_()).m_82541_();
            livingEntity.m_147240_(
                KNOCKBACK_STRENGTH,
                -direction.f_82479_,
                -direction.f_82481_
            );
        }
        
        // Create area damage explosion at impact point
        createAreaDamage(result.m_82450_());
        
        // Create explosion effects
        createImpactEffects(result.m_82450_());
        
        // Remove projectile
        this.m_146870_();
    }

    @Override
    protected void m_8060_(BlockHitResult result) {
        super.m_8060_(result);
        
        if (this.f_19853_ instanceof ServerLevel serverLevel) {
            // Create crater at impact point
            BlockPos impactPos = result.m_82425_().m_142300_(result.m_82434_());
            
            // Break blocks in area
            EffectCreationFactory.createBlockBreakEffect(this, impactPos, 6, 2, 8);
            
            // Create crater
            EffectCreationFactory.createCraterEffect(serverLevel, impactPos, 5, 12);
        }
        
        // Create area damage explosion
        createAreaDamage(result.m_82450_());
        
        // Create impact effects with block particles
        createImpactEffects(result.m_82450_());
        
        // Remove projectile
        this.m_146870_();
    }

    @Override
    protected void m_6532_(HitResult result) {
        super.m_6532_(result);
        
        // Play impact sound
        this.f_19853_.m_6263_(null, 
            this.m_20185_(), 
            this.m_20186_(), 
            this.m_20189_(), 
            SoundEvents.f_11913_,
            SoundSource.HOSTILE, 
            0.8f, 
            1.2f);
    }

    private void createAreaDamage(Vec3 impactLocation) {
        // Client-side copies return at once, so damage and knockback are applied only once, by the
        // server.
        if (!(this.f_19853_ instanceof ServerLevel serverLevel)) return;
        
        double damageRadius = 6.0; // Large damage radius
        
        // Find all entities in the damage area
        List<LivingEntity> nearbyEntities = serverLevel.m_6443_(
            LivingEntity.class,
            new AABB(
                impactLocation.f_82479_ - damageRadius,
                impactLocation.f_82480_ - damageRadius,
                impactLocation.f_82481_ - damageRadius,
                impactLocation.f_82479_ + damageRadius,
                impactLocation.f_82480_ + damageRadius,
                impactLocation.f_82481_ + damageRadius
            ),
            target -> target.m_6084_() && target != this.m_37282_()
        );
        
        for (LivingEntity entity : nearbyEntities) {
            double distance = entity.m_20182_().m_82554_(impactLocation);
            
            // Linear falloff: at distance 3, damage is 10 * (1 - 3/6) = 5; at exactly 6 it is 0,
            // though the entity still receives knockback.
            if (distance <= damageRadius) {
                // Calculate damage based on distance (more damage closer to center)
                float damage = (float) (PROJECTILE_DAMAGE * (1.0 - distance / damageRadius));
                
                // Deal damage
                entity.m_6469_(DamageSource.m_19361_(this, this.m_37282_()), damage);
                
                // Apply knockback away from impact
                Vec3 knockbackDir = entity.m_20182_().m_82546_(impactLocation).m_82541_();
                // Adds to the entity's current motion rather than replacing it. An entity due east
                // of the impact (direction (1,0,0)) gains (1.5, 0.3, 0.0). Every entity in range
                // gets the same upward 0.3 whatever its distance.
                entity.m_20256_(entity.m_20184_().m_82520_(
                    knockbackDir.f_82479_ * KNOCKBACK_STRENGTH,
                    0.3,
                    knockbackDir.f_82481_ * KNOCKBACK_STRENGTH
                ));
            }
        }
    }

    private void createImpactEffects(Vec3 impactLocation) {
        if (!(this.f_19853_ instanceof ServerLevel serverLevel)) return;
        
        // Reads the synched block state so impact debris matches the trail particles from the tick
        // override.
        BlockState blockState = this.getBlockState();
        BlockParticleOption particles = new BlockParticleOption(ParticleTypes.f_123794_, blockState);
        
        // Create block particle explosion
        serverLevel.m_8767_(particles,
            impactLocation.f_82479_,
            impactLocation.f_82480_,
            impactLocation.f_82481_,
            40, 0.5, 0.5, 0.5, 0.3);
        
        // Create particle explosion
        EffectCreationFactory.createParticleExplosion(
            serverLevel,
            impactLocation,
            ParticleTypes.f_123813_,
            8
        );
        
        // Create impact ring effect
        EffectCreationFactory.createParticleRing(
            serverLevel,
            impactLocation.m_82520_(0, 0.1, 0),
            ParticleTypes.f_123762_,
            3.0f,
            16,
            0.2
        );
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        // Saves the raw integer id, the same value kept in synched data.
        tag.m_128405_("BlockStateId", this.f_19804_.m_135370_(BLOCK_STATE_ID));
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        // When the key is absent, the id keeps the starting value given in m_8097_.
        if (tag.m_128441_("BlockStateId")) {
            this.f_19804_.m_135381_(BLOCK_STATE_ID, tag.m_128451_("BlockStateId"));
        }
    }

    @Override
    public Packet<?> m_5654_() {
        // Forge builds the spawn packet, so clients can create this modded entity type.
        return NetworkHooks.getEntitySpawningPacket(this);
    }

    @Override
    protected float m_7139_() {
        // Returns 0.03, the same figure as GRAVITY, which the tick override subtracts from
        // vertical motion on its own.
        return 0.03f;
    }
}
