package com.valtarex.lib.util;

import com.valtarex.lib.debug.Trace;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * This is a drop in replacement for ResourceBundle with some additional
 * functionality. ResourceManager's advantages: -- it always returns something
 * sensible from getString() -- it logs bad keys to the Trace -- it autocreates
 * resource bundles if none exist
 * 
 */
public class ResourceManager {

	private static HashMap managers = new HashMap();
	private static String defaultVariant = decodeXorString(toXorChars(""));
	
	/**
	 * Get an existing resource manager. If one does not exist, create it.
	 * 
	 * @param bundleName
	 *            - just a normal java.util.ResourceBundle name
	 */
	public static ResourceManager getManager(String bundleName) {
		return getManager(bundleName, Locale.getDefault());
	}

	public static synchronized ResourceManager getManager(String bundleName,
			Locale searchLocale) {
		List key = List.of(bundleName, searchLocale);
		ResourceManager manager = (ResourceManager) managers.get(key);
		if (manager == null) {
			manager = new ResourceManager(bundleName, searchLocale);
			managers.put(key, manager);
		}
		return manager;
	}

    private static final String[] strings = {/*0*/decodeXorString(toXorChars("")), /*1*/"??? ", /*2*/" ???",
        /*3*/" bundleName [key ...]", /*4*/"Usage: java ", /*5*/"Default locale: ", /*6*/" -> ",
        /*7*/"Keys:", /*8*/"Bundle locale:  ", /*9*/"Bundle: ", /*10*/decodeXorString(toXorChars("")),
        /*11*/decodeXorString(toXorChars("")), /*12*/decodeXorString(toXorChars("")), /*13*/decodeXorString(toXorChars("")), /*14*/decodeXorString(toXorChars("")),
        /*15*/decodeXorString(toXorChars("")), /*16*/decodeXorString(toXorChars("")), /*17*/decodeXorString(toXorChars("")), /*18*/decodeXorString(toXorChars("")),
        /*19*/decodeXorString(toXorChars("")), /*20*/decodeXorString(toXorChars("")), /*21*/decodeXorString(toXorChars(""))};

    private String bundleName;
	private ResourceBundle bundle;

    private ResourceManager(String bundleName, Locale searchLocale) {
		this.bundleName = bundleName;

		// if there's no variant, use the default variant.
		if ("".equals(searchLocale.getVariant())) {
			searchLocale = new Locale(searchLocale.getLanguage(), searchLocale
					.getCountry(), defaultVariant);
		}

		boolean foundExact = false;
		boolean foundLanguage = false;
		try {
			// First, try bundle with language, country and variant.
			bundle = loadBundle(bundleName, searchLocale);
			foundExact = !(bundle instanceof FallbackResourceBundle)
					&& bundle.getLocale().equals(searchLocale);
			if (!foundExact) {
				// Next, try language only with the same variant.
				Locale languageLocale = new Locale(searchLocale.getLanguage(), "",
						searchLocale.getVariant());
				bundle = loadBundle(bundleName, languageLocale);
				foundLanguage = !(bundle instanceof FallbackResourceBundle)
						&& bundle.getLocale().equals(languageLocale);
				if (!foundLanguage) {
					// Finally, try English with the same variant.
					bundle = loadBundle(bundleName, new Locale(Locale.ENGLISH.getLanguage(), "",
							searchLocale.getVariant()));
				}
			}
		} catch (Throwable e) {
			Trace.logInfo(strings[12], strings[13] + bundleName + strings[14] + searchLocale);
			throw e;
		}

		if (foundExact) {
			Trace.logInfo(strings[17], strings[19] + bundleName + strings[15] + bundle.getLocale());
		} else if (foundLanguage) {
			Trace.logInfo(strings[18], strings[20] + bundleName + strings[16] + bundle.getLocale());
		} else {
			Trace.logInfo(strings[21], strings[10] + bundleName + strings[11] + bundle.getLocale());
		}
	}

	/**
	 * Override the default variant that is used if there's no other specified
	 * variant. The string given here is applied as the variant whenever the
	 * programmer doesn't specify a variant.
	 * 
	 * @param variant
	 *            - the variant to use
	 */
	public static void setDefaultVariant(String variant) {
		defaultVariant = variant;
	}

	private ResourceBundle loadBundle(String bundleName, Locale searchLocale) {
		try {
			return ResourceBundle.getBundle(bundleName, searchLocale);
		} catch (MissingResourceException e) {
			return new FallbackResourceBundle(this, bundleName, searchLocale);
		}
	}

	public String getString(String key) {
		try {
			return bundle.getString(key);
		} catch (MissingResourceException e) {
            Trace.logError(strings[0], bundleName + "" + key + "", e);
            return strings[1] + key + strings[2];
		}
	}

    public static void main(String[] params) {
        if (params.length == 0) {
            printUsageAndExit();
        }
        String bundleName = params[0];
        ResourceManager rm = ResourceManager.getManager(bundleName);

		System.out.println("\n");
		System.out.println(strings[9] + bundleName + "");
        System.out.println(strings[5] + Locale.getDefault());
        System.out.println(strings[8] + rm.bundle.getLocale());
        System.out.println(strings[7]);
        for (int i = 1; i < params.length; i++) {
            System.out.println(params[i] + strings[6] + rm.getString(params[i]) + "");
        }
		System.out.println("\n");
		System.exit(0);
	}

    private static void printUsageAndExit() {
        System.out.println(strings[4] + ResourceManager.class.getName() + strings[3]);
        System.exit(1);
    }

    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 57;
        }
        return chars;
    }

    private static String decodeXorString(char[] chars) {
        for (int i = 0, len = chars.length; i < len; i++) {
            char c = chars[i];
            char x;
            switch (i % 5) {
                case 0:
                    x = 109;
                    break;
                case 1:
                    x = 65;
                    break;
                case 2:
                    x = 5;
                    break;
                case 3:
                    x = 87;
                    break;
                case 4:
                default:
                    x = 57;
                    break;
            }
            chars[i] = (char) (c ^ x);
        }
        return new String(chars).intern();
    }
}
