/*
 * A hoglin summon that carries up to three BabyPiglinSummonEntity riders stacked vertically. On
 * the server, each m_8119_ call picks targets, runs an ambient sound sequence and updates a boss
 * bar for the owner. Targeting prefers the entity returned by the owner's m_21214_; otherwise it
 * takes the nearest hostile within a box grown by 32, checked every 20 calls. Attack, ally and
 * damage rules combine the IFamiliarSummon helpers with owner-UUID matching against other hoglin
 * and piglin summons. Removal, m_6667_, dismissal and disableBossBarAndAI each hide the bar, and
 * m_6667_ and dismissal also remove every piglin in the rider tree.
 */
package net.eltario.familiarsminecraftpack.entity.custom.ability.summons;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.TextComponent;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.BossEvent;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.monster.hoglin.Hoglin;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.eltario.familiarsreimaginedapi.familiars.util.interfaces.IFamiliarSummon;

public class BabyHoglinSummonEntity
        extends Hoglin
        implements IFamiliarSummon {

    /**
     * The same cap limits riders and decides when the ambient sound plays, which needs a full load
     * of three.
     */
    private static final int MAX_PASSENGERS = 3;
    private static final double BASE_PASSENGER_OFFSET = 0.1;
    private static final double PASSENGER_VERTICAL_SPACING = 0.8;
    /**
     * Serves as both the max-health attribute and the boss bar denominator, so the bar reads 1.0
     * at full health.
     */
    private static final float SHARED_MAX_HEALTH = 500f;

    private static final int RETARGET_INTERVAL = 20;
    private static final double TARGET_SEARCH_RADIUS = 32.0;

    /**
     * One bar per instance. It is hidden through m_7706_ from updateBossBar, m_6667_, m_142687_
     * and disableBossBarAndAI.
     */
    private final ServerBossEvent bossBar = new ServerBossEvent(
            new TextComponent("Destroyer of Worlds"),
            BossEvent.BossBarColor.RED,
            BossEvent.BossBarOverlay.PROGRESS
    );
    private int retargetTicks = 0;
    private static final int AMBIENT_SOUND_INTERVAL = 100; // 5 seconds
    /**
     * Starts full, so the first rider check happens only after 100 counted calls.
     */
    private int ambientSoundCooldown = AMBIENT_SOUND_INTERVAL;
    private int soundSequenceStep = 0;
    private boolean playingSoundSequence = false;

    private boolean enableBossBar = true;
    private boolean enableAI = true;
    /**
     * Not saved. It stops m_8099_ from registering goals more than once per instance, even though
     * both m_8119_ and m_7378_ call it.
     */
    private boolean goalsRegistered;

    public BabyHoglinSummonEntity(EntityType<? extends Hoglin> entityType, Level level) {
        super(entityType, level);
        this.m_21530_();
        this.m_6863_(true);
        this.m_146762_(-24000);
        // m_8107_ reads this tag back and calls m_6863_(true) again each time it runs.
        this.getPersistentData().m_128379_("AgeLocked", true);
        this.m_34564_(true);
    }

    public static AttributeSupplier setAttributes() {
        return Monster.m_33035_()
                .m_22268_(Attributes.f_22276_, SHARED_MAX_HEALTH) // 500 HP
                .m_22268_(Attributes.f_22279_, 0.3d) // Normal speed
                .m_22268_(Attributes.f_22281_, 20.0d) // Strong attack
                .m_22268_(Attributes.f_22277_, 64.0d)
                .m_22268_(Attributes.f_22284_, 15.0d)
                .m_22268_(Attributes.f_22278_, 0.6d)
                .m_22265_();
    }

    @Override
    protected void m_8099_() {
        // Nothing is marked when AI is off, so a later call with AI on still registers the goals.
        if (enableAI && !goalsRegistered) {
            registerStandardGoals();
            goalsRegistered = true;
        }
    }

    @Override
    public void m_8119_() {
        // A dead target is cleared before the superclass update runs.
        clearDeadTarget();

        super.m_8119_();

        // All work below runs on the server only; client instances skip targeting, sounds and the
        // bar.
        if (!this.f_19853_.f_46443_) {
            if (enableAI) {
                if (!goalsRegistered) {
                    this.m_8099_();
                }
                this.handleTick();
                this.findAndSetClosestTarget();
                this.handleAmbientSoundSequence();
            }

            if (enableBossBar) {
                this.updateBossBar();
            }
        }
    }

    private void updateBossBar() {
        if (this.f_19853_.f_46443_) {
            return;
        }

        if (!this.m_6084_()) {
            this.bossBar.m_7706_();
            return;
        }

        // The owner is looked up by UUID on every call. If the lookup gives no ServerPlayer, the
        // bar is hidden.
        Player owner = getOwnerUUID() == null ? null : this.f_19853_.m_46003_(getOwnerUUID());
        if (owner instanceof ServerPlayer serverPlayer) {
            this.bossBar.m_6543_(serverPlayer);

            // For example, 125 health gives 0.25. The clamp keeps the value between 0 and 1 if
            // health goes past 500 or below 0.
            float healthPercent = this.m_21223_() / SHARED_MAX_HEALTH;
            this.bossBar.m_142711_(Math.max(0.0f, Math.min(1.0f, healthPercent)));
        } else {
            this.bossBar.m_7706_();
        }
    }

    private void handleAmbientSoundSequence() {
        if (this.f_19853_.f_46443_) {
            return; // Client-side guard
        }

        // Handle sound sequence if playing
        if (this.playingSoundSequence) {
            // The step goes up by one per call once a sequence starts. Sounds play at steps 1, 10
            // and 20 with falling pitch 1.8, 1.7 and 1.6, and a different sound plays at step 30,
            // which also ends the sequence.
            soundSequenceStep++;

            // Play different sounds at specific steps
            if (soundSequenceStep == 1) {
                // Baby hoglin grunt
                this.f_19853_.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                        SoundEvents.f_12239_, this.m_5720_(), 0.6f, 1.8f);
            } else if (soundSequenceStep == 10) {
                // Second baby grunt after 0.5s
                this.f_19853_.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                        SoundEvents.f_12239_, this.m_5720_(), 0.6f, 1.7f);
            } else if (soundSequenceStep == 20) {
                // Third baby grunt after 1s
                this.f_19853_.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                        SoundEvents.f_12239_, this.m_5720_(), 0.6f, 1.6f);
            } else if (soundSequenceStep == 30) {
                // Adult hoglin snort after 1.5s
                this.f_19853_.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                        SoundEvents.f_11956_, this.m_5720_(), 0.7f, 1.2f);
                this.playingSoundSequence = false;
                this.soundSequenceStep = 0;
            }
            // Returning here freezes the cooldown while a sequence plays.
            return;
        }

        // If not playing sequence, handle normal cooldown and check if we should start
        if (--this.ambientSoundCooldown > 0) {
            return;
        }

        // Reset cooldown
        this.ambientSoundCooldown = AMBIENT_SOUND_INTERVAL;

        // Check if we should play ambient sound (only when 3+ piglins mounted)
        List<Entity> passengers = this.m_20197_();
        // With fewer than three riders, the cooldown simply restarts and the rider count is
        // checked again 100 calls later.
        if (passengers.size() >= MAX_PASSENGERS) {
            // Start the sequence
            this.playingSoundSequence = true;
            this.soundSequenceStep = 0;
        }
    }

    private void findAndSetClosestTarget() {
        if (this.f_19853_.f_46443_) return;

        // The increment comes first, so the search runs on the 20th call and then every 20th after
        // it.
        if (++this.retargetTicks < RETARGET_INTERVAL) return;
        this.retargetTicks = 0;

        Player owner = getOwnerUUID() == null ? null : this.f_19853_.m_46003_(getOwnerUUID());
        // The owner's target wins over any nearer hostile while it is alive and canAttackTarget
        // allows it. The early return skips the area search.
        if (owner != null && owner.m_21214_() != null) {
            LivingEntity ownerTarget = owner.m_21214_();
            if (ownerTarget.m_6084_() && canAttackTarget(ownerTarget)) {
                if (this.m_5448_() != ownerTarget) {
                    this.m_6710_(ownerTarget);
                }
                return;
            }
        }
        LivingEntity closestHostile = null;
        double closestDistSq = Double.MAX_VALUE;

        // The box is the bounding box grown by 32 on every side, so its corners reach past 32
        // blocks. The winner is chosen by squared distance.
        List<LivingEntity> nearbyHostiles = this.f_19853_.m_6443_(
                LivingEntity.class,
                this.m_142469_().m_82400_(TARGET_SEARCH_RADIUS),
                entity -> entity.m_6084_()
                        && canAttackTarget(entity)
                        && isValidTarget(entity)
        );

        for (LivingEntity hostile : nearbyHostiles) {
            double distSq = this.m_20280_(hostile);
            if (distSq < closestDistSq) {
                closestDistSq = distSq;
                closestHostile = hostile;
            }
        }

        // If no hostile is found, the current target is kept, not cleared.
        if (closestHostile != null && this.m_5448_() != closestHostile) {
            this.m_6710_(closestHostile);
        }
    }

    private boolean isValidTarget(LivingEntity entity) {
        // Players and tamed TamableAnimals are never picked automatically, whatever their
        // category.
        if (entity instanceof Player) {
            return false;
        }

        if (entity instanceof TamableAnimal tamable) {
            if (tamable.m_21824_()) {
                return false;
            }
        }

        // Counts as hostile if it is a Monster subclass or its type's category is MONSTER, and it
        // is not an ally under m_7307_, which rules out summons with the same owner.
        boolean isHostile = entity instanceof Monster ||
                entity.m_6095_().m_20674_() == MobCategory.MONSTER;
        return isHostile && !this.m_7307_(entity);
    }

    @Override
    public boolean m_7327_(Entity entity) {
        if (entity == null) {
            return false;
        }
        // Hoglin and piglin summons are refused whatever their owner, unlike m_7307_, which
        // compares owners.
        if (entity instanceof BabyHoglinSummonEntity) {
            return false;
        }
        if (entity instanceof BabyPiglinSummonEntity) {
            return false;
        }
        if (entity instanceof LivingEntity livingEntity && !canAttackTarget(livingEntity)) {
            return false;
        }
        return super.m_7327_(entity);
    }

    @Override
    public boolean m_6779_(LivingEntity target) {
        if (target instanceof BabyHoglinSummonEntity) {
            return false;
        }
        if (target instanceof BabyPiglinSummonEntity) {
            return false;
        }
        if (!canAttackTarget(target)) {
            return false;
        }
        return super.m_6779_(target);
    }

    @Override
    public boolean m_7307_(Entity entity) {
        if (entity instanceof BabyHoglinSummonEntity other) {
            UUID thisOwner = this.getOwnerUUID();
            UUID otherOwner = other.getOwnerUUID();
            // Matching non-null owners make an ally. Different non-null owners return false at
            // once and skip the checks at the end. If either owner is null, the entity falls
            // through to isAlliedToEntity and the superclass.
            if (thisOwner != null && otherOwner != null) {
                return thisOwner.equals(otherOwner);
            }
        }
        if (entity instanceof BabyPiglinSummonEntity piglin) {
            UUID thisOwner = this.getOwnerUUID();
            UUID piglinOwner = piglin.getOwnerUUID();
            if (thisOwner != null && piglinOwner != null) {
                return thisOwner.equals(piglinOwner);
            }
        }
        return isAlliedToEntity(entity)
                || super.m_7307_(entity);
    }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        // The entity from the source's m_7639_ goes to shouldPreventDamageFrom. Blocked damage
        // returns false before the superclass sees it.
        if (shouldPreventDamageFrom(source.m_7639_())) {
            return false;
        }
        return super.m_6469_(source, amount);
    }

    private void killAllPassengers() {
        List<Entity> allPassengers = new ArrayList<>();
        // The whole rider tree is gathered before any removal, so removing riders does not disturb
        // the walk.
        collectAllPassengers(this, allPassengers);
        for (Entity passenger : allPassengers) {
            // Only piglin summons are removed; any other rider is left in place.
            if (passenger instanceof BabyPiglinSummonEntity piglin) {
                piglin.m_142687_(Entity.RemovalReason.KILLED);
            }
        }
    }

    @Override
    public void m_6667_(DamageSource source) {
        // On the server, riders are removed and the bar is hidden before the superclass call.
        if (!this.f_19853_.f_46443_) {
            this.killAllPassengers();
            this.bossBar.m_7706_();
        }
        super.m_6667_(source);
    }

    @Override
    public void m_6703_(LivingEntity entity) {
        if (shouldPreventRevengeTarget(entity)) {
            return;
        }
        super.m_6703_(entity);
    }

    @Override
    public double m_6048_() {
        // Height plus 0.1 is the base for the lowest rider.
        return this.m_20206_() + BASE_PASSENGER_OFFSET;
    }

    @Override
    public void m_7332_(Entity passenger) {
        if (this.m_20363_(passenger)) {
            int passengerIndex = this.m_20197_().indexOf(passenger);
            // Each rider sits 0.8 above the one before it by list index, so index 2 is 1.6 above
            // the base. The rider's own m_6049_ is added on top.
            double yOffset = m_6048_() + (passengerIndex * PASSENGER_VERTICAL_SPACING);
            Vec3 pos = this.m_20182_().m_82520_(0.0, yOffset + passenger.m_6049_(), 0.0);
            passenger.m_6034_(pos.f_82479_, pos.f_82480_, pos.f_82481_);
        }
    }

    @Override
    public boolean m_7310_(Entity passenger) {
        boolean isPiglin = passenger instanceof BabyPiglinSummonEntity;
        boolean hasSpace = this.m_20197_().size() < MAX_PASSENGERS;
        // Accepts only piglin summons, and only while fewer than three ride.
        return isPiglin && hasSpace;
    }

    @Override
    protected void m_20348_(Entity passenger) {
        // A second check at add time, so a fourth rider is dropped silently even when m_7310_ was
        // not consulted.
        if (this.m_20197_().size() >= MAX_PASSENGERS) {
            return;
        }
        super.m_20348_(passenger);
    }

    @Override
    public boolean m_34554_() {
        return false;
    }

    @Override
    public void m_8107_() {
        super.m_8107_();

        if (this.getPersistentData().m_128471_("AgeLocked")) {
            this.m_6863_(true);
        }
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        this.saveAdditionalData(tag);
        tag.m_128379_("EnableBossBar", this.enableBossBar);
        tag.m_128379_("EnableAI", this.enableAI);
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        this.readAdditionalData(tag);
        this.enableBossBar = tag.m_128471_("EnableBossBar");
        this.enableAI = tag.m_128471_("EnableAI");
        // After the flags load, goal registration is tried again on the server side;
        // goalsRegistered prevents repeats.
        if (!f_19853_.m_5776_()) {
            m_8099_();
        }
    }

    /**
     * Turning both flags off stops all server work in m_8119_ except the superclass update. Goals
     * that were already registered stay in place.
     */
    public void disableBossBarAndAI() {
        this.enableBossBar = false;
        this.enableAI = false;

        if (!this.f_19853_.f_46443_) {
            this.bossBar.m_7706_();
        }
    }

    @Override
    public boolean m_6783_(double distance) {
        return true;
    }

    @Override
    public void m_142687_(Entity.RemovalReason reason) {
        // The bar is hidden on every removal reason, on the server side.
        if (!this.f_19853_.f_46443_) {
            this.bossBar.m_7706_();
        }
        super.m_142687_(reason);
    }

    @Override
    public String getDismissMessage(Player player) {
        return "Dismissed Rampage Hoglin!";
    }

    @Override
    public SoundEvent getDismissSound() {
        return SoundEvents.f_11960_;
    }

    @Override
    public ParticleOptions getDismissParticle() {
        return ParticleTypes.f_123759_;
    }

    @Override
    public ParticleOptions getTeleportParticle() {
        return ParticleTypes.f_123760_;
    }

    @Override
    public double getFollowStopDistance() {
        return 3.0;
    }

    @Override
    public double getFollowStartDistance() {
        return 5.0;
    }

    @Override
    public double getCombatRangeFromOwnerSquared() {
        // This is 32 squared.
        return 1024.0; // 32 blocks
    }

    @Override
    public InteractionResult m_7111_(Player player, Vec3 hitVector, InteractionHand hand) {
        // canDismiss decides; any other player gets PASS.
        if (canDismiss(player)) {
            if (!this.f_19853_.m_5776_()) {
                // The server removes every piglin in the rider tree, then the hoglin, then sends
                // the message. The client also returns SUCCESS, without doing any of this.
                List<Entity> allPassengers = new ArrayList<>();
                collectAllPassengers(this, allPassengers);

                for (Entity passenger : allPassengers) {
                    if (passenger instanceof BabyPiglinSummonEntity piglin) {
                        piglin.m_146870_();
                    }
                }

                this.m_146870_();

                player.m_5661_(new TextComponent(getDismissMessage(player)), true);
            }

            return InteractionResult.SUCCESS;
        }

        return InteractionResult.PASS;
    }

    private void collectAllPassengers(Entity entity, List<Entity> passengers) {
        // Depth-first: each rider is added before its own riders.
        for (Entity passenger : entity.m_20197_()) {
            passengers.add(passenger);
            collectAllPassengers(passenger, passengers);
        }
    }
}
