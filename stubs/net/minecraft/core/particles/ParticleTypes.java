// Stand-in for Minecraft (net.minecraft): plain in-memory version, no drawing, no physics.
package net.minecraft.core.particles;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * The vanilla particle types the program spawns, each a distinct object registered under its name
 * (under its field id where the callers do not show the name).
 */
public class ParticleTypes {
    public static final SimpleParticleType f_123744_ = register("f_123744_", new SimpleParticleType(false));
    public static final SimpleParticleType f_123745_ = register("f_123745_", new SimpleParticleType(false));
    public static final SimpleParticleType f_123746_ = register("f_123746_", new SimpleParticleType(false));
    public static final SimpleParticleType f_123747_ = register("f_123747_", new SimpleParticleType(false));
    public static final SimpleParticleType f_123748_ = register("f_123748_", new SimpleParticleType(false));
    public static final SimpleParticleType f_123749_ = register("f_123749_", new SimpleParticleType(false));
    public static final SimpleParticleType f_123750_ = register("f_123750_", new SimpleParticleType(false));
    /** ITEM */
    public static final ParticleType<ItemParticleOption> f_123752_ = register("item", new ParticleType<ItemParticleOption>(false) {});
    public static final SimpleParticleType f_123753_ = register("f_123753_", new SimpleParticleType(false));
    public static final SimpleParticleType f_123754_ = register("f_123754_", new SimpleParticleType(false));
    public static final SimpleParticleType f_123755_ = register("f_123755_", new SimpleParticleType(false));
    public static final SimpleParticleType f_123756_ = register("f_123756_", new SimpleParticleType(false));
    public static final SimpleParticleType f_123757_ = register("f_123757_", new SimpleParticleType(false));
    public static final SimpleParticleType f_123758_ = register("f_123758_", new SimpleParticleType(false));
    public static final SimpleParticleType f_123759_ = register("f_123759_", new SimpleParticleType(false));
    public static final SimpleParticleType f_123760_ = register("f_123760_", new SimpleParticleType(false));
    public static final SimpleParticleType f_123762_ = register("f_123762_", new SimpleParticleType(false));
    public static final SimpleParticleType f_123764_ = register("f_123764_", new SimpleParticleType(false));
    public static final SimpleParticleType f_123765_ = register("f_123765_", new SimpleParticleType(false));
    public static final SimpleParticleType f_123766_ = register("f_123766_", new SimpleParticleType(false));
    public static final SimpleParticleType f_123767_ = register("f_123767_", new SimpleParticleType(false));
    public static final SimpleParticleType f_123769_ = register("f_123769_", new SimpleParticleType(false));
    public static final SimpleParticleType f_123771_ = register("f_123771_", new SimpleParticleType(false));
    public static final SimpleParticleType f_123772_ = register("f_123772_", new SimpleParticleType(false));
    public static final SimpleParticleType f_123774_ = register("f_123774_", new SimpleParticleType(false));
    public static final SimpleParticleType f_123775_ = register("f_123775_", new SimpleParticleType(false));
    public static final SimpleParticleType f_123776_ = register("f_123776_", new SimpleParticleType(false));
    public static final SimpleParticleType f_123777_ = register("f_123777_", new SimpleParticleType(false));
    public static final SimpleParticleType f_123780_ = register("f_123780_", new SimpleParticleType(false));
    public static final SimpleParticleType f_123783_ = register("f_123783_", new SimpleParticleType(false));
    public static final SimpleParticleType f_123784_ = register("f_123784_", new SimpleParticleType(false));
    public static final SimpleParticleType f_123785_ = register("f_123785_", new SimpleParticleType(false));
    public static final SimpleParticleType f_123787_ = register("f_123787_", new SimpleParticleType(false));
    public static final SimpleParticleType f_123789_ = register("f_123789_", new SimpleParticleType(false));
    public static final SimpleParticleType f_123790_ = register("f_123790_", new SimpleParticleType(false));
    public static final SimpleParticleType f_123792_ = register("f_123792_", new SimpleParticleType(false));
    /** BLOCK */
    public static final ParticleType<BlockParticleOption> f_123794_ = register("block", new ParticleType<BlockParticleOption>(false) {});
    public static final SimpleParticleType f_123795_ = register("f_123795_", new SimpleParticleType(false));
    public static final SimpleParticleType f_123796_ = register("f_123796_", new SimpleParticleType(false));
    public static final SimpleParticleType f_123797_ = register("f_123797_", new SimpleParticleType(false));
    public static final SimpleParticleType f_123798_ = register("f_123798_", new SimpleParticleType(false));
    public static final SimpleParticleType f_123799_ = register("f_123799_", new SimpleParticleType(false));
    public static final SimpleParticleType f_123803_ = register("f_123803_", new SimpleParticleType(false));
    public static final SimpleParticleType f_123804_ = register("f_123804_", new SimpleParticleType(false));
    public static final SimpleParticleType f_123808_ = register("f_123808_", new SimpleParticleType(false));
    public static final SimpleParticleType f_123809_ = register("f_123809_", new SimpleParticleType(false));
    public static final SimpleParticleType f_123810_ = register("f_123810_", new SimpleParticleType(false));
    public static final SimpleParticleType f_123811_ = register("f_123811_", new SimpleParticleType(false));
    public static final SimpleParticleType f_123812_ = register("f_123812_", new SimpleParticleType(false));
    public static final SimpleParticleType f_123813_ = register("f_123813_", new SimpleParticleType(false));
    public static final SimpleParticleType f_123816_ = register("f_123816_", new SimpleParticleType(false));
    public static final SimpleParticleType f_175821_ = register("f_175821_", new SimpleParticleType(false));
    public static final SimpleParticleType f_175827_ = register("f_175827_", new SimpleParticleType(false));
    public static final SimpleParticleType f_175828_ = register("f_175828_", new SimpleParticleType(false));
    public static final SimpleParticleType f_175830_ = register("f_175830_", new SimpleParticleType(false));
    public static final SimpleParticleType f_175833_ = register("f_175833_", new SimpleParticleType(false));
    public static final SimpleParticleType f_175834_ = register("f_175834_", new SimpleParticleType(false));

    /**
     * Most entries are keyed by their field id rather than the vanilla particle name, so looking a
     * type up by its vanilla name finds only item and block here.
     */
    private static <T extends ParticleType<?>> T register(String name, T type) {
        ForgeRegistries.PARTICLE_TYPES.register(new ResourceLocation("minecraft", name), type);
        return type;
    }
}
