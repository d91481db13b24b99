// Stand-in for a player's abilities, written from the mod's callers.
package net.minecraft.world.entity.player;

public class Abilities {
	public boolean mayfly;
	public boolean flying;
	private float flyingSpeed = 0.05f;

	public float getFlyingSpeed() { return flyingSpeed; }
	public void setFlyingSpeed(float speed) { flyingSpeed = speed; }
}
