/*
 * Defines a tamable summon whose way of fighting depends on a string role. When the role is
 * "archer" it gets a bow-type item and a RangedBowAttackGoal. Any other value, null included, gets
 * an enchanted weapon and a MeleeAttackGoal. setRole and the tag-reading path both clear the two
 * goal selectors and rerun m_8099_, which reads role at that moment. Equipment comes from
 * equipSkeleton, which three spawn-related paths call and which places items through a scheduled
 * TickTask. Alliance, targeting, damage filtering, interaction and save data go through helpers
 * such as isAlliedToEntity and canAttackTarget.
 */
package net.eltario.familiarsminecraftpack.entity.custom.ability.summons;

import java.util.UUID;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.TickTask;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RangedBowAttackGoal;
import net.minecraft.world.entity.monster.RangedAttackMob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.item.BowItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.phys.Vec3;
import net.eltario.familiarsreimaginedapi.familiars.util.interfaces.IFamiliarSummon;

import org.jetbrains.annotations.Nullable;

public class SkeletonTrioEntity extends TamableAnimal implements RangedAttackMob, IFamiliarSummon {

    /**
     * Null until setRole or a saved "Role" entry sets it. It is only ever compared with "archer",
     * so null and any other string both lead to the melee setup.
     */
    private String role;

    public SkeletonTrioEntity(EntityType<? extends TamableAnimal> type, Level level) {
        super(type, level);
    }

    /**
     * Starts from Mob's base supplier, overrides six attribute values and builds the result. It
     * reads no instance state.
     */
    public static AttributeSupplier setAttributes() {
        return Mob.m_21552_()
                .m_22268_(Attributes.f_22276_, 40.0D)
                .m_22268_(Attributes.f_22279_, 0.25D)
                .m_22268_(Attributes.f_22281_, 6.0D)
                .m_22268_(Attributes.f_22284_, 2.0D)
                .m_22268_(Attributes.f_22277_, 32.0D)
                .m_22268_(Attributes.f_22282_, 0.2D)
                .m_22265_();
    }

    /**
     * The goals are rebuilt because m_8099_ chooses the attack goal from role when it runs. Both
     * selectors are cleared first so the old attack goal does not stay beside the new one. It does
     * not re-equip, so the held item only matches the new role after equipSkeleton next runs.
     */
    public void setRole(String role) {
        this.role = role;
        if (!this.f_19853_.m_5776_()) {
            this.f_21345_.m_148096_();
            this.f_21346_.m_148096_();
            this.setHasRegisteredCustomGoals(false);
            m_8099_();
        }
    }

    /**
     * Fires one arrow at target. The arrow stack comes from m_6298_ given the main-hand item, and
     * when the held item is a BowItem, its customArrow hook may replace the arrow. When m_142504_
     * is non-null, the owner UUID is stored in the arrow's persistent data under
     * "SkeletonOwnerUUID", so it can be read back from the arrow later.
     */
    @Override
    public void m_6504_(LivingEntity target, float pullProgress) {
        ItemStack bowStack = this.m_21120_(InteractionHand.MAIN_HAND);
        ItemStack arrowStack = this.m_6298_(bowStack);
        AbstractArrow arrowEntity = ProjectileUtil.m_37300_(this, arrowStack, pullProgress);
        if (this.m_21205_().m_41720_() instanceof BowItem bowItem) {
            arrowEntity = bowItem.customArrow(arrowEntity);
        }
        arrowEntity.m_5602_(this);

        if (this.m_142504_() != null) {
            arrowEntity.getPersistentData().m_128362_("SkeletonOwnerUUID", this.m_142504_());
        }

        // The horizontal offsets use the two entities' positions. The vertical offset is the
        // target's m_20227_(1/3) minus the arrow's own m_20186_.
        double dx = target.m_20185_() - this.m_20185_();
        double dy = target.m_20227_(0.3333333333333333D) - arrowEntity.m_20186_();
        double dz = target.m_20189_() - this.m_20189_();
        double horizontal = Math.sqrt(dx * dx + dz * dz);
        // Aim is raised by 0.2 times the horizontal distance, so a target 10 away gets dy plus
        // 2.0. The last argument is 14 minus 4 times m_19028_: a value of 3 gives 2 and a value of
        // 0 gives 14.
        arrowEntity.m_6686_(dx, dy + horizontal * (double) 0.2F, dz, 1.6F, (float) (14 - this.f_19853_.m_46791_().m_19028_() * 4));
        // Any positive powerLevel leads to m_20254_(100); levels above 1 add nothing more here.
        int powerLevel = EnchantmentHelper.m_44843_(Enchantments.f_44990_, bowStack);
        if (powerLevel > 0) {
            arrowEntity.m_20254_(100);
        }
        this.m_5496_(SoundEvents.f_12382_, 1.0F, 1.0F / (this.m_21187_().nextFloat() * 0.4F + 0.8F));
        // The arrow is added to the level only after its aim, owner data and flags are all set.
        this.f_19853_.m_7967_(arrowEntity);
    }

    /**
     * Every slot is emptied at once. When m_5776_ is false, a TickTask with delay 1 then sets the
     * role's main-hand item and a head item, and zeroes m_21409_ for every slot. role is read
     * inside the task, so the value at run time wins. Each call clears first, so repeated calls
     * replace items rather than adding to them.
     */
    private void equipSkeleton() {
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            this.m_8061_(slot, ItemStack.f_41583_);
        }
        if (!this.f_19853_.m_5776_()) {
            this.f_19853_.m_142572_().m_6937_(new TickTask(1, () -> {
                ItemStack mainItem;
                if ("archer".equals(role)) {
                    mainItem = new ItemStack(Items.f_42411_);
                } else {
                    mainItem = new ItemStack(Items.f_42500_);
                    mainItem.m_41663_(Enchantments.f_44975_, 1);
                }
                this.m_8061_(EquipmentSlot.MAINHAND, mainItem);
                this.m_8061_(EquipmentSlot.HEAD, new ItemStack(Items.f_42407_));
                for (EquipmentSlot slot : EquipmentSlot.values()) {
                    this.m_21409_(slot, 0f);
                }
            }));
        }
    }

    /**
     * registerStandardGoals runs first, then exactly one attack goal is added at priority 2. The
     * bow goal uses speed 1.0, interval 20 and range 15.0; the melee goal uses speed 1.2 with
     * false.
     */
    @Override
    protected void m_8099_() {
        registerStandardGoals();
        if ("archer".equals(role)) {
            this.f_21345_.m_25352_(2, new RangedBowAttackGoal(this, 1.0D, 20, 15.0F));
        } else {
            this.f_21345_.m_25352_(2, new MeleeAttackGoal(this, 1.2D, false));
        }
    }

    /**
     * The base tick runs first. clearDeadTarget and then handleTick follow on every call, with no
     * side check here.
     */
    @Override
    public void m_8119_() {
        super.m_8119_();
        clearDeadTarget();
        handleTick();
    }

    /**
     * super is not called; only equipSkeleton runs.
     */
    @Override
    protected void m_6851_(DifficultyInstance difficulty) {
        equipSkeleton();
    }

    /**
     * Schedules equipSkeleton again through a TickTask with delay 10, on the side where m_5776_ is
     * false.
     */
    @Override
    public void onAddedToWorld() {
        super.onAddedToWorld();
        if (!this.f_19853_.m_5776_()) {
            this.f_19853_.m_142572_().m_6937_(new TickTask(10, this::equipSkeleton));
        }
    }

    /**
     * Equips after the parent call and returns the parent's data unchanged.
     */
    @Override
    public SpawnGroupData m_6518_(ServerLevelAccessor level, DifficultyInstance difficulty,
                                  MobSpawnType spawnType, @Nullable SpawnGroupData groupData,
                                  @Nullable CompoundTag dataTag) {
        SpawnGroupData data = super.m_6518_(level, difficulty, spawnType, groupData, dataTag);
        equipSkeleton();
        return data;
    }

    @Override
    @Nullable
    public AgeableMob m_142606_(ServerLevel level, AgeableMob otherParent) {
        // Always null, so this path never produces an offspring entity.
        return null;
    }

    @Override
    public UUID m_142504_() {
        // Takes the owner from the IFamiliarSummon default rather than the TamableAnimal chain.
        // The "SkeletonOwnerUUID" arrow tag in m_6504_ uses this value.
        return IFamiliarSummon.super.getOwnerUUID();
    }

    // IFamiliarSummon customization methods
    @Override
    public String getDismissMessage(Player player) {
        return "Dismissed your skeleton warrior!";
    }

    @Override
    public SoundEvent getDismissSound() {
        return SoundEvents.f_12424_;
    }

    @Override
    public ParticleOptions getDismissParticle() {
        return ParticleTypes.f_123746_;
    }

    @Override
    public ParticleOptions getTeleportParticle() {
        return ParticleTypes.f_123746_;
    }

    @Override
    public InteractionResult m_7111_(Player player, Vec3 hitPos, InteractionHand hand) {
        // Interaction is handled entirely by handleInteraction; the parent's version is not
        // called.
        return handleInteraction(player, hitPos, hand);
    }

    // Override targeting methods
    @Override
    public boolean m_7307_(Entity entity) {
        // Every other SkeletonTrioEntity counts as allied whatever its owner, before the shared
        // check or the parent's is consulted.
        if (entity instanceof SkeletonTrioEntity) return true;
        return isAlliedToEntity(entity) || super.m_7307_(entity);
    }

    @Override
    public boolean m_6779_(LivingEntity target) {
        // Both must accept the target; when canAttackTarget refuses, the parent check is skipped.
        return canAttackTarget(target) && super.m_6779_(target);
    }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        // When shouldPreventDamageFrom accepts the m_7639_ entity, the hit returns false without
        // reaching the parent.
        return !shouldPreventDamageFrom(source.m_7639_()) && super.m_6469_(source, amount);
    }

    @Override
    public void m_6703_(LivingEntity target) {
        // Other SkeletonTrioEntity instances are never taken as a revenge target, even when
        // shouldPreventRevengeTarget would allow them.
        if (target instanceof SkeletonTrioEntity || shouldPreventRevengeTarget(target)) {
            return;
        }
        super.m_6703_(target);
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        saveAdditionalData(tag);
        // A null role is not written, so such a skeleton loads back with the melee setup.
        if (role != null) tag.m_128359_("Role", role);
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        readAdditionalData(tag);
        // role is read before the goal rebuild so that m_8099_ sees the loaded value. A missing
        // key keeps the current role.
        if (tag.m_128441_("Role")) {
            this.role = tag.m_128461_("Role");
        }
        // Same rebuild as setRole; equipment is not refreshed here.
        if (!this.f_19853_.m_5776_()) {
            this.f_21345_.m_148096_();
            this.f_21346_.m_148096_();
            this.setHasRegisteredCustomGoals(false);
            m_8099_();
        }
    }
}
