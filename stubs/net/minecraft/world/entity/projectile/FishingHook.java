// Stand-in for Minecraft (net.minecraft): a fishing bobber: its owner, and what it hooked.

package net.minecraft.world.entity.projectile;

import net.minecraftforge.event.entity.player.ItemFishedEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.entity.item.ItemEntity;
import java.util.List;
import java.util.ArrayList;
import javax.annotation.Nullable;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class FishingHook extends Projectile {
    @Nullable
    private Entity hookedIn;
    private final int luck;
    private final int lureSpeed;

    public FishingHook(EntityType<? extends FishingHook> type, Level level) {
        super(type, level);
        this.luck = 0;
        this.lureSpeed = 0;
    }

    public FishingHook(Player player, Level level, int luck, int lureSpeed) {
        super(EntityType.f_20533_, level);
        this.m_5602_(player);
        this.luck = Math.max(0, luck);
        this.lureSpeed = Math.max(0, lureSpeed);
        this.m_6034_(player.m_20185_(), player.m_20188_(), player.m_20189_());
    }

    /** getPlayerOwner */
    @Nullable
    public Player m_37168_() {
        return this.m_37282_() instanceof Player player ? player : null;
    }

    /** getHookedIn */
    @Nullable
    public Entity m_37170_() {
        return this.hookedIn;
    }

    /** Hooks an entity (the game does this when the bobber touches one). */
    public void setHookedIn(@Nullable Entity entity) {
        this.hookedIn = entity;
    }

    /** The luck the rod gave (Luck of the Sea). */
    public int getLuck() {
        return this.luck;
    }

    /** The lure speed the rod gave (Lure). */
    public int getLureSpeed() {
        return this.lureSpeed;
    }

    /**
     * retrieve: reeling in. A hooked entity is pulled toward the angler (rod damage 5); otherwise
     * the catch (a fish, by chance and luck) goes through Forge's ItemFishedEvent (cancel: the
     * hook is just removed) and flies to the angler as item entities (rod damage 1).
     */
    public int m_37156_(ItemStack rod) {
        Player player = this.m_37168_();
        if (this.f_19853_.f_46443_ || player == null) {
            return 0;
        }
        int damage = 0;
        if (this.hookedIn != null) {
            Vec3 pull = new Vec3(player.m_20185_() - this.m_20185_(), player.m_20186_() - this.m_20186_(), player.m_20189_() - this.m_20189_()).m_82490_(0.1D);
            this.hookedIn.m_20256_(this.hookedIn.m_20184_().m_82549_(pull));
            damage = this.hookedIn instanceof ItemEntity ? 3 : 5;
        } else {
            List<ItemStack> loot = new ArrayList<>();
            loot.add(this.rollCatch());
            ItemFishedEvent event = new ItemFishedEvent(loot, 1, this);
            if (MinecraftForge.EVENT_BUS.post(event)) {
                this.m_146870_();
                return event.getRodDamage();
            }
            for (ItemStack stack : loot) {
                ItemEntity item = new ItemEntity(this.f_19853_, this.m_20185_(), this.m_20186_(), this.m_20189_(), stack);
                double dx = player.m_20185_() - this.m_20185_();
                double dy = player.m_20186_() - this.m_20186_();
                double dz = player.m_20189_() - this.m_20189_();
                item.m_20334_(dx * 0.1D, dy * 0.1D + Math.sqrt(Math.sqrt(dx * dx + dy * dy + dz * dz)) * 0.08D, dz * 0.1D);
                this.f_19853_.m_7967_(item);
            }
            damage = event.getRodDamage();
        }
        this.m_146870_();
        return damage;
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
