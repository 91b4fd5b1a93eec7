/*
 * Keeps zombified piglins near a player calm while this effect is active and the player's active
 * familiar is the zombified piglin one, and turns them hostile for a full day of game time if that
 * player strikes one. The periodic hook tags each nearby piglin with the player's UUID, clears its
 * target and briefly disables its AI. A target-change listener then cancels any attempt by a
 * tagged piglin to target its owner. Breaking the peace is recorded twice: an expiry in the
 * familiar's persistent quest data and a break time in a static in-memory map. Death, effect
 * removal and expiry all clear both records.
 */
package net.eltario.minecraftfamiliarspack.effect.familiar.rare;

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
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.entity.monster.ZombifiedPiglin;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.entity.living.LivingChangeTargetEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.player.AttackEntityEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.eltario.factory.EffectCreationFactory;
import net.eltario.factory.FamiliarDataFactory;
import net.eltario.factory.MethodCreationFactory;
import net.eltario.familiarsreimaginedapi.effect.BaseEmptyEffect;
import net.eltario.familiarsreimaginedapi.familiars.handler.FamiliarEventHandler;
import net.eltario.familiarsreimaginedapi.familiars.quest.QuestWorldDataManager;
import net.eltario.minecraftfamiliarspack.familiars.database.rare.FamiliarZombifiedPiglin;

@Mod.EventBusSubscriber(modid = "minecraftfamiliarspack")
public class PiglinPeaceEffect extends BaseEmptyEffect {

    /**
     * Used for finding piglins to calm, to anger and to release, so piglins beyond 32 blocks keep
     * whatever tags they already carry.
     */
    private static final double PEACE_RADIUS = 32.0D;
    private static final int PEACE_TICK_INTERVAL = 5;
    private static final int EFFECT_INTERVAL = 40;
    /**
     * Compared against differences of level game time, so a broken peace lasts 24000 ticks.
     */
    private static final long PEACE_BREAK_DURATION = 24000L;
    private static final int PEACE_PARTICLE_COUNT = 5;
    /**
     * Squared distance, so the ambient sound plays only within 4 blocks.
     */
    private static final double SOUND_DISTANCE_SQR = 16.0D;
    private static final float AMBIENT_VOLUME = 0.3F;
    private static final float AMBIENT_PITCH = 1.2F;
    private static final float ANGER_VOLUME = 1.0F;
    private static final float ANGER_PITCH = 0.8F;

    /**
     * Holds the UUID of the player who pacified the piglin; only that player's tick and target
     * listener act on it.
     */
    private static final String TAG_PACIFIED = "PacifiedByPiglinPeace";
    /**
     * Marks piglins whose AI this class disabled, so only those get it switched back on.
     */
    private static final String TAG_AI_DISABLED = "PeaceDisabledAI";
    /**
     * Stored in the familiar's quest data as the game time at which the broken peace expires.
     */
    private static final String PEACE_BREAKER_KEY = "PeaceBreakerUntil";

    private static final String MESSAGE_PEACE_BROKEN = "You've broken the piglin peace! They will now attack you.";

    private static final String MESSAGE_PEACE_RESET = "The piglins have forgotten your betrayal.";

    private static final ResourceLocation FAMILIAR_ID = new ResourceLocation("minecraftfamiliarspack", "familiar_zombified_piglin");

    // Player UUID -> game time at which the peace was broken
    private static final Map<UUID, Long> peaceBreakers = new HashMap<>();

    public PiglinPeaceEffect(MobEffectCategory category, int color, ResourceLocation icon, int textColor) {
        super(category, color, icon, textColor);
    }

    @Override
    public void m_6385_(LivingEntity entity, AttributeMap attributeMap, int amplifier) {
        // Plays a burst of particles 1 block above the player plus a sound when the effect is
        // applied, only for players with a server level.
        super.m_6385_(entity, attributeMap, amplifier);

        if (entity instanceof Player) {
            Player player = (Player) entity;
            ServerLevel level = MethodCreationFactory.getServerLevel(player);

            if (level != null) {
                EffectCreationFactory.createParticleExplosion(
                        level,
                        player.m_20182_().m_82520_(0, 1, 0),
                        ParticleTypes.f_175827_,
                        10
                );
                MethodCreationFactory.playSound(player, SoundEvents.f_11887_, 0.5f, 1.5f);
            }
        }
    }

    @Override
    public void m_6742_(LivingEntity entity, int amplifier) {
        if (!(entity instanceof Player)) return;

        Player player = (Player) entity;
        // Returns on four of every five counter values, so the scan runs only on multiples of 5.
        if (entity.f_19797_ % PEACE_TICK_INTERVAL != 0) return;

        // Called before the empty-list return, so an expired betrayal is cleared and announced
        // even when no piglins are nearby.
        boolean hasBrokenPeace = checkPeaceStatus(player);

        List<ZombifiedPiglin> nearbyPiglins = MethodCreationFactory.findNearbyEntities(
                player, ZombifiedPiglin.class, PEACE_RADIUS);
        if (nearbyPiglins.isEmpty()) return;

        ServerLevel serverLevel = MethodCreationFactory.getServerLevel(player);
        if (serverLevel == null) return;

        ResourceLocation activeFamiliarId = FamiliarEventHandler.getActiveFamiliarId(player);

        // Without the zombified piglin familiar active, every nearby tagged piglin is released
        // instead of calmed.
        if (activeFamiliarId == null || !activeFamiliarId.equals(FAMILIAR_ID)) {
            for (ZombifiedPiglin piglin : nearbyPiglins) {
                handlePeaceBroken(piglin);
            }
            return;
        }

        for (ZombifiedPiglin piglin : nearbyPiglins) {
            if (hasBrokenPeace) {
                handlePeaceBroken(piglin);
                continue;
            }

            // A piglin that is untagged or has picked up any target gets calmed again; re-tagging
            // writes this player's UUID over any earlier owner.
            boolean needsPacification = !piglin.getPersistentData().m_128403_(TAG_PACIFIED) ||
                    piglin.m_5448_() != null;

            if (needsPacification) {
                piglin.getPersistentData().m_128362_(TAG_PACIFIED, player.m_142081_());
                piglin.m_6710_(null);
                piglin.m_21662_();

                // Only piglins whose AI is still running are frozen, and the flag records that
                // this code did it.
                if (!piglin.m_21525_()) {
                    piglin.m_21557_(true);
                    piglin.getPersistentData().m_128379_(TAG_AI_DISABLED, true);

                    // Briefly freeze the piglin, then restore its AI unless the peace was broken meanwhile
                    piglin.f_19853_.m_142572_().m_6937_(new TickTask(10, () -> {
                        // The task skips piglins that died or that handlePeaceBroken already
                        // released, and leaves AI off if the player broke the peace in the
                        // meantime.
                        if (piglin.m_6084_() && piglin.getPersistentData().m_128471_(TAG_AI_DISABLED)) {
                            if (!hasBrokenPiglinPeace(player)) {
                                piglin.m_21557_(false);
                                piglin.getPersistentData().m_128379_(TAG_AI_DISABLED, false);
                            }
                        }
                    }));
                }

                MethodCreationFactory.makeEntityLookAt(piglin, player);
                EffectCreationFactory.spawnParticlesAtEntity(piglin, ParticleTypes.f_175827_, PEACE_PARTICLE_COUNT);
            }

            // Piglins calmed by another player are skipped here, so each owner's tick maintains
            // only its own piglins.
            if (piglin.getPersistentData().m_128403_(TAG_PACIFIED) &&
                    piglin.getPersistentData().m_128342_(TAG_PACIFIED).equals(player.m_142081_())) {

                if (piglin.m_5448_() == player) {
                    piglin.m_6710_(null);
                    piglin.m_21662_();
                }

                // The pulse needs the piglin's own counter to be a multiple of 40 on a tick where
                // the player's counter is a multiple of 5.
                if (piglin.f_19797_ % EFFECT_INTERVAL == 0) {
                    EffectCreationFactory.spawnParticlesAtEntity(piglin, ParticleTypes.f_175827_, PEACE_PARTICLE_COUNT);
                    double distSqr = player.m_20280_(piglin);
                    if (distSqr < SOUND_DISTANCE_SQR) {
                        serverLevel.m_6263_(null,
                                piglin.m_20185_(), piglin.m_20186_(), piglin.m_20189_(),
                                SoundEvents.f_12610_,
                                SoundSource.HOSTILE,
                                AMBIENT_VOLUME,
                                AMBIENT_PITCH);
                    }
                }
            }
        }
    }

    @SubscribeEvent
    public static void onAttackPiglin(AttackEntityEvent event) {
        // Fires only for players holding the effect who pass the piglinPeace ability checks.
        if (!(event.getTarget() instanceof ZombifiedPiglin)) return;

        Player player = event.getPlayer();
        if (!player.m_21023_((MobEffect) FamiliarZombifiedPiglin.PIGLIN_PEACE_EFFECT.get())) return;
        if (!FamiliarDataFactory.zInitializePreemptiveAbilityChecks(player, "piglinPeace")) return;

        // For example, an attack at game time 1000 sets the expiry to 25000.
        long expireTime = player.f_19853_.m_46467_() + PEACE_BREAK_DURATION;
        QuestWorldDataManager.getInstance().setFamiliarPersistentData(
                player,
                FAMILIAR_ID,
                PEACE_BREAKER_KEY,
                (int) expireTime);

        // Stored alongside the persisted expiry so hasBrokenPiglinPeace can answer from memory.
        peaceBreakers.put(player.m_142081_(), player.f_19853_.m_46467_());

        List<ZombifiedPiglin> nearbyPiglins = MethodCreationFactory.findNearbyEntities(
                player, ZombifiedPiglin.class, PEACE_RADIUS);
        // Every piglin in range is released and aimed at the attacker, including ones calmed by
        // other players.
        for (ZombifiedPiglin piglin : nearbyPiglins) {
            handlePeaceBroken(piglin);
            piglin.m_6710_(player);
        }

        MethodCreationFactory.displayPlayerMessage(player, MESSAGE_PEACE_BROKEN, ChatFormatting.RED);
        MethodCreationFactory.playSound(player, SoundEvents.f_12611_, ANGER_VOLUME, ANGER_PITCH);
    }

    @SubscribeEvent
    public static void onPlayerDeath(LivingDeathEvent event) {
        // Dying with the effect still active wipes the betrayal, so a respawned player starts at
        // peace.
        if (!(event.getEntity() instanceof Player)) return;

        Player player = (Player) event.getEntity();
        if (!player.m_21023_((MobEffect) FamiliarZombifiedPiglin.PIGLIN_PEACE_EFFECT.get())) return;

        peaceBreakers.remove(player.m_142081_());
        QuestWorldDataManager.getInstance().clearFamiliarKeys(
                player,
                FAMILIAR_ID,
                PEACE_BREAKER_KEY);
    }

    @SubscribeEvent
    public static void onLivingSetTarget(LivingChangeTargetEvent event) {
        // Handles only a piglin turning toward a player who has the effect, passes the ability
        // checks and has the zombified piglin familiar active.
        if (!(event.getEntity() instanceof ZombifiedPiglin)) return;

        ZombifiedPiglin piglin = (ZombifiedPiglin) event.getEntity();
        if (!(event.getNewTarget() instanceof Player)) return;

        Player player = (Player) event.getNewTarget();
        if (!player.m_21023_((MobEffect) FamiliarZombifiedPiglin.PIGLIN_PEACE_EFFECT.get())) return;
        if (!FamiliarDataFactory.zInitializePreemptiveAbilityChecks(player, "piglinPeace")) return;

        ResourceLocation activeFamiliarId = FamiliarEventHandler.getActiveFamiliarId(player);

        if (activeFamiliarId == null || !activeFamiliarId.equals(FAMILIAR_ID)) return;

        // The switch is cancelled only when this player owns the piglin's tag and has no live
        // betrayal; otherwise the targeting goes through.
        if (piglin.getPersistentData().m_128403_(TAG_PACIFIED) &&
                piglin.getPersistentData().m_128342_(TAG_PACIFIED).equals(player.m_142081_()) &&
                !hasBrokenPiglinPeace(player)) {
            event.setCanceled(true);
            piglin.m_6710_(null);
            piglin.m_21662_();
        }
    }

    private static void handlePeaceBroken(ZombifiedPiglin piglin) {
        // Untagged piglins are left alone; AI is switched back on only if TAG_AI_DISABLED shows
        // this class turned it off.
        if (piglin.getPersistentData().m_128441_(TAG_PACIFIED)) {
            piglin.getPersistentData().m_128473_(TAG_PACIFIED);
            if (piglin.getPersistentData().m_128471_(TAG_AI_DISABLED)) {
                piglin.m_21557_(false);
                piglin.getPersistentData().m_128473_(TAG_AI_DISABLED);
            }
        }
    }

    /**
     * Returns whether the player currently counts as a peace breaker, checking the persisted
     * expiry first so a betrayal outlives the static map, then falling back to the map.
     */
    private boolean checkPeaceStatus(Player player) {
        CompoundTag data = QuestWorldDataManager.getInstance()
                .getFamiliarPersistentData(player, FAMILIAR_ID);

        if (data.m_128441_(PEACE_BREAKER_KEY)) {
            long expireTime = data.m_128451_(PEACE_BREAKER_KEY);
            long currentTime = player.f_19853_.m_46467_();

            // Strictly greater, so at exactly the expiry tick the peace is still broken.
            if (currentTime > expireTime) {
                QuestWorldDataManager.getInstance().clearFamiliarKeys(
                        player,
                        FAMILIAR_ID,
                        PEACE_BREAKER_KEY);
                peaceBreakers.remove(player.m_142081_());
                MethodCreationFactory.displayPlayerMessage(player, MESSAGE_PEACE_RESET, ChatFormatting.GREEN);
                return false;
            }

            // Rebuild the in-memory break time from the persisted expiry
            peaceBreakers.put(player.m_142081_(), currentTime - (PEACE_BREAK_DURATION - (expireTime - currentTime)));
            return true;
        }

        return hasBrokenPiglinPeace(player);
    }

    /**
     * Static because the scheduled task and the target listener need it; a missing map entry means
     * no betrayal.
     */
    private static boolean hasBrokenPiglinPeace(Player player) {
        Long breakTime = peaceBreakers.get(player.m_142081_());
        if (breakTime == null) return false;

        // For example, a break at 6000 is forgotten at 30001, since 24001 exceeds 24000; both
        // records are cleared and the reset message is sent.
        if (player.f_19853_.m_46467_() - breakTime > PEACE_BREAK_DURATION) {
            peaceBreakers.remove(player.m_142081_());
            QuestWorldDataManager.getInstance().clearFamiliarKeys(
                    player,
                    FAMILIAR_ID,
                    PEACE_BREAKER_KEY);
            MethodCreationFactory.displayPlayerMessage(player, MESSAGE_PEACE_RESET, ChatFormatting.GREEN);
            return false;
        }

        return true;
    }

    @Override
    public void m_6386_(LivingEntity entity, AttributeMap attributeMap, int amplifier) {
        if (entity instanceof Player) {
            Player player = (Player) entity;

            // Removing the effect forgives the player and releases nearby piglins before the
            // parent removal runs.
            peaceBreakers.remove(player.m_142081_());
            QuestWorldDataManager.getInstance().clearFamiliarKeys(
                    player,
                    FAMILIAR_ID,
                    PEACE_BREAKER_KEY);

            List<ZombifiedPiglin> nearbyPiglins = MethodCreationFactory.findNearbyEntities(
                    player, ZombifiedPiglin.class, PEACE_RADIUS);
            for (ZombifiedPiglin piglin : nearbyPiglins) {
                handlePeaceBroken(piglin);
            }
        }
        super.m_6386_(entity, attributeMap, amplifier);
    }

    @Override
    public boolean m_6584_(int duration, int amplifier) {
        // Answers true for every duration and amplifier; throttling happens inside m_6742_ through
        // the tick-counter check.
        return true;
    }

    @Override
    public boolean m_19486_() {
        // Answers true unconditionally.
        return true;
    }
}
