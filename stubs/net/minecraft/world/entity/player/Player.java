// Stand-in for Minecraft (net.minecraft): plain in-memory player, no physics.
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.TextComponent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.projectile.FishingHook;
import net.minecraft.world.food.FoodData;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.item.ItemTossEvent;
import net.minecraftforge.event.entity.player.AttackEntityEvent;
import net.minecraftforge.event.entity.player.PlayerContainerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;

/**
 * A player: inventory (its hands and armour are the inventory's slots), abilities, food, messages,
 * an open menu. Game actions only a real player would start are plain host hooks here:
 * {@link #interactWith}, {@link #useItem}, {@link #useItemOn}, and {@link #m_5706_} (attack).
 */
public abstract class Player extends LivingEntity {
    private final GameProfile gameProfile;
    private final Inventory inventory = new Inventory(this);
    private final Abilities abilities = new Abilities();
    protected FoodData f_36097_ = new FoodData();
    /** fishing: the hook this player has out */
    public FishingHook f_36083_;
    /** containerMenu: the menu open, or null */
    public AbstractContainerMenu f_36096_;
    private boolean creative;
    private boolean spectator;

    public Player(Level level, BlockPos pos, float yRot, GameProfile profile) {
        super(EntityType.f_20532_, level);
        this.gameProfile = profile;
        this.m_20084_(profile.getId());
        this.m_7678_(pos.m_123341_() + 0.5, pos.m_123342_(), pos.m_123343_() + 0.5, yRot, 0.0F);
    }

    @Override
    protected AttributeSupplier.Builder defaultAttributesWhenUnregistered() {
        return m_36340_();
    }

    /** createAttributes */
    public static AttributeSupplier.Builder m_36340_() {
        return LivingEntity.m_21183_()
            .m_22268_(Attributes.f_22281_, 1.0)
            .m_22268_(Attributes.f_22279_, 0.1)
            .m_22266_(Attributes.f_22283_)
            .m_22266_(Attributes.f_22286_);
    }

    @Override
    public Component m_7755_() {
        return new TextComponent(gameProfile.getName());
    }

    /** getEyeHeight: 1.62 standing, 1.27 sneaking */
    @Override
    public float m_20192_() {
        return m_6144_() ? 1.27F : 1.62F;
    }

    /** getInventory */
    public Inventory m_150109_() {
        return inventory;
    }

    /** getAbilities */
    public Abilities m_150110_() {
        return abilities;
    }

    /** onUpdateAbilities: would tell the client */
    public void m_6885_() {
    }

    /** getFoodData */
    public FoodData m_36324_() {
        return f_36097_;
    }

    /** causeFoodExhaustion */
    public void m_36399_(float amount) {
        if (!abilities.f_35934_ && !f_19853_.f_46443_) {
            f_36097_.m_38703_(amount);
        }
    }

    /** isCreative */
    public boolean m_7500_() {
        // Always false here, as nothing sets the flag; in Minecraft the player's game mode
        // decides.
        return creative;
    }

    /** isSpectator */
    @Override
    public boolean m_5833_() {
        // Always false here for the same reason, unlike Minecraft, where the game mode decides.
        return spectator;
    }

    // ---- messages ----

    /** displayClientMessage(message, actionBar) */
    public void m_5661_(Component message, boolean actionBar) {
    }

    /** sendMessage(message, sender) */
    public void m_6352_(Component message, UUID sender) {
    }

    // ---- equipment is the inventory ----

    @Override
    public ItemStack m_6844_(EquipmentSlot slot) {
        return switch (slot) {
            case MAINHAND -> inventory.m_36056_();
            case OFFHAND -> inventory.f_35976_.get(0);
            default -> inventory.f_35975_.get(slot.m_20749_());
        };
    }

    @Override
    public void m_8061_(EquipmentSlot slot, ItemStack stack) {
        ItemStack s = stack == null ? ItemStack.f_41583_ : stack;
        switch (slot) {
            case MAINHAND -> inventory.f_35974_.set(inventory.f_35977_, s);
            case OFFHAND -> inventory.f_35976_.set(0, s);
            default -> inventory.f_35975_.set(slot.m_20749_(), s);
        }
    }

    /** addItem: into the inventory; false when it did not all fit */
    public boolean m_36356_(ItemStack stack) {
        return inventory.m_36054_(stack);
    }

    /**
     * drop(stack, includeThrowerName): an item entity in front of the player, through Forge's
     * ItemTossEvent (cancel: nothing is dropped).
     */
    public ItemEntity m_36176_(ItemStack stack, boolean includeThrowerName) {
        if (stack.m_41619_()) {
            return null;
        }
        Vec3 look = m_20154_();
        // No random spread here; Minecraft adds a small random jitter to every throw.
        ItemEntity item = new ItemEntity(f_19853_, m_20185_(), m_20188_() - 0.3, m_20189_(), stack,
            look.f_82479_ * 0.3, 0.1, look.f_82481_ * 0.3);
        item.m_32010_(40);
        if (includeThrowerName) {
            item.m_32052_(m_142081_());
        }
        ItemTossEvent event = new ItemTossEvent(item, this);
        if (MinecraftForge.EVENT_BUS.post(event)) {
            return null;
        }
        f_19853_.m_7967_(event.getEntityItem());
        return event.getEntityItem();
    }

    /**
     * getProjectile: the arrows a bow would shoot, from the hands first, then the inventory; a
     * creative player always has one.
     */
    @Override
    public ItemStack m_6298_(ItemStack weapon) {
        // Only plain arrows match and the weapon is ignored; in Minecraft the weapon decides, so a
        // bow also takes tipped and spectral arrows.
        net.minecraft.world.item.Item arrow = net.minecraft.world.item.Items.f_42412_;
        if (m_21206_().m_150930_(arrow)) {
            return m_21206_();
        }
        if (m_21205_().m_150930_(arrow)) {
            return m_21205_();
        }
        for (int i = 0; i < inventory.m_6643_(); i++) {
            ItemStack s = inventory.m_8020_(i);
            if (s.m_150930_(arrow)) {
                return s;
            }
        }
        return abilities.f_35937_ ? new ItemStack(arrow) : ItemStack.f_41583_;
    }

    // ---- host hooks for a player's own actions ----

    /**
     * Host hook: right-clicks an entity, as the client's two interaction packets do: first the
     * entity's interactAt at the point hit (its centre, relative to its position); when that does
     * not consume the click, Forge's PlayerInteractEvent.EntityInteract (when cancelled, its
     * cancellation result is returned), then the entity's own interaction.
     */
    public InteractionResult interactWith(Entity target, InteractionHand hand) {
        InteractionResult at = target.m_7111_(this, new Vec3(0.0, target.m_20206_() / 2.0, 0.0), hand);
        if (at == InteractionResult.SUCCESS || at == InteractionResult.CONSUME || at == InteractionResult.CONSUME_PARTIAL) {
            return at;
        }
        PlayerInteractEvent.EntityInteract event = new PlayerInteractEvent.EntityInteract(this, hand, target);
        if (MinecraftForge.EVENT_BUS.post(event)) {
            return event.getCancellationResult();
        }
        return target.m_6096_(this, hand);
    }

    /**
     * Host hook: right-clicks with the item in the hand: Forge's RightClickItem, then the item's use
     * (food and drinks start being used; the player's ticks finish them).
     */
    public InteractionResult useItem(InteractionHand hand) {
        PlayerInteractEvent.RightClickItem event = new PlayerInteractEvent.RightClickItem(this, hand);
        if (MinecraftForge.EVENT_BUS.post(event)) {
            return event.getCancellationResult();
        }
        return m_21120_(hand).m_41720_().m_7203_(f_19853_, this, hand);
    }

    /** Host hook: right-clicks a block face (Forge's RightClickBlock). */
    public InteractionResult useItemOn(BlockPos pos, InteractionHand hand, BlockHitResult hit) {
        PlayerInteractEvent.RightClickBlock event = new PlayerInteractEvent.RightClickBlock(this, hand, pos, hit);
        if (MinecraftForge.EVENT_BUS.post(event)) {
            return event.getCancellationResult();
        }
        return InteractionResult.PASS;
    }

    /**
     * attack: Forge's AttackEntityEvent (cancel stops it), then a hit with the attack damage
     * attribute.
     */
    public void m_5706_(Entity target) {
        if (MinecraftForge.EVENT_BUS.post(new AttackEntityEvent(this, target))) {
            return;
        }
        if (!target.m_6097_()) {
            return;
        }
        // There is no attack cooldown, critical hit, enchantment, knockback or sweep here, unlike
        // Minecraft's attack.
        float damage = (float) m_21133_(Attributes.f_22281_);
        if (damage > 0.0F && target.m_6469_(DamageSource.m_19344_(this), damage)) {
            m_21335_(target);
            m_36399_(0.1F);
        }
    }

    /** closeContainer: the open menu is closed (Forge's PlayerContainerEvent.Close) */
    public void m_6915_() {
        AbstractContainerMenu menu = f_36096_;
        if (menu != null) {
            menu.m_6877_(this);
            // Here the menu becomes null; in Minecraft it falls back to the player's own inventory
            // menu.
            this.f_36096_ = null;
            MinecraftForge.EVENT_BUS.post(new PlayerContainerEvent.Close(this, menu));
        }
    }

    // ---- damage and ticking ----

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        if (abilities.f_35934_ && !source.m_19378_()) {
            return false;
        }
        return super.m_6469_(source, amount);
    }

    @Override
    public boolean m_6673_(DamageSource source) {
        return super.m_6673_(source) || (abilities.f_35934_ && !source.m_19378_()) || spectator;
    }

    @Override
    public net.minecraft.sounds.SoundSource m_5720_() {
        return SoundSource.PLAYERS;
    }

    /**
     * tick: Forge's PlayerTickEvent START and END around the player's tick; food ticks, and a live
     * player touches the entities next to it (items are picked up, slimes hurt).
     */
    @Override
    public void m_8119_() {
        MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.START, this));
        super.m_8119_();
        if (!f_19853_.f_46443_ && m_6084_()) {
            f_36097_.m_38710_(this);
            for (Entity touched : f_19853_.m_45933_(this, m_142469_().m_82377_(1.0, 0.5, 1.0))) {
                touched.m_6123_(this);
            }
        }
        if (f_36096_ != null && !f_36096_.m_6875_(this)) {
            m_6915_();
        }
        MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.END, this));
    }

    @Override
    public void revive() {
        super.revive();
        this.f_36097_ = new FoodData();
    }

    /** Players are not removed by their death countdown; they wait for respawn. */
    @Override
    protected void m_6153_() {
        f_20919_++;
    }
}
