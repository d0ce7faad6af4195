package com.valbeza.ui;

import com.valbeza.io.LineEndingInputFilter;
import com.valbeza.io.Log;
import com.valbeza.runtime.JRE;
import com.valbeza.util.DataFinder;

import java.awt.Font;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.PropertyResourceBundle;

import javax.swing.JLabel;

/**
 * <p>
 * A class for translating strings into the user's language
 * using language resource files.
 * </p>
 *
 */
public class LocaleTranslator {

    public static final String EnglishResources = "english";
    public static final String SpanishResources = "spanish";
    public static final String GermanResources = "german";
    public static final String FrenchResources = "french";
    public static final String PolishResources = "polish";
    public static final String JapaneseResources = "japanese";
    public static final String PortugueseResources = "portuguese";
    public static final String ItalianResources = "italian";
    public static final String DutchResources = "dutch";

    public static final String DefaultExtension = ".resources";

    // **************************************************************************
    // Logging
    // **************************************************************************

    public static final String LocaleLog = "locale";

    private static Log localeLog;

    // Most English names match the corresponding Locale name, but there is no Spanish constant
    final String Spanish = "es";
    final String Polish = "pl";
    final String Portuguese = "pt";
    final String Dutch = "nl";

    private String resourceExtension;

    private String defaultLanguage;

    // Used to get the class for loading resources
    private LocaleTranslator localeTranslator;

    // Loaded at runtime: user's native language
    private PropertyResourceBundle localizedBundle;
    // Loaded at runtime: English fallback
    private PropertyResourceBundle defaultBundle;

    private boolean inited;

    private final void init() {
        // Load the resource bundles
        setResourceBundle();
        inited = true;
        log("inited LocaleTranslator");
    }

    /**
     * Tries three sources in order and stops at the first stream found: DataFinder, then the
     * class's getResourceAsStream, then opening the URL from getResource. A failure at each step
     * is logged and the next is tried; null means none worked. The class-based lookups need
     * localeTranslator to be set.
     */
    private final InputStream getResourceAsStream(String resource) {
        InputStream is = null;
        try {
            is = DataFinder.getStream(resource);
        } catch (RuntimeException re) {
            log(re);
        }
        Class c = null;
        if (localeTranslator != null) {
            c = localeTranslator.getClass();
        }
        if (c != null && is == null) {
            try {
                is = c.getResourceAsStream(resource);
            } catch (Throwable t) {
                log(t);
            }
        }
        if (c != null && is == null) {
            try {
                URL url = c.getResource(resource);
                if (url != null) {
                    is = url.openStream();
                } else {
                    log("unable to getResource for " + resource);
                }
            } catch (Throwable t) {
                log(t);
            }
        } else {
            log("unable to getClass");
        }
        return is;
    }

    /**
     * Sets the default locale language and country.
     * </p>
     * @param language i18n language identifier, e.g., "en", "es", "de", "pt", etc.
     * @param country i18n country identifier, e.g., "US", "BR", etc.
     */
    public void setLocale(String language, String country) {
        // Changes the default locale for the whole JVM, not just this translator; bundles already
        // loaded are not reloaded.
        Locale.setDefault(new Locale(language, country));
        log("setLocale to " + language + ' ' + country);
    }

    /**
     * Returns the i18n ISO language code for the user's choice of language.
     * </p>
     * @see #setDefaultLanguage
     * @see #getDefaultLanguage
     * @see #setLocale
     */
    public String getLanguage() {
        log("getLanguage " + Locale.getDefault().getLanguage());
        return Locale.getDefault().getLanguage();
    }

    /**
     * Returns the i18n ISO country (usually two or three upper case characters)
     * for the user's choice of country.
     * </p>
     * @see #setDefaultLanguage
     * @see #getDefaultLanguage
     * @see #setLocale
     */
    public String getCountry() {
        log("getCountry " + Locale.getDefault().getCountry());
        return Locale.getDefault().getCountry();
    }

    /**
     * Can be set to any of the defined languages, otherwise defaults to English
     * if the language is not defined.
     */
    public void setDefaultLanguage(String language) {
        // Only read while the bundle is chosen in the constructor, so a later change does not
        // switch the loaded text.
        defaultLanguage = language;
        log("setDefaultLanguage to " + defaultLanguage);
    }


    public String getDefaultLanguage() {
        return defaultLanguage;
    }

    /**
     * Sets the extension for new language files.
     * @param extension such as ".resources", ".lang", etc.
     */
    public void setLanguageExtension(String extension) {
        // Bundles are loaded once in the constructor, so an extension set afterwards is not used
        // to reload them.
        log("setLanguageExtension from " + resourceExtension + " to " + extension);
        resourceExtension = extension;
    }

    /**
     * Returns the extension for new language files.
     */
    public String getLanguageExtension() {
        log("getLanguageExtension " + resourceExtension);
        return resourceExtension;
    }

    /**
     * Returns the string for the supplied key in the currently active language.
     * @param key the key of the string the user wants translated into their preferred
     * language.
     * @return the corresponding string in the currently active language,
     * otherwise blank, i.e, a single space.
     *
     * @see #getLanguage
     * @see #setDefaultLanguage
     * @see #getDefaultLanguage
     * @see #setLocale
     */
    public String getString(String key) {
        String value = null;
        log("getString for " + key);
        // Normally already true, since the constructor runs init.
        if (!inited) {
            log("! inited");
            init();
        }
        boolean found = true;
        // Lookup order is localized bundle, then English bundle, then a single space. An empty
        // value found in the localized bundle is returned as is; only the fallback path replaces
        // an empty or missing value with " ".
        try {
            value = localizedBundle.getString(key);
        } catch (MissingResourceException mre) {
            found = false;
            log("value missing in locale file");
        }
        if (!found) {
            // default to English
            try {
                if (defaultBundle != null) {
                    value = defaultBundle.getString(key);
                    found = true;
                }
            } catch (MissingResourceException mre) {
                found = false;
                log("value missing in default file");
            }
            // use a single space when nothing usable was found
            if (!found || value == null || value.length()==0) {
                value = " ";
                log("value set to blank");
            }
        }
        log("value /" + value + '/');
        return value;
    }

    public static void setFont(JLabel component, Font font) {
        String lang = Locale.getDefault().getLanguage();
        // SIMPLIFIED_CHINESE and TRADITIONAL_CHINESE share the language code "zh" with CHINESE.
        // For these, Japanese and Korean, the component keeps its current font.
        if (lang.equals(Locale.JAPANESE.getLanguage()) ||
            lang.equals(Locale.KOREAN.getLanguage()) ||
            lang.equals(Locale.CHINESE.getLanguage()) ||
            lang.equals(Locale.SIMPLIFIED_CHINESE.getLanguage()) ||
            lang.equals(Locale.TRADITIONAL_CHINESE.getLanguage())) {
            log("don't change font for non-Latin based language");
        } else {
            component.setFont(font);
        }
    }


    /**
     * Picks exactly one stream for the localized bundle: the file for the JVM's default language,
     * then the file named by defaultLanguage, then English. If none exists the user is told and
     * the process exits. Only the nine languages tested below map to a file; any other language
     * goes straight to the defaults.
     */
    private final void setResourceBundle() {

        log("setting resource bundle");

        InputStream localeStream = null;

        // native language supported by JVM?
        String nativeLang = Locale.getDefault().getLanguage();
        log("user's native language " + nativeLang);

        String ext = getResourceExtension();

        // Look for resources based on the native language
        if (nativeLang.equals(Locale.ENGLISH.getLanguage())) {
            localeStream = findResources(EnglishResources + ext);
        }
        if (localeStream == null && nativeLang.equals(Spanish)) {
            localeStream = findResources(SpanishResources + ext);
        }
        if (localeStream == null && nativeLang.equals(Locale.GERMAN.getLanguage())) {
            localeStream = findResources(GermanResources + ext);
        }
        if (localeStream == null && nativeLang.equals(Locale.FRENCH.getLanguage())) {
            localeStream = findResources(FrenchResources + ext);
        }
        if (localeStream == null && nativeLang.equals(Polish)) {
            localeStream = findResources(PolishResources + ext);
        }
        if (localeStream == null && nativeLang.equals(Locale.ITALIAN.getLanguage())) {
            localeStream = findResources(ItalianResources + ext);
        }
        if (localeStream == null && nativeLang.equals(Portuguese)) {
            localeStream = findResources(PortugueseResources + ext);
        }
        if (localeStream == null && nativeLang.equals(Dutch)) {
            localeStream = findResources(DutchResources + ext);
        }
        // Japanese resources are accepted only when the active JRE has font.properties.ja in its
        // lib directory; otherwise the default-language file is used instead.
        if (localeStream == null && nativeLang.equals(Locale.JAPANESE.getLanguage())) {
            InputStream jlocaleStream = findResources(JapaneseResources + ext);
            if (jlocaleStream != null) {
                File ff = new File(JRE.getActiveJavaHome() + "lib",
                                   "font.properties." + Locale.JAPANESE.getLanguage());
                if (!ff.exists()) {
                    log("Japanese font *not* found");
                    try {
                        jlocaleStream.close();
                    } catch (IOException e) {
                    }
                } else {
                    localeStream = jlocaleStream;
                }
            }
        }

        // If no such resource found, then try the default language
        if (localeStream == null) {
            log("looking for " + defaultLanguage + " resources");
            // defaultLanguage is used as a file base name, so it must be one of the resource names
            // such as "english", not an ISO code; "english" with ".resources" gives
            // "english.resources".
            localeStream = findResources(defaultLanguage + ext);
        }

        // Look for an English resource, even if unable to match the native language!
        // If we can't find this file, then it's not worth trying to continue.
        if (localeStream == null) {
            log("looking for english resources");
            localeStream = findResources(EnglishResources + ext);
            // The JVM-wide default locale becomes en_US so getLanguage and getCountry match the
            // English text, even when the English file is also missing and the process is about to
            // exit.
            setLocale("en", "US");
        }

        // Make sure we can dig up at least an English resource bundle.
        if (localeStream != null) {
            loadResources(localeStream);
        } else {
            log("Unable to find any resources");
            UiPopups.note("Unable to find any resources");
            System.exit(0);
        }
    }


    /**
     * Looks for the specified resources
     * @param resourceFile the name of the resource file.
     * @return an InputStream if succeeded, and null otherwise.
     */
    private final InputStream findResources(String resourceFile) {
        InputStream is = null;
        log("looking for resource filename " + resourceFile);
        InputStream candidate = getResourceAsStream(resourceFile);
        if (candidate != null) {
            log("found resources " + resourceFile);
            is = candidate;
        }
        return is;
    }


    /**
     * Any failure reading either bundle shows a note and exits the process with status 0.
     */
    private final void loadResources(InputStream in) {
        try {
            // Line endings are filtered in text mode before the properties parser reads the
            // stream.
            LineEndingInputFilter filteredInputStream = new LineEndingInputFilter(in);
            filteredInputStream.setIsText(true);
            localizedBundle = new PropertyResourceBundle(filteredInputStream);
            filteredInputStream.close();
            log("returned from PropertyResourceBunde instantiation");
        } catch (Throwable t) {
            log("Exception getting local resources");
            UiPopups.note("Exception getting local resources: " + t);
            System.exit(0);
        }

        // load the English resources as the fallback bundle
        try {
            String resourceFile = EnglishResources + resourceExtension;
            InputStream defaultIs = getResourceAsStream(resourceFile);
            if (defaultIs != null) {
                LineEndingInputFilter filteredInputStream = new LineEndingInputFilter(defaultIs);
                filteredInputStream.setIsText(true);
                defaultBundle = new PropertyResourceBundle(filteredInputStream);
                filteredInputStream.close();
                log("found default resources " + resourceFile);
            }
        } catch (Throwable t) {
            String resourceFile = EnglishResources + resourceExtension;
            log("Exception getting default resources " + resourceFile);
            UiPopups.note("Exception getting default resources " + resourceFile + ": " + t);
            System.exit(0);
        }
    }

    private final String getResourceExtension() {
        // Normalizes the field itself: null becomes ".resources", and a missing dot is added, so
        // "lang" becomes ".lang".
        if (resourceExtension == null) {
            resourceExtension = DefaultExtension;
            log("using default resources");
        }
        if (!resourceExtension.startsWith(".")) {
            resourceExtension = '.' + resourceExtension;
            log("added . to resourceExtension " + resourceExtension);
        }
        return resourceExtension;
    }



    // ------------------------------------------------------------------------
    // Logging
    // ------------------------------------------------------------------------

    private final static void log(String entry) {
        startLog();
        localeLog.write(entry);
    }

    private final static void log(Throwable ee) {
        startLog();
        localeLog.write(ee);
    }

    /**
     * The log is created on first write and shared by all instances, since the field is static.
     */
    private final static void startLog() {
        if (localeLog == null) {
            localeLog = new Log(LocaleLog);
        }
    }

    // Initialization
    private final void initFields() {

        resourceExtension = DefaultExtension;

        defaultLanguage = EnglishResources;

        inited = false;
    }

    /**
     * Loads the bundles immediately; if no usable resource file exists, the process exits from
     * inside this constructor.
     */
    public LocaleTranslator(String ext) {
        initFields();
        // Must come before init, because the class-based lookups in getResourceAsStream use this
        // field.
        localeTranslator = this; // set ASAP
        // Overrides the default from initFields; a null ext is replaced with ".resources" when the
        // bundle is chosen.
        resourceExtension = ext;
        init();
        log("LocaleTranslator instantiated with " + ext);
        log("resourceExtension is " + resourceExtension);
    }

}
