// Stand-in for Forge (net.minecraftforge.event.entity.living): item use by a living entity (eating, drinking, drawing...).
package net.minecraftforge.event.entity.living;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.eventbus.api.Cancelable;

public class LivingEntityUseItemEvent extends LivingEvent {
    private final ItemStack item;

    private LivingEntityUseItemEvent(LivingEntity entity, ItemStack item) {
        super(entity);
        this.item = item;
    }

    public ItemStack getItem() {
        return item;
    }

    /** Posted when the use starts; cancelling it keeps the use from starting. */
    @Cancelable
    public static class Start extends LivingEntityUseItemEvent {
        public Start(LivingEntity entity, ItemStack item) {
            super(entity, item);
        }
    }

    /** Posted when the use finishes; {@link #getItem()} is a copy of the stack before use. */
    public static class Finish extends LivingEntityUseItemEvent {
        private final ItemStack result;

        /**
         * The duration is ignored here; Forge keeps it and offers getDuration.
         */
        public Finish(LivingEntity entity, ItemStack item, int duration, ItemStack result) {
            super(entity, item);
            this.result = result;
        }

        public ItemStack getResultStack() {
            return result;
        }
    }
}
