// Stand-in for the game's item data component type, written from the mod's callers.
package net.minecraft.core.component;

public record DataComponentType<T>(String name) {}
