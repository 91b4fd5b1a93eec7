// Stand-in for Minecraft (net.minecraft): plain in-memory mob, no physics.
package net.minecraft.world.entity;

import java.util.UUID;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

/** An animal that a player can own: tame flag, owner UUID, sitting. */
public abstract class TamableAnimal extends Animal implements OwnableEntity {
    private UUID ownerUUID;
    private boolean tame;
    private boolean orderedToSit;
    private boolean inSittingPose;

    protected TamableAnimal(EntityType<? extends TamableAnimal> type, Level level) {
        super(type, level);
    }

    /** getOwnerUUID */
    @Override
    public UUID m_142504_() {
        return ownerUUID;
    }

    /** setOwnerUUID */
    public void m_21816_(UUID uuid) {
        this.ownerUUID = uuid;
    }

    /** getOwner: the owner when it is a player in this level */
    @Override
    public LivingEntity m_142480_() {
        UUID id = m_142504_();
        return id == null || f_19853_ == null ? null : f_19853_.m_46003_(id);
    }

    /** isTame */
    public boolean m_21824_() {
        return tame;
    }

    /** setTame */
    public void m_7105_(boolean tame) {
        this.tame = tame;
    }

    /** tame: owned by the player from now on */
    public void m_21828_(Player player) {
        m_7105_(true);
        // Minecraft's also fires the tame-animal advancement trigger for a server player.
        m_21816_(player.m_142081_());
    }

    /**
     * A player's taming food took (the game rolls for it when fed): posts Forge's AnimalTameEvent
     * and, unless cancelled, the animal becomes the player's and sits. True when tamed.
     */
    public boolean tameBy(Player player) {
        if (m_21824_() || net.minecraftforge.common.MinecraftForge.EVENT_BUS.post(new net.minecraftforge.event.entity.living.AnimalTameEvent(this, player))) {
            return false;
        }
        m_21828_(player);
        m_21839_(true);
        return true;
    }

    /** setOrderedToSit */
    public void m_21839_(boolean sit) {
        this.orderedToSit = sit;
    }

    /** setInSittingPose */
    public void m_21837_(boolean sitting) {
        this.inSittingPose = sitting;
    }

    /** isAlliedTo: the owner and what the owner is allied to */
    @Override
    public boolean m_7307_(Entity other) {
        if (m_21824_()) {
            LivingEntity owner = m_142480_();
            if (other == owner) {
                return true;
            }
            if (owner != null) {
                return owner.m_7307_(other);
            }
        }
        return super.m_7307_(other);
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        if (ownerUUID != null) {
            tag.m_128362_("Owner", ownerUUID);
        }
        tag.m_128379_("Sitting", orderedToSit);
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        if (tag.m_128403_("Owner")) {
            m_21816_(tag.m_128342_("Owner"));
            m_7105_(true);
        }
        // Sets only the order here; Minecraft's load also sets the sitting pose to match.
        m_21839_(tag.m_128471_("Sitting"));
    }
}
