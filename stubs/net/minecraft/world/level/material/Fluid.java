// Stand-in for Minecraft (net.minecraft): a fluid kind (water, lava, or none).

package net.minecraft.world.level.material;

public class Fluid {
    private final String name;
    private final boolean source;
    private Fluid sourceFluid = this;

    public Fluid(String name, boolean source) {
        this.name = name;
        this.source = source;
    }

    Fluid withSource(Fluid sourceFluid) {
        this.sourceFluid = sourceFluid;
        return this;
    }

    /** isSame: the still and flowing forms count as the same fluid. */
    public boolean m_6212_(Fluid other) {
        return other != null && other.sourceFluid == this.sourceFluid;
    }

    /** Whether this is the still (source) form. */
    public boolean isSourceForm() {
        return this.source;
    }

    @Override
    public String toString() {
        return this.name;
    }
}
