/*
 * Runs the Ravager Jockey familiar's raid-commander status effect, which turns a nearby raid into
 * a player-led "independent raid" around a village center. The per-tick hook grants a conversion
 * key when the familiar is equipped and Bad Omen is present, and granting the key also queues a
 * banner ceremony sequence. The server tick spends that key once a raid is found near the player,
 * and the player tick then locates the village center and, on a later tick, sets up a standard and
 * an extreme boss golem. Each server tick after that marks illagers as pacified, points them at
 * the standard golem, enrages the survivor when one golem dies, and ends the raid when the vanilla
 * raid at the center finishes. State is shared through player persistent data under FAMILIAR_ID,
 * two static player-to-golem UUID maps, and FamiliarSequenceProcessor.activeSequences.
 */
package net.eltario.familiarsminecraftpack.effect.familiar.mythic;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.TickTask;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.IronGolem;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Evoker;
import net.minecraft.world.entity.monster.Illusioner;
import net.minecraft.world.entity.monster.Pillager;
import net.minecraft.world.entity.monster.Ravager;
import net.minecraft.world.entity.monster.Vex;
import net.minecraft.world.entity.monster.Vindicator;
import net.minecraft.world.entity.monster.Witch;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.raid.Raid;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.server.ServerLifecycleHooks;
import net.eltario.factory.EffectCreationFactory;
import net.eltario.factory.MethodCreationFactory;
import net.eltario.factory.MobEffectFactory;
import net.eltario.factory.PersistentDataFactory;
import net.eltario.familiarsminecraftpack.effect.familiar.uncommon.PillagersEnvoyEffect;
import net.eltario.familiarsminecraftpack.entity.ModEntityTypes;
import net.eltario.familiarsminecraftpack.entity.custom.ability.bosses.ExtremeRaidGolemEntity;
import net.eltario.familiarsminecraftpack.entity.custom.ability.bosses.IronGolemRaidEntity;
import net.eltario.familiarsreimaginedapi.familiars.api.FamiliarSequenceProcessor;
import net.eltario.familiarsreimaginedapi.familiars.handler.FamiliarEventHandler;
import net.eltario.familiarsreimaginedapi.network.ModNetworking;
import net.eltario.familiarsreimaginedapi.network.server.ability.function.FreezePlayerPacket;

@Mod.EventBusSubscriber(modid = "familiarsminecraftpack")
public class RaidCommanderEffect extends MobEffectFactory {
    
    /**
     * Half-width of the horizontal box used to gather illagers around the stored village center.
     * It is also the threshold compared against the illager's distance value before the ambient
     * sound plays.
     */
    private static final double VILLAGE_RAID_RADIUS = 64.0;
    /**
     * m_6742_ only acts on ticks where the entity's tick counter is a multiple of this value, so
     * 0, 5 and 10 pass while 1 through 4 are skipped.
     */
    private static final int ENVOY_TICK_INTERVAL = 5;
    /**
     * A pacified illager shows particles and may play a sound only on ticks where its own tick
     * counter is a multiple of 40.
     */
    private static final int EFFECT_INTERVAL = 40;
    private static final int SMOKE_COUNT = 5;
    private static final double SOUND_DISTANCE_SQR = 16.0;
    private static final float AMBIENT_VOLUME = 0.3F;
    private static final float AMBIENT_PITCH = 1.2F;
    /**
     * NBT key on an illager that holds the UUID of the player who pacified it. endIndependentRaid
     * and startVictoryCelebration compare this UUID with a player's own, so one player's raid
     * never touches another player's illagers.
     */
    private static final String TAG_PACIFIED = "PacifiedByEnvoy";
    /**
     * NBT flag set when pacifyIllager toggles the mob's state. The delayed task and
     * removePacification revert the toggle only while this flag is still present, so whichever of
     * the two runs first wins and the other does nothing.
     */
    private static final String TAG_AI_DISABLED = "EnvoyDisabledAI";
    
    public RaidCommanderEffect(MobEffectCategory category, int color,
                              ResourceLocation icon, int textColor) {
        super(category, color, icon, textColor);
    }
    
    // Ravager Jockey
    private static final ResourceLocation FAMILIAR_ID = new ResourceLocation("familiarsminecraftpack", "familiar_ravager_jockey");
    /**
     * The three coordinate keys below store the village center chosen by findVillageCenter.
     * Readers treat X and Z both equal to 0 as "no center stored".
     */
    private static final String VILLAGE_CENTER_X = "village_center_x";
    private static final String VILLAGE_CENTER_Y = "village_center_y";
    private static final String VILLAGE_CENTER_Z = "village_center_z";
    /**
     * Set once a center is stored. onPlayerTick uses it to move from the center search to the
     * golem search, and onServerTick processes illagers only while it is true.
     */
    private static final String VILLAGE_CENTER_FOUND = "village_center_found";
    private static final String BOSS_GOLEM_SPAWNED_KEY = "boss_golem_spawned";
    /**
     * Marks that the one-time golem search has run, whether or not a golem was spawned, so it is
     * not repeated on later ticks.
     */
    private static final String GOLEM_SEARCH_COMPLETE = "golem_search_complete";
    /**
     * Maps a player UUID to the UUID of the standard boss golem spawned for that player. It lives
     * only in memory, and revertBossGolemToNormal removes the entry.
     */
    private static final Map<UUID, UUID> playerBossGolems = new HashMap<>();
    /**
     * Maps a player UUID to the UUID of the extreme boss golem. It is looked up together with
     * playerBossGolems to decide enrage and victory.
     */
    private static final Map<UUID, UUID> playerExtremeGolems = new HashMap<>();
    private static final String CELEBRATION_ACTIVE_KEY = "celebration_active";
    private static final String PLAYER_ONLY_TAG = "PlayerOnlyItem";
    private static final String INDEPENDENT_RAID_ACTIVE_KEY = "independent_raid_active";
    private static final String CONVERSION_KEY_ACTIVE = "conversion_key_active";
    private static final String CONVERSION_ABILITY_ID = "raid_commander";
    private static final String[] CELEBRATION_NAMES = {"Grateful Raider", "Victory Celebrant", "Raid Survivor", "Thankful Warrior", "Loyal Follower"};
    /**
     * Persistent flag on a boss golem that stops the 1.5x enrage from being applied again on every
     * later tick.
     */
    private static final String ENRAGE_BUFF_APPLIED_KEY = "enrage_buff_applied";
    
    @Override
    protected boolean hasStrengthBoost() { return true; }
    
    /**
     * Returns a fixed amplifier of 4 whatever the global amplifier is. getWeaknessOnHitAmplifier
     * below does the same.
     */
    @Override
    protected int getStrengthAmplifier(int globalAmplifier) { return 4; }
    
    @Override
    protected boolean hasWeaknessOnHit() { return true; }
    
    @Override
    protected int getWeaknessOnHitAmplifier(int globalAmplifier) { return 4; }
    
    @Override
    protected boolean hasSlownessOnHit() { return true; }
    
    @Override
    protected boolean hasLifeStealOnHit() { return true; }
    
    @Override
    protected String getEffectRegistryName() { return "familiarsminecraftpack:raid_commander"; }
    
    /**
     * Accepts every duration and amplifier.
     */
    @Override
    public boolean m_6584_(int duration, int amplifier) {
        return true;
    }
    
    private boolean hasActiveIndependentRaid(Player player) {
        return PersistentDataFactory.getPersistentBoolean(player, FAMILIAR_ID, INDEPENDENT_RAID_ACTIVE_KEY, false);
    }
    
    /**
     * The conversion key is a persistent boolean. m_6742_ grants it and onServerTick consumes it
     * when a raid is detected near the player.
     */
    private boolean hasConversionKey(Player player) {
        return PersistentDataFactory.getPersistentBoolean(player, FAMILIAR_ID, CONVERSION_KEY_ACTIVE, false);
    }
    
    /**
     * Also starts the banner ceremony. m_6742_ only calls this while the key is false, so one
     * ceremony starts per grant.
     */
    private void grantConversionKey(Player player) {
        PersistentDataFactory.setPersistentBoolean(player, FAMILIAR_ID, CONVERSION_KEY_ACTIVE, true);
        startBannerCeremony(player);
    }
    
    private void consumeConversionKey(Player player) {
        PersistentDataFactory.setPersistentBoolean(player, FAMILIAR_ID, CONVERSION_KEY_ACTIVE, false);
    }
    
    /**
     * Marks the raid as active and clears the center, golem-search and boss-spawned flags, so
     * onPlayerTick reruns both one-time steps for this raid. The stored coordinates are left in
     * place and are overwritten once a new center is found.
     */
    private void startIndependentRaid(Player player, ServerLevel serverLevel) {
        PersistentDataFactory.setPersistentBoolean(player, FAMILIAR_ID, INDEPENDENT_RAID_ACTIVE_KEY, true);
        PersistentDataFactory.setPersistentBoolean(player, FAMILIAR_ID, VILLAGE_CENTER_FOUND, false);
        PersistentDataFactory.setPersistentBoolean(player, FAMILIAR_ID, GOLEM_SEARCH_COMPLETE, false);
        PersistentDataFactory.setPersistentBoolean(player, FAMILIAR_ID, BOSS_GOLEM_SPAWNED_KEY, false);
    }
    
    /**
     * Tears down the raid. It discards only illagers tagged with this player's UUID, after undoing
     * their pacification, and then reverts or removes the boss golems. Finally it clears every
     * progress flag, including the conversion key and the celebration flag, so a later Bad Omen
     * can begin a fresh cycle.
     */
    private void endIndependentRaid(Player player, String reason) {
        PersistentDataFactory.setPersistentBoolean(player, FAMILIAR_ID, INDEPENDENT_RAID_ACTIVE_KEY, false);
        
        ServerLevel serverLevel = MethodCreationFactory.getServerLevel(player);
        if (serverLevel != null) {
            // The center coordinates are not cleared, so this lookup still finds the illagers
            // around the old village.
            List<Mob> nearbyIllagers = findAllNearbyIllagersAroundVillage(player, serverLevel);
            for (Mob illager : nearbyIllagers) {
                if (illager.getPersistentData().m_128403_(TAG_PACIFIED) && 
                    illager.getPersistentData().m_128342_(TAG_PACIFIED).equals(player.m_142081_())) {
                    removePacification(illager);
                    EffectCreationFactory.spawnParticlesAtEntity(illager, ParticleTypes.f_123755_, SMOKE_COUNT);
                    illager.m_142687_(Entity.RemovalReason.DISCARDED);
                }
            }
            
            revertBossGolemToNormal(player, serverLevel);
        }
        
        PersistentDataFactory.setPersistentBoolean(player, FAMILIAR_ID, BOSS_GOLEM_SPAWNED_KEY, false);
        PersistentDataFactory.setPersistentBoolean(player, FAMILIAR_ID, CELEBRATION_ACTIVE_KEY, false);
        PersistentDataFactory.setPersistentBoolean(player, FAMILIAR_ID, CONVERSION_KEY_ACTIVE, false);
        PersistentDataFactory.setPersistentBoolean(player, FAMILIAR_ID, VILLAGE_CENTER_FOUND, false);
        PersistentDataFactory.setPersistentBoolean(player, FAMILIAR_ID, GOLEM_SEARCH_COMPLETE, false);
    }
    
    /**
     * The standard golem, if it is still an IronGolem, loses its boss tags, gets the fixed values
     * 100 and 15 on the two attributes, is healed to the resulting maximum and drops the player as
     * its target. A non-golem entity found under that UUID is discarded. The extreme golem is
     * always discarded. Both map entries are removed even when the entity could not be found.
     */
    private void revertBossGolemToNormal(Player player, ServerLevel serverLevel) {
        UUID bossGolemId = playerBossGolems.get(player.m_142081_());
        if (bossGolemId != null) {
            Entity entity = serverLevel.m_8791_(bossGolemId);
            if (entity instanceof IronGolem bossGolem && bossGolem.m_6084_()) {
                bossGolem.getPersistentData().m_128473_("raid_boss_golem");
                bossGolem.getPersistentData().m_128473_("boss_owner");
                bossGolem.m_21051_(Attributes.f_22276_).m_22100_(100.0);
                bossGolem.m_21051_(Attributes.f_22281_).m_22100_(15.0);
                // The value is read after the attribute change, so the golem is healed to the new
                // value and not the old boss value.
                float newMaxHealth = bossGolem.m_21233_();
                bossGolem.m_21153_(newMaxHealth);
                if (bossGolem.m_5448_() == player) {
                    bossGolem.m_6710_(null);
                }
                EffectCreationFactory.createParticleRing(
                    serverLevel,
                    bossGolem.m_20182_().m_82520_(0, 1.0, 0),
                    ParticleTypes.f_123796_,
                    2.0f,
                    12,
                    0.5);
            } else if (entity != null) {
                entity.m_142687_(Entity.RemovalReason.DISCARDED);
            }
            playerBossGolems.remove(player.m_142081_());
        }
        
        UUID extremeGolemId = playerExtremeGolems.get(player.m_142081_());
        if (extremeGolemId != null) {
            Entity entity = serverLevel.m_8791_(extremeGolemId);
            if (entity != null && entity.m_6084_()) {
                entity.m_142687_(Entity.RemovalReason.DISCARDED);
            }
            playerExtremeGolems.remove(player.m_142081_());
        }
    }
    
    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        if (!(event.player instanceof ServerPlayer player)) return;
        
        RaidCommanderEffect effect = new RaidCommanderEffect(null, 0, null, 0);
        
        if (!effect.hasActiveIndependentRaid(player)) return;
        
        // Find village center and spawn golems around it (one-time processes)
        boolean villageCenterFound = PersistentDataFactory.getPersistentBoolean(player, FAMILIAR_ID, VILLAGE_CENTER_FOUND, false);
        boolean golemSearchComplete = PersistentDataFactory.getPersistentBoolean(player, FAMILIAR_ID, GOLEM_SEARCH_COMPLETE, false);
        
        if (!villageCenterFound || !golemSearchComplete) {
            ServerLevel serverLevel = MethodCreationFactory.getServerLevel(player);
            if (serverLevel == null) return;
            
            // Find village center if not yet found; golem search waits for a later tick
            if (!villageCenterFound) {
                // Retried every tick until it succeeds. Each try can scan tens of thousands of
                // blocks, and the method returns here whether or not a center was found, so the
                // golem search always waits for a later tick.
                BlockPos bellPos = effect.findVillageCenter(serverLevel, player.m_142538_(), player);
                if (bellPos != null) {
                    PersistentDataFactory.setPersistentInt(player, FAMILIAR_ID, VILLAGE_CENTER_X, bellPos.m_123341_());
                    PersistentDataFactory.setPersistentInt(player, FAMILIAR_ID, VILLAGE_CENTER_Y, bellPos.m_123342_());
                    PersistentDataFactory.setPersistentInt(player, FAMILIAR_ID, VILLAGE_CENTER_Z, bellPos.m_123343_());
                    PersistentDataFactory.setPersistentBoolean(player, FAMILIAR_ID, VILLAGE_CENTER_FOUND, true);
                }
                return;
            }
            
            // Search for existing golems around village center if not yet done
            if (!golemSearchComplete) {
                int centerX = PersistentDataFactory.getPersistentInt(player, FAMILIAR_ID, VILLAGE_CENTER_X, 0);
                int centerY = PersistentDataFactory.getPersistentInt(player, FAMILIAR_ID, VILLAGE_CENTER_Y, 0);
                int centerZ = PersistentDataFactory.getPersistentInt(player, FAMILIAR_ID, VILLAGE_CENTER_Z, 0);
                Vec3 villageCenter = new Vec3(centerX, centerY, centerZ);
                
                // Uses a 128-block cube around the center, wider than the 64-block illager box.
                // Golems already tagged raid_boss_golem are excluded by findGolemsAroundPosition.
                List<IronGolem> existingGolems = effect.findGolemsAroundPosition(serverLevel, villageCenter, 128.0);
                boolean bossSpawned = PersistentDataFactory.getPersistentBoolean(player, FAMILIAR_ID, BOSS_GOLEM_SPAWNED_KEY, false);
                
                // If a golem exists, the one closest to the center is replaced by the boss pair at
                // its position. Otherwise the pair spawns at the center itself. If the boss was
                // already spawned, neither branch runs and only the completion flag is set.
                if (!bossSpawned && !existingGolems.isEmpty()) {
                    IronGolem closestGolem = effect.findClosestGolem(existingGolems, villageCenter);
                    if (closestGolem != null) {
                        effect.transformGolemToBoss(player, serverLevel, closestGolem);
                    }
                } else if (!bossSpawned && existingGolems.isEmpty()) {
                    effect.spawnBossGolem(player, serverLevel, villageCenter);
                }
                
                PersistentDataFactory.setPersistentBoolean(player, FAMILIAR_ID, GOLEM_SEARCH_COMPLETE, true);
            }
        }
    }
    
    @SubscribeEvent
    public static void onPlayerRespawn(PlayerEvent.PlayerRespawnEvent event) {
        Player player = event.getPlayer();
        
        if (player instanceof ServerPlayer serverPlayer) {
            try {
                ModNetworking.INSTANCE.sendTo(new FreezePlayerPacket(false),
                    serverPlayer.f_8906_.m_6198_(), NetworkDirection.PLAY_TO_CLIENT);
            } catch (Exception e) {
            }
            
            UUID playerUUID = player.m_142081_();
            if (FamiliarSequenceProcessor.activeSequences.containsKey(playerUUID)) {
                Object ceremonyState = FamiliarSequenceProcessor.activeSequences.get(playerUUID).get("raidPlansCeremony");
                if (ceremonyState instanceof RaidPlansCeremonyState) {
                    RaidPlansCeremonyState state = (RaidPlansCeremonyState) ceremonyState;
                    if (state.ceremonyPillager != null && state.ceremonyPillager.m_6084_()) {
                        EffectCreationFactory.spawnParticlesAtEntity(state.ceremonyPillager, ParticleTypes.f_123755_, 8);
                        state.ceremonyPillager.m_142687_(Entity.RemovalReason.DISCARDED);
                    }
                    FamiliarSequenceProcessor.activeSequences.get(playerUUID).remove("raidPlansCeremony");
                }
            }
        }
    }
    
    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null) return;
        
        for (ServerPlayer player : server.m_6846_().m_11314_()) {
            RaidCommanderEffect effect = new RaidCommanderEffect(null, 0, null, 0);
            
            if (effect.hasConversionKey(player)) {
                ServerLevel serverLevel = MethodCreationFactory.getServerLevel(player);
                if (serverLevel != null) {
                    boolean hasActiveRaid = isRaidActiveNearPlayer(player, serverLevel);
                    boolean hasIndependentRaid = effect.hasActiveIndependentRaid(player);
                    
                    // The key is only spent when a raid is detected and no independent raid is
                    // running. If either condition fails, the key is kept and checked again next
                    // tick.
                    if (hasActiveRaid && !hasIndependentRaid) {
                        effect.consumeConversionKey(player);
                        effect.startIndependentRaid(player, serverLevel);
                        continue;
                    }
                }
            }
            
            if (!effect.hasActiveIndependentRaid(player)) continue;
            
            ServerLevel serverLevel = MethodCreationFactory.getServerLevel(player);
            if (serverLevel == null) continue;
            
            int centerX = PersistentDataFactory.getPersistentInt(player, FAMILIAR_ID, VILLAGE_CENTER_X, 0);
            int centerZ = PersistentDataFactory.getPersistentInt(player, FAMILIAR_ID, VILLAGE_CENTER_Z, 0);
            
            // The raid lookup uses the stored X and Z with a fixed Y of 64, because the stored
            // center Y is not read here. When no center is stored yet (X and Z both 0), this check
            // is skipped.
            if (centerX != 0 || centerZ != 0) {
                BlockPos raidCenter = new BlockPos(centerX, 64, centerZ);
                Raid raid = serverLevel.m_8832_(raidCenter);
                
                if (raid != null) {
                    // The two end states call endIndependentRaid with different reason strings,
                    // and both stop this player's processing for the tick.
                    if (raid.m_37762_() && !raid.m_37767_() && !raid.m_37768_()) {
                        effect.endIndependentRaid(player, "raid_expired");
                        continue;
                    }
                    
                    if (raid.m_37768_()) {
                        effect.endIndependentRaid(player, "raid_lost");
                        continue;
                    }
                }
            }
            
            boolean villageCenterFound = PersistentDataFactory.getPersistentBoolean(player, FAMILIAR_ID, VILLAGE_CENTER_FOUND, false);
            // Before the center is found there is nothing to process, because the illager search
            // depends on the stored coordinates.
            if (villageCenterFound) {
                List<Mob> nearbyIllagers = effect.findAllNearbyIllagersAroundVillage(player, serverLevel);
                effect.processIndependentRaid(player, serverLevel, nearbyIllagers);
            }
        }
    }
    
    @Override
    public void m_6742_(LivingEntity entity, int amplifier) {
        if (!(entity instanceof Player player)) return;
        
        if (entity.f_19797_ % ENVOY_TICK_INTERVAL != 0) return;
        
        ServerLevel serverLevel = MethodCreationFactory.getServerLevel(player);
        if (serverLevel == null) return;
        
        ResourceLocation activeFamiliarId = FamiliarEventHandler.getActiveFamiliarId(player);
        boolean hasRavagerJockeyEquipped = activeFamiliarId != null && activeFamiliarId.equals(FAMILIAR_ID);
        
        // Check for Bad Omen effect for conversion item
        boolean hasBadOmen = player.m_21023_(MobEffects.f_19594_);
        boolean hasKey = hasConversionKey(player);
        
        if (hasRavagerJockeyEquipped && hasBadOmen && !hasKey) {
            UUID playerUUID = player.m_142081_();
            grantConversionKey(player);
        }
    }
    
    /**
     * checkBossGolemStatus runs first, so enrage or victory is decided before illagers are
     * retargeted in the same tick. Ceremony and celebration pillagers are skipped so their
     * scripted sequences are not disturbed.
     */
    private void processIndependentRaid(Player player, ServerLevel serverLevel, List<Mob> nearbyIllagers) {
        checkBossGolemStatus(player, serverLevel);
        
        for (Mob illager : nearbyIllagers) {
            if (illager.getPersistentData().m_128471_("ceremony_pillager") || 
                illager.getPersistentData().m_128471_("celebration_pillager")) {
                continue;
            }
            
            // An illager is pacified again if it has no owner tag or if it has gone back to
            // targeting a villager. The pacify step clears that villager target, and the redirect
            // that follows then aims the illager at the standard golem.
            boolean needsPacification = !illager.getPersistentData().m_128403_(TAG_PACIFIED) || 
                                      illager.m_5448_() instanceof Villager;
            
            if (needsPacification) {
                pacifyIllager(illager, player);
            }
            
            redirectIllagerTargeting(illager, player, serverLevel);
            
            if (illager.getPersistentData().m_128403_(TAG_PACIFIED) && 
                illager.getPersistentData().m_128342_(TAG_PACIFIED).equals(player.m_142081_()) &&
                illager.f_19797_ % EFFECT_INTERVAL == 0) {
                EffectCreationFactory.spawnParticlesAtEntity(illager, ParticleTypes.f_123762_, 5);
                
                // If the center keys are missing, the player's own X and Z are used instead. The
                // illager's Y is used so the comparison ignores height.
                int centerX = PersistentDataFactory.getPersistentInt(player, FAMILIAR_ID, VILLAGE_CENTER_X, (int)player.m_20185_());
                int centerZ = PersistentDataFactory.getPersistentInt(player, FAMILIAR_ID, VILLAGE_CENTER_Z, (int)player.m_20189_());
                Vec3 villageCenter = new Vec3(centerX, illager.m_20186_(), centerZ);
                if (illager.m_20182_().m_82557_(villageCenter) < VILLAGE_RAID_RADIUS) {
                    serverLevel.m_6263_(null, illager.m_20185_(), illager.m_20186_(), illager.m_20189_(), 
                        SoundEvents.f_12307_, SoundSource.HOSTILE, AMBIENT_VOLUME, AMBIENT_PITCH);
                }
            }
        }
    }
    
    /**
     * First scans a grid around the player for one block type, stepping 4 blocks on X and Z over
     * -128..128 and 2 blocks on Y over -10..10. That is 65 × 65 × 11 = 46,475 checks at most, and
     * the first hit is returned. If nothing is found and at least 3 villagers are within 128
     * blocks, their mean position is returned. Otherwise the method returns null.
     */
    private BlockPos findVillageCenter(ServerLevel serverLevel, BlockPos playerPos, Player player) {
        for (int x = -128; x <= 128; x += 4) {
            for (int z = -128; z <= 128; z += 4) {
                for (int y = -10; y <= 10; y += 2) {
                    BlockPos testPos = playerPos.m_142082_(x, y, z);
                    if (serverLevel.m_8055_(testPos).m_60734_() == Blocks.f_50680_) {
                        return testPos;
                    }
                }
            }
        }
        
        List<Villager> nearbyVillagers = MethodCreationFactory.findNearbyEntities(player, Villager.class, 128.0);
        if (nearbyVillagers.size() >= 3) {
            double avgX = nearbyVillagers.stream().mapToDouble(v -> v.m_20185_()).average().orElse(playerPos.m_123341_());
            double avgY = nearbyVillagers.stream().mapToDouble(v -> v.m_20186_()).average().orElse(playerPos.m_123342_());
            double avgZ = nearbyVillagers.stream().mapToDouble(v -> v.m_20189_()).average().orElse(playerPos.m_123343_());
            return new BlockPos(avgX, avgY, avgZ);
        }
        
        return null;
    }
    
    /**
     * The Y coordinate defaults to 64 when unset. The X and Z pair being (0, 0) is treated as no
     * center and gives an empty list.
     */
    private List<Mob> findAllNearbyIllagersAroundVillage(Player player, ServerLevel serverLevel) {
        int centerX = PersistentDataFactory.getPersistentInt(player, FAMILIAR_ID, VILLAGE_CENTER_X, 0);
        int centerY = PersistentDataFactory.getPersistentInt(player, FAMILIAR_ID, VILLAGE_CENTER_Y, 64);
        int centerZ = PersistentDataFactory.getPersistentInt(player, FAMILIAR_ID, VILLAGE_CENTER_Z, 0);
        
        if (centerX == 0 && centerZ == 0) {
            return new ArrayList<>();
        }
        
        Vec3 villageCenter = new Vec3(centerX, centerY, centerZ);
        return findIllagersAroundPosition(serverLevel, villageCenter, VILLAGE_RAID_RADIUS);
    }
    
    /**
     * The box is 2 × radius wide on X and Z but only 20 blocks tall (±10 around the center Y).
     * With radius 64 that is a 128 × 20 × 128 region. Seven mob classes are queried one after
     * another, and each query keeps only entities that pass the liveness check.
     */
    private List<Mob> findIllagersAroundPosition(ServerLevel serverLevel, Vec3 center, double radius) {
        List<Mob> allIllagers = new ArrayList<>();
        
        double surfaceRange = 10.0;
        AABB searchArea = new AABB(center.f_82479_ - radius, center.f_82480_ - surfaceRange, center.f_82481_ - radius, 
                                  center.f_82479_ + radius, center.f_82480_ + surfaceRange, center.f_82481_ + radius);
        allIllagers.addAll(serverLevel.m_6443_(Pillager.class, searchArea, illager -> illager.m_6084_()));
        allIllagers.addAll(serverLevel.m_6443_(Vindicator.class, searchArea, illager -> illager.m_6084_()));
        allIllagers.addAll(serverLevel.m_6443_(Evoker.class, searchArea, illager -> illager.m_6084_()));
        allIllagers.addAll(serverLevel.m_6443_(Illusioner.class, searchArea, illager -> illager.m_6084_()));
        allIllagers.addAll(serverLevel.m_6443_(Ravager.class, searchArea, illager -> illager.m_6084_()));
        allIllagers.addAll(serverLevel.m_6443_(Witch.class, searchArea, illager -> illager.m_6084_()));
        allIllagers.addAll(serverLevel.m_6443_(Vex.class, searchArea, illager -> illager.m_6084_()));
        
        return allIllagers;
    }
    
    /**
     * Writes the player's UUID as the owner and clears a target that is either the player or a
     * villager. If the mob's state check returns false, the mob's flag is toggled and recorded,
     * and a task is queued on the server with a delay value of 10 to toggle it back, but only if
     * the mob is still alive and the record is still set. The mob is then turned to look at the
     * player.
     */
    private void pacifyIllager(Mob illager, Player player) {
        illager.getPersistentData().m_128362_(TAG_PACIFIED, player.m_142081_());
        if (illager.m_5448_() == player) {
            illager.m_6710_(null);
        }
        if (illager.m_5448_() instanceof Villager) {
            illager.m_6710_(null);
        }
        if (!illager.m_21525_()) {
            illager.m_21557_(true);
            illager.getPersistentData().m_128379_(TAG_AI_DISABLED, true);
            illager.f_19853_.m_142572_().m_6937_(new TickTask(10, () -> {
                if (illager.m_6084_() && illager.getPersistentData().m_128471_(TAG_AI_DISABLED)) {
                    illager.m_21557_(false);
                    illager.getPersistentData().m_128379_(TAG_AI_DISABLED, false);
                }
            }));
        }
        MethodCreationFactory.makeEntityLookAt(illager, player);
        EffectCreationFactory.spawnParticlesAtEntity(illager, ParticleTypes.f_123762_, 5);
    }
    
    /**
     * Only the standard boss golem is used as a target. Without a recorded standard golem, or if
     * its UUID no longer resolves to an IronGolem, targeting is left unchanged. The target is only
     * reset when it differs, to avoid resetting it every tick.
     */
    private void redirectIllagerTargeting(Mob illager, Player player, ServerLevel serverLevel) {
        UUID bossGolemId = playerBossGolems.get(player.m_142081_());
        if (bossGolemId == null) return;
        
        Entity bossGolem = serverLevel.m_8791_(bossGolemId);
        if (bossGolem instanceof IronGolem ironGolem) {
            if (illager.m_5448_() != ironGolem) {
                illager.m_6710_(ironGolem);
            }
        }
    }
    
    /**
     * Does nothing for a mob without an owner tag. Removing the TAG_AI_DISABLED flag here also
     * stops any pending revert task from pacifyIllager from toggling the mob again.
     */
    private void removePacification(Mob illager) {
        if (illager.getPersistentData().m_128441_(TAG_PACIFIED)) {
            illager.getPersistentData().m_128473_(TAG_PACIFIED);
            
            if (illager.getPersistentData().m_128471_(TAG_AI_DISABLED)) {
                illager.m_21557_(false);
                illager.getPersistentData().m_128473_(TAG_AI_DISABLED);
            }
        }
    }
    
    /**
     * A cube with sides of 2 × radius. Golems already tagged as raid bosses are filtered out so a
     * boss is never picked to become a boss again.
     */
    private List<IronGolem> findGolemsAroundPosition(ServerLevel serverLevel, Vec3 center, double radius) {
        AABB searchArea = new AABB(center.f_82479_ - radius, center.f_82480_ - radius, center.f_82481_ - radius, 
                                  center.f_82479_ + radius, center.f_82480_ + radius, center.f_82481_ + radius);
        
        return serverLevel.m_6443_(IronGolem.class, searchArea,
            golem -> golem.m_6084_() && !golem.getPersistentData().m_128471_("raid_boss_golem"));
    }
    
    /**
     * Linear scan keeping the smallest distance value. An empty list returns null, and on equal
     * distances the earlier golem in the list wins.
     */
    private IronGolem findClosestGolem(List<IronGolem> golems, Vec3 center) {
        IronGolem closest = null;
        double closestDistance = Double.MAX_VALUE;
        
        for (IronGolem golem : golems) {
            double distance = golem.m_20182_().m_82557_(center);
            if (distance < closestDistance) {
                closestDistance = distance;
                closest = golem;
            }
        }
        
        return closest;
    }
    
    /**
     * The existing golem is removed and the boss pair spawns at its position in its place.
     */
    private void transformGolemToBoss(Player player, ServerLevel serverLevel, IronGolem existingGolem) {
        Vec3 golemPos = existingGolem.m_20182_();
        existingGolem.m_142687_(Entity.RemovalReason.DISCARDED);
        spawnBossGolem(player, serverLevel, golemPos);
    }
    
    /**
     * When exactly one of the two bosses is still alive, that survivor is enraged once. When both
     * are dead and at least one had been recorded, the victory celebration starts once, guarded by
     * CELEBRATION_ACTIVE_KEY.
     */
    private void checkBossGolemStatus(Player player, ServerLevel serverLevel) {
        if (!hasActiveIndependentRaid(player)) return;
        
        UUID standardId = playerBossGolems.get(player.m_142081_());
        UUID extremeId = playerExtremeGolems.get(player.m_142081_());
        
        Entity standardGolem = standardId != null ? serverLevel.m_8791_(standardId) : null;
        Entity extremeGolem = extremeId != null ? serverLevel.m_8791_(extremeId) : null;
        
        boolean standardAlive = standardGolem != null && standardGolem.m_6084_();
        boolean extremeAlive = extremeGolem != null && extremeGolem.m_6084_();
        
        if (!standardAlive && extremeAlive && extremeGolem instanceof LivingEntity extremeLiving) {
            boolean alreadyBuffed = extremeLiving.getPersistentData().m_128471_(ENRAGE_BUFF_APPLIED_KEY);
            if (!alreadyBuffed) {
                // First scales the max value by 1.5 and heals to it, then scales the second
                // attribute's base by 1.5. For example, 200 becomes 300 at full health, and 20
                // becomes 30.
                extremeLiving.m_21051_(Attributes.f_22276_).m_22100_(extremeLiving.m_21233_() * 1.5);
                extremeLiving.m_21153_(extremeLiving.m_21233_());
                extremeLiving.m_21051_(Attributes.f_22281_).m_22100_(extremeLiving.m_21051_(Attributes.f_22281_).m_22115_() * 1.5);
                extremeLiving.getPersistentData().m_128379_(ENRAGE_BUFF_APPLIED_KEY, true);
                EffectCreationFactory.createParticleExplosion(
                    serverLevel, extremeLiving.m_20182_().m_82520_(0, 1.0, 0), ParticleTypes.f_123813_, 30);
                MethodCreationFactory.playSound(player, SoundEvents.f_12008_, 1.0f, 0.5f);
            }
        } else if (!extremeAlive && standardAlive && standardGolem instanceof LivingEntity standardLiving) {
            boolean alreadyBuffed = standardLiving.getPersistentData().m_128471_(ENRAGE_BUFF_APPLIED_KEY);
            if (!alreadyBuffed) {
                standardLiving.m_21051_(Attributes.f_22276_).m_22100_(standardLiving.m_21233_() * 1.5);
                standardLiving.m_21153_(standardLiving.m_21233_());
                standardLiving.m_21051_(Attributes.f_22281_).m_22100_(standardLiving.m_21051_(Attributes.f_22281_).m_22115_() * 1.5);
                standardLiving.getPersistentData().m_128379_(ENRAGE_BUFF_APPLIED_KEY, true);
                EffectCreationFactory.createParticleExplosion(
                    serverLevel, standardLiving.m_20182_().m_82520_(0, 1.0, 0), ParticleTypes.f_123813_, 30);
                MethodCreationFactory.playSound(player, SoundEvents.f_12008_, 1.0f, 0.5f);
            }
        }
        
        // Requiring a recorded UUID stops the celebration from firing for a player whose golems
        // were never spawned. The map entries are not removed here, so this condition stays true
        // on later ticks and the flag is what prevents repeats.
        if ((!standardAlive && !extremeAlive) && (standardId != null || extremeId != null)) {
            boolean celebrationActive = PersistentDataFactory.getPersistentBoolean(player, FAMILIAR_ID, CELEBRATION_ACTIVE_KEY, false);
            
            if (!celebrationActive) {
                startVictoryCelebration(player, serverLevel);
            }
        }
    }
    
    /**
     * The standard golem is placed 3 blocks toward negative X and the extreme golem 3 blocks
     * toward positive X, 6 blocks apart. Each is tagged with its boss key and the owner UUID
     * before being added to the world, and its encounter is initialized after it is added. The
     * spawned flag is set even if an entity could not be created.
     */
    private void spawnBossGolem(Player player, ServerLevel serverLevel, Vec3 position) {
        IronGolemRaidEntity standardBossGolem = ModEntityTypes.IRON_GOLEM_RAID_ENTITY.get().m_20615_(serverLevel);
        if (standardBossGolem != null) {
            standardBossGolem.m_6034_(position.f_82479_ - 3, position.f_82480_, position.f_82481_);
            standardBossGolem.getPersistentData().m_128379_("raid_boss_golem", true);
            standardBossGolem.getPersistentData().m_128362_("boss_owner", player.m_142081_());
            standardBossGolem.setOwner(player.m_142081_());
            standardBossGolem.m_20340_(true);
            serverLevel.m_7967_(standardBossGolem);
            standardBossGolem.initializeBossEncounter();
            playerBossGolems.put(player.m_142081_(), standardBossGolem.m_142081_());
        }
        
        ExtremeRaidGolemEntity extremeBossGolem = ModEntityTypes.EXTREME_RAID_GOLEM_ENTITY.get().m_20615_(serverLevel);
        if (extremeBossGolem != null) {
            extremeBossGolem.m_6034_(position.f_82479_ + 3, position.f_82480_, position.f_82481_);
            extremeBossGolem.getPersistentData().m_128379_("extreme_raid_boss_golem", true);
            extremeBossGolem.getPersistentData().m_128362_("boss_owner", player.m_142081_());
            extremeBossGolem.setOwner(player.m_142081_());
            extremeBossGolem.m_20340_(true);
            serverLevel.m_7967_(extremeBossGolem);
            extremeBossGolem.initializeBossEncounter();
            playerExtremeGolems.put(player.m_142081_(), extremeBossGolem.m_142081_());
        }
        
        PersistentDataFactory.setPersistentBoolean(player, FAMILIAR_ID, BOSS_GOLEM_SPAWNED_KEY, true);
        
        // The two side bursts use the same ±3 X offsets as the golems, so each one marks a golem's
        // spawn point.
        EffectCreationFactory.createParticleExplosion(
            serverLevel, position.m_82520_(0, 1.0, 0), ParticleTypes.f_123813_, 50);
        EffectCreationFactory.createParticleExplosion(
            serverLevel, position.m_82520_(-3, 1.0, 0), ParticleTypes.f_123796_, 30);
        EffectCreationFactory.createParticleExplosion(
            serverLevel, position.m_82520_(3, 1.0, 0), ParticleTypes.f_123796_, 30);
        
        MethodCreationFactory.playSound(player, SoundEvents.f_12008_, 1.0f, 0.5f);
        MethodCreationFactory.playSound(player, SoundEvents.f_12010_, 1.0f, 0.3f);
    }
    
    /**
     * Spawns a plain iron golem near the given center only when no non-boss golem is inside a box
     * grown by 32 blocks around it, and only if findSafeSpawnLocationAtVillage finds a spot. The
     * golem is centered on the block with the +0.5 offsets.
     */
    private static void spawnVillageGolemAtLocation(ServerLevel level, BlockPos villageCenter) {
        List<IronGolem> nearbyGolems = level.m_6443_(IronGolem.class, 
            new AABB(villageCenter).m_82400_(32.0),
            golem -> golem.m_6084_() && !golem.getPersistentData().m_128471_("raid_boss_golem"));
        
        if (nearbyGolems.isEmpty()) {
            BlockPos safePos = findSafeSpawnLocationAtVillage(level, villageCenter);
            if (safePos != null) {
                IronGolem villageGolem = EntityType.f_20460_.m_20615_(level);
                if (villageGolem != null) {
                    villageGolem.m_6034_(
                        safePos.m_123341_() + 0.5, 
                        safePos.m_123342_(), 
                        safePos.m_123343_() + 0.5
                    );
                    level.m_7967_(villageGolem);
                    
                    EffectCreationFactory.createParticleExplosion(
                        level, villageGolem.m_20182_().m_82520_(0, 1.0, 0), 
                        ParticleTypes.f_123748_, 25
                    );
                    
                    level.m_6263_(null, 
                        villageGolem.m_20185_(), villageGolem.m_20186_(), villageGolem.m_20189_(), 
                        SoundEvents.f_12009_, 
                        net.minecraft.sounds.SoundSource.NEUTRAL, 
                        1.0f, 1.2f);
                }
            }
        }
    }
    
    /**
     * Searches square rings of radius 0 to 10 outward from the center, so nearer spots win. The
     * `continue` skips cells inside the ring, which means ring r checks only its 8r edge cells. At
     * each cell, Y offsets -3..3 are tried from the bottom up. A position qualifies when the block
     * below passes the state check on the ground and both the position and the block above pass
     * the second state check. The method returns null if nothing qualifies within radius 10.
     */
    private static BlockPos findSafeSpawnLocationAtVillage(ServerLevel serverLevel, BlockPos villageCenter) {
        for (int radius = 0; radius <= 10; radius++) {
            for (int x = -radius; x <= radius; x++) {
                for (int z = -radius; z <= radius; z++) {
                    if (radius > 0 && Math.abs(x) != radius && Math.abs(z) != radius) continue;
                    
                    for (int y = -3; y <= 3; y++) {
                        BlockPos testPos = villageCenter.m_142082_(x, y, z);
                        BlockPos groundPos = testPos.m_7495_();
                        if (serverLevel.m_8055_(groundPos).m_60804_(serverLevel, groundPos) &&
                            serverLevel.m_8055_(testPos).m_60795_() &&
                            serverLevel.m_8055_(testPos.m_7494_()).m_60795_()) {
                            return testPos;
                        }
                    }
                }
            }
        }
        return null;
    }
    
    /**
     * Sets the celebration flag first so checkBossGolemStatus does not start a second celebration
     * on a later tick. Only illagers tagged with this player's UUID are passed on as allies.
     */
    private void startVictoryCelebration(Player player, ServerLevel serverLevel) {
        PersistentDataFactory.setPersistentBoolean(player, FAMILIAR_ID, CELEBRATION_ACTIVE_KEY, true);
        
        List<Mob> survivingIllagers = findAllNearbyIllagersAroundVillage(player, serverLevel);
        List<Mob> playerIllagers = survivingIllagers.stream()
            .filter(illager -> illager.getPersistentData().m_128403_(TAG_PACIFIED) && 
                              illager.getPersistentData().m_128342_(TAG_PACIFIED).equals(player.m_142081_()))
            .toList();
        
        startCelebrationSequence(player, serverLevel, playerIllagers);
    }
    
    /**
     * Stores a fresh state under the key raidCelebration in the player's sequence map, creating
     * that map if it is absent. The state starts at phase 0 and tick 0, and each ally is tagged
     * and marked with particles.
     */
    private void startCelebrationSequence(Player player, ServerLevel serverLevel, List<Mob> survivingAlly) {
        UUID playerUUID = player.m_142081_();
        
        CelebrationState celebrationState = new CelebrationState();
        celebrationState.survivingAllies = new ArrayList<>(survivingAlly);
        celebrationState.currentPhase = 0;
        celebrationState.celebrationTick = 0;
        
        if (!FamiliarSequenceProcessor.activeSequences.containsKey(playerUUID)) {
            FamiliarSequenceProcessor.activeSequences.put(playerUUID, new HashMap<>());
        }
        FamiliarSequenceProcessor.activeSequences.get(playerUUID).put("raidCelebration", celebrationState);
        
        MethodCreationFactory.displayPlayerMessage(player, "Raid Victory! Your illager allies celebrate!", ChatFormatting.GOLD);
        
        for (Mob ally : survivingAlly) {
            ally.getPersistentData().m_128379_("celebration_illager", true);
            EffectCreationFactory.spawnParticlesAtEntity(ally, ParticleTypes.f_123748_, 10);
        }
    }
    
    /**
     * Progress record for the victory celebration. It is stored in
     * FamiliarSequenceProcessor.activeSequences and read by whatever advances that sequence.
     */
    public static class CelebrationState {
        public List<Mob> survivingAllies;
        public int currentPhase;
        public int celebrationTick;
    }
    
    /**
     * Ceremony record that onPlayerRespawn looks for. startBannerCeremony stores
     * PillagersEnvoyEffect's class of the same name instead.
     */
    public static class RaidPlansCeremonyState {
        public Pillager ceremonyPillager;
        public int ceremonyPhase;
        public int ceremonyTick;
        public BlockPos bannerLocation;
        public ItemEntity bannerItem;
    }
    
    /**
     * The ceremony is anchored at the player's position plus the m_20154_() vector scaled by 3. It
     * is stored under raidPlansCeremony with the value 140 passed to its constructor, and any
     * earlier entry under that key is replaced.
     */
    private void startBannerCeremony(Player player) {
        UUID playerUUID = player.m_142081_();
        Vec3 spawnPos = player.m_20182_().m_82549_(player.m_20154_().m_82490_(3));
        
        if (!FamiliarSequenceProcessor.activeSequences.containsKey(playerUUID)) {
            FamiliarSequenceProcessor.activeSequences.put(playerUUID, new HashMap<>());
        }
        
        PillagersEnvoyEffect.RaidPlansCeremonyState ceremonyState = new PillagersEnvoyEffect.RaidPlansCeremonyState(player, spawnPos, 140);
        FamiliarSequenceProcessor.activeSequences.get(playerUUID).put("raidPlansCeremony", ceremonyState);
        
        MethodCreationFactory.displayPlayerMessage(player, "A Ravager Envoy approaches with raid plans...", ChatFormatting.DARK_RED);
    }
    
    /**
     * Checks a 5 × 5 block of chunks centered on the player's chunk (offsets -2..2, 25 lookups),
     * each at its chunk center position at Y 64. It returns true at the first raid whose state
     * check passes.
     */
    private static boolean isRaidActiveNearPlayer(Player player, ServerLevel serverLevel) {
        ChunkPos playerChunk = new ChunkPos(player.m_142538_());
        
        for (int x = -2; x <= 2; x++) {
            for (int z = -2; z <= 2; z++) {
                ChunkPos checkChunk = new ChunkPos(playerChunk.f_45578_ + x, playerChunk.f_45579_ + z);
                BlockPos centerPos = checkChunk.m_151394_(64);
                Raid raid = serverLevel.m_8832_(centerPos);
                if (raid != null && raid.m_37782_()) {
                    return true;
                }
            }
        }
        
        return false;
    }
}
