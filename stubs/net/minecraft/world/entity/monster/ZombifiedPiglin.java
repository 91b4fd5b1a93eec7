// Stand-in for Minecraft (net.minecraft): plain in-memory mob, no physics.

package net.minecraft.world.entity.monster;

import javax.annotation.Nullable;
import java.util.UUID;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class ZombifiedPiglin extends Zombie {

    public ZombifiedPiglin(EntityType<? extends ZombifiedPiglin> type, Level level) {
        super(type, level);
    }

    private int remainingPersistentAngerTime;
    @Nullable
    private UUID persistentAngerTarget;

    /** setRemainingPersistentAngerTime */
    public void m_7870_(int ticks) {
        this.remainingPersistentAngerTime = ticks;
    }

    /** setPersistentAngerTarget */
    public void m_6925_(@Nullable UUID target) {
        this.persistentAngerTarget = target;
    }

    /** stopBeingAngry: forgets the anger, its target and the attacker. */
    public void m_21662_() {
        this.m_6703_(null);
        this.m_6925_(null);
        this.m_6710_(null);
        this.m_7870_(0);
    }
}
