/*
 * Defines the zombie familiar: register() announces it on the mod event bus, UNDEAD_MIGHT adds its
 * effect to the pack's effect register, and two static methods hold the kill quest and the
 * ability. The quest handler reacts to every living death and goes on only when the damage source
 * resolves to a Player and the victim is of the plain zombie type. Each such kill adds one step
 * toward 10, with a small particle burst when the step is recorded. Once stored progress reaches
 * the target, a larger burst plays and a freshly created zombie is passed to the ritual helper to
 * become the familiar. undeadMight applies the effect with the maximum duration once the ability
 * checks pass.
 */
package net.eltario.minecraftfamiliarspack.familiars.database.common;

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
import net.eltario.familiarsreimaginedapi.familiars.api.RegisterFamiliarEvent;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.AbilityCategory;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.AbilityFormat;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.QuestCategory;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.QuestProgress;
import net.eltario.familiarsreimaginedapi.familiars.util.enums.FamiliarRarity;
import net.eltario.minecraftfamiliarspack.effect.ModEffects;
import net.eltario.minecraftfamiliarspack.effect.familiar.common.UndeadMightEffect;
import net.eltario.minecraftfamiliarspack.entity.ModEntityTypes;
import net.eltario.minecraftfamiliarspack.familiars.helper.RitualCreationUtil;

@Mod.EventBusSubscriber(modid = "minecraftfamiliarspack")
public class FamiliarZombie {
    /**
     * Builds the familiar's descriptor from fixed values and posts it on the mod event bus, so it
     * has to run while FMLJavaModLoadingContext is available.
     */
    public static void register() {
        IEventBus modEventBus = FMLJavaModLoadingContext.get().getModEventBus();
        modEventBus.post(new RegisterFamiliarEvent(
                new ResourceLocation("minecraftfamiliarspack", "familiar_zombie"),
                ModEntityTypes.FAMILIAR_ZOMBIE_ENTITY,
                "Morgath, Herald of Decay",
                FamiliarRarity.COMMON,
                30.0f,
                80,
                "Minecraft Pack",
                List.of(new ResourceLocation("minecraftfamiliarspack", "textures/entity/familiars/familiar_zombie.png")),
                "familiar.minecraftfamiliarspack.FamiliarZombie.description"
        ));
    }

    /**
     * Registered into ModEffects.MOB_EFFECTS when this class is initialised; the id "undead_might"
     * must match the potionEffect string on undeadMight.
     */
    public static final RegistryObject<MobEffect> UNDEAD_MIGHT = ModEffects.MOB_EFFECTS.register("undead_might",
            () -> new UndeadMightEffect(MobEffectCategory.BENEFICIAL,
                    0x7D0000,
                    new ResourceLocation("minecraftfamiliarspack", "textures/mob_effect/" + "undead_might.png"), 0x7D0000));

    private static final int QUEST_COLOR = 0x556B2F;

    // Quest constants
    private static final int PLAGUEBRINGERS_RITE_TARGET = 10;
    private static final String PLAGUEBRINGERS_RITE_STRING = "Zombies";

    private static final String QUEST_NAME = "plaguebringersRite";
    private static final ResourceLocation FAMILIAR_ID = new ResourceLocation("minecraftfamiliarspack", "familiar_zombie");
    private static final String CUSTOM_MESSAGE = "The rite is complete. {Name} binds their rot to your will.";

    // Particle and Sound Effects
    private static final int KILL_PARTICLE_COUNT = 10;
    private static final float KILL_PARTICLE_SPREAD = 0.3f;
    private static final float KILL_SOUND_VOLUME = 0.5f;
    private static final float KILL_SOUND_PITCH = 0.7f;
    private static final int RITUAL_PARTICLE_COUNT = 20;
    private static final float RITUAL_PARTICLE_SPREAD = 0.4f;

    // Ability constants
    private static final String UNDEAD_MIGHT_STRING = "Strength I";
    private static final int UNDEAD_MIGHT_COLOR = 0x7D0000;
    private static final int EFFECT_DURATION = Integer.MAX_VALUE;
    private static final int EFFECT_AMPLIFIER = 0;
    private static final boolean SHOW_EFFECTS = true;

    /**
     * The guards run in a fixed order: killer, quest checks, zombie class, then the exact type. A
     * death that fails any guard leaves progress untouched.
     */
    @QuestCategory(value = "killQuest", titleColor = QUEST_COLOR)
    @QuestProgress(targetInt = PLAGUEBRINGERS_RITE_TARGET, currentInt = 0,
            targetString = PLAGUEBRINGERS_RITE_STRING, IntxInt_String = true)
    @SubscribeEvent
    public static void plaguebringersRite(LivingDeathEvent event) {
        // Deaths whose source does not resolve to a Player, such as environmental deaths, are
        // ignored here.
        if (!(event.getSource().m_7639_() instanceof Player player)) return;

        if (!FamiliarDataFactory.zInitializePreemptiveQuestChecks(player, QUEST_NAME)) return;

        // This class test also accepts Zombie subclasses, which the exact-type test below then
        // filters out.
        if (!(event.getEntity() instanceof Zombie zombie)) {
            return;
        }
        // Only plain zombies count, not subtypes like husks or drowned
        if (zombie.m_6095_() != EntityType.f_20501_) {
            return;
        }

        // Adds one step capped at the target; updated is false when nothing was recorded, and then
        // the per-kill burst is skipped.
        boolean updated = FamiliarDataFactory.zTRACKER_NoCompletion(player, QUEST_NAME, 1, PLAGUEBRINGERS_RITE_TARGET);
        if (updated) {
            ServerLevel serverLevel = MethodCreationFactory.getServerLevel(player);
            if (serverLevel != null) {
                // The burst is centred on the victim's position offset by (0, 1, 0).
                EffectCreationFactory.createParticleExplosion(
                        serverLevel,
                        zombie.m_20182_().m_82520_(0.0, 1.0, 0.0),
                        ParticleTypes.f_123746_,
                        KILL_PARTICLE_COUNT
                );
            }
        }

        // Read fresh after the update: the ninth kill leaves 9 and returns here, while the tenth
        // reaches 10 and goes on. Later kills that find progress already at 10 go on as well.
        int currentProgress = FamiliarDataFactory.getHighestQuestProgress(player, QUEST_NAME);
        if (currentProgress < PLAGUEBRINGERS_RITE_TARGET) {
            return;
        }

        // Fetched again because the earlier lookup is scoped to the update branch; the completion
        // path needs its own null check.
        ServerLevel serverLevel = MethodCreationFactory.getServerLevel(player);
        if (serverLevel != null) {
            EffectCreationFactory.createParticleExplosion(
                    serverLevel,
                    zombie.m_20182_().m_82520_(0.0, 1.0, 0.0),
                    ParticleTypes.f_123745_,
                    RITUAL_PARTICLE_COUNT
            );
        }

        // Spawn a fresh zombie at the killed one's position to become the familiar
        Zombie newZombie = EntityType.f_20501_.m_20615_(player.f_19853_);
        // If the type yields no entity, the method ends after the ritual particles and the helper
        // is never called.
        if (newZombie == null) {
            return;
        }

        newZombie.m_6034_(zombie.m_20185_(), zombie.m_20186_(), zombie.m_20189_());
        player.f_19853_.m_7967_(newZombie);

        // The helper receives newZombie, not the dying victim, together with the quest name and
        // target so it can check progress itself.
        RitualCreationUtil.checkProgressAndtransformCreatedEntity(
                player,
                newZombie,
                QUEST_NAME,
                PLAGUEBRINGERS_RITE_TARGET,
                "RitualZombie",
                FAMILIAR_ID,
                ParticleTypes.f_123746_,
                SoundEvents.f_12598_,
                CUSTOM_MESSAGE
        );
    }

    /**
     * The potionEffect id matches UNDEAD_MIGHT's registered name; after the ability checks the
     * effect is applied with duration Integer.MAX_VALUE, amplifier 0 and display on.
     */
    @AbilityCategory(value = "potion", potionEffect = "minecraftfamiliarspack:undead_might")
    @AbilityFormat(targetString = UNDEAD_MIGHT_STRING, color = UNDEAD_MIGHT_COLOR)
    public static void undeadMight(Player player) {
        if (!FamiliarDataFactory.zInitializePreemptiveAbilityChecks(player, "undeadMight")) return;

        EffectCreationFactory.applyPotionEffect(player, UNDEAD_MIGHT.get(), EFFECT_DURATION,
                EFFECT_AMPLIFIER, false, SHOW_EFFECTS);
    }
}
