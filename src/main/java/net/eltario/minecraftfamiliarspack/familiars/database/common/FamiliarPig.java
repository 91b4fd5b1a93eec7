package net.eltario.minecraftfamiliarspack.familiars.database.common;

import java.util.List;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.Pig;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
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
import net.eltario.minecraftfamiliarspack.effect.familiar.common.HeartyAppetiteEffect;
import net.eltario.minecraftfamiliarspack.entity.ModEntityTypes;
import net.eltario.minecraftfamiliarspack.familiars.helper.RitualCreationUtil;
import net.eltario.minecraftfamiliarspack.familiars.helper.RitualEntityHelper;

/**
 * Defines the pig familiar: registration data, the potion effect its ability grants, and a quest
 * counting burning pigs killed by a player, which spawns a ritual pig once the target is reached.
 */
@Mod.EventBusSubscriber(modid = "minecraftfamiliarspack")
public class FamiliarPig {

    /**
     * Posts the registration event on the mod event bus, so this must be called while that bus is
     * still accepting registrations.
     */
    public static void register() {
        FMLJavaModLoadingContext.get().getModEventBus().post(new RegisterFamiliarEvent(
            new ResourceLocation("minecraftfamiliarspack", "familiar_pig"),
            ModEntityTypes.FAMILIAR_PIG_ENTITY,
            "Porkwell, the Earthly Guardian",
            FamiliarRarity.COMMON,
            28.0f,
            30,
            "Minecraft Pack",
            List.of(new ResourceLocation("minecraftfamiliarspack", "textures/entity/familiars/familiar_pig.png")),
            "familiar.minecraftfamiliarspack.FamiliarPig.description"
        ));
    }



    // Effect for Abilities
    public static final RegistryObject<MobEffect> HEARTY_APPETITE_EFFECT = ModEffects.MOB_EFFECTS.register("hearty_appetite",
            () -> new HeartyAppetiteEffect(
                    MobEffectCategory.BENEFICIAL,
                    0xF39C12, // Golden Orange color - The potion's tint color
                    new ResourceLocation("minecraftfamiliarspack", "textures/mob_effect/hearty_appetite.png"), // Icon texture
                    15965202 // The glow color of the inventory icon
            )
    );


    // ============================================
    // QUEST CONFIGURATION CONSTANTS
    // ============================================
    private static final String BACON_INFERNO_STRING = "Burning Pigs";                                                                                      // The quest display name
    /**
     * Passed into the quest annotation, so it has to stay a compile-time constant.
     */
    private static final int QUEST_COLOR = 0xFFC0CB;                                                                                                        // Pink - Quest title color
    /**
     * Read by both the annotation and the runtime checks, so the displayed target and the real
     * target can't drift apart.
     */
    private static final int BACON_INFERNO_TARGET = 10;                                                                                                     // Kill 10 burning pigs to complete
    /**
     * This same string is handed to every data factory call and to the ritual helper, so renaming
     * it in only one place splits the stored progress.
     */
    private static final String QUEST_NAME = "baconInferno";                                                                                                // Quest ID (methods must use same name or you gonna have a bad time)
    /**
     * Must match the id posted in register(), since progress is read back by this id.
     */
    private static final ResourceLocation FAMILIAR_ID = new ResourceLocation("minecraftfamiliarspack", "familiar_pig");  // Familiar ID for ritual
    private static final String CUSTOM_MESSAGE = "{Name} blazes in, born of fire and feast!";                                                               // Ritual completion message

    // ============================================
    // VISUAL/AUDIO CONFIGURATION
    // ============================================
    private static final int PROGRESS_PARTICLE_COUNT = 12;  // Particles per kill
    private static final int FINAL_PARTICLE_COUNT = 25;     // Final completion burst

    // ============================================
    // ABILITY CONFIGURATION CONSTANTS
    // ============================================
    private static final String HEARTY_APPETITE_STRING = "Health Boost I";     // The ability display name
    private static final int HEARTY_APPETITE_COLOR = 0xFFC0CB;                 // Pink - Ability color


    /**
     * Runs on every living death on the server, so the cheap type checks come before the quest
     * data lookup.
     */
    @QuestCategory(value = "killQuest", titleColor = QUEST_COLOR)
    @QuestProgress(targetInt = BACON_INFERNO_TARGET, currentInt = 0, targetString = BACON_INFERNO_STRING, IntxInt_String = true)
    @SubscribeEvent
    public static void baconInferno(LivingDeathEvent event) {
        // Only counts kills made by a player
        var quest = event.getSource().m_7639_();
        // Indirect kills, such as an arrow fired by a player, still count because the source's
        // entity is checked, not the direct damage dealer.
        if (!(quest instanceof Player player)) return;

        // filters any entity that are not a pig (Saves performance)
        if (!(event.getEntity() instanceof Pig killedPig)) return;

        // Preemptive checks, ensures quest data is initialized and familiar is summoned
        if (!FamiliarDataFactory.zInitializePreemptiveQuestChecks(player, QUEST_NAME)) return;

        // Check if pig was on fire
        if (!killedPig.m_6060_()) return;

        // Update progress
        boolean progressUpdated = FamiliarDataFactory.zTRACKER_NoCompletion(player, QUEST_NAME, 1, BACON_INFERNO_TARGET);

        // Play feedback effects on progress
        ServerLevel level = MethodCreationFactory.getServerLevel(player);
        // Progress effects play only when the tracker reports a change, so kills after completion
        // stay silent.
        if (level != null && progressUpdated) {
            // The first burst sits half a block above the pig's feet, and the second one below
            // sits a block up, so the two layers don't overlap.
            EffectCreationFactory.createParticleExplosion(level, killedPig.m_20182_().m_82520_(0, 0.5, 0),
                    ParticleTypes.f_123744_, PROGRESS_PARTICLE_COUNT);
            EffectCreationFactory.createParticleExplosion(level, killedPig.m_20182_().m_82520_(0, 1.0, 0),
                    ParticleTypes.f_123762_, 8);
            // Sound is played through the player helper, not at the pig's position.
            MethodCreationFactory.playSound(player, SoundEvents.f_11937_, 0.4f, 1.2f);
        }

        // Only handle ritual creation when we actually did something
        if (progressUpdated) {
            // Check current progress and if ritual already exists
            int currentProgress = FamiliarDataFactory.getQuestProgress(player.m_142081_(), FAMILIAR_ID, QUEST_NAME);

            // The ritual is only spawned when no ritual pig is already tracked for this player, so
            // further burning kills past the target never spawn a second one. The null level check
            // also skips the spawn entirely, not just the effects.
            if (currentProgress >= BACON_INFERNO_TARGET &&
                    RitualEntityHelper.getRitualEntityUUID(player, "RitualPig") == null && level != null) {

                // Trigger epic ritual creation effect
                EffectCreationFactory.createExpandingWave(level, killedPig.m_20182_().m_82520_(0, 0.5, 0),
                        ParticleTypes.f_123744_, 0.5f, 2.5f, 8, 0.2f);
                // This finale is layered on the expanding wave above it: a ring of radius 0.5 that
                // grows to 2.5.
                EffectCreationFactory.createParticleExplosion(level, killedPig.m_20182_(),
                        ParticleTypes.f_123744_, FINAL_PARTICLE_COUNT);
                // Two sounds are stacked, a louder base at normal pitch and a quieter one at 1.5
                // pitch.
                MethodCreationFactory.playSound(player, SoundEvents.f_11936_, 0.8f, 1.0f);
                MethodCreationFactory.playSound(player, SoundEvents.f_11913_, 0.4f, 1.5f);

                // Create ritual pig at the killed pig's location
                Pig ritualPig = EntityType.f_20510_.m_20615_(player.f_19853_);
                // The entity factory can return null, so the spawn and the tracking call are
                // skipped together rather than tracking an entity that was never added.
                if (ritualPig != null) {
                    // The ritual pig takes the dead pig's exact coordinates, so the transformation
                    // happens where the kill was.
                    ritualPig.m_6034_(killedPig.m_20185_(), killedPig.m_20186_(), killedPig.m_20189_());
                    // The pig is added to the world before it is handed to the ritual helper,
                    // which tracks and transforms an entity that already exists.
                    player.f_19853_.m_7967_(ritualPig);

                    // Replace created entity with completion message
                    RitualCreationUtil.checkProgressAndtransformCreatedEntity(
                            player,                    // Player who owns the ritual
                            ritualPig,                 // The created Pig to track and transform
                            QUEST_NAME,           // Quest ID for state management
                            BACON_INFERNO_TARGET,     // Target for completion
                            "RitualPig",             // Key for ritual tracking
                            FAMILIAR_ID,           // Familiar for completion particles
                            ParticleTypes.f_123744_,   // Particles for completion message
                            SoundEvents.f_12233_, // Completion sound
                            CUSTOM_MESSAGE            // Custom message ("{Name} blazes in, born of fire and feast!")
                    );
                }
            }
        }
    }

    /**
     * The potionEffect id must match the name registered for HEARTY_APPETITE_EFFECT.
     */
    @AbilityCategory(value = "potion", potionEffect = "minecraftfamiliarspack:hearty_appetite")
    @AbilityFormat(targetString = HEARTY_APPETITE_STRING, color = HEARTY_APPETITE_COLOR, targetInt = 3, stringFirst = true)
    public static void heartyAppetite(Player player) {

        // Preemptive checks, ensures ability data is initialized, familiar is summoned and is not on cooldown
        if (!FamiliarDataFactory.zInitializePreemptiveAbilityChecks(player, "heartyAppetite")) return;

        // Apply health boost effect, no particles but shows the icon
        EffectCreationFactory.applyPotionEffect(player, HEARTY_APPETITE_EFFECT.get(),
                Integer.MAX_VALUE,  // Infinite duration
                0, // Level 1 (amplifier 0)
                false,// No showing the particles
                true //Showing the icon in the inventory
        );
    }
}
