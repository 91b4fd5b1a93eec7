/*
 * Adds a rare donkey familiar: register() posts its registration on the mod event bus, and two
 * status effects go into ModEffects.MOB_EFFECTS. Two LivingDamageEvent handlers track quests. The
 * first counts hits taken while riding a Donkey, and once it reaches TRIAL_TARGET,
 * trialOfEnduranceRitual turns an interacted donkey into the familiar. The second counts
 * near-fatal hits and unlocks slot 2. State is shared through string keys: quest progress under
 * QUEST_NAME and NEAR_DEATH_QUEST_NAME, the cooldown under "groundStomp", and the ritual entity
 * under "RitualDonkey".
 */
package net.eltario.familiarsminecraftpack.familiars.database.rare;

import java.util.List;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.animal.horse.Donkey;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.RegistryObject;
import net.eltario.factory.CooldownFactory;
import net.eltario.familiarsminecraftpack.effect.ModEffects;
import net.eltario.familiarsminecraftpack.effect.familiar.rare.IronHoovesEffect;
import net.eltario.familiarsminecraftpack.entity.ModEntityTypes;
import net.eltario.familiarsminecraftpack.familiars.helper.ritual.RitualCreationUtil;
import net.eltario.familiarsminecraftpack.familiars.helper.ritual.RitualEntityHelper;
import net.eltario.familiarsreimaginedapi.effect.BaseEmptyEffect;
import net.eltario.familiarsreimaginedapi.familiars.api.RegisterFamiliarEvent;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.AbilityCategory;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.AbilityFormat;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.FamiliarsDefinition;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.LinkedAbilities;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.QuestCategory;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.QuestProgress;
import net.eltario.familiarsreimaginedapi.familiars.util.enums.FamiliarRarity;

import static net.eltario.factory.EffectCreationFactory.applyPotionEffect;
import static net.eltario.factory.EffectCreationFactory.createExpandingWaveEffect;
import static net.eltario.factory.EffectCreationFactory.createParticleExplosion;
import static net.eltario.factory.FamiliarDataFactory.getHighestQuestProgress;
import static net.eltario.factory.FamiliarDataFactory.zInitializePreemptiveAbilityChecks;
import static net.eltario.factory.FamiliarDataFactory.zInitializePreemptiveQuestChecks;
import static net.eltario.factory.FamiliarDataFactory.zTRACKER_ManualCompletionCheck;
import static net.eltario.factory.FamiliarDataFactory.zTRACKER_NoCompletion;
import static net.eltario.factory.MethodCreationFactory.consumeItemIfNotCreative;
import static net.eltario.factory.MethodCreationFactory.displayPlayerMessage;
import static net.eltario.factory.MethodCreationFactory.findNearbyEntities;
import static net.eltario.factory.MethodCreationFactory.getHeldItem;
import static net.eltario.factory.MethodCreationFactory.getServerLevel;
import static net.eltario.factory.MethodCreationFactory.isClientSide;
import static net.eltario.factory.MethodCreationFactory.playSound;
import static net.eltario.factory.MethodCreationFactory.pushEntityFromPosition;
import static net.eltario.factory.MethodCreationFactory.shouldProcessTick;

/**
 * Gideon the Immovable - A rare donkey familiar.
 * Passive 1: Iron Hooves - Permanently applies the Iron Hooves effect.
 * Quest 2: Near-Death Experience - Survive 5 hits that leave you at or below 15% HP to unlock slot 2.
 * Active Ability: Ground Stomp (Slot 2) - 2.5 block radius 3.0 knockback + AoE Slowness I for 20 ticks, 300-tick cooldown.
 * Quest: The Trial of Endurance - Take damage 15 times while riding a donkey, then give a donkey a golden apple.
 */
@FamiliarsDefinition(
        familiarID = "familiarsminecraftpack:familiar_donkey",
        xpLevelCost = 40
)
@Mod.EventBusSubscriber(modid = "familiarsminecraftpack")
public class FamiliarDonkey {

    /**
     * ==================== FAMILIAR REGISTRATION ====================
     */

    private static final float MENU_SCALE = 30.0F;
    private static final int MENU_Y_OFFSET = 55;
    /**
     * Passed to the registration event and to the ritual transform, and matches the familiarID
     * string on the class annotation.
     */
    private static final ResourceLocation FAMILIAR_ID = new ResourceLocation("familiarsminecraftpack",
            "familiar_donkey");
    /**
     * A compile-time constant, so it can serve both as an annotation value and as the Iron Hooves
     * effect colors.
     */
    private static final int ABILITY_COLOR = 0x8B4513;

    /**
     * Posts on the bus from FMLJavaModLoadingContext, so it only works while that loading context
     * is available.
     */
    public static void register() {
        IEventBus modEventBus = FMLJavaModLoadingContext.get().getModEventBus();
        modEventBus.post(new RegisterFamiliarEvent(
                FAMILIAR_ID,
                ModEntityTypes.FAMILIAR_DONKEY_ENTITY,
                "Gideon the Immovable",
                FamiliarRarity.RARE,
                MENU_SCALE,
                MENU_Y_OFFSET,
                "Minecraft Pack",
                List.of(new ResourceLocation("familiarsminecraftpack", "textures/entity/familiars/familiar_donkey.png")),
                "familiar.familiarsminecraftpack.FamiliarDonkey.description"
        ));
    }

    /**
     * ==================== MOB EFFECTS ====================
     */

    public static final RegistryObject<MobEffect> IRON_HOOVES = ModEffects.MOB_EFFECTS.register("iron_hooves",
            () -> new IronHoovesEffect(MobEffectCategory.BENEFICIAL, ABILITY_COLOR,
                    new ResourceLocation("familiarsminecraftpack", "textures/mob_effect/iron_hooves.png"),
                    ABILITY_COLOR));

    /**
     * An empty effect used only as a ready marker; groundStompVisual applies and removes it
     * according to the cooldown.
     */
    public static final RegistryObject<MobEffect> GROUND_STOMP = ModEffects.MOB_EFFECTS.register("ground_stomp",
            () -> new BaseEmptyEffect(MobEffectCategory.BENEFICIAL, 0xCD853F,
                    new ResourceLocation("familiarsminecraftpack", "textures/mob_effect/ground_stomp.png"),
                    0xCD853F));

    /**
     * ==================== QUEST SYSTEM ====================
     */

    // ==================== QUEST 1: TRIAL OF ENDURANCE ====================
    private static final String QUEST_NAME = "trialOfEndurance";
    /**
     * Used in four places that must agree: the quest progress annotation, the tracker limit, the
     * ritual gate and the ritual transform.
     */
    private static final int TRIAL_TARGET = 15;
    private static final int QUEST_COLOR = 0x8B4513;
    /**
     * Particle count and sound settings for the per-hit feedback in trialOfEndurance.
     */
    private static final int DAMAGE_PARTICLE_COUNT = 6;
    private static final float DAMAGE_SOUND_VOLUME = 0.4F;
    private static final float DAMAGE_SOUND_PITCH = 1.0F;
    /**
     * The {Name} token is passed unchanged to RitualCreationUtil.
     */
    private static final String CUSTOM_MESSAGE = "The ground quakes. {Name} bows its head and stands with you, unbroken.";
    /**
     * Amplifier 0 is level I; the same constant feeds the annotation and the applyPotionEffect
     * call in ironHooves, so the two agree.
     */
    private static final int EFFECT_AMPLIFIER = 0;

    /**
     * ==================== RITUAL SYSTEM ====================
     */

    // ==================== QUEST 1: TRIAL OF ENDURANCE QUEST IMPLEMENTATION ====================

    @FamiliarsDefinition(
            questUnlocksFamiliar = true,
            xpLevelCost = 40
    )
    @QuestCategory(value = "combatQuest", titleColor = QUEST_COLOR)
    @QuestProgress(targetInt = TRIAL_TARGET)
    @SubscribeEvent
    public static void trialOfEndurance(LivingDamageEvent event) {
        // Only players advance this quest; the pattern binds the damaged player for the checks
        // below.
        if (!(event.getEntity() instanceof Player player)) return;
        // Shared quest gating; when it returns false, no progress is recorded.
        if (!zInitializePreemptiveQuestChecks(player, QUEST_NAME)) return;

        // Checking if player is riding a donkey
        if (!player.m_20159_()) return;
        // Each damage event adds 1 whatever its amount, so 15 weak hits count the same as 15
        // strong ones.
        Entity vehicle = player.m_20202_();
        // Being mounted on anything other than a Donkey ends the handler without progress.
        if (!(vehicle instanceof Donkey)) return;

        // Processing the quest progress
        boolean progressUpdated = zTRACKER_NoCompletion(player, QUEST_NAME, 1, TRIAL_TARGET);

        // If the quest progress gets updated, show feedback
        if (progressUpdated) {
            // Feedback runs only when the tracker reports a change, so hits after progress stops
            // changing stay silent; a null level skips only the visuals, not the progress.
            ServerLevel serverLevel = getServerLevel(player);
            if (serverLevel != null) {
                createParticleExplosion(serverLevel, player.m_20182_().m_82520_(0, 0.5, 0), ParticleTypes.f_123777_, DAMAGE_PARTICLE_COUNT);
                playSound(player, SoundEvents.f_11974_, DAMAGE_SOUND_VOLUME, DAMAGE_SOUND_PITCH);
            }
        }
    }

    /**
     * Runs for every entity interaction, so the checks below are ordered cheapest-first and leave
     * the held item alone until all gates pass.
     */
    @SubscribeEvent
    public static void trialOfEnduranceRitual(PlayerInteractEvent.EntityInteract event) {
        Player player = event.getPlayer();
        // Limits the item use and the transform to the server side of the interaction.
        if (isClientSide(player)) return;

        Entity target = event.getTarget();
        if (!(target instanceof Donkey donkey)) return;

        // First checking if the quest target is met (15 damage events while mounted)
        int progress = getHighestQuestProgress(player, QUEST_NAME);
        // Uses the highest recorded progress; below 15 the interaction falls through to normal
        // handling.
        if (progress < TRIAL_TARGET) return;

        // Checking if ritual donkey already exists for this player
        UUID existingRitualUuid = RitualEntityHelper.getRitualEntityUUID(player, "RitualDonkey");
        // A UUID already stored under "RitualDonkey" means this player has a ritual entity, so a
        // second ritual is refused.
        if (existingRitualUuid != null) return;

        // Now checking for golden apple
        ItemStack heldItem = getHeldItem(player, event);
        // The item is checked last so that it is used up only when every other condition already
        // holds.
        boolean isHoldingGoldenApple = heldItem.m_150930_(Items.f_42436_);
        if (!isHoldingGoldenApple) return;

        // Ritual conditions met, consuming golden apple
        consumeItemIfNotCreative(player, heldItem, 1);

        // Removing player from mount if they're riding the donkey
        if (player.m_20159_() && player.m_20202_() == donkey) {
            // Dismounts only when the mount is this same donkey; riding some other vehicle leaves
            // the player mounted.
            player.m_8127_();
        }

        // Executing the ritual
        RitualCreationUtil.checkProgressAndtransformInteractedEntity(
                player,
                donkey,
                QUEST_NAME,
                TRIAL_TARGET,
                "RitualDonkey",
                FAMILIAR_ID,
                ParticleTypes.f_123750_,
                SoundEvents.f_11971_,
                CUSTOM_MESSAGE
        );

        // Cancelling with SUCCESS keeps the default donkey interaction from also running on this
        // click.
        event.setCanceled(true);
        event.setCancellationResult(InteractionResult.SUCCESS);
    }

    // ==================== ABILITY 1 : IRON HOOVES PASSIVE METHOD ====================

    @FamiliarsDefinition(abilitySlot = 1)
    @AbilityCategory(value = "potion", potionEffect = "familiarsminecraftpack:iron_hooves", amplifier = EFFECT_AMPLIFIER)
    @AbilityFormat(color = ABILITY_COLOR)
    public static void ironHooves(Player player) {
        // Shared ability gating decides whether the passive applies at all.
        if (!zInitializePreemptiveAbilityChecks(player, "ironHooves")) return;

        // An Integer.MAX_VALUE duration makes the effect last for practical purposes; each call
        // reapplies it at amplifier 0.
        applyPotionEffect(player, IRON_HOOVES.get(), Integer.MAX_VALUE, EFFECT_AMPLIFIER, false, true);
    }

    // ==================== QUEST 2: NEAR-DEATH EXPERIENCE ====================
    private static final String NEAR_DEATH_QUEST_NAME = "nearDeathExperience";
    private static final int NEAR_DEATH_TARGET = 5;
    private static final int NEAR_DEATH_COLOR = 0x8B4513;
    /**
     * A fraction of the value m_21233_ returns; 0.15 is the inclusive upper bound checked below.
     */
    private static final float NEAR_DEATH_THRESHOLD = 0.15F;
    private static final int NEAR_DEATH_PARTICLE_COUNT = 8;
    private static final float NEAR_DEATH_SOUND_VOLUME = 0.7F;
    private static final float NEAR_DEATH_SOUND_PITCH = 1.0F;

    @FamiliarsDefinition(
            questUnlocksSlot = 2,
            xpLevelCost = 20,
            slotUnlockedByDefault = false
    )
    @QuestCategory(value = "damageQuest", titleColor = NEAR_DEATH_COLOR)
    @QuestProgress(targetInt = NEAR_DEATH_TARGET)
    @SubscribeEvent
    public static void nearDeathExperience(LivingDamageEvent event) {
        if (!(event.getEntity() instanceof Player player)) return;
        if (!zInitializePreemptiveQuestChecks(player, NEAR_DEATH_QUEST_NAME)) return;

        // Works out the value left after this hit by subtracting the event amount from the value
        // m_21223_ returns, before the damage is applied.
        float healthAfter = player.m_21223_() - event.getAmount();
        float healthPct = healthAfter / player.m_21233_();
        // Example: with m_21233_ at 20 and m_21223_ at 5, a hit of 2 leaves 3, giving 3/20 = 0.15,
        // which counts. A hit of 5 leaves 0 and is rejected, because a lethal hit must not count.
        if (!(healthPct <= NEAR_DEATH_THRESHOLD && healthAfter > 0)) return;

        // Adds 1 per qualifying hit, with NEAR_DEATH_TARGET passed as the limit.
        boolean progressUpdated = zTRACKER_NoCompletion(player, NEAR_DEATH_QUEST_NAME, 1, NEAR_DEATH_TARGET);
        if (progressUpdated) {
            ServerLevel serverLevel = getServerLevel(player);
            if (serverLevel != null) {
                createParticleExplosion(serverLevel, player.m_20182_().m_82520_(0, 1.0, 0), ParticleTypes.f_123792_,
                        NEAR_DEATH_PARTICLE_COUNT);
                playSound(player, SoundEvents.f_11810_, NEAR_DEATH_SOUND_VOLUME, NEAR_DEATH_SOUND_PITCH);
                displayPlayerMessage(player, "Your stubborn will to survive grows stronger...", ChatFormatting.GOLD);
            }
        }

        // Reads progress again after the update, so the hit that reaches 5 also runs the
        // completion check; later qualifying hits run it again.
        int currentProgress = getHighestQuestProgress(player, NEAR_DEATH_QUEST_NAME);
        if (currentProgress >= NEAR_DEATH_TARGET) {
            zTRACKER_ManualCompletionCheck(player, NEAR_DEATH_QUEST_NAME, NEAR_DEATH_TARGET);
        }
    }

    // ==================== ABILITY 2: GROUND STOMP HOTKEY METHOD ====================
    private static final int STOMP_COOLDOWN = 300;
    /**
     * Search radius for affected entities, smaller than WAVE_MAX_RADIUS, so the particle wave
     * reaches past the area that is actually hit.
     */
    private static final double STOMP_RADIUS = 2.5;
    private static final double KNOCKBACK_POWER = 3.0;
    private static final int SLOWNESS_DURATION = 20;
    private static final int SLOWNESS_AMPLIFIER = 0;
    private static final int DUST_PARTICLE_COUNT = 30;
    private static final int WAVE_STEPS = 3;
    private static final float WAVE_START_RADIUS = 0.5F;
    private static final float WAVE_MAX_RADIUS = 3.0F;
    private static final float STOMP_SOUND_VOLUME = 0.5F;
    private static final float STOMP_SOUND_PITCH = 0.8F;

    @FamiliarsDefinition(
            abilitySlot = 2,
            slotUnlockedByDefault = false
    )
    @AbilityCategory(value = "hotkey", cooldown = STOMP_COOLDOWN)
    @LinkedAbilities(primed = "groundStompVisual")
    @AbilityFormat(color = 0xCD853F)
    public static void groundStomp(Player player) {
        if (!zInitializePreemptiveAbilityChecks(player, "groundStomp")) return;
        // Checked after slot gating, so a locked or inactive ability gives no cooldown message.
        if (CooldownFactory.isOnCooldown(player, "groundStomp")) {
            displayPlayerMessage(player, "Ability on cooldown!", ChatFormatting.RED);
            return;
        }

        ServerLevel serverLevel = getServerLevel(player);
        // Returning here comes before setCooldown, so a failed cast uses no cooldown.
        if (serverLevel == null) return;

        List<LivingEntity> entities = findNearbyEntities(player, LivingEntity.class, STOMP_RADIUS);
        // The search is centered on the player, so the caster is removed to avoid pushing and
        // slowing themselves.
        entities.removeIf(entity -> entity == player);

        // The position is captured once, so every push points away from the same origin.
        Vec3 playerPosition = player.m_20182_();
        for (LivingEntity entity : entities) {
            pushEntityFromPosition(entity, playerPosition, KNOCKBACK_POWER);
            applyPotionEffect(entity, MobEffects.f_19597_, SLOWNESS_DURATION, SLOWNESS_AMPLIFIER, false, true);
        }

        playSound(player, SoundEvents.f_11913_, STOMP_SOUND_VOLUME, STOMP_SOUND_PITCH);
        createExpandingWaveEffect(serverLevel, player.m_20182_().m_82520_(0, 0.1, 0), ParticleTypes.f_123777_,
                WAVE_MAX_RADIUS, WAVE_STEPS, 0.1, 1.0F, 0.1F);
        createParticleExplosion(serverLevel, player.m_20182_().m_82520_(0, 0.1, 0), ParticleTypes.f_123777_, DUST_PARTICLE_COUNT);
        // Set last, so the cooldown starts only after a full cast.
        CooldownFactory.setCooldown(player, "groundStomp", STOMP_COOLDOWN);
    }

    /**
     * Named as the primed link of groundStomp, and ticking, so it runs repeatedly rather than
     * once.
     */
    @AbilityCategory(value = "potion", potionEffect = "familiarsminecraftpack:ground_stomp", ticking = true)
    public static void groundStompVisual(Player player) {
        // Uses the "groundStomp" key, so the indicator follows the same slot gating as the
        // ability.
        if (!zInitializePreemptiveAbilityChecks(player, "groundStomp")) return;
        // Processes only on every fifth tick, which means the marker can trail the cooldown state
        // by up to 5 ticks.
        if (!shouldProcessTick(player, 5)) return;
        boolean isOnCooldown = CooldownFactory.isOnCooldown(player, "groundStomp");
        // Checking whether the marker is present keeps the code from reapplying or removing it on
        // every processed tick; when the cooldown state and the marker already agree, neither
        // branch runs.
        boolean hasEffect = player.m_21023_(GROUND_STOMP.get());
        // Shows the ready indicator while off cooldown, removes it while on cooldown
        if (!isOnCooldown && !hasEffect) applyPotionEffect(player, GROUND_STOMP.get(), Integer.MAX_VALUE, 0, false, true);
        else if (isOnCooldown && hasEffect) player.m_21195_(GROUND_STOMP.get());
    }
}
