// Stand-in for the game's block entity type (the data kept by blocks such as chests).
package net.minecraft.world.level.block.entity;

public interface BlockEntity {}
