// Stand-in for the familiars API (the mod that loads this one): base of the familiar effects: its has.../get...Amplifier hooks and its per-entity state hooks become real changes on the entity while the effect is on it (vanilla effects, attribute modifiers, removals of harmful effects, on-hit effects, auras, enchanted gear).
package net.eltario.factory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.AxeItem;
import net.minecraft.world.item.BowItem;
import net.minecraft.world.item.CrossbowItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.PickaxeItem;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingFallEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.EventPriority;

public abstract class MobEffectFactory extends MobEffect {
    /**
     * The effect types a familiar effect can grant. The number is what getAmplifierInState
     * receives; the name is what hasEffectInState receives.
     */
    public enum EffectType {
        HEALTH(0, "health"),
        ARMOR(1, "armor"),
        STRENGTH(2, "strength"),
        RESISTANCE(3, "resistance"),
        FIRE_RESISTANCE(4, "fireResistance"),
        WATER_BREATHING(5, "waterBreathing"),
        NIGHT_VISION(6, "nightVision"),
        HASTE(7, "haste"),
        JUMP_BOOST(8, "jumpBoost"),
        SPEED(9, "speed"),
        FEATHER_FALLING(10, "featherFalling"),
        REGENERATION(11, "regeneration"),
        SLOW_FALL(12, "slowFall"),
        SATURATION(13, "saturation"),
        LUCK(14, "luck"),
        STEP_HEIGHT(15, "stepHeight"),
        SWIM_SPEED(16, "swimSpeed"),
        POISON_RESISTANCE(17, "poisonResistance"),
        WITHER_RESISTANCE(18, "witherResistance"),
        FIRE_ON_HIT(19, "fireOnHit"),
        POISON_ON_HIT(20, "poisonOnHit"),
        SLOWNESS_ON_HIT(21, "slownessOnHit"),
        WEAKNESS_ON_HIT(22, "weaknessOnHit"),
        WITHER_ON_HIT(23, "witherOnHit"),
        KNOCKBACK_ON_HIT(24, "knockbackOnHit"),
        KNOCKBACK_RESISTANCE(25, "knockbackResistance"),
        COLD_RESISTANCE(26, "coldResistance"),
        LIFE_STEAL_ON_HIT(27, "lifeStealOnHit"),
        WEAKNESS_RESISTANCE(28, "weaknessResistance"),
        SLOWNESS_RESISTANCE(29, "slownessResistance"),
        NAUSEA_RESISTANCE(30, "nauseaResistance"),
        BLINDNESS_RESISTANCE(31, "blindnessResistance"),
        MINING_FATIGUE_RESISTANCE(32, "miningFatigueResistance"),
        LEVITATION_RESISTANCE(33, "levitationResistance"),
        HUNGER_RESISTANCE(34, "hungerResistance"),
        POISON_AURA(35, "poisonAura"),
        SLOWNESS_AURA(36, "slownessAura"),
        BLINDNESS_AURA(37, "blindnessAura"),
        FIRE_AURA(38, "fireAura"),
        TICK_ACCELERATION(39, "tickAcceleration"),
        ENCHANTMENTS(40, "enchantments"),
        THORNS(41, "thorns"),
        POISON_THORNS(42, "poisonThorns");

        public final int number;
        public final String typeName;

        EffectType(int number, String typeName) {
            this.number = number;
            this.typeName = typeName;
        }
    }

    /** Vanilla effects put on below this duration are not ours; ours last "forever" while the familiar effect does. */
    private static final int GRANTED_DURATION = Integer.MAX_VALUE;
    private static final int GRANTED_MIN = 1_000_000_000;
    private static final String FAMILIAR_ENCHANTED_TAG = MethodCreationFactory.FAMILIAR_ENCHANTED_TAG;
    private static boolean hooksRegistered = false;
    /** Enchantment levels a stack had before a familiar effect raised them (0 = absent). */
    private static final Map<ItemStack, Map<Enchantment, Integer>> ENCHANT_BACKUP = new WeakHashMap<>();

    /** Entity -> its current state and when it expires (game time, -1 = never). */
    private final Map<UUID, long[]> states = new HashMap<>();
    /** Entity -> what this effect has granted it (type -> amplifier). */
    private final Map<UUID, EnumMap<EffectType, Integer>> granted = new HashMap<>();
    /** Entity -> the stacks this effect enchanted. */
    private final Map<UUID, List<ItemStack>> enchantedStacks = new HashMap<>();

    protected MobEffectFactory(MobEffectCategory category, int color, ResourceLocation icon, int iconColor) {
        super(category, color);
    }

    /** The effect's id "namespace:path" (subclasses name it). */
    protected String getEffectRegistryName() {
        return getClass().getName();
    }

    // ---- state hooks -------------------------------------------------------------------------

    public int getDefaultState() {
        return 0;
    }

    /** Whether the state grants the named effect type (names: see EffectType). */
    public boolean hasEffectInState(int state, String effectType) {
        return false;
    }

    /** The amplifier the state gives the numbered effect type; below 0 grants nothing. */
    public int getAmplifierInState(int state, int effectType, int globalAmplifier) {
        return globalAmplifier;
    }

    public void onStateChanged(Player player, int oldState, int newState) {
    }

    public int getCurrentState(LivingEntity entity) {
        synchronized (states) {
            long[] entry = states.get(entity.m_142081_());
            return entry == null ? getDefaultState() : (int) entry[0];
        }
    }

    /**
     * Moves the entity to a state; a positive duration (game ticks) sends it back to the default
     * state when it runs out. onStateChanged runs (for players) and the granted effects follow.
     */
    public void setState(LivingEntity entity, int state, long durationTicks) {
        int old = getCurrentState(entity);
        long expires = durationTicks > 0 ? gameTime(entity) + durationTicks : -1L;
        synchronized (states) {
            states.put(entity.m_142081_(), new long[]{state, expires});
        }
        if (old != state && entity instanceof Player player) {
            onStateChanged(player, old, state);
        }
        MobEffectInstance instance = entity.m_21124_(this);
        if (instance != null) {
            refresh(entity, instance.m_19564_());
        }
    }

    /** Sends the entity back to the default state when its timed state ran out. */
    protected void checkAndHandleStateExpiry(LivingEntity entity, int amplifier) {
        long[] entry;
        synchronized (states) {
            entry = states.get(entity.m_142081_());
        }
        if (entry != null && entry[1] >= 0 && gameTime(entity) >= entry[1]) {
            setState(entity, getDefaultState(), 0L);
        }
    }

    // ---- has/amplifier hooks (default: not granted; amplifier = the effect's own) -------------

    protected boolean hasHealthBoost() { return false; }
    protected int getHealthAmplifier(int globalAmplifier) { return globalAmplifier; }
    protected boolean hasArmorBoost() { return false; }
    protected int getArmorAmplifier(int globalAmplifier) { return globalAmplifier; }
    protected boolean hasStrengthBoost() { return false; }
    protected int getStrengthAmplifier(int globalAmplifier) { return globalAmplifier; }
    protected boolean hasResistanceBoost() { return false; }
    protected int getResistanceAmplifier(int globalAmplifier) { return globalAmplifier; }
    protected boolean hasFireResistance() { return false; }
    protected int getFireResistanceAmplifier(int globalAmplifier) { return globalAmplifier; }
    protected boolean hasWaterBreathing() { return false; }
    protected int getWaterBreathingAmplifier(int globalAmplifier) { return globalAmplifier; }
    protected boolean hasNightVision() { return false; }
    protected int getNightVisionAmplifier(int globalAmplifier) { return globalAmplifier; }
    protected boolean hasHasteBoost() { return false; }
    protected int getHasteAmplifier(int globalAmplifier) { return globalAmplifier; }
    protected boolean hasJumpBoost() { return false; }
    protected int getJumpBoostAmplifier(int globalAmplifier) { return globalAmplifier; }
    protected boolean hasSpeedBoost() { return false; }
    protected int getSpeedAmplifier(int globalAmplifier) { return globalAmplifier; }
    protected boolean hasFeatherFalling() { return false; }
    protected int getFeatherFallingAmplifier(int globalAmplifier) { return globalAmplifier; }
    protected boolean hasRegeneration() { return false; }
    protected int getRegenerationAmplifier(int globalAmplifier) { return globalAmplifier; }
    protected boolean hasSlowFall() { return false; }
    protected int getSlowFallAmplifier(int globalAmplifier) { return globalAmplifier; }
    protected boolean hasSaturation() { return false; }
    protected int getSaturationAmplifier(int globalAmplifier) { return globalAmplifier; }
    protected boolean hasLuck() { return false; }
    protected int getLuckAmplifier(int globalAmplifier) { return globalAmplifier; }
    protected boolean hasStepHeight() { return false; }
    protected int getStepHeightAmplifier(int globalAmplifier) { return globalAmplifier; }
    protected boolean hasSwimSpeed() { return false; }
    protected int getSwimSpeedAmplifier(int globalAmplifier) { return globalAmplifier; }
    protected boolean hasPoisonResistance() { return false; }
    protected int getPoisonResistanceAmplifier(int globalAmplifier) { return globalAmplifier; }
    protected boolean hasWitherResistance() { return false; }
    protected int getWitherResistanceAmplifier(int globalAmplifier) { return globalAmplifier; }
    protected boolean hasFireOnHit() { return false; }
    protected int getFireOnHitAmplifier(int globalAmplifier) { return globalAmplifier; }
    /** Ticks the struck target burns (like the other on-hit durations). */
    protected int getFireOnHitDuration(int amplifier) { return (3 + 2 * amplifier) * 20; }
    protected boolean hasPoisonOnHit() { return false; }
    protected int getPoisonOnHitAmplifier(int globalAmplifier) { return globalAmplifier; }
    protected int getPoisonOnHitDuration(int amplifier) { return 100; }
    protected boolean hasSlownessOnHit() { return false; }
    protected int getSlownessOnHitAmplifier(int globalAmplifier) { return globalAmplifier; }
    protected int getSlownessOnHitDuration(int amplifier) { return 100; }
    protected boolean hasWeaknessOnHit() { return false; }
    protected int getWeaknessOnHitAmplifier(int globalAmplifier) { return globalAmplifier; }
    protected int getWeaknessOnHitDuration(int amplifier) { return 100; }
    protected boolean hasWitherOnHit() { return false; }
    protected int getWitherOnHitAmplifier(int globalAmplifier) { return globalAmplifier; }
    protected int getWitherOnHitDuration(int amplifier) { return 100; }
    protected boolean hasKnockbackOnHit() { return false; }
    protected int getKnockbackOnHitAmplifier(int globalAmplifier) { return globalAmplifier; }
    protected float getKnockbackStrength(int amplifier) { return 0.5F * (amplifier + 1); }
    protected boolean hasKnockbackResistance() { return false; }
    protected int getKnockbackResistanceAmplifier(int globalAmplifier) { return globalAmplifier; }
    protected boolean hasColdResistance() { return false; }
    protected int getColdResistanceAmplifier(int globalAmplifier) { return globalAmplifier; }
    protected boolean hasLifeStealOnHit() { return false; }
    protected int getLifeStealOnHitAmplifier(int globalAmplifier) { return globalAmplifier; }
    protected boolean hasWeaknessResistance() { return false; }
    protected int getWeaknessResistanceAmplifier(int globalAmplifier) { return globalAmplifier; }
    protected boolean hasSlownessResistance() { return false; }
    protected int getSlownessResistanceAmplifier(int globalAmplifier) { return globalAmplifier; }
    protected boolean hasNauseaResistance() { return false; }
    protected int getNauseaResistanceAmplifier(int globalAmplifier) { return globalAmplifier; }
    protected boolean hasBlindnessResistance() { return false; }
    protected int getBlindnessResistanceAmplifier(int globalAmplifier) { return globalAmplifier; }
    protected boolean hasMiningFatigueResistance() { return false; }
    protected int getMiningFatigueResistanceAmplifier(int globalAmplifier) { return globalAmplifier; }
    protected boolean hasLevitationResistance() { return false; }
    protected int getLevitationResistanceAmplifier(int globalAmplifier) { return globalAmplifier; }
    protected boolean hasHungerResistance() { return false; }
    protected int getHungerResistanceAmplifier(int globalAmplifier) { return globalAmplifier; }
    protected boolean hasPoisonAura() { return false; }
    protected int getPoisonAuraAmplifier(int globalAmplifier) { return globalAmplifier; }
    protected double getPoisonAuraRadius(int amplifier) { return 4.0 + amplifier; }
    protected boolean hasSlownessAura() { return false; }
    protected int getSlownessAuraAmplifier(int globalAmplifier) { return globalAmplifier; }
    protected double getSlownessAuraRadius(int amplifier) { return 4.0 + amplifier; }
    protected boolean hasBlindnessAura() { return false; }
    protected int getBlindnessAuraAmplifier(int globalAmplifier) { return globalAmplifier; }
    protected double getBlindnessAuraRadius(int amplifier) { return 4.0 + amplifier; }
    protected boolean hasFireAura() { return false; }
    protected int getFireAuraAmplifier(int globalAmplifier) { return globalAmplifier; }
    protected double getFireAuraRadius(int amplifier) { return 3.0 + amplifier; }
    protected boolean hasTickAcceleration() { return false; }
    protected int getTickAccelerationAmplifier(int globalAmplifier) { return globalAmplifier; }
    public boolean hasThorns() { return false; }
    public int getThornsAmplifier() { return 0; }
    public boolean hasPoisonThorns() { return false; }
    public int getPoisonThornsAmplifier() { return 0; }
    public int getPoisonThornsDuration() { return 100; }

    // ---- enchantment hooks -------------------------------------------------------------------

    protected boolean hasEnchantments() { return false; }
    protected boolean shouldEnchantMainHand() { return true; }
    protected boolean shouldEnchantOffHand() { return false; }
    protected boolean shouldEnchantHelmet() { return false; }
    protected boolean shouldEnchantChestplate() { return false; }
    protected boolean shouldEnchantLeggings() { return false; }
    protected boolean shouldEnchantBoots() { return false; }
    /** Whether a stack in an enchanted slot gets the effect's enchantments (any non-empty stack by default). */
    protected boolean shouldEnhanceItem(ItemStack item) { return item != null && !item.m_41619_(); }
    protected Map<Enchantment, Integer> getSwordEnchantments() { return Collections.emptyMap(); }
    protected Map<Enchantment, Integer> getAxeEnchantments() { return Collections.emptyMap(); }
    protected Map<Enchantment, Integer> getPickaxeEnchantments() { return Collections.emptyMap(); }
    protected Map<Enchantment, Integer> getShovelEnchantments() { return Collections.emptyMap(); }
    protected Map<Enchantment, Integer> getHoeEnchantments() { return Collections.emptyMap(); }
    protected Map<Enchantment, Integer> getBowEnchantments() { return Collections.emptyMap(); }
    protected Map<Enchantment, Integer> getCrossbowEnchantments() { return Collections.emptyMap(); }
    protected Map<Enchantment, Integer> getFishingRodEnchantments() { return Collections.emptyMap(); }
    protected Map<Enchantment, Integer> getHelmetEnchantments() { return Collections.emptyMap(); }
    protected Map<Enchantment, Integer> getChestplateEnchantments() { return Collections.emptyMap(); }
    protected Map<Enchantment, Integer> getLeggingsEnchantments() { return Collections.emptyMap(); }
    protected Map<Enchantment, Integer> getBootsEnchantments() { return Collections.emptyMap(); }

    // ---- MobEffect hooks ---------------------------------------------------------------------

    @Override
    public void m_6385_(LivingEntity entity, AttributeMap attributeMap, int amplifier) {
        super.m_6385_(entity, attributeMap, amplifier);
        if (isServer(entity)) refresh(entity, amplifier);
    }

    @Override
    public void m_6742_(LivingEntity entity, int amplifier) {
        super.m_6742_(entity, amplifier);
        if (!isServer(entity)) return;
        checkAndHandleStateExpiry(entity, amplifier);
        refresh(entity, amplifier);
        EnumMap<EffectType, Integer> active = desired(entity, amplifier);
        removeResistedEffects(entity, active);
        if (active.containsKey(EffectType.COLD_RESISTANCE)) {
            entity.m_146917_(0);
        }
        if (entity.f_19797_ % 20 == 0) {
            applyAuras(entity, active);
            if (active.containsKey(EffectType.ENCHANTMENTS)) enchantGear(entity);
            Integer acceleration = active.get(EffectType.TICK_ACCELERATION);
            if (acceleration != null) accelerateGrowth(entity, acceleration);
        }
    }

    @Override
    public void m_6386_(LivingEntity entity, AttributeMap attributeMap, int amplifier) {
        // Still on the entity: the instance is only being updated (the add hook follows), so the
        // state and what was granted stay.
        if (isServer(entity) && !entity.m_21023_(this)) {
            revokeAll(entity);
            stripEnchantments(entity);
            synchronized (states) {
                states.remove(entity.m_142081_());
            }
        }
        super.m_6386_(entity, attributeMap, amplifier);
    }

    @Override
    public boolean m_6584_(int duration, int amplifier) {
        return true;
    }

    // ---- what is granted ---------------------------------------------------------------------

    /** What the effect grants the entity now: by state when the state names the type, else by the hooks. */
    public EnumMap<EffectType, Integer> desired(LivingEntity entity, int globalAmplifier) {
        EnumMap<EffectType, Integer> result = new EnumMap<>(EffectType.class);
        int state = getCurrentState(entity);
        for (EffectType type : EffectType.values()) {
            int amp;
            if (hasEffectInState(state, type.typeName)) {
                amp = getAmplifierInState(state, type.number, globalAmplifier);
            } else if (staticHas(type)) {
                amp = staticAmplifier(type, globalAmplifier);
            } else {
                continue;
            }
            if (amp >= 0) result.put(type, amp);
        }
        return result;
    }

    /** Brings the granted vanilla effects and attribute modifiers in line with desired(). */
    public void refresh(LivingEntity entity, int globalAmplifier) {
        EnumMap<EffectType, Integer> want = desired(entity, globalAmplifier);
        EnumMap<EffectType, Integer> have;
        synchronized (granted) {
            have = granted.computeIfAbsent(entity.m_142081_(), k -> new EnumMap<>(EffectType.class));
        }
        for (EffectType type : new ArrayList<>(have.keySet())) {
            Integer wanted = want.get(type);
            if (wanted == null || !wanted.equals(have.get(type))) {
                revoke(entity, type, have.get(type));
                have.remove(type);
            }
        }
        for (Map.Entry<EffectType, Integer> entry : want.entrySet()) {
            if (!have.containsKey(entry.getKey()) || vanillaEffect(entry.getKey()) != null
                    && !entity.m_21023_(vanillaEffect(entry.getKey()))) {
                grant(entity, entry.getKey(), entry.getValue());
                have.put(entry.getKey(), entry.getValue());
            }
        }
    }

    private void revokeAll(LivingEntity entity) {
        EnumMap<EffectType, Integer> have;
        synchronized (granted) {
            have = granted.remove(entity.m_142081_());
        }
        if (have == null) return;
        have.forEach((type, amp) -> revoke(entity, type, amp));
    }

    private void grant(LivingEntity entity, EffectType type, int amplifier) {
        MobEffect vanilla = vanillaEffect(type);
        if (vanilla != null) {
            MobEffectInstance current = entity.m_21124_(vanilla);
            // A stronger instance (e.g. from a potion) is left alone; this one comes back when it ends.
            if (current == null || current.m_19564_() < amplifier
                    || current.m_19564_() == amplifier && current.m_19557_() < GRANTED_MIN
                    || current.m_19557_() >= GRANTED_MIN && current.m_19564_() != amplifier) {
                entity.m_7292_(new MobEffectInstance(vanilla, GRANTED_DURATION, amplifier, true, false));
            }
            return;
        }
        Attribute attribute = attributeOf(type);
        if (attribute != null) {
            AttributeInstance instance = entity.m_21051_(attribute);
            if (instance == null) return;
            UUID id = modifierId(type);
            instance.m_22120_(id);
            instance.m_22118_(new AttributeModifier(id, "familiar " + type.typeName, attributeAmount(type, amplifier),
                    AttributeModifier.Operation.ADDITION));
        }
    }

    private void revoke(LivingEntity entity, EffectType type, Integer amplifier) {
        MobEffect vanilla = vanillaEffect(type);
        if (vanilla != null) {
            MobEffectInstance current = entity.m_21124_(vanilla);
            // Only the long instance this effect put on is taken off, not one from a potion.
            if (current != null && current.m_19557_() >= GRANTED_MIN) {
                entity.m_21195_(vanilla);
            }
            return;
        }
        Attribute attribute = attributeOf(type);
        if (attribute != null) {
            AttributeInstance instance = entity.m_21051_(attribute);
            if (instance != null) instance.m_22120_(modifierId(type));
            if (type == EffectType.HEALTH && entity.m_21223_() > entity.m_21233_()) {
                entity.m_21153_(entity.m_21233_());
            }
        }
    }

    /** The vanilla effect a type is granted as, or null for types handled otherwise. */
    public static MobEffect vanillaEffect(EffectType type) {
        return switch (type) {
            case STRENGTH -> MobEffects.f_19600_;
            case RESISTANCE -> MobEffects.f_19606_;
            case FIRE_RESISTANCE -> MobEffects.f_19607_;
            case WATER_BREATHING -> MobEffects.f_19608_;
            case NIGHT_VISION -> MobEffects.f_19611_;
            case HASTE -> MobEffects.f_19598_;
            case JUMP_BOOST -> MobEffects.f_19603_;
            case SPEED -> MobEffects.f_19596_;
            case REGENERATION -> MobEffects.f_19605_;
            case SLOW_FALL -> MobEffects.f_19591_;
            case SATURATION -> MobEffects.f_19618_;
            case LUCK -> MobEffects.f_19621_;
            case SWIM_SPEED -> MobEffects.f_19593_;
            default -> null;
        };
    }

    /** The attribute a type changes, or null. */
    public static Attribute attributeOf(EffectType type) {
        return switch (type) {
            case HEALTH -> Attributes.f_22276_;
            case ARMOR -> Attributes.f_22284_;
            case KNOCKBACK_RESISTANCE -> Attributes.f_22278_;
            default -> null;
        };
    }

    /** Max health +4 per level, armor +2 per level, knockback resistance +0.2 per level (at most 1). */
    public static double attributeAmount(EffectType type, int amplifier) {
        int level = amplifier + 1;
        return switch (type) {
            case HEALTH -> 4.0 * level;
            case ARMOR -> 2.0 * level;
            case KNOCKBACK_RESISTANCE -> Math.min(1.0, 0.2 * level);
            default -> 0.0;
        };
    }

    private UUID modifierId(EffectType type) {
        return UUID.nameUUIDFromBytes(("familiar-effect:" + getEffectRegistryName() + ":" + type.typeName).getBytes());
    }

    private boolean staticHas(EffectType type) {
        return switch (type) {
            case HEALTH -> hasHealthBoost();
            case ARMOR -> hasArmorBoost();
            case STRENGTH -> hasStrengthBoost();
            case RESISTANCE -> hasResistanceBoost();
            case FIRE_RESISTANCE -> hasFireResistance();
            case WATER_BREATHING -> hasWaterBreathing();
            case NIGHT_VISION -> hasNightVision();
            case HASTE -> hasHasteBoost();
            case JUMP_BOOST -> hasJumpBoost();
            case SPEED -> hasSpeedBoost();
            case FEATHER_FALLING -> hasFeatherFalling();
            case REGENERATION -> hasRegeneration();
            case SLOW_FALL -> hasSlowFall();
            case SATURATION -> hasSaturation();
            case LUCK -> hasLuck();
            case STEP_HEIGHT -> hasStepHeight();
            case SWIM_SPEED -> hasSwimSpeed();
            case POISON_RESISTANCE -> hasPoisonResistance();
            case WITHER_RESISTANCE -> hasWitherResistance();
            case FIRE_ON_HIT -> hasFireOnHit();
            case POISON_ON_HIT -> hasPoisonOnHit();
            case SLOWNESS_ON_HIT -> hasSlownessOnHit();
            case WEAKNESS_ON_HIT -> hasWeaknessOnHit();
            case WITHER_ON_HIT -> hasWitherOnHit();
            case KNOCKBACK_ON_HIT -> hasKnockbackOnHit();
            case KNOCKBACK_RESISTANCE -> hasKnockbackResistance();
            case COLD_RESISTANCE -> hasColdResistance();
            case LIFE_STEAL_ON_HIT -> hasLifeStealOnHit();
            case WEAKNESS_RESISTANCE -> hasWeaknessResistance();
            case SLOWNESS_RESISTANCE -> hasSlownessResistance();
            case NAUSEA_RESISTANCE -> hasNauseaResistance();
            case BLINDNESS_RESISTANCE -> hasBlindnessResistance();
            case MINING_FATIGUE_RESISTANCE -> hasMiningFatigueResistance();
            case LEVITATION_RESISTANCE -> hasLevitationResistance();
            case HUNGER_RESISTANCE -> hasHungerResistance();
            case POISON_AURA -> hasPoisonAura();
            case SLOWNESS_AURA -> hasSlownessAura();
            case BLINDNESS_AURA -> hasBlindnessAura();
            case FIRE_AURA -> hasFireAura();
            case TICK_ACCELERATION -> hasTickAcceleration();
            case ENCHANTMENTS -> hasEnchantments();
            case THORNS -> hasThorns();
            case POISON_THORNS -> hasPoisonThorns();
        };
    }

    private int staticAmplifier(EffectType type, int g) {
        return switch (type) {
            case HEALTH -> getHealthAmplifier(g);
            case ARMOR -> getArmorAmplifier(g);
            case STRENGTH -> getStrengthAmplifier(g);
            case RESISTANCE -> getResistanceAmplifier(g);
            case FIRE_RESISTANCE -> getFireResistanceAmplifier(g);
            case WATER_BREATHING -> getWaterBreathingAmplifier(g);
            case NIGHT_VISION -> getNightVisionAmplifier(g);
            case HASTE -> getHasteAmplifier(g);
            case JUMP_BOOST -> getJumpBoostAmplifier(g);
            case SPEED -> getSpeedAmplifier(g);
            case FEATHER_FALLING -> getFeatherFallingAmplifier(g);
            case REGENERATION -> getRegenerationAmplifier(g);
            case SLOW_FALL -> getSlowFallAmplifier(g);
            case SATURATION -> getSaturationAmplifier(g);
            case LUCK -> getLuckAmplifier(g);
            case STEP_HEIGHT -> getStepHeightAmplifier(g);
            case SWIM_SPEED -> getSwimSpeedAmplifier(g);
            case POISON_RESISTANCE -> getPoisonResistanceAmplifier(g);
            case WITHER_RESISTANCE -> getWitherResistanceAmplifier(g);
            case FIRE_ON_HIT -> getFireOnHitAmplifier(g);
            case POISON_ON_HIT -> getPoisonOnHitAmplifier(g);
            case SLOWNESS_ON_HIT -> getSlownessOnHitAmplifier(g);
            case WEAKNESS_ON_HIT -> getWeaknessOnHitAmplifier(g);
            case WITHER_ON_HIT -> getWitherOnHitAmplifier(g);
            case KNOCKBACK_ON_HIT -> getKnockbackOnHitAmplifier(g);
            case KNOCKBACK_RESISTANCE -> getKnockbackResistanceAmplifier(g);
            case COLD_RESISTANCE -> getColdResistanceAmplifier(g);
            case LIFE_STEAL_ON_HIT -> getLifeStealOnHitAmplifier(g);
            case WEAKNESS_RESISTANCE -> getWeaknessResistanceAmplifier(g);
            case SLOWNESS_RESISTANCE -> getSlownessResistanceAmplifier(g);
            case NAUSEA_RESISTANCE -> getNauseaResistanceAmplifier(g);
            case BLINDNESS_RESISTANCE -> getBlindnessResistanceAmplifier(g);
            case MINING_FATIGUE_RESISTANCE -> getMiningFatigueResistanceAmplifier(g);
            case LEVITATION_RESISTANCE -> getLevitationResistanceAmplifier(g);
            case HUNGER_RESISTANCE -> getHungerResistanceAmplifier(g);
            case POISON_AURA -> getPoisonAuraAmplifier(g);
            case SLOWNESS_AURA -> getSlownessAuraAmplifier(g);
            case BLINDNESS_AURA -> getBlindnessAuraAmplifier(g);
            case FIRE_AURA -> getFireAuraAmplifier(g);
            case TICK_ACCELERATION -> getTickAccelerationAmplifier(g);
            case ENCHANTMENTS -> g;
            case THORNS -> getThornsAmplifier();
            case POISON_THORNS -> getPoisonThornsAmplifier();
        };
    }

    // ---- ticking behaviours ------------------------------------------------------------------

    /** Resistance types take the matching harmful effect off every tick. */
    private static void removeResistedEffects(LivingEntity entity, Map<EffectType, Integer> active) {
        for (EffectType type : active.keySet()) {
            MobEffect resisted = switch (type) {
                case POISON_RESISTANCE -> MobEffects.f_19614_;
                case WITHER_RESISTANCE -> MobEffects.f_19615_;
                case WEAKNESS_RESISTANCE -> MobEffects.f_19613_;
                case SLOWNESS_RESISTANCE -> MobEffects.f_19597_;
                case NAUSEA_RESISTANCE -> MobEffects.f_19604_;
                case BLINDNESS_RESISTANCE -> MobEffects.f_19610_;
                case MINING_FATIGUE_RESISTANCE -> MobEffects.f_19599_;
                case LEVITATION_RESISTANCE -> MobEffects.f_19620_;
                case HUNGER_RESISTANCE -> MobEffects.f_19612_;
                default -> null;
            };
            if (resisted != null && entity.m_21023_(resisted)) {
                entity.m_21195_(resisted);
            }
        }
    }

    /** Auras reach hostile mobs around the entity (once a second). */
    private void applyAuras(LivingEntity entity, Map<EffectType, Integer> active) {
        for (Map.Entry<EffectType, Integer> entry : active.entrySet()) {
            int amp = entry.getValue();
            double radius;
            MobEffect effect;
            switch (entry.getKey()) {
                case POISON_AURA -> { radius = getPoisonAuraRadius(amp); effect = MobEffects.f_19614_; }
                case SLOWNESS_AURA -> { radius = getSlownessAuraRadius(amp); effect = MobEffects.f_19597_; }
                case BLINDNESS_AURA -> { radius = getBlindnessAuraRadius(amp); effect = MobEffects.f_19610_; }
                case FIRE_AURA -> { radius = getFireAuraRadius(amp); effect = null; }
                default -> { continue; }
            }
            for (LivingEntity target : MethodCreationFactory.findNearbyEntities(entity, LivingEntity.class, radius)) {
                if (!(target instanceof Enemy)) continue;
                if (effect != null) {
                    target.m_7292_(new MobEffectInstance(effect, 60, amp));
                } else {
                    target.m_20254_(3 + amp);
                }
            }
        }
    }

    /**
     * Tick acceleration: growing blocks (an integer "age" below its top) within 4 blocks (+1 per
     * level) age one step, each with a one-in-four chance per second.
     */
    private static void accelerateGrowth(LivingEntity entity, int amplifier) {
        Level level = entity.f_19853_;
        BlockPos center = entity.m_142538_();
        int radius = 4 + amplifier;
        for (int dx = -radius; dx <= radius; dx++) {
            for (int dz = -radius; dz <= radius; dz++) {
                for (int dy = -1; dy <= 1; dy++) {
                    BlockPos pos = center.m_142082_(dx, dy, dz);
                    BlockState state = level.m_8055_(pos);
                    for (Property<?> property : state.m_61148_().keySet()) {
                        if (!(property instanceof IntegerProperty age) || !"age".equals(property.m_61708_())) continue;
                        int current = state.m_61143_(age);
                        int max = java.util.Collections.max(age.m_6908_());
                        if (current < max && entity.m_21187_().nextInt(4) == 0) {
                            level.m_46597_(pos, state.m_61124_(age, current + 1));
                        }
                    }
                }
            }
        }
    }

    // ---- enchantments ------------------------------------------------------------------------

    private Map<Enchantment, Integer> enchantmentsFor(ItemStack stack, EquipmentSlot slot) {
        Item item = stack.m_41720_();
        switch (slot) {
            case HEAD: return getHelmetEnchantments();
            case CHEST: return getChestplateEnchantments();
            case LEGS: return getLeggingsEnchantments();
            case FEET: return getBootsEnchantments();
            default: break;
        }
        if (item instanceof SwordItem) return getSwordEnchantments();
        if (item instanceof AxeItem) return getAxeEnchantments();
        if (item instanceof PickaxeItem) return getPickaxeEnchantments();
        if (item instanceof CrossbowItem) return getCrossbowEnchantments();
        if (item instanceof BowItem) return getBowEnchantments();
        String name = String.valueOf(item).toLowerCase();
        if (name.contains("fishing_rod")) return getFishingRodEnchantments();
        if (name.contains("shovel")) return getShovelEnchantments();
        if (name.contains("hoe")) return getHoeEnchantments();
        return Collections.emptyMap();
    }

    private boolean slotEnabled(EquipmentSlot slot) {
        return switch (slot) {
            case MAINHAND -> shouldEnchantMainHand();
            case OFFHAND -> shouldEnchantOffHand();
            case HEAD -> shouldEnchantHelmet();
            case CHEST -> shouldEnchantChestplate();
            case LEGS -> shouldEnchantLeggings();
            case FEET -> shouldEnchantBoots();
        };
    }

    /** Raises the enabled slots' items to the effect's enchantment levels and tags them. */
    private void enchantGear(LivingEntity entity) {
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            if (!slotEnabled(slot)) continue;
            ItemStack stack = entity.m_6844_(slot);
            if (stack.m_41619_() || MethodCreationFactory.isFamiliarEnchanted(stack) || !shouldEnhanceItem(stack)) continue;
            Map<Enchantment, Integer> wanted = enchantmentsFor(stack, slot);
            if (wanted.isEmpty()) continue;
            Map<Enchantment, Integer> current = EnchantmentHelper.m_44831_(stack);
            Map<Enchantment, Integer> backup = new HashMap<>();
            Map<Enchantment, Integer> merged = new HashMap<>(current);
            for (Map.Entry<Enchantment, Integer> entry : wanted.entrySet()) {
                int before = current.getOrDefault(entry.getKey(), 0);
                if (before < entry.getValue()) {
                    backup.put(entry.getKey(), before);
                    merged.put(entry.getKey(), entry.getValue());
                }
            }
            EnchantmentHelper.m_44865_(merged, stack);
            stack.m_41784_().m_128379_(FAMILIAR_ENCHANTED_TAG, true);
            synchronized (ENCHANT_BACKUP) {
                ENCHANT_BACKUP.put(stack, backup);
            }
            synchronized (enchantedStacks) {
                enchantedStacks.computeIfAbsent(entity.m_142081_(), k -> new ArrayList<>()).add(stack);
            }
        }
    }

    /** Puts the enchantments this effect raised back to what they were and clears the tag. */
    private void stripEnchantments(LivingEntity entity) {
        List<ItemStack> stacks;
        synchronized (enchantedStacks) {
            stacks = enchantedStacks.remove(entity.m_142081_());
        }
        if (stacks == null) return;
        for (ItemStack stack : stacks) {
            Map<Enchantment, Integer> backup;
            synchronized (ENCHANT_BACKUP) {
                backup = ENCHANT_BACKUP.remove(stack);
            }
            if (backup != null) {
                Map<Enchantment, Integer> current = new HashMap<>(EnchantmentHelper.m_44831_(stack));
                backup.forEach((enchantment, level) -> {
                    if (level <= 0) current.remove(enchantment); else current.put(enchantment, level);
                });
                EnchantmentHelper.m_44865_(current, stack);
            }
            if (stack.m_41782_()) stack.m_41783_().m_128473_(FAMILIAR_ENCHANTED_TAG);
        }
    }

    // ---- on-hit and fall hooks (Forge events) ------------------------------------------------

    /** Subscribes the on-hit, thorns, life steal and feather falling handlers on the game bus (once). */
    public static synchronized void registerEventHooks() {
        if (hooksRegistered) return;
        hooksRegistered = true;
        MinecraftForge.EVENT_BUS.addListener(EventPriority.LOW, false, LivingHurtEvent.class, MobEffectFactory::onLivingHurt);
        // After the mods' own fall handlers, so they still see the distance actually fallen.
        MinecraftForge.EVENT_BUS.addListener(EventPriority.LOW, false, LivingFallEvent.class, MobEffectFactory::onLivingFall);
    }

    /** The familiar effects on the entity with what each grants now. */
    public static Map<MobEffectFactory, EnumMap<EffectType, Integer>> activeOn(LivingEntity entity) {
        Map<MobEffectFactory, EnumMap<EffectType, Integer>> result = new HashMap<>();
        for (MobEffectInstance instance : new ArrayList<>(entity.m_21220_())) {
            if (instance.m_19544_() instanceof MobEffectFactory factory) {
                result.put(factory, factory.desired(entity, instance.m_19564_()));
            }
        }
        return result;
    }

    private static void onLivingHurt(LivingHurtEvent event) {
        LivingEntity victim = event.getEntityLiving();
        DamageSource source = event.getSource();
        Entity attackerEntity = source.m_7639_();
        if (victim == null || victim.f_19853_ == null || victim.f_19853_.f_46443_) return;
        if (attackerEntity instanceof LivingEntity attacker && attacker != victim) {
            for (Map.Entry<MobEffectFactory, EnumMap<EffectType, Integer>> entry : activeOn(attacker).entrySet()) {
                MobEffectFactory factory = entry.getKey();
                for (Map.Entry<EffectType, Integer> granted : entry.getValue().entrySet()) {
                    int amp = granted.getValue();
                    switch (granted.getKey()) {
                        case FIRE_ON_HIT -> victim.m_7311_(Math.max(victim.m_20094_(), factory.getFireOnHitDuration(amp)));
                        case POISON_ON_HIT -> victim.m_7292_(new MobEffectInstance(MobEffects.f_19614_, factory.getPoisonOnHitDuration(amp), amp));
                        case SLOWNESS_ON_HIT -> victim.m_7292_(new MobEffectInstance(MobEffects.f_19597_, factory.getSlownessOnHitDuration(amp), amp));
                        case WEAKNESS_ON_HIT -> victim.m_7292_(new MobEffectInstance(MobEffects.f_19613_, factory.getWeaknessOnHitDuration(amp), amp));
                        case WITHER_ON_HIT -> victim.m_7292_(new MobEffectInstance(MobEffects.f_19615_, factory.getWitherOnHitDuration(amp), amp));
                        case KNOCKBACK_ON_HIT -> victim.m_147240_(factory.getKnockbackStrength(amp),
                                attacker.m_20185_() - victim.m_20185_(), attacker.m_20189_() - victim.m_20189_());
                        case LIFE_STEAL_ON_HIT -> attacker.m_5634_(event.getAmount() * 0.1F * (amp + 1));
                        default -> { }
                    }
                }
            }
        }
        if (attackerEntity instanceof LivingEntity attacker && attacker != victim) {
            for (Map.Entry<MobEffectFactory, EnumMap<EffectType, Integer>> entry : activeOn(victim).entrySet()) {
                MobEffectFactory factory = entry.getKey();
                Integer thorns = entry.getValue().get(EffectType.THORNS);
                if (thorns != null && source != DamageSource.f_19318_) {
                    attacker.m_6469_(DamageSource.f_19318_, 1.0F + thorns);
                }
                Integer poison = entry.getValue().get(EffectType.POISON_THORNS);
                if (poison != null) {
                    attacker.m_7292_(new MobEffectInstance(MobEffects.f_19614_, factory.getPoisonThornsDuration(), poison));
                }
            }
        }
    }

    /** Feather falling shortens a fall by 15% per level (at most 90%). */
    private static void onLivingFall(LivingFallEvent event) {
        LivingEntity entity = event.getEntityLiving();
        if (entity == null || entity.f_19853_ == null || entity.f_19853_.f_46443_) return;
        int best = -1;
        for (EnumMap<EffectType, Integer> granted : activeOn(entity).values()) {
            Integer amp = granted.get(EffectType.FEATHER_FALLING);
            if (amp != null) best = Math.max(best, amp);
        }
        if (best >= 0) {
            float factor = Math.max(0.1F, 1.0F - 0.15F * (best + 1));
            event.setDistance(event.getDistance() * factor);
        }
    }

    // ---- internals ---------------------------------------------------------------------------

    private static boolean isServer(LivingEntity entity) {
        return entity != null && entity.f_19853_ != null && !entity.f_19853_.f_46443_;
    }

    private static long gameTime(LivingEntity entity) {
        return entity.f_19853_ != null ? entity.f_19853_.m_46467_() : entity.f_19797_;
    }
}
