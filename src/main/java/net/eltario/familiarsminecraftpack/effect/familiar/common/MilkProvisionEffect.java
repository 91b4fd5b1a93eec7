package net.eltario.familiarsminecraftpack.effect.familiar.common;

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

@Mod.EventBusSubscriber(modid = "familiarsminecraftpack")
public class MilkProvisionEffect extends BaseEmptyEffect {
    // COOLDOWN
    private static final int MILK_PROVISION_COOLDOWN_SECONDS_MULTIPLIER = 10;
    /**
     * Cooldown in ticks, at 20 ticks per second: 10 * 20 = 200 ticks.
     */
    private static final int MILK_PROVISION_COOLDOWN = MILK_PROVISION_COOLDOWN_SECONDS_MULTIPLIER * 20;
    private static final int EXCHANGE_QUANTITY = 1;

    // SOUNDS
    private static final float SOUND_VOLUME = 0.5f;
    private static final float SOUND_PITCH = 0.5f;
    private static final float BUCKET_FILL_VOLUME = 0.7f;
    private static final float BUCKET_FILL_PITCH = 1.2f;
    private static final float MOO_SOUND_VOLUME = 0.5f;
    private static final float MOO_SOUND_PITCH = 1.0f;
    private static final float FAILURE_SOUND_VOLUME = 0.5f;
    private static final float FAILURE_SOUND_PITCH = 1.0f;

    // MESSAGES
    private static final String MESSAGE_FAILURE = "You need an empty bucket to collect milk!";

    // PARTICLE EFFECTS
    private static final SimpleParticleType SUCCESS_PARTICLE = ParticleTypes.f_123754_;
    private static final SimpleParticleType FAILURE_PARTICLE = ParticleTypes.f_123762_;
    private static final int SUCCESS_PARTICLE_COUNT = 15;
    private static final int FAILURE_PARTICLE_COUNT = 10;
    private static final double PLAYER_Y_OFFSET = 1.0;
    private static final double HAND_X_OFFSET = 0.5;
    private static final double HAND_Y_OFFSET = -0.4;

    // DELAYS
    private static final int BUCKET_FILL_SOUND_DELAY = 5;
    private static final int MOO_SOUND_DELAY = 10;
    private static final int MILK_DRIP_PARTICLE_COUNT = 3;
    private static final int MILK_DRIP_SEQUENCES = 5;
    private static final int MILK_DRIP_DELAY_BETWEEN = 3;

    /**
     * The icon and text colour pass straight to the base effect.
     */
    public MilkProvisionEffect(MobEffectCategory category, int color, ResourceLocation icon, int textColor) {
        super(category, color, icon, textColor);
    }

    /**
     * With duration between 1 and 5, ticking is limited to the final ticks before the effect
     * expires.
     */
    public boolean m_6584_(int duration, int amplifier) {
        // Only tick during the last few ticks of the effect
        return duration > 0 && duration < 6;
    }

    public void m_6742_(LivingEntity entity, int amplifier) {
        // Runs at most once per 5 ticks of the entity's age, so inside the five-tick window
        // allowed by m_6584_ the exchange fires exactly one time.
        if (entity.f_19797_ % 5 != 0) {
            return;
        }

        if (!(entity instanceof Player player)) return;
        // Client-side copies return here, so the item exchange and scheduled tasks happen once, on
        // the server only.
        if (entity.f_19853_.f_46443_) return;

        ServerLevel level = (ServerLevel) entity.f_19853_;

        // Check if player has empty bucket and give milk in return
        if (EffectCreationFactory.exchangeItems(player,
                new ItemStack(Items.f_42446_),  // Input: Empty bucket
                new ItemStack(Items.f_42455_),  // Output: Milk bucket
                EXCHANGE_QUANTITY)) {

            // Success effects
            MethodCreationFactory.playSound(player, SoundEvents.f_11833_,
                    SOUND_VOLUME, SOUND_PITCH);

            // Position above the player (result unused)
            player.m_20182_().m_82520_(0, PLAYER_Y_OFFSET, 0);

            // Calculate position in front/side of player for the effect
            Vec3 handPos = player.m_146892_().m_82549_(player.m_20154_().m_82490_(0.5))
                    .m_82520_(0, -0.4, 0);

            // Helix particles rising from the hand position
            EffectCreationFactory.createHelixParticles(level, handPos,
                    new Vec3(0, 1, 0), // Direction upward
                    SUCCESS_PARTICLE,
                    0.5f, 0.3f, 2, 5);

            // Add direct particles at the hand position
            EffectCreationFactory.createParticleExplosion(level, handPos,
                    SUCCESS_PARTICLE, SUCCESS_PARTICLE_COUNT);

            // Show effect on bucket
            EffectCreationFactory.sendItemActivationEffect(player, new ItemStack(Items.f_42455_));

            // Add bucket filling sound effect
            level.m_142572_().m_6937_(new TickTask(BUCKET_FILL_SOUND_DELAY, () -> {
                MethodCreationFactory.playSound(player, SoundEvents.f_11781_,
                        BUCKET_FILL_VOLUME, BUCKET_FILL_PITCH);
            }));

            // Add cow moo sound with slight delay
            level.m_142572_().m_6937_(new TickTask(MOO_SOUND_DELAY, () -> {
                MethodCreationFactory.playSound(player, SoundEvents.f_11830_,
                        MOO_SOUND_VOLUME, MOO_SOUND_PITCH);
            }));

            // Create a cow-like effect - slight dripping animation
            for (int i = 0; i < MILK_DRIP_SEQUENCES; i++) {
                final int sequence = i;
                // Drips start together with the bucket-fill sound and come every 3 ticks, at
                // delays 5, 8, 11, 14 and 17 for the five sequences.
                level.m_142572_().m_6937_(new TickTask(BUCKET_FILL_SOUND_DELAY + i * MILK_DRIP_DELAY_BETWEEN, () -> {
                    // The task runs after a delay, so the player is checked again in case they
                    // died in the meantime.
                    if (player.m_6084_()) {  // Check if player is still alive
                        Vec3 dripPos = player.m_20182_().m_82520_(
                                Math.random() * 0.4 - 0.2, // Random x offset
                                1.0,                       // Above player
                                Math.random() * 0.4 - 0.2   // Random z offset
                        );

                        // BlockPos truncates the jittered position to a block, so the ±0.2 offset
                        // can land in a neighbouring block or be lost.
                        EffectCreationFactory.createFallingParticles(level,
                                new BlockPos(dripPos.f_82479_, dripPos.f_82480_, dripPos.f_82481_),
                                SUCCESS_PARTICLE, MILK_DRIP_PARTICLE_COUNT, 0.05f, 0.5f);
                    }
                }));
            }
        } else {
            // Fail message
            MethodCreationFactory.displayPlayerMessage(player,
                    MESSAGE_FAILURE,
                    ChatFormatting.DARK_AQUA);
            // The failure branch runs on every qualifying tick without an empty bucket, so the
            // message and sound can repeat within the final ticks.
            MethodCreationFactory.playSound(player, SoundEvents.f_12507_,
                    FAILURE_SOUND_VOLUME, FAILURE_SOUND_PITCH);
            
            // Use helper for particles
            Vec3 playerPos = player.m_20182_().m_82520_(0, 1, 0);
            EffectCreationFactory.createParticleRing(level, playerPos,
                    FAILURE_PARTICLE, 0.7f, 10, 0.5);
        }
    }

    public boolean m_19486_() {
        return true;
    }
}
