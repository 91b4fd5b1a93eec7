// Stand-in for the familiars API (the mod that loads this one): runs on a player's logout: first onPreLogout, then onSaveData, then onCleanup.
package net.eltario.familiarsreimaginedapi.familiars.util.interfaces;

import net.minecraft.server.level.ServerPlayer;

public interface IFamiliarLogoutHandler {
    void onPreLogout(ServerPlayer player);

    void onSaveData(ServerPlayer player);

    void onCleanup(ServerPlayer player);
}
