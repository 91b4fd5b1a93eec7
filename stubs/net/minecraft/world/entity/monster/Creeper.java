// Stand-in for Minecraft (net.minecraft): plain in-memory mob, no physics.

package net.minecraft.world.entity.monster;

import net.minecraft.world.level.Explosion;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class Creeper extends Monster {

    public Creeper(EntityType<? extends Creeper> type, Level level) {
        super(type, level);
    }

    private int swellDir = -1;
    private int swell;
    private int oldSwell;
    private final int maxSwell = 30;
    private final int explosionRadius = 3;

    /** setSwellDir */
    public void m_32283_(int dir) {
        this.swellDir = dir;
    }

    /** getSwelling: how far the fuse has burned (0..1). */
    public float m_32320_(float partialTicks) {
        return (this.oldSwell + (this.swell - this.oldSwell) * partialTicks) / (float) (this.maxSwell - 2);
    }

    /** Swells by its direction each tick and explodes when the fuse is full. */
    @Override
    public void m_8119_() {
        if (this.m_6084_()) {
            this.oldSwell = this.swell;
            this.swell = Math.max(0, this.swell + this.swellDir);
            if (this.swell >= this.maxSwell) {
                this.swell = this.maxSwell;
                this.explodeCreeper();
            }
        }
        super.m_8119_();
    }

    /** explodeCreeper */
    private void explodeCreeper() {
        if (!this.f_19853_.f_46443_) {
            // Unlike Minecraft: never breaks blocks, no doubled blast when charged, no lingering
            // effect cloud.
            this.f_19853_.m_46518_(this, this.m_20185_(), this.m_20186_(), this.m_20189_(), (float) this.explosionRadius, false, Explosion.BlockInteraction.NONE);
            this.m_146870_();
        }
    }

    private boolean ignited;

    /** ignite: lit (by flint and steel or a command); it swells to the blast from now on. */
    public void m_32312_() {
        this.ignited = true;
        this.swellDir = 1;
    }
}
