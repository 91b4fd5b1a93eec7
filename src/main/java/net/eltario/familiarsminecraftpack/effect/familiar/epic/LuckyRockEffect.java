/*
 * While the effect lasts, turns an off-hand Items.f_41905_ stack into a tagged, renamed, enchanted
 * "Lucky Rock" and tracks holding it as a two-state value. On every 20th value of f_19797_ the
 * server-side hook checks the off hand, tags the stack if needed and syncs the state through
 * setState. onStateChanged plays feedback and strips tags on release. While holding, particles
 * fall at random intervals kept per UUID in NEXT_SPAWN. Pickup and toss events recheck the
 * involved stack, and the removal hook strips tagged stones from the off hand and the f_35974_
 * list.
 */
package net.eltario.familiarsminecraftpack.effect.familiar.epic;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.TextComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.item.ItemTossEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.eltario.factory.MethodCreationFactory;
import net.eltario.factory.MobEffectFactory;
import net.eltario.familiarsminecraftpack.familiars.database.epic.FamiliarSilverfish;

@Mod.EventBusSubscriber(modid = "familiarsminecraftpack")
public class LuckyRockEffect extends MobEffectFactory {
    private static final int STATE_NO_STONE = 0;
    private static final int STATE_HOLDING_STONE = 1;
    /**
     * Written into the item tag as a boolean; only the key's presence is ever checked, never its
     * value.
     */
    private static final String LUCKY_ROCK_TAG = "LuckyRock";
    /**
     * handleInventoryCheck runs only when f_19797_ is a multiple of this.
     */
    private static final int INVENTORY_CHECK_TICKS = 20;
    /**
     * scheduleNextSpawn draws delays uniformly from this value to MAX_SPAWN_INTERVAL, both
     * inclusive.
     */
    private static final int MIN_SPAWN_INTERVAL = 40;
    private static final int MAX_SPAWN_INTERVAL = 80;
    private static final double PARTICLE_RADIUS = 3.0;
    private static final double PARTICLE_HEIGHT = 3.0;
    private static final int MIN_PARTICLES = 2;
    private static final int MAX_PARTICLES = 3;
    private static final int ACTIVATION_PARTICLES = 8;
    /**
     * Shared by every instance and keyed by player UUID; each value is the f_19797_ value at which
     * particles are next due. Only scheduleNextSpawn writes entries.
     */
    private static final Map<UUID, Integer> NEXT_SPAWN = new HashMap<>();
    private static final Random RANDOM = new Random();

    public LuckyRockEffect(MobEffectCategory category, int color, ResourceLocation icon, int particleColor) {
        super(category, color, icon, particleColor);
    }

    @Override
    protected String getEffectRegistryName() {
        return "familiarsminecraftpack:lucky_rock";
    }

    @Override
    public int getDefaultState() {
        return STATE_NO_STONE;
    }

    /**
     * Only "enchantments" is enabled, and only in STATE_HOLDING_STONE; any other state enables
     * nothing.
     */
    @Override
    public boolean hasEffectInState(int state, String effect) {
        return state == STATE_HOLDING_STONE && "enchantments".equals(effect);
    }

    /**
     * Supplies one entry, f_44987_ at level 3; the two flags below return true for both the main
     * hand and the off hand.
     */
    @Override
    protected Map<Enchantment, Integer> getPickaxeEnchantments() {
        return Collections.singletonMap(Enchantments.f_44987_, 3);
    }

    @Override
    protected boolean shouldEnchantMainHand() {
        return true;
    }

    @Override
    protected boolean shouldEnchantOffHand() {
        return true;
    }

    /**
     * Non-players and client-side calls return first. The inventory check runs before super, so
     * super and the holding check below see any state set on the same call.
     */
    @Override
    public void m_6742_(LivingEntity entity, int amplifier) {
        if (!(entity instanceof Player player)) return;
        if (MethodCreationFactory.isClientSide(player)) return;

        if (player.f_19797_ % INVENTORY_CHECK_TICKS == 0) handleInventoryCheck(player);

        super.m_6742_(entity, amplifier);

        if (getCurrentState(player) == STATE_HOLDING_STONE) {
            // A missing entry defaults to 0, so the first tick in the holding state always spawns
            // particles; an entry beyond the longest interval comes from an older entity's ticks.
            int next = NEXT_SPAWN.getOrDefault(player.m_142081_(), 0);
            if (player.f_19797_ >= next || next - player.f_19797_ > MAX_SPAWN_INTERVAL) {
                spawnParticles(player);
                scheduleNextSpawn(player);
            }
        }
    }

    @Override
    public boolean m_6584_(int duration, int amplifier) {
        return true;
    }

    /**
     * Returns when the state is unchanged or no server level exists, so without a server level the
     * release cleanup below is skipped as well.
     */
    @Override
    public void onStateChanged(Player player, int oldState, int newState) {
        if (oldState == newState) return;
        ServerLevel level = MethodCreationFactory.getServerLevel(player);
        if (level == null) return;

        if (oldState == STATE_NO_STONE && newState == STATE_HOLDING_STONE) {
            level.m_8767_(ParticleTypes.f_123809_, player.m_20185_(), player.m_20186_() + 1,
                    player.m_20189_(), ACTIVATION_PARTICLES, 0.4, 0.4, 0.4, 0.05);
            MethodCreationFactory.playSound(player, SoundEvents.f_11887_, 0.5f, 1.2f);
        } else if (oldState == STATE_HOLDING_STONE && newState == STATE_NO_STONE) {
            level.m_8767_(ParticleTypes.f_123762_, player.m_20185_(), player.m_20186_() + 1,
                    player.m_20189_(), 4, 0.3, 0.3, 0.3, 0.02);
            MethodCreationFactory.playSound(player, SoundEvents.f_11937_, 0.3f, 1.0f);
            cleanupTaggedStones(player);
        }
    }

    @Override
    public void m_6386_(LivingEntity entity, AttributeMap attributes, int amplifier) {
        if (entity instanceof Player player) cleanupTaggedStones(player);
        super.m_6386_(entity, attributes, amplifier);
    }

    /**
     * Tags the off-hand stack only when isFamiliarEnchanted is false and the key is missing, so an
     * already tagged stone is not renamed again. The state then depends on holdingStone alone, so
     * a matching stone counts as held even when it is not tagged. setState is called only when the
     * state actually changes.
     */
    private void handleInventoryCheck(Player player) {
        ItemStack off = player.m_21206_();
        boolean holdingStone = off.m_150930_(Items.f_41905_);

        if (holdingStone && !MethodCreationFactory.isFamiliarEnchanted(off)) {
            CompoundTag tag = off.m_41784_();
            if (!tag.m_128441_(LUCKY_ROCK_TAG)) {
                tag.m_128379_(LUCKY_ROCK_TAG, true);
                off.m_41714_(new TextComponent("Lucky Rock").m_130940_(ChatFormatting.GOLD));
                EnchantmentHelper.m_44865_(Collections.singletonMap(Enchantments.f_44975_, 5), off);
            }
        }

        int current = getCurrentState(player);
        int target = holdingStone ? STATE_HOLDING_STONE : STATE_NO_STONE;
        if (current != target) setState(player, target, 0L);
    }

    /**
     * Covers the off hand plus the f_35974_ list of the inventory; tagged stones anywhere else
     * keep their tags.
     */
    private void cleanupTaggedStones(Player player) {
        cleanupStone(player.m_21206_());
        for (ItemStack stack : player.m_150109_().f_35974_) cleanupStone(stack);
    }

    /**
     * Touches only matching items whose tag holds the key. It removes the key, calls m_41787_, and
     * passes an empty map to the same helper that applied the level-5 map.
     */
    private void cleanupStone(ItemStack stack) {
        if (stack.m_150930_(Items.f_41905_) && stack.m_41782_() &&
                stack.m_41783_().m_128441_(LUCKY_ROCK_TAG)) {
            stack.m_41783_().m_128473_(LUCKY_ROCK_TAG);
            stack.m_41787_();
            EnchantmentHelper.m_44865_(Collections.emptyMap(), stack);
        }
    }

    /**
     * Example: at f_19797_ 1000 the next spawn is set between 1040 and 1080, and m_6742_ compares
     * f_19797_ against it.
     */
    private void scheduleNextSpawn(Player player) {
        int delay = MIN_SPAWN_INTERVAL + RANDOM.nextInt(MAX_SPAWN_INTERVAL - MIN_SPAWN_INTERVAL + 1);
        NEXT_SPAWN.put(player.m_142081_(), player.f_19797_ + delay);
    }

    /**
     * Draws 2 or 3 particles. Each sits at a random angle and a random distance up to 3.0 in x and
     * z around a point raised m_20192_() plus 3.0 above the player, all at that same height. Each
     * call passes 0 as the count, then small random x and z values, a y value from -0.05 to -0.08,
     * and 1.0 last. One sound plays per particle, with volume 0.1 to 0.4 and pitch 1.2 to 1.8.
     */
    private void spawnParticles(Player player) {
        ServerLevel level = MethodCreationFactory.getServerLevel(player);
        if (level == null) return;

        Vec3 origin = player.m_20182_().m_82520_(0, player.m_20192_() + PARTICLE_HEIGHT, 0);
        int count = MIN_PARTICLES + RANDOM.nextInt(MAX_PARTICLES - MIN_PARTICLES + 1);

        for (int i = 0; i < count; i++) {
            double ang = RANDOM.nextDouble() * 2.0 * Math.PI;
            double dist = RANDOM.nextDouble() * PARTICLE_RADIUS;
            double x = origin.f_82479_ + Math.cos(ang) * dist;
            double y = origin.f_82480_;
            double z = origin.f_82481_ + Math.sin(ang) * dist;
            level.m_8767_(
                    ParticleTypes.f_123748_,
                    x, y, z,
                    0,
                    (RANDOM.nextDouble() - 0.5) * 0.02,
                    -0.05 - RANDOM.nextDouble() * 0.03,
                    (RANDOM.nextDouble() - 0.5) * 0.02,
                    1.0
            );

            MethodCreationFactory.playSound(player, SoundEvents.f_11871_,
                    0.1f + RANDOM.nextFloat() * 0.3f,
                    1.2f + RANDOM.nextFloat() * 0.6f);
        }
    }

    /**
     * The pickup and toss events feed the same stack check; the toss handler reads the stack from
     * the dropped entity.
     */
    @SubscribeEvent
    public static void onItemPickup(PlayerEvent.ItemPickupEvent event) {
        handleStoneChange(event.getPlayer(), event.getStack());
    }

    @SubscribeEvent
    public static void onItemDrop(ItemTossEvent event) {
        handleStoneChange(event.getPlayer(), event.getEntityItem().m_32055_());
    }

    /**
     * Returns for other items and for stacks with no tag data, because the branches below read the
     * tag. Without the effect, a tagged stone is stripped. With the effect, an untagged stone that
     * is the very off-hand stack object (compared by reference) gets tagged, and a tagged stone
     * that is not that object is stripped. Every other combination is left alone.
     */
    private static void handleStoneChange(Player player, ItemStack stack) {
        if (!stack.m_150930_(Items.f_41905_) || !stack.m_41782_()) return;

        boolean hasEffect = player.m_21023_(FamiliarSilverfish.LUCKY_ROCK.get());
        boolean inOffHand = stack == player.m_21206_();
        boolean tagged = stack.m_41783_().m_128441_(LUCKY_ROCK_TAG);

        if (!hasEffect && tagged) {
            cleanupStack(stack);
        } else if (hasEffect && inOffHand && !tagged) {
            stack.m_41783_().m_128379_(LUCKY_ROCK_TAG, true);
            stack.m_41714_(new TextComponent("Lucky Rock").m_130940_(ChatFormatting.GOLD));
            EnchantmentHelper.m_44865_(Collections.singletonMap(Enchantments.f_44975_, 5), stack);
        } else if (hasEffect && !inOffHand && tagged) {
            cleanupStack(stack);
        }
    }

    /**
     * Needs tag data to be present, which handleStoneChange checks before calling. It does the
     * same steps as cleanupStone, without the item and key checks.
     */
    private static void cleanupStack(ItemStack stack) {
        stack.m_41783_().m_128473_(LUCKY_ROCK_TAG);
        stack.m_41787_();
        EnchantmentHelper.m_44865_(Collections.emptyMap(), stack);
    }
}
