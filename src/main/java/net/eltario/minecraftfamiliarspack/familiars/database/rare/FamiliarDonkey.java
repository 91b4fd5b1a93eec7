/*
 * Defines a rare donkey familiar for the Minecraft Forge mod, with its registration data, two mob
 * effects, two quests and its abilities. The static methods marked @SubscribeEvent are found
 * through the class-level EventBusSubscriber and run on Forge game events. The other ability
 * methods take only a Player and are named through @AbilityCategory and @LinkedAbilities
 * annotations. The trialOfEndurance quest is tracked under QUEST_NAME and is reset when the player
 * dies. Once that quest reaches its target, right-clicking a Donkey with a certain item runs the
 * ritual that turns the donkey into this familiar. groundStomp and groundStompVisual share the
 * "groundStomp" cooldown, which drives whether the GROUND_STOMP indicator effect is shown.
 */
package net.eltario.minecraftfamiliarspack.familiars.database.rare;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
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
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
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
import net.eltario.familiarsreimaginedapi.familiars.api.RegisterFamiliarEvent;
import net.eltario.familiarsreimaginedapi.familiars.handler.FamiliarEventHandler;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.AbilityCategory;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.AbilityFormat;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.LinkedAbilities;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.QuestCategory;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.QuestProgress;
import net.eltario.familiarsreimaginedapi.familiars.util.enums.FamiliarRarity;
import net.eltario.minecraftfamiliarspack.effect.ModEffects;
import net.eltario.minecraftfamiliarspack.effect.familiar.rare.IronHoovesEffect;
import net.eltario.minecraftfamiliarspack.entity.ModEntityTypes;
import net.eltario.minecraftfamiliarspack.familiars.helper.RitualCreationUtil;

@Mod.EventBusSubscriber(modid = "minecraftfamiliarspack")
public class FamiliarDonkey {
    /**
     * Posts a RegisterFamiliarEvent on the mod event bus rather than the game bus. The last
     * argument is a translation key, not display text, and the id here must match FAMILIAR_ID,
     * which the ritual uses to pick the familiar to create.
     */
    public static void register() {
        IEventBus modEventBus = FMLJavaModLoadingContext.get().getModEventBus();
        modEventBus.post(new RegisterFamiliarEvent(
                new ResourceLocation("minecraftfamiliarspack", "familiar_donkey"),
                ModEntityTypes.FAMILIAR_DONKEY_ENTITY,
                "Gideon the Immovable",
                FamiliarRarity.RARE,
                30,
                55,
                "Minecraft Pack",
                List.of(new ResourceLocation("minecraftfamiliarspack", "textures/entity/familiars/familiar_donkey.png")),
                "familiar.minecraftfamiliarspack.FamiliarDonkey.description"
        ));
    }

    /**
     * Each effect is registered lazily through the supplier, so get() works only after MOB_EFFECTS
     * has been registered. The same colour value is passed in both colour positions.
     */
    public static final RegistryObject<MobEffect> IRON_HOOVES = ModEffects.MOB_EFFECTS.register("iron_hooves",
            () -> new IronHoovesEffect(MobEffectCategory.BENEFICIAL, 0x8B0000, new ResourceLocation(
                    "minecraftfamiliarspack", "textures/mob_effect/iron_hooves.png"), 0x8B0000));
    public static final RegistryObject<MobEffect> GROUND_STOMP = ModEffects.MOB_EFFECTS.register("ground_stomp",
            () -> new BaseEmptyEffect(MobEffectCategory.BENEFICIAL, 0xCD853F, new ResourceLocation(
                    "minecraftfamiliarspack", "textures/mob_effect/ground_stomp.png"), 0xCD853F));

    /**
     * Shown as the quest's progress label. The handler below adds one per qualifying hit, not the
     * number of damage points.
     */
    private static final String TRIAL_OF_ENDURANCE_STRING = "damage points survived";
    private static final int QUEST_COLOR = 0x8B4513;
    private static final int TRIAL_OF_ENDURANCE_TARGET = 25;
    /**
     * Key shared by the tracker, the death reset and the ritual. Changing it in one place alone
     * would split their progress.
     */
    private static final String QUEST_NAME = "trialOfEndurance";
    private static final ResourceLocation FAMILIAR_ID = new ResourceLocation("minecraftfamiliarspack", "familiar_donkey");
    private static final String CUSTOM_MESSAGE = "The ground quakes. {Name} bows its head and stands with you, unbroken.";
    private static final int DAMAGE_PARTICLE_COUNT = 6;
    private static final float DAMAGE_SOUND_VOLUME = 0.4f;
    private static final float DAMAGE_SOUND_PITCH = 1.0f;

    @QuestCategory(value = "combatQuest", titleColor = QUEST_COLOR)
	@QuestProgress(targetInt = TRIAL_OF_ENDURANCE_TARGET, currentInt = 0, targetString = TRIAL_OF_ENDURANCE_STRING)
    @SubscribeEvent
	public static void trialOfEndurance(LivingDamageEvent event) {
		// Returns early for non-players, for players who fail the quest preconditions and for zero
		// or negative damage, so a fully absorbed hit never counts.
		if (!(event.getEntity() instanceof Player player)) return;
		if (!FamiliarDataFactory.zInitializePreemptiveQuestChecks(player, QUEST_NAME)) return;
		if (event.getAmount() <= 0) return;

        // Adds exactly 1 per hit whatever its size, so a 10-point hit and a 1-point hit both move
        // 24 to 25. Feedback plays only when the tracker reports a change.
        boolean updated = FamiliarDataFactory.zTRACKER_NoCompletion(player, QUEST_NAME, 1, TRIAL_OF_ENDURANCE_TARGET);
		if (updated) {
            ServerLevel serverLevel = MethodCreationFactory.getServerLevel(player);
			if (serverLevel != null) {
                EffectCreationFactory.createParticleExplosion(serverLevel, 
					player.m_20182_().m_82520_(0, 1, 0),
					ParticleTypes.f_123777_,
					DAMAGE_PARTICLE_COUNT
                );
                MethodCreationFactory.playSound(player, SoundEvents.f_11974_, DAMAGE_SOUND_VOLUME, DAMAGE_SOUND_PITCH);
			}
		}

		// Runs after the tracker on every hit that passed the guards, even when updated is false.
		FamiliarDataFactory.zTRACKER_ManualCompletionCheck(player, QUEST_NAME, TRIAL_OF_ENDURANCE_TARGET);
	}

    @SubscribeEvent
    public static void resetOnDeath(LivingDeathEvent event) {
        // Applies to every player death with no quest precondition check. The active familiar id
        // is passed along, so the reset can depend on which familiar is active.
        if (!(event.getEntity() instanceof Player player)) return;

        ResourceLocation activeFamiliarId = FamiliarEventHandler.getActiveFamiliarId(player);

        FamiliarDataFactory.zTRACKER_ResetQuestProgress(player, QUEST_NAME, activeFamiliarId);
    }
    
    @SubscribeEvent
    public static void onDonkeyInteraction(PlayerInteractEvent.EntityInteract event) {
        Player player = event.getPlayer();
        // The quest check comes before the target check, so it runs for every entity interaction,
        // not only with donkeys.
        if (!FamiliarDataFactory.zInitializePreemptiveQuestChecks(player, QUEST_NAME)) return;
        
        if (!(event.getTarget() instanceof Donkey donkey)) return;
        
        // Uses the highest recorded progress for this quest. Below 25 the interaction is left
        // entirely to vanilla handling.
        int currentProgress = FamiliarDataFactory.getHighestQuestProgress(player, QUEST_NAME);
        if (currentProgress < TRIAL_OF_ENDURANCE_TARGET) return;

        ItemStack heldItem = MethodCreationFactory.getHeldItem(player, event);
        
        // Only one specific item starts the ritual. With any other item in hand the event is not
        // cancelled and normal donkey interaction goes ahead.
        if (heldItem.m_41720_() == Items.f_42436_) {
            // One item is taken before the ritual helper runs. That helper gets the quest name and
            // target again to do its own progress check.
            MethodCreationFactory.consumeItemIfNotCreative(player, heldItem, 1);

            RitualCreationUtil.checkProgressAndtransformInteractedEntity(
                    player,
                    donkey,  
                    QUEST_NAME,
                    TRIAL_OF_ENDURANCE_TARGET,
                    "RitualDonkey",  
                    FAMILIAR_ID,
                    ParticleTypes.f_123750_,
                    SoundEvents.f_11971_,
                    CUSTOM_MESSAGE
            );
            // Cancelling the EntityInteract event stops the normal interaction with the donkey for
            // this click.
            event.setCanceled(true);
        }
    }

    private static final String IRON_HOOF_STRING = "Iron Hoof";
    private static final int IRON_HOOF_COLOR = 0x8B0000;
    private static final double KNOCKBACK_STRENGTH = 1.5;
    private static final int SLOWNESS_DURATION = 40;
    private static final int SLOWNESS_AMPLIFIER = 1;

    @AbilityCategory(value = "custom")
    @LinkedAbilities(primed = "ironHoovesResistance")
    @AbilityFormat(targetString = IRON_HOOF_STRING, color = IRON_HOOF_COLOR)
    @SubscribeEvent
    public static void ironHooves(LivingAttackEvent event) {
        // Fires only when the attack's source resolves to a Player, so mob and environment attacks
        // are ignored.
        if (!(event.getSource().m_7639_() instanceof Player player)) return;

        if (!FamiliarDataFactory.zInitializePreemptiveAbilityChecks(player, "ironHooves")) return;
        
        // The effect runs inside triggerCustomAbility, which gets the ability key "ironHooves".
        // The same key gates ironHoovesResistance, so both abilities share one unlock state.
        FamiliarDataFactory.triggerCustomAbility(player, "ironHooves", () -> {
            Entity target = event.getEntity();
            
            if (target instanceof LivingEntity) {
                LivingEntity attackTarget = (LivingEntity) target;
                // Only unarmed hits trigger the knockback
                if (player.m_21205_().m_41619_()) {
                    // KNOCKBACK_STRENGTH is a double, and this helper takes a float, so it is
                    // cast.
                    MethodCreationFactory.knockbackEntity(attackTarget, player, (float)KNOCKBACK_STRENGTH);
                    // Lasts 40 ticks, which is two seconds at 20 ticks per second. Amplifier 1 is
                    // the effect's second level.
                    EffectCreationFactory.applyPotionEffect(attackTarget, MobEffects.f_19597_, SLOWNESS_DURATION, SLOWNESS_AMPLIFIER, false, true);
                    ServerLevel serverLevel = MethodCreationFactory.getServerLevel(player);
                    if (serverLevel != null) {
                        EffectCreationFactory.createParticleExplosion(serverLevel, 
                            attackTarget.m_20182_().m_82520_(0, 0.5, 0), 
                            ParticleTypes.f_123797_, 
                            8);
                    }
                }
            }
        });
    }

    @AbilityCategory(value = "potion", potionEffect = "minecraftfamiliarspack:iron_hooves")
    public static void ironHoovesResistance(Player player) {
    	if (!FamiliarDataFactory.zInitializePreemptiveAbilityChecks(player, "ironHooves")) return;

        // Lasts Integer.MAX_VALUE ticks, so it never runs out in normal play. It is removed only
        // by code outside this method or an effect clear.
        EffectCreationFactory.applyPotionEffect(player, IRON_HOOVES.get(), Integer.MAX_VALUE, 0, false, true);
    }

    private static final String STUBBORN_SURVIVOR_STRING = "near-death experiences";
    private static final int STUBBORN_SURVIVOR_COLOR = 0x8B4513;
    private static final int STUBBORN_SURVIVOR_TARGET = 5;
    private static final String STUBBORN_SURVIVOR_QUEST_NAME = "stubbornSurvivor";
    /**
     * A fraction of max health, not an absolute value.
     */
    private static final float NEAR_DEATH_THRESHOLD = 0.15f;

    @QuestCategory(value = "survivalQuest", titleColor = STUBBORN_SURVIVOR_COLOR)
	@QuestProgress(targetInt = STUBBORN_SURVIVOR_TARGET, currentInt = 0, targetString = STUBBORN_SURVIVOR_STRING)
    @SubscribeEvent
    public static void stubbornSurvivor(LivingDamageEvent event) {
        if (!(event.getEntity() instanceof Player player)) return;

        if (!FamiliarDataFactory.zInitializePreemptiveQuestChecks(player, STUBBORN_SURVIVOR_QUEST_NAME)) return;

        // The health left after the hit is worked out before it lands. For example, with 20 max
        // health, 6 current health and a 3-point hit, the result is 3/20 = 0.15, which counts. A
        // 6-point hit leaves 0, which fails the greater-than-zero check, so a killing blow never
        // counts.
        float healthAfterHit = player.m_21223_() - event.getAmount();
        float maxHealth = player.m_21233_();
        float healthPercentage = healthAfterHit / maxHealth;

        if (healthPercentage <= NEAR_DEATH_THRESHOLD && healthAfterHit > 0) {
            // The progress step is recorded even when no server level is found. Only the sound,
            // particles and message depend on it.
            FamiliarDataFactory.zTRACKER_AutoCompletion_Generic(player, STUBBORN_SURVIVOR_QUEST_NAME, 1, STUBBORN_SURVIVOR_TARGET);

            ServerLevel serverLevel = MethodCreationFactory.getServerLevel(player);
            if (serverLevel != null) {
                EffectCreationFactory.createParticleExplosion(serverLevel, 
                    player.m_20182_().m_82520_(0, 1, 0),
                    ParticleTypes.f_123792_,
                    8
                );
                MethodCreationFactory.playSound(player, SoundEvents.f_11810_, 0.7f, 1.0f);
                MethodCreationFactory.displayPlayerMessage(player, "Your stubborn will to survive grows stronger...", ChatFormatting.GOLD);
            }
        }
	}

    private static final String GROUND_STOMP_STRING = "Ground Stomp";
    private static final int GROUND_STOMP_COLOR = 0xCD853F;
    /**
     * Passed to the hotkey annotation as the cooldown, which groundStompVisual reads back through
     * CooldownFactory.
     */
    private static final int GROUND_STOMP_COOLDOWN = 300;
    private static final double STOMP_RADIUS = 2.5;
    private static final double KNOCKBACK_POWER = 3.0;
    private static final int DUST_PARTICLE_COUNT = 30;
    private static final int WAVE_STEPS = 3;
    private static final float WAVE_START_RADIUS = 0.5f;
    private static final float WAVE_MAX_RADIUS = 3.0f;
    private static final float STOMP_SOUND_VOLUME = 0.5f;
    private static final float STOMP_SOUND_PITCH = 0.8f;

    @AbilityCategory(value = "hotkey", cooldown = GROUND_STOMP_COOLDOWN)
    @LinkedAbilities(primed = "groundStompVisual")
    @AbilityFormat(targetString = GROUND_STOMP_STRING, color = GROUND_STOMP_COLOR)
    public static void groundStomp(Player player) {
        if (!FamiliarDataFactory.zInitializePreemptiveAbilityChecks(player, "groundStomp")) return;
        
        ServerLevel serverLevel = MethodCreationFactory.getServerLevel(player);
        if (serverLevel == null) return;
        
        java.util.List<LivingEntity> entitiesInStompRadius = MethodCreationFactory.findNearbyEntities(player, LivingEntity.class, STOMP_RADIUS);
        // Takes the caster out of the list so the stomp does not push the player who triggered it.
        entitiesInStompRadius.removeIf(entity -> entity == player);
        
        // Every target is pushed away from the player's position at the moment of the stomp with
        // power 3.0, then given a 20-tick effect at amplifier 0.
        Vec3 stompCenter = player.m_20182_();
        for (LivingEntity target : entitiesInStompRadius) {
            MethodCreationFactory.pushEntityFromPosition(target, stompCenter, KNOCKBACK_POWER);
            EffectCreationFactory.applyPotionEffect(target, MobEffects.f_19597_, 20, 0, false, true);
        }
        
        MethodCreationFactory.playSound(player, SoundEvents.f_11913_, STOMP_SOUND_VOLUME, STOMP_SOUND_PITCH);
        // Casting STOMP_RADIUS to int truncates 2.5 to 2, so the visual area is smaller than the
        // 2.5 radius used to find targets.
        EffectCreationFactory.createGroundSlamEffect(player, (int)STOMP_RADIUS, 1, DUST_PARTICLE_COUNT);
        EffectCreationFactory.createBlockBreakEffect(player,
            player.m_142538_().m_7495_(),
            (int)STOMP_RADIUS, 1, 5);
        
        // The wave starts 0.1 above the player's position and grows from radius 0.5 to 3.0 over 3
        // steps.
        EffectCreationFactory.createExpandingWave(serverLevel, 
            player.m_20182_().m_82520_(0, 0.1, 0), 
            ParticleTypes.f_123777_, 
            WAVE_START_RADIUS, 
            WAVE_MAX_RADIUS, 
            WAVE_STEPS, 
            0.1f);
        
        EffectCreationFactory.createBlockBreakParticles(serverLevel, 
            player.m_142538_().m_7495_(), 
            10);
    }

    @AbilityCategory(value = "potion", potionEffect = "minecraftfamiliarspack:ground_stomp", ticking = true)
    public static void groundStompVisual(Player player) {
        if (!FamiliarDataFactory.zInitializePreemptiveAbilityChecks(player, "groundStomp")) return;
        if (!MethodCreationFactory.shouldProcessTick(player, 5)) return;
        
        boolean onCooldown = CooldownFactory.isOnCooldown(player, "groundStomp");
        boolean hasEffect = player.m_21023_(GROUND_STOMP.get());
        
        // The indicator effect is shown only while the stomp is ready
        if (!onCooldown && !hasEffect) {
            EffectCreationFactory.applyPotionEffect(player, GROUND_STOMP.get(), Integer.MAX_VALUE, 0, false, true);
        } else if (onCooldown && hasEffect) {
            // Removes the indicator as soon as a check sees the cooldown. It is added back on a
            // later check once the cooldown has ended.
            player.m_21195_(GROUND_STOMP.get());
        }
    }
}
