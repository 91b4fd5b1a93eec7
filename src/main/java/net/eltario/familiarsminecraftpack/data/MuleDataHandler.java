package net.eltario.familiarsminecraftpack.data;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.eltario.familiarsminecraftpack.entity.custom.familiars.FamiliarMuleEntity;
import net.eltario.familiarsreimaginedapi.familiars.api.FamiliarRegistryAPI;
import net.eltario.familiarsreimaginedapi.familiars.util.interfaces.IFamiliarDataHandler;
import net.eltario.familiarsreimaginedapi.familiars.util.interfaces.IFamiliarEntityHandler;
import net.eltario.familiarsreimaginedapi.familiars.util.interfaces.IFamiliarLoginHandler;
import net.eltario.familiarsreimaginedapi.familiars.util.interfaces.IFamiliarLogoutHandler;

/**
 * Handles Mule familiar inventory data through a unified approach.
 * <p>
 * This class centralizes all saving, loading, and entity lifecycle operations for Mule familiars:
 * - Implements IFamiliarDataHandler for explicit data saving/loading
 * - Implements IFamiliarEntityHandler for entity lifecycle management
 * - Implements IFamiliarLoginHandler for setting up Mule entities
 * - Implements IFamiliarLogoutHandler for data persistence
 * </p>
 */
public class MuleDataHandler implements IFamiliarDataHandler, IFamiliarEntityHandler, IFamiliarLoginHandler, IFamiliarLogoutHandler {

    /**
     * Key for a compound in player persistent data holding an "Items" list; saveData instead
     * writes a list directly under this key in the supplied tag.
     */
    private static final String INVENTORY_KEY = "FamiliarMuleInventory";
    
    // IFamiliarDataHandler implementation
    @Override
    public void saveData(ServerPlayer player, CompoundTag tag) {
        // Try to get entity and use the method if available
        FamiliarMuleEntity muleEntity = (FamiliarMuleEntity) FamiliarRegistryAPI.getSpecificFamiliarEntity(
                player.m_142081_(), FamiliarMuleEntity.class);
        
        // Only non-empty slots are written, each tagged with its slot index, so a sparse inventory
        // round-trips to the same positions.
        if (muleEntity != null) {
            ListTag itemsList = new ListTag();
            for (int i = 0; i < muleEntity.getInventory().m_6643_(); i++) {
                ItemStack stack = muleEntity.getInventory().m_8020_(i);
                if (!stack.m_41619_()) {
                    CompoundTag itemTag = new CompoundTag();
                    // Slot is stored as a byte; indices above 127 wrap negative and are recovered
                    // by masking with 255 when loading.
                    itemTag.m_128344_("Slot", (byte)i);
                    stack.m_41739_(itemTag);
                    itemsList.add(itemTag);
                }
            }
            // The list is stored directly under INVENTORY_KEY here, not under "Items" inside a
            // compound as the other save paths do.
            tag.m_128365_(INVENTORY_KEY, itemsList);
        } else {
            // Fallback to persistent data if entity not found
            CompoundTag persistentData = player.getPersistentData().m_128469_(INVENTORY_KEY);
            // The fallback copies the stored "Items" list; if none is stored, nothing is written
            // to the tag.
            if (persistentData.m_128441_("Items")) {
                // 10 = compound tag type
                tag.m_128365_(INVENTORY_KEY, persistentData.m_128437_("Items", 10));
            }
        }
    }
    
    /**
     * Does nothing unless the tag holds INVENTORY_KEY; a present but empty list still replaces the
     * stored inventory.
     */
    @Override
    public void loadData(ServerPlayer player, CompoundTag tag) {
        // Load from tag
        if (tag.m_128441_(INVENTORY_KEY)) {
            // First store in persistent data
            ListTag itemsList = tag.m_128437_(INVENTORY_KEY, 10);
            // Stores the list under "Items", the layout onSetup and the fallback in saveData read.
            CompoundTag persistentTag = new CompoundTag();
            persistentTag.m_128365_("Items", itemsList);
            player.getPersistentData().m_128365_(INVENTORY_KEY, persistentTag);
            
            // Then try to update entity if present
            FamiliarMuleEntity muleEntity = (FamiliarMuleEntity) FamiliarRegistryAPI.getSpecificFamiliarEntity(
                    player.m_142081_(), FamiliarMuleEntity.class);
            if (muleEntity != null) {
                updateMuleInventory(muleEntity, persistentTag);
            }
        }
    }
    
    /**
     * Static method for saving Mule inventory on menu close operations.
     * Stores the items under "Items" in the player's persistent data.
     */
    public static void saveMuleMenuData(ServerPlayer player, FamiliarMuleEntity mule) {
        // A null mule leaves the stored data untouched instead of clearing it.
        if (mule != null) {
            CompoundTag tag = new CompoundTag();
            ListTag itemsList = new ListTag();
            for (int i = 0; i < mule.getInventory().m_6643_(); i++) {
                ItemStack stack = mule.getInventory().m_8020_(i);
                if (!stack.m_41619_()) {
                    CompoundTag itemTag = new CompoundTag();
                    itemTag.m_128344_("Slot", (byte)i);
                    stack.m_41739_(itemTag);
                    itemsList.add(itemTag);
                }
            }
            tag.m_128365_("Items", itemsList);
            // Overwrites any earlier stored inventory with the "Items" compound layout that
            // onSetup reads.
            player.getPersistentData().m_128365_(INVENTORY_KEY, tag);
        }
    }
    
    /**
     * The inventory is cleared first, so slots absent from the list end up empty instead of
     * keeping stale items.
     */
    private void updateMuleInventory(FamiliarMuleEntity mule, CompoundTag tag) {
        // Clear current inventory
        mule.getInventory().m_6211_();
        
        // Load items from tag
        ListTag itemsList = tag.m_128437_("Items", 10);
        for (int i = 0; i < itemsList.size(); i++) {
            CompoundTag itemTag = itemsList.m_128728_(i);
            // The mask with 255 undoes the signed byte, for example a stored -126 becomes slot
            // 130.
            int slot = itemTag.m_128445_("Slot") & 255;
            // Entries whose slot falls outside the current inventory size are dropped, so a
            // smaller inventory loses those items.
            if (slot >= 0 && slot < mule.getInventory().m_6643_()) {
                mule.getInventory().m_6836_(slot, ItemStack.m_41712_(itemTag));
            }
        }
    }
    
    // IFamiliarEntityHandler implementation
    @Override
    public boolean canHandle(LivingEntity familiar) {
        // Used by the entity handler registry to route lifecycle callbacks only to Mule familiars.
        return familiar instanceof FamiliarMuleEntity;
    }
    
    @Override
    public void onRemove(LivingEntity familiar, Player player) {
        // Saves on removal so the items outlive the entity; this only runs on the server side,
        // since it requires a ServerPlayer.
        if (familiar instanceof FamiliarMuleEntity mule && player instanceof ServerPlayer serverPlayer) {
            // Save inventory data
            CompoundTag tag = new CompoundTag();
            ListTag itemsList = new ListTag();
            for (int i = 0; i < mule.getInventory().m_6643_(); i++) {
                ItemStack stack = mule.getInventory().m_8020_(i);
                if (!stack.m_41619_()) {
                    CompoundTag itemTag = new CompoundTag();
                    itemTag.m_128344_("Slot", (byte)i);
                    stack.m_41739_(itemTag);
                    itemsList.add(itemTag);
                }
            }
            tag.m_128365_("Items", itemsList);
            serverPlayer.getPersistentData().m_128365_(INVENTORY_KEY, tag);
        }
    }
    
    @Override
    public void onSetup(LivingEntity familiar, Player player, UUID playerId, ResourceLocation familiarId) {
        // Restores the layout written by onRemove and saveMuleMenuData; with no "Items" entry, the
        // entity's current inventory is left untouched.
        if (familiar instanceof FamiliarMuleEntity mule && player instanceof ServerPlayer serverPlayer) {
            // Load saved inventory data
            CompoundTag tag = serverPlayer.getPersistentData().m_128469_("FamiliarMuleInventory");
            if (tag.m_128441_("Items")) {
                ListTag itemsList = tag.m_128437_("Items", 10);
                mule.getInventory().m_6211_();
                for (int i = 0; i < itemsList.size(); i++) {
                    CompoundTag itemTag = itemsList.m_128728_(i);
                    int slot = itemTag.m_128445_("Slot") & 255;
                    if (slot >= 0 && slot < mule.getInventory().m_6643_()) {
                        mule.getInventory().m_6836_(slot, ItemStack.m_41712_(itemTag));
                    }
                }
            }
        }
    }
    
    // IFamiliarLoginHandler implementation
    @Override
    public void onPreLogin(ServerPlayer player) {
        // Nothing to do before login
    }
    
    /**
     * Only reloads when a mule entity already exists; otherwise onSetup restores the items when
     * one is created.
     */
    @Override
    public void onDataLoaded(ServerPlayer player) {
        // Check if player has an active Mule entity
        FamiliarMuleEntity mule = (FamiliarMuleEntity) FamiliarRegistryAPI.getSpecificFamiliarEntity(
                player.m_142081_(), FamiliarMuleEntity.class);
        if (mule != null) {
            // Load data from persistent storage
            CompoundTag tag = player.getPersistentData().m_128469_(INVENTORY_KEY);
            updateMuleInventory(mule, tag);
        }
    }
    
    @Override
    public void onPostLogin(ServerPlayer player) {
    }
    
    // IFamiliarLogoutHandler implementation
    @Override
    public void onPreLogout(ServerPlayer player) {
    }
    
    /**
     * Replaces the stored compound with the "Items" layout that onSetup reads.
     */
    @Override
    public void onSaveData(ServerPlayer player) {
        // Save current inventory state to persistent data
        FamiliarMuleEntity mule = (FamiliarMuleEntity) FamiliarRegistryAPI.getSpecificFamiliarEntity(
                player.m_142081_(), FamiliarMuleEntity.class);
        
        // With no live mule, the stored data is kept as-is instead of being overwritten with an
        // empty tag.
        if (mule != null) {
            // Use the unified approach to save
            saveMuleMenuData(player, mule);
        }
    }
    
    @Override
    public void onCleanup(ServerPlayer player) {
        // Nothing additional needed
    }
}
