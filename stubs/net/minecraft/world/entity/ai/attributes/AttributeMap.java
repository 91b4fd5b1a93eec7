// Stand-in for Minecraft (net.minecraft): plain in-memory version, no drawing, no physics.
package net.minecraft.world.entity.ai.attributes;

import java.util.LinkedHashMap;
import java.util.Map;

/** An entity's attribute instances: those its type supplies, each made when first asked for. */
public class AttributeMap {
    private final Map<Attribute, AttributeInstance> attributes = new LinkedHashMap<>();
    private final AttributeSupplier supplier;
    private Runnable onDirty = () -> { };

    public AttributeMap(AttributeSupplier supplier) {
        this.supplier = supplier;
    }

    /** Host side: called whenever a value may have changed. */
    public void setOnDirty(Runnable onDirty) {
        this.onDirty = onDirty;
    }

    /** getInstance: null when the entity's type does not have the attribute */
    public AttributeInstance m_22146_(Attribute attribute) {
        AttributeInstance inst = attributes.get(attribute);
        if (inst == null && supplier.m_22258_(attribute)) {
            inst = new AttributeInstance(attribute, supplier.m_22245_(attribute), () -> onDirty.run());
            attributes.put(attribute, inst);
        }
        return inst;
    }

    /** getValue */
    public double m_22181_(Attribute attribute) {
        AttributeInstance inst = m_22146_(attribute);
        if (inst == null) {
            throw new IllegalArgumentException("Can't find attribute " + attribute);
        }
        return inst.m_22135_();
    }
}
