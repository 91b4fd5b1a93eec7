// Stand-in for the familiars API (the mod that loads this one): the registry of every familiar (its RegisterFamiliarEvent data, and the quests and abilities read from its class), skins per player, and lookups on players' summoned familiars.
package net.eltario.familiarsreimaginedapi.familiars.api;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.registries.RegistryObject;
import net.eltario.familiarsreimaginedapi.familiars.handler.FamiliarSummonHandler;
import net.eltario.familiarsreimaginedapi.familiars.unlock.FamiliarUnlockManager;
import net.eltario.familiarsreimaginedapi.familiars.util.enums.FamiliarRarity;

public class FamiliarRegistryAPI {
    private static final Map<ResourceLocation, FamiliarData> FAMILIARS = new LinkedHashMap<>();
    /** Player -> familiar -> index into the familiar's texture list. */
    private static final Map<UUID, Map<ResourceLocation, Integer>> SELECTED_SKINS = new HashMap<>();

    /** Keeps (or replaces) the familiar described by the event. */
    public static synchronized FamiliarData registerFamiliar(RegisterFamiliarEvent event, String modId) {
        FamiliarData old = FAMILIARS.get(event.getFamiliarId());
        FamiliarData data = new FamiliarData(event, modId);
        if (old != null) {
            data.quests.addAll(old.quests);
            data.abilities.addAll(old.abilities);
        }
        FAMILIARS.put(event.getFamiliarId(), data);
        return data;
    }

    public static synchronized FamiliarData getGlobalFamiliarData(ResourceLocation familiarId) {
        return FAMILIARS.get(familiarId);
    }

    public static String getGlobalFamiliarDisplayName(ResourceLocation familiarId) {
        FamiliarData data = getGlobalFamiliarData(familiarId);
        return data == null ? familiarId.toString() : data.getDisplayName();
    }

    public static synchronized Collection<FamiliarData> getAllFamiliars() {
        return Collections.unmodifiableCollection(new ArrayList<>(FAMILIARS.values()));
    }

    /** The skin texture the owner chose for this familiar; null when none was chosen (the renderer then uses its default). */
    public static synchronized ResourceLocation getCurrentSkin(UUID ownerUUID, ResourceLocation familiarId) {
        if (ownerUUID == null || familiarId == null) return null;
        Map<ResourceLocation, Integer> skins = SELECTED_SKINS.get(ownerUUID);
        FamiliarData data = FAMILIARS.get(familiarId);
        if (skins == null || data == null) return null;
        Integer index = skins.get(familiarId);
        if (index == null || index < 0 || index >= data.getTextures().size()) return null;
        return data.getTextures().get(index);
    }

    /** Chooses the owner's skin: an index into the familiar's registered texture list (-1 clears it). */
    public static synchronized void setCurrentSkin(UUID ownerUUID, ResourceLocation familiarId, int textureIndex) {
        Map<ResourceLocation, Integer> skins = SELECTED_SKINS.computeIfAbsent(ownerUUID, k -> new HashMap<>());
        if (textureIndex < 0) {
            skins.remove(familiarId);
        } else {
            skins.put(familiarId, textureIndex);
        }
    }

    /**
     * Host hook: adds a skin texture to a registered familiar's texture list, as a skin pack
     * does; returns its index for {@link #setCurrentSkin}, or -1 when the familiar is unknown.
     */
    public static synchronized int addSkin(ResourceLocation familiarId, ResourceLocation texture) {
        FamiliarData data = FAMILIARS.get(familiarId);
        if (data == null) return -1;
        if (!data.textures.contains(texture)) {
            data.textures.add(texture);
        }
        return data.textures.indexOf(texture);
    }

    public static void unlockFamiliar(UUID playerId, ResourceLocation familiarId) {
        FamiliarUnlockManager.getInstance().unlockFamiliar(playerId, familiarId);
    }

    /** The player's summoned familiar entity when it is of the given class, else null. */
    public static LivingEntity getSpecificFamiliarEntity(UUID playerId, Class<?> entityClass) {
        LivingEntity familiar = FamiliarSummonHandler.getSummonedFamiliar(playerId);
        if (familiar != null && entityClass.isInstance(familiar)) {
            return familiar;
        }
        return null;
    }

    /** One quest method of a familiar class, with what its annotations say. */
    public static class QuestData {
        public final ResourceLocation familiarId;
        public final String name;
        public final Method method;
        public final String category;
        public final boolean manualCompletion;
        public final int target;
        public final int startValue;
        public final boolean unlocksFamiliar;
        public final int unlocksSlot;
        /** False when the slot this quest unlocks stays locked until the quest is done. */
        public final boolean slotUnlockedByDefault;

        public QuestData(ResourceLocation familiarId, String name, Method method, String category,
                         boolean manualCompletion, int target, int startValue, boolean unlocksFamiliar, int unlocksSlot,
                         boolean slotUnlockedByDefault) {
            this.familiarId = familiarId;
            this.name = name;
            this.method = method;
            this.category = category;
            this.manualCompletion = manualCompletion;
            this.target = target;
            this.startValue = startValue;
            this.unlocksFamiliar = unlocksFamiliar;
            this.unlocksSlot = unlocksSlot;
            this.slotUnlockedByDefault = slotUnlockedByDefault;
        }

        /** Item quests: their method returns the set of items that count. */
        public boolean isItemQuest() {
            return method != null && method.getParameterCount() == 0 && java.util.Set.class.isAssignableFrom(method.getReturnType());
        }

        @Override
        public String toString() {
            return familiarId + "/" + name + "(" + category + ", target " + target + ")";
        }
    }

    /** One ability method of a familiar class, with what its annotations say. */
    public static class AbilityData {
        public final ResourceLocation familiarId;
        public final String name;
        public final Method method;
        public final String category;
        public final String potionEffect;
        public final int amplifier;
        public final int cooldown;
        public final boolean ticking;
        public final int slot;
        public final boolean slotUnlockedByDefault;
        public final int color;

        public AbilityData(ResourceLocation familiarId, String name, Method method, String category, String potionEffect,
                           int amplifier, int cooldown, boolean ticking, int slot, boolean slotUnlockedByDefault, int color) {
            this.familiarId = familiarId;
            this.name = name;
            this.method = method;
            this.category = category;
            this.potionEffect = potionEffect;
            this.amplifier = amplifier;
            this.cooldown = cooldown;
            this.ticking = ticking;
            this.slot = slot;
            this.slotUnlockedByDefault = slotUnlockedByDefault;
            this.color = color;
        }

        /** The API can call it itself when it takes just the player. */
        public boolean takesPlayer() {
            return method != null && method.getParameterCount() == 1
                    && method.getParameterTypes()[0].isAssignableFrom(net.minecraft.server.level.ServerPlayer.class);
        }

        @Override
        public String toString() {
            return familiarId + "/" + name + "(" + category + (potionEffect.isEmpty() ? "" : " " + potionEffect) + ", slot " + slot + ")";
        }
    }

    /** Everything known about one familiar. */
    public static class FamiliarData {
        private final ResourceLocation id;
        private final RegistryObject<? extends EntityType<?>> entityType;
        private final String displayName;
        private final FamiliarRarity rarity;
        private final List<ResourceLocation> textures;
        private final String modId;
        final List<QuestData> quests = new ArrayList<>();
        final List<AbilityData> abilities = new ArrayList<>();

        FamiliarData(RegisterFamiliarEvent event, String modId) {
            this.id = event.getFamiliarId();
            this.entityType = event.getEntityType();
            this.displayName = event.getDisplayName();
            this.rarity = event.getRarity();
            this.textures = new ArrayList<>(event.getTextures());
            this.modId = modId;
        }

        public ResourceLocation getId() {
            return id;
        }

        /** The registered entity type, or null while the entity registry has not filled it. */
        public EntityType<?> getEntityType() {
            if (entityType == null || !entityType.isPresent()) return null;
            return entityType.get();
        }

        public String getDisplayName() {
            return displayName;
        }

        public FamiliarRarity getRarity() {
            return rarity;
        }

        public List<ResourceLocation> getTextures() {
            return Collections.unmodifiableList(textures);
        }

        public String getModId() {
            return modId;
        }

        public synchronized List<QuestData> getQuests() {
            return Collections.unmodifiableList(new ArrayList<>(quests));
        }

        public synchronized List<AbilityData> getAbilities() {
            return Collections.unmodifiableList(new ArrayList<>(abilities));
        }

        public synchronized QuestData getQuest(String name) {
            for (QuestData quest : quests) {
                if (quest.name.equals(name)) return quest;
            }
            return null;
        }

        public synchronized AbilityData getAbility(String name) {
            for (AbilityData ability : abilities) {
                if (ability.name.equals(name)) return ability;
            }
            return null;
        }

        @Override
        public String toString() {
            return id + " \"" + displayName + "\" " + rarity + " quests=" + quests + " abilities=" + abilities;
        }
    }
}
