// Stand-in for Minecraft's client (net.minecraft.client.resources.model): a baked model; no geometry.
package net.minecraft.client.resources.model;

/**
 * No methods, unlike Minecraft's BakedModel.
 */
public interface BakedModel {
}
