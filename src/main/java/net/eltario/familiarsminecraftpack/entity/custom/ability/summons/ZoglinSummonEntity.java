package net.eltario.familiarsminecraftpack.entity.custom.ability.summons;

import java.util.EnumSet;
import java.util.List;
import java.util.UUID;
import java.util.function.Predicate;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.RandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.ai.goal.target.TargetGoal;
import net.minecraft.world.entity.ai.targeting.TargetingConditions;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.monster.Zoglin;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.eltario.factory.EffectCreationFactory;
import net.eltario.factory.MethodCreationFactory;
import net.eltario.familiarsminecraftpack.entity.custom.ability.bosses.RaidZoglinEntity;
import net.eltario.familiarsreimaginedapi.familiars.handler.FamiliarSummonHandler;
import net.eltario.familiarsreimaginedapi.familiars.util.interfaces.IFamiliarSummon;

/**
 * Summoned zoglin that fights monsters for its owner. It never targets players, tamed animals,
 * other zoglin summons or the owner's own summons, and it runs a chained charge attack.
 */
public class ZoglinSummonEntity extends Zoglin implements IFamiliarSummon {
    
    /**
     * Tick counts for the charge cooldowns. executeCharge sets CHAIN_COOLDOWN_TICKS after a full
     * chain and RAPID_CHARGE_COOLDOWN between the charges of a chain.
     */
    private static final int BASE_CHARGE_COOLDOWN = 60;
    private static final int RAPID_CHARGE_COOLDOWN = 20;
    private static final int MAX_CHAIN_CHARGES = 2;
    private static final int CHAIN_COOLDOWN_TICKS = 120;
    
    /**
     * Counts down once per tick in m_8119_. While it is above zero the charge goal cannot start.
     */
    private int chargeAttemptCooldown = 0;
    private int ticksSinceLastCharge = 0;
    /**
     * Holds 0 or 1 between ticks, because executeCharge resets it to 0 as soon as it reaches 2.
     */
    private int consecutiveCharges = 0;
    private boolean isChainCharging = false;
    private InfernalChargeGoal chargeGoal;

    /**
     * m_21530_ is called right after construction so the flag it sets applies from the first tick.
     */
    public ZoglinSummonEntity(EntityType<? extends Zoglin> entityType, Level level) {
        super(entityType, level);
        m_21530_();
    }

    // Factory method for FamiliarSummonHandler
    public void setOwner(Player owner) {
        // The owner is recorded only through initializeSummon. The target goals read getOwnerUUID
        // each time they check, so the owner may be set after m_8099_ runs.
        initializeSummon(owner);
    }

    public static AttributeSupplier setAttributes() {
        // Health 60 equals 30 hearts, since one heart is 2 health.
        return Mob.m_21552_()
                .m_22268_(Attributes.f_22276_, 60.0) // Health: 30 hearts
                .m_22268_(Attributes.f_22279_, 0.28) // Speed: moderate
                .m_22268_(Attributes.f_22281_, 8.0) // Attack: strong
                .m_22268_(Attributes.f_22284_, 4.0) // Armor
                .m_22268_(Attributes.f_22277_, 32.0) // Follow range
                .m_22268_(Attributes.f_22278_, 0.6).m_22265_(); // Knockback resistance
    }

    @Override
    protected void m_8099_() {
        // Guard against registering the goals more than once
        if (hasRegisteredCustomGoals()) {
            // m_8099_ is also called from m_7378_ after loading. The flag stops a second call from
            // clearing the goals and adding them again.
            return;
        }
        setHasRegisteredCustomGoals(true);
        
        // The Zoglin defaults are cleared so the summon does not keep its vanilla behaviour of
        // attacking anything nearby.
        f_21345_.m_148096_(); // Clear default goals
        f_21346_.m_148096_(); // Clear default target goals

        // Priority 0: Charge at targets with a telegraph -> lock -> charge sequence
        chargeGoal = new InfernalChargeGoal(this);
        // At priority 0 the charge outranks following and melee. It claims MOVE, LOOK and TARGET,
        // so the lower goals pause while it runs.
        f_21345_.m_25352_(0, chargeGoal);
        
        // Priority 1: Follow owner
        f_21345_.m_25352_(1, new OwnerFollowGoal(1.0, 5.0F, 12.0F));

        // Priority 2: Melee Attack (when in range)
        f_21345_.m_25352_(2, new MeleeAttackGoal(this, 1.2, false));

        // Priority 3: Wander randomly
        f_21345_.m_25352_(3, new RandomStrollGoal(this, 0.8));

        // Priority 4: Look at nearby player
        f_21345_.m_25352_(4, new LookAtPlayerGoal(this, Player.class, 8.0F));

        // Priority 5: Random Look
        f_21345_.m_25352_(5, new RandomLookAroundGoal(this));

        // Priorities 0 and 1: Attack what the owner attacks and what attacks the owner
        // The owner UUID is read whenever a goal or filter checks it, so an owner set after goals
        // are registered is still seen. These goals do nothing while there is no owner.
        f_21346_.m_25352_(0, new OwnerHurtTargetGoal(this));
        f_21346_.m_25352_(1, new OwnerHurtByTargetGoal(this));
        
        // Priority 2: Retaliate when hurt
        f_21346_.m_25352_(2, new HurtByTargetGoal(this) {
            @Override
            public boolean m_8036_() {
                LivingEntity attacker = this.f_26135_.m_142581_();
                if (attacker == null) {
                    return false;
                }
                
                // Never retaliate against tamed animals
                if (attacker instanceof TamableAnimal && ((TamableAnimal) attacker).m_21824_()) {
                    return false;
                }
                
                // Never retaliate against another ZoglinSummonEntity
                if (attacker instanceof ZoglinSummonEntity) {
                    return false;
                }

                // Never retaliate against InfernalRaidBoss
                if (attacker.m_19880_().contains("InfernalRaidBoss")) {
                    return false;
                }
                
                // Check if attacker is a familiar summon owned by the same summoner
                if (FamiliarSummonHandler.hasFamiliarSummonData(attacker)) {
                    UUID attackerOwner = FamiliarSummonHandler.getOwnerUUID(attacker);
                    // If there is no owner, the owner UUID is null and equals() is false, so an unowned
                    // zoglin still retaliates against other summons.
                    if (attackerOwner != null && attackerOwner.equals(ZoglinSummonEntity.this.getOwnerUUID())) {
                        return false; // Don't retaliate against other summons from same owner
                    }
                }
                
                // The base HurtByTargetGoal checks run only after every exclusion above has
                // passed. The m_26044_ call on the result is kept as shown.
                return super.m_8036_();
            }
        }.m_26044_());
        
        // Priority 3: Target anything that isn't a player and is a Monster
        // Use a predicate to avoid targeting summoner's summons
        Predicate<LivingEntity> targetPredicate = (entity) -> {
            if (entity == null) return false;

            // Never target players
            if (entity instanceof Player) return false;

            // Never target InfernalRaidBoss
            if (entity.m_19880_().contains("InfernalRaidBoss")) return false;

            // Never target tamed animals
            if (entity instanceof TamableAnimal && ((TamableAnimal) entity).m_21824_()) return false;
            
            // Check if this is a familiar summon owned by the same summoner
            if (FamiliarSummonHandler.hasFamiliarSummonData(entity)) {
                UUID targetOwner = FamiliarSummonHandler.getOwnerUUID(entity);
                // Allow summons of other owners but block our own summons
                if (targetOwner != null && targetOwner.equals(getOwnerUUID())) {
                    return false;
                }
            }
            
            // NEVER target another Zoglin summon
            if (entity instanceof ZoglinSummonEntity) return false;

            // Only Monster instances get past the checks. Passive mobs and players are never
            // picked by this goal.
            return entity instanceof Monster;
        };
        // The 10 is the random check interval for NearestAttackableTargetGoal, so on average it
        // searches about once every 10 ticks rather than every tick.
        f_21346_.m_25352_(3, new NearestAttackableTargetGoal<>(this, Monster.class, 10, true, false, 
            targetPredicate));
    }

    @Override
    public void m_8119_() {
        // GHOST PREVENTION: Clear dead/invalid targets immediately
        clearDeadTarget();
        
        // Dead targets are cleared before the super tick runs, so the goals in that tick never act
        // on a stale target.
        super.m_8119_();

        // ===== CHARGE COOLDOWN TRACKING =====
        if (chargeAttemptCooldown > 0) {
            chargeAttemptCooldown--;
        }
        
        // This counter is never capped. At 20 ticks per second, an int would take years of
        // continuous ticking to overflow.
        ticksSinceLastCharge++;
        
        // Summon handling and particles run only on the server. f_46443_ is true on the client.
        if (!this.f_19853_.f_46443_) {
            handleTick();
            
            // INFERNAL INTENSITY: Random ambient particles
            if (f_19796_.nextInt(15) == 0 && this.f_19853_ instanceof ServerLevel serverLevel) {
                // nextInt(15)==0 gives about one ember every 15 ticks. It is spread ±0.75
                // horizontally and 0 to 2 vertically around the feet.
                serverLevel.m_8767_(ParticleTypes.f_123744_, this.m_20185_() + (f_19796_.nextDouble() - 0.5) * 1.5, this.m_20186_() + f_19796_.nextDouble() * 2.0, this.m_20189_() + (f_19796_.nextDouble() - 0.5) * 1.5, 1, 0.0, 0.05, 0.0, 0.0);
            }
        }
    }

    // GHOST PREVENTION: Prevent targeting RaidZoglinEntity
    @Override
    public void m_6710_(LivingEntity target) {
        // Never target RaidZoglinEntity
        if (target instanceof RaidZoglinEntity) {
            // Returning here leaves the current target unchanged, not cleared. The null check
            // below is needed because a null target clears it.
            return;
        }
        
        // Never target InfernalRaidBoss
        if (target != null && target.m_19880_().contains("InfernalRaidBoss")) {
            return;
        }
        
        super.m_6710_(target);
    }

    // GHOST PREVENTION: Comprehensive targeting and attack prevention
    public boolean m_7327_(Entity entity) {
        if (entity == null) return false;
        
        // Never attack ZoglinSummonEntity
        if (entity instanceof ZoglinSummonEntity) return false;
        
        // Check if it's a familiar summon owned by same owner
        if (entity instanceof LivingEntity && FamiliarSummonHandler.hasFamiliarSummonData((LivingEntity) entity)) {
            UUID targetOwner = FamiliarSummonHandler.getOwnerUUID((LivingEntity) entity);
            UUID ownerUUID = getOwnerUUID();
            if (targetOwner != null && targetOwner.equals(ownerUUID)) {
                return false; // Don't attack summons from same owner
            }
        }
        
        // Self-owned summons are filtered here as well as in the goals, because m_7327_ can be
        // reached through other paths, such as the vanilla zoglin attack.
        return super.m_7327_(entity);
    }
    
    // GHOST PREVENTION: Enhanced ally checking to prevent group aggro
    public boolean m_7307_(Entity entity) {
        if (entity instanceof ZoglinSummonEntity) {
            UUID thisOwner = this.getOwnerUUID();
            UUID otherOwner = ((ZoglinSummonEntity) entity).getOwnerUUID();
            
            // If either owner is null, the result falls through to the general ally check rather
            // than returning false.
            if (thisOwner != null && otherOwner != null) {
                return thisOwner.equals(otherOwner);
            }
        }
        
        // Check if the entity is allied to this summon
        return this.isAlliedToEntity(entity) || super.m_7307_(entity);
    }
    
    // GHOST PREVENTION: Restrict which entities can be targeted
    public boolean m_6779_(LivingEntity target) {
        // Never target RaidZoglinEntity
        if (target instanceof RaidZoglinEntity) {
            return false;
        }
        
        // Never target ZoglinSummonEntity
        if (target instanceof ZoglinSummonEntity) {
            return false;
        }
        
        // Use the interface method for general targeting prevention
        return this.canAttackTarget(target) && super.m_6779_(target);
    }
    
    // GHOST PREVENTION: Damage prevention for summoner's summons
    public boolean m_6469_(DamageSource source, float amount) {
        // Check if damage is from summoner's summon and prevent it
        if (this.getOwnerUUID() != null && this.shouldPreventDamageFrom(source.m_7639_())) {
            // Returning false means the hit is ignored entirely, with no damage and no knockback.
            // The check is skipped when there is no owner.
            return false; // No damage from summoner's summons
        }
        
        return super.m_6469_(source, amount);
    }
    
    // GHOST PREVENTION: Revenge targeting prevention
    public void m_6703_(LivingEntity entity) {
        // Prevent revenge against summoner's summons
        if (this.shouldPreventRevengeTarget(entity)) {
            return;
        }
        
        super.m_6703_(entity);
    }

    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        // Summon data is written after the vanilla fields into the same tag. readAdditionalData
        // must read it in the same way.
        this.saveAdditionalData(tag);
    }

    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        this.readAdditionalData(tag);
        
        // Ensure goals are registered after loading
        if (!this.f_19853_.m_5776_()) {
            // Goals are registered again on the server once the saved owner is restored. That way
            // the owner-dependent target goals see the loaded UUID.
            m_8099_();
        }
    }

    // Dismiss effects - optional override
    public String getDismissMessage(Player player) {
        return "Dismissed Infernal Zoglin!";
    }
    
    // Sound and particle effects - optional override
    public SoundEvent getDismissSound() {
        return SoundEvents.f_12595_;
    }
    
    public ParticleOptions getDismissParticle() {
        return ParticleTypes.f_123744_;
    }
    
    public ParticleOptions getTeleportParticle() {
        return ParticleTypes.f_123744_;
    }
    
    public InteractionResult m_7111_(Player player, Vec3 hitVector, InteractionHand hand) {
        // Only allow owner to interact to dismiss
        UUID ownerUUID = this.getOwnerUUID();
        // Only the owner, while sneaking, can reach handleInteraction. Every other click passes
        // through, so vanilla handling still applies.
        if (player.m_6144_() && ownerUUID != null && ownerUUID.equals(player.m_142081_())) {
            return handleInteraction(player, hitVector, hand);
        }
        return InteractionResult.PASS;
    }

    // Owner follow goal - simplified version focused only on following, no revenge conflicts
    private class OwnerFollowGoal extends Goal {
        private final double speedModifier;
        private final float stopDistance;
        private final float startDistance;
        
        private Player owner;

        private int timeToRecalcPath;

        public OwnerFollowGoal(double speedModifier, float stopDistance, float startDistance) {
            this.speedModifier = speedModifier;
            this.stopDistance = stopDistance;
            this.startDistance = startDistance;
            m_7021_(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
        }

        public boolean m_8036_() {
            UUID ownerUUID = getOwnerUUID();
            if (ownerUUID == null) {
                return false;
            }

            // m_46003_ looks the player up in this level only. An owner in another dimension
            // returns null, and the zoglin does not follow.
            owner = f_19853_.m_46003_(ownerUUID);
            if (owner == null || owner.m_5833_()) {
                return false;
            }

            // Only follow if we don't have a hostile target
            if (ZoglinSummonEntity.this.m_5448_() != null) {
                return false;
            }

            // Squared distances are compared to avoid a square root, for example 12 blocks
            // compares against 144.
            return m_20280_(owner) >= (double)(startDistance * startDistance);
        }

        public boolean m_8045_() {
            if (m_21573_().m_26571_()) {
                return false;
            }

            if (owner == null || !owner.m_6084_()) {
                return false;
            }

            // Stop following if we have a hostile target
            if (ZoglinSummonEntity.this.m_5448_() != null) {
                return false;
            }

            return m_20280_(owner) > (double)(stopDistance * stopDistance);
        }

        public void m_8056_() {
            timeToRecalcPath = 0;
        }

        public void m_8041_() {
            owner = null;
            m_21573_().m_26573_();
        }

        public void m_8037_() {
            if (owner == null) return;
            
            ZoglinSummonEntity.this.m_21563_().m_24960_(owner, 10.0F, ZoglinSummonEntity.this.m_8132_());
            // Paths are recalculated at most every 10 ticks. Pathing is expensive, and recomputing
            // every tick would also jitter.
            if (--timeToRecalcPath <= 0) {
                timeToRecalcPath = 10;
                if (!m_21573_().m_26572_() || m_21573_().m_26577_()) {
                    m_21573_().m_5624_(owner, speedModifier);
                }
            }
        }
    }

    // PRODDING SUPPORT: Attack what the owner attacks
    private class OwnerHurtTargetGoal extends TargetGoal {
        private LivingEntity ownerLastHurt;
        private int timestamp;

        public OwnerHurtTargetGoal(ZoglinSummonEntity zoglin) {
            super(zoglin, false);
        }

        public boolean m_8036_() {
            UUID ownerUUID = getOwnerUUID();
            if (ownerUUID == null) return false;
            
            Player owner = f_26135_.f_19853_.m_46003_(ownerUUID);
            if (owner == null) return false;
            
            this.ownerLastHurt = owner.m_21214_();
            if (this.ownerLastHurt == null) return false;
            
            // Never target players
            if (this.ownerLastHurt instanceof Player) return false;
            
            // Never target ZoglinSummonEntity
            if (this.ownerLastHurt instanceof ZoglinSummonEntity) return false;
            
            // Check if this is a familiar summon owned by the same summoner
            if (FamiliarSummonHandler.hasFamiliarSummonData(this.ownerLastHurt)) {
                UUID targetOwner = FamiliarSummonHandler.getOwnerUUID(this.ownerLastHurt);
                // Allow summons of other owners but block our own summons
                if (targetOwner != null && targetOwner.equals(ownerUUID)) {
                    return false;
                }
            }
            
            // Only attack monsters, or the entity that last hurt the owner
            if (!(this.ownerLastHurt instanceof Monster) && owner.m_142581_() != this.ownerLastHurt) return false;
            
            int ownerHurtTimer = owner.m_21215_();
            // The m_148353_ conditions are used here, which differ from the f_26872_ conditions
            // used for hurt-by targeting.
            return ownerHurtTimer != this.timestamp && m_26150_(this.ownerLastHurt, TargetingConditions.m_148353_());
        }

        public void m_8056_() {
            f_26135_.m_6710_(this.ownerLastHurt);
            UUID ownerUUID = getOwnerUUID();
            if (ownerUUID != null) {
                Player owner = f_26135_.f_19853_.m_46003_(ownerUUID);
                if (owner != null) {
                    // The timestamp is stored after the target is set, so the same hit does not
                    // retrigger canUse on the next check.
                    this.timestamp = owner.m_21215_();
                }
            }
            super.m_8056_();
        }
    }

    // Attack what attacks the owner
    private class OwnerHurtByTargetGoal extends TargetGoal {
        private LivingEntity ownerLastHurtBy;
        private int timestamp;

        public OwnerHurtByTargetGoal(ZoglinSummonEntity zoglin) {
            super(zoglin, false);
        }

        public boolean m_8036_() {
            UUID ownerUUID = getOwnerUUID();
            if (ownerUUID == null) return false;
            
            Player owner = f_26135_.f_19853_.m_46003_(ownerUUID);
            if (owner == null) return false;
            
            this.ownerLastHurtBy = owner.m_142581_();
            if (this.ownerLastHurtBy == null) return false;
            
            // Never target ZoglinSummonEntity
            if (this.ownerLastHurtBy instanceof ZoglinSummonEntity) return false;
            
            // Check if this is a familiar summon owned by the same summoner
            if (FamiliarSummonHandler.hasFamiliarSummonData(this.ownerLastHurtBy)) {
                UUID targetOwner = FamiliarSummonHandler.getOwnerUUID(this.ownerLastHurtBy);
                // Allow summons of other owners but block our own summons
                if (targetOwner != null && targetOwner.equals(ownerUUID)) {
                    return false;
                }
            }
            
            int ownerHurtByTimer = owner.m_21213_();
            return ownerHurtByTimer != this.timestamp && m_26150_(this.ownerLastHurtBy, TargetingConditions.f_26872_);
        }

        public void m_8056_() {
            f_26135_.m_6710_(this.ownerLastHurtBy);
            UUID ownerUUID = getOwnerUUID();
            if (ownerUUID != null) {
                Player owner = f_26135_.f_19853_.m_46003_(ownerUUID);
                if (owner != null) {
                    this.timestamp = owner.m_21213_();
                }
            }
            super.m_8056_();
        }
    }

    // INFERNAL CHARGE GOAL: Chains up to two charges before a longer cooldown
    static class InfernalChargeGoal extends Goal {
        private final ZoglinSummonEntity zoglin;

        // Charge state
        private int prep = 0;
        private Vec3 chargePos;
        private boolean charging = false;
        private boolean positionLocked = false;

        // Charge sequence timings
        private static final int PREP_TICKS = 25;        // Telegraph duration
        private static final int TRACKING_PHASE = 12;    // Track during first phase
        private static final int CHARGE_START = 5;       // Lock position before final phase
        private static final double CHARGE_DAMAGE = 12.0; // Powerful rush damage
        private static final double CHARGE_RANGE = 16.0; // Maximum initiation range
        private static final double AOE_RADIUS = 3.0;    // Charge impact radius

        InfernalChargeGoal(ZoglinSummonEntity zoglin) {
            this.zoglin = zoglin;
            m_7021_(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK, Goal.Flag.TARGET));
        }

        @Override
        public boolean m_8036_() {
            // Keep running while a charge is in progress
            if (prep > 0 || charging) return true;

            // Only check every 20 ticks (1 second)
            if (zoglin.f_19797_ % 20 != 0) return false;

            LivingEntity target = zoglin.m_5448_();
            if (target == null || !target.m_6084_()) return false;

            // Check if we're in cooldown from previous charge
            if (zoglin.chargeAttemptCooldown > 0) {
                return false;
            }

            // Check distance - don't charge if too close or too far
            double distance = zoglin.m_20270_(target);
            // Distance is in blocks. Under 4 is left to melee, and over 16 is outside the charge's
            // reach.
            if (distance < 4.0 || distance > CHARGE_RANGE) {
                return false;
            }

            // CHAIN CHARGING LOGIC - Zoglins can charge up to 2 times before cooldown
            if (zoglin.isChainCharging && zoglin.consecutiveCharges < MAX_CHAIN_CHARGES) {
                // Zoglin is chain charging - can always continue to next charge
                return true;
            }

            // Check if we've done max consecutive charges - enter cooldown
            if (zoglin.consecutiveCharges >= MAX_CHAIN_CHARGES) {
                zoglin.chargeAttemptCooldown = CHAIN_COOLDOWN_TICKS;
                zoglin.consecutiveCharges = 0;
                zoglin.isChainCharging = false;
                return false;
            }

            // First charge logic - 30% chance when in range
            return zoglin.m_21187_().nextFloat() < 0.3f;
        }

        @Override
        public void m_8056_() {
            prep = PREP_TICKS;
            chargePos = null;
            charging = false;
            positionLocked = false;

            // Stop current movement
            zoglin.m_21573_().m_26573_();
            // Velocity is zeroed so the telegraph happens standing still, and the locked position
            // is measured from a stationary start.
            zoglin.m_20256_(Vec3.f_82478_);

            // CHARGE TELEGRAPH SOUND
            if (zoglin.f_19853_ instanceof ServerLevel) {
                zoglin.f_19853_.m_6263_(null, zoglin.m_20185_(), zoglin.m_20186_(), zoglin.m_20189_(),
                    SoundEvents.f_12593_, SoundSource.HOSTILE, 1.0f, 0.8f);
            }
        }

        @Override
        public void m_8037_() {
            if (prep > 0) {
                // prep is decremented first, so prep 25 runs tracking from 24 down to 13.
                prep--;

                // INFERNAL CHARGE SEQUENCE
                // TRACKING PHASE - Track target position
                // LOCKING PHASE - Lock position and prepare

                if (prep > TRACKING_PHASE) {
                    // TRACKING PHASE - Follow target
                    LivingEntity target = zoglin.m_5448_();
                    if (target != null && target.m_6084_()) {
                        // Rotate toward target while preparing
                        MethodCreationFactory.makeEntityLookAt(zoglin, target);

                        // INFERNAL TRAIL
                        if (prep % 5 == 0) {
                            EffectCreationFactory.spawnParticlesAtEntity(zoglin, ParticleTypes.f_123762_, 3);
                        }
                    }
                } else if (prep > CHARGE_START) {
                    // LOCKING PHASE - Lock the charge position
                    if (!positionLocked) {
                        LivingEntity target = zoglin.m_5448_();
                        // If the target is gone during locking, chargePos stays null and
                        // executeCharge ends the goal without charging.
                        if (target != null && target.m_6084_()) {
                            chargePos = target.m_20182_();
                            positionLocked = true;

                            // Mark the locked position with particles and a sound
                            if (zoglin.f_19853_ instanceof ServerLevel serverLevel) {
                                serverLevel.m_8767_(ParticleTypes.f_123756_,
                                        chargePos.f_82479_, chargePos.f_82480_ + 0.1, chargePos.f_82481_,
                                        15, 1.0, 0.1, 1.0, 0.02);
                                zoglin.f_19853_.m_6263_(null, chargePos.f_82479_, chargePos.f_82480_, chargePos.f_82481_,
                                        SoundEvents.f_12596_, SoundSource.HOSTILE, 1.0f, 1.5f);
                            }
                        }
                    }

                    // Charge target lock indicator
                    if (prep % 2 == 0) {
                        EffectCreationFactory.spawnParticlesAtEntity(zoglin, ParticleTypes.f_123755_, 6);
                    }
                } else {
                    // INITIATE CHARGE (prep <= CHARGE_START)
                    executeCharge();
                }
            } else if (charging && !zoglin.m_21573_().m_26572_()) {
                // Charge complete
                m_8041_();
            }
        }

        private void executeCharge() {
            if (chargePos == null) {
                m_8041_();
                return;
            }

            charging = true;

            // Calculate charge direction to locked position
            Vec3 direction = chargePos.m_82546_(zoglin.m_20182_()).m_82541_();
            
            // Apply charge velocity
            double speed = 1.5; // Powerful rush
            zoglin.m_20256_(direction.m_82490_(speed));
            
            // Navigation assist
            zoglin.m_21573_().m_26519_(chargePos.f_82479_, chargePos.f_82480_, chargePos.f_82481_, 2.0);
            
            // LAUNCH EFFECTS
            if (zoglin.f_19853_ instanceof ServerLevel serverLevel) {
                // LAUNCH PARTICLES
                serverLevel.m_8767_(ParticleTypes.f_123744_,
                        zoglin.m_20185_(), zoglin.m_20186_() + 0.5, zoglin.m_20189_(), 
                        8, 0.3, 0.3, 0.3, 0.1);

                // LAUNCH SOUND
                zoglin.f_19853_.m_6263_(null, zoglin.m_20185_(), zoglin.m_20186_(), zoglin.m_20189_(),
                    SoundEvents.f_12594_, SoundSource.HOSTILE, 1.2f, 0.7f);
            }

            // INFERNAL RUSH DAMAGE LOGIC
            // Damage monsters along the charge path
            AABB chargePath = zoglin.m_142469_().m_82369_(direction.m_82490_(AOE_RADIUS * 1.0));
            List<LivingEntity> targets = zoglin.f_19853_.m_6443_(LivingEntity.class, chargePath,
                    entity -> entity != zoglin && entity instanceof Monster && entity.m_6084_());

            // Get zoglin's owner for ally checking
            UUID zoglinOwner = zoglin.getOwnerUUID();

            for (LivingEntity target : targets) {
                // CRITICAL: Skip allied summons
                if (FamiliarSummonHandler.hasFamiliarSummonData(target)) {
                    UUID targetOwner = FamiliarSummonHandler.getOwnerUUID(target);
                    if (targetOwner != null && targetOwner.equals(zoglinOwner)) {
                        continue; // Skip allies
                    }
                }
                
                // Charge hit - direct damage
                target.m_6469_(DamageSource.m_19370_(zoglin), (float) CHARGE_DAMAGE);

                // INFERNAL KNOCKBACK
                Vec3 knockback = target.m_20182_().m_82546_(zoglin.m_20182_()).m_82541_().m_82490_(1.2);
                // Horizontal push is 1.2 blocks per tick away from the zoglin, plus 0.3 upward,
                // added to the target's current motion.
                target.m_20256_(target.m_20184_().m_82520_(knockback.f_82479_, 0.3, knockback.f_82481_));

                // Brief ignition effect
                target.m_20254_(3);

                // IMPACT PARTICLES
                if (zoglin.f_19853_ instanceof ServerLevel serverLevel) {
                    serverLevel.m_8767_(ParticleTypes.f_123756_,
                            target.m_20185_(), target.m_20186_() + 0.5, target.m_20189_(), 
                            12, 0.5, 0.5, 0.5, 0.05);
                }
            }

            // Check if we reached the lock position
            Vec3 zoglinPos = zoglin.m_20182_();
            // This is measured at launch, so the AOE fires only when the lock point was already
            // under 3 blocks away.
            if (zoglinPos.m_82554_(chargePos) < AOE_RADIUS) {
                // AOE DAMAGE AT LOCK POINT
                performAOEAttack();
            }

            // CHAIN CHARGING MANAGEMENT
            // Increment consecutive charges
            zoglin.consecutiveCharges++;
            zoglin.ticksSinceLastCharge = 0;
            
            // This counter drives the 120-tick pause after two charges or a 20-tick gap between
            // the first and second charge.
            if (zoglin.consecutiveCharges >= MAX_CHAIN_CHARGES) {
                // Two charges done - enter cooldown
                zoglin.chargeAttemptCooldown = CHAIN_COOLDOWN_TICKS;
                zoglin.isChainCharging = false;  // Break chain
                zoglin.consecutiveCharges = 0;
            } else {
                // Allow chain charging - short cooldown before the next charge
                zoglin.chargeAttemptCooldown = RAPID_CHARGE_COOLDOWN;
                zoglin.isChainCharging = true;
            }
            
            // End the telegraph; the goal ends once navigation to the locked point completes
            prep = 0;
        }

        private void performAOEAttack() {
            // Radial damage around the zoglin at the end of the charge
            AABB aoeArea = new AABB(zoglin.m_142538_()).m_82400_(AOE_RADIUS);
            List<LivingEntity> aoeTargets = zoglin.f_19853_.m_6443_(LivingEntity.class, aoeArea,
                    entity -> entity != zoglin && entity instanceof Monster && entity.m_6084_());

            UUID zoglinOwner = zoglin.getOwnerUUID();

            for (LivingEntity target : aoeTargets) {
                // Skip allies
                if (FamiliarSummonHandler.hasFamiliarSummonData(target)) {
                    UUID targetOwner = FamiliarSummonHandler.getOwnerUUID(target);
                    if (targetOwner != null && targetOwner.equals(zoglinOwner)) {
                        continue;
                    }
                }

                // AOE damage (reduced from main charge)
                target.m_6469_(DamageSource.m_19370_(zoglin), (float) (CHARGE_DAMAGE * 0.6));
                
                // Brief ignition
                target.m_20254_(2);
            }

            // Visual impact effect
            if (zoglin.f_19853_ instanceof ServerLevel serverLevel) {
                // Ring of particles
                EffectCreationFactory.createParticleRing(serverLevel,
                    zoglin.m_20182_().m_82520_(0, 0.1, 0),
                    ParticleTypes.f_123756_,
                    (float) AOE_RADIUS, 20, 0.1F);
                    
                // Impact sound
                zoglin.f_19853_.m_6263_(null, zoglin.m_20185_(), zoglin.m_20186_(), zoglin.m_20189_(),
                    SoundEvents.f_11913_, SoundSource.HOSTILE, 0.8f, 1.2f);
            }
        }

        @Override
        public void m_8041_() {
            prep = 0;
            charging = false;
            chargePos = null;
            positionLocked = false;
            // Zeroing momentum means a charge stopped early does not keep sliding.
            zoglin.m_20256_(Vec3.f_82478_); // Stop momentum
        }

        @Override
        public boolean m_8045_() {
            return prep > 0 || charging;
        }
    }

}
