// Stand-in for a player's hunger, written from the mod's callers.
package net.minecraft.world.food;

public class FoodData {
	private int food = 20;
	private float saturation = 5f;

	public int getFoodLevel() { return food; }
	public void setFoodLevel(int food) { this.food = food; }
	public void setSaturation(float saturation) { this.saturation = saturation; }
}
