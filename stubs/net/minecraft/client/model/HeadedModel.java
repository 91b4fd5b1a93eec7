// Stand-in for Minecraft's client (net.minecraft.client.model): a model with a head part.
package net.minecraft.client.model;

/**
 * Declares no getHead, unlike the game's interface.
 */
public interface HeadedModel {
}
