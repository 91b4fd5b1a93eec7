/*
 * Sets up a rare turtle familiar with an unlock quest, a quest that unlocks slot two, and two
 * abilities. scuteCollection counts offerings of one held item type to a Turtle toward 16,
 * consuming one item each time. At the target it makes the turtle glow and passes it to
 * RitualCreationUtil. shellEndurance counts hits the player survives toward 25, and
 * resetDamageOnDeath resets that progress when the player dies. naturalArmor applies a
 * near-permanent effect. shellDefense is a hotkey that toggles ShellDefenseEffect's per-player
 * state between 0 and 1. Its linked ticking method, shellDefenseVisual, adds or removes that
 * effect depending on the cooldown and the state.
 */
package net.eltario.familiarsminecraftpack.familiars.database.rare;

import java.util.List;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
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
import net.eltario.familiarsminecraftpack.effect.ModEffects;
import net.eltario.familiarsminecraftpack.effect.familiar.rare.NaturalArmorEffect;
import net.eltario.familiarsminecraftpack.effect.familiar.rare.ShellDefenseEffect;
import net.eltario.familiarsminecraftpack.entity.ModEntityTypes;
import net.eltario.familiarsminecraftpack.familiars.helper.ritual.RitualCreationUtil;
import net.eltario.familiarsreimaginedapi.familiars.api.RegisterFamiliarEvent;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.AbilityCategory;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.AbilityFormat;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.FamiliarsDefinition;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.LinkedAbilities;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.QuestCategory;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.QuestProgress;
import net.eltario.familiarsreimaginedapi.familiars.util.enums.FamiliarRarity;

/**
 * The familiarID string must name the same namespace and path as FAMILIAR_ID.
 */
@FamiliarsDefinition(familiarID = "familiarsminecraftpack:familiar_turtle", xpLevelCost = 40)
@Mod.EventBusSubscriber(modid = "familiarsminecraftpack")
public class FamiliarTurtle {

    /**
     * Key for quest progress reads, the ritual utility and the progress reset in
     * resetDamageOnDeath.
     */
    private static final ResourceLocation FAMILIAR_ID = new ResourceLocation("familiarsminecraftpack",
            "familiar_turtle");

    // ===== EFFECT CONSTANTS =====
    // Natural Armor color (light sea green)
    private static final int NATURAL_ARMOR_COLOR = 0x20B2AA;
    // Shell Defense color (forest green)
    private static final int SHELL_DEFENSE_COLOR = 0x228B22;
    // Quest accent color (sea green)
    private static final int QUEST_COLOR = 0x2E8B57;

    public static final RegistryObject<MobEffect> NATURAL_ARMOR_EFFECT =
            ModEffects.MOB_EFFECTS.register("natural_armor",
                    () -> new NaturalArmorEffect(
                            MobEffectCategory.BENEFICIAL,
                            NATURAL_ARMOR_COLOR,
                            new ResourceLocation("familiarsminecraftpack", "textures/mob_effect/natural_armor.png"),
                            0x20B2AA
                    ));

    /**
     * Both ability methods cast SHELL_DEFENSE_EFFECT.get() to ShellDefenseEffect; the cast holds
     * because this supplier builds that class.
     */
    public static final RegistryObject<MobEffect> SHELL_DEFENSE_EFFECT =
            ModEffects.MOB_EFFECTS.register("shell_defense",
                    () -> new ShellDefenseEffect(
                            MobEffectCategory.BENEFICIAL,
                            SHELL_DEFENSE_COLOR,
                            new ResourceLocation("familiarsminecraftpack", "textures/mob_effect/shell_defense.png"),
                            0x228B22
                    ));

    // Scute Collection Quest
    private static final int SCUTE_COLLECTION_TARGET = 16;
    /**
     * Equals the handler's method name and is the key for the scute count.
     */
    private static final String SCUTE_COLLECTION_NAME = "scuteCollection";

    // Shell Endurance Quest
    private static final int SHELL_ENDURANCE_TARGET = 25;
    /**
     * Shared by shellEndurance and resetDamageOnDeath, so the death handler resets exactly the
     * counter the hurt handler adds to.
     */
    private static final String SHELL_ENDURANCE_NAME = "shellEndurance";

    private static final int SHELL_DEFENSE_COOLDOWN = 0;
    /**
     * Passed to setState when the defence state is switched on; deactivation passes 0 instead.
     */
    private static final int SHELL_DEFENSE_DURATION = Integer.MAX_VALUE;

    /**
     * Posts this familiar's registration on the mod event bus; like the other familiar, it must
     * run while the mod loading context is available.
     */
    public static void register() {
        IEventBus modEventBus = FMLJavaModLoadingContext.get().getModEventBus();
        modEventBus.post(new RegisterFamiliarEvent(
                FAMILIAR_ID,
                ModEntityTypes.FAMILIAR_TURTLE_ENTITY,
                "Shelldon, The Ocean Guardian",
                FamiliarRarity.RARE,
                34.0f,
                10,
                "Minecraft Pack",
                List.of(new ResourceLocation("familiarsminecraftpack", "textures/entity/familiars/familiar_turtle.png")),
                "familiar.familiarsminecraftpack.FamiliarTurtle.description"
        ));
    }

    @FamiliarsDefinition(questUnlocksFamiliar = true, xpLevelCost = 40)
    @QuestCategory(value = "interactQuest", titleColor = QUEST_COLOR)
    @QuestProgress(
            targetInt = SCUTE_COLLECTION_TARGET,
            currentInt = 0,
            targetString = "Offer Turtle Scutes",
            IntxInt_String = true
    )
    @SubscribeEvent
    public static void scuteCollection(PlayerInteractEvent.EntityInteract event) {
        Player player = event.getPlayer();
        if (!FamiliarDataFactory.zInitializePreemptiveQuestChecks(player, SCUTE_COLLECTION_NAME))
            return;

        // The pattern variable turtle is reused for the particle position, the glow and the ritual
        // call.
        if (!(event.getTarget() instanceof Turtle turtle))
            return;

        ItemStack heldItem = MethodCreationFactory.getHeldItem(player, event);
        // Counting and consumption happen only after both the turtle test and the item test pass,
        // so a wrong item or target is never consumed. One item is consumed whether or not the
        // tracker reports progress.
        if (!heldItem.m_150930_(Items.f_42355_))
            return;

        // Track progress
        boolean progressUpdated = FamiliarDataFactory.zTRACKER_NoCompletion(
                player, SCUTE_COLLECTION_NAME, 1, SCUTE_COLLECTION_TARGET
        );

        // Consume the scute
        MethodCreationFactory.consumeItemIfNotCreative(player, heldItem, 1);

        // Visual feedback only when progress occurs
        if (progressUpdated) {
            // Particles appear 0.5 above the turtle, and only on a reported update.
            ServerLevel level = MethodCreationFactory.getServerLevel(player);
            if (level != null) {
                EffectCreationFactory.createParticleExplosion(level,
                        turtle.m_20182_().m_82520_(0, 0.5, 0), ParticleTypes.f_123795_, 5);
            }
        }

        // Check for ritual completion
        int currentProgress = FamiliarDataFactory.getQuestProgress(
                player.m_142081_(), FAMILIAR_ID, SCUTE_COLLECTION_NAME
        );

        // With target 16, the 16th counted offering makes progress 16; any later offering that
        // passes the checks and reads 16 or more enters this branch again.
        if (currentProgress >= SCUTE_COLLECTION_TARGET) {
            // Apply glow effect to indicate completion
            EffectCreationFactory.applyGlowingEffect(turtle, 60, 0);

            // Use the ritual utility directly
            RitualCreationUtil.checkProgressAndtransformInteractedEntity(
                    player,
                    turtle,
                    SCUTE_COLLECTION_NAME,
                    SCUTE_COLLECTION_TARGET,
                    "RitualTurtle",
                    FAMILIAR_ID,
                    ParticleTypes.f_123775_,
                    SoundEvents.f_12530_,
                    "Your dedication to the shelled ones is rewarded. {Name} now guards the tides at your side!"
            );
        }
    }

    /**
     * Slot-one ability with the same pattern as the other potion abilities: pass the gate, then
     * apply the effect for Integer.MAX_VALUE with amplifier 0.
     */
    @FamiliarsDefinition(abilitySlot = 1)
    @AbilityCategory(value = "potion", potionEffect = "familiarsminecraftpack:natural_armor")
    @AbilityFormat(targetString = "Natural Armor", color = NATURAL_ARMOR_COLOR)
    public static void naturalArmor(Player player) {
        if (!FamiliarDataFactory.zInitializePreemptiveAbilityChecks(player, "naturalArmor"))
            return;

        // Simply apply permanent potion effect - no cooldown or particles
        EffectCreationFactory.applyPotionEffect(player, NATURAL_ARMOR_EFFECT.get(),
                Integer.MAX_VALUE, 0, false, true);
    }

    /**
     * Completing this quest unlocks slot 2, where shellDefense sits, for 20 levels; the title
     * colour is a literal rather than one of the constants above.
     */
    @FamiliarsDefinition(
            questUnlocksSlot = 2,
            xpLevelCost = 20,
            slotUnlockedByDefault = false
    )
    @QuestCategory(value = "damageQuest", titleColor = 0x3CB371)
    @QuestProgress(
            targetInt = SHELL_ENDURANCE_TARGET,
            currentInt = 0,
            targetString = "Survive Damage",
            IntxInt_String = true
    )
    @SubscribeEvent
    public static void shellEndurance(LivingHurtEvent event) {
        // Only hurt events on players are considered; other living entities return immediately.
        if (!(event.getEntity() instanceof Player player))
            return;

        // After the gate, a hit whose amount is at least the player's m_21223_ value returns
        // before counting. For example, with a value of 6, a hit of 6 is skipped and a hit of 5.5
        // counts. Forge fires this event before armour reduction, so some hits that would not kill
        // are skipped too.
        if (!FamiliarDataFactory.zInitializePreemptiveQuestChecks(player, SHELL_ENDURANCE_NAME))
            return;

        // Check if this hit would kill the player
        if (player.m_21223_() <= event.getAmount()) {
            // Don't increment on killing blows
            return;
        }

        // Track progress
        boolean progressUpdated = FamiliarDataFactory.zTRACKER_NoCompletion(
                player, SHELL_ENDURANCE_NAME, 1, SHELL_ENDURANCE_TARGET
        );

        // Visual feedback only when progress occurs
        if (progressUpdated) {
            ServerLevel level = MethodCreationFactory.getServerLevel(player);
            if (level != null) {
                EffectCreationFactory.createParticleExplosion(level,
                        player.m_20182_().m_82520_(0, 0.5, 0), ParticleTypes.f_123775_, 8);
            }
        }

        // Runs on every surviving hit, whether or not the tracker reported an update.
        FamiliarDataFactory.zTRACKER_ManualCompletionCheck(player, SHELL_ENDURANCE_NAME,
                SHELL_ENDURANCE_TARGET);
    }

    /**
     * Not tied to an ability or quest annotation; it only resets progress, and the preemptive
     * check below limits it to players for whom the quest is active.
     */
    @SubscribeEvent
    public static void resetDamageOnDeath(LivingDeathEvent event) {
        if (!(event.getEntity() instanceof Player player))
            return;

        // The killing hit was already excluded in shellEndurance, so death leaves progress as it
        // stood before the reset here.
        if (!FamiliarDataFactory.zInitializePreemptiveQuestChecks(player, SHELL_ENDURANCE_NAME))
            return;

        // Reset the quest progress
        FamiliarDataFactory.zTRACKER_ResetQuestProgress(player, SHELL_ENDURANCE_NAME, FAMILIAR_ID);

        // Visual feedback
        ServerLevel level = MethodCreationFactory.getServerLevel(player);
        if (level != null) {
            // Particles appear 1 block above the player, with a sound at the player's position
            // played at pitch 0.7.
            EffectCreationFactory.createParticleExplosion(level,
                    player.m_20182_().m_82520_(0, 1, 0), ParticleTypes.f_123797_, 15);
            level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                    SoundEvents.f_12531_, SoundSource.PLAYERS, 1.0f, 0.7f);
        }
    }

    /**
     * Hotkey ability with cooldown 0; the primed link ties it to shellDefenseVisual, which keeps
     * the effect icon in step with this toggle.
     */
    @FamiliarsDefinition(abilitySlot = 2, slotUnlockedByDefault = false)
    @AbilityCategory(value = "hotkey", cooldown = SHELL_DEFENSE_COOLDOWN)
    @LinkedAbilities(primed = "shellDefenseVisual")
    @AbilityFormat(targetString = "Shell Defense", color = SHELL_DEFENSE_COLOR)
    public static void shellDefense(Player player) {
        if (!FamiliarDataFactory.zInitializePreemptiveAbilityChecks(player, "shellDefense"))
            return;

        // Ensure the effect exists
        boolean hadEffect = player.m_21023_(SHELL_DEFENSE_EFFECT.get());
        // hadEffect is read before any application, so a freshly applied effect is treated as
        // state 0 rather than asking the effect.
        if (!hadEffect) {
            // Apply permanent base effect
            EffectCreationFactory.applyPotionEffect(player, SHELL_DEFENSE_EFFECT.get(),
                    Integer.MAX_VALUE, 0, false, true);
        }

        // Get current state
        ShellDefenseEffect effect = (ShellDefenseEffect) SHELL_DEFENSE_EFFECT.get();
        // Trace: with no effect, it applies the effect, uses state 0 and sets state 1 with
        // SHELL_DEFENSE_DURATION. The next press finds the effect in state 1 and sets state 0 with
        // duration 0.
        int currentState = hadEffect ? effect.getCurrentState(player) : 0;

        // Any state other than 0 takes the deactivate branch, so only 0 turns the defence on.
        if (currentState == 0) {
            // Activate defensive state
            effect.setState(player, 1, SHELL_DEFENSE_DURATION);

            // Activation particles
            ServerLevel level = MethodCreationFactory.getServerLevel(player);
            // The sphere has radius 1.5 with 30 particles centred 1 block up; the sound uses pitch
            // 0.8 on activation and 1.2 on deactivation.
            if (level != null) {
                EffectCreationFactory.createParticleSphere(level,
                        player.m_20182_().m_82520_(0, 1, 0), ParticleTypes.f_123775_,
                        1.5f, 30);
                MethodCreationFactory.playSound(player, SoundEvents.f_12530_, 1.0f, 0.8f);
            }
        } else {
            // Deactivate defensive state
            effect.setState(player, 0, 0);

            // Deactivation particles
            ServerLevel level = MethodCreationFactory.getServerLevel(player);
            if (level != null) {
                EffectCreationFactory.createParticleExplosion(level,
                        player.m_20182_().m_82520_(0, 1, 0), ParticleTypes.f_123795_, 10);
                MethodCreationFactory.playSound(player, SoundEvents.f_12530_, 0.8f, 1.2f);
            }
        }
    }

    /**
     * Ticking potion ability keyed by the same "shellDefense" name for both its checks and its
     * cooldown lookup.
     */
    @AbilityCategory(value = "potion", potionEffect = "familiarsminecraftpack:shell_defense", ticking = true)
    public static void shellDefenseVisual(Player player) {
        if (!FamiliarDataFactory.zInitializePreemptiveAbilityChecks(player, "shellDefense"))
            return;

        // Returns early unless shouldProcessTick with 5 approves this call, so the rest does not
        // run on every invocation.
        if (!MethodCreationFactory.shouldProcessTick(player, 5))
            return;

        boolean isOnCooldown = CooldownFactory.isOnCooldown(player, "shellDefense");
        boolean hasEffect = player.m_21023_(SHELL_DEFENSE_EFFECT.get());

        // Check defense state
        boolean inDefenseState = false;
        if (hasEffect) {
            ShellDefenseEffect effect = (ShellDefenseEffect) SHELL_DEFENSE_EFFECT.get();
            int currentState = effect.getCurrentState(player);
            inDefenseState = (currentState == 1);
        }

        // The icon shows when the hotkey is not on cooldown or the defence state is 1; it is
        // hidden only when on cooldown with state 0 or no effect.
        boolean shouldShowIcon = !isOnCooldown || inDefenseState;

        // The effect is added only when it should show and is missing, and removed only when it
        // should not show and is present; otherwise nothing changes, so it is not reapplied on
        // every pass.
        if (shouldShowIcon && !hasEffect) {
            EffectCreationFactory.applyPotionEffect(player, SHELL_DEFENSE_EFFECT.get(),
                    Integer.MAX_VALUE, 0, false, true);
        } else if (!shouldShowIcon && hasEffect) {
            player.m_21195_(SHELL_DEFENSE_EFFECT.get());
        }
    }
}
