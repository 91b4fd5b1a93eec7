// Stand-in for Forge (net.minecraftforge.network): a menu type built by an IContainerFactory.
package net.minecraftforge.network;

import io.netty.buffer.Unpooled;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraftforge.common.extensions.IForgeMenuType;

public class ForgeMenuType<T extends AbstractContainerMenu> extends MenuType<T> implements IForgeMenuType<T> {
    private final IContainerFactory<T> factory;

    public ForgeMenuType(IContainerFactory<T> factory) {
        // Built without extra data, the factory gets an empty buffer.
        super((id, inv) -> factory.create(id, inv, new FriendlyByteBuf(Unpooled.buffer())));
        this.factory = factory;
    }

    @Override
    public T create(int windowId, Inventory playerInv, FriendlyByteBuf extraData) {
        return factory.create(windowId, playerInv, extraData);
    }
}
