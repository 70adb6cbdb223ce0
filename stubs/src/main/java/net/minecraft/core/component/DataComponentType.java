// Stand-in for Minecraft 1.21.1's DataComponentType: the key of a value on an item stack.
package net.minecraft.core.component;

public final class DataComponentType<T> {
}
