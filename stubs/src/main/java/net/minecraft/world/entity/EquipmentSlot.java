// Stand-in for the game's equipment slots, written from the mod's callers.
package net.minecraft.world.entity;

public enum EquipmentSlot { HEAD }
