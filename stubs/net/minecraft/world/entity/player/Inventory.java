// Stand-in for Minecraft (net.minecraft): plain in-memory version, no drawing, no physics.
package net.minecraft.world.entity.player;

import java.util.List;
import net.minecraft.core.NonNullList;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

/**
 * A player's inventory: 36 main slots (0-8 the hotbar), 4 armour slots, 1 offhand slot; container
 * slots number them in that order.
 */
public class Inventory implements Container {
    /** items */
    public final NonNullList<ItemStack> f_35974_ = NonNullList.m_122780_(36, ItemStack.f_41583_);
    /** armor */
    public final NonNullList<ItemStack> f_35975_ = NonNullList.m_122780_(4, ItemStack.f_41583_);
    /** offhand */
    public final NonNullList<ItemStack> f_35976_ = NonNullList.m_122780_(1, ItemStack.f_41583_);
    /** selected hotbar slot */
    public int f_35977_;
    /** player */
    public final Player f_35978_;
    /**
     * Container slots are resolved by walking the main, armour and offhand lists in this order, so
     * slot 36 is the first armour slot and slot 40 is the offhand.
     */
    private final List<NonNullList<ItemStack>> compartments = List.of(f_35974_, f_35975_, f_35976_);

    public Inventory(Player player) {
        this.f_35978_ = player;
    }

    /** getSelected */
    public ItemStack m_36056_() {
        return f_35977_ >= 0 && f_35977_ < 9 ? f_35974_.get(f_35977_) : ItemStack.f_41583_;
    }

    private static boolean sameKind(ItemStack a, ItemStack b) {
        return ItemStack.m_41656_(a, b) && ItemStack.m_41658_(a, b);
    }

    /** findSlotMatchingItem: the first main slot with the same item and tag, or -1 */
    public int m_36030_(ItemStack stack) {
        for (int i = 0; i < f_35974_.size(); i++) {
            if (!f_35974_.get(i).m_41619_() && sameKind(stack, f_35974_.get(i))) {
                return i;
            }
        }
        return -1;
    }

    /** contains(stack): any slot holds the same item and tag */
    public boolean m_36063_(ItemStack stack) {
        for (List<ItemStack> list : compartments) {
            for (ItemStack s : list) {
                if (!s.m_41619_() && sameKind(s, stack)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** getFreeSlot */
    public int m_36050_() {
        for (int i = 0; i < f_35974_.size(); i++) {
            if (f_35974_.get(i).m_41619_()) {
                return i;
            }
        }
        return -1;
    }

    /**
     * add: merges into stacks of the same kind, then fills free slots; the stack given shrinks by
     * what went in. True when all of it went in.
     */
    public boolean m_36054_(ItemStack stack) {
        // Stacks are merged and then free main slots filled in plain index order. Minecraft's add
        // first tops up the selected slot and the offhand, sends damaged items straight to a free
        // slot, and in creative mode empties the stack and returns true when it does not fit.
        if (stack.m_41619_()) {
            return false;
        }
        for (int i = 0; i < f_35974_.size() && !stack.m_41619_(); i++) {
            ItemStack s = f_35974_.get(i);
            if (!s.m_41619_() && sameKind(s, stack) && s.m_41753_()) {
                int move = Math.min(stack.m_41613_(), Math.min(m_6893_(), s.m_41741_()) - s.m_41613_());
                if (move > 0) {
                    s.m_41769_(move);
                    stack.m_41774_(move);
                }
            }
        }
        while (!stack.m_41619_()) {
            int free = m_36050_();
            if (free < 0) {
                return false;
            }
            int move = Math.min(stack.m_41613_(), stack.m_41741_());
            ItemStack put = stack.m_41777_();
            put.m_41764_(move);
            f_35974_.set(free, put);
            stack.m_41774_(move);
        }
        return true;
    }

    @Override
    public int m_6643_() {
        return f_35974_.size() + f_35975_.size() + f_35976_.size();
    }

    @Override
    public boolean m_7983_() {
        for (List<ItemStack> list : compartments) {
            for (ItemStack s : list) {
                if (!s.m_41619_()) {
                    return false;
                }
            }
        }
        return true;
    }

    private NonNullList<ItemStack> listFor(int slot) {
        int i = slot;
        for (NonNullList<ItemStack> list : compartments) {
            if (i < list.size()) {
                return list;
            }
            i -= list.size();
        }
        return null;
    }

    private int indexIn(int slot) {
        int i = slot;
        for (NonNullList<ItemStack> list : compartments) {
            if (i < list.size()) {
                return i;
            }
            i -= list.size();
        }
        return -1;
    }

    @Override
    public ItemStack m_8020_(int slot) {
        NonNullList<ItemStack> list = slot < 0 ? null : listFor(slot);
        return list == null ? ItemStack.f_41583_ : list.get(indexIn(slot));
    }

    @Override
    public ItemStack m_7407_(int slot, int count) {
        NonNullList<ItemStack> list = slot < 0 ? null : listFor(slot);
        if (list == null) {
            return ItemStack.f_41583_;
        }
        int i = indexIn(slot);
        ItemStack s = list.get(i);
        if (s.m_41619_() || count <= 0) {
            return ItemStack.f_41583_;
        }
        ItemStack taken = s.m_41777_();
        taken.m_41764_(Math.min(count, s.m_41613_()));
        s.m_41774_(taken.m_41613_());
        if (s.m_41619_()) {
            list.set(i, ItemStack.f_41583_);
        }
        return taken;
    }

    @Override
    public void m_6836_(int slot, ItemStack stack) {
        NonNullList<ItemStack> list = slot < 0 ? null : listFor(slot);
        if (list != null) {
            list.set(indexIn(slot), stack == null ? ItemStack.f_41583_ : stack);
        }
    }

    /**
     * Minecraft counts changes here, but this stub keeps no count.
     */
    @Override
    public void m_6596_() {
    }

    @Override
    public boolean m_6542_(Player player) {
        return !f_35978_.m_146910_() && player.m_20280_(f_35978_) <= 64.0;
    }

    @Override
    public void m_6211_() {
        for (NonNullList<ItemStack> list : compartments) {
            list.clear();
        }
    }
}
