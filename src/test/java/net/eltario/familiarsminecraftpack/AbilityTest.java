/*
 * Drives familiar abilities end to end on a test server: each test gets a fresh player, unlocks
 * and summons a familiar, opens extra ability slots where a hotkey needs them, and sets up blocks
 * and mobs at its own far-apart coordinates. It then calls FamiliarAbilityRunner.useAbility and
 * advances time with Game.tick before checking the world. Sequenced abilities are read from
 * FamiliarSequenceProcessor.activeSequences, keyed by the player's id and then the ability name,
 * and several tests cast the stored value to the familiar's own state class. Most tests dismiss
 * the familiar at the end so its effects and sequences stop before the next test uses the same
 * level.
 */
package net.eltario.familiarsminecraftpack;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.UUID;

import net.eltario.familiarsminecraftpack.entity.ModEntityTypes;
import net.eltario.familiarsminecraftpack.entity.custom.ability.OblivionLanceSkullEntity;
import net.eltario.familiarsminecraftpack.entity.custom.ability.RotatingGlowstoneEntity;
import net.eltario.familiarsminecraftpack.familiars.database.common.FamiliarCow;
import net.eltario.familiarsminecraftpack.familiars.database.common.FamiliarPig;
import net.eltario.familiarsminecraftpack.familiars.database.epic.FamiliarWanderingTrader;
import net.eltario.familiarsminecraftpack.familiars.database.legendary.FamiliarElderGuardian;
import net.eltario.familiarsminecraftpack.familiars.database.legendary.FamiliarWither;
import net.eltario.familiarsminecraftpack.familiars.database.rare.FamiliarParrot;
import net.eltario.familiarsreimaginedapi.familiars.api.FamiliarSequenceProcessor;
import net.eltario.familiarsreimaginedapi.familiars.api.FamiliarRegistryAPI;
import net.eltario.familiarsreimaginedapi.familiars.handler.FamiliarAbilityRunner;
import net.eltario.familiarsreimaginedapi.familiars.handler.FamiliarSummonHandler;
import net.eltario.familiarsreimaginedapi.familiars.unlock.FamiliarUnlockManager;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.horse.Horse;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.projectile.ThrownTrident;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.common.world.ForgeChunkManager;
import org.junit.jupiter.api.Test;

/** A summoned familiar's abilities run: potion abilities put their effect on, hotkeys act and cool down. */
class AbilityTest {
    /**
     * The familiar ids share the familiarsminecraftpack namespace; ids that only one test uses are
     * built inside that test.
     */
    private static final ResourceLocation PIG = new ResourceLocation("familiarsminecraftpack", "familiar_pig");
    private static final ResourceLocation COW = new ResourceLocation("familiarsminecraftpack", "familiar_cow");
    private static final ResourceLocation PARROT = new ResourceLocation("familiarsminecraftpack", "familiar_parrot");
    private static final ResourceLocation SHULKER = new ResourceLocation("familiarsminecraftpack", "familiar_shulker");
    private static final ResourceLocation VEX = new ResourceLocation("familiarsminecraftpack", "familiar_vex");

    /**
     * Unlocks through FamiliarRegistryAPI and summons, failing the calling test at once if the
     * summon returns null, so every later step can count on the familiar being out.
     */
    private static ServerPlayer summoned(String name, ResourceLocation familiar) {
        ServerPlayer player = Game.newPlayer(name);
        FamiliarRegistryAPI.unlockFamiliar(player.m_142081_(), familiar);
        assertNotNull(FamiliarSummonHandler.summonFamiliar(player, familiar));
        return player;
    }

    /** A player with the wandering trader and its job changer slot, sneaking two blocks from a villager at (x, 64, z) and using emerald blocks on it. */
    private static ServerPlayer usedJobChanger(String name, int x, int z, int emeraldBlocks) {
        ResourceLocation trader = new ResourceLocation("familiarsminecraftpack", "familiar_wandering_trader");
        ServerPlayer player = summoned(name, trader);
        FamiliarUnlockManager.getInstance().unlockSlot(player.m_142081_(), trader, 2);
        Villager villager = EntityType.f_20492_.m_20615_(Game.level());
        villager.m_6034_(x + 0.5, 64.0, z + 0.5);
        Game.level().m_7967_(villager);
        // The villager stands at the block centre (x + 0.5, z + 0.5) and the player two blocks
        // further along z. For the cell test that is z 7300.5 and 7302.5, which keeps the player
        // outside a one-block cell whose walls are at z ± 1.
        player.m_6034_(x + 0.5, 64.0, z + 2.5);
        player.m_20260_(true);
        player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(Items.f_42110_, emeraldBlocks));
        // The main hand holds emeraldBlocks emerald blocks during the interaction; callers check
        // afterwards how many are left.
        player.interactWith(villager, InteractionHand.MAIN_HAND);
        return player;
    }

    @Test
    void summonedPigPutsEarthenVigorOnThePlayer() {
        ServerPlayer player = summoned("ability-pig", PIG);
        // The effect is checked straight after summoning with no tick in between, while the
        // maximum health is read only after one tick and must be above the default 20.
        assertTrue(player.m_21023_(FamiliarPig.EARTHEN_VIGOR_EFFECT.get()));
        Game.tick(1);
        assertTrue(player.m_21233_() > 20.0F);

        // Taken off (as milk would), it comes back while the pig stays summoned.
        player.m_21195_(FamiliarPig.EARTHEN_VIGOR_EFFECT.get());
        // After one POTION_REFRESH_INTERVAL of ticks, the runner's periodic upkeep must have put
        // the removed effect back.
        Game.tick(FamiliarAbilityRunner.POTION_REFRESH_INTERVAL);
        assertTrue(player.m_21023_(FamiliarPig.EARTHEN_VIGOR_EFFECT.get()));

        // Dismissal must remove the effect and also bring the maximum health back to exactly 20,
        // so the health bonus does not outlive the effect.
        FamiliarSummonHandler.dismissFamiliar(player);
        assertFalse(player.m_21023_(FamiliarPig.EARTHEN_VIGOR_EFFECT.get()));
        assertEquals(20.0F, player.m_21233_());
    }

    /**
     * Adds up the stack sizes of every inventory slot holding the item, so split stacks count
     * together; one stack of 1 and another of 1 give 2.
     */
    private static int count(ServerPlayer player, Item item) {
        int found = 0;
        for (int i = 0; i < player.m_150109_().m_6643_(); i++) {
            ItemStack stack = player.m_150109_().m_8020_(i);
            if (stack.m_41720_() == item) found += stack.m_41613_();
        }
        return found;
    }

    /** The cow's hotkey swaps a bucket for milk, then waits 200 game ticks; its icon shows only while it is ready. */
    @Test
    void cowHotkeyFillsABucketThenCoolsDown() {
        ServerPlayer player = summoned("ability-cow", COW);
        // Five ticks give the runner time to put on the ready icon before the first use.
        Game.tick(5);
        assertTrue(player.m_21023_(FamiliarCow.MILK_PROVISION.get()));
        // Two buckets are held so that each of the two uses below has one to swap.
        player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(Items.f_42446_, 2));

        assertTrue(FamiliarAbilityRunner.useAbility(player, "milkProvision"));
        assertEquals(1, count(player, Items.f_42455_));
        // Cooldown worked through: 5 + 194 = 199 ticks after the first use, the hotkey is refused
        // and the milk count stays 1. One more tick makes 200, so the second use succeeds and the
        // count becomes 2.
        Game.tick(5);
        assertFalse(player.m_21023_(FamiliarCow.MILK_PROVISION.get()));
        Game.tick(194);
        assertFalse(FamiliarAbilityRunner.useAbility(player, "milkProvision"));
        assertEquals(1, count(player, Items.f_42455_));
        Game.tick(1);
        assertTrue(FamiliarAbilityRunner.useAbility(player, "milkProvision"));
        assertEquals(2, count(player, Items.f_42455_));

        // 205 ticks after the second use, past its 200-tick wait, the ready icon must be back.
        Game.tick(205);
        assertTrue(player.m_21023_(FamiliarCow.MILK_PROVISION.get()));
        FamiliarSummonHandler.dismissFamiliar(player);
    }

    /** The parrot's radar sweep icon stays off while its slot is locked, and shows once the slot opens. */
    @Test
    void lockedHotkeyShowsNoReadyIcon() {
        ServerPlayer player = summoned("ability-parrot", PARROT);
        // With slot 2 still locked, neither the icon nor the hotkey works, even after ten ticks of
        // upkeep.
        Game.tick(10);
        assertFalse(player.m_21023_(FamiliarParrot.RADAR_SWEEP.get()));
        assertFalse(FamiliarAbilityRunner.useAbility(player, "radarSweep"));

        // Opening slot 2 alone, with no new summon, must make the icon appear within ten ticks.
        FamiliarUnlockManager.getInstance().unlockSlot(player.m_142081_(), PARROT, 2);
        Game.tick(10);
        assertTrue(player.m_21023_(FamiliarParrot.RADAR_SWEEP.get()));
        FamiliarSummonHandler.dismissFamiliar(player);
    }

    /** With the shulker's void carapace on, eating a chorus fruit takes the player back to the anchor. */
    @Test
    void chorusFruitEatenUnderVoidCarapaceReturnsToTheAnchor() {
        ServerPlayer player = summoned("ability-shulker", SHULKER);
        FamiliarUnlockManager.getInstance().unlockSlot(player.m_142081_(), SHULKER, 2);
        // The anchor is set at x 4000.5, z 10.5. The player is then moved 40 blocks along both x
        // and z, so a return is plain to see.
        player.m_6021_(4000.5, 64, 10.5);
        assertTrue(FamiliarAbilityRunner.useAbility(player, "dimensionalAnchor"));
        player.m_6021_(4040.5, 64, 50.5);
        player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(Items.f_42730_, 2));

        // The position is still the moved one after 31 ticks and is the anchor after 34, with one
        // of the two fruits used up. This shows the return happens once the fruit is finished, not
        // when eating starts.
        player.useItem(InteractionHand.MAIN_HAND);
        Game.tick(31);
        assertEquals(4040.5, player.m_20185_(), 1e-9); // still eating
        Game.tick(3);
        assertEquals(1, count(player, Items.f_42730_));
        assertEquals(4000.5, player.m_20185_(), 1e-9);
        assertEquals(10.5, player.m_20189_(), 1e-9);
        FamiliarSummonHandler.dismissFamiliar(player);
    }

    /** The enderman's shadow step aims from the eyes but lands the player on its feet, not 1.62 blocks up. */
    @Test
    void shadowStepLandsThePlayerAtFeetLevel() {
        ResourceLocation enderman = new ResourceLocation("familiarsminecraftpack", "familiar_enderman");
        ServerPlayer player = summoned("ability-enderman", enderman);
        // Two stacked blocks at z 10, y 64 and 65, make a wall two blocks high in the player's
        // path. The player starts at z 0.5, facing +z with level pitch.
        Game.level().m_46597_(new BlockPos(-7000, 64, 10), Blocks.f_50069_.m_49966_());
        Game.level().m_46597_(new BlockPos(-7000, 65, 10), Blocks.f_50069_.m_49966_());
        player.m_7678_(-6999.5, 64.0, 0.5, 0.0F, 0.0F);

        // The wall block starts at z 10, so a player centred at z 9.5 stands on the nearest spot
        // in front of it. The feet stay at y 64 rather than at eye height.
        assertTrue(FamiliarAbilityRunner.useAbility(player, "shadowStep"));
        assertEquals(9.5, player.m_20189_(), 1e-6);
        assertEquals(64.0, player.m_20186_(), 1e-6);

        // Aimed down at a floor, the player lands on it, not inside it.
        Game.level().m_46597_(new BlockPos(-7000, 63, 21), Blocks.f_50069_.m_49966_());
        Game.level().m_46597_(new BlockPos(-7000, 63, 22), Blocks.f_50069_.m_49966_());
        player.m_7678_(-6999.5, 64.0, 20.5, 0.0F, 45.0F);
        // The 101 ticks let the first step's cooldown run out, since the second use is asserted to
        // succeed.
        Game.tick(101);
        assertTrue(FamiliarAbilityRunner.useAbility(player, "shadowStep"));
        // Landing past z 21 with the feet at y 64 or higher means the player stands on top of the
        // floor blocks.
        assertTrue(player.m_20189_() > 21.0);
        assertTrue(player.m_20186_() >= 64.0);
        FamiliarSummonHandler.dismissFamiliar(player);
    }

    /** The wither's lance skull, fired as the ability fires it, strikes the mob in its path and is spent. */
    @Test
    void oblivionLanceSkullStrikesTheMobInItsPath() {
        // No familiar is summoned here; the skull is built and fired directly, with the player set
        // as its owner.
        ServerPlayer player = Game.newPlayer("ability-lance");
        player.m_6034_(4100.5, 64, 0.5);
        Zombie zombie = EntityType.f_20501_.m_20615_(Game.level());
        // The zombie stands 4 blocks along +x from the player, and the skull starts at the
        // player's x at y 66.5. Fired along +x at 1.2 per tick, it covers about 12 blocks in the
        // 10 ticks, well past the zombie.
        zombie.m_6034_(4104.5, 66, 0.5);
        Game.level().m_7967_(zombie);

        OblivionLanceSkullEntity skull = ModEntityTypes.OBLIVION_LANCE_SKULL_ENTITY.get().m_20615_(Game.level());
        skull.m_5602_(player);
        skull.m_6034_(4100.5, 66.5, 0.5);
        Game.level().m_7967_(skull);
        skull.m_6686_(1.0, 0.0, 0.0, 1.2F, 0.0F);
        Game.tick(10);

        // Lost health on the zombie together with a removed skull shows that the hit spends the
        // skull.
        assertTrue(zombie.m_21223_() < zombie.m_21233_());
        assertTrue(skull.m_146910_());
        // The zombie is removed so it does not stay behind in the shared level.
        zombie.m_146870_();
    }

    /** A glow squid's lamp whose chunk unloads keeps its light block, which the saved lamp still owns. */
    @Test
    void luminousDropLampKeepsItsLightWhenItsChunkUnloads() {
        ResourceLocation glowsquid = new ResourceLocation("familiarsminecraftpack", "familiar_glowsquid");
        ServerPlayer player = summoned("ability-glowsquid", glowsquid);
        FamiliarUnlockManager.getInstance().unlockSlot(player.m_142081_(), glowsquid, 2);
        // Water fills the column from y 64 to 66 where the player will stand, so the ability is
        // used under water.
        for (int y = 64; y <= 66; y++) {
            Game.level().m_7731_(new BlockPos(4200, y, 0), Blocks.f_49990_.m_49966_(), 3);
        }
        player.m_6021_(4200.5, 64, 0.5);
        assertTrue(FamiliarAbilityRunner.useAbility(player, "luminousDrop"));
        BlockPos light = new BlockPos(4200, 64, 0);
        // The light block must be at the player's feet position, 4200, 64, 0.
        assertEquals(Blocks.f_152480_, Game.level().m_8055_(light).m_60734_());
        // Only live lamp entities within 4 blocks of the player's box are collected, and exactly
        // one must exist.
        List<RotatingGlowstoneEntity> lamps = Game.level().m_6443_(RotatingGlowstoneEntity.class,
                player.m_142469_().m_82400_(4), Entity::m_6084_);
        assertEquals(1, lamps.size());

        // The lamp is removed with the chunk-unload reason, as happens when its chunk unloads, and
        // the light block must still be there.
        lamps.get(0).m_142687_(Entity.RemovalReason.UNLOADED_TO_CHUNK);
        assertEquals(Blocks.f_152480_, Game.level().m_8055_(light).m_60734_());
    }

    /** Portable holes cast at open air find no block: the player is told so and no hole is made. */
    @Test
    void portableHolesAtOpenAirFindsNoTarget() {
        ServerPlayer player = summoned("ability-vex", VEX);
        // No blocks are placed around 5000.5, 64, 5000.5 in this test, so the cast meets only open
        // air.
        player.m_6021_(5000.5, 64, 5000.5);

        // useAbility still returns true when no target is found; the outcome is seen only in the
        // chat messages the player received.
        assertTrue(FamiliarAbilityRunner.useAbility(player, "portableHoles"));
        assertTrue(player.receivedMessages().stream()
                .anyMatch(message -> message.getString().contains("No valid target!")));
        assertFalse(player.receivedMessages().stream()
                .anyMatch(message -> message.getString().contains("Portable hole created!")));
    }

    /** The skeleton horseman's spectral charge drives the mount for 25 game ticks before it slams. */
    @Test
    void spectralChargeLastsItsTwentyFiveTicks() {
        ServerPlayer player = summoned("ability-horseman", new ResourceLocation("familiarsminecraftpack", "familiar_skeleton_horseman"));
        // The player rides a horse set up at the same spot before the charge, since the charge
        // drives the mount.
        player.m_6034_(1600.5, 64.0, 1600.5);
        Horse horse = EntityType.f_20457_.m_20615_(player.f_19853_);
        horse.m_6034_(1600.5, 64.0, 1600.5);
        horse.m_30586_(player.m_142081_());
        horse.m_30651_(true);
        player.f_19853_.m_7967_(horse);
        player.m_7998_(horse, true);

        assertTrue(FamiliarAbilityRunner.useAbility(player, "spectralCharge"));
        // The charge is tracked by the SpectralChargeTicks key in the player's persistent data. It
        // is present after 20 ticks and gone after 26, which brackets the 25-tick length.
        Game.tick(20);
        assertTrue(player.getPersistentData().m_128441_("SpectralChargeTicks"));
        Game.tick(6);
        assertFalse(player.getPersistentData().m_128441_("SpectralChargeTicks"));
        // Dismounting and removing the horse before dismissal leaves none of the test's entities
        // in the level.
        player.m_8127_();
        horse.m_146870_();
        FamiliarSummonHandler.dismissFamiliar(player);
    }

    /** The wither's oblivion lance locks on to the creature the player looks at. */
    @Test
    void oblivionLanceTracksTheCreatureLookedAt() {
        ResourceLocation wither = new ResourceLocation("familiarsminecraftpack", "familiar_wither");
        ServerPlayer player = summoned("ability-wither", wither);
        FamiliarUnlockManager.getInstance().unlockSlot(player.m_142081_(), wither, 3);
        // The player faces +z with level pitch, and the zombie stands 10 blocks ahead along +z at
        // the same height, so it is the creature in view.
        player.m_6034_(1800.5, 64.0, 1800.5);
        player.m_146922_(0.0F);
        player.m_146926_(0.0F);
        Zombie zombie = EntityType.f_20501_.m_20615_(player.f_19853_);
        zombie.m_6034_(1800.5, 64.0, 1810.5);
        player.f_19853_.m_7967_(zombie);

        assertTrue(FamiliarAbilityRunner.useAbility(player, "oblivionLance"));
        // The lance's state object is taken from the active sequences, and its targetEntity must
        // be this same zombie instance.
        FamiliarWither.OblivionLanceState lance = (FamiliarWither.OblivionLanceState)
                FamiliarSequenceProcessor.activeSequences.get(player.m_142081_()).get("oblivionLance");
        assertSame(zombie, lance.targetEntity);
        // The zombie is removed, and 150 ticks then pass with the lance's target gone before the
        // familiar is dismissed.
        zombie.m_146870_();
        Game.tick(150);
        FamiliarSummonHandler.dismissFamiliar(player);
    }

    /**
     * When the elder guardian's monument expansion is over, the grass its dome was built over grows
     * there again, and the prismarine that stood there before is left standing.
     */
    @Test
    void monumentExpansionGivesBackTheGrassItBuiltOverAndLeavesThePrismarineThatStoodThere() {
        ResourceLocation elderGuardian = new ResourceLocation("familiarsminecraftpack", "familiar_elder_guardian");
        ServerPlayer player = summoned("ability-elder-guardian", elderGuardian);
        // Slot 3 is opened and one stack is added to the inventory before the throne is used, as
        // the later throne test also does.
        FamiliarUnlockManager.getInstance().unlockSlot(player.m_142081_(), elderGuardian, 3);
        player.m_6034_(2000.5, 64.0, 2000.5);
        // Grass is placed 31 blocks along +x from the player and prismarine 10 blocks along +x,
        // both at foot height 64, before the dome goes up.
        BlockPos grass = new BlockPos(2031, 64, 2000);
        player.f_19853_.m_7731_(grass, Blocks.f_50034_.m_49966_(), 3);
        BlockPos prismarine = new BlockPos(2010, 64, 2000);
        player.f_19853_.m_7731_(prismarine, Blocks.f_50377_.m_49966_(), 3);
        player.m_150109_().m_36054_(new ItemStack(Items.f_42251_));

        assertTrue(FamiliarAbilityRunner.useAbility(player, "monumentExpansionAbyssalThrone"));
        // After 300 ticks the dome has replaced the grass.
        Game.tick(300);
        assertFalse(player.f_19853_.m_8055_(grass).m_60713_(Blocks.f_50034_));
        // Ticks one at a time until the sequence leaves activeSequences. The 1300-tick cap means a
        // sequence that never ends fails the checks below instead of hanging the test.
        for (int i = 0; i < 1300 && FamiliarSequenceProcessor.activeSequences.get(player.m_142081_())
                .containsKey("monumentExpansionAbyssalThrone"); i++) {
            Game.tick(1);
        }
        // At the end the grass must be back, and the prismarine that stood there before the dome
        // must still be standing.
        assertTrue(player.f_19853_.m_8055_(grass).m_60713_(Blocks.f_50034_));
        assertTrue(player.f_19853_.m_8055_(prismarine).m_60713_(Blocks.f_50377_));
        FamiliarSummonHandler.dismissFamiliar(player);
    }

    /** Under a rock ceiling deep below sea level, the phantom swarm's first phantom comes out in the open air above it. */
    @Test
    void phantomSwarmSpawnsAboveARockCeilingDeepDown() {
        ResourceLocation phantom = new ResourceLocation("familiarsminecraftpack", "familiar_phantom");
        ServerPlayer player = summoned("ability-phantom", phantom);
        FamiliarUnlockManager.getInstance().unlockSlot(player.m_142081_(), phantom, 2);
        // The player is at y -30 looking straight down, with stone under the feet at y -31. A 9 by
        // 9 stone block fills y -27 to -10 overhead, leaving y -30 to -28 open.
        player.m_6034_(2400.5, -30.0, 2400.5);
        player.m_146926_(90.0F);
        player.f_19853_.m_7731_(new BlockPos(2400, -31, 2400), Blocks.f_50069_.m_49966_(), 3);
        for (int x = 2396; x <= 2404; x++) {
            for (int z = 2396; z <= 2404; z++) {
                for (int y = -27; y <= -10; y++) {
                    player.f_19853_.m_7731_(new BlockPos(x, y, z), Blocks.f_50069_.m_49966_(), 3);
                }
            }
        }
        // The search below starts at this index, so only sounds played after the cast are looked
        // at.
        int soundsBefore = Game.level().playedSounds().size();

        assertTrue(FamiliarAbilityRunner.useAbility(player, "phantomSwarm"));
        Game.tick(21);
        // The first spawn-kind sound after the cast gives the spawn position, and orElseThrow
        // fails the test if none was played. The block at that position must be open, above the
        // 18-block-thick ceiling.
        Level.Sound spawnSound = Game.level().playedSounds().subList(soundsBefore, Game.level().playedSounds().size()).stream()
                .filter(sound -> sound.sound() == SoundEvents.f_12232_).findFirst().orElseThrow();
        assertTrue(player.f_19853_.m_8055_(new BlockPos(spawnSound.x(), spawnSound.y(), spawnSound.z())).m_60795_());
        FamiliarSummonHandler.dismissFamiliar(player);
    }

    /** The endermite's void rescue takes a player who fell into the End's void onto the top block at the origin, the fall forgotten. */
    @Test
    void voidRescueSetsThePlayerOnTheTopBlockAtTheEndOrigin() {
        // The End level is taken from the server, or built if the server has none. The block at
        // the origin, y 64, is the only block this test places there.
        ServerLevel end = Game.launcher().server.m_129880_(Level.f_46430_);
        if (end == null) end = new ServerLevel(Game.launcher().server, Level.f_46430_);
        end.m_7731_(new BlockPos(0, 64, 0), Blocks.f_50752_.m_49966_(), 3);
        ServerPlayer player = new ServerPlayer(end, "ability-endermite");
        Game.launcher().server.getPlayerList().login(player);
        ResourceLocation endermite = new ResourceLocation("familiarsminecraftpack", "familiar_endermite");
        FamiliarRegistryAPI.unlockFamiliar(player.m_142081_(), endermite);
        assertNotNull(FamiliarSummonHandler.summonFamiliar(player, endermite));
        // The player is far off at x 7321.5 and below the level at y -70, with 90 blocks of fall
        // distance built up.
        player.m_6034_(7321.5, -70.0, 0.5);
        player.f_19789_ = 90.0F;

        // One 4-point hit must put the player at x 0 and y 65, one above the block at y 64, and
        // clear the fall distance to 0.
        player.m_6469_(DamageSource.f_19317_, 4.0F);
        assertEquals(0.0, player.m_20185_(), 1e-9);
        assertEquals(65.0, player.m_20186_(), 1e-9);
        assertEquals(0.0F, player.f_19789_);
        FamiliarSummonHandler.dismissFamiliar(player);
    }

    /** The job changer used on a villager walled into a one-block cell leaves the cell's floor and the emerald block alone. */
    @Test
    void jobChangerInAWalledCellKeepsTheFloorUnderTheVillager() {
        // Builds a 3 by 3 stone floor at y 63 around 7300, 7300, and walls in every square at y 64
        // except the centre, which stays open for the villager.
        for (int x = 7299; x <= 7301; x++) {
            for (int z = 7299; z <= 7301; z++) {
                Game.level().m_7731_(new BlockPos(x, 63, z), Blocks.f_50069_.m_49966_(), 3);
                if (x != 7300 || z != 7300) {
                    Game.level().m_7731_(new BlockPos(x, 64, z), Blocks.f_50069_.m_49966_(), 3);
                }
            }
        }

        // Both emerald blocks must still be held, and the floor block under the villager must
        // still be stone.
        ServerPlayer player = usedJobChanger("ability-job-changer-cell", 7300, 7300, 2);
        assertEquals(Blocks.f_50069_, Game.level().m_8055_(new BlockPos(7300, 63, 7300)).m_60734_());
        assertEquals(2, player.m_21205_().m_41613_());
        FamiliarSummonHandler.dismissFamiliar(player);
    }

    /** A master craftsman who settles lower after his chunk is forced still has the chunk let go when his two minutes are up. */
    @Test
    void jobChangerLetsGoOfTheChunkOfACraftsmanWhoSettledLower() {
        // A 5 by 5 stone floor at y 63, centred on the villager's spot 7400, 7400.
        for (int x = 7398; x <= 7402; x++) {
            for (int z = 7398; z <= 7402; z++) {
                Game.level().m_7731_(new BlockPos(x, 63, z), Blocks.f_50069_.m_49966_(), 3);
            }
        }
        ServerPlayer player = usedJobChanger("ability-job-changer-chunk", 7400, 7400, 1);
        // The settling villager comes from the villagerSettle state in activeSequences. After 2
        // ticks, the block below its position is kept as the owner position.
        Villager master = ((FamiliarWanderingTrader.VillagerSettleState)
                FamiliarSequenceProcessor.activeSequences.get(player.m_142081_()).get("villagerSettle")).villager;
        Game.tick(2);
        BlockPos owner = master.m_142538_().m_7495_();

        // It comes down onto a stonecutter-high workstation before its AI is frozen.
        master.m_6034_(master.m_20185_(), master.m_20186_() - 0.9375, master.m_20189_());
        // 2420 ticks are the two minutes, 2400 ticks at 20 per second, plus 20 more.
        Game.tick(2420);
        // Chunk coordinates come from the kept owner position by shifting x and z right by 4, so
        // 7400 >> 4 = 462. The release call for that owner must return false, which the test reads
        // as no ticket being left.
        assertFalse(ForgeChunkManager.forceChunk(Game.level(), "familiarsminecraftpack", owner,
                owner.m_123341_() >> 4, owner.m_123343_() >> 4, false, true));
        FamiliarSummonHandler.dismissFamiliar(player);
    }

    /** When the abyssal throne ends, the caster's own thrown trident and another player's dropped ink sacs stay where they are. */
    @Test
    void abyssalThroneEndLeavesTridentsAndItemsItDidNotMake() {
        ResourceLocation elderGuardian = new ResourceLocation("familiarsminecraftpack", "familiar_elder_guardian");
        ServerPlayer player = summoned("ability-elder-guardian-leftovers", elderGuardian);
        FamiliarUnlockManager.getInstance().unlockSlot(player.m_142081_(), elderGuardian, 3);
        // The test uses its own spot at 7600.5, 64, 7600.5, away from the first throne test at
        // 2000.5.
        player.m_6034_(7600.5, 64.0, 7600.5);
        player.m_150109_().m_36054_(new ItemStack(Items.f_42251_));
        assertTrue(FamiliarAbilityRunner.useAbility(player, "monumentExpansionAbyssalThrone"));
        FamiliarElderGuardian.MonumentExpansionState throne = (FamiliarElderGuardian.MonumentExpansionState)
                FamiliarSequenceProcessor.activeSequences.get(player.m_142081_()).get("monumentExpansionAbyssalThrone");
        // Ticks until the state reaches its last step, so the trident and ink sacs appear only
        // after the dome is complete and just before removal begins.
        while (throne.step < throne.totalSteps - 1) {
            Game.tick(1);
        }

        // The trident has the player as its owner and sits 10 blocks along +x. The five ink sacs
        // lie 10 blocks along +z and are given a random UUID.
        ThrownTrident trident = new ThrownTrident(Game.level(), player, new ItemStack(Items.f_42713_));
        trident.m_6034_(7610.5, 64.0, 7600.5);
        Game.level().m_7967_(trident);
        ItemEntity inkSacs = new ItemEntity(Game.level(), 7600.5, 64.0, 7610.5, new ItemStack(Items.f_42532_, 5), 0.0, 0.0, 0.0);
        inkSacs.m_32052_(UUID.randomUUID());
        Game.level().m_7967_(inkSacs);
        // Two ticks later removal has started and the trident must still be there. The ink sacs
        // are checked only after the whole sequence ends, within the same 1300-tick cap.
        Game.tick(2);
        assertTrue(throne.removalStarted);
        assertFalse(trident.m_146910_());
        for (int i = 0; i < 1300 && FamiliarSequenceProcessor.activeSequences.get(player.m_142081_())
                .containsKey("monumentExpansionAbyssalThrone"); i++) {
            Game.tick(1);
        }
        assertFalse(inkSacs.m_146910_());
        FamiliarSummonHandler.dismissFamiliar(player);
    }
}
