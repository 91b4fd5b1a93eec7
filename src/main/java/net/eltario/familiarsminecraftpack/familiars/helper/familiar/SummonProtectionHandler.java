/*
 * Keeps tamable animals from attacking summons and familiars that share their owner. When a target
 * change names such a summon, the summon's owner UUID is compared with the attacker's m_142504_
 * UUID, and on a match the attacker is queued in a shared weak map. On that animal's next living
 * tick, the entry makes the handler call m_6710_(null) and m_21561_(false), then drops it. A wolf
 * joining the world whose m_5448_ is a same-owner SkeletonTrioEntity gets both calls at once, with
 * no queue.
 */
package net.eltario.familiarsminecraftpack.familiars.helper.familiar;

import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.animal.Wolf;
import net.minecraftforge.event.entity.EntityJoinWorldEvent;
import net.minecraftforge.event.entity.living.LivingChangeTargetEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.eltario.familiarsminecraftpack.entity.custom.ability.summons.DrownedSummonEntity;
import net.eltario.familiarsminecraftpack.entity.custom.ability.summons.GhastTurretEntity;
import net.eltario.familiarsminecraftpack.entity.custom.ability.summons.GoldenFrenzySummonEntity;
import net.eltario.familiarsminecraftpack.entity.custom.ability.summons.SkeletonTrioEntity;
import net.eltario.familiarsminecraftpack.entity.custom.ability.summons.WitherSkeletonHeraldEntity;
import net.eltario.familiarsminecraftpack.entity.custom.ability.summons.WolfSummonEntity;
import net.eltario.familiarsminecraftpack.familiars.helper.FamiliarSummonUtils;

@Mod.EventBusSubscriber(modid = "familiarsminecraftpack")
public class SummonProtectionHandler {
    /**
     * Queue of animals to reset on their next tick; the Boolean value is never read, and weak keys
     * let unloaded entities fall out without explicit removal.
     */
    private static final WeakHashMap<TamableAnimal, Boolean> entitiesToClearTargets = new WeakHashMap<>();

    @SubscribeEvent
    public static void onLivingSetAttackTarget(LivingChangeTargetEvent event) {
        // Target clears (a null new target) are ignored, so only new target assignments are
        // examined.
        if (!(event.getEntity() instanceof LivingEntity attacker) || event.getNewTarget() == null)
            return;

        LivingEntity target = event.getNewTarget();

        if (attacker instanceof TamableAnimal tamable) {
            // Requires m_21824_ to be true and a non-null owner UUID, so the equals below never
            // runs on a null owner.
            if (tamable.m_21824_() && tamable.m_142504_() != null && isFamiliarOrSummon(target)) {
                UUID ownerUUID = tamable.m_142504_();
                UUID targetOwnerUUID = getSummonOwnerUUID(target);

                // A summon whose owner can't be resolved yields null here and stays a valid
                // target.
                if (targetOwnerUUID != null && targetOwnerUUID.equals(ownerUUID)) {
                    entitiesToClearTargets.put(tamable, true);
                }
            }
        }

        // Wolf is also a TamableAnimal, so a wolf can pass both blocks; putting the same key twice
        // still leaves one entry.
        if (attacker instanceof Wolf wolf) {
            if (wolf.m_21824_() && target instanceof SkeletonTrioEntity skeleton) {
                UUID wolfOwnerUUID = wolf.m_142504_();
                UUID skeletonOwnerUUID = skeleton.m_142504_();

                // The skeleton's owner may be null; equals then returns false and the wolf keeps
                // its target.
                if (wolfOwnerUUID != null && wolfOwnerUUID.equals(skeletonOwnerUUID)) {
                    entitiesToClearTargets.put(wolf, true);
                }
            }
        }
    }

    @SubscribeEvent
    public static void onLivingTick(LivingEvent.LivingUpdateEvent event) {
        if (event.getEntityLiving() instanceof TamableAnimal tamable) {
            // Animals not queued are untouched; the entry is consumed on the first tick, so
            // repeated queueing before a tick still yields a single reset.
            if (entitiesToClearTargets.containsKey(tamable)) {
                tamable.m_6710_(null);
                entitiesToClearTargets.remove(tamable);
                tamable.m_21561_(false);
            }
        }
    }

    /**
     * Kept in step with getSummonOwnerUUID: any entity accepted here reaches a branch there, and
     * FamiliarSummonUtils covers summons outside the listed classes.
     */
    private static boolean isFamiliarOrSummon(LivingEntity entity) {
        return entity instanceof SkeletonTrioEntity ||
                entity instanceof DrownedSummonEntity ||
                entity instanceof WolfSummonEntity ||
                entity instanceof GoldenFrenzySummonEntity ||
                entity instanceof WitherSkeletonHeraldEntity ||
                entity instanceof GhastTurretEntity ||
                FamiliarSummonUtils.hasFamiliarSummonData(entity);
    }

    /**
     * Each summon class exposes its owner through its own getter, so the type is matched first;
     * unrecognised entities yield null.
     */
    private static UUID getSummonOwnerUUID(LivingEntity entity) {
        if (entity instanceof SkeletonTrioEntity skeleton) {
            return skeleton.m_142504_();
        } else if (entity instanceof DrownedSummonEntity drowned) {
            return drowned.getOwnerUUID();
        } else if (entity instanceof WolfSummonEntity wolf) {
            return wolf.m_142504_();
        } else if (entity instanceof GoldenFrenzySummonEntity golden) {
            return golden.getOwnerUUID();
        } else if (entity instanceof WitherSkeletonHeraldEntity herald) {
            return herald.getOwnerUUID();
        } else if (entity instanceof GhastTurretEntity turret) {
            return turret.getOwnerUUID();
        } else if (FamiliarSummonUtils.hasFamiliarSummonData(entity)) {
            return FamiliarSummonUtils.getOwnerUUID(entity);
        }
        return null;
    }

    @SubscribeEvent
    public static void onEntityJoinWorld(EntityJoinWorldEvent event) {
        if (event.getEntity() instanceof Wolf wolf) {
            // Checks the wolf's existing m_5448_ result on entry and acts immediately instead of
            // through the tick queue.
            if (wolf.m_21824_() && wolf.m_5448_() instanceof SkeletonTrioEntity skeleton) {
                UUID wolfOwnerUUID = wolf.m_142504_();
                UUID skeletonOwnerUUID = skeleton.m_142504_();

                if (wolfOwnerUUID != null && wolfOwnerUUID.equals(skeletonOwnerUUID)) {
                    wolf.m_6710_(null);
                    wolf.m_21561_(false);
                }
            }
        }
    }
}
