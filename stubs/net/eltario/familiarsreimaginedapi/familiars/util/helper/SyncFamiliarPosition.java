// Stand-in for the familiars API (the mod that loads this one): keeps a familiar at its offset from its owner: the offset is turned with the owner's body yaw (x to the side, z behind), y is the height above the owner's feet.
package net.eltario.familiarsreimaginedapi.familiars.util.helper;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

public class SyncFamiliarPosition {
    public void updatePositionRelativeToPlayer(Entity familiar, Player player, double xOffset, double yOffset, double zOffset) {
        Vec3 target = targetPosition(player, xOffset, yOffset, zOffset);
        familiar.m_6034_(target.f_82479_, target.f_82480_, target.f_82481_);
        familiar.m_20256_(Vec3.f_82478_);
        familiar.m_146922_(player.m_146908_());
    }

    /** Where a familiar with these offsets stands for this owner. */
    public static Vec3 targetPosition(Player player, double xOffset, double yOffset, double zOffset) {
        double yawRad = Math.toRadians(player.m_146908_());
        double sin = Math.sin(yawRad);
        double cos = Math.cos(yawRad);
        // Yaw 0 looks towards +z: forward is (-sin, cos), right is (-cos, -sin), behind is (sin, -cos).
        double dx = xOffset * -cos + zOffset * sin;
        double dz = xOffset * -sin + zOffset * -cos;
        Vec3 pos = player.m_20182_();
        return new Vec3(pos.f_82479_ + dx, pos.f_82480_ + yOffset, pos.f_82481_ + dz);
    }
}
