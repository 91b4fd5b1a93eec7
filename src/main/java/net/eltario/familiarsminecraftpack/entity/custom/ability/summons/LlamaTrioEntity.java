/*
 * Defines a llama familiar that takes its shared behaviour from IFamiliarSummon and adds one
 * ranged goal of its own. That shared behaviour covers the standard goals, tick handling, damage
 * and revenge filtering, save and load, and interaction. The goal runs only while m_5448_ is
 * non-null and the player whose UUID m_30615_ returns is found in the level within a squared
 * distance of 64.0. While it runs, it counts ticks of sight and fires a custom spit on a cooldown
 * once sight has held long enough. The spit passes through the owner, tamed animals and same-owner
 * familiars, and applies 1 damage plus three effects to a living entity it hits. After loading,
 * goals are registered again on the server side.
 */
package net.eltario.familiarsminecraftpack.entity.custom.ability.summons;

import java.util.EnumSet;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.animal.horse.Llama;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.LlamaSpit;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;
import net.eltario.familiarsreimaginedapi.familiars.handler.FamiliarSummonHandler;
import net.eltario.familiarsreimaginedapi.familiars.util.interfaces.IFamiliarSummon;

/**
 * Llama supplies the base entity, and IFamiliarSummon supplies the helper methods called below,
 * such as registerStandardGoals, handleTick, clearDeadTarget and the damage and target filters.
 */
public class LlamaTrioEntity extends Llama implements IFamiliarSummon {

    public LlamaTrioEntity(EntityType<? extends Llama> entityType, Level level) {
        super(entityType, level);
    }

    /**
     * Built fresh on each call, starting from the Mob.m_21552_() supplier and overriding three
     * attribute values.
     */
    public static AttributeSupplier setAttributes() {
        return Mob.m_21552_()
                .m_22268_(Attributes.f_22276_, 30.0)
                .m_22268_(Attributes.f_22279_, 0.20)
                .m_22268_(Attributes.f_22277_, 40.0)
                .m_22265_();
    }

    // ==================== AI GOALS ====================

    @Override
    protected void m_8099_() {
        // The shared familiar goals go in first. The spit goal is then added to the same selector
        // f_21345_ at priority 2, so where it ranks against the shared goals depends on their
        // priorities.
        registerStandardGoals();  // Familiar AI
        f_21345_.m_25352_(2, new LlamaSpitGoal(this));  // Custom spit attack
    }

    // Custom attack goal that uses spit instead of melee
    private class LlamaSpitGoal extends Goal {
        /**
         * Holds the entity passed in by m_8099_, which is this same llama; the anonymous spit
         * class below also reads it.
         */
        private final LlamaTrioEntity llama;
        /**
         * Ticks left before the next spit. It starts at -1, so the first qualifying tick fires at
         * once, because -1 <= 0.
         */
        private int attackTime = -1;
        /**
         * Signed counter: positive values count consecutive ticks with sight of the target, and
         * values at or below zero count ticks without it.
         */
        private int seeTime;

        public LlamaSpitGoal(LlamaTrioEntity llama) {
            this.llama = llama;
            // Only the LOOK flag is claimed, so goals that use other flags can still run alongside
            // this one; m_8037_ turns the head itself.
            this.m_7021_(EnumSet.of(Goal.Flag.LOOK));
        }

        /**
         * The goal starts only if all three checks pass: a non-null m_5448_, a non-null owner
         * UUID, and a player with that UUID found by m_46003_ within squared distance 64.0. The
         * value 64.0 is written out here rather than read from getCombatRangeFromOwnerSquared.
         */
        public boolean m_8036_() {
            // Check if we have a target
            if (this.llama.m_5448_() == null) return false;

            // Check if we have an owner
            UUID ownerUUID = this.llama.m_30615_();
            if (ownerUUID == null) return false;

            Player owner = this.llama.f_19853_.m_46003_(ownerUUID);
            if (owner == null) return false;

            // Check if we're within 8 blocks of owner
            return this.llama.m_20280_(owner) <= 64.0;
        }

        /**
         * Repeats the start checks on every tick, so the goal ends as soon as any one of them
         * fails.
         */
        public boolean m_8045_() {
            // Check if we have a target
            if (this.llama.m_5448_() == null) return false;

            // Check if we have an owner
            UUID ownerUUID = this.llama.m_30615_();
            if (ownerUUID == null) return false;

            Player owner = this.llama.f_19853_.m_46003_(ownerUUID);
            if (owner == null) return false;

            // Check if we're still within 8 blocks of owner
            return this.llama.m_20280_(owner) <= 64.0;
        }

        public void m_8037_() {
            // Null safety checks
            LivingEntity livingentity = this.llama.m_5448_();
            // The same guards run again so this method never works with a null. A failed guard
            // skips the tick and leaves seeTime and attackTime as they were.
            if (livingentity == null) return;

            UUID ownerUUID = this.llama.m_30615_();
            if (ownerUUID == null) return;

            Player owner = this.llama.f_19853_.m_46003_(ownerUUID);
            if (owner == null) return;

            // Check distance to owner
            if (this.llama.m_20280_(owner) > 64.0) {
                // Too far from owner, stop attacking
                return;
            }

            boolean canSee = this.llama.m_21574_().m_148306_(livingentity);
            boolean hasSeenTimeout = this.seeTime > 0;
            // When sight changes, seeTime is reset to 1 (now seeing) or 0 (now blind) before the
            // step below. Example: at -7 with sight regained, it becomes 1 and then 2; at 10 with
            // sight lost, it becomes 0 and then -1.
            if (canSee != hasSeenTimeout) {
                this.seeTime = canSee ? 1 : 0;
            }

            if (canSee) {
                ++this.seeTime;
            } else {
                --this.seeTime;
            }

            // Faces the target on every running tick, even on ticks with no spit, passing 30.0F as
            // both limits.
            this.llama.m_21563_().m_24960_(livingentity, 30.0F, 30.0F);

            // Spit if we can see the target for at least 5 ticks
            if (canSee && this.seeTime >= 5) {
                // The cooldown only counts down while the target is visible and seeTime is at
                // least 5; out of sight it stays frozen. From a fresh goal, the first shot comes
                // on the fourth visible tick, since seeTime goes 2, 3, 4, 5. After that the count
                // runs 40 down to 0, so shots come 41 visible ticks apart.
                if (this.attackTime <= 0) {
                    // Reset cooldown to 40 ticks (2 seconds)
                    this.attackTime = 40;

                    // Shoot spit
                    this.createAndShootSpit(livingentity);
                } else {
                    --this.attackTime;
                }
            }
        }

        private void createAndShootSpit(LivingEntity target) {
            // An anonymous LlamaSpit subclass, so each shot carries this goal's hit filter and hit
            // effects. The llama is the second constructor argument.
            LlamaSpit llamaspit = new LlamaSpit(this.llama.f_19853_, this.llama) {
                @Override
                public boolean m_5603_(Entity entity) {
                    // The base check runs first; the rules below can only turn a base yes into a
                    // no, never the reverse.
                    if (!super.m_5603_(entity)) {
                        return false;
                    }

                    // Don't hit our owner
                    if (entity instanceof Player player) {
                        // equals is called on the player's UUID, so a null owner UUID on the llama
                        // simply gives false here.
                        if (player.m_142081_().equals(llama.m_30615_())) {
                            return false;
                        }
                    }

                    // Don't hit tamed animals
                    if (entity instanceof TamableAnimal tamable) {
                        // Any TamableAnimal for which m_21824_ is true is skipped, whoever owns
                        // it, since no owner is compared.
                        if (tamable.m_21824_()) {
                            return false;
                        }
                    }

                    // Don't hit familiars of the same owner
                    if (entity instanceof LivingEntity livingEntity) {
                        // Both owner UUIDs must be non-null and equal to skip the entity, so a
                        // familiar with no recorded owner can still be hit.
                        if (FamiliarSummonHandler.hasFamiliarSummonData(livingEntity)) {
                            UUID targetOwnerUUID = FamiliarSummonHandler.getOwnerUUID(livingEntity);
                            UUID llamaOwnerUUID = llama.m_30615_();
                            if (targetOwnerUUID != null && llamaOwnerUUID != null && targetOwnerUUID.equals(llamaOwnerUUID)) {
                                return false;
                            }
                        }
                    }

                    return true;
                }

                @Override
                protected void m_5790_(EntityHitResult result) {
                    // The base hit handling is not called. The damage source is built from this
                    // spit and the llama.
                    Entity entity = result.m_82443_();
                    if (entity instanceof LivingEntity livingTarget) {
                        // Same damage as normal llama spit (1 damage)
                        livingTarget.m_6469_(DamageSource.m_19340_(this, llama), 1.0F);

                        // 5 seconds of Weakness II
                        livingTarget.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 100, 1));  // 5 seconds
                        // 5 seconds of Slowness II
                        livingTarget.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 100, 1));
                        // 8 seconds of Glowing
                        livingTarget.m_7292_(new MobEffectInstance(MobEffects.f_19619_, 160, 0));
                    }
                    // The spit is removed after any entity hit, including entities that are not
                    // living and so receive no damage or effects.
                    this.m_146870_();
                }
            };

            // Calculate direction to target
            double d0 = target.m_20185_() - this.llama.m_20185_();
            // Height is aimed at target.m_20227_(0.333...) measured from the spit's own m_20186_.
            // X and Z, however, are measured from the llama's position.
            double d1 = target.m_20227_(0.3333333333333333) - llamaspit.m_20186_();
            double d2 = target.m_20189_() - this.llama.m_20189_();
            // Adds upward lift in proportion to horizontal distance. Example: a target 10 blocks
            // away horizontally adds 10 × 0.2 = 2.0 to the vertical part.
            double d3 = Math.sqrt(d0 * d0 + d2 * d2) * 0.2;

            // Fires along (d0, d1 + d3, d2) with 1.5F and 10.0F. The sound pitch is 1.0 plus the
            // difference of two random floats times 0.2, so it falls between 0.8 and 1.2.
            llamaspit.m_6686_(d0, d1 + d3, d2, 1.5F, 10.0F);
            this.llama.f_19853_.m_6263_(null, this.llama.m_20185_(), this.llama.m_20186_(), this.llama.m_20189_(),
                    SoundEvents.f_12098_, SoundSource.NEUTRAL, 1.0F, 1.0F + (this.llama.m_21187_().nextFloat() - this.llama.m_21187_().nextFloat()) * 0.2F);
            // The spit is added to the level only after its motion has been set.
            this.llama.f_19853_.m_7967_(llamaspit);
        }
    }

    // ==================== FAMILIAR LIFECYCLE ====================

    @Override
    public void m_8119_() {
        // The base tick runs before the dead-target cleanup here; PillagerSummonEntity uses the
        // opposite order.
        super.m_8119_();
        clearDeadTarget();

        if (!this.f_19853_.f_46443_) {
            handleTick();
        }
    }

    // ==================== COMBAT ====================

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        // Damage is refused before any base handling when the shared filter rejects the entity
        // from source.m_7639_(), and the method then returns false.
        if (shouldPreventDamageFrom(source.m_7639_())) {
            return false;
        }
        return super.m_6469_(source, amount);
    }

    @Override
    public void m_6703_(LivingEntity target) {
        // Revenge targets pass through the shared filter before the base method sees them.
        if (shouldPreventRevengeTarget(target)) return;
        super.m_6703_(target);
    }

    @Override
    public boolean m_6779_(LivingEntity target) {
        // Other LlamaTrioEntity instances are never valid targets. Any other target must pass both
        // canAttackTarget and the base check.
        if (target instanceof LlamaTrioEntity) return false;
        return canAttackTarget(target) && super.m_6779_(target);
    }

    // ==================== SAVE/LOAD ====================

    @Override
    public void m_7380_(CompoundTag tag) {
        // Base data is written first, and saveAdditionalData then adds its keys to the same tag.
        super.m_7380_(tag);
        saveAdditionalData(tag);
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        readAdditionalData(tag);
        // Placed after readAdditionalData so the goals are built with the loaded familiar data
        // already in place. It runs only when m_5776_() is false.
        if (!this.f_19853_.m_5776_()) {
            m_8099_(); // Re-register goals on reload
        }
    }

    @Override
    public SpawnGroupData m_6518_(
            ServerLevelAccessor pLevel,
            DifficultyInstance pDifficulty,
            MobSpawnType pReason,
            @Nullable SpawnGroupData pSpawnData,
            @Nullable CompoundTag pDataTag) {

        // Passes straight through to the base spawn setup and returns its group data unchanged.
        SpawnGroupData data = super.m_6518_(pLevel, pDifficulty, pReason, pSpawnData, pDataTag);

        // Llama trio doesn't need equipment like horses

        return data;
    }

    // ==================== FAMILIAR PROPERTIES ====================

    @Override
    public double getCombatRangeFromOwnerSquared() {
        // Squared, so 64.0 means 8 blocks. The spit goal repeats the same 64.0 rather than calling
        // this method.
        return 64.0;
    }

    @Override
    public double getFollowStartDistance() {
        // Kept above the stop distance of 4.0 returned below.
        return 8.0;
    }

    @Override
    public double getFollowStopDistance() {
        return 4.0;
    }

    @Override
    public String getDismissMessage(Player player) {
        // Starts with a § formatting code, which the game's text rendering reads as a format.
        return "§6Llama trio dismissed.";
    }

    @Override
    public SoundEvent getDismissSound() {
        return SoundEvents.f_12095_;
    }

    @Override
    public ParticleOptions getDismissParticle() {
        return ParticleTypes.f_123759_;
    }

    /**
     * The dismiss and teleport effects are fixed constants returned to meet the IFamiliarSummon
     * contract.
     */
    @Override
    public ParticleOptions getTeleportParticle() {
        return ParticleTypes.f_123760_;
    }

    // ==================== INTERACTION ====================

    @Override
    public InteractionResult m_7111_(Player player, Vec3 hitVector, InteractionHand hand) {
        // Call the common interaction handler from the interface
        return handleInteraction(player, hitVector, hand);
    }
}
