/*
 * Gives players a wall-climb movement decided on the server. Each call to m_6742_ filters down to
 * a server-side ServerPlayer and asks MethodCreationFactory whether the player touches a wall
 * within WALL_CHECK_OFFSET. If so, it picks a vertical speed of 0.3, 0.0 or -0.3 and sends it to
 * that player's own client in a WallClimbSyncPacket. The speed is not applied here. A random
 * one-in-eight roll adds a small particle burst at the player.
 */
package net.eltario.minecraftfamiliarspack.effect.familiar.uncommon;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.NetworkDirection;
import net.eltario.factory.MethodCreationFactory;
import net.eltario.familiarsreimaginedapi.effect.BaseEmptyEffect;
import net.eltario.minecraftfamiliarspack.network.ModNetworking;
import net.eltario.minecraftfamiliarspack.network.ability.ticking.WallClimbSyncPacket;

/**
 * Wall Crawler Effect.
 * Server-side wall detection with client sync.
 */
@Mod.EventBusSubscriber(modid = "minecraftfamiliarspack")
public class WallCrawlerEffect extends BaseEmptyEffect {

    // Configuration
    private static final double WALL_CHECK_OFFSET = 0.31;
    /**
     * nextInt(8) yields 0 to 7, so the particle branch runs on about one in eight wall-touching
     * calls.
     */
    private static final int CLIMB_PARTICLE_CHANCE = 8;
    /**
     * These feed serverLevel.m_8767_ below: the particle count, the speed, the Y offset added to
     * m_20186_, and the X/Z and Y spreads.
     */
    private static final int CLIMB_PARTICLE_COUNT = 3;
    private static final double PARTICLE_SPEED = 0.01;
    private static final double PARTICLE_OFFSET_Y = 0.8;
    private static final double PARTICLE_SPREAD_XZ = 0.2;
    private static final double PARTICLE_SPREAD_Y = 0.3;

    public WallCrawlerEffect(MobEffectCategory category, int color, ResourceLocation icon, int textColor) {
        super(category, color, icon, textColor);
    }

    @Override
    public boolean m_6584_(int duration, int amplifier) {
        // Returns true for any duration and amplifier.
        return true;
    }

    @Override
    public void m_6742_(LivingEntity entity, int amplifier) {
        if (!(entity instanceof Player player)) return;

        // Calls on the client side stop here, so wall detection and packet sending run only on the
        // server.
        if (MethodCreationFactory.isClientSide(player)) return;

        if (!(player instanceof ServerPlayer serverPlayer)) return;

        boolean touchingWall = MethodCreationFactory.isEntityTouchingWall(player, WALL_CHECK_OFFSET);

        if (touchingWall) {
            player.f_19789_ = 0;

            Vec3 vel = player.m_20184_();
            // An upward velocity above 0.1 counts as a jump. For example, y = 0.42 gives 0.3,
            // while y = 0.05 falls through to the m_6144_ check.
            boolean isJumping = vel.f_82480_ > 0.1;

            double verticalMotion;
            if (isJumping) {
                verticalMotion = 0.3;
            } else if (player.m_6144_()) {
                verticalMotion = 0.0;
            } else {
                verticalMotion = -0.3;
            }

            // One packet is sent per wall-touching call. When there is no wall contact, nothing is
            // sent.
            ModNetworking.INSTANCE.sendTo(
                    new WallClimbSyncPacket(verticalMotion),
                    serverPlayer.f_8906_.m_6198_(),
                    NetworkDirection.PLAY_TO_CLIENT
            );

            if (player.m_21187_().nextInt(CLIMB_PARTICLE_CHANCE) == 0) {
                ServerLevel serverLevel = MethodCreationFactory.getServerLevel(player);
                // Skips the particles when no ServerLevel is returned.
                if (serverLevel != null) {
                    serverLevel.m_8767_(ParticleTypes.f_123783_,
                            player.m_20185_(),
                            player.m_20186_() + PARTICLE_OFFSET_Y,
                            player.m_20189_(),
                            CLIMB_PARTICLE_COUNT,
                            PARTICLE_SPREAD_XZ, PARTICLE_SPREAD_Y, PARTICLE_SPREAD_XZ,
                            PARTICLE_SPEED);
                }
            }
        }
    }
}
