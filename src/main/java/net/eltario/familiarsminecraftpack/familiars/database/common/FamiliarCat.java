/*
 * Defines the cat familiar for the familiars API through annotated static members. register()
 * announces the familiar on the mod event bus, and purrfectOffering() runs on every player-entity
 * interaction to advance the unlock quest and then finish it. felineGrace(Player) applies the
 * FELINE_GRACE potion once the ability checks pass. The quest counts each distinct cat fed with
 * fish once, and when progress reaches the target it passes the cat to RitualCreationUtil. Quest
 * and ability names, the target and the colours are shared constants, so annotations and calls
 * read the same values.
 */
package net.eltario.familiarsminecraftpack.familiars.database.common;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.animal.Cat;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.RegistryObject;
import net.eltario.factory.EffectCreationFactory;
import net.eltario.factory.FamiliarDataFactory;
import net.eltario.factory.MethodCreationFactory;
import net.eltario.familiarsminecraftpack.effect.ModEffects;
import net.eltario.familiarsminecraftpack.effect.familiar.common.FelineGraceEffect;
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
 * Familiar definition for the cat: registers it, tracks the cat-feeding quest, and grants its
 * potion ability. The familiarID here must match FAMILIAR_ID below, which the ritual transform
 * uses.
 */
@FamiliarsDefinition(familiarID = "familiarsminecraftpack:familiar_cat", xpLevelCost = 20)
@Mod.EventBusSubscriber(modid = "familiarsminecraftpack")
public class FamiliarCat {

    /**
     * MENU_SCALE and MENU_Y_OFFSET are passed, in that order, as the fifth and sixth arguments of
     * RegisterFamiliarEvent.
     */
    private static final float MENU_SCALE = 28f;
    private static final int MENU_Y_OFFSET = 28;
    /**
     * Used twice below: once in register() and once as the familiar handed to the ritual
     * transform.
     */
    private static final ResourceLocation FAMILIAR_ID = new ResourceLocation("familiarsminecraftpack", "familiar_cat");
    private static final int ABILITY_COLOR = 0xDAA520;

    /**
     * Reads the mod event bus through FMLJavaModLoadingContext, so it belongs in this mod's
     * loading phase.
     */
    public static void register() {
        IEventBus modEventBus = FMLJavaModLoadingContext.get().getModEventBus();
        // Posts the entity type, a title string, the rarity, the two menu values, a pack label,
        // one texture and a translation key for the description.
        modEventBus.post(new RegisterFamiliarEvent(
                FAMILIAR_ID,
                ModEntityTypes.FAMILIAR_CAT_ENTITY,
                "Velvetpaw, Shadow of the Hearth",
                FamiliarRarity.COMMON,
                MENU_SCALE,
                MENU_Y_OFFSET,
                "Minecraft Pack",
                List.of(
                        new ResourceLocation("familiarsminecraftpack", "textures/entity/familiars/familiar_cat.png")),
                "familiar.familiarsminecraftpack.FamiliarCat.description"));
    }

    /**
     * The registry name must match FelineGraceEffect's own registry name and the potionEffect of
     * the ability below.
     */
    public static final RegistryObject<MobEffect> FELINE_GRACE = ModEffects.MOB_EFFECTS.register("feline_grace",
            () -> new FelineGraceEffect(MobEffectCategory.BENEFICIAL, ABILITY_COLOR,
                    new ResourceLocation("familiarsminecraftpack", "textures/mob_effect/feline_grace.png"),
                    ABILITY_COLOR));

    /**
     * QUEST_NAME keys the preemptive checks, the tracker, the progress lookup and the ritual call,
     * so all four read one quest.
     */
    private static final String QUEST_NAME = "purrfectOffering";
    private static final int PURRFECT_OFFERING_TARGET = 5;
    private static final int QUEST_COLOR = 0xFFA500;
    /**
     * The {Name} placeholder is left in the text and passed as is to the ritual util.
     */
    private static final String CUSTOM_MESSAGE = "Soft paws, silent steps. {Name} slinks to your side.";
    // Cats already fed, so each one counts only once
    private static final Set<UUID> fedCats = new HashSet<>();

    @FamiliarsDefinition(questUnlocksFamiliar = true, xpLevelCost = 20)
    @QuestCategory(value = "interactionQuest", titleColor = QUEST_COLOR)
    @QuestProgress(targetInt = PURRFECT_OFFERING_TARGET)
    @SubscribeEvent
    public static void purrfectOffering(PlayerInteractEvent.EntityInteract event) {
        Player player = event.getPlayer();
        // If these checks fail, the handler returns before anything else, including the ritual
        // check.
        if (!FamiliarDataFactory.zInitializePreemptiveQuestChecks(player, QUEST_NAME)) return;

        if (event.getTarget() instanceof Cat cat) {
            ItemStack heldItem = MethodCreationFactory.getHeldItem(player, event);
            // Only raw cod and raw salmon count; any other held item ends the handler.
            if (!heldItem.m_150930_(Items.f_42526_) && !heldItem.m_150930_(Items.f_42527_)) return;

            // A cat that was already fed skips the progress and the item, but still reaches the
            // ritual check below.
            if (fedCats.add(cat.m_142081_())) {
                // Reached only on the first feeding of this cat by any player, because fedCats is
                // one static set shared by all players; a second player feeding the same cat gains
                // nothing. The tracker adds 1 toward the target of 5.
                boolean progressUpdated = FamiliarDataFactory.zTRACKER_NoCompletion(player, QUEST_NAME, 1, PURRFECT_OFFERING_TARGET);
                // The fish is taken whether or not the tracker reported progress.
                MethodCreationFactory.consumeItemIfNotCreative(player, heldItem, 1);
                if (progressUpdated) {
                    ServerLevel serverLevel = MethodCreationFactory.getServerLevel(player);
                    // A null server level skips only the particles; progress and the item were
                    // already handled.
                    if (serverLevel != null) {
                        // The burst sits 0.5 blocks above the cat's position.
                        EffectCreationFactory.createParticleExplosion(serverLevel, cat.m_20182_().m_82520_(0.0, 0.5, 0.0), ParticleTypes.f_123750_, 8);
                    }
                }
            }

            // Progress is read after the update, so the feeding that makes it 5 triggers the
            // ritual on the same click: at 4, feeding a new cat raises it to 5, the read returns 5
            // and the transform runs.
            int progress = FamiliarDataFactory.getHighestQuestProgress(player, QUEST_NAME);
            if (progress >= PURRFECT_OFFERING_TARGET) {
                // Once the target is reached, offering fish to any cat turns it into the ritual
                // entity.
                RitualCreationUtil.checkProgressAndtransformInteractedEntity(player, cat, QUEST_NAME, PURRFECT_OFFERING_TARGET, "RitualCat",
                        FAMILIAR_ID, ParticleTypes.f_123810_, SoundEvents.f_11785_, CUSTOM_MESSAGE);
                // Cancelling with SUCCESS stops the vanilla taming response on the same click.
                event.setCanceled(true);
                event.setCancellationResult(InteractionResult.SUCCESS);
            }
        }
    }

    private static final String CAT_ABILITY_NAME = "felineGrace";
    /**
     * Amplifier 0 is effect level I; the same constant feeds the annotation and the call so the
     * two agree.
     */
    private static final int EFFECT_AMPLIFIER = 0;

    /**
     * The potionEffect id matches the namespace and the "feline_grace" name under which
     * FELINE_GRACE is registered.
     */
    @FamiliarsDefinition(abilitySlot = 1)
    @AbilityCategory(value = "potion", potionEffect = "familiarsminecraftpack:feline_grace", amplifier = EFFECT_AMPLIFIER)
    @AbilityFormat(color = ABILITY_COLOR)
    public static void felineGrace(Player player) {
        // If the ability checks fail, no effect is applied.
        if (!FamiliarDataFactory.zInitializePreemptiveAbilityChecks(player, CAT_ABILITY_NAME)) return;

        // Integer.MAX_VALUE keeps the speed boost on for as long as the ability stays active.
        EffectCreationFactory.applyPotionEffect(player, FELINE_GRACE.get(), Integer.MAX_VALUE, EFFECT_AMPLIFIER, false, true);
    }
}
