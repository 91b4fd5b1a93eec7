package net.eltario.familiarsminecraftpack;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Set;

import net.eltario.familiarsminecraftpack.familiars.database.unique.FamiliarBrownMooshroom;
import net.eltario.familiarsreimaginedapi.familiars.api.FamiliarRegistryAPI;
import net.eltario.familiarsreimaginedapi.familiars.handler.FamiliarSummonHandler;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.Test;

/** The brown mooshroom's Mycelium Bond turns the ground to mushroom, and it goes back. */
class MyceliumTest {
    private static final ResourceLocation MOOSHROOM = new ResourceLocation("familiarsminecraftpack", "familiar_brown_mooshroom");
    private static final Set<Block> MUSHROOM = Set.of(Blocks.f_50195_, Blocks.f_50181_, Blocks.f_50180_, Blocks.f_50182_,
            Blocks.f_50699_, Blocks.f_50690_);

    /** A player standing at x, z on a grass strip running 20 blocks east. */
    private static ServerPlayer onGrass(String name, int x, int z) {
        ServerLevel level = Game.level();
        // The strip runs from x - 4 to x + 20 so the squares at x + 8 and x + 16 (out to x + 18)
        // stay on it. Each test's x (1000, 1100, 1200) keeps their ground apart.
        for (int dx = -4; dx <= 20; dx++) {
            for (int dz = -4; dz <= 4; dz++) {
                level.m_46597_(new BlockPos(x + dx, 64, z + dz), Blocks.f_50440_.m_49966_());
            }
        }
        ServerPlayer player = Game.newPlayer(name);
        // Half a block in puts the player in the middle of block (x, z), the centre of the 5x5
        // square.
        player.m_6034_(x + 0.5, 65, z + 0.5);
        return player;
    }

    /** Mushroom blocks in the 5x5 ground square under (x, z). */
    private static int mushrooms(int x, int z) {
        // At most 25, the full square.
        int count = 0;
        for (int dx = -2; dx <= 2; dx++) {
            for (int dz = -2; dz <= 2; dz++) {
                if (MUSHROOM.contains(Game.level().m_8055_(new BlockPos(x + dx, 64, z + dz)).m_60734_())) count++;
            }
        }
        return count;
    }

    @Test
    void mushroomBlocksAreRemovedOnLogout() {
        // The effect as a command gives it, with no familiar: dismissing one at logout would
        // revert the blocks too, so only the logout hook can clear them here.
        ServerPlayer player = onGrass("mycelium-logout", 1000, 1000);
        // The effect never ends on its own within the test, so only the logout can take the blocks
        // away.
        player.m_7292_(new MobEffectInstance(FamiliarBrownMooshroom.MYCELIUM_BOND.get(), Integer.MAX_VALUE));
        Game.tick(20);
        assertEquals(25, mushrooms(1000, 1000));

        Game.launcher().server.getPlayerList().logout(player);
        // No tick runs between logout and the check, so the blocks must go during the logout
        // itself.
        assertEquals(0, mushrooms(1000, 1000));
    }

    @Test
    void blocksStayUnderfootAndRevertOnlyOnceLeftAndExpired() {
        ServerPlayer player = onGrass("mycelium-walk", 1100, 1000);
        FamiliarRegistryAPI.unlockFamiliar(player.m_142081_(), MOOSHROOM);
        assertNotNull(FamiliarSummonHandler.summonFamiliar(player, MOOSHROOM));
        assertTrue(player.m_21023_(FamiliarBrownMooshroom.MYCELIUM_BOND.get()));
        // After 80 ticks the first square is older than the 60 ticks a square stays.
        Game.tick(80);
        assertEquals(25, mushrooms(1100, 1000));

        // Long expired, the square left behind reverts at the next pass.
        player.m_6034_(1108.5, 65, 1000.5);
        Game.tick(20);
        assertEquals(0, mushrooms(1100, 1000));
        assertEquals(25, mushrooms(1108, 1000));

        // Left before its 60 ticks run out, a square stays until they do.
        player.m_6034_(1116.5, 65, 1000.5);
        Game.tick(20);
        // About 40 ticks old here, still under 60.
        assertEquals(25, mushrooms(1108, 1000));
        // 50 more ticks puts it near 90, well past 60, with room for the next pass.
        Game.tick(50);
        assertEquals(0, mushrooms(1108, 1000));

        // Dismissing the familiar takes the effect off, which reverts the rest at once.
        FamiliarSummonHandler.dismissFamiliar(player);
        // Checked with no tick in between, so the revert comes with the dismissal itself.
        assertEquals(0, mushrooms(1116, 1000));
        Game.launcher().server.getPlayerList().logout(player);
    }

    @Test
    void groundGoesBackToTheBlockItWas() {
        ServerLevel level = Game.level();
        // A 9x9 patch of a different block around the 5x5 square, so a revert to one fixed block
        // would fail here.
        for (int dx = -4; dx <= 4; dx++) {
            for (int dz = -4; dz <= 4; dz++) {
                level.m_46597_(new BlockPos(1200 + dx, 64, 1000 + dz), Blocks.f_50493_.m_49966_());
            }
        }
        ServerPlayer player = Game.newPlayer("mycelium-dirt");
        player.m_6034_(1200.5, 65, 1000.5);
        player.m_7292_(new MobEffectInstance(FamiliarBrownMooshroom.MYCELIUM_BOND.get(), Integer.MAX_VALUE));
        Game.tick(20);
        assertEquals(25, mushrooms(1200, 1000));

        // No tick follows the removal, so the revert must happen right away.
        player.m_21195_(FamiliarBrownMooshroom.MYCELIUM_BOND.get());
        for (int dx = -2; dx <= 2; dx++) {
            for (int dz = -2; dz <= 2; dz++) {
                assertEquals(Blocks.f_50493_, level.m_8055_(new BlockPos(1200 + dx, 64, 1000 + dz)).m_60734_());
            }
        }
        Game.launcher().server.getPlayerList().logout(player);
    }
}
