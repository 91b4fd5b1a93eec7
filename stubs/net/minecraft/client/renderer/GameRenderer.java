// Stand-in for Minecraft's client (net.minecraft.client.renderer): only the shader accessors the program names.
package net.minecraft.client.renderer;

public class GameRenderer {
    private static final ShaderInstance POSITION_TEX = new ShaderInstance("position_tex");

    /** getPositionTexShader */
    public static ShaderInstance m_172817_() {
        // Never null here, unlike Minecraft before its shaders load.
        return POSITION_TEX;
    }
}
