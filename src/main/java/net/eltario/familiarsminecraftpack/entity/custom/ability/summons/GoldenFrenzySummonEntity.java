/*
 * Runs a summoned companion that stays passive until its owner hands it a gold block, then turns
 * into a timed, stronger fighter. The constructor and the m_8099_ override set up the calm state:
 * base stats, empty hand and follow/wander goals. activateFrenzy swaps in boosted stats, a gold
 * sword and combat goals, and the per-tick override counts frenzyDuration down until endFrenzy
 * restores the calm setup. The fields isInFrenzy, frenzyDuration and killCount are the shared
 * state. They are written to and read from the tag, so a reloaded entity rebuilds the same mode
 * and goals.
 */
package net.eltario.familiarsminecraftpack.entity.custom.ability.summons;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.TextComponent;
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
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.monster.Slime;
import net.minecraft.world.entity.monster.ZombifiedPiglin;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.eltario.familiarsreimaginedapi.familiars.util.interfaces.IFamiliarSummon;

public class GoldenFrenzySummonEntity extends ZombifiedPiglin implements IFamiliarSummon {

    // Configuration constants
    private static final int FRENZY_DURATION_TICKS = 1200; // 60 seconds (20 TPS * 60)
    private static final double BASE_MAX_HEALTH = 40.0D;
    private static final double BASE_ATTACK_DAMAGE = 8.0D;
    private static final double BASE_MOVEMENT_SPEED = 0.25D;
    /**
     * Both multipliers scale the base values rather than the current attribute, so activating
     * twice can't stack: speed becomes 0.25 × 1.5 = 0.375 and damage 8 × 2 = 16.
     */
    private static final double FRENZY_SPEED_MULTIPLIER = 1.5D;
    private static final double FRENZY_DAMAGE_MULTIPLIER = 2.0D;

    // Particle timers
    private static final int PARTICLE_INTERVAL = 30;
    /**
     * Both intervals test the same tick counter, so in frenzy a tick such as 30 or 60 runs both
     * the ambient and the frenzy effects.
     */
    private static final int FRENZY_PARTICLE_INTERVAL = 10;

    // Frenzy state
    private boolean isInFrenzy = false;
    /**
     * Remaining frenzy time in ticks; it is set to FRENZY_DURATION_TICKS on activation and counted
     * down only while isInFrenzy is true.
     */
    private int frenzyDuration = 0;
    /**
     * Raised on each frenzy kill and reset to 0 when frenzy ends; it is also kept in the saved
     * tag.
     */
    private int killCount = 0;

    public GoldenFrenzySummonEntity(EntityType<? extends ZombifiedPiglin> entityType, Level level) {
        super(entityType, level);
        // The calm name set here is the same one endFrenzy puts back.
        this.m_6593_(new TextComponent("Golden Companion"));
        this.m_20340_(true);
        this.m_21530_();

        // Set base stats
        this.m_21051_(Attributes.f_22276_).m_22100_(BASE_MAX_HEALTH);
        this.m_21051_(Attributes.f_22281_).m_22100_(BASE_ATTACK_DAMAGE);
        this.m_21051_(Attributes.f_22279_).m_22100_(BASE_MOVEMENT_SPEED);
        // Health is set only after the max-health attribute is raised to 40, so it starts full at
        // 40.
        this.m_21153_((float)BASE_MAX_HEALTH);

        // Start unarmed for passive behavior
        this.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
    }

    /**
     * Sets the attributes for the summoned zombified piglin entity.
     */
    public static AttributeSupplier setAttributes() {
        // Uses the same base constants the constructor writes, so the registered defaults and the
        // per-instance values agree.
        return ZombifiedPiglin.m_21552_()
                .m_22268_(Attributes.f_22276_, BASE_MAX_HEALTH)
                .m_22268_(Attributes.f_22281_, BASE_ATTACK_DAMAGE)
                .m_22268_(Attributes.f_22279_, BASE_MOVEMENT_SPEED)
                .m_22266_(Attributes.f_22287_)
                .m_22265_();
    }

    public void setOwner(Player owner) {
        this.initializeSummon(owner);
    }

    /**
     * Registers peaceful follow behavior when frenzy is off.
     */
    @Override
    protected void m_8099_() {
        // The flag stops the calm goals from being rebuilt on every call; endFrenzy clears it
        // before calling this method so that the rebuild does happen.
        if (this.hasRegisteredCustomGoals()) {
            return;
        }

        this.setHasRegisteredCustomGoals(true);

        // Both goal selectors are emptied first, so anything the superclass registered is dropped
        // and only follow (priority 1) and limited wander (priority 3) remain.
        this.f_21345_.m_148096_();
        this.f_21346_.m_148096_();

        this.f_21345_.m_25352_(1, this.createOwnerFollowGoal());
        this.f_21345_.m_25352_(3, this.createLimitedWanderGoal());
    }

    @Override
    public void m_8119_() {
        super.m_8119_();

        // While calm, m_6710_ is given null on every tick, so any target picked up by inherited
        // logic lasts at most one tick.
        if (!this.isInFrenzy) {
            this.m_6710_(null);
        } else {
            this.clearDeadTarget();
        }

        this.handleTick();

        // Duration countdown and particle spawning run only where f_46443_ is false; the target
        // handling and handleTick above run on both sides.
        if (!this.f_19853_.f_46443_) {
            // Handle frenzy duration
            if (this.isInFrenzy) {
                this.frenzyDuration--;
                // Using <= 0 rather than == 0 also ends a frenzy loaded with a zero or negative
                // saved duration.
                if (this.frenzyDuration <= 0) {
                    this.endFrenzy();
                }
            }

            // Ambient particles
            if (this.f_19797_ % PARTICLE_INTERVAL == 0) {
                // Runs every 30 ticks in either mode; createAmbientEffects picks the particle
                // style from isInFrenzy.
                this.createAmbientEffects();
            }

            // Frenzy-specific effects
            if (this.isInFrenzy && this.f_19797_ % FRENZY_PARTICLE_INTERVAL == 0) {
                this.createFrenzyEffects();
            }
        }
    }

    /**
     * Called when this golden companion attacks a target.
     */
    @Override
    public boolean m_7327_(Entity target) {
        // The superclass attack runs first, and the extra effects apply only when it reports a hit
        // on a living target while in frenzy.
        boolean result = super.m_7327_(target);

        if (result && target instanceof LivingEntity livingTarget) {
            if (this.isInFrenzy) {
                // Frenzy attack effects
                if (this.f_19853_ instanceof ServerLevel serverLevel) {
                    serverLevel.m_8767_(ParticleTypes.f_123797_,
                            target.m_20185_(), target.m_20186_() + target.m_20206_() / 2.0f,
                            target.m_20189_(), 8, 0.3, 0.3, 0.3, 0.1);
                }

                this.f_19853_.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                        SoundEvents.f_12313_, SoundSource.HOSTILE, 0.5F, 1.2F);

                // Life steal on kill
                if (livingTarget.m_21223_() <= 0) {
                    // The target's value is read after the hit, so a result of 0 or below counts
                    // as a kill: the companion gains a flat 4.0 and killCount goes up.
                    float healAmount = 4.0F;
                    this.m_5634_(healAmount);
                    this.killCount++;

                    // Kill effects
                    if (this.f_19853_ instanceof ServerLevel serverLevel) {
                        serverLevel.m_8767_(ParticleTypes.f_123750_,
                                this.m_20185_(), this.m_20186_() + 1.0, this.m_20189_(),
                                5, 0.3, 0.3, 0.3, 0.1);
                    }
                }
            }
        }

        return result;
    }

    @Override
    public boolean m_7307_(Entity entity) {
        if (entity instanceof GoldenFrenzySummonEntity other) {
            // When both companions have an owner UUID, the answer is decided here alone: same
            // owner means allied, different owners means not, with no fallback to the checks
            // below.
            if (this.getOwnerUUID() != null && other.getOwnerUUID() != null) {
                return this.getOwnerUUID().equals(other.getOwnerUUID());
            }
        }
        // Reached for every other entity, or when either owner UUID is null.
        return this.isAlliedToEntity(entity) || super.m_7307_(entity);
    }

    @Override
    public boolean m_6779_(LivingEntity target) {
        // No companion of this type is ever a valid target, whoever owns it, before
        // canAttackTarget is asked.
        if (target instanceof GoldenFrenzySummonEntity) {
            return false;
        }

        return this.canAttackTarget(target);
    }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        // Damage from a source whose entity shouldPreventDamageFrom rejects returns false before
        // the superclass applies any of it.
        if (this.shouldPreventDamageFrom(source.m_7639_())) {
            return false;
        }

        return super.m_6469_(source, amount);
    }

    @Override
    public void m_6703_(LivingEntity entity) {
        // Returning early skips the superclass, so an entity rejected here is never recorded by
        // m_6703_.
        if (this.shouldPreventRevengeTarget(entity)) {
            return;
        }
        super.m_6703_(entity);
    }

    /**
     * Adds aggressive goals for frenzy mode.
     */
    private void addFrenzyGoals() {
        // Clears both selectors, so the calm goals are replaced rather than added to.
        this.f_21345_.m_148096_();
        this.f_21346_.m_148096_();
        // The flag is dropped while the selectors are rebuilt and set back to true at the end, so
        // a later m_8099_ call returns early instead of wiping the combat goals.
        this.setHasRegisteredCustomGoals(false);

        // Follow owner but prioritize combat
        this.f_21345_.m_25352_(1, this.createOwnerFollowGoal());

        // Aggressive melee attack
        this.f_21345_.m_25352_(2, new MeleeAttackGoal(this, 1.5D, false));

        this.f_21345_.m_25352_(3, this.createLimitedWanderGoal());

        // Target finding goals
        this.f_21346_.m_25352_(1, this.createOwnerHurtTargetGoal());
        this.f_21346_.m_25352_(2, this.createOwnerHurtByTargetGoal());
        // Priorities 3 and 4 search for Monster and Slime instances, both passing
        // this::canAttackTarget as the filter; owner-related target goals come first at priorities
        // 1 and 2.
        this.f_21346_.m_25352_(3, new NearestAttackableTargetGoal<>(this, Monster.class, 10, true, false, this::canAttackTarget));
        this.f_21346_.m_25352_(4, new NearestAttackableTargetGoal<>(this, Slime.class, 10, true, false, this::canAttackTarget));

        this.f_21346_.m_25352_(5, this.createHurtByTargetGoal());

        this.setHasRegisteredCustomGoals(true);
        this.m_21561_(true); // Mark as aggressive
    }

    /**
     * Activates frenzy mode for this golden companion.
     */
    public void activateFrenzy() {
        // A call while already in frenzy does nothing, so it neither resets the timer nor replays
        // the effects.
        if (!this.isInFrenzy) {
            this.isInFrenzy = true;
            // Starts the countdown at 1200 ticks, which the per-tick override lowers by one until
            // endFrenzy runs.
            this.frenzyDuration = FRENZY_DURATION_TICKS;

            // Upgrade custom name
            this.m_6593_(new TextComponent("Frenzied Golden Warrior"));

            // Equip gold sword
            this.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(Items.f_42433_));

            // Boost movement speed
            this.m_21051_(Attributes.f_22279_).m_22100_(BASE_MOVEMENT_SPEED * FRENZY_SPEED_MULTIPLIER);

            // Boost attack damage
            this.m_21051_(Attributes.f_22281_).m_22100_(BASE_ATTACK_DAMAGE * FRENZY_DAMAGE_MULTIPLIER);

            // Add frenzy goals
            this.addFrenzyGoals();

            // Activation effects
            this.createFrenzyActivationEffects();
        }
    }

    /**
     * Ends frenzy mode and returns to peaceful state.
     */
    private void endFrenzy() {
        // The guard makes a second call harmless; the per-tick override only calls this while
        // isInFrenzy is true.
        if (this.isInFrenzy) {
            this.isInFrenzy = false;
            this.frenzyDuration = 0;
            this.killCount = 0;

            // Restore peaceful name
            this.m_6593_(new TextComponent("Golden Companion"));

            // Remove weapon
            this.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);

            // Restore movement speed
            this.m_21051_(Attributes.f_22279_).m_22100_(BASE_MOVEMENT_SPEED);

            // Restore attack damage - no health changes
            this.m_21051_(Attributes.f_22281_).m_22100_(BASE_ATTACK_DAMAGE);

            // Clear aggression
            this.m_6710_(null);
            this.m_21561_(false);

            // Reset goals to peaceful state
            this.f_21345_.m_148096_();
            this.f_21346_.m_148096_();
            // The flag must be false before m_8099_ is called, or that method would return early
            // and leave both selectors empty.
            this.setHasRegisteredCustomGoals(false);
            this.m_8099_();

            // End effects
            this.createFrenzyEndEffects();
        }
    }

    public InteractionResult m_7111_(Player player, Vec3 hitVector, InteractionHand hand) {
        // Only the owner gets a response; when getOwnerUUID is null the equals check is false and
        // the method returns PASS.
        if (player.m_142081_().equals(this.getOwnerUUID())) {
            ItemStack itemInHand = player.m_21120_(hand);

            if (player.m_6144_()) { // shift-click
                // The shift check comes first, so holding a gold block while sneaking goes to
                // handleInteraction and doesn't start a frenzy.
                return this.handleInteraction(player, hitVector, hand);
            } else if (this.isGoldItem(itemInHand) && !this.isInFrenzy) {
                // Activate frenzy!
                if (!player.m_7500_()) {
                    // One block is consumed unless m_7500_ is true for the player.
                    itemInHand.m_41774_(1);
                }
                this.activateFrenzy();
                player.m_6352_(new TextComponent("Your golden companion enters a frenzy!"),
                        player.m_142081_());
                return InteractionResult.SUCCESS;
            } else if (this.isInFrenzy) {
                // Integer division rounds down: 1199 remaining ticks become 59 seconds, and
                // anything under 20 ticks shows 0.
                int secondsLeft = this.frenzyDuration / 20;
                player.m_6352_(new TextComponent("Frenzy duration: " + secondsLeft + " seconds"),
                        player.m_142081_());
                return InteractionResult.SUCCESS;
            } else {
                player.m_6352_(new TextComponent("Use a Gold Block to activate frenzy, or Shift+Right-Click to dismiss."),
                        player.m_142081_());
                return InteractionResult.SUCCESS;
            }
        }
        return InteractionResult.PASS;
    }

    /**
     * Creates effects when frenzy is activated.
     */
    private void createFrenzyActivationEffects() {
        if (this.f_19853_ instanceof ServerLevel serverLevel) {
            // Burst of particles
            serverLevel.m_8767_(ParticleTypes.f_123797_,
                    this.m_20185_(), this.m_20186_() + 1.0, this.m_20189_(),
                    30, 1.0, 1.0, 1.0, 0.2);

            // Power flames
            serverLevel.m_8767_(ParticleTypes.f_123744_,
                    this.m_20185_(), this.m_20186_() + 1.0, this.m_20189_(),
                    20, 0.5, 0.5, 0.5, 0.1);
        }

        // The sound is requested on whichever side calls this, while the particles are only sent
        // from a ServerLevel.
        this.f_19853_.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                SoundEvents.f_12240_, SoundSource.HOSTILE, 1.0F, 0.8F);
    }

    /**
     * Creates effects when frenzy ends.
     */
    private void createFrenzyEndEffects() {
        if (this.f_19853_ instanceof ServerLevel serverLevel) {
            // Gentle fade effect
            serverLevel.m_8767_(ParticleTypes.f_123755_,
                    this.m_20185_(), this.m_20186_() + 1.0, this.m_20189_(),
                    15, 0.5, 0.5, 0.5, 0.05);
        }

        this.f_19853_.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                SoundEvents.f_12245_, SoundSource.HOSTILE, 0.8F, 1.0F);
    }

    /**
     * Creates ambient effects based on current state.
     */
    private void createAmbientEffects() {
        if (this.f_19853_ instanceof ServerLevel serverLevel) {
            // In frenzy, one particle appears somewhere within ±0.4 horizontally and 0 to 1.8 up
            // from the entity's position on each 30-tick pass.
            if (this.isInFrenzy) {
                // Aggressive effects
                serverLevel.m_8767_(ParticleTypes.f_123797_,
                        this.m_20185_() + (this.f_19796_.nextDouble() - 0.5) * 0.8,
                        this.m_20186_() + this.f_19796_.nextDouble() * 1.8,
                        this.m_20189_() + (this.f_19796_.nextDouble() - 0.5) * 0.8,
                        1, 0.0, 0.1, 0.0, 0.02);
            } else {
                // Calm effects
                if (this.f_19796_.nextDouble() < 0.3) {
                    // The calm particle appears on about 30% of the 30-tick passes, within ±0.3
                    // horizontally and 0 to 1.5 up.
                    serverLevel.m_8767_(ParticleTypes.f_123748_,
                            this.m_20185_() + (this.f_19796_.nextDouble() - 0.5) * 0.6,
                            this.m_20186_() + this.f_19796_.nextDouble() * 1.5,
                            this.m_20189_() + (this.f_19796_.nextDouble() - 0.5) * 0.6,
                            1, 0.0, 0.05, 0.0, 0.01);
                }
            }
        }
    }

    /**
     * Creates intense frenzy effects.
     */
    private void createFrenzyEffects() {
        // One particle per 10-tick pass, spread ±0.5 horizontally and 0 to 2.0 up.
        if (this.f_19853_ instanceof ServerLevel serverLevel) {
            // Intense flames
            serverLevel.m_8767_(ParticleTypes.f_123744_,
                    this.m_20185_() + (this.f_19796_.nextDouble() - 0.5),
                    this.m_20186_() + this.f_19796_.nextDouble() * 2.0,
                    this.m_20189_() + (this.f_19796_.nextDouble() - 0.5),
                    1, 0.0, 0.05, 0.0, 0.01);
        }
    }

    /**
     * Saves additional data to NBT.
     */
    @Override
    public void m_7380_(CompoundTag tag) {
        // The interface's data is written before the frenzy fields, under separate keys.
        super.m_7380_(tag);
        this.saveAdditionalData(tag); // IFamiliarSummon data
        // These three keys must match the ones m_7378_ reads back.
        tag.m_128379_("IsInFrenzy", this.isInFrenzy);
        tag.m_128405_("FrenzyDuration", this.frenzyDuration);
        tag.m_128405_("KillCount", this.killCount);
    }

    /**
     * Reads additional data from NBT.
     */
    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        this.readAdditionalData(tag); // IFamiliarSummon data

        // Only the raw fields come back from the tag; the name, weapon, stats and goals that go
        // with frenzy are reapplied below.
        this.isInFrenzy = tag.m_128471_("IsInFrenzy");
        this.frenzyDuration = tag.m_128451_("FrenzyDuration");
        this.killCount = tag.m_128451_("KillCount");

        // Goal and stat rebuilding is skipped when m_5776_ is true, so only the other side
        // reapplies the saved mode.
        if (!this.f_19853_.m_5776_()) {
            // The calm goals are built first; when the saved state is frenzy, addFrenzyGoals then
            // clears and replaces them.
            this.m_8099_();
            if (this.isInFrenzy) {
                this.m_6593_(new TextComponent("Frenzied Golden Warrior"));
                this.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(Items.f_42433_));
                this.m_21051_(Attributes.f_22279_).m_22100_(BASE_MOVEMENT_SPEED * FRENZY_SPEED_MULTIPLIER);
                this.m_21051_(Attributes.f_22281_).m_22100_(BASE_ATTACK_DAMAGE * FRENZY_DAMAGE_MULTIPLIER);
                this.addFrenzyGoals();
            }
        }
    }

    // IFamiliarSummon interface overrides
    @Override
    public double getCombatRangeFromOwnerSquared() {
        // Squared distances: 4096 is 64 × 64 and 1024 is 32 × 32, so a frenzied companion may
        // fight twice as far from its owner.
        return this.isInFrenzy ? 4096.0D : 1024.0D; // Different ranges for frenzy vs peaceful
    }

    @Override
    public String getDismissMessage(Player player) {
        return "Dismissed your Golden Companion!";
    }

    @Override
    public SoundEvent getDismissSound() {
        return SoundEvents.f_12245_;
    }

    @Override
    public ParticleOptions getDismissParticle() {
        return ParticleTypes.f_123759_;
    }

    @Override
    public ParticleOptions getTeleportParticle() {
        return ParticleTypes.f_123748_;
    }

    /**
     * Checks if an item is a gold block.
     */
    private boolean isGoldItem(ItemStack stack) {
        // Only an exact item match counts; any other item makes the interaction fall through to
        // the duration or hint message.
        return stack.m_41720_() == Items.f_41912_; // Gold Block
    }
}
