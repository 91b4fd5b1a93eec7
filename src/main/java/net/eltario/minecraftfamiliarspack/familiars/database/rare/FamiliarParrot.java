/*
 * Defines a rare parrot familiar and its quests and abilities. register() posts the familiar's
 * registration event on the mod bus, and two mob effects are registered through ModEffects.
 * featheredBond counts a tamed Parrot toward a one-step quest, and once the quest is reached with
 * no ritual entity recorded under RITUAL_ENTITY_KEY, it turns that parrot into the ritual entity.
 * radarSweep makes nearby living entities glow and stores each Monster with an expiry time in
 * glowingEntities. huntersMark reads that map, so kills of those monsters, or of monsters with the
 * f_19619_ effect, count toward a 25-kill quest. radarSweepVisual keeps the RADAR_SWEEP effect in
 * line with the radarSweep cooldown, and mimicryWarning periodically plays a sound sequence aimed
 * at the closest monster; glowingEntities is static, so every player shares it.
 */
package net.eltario.minecraftfamiliarspack.familiars.database.rare;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.animal.Parrot;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.AnimalTameEvent;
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
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.AbilityCategory;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.AbilityFormat;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.LinkedAbilities;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.QuestCategory;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.QuestProgress;
import net.eltario.familiarsreimaginedapi.familiars.util.enums.FamiliarRarity;
import net.eltario.minecraftfamiliarspack.effect.ModEffects;
import net.eltario.minecraftfamiliarspack.effect.familiar.rare.GracefulFlightEffect;
import net.eltario.minecraftfamiliarspack.entity.ModEntityTypes;
import net.eltario.minecraftfamiliarspack.familiars.helper.RitualEntityHelper;

@Mod.EventBusSubscriber(modid = "minecraftfamiliarspack")
public class FamiliarParrot {

    /**
     * Builds one RegisterFamiliarEvent and posts it synchronously, so mod-bus listeners handle it
     * before this method returns. The event carries the familiar id, entity type, display name,
     * rarity, two numeric values whose meaning the event constructor defines, a pack label, five
     * texture locations (the first from this mod, four from minecraft's parrot textures) and a
     * description translation key.
     */
    public static void register(){
        // Register the familiar by posting its registration event on the mod bus
        IEventBus modEventBus = FMLJavaModLoadingContext.get().getModEventBus();
        modEventBus.post(new RegisterFamiliarEvent(
            new ResourceLocation("minecraftfamiliarspack", "familiar_parrot"),
            ModEntityTypes.FAMILIAR_PARROT_ENTITY,
            "Aria, Keeper of Luminous Songs",
            FamiliarRarity.RARE,
            22.0f,
            30,
            "Minecraft Pack",
            List.of(
                new ResourceLocation("minecraftfamiliarspack", "textures/entity/familiars/familiar_parrot.png"),
                new ResourceLocation("minecraft", "textures/entity/parrot/parrot_green.png"),
                new ResourceLocation("minecraft", "textures/entity/parrot/parrot_yellow_blue.png"),
                new ResourceLocation("minecraft", "textures/entity/parrot/parrot_grey.png"),
                new ResourceLocation("minecraft", "textures/entity/parrot/parrot_blue.png")
            ),
            "familiar.minecraftfamiliarspack.FamiliarParrot.description"
        ));
    }

    /**
     * The supplier runs only when the deferred register fires, so GRACEFUL_FLIGHT.get() in
     * gracefulFlight works only after registration is complete.
     */
    public static final RegistryObject<MobEffect> GRACEFUL_FLIGHT = ModEffects.MOB_EFFECTS.register("graceful_flight",
            () -> new GracefulFlightEffect(MobEffectCategory.BENEFICIAL, 0xE6007E, 
                new ResourceLocation("minecraftfamiliarspack", "textures/mob_effect/graceful_flight.png"), 
                0xE6007E)
    );
    /**
     * In this class only radarSweepVisual applies and removes this effect, using it to show
     * whether radarSweep is off cooldown.
     */
    public static final RegistryObject<MobEffect> RADAR_SWEEP = ModEffects.MOB_EFFECTS.register("radar_sweep",
            () -> new BaseEmptyEffect(MobEffectCategory.BENEFICIAL, 0x1E90FF, 
                new ResourceLocation("minecraftfamiliarspack", "textures/mob_effect/radar_sweep.png"), 
                0x1E90FF)
    );

    // ==================== FeatheredBond ==================== //
    // Tame a Parrot to summon the Parrot Familiar
    // Quest constants
    private static final String FEATHERED_BOND_STRING = "Tame a Parrot";
    private static final int QUEST_COLOR = 0x228B22;
    /**
     * One tame reaches the target, so the first counted Parrot both completes progress and can
     * trigger the transformation; it must stay a compile-time constant because QuestProgress uses
     * it.
     */
    private static final int FEATHERED_BOND_TARGET = 1;
    /**
     * The same key is used for the preemptive checks, the tracker, the progress lookup and the
     * transformToRitualEntity call, so all four must agree.
     */
    private static final String QUEST_NAME = "featheredBond";

    // Familiar-related constants
    private static final ResourceLocation FAMILIAR_ID = new ResourceLocation("minecraftfamiliarspack", "familiar_parrot");
    /**
     * Per-player key under which RitualEntityHelper keeps the ritual entity UUID; while a UUID is
     * stored, featheredBond never transforms another parrot.
     */
    private static final String RITUAL_ENTITY_KEY = "RitualParrot";

    // Visual effect constants
    private static final String CUSTOM_MESSAGE = " now watches over you from the jungle canopy!";
    
    // Visual effect constants - Tame a Parrot
    private static final int PARTICLE_COUNT = 20;
    /**
     * Volume and pitch for the progress sound played when a tame is counted.
     */
    private static final float SOUND_VOLUME = 1.0f;
    private static final float SOUND_PITCH = 1.2f;
    /**
     * Helix settings for the progress effect: a 3-block column of radius 0.5, with coil count and
     * particles per coil passed separately to createHelixParticles.
     */
    private static final float HELIX_LENGTH = 3.0f;
    private static final float HELIX_RADIUS = 0.5f;
    private static final int HELIX_COILS = 2;
    private static final int PARTICLES_PER_COIL = 10;
    /**
     * Sphere settings for the effect shown just before the transformation.
     */
    private static final int SPHERE_DENSITY = 30;
    private static final float SPHERE_RADIUS = 1.0f;

    /**
     * Handles each AnimalTameEvent. It records progress and plays celebration effects first, then,
     * after rereading progress, decides separately whether to transform the parrot.
     */
    @QuestCategory(value = "tameQuest", titleColor = 0x228B22)
    @QuestProgress(targetInt = FEATHERED_BOND_TARGET, currentInt = 0, targetString = FEATHERED_BOND_STRING, String_IntxInt = true)
    @SubscribeEvent
    public static void featheredBond(AnimalTameEvent event) {
        // Tames of any other animal are ignored; the parrot binding is needed later for effect
        // positions and the transformation.
        if (!(event.getAnimal() instanceof Parrot parrot)) return;
        Player player = event.getTamer();
        // Without a tamer there is no player whose quest data could be updated.
        if (player == null) return;
        // If the preemptive checks fail, nothing below runs, including the transformation.
        if (!FamiliarDataFactory.zInitializePreemptiveQuestChecks(player, QUEST_NAME)) return;
        
        // Adds 1 toward a target of 1. The boolean it returns gates only the effects in the next
        // block; the transformation check further down runs either way.
        boolean progressUpdated = FamiliarDataFactory.zTRACKER_NoCompletion(player, QUEST_NAME, 1, FEATHERED_BOND_TARGET);
        
        if (progressUpdated) {
            // A null level only skips the visuals; the tame has already been counted.
            ServerLevel level = MethodCreationFactory.getServerLevel(player);
            if (level != null) {
                // Main helix spiral
                EffectCreationFactory.createHelixParticles(level, parrot.m_20182_(), 
                    new Vec3(0, 1, 0), ParticleTypes.f_123748_, 
                    HELIX_LENGTH, HELIX_RADIUS, HELIX_COILS, PARTICLES_PER_COIL);
                
                // Secondary celebration burst around the parrot
                level.m_8767_(ParticleTypes.f_123758_,
                    parrot.m_20185_(), parrot.m_20186_() + 0.5, parrot.m_20189_(),
                    PARTICLE_COUNT / 2, 0.5, 0.5, 0.5, 0.1);
                
                // Sound feedback
                MethodCreationFactory.playSound(player, SoundEvents.f_12188_, 
                    SOUND_VOLUME, SOUND_PITCH);
            }
        }
        
        // Progress is read after the update, so the first counted tame gives 1, which meets the
        // target of 1.
        int currentProgress = FamiliarDataFactory.getHighestQuestProgress(player, QUEST_NAME);
        // Both conditions are needed: the target must be met and no ritual UUID may be recorded
        // for this player, so repeated tames add nothing new while a ritual entity exists.
        if (currentProgress >= FEATHERED_BOND_TARGET && RitualEntityHelper.getRitualEntityUUID(player, RITUAL_ENTITY_KEY) == null) {
            ServerLevel level = MethodCreationFactory.getServerLevel(player);
            // Only the pre-transformation particles depend on the level; transformToRitualEntity
            // below runs even when the level is null.
            if (level != null) {
                // Sphere of particles forming before transformation
                EffectCreationFactory.createParticleSphere(level, parrot.m_20182_().m_82520_(0, 0.5, 0), 
                    ParticleTypes.f_123810_, SPHERE_RADIUS, SPHERE_DENSITY);
                
                // Additional magical descent effect
                EffectCreationFactory.createFallingParticles(level, parrot.m_142538_(), 
                    ParticleTypes.f_123767_, 15, 1.0f, 1.0f);
            }
            
            // Computed once and used twice: as the overhead name, and as the prefix of the message
            // built by adding CUSTOM_MESSAGE.
            String overheadName = RitualEntityHelper.getColoredFamiliarName(FAMILIAR_ID);
            // Passes the parrot being tamed together with the quest name and target, so the helper
            // gets the same key and count that were checked above.
            RitualEntityHelper.transformToRitualEntity(
                player,
                parrot,
                RITUAL_ENTITY_KEY,
                overheadName,
                overheadName + CUSTOM_MESSAGE,
                ParticleTypes.f_123748_,
                SoundEvents.f_12188_,
                true,
                QUEST_NAME,
                FEATHERED_BOND_TARGET
            );
        }
    }

    // ==================== GracefulFlight ==================== //
    // Keeps the Graceful Flight effect applied to the player
    private static final String GRACEFUL_FLIGHT_STRING = "Enhanced Gliding";
    /**
     * Used only in the AbilityFormat annotation; it matches the color given to GRACEFUL_FLIGHT.
     */
    private static final int GRACEFUL_FLIGHT_COLOR = 0xE6007E;

    @AbilityCategory(value = "potion", potionEffect = "minecraftfamiliarspack:graceful_flight")
    @AbilityFormat(targetString = GRACEFUL_FLIGHT_STRING, color = GRACEFUL_FLIGHT_COLOR)
    public static void gracefulFlight(Player player) {
        // Returning here leaves any effect applied earlier untouched; nothing is removed.
        if (!FamiliarDataFactory.zInitializePreemptiveAbilityChecks(player, "gracefulFlight"))
            return;

        // A duration of Integer.MAX_VALUE means the effect does not run out, and amplifier 0 is
        // the lowest level.
        EffectCreationFactory.applyPotionEffect(player, GRACEFUL_FLIGHT.get(), Integer.MAX_VALUE, 0, false, true);
    }

    // ==================== HuntersMark ==================== //
    // Kill glowing or radar-marked hostile mobs
    private static final String HUNTERS_MARK_STRING = "glowing hostiles";
    private static final int HUNTERS_MARK_COLOR = 0x32CD32;
    /**
     * Twenty-five marked kills complete the quest, and the five-kill milestone below fires at 5,
     * 10, 15, 20 and 25.
     */
    private static final int HUNTERS_MARK_TARGET = 25;
    private static final String HUNTERS_MARK_NAME = "huntersMark";
    // Monsters marked by Radar Sweep, mapped to the time (ms) their mark expires
    private static final Map<Monster, Long> glowingEntities = new HashMap<>();
    private static final int PROGRESS_PARTICLE_COUNT = 15;
    /**
     * A ring of radius 1.5 with 12 particles is drawn where each counted monster dies.
     */
    private static final float RING_RADIUS = 1.5f;
    private static final int RING_PARTICLE_COUNT = 12;
    /**
     * Volume and pitch for the sound played at the player on each counted kill.
     */
    private static final float PROGRESS_SOUND_VOLUME = 0.7f;
    private static final float PROGRESS_SOUND_PITCH = 1.2f;

    /**
     * Runs on every LivingDeathEvent and counts only Monster deaths whose source m_7639_ is a
     * Player.
     */
    @QuestCategory(value = "killQuest", titleColor = 0x32CD32)
    @QuestProgress(targetInt = HUNTERS_MARK_TARGET, currentInt = 0, targetString = HUNTERS_MARK_STRING)
    @SubscribeEvent
    public static void huntersMark(LivingDeathEvent event) {
        // Deaths of non-Monster entities are ignored, even if they were revealed by radarSweep.
        if (!(event.getEntity() instanceof Monster monster)) return;
        // Anything whose source m_7639_ is not a Player, such as environmental damage, is skipped,
        // because progress is stored per player.
        if (!(event.getSource().m_7639_() instanceof Player player)) return;
        // A failed quest check stops both progress and the completion logic.
        if (!FamiliarDataFactory.zInitializePreemptiveQuestChecks(player, HUNTERS_MARK_NAME)) return;
        
        // A kill counts if the monster has the f_19619_ effect or has an entry in glowingEntities.
        // The stored expiry time is not compared here; stale entries are removed only when
        // radarSweep runs, so a monster stays marked until the next sweep.
        if (monster.m_21023_(MobEffects.f_19619_) || glowingEntities.containsKey(monster)) {
            // Adds 1 toward 25; only a true result triggers the per-kill effects and the milestone
            // check.
            boolean progressUpdated = FamiliarDataFactory.zTRACKER_NoCompletion(player, HUNTERS_MARK_NAME, 1, HUNTERS_MARK_TARGET);
            
            if (progressUpdated) {
                ServerLevel level = MethodCreationFactory.getServerLevel(player);
                if (level != null) {
                    // Dramatic death effect combining multiple effects
                    EffectCreationFactory.createParticleRing(level, monster.m_20182_(), 
                        ParticleTypes.f_123808_, RING_RADIUS, RING_PARTICLE_COUNT, 0.5);
                    
                    // Particle line from player to indicate the mark was successful
                    EffectCreationFactory.createParticleLine(level, 
                        player.m_20182_().m_82520_(0, 1, 0),
                        monster.m_20182_().m_82520_(0, 1, 0),
                        ParticleTypes.f_175827_, 10);
                    
                    // Sound feedback
                    level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                        SoundEvents.f_11871_, SoundSource.PLAYERS, 
                        PROGRESS_SOUND_VOLUME, PROGRESS_SOUND_PITCH);
                    
                    // Every 5 kills, create a ground effect
                    int currentProgress = FamiliarDataFactory.getHighestQuestProgress(player, HUNTERS_MARK_NAME);
                    // Progress is reread inside the updated branch, so the crater and message
                    // appear exactly at multiples of five; for example, the tenth counted kill
                    // shows "Aria's mark grows stronger! (10/25)".
                    if (currentProgress % 5 == 0) {
                        EffectCreationFactory.createCraterEffect(level, monster.m_142538_(), 1, 5);
                        MethodCreationFactory.displayPlayerMessage(player, 
                            "Aria's mark grows stronger! (" + currentProgress + "/" + HUNTERS_MARK_TARGET + ")", 
                            ChatFormatting.GREEN);
                    }
                }
            }
            
            // Runs whether or not progressUpdated was true, so every marked kill at a progress of
            // 25 or more repeats the completion check and the ground slam.
            int currentProgress = FamiliarDataFactory.getHighestQuestProgress(player, HUNTERS_MARK_NAME);
            if (currentProgress >= HUNTERS_MARK_TARGET) {
                // Completion is requested explicitly here because the tracker call above is the
                // NoCompletion variant.
                FamiliarDataFactory.zTRACKER_ManualCompletionCheck(player, HUNTERS_MARK_NAME, HUNTERS_MARK_TARGET);
                
                // Completion celebration effect
                ServerLevel level = MethodCreationFactory.getServerLevel(player);
                // The level is only checked for null; createGroundSlamEffect itself takes the
                // player.
                if (level != null) {
                    EffectCreationFactory.createGroundSlamEffect(player, 2, 1, 30);
                }
            }
        }
    }

    // ==================== RadarSweep ==================== //
    // Sonar-like ability that makes nearby entities glow
    
    private static final String RADAR_SWEEP_STRING = "Radar Sweep";
    private static final int RADAR_SWEEP_COLOR = 0x1E90FF;
    /**
     * A compile-time constant because the AbilityCategory annotation on radarSweep uses it.
     */
    private static final int RADAR_SWEEP_COOLDOWN = 1200;

    /**
     * A hotkey ability with a cooldown; LinkedAbilities names radarSweepVisual, which reflects
     * that cooldown through the RADAR_SWEEP effect.
     */
    @AbilityCategory(value = "hotkey", cooldown = RADAR_SWEEP_COOLDOWN)
    @LinkedAbilities(primed = "radarSweepVisual")
    @AbilityFormat(targetString = RADAR_SWEEP_STRING, color = RADAR_SWEEP_COLOR)
    public static void radarSweep(Player player) {
        // The checks come before any pruning, so a player who fails them leaves glowingEntities
        // unchanged.
        if (!FamiliarDataFactory.zInitializePreemptiveAbilityChecks(player, "radarSweep")) return;
        ServerLevel level = MethodCreationFactory.getServerLevel(player);
        if (level == null) return;

        // Wall-clock milliseconds, the same clock used for the expiry values stored at the end of
        // this method.
        long currentTime = System.currentTimeMillis();
        // Removing through entrySet() drops whole mappings; for example, an entry stored at time T
        // expires at T + 10000 and is removed by the first sweep after that.
        glowingEntities.entrySet().removeIf(entry -> entry.getValue() < currentTime);

        // The wave grows from radius 0.5 to 16, the same radius used for the entity search below.
        EffectCreationFactory.createExpandingWave(level, 
            player.m_20182_().m_82520_(0, 0.2f, 0), ParticleTypes.f_123810_,
            0.5f, 16.0f, 5, 0.2f);

        EffectCreationFactory.createOrbitalParticles(level, player, 
            ParticleTypes.f_123808_, 20, 1.0f, 1.0f, 0.3f);

        // The sounds, volumes, pitches and delays arrays are matched by index, so all four must
        // have the same length; here three sounds start at delays 0, 5 and 10.
        SoundEvent[] sounds = {
            SoundEvents.f_12188_,
            SoundEvents.f_12191_,
            SoundEvents.f_12211_
        };
        float[] volumes = {0.7f, 1.0f, 0.8f};
        float[] pitches = {1.2f, 1.5f, 1.8f};
        int[] delays = {0, 5, 10};
        
        EffectCreationFactory.createSoundSequence(player, sounds, volumes, pitches, delays);

        // The search can return the player, so the player is removed before marking and counting.
        List<LivingEntity> nearbyEntities = MethodCreationFactory.findNearbyEntities(
            player, LivingEntity.class, 16);
        // Without this removal the player would glow, get a reveal effect and be counted in the
        // message.
        nearbyEntities.removeIf(entity -> entity == player);

        // Every remaining living entity gets a particle line, glowing and a reveal effect; only
        // Monsters are also recorded for huntersMark.
        for (LivingEntity entity : nearbyEntities) {
            // The line ends at the entity's position raised by half of m_20192_, from a point 1
            // block above the player.
            EffectCreationFactory.createParticleLine(level,
                player.m_20182_().m_82520_(0, 1, 0),
                entity.m_20182_().m_82520_(0, entity.m_20192_() / 2, 0),
                ParticleTypes.f_175827_, 5);

            EffectCreationFactory.applyGlowingEffect(entity, 200, 0);

            EffectCreationFactory.createEntityRevealEffect(level, entity, ParticleTypes.f_123746_, 10);

            if (entity instanceof Monster monster) {
                // The expiry is ten seconds after this sweep; put replaces any earlier time, so
                // sweeping again extends the mark.
                glowingEntities.put(monster, System.currentTimeMillis() + 10000);
            }
        }

        // The count includes non-Monster entities; for example, two cows and one zombie within
        // range give "Aria reveals 3 entities nearby!".
        MethodCreationFactory.displayPlayerMessage(player,
            "Aria reveals " + nearbyEntities.size() + " entities nearby!",
            ChatFormatting.WHITE);
    }
    
    /**
     * A ticking potion-category handler that shows whether radarSweep is ready; it uses the
     * radarSweep ability check, not one of its own.
     */
    @AbilityCategory(value = "potion", potionEffect = "minecraftfamiliarspack:radar_sweep", ticking = true)
    public static void radarSweepVisual(Player p) {
        if (!FamiliarDataFactory.zInitializePreemptiveAbilityChecks(p, "radarSweep")) {
            return;
        }
        // Work is done only on ticks that shouldProcessTick accepts for interval 5, which limits
        // the effect toggling below.
        if (!MethodCreationFactory.shouldProcessTick(p, 5))
            return;
        // The four cases: off cooldown without the effect applies it; on cooldown with the effect
        // removes it; the other two cases are already consistent and change nothing.
        boolean isOnCooldown = CooldownFactory.isOnCooldown(p, "radarSweep");
        boolean hasEffect = p.m_21023_(RADAR_SWEEP.get());

        if (!isOnCooldown && !hasEffect) {
            // The same endless, level-0 application as gracefulFlight, so the effect stays until
            // the cooldown branch removes it.
            EffectCreationFactory.applyPotionEffect(p, RADAR_SWEEP.get(), Integer.MAX_VALUE, 0, false, true);
        } else if (isOnCooldown && hasEffect) {
            p.m_21195_(RADAR_SWEEP.get());
        }
    }

    // ==================== MimicryWarning ==================== //
    // Aria mimics warning sounds of nearby hostiles

    @AbilityCategory("ticking")
    @SubscribeEvent
    public static void mimicryWarning(TickEvent.PlayerTickEvent event) {
        Player player = event.player;
        if (!FamiliarDataFactory.zInitializePreemptiveAbilityChecks(player, "radarSweep")) return;
        // Runs only on ticks accepted by processTickEveryInterval with 100, so the warning repeats
        // periodically rather than every tick.
        if (!MethodCreationFactory.processTickEveryInterval(event, 100)) return;

        // Searches the same 16-block radius that the volume formula below divides by.
        List<Monster> nearbyHostiles = MethodCreationFactory.findNearbyEntities(player, Monster.class, 16);
        if (!nearbyHostiles.isEmpty()) {
            // The filter accepts every candidate, so the result is simply the nearest monster in
            // the list; the null check still guards an empty result.
            Monster closestHostile = MethodCreationFactory.findClosestEntity(
                player, nearbyHostiles, entity -> true);
            if (closestHostile == null) return;

            double distance = player.m_20270_(closestHostile);
            // Volume falls off linearly with distance: at 4 blocks it is 1 − 4/16 = 0.75, and from
            // 14.4 blocks outward it is held at 0.1.
            float volume = (float) Math.max(0.1f, 1.0f - (distance / 16.0));

            SoundEvent mimicSound = getParrotImitationSound(closestHostile);
            if (mimicSound == null) return;

            SoundEvent[] sounds = {
                SoundEvents.f_12188_,
                mimicSound,
                SoundEvents.f_12188_
            };
            // Scales each sound in the sequence from the computed volume; for example, 0.75 gives
            // 0.6, 0.75 and 0.45.
            float[] volumes = {volume * 0.8f, volume, volume * 0.6f};
            float[] pitches = {1.2f, 1.0f, 1.4f};
            // The imitation plays 25 ticks of delay after the first sound and is followed by a
            // closing sound at 50, using the same delay units as radarSweep's sequence.
            int[] delays = {0, 25, 50};
            
            EffectCreationFactory.createSoundSequence(player, sounds, volumes, pitches, delays);

            // Makes the warned-about monster glow briefly, which also lets huntersMark count it if
            // it is killed while that effect lasts.
            EffectCreationFactory.applyGlowingEffect(closestHostile, 60, 0);

            ServerLevel serverLevel = MethodCreationFactory.getServerLevel(player);
            if (serverLevel != null) {
                EffectCreationFactory.createParticleExplosion(serverLevel, 
                    player.m_20182_().m_82520_(0, 1, 0),
                    ParticleTypes.f_123758_,
                    2);
                    
                // The difference vector from the player to the hostile is passed through m_82541_
                // and then m_82490_(0.5), giving a short offset on the hostile's side.
                Vec3 direction = new Vec3(
                    closestHostile.m_20185_() - player.m_20185_(),
                    closestHostile.m_20186_() - player.m_20186_(),
                    closestHostile.m_20189_() - player.m_20189_()
                ).m_82541_().m_82490_(0.5);
                
                // Spawns three particles at the player's position plus 1 in height plus that
                // offset, pointing toward the hostile.
                serverLevel.m_8767_(
                    ParticleTypes.f_175827_,
                    player.m_20185_() + direction.f_82479_,
                    player.m_20186_() + 1 + direction.f_82480_,
                    player.m_20189_() + direction.f_82481_,
                    3,
                    0.1, 0.1, 0.1,
                    0.02
                );
            }
        }
    }
    
    /**
     * Compares the monster's m_6095_ with 33 EntityType fields in turn and returns the paired
     * sound of the first match; to map another type, add a line before the final return.
     */
    private static SoundEvent getParrotImitationSound(Monster monster) {
        if (monster.m_6095_() == EntityType.f_20501_) return SoundEvents.f_12224_;
        if (monster.m_6095_() == EntityType.f_20524_) return SoundEvents.f_12266_;
        if (monster.m_6095_() == EntityType.f_20558_) return SoundEvents.f_12247_;
        if (monster.m_6095_() == EntityType.f_20479_) return SoundEvents.f_12268_;
        if (monster.m_6095_() == EntityType.f_20567_) return SoundEvents.f_12251_;
        if (monster.m_6095_() == EntityType.f_20566_) return SoundEvents.f_11899_;
        if (monster.m_6095_() == EntityType.f_20495_) return SoundEvents.f_12220_;
        if (monster.m_6095_() == EntityType.f_20523_) return SoundEvents.f_12265_;
        if (monster.m_6095_() == EntityType.f_20526_) return SoundEvents.f_12267_;
        if (monster.m_6095_() == EntityType.f_20562_) return SoundEvents.f_12248_;
        if (monster.m_6095_() == EntityType.f_20458_) return SoundEvents.f_12256_;
        if (monster.m_6095_() == EntityType.f_20481_) return SoundEvents.f_12269_;
        if (monster.m_6095_() == EntityType.f_20509_) return SoundEvents.f_12259_;
        if (monster.m_6095_() == EntityType.f_20455_) return SoundEvents.f_12254_;
        if (monster.m_6095_() == EntityType.f_20563_) return SoundEvents.f_12249_;
        if (monster.m_6095_() == EntityType.f_20530_) return SoundEvents.f_12225_;
        if (monster.m_6095_() == EntityType.f_20493_) return SoundEvents.f_12271_;
        if (monster.m_6095_() == EntityType.f_20568_) return SoundEvents.f_12252_;
        if (monster.m_6095_() == EntityType.f_20513_) return SoundEvents.f_12262_;
        if (monster.m_6095_() == EntityType.f_20518_) return SoundEvents.f_12263_;
        if (monster.m_6095_() == EntityType.f_20491_) return SoundEvents.f_12270_;
        if (monster.m_6095_() == EntityType.f_20459_) return SoundEvents.f_12257_;
        if (monster.m_6095_() == EntityType.f_20551_) return SoundEvents.f_12246_;
        if (monster.m_6095_() == EntityType.f_20453_) return SoundEvents.f_12253_;
        if (monster.m_6095_() == EntityType.f_20468_) return SoundEvents.f_12258_;
        if (monster.m_6095_() == EntityType.f_20511_) return SoundEvents.f_12260_;
        if (monster.m_6095_() == EntityType.f_20512_) return SoundEvents.f_12261_;
        if (monster.m_6095_() == EntityType.f_20456_) return SoundEvents.f_12255_;
        if (monster.m_6095_() == EntityType.f_20500_) return SoundEvents.f_12223_;
        if (monster.m_6095_() == EntityType.f_20497_) return SoundEvents.f_12222_;
        if (monster.m_6095_() == EntityType.f_20521_) return SoundEvents.f_12264_;
        if (monster.m_6095_() == EntityType.f_20496_) return SoundEvents.f_12221_;
        if (monster.m_6095_() == EntityType.f_20565_) return SoundEvents.f_12250_;

        // Unmatched types get f_12188_, the same sound that opens and closes mimicryWarning's
        // sequence, so all three sounds are the same in that case.
        return SoundEvents.f_12188_;
    }
}
