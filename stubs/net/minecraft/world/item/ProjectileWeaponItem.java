// Stand-in for Minecraft (net.minecraft): a weapon that shoots projectiles (bow, crossbow).

package net.minecraft.world.item;

public abstract class ProjectileWeaponItem extends Item {
    public ProjectileWeaponItem(Item.Properties properties) {
        super(properties);
    }
}
