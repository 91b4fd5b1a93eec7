// Stand-in for Minecraft (net.minecraft): a fishing bobber: its owner, and the catch it reels in.

package net.minecraft.world.entity.projectile;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.ItemFishedEvent;

public class FishingHook extends Projectile {
    private final int luck;
    private final int lureSpeed;

    public FishingHook(EntityType<? extends FishingHook> type, Level level) {
        super(type, level);
        this.luck = 0;
        this.lureSpeed = 0;
    }

    /** A player casts: the hook starts at the player's eyes and is the player's {@code fishing}. */
    public FishingHook(Player player, Level level, int luck, int lureSpeed) {
        super(EntityType.f_20533_, level);
        this.m_5602_(player);
        this.luck = Math.max(0, luck);
        this.lureSpeed = Math.max(0, lureSpeed);
        this.m_6034_(player.m_20185_(), player.m_20188_(), player.m_20189_());
        player.f_36083_ = this;
    }

    /**
     * retrieve: reeling in a catch (a fish, by chance and luck). It goes through Forge's
     * ItemFishedEvent (cancel: the hook is just removed) and flies to the angler as item entities.
     * Returns the rod damage (1).
     */
    public int m_37156_(ItemStack rod) {
        if (this.f_19853_.f_46443_ || !(this.m_37282_() instanceof Player player)) {
            return 0;
        }
        List<ItemStack> loot = new ArrayList<>();
        // Here every reel-in catches a fish; in Minecraft loot comes only while a fish bites,
        // drawn from the fishing loot table, and it grants experience.
        loot.add(this.rollCatch());
        if (!MinecraftForge.EVENT_BUS.post(new ItemFishedEvent(loot, this))) {
            for (ItemStack stack : loot) {
                ItemEntity item = new ItemEntity(this.f_19853_, this.m_20185_(), this.m_20186_(), this.m_20189_(), stack);
                double dx = player.m_20185_() - this.m_20185_();
                double dy = player.m_20186_() - this.m_20186_();
                double dz = player.m_20189_() - this.m_20189_();
                item.m_20334_(dx * 0.1D, dy * 0.1D + Math.sqrt(Math.sqrt(dx * dx + dy * dy + dz * dz)) * 0.08D, dz * 0.1D);
                this.f_19853_.m_7967_(item);
            }
        }
        this.m_146870_();
        if (player.f_36083_ == this) {
            player.f_36083_ = null;
        }
        return 1;
    }

    /** The fish on the line: cod 60%, salmon 25%, pufferfish 13%, tropical fish 2% (luck raises the rarer ones). */
    private ItemStack rollCatch() {
        float roll = this.f_19796_.nextFloat() - this.luck * 0.02F;
        if (roll < 0.02F) {
            return new ItemStack(Items.f_42528_);
        }
        if (roll < 0.15F) {
            return new ItemStack(Items.f_42529_);
        }
        if (roll < 0.40F) {
            return new ItemStack(Items.f_42527_);
        }
        return new ItemStack(Items.f_42526_);
    }
}
