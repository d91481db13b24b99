/*
 * Registers the player teleport commands: requests between two players, staff moves, /back, /top
 * and a random teleport. Pending requests and saved locations live in Data, and the moves go
 * through Tp helpers. /tpa and /tpahere store a request that the accept, deny and cancel commands
 * read and clear. Accepted moves run inside Tp.warm, and the callback checks again that the other
 * player is still connected. /rtp tracks two things here, the players with a search under way and
 * the time of each player's last success. Its search tries random spots, loading each chunk
 * asynchronously and checking it on the server thread, up to 30 tries.
 */
package cc.elmeria.cmd;

import cc.elmeria.Data;
import cc.elmeria.Perms;
import cc.elmeria.Text;
import cc.elmeria.Tp;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.DoubleArgumentType;
import com.mojang.logging.LogUtils;

import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.core.SectionPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.status.ChunkStatus;
import net.minecraft.world.level.levelgen.Heightmap;

import org.slf4j.Logger;

/** Movement & personal/staff teleport commands. */
public final class Teleport {

    private static final Logger LOGGER = LogUtils.getLogger();

    private static final Random RANDOM = new Random();
    /**
     * Holds the players whose /rtp search is running, so a second /rtp is refused. Every way out
     * of attempt removes the entry: success, giving up, disconnect, or a throw in the callback. A
     * concurrent set is used because chunk-future callbacks also touch it.
     */
    private static final Set<UUID> searching = ConcurrentHashMap.newKeySet();
    /**
     * Holds the wall-clock millis of each player's last successful /rtp. It is written only on
     * success, so failed searches never start a cooldown.
     */
    private static final Map<UUID, Long> rtpCooldowns = new ConcurrentHashMap<>();

    private Teleport() {}

    /** Clear per-player search tracking when a player leaves. */
    public static void forget(UUID id) {
        // Clears only the search flag. The cooldown entry stays, so leaving and rejoining does not
        // reset the /rtp cooldown.
        searching.remove(id);
    }

    public static void register(CommandDispatcher<CommandSourceStack> d) {

        // ---- /tpa <player> — request to go to them ----
        d.register(Commands.literal("tpa")
                .then(Commands.argument("player", EntityArgument.player())
                        .executes(c -> {
                    ServerPlayer from = c.getSource().getPlayerOrException();
                    ServerPlayer to = EntityArgument.getPlayer(c, "player");
                    // Compares UUIDs, so targeting yourself is caught however your name was typed.
                    if (to.getUUID().equals(from.getUUID())) {
                        from.sendSystemMessage(Text.colorize("&cYou can't send a teleport request to yourself."));
                        return 0;
                    }
                    to.sendSystemMessage(Text.colorize("&b" + from.getName().getString() + " &ewants to teleport to you. Type &a/tpaccept &eor &c/tpdeny&e. (" + Text.duration(Data.getTpaTimeout()) + ")"));
                    from.sendSystemMessage(Text.colorize("&aRequest sent to &b" + to.getName().getString() + "&a. Use &e/tpcancel &ato cancel."));
                    Data.addTpaReq(from.getUUID(), to.getUUID());
                    return 1;
                })));

        // ---- /tpaccept ----
        d.register(Commands.literal("tpaccept").executes(c -> {
            ServerPlayer target = c.getSource().getPlayerOrException();
            UUID reqUuid = Data.getTpaReq(target.getUUID());
            // A request that exists but fails isTpaValid is reported as absent and is not removed
            // here.
            if (reqUuid == null || !Data.isTpaValid(target.getUUID())) {
                target.sendSystemMessage(Text.colorize("&cNo pending teleport requests."));
                return 0;
            }
            ServerPlayer requester = Tp.server(target).getPlayerList().getPlayer(reqUuid);
            if (requester == null) {
                target.sendSystemMessage(Text.colorize("&cRequester is no longer online."));
                Data.removeTpaReq(target.getUUID());
                return 0;
            }
            // The request is removed before the blocked check, so a blocked requester still uses
            // up the request.
            Data.removeTpaReq(target.getUUID());
            if (Tp.blocked(requester)) {
                target.sendSystemMessage(Text.colorize("&cThat player can't teleport right now."));
                return 0;
            }
            target.sendSystemMessage(Text.colorize("&aYou accepted the teleport request."));
            requester.sendSystemMessage(Text.colorize("&aTeleport request accepted!"));
            // The callback checks target.hasDisconnected, so a target who left leaves the
            // requester where they are, with a message.
            Tp.warm(requester, () -> {
                if (target.hasDisconnected()) {
                    requester.sendSystemMessage(Text.colorize("&cThat player is no longer online."));
                    return;
                }
                // In every teleport in this class, Tp.back is called just before the move, while
                // the player is still at the old position.
                Tp.back(requester);
                Tp.goTo(requester, target);
                Tp.whoosh(requester);
            });
            return 1;
        }));

        // ---- /tpdeny ----
        d.register(Commands.literal("tpdeny").executes(c -> {
            ServerPlayer target = c.getSource().getPlayerOrException();
            UUID reqUuid  = Data.getTpaReq(target.getUUID());
            UUID hereUuid = Data.getTpaHereReq(target.getUUID());
            if (reqUuid == null && hereUuid == null) {
                target.sendSystemMessage(Text.colorize("&cNo pending teleport requests."));
                return 0;
            }
            ServerPlayer requester = Tp.server(target).getPlayerList()
                    .getPlayer(reqUuid != null ? reqUuid : hereUuid);
            if (requester != null) {
                requester.sendSystemMessage(Text.colorize("&cTeleport request denied."));
            }
            target.sendSystemMessage(Text.colorize("&eYou denied the teleport request."));
            Data.removeTpaReq(target.getUUID());
            Data.removeTpaHereReq(target.getUUID());
            return 1;
        }));

        // ---- /tpahere <player> — ask them to come to you ----
        d.register(Commands.literal("tpahere")
                .then(Commands.argument("player", EntityArgument.player())
                        .executes(c -> {
                    ServerPlayer requester = c.getSource().getPlayerOrException();
                    ServerPlayer target = EntityArgument.getPlayer(c, "player");
                    if (target.getUUID().equals(requester.getUUID())) {
                        requester.sendSystemMessage(Text.colorize("&cYou can't send a teleport request to yourself."));
                        return 0;
                    }
                    target.sendSystemMessage(Text.colorize("&b" + requester.getName().getString() + " &ewants you to teleport to them. Type &a/tphereaccept &eor &c/tpdeny&e. (" + Text.duration(Data.getTpaTimeout()) + ")"));
                    requester.sendSystemMessage(Text.colorize("&aRequest sent to &b" + target.getName().getString() + "&a."));
                    Data.addTpaHereReq(requester.getUUID(), target.getUUID());
                    return 1;
                })));

        // ---- /tphereaccept ----
        d.register(Commands.literal("tphereaccept").executes(c -> {
            ServerPlayer target = c.getSource().getPlayerOrException();
            UUID reqUuid = Data.getTpaHereReq(target.getUUID());
            if (reqUuid == null || !Data.isTpaHereValid(target.getUUID())) {
                target.sendSystemMessage(Text.colorize("&cNo pending tpahere requests."));
                return 0;
            }
            ServerPlayer requester = Tp.server(target).getPlayerList().getPlayer(reqUuid);
            if (requester == null) {
                target.sendSystemMessage(Text.colorize("&cRequester is no longer online."));
                Data.removeTpaHereReq(target.getUUID());
                return 0;
            }
            Data.removeTpaHereReq(target.getUUID());
            // Unlike /tpaccept, a blocked target gets no message here, and the request has already
            // been removed.
            if (Tp.blocked(target)) return 0;
            requester.sendSystemMessage(Text.colorize("&b" + target.getName().getString() + " &aaccepted your tpahere request!"));
            Tp.warm(target, () -> {
                if (requester.hasDisconnected()) {
                    target.sendSystemMessage(Text.colorize("&cThat player is no longer online."));
                    return;
                }
                Tp.back(target);
                Tp.goTo(target, requester);
                Tp.whoosh(target);
                target.sendSystemMessage(Text.colorize("&aTeleported to &b" + requester.getName().getString() + "&a."));
            });
            return 1;
        }));

        // ---- /tpcancel ----
        d.register(Commands.literal("tpcancel").executes(c -> {
            ServerPlayer player = c.getSource().getPlayerOrException();
            // The /tpa request is checked first. If one existed, a pending /tpahere request is
            // left for a later /tpcancel.
            UUID cancelled = Data.cancelTpaReq(player.getUUID());
            if (cancelled == null) cancelled = Data.cancelTpaHereReq(player.getUUID());
            if (cancelled == null) {
                player.sendSystemMessage(Text.colorize("&cNo pending teleport request to cancel."));
                return 0;
            }
            ServerPlayer target = Tp.server(player).getPlayerList().getPlayer(cancelled);
            if (target != null) {
                target.sendSystemMessage(Text.colorize("&b" + player.getName().getString() + " &ecancelled their teleport request."));
            }
            player.sendSystemMessage(Text.colorize("&eTeleport request cancelled."));
            return 1;
        }));

        // ---- /tphere <player> (staff) ----
        d.register(Commands.literal("tphere").requires(Perms.STAFF)
                .then(Commands.argument("player", EntityArgument.player())
                        .executes(c -> {
                    // Staff moves skip Tp.blocked and Tp.warm, so the target is moved at once.
                    ServerPlayer admin = c.getSource().getPlayerOrException();
                    ServerPlayer target = EntityArgument.getPlayer(c, "player");
                    Tp.back(target);
                    Tp.goTo(target, admin);
                    target.sendSystemMessage(Text.colorize("&aYou have been teleported to &b" + admin.getName().getString() + "&a."));
                    admin.sendSystemMessage(Text.colorize("&aTeleported &b" + target.getName().getString() + " &ato your location."));
                    return 1;
                })));

        // ---- /tpall (staff) ----
        d.register(Commands.literal("tpall").requires(Perms.STAFF).executes(c -> {
            ServerPlayer admin = c.getSource().getPlayerOrException();
            int count = 0;
            // The admin is skipped, and the count of players moved becomes the command result,
            // which is 0 when nobody else is online.
            for (ServerPlayer p : Tp.server(admin).getPlayerList().getPlayers()) {
                if (p.getUUID().equals(admin.getUUID())) continue;
                Tp.back(p);
                Tp.goTo(p, admin);
                p.sendSystemMessage(Text.colorize("&aYou have been teleported to &b" + admin.getName().getString() + "&a."));
                count++;
            }
            admin.sendSystemMessage(Text.colorize("&aTeleported &e" + count + " &aplayers to your location."));
            return count;
        }));

        // ---- /tppos <x> <y> <z> ----
        d.register(Commands.literal("tppos").requires(Perms.STAFF)
                .then(Commands.argument("x", DoubleArgumentType.doubleArg())
                        .then(Commands.argument("y", DoubleArgumentType.doubleArg())
                                .then(Commands.argument("z", DoubleArgumentType.doubleArg())
                                        .executes(c -> {
                    ServerPlayer player = c.getSource().getPlayerOrException();
                    double x = DoubleArgumentType.getDouble(c, "x");
                    double y = DoubleArgumentType.getDouble(c, "y");
                    double z = DoubleArgumentType.getDouble(c, "z");
                    Tp.back(player);
                    Tp.go(player, player.level(), x, y, z);
                    // The int casts cut toward zero, so -3.7 is shown as -3. The teleport itself
                    // uses the full doubles.
                    player.sendSystemMessage(Text.colorize("&aTeleported to &e" + (int) x + " " + (int) y + " " + (int) z));
                    return 1;
                })))));

        // ---- /back ----
        d.register(Commands.literal("back").executes(c -> {
            ServerPlayer player = c.getSource().getPlayerOrException();
            if (!Data.isBackEnabled()) {
                player.sendSystemMessage(Text.colorize("&c/back is disabled on this server."));
                return 0;
            }
            if (Tp.blocked(player)) return 0;

            // A death location wins over the last location. Only the death location is cleared
            // after use, so the next /back goes to the last location.
            double[] death = Data.getDeathLoc(player);
            double[] last  = Data.getLastLoc(player);

            if (death != null) {
                Tp.warm(player, () -> {
                    Tp.back(player);
                    Tp.safe(player, death);
                    Tp.whoosh(player);
                    player.sendSystemMessage(Text.colorize("&6Teleported to death location."));
                    Data.clearDeathLoc(player);
                });
            } else if (last != null) {
                Tp.warm(player, () -> {
                    Tp.back(player);
                    Tp.safe(player, last);
                    Tp.whoosh(player);
                    player.sendSystemMessage(Text.colorize("&aTeleported to last location."));
                });
            } else {
                player.sendSystemMessage(Text.colorize("&cNo previous location found."));
                return 0;
            }
            return 1;
        }));

        // ---- /top ----
        d.register(Commands.literal("top").executes(c -> {
            ServerPlayer player = c.getSource().getPlayerOrException();
            ServerLevel level = player.level();

            int x = player.blockPosition().getX();
            int z = player.blockPosition().getZ();
            if (Tp.blocked(player)) return 0;
            // Scan down from maxY and land on top of the first solid block
            for (int y = level.getMaxY(); y > level.getMinY(); y--) {
                BlockState at = level.getBlockState(new BlockPos(x, y, z));
                // Only count solid motion-blocking blocks as landable ground
                if (at.blocksMotion()) {
                    Tp.back(player);
                    Tp.go(player, level, x + 0.5, y + 1, z + 0.5);
                    Tp.whoosh(player);
                    player.sendSystemMessage(Text.colorize("&aTeleported to top."));
                    return 1;
                }
            }
            player.sendSystemMessage(Text.colorize("&cNo solid block found above."));
            return 0;
        }));

        // ---- /rtp ----
        d.register(Commands.literal("rtp").executes(c -> rtp(c.getSource().getPlayerOrException())));
    }

    // ---- /rtp generation ----

    private static int rtp(ServerPlayer player) {
        UUID id = player.getUUID();

        if (!Data.isRtpEnabled()) {
            player.sendSystemMessage(Text.colorize("&cRandom teleport is currently disabled."));
            return 0;
        }
        if (Tp.blocked(player)) return 0;
        if (searching.contains(id)) {
            player.sendSystemMessage(Text.colorize("&eAlready searching for a location, please wait..."));
            return 0;
        }

        // Cooldown (staff bypass)
        if (!Perms.staff(player)) {
            // The check only applies when the cooldown is positive and the player has a past
            // success. With cd=60000 and a success 20000 ms ago, the player is told to wait the
            // remaining 40000 ms.
            long cd = Data.getRtpCooldown();
            Long last = rtpCooldowns.get(id);
            long now = System.currentTimeMillis();
            if (cd > 0 && last != null && now - last < cd) {
                player.sendSystemMessage(Text.colorize("&cPlease wait &e"
                        + Text.duration(cd - (now - last)) + " &cbefore using /rtp again."));
                return 0;
            }
        }

        searching.add(id);
        player.sendSystemMessage(Text.colorize("&7Searching for a safe location..."));
        attempt(player, player.level(), 0);
        return 1;
    }

    private static void attempt(ServerPlayer player, ServerLevel level, int tries) {
        UUID id = player.getUUID();

        // Player may have disconnected during async chunk loading
        if (player.hasDisconnected()) { searching.remove(id); return; }

        // The 30 tries cover border misses, failed chunk loads and unsuitable surfaces together.
        if (tries >= 30) {
            searching.remove(id);
            player.sendSystemMessage(Text.colorize("&cCould not find a safe location. Please try again."));
            return;
        }

        int min = Data.getRtpMin();
        // Range is clamped to at least 1 so nextInt does not throw when the max is at or below the
        // min. Each axis gets an offset from min to min+range-1 with a random sign, counted from
        // the player's current position. With min=500 and max=5000, each offset falls between 500
        // and 4999 blocks either way.
        int range = Math.max(1, Data.getRtpMax() - min);
        int x = (int) player.getX() + (RANDOM.nextBoolean() ? 1 : -1) * (min + RANDOM.nextInt(range));
        int z = (int) player.getZ() + (RANDOM.nextBoolean() ? 1 : -1) * (min + RANDOM.nextInt(range));

        // Only x and z matter to the border check; Y 64 just fills in the position. A miss retries
        // at once on the same thread, with no chunk load.
        if (!level.getWorldBorder().isWithinBounds(new BlockPos(x, 64, z))) {
            attempt(player, level, tries + 1);
            return;
        }

        // Block coordinates become chunk coordinates, so x=-17 falls in chunk -2.
        int cx = SectionPos.blockToSectionCoord(x);
        int cz = SectionPos.blockToSectionCoord(z);
        MinecraftServer server = level.getServer();

        // The chunk is requested at FULL status and loaded or generated if needed.
        // whenCompleteAsync with the server as executor runs the world reads and the teleport on
        // the server thread. The final exceptionally clears the search flag and logs if the
        // callback itself throws.
        level.getChunkSource()
             .getChunkFuture(cx, cz, ChunkStatus.FULL, true)
             // A failed load is handed on as no chunk, so the search goes on and the handler at
             // the end sees only a throw from the callback.
             .exceptionally(ex -> null)
             .whenCompleteAsync((result, err) -> {
                 if (player.hasDisconnected()) { searching.remove(id); return; }

                 // A result without a chunk becomes null and counts as a failed try, the same as a
                 // load error.
                 ChunkAccess chunk = (err == null && result != null) ? result.orElse(null) : null;
                 if (chunk == null) {
                     attempt(player, level, tries + 1);
                     return;
                 }

                 int y = surfaceY(level, chunk, x, z);
                 if (y == Integer.MIN_VALUE) {
                     attempt(player, level, tries + 1);
                     return;
                 }

                 // The search flag is cleared and the cooldown started only here, once a spot has
                 // been accepted.
                 searching.remove(id);
                 rtpCooldowns.put(id, System.currentTimeMillis());   // start cooldown

                 Tp.back(player);
                 // surfaceY already returns the first free block above the ground, so no +1 is
                 // added here. X and z are centred on the block.
                 Tp.go(player, level, x + 0.5, y, z + 0.5);
                 Tp.whoosh(player);
                 player.sendSystemMessage(Text.colorize(
                         "&aTeleported to &e" + x + ", " + y + ", " + z + "&a."));
             }, server)
             .exceptionally(ex -> {
                 searching.remove(id);
                 LOGGER.error("RTP failed for {}", player.getName().getString(), ex);
                 return null;
             });
    }

    /** Surface spot to stand on, or MIN_VALUE if unsuitable. */
    private static int surfaceY(ServerLevel level, ChunkAccess chunk, int x, int z) {
        // The Nether uses a fixed downward scan instead of the chunk heightmap.
        if (level.dimension() == Level.NETHER) {
            return netherY(level, x, z);
        }
        // x & 15 and z & 15 give coordinates within the chunk, so x=-17 becomes 15. surf is
        // treated as the ground block itself: it must be solid, free of fluid and not unsafe, with
        // air at surf+1 and surf+2. The return value is surf+1.
        int surf = chunk.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x & 15, z & 15);
        // A height at or below the world floor means the column has no ground to stand on.
        if (surf <= level.getMinY()) return Integer.MIN_VALUE;
        BlockPos pos = new BlockPos(x, surf, z);
        BlockState ground = level.getBlockState(pos);
        if (!ground.blocksMotion() || !ground.getFluidState().isEmpty() || unsafe(ground))
            return Integer.MIN_VALUE;
        if (!level.getBlockState(pos.above()).isAir()
                || !level.getBlockState(pos.above(2)).isAir())
            return Integer.MIN_VALUE;
        return surf + 1;
    }

    private static int netherY(ServerLevel level, int x, int z) {
        // walk down from y=110 looking for ground with 2 clear blocks above
        for (int y = 110; y > level.getMinY() + 1; y--) {
            BlockPos pos = new BlockPos(x, y, z);
            BlockState ground = level.getBlockState(pos);
            if (ground.blocksMotion() && ground.getFluidState().isEmpty() && !unsafe(ground)
                    && level.getBlockState(pos.above()).isAir()
                    && level.getBlockState(pos.above(2)).isAir())
                return y + 1;
        }
        return Integer.MIN_VALUE;
    }

    private static boolean unsafe(BlockState s) {
        // This list is checked along with the blocksMotion and empty-fluid tests, so a block on it
        // is refused even when it is solid.
        return s.is(Blocks.LAVA) || s.is(Blocks.FIRE) || s.is(Blocks.MAGMA_BLOCK)
                || s.is(Blocks.CACTUS) || s.is(Blocks.POWDER_SNOW)
                || s.is(Blocks.SWEET_BERRY_BUSH) || s.is(Blocks.WITHER_ROSE);
    }
}
