/*
 * Defines an epic familiar built around a magma cube, its two potion abilities, and the quests
 * that unlock it and its second slot. register posts a RegisterFamiliarEvent on the mod event bus,
 * and two static fields register beneficial effects in ModEffects.MOB_EFFECTS for the abilities to
 * apply. magmaGathering runs on player ticks: every 20 ticks it counts magma cubes within 4 blocks
 * and reports that count to the quest tracker. Once stored progress reaches 10, and no ritual
 * entity is recorded for the player, the nearest cube is handed to the ritual helper for
 * transformation. The ability methods share a pre-check and then apply their effect with duration
 * Integer.MAX_VALUE.
 */
package net.eltario.familiarsminecraftpack.familiars.database.epic;

import java.util.Comparator;
import java.util.List;
import java.util.Set;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.monster.MagmaCube;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.RegistryObject;
import net.eltario.factory.EffectCreationFactory;
import net.eltario.factory.FamiliarDataFactory;
import net.eltario.factory.MethodCreationFactory;
import net.eltario.familiarsminecraftpack.effect.ModEffects;
import net.eltario.familiarsminecraftpack.effect.familiar.epic.EnhancedSlimeRegenerationEffect;
import net.eltario.familiarsminecraftpack.effect.familiar.epic.MoltenSkinEffect;
import net.eltario.familiarsminecraftpack.entity.ModEntityTypes;
import net.eltario.familiarsminecraftpack.familiars.helper.ritual.RitualCreationUtil;
import net.eltario.familiarsminecraftpack.familiars.helper.ritual.RitualEntityHelper;
import net.eltario.familiarsreimaginedapi.familiars.api.RegisterFamiliarEvent;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.AbilityCategory;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.AbilityFormat;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.FamiliarsDefinition;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.QuestCategory;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.QuestProgress;
import net.eltario.familiarsreimaginedapi.familiars.util.enums.FamiliarRarity;

/**
 * The familiarID string and FAMILIAR_ID below name the same namespace and path and must be kept in
 * step.
 */
@FamiliarsDefinition(familiarID = "familiarsminecraftpack:familiar_magma_cube", xpLevelCost = 50)
@Mod.EventBusSubscriber(
        modid = "familiarsminecraftpack"
)
public class FamiliarMagmaCube {
    /**
     * MENU_SCALE and MENU_Y_OFFSET are passed only to the registration event.
     */
    private static final float MENU_SCALE = 36f;
    private static final int MENU_Y_OFFSET = 40;
    /**
     * Shared key for registration, for the quest progress reset and for the ritual transformation.
     */
    private static final ResourceLocation FAMILIAR_ID = new ResourceLocation("familiarsminecraftpack", "familiar_magma_cube");
    /**
     * The colour constants are compile-time constants because the annotations read them. Each one
     * is also passed twice to its effect constructor.
     */
    private static final int MOLTEN_SKIN_COLOR = 0xFF4500;
    private static final int ENHANCED_SLIME_REGEN_COLOR = 0x4CAF50;

    /**
     * Builds the event from the id, entity type, display name, rarity, menu layout, pack label, a
     * single texture and a translation key. It then posts the event on the bus taken from the
     * current loading context.
     */
    public static void register()
    {
        IEventBus modEventBus = FMLJavaModLoadingContext.get().getModEventBus();
        modEventBus.post(new RegisterFamiliarEvent(
                FAMILIAR_ID,
                ModEntityTypes.FAMILIAR_MAGMA_CUBE_ENTITY,
                "Embercore, Molten Fragment",
                FamiliarRarity.EPIC,
                MENU_SCALE,
                MENU_Y_OFFSET,
                "Minecraft Pack",
                List.of(
                        new ResourceLocation("familiarsminecraftpack", "textures/entity/familiars/familiar_magma_cube.png")
                ),
                "familiar.familiarsminecraftpack.FamiliarMagmaCube.description"
        ));
    }

    /**
     * The supplier delays construction until the registry runs. The path "molten_skin" matches the
     * potionEffect string on moltenSkin.
     */
    public static final RegistryObject<MobEffect> MOLTEN_SKIN = ModEffects.MOB_EFFECTS.register(
        "molten_skin",
        () -> new MoltenSkinEffect(
                MobEffectCategory.BENEFICIAL,
                MOLTEN_SKIN_COLOR,
                new ResourceLocation("familiarsminecraftpack", "textures/mob_effect/molten_skin.png"),
                MOLTEN_SKIN_COLOR
            )
        );
    /**
     * The path matches the potionEffect on enhancedSlimeRegeneration. QUEST_NAME, declared at the
     * end of this statement, is the progress key for the magma quest.
     */
    public static final RegistryObject<MobEffect> ENHANCED_SLIME_REGENERATION = ModEffects.MOB_EFFECTS.register(
        "enhanced_slime_regeneration",
        () -> new EnhancedSlimeRegenerationEffect(
            MobEffectCategory.BENEFICIAL,
            ENHANCED_SLIME_REGEN_COLOR,
            new ResourceLocation("familiarsminecraftpack", "textures/mob_effect/enhanced_slime_regeneration.png"),
            ENHANCED_SLIME_REGEN_COLOR
        )
    ); private static final String QUEST_NAME = "magmaGathering";
    private static final int MAGMA_CUBES_TARGET = 10;
    private static final int QUEST_COLOR = 0xFF4500;
    private static final double DETECTION_RADIUS = 4.0;
    private static final String CUSTOM_MESSAGE = "The molten core recognizes your gathering. {Name} emerges from the heat.";
    private static final int MAGMA_PARTICLE_COUNT = 8;
    /**
     * Amplifier 0 means effect level I. EFFECT_AMPLIFIER_2 is also written into moltenSkin's
     * annotation.
     */
    private static final int EFFECT_AMPLIFIER_1 = 0;
    private static final int MAGMA_CREAM_TARGET = 20;
    private static final int ITEM_QUEST_COLOR = 0xFF4500;
    private static final int EFFECT_AMPLIFIER_2 = 0;

    @FamiliarsDefinition(questUnlocksFamiliar = true, xpLevelCost = 50)
    @QuestCategory(value = "multiQuest", titleColor = QUEST_COLOR)
    @QuestProgress(targetInt = MAGMA_CUBES_TARGET)
    @SubscribeEvent
    public static void magmaGathering(final TickEvent.PlayerTickEvent playerTickEvent)
    {
        Player player = playerTickEvent.player;

        // The event-aware overload of the pre-check; a false result stops all quest work for this
        // tick.
        if(!FamiliarDataFactory.zInitializePreemptiveQuestChecks(player, QUEST_NAME, playerTickEvent)) {
            return;
        }

        // With interval 20, the scan runs about once per second at the standard 20 ticks per
        // second instead of on every tick.
        if(!MethodCreationFactory.processTickEveryInterval(playerTickEvent, 20)) {
            return;
        }

        List<MagmaCube> nearbyMagmaCubes = MethodCreationFactory.findNearbyEntities(player, MagmaCube.class, DETECTION_RADIUS);
        // Runs on every processed interval before the empty check, so it runs even when no cubes
        // are near.
        FamiliarDataFactory.zTRACKER_ResetQuestProgress(player, QUEST_NAME, FAMILIAR_ID);

        int magmaCubeCount = nearbyMagmaCubes.size();

        if(magmaCubeCount == 0) {
            return;
        }

        // Reports the whole count rather than 1: three cubes nearby send 3 against the target of
        // 10. The returned flag only gates the particles below.
        boolean progressUpdated = FamiliarDataFactory.zTRACKER_NoCompletion(player, QUEST_NAME, magmaCubeCount, MAGMA_CUBES_TARGET);

        ServerLevel serverLevel = MethodCreationFactory.getServerLevel(player);

        // Emits one burst of 8 particles per cube, offset by (0, 0.5, 0), and only when the
        // tracker reported a change.
        if(serverLevel != null && progressUpdated) {
            for(MagmaCube magmaCube : nearbyMagmaCubes) {
                EffectCreationFactory.createParticleExplosion(
                        serverLevel,
                        magmaCube.m_20182_().m_82520_(0.0, 0.5, 0.0),
                        ParticleTypes.f_123756_,
                        MAGMA_PARTICLE_COUNT
                );
            }
        }

        // Completion is judged from stored progress, not from this tick's count.
        int currentProgress = FamiliarDataFactory.getHighestQuestProgress(player, QUEST_NAME);

        if(currentProgress >= MAGMA_CUBES_TARGET && !nearbyMagmaCubes.isEmpty()) {

            // A non-null UUID under "RitualMagmaCube" blocks conversion, so a second cube is not
            // transformed while one is recorded.
            if(RitualEntityHelper.getRitualEntityUUID(player, "RitualMagmaCube") == null){


                // Sorts ascending by the m_20280_ value against the player and takes index 0 as
                // the closest cube.
                nearbyMagmaCubes.sort(Comparator.comparingDouble(cube -> cube.m_20280_(player)));
                MagmaCube closestMagmaCube = nearbyMagmaCubes.get(0);

                // CUSTOM_MESSAGE carries a {Name} token and is passed through unchanged with the
                // ritual key, id, particle and sound.
                RitualCreationUtil.checkProgressAndtransformInteractedEntity(
                        player,
                        closestMagmaCube,
                        QUEST_NAME,
                        MAGMA_CUBES_TARGET,
                        "RitualMagmaCube",
                        FAMILIAR_ID,
                        ParticleTypes.f_123756_,
                        SoundEvents.f_12112_,
                        CUSTOM_MESSAGE
                );
            }
        }
    }

    /**
     * Uses the pre-check key "enhancedSlimeRegeneration", then applies the registered effect at
     * amplifier 0 with duration Integer.MAX_VALUE.
     */
    @FamiliarsDefinition(abilitySlot = 1)
    @AbilityCategory(value = "potion", potionEffect = "familiarsminecraftpack:enhanced_slime_regeneration")
    @AbilityFormat(color = ENHANCED_SLIME_REGEN_COLOR)
    public static void enhancedSlimeRegeneration(final Player player) {
        if(!FamiliarDataFactory.zInitializePreemptiveAbilityChecks(player, "enhancedSlimeRegeneration")) {
            return;
        }

        EffectCreationFactory.applyPotionEffect(
                player,
                ENHANCED_SLIME_REGENERATION.get(),
                Integer.MAX_VALUE,
                EFFECT_AMPLIFIER_1,
                false,
                true
        );
    }
    /**
     * Item quest for slot 2: the returned set names the items that count, and 20 is the target.
     */
    @FamiliarsDefinition(questUnlocksSlot = 2,
            xpLevelCost = 30,
            slotUnlockedByDefault = false)
    @QuestCategory(value = "itemQuest", titleColor = ITEM_QUEST_COLOR)
    @QuestProgress(targetInt = MAGMA_CREAM_TARGET)
    public static Set<Item> magmaCreamCollector() {
        // Set.of yields an immutable one-element set.
        return Set.of(Items.f_42542_);
    }

    /**
     * Mirrors enhancedSlimeRegeneration under the "moltenSkin" key; the amplifier in the
     * annotation and in the call come from one constant.
     */
    @FamiliarsDefinition(abilitySlot = 2, slotUnlockedByDefault = false)
    @AbilityCategory(value = "potion", potionEffect = "familiarsminecraftpack:molten_skin", amplifier = EFFECT_AMPLIFIER_2)
    @AbilityFormat(color = MOLTEN_SKIN_COLOR)
    public static void moltenSkin(final Player player) {
        if (!FamiliarDataFactory.zInitializePreemptiveAbilityChecks(player, "moltenSkin")) {
            return;
        }

        EffectCreationFactory.applyPotionEffect(
                player,
                MOLTEN_SKIN.get(),
                Integer.MAX_VALUE,
                EFFECT_AMPLIFIER_2,
                false,
                true
        );
    }
}
