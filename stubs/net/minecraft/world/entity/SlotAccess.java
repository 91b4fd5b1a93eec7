// Stand-in for Minecraft (net.minecraft): plain in-memory version, no drawing, no physics.
package net.minecraft.world.entity;

import net.minecraft.world.item.ItemStack;

/** Read/write access to one numbered slot of an entity. */
public interface SlotAccess {
    /** NULL: a slot that holds nothing and takes nothing */
    SlotAccess f_147290_ = new SlotAccess() {
        @Override
        public ItemStack m_142196_() {
            return ItemStack.f_41583_;
        }

        @Override
        public boolean m_142104_(ItemStack stack) {
            return false;
        }
    };

    /** get */
    ItemStack m_142196_();

    /** set: false when the slot does not take it */
    boolean m_142104_(ItemStack stack);
}
