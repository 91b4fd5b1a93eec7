// Stand-in for Minecraft (net.minecraft): a bucket (empty or holding a fluid).

package net.minecraft.world.item;

public class BucketItem extends Item {
    /**
     * Takes no fluid, unlike Minecraft's bucket.
     */
    public BucketItem(Item.Properties properties) {
        super(properties);
    }
}
