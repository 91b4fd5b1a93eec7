/*
 * Implements a summoned magma cube that fights for an owner player for a fixed number of ticks and
 * then discards itself. Each m_8119_ call with f_46443_ false counts down the lifetime and picks a
 * target: first the remembered targetUUID, then the closest monster within 10 blocks on every
 * tenth tick. It steers by writing a yaw and jump flags into the nested move control, which turns
 * and launches the body on its own update. With no target it follows the owner, teleporting when
 * far away. Owner, target and remaining lifetime are saved to and loaded from NBT.
 */
package net.eltario.familiarsminecraftpack.entity.custom.ability;

import java.util.List;
import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.TextComponent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.MoveControl;
import net.minecraft.world.entity.monster.MagmaCube;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.eltario.familiarsminecraftpack.familiars.helper.FamiliarSummonUtils;

/**
 * Summoned magma cube minion that fights for its owner and despawns after its lifetime.
 * Shift-right-clicking it as the owner dismisses it.
 */
public class MagmaCubeMinionEntity extends MagmaCube {
    
    private static final int LIFETIME_TICKS = 600; // 30 seconds lifetime
    /**
     * Remaining ticks, decremented once per m_8119_ call with f_46443_ false and restored from
     * LifetimeTicks on load, so a reloaded minion resumes its countdown instead of starting again
     * from 600.
     */
    private int lifetimeTicks = LIFETIME_TICKS;
    /**
     * Null until setOwner or a load supplies it; while null, no player counts as owner, the follow
     * branch and dismissal are skipped, and the same-owner check in m_7307_ returns false.
     */
    private UUID ownerUUID;
    /**
     * Kept apart from the live target so that after the live target is cleared, m_8119_ can find
     * the same entity again within 16 blocks; it is set only by setAttackTarget or a load.
     */
    private UUID targetUUID; // Track the current target
    /**
     * Ticks left before the next contact attack; it only counts down while the target is within 2
     * blocks, so time spent farther away does not shorten it.
     */
    private int attackDelay = 0;
    /**
     * Once true, m_8099_ returns right after its super call, skipping the goal clearing.
     */
    private boolean hasGoals = false;
    /**
     * Shared by every hop kind: 15 ticks after an attack hop, 20 after a follow hop and 30 after
     * an idle turn; a new hop is requested only when it is zero or below and f_19861_ is true.
     */
    private int jumpCooldown = 0; // Cooldown between jumps

    /**
     * Every m_8119_ call casts f_21342_ to MagmaCubeMiniomMoveControl, so the control installed at
     * the end of this constructor must stay that type; any other MoveControl there would make
     * those casts throw ClassCastException.
     */
    public MagmaCubeMinionEntity(EntityType<? extends MagmaCube> type, Level level) {
        super(type, level);
        this.m_21530_();  // Keep the minion from despawning naturally
        this.m_7839_(1, true);
        this.m_21153_(this.m_21233_());
        
        // Replace the move control with our custom implementation
        this.f_21342_ = new MagmaCubeMiniomMoveControl(this);
    }
    
    /**
     * Starts from Monster.m_33035_() and sets three attributes to 10.0, 3.0 and 0.25; this class
     * never applies the builder itself.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return Monster.m_33035_()
                .m_22268_(Attributes.f_22276_, 10.0)
                .m_22268_(Attributes.f_22281_, 3.0)
                .m_22268_(Attributes.f_22279_, 0.25);
    }
    
    /**
     * Stores the owner in ownerUUID, which drives following, alliance and dismissal, and also tags
     * this minion through FamiliarSummonUtils, the same summon data that m_7307_ looks for on
     * other entities.
     */
    public void setOwner(Player player) {
        this.ownerUUID = player.m_142081_();
        FamiliarSummonUtils.tagAsSummonedFamiliar(this, player);
    }
    
    public UUID getOwnerUUID() {
        return this.ownerUUID;
    }
    
    /**
     * Entities that are not LivingEntity are ignored; the UUID is kept beside the live target so a
     * cleared target can be found again later.
     */
    public void setAttackTarget(Entity entity) {
        if (entity instanceof LivingEntity livingEntity) {
            this.targetUUID = livingEntity.m_142081_();
            this.m_6710_(livingEntity);
        }
    }

    /**
     * Calls super first, then empties both f_21345_ and f_21346_, so targeting and movement come
     * only from the hand-written logic in m_8119_ and the custom move control.
     */
    @Override
    protected void m_8099_() {
        super.m_8099_();
        if (hasGoals) return;
        hasGoals = true;
        
        // Clear all default goals
        this.f_21345_.m_148096_();
        this.f_21346_.m_148096_();
    }
    
    /**
     * The victim is passed this minion through m_6703_ only when the parent call returns true.
     */
    @Override
    public boolean m_7327_(Entity target) {
        boolean result = super.m_7327_(target);
        if (result && target instanceof LivingEntity) {
            ((LivingEntity) target).m_6703_(this);
        }
        return result;
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        
        // All lifetime, targeting and movement logic runs only when f_46443_ is false; otherwise
        // only the parent behaviour from the super call runs.
        if (!this.f_19853_.f_46443_) {
            // Handle lifetime
            lifetimeTicks--;
            // Starting from 600, the 600th qualifying tick brings the count to 0, so the minion
            // spawns particles, is removed and returns before any targeting on that same tick.
            if (lifetimeTicks <= 0) {
                // Despawn with particles
                if (this.f_19853_ instanceof ServerLevel serverLevel) {
                    serverLevel.m_8767_(ParticleTypes.f_123783_, 
                        this.m_20185_(), this.m_20186_() + 0.5, this.m_20189_(), 
                        10, 0.3, 0.3, 0.3, 0.05);
                }
                this.m_142687_(RemovalReason.DISCARDED);
                return;
            }
            
            // Decrease jump cooldown
            if (jumpCooldown > 0) {
                jumpCooldown--;
            }
            
            // A target that fails m_6084_ is cleared both on the entity and in the local variable,
            // which lets the searches below pick a replacement within the same tick.
            LivingEntity currentTarget = this.m_5448_();
            if (currentTarget != null && !currentTarget.m_6084_()) {
                this.m_6710_(null);
                currentTarget = null;
            }
            
            // If the target was lost, look for the remembered target nearby
            if (currentTarget == null && targetUUID != null) {
                // Searches a 16-block inflation of the bounding box, wider than the 10-block
                // monster scan, and accepts the remembered entity only if m_6779_ still allows
                // attacking it.
                List<Entity> nearbyEntities = this.f_19853_.m_45933_(this, 
                    this.m_142469_().m_82400_(16.0));
                    
                for (Entity entity : nearbyEntities) {
                    if (entity instanceof LivingEntity living && 
                        entity.m_142081_().equals(targetUUID) && 
                        this.m_6779_(living)) {
                        this.m_6710_(living);
                        currentTarget = living;
                        break;
                    }
                }
            }
            
            // Otherwise target the closest attackable monster
            // Limited search range to 10 blocks
            if (currentTarget == null && this.f_19797_ % 10 == 0) {
                // Squared distances avoid a square root: 100 is 10 blocks, and the box below is a
                // cube, so a monster at offset (8, 0, 8) lies inside it but has squared distance
                // 128 and is skipped; one at exactly 10 blocks also fails the strict comparison.
                double closestDistSq = 100.0; // 10 block range
                LivingEntity closestTarget = null;
                
                // The predicate drops allies and anything m_6779_ rejects before any distance is
                // compared.
                List<Monster> nearbyMonsters = this.f_19853_.m_6443_(Monster.class,
                    this.m_142469_().m_82400_(10.0),
                    entity -> !m_7307_(entity) && m_6779_(entity));
                
                for (Monster monster : nearbyMonsters) {
                    double distSq = this.m_20280_(monster);
                    if (distSq < closestDistSq) {
                        closestDistSq = distSq;
                        closestTarget = monster;
                    }
                }
                
                if (closestTarget != null) {
                    this.m_6710_(closestTarget);
                    currentTarget = closestTarget;
                }
            }
            
            // Custom movement and attack behavior
            if (currentTarget != null && currentTarget.m_6084_() && this.m_6779_(currentTarget)) {
                // Below 4 means closer than 2 blocks; with the reset to 20 and one decrement per
                // in-range tick, back-to-back hits land 21 ticks apart: the attack tick, 20
                // countdown ticks, then the next attack.
                double distSq = this.m_20280_(currentTarget);
                
                // Attack if close enough
                if (distSq < 4.0) { // Within 2 blocks
                    if (attackDelay <= 0) {
                        this.m_7327_(currentTarget);
                        attackDelay = 20; // 1 second between attacks
                    } else {
                        attackDelay--;
                    }
                }
                
                // Face the target
                this.m_21391_(currentTarget, 10.0F, 10.0F);
                
                // Calculate direction to target
                double dx = currentTarget.m_20185_() - this.m_20185_();
                double dz = currentTarget.m_20189_() - this.m_20189_();
                // Yaw uses the convention the move control reverses with -sin and cos: a target
                // straight along +z (dx 0, dz 5) gives 0 degrees, and one along -x (dx -5, dz 0)
                // gives atan2(5, 0), or 90 degrees.
                float yRot = (float) Math.toDegrees(Math.atan2(-dx, dz));
                
                // Jump if cooldown is ready and we're on the ground
                if (jumpCooldown <= 0 && this.f_19861_) {
                    ((MagmaCubeMiniomMoveControl) this.f_21342_).setDirection(yRot, true, distSq > 4.0);
                    // The hop requested just above is a far one, with horizontal speed 0.3, only
                    // when the target is more than 2 blocks away; within striking range it is a
                    // short 0.15 hop.
                    jumpCooldown = 15; // Jump cooldown between hops
                }
                
                ((MagmaCubeMiniomMoveControl) this.f_21342_).setAggressive(true);
            } else {
                ((MagmaCubeMiniomMoveControl) this.f_21342_).setAggressive(false);
                // Follow owner if no target - ensure they stay close
                if (ownerUUID != null) {
                    // When the lookup returns null or m_5833_ is true, nothing but the aggression
                    // flag changes this tick.
                    Player owner = this.f_19853_.m_46003_(ownerUUID);
                    if (owner != null && !owner.m_5833_()) {
                        // Thresholds use squared distances: above 625, or 25 blocks, the minion
                        // teleports to the owner's y with x and z within 2 blocks of the owner
                        // (nextDouble minus 0.5, times 4, spans -2 to 2); above 16, or 4 blocks,
                        // it hops toward the owner; otherwise it idles.
                        double distSq = this.m_20280_(owner);
                        
                        // Teleport to owner if too far away (> 25 blocks)
                        if (distSq > 625) { // 25 squared
                            // Teleport near the owner with slight random offset
                            double xx = owner.m_20185_() + (this.f_19796_.nextDouble() - 0.5) * 4;
                            double yy = owner.m_20186_();
                            double zz = owner.m_20189_() + (this.f_19796_.nextDouble() - 0.5) * 4;
                            this.m_6021_(xx, yy, zz);
                            
                            // Add particle effect at teleport location
                            if (this.f_19853_ instanceof ServerLevel serverLevel) {
                                serverLevel.m_8767_(ParticleTypes.f_123783_, 
                                    this.m_20185_(), this.m_20186_() + 0.5, this.m_20189_(), 
                                    10, 0.3, 0.5, 0.3, 0.05);
                            }
                        }
                        // Move towards owner if moderately far (> 4 blocks)
                        else if (distSq > 16) {
                            // Jump towards owner if cooldown is ready
                            if (jumpCooldown <= 0 && this.f_19861_) {
                                // Same yaw formula as the attack hop, but follow hops are always
                                // short (jumpFar false) and set a 20-tick cooldown.
                                double dx = owner.m_20185_() - this.m_20185_();
                                double dz = owner.m_20189_() - this.m_20189_();
                                float yRot = (float) Math.toDegrees(Math.atan2(-dx, dz));
                                ((MagmaCubeMiniomMoveControl) this.f_21342_).setDirection(yRot, true, false);
                                jumpCooldown = 20;
                            }
                        }
                        // Idle movement when close to owner
                        else {
                            // Random small jumps when close to owner for visual interest
                            if (this.f_19797_ % 100 == 0 && this.f_19796_.nextFloat() < 0.2f) {
                                // Only jump if cooldown allows
                                if (jumpCooldown <= 0 && this.f_19861_) {
                                    // With jumpOften false the move control only turns the body
                                    // toward this random yaw and never launches, so the idle case
                                    // is a turn; a 1-in-5 roll every 100 ticks keeps such turns
                                    // rare.
                                    float yRot = this.f_19796_.nextFloat() * 360.0F;
                                    ((MagmaCubeMiniomMoveControl) this.f_21342_).setDirection(yRot, false, false);
                                    jumpCooldown = 30; // Longer cooldown for idle jumps
                                }
                            }
                        }
                    }
                }
            }
        }
    }
    
    /**
     * Each exclusion returns false before super is asked: the owner by UUID, any TamableAnimal for
     * which m_21824_ is true, and anything m_7307_ counts as allied, which includes same-owner
     * familiars.
     */
    @Override
    public boolean m_6779_(LivingEntity entity) {
        // Can't attack our owner
        if (entity instanceof Player player && player.m_142081_().equals(ownerUUID)) {
            return false;
        }
        
        // Can't attack tamed animals
        if (entity instanceof TamableAnimal tamable && tamable.m_21824_()) {
            return false;
        }
        
        // Check if it's allied
        if (this.m_7307_(entity)) {
            return false;
        }
        
        return super.m_6779_(entity);
    }
    
    /**
     * An entity carrying familiar summon data is decided by owner match alone and never reaches
     * super, so a familiar of another owner is never allied here; with ownerUUID null, every
     * tagged entity is unallied.
     */
    @Override
    public boolean m_7307_(Entity entity) {
        // Allied with owner
        if (entity instanceof Player player && player.m_142081_().equals(ownerUUID)) {
            return true;
        }
        
        // Check if entity has same owner
        if (entity instanceof LivingEntity livingEntity && FamiliarSummonUtils.hasFamiliarSummonData(livingEntity)) {
            UUID entityOwner = FamiliarSummonUtils.getOwnerUUID(livingEntity);
            return this.ownerUUID != null && this.ownerUUID.equals(entityOwner);
        }
        
        return super.m_7307_(entity);
    }

    @Override
    public void m_142687_(RemovalReason reason) {
        // Clean up size before removal
        this.m_7839_(1, false);
        super.m_142687_(reason);
    }

    /**
     * Owner and target are written only when non-null, which is why loading checks m_128403_
     * before reading them; LifetimeTicks is always written.
     */
    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128405_("LifetimeTicks", lifetimeTicks);
        if (ownerUUID != null) {
            tag.m_128362_("OwnerUUID", ownerUUID);
        }
        if (targetUUID != null) {
            tag.m_128362_("TargetUUID", targetUUID);
        }
    }

    /**
     * A missing LifetimeTicks keeps the initial 600; loading an owner also writes a new
     * familiarSummonData compound holding only ownerUUID into getPersistentData(), so the summon
     * tag set by setOwner is there again after a reload.
     */
    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        if (tag.m_128441_("LifetimeTicks")) {
            lifetimeTicks = tag.m_128451_("LifetimeTicks");
        }
        if (tag.m_128403_("OwnerUUID")) {
            ownerUUID = tag.m_128342_("OwnerUUID");
            // Restore the familiar summon data
            CompoundTag ownerData = new CompoundTag();
            ownerData.m_128362_("ownerUUID", ownerUUID);
            this.getPersistentData().m_128365_("familiarSummonData", ownerData);
        }
        if (tag.m_128403_("TargetUUID")) {
            targetUUID = tag.m_128342_("TargetUUID");
        }
    }
    
    /**
     * Only the owner with m_6144_ true is dismissed; anyone else falls through to super. The
     * sound, particles, message and removal run only when f_46443_ is false, but both sides return
     * the m_19078_ result, so the owner's click never reaches super.
     */
    @Override
    public InteractionResult m_7111_(Player player, Vec3 vec3, InteractionHand hand) {
        // Owner shift-right-click dismisses the minion
        if (player.m_6144_() && ownerUUID != null && ownerUUID.equals(player.m_142081_())) {
            if (!this.f_19853_.f_46443_) {
                // Play dismissal sound
                this.f_19853_.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(), 
                    SoundEvents.f_12385_, SoundSource.NEUTRAL, 1.0F, 1.2F);
                    
                // Spawn dismissal particles
                if (this.f_19853_ instanceof ServerLevel serverLevel) {
                    serverLevel.m_8767_(ParticleTypes.f_123753_, 
                        this.m_20185_(), this.m_20186_() + 0.5, this.m_20189_(), 
                        10, 0.2, 0.5, 0.2, 0.02);
                }
                
                player.m_5661_(new TextComponent("Dismissed your Slime Minion!"), true);
                
                this.m_146870_();
            }
            
            return InteractionResult.m_19078_(this.f_19853_.m_5776_());
        }
        
        return super.m_7111_(player, vec3, hand);
    }

    /**
     * Holds a target yaw and jump flags written by the entity's m_8119_; on each update it turns
     * the body toward that yaw, sets speed to 1 or 0 from isAggressive, and launches at most one
     * hop per request.
     */
    private static class MagmaCubeMiniomMoveControl extends MoveControl {
        private final MagmaCubeMinionEntity slime;
        private float yRot;
        private boolean jumpOften;
        private boolean jumpFar;
        private boolean isAggressive;

        public MagmaCubeMiniomMoveControl(MagmaCubeMinionEntity minion) {
            super(minion);
            this.slime = minion;
            // Seeds yRot from the body's m_146908_ value scaled by 180/π; every setDirection call
            // replaces it.
            this.yRot = 180.0F * minion.m_146908_() / (float) Math.PI;
        }

        public void setDirection(float yRot, boolean jumpOften, boolean jumpFar) {
            this.yRot = yRot;
            this.jumpOften = jumpOften;
            this.jumpFar = jumpFar;
        }

        public void setAggressive(boolean aggressive) {
            this.isAggressive = aggressive;
        }

        @Override
        public void m_8126_() {
            // The turn is capped at 90 degrees per update by m_24991_, and f_20885_ is then set to
            // the resulting value.
            this.f_24974_.m_146922_(this.m_24991_(this.f_24974_.m_146908_(), this.yRot, 90.0F));
            this.f_24974_.f_20885_ = this.f_24974_.m_146908_();

            if (!this.isAggressive) {
                this.f_24974_.m_21564_(0.0F);
            } else {
                this.f_24974_.m_21564_(1.0F);
            }

            // jumpOften is cleared after each launch, so every setDirection call with true gives
            // a single hop.
            if (this.jumpOften && this.slime.f_19861_) {
                // The launch uses the body's yaw after this update's capped turn, not yRot, so a
                // request 180 degrees away hops 90 degrees off target; with yaw 90 and jumpFar,
                // radians are 90 × 0.017453292 ≈ 1.571, giving vx -0.3, vz 0 and vy 0.55.
                float speed = this.jumpFar ? 0.3F : 0.15F;
                float ySpeed = 0.55F; // increase Y velocity
                float slimeYaw = this.slime.m_146908_() * 0.017453292F;
                double vx = -Math.sin(slimeYaw) * speed;
                double vz = Math.cos(slimeYaw) * speed;
                this.slime.m_20334_(vx, ySpeed, vz);
                this.slime.f_19812_ = true;
                this.jumpOften = false;
            }
        }

        /**
         * Clamps the m_14177_-adjusted difference to the range -max to max and adds it to from;
         * with the caller's max of 90, an adjusted difference of 120 from 0 becomes a step to 90.
         */
        @Override
        public float m_24991_(float from, float to, float max) {
            float difference = Mth.m_14177_(to - from);
            if (difference > max) {
                difference = max;
            }
            if (difference < -max) {
                difference = -max;
            }
            return from + difference;
        }
    }
}
