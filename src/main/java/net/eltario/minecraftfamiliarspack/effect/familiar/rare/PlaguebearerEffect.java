/*
 * Builds a poison-themed effect on MobEffectFactory: the overrides switch on poison-on-hit and
 * poison resistance with fixed settings, and the per-tick hook adds a cosmetic drip of falling
 * particles and sounds around players on the server. A static map holds each player's next drip
 * tick, and a shared Random picks intervals, counts, positions and sound values. The map entry is
 * created lazily on the first tick and dropped when the effect is removed.
 */
package net.eltario.minecraftfamiliarspack.effect.familiar.rare;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.eltario.factory.MethodCreationFactory;
import net.eltario.factory.MobEffectFactory;

public class PlaguebearerEffect extends MobEffectFactory {

	/**
	 * Shared by both poison overrides, which ignore the amplifier passed in.
	 */
	private static final int POISON_AMPLIFIER_LEVEL = 1;

	private static final int MIN_SPAWN_INTERVAL = 20;
	private static final int MAX_SPAWN_INTERVAL = 80;
	private static final double PARTICLE_SPAWN_RADIUS = 10.0;
	private static final double PARTICLE_SPAWN_HEIGHT = 2.0;
	private static final int MIN_PARTICLE_COUNT = 2;
	private static final int MAX_PARTICLE_COUNT = 4;

	/**
	 * Keyed by player UUID; values are in units of that player's own tick counter.
	 */
	private static final Map<UUID, Integer> NEXT_PARTICLE_SPAWN = new HashMap<>();
	private static final Random PARTICLE_RANDOM = new Random();

	public PlaguebearerEffect(MobEffectCategory category, int color, ResourceLocation icon, int textColor) {
        super(category, color, icon, textColor);
    }

	@Override
	protected String getEffectRegistryName() {
		return "minecraftfamiliarspack:plaguebearer";
	}

	@Override
	protected boolean hasPoisonOnHit() {
		return true;
	}

	@Override
	protected int getPoisonOnHitAmplifier(int globalAmplifier) {
		return POISON_AMPLIFIER_LEVEL;
	}

	@Override
	protected boolean hasPoisonResistance() {
		return true;
	}

	@Override
	protected int getPoisonResistanceAmplifier(int globalAmplifier) {
		return POISON_AMPLIFIER_LEVEL;
	}

	@Override
	protected int getPoisonOnHitDuration(int amplifier) {
		// Fixed at 100 regardless of amplifier.
		return 100;
	}

	@Override
	public void m_6742_(LivingEntity entity, int amplifier) {
		super.m_6742_(entity, amplifier);

		// Client-side calls are skipped, so particles and sounds come only from the server.
		if (entity instanceof Player player && !MethodCreationFactory.isClientSide(player)) {
			UUID playerId = player.m_142081_();
			int currentTick = player.f_19797_;

			if (shouldSpawnParticle(playerId, currentTick)) {
				spawnPoisonParticle(player);
				scheduleNextParticleSpawn(playerId, currentTick);
			}
		}
	}

	@Override
	public void m_6386_(LivingEntity entity, AttributeMap attributeMap, int amplifier) {
		if (entity instanceof Player player) {
			// Dropping the entry makes a later reapplication start a fresh schedule.
			NEXT_PARTICLE_SPAWN.remove(player.m_142081_());
		}
		super.m_6386_(entity, attributeMap, amplifier);
	}

	@Override
	public boolean m_6584_(int duration, int amplifier) {
		return true;
	}

	private boolean shouldSpawnParticle(UUID playerId, int currentTick) {
		Integer nextSpawnTick = NEXT_PARTICLE_SPAWN.get(playerId);

		// The first call only schedules, so the first drip comes 20 to 80 ticks after the effect
		// starts.
		if (nextSpawnTick == null) {
			scheduleNextParticleSpawn(playerId, currentTick);
			return false;
		}

		return currentTick >= nextSpawnTick;
	}

	private void scheduleNextParticleSpawn(UUID playerId, int currentTick) {
		// nextInt(61) yields 0 to 60, so the interval runs 20 to 80 inclusive; at tick 100 with a
		// draw of 15 the next drip is at tick 135.
		int randomInterval = MIN_SPAWN_INTERVAL + PARTICLE_RANDOM.nextInt(MAX_SPAWN_INTERVAL - MIN_SPAWN_INTERVAL + 1);
		NEXT_PARTICLE_SPAWN.put(playerId, currentTick + randomInterval);
	}

	private void spawnPoisonParticle(Player player) {
		ServerLevel serverLevel = MethodCreationFactory.getServerLevel(player);
		if (serverLevel == null) {
			return;
		}

		Vec3 playerPos = player.m_20182_();
		// Between 2 and 4 particles per drip.
		int particleCount = MIN_PARTICLE_COUNT + PARTICLE_RANDOM.nextInt(MAX_PARTICLE_COUNT - MIN_PARTICLE_COUNT + 1);

		for (int i = 0; i < particleCount; i++) {
			double angle = PARTICLE_RANDOM.nextDouble() * 2.0 * Math.PI;
			// Distance is uniform over 0 to 10 rather than over area, so drips cluster toward the
			// player.
			double distance = PARTICLE_RANDOM.nextDouble() * PARTICLE_SPAWN_RADIUS;

			double x = playerPos.f_82479_ + Math.cos(angle) * distance;
			// Starts 2 to 3 blocks above the height the player's m_20192_ adds to its y position.
			double y = playerPos.f_82480_ + player.m_20192_() + PARTICLE_SPAWN_HEIGHT + PARTICLE_RANDOM.nextDouble();
			double z = playerPos.f_82481_ + Math.sin(angle) * distance;

			double xVelocity = (PARTICLE_RANDOM.nextDouble() - 0.5) * 0.02;
			// Always downward, between -0.05 and -0.08, with small horizontal drift of at most
			// 0.01 either way.
			double yVelocity = -0.05 - PARTICLE_RANDOM.nextDouble() * 0.03;
			double zVelocity = (PARTICLE_RANDOM.nextDouble() - 0.5) * 0.02;

			// With a count of 0 and speed 1.0, the three velocity values act as the single
			// particle's motion rather than as a spread.
			serverLevel.m_8767_(ParticleTypes.f_123753_, x, y, z, 0, xVelocity, yVelocity, zVelocity, 1.0);

			float randomVolume = 0.1f + PARTICLE_RANDOM.nextFloat() * 0.3f;
			float randomPitch = 1.0f + PARTICLE_RANDOM.nextFloat();
			// One sound per particle, so each drip plays 2 to 4 sounds at volume 0.1 to 0.4 and
			// pitch 1.0 to 2.0.
			MethodCreationFactory.playSound(player, SoundEvents.f_12432_, randomVolume, randomPitch);
		}
	}
}
