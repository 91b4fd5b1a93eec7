// Stand-in for the familiars API (the mod that loads this one): runs a summoned familiar's ability methods: potion abilities put their effect on the player, ticking ones run every player tick, hotkey and ultimate ones run when used (then cool down).
package net.eltario.familiarsreimaginedapi.familiars.handler;

import java.lang.reflect.InvocationTargetException;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.registries.ForgeRegistries;
import net.eltario.factory.CooldownFactory;
import net.eltario.familiarsreimaginedapi.familiars.api.FamiliarRegistryAPI;
import net.eltario.familiarsreimaginedapi.familiars.unlock.FamiliarUnlockManager;
import net.eltario.familiarsreimaginedapi.familiars.util.helper.FamiliarAdminMode;
import net.eltario.familiarsreimaginedapi.familiars.util.helper.FamiliarsModLogger;

public class FamiliarAbilityRunner {
    /** How often (ticks) a non-ticking potion ability's effect is put back when it went missing. */
    public static final int POTION_REFRESH_INTERVAL = 20;

    public static boolean isPotion(FamiliarRegistryAPI.AbilityData ability) {
        return "potion".equals(ability.category) && !ability.potionEffect.isEmpty();
    }

    public static boolean isTicking(FamiliarRegistryAPI.AbilityData ability) {
        return ability.ticking || "ticking".equals(ability.category);
    }

    /** The slot of the ability is open for this player (admin mode opens every slot). */
    public static boolean isUsable(Player player, FamiliarRegistryAPI.AbilityData ability) {
        return FamiliarAdminMode.isAdminMode()
                || FamiliarUnlockManager.getInstance().isSlotUnlocked(player.m_142081_(), ability.familiarId, ability.slot);
    }

    /** The effect a potion ability names, from the mob effect registry; null when it is not registered. */
    public static MobEffect lookupEffect(FamiliarRegistryAPI.AbilityData ability) {
        if (ability.potionEffect.isEmpty()) return null;
        ResourceLocation id = new ResourceLocation(ability.potionEffect);
        MobEffect effect = ForgeRegistries.MOB_EFFECTS.getValue(id);
        if (effect == null) {
            FamiliarsModLogger.logWarning("Potion ability " + ability.name + " names unknown effect " + id);
        }
        return effect;
    }

    static void onSummoned(Player player, FamiliarRegistryAPI.FamiliarData data) {
        for (FamiliarRegistryAPI.AbilityData ability : data.getAbilities()) {
            if (!isPotion(ability) || !isUsable(player, ability)) continue;
            applyPotion(player, ability);
            invoke(player, ability);
        }
    }

    static void onDismissed(Player player, FamiliarRegistryAPI.FamiliarData data) {
        for (FamiliarRegistryAPI.AbilityData ability : data.getAbilities()) {
            if (!isPotion(ability)) continue;
            MobEffect effect = lookupEffect(ability);
            if (effect != null && player.m_21023_(effect)) {
                player.m_21195_(effect);
            }
        }
    }

    /** Called every player tick (server side, END phase) for a player with a summoned familiar. */
    public static void tick(Player player, FamiliarRegistryAPI.FamiliarData data) {
        for (FamiliarRegistryAPI.AbilityData ability : data.getAbilities()) {
            if (!isUsable(player, ability)) continue;
            if (isTicking(ability)) {
                invoke(player, ability);
            } else if (isPotion(ability) && player.f_19797_ % POTION_REFRESH_INTERVAL == 0) {
                MobEffect effect = lookupEffect(ability);
                if (effect != null && !player.m_21023_(effect)) {
                    applyPotion(player, ability);
                    invoke(player, ability);
                }
            }
        }
    }

    /**
     * Uses an ability of the summoned familiar by name (a hotkey press): it must belong to the
     * summoned familiar, its slot must be open and it must be off cooldown. The method runs, then
     * the ability's cooldown starts. Returns whether it ran.
     */
    public static boolean useAbility(Player player, String abilityName) {
        FamiliarSummonHandler.ActiveFamiliar active = FamiliarSummonHandler.getActive(player.m_142081_());
        if (active == null) return false;
        FamiliarRegistryAPI.FamiliarData data = FamiliarRegistryAPI.getGlobalFamiliarData(active.familiarId);
        if (data == null) return false;
        FamiliarRegistryAPI.AbilityData ability = data.getAbility(abilityName);
        if (ability == null || !isUsable(player, ability)) return false;
        if (CooldownFactory.isOnCooldown(player, ability.name)) return false;
        boolean ran = invoke(player, ability);
        if (ran && ability.cooldown > 0) {
            CooldownFactory.setCooldown(player, ability.name, ability.cooldown);
        }
        return ran;
    }

    /** Uses the summoned familiar's hotkey or ultimate ability in the given slot. */
    public static boolean useAbilitySlot(Player player, int slot) {
        FamiliarSummonHandler.ActiveFamiliar active = FamiliarSummonHandler.getActive(player.m_142081_());
        if (active == null) return false;
        FamiliarRegistryAPI.FamiliarData data = FamiliarRegistryAPI.getGlobalFamiliarData(active.familiarId);
        if (data == null) return false;
        for (FamiliarRegistryAPI.AbilityData ability : data.getAbilities()) {
            if (ability.slot == slot && ("hotkey".equals(ability.category) || "ultimate".equals(ability.category)
                    || "custom".equals(ability.category))) {
                return useAbility(player, ability.name);
            }
        }
        return false;
    }

    private static void applyPotion(Player player, FamiliarRegistryAPI.AbilityData ability) {
        MobEffect effect = lookupEffect(ability);
        if (effect != null) {
            player.m_7292_(new MobEffectInstance(effect, Integer.MAX_VALUE, ability.amplifier, false, true));
        }
    }

    /** Calls the ability method when it takes just the player; false when it cannot be called. */
    public static boolean invoke(Player player, FamiliarRegistryAPI.AbilityData ability) {
        if (!ability.takesPlayer()) return false;
        try {
            ability.method.invoke(null, player);
            return true;
        } catch (InvocationTargetException e) {
            FamiliarsModLogger.logError("Ability " + ability.familiarId + "/" + ability.name + " failed", e.getCause());
            if (e.getCause() instanceof RuntimeException re && Boolean.getBoolean("familiars.api.rethrow")) throw re;
            return false;
        } catch (IllegalAccessException e) {
            FamiliarsModLogger.logError("Ability " + ability.name + " not accessible", e);
            return false;
        }
    }
}
