/*
 * Turns a mob into a named ritual familiar once quest progress allows it. Each entry point reads
 * the player's progress for questName. It stops if that progress is below targetProgress or if the
 * player already has a ritual entity stored under ritualEntityKey. Otherwise it builds a coloured
 * overhead name and a message with {Name} filled in, then hands both, with the particles, sound
 * and quest data, to RitualEntityHelper.transformToRitualEntity. The variants differ in how the
 * mob is chosen: the closest match from a list, an entity passed in, or one transformed a tick
 * later. Shorter overloads supply a default message.
 */
package net.eltario.familiarsminecraftpack.familiars.helper;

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

public class RitualCreationUtil {

    /**
     * This token is replaced by the coloured familiar name in every message; it is public so
     * callers can put it in their own custom messages.
     */
    public static final String FAMILIAR_NAME_PLACEHOLDER = "{Name}";

    /**
     * Default text for the shorter closest-entity and interacted-entity overloads.
     */
    private static final String DEFAULT_APPEAR_MESSAGE = FAMILIAR_NAME_PLACEHOLDER + " has appeared!";
    /**
     * Used only by the shorter spawned-entity overload.
     */
    private static final String DEFAULT_REBORN_MESSAGE = FAMILIAR_NAME_PLACEHOLDER + " has been reborn!";
    private static final String DEFAULT_OFFERING_MESSAGE = FAMILIAR_NAME_PLACEHOLDER + " accepts your offering!";
    
    public static String getFamiliarNameForMessage(ResourceLocation familiarId) {
        // The name comes from RitualEntityHelper, so the overhead label and the chat message show
        // the same coloured form.
        return net.eltario.familiarsminecraftpack.familiars.helper.RitualEntityHelper.getColoredFamiliarName(familiarId);
    }

    public static String formatFamiliarMessage(String message, ResourceLocation familiarId) {
        String familiarName = getFamiliarNameForMessage(familiarId);
        // String.replace swaps every occurrence of the token, so "{Name} has appeared!" becomes
        // the coloured name followed by " has appeared!". A message without the token comes back
        // unchanged.
        return message.replace(FAMILIAR_NAME_PLACEHOLDER, familiarName);
    }

    /**
     * Transform closest entity when progress is reached
     * Usage: RitualCreationUtil.checkProgressAndTransformClosestEntity(...)
     */
    public static <T extends Mob> void checkProgressAndTransformClosestEntity(
            Player player, String questName, int targetProgress, List<T> entityList,
            Predicate<T> entityCondition, String ritualEntityKey, ResourceLocation familiarId,
            ParticleOptions particles, SoundEvent sound, String customMessage) {

        int progress = QuestConstructors.getQuestProgressForActions(player, questName);
        // Progress must reach the target: with targetProgress 3, progress 2 returns here and
        // progress 3 or more continues.
        if (progress < targetProgress) return;

        // A non-null UUID under ritualEntityKey means this player already has that ritual entity,
        // so a second one is never created for the same key.
        if (net.eltario.familiarsminecraftpack.familiars.helper.RitualEntityHelper.getRitualEntityUUID(player, ritualEntityKey) != null) return;

        // findClosestEntity chooses among entityList using entityCondition and the result is cast
        // back to T; when nothing matches, the call ends with no effects.
        T closestEntity = (T) MethodCreationFactory.findClosestEntity(player, entityList, entityCondition);
        if (closestEntity == null) return;

        String overheadName = getFamiliarNameForMessage(familiarId);
        String finalMessage = formatFamiliarMessage(customMessage, familiarId);
        
        // Store familiar data in entity before transformation
        closestEntity.getPersistentData().m_128359_("FamiliarId", familiarId.toString());
        // Only this variant writes FamiliarId and RitualMessage into the mob before
        // transformation, and it stores the raw customMessage with its {Name} token rather than
        // the filled-in text.
        closestEntity.getPersistentData().m_128359_("RitualMessage", customMessage);

        net.eltario.familiarsminecraftpack.familiars.helper.RitualEntityHelper.transformToRitualEntity(
            player, closestEntity, ritualEntityKey, overheadName, finalMessage,
            particles, sound, true, questName, targetProgress);
    }

    /**
     * Overload that falls back to DEFAULT_APPEAR_MESSAGE.
     */
    public static <T extends Mob> void checkProgressAndTransformClosestEntity(
            Player player, String questName, int targetProgress, List<T> entityList,
            Predicate<T> entityCondition, String ritualEntityKey, ResourceLocation familiarId,
            ParticleOptions particles, SoundEvent sound) {
        checkProgressAndTransformClosestEntity(player, questName, targetProgress, entityList,
            entityCondition, ritualEntityKey, familiarId, particles, sound, DEFAULT_APPEAR_MESSAGE);
    }

    /**
     * Transform interacted entity when progress is reached
     * Usage: RitualCreationUtil.checkProgressAndtransformInteractedEntity(...)
     */
    public static <T extends Mob> void checkProgressAndtransformInteractedEntity(
            Player player, T targetEntity, String questName, int targetProgress,
            String ritualEntityKey, ResourceLocation familiarId, ParticleOptions particles,
            SoundEvent sound, String customMessage) {

        int progress = QuestConstructors.getQuestProgressForActions(player, questName);
        if (progress < targetProgress) return;

        if (net.eltario.familiarsminecraftpack.familiars.helper.RitualEntityHelper.getRitualEntityUUID(player, ritualEntityKey) != null) return;

        // Unlike the closest-entity variant, targetEntity is used as given, with no condition or
        // null check and nothing written into its persistent data.
        String overheadName = getFamiliarNameForMessage(familiarId);
        String finalMessage = formatFamiliarMessage(customMessage, familiarId);
        
        net.eltario.familiarsminecraftpack.familiars.helper.RitualEntityHelper.transformToRitualEntity(
            player, targetEntity, ritualEntityKey, overheadName, finalMessage,
            particles, sound, true, questName, targetProgress);
    }

    /**
     * Overload that falls back to DEFAULT_APPEAR_MESSAGE.
     */
    public static <T extends Mob> void checkProgressAndtransformInteractedEntity(
            Player player, T targetEntity, String questName, int targetProgress,
            String ritualEntityKey, ResourceLocation familiarId, ParticleOptions particles,
            SoundEvent sound) {
        checkProgressAndtransformInteractedEntity(player, targetEntity, questName, targetProgress,
            ritualEntityKey, familiarId, particles, sound, DEFAULT_APPEAR_MESSAGE);
    }

    /**
     * Transform spawned baby entity when progress is reached
     * Usage: RitualCreationUtil.checkProgressAndtransformSpawnedEntity(...)
     */
    public static <T extends Mob> void checkProgressAndtransformSpawnedEntity(
            Player player, T babyEntity, String questName, int targetProgress,
            String ritualEntityKey, ResourceLocation familiarId, ParticleOptions particles,
            SoundEvent sound, String customMessage) {

        int progress = QuestConstructors.getQuestProgressForActions(player, questName);
        if (progress < targetProgress) return;
        
        if (net.eltario.familiarsminecraftpack.familiars.helper.RitualEntityHelper.getRitualEntityUUID(player, ritualEntityKey) != null) return;
        
        String overheadName = getFamiliarNameForMessage(familiarId);
        String finalMessage = formatFamiliarMessage(customMessage, familiarId);
        
        // babyEntity goes straight to the helper with the same gate as the other variants; only
        // the default message differs.
        net.eltario.familiarsminecraftpack.familiars.helper.RitualEntityHelper.transformToRitualEntity(
            player, babyEntity, ritualEntityKey, overheadName, finalMessage,
            particles, sound, true, questName, targetProgress);
    }

    /**
     * Overload that falls back to DEFAULT_REBORN_MESSAGE.
     */
    public static <T extends Mob> void checkProgressAndtransformSpawnedEntity(
            Player player, T babyEntity, String questName, int targetProgress,
            String ritualEntityKey, ResourceLocation familiarId, ParticleOptions particles,
            SoundEvent sound) {
        checkProgressAndtransformSpawnedEntity(player, babyEntity, questName, targetProgress,
            ritualEntityKey, familiarId, particles, sound, DEFAULT_REBORN_MESSAGE);
    }

    /**
     * Transform with delayed transformation when progress is reached
     * Usage: RitualCreationUtil.checkProgressAndscheduleDelayedTransformation(...)
     */
    public static <T extends Mob> void checkProgressAndscheduleDelayedTransformation(
            Player player, T targetEntity, String questName, int targetProgress,
            String ritualEntityKey, ResourceLocation familiarId, ParticleOptions particles,
            SoundEvent sound, String customMessage) {
        
        int progress = QuestConstructors.getQuestProgressForActions(player, questName);
        if (progress < targetProgress) return;
        
        if (net.eltario.familiarsminecraftpack.familiars.helper.RitualEntityHelper.getRitualEntityUUID(player, ritualEntityKey) != null) return;
        
        // The progress and existing-entity checks run now. The name, message and transformation
        // run later, in a TickTask created with 1 and queued through m_142572_().m_6937_, using
        // the player and entity captured here.
        player.f_19853_.m_142572_().m_6937_(new TickTask(1, () -> {
            String overheadName = getFamiliarNameForMessage(familiarId);
            String finalMessage = formatFamiliarMessage(customMessage, familiarId);
            
            net.eltario.familiarsminecraftpack.familiars.helper.RitualEntityHelper.transformToRitualEntity(
                player, targetEntity, ritualEntityKey, overheadName, finalMessage,
                particles, sound, true, questName, targetProgress);
        }));
    }

    /**
     * Transform newly created entity when progress is reached  
     * Usage: RitualCreationUtil.checkProgressAndtransformCreatedEntity(...)
     */
    public static <T extends Mob> void checkProgressAndtransformCreatedEntity(
            Player player, T createdEntity, String questName, int targetProgress,
            String ritualEntityKey, ResourceLocation familiarId, ParticleOptions particles,
            SoundEvent sound, String customMessage) {
        
        int progress = QuestConstructors.getQuestProgressForActions(player, questName);
        if (progress < targetProgress) return;
        
        if (net.eltario.familiarsminecraftpack.familiars.helper.RitualEntityHelper.getRitualEntityUUID(player, ritualEntityKey) != null) return;
        
        String overheadName = getFamiliarNameForMessage(familiarId);
        String finalMessage = formatFamiliarMessage(customMessage, familiarId);
        
        // Same steps as the interacted-entity variant; this method has no shorter overload, so
        // callers must always pass customMessage.
        net.eltario.familiarsminecraftpack.familiars.helper.RitualEntityHelper.transformToRitualEntity(
            player, createdEntity, ritualEntityKey, overheadName, finalMessage,
            particles, sound, true, questName, targetProgress);
    }
}
