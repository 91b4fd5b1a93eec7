/*
 * Keeps a familiar mule's items across saves, logins and removal by copying its inventory slots
 * into NBT and back. Each occupied slot becomes a compound holding the stack's data plus a "Slot"
 * byte, and restoring puts each stack back into the slot that byte names. The player's persistent
 * data under FamiliarMuleInventory holds a nested compound in one of two layouts. loadData and
 * onSaveData put the list under FamiliarMuleInventory again, while saveMuleMenuData and onRemove
 * put it under "Items". onSetup accepts either layout, but saveData's fallback and onDataLoaded,
 * through loadData, read only the FamiliarMuleInventory one.
 */
package net.eltario.minecraftfamiliarspack.data;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.eltario.familiarsreimaginedapi.familiars.api.FamiliarRegistryAPI;
import net.eltario.familiarsreimaginedapi.familiars.util.interfaces.IFamiliarDataHandler;
import net.eltario.familiarsreimaginedapi.familiars.util.interfaces.IFamiliarEntityHandler;
import net.eltario.familiarsreimaginedapi.familiars.util.interfaces.IFamiliarLoginHandler;
import net.eltario.familiarsreimaginedapi.familiars.util.interfaces.IFamiliarLogoutHandler;
import net.eltario.minecraftfamiliarspack.entity.custom.familiars.FamiliarMuleEntity;

public class MuleDataHandler implements IFamiliarDataHandler, IFamiliarEntityHandler, IFamiliarLoginHandler, IFamiliarLogoutHandler {
    
    /**
     * Used both as the persistent-data key and as the list key inside the nested compound and
     * inside the tags given to saveData and loadData.
     */
    private static final String INVENTORY_KEY = "FamiliarMuleInventory";
    
    @Override
    public void saveData(ServerPlayer player, CompoundTag tag) {
        // With a live mule the tag is filled from its current inventory. Otherwise the copy last
        // stored in persistent data is forwarded, and if there is none the tag gets no key.
        FamiliarMuleEntity mule = (FamiliarMuleEntity) FamiliarRegistryAPI.getSpecificFamiliarEntity(
            player.m_142081_(), 
            FamiliarMuleEntity.class
        );
        
        if (mule != null) {
            ListTag itemsList = new ListTag();
            
            // Empty slots are skipped, but a mule holding nothing still writes an empty list. The
            // index is cast to a byte, so slot 200 is stored as -56 and read back as 200 by the &
            // 255 in the restore code.
            for(int slot = 0; slot < mule.getInventory().m_6643_(); ++slot) {
                ItemStack stack = mule.getInventory().m_8020_(slot);
                if (!stack.m_41619_()) {
                    CompoundTag itemTag = new CompoundTag();
                    itemTag.m_128344_("Slot", (byte)slot);
                    stack.m_41739_(itemTag);
                    itemsList.add(itemTag);
                }
            }
            
            tag.m_128365_(INVENTORY_KEY, itemsList);
        } else {
            // Only the nested FamiliarMuleInventory list is read here, so a compound in the
            // "Items" layout adds nothing to tag.
            CompoundTag persistentData = player.getPersistentData().m_128469_(INVENTORY_KEY);
            if (persistentData.m_128441_(INVENTORY_KEY)) {
                tag.m_128365_(INVENTORY_KEY, persistentData.m_128437_(INVENTORY_KEY, 10));
            }
        }
    }
    
    @Override
    public void loadData(ServerPlayer player, CompoundTag tag) {
        if (tag.m_128441_(INVENTORY_KEY)) {
            ListTag itemsList = tag.m_128437_(INVENTORY_KEY, 10);
            
            // Persistent data is rewritten in the nested FamiliarMuleInventory layout before any
            // live mule is updated, and this replaces whichever layout was there.
            CompoundTag persistentTag = new CompoundTag();
            persistentTag.m_128365_(INVENTORY_KEY, itemsList);
            player.getPersistentData().m_128365_("FamiliarMuleInventory", persistentTag);
            
            FamiliarMuleEntity mule = (FamiliarMuleEntity) FamiliarRegistryAPI.getSpecificFamiliarEntity(
                player.m_142081_(), 
                FamiliarMuleEntity.class
            );
            
            if (mule != null) {
                // updateMuleInventory reads the "Items" list, so the loaded list is passed under
                // that key.
                CompoundTag itemsTag = new CompoundTag();
                itemsTag.m_128365_("Items", itemsList);
                updateMuleInventory(mule, itemsTag);
            }
        }
    }
    
    /**
     * Writes the given mule's occupied slots into persistent data in the "Items" layout. A null
     * mule leaves persistent data unchanged.
     */
    public static void saveMuleMenuData(ServerPlayer player, FamiliarMuleEntity mule) {
        if (mule != null) {
            CompoundTag tag = new CompoundTag();
            ListTag itemsList = new ListTag();
            
            for(int slot = 0; slot < mule.getInventory().m_6643_(); ++slot) {
                ItemStack stack = mule.getInventory().m_8020_(slot);
                if (!stack.m_41619_()) {
                    CompoundTag itemTag = new CompoundTag();
                    itemTag.m_128344_("Slot", (byte)slot);
                    stack.m_41739_(itemTag);
                    itemsList.add(itemTag);
                }
            }
            
            tag.m_128365_("Items", itemsList);
            player.getPersistentData().m_128365_("FamiliarMuleInventory", tag);
        }
    }
    
    /**
     * Calls m_6211_ on the inventory, then restores each listed stack into its "Slot". Entries at
     * or past the slot count from m_6643_ are dropped, for example slot 20 when there are 15
     * slots.
     */
    private void updateMuleInventory(FamiliarMuleEntity mule, CompoundTag tag) {
        mule.getInventory().m_6211_();
        
        ListTag itemsList = tag.m_128437_("Items", 10);
        for(int i = 0; i < itemsList.size(); ++i) {
            CompoundTag itemTag = itemsList.m_128728_(i);
            int slot = itemTag.m_128445_("Slot") & 255;
            if (slot >= 0 && slot < mule.getInventory().m_6643_()) {
                mule.getInventory().m_6836_(slot, ItemStack.m_41712_(itemTag));
            }
        }
    }
    
    @Override
    public void onRemove(LivingEntity familiar, Player player) {
        // Only mule familiars of server players are handled. The inventory is saved in the "Items"
        // layout, which is the layout onSetup checks first.
        if (familiar instanceof FamiliarMuleEntity mule && player instanceof ServerPlayer serverPlayer) {
            CompoundTag tag = new CompoundTag();
            ListTag itemsList = new ListTag();
            
            for(int slot = 0; slot < mule.getInventory().m_6643_(); ++slot) {
                ItemStack stack = mule.getInventory().m_8020_(slot);
                if (!stack.m_41619_()) {
                    CompoundTag itemTag = new CompoundTag();
                    itemTag.m_128344_("Slot", (byte)slot);
                    stack.m_41739_(itemTag);
                    itemsList.add(itemTag);
                }
            }
            
            tag.m_128365_("Items", itemsList);
            serverPlayer.getPersistentData().m_128365_("FamiliarMuleInventory", tag);
        }
    }
    
    @Override
    public void onSetup(LivingEntity familiar, Player player, UUID playerId, ResourceLocation familiarId) {
        // Only mule familiars of server players are handled. "Items" wins when both keys are
        // present, and with neither key the inventory is left untouched.
        if (familiar instanceof FamiliarMuleEntity mule && player instanceof ServerPlayer serverPlayer) {
            CompoundTag tag = serverPlayer.getPersistentData().m_128469_("FamiliarMuleInventory");
            
            if (tag.m_128441_("Items") || tag.m_128441_(INVENTORY_KEY)) {
                ListTag itemsList = tag.m_128441_("Items") ? tag.m_128437_("Items", 10) : tag.m_128437_(INVENTORY_KEY, 10);
                mule.getInventory().m_6211_();
                
                for(int i = 0; i < itemsList.size(); ++i) {
                    CompoundTag itemTag = itemsList.m_128728_(i);
                    int slot = itemTag.m_128445_("Slot") & 255;
                    if (slot >= 0 && slot < mule.getInventory().m_6643_()) {
                        mule.getInventory().m_6836_(slot, ItemStack.m_41712_(itemTag));
                    }
                }
            }
        }
    }
    
    @Override
    public boolean canHandle(LivingEntity familiar) {
        return familiar instanceof FamiliarMuleEntity;
    }
    
    @Override
    public void onPreLogin(ServerPlayer player) {}
    
    @Override
    public void onDataLoaded(ServerPlayer player) {
        // Acts only when a mule is live, passing loadData the nested compound. A compound without
        // the nested key makes loadData do nothing.
        FamiliarMuleEntity mule = (FamiliarMuleEntity) FamiliarRegistryAPI.getSpecificFamiliarEntity(
            player.m_142081_(), 
            FamiliarMuleEntity.class
        );
        
        if (mule != null) {
            loadData(player, player.getPersistentData().m_128469_(INVENTORY_KEY));
        }
    }
    
    @Override
    public void onPostLogin(ServerPlayer player) {}
    
    @Override
    public void onPreLogout(ServerPlayer player) {}
    
    @Override
    public void onSaveData(ServerPlayer player) {
        // With a live mule, saveData fills a fresh tag and that tag replaces the persistent entry
        // in the nested FamiliarMuleInventory layout. Without a mule, persistent data stays as it
        // was.
        FamiliarMuleEntity mule = (FamiliarMuleEntity) FamiliarRegistryAPI.getSpecificFamiliarEntity(
            player.m_142081_(), 
            FamiliarMuleEntity.class
        );
        
        if (mule != null) {
            CompoundTag tag = new CompoundTag();
            saveData(player, tag);
            player.getPersistentData().m_128365_(INVENTORY_KEY, tag);
        }
    }
    
    @Override
    public void onCleanup(ServerPlayer player) {}
}
