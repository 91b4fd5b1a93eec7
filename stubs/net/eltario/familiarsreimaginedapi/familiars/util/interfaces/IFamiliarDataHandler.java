// Stand-in for the familiars API (the mod that loads this one): saves and loads one kind of a player's familiar data into a tag (the API keeps the tag in the player's persistent data).
package net.eltario.familiarsreimaginedapi.familiars.util.interfaces;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;

public interface IFamiliarDataHandler {
    void saveData(ServerPlayer player, CompoundTag tag);

    void loadData(ServerPlayer player, CompoundTag tag);
}
