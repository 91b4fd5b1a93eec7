// Stand-in for Minecraft (net.minecraft): plain in-memory mob, no physics.

package net.minecraft.world.entity.monster.piglin;

import net.minecraft.world.item.TieredItem;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;

public abstract class AbstractPiglin extends Monster {

    protected AbstractPiglin(EntityType<? extends AbstractPiglin> type, Level level) {
        super(type, level);
    }

    private boolean immuneToZombification;

    /** getArmPose */
    public abstract PiglinArmPose m_6389_();

    /** setImmuneToZombification */
    public void m_34670_(boolean immune) {
        this.immuneToZombification = immune;
    }

    /** isImmuneToZombification */
    public boolean m_34667_() {
        return this.immuneToZombification;
    }

    /** isConverting: turning into a zombified piglin (outside the nether, after a while); never here. */
    public boolean m_34666_() {
        // Ignores the immunity flag; Minecraft also needs a non-piglin-safe dimension.
        return false;
    }

    /** isHoldingMeleeWeapon: a sword or axe (a tiered tool) in the main hand. */
    public boolean m_34668_() {
        return this.m_21205_().m_41720_() instanceof TieredItem;
    }
}
