package net.eltario.familiarsminecraftpack.effect.familiar.uncommon;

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
import net.eltario.familiarsminecraftpack.network.ModNetworking;
import net.eltario.familiarsminecraftpack.network.ability.ticking.WallClimbSyncPacket;
import net.eltario.familiarsreimaginedapi.effect.BaseEmptyEffect;

/**
 * Lets the player climb walls: the server works out the climb speed and sends it to the client,
 * which applies the movement.
 */
@Mod.EventBusSubscriber(modid = "familiarsminecraftpack")
public class WallCrawlerEffect extends BaseEmptyEffect {

    // Tuning knobs - tweak these to change the feel
    private static final double WALL_CHECK_OFFSET = 0.31;  // Distance to check for walls around player

    // Particle settings for visual feedback when climbing
    private static final int CLIMB_PARTICLE_CHANCE = 8;  // 1 in N chance for particles (8 = 12.5% chance)
    private static final int CLIMB_PARTICLE_COUNT = 3;   // Number of particles per spawn
    private static final double PARTICLE_SPEED = 0.01;   // Particle movement speed
    private static final double PARTICLE_OFFSET_Y = 0.8; // Height offset for particles
    private static final double PARTICLE_SPREAD_XZ = 0.2; // Horizontal spread of particles
    private static final double PARTICLE_SPREAD_Y = 0.3;  // Vertical spread of particles

    public WallCrawlerEffect(MobEffectCategory category, int color, ResourceLocation icon, int textColor) {
        super(category, color, icon, textColor);
    }
    
    @Override
    public void m_6742_(LivingEntity entity, int amplifier) {
        // Only apply to players
        if (!(entity instanceof Player player)) {
            return;
        }
        
        // Only server-side logic
        if (MethodCreationFactory.isClientSide(player)) {
            return;
        }
        
        // Need server player for packet networking
        if (!(player instanceof ServerPlayer serverPlayer)) {
            // A ServerPlayer is needed to reach the connection used for the packet.
            return;
        }
        
        // Main wall climbing logic - check if player is touching a wall
        boolean touchingWall = MethodCreationFactory.isEntityTouchingWall(player, WALL_CHECK_OFFSET);
        
        if (touchingWall) {
            // Reset fall distance so climbing never causes fall damage
            player.f_19789_ = 0.0F;
            
            // Control vertical movement for smooth climbing
            Vec3 velocity = player.m_20184_();
            double climbSpeed = 0.0;
            
            // Upward speed above 0.1 is taken as a jump or an attempt to climb; a plain ground
            // speed is not.
            if (velocity.f_82480_ > 0.1) {
                // Player is trying to jump or move up - climb up
                climbSpeed = 0.3;
            } else if (player.m_6144_()) {
                // Player is sneaking - stay still
                climbSpeed = 0.0;
            } else {
                // Default: descend slowly to let player control descent
                climbSpeed = -0.3;
            }
            
            // Send climbing speed to client via packet
            ModNetworking.INSTANCE.sendTo(
                new WallClimbSyncPacket(climbSpeed),
                serverPlayer.f_8906_.m_6198_(),
                NetworkDirection.PLAY_TO_CLIENT
            );
            
            // Spawn climbing particles with a chance to avoid being too spammy
            if (player.m_21187_().nextInt(CLIMB_PARTICLE_CHANCE) == 0) {
                ServerLevel level = MethodCreationFactory.getServerLevel(player);
                if (level != null) {
                    level.m_8767_(ParticleTypes.f_123783_, player.m_20185_(), player.m_20186_() + PARTICLE_OFFSET_Y,
                        player.m_20189_(), CLIMB_PARTICLE_COUNT,
                        PARTICLE_SPREAD_XZ, PARTICLE_SPREAD_Y, PARTICLE_SPREAD_XZ,
                        PARTICLE_SPEED);
                }
            }
        }
    }
    
    @Override
    public boolean m_6584_(int duration, int amplifier) {
        return true;
    }
}
