// Stand-in for Minecraft (net.minecraft): a fluid in block form (water, lava).

package net.minecraft.world.level.block;

import net.minecraft.world.level.material.Fluid;

public class LiquidBlock extends Block {
    private final Fluid fluid;

    public LiquidBlock(Fluid fluid, BlockBehaviour.Properties properties) {
        super(properties);
        this.fluid = fluid;
    }

    /** The fluid this block holds. */
    public Fluid getFluid() {
        return this.fluid;
    }
}
