// Stand-in for Minecraft (net.minecraft): plain in-memory version, no drawing, no physics.
package net.minecraft.world.effect;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.registries.ForgeRegistryEntry;

/**
 * A status effect kind. A {@link MobEffectInstance} of it on a living entity calls
 * {@link #m_6385_} when added, {@link #m_6742_} on each tick that {@link #m_6584_} allows, and
 * {@link #m_6386_} when removed or expired. The vanilla kinds' plain behaviour (regeneration, poison,
 * wither, hunger, instant damage, attribute modifiers) is here.
 */
public class MobEffect extends ForgeRegistryEntry<MobEffect> {
    private final Map<Attribute, AttributeModifier> attributeModifiers = new LinkedHashMap<>();
    private final MobEffectCategory category;
    private final int color;
    private String descriptionId;

    protected MobEffect(MobEffectCategory category, int color) {
        this.category = category;
        this.color = color;
    }

    /** applyEffectTick */
    public void m_6742_(LivingEntity entity, int amplifier) {
        if (this == MobEffects.f_19605_) {
            if (entity.m_21223_() < entity.m_21233_()) {
                entity.m_5634_(1.0F);
            }
        } else if (this == MobEffects.f_19614_) {
            if (entity.m_21223_() > 1.0F) {
                entity.m_6469_(DamageSource.f_19319_, 1.0F);
            }
        } else if (this == MobEffects.f_19615_) {
            entity.m_6469_(DamageSource.f_19320_, 1.0F);
        } else if (this == MobEffects.f_19612_ && entity instanceof Player player) {
            player.m_36399_(0.005F * (amplifier + 1));
        } else if (this == MobEffects.f_19602_) {
            // Always damages; vanilla heals undead with instant damage instead.
            entity.m_6469_(DamageSource.f_19319_, 6 << amplifier);
        }
    }

    /** isDurationEffectTick: whether this tick of the remaining duration runs applyEffectTick */
    public boolean m_6584_(int duration, int amplifier) {
        if (this == MobEffects.f_19605_) {
            int interval = 50 >> amplifier;
            return interval <= 0 || duration % interval == 0;
        }
        if (this == MobEffects.f_19614_) {
            int interval = 25 >> amplifier;
            return interval <= 0 || duration % interval == 0;
        }
        if (this == MobEffects.f_19615_) {
            int interval = 40 >> amplifier;
            return interval <= 0 || duration % interval == 0;
        }
        if (this == MobEffects.f_19612_) {
            return true;
        }
        return m_8093_() && duration >= 1;
    }

    /** isInstantenous */
    public boolean m_8093_() {
        // Only instant damage here; vanilla also treats saturation as instantaneous.
        return this == MobEffects.f_19602_;
    }

    /** addAttributeModifier: this effect's modifier, scaled by level */
    public MobEffect m_19472_(Attribute attribute, String uuid, double amount, AttributeModifier.Operation operation) {
        attributeModifiers.put(attribute, new AttributeModifier(UUID.fromString(uuid), "effect modifier", amount, operation));
        return this;
    }

    /** getAttributeModifierValue: the amount for this level */
    public double m_7048_(int amplifier, AttributeModifier modifier) {
        return modifier.m_22218_() * (amplifier + 1);
    }

    /** addAttributeModifiers: on add */
    public void m_6385_(LivingEntity entity, AttributeMap attributes, int amplifier) {
        for (Map.Entry<Attribute, AttributeModifier> e : attributeModifiers.entrySet()) {
            AttributeInstance inst = attributes.m_22146_(e.getKey());
            if (inst != null) {
                AttributeModifier m = e.getValue();
                inst.m_22120_(m.m_22209_());
                inst.m_22125_(new AttributeModifier(m.m_22209_(), m_19481_() + " " + amplifier, m_7048_(amplifier, m), m.m_22217_()));
            }
        }
    }

    /** removeAttributeModifiers: on removal or expiry */
    public void m_6386_(LivingEntity entity, AttributeMap attributes, int amplifier) {
        for (Map.Entry<Attribute, AttributeModifier> e : attributeModifiers.entrySet()) {
            AttributeInstance inst = attributes.m_22146_(e.getKey());
            if (inst != null) {
                inst.m_22120_(e.getValue().m_22209_());
            }
        }
    }

    /** getCategory */
    public MobEffectCategory m_19483_() {
        return category;
    }

    /** isBeneficial */
    public boolean m_19486_() {
        return category == MobEffectCategory.BENEFICIAL;
    }

    /** getDescriptionId: "effect.namespace.path" once registered */
    public String m_19481_() {
        if (descriptionId == null && getRegistryName() != null) {
            descriptionId = "effect." + getRegistryName().m_135827_() + "." + getRegistryName().m_135815_();
        }
        // Unregistered gives the class name here; vanilla gives "effect.unregistered_sadface".
        return descriptionId != null ? descriptionId : getClass().getSimpleName();
    }

    @Override
    public String toString() {
        return "MobEffect[" + (getRegistryName() != null ? getRegistryName() : getClass().getSimpleName()) + "]";
    }
}
