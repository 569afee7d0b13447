/*
 * Stand-in for the support library's android.support.v4.content.ContextCompat (served only as an
 * AAR). The member the code calls, handed to the platform.
 */
package android.support.v4.content;

import android.content.Context;
import android.os.Process;

public class ContextCompat {

    public static int checkSelfPermission(Context context, String permission) {
        return context.checkPermission(permission, Process.myPid(), Process.myUid());
    }
}
