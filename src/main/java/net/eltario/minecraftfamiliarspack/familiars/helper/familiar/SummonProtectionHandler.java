package net.eltario.minecraftfamiliarspack.familiars.helper.familiar;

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
import net.eltario.minecraftfamiliarspack.entity.custom.ability.DrownedSummonEntity;
import net.eltario.minecraftfamiliarspack.entity.custom.ability.SkeletonTrioEntity;
import net.eltario.minecraftfamiliarspack.entity.custom.ability.WolfSummonEntity;
import net.eltario.minecraftfamiliarspack.familiars.helper.FamiliarSummonUtils;

/**
 * Handles protection for summons by preventing friendly fire between summons with the same owner
 */
@Mod.EventBusSubscriber(modid = "minecraftfamiliarspack")
public class SummonProtectionHandler {

    // Store entities that should have their targets cleared
    private static final WeakHashMap<TamableAnimal, Boolean> entitiesToClearTargets = new WeakHashMap<>();

    /**
     * The attacker is only marked here and its target is left to change. The target is cleared on
     * the attacker's next living tick, in onLivingTick.
     */
    @SubscribeEvent
    public static void onLivingSetAttackTarget(LivingChangeTargetEvent event) {
        if (!(event.getEntity() instanceof LivingEntity attacker)) return;
        // A null new target means the entity is dropping its target, so there is nothing to block.
        if (event.getNewTarget() == null) return;

        LivingEntity target = event.getNewTarget();

        // Check if the attacker is a TamableAnimal
        if (attacker instanceof TamableAnimal tamable) {
            // Only apply protection when a tamed animal targets a familiar or summon
            if (tamable.m_21824_() && tamable.m_142504_() != null && isFamiliarOrSummon(target)) {
                UUID ownerUUID = tamable.m_142504_();
                // This is null for entities that match no known summon kind or have no owner, and
                // then nothing is marked.
                UUID targetOwnerUUID = getSummonOwnerUUID(target);

                // If the target's owner is the same as our summon's owner, mark for clearing
                if (targetOwnerUUID != null && targetOwnerUUID.equals(ownerUUID)) {
                    // The map keys by entity, so marking an already marked entity still leaves one
                    // entry.
                    entitiesToClearTargets.put(tamable, true);
                }
            }
        }

        // Special check for wolves targeting skeleton trios with same owner
        if (attacker instanceof Wolf wolf && wolf.m_21824_() && target instanceof SkeletonTrioEntity skeleton) {
            UUID wolfOwnerUUID = wolf.m_142504_();
            UUID skeletonOwnerUUID = skeleton.m_142504_();

            // skeletonOwnerUUID may be null; equals then returns false and the wolf keeps its
            // target.
            if (wolfOwnerUUID != null && wolfOwnerUUID.equals(skeletonOwnerUUID)) {
                entitiesToClearTargets.put(wolf, true);
            }
        }
    }

    /**
     * This runs for every living entity each tick, but only TamableAnimal instances are looked up
     * in the map.
     */
    @SubscribeEvent
    public static void onLivingTick(LivingEvent.LivingUpdateEvent event) {
        if (event.getEntityLiving() instanceof TamableAnimal tamable) {
            // Clear the target if marked for clearing
            if (entitiesToClearTargets.containsKey(tamable)) {
                tamable.m_6710_(null);
                // The mark is consumed once. A later target change has to mark the entity again
                // before it is cleared again.
                entitiesToClearTargets.remove(tamable);

                // Force the entity to stop aggressive behaviors
                tamable.m_21561_(false);
            }
        }
    }

    /**
     * Check if an entity is a familiar or a summon
     */
    private static boolean isFamiliarOrSummon(LivingEntity entity) {
        // An entity that is none of the three types counts only if FamiliarSummonUtils reports
        // summon data for it.
        return entity instanceof SkeletonTrioEntity ||
                entity instanceof DrownedSummonEntity ||
                entity instanceof WolfSummonEntity ||
                FamiliarSummonUtils.hasFamiliarSummonData(entity);
    }

    /**
     * Get the UUID of the owner for any type of summon
     */
    private static UUID getSummonOwnerUUID(LivingEntity entity) {
        // The first matching branch wins. An entity of a listed type never falls through to
        // FamiliarSummonUtils, even if it also has summon data.
        if (entity instanceof SkeletonTrioEntity skeleton) {
            return skeleton.m_142504_();
        } else if (entity instanceof DrownedSummonEntity drowned) {
            // DrownedSummonEntity is read through getOwnerUUID, unlike the other two types.
            return drowned.getOwnerUUID();
        } else if (entity instanceof WolfSummonEntity wolf) {
            return wolf.m_142504_();
        } else if (FamiliarSummonUtils.hasFamiliarSummonData(entity)) {
            return FamiliarSummonUtils.getOwnerUUID(entity);
        }
        // Returns null when the entity matches none of the branches.
        return null;
    }

    // Also check when entities are added to the world
    @SubscribeEvent
    public static void onEntityJoinWorld(EntityJoinWorldEvent event) {
        // Only tamed wolves that already target a SkeletonTrioEntity are handled here. Their
        // target is cleared at once instead of going through the tick map.
        if (event.getEntity() instanceof Wolf wolf && wolf.m_21824_()) {
            // Check if the wolf has a target
            if (wolf.m_5448_() instanceof SkeletonTrioEntity skeleton) {
                UUID wolfOwnerUUID = wolf.m_142504_();
                UUID skeletonOwnerUUID = skeleton.m_142504_();

                if (wolfOwnerUUID != null && wolfOwnerUUID.equals(skeletonOwnerUUID)) {
                    // Clear the target immediately
                    wolf.m_6710_(null);
                    wolf.m_21561_(false);
                }
            }
        }
    }
}
