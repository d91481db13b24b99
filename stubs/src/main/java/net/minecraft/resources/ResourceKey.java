// Stand-in for the game's resource key; one instance per key, compared with ==.
package net.minecraft.resources;

public final class ResourceKey<T> {
	private final Identifier id;

	private ResourceKey(Identifier id) { this.id = id; }

	public static <T> ResourceKey<T> create(String path) { return new ResourceKey<>(new Identifier("minecraft", path)); }

	public Identifier identifier() { return id; }
}
