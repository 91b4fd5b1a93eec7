/*
 * Summoned llama that follows one player, known only by a stored UUID, spits at the current
 * target, and disappears when its tick budget runs out or when the owner dismisses it. Goal setup
 * lives in m_8099_, guarded by a flag so it runs once; setOwner adds the two owner-driven target
 * goals only on the first owner assignment, and m_7378_ restores the UUID from NBT before calling
 * m_8099_. Each tick, m_8119_ counts down the lifetime and, every 20 ticks, teleports the llama to
 * the owner or paths toward them. Ally and target filtering in m_7307_, m_6779_ and the goals all
 * compare owner UUIDs, using FamiliarSummonUtils for other summons.
 */
package net.eltario.familiarsminecraftpack.entity.custom.ability;

import java.util.EnumSet;
import java.util.UUID;
import java.util.function.Predicate;

import javax.annotation.Nullable;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.TextComponent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.ai.goal.target.TargetGoal;
import net.minecraft.world.entity.ai.targeting.TargetingConditions;
import net.minecraft.world.entity.animal.horse.Llama;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.LlamaSpit;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.pathfinder.BlockPathTypes;
import net.minecraft.world.phys.Vec3;
import net.eltario.familiarsminecraftpack.familiars.helper.FamiliarSummonUtils;

/**
 * LlamaTrioEntity - Trio Llama Ability Entity
 * 
 * A special llama familiar that is friendly to its owner and attacks hostile mobs.
 */
public class LlamaTrioEntity extends Llama {
    
    // Lifetime in ticks (default 60 seconds)
    private static final int LIFETIME_TICKS = 1200;
    /**
     * Decremented once per tick in m_8119_ when f_46443_ is false, and saved under "LifetimeTicks"
     * so a reloaded llama resumes its remaining time; a stored value of 0 or less discards it on
     * the next such tick.
     */
    private int lifetimeTicks = LIFETIME_TICKS;
    
    // Owner tracking
    private UUID ownerUUID;
    
    // Flag to track if custom goals have been registered
    private boolean hasRegisteredCustomGoals = false;
    
    public LlamaTrioEntity(EntityType<? extends Llama> entityType, Level level) {
        super(entityType, level);
        this.m_21530_(); // setPersistenceRequired
    }
    
    // Set the owner of this llama
    public void setOwner(Player owner) {
        // Captured before the overwrite so the owner goals are added only on the first assignment;
        // a later call with another player just swaps the UUID, and the existing goals pick up the
        // new owner because they read ownerUUID on every check.
        boolean hadOwner = this.ownerUUID != null;
        this.ownerUUID = owner.m_142081_();
        // Owner-related targeting is only registered once an owner is known
        if (!hadOwner && !this.f_19853_.f_46443_) {
            // Priorities 0 and 1 put owner-driven targets ahead of retaliation (2) and the
            // nearest-monster search (3) in f_21346_.
            this.f_21346_.m_25352_(0, new OwnerHurtTargetGoal(this));
            this.f_21346_.m_25352_(1, new OwnerHurtByTargetGoal(this));
        }
        // Tagging runs after the UUID is set so the summon data carries this owner for other
        // familiars' checks.
        FamiliarSummonUtils.tagAsSummonedFamiliar(this, owner);
    }
    
    // Get the owner UUID
    public UUID m_30615_() {
        // Null until setOwner runs or NBT supplies an owner; every caller in this class tests for
        // null first.
        return ownerUUID;
    }
    
    @Override
    protected void m_8099_() {
        // Only register goals once
        if (hasRegisteredCustomGoals) {
            // A second call, such as the one from m_7378_ after loading, leaves both goal sets
            // untouched, so no goals are duplicated or lost.
            return;
        }
        hasRegisteredCustomGoals = true;
        
        // Custom goals for ability behavior
        this.f_21345_.m_148096_();
        // Both selectors are emptied first, so only the goals added below drive this llama.
        this.f_21346_.m_148096_();
        
        // Basic movement and behavior goals
        this.f_21345_.m_25352_(0, new FloatGoal(this));
        // Distances are in blocks and compared squared: following starts at 5 blocks or more (25)
        // and stops within 2 blocks (4), at 1.2 speed.
        this.f_21345_.m_25352_(1, new OwnerFollowGoal(1.2D, 2.0F, 5.0F));
        // Shares the MOVE and LOOK flags with the follow goal, which has higher priority but
        // declines to start while a target is within 10 blocks.
        this.f_21345_.m_25352_(2, new LlamaSpitGoal(this));
        this.f_21345_.m_25352_(3, new WaterAvoidingRandomStrollGoal(this, 1.0D));
        this.f_21345_.m_25352_(4, new LookAtPlayerGoal(this, Player.class, 8.0F));
        this.f_21345_.m_25352_(5, new RandomLookAroundGoal(this));
        
        // Target selection goals
        // Owner-related targeting
        if (this.ownerUUID != null) {
            // Covers an owner that was already known when goals are first registered; otherwise
            // setOwner adds these later.
            this.f_21346_.m_25352_(0, new OwnerHurtTargetGoal(this));
            this.f_21346_.m_25352_(1, new OwnerHurtByTargetGoal(this));
        }
        
        // Retaliate against attackers
        this.f_21346_.m_25352_(2, new HurtByTargetGoal(this) {
            @Override
            public boolean m_8036_() {
                // A tamed TamableAnimal that hurt the llama is ignored; any other attacker falls
                // through to the normal retaliation check.
                LivingEntity attacker = this.f_26135_.m_142581_();
                // Don't target if attacker is a tamed animal
                if (attacker instanceof TamableAnimal && ((TamableAnimal) attacker).m_21824_()) {
                    return false;
                }
                return super.m_8036_();
            }
        }.m_26044_());
        
        // Accepts only Monsters that m_7307_ does not count as allies; for example, a zombie
        // passes, while a tamed wolf or a Monster summoned by the same owner is rejected.
        Predicate<LivingEntity> targetPredicate = (entity) -> {
            // Don't target tamed animals
            if (entity instanceof TamableAnimal && ((TamableAnimal) entity).m_21824_()) {
                return false;
            }
            return entity instanceof Monster && !(entity instanceof Player)
                    && !m_7307_(entity);
        };
        // Searching LivingEntity leaves all filtering to the predicate above.
        this.f_21346_.m_25352_(3, new NearestAttackableTargetGoal<LivingEntity>(this, LivingEntity.class, 10, true, false, targetPredicate));
    }
    
    /**
     * Custom follow goal that follows the owner
     */
    private class OwnerFollowGoal extends Goal {
        /**
         * Speed and the two block distances are fixed per instance; the distances are squared at
         * each comparison.
         */
        private final double speedModifier;
        private final float stopDistance;
        private final float startDistance;
        
        /**
         * Set by m_8036_ and cleared by m_8041_, so m_8045_ and m_8037_ reuse one lookup.
         */
        private Player owner;
        private int timeToRecalcPath;
        /**
         * Holds the WATER path cost from before following, restored in m_8041_.
         */
        private float oldWaterCost;
        
        public OwnerFollowGoal(double speedModifier, float stopDistance, float startDistance) {
            this.speedModifier = speedModifier;
            this.stopDistance = stopDistance;
            this.startDistance = startDistance;
            // Because both custom movement goals claim MOVE and LOOK, the follow and spit goals
            // cannot run together.
            this.m_7021_(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
        }
        
        @Override
        public boolean m_8036_() {
            if (LlamaTrioEntity.this.ownerUUID == null) {
                return false;
            }
            
            // The owner is looked up by UUID on every start check, so a lookup that returns null
            // keeps the goal off.
            this.owner = LlamaTrioEntity.this.f_19853_.m_46003_(LlamaTrioEntity.this.ownerUUID);
            if (this.owner == null || this.owner.m_5833_()) {
                return false;
            }
            
            // Don't follow if we have a target
            if (LlamaTrioEntity.this.m_5448_() != null && LlamaTrioEntity.this.m_20280_(LlamaTrioEntity.this.m_5448_()) < 100.0D) {
                // Combat takes precedence only within 10 blocks of the target (100 squared); a
                // target 12 blocks away (144) does not block following.
                return false;
            }
            
            // Start following if too far from owner
            return LlamaTrioEntity.this.m_20280_(this.owner) >= (double)(this.startDistance * this.startDistance);
        }
        
        @Override
        public boolean m_8045_() {
            // Ends when m_26571_ reports true, the owner is null or m_6084_ is false; otherwise it
            // continues until inside 2 blocks, so 1.9 blocks (3.61 ≤ 4) stops it.
            if (LlamaTrioEntity.this.m_21573_().m_26571_() || this.owner == null || !this.owner.m_6084_()) {
                return false;
            }
            
            // Stop following if close enough to owner
            return LlamaTrioEntity.this.m_20280_(this.owner) > (double)(this.stopDistance * this.stopDistance);
        }
        
        @Override
        public void m_8056_() {
            // Starting at 0 makes the first m_8037_ call issue a path at once, since the
            // predecrement gives -1.
            this.timeToRecalcPath = 0;
            this.oldWaterCost = LlamaTrioEntity.this.m_21439_(BlockPathTypes.WATER);
            // WATER cost is zeroed so the path to the owner is not steered around water while
            // following.
            LlamaTrioEntity.this.m_21441_(BlockPathTypes.WATER, 0.0F);
        }
        
        @Override
        public void m_8041_() {
            this.owner = null;
            // Stopping navigation and restoring the saved cost undoes what m_8056_ changed.
            LlamaTrioEntity.this.m_21573_().m_26573_();
            LlamaTrioEntity.this.m_21441_(BlockPathTypes.WATER, this.oldWaterCost);
        }
        
        @Override
        public void m_8037_() {
            if (this.owner == null) {
                return;
            }
            
            LlamaTrioEntity.this.m_21563_().m_24960_(this.owner, 10.0F, (float) LlamaTrioEntity.this.m_8132_());
            
            if (--this.timeToRecalcPath <= 0) {
                double distSq = LlamaTrioEntity.this.m_20280_(this.owner);
                // Farther than 10 blocks the path is refreshed every 5 ticks, otherwise every 10;
                // for example, 12 blocks (144) gives 5.
                this.timeToRecalcPath = distSq > 100.0D ? 5 : 10;
                if (!LlamaTrioEntity.this.m_21573_().m_26572_() || LlamaTrioEntity.this.m_21573_().m_26577_()) {
                    // A new path is issued only when m_26572_ is false or m_26577_ is true, so a
                    // running path is not restarted each refresh.
                    LlamaTrioEntity.this.m_21573_().m_5624_(this.owner, this.speedModifier);
                }
            }
        }
    }
    
    /**
     * Custom spit goal for ranged attacks
     */
    private class LlamaSpitGoal extends Goal {
        private final LlamaTrioEntity llama;
        /**
         * Starting at -1 lets the first shot fire as soon as seeTime reaches 5.
         */
        private int attackTime = -1;
        /**
         * Positive counts consecutive ticks with sight of the target; negative counts ticks
         * without it.
         */
        private int seeTime;
        
        public LlamaSpitGoal(LlamaTrioEntity llama) {
            this.llama = llama;
            this.m_7021_(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
        }
        
        @Override
        public boolean m_8036_() {
            return llama.m_5448_() != null;
        }
        
        @Override
        public void m_8037_() {
            LivingEntity target = llama.m_5448_();
            if (target == null) {
                return;
            }
            
            double distSq = llama.m_20280_(target);
            boolean canSee = llama.m_21574_().m_148306_(target);
            
            // Update see time
            if (canSee != this.seeTime > 0) {
                // A visibility flip resets the counter before the step below; from 0, four visible
                // ticks give 2, 3, 4, 5, so spitting starts on the fourth, and losing sight at 5
                // gives 0 then -1.
                this.seeTime = canSee ? 1 : 0;
            }
            
            if (canSee) {
                this.seeTime++;
            } else {
                this.seeTime--;
            }
            
            // Movement logic
            if (distSq < 64.0 && canSee) {
                // Too close - back away
                if (llama.f_19797_ % 10 == 0) {
                    // Unit vector from target to llama; with the target due east it is (-1, 0, 0),
                    // so the retreat point lies 6 blocks west at the llama's current height.
                    Vec3 backVec = llama.m_20182_().m_82546_(target.m_20182_()).m_82541_();
                    if (!llama.m_21573_().m_26572_() || llama.m_21573_().m_26577_()) {
                        // Backing off runs only when f_19797_ is a multiple of 10 and navigation
                        // is idle or m_26577_ is true, inside 8 blocks (64 squared).
                        llama.m_21573_().m_26519_(
                            llama.m_20185_() + backVec.f_82479_ * 6.0D,
                            llama.m_20186_(),
                            llama.m_20189_() + backVec.f_82481_ * 6.0D,
                            1.0D
                        );
                    }
                }
            } else if (distSq > 225.0 && canSee) {
                // Too far - approach
                if (llama.f_19797_ % 10 == 0) {
                    if (!llama.m_21573_().m_26572_() || llama.m_21573_().m_26577_()) {
                        // Beyond 15 blocks (225 squared) the llama closes in at speed 1.0; when
                        // the target is out of sight, no movement branch runs at all.
                        llama.m_21573_().m_5624_(target, 1.0D);
                    }
                }
            } else if (canSee) {
                // Good distance - stop moving and spit
                llama.m_21573_().m_26573_();
                // Between 8 and 15 blocks the llama halts and only turns to face the target.
                llama.m_21563_().m_24960_(target, 30.0F, 30.0F);
            }
            
            // Spit attack logic
            if (canSee && this.seeTime >= 5) {
                // The cooldown drops only on ticks with sight and seeTime at least 5; after a shot
                // sets 40, forty such ticks bring it to 0 and the next one fires, 41 ticks apart.
                if (this.attackTime <= 0) {
                    this.attackTime = 40; // 2 second cooldown
                    createAndShootSpit(target);
                } else {
                    this.attackTime--;
                }
            }
        }
        
        private void createAndShootSpit(LivingEntity target) {
            LlamaSpit llamaspit = new LlamaSpit(llama.f_19853_, llama);
            double d0 = target.m_20185_() - llama.m_20185_();
            // Vertical offset runs from the spit's own height to m_20227_ of the target at one
            // third.
            double d1 = target.m_20227_(0.3333333333333333D) - llamaspit.m_20186_();
            double d2 = target.m_20189_() - llama.m_20189_();
            // Adds lift of a fifth of the horizontal distance to arc the shot; a target 10 blocks
            // away raises the aim by 2.
            double d3 = Math.sqrt(d0 * d0 + d2 * d2) * 0.2D;
            llamaspit.m_6686_(d0, d1 + d3, d2, 1.5F, 10.0F);
            // Pitch is 1.0 plus 0.2 times the difference of two floats in [0,1), so it falls
            // between 0.8 and 1.2.
            llama.f_19853_.m_6263_(null, llama.m_20185_(), llama.m_20186_(), llama.m_20189_(), 
                SoundEvents.f_12098_, SoundSource.NEUTRAL, 1.0F, 1.0F + (llama.m_21187_().nextFloat() - llama.m_21187_().nextFloat()) * 0.2F);
            // The spit is added to the level only after its direction and the sound are set.
            llama.f_19853_.m_7967_(llamaspit);
        }
    }
    
    @Override
    public void m_8119_() {
        // Superclass tick runs first; the lifetime and owner logic below run only when f_46443_ is
        // false.
        super.m_8119_();
        
        if (!this.f_19853_.f_46443_) {
            // Lifetime countdown
            if (--this.lifetimeTicks <= 0) {
                // Despawn when lifetime expires
                this.m_142687_(Entity.RemovalReason.DISCARDED);
                // Returning here skips the owner checks on the tick the llama is removed.
                return;
            }
            
            // Auto-teleport if too far from owner
            if (this.ownerUUID != null && this.f_19797_ % 20 == 0) {
                // The owner is looked up only when f_19797_ is a multiple of 20.
                Player owner = this.f_19853_.m_46003_(this.ownerUUID);
                if (owner != null) {
                    double distSq = this.m_20280_(owner);
                    // Both thresholds are squared: beyond 25 blocks the llama teleports, and
                    // between 5 and 25 blocks it walks.
                    if (distSq > 625.0) { // 25 blocks
                        // Don't teleport while leashed or riding
                        boolean canTeleport = !this.m_21523_() && !this.m_20159_();
                        if (canTeleport) {
                            // Each horizontal offset is (nextDouble - 0.5) * 4, in [-2, 2); a draw
                            // of 0.75 lands 1 block from the owner on that axis, at the owner's
                            // height.
                            this.m_6021_(
                                owner.m_20185_() + (this.f_19796_.nextDouble() - 0.5) * 4.0,
                                owner.m_20186_(),
                                owner.m_20189_() + (this.f_19796_.nextDouble() - 0.5) * 4.0
                            );
                            // The instanceof check guards the cast; particles appear at the new
                            // position because the move has already happened.
                            if (this.f_19853_ instanceof ServerLevel) {
                                ((ServerLevel) this.f_19853_).m_8767_(
                                    ParticleTypes.f_123760_,
                                    this.m_20185_(), this.m_20186_() + 0.5, this.m_20189_(),
                                    15, 0.2, 0.5, 0.2, 0.02
                                );
                            }
                        }
                    } else if (distSq > 25.0 && this.m_5448_() == null) {
                        // Make sure to follow if not close enough
                        if (this.m_21573_().m_26571_() || this.m_21573_().m_26577_()) {
                            // Runs only with no target, and only when navigation reports m_26571_
                            // or m_26577_, so the follow goal's path is not overridden.
                            this.m_21573_().m_5624_(owner, 1.0D);
                        }
                    }
                }
            }
        }
    }
    
    // Handle interaction
    @Override
    public InteractionResult m_7111_(Player player, Vec3 vec3, InteractionHand hand) {
        // Sneaking interaction by the owner
        if (player.m_6144_()) {
            // Only a sneaking player whose UUID matches the owner dismisses; anyone else falls
            // through to the superclass interaction.
            if (this.ownerUUID != null && this.ownerUUID.equals(player.m_142081_())) {
                // Dismiss the llama
                if (!this.f_19853_.m_5776_()) {
                    // Play despawn effect
                    this.f_19853_.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(), SoundEvents.f_12095_, SoundSource.NEUTRAL, 1.0F, 1.2F);
                    ((ServerLevel)this.f_19853_).m_8767_(
                        ParticleTypes.f_123759_,
                        this.m_20185_(), this.m_20186_() + 0.5, this.m_20189_(),
                        10, 0.2, 0.5, 0.2, 0.02
                    );
                    // The message names the llama through m_7770_ and is passed true as the second
                    // argument.
                    player.m_5661_(new TextComponent("Dismissed " + this.m_7770_().getString() + "!"), true);
                    // The llama is removed only after the sound, particles and message use its
                    // position and name.
                    this.m_146870_();
                }
                // Returned for both sides, so the owner's sneaking click never reaches the
                // superclass.
                return InteractionResult.m_19078_(this.f_19853_.m_5776_());
            }
        }
        
        return super.m_7111_(player, vec3, hand);
    }
    
    // Save/Load NBT data
    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        // Lifetime is always written; the owner UUID is written only when one is set.
        tag.m_128405_("LifetimeTicks", this.lifetimeTicks);
        if (this.ownerUUID != null) {
            tag.m_128362_("OwnerUUID", this.ownerUUID);
        }
    }
    
    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        // A tag without the key keeps the current value, 1200 for a new entity.
        if (tag.m_128441_("LifetimeTicks")) {
            this.lifetimeTicks = tag.m_128451_("LifetimeTicks");
        }
        if (tag.m_128403_("OwnerUUID")) {
            this.ownerUUID = tag.m_128342_("OwnerUUID");
            
            // Set up persistent data for FamiliarSummonUtils
            CompoundTag data = new CompoundTag();
            // The "familiarSummonData" compound is replaced by a fresh one holding only ownerUUID.
            data.m_128362_("ownerUUID", this.ownerUUID);
            this.getPersistentData().m_128365_("familiarSummonData", data);
        }
        
        // Register goals now that the owner may be known
        if (!this.f_19853_.m_5776_()) {
            // If m_8099_ has already run, this call returns at once and adds no owner goals.
            this.m_8099_();
        }
    }
    
    @Override
    public SpawnGroupData m_6518_(ServerLevelAccessor pLevel, DifficultyInstance pDifficulty, 
                               MobSpawnType pReason, @Nullable SpawnGroupData pSpawnData, @Nullable CompoundTag pDataTag) {
        SpawnGroupData data = super.m_6518_(pLevel, pDifficulty, pReason, pSpawnData, pDataTag);
        
        // The superclass spawn result is returned unchanged.
        return data;
    }
    
    /**
     * Treats the owner and familiars of the same owner as allies.
     */
    @Override
    public boolean m_7307_(Entity entity) {
        // Don't target the owner
        if (entity instanceof Player player && player.m_142081_().equals(this.ownerUUID)) {
            // With ownerUUID null this equals test is false, so no player counts as the owner.
            return true;
        }
        
        // Don't target other llama trios owned by the same player
        if (entity instanceof LlamaTrioEntity otherLlama) {
            if (this.ownerUUID != null && otherLlama.ownerUUID != null) {
                // Two trios are allies only when both owners are known and equal; if either is
                // unknown, the checks below decide.
                return this.ownerUUID.equals(otherLlama.ownerUUID);
            }
        }
        
        // Don't target other familiar summons owned by the same player
        if (entity instanceof LivingEntity living && FamiliarSummonUtils.hasFamiliarSummonData(living)) {
            UUID otherOwner = FamiliarSummonUtils.getOwnerUUID(living);
            // For a summon with familiar data, the answer is final: false unless this llama's
            // owner is known and matches, without consulting the superclass.
            return this.ownerUUID != null && this.ownerUUID.equals(otherOwner);
        }
        
        // Entities that are neither the owner nor tagged summons get the superclass answer.
        return super.m_7307_(entity);
    }
    
    /**
     * Rejects players, tamed animals, familiars of the same owner and other llama trios as attack targets.
     */
    @Override
    public boolean m_6779_(LivingEntity target) {
        // Double-check by preventing any attack on player regardless of how we got here
        if (target instanceof Player) {
            // Players are refused as targets whoever they are, including non-owners.
            return false;
        }
        
        // Don't attack tamed animals
        if (target instanceof TamableAnimal && ((TamableAnimal) target).m_21824_()) {
            return false;
        }
        
        // Don't attack entities that are familiar summons owned by us
        if (FamiliarSummonUtils.hasFamiliarSummonData(target)) {
            UUID targetOwner = FamiliarSummonUtils.getOwnerUUID(target);
            // Comparing from targetOwner keeps a null owner on either side from matching.
            if (targetOwner != null && targetOwner.equals(this.ownerUUID)) {
                return false;
            }
        }
        
        // Don't attack other llama trios
        if (target instanceof LlamaTrioEntity) {
            // Every trio is refused, whatever its owner.
            return false;
        }
        
        return super.m_6779_(target);
    }
    
    /**
     * Custom goal to target what the owner last hurt
     */
    private class OwnerHurtTargetGoal extends TargetGoal {
        private LivingEntity ownerLastHurt;
        /**
         * Holds the owner's m_21215_ value from the last start; an unchanged value means the same
         * hit, so the goal does not restart for it.
         */
        private int timestamp;
        
        public OwnerHurtTargetGoal(LlamaTrioEntity llama) {
            super(llama, false);
        }
        
        @Override
        public boolean m_8036_() {
            if (LlamaTrioEntity.this.ownerUUID == null) {
                return false;
            }
            
            // The owner is looked up by UUID on each check, so an owner the level cannot find
            // turns the goal off.
            Player owner = this.f_26135_.f_19853_.m_46003_(LlamaTrioEntity.this.ownerUUID);
            if (owner == null) {
                return false;
            }
            
            this.ownerLastHurt = owner.m_21214_();
            if (this.ownerLastHurt == null) {
                return false;
            }
            
            // Never target players
            if (this.ownerLastHurt instanceof Player) {
                return false;
            }
            
            // Don't target other familiars
            if (FamiliarSummonUtils.hasFamiliarSummonData(this.ownerLastHurt)) {
                UUID targetOwner = FamiliarSummonUtils.getOwnerUUID(this.ownerLastHurt);
                if (targetOwner != null && targetOwner.equals(LlamaTrioEntity.this.ownerUUID)) {
                    return false;
                }
            }
            
            // Only target monsters or whoever attacked the owner
            if (this.ownerLastHurt instanceof Monster || owner.m_142581_() == this.ownerLastHurt) {
                // Reached only for a Monster or for the entity that also hurt the owner; a cow the
                // owner hits qualifies only if it had hurt the owner.
                int hurtTimestamp = owner.m_21215_();
                
                return hurtTimestamp != this.timestamp && this.m_26150_(
                    this.ownerLastHurt, 
                    TargetingConditions.m_148353_()
                );
            }
            
            return false;
        }
        
        @Override
        public void m_8056_() {
            // Sets the target before recording the timestamp, so the same hit will not restart the
            // goal.
            this.f_26135_.m_6710_(this.ownerLastHurt);
            Player owner = this.f_26135_.f_19853_.m_46003_(LlamaTrioEntity.this.ownerUUID);
            if (owner != null) {
                this.timestamp = owner.m_21215_();
            }
            super.m_8056_();
        }
    }
    
    /**
     * Custom goal to target what attacks the owner
     */
    private class OwnerHurtByTargetGoal extends TargetGoal {
        private LivingEntity ownerLastHurtBy;
        private int timestamp;
        
        public OwnerHurtByTargetGoal(LlamaTrioEntity llama) {
            super(llama, false);
        }
        
        @Override
        public boolean m_8036_() {
            if (LlamaTrioEntity.this.ownerUUID == null) {
                return false;
            }
            
            Player owner = this.f_26135_.f_19853_.m_46003_(LlamaTrioEntity.this.ownerUUID);
            if (owner == null) {
                return false;
            }
            
            // Unlike OwnerHurtTargetGoal, no Player or Monster filter applies here; any attacker
            // that passes the familiar check and m_26150_ qualifies.
            this.ownerLastHurtBy = owner.m_142581_();
            if (this.ownerLastHurtBy == null) {
                return false;
            }
            
            // Don't target other familiars
            if (FamiliarSummonUtils.hasFamiliarSummonData(this.ownerLastHurtBy)) {
                UUID targetOwner = FamiliarSummonUtils.getOwnerUUID(this.ownerLastHurtBy);
                if (targetOwner != null && targetOwner.equals(LlamaTrioEntity.this.ownerUUID)) {
                    return false;
                }
            }
            
            int hurtByTimestamp = owner.m_21213_();
            // Compared against the m_21213_ value saved in m_8056_, so each new hit on the owner
            // can start the goal once.
            return hurtByTimestamp != this.timestamp && this.m_26150_(
                this.ownerLastHurtBy, 
                TargetingConditions.f_26872_
            );
        }
        
        @Override
        public void m_8056_() {
            // The owner is looked up again here because m_8036_ keeps only the attacker, not the
            // owner.
            this.f_26135_.m_6710_(this.ownerLastHurtBy);
            Player owner = this.f_26135_.f_19853_.m_46003_(LlamaTrioEntity.this.ownerUUID);
            if (owner != null) {
                this.timestamp = owner.m_21213_();
            }
            super.m_8056_();
        }
    }
}
