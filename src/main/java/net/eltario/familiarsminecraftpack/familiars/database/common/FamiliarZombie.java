/*
 * Defines a common familiar that the player unlocks through a kill quest, plus the potion ability
 * it grants. register() posts a RegisterFamiliarEvent on the mod event bus with the familiar's
 * metadata, and a static field registers the UNDEAD_MIGHT effect that the ability applies. Because
 * the class is a @Mod.EventBusSubscriber, Forge calls the static plaguebringersRite on each
 * LivingDeathEvent. It counts a player's kills of one exact zombie type in FamiliarDataFactory,
 * and once the stored progress reaches the target it spawns a zombie and hands it to
 * RitualCreationUtil to become the familiar. undeadMight, annotated as the slot-1 potion ability,
 * applies the effect once the ability checks pass.
 */
package net.eltario.familiarsminecraftpack.familiars.database.common;

import java.util.List;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.RegistryObject;
import net.eltario.factory.EffectCreationFactory;
import net.eltario.factory.FamiliarDataFactory;
import net.eltario.factory.MethodCreationFactory;
import net.eltario.familiarsminecraftpack.effect.ModEffects;
import net.eltario.familiarsminecraftpack.effect.familiar.common.UndeadMightEffect;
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
 * The annotation values here and below read private constants declared further down. Java accepts
 * this only because those fields are static final with constant initializers, so turning any of
 * them into a computed value breaks compilation.
 */
@FamiliarsDefinition(
        familiarID = "familiarsminecraftpack:familiar_zombie",
        xpLevelCost = 20
)
@Mod.EventBusSubscriber(modid = "familiarsminecraftpack")
public class FamiliarZombie {
    // Metadata Registration Section
    private static final ResourceLocation FAMILIAR_ID = new ResourceLocation("familiarsminecraftpack",
            "familiar_zombie");
    private static final int ABILITY_COLOR = 8192000;
    public static void register()
    {
        IEventBus eventBus = FMLJavaModLoadingContext.get().getModEventBus();
        // FMLJavaModLoadingContext.get() depends on the active mod-loading context, so register()
        // has to be called while the mod is loading.
        eventBus.post(new RegisterFamiliarEvent(
                        FAMILIAR_ID,                                                 // Familiar ID
                        ModEntityTypes.FAMILIAR_ZOMBIE_ENTITY,                             // Entity Reference
                        "Morgath, Herald of Decay",                                          // Familiar Name
                        FamiliarRarity.COMMON,                                            // Rarity
                        30.0F,                                                      // XP Value
                        80,                                                         // Curio Slot
                        "Minecraft Pack",
                        List.of(
                                new ResourceLocation("familiarsminecraftpack", "textures/entity/familiars/familiar_zombie.png")
                        ), "familiar.familiarsminecraftpack.FamiliarZombie.description"
                )
        );
    }
    /**
     * The supplier defers building the effect until the registry runs, so UNDEAD_MIGHT.get() in
     * undeadMight only succeeds after registration has happened.
     */
    public static final RegistryObject<MobEffect> UNDEAD_MIGHT = ModEffects.MOB_EFFECTS
            .register("undead_might", () -> new UndeadMightEffect(MobEffectCategory.BENEFICIAL, ABILITY_COLOR,
                    new ResourceLocation("familiarsminecraftpack", "textures/mob_effect/undead_might.png"),
                    ABILITY_COLOR));

    // Familiar Quest Section
    @FamiliarsDefinition(
            questUnlocksFamiliar = true,
            xpLevelCost = 20
    )
    @QuestCategory(value = "killQuest", titleColor = QUEST_COLOR)
    @QuestProgress(targetInt = PLAGUEBRINGERS_RITE_TARGET)
    @SubscribeEvent
    public static void plaguebringersRite(LivingDeathEvent event) {
        // Deaths caused by anything other than a player are ignored, and the pattern binding
        // supplies the player used for all later quest calls.
        if (!(event.getSource().m_7639_() instanceof Player player)) {return;}
        if (!FamiliarDataFactory.zInitializePreemptiveQuestChecks(player, QUEST_NAME))
        {
            return;
        }
        if (!(event.getEntity() instanceof Zombie killedZombie)) {return;}

        // Only plain zombies count, not subtypes like husks or drowned
        if (killedZombie.m_6095_() != EntityType.f_20501_) {return;}
        // This adds 1 toward a target of 5. The particle burst appears only when the tracker
        // reports that it changed the stored progress.
        boolean progressUpdated = FamiliarDataFactory.zTRACKER_NoCompletion(player, QUEST_NAME, 1, PLAGUEBRINGERS_RITE_TARGET);
        if (progressUpdated) {
            ServerLevel serverLevel = MethodCreationFactory.getServerLevel(player);
            if (serverLevel != null) {
                EffectCreationFactory.createParticleExplosion(serverLevel, killedZombie.m_20182_().m_82520_(0.0, 1.0, 0.0),
                        ParticleTypes.f_123746_, 8);
            }
        }
        // Progress is re-read rather than taken from the tracker's result. So the fifth counted
        // kill, going from 4 to 5, continues to the ritual while kills one to four return at 95.
        // Any later qualifying kill while stored progress is at least 5 also gets past this point.
        int currentProgress = FamiliarDataFactory.getHighestQuestProgress(player, QUEST_NAME);
        if (currentProgress < PLAGUEBRINGERS_RITE_TARGET) return;
        // A fresh entity of the same type checked at 85 is created. If creation yields null,
        // nothing is spawned.
        Zombie ritualZombie = EntityType.f_20501_.m_20615_(player.f_19853_);
        if (ritualZombie == null) return;
        // The new zombie is placed at the three coordinates read from the killed one and added to
        // the world before the ritual helper is given it.
        ritualZombie.m_6034_(killedZombie.m_20185_(), killedZombie.m_20186_(), killedZombie.m_20189_());
        player.f_19853_.m_7967_(ritualZombie);
        // RitualCreationUtil receives the spawned entity, the target, the familiar ID, the
        // particle, the sound and the message with its {Name} placeholder, and performs the
        // transformation into the familiar.
        RitualCreationUtil.checkProgressAndtransformCreatedEntity(player, ritualZombie, QUEST_NAME,
                PLAGUEBRINGERS_RITE_TARGET, "RitualZombie",
                FAMILIAR_ID, ParticleTypes.f_123746_, SoundEvents.f_12598_,
                CUSTOM_MESSAGE);
    }

    // Metadata Constants
    private static final String QUEST_NAME = "plaguebringersRite";
    private static final int PLAGUEBRINGERS_RITE_TARGET = 5;

    /**
     * QUEST_COLOR, ABILITY_COLOR and EFFECT_AMPLIFIER feed annotation attributes, so they must
     * stay compile-time constants.
     */
    private static final int QUEST_COLOR = 5597999;
    private static final String PLAGUEBRINGERS_RITE_STRING = "Zombies";
    private static final String CUSTOM_MESSAGE = "The rite is complete. {Name} binds their rot to your will.";

    // Familiar Ability Section
    @AbilityCategory(value = "potion", potionEffect = "familiarsminecraftpack:undead_might", amplifier = EFFECT_AMPLIFIER)
    @FamiliarsDefinition(abilitySlot = 1)
    @AbilityFormat(color = ABILITY_COLOR)
    public static void undeadMight(Player player) {
        if (!FamiliarDataFactory.zInitializePreemptiveAbilityChecks(player, ABILITY_NAME))
        {
            return;
        }
        // Integer.MAX_VALUE ticks keeps the effect on for as long as the ability is active.
        EffectCreationFactory.applyPotionEffect(player, UNDEAD_MIGHT.get(), Integer.MAX_VALUE, EFFECT_AMPLIFIER, false, true);
    }

    // Metadata Constants
    private static final String ABILITY_NAME = "undeadMight";
    private static final int EFFECT_AMPLIFIER = 0;
}
