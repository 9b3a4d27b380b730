package app.api;

import app.net.request.Request;

import java.util.List;

/**
 * API endpoint definition and response models.
 */
public final class ApiEndpoints {

    /**
     * Both parts stay null unless set, so callers must expect a null header or body.
     */
    public static final class SyncResult {
        public static final class SyncHeader { }
        public static final class NamedValue {
            public String entries;
            public String locale;
        }

        public SyncHeader header = null;
        public NamedValue body = null;
    }

    /**
     * Translations of one locale as returned by the API
     */
    public static final class TranslationBundle {
        /**
         * Locale identifier
         */
        public String locale;
        /**
         * Array of translation entries
         */
        public List<TranslationEntry> entries;
        /**
         * Is this entry for default locale
         */
        public int isDefault;

        /**
         * Translation item which will be stored in DB.
         */
        public static final class TranslationEntry {
            /**
             * Item type
             */
            public int type;
            /**
             * Item identifier
             */
            public String key;
            /**
             * Item content
             */
            public String value;
        }
    }

    /**
     * A single static instance shared by every caller.
     */
    public static final Request androidEndpoint =  new Request("/android", Request.HttpMethod.GET);
}
