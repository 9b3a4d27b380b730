/*
 * Keeps one process-wide SDK instance that stores translation bundles, fetches newer bundles from
 * a server and applies a stored locale override. Building the instance, through getInstance or
 * init, picks the application context, wipes the stored bundle when the app build differs from the
 * one last recorded, captures the device locale once and reapplies any saved override. init then
 * adds the API key, project id, install id and HTTP client, and installs a header provider that
 * describes the app, device and locales on every request. checkForUpdates needs an existing
 * instance: it requests a sync result, downloads the bundle when its version differs from the
 * stored bundleId, replaces the translations and broadcasts the old and new versions.
 */
package co.ralverio.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.support.v4.util.ArrayMap;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.widget.VectorEnabledTintResources;
import android.util.DisplayMetrics;

import app.api.ApiEndpoints;
import app.device.InstallId;
import app.lokalise.exception.LokaliseException;
import app.localization.AppSettings;
import app.localization.LocalizationDatabase;
import app.lokalise.util.AppUtils;
import app.lokalise.util.StringUtils;
import app.http.request.ApiController;
import app.net.base.GenericApi;
import app.net.contract.HeaderProvider;
import app.net.request.Request;
import app.net.request.ResponseHolder;
import app.net.util.GsonParser;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Main singleton class responsible for initialising the SDK
 * Main things this class does:
 * 1. Keeps the translation bundle storage and resets it when the app build changes
 * 2. Checks for updates in bundle and stores a newer one
 * 3. Provides access to the translation storage
 * 4. Overrides/sets system default locales for apps not using AppCompat flows
 * 5. Emits a broadcast whenever a new bundle is received
 */
public final class LokaliseSDK {

    /**
     * Set once by getInstance or init and kept for the life of the process; both creation paths
     * are synchronized, so the constructor runs at most once.
     */
    private static LokaliseSDK instance;

    /**
     * When true, every request built by the header provider carries the prerelease header set to
     * "1"; enablePrerelease is the only method that sets it.
     */
    static boolean prerelease = false;

    /**
     * Holds the device locale captured before any override, and stays non-null once captured, so
     * the locale is never read again.
     */
    private static Locale defaultLocale = null;
    /**
     * Language and country of the captured device locale, sent as the device-language header even
     * after an override has changed Locale.getDefault().
     */
    static String languageCode = null;
    static String countryCode = null;
    static List<Object> listeners = new ArrayList<>();

    /**
     * Translation storage
     */
    LocalizationDatabase translations;


    AppSettings storage;

    /**
     * Context, used for all things android
     */
    public Context context;
    private ApiController apiClient;
    private String apiKey = null;
    private String projectId = null;
    String uid = null;
    private static boolean appCompatReady;

    /**
     * Builds the singleton; callers go through getInstance or init, which hold the class lock.
     */
    private LokaliseSDK(Context context) {
        //make sure we're using the application context, not an activity or a service
        if (context.getApplicationContext() != null) {
            this.context = context.getApplicationContext();
        } else {
            this.context = context;
        }

        // Preferences wrapper that holds the bundle id, the last app build and the language
        // override values used across this class.
        storage = new AppSettings(this.context);

        Context appContext = this.context;
        String currentAppBuild = AppUtils.getAppBuild(appContext);

        String previousAppBuild = storage.currentAppBuild.get();
        // A new install has no stored build, so it also takes this branch. An update from build 41
        // to 42 resets the stored data as well.
        if (!currentAppBuild.equals(previousAppBuild)) {
            // Setting the bundle id to 0 makes any version the server reports differ from the
            // stored one, so the next checkForUpdates downloads a full bundle for the new build.
            storage.bundleId.set(0L);
            storage.currentAppBuild.set(currentAppBuild);
            // The database instance is created first, so the translations field exists before the
            // old tables are cleared.
            ensureTranslations(appContext);
            LocalizationDatabase.clearTables();
        }


        // Must run before applyStoredLocale, because applyLocale changes Locale.getDefault() and
        // the device locale would otherwise be lost.
        loadLocale();
        initAppCompat();
        applyStoredLocale(this.context);
    }

    /**
     * Records the default locale only on the first call; later calls do nothing, even after
     * Locale.setDefault has replaced the default.
     */
    private static void loadLocale() {
        if (defaultLocale == null) {
            defaultLocale = Locale.getDefault();
            if (defaultLocale != null) {
                languageCode = defaultLocale.getLanguage();
                countryCode = defaultLocale.getCountry();
            }
        }
    }

    /**
     * Sets the flag only when VectorEnabledTintResources.shouldBeUsed() is true; nothing here
     * resets it to false.
     */
    public static void initAppCompat() {
        if (VectorEnabledTintResources.shouldBeUsed()) {
            appCompatReady = true;
            AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        }
    }

    public static boolean isAppCompatReady() {
        return appCompatReady;
    }


    /**
     * Applies a new locale to the (base) context passed as a param
     *
     * @param context    Context or ContextWrapper
     * @param language   language code
     * @param country    country code
     */
    private static void applyLocale(Context context, String language, String country) {

        //do nothing if language is empty
        if (context != null && language != null && !StringUtils.isEmptyOrNullLiteral(language, true)) {

            // Locale.setDefault changes the default for the whole process, not only for the
            // context passed in.
            Locale loc = new Locale(language, country);
            // Captures the device locale before the default is overwritten on the next line.
            loadLocale();
            Locale.setDefault(loc);
            Resources res = context.getResources();
            Configuration config = res.getConfiguration();
            DisplayMetrics dm = res.getDisplayMetrics();
            // API 17 and later use setLocale. Older versions set the locale field. Both push it with
            // updateConfiguration.
            if (Build.VERSION.SDK_INT >= 17) {
                config.setLocale(loc);
                context.createConfigurationContext(config);
                res.updateConfiguration(config, dm);
            } else {
                config.locale = loc;
                res.updateConfiguration(config, dm);
            }
        }
    }

    /**
     * Reapplies the saved language and country override, if one is set, to the given context and
     * to its application context, because their Resources objects can hold separate
     * configurations.
     */
    public final void applyStoredLocale(Context baseContext) {

        // check if language is set and act accordingly
        String lang = storage.langOverride.get();
        String country = storage.langOverrideCountry.get();

        if (!StringUtils.isEmptyOrNullLiteral(lang, true) && !StringUtils.isEmptyOrNullLiteral(lang, true)) {
            // Writes the values just read back to storage unchanged.
            storage.langOverride.set(lang);
            storage.langOverrideCountry.set(country);
            if (baseContext != null) {
                applyLocale(baseContext, lang, country);
            }
            if (baseContext != null && baseContext.getApplicationContext() != null) {
                applyLocale(baseContext.getApplicationContext(), lang, country);
            }
        }
    }

    public static void enablePrerelease() {
        prerelease = true;
    }

    /**
     * Unlike getInstance this never creates the instance, so checkForUpdates fails with
     * LokaliseException until getInstance or init has run.
     */
    private static synchronized LokaliseSDK requireInstance() {
        if (instance == null) {
            throw new LokaliseException("Lokalise SDK was not initialised! Please call LokaliseSDK.init(<apiKey>, <projectId>) first.");
        } else {
            return instance;
        }
    }

    /**
     * Gets the lokalise sdk singleton reference, creating it on first use
     *
     * @return LokaliseSDK  reference to the sdk
     */
    public static synchronized LokaliseSDK getInstance(Context context) {
        // Swaps in the application context before construction so the static singleton does not
        // hold an activity or service. An instance created here has no API key or client until
        // init is called.
        if (instance == null) {
            if (context.getApplicationContext() != null) {
                context = context.getApplicationContext();
            }
            instance = new LokaliseSDK(context);
        }
        return instance;
    }

    /**
     * Singleton entry point to the translation functions
     */
    public final LocalizationDatabase getTranslations() {
        return ensureTranslations(context);
    }

    private LocalizationDatabase ensureTranslations(Context context) {
        if (translations == null) {
            translations = new LocalizationDatabase(context);
        }
        return translations;
    }

    /**
     * Instantiates and initializes the sdk
     *
     * @param apiKey    Lokalise api key associated with your bundle
     * @param projectId Lokalise project id
     * @param context   Context used to create the sdk
     * @return LokaliseSDK  reference to the instantiated sdk
     */
    public static synchronized LokaliseSDK init(final String apiKey, final String projectId, final Context context) {
        // Reuses an instance created earlier by getInstance; the constructor's build check and
        // locale setup are not repeated.
        if (instance == null) {
            instance = new LokaliseSDK(context);
        }

        final LokaliseSDK sdk = instance;

        // Replaces the context on every call, so the latest init decides which context is used for
        // broadcasts and getTranslations.
        sdk.context = context.getApplicationContext();
        sdk.apiKey = apiKey;
        sdk.projectId = projectId;
        sdk.uid = InstallId.getInstallId(context);
        sdk.apiClient = ApiController.init(sdk.context);

        if ("Production".equals("Custom")) {
            throw new RuntimeException("\"Custom\" is a reserved environment name! Please use other environment names!");
        }
        // Registers the server base address under the environment name the client resolves
        // requests against.
        sdk.apiClient.environments.put("Production", "https://ota.ralverio.co/v2.0");

        // The provider is called for each request, so the bundle id, locale and build it sends are
        // read at send time rather than at init.
        sdk.apiClient.dispatcher.headerProvider = new HeaderProvider() {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> defaultHeaders = new ArrayMap<>();
                final String currentAppBuild = AppUtils.getAppBuild(context);
                Configuration config = context.getResources().getConfiguration();
                // Reads the locale from the resources configuration, which applyLocale updates, so
                // this reflects an override, while deviceLanguage below keeps the original device
                // locale.
                Locale locale = config.locale;
                String systemLanguage = locale.getLanguage();
                String systemCountry = locale.getCountry();


                // For example, language "en" with country "US" gives "en_US", and an empty country
                // gives just "en".
                String appLangCountry = !StringUtils.isEmptyOrNullLiteral(systemCountry, true) ? systemLanguage + "_" + systemCountry : systemLanguage;

                String deviceLanguage = LokaliseSDK.languageCode;
                String deviceCountry = LokaliseSDK.countryCode;

                String deviceLangCountry = !StringUtils.isEmptyOrNullLiteral(deviceCountry, true) ? deviceLanguage + "_" + deviceCountry : deviceLanguage;
                defaultHeaders.put("X-Lokalise-Api-Key", apiKey);
                defaultHeaders.put("X-Lokalise-Project-Id", projectId);
                // Sends the stored bundle id, 0 right after a build change, so the server can tell
                // which bundle the device holds.
                defaultHeaders.put("X-Lokalise-Current-Bundle", String.valueOf(sdk.storage.bundleId.get()));
                defaultHeaders.put("X-Lokalise-Language", systemLanguage);
                defaultHeaders.put("X-Lokalise-Region", systemCountry);
                defaultHeaders.put("X-Lokalise-App-Language", appLangCountry);
                defaultHeaders.put("X-Lokalise-Device-Language", deviceLangCountry);
                defaultHeaders.put("X-Lokalise-SDK-Build", "131");
                defaultHeaders.put("X-Lokalise-App-Build", currentAppBuild);
                defaultHeaders.put("X-Lokalise-UID", sdk.uid);
                if (LokaliseSDK.prerelease) {
                    defaultHeaders.put("X-Lokalise-Prerelease", "1");
                }
                defaultHeaders.put("User-Agent", "Lokalise SDK; " + "131" + "; Android; " + context.getApplicationContext().getPackageName() + "; " + currentAppBuild + "; " + locale.toString() + "; " + Build.MODEL + " (" + Build.DEVICE + "); " + Build.VERSION.RELEASE + " (" + Build.VERSION.SDK_INT + ");");
                return defaultHeaders;
            }
        };

        return sdk;
    }

    /**
     * Runs a two-step fetch: the sync request reports the current bundle version and download
     * address, and a second GET is made only when that version differs from the stored bundleId.
     */
    public static void checkForUpdates() {

        final LokaliseSDK sdk = LokaliseSDK.requireInstance();
        ApiController.getInstance().execute(ApiEndpoints.androidEndpoint, new GenericApi<ApiEndpoints.SyncResult>() {
            @Override
            public void execute(Request req, ResponseHolder<ApiEndpoints.SyncResult> response) {
                super.execute(req, response);
                try {
                    ApiEndpoints.SyncResult result = response.body;
                    // A non-null header means the sync result carries no bundle data, so nothing
                    // is downloaded.
                    if (result.header == null) {
                        if (result.body != null) {
                            // The entries field carries the bundle version as text; a non-numeric
                            // value throws NumberFormatException, which the catch below logs.
                            final long newBundleVersion = Long.parseLong(result.body.entries);
                            // Uses inequality rather than greater-than, so a server version lower
                            // than the stored one also triggers a download.
                            if (sdk.storage.bundleId.get() != newBundleVersion) {
                                // The sync result's locale field is used as the request target for
                                // the bundle download.
                                ApiController.getInstance().execute(new Request(result.body.locale, "", Request.HttpMethod.GET), new GenericApi() {
                                    @Override
                                    public void execute(Request req, ResponseHolder response) {
                                        super.execute(req, response);
                                        Type type = new TypeToken<List<ApiEndpoints.TranslationBundle>>() {
                                        }.getType();

                                        // The response body is parsed as a JSON array of
                                        // TranslationBundle items; a null result skips the update.
                                        List<ApiEndpoints.TranslationBundle> bundle = (List<ApiEndpoints.TranslationBundle>) GsonParser.fromJson(response.message, type);
                                        if (bundle != null) {
                                            boolean success = sdk.getTranslations().replaceTranslations(bundle);
                                            if (success) {
                                                // The old id is read before it is overwritten so the
                                                // broadcast can report both versions, for example 5
                                                // to 6.
                                                long oldBundleVersion = sdk.storage.bundleId.get();
                                                // The id moves forward only after
                                                // replaceTranslations succeeds, so a failed replace
                                                // leaves the old id and the next check tries again.
                                                sdk.storage.bundleId.set(newBundleVersion);
                                                if (sdk.context != null) {
                                                    // Receivers can compare the bundle_version_old and
                                                    // bundle_version_new long extras to decide whether
                                                    // to refresh their text.
                                                    Intent intent = new Intent("co.ralverio.android.sdk.TRANSLATIONS_UPDATED");
                                                    intent.putExtra("bundle_version_old", oldBundleVersion);
                                                    intent.putExtra("bundle_version_new", newBundleVersion);
                                                    sdk.context.sendBroadcast(intent);
                                                }
                                                if (!listeners.isEmpty()) {
                                                    for (Object listener : listeners) {
                                                        // registered listeners receive no callback here
                                                    }
                                                }
                                            }
                                        }
                                    }
                                });
                            }
                        }
                    }
                } catch (Exception ex) {
                    // Errors from the sync response, such as a null body or an unparsable version,
                    // are printed and dropped, so the stored bundle stays as it was.
                    ex.printStackTrace();
                }
            }
        });
    }
}
