// Stand-in for Minecraft (net.minecraft): marker for hostile mobs.

package net.minecraft.world.entity.monster;

public interface Enemy {
}
