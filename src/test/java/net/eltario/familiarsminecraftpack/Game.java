package net.eltario.familiarsminecraftpack;

import launcher.Launcher;
import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

/** Boots the mod once through the launcher, as the game does, and drives the world it started. */
final class Game {
    private Game() {
    }

    /**
     * Any failure to boot comes out unchecked with its cause kept, so no helper needs a throws
     * clause.
     */
    static Launcher launcher() {
        try {
            return Launcher.boot();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static ServerLevel level() {
        return launcher().level;
    }

    /** A new player, logged in to the launcher's level, so each test starts from its own state. */
    static ServerPlayer newPlayer(String name) {
        ServerPlayer player = new ServerPlayer(level(), name);
        launcher().server.getPlayerList().login(player);
        return player;
    }

    /** Runs server and client ticks, as the game loop does. */
    static void tick(int ticks) {
        // Server before client in each round, so the client handles in the same round what the
        // server sent.
        for (int i = 0; i < ticks; i++) {
            launcher().server.tick();
            Minecraft.m_91087_().tick();
        }
    }
}
