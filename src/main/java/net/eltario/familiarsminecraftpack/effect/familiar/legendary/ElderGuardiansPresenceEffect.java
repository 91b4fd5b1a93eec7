/*
 * Keeps underwater Monsters near a player from attacking while that player's active familiar is
 * the elder guardian familiar. Every 20 player ticks, m_6742_ finds monsters within 32 blocks that
 * pass m_5842_, clears their target and turns them to face the player. It records each pacified
 * mob as a persistent boolean keyed by the mob's UUID and stored under the player and familiar id.
 * The static LivingChangeTargetEvent handler reads the same flag, so a mob that has been marked
 * has any later attempt to target that player cancelled between ticks. The handler also needs the
 * ELDER_GUARDIANS_PRESENCE effect on the player, the same active familiar, and a mob that passes
 * m_5842_.
 */
package net.eltario.familiarsminecraftpack.effect.familiar.legendary;

import java.util.List;
import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.entity.living.LivingChangeTargetEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.eltario.factory.EffectCreationFactory;
import net.eltario.factory.FamiliarDataFactory;
import net.eltario.factory.MethodCreationFactory;
import net.eltario.factory.PersistentDataFactory;
import net.eltario.familiarsminecraftpack.familiars.database.legendary.FamiliarElderGuardian;
import net.eltario.familiarsreimaginedapi.effect.BaseEmptyEffect;

@Mod.EventBusSubscriber(modid = "familiarsminecraftpack")
public class ElderGuardiansPresenceEffect extends BaseEmptyEffect {

    // TUNABLES
    private static final double PACIFY_RADIUS = 32.0D;
    /**
     * Number of player ticks between pacify passes, so the mob scan runs on ticks 0, 20, 40 and so
     * on of the player's counter.
     */
    private static final int PRESENCE_TICK_INTERVAL = 20;
    /**
     * Cosmetic cadence for mobs that are already pacified, measured on each mob's own tick counter
     * rather than the player's.
     */
    private static final int EFFECT_INTERVAL = 40;
    private static final int BUBBLE_COUNT = 3;
    /**
     * Threshold compared directly with player.m_20280_(hostile); the repeat sound only plays when
     * that value is below it.
     */
    private static final double SOUND_DISTANCE_SQR = 16.0;
    private static final float AMBIENT_VOLUME = 0.4F;
    private static final float AMBIENT_PITCH = 1.1F;
    /**
     * Prefix for the persistent key; joined with "_" and the mob's UUID, it gives one flag per mob
     * per player and familiar.
     */
    private static final String TAG_PACIFIED = "ElderPacifiedBy";

    public ElderGuardiansPresenceEffect(MobEffectCategory category, int color, ResourceLocation icon, int tint) {
        super(category, color, icon, tint);
    }

    private static final ResourceLocation FAMILIAR_ID =
            new ResourceLocation("familiarsminecraftpack", "familiar_elder_guardian");

    @Override
    public void m_6742_(LivingEntity entity, int amplifier) {
        if (!(entity instanceof Player player)) return;
        if ((player.f_19797_ % PRESENCE_TICK_INTERVAL) != 0) return;

        if (!FamiliarDataFactory.hasActiveFamiliar(player)) return;

        ResourceLocation activeId = FamiliarDataFactory.getActiveFamiliarId(player);
        // The null check must come before equals; the pass runs only when the active familiar is
        // exactly FAMILIAR_ID.
        if (activeId == null || !activeId.equals(FAMILIAR_ID)) return;

        List<Monster> hostiles = this.findUnderwaterHostileMobs(player);
        if (hostiles.isEmpty()) return;

        ServerLevel serverLevel = MethodCreationFactory.getServerLevel(player);
        if (serverLevel == null) return;

        for (Monster hostile : hostiles) {
            // Mobs for which m_8077_ returns true are left alone and never flagged.
            if (hostile.m_8077_()) continue;

            UUID uuid = hostile.m_142081_();
            String tag = TAG_PACIFIED + "_" + uuid;
            boolean wasPacified = PersistentDataFactory.getPersistentBoolean(player, activeId, tag, false);
            // True for a mob seen for the first time, and also for an already flagged mob that has
            // picked up any target since the last pass, so such a mob is pacified again with full
            // feedback.
            boolean revertedAggro = (!wasPacified) || (hostile.m_5448_() != null);

            if (revertedAggro) {
                PersistentDataFactory.setPersistentBoolean(player, activeId, tag, true);
                hostile.m_6710_(null);
                MethodCreationFactory.makeEntityLookAt(hostile, player);
                EffectCreationFactory.spawnParticlesAtEntity(hostile, ParticleTypes.f_123795_, BUBBLE_COUNT);

                serverLevel.m_6263_(null, hostile.m_20185_(), hostile.m_20186_(), hostile.m_20189_(),
                        SoundEvents.f_11999_, SoundSource.HOSTILE, AMBIENT_VOLUME, AMBIENT_PITCH);
            }

            // wasPacified holds the value read before this pass's write, so a mob flagged just
            // above waits until the next 20-tick pass to reach this branch.
            if (wasPacified) {
                // Only a target equal to this player is cleared here; any other non-null target
                // was already handled by the revertedAggro branch.
                if (hostile.m_5448_() == player) hostile.m_6710_(null);

                // This needs both counters to line up: the player's tick must be a multiple of 20
                // and the mob's a multiple of 40, for example player tick 100 with mob tick 80.
                if ((hostile.f_19797_ % EFFECT_INTERVAL) == 0) {
                    EffectCreationFactory.spawnParticlesAtEntity(hostile, ParticleTypes.f_123795_, BUBBLE_COUNT);
                    if (player.m_20280_(hostile) < SOUND_DISTANCE_SQR) {
                        serverLevel.m_6263_(null, hostile.m_20185_(), hostile.m_20186_(), hostile.m_20189_(),
                                SoundEvents.f_11999_, SoundSource.HOSTILE, AMBIENT_VOLUME, AMBIENT_PITCH);
                    }
                }
            }
        }
    }

    @Override
    public boolean m_6584_(int duration, int amplifier) {
        return true;
    }

    /**
     * Collects every Monster within PACIFY_RADIUS of the player and keeps only those for which
     * m_5842_ is true.
     */
    private List<Monster> findUnderwaterHostileMobs(Player player) {
        List<Monster> nearby = MethodCreationFactory.findNearbyEntities(player, Monster.class, PACIFY_RADIUS);
        return nearby.stream().filter(Monster::m_5842_).toList();
    }

    @SubscribeEvent
    public static void onUnderwaterHostileTargeting(LivingChangeTargetEvent event) {
        // This runs on every target change in the world, so the cheap type checks come first and
        // return early for anything that is not a Monster targeting a Player.
        if (!(event.getEntityLiving() instanceof Monster hostile)) return;
        if (!(event.getNewTarget() instanceof Player player)) return;

        if (!player.m_21023_(FamiliarElderGuardian.ELDER_GUARDIANS_PRESENCE.get()))
            return;
        if (!FamiliarDataFactory.hasActiveFamiliar(player)) return;

        ResourceLocation activeId = FamiliarDataFactory.getActiveFamiliarId(player);
        if (activeId == null || !activeId.equals(FAMILIAR_ID)) return;
        if (!hostile.m_5842_()) return;

        UUID uuid = hostile.m_142081_();
        String tag = TAG_PACIFIED + "_" + uuid;
        // Mobs with no flag yet are allowed to target; only mobs already marked by the tick pass
        // get blocked here.
        boolean wasPacified = PersistentDataFactory.getPersistentBoolean(player, activeId, tag, false);
        if (wasPacified) {
            // Cancelling stops the new target, and the explicit m_6710_(null) also clears any
            // target the mob already held; the look-control call keeps it facing the player.
            event.setCanceled(true);
            hostile.m_6710_(null);
            hostile.m_21563_().m_24960_(player, 10.0F, hostile.m_8132_());
        }
    }
}
