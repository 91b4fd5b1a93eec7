// Stand-in for the familiars API (the mod that loads this one): visual and potion helpers: potion effects and glowing are real; particle shapes are sent through the server level (nothing is drawn).
package net.eltario.factory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

public class EffectCreationFactory {
    /** A sound of a sequence waiting for its game tick. */
    private record PendingSound(Player player, SoundEvent sound, float volume, float pitch, long dueTime) {
    }

    private static final List<PendingSound> PENDING_SOUNDS = Collections.synchronizedList(new ArrayList<>());
    /** Player -> tick at which the next environmental particle may spawn. */
    private static final Map<UUID, Integer> NEXT_ENVIRONMENTAL = new HashMap<>();
    private static final Random RANDOM = new Random();

    private static void emit(Level level, ParticleOptions particle, double x, double y, double z, int count,
                             double dx, double dy, double dz, double speed) {
        if (particle == null) return;
        if (level instanceof ServerLevel serverLevel) {
            serverLevel.m_8767_(particle, x, y, z, count, dx, dy, dz, speed);
        }
    }

    // ---- potion effects ----------------------------------------------------------------------

    public static void applyPotionEffect(LivingEntity entity, MobEffect effect, int duration, int amplifier, boolean ambient, boolean visible) {
        if (entity == null || effect == null) return;
        entity.m_7292_(new MobEffectInstance(effect, duration, amplifier, ambient, visible));
    }

    public static void applyGlowingEffect(LivingEntity entity, int duration, int amplifier) {
        applyPotionEffect(entity, MobEffects.f_19619_, duration, amplifier, false, false);
    }

    // ---- particle shapes ---------------------------------------------------------------------

    public static void createParticleExplosion(Level level, Vec3 pos, ParticleOptions particle, int count) {
        emit(level, particle, pos.f_82479_, pos.f_82480_, pos.f_82481_, count, 0.5, 0.5, 0.5, 0.1);
    }

    public static void createParticleRing(Level level, Vec3 center, ParticleOptions particle, double radius, int count, double speed) {
        for (int i = 0; i < count; i++) {
            double angle = 2 * Math.PI * i / Math.max(1, count);
            emit(level, particle, center.f_82479_ + Math.cos(angle) * radius, center.f_82480_,
                    center.f_82481_ + Math.sin(angle) * radius, 1, 0, 0, 0, speed);
        }
    }

    public static void createParticleSphere(Level level, Vec3 center, ParticleOptions particle, double radius, int count) {
        for (int i = 0; i < count; i++) {
            // Points spread over the sphere by the golden angle.
            double y = 1 - 2.0 * (i + 0.5) / Math.max(1, count);
            double r = Math.sqrt(Math.max(0, 1 - y * y));
            double theta = i * Math.PI * (3 - Math.sqrt(5));
            emit(level, particle, center.f_82479_ + Math.cos(theta) * r * radius, center.f_82480_ + y * radius,
                    center.f_82481_ + Math.sin(theta) * r * radius, 1, 0, 0, 0, 0);
        }
    }

    public static void createParticleLine(Level level, Vec3 from, Vec3 to, ParticleOptions particle, int count) {
        for (int i = 0; i < count; i++) {
            double t = count <= 1 ? 0 : (double) i / (count - 1);
            emit(level, particle, from.f_82479_ + (to.f_82479_ - from.f_82479_) * t,
                    from.f_82480_ + (to.f_82480_ - from.f_82480_) * t, from.f_82481_ + (to.f_82481_ - from.f_82481_) * t, 1, 0, 0, 0, 0);
        }
    }

    /** Rings growing from startRadius to endRadius over steps (all emitted now, one ring per step). */
    public static void createExpandingWave(Level level, Vec3 center, ParticleOptions particle, double startRadius, double endRadius, int steps, double speed) {
        for (int step = 0; step < Math.max(1, steps); step++) {
            double radius = steps <= 1 ? endRadius : startRadius + (endRadius - startRadius) * step / (steps - 1);
            int points = Math.max(8, (int) (radius * 8));
            for (int i = 0; i < points; i++) {
                double angle = 2 * Math.PI * i / points;
                emit(level, particle, center.f_82479_ + Math.cos(angle) * radius, center.f_82480_,
                        center.f_82481_ + Math.sin(angle) * radius, 1, 0, 0, 0, speed);
            }
        }
    }

    /** Rings out to maxRadius in steps; yOffset raises each step, density is particles per block of circumference. */
    public static void createExpandingWaveEffect(Level level, Vec3 center, ParticleOptions particle, double maxRadius, int steps,
                                                 double yOffset, double density, double speed) {
        for (int step = 1; step <= Math.max(1, steps); step++) {
            double radius = maxRadius * step / Math.max(1, steps);
            int points = Math.max(4, (int) (2 * Math.PI * radius * Math.max(0.1, density)));
            for (int i = 0; i < points; i++) {
                double angle = 2 * Math.PI * i / points;
                emit(level, particle, center.f_82479_ + Math.cos(angle) * radius, center.f_82480_ + yOffset * step,
                        center.f_82481_ + Math.sin(angle) * radius, 1, 0, 0, 0, speed);
            }
        }
    }

    /** Two strands winding around the axis from the base, height long, turns times. */
    public static void createHelixParticles(Level level, Vec3 base, Vec3 axis, ParticleOptions particle, double height, double radius,
                                            int turns, int pointsPerTurn) {
        int points = Math.max(1, turns * pointsPerTurn);
        double axisLength = Math.sqrt(axis.f_82479_ * axis.f_82479_ + axis.f_82480_ * axis.f_82480_ + axis.f_82481_ * axis.f_82481_);
        Vec3 dir = axisLength < 1.0E-6 ? new Vec3(0, 1, 0) : axis.m_82490_(1.0 / axisLength);
        for (int i = 0; i < points; i++) {
            double t = (double) i / points;
            double angle = 2 * Math.PI * turns * t;
            for (int strand = 0; strand < 2; strand++) {
                double a = angle + strand * Math.PI;
                emit(level, particle, base.f_82479_ + dir.f_82479_ * height * t + Math.cos(a) * radius,
                        base.f_82480_ + dir.f_82480_ * height * t, base.f_82481_ + dir.f_82481_ * height * t + Math.sin(a) * radius, 1, 0, 0, 0, 0);
            }
        }
    }

    public static void createOrbitalParticles(Level level, Entity entity, ParticleOptions particle, int count, double radius, double height, double speed) {
        double phase = entity.f_19797_ * speed;
        for (int i = 0; i < count; i++) {
            double angle = phase + 2 * Math.PI * i / Math.max(1, count);
            emit(level, particle, entity.m_20185_() + Math.cos(angle) * radius, entity.m_20186_() + height,
                    entity.m_20189_() + Math.sin(angle) * radius, 1, 0, 0, 0, 0);
        }
    }

    public static void createFallingParticles(Level level, BlockPos pos, ParticleOptions particle, int count, double speed, double spread) {
        emit(level, particle, pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5, count, spread, 0, spread, speed);
    }

    public static void createEntityRevealEffect(Level level, Entity entity, ParticleOptions particle, int count) {
        emit(level, particle, entity.m_20185_(), entity.m_20186_() + entity.m_20206_() / 2.0, entity.m_20189_(), count,
                entity.m_20205_() / 2.0, entity.m_20206_() / 2.0, entity.m_20205_() / 2.0, 0.02);
    }

    public static void spawnParticlesAtEntity(Entity entity, ParticleOptions particle, int count) {
        emit(entity.f_19853_, particle, entity.m_20185_(), entity.m_20186_() + entity.m_20206_() / 2.0, entity.m_20189_(), count,
                entity.m_20205_() / 2.0, entity.m_20206_() / 2.0, entity.m_20205_() / 2.0, 0.05);
    }

    // ---- block effects -----------------------------------------------------------------------

    /** Block-crack particles of the block at the position. */
    public static void createBlockBreakParticles(Level level, BlockPos pos, int count) {
        BlockState state = level.m_8055_(pos);
        if (state.m_60795_()) state = level.m_8055_(pos.m_7495_());
        emit(level, new BlockParticleOption(ParticleTypes.f_123794_, state),
                pos.m_123341_() + 0.5, pos.m_123342_() + 1.0, pos.m_123343_() + 0.5, count, 0.3, 0.1, 0.3, 0.1);
    }

    /** Cracks (particles only, no block changes) on the blocks of a disc around the centre, height layers deep. */
    public static void createBlockBreakEffect(Entity source, BlockPos center, int radius, int height, int particlesPerBlock) {
        Level level = source.f_19853_;
        for (int dx = -radius; dx <= radius; dx++) {
            for (int dz = -radius; dz <= radius; dz++) {
                if (dx * dx + dz * dz > radius * radius) continue;
                for (int dy = 0; dy < Math.max(1, height); dy++) {
                    BlockPos pos = center.m_142082_(dx, -dy, dz);
                    if (!level.m_8055_(pos).m_60795_()) {
                        createBlockBreakParticles(level, pos, particlesPerBlock);
                        break;
                    }
                }
            }
        }
    }

    /** A crater look: block particles on a disc of the radius around the position. */
    public static void createCraterEffect(Level level, BlockPos center, int radius, int particlesPerBlock) {
        for (int dx = -radius; dx <= radius; dx++) {
            for (int dz = -radius; dz <= radius; dz++) {
                if (dx * dx + dz * dz <= radius * radius) {
                    createBlockBreakParticles(level, center.m_142082_(dx, 0, dz), particlesPerBlock);
                }
            }
        }
    }

    /** A slam around the entity: block particles under it out to radius, a cloud ring and a sound. */
    public static void createGroundSlamEffect(Entity entity, int radius, int height, int particleCount) {
        Level level = entity.f_19853_;
        BlockPos under = entity.m_142538_().m_7495_();
        createBlockBreakEffect(entity, under, radius, height, Math.max(1, particleCount / Math.max(1, radius * radius)));
        createParticleRing(level, entity.m_20182_().m_82520_(0, 0.1, 0), ParticleTypes.f_123759_, radius, particleCount, 0.1);
        level.m_6263_(null, entity.m_20185_(), entity.m_20186_(), entity.m_20189_(), SoundEvents.f_11913_, SoundSource.PLAYERS, 1.0F, 0.8F);
    }

    // ---- environmental particles -------------------------------------------------------------

    /** The player's next environmental particle is due (none scheduled counts as due). */
    public static boolean shouldSpawnEnvironmentalParticle(UUID playerId, int currentTick) {
        synchronized (NEXT_ENVIRONMENTAL) {
            Integer next = NEXT_ENVIRONMENTAL.get(playerId);
            return next == null || currentTick >= next;
        }
    }

    /** Schedules the next one 40 to 99 ticks from now. */
    public static void scheduleNextEnvironmentalParticle(UUID playerId, int currentTick) {
        synchronized (NEXT_ENVIRONMENTAL) {
            NEXT_ENVIRONMENTAL.put(playerId, currentTick + 40 + RANDOM.nextInt(60));
        }
    }

    public static void cleanupEnvironmentalParticles(UUID playerId) {
        synchronized (NEXT_ENVIRONMENTAL) {
            NEXT_ENVIRONMENTAL.remove(playerId);
        }
    }

    /** A few particles drifting around the player. */
    public static void spawnEnvironmentalParticle(Entity player, ParticleOptions particle) {
        double angle = RANDOM.nextDouble() * 2 * Math.PI;
        double distance = 0.5 + RANDOM.nextDouble();
        emit(player.f_19853_, particle, player.m_20185_() + Math.cos(angle) * distance,
                player.m_20186_() + 0.5 + RANDOM.nextDouble() * 1.5, player.m_20189_() + Math.sin(angle) * distance, 1, 0.1, 0.1, 0.1, 0.01);
    }

    // ---- items and sounds --------------------------------------------------------------------

    /** Takes quantity of the first item from the player and gives quantity of the second; false (nothing changes) when the player has too few. */
    public static boolean exchangeItems(Player player, ItemStack from, ItemStack to, int quantity) {
        var inventory = player.m_150109_();
        int have = 0;
        for (int i = 0; i < inventory.m_6643_(); i++) {
            ItemStack stack = inventory.m_8020_(i);
            if (!stack.m_41619_() && stack.m_41720_() == from.m_41720_()) have += stack.m_41613_();
        }
        if (have < quantity) return false;
        int left = quantity;
        for (int i = 0; i < inventory.m_6643_() && left > 0; i++) {
            ItemStack stack = inventory.m_8020_(i);
            if (!stack.m_41619_() && stack.m_41720_() == from.m_41720_()) {
                int take = Math.min(left, stack.m_41613_());
                stack.m_41774_(take);
                left -= take;
            }
        }
        ItemStack given = to.m_41777_();
        given.m_41764_(quantity);
        if (!inventory.m_36054_(given) && !given.m_41619_()) {
            // A full inventory drops the rest at the player's feet.
            player.f_19853_.m_7967_(new ItemEntity(player.f_19853_, player.m_20185_(), player.m_20186_(), player.m_20189_(), given));
        }
        return true;
    }

    /** The item pops up on the player's screen (a particle burst of the totem kind). */
    public static void sendItemActivationEffect(Player player, ItemStack stack) {
        emit(player.f_19853_, ParticleTypes.f_123767_, player.m_20185_(), player.m_20186_() + 1.0, player.m_20189_(), 10, 0.3, 0.5, 0.3, 0.1);
    }

    /** Plays the sounds at the player, each delays[i] game ticks from now. */
    public static void createSoundSequence(Player player, SoundEvent[] sounds, float[] volumes, float[] pitches, int[] delays) {
        long now = player.f_19853_.m_46467_();
        for (int i = 0; i < sounds.length; i++) {
            float volume = i < volumes.length ? volumes[i] : 1.0F;
            float pitch = i < pitches.length ? pitches[i] : 1.0F;
            int delay = i < delays.length ? delays[i] : 0;
            if (delay <= 0) {
                MethodCreationFactory.playSound(player, sounds[i], volume, pitch);
            } else {
                PENDING_SOUNDS.add(new PendingSound(player, sounds[i], volume, pitch, now + delay));
            }
        }
    }

    /** Plays the sequence sounds that are due (called from the API's player tick). */
    public static void flushSounds() {
        List<PendingSound> due = new ArrayList<>();
        synchronized (PENDING_SOUNDS) {
            PENDING_SOUNDS.removeIf(p -> {
                if (p.player().f_19853_ == null || p.player().f_19853_.m_46467_() >= p.dueTime()) {
                    due.add(p);
                    return true;
                }
                return false;
            });
        }
        for (PendingSound p : due) {
            if (p.player().f_19853_ != null) MethodCreationFactory.playSound(p.player(), p.sound(), p.volume(), p.pitch());
        }
    }
}
