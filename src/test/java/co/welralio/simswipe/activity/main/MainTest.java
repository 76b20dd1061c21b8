/*
 * Checks MainActivity's five pages. It covers which page a new or a linked user starts on and that
 * each menu icon selects its page and marks only itself. It also checks the card page's portal
 * URL, the back arrow after a rebuild, the double back press, and the FAQ and logout on the
 * profile page. Users come from the AppTestBase helpers signUpNewUser and loginAs. Results are
 * read from the pager, the WebView's last loaded URL, toasts and PrefHelper.
 */
package co.welralio.simswipe.activity.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;
import android.widget.ListView;

import co.welralio.simswipe.AppTestBase;
import co.welralio.simswipe.R;
import co.welralio.simswipe.activity.login.SignInActivity;
import co.welralio.simswipe.activity.login.SignUpActivity;
import co.welralio.simswipe.activity.main.fragment.SwipeFragment;
import co.welralio.simswipe.common.PrefHelper;
import co.welralio.simswipe.manager.UserManager;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainTest extends AppTestBase {

    /**
     * Returns the last URL the card page's WebView was asked to load, which is null until a load
     * has happened; the tests poll it for that reason.
     */
    private static String cardUrl(MainActivity main) {
        WebView webView = main.findViewById(R.id.wv_view);
        return shadowOf(webView).getLastLoadedUrl();
    }

    /**
     * Checks that the pager is on the given page and that exactly the matching one of the five
     * menu icons is selected; for page 2, only ivMenu3 may be selected.
     */
    private static void assertPage(MainActivity main, int page) {
        assertEquals(page, main.m_uiItem.getCurrentItem());
        assertEquals(page == 0, main.ivMenu1.isSelected());
        assertEquals(page == 1, main.ivMenu2.isSelected());
        assertEquals(page == 2, main.ivMenu3.isSelected());
        assertEquals(page == 3, main.ivMenu4.isSelected());
        assertEquals(page == 4, main.ivMenu5.isSelected());
    }

    @Test
    public void aNewUserStartsOnTheCardPageWithTheAddCardPortal() {
        MainActivity main = signUpNewUser();
        // A new user lands on page 1 and the addcard portal loads with the user's key as token.
        // The linked demo user in the next test gets myLinkedAccounts on that same page.
        assertPage(main, 1);
        waitFor(() -> cardUrl(main) != null);
        assertEquals("https://portal.example/swipe/addcard?theme=sim&user_token=" + UserManager.getInstance().user_key, cardUrl(main));
    }

    @Test
    public void aLinkedUserStartsOnHomeAndTheMenuSwitchesPages() {
        MainActivity main = loginAs(DEMO_EMAIL, DEMO_PASSWORD);
        // The demo user starts on page 2 instead.
        assertPage(main, 2);

        main.findViewById(R.id.iv_menu2).performClick();
        assertPage(main, 1);
        waitFor(() -> cardUrl(main) != null);
        assertEquals("https://portal.example/swipe/myLinkedAccounts?theme=sim&user_token=" + UserManager.getInstance().user_key, cardUrl(main));

        main.findViewById(R.id.iv_menu1).performClick();
        assertPage(main, 0);
        // Page 0 must hold a SwipeFragment whose view is shown.
        assertTrue(main.getSupportFragmentManager().getFragments().stream()
                .anyMatch(page -> page instanceof SwipeFragment && shown(page.getView())));
        main.findViewById(R.id.iv_menu4).performClick();
        assertPage(main, 3);
    }

    @Test
    public void theBackArrowServesHomeOnceTheScreenIsRebuilt() {
        loginAs(DEMO_EMAIL, DEMO_PASSWORD);
        waitForAnswers();
        mainScreen.recreate();
        MainActivity main = mainScreen.get();
        // The rebuilt pager has no adapter at first, so the test waits for one before reading its
        // current page.
        waitFor(() -> main.m_uiItem.getAdapter() != null);
        assertPage(main, 2);
        waitFor(() -> shown(main.findViewById(R.id.lly_main)));

        // Opening the support list shows the back arrow. One tap must bring back the main panel
        // and hide the arrow.
        main.findViewById(R.id.iv_support_another).performClick();
        main.ivBack.performClick();
        assertTrue(shown(main.findViewById(R.id.lly_main)));
        assertFalse(shown(main.ivBack));
    }

    @Test
    public void backShowsTheFinishMessageUntilTwoSecondsPass() {
        MainActivity main = loginAs(DEMO_EMAIL, DEMO_PASSWORD);
        // The first back press only shows the finish message and does not finish the activity.
        main.onBackPressed();
        assertEquals(app.getString(R.string.app_finish_message), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());

        // After 2100 ms, past two seconds, the next press counts as a first press again: one more
        // toast and still no finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        int toasts = ShadowToast.shownToastCount();
        main.onBackPressed();
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        assertFalse(main.isFinishing());
    }

    @Test
    public void profileShowsFaqAnswersAndLogsOut() {
        MainActivity main = loginAs(DEMO_EMAIL, DEMO_PASSWORD);
        main.findViewById(R.id.iv_menu5).performClick();
        ListView faq = main.findViewById(R.id.lsvFaq);
        // The FAQ is filled after its request answers, so the test waits for the three entries.
        waitFor(() -> faq.getAdapter().getCount() == 3);

        // Tapping position 1 shows its question and answer, hides the list and shows the back
        // arrow; back then restores the list.
        faq.performItemClick(null, 1, 1);
        assertEquals("How many projects can I support?", text(main, R.id.tv_question));
        assertEquals("Up to three at a time; unlink one to pick another.", text(main, R.id.tv_answer));
        assertTrue(shown(main.ivBack));
        assertFalse(shown(main.findViewById(R.id.lly_faq)));

        main.ivBack.performClick();
        assertTrue(shown(main.findViewById(R.id.lly_faq)));
        assertFalse(shown(main.findViewById(R.id.lly_answer)));
        assertFalse(shown(main.ivBack));

        // Logout empties the kept email and password and opens SignUpActivity. A fresh
        // SignUpActivity then opens SignInActivity, as it does when firstLogged is set.
        main.findViewById(R.id.tv_logout).performClick();
        waitForStarted(SignUpActivity.class);
        assertEquals("", PrefHelper.getPrefValue("email"));
        assertEquals("", PrefHelper.getPrefValue("password"));
        Robolectric.buildActivity(SignUpActivity.class).setup();
        waitForStarted(SignInActivity.class);
    }
}
