// Stand-in for Minecraft (net.minecraft): plain in-memory version, no drawing, no physics.
package net.minecraft.world.damagesource;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

/** Why an entity takes damage: an id, flags, and the entities behind it. */
public class DamageSource {
    /** GENERIC */
    public static final DamageSource f_19318_ = new DamageSource("generic").m_19380_();
    /** MAGIC */
    public static final DamageSource f_19319_ = new DamageSource("magic").m_19380_().m_19389_();
    /** WITHER */
    public static final DamageSource f_19320_ = new DamageSource("wither").m_19380_();
    /** LIGHTNING_BOLT */
    public static final DamageSource f_19306_ = new DamageSource("lightningBolt");
    /** FALL */
    public static final DamageSource f_19315_ = new DamageSource("fall").m_19380_();
    /** STARVE */
    public static final DamageSource f_19313_ = new DamageSource("starve").m_19380_().m_19382_();
    /** OUT_OF_WORLD */
    public static final DamageSource f_19317_ = new DamageSource("outOfWorld").m_19380_().m_19381_();

    /** msgId */
    public final String f_19326_;
    private boolean bypassArmor;
    private boolean bypassInvul;
    private boolean bypassMagic;
    private boolean isFireSource;
    /**
     * The stub stores the projectile and magic flags but gives no getter for them, unlike
     * Minecraft, where isProjectile and isMagic read them back.
     */
    private boolean isProjectile;
    private boolean isExplosion;
    private boolean isMagic;

    public DamageSource(String msgId) {
        this.f_19326_ = msgId;
    }

    /** mobAttack */
    public static DamageSource m_19370_(LivingEntity mob) {
        return new EntityDamageSource("mob", mob);
    }

    /** indirectMobAttack */
    public static DamageSource m_19340_(Entity direct, LivingEntity owner) {
        return new IndirectEntityDamageSource("mob", direct, owner);
    }

    /** playerAttack */
    public static DamageSource m_19344_(Player player) {
        return new EntityDamageSource("player", player);
    }

    /** thrown */
    public static DamageSource m_19361_(Entity direct, Entity owner) {
        return new IndirectEntityDamageSource("thrown", direct, owner).m_19366_();
    }

    /** indirectMagic */
    public static DamageSource m_19367_(Entity direct, Entity owner) {
        return new IndirectEntityDamageSource("indirectMagic", direct, owner).m_19380_().m_19389_();
    }

    /** getEntity: the entity responsible */
    public Entity m_7639_() {
        return null;
    }

    /** getDirectEntity */
    public Entity m_7640_() {
        return m_7639_();
    }

    /** getMsgId */
    public String m_19385_() {
        return f_19326_;
    }

    /** bypassArmor */
    public DamageSource m_19380_() {
        // In Minecraft, bypassArmor also sets the food exhaustion the damage causes to zero; this
        // stub keeps no exhaustion value at all, so only the flag changes.
        this.bypassArmor = true;
        return this;
    }

    /** bypassInvul */
    public DamageSource m_19381_() {
        this.bypassInvul = true;
        return this;
    }

    /** bypassMagic */
    public DamageSource m_19382_() {
        this.bypassMagic = true;
        return this;
    }

    /** setIsFire */
    public DamageSource m_19383_() {
        this.isFireSource = true;
        return this;
    }

    /** setProjectile */
    public DamageSource m_19366_() {
        this.isProjectile = true;
        return this;
    }

    /** setExplosion */
    public DamageSource m_19375_() {
        this.isExplosion = true;
        return this;
    }

    /** setMagic */
    public DamageSource m_19389_() {
        this.isMagic = true;
        return this;
    }

    /** isBypassArmor */
    public boolean m_19376_() {
        return bypassArmor;
    }

    /** isBypassInvul */
    public boolean m_19378_() {
        return bypassInvul;
    }

    /** isBypassMagic */
    public boolean m_19379_() {
        return bypassMagic;
    }

    /** isFire */
    public boolean m_19384_() {
        return isFireSource;
    }

    /** isExplosion */
    public boolean m_19372_() {
        return isExplosion;
    }

    @Override
    public String toString() {
        return "DamageSource (" + f_19326_ + ")";
    }
}
