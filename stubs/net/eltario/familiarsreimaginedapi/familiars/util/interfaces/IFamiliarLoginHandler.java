// Stand-in for the familiars API (the mod that loads this one): runs on a player's login: before the data is loaded, after it is loaded, and at the end.
package net.eltario.familiarsreimaginedapi.familiars.util.interfaces;

import net.minecraft.server.level.ServerPlayer;

public interface IFamiliarLoginHandler {
    void onPreLogin(ServerPlayer player);

    void onDataLoaded(ServerPlayer player);

    void onPostLogin(ServerPlayer player);
}
