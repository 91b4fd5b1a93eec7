// Stand-in for Minecraft's client (net.minecraft.client): the client's key bindings (movement keys).
package net.minecraft.client;

public class Options {
    /** keyUp, keyLeft, keyDown, keyRight, keyJump, keyShift, keySprint */
    public final KeyMapping f_92085_ = new KeyMapping("key.forward");
    /**
     * Only forward and jump exist here; the game's options hold every key binding.
     */
    public final KeyMapping f_92089_ = new KeyMapping("key.jump");
}
