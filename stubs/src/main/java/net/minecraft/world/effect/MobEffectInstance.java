// Stand-in for an active status effect; effects do not run out in the stand-in world.
package net.minecraft.world.effect;

import net.minecraft.core.Holder;

public class MobEffectInstance {
	private final Holder<MobEffect> effect;

	public MobEffectInstance(Holder<MobEffect> effect, int duration, int amplifier, boolean ambient, boolean visible) {
		this.effect = effect;
	}

	public Holder<MobEffect> getEffect() { return effect; }
}
