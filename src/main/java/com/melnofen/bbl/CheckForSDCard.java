/*
 * Reports whether external storage is mounted and, for writing, whether its root directory also
 * allows writes.
 */
package com.melnofen.bbl;

import android.content.Context;
import android.os.Environment;

public class CheckForSDCard {

    public boolean isSDCardPresent() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public boolean isWritable(Context context) {
        return isSDCardPresent() && Environment.getExternalStorageDirectory().canWrite();
    }
}
