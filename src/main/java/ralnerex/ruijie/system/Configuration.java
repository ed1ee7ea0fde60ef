package ralnerex.ruijie.system;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;

/**
 * Edits the INI-style MentoHUST config file in place.
 */
public class Configuration {

	/**
	 * Sets key=value within [section], keeping every other line as it is. Returns false, and
	 * writes nothing, when the section or the key isn't in the file.
	 */
	public static boolean setProfileString(String file, String section,
			String key, String value) throws IOException {
		Path path = Paths.get(file);
		List<String> lines = Files.readAllLines(path, StandardCharsets.UTF_8);
		boolean inSection = false;
		for (int i = 0; i < lines.size(); i++) {
			String line = lines.get(i).trim();
			if (line.startsWith("[")) {
				inSection = line.equals("[" + section + "]");
			} else if (inSection && line.contains("=")
					&& line.substring(0, line.indexOf('=')).trim().equals(key)) {
				lines.set(i, key + "=" + value);
				Files.write(path, lines, StandardCharsets.UTF_8);
				return true;
			}
		}
		return false;
	}
}
