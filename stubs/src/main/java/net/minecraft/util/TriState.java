// Stand-in for the game's three-valued answer, written from the mod's callers.
package net.minecraft.util;

public enum TriState { TRUE, FALSE, DEFAULT }
