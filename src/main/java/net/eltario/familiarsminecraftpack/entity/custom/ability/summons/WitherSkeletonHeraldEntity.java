/*
 * Runs a summoned wither skeleton that belongs to one player UUID, counts down to its own removal,
 * picks targets from data read off its owner, and applies timed effects to that owner's other
 * undead summons. initializeSummon sets the owner that the follow and target goals, the target
 * predicate and the buff scan all read; while it is null, those goals and the scan do nothing.
 * Each m_8119_ call advances the countdown, and that same method also runs the periodic buff pass
 * and the aura. m_7380_ and m_7378_ carry the countdown and owner through the compound tag. The
 * owner's interaction either reports the seconds left or removes every herald they own within 50
 * blocks.
 */
package net.eltario.familiarsminecraftpack.entity.custom.ability.summons;

import java.util.EnumSet;
import java.util.List;
import java.util.UUID;
import java.util.function.Predicate;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.TextComponent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.ai.goal.target.TargetGoal;
import net.minecraft.world.entity.ai.targeting.TargetingConditions;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.monster.WitherSkeleton;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.eltario.familiarsminecraftpack.familiars.helper.FamiliarSummonUtils;
import net.eltario.familiarsreimaginedapi.familiars.util.interfaces.IFamiliarSummon;

public class WitherSkeletonHeraldEntity extends WitherSkeleton implements IFamiliarSummon {
   /**
    * Starting countdown value; the interaction message divides by 20, so a fresh herald reports
    * 2400 / 20 = 120 seconds.
    */
   private static final int LIFETIME_TICKS = 2400;
   /**
    * Lowered once per m_8119_ call on the non-m_5776_ side and restored from the tag in m_7378_.
    */
   private int lifetimeTicks = LIFETIME_TICKS;
   /**
    * Null until initializeSummon or a load with an OwnerUUID key; UUID.equals(null) is false, so a
    * null owner makes every ownership comparison fail.
    */
   private UUID ownerUUID;
   private boolean hasRegisteredCustomGoals = false;
   /**
    * Grows the herald's box by 16 on every side, so the scan covers a 32-wide box plus the
    * herald's own size, not a sphere.
    */
   private static final double BUFF_RADIUS = 16.0;
   /**
    * Paired with buffCheckTimer, so one buff pass runs per 20 m_8119_ calls.
    */
   private static final int BUFF_CHECK_INTERVAL = 20;
   private int buffCheckTimer = 0;
   private static final double BASE_MAX_HEALTH = 60.0;
   private static final double BASE_ATTACK_DAMAGE = 12.0;
   private static final double BASE_MOVEMENT_SPEED = 0.25;
   private static final double BASE_FOLLOW_RANGE = 35.0;

   /**
    * Applies 0.0F through m_21409_ to every EquipmentSlot value, which includes the mainhand that
    * initializeSummon fills later.
    */
   public WitherSkeletonHeraldEntity(EntityType<? extends WitherSkeleton> entityType, Level level) {
      super(entityType, level);
      this.m_21530_();

      for (EquipmentSlot slot : EquipmentSlot.values()) {
         this.m_21409_(slot, 0.0F);
      }
   }

   /**
    * Starts from the Monster builder and overrides four attributes with the BASE constants, so
    * every herald gets the same values whoever summons it.
    */
   public static AttributeSupplier setAttributes() {
      return Monster.m_33035_()
         .m_22268_(Attributes.f_22276_, BASE_MAX_HEALTH)
         .m_22268_(Attributes.f_22279_, BASE_MOVEMENT_SPEED)
         .m_22268_(Attributes.f_22281_, BASE_ATTACK_DAMAGE)
         .m_22268_(Attributes.f_22277_, BASE_FOLLOW_RANGE)
         .m_22265_();
   }

   // Summoned heralds drop no equipment or loot.
   @Override
   protected void m_7472_(DamageSource damageSource, int looting, boolean recentlyHit) {
   }

   /**
    * Must run after construction; without it ownerUUID stays null and the owner goals, buff scan
    * and interaction never engage. The name puts the owner's display string after a section-sign
    * colour code.
    */
   public void initializeSummon(Player owner) {
      this.ownerUUID = owner.m_142081_();
      FamiliarSummonUtils.tagAsSummonedFamiliar(this, owner);
      this.m_6593_(new TextComponent("§6Herald of " + owner.m_7755_().getString()));
      this.m_20340_(true);
      ItemStack sword = new ItemStack(Items.f_42393_);
      this.m_8061_(EquipmentSlot.MAINHAND, sword);
   }

   /**
    * May return null; the dismissal filter calls equals on the owner's id, so a herald without an
    * owner never matches.
    */
   public UUID getOwnerUUID() {
      return this.ownerUUID;
   }

   /**
    * Goals are registered once; the owner-tracking target goals read ownerUUID each time they
    * check, so they do nothing until an owner is set.
    */
   protected void m_8099_() {
      // Replace the vanilla goals only once.
      if (!this.hasRegisteredCustomGoals) {
         // The flag is set before the selectors are rebuilt, so a repeated m_8099_ call cannot add
         // a second set of goals.
         this.hasRegisteredCustomGoals = true;
         this.f_21345_.m_148096_();
         this.f_21346_.m_148096_();
         // Lower numbers win, so following the owner outranks melee; it starts beyond 12 blocks
         // and stops inside 5.
         this.f_21345_.m_25352_(1, new WitherSkeletonHeraldEntity.OwnerFollowGoal(1.0, 5.0F, 12.0F));
         this.f_21345_.m_25352_(2, new MeleeAttackGoal(this, 1.2, false));
         this.f_21345_.m_25352_(3, new WaterAvoidingRandomStrollGoal(this, 1.0));
         this.f_21345_.m_25352_(4, new LookAtPlayerGoal(this, Player.class, 8.0F));
         this.f_21345_.m_25352_(5, new RandomLookAroundGoal(this));
         this.f_21346_.m_25352_(0, new WitherSkeletonHeraldEntity.OwnerHurtTargetGoal(this));
         this.f_21346_.m_25352_(1, new WitherSkeletonHeraldEntity.OwnerHurtByTargetGoal(this));

         // Declines to retaliate when the entity returned by m_142581_ is a TamableAnimal whose
         // m_21824_ is true; any other attacker goes to the normal check.
         this.f_21346_.m_25352_(2, new HurtByTargetGoal(this, new Class[0]) {
            @Override
            public boolean m_8036_() {
               LivingEntity attacker = this.f_26135_.m_142581_();
               return attacker instanceof TamableAnimal tamable && tamable.m_21824_() ? false : super.m_8036_();
            }
         }.m_26044_(new Class[0]));
         // The lambda reads this.ownerUUID each time it is tested, not when it is built. It
         // rejects tamables with m_21824_ true and summons of the same owner, then accepts only
         // Monster instances. With a null owner, summons of any player pass the ownership check.
         Predicate<LivingEntity> targetPredicate = entity -> {
            if (entity instanceof TamableAnimal tamable && tamable.m_21824_()) {
               return false;
            }

            if (FamiliarSummonUtils.hasFamiliarSummonData(entity)) {
               UUID targetOwner = FamiliarSummonUtils.getOwnerUUID(entity);
               if (targetOwner != null && targetOwner.equals(this.ownerUUID)) {
                  return false;
               }
            }

            return entity instanceof Monster && !(entity instanceof Player);
         };
         this.f_21346_.m_25352_(3, new NearestAttackableTargetGoal(this, LivingEntity.class, 10, true, false, targetPredicate));
      }
   }

   /**
    * super runs first. The countdown is lowered before the expiry test, and buffs and aura sit in
    * the else branch. From 2400, the 2400th call reaches 0, plays the death effects and calls
    * m_146870_ with no final buff pass.
    */
   public void m_8119_() {
      super.m_8119_();
      if (!this.f_19853_.m_5776_()) {
         this.lifetimeTicks--;
         if (this.lifetimeTicks <= 0) {
            this.createDeathEffects();
            this.m_146870_();
         } else {
            this.buffCheckTimer++;
            // buffCheckTimer counts 1 to 20 and then resets, so the pass runs on every 20th call.
            if (this.buffCheckTimer >= BUFF_CHECK_INTERVAL) {
               this.buffCheckTimer = 0;
               this.buffNearbyUndeadSummons();
            }

            // Uses the entity's own counter f_19797_, not buffCheckTimer, so the aura timing does
            // not depend on the buff pass.
            if (this.f_19797_ % 40 == 0) {
               this.createAuraParticles();
            }
         }
      }
   }

   /**
    * Keeps only entities that have summon data, have an owner equal to this herald's, and are one
    * of the undead summon classes.
    */
   private void buffNearbyUndeadSummons() {
      if (!this.f_19853_.m_5776_() && this.ownerUUID != null) {
         List<LivingEntity> nearbyEntities = this.f_19853_
            .m_6443_(
               LivingEntity.class,
               this.m_142469_().m_82400_(BUFF_RADIUS),
               entity -> entity != this && FamiliarSummonUtils.hasFamiliarSummonData(entity)
            );

         for (LivingEntity entity : nearbyEntities) {
            UUID entityOwner = FamiliarSummonUtils.getOwnerUUID(entity);
            if (entityOwner != null && entityOwner.equals(this.ownerUUID) && this.isUndeadSummon(entity)) {
               this.applyHeraldBuffs(entity);
            }
         }
      }
   }

   /**
    * Only these three concrete classes count; another undead summon type gets no buffs unless it
    * is added here.
    */
   private boolean isUndeadSummon(LivingEntity entity) {
      return entity instanceof SkeletonTrioEntity || entity instanceof DrownedSummonEntity || entity instanceof GhastTurretEntity;
   }

   /**
    * Each effect lasts 60 with amplifiers 1, 2 and 0. Because the pass repeats every 20 calls, the
    * effects stay on while a summon is in range and run out about 60 after it leaves.
    */
   private void applyHeraldBuffs(LivingEntity entity) {
      entity.m_7292_(new MobEffectInstance(MobEffects.f_19600_, 60, 1, false, false));
      entity.m_7292_(new MobEffectInstance(MobEffects.f_19616_, 60, 2, false, false));
      entity.m_7292_(new MobEffectInstance(MobEffects.f_19605_, 60, 0, false, false));
      // Tests the target's counter, not the herald's, so whether the ring shows depends on where
      // that counter stands during a buff pass.
      if (entity.f_19797_ % 40 == 0) {
         this.createBuffParticles(entity);
      }

      if (entity.f_19853_ instanceof ServerLevel serverLevel) {
         double px = entity.m_20185_();
         // Spawns six particles half a block above the top of the target, found as its y plus
         // m_20206_ plus 0.5.
         double py = entity.m_20186_() + entity.m_20206_() + 0.5;
         double pz = entity.m_20189_();
         serverLevel.m_8767_(ParticleTypes.f_123746_, px, py, pz, 6, 0.2, 0.2, 0.2, 0.01);
      }
   }

   /**
    * Draws six particles on a circle of radius 1, 60 degrees apart, at the target's height plus
    * half of its m_20192_, with a vertical jitter of plus or minus 0.25.
    */
   private void createBuffParticles(LivingEntity target) {
      if (this.f_19853_ instanceof ServerLevel serverLevel) {
         Vec3 targetPos = target.m_20182_().m_82520_(0.0, target.m_20192_() / 2.0F, 0.0);
         Vec3 heraldPos = this.m_20182_().m_82520_(0.0, this.m_20192_() / 2.0F, 0.0);

         for (int i = 0; i < 6; i++) {
            double angle = i / 6.0 * 2.0 * Math.PI;
            double x = targetPos.f_82479_ + Math.cos(angle);
            double z = targetPos.f_82481_ + Math.sin(angle);
            double y = targetPos.f_82480_ + (Math.random() - 0.5) * 0.5;
            serverLevel.m_8767_(ParticleTypes.f_123809_, x, y, z, 1, 0.1, 0.1, 0.1, 0.02);
         }

         if (target.f_19797_ % 80 == 0) {
            // The direction is normalised and then scaled by the full distance. Progress values 0,
            // 1/3 and 2/3 place the three points from the herald partway to the target, never on
            // the target.
            Vec3 direction = targetPos.m_82546_(heraldPos).m_82541_();

            for (int i = 0; i < 3; i++) {
               double progress = i / 3.0;
               Vec3 particlePos = heraldPos.m_82549_(direction.m_82490_(progress * heraldPos.m_82554_(targetPos)));
               serverLevel.m_8767_(
                  ParticleTypes.f_123745_, particlePos.f_82479_, particlePos.f_82480_, particlePos.f_82481_, 1, 0.05, 0.05, 0.05, 0.01
               );
            }
         }
      }
   }

   /**
    * Four points on a circle of radius 1.5 whose angle grows by 0.1 radian per counter step.
    * Because this runs only every 40 steps, each drawing lands 4 radians further round, and the
    * height bobs by up to 0.3.
    */
   private void createAuraParticles() {
      if (this.f_19853_ instanceof ServerLevel serverLevel) {
         Vec3 pos = this.m_20182_().m_82520_(0.0, this.m_20192_() / 2.0F, 0.0);

         for (int i = 0; i < 4; i++) {
            double angle = (this.f_19797_ + i * 90) * 0.1;
            double x = pos.f_82479_ + Math.cos(angle) * 1.5;
            double z = pos.f_82481_ + Math.sin(angle) * 1.5;
            double y = pos.f_82480_ + Math.sin(this.f_19797_ * 0.05) * 0.3;
            serverLevel.m_8767_(ParticleTypes.f_123745_, x, y, z, 1, 0.0, 0.0, 0.0, 0.0);
         }
      }
   }

   /**
    * Used by both expiry and dismissal, each time before m_146870_, so the effects spawn at the
    * herald's position. It does nothing unless the level is a ServerLevel.
    */
   private void createDeathEffects() {
      if (this.f_19853_ instanceof ServerLevel serverLevel) {
         Vec3 pos = this.m_20182_().m_82520_(0.0, this.m_20192_() / 2.0F, 0.0);
         serverLevel.m_8767_(ParticleTypes.f_123755_, pos.f_82479_, pos.f_82480_, pos.f_82481_, 15, 0.5, 0.5, 0.5, 0.1);
         serverLevel.m_8767_(ParticleTypes.f_123746_, pos.f_82479_, pos.f_82480_, pos.f_82481_, 10, 0.3, 0.3, 0.3, 0.05);
         this.f_19853_.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(), SoundEvents.f_12557_, SoundSource.HOSTILE, 0.6F, 1.2F);
      }
   }

   /**
    * Checks run in order: players, tamables with m_21824_ true, and summons of the same owner are
    * refused. Anything else, such as another player's summon, goes to super.
    */
   public boolean m_6779_(LivingEntity target) {
      if (target instanceof Player) {
         return false;
      } else if (target instanceof TamableAnimal tamable && tamable.m_21824_()) {
         return false;
      } else {
         if (FamiliarSummonUtils.hasFamiliarSummonData(target)) {
            UUID targetOwner = FamiliarSummonUtils.getOwnerUUID(target);
            if (targetOwner != null && targetOwner.equals(this.ownerUUID)) {
               return false;
            }
         }

         return super.m_6779_(target);
      }
   }

   /**
    * Drops tamables with m_21824_ true and leaves every other entity to super. This matches the
    * refusals in the anonymous HurtByTargetGoal and the predicate.
    */
   @Override
   public void m_6703_(LivingEntity entity) {
      if (!(entity instanceof TamableAnimal tamable) || !tamable.m_21824_()) {
         super.m_6703_(entity);
      }
   }

   /**
    * A non-owner gets PASS, and so does everyone when ownerUUID is null. The owner gets SUCCESS on
    * both sides, with the side effects only where m_5776_ is false.
    */
   public InteractionResult m_6071_(Player player, InteractionHand hand) {
      if (!player.m_142081_().equals(this.ownerUUID)) {
         return InteractionResult.PASS;
      } else {
         if (player.m_6144_()) {
            if (!this.f_19853_.m_5776_()) {
               ServerLevel serverLevel = (ServerLevel)this.f_19853_;
               UUID ownerId = this.ownerUUID;
               // The query centres on the player, not this herald, and its filter matches this
               // herald too, so every herald of that owner within 50 blocks of the player is
               // removed.
               serverLevel.m_6443_(
                     WitherSkeletonHeraldEntity.class, player.m_142469_().m_82400_(50.0), herald -> ownerId.equals(herald.getOwnerUUID())
                  )
                  .forEach(herald -> {
                     herald.createDeathEffects();
                     herald.m_146870_();
                  });
               player.m_6352_(new TextComponent("§6Heralds dismissed."), player.m_142081_());
            }
         } else if (!this.f_19853_.m_5776_()) {
            // Integer division rounds down, so 2399 remaining reports 119 seconds and anything
            // below 20 reports 0.
            player.m_6352_(new TextComponent("§6Herald: §7" + this.lifetimeTicks / 20 + " seconds remaining"), player.m_142081_());
         }

         return InteractionResult.SUCCESS;
      }
   }

   /**
    * The owner key is written only when set, so m_7378_ has to test for it.
    */
   @Override
   public void m_7380_(CompoundTag compound) {
      super.m_7380_(compound);
      compound.m_128405_("LifetimeTicks", this.lifetimeTicks);
      if (this.ownerUUID != null) {
         compound.m_128362_("OwnerUUID", this.ownerUUID);
      }
   }

   @Override
   public void m_7378_(CompoundTag compound) {
      super.m_7378_(compound);
      // Read with no presence check, unlike the owner key.
      this.lifetimeTicks = compound.m_128451_("LifetimeTicks");
      if (compound.m_128403_("OwnerUUID")) {
         this.ownerUUID = compound.m_128342_("OwnerUUID");
      }
   }

   /**
    * Claims MOVE and LOOK, so while it runs, goals that need those flags cannot run with it.
    */
   private class OwnerFollowGoal extends Goal {
      private final double speedModifier;
      private final float stopDistance;
      private final float startDistance;
      private Player owner;
      private int timeToRecalcPath;

      public OwnerFollowGoal(double speedModifier, float stopDistance, float startDistance) {
         this.speedModifier = speedModifier;
         this.stopDistance = stopDistance;
         this.startDistance = startDistance;
         this.m_7021_(EnumSet.of(Flag.MOVE, Flag.LOOK));
      }

      /**
       * Caches the owner looked up from the level. It refuses when m_5833_ is true or when a
       * current target is within 10 blocks (squared 100), and starts only at a squared distance of
       * at least 144, that is 12 blocks.
       */
      public boolean m_8036_() {
         if (WitherSkeletonHeraldEntity.this.ownerUUID == null) {
            return false;
         } else {
            this.owner = WitherSkeletonHeraldEntity.this.f_19853_.m_46003_(WitherSkeletonHeraldEntity.this.ownerUUID);
            if (this.owner == null) {
               return false;
            } else if (this.owner.m_5833_()) {
               return false;
            } else if (WitherSkeletonHeraldEntity.this.m_5448_() != null
               && WitherSkeletonHeraldEntity.this.m_20280_(WitherSkeletonHeraldEntity.this.m_5448_()) < 100.0) {
               return false;
            } else {
               return WitherSkeletonHeraldEntity.this.m_20280_(this.owner) < this.startDistance * this.startDistance ? false : true;
            }
         }
      }

      /**
       * Keeps running until the owner is within 5 blocks, a squared distance of 25, or m_5833_
       * turns true.
       */
      public boolean m_8045_() {
         return this.owner != null && !this.owner.m_5833_() && WitherSkeletonHeraldEntity.this.m_20280_(this.owner) >= this.stopDistance * this.stopDistance;
      }

      public void m_8056_() {
         this.timeToRecalcPath = 0;
      }

      /**
       * Clears the cached owner so a stale player is not kept, and calls m_26573_ on the
       * navigation.
       */
      public void m_8041_() {
         this.owner = null;
         WitherSkeletonHeraldEntity.this.m_21573_().m_26573_();
      }

      /**
       * m_8056_ sets the timer to 0, so the first call acts at once. Because starting needs 12 or
       * more blocks and the teleport threshold is also 144 squared, that first action is a
       * teleport unless m_21523_ or m_20159_ is true.
       */
      public void m_8037_() {
         WitherSkeletonHeraldEntity.this.m_21563_()
            .m_24960_(this.owner, 10.0F, (float)WitherSkeletonHeraldEntity.this.m_8132_());
         if (--this.timeToRecalcPath <= 0) {
            this.timeToRecalcPath = 10;
            if (!WitherSkeletonHeraldEntity.this.m_21523_() && !WitherSkeletonHeraldEntity.this.m_20159_()) {
               if (WitherSkeletonHeraldEntity.this.m_20280_(this.owner) >= 144.0) {
                  WitherSkeletonHeraldEntity.this.teleportToOwner();
               } else {
                  WitherSkeletonHeraldEntity.this.m_21573_().m_5624_(this.owner, this.speedModifier);
               }
            }
         }
      }
   }

   /**
    * Acts only when the owner's m_21213_ value differs from the stored timestamp, so each new
    * value triggers one retarget. Its target comes from the owner's m_142581_.
    */
   private class OwnerHurtByTargetGoal extends TargetGoal {
      private LivingEntity ownerLastHurtBy;
      private int timestamp;

      public OwnerHurtByTargetGoal(PathfinderMob mob) {
         super(mob, false);
      }

      public boolean m_8036_() {
         if (WitherSkeletonHeraldEntity.this.ownerUUID == null) {
            return false;
         } else {
            Player owner = WitherSkeletonHeraldEntity.this.f_19853_.m_46003_(WitherSkeletonHeraldEntity.this.ownerUUID);
            if (owner == null) {
               return false;
            } else {
               this.ownerLastHurtBy = owner.m_142581_();
               int i = owner.m_21213_();
               return i != this.timestamp && this.m_26150_(this.ownerLastHurtBy, TargetingConditions.f_26872_);
            }
         }
      }

      /**
       * Records the owner's current value at start, which keeps m_8036_ from firing again until
       * that value changes.
       */
      public void m_8056_() {
         this.f_26135_.m_6710_(this.ownerLastHurtBy);
         Player owner = WitherSkeletonHeraldEntity.this.f_19853_.m_46003_(WitherSkeletonHeraldEntity.this.ownerUUID);
         if (owner != null) {
            this.timestamp = owner.m_21213_();
         }

         super.m_8056_();
      }
   }

   /**
    * Has the same timestamp scheme as OwnerHurtByTargetGoal, but takes its target from the owner's
    * m_21214_ and its timestamp from m_21215_.
    */
   private class OwnerHurtTargetGoal extends TargetGoal {
      private LivingEntity ownerLastHurt;
      private int timestamp;

      public OwnerHurtTargetGoal(PathfinderMob mob) {
         super(mob, false);
      }

      public boolean m_8036_() {
         if (WitherSkeletonHeraldEntity.this.ownerUUID == null) {
            return false;
         } else {
            Player owner = WitherSkeletonHeraldEntity.this.f_19853_.m_46003_(WitherSkeletonHeraldEntity.this.ownerUUID);
            if (owner == null) {
               return false;
            } else {
               this.ownerLastHurt = owner.m_21214_();
               int i = owner.m_21215_();
               return i != this.timestamp && this.m_26150_(this.ownerLastHurt, TargetingConditions.f_26872_);
            }
         }
      }

      public void m_8056_() {
         this.f_26135_.m_6710_(this.ownerLastHurt);
         Player owner = WitherSkeletonHeraldEntity.this.f_19853_.m_46003_(WitherSkeletonHeraldEntity.this.ownerUUID);
         if (owner != null) {
            this.timestamp = owner.m_21215_();
         }

         super.m_8056_();
      }
   }

   /**
    * Places the herald up to 2 blocks from the owner in x and z at the owner's y, then spawns
    * particles at the new position.
    */
   private void teleportToOwner() {
      if (this.ownerUUID != null) {
         Player owner = this.f_19853_.m_46003_(this.ownerUUID);
         if (owner != null) {
            double x = owner.m_20185_() + (this.f_19796_.nextDouble() - 0.5) * 4.0;
            double z = owner.m_20189_() + (this.f_19796_.nextDouble() - 0.5) * 4.0;
            double y = owner.m_20186_();
            this.m_6021_(x, y, z);
            if (this.f_19853_ instanceof ServerLevel serverLevel) {
               serverLevel.m_8767_(ParticleTypes.f_123760_, this.m_20185_(), this.m_20186_() + 0.5, this.m_20189_(), 20, 0.5, 0.5, 0.5, 0.0);
            }
         }
      }
   }
}
