/*
 * Defines a common familiar unlocked by an interaction quest, together with its potion ability.
 * register() posts the familiar's metadata as a RegisterFamiliarEvent on the mod event bus, and a
 * static field registers the UNHOLY_NOURISHMENT effect. Forge calls the static forsakenRedemption
 * on each entity right-click. When a player uses one specific item on a zombie villager, it
 * records progress, lets RitualCreationUtil turn that same villager into the familiar, uses up one
 * item and cancels the vanilla interaction. unholyNourishment applies the effect after the ability
 * checks pass.
 */
package net.eltario.familiarsminecraftpack.familiars.database.common;

import java.util.List;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.monster.ZombieVillager;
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
import net.eltario.familiarsminecraftpack.effect.familiar.common.UnholyNourishmentEffect;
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
 * Annotation attributes in this class refer to constants declared lower down. That works only
 * while those fields remain static final with constant initializers.
 */
@FamiliarsDefinition(
        familiarID = "familiarsminecraftpack:familiar_zombie_villager",
        xpLevelCost = 20
)
@Mod.EventBusSubscriber(modid = "familiarsminecraftpack")
public class FamiliarZombieVillager {
    // Metadata Registration Section
    private static final ResourceLocation FAMILIAR_ID = new ResourceLocation("familiarsminecraftpack",
            "familiar_zombie_villager");
    private static final int ABILITY_COLOR = 9529128;
    public static void register()
    {
        IEventBus eventBus = FMLJavaModLoadingContext.get().getModEventBus();
        // FMLJavaModLoadingContext.get() relies on the mod-loading context, so this must run
        // during mod loading.
        eventBus.post(new RegisterFamiliarEvent(
                        FAMILIAR_ID,                                                 // Familiar ID
                        ModEntityTypes.FAMILIAR_ZOMBIE_VILLAGER_ENTITY,                             // Entity Reference
                        "Rotshade, the Forsaken Merchant",                                          // Familiar Name
                        FamiliarRarity.COMMON,                                            // Rarity
                        30.0F,                                                      // XP Value
                        80,                                                         // Curio Slot
                        "Minecraft Pack",
                        List.of(
                                new ResourceLocation("familiarsminecraftpack", "textures/entity/familiars/familiar_zombie_villager.png")
                        ), "familiar.familiarsminecraftpack.FamiliarZombieVillager.description"
                )
        );
    }
    /**
     * Construction of the effect is deferred by the supplier, and UNHOLY_NOURISHMENT.get() in the
     * ability succeeds only once registration has run.
     */
    public static final RegistryObject<MobEffect> UNHOLY_NOURISHMENT = ModEffects.MOB_EFFECTS
            .register("unholy_nourishment", () -> new UnholyNourishmentEffect(MobEffectCategory.BENEFICIAL, ABILITY_COLOR,
                    new ResourceLocation("familiarsminecraftpack", "textures/mob_effect/unholy_nourishment.png"),
                    ABILITY_COLOR));

    // Familiar Quest Section
    @FamiliarsDefinition(
            questUnlocksFamiliar = true,
            xpLevelCost = 20
    )
    @QuestCategory(value = "interactionQuest", titleColor = QUEST_COLOR)
    @QuestProgress(targetInt = FORSAKEN_REDEMPTION_TARGET)
    @SubscribeEvent
    public static void forsakenRedemption(PlayerInteractEvent.EntityInteract event) {
        Player player = event.getPlayer();
        // The quest checks run before the target and item tests, so a player who fails them never
        // reaches the tracker or the item-consuming code.
        if (!FamiliarDataFactory.zInitializePreemptiveQuestChecks(player, QUEST_NAME))
        {
            return;
        }
        if (!(event.getTarget() instanceof ZombieVillager zombieVillager)) {
            return;
        }
        // The held item is resolved through the event, so the hand used for the interaction
        // decides which stack is tested and later consumed.
        ItemStack heldItem = MethodCreationFactory.getHeldItem(player, event);
        // With any other item the handler returns without cancelling, and the vanilla interaction
        // with the villager goes ahead unchanged.
        if (!heldItem.m_150930_(Items.f_42436_)) return;
        // With a target of 1, the first qualifying interaction already reaches the goal. The
        // tracker's result is ignored, and it must run before 219 so the helper sees the updated
        // count.
        FamiliarDataFactory.zTRACKER_NoCompletion(player, QUEST_NAME, 1, FORSAKEN_REDEMPTION_TARGET);
        // Unlike the zombie quest, nothing new is spawned here. The villager that was clicked is
        // itself passed in to be transformed.
        RitualCreationUtil.checkProgressAndtransformInteractedEntity(player, zombieVillager, QUEST_NAME, FORSAKEN_REDEMPTION_TARGET,
                "RitualZombieVillager", FAMILIAR_ID,
                ParticleTypes.f_123746_, SoundEvents.f_12644_,
                CUSTOM_MESSAGE);
        // One item is taken after the ritual call whether or not it transformed anything. Creative
        // players keep the item.
        MethodCreationFactory.consumeItemIfNotCreative(player, heldItem, 1);
        // Cancelling with SUCCESS stops the default handling of the click while still reporting it
        // as handled.
        event.setCanceled(true);
        event.setCancellationResult(InteractionResult.SUCCESS);
    }

    // Metadata Constants
    private static final String QUEST_NAME = "forsakenRedemption";
    private static final int FORSAKEN_REDEMPTION_TARGET = 1;

    private static final String FORSAKEN_REDEMPTION_STRING = "Golden Apple on a Zombie Villager";
    private static final int QUEST_COLOR = 6045747;
    private static final String CUSTOM_MESSAGE = "The Flesh calls. {Name} shares the secrets of the rot";
    private static final int EFFECT_AMPLIFIER = 0;

    // Familiar Ability Section
    @AbilityCategory(value = "potion", potionEffect = "familiarsminecraftpack:unholy_nourishment", amplifier = EFFECT_AMPLIFIER)
    @FamiliarsDefinition(abilitySlot = 1)
    @AbilityFormat(color = ABILITY_COLOR)
    public static void unholyNourishment(Player player) {
        // If the ability checks fail, nothing is applied.
        if (!FamiliarDataFactory.zInitializePreemptiveAbilityChecks(player, ABILITY_NAME))
        {
            return;
        }
        // Integer.MAX_VALUE duration keeps the effect on.
        EffectCreationFactory.applyPotionEffect(player, UNHOLY_NOURISHMENT.get(), Integer.MAX_VALUE, EFFECT_AMPLIFIER, false, true);
    }

    // Metadata Constants
    private static final String ABILITY_NAME = "unholyNourishment";
}
