// Stand-in for a living entity: health and effects.
package net.minecraft.world.entity;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.Holder;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.level.Level;

/**
 * Keeps health, effects and attributes in plain maps; max health is fixed at 20, where the game
 * reads it from an attribute.
 */
public class LivingEntity extends Entity {
	private final Map<Holder<MobEffect>, MobEffectInstance> effects = new LinkedHashMap<>();
	private final Map<Holder<Attribute>, AttributeInstance> attributes = new LinkedHashMap<>();
	private float health = 20f;

	public LivingEntity(Level level, UUID uuid) { super(level, uuid); }

	public float getHealth() { return health; }
	public float getMaxHealth() { return 20f; }
	public void setHealth(float h) { health = Math.max(0f, Math.min(getMaxHealth(), h)); }
	public void heal(float amount) { if (health > 0) setHealth(health + amount); }
	public AttributeInstance getAttribute(Holder<Attribute> a) {
		return attributes.computeIfAbsent(a, k -> new AttributeInstance(k.value().defaultValue()));
	}

	public Map<Holder<MobEffect>, MobEffectInstance> getActiveEffects() { return effects; }

	public boolean addEffect(MobEffectInstance effect) {
		effects.put(effect.getEffect(), effect);
		return true;
	}

	public boolean removeEffect(Holder<MobEffect> effect) { return effects.remove(effect) != null; }

	public boolean removeAllEffects() {
		boolean any = !effects.isEmpty();
		effects.clear();
		return any;
	}
}
