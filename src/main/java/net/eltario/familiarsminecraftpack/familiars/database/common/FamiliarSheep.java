/*
 * Defines the Woolwisp sheep familiar and its unlock quest. register() announces the familiar on
 * the mod event bus, and FLEECE_FALL adds its effect to the mod's effect registry. woolGatherer
 * handles every player-entity interaction, counts the qualifying ones on sheep, and once progress
 * reaches WOOL_GATHERER_TARGET hands that sheep to RitualCreationUtil as the "RitualSheep".
 * fleeceFall applies the registered effect once the ability checks pass. The annotations carry the
 * ids, costs, targets and colours, so the constants they read must stay compile-time constants
 * that the method bodies share.
 */
package net.eltario.familiarsminecraftpack.familiars.database.common;

import java.util.List;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.animal.Sheep;
import net.minecraft.world.entity.player.Player;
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
import net.eltario.familiarsminecraftpack.effect.familiar.common.FleeceFallEffect;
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

@FamiliarsDefinition(
        familiarID = "familiarsminecraftpack" + ":familiar_sheep",
        xpLevelCost = 20
)
@Mod.EventBusSubscriber(modid = "familiarsminecraftpack")
public class FamiliarSheep {
    /**
     * Posts a single RegisterFamiliarEvent for FAMILIAR_ID; the description key is joined at
     * compile time into "familiar.familiarsminecraftpack.FamiliarSheep.description".
     */
    public static void register() {
        IEventBus modEventBus = FMLJavaModLoadingContext.get().getModEventBus();

        modEventBus.post(new RegisterFamiliarEvent(
                FAMILIAR_ID, ModEntityTypes.FAMILIAR_SHEEP_ENTITY,
                "Woolwisp, Guardian of the Pasture",
                FamiliarRarity.COMMON,
                30f, 55, "Minecraft Pack",
                List.of(new ResourceLocation("familiarsminecraftpack", "textures/entity/familiars/familiar_sheep.png")),
                "familiar" + "." + "familiarsminecraftpack" + ".FamiliarSheep" + "." + "description"
        ));
    }

    /**
     * The supplier runs only when the registry fills, and ABILITY_COLOR is a constant inlined by
     * the compiler, so declaring it lower in the class does not matter. fleeceFall calls get(), so
     * the registry must be filled before the ability runs, and the annotation's potionEffect id
     * repeats this "fleece_fall" name.
     */
    public static final RegistryObject<MobEffect> FLEECE_FALL = ModEffects.MOB_EFFECTS.register("fleece_fall",
            () -> new FleeceFallEffect(MobEffectCategory.BENEFICIAL, FamiliarSheep.ABILITY_COLOR, new ResourceLocation("familiarsminecraftpack", "textures/mob_effect/fleece_fall.png"), FamiliarSheep.ABILITY_COLOR));

    /* METADATA */
    private static final ResourceLocation FAMILIAR_ID = new ResourceLocation("familiarsminecraftpack", "familiar_sheep");

    /* CONSTS */
    private static final String QUEST_NAME = "woolGatherer";
    /**
     * Used both in the QuestProgress annotation and in the tracker and ritual calls, so a single
     * edit changes the displayed target and the real threshold together.
     */
    private static final int WOOL_GATHERER_TARGET = 5;
    private static final int QUEST_COLOR = 0xF0E68C;
    /**
     * "{Name}" stays in the text as written and is handed unchanged to the ritual call.
     */
    private static final String CUSTOM_MESSAGE = "The wilds have answered. {Name} returns in fleece and spirit.";
    private static final int ABILITY_COLOR = 0x4682B4;
    /**
     * An amplifier of 0 is the effect's first level; the AbilityCategory annotation and
     * applyPotionEffect both read this value.
     */
    private static final int EFFECT_AMPLIFIER = 0;

    @FamiliarsDefinition(questUnlocksFamiliar = true, xpLevelCost = 20)
    @QuestCategory(value = "interactionQuest", titleColor = QUEST_COLOR)
    @QuestProgress(targetInt = WOOL_GATHERER_TARGET)
    @SubscribeEvent
    public static void woolGatherer(PlayerInteractEvent.EntityInteract event) {
        Player player = event.getPlayer();
        // Leaves at once when the shared quest gate for "woolGatherer" refuses this player, before
        // the target entity is looked at.
        if (!FamiliarDataFactory.zInitializePreemptiveQuestChecks(player, QUEST_NAME)) {
            return;
        }

        // Counts the interaction only when the target is a Sheep and the checks on the player's
        // item and on that sheep all pass; any other entity is ignored.
        if (event.getTarget() instanceof Sheep targetSheep &&
                player.m_21205_().m_150930_(Items.f_42574_) &&
                !targetSheep.m_29875_() && targetSheep.m_6220_()) {
            // Adds a step of 1 toward the target of 5; the returned flag only decides whether
            // particles are shown, and the ritual check below runs either way.
            boolean progressUpdated = FamiliarDataFactory.zTRACKER_NoCompletion(player, QUEST_NAME, 1, WOOL_GATHERER_TARGET);
            if (progressUpdated) {
                ServerLevel serverLevel = MethodCreationFactory.getServerLevel(player);
                if (serverLevel != null) {
                    // Skips the particles when no server level is returned; the burst is drawn at
                    // the sheep's position with the offsets 0, 0.5, 0.
                    EffectCreationFactory.createParticleExplosion(serverLevel, targetSheep.m_20182_().m_82520_(0, 0.5, 0), ParticleTypes.f_123796_, 8); // Shear Effect
                }
            }

            // Progress is read again after the update, so the interaction that brings it to 5 goes
            // straight on to the ritual within the same event.
            int currentProgress = FamiliarDataFactory.getHighestQuestProgress(player, QUEST_NAME);
            // No second ritual is started while a "RitualSheep" UUID is still recorded for this
            // player; the interacted sheep itself becomes the ritual entity.
            if (currentProgress >= WOOL_GATHERER_TARGET && RitualEntityHelper.getRitualEntityUUID(player, "RitualSheep") == null) {
                RitualCreationUtil.checkProgressAndtransformInteractedEntity(player, targetSheep, QUEST_NAME, WOOL_GATHERER_TARGET, "RitualSheep", FAMILIAR_ID, ParticleTypes.f_123749_, SoundEvents.f_12341_, CUSTOM_MESSAGE); // Ritual Effects
            }
        }
    }

    @FamiliarsDefinition(abilitySlot = 1)
    @AbilityCategory(value = "potion", potionEffect = "familiarsminecraftpack" + ":fleece_fall", amplifier = EFFECT_AMPLIFIER)
    @AbilityFormat(color = ABILITY_COLOR)
    public static void fleeceFall(Player player) {
        if (!FamiliarDataFactory.zInitializePreemptiveAbilityChecks(player, "fleeceFall")) return;

        // Passes Integer.MAX_VALUE and EFFECT_AMPLIFIER; the visibility flags false and true are
        // handed on as given.
        EffectCreationFactory.applyPotionEffect(player, FLEECE_FALL.get(), Integer.MAX_VALUE, EFFECT_AMPLIFIER, false, true);
    }
}
