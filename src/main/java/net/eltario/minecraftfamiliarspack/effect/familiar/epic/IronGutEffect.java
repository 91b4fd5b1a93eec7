package net.eltario.minecraftfamiliarspack.effect.familiar.epic;

import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.eltario.factory.EffectCreationFactory;
import net.eltario.factory.FamiliarDataFactory;
import net.eltario.factory.MethodCreationFactory;
import net.eltario.minecraftfamiliarspack.familiars.database.epic.FamiliarPanda;

/**
 * FAMILIAR: PANDA - IRON GUT
 * 
 * IMPLEMENTATION OF:
 * - Gradual Healing: Slow regeneration of health when player is damaged (1 HP every 2 seconds)
 * - Damage Reduction: 15% damage reduction from all sources
 * - Attribute Bonus: +4 attribute modifier applied while the effect is active
 * - Low Food Regeneration: extra healing while the food level is low
 * 
 * This implementation uses a hybrid approach with:
 * 1. Base effect class handling the core mechanics
 * 2. Event handlers managing damage reduction
 * 3. Visual feedback system for healing and protection
 */
@Mod.EventBusSubscriber(modid = "minecraftfamiliarspack")
public class IronGutEffect extends MobEffect {
    
    // CONFIGURATION
    private static final float HEALING_AMOUNT = 1.0f;        // HP to heal per healing cycle
    /**
     * Healing runs every 40 ticks; at 20 ticks per second that gives 1 HP every 2 seconds, or 30
     * HP per minute from this branch alone.
     */
    private static final int HEALING_INTERVAL = 40;          // Ticks between healing (2 seconds)
    /**
     * Despite the name, this interval only gates the hunger particles and sound every 5 seconds;
     * it applies no absorption.
     */
    private static final int ABSORPTION_CHECK_INTERVAL = 100; // Ticks between food checks (5 seconds)
    /**
     * The aura ring repeats every 60 ticks, which is 3 seconds.
     */
    private static final int VISUAL_INTERVAL = 60;           // Ticks between visual effects (3 seconds)
    
    // VISUAL EFFECT CONFIGURATION
    private static final int HEALING_PARTICLE_COUNT = 3;
    /**
     * Kept quiet because the healing sound can repeat every 2 seconds for as long as the player is
     * hurt.
     */
    private static final float HEALING_SOUND_VOLUME = 0.3f;
    private static final float HEALING_SOUND_PITCH = 1.2f;
    
    // DAMAGE REDUCTION CONFIGURATION
    private static final int DAMAGE_REDUCTION_PERCENT = 15;  // 15% damage reduction
    
    // ATTRIBUTE MODIFIER CONFIGURATION
    private static final double ABSORPTION_HEARTS = 4.0;     // Modifier amount
    /**
     * A fixed UUID lets the remove hook find and remove exactly the modifier the add hook put on.
     * Changing it would leave modifiers already applied with no way to remove them.
     */
    private static final UUID ABSORPTION_UUID = UUID.fromString("845DB27C-C624-495F-8C9F-6020A9A58B6B"); // Unique UUID for the attribute modifier
    
    /**
     * Constructor for the Iron Gut effect
     * 
     * @param category Effect category
     * @param color Color for the effect ring in HUD
     * @param textColor Text color (not used by this effect)
     */
    public IronGutEffect(MobEffectCategory category, int color, int textColor) {
        // textColor is accepted to match the other familiar effect constructors, but it is never
        // stored or used here.
        super(category, color);
    }
    
    /**
     * Ability checks and periodic effects performed every tick
     * This method handles all ongoing effects of the Iron Gut:
     * - Gradual healing when damaged
     * - Feedback when the player is hungry
     * - Visual aura
     * - Extra healing while the food level is low
     * 
     * The implementation uses factory methods to efficiently manage cyclic effects
     */
    @Override
    public void m_6742_(LivingEntity entity, int amplifier) {
        // Core player-based implementation only
        if (entity instanceof Player player) {
            // CENTRALIZED ABILITY INITIALIZATION using factory method
            // This handles cooldowns, usage limits, and passive effect checks
            if (!FamiliarDataFactory.zInitializePreemptiveAbilityChecks(player, "ironGut")) {
                // When the shared familiar checks fail, nothing below runs, including both healing
                // paths.
                return; // Exit if all checks failed
            }
            
            // Only run server-side logic
            ServerLevel level = MethodCreationFactory.getServerLevel(player);
            // The client side gets no ServerLevel and exits here, so healing and particles happen
            // only on the server.
            if (level == null) {
                return;
            }
            
            // GRADUAL HEALING SYSTEM
            // Heal 1 HP every 2 seconds when below max health
            if (MethodCreationFactory.shouldProcessTick(player, HEALING_INTERVAL)) {
                // Healing only while below max health keeps the particles and sound from firing
                // for a player who is already full.
                if (player.m_21223_() < player.m_21233_()) {
                    // Heal 1 HP
                    player.m_5634_(1.0f);
                    
                    // Visual feedback
                    level.m_8767_(
                        ParticleTypes.f_123750_,
                        player.m_20185_(), player.m_20186_() + 1.5, player.m_20189_(),
                        HEALING_PARTICLE_COUNT,
                        0.3, 0.3, 0.3, 0.1
                    );
                    
                    // Play healing sound
                    MethodCreationFactory.playSound(player, SoundEvents.f_12321_, HEALING_SOUND_VOLUME, HEALING_SOUND_PITCH);
                }
            }
            
            // Periodic feedback while the player is not at full food
            if (MethodCreationFactory.shouldProcessTick(player, ABSORPTION_CHECK_INTERVAL)) {
                // Check if player is hungry
                int hunger = player.m_36324_().m_38702_();
                // 20 is the full food bar, so this fires whenever the player is missing any food
                // at all.
                if (hunger < 20) {
                    level.m_8767_(
                        ParticleTypes.f_123808_,
                        player.m_20185_(), player.m_20186_() + 1.0, player.m_20189_(),
                        6, 0.4, 0.4, 0.4, 0.1
                    );
                    
                    // The sound goes through the factory helper with fixed volume and pitch
                    // instead of named constants.
                    MethodCreationFactory.playSound(player, SoundEvents.f_12513_, 0.4f, 1.1f);
                }
            }
            
            // Create visual aura around the player
            if (MethodCreationFactory.shouldProcessTick(player, VISUAL_INTERVAL)) {
                // Subtle visual indicator that the effect is active
                EffectCreationFactory.createParticleRing(
                    level, 
                    player.m_20182_().m_82520_(0, 1.0, 0), 
                    ParticleTypes.f_123748_,
                    0.8f,                    // radius
                    4,                       // particle count
                    0.1f                     // speed
                );
            }
            
            // Additional health regeneration while the food level is low
            if (MethodCreationFactory.shouldProcessTick(player, 20)) {  // Apply every second
                // Food is read again because this check can land on a different tick from the one
                // above. Below 10 this adds 0.5 HP per second on top of the 1 HP per 2 seconds, so
                // both paths total 1 HP per second.
                int hunger = player.m_36324_().m_38702_();
                
                // Only get regeneration bonus when food level is below 10 and player is damaged
                if (hunger < 10 && player.m_21223_() < player.m_21233_()) {
                    // Small amount of healing
                    player.m_5634_(0.5f);
                    
                    // Visual feedback
                    level.m_8767_(
                        ParticleTypes.f_123808_,
                        player.m_20185_(), player.m_20186_() + 1.0, player.m_20189_(),
                        2, 0.2, 0.2, 0.2, 0.05
                    );
                }
            }
            
        }
    }
    
    /**
     * Damage reduction handler for the Iron Gut effect
     * Reduces damage by 15% when the player has the effect
     */
    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onPlayerHurt(LivingHurtEvent event) {
        // Only players get the reduction; other entities carrying the effect take full damage.
        if (!(event.getEntity() instanceof Player player)) {
            return;
        }
        
        // Check if player has Iron Gut effect
        if (!player.m_21023_(FamiliarPanda.IRON_GUT.get())) {
            // This handler is static and listens to every hurt event, so it must check for the
            // effect itself.
            return;
        }
        
        // Reduce damage by 15%
        float originalDamage = event.getAmount();
        // The multiplier is 1 - 15/100 = 0.85, so 10 damage becomes 8.5. The float division avoids
        // integer 15/100 becoming 0.
        float reducedDamage = originalDamage * (1.0f - (DAMAGE_REDUCTION_PERCENT / 100.0f));
        // HIGH priority runs this before normal-priority listeners, so they see the reduced
        // amount.
        event.setAmount(reducedDamage);
        
        // Visual feedback for damage reduction
        ServerLevel level = MethodCreationFactory.getServerLevel(player);
        // Particles and sound play on every hit that is reduced, even when the hit is absorbed to
        // zero later.
        if (level != null) {
            level.m_8767_(
                ParticleTypes.f_123808_,
                player.m_20185_(), player.m_20186_() + 1.0, player.m_20189_(),
                4,  // particle count
                0.3, 0.3, 0.3,  // spread
                0.05  // speed
            );
            
            // Play resistance sound
            MethodCreationFactory.playSound(player, SoundEvents.f_12346_, 0.3f, 1.3f);
        }
    }
    
    /**
     * Applies the attribute modifier when Iron Gut is activated
     */
    @Override
    public void m_6385_(LivingEntity entity, AttributeMap attributeMap, int amplifier) {
        // The superclass adds any modifiers registered on the effect before this player-only
        // modifier is added.
        super.m_6385_(entity, attributeMap, amplifier);
        
        // Only players receive the +4 modifier; other entities get just the superclass behavior.
        if (entity instanceof Player) {
            // Apply attribute modifier
            AttributeModifier absorptionModifier = new AttributeModifier(
                ABSORPTION_UUID,
                "Iron Gut Absorption",
                ABSORPTION_HEARTS,
                AttributeModifier.Operation.ADDITION
            );
            
            // The instance is null if the entity lacks this attribute; adding a modifier that is
            // already present with the same UUID may throw.
            if (entity.m_21051_(Attributes.f_22276_) != null) {
                entity.m_21051_(Attributes.f_22276_).m_22118_(absorptionModifier);
            }
        }
    }
    
    /**
     * Removes the attribute modifier when Iron Gut expires or is removed
     */
    @Override
    public void m_6386_(LivingEntity entity, AttributeMap attributeMap, int amplifier) {
        // The superclass removes registered modifiers first; the UUID-keyed one is removed
        // separately below.
        super.m_6386_(entity, attributeMap, amplifier);
        
        if (entity instanceof Player player) {
            // Remove attribute modifier
            if (entity.m_21051_(Attributes.f_22276_) != null) {
                // Removal is by UUID, so it is harmless if the modifier was never added.
                entity.m_21051_(Attributes.f_22276_).m_22120_(ABSORPTION_UUID);
            }
            
            // Visual feedback for effect removal
            ServerLevel level = MethodCreationFactory.getServerLevel(player);
            // The removal burst plays only on the server, where a ServerLevel exists.
            if (level != null) {
                EffectCreationFactory.createParticleExplosion(
                    level,
                    player.m_20182_().m_82520_(0, 1.0, 0),
                    ParticleTypes.f_123748_,
                    8  // particle count
                );
            }
        }
    }
    
    /**
     * The effect ticks on every tick
     */
    public boolean m_6584_(int duration, int amplifier) {
        // Returning true makes m_6742_ run every tick; the per-feature intervals are handled by
        // shouldProcessTick.
        return true;
    }
    
    public boolean m_19486_() {
        return true;
    }
}
