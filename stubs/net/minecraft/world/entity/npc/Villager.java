// Stand-in for Minecraft (net.minecraft): plain in-memory mob, no physics.

package net.minecraft.world.entity.npc;

import it.unimi.dsi.fastutil.ints.Int2ObjectMap;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class Villager extends AbstractVillager {

    public Villager(EntityType<? extends Villager> type, Level level) {
        super(type, level);
    }

    private VillagerData villagerData = new VillagerData(VillagerType.f_35821_, VillagerProfession.f_35585_, 1);
    private int villagerXp;

    /** getVillagerData */
    public VillagerData m_7141_() {
        return this.villagerData;
    }

    /** setVillagerData: a change of profession forgets the old trades. */
    public void m_141967_(VillagerData data) {
        if (data.m_35571_() != this.villagerData.m_35571_()) {
            this.f_35261_ = null;
        }
        this.villagerData = data;
    }

    /** setVillagerXp */
    public void m_35546_(int xp) {
        this.villagerXp = xp;
    }

    /** updateTrades: two offers from the profession's listings for the current level. */
    @Override
    protected void m_7604_() {
        Int2ObjectMap<VillagerTrades.ItemListing[]> byLevel = VillagerTrades.f_35627_.get(this.villagerData.m_35571_());
        if (byLevel != null) {
            VillagerTrades.ItemListing[] listings = byLevel.get(this.villagerData.m_35576_());
            if (listings != null) {
                this.m_35277_(this.m_6616_(), listings, 2);
            }
        }
    }

    /** Refreshes the trades for the level just set (adds that level's offers). */
    public void m_35510_() {
        this.m_7604_();
    }
}
