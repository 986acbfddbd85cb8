/*
 * Sends a text message by a GET request to one of two gateway URLs held in string resources; the
 * gateway's reply or error is only logged.
 */
package com.melnofen.bbl;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

/**
 * Sends SMS through the Indian or the Singapore gateway; Volley makes the call off the main thread.
 */
public class SmsUtils {

    public static void sendIndianSMS(String number, String text, Context context) {
        send(context.getString(R.string.sms_india), number, text, context);
    }

    public static void sendSingaporeSMS(String number, String text, Context context) {
        send(context.getString(R.string.sms_singapore), number, text, context);
    }

    private static void send(String gateway, final String number, String text, Context context) {
        // appendQueryParameter encodes the number and the text, so spaces and symbols in the
        // message reach the gateway intact.
        String url = Uri.parse(gateway).buildUpon().appendQueryParameter("to", number)
                .appendQueryParameter("text", text).build().toString();
        StringRequest request = new StringRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.v("SMS:", number + " " + response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("SMS:", "not sent to " + number, error);
            }
        });
        // A new request queue is made for each message, and nothing is returned, so callers cannot
        // learn whether the message was sent.
        Volley.newRequestQueue(context).add(request);
    }
}
