// Stand-in for Minecraft (net.minecraft): plain in-memory version, no drawing, no physics.
package net.minecraft.network.syncher;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.world.entity.Entity;

/** An entity's synched values, keyed by accessor. */
public class SynchedEntityData {
    private static final Map<Class<?>, Integer> NEXT_ID = new HashMap<>();
    private final Entity entity;
    private final Map<Integer, Object> values = new HashMap<>();

    public SynchedEntityData(Entity entity) {
        this.entity = entity;
    }

    /** defineId: ids continue from the superclass' last id. */
    public static synchronized <T> EntityDataAccessor<T> m_135353_(Class<? extends Entity> owner, EntityDataSerializer<T> serializer) {
        int id;
        if (NEXT_ID.containsKey(owner)) {
            id = NEXT_ID.get(owner) + 1;
        } else {
            int parent = -1;
            Class<?> c = owner;
            while (c != Entity.class && c != null) {
                c = c.getSuperclass();
                if (NEXT_ID.containsKey(c)) {
                    parent = NEXT_ID.get(c);
                    break;
                }
            }
            id = parent + 1;
        }
        // Unlike Minecraft, which throws once an id passes 254, this stub hands out any id however
        // large.
        NEXT_ID.put(owner, id);
        return new EntityDataAccessor<>(id);
    }

    /** define */
    public <T> void m_135372_(EntityDataAccessor<T> key, T value) {
        // A key defined twice here just overwrites its value, while Minecraft throws on a
        // duplicate id.
        values.put(key.m_135015_(), value);
    }

    /** get */
    @SuppressWarnings("unchecked")
    public <T> T m_135370_(EntityDataAccessor<T> key) {
        if (!values.containsKey(key.m_135015_())) {
            throw new IllegalArgumentException("Unknown synched data key " + key.m_135015_() + " for " + entity);
        }
        return (T) values.get(key.m_135015_());
    }

    /** set */
    public <T> void m_135381_(EntityDataAccessor<T> key, T value) {
        if (!values.containsKey(key.m_135015_())) {
            throw new IllegalArgumentException("Unknown synched data key " + key.m_135015_() + " for " + entity);
        }
        Object old = values.put(key.m_135015_(), value);
        if (!java.util.Objects.equals(old, value)) {
            entity.m_7350_(key);
        }
    }
}
