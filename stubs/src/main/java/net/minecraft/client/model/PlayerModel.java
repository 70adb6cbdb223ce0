// Stand-in for Minecraft 1.21.1's PlayerModel: the humanoid model baked from a wide or slim player mesh.
package net.minecraft.client.model;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.entity.LivingEntity;

public class PlayerModel<T extends LivingEntity> extends HumanoidModel<T> {
    // The arm width comes from the mesh (PLAYER or PLAYER_SLIM); slim changes nothing else here.
    public PlayerModel(ModelPart root, boolean slim) {
        super(root);
    }
}
