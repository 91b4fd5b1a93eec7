// Stand-in for Minecraft (net.minecraft): plain in-memory version, no drawing, no physics.
package net.minecraft.world.damagesource;

import net.minecraft.world.entity.Entity;

/** Damage by a projectile or the like (direct) that some owner caused. */
public class IndirectEntityDamageSource extends EntityDamageSource {
    private final Entity owner;

    public IndirectEntityDamageSource(String msgId, Entity direct, Entity owner) {
        super(msgId, direct);
        this.owner = owner;
    }

    @Override
    public Entity m_7640_() {
        return f_19391_;
    }

    @Override
    public Entity m_7639_() {
        return owner;
    }
}
