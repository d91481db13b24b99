/*
 * Checks jailing: setting and listing jails, keeping a jailed player inside, blocking building and
 * teleports, release on expiry or by command, and the refusals.
 */
package cc.elmeria.test;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class JailTest extends ServerTest {
	@Test
	void jails() {
		// The jail is set where Sam stands at 100 64 100, and Bob starts at 5 64 5, the spot he is
		// returned to on release.
		run("join Sam 2", "join Bob", "move Sam 100 64 100", "Sam /setwarp w", "move Bob 5 64 5");
		String out = run("Sam /jails", "Sam /setjail Cell", "Sam /jails", "Sam /jail Bob cell 2s bad", "where Bob");
		assertTrue(out.contains("[Sam] No jails set.") && out.contains("[Sam] Jails: cell"), out);
		assertTrue(out.contains("[Bob] You have been jailed!\nReason: bad\nTime: 2s") && out.contains("[Bob] at 100.0 64.0 100.0"), out);
		// Bob may stand 7 blocks from the jail point but is pulled back from 9, so the allowed
		// reach lies between the two.
		out = run("move Bob 107 64 100", "tick 10", "where Bob", "move Bob 109 64 100", "tick 10", "where Bob");
		assertTrue(out.contains("[Bob] at 107.0") && out.contains("[Bob] You are jailed and can't leave.\n[Bob] at 100.0 64.0 100.0"), out);
		out = run("break Bob 100 63 101", "place Bob 100 64 101 stone", "use Bob 100 63 101", "Bob /warp w");
		assertTrue(out.contains("break cancelled") && out.contains("place cancelled") && out.contains("use cancelled"), out);
		assertTrue(out.contains("[Bob] You can't teleport while jailed."), out);
		// Once the 2s sentence has run out, a single tick is enough for the release.
		out = run("sleep 2.1", "tick", "where Bob");
		assertTrue(out.contains("[Bob] You have been released from jail.\n[Bob] at 5.0 64.0 5.0"), out);
		out = run("Sam /jail Bob cell", "Sam /unjail Bob", "where Bob", "Sam /unjail Bob", "Sam /deljail cell", "Sam /deljail cell");
		assertTrue(out.contains("Time: permanent") && out.contains("[Sam] Released Bob from jail.") && out.contains("[Bob] at 5.0 64.0 5.0"), out);
		assertTrue(out.contains("[Sam] Bob is not jailed.") && out.contains("[Sam] Jail 'cell' deleted.\n[Sam] Jail 'cell' not found."), out);
	}

	@Test
	void refusals() {
		run("join Sam 2", "join Tia 2", "join Bob", "Sam /setjail c");
		// Bob has no level, so /jail is an unknown command to him, and with no jail on him his
		// block break goes through.
		String out = run("Sam /jail Bob nope", "Sam /jail Tia c", "Sam /jail Bob c 0m", "Bob /jail Sam c", "break Bob 0 63 0");
		assertTrue(out.contains("[Sam] Jail 'nope' not found.") && out.contains("[Sam] You can't jail staff members."), out);
		assertTrue(out.contains("[Sam] Invalid duration.") && out.contains("[Bob] Unknown or incomplete command"), out);
		assertTrue(out.contains("[Bob] broke the block") && !out.contains("jailed"), out);
	}
}
