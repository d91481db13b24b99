// Stand-in for the game's hanging entities (paintings, item frames).
package net.minecraft.world.entity.decoration;

import java.util.UUID;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

public class HangingEntity extends Entity {
	public HangingEntity(Level level) { super(level, UUID.randomUUID()); }
}
