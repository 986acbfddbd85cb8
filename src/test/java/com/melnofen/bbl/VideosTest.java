/*
 * Tests NewVideoPlayer, which lists a topic's videos and on Play either starts videoplayer or
 * refuses with a toast. The outcome depends on whether the row is free, the user's registration,
 * the views left, the device the video is bound to and the course's validity. The screens it leads
 * to are also covered: Downloads, the share chooser, the topic subscription dialog and the bottom
 * bar. player logs a user in, opens a topic and returns once listView and subscribe are set. play
 * selects a row and then presses Play, and assertRefused checks for a toast and that nothing
 * started.
 */
package com.melnofen.bbl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

public class VideosTest extends AppTest {

    private NewVideoPlayer player(String userId, String topicId) {
        // The subject defaults to 1, the subject of the topics these tests use.
        return player(userId, topicId, "1");
    }

    private NewVideoPlayer player(String userId, String topicId, String subjectId) {
        loggedIn(userId, "9876543210", "91");
        Intent intent = new Intent(context, NewVideoPlayer.class).putExtra("topic_id", topicId).putExtra("subject_id", subjectId);
        NewVideoPlayer player = launch(NewVideoPlayer.class, intent);
        waitUntil(() -> player.listView != null && player.subscribe != null);
        return player;
    }

    /** Selects the row as a tap does, then presses Play. */
    private void play(NewVideoPlayer player, int row) {
        // The row is selected first because Play acts on the selection; the tap is what sets
        // urlToSave.
        player.listView.performItemClick(null, row, row);
        player.playbtn.performClick();
    }

    private void assertRefused(NewVideoPlayer player, String toast) {
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        // showedToast searches every toast shown, not only the latest.
        assertTrue(ShadowToast.showedToast(toast));
        assertEquals(null, shadowOf(player).getNextStartedActivity());
    }

    @Test
    public void theTopicsVideosAreListedAndATapSelectsOne() {
        NewVideoPlayer player = player("1", "1");
        ListAdapter adapter = player.listView.getAdapter();
        assertEquals(3, adapter.getCount());
        View row = adapter.getView(2, null, player.listView);
        // A row shows the title and an (ID: n) line, here for the video with id 3.
        assertEquals(Arrays.asList("Eigenvalues", "(ID: 3) Characteristic polynomial"), texts(row));
        assertEquals("Assignment on Vector Spaces", player.mlink.getText().toString());
        // a free user installed long ago is past the free hours: paid videos show a lock
        assertTrue(player.lockDisplay);

        // Row 1 has no assignment, so selecting it clears the link text.
        player.listView.performItemClick(null, 1, 1);
        assertEquals("", player.mlink.getText().toString());
        assertEquals(context.getString(R.string.server) + "files/v2.mp4", player.urlToSave);

        // a thumbnail the server cannot send leaves the last one shown
        waitUntil(() -> player.imageThumbnail.getDrawable() != null && pool.getActiveCount() == 0);
        android.graphics.drawable.Drawable shown = player.imageThumbnail.getDrawable();
        server.setDown(true);
        player.listView.performItemClick(null, 2, 2);
        // The failed fetch logs under the Error tag. Idling the main looper then runs anything it
        // posted before the drawable is compared.
        waitUntil(() -> !ShadowLog.getLogsForTag("Error").isEmpty() && pool.getActiveCount() == 0);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(shown, player.imageThumbnail.getDrawable());
    }

    /**
     * AsyncTask's shared executor; its active count shows when background loads have finished.
     */
    private static final java.util.concurrent.ThreadPoolExecutor pool =
            (java.util.concurrent.ThreadPoolExecutor) android.os.AsyncTask.THREAD_POOL_EXECUTOR;

    @Test
    public void aFreeUserPlaysFreeVideosAtOnce() {
        // Row 0 is free: it starts at once and records no used view. videoplayer takes its title
        // and the VideoView's URI from the intent.
        NewVideoPlayer player = player("1", "1");
        play(player, 0);
        Intent video = nextStarted(player);
        assertEquals(videoplayer.class.getName(), video.getComponent().getClassName());
        assertEquals(context.getString(R.string.server) + "files/v1.mp4", video.getStringExtra("url"));
        assertTrue(server.usedViews.isEmpty());

        videoplayer screen = launch(videoplayer.class, video);
        assertEquals("Vector Spaces", screen.getTitle().toString());
        VideoView view = screen.findViewById(R.id.videoView);
        assertEquals(video.getStringExtra("url"), shadowOf(view).getVideoURIString());
    }

    @Test
    public void aFreeUserCannotPlayPaidVideos() {
        NewVideoPlayer player = player("1", "1");
        play(player, 1);
        assertRefused(player, "INFO: It seems video is not accessible any more!!");
    }

    /**
     * Registered user 3 plays the paid row 2, and the server counts one view under key 3-3.
     */
    @Test
    public void aRegisteredUserPlaysPaidVideosAndEachPlayCountsAView() {
        NewVideoPlayer player = player("3", "1");
        play(player, 2);
        assertEquals(context.getString(R.string.server) + "files/v3.mp4", nextStarted(player).getStringExtra("url"));
        assertEquals(Integer.valueOf(1), server.usedViews.get("3-3"));
        assertFalse(player.isFreeuser);
    }

    @Test
    public void noViewsLeftMeansNoPlay() {
        // Seeding two used views under 3-3 leaves 0 available, and Play is refused with the same
        // text as a locked video.
        server.usedViews.put("3-3", 2);
        NewVideoPlayer player = player("3", "1");
        assertEquals("0", player.availableViews.get(player.thumbList.get(2)));
        play(player, 2);
        assertRefused(player, "INFO: It seems video is not accessible any more!!");
    }

    @Test
    public void aVideoBoundToADevicePlaysOnlyThere() {
        // An INSTANCEID other than the bound one is refused. Setting it to the bound id lets the
        // same row play without reopening the screen.
        prefs.edit().putString("INSTANCEID", "another-phone").commit();
        NewVideoPlayer player = player("3", "1");
        play(player, 1);
        assertRefused(player, "INFO: Sorry, Usage from multiple devices not allowed!!");

        prefs.edit().putString("INSTANCEID", "dev3xyz").commit();
        play(player, 1);
        assertEquals(context.getString(R.string.server) + "files/v2.mp4", nextStarted(player).getStringExtra("url"));
    }

    @Test
    public void anExpiredCourseNoLongerPlaysPaidVideos() {
        // User 5's course has expired, so the paid row is refused with the validity message.
        NewVideoPlayer player = player("5", "1");
        play(player, 2);
        assertRefused(player, "INFO: It seems your course validity comes to an End!You cannot play any more.");
    }

    @Test
    public void saveDownloadsTheSelectedVideoAndDownloadsPlaysIt() {
        // Save writes the selected row's file, v3.mp4, to the download folder; the test server
        // sends 256 KiB, and the button reads Save again once the file is saved.
        NewVideoPlayer player = player("1", "1");
        player.listView.performItemClick(null, 2, 2);
        player.save.performClick();
        File saved = new File(NewVideoPlayer.getDownloadFilePath(), "v3.mp4");
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Saved to " + saved.getPath(), ShadowToast.getTextOfLatestToast());
        assertEquals(256 * 1024, saved.length());
        assertEquals("Save", player.save.getText().toString());

        // Downloads lists that single file and plays it by its file URI, with the file name as the
        // title.
        Downloads downloads = launch(Downloads.class);
        ListView list = downloads.findViewById(R.id.downloadslist);
        assertEquals(1, list.getAdapter().getCount());
        list.performItemClick(null, 0, 0);
        Intent video = nextStarted(downloads);
        assertEquals(Uri.fromFile(saved).toString(), video.getStringExtra("url"));
        assertEquals("v3.mp4", video.getStringExtra("Title"));
    }

    @Test
    public void eachShareSendsTheSelectedVideosThumbnailAndLink() {
        // With no tap, share uses row 0. The link suffix follows the selected row: t1s1v1 for row
        // 0 and t1s1v3 for row 2.
        NewVideoPlayer player = player("1", "1");
        player.findViewById(R.id.share).performClick();
        Intent chooser = nextStarted(player);
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("/video/t1s1v1"));
        Uri image = share.getParcelableExtra(Intent.EXTRA_STREAM);
        // The thumbnail is shared through the app's content provider authority, not as a file
        // path.
        assertEquals("com.melnofen.bbl.provider", image.getAuthority());
        // the shared link is the one LoginActivity opens
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("http://share.example/video/"));

        player.listView.performItemClick(null, 2, 2);
        player.findViewById(R.id.share).performClick();
        share = nextStarted(player).getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("/video/t1s1v3"));
        assertEquals("Eigenvalues", share.getStringExtra(Intent.EXTRA_SUBJECT));
        // Each share sends a new image Uri.
        assertFalse(image.equals(share.getParcelableExtra(Intent.EXTRA_STREAM)));
    }

    @Test
    public void subscribingNeedsATopicAndSendsAnUnregisteredUserToTheProfile() {
        // Confirming with nothing ticked shows a toast. Ticking rows 0 and 1 then totals 500 + 400
        // = 900, stores REG_TOPIC with the topic ids joined by a dash, and sends the unregistered
        // user to Registration.
        NewVideoPlayer player = player("1", "1");
        assertEquals(View.VISIBLE, player.subscribe.getVisibility());
        player.subscribe.performClick();
        AlertDialog dialog = alertDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("INFO: You need to select atleast one topic to register!!", ShadowToast.getTextOfLatestToast());

        player.subscribe.performClick();
        dialog = alertDialog();
        ListView topics = dialog.getListView();
        // Row 0's texts are the empty checkbox label, the name with months and views, and the
        // price.
        assertEquals(Arrays.asList("", "Linear Algebra(6 Months),(50 Views)", "500 Rs"), texts(topics.getAdapter().getView(0, null, topics)));
        tapRow(topics, 0);
        tapRow(topics, 1);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent registration = nextStarted(player);
        assertEquals(Registration.class.getName(), registration.getComponent().getClassName());
        assertEquals("true", registration.getStringExtra("FromPayment"));
        assertEquals("900", registration.getStringExtra("FromAmount"));
        assertEquals("REG_TOPIC", prefs.getString("RegistrationType", null));
        assertEquals("1-2", prefs.getString("REG_TOPICID", null));
        assertEquals("50", prefs.getString("VIDEO_VIEWS", null));
    }

    @Test
    public void anUnregisteredUserIsChargedInTheTopicsCurrency() {
        // Topic 6 in subject 5 is priced in USD, so the amount and currency handed to Registration
        // are 25 and USD.
        NewVideoPlayer player = player("1", "6", "5");
        player.subscribe.performClick();
        AlertDialog dialog = alertDialog();
        tapRow(dialog.getListView(), 0);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent registration = nextStarted(player);
        assertEquals("25", registration.getStringExtra("FromAmount"));
        assertEquals("USD", registration.getStringExtra("FromCurrency"));
    }

    @Test
    public void aCancelledTopicChoiceIsNotRegistered() {
        // Cancelling drops the ticks, so the second dialog with only row 1 ticked pays 400 and
        // stores topic 2 alone.
        NewVideoPlayer player = player("1", "1");
        player.subscribe.performClick();
        AlertDialog dialog = alertDialog();
        tapRow(dialog.getListView(), 0);
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        player.subscribe.performClick();
        AlertDialog again = alertDialog();
        tapRow(again.getListView(), 1);
        again.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("400", nextStarted(player).getStringExtra("FromAmount"));
        assertEquals("2", prefs.getString("REG_TOPICID", null));
    }

    /**
     * Clicks a view freshly built by the adapter, not a child laid out in the list; the row's own
     * click listener does the ticking.
     */
    private static void tapRow(ListView list, int row) {
        list.getAdapter().getView(row, null, list).performClick();
    }

    @Test
    public void theTotalFollowsTheTopicsTickedAndUnticked() {
        // Ticking rows 0 and 1 and then clicking row 0 again unticks it, leaving 400. The Total
        // row sits at position 2.
        NewVideoPlayer player = player("1", "1");
        player.subscribe.performClick();
        ListView topics = alertDialog().getListView();
        tapRow(topics, 0);
        tapRow(topics, 1);
        View firstRow = topics.getAdapter().getView(0, null, topics);
        ((android.widget.CheckBox) firstRow.findViewById(R.id.chklist)).setChecked(true);
        firstRow.performClick();
        assertEquals(Arrays.asList("Total", "400 Rs"), texts(topics.getAdapter().getView(2, null, topics)));

        // a row view reused for another row shows that row's checkbox and tick
        View reused = topics.getAdapter().getView(2, firstRow, topics);
        // Bound to the Total row, the reused view hides its checkbox. Bound back to row 1, it
        // shows the box ticked, and a click unticks it for a total of 0.
        assertEquals(View.INVISIBLE, reused.findViewById(R.id.chklist).getVisibility());
        topics.getAdapter().getView(1, reused, topics);
        android.widget.CheckBox box = reused.findViewById(R.id.chklist);
        assertEquals(View.VISIBLE, box.getVisibility());
        assertTrue(box.isChecked());
        reused.performClick();
        assertEquals(Arrays.asList("Total", "0 Rs"), texts(topics.getAdapter().getView(2, null, topics)));
    }

    @Test
    public void aRegisteredProfileGoesStraightToThePaymentPage() {
        // With the profile Registered, the dialog goes straight to WebViewActivity with billing
        // fields from the stored profile.
        prefs.edit().putString("RegisterStatus", "Registered").commit();
        NewVideoPlayer player = player("1", "1");
        player.subscribe.performClick();
        AlertDialog dialog = alertDialog();
        tapRow(dialog.getListView(), 1);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent payment = nextStarted(player);
        assertEquals("com.melnofen.bbl.activity.WebViewActivity", payment.getComponent().getClassName());
        assertEquals("400", payment.getStringExtra("amount"));
        assertEquals("INR", payment.getStringExtra("currency"));
        assertEquals("Ravi", payment.getStringExtra("billing_name"));
        assertEquals("500001", payment.getStringExtra("billing_zip"));
        assertEquals("2", prefs.getString("REG_TOPICID", null));
    }

    @Test
    public void theBottomBarOpensHomeDoubtsTestsAndTopics() {
        NewVideoPlayer player = player("1", "1");
        BottomNavigationView bar = player.findViewById(R.id.bottomNavigationView);
        // Each pair is a bar item and the activity it should start. Every target but Home gets
        // subject_id 1.
        Object[][] targets = {{R.id.doubt, DoubtCapture.class}, {R.id.testsmenu, TestPannel.class},
                {R.id.backbtn, TopicListActivity.class}, {R.id.nav_home_video, HomeActivity.class}};
        for (Object[] target : targets) {
            bar.setSelectedItemId((Integer) target[0]);
            Intent next = nextStarted(player);
            assertEquals(((Class<?>) target[1]).getName(), next.getComponent().getClassName());
            if (target[1] != HomeActivity.class)
                assertEquals("1", next.getStringExtra("subject_id"));
        }
    }
}
