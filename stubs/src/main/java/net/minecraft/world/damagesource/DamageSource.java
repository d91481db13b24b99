// Stand-in for the game's damage source: the entity that caused it and the tags it belongs to.
package net.minecraft.world.damagesource;

import java.util.Set;

import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;

public class DamageSource {
	private final Entity entity;
	private final Set<TagKey<DamageType>> tags;

	@SafeVarargs
	public DamageSource(Entity entity, TagKey<DamageType>... tags) {
		this.entity = entity;
		this.tags = Set.of(tags);
	}

	public Entity getEntity() { return entity; }
	public boolean is(TagKey<DamageType> tag) { return tags.contains(tag); }
}
