/*
 * Checks the staff commands through console lines on a fresh server: flight, god mode, heal, feed,
 * speed, game modes, vanish, freeze, mutes, warnings, temporary bans, kicks, inventory viewing and
 * item tools. The join level decides who may do what: at 2 Sam can mute and ban but gets an
 * unknown command for /kick, which Ada at 3 can use, and players who joined with a level cannot be
 * muted or banned.
 */
package cc.elmeria.test;

import static org.junit.jupiter.api.Assertions.*;

import host.Server;

import org.junit.jupiter.api.Test;

class StaffTest extends ServerTest {
	@Test
	void flyGodHealFeedSpeed() {
		run("join Sam 2", "join Bob");
		// Sam's first /god absorbs the 5 damage while Bob, not in god mode, takes his; after
		// /speed 3 the where line shows speed 0.15/0.3.
		String out = run("Sam /fly Bob", "Sam /god", "hurt Sam 5", "hurt Bob 5", "Sam /heal Bob", "food Sam 5", "Sam /feed",
				"Sam /speed 3 Bob", "where Bob", "where Sam");
		assertTrue(out.contains("[Bob] Flight enabled."), out);
		assertTrue(out.contains("[Sam] took 0.0 damage, health 20.0"), out);
		assertTrue(out.contains("[Bob] took 5.0 damage"), out);
		assertTrue(out.contains("[Bob] You have been healed.") && out.contains("[Sam] You have been fed."), out);
		assertTrue(out.contains("[Bob] at 0.5 64.0 0.5 in overworld, health 20.0/20.0, food 20, survival, flying false (may fly), speed 0.15/0.3"), out);
		assertTrue(out.contains("[Sam] at 0.5 64.0 0.5 in overworld, health 20.0/20.0, food 20,"), out);
		// Running /fly and /god a second time turns both off, so Bob loses may fly and Sam's next
		// 5 damage lands.
		out = run("Sam /fly Bob", "Sam /god", "hurt Sam 5", "where Bob");
		assertTrue(out.contains("[Bob] Flight disabled.") && out.contains("[Sam] took 5.0 damage"), out);
		assertFalse(out.contains("may fly"), out);
	}

	@Test
	void gamemodes() {
		run("join Sam 2", "join Bob");
		// Game modes are accepted as numbers, short letters and full names in any case, with or
		// without a target, and x is refused.
		String out = run("Sam /gm 1", "where Sam", "Sam /gm sp Bob", "where Bob", "Sam /gm Adventure", "where Sam",
				"Sam /gms Bob", "where Bob", "Sam /gm x");
		assertTrue(out.contains("[Sam] Gamemode set to creative."), out);
		assertTrue(out.contains(", spectator,") && out.contains("[Sam] at 0.5 64.0 0.5 in overworld, health 20.0/20.0, food 20, adventure"), out);
		assertTrue(out.contains("[Bob] Gamemode set to survival."), out);
		assertTrue(out.contains("[Sam] Invalid gamemode."), out);
		out = run("Sam /gmc", "Sam /gma Bob", "Sam /gmsp", "where Sam", "where Bob");
		assertTrue(out.contains(", spectator,") && out.contains(", adventure,"), out);
	}

	@Test
	void vanish() {
		run("join Sam 4", "join Bob", "join Tia 2");
		// Only Bob, who has no level, gets Sam removed from his player list; Tia at 2 still sees
		// Sam, marked [V].
		String out = run("Sam /vanish", "where Sam", "Bob /list", "Tia /list");
		assertTrue(out.contains("[Bob] player list: remove Sam") && !out.contains("[Tia] player list"), out);
		assertTrue(out.contains("effects [invisibility]"), out);
		assertTrue(out.contains("[Bob] Online (2): Bob, Tia") && out.contains("[Tia] Online (3): [V] Sam"), out);
		// Rejoining while vanished is silent, so the join message shows only for Bob.
		out = run("Sam /cc config joinMessage {player} is here", "leave Sam", "join Sam 4", "leave Bob", "join Bob");
		assertTrue(out.contains("[Sam] You joined silently") && !out.contains("Sam is here") && out.contains("Bob is here"), out);
		out = run("Sam /vanish", "where Sam", "Bob /list");
		assertTrue(out.contains("[Bob] player list: add Sam") && out.contains("effects []") && out.contains("Online (3)"), out);
	}

	@Test
	void freeze() {
		run("join Sam 2", "join Bob", "Sam /setwarp w", "move Bob 5 64 5");
		// While frozen, Bob's move to 9 64 9 is undone and warps are refused; a second /freeze
		// releases him and the same move then sticks.
		String out = run("Sam /freeze Bob", "move Bob 9 64 9", "tick", "where Bob", "Bob /warp w");
		assertTrue(out.contains("[Bob] You have been frozen.") && out.contains("[Bob] at 5.0 64.0 5.0"), out);
		assertTrue(out.contains("[Bob] You can't teleport while frozen."), out);
		out = run("Sam /freeze Bob", "move Bob 9 64 9", "tick", "where Bob");
		assertTrue(out.contains("[Bob] You have been unfrozen.") && out.contains("[Bob] at 9.0 64.0 9.0"), out);
	}

	@Test
	void mutes() {
		run("join Sam 2", "join Bob", "join Cy", "leave Cy");
		// Cy has left, so the permanent mute is set on a player who is offline but has joined
		// before, and it still holds when he rejoins.
		String out = run("Sam /mute Bob 1h spam", "Bob hello", "Sam /mute Cy", "join Cy", "Cy hi");
		assertTrue(out.contains("[Bob] You have been muted. Time: 1h\nReason: spam"), out);
		assertTrue(out.contains("[Bob] You are muted for another") && !out.contains("<Bob> hello"), out);
		assertTrue(out.contains("[Sam] Muted Cy (permanent).") && out.contains("[Cy] You are muted.") && !out.contains("<Cy>"), out);
		out = run("Sam /unmute Bob", "Bob hello", "Sam /unmute Bob");
		assertTrue(out.contains("[Bob] You have been unmuted.") && out.contains("[Sam] <Bob> hello"), out);
		assertTrue(out.contains("[Sam] Bob is not muted."), out);
	}

	@Test
	void warnings() {
		run("join Sam 2", "join Bob");
		// A reason may contain a colon and is kept whole.
		String out = run("Sam /warn Bob spam: links", "Sam /warn Bob grief", "Sam /warnings Bob");
		assertTrue(out.contains("[Bob] You have been warned: spam: links") && out.contains("[Sam] Warned Bob (2 total)."), out);
		assertTrue(out.contains("Warnings - Bob (2)") && out.contains("[Sam] 1. spam: links (0s ago)\n[Sam] 2. grief"), out);
		out = run("Sam /clearwarnings Bob", "Sam /warnings Bob");
		assertTrue(out.contains("[Sam] Bob has no warnings."), out);
	}

	@Test
	void tempBans() {
		run("join Sam 2", "join Bob");
		String out = run("Sam /tempban Bob 1h griefing", "join Bob", "Sam /checkban Bob");
		assertTrue(out.contains("[Bob] disconnected: You have been temporarily banned!\nReason: griefing"), out);
		assertTrue(out.contains("[Bob] disconnected: You are temporarily banned!"), out);
		// Whole seconds again: the ban time reads 1h or 59m 59s depending on whether a second
		// passes.
		assertTrue(out.matches("(?s).*\\[Sam] Bob is banned for (1h|59m 59s)\\.\n\\[Sam] Reason: griefing.*"), out);
		out = run("Sam /unban Bob", "join Bob", "Sam /checkban Bob");
		assertTrue(out.contains("[Sam] Unbanned Bob.") && !out.contains("disconnected") && out.contains("[Sam] Bob is not banned."), out);
	}

	@Test
	void tempBanEndsByItself() {
		// A one-second ban can end three ways: /checkban finds it expired, a join after it has run
		// out goes through and clears it, and 6000 ticks while Bob is away clear it too.
		run("join Sam 2", "join Bob", "Sam /tempban Bob 1s", "sleep 1.1");
		String out = run("Sam /checkban Bob");
		assertTrue(out.contains("[Sam] Bob ban has expired."), out);
		run("Sam /tempban Bob 1s", "sleep 1.1");
		out = run("join Bob", "where Bob", "Sam /checkban Bob");
		assertTrue(!out.contains("disconnected") && out.contains("[Bob] at") && out.contains("[Sam] Bob is not banned."), out);
		run("leave Bob", "Sam /tempban Bob 1s", "sleep 1.1", "tick 6000");
		assertTrue(run("Sam /checkban Bob").contains("[Sam] Bob is not banned."));
		// a ban read back from its file after a restart
		run("Sam /tempban Bob 1s");
		// Stopping and starting a new server reads the ban back from the files, because
		// config/elmeria is only reset before each test.
		server.stop();
		server = new Server();
		server.start();
		out = run("sleep 1.1", "tick 6000", "join Sam 2", "Sam /checkban Bob");
		// The expired ban must be dropped during ticking without any error line.
		assertTrue(!out.contains("error") && out.contains("[Sam] Bob is not banned."), out);
	}

	@Test
	void kick() {
		run("join Ada 3", "join Bob", "join Cy 3", "join Sam 2");
		// Sam at 2 lacks /kick; Ada at 3 cannot kick Cy at 3 but can kick Bob with a reason of
		// several words.
		String out = run("Sam /kick Bob", "Ada /kick Cy", "Ada /kick Bob bye now");
		assertTrue(out.contains("[Sam] Unknown or incomplete command"), out);
		assertTrue(out.contains("[Ada] You can't kick that player.") && !out.contains("[Cy] disconnected"), out);
		assertTrue(out.contains("[Bob] disconnected: You have been kicked!\nReason: bye now") && out.contains("[Ada] Kicked Bob for: bye now"), out);
	}

	@Test
	void refusals() {
		run("join Sam 2", "join Tia 2", "join Bob");
		// Both 0s and x are invalid durations, Nobody never joined so the mute reports they must
		// have joined, and the remaining checks expect no mute or ban applied to anyone.
		String out = run("Sam /mute Tia", "Sam /tempban Tia 1h", "Sam /mute Bob 0s", "Sam /tempban Bob x",
				"Sam /mute Nobody", "Sam /unban Bob", "Sam /checkban Nobody", "Bob /fly", "Bob /vanish");
		assertTrue(out.contains("[Sam] You can't mute staff members.") && out.contains("[Sam] You can't ban staff members."), out);
		assertEquals(2, out.split("Invalid duration", -1).length - 1, out);
		assertTrue(out.contains("[Sam] Player not found. They must have joined") && out.contains("[Sam] Player not found."), out);
		assertTrue(out.contains("[Sam] Player is not banned.") && !out.contains("Muted") && !out.contains("Banned"), out);
		assertEquals(2, out.split("\\[Bob\\] Unknown or incomplete command", -1).length - 1, out);
	}

	@Test
	void invseeClearRepairMoreSmite() {
		run("join Sam 2", "join Bob", "hold Bob diamond_sword 1 50");
		String out = run("Sam /invsee Bob");
		assertTrue(out.contains("[Sam] opened menu: Bob's Inventory (45 slots)"), out);
		// The invsee menu mirrors Bob's inventory both ways: the apple Bob picks up replaces the
		// sword in slot 0, the stone Sam puts in slot 5 lands in Bob's slot 5, and Sam's own
		// inventory ends empty.
		out = run("menu Sam", "hold Sam stone 2", "put Sam 5", "hold Sam dirt", "put Sam 42", "hold Bob apple", "menu Sam", "inv Bob", "inv Sam");
		assertTrue(out.startsWith("[Sam] menu: 0=diamond_sword x1 damage 50\n[Sam] menu: 0=apple x1 5=stone x2\n"), out);
		assertTrue(out.contains("[Bob] inventory: 0=apple x1 5=stone x2;") && out.contains("[Sam] inventory:;"), out);
		// The second /repair finds nothing to fix, and /more fills the held stack of 3 to 64.
		out = run("hold Sam diamond_sword 1 50", "Sam /repair", "Sam /repair", "hold Sam stone 3", "Sam /more", "inv Sam",
				"Sam /ci Bob", "inv Bob", "Sam /smite Bob");
		assertTrue(out.contains("[Sam] Item repaired.\n[Sam] That item doesn't need repairing."), out);
		assertTrue(out.contains("[Sam] inventory: 0=stone x64"), out);
		assertTrue(out.contains("[Bob] Inventory cleared.\n[Bob] inventory:; ender chest:"), out);
		assertTrue(out.contains("lightning_bolt spawned at 0, 64, 0") && out.contains("[Sam] Smited Bob."), out);
		// When Bob leaves, the menu Sam has open on Bob's inventory is closed by the next tick.
		assertTrue(run("leave Bob", "tick").contains("[Sam] menu closed"));
	}
}
