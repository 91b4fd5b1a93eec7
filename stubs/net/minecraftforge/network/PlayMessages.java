// Stand-in for Forge (net.minecraftforge.network): Forge's own play messages (the spawn message of a modded entity).
package net.minecraftforge.network;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.entity.Entity;

public class PlayMessages {
    private PlayMessages() {
    }

    /** Tells the client to create a modded entity; in one JVM the client already shares the entity, so it carries nothing. */
    public static class SpawnEntity implements Packet<Object> {
        /**
         * The entity is ignored here, while Forge's message carries its spawn data.
         */
        public SpawnEntity(Entity entity) {
        }
    }
}
