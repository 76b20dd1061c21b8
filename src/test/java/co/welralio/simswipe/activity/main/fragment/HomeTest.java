/*
 * Checks the home page: the current month, the user's contribution and supported projects, the
 * project list with its search, and a project's detail. On the detail, the select control adds or
 * removes a support and the donate button opens the project's page. The tests move between three
 * panels (main, list, detail) through the support buttons, list taps and the back arrow. They wait
 * for loaded data through waitForSupports. Each test sets main before any helper runs.
 */
package co.welralio.simswipe.activity.main.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import co.welralio.simswipe.AppTestBase;
import co.welralio.simswipe.R;
import co.welralio.simswipe.activity.main.MainActivity;
import co.welralio.simswipe.model.ProjectInfo;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeTest extends AppTestBase {

    /**
     * Set by each test from loginAs or signUpNewUser; every helper below reads it.
     */
    private MainActivity main;

    private ListView list(int id) {
        return main.findViewById(id);
    }

    private List<String> titles(int listId) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list(listId).getAdapter().getCount(); i++) {
            titles.add(((ProjectInfo) list(listId).getAdapter().getItem(i)).title);
        }
        return titles;
    }

    /**
     * Zero supports is shown by the no-data panel. Otherwise the has-data panel must be shown and
     * the support list must hold exactly count rows, for example 2 for the demo user.
     */
    private void waitForSupports(int count) {
        waitFor(() -> count == 0 ? shown(main.findViewById(R.id.lly_no_data))
                : shown(main.findViewById(R.id.lly_has_data)) && list(R.id.lsvSupport).getAdapter().getCount() == count);
    }

    /**
     * Returns the resource id the select image was built from, which tells the selectproject image
     * from unlink_1.
     */
    private int selectImage() {
        return shadowOf(((ImageView) main.findViewById(R.id.iv_select_org)).getDrawable()).getCreatedFromResId();
    }

    /** From the main panel: "support", then a tap on the project in the list, and its detail. */
    private void openProject(String title) {
        // With no supports only iv_support is on screen, otherwise iv_support_another; either one
        // must open the list panel.
        main.findViewById(shown(main.findViewById(R.id.lly_no_data)) ? R.id.iv_support : R.id.iv_support_another).performClick();
        assertTrue(shown(main.findViewById(R.id.lly_list)));
        // All five projects must be listed before the title is looked up. The row is found by its
        // title, so the list's order does not matter.
        waitFor(() -> list(R.id.lsvList).getAdapter().getCount() == 5);
        list(R.id.lsvList).performItemClick(null, titles(R.id.lsvList).indexOf(title), 0);
        assertEquals(title, text(main, R.id.tv_title));
        // The select control is awaited because it is shown only once the detail has loaded.
        waitFor(() -> shown(main.findViewById(R.id.iv_select_org)));
    }

    /**
     * Supports the titled project and expects the given number of supports and the unlink image
     * afterwards. Two back taps then return from the detail through the list to the main panel.
     */
    private void select(String title, int supports) {
        openProject(title);
        main.findViewById(R.id.iv_select_org).performClick();
        waitForSupports(supports);
        assertEquals(R.drawable.unlink_1, selectImage());
        main.ivBack.performClick();
        main.ivBack.performClick();
        assertTrue(shown(main.findViewById(R.id.lly_main)));
    }

    @Test
    public void visitShowsTheMonthTheContributionAndTheSupports() {
        main = loginAs(DEMO_EMAIL, DEMO_PASSWORD);
        waitForSupports(2);
        Calendar now = Calendar.getInstance();
        String[] months = {"January", "February", "March", "April", "May", "June", "July", "August",
                "September", "October", "November", "December"};
        // The expected heading uses Calendar's zero-based month as the index, so MONTH 0 gives
        // January.
        assertEquals("CURRENT MONTH : " + months[now.get(Calendar.MONTH)] + " " + now.get(Calendar.YEAR), text(main, R.id.tv_current_date));
        assertEquals("$6.35", text(main, R.id.tv_my_contribution));
        assertEquals(List.of("Clean Water Fund", "City Food Bank"), titles(R.id.lsvSupport));
        assertTrue(shown(main.findViewById(R.id.iv_support_another)));
    }

    @Test
    public void aProjectListWithoutItsArrayStillLoadsTheSupports() {
        // Here the project list answer has no retdata, yet the supports must still load and the
        // main panel must show.
        serverAnswers.put("getCustomTypeList", "{\"retcode\": 0, \"retmsg\": \"\"}");
        main = loginAs(DEMO_EMAIL, DEMO_PASSWORD);
        waitForSupports(2);
        assertTrue(shown(main.findViewById(R.id.lly_main)));
    }

    @Test
    public void searchNarrowsTheProjectListByTitle() {
        main = loginAs(DEMO_EMAIL, DEMO_PASSWORD);
        waitForSupports(2);
        main.findViewById(R.id.iv_support_another).performClick();
        waitFor(() -> list(R.id.lsvList).getAdapter().getCount() == 5);

        ((EditText) main.findViewById(R.id.edt_search)).setText("RESCUE");
        waitFor(() -> list(R.id.lsvList).getAdapter().getCount() == 1);
        assertEquals(List.of("Animal Rescue League"), titles(R.id.lsvList));

        ((EditText) main.findViewById(R.id.edt_search)).setText("");
        waitFor(() -> list(R.id.lsvList).getAdapter().getCount() == 5);
    }

    @Test
    public void detailSelectsUnlinksAndDonates() {
        main = signUpNewUser();
        main.findViewById(R.id.iv_menu3).performClick();
        waitForSupports(0);

        openProject("Clean Water Fund");
        // A project that is not yet supported shows the select image. Its donate button opens a
        // VIEW intent on the project's donate address.
        assertEquals(R.drawable.selectproject, selectImage());
        main.findViewById(R.id.iv_make_donate).performClick();
        Intent browser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://water.example/donate", browser.getDataString());

        // Selecting adds the support and keeps the detail open with the unlink image; the second
        // tap below removes it again.
        main.findViewById(R.id.iv_select_org).performClick();
        waitForSupports(1);
        assertEquals(R.drawable.unlink_1, selectImage());
        assertTrue(shown(main.findViewById(R.id.lly_detail)));

        main.findViewById(R.id.iv_select_org).performClick();
        waitForSupports(0);
        assertEquals(R.drawable.selectproject, selectImage());

        // back walks detail, list, main panel
        main.ivBack.performClick();
        assertTrue(shown(main.findViewById(R.id.lly_list)));
        main.ivBack.performClick();
        assertTrue(shown(main.findViewById(R.id.lly_main)));
        assertFalse(shown(main.ivBack));

        // without a valid info_url there is no donate button
        openProject("Tree Planting Day");
        assertFalse(shown(main.findViewById(R.id.iv_make_donate)));
    }

    @Test
    public void threeSupportsAtMostAndUnlinkFromTheList() {
        main = signUpNewUser();
        main.findViewById(R.id.iv_menu3).performClick();
        waitForSupports(0);
        select("Clean Water Fund", 1);
        select("City Food Bank", 2);
        // After the third support, iv_support_another is hidden.
        select("School Library", 3);
        assertFalse(shown(main.findViewById(R.id.iv_support_another)));

        // the supported row's unlink control unlinks that project
        ListView supports = list(R.id.lsvSupport);
        // Row 1 is City Food Bank, the second support. Its unlink control removes it and leaves
        // the other two in their order.
        supports.getAdapter().getView(1, null, supports).findViewById(R.id.iv_unlink).performClick();
        waitForSupports(2);
        assertEquals(List.of("Clean Water Fund", "School Library"), titles(R.id.lsvSupport));
        assertTrue(shown(main.findViewById(R.id.iv_support_another)));
    }
}
