// Stand-in for Minecraft (net.minecraft): a menu: its type, id and slots; moving stacks between slots.

package net.minecraft.world.inventory;

import java.util.ArrayList;
import java.util.List;
import javax.annotation.Nullable;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public abstract class AbstractContainerMenu {
    /** slots */
    public final List<Slot> f_38839_ = new ArrayList<>();
    /** containerId */
    public final int f_38840_;
    @Nullable
    private final MenuType<?> menuType;

    protected AbstractContainerMenu(@Nullable MenuType<?> menuType, int containerId) {
        this.menuType = menuType;
        this.f_38840_ = containerId;
    }

    /** getType */
    public MenuType<?> m_6772_() {
        if (this.menuType == null) {
            throw new UnsupportedOperationException("Unable to construct this menu by type");
        }
        return this.menuType;
    }

    /** checkContainerSize: the container must hold at least that many slots. */
    protected static void m_38869_(Container container, int minSize) {
        int size = container.m_6643_();
        if (size < minSize) {
            throw new IllegalArgumentException("Container size " + size + " is smaller than expected " + minSize);
        }
    }

    /** addSlot */
    protected Slot m_38897_(Slot slot) {
        // The game also records an empty last-seen copy and an empty remote copy of each slot for
        // syncing, but this stub keeps only the slot list.
        slot.f_40219_ = this.f_38839_.size();
        this.f_38839_.add(slot);
        return slot;
    }

    /** stillValid */
    public abstract boolean m_6875_(Player player);

    /** quickMoveStack */
    public ItemStack m_7648_(Player player, int index) {
        return this.f_38839_.get(index).m_7993_();
    }

    /** removed: the menu was closed. */
    public void m_6877_(Player player) {
    }

    /**
     * moveItemStackTo: merges the stack into slots [start, end) (backwards if reverse), first onto
     * matching stacks, then into empty slots; the stack shrinks by what moved. True if anything moved.
     */
    protected boolean m_38903_(ItemStack stack, int start, int end, boolean reverse) {
        boolean moved = false;
        if (stack.m_41753_()) {
            int i = reverse ? end - 1 : start;
            while (!stack.m_41619_() && (reverse ? i >= start : i < end)) {
                Slot slot = this.f_38839_.get(i);
                ItemStack there = slot.m_7993_();
                if (!there.m_41619_() && ItemStack.m_41656_(stack, there) && ItemStack.m_41658_(stack, there)) {
                    int max = Math.min(slot.m_5866_(stack), stack.m_41741_());
                    int total = there.m_41613_() + stack.m_41613_();
                    if (total <= max) {
                        stack.m_41764_(0);
                        there.m_41764_(total);
                        slot.m_6654_();
                        moved = true;
                    } else if (there.m_41613_() < max) {
                        stack.m_41774_(max - there.m_41613_());
                        there.m_41764_(max);
                        slot.m_6654_();
                        moved = true;
                    }
                }
                i += reverse ? -1 : 1;
            }
        }
        if (!stack.m_41619_()) {
            int i = reverse ? end - 1 : start;
            while (reverse ? i >= start : i < end) {
                Slot slot = this.f_38839_.get(i);
                if (slot.m_7993_().m_41619_() && slot.m_5857_(stack)) {
                    int put = Math.min(stack.m_41613_(), slot.m_5866_(stack));
                    ItemStack placed = stack.m_41777_();
                    placed.m_41764_(put);
                    stack.m_41774_(put);
                    slot.m_5852_(placed);
                    moved = true;
                    break;
                }
                i += reverse ? -1 : 1;
            }
        }
        return moved;
    }
}
