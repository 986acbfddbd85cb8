/*
 * Tests TopicListActivity, which lists a subject's topics two to a row under a spinner of the
 * course's subjects. A tap on a topic opens its videos, offers a subscription or shows a toast
 * when it has no videos. The topics helper logs in, stores the course and subject in preferences,
 * launches the screen and returns after the first rows appear. tapTopic adds one to the row,
 * because child 0 of the list is not a topic row. The last test checks that a push message with a
 * notification body is posted as a system notification.
 */
package com.melnofen.bbl;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.google.firebase.messaging.RemoteMessage;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class TopicsTest extends AppTest {

    private TopicListActivity topics(String userId, String courseId, String subjectId, String subjectName) {
        loggedIn(userId, "9876543210", "91");
        prefs.edit().putString("FAVOURITE_COURSE_ID", courseId).putString("FAVOURITE_SUBJECT", subjectName).commit();
        Intent intent = new Intent(context, TopicListActivity.class).putExtra("subject_id", subjectId)
                .putExtra("course_id", courseId).putExtra("subject_name", subjectName);
        TopicListActivity topics = launch(TopicListActivity.class, intent);
        LinearLayout list = topics.findViewById(R.id.topiclist);
        waitUntil(() -> list.getChildCount() > 0);
        return topics;
    }

    private void tapTopic(TopicListActivity topics, int row, int button) {
        LinearLayout list = topics.findViewById(R.id.topiclist);
        list.getChildAt(row + 1).findViewById(button).performClick();
    }

    @Test
    public void theChosenSubjectsTopicsShowTwoToARow() {
        TopicListActivity topics = topics("1", "1", "2", "MATHEMATICS Paper - II");
        Spinner spinner = topics.findViewById(R.id.spinner);
        // Course 1 has three subjects, and the spinner starts on the one passed in.
        assertEquals(3, spinner.getCount());
        assertEquals("MATHEMATICS Paper - II", spinner.getSelectedItem());
        assertEquals(Arrays.asList("Dynamics"), texts(topics.findViewById(R.id.topiclist)));

        LinearLayout list = topics.findViewById(R.id.topiclist);
        // The list is emptied first, so the wait below sees only rows loaded for the new
        // selection.
        list.removeAllViews();
        spinner.setSelection(0);
        waitUntil(() -> list.getChildCount() > 0);
        assertEquals(Arrays.asList("Linear Algebra", "Calculus", "Analytic Geometry"), texts(list));
        // Choosing a subject in the spinner stores its id as FAVOURITE_SUBJECT_ID.
        assertEquals("1", prefs.getString("FAVOURITE_SUBJECT_ID", null));
    }

    @Test
    public void aRegisteredTopicOpensItsVideos() {
        // User 3 is registered for topic 1, so c1 opens NewVideoPlayer with the topic and subject
        // ids.
        TopicListActivity topics = topics("3", "1", "1", "MATHEMATICS Paper - I");
        tapTopic(topics, 0, R.id.c1);
        Intent videos = nextStarted(topics);
        assertEquals(NewVideoPlayer.class.getName(), videos.getComponent().getClassName());
        assertEquals("1", videos.getStringExtra("topic_id"));
        assertEquals("1", videos.getStringExtra("subject_id"));
    }

    @Test
    public void anUnregisteredTopicOpensItsFreeVideosOutsideCourseTwo() {
        // User 1 holds no registration, yet outside course 2 the tap still opens NewVideoPlayer,
        // here for topic 2.
        TopicListActivity topics = topics("1", "1", "1", "MATHEMATICS Paper - I");
        tapTopic(topics, 0, R.id.c2);
        assertEquals("2", nextStarted(topics).getStringExtra("topic_id"));
    }

    /**
     * In course 2, an unregistered tap opens a dialog. Its negative button shows a subscribe
     * reminder, and its positive button opens CourseFeatures for the course.
     */
    @Test
    public void inCourseTwoAnUnregisteredTopicOffersTheCourse() {
        prefs.edit().putString("FAVOURITE_COURSE", "TELUGU Literature").commit();
        TopicListActivity topics = topics("1", "2", "4", "Telugu Paper - I");
        tapTopic(topics, 0, R.id.c1);
        alertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Please Subscribe to access Live Classes and Recordings", ShadowToast.getTextOfLatestToast());

        tapTopic(topics, 0, R.id.c1);
        // The count stays at 1 because the second tap shows the dialog again without a new toast.
        waitUntil(() -> ShadowToast.shownToastCount() == 1 && alertDialog().isShowing());
        alertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent features = nextStarted(topics);
        assertEquals(CourseFeatures.class.getName(), features.getComponent().getClassName());
        assertEquals("2", features.getStringExtra("FAVOURITE_COURSE_ID"));
    }

    @Test
    public void aTopicWithoutVideosSaysSo() {
        TopicListActivity topics = topics("1", "1", "1", "MATHEMATICS Paper - I");
        // Row 1's c1 is a topic with no videos, so only a toast appears and nothing starts.
        tapTopic(topics, 1, R.id.c1);
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("No videos uploaded for this topic yet.", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(topics).getNextStartedActivity());
    }

    @Test
    public void subscribeOffersThePackagesOfTheSubjectTheSpinnerShows() {
        // Subscribe uses the subject the spinner shows now, not the one the screen opened with.
        // The wait makes sure the new selection is stored before the click.
        TopicListActivity topics = topics("1", "1", "2", "MATHEMATICS Paper - II");
        ((Spinner) topics.findViewById(R.id.spinner)).setSelection(0);
        waitUntil(() -> "1".equals(prefs.getString("FAVOURITE_SUBJECT_ID", null)));
        topics.findViewById(R.id.subscribe).performClick();
        Intent features = nextStarted(topics);
        assertEquals(SubjectFeatures.class.getName(), features.getComponent().getClassName());
        assertEquals("1", features.getStringExtra("FAVOURITE_SUBJECT_ID"));
        assertEquals("MATHEMATICS Paper - I", features.getStringExtra("FAVOURITE_SUBJECT"));
        assertEquals("1", features.getStringExtra("USER_ID"));
    }

    @Test
    public void aPushMessageIsPostedAsANotification() {
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        Bundle message = new Bundle();
        // These keys make the RemoteMessage carry a notification payload with the given body;
        // topic_id travels as plain data.
        message.putString("gcm.n.e", "1");
        message.putString("gcm.n.body", "A new lesson on Calculus is up");
        message.putString("topic_id", "2");
        service.onMessageReceived(new RemoteMessage(message));
        NotificationManager manager = context.getSystemService(NotificationManager.class);
        // The service posts under id 1000 on the BlackBoard channel, with BlackBoard as the title.
        Notification notification = shadowOf(manager).getNotification(1000);
        assertEquals("BlackBoard", notification.getChannelId());
        assertEquals("A new lesson on Calculus is up", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("BlackBoard", notification.extras.getString(Notification.EXTRA_TITLE));

        // a message with data alone posts nothing and leaves the last notification standing
        Bundle dataOnly = new Bundle();
        dataOnly.putString("topic_id", "3");
        service.onMessageReceived(new RemoteMessage(dataOnly));
        assertEquals(1, shadowOf(manager).size());
        assertEquals(notification, shadowOf(manager).getNotification(1000));
    }
}
