// Stand-in for Minecraft's client (com.mojang.blaze3d.systems): no GPU; keeps the render state it is given so it can be read back.
package com.mojang.blaze3d.systems;

import java.util.function.Supplier;
import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.resources.ResourceLocation;

public final class RenderSystem {
    private static Supplier<ShaderInstance> shader;
    private static final float[] shaderColor = {1.0F, 1.0F, 1.0F, 1.0F};
    private static final ResourceLocation[] shaderTextures = new ResourceLocation[12];

    private RenderSystem() {
    }

    /** setShader */
    public static void m_157427_(Supplier<ShaderInstance> shaderSupplier) {
        shader = shaderSupplier;
    }

    /** setShaderColor */
    public static void m_157429_(float red, float green, float blue, float alpha) {
        shaderColor[0] = red;
        shaderColor[1] = green;
        shaderColor[2] = blue;
        shaderColor[3] = alpha;
    }

    /** setShaderTexture */
    public static void m_157456_(int unit, ResourceLocation texture) {
        shaderTextures[unit] = texture;
    }

    /** getShader */
    public static ShaderInstance m_157196_() {
        return shader == null ? null : shader.get();
    }

    /** getShaderColor */
    public static float[] m_157197_() {
        return shaderColor;
    }

    /** The texture last bound to a unit; readable for tests. */
    public static ResourceLocation getShaderTexture(int unit) {
        return shaderTextures[unit];
    }
}
