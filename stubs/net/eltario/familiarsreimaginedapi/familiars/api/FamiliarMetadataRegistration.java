// Stand-in for the familiars API (the mod that loads this one): reads a familiar class's annotated methods (quests and abilities: "both types") into the familiar registry.
package net.eltario.familiarsreimaginedapi.familiars.api;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.AbilityCategory;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.AbilityFormat;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.FamiliarsDefinition;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.LinkedAbilities;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.QuestCategory;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.QuestProgress;
import net.eltario.familiarsreimaginedapi.familiars.util.helper.FamiliarsModLogger;

public class FamiliarMetadataRegistration {
    private static final Set<Class<?>> SCANNED = new LinkedHashSet<>();
    /** Familiars registered while each class's register() ran. */
    private static final Map<Class<?>, Set<ResourceLocation>> CLASS_FAMILIARS = new HashMap<>();
    /** Quests and abilities aimed at a familiar that is not registered yet (a shared method naming another familiar). */
    private static final Map<ResourceLocation, List<FamiliarRegistryAPI.QuestData>> PENDING_QUESTS = new HashMap<>();
    private static final Map<ResourceLocation, List<FamiliarRegistryAPI.AbilityData>> PENDING_ABILITIES = new HashMap<>();

    /** Reads the quest and ability methods of the class once; later calls for the same class do nothing. */
    public static synchronized void registerBothTypes(Class<?> familiarClass) {
        if (!SCANNED.add(familiarClass)) return;
        ResourceLocation classFamiliar = classFamiliarId(familiarClass);
        Method[] methods = familiarClass.getDeclaredMethods();
        // Declaration order is not kept by reflection; sort by name so the result does not vary.
        Arrays.sort(methods, Comparator.comparing(Method::getName));
        // A primed ability (named in another's @LinkedAbilities) takes the familiar and slot of the ability naming it.
        Map<String, FamiliarsDefinition[]> primedBy = new HashMap<>();
        for (Method method : methods) {
            LinkedAbilities linked = method.getAnnotation(LinkedAbilities.class);
            if (linked != null && !linked.primed().isEmpty()) {
                primedBy.put(linked.primed(), method.getAnnotationsByType(FamiliarsDefinition.class));
            }
        }
        for (Method method : methods) {
            QuestCategory quest = method.getAnnotation(QuestCategory.class);
            AbilityCategory ability = method.getAnnotation(AbilityCategory.class);
            if (quest == null && ability == null) continue;
            if (!Modifier.isStatic(method.getModifiers())) {
                FamiliarsModLogger.logWarning("Familiar method " + familiarClass.getName() + "." + method.getName() + " is not static; skipped");
                continue;
            }
            method.setAccessible(true);
            FamiliarsDefinition[] defs = method.getAnnotationsByType(FamiliarsDefinition.class);
            if (defs.length == 0) defs = primedBy.getOrDefault(method.getName(), defs);
            List<FamiliarsDefinition> targets = new ArrayList<>(Arrays.asList(defs));
            if (targets.isEmpty()) targets.add(null);
            for (FamiliarsDefinition def : targets) {
                ResourceLocation familiarId = def != null && !def.familiarID().isEmpty()
                        ? new ResourceLocation(def.familiarID()) : classFamiliar;
                if (familiarId == null) {
                    FamiliarsModLogger.logWarning("No familiar for " + familiarClass.getName() + "." + method.getName());
                    continue;
                }
                if (quest != null) {
                    QuestProgress progress = method.getAnnotation(QuestProgress.class);
                    addQuest(new FamiliarRegistryAPI.QuestData(familiarId, method.getName(), method, quest.value(),
                            quest.ManualCompletionCheckItemQuest(),
                            progress != null ? progress.targetInt() : 1,
                            progress != null ? progress.currentInt() : 0,
                            def != null && def.questUnlocksFamiliar(),
                            def != null ? def.questUnlocksSlot() : 0,
                            def == null || def.slotUnlockedByDefault()));
                }
                if (ability != null) {
                    AbilityFormat format = method.getAnnotation(AbilityFormat.class);
                    addAbility(new FamiliarRegistryAPI.AbilityData(familiarId, method.getName(), method, ability.value(),
                            ability.potionEffect(), ability.amplifier(), ability.cooldown(), ability.ticking(),
                            def != null ? def.abilitySlot() : 0,
                            def == null || def.slotUnlockedByDefault(),
                            format != null ? format.color() : 0xFFFFFF));
                }
            }
        }
    }

    /** The familiar a class stands for: its class-level familiarID, else the one its register() registered. */
    public static synchronized ResourceLocation classFamiliarId(Class<?> familiarClass) {
        FamiliarsDefinition def = familiarClass.getAnnotation(FamiliarsDefinition.class);
        if (def != null && !def.familiarID().isEmpty()) {
            return new ResourceLocation(def.familiarID());
        }
        Set<ResourceLocation> registered = CLASS_FAMILIARS.get(familiarClass);
        if (registered != null && !registered.isEmpty()) {
            return registered.iterator().next();
        }
        return null;
    }

    /** Called by the registration listener: the familiar came from this class's register(). */
    static synchronized void familiarRegistered(Class<?> sourceClass, FamiliarRegistryAPI.FamiliarData data) {
        if (sourceClass != null) {
            CLASS_FAMILIARS.computeIfAbsent(sourceClass, k -> new LinkedHashSet<>()).add(data.getId());
        }
        List<FamiliarRegistryAPI.QuestData> quests = PENDING_QUESTS.remove(data.getId());
        if (quests != null) quests.forEach(FamiliarMetadataRegistration::addQuest);
        List<FamiliarRegistryAPI.AbilityData> abilities = PENDING_ABILITIES.remove(data.getId());
        if (abilities != null) abilities.forEach(FamiliarMetadataRegistration::addAbility);
    }

    private static void addQuest(FamiliarRegistryAPI.QuestData quest) {
        FamiliarRegistryAPI.FamiliarData data = FamiliarRegistryAPI.getGlobalFamiliarData(quest.familiarId);
        if (data == null) {
            PENDING_QUESTS.computeIfAbsent(quest.familiarId, k -> new ArrayList<>()).add(quest);
            return;
        }
        synchronized (data) {
            data.quests.removeIf(q -> q.name.equals(quest.name));
            data.quests.add(quest);
        }
    }

    private static void addAbility(FamiliarRegistryAPI.AbilityData ability) {
        FamiliarRegistryAPI.FamiliarData data = FamiliarRegistryAPI.getGlobalFamiliarData(ability.familiarId);
        if (data == null) {
            PENDING_ABILITIES.computeIfAbsent(ability.familiarId, k -> new ArrayList<>()).add(ability);
            return;
        }
        synchronized (data) {
            data.abilities.removeIf(a -> a.name.equals(ability.name));
            data.abilities.add(ability);
        }
    }
}
