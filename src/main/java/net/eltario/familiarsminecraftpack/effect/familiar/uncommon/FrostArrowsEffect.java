package net.eltario.familiarsminecraftpack.effect.familiar.uncommon;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.TextComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityJoinWorldEvent;
import net.minecraftforge.event.entity.item.ItemTossEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.eltario.factory.EffectCreationFactory;
import net.eltario.factory.MethodCreationFactory;
import net.eltario.familiarsminecraftpack.familiars.database.uncommon.FamiliarStray;
import net.eltario.familiarsreimaginedapi.effect.BaseEmptyEffect;

/**
 * Forge event listener for arrow tagging, trail ticks and impacts; the effect tick also marks
 * arrow stacks in the inventory while the effect is active.
 */
@Mod.EventBusSubscriber(modid = "familiarsminecraftpack")
public class FrostArrowsEffect extends BaseEmptyEffect {

    // Particle constants for arrow flight
    private static final net.minecraft.core.particles.SimpleParticleType ARROW_TRAIL_PARTICLE = ParticleTypes.f_175821_;
    private static final int TRAIL_CHECK_INTERVAL = 1; // How often to check for arrow positions
    private static final int TRAIL_PARTICLE_COUNT = 1; // Spawn 1 particle per position

    // Particle constants for bow firing
    private static final net.minecraft.core.particles.SimpleParticleType BOW_PARTICLE = ParticleTypes.f_175821_;
    private static final double BOW_X_OFFSET = 0.8; // Forward offset of the bow particles
    private static final int MAX_BOW_PARTICLES = 1; // Just 1 particle

    // Particle constants for impact effect
    private static final net.minecraft.core.particles.SimpleParticleType IMPACT_PARTICLE = ParticleTypes.f_175821_;
    private static final net.minecraft.core.particles.SimpleParticleType IMPACT_BURST_PARTICLE = ParticleTypes.f_123754_;
    private static final int IMPACT_PARTICLE_COUNT = 15;
    private static final double IMPACT_PARTICLE_SPREAD = 0.4;

    // Sound constants
    private static final float IMPACT_SOUND_VOLUME = 0.5f;
    private static final float IMPACT_SOUND_PITCH = 2.0f; // High pitch

    // Particle ring effect constants
    private static final float IMPACT_RING_RADIUS = 0.7f;
    private static final int IMPACT_RING_POINTS = 12; // Number of points in hit ring

    // Status effect constants
    private static final int SLOWNESS_DURATION = 100; // 5 seconds
    private static final int SLOWNESS_AMPLIFIER = 0; // Level I slowness

    // Message constants
    private static final String TARGET_HIT_MESSAGE = "You feel a chill spread through your body!";

    // NBT keys
    private static final String FROST_ARROW_TAG = "FrostArrow";
    private static final String GLINT_TAG = "Glint";

    // Timing constants
    private static final int INVENTORY_CHECK_INTERVAL = 20; // 1 second

    // Trail tracking constants
    private static final int TRAIL_MEMORY_LENGTH = 5; // Number of positions to remember

    public FrostArrowsEffect(MobEffectCategory category, int color, ResourceLocation iconRes, int textColor) {
        super(category, color, iconRes, textColor);
    }

    /**
     * Detect when arrows are shot and mark them for particle effects
     */
    @SubscribeEvent
    public static void onEntityJoinWorld(EntityJoinWorldEvent event) {
        // Work only on the server side; the trail data and the particles sent from here belong to
        // the server copy of the arrow.
        if (event.getWorld().m_5776_()) return;

        if (event.getEntity() instanceof Arrow arrow) {
            // Only arrows whose owner is a player are considered, and only while that player has
            // the Frost Arrows effect.
            if (arrow.m_37282_() instanceof Player player) {
                // Check if player has active Frost Arrows effect
                if (!player.m_21023_(FamiliarStray.FROST_ARROWS.get())) return;

                // Mark this arrow for particle trails
                arrow.getPersistentData().m_128379_("FrostArrow", true);

                // Start every remembered trail position at the arrow's spawn point
                CompoundTag trailPositions = new CompoundTag();
                // All TRAIL_MEMORY_LENGTH slots are filled with the spawn position, so the first
                // ticks find no distance between slots and skip those particles instead of drawing
                // a line back to the origin.
                for (int i = 0; i < TRAIL_MEMORY_LENGTH; i++) {
                    trailPositions.m_128347_("posX" + i, arrow.m_20185_());
                    trailPositions.m_128347_("posY" + i, arrow.m_20186_());
                    trailPositions.m_128347_("posZ" + i, arrow.m_20189_());
                }
                // The tag is copied under the same key the world tick reads; if a frost arrow has
                // no tag, that tick reads an empty compound and skips the arrow.
                arrow.getPersistentData().m_128365_("TrailPositions", trailPositions);

                // Spawn firing particles immediately when arrow is created using factory methods
                net.minecraft.server.level.ServerLevel serverLevel = MethodCreationFactory.getServerLevel(player);
                if (serverLevel != null) {
                    // Create a helix effect using factory method
                    EffectCreationFactory.createHelixParticles(
                        serverLevel,
                        player.m_20182_(),
                        new Vec3(0, 1, 0), // Upward direction
                        ParticleTypes.f_175821_,
                        2.0f, // Height
                        0.7f, // Radius
                        3,    // Coils
                        15    // Points
                    );

                    // Add an explosion effect using factory method
                    EffectCreationFactory.createParticleExplosion(
                        serverLevel,
                        player.m_20182_().m_82520_(0, 1, 0),
                        ParticleTypes.f_175821_,
                        15
                    );
                }
            }
        }
    }

    /**
     * Server-side tick to handle trail particles following arrows
     */
    @SubscribeEvent
    public static void onWorldTick(TickEvent.WorldTickEvent event) {
        // Runs once per tick, at END, and only for server levels, so every frost arrow shifts its
        // trail once per tick.
        if (event.phase != TickEvent.Phase.END || !(event.world instanceof net.minecraft.server.level.ServerLevel serverLevel)) return;

        // Update arrow trails
        if (serverLevel.m_46467_() % TRAIL_CHECK_INTERVAL == 0) {
            // Find all frost arrows in the world
            List<? extends Arrow> frostArrows = serverLevel.m_143280_(EntityType.f_20548_,
                entity -> entity.getPersistentData().m_128471_("FrostArrow"));

            // Every arrow with the FrostArrow flag in this level is visited on every tick, so the
            // cost grows with the number of live frost arrows.
            for (Arrow arrow : frostArrows) {
                // Get the trail position data
                CompoundTag trailPositions = arrow.getPersistentData().m_128469_("TrailPositions");
                // An arrow flagged by other means but with no TrailPositions gets no trail,
                // because the shift would only work on zeros.
                if (!trailPositions.m_128456_()) {
                    // Shift positions (new is at index 0, oldest at index TRAIL_MEMORY_LENGTH - 1)
                    for (int i = TRAIL_MEMORY_LENGTH - 1; i > 0; i--) {
                        // The shift runs from the oldest slot down to slot 1 so that each slot is
                        // read before it is overwritten.
                        trailPositions.m_128347_("posX" + i, trailPositions.m_128459_("posX" + (i-1)));
                        trailPositions.m_128347_("posY" + i, trailPositions.m_128459_("posY" + (i-1)));
                        trailPositions.m_128347_("posZ" + i, trailPositions.m_128459_("posZ" + (i-1)));
                    }

                    // Store current position at the front
                    trailPositions.m_128347_("posX0", arrow.m_20185_());
                    trailPositions.m_128347_("posY0", arrow.m_20186_());
                    trailPositions.m_128347_("posZ0", arrow.m_20189_());

                    // The tag is written back after the update, so the shifted positions are
                    // stored on the arrow.
                    arrow.getPersistentData().m_128365_("TrailPositions", trailPositions);

                    // Create particles at each position in the trail
                    for (int i = 1; i < TRAIL_MEMORY_LENGTH; i++) {
                        // Slot 0 is the current position and is never drawn; slots 1..4 lag the
                        // arrow by 1 to 4 ticks.
                        double x = trailPositions.m_128459_("posX" + i);
                        double y = trailPositions.m_128459_("posY" + i);
                        double z = trailPositions.m_128459_("posZ" + i);

                        // Skip particles very close to the arrow's current position
                        if (arrow.m_20275_(x, y, z) < 0.01) continue;

                        // Spawn a tiny bit of noise for natural looking trail
                        serverLevel.m_8767_(
                            ARROW_TRAIL_PARTICLE,
                            x, y, z,
                            TRAIL_PARTICLE_COUNT,
                            0.01, 0.01, 0.01,  // Minimal spread
                            0.01 * (TRAIL_MEMORY_LENGTH - i)  // Speed decreases for older particles
                        );
                    }
                }
            }
        }
    }

    /**
     * Server-side tick to handle bow firing particles and keep arrow NBT up to date
     */
    @Override
    public void m_6742_(LivingEntity entity, int amplifier) {
        // Only players take part; on other entities the effect does nothing.
        if (entity instanceof Player player) {
            if (MethodCreationFactory.isClientSide(player)) return;

            // Handle bow firing particles
            if (player.m_6117_() && player.m_21211_().m_150930_(Items.f_42411_)) {
                int useDuration = player.m_21212_();
                // Bow use counts down from 72000, so 72000 - useDuration is the number of ticks
                // drawn; for example 72000-10 gives 10/20 = 0.5 progress, capped at 1.0 after 20
                // ticks.
                if (useDuration > 0 && useDuration < 72000) { // Valid use time
                    float drawProgress = Math.min(1.0f, (72000 - useDuration) / 20.0f);

                    // Show particles as bow is drawn
                    if (drawProgress > 0.3f) {
                        net.minecraft.server.level.ServerLevel serverLevel = MethodCreationFactory.getServerLevel(player);
                        if (serverLevel != null) {
                            // Scale particle count with draw progress
                            int particleCount = Math.min(MAX_BOW_PARTICLES, (int)(drawProgress * MAX_BOW_PARTICLES));

                            if (particleCount > 0) {
                                // Position the particles in front of the player
                                Vec3 lookDirection = player.m_20154_();

                                Vec3 bowPosition = player.m_146892_().m_82520_(
                                    lookDirection.f_82479_ * BOW_X_OFFSET,
                                    lookDirection.f_82480_ * BOW_X_OFFSET - 0.2, // Lower slightly
                                    lookDirection.f_82481_ * BOW_X_OFFSET
                                );

                                // Vectors perpendicular to the look direction
                                Vec3 upVector = new Vec3(0, 1, 0);
                                // When looking straight up or down, the cross product with
                                // world-up has zero length, and normalising it gives a zero
                                // vector; the particle then sits at the center.
                                Vec3 rightVector = lookDirection.m_82537_(upVector).m_82541_();
                                Vec3 actualUpVector = rightVector.m_82537_(lookDirection).m_82541_();

                                // Create particles in a small circle around the position
                                for (int i = 0; i < particleCount; i++) {
                                    // Evenly spaced position on a small circle
                                    double angle = 2 * Math.PI * ((double) i / particleCount);
                                    // At full draw the radius is 0.2 blocks.
                                    double radius = 0.2 * drawProgress; // Radius grows with draw progress

                                    // Calculate offset from center position
                                    double xOffset = Math.cos(angle) * radius;
                                    double yOffset = Math.sin(angle) * radius;

                                    // Position using the perpendicular vectors
                                    Vec3 particlePos = bowPosition.m_82549_(
                                        rightVector.m_82490_(xOffset).m_82549_(actualUpVector.m_82490_(yOffset))
                                    );

                                    // Spawn particle with minimal velocity
                                    serverLevel.m_8767_(
                                        BOW_PARTICLE,
                                        particlePos.f_82479_, particlePos.f_82480_, particlePos.f_82481_,
                                        1,  // Just one particle at this position
                                        0.01, 0.01, 0.01,  // Minimal spread
                                        0.01  // Very slow
                                    );
                                }
                            }
                        }
                    }
                }
            }

            // Periodically ensure Frost Arrows have correct NBT and visuals
            if (player.f_19797_ % INVENTORY_CHECK_INTERVAL == 0) {
                // Every 20 ticks each arrow stack in the inventory is tagged once; stacks that
                // already carry FrostArrow are skipped, so the name is not set again.
                for (int i = 0; i < player.m_150109_().m_6643_(); i++) {
                    ItemStack stack = player.m_150109_().m_8020_(i);

                    if (stack.m_150930_(Items.f_42412_)) {
                        CompoundTag tag = stack.m_41784_();
                        if (!tag.m_128441_(FROST_ARROW_TAG)) {
                            // Mark this arrow as frost
                            tag.m_128379_(FROST_ARROW_TAG, true);
                            // The custom name and Glint flag are only visual; hits are decided by
                            // the entity flag set in onEntityJoinWorld, not by this item tag.
                            stack.m_41714_(new TextComponent("Frost Arrows").m_130940_(ChatFormatting.AQUA));
                            tag.m_128379_(GLINT_TAG, true);
                        }
                    }
                }
            }
        }
    }

    @Override
    public boolean m_6584_(int duration, int amplifier) {
        return true;
    }

    @Override
    public void m_6386_(LivingEntity pLivingEntity, AttributeMap pAttributeMap, int pAmplifier) {
        // Clean up arrows when effect ends
        if (pLivingEntity instanceof Player player) {
            // On removal the tags are cleared from every marked arrow stack and the custom name is
            // reset.
            for (int i = 0; i < player.m_150109_().m_6643_(); i++) {
                ItemStack stack = player.m_150109_().m_8020_(i);
                if (stack.m_150930_(Items.f_42412_) && stack.m_41782_() && stack.m_41783_().m_128441_(FROST_ARROW_TAG)) {
                    stack.m_41783_().m_128473_(FROST_ARROW_TAG);
                    stack.m_41783_().m_128473_(GLINT_TAG);
                    stack.m_41787_();
                }
            }
        }

        super.m_6386_(pLivingEntity, pAttributeMap, pAmplifier);
    }

    /**
     * Handle Frost Arrow impact
     */
    @SubscribeEvent
    public static void onLivingHurt(LivingHurtEvent event) {
        // Only the direct source arrow is checked, and it must carry the entity flag set when it
        // was shot.
        if (!(event.getSource().m_7640_() instanceof Arrow arrow)) return;
        if (!arrow.getPersistentData().m_128471_("FrostArrow")) return;

        LivingEntity target = event.getEntityLiving();

        // Apply Slowness effect
        EffectCreationFactory.applyPotionEffect(target, MobEffects.f_19597_,
                SLOWNESS_DURATION, SLOWNESS_AMPLIFIER, false, true);

        // Play impact sound
        target.f_19853_.m_6263_(null, target.m_20185_(), target.m_20186_(), target.m_20189_(),
                SoundEvents.f_11983_, SoundSource.PLAYERS,
                IMPACT_SOUND_VOLUME, IMPACT_SOUND_PITCH);

        // Create ice particle burst on impact
        if (target.f_19853_ instanceof net.minecraft.server.level.ServerLevel serverLevel) {
            Vec3 hitPos = new Vec3(target.m_20185_(), target.m_20186_() + 1, target.m_20189_());

            // Create particle burst from impact point in random directions on a sphere
            for (int i = 0; i < IMPACT_PARTICLE_COUNT; i++) {
                // acos(2u-1) spreads the latitude evenly by area, so the directions on the sphere
                // are uniform; subtracting PI/2 turns it into an elevation in -PI/2..PI/2.
                double phi = Math.acos(2 * Math.random() - 1) - Math.PI / 2;
                double theta = 2 * Math.PI * Math.random();

                double xOffset = IMPACT_PARTICLE_SPREAD * Math.cos(phi) * Math.cos(theta);
                double yOffset = IMPACT_PARTICLE_SPREAD * Math.cos(phi) * Math.sin(theta);
                double zOffset = IMPACT_PARTICLE_SPREAD * Math.sin(phi);

                // Mix particle types for better visibility
                net.minecraft.core.particles.SimpleParticleType particleToUse =
                    (i % 3 == 0) ? IMPACT_BURST_PARTICLE : IMPACT_PARTICLE;

                // With count 1, the offset arguments act as a motion direction scaled by speed
                // 0.1, not as a random spread, so each particle flies outward along its sphere
                // direction.
                serverLevel.m_8767_(
                    particleToUse,
                    hitPos.f_82479_, hitPos.f_82480_, hitPos.f_82481_,
                    1,  // One particle per call
                    xOffset, yOffset, zOffset,
                    0.1  // Speed
                );
            }

            // Create a basic ring of particles
            EffectCreationFactory.createParticleRing(
                serverLevel,
                new Vec3(target.m_20185_(), target.m_20186_() + 0.1, target.m_20189_()), // Position at feet
                IMPACT_PARTICLE,
                IMPACT_RING_RADIUS,
                IMPACT_RING_POINTS,
                0.0  // No rotation
            );
        }

        // Send chat message to players
        if (target instanceof Player hitPlayer) {
            MethodCreationFactory.displayPlayerMessage(hitPlayer, TARGET_HIT_MESSAGE, ChatFormatting.AQUA);
        }
    }

    /**
     * Handle picking up items to keep arrow frost tags in sync with the effect
     */
    @SubscribeEvent
    public static void onItemPickup(PlayerEvent.ItemPickupEvent event) {
        // Stacks picked up or dropped are made to match whether the player has the effect right
        // now.
        Player player = event.getPlayer();
        handleArrowChange(player, event.getStack());
    }

    /**
     * Handle dropping items to keep arrow frost tags in sync with the effect
     */
    @SubscribeEvent
    public static void onItemDrop(ItemTossEvent event) {
        Player player = event.getPlayer();
        handleArrowChange(player, event.getEntityItem().m_32055_());
    }

    /**
     * Helper method to handle arrow change
     */
    private static void handleArrowChange(Player player, ItemStack stack) {
        // Stacks without a tag are ignored, so untagged arrows picked up while the effect is
        // active are only marked by the periodic inventory check.
        if (stack.m_150930_(Items.f_42412_) && stack.m_41782_()) {
            boolean hasEffect = player.m_21023_(FamiliarStray.FROST_ARROWS.get());
            if (!hasEffect && stack.m_41783_().m_128441_(FROST_ARROW_TAG)) {
                // Arrows are frost-marked but the player doesn't have the effect
                stack.m_41783_().m_128473_(FROST_ARROW_TAG);
                stack.m_41783_().m_128473_(GLINT_TAG);
                stack.m_41787_();
            } else if (hasEffect && !stack.m_41783_().m_128441_(FROST_ARROW_TAG)) {
                // Player has the effect but the arrows aren't frost-marked yet
                stack.m_41783_().m_128379_(FROST_ARROW_TAG, true);
                stack.m_41714_(new TextComponent("Frost Arrows").m_130940_(ChatFormatting.AQUA));
                stack.m_41783_().m_128379_(GLINT_TAG, true);
            }
        }
    }
}
