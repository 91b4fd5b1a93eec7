// Stand-in for Minecraft (net.minecraft): a block's material (solid, liquid, replaceable...).

package net.minecraft.world.level.material;

public final class Material {
    public static final Material AIR = new Material(false, false, true, false);
    /** Air-like but a real block (the light block). */
    public static final Material STRUCTURAL_AIR = new Material(false, false, true, false);
    public static final Material STONE = new Material(true, false, false, false);
    public static final Material DIRT = new Material(true, false, false, false);
    public static final Material GRASS = new Material(true, false, false, false);
    public static final Material WOOD = new Material(true, false, false, true);
    public static final Material PLANT = new Material(false, false, false, true);
    public static final Material REPLACEABLE_PLANT = new Material(false, false, true, true);
    public static final Material WATER = new Material(false, true, true, false);
    public static final Material LAVA = new Material(false, true, true, false);
    public static final Material SAND = new Material(true, false, false, false);
    public static final Material LEAVES = new Material(true, false, false, true);
    public static final Material GLASS = new Material(true, false, false, false);
    public static final Material WOOL = new Material(true, false, false, true);
    public static final Material METAL = new Material(true, false, false, false);
    public static final Material ICE = new Material(true, false, false, false);
    public static final Material SNOW = new Material(false, false, true, false);
    public static final Material WEB = new Material(false, false, false, false);
    public static final Material DECORATION = new Material(false, false, false, false);
    public static final Material VEGETABLE = new Material(true, false, false, false);

    private final boolean solid;
    private final boolean liquid;
    private final boolean replaceable;
    /**
     * The liquid and flammable flags are stored but nothing reads them here, while the game's
     * Material returns them from isLiquid and isFlammable.
     */
    private final boolean flammable;

    public Material(boolean solid, boolean liquid, boolean replaceable, boolean flammable) {
        this.solid = solid;
        this.liquid = liquid;
        this.replaceable = replaceable;
        this.flammable = flammable;
    }

    /** isSolid */
    public boolean m_76333_() {
        return this.solid;
    }

    /** blocksMotion */
    public boolean m_76334_() {
        // This stub answers blocksMotion from the solid flag, while the game's Material keeps a
        // separate flag for it.
        return this.solid;
    }

    /** isReplaceable */
    public boolean m_76336_() {
        return this.replaceable;
    }
}
