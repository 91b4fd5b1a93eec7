// Stand-in for Minecraft (net.minecraft): plain in-memory living entity, no physics.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingEntityUseItemEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.living.LivingFallEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;

/**
 * A living entity: health, attributes with modifiers, mob effects with their hooks, equipment,
 * and damage through Forge's attack, hurt, damage and death events in the game's order.
 */
public abstract class LivingEntity extends Entity {
    /** DATA_LIVING_ENTITY_FLAGS: bit 1 using an item, bit 2 offhand, bit 4 spin attack */
    protected static final EntityDataAccessor<Byte> f_20909_ = SynchedEntityData.m_135353_(LivingEntity.class, EntityDataSerializers.f_135027_);

    /** yBodyRot */
    public float f_20883_;
    /** yBodyRotO */
    public float f_20884_;
    /** yHeadRot */
    public float f_20885_;
    /** yHeadRotO */
    public float f_20886_;
    /** noActionTime */
    protected int f_20891_;
    /** hurtTime */
    public int f_20916_;
    /** deathTime */
    public int f_20919_;
    /** animationSpeed (walk animation) */
    public float f_20924_;
    /** animationPosition (walk animation) */
    public float f_20925_;
    /** jumping */
    protected boolean f_20899_;
    /** xxa, yya, zza: movement input */
    public float f_20900_;
    public float f_20901_;
    public float f_20902_;
    /** lastHurt: the damage of the last hit inside the invulnerability window */
    protected float f_20898_;

    private final AttributeMap attributes;
    private final Map<MobEffect, MobEffectInstance> activeEffects = new LinkedHashMap<>();
    private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
    private float health;
    private float absorption;
    private boolean dead;
    private LivingEntity lastHurtByMob;
    private int lastHurtByMobTimestamp;
    private LivingEntity lastHurtMob;
    private int lastHurtMobTimestamp;
    private Player lastHurtByPlayer;
    private float speed;
    private ItemStack useItem = ItemStack.f_41583_;
    private InteractionHand usedHand = InteractionHand.MAIN_HAND;
    private int useItemRemaining;
    private boolean fallFlying;
    private int ticksFrozen;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        AttributeSupplier supplier = DefaultAttributes.m_22297_(type);
        if (supplier == null) {
            supplier = this.defaultAttributesWhenUnregistered().m_22265_();
        }
        this.attributes = new AttributeMap(supplier);
        this.attributes.setOnDirty(() -> {
            if (health > m_21233_()) {
                health = m_21233_();
            }
        });
        this.health = m_21233_();
        this.f_20885_ = m_146908_();
        this.f_20883_ = m_146908_();
    }

    /** The attributes of a type nobody registered: the living base set (mobs add theirs). */
    protected AttributeSupplier.Builder defaultAttributesWhenUnregistered() {
        return m_21183_();
    }

    /** createLivingAttributes */
    public static AttributeSupplier.Builder m_21183_() {
        return AttributeSupplier.m_22244_()
            .m_22266_(Attributes.f_22276_)
            .m_22266_(Attributes.f_22278_)
            .m_22266_(Attributes.f_22279_)
            .m_22266_(Attributes.f_22284_)
            .m_22266_(Attributes.f_22285_);
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        this.f_19804_.m_135372_(f_20909_, (byte) 0);
    }

    // ---- attributes and health ----

    /** getAttribute: null when this entity does not have it */
    public AttributeInstance m_21051_(Attribute attribute) {
        return attributes.m_22146_(attribute);
    }

    /** getAttributeValue */
    public double m_21133_(Attribute attribute) {
        return attributes.m_22181_(attribute);
    }

    /** getHealth */
    public float m_21223_() {
        return health;
    }

    /** setHealth: clamped to [0, max health] */
    public void m_21153_(float health) {
        this.health = Math.max(0.0F, Math.min(health, m_21233_()));
    }

    /** getMaxHealth */
    public float m_21233_() {
        return (float) m_21133_(Attributes.f_22276_);
    }

    /** heal */
    public void m_5634_(float amount) {
        // Forge's LivingHealEvent is not posted here. In Minecraft that event may change or cancel
        // the amount.
        float h = m_21223_();
        if (h > 0.0F) {
            m_21153_(h + amount);
        }
    }

    /** getAbsorptionAmount */
    public float m_6103_() {
        return absorption;
    }

    /** setAbsorptionAmount */
    public void m_7911_(float amount) {
        this.absorption = Math.max(0.0F, amount);
    }

    /** getArmorValue */
    public int m_21230_() {
        AttributeInstance armor = m_21051_(Attributes.f_22284_);
        return armor == null ? 0 : (int) Math.floor(armor.m_22135_());
    }

    /** isAlive */
    @Override
    public boolean m_6084_() {
        return !m_146910_() && m_21223_() > 0.0F;
    }

    /** isDeadOrDying */
    public boolean m_21224_() {
        return m_21223_() <= 0.0F;
    }

    /** isBaby */
    public boolean m_6162_() {
        return false;
    }

    /** getSpeed */
    public float m_6113_() {
        return speed;
    }

    /** setSpeed */
    public void m_7910_(float speed) {
        this.speed = speed;
    }

    // ---- effects ----

    /** hasEffect */
    public boolean m_21023_(MobEffect effect) {
        return activeEffects.containsKey(effect);
    }

    /** getEffect */
    public MobEffectInstance m_21124_(MobEffect effect) {
        return activeEffects.get(effect);
    }

    /** getActiveEffects */
    public Collection<MobEffectInstance> m_21220_() {
        return Collections.unmodifiableCollection(new ArrayList<>(activeEffects.values()));
    }

    /** canBeAffected */
    public boolean m_7301_(MobEffectInstance instance) {
        // This is always true here. Minecraft refuses regeneration and poison for undead mobs.
        return true;
    }

    /** addEffect */
    public boolean m_7292_(MobEffectInstance instance) {
        return m_147207_(instance, null);
    }

    /**
     * addEffect(instance, source): a new effect calls its add hook; one already there is merged
     * (its modifiers re-applied when it changed).
     */
    public boolean m_147207_(MobEffectInstance instance, Entity source) {
        if (!m_7301_(instance)) {
            return false;
        }
        MobEffectInstance existing = activeEffects.get(instance.m_19544_());
        if (existing == null) {
            activeEffects.put(instance.m_19544_(), instance);
            m_142540_(instance, source);
            return true;
        }
        int oldAmplifier = existing.m_19564_();
        if (existing.m_19558_(instance)) {
            existing.m_19544_().m_6386_(this, attributes, oldAmplifier);
            existing.m_19544_().m_6385_(this, attributes, existing.m_19564_());
            return true;
        }
        return false;
    }

    /** onEffectAdded: runs the effect's add hook */
    protected void m_142540_(MobEffectInstance instance, Entity source) {
        if (!f_19853_.f_46443_) {
            instance.m_19544_().m_6385_(this, attributes, instance.m_19564_());
        }
    }

    /** onEffectRemoved: runs the effect's remove hook */
    protected void m_7285_(MobEffectInstance instance) {
        if (!f_19853_.f_46443_) {
            instance.m_19544_().m_6386_(this, attributes, instance.m_19564_());
        }
    }

    /** removeEffect */
    public boolean m_21195_(MobEffect effect) {
        MobEffectInstance removed = activeEffects.remove(effect);
        if (removed != null) {
            m_7285_(removed);
            return true;
        }
        return false;
    }

    /** removeAllEffects */
    public boolean m_21219_() {
        if (activeEffects.isEmpty()) {
            return false;
        }
        for (MobEffect effect : new ArrayList<>(activeEffects.keySet())) {
            m_21195_(effect);
        }
        return true;
    }

    /** tickEffects: each effect ticks; expired ones run their remove hook and go */
    protected void m_21217_() {
        Iterator<MobEffect> it = new ArrayList<>(activeEffects.keySet()).iterator();
        while (it.hasNext()) {
            MobEffect effect = it.next();
            MobEffectInstance inst = activeEffects.get(effect);
            if (inst == null) {
                continue;
            }
            // The update callback does nothing here. In Minecraft it reapplies the effect's
            // attribute modifiers.
            if (!inst.m_19552_(this, () -> { })) {
                if (!f_19853_.f_46443_ && activeEffects.get(effect) == inst) {
                    activeEffects.remove(effect);
                    m_7285_(inst);
                }
            }
        }
    }

    // ---- equipment ----

    /** getItemBySlot */
    public ItemStack m_6844_(EquipmentSlot slot) {
        return equipment.getOrDefault(slot, ItemStack.f_41583_);
    }

    /** setItemSlot */
    public void m_8061_(EquipmentSlot slot, ItemStack stack) {
        equipment.put(slot, stack == null ? ItemStack.f_41583_ : stack);
    }

    /** getItemInHand */
    public ItemStack m_21120_(InteractionHand hand) {
        return m_6844_(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND);
    }

    /** setItemInHand */
    public void m_21008_(InteractionHand hand, ItemStack stack) {
        m_8061_(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND, stack);
    }

    /** getSlot: 98 main hand, 99 offhand, 100-103 armour (feet to head) */
    @Override
    public SlotAccess m_141942_(int slot) {
        EquipmentSlot equipmentSlot = slot == 98 ? EquipmentSlot.MAINHAND : slot == 99 ? EquipmentSlot.OFFHAND
            : slot == 100 ? EquipmentSlot.FEET : slot == 101 ? EquipmentSlot.LEGS : slot == 102 ? EquipmentSlot.CHEST
            : slot == 103 ? EquipmentSlot.HEAD : null;
        if (equipmentSlot == null) {
            return super.m_141942_(slot);
        }
        return new SlotAccess() {
            @Override
            public ItemStack m_142196_() {
                return m_6844_(equipmentSlot);
            }

            @Override
            public boolean m_142104_(ItemStack stack) {
                m_8061_(equipmentSlot, stack);
                return true;
            }
        };
    }

    /** getMainHandItem */
    public ItemStack m_21205_() {
        return m_6844_(EquipmentSlot.MAINHAND);
    }

    /** getOffhandItem */
    public ItemStack m_21206_() {
        return m_6844_(EquipmentSlot.OFFHAND);
    }

    /** isHolding(predicate) */
    public boolean m_21093_(java.util.function.Predicate<ItemStack> predicate) {
        return predicate.test(m_21205_()) || predicate.test(m_21206_());
    }

    /** getProjectile: what a ranged weapon would shoot; none for plain mobs */
    public ItemStack m_6298_(ItemStack weapon) {
        return ItemStack.f_41583_;
    }

    // ---- using items ----

    /** isUsingItem */
    public boolean m_6117_() {
        return (this.f_19804_.m_135370_(f_20909_) & 1) != 0;
    }

    /** getUseItem */
    public ItemStack m_21211_() {
        return useItem;
    }

    /** getUsedItemHand */
    public InteractionHand m_7655_() {
        return usedHand;
    }

    /** getUseItemRemainingTicks */
    public int m_21212_() {
        return useItemRemaining;
    }

    /**
     * startUsingItem: the item in that hand starts being used for its use duration, unless Forge's
     * LivingEntityUseItemEvent.Start is cancelled (or the duration is 0).
     */
    public void m_6672_(InteractionHand hand) {
        ItemStack stack = m_21120_(hand);
        if (stack.m_41619_() || m_6117_()) {
            return;
        }
        int duration = stack.m_41720_().m_8105_(stack);
        // A duration set on the Start event is ignored here. Minecraft uses the event's duration.
        if (MinecraftForge.EVENT_BUS.post(new LivingEntityUseItemEvent.Start(this, stack)) || duration <= 0) {
            return;
        }
        this.useItem = stack;
        this.usedHand = hand;
        this.useItemRemaining = duration;
        // Only bit 1 is set here. Minecraft also sets bit 2 when the hand is the offhand.
        this.f_19804_.m_135381_(f_20909_, (byte) 1);
    }

    /** stopUsingItem */
    public void m_5810_() {
        this.useItem = ItemStack.f_41583_;
        this.useItemRemaining = 0;
        this.f_19804_.m_135381_(f_20909_, (byte) 0);
    }

    /**
     * completeUsingItem: the item finishes its use (food is eaten...), Forge's
     * LivingEntityUseItemEvent.Finish may change the result, which goes into the hand.
     */
    protected void m_8095_() {
        if (useItem.m_41619_()) {
            return;
        }
        ItemStack copy = useItem.m_41777_();
        ItemStack result = useItem.m_41671_(f_19853_, this);
        LivingEntityUseItemEvent.Finish event = new LivingEntityUseItemEvent.Finish(this, copy, useItemRemaining, result);
        MinecraftForge.EVENT_BUS.post(event);
        result = event.getResultStack();
        if (result != useItem) {
            m_21008_(usedHand, result);
        }
        m_5810_();
    }

    /** isFallFlying */
    public boolean m_21255_() {
        return fallFlying;
    }

    /** getTicksFrozen */
    public int m_146888_() {
        return ticksFrozen;
    }

    /** setTicksFrozen */
    public void m_146917_(int ticks) {
        this.ticksFrozen = ticks;
    }

    // ---- combat memory ----

    /** getLastHurtByMob */
    public LivingEntity m_142581_() {
        return lastHurtByMob;
    }

    /** getLastHurtByMobTimestamp */
    public int m_21213_() {
        return lastHurtByMobTimestamp;
    }

    /** setLastHurtByMob */
    public void m_6703_(LivingEntity mob) {
        this.lastHurtByMob = mob;
        this.lastHurtByMobTimestamp = f_19797_;
    }

    /** setLastHurtByPlayer */
    public void m_6598_(Player player) {
        this.lastHurtByPlayer = player;
        m_6703_(player);
    }

    /** getLastHurtMob */
    public LivingEntity m_21214_() {
        return lastHurtMob;
    }

    /** getLastHurtMobTimestamp */
    public int m_21215_() {
        return lastHurtMobTimestamp;
    }

    /** setLastHurtMob */
    public void m_21335_(Entity target) {
        this.lastHurtMob = target instanceof LivingEntity l ? l : null;
        this.lastHurtMobTimestamp = f_19797_;
    }

    /** hasLineOfSight: no blocks between the eyes */
    public boolean m_142582_(Entity other) {
        if (other.f_19853_ != f_19853_) {
            return false;
        }
        return f_19853_.m_45547_(new net.minecraft.world.level.ClipContext(m_146892_(), other.m_146892_(),
            net.minecraft.world.level.ClipContext.Block.COLLIDER, net.minecraft.world.level.ClipContext.Fluid.NONE, this))
            .m_6662_() == net.minecraft.world.phys.HitResult.Type.MISS;
    }

    /** getBrain */
    public net.minecraft.world.entity.ai.Brain<?> m_6274_() {
        // This is null here. In Minecraft every living entity has a brain, which is empty by
        // default.
        return null;
    }

    /** isImmobile */
    protected boolean m_6107_() {
        return m_21224_();
    }

    /** dropAllDeathLoot: the custom loot, "recently hit" when a player hurt it */
    protected void m_6668_(DamageSource source) {
        // Looting is always 0 here, and any past player hit counts. Minecraft takes looting from
        // Forge and counts a player hit only for 100 ticks. It also drops the loot table,
        // equipment and experience.
        m_7472_(source, 0, lastHurtByPlayer != null);
    }

    /** dropCustomDeathLoot */
    protected void m_7472_(DamageSource source, int looting, boolean recentlyHit) {
    }

    /** canAttack */
    public boolean m_6779_(LivingEntity target) {
        return !(target instanceof Player p && (p.m_5833_() || p.m_7500_()));
    }

    // ---- damage ----

    /**
     * hurt: Forge's LivingAttackEvent (cancel stops it), the invulnerability window, then
     * actuallyHurt (LivingHurtEvent, armour, absorption, LivingDamageEvent), then death
     * (LivingDeathEvent) if health reached zero.
     */
    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        if (MinecraftForge.EVENT_BUS.post(new LivingAttackEvent(this, source, amount))) {
            return false;
        }
        if (m_6673_(source) || f_19853_.f_46443_ || m_21224_() || m_146910_()) {
            return false;
        }
        if (source.m_19384_() && m_21023_(net.minecraft.world.effect.MobEffects.f_19607_)) {
            return false;
        }
        this.f_20891_ = 0;
        boolean fullHit = true;
        if (f_19802_ > 10) {
            if (amount <= f_20898_) {
                return false;
            }
            m_6475_(source, amount - f_20898_);
            f_20898_ = amount;
            fullHit = false;
        } else {
            f_20898_ = amount;
            f_19802_ = 20;
            m_6475_(source, amount);
            f_20916_ = 10;
        }
        Entity attacker = source.m_7639_();
        if (attacker instanceof Player player) {
            m_6598_(player);
        } else if (attacker instanceof LivingEntity living) {
            m_6703_(living);
        }
        if (attacker instanceof LivingEntity living) {
            living.m_21335_(this);
        }
        if (fullHit && attacker != null && !source.m_19372_()) {
            double dx = attacker.m_20185_() - m_20185_();
            double dz = attacker.m_20189_() - m_20189_();
            // A near-zero horizontal offset gives no knockback here. Minecraft picks a small
            // random direction instead.
            if (dx * dx + dz * dz > 1.0E-4) {
                m_147240_(0.4, dx, dz);
            }
        }
        if (m_21224_()) {
            // No totem of undying is checked first, unlike Minecraft.
            m_6667_(source);
        }
        return fullHit;
    }

    /** actuallyHurt */
    protected void m_6475_(DamageSource source, float amount) {
        if (m_6673_(source)) {
            return;
        }
        LivingHurtEvent hurt = new LivingHurtEvent(this, source, amount);
        if (MinecraftForge.EVENT_BUS.post(hurt)) {
            return;
        }
        amount = hurt.getAmount();
        if (amount <= 0) {
            return;
        }
        // Armour takes no durability loss here, unlike Minecraft.
        amount = m_21161_(source, amount);
        amount = m_6515_(source, amount);
        float afterAbsorption = Math.max(amount - m_6103_(), 0.0F);
        m_7911_(m_6103_() - (amount - afterAbsorption));
        LivingDamageEvent damage = new LivingDamageEvent(this, source, afterAbsorption);
        if (MinecraftForge.EVENT_BUS.post(damage)) {
            return;
        }
        float dealt = damage.getAmount();
        if (dealt != 0.0F) {
            m_21153_(m_21223_() - dealt);
        }
    }

    /** getDamageAfterArmorAbsorb: the game's armour formula */
    protected float m_21161_(DamageSource source, float amount) {
        if (source.m_19376_()) {
            return amount;
        }
        float armor = m_21230_();
        AttributeInstance toughnessAttribute = m_21051_(Attributes.f_22285_);
        float toughness = toughnessAttribute == null ? 0.0F : (float) toughnessAttribute.m_22135_();
        float toughnessDivisor = 2.0F + toughness / 4.0F;
        float effectiveArmor = Math.max(armor - amount / toughnessDivisor, armor * 0.2F);
        effectiveArmor = Math.min(effectiveArmor, 20.0F);
        return amount * (1.0F - effectiveArmor / 25.0F);
    }

    /** getDamageAfterMagicAbsorb: the resistance effect takes 20% per level */
    protected float m_6515_(DamageSource source, float amount) {
        if (source.m_19379_()) {
            return amount;
        }
        MobEffectInstance res = m_21124_(net.minecraft.world.effect.MobEffects.f_19606_);
        if (res != null && source != DamageSource.f_19317_) {
            amount = Math.max(amount * (25 - (res.m_19564_() + 1) * 5) / 25.0F, 0.0F);
        }
        // Protection enchantments reduce nothing here. Minecraft applies them after resistance.
        return amount;
    }

    /** die: Forge's LivingDeathEvent (cancel keeps it alive); then it is dead */
    public void m_6667_(DamageSource source) {
        if (MinecraftForge.EVENT_BUS.post(new LivingDeathEvent(this, source))) {
            return;
        }
        if (dead || m_146910_()) {
            return;
        }
        this.dead = true;
        Entity killer = source.m_7639_();
        if (killer instanceof LivingEntity living) {
            living.m_5993_(this, 0, source);
        }
        if (!f_19853_.f_46443_) {
            m_6668_(source);
        }
        f_19853_.m_7605_(this, (byte) 3);
    }

    /** Forge's revive: also back to full health, without effects. */
    @Override
    public void revive() {
        super.revive();
        this.dead = false;
        this.f_20919_ = 0;
        this.f_19802_ = 0;
        m_21219_();
        m_21153_(m_21233_());
    }

    /** awardKillScore */
    public void m_5993_(Entity killed, int score, DamageSource source) {
    }

    /**
     * causeFallDamage: Forge's LivingFallEvent may change the distance and multiplier (cancel: no
     * damage); then the blocks fallen beyond 3 hurt.
     */
    @Override
    public boolean m_142535_(float distance, float multiplier, DamageSource source) {
        LivingFallEvent event = new LivingFallEvent(this, distance, multiplier);
        if (MinecraftForge.EVENT_BUS.post(event)) {
            return false;
        }
        // Jump boost does not add to the 3 blocks here. In Minecraft each level adds one.
        int damage = (int) Math.ceil((event.getDistance() - 3.0F) * event.getDamageMultiplier());
        if (damage > 0) {
            m_6469_(source, damage);
            return true;
        }
        return false;
    }

    /** knockback(strength, x, z): pushed away from (x, z), less with knockback resistance */
    public void m_147240_(double strength, double x, double z) {
        // Forge's LivingKnockBackEvent is not posted here, so it can neither change nor cancel the
        // knockback.
        AttributeInstance res = m_21051_(Attributes.f_22278_);
        strength *= 1.0 - (res == null ? 0.0 : res.m_22135_());
        if (strength > 0.0) {
            this.f_19812_ = true;
            Vec3 motion = m_20184_();
            Vec3 push = new Vec3(x, 0.0, z).m_82541_().m_82490_(strength);
            m_20334_(motion.f_82479_ / 2.0 - push.f_82479_,
                m_20096_() ? Math.min(0.4, motion.f_82480_ / 2.0 + strength) : motion.f_82480_,
                motion.f_82481_ / 2.0 - push.f_82481_);
        }
    }

    /** jumpFromGround */
    protected void m_6135_() {
        Vec3 m = m_20184_();
        // The jump is always 0.42 here. Minecraft scales it by the block's jump factor, adds jump
        // boost and posts Forge's LivingJumpEvent.
        m_20334_(m.f_82479_, 0.42, m.f_82481_);
        this.f_19812_ = true;
    }

    /**
     * travel: moves by the motion, then slows it down. With no blocks to stand on, the ground is
     * the height the entity was last placed at: it falls back to it, and lands there.
     */
    public void m_7023_(Vec3 travelVector) {
        if (!m_20068_() && !m_20096_()) {
            m_20256_(m_20184_().m_82520_(0.0, -0.08, 0.0));
        }
        m_6478_(MoverType.SELF, m_20184_());
        landIfAtGround();
        m_20256_(m_20184_().m_82542_(0.91, 0.98, 0.91));
    }

    /** setYHeadRot */
    @Override
    public void m_5616_(float rot) {
        this.f_20885_ = rot;
    }

    /** setYBodyRot */
    @Override
    public void m_5618_(float rot) {
        this.f_20883_ = rot;
    }

    // ---- ticking ----

    /** baseTick: the entity's base tick, hurt time, the death countdown, and the effects */
    @Override
    public void m_6075_() {
        super.m_6075_();
        this.f_20884_ = f_20883_;
        this.f_20886_ = f_20885_;
        if (f_20916_ > 0) {
            f_20916_--;
        }
        if (m_21224_() && f_19853_ != null && !f_19853_.f_46443_) {
            m_6153_();
        }
        m_21217_();
    }

    /**
     * tick: Forge's LivingUpdateEvent (cancel skips the tick), then the base tick, the item in use
     * (stopped when the hand no longer holds it, completed when its ticks run out), and the AI step
     * while alive.
     */
    @Override
    public void m_8119_() {
        if (MinecraftForge.EVENT_BUS.post(new LivingEvent.LivingUpdateEvent(this))) {
            return;
        }
        super.m_8119_();
        if (m_6117_() && !ItemStack.m_41656_(m_21120_(usedHand), useItem)) {
            m_5810_();
        } else if (m_6117_() && !useItem.m_41619_() && --useItemRemaining <= 0 && !f_19853_.f_46443_) {
            m_8095_();
        }
        if (!m_146910_() && m_6084_()) {
            m_8107_();
        }
    }

    /** aiStep: server AI for mobs, then travel */
    public void m_8107_() {
        f_20891_++;
        if (!f_19853_.f_46443_) {
            m_6140_();
        }
        if (f_20899_ && m_20096_()) {
            m_6135_();
        }
        m_7023_(new Vec3(f_20900_, f_20901_, f_20902_));
    }

    /** serverAiStep */
    protected void m_6140_() {
    }

    /** tickDeath: removed 20 ticks after dying */
    protected void m_6153_() {
        f_20919_++;
        if (f_20919_ >= 20 && !m_146910_()) {
            m_142687_(RemovalReason.KILLED);
        }
    }
}
