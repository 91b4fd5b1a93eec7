// Stand-in for Minecraft (net.minecraft): plain in-memory version, no drawing, no physics.
package net.minecraft.world.level;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;

/** A spawner's logic: which entity kind it spawns. */
public class BaseSpawner {
    private EntityType<?> entityType;
    private Entity displayEntity;

    public BaseSpawner() {
    }

    /** setEntityId: the kind it spawns (as a spawn egg used on it sets it). */
    public void m_45462_(EntityType<?> type) {
        this.entityType = type;
        this.displayEntity = null;
    }

    /** getOrCreateDisplayEntity: one entity of the spawned kind, made once */
    public Entity m_151314_(Level level) {
        if (displayEntity == null && entityType != null) {
            displayEntity = entityType.m_20615_(level);
        }
        return displayEntity;
    }
}
