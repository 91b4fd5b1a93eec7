// Stand-in for Minecraft (net.minecraft): plain in-memory mob, no physics.

package net.minecraft.world.entity.animal;

import net.minecraft.world.item.DyeColor;
import javax.annotation.Nullable;
import java.util.UUID;
import net.minecraftforge.event.entity.living.AnimalTameEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.level.Level;

public class Wolf extends TamableAnimal {

    public Wolf(EntityType<? extends Wolf> type, Level level) {
        super(type, level);
    }

    /** getBreedOffspring: a new Wolf of the same type. */
    @Override
    public AgeableMob m_142606_(ServerLevel level, AgeableMob partner) {
        return (AgeableMob) this.m_6095_().m_20615_(level);
    }

    /**
     * A player's taming food took (the game rolls for it when fed): posts Forge's AnimalTameEvent
     * and, unless cancelled, the animal becomes the player's. True when tamed.
     */
    public boolean tameBy(Player player) {
        if (this.m_21824_() || MinecraftForge.EVENT_BUS.post(new AnimalTameEvent(this, player))) {
            return false;
        }
        this.m_21828_(player);
        this.m_21573_().m_26573_();
        this.m_6710_(null);
        this.m_21839_(true);
        return true;
    }

    private int remainingPersistentAngerTime;
    @Nullable
    private UUID persistentAngerTarget;

    /** getRemainingPersistentAngerTime */
    public int m_6784_() {
        return this.remainingPersistentAngerTime;
    }

    /** setRemainingPersistentAngerTime */
    public void m_7870_(int ticks) {
        this.remainingPersistentAngerTime = ticks;
    }

    /** getPersistentAngerTarget */
    @Nullable
    public UUID m_6120_() {
        return this.persistentAngerTarget;
    }

    /** setPersistentAngerTarget */
    public void m_6925_(@Nullable UUID target) {
        this.persistentAngerTarget = target;
    }

    /** isAngry */
    public boolean m_21660_() {
        return this.remainingPersistentAngerTime > 0;
    }

    /** stopBeingAngry: forgets the anger, its target and the attacker. */
    public void m_21662_() {
        this.m_6703_(null);
        this.m_6925_(null);
        this.m_6710_(null);
        this.m_7870_(0);
    }

    private DyeColor collarColor = DyeColor.RED;

    /** getCollarColor */
    public DyeColor m_30428_() {
        return this.collarColor;
    }

    /** setCollarColor */
    public void m_30397_(DyeColor color) {
        this.collarColor = color;
    }

    /** getTailAngle: raised when angry, lower the more a tame wolf is hurt. */
    public float m_30427_() {
        if (this.m_21660_()) {
            return 1.5393804F;
        }
        if (this.m_21824_()) {
            return (0.55F - (this.m_21233_() - this.m_21223_()) * 0.02F) * (float) Math.PI;
        }
        return (float) Math.PI / 5.0F;
    }
}
