// Stand-in for Minecraft (net.minecraft): a furnace's three slots (input 0, fuel 1, result 2); no smelting runs here.

package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;

public class FurnaceBlockEntity extends BlockEntity implements Container {
    private final ItemStack[] items = new ItemStack[3];

    public FurnaceBlockEntity(BlockPos pos, BlockState state) {
        super(pos, state);
        java.util.Arrays.fill(this.items, ItemStack.f_41583_);
    }

    /** getContainerSize */
    public int m_6643_() {
        return this.items.length;
    }

    /** isEmpty */
    public boolean m_7983_() {
        for (ItemStack stack : this.items) {
            if (!stack.m_41619_()) {
                return false;
            }
        }
        return true;
    }

    /** getItem */
    public ItemStack m_8020_(int slot) {
        return slot >= 0 && slot < this.items.length ? this.items[slot] : ItemStack.f_41583_;
    }

    /** removeItem: takes up to count from the slot. */
    public ItemStack m_7407_(int slot, int count) {
        ItemStack stack = this.m_8020_(slot);
        if (stack.m_41619_() || count <= 0) {
            return ItemStack.f_41583_;
        }
        ItemStack taken = stack.m_41777_();
        taken.m_41764_(Math.min(count, stack.m_41613_()));
        stack.m_41774_(taken.m_41613_());
        if (stack.m_41619_()) {
            this.items[slot] = ItemStack.f_41583_;
        }
        return taken;
    }

    /** setItem */
    public void m_6836_(int slot, ItemStack stack) {
        // A slot out of range is silently ignored in this stub, whereas Minecraft throws.
        if (slot >= 0 && slot < this.items.length) {
            this.items[slot] = stack;
        }
    }

    /** stillValid */
    public boolean m_6542_(Player player) {
        // Always true in this stub, unlike Minecraft, which requires the furnace to still be in
        // place and the player within 8 blocks.
        return true;
    }

    /** clearContent */
    public void m_6211_() {
        java.util.Arrays.fill(this.items, ItemStack.f_41583_);
    }
}
