// Stand-in for Minecraft (net.minecraft): plain in-memory version, no drawing, no physics.
package net.minecraft.world;

import java.util.UUID;
import net.minecraft.network.chat.Component;

/** A boss bar: id, name, progress, colour, overlay. */
public abstract class BossEvent {
    private final UUID id;
    private Component name;
    private float progress = 1.0F;
    private BossBarColor color;
    private BossBarOverlay overlay;

    public BossEvent(UUID id, Component name, BossBarColor color, BossBarOverlay overlay) {
        this.id = id;
        this.name = name;
        this.color = color;
        this.overlay = overlay;
    }

    /** setName */
    public void m_6456_(Component name) {
        this.name = name;
    }

    /** getName */
    public Component m_18861_() {
        return name;
    }

    /** getColor */
    public BossBarColor m_18862_() {
        return color;
    }

    /** setProgress */
    public void m_142711_(float progress) {
        this.progress = progress;
    }

    /** setColor */
    public void m_6451_(BossBarColor color) {
        this.color = color;
    }

    public enum BossBarColor {
        BLUE, RED, GREEN, YELLOW, PURPLE, WHITE;
    }

    public enum BossBarOverlay {
        /**
         * Only PROGRESS; vanilla also has the notched overlays.
         */
        PROGRESS;
    }
}
