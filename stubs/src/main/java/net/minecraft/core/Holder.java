// Stand-in for the game's registry holder, written from the mod's callers.
package net.minecraft.core;

public record Holder<T>(T value) {}
