/*
 * Scans one configured directory for .jar files and reports each class inside them that extends
 * NBot, loading the classes through the shared IOHelper.loader. It also stores uploaded plugin
 * bytes in that directory under a name that does not clash with existing files and scans the new
 * jar the same way. The directory comes from the nursery.jars_path config entry, read once through
 * DI when the loader is built.
 */
package org.ralrivex.tgbots.nursery.service.impl;

import com.typesafe.config.Config;

import java.nio.file.FileAlreadyExistsException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.ralrivex.fairhttp.service.DI;
import org.ralrivex.tgbots.nursery.service.JarManager;
import org.ralrivex.tgbots.nursery.tools.IOHelper;
import org.ralrivex.tgbots.sdk.NBot;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JarDirLoader implements JarManager {
	/**
	 * The logger category is the JarManager interface, not this class.
	 */
	private static final Logger logger = LoggerFactory.getLogger(JarManager.class);
	private final Path base;

	public JarDirLoader() {
		this.base = Paths.get(DI.gain(Config.class).getString("nursery.jars_path"));
		logger.info("Base JAR path loaded: " + this.base.toAbsolutePath());
	}

	@Override
	public List<BotJarFile> listAvailable() {
		try {
			// Files.list is not recursive, so jars in subdirectories are not seen; the stream is
			// closed by the try.
			try (Stream<Path> listing = Files.list(base);) {
				return listing
				  .filter(f -> !Files.isDirectory(f))
				  .filter(f -> f.getFileName().toString().toLowerCase(Locale.ROOT).endsWith(".jar"))
				  .flatMap(p -> make(p).stream())
				  .filter(Objects::nonNull)
				  .collect(Collectors.toList());
			}
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			return Collections.emptyList();
		}
	}

	@Override
	public List<BotJarFile> addPlugin(String name, byte[] data) {
		// Clashing names get a counter before a four-character suffix, e.g. "bot.jar" becomes "bot
		// (1).jar", then "bot (2).jar".
		Path jarPath = base.resolve(name);
		int i = 1;
		while (Files.exists(jarPath)) {
			jarPath = base.resolve(name.substring(0, name.length() - 4) + " (" + (i++) + ").jar");
		}
		// Refuses names that resolve outside base, such as ones with "../", and the base directory
		// itself; the caller gets null.
		if (!isInsideBase(jarPath)) {
			logger.error("Cant write plugin '" + name + "' :: path is outside of " + base.toAbsolutePath());
			return null;
		}
		try {
			// CREATE_NEW fails if the file appeared after the existence check, and that file is left
			// to its writer. A partial file of this write is removed below.
			Files.write(jarPath, data, StandardOpenOption.CREATE_NEW);
			// The scan result of the freshly written jar is returned, so the caller sees the bot
			// classes it holds.
			return make(jarPath);
		} catch (Exception e) {
			logger.error("Cant write plugin '" + name + "' :: " + e.getMessage(), e);
			try {
				if (!(e instanceof FileAlreadyExistsException))
					Files.deleteIfExists(jarPath);
			} catch (Exception dE) {}
			return null;
		}
	}

	private boolean isInsideBase(Path p) {
		// normalize works on the path text only, so symbolic links are not followed in this
		// comparison.
		Path root = base.toAbsolutePath().normalize();
		Path target = p.toAbsolutePath().normalize();
		return target.startsWith(root) && !target.equals(root);
	}

	private List<BotJarFile> make(Path f) {
		try (JarFile jarFile = new JarFile(f.toFile())) {
			List<BotJarFile> files = new ArrayList<>(0);
			Enumeration<JarEntry> es = jarFile.entries();
			while (es.hasMoreElements()) {
				JarEntry je = es.nextElement();
				if (!je.isDirectory() && je.getName().endsWith(".class")) {
					// Strips ".class" and turns the entry path into a class name, e.g.
					// "org/x/MyBot.class" becomes "org.x.MyBot".
					String className = je.getName().substring(0, je.getName().length() - 6);
					className = className.replace('/', '.');
					// The jar's URL is added to the shared loader before loadClass so that the
					// class can be found there.
					IOHelper.loader.addURL(f.toUri());
					try {
						Class<?> c = IOHelper.loader.loadClass(className);
						// NBot itself is left out; any class extending or implementing it counts
						// as a bot class.
						if (NBot.class.isAssignableFrom(c) && !c.equals(NBot.class)) {
							files.add(new BotJarFile(f, c.getName()));
						}
					} catch (UnsupportedClassVersionError | NoClassDefFoundError e) {}
				}
			}
			return files;
		} catch (Exception e) {
			logger.error(f + " :: " + e.getMessage(), e);
			return Collections.emptyList();
		}
	}
}
