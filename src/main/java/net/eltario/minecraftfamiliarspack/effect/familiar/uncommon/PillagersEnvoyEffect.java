package net.eltario.minecraftfamiliarspack.effect.familiar.uncommon;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.TickTask;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Pillager;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.entity.living.LivingChangeTargetEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.player.AttackEntityEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.eltario.factory.EffectCreationFactory;
import net.eltario.factory.MethodCreationFactory;
import net.eltario.familiarsreimaginedapi.effect.BaseEmptyEffect;
import net.eltario.familiarsreimaginedapi.familiars.handler.FamiliarEventHandler;
import net.eltario.familiarsreimaginedapi.familiars.quest.QuestWorldDataManager;
import net.eltario.minecraftfamiliarspack.familiars.database.uncommon.FamiliarPillager;

/**
 * Keeps nearby pillagers from targeting a player who has this effect and the pillager familiar
 * active, until the player attacks one, which breaks the truce for TRUCE_BREAK_DURATION ticks.
 */
@Mod.EventBusSubscriber(modid = "minecraftfamiliarspack")
public class PillagersEnvoyEffect extends BaseEmptyEffect {
    // Constants for the envoy effect
    private static final double ENVOY_RADIUS = 32.0;
    private static final int ENVOY_TICK_INTERVAL = 5;
    /**
     * Compared against world game time in ticks.
     */
    private static final long TRUCE_BREAK_DURATION = 24000; // 1 minecraft day

    private static final int EFFECT_INTERVAL = 40; // 2 seconds (20 ticks = 1 second)
    private static final int SMOKE_COUNT = 5; // Number of smoke particles
    private static final double SOUND_DISTANCE_SQR = 16.0; // 4 blocks squared
    private static final float AMBIENT_VOLUME = 0.3F;
    private static final float AMBIENT_PITCH = 1.2F;
    private static final float HURT_VOLUME = 1.0F;
    private static final float HURT_PITCH = 0.8F;
    private static final String TAG_PACIFIED = "PacifiedByEnvoy";
    private static final String TAG_AI_DISABLED = "EnvoyDisabledAI";
    private static final String MESSAGE_TRUCE_BROKEN = "You've broken the pillager truce! They will now attack you.";
    private static final String MESSAGE_TRUCE_RESET = "The pillagers have forgotten your betrayal.";
    private static final String CUSTOM_PILLAGER_NAME = "Raider Phantom";

    private static final ResourceLocation FAMILIAR_ID = new ResourceLocation("minecraftfamiliarspack", "familiar_pillager");

    // Key storing the game time until which the truce stays broken
    private static final String TRUCE_BREAKER_KEY = "TruceBreakerUntil";

    // Local cache of players who broke the truce to reduce world data lookups
    private static final Map<UUID, Long> truceBreakers = new HashMap<>();

    public PillagersEnvoyEffect(MobEffectCategory category, int color, ResourceLocation icon, int textColor) {
        super(category, color, icon, textColor);
    }

    @Override
    public void m_6742_(LivingEntity entity, int amplifier) {
        if (entity instanceof Player player) {
            // Only run the effect logic every few ticks for server optimization
            if (entity.f_19797_ % ENVOY_TICK_INTERVAL != 0) {
                // Work runs on every fifth player tick; with the effect ticking every tick this is
                // 4 of 5 ticks skipped.
                return;
            }

            // Check if player recently broke the truce
            boolean hasBrokenTruce = checkTruceStatus(player);

            // Use utility method to find nearby pillagers
            List<Pillager> nearbyPillagers = MethodCreationFactory.findNearbyEntities(player, Pillager.class, ENVOY_RADIUS);
            // Nothing to pacify or un-pacify nearby, so the truce status and familiar lookups are
            // not needed either.
            if (nearbyPillagers.isEmpty()) return;

            ServerLevel serverLevel = MethodCreationFactory.getServerLevel(player);
            if (serverLevel == null) return;

            ResourceLocation activeFamiliarId = FamiliarEventHandler.getActiveFamiliarId(player);
            if (activeFamiliarId == null || !activeFamiliarId.equals(FAMILIAR_ID)) {
                // If the player has an effect but no Pillager familiar, remove friendliness from pillagers
                for (Pillager pillager : nearbyPillagers) {
                    // Effect without the matching familiar strips any pacified state from
                    // pillagers in range.
                    handleTruceBroken(pillager);
                }
                return;
            }

            for (Pillager pillager : nearbyPillagers) {
                // Skip named pillagers unless they carry the custom pillager name
                if (pillager.m_8077_() && !pillager.m_7770_().getString().equals(CUSTOM_PILLAGER_NAME)) continue;

                // If player broke truce, make all pillagers hostile again
                if (hasBrokenTruce) {
                    handleTruceBroken(pillager);
                    continue;
                }

                // Always ensure pillager is neutral unless truce was broken (Double-checking every few ticks)
                boolean needsPacification = !pillager.getPersistentData().m_128403_(TAG_PACIFIED) || pillager.m_5448_() != null;

                // Pacification repeats whenever the tag is missing or the pillager has picked up
                // any target again.
                if (needsPacification) {
                    // Mark pillager as peaceful
                    pillager.getPersistentData().m_128362_(TAG_PACIFIED, player.m_142081_());

                    // Clear any current targets
                    pillager.m_6710_(null);

                    // Temporarily disable AI if not already disabled
                    if (!pillager.m_21525_()) {
                        // AI is switched off only if it was on, and the marker tag records that
                        // this effect did it, so AI disabled by others is not re-enabled later.
                        pillager.m_21557_(true);
                        pillager.getPersistentData().m_128379_(TAG_AI_DISABLED, true);

                        // Re-enables AI 10 ticks later, but only if the pillager is alive, still
                        // carries the marker and the truce has not been broken meanwhile.
                        pillager.f_19853_.m_142572_().m_6937_(new TickTask(10, () -> {
                            if (pillager.m_6084_() && pillager.getPersistentData().m_128471_(TAG_AI_DISABLED) && !hasBrokenPillagerTruce(player)) {
                                pillager.m_21557_(false);
                                pillager.getPersistentData().m_128379_(TAG_AI_DISABLED, false);
                            }
                        }));
                    }

                    // Make pillager face the player
                    MethodCreationFactory.makeEntityLookAt(pillager, player);

                    // Visual effects when pacifying
                    EffectCreationFactory.spawnParticlesAtEntity(pillager, ParticleTypes.f_123762_, SMOKE_COUNT);
                }

                // Apply ambient sound and particle effects at regular intervals for pacified pillagers
                if (pillager.getPersistentData().m_128403_(TAG_PACIFIED) &&
                        pillager.getPersistentData().m_128342_(TAG_PACIFIED).equals(player.m_142081_())) {

                    // Periodically clear any target that might have been set
                    if (pillager.m_5448_() == player) {
                        // Only clears a target equal to this player; other targets are kept.
                        pillager.m_6710_(null);
                    }

                    // Add some smoke particles for ambiance
                    if (pillager.f_19797_ % EFFECT_INTERVAL == 0) {
                        EffectCreationFactory.spawnParticlesAtEntity(pillager, ParticleTypes.f_123762_, SMOKE_COUNT);

                        // Play pillager ambient sound when the player is close
                        if (player.m_20280_(pillager) < SOUND_DISTANCE_SQR) {
                            serverLevel.m_6263_(null, pillager.m_20185_(), pillager.m_20186_(), pillager.m_20189_(),
                                    SoundEvents.f_12307_, SoundSource.HOSTILE, AMBIENT_VOLUME, AMBIENT_PITCH);
                        }
                    }
                }
            }
        }
    }

    @Override
    public boolean m_6584_(int duration, int amplifier) {
        // Effect logic is asked to run every tick; throttling happens inside via
        // ENVOY_TICK_INTERVAL.
        return true;
    }

    @SubscribeEvent
    public static void onAttackPillager(AttackEntityEvent event) {
        if (!(event.getTarget() instanceof Pillager)) return;

        Player player = event.getPlayer();

        // Only trigger if player has the effect
        if (!player.m_21023_(getMobEffect())) return;

        // Calculate expiration time (24000 ticks = 20 minutes)
        long expireTime = player.f_19853_.m_46467_() + TRUCE_BREAK_DURATION;

        // Expiry is stored as an int, so game times past Integer.MAX_VALUE wrap here.
        QuestWorldDataManager.getInstance().setFamiliarPersistentData(player, FAMILIAR_ID, TRUCE_BREAKER_KEY, (int) expireTime);

        // Update local cache
        truceBreakers.put(player.m_142081_(), player.f_19853_.m_46467_());

        // Turn all nearby pillagers hostile (using utility method)
        List<Pillager> nearbyPillagers = MethodCreationFactory.findNearbyEntities(player, Pillager.class, ENVOY_RADIUS);
        // Hostility is restored at once for pillagers in range, not only at the next effect tick.
        for (Pillager pillager : nearbyPillagers) {
            handleTruceBroken(pillager);
        }

        // Notify player
        MethodCreationFactory.displayPlayerMessage(player, MESSAGE_TRUCE_BROKEN, ChatFormatting.RED);
        MethodCreationFactory.playSound(player, SoundEvents.f_12310_, HURT_VOLUME, HURT_PITCH);
    }

    @SubscribeEvent
    public static void onPlayerDeath(LivingDeathEvent event) {
        // Dying while the effect is active wipes any truce break from both cache and storage.
        if (!(event.getEntity() instanceof Player player)) return;

        // Only trigger if player has the effect
        if (!player.m_21023_(getMobEffect())) return;

        // Remove from memory cache
        truceBreakers.remove(player.m_142081_());

        // Clear from permanent storage
        QuestWorldDataManager.getInstance().clearFamiliarKeys(player, FAMILIAR_ID, TRUCE_BREAKER_KEY);
    }

    @SubscribeEvent
    public static void onLivingSetTarget(LivingChangeTargetEvent event) {
        if (!(event.getEntity() instanceof Pillager pillager)) return;

        if (!(event.getNewTarget() instanceof Player player)) return;

        // Only trigger if player has the effect
        if (!player.m_21023_(getMobEffect())) return;

        // Only prevent targeting if the familiar is active
        ResourceLocation activeFamiliarId = FamiliarEventHandler.getActiveFamiliarId(player);
        // Targeting is only cancelled while the pillager familiar is the active one.
        if (activeFamiliarId == null || !activeFamiliarId.equals(FAMILIAR_ID)) return;

        // Check if pillager is pacified by player
        if (pillager.getPersistentData().m_128403_(TAG_PACIFIED) &&
                pillager.getPersistentData().m_128342_(TAG_PACIFIED).equals(player.m_142081_())) {

            // Check if player has broken truce (using local cache)
            if (!hasBrokenPillagerTruce(player)) {
                // Cancelling the change keeps the old target, so the target is also cleared
                // explicitly.
                event.setCanceled(true);
                pillager.m_6710_(null);
            }
        }
    }

    /**
     * Removes the pacified tag and, if this effect disabled the AI, turns AI back on; pillagers
     * without the tag are left untouched.
     */
    private static void handleTruceBroken(Pillager pillager) {
        if (pillager.getPersistentData().m_128441_(TAG_PACIFIED)) {
            pillager.getPersistentData().m_128473_(TAG_PACIFIED);

            if (pillager.getPersistentData().m_128471_(TAG_AI_DISABLED)) {
                pillager.m_21557_(false);
                pillager.getPersistentData().m_128473_(TAG_AI_DISABLED);
            }
        }
    }

    /**
     * Returns whether the truce is broken, preferring stored expiry over the cache and refreshing
     * the cache from storage.
     */
    private static boolean checkTruceStatus(Player player) {
        // Check the stored truce break first
        CompoundTag data = QuestWorldDataManager.getInstance().getFamiliarPersistentData(player, FAMILIAR_ID);

        if (data.m_128441_(TRUCE_BREAKER_KEY)) {
            // Get the expiration time from the persistent data manager (as int)
            int expireTimeInt = data.m_128451_(TRUCE_BREAKER_KEY);
            // Convert to long for comparison
            long expireTime = (long)expireTimeInt;
            long currentTime = player.f_19853_.m_46467_();

            // Equal times still count as broken; the truce resets only once game time has passed
            // the expiry.
            if (currentTime > expireTime) {
                // Truce has expired, clear it from storage
                QuestWorldDataManager.getInstance().clearFamiliarKeys(player, FAMILIAR_ID, TRUCE_BREAKER_KEY);
                truceBreakers.remove(player.m_142081_());
                MethodCreationFactory.displayPlayerMessage(player, MESSAGE_TRUCE_RESET, ChatFormatting.GREEN);
                return false;
            }

            // Update local cache
            truceBreakers.put(player.m_142081_(), currentTime - (TRUCE_BREAK_DURATION - (expireTime - currentTime)));
            return true;
        }

        // No stored truce break; fall back to the local cache
        return hasBrokenPillagerTruce(player);
    }

    /**
     * Cache-only check, keyed by player UUID and holding the game time of the break.
     */
    private static boolean hasBrokenPillagerTruce(Player player) {
        // Check local cache (faster)
        Long breakTime = truceBreakers.get(player.m_142081_());

        if (breakTime == null) return false;

        // Check if the truce has expired
        if (player.f_19853_.m_46467_() - breakTime > TRUCE_BREAK_DURATION) {
            // Remove from cache and storage
            truceBreakers.remove(player.m_142081_());
            QuestWorldDataManager.getInstance().clearFamiliarKeys(player, FAMILIAR_ID, TRUCE_BREAKER_KEY);
            MethodCreationFactory.displayPlayerMessage(player, MESSAGE_TRUCE_RESET, ChatFormatting.GREEN);
            return false;
        }

        return true;
    }

    /**
     * Resolved lazily so the registered effect is read only when an event fires.
     */
    private static MobEffect getMobEffect() {
        return FamiliarPillager.PILLAGERS_ENVOY.get();
    }
}
