// Stand-in for Minecraft (net.minecraft): an item made of a tier (tools and weapons).

package net.minecraft.world.item;

public class TieredItem extends Item {
    public TieredItem(Item.Properties properties) {
        super(properties);
    }
}
