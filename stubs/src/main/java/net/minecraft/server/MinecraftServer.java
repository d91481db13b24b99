// Stand-in for the game server: three flat levels, the player list, a task queue run on the
// server thread, and the output sink the stand-in host prints and tests read.
package net.minecraft.server;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.Level;

public class MinecraftServer implements Executor {
	public final List<String> output = Collections.synchronizedList(new ArrayList<>());
	public final long[] tickTimes = new long[100];
	public int tickCount;
	private final PlayerList playerList = new PlayerList();
	private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
	private final ConcurrentLinkedQueue<Runnable> tasks = new ConcurrentLinkedQueue<>();

	public MinecraftServer() {
		levels.put(Level.OVERWORLD, new ServerLevel(this, Level.OVERWORLD, -64, 319));
		levels.put(Level.NETHER, new ServerLevel(this, Level.NETHER, 0, 255));
		levels.put(Level.END, new ServerLevel(this, Level.END, 0, 255));
	}

	// Prints one line of what happens and keeps it for tests
	public void say(String line) {
		output.add(line);
		System.out.println(line);
	}

	@Override
	public void execute(Runnable task) { tasks.add(task); }

	// Runs the tasks handed to the server, on the caller's (server) thread
	public void runTasks() {
		for (Runnable r; (r = tasks.poll()) != null; ) r.run();
	}

	// Called when a player's connection closes; the host posts the logout event
	public void removePlayer(ServerPlayer player) { playerList.getPlayers().remove(player); }

	public String getServerVersion() { return "1.21.11"; }
	public PlayerList getPlayerList() { return playerList; }
	public ServerLevel overworld() { return levels.get(Level.OVERWORLD); }
	public ServerLevel getLevel(ResourceKey<Level> key) { return levels.get(key); }
	public Iterable<ServerLevel> getAllLevels() { return levels.values(); }
	public int getPlayerCount() { return playerList.getPlayers().size(); }
	public int getMaxPlayers() { return 20; }
	public long[] getTickTime(ResourceKey<Level> key) { return levels.get(key).tickTimes; }

	public long getAverageTickTimeNanos() {
		long sum = 0;
		for (long t : tickTimes) sum += t;
		return sum / tickTimes.length;
	}
}
