package net.eltario.minecraftfamiliarspack.effect.familiar.common;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.TickTask;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.fml.common.Mod;
import net.eltario.factory.EffectCreationFactory;
import net.eltario.factory.MethodCreationFactory;
import net.eltario.familiarsreimaginedapi.effect.BaseEmptyEffect;

/**
 * Milk Provision effect that converts empty buckets into milk buckets.
 * Every 5 ticks, checks if player has an empty bucket and converts it to a milk bucket.
 * Features:
 * - Converts empty buckets to milk buckets
 * - Plays appropriate sounds for success/failure
 * - Shows particle effects around player
 * - Sends chat messages for feedback
 */
@Mod.EventBusSubscriber(modid = "minecraftfamiliarspack")
public class MilkProvisionEffect extends BaseEmptyEffect {
    private static final int MILK_PROVISION_COOLDOWN_SECONDS_MULTIPLIER = 10;
    /**
     * 10 seconds times 20 ticks per second gives 200 ticks.
     */
    private static final int MILK_PROVISION_COOLDOWN = MILK_PROVISION_COOLDOWN_SECONDS_MULTIPLIER * 20;
    /**
     * One empty bucket becomes one milk bucket per successful exchange.
     */
    private static final int EXCHANGE_QUANTITY = 1;

    // Sound constants
    private static final float SOUND_VOLUME = 0.5f;
    private static final float SOUND_PITCH = 0.5f;
    private static final float BUCKET_FILL_VOLUME = 0.7f;
    private static final float BUCKET_FILL_PITCH = 1.2f;
    private static final float MOO_SOUND_VOLUME = 0.5f;
    private static final float MOO_SOUND_PITCH = 1.0f;

    // Sound effect for failure case
    private static final float FAILURE_SOUND_VOLUME = 0.5f;
    private static final float FAILURE_SOUND_PITCH = 1.0f;

    // Status message constants
    private static final String MESSAGE_FAILURE = "You need an empty bucket to collect milk!";

    // Particle effect constants
    private static final SimpleParticleType SUCCESS_PARTICLE = ParticleTypes.f_123754_;
    private static final SimpleParticleType FAILURE_PARTICLE = ParticleTypes.f_123762_;

    private static final int SUCCESS_PARTICLE_COUNT = 15;
    private static final int FAILURE_PARTICLE_COUNT = 10;

    // Particle position configuration
    private static final double PLAYER_Y_OFFSET = 1.0; // Height above player's feet
    private static final double HAND_X_OFFSET = 0.5; // Distance from player to place particles
    /**
     * Negative, so the particles sit 0.4 below eye height, 0.5 ahead along the look direction.
     */
    private static final double HAND_Y_OFFSET = -0.4; // Height to place particles

    // Delay for drip and sound effects
    private static final int BUCKET_FILL_SOUND_DELAY = 5; // 5 ticks after activation
    /**
     * Delays are in server ticks measured from this effect tick.
     */
    private static final int MOO_SOUND_DELAY = 10; // 10 ticks after activation
    private static final int MILK_DRIP_PARTICLE_COUNT = 3;
    private static final int MILK_DRIP_SEQUENCES = 5;
    /**
     * Five drips at 3-tick steps start at ticks 5, 8, 11, 14 and 17.
     */
    private static final int MILK_DRIP_DELAY_BETWEEN = 3; // ticks between each drip sequence

    public MilkProvisionEffect(MobEffectCategory category, int color, ResourceLocation icon, int textColor) {
        super(category, color, icon, textColor);
    }

    public void m_6742_(LivingEntity entity, int amplifier) {
        // Run check every 5 ticks
        if (entity.f_19797_ % 5 != 0) {
            return;
        }

        // Only players are handled; other entities skip all work.
        if (!(entity instanceof Player)) {
            return;
        }

        Player player = (Player) entity;

        // Ensure we're on server side
        if (entity.f_19853_.f_46443_) {
            return;
        }

        ServerLevel level = (ServerLevel) entity.f_19853_;

        // Use centralized exchange method from EffectCreationFactory
        boolean exchangeSuccessful = EffectCreationFactory.exchangeItems(
                player, new ItemStack(Items.f_42446_), // Empty bucket input
                new ItemStack(Items.f_42455_), // Milk bucket output
                EXCHANGE_QUANTITY
        );

        // On failure a chat message, a sound and a ring of particles follow, every 5 ticks while
        // the gate stays open.
        if (exchangeSuccessful) {
            // Successfully exchanged - play sounds and show particles
            MethodCreationFactory.playSound(
                    player,
                    SoundEvents.f_11833_,
                    SOUND_VOLUME,
                    SOUND_PITCH
            );

            // Particle position calculation
            Vec3 playerPos = player.m_20182_().m_82520_(0, PLAYER_Y_OFFSET, 0);
            Vec3 lookVec = player.m_20154_();
            // Eye position moved 0.5 along the look vector, then dropped 0.4.
            Vec3 handPos = player.m_146892_().m_82549_(lookVec.m_82490_(HAND_X_OFFSET))
                    .m_82520_(0, HAND_Y_OFFSET, 0);

            // Use centralized particle helper from EffectCreationFactory
            // Calculate the vertical direction vector (from hand to player's head)
            Vec3 verticalDirection = new Vec3(0, 1, 0);

            // Create particle effects shooting from hand toward player's head
            EffectCreationFactory.createHelixParticles(
                    level,
                    handPos,
                    verticalDirection,
                    SUCCESS_PARTICLE,
                    0.5f, // Radius
                    0.3f, // Forward distance
                    2, // Double helix
                    5 // Sparkly particles
            );
            // A burst of 15 particles at the same hand point as the helix.
            EffectCreationFactory.createParticleExplosion(level, handPos, SUCCESS_PARTICLE, SUCCESS_PARTICLE_COUNT);

            // Use centralized activation effect helper from EffectCreationFactory
            EffectCreationFactory.sendItemActivationEffect(player, new ItemStack(Items.f_42455_));

            // Create delayed sound effect for bucket filling
            level.m_142572_().m_6937_(new TickTask(
                    BUCKET_FILL_SOUND_DELAY,
                    () -> MethodCreationFactory.playSound(
                            player,
                            SoundEvents.f_11781_, // Bucket filling sound
                            BUCKET_FILL_VOLUME,
                            BUCKET_FILL_PITCH
                    )
            ));

            // Delayed moo sound
            level.m_142572_().m_6937_(new TickTask(
                    MOO_SOUND_DELAY,
                    () -> MethodCreationFactory.playSound(
                            player,
                            SoundEvents.f_11830_, // Cow moo sound
                            MOO_SOUND_VOLUME,
                            MOO_SOUND_PITCH
                    )
            ));

            // Create milk dripping effect
            for (int i = 0; i < MILK_DRIP_SEQUENCES; i++) {
                // A final copy for the lambda; the delay itself is computed when the task is
                // built.
                final int sequence = i;
                level.m_142572_().m_6937_(new TickTask(
                        BUCKET_FILL_SOUND_DELAY + (i * MILK_DRIP_DELAY_BETWEEN),
                        () -> {
                            // Checked at run time, since the player may die between scheduling and
                            // running.
                            if (player.m_6084_()) { // Check if player is still alive
                                // Random offset of ±0.2 on x and z, 1.0 above the feet.
                                Vec3 dripPos = player.m_20182_().m_82520_(
                                        // Slight random offset
                                        (Math.random() * 0.4) - 0.2,
                                        1.0,
                                        (Math.random() * 0.4) - 0.2
                                );

                                // Use centralized dripping particles helper
                                EffectCreationFactory.createFallingParticles(
                                        level,
                                        new BlockPos(dripPos.f_82479_, dripPos.f_82480_, dripPos.f_82481_),
                                        SUCCESS_PARTICLE,
                                        MILK_DRIP_PARTICLE_COUNT,
                                        0.05f, // Low velocity for gentle falling motion
                                        0.5f // Small spread for localized drip
                                );
                            }
                        }
                ));
            }

        } else {
            // Failed to exchange - show failure effects
            MethodCreationFactory.displayPlayerMessage(player, MESSAGE_FAILURE, ChatFormatting.DARK_AQUA);

            // Play failure sound
            MethodCreationFactory.playSound(
                    player,
                    SoundEvents.f_12507_,
                    FAILURE_SOUND_VOLUME,
                    FAILURE_SOUND_PITCH
            );

            // Create failure particles at player's position
            Vec3 playerPos = player.m_20182_().m_82520_(0, PLAYER_Y_OFFSET, 0);

            // Use centralized ring particle helper
            EffectCreationFactory.createParticleRing(
                    level,
                    playerPos,
                    FAILURE_PARTICLE,
                    0.7f, // Horizontal radius
                    FAILURE_PARTICLE_COUNT,
                    0.5  // Vertical drift
            );
        }
    }

    /**
     * The duration is ticks remaining: only 1-5 pass, so each application acts exactly once, on
     * the remaining tick whose entity tick count is a multiple of 5.
     */
    public boolean m_6584_(int duration, int amplifier) {
        // Trigger at the end of duration
        return duration > 0 && duration <= 5;
    }

    public boolean m_19486_() {
        return true;
    }
}
