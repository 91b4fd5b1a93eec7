/*
 * Drives CustomWeatherManager on the shared Game level and checks what reaches the client. Players
 * made by playerAt are recorded so that cleanUp can log them out. cleanUp also stops any weather
 * and points the client back at the launcher's player, so each test starts from the same view. The
 * first test checks the particle groups the client receives over ten ticks, the particles its
 * engine spawns, and that the weather ends on time. The second checks three things: starting
 * weather replaces the old state, a call with the client's level leaves the server's weather
 * alone, and a world unload event clears it.
 */
package net.eltario.familiarsminecraftpack;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.eltario.familiarsminecraftpack.particle.ModParticles;
import net.eltario.familiarsminecraftpack.particle.test.CustomWeatherEndRodParticle;
import net.eltario.familiarsminecraftpack.test.CustomWeatherManager;
import net.eltario.familiarsminecraftpack.test.CustomWeatherType;
import net.eltario.familiarsreimaginedapi.network.packet.ParticleGroupPacket;
import net.eltario.familiarsreimaginedapi.particle.array.CustomParticleGroup;
import net.minecraft.client.Minecraft;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.world.WorldEvent;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The custom weather manager runs its weather and sends its particles to the players' clients. */
class WeatherTest {
    /**
     * Players created during a test. cleanUp logs them out so that later tests don't see them.
     */
    private final List<ServerPlayer> players = new ArrayList<>();

    @AfterEach
    void cleanUp() {
        // Stops the weather before anything else, so that no weather outlives the test that
        // started it.
        CustomWeatherManager.stopWeather(Game.level());
        // The first test switched the client to a player that is logged out on the next line. This
        // call restores the launcher's own player first.
        Minecraft.start(Game.level(), Game.launcher().player);
        players.forEach(p -> Game.launcher().server.getPlayerList().logout(p));
    }

    /**
     * Gets a player from Game.newPlayer, passes (x, 64, z) and two zeros to m_7678_, and records
     * the player for cleanUp.
     */
    private ServerPlayer playerAt(String name, double x, double z) {
        ServerPlayer p = Game.newPlayer(name);
        p.m_7678_(x, 64, z, 0.0F, 0.0F);
        players.add(p);
        return p;
    }

    @Test
    void timeFallingWeatherSpawnsEndRodsAroundThePlayerUntilItEnds() {
        ServerLevel level = Game.level();
        // The neighbour is 150 blocks east. 5000.5 / 16 falls in chunk 312 and 5150.5 / 16 in
        // chunk 321, which is the 9 chunks the note below mentions. The far player, at 14000.5, is
        // in chunk 875.
        ServerPlayer player = playerAt("WeatherWatcher", 5000.5, -300.5);
        ServerPlayer neighbour = playerAt("WeatherNeighbour", 5150.5, -300.5);
        // The far player is not kept in a variable. It only has to exist, and the total of 10
        // groups below shows that it sent this client nothing.
        playerAt("WeatherFarAway", 14000.5, -300.5);
        Minecraft.start(level, player);
        ParticleEngine engine = Minecraft.m_91087_().f_91061_;

        level.m_8606_(0, 6000, true, true);
        // Runs for 10 ticks with a spawn radius of 20. The second test shows that the last
        // argument becomes spawnRadius, which is the 20 the offsets are checked against.
        CustomWeatherManager.startWeather(level, CustomWeatherType.TIME_FALLING, 10, 20);
        // The custom weather must not turn on the level's own weather: both m_46471_() and
        // m_46470_() stay false.
        assertFalse(level.m_46471_() || level.m_46470_());

        // Every other tick each player gets one group of three end rods, 10 to 19 blocks above them
        // within the radius, falling to eye height over the fall phase. The client is sent the groups
        // of the players near enough to see them (here its own and its neighbour's, 9 chunks off).
        int groupsBefore = ParticleGroupPacket.getClientGroups().size();
        // A snapshot of the engine's particles, so that only particles added during the ten ticks
        // are counted below.
        Set<Particle> particlesBefore = new HashSet<>(engine.particles());
        Game.tick(10);
        // The client's group list keeps the groups it received earlier, so only those after
        // groupsBefore are counted.
        List<CustomParticleGroup> received = ParticleGroupPacket.getClientGroups().stream().skip(groupsBefore).toList();
        // A group belongs to a player when its origin equals that player's position as read now.
        List<CustomParticleGroup> mine = received.stream().filter(group -> group.getOrigin().equals(player.m_20182_())).toList();
        // One group every other tick over 10 ticks gives 5 groups per player.
        assertEquals(5, mine.size());
        assertEquals(5, received.stream().filter(group -> group.getOrigin().equals(neighbour.m_20182_())).count());
        // 5 + 5 = 10, so the far player added no groups for this client.
        assertEquals(10, received.size());
        for (CustomParticleGroup group : mine) {
            assertSame(ModParticles.CUSTOM_WEATHER_END_ROD.get(), group.getParticle());
            assertEquals(2200, group.getLifetime());
            assertEquals(3, group.getParticles().size());
            for (CustomParticleGroup.CustomParticleGroupMember member : group.getParticles()) {
                Vec3 offset = member.getOffset();
                // Each horizontal axis is bounded separately by the radius of 20, so the allowed
                // area is a square.
                assertTrue(Math.abs(offset.f_82479_) <= 20 && Math.abs(offset.f_82481_) <= 20);
                // Heights must be whole numbers from 10 to 19.
                assertTrue(offset.f_82480_ >= 10 && offset.f_82480_ <= 19 && offset.f_82480_ == Math.floor(offset.f_82480_));
                // The vertical speed brings the rod from its height to 1.6 above the origin in 100
                // ticks. For example, a height of 12 gives -(12 - 1.6) / 100 = -0.104 per tick.
                assertEquals(-(offset.f_82480_ - 1.6) / 100, member.getVelocity().f_82480_, 1e-9);
                assertEquals(100, member.getBloomTicks());
                assertEquals(2000, member.getFadeOut());
            }
        }
        // Counts new CustomWeatherEndRodParticle instances in the client engine. The bound of 15
        // is 5 groups × 3 rods; the neighbour's groups also reached this client, so more may
        // appear.
        long endRods = engine.particles().stream().filter(particle -> !particlesBefore.contains(particle))
                .filter(particle -> particle instanceof CustomWeatherEndRodParticle).count();
        assertTrue(endRods >= 15, "end rods spawned: " + endRods);

        // Its ten ticks are over: the weather is gone and no more groups come.
        assertFalse(CustomWeatherManager.hasActiveWeather(level));
        int groupsAfter = ParticleGroupPacket.getClientGroups().size();
        // If the weather were still running, four more ticks would cover two spawn ticks. The
        // group count must not change.
        Game.tick(4);
        assertEquals(groupsAfter, ParticleGroupPacket.getClientGroups().size());
    }

    @Test
    void newWeatherReplacesTheOldAndUnloadingTheWorldEndsIt() {
        ServerLevel level = Game.level();
        CustomWeatherManager.startWeather(level, CustomWeatherType.TIME_FALLING, 100, 50);
        // The second call replaces the first rather than merging with it: the state read next has
        // 3 ticks and radius 5.
        CustomWeatherManager.startWeather(level, CustomWeatherType.TIME_FALLING, 3, 5);
        // The test keeps this object across the tick below, so the fields are shown to update in
        // place.
        CustomWeatherManager.WeatherState state = CustomWeatherManager.getActiveWeather(level);
        assertEquals(3, state.remainingTicks);
        assertEquals(5, state.spawnRadius);
        Game.tick(1);
        // One tick takes remainingTicks from 3 to 2.
        assertEquals(2, state.remainingTicks);

        // The client's own level never starts weather.
        CustomWeatherManager.startWeather(Minecraft.m_91087_().f_91073_, CustomWeatherType.TIME_FALLING, 100, 50);
        // The server level still holds the very same state, so the call with the client's level
        // neither replaced nor cleared it.
        assertSame(state, CustomWeatherManager.getActiveWeather(level));

        // The weather is cleared only through the posted unload event, with no direct call to the
        // manager.
        MinecraftForge.EVENT_BUS.post(new WorldEvent.Unload(level));
        assertFalse(CustomWeatherManager.hasActiveWeather(level));
    }
}
