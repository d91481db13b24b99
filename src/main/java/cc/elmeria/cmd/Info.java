/*
 * Registers status commands: the online list, server performance, nearby players, last seen,
 * playtime with a top ten, latency, and an AFK toggle. Players that Data marks as vanished are
 * hidden from, or not reported online to, sources that fail the Perms staff check. Playtime adds
 * the running session times in Events.sessionStart to Data's stored totals. /afk keeps
 * Events.afkPos in step with Data's AFK flag. Messages are written with & colour codes and turned
 * into components by Text.colorize.
 */
package cc.elmeria.cmd;

import cc.elmeria.Data;
import cc.elmeria.Events;
import cc.elmeria.Perms;
import cc.elmeria.Text;
import cc.elmeria.Tp;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;

import static com.mojang.brigadier.arguments.IntegerArgumentType.getInteger;
import static com.mojang.brigadier.arguments.IntegerArgumentType.integer;
import static net.minecraft.commands.Commands.argument;
import static net.minecraft.commands.Commands.literal;

/**
 * Info and status commands: /list, /tps, /near, /seen, /playtime, /ping, /afk.
 * None of these mutate other players.
 */
public final class Info {

	private Info() {}

	public static void register(CommandDispatcher<CommandSourceStack> d) {
		d.register(literal("list").executes(ctx -> {
			CommandSourceStack src = ctx.getSource();
			// Staff see vanished players tagged [V]. Everyone else never sees them, and the count
			// leaves them out.
			boolean seeVanished = Perms.staff(src);
			List<String> names = new ArrayList<>();
			for (ServerPlayer pl : src.getServer().getPlayerList().getPlayers()) {
				boolean v = Data.isVanished(pl.getUUID());
				if (v && !seeVanished) continue;
				// Each name starts with its own colour code, gray if AFK and white otherwise, so
				// the gray separator from the join below does not carry into the next name.
				names.add((v ? "&8[V] " : "") + (Data.isAfk(pl) ? "&7" : "&f") + pl.getName().getString());
			}
			Component out = Text.colorize("&6Online &8(&e" + names.size() + "&8)&7: &f" + String.join("&7, ", names));
			src.sendSuccess(() -> out, false);
			// Returns the number of names shown, which can differ between staff and non-staff.
			return names.size();
		}));

		d.register(literal("tps").executes(ctx -> tps(ctx.getSource())));

		// The radius defaults to 100 blocks. Brigadier rejects typed values outside 1 to 500
		// before near runs.
		d.register(literal("near")
				.executes(ctx -> near(ctx.getSource(), 100))
				.then(argument("radius", integer(1, 500))
						.executes(ctx -> near(ctx.getSource(), getInteger(ctx, "radius")))));

		d.register(literal("seen")
				.then(argument("player", StringArgumentType.word())
						.executes(ctx -> {
							ServerPlayer p = ctx.getSource().getPlayerOrException();
							String target = StringArgumentType.getString(ctx, "player");
							// Names match case-insensitively. A vanished player is reported online
							// only to staff; for anyone else the loop falls through to the stored
							// last-seen record.
							for (ServerPlayer pl : Tp.server(p).getPlayerList().getPlayers())
								if (pl.getName().getString().equalsIgnoreCase(target)
										&& (!Data.isVanished(pl.getUUID()) || Perms.staff(p))) {
									p.sendSystemMessage(Text.colorize("&b" + target + " &ais currently online."));
									return 1;
								}
							// The value is a Long rather than a long: null means Data has no
							// record under that name.
							Long t = Data.getLastSeenByName(target);
							if (t == null) { p.sendSystemMessage(Text.colorize("&cPlayer not found.")); return 0; }
							p.sendSystemMessage(Text.colorize("&b" + target + " &ewas last seen &a"
									+ Text.duration(System.currentTimeMillis() - t) + " &eago."));
							return 1;
						})));

		d.register(literal("playtime")
				.executes(ctx -> {
					ServerPlayer p = ctx.getSource().getPlayerOrException();
					long total = Data.getPlaytime(p.getUUID());
					Long s = Events.sessionStart.get(p.getUUID());
					// When Events.sessionStart holds a start time for this player, the elapsed
					// milliseconds of that session are added to the stored total.
					if (s != null) total += System.currentTimeMillis() - s;
					p.sendSystemMessage(Text.colorize("&6Your playtime: &a" + Text.duration(total)));
					return 1;
				})
				.then(literal("top").executes(ctx -> playtimeTop(ctx.getSource().getPlayerOrException()))));

		d.register(literal("ping")
				.executes(ctx -> {
					ServerPlayer p = ctx.getSource().getPlayerOrException();
					int ping = p.connection.latency();
					p.sendSystemMessage(Text.colorize("&6Ping: " + pingColor(ping) + ping + "ms"));
					return 1;
				})
				.then(argument("player", EntityArgument.player()).requires(Perms.STAFF)
						.executes(ctx -> {
							ServerPlayer target = EntityArgument.getPlayer(ctx, "player");
							int ping = target.connection.latency();
							ctx.getSource().getPlayerOrException().sendSystemMessage(Text.colorize(
									"&6" + target.getName().getString() + "'s ping: " + pingColor(ping) + ping + "ms"));
							return 1;
						})));

		d.register(literal("afk").executes(ctx -> {
			ServerPlayer p = ctx.getSource().getPlayerOrException();
			boolean nowAfk = Data.toggleAfk(p);
			// toggleAfk returns the new state. The position is stored when entering AFK and
			// removed when leaving.
			if (nowAfk) Events.afkPos.put(p.getUUID(), Tp.pos(p));
			else Events.afkPos.remove(p.getUUID());
			p.sendSystemMessage(Text.colorize(nowAfk ? "&7You are now AFK." : "&aYou are no longer AFK."));
			// The message goes to every online player, not only the one toggling.
			ctx.getSource().getServer().getPlayerList().broadcastSystemMessage(
					Text.colorize("&b" + p.getName().getString() + (nowAfk ? " &7is now AFK." : " &ais no longer AFK.")), false);
			return 1;
		}));
	}

	/**
	 * Below 50 ms is green, below 150 is yellow, and anything else is red, so 149 ms shows yellow.
	 */
	private static String pingColor(int ms) { return ms < 50 ? "&a" : ms < 150 ? "&e" : "&c"; }

	private static int near(CommandSourceStack src, int radius) throws CommandSyntaxException {
		ServerPlayer p = src.getPlayerOrException();
		List<String> nearby = new ArrayList<>();
		for (ServerPlayer pl : src.getServer().getPlayerList().getPlayers()) {
			if (pl.getUUID().equals(p.getUUID())) continue;
			// Vanished players are skipped unless the source passes the staff check, and players
			// in another level are skipped before distance is measured.
			if (Data.isVanished(pl.getUUID()) && !Perms.staff(src)) continue;
			if (pl.level() != p.level()) continue;
			double dist = p.distanceTo(pl);
			// The radius test uses the exact distance, but the display truncates it, so 12.9 shows
			// as 12m.
			if (dist <= radius) nearby.add(pl.getName().getString() + " (" + (int) dist + "m)");
		}
		if (nearby.isEmpty()) p.sendSystemMessage(Text.colorize("&eNo players within &b" + radius + " &eblocks."));
		else p.sendSystemMessage(Text.colorize("&6Nearby: &f" + String.join("&7, &f", nearby)));
		return nearby.size();
	}

	private static int playtimeTop(ServerPlayer viewer) {
		MinecraftServer server = Tp.server(viewer);
		long now = System.currentTimeMillis();
		// The map is copied into a new HashMap so the merge below does not write into the map Data
		// returns.
		Map<UUID, Long> totals = new HashMap<>(Data.getAllPlaytime());
		// Each running session adds its elapsed time. A player with no stored total gets an entry
		// holding only the session time.
		Events.sessionStart.forEach((u, t) -> totals.merge(u, now - t, Long::sum));
		if (totals.isEmpty()) { viewer.sendSystemMessage(Text.colorize("&eNo playtime recorded yet.")); return 0; }
		List<Map.Entry<UUID, Long>> top = new ArrayList<>(totals.entrySet());
		// Sorted by total, largest first.
		top.sort(Map.Entry.<UUID, Long>comparingByValue().reversed());

		viewer.sendSystemMessage(Text.head("&6Playtime Top"));
		int n = 1;
		for (Map.Entry<UUID, Long> e : top) {
			// n advances only for printed rows. An entry with no known name is skipped without
			// using a rank, and the loop stops after ten printed rows.
			if (n > 10) break;
			ServerPlayer online = server.getPlayerList().getPlayer(e.getKey());
			String name = online != null ? online.getName().getString() : Data.getNameByUuid(e.getKey());
			if (name == null) continue;
			String medal = n == 1 ? "&6" : n == 2 ? "&7" : n == 3 ? "&c" : "&e";
			viewer.sendSystemMessage(Text.colorize(" " + medal + n + ". &b" + name + " &8- &a"
					+ Text.duration(e.getValue()) + (online != null ? " &8(&aonline&8)" : "")));
			n++;
		}
		// Returns 1 even when fewer than ten rows were printed.
		return 1;
	}

	private static int tps(CommandSourceStack src) {
		MinecraftServer server = src.getServer();
		double mspt = server.getAverageTickTimeNanos() / 1_000_000.0;
		// Clamping mspt to at least 50 caps TPS at 20: 30 ms gives 20.00 and 80 ms gives 12.50.
		double tps = 1000.0 / Math.max(mspt, 50.0);
		Runtime rt = Runtime.getRuntime();
		long usedB = rt.totalMemory() - rt.freeMemory();
		// maxMemory reports Long.MAX_VALUE when the heap has no limit, and the current total is
		// used as the ceiling in that case.
		long maxB = rt.maxMemory() == Long.MAX_VALUE ? rt.totalMemory() : rt.maxMemory();
		long max = maxB / 1048576, used = usedB / 1048576;
		// The percentage is capped at 100. For example, 768 MB used of 1024 MB gives 75 and shows
		// yellow; a zero ceiling shows 0.
		int memPct = maxB > 0 ? (int) Math.min(100, usedB * 100 / maxB) : 0;

		line(src, Text.head("&6Server Performance"));
		line(src, "&7TPS &8» " + tpsColor(tps) + fmt(tps, 2) + " &8/ &720");
		line(src, "&7Tick &8» " + msptColor(mspt) + fmt(mspt, 1) + "ms");
		line(src, "&7Players &8» &f" + server.getPlayerCount() + " &8/ &f" + server.getMaxPlayers());
		line(src, "&7Memory &8» &f" + used + " &8/ &f" + max + " MB &8(" + memColor(memPct) + memPct + "%&8)");
		line(src, "&7Uptime &8» &f" + Text.duration(System.currentTimeMillis() - Events.serverStart));

		for (ServerLevel level : server.getAllLevels()) {
			// Averages the level's recorded tick times in nanoseconds and converts them to
			// milliseconds. A null or empty array reads as 0.
			double dmspt = avg(server.getTickTime(level.dimension())) / 1_000_000.0;
			line(src, "  &8• &7" + dimName(level) + " &8» " + msptColor(dmspt) + fmt(dmspt, 1) + "ms");
		}
		return 1;
	}

	/**
	 * Passing false to sendSuccess keeps the output from being broadcast to other operators.
	 */
	private static void line(CommandSourceStack src, Component c) { src.sendSuccess(() -> c, false); }
	private static void line(CommandSourceStack src, String s) { line(src, Text.colorize(s)); }

	private static String fmt(double v, int dp) {
		// Locale.ROOT keeps a dot as the decimal separator on any server locale, so 19.5 to two
		// places is 19.50.
		return String.format(Locale.ROOT, "%." + dp + "f", v);
	}

	private static double avg(long[] times) {
		if (times == null || times.length == 0) return 0;
		long s = 0;
		for (long t : times) s += t;
		return (double) s / times.length;
	}

	private static String dimName(ServerLevel level) {
		ResourceKey<Level> d = level.dimension();
		if (d == Level.OVERWORLD) return "Overworld";
		if (d == Level.NETHER) return "Nether";
		if (d == Level.END) return "End";
		// Other dimensions show only the path of their key, so a key ending in :mining shows as
		// mining.
		return d.identifier().getPath();
	}

	/**
	 * TPS of 18 or more is green and 15 or more is yellow. Tick time up to 25 ms is green and up
	 * to 45 ms is yellow. Memory below 70% is green and below 90% is yellow. Anything else is red.
	 */
	private static String tpsColor(double v) { return v >= 18 ? "&a" : v >= 15 ? "&e" : "&c"; }
	private static String msptColor(double v) { return v <= 25 ? "&a" : v <= 45 ? "&e" : "&c"; }
	private static String memColor(int p) { return p < 70 ? "&a" : p < 90 ? "&e" : "&c"; }
}
