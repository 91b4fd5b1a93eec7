/*
 * Turns a player's arrows into web traps while their active familiar is FAMILIAR_ID. On impact, an
 * arrow that passes the preemptive ability checks has its damage raised once per arrow. It then
 * sets a cobweb either beside the struck block or at a struck living target, which also receives a
 * mob effect, with a particle burst for each. Every web placed goes into scheduledCobwebs with a
 * removal time, and the end-of-tick server handler deletes it once its level's time reaches that
 * mark. While the effect is active, a player standing in a web gets a neutral movement multiplier,
 * and the server spawns ambient particles.
 */
package net.eltario.familiarsminecraftpack.effect.familiar.mythic;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.ProjectileImpactEvent;
import net.minecraftforge.event.entity.player.ArrowLooseEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.eltario.factory.EffectCreationFactory;
import net.eltario.factory.FamiliarDataFactory;
import net.eltario.factory.MethodCreationFactory;
import net.eltario.factory.MobEffectFactory;

/**
 * Webweaver Precision Effect - Mythic Spider Jockey Ability
 */
@Mod.EventBusSubscriber(modid = "familiarsminecraftpack")
public class WebweaverPrecisionEffect extends MobEffectFactory {

    
    private static final String ABILITY_ID = "webweaverPrecision";
    
    // Familiar ID for ability system integration
    private static final String FAMILIAR_ID_STRING = "familiar_spider_jockey";
    /**
     * Built from the mod namespace and FAMILIAR_ID_STRING; both arrow handlers compare the
     * player's active familiar id against it with equals, so only this exact id enables the
     * ability.
     */
    private static final ResourceLocation FAMILIAR_ID = new ResourceLocation("familiarsminecraftpack", FAMILIAR_ID_STRING);
    
    private static final Map<UUID, UUID> PLAYER_ARROW_MAP = new HashMap<>();
    /**
     * Added to the level's m_46467_ value at placement: a web set when that value is 1000 becomes
     * due at 1100.
     */
    private static final int COBWEB_LIFETIME_TICKS = 100; // 5 seconds
    
    /**
     * One pending web removal. It keeps its own ServerLevel so the tick handler reads the time and
     * block state of the dimension where the web was placed.
     */
    private static class CobwebData {
        final ServerLevel level;
        final BlockPos pos;
        final long removalTime;
        
        CobwebData(ServerLevel level, BlockPos pos, long removalTime) {
            this.level = level;
            this.pos = pos;
            this.removalTime = removalTime;
        }
    }
    
    /**
     * The key is the dimension id plus x, y and z, so each position holds at most one pending
     * removal, and a second web placed there overwrites the entry with a later removal time. The
     * ConcurrentHashMap iterator supports remove and does not throw
     * ConcurrentModificationException if entries are added during the sweep.
     */
    private static final Map<String, CobwebData> scheduledCobwebs = new ConcurrentHashMap<>();
    
    public WebweaverPrecisionEffect(MobEffectCategory category, int color, ResourceLocation icon, int textColor) {
        super(category, color, icon, textColor);
    }
    
    @Override
    protected String getEffectRegistryName() {
        return "familiarsminecraftpack:webweaver_precision";
    }
    
    @Override
    public int getDefaultState() {
        return 0; // Default state
    }
    
    
    @Override
    public void m_6742_(LivingEntity entity, int amplifier) {
        super.m_6742_(entity, amplifier);
        
        // Runs only for players, on both sides, since the client computes the player's own movement.
        if (!(entity instanceof Player player)) {
            return;
        }
        
        // Check if standing on cobweb
        BlockPos playerPos = entity.m_142538_();
        // The block at the player's m_142538_ position is compared with the cobweb block; a web at
        // any other position leaves movement unchanged.
        if (entity.f_19853_.m_8055_(playerPos).m_60713_(Blocks.f_50033_)) {
            // Force movement to ignore cobweb
            entity.m_20334_(entity.m_20184_().f_82479_, entity.m_20184_().f_82480_, entity.m_20184_().f_82481_);
            // Replace the cobweb slowdown with a neutral movement multiplier
            entity.m_7601_(Blocks.f_50016_.m_49966_(), new Vec3(1, 1, 1));
        }
        
        // Environmental particles using factory, on the server only
        if (MethodCreationFactory.isClientSide(player)) {
            return;
        }
        int currentTick = player.f_19797_;
        // The three factory calls share the player's UUID. A particle is spawned only when the
        // factory says one is due for currentTick, and only then is the next one scheduled, so
        // calls in between spawn nothing.
        if (EffectCreationFactory.shouldSpawnEnvironmentalParticle(player.m_142081_(), currentTick)) {
            EffectCreationFactory.spawnEnvironmentalParticle(player, ParticleTypes.f_123790_);
            EffectCreationFactory.scheduleNextEnvironmentalParticle(player.m_142081_(), currentTick);
        }
    }
    
    @Override
    public boolean m_6584_(int duration, int amplifier) {
        return true;
    }
    
    
    private static void scheduleCobwebRemoval(ServerLevel level, BlockPos pos) {
        long removalTime = level.m_46467_() + COBWEB_LIFETIME_TICKS;
        String key = level.m_46472_().m_135782_() + "_" + pos.m_123341_() + "_" + pos.m_123342_() + "_" + pos.m_123343_();
        scheduledCobwebs.put(key, new CobwebData(level, pos, removalTime));
    }
    
    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // Forge posts ServerTickEvent in a START and an END phase; keeping only END runs the sweep
        // once per server tick.
        if (event.phase != TickEvent.Phase.END) return;
        
        Iterator<Map.Entry<String, CobwebData>> iterator = scheduledCobwebs.entrySet().iterator();
        
        while (iterator.hasNext()) {
            Map.Entry<String, CobwebData> entry = iterator.next();
            CobwebData data = entry.getValue();
            
            // Each entry is compared against its own level's time, so webs in different dimensions
            // expire on their own clocks; entries not yet due wait for a later tick.
            if (data.level.m_46467_() >= data.removalTime) {
                // Only a block that is still the cobweb is removed, so whatever now occupies a
                // spot whose web was broken or replaced is left in place.
                if (data.level.m_8055_(data.pos).m_60713_(Blocks.f_50033_)) {
                    data.level.m_7471_(data.pos, false);
                    
                    EffectCreationFactory.createParticleExplosion(data.level, 
                        new Vec3(data.pos.m_123341_() + 0.5, data.pos.m_123342_() + 0.5, data.pos.m_123343_() + 0.5),
                        ParticleTypes.f_123790_, 6);
                }
                // The entry is dropped once it is due, whether or not a web was still there, so no
                // due entry is carried into later ticks.
                iterator.remove();
            }
        }
    }
    
    @SubscribeEvent
    public static void onArrowShoot(ArrowLooseEvent event) {
        Player player = event.getPlayer();
        ResourceLocation activeFamiliarId = FamiliarDataFactory.getActiveFamiliarId(player);
        if (activeFamiliarId == null || !activeFamiliarId.equals(FAMILIAR_ID)) return;
        
        // Run the preemptive ability checks; the arrow itself is handled on impact
        FamiliarDataFactory.zInitializePreemptiveAbilityChecks(player, ABILITY_ID);
    }
    
    @SubscribeEvent
    public static void onArrowImpact(ProjectileImpactEvent event) {
        if (!(event.getProjectile() instanceof Arrow arrow)) return;
        
        Entity shooter = arrow.m_37282_();
        if (!(shooter instanceof Player player)) return;
        
        // Check for active familiar using authoritative ability integration
        ResourceLocation activeFamiliarId = FamiliarDataFactory.getActiveFamiliarId(player);
        if (activeFamiliarId == null || !activeFamiliarId.equals(FAMILIAR_ID)) return;
        
        // Check ability execution preconditions using preemptive ability system
        if (!FamiliarDataFactory.zInitializePreemptiveAbilityChecks(player, ABILITY_ID)) {
            // When the checks fail, the arrow keeps its damage and places no web.
            return;
        }
        
        // Mark as poison arrow if not already
        if (!arrow.getPersistentData().m_128441_("PoisonConverted")) {
            // The persistent flag makes the 20% raise apply once per arrow, even if this handler
            // sees the same arrow again: 2.0 becomes 2.4 the first time and stays 2.4 afterwards.
            arrow.getPersistentData().m_128379_("PoisonConverted", true);
            // Increase base damage by 20%
            arrow.m_36781_(arrow.m_36789_() * 1.2);
        }
        
        // Handle block hit
        if (event.getRayTraceResult() instanceof BlockHitResult blockHit) {
            // The web spot is derived from the struck block's position and blockHit.m_82434_(). A
            // web is set there only on a ServerLevel and only when the state at that spot passes
            // m_60795_; otherwise nothing is placed and no particles spawn.
            BlockPos impactPos = blockHit.m_82425_().m_142300_(blockHit.m_82434_());
            if ((player.f_19853_ instanceof ServerLevel serverLevel) && serverLevel.m_8055_(impactPos).m_60795_()) {
                serverLevel.m_7731_(impactPos, Blocks.f_50033_.m_49966_(), 3);
                scheduleCobwebRemoval(serverLevel, impactPos);
                
                EffectCreationFactory.createParticleExplosion(serverLevel, arrow.m_20182_(), 
                    ParticleTypes.f_123790_, 12);
            }
        }
        
        // Handle entity hit
        if (event.getRayTraceResult() instanceof EntityHitResult entityHit) {
            if (entityHit.m_82443_() instanceof LivingEntity target) {
                // The target needs to be a LivingEntity. It receives this effect with duration 100
                // and amplifier 1 even when no web can be placed at its position.
                target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 100, 1, false, true));
                
                // Place cobweb at target position
                if (player.f_19853_ instanceof ServerLevel serverLevel) {
                    BlockPos targetPos = target.m_142538_();
                    // A web is set only if the target's m_142538_ position passes m_60795_; the
                    // particle burst below runs either way.
                    if (serverLevel.m_8055_(targetPos).m_60795_()) {
                        serverLevel.m_7731_(targetPos, Blocks.f_50033_.m_49966_(), 3);
                        scheduleCobwebRemoval(serverLevel, targetPos);
                    }
                    
                    EffectCreationFactory.createParticleExplosion(serverLevel, 
                        target.m_20182_().m_82520_(0, 0.5, 0), ParticleTypes.f_123790_, 10);
                }
            }
        }
    }
    @Override
    public void m_6386_(LivingEntity entity, AttributeMap attributeMap, int amplifier) {
        if (entity instanceof Player player) {
            // Clears the player's particle schedule and map entry, both keyed by UUID, before
            // super runs. Webs already in scheduledCobwebs stay scheduled and are still removed.
            EffectCreationFactory.cleanupEnvironmentalParticles(player.m_142081_());
            PLAYER_ARROW_MAP.remove(player.m_142081_());
        }
        super.m_6386_(entity, attributeMap, amplifier);
    }
}
