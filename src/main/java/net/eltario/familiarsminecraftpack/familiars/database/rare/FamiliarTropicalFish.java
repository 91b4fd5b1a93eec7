/*
 * Sets up a rare familiar with an unlock quest, a quest that unlocks ability slot two, and two
 * abilities that each apply a long-lasting potion effect. register() posts a RegisterFamiliarEvent
 * on the mod event bus. masterAngler counts fishing catches toward 25. Once stored progress
 * reaches 25, it spawns a TropicalFish above the player and hands it to RitualCreationUtil.
 * bucketHarvester watches entity interactions with four fish types and defers its check by one
 * TickTask. Only if the player then holds one of four specific bucket items does it count toward
 * 10. The annotations on each method carry the targets, costs, slots and colours for the quest and
 * ability screens.
 */
package net.eltario.familiarsminecraftpack.familiars.database.rare;

import java.util.List;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.TickTask;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.AbstractFish;
import net.minecraft.world.entity.animal.Cod;
import net.minecraft.world.entity.animal.Pufferfish;
import net.minecraft.world.entity.animal.Salmon;
import net.minecraft.world.entity.animal.TropicalFish;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BucketItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.player.ItemFishedEvent;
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
import net.eltario.familiarsminecraftpack.effect.familiar.rare.FortuneOfTheDepthsEffect;
import net.eltario.familiarsminecraftpack.effect.familiar.rare.SuperiorAnglerEffect;
import net.eltario.familiarsminecraftpack.entity.ModEntityTypes;
import net.eltario.familiarsminecraftpack.familiars.helper.ritual.RitualCreationUtil;
import net.eltario.familiarsreimaginedapi.familiars.api.RegisterFamiliarEvent;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.AbilityCategory;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.AbilityFormat;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.FamiliarsDefinition;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.QuestCategory;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.QuestProgress;
import net.eltario.familiarsreimaginedapi.familiars.util.enums.FamiliarRarity;

/**
 * The familiarID string names the same namespace and path as FAMILIAR_ID below; they are written
 * separately, so renaming the familiar means changing both.
 */
@FamiliarsDefinition(familiarID = "familiarsminecraftpack:familiar_tropical_fish", xpLevelCost = 40)
@Mod.EventBusSubscriber(modid = "familiarsminecraftpack")
public class FamiliarTropicalFish {

    /**
     * Key passed to the registration event, to getQuestProgress and to the ritual utility, tying
     * stored quest progress to this familiar.
     */
    private static final ResourceLocation FAMILIAR_ID = new ResourceLocation("familiarsminecraftpack",
            "familiar_tropical_fish");

    // ===== EFFECT CONSTANTS =====
    private static final int SUPERIOR_ANGLER_COLOR = 0xCED1;
    /**
     * Shared by the effect registration and the slot-two quest and ability annotations, so those
     * three show the same colour.
     */
    private static final int FORTUNE_OF_THE_DEPTHS_COLOR = 0x1E90FF;
    private static final int QUEST_COLOR = 0xCED1;

    /**
     * The supplier is not run here; the effect instance exists only once the registry fires, so
     * SUPERIOR_ANGLER_EFFECT.get() must only be called after registration, as the ability methods
     * do at run time.
     */
    public static final RegistryObject<MobEffect> SUPERIOR_ANGLER_EFFECT =
            ModEffects.MOB_EFFECTS.register("superior_angler",
                    () -> new SuperiorAnglerEffect(
                            MobEffectCategory.BENEFICIAL,
                            SUPERIOR_ANGLER_COLOR,
                            new ResourceLocation("familiarsminecraftpack", "textures/mob_effect/superior_angler.png"),
                            0xCED1
                    ));

    /**
     * Registered the same way as SUPERIOR_ANGLER_EFFECT; fortuneOfTheDepths reads it with get()
     * when the ability runs.
     */
    public static final RegistryObject<MobEffect> FORTUNE_OF_THE_DEPTHS_EFFECT =
            ModEffects.MOB_EFFECTS.register("fortune_of_the_depths",
                    () -> new FortuneOfTheDepthsEffect(
                            MobEffectCategory.BENEFICIAL,
                            FORTUNE_OF_THE_DEPTHS_COLOR,
                            new ResourceLocation("familiarsminecraftpack", "textures/mob_effect/fortune_of_the_depths.png"),
                            0x1E90FF
                    ));

    // Master Angler Quest
    private static final int MASTER_ANGLER_TARGET = 25;
    /**
     * Equals the handler's method name and is the key under which catch progress is tracked and
     * then read back by getQuestProgress.
     */
    private static final String MASTER_ANGLER_NAME = "masterAngler";

    // Bucket Harvester Quest
    private static final int BUCKET_HARVESTER_TARGET = 10;
    /**
     * Key for the bucket quest; both the tracker call and the completion check inside the
     * scheduled task use it with the target of 10.
     */
    private static final String BUCKET_HARVESTER_NAME = "bucketHarvester";


    /**
     * Must run while FMLJavaModLoadingContext is available, because it reads the mod event bus
     * from it; the 20.0f and 0 arguments are passed through unchanged.
     */
    public static void register() {
        IEventBus modEventBus = FMLJavaModLoadingContext.get().getModEventBus();
        modEventBus.post(new RegisterFamiliarEvent(
                FAMILIAR_ID,
                ModEntityTypes.FAMILIAR_TROPICAL_FISH_ENTITY,
                "The Vibrant Tidecaller",
                FamiliarRarity.RARE,
                20.0f,
                0,
                "Minecraft Pack",
                List.of(new ResourceLocation("familiarsminecraftpack", "textures/entity/familiars/familiar_tropical_fish.png")),
                "familiar.familiarsminecraftpack.FamiliarTropicalFish.description"
        ));
    }

    /**
     * questUnlocksFamiliar marks completing this quest as the way to obtain the familiar, at a
     * cost of 40 levels.
     */
    @FamiliarsDefinition(questUnlocksFamiliar = true, xpLevelCost = 40)
    @QuestCategory(value = "fishingQuest", titleColor = QUEST_COLOR)
    @QuestProgress(
            targetInt = MASTER_ANGLER_TARGET,
            currentInt = 0,
            targetString = "Fish Caught",
            IntxInt_String = true
    )
    @SubscribeEvent
    public static void masterAngler(ItemFishedEvent event) {
        Player player = event.getPlayer();
        // Everything after this line runs only when the preemptive checks accept this player and
        // quest name.
        if (!FamiliarDataFactory.zInitializePreemptiveQuestChecks(player, MASTER_ANGLER_NAME))
            return;

        // Track fishing progress
        boolean progressUpdated = FamiliarDataFactory.zTRACKER_NoCompletion(
                player, MASTER_ANGLER_NAME, 1, MASTER_ANGLER_TARGET
        );

        // Visual feedback for fish caught
        if (progressUpdated) {
            // The tracker's boolean only gates the particles here; the completion test below
            // re-reads stored progress whether or not this catch was counted.
            ServerLevel level = MethodCreationFactory.getServerLevel(player);
            // player.f_36083_ is null-checked before its position is read, so a catch without that
            // object just skips the particles.
            if (level != null && player.f_36083_ != null) {
                Vec3 bobberPos = player.f_36083_.m_20182_();
                EffectCreationFactory.createParticleExplosion(level, bobberPos,
                        ParticleTypes.f_123795_, 8);
            }
        }

        // Check for ritual completion
        int currentProgress = FamiliarDataFactory.getQuestProgress(
                player.m_142081_(), FAMILIAR_ID, MASTER_ANGLER_NAME
        );

        // Uses >= on the stored value: with target 25, the 25th counted catch makes progress 25
        // and enters this branch, and any later catch that passes the preemptive checks and still
        // reads 25 or more enters it again.
        if (currentProgress >= MASTER_ANGLER_TARGET) {
            // Spawn ritual tropical fish at the player
            ServerLevel level = MethodCreationFactory.getServerLevel(player);
            if (level != null) {
                // m_20615_ can return null, which the next check guards; in that case nothing is
                // spawned and the ritual is not attempted.
                TropicalFish ritualFish = EntityType.f_20489_.m_20615_(level);
                if (ritualFish != null) {
                    // Position fish a bit above the player
                    Vec3 spawnPos = player.m_20182_().m_82520_(0, 0.5, 0);
                    // The position is set before the entity is added to the level, so it appears
                    // 0.5 above the player; the particles go another 0.5 higher, at 1.0 above the
                    // player.
                    ritualFish.m_146884_(spawnPos);

                    // Add to world
                    level.m_7967_(ritualFish);

                    // Visual effects
                    EffectCreationFactory.createParticleExplosion(level,
                            spawnPos.m_82520_(0, 0.5, 0), ParticleTypes.f_123774_, 20);

                    // Sound effect
                    level.m_6263_(null, spawnPos.f_82479_, spawnPos.f_82480_, spawnPos.f_82481_,
                            SoundEvents.f_12526_, SoundSource.NEUTRAL, 0.8f, 1.0f);

                    // Use the ritual utility directly
                    RitualCreationUtil.checkProgressAndtransformCreatedEntity(
                            player,
                            ritualFish,
                            MASTER_ANGLER_NAME,
                            MASTER_ANGLER_TARGET,
                            "RitualTropicalFish",
                            FAMILIAR_ID,
                            ParticleTypes.f_123795_,
                            SoundEvents.f_12526_,
                            "The waters have acknowledged your skill. {Name} swirls around you, drawn to your angling prowess!"
                    );
                }
            }
        }
    }

    /**
     * Slot-one ability, available without a quest; it holds no state and can be called repeatedly.
     */
    @FamiliarsDefinition(abilitySlot = 1)
    @AbilityCategory(value = "potion", potionEffect = "familiarsminecraftpack:superior_angler")
    @AbilityFormat(targetString = "+5 Lure", color = SUPERIOR_ANGLER_COLOR)
    public static void superiorAngler(Player player) {
        // Duration Integer.MAX_VALUE is 2,147,483,647, roughly 3.4 years of ticks at 20 per
        // second, so in play the effect does not run out.
        if (!FamiliarDataFactory.zInitializePreemptiveAbilityChecks(player, "superiorAngler"))
            return;
        // Simply apply permanent potion effect - no cooldown or particles
        EffectCreationFactory.applyPotionEffect(player, SUPERIOR_ANGLER_EFFECT.get(),
                Integer.MAX_VALUE, 0, false, true);
    }

    /**
     * This quest unlocks slot 2, which fortuneOfTheDepths occupies and which starts locked;
     * unlocking it costs 20 levels.
     */
    @FamiliarsDefinition(
            questUnlocksSlot = 2,
            xpLevelCost = 20,
            slotUnlockedByDefault = false
    )
    @QuestCategory(value = "bucketQuest", titleColor = FORTUNE_OF_THE_DEPTHS_COLOR)
    @QuestProgress(
            targetInt = BUCKET_HARVESTER_TARGET,
            currentInt = 0,
            targetString = "Fish Caught With Buckets",
            IntxInt_String = true
    )
    @SubscribeEvent
    public static void bucketHarvester(PlayerInteractEvent.EntityInteract event) {
        Player player = event.getPlayer();
        // Same gate as masterAngler, keyed by the bucket quest's name.
        if (!FamiliarDataFactory.zInitializePreemptiveQuestChecks(player, BUCKET_HARVESTER_NAME))
            return;

        // Check if player is using an empty bucket
        ItemStack heldItem = MethodCreationFactory.getHeldItem(player, event);
        // A non-matching held item ends the handler before the target is even examined.
        if (!heldItem.m_150930_(Items.f_42447_))
            return;

        // Check if interacting with any bucketable fish
        Entity target = event.getTarget();
        if (!(target instanceof AbstractFish))
            return;

        // Only tropical fish, cod, salmon and pufferfish count
        boolean isBucketableFish = target instanceof TropicalFish ||
                target instanceof Cod ||
                target instanceof Salmon ||
                target instanceof Pufferfish;

        // Only the four listed types reach the scheduling step; other fish return here.
        if (!isBucketableFish)
            return;

        // Schedule check for next tick to see if bucket was filled
        ServerLevel level = MethodCreationFactory.getServerLevel(player);
        if (level != null) {
            // The check is deferred one tick because Forge fires EntityInteract before the
            // interaction is handled, so at this point the held stack has not yet changed. The
            // lambda keeps the player and level references until the task runs.
            level.m_142572_().m_6937_(new TickTask(1, () -> {
                // Check if player now holds a filled fish bucket
                ItemStack currentItem = player.m_21205_();
                // If the first stack read is empty, the other hand's stack is read instead; only
                // one stack is ever examined.
                if (currentItem.m_41619_()) {
                    currentItem = player.m_21206_();
                }

                // Only BucketItem instances go further, and then only if identical to one of the
                // four listed items; anything else ends the task silently.
                if (currentItem.m_41720_() instanceof BucketItem) {
                    Item bucketItem = currentItem.m_41720_();
                    // Filled fish buckets
                    if (bucketItem == Items.f_42459_ ||
                            bucketItem == Items.f_42458_ ||
                            bucketItem == Items.f_42457_ ||
                            bucketItem == Items.f_42456_) {

                        // Track progress
                        boolean progressUpdated = FamiliarDataFactory.zTRACKER_NoCompletion(
                                player, BUCKET_HARVESTER_NAME, 1, BUCKET_HARVESTER_TARGET
                        );

                        // Particles appear 1 block above the player, and only when the tracker
                        // reports an update.
                        if (progressUpdated) {
                            // The manual completion check that follows runs on every qualifying
                            // bucket fill, whether or not progress was updated.
                            EffectCreationFactory.createParticleExplosion(level,
                                    player.m_20182_().m_82520_(0, 1, 0), ParticleTypes.f_123769_, 12);
                        }

                        // Check completion
                        FamiliarDataFactory.zTRACKER_ManualCompletionCheck(player, BUCKET_HARVESTER_NAME,
                                BUCKET_HARVESTER_TARGET);
                    }
                }
            }));
        }
    }

    /**
     * Slot-two ability that stays locked until bucketHarvester unlocks the slot; it applies its
     * effect with the same near-permanent duration as superiorAngler.
     */
    @FamiliarsDefinition(abilitySlot = 2, slotUnlockedByDefault = false)
    @AbilityCategory(value = "potion", potionEffect = "familiarsminecraftpack:fortune_of_the_depths")
    @AbilityFormat(targetString = "Fortune of the Depths", color = FORTUNE_OF_THE_DEPTHS_COLOR)
    public static void fortuneOfTheDepths(Player player) {
        if (!FamiliarDataFactory.zInitializePreemptiveAbilityChecks(player, "fortuneOfTheDepths"))
            return;
        // Simply apply permanent potion effect - no cooldown needed
        EffectCreationFactory.applyPotionEffect(player, FORTUNE_OF_THE_DEPTHS_EFFECT.get(),
                Integer.MAX_VALUE, 0, false, true);
    }
}
