// Stand-in for Forge (net.minecraftforge.network): opens menus on both sides in this JVM, and the spawn message of modded entities.
package net.minecraftforge.network;

import java.util.Map;
import java.util.WeakHashMap;
import java.util.function.Consumer;

import io.netty.buffer.Unpooled;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.protocol.Packet;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.extensions.IForgeMenuType;
import net.minecraftforge.event.entity.player.PlayerContainerEvent;

public class NetworkHooks {
    private static final Map<ServerPlayer, Integer> CONTAINER_COUNTERS = new WeakHashMap<>();

    private NetworkHooks() {
    }

    public static Packet<?> getEntitySpawningPacket(Entity entity) {
        return new PlayMessages.SpawnEntity(entity);
    }

    public static void openGui(ServerPlayer player, MenuProvider containerSupplier) {
        openGui(player, containerSupplier, buf -> { });
    }

    /**
     * Server side: closes the open menu, builds the new one from the provider and makes it the
     * player's menu. Client side (when that player is the client's player): builds the client's
     * menu from the menu type with the extra data, fills its slots with the server menu's items
     * (what the game's first content sync does) and opens its screen.
     */
    public static void openGui(ServerPlayer player, MenuProvider containerSupplier, Consumer<FriendlyByteBuf> extraDataWriter) {
        if (player.f_19853_.f_46443_) {
            return;
        }
        if (player.f_36096_ != null) {
            player.m_6915_();
        }
        // Ids run 1 to 100 and wrap, so 100 is followed by 1, as the player's own counter does.
        // This stub leaves that counter untouched, unlike Forge.
        int id = nextContainerCounter(player);
        AbstractContainerMenu menu = containerSupplier.m_7208_(id, player.m_150109_(), player);
        if (menu == null) {
            return;
        }
        FriendlyByteBuf extraData = new FriendlyByteBuf(Unpooled.buffer());
        // There is no size check on the extra data here; Forge rejects extra data over 32600
        // bytes.
        extraDataWriter.accept(extraData);
        player.f_36096_ = menu;
        MinecraftForge.EVENT_BUS.post(new PlayerContainerEvent.Open(player, menu));
        openOnClient(player, menu, id, containerSupplier, extraData);
    }

    private static void openOnClient(ServerPlayer player, AbstractContainerMenu serverMenu, int id, MenuProvider provider, FriendlyByteBuf extraData) {
        MenuType<?> type = serverMenu.m_6772_();
        Minecraft mc = Minecraft.m_91087_();
        Player local = mc == null ? null : mc.f_91074_;
        if (local == null || !local.m_142081_().equals(player.m_142081_())) {
            return;
        }
        if (type instanceof IForgeMenuType<?> forgeType) {
            AbstractContainerMenu clientMenu = (AbstractContainerMenu) forgeType.create(id, local.m_150109_(), extraData);
            int shared = Math.min(clientMenu.f_38839_.size(), serverMenu.f_38839_.size());
            for (int i = 0; i < shared; i++) {
                net.minecraft.world.inventory.Slot to = clientMenu.f_38839_.get(i);
                net.minecraft.world.inventory.Slot from = serverMenu.f_38839_.get(i);
                // Slots over the very same container (the shared player's inventory) are in sync already.
                if (to.f_40218_ != from.f_40218_) {
                    to.m_5852_(from.m_7993_().m_41777_());
                }
            }
            MenuScreens.openScreen(type, clientMenu, provider.m_5446_());
        } else {
            MenuScreens.m_96201_(type, mc, id, provider.m_5446_());
        }
    }

    private static synchronized int nextContainerCounter(ServerPlayer player) {
        int next = CONTAINER_COUNTERS.getOrDefault(player, 0) % 100 + 1;
        CONTAINER_COUNTERS.put(player, next);
        return next;
    }
}
