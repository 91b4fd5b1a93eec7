/*
 * A crossbow-using piglin summon that picks its own targets and changes several inherited piglin
 * behaviors. m_8119_ first clears a dead target and runs the parent. Then, while f_46443_ is false
 * and enableAI holds, it registers goals once, calls handleTick, updates the crossbow state and
 * refreshes the target. The synced DATA_IS_CHARGING_CROSSBOW flag is written by m_6136_ and read
 * by m_34773_ and m_6389_ to choose the arm pose. Arrows fired in m_5811_ carry the owner's UUID,
 * which m_6469_ checks so that damage from such an arrow is refused when its cause is that owner.
 */
package net.eltario.familiarsminecraftpack.entity.custom.ability.summons;

import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.TextComponent;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.RangedCrossbowAttackGoal;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.monster.CrossbowAttackMob;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.monster.piglin.Piglin;
import net.minecraft.world.entity.monster.piglin.PiglinArmPose;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.CrossbowItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.eltario.familiarsreimaginedapi.familiars.util.interfaces.IFamiliarSummon;

public class BabyPiglinSummonEntity extends Piglin implements CrossbowAttackMob, IFamiliarSummon {
    
    /**
     * Given a false default in m_8097_ after the parent's entries; m_6136_ writes it and m_34773_
     * reads it.
     */
    private static final EntityDataAccessor<Boolean> DATA_IS_CHARGING_CROSSBOW = 
        SynchedEntityData.m_135353_(BabyPiglinSummonEntity.class, EntityDataSerializers.f_135035_);
    
    /**
     * Cleared only by disableAI and stored under "EnableAI"; when false, m_8119_ skips all of its
     * own server logic and m_8099_ adds no goals.
     */
    private boolean enableAI = true;
    /**
     * Guards m_8099_ so goals are added at most once, whether it is reached from m_8119_ or from
     * m_7378_ after loading.
     */
    private boolean goalsRegistered;
    
    /**
     * Counts calls of findAndSetClosestTarget; it is reset to 0 each time a search runs.
     */
    private int retargetTicks = 0;
    private static final int RETARGET_INTERVAL = 20;
    /**
     * Passed to m_82400_ on the box from m_142469_ to bound the search for nearby hostiles.
     */
    private static final double TARGET_SEARCH_RADIUS = 32.0D;
    
    /**
     * Sets the "AgeLocked" flag that m_8107_ later reads, and passes 0.0F to m_21409_ for every
     * EquipmentSlot value.
     */
    public BabyPiglinSummonEntity(EntityType<? extends Piglin> entityType, Level level) {
        super((EntityType)entityType, level);
        this.m_21530_();
        this.m_6863_(true);
        this.getPersistentData().m_128379_("AgeLocked", true);
        this.m_34670_(true);
        EquipmentSlot[] slots = EquipmentSlot.values();
        int slotCount = slots.length;
        
        for(int i = 0; i < slotCount; ++i) {
            EquipmentSlot slot = slots[i];
            this.m_21409_(slot, 0.0F);
        }
        
    }
    
    protected void m_8097_() {
        super.m_8097_();
        this.f_19804_.m_135372_(DATA_IS_CHARGING_CROSSBOW, false);
    }
    
    /**
     * Starts from Monster.m_33035_ and overrides five attributes, for example 500.0 for f_22276_
     * and 0.35 for f_22279_.
     */
    public static AttributeSupplier setAttributes() {
        return Monster.m_33035_()
            .m_22268_(Attributes.f_22276_, 500.0D)
            .m_22268_(Attributes.f_22279_, 0.35D)
            .m_22268_(Attributes.f_22281_, 10.0D)
            .m_22268_(Attributes.f_22277_, 64.0D)
            .m_22268_(Attributes.f_22284_, 15.0D)
            .m_22265_();
    }
    
    /**
     * Does nothing once goals are registered or while enableAI is false. The crossbow goal uses
     * speed modifier 1.0 and attack radius 8.0F, and is added with value 2 through m_25352_.
     */
    protected void m_8099_() {
        if (this.enableAI && !this.goalsRegistered) {
            this.registerStandardGoals();
            this.f_21345_.m_25352_(2, new RangedCrossbowAttackGoal(this, 1.0D, 8.0F));
            this.goalsRegistered = true;
        }
    }
    
    public boolean m_34667_() {
        return true;
    }
    
    public void m_8119_() {
        this.clearDeadTarget();
        super.m_8119_();
        if (!this.f_19853_.f_46443_ && this.enableAI) {
            // If m_8099_ is reached from a superclass constructor, enableAI still holds its
            // default false there, because field initializers run only after super(...) returns.
            // Registration is therefore retried here.
            if (!this.goalsRegistered) {
                this.m_8099_();
            }
            this.handleTick();
            this.updateCrossbowState();
            this.findAndSetClosestTarget();
        }
        
    }
    
    // Target priority: the mounted hoglin's target, then the owner's last attacked target, then the nearest hostile.
    private void findAndSetClosestTarget() {
        if (!this.f_19853_.f_46443_) {
            // The counter is incremented before the comparison. With an interval of 20, a search
            // runs on every 20th call, and in between the target memories are left as they are.
            if (++this.retargetTicks >= RETARGET_INTERVAL) {
                this.retargetTicks = 0;
                LivingEntity targetToSet = null;
                // The hoglin's target must pass m_6779_, which also rejects other baby hoglin and
                // piglin summons. The owner's target and nearby hostiles go through
                // canAttackTarget directly.
                if (this.m_20159_() && this.m_20202_() instanceof BabyHoglinSummonEntity) {
                    BabyHoglinSummonEntity hoglin = (BabyHoglinSummonEntity)this.m_20202_();
                    LivingEntity hoglinTarget = hoglin.m_5448_();
                    if (hoglinTarget != null && hoglinTarget.m_6084_() && this.m_6779_(hoglinTarget)) {
                        targetToSet = hoglinTarget;
                    }
                }
                
                if (targetToSet == null) {
                    // The owner is looked up from the stored UUID through m_46003_; a null UUID or
                    // no match skips this step.
                    Player owner = this.getOwnerUUID() == null ? null : this.f_19853_.m_46003_(this.getOwnerUUID());
                    if (owner != null && owner.m_21214_() != null) {
                        LivingEntity ownerTarget = owner.m_21214_();
                        if (ownerTarget.m_6084_() && this.canAttackTarget(ownerTarget)) {
                            targetToSet = ownerTarget;
                        }
                    }
                }
                
                if (targetToSet == null) {
                    LivingEntity closestHostile = null;
                    double closestDistSq = Double.MAX_VALUE;
                    // Candidates must satisfy m_6084_, canAttackTarget and isValidTarget, so
                    // players and tame animals are never chosen here.
                    List<LivingEntity> nearbyHostiles = this.f_19853_.m_6443_(LivingEntity.class, this.m_142469_().m_82400_(TARGET_SEARCH_RADIUS), (entity) -> {
                        return entity.m_6084_() && this.canAttackTarget(entity) && this.isValidTarget(entity);
                    });
                    
                    // Only a strictly smaller squared distance replaces the current best, so on a
                    // tie the earlier list entry wins; an empty list leaves the result null.
                    for (LivingEntity hostile : nearbyHostiles) {
                        double distSq = this.m_20280_(hostile);
                        if (distSq < closestDistSq) {
                            closestDistSq = distSq;
                            closestHostile = hostile;
                        }
                    }
                    
                    targetToSet = closestHostile;
                }
                
                if (targetToSet != null) {
                    // Memories are rewritten only when the choice differs from m_5448_, so keeping
                    // the same target does not renew the 600L expiry on f_26334_.
                    if (this.m_5448_() != targetToSet) {
                        this.m_6274_().m_21879_(MemoryModuleType.f_26372_, targetToSet);
                        this.m_6274_().m_21882_(MemoryModuleType.f_26334_, targetToSet.m_142081_(), 600L);
                        this.m_6274_().m_21936_(MemoryModuleType.f_26336_);
                        this.m_6274_().m_21936_(MemoryModuleType.f_26339_);
                        this.m_21561_(true);
                    }
                } else {
                    // Only these two memories are erased when no candidate exists; f_26336_ and
                    // f_26339_ are left untouched.
                    this.m_6274_().m_21936_(MemoryModuleType.f_26372_);
                    this.m_6274_().m_21936_(MemoryModuleType.f_26334_);
                }
                
            }
        }
    }
    
    /**
     * Rejects players and any TamableAnimal for which m_21824_ is true. Otherwise an entity counts
     * when it is a Monster or its type's category is MONSTER, and m_7307_ does not report it as
     * allied.
     */
    private boolean isValidTarget(LivingEntity entity) {
        if (entity instanceof Player) {
            return false;
        } else if (entity instanceof TamableAnimal tameable && tameable.m_21824_()) {
            return false;
        } else {
            boolean isHostile = entity instanceof Monster || entity.m_6095_().m_20674_() == MobCategory.MONSTER;
            return isHostile && !this.m_7307_(entity);
        }
    }
    
    /**
     * Only ever passes true to m_21561_, and only when the stack from m_21205_ holds a
     * CrossbowItem; nothing here sets it back to false.
     */
    private void updateCrossbowState() {
        if (this.m_21205_().m_41720_() instanceof CrossbowItem) {
            this.m_21561_(true);
        }
        
    }
    
    /**
     * Checks in order: charging first, then m_5912_ together with m_34668_, then whether any stack
     * matched by m_21093_ is a crossbow, else DEFAULT.
     */
    public PiglinArmPose m_6389_() {
        if (this.m_34773_()) {
            return PiglinArmPose.CROSSBOW_CHARGE;
        } else if (this.m_5912_() && this.m_34668_()) {
            return PiglinArmPose.ATTACKING_WITH_MELEE_WEAPON;
        } else {
            return this.m_21093_((is) -> {
                return is.m_41720_() instanceof CrossbowItem;
            }) ? PiglinArmPose.CROSSBOW_HOLD : PiglinArmPose.DEFAULT;
        }
    }
    
    /**
     * Other baby hoglin and piglin summons are refused regardless of owner; everything else is
     * decided by canAttackTarget.
     */
    public boolean m_6779_(LivingEntity target) {
        if (target instanceof BabyHoglinSummonEntity) {
            return false;
        } else if (target instanceof BabyPiglinSummonEntity) {
            return false;
        } else {
            return this.canAttackTarget(target);
        }
    }
    
    public void m_6703_(LivingEntity entity) {
        if (!this.shouldPreventRevengeTarget(entity)) {
            super.m_6703_(entity);
        }
        
    }
    
    /**
     * For a baby hoglin or piglin summon where both owner UUIDs are set, the answer is just
     * whether they are equal, so different owners give false without consulting isAlliedToEntity
     * or super. If either UUID is null, the check falls through.
     */
    public boolean m_7307_(Entity entity) {
        if (entity instanceof BabyHoglinSummonEntity) {
            BabyHoglinSummonEntity hoglin = (BabyHoglinSummonEntity)entity;
            UUID thisOwner = this.getOwnerUUID();
            UUID hoglinOwner = hoglin.getOwnerUUID();
            if (thisOwner != null && hoglinOwner != null) {
                return thisOwner.equals(hoglinOwner);
            }
        }
        
        if (entity instanceof BabyPiglinSummonEntity) {
            BabyPiglinSummonEntity other = (BabyPiglinSummonEntity)entity;
            UUID thisOwner = this.getOwnerUUID();
            UUID otherOwner = other.getOwnerUUID();
            if (thisOwner != null && otherOwner != null) {
                return thisOwner.equals(otherOwner);
            }
        }
        
        return this.isAlliedToEntity(entity) || super.m_7307_(entity);
    }
    
    public boolean m_6469_(DamageSource source, float amount) {
        Entity directEntity = source.m_7640_();
        if (directEntity instanceof AbstractArrow) {
            AbstractArrow arrow = (AbstractArrow)directEntity;
            // The tag is written by m_5811_. Damage is refused only when the cause from m_7639_ is
            // a player whose UUID matches the tag.
            if (arrow.getPersistentData().m_128403_("BabyPiglinOwnerUUID")) {
                UUID arrowOwnerUUID = arrow.getPersistentData().m_128342_("BabyPiglinOwnerUUID");
                if (source.m_7639_() instanceof Player) {
                    Player player = (Player)source.m_7639_();
                    if (player.m_142081_().equals(arrowOwnerUUID)) {
                        return false;
                    }
                }
            }
        }
        
        if (this.shouldPreventDamageFrom(source.m_7639_())) {
            return false;
        } else if (!this.f_19853_.f_46443_ && this.m_20202_() instanceof BabyHoglinSummonEntity) {
            BabyHoglinSummonEntity hoglin = (BabyHoglinSummonEntity)this.m_20202_();
            return hoglin.m_6469_(source, amount);
        } else {
            return super.m_6469_(source, amount);
        }
    }
    
    public void m_6136_(boolean charging) {
        this.f_19804_.m_135381_(DATA_IS_CHARGING_CROSSBOW, charging);
    }
    
    /**
     * The arrow is tagged and m_20254_(100) is called only when an owner UUID exists; m_32322_
     * with power 1.6F runs in every case.
     */
    public void m_5811_(LivingEntity target, ItemStack crossbow, Projectile projectile, float projectileAngle) {
        if (projectile instanceof AbstractArrow) {
            AbstractArrow arrow = (AbstractArrow)projectile;
            if (this.getOwnerUUID() != null) {
                arrow.getPersistentData().m_128362_("BabyPiglinOwnerUUID", this.getOwnerUUID());
                arrow.m_20254_(100);
            }
        }
        
        m_32322_(this, target, projectile, projectileAngle, 1.6F);
    }
    
    public void m_5847_() {
        this.f_20891_ = 0;
    }
    
    public boolean m_34773_() {
        return this.f_19804_.m_135370_(DATA_IS_CHARGING_CROSSBOW);
    }
    
    /**
     * Only baby hoglin summons are accepted as vehicles.
     */
    public boolean m_7341_(Entity vehicle) {
        return vehicle instanceof BabyHoglinSummonEntity;
    }
    
    /**
     * Empty body, so the parent's m_8127_ never runs.
     */
    public void m_8127_() {
    }
    
    /**
     * The parent's m_6038_ runs only while m_146910_ returns true.
     */
    public void m_6038_() {
        if (this.m_146910_()) {
            super.m_6038_();
        }
        
    }
    
    /**
     * Runs after the parent, so while "AgeLocked" is set, any change the parent makes through
     * m_6863_ is overwritten with true.
     */
    public void m_8107_() {
        super.m_8107_();
        if (this.getPersistentData().m_128471_("AgeLocked")) {
            this.m_6863_(true);
        }
        
    }
    
    public boolean m_34666_() {
        return false;
    }
    
    /**
     * Saves in the order: parent data, then the interface's extra data, then the "EnableAI" flag.
     */
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        this.saveAdditionalData(tag);
        tag.m_128379_("EnableAI", this.enableAI);
    }
    
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        this.readAdditionalData(tag);
        this.enableAI = tag.m_128471_("EnableAI");
        // AI goals are registered after loading, because enableAI is only known at this point.
        // Goals that are already registered are not added again.
        if (!this.f_19853_.m_5776_()) {
            this.m_8099_();
        }
    }
    
    public void disableAI() {
        this.enableAI = false;
    }
    
    /**
     * While m_20159_ is true, this returns true for any distance.
     */
    public boolean m_6783_(double distance) {
        if (this.m_20159_()) {
            return true;
        }
        return super.m_6783_(distance);
    }
    
    /**
     * Empty body, so the parent's m_8032_ never runs.
     */
    public void m_8032_() {
    }
    
    // Suppresses the listed piglin sounds; all others play normally.
    public void m_5496_(SoundEvent sound, float volume, float pitch) {
        if (sound != SoundEvents.f_12239_ && sound != SoundEvents.f_12240_ && sound != SoundEvents.f_12241_ && 
            sound != SoundEvents.f_12243_ && sound != SoundEvents.f_12245_ && sound != SoundEvents.f_12238_) {
            super.m_5496_(sound, volume, pitch);
        }
        
    }
    
    public String getDismissMessage(Player player) {
        return "Dismissed Rampage Piglin!";
    }
    
    public SoundEvent getDismissSound() {
        return SoundEvents.f_12245_;
    }
    
    public ParticleOptions getDismissParticle() {
        return ParticleTypes.f_123759_;
    }
    
    public ParticleOptions getTeleportParticle() {
        return ParticleTypes.f_123760_;
    }
    
    /**
     * Returns SUCCESS whenever canDismiss allows it, on both sides, but only acts when m_5776_ is
     * false. If it is riding a baby hoglin, every other baby piglin passenger and the hoglin get
     * m_146870_ before this entity does, and then the player is sent the message.
     */
    public InteractionResult m_7111_(Player player, Vec3 hitVector, InteractionHand hand) {
        if (this.canDismiss(player)) {
            if (!this.f_19853_.m_5776_()) {
                Entity vehicle = this.m_20202_();
                if (vehicle instanceof BabyHoglinSummonEntity) {
                    BabyHoglinSummonEntity hoglin = (BabyHoglinSummonEntity)vehicle;
                    Iterator passengers = hoglin.m_20197_().iterator();
                    
                    while(passengers.hasNext()) {
                        Entity passenger = (Entity)passengers.next();
                        // This entity is excluded here because it gets m_146870_ once after the
                        // loop, whether or not it is riding.
                        if (passenger instanceof BabyPiglinSummonEntity && passenger != this) {
                            BabyPiglinSummonEntity piglin = (BabyPiglinSummonEntity)passenger;
                            piglin.m_146870_();
                        }
                    }
                    
                    hoglin.m_146870_();
                }
                
                this.m_146870_();
                player.m_5661_(new TextComponent(this.getDismissMessage(player)), true);
            }
            
            return InteractionResult.SUCCESS;
        } else {
            return InteractionResult.PASS;
        }
    }
}
