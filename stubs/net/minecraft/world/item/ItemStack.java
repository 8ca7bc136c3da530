// Stand-in for the game: an item with its data components.
package net.minecraft.world.item;

import java.util.Map;

import net.minecraft.core.component.DataComponents;

public record ItemStack(String name, Map<DataComponents.Type<?>, Object> components) {
    @SuppressWarnings("unchecked")
    public <T> T get(DataComponents.Type<T> type) {
        return (T) components.get(type);
    }
}
