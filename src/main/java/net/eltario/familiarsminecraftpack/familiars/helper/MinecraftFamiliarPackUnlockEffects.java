/*
 * Server-side helpers for familiar transitions. transformEntityToFamiliar removes a target entity
 * and plays particles and a sound at the spot it occupied. onEntityTick is registered on the Forge
 * event bus and runs on each living-entity update. It pins any entity whose persistent data sets
 * LockPosition back to the block stored in SpawnX, SpawnY and SpawnZ. The two methods share no
 * state, and the lock depends on other code writing those four keys.
 */
package net.eltario.familiarsminecraftpack.familiars.helper;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "familiarsminecraftpack")
public class MinecraftFamiliarPackUnlockEffects {

    public static void transformEntityToFamiliar(Player player, Entity targetEntity) {
        // Returns before the entity is touched when the level's m_5776_ check is true; past this
        // point the level is cast to ServerLevel.
        if (player.f_19853_.m_5776_()) {
            return;
        }

        // The position is read before m_146870_ so that the particles and sound still play where
        // the entity stood.
        Vec3 entityPos = targetEntity.m_20182_();

        targetEntity.m_146870_();

        ((ServerLevel) player.f_19853_).m_8767_(
            ParticleTypes.f_123759_,
            entityPos.f_82479_,                 // x
            entityPos.f_82480_ + 0.5,           // y (center)
            entityPos.f_82481_,                 // z
            15,                                 // count
            0.3, 0.3, 0.3,                      // spread x, y, z
            0.05                                // speed
        );

        player.f_19853_.m_6263_(
            null,
            entityPos.f_82479_,                 // x
            entityPos.f_82480_,                 // y
            entityPos.f_82481_,                 // z
            SoundEvents.f_12052_,
            SoundSource.NEUTRAL,
            1.0f,                               // volume
            1.0f                                // pitch
        );
    }

    @SubscribeEvent
    public static void onEntityTick(LivingEvent.LivingUpdateEvent event) {
        LivingEntity entity = event.getEntityLiving();

        if (entity == null) return;

        if (entity.getPersistentData().m_128471_("LockPosition")) {
            int x = entity.getPersistentData().m_128451_("SpawnX");
            int y = entity.getPersistentData().m_128451_("SpawnY");
            int z = entity.getPersistentData().m_128451_("SpawnZ");

            // Only whole block coordinates are compared, so movement inside the stored block is
            // allowed and only leaving it triggers a reset.
            if (entity.m_142538_().m_123341_() != x
                    || entity.m_142538_().m_123342_() != y
                    || entity.m_142538_().m_123343_() != z) {

                // Adding 0.5 to x and z puts the entity at the block's centre, so SpawnX 10 gives
                // x 10.5; zeroing motion next stops it from sliding straight back out.
                entity.m_6021_(x + 0.5, y, z + 0.5);
                entity.m_20334_(0.0, 0.0, 0.0);
            }
        }
    }
}
