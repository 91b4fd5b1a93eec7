/*
 * Turns a mob into a player's ritual familiar once that player's quest progress reaches a target,
 * with one entry point for each way the mob is picked: closest match in a list, interacted with,
 * newly spawned, created, or transformed one tick later. Every entry point reads progress from
 * QuestConstructors and requires that RitualEntityHelper has no ritual UUID for the player under
 * ritualEntityKey. It then builds the colored overhead name and a message with its {Name} token
 * filled in, and passes both to RitualEntityHelper.transformToRitualEntity. Overloads without a
 * message fall back to the default templates, and the class holds no state beyond these constants.
 */
package net.eltario.familiarsminecraftpack.familiars.helper.ritual;

import java.util.List;
import java.util.function.Predicate;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.TickTask;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.eltario.factory.MethodCreationFactory;
import net.eltario.familiarsreimaginedapi.familiars.constructors.QuestConstructors;

/**
 * General utility class for ritual creation and template usage
 * Replaces the {Name} placeholder in ritual messages with the familiar name
 */
public class RitualCreationUtil {

    /**
     * Custom messages must use this exact, case-sensitive token; a template written with {name} is
     * passed through unchanged.
     */
    public static final String FAMILIAR_NAME_PLACEHOLDER = "{Name}";
    /**
     * Default templates for the message-less overloads: the appear text serves the closest and
     * interacted variants, and the reborn text serves the spawned variant.
     */
    private static final String DEFAULT_APPEAR_MESSAGE = FAMILIAR_NAME_PLACEHOLDER + " has appeared!";
    private static final String DEFAULT_REBORN_MESSAGE = FAMILIAR_NAME_PLACEHOLDER + " has been reborn!";
    private static final String DEFAULT_OFFERING_MESSAGE = FAMILIAR_NAME_PLACEHOLDER + " accepts your offering!";

    /**
     * Gets the colored familiar name from entity type
     * @param familiarId ResourceLocation of the familiar entity type
     * @return Colored familiar name for message display
     */
    public static String getFamiliarNameForMessage(ResourceLocation familiarId) {
        return RitualEntityHelper.getColoredFamiliarName(familiarId);
    }

    /**
     * Formats a message by replacing {Name} placeholder with the actual familiar name
     * @param message The message template containing {Name} placeholder
     * @param familiarId ResourceLocation of the familiar entity type
     * @return Formatted message with familiar name inserted
     */
    public static String formatFamiliarMessage(String message, ResourceLocation familiarId) {
        String familiarName = getFamiliarNameForMessage(familiarId);
        // String.replace swaps every literal occurrence, so with the name Wolf the template
        // "{Name} has appeared!" becomes "Wolf has appeared!"; a template without the token comes
        // back unchanged, and a null message throws NullPointerException.
        return message.replace(FAMILIAR_NAME_PLACEHOLDER, familiarName);
    }

    /**
     * Once quest progress is reached and no ritual entity exists yet, transforms the closest matching entity
     */
    public static <T extends Mob> void checkProgressAndTransformClosestEntity(
            Player player,
            String questName,
            int targetProgress,
            List<T> entityList,
            Predicate<T> entityCondition,
            String ritualEntityKey,
            ResourceLocation familiarId,
            ParticleOptions spawnParticles,
            SoundEvent spawnSound,
            String appearanceMessage) {

        // Progress is read fresh on every call, and nothing here records a miss, so calling again
        // on a later event simply repeats the check.
        int progress = QuestConstructors.getQuestProgressForActions(player, questName);

        // Uses >=, so with targetProgress 3 a progress of 3 or 5 proceeds while 2 does nothing; a
        // non-null UUID under the key means the player already has a ritual entity recorded and
        // blocks a second transform.
        if (progress >= targetProgress &&
                RitualEntityHelper.getRitualEntityUUID(player, ritualEntityKey) == null) {

            // If findClosestEntity returns null, the block below is skipped and nothing changes,
            // leaving a later call free to try again.
            T closestEntity = MethodCreationFactory.findClosestEntity(player, entityList, entityCondition);

            if (closestEntity != null) {
                // The overhead label is the bare colored name, while finalMessage embeds that same
                // name into the template.
                String overheadName = getFamiliarNameForMessage(familiarId);
                String finalMessage = formatFamiliarMessage(appearanceMessage, familiarId);

                // Store familiar id and raw message in the entity's NBT
                closestEntity.getPersistentData().m_128359_("FamiliarId", familiarId.toString());
                // Only this variant writes these two keys; the message stored is the raw template
                // with {Name} still in it, not finalMessage, and familiarId is kept in its
                // toString form.
                closestEntity.getPersistentData().m_128359_("RitualMessage", appearanceMessage);

                // The tags are written before this call, so they are already on the entity when
                // the transformation runs.
                RitualEntityHelper.transformToRitualEntity(
                        player, closestEntity, ritualEntityKey, overheadName, finalMessage,
                        spawnParticles, spawnSound, true,
                        questName, targetProgress);
            }
        }
    }

    // Convenience overload without custom message
    public static <T extends Mob> void checkProgressAndTransformClosestEntity(
            Player player, String questName, int targetProgress, List<T> entityList,
            Predicate<T> entityCondition, String ritualEntityKey,
            ResourceLocation familiarId, ParticleOptions spawnParticles, SoundEvent spawnSound) {
        // Delegates with DEFAULT_APPEAR_MESSAGE; the checks and effects are those of the full
        // overload above.
        checkProgressAndTransformClosestEntity(player, questName, targetProgress, entityList,
                entityCondition, ritualEntityKey, familiarId, spawnParticles, spawnSound,
                DEFAULT_APPEAR_MESSAGE);
    }

    /**
     * Once quest progress is reached and no ritual entity exists yet, transforms the interacted entity
     */
    public static <T extends Mob> void checkProgressAndtransformInteractedEntity(
            Player player,
            T targetEntity,
            String questName,
            int targetProgress,
            String ritualEntityKey,
            ResourceLocation familiarId,
            ParticleOptions spawnParticles,
            SoundEvent spawnSound,
            String appearanceMessage) {

        int progress = QuestConstructors.getQuestProgressForActions(player, questName);

        // Same gate as the closest-entity variant, but the caller picks the mob, so targetEntity
        // is passed on without a null check or condition test, and nothing is written to its
        // persistent data.
        if (progress >= targetProgress &&
                RitualEntityHelper.getRitualEntityUUID(player, ritualEntityKey) == null) {

            String overheadName = getFamiliarNameForMessage(familiarId);
            String finalMessage = formatFamiliarMessage(appearanceMessage, familiarId);

            RitualEntityHelper.transformToRitualEntity(
                    player, targetEntity, ritualEntityKey, overheadName, finalMessage,
                    spawnParticles, spawnSound, true,
                    questName, targetProgress);
        }
    }

    // Convenience overload without custom message
    public static <T extends Mob> void checkProgressAndtransformInteractedEntity(
            Player player, T targetEntity, String questName, int targetProgress,
            String ritualEntityKey, ResourceLocation familiarId, ParticleOptions spawnParticles,
            SoundEvent spawnSound) {
        // Delegates with DEFAULT_APPEAR_MESSAGE.
        checkProgressAndtransformInteractedEntity(player, targetEntity, questName, targetProgress,
                ritualEntityKey, familiarId, spawnParticles, spawnSound,
                DEFAULT_APPEAR_MESSAGE);
    }

    /**
     * Once quest progress is reached and no ritual entity exists yet, transforms the newly spawned baby entity
     */
    public static <T extends Mob> void checkProgressAndtransformSpawnedEntity(
            Player player,
            T babyEntity,
            String questName,
            int targetProgress,
            String ritualEntityKey,
            ResourceLocation familiarId,
            ParticleOptions spawnParticles,
            SoundEvent spawnSound,
            String rebornMessage) {

        int progress = QuestConstructors.getQuestProgressForActions(player, questName);

        // Same flow as the interacted variant; only the default template differs, since the
        // overload below supplies the reborn text.
        if (progress >= targetProgress &&
                RitualEntityHelper.getRitualEntityUUID(player, ritualEntityKey) == null) {

            String overheadName = getFamiliarNameForMessage(familiarId);
            String finalMessage = formatFamiliarMessage(rebornMessage, familiarId);

            RitualEntityHelper.transformToRitualEntity(
                    player, babyEntity, ritualEntityKey, overheadName, finalMessage,
                    spawnParticles, spawnSound, true,
                    questName, targetProgress);
        }
    }

    // Convenience overload without custom message
    public static <T extends Mob> void checkProgressAndtransformSpawnedEntity(
            Player player, T babyEntity, String questName, int targetProgress,
            String ritualEntityKey, ResourceLocation familiarId, ParticleOptions spawnParticles,
            SoundEvent spawnSound) {
        // Delegates with DEFAULT_REBORN_MESSAGE.
        checkProgressAndtransformSpawnedEntity(player, babyEntity, questName, targetProgress,
                ritualEntityKey, familiarId, spawnParticles, spawnSound,
                DEFAULT_REBORN_MESSAGE);
    }

    /**
     * Once quest progress is reached and no ritual entity exists yet, transforms the entity one tick later
     */
    public static <T extends Mob> void checkProgressAndscheduleDelayedTransformation(
            Player player,
            T targetEntity,
            String questName,
            int targetProgress,
            String ritualEntityKey,
            ResourceLocation familiarId,
            ParticleOptions spawnParticles,
            SoundEvent spawnSound,
            String appearanceMessage) {

        int progress = QuestConstructors.getQuestProgressForActions(player, questName);

        // The gate is evaluated now, when the task is scheduled; the task below does not re-check
        // progress or the ritual UUID before transforming.
        if (progress >= targetProgress &&
                RitualEntityHelper.getRitualEntityUUID(player, ritualEntityKey) == null) {

            // Wraps the work in a TickTask built with tick value 1 and hands it to m_6937_ on the
            // object from player.f_19853_.m_142572_(); the lambda captures player and targetEntity
            // and uses them as they are when it runs.
            player.f_19853_.m_142572_().m_6937_(new TickTask(1, () -> {
                // The name and message are built inside the task, so they are computed only when
                // it runs, not at scheduling time.
                String overheadName = getFamiliarNameForMessage(familiarId);
                String finalMessage = formatFamiliarMessage(appearanceMessage, familiarId);

                RitualEntityHelper.transformToRitualEntity(
                        player, targetEntity, ritualEntityKey, overheadName, finalMessage,
                        spawnParticles, spawnSound, true,
                        questName, targetProgress);
            }));
        }
    }

    /**
     * Once quest progress is reached and no ritual entity exists yet, transforms the created entity
     */
    public static <T extends Mob> void checkProgressAndtransformCreatedEntity(
            Player player,
            T createdEntity,
            String questName,
            int targetProgress,
            String ritualEntityKey,
            ResourceLocation familiarId,
            ParticleOptions spawnParticles,
            SoundEvent spawnSound,
            String offeringMessage) {

        int progress = QuestConstructors.getQuestProgressForActions(player, questName);

        // This variant has no message-less overload, so callers always pass offeringMessage, for
        // example a template such as "{Name} accepts your offering!".
        if (progress >= targetProgress &&
                RitualEntityHelper.getRitualEntityUUID(player, ritualEntityKey) == null) {

            String overheadName = getFamiliarNameForMessage(familiarId);
            String finalMessage = formatFamiliarMessage(offeringMessage, familiarId);

            // As in the other direct variants, createdEntity goes straight to the transformation
            // with no null check and no persistent data written here.
            RitualEntityHelper.transformToRitualEntity(
                    player, createdEntity, ritualEntityKey, overheadName, finalMessage,
                    spawnParticles, spawnSound, true,
                    questName, targetProgress);
        }
    }
}
