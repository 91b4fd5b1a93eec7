/*
 * Gives a tamable familiar a 15-slot SimpleContainer that only its recorded owner can open as a
 * menu. openInventory checks the side and ownership, then hands this entity, as its own
 * MenuProvider, to NetworkHooks.openGui, which calls back into m_7208_ to build a
 * FamiliarMuleInventoryMenu over that container. The other members supply the idle animation,
 * reused for movement, and the three sounds the base familiar class asks for.
 */
package net.eltario.familiarsminecraftpack.entity.custom.familiars;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.TextComponent;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.level.Level;
import net.minecraftforge.network.NetworkHooks;
import net.eltario.familiarsminecraftpack.screen.familiarmulemenu.FamiliarMuleInventoryMenu;
import net.eltario.familiarsreimaginedapi.entity.custom.BaseFamiliarEntity;

public class FamiliarMuleEntity extends BaseFamiliarEntity implements MenuProvider {
    /**
     * One container per entity, and the same object is passed to each menu built by m_7208_ and
     * returned by getInventory.
     */
    private final SimpleContainer inventory = new SimpleContainer(15);

    public FamiliarMuleEntity(EntityType<? extends TamableAnimal> entityType, Level level) {
        super(entityType, level);
    }

    @Override
    public String getIdleAnimationName() {
        return "familiar_mule_idle.animation";
    }

    @Override
    protected String getMovingAnimationName() {
        return "familiar_mule_idle.animation"; // Same as idle
    }

    @Override
    protected SoundEvent getCustomAmbientSound() {
        return SoundEvents.f_12076_;
    }

    @Override
    protected SoundEvent getCustomHurtSound() {
        return SoundEvents.f_12081_;
    }

    @Override
    protected SoundEvent getCustomDeathSound() {
        return SoundEvents.f_12079_;
    }

    // Method to open the GUI
    public void openInventory(Player player) {
        // Runs only when the f_46443_ flag of the player's f_19853_ is false and the player is a
        // ServerPlayer; any other call returns silently, with no message.
        if (!player.f_19853_.f_46443_ && player instanceof ServerPlayer) {
            ServerPlayer serverPlayer = (ServerPlayer) player;

            this.inventory.m_6596_(); // Mark inventory as changed

            // Only the owner may open the container
            if (getFamOwnerUUID() != null && getFamOwnerUUID().equals(player.m_142081_())) {
                NetworkHooks.openGui(serverPlayer, this);
            } else {
                player.m_5661_(new TextComponent("You don't own this Packkeeper!").m_130940_(ChatFormatting.RED), true);
            }
        }
    }

    @Override
    public AbstractContainerMenu m_7208_(int id, Inventory playerInventory, Player player) {
        // Hands the menu this entity's own container, with ContainerLevelAccess.f_39287_ in place
        // of a position-bound access.
        return new FamiliarMuleInventoryMenu(id, playerInventory, this.inventory, ContainerLevelAccess.f_39287_, this);
    }

    public TextComponent getDisplayName() {
        return new TextComponent("Packkeeper's Satchel");
    }

    public SimpleContainer getInventory() {
        return inventory;
    }

    @Override
    public Component m_5446_() {
        return getDisplayName();
    }
}
