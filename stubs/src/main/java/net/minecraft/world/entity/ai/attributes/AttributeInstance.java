// Stand-in for an entity's attribute value, written from the mod's callers.
package net.minecraft.world.entity.ai.attributes;

public class AttributeInstance {
	private double base;

	public AttributeInstance(double base) { this.base = base; }

	public double getBaseValue() { return base; }
	public void setBaseValue(double value) { base = value; }
}
