/*
 * Registers the staff and moderation commands with Brigadier and carries out what each one does to
 * players. register builds each literal tree, gates it with a Perms predicate, and sends its
 * executes lambdas to private handlers. Those handlers act either on the sender or on a player
 * named in an argument. Per-player state such as god, vanish, freeze, mutes, warnings and
 * temporary bans is toggled or queried through Data, while flight, speed, health, gamemode and
 * inventory changes are applied straight to the ServerPlayer. Most handlers return 1 on success
 * and 0 when they refuse, after telling the sender why; warnings returns the warning count
 * instead. vanish, hideFrom and staffChat are public and take no command context, so they can be
 * called outside a command.
 */
package cc.elmeria.cmd;

import cc.elmeria.Data;
import cc.elmeria.Perms;
import cc.elmeria.Text;
import cc.elmeria.Tp;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.SuggestionProvider;

import java.util.List;
import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundPlayerInfoRemovePacket;
import net.minecraft.network.protocol.game.ClientboundPlayerInfoUpdatePacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;

/** Moderation & staff utilities: fly, god, gamemodes, bans, mutes, warnings, freeze, invsee, kick, staff chat, vanish. */
public final class Staff {

    /**
     * Suggestion provider for the string-typed player arguments of mute, unmute and tempban. It
     * offers only the names of players online at that moment, though those commands also accept
     * offline names that resolve can find.
     */
    private static final SuggestionProvider<CommandSourceStack> NAMES =
            (c, b) -> { c.getSource().getOnlinePlayerNames().forEach(b::suggest); return b.buildFuture(); };

    /**
     * The class has only static members, and the private constructor stops it from being
     * instantiated.
     */
    private Staff() {}

    /** Resolve a (possibly offline) player name to a UUID, saying so if they haven't joined. */
    private static UUID resolve(CommandContext<CommandSourceStack> ctx, String name) throws CommandSyntaxException {
        // An online player's UUID comes from the live player list first, and otherwise Data's name
        // lookup is used. When both fail, the sender is told here, so callers only need to return
        // 0 on null. The self call throws when the source is not a player.
        ServerPlayer online = ctx.getSource().getServer().getPlayerList().getPlayerByName(name);
        UUID uuid = online != null ? online.getUUID() : Data.getUuidByName(name);
        if (uuid == null) self(ctx).sendSystemMessage(Text.colorize("&cPlayer not found. They must have joined at least once."));
        return uuid;
    }

    /** Send a message to every staff member. */
    public static void staffChat(MinecraftServer server, ServerPlayer sender, String msg) {
        // msg is joined into the string before colorizing, so any & colour codes inside it take
        // effect as well.
        Component out = Text.colorize("&c[Staff] &f" + sender.getName().getString() + ": &f" + msg);
        // Every online player who passes Perms.staff receives the same component, including the
        // sender when they are staff.
        for (ServerPlayer p : server.getPlayerList().getPlayers()) if (Perms.staff(p)) p.sendSystemMessage(out);
    }

    /** Remove a player from one viewer's player list (used by vanish). */
    public static void hideFrom(ServerPlayer viewer, UUID hidden) {
        // Only this viewer's client gets the removal packet for that UUID. The server-side player
        // list is left unchanged.
        viewer.connection.send(new ClientboundPlayerInfoRemovePacket(List.of(hidden)));
    }

    /** Toggle vanish: hide from non-staff player lists and apply invisibility; show again and remove it when off. */
    public static void vanish(ServerPlayer player, boolean on) {
        // The loop covers every online player except the vanishing one, who never receives packets
        // about themselves.
        MinecraftServer server = Tp.server(player);
        for (ServerPlayer other : server.getPlayerList().getPlayers()) {
            if (other.getUUID().equals(player.getUUID())) continue;
            if (on) {
                // Staff viewers keep the vanished player in their list; only non-staff viewers get
                // the removal.
                if (!Perms.staff(other)) hideFrom(other, player.getUUID());
            } else {
                // On reveal, every other player, staff included, is sent a fresh player-info entry
                // built from the player's current state. This undoes any earlier hideFrom.
                other.connection.send(ClientboundPlayerInfoUpdatePacket.createPlayerInitializing(List.of(player)));
            }
        }
        // A duration of -1 is the game's infinite duration, and the two false flags make it
        // non-ambient with no particles. The effect therefore lasts until the removeEffect call on
        // the off path.
        if (on) player.addEffect(new MobEffectInstance(MobEffects.INVISIBILITY, -1, 0, false, false));
        else player.removeEffect(MobEffects.INVISIBILITY);
    }

    /**
     * Throws CommandSyntaxException when the source is not a player, such as the console, so any
     * command calling it rejects non-player sources at that point.
     */
    private static ServerPlayer self(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException { return ctx.getSource().getPlayerOrException(); }
    /**
     * Reads "player" as one online player entity. It only works in trees where "player" is an
     * EntityArgument; mute, unmute, tempban, unban and checkban declare "player" as a string and
     * read it with getString.
     */
    private static ServerPlayer arg(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException { return EntityArgument.getPlayer(ctx, "player"); }

    /**
     * Each builder returns an unregistered tree that is registered here. reg registers the four
     * gamemode shortcuts itself, so they are not wrapped in d.register.
     */
    public static void register(CommandDispatcher<CommandSourceStack> d) {
        d.register(fly());
        d.register(god());
        d.register(heal());
        d.register(feed());
        d.register(speed());
        d.register(vanish());
        reg(d, "gmc", GameType.CREATIVE);
        reg(d, "gms", GameType.SURVIVAL);
        reg(d, "gma", GameType.ADVENTURE);
        reg(d, "gmsp", GameType.SPECTATOR);
        d.register(gm());
        d.register(freeze());
        d.register(mute());
        d.register(unmute());
        d.register(warn());
        d.register(warnings());
        d.register(clearWarnings());
        d.register(tempban());
        d.register(unban());
        d.register(checkban());
        d.register(kick());
        d.register(invsee());
        d.register(clear());
        d.register(smite());
        d.register(repair());
        d.register(more());
    }

    // ---- flight & survival ----

    private static LiteralArgumentBuilder<CommandSourceStack> fly() {
        // With no argument, senders toggle their own flight. With a player argument, that player's
        // flight is toggled and only that player gets the message.
        return Commands.literal("fly").requires(Perms.STAFF)
                .executes(c -> fly(self(c)))
                .then(Commands.argument("player", EntityArgument.player()).executes(c -> fly(arg(c))));
    }

    private static int fly(ServerPlayer p) {
        // The new state is the inverse of the current mayFly, so repeated calls alternate between
        // on and off.
        boolean fly = !p.mayFly();
        p.getAbilities().mayfly = fly;
        if (!fly) p.getAbilities().flying = false; // stop flying when flight is revoked
        // Pushes the changed abilities to the client so it knows whether it may fly.
        p.onUpdateAbilities();
        p.sendSystemMessage(Text.colorize(fly ? "&aFlight enabled." : "&cFlight disabled."));
        return 1;
    }

    private static LiteralArgumentBuilder<CommandSourceStack> god() {
        return Commands.literal("god").requires(Perms.STAFF)
                .executes(c -> god(self(c)))
                .then(Commands.argument("player", EntityArgument.player()).executes(c -> god(arg(c))));
    }

    private static int god(ServerPlayer p) {
        // Data.toggleGod flips the stored flag and returns its new value, which chooses the
        // message.
        boolean g = Data.toggleGod(p.getUUID());
        p.sendSystemMessage(Text.colorize(g ? "&aGod mode enabled." : "&cGod mode disabled."));
        return 1;
    }

    /** Full heal: health, hunger, saturation, potion effects, air and fire. */
    private static LiteralArgumentBuilder<CommandSourceStack> heal() {
        return Commands.literal("heal").requires(Perms.STAFF)
                .executes(c -> heal(self(c)))
                .then(Commands.argument("player", EntityArgument.player()).executes(c -> heal(arg(c))));
    }

    private static int heal(ServerPlayer p) {
        // Health is set to the player's own maximum, so raised max-health attributes are filled
        // too. removeAllEffects also strips the invisibility that vanish applies, while the vanish
        // flag in Data is not changed here.
        p.setHealth(p.getMaxHealth());
        // 20 is a full food bar, and saturation is set to the same 20.
        p.getFoodData().setFoodLevel(20);
        p.getFoodData().setSaturation(20f);
        p.removeAllEffects();
        p.setAirSupply(p.getMaxAirSupply());
        p.clearFire();
        p.sendSystemMessage(Text.colorize("&aYou have been healed."));
        return 1;
    }

    /** Fill hunger and saturation. */
    private static LiteralArgumentBuilder<CommandSourceStack> feed() {
        return Commands.literal("feed").requires(Perms.STAFF)
                .executes(c -> feed(self(c)))
                .then(Commands.argument("player", EntityArgument.player()).executes(c -> feed(arg(c))));
    }

    private static int feed(ServerPlayer p) {
        p.getFoodData().setFoodLevel(20);
        p.getFoodData().setSaturation(20f);
        p.sendSystemMessage(Text.colorize("&aYou have been fed."));
        return 1;
    }

    /** Set walking and flying speed (1-10). */
    private static LiteralArgumentBuilder<CommandSourceStack> speed() {
        // Brigadier rejects values outside 1 to 10 before speed runs, so the multipliers never see
        // zero or negatives.
        return Commands.literal("speed").requires(Perms.STAFF)
                .then(Commands.argument("speed", IntegerArgumentType.integer(1, 10))
                        .executes(c -> speed(self(c), IntegerArgumentType.getInteger(c, "speed")))
                        .then(Commands.argument("player", EntityArgument.player())
                                .executes(c -> speed(arg(c), IntegerArgumentType.getInteger(c, "speed")))));
    }

    private static int speed(ServerPlayer p, int speed) {
        // Both speeds scale linearly. For example, speed 3 sets the movement base to 0.1 × 3 = 0.3
        // and the flying speed to 0.05 × 3 = 0.15. Setting the base value keeps modifiers such as
        // sprinting applied on top. When the attribute is absent, only the flying speed changes.
        AttributeInstance move = p.getAttribute(Attributes.MOVEMENT_SPEED);
        if (move != null) move.setBaseValue(0.1 * speed); // speed 1 gives the vanilla walking speed
        p.getAbilities().setFlyingSpeed(0.05f * speed);   // speed 1 gives the vanilla flying speed
        p.onUpdateAbilities();
        p.sendSystemMessage(Text.colorize("&aSpeed set to &e" + speed + "&a."));
        return 1;
    }

    private static LiteralArgumentBuilder<CommandSourceStack> vanish() {
        // Senders can only vanish themselves; there is no player argument.
        return Commands.literal("vanish").requires(Perms.STAFF)
                .executes(c -> {
                    ServerPlayer p = self(c);
                    // The stored flag is toggled first, and its new value decides whether vanish
                    // hides or reveals, keeping Data and the sent packets in step.
                    boolean on = Data.toggleVanish(p.getUUID());
                    vanish(p, on);
                    p.sendSystemMessage(Text.colorize(on ? "&aVanish enabled." : "&cVanish disabled."));
                    return 1;
                });
    }

    // ---- gamemodes ----

    private static void reg(CommandDispatcher<CommandSourceStack> d, String name, GameType mode) {
        // Each shortcut (gmc, gms, gma, gmsp) takes an optional target and goes straight to
        // setMode without gm's string parsing.
        d.register(Commands.literal(name).requires(Perms.STAFF)
                .executes(c -> setMode(self(c), mode))
                .then(Commands.argument("player", EntityArgument.player()).executes(c -> setMode(arg(c), mode))));
    }

    private static LiteralArgumentBuilder<CommandSourceStack> gm() {
        return Commands.literal("gm").requires(Perms.STAFF)
                .then(Commands.argument("mode", StringArgumentType.word())
                        .suggests((c, b) -> {
                            for (String m : new String[]{"survival", "creative", "adventure", "spectator"}) b.suggest(m);
                            return b.buildFuture();
                        })
                        .executes(c -> gm(self(c), self(c), StringArgumentType.getString(c, "mode")))
                        .then(Commands.argument("player", EntityArgument.player())
                                .executes(c -> gm(self(c), arg(c), StringArgumentType.getString(c, "mode")))));
    }

    private static int gm(ServerPlayer admin, ServerPlayer target, String modeStr) {
        // Lowercasing makes the match case-insensitive. For example, "SP" becomes "sp" and maps to
        // spectator, "3" also gives spectator, and "x" falls to null.
        GameType mode = switch (modeStr.toLowerCase()) {
            case "0", "s", "survival" -> GameType.SURVIVAL;
            case "1", "c", "creative" -> GameType.CREATIVE;
            case "2", "a", "adventure" -> GameType.ADVENTURE;
            case "3", "sp", "spectator" -> GameType.SPECTATOR;
            default -> null;
        };
        if (mode == null) {
            // The error goes to the sender, and the target's mode is left unchanged.
            admin.sendSystemMessage(Text.colorize("&cInvalid gamemode. Use survival, creative, adventure or spectator."));
            return 0;
        }
        return setMode(target, mode);
    }

    private static int setMode(ServerPlayer p, GameType mode) {
        p.setGameMode(mode);
        // The confirmation goes to the target and shows the mode's own name, such as "creative".
        p.sendSystemMessage(Text.colorize("&aGamemode set to &e" + mode.getName() + "&a."));
        return 1;
    }

    // ---- moderation ----

    private static LiteralArgumentBuilder<CommandSourceStack> freeze() {
        return Commands.literal("freeze").requires(Perms.STAFF)
                .then(Commands.argument("player", EntityArgument.player()).executes(c -> {
                    // A target is required. Running the command again on the same player reverses
                    // the freeze.
                    ServerPlayer admin = self(c), target = arg(c);
                    // Data.toggleFreeze gets the UUID together with the target's current position
                    // from Tp.pos, and returns the new frozen state. That state picks the messages
                    // for both target and sender.
                    boolean frozen = Data.toggleFreeze(target.getUUID(), Tp.pos(target));
                    target.sendSystemMessage(Text.colorize(frozen ? "&cYou have been frozen." : "&aYou have been unfrozen."));
                    admin.sendSystemMessage(Text.colorize(frozen ? "&eFroze &b" + target.getName().getString() + "&e." : "&aUnfroze &b" + target.getName().getString() + "&a."));
                    return 1;
                }));
    }

    /** Mute a player (online or offline). Duration is optional; omit for a permanent mute. */
    private static LiteralArgumentBuilder<CommandSourceStack> mute() {
        // With only a player name, the mute is permanent; adding a duration makes it timed. A
        // reason can only follow a duration.
        return Commands.literal("mute").requires(Perms.STAFF)
                .then(Commands.argument("player", StringArgumentType.word()).suggests(NAMES)
                        .executes(c -> mute(c, null, null))
                        .then(Commands.argument("duration", StringArgumentType.word())
                                .executes(c -> mute(c, StringArgumentType.getString(c, "duration"), null))
                                .then(Commands.argument("reason", StringArgumentType.greedyString())
                                        .executes(c -> mute(c, StringArgumentType.getString(c, "duration"),
                                                StringArgumentType.getString(c, "reason"))))));
    }

    private static int mute(CommandContext<CommandSourceStack> ctx, String durStr, String reason) throws CommandSyntaxException {
        ServerPlayer admin = self(ctx);
        String name = StringArgumentType.getString(ctx, "player");
        UUID uuid = resolve(ctx, name);
        if (uuid == null) return 0;
        // The online lookup happens after resolve, so an offline target leaves this null while the
        // mute still goes ahead.
        ServerPlayer target = ctx.getSource().getServer().getPlayerList().getPlayer(uuid);
        // The staff check only applies to online targets, since Perms.staff takes a ServerPlayer.
        if (target != null && Perms.staff(target)) {
            admin.sendSystemMessage(Text.colorize("&cYou can't mute staff members."));
            return 0;
        }
        // 0 stands for a permanent mute, and a duration is only parsed when one was typed.
        long duration = 0;
        if (durStr != null) {
            duration = Text.parseDuration(durStr);
            // A non-positive parse result is refused, so a typed duration that fails to parse
            // never becomes a permanent mute.
            if (duration <= 0) {
                admin.sendSystemMessage(Text.colorize("&cInvalid duration. Use format: 1d2h30m"));
                return 0;
            }
        }
        // The stored value is an absolute end time in epoch milliseconds, or 0 for permanent. For
        // example, if parseDuration yields 90000, the end time is now plus 90000.
        Data.mute(uuid, duration > 0 ? System.currentTimeMillis() + duration : 0);
        String time = duration > 0 ? Text.duration(duration) : "permanent";
        // The reason goes on its own line in the target's notice only; the sender's confirmation
        // leaves it out.
        String why = reason == null ? "" : "\n&fReason: &e" + reason;
        // An offline target gets no notice; the mute is only recorded.
        if (target != null) target.sendSystemMessage(Text.colorize("&cYou have been muted. &fTime: &e" + time + why));
        admin.sendSystemMessage(Text.colorize("&eMuted &b" + name + " &e(&a" + time + "&e)."));
        return 1;
    }

    /** Unmute an online or offline player by name. */
    private static LiteralArgumentBuilder<CommandSourceStack> unmute() {
        return Commands.literal("unmute").requires(Perms.STAFF)
                .then(Commands.argument("player", StringArgumentType.word()).suggests(NAMES)
                        .executes(c -> {
                            ServerPlayer admin = self(c);
                            String name = StringArgumentType.getString(c, "player");
                            UUID uuid = resolve(c, name);
                            if (uuid == null) return 0;
                            // Data.unmute returns false when no mute is recorded, which gives the
                            // "not muted" reply and a result of 0.
                            if (!Data.unmute(uuid)) {
                                admin.sendSystemMessage(Text.colorize("&b" + name + " &cis not muted."));
                                return 0;
                            }
                            ServerPlayer target = c.getSource().getServer().getPlayerList().getPlayer(uuid);
                            // Only an online target is told; the sender is confirmed either way.
                            if (target != null) target.sendSystemMessage(Text.colorize("&aYou have been unmuted."));
                            admin.sendSystemMessage(Text.colorize("&aUnmuted &b" + name + "&a."));
                            return 1;
                        }));
    }

    private static LiteralArgumentBuilder<CommandSourceStack> warn() {
        return Commands.literal("warn").requires(Perms.STAFF)
                .then(Commands.argument("player", EntityArgument.player())
                        .then(Commands.argument("reason", StringArgumentType.greedyString()).executes(c -> {
                            ServerPlayer admin = self(c), target = arg(c);
                            String reason = StringArgumentType.getString(c, "reason");
                            Data.addWarning(target.getUUID(), reason);
                            // The count is read after adding, so it includes the new warning: a
                            // player's third warning reports "3 total".
                            int count = Data.getWarnings(target.getUUID()).size();
                            target.sendSystemMessage(Text.colorize("&cYou have been warned: &f" + reason));
                            admin.sendSystemMessage(Text.colorize("&eWarned &b" + target.getName().getString() + " &e(&c" + count + " total&e)."));
                            return 1;
                        })));
    }

    private static LiteralArgumentBuilder<CommandSourceStack> warnings() {
        return Commands.literal("warnings").requires(Perms.STAFF)
                .then(Commands.argument("player", EntityArgument.player()).executes(c -> {
                    ServerPlayer admin = self(c), target = arg(c);
                    List<String> warnings = Data.getWarnings(target.getUUID());
                    // A player with no warnings gets a short reply and the command result is 0.
                    if (warnings.isEmpty()) {
                        admin.sendSystemMessage(Text.colorize("&b" + target.getName().getString() + " &ahas no warnings."));
                        return 0;
                    }
                    admin.sendSystemMessage(Text.head("&6Warnings &7- &b" + target.getName().getString() + " &8(&e" + warnings.size() + "&8)"));
                    for (int i = 0; i < warnings.size(); i++) {
                        String entry = warnings.get(i);
                        // Each entry is read as an epoch-millisecond time, a colon, then the
                        // reason. Only the first colon splits, so "5000:spam: again" gives time
                        // 5000 and reason "spam: again".
                        int sep = entry.indexOf(':');
                        long time = Long.parseLong(entry.substring(0, sep));
                        String reason = entry.substring(sep + 1);
                        // Entries are numbered from 1 and show how long ago each was given, as now
                        // minus the stored time.
                        admin.sendSystemMessage(Text.colorize("&e" + (i + 1) + ". &f" + reason + " &7(" + Text.duration(System.currentTimeMillis() - time) + " ago)"));
                    }
                    // The warning count becomes the command's result.
                    return warnings.size();
                }));
    }

    private static LiteralArgumentBuilder<CommandSourceStack> clearWarnings() {
        return Commands.literal("clearwarnings").requires(Perms.STAFF)
                .then(Commands.argument("player", EntityArgument.player()).executes(c -> {
                    ServerPlayer target = arg(c);
                    // Warnings are cleared and success is reported whether or not the player had
                    // any.
                    Data.clearWarnings(target.getUUID());
                    self(c).sendSystemMessage(Text.colorize("&aCleared all warnings for &b" + target.getName().getString() + "&a."));
                    return 1;
                }));
    }

    /** Temporarily ban an online or offline player by name. */
    private static LiteralArgumentBuilder<CommandSourceStack> tempban() {
        // A duration is required for a temp ban, and a missing reason becomes "No reason".
        return Commands.literal("tempban").requires(Perms.STAFF)
                .then(Commands.argument("player", StringArgumentType.word()).suggests(NAMES)
                        .then(Commands.argument("duration", StringArgumentType.word())
                                .executes(c -> tempban(c, "No reason"))
                                .then(Commands.argument("reason", StringArgumentType.greedyString())
                                        .executes(c -> tempban(c, StringArgumentType.getString(c, "reason"))))));
    }

    private static int tempban(CommandContext<CommandSourceStack> ctx, String reason) throws CommandSyntaxException {
        ServerPlayer admin = self(ctx);
        String name = StringArgumentType.getString(ctx, "player");
        UUID uuid = resolve(ctx, name);
        if (uuid == null) return 0;
        String durStr = StringArgumentType.getString(ctx, "duration");
        // The duration is checked after the name resolves and before the staff check, so a bad
        // duration is reported even for staff targets.
        long duration = Text.parseDuration(durStr);
        if (duration <= 0) {
            admin.sendSystemMessage(Text.colorize("&cInvalid duration. Use format: 1d2h30m"));
            return 0;
        }
        ServerPlayer target = ctx.getSource().getServer().getPlayerList().getPlayer(uuid);
        if (target != null && Perms.staff(target)) {
            admin.sendSystemMessage(Text.colorize("&cYou can't ban staff members."));
            return 0;
        }
        // The ban is stored as an absolute end time with its reason; checkban and unban read it
        // back through Data.
        Data.addTempBan(uuid, System.currentTimeMillis() + duration, reason);
        if (target != null) {
            // An online target is disconnected with the full ban length, not the time remaining.
            // An offline target only gets the record.
            target.connection.disconnect(Text.colorize("&cYou have been temporarily banned!\n&fReason: &e" + reason + "\n&fDuration: &e" + Text.duration(duration)));
        }
        admin.sendSystemMessage(Text.colorize("&eBanned &b" + name + " &efor &a" + Text.duration(duration) + "&e."));
        return 1;
    }

    private static LiteralArgumentBuilder<CommandSourceStack> unban() {
        return Commands.literal("unban").requires(Perms.STAFF)
                .then(Commands.argument("player", StringArgumentType.word()).executes(c -> {
                    ServerPlayer admin = self(c);
                    String name = StringArgumentType.getString(c, "player");
                    // Unlike resolve, this lookup goes only through Data's name index, and it
                    // reports a missing player itself.
                    UUID uuid = Data.getUuidByName(name);
                    if (uuid == null) {
                        admin.sendSystemMessage(Text.colorize("&cPlayer not found."));
                        return 0;
                    }
                    // Only players Data reports as temp-banned can be unbanned; otherwise the
                    // command returns 0.
                    if (!Data.isTempBanned(uuid)) {
                        admin.sendSystemMessage(Text.colorize("&cPlayer is not banned."));
                        return 0;
                    }
                    Data.removeTempBan(uuid);
                    admin.sendSystemMessage(Text.colorize("&aUnbanned &b" + name + "&a."));
                    return 1;
                }));
    }

    private static LiteralArgumentBuilder<CommandSourceStack> checkban() {
        return Commands.literal("checkban").requires(Perms.STAFF)
                .then(Commands.argument("player", StringArgumentType.word()).executes(c -> {
                    ServerPlayer admin = self(c);
                    String name = StringArgumentType.getString(c, "player");
                    UUID uuid = Data.getUuidByName(name);
                    if (uuid == null) {
                        admin.sendSystemMessage(Text.colorize("&cPlayer not found."));
                        return 0;
                    }
                    if (!Data.isTempBanned(uuid)) {
                        admin.sendSystemMessage(Text.colorize("&b" + name + " &ais not banned."));
                        return 0;
                    }
                    // Time left is the stored end minus now. For example, an end time 90000 after
                    // now shows as Text.duration(90000).
                    long remaining = Data.getBanEnd(uuid) - System.currentTimeMillis();
                    // A record whose end time has passed is deleted here and reported as expired,
                    // instead of being shown with a negative time.
                    if (remaining <= 0) {
                        Data.removeTempBan(uuid);
                        admin.sendSystemMessage(Text.colorize("&b" + name + " &aban has expired."));
                        return 0;
                    }
                    admin.sendSystemMessage(Text.colorize("&b" + name + " &eis banned for &a" + Text.duration(remaining) + "&e."));
                    admin.sendSystemMessage(Text.colorize("&eReason: &f" + Data.getBanReason(uuid)));
                    return 1;
                }));
    }

    // ---- kick & invsee ----

    private static LiteralArgumentBuilder<CommandSourceStack> kick() {
        // kick is gated by Perms.ADMIN, not Perms.STAFF. Without a reason, the fixed operator
        // message is used.
        return Commands.literal("kick").requires(Perms.ADMIN)
                .then(Commands.argument("player", EntityArgument.player())
                        .executes(c -> kick(c, "Kicked by an operator"))
                        .then(Commands.argument("reason", StringArgumentType.greedyString())
                                .executes(c -> kick(c, StringArgumentType.getString(c, "reason")))));
    }

    private static int kick(CommandContext<CommandSourceStack> ctx, String reason) throws CommandSyntaxException {
        ServerPlayer admin = self(ctx), target = arg(ctx);
        // Targets who pass Perms.admin cannot be kicked; the sender is told and nothing else
        // happens.
        if (Perms.admin(target)) { admin.sendSystemMessage(Text.colorize("&cYou can't kick that player.")); return 0; }
        target.connection.disconnect(Text.colorize("&cYou have been kicked!\n&fReason: &e" + reason));
        admin.sendSystemMessage(Text.colorize("&eKicked &b" + target.getName().getString() + " &efor: &f" + reason));
        return 1;
    }

    private static LiteralArgumentBuilder<CommandSourceStack> invsee() {
        return Commands.literal("invsee").requires(Perms.STAFF)
                .then(Commands.argument("player", EntityArgument.player()).executes(c -> {
                    ServerPlayer admin = self(c), target = arg(c);
                    // The size is captured once when the command runs, and the overrides below
                    // compare slot indices against it.
                    int size = target.getInventory().getContainerSize();
                    // 45-slot view backed by the target's inventory; slots past its size read empty and ignore writes.
                    Container linked = new SimpleContainer(45) {
                        @Override public ItemStack getItem(int i) { return i < size ? target.getInventory().getItem(i) : ItemStack.EMPTY; }
                        @Override public ItemStack removeItem(int i, int n) { return i < size ? target.getInventory().removeItem(i, n) : ItemStack.EMPTY; }
                        @Override public ItemStack removeItemNoUpdate(int i) { return i < size ? target.getInventory().removeItemNoUpdate(i) : ItemStack.EMPTY; }
                        @Override public void setItem(int i, ItemStack s) { if (i < size) target.getInventory().setItem(i, s); }
                        @Override public void setChanged() { target.getInventory().setChanged(); }
                        // The view stays open whoever the viewer is and however far they are from
                        // the target, until the target leaves.
                        @Override public boolean stillValid(Player p) { return !target.hasDisconnected(); }
                    };
                    // GENERIC_9x5 with 5 rows gives 45 slots, matching SimpleContainer(45). Each
                    // menu slot index therefore maps to the same index in the target's inventory.
                    admin.openMenu(new SimpleMenuProvider((id, inv, p) -> new ChestMenu(MenuType.GENERIC_9x5, id, inv, linked, 5),
                            Component.literal(target.getName().getString() + "'s Inventory")));
                    return 1;
                }));
    }

    private static LiteralArgumentBuilder<CommandSourceStack> clear() {
        return Commands.literal("ci").requires(Perms.STAFF)
                .executes(c -> clear(self(c)))
                .then(Commands.argument("player", EntityArgument.player()).executes(c -> clear(arg(c))));
    }

    private static int clear(ServerPlayer p) {
        // clearContent empties the whole player inventory, not just the slot in hand.
        p.getInventory().clearContent();
        p.sendSystemMessage(Text.colorize("&aInventory cleared."));
        return 1;
    }

    private static LiteralArgumentBuilder<CommandSourceStack> smite() {
        return Commands.literal("smite").requires(Perms.STAFF)
                .then(Commands.argument("player", EntityArgument.player()).executes(c -> {
                    ServerPlayer target = arg(c);
                    // A real lightning bolt entity is spawned at the target's block position in
                    // the target's level, so it acts like any other bolt there.
                    EntityTypes.LIGHTNING_BOLT.spawn(target.level(), target.blockPosition(), EntitySpawnReason.COMMAND);
                    self(c).sendSystemMessage(Text.colorize("&eSmited &b" + target.getName().getString() + "&e."));
                    return 1;
                }));
    }

    private static LiteralArgumentBuilder<CommandSourceStack> repair() {
        return Commands.literal("repair").requires(Perms.STAFF).executes(c -> {
            ServerPlayer p = self(c);
            // Only the main-hand stack is looked at; the offhand is ignored.
            ItemStack stack = p.getMainHandItem();
            if (stack.isEmpty()) {
                p.sendSystemMessage(Text.colorize("&cHold an item to repair."));
                return 0;
            }
            // Items that cannot take damage, or are already at full durability, are refused with a
            // result of 0.
            if (!stack.isDamageableItem() || stack.getDamageValue() == 0) {
                p.sendSystemMessage(Text.colorize("&cThat item doesn't need repairing."));
                return 0;
            }
            // Damage 0 means full durability, and the stack is changed in place in the player's
            // hand.
            stack.setDamageValue(0);
            p.sendSystemMessage(Text.colorize("&aItem repaired."));
            return 1;
        });
    }

    private static LiteralArgumentBuilder<CommandSourceStack> more() {
        return Commands.literal("more").requires(Perms.STAFF).executes(c -> {
            ServerPlayer p = self(c);
            ItemStack stack = p.getMainHandItem();
            if (stack.isEmpty()) {
                p.sendSystemMessage(Text.colorize("&cHold an item first."));
                return 0;
            }
            // The count jumps to the item's own maximum. For example, 5 of an item that stacks to
            // 64 becomes 64, while an item with a maximum of 1 stays at 1.
            stack.setCount(stack.getMaxStackSize());
            p.inventoryMenu.broadcastChanges(); // resync the count
            p.sendSystemMessage(Text.colorize("&aStack filled."));
            return 1;
        });
    }
}
