// Stand-in for the game's entity attribute, written from the mod's callers.
package net.minecraft.world.entity.ai.attributes;

public record Attribute(String name, double defaultValue) {}
