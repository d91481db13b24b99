/*
 * Registers the staff-only /region command tree for defining, inspecting and editing protected
 * cuboid regions. A region is built from two corners kept per player in pos1 and pos2, and
 * selection turns them into a sorted box. Each subcommand resolves the player with self,
 * lowercases the region id with name and looks the region up through find, returning 0 if it is
 * missing. It then changes fields on the shared RData object and most paths call Data.saveRegions.
 * showFlags prints each flag as a clickable toggle that re-runs /region flag, so the chat view and
 * the set-flag handler form a loop.
 */
package cc.elmeria.cmd;

import cc.elmeria.Data;
import cc.elmeria.Data.RData;
import cc.elmeria.Perms;
import cc.elmeria.Text;
import cc.elmeria.Tp;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.SuggestionProvider;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.levelgen.Heightmap;

import static net.minecraft.commands.Commands.argument;
import static net.minecraft.commands.Commands.literal;

/** /region — protected areas selected with a wand and controlled by per-region flags. */
public final class Region {
    /**
     * Holds only static state and command handlers, so it is never instantiated.
     */
    private Region() {}

    /** All protection flags (true = deny). */
    public static final List<String> FLAGS = List.of(
            "break", "place", "interact", "pvp", "mob-damage", "explosions",
            "notify", "drop-item", "pickup-item", "hunger", "fall-damage",
            "entry", "exit", "damage", "container", "heal", "mob-spawning");

    /** Positions picked with the wooden-axe wand. */
    public static final Map<UUID, int[]> pos1 = new ConcurrentHashMap<>(); // [x,y,z,dim]
    /**
     * Second corner per player, with the same [x,y,z,dim] layout as pos1; selection needs both
     * maps to hold an entry for the player, with equal dim values at index 3.
     */
    public static final Map<UUID, int[]> pos2 = new ConcurrentHashMap<>();

    /**
     * getPlayerOrException throws CommandSyntaxException when the source is not a player, so every
     * subcommand that calls this fails for console or command-block sources.
     */
    private static ServerPlayer self(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        return ctx.getSource().getPlayerOrException();
    }
    private static String name(CommandContext<CommandSourceStack> ctx) {
        // Lowercasing makes region ids case-insensitive, so "Spawn" and "spawn" address the same
        // stored region.
        return StringArgumentType.getString(ctx, "name").toLowerCase();
    }
    /**
     * Sends the not-found message itself, so callers only need to return 0 when this yields null.
     */
    private static RData find(ServerPlayer p, String id) {
        RData r = Data.getRegion(id);
        if (r == null) p.sendSystemMessage(Text.colorize("&cRegion not found."));
        return r;
    }
    /** Builds pos1/pos2 into a normalized region box (null + message if incomplete). */
    private static int[][] selection(ServerPlayer p) {
        int[] a = pos1.get(p.getUUID()), b = pos2.get(p.getUUID());
        // Both corners must exist for this player; the message is sent here and null tells the
        // caller to abort.
        if (a == null || b == null) { p.sendSystemMessage(Text.colorize("&cSelect both positions with the wand first.")); return null; }
        // Index 3 holds the dimension id, so corners picked in different worlds are rejected.
        if (a[3] != b[3]) { p.sendSystemMessage(Text.colorize("&cBoth positions must be in the same dimension.")); return null; }
        // The Y bounds are sorted separately so they can be replaced below without touching X and
        // Z.
        int y1 = Math.min(a[1], b[1]), y2 = Math.max(a[1], b[1]);
        // With full-height claims enabled, the picked Y values are ignored and the box spans the
        // dimension's whole build height.
        if (Data.isClaimFullHeight()) {
            ServerLevel lvl = Tp.levelFor(Tp.server(p), a[3]);
            y1 = lvl.getMinY(); y2 = lvl.getMaxY();
        }
        // The result holds the min corner, the max corner and a one-element dim array. For
        // example, a=(10,64,-5,0) and b=(2,70,3,0) give {{2,64,-5},{10,70,3},{0}}, so pos1 always
        // holds the smaller coordinates.
        return new int[][]{
                { Math.min(a[0], b[0]), y1, Math.min(a[2], b[2]) },
                { Math.max(a[0], b[0]), y2, Math.max(a[2], b[2]) }, { a[3] } };
    }

    /**
     * Prints one line per entry in FLAGS. Each line's button shows the current state and runs
     * "/region flag <id> <flag> <next>". That command goes to the value handler, so clicking
     * [DENY] sends "allow" and flips the flag.
     */
    private static void showFlags(ServerPlayer p, String id, RData r) {
        p.sendSystemMessage(Text.head("&6Flags &7- &e" + id));
        for (String f : FLAGS) {
            boolean deny = r.denies(f);
            // The click target is always the opposite of the current state, so a deny flag offers
            // "allow" and an allow flag offers "deny".
            String next = deny ? "allow" : "deny";
            MutableComponent line = Component.literal("  ");
            line.append(Component.literal(f).withStyle(ChatFormatting.YELLOW));
            line.append(Component.literal(": "));
            line.append(Text.run(deny ? "[DENY]" : "[ALLOW]", deny ? ChatFormatting.RED : ChatFormatting.GREEN,
                    "/region flag " + id + " " + f + " " + next, "&7Click to " + next));
            p.sendSystemMessage(line);
        }
    }

    /**
     * enter picks greeting or farewell. A null text clears the message; that happens when the
     * greeting or farewell literal is run without trailing text.
     */
    private static int setMsg(CommandContext<CommandSourceStack> ctx, boolean enter, String text) throws CommandSyntaxException {
        ServerPlayer p = self(ctx);
        String id = name(ctx);
        RData r = find(p, id);
        if (r == null) return 0;
        // Only one of the two message fields is touched, so setting a greeting leaves an existing
        // farewell in place.
        if (enter) r.greeting = text; else r.farewell = text;
        Data.saveRegions();
        String what = enter ? "Greeting" : "Farewell";
        // The confirmation wording follows whether the message was cleared or set.
        p.sendSystemMessage(Text.colorize(text == null
                ? "&a" + what + " for '&e" + id + "&a' cleared."
                : "&a" + what + " for '&e" + id + "&a' set: &r" + text));
        return 1;
    }

    /**
     * Offers every currently stored region id as a completion for the name arguments.
     */
    private static final SuggestionProvider<CommandSourceStack> SUGGEST =
            (ctx, b) -> { Data.getRegions().keySet().forEach(b::suggest); return b.buildFuture(); };
    /**
     * Completion for the flag argument comes from the same FLAGS list that the value handler
     * checks against.
     */
    private static final SuggestionProvider<CommandSourceStack> FLAG_SUGGEST =
            (ctx, b) -> { FLAGS.forEach(b::suggest); return b.buildFuture(); };

    public static void register(CommandDispatcher<CommandSourceStack> d) {
        // Perms.STAFF gates the root literal, so every subcommand below needs it.
        d.register(literal("region").requires(Perms.STAFF)
                // selection wand
                .then(literal("wand").executes(ctx -> {
                    ServerPlayer p = self(ctx);
                    ItemStack wand = new ItemStack(Items.WOODEN_AXE);
                    // The wand is a plain wooden axe marked only by its custom name.
                    wand.set(DataComponents.CUSTOM_NAME, Text.colorize("&6Region Wand"));
                    p.getInventory().add(wand);
                    p.sendSystemMessage(Text.colorize("&aRegion wand given. Left click = pos1, Right click = pos2."));
                    return 1;
                }))
                // create / delete
                .then(literal("create").then(argument("name", StringArgumentType.word()).executes(ctx -> {
                    ServerPlayer p = self(ctx);
                    String id = name(ctx);
                    // Duplicate names are checked before the selection is read, so an existing id
                    // fails even when no corners are set.
                    if (Data.getRegion(id) != null) {
                        p.sendSystemMessage(Text.colorize("&cRegion '&e" + id + "&c' already exists."));
                        return 0;
                    }
                    int[][] sel = selection(p);
                    if (sel == null) return 0;
                    RData r = new RData();
                    // The box comes straight from selection, so pos1 is the min corner and pos2
                    // the max.
                    r.pos1 = sel[0]; r.pos2 = sel[1]; r.dim = sel[2][0];
                    r.priority = 0;
                    r.flags = new ConcurrentHashMap<>();
                    // A new region starts with seven flags set to deny. The other entries in FLAGS
                    // are left out of the map.
                    for (String f : new String[]{"break", "place", "interact", "pvp", "mob-damage", "explosions", "notify"})
                        r.flags.put(f, true);
                    // Members are kept in a concurrent set of UUID strings.
                    r.members = ConcurrentHashMap.newKeySet();
                    Data.setRegion(id, r);
                    p.sendSystemMessage(Text.colorize("&aRegion '&e" + id + "&a' created. (&b" + r.volume() + " blocks&a)"));
                    return 1;
                })))
                .then(literal("delete").then(argument("name", StringArgumentType.word()).suggests(SUGGEST).executes(ctx -> {
                    String id = name(ctx);
                    // delRegion reports whether a region with that id existed; false yields the
                    // not-found reply.
                    if (!Data.delRegion(id)) { self(ctx).sendSystemMessage(Text.colorize("&cRegion not found.")); return 0; }
                    self(ctx).sendSystemMessage(Text.colorize("&aRegion '&e" + id + "&a' deleted."));
                    return 1;
                })))
                // listing / info
                .then(literal("list").executes(ctx -> {
                    ServerPlayer p = self(ctx);
                    Map<String, RData> regions = Data.getRegions();
                    // The command result is 0 when there are no regions and otherwise the region
                    // count.
                    if (regions.isEmpty()) { p.sendSystemMessage(Text.colorize("&eNo regions defined.")); return 0; }
                    p.sendSystemMessage(Text.head("&6Regions &8(&e" + regions.size() + "&8)"));
                    regions.forEach((id, r) -> {
                        MutableComponent line = Component.literal("  ");
                        // Each id is clickable and runs /region info for that region.
                        line.append(Text.run(id, ChatFormatting.YELLOW, "/region info " + id, "&7Click for details"));
                        line.append(Text.colorize(" &7[" + Tp.dimName(r.dim) + "] &8p:" + r.priority));
                        p.sendSystemMessage(line);
                    });
                    return regions.size();
                }))
                .then(literal("info").then(argument("name", StringArgumentType.word()).suggests(SUGGEST).executes(ctx -> {
                    ServerPlayer p = self(ctx);
                    String id = name(ctx);
                    RData r = find(p, id);
                    if (r == null) return 0;
                    p.sendSystemMessage(Text.head("&6Region &7- &e" + id));
                    p.sendSystemMessage(Text.colorize("  &7World: &f" + Tp.dimName(r.dim)
                            + "  &7Priority: &f" + r.priority + "  &7Size: &f" + r.volume() + " blocks"));
                    // Corners are printed as stored, which after create or redefine means min
                    // corner first.
                    p.sendSystemMessage(Text.colorize("  &7Pos1: &b(" + r.pos1[0] + ", " + r.pos1[1] + ", " + r.pos1[2]
                            + ")  &7Pos2: &b(" + r.pos2[0] + ", " + r.pos2[1] + ", " + r.pos2[2] + ")"));
                    showFlags(p, id, r);
                    // Members are printed as raw UUID strings, not player names.
                    if (r.members != null && !r.members.isEmpty())
                        p.sendSystemMessage(Text.colorize("&7Members: &f" + String.join(", ", r.members)));
                    return 1;
                })))
                // flags
                .then(literal("flag").executes(ctx -> {
                    // The bare form uses the region at the player's block position and dimension,
                    // as resolved by Data.regionAt.
                    ServerPlayer p = self(ctx);
                    BlockPos bp = p.blockPosition();
                    Map.Entry<String, RData> here = Data.regionAt(bp.getX(), bp.getY(), bp.getZ(), Tp.dimOf(p));
                    if (here == null) { p.sendSystemMessage(Text.colorize("&cYou are not standing in any region.")); return 0; }
                    showFlags(p, here.getKey(), here.getValue());
                    return 1;
                }).then(argument("name", StringArgumentType.word()).suggests(SUGGEST).executes(ctx -> {
                    ServerPlayer p = self(ctx);
                    RData r = find(p, name(ctx));
                    if (r == null) return 0;
                    // The lowercased id is shown, so a flag view for "Spawn" lists "spawn".
                    showFlags(p, name(ctx), r);
                    return 1;
                }).then(argument("flag", StringArgumentType.word()).suggests(FLAG_SUGGEST)
                    .then(argument("value", StringArgumentType.word()).suggests((c, b) -> {
                        b.suggest("deny"); b.suggest("allow"); return b.buildFuture();
                    }).executes(ctx -> {
                        ServerPlayer p = self(ctx);
                        String id = name(ctx);
                        // Flag and value are lowercased before validation, so "DENY" and "Break"
                        // are accepted.
                        String flag = StringArgumentType.getString(ctx, "flag").toLowerCase();
                        String value = StringArgumentType.getString(ctx, "value").toLowerCase();
                        // Region lookup runs before flag validation, so a missing region is
                        // reported even when the flag is also invalid.
                        RData r = find(p, id);
                        if (r == null) return 0;
                        if (!FLAGS.contains(flag)) { p.sendSystemMessage(Text.colorize("&cInvalid flag. Valid: &e" + String.join(", ", FLAGS))); return 0; }
                        // "true" and "false" are accepted as synonyms for deny and allow.
                        if (!List.of("deny", "allow", "true", "false").contains(value)) {
                            p.sendSystemMessage(Text.colorize("&cInvalid value. Use &edeny &cor &eallow&c.")); return 0; }
                        // Regions whose flags map is null get an empty concurrent map before the
                        // write.
                        if (r.flags == null) r.flags = new ConcurrentHashMap<>();
                        // The stored boolean means deny: "deny" or "true" store true, and "allow"
                        // or "false" store false.
                        r.flags.put(flag, value.equals("deny") || value.equals("true"));
                        Data.saveRegions();
                        // Reprinting the list gives the player fresh toggle buttons that reflect
                        // the new state.
                        showFlags(p, id, r);
                        return 1;
                    }))
                )))
                // membership
                .then(literal("addmember").then(argument("name", StringArgumentType.word()).suggests(SUGGEST)
                    .then(argument("player", EntityArgument.player()).executes(ctx -> {
                        ServerPlayer p = self(ctx);
                        String id = name(ctx);
                        // The player argument must resolve to a single player entity on the
                        // server.
                        ServerPlayer target = EntityArgument.getPlayer(ctx, "player");
                        RData r = find(p, id);
                        if (r == null) return 0;
                        // Regions whose member set is null get an empty concurrent set first.
                        if (r.members == null) r.members = ConcurrentHashMap.newKeySet();
                        // Members are stored by UUID string, so renaming the player does not
                        // affect membership.
                        r.members.add(target.getUUID().toString());
                        Data.saveRegions();
                        p.sendSystemMessage(Text.colorize("&aAdded &b" + target.getName().getString() + " &ato region '&e" + id + "&a'."));
                        return 1;
                    }))))
                .then(literal("removemember").then(argument("name", StringArgumentType.word()).suggests(SUGGEST)
                    .then(argument("player", EntityArgument.player()).executes(ctx -> {
                        ServerPlayer p = self(ctx);
                        String id = name(ctx);
                        ServerPlayer target = EntityArgument.getPlayer(ctx, "player");
                        RData r = find(p, id);
                        if (r == null) return 0;
                        // The regions are saved only when something was actually removed, but the
                        // success message is sent either way.
                        if (r.members != null && r.members.remove(target.getUUID().toString())) Data.saveRegions();
                        p.sendSystemMessage(Text.colorize("&aRemoved &b" + target.getName().getString() + " &afrom region '&e" + id + "&a'."));
                        return 1;
                    }))))
                // priority / redefine / rename
                .then(literal("priority").then(argument("name", StringArgumentType.word()).suggests(SUGGEST)
                    .then(argument("level", IntegerArgumentType.integer(0)).executes(ctx -> {
                        ServerPlayer p = self(ctx);
                        String id = name(ctx);
                        RData r = find(p, id);
                        if (r == null) return 0;
                        // The argument is declared with a minimum of 0, so priority can't be
                        // negative here.
                        r.priority = IntegerArgumentType.getInteger(ctx, "level");
                        Data.saveRegions();
                        p.sendSystemMessage(Text.colorize("&aPriority for '&e" + id + "&a' set to &b" + r.priority + "&a."));
                        return 1;
                    }))))
                .then(literal("redefine").then(argument("name", StringArgumentType.word()).suggests(SUGGEST).executes(ctx -> {
                    ServerPlayer p = self(ctx);
                    String id = name(ctx);
                    RData r = find(p, id);
                    if (r == null) return 0;
                    int[][] sel = selection(p);
                    if (sel == null) return 0;
                    // Only the box and dimension are replaced; flags, members, priority and
                    // messages stay as they were.
                    r.pos1 = sel[0]; r.pos2 = sel[1]; r.dim = sel[2][0];
                    Data.saveRegions();
                    p.sendSystemMessage(Text.colorize("&aRegion '&e" + id + "&a' redefined."));
                    return 1;
                })))
                .then(literal("rename").then(argument("name", StringArgumentType.word()).suggests(SUGGEST)
                    .then(argument("newname", StringArgumentType.word()).executes(ctx -> {
                        ServerPlayer p = self(ctx);
                        String id = name(ctx);
                        // The new id is lowercased to match how name stores and looks up ids.
                        String newId = StringArgumentType.getString(ctx, "newname").toLowerCase();
                        RData r = find(p, id);
                        if (r == null) return 0;
                        // Renaming to the same id is refused too, because that id already exists.
                        if (Data.getRegion(newId) != null) { p.sendSystemMessage(Text.colorize("&cRegion '&e" + newId + "&c' already exists.")); return 0; }
                        // The old key is removed from the map returned by getRegions before the
                        // same RData is stored under the new key.
                        Data.getRegions().remove(id);
                        Data.setRegion(newId, r);
                        p.sendSystemMessage(Text.colorize("&aRegion '&e" + id + "&a' renamed to '&e" + newId + "&a'."));
                        return 1;
                    }))))
                // entry / exit messages
                .then(literal("msg").then(argument("name", StringArgumentType.word()).suggests(SUGGEST)
                    .then(literal("greeting").executes(ctx -> setMsg(ctx, true, null))
                        .then(argument("text", StringArgumentType.greedyString())
                            .executes(ctx -> setMsg(ctx, true, StringArgumentType.getString(ctx, "text")))))
                    .then(literal("farewell").executes(ctx -> setMsg(ctx, false, null))
                        .then(argument("text", StringArgumentType.greedyString())
                            .executes(ctx -> setMsg(ctx, false, StringArgumentType.getString(ctx, "text")))))))
                // teleport / expand
                .then(literal("tp").then(argument("name", StringArgumentType.word()).suggests(SUGGEST).executes(ctx -> {
                    ServerPlayer p = self(ctx);
                    String id = name(ctx);
                    RData r = find(p, id);
                    if (r == null) return 0;
                    // Adding 0.5 to the average aims at the middle of the block span. With pos1
                    // x=0 and pos2 x=9, cx = 4.5 + 0.5 = 5.0.
                    double cx = (r.pos1[0] + r.pos2[0]) / 2.0 + 0.5;
                    double cz = (r.pos1[2] + r.pos2[2]) / 2.0 + 0.5;
                    ServerLevel level = Tp.levelFor(Tp.server(p), r.dim);
                    // The surface height at the centre column is then clamped into the region's Y
                    // range. With top=120, pos1 y=60 and pos2 y=80, cy = min(max(120,61),80) = 80.
                    int top = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, (int) Math.floor(cx), (int) Math.floor(cz));
                    // surface height clamped into the region's vertical bounds
                    double cy = Math.min(Math.max(top, r.pos1[1] + 1), r.pos2[1]);
                    // Tp.back, Tp.safe and Tp.whoosh run in this order for the player, after the
                    // target point is computed.
                    Tp.back(p);
                    Tp.safe(p, level, new double[]{cx, cy, cz});
                    Tp.whoosh(p);
                    p.sendSystemMessage(Text.colorize("&aTeleported to region '&e" + id + "&a'."));
                    return 1;
                })))
                .then(literal("expand").then(argument("name", StringArgumentType.word()).suggests(SUGGEST)
                    .then(literal("vert").executes(ctx -> {
                        ServerPlayer p = self(ctx);
                        String id = name(ctx);
                        RData r = find(p, id);
                        if (r == null) return 0;
                        // The dimension comes from the region, not from the player's current
                        // world.
                        ServerLevel level = Tp.levelFor(Tp.server(p), r.dim);
                        // The Y values in the stored arrays are overwritten in place, while X and
                        // Z stay the same.
                        r.pos1[1] = level.getMinY();
                        r.pos2[1] = level.getMaxY();
                        Data.saveRegions();
                        p.sendSystemMessage(Text.colorize("&aRegion '&e" + id + "&a' expanded to full height."));
                        return 1;
                    })))));
    }
}
