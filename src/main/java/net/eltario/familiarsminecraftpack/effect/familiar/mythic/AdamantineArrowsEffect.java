/*
 * Gives arrows shot by a player who has FamiliarSkeletonHorseman.ADAMANTINE_ARROWS a particle
 * trail and stronger hits. Static Forge handlers do most of the work. onEntityJoinWorld marks a
 * new arrow's persistent data with AdamantineArrow and seeds a five-slot TrailPositions record.
 * onWorldTick shifts that record each tick and draws the older slots. onLivingHurt reads the same
 * mark to add damage, effects and impact particles. Separately, m_6742_ and the pickup and toss
 * handlers add or remove a flag, custom name and Glint flag on Items.f_42412_ stacks, to match
 * whether the player has the effect.
 */
package net.eltario.familiarsminecraftpack.effect.familiar.mythic;

import java.util.List;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.TextComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityJoinWorldEvent;
import net.minecraftforge.event.entity.item.ItemTossEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.eltario.factory.EffectCreationFactory;
import net.eltario.factory.MethodCreationFactory;
import net.eltario.familiarsminecraftpack.familiars.database.mythic.FamiliarSkeletonHorseman;
import net.eltario.familiarsreimaginedapi.effect.BaseEmptyEffect;

@Mod.EventBusSubscriber(modid = "familiarsminecraftpack")
public class AdamantineArrowsEffect extends BaseEmptyEffect {

    private static final SimpleParticleType ARROW_TRAIL_PARTICLE = ParticleTypes.f_123746_;
    /**
     * With interval 1, the modulo test in onWorldTick passes on every world tick.
     */
    private static final int TRAIL_CHECK_INTERVAL = 1;
    private static final int TRAIL_PARTICLE_COUNT = 1;

    private static final SimpleParticleType BOW_PARTICLE = ParticleTypes.f_123746_;
    private static final double BOW_X_OFFSET = 0.8D;
    /**
     * With a maximum of 1, m_6742_ draws at most one bow particle per call.
     */
    private static final int MAX_BOW_PARTICLES = 1;

    private static final SimpleParticleType IMPACT_PARTICLE = ParticleTypes.f_123746_;
    private static final SimpleParticleType IMPACT_BURST_PARTICLE = ParticleTypes.f_123745_;
    private static final int IMPACT_PARTICLE_COUNT = 15;
    private static final double IMPACT_PARTICLE_SPREAD = 0.4D;
    private static final float IMPACT_RING_RADIUS = 0.7f;
    private static final int IMPACT_RING_POINTS = 12;

    private static final int WEAKNESS_DURATION = 200;
    private static final int WEAKNESS_AMPLIFIER = 1;
    private static final int GLOWING_DURATION = 100;
    private static final int GLOWING_AMPLIFIER = 0;
    private static final float DAMAGE_BONUS = 4.0f;

    private static final String TARGET_HIT_MESSAGE = "You feel an oppressive weight crush your strength!";

    /**
     * The same key marks arrow entities in their persistent data and item stacks in their tags.
     */
    private static final String ADAMANTINE_ARROW_TAG = "AdamantineArrow";
    private static final String GLINT_TAG = "Glint";
    private static final int INVENTORY_CHECK_INTERVAL = 20;
    /**
     * Each arrow stores slots 0 to 4, with slot 0 the newest position.
     */
    private static final int TRAIL_MEMORY_LENGTH = 5;

    public AdamantineArrowsEffect(MobEffectCategory category, int color, ResourceLocation icon, int textColor) {
        super(category, color, icon, textColor);
    }

    @SubscribeEvent
    public static void onEntityJoinWorld(EntityJoinWorldEvent event) {
        // When m_5776_ is true for the world, the handler returns at once and no arrow is marked.
        if (event.getWorld().m_5776_()) {
            return;
        }

        if (event.getEntity() instanceof net.minecraft.world.entity.projectile.Arrow arrow) {
            // The owner from m_37282_ must be a Player who has the effect now; otherwise the arrow
            // stays unmarked, and onWorldTick and onLivingHurt ignore it for good.
            if (arrow.m_37282_() instanceof Player player) {
                if (!player.m_21023_(FamiliarSkeletonHorseman.ADAMANTINE_ARROWS.get())) {
                    return;
                }

                arrow.getPersistentData().m_128379_(ADAMANTINE_ARROW_TAG, true);

                // Seed every trail slot with the spawn position
                CompoundTag trailTag = new CompoundTag();
                // All slots start equal, so the first ticks draw nothing: onWorldTick skips slots
                // whose m_20275_ value against the arrow is below 0.01.
                for (int i = 0; i < TRAIL_MEMORY_LENGTH; i++) {
                    trailTag.m_128347_("posX" + i, arrow.m_20185_());
                    trailTag.m_128347_("posY" + i, arrow.m_20186_());
                    trailTag.m_128347_("posZ" + i, arrow.m_20189_());
                }
                arrow.getPersistentData().m_128365_("TrailPositions", trailTag);

                // The mark and trail record are set even when no ServerLevel is found; only the
                // launch particles depend on it.
                ServerLevel serverLevel = MethodCreationFactory.getServerLevel(player);
                if (serverLevel != null) {
                    EffectCreationFactory.createHelixParticles(
                            serverLevel,
                            player.m_20182_(),
                            new net.minecraft.world.phys.Vec3(0, 1, 0),
                            ParticleTypes.f_123746_,
                            2.0f, 0.7f, 3, 15
                    );
                    EffectCreationFactory.createParticleExplosion(
                            serverLevel,
                            player.m_20182_().m_82520_(0, 1, 0),
                            ParticleTypes.f_123746_,
                            15
                    );
                }
            }
        }
    }

    @SubscribeEvent
    public static void onWorldTick(TickEvent.WorldTickEvent event) {
        if (event.phase != TickEvent.Phase.END || !(event.world instanceof ServerLevel serverLevel)) {
            return;
        }

        if (serverLevel.m_46467_() % TRAIL_CHECK_INTERVAL == 0) {
            // Only arrows of EntityType.f_20548_ whose AdamantineArrow entry reads true are
            // collected, so unmarked arrows cost nothing further.
            List<net.minecraft.world.entity.projectile.Arrow> arrows =
                    serverLevel.m_143280_(EntityType.f_20548_,
                            entity -> entity.getPersistentData().m_128471_(ADAMANTINE_ARROW_TAG));
            for (net.minecraft.world.entity.projectile.Arrow arrow : arrows) {
                CompoundTag trailTag = arrow.getPersistentData().m_128469_("TrailPositions");
                if (trailTag.m_128456_()) {
                    continue;
                }

                // Shift stored positions back by one slot; slot 0 gets the current position
                for (int i = TRAIL_MEMORY_LENGTH - 1; i > 0; i--) {
                    // The loop runs from slot 4 down, so each slot copies its lower neighbour
                    // before that neighbour is overwritten; counting upward would copy slot 0 into
                    // every slot.
                    trailTag.m_128347_("posX" + i, trailTag.m_128459_("posX" + (i - 1)));
                    trailTag.m_128347_("posY" + i, trailTag.m_128459_("posY" + (i - 1)));
                    trailTag.m_128347_("posZ" + i, trailTag.m_128459_("posZ" + (i - 1)));
                }

                trailTag.m_128347_("posX0", arrow.m_20185_());
                trailTag.m_128347_("posY0", arrow.m_20186_());
                trailTag.m_128347_("posZ0", arrow.m_20189_());
                // Writing the compound back keeps the shifted slots for the next tick.
                arrow.getPersistentData().m_128365_("TrailPositions", trailTag);

                // Slot 0 is where the arrow is now, so only slots 1 to 4 are drawn.
                for (int i = 1; i < TRAIL_MEMORY_LENGTH; i++) {
                    double x = trailTag.m_128459_("posX" + i);
                    double y = trailTag.m_128459_("posY" + i);
                    double z = trailTag.m_128459_("posZ" + i);

                    // Slots still on the arrow's spot are skipped, as happens just after seeding
                    // or while the arrow has not moved.
                    if (arrow.m_20275_(x, y, z) < 0.01) {
                        continue;
                    }

                    // The last argument falls with slot age: 0.01 * (5 - i) gives 0.04 for slot 1
                    // down to 0.01 for slot 4.
                    serverLevel.m_8767_(
                            ARROW_TRAIL_PARTICLE,
                            x, y, z,
                            TRAIL_PARTICLE_COUNT,
                            0.01, 0.01, 0.01,
                            0.01 * (TRAIL_MEMORY_LENGTH - i)
                    );
                }
            }
        }
    }

    @Override
    public void m_6742_(LivingEntity entity, int amplifier) {
        // Bow particles and stack marking happen only for server-side players; other entities are
        // left untouched.
        if (!(entity instanceof Player player) || MethodCreationFactory.isClientSide(player)) {
            return;
        }

        // drawProgress is (72000 - useTime) / 20, capped at 1. For example, useTime 71990 gives
        // 0.5, and any useTime at or below 71980 gives 1.0.
        if (player.m_6117_() && player.m_21211_().m_150930_(Items.f_42411_)) {
            int useTime = player.m_21212_();
            if (useTime > 0 && useTime < 72000) {
                float drawProgress = Math.min(1.0F, (72000 - useTime) / 20.0F);
                if (drawProgress > 0.3F) {
                    ServerLevel serverLevel = MethodCreationFactory.getServerLevel(player);
                    if (serverLevel != null) {
                        // With MAX_BOW_PARTICLES at 1, the int cast gives 0 for any drawProgress
                        // below 1.0, so a particle appears only once progress reaches the cap.
                        int particleCount = Math.min(MAX_BOW_PARTICLES, (int)(drawProgress * MAX_BOW_PARTICLES));
                        if (particleCount > 0) {
                            net.minecraft.world.phys.Vec3 lookDir = player.m_20154_();
                            // The start point is 0.8 along the look vector from the m_146892_
                            // position, then 0.2 lower.
                            net.minecraft.world.phys.Vec3 startPos = player.m_146892_().m_82520_(
                                    lookDir.f_82479_ * BOW_X_OFFSET,
                                    lookDir.f_82480_ * BOW_X_OFFSET - 0.2,
                                    lookDir.f_82481_ * BOW_X_OFFSET
                            );
                            for (int i = 0; i < particleCount; i++) {
                                // With one particle the angle is 0, so it sits 0.2 * drawProgress
                                // = 0.2 toward world +x, not relative to the look direction.
                                double angle = 2 * Math.PI * ((double)i / particleCount);
                                double radius = 0.2 * drawProgress;
                                double offsetX = Math.cos(angle) * radius;
                                double offsetY = Math.sin(angle) * radius;
                                serverLevel.m_8767_(
                                        BOW_PARTICLE,
                                        startPos.f_82479_ + offsetX,
                                        startPos.f_82480_ + offsetY,
                                        startPos.f_82481_,
                                        1, 0.01, 0.01, 0.01, 0.01
                                );
                            }
                        }
                    }
                }
            }
        }

        // Every 20 values of f_19797_, all slots are scanned; only Items.f_42412_ stacks lacking
        // the AdamantineArrow key get marked, so marked stacks are not renamed again.
        if (player.f_19797_ % INVENTORY_CHECK_INTERVAL == 0) {
            for (int i = 0; i < player.m_150109_().m_6643_(); i++) {
                ItemStack stack = player.m_150109_().m_8020_(i);
                if (stack.m_150930_(Items.f_42412_)) {
                    CompoundTag tag = stack.m_41784_();
                    if (!tag.m_128441_(ADAMANTINE_ARROW_TAG)) {
                        tag.m_128379_(ADAMANTINE_ARROW_TAG, true);
                        stack.m_41714_(new TextComponent("Adamantine Arrows").m_130940_(net.minecraft.ChatFormatting.DARK_PURPLE));
                        tag.m_128379_(GLINT_TAG, true);
                    }
                }
            }
        }
    }

    @Override
    public boolean m_6584_(int duration, int amplifier) {
        return true;
    }

    @SubscribeEvent
    public static void onLivingHurt(LivingHurtEvent event) {
        // Only the arrow's own mark decides here, not the shooter's current effects, so an arrow
        // marked at launch keeps its bonus after the shooter loses the effect.
        if (event.getSource().m_7640_() instanceof net.minecraft.world.entity.projectile.Arrow arrow) {
            if (arrow.getPersistentData().m_128471_(ADAMANTINE_ARROW_TAG)) {
                LivingEntity target = event.getEntityLiving();
                EffectCreationFactory.applyPotionEffect(target,
                        MobEffects.f_19613_,
                        WEAKNESS_DURATION,
                        WEAKNESS_AMPLIFIER,
                        false, true
                );
                EffectCreationFactory.applyGlowingEffect(target, GLOWING_DURATION, GLOWING_AMPLIFIER);
                // The bonus adds to whatever amount the event holds at this point, e.g. 6.0
                // becomes 10.0.
                event.setAmount(event.getAmount() + DAMAGE_BONUS);

                // Without a ServerLevel only the particles are skipped; the effects and extra
                // damage above still apply.
                if (target.f_19853_ instanceof ServerLevel serverLevel) {
                    net.minecraft.world.phys.Vec3 impactPos = new net.minecraft.world.phys.Vec3(
                            target.m_20185_(),
                            target.m_20186_() + 1.0,
                            target.m_20189_()
                    );
                    // Burst particles outward in random directions over a sphere
                    for (int i = 0; i < IMPACT_PARTICLE_COUNT; i++) {
                        // acos(2u - 1) minus pi/2 spreads directions evenly over a sphere instead
                        // of bunching them at the poles. Each three offsets then form a vector of
                        // length 0.4.
                        double phi = Math.acos(2 * Math.random() - 1) - Math.PI / 2;
                        double theta = 2 * Math.PI * Math.random();
                        double offsetX = IMPACT_PARTICLE_SPREAD * Math.cos(phi) * Math.cos(theta);
                        double offsetY = IMPACT_PARTICLE_SPREAD * Math.cos(phi) * Math.sin(theta);
                        double offsetZ = IMPACT_PARTICLE_SPREAD * Math.sin(phi);
                        // i % 3 == 0 selects the burst type for i = 0, 3, 6, 9 and 12, five of the
                        // fifteen particles.
                        ParticleOptions particleType = (i % 3 == 0) ? IMPACT_BURST_PARTICLE : IMPACT_PARTICLE;
                        serverLevel.m_8767_(
                                particleType,
                                impactPos.f_82479_, impactPos.f_82480_, impactPos.f_82481_,
                                1, offsetX, offsetY, offsetZ, 0.1
                        );
                    }
                    EffectCreationFactory.createParticleRing(
                            serverLevel,
                            new net.minecraft.world.phys.Vec3(target.m_20185_(), target.m_20186_() + 0.1, target.m_20189_()),
                            IMPACT_PARTICLE,
                            IMPACT_RING_RADIUS, IMPACT_RING_POINTS, 0
                    );
                }

                // Only a hit player gets the message; the effects and extra damage apply to any
                // living target.
                if (target instanceof Player hitPlayer) {
                    MethodCreationFactory.displayPlayerMessage(
                            hitPlayer,
                            TARGET_HIT_MESSAGE,
                            net.minecraft.ChatFormatting.DARK_PURPLE
                    );
                }
            }
        }
    }

    @SubscribeEvent
    public static void onItemPickup(PlayerEvent.ItemPickupEvent event) {
        // Pickup and toss both pass the player and stack to handleArrowChange, so a stack's mark
        // follows its holder's effect state as it moves.
        handleArrowChange(event.getPlayer(), event.getStack());
    }

    @SubscribeEvent
    public static void onItemDrop(ItemTossEvent event) {
        handleArrowChange(event.getPlayer(), event.getEntityItem().m_32055_());
    }

    private static void handleArrowChange(Player player, ItemStack stack) {
        // Stacks for which m_41782_ is false are skipped, so plain stacks are marked only by the
        // inventory pass in m_6742_.
        if (stack.m_150930_(Items.f_42412_) && stack.m_41782_()) {
            boolean hasEffect = player.m_21023_(FamiliarSkeletonHorseman.ADAMANTINE_ARROWS.get());
            // Without the effect, a marked stack loses both flags and m_41787_ is called on it;
            // with the effect, an unmarked stack gets the flag, name and Glint, as in m_6742_. A
            // stack already in the matching state is left alone.
            if (!hasEffect && stack.m_41783_().m_128441_(ADAMANTINE_ARROW_TAG)) {
                stack.m_41783_().m_128473_(ADAMANTINE_ARROW_TAG);
                stack.m_41783_().m_128473_(GLINT_TAG);
                stack.m_41787_();
            } else if (hasEffect && !stack.m_41783_().m_128441_(ADAMANTINE_ARROW_TAG)) {
                stack.m_41783_().m_128379_(ADAMANTINE_ARROW_TAG, true);
                stack.m_41714_(new TextComponent("Adamantine Arrows").m_130940_(net.minecraft.ChatFormatting.DARK_PURPLE));
                stack.m_41783_().m_128379_(GLINT_TAG, true);
            }
        }
    }
}
