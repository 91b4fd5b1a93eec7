/*
 * Gives players who have this effect a delayed, stronger barter with piglins. When such a player
 * interacts with a piglin while holding the item checked in onPiglinInteract, a task one tick
 * later looks at whether the held stack shrank. If it did, the piglin gets a timed effect and a
 * record goes into the shared static PENDING_BARTERS map, keyed by the piglin's UUID. onServerTick
 * scans that map once per tick and, when an entry's level time is reached, throws a weighted
 * random item stack from the piglin toward the player. The effect instance itself also reports
 * health and armor amplifiers to the factory base and spawns scheduled ambient particles.
 */
package net.eltario.familiarsminecraftpack.effect.familiar.mythic;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.TickTask;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.piglin.Piglin;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.server.ServerLifecycleHooks;
import net.eltario.factory.EffectCreationFactory;
import net.eltario.factory.MethodCreationFactory;
import net.eltario.factory.MobEffectFactory;
import net.eltario.familiarsminecraftpack.familiars.database.mythic.FamiliarHoglinJockey;

@Mod.EventBusSubscriber(modid = "familiarsminecraftpack")
public class BrutalBarteringEffect extends MobEffectFactory {

    /**
     * Used both as the duration of the effect put on the piglin and as the loot delay in level
     * time, so the two end together.
     */
    private static final int BARTER_ANIMATION_TIME = 120;

    /**
     * Key under which the thrown item entity's persistent data stores the recipient player's UUID
     * as a string.
     */
    private static final String PLAYER_ONLY_TAG = "PlayerOnlyItem";

    /**
     * Keyed by piglin UUID, so a second barter with the same piglin before the first fires
     * replaces the earlier entry and only one loot drop comes out. The map is static and shared by
     * every level.
     */
    private static final Map<UUID, BarterInfo> PENDING_BARTERS = new HashMap<>();

    /**
     * Records who receives the loot, the level game time at which to throw it, and the level in
     * which both UUIDs are looked up.
     */
    private static class BarterInfo {
        final UUID playerUUID;
        final long executeAtTime;
        final ServerLevel level;

        BarterInfo(UUID playerUUID, long executeAtTime, ServerLevel level) {
            this.playerUUID = playerUUID;
            this.executeAtTime = executeAtTime;
            this.level = level;
        }
    }

    public BrutalBarteringEffect(MobEffectCategory category, int color, ResourceLocation icon, int textColor) {
        super(category, color, icon, textColor);
    }

    @Override
    public String getEffectRegistryName() {
        return "brutal_bartering";
    }

    @Override
    protected boolean hasHealthBoost() {
        return true;
    }

    /**
     * Returns 4 whatever globalAmplifier is passed; getArmorAmplifier below does the same.
     */
    @Override
    protected int getHealthAmplifier(int globalAmplifier) {
        return 4;
    }

    @Override
    protected boolean hasArmorBoost() {
        return true;
    }

    @Override
    protected int getArmorAmplifier(int globalAmplifier) {
        return 4;
    }

    /**
     * On server-side players only, this asks the factory whether an ambient particle is due for
     * this UUID at currentTick, spawns it, and only then schedules the next one from the same
     * tick.
     */
    @Override
    public void m_6742_(LivingEntity entity, int amplifier) {
        super.m_6742_(entity, amplifier);

        if (!(entity instanceof Player player)) return;
        if (MethodCreationFactory.isClientSide(player)) return;

        int currentTick = player.f_19797_;
        if (EffectCreationFactory.shouldSpawnEnvironmentalParticle(player.m_142081_(), currentTick)) {
            EffectCreationFactory.spawnEnvironmentalParticle(player, ParticleTypes.f_123792_);
            EffectCreationFactory.scheduleNextEnvironmentalParticle(player.m_142081_(), currentTick);
        }
    }

    /**
     * The per-UUID particle schedule is cleared before the base class runs, so no entry is left
     * for a player whose effect ended.
     */
    @Override
    public void m_6386_(LivingEntity entity, AttributeMap attributeMap, int amplifier) {
        if (entity instanceof Player player) {
            EffectCreationFactory.cleanupEnvironmentalParticles(player.m_142081_());
        }
        super.m_6386_(entity, attributeMap, amplifier);
    }

    @Override
    public boolean m_6584_(int duration, int amplifier) {
        return true;
    }

    /**
     * The guards run in a set order: the player must have the effect, the target must be a piglin
     * with m_6162_() false, and the hand must hold the expected item.
     */
    @SubscribeEvent
    public static void onPiglinInteract(PlayerInteractEvent.EntityInteract event) {
        Player player = event.getPlayer();

        if (!player.m_21023_(FamiliarHoglinJockey.BRUTAL_BARTERING.get())) return;
        if (!(event.getTarget() instanceof Piglin piglin)) return;
        if (piglin.m_6162_()) return;

        ItemStack heldItem = player.m_21120_(event.getHand());
        if (heldItem.m_41720_() != Items.f_42417_) return;

        // The count is read now, before the interaction has acted on the stack, so the task a tick
        // later has a baseline to compare against.
        int currentCount = heldItem.m_41613_();

        // Everything above runs on both sides, but only a level whose f_46443_ flag is false
        // schedules the check.
        if (player.f_19853_.f_46443_) return;

        // Check one tick later whether the gold was actually taken
        player.f_19853_.m_142572_().m_6937_(new TickTask(1, () -> {
            ItemStack checkStack = player.m_21120_(event.getHand());
            int newCount = checkStack.m_41613_();

            // Example: 5 held before, 4 now, so the barter is recorded; if the piglin took nothing
            // the count stays 5 and nothing happens.
            if (newCount < currentCount) {
                piglin.m_7292_(new MobEffectInstance(MobEffects.f_19619_, BARTER_ANIMATION_TIME, 0, false, true));

                // If no server level is found, the piglin still gets the effect but gets no
                // particles and no pending barter.
                ServerLevel serverLevel = MethodCreationFactory.getServerLevel(player);
                if (serverLevel != null) {
                    EffectCreationFactory.createParticleExplosion(
                        serverLevel,
                        piglin.m_20182_().m_82520_(0, 1, 0),
                        ParticleTypes.f_175827_,
                        10
                    );

                    long currentTime = serverLevel.m_46467_();
                    // Example: a level time of 1000 gives an execute time of 1120.
                    long executeTime = currentTime + BARTER_ANIMATION_TIME;
                    PENDING_BARTERS.put(piglin.m_142081_(), new BarterInfo(player.m_142081_(), executeTime, serverLevel));
                }
            }
        }));
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // The event fires in both phases, so filtering to END keeps the scan to once per tick.
        if (event.phase != TickEvent.Phase.END) return;
        if (PENDING_BARTERS.isEmpty()) return;

        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null) return;

        // An explicit iterator is used so entries can be removed during the loop without a
        // ConcurrentModificationException.
        Iterator<Map.Entry<UUID, BarterInfo>> it = PENDING_BARTERS.entrySet().iterator();

        while (it.hasNext()) {
            Map.Entry<UUID, BarterInfo> entry = it.next();
            UUID piglinId = entry.getKey();
            BarterInfo info = entry.getValue();

            ServerLevel level = info.level;
            if (level == null) continue;

            long currentTime = level.m_46467_();
            // Each entry is compared against its own stored level's time, not a global clock.
            if (currentTime >= info.executeAtTime) {
                Entity piglinEntity = level.m_8791_(piglinId);
                Entity playerEntity = level.m_8791_(info.playerUUID);

                // If either UUID no longer resolves to a piglin and a player in that level, or
                // either fails m_6084_(), no loot is thrown.
                if (piglinEntity instanceof Piglin validPiglin && playerEntity instanceof Player validPlayer) {
                    if (validPiglin.m_6084_() && validPlayer.m_6084_()) {
                        generateAndThrowBarterLoot(level, validPiglin, validPlayer);
                    }
                }
                // The entry is removed whether or not loot was thrown, so a missing piglin or
                // player never keeps an entry alive.
                it.remove();
            }
        }
    }

    private static void generateAndThrowBarterLoot(ServerLevel level, Piglin piglin, Player player) {
        ItemStack enhancedItem = generateEnhancedBarterItem(level.m_5822_());

        // The horizontal parts of this direction set both the 0.3 spawn offset from the piglin and
        // the throw velocity.
        Vec3 direction = player.m_20182_().m_82546_(piglin.m_20182_()).m_82541_();
        double distanceToPlayer = player.m_20182_().m_82554_(piglin.m_20182_());

        ItemEntity itemEntity = new ItemEntity(
            level,
            piglin.m_20185_() + direction.f_82479_ * 0.3,
            piglin.m_20186_() + 1.0,
            piglin.m_20189_() + direction.f_82481_ * 0.3,
            enhancedItem
        );

        CompoundTag itemTag = itemEntity.getPersistentData();
        itemTag.m_128359_(PLAYER_ONLY_TAG, player.m_142081_().toString());

        // The throw strength grows by 0.05 per unit of distance, capped at 0.6. Example: a
        // distance of 2 gives 0.3 + 0.1 = 0.4; any distance of 6 or more gives 0.6.
        float throwStrength = 0.3f + (float) Math.min(0.3f, distanceToPlayer * 0.05);

        // Each horizontal axis gets jitter in [-0.05, 0.05), and the upward speed falls in [0.2,
        // 0.3).
        itemEntity.m_20334_(
            direction.f_82479_ * throwStrength + level.f_46441_.nextDouble() * 0.1 - 0.05,
            0.2 + level.f_46441_.nextDouble() * 0.1,
            direction.f_82481_ * throwStrength + level.f_46441_.nextDouble() * 0.1 - 0.05
        );

        itemEntity.m_32047_(player.m_142081_());
        itemEntity.m_32010_(5);

        // The entity is added only after its tag, velocity and owner fields are set, so it enters
        // the world fully configured.
        level.m_7967_(itemEntity);

        level.m_6263_(
            null,
            piglin.m_20185_(),
            piglin.m_20186_(),
            piglin.m_20189_(),
            SoundEvents.f_11887_,
            SoundSource.NEUTRAL,
            1.0f,
            1.0f
        );

        level.m_8767_(
            ParticleTypes.f_123809_,
            piglin.m_20185_(),
            piglin.m_20186_() + 1.0,
            piglin.m_20189_(),
            30,
            0.3,
            0.3,
            0.3,
            0.1
        );
    }

    /**
     * The roll lies in [0, 100), and the cumulative thresholds give bands of 2, 8, 10, 15, 15, 15,
     * 15 and 20 percent. Because nextInt(n) yields 0 to n-1, the stack sizes are 1-2, 2-4, 3-5,
     * 4-8, 5-12, 4-12, 8-16 and 2-4. Example: a roll of 42 falls in the 35-50 band, which gives 5
     * to 12 items.
     */
    private static ItemStack generateEnhancedBarterItem(Random random) {
        float roll = random.nextFloat() * 100;

        if (roll < 2f) {
            return new ItemStack(Items.f_42415_, 1 + random.nextInt(2));
        } else if (roll < 10f) {
            return new ItemStack(Items.f_42584_, 2 + random.nextInt(3));
        } else if (roll < 20f) {
            return new ItemStack(Items.f_41999_, 3 + random.nextInt(3));
        } else if (roll < 35f) {
            return new ItemStack(Items.f_42416_, 4 + random.nextInt(5));
        } else if (roll < 50f) {
            return new ItemStack(Items.f_42525_, 5 + random.nextInt(8));
        } else if (roll < 65f) {
            return new ItemStack(Items.f_42692_, 4 + random.nextInt(9));
        } else if (roll < 80f) {
            return new ItemStack(Items.f_41832_, 8 + random.nextInt(9));
        } else {
            return new ItemStack(Items.f_42613_, 2 + random.nextInt(3));
        }
    }
}
