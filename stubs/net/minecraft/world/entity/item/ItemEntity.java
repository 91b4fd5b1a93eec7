// Stand-in for Minecraft (net.minecraft): an item stack lying in the level, with a pickup delay and an age.

package net.minecraft.world.entity.item;

import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.EntityItemPickupEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraft.world.entity.player.Player;
import java.util.UUID;
import javax.annotation.Nullable;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class ItemEntity extends Entity {
    private ItemStack item = ItemStack.f_41583_;
    private int age;
    private int pickupDelay;
    @Nullable
    private UUID thrower;
    @Nullable
    private UUID owner;

    public ItemEntity(EntityType<? extends ItemEntity> type, Level level) {
        super(type, level);
    }

    public ItemEntity(Level level, double x, double y, double z, ItemStack stack) {
        this(level, x, y, z, stack, level.f_46441_.nextDouble() * 0.2D - 0.1D, 0.2D, level.f_46441_.nextDouble() * 0.2D - 0.1D);
    }

    public ItemEntity(Level level, double x, double y, double z, ItemStack stack, double dx, double dy, double dz) {
        this(EntityType.f_20461_, level);
        this.m_6034_(x, y, z);
        this.m_20334_(dx, dy, dz);
        this.m_32045_(stack);
    }

    /** getItem */
    public ItemStack m_32055_() {
        return this.item;
    }

    /** setItem */
    public void m_32045_(ItemStack stack) {
        this.item = stack;
    }

    /** setPickUpDelay */
    public void m_32010_(int ticks) {
        this.pickupDelay = ticks;
    }

    /** setThrower */
    public void m_32052_(@Nullable UUID thrower) {
        this.thrower = thrower;
    }

    /** getThrower */
    @Nullable
    public UUID m_32057_() {
        return this.thrower;
    }

    /** setOwner: only that player may pick it up while set. */
    public void m_32047_(@Nullable UUID owner) {
        this.owner = owner;
    }

    /** Counts down the pickup delay, ages the item and removes it after five minutes or when emptied. */
    @Override
    public void m_8119_() {
        super.m_8119_();
        if (this.item.m_41619_()) {
            this.m_146870_();
            return;
        }
        if (this.pickupDelay > 0 && this.pickupDelay != 32767) {
            --this.pickupDelay;
        }
        if (this.age != -32768) {
            ++this.age;
        }
        // Fixed 6000 here; Forge's ItemExpireEvent, which can extend the lifespan, is never
        // posted.
        if (this.age >= 6000) {
            this.m_146870_();
        }
    }

    /**
     * playerTouch: once the pickup delay is over (and the item is not someone else's), posts
     * Forge's EntityItemPickupEvent (cancel: it stays; ALLOW: counts as taken without the inventory),
     * moves what fits into the player's inventory, then posts PlayerEvent.ItemPickupEvent with
     * what was taken; an emptied item entity is removed.
     */
    @Override
    public void m_6123_(Player player) {
        if (this.f_19853_.f_46443_ || this.pickupDelay > 0 || this.m_146910_()) {
            return;
        }
        EntityItemPickupEvent pickup = new EntityItemPickupEvent(player, this);
        if (MinecraftForge.EVENT_BUS.post(pickup)) {
            return;
        }
        boolean forced = pickup.getResult() == Event.Result.ALLOW;
        ItemStack stack = this.m_32055_();
        int before = stack.m_41613_();
        ItemStack copy = stack.m_41777_();
        // Unlike Minecraft, the owner lock does not lift in the item's last 200 ticks.
        if (this.owner != null && !this.owner.equals(player.m_142081_())) {
            return;
        }
        if (forced || before <= 0 || player.m_150109_().m_36054_(stack)) {
            copy.m_41764_(copy.m_41613_() - stack.m_41613_());
            // No pickup animation or stat follows, unlike Minecraft.
            MinecraftForge.EVENT_BUS.post(new PlayerEvent.ItemPickupEvent(player, this, copy));
            if (stack.m_41619_()) {
                this.m_146870_();
                stack.m_41764_(before);
            }
        }
    }
}
