// Stand-in for Minecraft's client (com.mojang.blaze3d.systems): no GPU; keeps the render state it is given so it can be read back.
package com.mojang.blaze3d.systems;

import java.util.function.Supplier;
import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.resources.ResourceLocation;

public final class RenderSystem {
    private static final ResourceLocation[] shaderTextures = new ResourceLocation[12];

    private RenderSystem() {
    }

    /** setShader: nothing draws here, so the shader is not kept. */
    public static void m_157427_(Supplier<ShaderInstance> shaderSupplier) {
    }

    /** setShaderColor: nothing draws here, so the colour is not kept. */
    public static void m_157429_(float red, float green, float blue, float alpha) {
    }

    /** setShaderTexture */
    public static void m_157456_(int unit, ResourceLocation texture) {
        // An out-of-range unit throws here; Minecraft's RenderSystem ignores it.
        shaderTextures[unit] = texture;
    }

    /** The texture last bound to a unit; readable for tests. */
    public static ResourceLocation getShaderTexture(int unit) {
        return shaderTextures[unit];
    }
}
