// Stand-in for Minecraft's client (net.minecraft.client.model.geom): bakes a model layer into a part tree from the parts ModelLayers defines for it.
package net.minecraft.client.model.geom;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class EntityModelSet {
    /** bakeLayer: a fresh part tree (each named part one cube); unknown layers throw as in the game. */
    public ModelPart m_171103_(ModelLayerLocation location) {
        List<String> parts = ModelLayers.partsOf(location);
        if (parts == null) {
            throw new IllegalArgumentException("No model for layer " + location);
        }
        Node root = new Node();
        for (String path : parts) {
            Node node = root;
            for (String name : path.split("\\.")) {
                node = node.children.computeIfAbsent(name, n -> new Node());
            }
        }
        return root.bake(0);
    }

    private static final class Node {
        final Map<String, Node> children = new LinkedHashMap<>();

        ModelPart bake(int cubes) {
            Map<String, ModelPart> baked = new LinkedHashMap<>();
            // Every named part bakes as one unit cube here, not the game's sized boxes.
            children.forEach((name, child) -> baked.put(name, child.bake(1)));
            return new ModelPart(cubes, baked);
        }
    }
}
