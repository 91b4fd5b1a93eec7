// Stand-in for GeckoLib 3 (software.bernie.geckolib3.geo.render.built): a built model as a tree of named bones, made on request.
package software.bernie.geckolib3.geo.render.built;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/**
 * A built model: its top-level bones. Geometry files are not read here, so a model starts with
 * no bones and a bone asked for by name is made (as a top-level bone) the first time it is asked
 * for; from then on rendering walks it too.
 */
public class GeoModel {
    public List<GeoBone> topLevelBones = new ArrayList<>();

    public Optional<GeoBone> getBone(String name) {
        GeoBone found = findBone(this.topLevelBones, name);
        // GeckoLib returns an empty Optional here; this stub adds a bone instead.
        if (found == null) {
            found = new GeoBone(name);
            this.topLevelBones.add(found);
        }
        return Optional.of(found);
    }

    private static GeoBone findBone(List<GeoBone> bones, String name) {
        for (GeoBone bone : bones) {
            if (bone.getName().equals(name)) {
                return bone;
            }
            GeoBone child = findBone(bone.childBones, name);
            if (child != null) {
                return child;
            }
        }
        return null;
    }
}
