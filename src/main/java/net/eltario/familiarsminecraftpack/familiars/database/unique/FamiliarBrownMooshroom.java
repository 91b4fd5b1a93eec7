/*
 * Defines a familiar built around brown mooshrooms. register() posts its registration event, and
 * three mob effects are registered in the mod's effect registry. Three quest handlers react to
 * Forge interaction and player-tick events, and each first passes FamiliarDataFactory's preemptive
 * check for its quest name before adding progress. bovineHomecoming and checkMooshroomAtHome share
 * a per-player tag string: the interaction writes it onto a cow, and the tick handler later
 * searches for cows carrying it near the player's bed position. godshroomAmbrosia hands out a
 * named, tagged stew that onGodshroomStewConsumption recognises by its name when eaten, while
 * godshroomAmbrosiaIndicator mirrors that hotkey's cooldown as a status effect.
 */
package net.eltario.familiarsminecraftpack.familiars.database.unique;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.animal.MushroomCow;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.MushroomBlock;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingEntityUseItemEvent;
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
import net.eltario.familiarsminecraftpack.effect.familiar.unique.FungalMetabolismEffect;
import net.eltario.familiarsminecraftpack.effect.familiar.unique.MyceliumBondEffect;
import net.eltario.familiarsminecraftpack.entity.ModEntityTypes;
import net.eltario.familiarsminecraftpack.familiars.helper.ritual.RitualCreationUtil;
import net.eltario.familiarsreimaginedapi.effect.BaseEmptyEffect;
import net.eltario.familiarsreimaginedapi.familiars.api.RegisterFamiliarEvent;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.AbilityCategory;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.AbilityFormat;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.LinkedAbilities;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.QuestCategory;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.QuestProgress;
import net.eltario.familiarsreimaginedapi.familiars.util.enums.FamiliarRarity;

@Mod.EventBusSubscriber(modid = "familiarsminecraftpack")
public class FamiliarBrownMooshroom {
    /**
     * Passed with MENU_Y_OFFSET into the RegisterFamiliarEvent built in register().
     */
    private static final float MENU_SCALE = 30f;
    private static final int MENU_Y_OFFSET = 60;
    private static final int FUNGAL_METABOLISM_COLOR = 0x8B4513;
    private static final int MYCELIUM_BOND_COLOR = 0x654321;
    private static final int GODSHROOM_AMBROSIA_COLOR = 0x964B00;
    /**
     * Each call posts a new RegisterFamiliarEvent on the mod bus; the id used here is the same
     * value held in FAMILIAR_ID, so the two must be changed together.
     */
    public static void register() {
        IEventBus modEventBus = FMLJavaModLoadingContext.get().getModEventBus();
        modEventBus.post(new RegisterFamiliarEvent(
            new ResourceLocation("familiarsminecraftpack", "familiar_brown_mooshroom"),
            ModEntityTypes.FAMILIAR_BROWN_MOOSHROOM_ENTITY,
            "The Fungal Bovine",
            FamiliarRarity.UNIQUE,
            MENU_SCALE,
            MENU_Y_OFFSET,
            "Minecraft Pack",
            List.of(new ResourceLocation("familiarsminecraftpack", "textures/entity/familiars/familiar_brown_mooshroom.png")),
            "familiar.familiarsminecraftpack.FamiliarBrownMooshroom.description"
        ));
    }
    /**
     * The registry receives a supplier, so the effect object is built when the registry runs
     * rather than when this field is set; get() on these fields is only valid after that.
     */
    public static final RegistryObject<MobEffect> FUNGAL_METABOLISM = ModEffects.MOB_EFFECTS.register(
        "fungal_metabolism",
        () -> new FungalMetabolismEffect(
            MobEffectCategory.BENEFICIAL,
            FUNGAL_METABOLISM_COLOR,
            new ResourceLocation("familiarsminecraftpack", "textures/mob_effect/fungal_metabolism.png"),
            FUNGAL_METABOLISM_COLOR
        )
    );
    public static final RegistryObject<MobEffect> MYCELIUM_BOND = ModEffects.MOB_EFFECTS.register(
        "mycelium_bond",
        () -> new MyceliumBondEffect(
            MobEffectCategory.BENEFICIAL,
            MYCELIUM_BOND_COLOR,
            new ResourceLocation("familiarsminecraftpack", "textures/mob_effect/mycelium_bond.png"),
            MYCELIUM_BOND_COLOR
        )
    );
    /**
     * BaseEmptyEffect gives this effect no behaviour of its own here; godshroomAmbrosiaIndicator
     * adds and removes it to show whether the hotkey is ready.
     */
    public static final RegistryObject<MobEffect> GODSHROOM_AMBROSIA = ModEffects.MOB_EFFECTS.register(
        "godshroom_ambrosia",
        () -> new BaseEmptyEffect(
            MobEffectCategory.BENEFICIAL,
            GODSHROOM_AMBROSIA_COLOR,
            new ResourceLocation("familiarsminecraftpack", "textures/mob_effect/godshroom_ambrosia.png"),
            GODSHROOM_AMBROSIA_COLOR
        )
    );
    /**
     * Shared title colour for all three quests and the format colour of fungalMetabolism.
     */
    private static final int QUEST_COLOR = FUNGAL_METABOLISM_COLOR;
    private static final ResourceLocation FAMILIAR_ID = new ResourceLocation("familiarsminecraftpack", "familiar_brown_mooshroom");
    /**
     * A single qualifying cow near the bed completes bovineHomecoming.
     */
    private static final int MOOSHROOM_HOME_TARGET = 1;
    private static final double MOOSHROOM_SEARCH_RADIUS = 32.0;
    private static final double BED_PROXIMITY_RADIUS = 8.0;
    private static final int GLOWING_DURATION_TICKS = 120;
    private static final int HEART_PARTICLE_COUNT = 8;
    private static final float COW_SOUND_VOLUME = 0.8F;
    private static final float COW_SOUND_PITCH_HIGH = 1.3F;
    /**
     * mycelialPilgrimage needs 60 increments, and each qualifying interval adds one.
     */
    private static final int MUSHROOM_TIME_TARGET = 60;
    private static final int MYCELIUM_PARTICLE_COUNT = 5;
    private static final int MOOSHROOM_STEW_TARGET = 10;
    private static final int STEW_PARTICLE_COUNT = 6;
    private static final int GODSHROOM_COOLDOWN_TICKS = 1200;
    /**
     * Boolean key written into the stew's tag by godshroomAmbrosia.
     */
    private static final String AMBROSIA_TAG = "FamiliarGodshroom";
    private static final int ENCHANTMENT_LEVEL = 1;
    private static final float MAX_SATURATION = 20.0F;
    private static final int MAX_FOOD_LEVEL = 20;
    private static final int ENCHANTED_PARTICLE_COUNT = 8;
    private static final int TOTEM_PARTICLE_COUNT = 12;
    private static final int RING_PARTICLE_COUNT = 8;
    private static final float RING_RADIUS = 2.0F;
    private static final double RING_Y_OFFSET = 0.3;
    private static final float BREW_SOUND_VOLUME = 0.8F;
    private static final float BREW_SOUND_PITCH = 1.2F;
    private static final float TOTEM_SOUND_VOLUME = 0.8F;
    private static final float TOTEM_SOUND_PITCH = 1.2F;
    /**
     * Only marks a cow for the quest: it must be a brown MushroomCow, and m_6144_ must be true for
     * the player. Progress is counted later by checkMooshroomAtHome.
     */
    @QuestCategory(value = "interactionQuest", titleColor = QUEST_COLOR)
    @QuestProgress(targetInt = MOOSHROOM_HOME_TARGET)
    @SubscribeEvent
    public static void bovineHomecoming(PlayerInteractEvent.EntityInteract event) {
        Player player = event.getPlayer();
        if (!FamiliarDataFactory.zInitializePreemptiveQuestChecks(player, "bovineHomecoming")) {
            return;
        }
        if (!(event.getTarget() instanceof MushroomCow mooshroom)) return;
        if (mooshroom.m_28955_() != MushroomCow.MushroomType.BROWN) return;
        if (!player.m_6144_()) return;
        // Binds this mooshroom to the player so the periodic home check can find it
        String playerTag = "BrownMooshroomPilgrimage_" + player.m_142081_().toString();
        // The tag string must match the one rebuilt in checkMooshroomAtHome character for
        // character, or the later search finds no cows.
        mooshroom.m_20049_(playerTag);
        // Particles and sound need a server level and are skipped when it is null, but the chat
        // message is sent either way.
        ServerLevel level = MethodCreationFactory.getServerLevel(player);
        if (level != null) {
            EffectCreationFactory.createParticleExplosion(level, mooshroom.m_20182_().m_82520_(0.0, 1.0, 0.0),
                ParticleTypes.f_123750_, HEART_PARTICLE_COUNT);
            MethodCreationFactory.playSound(player, SoundEvents.f_11830_, COW_SOUND_VOLUME, COW_SOUND_PITCH_HIGH);
        }
        MethodCreationFactory.displayPlayerMessage(player, "The brown mooshroom will now follow you home!", ChatFormatting.GOLD);
    }
    /**
     * Shares the quest name bovineHomecoming with the interaction handler, so both are gated by
     * the same quest checks; this one uses the overload that also takes the tick event.
     */
    @SubscribeEvent
    public static void checkMooshroomAtHome(TickEvent.PlayerTickEvent event) {
        Player player = event.player;
        if (!FamiliarDataFactory.zInitializePreemptiveQuestChecks(player, "bovineHomecoming", event)) {
            return;
        }
        // Passes 100 as the interval, so the bed search runs only on the ticks that
        // processTickEveryInterval lets through, not on every tick.
        if (!MethodCreationFactory.processTickEveryInterval(event, 100)) {
            return;
        }
        if (!(player instanceof ServerPlayer serverPlayer)) return;
        BlockPos bedPos = serverPlayer.m_8961_();
        // With no bed position, no cow can count, so the pass ends without progress.
        if (bedPos == null) return;
        String playerTag = "BrownMooshroomPilgrimage_" + player.m_142081_().toString();
        // A cow must carry this player's tag and still report the BROWN type to count; cows beyond
        // the 32.0 search radius around the player are never seen.
        List<MushroomCow> nearbyMooshrooms = MethodCreationFactory.findNearbyEntities(player, MushroomCow.class, MOOSHROOM_SEARCH_RADIUS).stream()
            .filter(cow -> cow.m_19880_().contains(playerTag))
            .filter(cow -> cow.m_28955_() == MushroomCow.MushroomType.BROWN)
            .toList();
        for (MushroomCow mooshroom : nearbyMooshrooms) {
            double distanceToBed = mooshroom.m_20182_().m_82554_(Vec3.m_82512_(bedPos));
            // The comparison is inclusive: a cow whose measured distance is exactly 8.0 counts,
            // while 8.01 does not.
            if (distanceToBed <= BED_PROXIMITY_RADIUS) {
                // Adds 1 toward the target of 1; glow and transformation run only when the tracker
                // reports that progress changed.
                boolean progressUpdated = FamiliarDataFactory.zTRACKER_NoCompletion(player, "bovineHomecoming", 1, MOOSHROOM_HOME_TARGET);
                if (progressUpdated) {
                    EffectCreationFactory.applyGlowingEffect(mooshroom, GLOWING_DURATION_TICKS, 0);
                    // Hands the cow to the ritual helper with the quest name, target, ritual tag
                    // and FAMILIAR_ID; the message uses a {Name} placeholder.
                    RitualCreationUtil.checkProgressAndtransformInteractedEntity(
                        player,
                        mooshroom,
                        "bovineHomecoming",
                        MOOSHROOM_HOME_TARGET,
                        "RitualBrownMooshroom",
                        FAMILIAR_ID,
                        ParticleTypes.f_123757_,
                        SoundEvents.f_11830_,
                        "{Name} has found a new home with you!"
                    );
                    // Stops after the first cow that made progress, so at most one cow is handled
                    // per pass.
                    return;
                }
            }
        }
    }
    /**
     * Applied with Integer.MAX_VALUE duration so it does not run out in practice; the amplifier 0
     * matches the annotation's amplifier.
     */
    @AbilityCategory(value = "potion", potionEffect = "familiarsminecraftpack:fungal_metabolism", amplifier = 0)
    @AbilityFormat(color = QUEST_COLOR)
    public static void fungalMetabolism(Player player) {
        if (!FamiliarDataFactory.zInitializePreemptiveAbilityChecks(player, "fungalMetabolism")) {
            return;
        }
        EffectCreationFactory.applyPotionEffect(player, FUNGAL_METABOLISM.get(), Integer.MAX_VALUE, 0, false, true);
    }
    @QuestCategory(value = "timedQuest", titleColor = QUEST_COLOR)
    @QuestProgress(targetInt = MUSHROOM_TIME_TARGET)
    @SubscribeEvent
    public static void mycelialPilgrimage(TickEvent.PlayerTickEvent event) {
        Player player = event.player;
        if (!FamiliarDataFactory.zInitializePreemptiveQuestChecks(player, "mycelialPilgrimage", event)) {
            return;
        }
        // Only ticks let through with an interval of 20 are counted, so time spent on mushroom
        // blocks is sampled rather than tallied tick by tick.
        if (!MethodCreationFactory.processTickEveryInterval(event, 20)) {
            return;
        }
        if (!isOnMushroomBlocks(player)) {
            return;
        }
        // Particles appear only when the tracker reports a change, but the completion check below
        // runs on every sampled tick while the player stands on a qualifying block.
        boolean progressUpdated = FamiliarDataFactory.zTRACKER_NoCompletion(player, "mycelialPilgrimage", 1, MUSHROOM_TIME_TARGET);
        if (progressUpdated) {
            ServerLevel level = MethodCreationFactory.getServerLevel(player);
            if (level != null) {
                EffectCreationFactory.createParticleExplosion(level, player.m_20182_().m_82520_(0.0, 0.5, 0.0),
                    ParticleTypes.f_123757_, MYCELIUM_PARTICLE_COUNT);
            }
        }
        FamiliarDataFactory.zTRACKER_ManualCompletionCheck(player, "mycelialPilgrimage", MUSHROOM_TIME_TARGET);
    }
    // Checks the block below the player and the block at their feet
    private static boolean isOnMushroomBlocks(Player player) {
        BlockPos playerPos = player.m_142538_();
        for (int y = -1; y <= 0; y++) {
            BlockPos checkPos = playerPos.m_142082_(0, y, 0);
            Block block = player.f_19853_.m_8055_(checkPos).m_60734_();
            // instanceof accepts any MushroomBlock subclass, in addition to six specific blocks;
            // the first match ends the loop, so the feet position is skipped when the block below
            // already qualifies.
            if (block instanceof MushroomBlock || 
                block == Blocks.f_50195_ ||
                block == Blocks.f_50181_ ||
                block == Blocks.f_50180_ ||
                block == Blocks.f_50182_ ||
                block == Blocks.f_50699_ ||
                block == Blocks.f_50690_) {
                return true;
            }
        }
        return false;
    }
    /**
     * Same pattern as fungalMetabolism: indefinite duration and amplifier 0, matching the
     * annotation.
     */
    @AbilityCategory(value = "potion", potionEffect = "familiarsminecraftpack:mycelium_bond", amplifier = 0)
    @AbilityFormat(color = MYCELIUM_BOND_COLOR)
    public static void myceliumBond(Player player) {
        if (!FamiliarDataFactory.zInitializePreemptiveAbilityChecks(player, "myceliumBond")) {
            return;
        }
        EffectCreationFactory.applyPotionEffect(player, MYCELIUM_BOND.get(), Integer.MAX_VALUE, 0, false, true);
    }
    /**
     * Counts interactions with a brown mooshroom while the event's item stack is Items.f_42399_;
     * each one adds 1 toward the target of 10.
     */
    @QuestCategory(value = "interactionQuest", titleColor = QUEST_COLOR)
    @QuestProgress(targetInt = MOOSHROOM_STEW_TARGET)
    @SubscribeEvent
    public static void ambrosialBrewing(PlayerInteractEvent.EntityInteract event) {
        Player player = event.getPlayer();
        if (!FamiliarDataFactory.zInitializePreemptiveQuestChecks(player, "ambrosialBrewing")) {
            return;
        }
        if (!(event.getTarget() instanceof MushroomCow mooshroom)) return;
        if (mooshroom.m_28955_() != MushroomCow.MushroomType.BROWN) return;
        ItemStack itemStack = event.getItemStack();
        if (!itemStack.m_150930_(Items.f_42399_)) return;
        boolean progressUpdated = FamiliarDataFactory.zTRACKER_NoCompletion(player, "ambrosialBrewing", 1, MOOSHROOM_STEW_TARGET);
        if (progressUpdated) {
            ServerLevel level = MethodCreationFactory.getServerLevel(player);
            if (level != null) {
                EffectCreationFactory.createParticleExplosion(level, mooshroom.m_20182_().m_82520_(0.0, 1.0, 0.0),
                    ParticleTypes.f_123754_, STEW_PARTICLE_COUNT);
            }
        }
        // Runs even when the tracker reported no change, so completion is re-evaluated on every
        // qualifying interaction.
        FamiliarDataFactory.zTRACKER_ManualCompletionCheck(player, "ambrosialBrewing", MOOSHROOM_STEW_TARGET);
    }
    /**
     * Hotkey ability with a cooldown of GODSHROOM_COOLDOWN_TICKS (1200); its primed state is shown
     * by godshroomAmbrosiaIndicator.
     */
    @AbilityCategory(value = "hotkey", cooldown = GODSHROOM_COOLDOWN_TICKS)
    @LinkedAbilities(
        primed = "godshroomAmbrosiaIndicator"
    )
    @AbilityFormat(color = GODSHROOM_AMBROSIA_COLOR)
    public static void godshroomAmbrosia(Player player) {
        if (!FamiliarDataFactory.zInitializePreemptiveAbilityChecks(player, "godshroomAmbrosia")) {
            return;
        }
        ItemStack godshroomStew = new ItemStack(Items.f_42400_);
        // The enchantment at ENCHANTMENT_LEVEL 1 marks the stew visually; recognition on eating
        // uses the name instead.
        godshroomStew.m_41663_(Enchantments.f_44975_, ENCHANTMENT_LEVEL);
        // m_41784_ supplies the stack's tag, which holds both the AMBROSIA_TAG flag and the
        // display compound.
        CompoundTag tag = godshroomStew.m_41784_();
        tag.m_128379_(AMBROSIA_TAG, true);
        CompoundTag display = new CompoundTag();
        // The name is a JSON text component; its "text" value is the exact string
        // onGodshroomStewConsumption compares against.
        display.m_128359_("Name", "{\"text\":\"Godshroom Ambrosia\",\"color\":\"red\",\"italic\":false}");
        tag.m_128365_("display", display);
        // When m_36356_ returns false, the same stack is passed to m_36176_ instead, so the stew
        // is not simply dropped from the code path.
        if (!player.m_36356_(godshroomStew)) {
            player.m_36176_(godshroomStew, false);
        }
        ServerLevel level = MethodCreationFactory.getServerLevel(player);
        if (level != null) {
            EffectCreationFactory.createParticleExplosion(level, player.m_20182_().m_82520_(0.0, 1.0, 0.0),
                ParticleTypes.f_123808_, ENCHANTED_PARTICLE_COUNT);
            MethodCreationFactory.playSound(player, SoundEvents.f_11772_, BREW_SOUND_VOLUME, BREW_SOUND_PITCH);
        }
    }
    /**
     * Uses the hotkey's name godshroomAmbrosia for both the ability check and the cooldown lookup,
     * so it tracks that ability's state. It runs only on ticks allowed by shouldProcessTick with
     * 5.
     */
    @AbilityCategory(value = "potion", potionEffect = "familiarsminecraftpack:godshroom_ambrosia", ticking = true)
    public static void godshroomAmbrosiaIndicator(Player player) {
        if (!FamiliarDataFactory.zInitializePreemptiveAbilityChecks(player, "godshroomAmbrosia")) {
            return;
        }
        if (!MethodCreationFactory.shouldProcessTick(player, 5)) {
            return;
        }
        boolean isOnCooldown = CooldownFactory.isOnCooldown(player, "godshroomAmbrosia");
        boolean hasEffect = player.m_21023_(GODSHROOM_AMBROSIA.get());
        // Four cases: off cooldown without the effect adds it, and on cooldown with the effect
        // removes it. Off cooldown with the effect, or on cooldown without it, is already correct
        // and is left alone.
        if (!isOnCooldown && !hasEffect) {
            EffectCreationFactory.applyPotionEffect(player, GODSHROOM_AMBROSIA.get(), Integer.MAX_VALUE, 0, false, true);
        } else if (isOnCooldown && hasEffect) {
            player.m_21195_(GODSHROOM_AMBROSIA.get());
        }
    }
    /**
     * Makes no familiar or ability check, so any Player who finishes eating a stew that passes the
     * tests below gets the full restore.
     */
    @SubscribeEvent
    public static void onGodshroomStewConsumption(LivingEntityUseItemEvent.Finish event) {
        if (!(event.getEntity() instanceof Player player)) return;
        ItemStack consumedItem = event.getItem();
        if (!consumedItem.m_150930_(Items.f_42400_)) return;
        // The stew must pass the m_41788_ test and then match the name string exactly; a stack
        // with different name text is ignored even if it carries AMBROSIA_TAG.
        if (!consumedItem.m_41788_()) return;
        String itemName = consumedItem.m_41786_().getString();
        if (!itemName.equals("Godshroom Ambrosia")) return;
        player.m_21153_(player.m_21233_());
        // Food level and saturation are both set outright to 20 through the constants, not added
        // to.
        player.m_36324_().m_38705_(MAX_FOOD_LEVEL);
        player.m_36324_().m_38717_(MAX_SATURATION);
        ServerLevel level = MethodCreationFactory.getServerLevel(player);
        if (level != null) {
            EffectCreationFactory.createParticleExplosion(level, player.m_20182_().m_82520_(0.0, 1.0, 0.0),
                ParticleTypes.f_123767_, TOTEM_PARTICLE_COUNT);
            EffectCreationFactory.createParticleRing(level, player.m_20182_().m_82520_(0.0, 0.5, 0.0),
                ParticleTypes.f_123750_, RING_RADIUS, RING_PARTICLE_COUNT, RING_Y_OFFSET);
            // The volume passed is the literal 0.3F, while the pitch comes from TOTEM_SOUND_PITCH.
            MethodCreationFactory.playSound(player, SoundEvents.f_12513_, 0.3F, TOTEM_SOUND_PITCH);
        }
    }
}
