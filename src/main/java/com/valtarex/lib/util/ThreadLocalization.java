package com.valtarex.lib.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;
import java.util.TimeZone;

public class ThreadLocalization {

	private static final ThreadLocal current = new ThreadLocal();
	private Locale[] locales = null;
	private TimeZone timeZone = null;
	private static Map bundleCache = new HashMap();
	private static final String resourceSuffix = ".properties";

	/**
	 * Used to select resources based on language code and country code.
	 * 
	 * @param locale -
	 *            the locale to use for this thread.
	 */
	public static void setLocale(Locale locale) {
		setLocales(locale == null ? null : new Locale[]{locale});
	}

	/**
	 * Used to select resources based on language code and country code.
	 * 
	 * @param locale -
	 *            an array of locales, *in descending order of preference*.
	 */
	public static void setLocales(Locale[] locale) {
		ThreadLocalization context = (ThreadLocalization) current.get();
		if (context == null) {
			context = new ThreadLocalization();
			current.set(context);
		}
		context.storeLocales(locale);
	}

	/**
	 * Set the timezone to perform translation for. Use this in conjuntion
	 * with setLocale(Locale);
	 * 
	 * @param timeZone -
	 *            the timeZone to use for this thread
	 */
	public static void setTimeZone(TimeZone timeZone) {
		ThreadLocalization context = (ThreadLocalization) current.get();
		if (context == null) {
			context = new ThreadLocalization();
			current.set(context);
		}
		context.storeTimeZone(timeZone);
	}

	public static Locale getLocale() {
		ThreadLocalization context = (ThreadLocalization) current.get();
		if (context == null) {
			return Locale.getDefault();
		} else {
			// return the best locale
			return context.resolveLocales()[0];
		}
	}

	public static Locale[] getLocales() {
		ThreadLocalization context = (ThreadLocalization) current.get();
		if (context == null) {
			return new Locale[]{Locale.getDefault()};
		} else {
			// return the locales in order of preference
			return context.resolveLocales();
		}
	}

	public static TimeZone getTimeZone() {
		ThreadLocalization context = (ThreadLocalization) current.get();
		if (context == null) {
			return TimeZone.getDefault();
		} else {
			// Return the overriding timezone
			return context.resolveTimeZone();
		}
	}

	public static ResourceBundle getBundle(String baseName) {
		return getBundle(baseName, Thread.currentThread()
				.getContextClassLoader());
	}

	public static ResourceBundle getBundle(String baseName, ClassLoader loader) {
		return new LocalizedResourceBundle(baseName, getLocales(), loader);
	}

	private ThreadLocalization() {
	}

	private TimeZone resolveTimeZone() {
		// return the currently set timezone, or the default timezone
		return timeZone != null ? timeZone : TimeZone.getDefault();
	}

	private Locale[] resolveLocales() {
		return locales != null ? locales : new Locale[]{Locale.getDefault()};
	}

	private void storeTimeZone(TimeZone timeZone) {
		if (timeZone == null || timeZone.equals(TimeZone.getDefault())) {
			this.timeZone = null;
			if (locales == null) {
				current.set(null);
			}
			return;
		}
		this.timeZone = timeZone;
	}

	private void storeLocales(Locale[] locales) {
		if (locales == null
				|| locales.length == 0
				|| (locales.length == 1 && locales[0]
						.equals(Locale.getDefault()))) {
			this.locales = null;
			if (timeZone == null) {
				current.set(null);
			}
			return;
		}
		this.locales = locales;
	}

	private static ResourceBundle loadBundle(String bundleName,
			ClassLoader classLoader) {
		ResourceBundle bundle = null;

		// See if this classloader has a cache; if not, create one.
		Map classLoaderCache;
		synchronized (bundleCache) {
			classLoaderCache = (Map) bundleCache.get(classLoader);
			if (classLoaderCache == null) {
				classLoaderCache = new HashMap();
				bundleCache.put(classLoader, classLoaderCache);
			}
		}
		// If we have anything linked to that bundleName (even null), return it
		synchronized (classLoaderCache) {
			if (classLoaderCache.containsKey(bundleName)) {
				return (ResourceBundle) classLoaderCache.get(bundleName);
			}
		}

		// try to load a bundle class if one exists
		if (bundle == null) {
			try {
				Class clazz = classLoader.loadClass(bundleName);
				bundle = (ResourceBundle) clazz.newInstance();
			} catch (Exception e) {
				// ignore, will try to load properties instead.
			}
		}
		// try to load properties bundle if it exists
		if (bundle == null) {
			// load the properties file.
			String resource = bundleName.replace('.', '/') + resourceSuffix;

			InputStream stream = null;
			try {
				// First, see if we can successfully load the resource as is.
				stream = classLoader.getResourceAsStream(resource);
				if (stream == null) {
					// Resource not found as is, try the alternate name.
					stream = classLoader.getResourceAsStream("/" + resource);
				}
				if (stream != null) {
					bundle = new PropertyResourceBundle(stream);
				}
			} catch (IOException e) {
				// ignore, the bundle stays unloaded
			} finally {
				try {
					stream.close();
				} catch (Exception ex) {
					// ignore. this happened because stream was unassigned or
					// had already been closed.
				}
			}
		}
		synchronized (classLoaderCache) {
			classLoaderCache.put(bundleName, bundle);
		}
		return bundle;
	}

	/*
	 * Package access to loadBundle.
	 */
	static ResourceBundle loadBundleShared(String bundleName,
			ClassLoader classLoader) {
		return loadBundle(bundleName, classLoader);
	}

	private static char[] toXorChars(String s) {
		char[] chars = s.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 65;
		}
		return chars;
	}

	private static String decodeXorString(char[] chars) {
		for (int i = 0, len = chars.length; i < len; i++) {
			char c = chars[i];
			char x;
			switch (i % 5) {
				case 0:
					x = 25;
					break;
				case 1:
					x = 22;
					break;
				case 2:
					x = 32;
					break;
				case 3:
					x = 111;
					break;
				case 4:
				default:
					x = 65;
					break;
			}
			chars[i] = (char) (c ^ x);
		}
		return new String(chars).intern();
	}
}
