// Stand-in for Minecraft (net.minecraft): plain in-memory mob, no physics.

package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class EnderMan extends Monster {

    public EnderMan(EntityType<? extends EnderMan> type, Level level) {
        super(type, level);
    }

    /**
     * An enderman teleporting itself (the game does this at random, in water or when hit): Forge's
     * EntityTeleportEvent.EnderEntity, then (unless cancelled) it moves there. True when it moved.
     */
    public boolean teleport(double x, double y, double z) {
        if (net.minecraftforge.common.MinecraftForge.EVENT_BUS.post(new net.minecraftforge.event.entity.EntityTeleportEvent.EnderEntity(this))) {
            return false;
        }
        // No solid, dry ground check, unlike Minecraft.
        m_6021_(x, y, z);
        return true;
    }

    private int remainingPersistentAngerTime;

    /** isAngry */
    public boolean m_21660_() {
        return this.remainingPersistentAngerTime > 0;
    }

    private boolean beingStaredAt;

    /** setBeingStaredAt */
    public void m_32533_() {
        this.beingStaredAt = true;
    }
}
