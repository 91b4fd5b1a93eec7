/*
 * Defines the cow familiar. register() posts its RegisterFamiliarEvent on the mod event bus and
 * registers the class metadata, and MILK_PROVISION registers the effect through
 * ModEffects.MOB_EFFECTS. The dailyMilking handler counts cow interactions made while holding
 * Items.f_42446_ toward a per-player quest. Once stored progress reaches DAILY_MILKING_TARGET, it
 * hands the cow to RitualCreationUtil to schedule the transformation. After unlock, milkProvision
 * is a hotkey ability that swaps one item for another, and milkProvisionVisual, linked to it as
 * its primed ability, keeps the MILK_PROVISION icon in step with the shared "milkProvision"
 * cooldown.
 */
package net.eltario.familiarsminecraftpack.familiars.database.common;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.animal.Cow;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.RegistryObject;
import net.eltario.factory.CooldownFactory;
import net.eltario.factory.EffectCreationFactory;
import net.eltario.factory.FamiliarDataFactory;
import net.eltario.factory.MethodCreationFactory;
import net.eltario.familiarsminecraftpack.effect.ModEffects;
import net.eltario.familiarsminecraftpack.entity.ModEntityTypes;
import net.eltario.familiarsminecraftpack.familiars.helper.ritual.RitualCreationUtil;
import net.eltario.familiarsreimaginedapi.effect.BaseEmptyEffect;
import net.eltario.familiarsreimaginedapi.familiars.api.FamiliarMetadataRegistration;
import net.eltario.familiarsreimaginedapi.familiars.api.RegisterFamiliarEvent;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.AbilityCategory;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.AbilityFormat;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.FamiliarsDefinition;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.LinkedAbilities;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.QuestCategory;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.QuestProgress;
import net.eltario.familiarsreimaginedapi.familiars.util.enums.FamiliarRarity;

@FamiliarsDefinition(familiarID = "familiarsminecraftpack:familiar_cow", xpLevelCost = 20)
@Mod.EventBusSubscriber(modid = "familiarsminecraftpack")
public class FamiliarCow {
    private static final float MENU_SCALE = 30f;
    private static final int MENU_Y_OFFSET = 60;
    /**
     * Same ID as the familiarID in the class annotation; both the progress lookup and the ritual
     * call key on it.
     */
    private static final ResourceLocation FAMILIAR_ID = new ResourceLocation("familiarsminecraftpack", "familiar_cow");
    private static final int ABILITY_COLOR = 0xFFFACD;

    /**
     * Builds the menu entry into one RegisterFamiliarEvent: display name, COMMON rarity,
     * MENU_SCALE, MENU_Y_OFFSET, pack name, a single texture and a translation key. It posts that
     * event on the mod event bus and then hands the annotated class to
     * FamiliarMetadataRegistration.
     */
    public static void register() {
        IEventBus modEventBus = FMLJavaModLoadingContext.get().getModEventBus();
        modEventBus.post(new RegisterFamiliarEvent(
                FAMILIAR_ID,
                ModEntityTypes.FAMILIAR_COW_ENTITY,
                "Steadfast Maerna",
                FamiliarRarity.COMMON,
                MENU_SCALE,
                MENU_Y_OFFSET,
                "Minecraft Pack",
                List.of(
                        new ResourceLocation("familiarsminecraftpack", "textures/entity/familiars/familiar_cow.png")
                ),
                "familiar.familiarsminecraftpack.FamiliarCow.description"
        ));
        FamiliarMetadataRegistration.registerBothTypes(FamiliarCow.class);
    }

    /**
     * The supplier runs only when the deferred register fires, so MILK_PROVISION.get() is valid
     * only after registration; every get() below happens inside event or ability calls.
     */
    public static final RegistryObject<MobEffect> MILK_PROVISION = ModEffects.MOB_EFFECTS.register(
            "milk_provision",
            () -> new BaseEmptyEffect(MobEffectCategory.BENEFICIAL, ABILITY_COLOR,
                    new ResourceLocation("familiarsminecraftpack", "textures/mob_effect/milk_provision.png"), ABILITY_COLOR)
    );

    /**
     * One key shared by the pre-checks, the tracker, the progress lookup and the ritual call, so
     * all four address the same quest record.
     */
    private static final String QUEST_NAME = "dailyMilking";
    private static final int DAILY_MILKING_TARGET = 5;
    private static final int QUEST_COLOR = 0x32CD32;
    private static final String CUSTOM_MESSAGE = "Your care is appreciated. {Name} deems you trustworthy.";
    private static final int MILK_PROVISION_COOLDOWN = 200;

    /**
     * Fires for every player-entity interaction, so each filter returns as early as it can. The
     * quest pre-checks come first, then the target and held-item tests.
     */
    @FamiliarsDefinition(questUnlocksFamiliar = true, xpLevelCost = 20)
    @QuestCategory(value = "interactionQuest", titleColor = QUEST_COLOR)
    @QuestProgress(targetInt = DAILY_MILKING_TARGET)
    @SubscribeEvent
    public static void dailyMilking(PlayerInteractEvent.EntityInteract event) {
        Player player = event.getPlayer();
        if (!FamiliarDataFactory.zInitializePreemptiveQuestChecks(player, QUEST_NAME)) return;

        if (!(event.getTarget() instanceof Cow cow)) return;

        ItemStack heldItem = MethodCreationFactory.getHeldItem(player, event);
        // Compares the item of the stack from getHeldItem, which is given the event as well as the
        // player, against Items.f_42446_; any other item ends the handler without touching
        // progress.
        if (heldItem.m_41720_() != Items.f_42446_) return;

        // The returned flag gates both the particles and the ritual, so an interaction the tracker
        // does not count triggers neither.
        boolean progressUpdated = FamiliarDataFactory.zTRACKER_NoCompletion(player, QUEST_NAME, 1, DAILY_MILKING_TARGET);

        if (progressUpdated) {
            ServerLevel level = MethodCreationFactory.getServerLevel(player);
            if (level != null) {
                // Particles go at the cow's position from m_20182_(), shifted by (0.0, 0.5, 0.0),
                // and are skipped when no ServerLevel is available.
                EffectCreationFactory.createParticleExplosion(level, cow.m_20182_().m_82520_(0.0, 0.5, 0.0),
                        ParticleTypes.f_123754_, 6);
            }

            // Progress is re-read from storage rather than counted locally. For example, the fifth
            // counted milking yields 5 >= 5 and schedules the ritual, while the fourth yields 4
            // and does nothing more.
            int currentProgress = FamiliarDataFactory.getQuestProgress(player.m_142081_(), FAMILIAR_ID, QUEST_NAME);
            if (currentProgress >= DAILY_MILKING_TARGET) {
                // Passes the interacted cow itself, the "RitualCow" tag, a particle, a sound and
                // CUSTOM_MESSAGE, whose {Name} placeholder is left for the utility to fill.
                RitualCreationUtil.checkProgressAndscheduleDelayedTransformation(player, cow, QUEST_NAME, DAILY_MILKING_TARGET, "RitualCow", FAMILIAR_ID,
                        ParticleTypes.f_123748_, SoundEvents.f_11830_, CUSTOM_MESSAGE);
            }
        }
    }

    /**
     * Hotkey ability in slot 1. The cooldown comes from the annotation, and the linked
     * "milkProvisionVisual" shows its ready state.
     */
    @FamiliarsDefinition(abilitySlot = 1)
    @AbilityCategory(value = "hotkey", cooldown = MILK_PROVISION_COOLDOWN)
    @LinkedAbilities(primed = "milkProvisionVisual")
    @AbilityFormat(color = ABILITY_COLOR)
    public static void milkProvision(Player player) {
        // The same "milkProvision" key is checked by CooldownFactory in the visual method, so both
        // sides must keep this exact string.
        if (!FamiliarDataFactory.zInitializePreemptiveAbilityChecks(player, "milkProvision")) return;

        ServerLevel level = MethodCreationFactory.getServerLevel(player);
        if (level == null) return;

        // Asks exchangeItems to trade one Items.f_42446_ for Items.f_42455_ with amount 1.
        // Particles and sound follow only when it reports success, and a chat hint is shown
        // otherwise.
        if (EffectCreationFactory.exchangeItems(player, new ItemStack(Items.f_42446_), new ItemStack(Items.f_42455_), 1)) {
            EffectCreationFactory.createParticleExplosion(level, player.m_20182_().m_82520_(0.0, 1.0, 0.0),
                    ParticleTypes.f_123754_, 6);
            MethodCreationFactory.playSound(player, SoundEvents.f_11833_, 0.5f, 1.2f);
        } else {
            MethodCreationFactory.displayPlayerMessage(player, "You need an empty bucket to collect milk!", ChatFormatting.DARK_AQUA);
        }
    }

    // The effect icon shows while the ability is ready and is removed while it is on cooldown
    @AbilityCategory(value = "potion", potionEffect = "familiarsminecraftpack:milk_provision", ticking = true)
    public static void milkProvisionVisual(Player player) {
        if (!FamiliarDataFactory.zInitializePreemptiveAbilityChecks(player, "milkProvision")) return;
        // Gated by shouldProcessTick with argument 5, so the cooldown and effect checks below run
        // only on the calls it lets through.
        if (!MethodCreationFactory.shouldProcessTick(player, 5)) return;

        boolean isOnCooldown = CooldownFactory.isOnCooldown(player, "milkProvision");
        boolean hasEffect = player.m_21023_(MILK_PROVISION.get());

        // Only the two mismatched states act. When the ability is ready and the icon is already
        // shown, or it is cooling down with no icon, nothing changes, so the effect is not
        // reapplied on every pass.
        if (!isOnCooldown && !hasEffect) {
            // Integer.MAX_VALUE duration at amplifier 0 keeps the icon until the branch below
            // removes it once a cooldown starts.
            EffectCreationFactory.applyPotionEffect(player, MILK_PROVISION.get(), Integer.MAX_VALUE, 0, false, true);
        } else if (isOnCooldown && hasEffect) {
            player.m_21195_(MILK_PROVISION.get());
        }
    }
}
