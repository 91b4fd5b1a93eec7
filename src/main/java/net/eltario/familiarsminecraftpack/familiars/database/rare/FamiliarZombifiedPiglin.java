/*
 * Defines the rare Zombified Piglin familiar: it registers the familiar and two potion effects,
 * tracks two quests from game events, and grants those effects as abilities. The unlock quest
 * reacts to a player using a gold armor piece or gold sword on a zombified piglin. It moves one
 * item onto the piglin and sets progress to the number of gold pieces that piglin wears. Once the
 * count reaches five, it hands the piglin to the ritual helper. The second quest counts player
 * kills of zombified piglins made while other zombified piglins are close by, and turns those
 * onlookers on the killer.
 */
package net.eltario.familiarsminecraftpack.familiars.database.rare;

import java.util.List;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.monster.ZombifiedPiglin;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.RegistryObject;
import net.eltario.factory.EffectCreationFactory;
import net.eltario.factory.FamiliarDataFactory;
import net.eltario.factory.MethodCreationFactory;
import net.eltario.familiarsminecraftpack.effect.ModEffects;
import net.eltario.familiarsminecraftpack.effect.familiar.rare.BattleRageEffect;
import net.eltario.familiarsminecraftpack.effect.familiar.rare.PiglinPeaceEffect;
import net.eltario.familiarsminecraftpack.entity.ModEntityTypes;
import net.eltario.familiarsminecraftpack.familiars.helper.ritual.RitualCreationUtil;
import net.eltario.familiarsreimaginedapi.familiars.api.RegisterFamiliarEvent;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.AbilityCategory;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.AbilityFormat;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.FamiliarsDefinition;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.QuestCategory;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.QuestProgress;
import net.eltario.familiarsreimaginedapi.familiars.util.enums.FamiliarRarity;

@FamiliarsDefinition(familiarID = "familiarsminecraftpack:familiar_zombified_piglin", xpLevelCost = 40)
@Mod.EventBusSubscriber(modid = "familiarsminecraftpack")
public class FamiliarZombifiedPiglin {

    private static final float MENU_SCALE = 30f;
    private static final int MENU_Y_OFFSET = 70;

    /**
     * The same id is given to RegisterFamiliarEvent and to the ritual transformation, so both
     * refer to one familiar.
     */
    private static final ResourceLocation FAMILIAR_ID = new ResourceLocation(
        "familiarsminecraftpack",
        "familiar_zombified_piglin");

    private static final int BATTLE_RAGE_COLOR = 0xFF4500;
    private static final int PIGLIN_PEACE_COLOR = 0xDAA520;
    private static final int QUEST_COLOR = 0xFFD700;

    /**
     * Posts on the mod event bus, not the Forge bus, so listeners there receive the entity type,
     * display name, rarity, menu scale and offset, pack name, texture list and description key.
     */
    public static void register() {
        IEventBus modEventBus = FMLJavaModLoadingContext.get().getModEventBus();
        modEventBus.post(new RegisterFamiliarEvent(
            FAMILIAR_ID,
            ModEntityTypes.FAMILIAR_ZOMBIFIED_PIGLIN_ENTITY,
            "Golden Harbinger",
            FamiliarRarity.RARE,
            MENU_SCALE,
            MENU_Y_OFFSET,
            "Minecraft Pack",
            List.of(new ResourceLocation(
            "familiarsminecraftpack",
            "textures/entity/familiars/familiar_zombified_piglin.png")),
            "familiar.familiarsminecraftpack.FamiliarZombifiedPiglin.description"));
    }

    /**
     * The supplier runs only when the deferred register fires, so BATTLE_RAGE.get() is valid only
     * after effect registration; battleRage calls it at use time. The same colour fills both
     * colour arguments.
     */
    public static final RegistryObject<MobEffect> BATTLE_RAGE = ModEffects.MOB_EFFECTS.register("battle_rage",
        () -> new BattleRageEffect(
            MobEffectCategory.BENEFICIAL,
            BATTLE_RAGE_COLOR,
            new ResourceLocation("familiarsminecraftpack",
                "textures/mob_effect/battle_rage.png"),
            BATTLE_RAGE_COLOR
        ));

    /**
     * Registered the same way as BATTLE_RAGE under the name piglin_peace, used by piglinPeace.
     */
    public static final RegistryObject<MobEffect> PIGLIN_PEACE_EFFECT = ModEffects.MOB_EFFECTS.register("piglin_peace",
        () -> new PiglinPeaceEffect(
            MobEffectCategory.BENEFICIAL,
            PIGLIN_PEACE_COLOR,
            new ResourceLocation("familiarsminecraftpack",
                "textures/mob_effect/piglin_peace.png"),
            PIGLIN_PEACE_COLOR
        ));

    private static final String QUEST_NAME = "goldenTribute";
    /**
     * Five equals the slots checkEquipmentCompletion inspects (the four armor slots plus main
     * hand), so the quest completes only when one piglin wears gold in all of them.
     */
    private static final int TARGET_VALUE = 5;
    private static final String RITUAL_TAG = "RitualZombifiedPiglin";
    /**
     * The {Name} placeholder is passed through unchanged to the ritual helper.
     */
    private static final String CUSTOM_MESSAGE = "Your golden tribute is accepted. {Name} now follows your command!";
    private static final String EQUIPPED_TAG = "GoldenEquipment";
    private static final int EQUIP_PARTICLE_COUNT = 8;

    /**
     * Fires on every player interaction with any entity; all work after the framework checks is
     * limited to zombified piglins.
     */
    @FamiliarsDefinition(questUnlocksFamiliar = true, xpLevelCost = 40)
    @QuestCategory(value = "equipQuest", titleColor = QUEST_COLOR)
    @QuestProgress(targetInt = TARGET_VALUE)
    @SubscribeEvent
    public static void goldenTribute(PlayerInteractEvent.EntityInteract event) {
        Player player = event.getPlayer();

        // Failing checks end the handler before any item is taken from the player.
        if (!FamiliarDataFactory.zInitializePreemptiveQuestChecks(player, QUEST_NAME)) {
            return;
        }

        if (event.getTarget() instanceof ZombifiedPiglin piglin) {
            ItemStack heldItem = MethodCreationFactory.getHeldItem(player, event);

            boolean isGoldEquipment = isGoldEquipment(heldItem);

            if (!isGoldEquipment) {
                return;
            }

            // Each of the five accepted names contains one of the slot keywords, so this null
            // check does not trigger for them.
            EquipmentSlot appropriateSlot = getEquipmentSlotForItem(heldItem);

            if (appropriateSlot == null) {
                return;
            }

            // A slot already holding gold ends the interaction with nothing consumed; a non-gold
            // item there is overwritten by the piece set below.
            if (!piglin.m_6844_(appropriateSlot).m_41619_()) {
                ItemStack existingItem = piglin.m_6844_(appropriateSlot);

                if (isGoldEquipment(existingItem)) {
                    return;
                }
            }

            // A one-item copy goes onto the piglin while the player's stack is reduced separately,
            // so a stack of several helmets gives only one, and creative players keep theirs.
            ItemStack equipItem = heldItem.m_41777_();
            equipItem.m_41764_(1);
            piglin.m_8061_(appropriateSlot, equipItem);

            MethodCreationFactory.consumeItemIfNotCreative(player, heldItem, 1);

            // The flag is stored in Forge's persistent entity data, so it is saved with the
            // piglin.
            CompoundTag tag = piglin.getPersistentData();
            tag.m_128379_(EQUIPPED_TAG, true);

            // Adds one toward the target; the returned flag only decides whether the particles
            // play, because checkEquipmentCompletion overwrites the value right after.
            boolean progressUpdated = FamiliarDataFactory.zTRACKER_NoCompletion(player, QUEST_NAME, 1, TARGET_VALUE);

            if (progressUpdated) {
                ServerLevel level = MethodCreationFactory.getServerLevel(player);

                if (level != null) {
                    EffectCreationFactory.createParticleExplosion(
                        level,
                        piglin.m_20182_().m_82520_(0, 1.0, 0),
                        ParticleTypes.f_175827_,
                        EQUIP_PARTICLE_COUNT
                    );
                }
            }

            // Runs after every successful equip, even when the increment above reported no update.
            checkEquipmentCompletion(player, piglin);
        }
    }

    /**
     * Matches by substring of the item's lowercased string form, so any item whose name contains
     * one of these five names passes.
     */
    private static boolean isGoldEquipment(ItemStack stack) {
        String itemName = stack.m_41720_().toString().toLowerCase();

        return !stack.m_41619_() && (
            itemName.contains("golden_helmet") || itemName.contains("golden_chestplate") ||
            itemName.contains("golden_leggings") || itemName.contains("golden_boots") ||
            itemName.contains("golden_sword")
        );
    }

    /**
     * Keywords are tried in the order helmet, chestplate, leggings, boots, sword; the first one
     * found in the name wins, and names with none return null.
     */
    private static EquipmentSlot getEquipmentSlotForItem(ItemStack stack) {
        String itemName = stack.m_41720_().toString().toLowerCase();

        if (itemName.contains("helmet")) {
            return EquipmentSlot.HEAD;
        } else if (itemName.contains("chestplate")) {
            return EquipmentSlot.CHEST;
        } else if (itemName.contains("leggings")) {
            return EquipmentSlot.LEGS;
        } else if (itemName.contains("boots")) {
            return EquipmentSlot.FEET;
        } else if (itemName.contains("sword")) {
            return EquipmentSlot.MAINHAND;
        }

        return null;
    }

    /**
     * Counts gold pieces across the four armor slots and main hand, then writes that count
     * straight into quest progress, so progress reflects only the piglin just used. Example: a
     * piglin already in a golden helmet and sword receives golden boots, the count becomes 3,
     * progress is set to 3 and nothing transforms; after chestplate and leggings it reaches 5.
     * Using a different piglin resets progress to that piglin's count.
     */
    private static void checkEquipmentCompletion(Player player, ZombifiedPiglin piglin) {
        int equippedCount = 0;

        for (EquipmentSlot slot : EquipmentSlot.values()) {
            if (slot.m_20743_() == EquipmentSlot.Type.ARMOR || slot == EquipmentSlot.MAINHAND) {
                ItemStack slotItem = piglin.m_6844_(slot);
                if (!slotItem.m_41619_() && isGoldEquipment(slotItem)) {
                    equippedCount++;
                }
            }
        }

        FamiliarDataFactory.zTRACKER_NoCompletion_SetDirectValue(player, QUEST_NAME, equippedCount);

        // At five or more the piglin is made to glow and the ritual helper receives the player,
        // piglin, quest, target, tag, id, particle, sound and message to carry out the
        // transformation.
        if (equippedCount >= TARGET_VALUE) {
            EffectCreationFactory.applyGlowingEffect(piglin, 60, 0);

            RitualCreationUtil.checkProgressAndtransformInteractedEntity(
                player,
                piglin,
                QUEST_NAME,
                TARGET_VALUE,
                RITUAL_TAG,
                FAMILIAR_ID,
                ParticleTypes.f_175827_,
                SoundEvents.f_12610_,
                CUSTOM_MESSAGE
            );
        }
    }

    private static final String BATTLE_RAGE_STRING = "Battle Rage";

    /**
     * Slot 1 ability, unlocked by default per its annotation; the framework checks for battleRage
     * must pass before the effect is applied.
     */
    @FamiliarsDefinition(abilitySlot = 1)
    @AbilityCategory(value = "potion", potionEffect = "familiarsminecraftpack:battle_rage")
    @AbilityFormat(targetString = BATTLE_RAGE_STRING, color = BATTLE_RAGE_COLOR)
    public static void battleRage(Player player) {
        if (!FamiliarDataFactory.zInitializePreemptiveAbilityChecks(player, "battleRage")) {
            return;
        }

        // Integer.MAX_VALUE, the largest int, is passed alongside amplifier 0 when applying the
        // effect; piglinPeace uses the same arguments.
        EffectCreationFactory.applyPotionEffect(player, BATTLE_RAGE.get(), Integer.MAX_VALUE, 0, false, true);
    }

    private static final String HORDE_BETRAYAL_STRING = "Zombified Piglins slain while others watch";
    private static final int HORDE_BETRAYAL_TARGET = 20;
    private static final String HORDE_BETRAYAL_QUEST_ID = "hordeBetrayal";
    /**
     * Grows the killed piglin's bounding box by this amount on every side, so witnesses are found
     * in a box up to 16 blocks past each face, not a sphere.
     */
    private static final double WITNESS_RADIUS = 16.0;
    private static final int KILL_PARTICLE_COUNT = 12;
    private static final float KILL_SOUND_VOLUME = 0.8f;
    private static final float KILL_SOUND_PITCH = 0.9f;

    /**
     * Quest that unlocks ability slot 2, which starts locked; its progress is shown as current and
     * target numbers with the target string.
     */
    @FamiliarsDefinition(questUnlocksSlot = 2, xpLevelCost = 20, slotUnlockedByDefault = false)
    @QuestCategory(value = "killQuest", titleColor = QUEST_COLOR)
    @QuestProgress(
        targetInt = HORDE_BETRAYAL_TARGET,
        currentInt = 0,
        targetString = HORDE_BETRAYAL_STRING,
        IntxInt_String = true
    )
    @SubscribeEvent
    public static void hordeBetrayal(LivingDeathEvent event) {
        // Only a zombified piglin death whose damage source resolves to a player counts; kills by
        // other mobs or the environment are ignored.
        if (!(event.getEntity() instanceof ZombifiedPiglin killedPiglin)) return;
        if (!(event.getSource().m_7639_() instanceof Player player)) return;

        if (!FamiliarDataFactory.zInitializePreemptiveQuestChecks(player, HORDE_BETRAYAL_QUEST_ID)) {
            return;
        }

        ServerLevel level = MethodCreationFactory.getServerLevel(player);
        if (level == null) return;

        // The kill only counts if other zombified piglins are nearby to witness it
        List<ZombifiedPiglin> witnesses = level.m_6443_(
            ZombifiedPiglin.class,
            killedPiglin.m_142469_().m_82400_(WITNESS_RADIUS),
            witness -> witness != killedPiglin
        );

        // A piglin dying with no other zombified piglin in range gives no progress and angers
        // nothing.
        if (witnesses.isEmpty()) return;

        // The returned flag only gates the particles and sound further down.
        boolean progressUpdated = FamiliarDataFactory.zTRACKER_NoCompletion(
            player,
            HORDE_BETRAYAL_QUEST_ID,
            1,
            HORDE_BETRAYAL_TARGET
        );

        // Each witness without a current target is set on the killer, while one already targeting
        // something keeps it; every witness gets one particle 1.8 blocks above its position.
        for (ZombifiedPiglin witness : witnesses) {
            if (witness.m_5448_() == null) {
                witness.m_6710_(player);
            }

            level.m_8767_(
                ParticleTypes.f_123792_,
                witness.m_20185_(),
                witness.m_20186_() + 1.8,
                witness.m_20189_(),
                1, 0.1, 0.1, 0.1, 0.0
            );
        }

        if (progressUpdated) {
            EffectCreationFactory.createParticleExplosion(
                level,
                killedPiglin.m_20182_().m_82520_(0, 0.5, 0),
                ParticleTypes.f_123746_,
                KILL_PARTICLE_COUNT
            );

            level.m_6263_(null, killedPiglin.m_20185_(), killedPiglin.m_20186_(), killedPiglin.m_20189_(),
                SoundEvents.f_12612_, SoundSource.HOSTILE,
                KILL_SOUND_VOLUME, KILL_SOUND_PITCH);
        }

        // The completion check runs on every witnessed kill, whether or not the increment reported
        // an update.
        FamiliarDataFactory.zTRACKER_ManualCompletionCheck(player, HORDE_BETRAYAL_QUEST_ID, HORDE_BETRAYAL_TARGET);
    }

    private static final String PIGLIN_PEACE_STRING = "Piglin Peace";

    /**
     * Slot 2 starts locked per its annotation, the same slot the hordeBetrayal quest unlocks.
     */
    @FamiliarsDefinition(abilitySlot = 2, slotUnlockedByDefault = false)
    @AbilityCategory(value = "potion", potionEffect = "familiarsminecraftpack:piglin_peace")
    @AbilityFormat(targetString = PIGLIN_PEACE_STRING, color = PIGLIN_PEACE_COLOR)
    public static void piglinPeace(Player player) {
        if (!FamiliarDataFactory.zInitializePreemptiveAbilityChecks(player, "piglinPeace")) {
            return;
        }

        // Applied exactly as in battleRage, with the piglin peace effect instead.
        EffectCreationFactory.applyPotionEffect(player, PIGLIN_PEACE_EFFECT.get(), Integer.MAX_VALUE, 0, false, true);
    }
}
