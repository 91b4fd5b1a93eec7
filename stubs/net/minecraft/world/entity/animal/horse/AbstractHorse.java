// Stand-in for Minecraft (net.minecraft): plain in-memory mob, no physics.

package net.minecraft.world.entity.animal.horse;

import net.minecraft.sounds.SoundSource;
import javax.annotation.Nullable;
import java.util.UUID;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.AnimalTameEvent;

public abstract class AbstractHorse extends Animal {

    protected AbstractHorse(EntityType<? extends AbstractHorse> type, Level level) {
        super(type, level);
    }

    @Nullable
    private UUID ownerUUID;
    private boolean tamed;
    private boolean saddled;

    /** getOwnerUUID */
    @Nullable
    public UUID m_30615_() {
        return this.ownerUUID;
    }

    /** setOwnerUUID */
    public void m_30586_(@Nullable UUID owner) {
        this.ownerUUID = owner;
    }

    /** setTamed */
    public void m_30651_(boolean tamed) {
        this.tamed = tamed;
    }

    /**
     * A rider wore its temper down (the game does this while a player rides it): posts Forge's
     * AnimalTameEvent and, unless cancelled, the player becomes its owner. True when tamed.
     */
    public boolean tameBy(Player player) {
        if (this.tamed || MinecraftForge.EVENT_BUS.post(new AnimalTameEvent(this, player))) {
            return false;
        }
        // Unlike Minecraft's tameWithName, no tame advancement is granted and no hearts are shown.
        this.m_30586_(player.m_142081_());
        this.m_30651_(true);
        return true;
    }

    /** equipSaddle (the sound source is ignored: no sound plays here) */
    public void m_5853_(@Nullable SoundSource source) {
        this.saddled = true;
    }
}
