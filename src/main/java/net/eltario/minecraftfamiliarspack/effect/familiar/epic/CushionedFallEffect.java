/*
 * Extends MobEffect directly and keeps its own icon and text color, and it works through three
 * paths. When the effect is applied to a player, it adds a step-height attribute modifier and
 * plays a block-particle burst and a sound. When the effect is removed, that modifier is taken
 * away again. While the effect is active, a fall event handler shrinks long falls and grants a
 * short Speed boost. The fixed STEP_HEIGHT_UUID ties the add and remove hooks to the same
 * modifier, and the tick hook does no work.
 */
package net.eltario.minecraftfamiliarspack.effect.familiar.epic;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.client.gui.GuiComponent;
import net.minecraft.client.gui.screens.inventory.EffectRenderingInventoryScreen;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.network.chat.TextColor;
import net.minecraft.network.chat.TextComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.EffectRenderer;
import net.minecraftforge.common.ForgeMod;
import net.minecraftforge.event.entity.living.LivingFallEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.eltario.factory.EffectCreationFactory;
import net.eltario.factory.FamiliarDataFactory;
import net.eltario.factory.MethodCreationFactory;
import net.eltario.minecraftfamiliarspack.familiars.database.epic.FamiliarLlama;

@Mod.EventBusSubscriber(modid = "minecraftfamiliarspack")
public class CushionedFallEffect extends MobEffect {
    /**
     * Texture drawn by the inventory renderer below; it is kept here because the constructor does
     * not pass it to MobEffect.
     */
    private final ResourceLocation icon;
    /**
     * RGB value used to color the display name built in m_19482_.
     */
    private final int customTextColor;
    
    // Fall damage reduction configuration
    private static final float DAMAGE_REDUCTION = 0.25f; // fall distance is scaled to 25% of the original
    /**
     * A fall counts only when its distance is strictly greater than this, so a fall of exactly 3.0
     * is left untouched.
     */
    private static final float MINIMUM_FALL_DAMAGE = 3.0f; // Minimum fall distance to trigger ability

    // Step height configuration
    private static final UUID STEP_HEIGHT_UUID = UUID.fromString("91AEAA56-376B-4498-935B-2F7F68070635");
    private static final double STEP_HEIGHT_BOOST = 1.1; // Roughly 1 block step height
    private static final String STEP_HEIGHT_NAME = "Llama Cushioned Fall Step Height";

    // Speed boost configuration (post-fall)
    private static final int SPEED_BOOST_DURATION = 100; // ticks (5 seconds)
    private static final int SPEED_BOOST_AMPLIFIER = 1; // Speed II

    // Particle and sound effect configuration
    private static final int ACTIVATION_PARTICLE_COUNT = 15;
    private static final float ACTIVATION_SOUND_VOLUME = 0.8f;
    private static final float ACTIVATION_SOUND_PITCH = 1.2f;

    private static final float SOUND_VOLUME = 1.0f;
    private static final float SOUND_PITCH = 0.8f;
    private static final int PARTICLE_COUNT = 15;
    private static final float PARTICLE_SPREAD = 0.5f;
    private static final float PARTICLE_SPEED = 0.1f;
    private static final float PARTICLE_Y_OFFSET = 0.1f;

    // Speed boost particle effects
    private static final int SPEED_PARTICLE_COUNT = 20;
    private static final float SPEED_SOUND_VOLUME = 0.6f;
    private static final float SPEED_SOUND_PITCH = 1.5f;

    /**
     * Only category and color reach MobEffect; icon and textColor live in this instance's own
     * fields.
     */
    public CushionedFallEffect(MobEffectCategory category, int color, ResourceLocation icon, int textColor) {
        super(category, color);
        this.icon = icon;
        this.customTextColor = textColor;
    }

    @Override
    public Component m_19482_() {
        // Rebuilds the name from the plain string of the superclass name, so any formatting on it
        // is dropped, then styles it with customTextColor read as an RGB value.
        return new TextComponent(super.m_19482_().getString())
                .m_130948_(Style.f_131099_.m_131148_(TextColor.m_131266_(customTextColor)));
    }

    @Override
    public void m_6742_(LivingEntity entity, int amplifier) {
        // No passive effect - just maintains step height via attribute modifier
    }

    @Override
    public void m_6385_(LivingEntity entity, AttributeMap attributeMap, int amplifier) {
        super.m_6385_(entity, attributeMap, amplifier);
        // Only players get the step-height modifier and the activation burst; other entities get
        // just the superclass behavior.
        if (entity instanceof Player player) {

            // This is null for an attribute map that lacks the Forge step-height attribute, and
            // then the modifier work is skipped.
            AttributeInstance stepHeightInstance = attributeMap.m_22146_((Attribute) ForgeMod.STEP_HEIGHT_ADDITION.get());
            if (stepHeightInstance != null) {
                // Any modifier already stored under this UUID is removed first, so applying the
                // effect again still leaves exactly one modifier with this UUID.
                AttributeModifier existingModifier = stepHeightInstance.m_22111_(STEP_HEIGHT_UUID);
                if (existingModifier != null) {
                    stepHeightInstance.m_22130_(existingModifier);
                }
                
                // Add step height modifier
                AttributeModifier stepHeightModifier = new AttributeModifier(
                        STEP_HEIGHT_UUID,
                        STEP_HEIGHT_NAME,
                        STEP_HEIGHT_BOOST,
                        AttributeModifier.Operation.ADDITION
                );
                stepHeightInstance.m_22118_(stepHeightModifier);
            }
            
            // A null level skips only the particles and the sound, because the modifier has
            // already been set by this point.
            ServerLevel lvl = MethodCreationFactory.getServerLevel(player);
            if (lvl != null) {
                lvl.m_8767_(
                    new BlockParticleOption(ParticleTypes.f_123794_, Blocks.f_50041_.m_49966_()),
                    player.m_20185_(), player.m_20186_() + 1.0, player.m_20189_(),
                    15, 0.5, 0.2, 0.5, 0.1
                );

                MethodCreationFactory.playSound(player, SoundEvents.f_12092_, 0.8f, 1.2f);
            }
        }
    }

    @Override
    public void m_6386_(LivingEntity entity, AttributeMap attributeMap, int amplifier) {
        super.m_6386_(entity, attributeMap, amplifier);

        // Unlike the apply hook, this runs for any living entity; when no modifier with the UUID
        // is present, the lookup returns null and nothing is removed.
        AttributeInstance stepHeightInstance = attributeMap.m_22146_((Attribute) ForgeMod.STEP_HEIGHT_ADDITION.get());
        if (stepHeightInstance != null) {
            AttributeModifier stepHeightModifier = stepHeightInstance.m_22111_(STEP_HEIGHT_UUID);
            if (stepHeightModifier != null) {
                stepHeightInstance.m_22130_(stepHeightModifier);
            }
        }
    }

    @SubscribeEvent
    public static void onLivingFall(LivingFallEvent event) {
        if (!(event.getEntity() instanceof Player player)) return;
        
        // The gates are checked in order: player, active effect, then the
        // zInitializePreemptiveAbilityChecks gate for cushionedFall; failing any one leaves the
        // fall distance unchanged.
        if (!player.m_21023_(FamiliarLlama.CUSHIONED_FALL.get())) return;
        if (!FamiliarDataFactory.zInitializePreemptiveAbilityChecks(player, "cushionedFall")) return;
        
        float originalDistance = event.getDistance();
        
        // Only trigger if fall distance is significant enough
        if (originalDistance <= MINIMUM_FALL_DAMAGE) return;
        
        // Reduce the fall distance (which directly reduces fall damage)
        float reducedDistance = originalDistance * DAMAGE_REDUCTION;
        // Example: a 20-block fall becomes 5.0 and a 12-block fall becomes 3.0. The distance
        // changes here, before the level check, so a null server level skips only the visuals,
        // sounds and Speed grant below.
        event.setDistance(reducedDistance);
        
        ServerLevel level = MethodCreationFactory.getServerLevel(player);
        if (level == null) return;
        
        Vec3 playerPos = player.m_20182_().m_82520_(0, PARTICLE_Y_OFFSET, 0);
        
        // Block particles at the player's feet; PARTICLE_Y_OFFSET serves as both the height offset
        // and the vertical spread.
        level.m_8767_(
            new BlockParticleOption(ParticleTypes.f_123794_, Blocks.f_50041_.m_49966_()),
            player.m_20185_(), player.m_20186_() + PARTICLE_Y_OFFSET, player.m_20189_(), // position
            PARTICLE_COUNT, PARTICLE_SPREAD, PARTICLE_Y_OFFSET, PARTICLE_SPREAD, PARTICLE_SPEED // count, spread x, y, z, speed
        );

        // Plays a sound taken from the sound type of the same block used for the particles.
        MethodCreationFactory.playSound(player, Blocks.f_50041_.m_49966_().m_60827_().m_56779_(), SOUND_VOLUME, SOUND_PITCH);

        // Grant speed boost after successful fall reduction
        EffectCreationFactory.applyPotionEffect(
            player,
            MobEffects.f_19596_, // Speed effect
            SPEED_BOOST_DURATION,
            SPEED_BOOST_AMPLIFIER,
            false, // not ambient
            true   // show particles
        );

        // Create speed boost particle effects (quicksand trail)
        level.m_8767_(
            ParticleTypes.f_123748_,
            player.m_20185_(), player.m_20186_() + 1.0, player.m_20189_(), // position
            20, // particle count
            0.3, 0.5, 0.3, // spread x, y, z
            0.2 // speed
        );
        
        // This sound ends the sequence that, for every fall above the threshold, also grants Speed
        // for 100 ticks at amplifier 1, the second level; whether a running Speed is replaced
        // depends on EffectCreationFactory.applyPotionEffect.
        MethodCreationFactory.playSound(player, SoundEvents.f_12094_, SPEED_SOUND_VOLUME, SPEED_SOUND_PITCH);
    }

    @Override
    public boolean m_6584_(int duration, int amplifier) {
        // Together with the empty tick method, this leaves all behavior to the attribute hooks and
        // the fall handler.
        return false; // No periodic effects
    }

    @Override
    public boolean m_19486_() {
        // Always reports true, whatever category was passed to the constructor.
        return true;
    }

    @Override
    public void initializeClient(Consumer<EffectRenderer> consumer) {
        // Client-side renderer that draws the stored icon in the inventory effect list; the HUD
        // method is empty, so nothing extra is drawn there.
        consumer.accept(new EffectRenderer() {
            @Override
            public void renderInventoryEffect(MobEffectInstance inst, EffectRenderingInventoryScreen<?> gui, PoseStack ms, int x, int y, float z) {
                // Selects the position-texture shader and binds icon to texture unit 0 before
                // drawing.
                RenderSystem.m_157427_(GameRenderer::m_172817_);
                RenderSystem.m_157456_(0, icon);
                RenderSystem.m_69478_();
                
                // Draws the whole 18x18 texture at 18x18, offset 6 right and 7 down from the given
                // origin.
                GuiComponent.m_93133_(ms, x + 6, y + 7, 0, 0, 18, 18, 18, 18);
                // Blending is switched off again after the draw so later GUI rendering does not
                // inherit it.
                RenderSystem.m_69461_();
            }

            @Override
            public void renderHUDEffect(MobEffectInstance inst, GuiComponent gui, PoseStack ms, int x, int y, float z, float alpha) {
                // No HUD rendering needed for passive effect
            }
        });
    }
}
