/*
 * Implements a spider boss whose server-side updates drive three timed abilities and a berserk
 * state on top of ordinary melee. m_8099_ registers a cocoon heal, a radial cobweb wave and a fan
 * of web projectiles ahead of melee and wander goals. Each ability goal refuses to start while
 * another runs, while berserk is on, or while its cooldown counter on the entity is above zero.
 * Every cobweb the boss makes is recorded through PersistentDataFactory under the "block_" prefix
 * with an expiry. m_8119_ removes expired webs, grows traps under players and starts berserk when
 * a player stands in one, and death or removal wipes every tracked web.
 */
package net.eltario.familiarsminecraftpack.entity.custom.ability.bosses;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.protocol.Packet;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.BossEvent;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.LeapAtTargetGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.RandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Spider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.ThrowableProjectile;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkHooks;
import net.eltario.factory.EffectCreationFactory;
import net.eltario.factory.PersistentDataFactory;
import net.eltario.familiarsminecraftpack.familiars.helper.WorldBossEncounter;

public class GiantBossSpiderEntity extends Spider {
    /**
     * Shared by initializeBossEncounter and the per-update processSingleBossEncounter call, so
     * both work from the same definition. The bar starts red, and the two phases registered at
     * 0.66 and 0.33 switch its colour and append the given suffix to the title.
     */
    private static final WorldBossEncounter.SingleBossConfig BOSS_CONFIG = new WorldBossEncounter.SingleBossConfig(
            "giant_boss_spider",
            new WorldBossEncounter.BossBarConfig.Builder("Arachnid Titan")
                    .baseColor(BossEvent.BossBarColor.RED)
                    .addPhase(0.66f, BossEvent.BossBarColor.YELLOW, " - Enraged!")
                    .addPhase(0.33f, BossEvent.BossBarColor.RED, " - BERSERK!")
                    .build(),
            250f, 0.0, 80.0,
            false, false, null, null
    );
    /**
     * String handed to m_20049_ in the constructor of every instance.
     */
    private static final String BOSS_TAG = "GiantBossSpider";
    /**
     * Melee reach in blocks. LimitedRangeMeleeAttackGoal returns it squared (3.8 × 3.8 = 14.44),
     * so a change here changes reach quadratically in that value.
     */
    private static final double MAX_ATTACK_RANGE = 3.8;
    /**
     * Key prefix under which PersistentDataFactory stores every cobweb position this boss owns.
     * Listing, expiring and wiping all use the same prefix, so they must agree on it.
     */
    private static final String COBWEB_BLOCK_PREFIX = "block_";
    
    /**
     * Cached owner id. setOwner also writes it to persistent data, and getOwner refills the field
     * from there when it is null.
     */
    private UUID ownerUUID;
    
    /**
     * Counts down once per m_8119_ call. WebProjectileGoal only starts at zero or below and sets
     * it to 200 in its m_8041_.
     */
    private int webbingProjectileCooldown = 0;
    private WebProjectileGoal webProjectileGoal;
    
    /**
     * Counts down once per m_8119_ call. RadialWaveGoal only starts at zero or below and sets it
     * to 400 in its m_8041_.
     */
    private int radialWaveCooldown = 0;
    private RadialWaveGoal radialWaveGoal;
    /**
     * Wave cobwebs placed by RadialWaveGoal. Gap clearing drops entries from it, and the goal's
     * m_8041_ turns the remaining cobwebs to air and empties the list.
     */
    private List<BlockPos> currentWaveBlocks = new ArrayList<>();
    
    /**
     * Set to 600 when the cocoon goal ends and lowered by one on each update.
     */
    private int regenerationCooldown = 0;
    private RegenerationCocoonGoal regenerationCocoonGoal;
    /**
     * Cobwebs placed around the cocoon, kept so breakCocoon can remove exactly those. They are
     * also tracked with a 200 expiry, so some may already be gone when the cocoon breaks;
     * breakCocoon checks each block before clearing it.
     */
    private List<BlockPos> cocoonBlocks = new ArrayList<>();
    /**
     * True only between the end of the cocoon wind-up and breakCocoon, interruptCocoon or the
     * goal's m_8041_. While it is true, melee is blocked, berserk detection is skipped and any hit
     * breaks the cocoon.
     */
    private boolean isInCocoon = false;
    
    /**
     * Entered by checkForTrappedPlayers and left when berserkerDuration runs out, after the bonus
     * hit in m_7327_, or when a cocoon closes. While it is on, all three ability goals refuse to
     * start, and the web and wave goals also refuse to continue.
     */
    private boolean isBerserking = false;
    /**
     * The player who set off berserk. Only hits on this exact entity get the bonus damage.
     */
    private Player trappedTarget = null;
    /**
     * Updates left in berserk. It is counted down in m_8119_, and exitBerserkerMode is called on
     * the step that reaches zero.
     */
    private int berserkerDuration = 0;
    private static final int BERSERKER_DURATION_TICKS = 200;
    /**
     * Both values are written into f_22279_, the same attribute setAttributes seeds with
     * NORMAL_SPEED. Entering and leaving berserk switch between them.
     */
    private static final double BERSERKER_SPEED = 0.65;
    private static final double NORMAL_SPEED = 0.4;
    
    private int debugTicks = 0;
    private static final int DEBUG_INTERVAL = 20;

    /**
     * Calls m_21530_ and tags the entity with BOSS_TAG. Neither owner nor encounter is set here,
     * so the boss bar only appears after setOwner and then initializeBossEncounter are called.
     */
    public GiantBossSpiderEntity(EntityType<? extends Spider> entityType, Level level) {
        super(entityType, level);
        this.m_21530_();
        this.m_20049_(BOSS_TAG);
    }
    
    /**
     * Runs only on the server and only after setOwner has supplied an id. If the lookup through
     * m_142572_().m_6846_().m_11259_ returns null, no encounter is activated.
     */
    public void initializeBossEncounter() {
        if (!this.f_19853_.f_46443_ && this.ownerUUID != null) {
            Player owner = this.f_19853_.m_142572_().m_6846_().m_11259_(this.ownerUUID);
            if (owner != null && f_19853_ instanceof ServerLevel serverLevel) {
                WorldBossEncounter.activateSingleBoss(this, owner, serverLevel, BOSS_CONFIG);
            }
        }
    }

    /**
     * The attribute given NORMAL_SPEED here (f_22279_) is the one that berserk, trapPlayer and the
     * wave goal's m_8041_ later overwrite. All of them must keep naming the same attribute.
     */
    public static AttributeSupplier setAttributes() {
        return Mob.m_21552_()
                .m_22268_(Attributes.f_22276_, 250.0)
                .m_22268_(Attributes.f_22279_, NORMAL_SPEED)
                .m_22268_(Attributes.f_22281_, 12.0)
                .m_22268_(Attributes.f_22284_, 8.0)
                .m_22268_(Attributes.f_22277_, 50.0)
                .m_22268_(Attributes.f_22278_, 0.8)
                .m_22265_();
    }

    /**
     * f_21345_ gets the three abilities at priorities 0 to 2 (cocoon first), then limited-range
     * melee, leap, stroll and look goals. f_21346_ gets player targeting and retaliation. The
     * ability goals are kept in fields because the entity and the goals compare against them to
     * test whether one is running, and the null checks keep a single instance of each.
     */
    @Override
    protected void m_8099_() {
        if (webProjectileGoal == null) {
            webProjectileGoal = new WebProjectileGoal(this);
        }
        if (radialWaveGoal == null) {
            radialWaveGoal = new RadialWaveGoal(this);
        }
        if (regenerationCocoonGoal == null) {
            regenerationCocoonGoal = new RegenerationCocoonGoal(this);
        }
        
        this.f_21345_.m_25352_(0, regenerationCocoonGoal);
        this.f_21345_.m_25352_(1, radialWaveGoal);
        this.f_21345_.m_25352_(2, webProjectileGoal);
        this.f_21345_.m_25352_(3, new LimitedRangeMeleeAttackGoal(this, 1.0, true));
        this.f_21345_.m_25352_(4, new LeapAtTargetGoal(this, 0.4f));
        this.f_21345_.m_25352_(5, new RandomStrollGoal(this, 0.8));
        this.f_21345_.m_25352_(6, new LookAtPlayerGoal(this, Player.class, 8.0f));
        this.f_21345_.m_25352_(7, new RandomLookAroundGoal(this));
        
        this.f_21346_.m_25352_(1, new NearestAttackableTargetGoal<>(this, Player.class, true));
        this.f_21346_.m_25352_(2, new HurtByTargetGoal(this));
    }

    /**
     * Each update first runs the superclass, then lowers the three ability cooldowns and the
     * berserk timer by one without going below zero. On the server only, it drives the owner's
     * encounter, expires and grows tracked cobwebs and checks for trapped players. The orbiting
     * particles are drawn on every 20th value of f_19797_.
     */
    @Override
    public void m_8119_() {
        super.m_8119_();
        
        if (webbingProjectileCooldown > 0) {
            webbingProjectileCooldown--;
        }
        
        if (radialWaveCooldown > 0) {
            radialWaveCooldown--;
        }
        
        if (regenerationCooldown > 0) {
            regenerationCooldown--;
        }
        
        // Decrementing and testing in one step makes exitBerserkerMode run exactly once when the
        // timer runs out. A timer already at zero never triggers it.
        if (berserkerDuration > 0) {
            berserkerDuration--;
            if (berserkerDuration == 0) {
                exitBerserkerMode();
            }
        }
        
        if (!this.f_19853_.f_46443_ && f_19853_ instanceof ServerLevel serverLevel) {
            // getOwner() is called first so the field is refilled from persistent data when it is
            // empty. Only then is this.ownerUUID read for the player lookup.
            Player owner = this.getOwner() != null ? this.f_19853_.m_142572_().m_6846_().m_11259_(this.ownerUUID) : null;
            if (owner != null) {
                WorldBossEncounter.processSingleBossEncounter(owner, serverLevel, BOSS_CONFIG);
            }
            
            // Expired cobwebs are removed before trap growth is checked, so a web that expired on
            // this update cannot still set off a trap.
            checkExpiredCobwebBlocks(serverLevel);
            checkWebTrapTriggers(serverLevel);
            
            // Runs after trap growth, so webs just added in the two layers above a player's feet
            // already count as the player's head block on this same update.
            checkForTrappedPlayers(serverLevel);
        }
        
        if (f_19853_ instanceof ServerLevel serverLevel) {
            // One burst every 20 values of f_19797_, for example at 0, 20 and 40.
            if (f_19797_ % 20 == 0) {
                spawnBossParticles(serverLevel);
            }
        }
    }
    
    /**
     * Removes all tracked cobwebs and empties the wave and cocoon lists before the superclass
     * handling runs.
     */
    @Override
    public void m_6667_(DamageSource source) {
        if (f_19853_ instanceof ServerLevel serverLevel) {
            cleanupAllCobwebs(serverLevel);
            currentWaveBlocks.clear();
            cocoonBlocks.clear();
        }
        super.m_6667_(source);
    }
    
    // A player standing in one of the boss's own cobwebs triggers berserker mode
    private void checkForTrappedPlayers(ServerLevel level) {
        // Skipped while cocooned, so standing among the cocoon's own webs does not set off
        // berserk. Players accepted by m_6084_ inside a box reaching 30 blocks from the boss's
        // block are tested. Their feet or head position must both be tracked and still hold a
        // cobweb, and only the first match in the returned list is used.
        if (isInCocoon) return;
        
        // Read once per call, so every player is tested against the same snapshot.
        Map<BlockPos, Long> allCobwebs = PersistentDataFactory.getAllEntityTrackedBlocks(this, COBWEB_BLOCK_PREFIX);
        
        List<Player> nearbyPlayers = level.m_6443_(Player.class, 
            new AABB(this.m_142538_()).m_82400_(30.0), LivingEntity::m_6084_);
            
        for (Player player : nearbyPlayers) {
            BlockPos playerFeet = player.m_142538_();
            BlockPos playerHead = playerFeet.m_7494_();
            
            if ((allCobwebs.containsKey(playerFeet) && level.m_8055_(playerFeet).m_60713_(Blocks.f_50033_)) ||
                (allCobwebs.containsKey(playerHead) && level.m_8055_(playerHead).m_60713_(Blocks.f_50033_))) {
                enterBerserkerMode(player);
                break;
            }
        }
    }
    
    /**
     * Does nothing while berserk is already on, so a second trapped player cannot restart the
     * timer. Otherwise it records the target, sets 200 updates and the faster speed, and ends a
     * running web or wave goal through its m_8041_, which also puts that goal on cooldown. It then
     * targets the player and paths toward them at BERSERKER_SPEED.
     */
    private void enterBerserkerMode(Player target) {
        if (isBerserking) return;
        
        isBerserking = true;
        trappedTarget = target;
        berserkerDuration = BERSERKER_DURATION_TICKS;
        
        this.m_21051_(Attributes.f_22279_).m_22100_(BERSERKER_SPEED);
        
        // m_8041_ is only called when the selector reports the goal running, so an idle goal's
        // cooldown is not reset here.
        if (webProjectileGoal != null && f_21345_.m_25386_().anyMatch(g -> g.m_26015_() == webProjectileGoal)) {
            webProjectileGoal.m_8041_();
        }
        if (radialWaveGoal != null && f_21345_.m_25386_().anyMatch(g -> g.m_26015_() == radialWaveGoal)) {
            radialWaveGoal.m_8041_();
        }
        
        this.m_6710_(target);
        this.m_21573_().m_5624_(target, BERSERKER_SPEED);
        
        if (f_19853_ instanceof ServerLevel serverLevel) {
            EffectCreationFactory.createParticleRing(serverLevel,
                this.m_20182_(), ParticleTypes.f_123792_, 3.0f, 16, 0.5);
            
            f_19853_.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                SoundEvents.f_12434_, SoundSource.HOSTILE, 1.5f, 0.5f);
        }
    }
    
    /**
     * Clears all berserk state and writes NORMAL_SPEED back. It can run from the timer, from a
     * landed bonus hit, or from the cocoon when its wind-up ends.
     */
    private void exitBerserkerMode() {
        isBerserking = false;
        trappedTarget = null;
        berserkerDuration = 0;
        
        this.m_21051_(Attributes.f_22279_).m_22100_(NORMAL_SPEED);
        
        if (f_19853_ instanceof ServerLevel serverLevel) {
            EffectCreationFactory.createParticleExplosion(serverLevel,
                this.m_20182_().m_82520_(0, 1, 0), ParticleTypes.f_123762_, 10);
        }
    }
    
    /**
     * The cocoon is broken before super.m_6469_ runs, so interruptCocoon has already set m_20331_
     * back to false when the damage is applied.
     */
    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        // Any hit breaks the regeneration cocoon
        if (isInCocoon && regenerationCocoonGoal != null) {
            regenerationCocoonGoal.interruptCocoon();
        }
        return super.m_6469_(source, amount);
    }
    
    /**
     * The normal attack runs first, and only if it succeeds are particles drawn. For the trapped
     * player during berserk, a second hit of damageBonus (8) follows, then an effect lasting 100
     * at amplifier 1, and then berserk ends. Each berserk therefore yields at most one bonus hit.
     */
    @Override
    public boolean m_7327_(Entity target) {
        float damageBonus = 0f;
        if (isBerserking && target == trappedTarget) {
            damageBonus = 8f;
        }
        
        boolean success = super.m_7327_(target);
        
        if (success && f_19853_ instanceof ServerLevel serverLevel) {
            EffectCreationFactory.createParticleExplosion(serverLevel,
                target.m_20182_().m_82520_(0, 0.5, 0), ParticleTypes.f_123797_, 8);
                
            if (isBerserking && target == trappedTarget && target instanceof LivingEntity living) {
                // f_19802_ on the target is zeroed right before the bonus damage call, which comes
                // in the same update as the normal hit.
                living.f_19802_ = 0;
                living.m_6469_(DamageSource.m_19370_(this), damageBonus);
                living.m_7292_(new MobEffectInstance(MobEffects.f_19614_, 100, 1));
                
                EffectCreationFactory.createParticleExplosion(serverLevel,
                    target.m_20182_().m_82520_(0, 1, 0), ParticleTypes.f_123792_, 10);
                
                exitBerserkerMode();
            }
        }
        
        return success;
    }

    /**
     * Stores the id both in the field and in the entity's persistent data under "boss_owner", so
     * getOwner can recover it whenever the field is empty.
     */
    public void setOwner(UUID ownerUUID) {
        this.ownerUUID = ownerUUID;
        this.getPersistentData().m_128362_("boss_owner", ownerUUID);
    }
    
    /**
     * The stored id is copied in only when the field is null and the key exists. The method
     * returns null if neither holds.
     */
    public UUID getOwner() {
        if (this.ownerUUID == null && this.getPersistentData().m_128403_("boss_owner")) {
            this.ownerUUID = this.getPersistentData().m_128342_("boss_owner");
        }
        return this.ownerUUID;
    }
    
    /**
     * Wipes tracked cobwebs for any removal reason before the superclass runs. After a death the
     * earlier wipe has already removed the tracking keys, so this pass finds none.
     */
    @Override
    public void m_142687_(Entity.RemovalReason reason) {
        if (f_19853_ instanceof ServerLevel serverLevel) {
            cleanupAllCobwebs(serverLevel);
        }
        super.m_142687_(reason);
    }
    
    /**
     * Turns each tracked position back to air only if it still holds a cobweb, leaving alone any
     * block that replaced it. It then deletes every tracked key under the prefix, whether or not
     * the block was changed.
     */
    private void cleanupAllCobwebs(ServerLevel level) {
        Map<BlockPos, Long> allCobwebs = PersistentDataFactory.getAllEntityTrackedBlocks(this, COBWEB_BLOCK_PREFIX);
        
        for (BlockPos pos : allCobwebs.keySet()) {
            if (level.m_8055_(pos).m_60713_(Blocks.f_50033_)) {
                level.m_46597_(pos, Blocks.f_50016_.m_49966_());
                
                EffectCreationFactory.createParticleExplosion(level,
                    new Vec3(pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5),
                    ParticleTypes.f_123759_, 2);
            }
        }
        
        PersistentDataFactory.removeEntityKeysWithPrefix(this, COBWEB_BLOCK_PREFIX);
    }
    
    /**
     * Three particles 120 degrees apart (2π/3) circle the boss at radius 2.5, 1.5 above it, with
     * the angle driven by f_19797_ × 0.1. Because this runs every 20 values, each burst is 2
     * radians further round; at 40, for example, the first particle sits at angle 4.0.
     */
    private void spawnBossParticles(ServerLevel serverLevel) {
        for (int i = 0; i < 3; i++) {
            double angle = (f_19797_ * 0.1 + i * Math.PI * 2 / 3);
            double x = this.m_20185_() + Math.cos(angle) * 2.5;
            double z = this.m_20189_() + Math.sin(angle) * 2.5;
            double y = this.m_20186_() + 1.5;
            
            serverLevel.m_8767_(ParticleTypes.f_123757_, x, y, z, 1, 0, 0.1, 0, 0);
        }
        
        EffectCreationFactory.createParticleExplosion(serverLevel,
            this.m_20182_().m_82520_(0, 1, 0), ParticleTypes.f_123790_, 2);
    }

    /**
     * PersistentDataFactory both drops the expired entries and returns their positions, so timing
     * lives in the factory and this method only edits blocks. A position is set to air only if it
     * still holds a cobweb.
     */
    private void checkExpiredCobwebBlocks(ServerLevel level) {
        Set<BlockPos> expiredBlocks = PersistentDataFactory.clearExpiredEntityTrackedBlocks(this, COBWEB_BLOCK_PREFIX);
        for (BlockPos pos : expiredBlocks) {
            if (level.m_8055_(pos).m_60713_(Blocks.f_50033_)) {
                level.m_46597_(pos, Blocks.f_50016_.m_49966_());
                
                EffectCreationFactory.createParticleExplosion(level,
                    new Vec3(pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5),
                    ParticleTypes.f_123790_, 2);
            }
        }
    }
    
    /**
     * Any player accepted by m_6084_ within 50 blocks whose feet block is a cobweb the boss tracks
     * grows a trap around them. This runs on every update, so a player who stays put has the trap
     * refreshed each time.
     */
    private void checkWebTrapTriggers(ServerLevel level) {
        List<Player> nearbyPlayers = level.m_6443_(Player.class, 
            new AABB(this.m_142538_()).m_82400_(50.0), LivingEntity::m_6084_);
        
        for (Player player : nearbyPlayers) {
            BlockPos playerPos = player.m_142538_();
            if (level.m_8055_(playerPos).m_60713_(Blocks.f_50033_)) {
                Map<BlockPos, Long> allTrackedBlocks = PersistentDataFactory.getAllEntityTrackedBlocks(this, COBWEB_BLOCK_PREFIX);
                if (allTrackedBlocks.containsKey(playerPos)) {
                    expandWebTrap(level, playerPos, allTrackedBlocks.get(playerPos));
                }
            }
        }
    }
    
    // Refreshes the floor webs and grows the trap upward around the trigger position
    private void expandWebTrap(ServerLevel level, BlockPos triggerPos, long oldExpirationTime) {
        // Every touched web gets the game time plus 100. At game time 5000, for example, they
        // expire at 5100, and the same value is written whatever oldExpirationTime held.
        long newExpirationTime = level.m_46467_() + WebProjectile.COBWEB_TRIGGERED_LIFETIME_TICKS;
        int blocksAdded = 0;
        int blocksUpdated = 0;
        
        // Covers a 3×3 column from the trigger level up two blocks: 9 floor positions and 18 above
        // them.
        for (int x = -1; x <= 1; x++) {
            for (int z = -1; z <= 1; z++) {
                for (int y = 0; y <= 2; y++) {
                    BlockPos webPos = triggerPos.m_142082_(x, y, z);
                    
                    // The floor layer is never filled in; it is only re-timed where a cobweb
                    // already exists. Layers 1 and 2 get new cobwebs, but only in air positions.
                    if (y == 0) {
                        if (level.m_8055_(webPos).m_60713_(Blocks.f_50033_)) {
                            PersistentDataFactory.trackEntityTemporaryBlockWithExpiration(this, webPos, newExpirationTime);
                            blocksUpdated++;
                        }
                    } else {
                        if (level.m_8055_(webPos).m_60795_()) {
                            level.m_46597_(webPos, Blocks.f_50033_.m_49966_());
                            PersistentDataFactory.trackEntityTemporaryBlockWithExpiration(this, webPos, newExpirationTime);
                            blocksAdded++;
                        }
                    }
                }
            }
        }
        
        EffectCreationFactory.createParticleExplosion(level,
            new Vec3(triggerPos.m_123341_() + 0.5, triggerPos.m_123342_() + 1.5, triggerPos.m_123343_() + 0.5),
            ParticleTypes.f_123790_, 20);
        
        level.m_6263_(null, triggerPos.m_123341_(), triggerPos.m_123342_(), triggerPos.m_123343_(),
            SoundEvents.f_12434_, SoundSource.HOSTILE, 1.0f, 1.2f);
    }

    /**
     * Melee that stands down while the boss is cocooned, both when starting and when continuing.
     * It uses a fixed reach instead of one based on the target.
     */
    private static class LimitedRangeMeleeAttackGoal extends MeleeAttackGoal {
        private final GiantBossSpiderEntity spider;
        
        public LimitedRangeMeleeAttackGoal(GiantBossSpiderEntity spider, double speedModifier, boolean followingTargetEvenIfNotSeen) {
            super(spider, speedModifier, followingTargetEvenIfNotSeen);
            this.spider = spider;
        }
        
        @Override
        public boolean m_8036_() {
            if (spider.isInCocoon) return false;
            return super.m_8036_();
        }
        
        @Override
        public boolean m_8045_() {
            if (spider.isInCocoon) return false;
            return super.m_8045_();
        }
        
        // Squared attack reach
        @Override
        protected double m_6639_(LivingEntity target) {
            // 3.8 × 3.8 = 14.44, the same for every target.
            return MAX_ATTACK_RANGE * MAX_ATTACK_RANGE;
        }
    }

    /**
     * Freezes the boss for PREPARATION_DURATION updates, then fires one fan of projectiles and
     * ends itself. It claims MOVE and LOOK. It refuses to start during berserk, while the wave or
     * cocoon goal runs, on cooldown, without a live target, or outside the distance band.
     */
    private static class WebProjectileGoal extends Goal {
        private final GiantBossSpiderEntity spider;
        private int preparationTicks = 0;
        private static final int PREPARATION_DURATION = 20;
        private static final int COOLDOWN_TICKS = 200;
        private int debugTick = 0;
        
        public WebProjectileGoal(GiantBossSpiderEntity spider) {
            this.spider = spider;
            this.m_7021_(EnumSet.of(Flag.MOVE, Flag.LOOK));
        }

        /**
         * The distance is compared against 64 and 400 (8² and 20²). Without a target it is -1 and
         * fails the band. The random roll is drawn on every call, so passing all other tests still
         * starts the goal only 30% of the time.
         */
        @Override
        public boolean m_8036_() {
            if (spider.isBerserking) return false;
            
            if (spider.radialWaveGoal != null && 
                spider.f_21345_.m_25386_().anyMatch(g -> g.m_26015_() == spider.radialWaveGoal)) {
                return false;
            }
            
            if (spider.regenerationCocoonGoal != null && 
                spider.f_21345_.m_25386_().anyMatch(g -> g.m_26015_() == spider.regenerationCocoonGoal)) {
                return false;
            }
            
            boolean cooldownReady = spider.webbingProjectileCooldown <= 0;
            boolean hasTarget = spider.m_5448_() != null && spider.m_5448_().m_6084_();
            double distance = hasTarget ? spider.m_20280_(spider.m_5448_()) : -1;
            boolean inRange = distance >= 64 && distance <= 400;
            boolean randomCheck = spider.f_19796_.nextFloat() < 0.3f;
            
            if (spider.f_19797_ % 20 == 0 && debugTick++ % 5 == 0) {
            }
            
            if (!cooldownReady) {
                return false;
            }
            if (!hasTarget) {

                return false;
            }
            if (!inRange) {

                return false;
            }
            
            return randomCheck;
        }

        /**
         * Continues only while the wind-up is counting. Shooting sets preparationTicks to 0
         * through m_8041_, and berserk cuts the goal off at once.
         */
        @Override
        public boolean m_8045_() {
            if (spider.isBerserking) return false;
            return preparationTicks > 0;
        }

        /**
         * Starts the 20-update wind-up, stops navigation, zeroes motion and sets m_20242_ to true.
         * m_8041_ is the only place that sets it back to false, so every exit path must pass
         * through it.
         */
        @Override
        public void m_8056_() {
            preparationTicks = PREPARATION_DURATION;

            spider.m_21573_().m_26573_();
            spider.m_20256_(Vec3.f_82478_);
            spider.m_20242_(true);
            
            if (spider.f_19853_ instanceof ServerLevel serverLevel) {
                EffectCreationFactory.createParticleRing(serverLevel,
                    spider.m_20182_(), ParticleTypes.f_123790_, 3.0f, 12, 0.5);
                
                spider.f_19853_.m_6263_(null, spider.m_20185_(), spider.m_20186_(), spider.m_20189_(),
                    SoundEvents.f_12432_, SoundSource.HOSTILE, 1.0f, 0.8f);
            }
        }

        /**
         * During the wind-up, each update re-pins the boss to its current position and rotation
         * and turns it toward the target. The counter is tested before it is decremented, so from
         * 20 the particle bursts fall on 16 and 8, and the shot happens on the update that takes
         * it from 1 to 0.
         */
        @Override
        public void m_8037_() {
            if (preparationTicks > 0) {
                spider.m_21573_().m_26573_();
                spider.m_20256_(Vec3.f_82478_);
                spider.m_6034_(spider.m_20185_(), spider.m_20186_(), spider.m_20189_());
                spider.m_146922_(spider.m_146908_());
                spider.m_146926_(spider.m_146909_());
                
                if (spider.m_5448_() != null) {
                    spider.m_21563_().m_24960_(spider.m_5448_(), 360, 360);
                }
                
                if (preparationTicks % 8 == 0 && spider.f_19853_ instanceof ServerLevel serverLevel) {
                    EffectCreationFactory.createParticleExplosion(serverLevel,
                        spider.m_20182_().m_82520_(0, 1, 0), ParticleTypes.f_123790_, 2);
                }
                
                if (preparationTicks % 20 == 0) {
                }
                
                preparationTicks--;
                
                if (preparationTicks == 0) {

                    // m_8041_ is called right after the shot, so the 200 cooldown starts at once
                    // and m_8045_ then sees preparationTicks at 0.
                    shootWebProjectile();
                    m_8041_();
                }
            }
        }

        // Fires a fan of web projectiles across a 90 degree arc facing the target
        private void shootWebProjectile() {
            // The count is 3 to 9 (3 + nextInt(7)), so count − 1 is at least 2 and the spacing
            // never divides by zero. With 3 projectiles the spacing is 45 degrees, giving −45, 0
            // and +45 around the direction to the target.
            LivingEntity target = spider.m_5448_();
            if (target != null && spider.f_19853_ instanceof ServerLevel serverLevel) {
                int projectileCount = 3 + spider.f_19796_.nextInt(7);
                
                Vec3 shootPos = spider.m_20182_().m_82520_(0, 1.5, 0);
                Vec3 targetPos = target.m_20182_();
                Vec3 baseDirection = targetPos.m_82546_(shootPos).m_82541_();
                
                // atan2(z, x) gives the yaw in the X–Z plane, so cos and sin of each shootAngle
                // below give a horizontal unit direction. The vertical part of baseDirection plays
                // no part in aiming.
                double baseYaw = Math.atan2(baseDirection.f_82481_, baseDirection.f_82479_);
                double arcSpread = Math.toRadians(90);
                double startAngle = baseYaw - arcSpread / 2;
                
                for (int i = 0; i < projectileCount; i++) {
                    double angleOffset = arcSpread / (projectileCount - 1) * i;
                    double shootAngle = startAngle + angleOffset;
                    
                    double dirX = Math.cos(shootAngle);
                    double dirZ = Math.sin(shootAngle);
                    
                    // Each projectile aims at a block 10 to 25 blocks out along its own direction,
                    // at the boss's block height. The offsets are truncated toward zero; for
                    // example, dirX 0.707 × 20 = 14.14 becomes 14.
                    double distance = 10 + spider.f_19796_.nextDouble() * 15;
                    BlockPos targetBlock = spider.m_142538_().m_142082_(
                        (int)(dirX * distance), 0, (int)(dirZ * distance));
                    
                    // The trap is later placed at this target block, not at the impact point (see
                    // createWebTrap).
                    WebProjectile projectile = new WebProjectile(spider.f_19853_, spider, targetBlock);
                    projectile.m_6034_(shootPos.f_82479_, shootPos.f_82480_, shootPos.f_82481_);
                    
                    // Horizontal speed is 0.8 to 1.2 and upward speed 0.25 to 0.4, drawn per
                    // projectile. The projectile's own update then applies its drag and gravity.
                    double velocity = 0.8 + spider.f_19796_.nextDouble() * 0.4;
                    double yVelocity = 0.25 + spider.f_19796_.nextDouble() * 0.15;
                    projectile.m_20334_(dirX * velocity, yVelocity, dirZ * velocity);
                    
                    spider.f_19853_.m_7967_(projectile);
                }
                
                EffectCreationFactory.createParticleExplosion(serverLevel,
                    shootPos, ParticleTypes.f_123790_, 15);
                
                spider.f_19853_.m_6263_(null, spider.m_20185_(), spider.m_20186_(), spider.m_20189_(),
                    SoundEvents.f_12434_, SoundSource.HOSTILE, 1.2f, 0.6f);
            }
        }

        /**
         * Reached both after a shot and when berserk stops the goal. Either way the 200 cooldown
         * is set and m_20242_ is turned off again.
         */
        @Override
        public void m_8041_() {
            preparationTicks = 0;
            spider.webbingProjectileCooldown = COOLDOWN_TICKS;
            spider.m_20242_(false);
        }
    }

    /**
     * A projectile that leaves a 3×3 cobweb patch when it hits an entity or block, then discards
     * itself. It also discards itself once f_19797_ passes 200. Only projectiles built with the
     * shooter constructor know their boss and aim block; the other constructor leaves both null,
     * so such a projectile places no webs.
     */
    public static class WebProjectile extends ThrowableProjectile {
        private static final double GRAVITY = 0.03;
        private static final double DRAG = 0.99;
        /**
         * Expiry given to every projectile web. expandWebTrap writes the shorter triggered
         * lifetime once a player steps into the web.
         */
        private static final int COBWEB_TRAP_LIFETIME_TICKS = 600;
        private static final int COBWEB_TRIGGERED_LIFETIME_TICKS = 100;
        
        private BlockPos targetPosition;
        private GiantBossSpiderEntity bossSpider;
        
        public WebProjectile(EntityType<? extends WebProjectile> entityType, Level level) {
            super(entityType, level);
        }
        
        /**
         * Built with EntityType.f_20477_. It keeps the shooter for tracking and the aimed block
         * for placement.
         */
        public WebProjectile(Level level, GiantBossSpiderEntity shooter, BlockPos targetPos) {
            super(EntityType.f_20477_, shooter, level);
            this.targetPosition = targetPos;
            this.bossSpider = shooter;
        }
        
        @Override
        protected void m_8097_() {
        }

        /**
         * After the superclass update, horizontal motion is multiplied by 0.99 and 0.03 is
         * subtracted vertically on each update. From this step alone, a vertical speed of 0.3
         * reaches zero after 10 updates.
         */
        @Override
        public void m_8119_() {
            super.m_8119_();
            
            Vec3 motion = this.m_20184_();
            this.m_20334_(motion.f_82479_ * DRAG, motion.f_82480_ - GRAVITY, motion.f_82481_ * DRAG);
            
            if (this.f_19853_ instanceof ServerLevel serverLevel && this.f_19797_ % 2 == 0) {
                serverLevel.m_8767_(ParticleTypes.f_123790_,
                    this.m_20185_(), this.m_20186_(), this.m_20189_(),
                    2, 0.1, 0.1, 0.1, 0);
            }
            
            // Projectiles that never hit anything are discarded after 200 updates.
            if (this.f_19797_ > 200) {
                this.m_146870_();
            }
        }

        /**
         * An entity hit places the trap just as a block hit does. The hit location only matters
         * when no target block was set.
         */
        @Override
        protected void m_5790_(EntityHitResult result) {
            super.m_5790_(result);
            
            createWebTrap(result.m_82450_());
            this.m_146870_();
        }
        
        @Override
        protected void m_8060_(BlockHitResult result) {
            super.m_8060_(result);
            
            Vec3 impactPos = result.m_82450_();
            createWebTrap(impactPos);
            this.m_146870_();
        }
        
        // Places a 3x3 cobweb patch at the aimed position, or at the impact point if none was set
        private void createWebTrap(Vec3 impactLocation) {
            if (!(this.f_19853_ instanceof ServerLevel serverLevel)) return;
            
            // No webs are placed once the boss is null or fails m_6084_, because every web is
            // tracked in the boss's own data.
            if (bossSpider == null || !bossSpider.m_6084_()) return;
            
            // Only one layer at trapCenter's Y is used. Since the aim block comes from the boss's
            // block height, the patch lies level with where the boss stood when it fired.
            BlockPos trapCenter = targetPosition != null ? targetPosition : new BlockPos(impactLocation);
            
            List<BlockPos> trapBlocks = new ArrayList<>();
            int blocksPlaced = 0;
            int blocksSkipped = 0;
            
            for (int x = -1; x <= 1; x++) {
                for (int z = -1; z <= 1; z++) {
                    BlockPos webPos = trapCenter.m_142082_(x, 0, z);
                    
                    boolean isAir = serverLevel.m_8055_(webPos).m_60795_();
                    // Only air positions are filled, and any other block is left as it is. A patch
                    // can therefore hold 0 to 9 webs, each tracked with a 600 lifetime.
                    if (isAir) {
                        serverLevel.m_7731_(webPos, Blocks.f_50033_.m_49966_(), 3);
                        
                        PersistentDataFactory.trackEntityTemporaryBlock(bossSpider, webPos, COBWEB_TRAP_LIFETIME_TICKS);
                        
                        trapBlocks.add(webPos);
                        blocksPlaced++;
                    } else {
                        blocksSkipped++;
                    }
                }
            }
            
            Vec3 effectPos = new Vec3(trapCenter.m_123341_() + 0.5, trapCenter.m_123342_() + 0.5, trapCenter.m_123343_() + 0.5);
            
            EffectCreationFactory.createParticleExplosion(serverLevel,
                effectPos, ParticleTypes.f_123790_, 15);
            
            EffectCreationFactory.createParticleRing(serverLevel,
                effectPos.m_82520_(0, 0.1, 0), ParticleTypes.f_123790_, 2.0f, 12, 0.2);
            
            serverLevel.m_6263_(null, effectPos.f_82479_, effectPos.f_82480_, effectPos.f_82481_,
                SoundEvents.f_12642_, SoundSource.BLOCKS, 1.0f, 0.6f);
        }
        
        /**
         * Uses the Forge NetworkHooks spawning packet to send this entity to clients.
         */
        @Override
        public Packet<?> m_5654_() {
            return NetworkHooks.getEntitySpawningPacket(this);
        }
        
        @Override
        protected float m_7139_() {
            // The same value as GRAVITY, which m_8119_ also subtracts from vertical motion.
            return 0.03f;
        }
    }
    
    /**
     * Freezes the boss for 30 updates, then grows cobweb rings outward one radius every second
     * update, from 1 to 20. It leaves 2 to 4 open wedges that stay fixed for the whole cast. Each
     * ring also clears webs in the wedges and can trap players it reaches. When the goal ends,
     * every listed wave web is removed and a 400 cooldown is set.
     */
    private static class RadialWaveGoal extends Goal {
        private final GiantBossSpiderEntity spider;
        private int preparationTicks = 0;
        private int waveTicks = 0;
        private int currentRadius = 0;
        private static final int PREPARATION_DURATION = 30;
        private static final int WAVE_INTERVAL = 2;
        private static final int MAX_RADIUS = 20;
        /**
         * 20 × 2 = 40 updates of wave phase, exactly enough for radii 1 to 20 at one ring per two
         * updates.
         */
        private static final int WAVE_DURATION = MAX_RADIUS * WAVE_INTERVAL;
        private static final int COOLDOWN_TICKS = 400;
        private static final int WAVE_HEIGHT = 3;
        /**
         * Wedge width in degrees. With 10-degree steps, each gap covers three angles; a gap
         * starting at 90, for example, spans 90, 100 and 110.
         */
        private static final int GAP_ANGULAR_WIDTH = 30;
        /**
         * Gap start angles. Duplicate draws collapse in the set, so a cast can end up with fewer
         * gaps than were drawn.
         */
        private Set<Integer> fixedGapAngles = new HashSet<>();
        private int debugTick = 0;
        
        public RadialWaveGoal(GiantBossSpiderEntity spider) {
            this.spider = spider;
            this.m_7021_(EnumSet.of(Flag.MOVE, Flag.LOOK));
        }
        
        /**
         * The distance is compared against 144 (12²). The -1 used without a target would pass that
         * test, but the earlier target check already fails in that case. Passing all checks still
         * starts the goal only 25% of the time.
         */
        @Override
        public boolean m_8036_() {
            if (spider.isBerserking) return false;
            
            if (spider.webProjectileGoal != null && 
                spider.f_21345_.m_25386_().anyMatch(g -> g.m_26015_() == spider.webProjectileGoal)) {
                return false;
            }
            
            if (spider.regenerationCocoonGoal != null && 
                spider.f_21345_.m_25386_().anyMatch(g -> g.m_26015_() == spider.regenerationCocoonGoal)) {
                return false;
            }
            
            boolean cooldownReady = spider.radialWaveCooldown <= 0;
            boolean hasTarget = spider.m_5448_() != null && spider.m_5448_().m_6084_();
            double distance = hasTarget ? spider.m_20280_(spider.m_5448_()) : -1;
            boolean inRange = distance <= 144;
            boolean randomCheck = spider.f_19796_.nextFloat() < 0.25f;
            
            if (spider.f_19797_ % 20 == 0 && debugTick++ % 5 == 0) {
            }
            
            if (!cooldownReady) {
                return false;
            }
            if (!hasTarget) {

                return false;
            }
            if (!inRange) {

                return false;
            }
            
            return randomCheck;
        }
        
        /**
         * Continues through both the wind-up and the wave phase, ending when both counters are
         * zero or berserk starts.
         */
        @Override
        public boolean m_8045_() {
            if (spider.isBerserking) return false;
            return preparationTicks > 0 || waveTicks > 0;
        }
        
        /**
         * currentRadius starts at 1, so the first ring is one block out. Gap angles are redrawn on
         * each cast as 2 to 4 multiples of 10 from 0 to 350.
         */
        @Override
        public void m_8056_() {
            preparationTicks = PREPARATION_DURATION;
            waveTicks = 0;
            currentRadius = 1;
            
            spider.m_21573_().m_26573_();
            spider.m_20256_(Vec3.f_82478_);
            spider.m_20242_(true);
            
            // Pick the gap starting angles (multiples of 10 degrees) that stay open in every ring
            fixedGapAngles.clear();
            int gapCount = 2 + spider.f_19796_.nextInt(3);
            
            for (int i = 0; i < gapCount; i++) {
                int gapAngle = spider.f_19796_.nextInt(36) * 10;
                fixedGapAngles.add(gapAngle);
            }
            
            if (spider.f_19853_ instanceof ServerLevel serverLevel) {
                EffectCreationFactory.createParticleRing(serverLevel,
                    spider.m_20182_(), ParticleTypes.f_123757_, 4.0f, 16, 0.5);
                
                spider.f_19853_.m_6263_(null, spider.m_20185_(), spider.m_20186_(), spider.m_20189_(),
                    SoundEvents.f_12432_, SoundSource.HOSTILE, 1.2f, 0.6f);
            }
        }
        
        /**
         * The wind-up counter is tested before it is decremented, so from 30 the effects fire at
         * 30, 20 and 10, and the wave is armed on the update that reaches 0. In the wave phase a
         * ring is drawn whenever waveTicks is even: 40, 38 … 2 gives 20 rings of radius 1 to 20.
         * The radius check keeps any extra calls from going past MAX_RADIUS.
         */
        @Override
        public void m_8037_() {
            if (preparationTicks > 0) {
                spider.m_21573_().m_26573_();
                spider.m_20256_(Vec3.f_82478_);
                spider.m_6034_(spider.m_20185_(), spider.m_20186_(), spider.m_20189_());
                spider.m_146922_(spider.m_146908_());
                spider.m_146926_(spider.m_146909_());
                
                if (preparationTicks % 10 == 0 && spider.f_19853_ instanceof ServerLevel serverLevel) {
                    EffectCreationFactory.createParticleRing(serverLevel,
                        spider.m_20182_(), ParticleTypes.f_123757_, 3.0f, 12, 0.3);
                    
                    EffectCreationFactory.createParticleExplosion(serverLevel,
                        spider.m_20182_().m_82520_(0, 0.5, 0), ParticleTypes.f_123790_, 3);
                }
                
                if (preparationTicks % 20 == 0) {
                }
                
                preparationTicks--;
                
                if (preparationTicks == 0) {
                    // Setting waveTicks here keeps m_8045_ true after preparationTicks reaches 0.
                    waveTicks = WAVE_DURATION;
                    
                    if (spider.f_19853_ instanceof ServerLevel serverLevel) {
                        serverLevel.m_6263_(null, spider.m_20185_(), spider.m_20186_(), spider.m_20189_(),
                            SoundEvents.f_11894_, SoundSource.HOSTILE, 1.0f, 1.5f);
                    }
                }
            } else if (waveTicks > 0) {
                spider.m_21573_().m_26573_();
                spider.m_20256_(Vec3.f_82478_);
                spider.m_6034_(spider.m_20185_(), spider.m_20186_(), spider.m_20189_());
                spider.m_146922_(spider.m_146908_());
                spider.m_146926_(spider.m_146909_());
                
                if (waveTicks % WAVE_INTERVAL == 0 && currentRadius <= MAX_RADIUS) {
                    createWaveRing(currentRadius);
                    currentRadius++;
                }
                
                waveTicks--;
            }
        }
        
        /**
         * Builds one ring around the boss's current block, which stays fixed during the cast
         * because the boss is pinned. Gap wedges are cleared first. Then each 10-degree step
         * outside a gap gets a column of WAVE_HEIGHT webs in air positions, each tracked for 400
         * and listed in currentWaveBlocks. Finally, trapping is tested for players near this
         * radius.
         */
        private void createWaveRing(int radius) {
            if (!(spider.f_19853_ instanceof ServerLevel serverLevel)) return;
            
            BlockPos centerPos = spider.m_142538_();
            List<BlockPos> newWaveBlocks = new ArrayList<>();
            
            double arcLength = 2 * Math.PI * radius * (GAP_ANGULAR_WIDTH / 360.0);
            
            clearGapWedges(centerPos, radius, serverLevel);
            
            int skippedAngles = 0;
            int placedAngles = 0;
            for (int angle = 0; angle < 360; angle += 10) {
                // Gaps may wrap around past 360 degrees
                boolean isInGap = false;
                for (int gapStart : fixedGapAngles) {
                    // The modulo handles wrap-around. A start of 340 gives an end of 10, so the
                    // else branch matches 340, 350 and 0. A start of 330 gives an end of 0 and
                    // also takes the else branch, matching 330, 340 and 350.
                    int gapEnd = (gapStart + GAP_ANGULAR_WIDTH) % 360;
                    if (gapStart < gapEnd) {
                        if (angle >= gapStart && angle < gapEnd) {
                            isInGap = true;
                            break;
                        }
                    } else {
                        if (angle >= gapStart || angle < gapEnd) {
                            isInGap = true;
                            break;
                        }
                    }
                }
                
                if (isInGap) {
                    skippedAngles++;
                    continue;
                }
                
                placedAngles++;
                
                double radians = Math.toRadians(angle);
                // Rounding to the nearest block makes small rings revisit cells; at radius 1,
                // angles 0 and 10 both land on (1, 0). At radius 5 and 30 degrees, 4.33 rounds to
                // 4 and 2.5 rounds to 3.
                int x = (int) Math.round(Math.cos(radians) * radius);
                int z = (int) Math.round(Math.sin(radians) * radius);
                
                for (int y = 0; y < WAVE_HEIGHT; y++) {
                    BlockPos webPos = centerPos.m_142082_(x, y, z);
                    
                    // Only air is replaced, so walls and existing webs stay. Each new web is both
                    // tracked for 400 and listed, so it disappears at expiry or at the end of the
                    // goal, whichever comes first.
                    if (serverLevel.m_8055_(webPos).m_60795_()) {
                        serverLevel.m_7731_(webPos, Blocks.f_50033_.m_49966_(), 3);
                        newWaveBlocks.add(webPos);
                        
                        PersistentDataFactory.trackEntityTemporaryBlock(spider, webPos, 400);
                        
                        if (y == 0) {
                            EffectCreationFactory.createParticleExplosion(serverLevel,
                                new Vec3(webPos.m_123341_() + 0.5, webPos.m_123342_() + 0.5, webPos.m_123343_() + 0.5),
                                ParticleTypes.f_123790_, 3);
                        }
                    }
                }
            }
            
            // Appended before checkPlayerTrapped runs, so that check already sees this ring's
            // webs.
            spider.currentWaveBlocks.addAll(newWaveBlocks);
            
            checkPlayerTrapped(centerPos, radius);
            
            serverLevel.m_6263_(null, centerPos.m_123341_(), centerPos.m_123342_(), centerPos.m_123343_(),
                SoundEvents.f_12642_, SoundSource.BLOCKS, 0.8f, 0.8f);
        }
        
        // Removes any cobwebs lying inside the gap wedges up to the current radius
        private void clearGapWedges(BlockPos centerPos, int currentRadius, ServerLevel serverLevel) {
            List<BlockPos> blocksToRemove = new ArrayList<>();
            
            // Every radius from 1 to the current one is rescanned on each ring, up to 20 radii ×
            // 36 angles × 3 heights, so webs that later end up in a wedge are also removed. Any
            // cobweb in a wedge is removed, including ones not placed by the wave, and its entry
            // is dropped from currentWaveBlocks if present.
            for (int r = 1; r <= currentRadius; r++) {
                for (int angle = 0; angle < 360; angle += 10) {
                    boolean isInGap = false;
                    for (int gapStart : fixedGapAngles) {
                        int gapEnd = (gapStart + GAP_ANGULAR_WIDTH) % 360;
                        if (gapStart < gapEnd) {
                            if (angle >= gapStart && angle < gapEnd) {
                                isInGap = true;
                                break;
                            }
                        } else {
                            if (angle >= gapStart || angle < gapEnd) {
                                isInGap = true;
                                break;
                            }
                        }
                    }
                    
                    if (isInGap) {
                        double radians = Math.toRadians(angle);
                        int x = (int) Math.round(Math.cos(radians) * r);
                        int z = (int) Math.round(Math.sin(radians) * r);
                        
                        for (int y = 0; y < WAVE_HEIGHT; y++) {
                            BlockPos checkPos = centerPos.m_142082_(x, y, z);
                            if (serverLevel.m_8055_(checkPos).m_60713_(Blocks.f_50033_)) {
                                blocksToRemove.add(checkPos);
                            }
                        }
                    }
                }
            }
            
            if (!blocksToRemove.isEmpty()) {
            }
            for (BlockPos pos : blocksToRemove) {
                serverLevel.m_7731_(pos, Blocks.f_50016_.m_49966_(), 3);
                spider.currentWaveBlocks.remove(pos);
            }
        }
        
        /**
         * Only positions that still hold a cobweb become air, and the list is emptied either way.
         */
        private void clearAllWaveBlocks() {
            if (!(spider.f_19853_ instanceof ServerLevel serverLevel)) return;
            
            for (BlockPos pos : spider.currentWaveBlocks) {
                if (serverLevel.m_8055_(pos).m_60713_(Blocks.f_50033_)) {
                    serverLevel.m_7731_(pos, Blocks.f_50016_.m_49966_(), 3);
                }
            }
            spider.currentWaveBlocks.clear();
        }
        
        /**
         * A player counts as reached when the distance from the ring centre to the player's block
         * is within 1.5 of the radius. Radius 10, for example, takes players from just over 8.5 to
         * under 11.5 blocks out. Such a player is trapped only if a listed wave web lies next to
         * them. The search box grows to radius + 2 so players at the outer edge are included.
         */
        private void checkPlayerTrapped(BlockPos centerPos, int radius) {
            if (!(spider.f_19853_ instanceof ServerLevel serverLevel)) return;
            
            List<Player> nearbyPlayers = serverLevel.m_6443_(Player.class,
                new AABB(centerPos).m_82400_(radius + 2), LivingEntity::m_6084_);
            
            for (Player player : nearbyPlayers) {
                BlockPos playerPos = player.m_142538_();
                double distanceFromCenter = Math.sqrt(playerPos.m_123331_(centerPos));
                
                if (Math.abs(distanceFromCenter - radius) < 1.5) {
                    double dx = playerPos.m_123341_() - centerPos.m_123341_();
                    double dz = playerPos.m_123343_() - centerPos.m_123343_();
                    double playerAngle = Math.toDegrees(Math.atan2(dz, dx));
                    if (playerAngle < 0) playerAngle += 360;
                    
                    BlockPos touchedCobweb = findTouchedCobweb(player, centerPos);
                    if (touchedCobweb != null) {
                        trapPlayer(player, serverLevel, touchedCobweb);
                    }
                }
            }
        }
        
        /**
         * Returns the first listed wave web whose squared distance to the player's block is at
         * most 2. The player's own block (0), a side neighbour (1) and a same-level diagonal (1 +
         * 1) qualify; a 3D corner (3) does not. Null means no web is close enough.
         */
        private BlockPos findTouchedCobweb(Player player, BlockPos centerPos) {
            BlockPos playerPos = player.m_142538_();
            
            for (BlockPos wavePos : spider.currentWaveBlocks) {
                if (wavePos.m_123331_(playerPos) <= 2) {
                    double dx = wavePos.m_123341_() - centerPos.m_123341_();
                    double dz = wavePos.m_123343_() - centerPos.m_123343_();
                    double angle = Math.toDegrees(Math.atan2(dz, dx));
                    if (angle < 0) angle += 360;
                    
                    return wavePos;
                }
            }
            
            return null;
        }
        
        /**
         * Fills air in a 3×3 area from the player's feet up three layers, up to 27 webs, each
         * tracked for 100. It then sets f_22279_ on the boss to 0.5 and makes the player its
         * target. That value holds until the goal's m_8041_ writes the speed back.
         */
        private void trapPlayer(Player player, ServerLevel serverLevel, BlockPos touchedCobweb) {
            BlockPos playerPos = player.m_142538_();
            
            for (int x = -1; x <= 1; x++) {
                for (int z = -1; z <= 1; z++) {
                    for (int y = 0; y < 3; y++) {
                        BlockPos webPos = playerPos.m_142082_(x, y, z);
                        if (serverLevel.m_8055_(webPos).m_60795_()) {
                            serverLevel.m_7731_(webPos, Blocks.f_50033_.m_49966_(), 3);
                            PersistentDataFactory.trackEntityTemporaryBlock(spider, webPos, 100);
                        }
                    }
                }
            }
            
            EffectCreationFactory.createParticleExplosion(serverLevel,
                player.m_20182_().m_82520_(0, 1.5, 0), ParticleTypes.f_123790_, 20);
            
            EffectCreationFactory.createParticleLine(serverLevel,
                spider.m_20182_().m_82520_(0, 1.5, 0), 
                player.m_20182_().m_82520_(0, 1, 0), ParticleTypes.f_123790_, 12);
            
            spider.m_21051_(Attributes.f_22279_).m_22100_(0.5);
            spider.m_6710_(player);
            
            serverLevel.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                SoundEvents.f_12434_, SoundSource.HOSTILE, 1.0f, 1.2f);
        }
        
        /**
         * Resets the counters, removes the remaining wave webs at once rather than waiting for
         * their expiry, and starts the 400 cooldown.
         */
        @Override
        public void m_8041_() {
            preparationTicks = 0;
            waveTicks = 0;
            currentRadius = 0;
            
            clearAllWaveBlocks();
            
            spider.radialWaveCooldown = COOLDOWN_TICKS;
            // The base speed is set back unless berserk has raised it.
            spider.m_21051_(Attributes.f_22279_).m_22100_(spider.isBerserking ? BERSERKER_SPEED : NORMAL_SPEED);
            spider.m_20242_(false);
        }
    }
    
    /**
     * Once the boss is at or below half health, it winds up for 30 updates, then walls itself in
     * cobwebs, summons spiders and heals a quarter of its maximum health over 100 updates. Any hit
     * through m_6469_ interrupts it. Normal completion and interruption both end in m_8041_, which
     * starts the 600 cooldown. It claims MOVE, LOOK, JUMP and TARGET, and unlike the other two
     * ability goals it keeps running when berserk starts.
     */
    private static class RegenerationCocoonGoal extends Goal {
        private final GiantBossSpiderEntity spider;
        private int preparationTicks = 0;
        private int healingTicks = 0;
        private float healingPerTick = 0;
        private boolean interrupted = false;
        private static final int PREPARATION_DURATION = 30;
        private static final int HEAL_INTERVAL = 5;
        private static final int HEALING_DURATION = 100;
        /**
         * Fraction of maximum health restored by a full cocoon; a maximum of 250 gives 250 × 0.25
         * = 62.5.
         */
        private static final float HEAL_PERCENTAGE = 0.25f;
        private static final int COOLDOWN_TICKS = 600;
        private int debugTick = 0;
        
        public RegenerationCocoonGoal(GiantBossSpiderEntity spider) {
            this.spider = spider;
            this.m_7021_(EnumSet.of(Flag.MOVE, Flag.LOOK, Flag.JUMP, Flag.TARGET));
        }
        
        /**
         * Requires m_21223_ divided by m_21233_ to be at or below 0.5, for example 125 of 250.
         * Past that, each check starts the goal 40% of the time.
         */
        @Override
        public boolean m_8036_() {
            if (spider.isBerserking) return false;
            
            if (spider.webProjectileGoal != null && 
                spider.f_21345_.m_25386_().anyMatch(g -> g.m_26015_() == spider.webProjectileGoal)) {
                return false;
            }
            
            if (spider.radialWaveGoal != null && 
                spider.f_21345_.m_25386_().anyMatch(g -> g.m_26015_() == spider.radialWaveGoal)) {
                return false;
            }
            
            boolean cooldownReady = spider.regenerationCooldown <= 0;
            boolean hasTarget = spider.m_5448_() != null && spider.m_5448_().m_6084_();
            float healthPercent = spider.m_21223_() / spider.m_21233_();
            boolean lowHealth = healthPercent <= 0.5f;
            boolean randomCheck = spider.f_19796_.nextFloat() < 0.4f;
            
            if (spider.f_19797_ % 20 == 0 && debugTick++ % 5 == 0) {
            }
            
            if (!cooldownReady) {
                return false;
            }
            if (!hasTarget) {

                return false;
            }
            if (!lowHealth) {

                return false;
            }
            
            return randomCheck;
        }
        
        @Override
        public boolean m_8045_() {
            // The interrupted flag ends the goal on the next check even while healingTicks is
            // still positive.
            return (preparationTicks > 0 || healingTicks > 0) && !interrupted;
        }
        
        /**
         * isInCocoon stays false through the wind-up, so melee and berserk detection still work
         * then. The heal rate is fixed now from maximum health: with a maximum of 250 it is 62.5 /
         * 100 = 0.625 per update.
         */
        @Override
        public void m_8056_() {
            preparationTicks = PREPARATION_DURATION;
            healingTicks = 0;
            interrupted = false;
            spider.isInCocoon = false;
            
            float totalHealing = spider.m_21233_() * HEAL_PERCENTAGE;
            healingPerTick = totalHealing / HEALING_DURATION;
            
            if (spider.f_19853_ instanceof ServerLevel serverLevel) {
                EffectCreationFactory.createParticleRing(serverLevel,
                    spider.m_20182_(), ParticleTypes.f_123757_, 5.0f, 20, 0.5);
                
                spider.f_19853_.m_6263_(null, spider.m_20185_(), spider.m_20186_(), spider.m_20189_(),
                    SoundEvents.f_12432_, SoundSource.HOSTILE, 1.5f, 0.5f);
            }
        }
        
        /**
         * The wind-up only stops movement, without the position pinning the other goals use. When
         * it ends, the cocoon is built, healing is armed and isInCocoon is set. Berserk may have
         * begun during the wind-up, so it is ended here.
         */
        @Override
        public void m_8037_() {
            if (preparationTicks > 0) {
                spider.m_21573_().m_26573_();
                spider.m_20256_(Vec3.f_82478_);
                
                if (preparationTicks % 10 == 0 && spider.f_19853_ instanceof ServerLevel serverLevel) {
                    EffectCreationFactory.createParticleRing(serverLevel,
                        spider.m_20182_(), ParticleTypes.f_123790_, 4.0f, 16, 0.4);
                    
                    EffectCreationFactory.createParticleExplosion(serverLevel,
                        spider.m_20182_().m_82520_(0, 1, 0), ParticleTypes.f_123757_, 5);
                }
                
                if (preparationTicks % 20 == 0) {
                }
                
                preparationTicks--;
                
                if (preparationTicks == 0) {
                    createCocoon();
                    healingTicks = HEALING_DURATION;
                    spider.isInCocoon = true;
                    
                    if (spider.isBerserking) {
                        spider.exitBerserkerMode();
                    }
                    
                    if (spider.f_19853_ instanceof ServerLevel serverLevel) {
                        serverLevel.m_6263_(null, spider.m_20185_(), spider.m_20186_(), spider.m_20189_(),
                            SoundEvents.f_12642_, SoundSource.BLOCKS, 2.0f, 0.5f);
                    }
                }
            } else if (healingTicks > 0 && !interrupted) {
                spider.m_21573_().m_26573_();
                spider.m_20256_(Vec3.f_82478_);
                // m_20331_ is set to true on every healing update and back to false by
                // breakCocoon, interruptCocoon and m_8041_.
                spider.m_20331_(true);
                
                // Healing is applied at every fifth value from 100 down to 5, twenty times in all.
                // Each step adds healingPerTick × 5, capped at the maximum; 0.625 × 5 = 3.125, so
                // a full cocoon restores 62.5.
                if (healingTicks % HEAL_INTERVAL == 0) {
                    float currentHealth = spider.m_21223_();
                    float newHealth = Math.min(currentHealth + healingPerTick * HEAL_INTERVAL, spider.m_21233_());
                    spider.m_21153_(newHealth);
                    
                    if (spider.f_19853_ instanceof ServerLevel serverLevel) {
                        EffectCreationFactory.createParticleExplosion(serverLevel,
                            spider.m_20182_().m_82520_(0, 1.5, 0), ParticleTypes.f_123750_, 2);
                    }
                }
                
                if (healingTicks % 10 == 0 && spider.f_19853_ instanceof ServerLevel serverLevel) {
                    EffectCreationFactory.createParticleRing(serverLevel,
                        spider.m_20182_(), ParticleTypes.f_123748_, 3.5f, 12, 0.3);
                }
                
                healingTicks--;
                
                // breakCocoon clears isInCocoon. With both counters at 0, m_8045_ then fails and
                // m_8041_ starts the cooldown.
                if (healingTicks == 0) {
                    breakCocoon();
                }
            }
        }
        
        /**
         * Fills air in a 9×9 area three layers high around the boss's block, 243 positions at
         * most. Each web is recorded in cocoonBlocks and tracked for 200, and then the minions are
         * spawned.
         */
        private void createCocoon() {
            if (!(spider.f_19853_ instanceof ServerLevel serverLevel)) return;
            
            BlockPos centerPos = spider.m_142538_();
            
            for (int x = -4; x <= 4; x++) {
                for (int z = -4; z <= 4; z++) {
                    for (int y = 0; y <= 2; y++) {
                        BlockPos webPos = centerPos.m_142082_(x, y, z);
                        if (serverLevel.m_8055_(webPos).m_60795_()) {
                            serverLevel.m_7731_(webPos, Blocks.f_50033_.m_49966_(), 3);
                            spider.cocoonBlocks.add(webPos);
                            
                            PersistentDataFactory.trackEntityTemporaryBlock(spider, webPos, 200);
                        }
                    }
                }
            }
            
            spawnSpiderMinions(serverLevel, centerPos);
            
            EffectCreationFactory.createParticleExplosion(serverLevel,
                spider.m_20182_().m_82520_(0, 1, 0), ParticleTypes.f_123790_, 40);
            
            EffectCreationFactory.createParticleRing(serverLevel,
                spider.m_20182_().m_82520_(0, 0.1, 0), ParticleTypes.f_123757_, 5.0f, 32, 0.5);
        }
        
        // Lower health summons more minions, spread evenly on a circle around the cocoon
        private void spawnSpiderMinions(ServerLevel level, BlockPos centerPos) {
            // Health is read after the wind-up. At or below 25% gives 6 minions, at or below 35%
            // gives 4, and otherwise 2. They stand on a radius-5 circle 360/count degrees apart,
            // for example every 60 degrees for 6, at the boss's block height.
            float healthPercent = spider.m_21223_() / spider.m_21233_();
            int spiderCount;
            
            if (healthPercent <= 0.25f) {
                spiderCount = 6;
            } else if (healthPercent <= 0.35f) {
                spiderCount = 4;
            } else {
                spiderCount = 2;
            }
            
            for (int i = 0; i < spiderCount; i++) {
                double angle = (360.0 / spiderCount) * i;
                double radians = Math.toRadians(angle);
                double radius = 5.0;
                
                double x = centerPos.m_123341_() + Math.cos(radians) * radius;
                double z = centerPos.m_123343_() + Math.sin(radians) * radius;
                
                // BlockPos truncates the double position, and the minion is then centred by adding
                // 0.5 on X and Z.
                BlockPos spawnPos = new BlockPos(x, centerPos.m_123342_(), z);
                
                // Plain Spider minions are created with EntityType.f_20479_ and given the boss's
                // current target if it has one.
                Spider spiderMinion = new Spider(EntityType.f_20479_, level);
                spiderMinion.m_6034_(spawnPos.m_123341_() + 0.5, spawnPos.m_123342_(), spawnPos.m_123343_() + 0.5);
                
                if (spider.m_5448_() != null) {
                    spiderMinion.m_6710_(spider.m_5448_());
                }
                
                level.m_7967_(spiderMinion);
                
                EffectCreationFactory.createParticleExplosion(level,
                    spiderMinion.m_20182_().m_82520_(0, 0.5, 0), ParticleTypes.f_123759_, 10);
                
                level.m_6263_(null, spawnPos.m_123341_(), spawnPos.m_123342_(), spawnPos.m_123343_(),
                    SoundEvents.f_12432_, SoundSource.HOSTILE, 0.8f, 1.2f);
            }
        }
        
        /**
         * Removes only listed positions that still hold a cobweb, with particles on about 30% of
         * them, then clears the list and the cocoon flags. m_8041_ runs it again after every end;
         * by then the list is empty, so only the flags, particles and sound repeat.
         */
        private void breakCocoon() {
            if (!(spider.f_19853_ instanceof ServerLevel serverLevel)) return;
            
            for (BlockPos pos : spider.cocoonBlocks) {
                if (serverLevel.m_8055_(pos).m_60713_(Blocks.f_50033_)) {
                    serverLevel.m_7731_(pos, Blocks.f_50016_.m_49966_(), 3);
                    
                    if (spider.f_19796_.nextFloat() < 0.3f) {
                        EffectCreationFactory.createParticleExplosion(serverLevel,
                            new Vec3(pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5),
                            ParticleTypes.f_123790_, 2);
                    }
                }
            }
            
            spider.cocoonBlocks.clear();
            spider.isInCocoon = false;
            spider.m_20331_(false);
            
            EffectCreationFactory.createParticleExplosion(serverLevel,
                spider.m_20182_().m_82520_(0, 1.5, 0), ParticleTypes.f_123813_, 10);
            
            serverLevel.m_6263_(null, spider.m_20185_(), spider.m_20186_(), spider.m_20189_(),
                SoundEvents.f_12434_, SoundSource.HOSTILE, 1.5f, 0.8f);
        }
        
        /**
         * Called from m_6469_ while isInCocoon is set. It breaks the cocoon at once and sets
         * interrupted, so m_8045_ fails and m_8041_ follows, which clears the flag again for the
         * next cast.
         */
        public void interruptCocoon() {
            interrupted = true;
            spider.isInCocoon = false;
            spider.m_20331_(false);
            
            breakCocoon();
            
            if (spider.f_19853_ instanceof ServerLevel serverLevel) {
                EffectCreationFactory.createParticleExplosion(serverLevel,
                    spider.m_20182_().m_82520_(0, 1.5, 0), ParticleTypes.f_123792_, 15);
                
                serverLevel.m_6263_(null, spider.m_20185_(), spider.m_20186_(), spider.m_20189_(),
                    SoundEvents.f_12433_, SoundSource.HOSTILE, 1.0f, 1.2f);
            }
        }
        
        /**
         * Every end path sets the 600 cooldown, so an interrupted cocoon still costs a full
         * cooldown.
         */
        @Override
        public void m_8041_() {
            preparationTicks = 0;
            healingTicks = 0;
            interrupted = false;
            spider.isInCocoon = false;
            spider.m_20331_(false);
            spider.regenerationCooldown = COOLDOWN_TICKS;
            
            breakCocoon();
        }
    }
}
