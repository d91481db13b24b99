// Stand-in for the game's relative teleport flags, written from the mod's callers.
package net.minecraft.world.entity;

public enum Relative { X, Y, Z, Y_ROT, X_ROT }
