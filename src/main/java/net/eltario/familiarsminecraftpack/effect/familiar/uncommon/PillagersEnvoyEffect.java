/*
 * Runs a player-owned raid in which nearby illagers stop attacking the player and are sent against
 * a boss iron golem, with state kept in persistent per-player flags under FAMILIAR_ID and one
 * static map of boss UUIDs. m_6742_ grants a conversion key and queues a book ceremony, and
 * onServerTick trades that key for an active raid once isRaidActiveNearPlayer holds. onPlayerTick
 * then finds a village center and places the boss, and later server ticks pacify and redirect
 * illagers there. The boss's death starts a celebration whose completion calls endIndependentRaid.
 * Ceremony and celebration states sit in FamiliarSequenceProcessor.activeSequences and advance one
 * step per process call.
 */
package net.eltario.familiarsminecraftpack.effect.familiar.uncommon;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.TickTask;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffect;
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
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingChangeTargetEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.eltario.factory.EffectCreationFactory;
import net.eltario.factory.MethodCreationFactory;
import net.eltario.factory.MobEffectFactory;
import net.eltario.factory.PersistentDataFactory;
import net.eltario.familiarsminecraftpack.entity.ModEntityTypes;
import net.eltario.familiarsminecraftpack.entity.custom.ability.bosses.IronGolemRaidEntity;
import net.eltario.familiarsminecraftpack.familiars.database.uncommon.FamiliarPillager;
import net.eltario.familiarsminecraftpack.familiars.helper.WorldBossEncounter;
import net.eltario.familiarsreimaginedapi.familiars.handler.FamiliarEventHandler;

@Mod.EventBusSubscriber(modid = "familiarsminecraftpack")
public class PillagersEnvoyEffect extends MobEffectFactory {
    /**
     * Half-width of the horizontal search box for illagers around the stored village center, so
     * the box spans 128 blocks per side; processIndependentRaid also compares an m_82557_ result
     * against it directly.
     */
    private static final double VILLAGE_RAID_RADIUS = 64.0;
    /**
     * m_6742_ does its work only when the player's f_19797_ counter is a multiple of this, so one
     * call in five passes.
     */
    private static final int ENVOY_TICK_INTERVAL = 5;
    /**
     * Per-illager cadence for smoke and sound, tested against each illager's own f_19797_ counter,
     * so mobs spawned at different times fire on different server ticks.
     */
    private static final int EFFECT_INTERVAL = 40;
    private static final int SMOKE_COUNT = 5;
    private static final double SOUND_DISTANCE_SQR = 16.0;
    /**
     * Volume and pitch of the ambient sound that a pacified illager plays near the village center.
     */
    private static final float AMBIENT_VOLUME = 0.3f;
    private static final float AMBIENT_PITCH = 1.2f;
    /**
     * Key on a mob's persistent data that holds the UUID of the player who pacified it. Every
     * ownership check compares this UUID with the player, so a mob pacified by one player does not
     * count as pacified for another.
     */
    private static final String TAG_PACIFIED = "PacifiedByEnvoy";
    /**
     * Marks a mob whose AI pacifyIllager switched off with m_21557_(true); both the queued
     * TickTask and removePacification look at this flag before turning the AI back on.
     */
    private static final String TAG_AI_DISABLED = "EnvoyDisabledAI";
    
    public PillagersEnvoyEffect(MobEffectCategory category, int color, ResourceLocation icon, int textColor) {
        super(category, color, icon, textColor);
    }

    /**
     * Namespace for every persistent key used here, and the id compared with the player's active
     * familiar in m_6742_.
     */
    private static final ResourceLocation FAMILIAR_ID = new ResourceLocation("familiarsminecraftpack", "familiar_pillager");
    /**
     * Stored village center coordinates. The code treats X and Z both equal to 0 as no stored
     * center, so a real center at exactly 0,0 reads as absent.
     */
    private static final String VILLAGE_CENTER_X = "village_center_x";
    private static final String VILLAGE_CENTER_Y = "village_center_y";
    private static final String VILLAGE_CENTER_Z = "village_center_z";
    /**
     * Set by onPlayerTick once a center is stored; onServerTick processes illagers only while it
     * is true.
     */
    private static final String VILLAGE_CENTER_FOUND = "village_center_found";
    /**
     * Set by spawnBossGolem and cleared when the celebration starts or the raid ends; onPlayerTick
     * does not place a boss while it is true.
     */
    private static final String BOSS_GOLEM_SPAWNED_KEY = "boss_golem_spawned";
    /**
     * One-shot guard for the golem step in onPlayerTick. It is set even when no boss was placed,
     * so that step never repeats within the same raid.
     */
    private static final String GOLEM_SEARCH_COMPLETE = "golem_search_complete";
    /**
     * Maps a player UUID to that player's boss golem UUID. The map is static and in memory, shared
     * by all handlers and throwaway instances, so it is lost on a server restart while the
     * persistent flags remain. A player with no entry has no boss for targeting or status checks.
     */
    private static final Map<UUID, UUID> playerBossGolems = new HashMap<>();
    /**
     * Set when startVictoryCelebration runs so that checkBossGolemStatus does not start it again;
     * cleared by endIndependentRaid.
     */
    private static final String CELEBRATION_ACTIVE_KEY = "celebration_active";
    /**
     * Key written on each thrown loot entity's persistent data, holding the owning player's UUID
     * as a string.
     */
    private static final String PLAYER_ONLY_TAG = "PlayerOnlyItem";
    /**
     * True from startIndependentRaid until endIndependentRaid; every per-tick step of the raid
     * flow checks it.
     */
    private static final String INDEPENDENT_RAID_ACTIVE_KEY = "independent_raid_active";
    /**
     * Granted by m_6742_, consumed by onServerTick when a vanilla raid is found at the player, or
     * cleared by endIndependentRaid. While it is set, no second grant or ceremony can happen.
     */
    private static final String CONVERSION_KEY_ACTIVE = "conversion_key_active";
    private static final String CONVERSION_ABILITY_ID = "pillagers_envoy";
    

    /**
     * Display names for celebration pillagers, picked by getCelebrationName from the pillager
     * index and the pillager count.
     */
    private static final String[] CELEBRATION_NAMES = {
        "Grateful Raider", "Victory Celebrant", "Raid Survivor", "Thankful Warrior", "Loyal Follower"
    };
    
    /**
     * Yields familiarsminecraftpack:pillagers_envoy, built from the mod id and
     * CONVERSION_ABILITY_ID.
     */
    protected String getEffectRegistryName() {
        return "familiarsminecraftpack" + ":" + CONVERSION_ABILITY_ID;
    }
    /**
     * Returns true for every duration and amplifier; the throttling happens inside m_6742_
     * instead.
     */
    public boolean m_6584_(int pDuration, int pAmplifier) {
        return true;
    }
    /**
     * Defaults to false, so a player with no stored data counts as having no raid.
     */
    private boolean hasActiveIndependentRaid(Player player) {
        return PersistentDataFactory.getPersistentBoolean(player, FAMILIAR_ID, INDEPENDENT_RAID_ACTIVE_KEY, false);
    }
    private boolean hasConversionKey(Player player) {
        return PersistentDataFactory.getPersistentBoolean(player, FAMILIAR_ID, CONVERSION_KEY_ACTIVE, false);
    }
    /**
     * Sets the key before queueing the ceremony. m_6742_ grants only when the key is absent, so a
     * player gets one ceremony per key.
     */
    private void grantConversionKey(Player player) {
        PersistentDataFactory.setPersistentBoolean(player, FAMILIAR_ID, CONVERSION_KEY_ACTIVE, true);

        startBannerCeremony(player);
    }
    /**
     * Clears only the key; onServerTick calls startIndependentRaid right afterwards to set the
     * raid flags.
     */
    private void consumeConversionKey(Player player) {
        PersistentDataFactory.setPersistentBoolean(player, FAMILIAR_ID, CONVERSION_KEY_ACTIVE, false);
    }
    /**
     * Marks the raid active and resets the three progress flags, so onPlayerTick searches for a
     * center and places a boss afresh. Stored coordinates stay as they are until a new center
     * overwrites them.
     */
    private void startIndependentRaid(Player player, ServerLevel serverLevel) {
        PersistentDataFactory.setPersistentBoolean(player, FAMILIAR_ID, INDEPENDENT_RAID_ACTIVE_KEY, true);
        PersistentDataFactory.setPersistentBoolean(player, FAMILIAR_ID, VILLAGE_CENTER_FOUND, false);
        PersistentDataFactory.setPersistentBoolean(player, FAMILIAR_ID, GOLEM_SEARCH_COMPLETE, false);
        PersistentDataFactory.setPersistentBoolean(player, FAMILIAR_ID, BOSS_GOLEM_SPAWNED_KEY, false);
    }
    /**
     * Tears the raid down in this order: it clears the active flag, discards every illager around
     * the stored center that this player pacified, reverts or removes the boss golem, and then
     * resets every other flag, including the key.
     */
    private void endIndependentRaid(Player player, String reason) {
        PersistentDataFactory.setPersistentBoolean(player, FAMILIAR_ID, INDEPENDENT_RAID_ACTIVE_KEY, false);
        ServerLevel serverLevel = MethodCreationFactory.getServerLevel(player);
        if (serverLevel != null) {

            // Runs while the coordinates are still stored. The list is empty when X and Z are both
            // 0.
            List<Mob> nearbyIllagers = findAllNearbyIllagersAroundVillage(player, serverLevel);
            for (Mob illager : nearbyIllagers) {
                // Only mobs whose TAG_PACIFIED UUID equals this player are touched; mobs pacified
                // by another player, or never pacified, stay in the world.
                if (illager.getPersistentData().m_128403_(TAG_PACIFIED) && 
                    illager.getPersistentData().m_128342_(TAG_PACIFIED).equals(player.m_142081_())) {
                    removePacification(illager);
                    EffectCreationFactory.spawnParticlesAtEntity(illager, ParticleTypes.f_123755_, 5);
                    illager.m_142687_(Entity.RemovalReason.DISCARDED);
                }
            }

            // Reads playerBossGolems and removes this player's entry, so later targeting and
            // status checks find no boss for this player.
            revertBossGolemToNormal(player, serverLevel);
        }

        // These resets run even when no ServerLevel was found, so the flags are cleared on every
        // call.
        PersistentDataFactory.setPersistentBoolean(player, FAMILIAR_ID, BOSS_GOLEM_SPAWNED_KEY, false);
        PersistentDataFactory.setPersistentBoolean(player, FAMILIAR_ID, CELEBRATION_ACTIVE_KEY, false);

        PersistentDataFactory.setPersistentBoolean(player, FAMILIAR_ID, CONVERSION_KEY_ACTIVE, false);

        PersistentDataFactory.setPersistentBoolean(player, FAMILIAR_ID, VILLAGE_CENTER_FOUND, false);
        PersistentDataFactory.setPersistentBoolean(player, FAMILIAR_ID, GOLEM_SEARCH_COMPLETE, false);
    }
    /**
     * Looks up the mapped boss UUID with m_8791_. A golem that passes m_6084_ loses its boss tags,
     * gets base values 100 and 15 on two attributes, has its health set from m_21233_ and drops
     * the player as its target. Any other entity under that UUID is discarded. The map entry is
     * removed whenever one existed.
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

                // Reads m_21233_ only after the attribute changes above, so the health set here
                // reflects them.
                float newMaxHealth = bossGolem.m_21233_();
                bossGolem.m_21153_(newMaxHealth);

                if (bossGolem.m_5448_() == player) {
                    bossGolem.m_6710_(null);
                }

                EffectCreationFactory.createParticleRing(serverLevel, bossGolem.m_20182_().m_82520_(0, 1, 0), 
                    ParticleTypes.f_123796_, 2.0f, 12, 0.5);
            } else if (entity != null) {

                entity.m_142687_(Entity.RemovalReason.DISCARDED);
            }

            playerBossGolems.remove(player.m_142081_());
        }
    }
    /**
     * Drives the two setup stages of a raid, one stage per tick: first the village center search,
     * then the boss placement. It acts only in the END phase and only for server players with an
     * active raid, and it stops once both stages are done.
     */
    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        
        if (event.player instanceof ServerPlayer player) {
            // Throwaway instance used only to reach instance methods; it holds no raid state.
            PillagersEnvoyEffect effect = new PillagersEnvoyEffect(null, 0, null, 0);
            if (!effect.hasActiveIndependentRaid(player)) return;
            boolean villageCenterFound = PersistentDataFactory.getPersistentBoolean(player, FAMILIAR_ID, VILLAGE_CENTER_FOUND, false);
            boolean golemSearchComplete = PersistentDataFactory.getPersistentBoolean(player, FAMILIAR_ID, GOLEM_SEARCH_COMPLETE, false);
            // Both stages are done, so this handler has nothing to do until the next raid resets
            // the flags.
            if (villageCenterFound && golemSearchComplete) return;
            ServerLevel serverLevel = MethodCreationFactory.getServerLevel(player);
            if (serverLevel == null) return;
            // Until a center is found, this branch reruns every tick. findVillageCenter reads up
            // to 65 by 65 columns at 11 heights, which is 46,475 block reads, before it tries the
            // villager fallback.
            if (!villageCenterFound) {
                BlockPos bellPos = effect.findVillageCenter(serverLevel, player.m_142538_(), player);
                if (bellPos != null) {
                    PersistentDataFactory.setPersistentInt(player, FAMILIAR_ID, VILLAGE_CENTER_X, bellPos.m_123341_());
                    PersistentDataFactory.setPersistentInt(player, FAMILIAR_ID, VILLAGE_CENTER_Y, bellPos.m_123342_());
                    PersistentDataFactory.setPersistentInt(player, FAMILIAR_ID, VILLAGE_CENTER_Z, bellPos.m_123343_());
                    PersistentDataFactory.setPersistentBoolean(player, FAMILIAR_ID, VILLAGE_CENTER_FOUND, true);
                }
                // Returns even on success, so the golem step starts on the next tick and reads the
                // coordinates just stored.
                return;
            }
            if (!golemSearchComplete) {
                int centerX = PersistentDataFactory.getPersistentInt(player, FAMILIAR_ID, VILLAGE_CENTER_X, 0);
                int centerY = PersistentDataFactory.getPersistentInt(player, FAMILIAR_ID, VILLAGE_CENTER_Y, 0);
                int centerZ = PersistentDataFactory.getPersistentInt(player, FAMILIAR_ID, VILLAGE_CENTER_Z, 0);
                // Uses the stored Y, unlike the raid lookup in onServerTick, which fixes Y at 64.
                Vec3 villageCenter = new Vec3(centerX, centerY, centerZ);
                // Cube of half-width 128 around the center. Golems already tagged raid_boss_golem
                // are filtered out, so an earlier boss is never chosen.
                List<IronGolem> existingGolems = effect.findGolemsAroundPosition(serverLevel, villageCenter, 128);

                boolean bossSpawned = PersistentDataFactory.getPersistentBoolean(player, FAMILIAR_ID, BOSS_GOLEM_SPAWNED_KEY, false);

                // If golems are present, the closest one is replaced by a boss at its position; if
                // none are, the boss spawns at the village center. If BOSS_GOLEM_SPAWNED_KEY is
                // already true, neither happens.
                if (!bossSpawned && !existingGolems.isEmpty()) {

                    IronGolem closestGolem = effect.findClosestGolem(existingGolems, villageCenter);
                    if (closestGolem != null) {
                        effect.transformGolemToBoss(player, serverLevel, closestGolem);
                    }
                } else if (!bossSpawned && existingGolems.isEmpty()) {

                    effect.spawnBossGolem(player, serverLevel, villageCenter);
                }

                // Set unconditionally, even when spawnBossGolem returned early, so the golem step
                // runs at most once per raid.
                PersistentDataFactory.setPersistentBoolean(player, FAMILIAR_ID, GOLEM_SEARCH_COMPLETE, true);
            }
            return;
        }
    }
    /**
     * After respawn, sends an unfreeze packet without checking any state and ignores send
     * failures. It then discards any ceremony pillager and drops the raidPlansCeremony entry, so
     * the ceremony cannot resume.
     */
    @SubscribeEvent
    public static void onPlayerRespawn(net.minecraftforge.event.entity.player.PlayerEvent.PlayerRespawnEvent event) {
        Player player = event.getPlayer();
        if (player instanceof ServerPlayer serverPlayer) {
            try {
                net.eltario.familiarsreimaginedapi.network.ModNetworking.INSTANCE.sendTo(
                    new net.eltario.familiarsreimaginedapi.network.server.ability.function.FreezePlayerPacket(false),
                    serverPlayer.f_8906_.m_6198_(),
                    net.minecraftforge.network.NetworkDirection.PLAY_TO_CLIENT
                );
            } catch (Exception e) {

            }
            UUID playerUUID = player.m_142081_();
            // containsKey guards the inner get, because a player who has no sequences has no map.
            if (net.eltario.familiarsreimaginedapi.familiars.api.FamiliarSequenceProcessor.activeSequences.containsKey(playerUUID)) {
                Object ceremonyState = net.eltario.familiarsreimaginedapi.familiars.api.FamiliarSequenceProcessor.activeSequences.get(playerUUID).get("raidPlansCeremony");
                if (ceremonyState instanceof RaidPlansCeremonyState state) {
                    if (state.ceremonyPillager != null && state.ceremonyPillager.m_6084_()) {
                        EffectCreationFactory.spawnParticlesAtEntity(state.ceremonyPillager, ParticleTypes.f_123755_, 8);
                        state.ceremonyPillager.m_142687_(Entity.RemovalReason.DISCARDED);
                    }
                    net.eltario.familiarsreimaginedapi.familiars.api.FamiliarSequenceProcessor.activeSequences.get(playerUUID).remove("raidPlansCeremony");
                }
            }
        }
    }
    /**
     * Walks the player list once per server tick, in the END phase. For each player it first tries
     * to turn a conversion key into a raid. For a player with an active raid, it either ends the
     * raid according to the vanilla raid at the stored center or pacifies and redirects the
     * illagers there.
     */
    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        
        MinecraftServer server = net.minecraftforge.server.ServerLifecycleHooks.getCurrentServer();
        if (server == null) return;
        
        for (ServerPlayer player : server.m_6846_().m_11314_()) {
            PillagersEnvoyEffect effect = new PillagersEnvoyEffect(null, 0, null, 0);

            // A key turns into a raid only when isRaidActiveNearPlayer holds at the player's own
            // position and no raid is active yet. The player is then skipped for this tick;
            // illager work starts only after onPlayerTick has stored a center.
            if (effect.hasConversionKey(player)) {
                ServerLevel serverLevel = MethodCreationFactory.getServerLevel(player);
                if (serverLevel != null) {
                    boolean hasActiveRaid = isRaidActiveNearPlayer(player, serverLevel);
                    boolean hasIndependentRaid = effect.hasActiveIndependentRaid(player);
                    
                                        if (hasActiveRaid && !hasIndependentRaid) {
                        effect.consumeConversionKey(player);
                        effect.startIndependentRaid(player, serverLevel);
                        continue;
                    }
                }
            }
            // Players without an active raid stop here, including those who hold a key but have no
            // vanilla raid nearby.
            if (!effect.hasActiveIndependentRaid(player)) continue;
            ServerLevel serverLevel = MethodCreationFactory.getServerLevel(player);
            if (serverLevel == null) continue;
            int centerX = PersistentDataFactory.getPersistentInt(player, FAMILIAR_ID, VILLAGE_CENTER_X, 0);
            int centerZ = PersistentDataFactory.getPersistentInt(player, FAMILIAR_ID, VILLAGE_CENTER_Z, 0);
            
            // The end checks run only once coordinates exist; X and Z both 0 means none are
            // stored.
            if (centerX != 0 || centerZ != 0) {
                BlockPos raidCenter = new BlockPos(centerX, 64, centerZ); // Approximate Y
                Raid raid = serverLevel.m_8832_(raidCenter);
                
                if (raid != null) {
                                        // Ends the raid as raid_expired when m_37762_ is true and
                                        // both m_37767_ and m_37768_ are false, and as raid_lost
                                        // when m_37768_ is true. Either way this player is skipped
                                        // for the tick. If no vanilla raid is found at the center,
                                        // nothing ends.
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
            
            // Illagers are processed only after a center has been stored for this raid.
            boolean villageCenterFound = PersistentDataFactory.getPersistentBoolean(player, FAMILIAR_ID, VILLAGE_CENTER_FOUND, false);
            if (villageCenterFound) {

                List<Mob> nearbyIllagers = effect.findAllNearbyIllagersAroundVillage(player, serverLevel);

                effect.processIndependentRaid(player, serverLevel, nearbyIllagers);
            }
        }
    }
    /**
     * Runs for players only, on every fifth tick. It grants the key when the pillager familiar is
     * active, hasBadOmen is true and no key is held; the grant also queues the banner ceremony.
     * Any other combination does nothing.
     */
    @Override
    public void m_6742_(LivingEntity entity, int amplifier) {
        if (!(entity instanceof Player player)) return;
        if (entity.f_19797_ % ENVOY_TICK_INTERVAL != 0) return;
        ServerLevel serverLevel = MethodCreationFactory.getServerLevel(player);
        if (serverLevel == null) return;
        ResourceLocation activeFamiliarId = FamiliarEventHandler.getActiveFamiliarId(player);
        // A null active familiar id counts as not equipped.
        boolean hasPillagerEquipped = activeFamiliarId != null && activeFamiliarId.equals(FAMILIAR_ID);
        boolean hasBadOmen = player.m_21023_(MobEffects.f_19594_);
        boolean hasKey = hasConversionKey(player);

        if (hasPillagerEquipped && hasBadOmen && !hasKey) {
            UUID playerUUID = player.m_142081_();

            grantConversionKey(player);
        }
    }
    /**
     * Per-tick raid work for one player. The boss status is checked first. Then each listed
     * illager is skipped if it is a ceremony or celebration pillager, pacified if it has no
     * TAG_PACIFIED or targets a Villager, aimed at the player's boss, and given periodic smoke and
     * sound if this player pacified it.
     */
    private void processIndependentRaid(Player player, ServerLevel serverLevel, List<Mob> nearbyIllagers) {

        // Runs before the loop. If the boss is found dead, the celebration starts and the map
        // entry is removed, so redirectIllagerTargeting below finds no boss.
        checkBossGolemStatus(player, serverLevel);
        
        for (Mob illager : nearbyIllagers) {

            if (illager.getPersistentData().m_128471_("ceremony_pillager") || 
                illager.getPersistentData().m_128471_("celebration_pillager")) continue;

            // A mob already tagged by any player is pacified again only while it targets a
            // Villager, and pacifyIllager then writes this player's UUID over the old one.
            boolean needsPacification = !illager.getPersistentData().m_128403_(TAG_PACIFIED) || 
                                       illager.m_5448_() instanceof Villager;
            
            if (needsPacification) {
                pacifyIllager(illager, player);
            }

            // Called for every listed illager, whichever player pacified it, so all of them are
            // aimed at this player's boss while one is mapped.
            redirectIllagerTargeting(illager, player, serverLevel);

            if (illager.getPersistentData().m_128403_(TAG_PACIFIED) && 
                illager.getPersistentData().m_128342_(TAG_PACIFIED).equals(player.m_142081_())) {

                // Gated on the illager's own tick counter, so each mob emits on every 40th of its
                // own ticks, not in step with the other mobs.
                if (illager.f_19797_ % EFFECT_INTERVAL == 0) {
                    EffectCreationFactory.spawnParticlesAtEntity(illager, ParticleTypes.f_123762_, SMOKE_COUNT);
                    
                    // Missing coordinates fall back to the player's position. The illager's own Y
                    // is used below, so only the X and Z offsets enter the distance.
                    int centerX = PersistentDataFactory.getPersistentInt(player, FAMILIAR_ID, VILLAGE_CENTER_X, (int)player.m_20185_());
                    int centerZ = PersistentDataFactory.getPersistentInt(player, FAMILIAR_ID, VILLAGE_CENTER_Z, (int)player.m_20189_());
                    Vec3 villageCenter = new Vec3(centerX, illager.m_20186_(), centerZ);
                    // The m_82557_ result is compared with VILLAGE_RAID_RADIUS as it is, and only
                    // mobs that pass this test play the ambient sound.
                    if (illager.m_20182_().m_82557_(villageCenter) < VILLAGE_RAID_RADIUS) {
                        serverLevel.m_6263_(null, illager.m_20185_(), illager.m_20186_(), illager.m_20189_(), 
                            SoundEvents.f_12307_, SoundSource.HOSTILE, AMBIENT_VOLUME, AMBIENT_PITCH);
                    }
                }
            }
        }
    }
    /**
     * Searches in two passes. The first pass samples every fourth column within 128 blocks on X
     * and Z, at every second height within 10 blocks, and returns the first Blocks.f_50680_ it
     * finds. Scan order runs X, then Z, then Y from the negative end, so the result is the first
     * hit, not the nearest, and blocks between sample points are never read. The second pass
     * averages the positions of three or more villagers within 128 blocks. Otherwise it returns
     * null and onPlayerTick retries.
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

        List<Villager> nearbyVillagers = MethodCreationFactory.findNearbyEntities(player, Villager.class, 128);
        // Example: villagers at X 10, 20 and 31 give avgX 20.33, which the BlockPos constructor
        // floors to 20. The orElse defaults never apply, because the list holds at least three
        // entries.
        if (nearbyVillagers.size() >= 3) {

            double avgX = nearbyVillagers.stream().mapToDouble(v -> v.m_20185_()).average().orElse(playerPos.m_123341_());
            double avgY = nearbyVillagers.stream().mapToDouble(v -> v.m_20186_()).average().orElse(playerPos.m_123342_());
            double avgZ = nearbyVillagers.stream().mapToDouble(v -> v.m_20189_()).average().orElse(playerPos.m_123343_());
            return new BlockPos(avgX, avgY, avgZ);
        }
        
        return null;
    }
    /**
     * Returns an empty list when no coordinates are stored, so callers do nothing before the
     * center step. The Y default of 64 applies only when X or Z was stored without Y.
     */
    private List<Mob> findAllNearbyIllagersAroundVillage(Player player, ServerLevel serverLevel) {

        int centerX = PersistentDataFactory.getPersistentInt(player, FAMILIAR_ID, VILLAGE_CENTER_X, 0);
        int centerY = PersistentDataFactory.getPersistentInt(player, FAMILIAR_ID, VILLAGE_CENTER_Y, 64);
        int centerZ = PersistentDataFactory.getPersistentInt(player, FAMILIAR_ID, VILLAGE_CENTER_Z, 0);
        if (centerX == 0 && centerZ == 0) return new ArrayList<>();
        Vec3 villageCenter = new Vec3(centerX, centerY, centerZ);
        return findIllagersAroundPosition(serverLevel, villageCenter, VILLAGE_RAID_RADIUS);
    }
    /**
     * Queries seven mob classes one after another, inside a box that reaches radius on X and Z but
     * only 10 blocks above and below the center. Example: center Y 70 with radius 64 covers Y 60
     * to 80 across a 128 by 128 area. Each query keeps only mobs passing m_6084_, and the list
     * order follows the class order.
     */
    private List<Mob> findIllagersAroundPosition(ServerLevel serverLevel, Vec3 center, double radius) {
        List<Mob> allIllagers = new ArrayList<>();
        double surfaceRange = 10.0;
        AABB searchArea = new AABB(
            center.f_82479_ - radius, center.f_82480_ - surfaceRange, center.f_82481_ - radius,
            center.f_82479_ + radius, center.f_82480_ + surfaceRange, center.f_82481_ + radius
        );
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
     * Tags the mob with the player's UUID, overwriting any earlier owner, and clears its target
     * when that target is the player or a Villager.
     */
    private void pacifyIllager(Mob illager, Player player) {
        illager.getPersistentData().m_128362_(TAG_PACIFIED, player.m_142081_());
        if (illager.m_5448_() == player) illager.m_6710_(null);
        if (illager.m_5448_() instanceof Villager) illager.m_6710_(null);
        // When m_21525_ is false, the AI is switched off and flagged, and a TickTask with value 10
        // goes to the server. When that task runs, it restores the AI only if the mob passes
        // m_6084_ and still carries the flag.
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
        EffectCreationFactory.spawnParticlesAtEntity(illager, ParticleTypes.f_123762_, SMOKE_COUNT);
    }
    /**
     * Sets the player's boss as the illager's target only when the target differs, so repeated
     * ticks do not issue the same target again. Nothing happens when there is no map entry or the
     * UUID resolves to something other than an IronGolem.
     */
    private void redirectIllagerTargeting(Mob illager, Player player, ServerLevel serverLevel) {
        UUID bossGolemId = playerBossGolems.get(player.m_142081_());
        if (bossGolemId == null) return;
        
        Entity bossGolem = serverLevel.m_8791_(bossGolemId);
        if (!(bossGolem instanceof IronGolem ironGolem)) return;
        if (illager.m_5448_() != ironGolem) {
            illager.m_6710_(ironGolem);
        }
    }
    /**
     * Clears the owner tag and, if the AI flag is set, turns the AI back on and removes the flag.
     * Mobs without the tag are left alone, AI included.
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
     * Unlike the illager search, this box extends radius along all three axes. Golems tagged
     * raid_boss_golem or failing m_6084_ are excluded.
     */
    private List<IronGolem> findGolemsAroundPosition(ServerLevel serverLevel, Vec3 center, double radius) {
        AABB searchArea = new AABB(
            center.f_82479_ - radius, center.f_82480_ - radius, center.f_82481_ - radius,
            center.f_82479_ + radius, center.f_82480_ + radius, center.f_82481_ + radius
        );
        return serverLevel.m_6443_(IronGolem.class, searchArea, 
            golem -> golem.m_6084_() && !golem.getPersistentData().m_128471_("raid_boss_golem"));
    }
    /**
     * Linear scan of m_82557_ to the center. The strict less-than keeps the earlier golem on a
     * tie, and an empty list gives null.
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
     * Discards the village golem and spawns a new boss at the same position, so nothing of the old
     * golem carries over.
     */
    private void transformGolemToBoss(Player player, ServerLevel serverLevel, IronGolem existingGolem) {

        Vec3 golemPos = existingGolem.m_20182_();

        existingGolem.m_142687_(Entity.RemovalReason.DISCARDED);

        spawnBossGolem(player, serverLevel, golemPos);
    }
            /**
             * Starts the celebration when this player's mapped boss is loaded and fails m_6084_,
             * the raid is active, and no celebration has begun.
             */
            private void checkBossGolemStatus(Player player, ServerLevel serverLevel) {
        UUID bossGolemId = playerBossGolems.get(player.m_142081_());
        if (bossGolemId == null) return;
        if (!hasActiveIndependentRaid(player)) return;

        Entity bossGolem = serverLevel.m_8791_(bossGolemId);
        // A boss that is missing from the loaded world, for example in an unloaded chunk, is not
        // treated as dead. Only a loaded boss that is no longer alive starts the celebration.
        if (bossGolem != null && !bossGolem.m_6084_()) {
            boolean celebrationActive = PersistentDataFactory.getPersistentBoolean(player, FAMILIAR_ID, CELEBRATION_ACTIVE_KEY, false);
            if (!celebrationActive) {
                startVictoryCelebration(player, serverLevel);
            }
        }
    }
    /**
     * Creates the custom boss, places it, and tags it with raid_boss_golem and the owner UUID that
     * onBossGolemDeath reads. It adds the boss to the level, starts its encounter and records it.
     * If creation gives null, it returns before setting BOSS_GOLEM_SPAWNED_KEY, yet onPlayerTick
     * still marks the golem search complete.
     */
    private void spawnBossGolem(Player player, ServerLevel serverLevel, Vec3 position) {
        IronGolemRaidEntity bossGolem = ModEntityTypes.IRON_GOLEM_RAID_ENTITY.get().m_20615_(serverLevel);
        if (bossGolem == null) return;
        bossGolem.m_6034_(position.f_82479_, position.f_82480_, position.f_82481_);
        
        bossGolem.getPersistentData().m_128379_("raid_boss_golem", true);
        bossGolem.getPersistentData().m_128362_("boss_owner", player.m_142081_());
        bossGolem.setOwner(player.m_142081_());
        bossGolem.m_20340_(true);
        serverLevel.m_7967_(bossGolem);

        bossGolem.initializeBossEncounter();

        // redirectIllagerTargeting, onLivingSetTarget, checkBossGolemStatus and
        // revertBossGolemToNormal all read this entry.
        playerBossGolems.put(player.m_142081_(), bossGolem.m_142081_());

        PersistentDataFactory.setPersistentBoolean(player, FAMILIAR_ID, BOSS_GOLEM_SPAWNED_KEY, true);

        EffectCreationFactory.createParticleExplosion(serverLevel, position.m_82520_(0, 1, 0), 
            ParticleTypes.f_123796_, 30);
        MethodCreationFactory.playSound(player, SoundEvents.f_12008_, 1.0f, 0.5f);
    }
    
    /**
     * Places a plain golem near the village center only when a spawn spot is found and no non-boss
     * golem passing m_6084_ is inside the center block's box grown by 32 with m_82400_.
     */
    private static void spawnVillageGolemAtLocation(ServerLevel level, BlockPos villageCenter) {

        List<IronGolem> nearbyGolems = level.m_6443_(IronGolem.class, 
            new net.minecraft.world.phys.AABB(villageCenter).m_82400_(32.0D),
            golem -> golem.m_6084_() && !golem.getPersistentData().m_128471_("raid_boss_golem"));
            
        if (nearbyGolems.isEmpty()) {

            BlockPos safePos = findSafeSpawnLocationAtVillage(level, villageCenter);
            if (safePos != null) {
                IronGolem villageGolem = EntityType.f_20460_.m_20615_(level);
                if (villageGolem != null) {
                    // Adds 0.5 on X and Z to stand the golem in the middle of the found block.
                    villageGolem.m_6034_(safePos.m_123341_() + 0.5, safePos.m_123342_(), safePos.m_123343_() + 0.5);

                    level.m_7967_(villageGolem);

                    EffectCreationFactory.createParticleExplosion(level, villageGolem.m_20182_().m_82520_(0, 1, 0), 
                        ParticleTypes.f_123748_, 25);
                    level.m_6263_(null, villageGolem.m_20185_(), villageGolem.m_20186_(), villageGolem.m_20189_(), 
                        SoundEvents.f_12009_, SoundSource.NEUTRAL, 1.0F, 1.2F);
                }
            }
        }
    }
    
    /**
     * Searches outward in square rings up to 10 blocks out, so nearer rings win. Only each ring's
     * edge is tested, so inner cells are not tested twice: ring 1 has 8 columns, ring r has 8r,
     * 441 columns in all, each at 7 heights. A spot needs the block below to pass
     * m_60767_().m_76333_(), and both the block and the one above it to pass m_60795_.
     */
    private static BlockPos findSafeSpawnLocationAtVillage(ServerLevel serverLevel, BlockPos villageCenter) {

        for (int radius = 0; radius <= 10; radius++) {
            for (int x = -radius; x <= radius; x++) {
                for (int z = -radius; z <= radius; z++) {

                    if (radius == 0 || Math.abs(x) == radius || Math.abs(z) == radius) {
                        for (int y = -3; y <= 3; y++) {
                            BlockPos testPos = villageCenter.m_142082_(x, y, z);
                            BlockPos groundPos = testPos.m_7495_();

                            if (serverLevel.m_8055_(groundPos).m_60767_().m_76333_() &&
                                serverLevel.m_8055_(testPos).m_60795_() &&
                                serverLevel.m_8055_(testPos.m_7494_()).m_60795_()) {
                                return testPos;
                            }
                        }
                    }
                }
            }
        }
        return null; // No safe location found within 10 blocks
    }
    
    /**
     * Ends a won raid. It resolves the center and sizes the celebration from the vanilla raid's
     * waves, applies m_37774_ to that raid when m_37782_ holds, and removes the raid mobs. It then
     * adds a village golem if needed, records that the celebration began, drops the boss mapping
     * and starts the celebration sequence.
     */
    private void startVictoryCelebration(Player player, ServerLevel serverLevel) {

        int centerX = PersistentDataFactory.getPersistentInt(player, FAMILIAR_ID, VILLAGE_CENTER_X, 0);
        int centerY = PersistentDataFactory.getPersistentInt(player, FAMILIAR_ID, VILLAGE_CENTER_Y, 64);
        int centerZ = PersistentDataFactory.getPersistentInt(player, FAMILIAR_ID, VILLAGE_CENTER_Z, 0);
        // Without stored coordinates, the player's block position stands in as the center.
        if (centerX == 0 && centerZ == 0) {
            BlockPos villageCenter = player.m_142538_();
            centerX = villageCenter.m_123341_();
            centerY = villageCenter.m_123342_();
            centerZ = villageCenter.m_123343_();
        }
        
        BlockPos villageCenter = new BlockPos(centerX, centerY, centerZ);

        net.minecraft.world.level.ChunkPos chunkPos = new net.minecraft.world.level.ChunkPos(villageCenter);
        // If the center chunk is not loaded, it is requested with m_6325_ so that the lookups
        // below act on it; a task at the end hands it back.
        boolean wasLoaded = serverLevel.m_46749_(villageCenter);

        if (!wasLoaded) {
            serverLevel.m_6325_(chunkPos.f_45578_, chunkPos.f_45579_);
        }

        Raid raid = serverLevel.m_8832_(villageCenter);
        // Without a raid, the total is 5 and the spawned count equals the total, so the remaining
        // count is 0.
        int totalWaves = raid != null ? raid.m_37724_(serverLevel.m_46791_()) : 5;
        int spawnedWaves = raid != null ? raid.m_37771_() : totalWaves;
        int remainingWaves = Math.max(0, totalWaves - spawnedWaves);

        // Example: 7 total and 3 spawned leave 4 remaining, giving min(5, 5) = 5 pillagers; 5
        // total and 5 spawned leave 0, giving 1. The result is always between 1 and 5.
        int celebrationPillagers = Math.max(1, Math.min(5, remainingWaves + 1));

        if (raid != null && raid.m_37782_()) {
            raid.m_37774_();
        }
        // Runs after the counts are read. It discards every illager-class mob near the center
        // except ceremony and celebration pillagers, whoever pacified it.
        removeAllRaidMobs(player, serverLevel, villageCenter);

        spawnVillageGolemAtLocation(serverLevel, villageCenter);

        // Set before the sequence starts so that checkBossGolemStatus cannot start a second
        // celebration; removing the map entry next also makes that check return early.
        PersistentDataFactory.setPersistentBoolean(player, FAMILIAR_ID, CELEBRATION_ACTIVE_KEY, true);

        playerBossGolems.remove(player.m_142081_());

        PersistentDataFactory.setPersistentBoolean(player, FAMILIAR_ID, BOSS_GOLEM_SPAWNED_KEY, false);

        // The sequence is built around the player's current position, not around the village
        // center.
        startCelebrationSequence(player, serverLevel, celebrationPillagers);

        // Queued only when this call loaded the chunk. When the TickTask with value 20 runs, the
        // chunk goes to m_8712_ unless m_45914_ reports true for the center with range 128.
        if (!wasLoaded) {

            serverLevel.m_142572_().m_6937_(new TickTask(20, () -> {

                if (!serverLevel.m_45914_(villageCenter.m_123341_(), villageCenter.m_123342_(), villageCenter.m_123343_(), 128.0)) {

                    serverLevel.m_8712_(serverLevel.m_6325_(chunkPos.f_45578_, chunkPos.f_45579_));
                }
            }));
        }
    }
    
    private void removeAllRaidMobs(Player player, ServerLevel serverLevel, BlockPos villageCenter) {

        List<Mob> allFoundIllagers = findIllagersAroundPosition(serverLevel, Vec3.m_82512_(villageCenter), VILLAGE_RAID_RADIUS);

        for (Mob illager : allFoundIllagers) {
            if (illager.getPersistentData().m_128471_("ceremony_pillager") || 
                illager.getPersistentData().m_128471_("celebration_pillager")) continue;

            EffectCreationFactory.spawnParticlesAtEntity(illager, ParticleTypes.f_123755_, 3);
            illager.m_142687_(Entity.RemovalReason.DISCARDED);
        }
    }
    
    /**
     * Creates the per-player sequence map if it is missing, computes spawn points around the
     * player, and stores a CelebrationState of 120 + 10 steps per pillager under
     * pillagersEnvoyCelebration, replacing any earlier one. Example: 3 pillagers give 150 steps.
     */
    private void startCelebrationSequence(Player player, ServerLevel serverLevel, int pillagersCount) {
        UUID playerUUID = player.m_142081_();
        
        if (!net.eltario.familiarsreimaginedapi.familiars.api.FamiliarSequenceProcessor.activeSequences.containsKey(playerUUID)) {
            net.eltario.familiarsreimaginedapi.familiars.api.FamiliarSequenceProcessor.activeSequences.put(playerUUID, new HashMap<>());
        }

        Vec3 playerPos = player.m_20182_();
        Vec3[] spawnPositions = calculateSpawnPositions(playerPos, pillagersCount);

        CelebrationState state = new CelebrationState(
            player, 
            spawnPositions,
            120 + (pillagersCount * 10)
        );
        
        net.eltario.familiarsreimaginedapi.familiars.api.FamiliarSequenceProcessor.activeSequences.get(playerUUID).put("pillagersEnvoyCelebration", state);
    }
    
    /**
     * A single pillager goes 3 blocks along +X. Otherwise the points are spread evenly on a circle
     * of radius 3 + 0.5 per pillager, at the player's height. Example: 4 pillagers give radius 5
     * and quarter-turn steps, so the X and Z offsets are about (5,0), (0,5), (-5,0) and (0,-5).
     * The caller passes 1 to 5.
     */
    private Vec3[] calculateSpawnPositions(Vec3 playerPos, int count) {
        Vec3[] positions = new Vec3[count];
        if (count == 1) {
            positions[0] = playerPos.m_82520_(3.0, 0, 0);
        } else {
            double angleStep = 2 * Math.PI / count;
            double radius = 3.0 + (count * 0.5);
            
            for (int i = 0; i < count; i++) {
                double angle = i * angleStep;
                double x = playerPos.f_82479_ + Math.cos(angle) * radius;
                double z = playerPos.f_82481_ + Math.sin(angle) * radius;
                positions[i] = new Vec3(x, playerPos.f_82480_, z);
            }
        }
        
        return positions;
    }
    /**
     * With 5 or more, index i maps straight to name i, clamped to the last name. With 3 or 4,
     * names start at index 2, so 3 pillagers get names 2, 3 and 4, and a fourth pillager repeats
     * name 4. With 1 or 2, the index is clamped to 1, giving names 0 and 1.
     */
    private static String getCelebrationName(int index, int totalCount) {
        if (totalCount >= 5) {
            return CELEBRATION_NAMES[Math.min(index, CELEBRATION_NAMES.length - 1)];
        } else if (totalCount >= 3) {
            return CELEBRATION_NAMES[Math.min(index + 2, CELEBRATION_NAMES.length - 1)];
        } else {
            return CELEBRATION_NAMES[Math.min(index, 1)];
        }
    }
    /**
     * Needs a ServerLevel; without one nothing is queued, even though the key is already set.
     * Stores a 140-step RaidPlansCeremonyState under raidPlansCeremony, replacing any earlier one,
     * together with a point 3 blocks along the player's look vector.
     */
    private void startBannerCeremony(Player player) {
        ServerLevel serverLevel = MethodCreationFactory.getServerLevel(player);
        if (serverLevel == null) return;
        UUID playerUUID = player.m_142081_();

        if (!net.eltario.familiarsreimaginedapi.familiars.api.FamiliarSequenceProcessor.activeSequences.containsKey(playerUUID)) {
            net.eltario.familiarsreimaginedapi.familiars.api.FamiliarSequenceProcessor.activeSequences.put(playerUUID, new HashMap<>());
        }

        Vec3 playerPos = player.m_20182_();
        Vec3 lookAngle = player.m_20154_();
        Vec3 spawnPos = playerPos.m_82549_(lookAngle.m_82490_(3.0));

        RaidPlansCeremonyState state = new RaidPlansCeremonyState(player, spawnPos, 140);

        net.eltario.familiarsreimaginedapi.familiars.api.FamiliarSequenceProcessor.activeSequences.get(playerUUID).put("raidPlansCeremony", state);
    }

    /**
     * Step counter and flags for the book ceremony, advanced by processRaidPlansCeremony. Steps 1
     * to 20 freeze the player and spawn the pillager, steps 21 to 100 run the ceremony, and steps
     * 101 to 140 despawn and unfreeze.
     */
    public static class RaidPlansCeremonyState {
        public int currentStep = 0;
        public final int totalSteps;
        public final Player caster;
        public final Vec3 spawnPos;
        public Pillager ceremonyPillager = null;
        public boolean pillagerSpawned = false;
        public boolean bookThrown = false;
        public boolean playerFrozen = false;

        /**
         * Inclusive upper step bounds of the three phases; maxTimeout caps any state whose
         * totalSteps exceeds 200.
         */
        public final int freezePhaseEnd = 20;
        public final int ceremonyPhaseEnd = 100;
        public final int unfreezePhaseEnd = 140;
        public final int maxTimeout = 200;
        
        public RaidPlansCeremonyState(Player caster, Vec3 spawnPos, int totalSteps) {
            this.caster = caster;
            this.spawnPos = spawnPos;
            this.totalSteps = totalSteps;
        }
        
        /**
         * With the 140 steps from startBannerCeremony, completion comes at step 140, before
         * maxTimeout matters.
         */
        public boolean isComplete() {
            return this.currentStep >= this.totalSteps || this.currentStep >= this.maxTimeout;
        }
        
        public void incrementStep() {
            this.currentStep++;
        }
        
        public boolean isTimedOut() {
            return this.currentStep >= this.maxTimeout;
        }
    }

    /**
     * Advances the ceremony one step per call. A player who fails m_6084_ or is not a ServerPlayer
     * aborts it: the freeze is released if set, the pillager removed and the state dropped.
     * Otherwise the step is incremented first, so the first call handles step 1, and the step
     * number then selects the phase action.
     */
    public static void processRaidPlansCeremony(Player player, RaidPlansCeremonyState state) {
        ServerLevel level = MethodCreationFactory.getServerLevel(player);
        if (level == null) return;
        if (!player.m_6084_() || !(player instanceof ServerPlayer)) {

            if (state.playerFrozen) {
                try {
                    if (player instanceof ServerPlayer) {
                        net.eltario.familiarsreimaginedapi.network.ModNetworking.INSTANCE.sendTo(
                            new net.eltario.familiarsreimaginedapi.network.server.ability.function.FreezePlayerPacket(false),
                            ((ServerPlayer) player).f_8906_.m_6198_(),
                            net.minecraftforge.network.NetworkDirection.PLAY_TO_CLIENT
                        );
                    }
                } catch (Exception e) {

                }
            }
            if (state.ceremonyPillager != null && state.ceremonyPillager.m_6084_()) {
                EffectCreationFactory.spawnParticlesAtEntity(state.ceremonyPillager, ParticleTypes.f_123755_, 8);
                state.ceremonyPillager.m_142687_(Entity.RemovalReason.DISCARDED);
            }
            // Relies on the per-player map that startBannerCeremony created when it stored this
            // state.
            net.eltario.familiarsreimaginedapi.familiars.api.FamiliarSequenceProcessor.activeSequences.get(player.m_142081_()).remove("raidPlansCeremony");
            return;
        }
        state.incrementStep();

        if (state.currentStep <= state.freezePhaseEnd) {

            // Step 5 sends the freeze packet. playerFrozen is set only if the send did not throw,
            // so the later unfreeze sends follow only a freeze that went out.
            if (state.currentStep == 5 && !state.playerFrozen && player instanceof ServerPlayer) {
                try {
                    net.eltario.familiarsreimaginedapi.network.ModNetworking.INSTANCE.sendTo(
                        new net.eltario.familiarsreimaginedapi.network.server.ability.function.FreezePlayerPacket(true),
                        ((ServerPlayer) player).f_8906_.m_6198_(),
                        net.minecraftforge.network.NetworkDirection.PLAY_TO_CLIENT
                    );
                    state.playerFrozen = true;
                } catch (Exception e) {

                }
            }

            // Step 15 spawns the pillager once. pillagerSpawned is set even if creation returned
            // null, so no second attempt follows.
            if (state.currentStep == 15 && !state.pillagerSpawned && state.ceremonyPillager == null) {
                spawnCeremonyPillager(player, level, state);
                state.pillagerSpawned = true;
            }
        } else if (state.currentStep <= state.ceremonyPhaseEnd) {

            // Every action in this phase needs a live pillager; without one, steps 21 to 100 pass
            // with no effect.
            if (state.ceremonyPillager != null && state.ceremonyPillager.m_6084_()) {

                // The pillager faces the player on multiples of 5 and emits particles on multiples
                // of 8, so both happen at steps 40 and 80.
                if (state.currentStep % 5 == 0) {
                    MethodCreationFactory.makeEntityLookAt(state.ceremonyPillager, player);
                }

                if (state.currentStep % 8 == 0) {
                    EffectCreationFactory.spawnParticlesAtEntity(state.ceremonyPillager, ParticleTypes.f_123809_, 3);
                }

                // At step 60 the book is thrown once; bookThrown blocks a repeat.
                if (state.currentStep == 60 && !state.bookThrown) {
                    throwBookToPlayer(state.ceremonyPillager, player, level);
                    state.bookThrown = true;
                }

                if (state.currentStep == 80) {
                    level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(), 
                        SoundEvents.f_12308_, SoundSource.NEUTRAL, 1.0f, 1.2f);
                }
                // From step 85 to 100, the pillager gets m_26519_ with value 0.8 toward
                // walkAwayPos, which is recomputed each step as 15 blocks along the player's
                // current look.
                if (state.currentStep >= 85) {
                    Vec3 playerPos = player.m_20182_();
                    Vec3 lookAngle = player.m_20154_();

                    Vec3 walkAwayPos = playerPos.m_82549_(lookAngle.m_82490_(15.0));

                    state.ceremonyPillager.m_21573_().m_26519_(walkAwayPos.f_82479_, walkAwayPos.f_82480_, walkAwayPos.f_82481_, 0.8);
                }
            }
        } else if (state.currentStep <= state.unfreezePhaseEnd) {

            // Step 105 discards the pillager. Step 115 sends the unfreeze and clears playerFrozen
            // only when the send did not throw.
            if (state.currentStep == state.ceremonyPhaseEnd + 5 && state.ceremonyPillager != null && state.ceremonyPillager.m_6084_()) {

                EffectCreationFactory.spawnParticlesAtEntity(state.ceremonyPillager, ParticleTypes.f_123755_, 8);
                state.ceremonyPillager.m_142687_(Entity.RemovalReason.DISCARDED);
            }

            if (state.currentStep == state.ceremonyPhaseEnd + 15 && state.playerFrozen && player instanceof ServerPlayer) {
                try {
                    net.eltario.familiarsreimaginedapi.network.ModNetworking.INSTANCE.sendTo(
                        new net.eltario.familiarsreimaginedapi.network.server.ability.function.FreezePlayerPacket(false),
                        ((ServerPlayer) player).f_8906_.m_6198_(),
                        net.minecraftforge.network.NetworkDirection.PLAY_TO_CLIENT
                    );
                    state.playerFrozen = false;
                } catch (Exception e) {

                }
            }
        }

        // On completion the entry is removed first. Then any freeze still recorded is released and
        // any remaining pillager is discarded, covering steps whose own cleanup did not happen.
        if (state.isComplete()) {
            net.eltario.familiarsreimaginedapi.familiars.api.FamiliarSequenceProcessor.activeSequences.get(player.m_142081_()).remove("raidPlansCeremony");

            if (state.playerFrozen && player instanceof ServerPlayer) {
                try {
                    net.eltario.familiarsreimaginedapi.network.ModNetworking.INSTANCE.sendTo(
                        new net.eltario.familiarsreimaginedapi.network.server.ability.function.FreezePlayerPacket(false),
                        ((ServerPlayer) player).f_8906_.m_6198_(),
                        net.minecraftforge.network.NetworkDirection.PLAY_TO_CLIENT
                    );
                } catch (Exception e) {

                }
            }

            if (state.ceremonyPillager != null && state.ceremonyPillager.m_6084_()) {
                EffectCreationFactory.spawnParticlesAtEntity(state.ceremonyPillager, ParticleTypes.f_123755_, 8);
                state.ceremonyPillager.m_142687_(Entity.RemovalReason.DISCARDED);
            }
        }
    }

    /**
     * Returns early if a live pillager already exists. Otherwise it spawns one 4 blocks along the
     * player's look, moved to the first spot findSafeSpawnLocation finds, named Raid Planner, with
     * a fresh book in the main hand, an empty offhand and no target. The ceremony_pillager tag
     * makes processIndependentRaid and removeAllRaidMobs skip it, and makes onLivingSetTarget
     * cancel its player targets.
     */
    private static void spawnCeremonyPillager(Player player, ServerLevel level, RaidPlansCeremonyState state) {

        if (state.ceremonyPillager != null && state.ceremonyPillager.m_6084_()) {
            return;
        }
        Pillager ceremonyPillager = EntityType.f_20513_.m_20615_(level);
        if (ceremonyPillager == null) return;

        Vec3 playerPos = player.m_20182_();
        Vec3 lookAngle = player.m_20154_();
        Vec3 spawnPos = playerPos.m_82549_(lookAngle.m_82490_(4.0));

        BlockPos safeSpawnPos = findSafeSpawnLocation(level, new BlockPos(spawnPos));
        if (safeSpawnPos != null) {
            spawnPos = net.minecraft.world.phys.Vec3.m_82512_(safeSpawnPos);
        }

        ceremonyPillager.m_6034_(spawnPos.f_82479_, spawnPos.f_82480_, spawnPos.f_82481_);
        ceremonyPillager.m_6593_(new net.minecraft.network.chat.TextComponent("Raid Planner"));
        ceremonyPillager.m_20340_(true);
        ceremonyPillager.m_20331_(true);

        ceremonyPillager.m_21557_(false);
        ceremonyPillager.m_21530_();

        ItemStack raidPlansBook = createRaidPlansBook();

        ceremonyPillager.m_8061_(net.minecraft.world.entity.EquipmentSlot.MAINHAND, raidPlansBook);
        ceremonyPillager.m_8061_(net.minecraft.world.entity.EquipmentSlot.OFFHAND, ItemStack.f_41583_);

        ceremonyPillager.m_6710_(null);

        ceremonyPillager.getPersistentData().m_128379_("ceremony_pillager", true);
        ceremonyPillager.getPersistentData().m_128362_("ceremony_owner", player.m_142081_());

        level.m_7967_(ceremonyPillager);
        state.ceremonyPillager = ceremonyPillager;
        state.pillagerSpawned = true;

        EffectCreationFactory.createParticleExplosion(level, spawnPos.m_82520_(0, 1, 0),
            ParticleTypes.f_123809_, 20);

        level.m_6263_(null, spawnPos.f_82479_, spawnPos.f_82480_, spawnPos.f_82481_,
            SoundEvents.f_11862_, SoundSource.NEUTRAL, 1.0f, 0.8f);
    }

    /**
     * Drops a new book 1.5 blocks above the pillager. Its motion is the pillager-to-player
     * direction from m_82546_ and m_82541_, raised by 0.4 on Y and scaled by 0.5. The book comes
     * from a separate createRaidPlansBook call, so its operation name is drawn again and can
     * differ from the held book's. The pillager's main hand is then emptied.
     */
    private static void throwBookToPlayer(Pillager pillager, Player player, ServerLevel serverLevel) {
        ItemStack bookStack = createRaidPlansBook();

        net.minecraft.world.entity.item.ItemEntity bookEntity = new net.minecraft.world.entity.item.ItemEntity(
            serverLevel, pillager.m_20185_(), pillager.m_20186_() + 1.5, pillager.m_20189_(), bookStack
        );

        Vec3 throwDirection = player.m_20182_().m_82546_(pillager.m_20182_()).m_82541_();
        throwDirection = throwDirection.m_82520_(0, 0.4, 0);

        bookEntity.m_20256_(throwDirection.m_82490_(0.5));

        // m_32047_ gets the player's UUID and m_32010_ gets 10 before the entity is added.
        bookEntity.m_32047_(player.m_142081_());
        bookEntity.m_32010_(10);

        serverLevel.m_7967_(bookEntity);

        pillager.m_8061_(net.minecraft.world.entity.EquipmentSlot.MAINHAND, ItemStack.f_41583_);

        serverLevel.m_6263_(null, pillager.m_20185_(), pillager.m_20186_(), pillager.m_20189_(),
            SoundEvents.f_11714_, SoundSource.NEUTRAL, 0.8f, 1.2f);

        EffectCreationFactory.createParticleExplosion(serverLevel, pillager.m_20182_().m_82520_(0, 1.5, 0),
            ParticleTypes.f_123809_, 10);
    }

    /**
     * Writes the book's tag directly: a random operation name as title, a fixed author, generation
     * 0, and four pages of JSON text components stored as string tags.
     */
    private static ItemStack createRaidPlansBook() {
        ItemStack book = new ItemStack(Items.f_42615_);
        CompoundTag bookTag = book.m_41784_();

        String operationName = generateRandomOperationName();
        bookTag.m_128359_("title", operationName);
        bookTag.m_128359_("author", "Chief Pillager");
        bookTag.m_128405_("generation", 0);

        ListTag pages = new ListTag();

        pages.add(StringTag.m_129297_("{\"text\":\"§l§4" + operationName + "\\n\\n§r§0§l━━━━━━━━━━━━━━━━━━━━\\n\\n§r§8Classification:\\n§0§lTOP SECRET\\n\\n§r§8Authorized by:\\n§0§lChief Pillager\\n\\n§r§8Target:\\n§0§lVillage Defenses\\n\\n§l§4━━━━━━━━━━━━━━━━━━━━\"}"));

        pages.add(StringTag.m_129297_("{\"text\":\"§0§lTHE SITUATION\\n\\n§r§0Fellow raider,\\n\\nThe villagers have grown clever. They've reinforced their defenses with iron golems and organized their guards.\\n\\nBut fear not! With you, WE WILL DOMINATE!\"}"));

        pages.add(StringTag.m_129297_("{\"text\":\"§0§lTHE PLAN\\n\\n§r§0§lWaves & Rewards:\\n§8More waves survived = Better loot drops\\n\\n§0§lThe Champion Golem:\\n§8• The more damage it takes the more unpredictable it becomes!\\n§0§lVictory Condition:\\n§8Defeat the champion to claim the village!\"}"));

        pages.add(StringTag.m_129297_("{\"text\":\"§0§lFINAL ORDERS\\n\\n§r§0Remember, commander:\\n\\n§8• We fight §4FOR§8 you now\\n§8• The golem is §4YOUR§8 enemy\\n§8• Victory brings great rewards\\n\\n§0Lead us to glory, and the village treasures shall be yours.\\n\\n§4For the Banner!\\n§0- Chief Pillager\\n\\n§l§8[BURN AFTER READING]\"}"));

        bookTag.m_128365_("pages", pages);

        return book;
    }

    /**
     * Picks one of 30 adjectives and one of 32 nouns with a new java.util.Random on each call,
     * giving 960 pairs. Storm and Thunder appear in both lists, so OPERATION STORM STORM can come
     * up. Example: Iron with Fall gives OPERATION IRON FALL.
     */
    private static String generateRandomOperationName() {
        String[] adjectives = {
            "Iron", "Rapid", "Silent", "Thunder", "Shadow", "Crimson", "Steel", "Swift",
            "Dark", "Golden", "Blazing", "Frozen", "Storm", "Blood", "Night", "Silver",
            "Burning", "Phantom", "Emerald", "Raging", "Ancient", "Mystic", "Brutal",
            "Savage", "Deadly", "Vicious", "Harsh", "Cold", "Molten", "Shattered"
        };
        
        String[] nouns = {
            "Fall", "Strike", "Hammer", "Blade", "Fist", "Storm", "Rain", "Dawn",
            "Dusk", "Rust", "Breach", "Siege", "Charge", "March", "Sweep", "Hunt",
            "Forge", "Anvil", "Banner", "Crown", "Shield", "Spear", "Arrow", "Flame",
            "Thunder", "Lightning", "Tide", "Wave", "Wind", "Frost", "Ember", "Shard"
        };
        
        java.util.Random random = new java.util.Random();
        String adjective = adjectives[random.nextInt(adjectives.length)];
        String noun = nouns[random.nextInt(nouns.length)];
        
        return "OPERATION " + adjective.toUpperCase() + " " + noun.toUpperCase();
    }

    /**
     * Step counter, spawn points, spawned pillagers and per-pillager loot flags for the
     * celebration, advanced by processCelebration. Steps 1 to 20 spawn, 21 to 60 celebrate, 61 to
     * 100 throw loot, step 105 despawns, and completion comes at totalSteps.
     */
    public static class CelebrationState {
        public int currentStep = 0;
        public final int totalSteps;
        public final Player caster;
        public final Vec3[] spawnPositions;
        public Pillager[] celebrationPillagers;
        public boolean pillagersSpawned = false;
        public boolean[] lootGiven;

        public final int spawnPhaseEnd = 20;
        public final int celebratePhaseEnd = 60;
        public final int lootPhaseEnd = 100;
        public final int despawnPhaseEnd;
        
        public CelebrationState(Player caster, Vec3[] spawnPositions, int totalSteps) {
            this.caster = caster;
            this.spawnPositions = spawnPositions;
            this.totalSteps = totalSteps;
            // Twenty steps before the end: with 3 pillagers and 150 total steps, this is 130.
            this.despawnPhaseEnd = totalSteps - 20;
            // Both arrays follow the number of spawn points, so index i ties a pillager to its
            // position and to its loot flag.
            int pillagersCount = spawnPositions.length;
            this.celebrationPillagers = new Pillager[pillagersCount];
            this.lootGiven = new boolean[pillagersCount];
        }
        
        public boolean isComplete() {
            return this.currentStep >= this.totalSteps;
        }
        
        public void incrementStep() {
            this.currentStep++;
        }
    }

    /**
     * Advances the celebration one step per call. Unlike the ceremony, it has no early exit for a
     * player failing m_6084_. On completion it removes its entry and calls endIndependentRaid,
     * which clears every raid flag and the key.
     */
    public static void processCelebration(Player player, CelebrationState state) {
        ServerLevel level = MethodCreationFactory.getServerLevel(player);
        if (level == null) return;
        state.incrementStep();
        
        if (state.currentStep <= state.spawnPhaseEnd) {

            // Pillagers appear at step 10, and smoke marks every spawn point at steps 5, 10, 15
            // and 20.
            if (state.currentStep == 10 && !state.pillagersSpawned) {
                spawnCelebrationPillagers(player, level, state);
                state.pillagersSpawned = true;
            }

            if (state.currentStep % 5 == 0) {
                for (Vec3 pos : state.spawnPositions) {
                    level.m_8767_(ParticleTypes.f_123762_, pos.f_82479_, pos.f_82480_ + 0.5, pos.f_82481_, 
                                8, 0.5, 0.5, 0.5, 0.02);
                }
            }
        } else if (state.currentStep <= state.celebratePhaseEnd) {

            // Within steps 21 to 60 this fires at 30, 40, 50 and 60. Steps 40 and 60 turn the
            // pillagers to the player, step 30 sends each to a random point up to 2 blocks away on
            // X and Z with value 0.6, and step 50 only emits particles.
            if (state.currentStep % 10 == 0) {
                for (Pillager pillager : state.celebrationPillagers) {
                    if (pillager != null && pillager.m_6084_()) {

                        EffectCreationFactory.spawnParticlesAtEntity(pillager, ParticleTypes.f_123748_, 3);

                        if (state.currentStep % 20 == 0) {
                            MethodCreationFactory.makeEntityLookAt(pillager, player);
                        } else if (state.currentStep % 30 == 0) {

                            double randomX = pillager.m_20185_() + (level.f_46441_.nextDouble() - 0.5) * 4;
                            double randomZ = pillager.m_20189_() + (level.f_46441_.nextDouble() - 0.5) * 4;
                            pillager.m_21573_().m_26519_(randomX, pillager.m_20186_(), randomZ, 0.6);
                        }
                    }
                }
            }

            if (state.currentStep == 30) {
                level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(), 
                    SoundEvents.f_12504_, SoundSource.NEUTRAL, 1.0f, 1.2f);
            }
        } else if (state.currentStep <= state.lootPhaseEnd) {

                        // The loot frame counts from 1 at step 61. Pillager i throws when the
                        // frame equals 10 + 8i, so index 0 throws at step 70, 1 at 78, 2 at 86 and
                        // 3 at 94, each at most once.
                        int lootFrame = state.currentStep - state.celebratePhaseEnd;

            for (int i = 0; i < state.celebrationPillagers.length; i++) {

                int throwFrame = 10 + (i * 8);
                
                if (lootFrame == throwFrame && !state.lootGiven[i]) {
                    Pillager pillager = state.celebrationPillagers[i];
                    if (pillager != null && pillager.m_6084_()) {
                        throwCelebrationLoot(pillager, player, level);
                        state.lootGiven[i] = true;
                    }
                }
            }
        } else if (state.currentStep == state.lootPhaseEnd + 5) {

            for (Pillager pillager : state.celebrationPillagers) {
                if (pillager != null && pillager.m_6084_()) {
                    EffectCreationFactory.spawnParticlesAtEntity(pillager, ParticleTypes.f_123755_, 8);
                    pillager.m_142687_(Entity.RemovalReason.DISCARDED);
                }
            }
        }

        // Completion comes at totalSteps, which is 130 to 170 depending on the pillager count, so
        // it is always after the step-105 despawn.
        if (state.isComplete()) {
            net.eltario.familiarsreimaginedapi.familiars.api.FamiliarSequenceProcessor.activeSequences.get(player.m_142081_()).remove("pillagersEnvoyCelebration");

            PillagersEnvoyEffect effect = new PillagersEnvoyEffect(null, 0, null, 0);
            effect.endIndependentRaid(player, "celebration_complete");
        }
    }

    /**
     * Spawns one pillager per spawn point, moved to the first spot findSafeSpawnLocation finds,
     * named by getCelebrationName, empty-handed, with no target, and tagged celebration_pillager
     * with the owner UUID. A null creation leaves its slot null, which every later loop skips. One
     * sound plays at the player after the loop.
     */
    private static void spawnCelebrationPillagers(Player player, ServerLevel level, CelebrationState state) {
        for (int i = 0; i < state.celebrationPillagers.length; i++) {
            Pillager celebrationPillager = EntityType.f_20513_.m_20615_(level);
            if (celebrationPillager == null) continue;

            Vec3 pos = state.spawnPositions[i];

            BlockPos groundPos = findSafeSpawnLocation(level, new BlockPos(pos));
            if (groundPos != null) {
                pos = net.minecraft.world.phys.Vec3.m_82512_(groundPos);
            }
            
            celebrationPillager.m_6034_(pos.f_82479_, pos.f_82480_, pos.f_82481_);

            celebrationPillager.m_6593_(new net.minecraft.network.chat.TextComponent(getCelebrationName(i, state.celebrationPillagers.length)));
            celebrationPillager.m_20340_(true);

            celebrationPillager.m_20331_(true);
            celebrationPillager.m_21557_(false);

            celebrationPillager.m_21530_();

            celebrationPillager.m_8061_(net.minecraft.world.entity.EquipmentSlot.MAINHAND, ItemStack.f_41583_);
            celebrationPillager.m_8061_(net.minecraft.world.entity.EquipmentSlot.OFFHAND, ItemStack.f_41583_);

            celebrationPillager.m_6710_(null);

            celebrationPillager.getPersistentData().m_128379_("celebration_pillager", true);
            celebrationPillager.getPersistentData().m_128362_("celebration_owner", player.m_142081_());

            level.m_7967_(celebrationPillager);

            state.celebrationPillagers[i] = celebrationPillager;

            EffectCreationFactory.createParticleExplosion(level, pos.m_82520_(0, 1, 0),
                ParticleTypes.f_123762_, 15);
        }

        level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(), 
            SoundEvents.f_12307_, SoundSource.NEUTRAL, 0.8f, 1.0f);
    }

    /**
     * Builds a new table of 29 stacks whose counts are rolled once per call, then throws 3 to 6
     * picks from it. Picks are uniform and independent, so the same entry can come up more than
     * once. Each spawned entity gets m_41777_ of its pick, the player's UUID under
     * PLAYER_ONLY_TAG, and an m_32047_ call with that UUID.
     */
    private static void throwCelebrationLoot(Pillager pillager, Player player, ServerLevel serverLevel) {

        // Each count is a base plus nextInt(n), and nextInt(n) yields 0 to n-1, so 3 + nextInt(5)
        // gives 3 to 7.
        ItemStack[] villagerLoot = {
            new ItemStack(Items.f_42405_, 3 + serverLevel.f_46441_.nextInt(5)),
            new ItemStack(Items.f_42619_, 2 + serverLevel.f_46441_.nextInt(4)),
            new ItemStack(Items.f_42620_, 2 + serverLevel.f_46441_.nextInt(4)),
            new ItemStack(Items.f_42732_, 2 + serverLevel.f_46441_.nextInt(4)),
            new ItemStack(Items.f_42406_, 2 + serverLevel.f_46441_.nextInt(3)),
            new ItemStack(Items.f_42517_, 2 + serverLevel.f_46441_.nextInt(3)),
            new ItemStack(Items.f_42516_, 3 + serverLevel.f_46441_.nextInt(5)),
            new ItemStack(Items.f_42532_, 2 + serverLevel.f_46441_.nextInt(3)),
            new ItemStack(Items.f_42416_, 2 + serverLevel.f_46441_.nextInt(3)),
            new ItemStack(Items.f_42749_, 4 + serverLevel.f_46441_.nextInt(8)),
            new ItemStack(Items.f_42413_, 3 + serverLevel.f_46441_.nextInt(5)),
            new ItemStack(Items.f_42451_, 2 + serverLevel.f_46441_.nextInt(4)),
            new ItemStack(Items.f_42534_, 2 + serverLevel.f_46441_.nextInt(3)),
            new ItemStack(Items.f_42525_, 2 + serverLevel.f_46441_.nextInt(4)),
            new ItemStack(Items.f_42526_, 2 + serverLevel.f_46441_.nextInt(3)),
            new ItemStack(Items.f_42527_, 2 + serverLevel.f_46441_.nextInt(3)),
            new ItemStack(Items.f_42401_, 2 + serverLevel.f_46441_.nextInt(4)),
            new ItemStack(Items.f_42579_, 2 + serverLevel.f_46441_.nextInt(3)),
            new ItemStack(Items.f_42485_, 2 + serverLevel.f_46441_.nextInt(3)),
            new ItemStack(Items.f_42581_, 2 + serverLevel.f_46441_.nextInt(3)),
            new ItemStack(Items.f_42454_, 2 + serverLevel.f_46441_.nextInt(3)),
            new ItemStack(Items.f_41870_, 3 + serverLevel.f_46441_.nextInt(5)),
            new ItemStack(Items.f_42658_, 2 + serverLevel.f_46441_.nextInt(3)),
            new ItemStack(Items.f_42412_, 6 + serverLevel.f_46441_.nextInt(10)),
            new ItemStack(Items.f_42402_, 3 + serverLevel.f_46441_.nextInt(5)),
            new ItemStack(Items.f_42484_, 2 + serverLevel.f_46441_.nextInt(4)),
            new ItemStack(Items.f_42616_, 2 + serverLevel.f_46441_.nextInt(3)),
            new ItemStack(Items.f_42415_, 1 + serverLevel.f_46441_.nextInt(2)),
            new ItemStack(Items.f_42417_, 2 + serverLevel.f_46441_.nextInt(3))
        };
        int itemCount = 3 + serverLevel.f_46441_.nextInt(4);
        for (int i = 0; i < itemCount; i++) {
            ItemStack randomLoot = villagerLoot[serverLevel.f_46441_.nextInt(villagerLoot.length)];
            ItemEntity itemEntity = new ItemEntity(serverLevel, 
                pillager.m_20185_(), pillager.m_20186_() + 1.0, pillager.m_20189_(), 
                randomLoot.m_41777_());
            
            CompoundTag itemTag = itemEntity.getPersistentData();
            itemTag.m_128359_(PLAYER_ONLY_TAG, player.m_142081_().toString());
            
            // The direction from m_82546_ and m_82541_ is jittered by up to 0.25 either way on X
            // and Z, raised by 0.3 to 0.6 on Y, and then scaled by 0.4.
            Vec3 throwDirection = player.m_20182_().m_82546_(pillager.m_20182_()).m_82541_();

            throwDirection = throwDirection.m_82520_(
                (serverLevel.f_46441_.nextDouble() - 0.5) * 0.5,
                0.3 + serverLevel.f_46441_.nextDouble() * 0.3,
                (serverLevel.f_46441_.nextDouble() - 0.5) * 0.5
            );
            itemEntity.m_20256_(throwDirection.m_82490_(0.4));
            itemEntity.m_32047_(player.m_142081_());
            
            serverLevel.m_7967_(itemEntity);
        }

        serverLevel.m_6263_(null, pillager.m_20185_(), pillager.m_20186_(), pillager.m_20189_(), 
            SoundEvents.f_12504_, SoundSource.NEUTRAL, 0.8f, 1.2f);
    }
    /**
     * Spawns a golem named Village Guardian at the first spot findSafeSpawnLocation finds around
     * the player, but only when findNearbyEntities returns no IronGolem within 64. Unlike
     * spawnVillageGolemAtLocation, its check does not leave boss golems out.
     */
    private static void checkAndSpawnVillageGolem(Player player, ServerLevel level) {

        List<IronGolem> nearbyGolems = MethodCreationFactory.findNearbyEntities(player, IronGolem.class, 64.0);
        if (nearbyGolems.isEmpty()) {

            BlockPos safePos = findSafeSpawnLocation(level, player.m_142538_());
            if (safePos != null) {

                IronGolem villageGolem = EntityType.f_20460_.m_20615_(level);
                if (villageGolem != null) {
                    villageGolem.m_6034_(safePos.m_123341_() + 0.5, safePos.m_123342_(), safePos.m_123343_() + 0.5);
                    villageGolem.m_6593_(new net.minecraft.network.chat.TextComponent("Village Guardian"));
                    villageGolem.m_20340_(true);
                    level.m_7967_(villageGolem);

                    EffectCreationFactory.createParticleExplosion(level, villageGolem.m_20182_().m_82520_(0, 1, 0), 
                        ParticleTypes.f_123748_, 25);
                    level.m_6263_(null, villageGolem.m_20185_(), villageGolem.m_20186_(), villageGolem.m_20189_(), 
                        SoundEvents.f_12009_, SoundSource.NEUTRAL, 1.0F, 1.2F);
                }
            }
        }
    }
    /**
     * Scans an 11 by 11 area at 7 heights, 847 positions at most, with the same ground and air
     * tests as findSafeSpawnLocationAtVillage. The order is plain X, Z, Y from the negative
     * corner, so the result is the first match in that order, not the nearest.
     */
    private static BlockPos findSafeSpawnLocation(ServerLevel serverLevel, BlockPos center) {
        for (int x = -5; x <= 5; x++) {
            for (int z = -5; z <= 5; z++) {
                for (int y = -3; y <= 3; y++) {
                    BlockPos testPos = center.m_142082_(x, y, z);
                    BlockPos groundPos = testPos.m_7495_();
                    if (serverLevel.m_8055_(groundPos).m_60767_().m_76333_() &&
                        serverLevel.m_8055_(testPos).m_60795_() &&
                        serverLevel.m_8055_(testPos.m_7494_()).m_60795_()) {
                        return testPos;
                    }
                }
            }
        }
        return null;
    }
    /**
     * Looks up the vanilla raid at the player's block position; true only when one exists and
     * m_37782_ is true.
     */
    private static boolean isRaidActiveNearPlayer(Player player, ServerLevel serverLevel) {
        Raid playerRaid = serverLevel.m_8832_(player.m_142538_());
        return playerRaid != null && playerRaid.m_37782_();
    }
    private static MobEffect getMobEffect() {
        return FamiliarPillager.PILLAGERS_ENVOY.get();
    }
    /**
     * Handles the death of golems tagged raid_boss_golem, and WorldBossEncounter gets the event
     * first. If m_46003_ finds the owner in this level, the victory celebration starts. Otherwise
     * the vanilla raid at the golem gets m_37774_ when m_37782_ holds, and the owner's map entry
     * is dropped while their persistent flags stay. Particles always follow; the sound plays only
     * when the owner was found.
     */
    @SubscribeEvent
    public static void onBossGolemDeath(LivingDeathEvent event) {
        if (!(event.getEntity() instanceof IronGolem golem)) return;
        if (!golem.getPersistentData().m_128471_("raid_boss_golem")) return;
        ServerLevel serverLevel = (ServerLevel) golem.f_19853_;
        WorldBossEncounter.handleEntityDeath(event, serverLevel);
        UUID ownerUUID = golem.getPersistentData().m_128342_("boss_owner");
        if (ownerUUID == null) return;
        Player ownerPlayer = serverLevel.m_46003_(ownerUUID);
        if (ownerPlayer != null) {

            PillagersEnvoyEffect effect = new PillagersEnvoyEffect(null, 0, null, 0);
            effect.startVictoryCelebration(ownerPlayer, serverLevel);
        } else {

            Raid raid = serverLevel.m_8832_(golem.m_142538_());
            if (raid != null && raid.m_37782_()) {
                raid.m_37774_();
            }

            playerBossGolems.remove(ownerUUID);
        }

        EffectCreationFactory.createParticleExplosion(serverLevel, golem.m_20182_().m_82520_(0, 1, 0), 
            ParticleTypes.f_123755_, 50);

        if (ownerPlayer != null) {
            MethodCreationFactory.playSound(ownerPlayer, SoundEvents.f_12059_, 1.0f, 0.7f);
        }
    }
    /**
     * On player death, releases a recorded freeze, discards the ceremony pillager and drops the
     * raidPlansCeremony state. Unlike respawn, it sends the unfreeze only when playerFrozen is
     * set. Celebration state is not touched.
     */
    @SubscribeEvent
    public static void onPlayerDeath(LivingDeathEvent event) {
        if (!(event.getEntity() instanceof Player player)) return;
        
        UUID playerUUID = player.m_142081_();

        if (net.eltario.familiarsreimaginedapi.familiars.api.FamiliarSequenceProcessor.activeSequences.containsKey(playerUUID)) {
            Object ceremonyState = net.eltario.familiarsreimaginedapi.familiars.api.FamiliarSequenceProcessor.activeSequences.get(playerUUID).get("raidPlansCeremony");
            if (ceremonyState instanceof RaidPlansCeremonyState state) {
                if (state.playerFrozen && player instanceof ServerPlayer) {
                    try {
                        net.eltario.familiarsreimaginedapi.network.ModNetworking.INSTANCE.sendTo(
                            new net.eltario.familiarsreimaginedapi.network.server.ability.function.FreezePlayerPacket(false),
                            ((ServerPlayer) player).f_8906_.m_6198_(),
                            net.minecraftforge.network.NetworkDirection.PLAY_TO_CLIENT
                        );
                    } catch (Exception e) {

                    }
                }
                if (state.ceremonyPillager != null && state.ceremonyPillager.m_6084_()) {
                    EffectCreationFactory.spawnParticlesAtEntity(state.ceremonyPillager, ParticleTypes.f_123755_, 8);
                    state.ceremonyPillager.m_142687_(Entity.RemovalReason.DISCARDED);
                }
                net.eltario.familiarsreimaginedapi.familiars.api.FamiliarSequenceProcessor.activeSequences.get(playerUUID).remove("raidPlansCeremony");
            }
        }
    }
    /**
     * Vetoes changes of a mob's target to a player. Celebration and ceremony pillagers never take
     * a player target. A mob pacified by that same player is redirected to the player's boss when
     * one is mapped and loaded, and is otherwise left with no target; mobs pacified by other
     * players are not stopped.
     */
    @SubscribeEvent
    public static void onLivingSetTarget(LivingChangeTargetEvent event) {
        if (!(event.getEntity() instanceof Mob mob)) return;
        if (!(event.getNewTarget() instanceof Player player)) return;
        // Without a ServerLevel, the event is left as it is.
        ServerLevel serverLevel = MethodCreationFactory.getServerLevel(player);
        if (serverLevel == null) return;
        if (mob.getPersistentData().m_128471_("celebration_pillager")) {
            event.setCanceled(true);
            mob.m_6710_(null);
            return;
        }
        if (mob.getPersistentData().m_128471_("ceremony_pillager")) {
            event.setCanceled(true);
            mob.m_6710_(null);
            return;
        }
        if (mob.getPersistentData().m_128403_(TAG_PACIFIED) && 
            mob.getPersistentData().m_128342_(TAG_PACIFIED).equals(player.m_142081_())) {
            event.setCanceled(true);
            mob.m_6710_(null);
            UUID bossGolemId = playerBossGolems.get(player.m_142081_());
            if (bossGolemId != null) {
                Entity bossGolem = serverLevel.m_8791_(bossGolemId);
                if (bossGolem instanceof IronGolem ironGolem) {
                    // Neither null nor a golem passes the Player check at the top, so any
                    // target-change event raised by these calls is not cancelled by this handler.
                    mob.m_6710_(ironGolem);
                }
            }
        }
    }
}
