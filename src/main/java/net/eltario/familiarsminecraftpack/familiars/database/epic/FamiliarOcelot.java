/*
 * Defines the epic ocelot familiar. It registers two status effects and the familiar itself,
 * tracks two time-based quests from player ticks, turns an interacted ocelot into a ritual entity
 * once the first quest has enough progress, and applies the two effects as abilities. Both tick
 * handlers follow one pattern: run the preemptive checks, continue only once per 20 ticks, reset
 * progress when the place or time condition fails, and otherwise add progress and show feedback.
 * purrsistentPatience only accumulates progress, while purrsistentPatienceComplete reads that
 * progress on an entity interaction and performs the transformation.
 */
package net.eltario.familiarsminecraftpack.familiars.database.epic;

import java.util.Comparator;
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
import net.eltario.familiarsminecraftpack.effect.familiar.epic.FeralAgilityEffect;
import net.eltario.familiarsminecraftpack.effect.familiar.epic.PredatorsPresenceEffect;
import net.eltario.familiarsminecraftpack.entity.ModEntityTypes;
import net.eltario.familiarsminecraftpack.familiars.helper.RitualCreationUtil;
import net.eltario.familiarsminecraftpack.familiars.helper.RitualEntityHelper;
import net.eltario.familiarsreimaginedapi.familiars.api.FamiliarMetadataRegistration;
import net.eltario.familiarsreimaginedapi.familiars.api.RegisterFamiliarEvent;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.AbilityCategory;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.AbilityFormat;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.QuestCategory;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.QuestProgress;
import net.eltario.familiarsreimaginedapi.familiars.util.enums.FamiliarRarity;

@Mod.EventBusSubscriber(modid = "familiarsminecraftpack")
public class FamiliarOcelot {
    
    /**
     * The supplier runs only when ModEffects.MOB_EFFECTS registers, so FERAL_AGILITY.get() in
     * feralAgility works only after registration. The id "feral_agility" must match the
     * potionEffect string in that method's AbilityCategory annotation.
     */
    public static final RegistryObject<MobEffect> FERAL_AGILITY = ModEffects.MOB_EFFECTS.register("feral_agility",
            () -> new FeralAgilityEffect(MobEffectCategory.BENEFICIAL, 0xFFD700, 0xFFD700));
    
    /**
     * Registered the same way as FERAL_AGILITY. Its id must match the potionEffect string on
     * predatorsPresence.
     */
    public static final RegistryObject<MobEffect> PREDATORS_PRESENCE = ModEffects.MOB_EFFECTS.register("predators_presence",
            () -> new PredatorsPresenceEffect(MobEffectCategory.BENEFICIAL, 0xFFD700, 0xFFD700));
    
    /**
     * Registers the Ocelot familiar with the Familiars Reimagined API.
     */
    public static void register() {
        // The event is posted on the mod event bus, not on the Forge bus this class subscribes to,
        // so only mod-bus listeners receive RegisterFamiliarEvent.
        IEventBus modEventBus = FMLJavaModLoadingContext.get().getModEventBus();
        // The first ResourceLocation here duplicates FAMILIAR_ID, which the quest tracker calls
        // use. Keep the two values identical.
        modEventBus.post(new RegisterFamiliarEvent(
            new ResourceLocation("familiarsminecraftpack", "familiar_ocelot"),
            ModEntityTypes.FAMILIAR_OCELOT_ENTITY,
            "Orovista, Fangs of the Horizon",
            FamiliarRarity.EPIC,
            34.0f,
            20,
            "Minecraft Pack",
            List.of(new ResourceLocation("familiarsminecraftpack", "textures/entity/familiars/familiar_ocelot.png")),
            "familiar.familiarsminecraftpack.FamiliarOcelot.description"
        ));
        
        // Passes the class rather than an instance, since every member here is static.
        FamiliarMetadataRegistration.registerBothTypes(FamiliarOcelot.class);
    }
    
    // Quest constants
    private static final String PATIENCE_QUEST_STRING = "Seconds near an ocelot in jungle";
    private static final int QUEST_COLOR = 0xFFD700;
    /**
     * Counted in passes, not ticks. purrsistentPatience adds 1 per 20-tick pass, so 200 passes are
     * 200 seconds at the standard 20 ticks per second.
     */
    private static final int PATIENCE_TARGET = 200;
    private static final String QUEST_NAME = "purrsistentPatience";
    private static final ResourceLocation FAMILIAR_ID = new ResourceLocation("familiarsminecraftpack", "familiar_ocelot");
    /**
     * Search radius for findNearbyEntities when looking for ocelots. It is smaller than the
     * creeper radius of 5.0.
     */
    private static final double DETECTION_RADIUS = 3.0;
    /**
     * {Name} is left as a literal here. No code in this class substitutes it; the string goes
     * unchanged to the transform call.
     */
    private static final String CUSTOM_MESSAGE = "The jungle's grace has been earned. {Name} accepts your patience.";
    private static final int QUEST_PARTICLE_COUNT = 6;
    private static final float QUEST_SOUND_VOLUME = 0.8F;
    private static final float QUEST_SOUND_PITCH = 1.2F;
    
    // Ability constants
    private static final String FERAL_AGILITY_STRING = "Feral Agility";
    private static final int FERAL_AGILITY_COLOR = 0xFFD700;
    /**
     * A duration of Integer.MAX_VALUE makes the effect last indefinitely once applied.
     */
    private static final int EFFECT_DURATION = Integer.MAX_VALUE;
    /**
     * Amplifier 1 is effect level II. It must agree with amplifier = 1 in the feralAgility
     * annotation.
     */
    private static final int EFFECT_AMPLIFIER = 1;
    
    // Fear Aura quest constants
    private static final String FEAR_AURA_STRING = "Time near creepers at night";
    private static final int FEAR_QUEST_COLOR = 0xFFD700;
    private static final int FEAR_AURA_TARGET = 4800;
    private static final String FEAR_QUEST_NAME = "fearAura";
    private static final double CREEPER_DETECTION_RADIUS = 5.0;
    private static final int FEAR_PARTICLE_COUNT = 4;
    
    // Predator's Presence ability constants
    private static final String PREDATORS_PRESENCE_STRING = "Predator's Presence";
    private static final int PREDATORS_PRESENCE_COLOR = 0xFFD700;
    private static final double PREDATOR_RADIUS = 16.0;
    private static final double CREEPER_FLEE_DISTANCE = 2.0;
    private static final int CREEPER_SWELL_THRESHOLD = 100;
    private static final int PRESENCE_EFFECT_DURATION = Integer.MAX_VALUE;
    private static final int PRESENCE_EFFECT_AMPLIFIER = 0;
    
    /**
     * Quest: Purrsistent Patience - Stay close to ocelots in jungle
     */
    @QuestCategory(value = "timeQuest", titleColor = QUEST_COLOR)
    @QuestProgress(targetInt = PATIENCE_TARGET, currentInt = 0, targetString = PATIENCE_QUEST_STRING)
    @SubscribeEvent
    public static void purrsistentPatience(TickEvent.PlayerTickEvent event) {
        Player player = event.player;
        
        // These checks run before the 20-tick gate, so a failing check stops the handler on every
        // tick.
        if (!FamiliarDataFactory.zInitializePreemptiveQuestChecks(player, QUEST_NAME, event)) {
            return;
        }
        
        // Continues on one tick in every 20. Everything below therefore runs about once per
        // second.
        if (!MethodCreationFactory.processTickEveryInterval(event, 20)) {
            return;
        }
        
        // orElseThrow throws NoSuchElementException if the biome holder resolved at the player's
        // position has no key.
        ResourceLocation biomeKey = player.f_19853_.m_204166_(player.m_142538_())
                .m_203543_()
                .orElseThrow()
                .m_135782_();
        
        // This is a substring test, so any biome path containing "jungle" passes.
        if (!biomeKey.m_135815_().contains("jungle")) {
            // Any failed pass calls the reset. For example, 150 counted seconds followed by one
            // pass outside a jungle reaches this call, so the 200 seconds need to be spent without
            // interruption.
            FamiliarDataFactory.zTRACKER_ResetQuestProgress(player, QUEST_NAME, FAMILIAR_ID);
            return;
        }
        
        List<Ocelot> nearbyOcelots = MethodCreationFactory.findNearbyEntities(
                player, 
                Ocelot.class, 
                DETECTION_RADIUS
        );
        
        // The reset also runs when no ocelot is within DETECTION_RADIUS. This guard also ensures
        // the list is non-empty before get(0) below.
        if (nearbyOcelots.isEmpty()) {
            FamiliarDataFactory.zTRACKER_ResetQuestProgress(player, QUEST_NAME, FAMILIAR_ID);
            return;
        }
        
        // Pick the closest one deterministically
        nearbyOcelots.sort(Comparator.comparingDouble(ocelot -> ocelot.m_20280_(player)));
        // After the ascending sort, index 0 holds the ocelot with the smallest m_20280_ value
        // measured against the player.
        Ocelot closestOcelot = nearbyOcelots.get(0);
        
        // Adds 1 per pass toward PATIENCE_TARGET. Unlike fearAura, no completion check follows;
        // the interaction handler compares progress with the target instead.
        boolean progressUpdated = FamiliarDataFactory.zTRACKER_NoCompletion(player, QUEST_NAME, 1, PATIENCE_TARGET);
        
        if (progressUpdated) {
            // If no server level is returned, the visual and sound feedback is skipped, but the
            // progress from this pass is already recorded.
            ServerLevel level = MethodCreationFactory.getServerLevel(player);
            if (level != null) {
                // The glow lasts 20 ticks, the same as the gate interval, so the next pass can
                // renew it while the player stays near the ocelot.
                EffectCreationFactory.applyGlowingEffect(closestOcelot, 20, 0);
                EffectCreationFactory.createParticleExplosion(level, closestOcelot.m_20182_().m_82520_(0, 0.5, 0), ParticleTypes.f_123749_, QUEST_PARTICLE_COUNT);
                MethodCreationFactory.playSound(player, SoundEvents.f_11988_, 0.3F, 1.5F);
            }
        }
    }
    
    /**
     * Quest completion: Transform Ocelot when patience is earned
     */
    @SubscribeEvent
    public static void purrsistentPatienceComplete(PlayerInteractEvent.EntityInteract event) {
        Player player = event.getPlayer();
        
        // The handler ignores interactions with anything that is not an Ocelot before running any
        // quest checks.
        if (!(event.getTarget() instanceof Ocelot ocelot)) return;
        
        // This overload takes no event, unlike the one used in the tick handlers.
        if (!FamiliarDataFactory.zInitializePreemptiveQuestChecks(player, QUEST_NAME)) {
            return;
        }
        
        int currentProgress = FamiliarDataFactory.getHighestQuestProgress(player, QUEST_NAME);
        // The transformation happens only when the highest recorded progress has reached 200.
        // Below that, the interaction passes through untouched.
        if (currentProgress >= PATIENCE_TARGET) {
            // Check if a ritual ocelot already exists
            if (RitualEntityHelper.getRitualEntityUUID(player, "RitualOcelot") != null) {
                return; // Already has a ritual ocelot, don't allow another transformation
            }
            
            // Add visual effects for patience quest completion
            ServerLevel level = MethodCreationFactory.getServerLevel(player);
            // This ring and sound play before the transform call. The transform call also receives
            // its own particle and sound.
            if (level != null) {
                EffectCreationFactory.createParticleRing(
                    level, 
                    ocelot.m_20182_().m_82520_(0, 1, 0), 
                    ParticleTypes.f_123750_,
                    1.5f, 
                    12, 
                    0.30000001192092896
                );
                
                MethodCreationFactory.playSound(player, SoundEvents.f_12173_, QUEST_SOUND_VOLUME, QUEST_SOUND_PITCH);
            }
            
            // Receives PATIENCE_TARGET as well as the quest name, so the progress is checked again
            // inside this helper.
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
            
            // The result is set whenever the target was reached and no ritual ocelot existed,
            // whether or not the helper transformed anything.
            event.setCancellationResult(InteractionResult.SUCCESS);
        }
    }
    
    /**
     * Ability: Feral Agility - Grants the permanent Feral Agility effect
     */
    @AbilityCategory(value = "potion", potionEffect = "familiarsminecraftpack:feral_agility", amplifier = 1)
    @AbilityFormat(targetString = FERAL_AGILITY_STRING, color = FERAL_AGILITY_COLOR)
    public static void feralAgility(Player player) {
        // The ability key "feralAgility" is the method name. The check returns early if the
        // ability is not active for this player.
        if (!FamiliarDataFactory.zInitializePreemptiveAbilityChecks(player, "feralAgility")) {
            return;
        }
        
        // Uses the constants above: effectively unlimited duration at level II.
        EffectCreationFactory.applyPotionEffect(
                player,
                FERAL_AGILITY.get(),
                EFFECT_DURATION,
                EFFECT_AMPLIFIER,
                false,
                true
        );
    }
    
    /**
     * Quest: Fear Aura - Stay near creepers at night
     */
    @QuestCategory(value = "timeQuest", titleColor = FEAR_QUEST_COLOR)
    @QuestProgress(targetInt = FEAR_AURA_TARGET, currentInt = 0, targetString = FEAR_AURA_STRING)
    @SubscribeEvent
    public static void fearAura(TickEvent.PlayerTickEvent event) {
        Player player = event.player;
        
        if (!FamiliarDataFactory.zInitializePreemptiveQuestChecks(player, FEAR_QUEST_NAME, event)) {
            return;
        }
        
        // The same 20-tick gate applies here, and each pass adds its 20 ticks, so FEAR_AURA_TARGET
        // of 4800 is 4800 ticks, or 4 minutes, which fits in one night before daybreak resets it.
        if (!MethodCreationFactory.processTickEveryInterval(event, 20)) {
            return;
        }
        
        // Every pass where m_46462_ returns false resets the fear quest, so the 4800 must build up
        // within one stretch where it returns true.
        if (!player.f_19853_.m_46462_()) {
            FamiliarDataFactory.zTRACKER_ResetQuestProgress(player, FEAR_QUEST_NAME, FAMILIAR_ID);
            return;
        }
        
        // Creepers count within 5.0, not the 3.0 used for ocelots.
        List<Creeper> nearbyCreepers = MethodCreationFactory.findNearbyEntities(
                player,
                Creeper.class,
                CREEPER_DETECTION_RADIUS
        );
        
        if (nearbyCreepers.isEmpty()) {
            FamiliarDataFactory.zTRACKER_ResetQuestProgress(player, FEAR_QUEST_NAME, FAMILIAR_ID);
            return;
        }
        
        // Adds 20 per pass, so 4800 needs 240 consecutive passes with a creeper nearby. One pass
        // without a creeper resets progress to the start.
        boolean progressUpdated = FamiliarDataFactory.zTRACKER_NoCompletion(player, FEAR_QUEST_NAME, 20, FEAR_AURA_TARGET);
        
        if (progressUpdated) {
            ServerLevel level = MethodCreationFactory.getServerLevel(player);
            if (level != null) {
                // Particles appear only on passes where the tracker reports an update.
                EffectCreationFactory.createParticleExplosion(level, player.m_20182_().m_82520_(0, 1, 0), ParticleTypes.f_123762_, FEAR_PARTICLE_COUNT);
            }
        }
        
        // Progress is recorded without completing, so the quest is completed here once it reaches
        // the target.
        FamiliarDataFactory.zTRACKER_ManualCompletionCheck(player, FEAR_QUEST_NAME, FEAR_AURA_TARGET);
    }
    
    /**
     * Ability: Predator's Presence - Grants the permanent Predator's Presence effect
     */
    @AbilityCategory(value = "potion", potionEffect = "familiarsminecraftpack:predators_presence", amplifier = 0)
    @AbilityFormat(targetString = PREDATORS_PRESENCE_STRING, color = PREDATORS_PRESENCE_COLOR)
    public static void predatorsPresence(Player player) {
        // Same gating pattern as feralAgility, keyed by the method name "predatorsPresence".
        if (!FamiliarDataFactory.zInitializePreemptiveAbilityChecks(player, "predatorsPresence")) {
            return;
        }
        
        // Amplifier 0 is effect level I, matching amplifier = 0 in this method's annotation.
        EffectCreationFactory.applyPotionEffect(
                player,
                PREDATORS_PRESENCE.get(),
                PRESENCE_EFFECT_DURATION,
                PRESENCE_EFFECT_AMPLIFIER,
                false,
                true
        );
    }
}
