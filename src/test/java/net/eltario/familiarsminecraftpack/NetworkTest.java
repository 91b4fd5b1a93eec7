/*
 * Drives the mod's network messages end to end inside one running game. Most tests create a player
 * who is both a server player and the client's local player. They then cause a message to be sent,
 * either directly through ModNetworking or by using an ability or holding a key. After ticking the
 * client or the game, they check motion, blocks, entities, sounds, particle requests or
 * block-crack progress. localPlayer keeps that player in a field so the after-each hook can hand
 * the client back to the launcher's player and log the test player out.
 */
package net.eltario.familiarsminecraftpack;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.eltario.familiarsminecraftpack.entity.ModEntityTypes;
import net.eltario.familiarsminecraftpack.entity.custom.ability.RotatingGlowstoneEntity;
import net.eltario.familiarsminecraftpack.entity.custom.ability.summons.WolfSummonEntity;
import net.eltario.familiarsminecraftpack.familiars.database.uncommon.FamiliarSpider;
import net.eltario.familiarsminecraftpack.network.ModNetworking;
import net.eltario.familiarsminecraftpack.network.ability.hotkey.LeapSyncPacket;
import net.eltario.familiarsminecraftpack.network.ability.hotkey.LightSourceSyncPacket;
import net.eltario.familiarsminecraftpack.network.ability.hotkey.VolatileVeilEffectPacket;
import net.eltario.familiarsminecraftpack.network.quest.FamiliarMuleUnlockParticlePacket;
import net.eltario.familiarsreimaginedapi.familiars.handler.FamiliarAbilityRunner;
import net.eltario.familiarsreimaginedapi.familiars.handler.FamiliarSummonHandler;
import net.eltario.familiarsreimaginedapi.familiars.unlock.FamiliarUnlockManager;
import net.minecraft.client.Minecraft;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LightBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.PlayMessages;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The mod's messages go through its channel and their handlers act. */
class NetworkTest {
    /**
     * Tolerance for doubles that come out of motion arithmetic, such as the 100.3 expected from a
     * start at 100 plus a climb step of 0.3.
     */
    private static final double EPS = 1e-6;

    /**
     * Set only by localPlayer. JUnit makes a fresh test instance for each test by default, so this
     * stays null in tests that never call localPlayer, and the after-each hook then skips the
     * logout.
     */
    private ServerPlayer player;

    /** A new player who is also the client's local player, as the one player of a client is. */
    private ServerPlayer localPlayer(String name, double x, double z) {
        player = Game.newPlayer(name);
        // Every player made here starts at height 100, which is the base the later checks use,
        // such as 100.3 for the climb and y 100 for the particle points.
        player.m_7678_(x, 100, z, 0.0F, 0.0F);
        // Binds the client to the server level and this same player, so client ticks act on p and
        // the assertions can read the client's result straight from p.
        Minecraft.start(Game.level(), player);
        return player;
    }

    @AfterEach
    void backToTheLaunchersPlayer() {
        // The launcher's player becomes the client's local player again before the test player is
        // logged out, so the next test starts from the launcher's client state.
        Minecraft.start(Game.level(), Game.launcher().player);
        if (player != null) {
            Game.launcher().server.getPlayerList().logout(player);
        }
    }

    @Test
    void serverMessagesMoveTheLocalPlayer() {
        ServerPlayer p = localPlayer("NetMover", 3000.8, 0.5);
        ResourceLocation fox = new ResourceLocation("familiarsminecraftpack", "familiar_fox");

        // Berry dash (hotkey 2 of the fox): the server sends the dash, the client takes it as its motion
        // at its next tick.
        FamiliarUnlockManager.getInstance().unlockFamiliar(p.m_142081_(), fox);
        FamiliarUnlockManager.getInstance().unlockSlot(p.m_142081_(), fox, 2);
        FamiliarSummonHandler.summonFamiliar(p, fox);
        // A sideways start of 0.4 on x that the dash has to deal with: the check below expects x 0
        // and z 2, so the dash replaces the whole motion instead of adding to it.
        p.m_20334_(0.4, 0.0, 0.0);
        assertTrue(FamiliarAbilityRunner.useAbilitySlot(p, 2));
        // The dash only shows up on the player after the client ticks, and the assertion reads the
        // motion as the client left it.
        Minecraft.m_91087_().tick();
        assertVec(0.0, 0.0, 2.0, p.m_20184_());
        FamiliarSummonHandler.dismissFamiliar(p);

        // Wall crawler: touching a wall while looking up, the client climbs at 0.3 and forgets the fall.
        ServerLevel level = Game.level();
        // The block at x 3001 sits right beside the player at x 3000.8 and serves as the wall to
        // touch.
        level.m_7731_(new BlockPos(3001, 100, 0), Blocks.f_50069_.m_49966_(), 3);
        // Pitch -45 is the upward look the wall crawler needs.
        p.m_146926_(-45.0F);
        p.m_20334_(0.0, 0.0, 0.0);
        // A fall distance of 3 that the climb must bring back to 0, checked two ticks later.
        p.f_19789_ = 3.0F;
        p.m_7292_(new MobEffectInstance(FamiliarSpider.WALL_CRAWLER.get(), 100));
        Game.tick(2);
        // 100.3 is the starting height 100 plus one climb step of 0.3.
        assertEquals(100.3, p.m_20186_(), EPS);
        assertEquals(0.0F, p.f_19789_);

        // Leap sets only the upward speed.
        p.m_20334_(0.5, -0.8, 0.25);
        // Sent straight down the player's connection in the client-bound direction, with no
        // ability behind it. The motion set just above has x 0.5 and z 0.25, and the check after
        // the client tick expects those kept while y becomes 1.0.
        ModNetworking.INSTANCE.sendTo(new LeapSyncPacket(), p.f_8906_.m_6198_(), NetworkDirection.PLAY_TO_CLIENT);
        Minecraft.m_91087_().tick();
        assertVec(0.5, 1.0, 0.25, p.m_20184_());

        // Infernal charge (hotkey 2 of the hoglin): after its preparation the client charges along the
        // look at strength 2; the stomp that ends the charge cuts the client's speed.
        ResourceLocation hoglin = new ResourceLocation("familiarsminecraftpack", "familiar_hoglin");
        FamiliarUnlockManager.getInstance().unlockFamiliar(p.m_142081_(), hoglin);
        FamiliarUnlockManager.getInstance().unlockSlot(p.m_142081_(), hoglin, 2);
        FamiliarSummonHandler.summonFamiliar(p, hoglin);
        // Moves the player to z 20.5 at yaw 0, so the charge heads along +z, where both the speed
        // and the distance are measured.
        p.m_7678_(3000.5, 100, 20.5, 0.0F, 0.0F);
        p.m_20334_(0.0, 0.0, 0.0);
        assertTrue(FamiliarAbilityRunner.useAbilitySlot(p, 2));
        // Nine game ticks cover the preparation; by then the motion is exactly (0, 0, 2), strength
        // 2 along the look.
        Game.tick(9);
        assertVec(0.0, 0.0, 2.0, p.m_20184_());
        // Six more ticks: the player must have passed z 29.5, more than 9 blocks past the start at
        // 20.5, and the stomp must have cut the z speed below 0.02.
        Game.tick(6);
        assertTrue(p.m_20189_() > 29.5 && p.m_20184_().f_82481_ < 0.02, () -> p.m_20182_() + " moving " + p.m_20184_());
        FamiliarSummonHandler.dismissFamiliar(p);
        // Any handler failure the channel recorded during the whole test fails it here, with the
        // list as the message; the supplier builds that text only when the check fails.
        assertTrue(ModNetworking.INSTANCE.failures().isEmpty(), () -> ModNetworking.INSTANCE.failures().toString());
    }

    @Test
    void aFreshSneakWhileFallingFlapsOnTheServerAtMostEveryFiveTicks() {
        ServerPlayer p = localPlayer("NetFlapper", 3400.5, 0.5);
        ResourceLocation parrot = new ResourceLocation("familiarsminecraftpack", "familiar_parrot");
        FamiliarUnlockManager.getInstance().unlockFamiliar(p.m_142081_(), parrot);
        FamiliarSummonHandler.summonFamiliar(p, parrot);
        ServerLevel level = Game.level();
        ParticleEngine engine = Minecraft.m_91087_().f_91061_;
        // Lifts the player 10 blocks so that the following ticks find it in the air and falling
        // when sneak is pressed.
        p.m_6478_(MoverType.SELF, new Vec3(0.0, 10.0, 0.0));
        Game.tick(5);

        // The server flaps: the flap sound, six feathers at the player's feet on the client, and the lift.
        int sounds = level.playedSounds().size();
        // The sound index and the cleared particle requests start here, so the feathers and the
        // sound asserted next belong to this single flap.
        engine.clearRequests();
        p.m_20260_(true);
        // One tick after the press gives exactly one flap: upward motion 0.3, one flap sound and
        // six feather requests.
        Game.tick(1);
        assertEquals(0.3, p.m_20184_().f_82480_, EPS);
        assertEquals(List.of(SoundEvents.f_12191_), soundsSince(level, sounds));
        assertEquals(6, engine.requests().stream().filter(r -> r.options() == ParticleTypes.f_123796_).count());

        // Two ticks later a fresh sneak while falling does nothing; five ticks after the flap it flaps again.
        p.m_20260_(false);
        // Sneak is released for one tick so the next press is a fresh one.
        Game.tick(1);
        p.m_20334_(0.0, -0.5, 0.0);
        p.m_20260_(true);
        // This press comes two ticks after the flap, inside the wait, so the downward -0.5 set
        // above must stay negative.
        Game.tick(1);
        assertTrue(p.m_20184_().f_82480_ < 0.0);
        p.m_20260_(false);
        // Two more released ticks put the next press five ticks after the first flap: flap at tick
        // T, blocked press at T+2, this press at T+5.
        Game.tick(2);
        p.m_20334_(0.0, -0.5, 0.0);
        p.m_20260_(true);
        Game.tick(1);
        assertEquals(0.3, p.m_20184_().f_82480_, EPS);
        // Exactly two flap sounds since the first flap, so the blocked press at T+2 played none.
        assertEquals(List.of(SoundEvents.f_12191_, SoundEvents.f_12191_), soundsSince(level, sounds));
        p.m_20260_(false);
        FamiliarSummonHandler.dismissFamiliar(p);
    }

    /**
     * Collects the flap sounds played from index from to the end; other sounds in that span are
     * dropped by the filter, so only flaps are compared.
     */
    private static List<SoundEvent> soundsSince(ServerLevel level, int from) {
        return level.playedSounds().subList(from, level.playedSounds().size()).stream()
                .map(s -> s.sound()).filter(s -> s == SoundEvents.f_12191_).toList();
    }

    @Test
    void holdingJumpOnASummonedWolfMakesItJumpFromTheGroundOnly() {
        ServerPlayer p = localPlayer("NetRider", 3100.5, 0.5);
        // A wolf summon made straight from its entity type and added to the level at the player's
        // spot, with no familiar or ability behind it.
        WolfSummonEntity wolf = ModEntityTypes.WOLF_SUMMON_ENTITY.get().m_20615_(Game.level());
        wolf.m_6034_(3100.5, 100, 0.5);
        Game.level().m_7967_(wolf);
        assertTrue(p.m_7998_(wolf, true));
        Minecraft mc = Minecraft.m_91087_();
        // The jump key stays held on the client for the whole try block; the client's tick is what
        // turns it into a message.
        mc.f_91066_.f_92089_.m_7249_(true);
        try {
            // The client's tick sends the jump; the server lifts the wolf it stands on.
            mc.tick();
            // 0.6 upward is the lift for a wolf on the ground.
            assertEquals(0.6, wolf.m_20184_().f_82480_, EPS);
            // Takes the wolf off the ground and gives it a falling motion of -0.2. With jump still
            // held, the next tick must leave that -0.2 unchanged, so the lift needs ground
            // contact.
            wolf.m_6853_(false);
            wolf.m_20334_(0.0, -0.2, 0.0);
            mc.tick();
            assertEquals(-0.2, wolf.m_20184_().f_82480_, EPS);
        } finally {
            // Runs even when an assertion throws: releases the key and undoes the ride and the
            // wolf, so no later test finds the key still held.
            mc.f_91066_.f_92089_.m_7249_(false);
            p.m_8127_();
            wolf.m_146870_();
        }
    }

    @Test
    void lightSourceLightsUpWaterOnly() {
        ServerPlayer p = localPlayer("NetLight", 3200.5, 0.5);
        ServerLevel level = Game.level();
        BlockPos water = new BlockPos(3200, 95, 3);
        // Puts water five blocks below the player's height, three blocks along z, as the spot the
        // message will name.
        level.m_7731_(water, Blocks.f_49990_.m_49966_(), 3);

        // The message names the centre of that water block. The level is read straight after, so
        // the handler has acted by the time sendToServer returns.
        ModNetworking.INSTANCE.sendToServer(new LightSourceSyncPacket(3200.5, 95.5, 3.5));
        BlockState light = level.m_8055_(water);
        assertEquals(Blocks.f_152480_, light.m_60734_());
        // Level 15 is read from LightBlock's level property on the block now at the water's spot.
        assertEquals(15, light.m_61143_(LightBlock.f_153657_));
        // Glowstone entities are matched by their block position, so exactly one has to sit in
        // that block.
        List<RotatingGlowstoneEntity> glows = level.allEntities().stream()
                .filter(e -> e instanceof RotatingGlowstoneEntity && e.m_142538_().equals(water))
                .map(e -> (RotatingGlowstoneEntity) e).toList();
        assertEquals(1, glows.size());

        // On dry land nothing is placed.
        BlockPos air = new BlockPos(3200, 95, 6);
        // Same x and height, three blocks further along z, where no water was placed; the spot
        // stays air.
        ModNetworking.INSTANCE.sendToServer(new LightSourceSyncPacket(3200.5, 95.5, 6.5));
        assertTrue(level.m_8055_(air).m_60795_());
        // Removes the glowstone found above so it does not stay in the shared level.
        glows.forEach(e -> e.m_146870_());
    }

    @Test
    void particleMessagesDrawAroundTheirPoint() {
        ServerPlayer p = localPlayer("NetParticles", 3300.5, 0.5);
        ParticleEngine engine = Minecraft.m_91087_().f_91061_;
        Minecraft mc = Minecraft.m_91087_();

        // Mule unlock: 30 happy villager particles within a block sideways and 1.5 up from the block's centre.
        BlockPos mule = new BlockPos(3300, 100, 10);
        engine.clearRequests();
        // Sent to this player alone through PLAYER distribution; the particles are only requested
        // once the client ticks.
        ModNetworking.INSTANCE.send(PacketDistributor.PLAYER.with(() -> p), new FamiliarMuleUnlockParticlePacket(mule));
        mc.tick();
        List<ParticleEngine.Request> sparks = engine.requests();
        assertEquals(30, sparks.size());
        for (ParticleEngine.Request r : sparks) {
            assertEquals(ParticleTypes.f_123762_, r.options());
            // Each spark lies within 1.0 sideways of the block centre (3300.5, 10.5).
            assertTrue(Math.abs(r.x() - 3300.5) <= 1.0 && Math.abs(r.z() - 10.5) <= 1.0);
            // Heights run from the block centre's y 100.5 up to 102.0, that is, up to 1.5 above
            // it.
            assertTrue(r.y() >= 100.5 && r.y() <= 102.0);
        }

        // Volatile veil: an explosion at the centre, cracks on the solid blocks within 2.5, and a ring
        // growing over the next 20 client ticks.
        BlockPos near = new BlockPos(3302, 99, 20);
        BlockPos far = new BlockPos(3303, 99, 20);
        // Both blocks are at y 99, one step apart. From (3300, 100, 20), the near one is
        // sqrt(2²+1²) ≈ 2.24 away, within 2.5, and the far one is sqrt(3²+1²) ≈ 3.16 away, beyond
        // it.
        Game.level().m_7731_(near, Blocks.f_50069_.m_49966_(), 3);
        Game.level().m_7731_(far, Blocks.f_50069_.m_49966_(), 3);
        engine.clearRequests();
        ModNetworking.INSTANCE.send(PacketDistributor.PLAYER.with(() -> p), new VolatileVeilEffectPacket(3300, 100, 20));
        mc.tick();
        // The explosion is the first request after the message, ahead of any ring particle.
        assertEquals(ParticleTypes.f_123813_, engine.requests().get(0).options());
        // The near block shows crack progress of exactly 5, and the far block has no crack entry
        // at all.
        assertTrue(mc.f_91060_.destroyProgress().values().stream().anyMatch(d -> d.pos().equals(near) && d.progress() == 5));
        assertFalse(mc.f_91060_.destroyProgress().values().stream().anyMatch(d -> d.pos().equals(far)));
        // 25 further ticks run past the ring's 20 steps, so every step is counted.
        for (int i = 0; i < 25; i++) {
            mc.tick();
        }
        long ring = engine.requests().stream().filter(r -> r.options() == ParticleTypes.f_123796_).count();
        // 20 ring steps of 36 particles each, 720 in all.
        assertEquals(20 * 36, ring);
        assertTrue(ModNetworking.INSTANCE.failures().isEmpty(), () -> ModNetworking.INSTANCE.failures().toString());
    }

    /**
     * Checks each component of a vector within EPS; the message names the axis and prints the
     * whole vector.
     */
    private static void assertVec(double x, double y, double z, Vec3 actual) {
        assertEquals(x, actual.f_82479_, EPS, "x of " + actual);
        assertEquals(y, actual.f_82480_, EPS, "y of " + actual);
        assertEquals(z, actual.f_82481_, EPS, "z of " + actual);
    }

    /**
     * Counts requests of the ring's particle type among everything requested since the last
     * clearRequests.
     */
    private static long volatileVeilRing(ParticleEngine engine) {
        return engine.requests().stream().filter(r -> r.options() == ParticleTypes.f_123796_).count();
    }

    @Test
    void volatileVeilRingGrowsOneStepPerClientTick() {
        ServerPlayer p = localPlayer("NetVeilRing", 3400.5, 0.5);
        Minecraft mc = Minecraft.m_91087_();
        ParticleEngine engine = mc.f_91061_;
        engine.clearRequests();
        ModNetworking.INSTANCE.send(PacketDistributor.PLAYER.with(() -> p), new VolatileVeilEffectPacket(3400, 100, 0));
        mc.tick();
        long first = volatileVeilRing(engine);
        // After the first client tick the ring is still incomplete: fewer than 720 particles. The
        // message shows how many 36-particle steps it had.
        assertTrue(first < 20 * 36, "ring steps out after the first client tick: " + first / 36);
        mc.tick();
        // The second tick adds exactly one step of 36.
        assertEquals(first + 36, volatileVeilRing(engine));
        // Lets the rest of the ring run out within this test.
        for (int i = 0; i < 20; i++) {
            mc.tick();
        }
    }

    @Test
    void lightSourceFarFromTheSenderPlacesNothing() {
        // The sender stands at z 0.5 while the message names z 60.5, about 60 blocks away; the
        // water stays water and no glowstone appears there.
        localPlayer("NetLightFar", 7530.5, 0.5);
        ServerLevel level = Game.level();
        BlockPos water = new BlockPos(7530, 95, 60);
        level.m_7731_(water, Blocks.f_49990_.m_49966_(), 3);

        ModNetworking.INSTANCE.sendToServer(new LightSourceSyncPacket(7530.5, 95.5, 60.5));
        assertEquals(Blocks.f_49990_, level.m_8055_(water).m_60734_());
        assertFalse(level.allEntities().stream().anyMatch(e -> e instanceof RotatingGlowstoneEntity && e.m_142538_().equals(water)));
    }

    /** A glowstone lamp, a modded entity type, is announced to clients by Forge's spawn message, which can build it. */
    @Test
    void rotatingGlowstoneIsSentWithForgesSpawnMessage() {
        // Called only to have a running game, as no player is made in this test.
        Game.launcher();
        RotatingGlowstoneEntity glow = ModEntityTypes.ROTATING_GLOWSTONE_ENTITY.get().m_20615_(Game.level());
        // The packet this entity gives for its spawn has to be Forge's SpawnEntity message.
        assertInstanceOf(PlayMessages.SpawnEntity.class, glow.m_5654_());
    }
}
