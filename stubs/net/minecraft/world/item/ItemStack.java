// Stand-in for Minecraft (net.minecraft): a stack of items with count, tag and damage (plain, in memory).

package net.minecraft.world.item;

import javax.annotation.Nullable;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.TextComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.ItemLike;
import net.minecraftforge.registries.ForgeRegistries;

public final class ItemStack {
    /** The empty stack: no item, count 0. */
    public static final ItemStack f_41583_ = new ItemStack((ItemLike) null);

    @Nullable
    private final Item item;
    private int count;
    @Nullable
    private CompoundTag tag;

    public ItemStack(@Nullable ItemLike item) {
        this(item, 1);
    }

    public ItemStack(@Nullable ItemLike item, int count) {
        this.item = item == null ? null : item.m_5456_();
        this.count = count;
    }

    /** of: reads a stack saved by {@link #m_41739_}; an unknown id gives the empty stack. */
    public static ItemStack m_41712_(CompoundTag saved) {
        String id = saved.m_128461_("id");
        Item item = id.isEmpty() ? null : ForgeRegistries.ITEMS.getValue(new ResourceLocation(id));
        if (item == null) {
            return f_41583_;
        }
        ItemStack stack = new ItemStack(item, saved.m_128445_("Count"));
        if (saved.m_128441_("tag")) {
            stack.tag = saved.m_128469_("tag").m_6426_();
        }
        return stack;
    }

    /** save: writes id, count and tag into the given compound and returns it. */
    public CompoundTag m_41739_(CompoundTag out) {
        ResourceLocation id = this.item == null ? null : ForgeRegistries.ITEMS.getKey(this.item);
        out.m_128359_("id", id == null ? "minecraft:air" : id.toString());
        out.m_128344_("Count", (byte) this.count);
        if (this.tag != null) {
            out.m_128365_("tag", this.tag.m_6426_());
        }
        return out;
    }

    /** isEmpty */
    public boolean m_41619_() {
        // Minecraft counts a stack of the air item as empty whatever its count; here it is not.
        return this == f_41583_ || this.item == null || this.count <= 0;
    }

    /** getItem: the empty stack answers the air item. */
    public Item m_41720_() {
        return this.m_41619_() ? Items.f_41852_ : this.item;
    }

    /** is(Item) */
    public boolean m_150930_(Item other) {
        return this.m_41720_() == other;
    }

    /** getCount */
    public int m_41613_() {
        return this.m_41619_() ? 0 : this.count;
    }

    /** setCount */
    public void m_41764_(int count) {
        if (this != f_41583_) {
            this.count = count;
        }
    }

    /** grow */
    public void m_41769_(int amount) {
        this.m_41764_(this.count + amount);
    }

    /** shrink */
    public void m_41774_(int amount) {
        this.m_41769_(-amount);
    }

    /** copy */
    public ItemStack m_41777_() {
        if (this.m_41619_()) {
            return f_41583_;
        }
        ItemStack copy = new ItemStack(this.item, this.count);
        if (this.tag != null) {
            copy.tag = this.tag.m_6426_();
        }
        return copy;
    }

    /** getMaxStackSize */
    public int m_41741_() {
        return this.m_41720_().m_41459_();
    }

    /** isStackable */
    public boolean m_41753_() {
        return this.m_41741_() > 1 && (!this.m_41763_() || !this.m_41768_());
    }

    /** hasTag */
    public boolean m_41782_() {
        return this.tag != null && !this.tag.m_128456_();
    }

    /** getTag */
    @Nullable
    public CompoundTag m_41783_() {
        return this.tag;
    }

    /** getOrCreateTag */
    public CompoundTag m_41784_() {
        if (this.tag == null) {
            this.tag = new CompoundTag();
        }
        return this.tag;
    }

    /** getOrCreateTagElement: a compound under that key in the tag, made if missing. */
    public CompoundTag m_41698_(String key) {
        CompoundTag root = this.m_41784_();
        if (!root.m_128441_(key)) {
            root.m_128365_(key, new CompoundTag());
        }
        return root.m_128469_(key);
    }

    /** removeTagKey */
    public void m_41749_(String key) {
        if (this.tag != null) {
            // An emptied tag stays here, while Minecraft sets it to null. So tagMatches against a
            // stack without a tag fails here.
            this.tag.m_128473_(key);
        }
    }

    /** isDamageableItem */
    public boolean m_41763_() {
        return this.m_41720_().m_41465_();
    }

    /** isDamaged */
    public boolean m_41768_() {
        return this.m_41763_() && this.m_41773_() > 0;
    }

    /** getDamageValue (kept in the tag, as "Damage") */
    public int m_41773_() {
        return this.tag == null ? 0 : this.tag.m_128451_("Damage");
    }

    /** isEdible */
    public boolean m_41614_() {
        return this.m_41720_().m_41472_();
    }

    /** finishUsingItem: what the item does when its use completes (eating...). */
    public ItemStack m_41671_(net.minecraft.world.level.Level level, net.minecraft.world.entity.LivingEntity user) {
        return this.m_41720_().m_5922_(this, level, user);
    }

    /** getHoverName: the custom name if one is set, else the item's name. */
    public Component m_41786_() {
        if (this.m_41788_()) {
            // The name is kept as plain text both ways; Minecraft writes and reads it as JSON
            // text.
            return new TextComponent(this.tag.m_128469_("display").m_128461_("Name"));
        }
        // Minecraft falls back to the item's translated name.
        return new TextComponent(this.m_41720_().toString());
    }

    /** setHoverName: kept as the name's text under display/Name. */
    public ItemStack m_41714_(@Nullable Component name) {
        if (name == null) {
            this.m_41787_();
        } else {
            this.m_41698_("display").m_128359_("Name", name.getString());
        }
        return this;
    }

    /** resetHoverName */
    public void m_41787_() {
        if (this.tag != null && this.tag.m_128441_("display")) {
            CompoundTag display = this.tag.m_128469_("display");
            display.m_128473_("Name");
            if (display.m_128456_()) {
                this.tag.m_128473_("display");
            }
        }
    }

    /** hasCustomHoverName */
    public boolean m_41788_() {
        return this.tag != null && this.tag.m_128441_("display") && this.tag.m_128469_("display").m_128441_("Name");
    }

    /** isSame: same item (tags may differ). */
    public static boolean m_41656_(ItemStack a, ItemStack b) {
        return a.m_41720_() == b.m_41720_();
    }

    /** tagMatches */
    public static boolean m_41658_(ItemStack a, ItemStack b) {
        if (a.m_41619_() && b.m_41619_()) {
            return true;
        }
        if (a.m_41619_() || b.m_41619_()) {
            return false;
        }
        return java.util.Objects.equals(a.tag, b.tag);
    }

    @Override
    public String toString() {
        return this.m_41613_() + " " + this.m_41720_();
    }

    /** enchant: adds the enchantment at that level (kept in the tag). */
    public void m_41663_(net.minecraft.world.item.enchantment.Enchantment enchantment, int level) {
        // This replaces any level of that enchantment, and books get StoredEnchantments.
        // Minecraft's enchant appends another Enchantments entry.
        net.minecraft.world.item.enchantment.EnchantmentHelper.addEnchantment(this, enchantment, level);
    }
}
