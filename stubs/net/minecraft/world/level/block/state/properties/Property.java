// Stand-in for Minecraft (net.minecraft): plain in-memory version, no drawing, no physics.
package net.minecraft.world.level.block.state.properties;

import java.util.Collection;

/** A named block-state property with its possible values. */
public abstract class Property<T extends Comparable<T>> {
    /**
     * Equality is by identity in this stub; Minecraft compares name and value class.
     */
    private final String name;
    private final Class<T> clazz;

    protected Property(String name, Class<T> clazz) {
        this.name = name;
        this.clazz = clazz;
    }

    /** getName */
    public String m_61708_() {
        return name;
    }

    /** getValueClass */
    public Class<T> m_61709_() {
        return clazz;
    }

    /** getPossibleValues */
    public abstract Collection<T> m_6908_();

    /** The value a state reads when this property was never set on it. */
    public T defaultValue() {
        return m_6908_().iterator().next();
    }

    @Override
    public String toString() {
        return name;
    }
}
