/*
 * Checks the entry screen and the course catalogue. Start and Login open CourseCategory only while
 * Wi-Fi is on. The catalogue lays out category headings with their courses two to a row, and a
 * course tap stores the choice and opens LoginActivity, or HomeActivity once a user is logged in.
 */
package com.melnofen.bbl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class StartAndCoursesTest extends AppTest {

    @Test
    public void startAndLoginOpenTheCoursesOnWifi() {
        MainActivity main = launch(MainActivity.class);
        main.findViewById(R.id.startbtn).performClick();
        assertEquals(CourseCategory.class.getName(), nextStarted(main).getComponent().getClassName());
        main.findViewById(R.id.loginbtn).performClick();
        assertEquals(CourseCategory.class.getName(), nextStarted(main).getComponent().getClassName());
    }

    @Test
    public void withoutWifiBothButtonsOnlyWarn() {
        // With Wi-Fi off, each tap shows its own toast instead of starting anything, hence two
        // toasts.
        setWifi(false);
        MainActivity main = launch(MainActivity.class);
        main.findViewById(R.id.startbtn).performClick();
        main.findViewById(R.id.loginbtn).performClick();
        assertEquals(null, shadowOf(main).getNextStartedActivity());
        assertEquals(2, ShadowToast.shownToastCount());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Internet is not connected"));
    }

    @Test
    public void coursesShowUnderTheirCategoryTwoToARow() {
        CourseCategory category = launch(CourseCategory.class);
        LinearLayout page = category.findViewById(R.id.pagelinearlayout);
        waitUntil(() -> page.getChildCount() > 0);
        // The list interleaves each category heading with its courses in order.
        assertEquals(java.util.Arrays.asList("Civil Services", "MATHEMATICS Optional", "TELUGU Literature",
                "Public Administration", "Banking", "Bank PO Prelims"), texts(page));
        // three courses: the second row holds one, its partner kept as an invisible gap
        Button lonely = ((LinearLayout) page.getChildAt(2)).findViewById(R.id.c2);
        assertEquals(View.INVISIBLE, lonely.getVisibility());
    }

    /**
     * Children of the page are heading 0, rows 1 and 2, heading 3 and row 4, so child 1's c2 is
     * course 2.
     */
    @Test
    public void aCourseTapStoresItAndOpensLoginOrHome() {
        CourseCategory category = launch(CourseCategory.class);
        LinearLayout page = category.findViewById(R.id.pagelinearlayout);
        waitUntil(() -> page.getChildCount() > 0);
        page.getChildAt(1).findViewById(R.id.c2).performClick();
        assertEquals("2", prefs.getString("FAVOURITE_COURSE_ID", null));
        assertEquals("TELUGU Literature", prefs.getString("FAVOURITE_COURSE", null));
        assertEquals(LoginActivity.class.getName(), nextStarted(category).getComponent().getClassName());

        // After login, the same kind of tap goes to HomeActivity; child 4's c1 is course 4, the
        // only course under Banking.
        loggedIn("1", "9876543210", "91");
        page.getChildAt(4).findViewById(R.id.c1).performClick();
        Intent home = nextStarted(category);
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertEquals("4", prefs.getString("FAVOURITE_COURSE_ID", null));
    }
}
