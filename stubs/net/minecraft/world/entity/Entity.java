// Stand-in for Minecraft (net.minecraft): plain in-memory entity, no physics.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.function.Function;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.util.ITeleporter;

/**
 * A plain in-memory entity: id, UUID, position, motion, rotation, box, tick count, synched and
 * persistent data, name, tags, passengers, removal. Movement is applied as given, without collisions.
 */
public abstract class Entity {
    private static int nextId = 1;

    private final EntityType<?> type;
    private int id = nextId++;
    protected UUID f_19820_ = UUID.randomUUID();
    /** level */
    public Level f_19853_;
    /** random */
    protected final Random f_19796_ = new Random();
    /** tickCount */
    public int f_19797_;
    /** entityData */
    protected final SynchedEntityData f_19804_;
    /** onGround */
    public boolean f_19861_;
    /** horizontalCollision */
    public boolean f_19862_;
    /** verticalCollision */
    public boolean f_19863_;
    /** xo, yo, zo: position at the start of this tick */
    public double f_19854_;
    public double f_19855_;
    public double f_19856_;
    /** yRotO, xRotO: rotation at the start of this tick */
    public float f_19859_;
    public float f_19860_;
    /** noCulling */
    public boolean f_19811_;
    /** noPhysics */
    public boolean f_19794_;
    /** fallDistance */
    public float f_19789_;
    /** invulnerableTime */
    public int f_19802_;
    /** hurtMarked */
    public boolean f_19864_;
    /** hasImpulse */
    public boolean f_19812_;
    /** The height this entity was last placed at: its ground, as there are no blocks to stand on. */
    private double groundY;
    private Vec3 position = Vec3.f_82478_;
    private Vec3 deltaMovement = Vec3.f_82478_;
    private float yRot;
    private float xRot;
    private EntityDimensions dimensions;
    private AABB bb;
    private RemovalReason removalReason;
    private CompoundTag persistentData;
    private Component customName;
    private boolean customNameVisible;
    private boolean invulnerable;
    private boolean noGravity;
    private boolean invisible;
    private boolean glowing;
    private boolean silent;
    private boolean shiftKeyDown;
    private boolean swimming;
    private boolean addedToWorld;
    private int remainingFireTicks;
    private int airSupply = 300;
    private Pose pose = Pose.STANDING;
    private final Set<String> tags = new HashSet<>();
    private final List<Entity> passengers = new ArrayList<>();
    private Entity vehicle;

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.f_19853_ = level;
        this.dimensions = type.m_20680_();
        this.f_19804_ = new SynchedEntityData(this);
        this.m_8097_();
        this.m_6034_(0.0, 0.0, 0.0);
    }

    // ---- saved and synched data ----

    /** defineSynchedData */
    protected void m_8097_() {
    }

    /** readAdditionalSaveData */
    protected void m_7378_(CompoundTag tag) {
    }

    /** addAdditionalSaveData */
    protected void m_7380_(CompoundTag tag) {
    }

    /** getAddEntityPacket */
    public Packet<?> m_5654_() {
        return new net.minecraft.network.protocol.game.ClientboundAddEntityPacket(this);
    }

    /** onSyncedDataUpdated */
    public void m_7350_(EntityDataAccessor<?> key) {
    }

    /** getEntityData */
    public SynchedEntityData m_20088_() {
        return f_19804_;
    }

    /** Forge: data kept with the entity for mods. */
    public CompoundTag getPersistentData() {
        if (persistentData == null) {
            persistentData = new CompoundTag();
        }
        return persistentData;
    }

    // ---- identity ----

    /** getType */
    public EntityType<?> m_6095_() {
        return type;
    }

    /** getId */
    public int m_142049_() {
        return id;
    }

    /** getUUID */
    public UUID m_142081_() {
        return f_19820_;
    }

    /** setUUID */
    public void m_20084_(UUID uuid) {
        this.f_19820_ = uuid;
    }

    /** getStringUUID */
    public String m_20149_() {
        return f_19820_.toString();
    }

    /** getRandom */
    public Random m_21187_() {
        return f_19796_;
    }

    /** getLevel */
    public Level m_183503_() {
        return f_19853_;
    }

    /** getServer */
    public MinecraftServer m_20194_() {
        return f_19853_ instanceof ServerLevel s ? s.m_142572_() : null;
    }

    // ---- names ----

    /** getName: the custom name, else the type's name */
    public Component m_7755_() {
        return customName != null ? customName : m_6095_().m_20676_();
    }

    /** getDisplayName */
    public Component m_5446_() {
        return m_7755_();
    }

    /** setCustomName */
    public void m_6593_(Component name) {
        this.customName = name;
    }

    /** hasCustomName */
    public boolean m_8077_() {
        return customName != null;
    }

    /** setCustomNameVisible */
    public void m_20340_(boolean visible) {
        this.customNameVisible = visible;
    }

    // ---- tags ----

    /** getTags */
    public Set<String> m_19880_() {
        return tags;
    }

    /** addTag */
    public boolean m_20049_(String tag) {
        return tags.add(tag);
    }

    // ---- position and motion ----

    /** position */
    public final Vec3 m_20182_() {
        return position;
    }

    /** getX */
    public final double m_20185_() {
        return position.f_82479_;
    }

    /** getY */
    public final double m_20186_() {
        return position.f_82480_;
    }

    /** getZ */
    public final double m_20189_() {
        return position.f_82481_;
    }

    /** getY(scale): the height at that fraction of the box */
    public double m_20227_(double scale) {
        return m_20186_() + m_20206_() * scale;
    }

    /** setPosRaw: moves without updating the box */
    public void m_20343_(double x, double y, double z) {
        this.position = new Vec3(x, y, z);
    }

    /** setPos: placing the entity also sets its ground height */
    public void m_6034_(double x, double y, double z) {
        setPosKeepingGround(x, y, z);
        this.groundY = y;
        // Minecraft's setPos leaves onGround alone; here placing an entity also lands it unless
        // gravity is off.
        this.f_19861_ = !m_20068_();
    }

    private void setPosKeepingGround(double x, double y, double z) {
        m_20343_(x, y, z);
        this.bb = dimensions.m_20393_(x, y, z);
    }

    /** Lands on the ground height when falling onto or below it; leaves it when above. */
    protected void landIfAtGround() {
        if (m_20068_()) {
            this.f_19861_ = false;
            return;
        }
        if (m_20186_() <= groundY && deltaMovement.f_82480_ <= 0.0) {
            if (m_20186_() < groundY) {
                // The ground stopped the fall: the part moved below it was not fallen.
                f_19789_ = Math.max(0.0F, f_19789_ - (float) (groundY - m_20186_()));
                setPosKeepingGround(m_20185_(), groundY, m_20189_());
            }
            if (!f_19861_ && f_19789_ > 0.0F) {
                float fell = f_19789_;
                f_19789_ = 0.0F;
                m_142535_(fell, 1.0F, net.minecraft.world.damagesource.DamageSource.f_19315_);
            }
            this.deltaMovement = new Vec3(deltaMovement.f_82479_, 0.0, deltaMovement.f_82481_);
            this.f_19861_ = true;
        } else if (m_20186_() > groundY) {
            this.f_19861_ = false;
        }
    }

    /** setPos(Vec3) */
    public void m_146884_(Vec3 pos) {
        m_6034_(pos.f_82479_, pos.f_82480_, pos.f_82481_);
    }

    /** teleportTo */
    public void m_6021_(double x, double y, double z) {
        m_7678_(x, y, z, yRot, xRot);
    }

    /** moveTo(x, y, z, yRot, xRot) */
    public void m_7678_(double x, double y, double z, float yRot, float xRot) {
        m_6034_(x, y, z);
        this.f_19854_ = x;
        this.f_19855_ = y;
        this.f_19856_ = z;
        m_146922_(yRot);
        m_146926_(xRot);
        this.f_19859_ = yRot;
        this.f_19860_ = xRot;
    }

    /** blockPosition */
    public BlockPos m_142538_() {
        return new BlockPos(position);
    }

    /** getBoundingBox */
    public AABB m_142469_() {
        return bb;
    }

    /** getDeltaMovement */
    public Vec3 m_20184_() {
        return deltaMovement;
    }

    /** setDeltaMovement */
    public void m_20256_(Vec3 motion) {
        this.deltaMovement = motion;
    }

    /** setDeltaMovement(x, y, z) */
    public void m_20334_(double x, double y, double z) {
        this.deltaMovement = new Vec3(x, y, z);
    }

    /** move: applies the movement as given (no collisions) */
    public void m_6478_(MoverType type, Vec3 movement) {
        setPosKeepingGround(m_20185_() + movement.f_82479_, m_20186_() + movement.f_82480_, m_20189_() + movement.f_82481_);
        if (movement.f_82480_ < 0.0) {
            f_19789_ -= (float) movement.f_82480_;
        }
    }

    /** getBlockY */
    public final int m_146904_() {
        return (int) Math.floor(m_20186_());
    }

    /** distanceTo */
    public float m_20270_(Entity other) {
        return (float) Math.sqrt(m_20280_(other));
    }

    /** distanceToSqr(Entity) */
    public double m_20280_(Entity other) {
        return position.m_82557_(other.position);
    }

    /** distanceToSqr(x, y, z) */
    public double m_20275_(double x, double y, double z) {
        double dx = m_20185_() - x;
        double dy = m_20186_() - y;
        double dz = m_20189_() - z;
        return dx * dx + dy * dy + dz * dz;
    }

    /** distanceToSqr(Vec3) */
    public double m_20238_(Vec3 v) {
        return position.m_82557_(v);
    }

    /** isOnGround */
    public boolean m_20096_() {
        return f_19861_;
    }

    /** setOnGround */
    public void m_6853_(boolean onGround) {
        this.f_19861_ = onGround;
    }

    // ---- rotation and size ----

    /** getYRot */
    public float m_146908_() {
        return yRot;
    }

    /** setYRot */
    public void m_146922_(float yRot) {
        this.yRot = yRot;
    }

    /** getXRot */
    public float m_146909_() {
        return xRot;
    }

    /** setXRot */
    public void m_146926_(float xRot) {
        this.xRot = xRot;
    }

    /** setYHeadRot */
    public void m_5616_(float rot) {
    }

    /** setYBodyRot */
    public void m_5618_(float rot) {
    }

    /** getLookAngle */
    public Vec3 m_20154_() {
        return m_20252_(1.0F);
    }

    /** getViewVector */
    public Vec3 m_20252_(float partialTicks) {
        // Ignores partialTicks, unlike Minecraft, which blends the previous and current rotation
        // below 1.
        return Vec3.m_82498_(m_146909_(), m_146908_());
    }

    /** getEyeHeight */
    public float m_20192_() {
        return dimensions.f_20378_ * 0.85F;
    }

    /** getEyePosition */
    public final Vec3 m_146892_() {
        return new Vec3(m_20185_(), m_20186_() + m_20192_(), m_20189_());
    }

    /** getEyePosition(partialTicks) */
    public Vec3 m_20299_(float partialTicks) {
        // Minecraft blends the previous and current position for partialTicks; this returns the
        // current eyes.
        return m_146892_();
    }

    /** getEyeY */
    public final double m_20188_() {
        return m_20186_() + m_20192_();
    }

    /** getBbWidth */
    public float m_20205_() {
        return dimensions.f_20377_;
    }

    /** getBbHeight */
    public float m_20206_() {
        return dimensions.f_20378_;
    }

    /** getDimensions(pose) */
    public EntityDimensions m_6972_(Pose pose) {
        return type.m_20680_();
    }

    /** refreshDimensions */
    public void m_6210_() {
        this.dimensions = m_6972_(pose);
        this.bb = dimensions.m_20393_(m_20185_(), m_20186_(), m_20189_());
    }

    /** getPose */
    public Pose m_20089_() {
        return pose;
    }

    /** pick: a ray from the eyes along the look, against blocks */
    public HitResult m_19907_(double distance, float partialTicks, boolean fluids) {
        Vec3 from = m_20299_(partialTicks);
        Vec3 to = from.m_82549_(m_20252_(partialTicks).m_82490_(distance));
        return f_19853_.m_45547_(new ClipContext(from, to, ClipContext.Block.OUTLINE,
            fluids ? ClipContext.Fluid.ANY : ClipContext.Fluid.NONE, this));
    }

    // ---- life ----

    /**
     * Host side: one level tick of this entity, as the level runs it: old position kept, tick
     * count advanced, then {@link #m_8119_()}; a passenger is moved onto its vehicle afterwards.
     */
    public void levelTick() {
        this.f_19854_ = m_20185_();
        this.f_19855_ = m_20186_();
        this.f_19856_ = m_20189_();
        this.f_19859_ = yRot;
        this.f_19860_ = xRot;
        this.f_19797_++;
        m_8119_();
        if (vehicle != null) {
            vehicle.m_7332_(this);
        }
    }

    /** tick */
    public void m_8119_() {
        m_6075_();
    }

    /** hurt: plain entities ignore damage */
    public boolean m_6469_(DamageSource source, float amount) {
        return false;
    }

    /** isInvulnerableTo */
    public boolean m_6673_(DamageSource source) {
        return (invulnerable && !source.m_19378_()) || (source.m_19384_() && m_5825_());
    }

    /** isAlive */
    public boolean m_6084_() {
        return !m_146910_();
    }

    /** remove */
    public void m_142687_(RemovalReason reason) {
        if (removalReason == null) {
            this.removalReason = reason;
        }
        // Passengers are ejected for every reason in both; Minecraft leaves the vehicle only when
        // the reason destroys, here always.
        m_20153_();
        m_8127_();
        if (f_19853_ != null) {
            f_19853_.onEntityRemoved(this);
        }
    }

    /** discard */
    public void m_146870_() {
        m_142687_(RemovalReason.DISCARDED);
    }

    /** unsetRemoved */
    public void m_146912_() {
        this.removalReason = null;
    }

    /** Forge: un-removes the entity. */
    public void revive() {
        m_146912_();
    }

    /** isRemoved */
    public boolean m_146910_() {
        return removalReason != null;
    }

    /** baseTick */
    public void m_6075_() {
        // Minecraft also hurts a burning entity every 20 fire ticks; here burning does no damage.
        if (remainingFireTicks > 0) {
            remainingFireTicks--;
        }
        if (f_19802_ > 0) {
            f_19802_--;
        }
    }

    /** updateSwimming */
    public void m_5844_() {
    }

    /** checkFallDamage */
    protected void m_7840_(double y, boolean onGround, net.minecraft.world.level.block.state.BlockState state, BlockPos pos) {
        // Minecraft deals fall damage on landing before clearing the distance; here landing only
        // clears it.
        if (onGround) {
            f_19789_ = 0.0F;
        } else if (y < 0.0) {
            f_19789_ -= (float) y;
        }
    }

    /** playerTouch */
    public void m_6123_(Player player) {
    }

    /** lerpTo: clients move smoothly; here it moves at once */
    public void m_6453_(double x, double y, double z, float yRot, float xRot, int steps, boolean teleport) {
        setPosKeepingGround(x, y, z);
        m_19915_(yRot, xRot);
    }

    /** setRot */
    protected void m_19915_(float yRot, float xRot) {
        m_146922_(yRot % 360.0F);
        m_146926_(xRot % 360.0F);
    }

    /** moveRelative: adds the input, turned by the yaw and scaled, to the motion */
    public void m_19920_(float amount, Vec3 input) {
        double len = input.m_82556_();
        if (len < 1.0E-7) {
            return;
        }
        Vec3 v = (len > 1.0 ? input.m_82541_() : input).m_82490_(amount);
        float sin = (float) Math.sin(Math.toRadians(yRot));
        float cos = (float) Math.cos(Math.toRadians(yRot));
        m_20256_(deltaMovement.m_82520_(v.f_82479_ * cos - v.f_82481_ * sin, v.f_82480_, v.f_82481_ * cos + v.f_82479_ * sin));
    }

    /** shouldRenderAtSqrDistance */
    public boolean m_6783_(double distanceSqr) {
        // Minecraft scales the average of all three box edges, and by the view scale too; this
        // takes the larger of the x and y edges.
        double size = bb == null ? 1.0 : Math.max(bb.f_82291_ - bb.f_82288_, bb.f_82292_ - bb.f_82289_) * 64.0;
        return distanceSqr < size * size;
    }

    /** causeFallDamage: plain entities take none */
    public boolean m_142535_(float distance, float multiplier, DamageSource source) {
        return false;
    }

    /** spawnAtLocation: the stack as an item entity where this entity stands */
    public net.minecraft.world.entity.item.ItemEntity m_19983_(net.minecraft.world.item.ItemStack stack) {
        if (stack.m_41619_() || f_19853_ == null || f_19853_.f_46443_) {
            return null;
        }
        net.minecraft.world.entity.item.ItemEntity item = new net.minecraft.world.entity.item.ItemEntity(f_19853_, m_20185_(), m_20186_(), m_20189_(), stack);
        item.m_32010_(10);
        f_19853_.m_7967_(item);
        return item;
    }

    /** getSlot: plain entities have no numbered slots */
    public SlotAccess m_141942_(int slot) {
        return SlotAccess.f_147290_;
    }

    /** thunderHit: set on fire and hurt by the bolt */
    public void m_8038_(ServerLevel level, LightningBolt bolt) {
        m_20254_(8);
        if (!m_5825_()) {
            m_6469_(DamageSource.f_19306_, 5.0F);
        }
    }

    /** handleEntityEvent */
    public void m_7822_(byte id) {
    }

    /** Forge: moves to another level through the teleporter. */
    public Entity changeDimension(ServerLevel destination, ITeleporter teleporter) {
        Level from = f_19853_;
        // Minecraft puts a new copy of the entity in the destination and removes this one; here
        // the same object moves.
        Function<Boolean, Entity> reposition = spawnPortal -> {
            if (from != destination) {
                from.onEntityRemoved(this);
                this.f_19853_ = destination;
                destination.m_7967_(this);
            }
            return this;
        };
        return teleporter.placeEntity(this, (ServerLevel) from, destination, yRot, reposition);
    }

    // ---- flags ----

    /** setInvulnerable */
    public void m_20331_(boolean invulnerable) {
        this.invulnerable = invulnerable;
    }

    /** isInvulnerable */
    public boolean m_20147_() {
        return invulnerable;
    }

    /** setNoGravity */
    public void m_20242_(boolean noGravity) {
        this.noGravity = noGravity;
    }

    /** isNoGravity */
    public boolean m_20068_() {
        return noGravity;
    }

    /** isInvisible */
    public boolean m_20145_() {
        return invisible;
    }

    /** setInvisible */
    public void m_6842_(boolean invisible) {
        this.invisible = invisible;
    }

    /** isCurrentlyGlowing */
    public boolean m_142038_() {
        return glowing;
    }

    /** isSilent */
    public boolean m_20067_() {
        return silent;
    }

    /** isShiftKeyDown */
    public boolean m_6144_() {
        return shiftKeyDown;
    }

    /** setShiftKeyDown: the sneak key, as the player's client reports it */
    public void m_20260_(boolean down) {
        this.shiftKeyDown = down;
    }

    /** isCrouching */
    public boolean m_6047_() {
        // Minecraft tests for the crouching pose; this stub reports the sneak key instead.
        return shiftKeyDown;
    }

    /** isSpectator */
    public boolean m_5833_() {
        return false;
    }

    /** setSecondsOnFire */
    public void m_20254_(int seconds) {
        // Minecraft shortens this for living entities by Fire Protection; here the full time
        // applies.
        this.remainingFireTicks = Math.max(remainingFireTicks, seconds * 20);
    }

    /** getRemainingFireTicks */
    public int m_20094_() {
        return remainingFireTicks;
    }

    /** setRemainingFireTicks */
    public void m_7311_(int ticks) {
        this.remainingFireTicks = ticks;
    }

    /** fireImmune */
    public boolean m_5825_() {
        return type.m_20672_();
    }

    /** isOnFire */
    public boolean m_6060_() {
        return remainingFireTicks > 0 && !m_5825_();
    }

    /** isInWater: standing in a water block */
    public boolean m_20069_() {
        return f_19853_ != null && f_19853_.isWaterAt(m_142538_());
    }

    /** isUnderWater: eyes in a water block */
    public boolean m_5842_() {
        return f_19853_ != null && f_19853_.isWaterAt(new BlockPos(m_146892_()));
    }

    /** isInLava */
    public boolean m_20077_() {
        if (f_19853_ == null) {
            return false;
        }
        net.minecraft.world.level.material.FluidState f = f_19853_.m_6425_(m_142538_());
        return f.m_192917_(net.minecraft.world.level.material.Fluids.f_76195_) || f.m_192917_(net.minecraft.world.level.material.Fluids.f_76194_);
    }

    /** isSwimming */
    public boolean m_6069_() {
        return swimming;
    }

    /** setSwimming */
    public void m_20282_(boolean swimming) {
        this.swimming = swimming;
    }

    /** isEffectiveAi: the server runs this entity */
    public boolean m_6142_() {
        return f_19853_ != null && !f_19853_.f_46443_;
    }

    /** makeStuckInBlock: slowed by a block (cobweb, berry bush); the motion is scaled */
    public void m_7601_(net.minecraft.world.level.block.state.BlockState state, Vec3 multiplier) {
        this.f_19789_ = 0.0F;
        // Minecraft stores the multiplier and scales the next move with it, leaving the motion
        // itself unchanged.
        m_20256_(deltaMovement.m_82542_(multiplier.f_82479_, multiplier.f_82480_, multiplier.f_82481_));
    }

    /** Forge: called when the entity has been added to a level. */
    public void onAddedToWorld() {
        this.addedToWorld = true;
    }

    /** Forge: called when the entity has been taken out of a level. */
    public void onRemovedFromWorld() {
        this.addedToWorld = false;
    }

    /** Forge: whether the entity is in a level. */
    public final boolean isAddedToWorld() {
        return addedToWorld;
    }

    /** getAirSupply */
    public int m_20146_() {
        return airSupply;
    }

    /** setAirSupply */
    public void m_20301_(int air) {
        this.airSupply = air;
    }

    /** getMaxAirSupply */
    public int m_6062_() {
        return 300;
    }

    /** isPickable */
    public boolean m_6087_() {
        return false;
    }

    /** isPushable */
    public boolean m_6094_() {
        return false;
    }

    /** isAttackable */
    public boolean m_6097_() {
        return true;
    }

    /** getBrightness */
    public float m_6073_() {
        return 1.0F;
    }

    /** interact */
    public InteractionResult m_6096_(Player player, InteractionHand hand) {
        return InteractionResult.PASS;
    }

    /** interactAt */
    public InteractionResult m_7111_(Player player, Vec3 hitPos, InteractionHand hand) {
        return InteractionResult.PASS;
    }

    /** isAlliedTo */
    public boolean m_7307_(Entity other) {
        return false;
    }

    /** playSound: heard at the entity's position */
    public void m_5496_(SoundEvent sound, float volume, float pitch) {
        if (!silent && f_19853_ != null) {
            f_19853_.m_6263_(null, m_20185_(), m_20186_(), m_20189_(), sound, m_5720_(), volume, pitch);
        }
    }

    /** getSoundSource */
    public net.minecraft.sounds.SoundSource m_5720_() {
        return net.minecraft.sounds.SoundSource.NEUTRAL;
    }

    // ---- riding ----

    /** getPassengers */
    public List<Entity> m_20197_() {
        return Collections.unmodifiableList(new ArrayList<>(passengers));
    }

    /** getFirstPassenger */
    public Entity m_146895_() {
        return passengers.isEmpty() ? null : passengers.get(0);
    }

    /** isVehicle */
    public boolean m_20160_() {
        return !passengers.isEmpty();
    }

    /** getVehicle */
    public Entity m_20202_() {
        return vehicle;
    }

    /** isPassenger */
    public boolean m_20159_() {
        return vehicle != null;
    }

    /** hasPassenger */
    public boolean m_20363_(Entity e) {
        return passengers.contains(e);
    }

    /** canAddPassenger */
    protected boolean m_7310_(Entity passenger) {
        return passengers.isEmpty();
    }

    /** canRide */
    protected boolean m_7341_(Entity vehicle) {
        // Minecraft also waits out a boarding cooldown; this checks only the sneak key.
        return !m_6144_();
    }

    /** addPassenger */
    private void addPassengerInternal(Entity passenger) {
        passengers.add(passenger);
    }

    /** removePassenger */
    protected void m_20348_(Entity passenger) {
        passengers.remove(passenger);
    }

    /** getPassengersRidingOffset */
    public double m_6048_() {
        return m_20206_() * 0.75;
    }

    /** getMyRidingOffset */
    public double m_6049_() {
        return 0.0;
    }

    /** positionRider */
    public void m_7332_(Entity passenger) {
        if (m_20363_(passenger)) {
            passenger.setPosKeepingGround(m_20185_(), m_20186_() + m_6048_() + passenger.m_6049_(), m_20189_());
        }
    }

    /** startRiding(vehicle, force) */
    public boolean m_7998_(Entity vehicle, boolean force) {
        if (vehicle == this || vehicle == this.vehicle) {
            return false;
        }
        for (Entity v = vehicle; v != null; v = v.vehicle) {
            if (v == this) {
                return false;
            }
        }
        if (!force && (!m_7341_(vehicle) || !vehicle.m_7310_(this))) {
            return false;
        }
        if (this.vehicle != null) {
            m_8127_();
        }
        this.vehicle = vehicle;
        vehicle.addPassengerInternal(this);
        vehicle.m_7332_(this);
        return true;
    }

    /** stopRiding */
    public void m_8127_() {
        m_6038_();
    }

    /** removeVehicle */
    public void m_6038_() {
        if (vehicle != null) {
            Entity old = vehicle;
            vehicle = null;
            old.m_20348_(this);
        }
    }

    /** unRide: off its vehicle, and its passengers off it */
    public void m_19877_() {
        m_20153_();
        m_8127_();
    }

    /** ejectPassengers */
    public void m_20153_() {
        for (Entity p : new ArrayList<>(passengers)) {
            p.m_8127_();
        }
    }

    /** getRootVehicle */
    public Entity m_20201_() {
        Entity e = this;
        while (e.vehicle != null) {
            e = e.vehicle;
        }
        return e;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + m_7755_().getString() + ", id=" + id + ", " + position + "]";
    }

    public enum RemovalReason {
        /**
         * Minecraft also has CHANGED_DIMENSION and exposes both flags; this stub stores them
         * unread.
         */
        KILLED(true, false), DISCARDED(true, false), UNLOADED_TO_CHUNK(false, true), UNLOADED_WITH_PLAYER(false, false);

        private final boolean destroy;
        private final boolean save;

        RemovalReason(boolean destroy, boolean save) {
            this.destroy = destroy;
            this.save = save;
        }
    }
}
