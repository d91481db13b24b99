/*
 * Checks the player list, nearby search, last seen, ping, playtime, the TPS report and AFK status,
 * driving a fresh server with console lines and matching the bracketed per-player output.
 */
package cc.elmeria.test;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class InfoTest extends ServerTest {
	@Test
	void listNearSeenPing() {
		// Kit is vanished, so Ivy's list and near leave Kit out while Kit sees herself marked [V];
		// distances are rounded down, so Jo at x 10 is 9.5 blocks from Ivy at spawn x 0.5 and
		// shows as 9m, which is also why near 5 finds no one.
		String out = run("join Ivy", "join Jo", "join Kit 2", "Kit /vanish", "Ivy /list", "Kit /list", "move Jo 10 64 0",
				"move Kit 5 64 0", "Ivy /near", "Ivy /near 5", "Kit /near", "Ivy /seen jo", "Ivy /seen Kit", "Ivy /seen Zed",
				"latency Ivy 120", "latency Jo 200", "Ivy /ping", "Kit /ping Jo", "Kit /vanish");
		assertTrue(out.contains("[Ivy] Online (2): Ivy, Jo\n"), out);
		assertTrue(out.contains("[Kit] Online (3): Ivy, Jo, [V] Kit"), out);
		assertTrue(out.contains("[Ivy] Nearby: Jo (9m)\n[Ivy] No players within 5 blocks."), out);
		assertTrue(out.contains("[Kit] Nearby: Ivy (4m), Jo (5m)"), out);
		assertTrue(out.contains("[Ivy] jo is currently online."), out);
		assertTrue(out.contains("[Ivy] Kit was last seen 0s ago."), out);
		assertTrue(out.contains("[Ivy] Player not found."), out);
		assertTrue(out.contains("[Ivy] Ping: 120ms"), out);
		assertTrue(out.contains("[Kit] Jo's ping: 200ms"), out);
	}

	@Test
	void playtime() {
		// Jo leaves at once, so his stored playtime is 0s and he is listed under the lowercase
		// name, while Ivy stays online through the 1.1 second sleep.
		String out = run("join Ivy", "join Jo", "leave Jo", "sleep 1.1", "Ivy /playtime", "Ivy /playtime top");
		assertTrue(out.contains("[Ivy] Your playtime: 1s"), out);
		assertTrue(out.contains("[Ivy]  1. Ivy - 1s (online)\n[Ivy]  2. jo - 0s"), out);
	}

	@Test
	void tps() {
		String out = run("join Ivy", "tick 100", "Ivy /tps");
		assertTrue(out.matches("(?s).*\\[Ivy\\] TPS » 20.00 / 20\n\\[Ivy\\] Tick » [0-9.]+ms\n\\[Ivy\\] Players » 1 / 20\n\\[Ivy\\] Memory » .*"), out);
		assertTrue(out.matches("(?s).*\\[Ivy\\] Uptime » [0-9]+s\n\\[Ivy\\]   • Overworld » [0-9.]+ms\n\\[Ivy\\]   • Nether » [0-9.]+ms\n\\[Ivy\\]   • End » [0-9.]+ms.*"), out);
	}

	@Test
	void afk() {
		// Rising to y 70 at the same x and z does not end AFK, and the move to x 3 does, so
		// exactly one notice reaches Own.
		String out = run("join Ivy", "join Own 4", "Ivy /afk", "Ivy /list", "move Ivy 0.5 70 0.5", "tick", "move Ivy 3 64 0", "tick");
		assertTrue(out.contains("[Own] Ivy is now AFK."), out);
		assertEquals(1, out.lines().filter("[Own] Ivy is no longer AFK."::equals).count(), out);
		assertTrue(out.endsWith("[Ivy] You are no longer AFK.\n[Ivy] Ivy is no longer AFK.\n[Own] Ivy is no longer AFK."), out);
		// With afkAutoMinutes at 1, idle 59 leaves Ivy active and idle 60 marks her AFK once; the
		// setting is put back to 0 at the end.
		out = run("Own /cc config afkAutoMinutes 1", "idle Ivy 59", "tick 100", "idle Ivy 60", "tick 100", "Own /cc config afkAutoMinutes 0");
		assertEquals(1, out.lines().filter("[Own] Ivy is now AFK."::equals).count(), out);
	}
}
