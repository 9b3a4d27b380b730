/*
 * Maps the device's system language onto a fixed set of supported languages, and from there onto
 * the short codes the server expects. getSystemLanguage reads the locale's three-letter ISO code
 * from the shared AppContext, and toServerLocale converts that enum to a ServerLocale.
 * getLocaleQuery and getBingoCardsUrl each chain those two calls to build request text. Any
 * language outside the list falls back to English, so the chain always ends in one of the eight
 * ServerLocale values. AppContext.context must already be set before any of these calls.
 */
package com.bridania.master.util;

import android.content.Context;

import com.bridania.master.settings.AppSettings;

public class LocaleUtils {

    public static final String TAG = LocaleUtils.class.getSimpleName();

    public enum Iso3Language {
        ENGLISH("eng"), CROATIAN("hrv"), SPANISH("spa"), PORTUGUESE("por"), GERMAN("deu"), FRENCH("fra"), FINNISH("fin"), CHINESE("zho");
        public String isoCode;
        Iso3Language(String isoCode) { this.isoCode = isoCode; }
    }

    public enum ServerLocale {
        ENGLISH("en"), CROATIAN("cr"), SPANISH("es"), PORTUGUESE("pt"), GERMAN("de"), FRENCH("fr"), FINNISH("fi"), CHINESE("zh");
        String code;
        ServerLocale(String code) { this.code = code; }
    }

    /********************************************************
     * Return the device's system language
     *
     * @return - corresponding enum value.
     *******************************************************/
    public static Iso3Language getSystemLanguage() {
        Context context = AppContext.context;

        // The three-letter code is matched with contains rather than equals, in the order below;
        // for example "spa" gives SPANISH, while "ita" matches nothing and gives ENGLISH.
        String isoLanguage = context.getResources().getConfiguration().locale.getISO3Language();

        if ((isoLanguage.contains("esp") || isoLanguage.contains("spa"))) {
            return Iso3Language.SPANISH;
        } else if (isoLanguage.contains("hrv")) {
            return Iso3Language.CROATIAN;
        } else if (isoLanguage.contains("por")) {
            return Iso3Language.PORTUGUESE;
        } else if (isoLanguage.contains("deu")) {
            return Iso3Language.GERMAN;
        } else if (isoLanguage.contains("fra")) {
            return Iso3Language.FRENCH;
        } else if (isoLanguage.contains("zho")) {
            return Iso3Language.CHINESE;
        } else if (isoLanguage.contains("fin")) {
            return Iso3Language.FINNISH;
        } else {
            return Iso3Language.ENGLISH;
        }
    }

    /**
     * Apart from the seven listed values, only ENGLISH is left to reach default, so it still maps
     * to ServerLocale.ENGLISH.
     */
    public static ServerLocale toServerLocale(Iso3Language iso) {
        switch (iso) {
            case SPANISH:
                return ServerLocale.SPANISH;
            case CROATIAN:
                return ServerLocale.CROATIAN;
            case PORTUGUESE:
                return ServerLocale.PORTUGUESE;
            case GERMAN:
                return ServerLocale.GERMAN;
            case FRENCH:
                return ServerLocale.FRENCH;
            case CHINESE:
                return ServerLocale.CHINESE;
            case FINNISH:
                return ServerLocale.FINNISH;
            default:
                return ServerLocale.ENGLISH;
        }
    }

    /********************************************************
     * Returns the querystring on the url for the language
     * that the device is set to
     *
     * @return - returns the enum code appended to a url
     * querystring. ex: ?loc=en "en" is the enum
     *******************************************************/
    public static String getLocaleQuery() {
        String urlQuery = "";
        ServerLocale loc = toServerLocale(getSystemLanguage());
        // Every ServerLocale value has a case, so the empty starting value is always replaced; a
        // device set to "spa", for example, goes SPANISH to ServerLocale.SPANISH to "?loc=es".
        switch (loc){
            case ENGLISH:
                urlQuery = "?loc=" + ServerLocale.ENGLISH.code;
                break;
            case SPANISH:
                urlQuery = "?loc=" + ServerLocale.SPANISH.code;
                break;
            case CROATIAN:
                urlQuery = "?loc=" + ServerLocale.CROATIAN.code;
                break;
            case PORTUGUESE:
                urlQuery = "?loc=" + ServerLocale.PORTUGUESE.code;
                break;
            case GERMAN:
                urlQuery = "?loc=" + ServerLocale.GERMAN.code;
                break;
            case FRENCH:
                urlQuery = "?loc=" + ServerLocale.FRENCH.code;
                break;
            case FINNISH:
                urlQuery = "?loc=" + ServerLocale.FINNISH.code;
                break;
            case CHINESE:
                urlQuery = "?loc=" + ServerLocale.CHINESE.code;
                break;
        }
        return urlQuery;
    }

    public static String getBingoCardsUrl() {
        String urlQuery;
        ServerLocale loc = LocaleUtils.toServerLocale(LocaleUtils.getSystemLanguage());
        // When the localized bingo feature is on, the locale code becomes a file-name suffix, so a
        // German device gets "_de"; when it is off, the suffix is empty.
        urlQuery = AppSettings.getFeatureSettings().hasLocalizedPhotoBingo() ? "_" + loc.code : "";

        // The URL joins the bingo assets base, the app's asset folder and the file name, e.g.
        // ".../photo_bingo_cards_de.json" with the feature on or ".../photo_bingo_cards.json" with
        // it off.
        return AppSettings.getGlobalConfig().getBingoAssetsUrl() + AppSettings.getAppConfig().getAssetFolder() + "/photo_bingo_cards"+urlQuery+".json";
    }
}
