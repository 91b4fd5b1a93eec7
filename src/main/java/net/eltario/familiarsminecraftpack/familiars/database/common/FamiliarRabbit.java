/*
 * Defines the rabbit familiar: register() posts a RegisterFamiliarEvent with one familiar texture
 * plus four vanilla rabbit textures, and a static field registers its effect. haresBond handles
 * player–entity interactions. Each rabbit fed with one of two accepted items adds one to the quest
 * progress, and a static UUID set makes sure each rabbit counts at most once. Once the highest
 * progress reaches HARES_BOND_TARGET, the rabbit being interacted with is passed to
 * RitualCreationUtil and the interaction is cancelled. haresAgility applies the effect when its
 * ability checks pass.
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
import net.minecraft.world.entity.animal.Rabbit;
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
import net.eltario.familiarsminecraftpack.effect.familiar.common.HaresAgilityEffect;
import net.eltario.familiarsminecraftpack.entity.ModEntityTypes;
import net.eltario.familiarsminecraftpack.familiars.helper.ritual.RitualCreationUtil;
import net.eltario.familiarsreimaginedapi.familiars.api.RegisterFamiliarEvent;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.AbilityCategory;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.AbilityFormat;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.FamiliarsDefinition;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.QuestCategory;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.QuestProgress;
import net.eltario.familiarsreimaginedapi.familiars.util.enums.FamiliarRarity;

@FamiliarsDefinition(familiarID = "familiarsminecraftpack:familiar_rabbit", xpLevelCost = 20)
@Mod.EventBusSubscriber(modid = "familiarsminecraftpack")
public class FamiliarRabbit {

    private static final float MENU_SCALE = 30f;
    private static final int MENU_Y_OFFSET = 30;
    private static final ResourceLocation FAMILIAR_ID = new ResourceLocation("familiarsminecraftpack", "familiar_rabbit");
    private static final int ABILITY_COLOR = 0xF4A460;


    /**
     * Posts to the mod event bus. The texture list holds five entries, with the familiar's own
     * texture first.
     */
    public static void register() {
        IEventBus modEventBus = FMLJavaModLoadingContext.get().getModEventBus();
        modEventBus.post(new RegisterFamiliarEvent(
                FAMILIAR_ID,
                ModEntityTypes.FAMILIAR_RABBIT_ENTITY,
                "Quickspring of the Bramble",
                FamiliarRarity.COMMON,
                MENU_SCALE,
                MENU_Y_OFFSET,
                "Minecraft Pack",
                List.of(
                        new ResourceLocation("familiarsminecraftpack", "textures/entity/familiars/familiar_rabbit.png"),
                        new ResourceLocation("minecraft", "textures/entity/rabbit/brown.png"),
                        new ResourceLocation("minecraft", "textures/entity/rabbit/white.png"),
                        new ResourceLocation("minecraft", "textures/entity/rabbit/black.png"),
                        new ResourceLocation("minecraft", "textures/entity/rabbit/gold.png")
                ),
                "familiar.familiarsminecraftpack.FamiliarRabbit.description"
        ));
    }

    /**
     * The supplier is deferred until the effect register fires. HARES_AGILITY_EFFECT.get() in
     * haresAgility depends on that having happened.
     */
    public static final RegistryObject<MobEffect> HARES_AGILITY_EFFECT = ModEffects.MOB_EFFECTS.register("hares_agility",
            () -> new HaresAgilityEffect(MobEffectCategory.BENEFICIAL, ABILITY_COLOR,
                    new ResourceLocation("familiarsminecraftpack", "textures/mob_effect/hares_agility.png"),
                    0xF4A460));


    /**
     * Key shared by the quest pre-check, the tracker, the progress lookup and the ritual call.
     * Stored progress is found under this exact string.
     */
    private static final String QUEST_NAME = "haresBond";
    private static final int HARES_BOND_TARGET = 5;
    private static final int QUEST_COLOR = 0xFFD700;
    private static final String CUSTOM_MESSAGE = "From bramble to bond, {Name} leaps into your legend.";
    // Rabbits already fed, so each one counts only once
    private static final Set<UUID> fedRabbits = new HashSet<>();

    @FamiliarsDefinition(questUnlocksFamiliar = true, xpLevelCost = 20)
    @QuestCategory(value = "interactionQuest", titleColor = QUEST_COLOR)
    @QuestProgress(targetInt = HARES_BOND_TARGET)
    @SubscribeEvent
    public static void haresBond(PlayerInteractEvent.EntityInteract event) {
        Player player = event.getPlayer();
        // Runs before the target is inspected, so a failed pre-check skips the rabbit handling
        // entirely.
        if (!FamiliarDataFactory.zInitializePreemptiveQuestChecks(player, QUEST_NAME)) return;

        if (event.getTarget() instanceof Rabbit rabbit) {
            // The helper chooses the stack using the event, presumably the hand the event reports.
            ItemStack heldItem = MethodCreationFactory.getHeldItem(player, event);
            // Continues only if the stack matches one of the two accepted items. With any other
            // item, neither progress nor the ritual is reached.
            if (!heldItem.m_150930_(Items.f_42619_) && !heldItem.m_150930_(Items.f_41939_)) return;

            // Set.add returns false for a UUID already present. A second feeding of the same
            // rabbit adds no progress and consumes no item.
            if (fedRabbits.add(rabbit.m_142081_())) {
                boolean progressUpdated = FamiliarDataFactory.zTRACKER_NoCompletion(player, QUEST_NAME, 1, HARES_BOND_TARGET);
                // Consumed whenever the rabbit is new to the set, even if the tracker made no
                // change because progress was already at the target.
                MethodCreationFactory.consumeItemIfNotCreative(player, heldItem, 1);
                if (progressUpdated) {
                    ServerLevel serverLevel = MethodCreationFactory.getServerLevel(player);
                    if (serverLevel != null) {
                        EffectCreationFactory.createParticleExplosion(serverLevel, rabbit.m_20182_().m_82520_(0.0, 0.5, 0.0), ParticleTypes.f_123750_, 8);
                    }
                }
            }

            // Unlike the counting branch, this runs even for a rabbit already in the set. After
            // five distinct feedings, interacting with any rabbit while holding an accepted item
            // reaches the ritual.
            int progress = FamiliarDataFactory.getHighestQuestProgress(player, QUEST_NAME);
            if (progress >= HARES_BOND_TARGET) {
                // Transforms the rabbit being interacted with rather than spawning a new one,
                // keyed by "RitualRabbit".
                RitualCreationUtil.checkProgressAndtransformInteractedEntity(player, rabbit, QUEST_NAME, HARES_BOND_TARGET, "RitualRabbit",
                        FAMILIAR_ID, ParticleTypes.f_123748_, SoundEvents.f_12353_, CUSTOM_MESSAGE);
                // Cancelling with SUCCESS reports the interaction as handled, so Forge skips the
                // default interaction handling for this click.
                event.setCanceled(true);
                event.setCancellationResult(InteractionResult.SUCCESS);
            }
        }
    }

    private static final int EFFECT_AMPLIFIER = 0;
    @FamiliarsDefinition(abilitySlot = 1)
    @AbilityCategory(value = "potion", potionEffect = "familiarsminecraftpack:hares_agility", amplifier = EFFECT_AMPLIFIER)
    @AbilityFormat(color = ABILITY_COLOR)
    public static void haresAgility(Player player) {
        // The ability name string must match what the pre-check expects for this familiar.
        if (!FamiliarDataFactory.zInitializePreemptiveAbilityChecks(player, "haresAgility")) return;
        EffectCreationFactory.applyPotionEffect(player, HARES_AGILITY_EFFECT.get(), Integer.MAX_VALUE, EFFECT_AMPLIFIER, false, true);
    }
}
