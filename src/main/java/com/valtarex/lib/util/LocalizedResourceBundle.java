/*
 * Builds an ordered list of candidate bundles once, at construction, and answers each key from the
 * first bundle that has it. For each locale it adds the variant, country and language names whose
 * parts are non-empty, then the bare base name once at the end; the set keeps each name at its
 * first position. Names for which ThreadLocalization.loadBundleShared returns null are skipped.
 */
package com.valtarex.lib.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.Set;

/**
 * A bundle over the thread's locales: for each locale in order of preference it
 * tries base_lang_COUNTRY_variant, base_lang_COUNTRY, base_lang, and last base.
 */
class LocalizedResourceBundle extends ResourceBundle
{
  private final List<ResourceBundle> bundles = new ArrayList<ResourceBundle>();

  LocalizedResourceBundle(String baseName, Locale[] locales, ClassLoader loader)
  {
    // For base msg and locales de_CH then en the order is msg_de_CH, msg_de, msg_en, msg.
    Set<String> names = new LinkedHashSet<String>();
    for (Locale locale : locales)
    {
      String language = baseName + "_" + locale.getLanguage();
      String country = language + "_" + locale.getCountry();
      if (locale.getVariant().length() > 0)
        names.add(country + "_" + locale.getVariant());
      if (locale.getCountry().length() > 0)
        names.add(country);
      if (locale.getLanguage().length() > 0)
        names.add(language);
    }
    names.add(baseName);
    for (String name : names)
    {
      ResourceBundle bundle = ThreadLocalization.loadBundleShared(name, loader);
      if (bundle != null)
        bundles.add(bundle);
    }
  }

  protected Object handleGetObject(String key)
  {
    for (ResourceBundle bundle : bundles)
      if (bundle.containsKey(key))
        return bundle.getObject(key);
    return null;
  }

  public Enumeration<String> getKeys()
  {
    Set<String> keys = new LinkedHashSet<String>();
    for (ResourceBundle bundle : bundles)
      keys.addAll(bundle.keySet());
    return Collections.enumeration(keys);
  }
}
