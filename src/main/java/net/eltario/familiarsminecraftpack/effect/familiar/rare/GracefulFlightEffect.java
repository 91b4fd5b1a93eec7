/*
 * Turns slow falling into a controllable glide: the base class is asked for slow fall at amplifier
 * 0, and m_6742_ reshapes the player's motion each time it runs on the server. Sneaking is tracked
 * as an edge through a persistent boolean stored under familiar_parrot. Only the first airborne
 * call of a sneak can flap, and flaps are rate-limited by a persistent lastFlapTime. Holding sneak
 * speeds the descent and releasing it caps the fall. Each flap sends a FlapSyncPacket to the
 * player's client and plays a sound with particles, while being grounded or underwater clears the
 * stored sneak flag.
 */
package net.eltario.familiarsminecraftpack.effect.familiar.rare;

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
import net.eltario.factory.EffectCreationFactory;
import net.eltario.factory.FamiliarDataFactory;
import net.eltario.factory.MethodCreationFactory;
import net.eltario.factory.MobEffectFactory;
import net.eltario.factory.PersistentDataFactory;
import net.eltario.familiarsminecraftpack.network.ModNetworking;
import net.eltario.familiarsminecraftpack.network.ability.hotkey.FlapSyncPacket;

@Mod.EventBusSubscriber(modid = "familiarsminecraftpack")
public class GracefulFlightEffect extends MobEffectFactory {

    /**
     * Together with MAX_DESCENT_SPEED this shapes a held-sneak dive: each call subtracts 0.12 from
     * the f_82480_ component of the motion, but never goes below -1.0.
     */
    private static final double DESCENT_ACCELERATION = 0.12;
    private static final double MAX_DESCENT_SPEED = -1.0;
    /**
     * Counted in the units returned by m_46467_ on the player's level, and compared against the
     * stored lastFlapTime.
     */
    private static final int FLAP_COOLDOWN = 5;
    public static final double FLAP_STRENGTH = 0.3;
    private static final String PREVIOUS_SNEAK_STATE_KEY = "previousSneakState";
    
    public GracefulFlightEffect(MobEffectCategory category, int color, ResourceLocation icon, int textColor) {
        super(category, color, icon, textColor);
    }
    
    @Override
    protected String getEffectRegistryName() {
        return "familiarsminecraftpack:graceful_flight";
    }
    
    @Override
    protected boolean hasSlowFall() {
        return true;
    }
    
    @Override
    protected int getSlowFallAmplifier(int globalAmplifier) {
        return 0;
    }
    
    /**
     * Namespace for the persistent values this effect keeps on the player, shared by the sneak
     * flag and lastFlapTime.
     */
    private static final ResourceLocation FAMILIAR_ID = new ResourceLocation("familiarsminecraftpack", "familiar_parrot");
    private static final float FLAP_SOUND_VOLUME = 0.5f;
    private static final float FLAP_SOUND_PITCH = 1.2f;
    
    @Override
    public void m_6742_(LivingEntity entity, int amplifier) {
        super.m_6742_(entity, amplifier);
        if (entity instanceof Player player) {
            if (MethodCreationFactory.isClientSide(player)) return;
            if (!FamiliarDataFactory.zInitializePreemptiveAbilityChecks(player, "gracefulFlight")) return;
            
            UUID playerUuid = player.m_142081_();
            int currentTick = player.f_19797_;
            if (EffectCreationFactory.shouldSpawnEnvironmentalParticle(playerUuid, currentTick)) {
                EffectCreationFactory.spawnEnvironmentalParticle(player, ParticleTypes.f_123790_);
                EffectCreationFactory.scheduleNextEnvironmentalParticle(playerUuid, currentTick);
            }
            
            ServerLevel serverLevel = MethodCreationFactory.getServerLevel(player);
            if (serverLevel == null) return;
            
            // Players that are grounded or underwater skip all glide logic and fall through to the
            // else branch.
            boolean isAirborne = !MethodCreationFactory.isEntityGrounded(player) && !MethodCreationFactory.isEntityUnderwater(player);
            if (isAirborne) {
                boolean isCurrentlySneaking = MethodCreationFactory.isPlayerSneaking(player);
                
                // Get previous sneaking state from persistent data
                boolean wasPreviouslySneaking = PersistentDataFactory.getPersistentBoolean(player, FAMILIAR_ID, PREVIOUS_SNEAK_STATE_KEY, false);
                // Edge detection: true only when the flag stored by the previous call was false,
                // so holding sneak gives at most one flap per press.
                boolean justStartedSneaking = isCurrentlySneaking && !wasPreviouslySneaking;
                
                // Update sneaking state in persistent data
                PersistentDataFactory.setPersistentBoolean(player, FAMILIAR_ID, PREVIOUS_SNEAK_STATE_KEY, isCurrentlySneaking);
                
                long currentTime = player.f_19853_.m_46467_();
                long lastFlapTime = PersistentDataFactory.getPersistentLong(player, FAMILIAR_ID, "lastFlapTime", 0L);
                // Example: lastFlapTime 100 and currentTime 104 give 4, under FLAP_COOLDOWN 5, so
                // there is no flap; at 105 a flap is allowed. The default of 0 lets the first flap
                // through once currentTime reaches 5.
                boolean canFlap = (currentTime - lastFlapTime) >= FLAP_COOLDOWN;
                
                // Send sync packet to client when player initially sneaks
                if (player instanceof ServerPlayer serverPlayer && justStartedSneaking && canFlap && player.m_20184_().f_82480_ < 0) {
                    // Send packet to synchronize flap state to the client
                    ModNetworking.INSTANCE.sendTo(
                            new FlapSyncPacket(),
                            serverPlayer.f_8906_.m_6198_(),
                            NetworkDirection.PLAY_TO_CLIENT
                    );
                }
                
                Vec3 motion = player.m_20184_();
                
                // A flap needs a fresh press, an elapsed cooldown and a negative f_82480_. It
                // replaces that component with FLAP_STRENGTH 0.3 and keeps the other two.
                if (justStartedSneaking && canFlap && motion.f_82480_ < 0) {
                    player.m_20334_(motion.f_82479_, FLAP_STRENGTH, motion.f_82481_);
                    PersistentDataFactory.setPersistentLong(player, FAMILIAR_ID, "lastFlapTime", currentTime);
                    createFlapEffects(player, serverLevel);
                } else if (isCurrentlySneaking && !justStartedSneaking) {
                    double newY = Math.max(motion.f_82480_ - DESCENT_ACCELERATION, MAX_DESCENT_SPEED);
                    player.m_20334_(motion.f_82479_, newY, motion.f_82481_);
                } else if (!isCurrentlySneaking && motion.f_82480_ < 0) {
                    player.m_20334_(motion.f_82479_, Math.max(motion.f_82480_, -0.1), motion.f_82481_);
                    player.f_19789_ = 0.0f;
                }
            } else {
                // Because the flag is reset here, a sneak still held when the player leaves the
                // ground counts as a new press on the first airborne call.
                PersistentDataFactory.setPersistentBoolean(player, FAMILIAR_ID, PREVIOUS_SNEAK_STATE_KEY, false);
            }
        }
    }
    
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
     * Called only after a successful flap. It spawns six particles 0.3 above m_20186_, with
     * offsets 0.2, 0.1 and 0.2 and a final argument of 0.02.
     */
    private void createFlapEffects(Player player, ServerLevel serverLevel) {
        MethodCreationFactory.playSound(player, SoundEvents.f_12191_, FLAP_SOUND_VOLUME, FLAP_SOUND_PITCH);
        serverLevel.m_8767_(ParticleTypes.f_123796_, player.m_20185_(), player.m_20186_() + 0.3, player.m_20189_(), 6, 0.2, 0.1, 0.2, 0.02);
    }
}
