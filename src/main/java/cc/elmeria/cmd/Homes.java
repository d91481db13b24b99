/*
 * Registers the home and spawn commands on a Brigadier dispatcher and sends each one to a helper
 * that reads or writes saved locations through Data. A location is a double array: its first three
 * slots are printed as coordinates, and its fourth is compared with Tp.dimOf and passed to
 * Tp.dimName. Home names typed as arguments are lowercased before any lookup, save or delete, and
 * /sethome with no name uses "home". Teleports check Tp.blocked first, then hand Tp.warm a
 * runnable that calls Tp.back, Tp.safe and Tp.whoosh before confirming. Each command returns 0
 * when it refuses or finds nothing.
 */
package cc.elmeria.cmd;

import cc.elmeria.Data;
import cc.elmeria.Perms;
import cc.elmeria.Text;
import cc.elmeria.Tp;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.SuggestionProvider;

import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerPlayer;

import static net.minecraft.commands.Commands.argument;
import static net.minecraft.commands.Commands.literal;

/** per-player homes (/home[s], /sethome, /delhome) plus /spawn and staff /setspawn. */
public final class Homes {

	/** tab-completes the current player's own saved home names. */
	private static final SuggestionProvider<CommandSourceStack> SUGGEST = (ctx, b) -> {
		// getPlayer is used instead of getPlayerOrException, so a non-player source gets no
		// suggestions rather than an error.
		ServerPlayer p = ctx.getSource().getPlayer();
		if (p != null) {
			Map<String, double[]> h = Data.getHomes(p);
			// Keys are suggested exactly as stored, and a null map yields no suggestions.
			if (h != null) h.keySet().forEach(b::suggest);
		}
		return b.buildFuture();
	};

	private Homes() {}

	public static void register(CommandDispatcher<CommandSourceStack> d) {
		d.register(literal("home")
				.executes(ctx -> {
					ServerPlayer p = ctx.getSource().getPlayerOrException();
					Map<String, double[]> h = Data.getHomes(p);
					if (h == null || h.isEmpty()) {
						p.sendSystemMessage(Text.colorize("&eYou haven't set a home yet. Use &a/sethome &eto create one."));
						return 0;
					}
					// With exactly one home, the player is sent there directly using the stored
					// key as it is. Two or more homes print the clickable list instead.
					if (h.size() == 1) return teleport(p, h.keySet().iterator().next());
					show(p, h);
					p.sendSystemMessage(Text.colorize("&7Click a home above, or use &e/home <name>&7."));
					return 1;
				})
				.then(argument("name", StringArgumentType.word()).suggests(SUGGEST)
						.executes(ctx -> teleport(ctx.getSource().getPlayerOrException(),
								StringArgumentType.getString(ctx, "name").toLowerCase()))));

		// With no name the home is saved as "home". A given name is lowercased, so /sethome Base
		// and /home base refer to the same entry.
		d.register(literal("sethome")
				.executes(ctx -> set(ctx.getSource().getPlayerOrException(), "home"))
				.then(argument("name", StringArgumentType.word())
						.executes(ctx -> set(ctx.getSource().getPlayerOrException(),
								StringArgumentType.getString(ctx, "name").toLowerCase()))));

		d.register(literal("delhome")
				.then(argument("name", StringArgumentType.word()).suggests(SUGGEST)
						.executes(ctx -> {
							String name = StringArgumentType.getString(ctx, "name").toLowerCase();
							ServerPlayer p = ctx.getSource().getPlayerOrException();
							// A false result from Data.delHome is reported as not found, and no
							// message confirms a deletion in that case.
							if (!Data.delHome(p, name)) {
								p.sendSystemMessage(Text.colorize("&cHome &e" + name + " &cnot found."));
								return 0;
							}
							p.sendSystemMessage(Text.colorize("&aHome &e" + name + " &adeleted."));
							return 1;
						})));

		// /homes and /listhomes are aliases: own list, or another player's for staff.
		for (String alias : new String[]{"homes", "listhomes"}) {
			// Only sources passing Perms.STAFF are offered the player argument. Suggestions list
			// online names, but other() also resolves offline names through Data.
			d.register(literal(alias)
					.executes(ctx -> list(ctx.getSource()))
					.then(argument("player", StringArgumentType.word()).requires(Perms.STAFF)
							.suggests((c, b) -> {
								c.getSource().getOnlinePlayerNames().forEach(b::suggest);
								return b.buildFuture();
							})
							.executes(ctx -> other(ctx.getSource(), StringArgumentType.getString(ctx, "player")))));
		}

		d.register(literal("spawn")
				.executes(ctx -> {
					ServerPlayer p = ctx.getSource().getPlayerOrException();
					double[] l = Data.getSpawn();
					if (l == null) { p.sendSystemMessage(Text.colorize("&cSpawn location not set.")); return 0; }
					// The spawn lookup comes before Tp.blocked, so an unset spawn is reported even
					// when teleporting is blocked.
					if (Tp.blocked(p)) return 0;
					Tp.warm(p, () -> { Tp.back(p); Tp.safe(p, l); Tp.whoosh(p); p.sendSystemMessage(Text.colorize("&aTeleported to spawn.")); });
					return 1;
				}));
		d.register(literal("setspawn").requires(Perms.STAFF)
				.executes(ctx -> {
					ServerPlayer p = ctx.getSource().getPlayerOrException();
					// The position is taken from Tp.pos, the same form that homes store.
					Data.setSpawn(Tp.pos(p));
					p.sendSystemMessage(Text.colorize("&aSpawn location set!"));
					return 1;
				}));
	}

	// ---------- helpers ----------

	/** TP to a home (warmup delay, back record, safe landing). */
	private static int teleport(ServerPlayer p, String name) {
		// Callers pass lowercased argument names, except the single-home path in /home, which
		// passes the stored key.
		double[] l = Data.getHome(p, name);
		if (l == null) {
			p.sendSystemMessage(Text.colorize("&cHome &e" + name + " &cnot found. Use &e/homes &cto see your homes."));
			return 0;
		}
		if (Tp.blocked(p)) return 0;
		// Inside the runnable, Tp.back runs before Tp.safe, so it acts on the player as they stand
		// when Tp.warm invokes it, not when the command was typed.
		Tp.warm(p, () -> { Tp.back(p); Tp.safe(p, l); Tp.whoosh(p); p.sendSystemMessage(Text.colorize("&aWelcome home! &8(&e" + name + "&8)")); });
		return 1;
	}

	private static int other(CommandSourceStack src, String target) throws CommandSyntaxException {
		ServerPlayer viewer = src.getPlayerOrException();
		// An online player found by name takes precedence. Otherwise the name is resolved through
		// Data, which lets staff list an offline player's homes.
		ServerPlayer online = src.getServer().getPlayerList().getPlayerByName(target);
		UUID uuid = online != null ? online.getUUID() : Data.getUuidByName(target);
		if (uuid == null) { viewer.sendSystemMessage(Text.colorize("&cPlayer not found.")); return 0; }
		Map<String, double[]> h = Data.getHomes(uuid);
		if (h == null || h.isEmpty()) { viewer.sendSystemMessage(Text.colorize("&b" + target + " &ehas no homes.")); return 0; }
		viewer.sendSystemMessage(Text.head("&6Homes &7- &b" + target + " &8(&e" + h.size() + "&8)"));
		int myDim = Tp.dimOf(viewer);
		h.forEach((name, l) -> {
			// The (int) cast truncates toward zero, so an x of -12.6 is shown and put in the
			// command as -12.
			String cmd = "/tppos " + (int) l[0] + " " + (int) l[1] + " " + (int) l[2];
			MutableComponent line = Component.literal("  ");
			// Only a home whose stored dimension value equals the viewer's current one gets a
			// clickable /tppos. The others are plain yellow text.
			if ((int) l[3] == myDim) line.append(Text.run(name, ChatFormatting.YELLOW, cmd, "&7Teleport to these coordinates"));
			else line.append(Component.literal(name).withStyle(ChatFormatting.YELLOW));
			line.append(Text.colorize(" &8\u00BB &7" + (int) l[0] + ", " + (int) l[1] + ", " + (int) l[2] + " &8(" + Tp.dimName((int) l[3]) + ")"));
			viewer.sendSystemMessage(line);
		});
		// Returns the number of homes listed.
		return h.size();
	}

	// ---------- operations ----------

	private static int set(ServerPlayer p, String name) {
		// This is checked before saving, because after a successful setHome the name always exists
		// and every save would read as an update.
		boolean existed = Data.getHome(p, name) != null;
		// A false result from setHome is reported as reaching the home limit.
		if (!Data.setHome(p, name, Tp.pos(p))) {
			p.sendSystemMessage(Text.colorize("&cYou've reached your limit of &e" + Data.getMaxHomes() + " &chomes. Remove one with &e/delhome <name>&c."));
			return 0;
		}
		// The count is taken after the save. A first home gives 1, so the hint points to bare
		// /home, which teleports directly when only one home exists.
		int count = Data.getHomes(p).size();
		if (existed) p.sendSystemMessage(Text.colorize("&aHome &e" + name + " &aupdated to your current location."));
		else p.sendSystemMessage(Text.colorize("&aHome &e" + name + " &aset! &8(&e" + count + "&8/&e" + Data.getMaxHomes() + "&8) " + (count == 1 ? "&7Use &e/home &7to return." : "&7Use &e/home " + name + " &7to return.")));
		return 1;
	}

	private static int list(CommandSourceStack src) throws CommandSyntaxException {
		ServerPlayer p = src.getPlayerOrException();
		Map<String, double[]> h = Data.getHomes(p);
		if (h == null || h.isEmpty()) {
			p.sendSystemMessage(Text.colorize("&eYou haven't set a home yet. Use &a/sethome &eto create one."));
			return 0;
		}
		show(p, h);
		return 1;
	}

	/** Prints a clickable list of homes. */
	static void show(ServerPlayer p, Map<String, double[]> homes) {
		// The header shows the homes used against the maximum, for example 3/5.
		p.sendSystemMessage(Text.head("&6Homes &8(&e" + homes.size() + "&8/&e" + Data.getMaxHomes() + "&8)"));
		MutableComponent line = Component.empty();
		boolean first = true;
		for (String name : homes.keySet()) {
			// A gray comma goes before every name except the first, giving a, b, c in the map's
			// key order. Clicking a name runs /home with that name.
			if (!first) line.append(Text.colorize("&7, "));
			line.append(Text.run(name, ChatFormatting.YELLOW, "/home " + name, "&7Teleport to &e" + name));
			first = false;
		}
		p.sendSystemMessage(line);
	}
}
