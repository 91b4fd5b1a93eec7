// Stand-in for Minecraft (net.minecraft): plain in-memory version, no drawing, no physics.
package net.minecraft.world.entity;

import java.util.HashSet;
import java.util.Set;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityStruckByLightningEvent;

/**
 * A lightning strike: for its first ticks it strikes the entities within 3 blocks (each once),
 * through Forge's EntityStruckByLightningEvent (cancel spares the entity); then it goes.
 */
public class LightningBolt extends Entity {
    private int life = 2;
    private int flashes;
    private final Set<Entity> hitEntities = new HashSet<>();
    private boolean visualOnly;

    public LightningBolt(EntityType<? extends LightningBolt> type, Level level) {
        super(type, level);
        this.f_19811_ = true;
        this.flashes = f_19796_.nextInt(3) + 1;
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        life--;
        if (life < 0) {
            if (flashes == 0) {
                m_146870_();
                return;
            }
            if (life < -f_19796_.nextInt(10)) {
                flashes--;
                life = 1;
            }
        }
        if (life >= 0 && !visualOnly && f_19853_ instanceof ServerLevel level) {
            AABB box = new AABB(m_20185_() - 3.0, m_20186_() - 3.0, m_20189_() - 3.0,
                m_20185_() + 3.0, m_20186_() + 6.0 + 3.0, m_20189_() + 3.0);
            for (Entity e : level.m_6249_(this, box, Entity::m_6084_)) {
                // Each entity is struck once here. Minecraft strikes every entity in range on
                // every tick the bolt is live.
                if (hitEntities.add(e)) {
                    if (!MinecraftForge.EVENT_BUS.post(new EntityStruckByLightningEvent(e, this))) {
                        e.m_8038_(level, this);
                    }
                }
            }
        }
    }
}
