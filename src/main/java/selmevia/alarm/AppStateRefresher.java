/*
 * Clears both calendar caches in one call. The lunar cache is null-checked because it may not have
 * been created yet.
 */
package selmevia.alarm;

/**
 * Called by BGService right after the preferences load: drops the static calendar caches whose
 * texts depend on the preferences (region, locale), so they are rebuilt with the current values.
 */
class AppStateRefresher {

    static void refreshState() {
        MiniMonthView.clearCaches();
        if (EightDayFragment.lunarCache != null) {
            EightDayFragment.lunarCache.clear();
        }
    }
}
