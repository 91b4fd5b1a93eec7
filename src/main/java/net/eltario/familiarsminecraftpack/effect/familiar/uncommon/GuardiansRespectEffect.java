package net.eltario.familiarsminecraftpack.effect.familiar.uncommon;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Guardian;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.entity.living.LivingChangeTargetEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.eltario.factory.EffectCreationFactory;
import net.eltario.factory.FamiliarDataFactory;
import net.eltario.factory.MethodCreationFactory;
import net.eltario.factory.PersistentDataFactory;
import net.eltario.familiarsminecraftpack.familiars.database.uncommon.FamiliarGuardian;
import net.eltario.familiarsreimaginedapi.effect.BaseEmptyEffect;

/**
 * Guardians near a player with the Guardian familiar active stop targeting that player; the
 * pacified set is stored as PacifiedBy_<uuid> booleans in the familiar's persistent data.
 */
@Mod.EventBusSubscriber(modid = "familiarsminecraftpack")
public class GuardiansRespectEffect extends BaseEmptyEffect {

    private static final double PACIFY_RADIUS = 24.0;
    private static final int RESPECT_TICK_INTERVAL = 20; // every second
    private static final int EFFECT_INTERVAL = 40; // every 2 seconds
    private static final int BUBBLE_COUNT = 3; // number of particles to show
    private static final double SOUND_DISTANCE_SQR = 16.0; // 4 block radius
    private static final float AMBIENT_VOLUME = 0.4f;
    private static final float AMBIENT_PITCH = 1.1f;

    private static final String TAG_PACIFIED = "PacifiedBy";
    private static final ResourceLocation FAMILIAR_ID =
            new ResourceLocation("familiarsminecraftpack", "familiar_guardian");

    public GuardiansRespectEffect(MobEffectCategory category, int color, ResourceLocation iconRes, int textColor) {
        super(category, color, iconRes, textColor);
    }

    @Override
    public void m_6742_(LivingEntity entity, int amplifier) {
        if (!(entity instanceof Player player)) {
            return;
        }

        // Only process every second
        if (entity.f_19797_ % RESPECT_TICK_INTERVAL != 0) {
            return;
        }

        // Check if player has an active familiar that is Guardian
        if (!FamiliarDataFactory.hasActiveFamiliar(player)) {
            // Clean up all pacified entries since no familiar is active
            PersistentDataFactory.removeKeysWithPrefix(player, FAMILIAR_ID, "PacifiedBy_");
            return;
        }

        // Verify this is specifically the Guardian familiar
        ResourceLocation activeFamiliarId = FamiliarDataFactory.getActiveFamiliarId(player);
        if (activeFamiliarId == null || !activeFamiliarId.equals(FAMILIAR_ID)) {
            // Clean up all pacified entries since this isn't the Guardian familiar
            PersistentDataFactory.removeKeysWithPrefix(player, FAMILIAR_ID, "PacifiedBy_");
            return;
        }

        // Find nearby guardians
        List<Guardian> nearbyGuardians = MethodCreationFactory.findNearbyEntities(player, Guardian.class, PACIFY_RADIUS);

        // Build a set of UUIDs for nearby guardians
        Set<String> nearbyUUIDs = new HashSet<>();
        for (Guardian g : nearbyGuardians) {
            nearbyUUIDs.add(g.m_142081_().toString());
        }

        String keyPrefix = "PacifiedBy_";
        CompoundTag persistentData = PersistentDataFactory.getRawPersistentData(player, activeFamiliarId);

        // Clean up old keys from guardians that are out of range or no longer exist
        List<String> staleKeys = new ArrayList<>();
        // Keys are collected first and removed afterward, so the tag's key set is not changed
        // while it is being read.
        for (String key : persistentData.m_128431_()) {
            if (key.startsWith(keyPrefix)) {
                String uuidStr = key.substring(keyPrefix.length());
                if (!nearbyUUIDs.contains(uuidStr)) {
                    staleKeys.add(key);
                }
            }
        }
        if (!staleKeys.isEmpty()) {
            PersistentDataFactory.removePersistentKeys(player, activeFamiliarId, staleKeys.toArray(new String[0]));
        }

        if (nearbyGuardians.isEmpty()) return;

        // Get the server level for sound playing
        ServerLevel serverLevel = MethodCreationFactory.getServerLevel(player);
        if (serverLevel == null) return;

        // Process each nearby guardian
        for (Guardian guardian : nearbyGuardians) {
            // Guardians for which m_8077_ holds are left out and never pacified.
            if (guardian.m_8077_()) {
                continue;
            }

            UUID guardianId = guardian.m_142081_();
            String guardianKey = keyPrefix + guardianId;

            // Check if already pacified
            boolean isPacified = PersistentDataFactory.getPersistentBoolean(player, activeFamiliarId, guardianKey, false);

            // If guardian is not yet pacified or has acquired any target
            if (!isPacified || guardian.m_5448_() != null) {
                // Pacify the guardian
                PersistentDataFactory.setPersistentBoolean(player, activeFamiliarId, guardianKey, true);

                // Clear target and make look at player once
                guardian.m_6710_(null);
                MethodCreationFactory.makeEntityLookAt(guardian, player);

                // Initial pacification effects
                EffectCreationFactory.spawnParticlesAtEntity(guardian,
                                ParticleTypes.f_123795_,
                        BUBBLE_COUNT);
                serverLevel.m_6263_(null, guardian.m_20185_(), guardian.m_20186_(), guardian.m_20189_(),
                        SoundEvents.f_11999_, SoundSource.HOSTILE, AMBIENT_VOLUME, AMBIENT_PITCH);
            }

            // Handle continuous pacification
            if (isPacified) {
                // Always clear target if still pacified
                if (guardian.m_5448_() == player) {
                    guardian.m_6710_(null);
                }

                // Add particle effects periodically
                if (guardian.f_19797_ % EFFECT_INTERVAL == 0) {
                    EffectCreationFactory.spawnParticlesAtEntity(guardian,
                                    ParticleTypes.f_123795_,
                            BUBBLE_COUNT);

                    // Play ambient sound if player is close
                    if (player.m_20280_(guardian) < SOUND_DISTANCE_SQR) {
                        serverLevel.m_6263_(null, guardian.m_20185_(), guardian.m_20186_(), guardian.m_20189_(),
                                SoundEvents.f_11999_, SoundSource.HOSTILE, AMBIENT_VOLUME, AMBIENT_PITCH);
                    }
                }
            }
        }
    }

    // Run the effect tick every tick
    @Override
    public boolean m_6584_(int duration, int amplifier) {
        return true;
    }

    @SubscribeEvent
    public static void onPlayerDeath(LivingDeathEvent event) {
        if (!(event.getEntity() instanceof Player player)) {
            return;
        }
        // Entries are cleared on death and logout, so stale guardian UUIDs do not carry over.
        PersistentDataFactory.removeKeysWithPrefix(player, FAMILIAR_ID, "PacifiedBy_");
    }

    @SubscribeEvent
    public static void onPlayerLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (!(event.getEntity() instanceof Player player)) {
            return;
        }
        PersistentDataFactory.removeKeysWithPrefix(player, FAMILIAR_ID, "PacifiedBy_");
    }

    @SubscribeEvent
    public static void onGuardianTargeting(LivingChangeTargetEvent event) {
        if (!(event.getEntityLiving() instanceof Guardian guardian)) {
            return;
        }

        if (!(event.getNewTarget() instanceof Player player)) {
            return;
        }

        // Check if player has active GUARDIANS_RESPECT
        if (!player.m_21023_(getMobEffect())) {
            return;
        }

        // Check if it's the Guardian familiar
        if (!FamiliarDataFactory.hasActiveFamiliar(player)) {
            return;
        }

        ResourceLocation activeFamiliarId = FamiliarDataFactory.getActiveFamiliarId(player);
        if (activeFamiliarId == null || !activeFamiliarId.equals(FAMILIAR_ID)) {
            return;
        }

        // Check if this guardian is pacified
        UUID guardianId = guardian.m_142081_();
        String guardianKey = "PacifiedBy_" + guardianId;
        boolean isPacified = PersistentDataFactory.getPersistentBoolean(player, activeFamiliarId, guardianKey, false);

        if (isPacified) {
            // Cancel the targeting
            event.setCanceled(true);
            guardian.m_6710_(null);
            // After the target is cancelled, the guardian is turned to look at the player.
            guardian.m_21563_().m_24960_(player, 10.0F, guardian.m_8132_());
        }
    }

    private static MobEffect getMobEffect() {
        return FamiliarGuardian.GUARDIANS_RESPECT.get();
    }
}
