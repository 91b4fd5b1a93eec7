/*
 * Builds a summoned turret on top of Ghast that stays near an owner player and shoots fireballs
 * which pass harmlessly through that owner and the owner's other summons and tamed animals. On the
 * server, m_8099_ adds the flying goals and a ranged attack goal, and m_6504_ fires each shot and
 * starts a short charging display that m_8119_ counts down. The two inner goals, handed out by the
 * create...Goal methods, either float the turret to random points near the owner or pull it back
 * when it strays. Ally, targeting, damage, revenge, interaction and save/load overrides pass
 * through IFamiliarSummon helpers, and goals are added again after saved data is read.
 */
package net.eltario.familiarsminecraftpack.entity.custom.ability.summons;

import java.util.EnumSet;
import java.util.UUID;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.MoveControl;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.RangedAttackGoal;
import net.minecraft.world.entity.monster.Ghast;
import net.minecraft.world.entity.monster.RangedAttackMob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.LargeFireball;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.eltario.familiarsreimaginedapi.familiars.handler.FamiliarSummonHandler;
import net.eltario.familiarsreimaginedapi.familiars.util.interfaces.IFamiliarSummon;

public class GhastTurretEntity extends Ghast implements IFamiliarSummon, RangedAttackMob {

	/**
	 * Used as the range argument of RangedAttackGoal in m_8099_.
	 */
	private static final int MAX_ATTACK_RANGE = 32;
	/**
	 * Idle-look cooldown, counted down once every 20 values of f_19797_ while there is no target.
	 */
	private int lookTime = 0;
	/**
	 * Set to 10 by each shot and counted down in m_8119_. The charging flag stays on while this is
	 * positive.
	 */
	private int chargingVisualTicks = 0;

	public GhastTurretEntity(EntityType<? extends Ghast> entityType, Level level) {
		super(entityType, level);
		this.m_21557_(false);
		this.f_21364_=0;
	}

	public static AttributeSupplier setAttributes() {
		return Mob.m_21552_()
				.m_22268_(Attributes.f_22276_, 10.0D)
				.m_22268_(Attributes.f_22280_, 0.5D)
				.m_22268_(Attributes.f_22279_, 0.6D)
				.m_22268_(Attributes.f_22277_, 64.0D)
				.m_22265_();
	}

	@Override
	protected void m_8099_() {
		// Goals are only added when f_46443_ is false; otherwise the turret gets neither the
		// flying goals nor the ranged attack.
		if (!this.f_19853_.f_46443_) {
			registerFlyingGoals();
			// RangedAttackGoal takes speed 1.0, an attack interval of 40 and MAX_ATTACK_RANGE as a
			// float. Each shot it fires goes to m_6504_.
			this.f_21345_.m_25352_(2, new RangedAttackGoal(this, 1.0, 40, (float)MAX_ATTACK_RANGE));
		}
	}

	@Override
	public void m_8119_() {
		// clearDeadTarget runs before super.m_8119_, so the inherited logic does not see a target
		// that has already died.
		this.clearDeadTarget();
		
		super.m_8119_();
		
		if (!this.f_19853_.f_46443_) {
			this.handleTick();

			// Worked count: a shot sets 10. Each call lowers it by one and sets the flag to true,
			// and the call that reaches 0 turns it off. The flag is therefore on for ten calls.
			if (this.chargingVisualTicks > 0) {
				--this.chargingVisualTicks;
				this.m_32758_(true);
				if (this.chargingVisualTicks <= 0) {
					this.m_32758_(false);
				}
			}
			// On f_19797_ values that are multiples of 20, a 1-in-5 roll spawns one particle
			// within ±0.25 of the turret's position on each axis.
			if (this.f_19797_ % 20 == 0 && this.f_19796_.nextInt(5) == 0) {
				((ServerLevel)this.f_19853_).m_8767_(
					ParticleTypes.f_123762_,
					this.m_20185_() + (this.f_19796_.nextDouble() - 0.5) * 0.5,
					this.m_20186_() + (this.f_19796_.nextDouble() - 0.5) * 0.5,
					this.m_20189_() + (this.f_19796_.nextDouble() - 0.5) * 0.5,
					1, 0, 0, 0, 0
				);
			}

			// Idle looking only happens with no target. lookTime therefore drops by one every 20
			// counter steps, so a lookTime of 40 lasts for 800 steps.
			if (this.m_5448_() == null && this.f_19797_ % 20 == 0) {
				if (this.lookTime > 0) {
					--this.lookTime;
				} else if (this.f_19796_.nextInt(100) == 0) {
					this.lookTime = 40 + this.f_19796_.nextInt(40);
					float randomYaw = this.f_19796_.nextFloat() * 360.0F;
					float randomPitch = this.f_19796_.nextFloat() * 40.0F - 20.0F;
					this.m_146922_(randomYaw);
					this.m_146926_(randomPitch);
					// Both rotation fields are copied from the new yaw, so the whole body turns
					// with the look.
					this.f_20883_ = this.m_146908_();
					this.f_20885_ = this.m_146908_();
				}
			}
		}
	}

	@Override
	public void m_6504_(LivingEntity target, float distanceFactor) {
		double deltaX = target.m_20185_() - this.m_20185_();
		double deltaZ = target.m_20189_() - this.m_20189_();
		
		// The yaw is skipped when the target is straight above or below, because there is no
		// horizontal direction to face.
		if (deltaX != 0.0 || deltaZ != 0.0) {
			// The radian angle is turned into degrees and shifted by -90. For example, π/2 radians
			// (target along +Z) becomes 90° and then a yaw of 0.
			float targetYaw = (float)(Mth.m_14136_(deltaZ, deltaX) * (180F / (float)Math.PI)) - 90.0F;
			this.m_146922_(targetYaw);
			this.f_20883_ = targetYaw;
		}
		
		// The vertical aim uses the height at the middle of each entity's box, found by
		// m_20227_(0.5).
		double deltaY = target.m_20227_(0.5) - this.m_20227_(0.5);

		// The raw deltas are passed as the fireball's direction. The fireball is placed 0.5 above
		// the turret's base before it is added to the level.
		FriendlyFireball fireball = new FriendlyFireball(this.f_19853_, this, deltaX, deltaY, deltaZ, 1);
		fireball.m_6034_(this.m_20185_(), this.m_20186_() + 0.5, this.m_20189_());
		this.f_19853_.m_7967_(fireball);

		this.chargingVisualTicks = 10;

		// The pitch is 1.0 plus the difference of two random floats times 0.2, which gives a value
		// between 0.8 and 1.2.
		this.m_5496_(SoundEvents.f_11923_, 0.5F, 1.0F + (this.f_19796_.nextFloat() - this.f_19796_.nextFloat()) * 0.2F);
	}

	/**
	 * Moves the turret once to a random point near the owner. m_8045_ returns false, so every new
	 * point needs a fresh m_8036_ check to pass.
	 */
	private class RandomFloatAroundGoal extends Goal {

		public RandomFloatAroundGoal() {
			this.m_7021_(EnumSet.of(Goal.Flag.MOVE));
		}

		@Override
		public boolean m_8036_() {
			if (GhastTurretEntity.this.getOwnerUUID() == null) {
				return false;
			}
			
			Player owner = GhastTurretEntity.this.f_19853_.m_46003_(GhastTurretEntity.this.getOwnerUUID());
			if (owner == null) {
				return false;
			}
			
			if (GhastTurretEntity.this.m_5448_() != null) {
				return false;
			}
			
			double distanceToOwner = GhastTurretEntity.this.m_20280_(owner);
			// The distance is squared, so it is compared with 5 × 5 = 25. The turret only drifts
			// about while it is within 5 blocks of the owner; farther out, the follow goal takes
			// over.
			if (distanceToOwner > GhastTurretEntity.this.getFollowStartDistance() * GhastTurretEntity.this.getFollowStartDistance()) {
				return false;
			}
			
			MoveControl moveControl = GhastTurretEntity.this.m_21566_();
			// A new point is picked when there is no pending move, or when the pending point is
			// under 1 block away (already reached) or more than 60 blocks away (3600 squared).
			if (!moveControl.m_24995_()) {
				return true;
			} else {
				double deltaX = moveControl.m_25000_() - GhastTurretEntity.this.m_20185_();
				double deltaY = moveControl.m_25001_() - GhastTurretEntity.this.m_20186_();
				double deltaZ = moveControl.m_25002_() - GhastTurretEntity.this.m_20189_();
				double distanceSquared = deltaX * deltaX + deltaY * deltaY + deltaZ * deltaZ;
				return distanceSquared < 1.0 || distanceSquared > 3600.0;
			}
		}

		@Override
		public boolean m_8045_() {
			return false;
		}

		@Override
		public void m_8056_() {
			Player owner = GhastTurretEntity.this.f_19853_.m_46003_(GhastTurretEntity.this.getOwnerUUID());
			if (owner != null) {
				double maxRange = 3.0;
				// The target is ±3 blocks from the owner on X and Z, and 1 to 4 blocks above the
				// owner's feet.
				double targetX = owner.m_20185_() + (GhastTurretEntity.this.f_19796_.nextFloat() * 2.0F - 1.0F) * maxRange;
				double targetY = owner.m_20186_() + 1.0 + GhastTurretEntity.this.f_19796_.nextFloat() * 3.0F;
				double targetZ = owner.m_20189_() + (GhastTurretEntity.this.f_19796_.nextFloat() * 2.0F - 1.0F) * maxRange;
				
				double deltaX = targetX - GhastTurretEntity.this.m_20185_();
				double deltaZ = targetZ - GhastTurretEntity.this.m_20189_();
				
				if (deltaX != 0.0 || deltaZ != 0.0) {
					float targetYaw = (float)(Mth.m_14136_(deltaZ, deltaX) * (180F / (float)Math.PI)) - 90.0F;
					GhastTurretEntity.this.m_146922_(targetYaw);
					GhastTurretEntity.this.f_20883_ = targetYaw;
				}
				
				GhastTurretEntity.this.m_21566_().m_6849_(
					targetX, targetY, targetZ, GhastTurretEntity.this.getWanderSpeedModifier()
				);
			}
		}
	}

	/**
	 * Caches the owner found in m_8036_ so the later methods can use it. m_8041_ clears it.
	 */
	private class FlyingOwnerFollowGoal extends Goal {
		private Player owner;
		private int timeToRecalcPath;

		public FlyingOwnerFollowGoal() {
			this.m_7021_(EnumSet.of(Goal.Flag.MOVE));
		}

		@Override
		public boolean m_8036_() {
			if (GhastTurretEntity.this.getOwnerUUID() == null) {
				return false;
			}
			
			Player owner = GhastTurretEntity.this.f_19853_.m_46003_(GhastTurretEntity.this.getOwnerUUID());
			if (owner == null || !owner.m_6084_()) {
				return false;
			}
			
			this.owner = owner;
			
			double distance = GhastTurretEntity.this.m_20280_(owner);
			double startDistance = GhastTurretEntity.this.getFollowStartDistance();
			
			// Following is suppressed while the current target is within 20 blocks of the owner
			// (400 squared), so the turret keeps fighting near the owner instead of returning.
			if (GhastTurretEntity.this.m_5448_() != null) {
				LivingEntity target = GhastTurretEntity.this.m_5448_();
				double ownerToTarget = owner.m_20280_(target);
				if (ownerToTarget <= GhastTurretEntity.this.getCombatRangeFromOwnerSquared()) {
					return false;
				}
			}
			
			// The goal starts beyond 5 blocks but runs until the turret is within 3 blocks
			// (m_8045_). This gap stops it from switching on and off at one boundary.
			return distance > startDistance * startDistance;
		}

		@Override
		public boolean m_8045_() {
			if (this.owner != null && this.owner.m_6084_()) {
				double distance = GhastTurretEntity.this.m_20280_(this.owner);
				double stopDistance = GhastTurretEntity.this.getFollowStopDistance();
				return distance > stopDistance * stopDistance;
			}
			return false;
		}

		@Override
		public void m_8056_() {
			// With the countdown at 0, the first m_8037_ call drops it to -1 and issues a move at
			// once.
			this.timeToRecalcPath = 0;
		}

		@Override
		public void m_8041_() {
			this.owner = null;
		}

		@Override
		public void m_8037_() {
			if (this.owner == null) return;
			
			LivingEntity target = GhastTurretEntity.this.m_5448_();
			// An alive target is faced. Otherwise the turret looks at the owner, with a turn limit
			// of 10 on each axis.
			if (target != null && target.m_6084_()) {
				double deltaX = target.m_20185_() - GhastTurretEntity.this.m_20185_();
				double deltaZ = target.m_20189_() - GhastTurretEntity.this.m_20189_();
				
				if (deltaX != 0.0 || deltaZ != 0.0) {
					float targetYaw = (float)(Mth.m_14136_(deltaZ, deltaX) * (180F / (float)Math.PI)) - 90.0F;
					GhastTurretEntity.this.m_146922_(targetYaw);
					GhastTurretEntity.this.f_20883_ = targetYaw;
				}
			} else {
				GhastTurretEntity.this.m_21563_().m_24960_(this.owner, 10.0F, 10.0F);
			}
			
			// A new move is issued every 10 calls. On those calls, the yaw toward the move point
			// replaces the target-facing yaw set above.
			if (--this.timeToRecalcPath <= 0) {
				this.timeToRecalcPath = 10;
				
				Vec3 ownerPos = this.owner.m_20182_();
				double targetX = ownerPos.f_82479_;
				// The move point is 2.5 blocks above the owner's position, at the same X and Z.
				double targetY = ownerPos.f_82480_ + 2.5;
				double targetZ = ownerPos.f_82481_;
				
				double deltaX = targetX - GhastTurretEntity.this.m_20185_();
				double deltaZ = targetZ - GhastTurretEntity.this.m_20189_();
				
				if (deltaX != 0.0 || deltaZ != 0.0) {
					float targetYaw = (float)(Mth.m_14136_(deltaZ, deltaX) * (180F / (float)Math.PI)) - 90.0F;
					GhastTurretEntity.this.m_146922_(targetYaw);
					GhastTurretEntity.this.f_20883_ = targetYaw;
				}
				
				GhastTurretEntity.this.m_21566_().m_6849_(
					targetX, targetY, targetZ, GhastTurretEntity.this.getFollowSpeedModifier()
				);
			}
		}
	}

	/**
	 * A LargeFireball that skips its impact handling when it hits the shooter's owner or the
	 * owner's allies. The explosionPower argument is not passed on, and super always receives 0.
	 */
	private static class FriendlyFireball extends LargeFireball {
		public FriendlyFireball(Level level, LivingEntity shooter, double deltaX, double deltaY, double deltaZ, int explosionPower) {
			super(level, shooter, deltaX, deltaY, deltaZ, 0);
		}

		@Override
		protected void m_6532_(HitResult result) {
			if (result.m_6662_() == HitResult.Type.ENTITY) {
				EntityHitResult entityHit = (EntityHitResult)result;
				Entity hitEntity = entityHit.m_82443_();
				
				// Returning before super.m_6532_ skips all impact handling for that hit. Block
				// hits and other entity hits still go through.
				if (this.shouldPreventDamage(hitEntity)) {
					return;
				}
			}
			
			super.m_6532_(result);
		}

		private boolean shouldPreventDamage(Entity entity) {
			LivingEntity shooter = (LivingEntity)this.m_37282_();
			// Friendly checks only apply when the shooter is an IFamiliarSummon. Otherwise nothing
			// is spared.
			if (shooter instanceof IFamiliarSummon summon) {
				UUID ownerUUID = summon.getOwnerUUID();
				
				if (entity instanceof Player player) {
					if (player.m_142081_().equals(ownerUUID)) {
						return true;
					}
				}
				
				// Another entity with familiar summon data is spared if the handler reports the
				// same owner UUID.
				if (entity instanceof LivingEntity living && FamiliarSummonHandler.hasFamiliarSummonData(living)) {
					UUID targetOwner = FamiliarSummonHandler.getOwnerUUID(living);
					if (targetOwner != null && targetOwner.equals(ownerUUID)) {
						return true;
					}
				}
				
				// A tamed animal is spared only if its owner UUID is not null and equals the
				// shooter's owner.
				if (entity instanceof TamableAnimal tamable && tamable.m_21824_()) {
					return tamable.m_142504_() != null && tamable.m_142504_().equals(ownerUUID);
				}
			}
			
			return false;
		}
	}

	public String getDismissMessage(Player player) {
		return "Dismissed your spectral turret!";
	}

	public SoundEvent getDismissSound() {
		return SoundEvents.f_11920_;
	}

	public ParticleOptions getDismissParticle() {
		return ParticleTypes.f_123813_;
	}

	public ParticleOptions getTeleportParticle() {
		return ParticleTypes.f_123760_;
	}

	/**
	 * Squared distance: 1024 is 32 blocks.
	 */
	public double getTeleportDistanceSquared() {
		return 1024.0;
	}

	/**
	 * Squared distance: 400 is 20 blocks. FlyingOwnerFollowGoal uses it to decide whether a target
	 * is close enough to the owner to keep fighting.
	 */
	public double getCombatRangeFromOwnerSquared() {
		return 400.0;
	}

	/**
	 * Must stay below getFollowStartDistance, or the follow goal would stop as soon as it starts.
	 */
	public double getFollowStopDistance() {
		return 3.0;
	}

	public double getFollowStartDistance() {
		return 5.0;
	}

	@Override
	public net.minecraft.world.entity.ai.goal.Goal createLimitedWanderGoal() {
		return new RandomFloatAroundGoal();
	}

	public net.minecraft.world.entity.ai.goal.Goal createFlyingWanderGoal() {
		return new RandomFloatAroundGoal();
	}

	public net.minecraft.world.entity.ai.goal.Goal createFlyingOwnerFollowGoal() {
		return new FlyingOwnerFollowGoal();
	}

	@Override
	public boolean m_7307_(Entity entity) {
		// Allies from isAlliedToEntity are added to the inherited ally rules.
		return this.isAlliedToEntity(entity) || super.m_7307_(entity);
	}

	@Override
	public boolean m_6779_(LivingEntity target) {
		// Both checks must pass, so the summon's rule can only narrow the inherited one.
		return this.canAttackTarget(target) && super.m_6779_(target);
	}

	@Override
	public boolean m_6469_(DamageSource source, float amount) {
		// Damage whose m_7639_ entity is excluded by shouldPreventDamageFrom is rejected before
		// the inherited damage handling runs.
		if (this.shouldPreventDamageFrom(source.m_7639_())) {
			return false;
		}
		return super.m_6469_(source, amount);
	}

	@Override
	public void m_6703_(LivingEntity entity) {
		// An excluded entity is never passed to the inherited method, so it cannot be set through
		// this call.
		if (this.shouldPreventRevengeTarget(entity)) {
			return;
		}
		super.m_6703_(entity);
	}

	@Override
	public InteractionResult m_7111_(Player player, Vec3 hitVector, InteractionHand hand) {
		return this.handleInteraction(player, hitVector, hand);
	}

	@Override
	public void m_7380_(CompoundTag tag) {
		super.m_7380_(tag);
		// Summon data is written after the inherited fields into the same tag.
		this.saveAdditionalData(tag);
	}

	@Override
	public void m_7378_(CompoundTag tag) {
		super.m_7378_(tag);
		// Summon data is read first, and m_8099_ runs only after that on a level where m_5776_ is
		// false, so the goals it adds are built after the saved data has been read.
		this.readAdditionalData(tag);
		if (!this.f_19853_.m_5776_()) {
			this.m_8099_();
		}
	}
}
