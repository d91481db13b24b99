/*
 * Drives the chat features through console lines on a fresh server per test, then searches the
 * joined output, where each line a player receives starts with that player's name in brackets.
 * Private messages and social spy, helpop, staff chat, mute and slow mode, the caps rule,
 * broadcast and clear, and the rules and MOTD files each get a test. A number after a join name
 * gives that player a level, and the expected lines treat such players as staff, while a player
 * joined without one is not.
 */
package cc.elmeria.test;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;

import org.junit.jupiter.api.Test;

class ChatTest extends ServerTest {
	@Test
	void privateMessages() {
		// Spy turns social spy on before Mo's message and off again at the end, so the spy copy is
		// expected once; Ned's /r goes to Mo because Mo messaged him last, and the braces in the
		// expected text hold the click command attached to the sender's name.
		String out = run("join Mo", "join Ned", "join Spy 2", "Spy /socialspy", "Mo /tell Ned hi there", "Ned /r yo", "Spy /socialspy");
		assertTrue(out.contains("[Ned] [PM] Mo {/reply } → You: hi there"), out);
		assertTrue(out.contains("[Mo] [PM] Ned {/reply } → You: yo"), out);
		assertTrue(out.contains("[Spy] [Spy] Mo -> Ned: hi there"), out);
	}

	@Test
	void messageRefused() {
		// Each refusal is set up in turn: Mo replies before anyone has messaged him, Ned turns
		// messages off and on, ignores Mo, and his second /ignore lifts it so message d is
		// delivered; once Ned leaves, Mo's reply target is gone.
		String out = run("join Mo", "join Ned", "Mo /r x", "Ned /msgtoggle", "Mo /msg Ned a", "Ned /msgtoggle",
				"Ned /ignore Mo", "Mo /msg Ned b", "Mo /msg Mo c", "Ned /ignore Mo", "Mo /msg Ned d", "leave Ned", "Mo /r e");
		assertTrue(out.contains("[Mo] No one to reply to."), out);
		assertTrue(out.contains("[Mo] This player has messages disabled."), out);
		assertTrue(out.contains("[Mo] This player is ignoring you."), out);
		assertTrue(out.contains("[Mo] You can't message yourself."), out);
		assertTrue(out.contains("[Mo] Player is no longer online."), out);
		// The (?s) flag lets .* cross the newlines between output lines, so this rejects a
		// delivered a, b or c anywhere in the output.
		assertFalse(out.matches("(?s).*You: [abc]\n.*"), out);
		assertTrue(out.contains("[Ned] [PM] Mo {/reply } → You: d"), out);
	}

	@Test
	void helpop() {
		// The first helpop runs while Hal is alone and is refused; Sue joins with a level before
		// the second one, which reaches her.
		String out = run("join Hal", "Hal /helpop lost", "join Sue 2", "Hal /helpop stuck");
		assertTrue(out.contains("[Hal] No staff are currently online."), out);
		assertTrue(out.contains("[Sue] [HELP] Hal: stuck"), out);
		assertTrue(out.contains("[Hal] Your message has been sent to online staff."), out);
	}

	@Test
	void staffChat() {
		// /sc with no text switches Ola into staff chat, so her plain line secret goes only to
		// staff; /staffchat switches her back, and /sc with text sends just that one message.
		String out = run("join Ola 2", "join Pip 2", "join Hal", "Ola /sc", "Ola secret", "Ola /staffchat", "Ola open", "Pip /sc quick");
		assertTrue(out.contains("[Pip] [Staff] Ola: secret"), out);
		assertFalse(out.contains("[Hal] <Ola> secret"), out);
		assertTrue(out.contains("[Hal] <Ola> open"), out);
		assertTrue(out.contains("[Ola] [Staff] Pip: quick"), out);
		assertFalse(out.contains("[Hal] [Staff]"), out);
	}

	@Test
	void chatRules() {
		String out = run("join Sue 2", "join Hal", "Sue /mute Hal 1h", "Hal hello", "Sue /unmute Hal",
				"Sue /slowmode 30", "Hal first", "Hal second", "Sue /slowmode 0", "Hal LOOK AT THIS");
		// Duration prints whole seconds, so the time left reads 1h or 59m 59s depending on whether
		// a second passes between mute and message.
		assertTrue(out.matches("(?s).*\\[Hal\\] You are muted for another (1h|59m 59s)\\..*"), out);
		assertFalse(out.contains("<Hal> hello"), out);
		assertTrue(out.contains("[Hal] Slow mode is on. Wait 30s."), out);
		assertFalse(out.contains("<Hal> second"), out);
		assertTrue(out.contains("[Sue] <Hal> look at this"), out);
	}

	@Test
	void capsRule() {
		// Seven capitals in ten letters is lowercased while six in ten is kept as typed; the line
		// that is mostly digits, the short NO WAY and Sue's staff line all stay unchanged.
		String out = run("join Sue 2", "join Hal", "Sue SHOUTING STAFF", "Hal ABCDEFGhij", "Hal ABCDEFhijk",
				"Hal OK 1234567", "Hal NO WAY");
		assertTrue(out.contains("<Sue> SHOUTING STAFF"), out);
		assertTrue(out.contains("<Hal> abcdefghij"), out);
		assertTrue(out.contains("<Hal> ABCDEFhijk"), out);
		assertTrue(out.contains("<Hal> OK 1234567"), out);
		assertTrue(out.contains("<Hal> NO WAY"), out);
	}

	@Test
	void slowModeRule() {
		// At one message per second, Sue, who has a level, can send twice in a row, while Hal's
		// second line is held back; sleeping 1.05 seconds clears his wait so b3 passes, and
		// /slowmode with no number reports the current setting.
		String out = run("join Sue 2", "join Hal", "Sue /slowmode 1", "Sue a1", "Sue a2", "Hal b1", "Hal b2", "sleep 1.05", "Hal b3",
				"Sue /slowmode", "Sue /slowmode 0", "Hal b4");
		assertTrue(out.contains("<Sue> a2"), out);
		assertTrue(out.contains("[Hal] Slow mode is on. Wait 1s."), out);
		assertFalse(out.contains("<Hal> b2"), out);
		assertTrue(out.contains("<Hal> b3"), out);
		assertTrue(out.contains("[Sue] Slow mode: 1 message per 1s."), out);
		assertTrue(out.contains("<Hal> b4"), out);
	}

	@Test
	void muteExpiry() {
		// Sleeping a little past the one-second mute lets it run out with no /unmute.
		String out = run("join Sue 2", "join Hal", "Sue /mute Hal 1s", "sleep 1.05", "Hal b");
		assertTrue(out.contains("[Sue] <Hal> b") && !out.contains("You are muted"), out);
	}

	@Test
	void broadcastAndClear() {
		String out = run("join Sue 2", "join Hal", "Sue /broadcast Restart soon", "Sue /chatclear");
		assertTrue(out.contains("[Hal] Broadcast » Restart soon"), out);
		// The clear is expected to send Hal exactly 100 lines that hold only his prefix, which are
		// blank lines, and Sue none.
		assertEquals(100, out.lines().filter("[Hal] "::equals).count(), out);
		assertEquals(0, out.lines().filter("[Sue] "::equals).count(), out);
		assertTrue(out.contains("[Hal] Chat was cleared by Sue."), out);
	}

	@Test
	void rules() throws Exception {
		// The defaults hold five rules, so add makes rule 6, set 6 rewrites it, and remove 9 is
		// out of range.
		String out = run("join Own 4", "Own /rules add Be kind", "Own /rules set 6 Be very kind", "Own /rules remove 9", "Own /rules");
		assertTrue(out.contains("[Own] Invalid rule number."), out);
		assertTrue(out.contains("[Own] 5. No hacking or exploiting.\n[Own] Be very kind"), out);
		String file = Files.readString(DIR.resolve("rules.json"));
		assertTrue(file.contains("Be very kind"), file);
		// Editing the saved file directly shows that reload reads the rules from disk.
		Files.writeString(DIR.resolve("rules.json"), file.replace("Be very kind", "Be nice"));
		out = run("Own /rules reload", "Own /rules", "Own /rules remove 6", "Own /rules");
		assertTrue(out.contains("[Own] Be nice\n[Own] Rule #6 removed."), out);
		// After rule 6 is removed, the list ends with the five defaults again.
		assertTrue(out.endsWith("Rule #6 removed.\n[Own] ----- Server Rules -----\n[Own] 1. Be respectful.\n[Own] 2. No griefing.\n[Own] 3. No spamming.\n[Own] 4. Follow admin instructions.\n[Own] 5. No hacking or exploiting."), out);
	}

	@Test
	void motdAndJoinMessages() {
		// Neo's first join comes after firstjoinmsg is set, so he gets the first-join text; on his
		// second join only the join message and the MOTD appear.
		String out = run("join Own 4", "Own /motd", "Own /motd add Hi {player}", "Own /motd joinmsg {player} is here",
				"Own /motd firstjoinmsg Welcome {player}", "join Neo", "leave Neo", "join Neo", "Neo /motd");
		// With the MOTD line removed and both join messages off, Neo's rejoin prints only the join
		// line, and the last command prints one line after it, so the join line is second from
		// last.
		String[] l = run("Own /motd remove 1", "Own /motd joinmsg off", "Own /motd firstjoinmsg off", "leave Neo", "join Neo",
				"Own /motd firstjoinmsg &d{player} &ejoined the server for the first time!").split("\n");
		assertTrue(out.contains("[Own] No MOTD set. Use /motd add <text>."), out);
		assertTrue(out.contains("Neo joined\n[Own] Welcome Neo\n[Neo] Welcome Neo\n[Own] Neo is here\n[Neo] Neo is here\n[Neo] Hi Neo\n"), out);
		assertTrue(out.contains("Neo joined\n[Own] Neo is here\n[Neo] Neo is here\n[Neo] Hi Neo\n[Neo] Hi Neo"), out);
		assertEquals("Neo joined", l[l.length - 2], String.join("\n", l));
	}
}
