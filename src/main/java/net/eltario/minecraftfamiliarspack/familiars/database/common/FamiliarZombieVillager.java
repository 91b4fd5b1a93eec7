/*
 * Defines the zombie villager familiar: register() announces it on the mod event bus,
 * UNHOLY_NOURISHMENT adds its effect to the pack's effect register, and two static methods hold
 * the item quest and the ability. The quest handler reacts to right-clicks on entities and
 * continues only for a zombie villager clicked while holding Items.f_42436_. That villager must
 * also carry MobEffects.f_19613_; without it the player gets a gray chat message and nothing else
 * happens. When every check passes, one step is recorded toward a target of 1 and the helper
 * transforms the clicked villager. One held item is then consumed unless the player is in creative
 * mode, and the interaction is cancelled with SUCCESS.
 */
package net.eltario.minecraftfamiliarspack.familiars.database.common;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffects;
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
import net.eltario.familiarsreimaginedapi.familiars.api.RegisterFamiliarEvent;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.AbilityCategory;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.AbilityFormat;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.QuestCategory;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.QuestProgress;
import net.eltario.familiarsreimaginedapi.familiars.util.enums.FamiliarRarity;
import net.eltario.minecraftfamiliarspack.effect.ModEffects;
import net.eltario.minecraftfamiliarspack.effect.familiar.common.UnholyNourishmentEffect;
import net.eltario.minecraftfamiliarspack.entity.ModEntityTypes;
import net.eltario.minecraftfamiliarspack.familiars.helper.RitualCreationUtil;

@Mod.EventBusSubscriber(modid = "minecraftfamiliarspack")
public class FamiliarZombieVillager {
    /**
     * Builds the familiar's descriptor from fixed values and posts it on the mod event bus, so it
     * has to run while FMLJavaModLoadingContext is available.
     */
    public static void register() {
        IEventBus modEventBus = FMLJavaModLoadingContext.get().getModEventBus();
        modEventBus.post(new RegisterFamiliarEvent(
            new ResourceLocation("minecraftfamiliarspack", "familiar_zombie_villager"),
            ModEntityTypes.FAMILIAR_ZOMBIE_VILLAGER_ENTITY,
            "Rotshade, the Forsaken Merchant",
            FamiliarRarity.COMMON,
            30.0f,
            80,
            "Minecraft Pack",
            List.of(new ResourceLocation("minecraftfamiliarspack", "textures/entity/familiars/familiar_zombie_villager.png")),
            "familiar.minecraftfamiliarspack.FamiliarZombieVillager.description"
        ));
    }

    /**
     * Registered into ModEffects.MOB_EFFECTS on class initialisation; the id must match the
     * potionEffect string on unholyNourishment.
     */
    public static final RegistryObject<MobEffect> UNHOLY_NOURISHMENT = ModEffects.MOB_EFFECTS.register("unholy_nourishment",
        () -> new UnholyNourishmentEffect(MobEffectCategory.BENEFICIAL,
        0x916728,
        new ResourceLocation("minecraftfamiliarspack", "textures/mob_effect/" + "unholy_nourishment.png"), 0x916728));

    // Quest constants
    private static final String FORSAKEN_REDEMPTION_STRING = "Golden Apple on a Weakened Zombie Villager";
    private static final int QUEST_COLOR = 0x5C4033;
    /**
     * A target of 1 means the first successful interaction completes the quest.
     */
    private static final int FORSAKEN_REDEMPTION_TARGET = 1;

    private static final String QUEST_NAME = "forsakenRedemption";
    private static final ResourceLocation FAMILIAR_ID = new ResourceLocation("minecraftfamiliarspack", "familiar_zombie_villager");
    private static final String CUSTOM_MESSAGE = "The bargain is struck. {Name} walks the path of lucrative decay";

    /**
     * Sent only when the target and the held item both match but the effect check fails.
     */
    private static final String NO_WEAKNESS_MESSAGE = "The zombie villager needs to be weakened first.";

    // Ability constants
    private static final String UNHOLY_NOURISHMENT_STRING = "Unholy Nourishment";
    private static final int UNHOLY_NOURISHMENT_COLOR = 0x916728;

    /**
     * Any early return leaves the event uncancelled, so the right-click keeps its normal
     * behaviour.
     */
    @QuestCategory(value = "itemQuest", titleColor = QUEST_COLOR)
    @QuestProgress(targetInt = FORSAKEN_REDEMPTION_TARGET, currentInt = 0,
            targetString = FORSAKEN_REDEMPTION_STRING, String_IntxInt = true)
    @SubscribeEvent
    public static void forsakenRedemption(PlayerInteractEvent.EntityInteract event) {
        Player player = event.getPlayer();

        if (!FamiliarDataFactory.zInitializePreemptiveQuestChecks(player, QUEST_NAME)) return;

        if (!(event.getTarget() instanceof ZombieVillager zombieVillager)) {
            return;
        }

        // The event is passed along with the player, so the stack comes from the interaction
        // rather than from any fixed hand.
        ItemStack heldItem = MethodCreationFactory.getHeldItem(player, event);
        if (!heldItem.m_150930_(Items.f_42436_)) {
            return;
        }

        // The effect test comes after the item test, so clicking with another item never shows the
        // message.
        boolean isWeakened = zombieVillager.m_21023_(MobEffects.f_19613_);
        if (!isWeakened) {
            MethodCreationFactory.displayPlayerMessage(player, NO_WEAKNESS_MESSAGE, ChatFormatting.GRAY);
            return;
        }

        // The return value is ignored; the helper below is given the quest name and target and
        // checks progress itself.
        FamiliarDataFactory.zTRACKER_NoCompletion(player, QUEST_NAME, 1, FORSAKEN_REDEMPTION_TARGET);

        // Unlike the squid and zombie quests, the entity the player clicked is itself passed for
        // transformation.
        RitualCreationUtil.checkProgressAndtransformInteractedEntity(
            player,
            zombieVillager,
            QUEST_NAME,
            FORSAKEN_REDEMPTION_TARGET,
            "RitualZombieVillager",
            FAMILIAR_ID,
            ParticleTypes.f_123746_,
            SoundEvents.f_12644_,
            CUSTOM_MESSAGE
        );

        // Consumed only after the tracker and ritual calls; a stack of one leaves the hand empty
        // outside creative mode.
        MethodCreationFactory.consumeItemIfNotCreative(player, heldItem, 1);

        // Cancelling stops further handling of this right-click, and SUCCESS is what the
        // interaction reports instead.
        event.setCanceled(true);
        event.setCancellationResult(InteractionResult.SUCCESS);
    }

    /**
     * Uses literal values instead of named constants: duration Integer.MAX_VALUE, amplifier 0,
     * false, and display on, after the ability checks pass.
     */
    @AbilityCategory(value = "potion", potionEffect = "minecraftfamiliarspack:unholy_nourishment")
    @AbilityFormat(targetString = UNHOLY_NOURISHMENT_STRING, color = UNHOLY_NOURISHMENT_COLOR)
    public static void unholyNourishment(Player player) {
        if (!FamiliarDataFactory.zInitializePreemptiveAbilityChecks(player, "unholyNourishment")) return;

        EffectCreationFactory.applyPotionEffect(player, UNHOLY_NOURISHMENT.get(), Integer.MAX_VALUE,
                0, false, true);
    }
}
