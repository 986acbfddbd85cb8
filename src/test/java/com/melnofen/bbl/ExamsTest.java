/*
 * Checks the exam screens against the stub server's topic data. TestPannel lists a topic's exams
 * under kind headings and opens UploadToServer for a descriptive exam. UploadToServer shows that
 * exam's questions and sends a picked file, DoubtCapture posts a typed doubt, and the tests
 * screen's bottom bar opens sibling screens. Most tests start with the tests helper, which logs
 * in, picks course 1 and waits until one row per questionList entry is drawn. The upload test then
 * reopens the tests screen, finds a link to the uploaded file and reads it back over HTTP.
 */
package com.melnofen.bbl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class ExamsTest extends AppTest {

    private TestPannel tests(String topicId) {
        loggedIn("1", "9876543210", "91");
        prefs.edit().putString("FAVOURITE_COURSE_ID", "1").commit();
        Intent intent = new Intent(context, TestPannel.class).putExtra("topic_id", topicId).putExtra("subject_id", "1");
        TestPannel tests = launch(TestPannel.class, intent);
        // The ListView creates rows lazily, so waiting for the child count to equal the list size
        // ensures every getChildAt below exists. This holds only when every entry fits on screen,
        // as the four-entry lists here do.
        waitUntil(() -> tests.testListView != null && tests.testListView.getChildCount() == tests.questionList.size());
        return tests;
    }

    private static String page(View row) {
        // Question text is rendered as HTML in a WebView. The shadow's last loadData call returns
        // that HTML for string checks.
        return shadowOf((WebView) row.findViewById(R.id.qtn)).getLastLoadData().data;
    }

    @Test
    public void examsAreListedUnderTheirKindsHeadings() {
        TestPannel tests = tests("1");
        // Headings and exam titles interleave: entries 0 and 2 are headings, 1 is the descriptive
        // exam and 3 the objective one.
        assertEquals(java.util.Arrays.asList("Descriptive Tests", "Vector spaces: descriptive test", "Objective Tests",
                "Vector spaces: quick quiz"), tests.questionList);
        View[] rows = new View[4];
        for (int i = 0; i < 4; i++)
            rows[i] = tests.testListView.getChildAt(i);
        // Heading rows hide the action label, descriptive exams read Show and objective ones read
        // Start.
        assertEquals(View.GONE, rows[0].findViewById(R.id.txtv).getVisibility());
        assertEquals("Show", ((TextView) rows[1].findViewById(R.id.txtv)).getText().toString());
        assertEquals("Start", ((TextView) rows[3].findViewById(R.id.txtv)).getText().toString());
        // heading rows carry no exam: a tap on them opens nothing
        rows[2].findViewById(R.id.lineItemqtn).performClick();
        assertEquals(null, shadowOf(tests).getNextStartedActivity());

        rows[1].findViewById(R.id.lineItemqtn).performClick();
        // Both extras are 1: the first exam's id and the user id that loggedIn stored.
        Intent upload = nextStarted(tests);
        assertEquals(UploadToServer.class.getName(), upload.getComponent().getClassName());
        assertEquals("1", upload.getStringExtra("exam_id"));
        assertEquals("1", upload.getStringExtra("user_id"));
    }

    @Test
    public void eachExamRowShowsItsOwnKindWhateverTheOrderOrTheViewReused() {
        // Topic 2 lists the kinds in the opposite order, objective first, so each label must
        // follow its exam's kind rather than its position.
        TestPannel tests = tests("2");
        assertEquals(java.util.Arrays.asList("Objective Tests", "Limits: quick quiz", "Descriptive Tests",
                "Limits: descriptive test"), tests.questionList);
        assertEquals("Start", ((TextView) tests.testListView.getChildAt(1).findViewById(R.id.txtv)).getText().toString());
        assertEquals("Show", ((TextView) tests.testListView.getChildAt(3).findViewById(R.id.txtv)).getText().toString());

        android.widget.ListAdapter adapter = tests.testListView.getAdapter();
        // Passing null makes the adapter inflate a new row. Feeding that same row back as
        // convertView for position 3, then position 2, checks that reuse overwrites the label,
        // page and visibility: Start becomes Show, and then a hidden heading.
        View row = adapter.getView(1, null, tests.testListView);
        adapter.getView(3, row, tests.testListView);
        assertEquals("Show", ((TextView) row.findViewById(R.id.txtv)).getText().toString());
        assertTrue(page(row).contains("Limits: descriptive test"));
        adapter.getView(2, row, tests.testListView);
        assertEquals(View.GONE, row.findViewById(R.id.txtv).getVisibility());
        // Once reused as a heading, the row must also drop the click action it had as an exam.
        row.findViewById(R.id.lineItemqtn).performClick();
        assertEquals(null, shadowOf(tests).getNextStartedActivity());
    }

    @Test
    public void aTopicWithoutExamsSaysSo() {
        // Topic 4 has no exams, so the list holds one message entry and no headings.
        assertEquals(java.util.Arrays.asList("No Tests were published yet."), tests("4").questionList);
    }

    @Test
    public void anUploadedSolutionIsListedUnderItsExam() throws Exception {
        // A temp file with known content becomes the picked solution. Its bytes are later compared
        // with what the server serves back.
        File solution = File.createTempFile("solution", ".txt");
        Files.write(solution.toPath(), "dim = 6".getBytes(StandardCharsets.UTF_8));
        UploadToServer upload = launch(UploadToServer.class, new Intent().putExtra("exam_id", "1").putExtra("user_id", "1"));
        ListView questions = upload.findViewById(R.id.questionlv);
        waitUntil(() -> questions.getAdapter() != null);
        // Three entries: the exam heading, then two questions, the second of which is numbered "2
        // )" below.
        assertEquals(3, questions.getAdapter().getCount());
        View heading = questions.getAdapter().getView(0, null, questions);
        assertTrue(page(heading).contains("<h3 style=\"color:Green;font-weight:900;\">Vector spaces: descriptive test</h3>"));
        // the heading's view, reused for a question, shows that question and its number
        View second = questions.getAdapter().getView(2, heading, questions);
        assertEquals(View.VISIBLE, second.findViewById(R.id.txtv).getVisibility());
        assertEquals("2 )", ((TextView) second.findViewById(R.id.txtv)).getText().toString());
        assertTrue(page(second).contains("Find the dimension of the space of 3x3 symmetric matrices."));

        upload.findViewById(R.id.uploadbtn).performClick();
        // The upload button starts a chooser whose EXTRA_INTENT is the GET_CONTENT request.
        // receiveResult answers it as if the temp file's Uri had been picked.
        Intent chooser = nextStarted(upload);
        assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        shadowOf(upload).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(solution)));
        // This toast is the only sign that the upload request reached the server and succeeded.
        waitUntil(() -> "Solution uploaded".equals(ShadowToast.getTextOfLatestToast()));

        TestPannel tests = tests("1");
        View row = tests.testListView.getChildAt(1);
        // The exam row loads its solution list after it is drawn, so the page is polled until the
        // "Part -1" entry appears.
        waitUntil(() -> page(row).contains("Part -1"));
        // The greedy leading .* makes the capture the last href in the page, and the whole page is
        // replaced by that link.
        String link = page(row).replaceAll("(?s).*href=\"([^\"]+)\".*", "$1");
        // Reading the file back through the server's link proves the upload stored exactly the
        // bytes written above.
        try (InputStream in = new URL(link).openStream()) {
            assertEquals("dim = 6", new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    @Test
    public void aDoubtIsSentWithItsTopicAndAnEmptyOneIsNot() {
        loggedIn("1", "9876543210", "91");
        Intent intent = new Intent(context, DoubtCapture.class).putExtra("topic_id", "1").putExtra("subject_id", "1")
                .putExtra("course_id", "1").putExtra("subject_name", "MATHEMATICS Paper - I");
        DoubtCapture doubt = launch(DoubtCapture.class, intent);
        // With the text box empty, the click must be refused locally with a toast. The later size
        // check of 1 confirms nothing was sent.
        doubt.findViewById(R.id.senddoubt).performClick();
        assertEquals("Please type your doubt first", ShadowToast.getTextOfLatestToast());

        ((EditText) doubt.findViewById(R.id.doubttext)).setText("Why is the empty set independent?");
        doubt.findViewById(R.id.senddoubt).performClick();
        waitUntil(() -> "Your doubt was sent".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, server.doubts.size());
        Map<String, String> sent = server.doubts.get(0);
        // The user id comes from loggedIn; the course, subject and topic ids come from the launch
        // extras.
        assertEquals("1", sent.get("user_id"));
        assertEquals("1", sent.get("course_id"));
        assertEquals("1", sent.get("subject_id"));
        assertEquals("1", sent.get("topic_id"));
        assertEquals("Why is the empty set independent?", sent.get("doubt"));
    }

    @Test
    public void theTestsBottomBarOpensHomeVideosTopicsAndDoubts() {
        TestPannel tests = tests("1");
        BottomNavigationView bar = tests.findViewById(R.id.bottomNavigationView);
        // Pairs of a bottom-bar item id and the activity it must start.
        Object[][] targets = {{R.id.videosmenu, NewVideoPlayer.class}, {R.id.backbtn, TopicListActivity.class},
                {R.id.doubt, DoubtCapture.class}, {R.id.nav_home_video, HomeActivity.class}};
        for (Object[] target : targets) {
            // setSelectedItemId fires the selection listener as a tap would. nextStarted pops each
            // intent, so every iteration sees only its own start.
            bar.setSelectedItemId((Integer) target[0]);
            Intent next = nextStarted(tests);
            assertEquals(((Class<?>) target[1]).getName(), next.getComponent().getClassName());
            // Every target except home must receive the topic id 1; home's extras are not checked.
            if (target[1] != HomeActivity.class)
                assertEquals("1", next.getStringExtra("topic_id"));
        }
    }
}
