/*
 * Defines the Umbra familiar: its registration, the SHADEBOUND_EYES effect, a tick-driven quest
 * that unlocks it, and a slot-1 potion ability. On each player tick the quest passes through a
 * series of gates: preemptive checks, a 20-tick interval, a darkness test, and a search for bats
 * within 10 blocks. It then adds 1 toward 15. When the tracker reports a trigger, the closest
 * non-ritual bat glows and bursts particles, and the ritual helper may turn a bat into the
 * familiar. Per-player progress lives in FamiliarDataFactory, not in this class.
 */
package net.eltario.familiarsminecraftpack.familiars.database.common;

import java.util.List;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.ambient.Bat;
import net.minecraft.world.entity.player.Player;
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
import net.eltario.familiarsminecraftpack.effect.familiar.common.ShadeboundEyesEffect;
import net.eltario.familiarsminecraftpack.entity.ModEntityTypes;
import net.eltario.familiarsminecraftpack.familiars.helper.ritual.RitualCreationUtil;
import net.eltario.familiarsreimaginedapi.familiars.api.RegisterFamiliarEvent;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.AbilityCategory;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.AbilityFormat;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.FamiliarsDefinition;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.QuestCategory;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.QuestProgress;
import net.eltario.familiarsreimaginedapi.familiars.util.enums.FamiliarRarity;

@FamiliarsDefinition(familiarID = "familiarsminecraftpack:familiar_bat", xpLevelCost = 20)
@Mod.EventBusSubscriber(modid = "familiarsminecraftpack")
public class FamiliarBat
{
    /**
     * Carries the same id as the class annotation's familiarID string. It is used both for
     * registration and to tag the ritual transform.
     */
    private static final ResourceLocation FAMILIAR_ID = new ResourceLocation("familiarsminecraftpack", "familiar_bat");
    private static final String FAMILIAR_NAME = "Umbra, Vision of the Veil";
    private static final FamiliarRarity RARITY = FamiliarRarity.COMMON;
    private static final float MENU_SCALE = 20f;
    private static final int MENU_Y_OFFSET = 24;
    private static final int ABILITY_COLOR = 0x9370DB;

    public static void register()
    {
        IEventBus bus = FMLJavaModLoadingContext.get().getModEventBus();
        bus.post(new RegisterFamiliarEvent(
                FAMILIAR_ID,
                ModEntityTypes.FAMILIAR_BAT_ENTITY,
                FAMILIAR_NAME,
                RARITY,
                MENU_SCALE,
                MENU_Y_OFFSET,
                "Minecraft Pack",
                List.of(
                        new ResourceLocation("familiarsminecraftpack", "textures/entity/familiars/familiar_bat.png")),
                "familiar.familiarsminecraftpack.FamiliarBat.description"));
    }

    public static final RegistryObject<MobEffect> SHADEBOUND_EYES = ModEffects.MOB_EFFECTS.register("shadebound_eyes",
            () -> new ShadeboundEyesEffect(MobEffectCategory.BENEFICIAL, ABILITY_COLOR,
                    new ResourceLocation("familiarsminecraftpack", "textures/mob_effect/shadebound_eyes.png"),
                    ABILITY_COLOR));

    private static final String QUEST_NAME = "echoesInTheDark";
    private static final int ECHOES_IN_DARK_TARGET = 15;
    private static final int QUEST_COLOR = 0xFF55FF;
    /**
     * Passed as is to MethodCreationFactory.isDarkEnough, which decides how it is compared against
     * the light level.
     */
    private static final int DARKNESS_THRESHOLD = 4;
    private static final double BAT_DETECTION_RADIUS = 10.0;
    /**
     * Handed to applyGlowingEffect together with BAT_GLOWING_AMPLIFIER. Its unit is whatever that
     * helper uses.
     */
    private static final int BAT_GLOWING_DURATION = 10;
    private static final int BAT_GLOWING_AMPLIFIER = 0;
    private static final int BAT_PARTICLE_COUNT = 5;
    private static final String CUSTOM_MESSAGE = "A flutter in the dark. {Name} now watches the world with you, silent and unseen.";

    /**
     * The annotations read ECHOES_IN_DARK_TARGET and QUEST_COLOR, so these must stay compile-time
     * constants. Because the tracker call and the ritual call use the same target, changing it
     * keeps all three in step.
     */
    @FamiliarsDefinition(questUnlocksFamiliar = true, xpLevelCost = 20)
    @QuestCategory(value = "timedQuest", titleColor = QUEST_COLOR)
    @QuestProgress(targetInt = ECHOES_IN_DARK_TARGET)

    @SubscribeEvent
    public static void echoesInTheDark(TickEvent.PlayerTickEvent event) {
        Player player = event.player;

        // Unlike the chicken and cod quests, this check also receives the tick event. When it
        // returns false, nothing below runs.
        if (!FamiliarDataFactory.zInitializePreemptiveQuestChecks(player, QUEST_NAME, event)) {
            return;
        }

        // Lets the rest of the handler run only on the ticks the helper passes for interval 20.
        // Without this gate, the darkness test, the bat search and the progress increment would
        // run on every player tick.
        if (!MethodCreationFactory.processTickEveryInterval(event, 20)) {
            return;
        }

        if (!MethodCreationFactory.isDarkEnough(player, DARKNESS_THRESHOLD)) {
            return;
        }

        // An empty list ends the tick early, so progress counts only while at least one bat is
        // within 10.0 of the player.
        List<Bat> bats = MethodCreationFactory.findNearbyEntities(player, Bat.class, BAT_DETECTION_RADIUS);
        if (bats.isEmpty()) {
            return;
        }

        // Adds 1 toward 15 before any eligible bat is picked. If every nearby bat already carries
        // the RitualEntity flag, progress still rises but no visuals follow. For example, at 14, a
        // tick with only ritual bats nearby moves it to 15.
        boolean eventTriggered = FamiliarDataFactory.zTRACKER_NoCompletion(
                player,
                QUEST_NAME,
                1,
                ECHOES_IN_DARK_TARGET);

        // Closest bat that is not already a ritual entity
        Bat bat = MethodCreationFactory.findClosestEntity(player, bats,
                b -> !b.getPersistentData().m_128441_("RitualEntity"));

        // Both conditions are needed because bat is null whenever the filter rejects every bat in
        // the list.
        if (eventTriggered && bat != null) {
            EffectCreationFactory.applyGlowingEffect(bat, BAT_GLOWING_DURATION, BAT_GLOWING_AMPLIFIER);

            ServerLevel serverLevel = MethodCreationFactory.getServerLevel(player);
            // getServerLevel can return null. In that case only the particle burst is skipped, and
            // the ritual check below still runs.
            if (serverLevel != null) {
                EffectCreationFactory.createParticleExplosion(serverLevel, bat.m_20182_(),
                        ParticleTypes.f_123746_, BAT_PARTICLE_COUNT);
            }

            // Receives the whole bat list and the same filter, so the helper picks its own closest
            // eligible bat. It also receives the target, so the helper can check progress itself.
            // "RitualBat" is the key under which the transformed bat is tracked.
            RitualCreationUtil.checkProgressAndTransformClosestEntity(
                    player, QUEST_NAME, ECHOES_IN_DARK_TARGET, bats,
                    b -> !b.getPersistentData().m_128441_("RitualEntity"),
                    "RitualBat", FAMILIAR_ID, ParticleTypes.f_123810_, SoundEvents.f_11731_,
                    CUSTOM_MESSAGE);
        }
    }

    private static final String BAT_ABILITY_NAME = "shadeboundEyes";
    private static final int EFFECT_AMPLIFIER = 0;

    @FamiliarsDefinition(abilitySlot = 1)
    @AbilityCategory(value = "potion", potionEffect = "familiarsminecraftpack:shadebound_eyes", amplifier = EFFECT_AMPLIFIER)
    @AbilityFormat(color = ABILITY_COLOR)
    public static void shadeboundEyes(Player player)
    {
        // When the ability checks fail, no effect is applied.
        if (!FamiliarDataFactory.zInitializePreemptiveAbilityChecks(player, BAT_ABILITY_NAME))
            return;

        // With Integer.MAX_VALUE as its duration, the effect lasts until something removes it. The
        // two boolean flags are passed as false and true.
        EffectCreationFactory.applyPotionEffect(player, SHADEBOUND_EYES.get(), Integer.MAX_VALUE, EFFECT_AMPLIFIER, false, true);
    }
}
