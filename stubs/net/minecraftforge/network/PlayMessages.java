// Stand-in for Forge (net.minecraftforge.network): Forge's own play messages (the spawn message of a modded entity).
package net.minecraftforge.network;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.entity.Entity;

public class PlayMessages {
    private PlayMessages() {
    }

    /** What the client needs to create a modded entity: here, the entity itself (one JVM). */
    public static class SpawnEntity implements Packet<Object> {
        private final Entity entity;

        public SpawnEntity(Entity entity) {
            this.entity = entity;
        }

        public Entity getEntity() {
            return entity;
        }
    }
}
