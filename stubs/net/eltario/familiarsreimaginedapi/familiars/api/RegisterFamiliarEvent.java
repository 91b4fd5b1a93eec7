// Stand-in for the familiars API (the mod that loads this one): posted on the mod bus by a familiar class's register(); the API's listener (FamiliarBatchRegistry) keeps the familiar.
package net.eltario.familiarsreimaginedapi.familiars.api;

import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.registries.RegistryObject;
import net.eltario.familiarsreimaginedapi.familiars.util.enums.FamiliarRarity;

public class RegisterFamiliarEvent extends Event {
    private final ResourceLocation familiarId;
    private final RegistryObject<? extends EntityType<?>> entityType;
    private final String displayName;
    private final FamiliarRarity rarity;
    private final List<ResourceLocation> textures;

    /** The menu scale and offset, pack name and description key are for the familiar menu, which nothing draws here. */
    public RegisterFamiliarEvent(ResourceLocation familiarId, RegistryObject<? extends EntityType<?>> entityType,
                                 String displayName, FamiliarRarity rarity, float menuScale, int menuYOffset,
                                 String packName, List<ResourceLocation> textures, String descriptionKey) {
        this.familiarId = familiarId;
        this.entityType = entityType;
        this.displayName = displayName;
        this.rarity = rarity;
        this.textures = textures == null ? List.of() : List.copyOf(textures);
    }

    public ResourceLocation getFamiliarId() {
        return familiarId;
    }

    public RegistryObject<? extends EntityType<?>> getEntityType() {
        return entityType;
    }

    public String getDisplayName() {
        return displayName;
    }

    public FamiliarRarity getRarity() {
        return rarity;
    }

    public List<ResourceLocation> getTextures() {
        return textures;
    }
}
