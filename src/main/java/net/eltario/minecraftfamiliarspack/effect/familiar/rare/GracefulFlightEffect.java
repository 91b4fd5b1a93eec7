package net.eltario.minecraftfamiliarspack.effect.familiar.rare;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.NetworkDirection;
import net.eltario.factory.MethodCreationFactory;
import net.eltario.factory.MobEffectFactory;
import net.eltario.factory.PersistentDataFactory;
import net.eltario.minecraftfamiliarspack.network.ModNetworking;
import net.eltario.minecraftfamiliarspack.network.ability.hotkey.FlapSyncPacket;

/** Graceful Flight: Slow falling. 
 *  Mechanic: 1 flap (upward velocity 0.3) on new Sneak while falling, then accelerating descent while Sneak is held. */

@Mod.EventBusSubscriber(modid = "minecraftfamiliarspack")
public class GracefulFlightEffect extends MobEffectFactory
{
	// Particle effect configuration
	private static final int MIN_SPAWN_INTERVAL = 40; // 2 seconds
	/**
	 * Spawn gaps are drawn uniformly from MIN to MAX inclusive; MAX must not be below MIN or
	 * nextInt throws.
	 */
	private static final int MAX_SPAWN_INTERVAL = 80; // 4 seconds
	private static final double PARTICLE_SPAWN_RADIUS = 3.0;
	private static final double PARTICLE_SPAWN_HEIGHT = 3.0;
	private static final int MIN_PARTICLE_COUNT = 2;
	private static final int MAX_PARTICLE_COUNT = 3;

	// State tracking
	private static final Map<UUID, Integer> NEXT_PARTICLE_SPAWN = new HashMap<>();
	private static final Random PARTICLE_RANDOM = new Random();

	// Flight mechanics constants
	public static final double DESCENT_ACCELERATION = 0.12D;

	/**
	 * This is a floor on vertical velocity: descent while sneaking never goes faster than 1.0 down
	 * per tick.
	 */
	public static final double MAX_DESCENT_SPEED = -1.0D;
	/**
	 * Measured in world game-time ticks, so a flap needs at least 5 ticks since the last one.
	 */
	private static final int FLAP_COOLDOWN = 5;
	public static final double FLAP_STRENGTH = 0.3D; // upward velocity set by a flap
	private static final String PREVIOUS_SNEAK_STATE_KEY = "previousSneakState";
	private static final ResourceLocation FAMILIAR_ID = new ResourceLocation("minecraftfamiliarspack", "familiar_parrot");
	private static final float FLAP_SOUND_VOLUME = 0.5f;
	private static final float FLAP_SOUND_PITCH = 1.2f;

	public GracefulFlightEffect(MobEffectCategory category, int color, ResourceLocation icon, int textColor)
	{
		super(category, color, icon, textColor);
	}

	@Override
	protected String getEffectRegistryName()
	{
		return "minecraftfamiliarspack:graceful_flight";
	}

	@Override
	protected boolean hasSlowFall()
	{
		return true;
	}

	@Override
	protected int getSlowFallAmplifier(int globalAmplifier)
	{
		return 0; // Slow Falling I
	}

	@Override
	public void m_6742_(LivingEntity entity, int amplifier)
	{
		super.m_6742_(entity, amplifier); // keep vanilla slow-fall

		if (!(entity instanceof Player player) || MethodCreationFactory.isClientSide(player)) return;

		UUID playerId = player.m_142081_();
		// Particle timing uses the entity's own tick count, but the flap cooldown uses world time.
		int currentTick = player.f_19797_;

		// Handle floating particle spawning
		if (shouldSpawnParticle(playerId, currentTick)) {
			spawnGracefulParticle(player);
			scheduleNextParticleSpawn(playerId, currentTick);
		}

		// Flight mechanics
		ServerLevel level = MethodCreationFactory.getServerLevel(player);
		if (level == null)
			return;

		// Being in water counts as not airborne, so water resets the sneak state and neither flap
		// nor descent applies there.
		boolean isAirborne = !MethodCreationFactory.isEntityGrounded(player) && !MethodCreationFactory.isEntityUnderwater(player);
		if (isAirborne) {
			boolean isCurrentlySneaking = MethodCreationFactory.isPlayerSneaking(player);
			boolean wasPreviouslySneaking = PersistentDataFactory.getPersistentBoolean(player, FAMILIAR_ID, PREVIOUS_SNEAK_STATE_KEY, false);
			// Only the edge from not sneaking to sneaking triggers a flap; holding sneak never
			// flaps again.
			boolean justStartedSneaking = isCurrentlySneaking && !wasPreviouslySneaking;

			// Update sneak state tracking
			PersistentDataFactory.setPersistentBoolean(player, FAMILIAR_ID, PREVIOUS_SNEAK_STATE_KEY, isCurrentlySneaking);

			long currentTime = player.f_19853_.m_46467_();
			long lastFlapTime = PersistentDataFactory.getPersistentLong(player, FAMILIAR_ID, "lastFlapTime", 0L);
			boolean canFlap = (currentTime - lastFlapTime) >= FLAP_COOLDOWN;

			// Send network packet for client-side animation
			if (player instanceof ServerPlayer serverPlayer && justStartedSneaking && canFlap && player.m_20184_().f_82480_ < 0.0D) {
				ModNetworking.INSTANCE.sendTo(new FlapSyncPacket(), serverPlayer.f_8906_.m_6198_(), NetworkDirection.PLAY_TO_CLIENT);
			}

			Vec3 motion = player.m_20184_();

			// Handle flap on new sneak
			if (justStartedSneaking && canFlap && motion.f_82480_ < 0.0D) {
				player.m_20334_(motion.f_82479_, FLAP_STRENGTH, motion.f_82481_);
				PersistentDataFactory.setPersistentLong(player, FAMILIAR_ID, "lastFlapTime", currentTime);
				createFlapEffects(player, level);
			}
			// Handle descent while sneaking
			else if (isCurrentlySneaking && !justStartedSneaking) {
				// Example: at -0.2 the next value is -0.32; each tick adds 0.12 down until it
				// reaches the -1.0 floor.
				double newY = Math.max(motion.f_82480_ - DESCENT_ACCELERATION, MAX_DESCENT_SPEED);
				player.m_20334_(motion.f_82479_, newY, motion.f_82481_);
			}
			// Natural slow-fall when not sneaking
			else if (!isCurrentlySneaking && motion.f_82480_ < 0.0D) {
				// Let vanilla slow-fall handle it - just ensure not falling too fast
				player.m_20334_(motion.f_82479_, Math.max(motion.f_82480_, -0.1D), motion.f_82481_);
				// Fall distance is only cleared in this branch, so damage can still build up
				// during a sneak dive.
				player.f_19789_ = 0.0F; // Reset fall distance to prevent fall damage
			}
		} else {
			// Reset sneak state when grounded
			PersistentDataFactory.setPersistentBoolean(player, FAMILIAR_ID, PREVIOUS_SNEAK_STATE_KEY, false);
		}
	}

	@Override
	public void m_6386_(LivingEntity entity, AttributeMap attributeMap, int amplifier)
	{
		// Clean up state when effect is removed
		if (entity instanceof Player player) {
			// Only the particle schedule is cleared here; stored sneak and flap data on the player
			// stays.
			NEXT_PARTICLE_SPAWN.remove(player.m_142081_());
		}

		super.m_6386_(entity, attributeMap, amplifier);
	}

	@Override
	public boolean m_6584_(int duration, int amplifier)
	{
		return true; // Apply every tick
	}

	private void createFlapEffects(Player player, ServerLevel level)
	{
		// Flap sound
		MethodCreationFactory.playSound(player, SoundEvents.f_12191_, FLAP_SOUND_VOLUME, FLAP_SOUND_PITCH);

		// Feather particles
		level.m_8767_(ParticleTypes.f_123796_, player.m_20185_(), player.m_20186_() + 0.3D, player.m_20189_(), 6, 0.2D, 0.1D, 0.2D, 0.02D);
	}

	/** Check if it's time to spawn a particle */
	private boolean shouldSpawnParticle(UUID playerId, int currentTick) {
		Integer nextSpawnTick = NEXT_PARTICLE_SPAWN.get(playerId);

		if (nextSpawnTick == null || nextSpawnTick - currentTick > MAX_SPAWN_INTERVAL) {
			// First time or schedule from an earlier tick count - schedule initial spawn
			scheduleNextParticleSpawn(playerId, currentTick);
			return false;
		}

		return currentTick >= nextSpawnTick;
	}

	/** Schedule the next particle spawn with random interval */
	private void scheduleNextParticleSpawn(UUID playerId, int currentTick) {
		int randomInterval = MIN_SPAWN_INTERVAL + PARTICLE_RANDOM.nextInt(MAX_SPAWN_INTERVAL - MIN_SPAWN_INTERVAL + 1);
		NEXT_PARTICLE_SPAWN.put(playerId, currentTick + randomInterval);
	}

	/** Spawn graceful floating particles around the player */
	private void spawnGracefulParticle(Player player) {
		ServerLevel serverLevel = MethodCreationFactory.getServerLevel(player);

		if (serverLevel == null) return;

		Vec3 playerPos = player.m_20182_();

		// Determine how many particles to spawn
		int particleCount = MIN_PARTICLE_COUNT + PARTICLE_RANDOM.nextInt(MAX_PARTICLE_COUNT - MIN_PARTICLE_COUNT + 1);

		for (int i = 0; i < particleCount; i++) {
			// Random horizontal position around player
			double angle = PARTICLE_RANDOM.nextDouble() * 2 * Math.PI;
			double distance = PARTICLE_RANDOM.nextDouble() * PARTICLE_SPAWN_RADIUS;
			double x = playerPos.f_82479_ + Math.cos(angle) * distance;
			double y = playerPos.f_82480_ + player.m_20192_() + PARTICLE_SPAWN_HEIGHT + PARTICLE_RANDOM.nextDouble();
			double z = playerPos.f_82481_ + Math.sin(angle) * distance;

			// Random slow falling velocity
			double xVelocity = (PARTICLE_RANDOM.nextDouble() - 0.5) * 0.02;
			double yVelocity = -0.05 - PARTICLE_RANDOM.nextDouble() * 0.03; // Slow fall
			double zVelocity = (PARTICLE_RANDOM.nextDouble() - 0.5) * 0.02;

			// Spawn white ash particle for graceful feel
			serverLevel.m_8767_(
					ParticleTypes.f_123790_, // white ash particle
					x, y, z,
					0,
					xVelocity, yVelocity, zVelocity,
					1.0
			);

			// Play a soft sound
			float randomVolume = 0.1F + PARTICLE_RANDOM.nextFloat() * 0.3F;
			float randomPitch = 1.0F + PARTICLE_RANDOM.nextFloat();
			MethodCreationFactory.playSound(
					player,
					SoundEvents.f_12188_, // soft wing flap sound
					randomVolume,
					randomPitch
			);
		}
	}

}
