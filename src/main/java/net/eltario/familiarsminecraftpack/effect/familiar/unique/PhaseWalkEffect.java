/*
 * Turns on the parent MobEffectFactory's speed and step-height handling and adds a scheduled
 * per-player particle. Through a static event-bus tick handler, it also lets a sneaking player
 * with FamiliarVex.PHASE_WALK pass through solid blocks. On each END-phase tick on the server
 * side, the handler projects the player's horizontal velocity one step ahead and tests the shifted
 * bounding box against the collision shapes of the blocks it covers. Only when that step would hit
 * something is the player moved straight to the projected spot, keeping the current height,
 * rotation and view. The particle schedule is kept in EffectCreationFactory, keyed by the player's
 * m_142081_ value, and m_6386_ clears it.
 */
package net.eltario.familiarsminecraftpack.effect.familiar.unique;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.eltario.factory.EffectCreationFactory;
import net.eltario.factory.MethodCreationFactory;
import net.eltario.factory.MobEffectFactory;
import net.eltario.familiarsminecraftpack.familiars.database.unique.FamiliarVex;

@Mod.EventBusSubscriber(modid = "familiarsminecraftpack")
public class PhaseWalkEffect extends MobEffectFactory {

    public PhaseWalkEffect(MobEffectCategory category, int color, ResourceLocation iconTexture, int textColor) {
        super(category, color, iconTexture, textColor);
    }

    @Override
    protected String getEffectRegistryName() {
        return "familiarsminecraftpack:phase_walk";
    }
    
    @Override
    protected boolean hasSpeedBoost() {
        return true;
    }
    
    @Override
    protected boolean hasStepHeight() {
        // No step-height amplifier is overridden, so the parent decides its level.
        return true;
    }
    
    @Override
    protected int getSpeedAmplifier(int globalAmplifier) {
        return 0; // Level I speed
    }

    @Override
    public void m_6742_(LivingEntity entity, int amplifier) {
        // Call parent implementation for attributes and effects
        super.m_6742_(entity, amplifier);

        // Add custom particle effects
        if (entity instanceof Player player && !MethodCreationFactory.isClientSide(player)) {
            int currentTick = player.f_19797_;
            if (EffectCreationFactory.shouldSpawnEnvironmentalParticle(player.m_142081_(), currentTick)) {
                EffectCreationFactory.spawnEnvironmentalParticle(player, ParticleTypes.f_123760_);
                EffectCreationFactory.scheduleNextEnvironmentalParticle(player.m_142081_(), currentTick);
            }
        }
    }
    
    @Override
    public void m_6386_(LivingEntity pLivingEntity, AttributeMap pAttributeMap, int pAmplifier) {
        // Clean up particle tracking
        if (pLivingEntity instanceof Player player) {
            // Clears the schedule before the parent's removal work, on either side.
            EffectCreationFactory.cleanupEnvironmentalParticles(player.m_142081_());
        }
        
        // Call parent implementation for attributes and effects
        super.m_6386_(pLivingEntity, pAttributeMap, pAmplifier);
    }

    @Override
    public boolean m_6584_(int pDuration, int pAmplifier) {
        // Returns true for every duration and amplifier.
        return true;
    }

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        
        Player player = event.player;
        // The handler only acts when the level's m_5776_ check is false.
        if (player.f_19853_.m_5776_()) return;
        
        // Check if player has the effect
        if (!player.m_21023_(FamiliarVex.PHASE_WALK.get())) return;
        
        // Check if player is sneaking
        if (!player.m_6144_()) return;
        
        // Get player's movement vector
        Vec3 moveVec = player.m_20184_();
        // The player has to be moving horizontally. For example, x = 0.005 and z = -0.008 both
        // fall under 0.01 and the tick is skipped, while x = 0.02 goes on to the collision test.
        if (Math.abs(moveVec.f_82479_) < 0.01 && Math.abs(moveVec.f_82481_) < 0.01) return;
        
        // Calculate the position after movement
        Vec3 currentPos = player.m_20182_();
        // Only x and z are added, so the vertical part of the velocity is dropped. For example, x
        // = 10.5 with a velocity x of 0.1 gives a target x of 10.6.
        Vec3 targetPos = currentPos.m_82520_(moveVec.f_82479_, 0, moveVec.f_82481_);
        
        // Check if the target position would be inside blocks
        AABB targetBox = player.m_142469_().m_82386_(moveVec.f_82479_, 0, moveVec.f_82481_);
        
        boolean wouldCollide = false;
        // The x and z bounds come from the shifted box, but y runs from the player's position to
        // the position plus m_20206_. With y = 64.0 and a height of 1.8, that gives y from 64 to
        // ceil(65.8) = 66. An x span of 3.2 to 3.8 gives 3 to 4.
        for (BlockPos pos : BlockPos.m_121976_(
            (int)Math.floor(targetBox.f_82288_), (int)Math.floor(currentPos.f_82480_), (int)Math.floor(targetBox.f_82290_),
            (int)Math.ceil(targetBox.f_82291_), (int)Math.ceil(currentPos.f_82480_ + player.m_20206_()), (int)Math.ceil(targetBox.f_82293_))) {
            BlockState state = player.f_19853_.m_8055_(pos);
            VoxelShape shape = state.m_60812_(player.f_19853_, pos);
            // Air and blocks with an empty collision shape (water, plants) are skipped, and each
            // other collision shape is compared in block-local space by shifting the box by the
            // negative block position.
            if (!state.m_60795_() && !shape.m_83281_() && shape.m_83215_().m_82381_(
                targetBox.m_82386_(-pos.m_123341_(), -pos.m_123342_(), -pos.m_123343_()))) {
                // One overlapping shape is enough, so the scan stops at the first hit.
                wouldCollide = true;
                break;
            }
        }
        
        // The move happens only on a collision. Open ground is left to normal movement, so the
        // teleport is used only to step into a block.
        if (wouldCollide) {
            // Move player to the target position
            if (player instanceof ServerPlayer serverPlayer) {
                // On a ServerPlayer the move goes through f_8906_.m_9774_ and passes the current
                // m_146908_ and m_146909_ values, so rotation is kept. The y value is the position
                // before the move, not the target's.
                serverPlayer.f_8906_.m_9774_(targetPos.f_82479_, currentPos.f_82480_, targetPos.f_82481_,
                    serverPlayer.m_146908_(), serverPlayer.m_146909_());
            } else {
                // Other players are repositioned directly with m_6034_ at the same x, y and z.
                player.m_6034_(targetPos.f_82479_, currentPos.f_82480_, targetPos.f_82481_);
            }
            
            // Spawn particles
            if (player.f_19853_ instanceof ServerLevel serverLevel) {
                // The particle position is read after the move has been issued, so the particles
                // follow the player's position at that point.
                serverLevel.m_8767_(ParticleTypes.f_123760_,
                    player.m_20185_(), player.m_20186_() + 1, player.m_20189_(),
                    3, 0.3, 0.5, 0.3, 0.02);
            }
        }
    }
}
