// Stand-in for Minecraft 1.21.1's CubeListBuilder: collects boxes with their texture offsets.
package net.minecraft.client.model.geom.builders;

import java.util.ArrayList;
import java.util.List;

/**
 * Unlike the game's builder, there is no mirror flag and no CubeDeformation here, so addBox always
 * records an uninflated, unmirrored box.
 */
public class CubeListBuilder {
    final List<Box> boxes = new ArrayList<>();
    private int texU;
    private int texV;

    public static CubeListBuilder create() {
        return new CubeListBuilder();
    }

    public CubeListBuilder texOffs(int u, int v) {
        texU = u;
        texV = v;
        return this;
    }

    public CubeListBuilder addBox(float x, float y, float z, float width, float height, float depth) {
        boxes.add(new Box(texU, texV, x, y, z, width, height, depth));
        return this;
    }

    record Box(int texU, int texV, float x, float y, float z, float width, float height, float depth) {
    }
}
