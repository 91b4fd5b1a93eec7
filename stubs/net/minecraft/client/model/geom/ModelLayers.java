// Stand-in for Minecraft's client (net.minecraft.client.model.geom): the model layers the program and the vanilla renderers use, each with the part names its model reads.
package net.minecraft.client.model.geom;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.resources.ResourceLocation;

public class ModelLayers {
    /**
     * Holds each layer's part names, which the game's ModelLayers does not; there, part trees come
     * from separate layer definitions and this class only names the layers.
     */
    private static final Map<ModelLayerLocation, List<String>> PARTS = new LinkedHashMap<>();

    private static final String[] HUMANOID = {"head", "hat", "body", "right_arm", "left_arm", "right_leg", "left_leg"};
    private static final String[] ILLAGER = {"head", "head.hat", "head.nose", "body", "arms", "right_leg", "left_leg", "right_arm", "left_arm"};
    private static final String[] QUADRUPED = {"head", "body", "right_hind_leg", "left_hind_leg", "right_front_leg", "left_front_leg"};

    public static final ModelLayerLocation f_171285_ = register("creeper", "main", QUADRUPED);
    public static final ModelLayerLocation f_171136_ = register("drowned", "main", HUMANOID);
    public static final ModelLayerLocation f_171137_ = register("drowned", "inner_armor", HUMANOID);
    public static final ModelLayerLocation f_171138_ = register("drowned", "outer_armor", HUMANOID);
    public static final ModelLayerLocation DROWNED_OUTER_LAYER = register("drowned", "outer", HUMANOID);
    public static final ModelLayerLocation f_171145_ = register("end_crystal", "main", "glass", "cube", "base");
    public static final ModelLayerLocation f_171150_ = register("ghast", "main", "body", "tentacle0", "tentacle1", "tentacle2",
            "tentacle3", "tentacle4", "tentacle5", "tentacle6", "tentacle7", "tentacle8");
    public static final ModelLayerLocation f_171158_ = register("piglin", "inner_armor", HUMANOID);
    public static final ModelLayerLocation f_171159_ = register("piglin", "outer_armor", HUMANOID);
    public static final ModelLayerLocation f_171161_ = register("pillager", "main", ILLAGER);
    public static final ModelLayerLocation f_171192_ = register("iron_golem", "main", "head", "body", "right_arm", "left_arm", "right_leg", "left_leg");
    public static final ModelLayerLocation f_171194_ = register("llama", "main", "head", "body", "right_hind_leg", "left_hind_leg",
            "right_front_leg", "left_front_leg", "right_chest", "left_chest");
    /**
     * The game's magma cube has parts cube0 to cube7 and inside_cube; here it reuses the slime's
     * parts.
     */
    public static final ModelLayerLocation f_171197_ = register("magma_cube", "main", "cube", "right_eye", "left_eye", "mouth");
    public static final ModelLayerLocation f_171206_ = register("piglin", "main", "head", "head.left_ear", "head.right_ear", "hat", "body",
            "jacket", "right_arm", "right_sleeve", "left_arm", "left_sleeve", "right_leg", "right_pants", "left_leg", "left_pants");
    public static final ModelLayerLocation f_171209_ = register("vex", "main", "head", "hat", "body", "right_arm", "left_arm",
            "right_leg", "left_leg", "right_wing", "left_wing");
    public static final ModelLayerLocation f_171211_ = register("vindicator", "main", ILLAGER);
    public static final ModelLayerLocation f_171216_ = register("wither_skeleton", "main", HUMANOID);
    public static final ModelLayerLocation f_171217_ = register("wither_skeleton", "inner_armor", HUMANOID);
    public static final ModelLayerLocation f_171218_ = register("wither_skeleton", "outer_armor", HUMANOID);
    /**
     * This is flatter than the game, where the head and tail each hold a real_head or real_tail
     * child.
     */
    public static final ModelLayerLocation f_171221_ = register("wolf", "main", "head", "body", "upper_body", "right_hind_leg",
            "left_hind_leg", "right_front_leg", "left_front_leg", "tail");
    public static final ModelLayerLocation f_171222_ = register("zoglin", "main", QUADRUPED);
    public static final ModelLayerLocation f_171236_ = register("skeleton", "main", HUMANOID);
    public static final ModelLayerLocation f_171238_ = register("skeleton", "inner_armor", HUMANOID);
    public static final ModelLayerLocation f_171239_ = register("skeleton", "outer_armor", HUMANOID);
    public static final ModelLayerLocation f_171241_ = register("slime", "main", "cube", "right_eye", "left_eye", "mouth");
    public static final ModelLayerLocation SLIME_OUTER = register("slime", "outer", "cube");
    public static final ModelLayerLocation HOGLIN = register("hoglin", "main", QUADRUPED);
    public static final ModelLayerLocation SPIDER = register("spider", "main", "head", "body0", "body1", "right_hind_leg",
            "left_hind_leg", "right_middle_hind_leg", "left_middle_hind_leg", "right_middle_front_leg", "left_middle_front_leg",
            "right_front_leg", "left_front_leg");
    /**
     * The game nests wing tips and a tail tip under these parts; this list stops at the bases.
     */
    public static final ModelLayerLocation PHANTOM = register("phantom", "main", "body", "body.tail_base", "body.left_wing_base",
            "body.right_wing_base", "body.head");
    public static final ModelLayerLocation EVOKER = register("evoker", "main", ILLAGER);
    public static final ModelLayerLocation EVOKER_FANGS = register("evoker_fangs", "main", "base", "upper_jaw", "lower_jaw");
    public static final ModelLayerLocation WITHER_SKULL = register("wither_skull", "main", "head");

    private static ModelLayerLocation register(String model, String layer, String... parts) {
        ModelLayerLocation location = new ModelLayerLocation(new ResourceLocation("minecraft", model), layer);
        PARTS.put(location, Collections.unmodifiableList(Arrays.asList(parts)));
        return location;
    }

    /** The part names (dotted for nesting) baked for a layer, or null for a layer nobody defined. */
    public static List<String> partsOf(ModelLayerLocation location) {
        return PARTS.get(location);
    }
}
