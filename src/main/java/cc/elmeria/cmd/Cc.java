/*
 * Registers /elmeria and /cc as the same command tree for staff, with the root reporting the
 * version. Owner-only subcommands reload the config or all data files, save, and view or change
 * settings. Settings are read and written through Data by key, and a successful set re-reads the
 * stored value before echoing it. line builds a clickable entry for one setting; list sends one
 * entry per key under a heading.
 */
package cc.elmeria.cmd;

import cc.elmeria.ElmeRia;
import cc.elmeria.Data;
import cc.elmeria.Perms;
import cc.elmeria.Text;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.suggestion.SuggestionProvider;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

public final class Cc {
	private Cc() {}

	// Suggests the setting names for /cc config
	private static final SuggestionProvider<CommandSourceStack> SUGGEST = (c, b) -> {
		// Keys come straight from Data, so suggestions match whatever settings Data reports.
		for (String k : Data.configKeys()) b.suggest(k);
		return b.buildFuture();
	};

	public static void register(CommandDispatcher<CommandSourceStack> d) {
		// Each alias gets its own full registration of the identical tree, so both names accept
		// every subcommand.
		for (String alias : new String[]{"elmeria", "cc"}) {
			d.register(Commands.literal(alias)
				.requires(Perms.STAFF)
				.executes(ctx -> {
					// getPlayerOrException throws when the source is not a player, such as the
					// console, so these commands fail there even though the staff check passes.
					ctx.getSource().getPlayerOrException().sendSystemMessage(
							Text.colorize("&6ElmeRia &ev" + ElmeRia.version()));
					return 1;
				})

				.then(Commands.literal("reload")
					.requires(Perms.OWNER)
					.executes(ctx -> {
						// Only the settings are reread here; the nested data literal is what
						// reloads every data file.
						Data.reloadConfig();
						ctx.getSource().getPlayerOrException().sendSystemMessage(
								Text.colorize("&aConfig reloaded from file. &7(&e/cc reload data &7for homes, warps and regions)"));
						return 1;
					})
					// Reloads all data files from disk
					.then(Commands.literal("data")
						.executes(ctx -> {
							Data.load();
							ServerPlayer p = ctx.getSource().getPlayerOrException();
							p.sendSystemMessage(Text.colorize("&aAll data files reloaded from disk."));
							p.sendSystemMessage(Text.colorize("&7Toggles like god mode and vanish are back to their last saved state."));
							return 1;
						})
					)
				)

				// Writes data to disk now
				.then(Commands.literal("save")
					.requires(Perms.OWNER)
					.executes(ctx -> {
						Data.save();
						ctx.getSource().getPlayerOrException().sendSystemMessage(Text.colorize("&aData saved."));
						return 1;
					})
				)

				.then(Commands.literal("config")
					.requires(Perms.OWNER)
					.executes(ctx -> {
						list(ctx.getSource().getPlayerOrException());
						return 1;
					})
					.then(Commands.argument("setting", StringArgumentType.word()).suggests(SUGGEST)
						.executes(ctx -> {
							ServerPlayer player = ctx.getSource().getPlayerOrException();
							String key = StringArgumentType.getString(ctx, "setting");
							// A null value means there is no such key; returning 0 reports that
							// the command did nothing.
							String val = Data.getConfigValue(key);
							if (val == null) {
								player.sendSystemMessage(Text.colorize(
										"&cNo setting called &e" + key + "&c. Use &a/cc config &cto see them all."));
								return 0;
							}
							player.sendSystemMessage(line(key, val));
							player.sendSystemMessage(Text.colorize("&7" + Data.describeConfig(key)));
							return 1;
						})
						.then(Commands.argument("value", StringArgumentType.greedyString())
							.executes(ctx -> {
								ServerPlayer player = ctx.getSource().getPlayerOrException();
								String key = StringArgumentType.getString(ctx, "setting");
								// Returns null on success, or a message saying why the value was
								// rejected, which is shown in red as is.
								String err = Data.setConfigValue(key,
										StringArgumentType.getString(ctx, "value"));
								if (err != null) {
									player.sendSystemMessage(Text.colorize("&c" + err));
									return 0;
								}
								player.sendSystemMessage(
										Component.empty().append(Text.colorize("&aSet &e" + key + " &ato "))
												.append(value(key, Data.getConfigValue(key))));
								return 1;
							})
						)
					)
				)
			);
		}
	}

	// Missing or empty values show as (off)
	private static String shown(String value) {
		// For example, null and "" both give (off), while "5" stays 5.
		return value == null || value.isEmpty() ? "(off)" : value;
	}

	// Join message settings are shown as plain white text, so their colour codes stay visible
	private static boolean isText(String key) {
		return key.equals("joinMessage") || key.equals("firstJoinMessage");
	}

	private static Component value(String key, String v) {
		// For joinMessage "&aHi" the characters &aHi appear as typed; any other key's value gets a
		// &f prefix and goes through colorize.
		return isText(key)
				? Component.literal(shown(v)).withStyle(ChatFormatting.WHITE)
				: Text.colorize("&f" + shown(v));
	}

	// Clicking the name puts the edit command with the current value into chat
	private static Component line(String key, String val) {
		return Component.empty()
				.append(Text.colorize("&8- "))
				.append(Text.suggest(key, ChatFormatting.YELLOW, "/cc config " + key + " " + val,
						"&7" + Data.describeConfig(key) + "\n&8Click to edit"))
				.append(Text.colorize("&8: "))
				.append(value(key, val));
	}

	private static void list(ServerPlayer player) {
		player.sendSystemMessage(Text.head("&6Settings"));
		for (String key : Data.configKeys()) {
			player.sendSystemMessage(line(key, Data.getConfigValue(key)));
		}
		player.sendSystemMessage(Text.colorize("&7Click a name to edit, or use &a/cc config <setting> <value>"));
	}
}
