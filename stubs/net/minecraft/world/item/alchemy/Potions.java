// Stand-in for Minecraft (net.minecraft): the potion kinds the program uses, distinct objects registered under their names. Where the callers do not show a constant's name, it is registered under a name built from its field.

package net.minecraft.world.item.alchemy;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.resources.ResourceLocation;

public class Potions {
    private static final Map<ResourceLocation, Potion> BY_ID = new LinkedHashMap<>();

    /** EMPTY */
    public static final Potion f_43598_ = register("empty");
    public static final Potion f_43582_ = register("potion_43582");
    public static final Potion f_43584_ = register("potion_43584");
    public static final Potion f_43587_ = register("potion_43587");
    public static final Potion f_43590_ = register("potion_43590");
    public static final Potion f_43593_ = register("potion_43593");
    public static final Potion f_43603_ = register("potion_43603");
    public static final Potion f_43605_ = register("potion_43605");
    public static final Potion f_43610_ = register("potion_43610");
    public static final Potion f_43612_ = register("potion_43612");
    public static final Potion f_43615_ = register("potion_43615");
    public static final Potion f_43621_ = register("potion_43621");
    public static final Potion f_43623_ = register("potion_43623");

    private static Potion register(String name) {
        ResourceLocation id = new ResourceLocation("minecraft", name);
        Potion potion = new Potion();
        potion.setRegistryName(id);
        BY_ID.put(id, potion);
        return potion;
    }
}
