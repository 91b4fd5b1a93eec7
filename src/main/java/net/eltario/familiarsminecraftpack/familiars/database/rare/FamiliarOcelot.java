/*
 * Registers the ocelot familiar, two beneficial effects, a two-part unlock quest, an optional
 * slot-2 quest and two potion abilities. The tick handler purrsistentPatience counts seconds in a
 * jungle biome near an ocelot and resets the count when either condition fails, so the seconds
 * must be consecutive. The interact handler purrsistentPatienceComplete then turns a clicked
 * ocelot into the ritual form once progress reaches 10 and the player holds one of four fish
 * items. fearAura counts night seconds near creepers the same way, makes them glow and explicitly
 * requests completion at 30. The static fields declared below the methods are set when the class
 * initializes, before any handler body runs.
 */
package net.eltario.familiarsminecraftpack.familiars.database.rare;

import java.util.List;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.animal.Ocelot;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.event.TickEvent;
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
import net.eltario.familiarsminecraftpack.effect.familiar.rare.FeralAgilityEffect;
import net.eltario.familiarsminecraftpack.effect.familiar.rare.PredatorsPresenceEffect;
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
    familiarID = "familiarsminecraftpack:familiar_ocelot",
    xpLevelCost = 50
)
@Mod.EventBusSubscriber(modid = "familiarsminecraftpack")
public class FamiliarOcelot {

    /**
     * Scale 34 and Y offset 20 are passed inline, unlike the named constants of the glow squid
     * familiar.
     */
    public static void register() {
        // The registration goes on the mod bus; the @SubscribeEvent handlers here are on the Forge
        // bus.
        IEventBus modBus = FMLJavaModLoadingContext.get().getModEventBus();
        modBus.post(new RegisterFamiliarEvent(
            new ResourceLocation("familiarsminecraftpack", "familiar_ocelot"),
            ModEntityTypes.FAMILIAR_OCELOT_ENTITY,
            "Orovista, Fangs of the Horizon",
            FamiliarRarity.RARE,
            34f, 20,
            "Minecraft Pack",
            List.of(new ResourceLocation("familiarsminecraftpack", "textures/entity/familiars/familiar_ocelot.png")),
            "familiar.familiarsminecraftpack.FamiliarOcelot.description"
        ));
    }

    /**
     * 16766720 is 0xFFD700 and is passed both as the tint and as the last argument. It is the same
     * value as every colour constant in this class.
     */
    public static final RegistryObject<MobEffect> FERAL_AGILITY = ModEffects.MOB_EFFECTS.register("feral_agility",
            () -> new FeralAgilityEffect(
                    MobEffectCategory.BENEFICIAL,
                    16766720,
                    new ResourceLocation("familiarsminecraftpack", "textures/mob_effect/feral_agility.png"),
                    16766720));

    /**
     * Registered under "predators_presence", the id that the predatorsPresence ability annotation
     * refers to.
     */
    public static final RegistryObject<MobEffect> PREDATORS_PRESENCE = ModEffects.MOB_EFFECTS.register("predators_presence",
            () -> new PredatorsPresenceEffect(
                    MobEffectCategory.BENEFICIAL,
                    16766720,
                    new ResourceLocation("familiarsminecraftpack", "textures/mob_effect/predators_presence.png"),
                    16766720));

    private static final int QUEST_COLOR = 16766720;
    /**
     * Text shown with the counter in the quest annotation.
     */
    private static final String PATIENCE_QUEST_STRING = "Seconds near an ocelot in jungle";
    /**
     * Ten consecutive qualifying intervals are needed, because any failed interval resets the
     * count to the start.
     */
    private static final int PATIENCE_TARGET = 10;
    /**
     * Key shared by the tick handler, the interact handler and FamiliarDataFactory's stored
     * progress.
     */
    private static final String QUEST_NAME = "purrsistentPatience";

    @FamiliarsDefinition(
        questUnlocksFamiliar = true,
        xpLevelCost = 50
    )
    @QuestCategory(value = "timeQuest", titleColor = QUEST_COLOR)
    @QuestProgress(targetInt = PATIENCE_TARGET, currentInt = 0, targetString = PATIENCE_QUEST_STRING)
    @SubscribeEvent
    public static void purrsistentPatience(TickEvent.PlayerTickEvent event) {
        Player player = event.player;

        // Quest gating runs first, so players who fail it never trigger the biome lookup or the
        // resets below.
        if (!FamiliarDataFactory.zInitializePreemptiveQuestChecks(player, QUEST_NAME, event)) {
            return;
        }

        // Throttles to one pass per 20 ticks, so each point is one second.
        if (!MethodCreationFactory.processTickEveryInterval(event, 20)) {
            return;
        }

        var biome = player.f_19853_.m_204166_(player.m_142538_());
        ResourceLocation biomeId = biome.m_203543_().orElseThrow().m_135782_();

        // A plain substring test, so any biome whose string contains "jungle" counts, whatever its
        // exact name.
        boolean isJungle = biomeId.m_135815_().contains("jungle");
        if (!isJungle) {
            // Leaving the jungle wipes progress instead of pausing it.
            FamiliarDataFactory.zTRACKER_ResetQuestProgress(player, QUEST_NAME, FAMILIAR_OCELOT_ID);
            return;
        }

        // Ocelots count only within DETECTION_RADIUS of 3.0, declared further down.
        List<Ocelot> nearbyOcelots = MethodCreationFactory.findNearbyEntities(player, Ocelot.class, DETECTION_RADIUS);
        if (nearbyOcelots.isEmpty()) {
            // Losing the ocelot also wipes progress.
            FamiliarDataFactory.zTRACKER_ResetQuestProgress(player, QUEST_NAME, FAMILIAR_OCELOT_ID);
            return;
        }

        // The always-true filter lets ritual-tagged ocelots count too, unlike the glow squid
        // quest's "RitualEntity" filter.
        Ocelot closestOcelot = MethodCreationFactory.findClosestEntity(player, nearbyOcelots, ocelot -> true);
        // Adds one point per qualifying second; particles appear only when the tracker reports
        // progress.
        boolean progressMade = FamiliarDataFactory.zTRACKER_NoCompletion(player, QUEST_NAME, 1, PATIENCE_TARGET);

        if (progressMade) {
            ServerLevel serverLevel = MethodCreationFactory.getServerLevel(player);
            if (serverLevel != null) {
                // Burst drawn 0.5 above a position taken from the closest ocelot.
                EffectCreationFactory.createParticleExplosion(serverLevel, closestOcelot.m_20182_().m_82520_(0, 0.5, 0), ParticleTypes.f_123749_, QUEST_PARTICLE_COUNT);
            }
        }
    }

    @SubscribeEvent
    public static void purrsistentPatienceComplete(PlayerInteractEvent.EntityInteract event) {
        Player player = event.getPlayer();

        // Returns on the client, so consuming the item, transforming and cancelling happen only in
        // the server-side call.
        if (MethodCreationFactory.isClientSide(player)) {
            return;
        }

        if (event.getTarget() instanceof Ocelot ocelot) {
            // No preemptive quest checks run here; the gate is only the stored highest progress
            // and whether a "RitualOcelot" UUID is already recorded.
            int questProgress = FamiliarDataFactory.getHighestQuestProgress(player, QUEST_NAME);

            // Only if quest progress meets requirements and no transformed ocelot exists
            if (questProgress >= PATIENCE_TARGET && RitualEntityHelper.getRitualEntityUUID(player, "RitualOcelot") == null) {
                // The held item is read from the hand the event reports.
                ItemStack heldItem = MethodCreationFactory.getHeldItem(player, event);

                // Check if the player is holding any type of raw fish
                boolean holdingFish = heldItem.m_150930_(Items.f_42526_) || heldItem.m_150930_(Items.f_42527_) ||
                        heldItem.m_150930_(Items.f_42528_) || heldItem.m_150930_(Items.f_42529_);

                // Exactly one item is consumed, and only outside creative mode, before the
                // transformation is attempted.
                if (holdingFish) {
                    // Consume one fish if not in creative mode
                    MethodCreationFactory.consumeItemIfNotCreative(player, heldItem, 1);

                    // Transform the ocelot into its ritual form
                    RitualCreationUtil.checkProgressAndtransformInteractedEntity(
                        player,
                        ocelot,
                        QUEST_NAME,
                        PATIENCE_TARGET,
                        "RitualOcelot",
                        FAMILIAR_OCELOT_ID,
                        ParticleTypes.f_123749_,
                        SoundEvents.f_12173_,
                        CUSTOM_MESSAGE
                    );
                    
                    // Cancelling with SUCCESS marks the click as handled, so the normal entity
                    // interaction for this click does not go ahead.
                    event.setCanceled(true);
                    event.setCancellationResult(InteractionResult.SUCCESS);
                } else {
                    // Apply glowing effect if not holding fish
                    // 3 seconds of glowing
                    EffectCreationFactory.applyGlowingEffect(ocelot, 60, 0);
                }
            }
        }
    }

    /**
     * Slot 1 has no slotUnlockedByDefault = false, unlike both slot-2 definitions.
     */
    @FamiliarsDefinition(abilitySlot = 1)
    @AbilityCategory(value = "potion", potionEffect = "familiarsminecraftpack:feral_agility", amplifier = 0)
    @AbilityFormat(targetString = "Feral Agility", color = QUEST_COLOR)
    public static void feralAgility(Player player) {
        // "feralAgility" is the ability id for the preemptive checks.
        if (!FamiliarDataFactory.zInitializePreemptiveAbilityChecks(player, "feralAgility")) {
            return;
        }

        // Duration Integer.MAX_VALUE and amplifier 0 are passed as literals, with the same values
        // as EFFECT_DURATION and EFFECT_AMPLIFIER below.
        EffectCreationFactory.applyPotionEffect(player, FERAL_AGILITY.get(), Integer.MAX_VALUE, 0, false, true);
    }

    /**
     * Radius for counting ocelots in purrsistentPatience.
     */
    private static final double DETECTION_RADIUS = 3.0;
    private static final int QUEST_PARTICLE_COUNT = 6;
    /**
     * Passed to the ritual transformation, which fills in {Name}.
     */
    private static final String CUSTOM_MESSAGE = "The jungle's grace has been earned. {Name} accepts your patience.";
    /**
     * The same id that register() builds inline; the quest resets and the transformation pass it
     * to identify this familiar.
     */
    private static final ResourceLocation FAMILIAR_OCELOT_ID = new ResourceLocation("familiarsminecraftpack", "familiar_ocelot");

    private static final String FERAL_AGILITY_STRING = "Feral Agility";
    private static final int FERAL_AGILITY_COLOR = 16766720;
    private static final int EFFECT_DURATION = Integer.MAX_VALUE;
    private static final int EFFECT_AMPLIFIER = 0;

    /**
     * Counter text for the fearAura quest.
     */
    private static final String FEAR_AURA_STRING = "Time near creepers at night";
    private static final int FEAR_QUEST_COLOR = 16766720;
    /**
     * Thirty consecutive night seconds near a creeper are needed, because both failure branches
     * reset progress.
     */
    private static final int FEAR_AURA_TARGET = 30;
    private static final String FEAR_QUEST_NAME = "fearAura";
    /**
     * Wider than the 3.0 ocelot radius; creepers within 5.0 count and are made to glow.
     */
    private static final double CREEPER_DETECTION_RADIUS = 5.0;
    private static final int FEAR_PARTICLE_COUNT = 4;
    
    // Slot 2 (optional quest)
    @FamiliarsDefinition(questUnlocksSlot = 2, xpLevelCost = 20, slotUnlockedByDefault = false)
    @QuestCategory(value = "timeQuest", titleColor = FEAR_QUEST_COLOR)
    @QuestProgress(targetInt = FEAR_AURA_TARGET, currentInt = 0, targetString = FEAR_AURA_STRING)
    @SubscribeEvent
    public static void fearAura(TickEvent.PlayerTickEvent event) {
        Player player = event.player;

        // Uses FEAR_QUEST_NAME, so its progress is kept apart from the unlock quest's progress.
        if (!FamiliarDataFactory.zInitializePreemptiveQuestChecks(player, FEAR_QUEST_NAME, event)) {
            return;
        }

        // One pass per 20 ticks, so each point is one second.
        if (!MethodCreationFactory.processTickEveryInterval(event, 20)) {
            return;
        }

        // Only count night-time
        if (!player.f_19853_.m_46462_()) {
            // Daytime resets progress.
            FamiliarDataFactory.zTRACKER_ResetQuestProgress(player, FEAR_QUEST_NAME, FAMILIAR_OCELOT_ID);
            return;
        }

        List<Creeper> nearbyCreepers = MethodCreationFactory.findNearbyEntities(player, Creeper.class, CREEPER_DETECTION_RADIUS);
        if (nearbyCreepers.isEmpty()) {
            // Having no creeper in range also resets progress.
            FamiliarDataFactory.zTRACKER_ResetQuestProgress(player, FEAR_QUEST_NAME, FAMILIAR_OCELOT_ID);
            return;
        }

        // One point per qualifying second; the particles depend on whether progress was made.
        boolean progressMade = FamiliarDataFactory.zTRACKER_NoCompletion(player, FEAR_QUEST_NAME, 1, FEAR_AURA_TARGET);

        if (progressMade) {
            ServerLevel serverLevel = MethodCreationFactory.getServerLevel(player);
            if (serverLevel != null) {
                // Burst drawn 1 above a position taken from the player rather than from a creeper.
                EffectCreationFactory.createParticleExplosion(serverLevel, player.m_20182_().m_82520_(0, 1, 0), ParticleTypes.f_123762_, FEAR_PARTICLE_COUNT);
            }
        }

        // Runs every qualifying second, even after the target is reached. Duration 60 is longer
        // than the 20-tick interval, so creepers that stay in range keep glowing without gaps.
        for (Creeper creeper : nearbyCreepers) {
            // Apply glowing to creepers every second (20 ticks)
            EffectCreationFactory.applyGlowingEffect(creeper, 60, 0);
        }

        // Use the standard completion check
        int highestProgress = FamiliarDataFactory.getHighestQuestProgress(player, FEAR_QUEST_NAME);
        // Completion is requested only once the stored highest progress reaches 30. The glow squid
        // quest and this class's unlock quest complete instead through RitualCreationUtil.
        if (highestProgress >= FEAR_AURA_TARGET) {
            FamiliarDataFactory.zTRACKER_ManualCompletionCheck(player, FEAR_QUEST_NAME, FEAR_AURA_TARGET);
        }
    }

    /**
     * The annotation can use constants declared further down because they are compile-time
     * constants.
     */
    @FamiliarsDefinition(abilitySlot = 2, slotUnlockedByDefault = false)
    @AbilityCategory(value = "potion", potionEffect = "familiarsminecraftpack:predators_presence", amplifier = PRESENCE_EFFECT_AMPLIFIER)
    @AbilityFormat(targetString = PREDATORS_PRESENCE_STRING, color = PREDATORS_PRESENCE_COLOR)
    public static void predatorsPresence(Player player) {
        // "predatorsPresence" is the ability id for the preemptive checks.
        if (!FamiliarDataFactory.zInitializePreemptiveAbilityChecks(player, "predatorsPresence")) {
            return;
        }

        // Uses the named duration and amplifier constants, so the applied amplifier and the
        // annotation's amplifier stay the same value.
        EffectCreationFactory.applyPotionEffect(player, PREDATORS_PRESENCE.get(), PRESENCE_EFFECT_DURATION, PRESENCE_EFFECT_AMPLIFIER, false, true);
    }

    private static final String PREDATORS_PRESENCE_STRING = "Predator's Presence";
    private static final int PREDATORS_PRESENCE_COLOR = 16766720;
    /**
     * Integer.MAX_VALUE keeps the effect from running out on its own.
     */
    private static final int PRESENCE_EFFECT_DURATION = Integer.MAX_VALUE;
    private static final int PRESENCE_EFFECT_AMPLIFIER = 0;
}
