// Stand-in for Minecraft's client (net.minecraft.client.gui.screens.inventory): a screen showing a menu.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.world.inventory.AbstractContainerMenu;

/**
 * Declares no getMenu, unlike the game's interface.
 */
public interface MenuAccess<T extends AbstractContainerMenu> {
}
