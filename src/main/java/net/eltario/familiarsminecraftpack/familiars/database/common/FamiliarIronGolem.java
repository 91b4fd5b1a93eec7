/*
 * Defines the iron golem familiar. register() posts its RegisterFamiliarEvent, and
 * IRON_RESISTANCE_EFFECT registers an IronResistanceEffect in ModEffects.MOB_EFFECTS. The
 * ironHeart handler counts iron-ingot interactions with damaged iron golems toward QUEST_TARGET
 * and passes every such golem to RitualCreationUtil with the target. ironResistance is the
 * unlocked potion ability that applies the effect at EFFECT_AMPLIFIER.
 */
package net.eltario.familiarsminecraftpack.familiars.database.common;

import java.util.List;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.animal.IronGolem;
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
import net.eltario.familiarsminecraftpack.effect.familiar.common.IronResistanceEffect;
import net.eltario.familiarsminecraftpack.entity.ModEntityTypes;
import net.eltario.familiarsminecraftpack.familiars.helper.ritual.RitualCreationUtil;
import net.eltario.familiarsreimaginedapi.familiars.api.RegisterFamiliarEvent;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.AbilityCategory;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.AbilityFormat;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.FamiliarsDefinition;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.QuestCategory;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.QuestProgress;
import net.eltario.familiarsreimaginedapi.familiars.util.enums.FamiliarRarity;

@FamiliarsDefinition(familiarID = "familiarsminecraftpack:familiar_iron_golem", xpLevelCost = 20)
@Mod.EventBusSubscriber(modid = "familiarsminecraftpack")
public class FamiliarIronGolem {
    private static final float MENU_SCALE = 30f;
    private static final int MENU_Y_OFFSET = 74;
    private static final ResourceLocation FAMILIAR_ID = new ResourceLocation("familiarsminecraftpack",
            "familiar_iron_golem");
    private static final int ABILITY_COLOR = 0x8B8B8B;

    public static void register() {
        IEventBus modEventBus = FMLJavaModLoadingContext.get().getModEventBus();
        modEventBus.post(new RegisterFamiliarEvent(
                FAMILIAR_ID,
                ModEntityTypes.FAMILIAR_IRON_GOLEM_ENTITY,
                "Ironheart, Sentinel of the Forge",
                FamiliarRarity.COMMON,
                MENU_SCALE,
                MENU_Y_OFFSET,
                "Minecraft Pack",
                List.of(new ResourceLocation("familiarsminecraftpack",
                        "textures/entity/familiars/familiar_iron_golem.png")),
                "familiar.familiarsminecraftpack.FamiliarIronGolem.description"
        ));
    }

    /**
     * The supplier runs when the deferred register fires, so get() is valid only after
     * registration.
     */
    public static final RegistryObject<MobEffect> IRON_RESISTANCE_EFFECT = ModEffects.MOB_EFFECTS.register(
            "iron_resistance",
            () -> new IronResistanceEffect(MobEffectCategory.BENEFICIAL, ABILITY_COLOR,
                    new ResourceLocation("familiarsminecraftpack", "textures/mob_effect/iron_resistance.png"), ABILITY_COLOR)
    );

    /**
     * Key shared by the pre-checks, the tracker and the ritual call.
     */
    private static final String QUEST_ID = "ironHeart";
    private static final int QUEST_TARGET = 5;
    private static final int QUEST_COLOR = 0x8B8B8B;
    /**
     * Tag passed to the ritual utility, matching the "RitualCow" and "RitualHusk" pattern of the
     * other familiars.
     */
    private static final String RITUAL_TAG = "RitualIronGolem";
    private static final String CUSTOM_MESSAGE = "The rite is complete. {Name} awakens, a titan reborn to stand at your side.";
    private static final int EFFECT_AMPLIFIER = 0;

    /**
     * Fires on every player-entity interaction; filters run from cheapest to most specific before
     * any progress is written.
     */
    @FamiliarsDefinition(questUnlocksFamiliar = true, xpLevelCost = 20)
    @QuestCategory(value = "interactionQuest", titleColor = QUEST_COLOR)
    @QuestProgress(targetInt = QUEST_TARGET)
    @SubscribeEvent
    public static void ironHeart(PlayerInteractEvent.EntityInteract event) {
        Player player = event.getPlayer();
        // Returns on the client side first, so the quest checks and tracking below run only on the
        // server side.
        if (MethodCreationFactory.isClientSide(player)) return;
        if (!FamiliarDataFactory.zInitializePreemptiveQuestChecks(player, QUEST_ID)) return;

        if (!(event.getTarget() instanceof IronGolem golem)) return;

        ItemStack heldItem = MethodCreationFactory.getHeldItem(player, event);
        // Fetched before the item test and may be null; only the particle step depends on it, so
        // tracking and the ritual still run without it.
        ServerLevel serverLevel = MethodCreationFactory.getServerLevel(player);

        // Only repairing a damaged golem with an iron ingot counts
        if (heldItem.m_41720_() == Items.f_42416_ && golem.m_21223_() < golem.m_21233_()) {
            // Adds 1 toward QUEST_TARGET only for a qualifying repair; the flag gates the
            // particles alone.
            boolean progressUpdated = FamiliarDataFactory.zTRACKER_NoCompletion(player, QUEST_ID, 1, QUEST_TARGET);

            if (progressUpdated && serverLevel != null) {
                EffectCreationFactory.createParticleExplosion(serverLevel, golem.m_20182_().m_82520_(0.0, 1.0, 0.0),
                        ParticleTypes.f_123797_, 8);
            }

            // Called on every qualifying repair whether or not progress changed, with QUEST_TARGET
            // passed along. Unlike the cow and husk handlers, no progress is read here before the
            // ritual call.
            RitualCreationUtil.checkProgressAndtransformInteractedEntity(player, golem, QUEST_ID, QUEST_TARGET, RITUAL_TAG, FAMILIAR_ID,
                    ParticleTypes.f_123797_, SoundEvents.f_12009_, CUSTOM_MESSAGE);
        }
    }

    /**
     * Potion ability in slot 1. The annotation names the effect and amplifier that the method
     * applies itself.
     */
    @FamiliarsDefinition(abilitySlot = 1)
    @AbilityCategory(value = "potion", potionEffect = "familiarsminecraftpack:iron_resistance", amplifier = EFFECT_AMPLIFIER)
    @AbilityFormat(color = ABILITY_COLOR)
    public static void ironResistance(Player player) {
        if (!FamiliarDataFactory.zInitializePreemptiveAbilityChecks(player, "ironResistance")) return;

        // Reapplied on each call that passes the pre-checks, with Integer.MAX_VALUE duration and
        // the same EFFECT_AMPLIFIER as the annotation.
        EffectCreationFactory.applyPotionEffect(player, IRON_RESISTANCE_EFFECT.get(), Integer.MAX_VALUE, EFFECT_AMPLIFIER, false, true);
    }
}
