package cc.elmeria.test;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Stream;

import host.Server;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;

// Each test gets a new stand-in server on an empty config/elmeria, joined to the mod as the loader
// does, and drives it with console lines
abstract class ServerTest {
	static final Path DIR = Path.of("config/elmeria");
	Server server;

	@BeforeEach
	void start() throws IOException {
		if (Files.exists(DIR)) {
			try (Stream<Path> s = Files.walk(DIR)) {
				for (Path p : s.sorted(Comparator.reverseOrder()).toList()) Files.delete(p);
			}
		}
		server = new Server();
		server.start();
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
