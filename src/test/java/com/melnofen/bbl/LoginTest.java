/*
 * Walks LoginActivity through OTP login against the stub server, which records each SMS it is
 * asked to send with its gateway, number and text. A test picks a country position, types a
 * number, reads the OTP from the last SMS to the full international number and types it back. It
 * then expects HomeActivity or another target, with the login stored in preferences. Cases cover
 * Indian and Singapore numbers, and a new number confirmed through a dialog and registered. Others
 * cover a server failure during registration, retyping a number, an inactive account, a test
 * number whose OTP is shown rather than sent, long numbers and a shared video link.
 */
package com.melnofen.bbl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.Spinner;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import stubs.StubServer;

public class LoginTest extends AppTest {

    /** Waits for the OTP SMS to the number and reads the OTP out of the latest one. */
    private String otpSentTo(String gateway, String number) {
        // Waits for any SMS to the number, then takes the last one so a resend's newer OTP wins.
        // The gateway check confirms the route chosen for the country.
        waitUntil(() -> server.sms().stream().anyMatch(s -> s.to.equals(number)));
        StubServer.Sms sms = server.sms().stream().filter(s -> s.to.equals(number)).reduce((first, last) -> last).get();
        assertEquals(gateway, sms.gateway);
        // The OTP is the run of digits between "is " and a full stop; a text ending "is 4821."
        // yields 4821.
        Matcher otp = Pattern.compile("is (\\d+)\\.").matcher(sms.text);
        assertTrue(otp.find());
        return otp.group(1);
    }

    private LoginActivity typeNumber(Intent intent, int country, String number) {
        LoginActivity login = launch(LoginActivity.class, intent);
        ((Spinner) login.findViewById(R.id.spinner)).setSelection(country);
        ((EditText) login.findViewById(R.id.phone)).setText(number);
        return login;
    }

    private LoginActivity typeNumber(String number) {
        // Spinner position 0 is India, as the 91 prefix expected in the India tests shows.
        return typeNumber(new Intent(context, LoginActivity.class), 0, number);
    }

    private void typeOtp(LoginActivity login, String otp) {
        ((EditText) login.findViewById(R.id.password)).setText(otp);
    }

    @Test
    public void activeUserLogsInWithTheOtpAndHisDeviceIsLinked() {
        LoginActivity login = typeNumber("9876543210");
        // The SMS goes to the country code followed by the ten-digit number. Typing the OTP, with
        // no button press, completes the login.
        typeOtp(login, otpSentTo("india", "919876543210"));
        assertEquals(HomeActivity.class.getName(), nextStarted(login).getComponent().getClassName());
        assertEquals("LoggedIn", prefs.getString("LogIn", null));
        assertEquals("9876543210", prefs.getString("Mobile", null));
        assertEquals("India", prefs.getString("Country", null));
        assertEquals("91", prefs.getString("CountryCode", null));
        assertEquals("1", prefs.getString("USER_ID", null));
        assertEquals("Ravi", prefs.getString("USER_NAME", null));
        // the server knew no device for this user: a new one is made and linked
        String device = prefs.getString("INSTANCEID", null);
        // checkUser joins status, user id, device id and name with underscores. The device is
        // linked only after HomeActivity starts, so the test waits until the saved INSTANCEID
        // appears there.
        waitUntil(() -> server.checkUser("9876543210").equals("ACTIVE_1_" + device + "_Ravi"));
    }

    @Test
    public void singaporeNumbersHaveEightDigitsAndTheirOwnGateway() {
        // Position 1 is Singapore: eight-digit numbers, the second gateway, and user 3 on the
        // server.
        LoginActivity login = typeNumber(new Intent(context, LoginActivity.class), 1, "91234567");
        typeOtp(login, otpSentTo("singapore", "6591234567"));
        assertEquals(HomeActivity.class.getName(), nextStarted(login).getComponent().getClassName());
        assertEquals("3", prefs.getString("USER_ID", null));
        assertEquals("Singapore", prefs.getString("Country", null));
    }

    @Test
    public void aWrongOtpDoesNotLogIn() {
        LoginActivity login = typeNumber("9876543210");
        String otp = otpSentTo("india", "919876543210");
        // Picks any OTP other than the one that was sent.
        typeOtp(login, otp.equals("10000") ? "10001" : "10000");
        assertEquals(null, org.robolectric.Shadows.shadowOf(login).getNextStartedActivity());
        // The default makes an unset key read as LoggedOut, so the check passes whether the key
        // was never written or written with that value.
        assertEquals("LoggedOut", prefs.getString("LogIn", "LoggedOut"));
    }

    @Test
    public void aNewNumberIsRegisteredAfterTheOtp() {
        LoginActivity login = typeNumber("9000011111");
        // An unknown number first raises a confirmation dialog; only after its positive button is
        // the OTP sent.
        alertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        typeOtp(login, otpSentTo("india", "919000011111"));
        assertEquals(HomeActivity.class.getName(), nextStarted(login).getComponent().getClassName());
        // The new account gets user id 6 and a default user name.
        assertEquals("6", prefs.getString("USER_ID", null));
        assertEquals("Guest", prefs.getString("USER_NAME", null));
        assertTrue(server.checkUser("9000011111").startsWith("ACTIVE_6_"));
    }

    @Test
    public void aRegistrationTheServerFailsDoesNotLogIn() {
        LoginActivity login = typeNumber("9000011111");
        alertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        String otp = otpSentTo("india", "919000011111");
        // The server goes down after the OTP is sent, so only the registration request fails. The
        // app must then show the error toast and store no user id.
        server.setDown(true);
        typeOtp(login, otp);
        waitUntil(() -> "Some error occurred!!".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(null, org.robolectric.Shadows.shadowOf(login).getNextStartedActivity());
        assertEquals(null, prefs.getString("USER_ID", null));
    }

    @Test
    public void aNumberTypedAgainLogsInOnceWithTheLatestOtp() {
        LoginActivity login = typeNumber("9876543210");
        otpSentTo("india", "919876543210");
        ((EditText) login.findViewById(R.id.phone)).setText("987654321");
        ((EditText) login.findViewById(R.id.phone)).setText("9876543210");
        // The nine-digit edit sends nothing, so retyping the full number produces the second SMS.
        waitUntil(() -> server.sms().size() == 2);
        typeOtp(login, otpSentTo("india", "919876543210"));
        assertEquals(HomeActivity.class.getName(), nextStarted(login).getComponent().getClassName());
        // Nothing else is queued after HomeActivity, so the login ran only once.
        assertEquals(null, org.robolectric.Shadows.shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void aTurkishNumberIsLookedUpAndSentItsOtp() {
        LoginActivity login = launch(LoginActivity.class);
        Spinner countries = login.findViewById(R.id.spinner);
        // Turkey is found by its label because its spinner position is not fixed here; the loop
        // keeps the last match.
        for (int i = 0; i < countries.getCount(); i++)
            if (countries.getItemAtPosition(i).equals("(+90,Turkey)"))
                countries.setSelection(i);
        ((EditText) login.findViewById(R.id.phone)).setText("5321234567");
        alertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Turkey, too, goes through the singapore gateway.
        otpSentTo("singapore", "905321234567");
    }

    @Test
    public void anInactiveAccountIsToldToCallTheAdmin() {
        typeNumber("9123456780");
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("INFO: For Some reason, your account was not active, contact admin at +91-9000000000",
                ShadowToast.getTextOfLatestToast());
        // No OTP is sent to an inactive account.
        assertTrue(server.sms().isEmpty());
    }

    @Test
    public void theTestNumberShowsItsOtpAndProceedLogsIn() {
        LoginActivity login = typeNumber("123456789");
        AlertDialog dialog = alertDialog();
        // The test number's dialog shows the same OTP as the otp_generated field. Proceeding logs
        // in as user 4 without any SMS.
        assertTrue(org.robolectric.Shadows.shadowOf(dialog).getMessage().toString().contains("account is " + login.otp_generated));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(HomeActivity.class.getName(), nextStarted(login).getComponent().getClassName());
        assertEquals("4", prefs.getString("USER_ID", null));
        assertTrue(server.sms().isEmpty());
    }

    @Test
    public void aLongNumberKeepsItsLastTenDigitsOrIsRefused() {
        typeNumber("919876543210");
        // Twelve digits with 91 in front are cut to their last ten, giving the same SMS target as
        // typing the ten digits.
        otpSentTo("india", "919876543210");

        typeNumber("911234567890");
        // The second twelve-digit number, also with 91 in front, is refused with this toast
        // instead.
        assertEquals("INFO: Please enter proper mobile number", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aSharedVideoLinkOpensThatVideoAfterLogin() {
        // The path's last segment carries the ids: t1s1v3 gives topic 1, subject 1 and video 3.
        // After the OTP the app opens NewVideoPlayer instead of HomeActivity.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("http://share.example/video/t1s1v3"));
        LoginActivity login = typeNumber(link, 0, "9876543210");
        typeOtp(login, otpSentTo("india", "919876543210"));
        Intent video = nextStarted(login);
        assertEquals(NewVideoPlayer.class.getName(), video.getComponent().getClassName());
        assertEquals("1", video.getStringExtra("topic_id"));
        assertEquals("1", video.getStringExtra("subject_id"));
        assertEquals("3", video.getStringExtra("video_id"));

        NewVideoPlayer player = launch(NewVideoPlayer.class, video);
        waitUntil(() -> player.listView != null);
        // The player opened with those extras must make the video titled Eigenvalues current.
        assertEquals("Eigenvalues", player.headingText.get(player.currentPosition));
    }
}
