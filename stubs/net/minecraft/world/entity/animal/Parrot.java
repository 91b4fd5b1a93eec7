// Stand-in for Minecraft (net.minecraft): plain in-memory mob, no physics.

package net.minecraft.world.entity.animal;

import net.minecraftforge.event.entity.living.AnimalTameEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class Parrot extends ShoulderRidingEntity {

    public Parrot(EntityType<? extends Parrot> type, Level level) {
        super(type, level);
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
}
