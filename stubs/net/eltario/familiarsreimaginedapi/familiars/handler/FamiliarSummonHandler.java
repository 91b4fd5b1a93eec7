// Stand-in for the familiars API (the mod that loads this one): summons and dismisses each player's familiar (spawning its registered entity type next to the owner and running its abilities), and tags ability summons with their owner.
package net.eltario.familiarsreimaginedapi.familiars.handler;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.eltario.factory.EffectCreationFactory;
import net.eltario.familiarsreimaginedapi.FamiliarsReimaginedAPI;
import net.eltario.familiarsreimaginedapi.entity.custom.BaseFamiliarEntity;
import net.eltario.familiarsreimaginedapi.familiars.api.FamiliarEntityHandlerRegistry;
import net.eltario.familiarsreimaginedapi.familiars.api.FamiliarRegistryAPI;
import net.eltario.familiarsreimaginedapi.familiars.unlock.FamiliarUnlockManager;
import net.eltario.familiarsreimaginedapi.familiars.util.helper.FamiliarAdminMode;
import net.eltario.familiarsreimaginedapi.familiars.util.helper.FamiliarsModLogger;
import net.eltario.familiarsreimaginedapi.familiars.util.helper.SyncFamiliarPosition;

public class FamiliarSummonHandler {
    /** Persistent-data keys of an ability summon (or summoned familiar) tagged with its owner. */
    public static final String SUMMON_TAG = "FamiliarSummon";
    public static final String OWNER_KEY = "FamiliarSummonOwner";

    /** Player -> the familiar currently summoned. */
    private static final Map<UUID, ActiveFamiliar> ACTIVE = new HashMap<>();

    /** What a player has summoned. */
    public static final class ActiveFamiliar {
        public final ResourceLocation familiarId;
        public final LivingEntity entity;

        ActiveFamiliar(ResourceLocation familiarId, LivingEntity entity) {
            this.familiarId = familiarId;
            this.entity = entity;
        }
    }

    /**
     * Summons the player's familiar: it must be registered and unlocked (or admin mode on). Any
     * familiar summoned before is dismissed. The familiar's entity type is created in the player's
     * level at its offset from the owner; its potion abilities put their effects on the player.
     * Returns the entity, or null when the familiar cannot be summoned.
     */
    public static LivingEntity summonFamiliar(Player player, ResourceLocation familiarId) {
        FamiliarsReimaginedAPI.init();
        if (player == null || player.f_19853_ == null || player.f_19853_.f_46443_) return null;
        FamiliarRegistryAPI.FamiliarData data = FamiliarRegistryAPI.getGlobalFamiliarData(familiarId);
        if (data == null) {
            FamiliarsModLogger.logWarning("Unknown familiar " + familiarId);
            return null;
        }
        if (!FamiliarAdminMode.isAdminMode() && !FamiliarUnlockManager.getInstance().isFamiliarUnlocked(player.m_142081_(), familiarId)) {
            return null;
        }
        EntityType<?> type = data.getEntityType();
        if (type == null) {
            FamiliarsModLogger.logWarning("Entity type of " + familiarId + " is not registered");
            return null;
        }
        dismissFamiliar(player);
        Entity created = type.m_20615_(player.f_19853_);
        if (!(created instanceof LivingEntity familiar)) {
            FamiliarsModLogger.logWarning("Entity type of " + familiarId + " does not make a living entity");
            return null;
        }
        UUID ownerId = player.m_142081_();
        if (familiar instanceof BaseFamiliarEntity base) {
            base.setFamOwnerUUID(ownerId);
            base.setFamiliarId(familiarId);
        } else if (familiar instanceof TamableAnimal tamable) {
            tamable.m_21816_(ownerId);
        }
        CompoundTag tag = familiar.getPersistentData();
        tag.m_128379_(SUMMON_TAG, true);
        tag.m_128362_(OWNER_KEY, ownerId);
        tag.m_128359_("FamiliarId", familiarId.toString());
        Vec3 spawn = familiar instanceof BaseFamiliarEntity base
                ? SyncFamiliarPosition.targetPosition(player, base.getFollowXOffset(), base.getFollowYOffset(), base.getFollowZOffset())
                : player.m_20182_().m_82520_(1.0, 0.0, 1.0);
        familiar.m_6034_(spawn.f_82479_, spawn.f_82480_, spawn.f_82481_);
        synchronized (ACTIVE) {
            ACTIVE.put(ownerId, new ActiveFamiliar(familiarId, familiar));
        }
        player.f_19853_.m_7967_(familiar);
        FamiliarEntityHandlerRegistry.setupEntity(familiar, player, familiarId);
        FamiliarAbilityRunner.onSummoned(player, data);
        return familiar;
    }

    /** Dismisses the player's familiar: entity handlers are told, its ability effects come off, the entity goes. */
    public static boolean dismissFamiliar(Player player) {
        ActiveFamiliar active = getActive(player.m_142081_());
        if (active == null) return false;
        FamiliarRegistryAPI.FamiliarData data = FamiliarRegistryAPI.getGlobalFamiliarData(active.familiarId);
        FamiliarEntityHandlerRegistry.removeEntity(active.entity, player);
        // The effects come off while the familiar is still the active one, so their removal hooks can find it.
        if (data != null) FamiliarAbilityRunner.onDismissed(player, data);
        synchronized (ACTIVE) {
            ACTIVE.remove(player.m_142081_(), active);
        }
        if (!active.entity.m_146910_()) {
            active.entity.m_146870_();
        }
        return true;
    }

    public static ActiveFamiliar getActive(UUID playerId) {
        synchronized (ACTIVE) {
            return ACTIVE.get(playerId);
        }
    }

    public static LivingEntity getSummonedFamiliar(UUID playerId) {
        ActiveFamiliar active = getActive(playerId);
        return active == null ? null : active.entity;
    }

    public static ResourceLocation getActiveFamiliarId(UUID playerId) {
        ActiveFamiliar active = getActive(playerId);
        return active == null ? null : active.familiarId;
    }

    /**
     * Where a summon cast by the player lands: the block hit by the player's look within
     * maxDistance, else the point maxDistance ahead, raised by heightOffset. A marker particle is
     * recorded there as the preview.
     */
    public static Vec3 raycastSpawnLocation(Player player, double maxDistance, double heightOffset) {
        Vec3 eye = player.m_20299_(1.0F);
        Vec3 look = player.m_20154_();
        Vec3 end = eye.m_82549_(look.m_82490_(maxDistance));
        Vec3 base = end;
        BlockHitResult hit = player.f_19853_.m_45547_(new ClipContext(eye, end, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
        if (hit != null && hit.m_6662_() != HitResult.Type.MISS) {
            base = hit.m_82450_();
        }
        Vec3 result = base.m_82520_(0.0, heightOffset, 0.0);
        if (player.f_19853_ instanceof ServerLevel serverLevel) {
            EffectCreationFactory.createParticleExplosion(serverLevel, result, ParticleTypes.f_123760_, 1);
        }
        return result;
    }

    /** Marks an entity as summoned by (and belonging to) the owner. */
    public static void tagAsSummonedFamiliar(LivingEntity entity, Player owner) {
        if (entity == null || owner == null) return;
        CompoundTag tag = entity.getPersistentData();
        tag.m_128379_(SUMMON_TAG, true);
        tag.m_128362_(OWNER_KEY, owner.m_142081_());
    }

    public static boolean hasFamiliarSummonData(LivingEntity entity) {
        if (entity == null) return false;
        CompoundTag tag = entity.getPersistentData();
        return tag.m_128471_(SUMMON_TAG) && tag.m_128403_(OWNER_KEY);
    }

    public static UUID getOwnerUUID(LivingEntity entity) {
        if (entity == null) return null;
        CompoundTag tag = entity.getPersistentData();
        if (tag.m_128403_(OWNER_KEY)) {
            return tag.m_128342_(OWNER_KEY);
        }
        if (entity instanceof BaseFamiliarEntity base) {
            return base.getFamOwnerUUID();
        }
        return null;
    }
}
