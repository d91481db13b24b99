// Stand-in for the game's status effect constants, written from the mod's callers.
package net.minecraft.world.effect;

import net.minecraft.core.Holder;

public final class MobEffects {
	private MobEffects() {}

	public static final Holder<MobEffect> INVISIBILITY = new Holder<>(new MobEffect("invisibility"));
}
