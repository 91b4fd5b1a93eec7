// Stand-in for Minecraft (net.minecraft): a thrown projectile that shows an item.

package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

/**
 * Holds no item, unlike Minecraft's, which stores the displayed stack.
 */
public abstract class ThrowableItemProjectile extends ThrowableProjectile {

    protected ThrowableItemProjectile(EntityType<? extends ThrowableItemProjectile> type, Level level) {
        super(type, level);
    }

    protected ThrowableItemProjectile(EntityType<? extends ThrowableItemProjectile> type, LivingEntity shooter, Level level) {
        super(type, shooter, level);
    }
}
