/*
 * Defines the turtle familiar. It registers two mob effects, posts the familiar definition on the
 * mod bus, and hooks a per-player processor for the Shell Defense sequence, while static Forge
 * event handlers drive two quests and the abilities. The scute quest counts item offerings on
 * turtles and, once progress reaches 16, turns the clicked turtle into a ritual entity. The
 * endurance quest counts survived hits toward 25 and is reset on death. Shell Defense applies a
 * 200-tick effect plus speed and knockback modifiers, and startShellDefenseSequence then stores a
 * ShellDefenseState in FamiliarEffectRegistration.activeEffects. processShellDefenseSequence
 * advances that state until it removes the modifiers and then itself, while a long-lasting copy of
 * the same effect serves as a ready marker told apart by a remaining duration of 1000.
 */
package net.eltario.minecraftfamiliarspack.familiars.database.rare;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.Turtle;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.RegistryObject;
import net.eltario.factory.CooldownFactory;
import net.eltario.factory.EffectCreationFactory;
import net.eltario.factory.FamiliarDataFactory;
import net.eltario.factory.MethodCreationFactory;
import net.eltario.familiarsreimaginedapi.effect.BaseEmptyEffect;
import net.eltario.familiarsreimaginedapi.familiars.api.FamiliarEffectRegistration;
import net.eltario.familiarsreimaginedapi.familiars.api.RegisterFamiliarEvent;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.AbilityCategory;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.AbilityFormat;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.LinkedAbilities;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.QuestCategory;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.QuestProgress;
import net.eltario.familiarsreimaginedapi.familiars.util.enums.FamiliarRarity;
import net.eltario.minecraftfamiliarspack.effect.ModEffects;
import net.eltario.minecraftfamiliarspack.effect.familiar.rare.NaturalArmorEffect;
import net.eltario.minecraftfamiliarspack.entity.ModEntityTypes;
import net.eltario.minecraftfamiliarspack.familiars.helper.RitualEntityHelper;

@Mod.EventBusSubscriber(modid = "minecraftfamiliarspack")
public class FamiliarTurtle {
    /**
     * Registered lazily through ModEffects.MOB_EFFECTS, so get() in naturalArmor only succeeds
     * once that registry has been populated.
     */
    public static final RegistryObject<MobEffect> NATURAL_ARMOR = ModEffects.MOB_EFFECTS.register("natural_armor",
            () -> new NaturalArmorEffect(MobEffectCategory.BENEFICIAL, 0x20B2AA,
                    new ResourceLocation("minecraftfamiliarspack", "textures/mob_effect/natural_armor.png"), 0x20B2AA));

    /**
     * Serves both as the 200-tick active effect of Shell Defense and as the Integer.MAX_VALUE
     * ready marker from shellDefenseVisual; code in this class tells the two apart only by
     * remaining duration.
     */
    public static final RegistryObject<MobEffect> SHELL_DEFENSE = ModEffects.MOB_EFFECTS.register("shell_defense",
            () -> new BaseEmptyEffect(MobEffectCategory.BENEFICIAL, 0x3CB371,
                    new ResourceLocation("minecraftfamiliarspack", "textures/mob_effect/shell_defense.png"), 0x3CB371));

    /**
     * These values mirror the annotation and the local target of scuteCollection, so changing the
     * goal of 16 means editing those places as well.
     */
    private static final String SCUTE_COLLECTION_STRING = "Offer Turtle Scutes";
    private static final int SCUTE_COLLECTION_COLOR = 0x2E8B57;
    private static final int SCUTE_COLLECTION_TARGET = 16;
    private static final String SCUTE_COLLECTION_QUEST_NAME = "scuteCollection";

    /**
     * Fetches the mod event bus from FMLJavaModLoadingContext, so it must run while that context
     * is available. The posted event carries the id, entity type, display name, rarity, the
     * numbers 34 and 10, pack name, texture list and description key.
     */
    public static void register() {
        IEventBus modEventBus = FMLJavaModLoadingContext.get().getModEventBus();
        modEventBus.post(new RegisterFamiliarEvent(
                new ResourceLocation("minecraftfamiliarspack", "familiar_turtle"),
                ModEntityTypes.FAMILIAR_TURTLE_ENTITY,
                "Shelldon, The Ocean Guardian",
                FamiliarRarity.RARE,
                34,
                10,
                "Minecraft Pack",
                List.of(new ResourceLocation("minecraftfamiliarspack", "textures/entity/familiars/familiar_turtle.png")),
                "familiar.minecraftfamiliarspack.FamiliarTurtle.description"
        ));

        // Returns false for any state that is not a ShellDefenseState. Otherwise it advances the
        // sequence one step and returns true while steps remain, so a default 200-step run reports
        // false on its 200th call.
        FamiliarEffectRegistration.registerEffectProcessor("shellDefense", (player, state) -> {
            if (!(state instanceof ShellDefenseState)) return false;
            processShellDefenseSequence(player, (ShellDefenseState) state);
            return !((ShellDefenseState)state).isComplete();
        });
    }

    /**
     * Must equal the id posted in register(), since quest progress lookups, resets and the ritual
     * name key on it.
     */
    private static final ResourceLocation FAMILIAR_ID = new ResourceLocation("minecraftfamiliarspack", "familiar_turtle");
    /**
     * Checked before converting a turtle: while the player already has an entity stored under this
     * tag, reaching the target creates no second ritual entity.
     */
    private static final String RITUAL_TAG = "RitualTurtle";
    private static final String CUSTOM_MESSAGE = "Your dedication to the shelled ones is rewarded. {Name} now guards the tides at your side!";
    private static final int PROGRESS_PARTICLE_COUNT = 5;
    private static final float PROGRESS_SOUND_VOLUME = 0.5f;
    private static final float PROGRESS_SOUND_PITCH = 1.0f;
    private static final int RITUAL_PARTICLE_COUNT = 25;
    private static final float RITUAL_SOUND_VOLUME = 1.0f;
    private static final float RITUAL_SOUND_PITCH = 0.8f;
    private static final String NATURAL_ARMOR_STRING = "Natural Armor";
    private static final int NATURAL_ARMOR_COLOR = 0x20B2AA;
    private static final String SHELL_ENDURANCE_STRING = "Survive Damage";
    private static final int SHELL_ENDURANCE_COLOR = 0x3CB371;
    private static final int SHELL_ENDURANCE_TARGET = 25;
    private static final String SHELL_ENDURANCE_QUEST_NAME = "shellEndurance";
    private static final int PROGRESS_SHELL_PARTICLE_COUNT = 8;
    private static final float PROGRESS_SHELL_SOUND_VOLUME = 0.6f;
    private static final float PROGRESS_SHELL_SOUND_PITCH = 1.2f;
    private static final float RING_RADIUS = 0.8f;
    private static final int RING_PARTICLE_COUNT = 12;
    private static final String SHELL_DEFENSE_STRING = "Shell Defense";
    private static final int SHELL_DEFENSE_COLOR = 0x3CB371;
    private static final int SHELL_DEFENSE_COOLDOWN = 100;
    private static final int SHELL_DEFENSE_DURATION = 200;

    @SubscribeEvent
    @QuestCategory(value = "itemQuest", titleColor = 0x2E8B57)
    @QuestProgress(targetInt = 16, currentInt = 0, targetString = "Offer Turtle Scutes", IntxInt_String = true)
    public static void scuteCollection(PlayerInteractEvent.EntityInteract event) {
        final String questName = "scuteCollection";
        Player player = event.getPlayer();

        // Stops unless FamiliarDataFactory's shared pre-checks accept this quest for the player.
        if (!FamiliarDataFactory.zInitializePreemptiveQuestChecks(player, questName)) {
            return;
        }

        // The pattern variable is kept because the turtle's position places the particles and the
        // turtle itself is what gets converted.
        if (!(event.getTarget() instanceof Turtle turtle)) {
            return;
        }

        ItemStack stack = MethodCreationFactory.getHeldItem(player, event);

        // Only the item matched against Items.f_42355_ counts; with any other held item the
        // interaction is ignored and nothing is consumed.
        if (!stack.m_150930_(Items.f_42355_)) {
            return;
        }

        int target = 16;
        int increment = 1;

        // Adds 1 toward 16 without completing the quest. The returned flag only gates the small
        // feedback below, while the ritual check further down reads stored progress itself.
        boolean questProgressed = FamiliarDataFactory.zTRACKER_NoCompletion(player, questName, increment, target);

        int amount = 1;
        // One item is used up whenever the checks above passed, whether or not the tracker
        // reported progress.
        MethodCreationFactory.consumeItemIfNotCreative(player, stack, amount);

        if (questProgressed) {
            ServerLevel level = MethodCreationFactory.getServerLevel(player);
            if (level != null) {
                EffectCreationFactory.createParticleExplosion(level,
                        turtle.m_20182_().m_82520_(0, 0.5, 0),
                        ParticleTypes.f_123795_,
                        5);

                MethodCreationFactory.playSound(player, SoundEvents.f_12530_, 0.5f, 1.0f);
            }
        }

        // Stored progress is read again so the ritual still triggers when the counter was already
        // at target before this click, for example 16 of 16 with no ritual entity yet.
        int currentProgress = FamiliarDataFactory.getQuestProgress(player.m_142081_(), FAMILIAR_ID, questName);

        // Both conditions must hold: at 16 of 16 with a ritual entity already tagged for the
        // player, nothing happens and the clicked turtle stays as it is.
        if (currentProgress >= target && RitualEntityHelper.getRitualEntityUUID(player, RITUAL_TAG) == null) {
            ServerLevel level = MethodCreationFactory.getServerLevel(player);
            if (level != null) {
                EffectCreationFactory.createParticleExplosion(level,
                        turtle.m_20182_().m_82520_(0, 0.5, 0),
                        ParticleTypes.f_123775_,
                        25);

                EffectCreationFactory.createParticleRing(level,
                        turtle.m_20182_().m_82520_(0, 0.2, 0),
                        ParticleTypes.f_123795_,
                        1.2f,
                        18,
                        0.1f);

                // The sound plays at the turtle's coordinates rather than at the player.
                level.m_6263_(null,
                        turtle.m_20185_(), turtle.m_20186_(), turtle.m_20189_(),
                        SoundEvents.f_12530_,
                        SoundSource.NEUTRAL,
                        1.0f,
                        0.8f);
            }

            String overheadText = RitualEntityHelper.getColoredFamiliarName(FAMILIAR_ID);

            // Conversion is handed to RitualEntityHelper with the turtle, RITUAL_TAG, the colored
            // name as overhead text, CUSTOM_MESSAGE with its {Name} placeholder, the quest name
            // and the target.
            RitualEntityHelper.transformToRitualEntity(
                    player,
                    turtle,
                    RITUAL_TAG,
                    overheadText,
                    CUSTOM_MESSAGE,
                    ParticleTypes.f_123775_,
                    SoundEvents.f_12530_,
                    false,
                    questName,
                    target
            );
        }
    }

    @AbilityCategory(value = "potion", potionEffect = "minecraftfamiliarspack:natural_armor")
    @AbilityFormat(targetString = "Natural Armor", color = 0x20B2AA)
    public static void naturalArmor(Player player) {
        String abilityId = "naturalArmor";
        if (!FamiliarDataFactory.zInitializePreemptiveAbilityChecks(player, abilityId)) return;
        // A duration of Integer.MAX_VALUE keeps the effect in place indefinitely; what the effect
        // does is up to NaturalArmorEffect.
        EffectCreationFactory.applyPotionEffect(player, NATURAL_ARMOR.get(), Integer.MAX_VALUE, 0, false, true);
    }

    @QuestCategory(value = "damageQuest", titleColor = 0x3CB371)
    @QuestProgress(targetInt = 25, currentInt = 0, targetString = "Survive Damage", IntxInt_String = true)
    @SubscribeEvent
    public static void shellEndurance(LivingHurtEvent event) {
        String questName = "shellEndurance";
        // Non-player victims are ignored; the binding supplies the player for the checks below.
        if (!(event.getEntity() instanceof Player player)) return;
        if (!FamiliarDataFactory.zInitializePreemptiveQuestChecks(player, questName)) return;

        // Only hits the player survives count towards the quest
        if (player.m_21223_() <= event.getAmount()) {
            // With 10 health, a 10-point hit returns here uncounted, while a 9.5-point hit goes on
            // to be counted.
            return;
        }

        // Adds 1 toward 25 without completing; completion is left to the manual check at the end.
        boolean progressUpdated = FamiliarDataFactory.zTRACKER_NoCompletion(player, questName,1, 25);

        if (progressUpdated) {
            ServerLevel level = MethodCreationFactory.getServerLevel(player);
            if (level != null) {
                EffectCreationFactory.createParticleRing(level,
                        player.m_20182_().m_82520_(0, 1.0, 0),
                        ParticleTypes.f_123775_,
                        0.8f,
                        12,
                        0.2f);

                EffectCreationFactory.createParticleExplosion(level,
                        player.m_20182_().m_82520_(0, 0.5, 0),
                        ParticleTypes.f_123795_,
                        8);

                MethodCreationFactory.playSound(player, SoundEvents.f_12536_, 0.6f, 1.2f);
            }
        }

        // Reached on every survived hit that passed the pre-checks, whether or not the tracker
        // moved, so a quest already at 25 is still checked for completion.
        FamiliarDataFactory.zTRACKER_ManualCompletionCheck(player, questName, 25);
    }

    @SubscribeEvent
    public static void resetDamageOnDeath(net.minecraftforge.event.entity.living.LivingDeathEvent event) {
        if (!(event.getEntity() instanceof Player player)) return;

        String questName = "shellEndurance";
        // Resetting on death means all 25 hits must be survived within one life; if the pre-checks
        // reject the quest, the death leaves progress and effects untouched.
        if (FamiliarDataFactory.zInitializePreemptiveQuestChecks(player, questName)) {
            FamiliarDataFactory.zTRACKER_ResetQuestProgress(player, questName, FAMILIAR_ID);

            ServerLevel level = MethodCreationFactory.getServerLevel(player);
            if (level != null) {
                EffectCreationFactory.createParticleExplosion(level,
                        player.m_20182_().m_82520_(0, 1.0, 0),
                        ParticleTypes.f_123797_,
                        15);

                level.m_6263_(null,
                        player.m_20185_(), player.m_20186_(), player.m_20189_(),
                        SoundEvents.f_12531_,
                        SoundSource.PLAYERS,
                        1.0f, 0.7f);
            }
        }
    }

    /**
     * Fixed UUIDs let the sequence cleanup and later activations find and remove exactly these
     * modifiers.
     */
    private static final UUID SHELL_SLOWNESS_UUID = UUID.fromString("7107DE5E-7CE8-4030-940E-514C1F160890");
    private static final UUID SHELL_KNOCKBACK_RESISTANCE_UUID = UUID.fromString("9F3D53E6-7A4B-42F4-AA6F-8166E0B83C44");
    /**
     * MULTIPLY_TOTAL with -0.30 scales final movement speed by 0.7, so a speed of 0.1 becomes
     * 0.07.
     */
    private static final double SLOWNESS_AMOUNT = -0.30;
    /**
     * Added to knockback resistance; 1.0 is the full vanilla value, so knockback is cancelled
     * while the modifier is present.
     */
    private static final double KNOCKBACK_RESISTANCE_AMOUNT = 1.0;
    /**
     * onShellDefenseDamage multiplies damage by 1 - 0.2, so a 10-point hit becomes 8.
     */
    private static final float RESISTANCE_DAMAGE_REDUCTION = 0.2f;
    private static final int ACTIVATION_PARTICLE_COUNT = 30;
    private static final float ACTIVATION_SOUND_VOLUME = 1.0f;
    private static final float ACTIVATION_SOUND_PITCH = 0.8f;
    private static final float DEACTIVATION_SOUND_VOLUME = 0.8f;
    private static final float DEACTIVATION_SOUND_PITCH = 1.2f;

    /**
     * Progress of one activation for one player. It is stored as an Object under the key
     * shellDefense in that player's activeEffects map, and the processor in register() casts it
     * back.
     */
    public static class ShellDefenseState {
        /**
         * Starts at 0 and is incremented before any check, so the first processed step is 1.
         */
        public int currentStep = 0;
        public final int totalSteps;
        public final Player caster;
        public final UUID slownessUUID;
        public final UUID knockbackUUID;
        public boolean effectsApplied = false;
        /**
         * Set once the modifiers are removed, so the removal block, which matches every step from
         * totalSteps - 5 on, runs a single time.
         */
        public boolean cleanupComplete = false;

        public ShellDefenseState(int totalSteps, Player caster, UUID slownessUUID, UUID knockbackUUID) {
            this.totalSteps = totalSteps;
            this.caster = caster;
            this.slownessUUID = slownessUUID;
            this.knockbackUUID = knockbackUUID;
        }

        /**
         * First true at step totalSteps, which is 200 for a default activation.
         */
        public boolean isComplete() {
            return currentStep >= totalSteps;
        }

        public void incrementStep() {
            currentStep++;
        }
    }

    static void processShellDefenseSequence(Player player, ShellDefenseState state) {
        ServerLevel level = MethodCreationFactory.getServerLevel(player);
        // Without a server level the call returns before incrementing, so such calls do not
        // advance the sequence.
        if (level == null) return;

        state.incrementStep();

        // Pulses on multiples of 40 below totalSteps - 20: with 200 steps those are 40, 80, 120
        // and 160, and 200 is skipped because it is not below 180.
        if (state.currentStep % 40 == 0 && state.currentStep < state.totalSteps - 20) {
            EffectCreationFactory.createParticleRing(level,
                    player.m_20182_().m_82520_(0, 1, 0),
                    ParticleTypes.f_123775_,
                    1.2f,
                    8,
                    0.3f);

            EffectCreationFactory.createParticleRing(level,
                    player.m_20182_().m_82520_(0, 0.5, 0),
                    ParticleTypes.f_175829_,
                    0.8f,
                    6,
                    0.2f);
        }

        // Remove the attribute modifiers shortly before the sequence ends
        if (state.currentStep >= state.totalSteps - 5 && !state.cleanupComplete) {
            // With 200 steps this runs at step 195; the null checks skip any attribute the
            // player's attribute map does not provide.
            AttributeInstance speedAttr = player.m_21051_(Attributes.f_22279_);
            AttributeInstance knockbackAttr = player.m_21051_(Attributes.f_22278_);

            if (speedAttr != null) {
                speedAttr.m_22120_(state.slownessUUID);
            }

            if (knockbackAttr != null) {
                knockbackAttr.m_22120_(state.knockbackUUID);
            }

            EffectCreationFactory.createParticleExplosion(level,
                    player.m_20182_().m_82520_(0, 1, 0),
                    ParticleTypes.f_123795_,
                    10);

            EffectCreationFactory.createParticleRing(level,
                    player.m_20182_().m_82520_(0, 0.5, 0),
                    ParticleTypes.f_123775_,
                    1.5f,
                    20,
                    0.2f);

            MethodCreationFactory.playSound(player, SoundEvents.f_12530_,
                    DEACTIVATION_SOUND_VOLUME, DEACTIVATION_SOUND_PITCH);
            MethodCreationFactory.displayPlayerMessage(player, "Shell Defense deactivated.", ChatFormatting.GRAY);

            state.cleanupComplete = true;
        }

        // Once complete, the state removes itself from the player's map, and the processor returns
        // false for this same call.
        if (state.isComplete()) {
            Map<String, Object> playerEffects = FamiliarEffectRegistration.activeEffects.get(player.m_142081_());
            playerEffects.remove("shellDefense");
        }
    }

    public static void startShellDefenseSequence(Player player, int duration) {
        UUID playerUUID = player.m_142081_();

        // Creates the player's effect map on first use so the put below has a target.
        if (!FamiliarEffectRegistration.activeEffects.containsKey(playerUUID)) {
            FamiliarEffectRegistration.activeEffects.put(playerUUID, new HashMap<>());
        }

        ShellDefenseState state = new ShellDefenseState(duration, player, SHELL_SLOWNESS_UUID, SHELL_KNOCKBACK_RESISTANCE_UUID);
        Map<String, Object> playerEffects = FamiliarEffectRegistration.activeEffects.get(playerUUID);
        // Putting under the fixed key replaces any running state, so a new activation restarts the
        // count at 0, and its own cleanup later removes the modifiers re-added by shellDefense.
        playerEffects.put("shellDefense", state);
    }

    /**
     * Hotkey ability: after the pre-checks it applies the 200-tick effect, sets both modifiers,
     * plays activation feedback and only then starts the sequence with the same 200, so cleanup at
     * step 195 lines up with the effect ending. The primed link names shellDefenseVisual, which
     * maintains the ready marker.
     */
    @LinkedAbilities(primed = {"shellDefenseVisual"})
    @AbilityCategory(value = "hotkey", cooldown = 100)
    @AbilityFormat(targetString = "Shell Defense", color = 0x3CB371)
    public static void shellDefense(Player player) {
        String abilityId = "shellDefense";

        if (!FamiliarDataFactory.zInitializePreemptiveAbilityChecks(player, abilityId)) return;

        ServerLevel level = MethodCreationFactory.getServerLevel(player);
        if (level == null) return;

        // A 200-tick instance keeps the remaining duration below 1000, which onShellDefenseDamage
        // requires before it reduces damage.
        EffectCreationFactory.applyPotionEffect(player, SHELL_DEFENSE.get(), 200, 0, false, true);

        AttributeModifier slownessModifier = new AttributeModifier(
                SHELL_SLOWNESS_UUID,
                "Shell Defense Slowness",
                SLOWNESS_AMOUNT,
                AttributeModifier.Operation.MULTIPLY_TOTAL
        );

        AttributeModifier knockbackModifier = new AttributeModifier(
                SHELL_KNOCKBACK_RESISTANCE_UUID,
                "Shell Defense Knockback Resistance",
                KNOCKBACK_RESISTANCE_AMOUNT,
                AttributeModifier.Operation.ADDITION
        );

        // Modifiers are added under fixed UUIDs. The caller's cooldown of 100 is shorter than the
        // 200-tick sequence, so any modifier still present from an active sequence is removed
        // before adding here.
        AttributeInstance speedAttr = player.m_21051_(Attributes.f_22279_);
        AttributeInstance knockbackAttr = player.m_21051_(Attributes.f_22278_);

        if (speedAttr != null) {
            speedAttr.m_22120_(SHELL_SLOWNESS_UUID);
            speedAttr.m_22118_(slownessModifier);
        }

        if (knockbackAttr != null) {
            knockbackAttr.m_22120_(SHELL_KNOCKBACK_RESISTANCE_UUID);
            knockbackAttr.m_22118_(knockbackModifier);
        }

        EffectCreationFactory.createParticleSphere(level,
                player.m_20182_().m_82520_(0, 1, 0),
                ParticleTypes.f_123775_,
                1.5f,
                ACTIVATION_PARTICLE_COUNT);

        EffectCreationFactory.createExpandingWave(level,
                player.m_20182_().m_82520_(0, 0.5, 0),
                ParticleTypes.f_175829_,
                0.5f,
                2.0f,
                10,
                0.2f);

        MethodCreationFactory.playSound(player, SoundEvents.f_12530_,
                ACTIVATION_SOUND_VOLUME, ACTIVATION_SOUND_PITCH);
        MethodCreationFactory.displayPlayerMessage(player, "Shell Defense activated!", ChatFormatting.GREEN);

        // Started after the modifiers are in place; the state's cleanup removes them again through
        // the same UUIDs.
        startShellDefenseSequence(player, 200);
    }

    /**
     * Uses the shellDefense id, so it passes the same pre-checks and reads the same cooldown as
     * the hotkey ability, and it keeps SHELL_DEFENSE on the player as a ready indicator.
     */
    @AbilityCategory(value = "potion", potionEffect = "minecraftfamiliarspack:shell_defense", ticking = true)
    public static void shellDefenseVisual(Player player) {
        String abilityId = "shellDefense";
        if (!FamiliarDataFactory.zInitializePreemptiveAbilityChecks(player, abilityId)) return;

        // Only calls accepted by shouldProcessTick with interval 5 go on, so marker changes happen
        // only on those calls.
        if (!MethodCreationFactory.shouldProcessTick(player, 5)) return;

        boolean isOnCooldown = CooldownFactory.isOnCooldown(player, abilityId);
        boolean hasEffect = player.m_21023_(SHELL_DEFENSE.get());

        // A long-lasting effect marks the ability as ready; it is removed while on cooldown
        if (!isOnCooldown && !hasEffect) {
            EffectCreationFactory.applyPotionEffect(player, SHELL_DEFENSE.get(), Integer.MAX_VALUE, 0, false, true);
        }
        else if (isOnCooldown && hasEffect) {
            MobEffectInstance instance = player.m_21124_(SHELL_DEFENSE.get());
            // In this class a remaining duration of 1000 or more can only come from the
            // Integer.MAX_VALUE marker, since active uses last 200 ticks, so during cooldown only
            // the marker is stripped and the active effect is kept.
            if (instance != null && instance.m_19557_() >= 1000) {
                player.m_21195_(SHELL_DEFENSE.get());
            }
        }
    }

    @SubscribeEvent
    public static void onShellDefenseDamage(LivingHurtEvent event) {
        if (!(event.getEntity() instanceof Player player)) return;

        // The effect check comes first, so players without SHELL_DEFENSE never reach the ability
        // pre-checks.
        if (!player.m_21023_(SHELL_DEFENSE.get())) return;

        String abilityId = "shellDefense";
        if (!FamiliarDataFactory.zInitializePreemptiveAbilityChecks(player, abilityId)) return;

        // Only the short, actively triggered effect reduces damage
        MobEffectInstance instance = player.m_21124_(SHELL_DEFENSE.get());
        if (instance != null && instance.m_19557_() < 1000) {
            float originalDamage = event.getAmount();
            // A marker instance with 1000 or more ticks left gets no reduction; an active one
            // turns 5 damage into 4.
            float reducedDamage = originalDamage * (1.0f - RESISTANCE_DAMAGE_REDUCTION);
            event.setAmount(reducedDamage);

            ServerLevel level = MethodCreationFactory.getServerLevel(player);
            if (level != null) {
                EffectCreationFactory.createParticleRing(level,
                        player.m_20182_().m_82520_(0, 1, 0),
                        ParticleTypes.f_123775_,
                        0.8f,
                        8,
                        0.2f);

                EffectCreationFactory.createParticleExplosion(level,
                        player.m_20182_().m_82520_(0, 1, 0),
                        ParticleTypes.f_175829_,
                        4);

                MethodCreationFactory.playSound(player, SoundEvents.f_12536_, 0.5f, 1.2f);
            }
        }
    }
}
