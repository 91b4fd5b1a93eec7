/*
 * Defines the ocelot familiar: it registers two potion effects and posts the familiar's
 * registration, then runs two timed quests and two potion abilities. Both quests are player-tick
 * handlers that run their body on a 20-tick interval, add progress while a condition holds, and
 * reset progress as soon as it fails, so only unbroken time counts. The patience quest never
 * completes on the tick; it finishes when the player interacts with an ocelot, which hands the
 * entity to the ritual helper. The fear quest completes through an explicit completion check after
 * each pass, and each ability applies its effect once its ability checks pass.
 */
package net.eltario.minecraftfamiliarspack.familiars.database.epic;

import java.util.Comparator;
import java.util.List;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.animal.Ocelot;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.entity.player.Player;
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
import net.eltario.familiarsreimaginedapi.familiars.api.FamiliarMetadataRegistration;
import net.eltario.familiarsreimaginedapi.familiars.api.RegisterFamiliarEvent;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.AbilityCategory;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.AbilityFormat;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.QuestCategory;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.QuestProgress;
import net.eltario.familiarsreimaginedapi.familiars.util.enums.FamiliarRarity;
import net.eltario.minecraftfamiliarspack.effect.ModEffects;
import net.eltario.minecraftfamiliarspack.effect.familiar.epic.FeralAgilityEffect;
import net.eltario.minecraftfamiliarspack.effect.familiar.epic.PredatorsPresenceEffect;
import net.eltario.minecraftfamiliarspack.entity.ModEntityTypes;
import net.eltario.minecraftfamiliarspack.familiars.helper.RitualCreationUtil;
import net.eltario.minecraftfamiliarspack.familiars.helper.RitualEntityHelper;

@SuppressWarnings("unused")
@Mod.EventBusSubscriber(modid = "minecraftfamiliarspack")
public class FamiliarOcelot {

    //<editor-fold desc="Effect Instances">
    public static final RegistryObject<MobEffect> FERAL_AGILITY = ModEffects.MOB_EFFECTS.register("feral_agility",
            () -> new FeralAgilityEffect(MobEffectCategory.BENEFICIAL, 0xFFD700, 0xFFD700));
    /**
     * Registration is deferred, so get() on these RegistryObjects, as the abilities call it, only
     * works after the effect registry has been filled.
     */
    public static final RegistryObject<MobEffect> PREDATORS_PRESENCE = ModEffects.MOB_EFFECTS.register("predators_presence",
            () -> new PredatorsPresenceEffect(MobEffectCategory.BENEFICIAL, 0xFFD700, 0xFFD700));
    //</editor-fold>

    //<editor-fold desc="Event Registration">
    public static void register() {
        IEventBus modEventBus = FMLJavaModLoadingContext.get().getModEventBus();
        // The familiar is announced by posting an event on the mod bus; its ResourceLocation must
        // match FAMILIAR_ID below, which the quest trackers use.
        modEventBus.post(new RegisterFamiliarEvent(
                new ResourceLocation("minecraftfamiliarspack", "familiar_ocelot"),
                ModEntityTypes.FAMILIAR_OCELOT_ENTITY,
                "Orovista, Fangs of the Horizon",
                FamiliarRarity.EPIC,
                34f,
                20,
                "Minecraft Pack",
                List.of(new ResourceLocation("minecraftfamiliarspack", "textures/entity/familiars/familiar_ocelot.png")),
                "familiar.minecraftfamiliarspack.FamiliarOcelot.description"
        ));
        // Runs after the event is posted and is passed this class, whose annotated quest and
        // ability methods carry the metadata the constants below supply.
        FamiliarMetadataRegistration.registerBothTypes(FamiliarOcelot.class);
    }
    //</editor-fold>

    //<editor-fold desc="Quest: Purrsistent Patience">
    private static final ResourceLocation FAMILIAR_ID = new ResourceLocation("minecraftfamiliarspack", "familiar_ocelot");
    private static final String PATIENCE_QUEST_STRING = "Seconds near an ocelot in jungle";
    private static final int QUEST_COLOR = 0xFFD700;
    /**
     * One point is added per 20-tick pass, so 200 points means 200 one-second passes, 3 minutes 20
     * seconds of unbroken time beside an ocelot.
     */
    private static final int PATIENCE_TARGET = 200;
    private static final String QUEST_NAME = "purrsistentPatience";
    private static final double DETECTION_RADIUS = 3.0;

    /**
     * Annotation values must be compile-time constants, which is why titles, colours and targets
     * are static final primitives and strings.
     */
    @QuestCategory(value = "timeQuest", titleColor = QUEST_COLOR)
    @QuestProgress(targetInt = PATIENCE_TARGET, currentInt = 0, targetString = PATIENCE_QUEST_STRING)
    @SubscribeEvent
    public static void purrsistentPatience(TickEvent.PlayerTickEvent event) {
        Player player = event.player;
        // The preemptive checks run before the interval gate, so a player who fails them never
        // reaches the biome or entity lookups.
        if (!FamiliarDataFactory.zInitializePreemptiveQuestChecks(player, QUEST_NAME, event)) return;
        if (!MethodCreationFactory.processTickEveryInterval(event, 20)) return;
        // orElseThrow throws if the lookup chain yields no key, so this line assumes the player's
        // position always resolves to a registered biome.
        ResourceLocation biomeKey = player.f_19853_.m_204166_(player.m_142538_()).m_203543_().orElseThrow().m_135782_();
        // A substring test, so any biome whose path contains "jungle" counts, not one exact key.
        if (!biomeKey.m_135815_().contains("jungle")) {
            // Leaving the jungle for a single pass zeroes the progress, which is what makes the
            // time unbroken.
            FamiliarDataFactory.zTRACKER_ResetQuestProgress(player, QUEST_NAME, FAMILIAR_ID);
            return;
        }
        List<Ocelot> nearbyOcelots = MethodCreationFactory.findNearbyEntities(player, Ocelot.class, DETECTION_RADIUS);
        if (nearbyOcelots.isEmpty()) {
            FamiliarDataFactory.zTRACKER_ResetQuestProgress(player, QUEST_NAME, FAMILIAR_ID);
            return;
        }

        // Find the closest ocelot using lambda sort
        nearbyOcelots.sort(Comparator.comparingDouble(ocelot -> ocelot.m_20280_(player)));
        // Safe to index because the empty case returned above.
        Ocelot closestOcelot = nearbyOcelots.get(0);

        // Adds 1, bounded by the target, without completing the quest; the returned flag gates the
        // feedback so it plays only when progress actually moved.
        boolean progressUpdated = FamiliarDataFactory.zTRACKER_NoCompletion(player, QUEST_NAME, 1, PATIENCE_TARGET);
        if (progressUpdated) {
            // Ocelot detection particles and glow effect
            ServerLevel level = MethodCreationFactory.getServerLevel(player);
            if (level != null) {
                // A 20-tick glow matches the 20-tick interval, so the closest ocelot stays lit
                // from one pass to the next while progress continues.
                EffectCreationFactory.applyGlowingEffect(closestOcelot, 20, 0);
                EffectCreationFactory.createParticleExplosion(level, closestOcelot.m_20182_().m_82520_(0, 0.5, 0),
                        ParticleTypes.f_123749_, QUEST_PARTICLE_COUNT);
                MethodCreationFactory.playSound(player, SoundEvents.f_11988_, 0.3F, 1.5F);
            }
        }
    }

    /**
     * Passed unchanged to the ritual helper; the {Name} token is left in for it to handle.
     */
    private static final String CUSTOM_MESSAGE = "The jungle's grace has been earned. {Name} accepts your patience.";
    private static final int QUEST_PARTICLE_COUNT = 6;
    private static final float QUEST_SOUND_VOLUME = 0.8F;
    private static final float QUEST_SOUND_PITCH = 1.2F;

    @SubscribeEvent
    public static void purrsistentPatienceComplete(PlayerInteractEvent.EntityInteract event) {
        Player player = event.getPlayer();
        // Interactions with anything other than an ocelot are ignored, and the pattern binds the
        // target for the calls below.
        if (!(event.getTarget() instanceof Ocelot ocelot)) return;
        if (!FamiliarDataFactory.zInitializePreemptiveQuestChecks(player, QUEST_NAME)) return;

        int currentProgress = FamiliarDataFactory.getHighestQuestProgress(player, QUEST_NAME);
        // With a target of 200, progress of 199 returns here and only 200 or more proceeds to the
        // ritual.
        if (currentProgress < PATIENCE_TARGET) return;

        // A ritual entity already recorded under the tag "RitualOcelot" for this player stops a
        // second transformation; the tag must match the one passed at the transform call.
        if (RitualEntityHelper.getRitualEntityUUID(player, "RitualOcelot") != null) return;

        ServerLevel level = MethodCreationFactory.getServerLevel(player);
        if (level != null) {
            // 0.30000001192092896 is the float 0.3F widened to double.
            EffectCreationFactory.createParticleRing(level, ocelot.m_20182_().m_82520_(0, 1.0, 0),
                    ParticleTypes.f_123750_, 1.5f, 12, 0.30000001192092896);
            MethodCreationFactory.playSound(player, SoundEvents.f_12173_, QUEST_SOUND_VOLUME, QUEST_SOUND_PITCH);
        }

        // The helper receives the same quest name, target, tag and familiar ID used above, so it
        // can re-check progress and record the ritual entity that the earlier UUID check looks up.
        RitualCreationUtil.checkProgressAndtransformInteractedEntity(
                player,
                ocelot,
                QUEST_NAME,
                PATIENCE_TARGET,
                "RitualOcelot",
                FAMILIAR_ID,
                ParticleTypes.f_123749_,
                SoundEvents.f_12173_,
                CUSTOM_MESSAGE
        );

        // Records SUCCESS as the result to report if the event is cancelled; this call does not
        // cancel the event by itself.
        event.setCancellationResult(InteractionResult.SUCCESS);
    }
    //</editor-fold>



    //<editor-fold desc="Ability: Feral Agility">
    private static final String FERAL_AGILITY_STRING = "Feral Agility";
    private static final int FERAL_AGILITY_COLOR = 0xFFD700;
    /**
     * Integer.MAX_VALUE ticks makes the effect last as long as the game keeps it, with no
     * reapplication timer.
     */
    private static final int EFFECT_DURATION = Integer.MAX_VALUE;
    /**
     * Amplifiers start at zero, so 1 gives level II of the effect; the annotation reads the same
     * constant so the displayed and applied levels agree.
     */
    private static final int EFFECT_AMPLIFIER = 1;

    @AbilityCategory(value = "potion", potionEffect = "minecraftfamiliarspack:feral_agility", amplifier = EFFECT_AMPLIFIER)
    @AbilityFormat(targetString = FERAL_AGILITY_STRING, color = FERAL_AGILITY_COLOR)
    public static void feralAgility(Player player) {
        // The ability key string matches the method name, as in predatorsPresence, and gates the
        // effect.
        if (!FamiliarDataFactory.zInitializePreemptiveAbilityChecks(player, "feralAgility")) return;
        EffectCreationFactory.applyPotionEffect(player, FERAL_AGILITY.get(), EFFECT_DURATION, EFFECT_AMPLIFIER, false, true);
    }
    //</editor-fold>

    //<editor-fold desc="Quest: Fear Aura">
    private static final String FEAR_AURA_STRING = "Time near creepers at night";
    private static final int FEAR_QUEST_COLOR = 0xFFD700;
    /**
     * At 20 per 20-tick pass, 4800 points equals 4800 ticks (4 minutes) of unbroken time near
     * creepers at night, which fits in one night.
     */
    private static final int FEAR_AURA_TARGET = 4800;
    private static final String FEAR_QUEST_NAME = "fearAura";
    /**
     * A wider radius than the patience quest's 3.0, so creepers count from up to 5 blocks away.
     */
    private static final double CREEPER_DETECTION_RADIUS = 5.0;
    private static final int FEAR_PARTICLE_COUNT = 4;

    @QuestCategory(value = "timeQuest", titleColor = FEAR_QUEST_COLOR)
    @QuestProgress(targetInt = FEAR_AURA_TARGET, currentInt = 0, targetString = FEAR_AURA_STRING)
    @SubscribeEvent
    public static void fearAura(TickEvent.PlayerTickEvent event) {
        Player player = event.player;
        if (!FamiliarDataFactory.zInitializePreemptiveQuestChecks(player, FEAR_QUEST_NAME, event)) return;
        if (!MethodCreationFactory.processTickEveryInterval(event, 20)) return;
        // When the m_46462_ check on the player's level is false, progress resets, so a night
        // broken by day starts over.
        if (!player.f_19853_.m_46462_()) {
            FamiliarDataFactory.zTRACKER_ResetQuestProgress(player, FEAR_QUEST_NAME, FAMILIAR_ID);
            return;
        }
        List<Creeper> nearbyCreepers = MethodCreationFactory.findNearbyEntities(player, Creeper.class, CREEPER_DETECTION_RADIUS);
        if (nearbyCreepers.isEmpty()) {
            FamiliarDataFactory.zTRACKER_ResetQuestProgress(player, FEAR_QUEST_NAME, FAMILIAR_ID);
            return;
        }
        // Adds 20 per pass, one point per tick the interval covers, so the 4800 target counts
        // ticks directly.
        boolean progressUpdated = FamiliarDataFactory.zTRACKER_NoCompletion(player, FEAR_QUEST_NAME, 20, FEAR_AURA_TARGET);
        if (progressUpdated) {
            // Fear aura visual effects
            ServerLevel level = MethodCreationFactory.getServerLevel(player);
            if (level != null) {
                // Particles spawn above the player rather than at a creeper, since several
                // creepers may be in range.
                EffectCreationFactory.createParticleExplosion(level, player.m_20182_().m_82520_(0, 1.0, 0),
                        ParticleTypes.f_123762_, FEAR_PARTICLE_COUNT);
            }
        }
        // Progress is recorded without completing, so the quest is completed here once it reaches
        // the target.
        FamiliarDataFactory.zTRACKER_ManualCompletionCheck(player, FEAR_QUEST_NAME, FEAR_AURA_TARGET);
    }
    //</editor-fold>

    //<editor-fold desc="Ability: Predator's Presence">
    private static final String PREDATORS_PRESENCE_STRING = "Predator's Presence";
    private static final int PREDATORS_PRESENCE_COLOR = 0xFFD700;
    private static final double PREDATOR_RADIUS = 16.0;
    private static final double CREEPER_FLEE_DISTANCE = 2.0;
    private static final int CREEPER_SWELL_THRESHOLD = 100;
    private static final int PRESENCE_EFFECT_DURATION = Integer.MAX_VALUE;
    /**
     * Amplifier 0 applies level I, unlike Feral Agility's level II.
     */
    private static final int PRESENCE_EFFECT_AMPLIFIER = 0;

    @AbilityCategory(value = "potion", potionEffect = "minecraftfamiliarspack:predators_presence", amplifier
            = PRESENCE_EFFECT_AMPLIFIER)
    @AbilityFormat(targetString = PREDATORS_PRESENCE_STRING, color = PREDATORS_PRESENCE_COLOR)
    public static void predatorsPresence(Player player) {
        if (!FamiliarDataFactory.zInitializePreemptiveAbilityChecks(player, "predatorsPresence"))
            return;
        // Like Feral Agility, the effect uses the maximum duration, and the annotation's amplifier
        // matches the applied one.
        EffectCreationFactory.applyPotionEffect(player, PREDATORS_PRESENCE.get(), PRESENCE_EFFECT_DURATION,
                PRESENCE_EFFECT_AMPLIFIER, false, true);
    }
    //</editor-fold>
}
