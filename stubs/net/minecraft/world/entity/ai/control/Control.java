// Stand-in for Minecraft (net.minecraft): marker for a mob's controls.

package net.minecraft.world.entity.ai.control;

public interface Control {
}
