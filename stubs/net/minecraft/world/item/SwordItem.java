// Stand-in for Minecraft (net.minecraft): a sword.

package net.minecraft.world.item;

public class SwordItem extends TieredItem {
    public SwordItem(Item.Properties properties) {
        super(properties);
    }
}
