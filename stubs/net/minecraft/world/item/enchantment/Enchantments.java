// Stand-in for Minecraft (net.minecraft): the enchantments, distinct objects registered under their names.

package net.minecraft.world.item.enchantment;

import java.util.LinkedHashMap;
import java.util.Map;
import javax.annotation.Nullable;
import net.minecraft.resources.ResourceLocation;

public class Enchantments {
    private static final Map<ResourceLocation, Enchantment> BY_ID = new LinkedHashMap<>();

    /** LUCK_OF_THE_SEA */
    public static final Enchantment f_44953_ = register("luck_of_the_sea", 3);
    /** LURE */
    public static final Enchantment f_44954_ = register("lure", 3);
    /** MULTISHOT */
    public static final Enchantment f_44959_ = register("multishot", 1);
    /** QUICK_CHARGE */
    public static final Enchantment f_44960_ = register("quick_charge", 3);
    /** PIERCING */
    public static final Enchantment f_44961_ = register("piercing", 4);
    /** MENDING */
    public static final Enchantment f_44962_ = register("mending", 1);
    /** PROTECTION */
    public static final Enchantment f_44965_ = register("protection", 4);
    /** FIRE_PROTECTION */
    public static final Enchantment f_44966_ = register("fire_protection", 4);
    /** FEATHER_FALLING */
    public static final Enchantment f_44967_ = register("feather_falling", 4);
    /** BLAST_PROTECTION */
    public static final Enchantment f_44968_ = register("blast_protection", 4);
    /** PROJECTILE_PROTECTION */
    public static final Enchantment f_44969_ = register("projectile_protection", 4);
    /** RESPIRATION */
    public static final Enchantment f_44970_ = register("respiration", 3);
    /** AQUA_AFFINITY */
    public static final Enchantment f_44971_ = register("aqua_affinity", 1);
    /** THORNS */
    public static final Enchantment f_44972_ = register("thorns", 3);
    /** DEPTH_STRIDER */
    public static final Enchantment f_44973_ = register("depth_strider", 3);
    /** BINDING_CURSE */
    public static final Enchantment f_44975_ = register("binding_curse", 1);
    /** SOUL_SPEED */
    public static final Enchantment f_44976_ = register("soul_speed", 3);
    /** SHARPNESS */
    public static final Enchantment f_44977_ = register("sharpness", 5);
    /** KNOCKBACK */
    public static final Enchantment f_44980_ = register("knockback", 2);
    /** FIRE_ASPECT */
    public static final Enchantment f_44981_ = register("fire_aspect", 2);
    /** EFFICIENCY */
    public static final Enchantment f_44984_ = register("efficiency", 5);
    /** SILK_TOUCH */
    public static final Enchantment f_44985_ = register("silk_touch", 1);
    /** UNBREAKING */
    public static final Enchantment f_44986_ = register("unbreaking", 3);
    /** FORTUNE */
    public static final Enchantment f_44987_ = register("fortune", 3);
    /** POWER */
    public static final Enchantment f_44988_ = register("power", 5);
    /** PUNCH */
    public static final Enchantment f_44989_ = register("punch", 2);
    /** FLAME */
    public static final Enchantment f_44990_ = register("flame", 1);

    private static Enchantment register(String name, int maxLevel) {
        ResourceLocation id = new ResourceLocation("minecraft", name);
        // Holds only the max level, while the game's enchantments also carry rarity, category and
        // equipment slots.
        Enchantment enchantment = new Enchantment(maxLevel);
        enchantment.setRegistryName(id);
        BY_ID.put(id, enchantment);
        return enchantment;
    }

    /** The enchantment registered under that id, or null. */
    @Nullable
    public static Enchantment byId(ResourceLocation id) {
        // Only the ids registered above are found, so others the game has, such as infinity or
        // looting, give null here and EnchantmentHelper drops them from a stack.
        return BY_ID.get(id);
    }
}
