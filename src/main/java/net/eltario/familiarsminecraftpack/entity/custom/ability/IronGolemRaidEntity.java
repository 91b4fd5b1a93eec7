/*
 * Defines a large iron-golem boss that fights players and raid mobs. It fights with a melee goal
 * and a higher-priority charge-and-slam goal. On each update it counts down its charge cooldown,
 * tracks chase and stuck time, resets its speed values by health band, retargets every 20 ticks
 * and syncs a boss bar with nearby players. The nested goal reads and writes the entity's shared
 * charge state (cooldown, chain flag, chain count, kiting streak) while it runs a prep countdown
 * of tracking, locking and charging that ends in an area slam. Damage taken grows the kiting
 * streak and a landed hit clears it, which changes how likely the goal is to start.
 */
package net.eltario.familiarsminecraftpack.entity.custom.ability;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Random;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.TextComponent;
import net.minecraft.server.TickTask;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.BossEvent;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.animal.IronGolem;
import net.minecraft.world.entity.monster.Evoker;
import net.minecraft.world.entity.monster.Pillager;
import net.minecraft.world.entity.monster.Ravager;
import net.minecraft.world.entity.monster.Vindicator;
import net.minecraft.world.entity.monster.Witch;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.eltario.factory.EffectCreationFactory;
import net.eltario.factory.MethodCreationFactory;

/**
 * Powerful raid boss golem with enhanced charge and melee combat
 *
 * Features dynamic charge cooldowns, berserk state at low health,
 * chain charging, and upgraded charge telegraphing phases.
 */
public class IronGolemRaidEntity extends IronGolem {
    // Charge system constants
    private static final int BASE_COOLDOWN_TICKS = 100;   // 5 seconds
    /**
     * Cooldown after a berserk non-chain charge. end() and m_8041_ pick it when health is at or
     * below 25%, and pick BASE_COOLDOWN_TICKS otherwise.
     */
    private static final int BERSERK_COOLDOWN_TICKS = 20; // 1 second
    private static final int SLAM_PARTICLES = 25;
    /**
     * Passed as the radius to the block-break effect in slam().
     */
    private static final int CRACK_RADIUS = 5;
    /**
     * Damage dealt to each living entity caught in the slam box.
     */
    private static final float SLAM_DAMAGE = 5.0F;
    /**
     * Half-width of the slam damage box and outer radius of its wave; it also scales the
     * ground-burst particle spread (0.7 × 3 = 2.1).
     */
    private static final double SLAM_RADIUS = 3.0D;

    // Charging data
    private int chargeAttemptCooldown = 0;
    private int meleeAttackCount = 0;
    private int ticksSinceLastCharge = 0;
    /**
     * Kept so the tick logic, isCharging() and the stuck handler can read the goal's prep and
     * charging state; null until the goal setup runs.
     */
    private ChargeSlamGoal chargeGoal;

    // Anti-kiting data
    private int consecutiveDamageTaken = 0;
    private int ticksSinceLastDamageDealt = 0;
    /**
     * Game time of the last damage that landed; compared with the next hit to decide whether the
     * kiting streak grows or restarts.
     */
    private long lastDamageTime = 0;
    /**
     * Two hits less than 100 game-time units apart count as consecutive for the kiting streak.
     */
    private static final int KITING_TIME_WINDOW = 100; // 5 seconds

    // Chase mechanics
    private final LivingEntity lastTarget = null;
    /**
     * Grows each tick while a target is set, resets when there is none or on a landed hit; at
     * MAX_CHASE_TIME the charge goal forces a charge.
     */
    private int ticksChasingTarget = 0;
    private static final int MAX_CHASE_TIME = 100; // 5 seconds before forcing charge
    /**
     * Charges finished in the current berserk chain; end() increments it, and it returns to 0 when
     * the chain reaches MAX_CHAIN_CHARGES.
     */
    private int consecutiveCharges = 0;
    private static final int MAX_CHAIN_CHARGES = 3;
    /**
     * Cooldown set by end() after a full chain of MAX_CHAIN_CHARGES charges.
     */
    private static final int CHAIN_COOLDOWN_TICKS = 200; // 10 seconds
    /**
     * Set when a berserk charge opens a chain; while set, the goal skips the distance, cooldown
     * and chance checks and shortens prep for later links.
     */
    private boolean isChainCharging = false;

    // Stuck detection
    private int stuckTimer = 0;
    /**
     * Anchor for stuck detection; moved only when the golem gets far enough from it, so slow
     * creeping still adds to stuckTimer.
     */
    private Vec3 lastPosition = Vec3.f_82478_;
    /**
     * Ticks since the last landed melee hit; detectAndHandleStuckState uses it to reopen charging
     * after 100 ticks without a hit.
     */
    private int ticksSinceLastAttack = 0;

    // Boss Bar system
    private ServerBossEvent bossEvent;
    /**
     * Cached owner id, backed by the "boss_owner" entry in persistent data so getOwner can restore
     * it lazily.
     */
    private UUID ownerUUID;

    /**
     * When the level's f_46443_ flag is false, the golem gets a random name before createBossBar
     * runs, since the bar title is read from that name. Otherwise bossEvent stays null and every
     * bar method returns early.
     */
    public IronGolemRaidEntity(EntityType<? extends IronGolem> type, Level level) {
        super(type, level);
        if (!level.f_46443_) {
            this.m_6593_(new TextComponent(randomName()));
            this.m_20340_(true);
            this.createBossBar();
            this.m_6210_();
        }
    }

    /**
     * Base attributes for the entity type. updateBerserkState and the charge goal later overwrite
     * the f_22279_ and f_22277_ base values at run time, so 0.28 and 48.0 here are only the
     * starting band.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return Mob.m_21552_()
                .m_22268_(Attributes.f_22276_, 400.0)
                .m_22268_(Attributes.f_22279_, 0.28)
                .m_22268_(Attributes.f_22281_, 12.0)
                .m_22268_(Attributes.f_22284_, 8.0)
                .m_22268_(Attributes.f_22285_, 4.0)
                .m_22268_(Attributes.f_22277_, 48.0)
                .m_22268_(Attributes.f_22282_, 0.5)
                .m_22268_(Attributes.f_22278_, 0.8);
    }

    /**
     * After m_148096_ runs on both selectors, the charge goal is added at priority 0 so it wins
     * over melee at 1 while it holds its flags. The target predicate keeps only players and the
     * five raid mob types listed.
     */
    @Override
    protected void m_8099_() {
        // goals
        this.f_21345_.m_148096_();
        this.f_21346_.m_148096_();

        this.chargeGoal = new ChargeSlamGoal(this);
        this.f_21345_.m_25352_(0, chargeGoal); // High priority

        this.f_21345_.m_25352_(1, new MeleeAttackGoal(this, 1.0D, true));
        this.f_21345_.m_25352_(7, new LookAtPlayerGoal(this, Player.class, 6.0F));
        this.f_21345_.m_25352_(8, new RandomLookAroundGoal(this));

        this.f_21346_.m_25352_(1, new NearestAttackableTargetGoal<>(
                this, LivingEntity.class, 0, true, false,
                entity -> entity instanceof Player
                        || entity instanceof Pillager
                        || entity instanceof Vindicator
                        || entity instanceof Evoker
                        || entity instanceof Ravager
                        || entity instanceof Witch));
    }

    /**
     * Order matters here. Counters advance first, then stuck handling may zero the cooldown, then
     * the speed band is reset from health. Retargeting runs every 20 ticks but never mid-charge,
     * and the boss bar is refreshed last so it shows this tick's health and charge state.
     */
    @Override
    public void m_8119_() {
        super.m_8119_();

        // Handle cooldowns
        if (this.chargeAttemptCooldown > 0) {
            // Stops at 0, so a value of 0 means a normal charge roll is allowed.
            this.chargeAttemptCooldown--;
        }
        this.ticksSinceLastCharge++;
        this.ticksSinceLastDamageDealt++;
        this.ticksSinceLastAttack++;
        if (this.m_5448_() != null) {
            this.ticksChasingTarget++;
        } else {
            this.ticksChasingTarget = 0;
        }

        // Stuck detection
        detectAndHandleStuckState();

        // Update berserk state
        updateBerserkState();

        // Reassess targets
        if (this.f_19797_ % 20 == 0 && !isCharging()) {
            // Skipped while prep or a run is active, so the target can't be swapped during a
            // charge.
            reassessTarget();
        }

        // Update boss bar
        this.updateBossBar();
        this.manageBossBarPlayers();
    }

    /**
     * Detect if golem is stuck and handle appropriately
     */
    private void detectAndHandleStuckState() {
        // Counts ticks the golem stays near the anchor, judged by the measure staying below 0.25.
        // More than 60 such ticks in a row (61) trigger handleStuckState, and the counter then
        // restarts.
        Vec3 currentPos = this.m_20182_();

        // Check if barely moved since the last recorded position
        if (this.lastPosition.m_82557_(currentPos) < 0.25D) {
            this.stuckTimer++;
        } else {
            this.stuckTimer = 0;
            this.lastPosition = currentPos;
        }

        // If stuck for 3 seconds
        if (this.stuckTimer > 60) {
            handleStuckState();
            this.stuckTimer = 0;
        }

        // Allow new charges if haven't hit target in 5 seconds
        if (this.ticksSinceLastAttack > 100 && this.m_5448_() != null) {
            // A target held with no landed hit for 101 ticks clears the charge cooldown; the hit
            // timer restarts so this repeats every 101 ticks, not every tick.
            this.chargeAttemptCooldown = 0; // Allow new charges
            this.ticksSinceLastAttack = 0;
        }
    }

    /**
     * Handle when golem gets stuck
     */
    private void handleStuckState() {
        // Cancel any active charge
        if (chargeGoal != null && (chargeGoal.prep > 0 || chargeGoal.charging)) {
            // Ends the charge goal early through its stop method, which restores speed and sets a
            // cooldown only if none is pending; the cooldown is cleared right after anyway.
            chargeGoal.m_8041_();
        }

        // Reset navigation
        this.m_21573_().m_26573_();

        // Stop all movement
        this.m_20256_(Vec3.f_82478_);

        // Reset charge cooldown to allow new charge attempts
        this.chargeAttemptCooldown = 0;

        // Small jump to break free from terrain
        if (this.m_20096_()) {
            // Adds 0.5 upward to the just-zeroed velocity, only when m_20096_ holds, so the golem
            // hops to break free.
            this.m_20256_(this.m_20184_().m_82520_(0, 0.5D, 0));
        }
    }

    /**
     * Resets the f_22279_ and f_22277_ base values from the health ratio on each tick. The bands
     * have inclusive upper edges: a ratio of exactly 0.25 gets the berserk values 0.35 and 56,
     * while 0.26 gets 0.31 and 52.
     */
    private void updateBerserkState() {
        float healthPercent = this.m_21223_() / this.m_21233_();

        if (healthPercent <= 0.25F) {
            // BERSERK MODE: Very fast and strong melee attacks
            this.m_21051_(Attributes.f_22279_).m_22100_(0.35D);
            this.m_21051_(Attributes.f_22277_).m_22100_(56.0D);
        } else if (healthPercent <= 0.5F) {
            // Enraged melee speed
            this.m_21051_(Attributes.f_22279_).m_22100_(0.31D);
            this.m_21051_(Attributes.f_22277_).m_22100_(52.0D);
        } else if (healthPercent <= 0.75F) {
            // Combat ready melee speed
            this.m_21051_(Attributes.f_22279_).m_22100_(0.29D);
            this.m_21051_(Attributes.f_22277_).m_22100_(50.0D);
        } else {
            // Normal melee speed
            this.m_21051_(Attributes.f_22279_).m_22100_(0.28D);
            this.m_21051_(Attributes.f_22277_).m_22100_(48.0D);
        }
    }

    /**
     * True from goal start until end or stop, covering both the prep countdown and the run; the
     * boss bar and retargeting both check it.
     */
    public boolean isCharging() {
        return this.chargeGoal != null && (chargeGoal.prep > 0 || chargeGoal.charging);
    }

    // kiting
    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        // After the superclass accepts damage, hits less than KITING_TIME_WINDOW apart extend the
        // kiting streak and a longer gap restarts it at 1. Example: hits at times 50, 120 and 300
        // give 1, 2, then 1 again. The charge goal turns the streak into a 0.5% chance per hit on
        // each check.
        boolean hurt = super.m_6469_(source, amount);
        if (hurt) {
            long currentTime = this.f_19853_.m_46467_();

            // If damage is within time window, increment counter
            if (currentTime - this.lastDamageTime < KITING_TIME_WINDOW) {
                this.consecutiveDamageTaken++;
            } else {
                // Reset if too much time has passed
                this.consecutiveDamageTaken = 1;
            }

            this.lastDamageTime = currentTime;

            // Update boss bar visual feedback
            if (this.bossEvent != null) {
                float healthPercent = this.m_21223_() / this.m_21233_();
                // Pushes the new health ratio to the bar at once instead of waiting for the next
                // tick.
                this.bossEvent.m_142711_(healthPercent);

                // Flash red on heavy hit
                if (amount > 20.0F) {
                    this.bossEvent.m_6451_(BossEvent.BossBarColor.RED);
                }
            }
        }
        return hurt;
    }

    /**
     * Refuses hits on living targets more than 2.8 away without calling the superclass, so no
     * damage, sound or counter change happens; non-living targets skip the range check. A landed
     * hit resets the kiting streak, chase timer and no-hit timer, which postpones both the forced
     * chase charge and the cooldown reset in detectAndHandleStuckState.
     */
    @Override
    public boolean m_7327_(Entity target) {
        if (target instanceof LivingEntity) {
            double distanceToTarget = this.m_20270_(target);
            double maxAttackRange = 2.8;

            // Only attack if target is actually in melee range
            if (distanceToTarget > maxAttackRange) {
                return false;
            }
        }

        boolean hit = super.m_7327_(target);
        if (hit) {
            // reset attack cooldown
            this.ticksSinceLastAttack = 0;

            // randomized attack sounds
            float randomVolume = 0.3F + this.f_19796_.nextFloat() * 0.2F; // 0.3‑0.5
            float randomPitch = 0.7F + this.f_19796_.nextFloat() * 0.6F; // 0.7‑1.3
            this.m_5496_(SoundEvents.f_11668_, randomVolume, randomPitch);

            // anti-kiting reset
            this.consecutiveDamageTaken = 0;
            this.ticksSinceLastDamageDealt = 0;
            this.ticksChasingTarget = 0;

            // track for melee-to-charge
            if (this.chargeGoal != null) {
                this.meleeAttackCount++;
            }
        }
        return hit;
    }

    /**
     * With a live target, it only switches to a raid mob whose squared distance beats the best so
     * far by more than 4, and players are never switched to here. Example: current target at 100,
     * a pillager at 97 is ignored, while one at 90 is taken and becomes the new value to beat.
     * With no live target, it takes the nearest living player or raid mob in the 24.0-expanded
     * search box.
     */
    private void reassessTarget() {
        LivingEntity currentTarget = this.m_5448_();
        if (currentTarget != null && currentTarget.m_6084_()) {
            double currentDistance = this.m_20280_(currentTarget);

            // doesn't want to switch targets if good target
            LivingEntity betterTarget = null;
            double closestDistance = currentDistance;

            List<LivingEntity> potentialTargets = this.f_19853_.m_45976_(
                    LivingEntity.class,
                    this.m_142469_().m_82400_(24.0)
            );

            for (LivingEntity entity : potentialTargets) {
                if (entity != this && entity != currentTarget && entity.m_6084_()) {
                    if (entity instanceof Pillager || entity instanceof Vindicator ||
                            entity instanceof Evoker || entity instanceof Ravager ||
                            entity instanceof Witch) {

                        double distance = this.m_20280_(entity);
                        // Only switch if significantly closer
                        if (distance < closestDistance - 4.0) {
                            closestDistance = distance;
                            betterTarget = entity;
                        }
                    }
                }
            }

            if (betterTarget != null) {
                this.m_6710_(betterTarget);
            }
            return;
        }

        // No valid target: pick the closest one nearby
        List<LivingEntity> potentialTargets = this.f_19853_.m_6443_(
                LivingEntity.class,
                this.m_142469_().m_82400_(24.0),
                entity -> entity != this && entity.m_6084_() &&
                        (entity instanceof Pillager ||
                                entity instanceof Vindicator ||
                                entity instanceof Evoker ||
                                entity instanceof Ravager ||
                                entity instanceof Witch ||
                                entity instanceof Player)
        );

        if (!potentialTargets.isEmpty()) {
            LivingEntity closest = potentialTargets.stream()
                    .min((a, b) -> Double.compare(this.m_20280_(a), this.m_20280_(b)))
                    .orElse(null);

            if (closest != null) {
                this.m_6710_(closest);
            }
        }
    }

    /**
     * Builds the bar only once. It starts green, with the current health ratio and the name
     * prefixed by the §6 format code, and updateBossBarPhases rewrites the title and colour from
     * the next tick.
     */
    private void createBossBar() {
        if (this.bossEvent == null) {
            String bossName = this.m_7770_().getString();
            this.bossEvent = new ServerBossEvent(
                    new TextComponent("§6" + bossName),
                    BossEvent.BossBarColor.GREEN,
                    BossEvent.BossBarOverlay.PROGRESS
            );
            this.bossEvent.m_142711_(this.m_21223_() / this.m_21233_());
        }
    }

    /**
     * Stores the id in both the field and persistent data under "boss_owner", so getOwner can
     * recover it when the field is empty.
     */
    public void setOwner(UUID ownerUUID) {
        this.ownerUUID = ownerUUID;
        this.getPersistentData().m_128362_("boss_owner", ownerUUID);
    }

    /**
     * The persistent entry is read only while the field is null, and the result is cached; returns
     * null when neither holds an id.
     */
    public UUID getOwner() {
        if (this.ownerUUID == null && this.getPersistentData().m_128403_("boss_owner")) {
            this.ownerUUID = this.getPersistentData().m_128342_("boss_owner");
        }
        return this.ownerUUID;
    }

    /**
     * Refreshes bar progress, then the phase title and colour; does nothing when no bar was made.
     */
    private void updateBossBar() {
        if (this.bossEvent == null) {
            return;
        }

        float healthPercent = this.m_21223_() / this.m_21233_();
        this.bossEvent.m_142711_(healthPercent);
        this.updateBossBarPhases();
    }

    /**
     * Update boss bar color and name based on current phase
     */
    private void updateBossBarPhases() {
        // Charging takes precedence over health, so the title shows the charge warning through
        // prep and run in any band. The lower edges are exclusive: exactly 0.75 reads Enraged,
        // exactly 0.5 Desperate and exactly 0.25 BERSERK, which lines up with the inclusive edges
        // in updateBerserkState.
        if (this.bossEvent == null) return;

        float healthPercent = this.m_21223_() / this.m_21233_();
        String baseName = this.m_7770_().getString();

        // Update color and name based on phase
        if (this.isCharging()) {
            this.bossEvent.m_6456_(new TextComponent("§c" + baseName + " §6- ⚡ CHARGING! ⚡"));
            this.bossEvent.m_6451_(BossEvent.BossBarColor.RED);
        } else if (healthPercent > 0.75F) {
            this.bossEvent.m_6456_(new TextComponent("§6" + baseName + " §7- Village Champion"));
            this.bossEvent.m_6451_(BossEvent.BossBarColor.GREEN);
        } else if (healthPercent > 0.5F) {
            this.bossEvent.m_6456_(new TextComponent("§e" + baseName + " §7- Enraged!"));
            this.bossEvent.m_6451_(BossEvent.BossBarColor.YELLOW);
        } else if (healthPercent > 0.25F) {
            this.bossEvent.m_6456_(new TextComponent("§c" + baseName + " §7- Desperate!"));
            this.bossEvent.m_6451_(BossEvent.BossBarColor.RED);
        } else {
            this.bossEvent.m_6456_(new TextComponent("§4" + baseName + " §7- BERSERK!"));
            this.bossEvent.m_6451_(BossEvent.BossBarColor.RED);
        }
    }

    /**
     * Keeps the bar's viewers equal to the living server players in the 96.0 search box, and does
     * nothing outside a ServerLevel. Missing players are added. Players no longer listed are
     * gathered into a separate list and removed afterwards, so the bar's own player collection
     * isn't changed while it is iterated.
     */
    private void manageBossBarPlayers() {
        if (this.bossEvent == null || !(this.f_19853_ instanceof ServerLevel serverLevel)) {
            return;
        }

        List<ServerPlayer> nearbyPlayers = serverLevel.m_6443_(
                ServerPlayer.class,
                this.m_142469_().m_82400_(96.0),
                player -> player.m_6084_()
        );

        for (ServerPlayer player : nearbyPlayers) {
            if (!this.bossEvent.m_8324_().contains(player)) {
                this.bossEvent.m_6543_(player);
            }
        }

        List<ServerPlayer> playersToRemove = new ArrayList<>();
        for (ServerPlayer player : this.bossEvent.m_8324_()) {
            if (!nearbyPlayers.contains(player)) {
                playersToRemove.add(player);
            }
        }

        for (ServerPlayer player : playersToRemove) {
            this.bossEvent.m_6539_(player);
        }
    }

    /**
     * Uses a fixed 2.4 by 5.4 size for every pose.
     */
    public EntityDimensions m_6972_(Pose pose) {
        return EntityDimensions.m_20395_(2.4F, 5.4F);
    }

    /**
     * Returns PASS for every player and hand, so this entity handles no interaction of its own.
     */
    public InteractionResult m_6071_(Player player, InteractionHand hand) {
        return InteractionResult.PASS;
    }

    /**
     * Before removal the bar gets m_7706_ and the field is nulled, so any later bar method returns
     * early.
     */
    @Override
    public void m_142687_(Entity.RemovalReason reason) {
        if (this.bossEvent != null) {
            this.bossEvent.m_7706_();
            this.bossEvent = null;
        }
        super.m_142687_(reason);
    }

    /**
     * Picks one title uniformly with a fresh Random; the trailing comma in the array adds no
     * element.
     */
    private static String randomName() {
        String[] names = {
                // Classic Tribute Names
                "Village Champion", "Iron Colossus", "Steel Juggernaut", "Guardian of the Forge", "Anvil-Bound Titan",
                // Old-World Coded
                "Grimsteel Warder", "Hammerfist Behemoth", "Ironclad Leviathan", "The Smelted Sovereign",
                "Forgemaster Vanguard",
                // Noble / Martial
                "Sentinel of War", "Bulwark Automaton", "Bastion Goliath", "Fortress Sentinel", "Mechanized Monolith",
                // Quirky Roleplay Flavor
                "Ramsteel Protector", "Molten Throne-Bearer", "Rustless Juggernaut", "Arcane Ironbound",
                "Brazen Ironhide",
                // Modern / Tech Vibe
                "Steelheart Terror", "Cladstorm Colossus", "Golem of Wrath", "Anvil-Crusher Prime", "The Iron Tyrant",
                // Fantasy Epic Titles
                "Doomforge Titan", "Warhammer Goliath", "Ironbound Destroyer", "The Relentless Engine",
        };
        return names[new Random().nextInt(names.length)];
    }

    /**
     * Enhanced charge and slam behavior
     */
    static class ChargeSlamGoal extends Goal {
        /**
         * The owning entity; the goal both reads and writes its shared charge fields.
         */
        private final IronGolemRaidEntity golem;
        /**
         * Remaining prep ticks. It is counted down in m_8037_, and the phase is picked by
         * comparing it with per-mode thresholds. It is package-visible so the entity can test it.
         */
        int prep = 0;
        private Vec3 chargePos;
        /**
         * True from launch until end() or m_8041_; once prep reaches 0, it keeps m_8037_ calling
         * performCharge.
         */
        boolean charging = false;
        /**
         * Counts performCharge calls in this run; past 80 the slam is forced. Separate from the
         * entity's own stuckTimer.
         */
        private int stuckTimer = 0;
        /**
         * Makes phase 2 capture the target's position only once per charge.
         */
        private boolean positionLocked = false;

        // Phase timing constants (in ticks)
        private static final int NORMAL_PREP_TICKS = 35;      // 1.75 seconds
        /**
         * With the tracking and start values below: normal prep 35 tracks while prep is 34 down to
         * 21, locks from 20 to 9 and launches at 8. Berserk 20 gives 19–13, 12–5 and launch at 4.
         * Chain 8 gives 7–6, 5–3 and launch at 2.
         */
        private static final int BERSERK_PREP_TICKS = 20;     // 1 seconds
        private static final int CHAIN_PREP_TICKS = 8;        // 0.4 seconds

        // Tracking phase durations
        private static final int NORMAL_TRACKING_PHASE = 15;
        /**
         * Subtracted from the prep total to get the tracking cut-off; because prep is decremented
         * before the check, tracking lasts one tick fewer, e.g. 14 ticks for the normal 15.
         */
        private static final int BERSERK_TRACKING_PHASE = 8;
        private static final int CHAIN_TRACKING_PHASE = 3;

        // When to start charging
        private static final int CHARGE_START_NORMAL = 8;
        /**
         * Prep value at which the charge launches if a position was locked; phase 3 keeps running
         * as prep falls to 0.
         */
        private static final int CHARGE_START_BERSERK = 4;
        private static final int CHARGE_START_CHAIN = 2;

        /**
         * Claims MOVE, LOOK and TARGET, so lower-priority goals using those flags, such as the
         * melee goal, are held off while it runs.
         */
        ChargeSlamGoal(IronGolemRaidEntity ironGolem) {
            this.golem = ironGolem;
            this.m_7021_(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK, Goal.Flag.TARGET));
        }

        /**
         * It rolls for a new charge only on ticks divisible by 20; other ticks just report whether
         * one is underway. The checks run in order: live target, active chain, squared distance
         * between 9 and 256, kiting roll, chase timer, and last the cooldown with the
         * health-banded chance. Kiting and long chases can therefore start a charge while the
         * cooldown is still running.
         */
        public boolean m_8036_() {
            // Only check every second
            if (this.golem.f_19797_ % 20 != 0) return prep > 0 || charging;

            float healthPercent = this.golem.m_21223_() / this.golem.m_21233_();
            boolean isBerserk = healthPercent <= 0.25F;

            LivingEntity target = this.golem.m_5448_();
            if (target == null || !target.m_6084_()) return false;

            if (prep <= 0 && !charging) {
                // CHAIN SYSTEM (Berserk Mode)
                if (isBerserk && golem.isChainCharging) {
                    // Continue building the chain
                    if (golem.consecutiveCharges < MAX_CHAIN_CHARGES) {
                        // Chain links skip the distance, cooldown and chance checks; only the
                        // live-target check above still applies.
                        return true;
                    } else {
                        // Chain complete limit reached
                        golem.chargeAttemptCooldown = 200;
                        golem.consecutiveCharges = 0;
                        golem.isChainCharging = false;
                        return false;
                    }
                }

                // Check minimum distance for normal charges (3 blocks)
                double distance = this.golem.m_20280_(target);
                if (distance <= 9.0) { // 3 blocks squared
                    return false;
                }

                // More than 16 blocks away (256 squared) is too far to start a charge.
                if (distance > 256.0) return false;

                // Kiting counter
                float kitingBonus = golem.consecutiveDamageTaken * 0.005f;
                // Each consecutive hit adds 0.5%: a streak of 10 gives a 5% chance on this check,
                // and a streak of 0 can never trigger.
                boolean shouldChargeFromKiting = kitingBonus > 0 && this.golem.f_19796_.nextFloat() < kitingBonus;

                if (shouldChargeFromKiting) {
                    // Zeroing the streak stops a successful kiting roll from repeating on the next
                    // check.
                    golem.consecutiveDamageTaken = 0;
                    // Kiting triggers powerful chain mode
                    if (isBerserk) {
                        golem.isChainCharging = true;
                        golem.consecutiveCharges = 0;
                    }
                    return true;
                }

                // Chasing too long forces a charge
                boolean chasingTooLong = golem.ticksChasingTarget >= MAX_CHASE_TIME;
                if (chasingTooLong) {
                    // Resetting the chase timer makes the next forced charge wait another
                    // MAX_CHASE_TIME ticks.
                    golem.ticksChasingTarget = 0;
                    if (isBerserk) {
                        golem.isChainCharging = true;
                        golem.consecutiveCharges = 0;
                    }
                    return true;
                }

                // normal charge between
                if (golem.chargeAttemptCooldown > 0) return false;

                float baseChance;
                // Odds per check by health band; checks come every 20 ticks, so 0.02 means on
                // average one charge in 50 checks at full health.
                if (healthPercent <= 0.25F) {
                    baseChance = 0.15F; // BERSERK: 15% per second non-chain
                } else if (healthPercent <= 0.5F) {
                    baseChance = 0.08F;
                } else if (healthPercent <= 0.75F) {
                    baseChance = 0.04F;
                } else {
                    baseChance = 0.02F;
                }

                boolean shouldCharge = this.golem.f_19796_.nextFloat() < baseChance;
                if (shouldCharge) {
                    // A berserk charge from any of these paths opens a chain with the count at 0,
                    // so its own prep uses berserk timing and only the later links use chain
                    // timing.
                    if (isBerserk) {
                        // start first berserk chain
                        golem.isChainCharging = true;
                        golem.consecutiveCharges = 0;
                    }
                    return true;
                }
                return false;
            }
            // Prep or a run is already active, so the goal stays eligible.
            return true;
        }

        /**
         * Keeps running only while prep or a run is active and the target is alive; once end()
         * zeroes both, this returns false.
         */
        public boolean m_8045_() {
            if (this.prep <= 0 && !this.charging) return false;
            LivingEntity target = this.golem.m_5448_();
            return target != null && target.m_6084_();
        }

        /**
         * A chain link needs the chain flag and at least one finished charge, so the first berserk
         * charge of a chain gets 20 prep ticks, not 8. It then clears the last charge's state,
         * stops navigation and velocity, sets the f_22279_ base to 0.0 and sets the m_20331_ flag,
         * which launch clears again.
         */
        @Override
        public void m_8056_() {
            float healthPercent = this.golem.m_21223_() / this.golem.m_21233_();
            boolean isBerserk = healthPercent <= 0.25F;
            boolean isChainCharge = isBerserk && golem.isChainCharging && golem.consecutiveCharges > 0;

            // Set prep time based on phase
            if (isChainCharge) {
                this.prep = CHAIN_PREP_TICKS;
            } else if (isBerserk) {
                this.prep = BERSERK_PREP_TICKS;
            } else {
                this.prep = NORMAL_PREP_TICKS;
            }

            this.chargePos = null;
            this.charging = false;
            this.stuckTimer = 0;
            this.positionLocked = false;

            this.golem.m_20331_(true);
            this.golem.m_21573_().m_26573_();
            this.golem.m_20256_(Vec3.f_82478_);
            this.golem.m_21051_(Attributes.f_22279_).m_22100_(0.0);
        }

        /**
         * Prep thresholds are re-derived every tick from current health, so crossing 25% mid-prep
         * switches the timing. If no position was locked by the launch value, phase 3 does nothing
         * and prep runs down to 0, after which m_8045_ ends the goal.
         */
        public void m_8037_() {
            if (this.prep > 0) {
                this.prep--;
                float healthPercent = this.golem.m_21223_() / this.golem.m_21233_();
                boolean isBerserk = healthPercent <= 0.25F;
                boolean isChainCharge = isBerserk && golem.isChainCharging && golem.consecutiveCharges > 0;

                // Determine phase timing
                int totalPrepTicks, trackingPhaseEnd, chargeStart;
                if (isChainCharge) {
                    totalPrepTicks = CHAIN_PREP_TICKS;
                    trackingPhaseEnd = totalPrepTicks - CHAIN_TRACKING_PHASE;
                    chargeStart = CHARGE_START_CHAIN;
                } else if (isBerserk) {
                    totalPrepTicks = BERSERK_PREP_TICKS;
                    trackingPhaseEnd = totalPrepTicks - BERSERK_TRACKING_PHASE;
                    chargeStart = CHARGE_START_BERSERK;
                } else {
                    totalPrepTicks = NORMAL_PREP_TICKS;
                    trackingPhaseEnd = totalPrepTicks - NORMAL_TRACKING_PHASE;
                    chargeStart = CHARGE_START_NORMAL;
                }

                if (this.prep > trackingPhaseEnd) {
                    // PHASE 1: Actively track target
                    LivingEntity target = this.golem.m_5448_();
                    if (target != null && target.m_6084_()) {
                        // Use utility methods to make the entity look at the target
                        MethodCreationFactory.makeEntityLookAt(this.golem, target);

                        // Visual tracking indicator (subtle)
                        int particleInterval = isChainCharge ? 2 : (isBerserk ? 4 : 8);
                        // Cadence and count scale with mode: normal emits every 8th prep value
                        // with 2 particles, berserk every 4th with 4, chain every 2nd with 6.
                        if (this.prep % particleInterval == 0) {
                            int particles = isChainCharge ? 6 : (isBerserk ? 4 : 2);
                            EffectCreationFactory.spawnParticlesAtEntity(this.golem, ParticleTypes.f_123762_, particles);
                        }
                    }
                } else if (this.prep > chargeStart) {
                    // PHASE 2: Calculate and lock position, show facing direction
                    if (!this.positionLocked) {
                        LivingEntity target = this.golem.m_5448_();
                        if (target != null && target.m_6084_()) {
                            // Taken once at lock time; the charge runs to this spot, not to where
                            // the target moves afterwards.
                            this.chargePos = target.m_20182_();
                            this.positionLocked = true;

                            // Epic flash when position is locked
                            if (this.golem.f_19853_ instanceof ServerLevel serverLevel) {
                                int particles = isChainCharge ? 35 : (isBerserk ? 25 : 15);
                                float spread = isChainCharge ? 2.0f : (isBerserk ? 1.5f : 1.0f);
                                serverLevel.m_8767_(
                                        ParticleTypes.f_123744_,
                                        this.chargePos.f_82479_, this.chargePos.f_82480_ + 0.1, this.chargePos.f_82481_,
                                        particles, spread, 0.1, spread, 0.02
                                );
                                float pitch = isChainCharge ? 2.5f : 2.0f;
                                serverLevel.m_6263_(null, this.chargePos.f_82479_, this.chargePos.f_82480_, this.chargePos.f_82481_,
                                        SoundEvents.f_11700_, SoundSource.HOSTILE, 1.0f, pitch);
                            }
                        }
                    }

                    // Keep looking at the locked position
                    if (this.chargePos != null) {
                        // Looks one block above the locked point on each phase-2 tick, so the
                        // facing shows the charge direction.
                        this.golem.m_21563_().m_24946_(this.chargePos.f_82479_, this.chargePos.f_82480_ + 1, this.chargePos.f_82481_);

                        // Charging particles around the golem
                        int effectInterval = isChainCharge ? 1 : (isBerserk ? 2 : 3);
                        // Chain mode uses interval 1, so it emits on every tick.
                        if (this.prep % effectInterval == 0) {
                            int particles = isChainCharge ? 12 : (isBerserk ? 8 : 6);
                            EffectCreationFactory.spawnParticlesAtEntity(this.golem, ParticleTypes.f_123755_, particles);
                        }

                        // Ground indicator particles
                        if (this.golem.f_19853_ instanceof ServerLevel serverLevel) {
                            // Danger zone indicator
                            int particles = isChainCharge ? 8 : (isBerserk ? 5 : 3);
                            serverLevel.m_8767_(
                                    ParticleTypes.f_123744_,
                                    this.chargePos.f_82479_, this.chargePos.f_82480_ + 0.1, this.chargePos.f_82481_,
                                    particles, 0.5, 0.1, 0.5, 0.01
                            );
                        }
                    }
                } else if (this.prep <= chargeStart && this.chargePos != null) {
                    // PHASE 3: Charge!
                    if (!this.charging) {
                        // Launch setup happens once; later phase-3 ticks and post-prep ticks only
                        // call performCharge.
                        this.charging = true;
                        this.golem.m_20331_(false);

                        // Enhanced charge speed based on berserk state
                        double speed = isChainCharge ? 0.45D : (isBerserk ? 0.35D : 0.28D);
                        // Sets the f_22279_ base for the run, while the actual movement comes from
                        // the velocity written in performCharge.
                        this.golem.m_21051_(Attributes.f_22279_).m_22100_(speed);

                        // Launch effect with different intensity
                        if (this.golem.f_19853_ instanceof ServerLevel serverLevel) {
                            int explosionParticles = isChainCharge ? 16 : (isBerserk ? 12 : 8);
                            EffectCreationFactory.createParticleExplosion(
                                    serverLevel,
                                    this.golem.m_20182_().m_82520_(0, 1, 0),
                                    ParticleTypes.f_123813_,
                                    explosionParticles
                            );
                            float pitch = isChainCharge ? 2.5f : 2.0f;
                            serverLevel.m_6263_(null,
                                    this.golem.m_20185_(), this.golem.m_20186_(), this.golem.m_20189_(),
                                    SoundEvents.f_11913_, SoundSource.HOSTILE, 0.5f, pitch);
                        }
                    }

                    performCharge();
                }
            } else if (this.charging) {
                // After prep reaches 0, the run continues here until performCharge ends it.
                performCharge();
            }
        }

        /**
         * Drives the run by writing velocity toward the locked point each call, keeping the
         * current vertical velocity. It slams when the squared distance is at most 16, or after
         * more than 80 steps. Speed is 2.5 while the chain flag is set at or below 25% health
         * (first link included), 2.2 when berserk otherwise, and 1.8 above. Example: 10 blocks
         * west of the point at the same height gives velocity (1.8, current y, 0).
         */
        private void performCharge() {
            if (this.chargePos == null) {
                // Without a locked point there is nowhere to run, so the charge ends with no slam.
                end();
                return;
            }

            Vec3 dir = this.chargePos.m_82546_(this.golem.m_20182_());
            double distSq = dir.m_82556_();

            // Slam when close enough
            if (distSq <= 16.0D) { // 4 blocks
                slam();
                end();
                return;
            }

            // Check for stuck condition
            if (this.stuckTimer > 80) { // 4 seconds
                slam(); // Force slam when stuck
                end();
                return;
            }

            float healthPercent = this.golem.m_21223_() / this.golem.m_21233_();
            boolean isChainCharge = healthPercent <= 0.25F && golem.isChainCharging;

            // Charge movement with phase-based speed
            double chargeSpeed = isChainCharge ? 2.5D : (healthPercent <= 0.25F ? 2.2D : 1.8D);
            Vec3 moveDir = dir.m_82541_().m_82490_(chargeSpeed);
            this.golem.m_20334_(moveDir.f_82479_, this.golem.m_20184_().f_82480_, moveDir.f_82481_);
            this.golem.f_19864_ = true;

            this.stuckTimer++;
        }

        /**
         * Does nothing outside a ServerLevel. The damage box is built around the golem's block
         * position, while sounds and particles use its exact position. Each living entity in the
         * box, other than the golem and any for which m_5833_ holds, takes SLAM_DAMAGE from the
         * golem and gets its vertical velocity set to 1.2 with horizontal velocity kept.
         */
        private void slam() {
            if (!(this.golem.f_19853_ instanceof ServerLevel server)) return;

            BlockPos center = this.golem.m_142538_();

            // slam effect
            server.m_6263_(null,
                    this.golem.m_20185_(), this.golem.m_20186_(), this.golem.m_20189_(),
                    SoundEvents.f_11913_, SoundSource.HOSTILE, 1.0f, 1.0f);

            // centralized block break
            EffectCreationFactory.createBlockBreakEffect(
                    this.golem,
                    center,
                    CRACK_RADIUS,
                    2,
                    8
            );

            // ground burst particles
            server.m_8767_(ParticleTypes.f_123796_,
                    this.golem.m_20185_(), this.golem.m_20186_() + 0.1, this.golem.m_20189_(),
                    50, SLAM_RADIUS * 0.7, 0.2, SLAM_RADIUS * 0.7, 0.08);

            server.m_8767_(ParticleTypes.f_123813_,
                    this.golem.m_20185_(), this.golem.m_20186_() + 0.5, this.golem.m_20189_(),
                    3, 0.1, 0.1, 0.1, 0.0);

            // Expanding wave effect
            EffectCreationFactory.createExpandingWave(
                    server,
                    this.golem.m_20182_().m_82520_(0, 0.1, 0),
                    ParticleTypes.f_123796_,
                    0.8f,
                    (float)SLAM_RADIUS,
                    15,
                    0.15f
            );

            // Damage and knockback
            AABB area = new AABB(center).m_82400_(SLAM_RADIUS);
            for (LivingEntity v : server.m_6443_(LivingEntity.class, area,
                    e -> e != this.golem && !e.m_5833_())) {
                v.m_6469_(DamageSource.m_19370_(this.golem), SLAM_DAMAGE);
                v.m_20334_(v.m_20184_().f_82479_, 1.2D, v.m_20184_().f_82481_);
            }
        }

        /**
         * Resets the run, restores the f_22279_ base from the health band and sets the next
         * cooldown. In a berserk chain each call counts one link: links one and two leave a 5-tick
         * gap, and the third sets CHAIN_COOLDOWN_TICKS and clears the chain. Outside a chain the
         * cooldown is 20 ticks when berserk, else 100. The m_20331_ flag is cleared again 5 ticks
         * later through a TickTask passed to m_6937_.
         */
        private void end() {
            float healthPercent = this.golem.m_21223_() / this.golem.m_21233_();
            boolean isBerserk = healthPercent <= 0.25F;

            this.charging = false;
            this.prep = 0;
            this.positionLocked = false;
            this.chargePos = null;
            this.stuckTimer = 0;
            this.golem.m_20256_(Vec3.f_82478_);

            double normalSpeed = isBerserk ? 0.35D :
                    healthPercent <= 0.5F ? 0.31D : 0.28D;
            this.golem.m_21051_(Attributes.f_22279_).m_22100_(normalSpeed);

            if (isBerserk && golem.isChainCharging) {
                golem.consecutiveCharges++;
                if (golem.consecutiveCharges >= MAX_CHAIN_CHARGES) {
                    // Chain complete so long long cooldown
                    golem.chargeAttemptCooldown = CHAIN_COOLDOWN_TICKS;
                    golem.consecutiveCharges = 0;
                    golem.isChainCharging = false;
                } else {
                    // Quick chain is done , very short cooldown
                    golem.chargeAttemptCooldown = 5;
                }
            } else {
                int cooldown = isBerserk ? BERSERK_COOLDOWN_TICKS : BASE_COOLDOWN_TICKS;
                golem.chargeAttemptCooldown = cooldown;
            }

            golem.ticksSinceLastCharge = 0;

            long delay = 5L; // Very fast recovery
            this.golem.f_19853_.m_142572_().m_6937_(new TickTask(
                    (int)delay, () -> this.golem.m_20331_(false)
            ));
        }

        /**
         * Clears the run like end() but counts no chain link. It sets a cooldown only when none is
         * pending, so the 5- or 200-tick value from end() survives when the goal stops after a
         * slam. handleStuckState also calls it directly.
         */
        @Override
        public void m_8041_() {
            this.charging = false;
            this.prep = 0;
            this.positionLocked = false;
            this.chargePos = null;
            this.stuckTimer = 0;
            this.golem.m_20331_(false);

            float healthPercent = this.golem.m_21223_() / this.golem.m_21233_();
            double normalSpeed = healthPercent <= 0.25F ? 0.35D :
                    healthPercent <= 0.5F ? 0.31D : 0.28D;
            this.golem.m_21051_(Attributes.f_22279_).m_22100_(normalSpeed);
            this.golem.m_20256_(Vec3.f_82478_);

            if (this.golem.chargeAttemptCooldown <= 0) {
                int cooldown = healthPercent <= 0.25F ? BERSERK_COOLDOWN_TICKS : BASE_COOLDOWN_TICKS;
                this.golem.chargeAttemptCooldown = cooldown;
            }
        }
    }
}
