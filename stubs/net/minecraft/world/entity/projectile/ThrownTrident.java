// Stand-in for Minecraft (net.minecraft): a thrown trident: hits for 8, keeps its item.

package net.minecraft.world.entity.projectile;

import net.minecraft.world.damagesource.IndirectEntityDamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;

public class ThrownTrident extends AbstractArrow {
    private ItemStack tridentItem = new ItemStack(Items.f_42713_);
    private boolean dealtDamage;

    public ThrownTrident(EntityType<? extends ThrownTrident> type, Level level) {
        super(type, level);
    }

    public ThrownTrident(Level level, LivingEntity shooter, ItemStack stack) {
        super(EntityType.f_20487_, shooter, level);
        this.tridentItem = stack.m_41777_();
    }

    @Override
    protected boolean m_5603_(Entity entity) {
        return !this.dealtDamage && super.m_5603_(entity);
    }

    @Override
    protected void m_5790_(EntityHitResult result) {
        Entity target = result.m_82443_();
        Entity owner = this.m_37282_();
        this.dealtDamage = true;
        // Minecraft adds the trident's enchantment damage for living targets and may call
        // lightning under Channeling; this stub always deals a flat 8.
        target.m_6469_(new IndirectEntityDamageSource("trident", this, owner == null ? this : owner).m_19366_(), 8.0F);
        this.m_20256_(this.m_20184_().m_82542_(-0.01D, -0.1D, -0.01D));
    }
}
