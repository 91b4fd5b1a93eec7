/*
 * Softens falls and adds a short speed state after heavy landings. Feather falling and step height
 * are on in both states, speed only in SPEED_BOOST_STATE, each with a fixed amplifier from
 * getAmplifierInState. The static LivingFallEvent handler requires the registered effect and a
 * passing ability check. For falls longer than MINIMUM_FALL_DAMAGE it plays impact visuals and
 * calls setState for SPEED_BOOST_DURATION. m_6385_ plays an activation burst, m_6742_ emits
 * ambient block particles on the server, and m_6386_ clears their schedule.
 */
package net.eltario.familiarsminecraftpack.effect.familiar.epic;

import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.event.entity.living.LivingFallEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.eltario.factory.EffectCreationFactory;
import net.eltario.factory.FamiliarDataFactory;
import net.eltario.factory.MethodCreationFactory;
import net.eltario.factory.MobEffectFactory;
import net.eltario.familiarsminecraftpack.familiars.database.epic.FamiliarLlama;

// State-based effect: featherFalling/stepHeight in normal state, adds speed in boost state
// - Speed boost buff on heavy landings (>3 block falls)
@Mod.EventBusSubscriber(modid = "familiarsminecraftpack")

public class CushionedFallEffect extends MobEffectFactory {

    // State Constants
    private static final int NORMAL_STATE = 0;
    /**
     * NORMAL_STATE is the default, and SPEED_BOOST_STATE is requested only by the fall handler.
     */
    private static final int SPEED_BOOST_STATE = 1;

    // Asset Constants
    private static final float DAMAGE_REDUCTION = 0.25f;
    /**
     * This is compared with the fall distance, not with damage. The test is strict, so a 3.0-block
     * fall does nothing extra while a 3.5-block fall triggers the boost.
     */
    private static final float MINIMUM_FALL_DAMAGE = 3.0f;
    /**
     * This duration is handed to setState on every heavy landing.
     */
    private static final int SPEED_BOOST_DURATION = 100;
    private static final ResourceLocation FAMILIAR_ID = new ResourceLocation("familiarsminecraftpack", "familiar_llama");

    // Audio Assets
    private static final float ACTIVATION_SOUND_VOLUME = 0.8f;
    private static final float ACTIVATION_SOUND_PITCH = 1.2f;
    private static final float CUSHION_SOUND_VOLUME = 1.0f;
    private static final float CUSHION_SOUND_PITCH = 0.8f;
    private static final float SPEED_SOUND_VOLUME = 0.6f;
    private static final float SPEED_SOUND_PITCH = 1.5f;
    
    // Particle System Constants
    private static final int ACTIVATION_PARTICLE_COUNT = 15;
    private static final int CUSHION_PARTICLE_COUNT = 15;
    private static final int SPEED_PARTICLE_COUNT = 20;
    private static final float PARTICLE_SPREAD = 0.5f;
    private static final float PARTICLE_SPEED = 0.1f;
    /**
     * In onLivingFall this value serves three roles at once: the height offset, the vertical
     * spread, and the particle speed of the impact burst.
     */
    private static final float PARTICLE_Y_OFFSET = 0.1f;

    public CushionedFallEffect(MobEffectCategory category, int color, ResourceLocation iconTexture, int textColor) {
        super(category, color, iconTexture, textColor);
    }
    
    @Override
    protected String getEffectRegistryName() {
        return "familiarsminecraftpack:cushioned_fall";
    }

    @Override
    public int getDefaultState() {
        return NORMAL_STATE;
    }
    
    @Override
    protected boolean hasFeatherFalling() {
        return true;
    }
    
    @Override
    protected boolean hasStepHeight() {
        return true;
    }
    
    @Override
    public boolean hasEffectInState(int state, String effectType) {
        return switch (state) {
            // The boost state is a superset of the normal state, so feather falling and step
            // height never drop out while speed is active.
            case NORMAL_STATE -> effectType.equals("featherFalling") || effectType.equals("stepHeight");
            case SPEED_BOOST_STATE -> effectType.equals("featherFalling") || effectType.equals("stepHeight") || effectType.equals("speed");
            default -> false;
        };
    }

    @Override
    public int getAmplifierInState(int state, int effectType, int baseAmplifier) {
        // Speed effect only in boost state
        return switch (effectType) {
            case 9 -> state == SPEED_BOOST_STATE ? 2 : 0; // Speed III in boost state
            // These two codes return fixed amplifiers in every state. Codes the switch does not
            // list keep baseAmplifier rather than dropping to 0.
            case 10 -> 4; // Feather Falling V always
            case 15 -> 1; // Step Height II always
            default -> baseAmplifier;
        };
    }

    @Override
    public void m_6742_(LivingEntity entity, int amplifier) {
        super.m_6742_(entity, amplifier);
        // Client-side calls return before the ability check, so the ambient particles come only
        // from the server.
        if (!(entity instanceof Player player) || MethodCreationFactory.isClientSide(player)) {
            return;
        }
        if (!FamiliarDataFactory.zInitializePreemptiveAbilityChecks(player, "cushionedFall")) {
            return;
        }
        
        int currentTick = player.f_19797_;
        // One ambient block particle is spawned when the per-player schedule allows it. The next
        // slot is then scheduled from this counter value.
        if (EffectCreationFactory.shouldSpawnEnvironmentalParticle(player.m_142081_(), currentTick)) {
            EffectCreationFactory.spawnEnvironmentalParticle(player, new BlockParticleOption(ParticleTypes.f_123794_, Blocks.f_50041_.m_49966_()));
            EffectCreationFactory.scheduleNextEnvironmentalParticle(player.m_142081_(), currentTick);
        }
    }

    @Override
    public void m_6385_(LivingEntity entity, AttributeMap attributeMap, int amplifier) {
        // super runs first, so the base effects are applied before the activation burst. The burst
        // needs a server level, and without one nothing visible happens.
        super.m_6385_(entity, attributeMap, amplifier);
        
        if (entity instanceof Player player) {
            ServerLevel serverLevel = MethodCreationFactory.getServerLevel(player);
            if (serverLevel != null) {
                // Activation burst when the effect is applied
                serverLevel.m_8767_(
                    new BlockParticleOption(ParticleTypes.f_123794_, Blocks.f_50041_.m_49966_()),
                    player.m_20185_(),
                    player.m_20186_() + 1.0,
                    player.m_20189_(),
                    ACTIVATION_PARTICLE_COUNT,
                    PARTICLE_SPREAD,
                    0.2,
                    PARTICLE_SPREAD,
                    0.1
                );
                
                // Play activation sound
                MethodCreationFactory.playSound(player, SoundEvents.f_12092_, ACTIVATION_SOUND_VOLUME, ACTIVATION_SOUND_PITCH);
            }
        }
    }

    @Override
    public void m_6386_(LivingEntity entity, AttributeMap attributeMap, int amplifier) {
        if (entity instanceof Player player) {
            EffectCreationFactory.cleanupEnvironmentalParticles(player.m_142081_());
        }
        super.m_6386_(entity, attributeMap, amplifier);
    }

    @SubscribeEvent
    public static void onLivingFall(LivingFallEvent event) {
        // Get the living entity
        if (!(event.getEntity() instanceof Player player)) {
            return;
        }
        // The effect is looked up through FamiliarLlama's registry object, the same instance the
        // cast below relies on.
        if (!player.m_21023_(FamiliarLlama.CUSHIONED_FALL.get())) {
            return;
        }
        if (!FamiliarDataFactory.zInitializePreemptiveAbilityChecks(player, "cushionedFall")) {
            return;
        }
        
        // The handler only reads the distance; it never changes it or cancels the event, so fall
        // damage itself is left to other code.
        float fallDistance = event.getDistance();
        if (fallDistance > MINIMUM_FALL_DAMAGE) {
            ServerLevel serverLevel = MethodCreationFactory.getServerLevel(player);
            // Returning here also skips setState, so no speed boost is granted without a server
            // level.
            if (serverLevel == null) return;
            
            // Create cushion impact particles
            serverLevel.m_8767_(
                new BlockParticleOption(ParticleTypes.f_123794_, Blocks.f_50041_.m_49966_()),
                player.m_20185_(),
                player.m_20186_() + PARTICLE_Y_OFFSET,
                player.m_20189_(),
                CUSHION_PARTICLE_COUNT,
                PARTICLE_SPREAD,
                PARTICLE_Y_OFFSET,
                PARTICLE_SPREAD,
                PARTICLE_Y_OFFSET
            );
            
            // Play cushion impact sound
            MethodCreationFactory.playSound(player, Blocks.f_50041_.m_49966_().m_60827_().m_56779_(), 
                     CUSHION_SOUND_VOLUME, CUSHION_SOUND_PITCH);
            
            // Trigger speed boost state for heavy landings
            CushionedFallEffect effect = (CushionedFallEffect) FamiliarLlama.CUSHIONED_FALL.get();
            effect.setState(player, SPEED_BOOST_STATE, SPEED_BOOST_DURATION);
            
            // Add particle effect for speed boost
            serverLevel.m_8767_(
                ParticleTypes.f_123748_,
                player.m_20185_(),
                player.m_20186_() + 1.0,
                player.m_20189_(),
                SPEED_PARTICLE_COUNT,
                0.3,
                0.5,
                0.3,
                0.2
            );
            
            // Play speed boost sound
            MethodCreationFactory.playSound(player, SoundEvents.f_12094_, SPEED_SOUND_VOLUME, SPEED_SOUND_PITCH);
        }
    }
    
    @Override
    public boolean m_6584_(int duration, int amplifier) {
        return true;
    }
}
