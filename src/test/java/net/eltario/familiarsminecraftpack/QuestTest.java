/*
 * Exercises the familiar unlock quests in the booted game. Each test logs in a new player, and
 * most place it at a far-off spot of its own. Each then triggers a quest event by milking,
 * damaging, killing or breeding mobs, filling the inventory, or clicking blocks and mobs, and
 * ticks the shared game. Progress and completion are read from FamiliarDataFactory, and unlocks
 * from FamiliarUnlockManager. Ritual steps are followed through the RitualEntity and RitualOwner
 * entries in a mob's persistent data. Rituals that finish on the wall clock are met with a 3 s
 * sleep followed by 20 ticks.
 */
package net.eltario.familiarsminecraftpack;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import net.eltario.factory.FamiliarDataFactory;
import net.eltario.familiarsminecraftpack.event.CustomDamageSourceEvents;
import net.eltario.familiarsreimaginedapi.familiars.api.FamiliarRegistryAPI;
import net.eltario.familiarsreimaginedapi.familiars.handler.FamiliarAbilityRunner;
import net.eltario.familiarsreimaginedapi.familiars.handler.FamiliarSummonHandler;
import net.eltario.familiarsreimaginedapi.familiars.unlock.FamiliarUnlockManager;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.animal.Chicken;
import net.minecraft.world.entity.animal.Cow;
import net.minecraft.world.entity.animal.Pufferfish;
import net.minecraft.world.entity.animal.axolotl.Axolotl;
import net.minecraft.world.entity.boss.wither.WitherBoss;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Drowned;
import net.minecraft.world.entity.monster.Endermite;
import net.minecraft.world.entity.monster.Shulker;
import net.minecraft.world.entity.monster.Slime;
import net.minecraft.world.entity.monster.Spider;
import net.minecraft.world.entity.monster.Vex;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.FurnaceBlockEntity;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import org.junit.jupiter.api.Test;

/** Unlock quests advance on their game events, and the ritual finishes the unlock. */
class QuestTest {
    /**
     * Familiar ids as the quest and unlock calls take them. The mooshroom, chicken jockey and
     * slime ids are built inside the one test that uses each.
     */
    private static final ResourceLocation COW = new ResourceLocation("familiarsminecraftpack", "familiar_cow");
    private static final ResourceLocation TURTLE = new ResourceLocation("familiarsminecraftpack", "familiar_turtle");
    private static final ResourceLocation MAGMA_CUBE = new ResourceLocation("familiarsminecraftpack", "familiar_magma_cube");
    private static final ResourceLocation CHICKEN = new ResourceLocation("familiarsminecraftpack", "familiar_chicken");
    private static final ResourceLocation VEX = new ResourceLocation("familiarsminecraftpack", "familiar_vex");
    private static final ResourceLocation SKELETON = new ResourceLocation("familiarsminecraftpack", "familiar_skeleton");
    private static final ResourceLocation PUFFERFISH = new ResourceLocation("familiarsminecraftpack", "familiar_pufferfish");
    private static final ResourceLocation AXOLOTL = new ResourceLocation("familiarsminecraftpack", "familiar_axolotl");
    private static final ResourceLocation SHULKER = new ResourceLocation("familiarsminecraftpack", "familiar_shulker");
    private static final ResourceLocation ENDERMITE = new ResourceLocation("familiarsminecraftpack", "familiar_endermite");

    private static boolean unlocked(ServerPlayer player, ResourceLocation familiar) {
        return FamiliarUnlockManager.getInstance().isFamiliarUnlocked(player.m_142081_(), familiar);
    }

    /**
     * Creates a cow in the shared level at (x, 64, z) and adds it there. The two cow tests use 2,
     * 2 and -30, 2, so their cows stay apart.
     */
    private static Cow cowAt(double x, double z) {
        Cow cow = EntityType.f_20557_.m_20615_(Game.level());
        cow.m_6034_(x, 64.0, z);
        Game.level().m_7967_(cow);
        return cow;
    }

    /**
     * Puts 16 of the item in the main hand once, enough for the at most 6 interactions these tests
     * make.
     */
    private static void milk(ServerPlayer player, Cow cow, int times) {
        player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(Items.f_42446_, 16));
        for (int i = 0; i < times; i++) {
            player.interactWith(cow, InteractionHand.MAIN_HAND);
        }
    }

    @Test
    void milkingCowsRaisesTheRitualCowThatUnlocksTheFamiliar() throws InterruptedException {
        ServerPlayer player = Game.newPlayer("quest-cow");
        Cow cow = cowAt(2.0, 2.0);

        // Six milkings leave the progress at 5: the sixth does not raise it past that value.
        milk(player, cow, 6);
        assertEquals(5, FamiliarDataFactory.getQuestProgress(player.m_142081_(), COW, "dailyMilking"));
        // Only after two ticks does the milked cow itself carry the RitualEntity tag and the
        // player receive the message.
        Game.tick(2);
        assertEquals("RitualCow", cow.getPersistentData().m_128461_("RitualEntity"));
        assertTrue(player.receivedMessages().stream()
                .anyMatch(message -> message.getString().contains("Steadfast Maerna deems you trustworthy")));
        // Reaching the target alone does not unlock the familiar; that waits for the ritual.
        assertFalse(unlocked(player, COW));

        // The ritual mob is held in its block.
        cow.m_6034_(9.0, 64.0, 9.0);
        Game.tick(1);
        // Spawned at x 2.0 and moved to 9.0, the cow is back at 2.5 after one tick: block 2 plus
        // half a block, the middle of the block it started in.
        assertEquals(2.5, cow.m_20185_());

        // The ritual completes 3 s (wall clock) after it starts, checked once a second of ticks,
        // while the ritual mob lives 300 ticks: wait in real time, then tick a second.
        Thread.sleep(3000);
        Game.tick(20);
        assertTrue(unlocked(player, COW));
        assertTrue(FamiliarDataFactory.isQuestCompleted(player.m_142081_(), COW, "dailyMilking"));
        // The unlock effects: the ritual mob is gone with its transformation sound where it stood.
        assertTrue(cow.m_146910_());
        // The exact comparison with 2.5 holds because the cow was held at that x until it was
        // gone.
        assertTrue(Game.level().playedSounds().stream()
                .anyMatch(sound -> sound.sound() == SoundEvents.f_12052_ && sound.x() == 2.5));
    }

    @Test
    void cowQuestIsClosedWhileTheCowIsUnlocked() {
        // This player already has the cow unlocked. Five milkings, which reached the target in the
        // test above, add nothing and mark no ritual mob.
        ServerPlayer player = Game.newPlayer("quest-cow-owner");
        FamiliarRegistryAPI.unlockFamiliar(player.m_142081_(), COW);
        Cow cow = cowAt(-30.0, 2.0);

        milk(player, cow, 5);
        Game.tick(2);
        assertEquals(0, FamiliarDataFactory.getQuestProgress(player.m_142081_(), COW, "dailyMilking"));
        assertFalse(cow.getPersistentData().m_128441_("RitualEntity"));
    }

    /**
     * Damages the player, then sets health to the value m_21233_ gives, so any number of hits
     * leaves the player alive. It ticks 11 before returning, so the next hit comes at a later
     * tick.
     */
    private static void hit(ServerPlayer player, float amount) {
        player.m_6469_(DamageSource.f_19318_, amount);
        player.m_21153_(player.m_21233_());
        Game.tick(11);
    }

    private static int shellEndurance(ServerPlayer player) {
        return FamiliarDataFactory.getQuestProgress(player.m_142081_(), TURTLE, "shellEndurance");
    }

    /** The turtle's slot quest: open only once the turtle is unlocked, reset by death, completed at 25, opening slot 2. */
    @Test
    void turtleShellEnduranceCountsSurvivedHitsAndOpensItsSlot() {
        ServerPlayer player = Game.newPlayer("quest-turtle");
        // A hit taken before the turtle is unlocked leaves the quest at 0.
        hit(player, 1.0F);
        assertEquals(0, shellEndurance(player));

        FamiliarRegistryAPI.unlockFamiliar(player.m_142081_(), TURTLE);
        FamiliarSummonHandler.summonFamiliar(player, TURTLE);
        // The ability fails while the quest is open and succeeds once it completes, tying it to
        // the slot the quest opens.
        assertFalse(FamiliarAbilityRunner.useAbility(player, "shellDefense"));
        for (int i = 0; i < 3; i++) {
            hit(player, 1.0F);
        }
        assertEquals(3, shellEndurance(player));
        // A killing blow does not count, and death wipes the progress.
        player.m_6469_(DamageSource.f_19318_, 100.0F);
        assertEquals(0, shellEndurance(player));
        player.revive();

        // Progress restarted at 0 after the death, so these 25 survived hits alone reach
        // completion.
        for (int i = 0; i < 25; i++) {
            hit(player, 1.0F);
        }
        assertTrue(FamiliarDataFactory.isQuestCompleted(player.m_142081_(), TURTLE, "shellEndurance"));
        assertTrue(FamiliarUnlockManager.getInstance().isSlotUnlocked(player.m_142081_(), TURTLE, 2));
        assertTrue(FamiliarAbilityRunner.useAbility(player, "shellDefense"));

        // A completed quest neither counts on nor resets.
        hit(player, 1.0F);
        player.m_6469_(DamageSource.f_19318_, 100.0F);
        // Still 25 after one more survived hit and a killing blow.
        assertEquals(25, shellEndurance(player));
        player.revive();
        FamiliarSummonHandler.dismissFamiliar(player);
    }

    /** Item quests count the inventory; only those not kept for a manual check complete at their target. */
    @Test
    void itemQuestsCompleteAtTheirTargetUnlessKeptForTheRitual() {
        ServerPlayer player = Game.newPlayer("quest-items");
        FamiliarRegistryAPI.unlockFamiliar(player.m_142081_(), MAGMA_CUBE);
        // The first stack feeds the magma cube's quest, one item short of its target. The second,
        // 20 items, feeds the skeleton's quest checked at the end.
        player.m_150109_().m_36054_(new ItemStack(Items.f_42542_, 19));
        player.m_150109_().m_36054_(new ItemStack(Items.f_42500_, 20));
        Game.tick(20);
        assertEquals(19, FamiliarDataFactory.getQuestProgress(player.m_142081_(), MAGMA_CUBE, "magmaCreamCollector"));
        assertFalse(FamiliarUnlockManager.getInstance().isSlotUnlocked(player.m_142081_(), MAGMA_CUBE, 2));

        // 19 + 1 = 20 completes the magma cube quest, and slot 2 opens within the next 20 ticks.
        player.m_150109_().m_36054_(new ItemStack(Items.f_42542_, 1));
        Game.tick(20);
        assertTrue(FamiliarUnlockManager.getInstance().isSlotUnlocked(player.m_142081_(), MAGMA_CUBE, 2));
        // The skeleton's bone quest stops at its target and waits for its skull ritual.
        assertEquals(13, FamiliarDataFactory.getQuestProgress(player.m_142081_(), SKELETON, "boneCollector"));
        assertFalse(FamiliarDataFactory.isQuestCompleted(player.m_142081_(), SKELETON, "boneCollector"));
        assertFalse(unlocked(player, SKELETON));
    }

    /**
     * Counts chickens that pass m_6162_ and whose persistent data holds a RitualOwner id equal to
     * the player's. A chicken without that entry yields null, which never equals the id.
     */
    private static long ritualChicks(ServerPlayer player) {
        return Game.level().allEntities().stream()
                .filter(entity -> entity instanceof Chicken chicken && chicken.m_6162_())
                .filter(entity -> player.m_142081_().equals(entity.getPersistentData().m_128403_("RitualOwner")
                        ? entity.getPersistentData().m_128342_("RitualOwner") : null))
                .count();
    }

    /** The chicken's breeding quest: the chick born at the target becomes the ritual chicken 60 ticks later. */
    @Test
    void fifthBredChickBecomesTheRitualChickenSixtyTicksLater() {
        ServerPlayer player = Game.newPlayer("quest-chicken");
        // Five pairs, 20 blocks apart along x and 1 block apart within a pair. Each parent gets
        // m_27595_ with the player, and one tick follows each pair.
        for (int i = 0; i < 5; i++) {
            for (int j = 0; j < 2; j++) {
                Chicken parent = EntityType.f_20555_.m_20615_(Game.level());
                parent.m_6034_(-200.0 + i * 20, 64.0, 200.0 + j);
                Game.level().m_7967_(parent);
                parent.m_27595_(player);
            }
            Game.tick(1);
        }
        assertEquals(5, FamiliarDataFactory.getQuestProgress(player.m_142081_(), CHICKEN, "eggscellentExpansion"));
        // After 55 ticks there is no ritual chick, and after 65 there is one, bracketing the 60
        // ticks the quest waits.
        Game.tick(55);
        assertEquals(0, ritualChicks(player));
        Game.tick(10);
        assertEquals(1, ritualChicks(player));
    }

    /** The vex declares no unlock rule on its quests: its ritual finishing the quest gives the familiar. */
    @Test
    void vexRitualGivesTheFamiliarThatNoQuestUnlocks() throws InterruptedException {
        ServerPlayer player = Game.newPlayer("quest-vex");
        // Ten vexes spawned 3 blocks east of the player, each dealt 100 damage from the player.
        // One tick later all ten have counted.
        player.m_6034_(700.0, 64.0, 700.0);
        for (int i = 0; i < 10; i++) {
            Vex vex = EntityType.f_20491_.m_20615_(Game.level());
            vex.m_6034_(703.0, 64.0, 700.0);
            Game.level().m_7967_(vex);
            vex.m_6469_(DamageSource.m_19344_(player), 100.0F);
        }
        Game.tick(1);
        assertEquals(10, FamiliarDataFactory.getQuestProgress(player.m_142081_(), VEX, "etherealDominion"));

        // The same wall-clock wait as the cow ritual, followed by a second of ticks.
        Thread.sleep(3000);
        Game.tick(20);
        assertTrue(FamiliarDataFactory.isQuestCompleted(player.m_142081_(), VEX, "etherealDominion"));
        assertTrue(unlocked(player, VEX));
    }

    /** Clicks the top of the block below the given spot with the item in the main hand. */
    private static void clickGroundAt(ServerPlayer player, double x, double z) {
        // The clicked block sits at y 63, under the standing height of 64, and the hit lands on
        // its upper face at y 64.
        BlockPos clicked = new BlockPos(x, 63.0, z);
        player.useItemOn(clicked, InteractionHand.MAIN_HAND,
                new BlockHitResult(new Vec3(x, 64.0, z), Direction.UP, clicked, false));
    }

    /** The pufferfish ritual looks for the fish half a second (10 ticks) after the bucket click, on the server's own ticks. */
    @Test
    void pufferfishBucketRitualFindsTheFishTenTicksLater() {
        ServerPlayer player = Game.newPlayer("quest-pufferfish");
        player.m_6034_(-600.0, 64.0, 600.0);
        player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(Items.f_42456_));
        // Twenty survived hits bring bitterEndurance to 20 before the bucket click.
        for (int i = 0; i < 20; i++) {
            hit(player, 1.0F);
        }
        assertEquals(20, FamiliarDataFactory.getQuestProgress(player.m_142081_(), PUFFERFISH, "bitterEndurance"));

        Pufferfish fish = EntityType.f_20516_.m_20615_(Game.level());
        fish.m_6034_(-597.5, 64.0, 600.5);
        Game.level().m_7967_(fish);
        // The ground is clicked under the fish, 2.5 blocks east of the player.
        clickGroundAt(player, -597.5, 600.5);
        Game.tick(5);
        // Still untagged 5 ticks after the click, and tagged at 10, so the search runs between the
        // two.
        assertEquals("", fish.getPersistentData().m_128461_("RitualEntity"));
        Game.tick(5);
        assertEquals("RitualPufferfish", fish.getPersistentData().m_128461_("RitualEntity"));
    }

    /** The axolotl ritual looks for the axolotl half a second (10 ticks) after the bucket click, on the server's own ticks. */
    @Test
    void axolotlBucketRitualFindsTheAxolotlTenTicksLater() {
        ServerPlayer player = Game.newPlayer("quest-axolotl");
        player.m_6034_(-700.5, 64.0, 700.5);
        // Places a block at (-701, 65, 700). Rounding -700.5 down gives -701 and 700.5 gives 700,
        // so this is the column the player stands in.
        Game.level().m_46597_(new BlockPos(-701, 65, 700), Blocks.f_49990_.m_49966_());
        player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(Items.f_151057_));
        // Twenty drowned, each killed with 100 damage from the player. The count is read without
        // ticking, so each kill registers at once.
        for (int i = 0; i < 20; i++) {
            Drowned drowned = EntityType.f_20562_.m_20615_(Game.level());
            drowned.m_6034_(-703.5, 64.0, 700.5);
            Game.level().m_7967_(drowned);
            drowned.m_6469_(DamageSource.m_19344_(player), 100.0F);
        }
        assertEquals(20, FamiliarDataFactory.getQuestProgress(player.m_142081_(), AXOLOTL, "guardianOfTheDepths"));

        Axolotl axolotl = EntityType.f_147039_.m_20615_(Game.level());
        axolotl.m_6034_(-697.5, 64.0, 700.5);
        Game.level().m_7967_(axolotl);
        clickGroundAt(player, -697.5, 700.5);
        Game.tick(5);
        // Same window as the pufferfish: untagged at 5 ticks, tagged at 10.
        assertEquals("", axolotl.getPersistentData().m_128461_("RitualEntity"));
        Game.tick(5);
        assertEquals("RitualAxolotl", axolotl.getPersistentData().m_128461_("RitualEntity"));
    }

    /** A shulker killed while the ritual shulker stands replaces it; only the new ritual finishes the unlock. */
    @Test
    void replacedRitualShulkerDoesNotFinishTheRitualASecondTime() throws InterruptedException {
        ServerPlayer player = Game.newPlayer("quest-shulker");
        player.m_6034_(-800.0, 64.0, -800.0);
        // Eleven shulkers, 2 blocks apart along z and killed one per tick. The progress reads 10,
        // so the eleventh kill adds nothing to it.
        for (int i = 0; i < 11; i++) {
            Shulker shulker = EntityType.f_20521_.m_20615_(Game.level());
            shulker.m_6034_(-797.0, 64.0, -800.0 + i * 2);
            Game.level().m_7967_(shulker);
            shulker.m_6469_(DamageSource.m_19344_(player), 100.0F);
            Game.tick(1);
        }
        assertEquals(10, FamiliarDataFactory.getQuestProgress(player.m_142081_(), SHULKER, "ascendantsRite"));

        Thread.sleep(3000);
        Game.tick(20);
        assertTrue(unlocked(player, SHULKER));
        assertTrue(FamiliarDataFactory.isQuestCompleted(player.m_142081_(), SHULKER, "ascendantsRite"));
        // Checks that no message containing that phrase reached the player at all.
        assertFalse(player.receivedMessages().stream()
                .anyMatch(message -> message.getString().contains("The ritual is complete")));
    }

    /** Each pass of the endermite quest takes one pearl from a dropped stack for its one point. */
    @Test
    void endermiteQuestTakesOnePearlOfADroppedStackPerPoint() {
        ServerPlayer player = Game.newPlayer("quest-endermite");
        player.m_6034_(-900.0, 64.0, 900.0);
        Endermite endermite = EntityType.f_20567_.m_20615_(Game.level());
        endermite.m_6034_(-897.0, 64.0, 900.0);
        Game.level().m_7967_(endermite);
        // A stack of 3 items dropped 1 block from the endermite, which stands 3 blocks east of the
        // player.
        ItemEntity pearls = new ItemEntity(Game.level(), -897.0, 64.0, 901.0, new ItemStack(Items.f_42545_, 3), 0.0, 0.0, 0.0);
        Game.level().m_7967_(pearls);

        Game.tick(20);
        // After 20 ticks one point is counted and the stack still exists, holding 3 - 1 = 2.
        assertEquals(1, FamiliarDataFactory.getQuestProgress(player.m_142081_(), ENDERMITE, "voidboundWhispers"));
        assertFalse(pearls.m_146910_());
        assertEquals(2, pearls.m_32055_().m_41613_());
    }

    /** A main-hand click on a spider with the titan's catalyst in the off hand takes neither the main-hand item nor the catalyst. */
    @Test
    void titansChallengeMainHandClickKeepsTheMainHandItem() {
        ServerPlayer player = Game.newPlayer("quest-spider-jockey");
        player.m_6034_(-1000.0, 64.0, -1000.0);
        Spider spider = EntityType.f_20479_.m_20615_(Game.level());
        spider.m_6034_(-998.0, 64.0, -1000.0);
        Game.level().m_7967_(spider);
        player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(Items.f_42388_));
        // The off hand holds 2 of the catalyst, so any use of it would show in the count.
        player.m_8061_(EquipmentSlot.OFFHAND, new ItemStack(Items.f_42686_, 2));

        player.interactWith(spider, InteractionHand.MAIN_HAND);
        // The main hand keeps its item, the off hand still holds 2, and the spider's m_19880_ set
        // lacks TransformingSpider.
        assertEquals(Items.f_42388_, player.m_21205_().m_41720_());
        assertEquals(2, player.m_21206_().m_41613_());
        assertFalse(spider.m_19880_().contains("TransformingSpider"));
    }

    /** The tenth death on mycelium completes the mooshroom's quest and the player then dies of mycelium consumption. */
    @Test
    void tenthDeathOnMyceliumEndsInMyceliumConsumption() {
        ResourceLocation mooshroom = new ResourceLocation("familiarsminecraftpack", "familiar_mooshroom");
        ServerPlayer player = Game.newPlayer("quest-mooshroom");
        FamiliarRegistryAPI.unlockFamiliar(player.m_142081_(), mooshroom);
        player.m_6034_(1200.5, 64.0, -1200.5);
        // Places the block at (1200, 63, -1201). Rounding 1200.5 down gives 1200 and -1200.5 gives
        // -1201, so the block lies right under the player's feet at y 64.
        Game.level().m_7731_(new BlockPos(1200, 63, -1201), Blocks.f_50195_.m_49966_(), 3);
        List<LivingDeathEvent> deaths = new ArrayList<>();
        // The listener runs at LOWEST priority with receiveCanceled false. It records only this
        // player's death events that no earlier handler cancelled.
        MinecraftForge.EVENT_BUS.addListener(EventPriority.LOWEST, false, LivingDeathEvent.class, e -> {
            if (e.getEntity() == player) deaths.add(e);
        });

        // Nine deaths, each followed by revive and a tick, bring cycleOfSpores to 9. deaths is
        // then cleared, so only the tenth is inspected.
        for (int i = 0; i < 9; i++) {
            player.m_6469_(DamageSource.f_19318_, 100.0F);
            player.revive();
            Game.tick(1);
        }
        assertEquals(9, FamiliarDataFactory.getQuestProgress(player.m_142081_(), mooshroom, "cycleOfSpores"));
        deaths.clear();

        player.m_6469_(DamageSource.f_19318_, 100.0F);
        assertTrue(FamiliarDataFactory.isQuestCompleted(player.m_142081_(), mooshroom, "cycleOfSpores"));
        // The tenth blow leaves exactly one recorded death, and its source is mycelium consumption
        // rather than the damage dealt.
        assertEquals(1, deaths.size());
        assertTrue(deaths.get(0).getSource() instanceof CustomDamageSourceEvents.DamageSourceMyceliumConsumption);
        player.revive();
    }

    /** The wither challenge blinds and slows its challenger only while the challenged wither is there. */
    @Test
    void witherChallengeDebuffsEndOnceTheWitherIsGone() {
        ServerPlayer player = Game.newPlayer("quest-wither");
        player.m_6034_(-1300.5, 64.0, 1300.5);
        WitherBoss wither = EntityType.f_20496_.m_20615_(Game.level());
        wither.m_6034_(-1296.5, 64.0, 1300.5);
        wither.m_31510_(220);
        Game.level().m_7967_(wither);

        player.interactWith(wither, InteractionHand.MAIN_HAND);
        // After the click and 10 ticks, both effects are on the player.
        Game.tick(10);
        assertTrue(player.m_21023_(MobEffects.f_19610_));
        assertTrue(player.m_21023_(MobEffects.f_19597_));

        wither.m_142687_(Entity.RemovalReason.DISCARDED);
        // With the wither discarded, 60 ticks clear both effects.
        Game.tick(60);
        assertFalse(player.m_21023_(MobEffects.f_19610_));
        assertFalse(player.m_21023_(MobEffects.f_19597_));
    }

    /** The chicken jockey's cooking quest counts each cooked chicken in a furnace's output once, however often it is clicked. */
    @Test
    void masterChefCountsEachCookedChickenOnce() {
        ResourceLocation chickenJockey = new ResourceLocation("familiarsminecraftpack", "familiar_chicken_jockey");
        ServerPlayer player = Game.newPlayer("quest-chef");
        BlockPos furnacePos = new BlockPos(1400, 64, 1400);
        Game.level().m_7731_(furnacePos, Blocks.f_50094_.m_49966_(), 3);
        FurnaceBlockEntity furnace = (FurnaceBlockEntity) Game.level().m_7702_(furnacePos);
        ItemStack output = new ItemStack(Items.f_42582_, 1);
        // A 1-item stack goes into furnace slot 2, which the quest counts as output.
        furnace.m_6836_(2, output);
        BlockHitResult hit = new BlockHitResult(Vec3.m_82512_(furnacePos), Direction.UP, furnacePos, false);

        // Sixty-four clicks on one unchanged output stack count it once: progress 1, quest still
        // open.
        for (int i = 0; i < 64; i++) {
            player.useItemOn(furnacePos, InteractionHand.MAIN_HAND, hit);
        }
        assertEquals(1, FamiliarDataFactory.getQuestProgress(player.m_142081_(), chickenJockey, "masterChef"));
        assertFalse(FamiliarDataFactory.isQuestCompleted(player.m_142081_(), chickenJockey, "masterChef"));

        // Three more cook onto the same stack: only they count on the next click.
        output.m_41769_(3);
        player.useItemOn(furnacePos, InteractionHand.MAIN_HAND, hit);
        player.useItemOn(furnacePos, InteractionHand.MAIN_HAND, hit);
        // 1 + 3 = 4: the first click counts the three new items, and the second finds nothing new.
        assertEquals(4, FamiliarDataFactory.getQuestProgress(player.m_142081_(), chickenJockey, "masterChef"));
    }

    /** Far from the world's origin, the slimes gathered for the slime's ritual are absorbed once it is done. */
    @Test
    void slimeRitualFarFromTheOriginAbsorbsTheGatheredSlimes() throws InterruptedException {
        ResourceLocation slimeFamiliar = new ResourceLocation("familiarsminecraftpack", "familiar_slime");
        ServerPlayer player = Game.newPlayer("quest-slime");
        player.m_6034_(2600.5, 64.0, 2600.5);
        List<Slime> slimes = new ArrayList<>();
        // Five slimes from x 2599.5 to 2601.5 in 0.5 steps, 1 block off in z from the player at
        // 2600.5.
        for (int i = 0; i < 5; i++) {
            Slime slime = EntityType.f_20526_.m_20615_(Game.level());
            slime.m_6034_(2599.5 + i * 0.5, 64.0, 2601.5);
            Game.level().m_7967_(slime);
            slimes.add(slime);
        }
        Game.tick(20);
        // Twenty ticks after spawning, all five count.
        assertEquals(5, FamiliarDataFactory.getQuestProgress(player.m_142081_(), slimeFamiliar, "slimeGathering"));

        Thread.sleep(3000);
        Game.tick(20);
        assertTrue(unlocked(player, slimeFamiliar));
        Game.tick(60);
        // Sixty ticks after the unlock, every gathered slime passes m_146910_.
        assertTrue(slimes.stream().allMatch(Slime::m_146910_));
    }
}
