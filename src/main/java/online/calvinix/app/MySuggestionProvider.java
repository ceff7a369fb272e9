package online.calvinix.app;

import android.content.SearchRecentSuggestionsProvider;

/**
 * Keeps the recent search queries for the toolbar search. MainActivity saves each query under
 * this authority with mode 1 (queries only).
 */
public class MySuggestionProvider extends SearchRecentSuggestionsProvider {

    public static final String AUTHORITY = "online.calvinix.app.utils.MySuggestionProvider";
    public static final int MODE = DATABASE_MODE_QUERIES;

    public MySuggestionProvider() {
        setupSuggestions(AUTHORITY, MODE);
    }
}
