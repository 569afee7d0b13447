/*
 * Stand-in for android.support.multidex.MultiDex (served only as an AAR). Under ART (API 21 and
 * later) the runtime loads every dex of the APK itself and MultiDex.install does nothing; so does
 * this stand-in (the Dalvik loader of older devices is not rebuilt).
 */
package android.support.multidex;

import android.content.Context;

public class MultiDex {

    public static void install(Context context) {
    }
}
