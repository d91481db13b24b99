// Stand-in for the game's entity spawn reasons, written from the mod's callers.
package net.minecraft.world.entity;

public enum EntitySpawnReason { NATURAL, SPAWN_ITEM_USE, COMMAND, MOB_SUMMONED, BUCKET }
