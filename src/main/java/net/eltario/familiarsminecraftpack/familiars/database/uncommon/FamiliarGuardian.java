/*
 * Defines the Guardian familiar: register() posts its display data on the mod event bus, a static
 * field registers its beneficial potion effect, a player-tick quest counts time spent near
 * Guardian mobs, and a slot-1 ability keeps the effect on the player. The quest throttles itself
 * to one pass per 20 ticks. Each pass that finds m_20069_ true and a Guardian within 8 blocks adds
 * one point toward 15. Once progress moves, it marks the closest guardian with particles and hands
 * the same guardian list to the ritual helper, which may turn one of them into the familiar.
 */
package net.eltario.familiarsminecraftpack.familiars.database.uncommon;

import java.util.List;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.monster.Guardian;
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
import net.eltario.familiarsminecraftpack.effect.familiar.uncommon.GuardiansRespectEffect;
import net.eltario.familiarsminecraftpack.entity.ModEntityTypes;
import net.eltario.familiarsminecraftpack.familiars.helper.ritual.RitualCreationUtil;
import net.eltario.familiarsreimaginedapi.familiars.api.RegisterFamiliarEvent;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.AbilityCategory;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.AbilityFormat;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.FamiliarsDefinition;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.QuestCategory;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.QuestProgress;
import net.eltario.familiarsreimaginedapi.familiars.util.enums.FamiliarRarity;

@FamiliarsDefinition(familiarID = "familiarsminecraftpack:familiar_guardian", xpLevelCost = 20)
@Mod.EventBusSubscriber(modid = "familiarsminecraftpack")
public class FamiliarGuardian {

    // Menu and display settings
    private static final float MENU_SCALE = 28.0f;
    private static final int MENU_Y_OFFSET = 12;
    /**
     * Used both as the id in the registration event and as the familiar the ritual helper
     * transforms into, so the two stay tied to the same familiar.
     */
    private static final ResourceLocation FAMILIAR_ID = new ResourceLocation("familiarsminecraftpack", "familiar_guardian");
    /**
     * Serves as the effect's colour, as the fourth effect argument and as the ability's display
     * colour in its annotation.
     */
    private static final int ABILITY_COLOR = 0xAAAA;

    /**
     * Posts to the mod bus taken from FMLJavaModLoadingContext.get(), so it has to be called while
     * that loading context exists.
     */
    public static void register() {
        IEventBus eventBus = FMLJavaModLoadingContext.get().getModEventBus();

        eventBus.post(new RegisterFamiliarEvent(
            FAMILIAR_ID,
            ModEntityTypes.FAMILIAR_GUARDIAN_ENTITY,
            "Tidewarden, the Abyssal Protector",
            FamiliarRarity.UNCOMMON,
            MENU_SCALE,
            MENU_Y_OFFSET,
            "Minecraft Pack",
            List.of(new ResourceLocation("familiarsminecraftpack", "textures/entity/familiars/familiar_guardian.png")),
            "familiar.familiarsminecraftpack.FamiliarGuardian.description"
        ));
    }

    /**
     * The deferred register builds the effect lazily from this supplier, so
     * GUARDIANS_RESPECT.get() only works after registration. The ability annotation refers to it
     * by the string "familiarsminecraftpack:guardians_respect", which must match this name.
     */
    public static final RegistryObject<MobEffect> GUARDIANS_RESPECT = ModEffects.MOB_EFFECTS.register("guardians_respect",
            () -> new GuardiansRespectEffect(
                    MobEffectCategory.BENEFICIAL,
                    ABILITY_COLOR,
                    new ResourceLocation("familiarsminecraftpack", "textures/mob_effect/guardians_respect.png"),
                    ABILITY_COLOR
            ));



    // Quest configuration
    private static final String QUEST_NAME = "deepSeaVigil";
    /**
     * Shared by the annotation and the tracker calls. At one point per 20-tick pass, 15 points
     * need at least 300 ticks of qualifying time.
     */
    private static final int DEEP_SEA_VIGIL_TARGET = 15;
    private static final int QUEST_COLOR = 0x1E90FF;
    private static final String CUSTOM_MESSAGE = "{Name} has accepted your presence beneath the waves.";
    private static final double GUARDIAN_DETECTION_RADIUS = 8.0;
    private static final int QUEST_PARTICLE_COUNT = 6;

    /**
     * Runs on every player tick, so the cheap preliminary checks and the interval filter come
     * before the entity search.
     */
    @FamiliarsDefinition(questUnlocksFamiliar = true, xpLevelCost = 20)
    @QuestCategory(value = "timedQuest", titleColor = QUEST_COLOR)
    @QuestProgress(targetInt = DEEP_SEA_VIGIL_TARGET)
    @SubscribeEvent
    public static void deepSeaVigil(TickEvent.PlayerTickEvent event) {
        Player player = event.player;

        // Gets the event as well as the player and quest name, and a false result stops all
        // further work this tick.
        if (!FamiliarDataFactory.zInitializePreemptiveQuestChecks(player, QUEST_NAME, event)) return;

        // Only process every 20 ticks
        if (!MethodCreationFactory.processTickEveryInterval(event, 20)) return;

        if (!player.m_20069_()) return;

        List<Guardian> nearbyGuardians = MethodCreationFactory.findNearbyEntities(player, Guardian.class, GUARDIAN_DETECTION_RADIUS);
        if (nearbyGuardians.isEmpty()) return;

        // Adds 1 toward the target of 15 without completing the quest and reports whether progress
        // actually changed. A false result skips both the particles and the ritual step below.
        boolean progressUpdated = FamiliarDataFactory.zTRACKER_NoCompletion(player, QUEST_NAME, 1, DEEP_SEA_VIGIL_TARGET);
        if (progressUpdated) {
            // The always-true predicate makes the closest guardian of the whole nearby list the
            // particle target.
            Guardian closestGuardian = MethodCreationFactory.findClosestEntity(player, nearbyGuardians, g -> true);
            ServerLevel level = MethodCreationFactory.getServerLevel(player);
            if (level != null && closestGuardian != null) {
                // Particles appear 0.5 above the closest guardian's position, offset through
                // m_82520_.
                EffectCreationFactory.createParticleExplosion(level,
                        closestGuardian.m_20182_().m_82520_(0, 0.5, 0),
                        ParticleTypes.f_123795_,
                        QUEST_PARTICLE_COUNT);
            }
        }
        if (!progressUpdated) return;
        // The filter lets through only guardians whose persistent data gives false for m_128441_
        // with "RitualEntity". A guardian marked that way is never picked again.
        RitualCreationUtil.checkProgressAndTransformClosestEntity(
            player,
            QUEST_NAME,
            DEEP_SEA_VIGIL_TARGET,
            nearbyGuardians,
            g -> !g.getPersistentData().m_128441_("RitualEntity"),
            "RitualGuardian",
            FAMILIAR_ID,
            ParticleTypes.f_123774_,
            SoundEvents.f_11999_,
            CUSTOM_MESSAGE
        );
    }

    // Abilities

    // Slot 1
    @FamiliarsDefinition(abilitySlot = 1)
    @AbilityCategory(value = "potion", potionEffect = "familiarsminecraftpack:guardians_respect", ticking = true)
    @AbilityFormat(color = ABILITY_COLOR)
    public static void guardiansRespect(Player player) {
        if (!FamiliarDataFactory.zInitializePreemptiveAbilityChecks(player, "guardiansRespect")) return;

        // Requests the effect with Integer.MAX_VALUE as the duration argument and 0 as the next,
        // after the same preliminary checks that gate every ability call.
        EffectCreationFactory.applyPotionEffect(player, GUARDIANS_RESPECT.get(), Integer.MAX_VALUE, 0, false, true);
    }

}
