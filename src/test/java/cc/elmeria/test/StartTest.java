/*
 * Runs scripted server sessions through run, inherited from ServerTest, and checks either the
 * returned transcript or files under DIR. In the transcript, each player's lines start with their
 * name in brackets. The tests cover startup data files, editing and reloading settings, the update
 * check against a local version server, help, tab completion, config validation and repair, and
 * the Text duration helpers. Tests rewrite config.json directly. updateCheck swaps System.err, a
 * system property and Updater's flag, and restores them in its finally block.
 */
package cc.elmeria.test;

import static org.junit.jupiter.api.Assertions.*;

import cc.elmeria.Text;
import cc.elmeria.Updater;

import com.sun.net.httpserver.HttpServer;

import host.VersionApi;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;

import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.server.ServerStartedEvent;

import org.junit.jupiter.api.Test;

class StartTest extends ServerTest {
	static final Path CFG = DIR.resolve("config.json");

	@Test
	void modStart() throws IOException {
		assertTrue(Files.exists(CFG));
		// Mb is banned for one second; after the 1.1 s sleep, /checkban must find that the ban has
		// expired.
		String out = run("join Ma 4", "join Mb", "Ma tab /", "Ma /tempban Mb 1s x", "sleep 1.1", "tick 6000", "Ma /checkban Mb");
		// The leading space and trailing comma make each match exact, so 'home' is not satisfied
		// by 'homes,' or 'sethome,'.
		for (String c : "cc chelp home jail msg list ec region fly tpa warp".split(" ")) assertTrue(out.contains(" " + c + ","), c);
		assertTrue(out.contains("[Ma] Mb is not banned."), out);
		assertTrue(Files.readString(DIR.resolve("data/nametouuid.json")).contains("\"mb\""));
		run("move Ma 7 64 9");
		// Stopping the server must save Ma's logout position, which was just moved to x 7.
		server.stop();
		assertTrue(Files.readString(DIR.resolve("data/logoutposition.json")).contains("7.0"));
	}

	@Test
	void settings() throws IOException {
		String out = run("join Sa 4", "join Sb 2", "Sa /elmeria", "Sb /cc config", "Sa /cc config", "Sa /cc config rtpMin",
				"Sa /cc config rtpMin 700", "Sa /sethome", "Sa /cc save");
		// (?s) lets .* span the transcript's newlines, so the version line may appear anywhere.
		assertTrue(out.matches("(?s).*\\[Sa] ElmeRia v\\d.*"), out);
		assertFalse(out.contains("[Sb] ----- Settings"), out);
		assertTrue(out.contains("[Sa] - rtpCooldown {/cc config rtpCooldown 30000}: 30000"), out);
		assertTrue(out.contains("[Sa] Closest /rtp lands"), out);
		assertTrue(out.contains("[Sa] Set rtpMin to 700") && Files.readString(CFG).contains("\"rtpMin\": 700"), out);
		assertTrue(Files.exists(DIR.resolve("data/warps.json")));
		// Edits the file outside the mod so /cc reload must read 800, and deletes homes.json so
		// /cc reload data leaves Sa with no home.
		Files.writeString(CFG, Files.readString(CFG).replace("700", "800"));
		Files.delete(DIR.resolve("data/homes.json"));
		out = run("Sa /cc reload", "Sa /cc config rtpMin", "Sa /cc reload data", "Sa /home");
		assertTrue(out.contains("rtpMin 800}: 800"), out);
		assertTrue(out.contains("[Sa] You haven't set a home yet."), out);
	}

	@Test
	void updateCheck() throws Exception {
		Path f = Path.of("versions.json");
		// The fabric entry has the higher number and must be ignored; only the neoforge 99.0 entry
		// may be reported.
		Files.writeString(f, "[{\"version_number\":\"99.0\",\"loaders\":[\"neoforge\"],\"game_versions\":[\"1.21.11\"]},"
				+ "{\"version_number\":\"999.0\",\"loaders\":[\"fabric\"],\"game_versions\":[\"1.21.11\"]}]");
		HttpServer api = VersionApi.start(f, 0);
		PrintStream err = System.err;
		ByteArrayOutputStream log = new ByteArrayOutputStream();
		System.setProperty("elmeria.api", "http://127.0.0.1:" + api.getAddress().getPort());
		// The update notice is expected on System.err, so System.err is captured with autoflush
		// on.
		System.setErr(new PrintStream(log, true));
		try {
			NeoForge.EVENT_BUS.post(new ServerStartedEvent(server));
			// The check finishes asynchronously, so this polls up to 100 times, 50 ms apart, for
			// about five seconds in all.
			for (int i = 0; i < 100 && !log.toString().contains("A new version"); i++) Thread.sleep(50);
			assertTrue(log.toString().contains("A new version is available: 99.0 (installed"), log.toString());
			String out = run("join Ua 2", "join Ub");
			assertTrue(out.contains("[Ua] [ElmeRia] A new version (99.0) is available. [Download] {https://modrinth.com/mod/elmeria}"), out);
			// Ub, who joined without a number, must get no notice on joining.
			assertFalse(out.contains("[Ub] [ElmeRia]"), out);
		} finally {
			System.setErr(err);
			System.clearProperty("elmeria.api");
			api.stop(0);
			// Clears Updater's private static flag by reflection so that players joining in later
			// tests get no update notice.
			Field a = Updater.class.getDeclaredField("available");
			a.setAccessible(true);
			a.set(null, false);
		}
	}

	@Test
	void help() {
		// 'HOMES' in capitals must still open the homes category.
		String out = run("join Ha 2", "join Hb", "Hb /chelp", "Ha /corehelp", "Hb /chelp HOMES", "Hb /chelp nope");
		assertTrue(out.contains("[Hb]   » Teleport {/chelp teleport} (9)"), out);
		assertFalse(out.contains("[Hb]   » Staff"), out);
		assertTrue(out.contains("[Ha]   » Staff {/chelp staff} (30)"), out);
		assertTrue(out.contains("[Hb] /sethome {/sethome} - Set a home at your position"), out);
		assertTrue(out.contains("[Hb] Unknown category."), out);
	}

	@Test
	void tabCompletion() {
		String out = run("join Ta 4", "join Tb", "Ta /sethome base", "Ta /setwarp mall", "Ta /setjail cell", "hold Ta wooden_axe",
				"hit Ta 0 60 0", "use Ta 5 70 5", "Ta /region create town", "Ta tab /home ", "Ta tab /warp ", "Ta tab /region info ",
				"Ta tab /region flag town e", "Ta tab /region flag town pvp ", "Ta tab /deljail ", "Ta tab /cc config rtp",
				"Ta tab /chelp ", "Ta tab /gm ", "Ta tab /tpa ", "Tb tab /homes ");
		for (String s : new String[]{"base", "mall", "town", "entry, exit, explosions", "allow, deny", "cell",
				"rtpCooldown, rtpEnabled, rtpMax, rtpMin", "chat, homes, info, items, region, staff, teleport",
				"adventure, creative, spectator, survival", "Ta, Tb"}) {
			// The trailing newline makes each expected text the whole suggestion list for its
			// line, not just a prefix of a longer one.
			assertTrue(out.contains("[Ta] suggestions: " + s + "\n"), s + "\n" + out);
		}
		// Tb's /homes completion is the last line of the transcript and must be empty.
		assertTrue(out.endsWith("[Tb] suggestions: "), out);
	}

	@Test
	void configValidation() throws IOException {
		String out = run("join Ca 4", "Ca /cc config maxHomes 5000", "Ca /cc config teleportDelay -3", "Ca /cc config tpaTimeout 10",
				"Ca /cc config maxHomes 2.5", "Ca /cc config maxHomes 99999999999", "Ca /cc config rtpEnabled yes",
				"Ca /cc config updateCheck FALSE", "Ca /cc config nope 1", "Ca /cc config rtpMin 9000");
		// Out-of-range numbers are clamped (5000 to 1000, -3 to 0, 10 to 1000). Fractions, values
		// past int range and non-boolean text are refused, while 'FALSE' is accepted.
		for (String s : new String[]{"Set maxHomes to 1000", "Set teleportDelay to 0", "Set tpaTimeout to 1000",
				"'maxHomes' needs a whole number, not '2.5'.", "'maxHomes' needs a whole number, not '99999999999'.",
				"'rtpEnabled' needs true or false, not 'yes'.", "Set updateCheck to false", "Unknown setting 'nope'."}) {
			assertTrue(out.contains("[Ca] " + s), s + "\n" + out);
		}
		String cfg = Files.readString(CFG);
		// Setting rtpMin to 9000 also raised rtpMax to 9000.
		assertTrue(cfg.contains("\"maxHomes\": 1000") && cfg.contains("\"rtpMax\": 9000"), cfg);
		// an edit made to the file meanwhile is kept when another key is set
		Files.writeString(CFG, cfg.replace("\"afkAutoMinutes\": 0", "\"afkAutoMinutes\": 7"));
		out = run("Ca /cc config maxHomes 3", "Ca /cc config afkAutoMinutes");
		assertTrue(out.contains("afkAutoMinutes 7}: 7"), out);
	}

	@Test
	void handEditedConfig() throws IOException {
		Files.writeString(CFG, "{\"maxHomes\":0,\"rtpMin\":\"300 \",\"rtpMax\":200.9,\"tpaTimeout\":\"soon\",\"rtpEnabled\":\"FALSE\","
				+ "\"backCommandEnabled\":\"yes\",\"teleportDelay\":2.9}");
		run("join Ea 4", "Ea /cc reload");
		String cfg = Files.readString(CFG);
		// The reload repairs each value: maxHomes 0 becomes 1, '300 ' is trimmed to 300, rtpMax
		// 200.9 is raised to rtpMin 300, 'soon' becomes 60000, 'FALSE' becomes false, 'yes'
		// becomes true and 2.9 is cut to 2.
		for (String s : new String[]{"\"maxHomes\": 1,", "\"rtpMin\": 300,", "\"rtpMax\": 300,", "\"tpaTimeout\": 60000,",
				"\"rtpEnabled\": false,", "\"backCommandEnabled\": true,", "\"teleportDelay\": 2,"}) {
			assertTrue(cfg.contains(s), s + "\n" + cfg);
		}
		// The truncated file must be moved unchanged to config.json.broken, and config.json
		// rewritten with the values held before, such as rtpMin 300 and maxHomes 1.
		Files.writeString(CFG, "{\"maxHomes\": 9,");
		String out = run("Ea /cc reload", "Ea /cc config maxHomes");
		assertEquals("{\"maxHomes\": 9,", Files.readString(DIR.resolve("config.json.broken")));
		assertTrue(Files.readString(CFG).contains("\"rtpMin\": 300,"));
		assertTrue(out.contains("maxHomes 1}: 1"), out);
	}

	@Test
	void parseDuration() {
		// 1d2h30m is 86,400,000 + 7,200,000 + 1,800,000 = 95,400,000 ms.
		assertEquals(95_400_000L, Text.parseDuration("1d2h30m"));
		assertEquals(45_000L, Text.parseDuration("45s"));
		assertEquals(7_200_000L, Text.parseDuration(" 2H "));
		assertEquals(61_000L, Text.parseDuration("1m1s"));
		// Each of these gives 0: null, blank, no unit, an unknown unit, an inner space, the unit
		// first, and zero, negative or overflowing amounts.
		for (String s : new String[]{null, "", "5", "5x", "1h 5m", "m5", "0s", "-5m", "99999999999999999d"}) {
			assertEquals(0L, Text.parseDuration(s), s);
		}
	}

	@Test
	void duration() {
		// Output is floored to whole seconds, negatives give 0s and zero units are skipped. For
		// example, 86,405,000 ms is 1 day plus 5 s, which gives '1d 5s'.
		assertEquals("0s", Text.duration(999));
		assertEquals("0s", Text.duration(-5000));
		assertEquals("1s", Text.duration(1999));
		assertEquals("1h", Text.duration(3_600_000));
		assertEquals("1d 5s", Text.duration(86_405_000));
		assertEquals("1d 1h 1m 1s", Text.duration(90_061_000));
		assertEquals("2m 30s", Text.duration(150_000));
	}
}
