// Stand-in for Minecraft (net.minecraft): plain in-memory mob, no physics.

package net.minecraft.world.entity.animal;

import net.minecraftforge.event.entity.living.BabyEntitySpawnEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraft.world.entity.player.Player;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.level.ServerLevel;
import javax.annotation.Nullable;
import java.util.UUID;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public abstract class Animal extends AgeableMob {

    protected Animal(EntityType<? extends Animal> type, Level level) {
        super(type, level);
    }

    private int inLove;
    @Nullable
    private UUID loveCause;

    /** setInLove: ready to breed for 30 seconds, remembering the player who fed it. */
    public void m_27595_(@Nullable Player player) {
        // Minecraft also broadcasts the heart event here; this stub does not.
        this.inLove = 600;
        if (player != null) {
            this.loveCause = player.m_142081_();
        }
    }

    /** getLoveCause: the player who made it fall in love, if still in the level. */
    @Nullable
    public ServerPlayer m_27592_() {
        if (this.loveCause == null) {
            return null;
        }
        Player player = this.f_19853_.m_46003_(this.loveCause);
        return player instanceof ServerPlayer serverPlayer ? serverPlayer : null;
    }

    /** isInLove */
    public boolean m_27593_() {
        return this.inLove > 0;
    }

    /** resetLove */
    public void m_27594_() {
        this.inLove = 0;
    }

    /** canMate: another animal of the same kind, also in love. */
    public boolean m_7848_(Animal other) {
        return other != this && other.getClass() == this.getClass() && this.m_27593_() && other.m_27593_();
    }

    /**
     * spawnChildFromBreeding: asks for the offspring, posts Forge's BabyEntitySpawnEvent (cancel:
     * no child, love is reset), then adds the child as a baby at this parent's place.
     */
    public void m_27563_(ServerLevel level, Animal partner) {
        AgeableMob child = this.m_142606_(level, partner);
        BabyEntitySpawnEvent event = new BabyEntitySpawnEvent(this, partner, child);
        boolean cancelled = MinecraftForge.EVENT_BUS.post(event);
        child = event.getChild();
        if (cancelled) {
            this.m_146762_(6000);
            partner.m_146762_(6000);
            this.m_27594_();
            partner.m_27594_();
            return;
        }
        if (child != null) {
            // Unlike Minecraft, no experience orbs drop and the love cause gets no breeding stats
            // or triggers.
            this.m_146762_(6000);
            partner.m_146762_(6000);
            this.m_27594_();
            partner.m_27594_();
            child.m_6863_(true);
            child.m_7678_(this.m_20185_(), this.m_20186_(), this.m_20189_(), 0.0F, 0.0F);
            level.m_7967_(child);
        }
    }

    /**
     * While in love, counts down and, as the breed goal would, pairs up with a same-kind animal
     * in love within 8 blocks (no walking there: they breed where they stand).
     */
    @Override
    public void m_8107_() {
        super.m_8107_();
        if (this.m_146764_() != 0) {
            this.inLove = 0;
        }
        if (this.inLove > 0) {
            --this.inLove;
            if (!this.f_19853_.f_46443_ && this.f_19853_ instanceof ServerLevel serverLevel) {
                for (Animal other : this.f_19853_.m_6443_(Animal.class, this.m_142469_().m_82400_(8.0D), a -> a != this && this.m_7848_(a))) {
                    this.m_27563_(serverLevel, other);
                    break;
                }
            }
        }
    }
}
