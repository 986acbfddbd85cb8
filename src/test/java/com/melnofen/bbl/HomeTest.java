/*
 * Drives HomeActivity and the smaller screens it leads to, with a logged-in user whose favourite
 * course is seeded in preferences. The home helper launches the activity and waits until the
 * subject list has rows and the live-session block has either rows or a hidden heading, since a
 * course may have no sessions. choose empties both layouts before changing the spinner, so the
 * wait cannot be satisfied by the previous course's rows. Tests cover the course spinner, subject
 * and live-session rows and the links they open, the navigation drawer and back handling. They
 * also cover Syllabus, Terms, CourseSelection, CourseDisplay and ThumbNailsList.
 */
package com.melnofen.bbl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;

import java.util.Arrays;

import org.junit.Test;

public class HomeTest extends AppTest {

    private HomeActivity home(String favouriteCourse, String favouriteCourseId) {
        loggedIn("1", "9876543210", "91");
        // The favourite course's name and id decide which spinner entry the activity selects on
        // start.
        prefs.edit().putString("USER_NAME", "Ravi").putString("FAVOURITE_COURSE", favouriteCourse)
                .putString("FAVOURITE_COURSE_ID", favouriteCourseId).commit();
        HomeActivity home = launch(HomeActivity.class);
        LinearLayout subjects = home.findViewById(R.id.subjectdisplaylayout);
        LinearLayout live = home.findViewById(R.id.live_session);
        waitUntil(() -> subjects.getChildCount() > 0
                && (live.getChildCount() > 0 || home.findViewById(R.id.live_heading).getVisibility() == View.GONE));
        return home;
    }

    private void choose(HomeActivity home, int position) {
        Spinner spinner = home.findViewById(R.id.spinner);
        LinearLayout subjects = home.findViewById(R.id.subjectdisplaylayout);
        LinearLayout live = home.findViewById(R.id.live_session);
        subjects.removeAllViews();
        live.removeAllViews();
        spinner.setSelection(position);
        // Position 1 is the course without live sessions, recognised by its gone heading. The
        // other positions chosen here must list at least one session.
        waitUntil(() -> subjects.getChildCount() > 0 && (position == 1
                ? home.findViewById(R.id.live_heading).getVisibility() == View.GONE : live.getChildCount() > 0));
    }

    @Test
    public void theSpinnerListsEveryCourseWithTheFavouriteChosen() {
        HomeActivity home = home("TELUGU Literature", "2");
        Spinner spinner = home.findViewById(R.id.spinner);
        // The server offers four courses. The favourite with id 2 is the second, so position 1 is
        // selected and the stored id is left unchanged.
        assertEquals(4, spinner.getCount());
        assertEquals(1, spinner.getSelectedItemPosition());
        assertEquals("2", prefs.getString("FAVOURITE_COURSE_ID", null));
        // a favourite that is no longer offered selects the last course
        assertEquals(3, home("Retired Course", "9").spinner.getSelectedItemPosition());
    }

    @Test
    public void aChosenCourseShowsItsSubjectsAndLiveSessions() {
        HomeActivity home = home("TELUGU Literature", "2");
        assertEquals(View.GONE, home.findViewById(R.id.live_heading).getVisibility());
        // Choosing position 0 switches to the first course and stores its name as the new
        // favourite.
        choose(home, 0);
        assertEquals("MATHEMATICS Optional", prefs.getString("FAVOURITE_COURSE", null));
        LinearLayout subjects = home.findViewById(R.id.subjectdisplaylayout);
        assertEquals(Arrays.asList("MATHEMATICS Paper - I", "MATHEMATICS Paper - II", "Statistics"), texts(subjects));
        // With three subjects, the second row's c2 slot is empty. INVISIBLE rather than GONE keeps
        // its space in the row.
        assertEquals(View.INVISIBLE, subjects.getChildAt(1).findViewById(R.id.c2).getVisibility());
        LinearLayout live = home.findViewById(R.id.live_session);
        assertEquals(2, live.getChildCount());
        // Each session row yields five texts in order: title, description, time, faculty and
        // duration.
        assertEquals(Arrays.asList("Orientation", "How to prepare the optional", "at 10:00 AM IST, Mon",
                "Faculty : Rao", "Duration : 60 min"), texts(live.getChildAt(0)));
    }

    @Test
    public void aSubjectOpensItsTopicsAndSubscribeTheCoursePackages() {
        HomeActivity home = home("MATHEMATICS Optional", "1");
        ((LinearLayout) home.findViewById(R.id.subjectdisplaylayout)).getChildAt(0).findViewById(R.id.c2).performClick();
        // c2 on the first row opens the second subject, id 2, and stores its name as the favourite
        // subject, so each row carries two subjects.
        Intent topics = nextStarted(home);
        assertEquals(TopicListActivity.class.getName(), topics.getComponent().getClassName());
        assertEquals("2", topics.getStringExtra("subject_id"));
        assertEquals("1", topics.getStringExtra("course_id"));
        assertEquals("MATHEMATICS Paper - II", prefs.getString("FAVOURITE_SUBJECT", null));

        // Subscribe passes the current course's id and name on to CourseFeatures.
        home.findViewById(R.id.subscribe).performClick();
        Intent features = nextStarted(home);
        assertEquals(CourseFeatures.class.getName(), features.getComponent().getClassName());
        assertEquals("1", features.getStringExtra("FAVOURITE_COURSE_ID"));
        assertEquals("MATHEMATICS Optional", features.getStringExtra("FAVOURITE_COURSE"));
    }

    @Test
    public void eachLiveSessionTypeOpensItsPageInTheBrowser() {
        // Registering both an installed package and its launcher activity lets the app find the
        // browser. The next test omits this to reach the store fallback.
        String browser = "com.cloudmosa.puffinFree";
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = browser;
        launcher.activityInfo.name = browser + ".Main";
        shadowOf(context.getPackageManager()).installPackage(new android.content.pm.PackageInfo() {{ packageName = browser; }});
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(browser), launcher);

        HomeActivity home = home("MATHEMATICS Optional", "1");
        // Each course shows two sessions. The first course gives the orientation page and online
        // video 2, the course at spinner position 3 gives videos 3 and 4, and session % 2 picks
        // the row within the current course.
        String[] expected = {"E-LiveClass.aspx?ClType=Orien&sessionDB=1", "Default.aspx?OnlineVideo=2#openModal",
                "Default.aspx?OnlineVideo=3#openModal", "Default.aspx?OnlineVideo=4#openModal"};
        for (int session = 0; session < 4; session++) {
            if (session == 2)
                choose(home, 3);
            LinearLayout live = home.findViewById(R.id.live_session);
            live.getChildAt(session % 2).performClick();
            Intent page = nextStarted(home);
            assertEquals(Intent.ACTION_VIEW, page.getAction());
            assertEquals(browser, page.getComponent().getPackageName());
            // The data string doubles as the failure message, so a mismatch shows the full URL;
            // only its ending is fixed by the test.
            assertTrue(page.getDataString(), page.getDataString().endsWith(expected[session]));
        }
    }

    @Test
    public void withoutTheBrowserALiveSessionOpensItsStorePage() {
        HomeActivity home = home("MATHEMATICS Optional", "1");
        ((LinearLayout) home.findViewById(R.id.live_session)).getChildAt(0).performClick();
        // Without the browser package registered, the click falls back to a view intent for the
        // browser's store listing.
        assertEquals("https://play.google.com/store/apps/details?id=com.cloudmosa.puffinFree", nextStarted(home).getDataString());
    }

    @Test
    public void theDrawerGreetsTheUserAndOpensEachPage() {
        HomeActivity home = home("MATHEMATICS Optional", "1");
        NavigationView nav = home.findViewById(R.id.nav_view);
        ImageView header = nav.getHeaderView(0).findViewById(R.id.imageViewTest);
        // The drawer header image is expected as a bitmap 600 px wide.
        assertEquals(600, ((BitmapDrawable) header.getDrawable()).getBitmap().getWidth());

        Object[][] pages = {{R.id.nav_syllabus, Syllabus.class}, {R.id.nav_downloads, Downloads.class},
                {R.id.profile, Registration.class}, {R.id.termsbtn, Terms.class}};
        for (Object[] page : pages) {
            // Items are fed straight to the listener instead of being tapped in an open drawer, so
            // the drawer's state plays no part.
            home.onNavigationItemSelected(nav.getMenu().findItem((Integer) page[0]));
            assertEquals(((Class<?>) page[1]).getName(), nextStarted(home).getComponent().getClassName());
        }
        home.onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_share_app));
        Intent share = nextStarted(home);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The shared text must equal the share_message resource exactly.
        assertEquals(context.getString(R.string.share_message), share.getStringExtra(Intent.EXTRA_TEXT));
        home.onNavigationItemSelected(nav.getMenu().findItem(R.id.callno));
        // The call item is checked only by its tel: data string.
        assertEquals("tel:+919000000000", nextStarted(home).getDataString());
    }

    @Test
    public void backClosesAnOpenDrawerFirst() {
        HomeActivity home = home("MATHEMATICS Optional", "1");
        DrawerLayout drawer = home.findViewById(R.id.drawer_layout);
        // Opening without animation leaves the drawer fully open before back is pressed.
        drawer.openDrawer(GravityCompat.START, false);
        home.onBackPressed();
        // the drawer slides shut as it is drawn
        waitUntil(() -> {
            // computeScroll steps the closing slide forward once per pass, so the open state can
            // change while the looper runs.
            drawer.computeScroll();
            return !drawer.isDrawerOpen(GravityCompat.START);
        });
        // The first back only closed the drawer. The second, with the drawer shut, finishes the
        // activity.
        assertFalse(home.isFinishing());
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }

    @Test
    public void syllabusShowsTheSubjectsWithTheirTopics() {
        // Syllabus takes its course from these lowercase extras, not from preferences.
        Intent intent = new Intent(context, Syllabus.class).putExtra("favourite_course_id", "1")
                .putExtra("favourite_course", "MATHEMATICS Optional");
        Syllabus syllabus = launch(Syllabus.class, intent);
        LinearLayout layout = syllabus.findViewById(R.id.syllabuslayout);
        waitUntil(() -> layout.getChildCount() > 0);
        // Each subject name is followed by its numbered topics. A subject without topics, like the
        // last one here, shows its name alone.
        assertEquals(Arrays.asList("MATHEMATICS Paper - I", "1. Linear Algebra", "2. Calculus", "3. Analytic Geometry",
                "MATHEMATICS Paper - II", "1. Dynamics", "Statistics"), texts(layout));
    }

    @Test
    public void termsShowTheTermsText() {
        Terms terms = launch(Terms.class);
        // The terms string must appear as one whole TextView text somewhere in the window.
        assertTrue(texts(terms.getWindow().getDecorView()).contains(context.getString(R.string.terms)));
    }

    @Test
    public void theOlderEntryScreensOpenWhatTheirButtonsSay() {
        CourseSelection selection = launch(CourseSelection.class);
        selection.findViewById(R.id.mathsoptbtn).performClick();
        assertEquals(CourseDisplay.class.getName(), nextStarted(selection).getComponent().getClassName());
        selection.findViewById(R.id.telugubtn).performClick();
        Intent registration = nextStarted(selection);
        assertEquals(Registration.class.getName(), registration.getComponent().getClassName());
        // The extra is the string "false", not a boolean.
        assertEquals("false", registration.getStringExtra("FromPayment"));

        CourseDisplay display = launch(CourseDisplay.class);
        display.findViewById(R.id.linearAlgebrabtn).performClick();
        assertEquals(NewVideoPlayer.class.getName(), nextStarted(display).getComponent().getClassName());
        display.findViewById(R.id.calculus).performClick();
        assertEquals(HomeActivity.class.getName(), nextStarted(display).getComponent().getClassName());
    }

    @Test
    public void theThumbnailsListShowsBothStreamsWithTheirImages() {
        // ThumbNailsList needs no extras. Its rows exist at once, while the thumbnails arrive
        // later.
        ThumbNailsList thumbs = launch(ThumbNailsList.class);
        ListView list = thumbs.getListView();
        assertEquals(2, list.getAdapter().getCount());
        for (int i = 0; i < 2; i++) {
            View row = list.getAdapter().getView(i, null, list);
            // Each row's first text is the matching videoFileList entry.
            assertEquals(thumbs.videoFileList[i], texts(row).get(0));
            ImageView thumbnail = row.findViewById(R.id.Thumbnail);
            waitUntil(() -> thumbnail.getDrawable() != null);
            // Thumbnails are set asynchronously, and each must decode to a bitmap 560 px wide.
            assertEquals(560, ((BitmapDrawable) thumbnail.getDrawable()).getBitmap().getWidth());
        }
    }
}
