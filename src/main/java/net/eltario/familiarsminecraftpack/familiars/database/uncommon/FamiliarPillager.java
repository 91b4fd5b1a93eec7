/*
 * Registers the pillager familiar, its endless Pillager's Envoy potion ability and two timed
 * sequences, and runs the kill quest that unlocks it. register() posts a RegisterFamiliarEvent on
 * the mod bus. It also hands FamiliarSequenceProcessor two step handlers keyed by name, each
 * advancing a state object defined in PillagersEnvoyEffect. The quest listener counts pillagers
 * killed by a player toward a target of five. At the target it spawns a fresh pillager that is
 * turned into the familiar on the following server tick. A second listener cancels attacks on a
 * player by arrows tagged with that same player's UUID.
 */
package net.eltario.familiarsminecraftpack.familiars.database.uncommon;

import java.util.List;
import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.TickTask;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Pillager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.RegistryObject;
import net.eltario.factory.EffectCreationFactory;
import net.eltario.factory.FamiliarDataFactory;
import net.eltario.factory.MethodCreationFactory;
import net.eltario.familiarsminecraftpack.effect.ModEffects;
import net.eltario.familiarsminecraftpack.effect.familiar.uncommon.PillagersEnvoyEffect;
import net.eltario.familiarsminecraftpack.entity.ModEntityTypes;
import net.eltario.familiarsminecraftpack.familiars.helper.ritual.RitualCreationUtil;
import net.eltario.familiarsreimaginedapi.familiars.api.FamiliarSequenceProcessor;
import net.eltario.familiarsreimaginedapi.familiars.api.RegisterFamiliarEvent;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.AbilityCategory;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.AbilityFormat;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.FamiliarsDefinition;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.QuestCategory;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.QuestProgress;
import net.eltario.familiarsreimaginedapi.familiars.util.enums.FamiliarRarity;

@FamiliarsDefinition(familiarID = "familiarsminecraftpack:familiar_pillager", xpLevelCost = 20)
@Mod.EventBusSubscriber(modid = "familiarsminecraftpack")
public class FamiliarPillager {
    /**
     * The constants read below are initialised when the class loads, which happens before this
     * static method body runs, even though they are declared after it.
     */
    public static void register() {
        IEventBus modEventBus = FMLJavaModLoadingContext.get().getModEventBus();
        modEventBus.post(new RegisterFamiliarEvent(
                FAMILIAR_ID,
                ModEntityTypes.FAMILIAR_PILLAGER_ENTITY,
                "Reaver, the Marauding Shade",
                FamiliarRarity.UNCOMMON,
                MENU_SCALE,
                MENU_Y_OFFSET,
                "Minecraft Pack",
                List.of(new ResourceLocation("familiarsminecraftpack", "textures/entity/familiars/familiar_pillager.png")),
                "familiar.familiarsminecraftpack.FamiliarPillager.description"
        ));
        // Each call runs one processing step and returns the negation of isComplete(). A state of
        // any other type returns false, so it is never cast.
        FamiliarSequenceProcessor.registerSequence(
                "raidPlansCeremony",
                (player, state) -> {
                    if (state instanceof PillagersEnvoyEffect.RaidPlansCeremonyState) {
                        PillagersEnvoyEffect.processRaidPlansCeremony(player, (PillagersEnvoyEffect.RaidPlansCeremonyState) state);
                        return !((PillagersEnvoyEffect.RaidPlansCeremonyState) state).isComplete();
                    }
                    return false;
                }
        );
        // Same pattern for the celebration: one processCelebration step per call, true until the
        // CelebrationState reports completion.
        FamiliarSequenceProcessor.registerSequence(
                "pillagersEnvoyCelebration",
                (player, state) -> {
                    if (state instanceof PillagersEnvoyEffect.CelebrationState) {
                        PillagersEnvoyEffect.processCelebration(player, (PillagersEnvoyEffect.CelebrationState) state);
                        return !((PillagersEnvoyEffect.CelebrationState) state).isComplete();
                    }
                    return false;
                }
        );
    }

    /**
     * Scale and vertical offset passed in the registration event for drawing the familiar in
     * menus.
     */
    private static final float MENU_SCALE = 30.0F;
    private static final int MENU_Y_OFFSET = 80;
    private static final ResourceLocation FAMILIAR_ID =
            new ResourceLocation("familiarsminecraftpack", "familiar_pillager");

    private static final int ABILITY_COLOR = 0xB22222;

    /**
     * The supplier is invoked by the ModEffects deferred register, so the PILLAGERS_ENVOY.get()
     * call in pillagersEnvoy relies on registration having happened.
     */
    public static final RegistryObject<MobEffect> PILLAGERS_ENVOY =
            ModEffects.MOB_EFFECTS.register("pillagers_envoy",
                    () -> new PillagersEnvoyEffect(
                            MobEffectCategory.BENEFICIAL,
                            ABILITY_COLOR,
                            new ResourceLocation("familiarsminecraftpack", "textures/mob_effect/pillagers_envoy.png"),
                            ABILITY_COLOR));

    /**
     * Quest key shared by the preemptive check, the tracker, the progress lookup and the ritual
     * transform; all four must use the same string.
     */
    private static final String QUEST_NAME = "maraudersPact";
    private static final int MARAUDERS_PACT_TARGET = 5;
    private static final int QUEST_COLOR = 0x8B0000;

    /**
     * The {Name} token is passed unchanged, with the rest of the message, to RitualCreationUtil.
     */
    private static final String CUSTOM_MESSAGE = "{Name} carries your banner; the raid now serves your command.";

    private static final int QUEST_PARTICLE_COUNT = 8;
    private static final int EFFECT_AMPLIFIER = 0;

    @FamiliarsDefinition(questUnlocksFamiliar = true, xpLevelCost = 20)
    @QuestCategory(value = "killQuest", titleColor = QUEST_COLOR)
    @QuestProgress(targetInt = MARAUDERS_PACT_TARGET)
    @SubscribeEvent
    public static void maraudersPact(LivingDeathEvent event) {
        // The credited source must be a Player and the victim a Pillager; any other death returns
        // before quest data is touched.
        if (!(event.getSource().m_7639_() instanceof Player player)) return;
        if (!(event.getEntity() instanceof Pillager killedPillager)) return;

        if (!FamiliarDataFactory.zInitializePreemptiveQuestChecks(player, QUEST_NAME)) return;

        // Adds 1 toward the target of 5. The particle burst plays only when the tracker reports an
        // update, but the progress read below runs either way.
        boolean progressUpdated = FamiliarDataFactory.zTRACKER_NoCompletion(player, QUEST_NAME,
                1, MARAUDERS_PACT_TARGET);

        if (progressUpdated) {
            ServerLevel level = MethodCreationFactory.getServerLevel(player);
            if (level != null) {
                EffectCreationFactory.createParticleExplosion(level,
                        killedPillager.m_20182_().m_82520_(0, 0.5, 0),
                        ParticleTypes.f_123762_, QUEST_PARTICLE_COUNT);
            }
        }

        // Progress is read back after the tracker call, so the kill that moves it from 4 to 5
        // reaches the spawn branch on that same death.
        int progress = FamiliarDataFactory.getHighestQuestProgress(player, QUEST_NAME);
        if (progress >= MARAUDERS_PACT_TARGET) {
            // A null result ends the handler with no spawn and no transform; the progress already
            // counted stays.
            Pillager ritualPillager = EntityType.f_20513_.m_20615_(player.f_19853_);
            if (ritualPillager == null) return;

            // Positioned at the killed pillager's coordinates before being added to the level, so
            // it appears where the counted kill fell.
            ritualPillager.m_6034_(killedPillager.m_20185_(), killedPillager.m_20186_(), killedPillager.m_20189_());
            player.f_19853_.m_7967_(ritualPillager);

            // Transform on the next tick, once the spawned pillager is in the level
            player.f_19853_.m_142572_().m_6937_(new TickTask(1,
                    () -> RitualCreationUtil.checkProgressAndtransformCreatedEntity(
                            player, ritualPillager, QUEST_NAME,
                            MARAUDERS_PACT_TARGET, "RitualPillager",
                            FAMILIAR_ID, ParticleTypes.f_123809_,
                            SoundEvents.f_12308_, CUSTOM_MESSAGE)));
        }
    }

    /**
     * Slot-1 potion ability; the potionEffect id matches the pillagers_envoy name used to register
     * PILLAGERS_ENVOY.
     */
    @FamiliarsDefinition(abilitySlot = 1)
    @AbilityCategory(value = "potion", potionEffect = "familiarsminecraftpack:pillagers_envoy")
    @AbilityFormat(color = ABILITY_COLOR)
    public static void pillagersEnvoy(Player player) {
        if (!FamiliarDataFactory.zInitializePreemptiveAbilityChecks(player, "pillagersEnvoy")) return;
        // Integer.MAX_VALUE as the duration keeps the effect for the largest tick count an int
        // allows; amplifier 0 is the base level.
        EffectCreationFactory.applyPotionEffect(player, PILLAGERS_ENVOY.get(),
                Integer.MAX_VALUE, EFFECT_AMPLIFIER, false, true);
    }

    /**
     * Runs for every attack on a living entity. Only a player hit by an arrow carrying a
     * PillagerOwnerUUID tag can be affected.
     */
    @SubscribeEvent
    public static void onArrowDamage(LivingAttackEvent event) {
        if (!(event.getEntity() instanceof Player player)) return;

        // Arrows tagged with this player's UUID never hurt that player
        if (event.getSource().m_7640_() instanceof AbstractArrow arrow) {
            // The key is tested before it is read, so arrows without the tag skip the UUID read.
            if (arrow.getPersistentData().m_128403_("PillagerOwnerUUID")) {
                UUID arrowOwnerUUID = arrow.getPersistentData().m_128342_("PillagerOwnerUUID");

                if (player.m_142081_().equals(arrowOwnerUUID)) {
                    // Cancelling the event drops the hit entirely. Arrows tagged with a different
                    // UUID still reach this player.
                    event.setCanceled(true);
                }
            }
        }
    }
}
