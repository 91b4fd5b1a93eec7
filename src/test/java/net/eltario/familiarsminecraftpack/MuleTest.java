/*
 * Tests the mule familiar's satchel inventory in the booted game. withMule logs in a player,
 * unlocks the mule and the slot of its openPackkeeperSatchel ability, and summons it. Items reach
 * the mule when shiftClick moves them out of the player's inventory on the open menu. relog logs
 * the same player object out and back in, so checks after it see only what the logout and login
 * steps kept.
 */
package net.eltario.familiarsminecraftpack;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.eltario.familiarsminecraftpack.entity.custom.familiars.FamiliarMuleEntity;
import net.eltario.familiarsminecraftpack.screen.familiarmulemenu.FamiliarMuleInventoryMenu;
import net.eltario.familiarsminecraftpack.screen.familiarmulemenu.FamiliarMuleInventoryScreen;
import net.eltario.familiarsreimaginedapi.familiars.api.FamiliarDataHandlerRegistry;
import net.eltario.familiarsreimaginedapi.familiars.api.FamiliarRegistryAPI;
import net.eltario.familiarsreimaginedapi.familiars.handler.FamiliarAbilityRunner;
import net.eltario.familiarsreimaginedapi.familiars.handler.FamiliarSummonHandler;
import net.eltario.familiarsreimaginedapi.familiars.unlock.FamiliarUnlockManager;
import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.Test;

/** The mule's satchel opens its menu and screen, and its items outlive logout. */
class MuleTest {
    private static final ResourceLocation MULE = new ResourceLocation("familiarsminecraftpack", "familiar_mule");
    /**
     * The key under which the mule's inventory is stored in FamiliarDataHandlerRegistry while no
     * mule is out.
     */
    private static final ResourceLocation MULE_DATA = new ResourceLocation("familiarsminecraftpack", "mule_data");

    private static ServerPlayer withMule(String name) {
        ServerPlayer player = Game.newPlayer(name);
        FamiliarRegistryAPI.unlockFamiliar(player.m_142081_(), MULE);
        // The slot number is read from the mule's global ability data rather than written as a
        // constant, so the unlock always targets the slot that data names.
        int slot = FamiliarRegistryAPI.getGlobalFamiliarData(MULE).getAbility("openPackkeeperSatchel").slot;
        FamiliarUnlockManager.getInstance().unlockSlot(player.m_142081_(), MULE, slot);
        assertNotNull(FamiliarSummonHandler.summonFamiliar(player, MULE));
        return player;
    }

    private static FamiliarMuleEntity mule(Player player) {
        // Returns null when the player has no mule, which the dismissal test asserts; the cast
        // lets null through.
        return (FamiliarMuleEntity) FamiliarRegistryAPI.getSpecificFamiliarEntity(player.m_142081_(), FamiliarMuleEntity.class);
    }

    /** Shift-clicks the first menu slot holding the item (from the player's side into the mule, or back). */
    private static void shiftClick(Player player, Item item) {
        AbstractContainerMenu menu = player.f_36096_;
        // Scans slots in menu order and moves the first one whose stack holds the item. If both
        // sides hold that item, the lower-numbered slot is the one that moves.
        for (int i = 0; i < menu.f_38839_.size(); i++) {
            if (menu.f_38839_.get(i).m_7993_().m_41720_() == item) {
                menu.m_7648_(player, i);
                return;
            }
        }
        // Failing here keeps a missing item from passing as a click that did nothing.
        throw new AssertionError("no slot holds " + item);
    }

    private static void relog(ServerPlayer player) {
        Game.launcher().server.getPlayerList().logout(player);
        Game.launcher().server.getPlayerList().login(player);
    }

    /**
     * Sums stack sizes over every slot, so 12 items split across several stacks still count as 12.
     * It returns 0 when no slot matches.
     */
    private static int count(SimpleContainer inventory, Item item) {
        int total = 0;
        for (int i = 0; i < inventory.m_6643_(); i++) {
            if (inventory.m_8020_(i).m_41720_() == item) total += inventory.m_8020_(i).m_41613_();
        }
        return total;
    }

    @Test
    void satchelOpensMenuAndScreenAndItemsComeBackAfterRelog() {
        ServerPlayer player = withMule("mule-relog");
        Minecraft mc = Minecraft.m_91087_();
        Player local = mc.f_91074_;
        // mc.f_91074_ is set to the server player for the ability call. The finally block resets
        // the screen and restores the former value even when an assertion fails, leaving no
        // changed client state for later tests.
        mc.f_91074_ = player;
        try {
            assertTrue(FamiliarAbilityRunner.useAbility(player, "openPackkeeperSatchel"));
            assertInstanceOf(FamiliarMuleInventoryScreen.class, mc.f_91080_);
        } finally {
            mc.m_91152_(null);
            mc.f_91074_ = local;
        }
        assertInstanceOf(FamiliarMuleInventoryMenu.class, player.f_36096_);
        player.m_150109_().m_36054_(new ItemStack(Items.f_41999_, 12));
        player.m_150109_().m_36054_(new ItemStack(Items.f_42009_, 1));
        shiftClick(player, Items.f_41999_);
        shiftClick(player, Items.f_42009_);
        // Only the first item is checked before relog; the single item of the second kind is
        // checked after it.
        assertEquals(12, count(mule(player).getInventory(), Items.f_41999_));

        relog(player);

        // Looked up again after login, since the entity holding the items then need not be the
        // object they were moved into.
        FamiliarMuleEntity back = mule(player);
        assertNotNull(back);
        assertEquals(12, count(back.getInventory(), Items.f_41999_));
        assertEquals(1, count(back.getInventory(), Items.f_42009_));
        FamiliarSummonHandler.dismissFamiliar(player);
    }

    @Test
    void dismissedMuleKeepsItsItemsOverRelogAndAnEmptiedMuleStaysEmpty() {
        ServerPlayer player = withMule("mule-branches");
        mule(player).openInventory(player);
        player.m_150109_().m_36054_(new ItemStack(Items.f_41999_, 5));
        shiftClick(player, Items.f_41999_);
        player.m_6915_();

        // No mule at logout: the stored items are handed to the API and come back with the next summon.
        FamiliarSummonHandler.dismissFamiliar(player);
        relog(player);
        // The mule was dismissed before logout, so none is found after login. The saved data still
        // holds a list with one entry: the single stack of 5 moved in.
        assertNull(mule(player));
        assertEquals(1, FamiliarDataHandlerRegistry.getSavedData(player.m_142081_(), MULE_DATA)
                .m_128437_("FamiliarMuleInventory", 10).size());
        FamiliarSummonHandler.summonFamiliar(player, MULE);
        assertEquals(5, count(mule(player).getInventory(), Items.f_41999_));

        // Emptied, the mule comes back empty rather than with the old items.
        mule(player).openInventory(player);
        // The 5 items move back to the player, leaving the mule empty before the second relog.
        shiftClick(player, Items.f_41999_);
        relog(player);
        assertTrue(mule(player).getInventory().m_7983_());
        FamiliarSummonHandler.dismissFamiliar(player);
    }
}
