// Stand-in for Forge (net.minecraftforge.common.util): decides where an entity lands when it changes dimension.
package net.minecraftforge.common.util;

import java.util.function.Function;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;

public interface ITeleporter {
    /**
     * Places the entity in {@code destWorld}. {@code repositionEntity} moves it there (true: to the
     * default spot, false: keeping its coordinates) and returns the entity in the new level.
     */
    default Entity placeEntity(Entity entity, ServerLevel currentWorld, ServerLevel destWorld, float yaw, Function<Boolean, Entity> repositionEntity) {
        return repositionEntity.apply(true);
    }
}
