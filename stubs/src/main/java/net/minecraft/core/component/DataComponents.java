// Stand-in for Minecraft 1.21.1's DataComponents: the component the mod stores its item data in.
package net.minecraft.core.component;

import net.minecraft.world.item.component.CustomData;

public class DataComponents {
    public static final DataComponentType<CustomData> CUSTOM_DATA = new DataComponentType<>();
}
