/*
 * A summoned companion mob that follows a player owner, lives for a fixed number of ticks, and can
 * be put into a timed combat frenzy by that owner. On the server, the per-tick method counts down
 * lifetime and frenzy time, spawns particles at fixed tick intervals, and moves the mob beside the
 * owner when it strays. Owner interaction dismisses the mob, starts a frenzy, or reports status;
 * starting a frenzy swaps in combat goals and boosted stats and picks a nearby monster. Owner,
 * timers and kill counter are saved and loaded, and loading re-applies frenzy stats and goals.
 */
package net.eltario.familiarsminecraftpack.entity.custom.ability;

import java.util.EnumSet;
import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.TextComponent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.ai.goal.target.TargetGoal;
import net.minecraft.world.entity.ai.targeting.TargetingConditions;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.monster.ZombifiedPiglin;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.eltario.familiarsminecraftpack.familiars.helper.FamiliarSummonUtils;

/**
 * Builds on ZombifiedPiglin; the overrides below replace its goals, interaction, saving and
 * despawn checks.
 */
public class GoldenFrenzySummonEntity extends ZombifiedPiglin {

    // Constants
    private static final int LIFETIME_TICKS = 6000; // 5 minutes

    // Instance variables
    private int lifetimeTicks = LIFETIME_TICKS;
    /**
     * Set only by setOwner or by loading saved data. While it is null, getOwner returns null, so
     * following, teleporting and owner-linked targeting stay idle, and m_6071_ returns PASS for
     * every player.
     */
    private UUID ownerUUID;
    /**
     * Set true at the end of m_8099_. The tick method calls m_8099_ again only while this is
     * false, and loading a frenzied state sets it after adding the combat goals.
     */
    private boolean hasRegisteredCustomGoals = false;

    // Frenzy system fields
    private boolean isInFrenzy = false;
    /**
     * Ticks left in the current frenzy, counted down once per server tick and shown to the owner
     * divided by 20, so 1200 reads as 60 seconds.
     */
    private int frenzyDuration = 0;
    /**
     * Incremented only by kills landed in m_7327_ during a frenzy; it is saved, loaded and
     * returned by getKillCount.
     */
    private int killCount = 0;

    // Base stats
    private static final double BASE_MAX_HEALTH = 40.0;
    /**
     * The constructor and setAttributes both use these base values, so the two sources agree.
     */
    private static final double BASE_ATTACK_DAMAGE = 8.0;
    private static final double BASE_MOVEMENT_SPEED = 0.25;

    // Frenzy stats
    private static final int FRENZY_DURATION_TICKS = 1200; // 60 seconds
    /**
     * These multiply the base values during a frenzy: speed 0.25 * 1.5 = 0.375 and damage 8.0 *
     * 2.0 = 16.0.
     */
    private static final double FRENZY_SPEED_MULTIPLIER = 1.5;
    private static final double FRENZY_DAMAGE_MULTIPLIER = 2.0;

    // Particle effects
    private static final int PARTICLE_INTERVAL = 30; // 1.5 seconds
    /**
     * Both intervals are tested against f_19797_ modulo the interval, so on a tick such as 60,
     * divisible by 30 and 10, both effect methods run.
     */
    private static final int FRENZY_PARTICLE_INTERVAL = 10; // 0.5 seconds

    /**
     * Writes the three base values straight onto the attribute instances, then passes the same
     * 40.0 to m_21153_ so health matches the base maximum from the start.
     */
    public GoldenFrenzySummonEntity(EntityType<? extends ZombifiedPiglin> entityType, Level level) {
        super(entityType, level);

        // Set custom name
        this.m_6593_(new TextComponent("Golden Companion"));
        this.m_20340_(true);

        // Keep the entity persistent
        this.m_21530_();

        // Set custom attributes
        this.m_21051_(Attributes.f_22276_).m_22100_(BASE_MAX_HEALTH);
        this.m_21051_(Attributes.f_22281_).m_22100_(BASE_ATTACK_DAMAGE);
        this.m_21051_(Attributes.f_22279_).m_22100_(BASE_MOVEMENT_SPEED);

        // Heal to full
        this.m_21153_((float)BASE_MAX_HEALTH);

        // Frenzy later replaces this hand item with Items.f_42433_, and loading a frenzied state
        // does the same.
        this.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_); // Start with empty hand
    }

    // Attribute supplier
    public static AttributeSupplier setAttributes() {
        // Starts from ZombifiedPiglin's own supplier and overrides only max health, attack damage
        // and speed with the base constants.
        return ZombifiedPiglin.m_21552_()
                .m_22268_(Attributes.f_22276_, BASE_MAX_HEALTH)
                .m_22268_(Attributes.f_22281_, BASE_ATTACK_DAMAGE)
                .m_22268_(Attributes.f_22279_, BASE_MOVEMENT_SPEED)
                .m_22265_();
    }

    /**
     * Stores the UUID that getOwner, m_6071_ and isValidTarget compare against. Calling it again
     * replaces the previous owner.
     */
    public void setOwner(Player player) {
        this.ownerUUID = player.m_142081_();
        this.m_6710_(null); // Clear any current target

        // Tag this entity as a familiar summon
        FamiliarSummonUtils.tagAsSummonedFamiliar(this, player);
    }

    // Override goal initialization
    @Override
    protected void m_8099_() {
        // Peaceful goal set with no melee or target goals; addFrenzyGoals rebuilds it with
        // MeleeAttackGoal at priority 2 and the others moved down one.
        this.f_21345_.m_25352_(0, new FloatGoal(this));
        // With these arguments the goal starts once the owner is 10 or more blocks away, while the
        // mob has no target, and it walks until within 2 blocks.
        this.f_21345_.m_25352_(1, new FollowOwnerGoal(this, 1.0, 10.0F, 2.0F, false));
        this.f_21345_.m_25352_(2, new WaterAvoidingRandomStrollGoal(this, 0.6));
        this.f_21345_.m_25352_(3, new RandomLookAroundGoal(this));
        this.f_21345_.m_25352_(4, new LookAtPlayerGoal(this, Player.class, 8.0F));

        // Don't add combat goals by default - only when frenzied

        this.hasRegisteredCustomGoals = true;
    }

    // Main tick method
    @Override
    public void m_8119_() {
        // The inherited tick runs first, on both sides, before the server-only countdowns below.
        super.m_8119_();

        // Server-side logic only
        if (!this.f_19853_.f_46443_) {

            // Lifetime countdown
            lifetimeTicks--;
            // Starting from 6000, the mob is discarded on the 6000th server tick. The return skips
            // frenzy, effect and teleport work for a mob that is already removed.
            if (lifetimeTicks <= 0) {
                createDespawnEffects();
                this.m_142687_(Entity.RemovalReason.DISCARDED);
                return;
            }

            // Goal registration
            if (!hasRegisteredCustomGoals) {
                // Re-runs goal setup only if m_8099_ has not set the flag yet.
                this.m_8099_();
            }

            // Frenzy duration tracking
            if (isInFrenzy) {
                // A frenzy started with 1200 ends 1200 ticks later. endFrenzy then discards the
                // mob, so the summon does not outlast its frenzy.
                frenzyDuration--;
                if (frenzyDuration <= 0) {
                    endFrenzy();
                }
            }

            // Effects
            if (f_19797_ % PARTICLE_INTERVAL == 0) {
                createAmbientEffects();
            }

            // During a frenzy, these particles come every 10 ticks on top of the ambient ones
            // every 30.
            if (isInFrenzy && f_19797_ % FRENZY_PARTICLE_INTERVAL == 0) {
                createFrenzyEffects();
            }

            // Teleport to owner if too far
            Player owner = getOwner();
            // m_20280_ is compared against squared thresholds here, as in FollowOwnerGoal, so
            // 400.0 is 20 squared. Because this is checked every tick, the mob is moved the same
            // tick it passes 20 blocks.
            if (owner != null && this.m_20280_(owner) > 400.0) { // 20 blocks
                teleportToOwner(owner);
            }
        }
    }

    // Attack behavior
    @Override
    public boolean m_7327_(Entity target) {
        // The hit particles, sound and kill handling below run only when the inherited attack
        // reports success, the target is living, and a frenzy is active.
        boolean result = super.m_7327_(target);

        if (result && target instanceof LivingEntity livingTarget && isInFrenzy) {
            // Attack effects
            if (f_19853_ instanceof ServerLevel serverLevel) {
                serverLevel.m_8767_(ParticleTypes.f_123797_,
                        target.m_20185_(),
                        target.m_20186_() + target.m_20206_() / 2.0f,
                        target.m_20189_(),
                        8, 0.3, 0.3, 0.3, 0.1);
            }

            f_19853_.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                    SoundEvents.f_12313_, SoundSource.HOSTILE, 0.5f, 1.2f);

            // Check if this attack killed the target
            if (livingTarget.m_21223_() <= 0.0f) {
                // Heal on kill
                this.m_5634_(4.0f);
                // The kill test reads the target's health just after the hit, so only a hit that
                // left it at 0 or below heals the mob by 4 and counts toward killCount.
                killCount++;
                if (f_19853_ instanceof ServerLevel serverLevel) {
                    serverLevel.m_8767_(ParticleTypes.f_123750_,
                            this.m_20185_(), this.m_20186_() + 1.0, this.m_20189_(),
                            5, 0.3, 0.3, 0.3, 0.1);
                }
            }
        }

        return result;
    }

    // Frenzy goals management
    private void addFrenzyGoals() {
        // Remove peaceful goals
        this.f_21345_.m_148096_();
        // Together with the line above, this empties both selectors, so the frenzy set replaces
        // the peaceful goals instead of adding a second FollowOwnerGoal and the others beside
        // them.
        this.f_21346_.m_148096_();

        // Add combat goals
        this.f_21345_.m_25352_(0, new FloatGoal(this));
        this.f_21345_.m_25352_(1, new FollowOwnerGoal(this, 1.0, 10.0F, 2.0F, false));
        // Melee sits above strolling. FollowOwnerGoal, at priority 1, starts only while m_5448_ is
        // null, so an active target keeps the mob fighting rather than returning to its owner.
        this.f_21345_.m_25352_(2, new MeleeAttackGoal(this, 1.5, false));
        this.f_21345_.m_25352_(3, new WaterAvoidingRandomStrollGoal(this, 0.6));
        this.f_21345_.m_25352_(4, new RandomLookAroundGoal(this));
        this.f_21345_.m_25352_(5, new LookAtPlayerGoal(this, Player.class, 8.0F));

        // Target priorities run in order: whoever last hurt the owner, then whatever the owner
        // last hit, then the nearest monster passing isValidTarget, then retaliation.
        this.f_21346_.m_25352_(1, new OwnerHurtByTargetGoal(this));
        this.f_21346_.m_25352_(2, new OwnerHurtTargetGoal(this));
        this.f_21346_.m_25352_(3, new NearestAttackableTargetGoal<>(this, Monster.class, true, this::isValidTarget));
        this.f_21346_.m_25352_(4, new HurtByTargetGoal(this).m_26044_());

        // Enable aggression when in frenzy
        this.m_21561_(true);
    }

    private void removeFrenzyGoals() {
        // Clear combat goals
        this.f_21346_.m_148096_();

        // Clear target
        this.m_6710_(null);

        // Disable aggression when not in frenzy
        this.m_21561_(false);
    }
    // Frenzy system
    public void activateFrenzy() {
        // A call during a frenzy does nothing, so the timer is not restarted and the goals are not
        // rebuilt.
        if (!isInFrenzy) {
            isInFrenzy = true;
            // Set before addFrenzyGoals and before the search below, both of which depend on the
            // frenzy state.
            frenzyDuration = FRENZY_DURATION_TICKS;

            // Change name
            this.m_6593_(new TextComponent("Frenzied Golden Warrior"));

            // Equip frenzy weapon
            this.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(Items.f_42433_));

            // Apply frenzy stats
            this.m_21051_(Attributes.f_22279_).m_22100_(BASE_MOVEMENT_SPEED * FRENZY_SPEED_MULTIPLIER);
            // Attack damage becomes 16.0 while the frenzy lasts; nothing in this class sets it
            // back, because the mob is discarded when the frenzy ends.
            this.m_21051_(Attributes.f_22281_).m_22100_(BASE_ATTACK_DAMAGE * FRENZY_DAMAGE_MULTIPLIER);

            // Add combat goals and enable aggression
            addFrenzyGoals();

            // Effects
            createFrenzyActivationEffects();

            // Target nearest monster
            if (!f_19853_.f_46443_) {
                Player owner = getOwner();
                // getOwner is non-null only on a server level with the owner found, so an absent
                // owner means no starting target; the target goals can still pick one later.
                if (owner != null) {
                    // The box is the mob's bounding box grown by 16. isValidTarget filters it, and
                    // that filter accepts monsters only because isInFrenzy was already set true
                    // above.
                    List<Monster> nearbyMonsters = f_19853_.m_6443_(Monster.class,
                            this.m_142469_().m_82400_(16.0), this::isValidTarget);

                    if (!nearbyMonsters.isEmpty()) {
                        // Picks the smallest squared distance; for monsters at 9 and 25, the first
                        // wins. The list was just checked to be non-empty, so min always finds
                        // one.
                        Monster closestMonster = nearbyMonsters.stream()
                                .min((m1, m2) -> Double.compare(
                                        this.m_20280_(m1),
                                        this.m_20280_(m2)))
                                .orElse(null);

                        if (closestMonster != null) {
                            this.m_6710_(closestMonster);
                        }
                    }
                }
            }
        }
    }

    /**
     * Guarded by the flag, so the end effects and removal happen once per frenzy.
     */
    private void endFrenzy() {
        if (isInFrenzy) {
            isInFrenzy = false;
            frenzyDuration = 0;

            // End frenzy effects
            createFrenzyEndEffects();

            // The summon leaves once its frenzy ends
            this.m_142687_(Entity.RemovalReason.DISCARDED);
        }
    }
    /**
     * Checks run in order: null or m_21224_ rejects, then the owner's own UUID, any player,
     * summons sharing this owner, and finally only a Monster is accepted, and only during a
     * frenzy.
     */
    private boolean isValidTarget(LivingEntity target) {
        if (target == null || target.m_21224_()) return false;

        // Don't target owner
        Player owner = getOwner();
        if (owner != null && target.m_142081_().equals(owner.m_142081_())) {
            return false;
        }

        // Don't target players
        if (target instanceof Player) {
            return false;
        }

        // Don't target familiars or summons from same owner
        if (isFamiliarOrSummon(target)) {
            UUID targetOwnerUUID = getSummonOwnerUUID(target);
            // Summons of a different owner, or with no owner found, fall through to the final
            // Monster test.
            if (targetOwnerUUID != null && targetOwnerUUID.equals(ownerUUID)) {
                return false;
            }
        }

        // Only target monsters when in frenzy
        return isInFrenzy && target instanceof Monster;
    }

    /**
     * Recognises summons by class for four known types, otherwise through the helper's stored
     * summon data.
     */
    private boolean isFamiliarOrSummon(LivingEntity entity) {
        // Check by class instance for known summons
        return entity instanceof SkeletonTrioEntity ||
                entity instanceof DrownedSummonEntity ||
                entity instanceof WolfSummonEntity ||
                entity instanceof GoldenFrenzySummonEntity ||
                FamiliarSummonUtils.hasFamiliarSummonData(entity);
    }

    /**
     * Reads each type's own owner accessor, in the same order as isFamiliarOrSummon. It returns
     * null when nothing matches, and the caller treats null as not sharing an owner.
     */
    private UUID getSummonOwnerUUID(LivingEntity entity) {
        // Check owner UUID from various summon types
        if (entity instanceof SkeletonTrioEntity skeleton) {
            return skeleton.m_142504_();
        } else if (entity instanceof DrownedSummonEntity drowned) {
            return drowned.getOwnerUUID();
        } else if (entity instanceof WolfSummonEntity wolf) {
            return wolf.m_142504_();
        } else if (entity instanceof GoldenFrenzySummonEntity golden) {
            // The private field can be read here because the instance is of this same class.
            return golden.ownerUUID;
        } else if (FamiliarSummonUtils.hasFamiliarSummonData(entity)) {
            return FamiliarSummonUtils.getOwnerUUID(entity);
        }
        return null;
    }

    // Player interaction
    @Override
    public InteractionResult m_6071_(Player player, InteractionHand hand) {
        // Only the stored owner is handled; any other player falls through to PASS.
        if (player.m_142081_().equals(ownerUUID)) {
            ItemStack itemInHand = player.m_21120_(hand);

            // Shift-click to dismiss
            if (player.m_6144_()) {
                // Sneaking is tested before the gold check, so a sneaking owner holding a gold
                // block dismisses the mob without using the block.
                player.m_6352_(new TextComponent("Golden companion dismissed."), player.m_142081_());
                this.m_142687_(Entity.RemovalReason.DISCARDED);
                return InteractionResult.SUCCESS;
            }

            // Check for gold item to activate frenzy
            if (isGoldItem(itemInHand) && !isInFrenzy) {
                // One item is taken from the held stack only when m_7500_ is false. Frenzy needs
                // !isInFrenzy, so a gold block used during a frenzy falls through to the status
                // message.
                if (!player.m_7500_()) {
                    itemInHand.m_41774_(1);
                }

                activateFrenzy();
                player.m_6352_(new TextComponent("Your golden companion enters a frenzy!"), player.m_142081_());
                return InteractionResult.SUCCESS;
            }

            // Show status if in frenzy
            if (isInFrenzy) {
                // Integer division truncates: 1199 ticks reports 59 seconds and 19 ticks reports
                // 0.
                int secondsLeft = frenzyDuration / 20;
                player.m_6352_(new TextComponent("Frenzy duration: " + secondsLeft + " seconds"), player.m_142081_());
                return InteractionResult.SUCCESS;
            }

            // Show available interactions
            player.m_6352_(new TextComponent("Use a Gold Block to activate frenzy, or Shift+Right-Click to dismiss."), player.m_142081_());
            return InteractionResult.SUCCESS;
        }

        return InteractionResult.PASS;
    }

    private boolean isGoldItem(ItemStack stack) {
        // Compares item identity only, so any stack size of that item qualifies.
        return stack.m_41720_() == Items.f_41912_; // Gold block
    }

    // Effects
    private void createFrenzyActivationEffects() {
        // Particles are sent only from a server level, while the sound call below runs outside
        // that check.
        if (f_19853_ instanceof ServerLevel serverLevel) {
            serverLevel.m_8767_(ParticleTypes.f_123797_, this.m_20185_(),
                    this.m_20186_() + 1.0, this.m_20189_(), 30, 1.0, 1.0, 1.0, 0.2);
            serverLevel.m_8767_(ParticleTypes.f_123744_, this.m_20185_(),
                    this.m_20186_() + 1.0, this.m_20189_(), 20, 0.5, 0.5, 0.5, 0.1);
        }

        f_19853_.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                SoundEvents.f_12240_, SoundSource.HOSTILE, 1.0f, 0.8f);
    }

    private void createFrenzyEndEffects() {
        if (f_19853_ instanceof ServerLevel serverLevel) {
            serverLevel.m_8767_(ParticleTypes.f_123755_, this.m_20185_(),
                    this.m_20186_() + 1.0, this.m_20189_(), 15, 0.5, 0.5, 0.5, 0.05);
        }

        f_19853_.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                SoundEvents.f_12245_, SoundSource.HOSTILE, 0.8f, 1.0f);
    }

    /**
     * In a frenzy, one particle spawns on every call; otherwise it spawns on about 30% of calls.
     * (r - 0.5) * 0.8 places it within 0.4 of the mob horizontally and between 0 and 1.8 above its
     * feet.
     */
    private void createAmbientEffects() {
        if (f_19853_ instanceof ServerLevel serverLevel) {
            if (isInFrenzy) {
                serverLevel.m_8767_(ParticleTypes.f_123797_, this.m_20185_() + (f_19796_.nextDouble() - 0.5) * 0.8,
                        this.m_20186_() + f_19796_.nextDouble() * 1.8, this.m_20189_() + (f_19796_.nextDouble() - 0.5) * 0.8,
                        1, 0.0, 0.1, 0.0, 0.02);
            } else if (f_19796_.nextDouble() < 0.3) {
                serverLevel.m_8767_(ParticleTypes.f_123748_, this.m_20185_() + (f_19796_.nextDouble() - 0.5) * 0.6,
                        this.m_20186_() + f_19796_.nextDouble() * 1.5, this.m_20189_() + (f_19796_.nextDouble() - 0.5) * 0.6,
                        1, 0.0, 0.05, 0.0, 0.01);
            }
        }
    }

    /**
     * Offsets reach up to 0.5 on X and Z and up to 2.0 upward.
     */
    private void createFrenzyEffects() {
        if (f_19853_ instanceof ServerLevel serverLevel) {
            serverLevel.m_8767_(ParticleTypes.f_123744_, this.m_20185_() + (f_19796_.nextDouble() - 0.5),
                    this.m_20186_() + f_19796_.nextDouble() * 2.0, this.m_20189_() + (f_19796_.nextDouble() - 0.5),
                    1, 0.0, 0.05, 0.0, 0.01);
        }
    }

    /**
     * Only lifetime expiry in the tick method calls this; dismissal and frenzy end use other
     * effects or none.
     */
    private void createDespawnEffects() {
        if (f_19853_ instanceof ServerLevel serverLevel) {
            serverLevel.m_8767_(ParticleTypes.f_123797_, this.m_20185_(),
                    this.m_20186_() + 1.0, this.m_20189_(), 20, 0.5, 0.5, 0.5, 0.1);
        }

        f_19853_.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                SoundEvents.f_12018_, SoundSource.HOSTILE, 0.5f, 0.8f);
    }

    // Teleportation
    private void teleportToOwner(Player owner) {
        Vec3 ownerPos = owner.m_20182_();
        Vec3 teleportPos = null;

        // Tries up to 10 random spots within 3 blocks on X and Z, one block above the owner. A
        // spot is accepted when both its block and the one above pass m_46859_. For example, a
        // draw of 0.9 gives an offset of (0.9 - 0.5) * 6 = 2.4.
        for (int attempts = 0; attempts < 10; attempts++) {
            double offsetX = (f_19796_.nextDouble() - 0.5) * 6.0;
            double offsetZ = (f_19796_.nextDouble() - 0.5) * 6.0;

            Vec3 testPos = ownerPos.m_82520_(offsetX, 1.0, offsetZ);
            if (f_19853_.m_46859_(new BlockPos(testPos)) &&
                    f_19853_.m_46859_(new BlockPos(testPos.m_82520_(0, 1, 0)))) {
                teleportPos = testPos;
                break;
            }
        }

        if (teleportPos == null) {
            // If all 10 tries fail, the mob goes 2 blocks along X at the owner's height, and that
            // spot is not checked.
            teleportPos = ownerPos.m_82520_(2.0, 0, 0);
        }

        // The particles and sound after this read the mob's position again, so they play at the
        // destination.
        this.m_6021_(teleportPos.f_82479_, teleportPos.f_82480_, teleportPos.f_82481_);

        if (f_19853_ instanceof ServerLevel serverLevel) {
            serverLevel.m_8767_(ParticleTypes.f_123760_, this.m_20185_(),
                    this.m_20186_() + 1.0, this.m_20189_(), 10, 0.5, 0.5, 0.5, 0.1);
        }

        f_19853_.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                SoundEvents.f_11852_, SoundSource.NEUTRAL, 0.5f, 1.0f);
    }

    // Persistence
    @Override
    public void m_7380_(CompoundTag tag) {
        // The keys written here must match those read in m_7378_. Owner is written only when set.
        super.m_7380_(tag);

        if (ownerUUID != null) {
            tag.m_128362_("Owner", ownerUUID);
        }

        tag.m_128405_("LifetimeTicks", lifetimeTicks);
        tag.m_128379_("IsInFrenzy", isInFrenzy);
        tag.m_128405_("FrenzyDuration", frenzyDuration);
        tag.m_128405_("KillCount", killCount);
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);

        // Owner is read only when that key passes m_128403_, so a missing key keeps the current
        // value.
        if (tag.m_128403_("Owner")) {
            ownerUUID = tag.m_128342_("Owner");
        }

        lifetimeTicks = tag.m_128451_("LifetimeTicks");
        isInFrenzy = tag.m_128471_("IsInFrenzy");
        frenzyDuration = tag.m_128451_("FrenzyDuration");
        killCount = tag.m_128451_("KillCount");

        // Restore frenzy state
        if (isInFrenzy) {
            // Re-applies the name, weapon, stats and goals from activateFrenzy, without the
            // effects or starting target. Setting the flag keeps the tick method from running
            // m_8099_ over the combat set.
            this.m_6593_(new TextComponent("Frenzied Golden Warrior"));
            this.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(Items.f_42433_));
            this.m_21051_(Attributes.f_22279_).m_22100_(BASE_MOVEMENT_SPEED * FRENZY_SPEED_MULTIPLIER);
            this.m_21051_(Attributes.f_22281_).m_22100_(BASE_ATTACK_DAMAGE * FRENZY_DAMAGE_MULTIPLIER);
            addFrenzyGoals();
            this.hasRegisteredCustomGoals = true;
        }
    }

    // Utility methods
    @Nullable
    public Player getOwner() {
        // Looks the owner up by UUID through the server's player list. It returns null on a client
        // level, when unset, or when the lookup finds nobody. The tick method and the goals call
        // this often.
        if (ownerUUID != null && f_19853_ instanceof ServerLevel serverLevel) {
            return serverLevel.m_142572_().m_6846_().m_11259_(ownerUUID);
        }
        return null;
    }

    @Nullable
    public UUID getOwnerUUID() {
        return ownerUUID;
    }

    public boolean isInFrenzy() {
        return isInFrenzy;
    }

    public int getFrenzyDuration() {
        return frenzyDuration;
    }

    public int getKillCount() {
        return killCount;
    }

    // Disable despawning
    @Override
    public boolean m_6785_(double distance) {
        // With this override and the one below, this class removes the mob only through lifetime
        // expiry, frenzy end and dismissal.
        return false;
    }

    @Override
    public boolean m_21532_() {
        return true;
    }

    // Custom goal classes (simplified versions)
    public static class FollowOwnerGoal extends Goal {
        private final GoldenFrenzySummonEntity entity;
        private final double speedModifier;
        private final float startDistance;
        private final float stopDistance;
        private final boolean canFly;

        public FollowOwnerGoal(GoldenFrenzySummonEntity entity, double speedModifier, float startDistance, float stopDistance, boolean canFly) {
            this.entity = entity;
            this.speedModifier = speedModifier;
            this.startDistance = startDistance;
            this.stopDistance = stopDistance;
            this.canFly = canFly;
            // Claiming MOVE and LOOK keeps other goals that need either flag from running
            // alongside this one.
            this.m_7021_(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
        }

        @Override
        public boolean m_8036_() {
            Player owner = entity.getOwner();
            // Starts only when the owner exists, m_5833_ is false, the squared distance is at
            // least startDistance squared (10 gives 100), and the mob has no target.
            return owner != null && !owner.m_5833_() &&
                    !(entity.m_20280_(owner) < (double)(startDistance * startDistance)) &&
                    entity.m_5448_() == null;
        }

        @Override
        public void m_8037_() {
            Player owner = entity.getOwner();
            if (owner != null) {
                // Each tick it faces the owner, and keeps pathing while farther than stopDistance
                // squared (2 gives 4); once inside that, it stops navigation.
                entity.m_21563_().m_24960_(owner, 10.0f, entity.m_8132_());
                if (entity.m_20280_(owner) > (double)(stopDistance * stopDistance)) {
                    entity.m_21573_().m_5624_(owner, speedModifier);
                } else {
                    entity.m_21573_().m_26573_();
                }
            }
        }
    }

    // Target goals
    public static class OwnerHurtByTargetGoal extends TargetGoal {
        private final GoldenFrenzySummonEntity entity;
        private LivingEntity ownerLastHurtBy;
        private int timestamp;

        /**
         * The false passed to super is the inherited TargetGoal's second argument, and TARGET is
         * the only flag claimed.
         */
        public OwnerHurtByTargetGoal(GoldenFrenzySummonEntity entity) {
            super(entity, false);
            this.entity = entity;
            this.m_7021_(EnumSet.of(Goal.Flag.TARGET));
        }

        @Override
        public boolean m_8036_() {
            Player owner = entity.getOwner();
            if (owner == null) return false;

            this.ownerLastHurtBy = owner.m_142581_();
            int i = owner.m_21213_();
            // The owner's m_21213_ value is compared with the one stored when this goal last
            // started, so each new value fires once. The stored value starts at 0.
            return i != timestamp && this.m_26150_(ownerLastHurtBy, TargetingConditions.f_26872_);
        }

        @Override
        public void m_8056_() {
            // f_26135_ is the mob passed to super. The target is set first, then the timestamp
            // recorded, so the same event is not picked up again.
            this.f_26135_.m_6710_(ownerLastHurtBy);
            Player owner = entity.getOwner();
            if (owner != null) {
                this.timestamp = owner.m_21213_();
            }
            super.m_8056_();
        }
    }

    public static class OwnerHurtTargetGoal extends TargetGoal {
        private final GoldenFrenzySummonEntity entity;
        private LivingEntity ownerLastHurt;
        private int timestamp;

        public OwnerHurtTargetGoal(GoldenFrenzySummonEntity entity) {
            super(entity, false);
            this.entity = entity;
            this.m_7021_(EnumSet.of(Goal.Flag.TARGET));
        }

        @Override
        public boolean m_8036_() {
            Player owner = entity.getOwner();
            if (owner == null) return false;

            this.ownerLastHurt = owner.m_21214_();
            int i = owner.m_21215_();
            // Mirrors OwnerHurtByTargetGoal, but uses the entity from m_21214_ and the m_21215_
            // timestamp.
            return i != timestamp && this.m_26150_(ownerLastHurt, TargetingConditions.f_26872_);
        }

        @Override
        public void m_8056_() {
            // Targets the entity the owner last hit, then records that timestamp so the same hit
            // triggers once.
            this.f_26135_.m_6710_(ownerLastHurt);
            Player owner = entity.getOwner();
            if (owner != null) {
                this.timestamp = owner.m_21215_();
            }
            super.m_8056_();
        }
    }
}
