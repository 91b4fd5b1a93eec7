// Stand-in for Minecraft (net.minecraft): a digging tool.

package net.minecraft.world.item;

public class DiggerItem extends TieredItem {
    public DiggerItem(Item.Properties properties) {
        super(properties);
    }
}
