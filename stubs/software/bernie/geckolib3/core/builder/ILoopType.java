// Stand-in for GeckoLib 3 (software.bernie.geckolib3.core.builder): how an animation behaves when it ends.
package software.bernie.geckolib3.core.builder;

/** Whether an animation starts over after its end. The defaults loop or play once. */
public interface ILoopType {
    enum EDefaultLoopTypes implements ILoopType {
        LOOP,
        PLAY_ONCE
    }

    /** Maps the older boolean form ({@code true} = loop) to a loop type. */
    static ILoopType fromBoolean(Boolean loop) {
        return loop != null && loop ? EDefaultLoopTypes.LOOP : EDefaultLoopTypes.PLAY_ONCE;
    }
}
