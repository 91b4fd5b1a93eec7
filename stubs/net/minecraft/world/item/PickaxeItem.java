// Stand-in for Minecraft (net.minecraft): a pickaxe.

package net.minecraft.world.item;

public class PickaxeItem extends DiggerItem {
    public PickaxeItem(Item.Properties properties) {
        super(properties);
    }
}
