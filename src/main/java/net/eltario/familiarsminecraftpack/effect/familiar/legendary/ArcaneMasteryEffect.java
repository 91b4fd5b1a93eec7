/*
 * Configures a legendary familiar effect on top of MobEffectFactory. It reports a registry id and
 * turns on enchanting. It opts all four armor slots and the main hand in. For each armor piece and
 * tool kind it returns a map of enchantments to levels. On each server tick for a player, it asks
 * EffectCreationFactory whether a particle is due for that player's UUID, spawns one and moves the
 * schedule forward. The m_6386_ override clears that per-UUID schedule, so tick and cleanup share
 * factory-held state keyed by the same UUID.
 */
package net.eltario.familiarsminecraftpack.effect.familiar.legendary;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraftforge.fml.common.Mod;
import net.eltario.factory.EffectCreationFactory;
import net.eltario.factory.MethodCreationFactory;
import net.eltario.factory.MobEffectFactory;

/**
 * Arcane Mastery: Environmental particles around player
 * Applies strong enchantments to all equipment
 */
@Mod.EventBusSubscriber(modid = "familiarsminecraftpack")
public class ArcaneMasteryEffect extends MobEffectFactory {

    /**
     * Passes category, color, icon and text color unchanged to the factory base.
     */
    public ArcaneMasteryEffect(MobEffectCategory category, int color, ResourceLocation icon, int textColor) {
        super(category, color, icon, textColor);
    }

    @Override
    protected String getEffectRegistryName() {
        // Namespaced id handed to the base class; its namespace matches the modid in the event bus
        // subscriber annotation above.
        return "familiarsminecraftpack:arcane_mastery";
    }

    @Override
    protected boolean hasEnchantments() {
        // Returning true opts this effect into the base class's enchanting path, which the slot
        // flags and per-item maps below then configure.
        return true;
    }

    // Equipment configuration
    @Override
    protected boolean shouldEnchantHelmet() { return true; }

    /**
     * Each slot flag is a constant true, so no armor slot and not the main hand is ever skipped by
     * this class.
     */
    @Override
    protected boolean shouldEnchantChestplate() { return true; }

    @Override
    protected boolean shouldEnchantLeggings() { return true; }

    @Override
    protected boolean shouldEnchantBoots() { return true; }

    @Override
    protected boolean shouldEnchantMainHand() { return true; }

    // Enchantment configurations
    @Override
    protected Map<Enchantment, Integer> getHelmetEnchantments() {
        // Every getter builds a fresh HashMap per call, so a caller that edits the returned map
        // cannot change what later calls return; keys are distinct enchantments and each value is
        // the level to apply.
        Map<Enchantment, Integer> enchants = new HashMap<>();
        enchants.put(Enchantments.f_44969_, 5); // Projectile Protection V
        enchants.put(Enchantments.f_44962_, 1); // Mending I
        enchants.put(Enchantments.f_44986_, 3); // Unbreaking III
        return enchants;
    }

    @Override
    protected Map<Enchantment, Integer> getChestplateEnchantments() {
        Map<Enchantment, Integer> enchants = new HashMap<>();
        enchants.put(Enchantments.f_44968_, 5); // Blast Protection V
        enchants.put(Enchantments.f_44962_, 1); // Mending I
        enchants.put(Enchantments.f_44986_, 3); // Unbreaking III
        return enchants;
    }

    @Override
    protected Map<Enchantment, Integer> getLeggingsEnchantments() {
        Map<Enchantment, Integer> enchants = new HashMap<>();
        enchants.put(Enchantments.f_44965_, 5); // Protection V
        enchants.put(Enchantments.f_44962_, 1); // Mending I
        enchants.put(Enchantments.f_44986_, 3); // Unbreaking III
        return enchants;
    }

    @Override
    protected Map<Enchantment, Integer> getBootsEnchantments() {
        Map<Enchantment, Integer> enchants = new HashMap<>();
        enchants.put(Enchantments.f_44967_, 4); // Feather Falling IV
        enchants.put(Enchantments.f_44962_, 1); // Mending I
        enchants.put(Enchantments.f_44986_, 3); // Unbreaking III
        return enchants;
    }

    @Override
    protected Map<Enchantment, Integer> getSwordEnchantments() {
        // Sword and axe maps hold the same three entries, and neither includes the f_44962_ entry
        // that the armor and other tool maps add.
        Map<Enchantment, Integer> enchants = new HashMap<>();
        enchants.put(Enchantments.f_44977_, 5); // Sharpness V
        enchants.put(Enchantments.f_44986_, 3); // Unbreaking III
        enchants.put(Enchantments.f_44981_, 2); // Fire Aspect II
        return enchants;
    }

    @Override
    protected Map<Enchantment, Integer> getAxeEnchantments() {
        Map<Enchantment, Integer> enchants = new HashMap<>();
        enchants.put(Enchantments.f_44977_, 5); // Sharpness V
        enchants.put(Enchantments.f_44986_, 3); // Unbreaking III
        enchants.put(Enchantments.f_44981_, 2); // Fire Aspect II
        return enchants;
    }

    @Override
    protected Map<Enchantment, Integer> getPickaxeEnchantments() {
        // Pickaxe and shovel share the efficiency, unbreaking and mending entries, and differ only
        // in the fourth: f_44987_ at level 3 here, f_44985_ at level 1 on the shovel.
        Map<Enchantment, Integer> enchants = new HashMap<>();
        enchants.put(Enchantments.f_44984_, 5); // Efficiency V
        enchants.put(Enchantments.f_44987_, 3); // Fortune III
        enchants.put(Enchantments.f_44986_, 3); // Unbreaking III
        enchants.put(Enchantments.f_44962_, 1); // Mending I
        return enchants;
    }

    @Override
    protected Map<Enchantment, Integer> getShovelEnchantments() {
        Map<Enchantment, Integer> enchants = new HashMap<>();
        enchants.put(Enchantments.f_44984_, 5); // Efficiency V
        enchants.put(Enchantments.f_44985_, 1); // Silk Touch
        enchants.put(Enchantments.f_44986_, 3); // Unbreaking III
        enchants.put(Enchantments.f_44962_, 1); // Mending I
        return enchants;
    }

    @Override
    protected Map<Enchantment, Integer> getHoeEnchantments() {
        // The hoe map is the shovel map without its f_44985_ entry, three enchantments in total.
        Map<Enchantment, Integer> enchants = new HashMap<>();
        enchants.put(Enchantments.f_44984_, 5); // Efficiency V
        enchants.put(Enchantments.f_44986_, 3); // Unbreaking III
        enchants.put(Enchantments.f_44962_, 1); // Mending I
        return enchants;
    }

    @Override
    protected Map<Enchantment, Integer> getBowEnchantments() {
        Map<Enchantment, Integer> enchants = new HashMap<>();
        enchants.put(Enchantments.f_44988_, 5); // Power V
        enchants.put(Enchantments.f_44989_, 2); // Punch II
        enchants.put(Enchantments.f_44986_, 3); // Unbreaking III
        enchants.put(Enchantments.f_44962_, 1); // Mending I
        return enchants;
    }

    @Override
    protected Map<Enchantment, Integer> getCrossbowEnchantments() {
        // Crossbow levels differ from the bow map: f_44960_ at 3 and f_44961_ at 4, plus the
        // shared unbreaking and mending entries.
        Map<Enchantment, Integer> enchants = new HashMap<>();
        enchants.put(Enchantments.f_44960_, 3); // Quick Charge III
        enchants.put(Enchantments.f_44961_, 4); // Piercing IV
        enchants.put(Enchantments.f_44986_, 3); // Unbreaking III
        enchants.put(Enchantments.f_44962_, 1); // Mending I
        return enchants;
    }

    @Override
    protected Map<Enchantment, Integer> getFishingRodEnchantments() {
        // Both fishing-specific entries use level 3, alongside the shared unbreaking and mending
        // entries.
        Map<Enchantment, Integer> enchants = new HashMap<>();
        enchants.put(Enchantments.f_44954_, 3); // Lure III
        enchants.put(Enchantments.f_44953_, 3); // Luck of the Sea III
        enchants.put(Enchantments.f_44986_, 3); // Unbreaking III
        enchants.put(Enchantments.f_44962_, 1); // Mending I
        return enchants;
    }

    @Override
    public void m_6742_(LivingEntity entity, int amplifier) {
        // The base tick runs before the player and client-side guard, so non-player entities and
        // the client still receive whatever the base class does each tick.
        super.m_6742_(entity, amplifier);

        // From here on only server-side players continue; particle spawning and scheduling never
        // happen on the client.
        if(!(entity instanceof Player player) || MethodCreationFactory.isClientSide(player)) return;

        // The player's own tick counter is the clock the factory schedule is compared against, so
        // timing is per player rather than per world.
        int currentTick = player.f_19797_;

        // Spawn environmental particles on the factory's schedule
        if (EffectCreationFactory.shouldSpawnEnvironmentalParticle(player.m_142081_(), currentTick)) {
            // The particle spawns only when the factory reports the due tick has been reached for
            // this UUID.
            EffectCreationFactory.spawnEnvironmentalParticle(player, ParticleTypes.f_123809_);
            // Rescheduling from the current tick right after spawning pushes the next due time
            // forward; without it the check could stay true and spawn on every tick.
            EffectCreationFactory.scheduleNextEnvironmentalParticle(player.m_142081_(), currentTick);
        }
    }

    @Override
    public void m_6386_(LivingEntity entity, AttributeMap pAttributeMap, int amplifier) {
        // Cleanup runs before the base call and only for players, matching the UUID-keyed schedule
        // used in the tick method.
        if(entity instanceof Player player) {
            // Clean up particle tracking when effect removed
            EffectCreationFactory.cleanupEnvironmentalParticles(player.m_142081_());
        }
        super.m_6386_(entity, pAttributeMap, amplifier);
    }

    @Override
    public boolean m_6584_(int duration, int amplifier) {
        // Returns true for every duration and amplifier, so neither value can stop the tick method
        // from running.
        return true;
    }
}
