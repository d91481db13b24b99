// Stand-in for the game's registry type, written from the mod's callers.
package net.minecraft.core;

public final class Registry<T> {
	public Holder<T> wrapAsHolder(T value) { return new Holder<>(value); }
}
