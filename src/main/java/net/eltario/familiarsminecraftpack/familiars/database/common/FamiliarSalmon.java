/*
 * Defines the salmon familiar: register() posts its RegisterFamiliarEvent, and a static field
 * registers its effect. salmonHarvester handles ItemFishedEvent and adds one to the progress each
 * time the drops include the matching item. It shows particles at the bobber when progress
 * changes. Once the highest progress reaches SALMON_HARVESTER_TARGET and no "RitualSalmon" is
 * recorded for the player, it spawns a salmon just above the bobber and passes it to
 * RitualCreationUtil. anglersfortune applies the registered effect after its ability checks.
 */
package net.eltario.familiarsminecraftpack.familiars.database.common;

import java.util.List;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.Salmon;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.FishingHook;
import net.minecraft.world.item.Items;
import net.minecraftforge.event.entity.player.ItemFishedEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.RegistryObject;
import net.eltario.factory.EffectCreationFactory;
import net.eltario.factory.FamiliarDataFactory;
import net.eltario.factory.MethodCreationFactory;
import net.eltario.familiarsminecraftpack.effect.ModEffects;
import net.eltario.familiarsminecraftpack.effect.familiar.common.AnglersFortuneEffect;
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

@FamiliarsDefinition(familiarID = "familiarsminecraftpack:familiar_salmon", xpLevelCost = 20)
@Mod.EventBusSubscriber(modid = "familiarsminecraftpack")
public class FamiliarSalmon {

    /**
     * Smaller scale and offset than the other familiars: the pig uses 28 and 30, the rabbit 30 and
     * 30. These values go only to the registration event.
     */
    private static final float MENU_SCALE = 14f;
    private static final int MENU_Y_OFFSET = 12;
    private static final ResourceLocation FAMILIAR_ID = new ResourceLocation("familiarsminecraftpack", "familiar_salmon");
    private static final int ABILITY_COLOR = 0x00BFFF;


    public static void register() {
        IEventBus modEventBus = FMLJavaModLoadingContext.get().getModEventBus();
        modEventBus.post(new RegisterFamiliarEvent(
                FAMILIAR_ID,
                ModEntityTypes.FAMILIAR_SALMON_ENTITY,
                "Glissade, Swift of the Stream",
                FamiliarRarity.COMMON,
                MENU_SCALE,
                MENU_Y_OFFSET,
                "Minecraft Pack",
                List.of(
                        new ResourceLocation("familiarsminecraftpack", "textures/entity/familiars/familiar_salmon.png")
                ),
                "familiar.familiarsminecraftpack.FamiliarSalmon.description"
        ));
    }

    /**
     * Effect creation is deferred by the supplier. ANGLERS_FORTUNE_EFFECT.get() requires the
     * deferred register to have fired.
     */
    public static final RegistryObject<MobEffect> ANGLERS_FORTUNE_EFFECT = ModEffects.MOB_EFFECTS.register("anglers_fortune",
            () -> new AnglersFortuneEffect(MobEffectCategory.BENEFICIAL, ABILITY_COLOR,
                    new ResourceLocation("familiarsminecraftpack", "textures/mob_effect/anglers_fortune.png"),
                    0x00BFFF));

    /**
     * Quest key used by the pre-check, the tracker, the progress lookup and the ritual call.
     * Changing it separates the quest from any stored progress.
     */
    private static final String QUEST_NAME = "salmonHarvester";
    private static final int SALMON_HARVESTER_TARGET = 5;
    private static final int QUEST_COLOR = 0x1E90FF;
    private static final String CUSTOM_MESSAGE = "The stream falls silent... {Name} answers in rhythm.";

    @FamiliarsDefinition(questUnlocksFamiliar = true, xpLevelCost = 20)
    @QuestCategory(value = "fishQuest", titleColor = QUEST_COLOR)
    @QuestProgress(targetInt = SALMON_HARVESTER_TARGET)
    @SubscribeEvent
    public static void salmonHarvester(ItemFishedEvent event) {
        Player player = event.getPlayer();
        if (!FamiliarDataFactory.zInitializePreemptiveQuestChecks(player, QUEST_NAME)) return;

        // One catch counts once however many matching stacks it yields. A catch with two matching
        // stacks still adds only 1.
        if (!event.getDrops().stream().anyMatch(stack -> stack.m_150930_(Items.f_42527_))) return;

        // The bobber's position is the anchor for both the particle burst and the spawned salmon.
        FishingHook bobber = event.getHookEntity();
        ServerLevel serverLevel = MethodCreationFactory.getServerLevel(player);

        // Adds 1 toward a maximum of SALMON_HARVESTER_TARGET. Particles need both a reported
        // change and a non-null server level.
        boolean progressUpdated = FamiliarDataFactory.zTRACKER_NoCompletion(player, QUEST_NAME, 1, SALMON_HARVESTER_TARGET);

        if (progressUpdated && serverLevel != null) {
            EffectCreationFactory.createParticleExplosion(serverLevel, bobber.m_20182_(), ParticleTypes.f_123769_, 8);
        }

        // Checked on every matching catch, so a catch after the target can still spawn the salmon
        // if none is recorded yet.
        int currentProgress = FamiliarDataFactory.getHighestQuestProgress(player, QUEST_NAME);
        // Spawn a ritual salmon at the bobber only if this player has none yet
        if (currentProgress >= SALMON_HARVESTER_TARGET
                && RitualEntityHelper.getRitualEntityUUID(player, "RitualSalmon") == null) {
            // Null from creation skips the spawn and the ritual call.
            Salmon ritualSalmon = EntityType.f_20519_.m_20615_(player.f_19853_);
            if (ritualSalmon != null) {
                // Raised 0.1 above the bobber's Y; it is added to the level before the utility
                // transforms it.
                ritualSalmon.m_6034_(bobber.m_20185_(), bobber.m_20186_() + 0.1, bobber.m_20189_());
                player.f_19853_.m_7967_(ritualSalmon);
                // "RitualSalmon" must equal the key in the lookup above, or each later catch would
                // spawn another salmon.
                RitualCreationUtil.checkProgressAndtransformCreatedEntity(player, ritualSalmon, QUEST_NAME, SALMON_HARVESTER_TARGET,
                        "RitualSalmon", FAMILIAR_ID, ParticleTypes.f_123769_, SoundEvents.f_12329_,
                        CUSTOM_MESSAGE);
            }

        }
    }

    private static final int EFFECT_AMPLIFIER = 0;
    @FamiliarsDefinition(abilitySlot = 1)
    @AbilityCategory(value = "potion", potionEffect = "familiarsminecraftpack:anglers_fortune", amplifier = EFFECT_AMPLIFIER)
    @AbilityFormat(color = ABILITY_COLOR)
    public static void anglersfortune(Player player) {
        if (!FamiliarDataFactory.zInitializePreemptiveAbilityChecks(player, "anglersfortune")) return;
        // Integer.MAX_VALUE duration with EFFECT_AMPLIFIER 0, matching the amplifier declared in
        // @AbilityCategory.
        EffectCreationFactory.applyPotionEffect(player, ANGLERS_FORTUNE_EFFECT.get(), Integer.MAX_VALUE, EFFECT_AMPLIFIER, false, true);
    }
}
