/*
 * Tests the subscription and payment flow against the inherited test server. A course or subject
 * features screen shows its packages and prices. Subscribe opens Registration, or goes straight to
 * WebViewActivity once RegisterStatus is Registered. Registration checks and saves the billing
 * profile, and payThroughGateway posts the WebView's form to the gateway and follows its redirect
 * to StatusActivity. The status screen is then checked for its message, its SMS report and, on
 * approval, the activation that lets paid videos play. All tests share the inherited prefs and
 * server, so each sets the login and preferences it needs before launching a screen.
 */
package com.melnofen.bbl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.Html;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.melnofen.bbl.activity.StatusActivity;
import com.melnofen.bbl.activity.WebViewActivity;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class PaymentTest extends AppTest {

    /**
     * Puts the screen's key into both extra names, so COURSE gives FAVOURITE_COURSE_ID and
     * FAVOURITE_COURSE. type may be any CourseFeatures subclass. The helper returns only once
     * lvCheckBox is non-null, so callers can read the package list at once.
     */
    private CourseFeatures features(Class<? extends CourseFeatures> type, String key, String id, String name) {
        Intent intent = new Intent(context, type).putExtra("FAVOURITE_" + key + "_ID", id).putExtra("FAVOURITE_" + key, name);
        CourseFeatures features = launch(type, intent);
        waitUntil(() -> features.lvCheckBox != null);
        return features;
    }

    /**
     * Casts the found view to TextView, so the id must name a TextView or a subclass of it; an id
     * that is not in the layout makes findViewById return null and the call throws.
     */
    private String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Logs in user 1 and marks the profile Registered, the preference value that lets Subscribe
     * skip Registration and open the payment page directly.
     */
    private void registered() {
        loggedIn("1", "9876543210", "91");
        // commit() writes synchronously, so the screen launched next already sees the value.
        prefs.edit().putString("RegisterStatus", "Registered").commit();
    }

    /** The browser's part: posts the form the WebView was given to the gateway and hands its answer back. */
    private Intent payThroughGateway(Intent payment) throws Exception {
        WebViewActivity page = launch(WebViewActivity.class, payment);
        WebView webView = page.findViewById(R.id.webview);
        // The page hands its form to the WebView through loadDataWithBaseURL; the shadow records
        // that call, so the test waits for the record before reading the HTML.
        waitUntil(() -> shadowOf(webView).getLastLoadDataWithBaseURL() != null);
        String form = shadowOf(webView).getLastLoadDataWithBaseURL().data;
        StringBuilder fields = new StringBuilder();
        // The regex needs name before value, both in double quotes, and pairs are taken in
        // document order.
        Matcher input = Pattern.compile("name=\"([^\"]*)\" value=\"([^\"]*)\"").matcher(form);
        // The length check keeps a leading ampersand off, giving a=1&b=2. Each value is
        // HTML-unescaped by Html.fromHtml and then URL-encoded, so an &amp; in the markup is sent
        // as %26.
        while (input.find())
            fields.append(fields.length() == 0 ? "" : "&").append(input.group(1)).append('=')
                    .append(URLEncoder.encode(Html.fromHtml(input.group(2)).toString(), "UTF-8"));
        HttpURLConnection order = (HttpURLConnection) new URL(context.getString(R.string.transaction_url)).openConnection();
        // Redirects are not followed, so that the 302 and its Location header stay readable here
        // instead of being fetched.
        order.setInstanceFollowRedirects(false);
        order.setDoOutput(true);
        order.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        order.getOutputStream().write(fields.toString().getBytes("UTF-8"));
        assertEquals(302, order.getResponseCode());
        // Hands the redirect target to the page's WebViewClient as a browser would report it; the
        // test expects this to make the page start StatusActivity.
        shadowOf(webView).getWebViewClient().onPageStarted(webView, order.getHeaderField("Location"), null);
        Intent status = nextStarted(page);
        assertEquals(StatusActivity.class.getName(), status.getComponent().getClassName());
        return status;
    }

    /**
     * Course 1 has two packages, and the first is checked on load with its price and features in
     * the labels.
     */
    @Test
    public void aCoursesPackagesShowWithTheFirstChosen() {
        CourseFeatures features = features(CourseFeatures.class, "COURSE", "1", "MATHEMATICS Optional");
        ListView packages = features.lvCheckBox;
        assertEquals(2, packages.getCount());
        assertEquals("12 Months Validity", packages.getItemAtPosition(1));
        assertEquals(0, packages.getCheckedItemPosition());
        assertEquals("   : 5000Rs (INR)", text(features, R.id.pricetxt));
        assertEquals("   : 50 Views/Video", text(features, R.id.videoviews));
        assertEquals("   : RECORDINGS", text(features, R.id.testtxt));
        assertEquals("    : 20 Topic Tests", text(features, R.id.ttesttxt));
        assertEquals("    : 5 Mock Tests", text(features, R.id.mtesttxt));
        assertEquals("   : Printed notes", text(features, R.id.materialtxt));

        // Tapping row 1 switches the labels to the 12-month package and stores its views and
        // duration under the VIDEO_VIEWS and COURSE_DURATION keys, which the approval tests below
        // also set before paying.
        packages.performItemClick(null, 1, 1);
        assertEquals("   : 9000Rs (INR)", text(features, R.id.pricetxt));
        assertEquals("100", prefs.getString("VIDEO_VIEWS", null));
        assertEquals("12", prefs.getString("COURSE_DURATION", null));
    }

    /**
     * The dollar sign appears only for USD; SGD still shows Rs, with the currency code in
     * brackets.
     */
    @Test
    public void dollarsShowAsDollarsAndEveryOtherCurrencyAsRupees() {
        assertEquals("   : 60$ (USD)", text(features(CourseFeatures.class, "COURSE", "4", "Bank PO Prelims"), R.id.pricetxt));
        assertEquals("   : 120Rs (SGD)", text(features(CourseFeatures.class, "COURSE", "3", "Public Administration"), R.id.pricetxt));
    }

    /**
     * Without RegisterStatus, Subscribe opens Registration with the amount and currency as string
     * extras. It also records what is being bought: RegistrationType REG_COURSE and REG_COURSEID
     * 1.
     */
    @Test
    public void anUnregisteredSubscriberFillsInTheProfileFirst() {
        CourseFeatures features = features(CourseFeatures.class, "COURSE", "1", "MATHEMATICS Optional");
        features.subscribe.performClick();
        Intent registration = nextStarted(features);
        assertEquals(Registration.class.getName(), registration.getComponent().getClassName());
        assertEquals("true", registration.getStringExtra("FromPayment"));
        assertEquals("5000", registration.getStringExtra("FromAmount"));
        assertEquals("INR", registration.getStringExtra("FromCurrency"));
        assertEquals("REG_COURSE", prefs.getString("RegistrationType", null));
        assertEquals("1", prefs.getString("REG_COURSEID", null));
    }

    /**
     * The billing fields come from the user's profile. order_id varies, so only its shape, BBL
     * plus five or six digits, is checked.
     */
    @Test
    public void aRegisteredSubscriberGoesToThePaymentPageWithTheBillingDetails() {
        registered();
        CourseFeatures features = features(CourseFeatures.class, "COURSE", "1", "MATHEMATICS Optional");
        features.subscribe.performClick();
        Intent payment = nextStarted(features);
        assertEquals(WebViewActivity.class.getName(), payment.getComponent().getClassName());
        assertEquals("AVBBL00001", payment.getStringExtra("access_code"));
        assertEquals("5000", payment.getStringExtra("amount"));
        assertEquals("Hyderabad", payment.getStringExtra("billing_city"));
        assertEquals(context.getString(R.string.rsa_url), payment.getStringExtra("rsa_key_url"));
        assertTrue(payment.getStringExtra("order_id").matches("BBL\\d{5,6}"));
    }

    @Test
    public void aSubjectsPackagesAreSubscribedAsASubject() {
        registered();
        // Launched directly rather than through features() because the screen also needs USER_ID.
        // The subject screen reuses the CourseFeatures fields but records REG_SUBJECT and
        // REG_SUBJECTID.
        Intent intent = new Intent(context, SubjectFeatures.class).putExtra("FAVOURITE_SUBJECT_ID", "1")
                .putExtra("FAVOURITE_SUBJECT", "MATHEMATICS Paper - I").putExtra("USER_ID", "1");
        CourseFeatures features = launch(SubjectFeatures.class, intent);
        waitUntil(() -> features.lvCheckBox != null);
        assertEquals("MATHEMATICS Paper - I", text(features, R.id.heading));
        assertEquals("   : 2000Rs (INR)", text(features, R.id.pricetxt));
        features.subscribe.performClick();
        assertEquals("2000", nextStarted(features).getStringExtra("amount"));
        assertEquals("REG_SUBJECT", prefs.getString("RegistrationType", null));
        assertEquals("1", prefs.getString("REG_SUBJECTID", null));
    }

    /** Ravi's profile, opened on the way to paying 5000 INR. */
    private Registration openProfile() {
        loggedIn("1", "9876543210", "91");
        prefs.edit().putString("Country", "India").commit();
        Intent intent = new Intent(context, Registration.class).putExtra("FromPayment", "true")
                .putExtra("FromAmount", "5000").putExtra("FromCurrency", "INR");
        return launch(Registration.class, intent);
    }

    /**
     * Puts values[i] into the EditText with id FIELD_IDS[i]. The tests pass name, email, address,
     * city, state and pincode in that order. Fewer values leave the rest as loaded, and more than
     * FIELD_IDS holds throws ArrayIndexOutOfBoundsException.
     */
    private Registration profile(String... values) {
        Registration registration = openProfile();
        for (int i = 0; i < values.length; i++)
            ((EditText) registration.findViewById(Registration.FIELD_IDS[i])).setText(values[i]);
        // Save is pressed straight after typing, without waiting for the stored profile to load.
        registration.findViewById(R.id.saveprofile).performClick();
        return registration;
    }

    @Test
    public void theProfileShowsWhatTheServerHoldsAndSaveKeepsIt() {
        Registration registration = openProfile();
        EditText pincode = registration.findViewById(R.id.pincode);
        // The pincode field starts empty, so waiting for it to be non-empty means the server's
        // profile has reached the form.
        waitUntil(() -> pincode.length() > 0);
        assertEquals("Ravi", text(registration, R.id.name));
        assertEquals("ravi@mail.example", text(registration, R.id.email));
        // Saving the form unchanged passes the loaded values on as the payment page's billing
        // extras.
        registration.findViewById(R.id.saveprofile).performClick();
        Intent payment = nextStarted(registration);
        assertEquals("12 MG Road", payment.getStringExtra("billing_address"));
        assertEquals("500001", payment.getStringExtra("billing_zip"));
    }

    /**
     * An empty email is refused with a toast, RegisterStatus stays unset and no activity starts.
     */
    @Test
    public void aProfileWithAnEmptyFieldIsRefused() {
        Registration registration = profile("Ravi Kumar", "", "12 MG Road", "Hyderabad", "Telangana", "500001");
        assertEquals("Please fill in your email", ShadowToast.getTextOfLatestToast());
        assertEquals(null, prefs.getString("RegisterStatus", null));
        assertEquals(null, shadowOf(registration).getNextStartedActivity());
    }

    /**
     * A valid save marks the profile Registered, stores the name, finishes Registration and opens
     * the payment page with the new city.
     */
    @Test
    public void aSavedProfileIsStoredAndGoesOnToPayment() {
        Registration registration = profile("Ravi Kumar", "rk@mail.example", "5 Hill Road", "Secunderabad", "Telangana", "500003");
        Intent payment = nextStarted(registration);
        assertEquals(WebViewActivity.class.getName(), payment.getComponent().getClassName());
        assertEquals("5000", payment.getStringExtra("amount"));
        assertEquals("Secunderabad", payment.getStringExtra("billing_city"));
        assertEquals("Registered", prefs.getString("RegisterStatus", null));
        assertEquals("Ravi Kumar", prefs.getString("Name", null));
        assertTrue(registration.isFinishing());
        // the server keeps it: the next payment page gets it back through getuserdata
        CourseFeatures features = features(CourseFeatures.class, "COURSE", "1", "MATHEMATICS Optional");
        features.subscribe.performClick();
        assertEquals("5 Hill Road", nextStarted(features).getStringExtra("billing_address"));
    }

    /**
     * Builds the payment intent that Subscribe would send, with the order id set to BBL plus the
     * amount: 900 gives BBL900.
     */
    private Intent order(String amount, String currency) {
        return new Intent(context, WebViewActivity.class).putExtra("access_code", "AVBBL00001")
                .putExtra("merchant_id", "100001").putExtra("order_id", "BBL" + amount).putExtra("amount", amount)
                .putExtra("currency", currency).putExtra("billing_name", "Ravi").putExtra("billing_tel", "9876543210")
                .putExtra("redirect_url", context.getString(R.string.redirect_url))
                .putExtra("cancel_url", context.getString(R.string.cancel_url))
                .putExtra("rsa_key_url", context.getString(R.string.rsa_url));
    }

    /**
     * Without setApprovePayments(true), the gateway declines. The amount and order id of the
     * attempt are already in preferences before the status screen opens.
     */
    @Test
    public void theGatewayDeclinesAndTheAttemptIsReported() throws Exception {
        loggedIn("1", "9876543210", "91");
        prefs.edit().putString("Name", "Ravi").putString("FAVOURITE_COURSE", "MATHEMATICS Optional").commit();
        Intent status = payThroughGateway(order("900", "INR"));
        assertEquals("Transaction Declined", status.getStringExtra("transStatus"));
        assertEquals("900", prefs.getString("Amount", null));
        assertEquals("BBL900", prefs.getString("OrderId", null));

        StatusActivity page = launch(StatusActivity.class, status);
        assertEquals("Facing issue in registering the course? Contact +91 - 9000000000", text(page, R.id.status));
        // The SMS report goes out after the status screen launches, so the test waits until the
        // server has recorded it.
        waitUntil(() -> !server.sms().isEmpty());
        assertEquals("919000000000", server.sms().get(0).to);
        // The report text is built from the stored Name and FAVOURITE_COURSE.
        assertTrue(server.sms().get(0).text.startsWith("Mr Ravi from India, Tried making payment for MATHEMATICS Optional"));
    }

    /**
     * Status Not Known gets the generic contact line, while any other status text is shown as
     * given. Both statuses are reported, hence two SMS messages.
     */
    @Test
    public void anUnknownOrOtherStatusIsShownAndReported() {
        StatusActivity unknown = launch(StatusActivity.class, new Intent().putExtra("transStatus", "Status Not Known"));
        assertEquals("Facing issue in registering the course? Contact +91 - 9000000000", text(unknown, R.id.status));
        StatusActivity other = launch(StatusActivity.class, new Intent().putExtra("transStatus", "Security Error. Please try again."));
        assertEquals("Security Error. Please try again.", text(other, R.id.status));
        waitUntil(() -> server.sms().size() == 2);
    }

    @Test
    public void anApprovedPaymentRegistersTheTopicsAndTheirPaidVideosPlay() throws Exception {
        loggedIn("1", "9876543210", "91");
        // Sets up the pending purchase as REG_TOPIC with ids 1-2, the same values that ticking
        // topics 1 and 2 in the player's subscribe dialog stores.
        Utils.clearRegistrationPreferences(context, "REG_TOPIC", "1-2");
        prefs.edit().putString("COURSE_DURATION", "6").putString("VIDEO_VIEWS", "50").commit();
        server.setApprovePayments(true);
        Intent status = payThroughGateway(order("900", "INR"));
        assertEquals("Transaction Successful", status.getStringExtra("transStatus"));

        StatusActivity page = launch(StatusActivity.class, status);
        // On approval, the status screen moves on to HomeActivity and texts the registered topics'
        // names to the number the server holds.
        assertEquals(HomeActivity.class.getName(), nextStarted(page).getComponent().getClassName());
        waitUntil(() -> !server.sms().isEmpty());
        assertEquals("919848012345", server.sms().get(0).to);
        assertEquals("Mr Ravi Registered for the topics  Linear Algebra,Calculus,Contact:9876543210", server.sms().get(0).text);

        NewVideoPlayer player = launch(NewVideoPlayer.class, new Intent().putExtra("topic_id", "2").putExtra("subject_id", "1"));
        waitUntil(() -> player.listView != null);
        player.listView.performItemClick(null, 1, 1);
        player.playbtn.performClick();
        assertEquals(videoplayer.class.getName(), nextStarted(player).getComponent().getClassName());
        // availableViews is keyed by the row's thumbList entry; 50 is the VIDEO_VIEWS value stored
        // before paying.
        assertEquals("50", player.availableViews.get(player.thumbList.get(1)));
    }

    @Test
    public void eachRegistrationTypeIsActivatedAndReportedToItsOwner() throws Exception {
        loggedIn("1", "9876543210", "91");
        prefs.edit().putString("COURSE_DURATION", "3").putString("VIDEO_VIEWS", "20").commit();
        server.setApprovePayments(true);
        // Each case gives a registration type, an id, the number that should receive the SMS and
        // the end of its text. The order amount is the id plus 00, so REG_SUBJECT 5 pays 500 as
        // BBL500.
        String[][] cases = {{"REG_COURSE", "1", "919848012345", "course MATHEMATICS Optional,Contact:9876543210"},
                {"REG_SUBJECT", "5", "916591234567", "subject  Quantitative Aptitude,Contact:9876543210"}};
        for (String[] c : cases) {
            Utils.clearRegistrationPreferences(context, c[0], c[1]);
            StatusActivity page = launch(StatusActivity.class, payThroughGateway(order(c[1] + "00", "INR")));
            nextStarted(page);
            // anyMatch is used because the SMS list keeps the messages from the earlier case.
            waitUntil(() -> server.sms().stream().anyMatch(s -> s.to.equals(c[2])));
            assertTrue(server.sms().stream().anyMatch(s -> s.text.equals("Mr Ravi Registered for the " + c[3])));
        }
    }

    /**
     * A success with no pending registration in preferences asks the user to contact the admin
     * instead of moving on.
     */
    @Test
    public void aSuccessWithoutAPackageAsksToContactTheAdmin() {
        loggedIn("1", "9876543210", "91");
        StatusActivity page = launch(StatusActivity.class, new Intent().putExtra("transStatus", "Transaction Successful"));
        assertEquals("Please contact admin at + 91 - 9000000000", text(page, R.id.status));
    }
}
