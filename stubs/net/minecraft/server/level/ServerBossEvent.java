// Stand-in for Minecraft (net.minecraft): plain in-memory version, no drawing, no physics.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;
import net.minecraft.network.chat.Component;
import net.minecraft.world.BossEvent;

/** A boss bar shown to a set of players. */
public class ServerBossEvent extends BossEvent {
    private final Set<ServerPlayer> players = new LinkedHashSet<>();

    public ServerBossEvent(Component name, BossBarColor color, BossBarOverlay overlay) {
        super(UUID.randomUUID(), name, color, overlay);
    }

    /** addPlayer */
    public void m_6543_(ServerPlayer player) {
        players.add(player);
        player.bossBars.add(this);
    }

    /** removePlayer */
    public void m_6539_(ServerPlayer player) {
        players.remove(player);
        player.bossBars.remove(this);
    }

    /** removeAllPlayers */
    public void m_7706_() {
        players.forEach(player -> player.bossBars.remove(this));
        players.clear();
    }

    /** getPlayers */
    public Collection<ServerPlayer> m_8324_() {
        // A snapshot here; Minecraft returns a live unmodifiable view of the set.
        return Collections.unmodifiableCollection(new ArrayList<>(players));
    }
}
