/*
 * Defines the Tidewarden familiar: how it is registered, a status effect it grants, a player-tick
 * quest that earns it, and an ability that applies the effect. The quest runs on each player tick
 * and stops early unless the shared quest checks pass, the interval gate opens, the player meets
 * the m_20069_ condition, and a Guardian is within 8 blocks. Each passing step adds 1 toward a
 * target of 60. When progress moves, it plays effects on the closest guardian and hands off to the
 * ritual helper. QUEST_NAME and DEEP_SEA_VIGIL_TARGET are the keys shared by the tracker and the
 * ritual call.
 */
package net.eltario.minecraftfamiliarspack.familiars.database.uncommon;

import java.util.List;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.monster.Guardian;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.RegistryObject;
import net.eltario.factory.EffectCreationFactory;
import net.eltario.factory.FamiliarDataFactory;
import net.eltario.factory.MethodCreationFactory;
import net.eltario.familiarsreimaginedapi.familiars.api.RegisterFamiliarEvent;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.AbilityCategory;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.AbilityFormat;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.QuestCategory;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.QuestProgress;
import net.eltario.familiarsreimaginedapi.familiars.util.enums.FamiliarRarity;
import net.eltario.minecraftfamiliarspack.effect.ModEffects;
import net.eltario.minecraftfamiliarspack.effect.familiar.uncommon.GuardiansRespectEffect;
import net.eltario.minecraftfamiliarspack.entity.ModEntityTypes;
import net.eltario.minecraftfamiliarspack.familiars.helper.RitualCreationUtil;

@Mod.EventBusSubscriber(modid = "minecraftfamiliarspack")
public class FamiliarGuardian {
    /**
     * Nothing in this class calls register(), so it must be invoked from outside for the familiar
     * to exist; the event goes to the mod event bus, not the Forge bus.
     */
    public static void register() {
        IEventBus modEventBus = FMLJavaModLoadingContext.get().getModEventBus();

        modEventBus.post(new RegisterFamiliarEvent(
                new ResourceLocation("minecraftfamiliarspack", "familiar_guardian"),
                ModEntityTypes.FAMILIAR_GUARDIAN_ENTITY,
                "Tidewarden, the Abyssal Protector",
                FamiliarRarity.UNCOMMON,
                28.0f, 12,
                "Minecraft Pack",
                List.of(
                        new ResourceLocation("minecraftfamiliarspack", "textures/entity/familiars/familiar_guardian.png")
                ),
                "familiar.minecraftfamiliarspack.FamiliarGuardian.description"
        ));
    }

    /**
     * This registers through a supplier, so GUARDIANS_RESPECT.get() only works once the effect
     * registry has run; the ability's potionEffect string must match this namespace and path.
     */
    public static final RegistryObject<MobEffect> GUARDIANS_RESPECT = ModEffects.MOB_EFFECTS.register(
            "guardians_respect", () -> new GuardiansRespectEffect(MobEffectCategory.BENEFICIAL, 0xAAAA,
                    new ResourceLocation("minecraftfamiliarspack", "textures/mob_effect/guardians_respect.png"),
                    0xAAAA));

    // ==================================================
    // CONSTANTS
    // ==================================================
    private static final int QUEST_COLOR = 0x1E90FF;
    /**
     * Used as the quest display target, the tracker cap and the ritual threshold, so changing it
     * changes all three together.
     */
    private static final int DEEP_SEA_VIGIL_TARGET = 60;

    /**
     * This key ties the preemptive checks, the tracker and the ritual helper to the same progress
     * record.
     */
    private static final String QUEST_NAME = "deepSeaVigil";
    private static final String QUEST_STRING = "While Underwater";

    /**
     * This must equal the id posted in register(), or the ritual would transform into a familiar
     * that was never registered.
     */
    private static final ResourceLocation FAMILIAR_ID =
            new ResourceLocation("minecraftfamiliarspack", "familiar_guardian");
    private static final String CUSTOM_MESSAGE = "{Name} has accepted your presence beneath the waves.";

    private static final String GUARDIAN_RESPECT_STRING = "Pacify Nearby Guardians";
    private static final int GUARDIAN_RESPECT_COLOR = 0xCED1;

    // ==================================================
    // Deep Sea Vigil Quest
    // ==================================================
    @SuppressWarnings("null")
    @QuestCategory(value = "timeQuest", titleColor = QUEST_COLOR)
    @QuestProgress(targetInt = DEEP_SEA_VIGIL_TARGET, currentInt = 0, targetString = QUEST_STRING, IntxInt_String = true)
    @SubscribeEvent
    public static void deepSeaVigil(TickEvent.PlayerTickEvent event) {
        // The shared quest checks run before the interval gate, so a player who fails them never
        // reaches the interval gate at all.
        Player player = event.player; if (!FamiliarDataFactory.zInitializePreemptiveQuestChecks(player, QUEST_NAME, event)) return; if (!MethodCreationFactory.processTickEveryInterval(event, 20)) return;
        if (!player.m_20069_()) return;

        List<Guardian> nearbyGuardians = MethodCreationFactory.findNearbyEntities(player, Guardian.class, 8.0);
        // With no guardian in range, no progress is counted for this pass.
        if (nearbyGuardians.isEmpty()) return;

        // This adds 1 per passing interval, capped at 60; for example, the 60th guardian-adjacent
        // pass reaches the target.
        boolean progressUpdated = FamiliarDataFactory.zTRACKER_NoCompletion(player, QUEST_NAME, 1, DEEP_SEA_VIGIL_TARGET);
        if (progressUpdated) {
            ServerLevel level = MethodCreationFactory.getServerLevel(player);
            // If no server level is found, only the visual and sound effects are skipped; the
            // progress already counted still stands.
            if (level != null) {
                // Small FX on the closest guardian
                Guardian closestGuardian = MethodCreationFactory.findClosestEntity(
                        player, nearbyGuardians, (Guardian g) -> true
                );
                // The always-true filter accepts any nearby guardian, so this is null only if the
                // helper finds none.
                if (closestGuardian != null) {
                    EffectCreationFactory.applyGlowingEffect(closestGuardian, 10, 0);
                    level.m_8767_(ParticleTypes.f_175830_,
                            closestGuardian.m_20185_(),
                            closestGuardian.m_20188_(),
                            closestGuardian.m_20189_(),
                            8, 0.2, 0.2, 0.2, 0.05);
                    // The ring centre is the guardian's m_20182_ shifted by (0, 0.5, 0).
                    EffectCreationFactory.createParticleRing(level, closestGuardian.m_20182_().m_82520_(0, 0.5, 0),
                            ParticleTypes.f_123775_, 1.0f, 8, 0.2);
                    // The same sound event is passed to the ritual below, so the step sound and
                    // the transformation sound match.
                    level.m_6263_(null,
                            closestGuardian.m_20185_(),
                            closestGuardian.m_20186_(),
                            closestGuardian.m_20189_(),
                            SoundEvents.f_11999_,
                            SoundSource.HOSTILE,
                            0.3F, 1.1F);
                }
            }
        }

        // The ritual check only runs on passes where progress moved, so it never fires from stale
        // progress.
        if (!progressUpdated) return;
        // Guardians that already carry the RitualEntity persistent tag are filtered out, so one
        // already chosen is not picked again.
        RitualCreationUtil.checkProgressAndTransformClosestEntity(
                player,
                QUEST_NAME,
                DEEP_SEA_VIGIL_TARGET,
                nearbyGuardians,
                g -> !g.getPersistentData().m_128441_("RitualEntity"),
                "RitualGuardian",
                FAMILIAR_ID,
                ParticleTypes.f_123774_,
                SoundEvents.f_11999_,
                CUSTOM_MESSAGE
        );
    }

    // ==================================================
    // Abilities
    // ==================================================
    @AbilityCategory(value = "potion", potionEffect = "minecraftfamiliarspack:guardians_respect", ticking = true)
    @AbilityFormat(targetString = GUARDIAN_RESPECT_STRING, color = GUARDIAN_RESPECT_COLOR)
    public static void guardiansRespect(Player player) {
        // Returns before touching the player when the shared ability checks for guardiansRespect
        // fail.
        if (!FamiliarDataFactory.zInitializePreemptiveAbilityChecks(player, "guardiansRespect"))
            return;
        // The Integer.MAX_VALUE duration is why this ability is marked ticking: each call
        // re-applies the effect at amplifier 0 rather than relying on it to expire.
        EffectCreationFactory.applyPotionEffect(player, GUARDIANS_RESPECT.get(),
                Integer.MAX_VALUE, 0, false, true);
    }
}
