// Stand-in for GeckoLib 3 (software.bernie.geckolib3.core.builder): how an animation behaves when it ends.
package software.bernie.geckolib3.core.builder;

/**
 * Whether an animation starts over after its end. The defaults loop, play once, or hold the last
 * frame.
 */
public interface ILoopType {
    boolean isRepeatingAfterEnd();

    enum EDefaultLoopTypes implements ILoopType {
        LOOP(true),
        PLAY_ONCE(false),
        HOLD_ON_LAST_FRAME(false);

        private final boolean looping;

        EDefaultLoopTypes(boolean looping) {
            this.looping = looping;
        }

        @Override
        public boolean isRepeatingAfterEnd() {
            return this.looping;
        }
    }

    /** Maps the older boolean form ({@code true} = loop) to a loop type. */
    static ILoopType fromBoolean(Boolean loop) {
        return loop != null && loop ? EDefaultLoopTypes.LOOP : EDefaultLoopTypes.PLAY_ONCE;
    }
}
