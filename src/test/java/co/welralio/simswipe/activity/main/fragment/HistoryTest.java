/*
 * Checks the history page and the network check. After login, page 4 lists the donations of
 * earlier months as date, amount and organisations, with the latest month first. That same list
 * must come back after leaving the page and returning, and after resuming the activity. A second
 * test checks that a missing network is reported as false with its toast.
 */
package co.welralio.simswipe.activity.main.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import co.welralio.simswipe.AppTestBase;
import co.welralio.simswipe.R;
import co.welralio.simswipe.activity.main.MainActivity;
import co.welralio.simswipe.network.HttpRequestHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HistoryTest extends AppTestBase {

    /**
     * Renders each row as "date | amount | orgs" by asking the adapter for a fresh view, so the
     * result does not depend on which rows the ListView has laid out.
     */
    private static List<String> rows(ListView history) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < history.getAdapter().getCount(); i++) {
            View row = history.getAdapter().getView(i, null, history);
            rows.add(((TextView) row.findViewById(R.id.tv_date)).getText() + " | " + ((TextView) row.findViewById(R.id.tv_amount)).getText()
                    + " | " + ((TextView) row.findViewById(R.id.tv_orgs)).getText());
        }
        return rows;
    }

    /**
     * Gives the English full month name and year of the month monthsAgo before now. Calendar.add
     * carries into the year, so in January month(1) gives December of the year before.
     */
    private static String month(int monthsAgo) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.MONTH, -monthsAgo);
        return calendar.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.ENGLISH) + " " + calendar.get(Calendar.YEAR);
    }

    @Test
    public void eachVisitListsTheEarlierMonthsOnce() {
        MainActivity main = loginAs(DEMO_EMAIL, DEMO_PASSWORD);
        ListView history = main.findViewById(R.id.lsvHistory);
        List<String> expected = List.of(
                month(1) + " | $11.15 | Clean Water Fund, Animal Rescue League",
                month(2) + " | $5.60 | Clean Water Fund",
                month(3) + " | $6.15 | City Food Bank");

        main.findViewById(R.id.iv_menu4).performClick();
        // The history is filled later, so the test waits for the first row before comparing.
        waitFor(() -> history.getAdapter().getCount() > 0);
        assertEquals(expected, rows(history));

        main.findViewById(R.id.iv_menu5).performClick();
        waitForAnswers();
        // Leaving for page 5 and coming back must not add the months again; the list must still
        // equal the first one.
        main.findViewById(R.id.iv_menu4).performClick();
        waitForAnswers();
        assertEquals(expected, rows(history));

        // coming back to the app on this page lists them anew
        mainScreen.pause().stop().restart().start().resume();
        // Resuming on this page shows a progress dialog for a new request. After the answers, the
        // list is still three rows, not six.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        waitForAnswers();
        assertEquals(expected, rows(history));
    }

    @Test
    public void noNetworkShowsItsToast() {
        // With a null active network, checkNetworkAvailable returns false and shows the
        // network_connect_error toast.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertFalse(HttpRequestHelper.getInstance().checkNetworkAvailable(app));
        assertEquals(app.getString(R.string.network_connect_error), ShadowToast.getTextOfLatestToast());
    }
}
