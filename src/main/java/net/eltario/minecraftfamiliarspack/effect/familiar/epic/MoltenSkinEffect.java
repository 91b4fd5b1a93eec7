package net.eltario.minecraftfamiliarspack.effect.familiar.epic;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.client.gui.GuiComponent;
import net.minecraft.client.gui.screens.inventory.EffectRenderingInventoryScreen;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.network.chat.TextColor;
import net.minecraft.network.chat.TextComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.client.EffectRenderer;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.eltario.factory.EffectCreationFactory;
import net.eltario.factory.FamiliarDataFactory;
import net.eltario.factory.MethodCreationFactory;
import net.eltario.minecraftfamiliarspack.familiars.database.epic.FamiliarMagmaCube;

/**
 * FAMILIAR: MAGMA CUBE - MOLTEN SKIN
 * 
 * This implementation grants complete immunity to:
 * - Fire/lava/magma damage, and keeps the entity extinguished
 * 
 * Implementation approach:
 * 1. Event cancellation for damage prevention
 * 2. Custom particle effects to enhance the immunity visuals
 */
@Mod.EventBusSubscriber(modid = "minecraftfamiliarspack")
public class MoltenSkinEffect extends MobEffect {
    // Use minecraftfamiliarspack namespace to load the texture from assets/minecraftfamiliarspack/textures/mob_effect/molten_skin.png
    private final ResourceLocation icon = new ResourceLocation("minecraftfamiliarspack", "textures/mob_effect/molten_skin.png");
    /**
     * Stored so the HUD name override can recolor the effect name.
     */
    private final int customTextColor;
    
    // Activation effect settings
    private static final int ACTIVATION_PARTICLE_COUNT = 15;
    private static final float ACTIVATION_SOUND_VOLUME = 0.6f;
    private static final float ACTIVATION_SOUND_PITCH = 0.8f;
    
    // Effect settings
    private static final int RING_PARTICLE_COUNT = 12;
    private static final float RING_RADIUS = 1.2f;
    private static final double RING_Y_OFFSET = 1.0;
    /**
     * 40 ticks is 2 seconds between ambient particle bursts.
     */
    private static final int MOLTEN_PARTICLE_INTERVAL = 40; // 2 seconds between continuous particles
    
    // Extinguish settings
    private static final int EXTINGUISH_CHECK_INTERVAL = 10; // Check every half second
    /**
     * Sound settings for the fire hit that is blocked in onLivingAttack.
     */
    private static final float DAMAGE_PREVENT_VOLUME = 0.4f;
    private static final float DAMAGE_PREVENT_PITCH = 1.0f;
    
    // Track players who have had the initial activation effect played
    private static final Set<UUID> EFFECT_ACTIVATED_PLAYERS = new HashSet<>();
    
    /**
     * Constructor for the Molten Skin effect
     * 
     * @param category Effect category
     * @param color Color for the effect ring in HUD
     * @param textColor Color for effect text display
     */
    public MoltenSkinEffect(MobEffectCategory category, int color, int textColor) {
        // The textColor is kept separately because MobEffect itself only holds the particle color.
        super(category, color);
        this.customTextColor = textColor;
    }
    
    /**
     * Event handler to prevent fire-related damage
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onLivingAttack(LivingAttackEvent event) {
        // This is always true for a LivingAttackEvent and serves only to bind the entity variable.
        if (!(event.getEntity() instanceof LivingEntity entity)) {
            return;
        }
        
        // A hit counts as fire if it has the fire flag, matches one of the four listed static
        // sources, or its message id contains "lava" or "magma". The same test appears in
        // onLivingHurt, so both must be changed together.
        DamageSource source = event.getSource();
        
        // Check if this is fire-related damage
        if (source.m_19384_() || source == DamageSource.f_19308_ || source == DamageSource.f_19307_ || source == DamageSource.f_19305_ || source == DamageSource.f_19309_ || source.m_19385_().contains("lava") || source.m_19385_().contains("magma")) {
            
            // Check if entity has the Molten Skin effect
            if (entity.m_21023_(FamiliarMagmaCube.MOLTEN_SKIN.get())) {
                // Cancel the damage
                event.setCanceled(true);
                
                // Clear fire ticks and extinguish
                entity.m_20095_();
                
                // Add visual and sound effect to indicate damage prevention
                if (entity instanceof Player player) {
                    // Blocking a hit on a client-side entity gives no ServerLevel, so no effects
                    // play there.
                    ServerLevel level = MethodCreationFactory.getServerLevel(player);
                    // Feedback plays on every blocked hit, so standing in lava repeats it as often
                    // as damage is attempted.
                    if (level != null) {
                        // Create a particle ring to visually indicate the protection
                        EffectCreationFactory.createParticleRing(
                            level,
                            player.m_20182_().m_82520_(0, RING_Y_OFFSET, 0),
                            ParticleTypes.f_123756_,
                            1.5f,                   // radius
                            10,                     // particle count
                            0.2f                    // particle speed
                        );
                        
                        // Create a burst effect to indicate damage prevention
                        EffectCreationFactory.createParticleExplosion(
                            level,
                            player.m_20182_().m_82520_(0, RING_Y_OFFSET, 0),
                            ParticleTypes.f_123744_,
                            8                       // particle count
                        );
                        
                        // Play protection sound
                        level.m_6263_(
                            null,
                            player.m_20185_(),
                            player.m_20186_(),
                            player.m_20189_(),
                            SoundEvents.f_12346_,
                            SoundSource.PLAYERS,
                            DAMAGE_PREVENT_VOLUME,
                            DAMAGE_PREVENT_PITCH
                        );
                    }
                }
            }
        }
    }
    
    /**
     * Event handler for fire damage prevention (alternative method)
     */
    @SubscribeEvent
    public static void onLivingHurt(LivingHurtEvent event) {
        // This is a backup for hits that reach the hurt stage without passing the cancel in the
        // attack event, for example through another listener. It deliberately has no feedback so
        // effects do not play twice.
        if (!(event.getEntity() instanceof LivingEntity entity)) {
            return;
        }
        
        // Must match the fire test in onLivingAttack exactly.
        DamageSource source = event.getSource();
        
        // Double-check for fire damage to handle all cases
        if (source.m_19384_() || source == DamageSource.f_19308_ || source == DamageSource.f_19307_ || source == DamageSource.f_19305_ || source == DamageSource.f_19309_ || source.m_19385_().contains("lava") || source.m_19385_().contains("magma")) {
            
            // Any entity with the effect is protected, not only players.
            if (entity.m_21023_(FamiliarMagmaCube.MOLTEN_SKIN.get())) {
                // Cancel the damage
                event.setCanceled(true);
                
                // Clear fire ticks
                entity.m_20095_();
            }
        }
    }
    
    /**
     * Customize the effect name display in the HUD
     */
    @Override
    public Component m_19482_() {
        // This rebuilds the name as plain text so the custom color can replace the default style.
        return (new TextComponent(super.m_19482_().getString()))
                .m_130948_(Style.f_131099_.m_131148_(TextColor.m_131266_(this.customTextColor)));
    }
    
    /**
     * Main effect implementation - runs every tick while effect is active
     */
    @Override
    public void m_6742_(LivingEntity entity, int amplifier) {
        // Immediately extinguish the entity if it's on fire
        if (entity.m_6060_()) {
            // Runs on both sides and before the player check, so any entity with the effect stays
            // extinguished every tick.
            entity.m_20095_();
        }
        
        // Only process for players
        if (entity instanceof Player player) {
            // Skip client-side processing
            if (entity.f_19853_.f_46443_) {
                // Server only, so the activation set and particles are not touched by the client
                // thread.
                return;
            }
            
            // CENTRALIZED ABILITY INITIALIZATION using factory method
            // This handles cooldowns, usage limits, and passive effect checks
            if (!FamiliarDataFactory.zInitializePreemptiveAbilityChecks(player, "moltenSkin")) {
                // Extinguishing above still happens when these checks fail; only visuals are
                // skipped.
                return; // Exit if all checks failed
            }
            
            // Get server level for visuals
            ServerLevel level = MethodCreationFactory.getServerLevel(player);
            // Falls back when no server level is available, although the client case already
            // returned.
            if (level == null) {
                return;
            }
            
            // Check if this is the first tick with the effect
            UUID playerId = player.m_142081_();
            // The set is static and shared across all instances, so a player counts as activated
            // until m_6386_ removes them. Without that removal the activation effects would never
            // play again for that UUID.
            if (!EFFECT_ACTIVATED_PLAYERS.contains(playerId)) {
                // This is a plain HashSet, so it is only safe while touched from the server
                // thread.
                EFFECT_ACTIVATED_PLAYERS.add(playerId);
                
                // Play activation effects
                
                // Create a ring of particles
                EffectCreationFactory.createParticleRing(
                    level,
                    player.m_20182_().m_82520_(0, RING_Y_OFFSET, 0),
                    ParticleTypes.f_123756_,
                    RING_RADIUS,             // radius
                    RING_PARTICLE_COUNT,     // particle count
                    0.3f                     // particle speed
                );
                
                // Create a burst effect to signal activation
                EffectCreationFactory.createParticleExplosion(
                    level,
                    player.m_20182_().m_82520_(0, RING_Y_OFFSET, 0),
                    ParticleTypes.f_123744_,
                    ACTIVATION_PARTICLE_COUNT
                );
                
                // Play activation sound
                level.m_6263_(
                    null,
                    player.m_20185_(),
                    player.m_20186_(),
                    player.m_20189_(),
                    SoundEvents.f_12032_,
                    SoundSource.PLAYERS,
                    ACTIVATION_SOUND_VOLUME,
                    ACTIVATION_SOUND_PITCH
                );
            }
            
            // CONTINUOUS VISUAL EFFECT - Periodic molten particles
            if (MethodCreationFactory.shouldProcessTick(player, MOLTEN_PARTICLE_INTERVAL)) {
                // Visuals are throttled to every 40 ticks even though the method ticks every tick.
                createMoltenSkinEffects(player, level);
            }
        }
    }
    
    /**
     * Creates continuous visual particle effects to show the Molten Skin is active
     */
    private void createMoltenSkinEffects(Player player, ServerLevel level) {
        // Create just a few particles over the body
        for (int i = 0; i < 4; i++) {
            // Random offsets in [-0.4, 0.4) horizontally spread the particles over the player's
            // footprint.
            double offsetX = (Math.random() * 0.8) - 0.4;
            double offsetZ = (Math.random() * 0.8) - 0.4;
            // The vertical offset is in [0, 1.8), covering roughly the player's standing height.
            double offsetY = Math.random() * 1.8; // Use body height
            
            // With count 1 and a non-zero y spread, each particle gets a small random drift.
            level.m_8767_(
                ParticleTypes.f_123756_,
                player.m_20185_() + offsetX,
                player.m_20186_() + offsetY,
                player.m_20189_() + offsetZ,
                1, 0, 0.1, 0, 0.01
            );
        }
        
        // Reduced shimmer effect
        if (Math.random() < 0.3) { // Only show shimmer effect 30% of the time
            // On average this shows on 3 of every 10 bursts, about once every 6.7 seconds.
            level.m_8767_(
                ParticleTypes.f_123800_,
                player.m_20185_(), player.m_20186_() + 1.8, player.m_20189_(),
                3, 0.3, 0.1, 0.3, 0.02
            );
        }
        
        // Very occasional particle ring
        if (Math.random() < 0.1) { // Only show ring 10% of the time
            // This ring is drawn at the feet because no Y offset is applied, unlike the activation
            // ring.
            EffectCreationFactory.createParticleRing(
                level,
                player.m_20182_(),
                ParticleTypes.f_123744_,
                1.0f,                    // radius
                8,                       // particle count
                0.1f                     // particle speed
            );
        }
    }
    
    /**
     * Clean up when effect is removed
     */
    @Override
    public void m_6386_(LivingEntity entity, AttributeMap attributeMap, int amplifier) {
        // Removing the UUID lets the activation effects play again the next time the effect is
        // applied.
        super.m_6386_(entity, attributeMap, amplifier);
        
        // Reset player tracking
        if (entity instanceof Player) {
            // Only players are tracked, since only the player path adds to the set.
            EFFECT_ACTIVATED_PLAYERS.remove(entity.m_142081_());
        }
    }
    
    // The effect ticks on every tick
    public boolean m_6584_(int duration, int amplifier) {
        // Every tick is needed so fire is cleared immediately rather than after it has done
        // damage.
        return true;
    }
    
    public boolean m_19486_() {
        return true;
    }
    
    /**
     * Client-side initialization to render the effect icon
     */
    public void initializeClient(Consumer<EffectRenderer> consumer) {
        // This replaces the default inventory icon drawing with the custom texture.
        consumer.accept(new EffectRenderer() {
            /**
             * Called to render the effect in the inventory
             */
            public void renderInventoryEffect(MobEffectInstance mobEffectInstance, EffectRenderingInventoryScreen<?> screen, PoseStack stack, int x, int y, float z) {
                RenderSystem.m_157427_(GameRenderer::m_172817_);
                // Slot 0 is bound to the molten_skin texture loaded from this mod's assets.
                RenderSystem.m_157456_(0, MoltenSkinEffect.this.icon);
                // Blending is turned on for the icon's transparency and turned off again
                // afterwards so later GUI drawing is unaffected.
                RenderSystem.m_69478_();
                // This draws the whole 18x18 texture at an offset of (6, 7) inside the effect
                // slot.
                GuiComponent.m_93133_(stack, x + 6, y + 7, 0, 0, 18, 18, 18, 18);
                RenderSystem.m_69461_();
            }
            
            /**
             * Renders nothing in the HUD
             */
            public void renderHUDEffect(MobEffectInstance inst, GuiComponent comp, PoseStack stack, int x, int y, float z, float alpha) {
            }
        });
    }
}
