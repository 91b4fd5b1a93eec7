/*
 * Checks familiar effects on a test server and reads their results through vanilla effects,
 * attributes, health, hunger, fire time and mob targets. Each effect is either put on by summoning
 * a familiar or added directly as a MobEffectInstance. MobEffectFactory effects expose a numbered
 * state through getCurrentState, 0 when idle and 1 when active in these tests, so a test can see
 * the effect switch. Tests call Game.launcher() first, and most place their player with newPlayer,
 * whose shared counter keeps players 100 blocks apart. Time moves only through Game.tick, so every
 * wait is an exact count of game ticks.
 */
package net.eltario.familiarsminecraftpack;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.eltario.factory.MobEffectFactory;
import net.eltario.familiarsminecraftpack.familiars.database.common.FamiliarZombieVillager;
import net.eltario.familiarsminecraftpack.familiars.database.epic.FamiliarFox;
import net.eltario.familiarsminecraftpack.familiars.database.epic.FamiliarLlama;
import net.eltario.familiarsminecraftpack.familiars.database.epic.FamiliarPolarBear;
import net.eltario.familiarsminecraftpack.familiars.database.epic.FamiliarSilverfish;
import net.eltario.familiarsminecraftpack.familiars.database.epic.FamiliarVindicator;
import net.eltario.familiarsminecraftpack.familiars.database.mythic.FamiliarChickenJockey;
import net.eltario.familiarsminecraftpack.familiars.database.mythic.FamiliarHoglinJockey;
import net.eltario.familiarsminecraftpack.familiars.database.mythic.FamiliarStriderJockey;
import net.eltario.familiarsminecraftpack.familiars.database.rare.FamiliarPufferfish;
import net.eltario.familiarsminecraftpack.familiars.database.rare.FamiliarTurtle;
import net.eltario.familiarsminecraftpack.familiars.database.rare.FamiliarZombifiedPiglin;
import net.eltario.familiarsminecraftpack.familiars.database.uncommon.FamiliarSnowGolem;
import net.eltario.familiarsminecraftpack.familiars.database.unique.FamiliarVex;
import net.eltario.familiarsminecraftpack.familiars.database.unique.FamiliarZoglin;
import net.eltario.familiarsreimaginedapi.familiars.handler.FamiliarAbilityRunner;
import net.eltario.familiarsreimaginedapi.familiars.handler.FamiliarSummonHandler;
import net.eltario.familiarsreimaginedapi.familiars.unlock.FamiliarUnlockManager;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.animal.Wolf;
import net.minecraft.world.entity.monster.hoglin.Hoglin;
import net.minecraft.world.entity.monster.piglin.Piglin;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.piglin.Piglin;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

/** Familiar effects put on the player by the familiar's potion abilities change the player and nearby mobs. */
class EffectTest {

    /** Unlocks the familiar (and the given slots) for the player and summons it, as the API does. */
    private static void summon(ServerPlayer player, String familiar, int... slots) {
        // Goes through FamiliarUnlockManager directly, and opens each listed slot before the
        // summon.
        ResourceLocation id = new ResourceLocation("familiarsminecraftpack", familiar);
        FamiliarUnlockManager.getInstance().unlockFamiliar(player.m_142081_(), id);
        for (int slot : slots) {
            FamiliarUnlockManager.getInstance().unlockSlot(player.m_142081_(), id, slot);
        }
        assertNotNull(FamiliarSummonHandler.summonFamiliar(player, id));
    }

    /**
     * Counts the players placed by newPlayer across every test in the class; it is static, so it
     * keeps growing from test to test.
     */
    private static int placed = 0;

    /** A new player on its own spot, away from the other tests' players and their auras. */
    private static ServerPlayer newPlayer(String name) {
        ServerPlayer player = Game.newPlayer(name);
        // Each player is placed 100 blocks further along -x, the first at x -1000.5 and the second
        // at -1100.5, always at y 10 and z -1000.5.
        player.m_6034_(-1000.5 - 100 * placed++, 10.0, -1000.5);
        return player;
    }

    private static Zombie zombieNear(ServerPlayer player) {
        // The zombie is placed 2 blocks along +x at the player's height and added to the level at
        // once.
        Zombie zombie = new Zombie(EntityType.f_20501_, Game.level());
        zombie.m_6034_(player.m_20185_() + 2, player.m_20186_(), player.m_20189_());
        Game.level().m_7967_(zombie);
        return zombie;
    }

    /** The amplifier of the vanilla effect on the player, or -1 when absent. */
    private static int amplifier(ServerPlayer player, net.minecraft.world.effect.MobEffect effect) {
        MobEffectInstance instance = player.m_21124_(effect);
        return instance == null ? -1 : instance.m_19564_();
    }

    @Test
    void berserkerRageStartsAtHalfHealthAndAKillRenewsIt() {
        Game.launcher();
        ServerPlayer player = newPlayer("effect-berserker");
        summon(player, "familiar_vindicator", 2);
        // The cast to MobEffectFactory gives access to getCurrentState.
        MobEffectFactory rage = (MobEffectFactory) FamiliarVindicator.BERSERKER_RAGE.get();
        assertTrue(player.m_21023_(rage));
        Game.tick(20);
        // At full health the rage stays off and the maximum health stays at the default 20.
        assertEquals(0, rage.getCurrentState(player));
        assertEquals(20.0F, player.m_21233_());

        Zombie zombie = zombieNear(player);
        // An 11-point hit from the zombie takes the player from a full 20 down to 9, below half,
        // and within 20 ticks the rage turns on.
        player.m_6469_(DamageSource.m_19370_(zombie), 11.0F);
        Game.tick(20);
        assertEquals(1, rage.getCurrentState(player));
        assertEquals(36.0F, player.m_21233_()); // health boost IV
        float before = player.m_21223_();
        zombie.m_6469_(DamageSource.m_19344_(player), 5.0F);
        assertEquals(before + 1.5F, player.m_21223_(), 0.01F); // life steal III: 30% of the hit

        // Without renewal, 500 + 200 ticks after turning on would be past the rage's 600 ticks, so
        // a state of 1 at that point shows the kill reset the timer. 620 ticks after the kill, it
        // has run out.
        Game.tick(500);
        zombie.m_6469_(DamageSource.m_19344_(player), 100.0F); // the kill renews the 600 ticks
        assertTrue(zombie.m_21224_());
        Game.tick(200);
        assertEquals(1, rage.getCurrentState(player));
        Game.tick(420);
        assertEquals(0, rage.getCurrentState(player));
        assertEquals(20.0F, player.m_21233_());

        // Dismissal removes the rage effect itself as well.
        FamiliarSummonHandler.dismissFamiliar(player);
        assertFalse(player.m_21023_(rage));
    }

    /** Lifts the player above the ground and lets it fall back and land. */
    private static void fall(ServerPlayer player, double blocks) {
        // Moves the player straight up by the given number of blocks; the 40 ticks that follow
        // give time to fall and land.
        player.m_6478_(MoverType.SELF, new Vec3(0.0, blocks, 0.0));
        Game.tick(40);
    }

    @Test
    void cushionedFallSoftensFallsAndGivesTimedSpeedOnHeavyLandingsOnly() {
        Game.launcher();
        ServerPlayer player = newPlayer("effect-cushioned");
        summon(player, "familiar_llama");
        MobEffectFactory cushion = (MobEffectFactory) FamiliarLlama.CUSHIONED_FALL.get();
        assertTrue(player.m_21023_(cushion));

        // A 2-block fall leaves the state at 0 and gives no speed, so small landings are not
        // counted as heavy.
        fall(player, 2.0);
        assertEquals(0, cushion.getCurrentState(player));
        assertEquals(-1, amplifier(player, MobEffects.f_19596_));

        // An 8-block fall is 5 points of vanilla damage, 8 minus the 3 safe blocks. Health stays
        // at 20, and the landing turns the state on along with speed.
        fall(player, 8.0);
        assertEquals(20.0F, player.m_21223_()); // feather falling V takes the 5 damage away
        assertEquals(1, cushion.getCurrentState(player));
        assertEquals(2, amplifier(player, MobEffects.f_19596_)); // speed III

        // 100 ticks later, both the timed speed and the state are gone.
        Game.tick(100);
        assertEquals(0, cushion.getCurrentState(player));
        assertEquals(-1, amplifier(player, MobEffects.f_19596_));
        FamiliarSummonHandler.dismissFamiliar(player);
    }

    @Test
    void shellDefenseTogglesSpeedAndKnockbackResistance() {
        Game.launcher();
        ServerPlayer player = newPlayer("effect-shell");
        summon(player, "familiar_turtle", 2);
        MobEffectFactory shell = (MobEffectFactory) FamiliarTurtle.SHELL_DEFENSE_EFFECT.get();

        // Each use toggles the state. Turning it on gives speed II and sets the checked attribute
        // to 1.0; turning it off removes the speed and puts the attribute back to 0.0.
        assertTrue(FamiliarAbilityRunner.useAbility(player, "shellDefense"));
        assertEquals(1, shell.getCurrentState(player));
        assertEquals(1, amplifier(player, MobEffects.f_19596_)); // speed II
        assertEquals(1.0, player.m_21133_(Attributes.f_22278_));

        assertTrue(FamiliarAbilityRunner.useAbility(player, "shellDefense"));
        assertEquals(0, shell.getCurrentState(player));
        assertEquals(-1, amplifier(player, MobEffects.f_19596_));
        assertEquals(0.0, player.m_21133_(Attributes.f_22278_));

        // Removing the effect while defending takes the boosts back too.
        assertTrue(FamiliarAbilityRunner.useAbility(player, "shellDefense"));
        // The third use leaves the defense on, so dismissal alone must clear the speed and the
        // attribute.
        FamiliarSummonHandler.dismissFamiliar(player);
        assertFalse(player.m_21023_(shell));
        assertEquals(-1, amplifier(player, MobEffects.f_19596_));
        assertEquals(0.0, player.m_21133_(Attributes.f_22278_));
    }

    @Test
    void swellshieldSwellsAtHalfHealthAndSpinesStrikeBack() {
        Game.launcher();
        ServerPlayer player = newPlayer("effect-puffer");
        summon(player, "familiar_pufferfish", 2);
        MobEffectFactory swell = (MobEffectFactory) FamiliarPufferfish.SWELLSHIELD.get();
        // One tick after summoning, the raised maximum of 28 is in place while the state is still
        // 0.
        Game.tick(1);
        assertEquals(28.0F, player.m_21233_()); // health boost II in every state
        assertEquals(0, swell.getCurrentState(player));

        Zombie zombie = zombieNear(player);
        // The 7-point hit on the player sends 2 damage back to the zombie, 20 to 18, and poisons
        // it at amplifier 0. The swell state then turns on within one tick.
        player.m_6469_(DamageSource.m_19370_(zombie), 7.0F);
        assertEquals(18.0F, zombie.m_21223_()); // thorns II
        assertEquals(0, zombie.m_21124_(MobEffects.f_19614_).m_19564_()); // poison thorns
        Game.tick(1);
        assertEquals(1, swell.getCurrentState(player));
        assertEquals(1, amplifier(player, MobEffects.f_19596_)); // speed II

        // Healing 10 lifts the player back above half health, and one tick later the state and its
        // speed are off. The maximum drops back to 20 only on dismissal.
        player.m_5634_(10.0F);
        Game.tick(1);
        assertEquals(0, swell.getCurrentState(player));
        assertEquals(-1, amplifier(player, MobEffects.f_19596_));
        FamiliarSummonHandler.dismissFamiliar(player);
        assertEquals(20.0F, player.m_21233_());
    }

    @Test
    void onHitEffectsReachTheStruckMob() {
        Game.launcher();
        ServerPlayer player = newPlayer("effect-plague");
        summon(player, "familiar_cave_spider");
        // A 1-point hit must give the zombie poison at amplifier 0 lasting 100 ticks.
        Zombie zombie = zombieNear(player);
        zombie.m_6469_(DamageSource.m_19344_(player), 1.0F);
        MobEffectInstance poison = zombie.m_21124_(MobEffects.f_19614_);
        assertEquals(0, poison.m_19564_());
        assertEquals(100, poison.m_19557_());
        // Poison II for 200 ticks is gone after one tick, so this familiar clears poison from the
        // player.
        player.m_7292_(new MobEffectInstance(MobEffects.f_19614_, 200, 1));
        Game.tick(1);
        assertFalse(player.m_21023_(MobEffects.f_19614_)); // poison resistance
        FamiliarSummonHandler.dismissFamiliar(player);

        // Nether ground grants fire on hit only while standing on a nether block.
        ServerPlayer rider = newPlayer("effect-nether");
        summon(rider, "familiar_strider_jockey");
        Zombie target = zombieNear(rider);
        // At 10 blocks along +x, and after 20 ticks, a hit sets no fire while the ground under the
        // rider is not a nether block.
        target.m_6034_(rider.m_20185_() + 10, rider.m_20186_(), rider.m_20189_()); // out of its molten aura
        Game.tick(20);
        target.m_6469_(DamageSource.m_19344_(rider), 1.0F);
        assertEquals(0, target.m_20094_());
        // The block under the rider's feet becomes the nether block, and 20 ticks later strength
        // II shows the ground was detected.
        Game.level().m_46597_(rider.m_142538_().m_7495_(), Blocks.f_50134_.m_49966_());
        Game.tick(20);
        assertEquals(1, amplifier(rider, MobEffects.f_19600_)); // strength II
        Game.tick(20); // past the hurt cooldown
        // The second hit must set exactly 100 ticks of fire.
        target.m_6469_(DamageSource.m_19344_(rider), 1.0F);
        assertEquals(100, target.m_20094_()); // its 100 ticks
        FamiliarSummonHandler.dismissFamiliar(rider);
    }

    /** Frost walker freezes the water under the player; dismissing the polar bear melts all of it. */
    @Test
    void frostWalkerIceMeltsWhenThePolarBearIsDismissed() {
        Game.launcher();
        ServerPlayer player = newPlayer("effect-frost");
        // pond is the block under the player; the 7 by 7 square around it, 49 blocks at offsets -3
        // to 3, becomes water.
        BlockPos pond = player.m_142538_().m_7495_();
        for (int x = -3; x <= 3; x++) {
            for (int z = -3; z <= 3; z++) {
                Game.level().m_46597_(pond.m_142082_(x, 0, z), Blocks.f_49990_.m_49966_());
            }
        }
        summon(player, "familiar_polar_bear", 2);
        assertTrue(player.m_21023_(FamiliarPolarBear.FROST_WALKER.get()));
        // Five ticks after the summon, both the block under the player and the one at offset (2,
        // -2) must be ice.
        Game.tick(5);
        assertTrue(Game.level().m_8055_(pond).m_60713_(Blocks.f_50449_));
        assertTrue(Game.level().m_8055_(pond.m_142082_(2, 0, -2)).m_60713_(Blocks.f_50449_));

        FamiliarSummonHandler.dismissFamiliar(player);
        // Five ticks after dismissal, every one of the 49 blocks must be water again.
        Game.tick(5);
        for (int x = -3; x <= 3; x++) {
            for (int z = -3; z <= 3; z++) {
                assertTrue(Game.level().m_8055_(pond.m_142082_(x, 0, z)).m_60713_(Blocks.f_49990_));
            }
        }
    }

    /** Sets the player's motion along x and runs one tick; how far the player went. */
    private static double step(ServerPlayer player, double dx) {
        // Only movement along x is measured, as the position after the tick minus the position
        // before it.
        double x = player.m_20185_();
        player.m_20334_(dx, 0.0, 0.0);
        Game.tick(1);
        return player.m_20185_() - x;
    }

    @Test
    void phaseWalkGivesSpeedOneAndCarriesASneakingMoverIntoTheBlockAhead() {
        Game.launcher();
        ServerPlayer player = newPlayer("effect-phase");
        player.m_7292_(new MobEffectInstance(FamiliarVex.PHASE_WALK.get(), 600, 2));
        Game.tick(1);
        // Phase walk at amplifier 2 still gives speed at amplifier 0.
        assertEquals(0, amplifier(player, MobEffects.f_19596_)); // speed I at any level

        // The block one step ahead along +x at foot height is set before each sneaking step; with
        // water there, the player moves exactly the 0.3 given.
        player.m_20260_(true);
        Game.level().m_46597_(new BlockPos(player.m_20185_() + 1, player.m_20186_(), player.m_20189_()), Blocks.f_49990_.m_49966_());
        assertEquals(0.3, step(player, 0.3), 1e-9); // open space, and water has no collision shape: plain movement
        Game.level().m_46597_(new BlockPos(player.m_20185_() + 1, player.m_20186_(), player.m_20189_()), Blocks.f_50069_.m_49966_());
        assertEquals(0.3 + 0.273, step(player, 0.3), 1e-9); // plus one tick's motion (0.3 x 0.91) into the stone
        // A motion of 0.005 moves exactly 0.005, so the carry needs real movement; with sneaking
        // off, the same step moves a plain 0.3.
        assertEquals(0.005, step(player, 0.005), 1e-9); // standing still
        player.m_20260_(false);
        assertEquals(0.3, step(player, 0.3), 1e-9);

        player.m_20260_(true);
        // Once the effect is removed, a sneaking step moves a plain 0.3 and the speed is gone.
        player.m_21195_(FamiliarVex.PHASE_WALK.get());
        assertEquals(0.3, step(player, 0.3), 1e-9);
        assertEquals(-1, amplifier(player, MobEffects.f_19596_));
    }

    private static Hoglin angryHoglin(ServerPlayer player, double dx) {
        Hoglin hoglin = new Hoglin(EntityType.f_20456_, Game.level());
        // The hoglin stands dx blocks along +x, targets the player and is set aggressive, so both
        // checks below start out true.
        hoglin.m_6034_(player.m_20185_() + dx, player.m_20186_(), player.m_20189_());
        Game.level().m_7967_(hoglin);
        hoglin.m_6710_(player);
        hoglin.m_21561_(true);
        return hoglin;
    }

    @Test
    void berserkersFuryCalmsHoglinsWithinSixteenBlocksOnceASecond() {
        Game.launcher();
        ServerPlayer player = newPlayer("effect-fury");
        player.m_7292_(new MobEffectInstance(FamiliarZoglin.BERSERKERS_FURY.get(), 600, 0));
        // Moves to a tick count divisible by 20, for example from 1037 by 3 to 1040, so the check
        // after 19 + 1 ticks lands exactly on the next whole second.
        Game.tick(20 - player.f_19797_ % 20); // to a whole second
        // The near hoglin at 10 blocks is inside the 16-block range, and the far one at 20 blocks
        // is outside it.
        Hoglin near = angryHoglin(player, 10.0);
        Hoglin far = angryHoglin(player, 20.0);
        Game.tick(19);
        assertTrue(near.m_5912_()); // not calmed between the seconds
        Game.tick(1);
        assertNull(near.m_5448_());
        assertFalse(near.m_5912_());
        assertSame(player, far.m_5448_());
        assertTrue(far.m_5912_());

        // With the effect removed, a new angry hoglin is still angry 20 ticks later.
        player.m_21195_(FamiliarZoglin.BERSERKERS_FURY.get());
        near = angryHoglin(player, 10.0);
        Game.tick(20);
        assertSame(player, near.m_5448_());
        assertTrue(near.m_5912_());
    }

    private static Piglin piglinNear(ServerPlayer player) {
        Piglin piglin = new Piglin(EntityType.f_20511_, Game.level());
        // The piglin is placed 3 blocks along +x and added to the level at once.
        piglin.m_6034_(player.m_20185_() + 3, player.m_20186_(), player.m_20189_());
        Game.level().m_7967_(piglin);
        return piglin;
    }

    @Test
    void piglinPeaceReturnsOnceThePiglinsThatSawItBrokenAreDead() {
        Game.launcher();
        ServerPlayer player = newPlayer("effect-piglin-peace");
        summon(player, "familiar_zombified_piglin", 2);
        assertTrue(player.m_21023_(FamiliarZombifiedPiglin.PIGLIN_PEACE_EFFECT.get()));
        Piglin witness = piglinNear(player);
        Game.tick(1);
        player.m_5706_(witness); // hitting a piglin breaks the peace
        assertSame(player, witness.m_5448_());

        // The witness is killed. Two ticks later, a newcomer near the player must have no target
        // and carry the PacifiedByPiglinPeace tag holding the player's id, so peace returns once
        // no living piglin saw it broken.
        witness.m_6469_(DamageSource.m_19344_(player), 100.0F);
        assertTrue(witness.m_21224_());
        Game.tick(2);
        Piglin newcomer = piglinNear(player);
        Game.tick(2);
        assertNull(newcomer.m_5448_());
        assertEquals(player.m_142081_(), newcomer.getPersistentData().m_128342_("PacifiedByPiglinPeace"));
        FamiliarSummonHandler.dismissFamiliar(player);
    }

    @Test
    void netherBornEnduranceMakesHoglinsForgetTheirAttackTarget() {
        Game.launcher();
        ServerPlayer player = newPlayer("effect-nether-born");
        player.m_7292_(new MobEffectInstance(FamiliarZoglin.NETHER_BORN_ENDURANCE.get(), 600, 0));
        // The hoglin's brain is given the player in the memory shown; 20 ticks later both its
        // target and that memory must be gone.
        Hoglin hoglin = angryHoglin(player, 10.0);
        hoglin.m_6274_().m_21879_(MemoryModuleType.f_26372_, player);
        Game.tick(20);
        assertNull(hoglin.m_5448_());
        assertFalse(hoglin.m_6274_().m_21874_(MemoryModuleType.f_26372_));
        player.m_21195_(FamiliarZoglin.NETHER_BORN_ENDURANCE.get());
    }

    /** Lucky rock's ambient particles within a few blocks of the player so far. */
    private static long luckyRockParticlesNear(ServerPlayer player) {
        // Counts every recorded particle of the lucky rock kind within 4 blocks of the player on x
        // and z, ignoring y. The count covers all such particles recorded so far, not only recent
        // ones.
        return Game.level().spawnedParticles().stream()
                .filter(p -> p.options() == ParticleTypes.f_123748_)
                .filter(p -> Math.abs(p.x() - player.m_20185_()) <= 4.0 && Math.abs(p.z() - player.m_20189_()) <= 4.0)
                .count();
    }

    @Test
    void luckyRockParticlesComeBackAfterTheRelogin() {
        Game.launcher();
        ServerPlayer player = newPlayer("effect-lucky-rock");
        double x = player.m_20185_();
        // The offhand item and an effect lasting Integer.MAX_VALUE ticks keep the effect running
        // through the test; after 1000 ticks some particles must have been spawned.
        player.m_8061_(EquipmentSlot.OFFHAND, new ItemStack(Items.f_41905_));
        player.m_7292_(new MobEffectInstance(FamiliarSilverfish.LUCKY_ROCK.get(), Integer.MAX_VALUE, 0));
        Game.tick(1000);
        assertTrue(luckyRockParticlesNear(player) > 0);

        // Logged out and back in: a new entity for the same player, its tick count from zero.
        Game.launcher().server.getPlayerList().logout(player);
        // The new entity is placed at the old x, so the earlier particles are already in before.
        // Only a rise within 200 ticks shows the particles started again with a tick count
        // starting from zero.
        ServerPlayer back = Game.newPlayer("effect-lucky-rock");
        back.m_6034_(x, 10.0, -1000.5);
        back.m_8061_(EquipmentSlot.OFFHAND, new ItemStack(Items.f_41905_));
        back.m_7292_(new MobEffectInstance(FamiliarSilverfish.LUCKY_ROCK.get(), Integer.MAX_VALUE, 0));
        long before = luckyRockParticlesNear(back);
        Game.tick(200);
        assertTrue(luckyRockParticlesNear(back) > before);
    }

    @Test
    void stealthInstinctTakesOnlyItsOwnInvisibilityAway() {
        Game.launcher();
        ServerPlayer player = newPlayer("effect-stealth");
        summon(player, "familiar_fox");
        assertTrue(player.m_21023_(FamiliarFox.STEALTH_INSTINCT.get()));
        // Sneaking for 10 ticks gives invisibility, and standing up for 10 ticks removes it.
        player.m_20260_(true);
        Game.tick(10);
        assertTrue(player.m_21023_(MobEffects.f_19609_));
        player.m_20260_(false);
        Game.tick(10);
        assertFalse(player.m_21023_(MobEffects.f_19609_));

        // An invisibility potion drunk before crouching outlasts the crouch and the fox.
        player.m_7292_(new MobEffectInstance(MobEffects.f_19609_, 3600, 0));
        player.m_20260_(true);
        Game.tick(10);
        player.m_20260_(false);
        Game.tick(10);
        assertTrue(player.m_21023_(MobEffects.f_19609_));
        FamiliarSummonHandler.dismissFamiliar(player);
        // The check after dismissal shows that dismissal also leaves alone the invisibility the
        // fox did not give.
        assertTrue(player.m_21023_(MobEffects.f_19609_));
    }

    @Test
    void brutalBarteringAnAdultPiglinThrowsTheLootToThePlayer() {
        Game.launcher();
        ServerPlayer player = newPlayer("effect-barter");
        player.m_7292_(new MobEffectInstance(FamiliarHoglinJockey.BRUTAL_BARTERING.get(), 600, 0));
        Piglin piglin = new Piglin(EntityType.f_20511_, Game.level());
        piglin.m_6034_(player.m_20185_() + 2, player.m_20186_(), player.m_20189_());
        Game.level().m_7967_(piglin);
        // Three of the held item are offered to a piglin 2 blocks away, and one must be taken at
        // once.
        player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(Items.f_42417_, 3));
        player.interactWith(piglin, InteractionHand.MAIN_HAND);
        assertEquals(2, player.m_21205_().m_41613_());

        // After 130 ticks, items within 8 blocks of the piglin count only if their PlayerOnlyItem
        // tag equals the player's id as a string; exactly one must exist.
        Game.tick(130);
        AABB around = new AABB(piglin.m_20185_() - 8, piglin.m_20186_() - 8, piglin.m_20189_() - 8,
                piglin.m_20185_() + 8, piglin.m_20186_() + 8, piglin.m_20189_() + 8);
        List<ItemEntity> loot = Game.level().m_6443_(ItemEntity.class, around,
                item -> player.m_142081_().toString().equals(item.getPersistentData().m_128461_("PlayerOnlyItem")));
        assertEquals(1, loot.size());
    }

    @Test
    void mythicFeastTurnsALethalHitIntoFullHealth() {
        Game.launcher();
        ServerPlayer player = newPlayer("effect-feast");
        player.m_7292_(new MobEffectInstance(FamiliarChickenJockey.MYTHIC_FEAST.get(), 600, 0));
        // At health 5, a 10-point hit would be lethal; the player must instead be alive at a full
        // 20.
        player.m_21153_(5.0F);
        player.m_6469_(DamageSource.m_19370_(zombieNear(player)), 10.0F);
        assertTrue(player.m_6084_());
        assertEquals(20.0F, player.m_21223_());
    }

    @Test
    void netherMasteryRestoresPeaceOnceEveryAngeredPiglinIsDead() {
        Game.launcher();
        ServerPlayer player = newPlayer("effect-mastery");
        summon(player, "familiar_strider_jockey");
        assertTrue(player.m_21023_(FamiliarStriderJockey.NETHER_MASTERY.get()));
        Piglin angered = piglinNear(player);
        Game.tick(1);
        player.m_5706_(angered);
        assertSame(player, angered.m_5448_());
        angered.m_6469_(DamageSource.m_19344_(player), 100.0F);
        assertTrue(angered.m_21224_());
        Game.tick(2);

        Piglin newcomer = piglinNear(player);
        // Unlike the piglin peace test, the newcomer is given the player as a target. Two ticks
        // later the target must be cleared, because the only angered piglin is dead.
        newcomer.m_6710_(player);
        Game.tick(2);
        assertNull(newcomer.m_5448_());
        FamiliarSummonHandler.dismissFamiliar(player);
    }

    @Test
    void frostWalkerLeavesAWaterloggedBlockInPlace() {
        Game.launcher();
        ServerPlayer player = newPlayer("effect-frost-slab");
        BlockPos below = player.m_142538_().m_7495_();
        // The slab has its waterlogged property set to true, and it must be the exact same state
        // after both the summon and the dismissal, so neither freezing nor melting touches it.
        BlockState slab = Blocks.f_50383_.m_49966_().m_61124_(BlockStateProperties.f_61362_, true);
        Game.level().m_46597_(below, slab);
        summon(player, "familiar_polar_bear", 2);
        Game.tick(5);
        assertEquals(slab, Game.level().m_8055_(below));

        FamiliarSummonHandler.dismissFamiliar(player);
        Game.tick(5);
        assertEquals(slab, Game.level().m_8055_(below));
    }

    @Test
    void unholyNourishmentRottenFleshGivesTheEnhancedSaturation() {
        Game.launcher();
        // The player is placed by hand at x 7510.5, apart from the newPlayer row, and the shared
        // counter is not advanced.
        ServerPlayer player = Game.newPlayer("effect-unholy-flesh");
        player.m_6034_(7510.5, 10.0, -1000.5);
        player.m_7292_(new MobEffectInstance(FamiliarZombieVillager.UNHOLY_NOURISHMENT.get(), 600, 0));
        // Food 10 and saturation 0 are set first so the result depends only on this meal, and the
        // 40 ticks let eating finish.
        player.m_36324_().m_38705_(10);
        player.m_36324_().m_38717_(0.0F);
        player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(Items.f_42583_));
        player.useItem(InteractionHand.MAIN_HAND);
        Game.tick(40);
        // Vanilla rotten flesh alone: food 14, saturation 0.8; the effect adds 2 food and 20.8 saturation up to the food.
        assertEquals(16, player.m_36324_().m_38702_());
        // Saturation of 0.8 + 20.8 = 21.6 is held down to the food level, 16.
        assertEquals(16.0F, player.m_36324_().m_38722_(), 0.01F);
    }

    @Test
    void snowballBarrageLeavesATamedWolfFightingAMonsterAlone() {
        Game.launcher();
        ServerPlayer player = Game.newPlayer("effect-snowball-pet");
        player.m_6034_(7520.5, 10.0, -1000.5);
        summon(player, "familiar_snow_golem");
        assertTrue(player.m_21023_(FamiliarSnowGolem.SNOWBALL_BARRAGE.get()));
        Zombie zombie = zombieNear(player);
        zombie.m_6034_(player.m_20185_() + 60, player.m_20186_(), player.m_20189_()); // out of the golem's reach
        // The tamed wolf, 3 blocks away, is set to attack the zombie 60 blocks off.
        Wolf wolf = new Wolf(EntityType.f_20499_, Game.level());
        wolf.m_21828_(player);
        wolf.m_6034_(player.m_20185_() + 3, player.m_20186_(), player.m_20189_());
        Game.level().m_7967_(wolf);
        wolf.m_6710_(zombie);
        // The sound count taken before the 20 ticks marks where the search starts, so only sounds
        // from those ticks are checked for a thrown snowball.
        int sounds = Game.level().playedSounds().size();
        Game.tick(20);
        assertFalse(Game.level().playedSounds().subList(sounds, Game.level().playedSounds().size()).stream()
                .anyMatch(s -> s.sound() == SoundEvents.f_12479_)); // no snowball thrown
        FamiliarSummonHandler.dismissFamiliar(player);
        wolf.m_146870_();
    }
}
