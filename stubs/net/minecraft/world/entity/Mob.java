// Stand-in for Minecraft (net.minecraft): plain in-memory mob, no physics.
package net.minecraft.world.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.ai.Brain;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.LookControl;
import net.minecraft.world.entity.ai.control.MoveControl;
import net.minecraft.world.entity.ai.goal.GoalSelector;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingChangeTargetEvent;

/** A mob: goals and target goals run each server tick, a target, move/look controls, navigation. */
public abstract class Mob extends LivingEntity {
    /** goalSelector */
    public final GoalSelector f_21345_;
    /** targetSelector */
    public final GoalSelector f_21346_;
    /** lookControl */
    protected LookControl f_21365_;
    /** moveControl */
    protected MoveControl f_21342_;
    /** navigation */
    protected PathNavigation f_21344_;
    /** xpReward */
    protected int f_21364_;
    private final Brain<?> brain = new Brain<>();
    private final net.minecraft.world.entity.ai.sensing.Sensing sensing = new net.minecraft.world.entity.ai.sensing.Sensing(this);
    private LivingEntity target;
    private boolean persistenceRequired;
    private boolean noAi;
    private boolean aggressive;
    private boolean canPickUpLoot;
    private boolean leftHanded;
    private final float[] dropChances = new float[EquipmentSlot.values().length];
    private int ambientSoundTime;
    private Entity leashHolder;

    protected Mob(EntityType<? extends Mob> type, Level level) {
        super(type, level);
        this.f_21345_ = new GoalSelector();
        this.f_21346_ = new GoalSelector();
        this.f_21365_ = new LookControl(this);
        this.f_21342_ = new MoveControl(this);
        this.f_21344_ = this.m_6037_(level);
        java.util.Arrays.fill(dropChances, 0.085F);
        if (level != null && !level.f_46443_) {
            this.m_8099_();
        }
    }

    @Override
    protected AttributeSupplier.Builder defaultAttributesWhenUnregistered() {
        return m_21552_().m_22266_(Attributes.f_22281_);
    }

    /** createMobAttributes */
    public static AttributeSupplier.Builder m_21552_() {
        return LivingEntity.m_21183_().m_22268_(Attributes.f_22277_, 16.0).m_22266_(Attributes.f_22282_);
    }

    /** registerGoals */
    protected void m_8099_() {
    }

    /** createNavigation */
    protected PathNavigation m_6037_(Level level) {
        return new PathNavigation(this, level);
    }

    @Override
    public Brain<?> m_6274_() {
        return brain;
    }

    /** getNavigation */
    public PathNavigation m_21573_() {
        return f_21344_;
    }

    /** getLookControl */
    public LookControl m_21563_() {
        return f_21365_;
    }

    /** getMoveControl */
    public MoveControl m_21566_() {
        return f_21342_;
    }

    /** getSensing */
    public net.minecraft.world.entity.ai.sensing.Sensing m_21574_() {
        return sensing;
    }

    /** getTarget */
    public LivingEntity m_5448_() {
        return target;
    }

    /** setTarget: Forge's LivingChangeTargetEvent may change it, cancel keeps the old one */
    public void m_6710_(LivingEntity newTarget) {
        LivingChangeTargetEvent event = new LivingChangeTargetEvent(this, newTarget,
            LivingChangeTargetEvent.LivingTargetType.MOB_TARGET);
        if (MinecraftForge.EVENT_BUS.post(event)) {
            return;
        }
        this.target = event.getNewTarget();
    }

    /** setPersistenceRequired */
    public void m_21530_() {
        this.persistenceRequired = true;
    }

    /** removeWhenFarAway */
    public boolean m_6785_(double distanceSqr) {
        return true;
    }

    /** setNoAi */
    public void m_21557_(boolean noAi) {
        this.noAi = noAi;
    }

    /** isNoAi */
    public boolean m_21525_() {
        return noAi;
    }

    /** setAggressive */
    public void m_21561_(boolean aggressive) {
        this.aggressive = aggressive;
    }

    /** isAggressive */
    public boolean m_5912_() {
        return aggressive;
    }

    /** setCanPickUpLoot */
    public void m_21553_(boolean can) {
        this.canPickUpLoot = can;
    }

    /** setLeftHanded */
    public void m_21559_(boolean left) {
        this.leftHanded = left;
    }

    /** setDropChance */
    public void m_21409_(EquipmentSlot slot, float chance) {
        dropChances[slot.ordinal()] = chance;
    }

    /** setZza: forward movement input */
    public void m_21564_(float zza) {
        this.f_20902_ = zza;
    }

    /** setBaby: mobs without an age ignore it */
    public void m_6863_(boolean baby) {
    }

    /** getLeashHolder */
    public Entity m_21524_() {
        return leashHolder;
    }

    /** setLeashedTo */
    public void m_21463_(Entity holder, boolean broadcast) {
        // The broadcast argument is ignored here. In the game, a true broadcast on a server sends
        // a leash link packet to the players tracking the mob.
        this.leashHolder = holder;
    }

    /** lookAt: turns towards the entity's eyes, by at most the given degrees */
    public void m_21391_(Entity target, float maxYRot, float maxXRot) {
        double dx = target.m_20185_() - m_20185_();
        double dz = target.m_20189_() - m_20189_();
        double dy = target.m_20188_() - m_20188_();
        double horizontal = Math.sqrt(dx * dx + dz * dz);
        float yaw = (float) (Math.toDegrees(Math.atan2(dz, dx)) - 90.0);
        float pitch = (float) -Math.toDegrees(Math.atan2(dy, horizontal));
        m_146926_(rotlerp(m_146909_(), pitch, maxXRot));
        m_146922_(rotlerp(m_146908_(), yaw, maxYRot));
    }

    private static float rotlerp(float from, float to, float max) {
        float d = net.minecraft.util.Mth.m_14177_(to - from);
        return from + Math.max(-max, Math.min(max, d));
    }

    /** isLeashed */
    public boolean m_21523_() {
        return leashHolder != null;
    }

    /** getMaxHeadXRot */
    public int m_8132_() {
        return 40;
    }

    /** finalizeSpawn */
    public SpawnGroupData m_6518_(ServerLevelAccessor level, DifficultyInstance difficulty, MobSpawnType reason,
                                  SpawnGroupData groupData, CompoundTag tag) {
        // Only the equipment hook runs here. The game's Mob also adds a random follow-range spawn
        // bonus and makes the mob left-handed with a small chance.
        this.m_6851_(difficulty);
        return groupData;
    }

    /** populateDefaultEquipmentSlots */
    protected void m_6851_(DifficultyInstance difficulty) {
    }

    /** doHurtTarget: hits with the attack damage attribute */
    public boolean m_7327_(Entity target) {
        AttributeInstance dmg = m_21051_(Attributes.f_22281_);
        float amount = dmg == null ? 0.0F : (float) dmg.m_22135_();
        // Only the attribute damage is dealt here. The game also adds enchantment damage,
        // knockback and fire from the held weapon.
        boolean hurt = target.m_6469_(DamageSource.m_19370_(this), amount);
        if (hurt) {
            m_21335_(target);
        }
        return hurt;
    }

    /** mobInteract */
    protected InteractionResult m_6071_(Player player, InteractionHand hand) {
        return InteractionResult.PASS;
    }

    /** interact: the mob's own interaction */
    @Override
    public InteractionResult m_6096_(Player player, InteractionHand hand) {
        if (!m_6084_()) {
            return InteractionResult.PASS;
        }
        // This goes straight to mobInteract. The game first handles leads and name tags.
        return m_6071_(player, hand);
    }

    /** getAmbientSound */
    protected SoundEvent m_7515_() {
        return null;
    }

    /** playAmbientSound */
    public void m_8032_() {
        SoundEvent sound = m_7515_();
        if (sound != null) {
            // Volume and pitch are fixed at 1 here. The game uses the mob's sound volume and voice
            // pitch.
            m_5496_(sound, 1.0F, 1.0F);
        }
    }

    /** getAmbientSoundInterval */
    public int m_8100_() {
        return 80;
    }

    /**
     * dropCustomDeathLoot: each equipment slot's item drops with its drop chance (always above
     * 1.0; otherwise only when recently hit by a player).
     */
    @Override
    protected void m_7472_(DamageSource source, int looting, boolean recentlyHit) {
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            net.minecraft.world.item.ItemStack stack = m_6844_(slot);
            float chance = dropChances[slot.ordinal()];
            boolean always = chance > 1.0F;
            // The game also skips items with the curse of vanishing, and gives items that do not
            // always drop random damage. This stub does neither.
            if (!stack.m_41619_() && (recentlyHit || always) && f_19796_.nextFloat() - looting * 0.01F < chance) {
                m_19983_(stack);
                m_8061_(slot, net.minecraft.world.item.ItemStack.f_41583_);
            }
        }
    }

    /** serverAiStep: sensing aside, the target goals, goals, navigation, move and look controls */
    @Override
    protected void m_6140_() {
        if (noAi) {
            return;
        }
        sensing.m_26789_();
        f_21346_.m_25373_();
        f_21345_.m_25373_();
        f_21344_.m_7638_();
        m_8024_();
        f_21342_.m_8126_();
        f_21365_.m_8128_();
    }

    /** customServerAiStep */
    protected void m_8024_() {
    }

    @Override
    public void m_8107_() {
        super.m_8107_();
        if (!f_19853_.f_46443_ && m_6084_() && f_19796_.nextInt(1000) < ambientSoundTime++) {
            ambientSoundTime = -m_8100_();
            m_8032_();
        }
    }
}
