// Stand-in for Minecraft (net.minecraft): an item kind (plain, registered under its name).

package net.minecraft.world.item;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraftforge.registries.ForgeRegistryEntry;

public class Item extends ForgeRegistryEntry<Item> implements ItemLike {
    private final int maxStackSize;
    private final int maxDamage;
    private final boolean edible;
    private final int nutrition;
    private final float saturation;
    private final boolean alwaysEat;

    public Item(Item.Properties properties) {
        this.maxStackSize = properties.maxStackSize;
        this.maxDamage = properties.maxDamage;
        this.edible = properties.edible;
        this.nutrition = properties.nutrition;
        this.saturation = properties.saturation;
        this.alwaysEat = properties.alwaysEat;
    }

    /** asItem */
    @Override
    public Item m_5456_() {
        return this;
    }

    /** getMaxStackSize */
    public int m_41459_() {
        return this.maxStackSize;
    }

    /** canBeDepleted: the item wears out with use. */
    public boolean m_41465_() {
        return this.maxDamage > 0;
    }

    /** isEdible */
    public boolean m_41472_() {
        return this.edible;
    }

    /** getUseDuration: how many ticks eating takes; items that are not used over time answer 0. */
    public int m_8105_(ItemStack stack) {
        // Every food takes 32 ticks here; Minecraft gives fast food 16.
        return this.edible ? 32 : 0;
    }

    /**
     * use: the player starts using an item with a use duration, food only when the player is
     * hungry, the food can always be eaten, or the player cannot be hurt. (The game also hands back
     * the stack; it stays in the hand here.)
     */
    public InteractionResult m_7203_(Level level, Player player, InteractionHand hand) {
        if (this.m_8105_(player.m_21120_(hand)) <= 0) {
            return InteractionResult.PASS;
        }
        if (this.edible && !this.alwaysEat && !player.m_150110_().f_35934_ && player.m_36324_().m_38702_() >= 20) {
            return InteractionResult.PASS;
        }
        player.m_6672_(hand);
        return InteractionResult.CONSUME;
    }

    /**
     * finishUsingItem: food is eaten (a player's hunger and saturation go up) and one is used
     * up, unless a player in creative mode ate it. Returns what is left in hand.
     */
    public ItemStack m_5922_(ItemStack stack, Level level, LivingEntity user) {
        // No eating sound and no food effects here, unlike Minecraft, whose eat method adds both.
        if (this.edible) {
            if (user instanceof Player player) {
                player.m_36324_().m_38707_(this.nutrition, this.saturation);
            }
            useUp(stack, user);
        }
        return stack;
    }

    /** One of the stack is used up, unless a player in creative mode used it. */
    static void useUp(ItemStack stack, LivingEntity user) {
        if (!(user instanceof Player player && player.m_150110_().f_35937_)) {
            stack.m_41774_(1);
        }
    }

    @Override
    public String toString() {
        return this.getRegistryName() == null ? super.toString() : this.getRegistryName().m_135815_();
    }

    /** An item's settings. */
    public static class Properties {
        int maxStackSize = 64;
        int maxDamage;
        boolean edible;
        int nutrition;
        float saturation;
        boolean alwaysEat;

        /** stacksTo */
        public Item.Properties m_41487_(int size) {
            this.maxStackSize = size;
            return this;
        }

        /** durability: such items do not stack. */
        public Item.Properties m_41503_(int damage) {
            this.maxDamage = damage;
            this.maxStackSize = 1;
            return this;
        }

        /** Marks the item as food giving that much hunger and saturation. */
        public Item.Properties food(int nutrition, float saturation) {
            this.edible = true;
            this.nutrition = nutrition;
            this.saturation = saturation;
            return this;
        }

        /** The food can be eaten when the eater is not hungry. */
        public Item.Properties alwaysEat() {
            this.alwaysEat = true;
            return this;
        }
    }
}
