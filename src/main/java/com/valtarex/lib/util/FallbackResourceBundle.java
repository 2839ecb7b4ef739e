package com.valtarex.lib.util;

import java.util.Collections;
import java.util.Enumeration;
import java.util.Locale;
import java.util.ResourceBundle;

/**
 * The bundle ResourceManager makes when a bundle is missing: it answers its
 * locale and no keys, so that every lookup takes the missing-key path.
 */
class FallbackResourceBundle extends ResourceBundle
{
  private final Locale locale;

  FallbackResourceBundle(ResourceManager manager, String bundleName, Locale locale)
  {
    this.locale = locale;
  }

  public Locale getLocale()
  {
    return locale;
  }

  protected Object handleGetObject(String key)
  {
    return null;
  }

  public Enumeration<String> getKeys()
  {
    return Collections.emptyEnumeration();
  }
}
