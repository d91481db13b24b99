/*
 * Drives the teleport commands through the same scripted run harness. It covers homes and their
 * limit, spawn and first join, warps, warm-up delays and their cancellation, the fallback when no
 * safe spot exists, tpa requests and expiry, staff teleports, /back, /top and /rtp. A 'where' line
 * reads '[Name] at x y z', optionally followed by 'in' and a dimension. Assertions often join a
 * message and the following line with a newline to pin the order of events.
 */
package cc.elmeria.test;

import static org.junit.jupiter.api.Assertions.*;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

class TeleportTest extends ServerTest {
	@Test
	void homes() {
		// Home names are case-insensitive and stored in lower case: 'Base' is reached as 'BASE'
		// and deleted as 'base'. ':' is not an unquoted-word character, so 'my:home' is rejected
		// as trailing data, and 'my_home' then becomes home 2 of 5.
		String out = run("join Ho", "join Hs 2", "Ho /home", "move Ho 10 64 10", "Ho /sethome", "move Ho 0 64 0", "Ho /home", "where Ho",
				"move Ho -5 64 3", "Ho /sethome Base", "Ho /home", "Ho /home BASE", "where Ho", "Ho /delhome base", "Ho /listhomes",
				"Ho /sethome my:home", "Ho /sethome my_home", "leave Ho", "Hs /homes Ho");
		assertTrue(out.contains("[Ho] You haven't set a home yet."), out);
		assertTrue(out.contains("[Ho] Welcome home! (home)\n[Ho] at 10.0 64.0 10.0"), out);
		assertTrue(out.contains("[Ho] ----- Homes (2/5) -----"), out);
		assertTrue(out.contains("[Ho] Welcome home! (base)\n[Ho] at -5.0 64.0 3.0"), out);
		assertTrue(out.contains("[Ho] Home base deleted.\n[Ho] ----- Homes (1/5) -----\n[Ho] home {/home home}"), out);
		assertTrue(out.contains("[Ho] Expected whitespace to end one argument, but found trailing data\n[Ho] Home my_home set! (2/5)"), out);
		// Hs lists Ho's homes after Ho has left, showing block coordinates and a /tppos command
		// for each home.
		assertTrue(out.contains("[Hs]   home {/tppos 10 64 10} » 10, 64, 10 (Overworld)"), out);
	}

	@Test
	void homeLimit() {
		String out = run("join Lo 4", "Lo /cc config maxHomes 2", "join Lp", "Lp /sethome a", "Lp /sethome b", "Lp /sethome c",
				"move Lp 9 64 9", "Lp /sethome a", "Lp /homes", "Lp /delhome b", "Lp /sethome c");
		// With maxHomes at 2, 'c' is refused and re-setting 'a' moves it instead of counting
		// again. After 'b' is deleted, 'c' fits as 2/2.
		assertTrue(out.contains("[Lp] You've reached your limit of 2 homes."), out);
		assertTrue(out.contains("[Lp] Home a updated to your current location."), out);
		// The listing order is not fixed, so both orders are accepted.
		assertTrue(out.contains("[Lp] b {/home b}, a {/home a}") || out.contains("[Lp] a {/home a}, b {/home b}"), out);
		assertTrue(out.contains("[Lp] Home c set! (2/2)"), out);
	}

	@Test
	void spawn() {
		String out = run("join Sp 2", "Sp /spawn", "move Sp 30 64 -40", "Sp /setspawn", "join Sn", "where Sn", "move Sn 5 64 5",
				"Sn /spawn", "where Sn", "Sn /setspawn", "move Sn 7 64 9", "leave Sn", "join Sn", "where Sn");
		assertTrue(out.contains("[Sp] Spawn location not set."), out);
		// Sn's first join places them at the spawn Sp set, and Sn's own /setspawn must print no
		// success message.
		assertTrue(out.contains("[Sn] Sn joined the server for the first time!\n[Sn] at 30.0 64.0 -40.0"), out);
		assertTrue(out.contains("[Sn] Teleported to spawn.\n[Sn] at 30.0 64.0 -40.0"), out);
		assertFalse(out.contains("[Sn] Spawn location set!"), out);
		// On a later join, Sn stays at their logout spot rather than spawn, and the join line
		// lacks 'for the first time'.
		assertTrue(out.contains("\nSn joined\n[Sn] at 7.0 64.0 9.0"), out);
	}

	@Test
	void warps() {
		String out = run("join Wa 2", "join Wb", "Wb /warp", "move Wa 50 64 50", "Wa /setwarp Mall", "Wb /setwarp x",
				"Wb /warps", "Wb /warp MALL", "where Wb", "Wb /warp nope", "Wb /delwarp mall", "Wa /delwarp mall", "Wb /listwarps");
		assertTrue(out.contains("[Wb] No warps available."), out);
		// Only Wa's /setwarp succeeds, and the name is stored in lower case. Wa can still delete
		// 'mall' later, which shows that Wb's /delwarp removed nothing.
		assertTrue(out.contains("[Wa] Warp 'mall' created!") && !out.contains("Warp 'x'"), out);
		assertTrue(out.contains("[Wb] ----- Warps -----\n[Wb] mall {/warp mall}"), out);
		assertTrue(out.contains("[Wb] Teleported to warp: mall\n[Wb] at 50.0 64.0 50.0"), out);
		assertTrue(out.contains("[Wb] Warp 'nope' not found."), out);
		assertTrue(out.contains("[Wa] Warp 'mall' deleted.") && out.endsWith("[Wb] No warps available."), out);
	}

	@Test
	void warmUp() {
		String out = run("join Uo 4", "Uo /cc config teleportDelay 1", "join Up", "move Up 20 64 20", "Up /sethome", "move Up 0 64 0",
				"Up /home", "tick", "where Up", "sleep 1.05", "tick", "where Up", "Uo /sethome", "move Uo 9 64 9", "Uo /home", "where Uo");
		// With teleportDelay at 1, Up is still at 0 64 0 after the first tick and reaches home
		// only after the 1.05 s sleep and another tick.
		assertTrue(out.contains("[Up] Teleporting in 1s. Don't move!\n[Up] at 0.0 64.0 0.0"), out);
		assertTrue(out.contains("[Up] Welcome home! (home)\n[Up] at 20.0 64.0 20.0"), out);
		// Uo, who joined with 4, is teleported at once with no warm-up message.
		assertTrue(out.contains("[Uo] Welcome home! (home)\n[Uo] at 0.5 64.0 0.5") && !out.contains("[Uo] Teleporting"), out);
	}

	@Test
	void warmUpCancelledByMoving() {
		String out = run("join Vo 4", "Vo /cc config teleportDelay 1", "join Vp", "move Vp 20 64 20", "Vp /sethome", "move Vp 3 64 3",
				"Vp /home", "move Vp 3.4 63.6 3.4", "tick", "move Vp 4 64 3.4", "tick", "Vp /home", "move Vp 4 64 3.4 nether", "tick",
				"sleep 1.1", "tick", "where Vp");
		// Splitting on the message gives 3 pieces, which means exactly two cancellations among the
		// moves.
		assertEquals(3, out.split("Teleport cancelled because you moved.").length, out);
		assertTrue(out.contains("[Vp] Teleporting in 1s. Don't move!\n[Vp] Teleport cancelled"), out);
		// Vp ends in the nether at the moved spot, so the second warm-up, broken only by a change
		// of dimension at the same coordinates, never completed.
		assertTrue(out.contains("[Vp] at 4.0 64.0 3.4 in the_nether"), out);
	}

	@Test
	void safeSpot() {
		// Stone at y 64 and 65 covers the home, so the player lands on top at 66. Lava at 66 then
		// leaves no safe spot, and the player goes to spawn: 0.5 64 0.5 before Fo sets a spawn,
		// and 7 64 7 after.
		String out = run("join Fo 2", "join Fp", "move Fp 40 64 40", "Fp /sethome", "setblock 40 64 40 stone", "setblock 40 65 40 stone",
				"move Fp 0 64 0", "Fp /home", "where Fp", "setblock 40 66 40 lava", "Fp /home", "where Fp",
				"move Fo 7 64 7", "Fo /setspawn", "Fp /home", "where Fp");
		assertTrue(out.contains("[Fp] Welcome home! (home)\n[Fp] at 40.0 66.0 40.0"), out);
		assertTrue(out.contains("[Fp] No safe spot was found there, sent you to spawn instead.\n[Fp] sound item.chorus_fruit.teleport\n"
				+ "[Fp] Welcome home! (home)\n[Fp] at 0.5 64.0 0.5"), out);
		assertTrue(out.contains("sent you to spawn instead.") && out.contains("[Fp] at 7.0 64.0 7.0"), out);
	}

	@Test
	void requests() {
		String out = run("join Ra", "join Rb", "move Rb 30 64 30", "Ra /tpa Ra", "Ra /tpa Rb", "Rb /tpaccept", "where Ra",
				"Rb /tpaccept", "Ra /tpa Rb", "Rb /tpdeny", "Ra /tpa Rb", "Ra /tpcancel", "Rb /tpaccept",
				"move Rb 9 64 9", "Rb /tpahere Ra", "Ra /tphereaccept", "where Ra");
		// The script covers a self-request, an accept, an accept with nothing pending, a deny, a
		// cancel by the sender, and a tpahere accepted with /tphereaccept.
		assertTrue(out.contains("[Ra] You can't send a teleport request to yourself."), out);
		assertTrue(out.contains("[Rb] Ra wants to teleport to you.") && out.contains("[Ra] Teleport request accepted!"), out);
		assertTrue(out.contains("[Ra] at 30.0 64.0 30.0") && out.contains("[Rb] No pending teleport requests."), out);
		assertTrue(out.contains("[Ra] Teleport request denied.\n[Rb] You denied the teleport request."), out);
		assertTrue(out.contains("[Rb] Ra cancelled their teleport request.\n[Ra] Teleport request cancelled.\n[Rb] No pending"), out);
		assertTrue(out.contains("[Ra] Rb wants you to teleport to them.") && out.contains("[Rb] Ra accepted your tpahere request!"), out);
		assertTrue(out.contains("[Ra] Teleported to Rb.\n[Ra] at 9.0 64.0 9.0"), out);
	}

	@Test
	void tpaExpiry() {
		String out = run("join Xo 4", "Xo /cc config tpaTimeout 1000", "join Xa", "join Xb", "Xa /tpa Xb", "Xb /tpahere Xa",
				"sleep 1.05", "Xb /tpaccept", "Xa /tphereaccept", "Xa /tpa Xb", "Xb /tpaccept");
		// A tpaTimeout of 1000 shows as (1s). After the 1.05 s sleep both requests have expired,
		// while a fresh /tpa is accepted.
		assertTrue(out.contains("[Xb] Xa wants to teleport to you. Type /tpaccept or /tpdeny. (1s)"), out);
		assertTrue(out.contains("[Xb] No pending teleport requests.\n[Xa] No pending tpahere requests."), out);
		assertTrue(out.contains("[Xa] Teleport request accepted!"), out);
	}

	@Test
	void staffTeleports() {
		String out = run("join Ta 2", "join Tb", "join Tc", "move Ta 12 70 -8", "Tb /tphere Ta", "Tb /tppos 1 2 3", "Ta /tphere Tb",
				"where Tb", "move Ta 40 64 40", "Ta /tpall", "where Tb", "where Tc", "Ta /tppos 100.5 80 -3.7", "where Ta");
		// Tb, who joined without a number, gets the dispatcher's 'Unknown or incomplete command'
		// for both /tphere and /tppos.
		assertTrue(out.contains("[Tb] Unknown or incomplete command\n[Tb] Unknown or incomplete command\n[Tb] You have"), out);
		assertTrue(out.contains("[Ta] Teleported Tb to your location.\n[Tb] at 12.0 70.0 -8.0"), out);
		assertTrue(out.contains("[Ta] Teleported 2 players to your location.\n[Tb] at 40.0 64.0 40.0"), out);
		assertTrue(out.contains("[Tc] at 40.0 64.0 40.0"), out);
		// The message shows 100.5 and -3.7 cut toward zero, as 100 and -3, though the player
		// stands at the exact position.
		assertTrue(out.contains("[Ta] Teleported to 100 80 -3\n[Ta] at 100.5 80.0 -3.7"), out);
	}

	@Test
	void back() {
		String out = run("join Bo 4", "join Bp", "Bp /back", "move Bp 20 64 20", "Bp /sethome", "move Bp -7 64 9", "Bp /home",
				"move Bp 33 64 -12", "hurt Bp 25", "respawn Bp", "Bp /back", "where Bp", "Bp /back", "where Bp",
				"Bo /cc config backCommandEnabled false", "Bp /back", "hurt Bp 25", "respawn Bp");
		// /back first returns to the death spot, then to the previous spot at 0.5 64 0.5. Once
		// disabled, it refuses, and a death no longer prints the [Back] message.
		assertTrue(out.contains("[Bp] No previous location found."), out);
		assertTrue(out.contains("[Bp] You died at 33, 64, -12 (Overworld) [Back] {/back}"), out);
		assertTrue(out.contains("[Bp] Teleported to death location.\n[Bp] at 33.0 64.0 -12.0"), out);
		assertTrue(out.contains("[Bp] Teleported to last location.\n[Bp] at 0.5 64.0 0.5"), out);
		assertTrue(out.endsWith("[Bp] /back is disabled on this server.\n[Bp] took 25.0 damage, health 0.0\n[Bp] died"), out);
	}

	@Test
	void top() {
		String out = run("join Po", "move Po 5.3 64 5.8", "setblock 5 90 5 stone", "setblock 5 91 5 grass_block", "Po /top",
				"where Po", "move Po 7 20 7", "Po /top", "where Po");
		// /top centres x and z on the block column: from 5.3, 5.8 the highest block is grass at
		// 91, so the player stands at 5.5 92 5.5.
		assertTrue(out.contains("[Po] Teleported to top.\n[Po] at 5.5 92.0 5.5"), out);
		assertTrue(out.contains("[Po] Teleported to top.\n[Po] at 7.5 64.0 7.5"), out);
	}

	@Test
	void rtp() {
		// With rtpMin 10 and rtpMax 20, Qp's second /rtp hits the cooldown and Qo, who joined with
		// 4, teleports twice. A border of 10 then leaves no valid spot.
		String out = run("join Qo 4", "Qo /cc config rtpMin 10", "Qo /cc config rtpMax 20", "join Qp", "Qp /rtp", "Qp /rtp",
				"Qo /rtp", "Qo /rtp", "move Qo 0 64 0", "border 10", "Qo /rtp", "Qo /cc config rtpEnabled false", "Qp /rtp");
		Matcher m = Pattern.compile("\\[Qp] Teleported to (-?\\d+), 64, (-?\\d+)\\.").matcher(out);
		assertTrue(m.find(), out);
		// Each of x and z must satisfy 10 <= |value| < 20.
		for (int i = 1; i <= 2; i++) assertTrue(Math.abs(Integer.parseInt(m.group(i))) >= 10 && Math.abs(Integer.parseInt(m.group(i))) < 20, out);
		assertTrue(out.matches("(?s).*\\[Qp] Please wait (29|30)s before using /rtp again\\..*"), out);
		assertEquals(3, out.split("\\[Qo] Teleported to").length, out);
		assertTrue(out.contains("[Qo] Could not find a safe location. Please try again."), out);
		assertTrue(out.endsWith("[Qp] Random teleport is currently disabled."), out);
	}
}
