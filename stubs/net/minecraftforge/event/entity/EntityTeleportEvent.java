// Stand-in for Forge (net.minecraftforge.event.entity): posted before an entity teleports; cancel keeps it in place.
package net.minecraftforge.event.entity;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.eventbus.api.Cancelable;

@Cancelable
public class EntityTeleportEvent extends EntityEvent {
    /**
     * No target position is kept, unlike Forge's getTargetX, getTargetY and getTargetZ.
     */
    public EntityTeleportEvent(Entity entity) {
        super(entity);
    }

    /** An enderman, shulker or other living entity teleporting itself. */
    @Cancelable
    public static class EnderEntity extends EntityTeleportEvent {
        public EnderEntity(LivingEntity entity) {
            super(entity);
        }
    }

    /** A player hit by its own thrown ender pearl's landing; cancel keeps it in place and unharmed. */
    @Cancelable
    public static class EnderPearl extends EntityTeleportEvent {
        public EnderPearl(ServerPlayer entity) {
            super(entity);
        }
    }
}
