package org.ralrivex.tgbots.nursery.tools;

import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.net.URLClassLoader;

public final class IOHelper {
	/**
	 * One class loader for every plug-in jar. Its parent is the program's own loader, so the SDK
	 * classes are shared with the plug-ins.
	 */
	public static final PluginLoader loader = new PluginLoader();

	private IOHelper() {
	}

	public static class PluginLoader extends URLClassLoader {
		private PluginLoader() {
			super(new URL[0], IOHelper.class.getClassLoader());
		}

		public void addURL(URI jar) throws MalformedURLException {
			super.addURL(jar.toURL());
		}
	}
}
