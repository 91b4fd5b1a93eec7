/*
 * Defines a mythic chicken-jockey familiar for a Forge mod. register() posts its
 * RegisterFamiliarEvent, the static RegistryObjects register three mob effects, @SubscribeEvent
 * handlers drive three quests and three ability methods grant rewards. Each quest handler passes
 * FamiliarDataFactory.zInitializePreemptiveQuestChecks before feeding progress into
 * zTRACKER_NoCompletion, with completion checked through zTRACKER_ManualCompletionCheck or the
 * ritual helper. The duel quest keeps its encounter state in WorldBossEncounter, and
 * handleJockeyDeath forwards entity deaths there. mythicFeast and mythicFeastVisual share the
 * "mythicFeast" cooldown key, and COUNTED_CHICKEN is the one mutable map held here, shared across
 * all players.
 */
package net.eltario.familiarsminecraftpack.familiars.database.mythic;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.BossEvent;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.animal.Chicken;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.FurnaceBlockEntity;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.RegistryObject;
import net.eltario.factory.CooldownFactory;
import net.eltario.factory.EffectCreationFactory;
import net.eltario.factory.FamiliarDataFactory;
import net.eltario.factory.MethodCreationFactory;
import net.eltario.familiarsminecraftpack.effect.ModEffects;
import net.eltario.familiarsminecraftpack.effect.familiar.mythic.MythicFeastEffect;
import net.eltario.familiarsminecraftpack.effect.familiar.mythic.SkywardMightEffect;
import net.eltario.familiarsminecraftpack.effect.familiar.mythic.UndeadGraceEffect;
import net.eltario.familiarsminecraftpack.entity.ModEntityTypes;
import net.eltario.familiarsminecraftpack.familiars.helper.WorldBossEncounter;
import net.eltario.familiarsminecraftpack.familiars.helper.ritual.RitualCreationUtil;
import net.eltario.familiarsreimaginedapi.familiars.api.RegisterFamiliarEvent;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.AbilityCategory;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.AbilityFormat;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.LinkedAbilities;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.QuestCategory;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.QuestProgress;
import net.eltario.familiarsreimaginedapi.familiars.util.enums.FamiliarRarity;

@Mod.EventBusSubscriber(modid = "familiarsminecraftpack")
public class FamiliarChickenJockey {

    /**
     * MENU_SCALE and MENU_Y_OFFSET go unchanged into the RegisterFamiliarEvent posted by
     * register().
     */
    private static final float MENU_SCALE = 32.0f;
    private static final int MENU_Y_OFFSET = 65;
    /**
     * The same id is given to the registration event and to the ritual transformation in
     * jockeyDuel, so both refer to one familiar.
     */
    private static final ResourceLocation FAMILIAR_ID = new ResourceLocation("familiarsminecraftpack", "familiar_chicken_jockey");
    private static final int ABILITY_COLOR_GRACE = 0x7D4B7D;
    private static final int ABILITY_COLOR_MIGHT = 0x8B0000;
    private static final int ABILITY_COLOR_TERROR = 0xFF4500;

    /**
     * Posts the registration event on the mod event bus obtained from FMLJavaModLoadingContext, so
     * it must run while a mod loading context is available.
     */
    public static void register() {
        IEventBus modEventBus = FMLJavaModLoadingContext.get().getModEventBus();
        modEventBus.post(new RegisterFamiliarEvent(
                FAMILIAR_ID,
                ModEntityTypes.FAMILIAR_CHICKEN_JOCKEY_ENTITY,
                "The Tiny Terror",
                FamiliarRarity.MYTHIC,
                MENU_SCALE,
                MENU_Y_OFFSET,
                "Minecraft Pack",
                List.of(new ResourceLocation("familiarsminecraftpack", "textures/entity/familiars/familiar_chicken_jockey.png")),
                "familiar.familiarsminecraftpack.FamiliarChickenJockey.description"
        ));
    }

    // ==================== ABILITY EFFECTS ====================
    public static final RegistryObject<MobEffect> UNDEAD_GRACE = ModEffects.MOB_EFFECTS.register("undead_grace",
            () -> new UndeadGraceEffect(MobEffectCategory.BENEFICIAL, ABILITY_COLOR_GRACE,
                    new ResourceLocation("familiarsminecraftpack", "textures/mob_effect/undead_grace.png"), ABILITY_COLOR_GRACE));

    /**
     * Effects are registered lazily through ModEffects.MOB_EFFECTS, with the color passed twice to
     * each constructor; get() on these RegistryObjects is valid only after registration has run.
     */
    public static final RegistryObject<MobEffect> SKYWARD_MIGHT = ModEffects.MOB_EFFECTS.register("skyward_might",
            () -> new SkywardMightEffect(MobEffectCategory.BENEFICIAL, ABILITY_COLOR_MIGHT,
                    new ResourceLocation("familiarsminecraftpack", "textures/mob_effect/skyward_might.png"), ABILITY_COLOR_MIGHT));

    /**
     * MYTHIC_FEAST is applied for 60 ticks by mythicFeast and with an Integer.MAX_VALUE duration
     * by mythicFeastVisual.
     */
    public static final RegistryObject<MobEffect> MYTHIC_FEAST = ModEffects.MOB_EFFECTS.register("mythic_feast",
            () -> new MythicFeastEffect(MobEffectCategory.BENEFICIAL, ABILITY_COLOR_TERROR,
                    new ResourceLocation("familiarsminecraftpack", "textures/mob_effect/mythic_feast.png"), ABILITY_COLOR_TERROR));

    // ==================== QUEST 1: Jockey Duel ====================
    private static final String QUEST_1_NAME = "jockeyDuel";
    /**
     * With a target of 1, a single successful duel callback meets the quest target.
     */
    private static final int JOCKEY_DUEL_TARGET = 1;
    private static final int QUEST_1_COLOR = 0xFFD700;
    /**
     * LOW_HP_THRESHOLD is handed to processDualBossEncounter, which alone decides how it is
     * applied.
     */
    private static final float LOW_HP_THRESHOLD = 5.0f;
    /**
     * Glow duration given to both mount and rider once the duel succeeds.
     */
    private static final int VALIDATION_DURATION = 60;
    /**
     * The message, with its {Name} token, is passed unchanged to RitualCreationUtil.
     */
    private static final String QUEST_1_MESSAGE = "Mount and rider bow to your prowess. {Name} recognizes a worthy master.";

    /**
     * The config carries the "chicken_jockey" key, a yellow "Mythic Mount" bar and a red "Undead
     * Rider" bar, plus start and flee messages; its numeric and boolean fields are read by
     * WorldBossEncounter.
     */
    private static final WorldBossEncounter.DualBossConfig CHICKEN_JOCKEY_CONFIG =
            new WorldBossEncounter.DualBossConfig(
                    "chicken_jockey",
                    new WorldBossEncounter.BossBarConfig.Builder("Mythic Mount")
                            .baseColor(BossEvent.BossBarColor.YELLOW)
                            .build(),
                    new WorldBossEncounter.BossBarConfig.Builder("Undead Rider")
                            .baseColor(BossEvent.BossBarColor.RED)
                            .build(),
                    40.0f,
                    35.0f,
                    3.0,
                    48.0,
                    true,
                    true,
                    "The Tiny Terror accepts your challenge! Weaken both mount and rider!",
                    "You fled too far! The Tiny Terror returns to normal..."
            );

    /**
     * Tells WorldBossEncounter how to find chickens near the player, get their Zombie rider and
     * judge whether the pair qualifies.
     */
    private static final WorldBossEncounter.JockeyFinder<Chicken, Zombie> CHICKEN_JOCKEY_FINDER =
            new WorldBossEncounter.JockeyFinder<>() {
                @Override
                public List<Chicken> findNearbyMounts(Player player, ServerLevel level, double radius) {
                    // The level argument is unused; the search runs through
                    // MethodCreationFactory.findNearbyEntities around the player.
                    return MethodCreationFactory.findNearbyEntities(player, Chicken.class, radius);
                }

                @Override
                public Zombie getRider(Chicken mount) {
                    // Null comes back when m_20197_() is empty or when m_146895_() is not a
                    // Zombie, so a chicken carrying anything else is never treated as a jockey.
                    if (mount.m_20197_().isEmpty()) return null;
                    if (mount.m_146895_() instanceof Zombie zombie) {
                        return zombie;
                    }
                    return null;
                }

                @Override
                public boolean isValidJockey(Chicken mount, Zombie rider) {
                    // Validity rests only on rider.m_6162_(); the mount is not checked.
                    return rider.m_6162_();
                }
            };

    @QuestCategory(value = "combatQuest", titleColor = QUEST_1_COLOR)
    @QuestProgress(targetInt = JOCKEY_DUEL_TARGET)
    @SubscribeEvent
    public static void jockeyDuel(TickEvent.PlayerTickEvent event) {
        // Runs on player ticks; the cheap gates come first so most ticks return early.
        Player player = event.player;

        // The three-argument check variant also receives the tick event.
        if (!FamiliarDataFactory.zInitializePreemptiveQuestChecks(player, QUEST_1_NAME, event)) {
            return;
        }

        // A further gate through processTickEveryInterval with 10, applied only after the quest
        // checks pass.
        if (!MethodCreationFactory.processTickEveryInterval(event, 10)) {
            return;
        }

        // Without a ServerLevel there is nothing to scan or process, so the handler stops.
        ServerLevel serverLevel = MethodCreationFactory.getServerLevel(player);
        if (serverLevel == null) return;

        // Activation is checked before processing on every pass that reaches here.
        WorldBossEncounter.checkForDualBossActivation(player, serverLevel, CHICKEN_JOCKEY_CONFIG, QUEST_1_NAME, CHICKEN_JOCKEY_FINDER);

        // The callback returns false when either entity is not a Mob; otherwise it marks both
        // entities, shows effects, records progress and returns true.
        WorldBossEncounter.processDualBossEncounter(player, serverLevel, CHICKEN_JOCKEY_CONFIG, LOW_HP_THRESHOLD, (mount, rider, data, questPlayer, level) -> {
            if (!(mount instanceof Mob mountMob) || !(rider instanceof Mob riderMob)) return false;

            // The same two calls are made on mount and rider so both end in the same state.
            mountMob.m_21557_(true);
            mount.m_20331_(true);
            riderMob.m_21557_(true);
            rider.m_20331_(true);

            EffectCreationFactory.applyGlowingEffect(mount, VALIDATION_DURATION, 0);
            EffectCreationFactory.applyGlowingEffect(rider, VALIDATION_DURATION, 0);

            EffectCreationFactory.createParticleRing(level, mount.m_20182_(),
                    ParticleTypes.f_123808_, 2.0f, 15, 0.5);
            EffectCreationFactory.createParticleExplosion(level, rider.m_20182_()
                            .m_82520_(0, 0.5, 0),
                    ParticleTypes.f_123746_, 8);

            // Progress must be recorded before the ritual helper reads it; with a target of 1,
            // this single increment of 1 is enough for the check that follows.
            FamiliarDataFactory.zTRACKER_NoCompletion(questPlayer, QUEST_1_NAME, 1, JOCKEY_DUEL_TARGET);
            RitualCreationUtil.checkProgressAndtransformInteractedEntity(questPlayer, mountMob, QUEST_1_NAME, JOCKEY_DUEL_TARGET, "RitualChickenJockey1",
                    FAMILIAR_ID, ParticleTypes.f_123808_, SoundEvents.f_11893_, QUEST_1_MESSAGE);

            return true;
        });
    }

    // ---------- Forwards entity deaths to the world boss encounter ----------
    @SubscribeEvent
    public static void handleJockeyDeath(LivingDeathEvent event) {
        // Deaths are forwarded only when the dying entity's f_19853_ is a ServerLevel.
        if (!(event.getEntity().f_19853_ instanceof ServerLevel serverLevel)) return;
        WorldBossEncounter.handleEntityDeath(event, serverLevel);
    }

    // ==================== ABILITY 1: Undead Grace ====================
    @AbilityCategory(value = "potion", potionEffect = "familiarsminecraftpack:undead_grace", amplifier = 0)
    @AbilityFormat(color = ABILITY_COLOR_GRACE)
    public static void undeadGrace(final Player player) {
        // After the ability check, UNDEAD_GRACE is applied with an Integer.MAX_VALUE duration and
        // amplifier 0, so it does not run out in practice.
        if (!FamiliarDataFactory.zInitializePreemptiveAbilityChecks(player, "undeadGrace")) return;

        EffectCreationFactory.applyPotionEffect(player, UNDEAD_GRACE.get(), Integer.MAX_VALUE, 0, false, true);
    }

    // ==================== QUEST 2: Sky Hunter ====================
    private static final String QUEST_2_NAME = "skyHunter";
    /**
     * Twenty-five qualifying kills, one progress point each.
     */
    private static final int SKY_HUNTER_TARGET = 25;
    private static final int QUEST_2_COLOR = 0x8B0000;

    @QuestCategory(value = "killQuest", titleColor = QUEST_2_COLOR)
    @QuestProgress(targetInt = SKY_HUNTER_TARGET)
    @SubscribeEvent
    public static void skyHunter(LivingDeathEvent event) {
        // Only deaths whose source m_7639_() is a Player count.
        if (!(event.getSource().m_7639_() instanceof Player player)) return;

        if (!FamiliarDataFactory.zInitializePreemptiveQuestChecks(player, QUEST_2_NAME)) {
            return;
        }

        // Kills made while isEntityGrounded(player) is true are ignored, so only kills made off
        // the ground advance the quest.
        if (MethodCreationFactory.isEntityGrounded(player)) return;

        // Particles appear only when the tracker reports that progress changed.
        boolean progressUpdated = FamiliarDataFactory.zTRACKER_NoCompletion(player, QUEST_2_NAME, 1, SKY_HUNTER_TARGET);
        if (progressUpdated) {
            ServerLevel serverLevel = MethodCreationFactory.getServerLevel(player);
            if (serverLevel != null) {
                EffectCreationFactory.createParticleExplosion(serverLevel,
                        event.getEntityLiving().m_20182_().m_82520_(0, 0.5, 0),
                        ParticleTypes.f_123754_, 12);

                EffectCreationFactory.createParticleRing(serverLevel, player.m_20182_(),
                        ParticleTypes.f_123808_, 1.5f, 8, 0.5);
            }
        }
        // The completion check runs whether or not progress changed on this kill.
        FamiliarDataFactory.zTRACKER_ManualCompletionCheck(player, QUEST_2_NAME, SKY_HUNTER_TARGET);
    }

    // ==================== ABILITY 2: Skyward Might ====================
    @AbilityCategory(value = "potion", potionEffect = "familiarsminecraftpack:skyward_might", amplifier = 0)
    @AbilityFormat(color = ABILITY_COLOR_MIGHT)
    public static void skywardMight(final Player player) {
        // Mirrors undeadGrace with SKYWARD_MIGHT and the "skywardMight" ability id.
        if (!FamiliarDataFactory.zInitializePreemptiveAbilityChecks(player, "skywardMight")) return;

        EffectCreationFactory.applyPotionEffect(player, SKYWARD_MIGHT.get(), Integer.MAX_VALUE, 0, false, true);
    }

    // ==================== QUEST 3: Master Chef ====================
    private static final String QUEST_3_NAME = "masterChef";
    private static final int MASTER_CHEF_TARGET = 64;
    private static final int QUEST_3_COLOR = 0xFF4500;
    /**
     * Keyed by the ItemStack object read from slot 2 and shared by every player; weak keys let an
     * entry go once that stack is no longer referenced, and the synchronized wrapper guards each
     * single map call.
     */
    private static final Map<ItemStack, Integer> COUNTED_CHICKEN = Collections.synchronizedMap(new WeakHashMap<>());

    @QuestCategory(value = "cookingQuest", titleColor = QUEST_3_COLOR)
    @QuestProgress(targetInt = MASTER_CHEF_TARGET)
    @SubscribeEvent
    public static void masterChef(PlayerInteractEvent.RightClickBlock event) {
        // Handles right clicks on blocks after the quest gate passes.
        Player player = event.getPlayer();
        if (!FamiliarDataFactory.zInitializePreemptiveQuestChecks(player, QUEST_3_NAME)) {
            return;
        }

        // Returns unless the clicked block is Blocks.f_50094_.
        if (!event.getWorld().m_8055_(event.getPos()).m_60734_().equals(Blocks.f_50094_)) return;

        // Only a FurnaceBlockEntity at the clicked position is read, and only its slot 2.
        if (player.f_19853_.m_7702_(event.getPos()) instanceof FurnaceBlockEntity furnace) {
            ItemStack resultItem = furnace.m_8020_(2);
            // The slot must hold Items.f_42582_ with a positive count.
            if (resultItem.m_150930_(Items.f_42582_) && resultItem.m_41613_() > 0) {
                // Progress rises by the part of the stack not yet counted, so a stack of 64 in the
                // output reaches the target of 64 with a single click. Items already counted do
                // not count again on later clicks.
                int newlyCooked = resultItem.m_41613_() - COUNTED_CHICKEN.getOrDefault(resultItem, 0);
                // Example: counted 6 and the stack now reads 10 gives 4 new and stores 10; if that
                // stack later reads 3 the result is -7, nothing is added and 3 is stored, so
                // growth to 8 then adds 5.
                COUNTED_CHICKEN.put(resultItem, resultItem.m_41613_());
                if (newlyCooked > 0) {
                    // Progress rises by the whole newlyCooked amount at once, followed by the
                    // completion check.
                    FamiliarDataFactory.zTRACKER_NoCompletion(player, QUEST_3_NAME, newlyCooked, MASTER_CHEF_TARGET);
                    FamiliarDataFactory.zTRACKER_ManualCompletionCheck(player, QUEST_3_NAME, MASTER_CHEF_TARGET);
                }
            }
        }
    }

    // ==================== ABILITY 3: Mythic Feast ====================
    private static final int CHICKEN_COOLDOWN_TICKS = 1800;
    private static final String DEATH_PREVENTION_EFFECT = "chickenDeathPrevention";

    /**
     * CHICKEN_COOLDOWN_TICKS (1800) is the hotkey cooldown, 90 seconds at 20 ticks per second, and
     * the primed link names mythicFeastVisual.
     */
    @AbilityCategory(value = "hotkey", cooldown = CHICKEN_COOLDOWN_TICKS)
    @LinkedAbilities(primed = "mythicFeastVisual")
    @AbilityFormat(color = ABILITY_COLOR_TERROR)
    public static void mythicFeast(final Player player) {
        if (!FamiliarDataFactory.zInitializePreemptiveAbilityChecks(player, "mythicFeast")) return;

        // Nothing in this method starts the cooldown; it only refuses to run while "mythicFeast"
        // is on cooldown.
        if (CooldownFactory.isOnCooldown(player, "mythicFeast")) {
            MethodCreationFactory.displayPlayerMessage(player, "Mythic feast recharging...", ChatFormatting.GOLD);
            return;
        }

        // Builds one Items.f_42582_ stack carrying enchantment f_44975_ at level 1.
        ItemStack enchantedChicken = new ItemStack(Items.f_42582_);
        enchantedChicken.m_41663_(Enchantments.f_44975_, 1);
        // "Name" under the display tag holds a JSON text component, giving the stack a gold,
        // non-italic custom name.
        CompoundTag displayTag = enchantedChicken.m_41698_("display");
        displayTag.m_128359_("Name", "{\"text\":\"ch cH CH CHICKEN!\",\"color\":\"gold\",\"italic\":false}");
        // When m_36054_ returns false, the stack is passed to m_36176_ with false instead.
        if (!player.m_150109_().m_36054_(enchantedChicken)) {
            player.m_36176_(enchantedChicken, false);
        }

        player.m_21153_(player.m_21233_());
        player.m_36324_().m_38705_(20);
        player.m_36324_().m_38717_(20.0f);

        // A short 60-tick MYTHIC_FEAST application, unlike the Integer.MAX_VALUE one in
        // mythicFeastVisual.
        EffectCreationFactory.applyPotionEffect(player, MYTHIC_FEAST.get(), 60, 0, false, true);

        ServerLevel serverLevel = MethodCreationFactory.getServerLevel(player);
        // Particles need a ServerLevel; the sounds and message below run either way.
        if (serverLevel != null) {
            EffectCreationFactory.createParticleRing(serverLevel, player.m_20182_(),
                    ParticleTypes.f_123808_, 3.0f, 20, 1.0);
            EffectCreationFactory.createParticleExplosion(serverLevel,
                    player.m_20182_().m_82520_(0, 1.0, 0),
                    ParticleTypes.f_175827_, 15);
        }

        // The same volume with pitches 0.8 and 1.2 for the two sounds.
        MethodCreationFactory.playSound(player, SoundEvents.f_11750_, 1.0f, 0.8f);
        MethodCreationFactory.playSound(player, SoundEvents.f_12275_, 1.0f, 1.2f);

        MethodCreationFactory.displayPlayerMessage(player, "Mythic Feast activated!", ChatFormatting.GOLD);
    }

    // ---------- Keeps the mythic feast indicator effect in sync with the cooldown ----------
    @AbilityCategory(value = "potion", potionEffect = "familiarsminecraftpack:mythic_feast", ticking = true)
    @AbilityFormat(color = ABILITY_COLOR_TERROR)
    public static void mythicFeastVisual(final Player player) {
        // Checks the "mythicFeast" ability id rather than its own name, so it passes the same gate
        // as the hotkey ability.
        if (!FamiliarDataFactory.zInitializePreemptiveAbilityChecks(player, "mythicFeast")) return;
        // Further gated by shouldProcessTick with 5.
        if (!MethodCreationFactory.shouldProcessTick(player, 5)) return;

        boolean isOnCooldown = CooldownFactory.isOnCooldown(player, "mythicFeast");
        boolean hasEffect = player.m_21023_(MYTHIC_FEAST.get());

        // The effect mirrors cooldown state: off cooldown without the effect adds it indefinitely,
        // on cooldown with the effect removes it, and the two matching cases leave it alone.
        if (!isOnCooldown && !hasEffect) {
            EffectCreationFactory.applyPotionEffect(player, MYTHIC_FEAST.get(), Integer.MAX_VALUE, 0, false, true);
        } else if (isOnCooldown && hasEffect) {
            player.m_21195_(MYTHIC_FEAST.get());
        }
    }
}
