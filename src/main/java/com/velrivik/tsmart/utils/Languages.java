/*
 * Fixed Locale constants for the languages the user can pick, each taken from a JDK preset or
 * built from a bare language code. SYSTEM reuses Locale.ROOT as a marker that differs from every
 * language constant below.
 */
package com.velrivik.tsmart.utils;

import java.util.Locale;

/**
 * The languages the app offers (AppLanguageUtils). SYSTEM stands for "follow the phone".
 */
public class Languages {
    public static final Locale SYSTEM = Locale.ROOT;
    public static final Locale CHINESE = Locale.SIMPLIFIED_CHINESE;
    /**
     * The two Chinese presets carry a country (CN and TW), unlike the other entries, so telling
     * them apart needs the country as well as the language.
     */
    public static final Locale CHINESE_HANT = Locale.TRADITIONAL_CHINESE;
    public static final Locale ENGLISH = Locale.ENGLISH;
    public static final Locale JAPANESE = Locale.JAPANESE;
    public static final Locale GERMAN = Locale.GERMAN;
    public static final Locale FRENCH = Locale.FRENCH;
    public static final Locale ITALY = Locale.ITALIAN;
    /**
     * From here on each locale is built from a language code alone, with no country or variant.
     */
    public static final Locale SPANISH = new Locale("es");
    public static final Locale PORTUGUESE = new Locale("pt");
    public static final Locale HINDI = new Locale("hi");
    public static final Locale INDONESIAN = new Locale("id");
    public static final Locale RUSSIAN = new Locale("ru");
    public static final Locale THAI = new Locale("th");
    public static final Locale ARABIC = new Locale("ar");
    public static final Locale NETHERLANDS = new Locale("nl");
    public static final Locale POLAND = new Locale("pl");
    public static final Locale ROMANIA = new Locale("ro");
    public static final Locale TURKEY = new Locale("tr");
}
