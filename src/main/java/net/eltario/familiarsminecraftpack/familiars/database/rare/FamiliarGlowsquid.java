/*
 * Registers the glow squid familiar and defines its unlock quest, its slot-2 item quest and its
 * slot-2 hotkey ability. register() posts a RegisterFamiliarEvent on the mod bus, and the
 * luminous_drop effect is registered through ModEffects. The unlock quest runs on every player
 * tick but acts only once per 20-tick interval while the player is underwater near glow squids.
 * Each such interval adds one progress point toward 30 and can hand the closest untagged squid to
 * RitualCreationUtil for transformation. luminousDrop spawns a RotatingGlowstoneEntity, and its
 * linked luminousDropVisual handler adds or removes the luminous_drop effect according to the
 * shared "luminousDrop" cooldown in CooldownFactory.
 */
package net.eltario.familiarsminecraftpack.familiars.database.rare;

import java.util.List;
import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.GlowSquid;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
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
import net.eltario.familiarsminecraftpack.entity.ModEntityTypes;
import net.eltario.familiarsminecraftpack.entity.custom.ability.RotatingGlowstoneEntity;
import net.eltario.familiarsminecraftpack.familiars.helper.ritual.RitualCreationUtil;
import net.eltario.familiarsreimaginedapi.effect.BaseEmptyEffect;
import net.eltario.familiarsreimaginedapi.familiars.api.RegisterFamiliarEvent;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.AbilityCategory;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.AbilityFormat;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.FamiliarsDefinition;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.LinkedAbilities;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.QuestCategory;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.QuestProgress;
import net.eltario.familiarsreimaginedapi.familiars.util.enums.FamiliarRarity;

/**
 * RARE FAMILIAR: Gleam, The Abyssal Lantern
 * A glow squid familiar that provides light and awareness in aquatic environments.
 */
@FamiliarsDefinition(
    familiarID = "familiarsminecraftpack:familiar_glowsquid",
    xpLevelCost = 40
)
@Mod.EventBusSubscriber(modid = "familiarsminecraftpack")
public class FamiliarGlowsquid {
    // Model scale and positioning for different GUI views
    private static final float MENU_SCALE = 26.0F;
    /**
     * Evaluates to -30; it is passed to RegisterFamiliarEvent with MENU_SCALE as the model's menu
     * placement.
     */
    private static final int MENU_Y_OFFSET = -24 - 6;
    
    // Familiar identity
    private static final ResourceLocation FAMILIAR_ID = new ResourceLocation("familiarsminecraftpack", "familiar_glowsquid");
    
    // Registry of familiars in the API (metadata / model setup)
    public static void register() {
        // Posts to the mod event bus, not to the Forge event bus that @Mod.EventBusSubscriber
        // attaches the tick handler below to.
        IEventBus modBus = FMLJavaModLoadingContext.get().getModEventBus();
        
        // The concatenation yields "textures/entity/familiars/familiar_glowsquid.png", which
        // becomes the only entry in the texture list.
        ResourceLocation textureLocation = new ResourceLocation(
            "familiarsminecraftpack", 
            "textures/entity/familiars/familiar_glowsquid" + ".png"
        );
        
        // Arguments in order: id, entity type, display name, rarity, menu scale, menu Y offset,
        // pack name, textures and the translation key of the description.
        RegisterFamiliarEvent event = new RegisterFamiliarEvent(
            FAMILIAR_ID,
            ModEntityTypes.FAMILIAR_GLOWSQUID_ENTITY,
            "Gleam, The Abyssal Lantern",
            FamiliarRarity.RARE,
            MENU_SCALE,
            MENU_Y_OFFSET,
            "Minecraft Pack",
            List.of(textureLocation),
            "familiar.familiarsminecraftpack.FamiliarGlowsquid.description"
        );
        
        // Nothing is registered until this post, and each call builds a fresh event, so calling
        // register() twice posts two registrations.
        modBus.post(event);
    }
    
    // ==========================================================================
    // MOB EFFECTS
    // ==========================================================================

    public static final RegistryObject<MobEffect> LUMINOUS_DROP = ModEffects.MOB_EFFECTS.register("luminous_drop",
        () -> new BaseEmptyEffect(
            MobEffectCategory.BENEFICIAL, 
            0x87CEFA,   // Particle tint color 
            new ResourceLocation("familiarsminecraftpack", "textures/mob_effect/luminous_drop.png"),
            0x87CEFA));  // Light sky blue color
    
    // ==========================================================================
    // PASSIVE QUEST 1: BECOME THE GLOW SQUID
    // ==========================================================================
    
    private static final String QUEST_NAME = "becomeTheGlowSquid"; 
    private static final int BECOME_GLOW_SQUID_TARGET = 30;
    /**
     * Used only as the quest's titleColor.
     */
    private static final int QUEST_COLOR = 0xFFFF;
    
    // Detection and effects
    private static final double GLOW_SQUID_DETECTION_RADIUS = 10.0;
    /**
     * Duration and amplifier are passed to applyGlowingEffect on the closest squid, and only on
     * intervals that actually add progress.
     */
    private static final int GLOW_SQUID_GLOWING_DURATION = 10;
    private static final int GLOW_SQUID_GLOWING_AMPLIFIER = 0;
    /**
     * Number of particles in the burst above the squid each time progress is made.
     */
    private static final int GLOW_SQUID_PARTICLE_COUNT = 6;
    
    // Messages
    private static final String CUSTOM_MESSAGE = 
        "The deep shimmers. {Name} follows the light you carry.";
    
    // Quest completion annotation
    @FamiliarsDefinition(
        questUnlocksFamiliar = true,
        xpLevelCost = 40
    )
    @QuestCategory(
        value = "timedQuest",
        titleColor = QUEST_COLOR
    )
    @QuestProgress(
        targetInt = BECOME_GLOW_SQUID_TARGET
    )
    @SubscribeEvent
    public static void becomeTheGlowSquid(TickEvent.PlayerTickEvent event) {
        Player player = event.player;
        
        // Initialize quest checks
        if (!FamiliarDataFactory.zInitializePreemptiveQuestChecks(player, QUEST_NAME, event)) {
            // Quest gating runs before the interval throttle, so players who fail the preemptive
            // checks never reach the underwater check or the entity scan.
            return;
        }
        
        // Process once every second instead of every tick
        if (!MethodCreationFactory.processTickEveryInterval(event, 20)) {
            // Every later step, including the one-point increment, happens at most once per
            // interval, so the target of 30 counts intervals rather than ticks.
            return;
        }
        
        // Check if player is underwater
        if (!MethodCreationFactory.isPlayerUnderwater(player)) {
            // Returns without touching quest data, so time spent out of water only pauses
            // progress.
            return;
        }
        
        // Find nearby Glow Squids
        List<GlowSquid> nearbyGlowSquids = MethodCreationFactory.findNearbyEntities(player, 
                GlowSquid.class, GLOW_SQUID_DETECTION_RADIUS);
        
        if (nearbyGlowSquids.isEmpty()) {
            // With no squid in range the tracker is never called, so no progress is added.
            return;
        }
        
        // Update quest progress
        boolean progressMade = FamiliarDataFactory.zTRACKER_NoCompletion(player, QUEST_NAME, 1, BECOME_GLOW_SQUID_TARGET);
        
        // Find closest available Glow Squid
        GlowSquid closestGlowSquid = MethodCreationFactory.findClosestEntity(player, nearbyGlowSquids, 
            entity -> !entity.getPersistentData().m_128441_("RitualEntity"));
        
        // Only perform visual effects if progress was made and we found a Glow Squid
        if (progressMade && closestGlowSquid != null) {
            // Apply glowing effect to the closest Glow Squid
            EffectCreationFactory.applyGlowingEffect(closestGlowSquid, GLOW_SQUID_GLOWING_DURATION,
                                GLOW_SQUID_GLOWING_AMPLIFIER);
            
            // Spawn particles on the squid
            ServerLevel serverLevel = MethodCreationFactory.getServerLevel(player);
            // A null level skips only the particles. The ritual check below still runs, but only
            // on intervals where progress was made and an untagged squid was found, with the same
            // "RitualEntity" filter used for picking the closest squid.
            if (serverLevel != null) {
                // The burst is placed 0.5 above a position taken from the closest squid.
                EffectCreationFactory.createParticleExplosion(serverLevel, 
                        closestGlowSquid.m_20182_().m_82520_(0, 0.5, 0), 
                        ParticleTypes.f_175827_, 
                        GLOW_SQUID_PARTICLE_COUNT);
            }
            
            // Check if quest completed and transform if ready
            RitualCreationUtil.checkProgressAndTransformClosestEntity(
                player,
                QUEST_NAME,
                BECOME_GLOW_SQUID_TARGET,
                nearbyGlowSquids,
                entity -> !entity.getPersistentData().m_128441_("RitualEntity"),  // Add the predicate to filter used entities
                "RitualGlowSquid",  // Tag for transformed entity
                FAMILIAR_ID,
                ParticleTypes.f_175827_,
                SoundEvents.f_144159_,
                CUSTOM_MESSAGE
            );
        }
    }
    
    // ==========================================================================
    // OPTIONAL QUEST 1: LUMINOUS DEPTHS (Slot 2)
    // ==========================================================================
    
    private static final int LUMINOUS_DEPTHS_TARGET = 16;
    /**
     * Used only as the item quest's titleColor.
     */
    private static final int LUMINOUS_DEPTHS_COLOR = 0x32CD32;
    
    // Quest completion annotation
    @FamiliarsDefinition(
        questUnlocksSlot = 2,
        xpLevelCost = 20,
        slotUnlockedByDefault = false
    )
    @QuestCategory(
        value = "itemQuest",
        titleColor = LUMINOUS_DEPTHS_COLOR
    )
    @QuestProgress(
        targetInt = LUMINOUS_DEPTHS_TARGET
    )
    public static Set<Item> luminousDepths() {
        // The item quest counts items from this one-element immutable set toward the target of 16
        // given in its annotation.
        return Set.of(Items.f_151056_);
    }
    
    // ==========================================================================
    // OPTIONAL QUEST CHOICE 1: LUMINOUS DROP (Slot 2)
    // ==========================================================================
    
    private static final int LUMINOUS_DROP_COOLDOWN = 400;
    /**
     * Same value as the LUMINOUS_DROP tint, so the ability label matches the effect colour.
     */
    private static final int ABILITY_COLOR = 0x87CEFA;
    /**
     * Handed to setTickCountdown on the glowstone entity; 140 ticks are 7 seconds at the standard
     * 20 ticks per second.
     */
    private static final int LIGHT_DURATION = 140;
    private static final float SOUND_VOLUME = 1.0F;
    private static final float SOUND_PITCH = 1.0F;
    /**
     * Twelve particles spread on a ring of radius 1.2 around the spawn point.
     */
    private static final int GLOW_RING_COUNT = 12;
    private static final float GLOW_RING_RADIUS = 1.2F;
    /**
     * Shown in red when the underwater check fails.
     */
    private static final String UNDERWATER_ERROR_MESSAGE = "Luminous Drop can only be used underwater!";
    /**
     * Shown in red when placeLightSource reports failure.
     */
    private static final String PLACEMENT_ERROR_MESSAGE = "Cannot place a light here!";
    
    /**
     * Hotkey ability: Luminous Drop
     * Underwater only ability that places a light source at player's waist height
     */
    @FamiliarsDefinition(
        abilitySlot = 2,
        slotUnlockedByDefault = false
    )
    @AbilityCategory(
        value = "hotkey",
        cooldown = LUMINOUS_DROP_COOLDOWN
    )
    @LinkedAbilities(primed = "luminousDropVisual")
    @AbilityFormat(
        color = ABILITY_COLOR
    )
    public static void luminousDrop(Player player) {
        // "luminousDrop" is also the key that luminousDropVisual checks in CooldownFactory, so
        // both methods must keep the same string.
        if (!FamiliarDataFactory.zInitializePreemptiveAbilityChecks(player, "luminousDrop")) {
            return;
        }
        
        // Check if player is underwater
        if (!MethodCreationFactory.isPlayerUnderwater(player)) {
            // The player gets a red chat message, and nothing is spawned.
            MethodCreationFactory.displayPlayerMessage(player, UNDERWATER_ERROR_MESSAGE, ChatFormatting.RED);
            return;
        }
        
        ServerLevel level = MethodCreationFactory.getServerLevel(player);
        // Without a server level the method returns silently, with no message.
        if (level == null) return;
        
        // Get player's position and adjust to waist height
        Vec3 playerPos = player.m_20182_();
        // Only the vertical component changes; the horizontal position stays the player's.
        Vec3 waistPos = playerPos.m_82520_(0, player.m_20206_() * 0.5, 0);
        
        // Create and spawn the rotating glowstone entity
        RotatingGlowstoneEntity glowstone = new RotatingGlowstoneEntity(level, waistPos);
        // The countdown is set before placement and spawning, so the entity starts with its full
        // 140-tick lifetime.
        glowstone.setTickCountdown(LIGHT_DURATION);
        
        // The entity is added to the level, and the ring and sound play, only when
        // placeLightSource succeeds; otherwise it is never spawned and only the red message is
        // shown.
        if (glowstone.placeLightSource()) {
            level.m_7967_(glowstone);
            
            // Visual feedback - create magic circle/ring effect
            EffectCreationFactory.createParticleRing(level, waistPos, ParticleTypes.f_175827_, 
                GLOW_RING_RADIUS, GLOW_RING_COUNT, 0.0);
            
            // Play sound
            MethodCreationFactory.playSound(player, SoundEvents.f_144159_, 
                SOUND_VOLUME, SOUND_PITCH);
        } else {
            // Nothing is spawned or played on this path.
            MethodCreationFactory.displayPlayerMessage(player, PLACEMENT_ERROR_MESSAGE, ChatFormatting.RED);
        }
    }
    
    // Potion effect for luminous drop visual
    @AbilityCategory(
        value = "potion",
        potionEffect = "familiarsminecraftpack:luminous_drop",
        amplifier = 0,
        ticking = true
    )
    public static void luminousDropVisual(Player player) {
        // Uses the hotkey's ability id, so the visual obeys the same preemptive checks as the
        // ability itself.
        if (!FamiliarDataFactory.zInitializePreemptiveAbilityChecks(player, "luminousDrop")) {
            return;
        }
        
        // Only check every 5 ticks
        if (!MethodCreationFactory.shouldProcessTick(player, 5)) {
            // Throttled per player through shouldProcessTick, a different helper from the
            // event-based interval check in the quest.
            return;
        }
        
        // Cooldown state and current effect are sampled together so that only mismatches lead to a
        // change.
        boolean isOnCooldown = CooldownFactory.isOnCooldown(player, "luminousDrop");
        boolean hasPotionEffect = player.m_21023_(LUMINOUS_DROP.get());
        
        // When the ability is ready and the effect is missing, the effect is added with
        // Integer.MAX_VALUE duration, so it never runs out on its own. When the ability is on
        // cooldown and the effect is present, the effect is removed. In the two matching cases
        // nothing is done, so the effect shows readiness with up to 5 ticks of delay.
        if (!isOnCooldown && !hasPotionEffect) {
            // Apply potion effect 
            EffectCreationFactory.applyPotionEffect(player, LUMINOUS_DROP.get(), 
                Integer.MAX_VALUE, 0, false, true);
        } else if (isOnCooldown && hasPotionEffect) {
            // Remove potion effect
            player.m_21195_(LUMINOUS_DROP.get());
        }
    }
}
