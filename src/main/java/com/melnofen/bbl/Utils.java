package com.melnofen.bbl;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class Utils {

    /**
     * Forgets the earlier registration and stores the new one as StatusActivity reads it:
     * RegistrationType is REG_COURSE, REG_SUBJECT or REG_TOPIC, and the id goes under that type
     * followed by "ID" (REG_COURSEID, REG_SUBJECTID, REG_TOPICID).
     */
    public static void clearRegistrationPreferences(Context context, String type, String id) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        // All three ids are removed so only the new type's id remains; for example, type REG_TOPIC
        // stores its id under REG_TOPICID.
        editor.remove("REG_COURSEID");
        editor.remove("REG_SUBJECTID");
        editor.remove("REG_TOPICID");
        editor.putString("RegistrationType", type);
        editor.putString(type + "ID", id);
        // commit writes synchronously, so the new registration is stored when this returns.
        editor.commit();
    }
}
