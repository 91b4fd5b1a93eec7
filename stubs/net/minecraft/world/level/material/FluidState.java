// Stand-in for Minecraft (net.minecraft): the fluid at a position.

package net.minecraft.world.level.material;

public final class FluidState {
    private final Fluid fluid;

    public FluidState(Fluid fluid) {
        this.fluid = fluid;
    }

    /** is(Fluid): the same fluid, still or flowing. */
    public boolean m_192917_(Fluid other) {
        // In Minecraft only the identical fluid matches, so still and flowing differ there.
        return this.fluid == other || this.fluid.m_6212_(other) && other != Fluids.f_76191_;
    }

    /** isSource */
    public boolean m_76170_() {
        return this.fluid != Fluids.f_76191_ && this.fluid.isSourceForm();
    }

    /** isEmpty */
    public boolean m_76178_() {
        return this.fluid == Fluids.f_76191_;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof FluidState f && f.fluid == this.fluid;
    }

    @Override
    public int hashCode() {
        return this.fluid.hashCode();
    }
}
