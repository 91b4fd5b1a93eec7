/*
 * Registers an uncommon familiar and runs its unlock quest and ability. register() posts a
 * RegisterFamiliarEvent on the mod event bus, and FROST_ARROWS adds the ability's effect to
 * ModEffects.MOB_EFFECTS. frostbittenEchoes runs on every LivingDeathEvent and counts each Stray
 * killed by a player toward a target of 5. Once the highest recorded progress reaches that target,
 * it spawns a fresh Stray at the kill's block position and hands it to RitualCreationUtil for the
 * transformation. frostArrows applies the effect when the ability checks pass.
 */
package net.eltario.familiarsminecraftpack.familiars.database.uncommon;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Stray;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.RegistryObject;
import net.eltario.factory.EffectCreationFactory;
import net.eltario.factory.FamiliarDataFactory;
import net.eltario.factory.MethodCreationFactory;
import net.eltario.familiarsminecraftpack.effect.ModEffects;
import net.eltario.familiarsminecraftpack.effect.familiar.uncommon.FrostArrowsEffect;
import net.eltario.familiarsminecraftpack.entity.ModEntityTypes;
import net.eltario.familiarsminecraftpack.familiars.helper.ritual.RitualCreationUtil;
import net.eltario.familiarsreimaginedapi.familiars.api.RegisterFamiliarEvent;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.AbilityCategory;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.AbilityFormat;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.FamiliarsDefinition;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.QuestCategory;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.QuestProgress;
import net.eltario.familiarsreimaginedapi.familiars.util.enums.FamiliarRarity;

/**
 * Uncommon familiar.
 * This class registers a custom familiar with the familiar system
 * and implements the Frostmarrow, Keeper of the Forgotten Chill familiar with
 * frost arrows ability and frostbitten echoes quest.
 */
@FamiliarsDefinition(
        familiarID = "familiarsminecraftpack:familiar_stray",
        xpLevelCost = 20
)
@Mod.EventBusSubscriber(modid = "familiarsminecraftpack")
public class FamiliarStray {
    // ==========================================
    // SUMMONING AND UI PARAMETERS
    // ==========================================

    private static final float MENU_SCALE = 30.0F;
    private static final int MENU_Y_OFFSET = 75;

    // ==========================================
    // REPEATED HARDCODED VALUES
    // ==========================================

    private static final ResourceLocation FAMILIAR_ID =
            new ResourceLocation("familiarsminecraftpack", "familiar_stray");
    private static final int ABILITY_COLOR = 0xADD8E6; // Light blue

    /**
     * Must run while FMLJavaModLoadingContext.get() returns the active loading context, because
     * the event goes to that context's mod event bus; MENU_SCALE and MENU_Y_OFFSET are passed by
     * position, so the argument order matters.
     */
    public static void register() {
        IEventBus modEventBus = FMLJavaModLoadingContext.get().getModEventBus();
        modEventBus.post(
                new RegisterFamiliarEvent(
                        FAMILIAR_ID,
                        ModEntityTypes.FAMILIAR_STRAY_ENTITY,
                        "Frostmarrow, Keeper of the Forgotten Chill",
                        FamiliarRarity.UNCOMMON,
                        MENU_SCALE,
                        MENU_Y_OFFSET,
                        "Minecraft Pack",
                        List.of(
                                new ResourceLocation("familiarsminecraftpack", "textures/entity/familiars/familiar_stray.png")
                        ),
                        "familiar.familiarsminecraftpack.FamiliarStray.description"
                )
        );
    }

    /**
     * The entry is added to ModEffects.MOB_EFFECTS when this class is initialised, and the
     * supplier builds the effect later. FROST_ARROWS.get() in frostArrows only works once that
     * registry has been filled.
     */
    public static final RegistryObject<MobEffect> FROST_ARROWS = ModEffects.MOB_EFFECTS.register("frost_arrows", () -> new FrostArrowsEffect(
            MobEffectCategory.BENEFICIAL,
            0xADD8E6, // Light blue
            new ResourceLocation("familiarsminecraftpack", "textures/mob_effect/frost_arrows.png"),
            ABILITY_COLOR
    ));

    // ==========================================
    // FROSTBITTEN ECHOES CONFIGURATION
    // ==========================================

    private static final String QUEST_NAME = "frostbittenEchoes";
    private static final int FROSTBITTEN_ECHOES_TARGET = 5;
    private static final int QUEST_COLOR = 0x87CEEB; // Sky blue title color

    /**
     * The number of particles in each burst shown when a kill adds progress.
     */
    private static final int STRAY_PARTICLE_COUNT = 8;
    /**
     * Passed unchanged to RitualCreationUtil, which receives the {Name} token as part of the text.
     */
    private static final String CUSTOM_MESSAGE = "The cold has remembered. {Name} steps forth in silence.";

    // ==========================================
    // ABILITY CONFIGURATION
    // ==========================================

    private static final int EFFECT_AMPLIFIER = 0; // Effect level (0 = level I)

    /**
     * The handler is chained so that each check below must pass before a kill counts, and only
     * kills of a Stray count.
     */
    @FamiliarsDefinition(
            questUnlocksFamiliar = true,
            xpLevelCost = 20
    )
    @QuestCategory(
            value = "killQuest",
            titleColor = QUEST_COLOR
    )
    @QuestProgress(targetInt = FROSTBITTEN_ECHOES_TARGET)
    @SubscribeEvent
    public static void frostbittenEchoes(LivingDeathEvent event) {
        // Deaths whose source m_7639_ result is not a Player are ignored; this also binds player
        // for the rest of the handler.
        if (!(event.getSource().m_7639_() instanceof Player player)) {
            return;
        }
        // Use bundled initialization check
        if (!FamiliarDataFactory.zInitializePreemptiveQuestChecks(player, QUEST_NAME)) {
            // When the shared quest checks return false, the death is neither counted nor allowed
            // to trigger the ritual.
            return;
        }
        // Check if the killed entity is a Stray
        if (event.getEntity() instanceof Stray killedStray) {
            // Update quest progress
            boolean progressUpdated = FamiliarDataFactory.zTRACKER_NoCompletion(player, QUEST_NAME,
                1, FROSTBITTEN_ECHOES_TARGET);
            // Create particle explosion on progress update
            if (progressUpdated) {
                // getServerLevel can yield null, and the particle burst is skipped in that case
                // while the progress already stays recorded.
                ServerLevel serverLevel = MethodCreationFactory.getServerLevel(player);
                if (serverLevel != null) {
                    // The burst is centred half a block above the killed Stray's m_20182_
                    // position.
                    EffectCreationFactory.createParticleExplosion(serverLevel,
                        killedStray.m_20182_().m_82520_(0.0, 0.5, 0.0), ParticleTypes.f_175821_, STRAY_PARTICLE_COUNT);
                }
            }
            // Check if quest is complete
            int progress = FamiliarDataFactory.getHighestQuestProgress(player, QUEST_NAME);
            // Progress is read back after the no-completion tracker update, so completion is
            // decided here. While the checks above still pass, every Stray kill at or past the
            // target reaches this branch; for example, the 5th and 6th kills would each spawn a
            // new Stray.
            if (progress >= FROSTBITTEN_ECHOES_TARGET) {
                ServerLevel serverLevel = MethodCreationFactory.getServerLevel(player);
                // Without a server level, nothing can be spawned, so the handler stops.
                if (serverLevel == null) return;
                // Create new entity
                BlockPos strayPos = killedStray.m_142538_();
                // A new Stray is created in the server level; the null check covers the case where
                // creation yields no entity.
                Stray ritualStray = EntityType.f_20481_.m_20615_(serverLevel);
                if (ritualStray != null) {
                    // The integer block coordinates of the killed Stray are used, not its exact
                    // position.
                    ritualStray.m_6034_(strayPos.m_123341_(), strayPos.m_123342_(), strayPos.m_123343_());
                    // The Stray is added to the level before the utility runs, so the utility gets
                    // an entity that already exists in the world.
                    serverLevel.m_7967_(ritualStray);
                    // Use the centralized utility method
                    RitualCreationUtil.checkProgressAndtransformSpawnedEntity(
                            player,
                            ritualStray,
                            QUEST_NAME,
                            FROSTBITTEN_ECHOES_TARGET,
                            "RitualStray",
                            FAMILIAR_ID,
                            ParticleTypes.f_175821_,
                            SoundEvents.f_12451_,
                            CUSTOM_MESSAGE
                    );
                }
            }
        }
    }

    /**
     * Slot-1 potion ability; the annotation's amplifier and the value passed to applyPotionEffect
     * share EFFECT_AMPLIFIER, and the duration is Integer.MAX_VALUE.
     */
    @FamiliarsDefinition(
            abilitySlot = 1
    )
    @AbilityCategory(
            value = "potion",
            potionEffect = "familiarsminecraftpack:frost_arrows",
            amplifier = EFFECT_AMPLIFIER
    )
    @AbilityFormat(
            color = ABILITY_COLOR
    )
    public static void frostArrows(Player player) {
        // Use bundled initialization check
        if (!FamiliarDataFactory.zInitializePreemptiveAbilityChecks(player, "frostArrows")) {
            // No effect is applied when the ability checks for "frostArrows" fail.
            return;
        }
        // Apply the effect
        EffectCreationFactory.applyPotionEffect(
                player,
                FROST_ARROWS.get(),
                Integer.MAX_VALUE,
                EFFECT_AMPLIFIER,
                false,
                true
        );
    }
}
