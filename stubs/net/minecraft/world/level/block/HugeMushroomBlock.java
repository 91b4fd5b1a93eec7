// Stand-in for Minecraft (net.minecraft): a block of a huge mushroom (cap or stem); each face shows pores or skin.

package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.properties.BooleanProperty;

public class HugeMushroomBlock extends Block {
    public static final BooleanProperty f_54127_ = BooleanProperty.m_61465_("north");
    public static final BooleanProperty f_54128_ = BooleanProperty.m_61465_("east");
    public static final BooleanProperty f_54129_ = BooleanProperty.m_61465_("south");
    public static final BooleanProperty f_54130_ = BooleanProperty.m_61465_("west");
    public static final BooleanProperty f_54131_ = BooleanProperty.m_61465_("up");
    public static final BooleanProperty f_54132_ = BooleanProperty.m_61465_("down");

    public HugeMushroomBlock(BlockBehaviour.Properties properties) {
        super(properties);
        this.m_49959_(this.m_49966_().m_61124_(f_54127_, true).m_61124_(f_54128_, true).m_61124_(f_54129_, true)
                .m_61124_(f_54130_, true).m_61124_(f_54131_, true).m_61124_(f_54132_, true));
    }
}
