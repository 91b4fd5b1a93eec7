// Stand-in for the familiars API (the mod that loads this one): small game helpers: levels and sides, tick intervals, entity search/sort/pick, raycasts, damage, pushes, held items, messages and sounds (sounds are played in the level).
package net.eltario.factory;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;
import java.util.function.Predicate;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.network.chat.TextComponent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.Event;
import net.eltario.familiarsreimaginedapi.familiars.handler.FamiliarSummonHandler;

public class MethodCreationFactory {
    /** Stack tag marking an item a familiar effect enchanted. */
    public static final String FAMILIAR_ENCHANTED_TAG = "FamiliarEnchanted";

    // ---- levels and sides --------------------------------------------------------------------

    /** The entity's level when it is a server level, else null. */
    public static ServerLevel getServerLevel(Entity entity) {
        if (entity == null) return null;
        return entity.f_19853_ instanceof ServerLevel serverLevel ? serverLevel : null;
    }

    public static boolean isClientSide(Entity entity) {
        return entity == null || entity.f_19853_ == null || entity.f_19853_.f_46443_;
    }

    // ---- tick intervals ----------------------------------------------------------------------

    /** True on every interval-th tick of the entity's life. */
    public static boolean shouldProcessTick(Entity entity, int interval) {
        return interval <= 1 || entity.f_19797_ % interval == 0;
    }

    /** A server-side player tick (END phase, so once per tick) on every interval-th tick of the player. */
    public static boolean processTickEveryInterval(TickEvent.PlayerTickEvent event, int interval) {
        return processTickEveryIntervalPhaseEnd(event, interval);
    }

    /** A server-side END-phase player tick on every interval-th tick of the player. */
    public static boolean processTickEveryIntervalPhaseEnd(TickEvent.PlayerTickEvent event, int interval) {
        if (event.phase != TickEvent.Phase.END) return false;
        Player player = event.player;
        if (player == null || isClientSide(player)) return false;
        return shouldProcessTick(player, interval);
    }

    // ---- player state ------------------------------------------------------------------------

    public static boolean isPlayerUnderwater(Player player) {
        return player.m_5842_();
    }

    public static boolean isEntityUnderwater(Entity entity) {
        return entity.m_5842_();
    }

    public static boolean isPlayerSneaking(Player player) {
        return player.m_6144_();
    }

    public static boolean isEntityGrounded(Entity entity) {
        return entity.m_20096_();
    }

    /** A solid (non-air) block touches the entity's sides, offset blocks out, at its feet or head height. */
    public static boolean isEntityTouchingWall(Entity entity, double offset) {
        Level level = entity.f_19853_;
        double[][] dirs = {{offset, 0}, {-offset, 0}, {0, offset}, {0, -offset}};
        for (double[] d : dirs) {
            for (int dy = 0; dy <= 1; dy++) {
                BlockPos pos = new BlockPos(Math.floor(entity.m_20185_() + d[0]), Math.floor(entity.m_20186_() + dy), Math.floor(entity.m_20189_() + d[1]));
                if (!level.m_8055_(pos).m_60795_()) return true;
            }
        }
        return false;
    }

    public static boolean isDaytime(Player player) {
        return player.f_19853_.m_46461_();
    }

    /** The light level at the player's block is at most threshold. */
    public static boolean isDarkEnough(Player player, int threshold) {
        return player.f_19853_.m_46803_(player.m_142538_()) <= threshold;
    }

    /** The biome id at the player (or, failing that, the dimension id) contains the name, e.g. "nether". */
    public static boolean isPlayerInBiome(Player player, String name) {
        var biome = player.f_19853_.m_204166_(player.m_142538_());
        if (biome != null && biome.m_203543_().isPresent()
                && biome.m_203543_().get().m_135782_().toString().contains(name)) {
            return true;
        }
        return player.f_19853_.m_46472_().m_135782_().toString().contains(name);
    }

    // ---- items -------------------------------------------------------------------------------

    /** The item in the hand the event used, else the main hand. */
    public static ItemStack getHeldItem(Player player, Event event) {
        if (event instanceof PlayerInteractEvent interact && interact.getHand() != null) {
            return player.m_21120_(interact.getHand());
        }
        return player.m_21120_(InteractionHand.MAIN_HAND);
    }

    /** Shrinks the stack by amount unless the player is in creative mode. */
    public static void consumeItemIfNotCreative(Player player, ItemStack stack, int amount) {
        if (!player.m_150110_().f_35937_) {
            stack.m_41774_(amount);
        }
    }

    public static boolean playerHasItem(Player player, Item item, int count) {
        int found = 0;
        var inventory = player.m_150109_();
        for (int i = 0; i < inventory.m_6643_(); i++) {
            ItemStack stack = inventory.m_8020_(i);
            if (!stack.m_41619_() && stack.m_41720_() == item) found += stack.m_41613_();
        }
        return found >= count;
    }

    public static boolean isFamiliarEnchanted(ItemStack stack) {
        return stack != null && !stack.m_41619_() && stack.m_41782_() && stack.m_41783_().m_128471_(FAMILIAR_ENCHANTED_TAG);
    }

    // ---- messages and sounds -----------------------------------------------------------------

    public static void displayPlayerMessage(Player player, String message, ChatFormatting format) {
        player.m_5661_(new TextComponent(message).m_130940_(format), false);
    }

    /** Plays the sound at the entity for everyone nearby. */
    public static void playSound(Entity entity, SoundEvent sound, float volume, float pitch) {
        if (entity == null || sound == null || entity.f_19853_ == null) return;
        entity.f_19853_.m_6263_(null, entity.m_20185_(), entity.m_20186_(), entity.m_20189_(), sound, SoundSource.PLAYERS, volume, pitch);
    }

    // ---- entity search -----------------------------------------------------------------------

    /** Living, non-removed entities of the class within radius of the centre entity (itself excluded). */
    public static <T extends Entity> List<T> findNearbyEntities(Entity center, Class<T> type, double radius) {
        if (center == null || center.f_19853_ == null) return new ArrayList<>();
        AABB box = center.m_142469_().m_82400_(radius);
        return new ArrayList<>(center.f_19853_.m_6443_(type, box, e -> e != center && e.m_6084_()));
    }

    /** As findNearbyEntities, filtered, closest first. */
    public static <T extends Entity> List<T> findNearbyEntitiesSorted(Entity center, Class<T> type, double radius, Predicate<? super T> filter) {
        List<T> list = findNearbyEntities(center, type, radius);
        list.removeIf(e -> !filter.test(e));
        list.sort(Comparator.comparingDouble(e -> e.m_20280_(center)));
        return list;
    }

    /** Living entities of the class within radius of the block position. */
    public static <T extends Entity> List<T> findEntitiesAroundPos(Level level, BlockPos pos, Class<T> type, double radius) {
        AABB box = new AABB(pos).m_82400_(radius);
        return new ArrayList<>(level.m_6443_(type, box, Entity::m_6084_));
    }

    /** The entity of the list closest to from that passes the filter, or null. */
    public static <T extends Entity> T findClosestEntity(Entity from, List<T> candidates, Predicate<? super T> filter) {
        T best = null;
        double bestDistance = Double.MAX_VALUE;
        for (T candidate : candidates) {
            if (candidate == null || !filter.test(candidate)) continue;
            double distance = candidate.m_20280_(from);
            if (distance < bestDistance) {
                bestDistance = distance;
                best = candidate;
            }
        }
        return best;
    }

    /** Entities of the class within radius that belong to the owner (tagged summons); any of the class when the centre is not a player. */
    public static int countEntitiesInRadius(Entity center, Class<? extends Entity> type, double radius) {
        List<? extends Entity> found = findNearbyEntities(center, type, radius);
        if (!(center instanceof Player player)) return found.size();
        int count = 0;
        for (Entity entity : found) {
            if (entity instanceof LivingEntity living && player.m_142081_().equals(FamiliarSummonHandler.getOwnerUUID(living))) count++;
        }
        return count;
    }

    /** An entity of the type carrying the entity tag exists in any of the server's levels. */
    public static boolean playerHasTaggedEntity(Player player, EntityType<?> type, String tag) {
        for (Level level : levelsOf(player)) {
            for (Entity entity : level.m_6443_(Entity.class, everywhere(), e -> e.m_6095_() == type)) {
                if (entity.m_19880_().contains(tag)) return true;
            }
        }
        return false;
    }

    /** A living entity of the class owned by the player (tagged summon) exists in any of the server's levels. */
    public static boolean playerOwnedEntityExists(Player player, Class<? extends Entity> type) {
        UUID owner = player.m_142081_();
        for (Level level : levelsOf(player)) {
            for (Entity entity : level.m_6443_(type, everywhere(), Entity::m_6084_)) {
                if (entity instanceof LivingEntity living && owner.equals(FamiliarSummonHandler.getOwnerUUID(living))) return true;
            }
        }
        return false;
    }

    // ---- raycasts ----------------------------------------------------------------------------

    /** The block the player looks at within distance (a miss result past the end when nothing is hit). */
    public static BlockHitResult raycastFromPlayer(Player player, double distance, boolean includeFluids) {
        Vec3 eye = player.m_20299_(1.0F);
        Vec3 end = eye.m_82549_(player.m_20154_().m_82490_(distance));
        return player.f_19853_.m_45547_(new ClipContext(eye, end, ClipContext.Block.OUTLINE,
                includeFluids ? ClipContext.Fluid.ANY : ClipContext.Fluid.NONE, player));
    }

    public static Vec3 getPositionWithOffset(BlockHitResult hit, double heightOffset) {
        return hit.m_82450_().m_82520_(0.0, heightOffset, 0.0);
    }

    /** The looked-at block within maxDistance, else the point fallbackDistance ahead; raised by heightOffset. */
    public static Vec3 getRaycastPositionWithFallback(Player player, double maxDistance, double fallbackDistance, double heightOffset) {
        BlockHitResult hit = raycastFromPlayer(player, maxDistance, false);
        Vec3 base;
        if (hit != null && hit.m_6662_() != HitResult.Type.MISS) {
            base = hit.m_82450_();
        } else {
            Vec3 look = player.m_20154_();
            base = player.m_20182_().m_82549_(new Vec3(look.f_82479_, 0.0, look.f_82481_).m_82490_(fallbackDistance));
        }
        return base.m_82520_(0.0, heightOffset, 0.0);
    }

    // ---- acting on entities ------------------------------------------------------------------

    public static boolean damageEntity(Entity target, DamageSource source, float amount) {
        return target != null && target.m_6469_(source, amount);
    }

    /** Pushes the entity away from the position (horizontally by power, a little upwards). */
    public static void pushEntityFromPosition(Entity entity, Vec3 from, double power) {
        Vec3 away = entity.m_20182_().m_82546_(from);
        Vec3 flat = new Vec3(away.f_82479_, 0.0, away.f_82481_);
        double length = Math.sqrt(flat.f_82479_ * flat.f_82479_ + flat.f_82481_ * flat.f_82481_);
        Vec3 dir = length < 1.0E-6 ? new Vec3(0.0, 0.0, 0.0) : flat.m_82490_(1.0 / length);
        entity.m_20256_(entity.m_20184_().m_82549_(new Vec3(dir.f_82479_ * power, 0.1 + power * 0.25, dir.f_82481_ * power)));
        entity.f_19812_ = true;
    }

    /** Turns the entity (body and head) towards the target's eyes. */
    public static void makeEntityLookAt(Entity entity, Entity target) {
        double dx = target.m_20185_() - entity.m_20185_();
        double dz = target.m_20189_() - entity.m_20189_();
        double dy = (target.m_20186_() + target.m_20192_()) - (entity.m_20186_() + entity.m_20192_());
        double horizontal = Math.sqrt(dx * dx + dz * dz);
        float yaw = (float) (Math.toDegrees(Math.atan2(dz, dx)) - 90.0);
        float pitch = (float) -Math.toDegrees(Math.atan2(dy, horizontal));
        entity.m_146922_(yaw);
        entity.m_146926_(pitch);
        if (entity instanceof LivingEntity living) {
            living.f_20885_ = yaw;
            living.f_20883_ = yaw;
        }
    }

    // ---- spawning ----------------------------------------------------------------------------

    /** Creates an entity of the type at the position and adds it to the level. */
    public static <T extends Entity> T spawnEntity(EntityType<T> type, ServerLevel level, Vec3 pos) {
        T entity = type.m_20615_(level);
        if (entity == null) return null;
        entity.m_6034_(pos.f_82479_, pos.f_82480_, pos.f_82481_);
        level.m_7967_(entity);
        return entity;
    }

    /** As spawnEntity, with a burst of the particle and the sound at the spot. */
    public static <T extends Entity> T spawnEntityWithEffects(EntityType<T> type, ServerLevel level, Vec3 pos, ParticleOptions particle, SoundEvent sound) {
        T entity = spawnEntity(type, level, pos);
        if (entity != null) {
            EffectCreationFactory.createParticleExplosion(level, pos, particle, 20);
            level.m_6263_(null, pos.f_82479_, pos.f_82480_, pos.f_82481_, sound, SoundSource.NEUTRAL, 1.0F, 1.0F);
        }
        return entity;
    }

    // ---- internals ---------------------------------------------------------------------------

    private static List<Level> levelsOf(Player player) {
        List<Level> levels = new ArrayList<>();
        if (player.f_19853_ instanceof ServerLevel serverLevel && serverLevel.m_142572_() != null) {
            for (ServerLevel level : serverLevel.m_142572_().m_129785_()) levels.add(level);
        }
        if (!levels.contains(player.f_19853_)) levels.add(player.f_19853_);
        return levels;
    }

    private static AABB everywhere() {
        return new AABB(-3.0E7, -2048, -3.0E7, 3.0E7, 4096, 3.0E7);
    }
}
