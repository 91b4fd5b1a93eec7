// Stand-in for the familiars API (the mod that loads this one): rarity tiers of a familiar.
package net.eltario.familiarsreimaginedapi.familiars.util.enums;

public enum FamiliarRarity {
    COMMON, UNCOMMON, RARE, EPIC, LEGENDARY, MYTHIC, UNIQUE
}
