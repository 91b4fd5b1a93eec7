// Stand-in for Minecraft (net.minecraft): reads and writes a stack's enchantments (kept in its tag, as the game does).

package net.minecraft.world.item.enchantment;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public class EnchantmentHelper {
    private static final String TAG = "Enchantments";

    /** getItemEnchantmentLevel: 0 when the stack lacks it. */
    public static int m_44843_(Enchantment enchantment, ItemStack stack) {
        Integer level = m_44831_(stack).get(enchantment);
        return level == null ? 0 : level;
    }

    /** getEnchantments: id to level, as kept in the stack's tag ("StoredEnchantments" for books). */
    public static Map<Enchantment, Integer> m_44831_(ItemStack stack) {
        if (stack.m_41619_() || !stack.m_41782_()) {
            return Collections.emptyMap();
        }
        String key = stack.m_150930_(Items.f_42690_) ? "StoredEnchantments" : TAG;
        Tag list = stack.m_41783_().m_128423_(key);
        Map<Enchantment, Integer> out = new LinkedHashMap<>();
        if (list instanceof ListTag entries) {
            for (Tag entry : entries) {
                if (entry instanceof CompoundTag c) {
                    Enchantment e = Enchantments.byId(new ResourceLocation(c.m_128461_("id")));
                    if (e != null) {
                        out.put(e, c.m_128451_("lvl"));
                    }
                }
            }
        }
        return out;
    }

    /** setEnchantments: replaces the stack's enchantments with the map (an empty map clears them). */
    public static void m_44865_(Map<Enchantment, Integer> enchantments, ItemStack stack) {
        ListTag list = new ListTag();
        for (Map.Entry<Enchantment, Integer> entry : enchantments.entrySet()) {
            if (entry.getKey() == null) {
                continue;
            }
            CompoundTag c = new CompoundTag();
            c.m_128359_("id", String.valueOf(entry.getKey().getRegistryName()));
            // The level is kept as an int; Minecraft writes a short.
            c.m_128405_("lvl", entry.getValue());
            list.add(c);
        }
        // For a book this replaces StoredEnchantments. Minecraft adds to them, and an empty map
        // leaves them as they are.
        String key = stack.m_150930_(Items.f_42690_) ? "StoredEnchantments" : TAG;
        if (list.isEmpty()) {
            if (stack.m_41783_() != null) {
                stack.m_41783_().m_128473_(key);
            }
        } else {
            stack.m_41784_().m_128365_(key, list);
        }
    }

    /** Adds one enchantment at a level (ItemStack.enchant). */
    public static void addEnchantment(ItemStack stack, Enchantment enchantment, int level) {
        Map<Enchantment, Integer> current = new LinkedHashMap<>(m_44831_(stack));
        current.put(enchantment, level);
        m_44865_(current, stack);
    }
}
