/*
 * Container menu pairing a 15-slot mule container with the player's inventory. The constructor
 * adds 51 slots in a fixed order, and shift-click moves stacks between the mule range and the
 * player range. Closing marks the mule container changed and, when an entity is present, saves
 * through MuleDataHandler.
 */
package net.eltario.familiarsminecraftpack.screen.familiarmulemenu;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.eltario.familiarsminecraftpack.data.MuleDataHandler;
import net.eltario.familiarsminecraftpack.entity.custom.familiars.FamiliarMuleEntity;
import net.eltario.familiarsminecraftpack.screen.ModMenuTypes;

public class FamiliarMuleInventoryMenu extends AbstractContainerMenu {

    private static final int MULE_INV_SLOT_COUNT = 15;
    private final Container muleInventory;
    private final ContainerLevelAccess containerAccess;
    private final FamiliarMuleEntity familiarMuleEntity;

    public FamiliarMuleInventoryMenu(int pContainerId, Inventory pPlayerInventory, FriendlyByteBuf pExtraData) {
        // pExtraData is ignored; the menu gets a fresh empty 15-slot container, f_39287_ access
        // and a null entity, so menus built this way never save on close.
        this(pContainerId, pPlayerInventory, new SimpleContainer(MULE_INV_SLOT_COUNT), ContainerLevelAccess.f_39287_, null);
    }

    public FamiliarMuleInventoryMenu(int pContainerId, Inventory pPlayerInventory, Container muleInventory, ContainerLevelAccess pContainerAccess, FamiliarMuleEntity familiarMuleEntity) {
        super(ModMenuTypes.FAMILIAR_MULE_INVENTORY_MENU.get(), pContainerId);
        this.muleInventory = muleInventory;
        this.containerAccess = pContainerAccess;
        this.familiarMuleEntity = familiarMuleEntity;
        m_38869_(muleInventory, MULE_INV_SLOT_COUNT);

        // Mule inventory slots (5x3 grid = 15 slots)
        for(int row = 0; row < 3; ++row) {
            for (int col = 0; col < 5; ++col) {
                // Menu slots 0 to 14 map onto the mule container in row-major order, e.g. row 1,
                // col 2 is slot 7 at x 77, y 34.
                int slotIndex = col + row * 5;
                int xPos = 8 + 33 + col * 18;
                int yPos = 8 + 8 + row * 18;
                this.m_38897_(new Slot(muleInventory, slotIndex, xPos, yPos));
            }
        }

        // Player inventory slots (9x3 grid)
        for(int row = 0; row < 3; ++row) {
            for(int col = 0; col < 9; ++col) {
                // The +9 skips the hotbar indices, so menu slots 15 to 41 hold player indices 9 to
                // 35, e.g. row 2, col 8 is index 35; the hotbar then becomes slots 42 to 50.
                int slotIndex = col + row * 9 + 9;
                int xPos = 8 - 2 + col * 18;
                int yPos = 84 + row * 18;
                this.m_38897_(new Slot(pPlayerInventory, slotIndex, xPos, yPos));
            }
        }

        // Player hotbar slots
        for(int col = 0; col < 9; ++col) {
            int xPos = 8 - 2 + col * 18;
            int yPos = 142;
            this.m_38897_(new Slot(pPlayerInventory, col, xPos, yPos));
        }
    }

    private static final int PLAYER_INV_SLOT_COUNT = 36;
    private static final int TOTAL_SLOTS = MULE_INV_SLOT_COUNT + PLAYER_INV_SLOT_COUNT;

    @Override
    public boolean m_6875_(Player pPlayer) {
        return this.muleInventory.m_6542_(pPlayer);
    }
    @Override
    public ItemStack m_7648_(Player pPlayer, int pIndex) {
        ItemStack itemstack = ItemStack.f_41583_;
        Slot slot = this.f_38839_.get(pIndex);

        if (slot != null && slot.m_6657_()) {
            ItemStack stackInSlot = slot.m_7993_();
            // The copy taken before merging is what gets returned, not the remainder left in the
            // slot.
            itemstack = stackInSlot.m_41777_();

            if (pIndex < MULE_INV_SLOT_COUNT) {
                // Moving from mule inventory to player inventory
                if (!this.m_38903_(stackInSlot, MULE_INV_SLOT_COUNT, MULE_INV_SLOT_COUNT + PLAYER_INV_SLOT_COUNT, true)) {
                    return ItemStack.f_41583_;
                }
            } else {
                // Moving from player inventory to mule inventory
                if (!this.m_38903_(stackInSlot, 0, MULE_INV_SLOT_COUNT, false)) {
                    return ItemStack.f_41583_;
                }
            }

            // stackInSlot is checked after the merge because the merge may have reduced it.
            if (stackInSlot.m_41619_()) {
                slot.m_5852_(ItemStack.f_41583_);
            } else {
                slot.m_6654_();
            }
        }

        // This is also reached when the slot held nothing, so every call that doesn't return early
        // marks the mule container.
        this.muleInventory.m_6596_();
        return itemstack;
    }

    @Override
    public void m_6877_(Player pPlayer) {
        super.m_6877_(pPlayer);
        this.muleInventory.m_6596_();
        // Both the f_46443_ test and the ServerPlayer check must pass, and the null check skips
        // menus built by the extra-data constructor.
        if (!pPlayer.f_19853_.f_46443_ && pPlayer instanceof ServerPlayer serverPlayer) {
            if (this.familiarMuleEntity != null) {
                MuleDataHandler.saveMuleMenuData(serverPlayer, this.familiarMuleEntity);
            }
        }
    }
}
