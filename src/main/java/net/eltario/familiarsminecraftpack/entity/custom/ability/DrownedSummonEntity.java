package net.eltario.familiarsminecraftpack.entity.custom.ability;

import java.util.EnumSet;
import java.util.Random;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.TickTask;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.MoveControl;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.RangedAttackGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.ai.goal.target.TargetGoal;
import net.minecraft.world.entity.ai.targeting.TargetingConditions;
import net.minecraft.world.entity.monster.Drowned;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.pathfinder.BlockPathTypes;
import net.minecraft.world.phys.Vec3;
import net.eltario.familiarsminecraftpack.familiars.helper.FamiliarSummonUtils;

public class DrownedSummonEntity extends Drowned {
    // Remaining lifetime of the mob (in ticks)
    private static final int LIFETIME_TICKS = 20 * 90; // 90 seconds
    /**
     * Counts down once per server tick and is saved and loaded as "LifetimeTicks", so a reloaded
     * drowned keeps its remaining time instead of restarting at 1800.
     */
    private int lifetimeTicks = LIFETIME_TICKS;

    // Track the owner of this summoned drowned
    private UUID ownerUUID;
    /**
     * Guards the goal setup against running twice, because it is reached both from the parent
     * constructor and again after loading saved data.
     */
    private boolean hasRegisteredCustomGoals = false;
    
    public DrownedSummonEntity(EntityType<? extends Drowned> entityType, Level level) {
        super(entityType, level);
        // Use our custom move control
        this.f_21342_ = new DrownedSummonMoveControl(this);
        this.m_21530_();
        // Drowned should not drop equipment
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            this.m_21409_(slot, 0.0F);
        }
    }
    
    /**
     * Sets the owner of this summoned drowned and registers it with the FamiliarSummonUtils
     * @param owner The player who owns this drowned
     */
    public void setOwner(Player owner) {
        this.ownerUUID = owner.m_142081_();
        FamiliarSummonUtils.tagAsSummonedFamiliar(this, owner);
    }
    
    /**
     * Gets the UUID of the owner of this drowned
     * @return The owner's UUID, or null if not set
     */
    public UUID getOwnerUUID() {
        return this.ownerUUID;
    }

    @Override
    protected void m_8099_() {
        // The first call comes from the parent constructor, before ownerUUID is set or loaded.
        // The owner-assist target goals read ownerUUID each time they check, so they are added
        // here anyway and do nothing until an owner is set.
        if (this.hasRegisteredCustomGoals) return;
        this.hasRegisteredCustomGoals = true;
        // Clear existing goals
        this.f_21345_.m_148096_();
        this.f_21346_.m_148096_();
        
        // Basic AI behavior - follow owner first and most important
        this.f_21345_.m_25352_(1, new OwnerFollowGoal(1.2D, 3.0F, 10.0F));
        
        // Add ranged attack goal (using trident)
        this.f_21345_.m_25352_(2, new RangedAttackGoal(this, 1.0D, 40, 10.0F));
        this.f_21345_.m_25352_(3, new LimitedWanderGoal(1.0D));
        this.f_21345_.m_25352_(4, new LookAtPlayerGoal(this, Player.class, 8.0F));
        this.f_21345_.m_25352_(5, new RandomLookAroundGoal(this));
        
        // Help the owner in fights: attack what the owner hurts and what hurt the owner
        this.f_21346_.m_25352_(0, new OwnerHurtTargetGoal(this));
        this.f_21346_.m_25352_(1, new OwnerHurtByTargetGoal(this));
        
        // Retaliate against attackers
        this.f_21346_.m_25352_(2, new HurtByTargetGoal(this) {
            @Override
            public boolean m_8036_() {
                // Don't retaliate against tamed animals
                LivingEntity attacker = this.f_26135_.m_142581_();
                // A tamed animal that hits this drowned is never struck back at.
                if (attacker instanceof TamableAnimal && ((TamableAnimal)attacker).m_21824_()) {
                    return false;
                }
                return super.m_8036_();
            }
        }.m_26044_());
        
        // Re-checks targets every 10 ticks on average and needs line of sight. Only monsters that
        // are not allies qualify, so other summons of the same owner are skipped.
        this.f_21346_.m_25352_(3, new NearestAttackableTargetGoal<>(this, LivingEntity.class, 10, true, false,
                entity -> {
                    // Don't target tamed animals
                    if (entity instanceof TamableAnimal && ((TamableAnimal)entity).m_21824_()) {
                        return false;
                    }
                    // Only target hostile mobs that aren't allied with this drowned
                    return entity instanceof Monster && !(entity instanceof Player) && !this.m_7307_(entity);
                }));
    }
    
    /**
     * Prevents the drowned from attacking:
     * 1. Players
     * 2. Tamed animals
     * 3. Familiars and summoned entities with the same owner
     */
    @Override
    public boolean m_6779_(LivingEntity target) {
        // Don't target players
        if (target instanceof Player) {
            // This check runs before the parent's, so players are never a valid target no matter
            // what the parent allows.
            return false;
        }
        
        // Don't target tamed animals
        if (target instanceof TamableAnimal && ((TamableAnimal)target).m_21824_()) {
            return false;
        }
        
        // Don't target familiars/summoned entities with the same owner
        if (FamiliarSummonUtils.hasFamiliarSummonData(target)) {
            UUID targetOwnerId = FamiliarSummonUtils.getOwnerUUID(target);
            // An entity with familiar data but no owner UUID can still be targeted. When this
            // drowned has no owner, the null ownerUUID never equals a real UUID.
            if (targetOwnerId != null && targetOwnerId.equals(this.ownerUUID)) {
                return false;
            }
        }
        
        // Allow targeting other entities
        return super.m_6779_(target);
    }
    
    /**
     * Override m_6703_ to ignore tamed animals as attackers
     */
    @Override
    public void m_6703_(LivingEntity target) {
        // Ensure we don't target tamed animals
        if (target instanceof TamableAnimal && ((TamableAnimal)target).m_21824_()) {
            // Assigning a tamed animal as the target is silently ignored, which also covers goals
            // and code that set targets directly.
            return;
        }
        
        super.m_6703_(target);
    }
    
    // Owner follow goal
    private class OwnerFollowGoal extends Goal {
        private final double speedModifier;
        private final float stopDistance;
        private final float startDistance;
        private Player owner;
        private int timeToRecalcPath;
        private float oldWaterCost;
        
        public OwnerFollowGoal(double speedModifier, float stopDistance, float startDistance) {
            this.speedModifier = speedModifier;
            this.stopDistance = stopDistance;
            this.startDistance = startDistance;
            this.m_7021_(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
        }
        
        @Override
        public boolean m_8036_() {
            if (ownerUUID == null) return false;
            
            // Get owner player
            this.owner = DrownedSummonEntity.this.f_19853_.m_46003_(ownerUUID);
            if (this.owner == null) return false;
            if (this.owner.m_5833_()) return false;
            
            // Make sure we're not too close to a target
            if (DrownedSummonEntity.this.m_5448_() != null && 
                DrownedSummonEntity.this.m_20280_(DrownedSummonEntity.this.m_5448_()) < 10 * 10) {
                return false;
            }
            
            // Check distance to owner
            double distanceSq = DrownedSummonEntity.this.m_20280_(this.owner);
            // Starts only when the owner is at least 10 blocks away (100 squared) and keeps going
            // until within 3 blocks (9 squared). The gap between the two stops the goal from
            // flickering on and off.
            return distanceSq >= this.startDistance * this.startDistance;
        }
        
        @Override
        public boolean m_8045_() {
            // The goal ends once the path is used up, even if the owner is still farther than the
            // stop distance. The start check can then pick it up again.
            if (DrownedSummonEntity.this.m_21573_().m_26571_()) return false;
            if (this.owner == null || !this.owner.m_6084_()) return false;
            
            double distanceSq = DrownedSummonEntity.this.m_20280_(this.owner);
            return distanceSq > this.stopDistance * this.stopDistance;
        }
        
        @Override
        public void m_8056_() {
            this.timeToRecalcPath = 0;
            // Save original water cost, then let the path go through water freely
            this.oldWaterCost = DrownedSummonEntity.this.m_21439_(BlockPathTypes.WATER);
            DrownedSummonEntity.this.m_21441_(BlockPathTypes.WATER, 0);
        }
        
        @Override
        public void m_8041_() {
            this.owner = null;
            DrownedSummonEntity.this.m_21573_().m_26573_();
            DrownedSummonEntity.this.m_21441_(BlockPathTypes.WATER, this.oldWaterCost);
        }
        
        @Override
        public void m_8037_() {
            if (this.owner == null) return;
            
            DrownedSummonEntity.this.m_21563_().m_24960_(this.owner, 10.0F, (float)DrownedSummonEntity.this.m_8132_());
            
            if (--this.timeToRecalcPath <= 0) {
                // Follow the owner
                double distanceSq = DrownedSummonEntity.this.m_20280_(this.owner);
                // Re-paths every 5 ticks while more than 10 blocks away and every 10 ticks when
                // closer, so a fast-moving owner is tracked more closely.
                this.timeToRecalcPath = distanceSq > 10 * 10 ? 5 : 10;
                
                // A new path is requested only while the navigator is idle or stuck, so a path in
                // progress is not replaced every cycle.
                if (!DrownedSummonEntity.this.m_21573_().m_26572_() || DrownedSummonEntity.this.m_21573_().m_26577_()) {
                    DrownedSummonEntity.this.m_21573_().m_5624_(this.owner, this.speedModifier);
                }
            }
        }
    }
    
    // Limited wander goal
    private class LimitedWanderGoal extends WaterAvoidingRandomStrollGoal {
        public LimitedWanderGoal(double speedModifier) {
            super(DrownedSummonEntity.this, speedModifier);
        }
        
        @Override
        public boolean m_8036_() {
            if (ownerUUID == null) return false;
            
            Player owner = DrownedSummonEntity.this.f_19853_.m_46003_(ownerUUID);
            if (owner == null) return false;
            
            // Wanders only with no target and while within 8 blocks of the owner, so strolling
            // never carries it far away.
            return DrownedSummonEntity.this.m_5448_() == null && 
                   DrownedSummonEntity.this.m_20280_(owner) < 8 * 8 && 
                   super.m_8036_();
        }
    }
    
    /**
     * Target the same thing the owner is hurting
     */
    private class OwnerHurtTargetGoal extends TargetGoal {
        private LivingEntity ownerLastHurt;
        private int timestamp;
        
        public OwnerHurtTargetGoal(DrownedSummonEntity drowned) {
            super(drowned, false);
        }
        
        @Override
        public boolean m_8036_() {
            if (ownerUUID == null) return false;
            
            Player owner = this.f_26135_.f_19853_.m_46003_(ownerUUID);
            if (owner == null) return false;
            
            this.ownerLastHurt = owner.m_21214_();
            if (this.ownerLastHurt == null) return false;
            
            // Don't target players
            if (ownerLastHurt instanceof Player) {
                return false;
            }
            
            // Don't target familiars/summoned entities with the same owner
            if (FamiliarSummonUtils.hasFamiliarSummonData(ownerLastHurt)) {
                UUID targetOwnerId = FamiliarSummonUtils.getOwnerUUID(ownerLastHurt);
                if (targetOwnerId != null && targetOwnerId.equals(ownerUUID)) {
                    return false;
                }
            }
            
            int hurtTimestamp = owner.m_21215_();
            // The timestamp marks the owner's last attack. Acting only when it changes means one
            // hit on the owner's part retargets once, not every tick.
            return hurtTimestamp != this.timestamp && this.m_26150_(this.ownerLastHurt, TargetingConditions.m_148353_());
        }
        
        @Override
        public void m_8056_() {
            this.f_26135_.m_6710_(this.ownerLastHurt);
            Player owner = this.f_26135_.f_19853_.m_46003_(ownerUUID);
            if (owner != null) {
                // Reading the timestamp after setting the target records this hit as handled. An
                // owner missing at this point leaves the old value, so the same hit could fire
                // again.
                this.timestamp = owner.m_21215_();
            }
            super.m_8056_();
        }
    }
    
    /**
     * Target the same thing that hurt the owner
     */
    private class OwnerHurtByTargetGoal extends TargetGoal {
        private LivingEntity ownerLastHurtBy;
        private int timestamp;
        
        public OwnerHurtByTargetGoal(DrownedSummonEntity drowned) {
            super(drowned, false);
        }
        
        @Override
        public boolean m_8036_() {
            if (ownerUUID == null) return false;
            
            Player owner = this.f_26135_.f_19853_.m_46003_(ownerUUID);
            if (owner == null) return false;
            
            this.ownerLastHurtBy = owner.m_142581_();
            if (this.ownerLastHurtBy == null) return false;
            
            // Don't target familiars/summoned entities with the same owner
            if (FamiliarSummonUtils.hasFamiliarSummonData(ownerLastHurtBy)) {
                UUID targetOwnerId = FamiliarSummonUtils.getOwnerUUID(ownerLastHurtBy);
                if (targetOwnerId != null && targetOwnerId.equals(ownerUUID)) {
                    return false;
                }
            }
            
            int hurtTimestamp = owner.m_21213_();
            // Uses the time the owner was last hurt, so each new hit on the owner can retarget
            // once.
            return hurtTimestamp != this.timestamp && this.m_26150_(this.ownerLastHurtBy, TargetingConditions.f_26872_);
        }
        
        @Override
        public void m_8056_() {
            this.f_26135_.m_6710_(this.ownerLastHurtBy);
            Player owner = this.f_26135_.f_19853_.m_46003_(ownerUUID);
            if (owner != null) {
                this.timestamp = owner.m_21213_();
            }
            super.m_8056_();
        }
    }
    
    /**
     * Swim control that keeps the drowned below the surface while in water
     */
    private class DrownedSummonMoveControl extends MoveControl {
        public DrownedSummonMoveControl(DrownedSummonEntity drowned) {
            super(drowned);
        }
        
        @Override
        public void m_8126_() {
            // shouldSwimDown only checks for water, so this branch applies whenever the drowned is
            // in water.
            if (DrownedSummonEntity.this.m_20069_() && DrownedSummonEntity.this.shouldSwimDown()) {
                if (this.f_24981_ == MoveControl.Operation.MOVE_TO) {
                    double dx = this.f_24975_ - DrownedSummonEntity.this.m_20185_();
                    double dy = this.f_24976_ - DrownedSummonEntity.this.m_20186_();
                    double dz = this.f_24977_ - DrownedSummonEntity.this.m_20189_();
                    double distance = Math.sqrt(dx * dx + dy * dy + dz * dz);
                    
                    // Bias downward when close to the surface
                    if (DrownedSummonEntity.this.m_20186_() > DrownedSummonEntity.this.f_19853_.m_5736_() - 1) {
                        dy -= 0.5D;
                    }
                    // If the move target is this exact position, distance is 0, and dy becomes
                    // infinite or NaN.
                    dy /= distance;
                    
                    // The multiplier converts radians to degrees, and subtracting 90 matches the
                    // game's yaw, where 0 means facing +Z.
                    float targetYaw = (float)(Mth.m_14136_(dz, dx) * 57.2957763671875D) - 90.0F;
                    DrownedSummonEntity.this.m_146922_(this.m_24991_(DrownedSummonEntity.this.m_146908_(), targetYaw, 90.0F));
                    DrownedSummonEntity.this.f_20883_ = DrownedSummonEntity.this.m_146908_();
                    
                    float speed = (float)(this.f_24978_ * DrownedSummonEntity.this.m_21133_(Attributes.f_22279_));
                    // Each tick closes 1/8 of the gap to the target speed. From 0 toward 0.2 that
                    // gives 0.025, then about 0.047.
                    DrownedSummonEntity.this.m_7910_(Mth.m_14179_(0.125F, DrownedSummonEntity.this.m_6113_(), speed));
                    // Vertical push is scaled 20 times stronger than horizontal (0.1 against
                    // 0.005), so depth changes faster than heading.
                    DrownedSummonEntity.this.m_20256_(DrownedSummonEntity.this.m_20184_().m_82520_(
                        DrownedSummonEntity.this.m_6113_() * dx * 0.005D,
                        DrownedSummonEntity.this.m_6113_() * dy * 0.1D,
                        DrownedSummonEntity.this.m_6113_() * dz * 0.005D
                    ));
                    return;
                }
                
                // No move target: sink slowly when near the surface
                if (DrownedSummonEntity.this.m_20186_() > DrownedSummonEntity.this.f_19853_.m_5736_() - 2) {
                    // With no move target, sinks by 0.03 per tick while within 2 blocks of sea
                    // level, and forward speed is zeroed.
                    DrownedSummonEntity.this.m_20256_(DrownedSummonEntity.this.m_20184_().m_82520_(0, -0.03, 0));
                }
                DrownedSummonEntity.this.m_7910_(0.0F);
            } else {
                super.m_8126_();
            }
        }
    }
    
    /**
     * Picks a random name for a drowned
     */
    public static String getRandomDrownedName(Random random) {
        String[] drownedNames = {
            "Captain Deadwater", "Admiral Abyss", "The Dripping Horror", "Soggy Bones McGee",
            "Waterlogged Willie", "Captain Sinkbeard", "Barnacle Bob", "Davy Jones Jr.",
            "Deep Blue Death", "Tsunami Tom", "Whirlpool Wally", "Trident Terror",
            "Seaweed Sam", "Algae Al", "Neptune's Curse", "Briny Bart",
            "Coral Corpse", "The Tidal Menace", "Mariner's Doom", "Shipwreck Shamus",
            "Drowning Danger", "Undertow Undead", "Murky Mariner", "Submerged Steve", "Fathom Phantom",
            "Captain Coral", "Lieutenant Lagoon", "Ocean's End", "The Submerged Slayer", 
            "Kraken's Kin", "Stenchwater", "Briney Ben", "Sopping Soul", "Bloated Bill",
            "Mildew Marvin", "Saltwater Sal", "Soggy Bottom", "Captain Kraken",
            "Commander Conch", "Drip-dead Fred", "Oceanic Overlord", "Poseidon's Puppet"
        };
        
        // The bound is the array length, so every name can be picked and none is out of range.
        return drownedNames[random.nextInt(drownedNames.length)];
    }

    /**
     * Check if the drowned should swim down
     */
    private boolean shouldSwimDown() {
        // Returns the same value as the in-water check, so callers that test both are testing the
        // same condition.
        return this.m_20069_(); // Always keep the drowned in a swimming pose when in water
    }
    
    @Override
    public void m_8119_() {
        super.m_8119_();
        
        // Runs only on the server side, so the lifetime countdown, the sinking nudge and the
        // catch-up teleport are decided in one place and reach clients through normal entity sync.
        if (!this.f_19853_.f_46443_) {
            // Lifetime tracking
            if (--lifetimeTicks <= 0) {
                // Despawn when the lifetime is up
                this.m_142687_(Entity.RemovalReason.DISCARDED);
                return;
            }
            
            // Keep the drowned from floating up to the surface while in water
            if (this.m_20069_() && this.m_20186_() > this.f_19853_.m_5736_() - 3) {
                // Just minor adjustment to stay near surface but not too high
                this.m_20256_(this.m_20184_().m_82520_(0, -0.03, 0));
            }

            // If too far from owner, teleport closer
            if (ownerUUID != null && this.f_19797_ % 20 == 0) { // Check every second
                Player owner = this.f_19853_.m_46003_(ownerUUID);
                if (owner != null) {
                    double distanceSq = this.m_20280_(owner);
                    // 25 * 25 = 625 is the squared threshold for 25 blocks.
                    if (distanceSq > 25 * 25) { // If more than 25 blocks away
                        // Teleport closer if too far
                        boolean success = !this.m_21523_() && !this.m_20159_();
                        if (success) {
                            // Lands within 2 blocks of the owner on X and Z, at the owner's Y,
                            // without checking that the spot is clear.
                            this.m_6021_(
                                owner.m_20185_() + (this.f_19796_.nextDouble() - 0.5D) * 4.0D,
                                owner.m_20186_(),
                                owner.m_20189_() + (this.f_19796_.nextDouble() - 0.5D) * 4.0D
                            );
                            
                            // Particle effect for teleport
                            if (this.f_19853_ instanceof net.minecraft.server.level.ServerLevel) {
                                ((net.minecraft.server.level.ServerLevel)this.f_19853_).m_8767_(
                                    ParticleTypes.f_123795_, 
                                    this.m_20185_(), this.m_20186_() + 0.5D, this.m_20189_(), 
                                    15, 0.2D, 0.5D, 0.2D, 0.02D
                                );
                            }
                        }
                    }
                }
            }
        }
    }
    
    @Override
    public void m_5844_() {
        if (!this.f_19853_.f_46443_) {
            // Set custom pathfinding
            if (this.m_6142_() && this.m_20069_() && shouldSwimDown()) {
                // Keep swimming with proper orientation
                this.f_21344_ = f_32340_;
                this.m_20282_(true);
                
                // Reduced buoyancy to prevent upwards drift
                if (this.m_20186_() > this.f_19853_.m_5736_() - 2) {
                    // Apply drift downward to counteract natural upward movement
                    this.m_20256_(this.m_20184_().m_82520_(0, -0.05, 0));
                }
            } else {
                this.f_21344_ = f_32341_;
                this.m_20282_(false);
            }
        }
    }

    @Override
    public void m_7023_(Vec3 pTravelVector) {
        // Underwater movement is handled here in full: 0.01 acceleration, then 0.9 drag per tick,
        // so speed settles near 0.1 times the input.
        if (this.m_6142_() && this.m_20069_()) {
            // Apply slight downward drift to counteract buoyancy
            Vec3 modifiedVector = new Vec3(
                pTravelVector.f_82479_, 
                pTravelVector.f_82480_ - 0.03, // Small downward bias
                pTravelVector.f_82481_
            );
            
            this.m_19920_(0.01F, modifiedVector);
            this.m_6478_(MoverType.SELF, this.m_20184_());
            // Reduced drag to allow more fluid movement
            this.m_20256_(this.m_20184_().m_82490_(0.9D));
        } else {
            // Apply normal movement on land
            super.m_7023_(pTravelVector);
        }
    }
    
    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128405_("LifetimeTicks", lifetimeTicks);
        if (ownerUUID != null) {
            // Only written when set, so an unowned drowned loads back with ownerUUID still null.
            tag.m_128362_("OwnerUUID", ownerUUID);
        }
    }
    
    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        if (tag.m_128441_("LifetimeTicks")) {
            lifetimeTicks = tag.m_128451_("LifetimeTicks");
        }
        if (tag.m_128403_("OwnerUUID")) {
            ownerUUID = tag.m_128342_("OwnerUUID");
            if (ownerUUID != null) {
                // Register with the FamiliarSummonUtils
                CompoundTag persistentData = new CompoundTag();
                // Writes the familiar data directly under "familiarSummonData"/"ownerUUID", so
                // owner-matching checks work right after loading without going through setOwner.
                persistentData.m_128362_("ownerUUID", ownerUUID);
                this.getPersistentData().m_128365_("familiarSummonData", persistentData);
            }
        }
        
        // After loading, ensure the drowned has the correct equipment
        if (!this.f_19853_.m_5776_()) {
            // After loading, this call returns at once because the goals were already set up in
            // the constructor; the owner-assist goals set up there read the loaded owner.
            this.m_8099_(); // Register goals after loading owner
            // Queued so the equipment reset runs on the server thread instead of partway through
            // loading.
            this.f_19853_.m_142572_().m_6937_(new TickTask(0, this::equipSummonedDrowned));
        }
    }
    
    @Override
    protected void m_6851_(DifficultyInstance pDifficulty) {
        // Call our equipment method immediately 
        equipSummonedDrowned();
    }
    
    /**
     * Clears the equipment, then equips a trident and a helmet on the next tick
     */
    private void equipSummonedDrowned() {
        // First, clear existing equipment
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            // Runs right away, so the drowned is briefly empty-handed until the delayed task runs.
            this.m_8061_(slot, ItemStack.f_41583_);
        }
        
        // Delay by one tick to ensure proper equipping
        if (!this.f_19853_.m_5776_()) {
            // The trident and helmet are set one tick later, so they win over any equipment the
            // parent applies in between.
            this.f_19853_.m_142572_().m_6937_(new TickTask(1, () -> {
                // Create a new trident
                ItemStack trident = new ItemStack(Items.f_42713_);
                
                // Equip the trident directly
                this.m_8061_(EquipmentSlot.MAINHAND, trident);
                
                ItemStack helmet = new ItemStack(Items.f_42407_);
                this.m_8061_(EquipmentSlot.HEAD, helmet);
                
                // Set bit 0x01 of the living-entity flags
                this.m_20088_().m_135381_(LivingEntity.f_20909_, 
                    (byte)(this.m_20088_().m_135370_(LivingEntity.f_20909_) | 0x01));
                
                // Drowned should not drop equipment
                for (EquipmentSlot slot : EquipmentSlot.values()) {
                    // Repeated after equipping so the new items also have a zero drop chance.
                    this.m_21409_(slot, 0.0F);
                }
            }));
        }
    }
    
    @Override
    public void onAddedToWorld() {
        super.onAddedToWorld();
        
        // Delayed equipment to ensure it happens after any loading/initialization
        if (!this.f_19853_.m_5776_()) {
            // Runs again 10 ticks after being added to the world, so this reset lands last and
            // wins over any spawn or load equipment.
            this.f_19853_.m_142572_().m_6937_(new TickTask(10, this::equipSummonedDrowned));
        }
    }
    
    /**
     * When the owner interacts with it while sneaking, dismisses the drowned
     */
    @Override
    public InteractionResult m_7111_(Player player, Vec3 hitVec, InteractionHand hand) {
        // Only the owner, while sneaking, can dismiss it. Anyone else falls through to the
        // parent's interaction.
        if (player.m_6144_() && ownerUUID != null && ownerUUID.equals(player.m_142081_())) {
            if (!this.f_19853_.m_5776_()) {
                this.f_19853_.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(), 
                    SoundEvents.f_11817_, SoundSource.NEUTRAL, 1.0F, 1.2F);
                
                ((net.minecraft.server.level.ServerLevel)this.f_19853_).m_8767_(
                    ParticleTypes.f_123795_, 
                    this.m_20185_(), this.m_20186_() + 0.5D, this.m_20189_(), 
                    10, 0.2D, 0.5D, 0.2D, 0.02D
                );
                
                player.m_5661_(new net.minecraft.network.chat.TextComponent("Dismissed your drowned minion!"), true);
                this.m_146870_();
            }
            // Counts as success on both sides, so the client does not go on to try other
            // interactions.
            return InteractionResult.m_19078_(this.f_19853_.m_5776_());
        }
        
        return super.m_7111_(player, hitVec, hand);
    }
    
    /**
     * Checks if this drowned is allied with the specified entity.
     * An entity is allied if:
     * 1. It's the owner
     * 2. It's a familiar/summoned entity with the same owner
     */
    @Override
    public boolean m_7307_(Entity entity) {
        // If it's the owner, they're allied
        if (entity instanceof Player player && player.m_142081_().equals(ownerUUID)) {
            return true;
        }
        
        // Check if entity is a familiar/summoned entity with the same owner
        if (entity instanceof LivingEntity livingEntity) {
            // Check if entity has familiar summon data
            if (FamiliarSummonUtils.hasFamiliarSummonData(livingEntity)) {
                // Get the owner of the target entity
                UUID otherOwnerUUID = FamiliarSummonUtils.getOwnerUUID(livingEntity);
                // Allied only if both have the same owner
                return ownerUUID != null && ownerUUID.equals(otherOwnerUUID);
            }
        }
        
        // Fall back to vanilla behavior for everything else
        return super.m_7307_(entity);
    }
    
    /**
     * Override to ensure equipment is properly set when the drowned spawns.
     */
    @Override
    public SpawnGroupData m_6518_(ServerLevelAccessor pLevel, DifficultyInstance pDifficulty, MobSpawnType pReason, @Nullable SpawnGroupData pSpawnData, @Nullable CompoundTag pDataTag) {
        SpawnGroupData pSpawnGroupData = super.m_6518_(pLevel, pDifficulty, pReason, pSpawnData, pDataTag);
        
        // Call our equipment method immediately
        this.equipSummonedDrowned();
        
        return pSpawnGroupData;
    }
}
