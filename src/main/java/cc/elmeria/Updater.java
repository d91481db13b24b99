package cc.elmeria;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.logging.LogUtils;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;

import net.minecraft.server.MinecraftServer;

import org.apache.maven.artifact.versioning.DefaultArtifactVersion;
import org.slf4j.Logger;

// Asks Modrinth for new ElmeRia versions for this server build and logs when one is out
public final class Updater {
	private static final Logger LOGGER = LogUtils.getLogger();
	private static final Gson GSON = new Gson();
	public static final String PAGE = "https://modrinth.com/mod/elmeria";

	// Written from the check thread
	private static volatile boolean available = false;
	private static volatile String latest = "";

	private Updater() {}

	// Whether a newer version was found
	public static boolean isAvailable() {
		return available;
	}

	public static String latest() {
		return latest;
	}

	// Fires and forgets one request to the Modrinth api off the game loop
	public static void check(MinecraftServer server) {
		if (!Data.isUpdateCheckEnabled()) return;
		String current = ElmeRia.version();
		// Without a known installed version there is nothing to compare against.
		if (current.isEmpty() || current.equals("unknown")) return;
		// The query holds URL-encoded JSON arrays. It asks only for neoforge builds of this
		// server's game version. The system property elmeria.api points it at another address.
		String url = System.getProperty("elmeria.api", "https://api.modrinth.com") + "/v2/project/elmeria/version?loaders=%5B%22neoforge%22%5D&game_versions=%5B%22"
				+ server.getServerVersion() + "%22%5D";
		HttpClient client = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(10)).build();
		HttpRequest req = HttpRequest.newBuilder(URI.create(url))
				.header("User-Agent", "ElmeRia/" + current + " (Modrinth update check)")
				.timeout(Duration.ofSeconds(10)).GET().build();
		// The callback runs on the HTTP client's threads, not the server thread, which is why the
		// fields are volatile.
		client.sendAsync(req, HttpResponse.BodyHandlers.ofString())
				.thenAccept(resp -> {
					if (resp.statusCode() != 200) return;
					// A body that isn't an array, or an element that isn't an object, throws here
					// and ends in exceptionally.
					JsonArray arr = GSON.fromJson(resp.body(), JsonArray.class);
					if (arr == null || arr.isEmpty()) return;
					// Takes the highest version number in the list
					String best = null;
					for (JsonElement el : arr) {
						JsonObject o = el.getAsJsonObject();
						if (!o.has("version_number")) continue;
						String vn = o.get("version_number").getAsString();
						// The highest version is picked by comparison, whatever order the list is
						// in.
						if (best == null || newer(vn, best)) best = vn;
					}
					if (best != null && newer(best, current)) {
						available = true;
						latest = best;
						LOGGER.info("A new version is available: {} (installed {}). Download: {}", best, current, PAGE);
					} else {
						LOGGER.info("ElmeRia is up to date ({}).", current);
					}
				}).exceptionally(ex -> {
					// A failed check is ignored
					return null;
				});
	}

	// True when a is a later version than b; false when they can't be compared
	private static boolean newer(String a, String b) {
		try {
			// Versions are compared as version numbers rather than strings. For example, 1.10 is
			// newer than 1.9.
			return new DefaultArtifactVersion(a).compareTo(new DefaultArtifactVersion(b)) > 0;
		} catch (Exception e) {
			return false;
		}
	}
}
