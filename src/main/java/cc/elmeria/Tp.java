package cc.elmeria;

import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.protocol.game.ClientboundSoundPacket;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public final class Tp {
	private Tp() {}

	// Warmups waiting to fire, keyed by player; dropped when the player moves
	private record Pending(ServerPlayer player, double[] start, long at, Runnable action) {}
	/**
	 * A concurrent map lets tick remove entries while iterating. Each player has at most one
	 * entry, so a second warm replaces the first.
	 */
	private static final Map<UUID, Pending> pending = new ConcurrentHashMap<>();

	// Tells the player and returns true when being jailed or frozen stops a teleport
	public static boolean blocked(ServerPlayer p) {
		if (Data.getJailed(p.getUUID()) != null) {
			p.sendSystemMessage(Text.colorize("&cYou can't teleport while jailed."));
			return true;
		} else if (Data.isFrozen(p.getUUID())) {
			p.sendSystemMessage(Text.colorize("&cYou can't teleport while frozen."));
			return true;
		}
		return false;
	}

	// Queues the move when a warmup is set and the player isn't staff, runs it now otherwise
	public static void warm(ServerPlayer p, Runnable action) {
		int delay = Data.getTeleportDelay();
		if (delay > 0 && !Perms.staff(p)) {
			// The delay is in seconds. For example, a delay of 3 makes the move due 3000 ms from
			// now. The long literal keeps large delays from overflowing int.
			pending.put(p.getUUID(), new Pending(p, pos(p), System.currentTimeMillis() + delay * 1000L, action));
			p.sendSystemMessage(Text.colorize("&7Teleporting in &e" + delay + "s&7. Don't move!"));
		} else {
			action.run();
		}
	}

	// Drops a player's pending warmup
	public static void forget(UUID id) {
		pending.remove(id);
	}

	// Fires due warmups and cancels ones where the player moved, dimension included
	public static void tick() {
		if (pending.isEmpty()) return;
		long now = System.currentTimeMillis();
		for (Map.Entry<UUID, Pending> e : pending.entrySet()) {
			Pending w = e.getValue();
			ServerPlayer p = w.player();
			// Entries for players who left are dropped without running their action.
			if (p.hasDisconnected() || p.isRemoved()) {
				pending.remove(e.getKey());
				continue;
			}
			double[] s = w.start();
			// Moving more than half a block on any axis, or changing dimension, cancels the
			// warmup. start[3] holds the dimension number as a double.
			boolean moved = dimOf(p) != (int) s[3]
					|| Math.abs(p.getX() - s[0]) > 0.5
					|| Math.abs(p.getY() - s[1]) > 0.5
					|| Math.abs(p.getZ() - s[2]) > 0.5;
			if (moved) {
				pending.remove(e.getKey());
				p.sendSystemMessage(Text.colorize("&cTeleport cancelled because you moved."));
			} else if (now >= w.at()) {
				// The entry is removed before the action runs, so an action that calls warm again
				// for this player keeps its new entry.
				pending.remove(e.getKey());
				w.action().run();
			}
		}
	}

	public static MinecraftServer server(ServerPlayer p) {
		return p.level().getServer();
	}

	// Which dimension a player is in, 0 overworld 1 nether 2 end
	public static int dimOf(ServerPlayer p) {
		return dimOf(p.level());
	}

	public static int dimOf(Level level) {
		ResourceKey<Level> k = level.dimension();
		// Any other dimension counts as 0, the same as the overworld.
		if (k == Level.NETHER) return 1;
		if (k == Level.END) return 2;
		return 0;
	}

	public static String dimName(int dim) {
		return switch (dim) {
			case 1 -> "Nether";
			case 2 -> "End";
			default -> "Overworld";
		};
	}

	// Finds the level a {x,y,z,dimension} location belongs to, falling back to overworld
	public static ServerLevel levelFor(MinecraftServer server, double[] loc) {
		// A location without a dimension goes to the overworld. So does a nether or end level that
		// doesn't exist.
		if (loc.length < 4) return server.overworld();
		ServerLevel lvl = switch ((int) loc[3]) {
			case 1 -> server.getLevel(Level.NETHER);
			case 2 -> server.getLevel(Level.END);
			default -> server.overworld();
		};
		return lvl != null ? lvl : server.overworld();
	}

	public static ServerLevel levelFor(MinecraftServer server, int dim) {
		return levelFor(server, new double[]{0, 0, 0, dim});
	}

	// The player's location as {x,y,z,dimension}
	public static double[] pos(ServerPlayer p) {
		return new double[]{p.getX(), p.getY(), p.getZ(), dimOf(p)};
	}

	// The {x,y,z} teleport, keeping the view direction
	public static void go(ServerPlayer p, ServerLevel level, double x, double y, double z) {
		// The empty set makes x, y and z absolute rather than relative.
		p.teleportTo(level, x, y, z, Set.of(), p.getYRot(), p.getXRot(), true);
	}

	// The {x,y,z,dimension} teleport, crossing dimensions when needed
	public static void go(ServerPlayer p, double[] loc) {
		go(p, levelFor(server(p), loc), loc[0], loc[1], loc[2]);
	}

	public static void goTo(ServerPlayer p, ServerPlayer target) {
		go(p, target.level(), target.getX(), target.getY(), target.getZ());
	}

	// Plays a sound to this player only, at their position
	public static void sound(ServerPlayer p, SoundEvent sound, float volume, float pitch) {
		p.connection.send(new ClientboundSoundPacket(
			BuiltInRegistries.SOUND_EVENT.wrapAsHolder(sound), SoundSource.PLAYERS,
			p.getX(), p.getY(), p.getZ(), volume, pitch, p.level().getRandom().nextLong()));
	}

	// The chorus fruit teleport sound
	public static void whoosh(ServerPlayer p) {
		sound(p, SoundEvents.CHORUS_FRUIT_TELEPORT, 1f, 1f);
	}

	// Whether feet and head are free of lava, feet free of fire, neither suffocates, and the block below isn't air, lava or fire
	public static boolean safeAt(ServerLevel level, BlockPos feet) {
		BlockPos head = feet.above();
		BlockPos below = feet.below();
		BlockState f = level.getBlockState(feet);
		BlockState h = level.getBlockState(head);
		BlockState b = level.getBlockState(below);
		if (f.is(Blocks.LAVA) || h.is(Blocks.LAVA) || f.is(Blocks.FIRE)) return false;
		if (b.isAir() || b.is(Blocks.LAVA) || b.is(Blocks.FIRE)) return false;
		return !f.isSuffocating(level, feet) && !h.isSuffocating(level, head);
	}

	// Keeps the spot when it is safe, otherwise searches upward for one; null when none fits within the level
	public static double[] safePos(ServerLevel level, double x, double y, double z) {
		int bx = (int) Math.floor(x);
		int bz = (int) Math.floor(z);
		int by = (int) Math.floor(y);
		// min leaves room for the block below the feet, and top leaves room for the head block.
		int min = level.getMinY() + 1;
		int top = level.getMaxY() - 1;
		// A safe starting spot keeps its fractional y. For example, 64.7 stays 64.7, while a spot
		// found by the search uses the whole block y, such as 70.0.
		if (by >= min && by < top && safeAt(level, new BlockPos(bx, by, bz))) {
			return new double[]{x, y, z};
		}
		// The search only goes up. It starts at min when y is below the level, and it never runs
		// when y is above top, so the result is null.
		for (int yy = Math.max(by + 1, min); yy <= top; yy++) {
			if (safeAt(level, new BlockPos(bx, yy, bz))) return new double[]{x, yy, z};
		}
		return null;
	}

	// Teleports to a safe spot in the given level, or to spawn with a notice when none exists
	public static void safe(ServerPlayer p, ServerLevel level, double[] loc) {
		double[] ok = safePos(level, loc[0], loc[1], loc[2]);
		if (ok != null) {
			go(p, level, ok[0], ok[1], ok[2]);
		} else {
			double[] spawn = Data.getSpawn();
			if (spawn != null) {
				ServerLevel sl = levelFor(server(p), spawn);
				double[] ss = safePos(sl, spawn[0], spawn[1], spawn[2]);
				// The configured spawn is used as it is when no safe spot is found near it.
				double[] dest = ss != null ? ss : spawn;
				go(p, sl, dest[0], dest[1], dest[2]);
			} else {
				ServerLevel ow = server(p).overworld();
				BlockPos ws = ow.getRespawnData().pos();
				// Adding 0.5 centres the player on the respawn block.
				go(p, ow, ws.getX() + 0.5, ws.getY(), ws.getZ() + 0.5);
			}
			p.sendSystemMessage(Text.colorize("&eNo safe spot was found there, sent you to spawn instead."));
		}
	}

	public static void safe(ServerPlayer p, double[] loc) {
		safe(p, levelFor(server(p), loc), loc);
	}

	public static void back(ServerPlayer p) {
		Data.setLastLoc(p, pos(p));
	}
}
