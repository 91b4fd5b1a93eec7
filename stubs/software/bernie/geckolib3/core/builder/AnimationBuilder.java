// Stand-in for GeckoLib 3 (software.bernie.geckolib3.core.builder): an ordered list of animations to play.
package software.bernie.geckolib3.core.builder;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the queue of animations a controller plays, in order. Two builders with the same entries
 * are equal, so a controller handed the same animation again keeps playing it.
 */
public class AnimationBuilder {
    private final List<RawAnimation> animationList = new ArrayList<>();

    public AnimationBuilder addAnimation(String animationName, ILoopType loopType) {
        this.animationList.add(new RawAnimation(animationName, loopType));
        return this;
    }

    public AnimationBuilder addAnimation(String animationName, Boolean shouldLoop) {
        return addAnimation(animationName, ILoopType.fromBoolean(shouldLoop));
    }

    public List<RawAnimation> getRawAnimationList() {
        return this.animationList;
    }

    @Override
    public boolean equals(Object obj) {
        return this == obj || (obj instanceof AnimationBuilder other && this.animationList.equals(other.animationList));
    }

    @Override
    public int hashCode() {
        return this.animationList.hashCode();
    }

    @Override
    public String toString() {
        return "AnimationBuilder" + this.animationList;
    }
}
