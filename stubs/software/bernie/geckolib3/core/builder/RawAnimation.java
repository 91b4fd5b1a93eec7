// Stand-in for GeckoLib 3 (software.bernie.geckolib3.core.builder): one queued animation, a name and a loop type.
package software.bernie.geckolib3.core.builder;

import java.util.Objects;

/** One entry of an {@link AnimationBuilder}: the animation's name and how it loops. */
public class RawAnimation {
    public String animationName;
    public ILoopType loopType;

    public RawAnimation(String animationName, ILoopType loopType) {
        this.animationName = animationName;
        this.loopType = loopType;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof RawAnimation other)) {
            return false;
        }
        return Objects.equals(this.animationName, other.animationName) && Objects.equals(this.loopType, other.loopType);
    }

    @Override
    public int hashCode() {
        return Objects.hash(this.animationName, this.loopType);
    }

    @Override
    public String toString() {
        return this.animationName + " (" + this.loopType + ")";
    }
}
