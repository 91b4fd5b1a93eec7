// Stand-in for Forge (net.minecraftforge.event.entity.player): posted when a fishing hook is reeled in with loot; cancel drops nothing.
package net.minecraftforge.event.entity.player;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.FishingHook;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.eventbus.api.Cancelable;

@Cancelable
public class ItemFishedEvent extends PlayerEvent {
    private final List<ItemStack> stacks = new ArrayList<>();
    private final FishingHook hook;

    public ItemFishedEvent(List<ItemStack> stacks, FishingHook hook) {
        super(angler(hook));
        this.stacks.addAll(stacks);
        this.hook = hook;
    }

    private static Player angler(FishingHook hook) {
        return hook.m_37282_() instanceof Player player ? player : null;
    }

    /** The loot the player will receive; changing it does not change the loot. */
    public List<ItemStack> getDrops() {
        // Changing this list throws here, unlike Forge, whose list takes changes that go nowhere.
        return Collections.unmodifiableList(stacks);
    }

    public FishingHook getHookEntity() {
        return hook;
    }
}
