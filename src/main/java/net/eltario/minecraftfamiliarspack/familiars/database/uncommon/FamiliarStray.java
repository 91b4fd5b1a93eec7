/*
 * Defines an uncommon familiar unlocked by killing Strays, granting the FROST_ARROWS potion
 * effect. frostbittenEchoes listens to LivingDeathEvent and records one unit of progress for each
 * Stray whose death is attributed to a Player. It then reads the highest recorded progress. At 10
 * or more, it spawns a new Stray at the killed one's block position on the server level and passes
 * it to RitualCreationUtil. register posts the familiar's details on the mod event bus, and
 * frostArrows applies the effect when called with a player.
 */
package net.eltario.minecraftfamiliarspack.familiars.database.uncommon;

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
import net.eltario.familiarsreimaginedapi.familiars.api.RegisterFamiliarEvent;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.AbilityCategory;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.AbilityFormat;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.QuestCategory;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.QuestProgress;
import net.eltario.familiarsreimaginedapi.familiars.util.enums.FamiliarRarity;
import net.eltario.minecraftfamiliarspack.effect.ModEffects;
import net.eltario.minecraftfamiliarspack.effect.familiar.uncommon.FrostArrowsEffect;
import net.eltario.minecraftfamiliarspack.entity.ModEntityTypes;
import net.eltario.minecraftfamiliarspack.familiars.helper.RitualCreationUtil;

/**
 * Only frostbittenEchoes is put on the Forge bus; register and frostArrows must be called
 * directly.
 */
@Mod.EventBusSubscriber(modid = "minecraftfamiliarspack")
public class FamiliarStray {

    // UTILITY
    public static void register() {
        IEventBus modEventBus = FMLJavaModLoadingContext.get().getModEventBus();
        // The id literal repeats FAMILIAR_ID, which the ritual passes, so keep the two strings in
        // sync.
        modEventBus.post(new RegisterFamiliarEvent(
                new ResourceLocation("minecraftfamiliarspack", "familiar_stray"),
                ModEntityTypes.FAMILIAR_STRAY_ENTITY,
                "Frostmarrow, Keeper of the Forgotten Chill",
                FamiliarRarity.UNCOMMON,
                30f,
                75,
                "Minecraft Pack",
                List.of(new ResourceLocation("minecraftfamiliarspack", "textures/entity/familiars/familiar_stray.png")),
                "familiar.minecraftfamiliarspack.FamiliarStray.description"
        ));
    }

    // EFFECTS
    public static final RegistryObject<MobEffect> FROST_ARROWS = ModEffects.MOB_EFFECTS.register("frost_arrows",
            () -> new FrostArrowsEffect(MobEffectCategory.BENEFICIAL,
                    0xADD8E6,
                    new ResourceLocation("minecraftfamiliarspack", "textures/mob_effect/frost_arrows.png"),
                    0xADD8E6)
    );

    // STATIC VARIABLES
    private static final String FROSTBITTEN_ECHOES_STRING = "Strays Slain";
    private static final int QUEST_COLOR = 0x87CEEB; // Sky Blue color (Hex to RGB)
    /**
     * Ten kills are needed, and the value must stay a compile-time constant because the
     * annotations use it.
     */
    private static final int FROSTBITTEN_ECHOES_TARGET = 10;

    private static final String QUEST_NAME = "frostbittenEchoes";
    private static final ResourceLocation FAMILIAR_ID = new ResourceLocation("minecraftfamiliarspack", "familiar_stray");

    private static final String CUSTOM_MESSAGE = "The cold has remembered. {Name} steps forth in silence.";
    private static final String FROST_ARROWS_STRING = "Frost Arrows";
    private static final int FROST_ARROWS_COLOR = 0xADD8E6;

    @QuestCategory(value = "killQuest", titleColor = QUEST_COLOR)
    @QuestProgress(targetInt = FROSTBITTEN_ECHOES_TARGET, currentInt = 0, targetString = FROSTBITTEN_ECHOES_STRING, IntxInt_String = true)
    @SubscribeEvent
    public static void frostbittenEchoes(LivingDeathEvent event) {
        // Quest checks run for every player-caused death, before the Stray test narrows it down.
        if (event.getSource().m_7639_() instanceof Player player) {
            // Early exit if quest checks fail
            if (!FamiliarDataFactory.zInitializePreemptiveQuestChecks(player, QUEST_NAME)) {
                return;
            }
            if (event.getEntity() instanceof Stray killedStray) {
                // The tracker's return value is not used here. Whether a ritual starts depends
                // only on the highest stored progress, so the tenth Stray kill reads 10 and
                // proceeds.
                FamiliarDataFactory.zTRACKER_NoCompletion(player, QUEST_NAME, 1, FROSTBITTEN_ECHOES_TARGET);
                int progress = FamiliarDataFactory.getHighestQuestProgress(player, QUEST_NAME);
                if (progress >= FROSTBITTEN_ECHOES_TARGET) {
                    ServerLevel serverLevel = MethodCreationFactory.getServerLevel(player);
                    // Without a ServerLevel the handler returns after recording progress, so no
                    // ritual entity is made for that kill.
                    if (serverLevel == null) return;
                    // The spawn point is a BlockPos, so the new Stray gets that block's
                    // whole-number coordinates rather than the exact death position.
                    BlockPos strayPos = killedStray.m_142538_();

                    // The killed Stray is dying, so a new one is created on serverLevel. A null
                    // result skips the ritual.
                    Stray ritualStray = EntityType.f_20481_.m_20615_(serverLevel);
                    if (ritualStray != null) {
                        ritualStray.m_6034_(strayPos.m_123341_(), strayPos.m_123342_(), strayPos.m_123343_());
                        // The new Stray is added to the level before the transformation call
                        // receives it.
                        serverLevel.m_7967_(ritualStray);
                        RitualCreationUtil.checkProgressAndtransformCreatedEntity(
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
    }

    /**
     * This is not an event handler. The potionEffect id must match frost_arrows registered above,
     * and FROST_ARROWS.get() needs that registry to have run. The effect is applied with
     * Integer.MAX_VALUE as the duration and 0 as the amplifier.
     */
    @AbilityCategory(value = "potion", potionEffect = "minecraftfamiliarspack:frost_arrows")
    @AbilityFormat(targetString = FROST_ARROWS_STRING, color = FROST_ARROWS_COLOR, targetInt = 5, stringFirst = true)
    public static void frostArrows(Player player) {
        // Early exit if player data is not initialized properly
        if (!FamiliarDataFactory.zInitializePreemptiveAbilityChecks(player, "frostArrows")) {
            return;
        }

        // Apply frost arrows effect to the player
        EffectCreationFactory.applyPotionEffect(player, FROST_ARROWS.get(), Integer.MAX_VALUE, 0, false, true);
    }
}
