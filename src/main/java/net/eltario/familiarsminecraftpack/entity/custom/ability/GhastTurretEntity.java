package net.eltario.familiarsminecraftpack.entity.custom.ability;

import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.TextComponent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.monster.Ghast;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.LargeFireball;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.phys.Vec3;
import net.eltario.familiarsminecraftpack.familiars.helper.FamiliarSummonUtils;

/**
 * Friendly Ghast that acts as a stationary turret
 */
public class GhastTurretEntity extends Ghast {
    
    // How long the turret remains before despawning (60 seconds)
    private static final int LIFETIME_TICKS = 20 * 60;
    /**
     * Counts down once per server tick and is saved, so a reloaded turret keeps its remaining time
     * rather than a fresh 60 seconds.
     */
    private int lifetimeTicks = LIFETIME_TICKS;
    
    // Owner tracking
    private UUID ownerUUID;
    
    // Is this turret in stationary mode?
    private boolean isStationary = true;
    
    // Hovering position when stationary
    private Vec3 hoverPosition;
    
    // Cooldown between shots
    private int attackCooldown = 0;
    /**
     * The real delay is this plus 0 to 9 random ticks, so shots come every 40 to 49 ticks.
     */
    private static final int MIN_ATTACK_COOLDOWN = 40; // 2 seconds
    
    // Detection range for hostile mobs
    private static final int MAX_ATTACK_RANGE = 16;
    
    // Selected target if any
    private LivingEntity currentTarget;
    
    // Random looking variation
    private int lookTime = 0;
    
    // Remaining ticks of the charging appearance after a shot
    private int chargingVisualTicks = 0;
    
    public GhastTurretEntity(EntityType<? extends Ghast> entityType, Level level) {
        super(entityType, level);
        // Passing false here sets a flag on the base entity; the other constructor steps keep the
        // turret from despawning and from dropping experience.
        this.m_21557_(false);
        // Never despawn naturally
        this.m_21530_();
        // No experience dropped on death
        this.f_21364_ = 0;
    }
    
    /**
     * Set the owner of this turret
     */
    public void setOwner(Player player) {
        // Stores only the UUID, so ownership checks still work when the owner is offline or in
        // another dimension.
        this.ownerUUID = player.m_142081_();
        
        // Use the unified system to tag this ghast as the player's summon
        FamiliarSummonUtils.tagAsSummonedFamiliar(this, player);
    }
    
    /**
     * Get the owner's UUID
     */
    public UUID getOwnerUUID() {
        return ownerUUID;
    }
    
    /**
     * Set the hover position (for stationary mode)
     */
    public void setHoverPosition(Vec3 position) {
        this.hoverPosition = position;
    }
    
    /**
     * Clearing both selectors removes the goals inherited from the parent class, so they cannot
     * move or aim the turret against the tick logic.
     */
    @Override
    protected void m_8099_() {
        // No goals; all behaviour is driven from the tick method
        this.f_21345_.m_148096_(); // Clear goal selector
        this.f_21346_.m_148096_(); // Clear target selector
    }
    
    @Override
    public void m_8119_() {
        super.m_8119_();
        
        // Only run server-side logic
        if (!this.f_19853_.f_46443_) {
            // Lifetime countdown
            lifetimeTicks--;
            
            // Removal returns at once, so no movement, targeting or particles run on the last
            // tick.
            if (lifetimeTicks <= 0) {
                this.m_142687_(Entity.RemovalReason.DISCARDED);
                return;
            }
            
            // Reduce attack cooldown
            if (attackCooldown > 0) {
                attackCooldown--;
            }
            
            // Reduce charging visual state
            if (this.chargingVisualTicks > 0) {
                this.chargingVisualTicks--;
                this.m_32758_(true); // Show charging animation
                
                // The charging flag is set again on every tick while the counter is above zero and
                // cleared on the tick it reaches zero; a shot sets it to 20 for about one second.
                if (this.chargingVisualTicks <= 0) {
                    this.m_32758_(false); // Turn off charging animation
                }
            }
            
            // Handle hovering behavior
            handleHovering();
            
            // Handle finding and shooting at targets
            handleTargeting();
            
            // Randomly produce particles
            if (this.f_19796_.nextInt(10) == 0) {
                ((ServerLevel)this.f_19853_).m_8767_(
                    ParticleTypes.f_123762_,
                    this.m_20185_() + (this.f_19796_.nextDouble() - 0.5) * 0.5,
                    this.m_20186_() + (this.f_19796_.nextDouble() - 0.5) * 0.5,
                    this.m_20189_() + (this.f_19796_.nextDouble() - 0.5) * 0.5,
                    1, 0, 0, 0, 0);
            }
            
            // Look around randomly if not targeting anything
            handleRandomLooking();
        }
    }
    
    /**
     * Handle hovering at the designated position
     */
    private void handleHovering() {
        // With no hover point set, the turret gets no steering and only drifts with its existing
        // velocity.
        if (hoverPosition == null) {
            return;
        }
        
        // Calculate direction to hover position
        double dx = hoverPosition.f_82479_ - this.m_20185_();
        double dy = hoverPosition.f_82480_ - this.m_20186_();
        double dz = hoverPosition.f_82481_ - this.m_20189_();
        
        double distSq = dx * dx + dy * dy + dz * dz;
        
        // If far from position, move toward it
        if (distSq > 1.0) {
            double speed = 0.05;
            this.m_20256_(this.m_20184_().m_82520_(dx * speed, dy * speed, dz * speed));
        } else {
            // Slow down when near the position
            this.m_20256_(this.m_20184_().m_82490_(0.7));
        }
        
        // Occasionally add small random movements
        if (this.f_19797_ % 20 == 0) {
            this.m_20256_(this.m_20184_().m_82520_(
                (this.f_19796_.nextDouble() - 0.5) * 0.05,
                (this.f_19796_.nextDouble() - 0.5) * 0.05,
                (this.f_19796_.nextDouble() - 0.5) * 0.05
            ));
        }
    }
    
    /**
     * Handle finding and shooting at targets
     */
    private void handleTargeting() {
        // Clear target if invalid
        if (currentTarget != null && (!currentTarget.m_6084_() || this.m_20280_(currentTarget) > 256)) {
            currentTarget = null;
        }
        
        // Find new target if needed
        if (currentTarget == null && this.f_19797_ % 10 == 0) {
            // Get all hostile entities in range
            List<Monster> nearbyMonsters = this.f_19853_.m_6443_(Monster.class, 
                this.m_142469_().m_82400_(MAX_ATTACK_RANGE),
                monster -> this.m_6779_(monster));
            
            if (!nearbyMonsters.isEmpty()) {
                // Find closest monster
                Monster closestMonster = null;
                // Starting from Double.MAX_VALUE makes sure the first monster always becomes the
                // closest.
                double closestDistSq = Double.MAX_VALUE;
                
                for (Monster monster : nearbyMonsters) {
                    double distSq = this.m_20280_(monster);
                    if (distSq < closestDistSq) {
                        closestDistSq = distSq;
                        closestMonster = monster;
                    }
                }
                
                // Never null here, because the list is non-empty and every finite distance beats
                // MAX_VALUE.
                if (closestMonster != null) {
                    currentTarget = closestMonster;
                }
            }
        }
        
        // If we have a target, look at it and maybe shoot
        if (currentTarget != null) {
            // Look at the target
            lookAtTarget(currentTarget);
            
            // Shoot if we can see the target and cooldown is ready
            if (attackCooldown <= 0 && this.m_142582_(currentTarget)) {
                // Enter charging state
                this.m_32758_(true);
                this.chargingVisualTicks = 20; // Keep charging appearance for a second
                
                // Prepare fireball direction
                double dx = currentTarget.m_20185_() - this.m_20185_();
                double dy = currentTarget.m_20227_(0.5) - this.m_20227_(0.5); // Target center
                double dz = currentTarget.m_20189_() - this.m_20189_();
                
                // Create and shoot fireball
                LargeFireball fireball = new LargeFireball(
                    this.f_19853_, this, dx, dy, dz, 1
                );
                // The fireball starts at the turret's centre height rather than its feet, so it
                // leaves from the body.
                fireball.m_6034_(this.m_20185_(), this.m_20227_(0.5), this.m_20189_());
                this.f_19853_.m_7967_(fireball);
                
                // Play sound and effects
                this.f_19853_.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                    SoundEvents.f_11923_, SoundSource.HOSTILE, 1.0F, 1.0F);
                ((ServerLevel)this.f_19853_).m_8767_(
                    ParticleTypes.f_123755_,
                    this.m_20185_(), this.m_20186_(), this.m_20189_(),
                    10, 0.2, 0.2, 0.2, 0.02);
                
                // Set cooldown
                attackCooldown = MIN_ATTACK_COOLDOWN + this.f_19796_.nextInt(10);
            }
        }
    }
    
    /**
     * Look at the target entity
     */
    private void lookAtTarget(LivingEntity target) {
        double dx = target.m_20185_() - this.m_20185_();
        double dy = target.m_20186_() - this.m_20186_();
        double dz = target.m_20189_() - this.m_20189_();
        
        double horizontalDistance = Math.sqrt(dx * dx + dz * dz);
        
        // atan2 measures from the +X axis, and the game's yaw is 0 facing +Z, hence the -90
        // offset. Example: a target straight along +Z gives atan2 = 90, so yaw = 0.
        float yaw = (float)(Math.atan2(dz, dx) * (180.0 / Math.PI)) - 90.0F;
        // Negated because the game's pitch is positive when looking down.
        float pitch = (float)-(Math.atan2(dy, horizontalDistance) * (180.0 / Math.PI));
        
        this.m_146922_(yaw);
        this.m_146926_(pitch);
        // Body and head rotation are set to the same yaw, so the model turns as a whole rather
        // than only the head.
        this.f_20883_ = this.m_146908_();
        this.f_20885_ = this.m_146908_();
    }
    
    /**
     * Occasionally look in random directions when idle
     */
    private void handleRandomLooking() {
        // Only randomly look around if we don't have a target
        if (currentTarget == null) {
            // Hold the current look direction for a while
            if (lookTime > 0) {
                lookTime--;
            } else {
                // Periodically change look direction
                if (this.f_19796_.nextInt(100) == 0) {
                    // Set new random look direction
                    lookTime = 40 + this.f_19796_.nextInt(40); // Hold for 2-4 seconds
                    
                    float randomYaw = this.f_19796_.nextFloat() * 360.0F;
                    // The range is -20 to +20 degrees, so idle glances stay close to level.
                    float randomPitch = (this.f_19796_.nextFloat() * 40.0F) - 20.0F; // Look up/down limited
                    
                    this.m_146922_(randomYaw);
                    this.m_146926_(randomPitch);
                    this.f_20883_ = this.m_146908_();
                    this.f_20885_ = this.m_146908_();
                }
            }
        }
    }
    
    @Override
    public boolean m_6779_(LivingEntity target) {
        // Don't target players, tamed animals, or summons of the same owner
        if (target instanceof Player) {
            return false;
        }
        
        // Only tamed animals are spared; untamed tamables fall through to the normal checks.
        if (target instanceof TamableAnimal tamableAnimal && tamableAnimal.m_21824_()) {
            return false;
        }
        
        if (FamiliarSummonUtils.hasFamiliarSummonData(target)) {
            UUID targetOwner = FamiliarSummonUtils.getOwnerUUID(target);
            // Summons of other players are not excluded here and fall through to the parent's
            // rules.
            if (targetOwner != null && targetOwner.equals(this.ownerUUID)) {
                return false;
            }
        }
        
        return super.m_6779_(target);
    }
    
    @Override
    public boolean m_7307_(Entity entity) {
        // The owner check runs first, so the owner counts as an ally whether or not they carry
        // summon data.
        if (entity instanceof Player player && player.m_142081_().equals(this.ownerUUID)) {
            return true;
        }
        
        if (entity instanceof LivingEntity livingEntity) {
            if (FamiliarSummonUtils.hasFamiliarSummonData(livingEntity)) {
                UUID otherOwner = FamiliarSummonUtils.getOwnerUUID(livingEntity);
                // For any tagged summon the answer is final: a summon with a different or missing
                // owner is not an ally, even if the parent class would call it one.
                return this.ownerUUID != null && this.ownerUUID.equals(otherOwner);
            }
        }
        
        return super.m_7307_(entity);
    }
    
    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128405_("LifetimeTicks", lifetimeTicks);
        tag.m_128379_("IsStationary", isStationary);
        
        if (ownerUUID != null) {
            tag.m_128362_("OwnerUUID", ownerUUID);
        }
        
        if (hoverPosition != null) {
            tag.m_128347_("HoverX", hoverPosition.f_82479_);
            tag.m_128347_("HoverY", hoverPosition.f_82480_);
            tag.m_128347_("HoverZ", hoverPosition.f_82481_);
        }
    }
    
    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        
        if (tag.m_128441_("LifetimeTicks")) {
            lifetimeTicks = tag.m_128451_("LifetimeTicks");
        }
        
        if (tag.m_128441_("IsStationary")) {
            isStationary = tag.m_128471_("IsStationary");
        }
        
        // OwnerUUID is written as a UUID tag, so it is read back with the UUID-aware check rather
        // than the plain key check used for the other fields.
        if (tag.m_128403_("OwnerUUID")) {
            ownerUUID = tag.m_128342_("OwnerUUID");
            
            // Update persistent data for unified system
            if (ownerUUID != null) {
                // Restores the summon tag under the key the shared summon helpers read, so a
                // reloaded turret is still seen as its owner's summon and spared by the owner's
                // other summons.
                CompoundTag data = new CompoundTag();
                data.m_128362_("ownerUUID", ownerUUID);
                this.getPersistentData().m_128365_("familiarSummonData", data);
            }
        }
        
        // The hover point is restored only when all three coordinates are present; otherwise it
        // stays null and the turret does not hover.
        if (tag.m_128441_("HoverX") && tag.m_128441_("HoverY") && tag.m_128441_("HoverZ")) {
            hoverPosition = new Vec3(
                tag.m_128459_("HoverX"),
                tag.m_128459_("HoverY"),
                tag.m_128459_("HoverZ")
            );
        }
    }
    
    @Override
    public SpawnGroupData m_6518_(ServerLevelAccessor level, DifficultyInstance difficulty, MobSpawnType reason, 
                                 @Nullable SpawnGroupData spawnData, @Nullable CompoundTag dataTag) {
        // Called to handle initial spawning
        return super.m_6518_(level, difficulty, reason, spawnData, dataTag);
    }
    
    @Override
    public InteractionResult m_7111_(Player player, Vec3 hitVector, InteractionHand hand) {
        // Shift + right click to dismiss the turret
        if (player.m_6144_() && ownerUUID != null && ownerUUID.equals(player.m_142081_())) {
            // The removal runs only on the server; the client just reports success so the hand
            // swings.
            if (!this.f_19853_.m_5776_()) {
                // Play dismiss sound
                this.f_19853_.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                    SoundEvents.f_11920_, SoundSource.NEUTRAL, 1.0F, 1.2F);
                
                // Show particles
                ((ServerLevel)this.f_19853_).m_8767_(
                    ParticleTypes.f_123813_,
                    this.m_20185_(), this.m_20186_(), this.m_20189_(),
                    1, 0, 0, 0, 0);
                
                ((ServerLevel)this.f_19853_).m_8767_(
                    ParticleTypes.f_123755_,
                    this.m_20185_(), this.m_20186_(), this.m_20189_(),
                    20, 0.5, 0.5, 0.5, 0.05);
                
                // Send message
                player.m_5661_(new TextComponent("Dismissed your spectral turret!"), true);
                
                // Remove the turret
                this.m_146870_();
            }
            
            // Returns success on the client and consume on the server, so the click is not passed
            // on to other handlers.
            return InteractionResult.m_19078_(this.f_19853_.m_5776_());
        }
        
        return super.m_7111_(player, hitVector, hand);
    }
}
