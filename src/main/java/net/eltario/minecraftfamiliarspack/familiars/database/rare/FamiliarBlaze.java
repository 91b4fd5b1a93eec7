/*
 * Defines the Blaze familiar: its registration record, its two mob effects, two quests and two
 * abilities. Forge delivers blaze deaths and player ticks to the quest handlers, which feed
 * progress counters kept by FamiliarDataFactory. Reaching the kill target spawns a blaze that
 * RitualCreationUtil may turn into the familiar. The ability methods apply a lasting ward effect
 * and fire a three-fireball volley. infernalArtilleryVisual mirrors the volley's cooldown by
 * adding or removing the INFERNAL_ARTILLERY marker effect.
 */
package net.eltario.minecraftfamiliarspack.familiars.database.rare;

import java.util.List;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Blaze;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.SmallFireball;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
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
import net.eltario.minecraftfamiliarspack.effect.familiar.rare.InfernalWardEffect;
import net.eltario.minecraftfamiliarspack.entity.ModEntityTypes;
import net.eltario.minecraftfamiliarspack.familiars.helper.RitualCreationUtil;

@Mod.EventBusSubscriber(modid = "minecraftfamiliarspack")
public class FamiliarBlaze {

    /**
     * Posts the familiar's registration event on the mod event bus, not the Forge bus, so only
     * mod-bus listeners for RegisterFamiliarEvent receive it. The id built here must stay equal to
     * FAMILIAR_ID, which the ritual uses to name the familiar it creates.
     */
    public static void register() {
        IEventBus bus = FMLJavaModLoadingContext.get().getModEventBus();
        bus.post(new RegisterFamiliarEvent(
            new ResourceLocation("minecraftfamiliarspack", "familiar_blaze"),
            ModEntityTypes.FAMILIAR_BLAZE_ENTITY,
            "Solcarus Emberlord",
            FamiliarRarity.RARE,
            24.0f,
            60,
            "Minecraft Pack",
            List.of(
                new ResourceLocation("minecraftfamiliarspack", "textures/entity/familiars/familiar_blaze.png")
            ),
            "familiar.minecraftfamiliarspack.FamiliarBlaze.description"
        ));
    }

    /**
     * The supplier defers building InfernalWardEffect until the deferred register fires. Calling
     * INFERNAL_WARD.get() before registration has run throws.
     */
    public static final RegistryObject<MobEffect> INFERNAL_WARD = ModEffects.MOB_EFFECTS.register(
        "infernal_ward",
        () -> new InfernalWardEffect(
            MobEffectCategory.BENEFICIAL,
            16747520, // Orange color
            new ResourceLocation("minecraftfamiliarspack", "textures/mob_effect/infernal_ward.png"),
            16747520 // Particle color - Orange
        )
    );

    /**
     * A BaseEmptyEffect used only as a marker: infernalArtilleryVisual adds it while the volley is
     * off cooldown and removes it while it is on.
     */
    public static final RegistryObject<MobEffect> INFERNAL_ARTILLERY = ModEffects.MOB_EFFECTS.register(
        "infernal_artillery",
        () -> new BaseEmptyEffect(
            MobEffectCategory.BENEFICIAL,
            0xFF4400,
            new ResourceLocation("minecraftfamiliarspack", "textures/mob_effect/infernal_artillery.png"),
            0xFF4400
        )
    );

    // Quest Constants
    private static final String BLAZE_HUNTER_STRING = "Blaze kills";
    private static final int QUEST_COLOR = 0xFF4400; // Orange red color
    /**
     * Serves as both the tracker's cap in blazeHunter and the threshold that spawns the ritual
     * blaze.
     */
    private static final int BLAZE_HUNTER_TARGET = 20;
    private static final String QUEST_NAME = "blazeHunter";
    /**
     * Handed to RitualCreationUtil as the id of the familiar to create, so it must match the id
     * posted in register.
     */
    private static final ResourceLocation FAMILIAR_ID = new ResourceLocation("minecraftfamiliarspack", "familiar_blaze");
    /**
     * Passed unchanged to the ritual utility; the {Name} token is left for that utility to fill
     * in.
     */
    private static final String CUSTOM_MESSAGE = "The flames bow to you. {Name} blazes into your command.";
    private static final int RITUAL_PARTICLE_COUNT = 25;
    private static final float RITUAL_SOUND_VOLUME = 1.0f;
    private static final float RITUAL_SOUND_PITCH = 0.8f;
    
    // Infernal Ward Constants
    private static final String INFERNAL_WARD_STRING = "Fire Resistance + Flaming Weapons";
    private static final int INFERNAL_WARD_COLOR = 0xFF8C00; // Orange color
    private static final int FIRE_RESISTANCE_AMPLIFIER = 0;
    private static final int EFFECT_DURATION = Integer.MAX_VALUE;
    private static final boolean SHOW_PARTICLES = false;
    private static final int FIRE_ASPECT_LEVEL = 2;
    private static final String HAS_BOOSTED_WEAPON_KEY = "infernalWard.HasBoostedWeapon";
    private static final String WEAPON_ENHANCED_KEY = "infernalWard.WeaponJustEnhanced";
    private static final int ACTIVATION_PARTICLE_COUNT = 15;
    private static final float ACTIVATION_SOUND_VOLUME = 0.7f;
    private static final float ACTIVATION_SOUND_PITCH = 1.0f;
    
    // Ember Communion Constants
    private static final int TICK_INTERVAL = 20; // 20 ticks = 1 second
    private static final String EMBER_COMMUNION_STRING = "seconds near blazes while burning";
    private static final int EMBER_COMMUNION_COLOR = 0xFF6347; // Tomato orange
    /**
     * Counts passing interval checks, not ticks: each check that finds the player qualifying adds
     * 1.
     */
    private static final int EMBER_COMMUNION_TARGET = 30;
    private static final String EMBER_COMMUNION_NAME = "emberCommunion";
    private static final int CHECK_INTERVAL = 20;
    /**
     * Search radius in blocks around the player when emberCommunion looks for blazes.
     */
    private static final double BLAZE_DETECTION_RADIUS = 8.0D;
    private static final int FLAME_PARTICLE_COUNT = 10;

    // Infernal Artillery Constants
    private static final String INFERNAL_ARTILLERY_STRING = "Infernal Artillery";
    private static final int INFERNAL_ARTILLERY_COLOR = 0xFF4400;
    /**
     * Read through the hotkey annotation; at 20 ticks a second, 200 ticks is a ten-second wait
     * between volleys.
     */
    private static final int INFERNAL_ARTILLERY_COOLDOWN = 200;
    /**
     * Yaw offset in radians between neighbouring fireballs, so the outer shots leave at ±0.2 rad,
     * about ±11.5 degrees.
     */
    private static final double SPREAD_ANGLE = 0.2D;
    private static final double FIREBALL_VELOCITY_SCALE = 0.1D;
    /**
     * Scales the value added to the player's y in infernalArtillery, so the fireballs start below
     * the full offset that call returns.
     */
    private static final double EYE_HEIGHT_SCALE = 0.8D;
    /**
     * The volley loop runs i from -1 to FIREBALL_COUNT-2, so with 3 it fires at i = -1, 0 and 1.
     */
    private static final int FIREBALL_COUNT = 3;
    private static final int LAVA_PARTICLE_COUNT = 8;
    private static final float SHOOT_SOUND_VOLUME = 1.0f;
    private static final float SHOOT_SOUND_PITCH = 0.8f;

    /**
     * Counts blazes killed by a player and spawns the ritual blaze once the count reaches the
     * target. The type check runs first, so most deaths leave before any quest lookup.
     */
    @QuestCategory(value = "killQuest", titleColor = QUEST_COLOR)
    @QuestProgress(targetInt = BLAZE_HUNTER_TARGET, currentInt = 0, targetString = BLAZE_HUNTER_STRING)
    @SubscribeEvent
    public static void blazeHunter(LivingDeathEvent event) {
        // Check if entity is Blaze first
        if (!(event.getEntity() instanceof Blaze)) {
            return;
        }
        
        // Check if killer is player
        if (!(event.getSource().m_7639_() instanceof Player)) {
            return;
        }
        
        // The instanceof test just above ensures this cast succeeds.
        Player p = (Player) event.getSource().m_7639_();
        
        // Preemptive quest checks
        if (!FamiliarDataFactory.zInitializePreemptiveQuestChecks(p, QUEST_NAME)) {
            return;
        }
        
        // Track quest progress (no completion check - handled by ritual transformation)
        boolean updated = FamiliarDataFactory.zTRACKER_NoCompletion(p, QUEST_NAME, 1, BLAZE_HUNTER_TARGET);
        
        // Visual feedback on quest progress
        if (updated) {
            // The particle burst depends on a ServerLevel, so it is skipped whenever the helper
            // returns null; the progress already recorded is kept.
            ServerLevel lvl = MethodCreationFactory.getServerLevel(p);
            if (lvl != null) {
                EffectCreationFactory.createParticleExplosion(lvl, event.getEntity().m_20182_().m_82520_(0, 0.5, 0), ParticleTypes.f_123744_, 10);
            }
        }
        
        // Check for ritual trigger when reaching the target
        int progress = FamiliarDataFactory.getHighestQuestProgress(p, QUEST_NAME);
        // Reads the highest stored progress, not the per-kill update flag. A kill that passes the
        // earlier checks while progress is at 20 or more spawns a blaze even when the tracker did
        // not update.
        if (progress >= BLAZE_HUNTER_TARGET) {
            // Spawn a ritual blaze where the killed one fell
            Blaze ritualBlaze = (Blaze) EntityType.f_20551_.m_20615_(p.f_19853_);
            // The spawned blaze is placed where the killed blaze died, added to the world, and
            // then given to the ritual check, so the transformation acts on an entity already in
            // the level.
            if (ritualBlaze != null) {
                Vec3 pos = event.getEntity().m_20182_();
                ritualBlaze.m_6034_(pos.f_82479_, pos.f_82480_, pos.f_82481_);
                p.f_19853_.m_7967_(ritualBlaze);
                
                // Add blaze-specific visual effects
                ServerLevel lvl = MethodCreationFactory.getServerLevel(p);
                // Only the visuals depend on the ServerLevel; the ritual call below runs even when
                // it is null.
                if (lvl != null) {
                    // Extra flame particles
                    EffectCreationFactory.createParticleExplosion(lvl, ritualBlaze.m_20182_().m_82520_(0, 1, 0), ParticleTypes.f_123744_, RITUAL_PARTICLE_COUNT);
                    // Expanding particle wave
                    EffectCreationFactory.createExpandingWave(lvl, ritualBlaze.m_20182_().m_82520_(0, 0.5, 0), ParticleTypes.f_123756_, 0.5f, 3.0f, 8, 0.2f);
                    // Play ritual sound
                    lvl.m_6263_(null, ritualBlaze.m_20185_(), ritualBlaze.m_20186_(), ritualBlaze.m_20189_(), 
                        SoundEvents.f_11705_, SoundSource.HOSTILE, RITUAL_SOUND_VOLUME, RITUAL_SOUND_PITCH);
                }
                
                // Use centralized ritual transformation check
                RitualCreationUtil.checkProgressAndtransformCreatedEntity(
                    p, ritualBlaze, QUEST_NAME, BLAZE_HUNTER_TARGET,
                    "RitualBlaze", FAMILIAR_ID,
                    ParticleTypes.f_123744_, SoundEvents.f_11701_,
                    CUSTOM_MESSAGE
                );
            }
        }
    }

    @AbilityCategory(value = "potion", potionEffect = "minecraftfamiliarspack:infernal_ward")
    @AbilityFormat(targetString = INFERNAL_WARD_STRING, color = INFERNAL_WARD_COLOR)
    public static void infernalWard(Player p) {
        if (!FamiliarDataFactory.zInitializePreemptiveAbilityChecks(p, "infernalWard")) {
            return;
        }
        
        // Apply Infernal Ward
        EffectCreationFactory.applyPotionEffect(
            p, 
            INFERNAL_WARD.get(), 
            EFFECT_DURATION, 
            FIRE_RESISTANCE_AMPLIFIER, 
            false, 
            true
        );
    }

    /**
     * Timed quest that needs the player to pass a condition check with a blaze nearby for 30
     * consecutive counted checks. Failing either test on a counted check resets progress for the
     * active familiar, so the count does not carry over gaps.
     */
    @QuestCategory(value = "timedQuest", titleColor = EMBER_COMMUNION_COLOR)
    @QuestProgress(targetInt = EMBER_COMMUNION_TARGET, currentInt = 0, targetString = EMBER_COMMUNION_STRING)
    @SubscribeEvent
    public static void emberCommunion(TickEvent.PlayerTickEvent event) {
        // Forge fires PlayerTickEvent in both the START and END phases, so without this filter
        // each tick would count twice.
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        
        Player p = event.player;
        
        // The quest checks run before the interval gate, so a player who fails them never advances
        // the interval logic here.
        if (!FamiliarDataFactory.zInitializePreemptiveQuestChecks(p, EMBER_COMMUNION_NAME, event)) {
            return;
        }
        
        // Lets the rest of the method run only on the ticks that MethodCreationFactory treats as
        // interval boundaries for CHECK_INTERVAL 20.
        if (!MethodCreationFactory.processTickEveryInterval(event, CHECK_INTERVAL)) {
            return;
        }
        
        ResourceLocation act = FamiliarEventHandler.getActiveFamiliarId(p);
        
        // A failed check on the player clears progress for the active familiar rather than pausing
        // it, so progress must restart from zero.
        if (!p.m_6060_()) {
            FamiliarDataFactory.zTRACKER_ResetQuestProgress(p, EMBER_COMMUNION_NAME, act);
            return;
        }
        
        List<Blaze> blazes = MethodCreationFactory.findNearbyEntities(p, Blaze.class, BLAZE_DETECTION_RADIUS);
        
        // No blaze within 8 blocks also resets progress, which enforces the unbroken streak.
        if (blazes.isEmpty()) {
            FamiliarDataFactory.zTRACKER_ResetQuestProgress(p, EMBER_COMMUNION_NAME, act);
            return;
        }
        
        // Adds 1 toward 30 without completing the quest; completion is triggered manually below
        // once the stored value reaches the target.
        boolean updated = FamiliarDataFactory.zTRACKER_NoCompletion_AbilitySlotSpecific(p, EMBER_COMMUNION_NAME, 1, EMBER_COMMUNION_TARGET);
        
        ServerLevel lvl = MethodCreationFactory.getServerLevel(p);
        if (lvl != null && updated) {
            // Flame burst at the player
            EffectCreationFactory.createParticleExplosion(lvl, p.m_20182_().m_82520_(0, 1, 0), ParticleTypes.f_123744_, FLAME_PARTICLE_COUNT);
            
            // Draw line to nearest blaze
            Blaze nearestBlaze = MethodCreationFactory.findClosestEntity(p, blazes, blaze -> true);
            // The closest blaze is picked from the list already found, with a predicate that
            // accepts every blaze.
            if (nearestBlaze != null) {
                EffectCreationFactory.createParticleLine(lvl, 
                    p.m_20182_().m_82520_(0, 1, 0),
                    nearestBlaze.m_20182_().m_82520_(0, 1, 0),
                    ParticleTypes.f_123744_, FLAME_PARTICLE_COUNT);
            }
        }
        
        // Progress is read with the same active familiar id used for the resets, so the reset and
        // the completion check work on the same record.
        int progress = FamiliarDataFactory.getQuestProgress(p.m_142081_(), act, EMBER_COMMUNION_NAME);
        
        // Once the count reaches 30, each later counted check with the same conditions also
        // reaches this branch and calls the manual completion check again.
        if (progress >= EMBER_COMMUNION_TARGET) {
            FamiliarDataFactory.zTRACKER_ManualCompletionCheck(p, EMBER_COMMUNION_NAME, EMBER_COMMUNION_TARGET);
            if (lvl != null) {
                // Completion effects
                EffectCreationFactory.createParticleExplosion(lvl, p.m_20182_().m_82520_(0, 1, 0), ParticleTypes.f_123756_, 20);
                MethodCreationFactory.playSound(p, SoundEvents.f_11705_, 1.0f, 0.5f);
            }
        }
    }

    /**
     * Hotkey ability whose 200-tick cooldown is declared in the annotation; its linked primed
     * method shows whether it is ready.
     */
    @AbilityCategory(value = "hotkey", cooldown = INFERNAL_ARTILLERY_COOLDOWN)
    @LinkedAbilities(primed = "infernalArtilleryVisual")
    @AbilityFormat(targetString = INFERNAL_ARTILLERY_STRING, color = INFERNAL_ARTILLERY_COLOR)
    public static void infernalArtillery(Player p) {
        if (!FamiliarDataFactory.zInitializePreemptiveAbilityChecks(p, "infernalArtillery")) {
            return;
        }
        
        ServerLevel lvl = MethodCreationFactory.getServerLevel(p);
        // Without a ServerLevel nothing is spawned, so the volley is skipped entirely on a null
        // level.
        if (lvl == null) return;
        
        Vec3 look = p.m_20154_();
        // Fireballs start at the player's x and z, raised by 0.8 times the height value; for a
        // value of 1.62 that is 1.296 blocks.
        Vec3 start = new Vec3(p.m_20185_(), p.m_20186_() + p.m_20192_() * EYE_HEIGHT_SCALE, p.m_20189_());
        
        // Create fireball spread
        for (int i = -(1); i <= (FIREBALL_COUNT-2); i++) {
            // Calculate spread direction
            double angle = i * SPREAD_ANGLE;
            // Rotates the look vector about the vertical axis by angle and keeps its y part. For
            // look (0, 0, 1) and i = 1, x = -sin 0.2 ≈ -0.199 and z = cos 0.2 ≈ 0.980, so the
            // shots fan out horizontally while keeping the player's pitch.
            Vec3 spread = new Vec3(
                look.f_82479_ * Math.cos(angle) - look.f_82481_ * Math.sin(angle),
                look.f_82480_,
                look.f_82479_ * Math.sin(angle) + look.f_82481_ * Math.cos(angle)
            );
            
            // Create and launch fireball
            Vec3 vel = spread.m_82490_(FIREBALL_VELOCITY_SCALE);
            // Velocity is the rotated direction scaled by 0.1, so the fireball's speed depends on
            // its own motion handling after spawn.
            SmallFireball fb = new SmallFireball(p.f_19853_, 
                start.f_82479_, start.f_82480_, start.f_82481_,
                vel.f_82479_, vel.f_82480_, vel.f_82481_);
            
            fb.m_5602_(p);
            // Each fireball is added to the player's level, the same level the ServerLevel was
            // taken from above.
            p.f_19853_.m_7967_(fb);
            
            // Visual effect for each fireball
            EffectCreationFactory.createParticleLine(lvl, start, start.m_82549_(spread.m_82490_(2.0)), 
                ParticleTypes.f_123744_, 5);
        }
        
        // Fire effects
        MethodCreationFactory.playSound(p, SoundEvents.f_11705_, SHOOT_SOUND_VOLUME, SHOOT_SOUND_PITCH);
        // The sound and the burst play once per volley, after the loop, rather than once for each
        // fireball.
        EffectCreationFactory.createParticleExplosion(lvl, start, ParticleTypes.f_123756_, LAVA_PARTICLE_COUNT);
        EffectCreationFactory.createExpandingWave(lvl, start, ParticleTypes.f_123744_, 0.2f, 1.0f, 5, 0f);
    }

    /**
     * Ticking primed companion that keeps the INFERNAL_ARTILLERY marker in step with the volley's
     * cooldown. It uses the same ability key, so it only acts for players who pass the artillery
     * checks.
     */
    @AbilityCategory(value = "potion", potionEffect = "minecraftfamiliarspack:infernal_artillery", ticking = true)
    public static void infernalArtilleryVisual(Player p) {
        if (!FamiliarDataFactory.zInitializePreemptiveAbilityChecks(p, "infernalArtillery")) return;
        // Limits the toggle to the ticks shouldProcessTick allows for 5, so the marker can lag a
        // state change by a few ticks.
        if (!MethodCreationFactory.shouldProcessTick(p, 5)) return;
        
        // Check cooldown state to toggle effect
        boolean isOnCooldown = CooldownFactory.isOnCooldown(p, "infernalArtillery");
        // Only two of the four cooldown and effect combinations act. A state that already matches
        // is left alone, so the effect is applied or removed once per change, not on every
        // processed tick.
        boolean hasEffect = p.m_21023_(INFERNAL_ARTILLERY.get());
        
        // Ready to fire - apply effect
        if (!isOnCooldown && !hasEffect) {
            // Applied with Integer.MAX_VALUE duration so it stays until the cooldown branch
            // removes it.
            EffectCreationFactory.applyPotionEffect(p, INFERNAL_ARTILLERY.get(), Integer.MAX_VALUE, 0, false, true);
        } 
        // On cooldown - remove effect
        else if (isOnCooldown && hasEffect) {
            // Removes the marker as soon as a processed tick sees the ability on cooldown.
            p.m_21195_(INFERNAL_ARTILLERY.get());
        }
    }
}
