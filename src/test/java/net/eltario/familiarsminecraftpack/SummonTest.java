/*
 * Runs the pack's summons and bosses in a live level through the Game helper, advancing the world
 * with Game.tick and then checking targets, health, messages and removal. Familiar summons come
 * through playerWithFamiliar, which unlocks a familiar, opens an ability slot, summons it and
 * ticks once; the test then fires that slot with FamiliarAbilityRunner. Other summons and bosses
 * are built directly and bound with initializeSummon, setOwner or initializeBossEncounter before
 * they are added to the level. Most tests put their player hundreds of blocks apart along x and
 * search with near, so one test's mobs stay out of another's counts, and most end by discarding
 * what they spawned.
 */
package net.eltario.familiarsminecraftpack;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import net.eltario.familiarsminecraftpack.entity.ModEntityTypes;
import net.eltario.familiarsminecraftpack.entity.custom.ability.MagmaCubeMinionEntity;
import net.eltario.familiarsminecraftpack.entity.custom.ability.bosses.BossEvokerEntity;
import net.eltario.familiarsminecraftpack.entity.custom.ability.bosses.GiantBossSpiderEntity;
import net.eltario.familiarsminecraftpack.entity.custom.ability.bosses.RaidZoglinEntity;
import net.eltario.familiarsminecraftpack.entity.custom.ability.summons.BabyHoglinSummonEntity;
import net.eltario.familiarsminecraftpack.entity.custom.ability.summons.BabyPiglinSummonEntity;
import net.eltario.familiarsminecraftpack.entity.custom.ability.summons.CreeperSummonEntity;
import net.eltario.familiarsminecraftpack.entity.custom.ability.summons.SkeletonTrioEntity;
import net.eltario.familiarsminecraftpack.entity.custom.ability.summons.WitherSkeletonHeraldEntity;
import net.eltario.familiarsminecraftpack.entity.custom.ability.summons.WolfSummonEntity;
import net.eltario.familiarsminecraftpack.entity.custom.ability.summons.ZoglinSummonEntity;
import net.eltario.familiarsminecraftpack.familiars.database.epic.FamiliarWitherSkeleton;
import net.eltario.familiarsminecraftpack.familiars.database.uncommon.FamiliarWolf;
import net.eltario.familiarsminecraftpack.familiars.helper.WorldBossEncounter;
import net.eltario.familiarsreimaginedapi.familiars.api.FamiliarRegistryAPI;
import net.eltario.familiarsreimaginedapi.familiars.handler.FamiliarAbilityRunner;
import net.eltario.familiarsreimaginedapi.familiars.handler.FamiliarSummonHandler;
import net.eltario.familiarsreimaginedapi.familiars.unlock.FamiliarUnlockManager;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.BossEvent;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.animal.Wolf;
import net.minecraft.world.entity.monster.Evoker;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.item.BowItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import org.junit.jupiter.api.Test;

/** Summons spawned by their familiars' abilities act, are guarded and expire; a boss encounter starts. */
class SummonTest {
    /**
     * Namespace of every familiar id the tests build; the name passed to playerWithFamiliar is the
     * path under it, so "familiar_wolf" becomes familiarsminecraftpack:familiar_wolf.
     */
    private static final String MOD_ID = "familiarsminecraftpack";

    /** A player at its own spot with the familiar unlocked (and the ability slot open) and summoned. */
    private static ServerPlayer playerWithFamiliar(String name, double x, String familiar, int slot) {
        ServerPlayer player = Game.newPlayer(name);
        player.m_6034_(x, 64, 0);
        ResourceLocation id = new ResourceLocation(MOD_ID, familiar);
        FamiliarRegistryAPI.unlockFamiliar(player.m_142081_(), id);
        FamiliarUnlockManager.getInstance().unlockSlot(player.m_142081_(), id, slot);
        // The summon must return non-null, so a failed unlock or slot step stops the test here
        // instead of at the later ability call.
        assertNotNull(FamiliarSummonHandler.summonFamiliar(player, id));
        // One tick runs before returning, so the caller's first ability use comes after a world
        // update with the familiar summoned.
        Game.tick(1);
        return player;
    }

    /**
     * Returns entities of the given class around center that pass Entity::m_6084_, with 48 passed
     * as the margin; the wide spacing of the players keeps these lists to each test's own mobs.
     */
    private static <T extends Entity> List<T> near(Entity center, Class<T> type) {
        return Game.level().m_6443_(type, center.m_142469_().m_82400_(48), Entity::m_6084_);
    }

    /**
     * The caller owns the mob once it is added and discards it at the end of its test.
     */
    private static <T extends Mob> T spawn(EntityType<T> type, double x, double y, double z) {
        T mob = type.m_20615_(Game.level());
        mob.m_6034_(x, y, z);
        Game.level().m_7967_(mob);
        return mob;
    }

    @Test
    void packTacticsWolfFightsForItsOwnerSparesHimAndExpires() {
        ServerPlayer player = playerWithFamiliar("summon-wolf", 1000, "familiar_wolf", 1);
        // Slot 1 was opened in playerWithFamiliar, so the cast succeeds and exactly one wolf must
        // then appear near the player.
        assertTrue(FamiliarAbilityRunner.useAbilitySlot(player, 1));
        List<WolfSummonEntity> wolves = near(player, WolfSummonEntity.class);
        assertEquals(1, wolves.size());
        WolfSummonEntity wolf = wolves.get(0);
        assertEquals(player.m_142081_(), wolf.m_142504_());
        // Only the start of the message text is checked.
        assertTrue(player.receivedMessages().stream().anyMatch(m -> m.getString().startsWith("Fenrir answers")));

        // The owner strikes a zombie: the wolf takes it as its target and bites it.
        Zombie zombie = spawn(EntityType.f_20501_, wolf.m_20185_() + 3, wolf.m_20186_(), wolf.m_20189_());
        // afterOwnerHit is read after the owner's own blow, so the drop checked later is measured
        // past that hit.
        player.m_5706_(zombie);
        float afterOwnerHit = zombie.m_21223_();
        // 30 ticks give the wolf time to take the target and reach a zombie spawned 3 blocks away.
        Game.tick(30);
        assertSame(zombie, wolf.m_5448_());
        assertTrue(zombie.m_21223_() < afterOwnerHit);

        // Its owner's blows do nothing; anyone else's hurt it.
        assertFalse(wolf.m_6469_(DamageSource.m_19344_(player), 5.0F));
        // The refused hit must leave health exactly at maximum, not just nearly so.
        assertEquals(wolf.m_21233_(), wolf.m_21223_());
        ServerPlayer stranger = Game.newPlayer("summon-wolf-stranger");
        // The stranger stands one block from the wolf; the same 5 damage must now land and lower
        // health.
        stranger.m_6034_(wolf.m_20185_(), wolf.m_20186_(), wolf.m_20189_() + 1);
        assertTrue(wolf.m_6469_(DamageSource.m_19344_(stranger), 5.0F));
        assertTrue(wolf.m_21223_() < wolf.m_21233_());

        // 1200 ticks, 60 seconds at 20 ticks per second, outlast the wolf; afterwards it is
        // removed and none is left near the owner.
        Game.tick(1200);
        assertTrue(wolf.m_146910_());
        assertTrue(near(player, WolfSummonEntity.class).isEmpty());
        // The zombie and familiar are cleared so they don't remain in the level the tests share.
        zombie.m_146870_();
        FamiliarSummonHandler.dismissFamiliar(player);
    }

    @Test
    void netherStarDroppedByAnEvokerAwakensTheBossEncounter() {
        // A new player with no familiar: the encounter here comes only from the dropped item.
        ServerPlayer player = Game.newPlayer("summon-boss");
        player.m_6034_(1100, 64, 0);
        // The evoker stands 1.5 blocks from the player, close to where the dropped item lands.
        Evoker evoker = spawn(EntityType.f_20568_, 1100, 64, 1.5);
        player.m_36176_(new ItemStack(Items.f_42686_), true);

        // After 220 ticks the evoker must be removed and exactly one BossEvokerEntity must stand
        // near the player in its place.
        Game.tick(220);
        assertTrue(evoker.m_146910_());
        List<BossEvokerEntity> bosses = near(player, BossEvokerEntity.class);
        assertEquals(1, bosses.size());
        BossEvokerEntity boss = bosses.get(0);
        // The encounter is looked up by the boss's id and records the player who set it off.
        WorldBossEncounter.SingleEncounterData encounter = WorldBossEncounter.getSingleEncounterData(boss.m_142081_());
        assertNotNull(encounter);
        assertEquals(player.m_142081_(), encounter.playerUUID);
        assertEquals(150.0F, boss.m_21223_());

        // Killing the boss ends the encounter.
        boss.m_6469_(DamageSource.m_19344_(player), 1000.0F);
        assertFalse(WorldBossEncounter.isInActiveEncounter(boss.m_142081_()));
    }

    @Test
    void bossBarShowsTheLowestPhaseTheHealthHasReached() {
        ServerPlayer player = Game.newPlayer("summon-titan");
        player.m_6034_(1300, 64, 0);
        // The boss is built by hand, with its owner set and initializeBossEncounter called before
        // it is added to the level.
        GiantBossSpiderEntity boss = new GiantBossSpiderEntity(ModEntityTypes.GIANT_BOSS_SPIDER_ENTITY.get(), Game.level());
        boss.m_6034_(1300, 64, 6);
        boss.setOwner(player.m_142081_());
        boss.initializeBossEncounter();
        Game.level().m_7967_(boss);
        // The player is new, so the first bar it holds is the titan's; next() throws if no bar was
        // added.
        ServerBossEvent bar = player.bossBars().iterator().next();

        // Above every phase: the base name and colour.
        Game.tick(1);
        assertEquals("Arachnid Titan", bar.m_18861_().getString());
        assertEquals(BossEvent.BossBarColor.RED, bar.m_18862_());
        // Under the first threshold (0.66): the first phase.
        boss.m_21153_(150.0F);
        // Health is set directly and one tick lets the bar follow it.
        Game.tick(1);
        assertEquals("Arachnid Titan - Enraged!", bar.m_18861_().getString());
        assertEquals(BossEvent.BossBarColor.YELLOW, bar.m_18862_());
        // Under the last threshold (0.33): the last phase.
        boss.m_21153_(70.0F);
        Game.tick(1);
        assertEquals("Arachnid Titan - BERSERK!", bar.m_18861_().getString());
        // The last phase shows RED again, the same colour as above every phase, so only the name
        // tells the two apart.
        assertEquals(BossEvent.BossBarColor.RED, bar.m_18862_());
        boss.m_146870_();
    }

    @Test
    void heraldsAreReplacedOnRecastHuntMonstersAnswerTheirOwnerAndExpire() {
        ServerPlayer player = playerWithFamiliar("summon-herald", 1200, "familiar_wither_skeleton", 2);
        // Slot 2 is the slot opened for this familiar; one cast makes two heralds.
        assertTrue(FamiliarAbilityRunner.useAbilitySlot(player, 2));
        List<WitherSkeletonHeraldEntity> first = near(player, WitherSkeletonHeraldEntity.class);
        assertEquals(2, first.size());
        // A second cast (the ability method, as the API calls it) sends the earlier heralds away.
        FamiliarWitherSkeleton.deathsHeraldSummon(player);
        List<WitherSkeletonHeraldEntity> heralds = near(player, WitherSkeletonHeraldEntity.class);
        assertEquals(2, heralds.size());
        // The first pair is removed and a new pair takes its place, so the count stays at two.
        assertTrue(first.stream().allMatch(Entity::m_146910_));
        WitherSkeletonHeraldEntity herald = heralds.get(0);
        assertEquals(player.m_142081_(), herald.getOwnerUUID());

        // The zombie is spawned 3 blocks away and the owner never hits it; the heralds must find
        // and hurt it on their own within 40 ticks.
        Zombie zombie = spawn(EntityType.f_20501_, herald.m_20185_() + 3, herald.m_20186_(), herald.m_20189_());
        Game.tick(40);
        assertTrue(zombie.m_21223_() < zombie.m_21233_());
        assertFalse(herald.m_6779_(player));

        // Its owner's use tells the time left; a stranger's passes.
        player.interactWith(herald, InteractionHand.MAIN_HAND);
        assertTrue(player.receivedMessages().stream().anyMatch(m -> m.getString().endsWith("seconds remaining")));
        // The stranger's use is sent to the herald directly and must return PASS.
        assertEquals(InteractionResult.PASS,
                herald.m_6071_(Game.newPlayer("summon-herald-stranger"), InteractionHand.MAIN_HAND));

        // 2400 ticks, 120 seconds at 20 ticks per second, outlast both heralds.
        Game.tick(2400);
        assertTrue(heralds.stream().allMatch(Entity::m_146910_));
        zombie.m_146870_();
        FamiliarSummonHandler.dismissFamiliar(player);
    }

    @Test
    void creeperSummonsBlastSparesItsOwnerButNotMobs() {
        ServerPlayer player = playerWithFamiliar("summon-creeper", 1300, "familiar_creeper", 1);
        player.m_146926_(60.0F);
        assertTrue(FamiliarAbilityRunner.useAbilitySlot(player, 1));
        CreeperSummonEntity creeper = null;
        // Polls one tick at a time for up to 40 ticks and stops at the first creeper summon found;
        // if none shows up, creeper stays null and the next assert fails.
        for (int i = 0; i < 40 && creeper == null; i++) {
            Game.tick(1);
            List<CreeperSummonEntity> found = near(player, CreeperSummonEntity.class);
            creeper = found.isEmpty() ? null : found.get(0);
        }
        assertNotNull(creeper);
        assertEquals(player.m_142081_(), creeper.getOwnerUUID());
        // Bring owner and a zombie next to the lit creeper and let it go off.
        player.m_6034_(creeper.m_20185_(), creeper.m_20186_(), creeper.m_20189_() + 1);
        Zombie zombie = spawn(EntityType.f_20501_, creeper.m_20185_() + 1, creeper.m_20186_(), creeper.m_20189_());
        // After 40 more ticks the creeper must be gone, the zombie hurt and the owner still at
        // full health.
        Game.tick(40);
        assertTrue(creeper.m_146910_());
        assertTrue(zombie.m_21223_() < zombie.m_21233_());
        assertEquals(player.m_21233_(), player.m_21223_());
        zombie.m_146870_();
        FamiliarSummonHandler.dismissFamiliar(player);
    }

    @Test
    void ownersTamedAnimalsDropTheirOwnersSummonAsTargetAndARecastReplacesTheWolf() {
        ServerPlayer player = playerWithFamiliar("summon-guard", 1400, "familiar_wolf", 1);
        assertTrue(FamiliarAbilityRunner.useAbilitySlot(player, 1));
        WolfSummonEntity summon = near(player, WolfSummonEntity.class).get(0);
        ServerPlayer stranger = Game.newPlayer("summon-guard-stranger");
        stranger.m_6034_(1400, 64, 3);

        // Two tamed wolves, one belonging to the owner and one to the stranger, both aimed at the
        // owner's summon.
        Wolf petOfOwner = spawn(EntityType.f_20499_, 1402, 64, 2);
        petOfOwner.m_21828_(player);
        Wolf petOfStranger = spawn(EntityType.f_20499_, 1398, 64, 2);
        petOfStranger.m_21828_(stranger);
        petOfOwner.m_6710_(summon);
        petOfStranger.m_6710_(summon);
        // The target holds right after it is set; the tick that follows clears it only for the
        // owner's pet.
        assertSame(summon, petOfOwner.m_5448_());
        Game.tick(1);
        assertNull(petOfOwner.m_5448_());
        // The stranger's pet keeps the summon as its target, so the guard reaches only pets of the
        // summon's owner.
        assertSame(summon, petOfStranger.m_5448_());

        // Casting Pack Tactics again sends the first wolf away: one wolf per owner.
        FamiliarWolf.packTactics(player);
        List<WolfSummonEntity> wolves = near(player, WolfSummonEntity.class);
        assertTrue(summon.m_146910_());
        assertEquals(1, wolves.size());

        petOfOwner.m_146870_();
        petOfStranger.m_146870_();
        wolves.get(0).m_146870_();
        FamiliarSummonHandler.dismissFamiliar(player);
    }

    @Test
    void skeletonTriosArcherShootsArrowsAtItsOwnersTarget() {
        ServerPlayer player = playerWithFamiliar("summon-trio", 1500, "familiar_skeleton", 1);
        player.m_146926_(60.0F);
        assertTrue(FamiliarAbilityRunner.useAbilitySlot(player, 1));
        // 15 ticks for the trio to appear; the archer is the one holding a BowItem, and
        // orElseThrow fails the test if none does.
        Game.tick(15);
        List<SkeletonTrioEntity> trio = near(player, SkeletonTrioEntity.class);
        assertEquals(3, trio.size());
        SkeletonTrioEntity archer = trio.stream()
                .filter(s -> s.m_21205_().m_41720_() instanceof BowItem).findFirst().orElseThrow();

        // The owner strikes a zombie some blocks off: the archer takes it as its target and shoots it.
        Zombie zombie = spawn(EntityType.f_20501_, archer.m_20185_() + 8, archer.m_20186_(), archer.m_20189_());
        // Collects only hurt events on this zombie whose source entity is an Arrow tied back to
        // the archer, so other blows don't satisfy the assert.
        List<Entity> arrowsThatHurt = new ArrayList<>();
        MinecraftForge.EVENT_BUS.addListener(EventPriority.NORMAL, false, LivingHurtEvent.class, e -> {
            if (e.getEntity() == zombie && e.getSource().m_7640_() instanceof Arrow arrow && arrow.m_37282_() == archer) {
                arrowsThatHurt.add(arrow);
            }
        });
        // The listener is registered before the owner's hit, so arrows landing in the 60 ticks
        // that follow are all seen.
        player.m_5706_(zombie);
        Game.tick(60);
        assertSame(zombie, archer.m_5448_());
        assertFalse(arrowsThatHurt.isEmpty());
        zombie.m_146870_();
        trio.forEach(Entity::m_146870_);
        FamiliarSummonHandler.dismissFamiliar(player);
    }

    @Test
    void raidZoglinsSummoningWavesGoOnAfterItsChunkIsSavedAndLoaded() {
        ServerPlayer player = Game.newPlayer("summon-raid-zoglin");
        player.m_6034_(1600, 64, 0);
        RaidZoglinEntity boss = new RaidZoglinEntity(ModEntityTypes.RAID_ZOGLIN_ENTITY.get(), Game.level());
        boss.m_6034_(1600, 64, 30);
        boss.setOwner(player.m_142081_());
        boss.initializeBossEncounter();
        Game.level().m_7967_(boss);

        // Under half health the boss calls its first wave and takes no damage while waves remain.
        boss.m_21153_(boss.m_21233_() * 0.4F);
        List<ZoglinSummonEntity> wave = List.of();
        // Waits up to 100 ticks and stops at the first non-empty search.
        for (int i = 0; i < 100 && wave.isEmpty(); i++) {
            Game.tick(1);
            wave = near(boss, ZoglinSummonEntity.class);
        }
        assertEquals(2, wave.size());
        // While the wave lives, the boss refuses the player's 5 damage.
        assertFalse(boss.m_6469_(DamageSource.m_19344_(player), 5.0F));

        // The chunk is saved and unloaded with the wave alive, then loaded again.
        CompoundTag saved = new CompoundTag();
        // The boss's data is written to saved and the boss is removed as if its chunk unloaded; a
        // fresh boss at the same spot then reads that data, and its health is copied across by
        // hand.
        boss.m_7380_(saved);
        boss.m_142687_(Entity.RemovalReason.UNLOADED_TO_CHUNK);
        RaidZoglinEntity loaded = new RaidZoglinEntity(ModEntityTypes.RAID_ZOGLIN_ENTITY.get(), Game.level());
        loaded.m_6034_(1600, 64, 30);
        loaded.m_7378_(saved);
        loaded.m_21153_(boss.m_21223_());
        Game.level().m_7967_(loaded);

        // Killing this wave and the two after it ends the phase: the boss can be hurt again.
        for (int w = 0; w < 3; w++) {
            // The first pass searches at once, since the wave from before the save is still alive;
            // later passes poll up to 100 ticks for the next wave, kill both zoglins with 1000
            // damage each and tick once.
            wave = near(loaded, ZoglinSummonEntity.class);
            for (int i = 0; i < 100 && wave.isEmpty(); i++) {
                Game.tick(1);
                wave = near(loaded, ZoglinSummonEntity.class);
            }
            assertEquals(2, wave.size());
            wave.forEach(summon -> summon.m_6469_(DamageSource.m_19344_(player), 1000.0F));
            Game.tick(1);
        }
        // After 25 more ticks no zoglin summon may remain, and the loaded boss must accept damage
        // again.
        Game.tick(25);
        assertTrue(near(loaded, ZoglinSummonEntity.class).isEmpty());
        assertTrue(loaded.m_6469_(DamageSource.m_19344_(player), 5.0F));
        loaded.m_146870_();
    }

    @Test
    void rampageHoglinFightsItsOwnersTarget() {
        ServerPlayer player = Game.newPlayer("summon-rampage-hoglin");
        player.m_6034_(1700, 64, 0);
        BabyHoglinSummonEntity hoglin = ModEntityTypes.BABY_HOGLIN_SUMMON_ENTITY.get().m_20615_(Game.level());
        hoglin.m_6034_(1700, 64, 2);
        // initializeSummon binds the hoglin to the player without any familiar, before it is added
        // to the level.
        hoglin.initializeSummon(player);
        Game.level().m_7967_(hoglin);

        Zombie zombie = spawn(EntityType.f_20501_, 1703, 64, 2);
        player.m_5706_(zombie);
        float afterOwnerHit = zombie.m_21223_();
        // The zombie is 3 blocks from the hoglin; within 60 ticks it must lose health beyond the
        // owner's blow.
        Game.tick(60);
        assertTrue(zombie.m_21223_() < afterOwnerHit);
        zombie.m_146870_();
        hoglin.m_146870_();
    }

    @Test
    void rampagePiglinFightsItsOwnersTarget() {
        ServerPlayer player = Game.newPlayer("summon-rampage-piglin");
        player.m_6034_(1800, 64, 0);
        BabyPiglinSummonEntity piglin = ModEntityTypes.BABY_PIGLIN_SUMMON_ENTITY.get().m_20615_(Game.level());
        piglin.m_6034_(1800, 64, 2);
        // The piglin gets an item in its main-hand slot before initializeSummon; its zombie is 6
        // blocks off and gets 100 ticks.
        piglin.m_8061_(EquipmentSlot.MAINHAND, new ItemStack(Items.f_42717_));
        piglin.initializeSummon(player);
        Game.level().m_7967_(piglin);

        Zombie zombie = spawn(EntityType.f_20501_, 1806, 64, 2);
        player.m_5706_(zombie);
        float afterOwnerHit = zombie.m_21223_();
        Game.tick(100);
        assertTrue(zombie.m_21223_() < afterOwnerHit);
        zombie.m_146870_();
        piglin.m_146870_();
    }

    @Test
    void infernalGuardianTurnsOnWhateverHurtsItsOwner() {
        ServerPlayer player = Game.newPlayer("summon-guardian");
        player.m_6034_(1900, 64, 0);
        ZoglinSummonEntity guardian = new ZoglinSummonEntity(ModEntityTypes.ZOGLIN_SUMMON_ENTITY.get(), Game.level());
        guardian.m_6034_(1900, 64, 2);
        guardian.initializeSummon(player);
        Game.level().m_7967_(guardian);
        // Five ticks pass with the guardian in the level before its owner is hurt.
        Game.tick(5);

        // A wild wolf, not a monster, bites the owner.
        Wolf wolf = spawn(EntityType.f_20499_, 1903, 64, 0);
        // The owner is hurt with a source tied to the wolf; five ticks later the guardian must
        // target that wolf, though it is not a monster.
        player.m_6469_(DamageSource.m_19370_(wolf), 1.0F);
        Game.tick(5);
        assertSame(wolf, guardian.m_5448_());
        wolf.m_146870_();
        guardian.m_146870_();
    }

    @Test
    void heraldTurnsOnWhateverHurtsItsOwner() {
        ServerPlayer player = playerWithFamiliar("summon-herald-guard", 2000, "familiar_wither_skeleton", 2);
        assertTrue(FamiliarAbilityRunner.useAbilitySlot(player, 2));
        List<WitherSkeletonHeraldEntity> heralds = near(player, WitherSkeletonHeraldEntity.class);
        assertEquals(2, heralds.size());
        Game.tick(5);

        // A wild wolf, not a monster, bites the owner.
        Wolf wolf = spawn(EntityType.f_20499_, player.m_20185_() + 3, player.m_20186_(), player.m_20189_());
        player.m_6469_(DamageSource.m_19370_(wolf), 1.0F);
        Game.tick(5);
        // Both heralds must switch to the wolf, not just one.
        assertTrue(heralds.stream().allMatch(herald -> herald.m_5448_() == wolf));
        wolf.m_146870_();
        heralds.forEach(Entity::m_146870_);
        FamiliarSummonHandler.dismissFamiliar(player);
    }

    @Test
    void magmaCubeMinionStopsPushingForwardOnceItsFightIsOver() {
        ServerPlayer player = Game.newPlayer("summon-magma-minion");
        player.m_6034_(7250, 64, 0);
        // Built on the vanilla magma cube entity type, then given its owner and attack target
        // through the minion's own setters.
        MagmaCubeMinionEntity minion = new MagmaCubeMinionEntity(EntityType.f_20468_, Game.level());
        minion.m_6034_(7250, 64, 2);
        minion.setOwner(player);
        Game.level().m_7967_(minion);
        Zombie zombie = spawn(EntityType.f_20501_, 7250, 64, 3);
        minion.setAttackTarget(zombie);
        Game.tick(2);
        // While it has a target, f_20902_ must read exactly 1.0 after two ticks.
        assertEquals(1.0F, minion.f_20902_);

        // With the zombie gone it only follows its owner, whom it stands next to: no forward push.
        zombie.m_146870_();
        // Three ticks after the zombie is discarded the target must be cleared and f_20902_ back
        // to 0.0, with the owner only 2 blocks away.
        Game.tick(3);
        assertNull(minion.m_5448_());
        assertEquals(0.0F, minion.f_20902_);
        minion.m_146870_();
    }
}
