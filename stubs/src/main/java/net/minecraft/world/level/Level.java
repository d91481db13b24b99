// Stand-in for the game's level type and its three dimension keys.
package net.minecraft.world.level;

import net.minecraft.resources.ResourceKey;

public abstract class Level implements BlockGetter {
	public static final ResourceKey<Level> OVERWORLD = ResourceKey.create("overworld");
	public static final ResourceKey<Level> NETHER = ResourceKey.create("the_nether");
	public static final ResourceKey<Level> END = ResourceKey.create("the_end");

	public abstract ResourceKey<Level> dimension();
}
