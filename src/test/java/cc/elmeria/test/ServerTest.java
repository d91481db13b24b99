package cc.elmeria.test;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import host.Server;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;

// Each test gets a new stand-in server, joined to the mod as the loader does, on a config/elmeria
// that holds only the settings, MOTD and rules files the mod wrote on its first start (the mod keeps
// its settings in memory for the process), and drives it with console lines
abstract class ServerTest {
	static final Path DIR = Path.of("config/elmeria");
	private static Map<String, byte[]> defaults;
	Server server;

	@BeforeEach
	void start() throws IOException {
		if (Files.exists(DIR)) {
			try (Stream<Path> s = Files.walk(DIR)) {
				for (Path p : s.sorted(Comparator.reverseOrder()).toList()) Files.delete(p);
			}
		}
		if (defaults != null) {
			Files.createDirectories(DIR);
			for (Map.Entry<String, byte[]> e : defaults.entrySet()) Files.write(DIR.resolve(e.getKey()), e.getValue());
		}
		server = new Server();
		server.start();
		if (defaults == null) {
			defaults = new HashMap<>();
			for (String f : List.of("config.json", "motd.json", "rules.json")) defaults.put(f, Files.readAllBytes(DIR.resolve(f)));
		}
	}

	@AfterEach
	void stop() {
		server.stop();
	}

	// Runs console lines and returns everything they printed, one line each
	String run(String... lines) {
		List<String> out = new ArrayList<>();
		for (String l : lines) out.addAll(server.line(l));
		return String.join("\n", out);
	}
}
