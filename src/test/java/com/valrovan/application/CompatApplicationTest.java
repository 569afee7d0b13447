/*
 * Checks that CompatApplication creates the delegate applications named in the app's meta-data and
 * passes every lifecycle callback on to each of them. Each delegate appends "<simple
 * name>.<callback>" to CALLS, so one list shows both who was called and in what order.
 */
package com.valrovan.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CompatApplicationTest {

    /**
     * Static because the delegates are created by CompatApplication, not by the test, so this is
     * the only list both can reach. It is cleared before the run.
     */
    static final List<String> CALLS = new ArrayList<>();

    /** A delegate application as a game or an SDK ships it; it notes each callback it gets. */
    public static class Delegate extends Application {
        @Override
        protected void attachBaseContext(Context base) {
            super.attachBaseContext(base);
            CALLS.add(getClass().getSimpleName() + ".attach");
        }

        @Override
        public void onCreate() {
            CALLS.add(getClass().getSimpleName() + ".create");
        }

        @Override
        public void onLowMemory() {
            CALLS.add(getClass().getSimpleName() + ".lowMemory");
        }

        @Override
        public void onConfigurationChanged(Configuration newConfig) {
            CALLS.add(getClass().getSimpleName() + ".configuration");
        }

        @Override
        public void onTerminate() {
            CALLS.add(getClass().getSimpleName() + ".terminate");
        }
    }

    /**
     * The empty subclasses only give each delegate its own simple name in CALLS.
     */
    public static class Game extends Delegate {
    }

    public static class Sdk extends Delegate {
    }

    public static class Official extends Delegate {
    }

    public static class AssistA extends Delegate {
    }

    public static class AssistB extends Delegate {
    }

    @Test
    public void createsTheDelegatesOfItsMetaDataAndPassesEachCallbackOnInOrder() {
        Application base = RuntimeEnvironment.getApplication();
        Bundle meta = new Bundle();
        // The names are comma-separated, with stray spaces and a class that cannot be loaded
        // between them. Only AssistA and AssistB appear in the expected calls.
        meta.putString("LN_ASSIST_APPLICATION", AssistA.class.getName() + ", no.such.Application ," + AssistB.class.getName());
        meta.putString("LN_OFFICIAL_APPLICATION", Official.class.getName());
        meta.putString("LN_SDK_APPLICATION", Sdk.class.getName());
        meta.putString("LN_GAME_APPLICATION", Game.class.getName());
        // Sets the meta-data on the package info that the shadow PackageManager returns for this
        // package.
        shadowOf(base.getPackageManager()).getInternalMutablePackageInfo(base.getPackageName()).applicationInfo.metaData = meta;
        CALLS.clear();

        // The test shares CompatApplication's package, so it can call the protected
        // attachBaseContext directly.
        CompatApplication app = new CompatApplication();
        app.attachBaseContext(base);
        app.onCreate();
        app.onLowMemory();
        app.onConfigurationChanged(new Configuration());
        app.onTerminate();

        // The expected list has 5 callbacks times 5 delegates, 25 entries in all. They are grouped
        // by callback and, within each, ordered Game, Sdk, Official, AssistA, AssistB, which is
        // not the order the keys went into the Bundle.
        List<String> expected = new ArrayList<>();
        for (String call : new String[]{"attach", "create", "lowMemory", "configuration", "terminate"}) {
            for (String delegate : new String[]{"Game", "Sdk", "Official", "AssistA", "AssistB"}) {
                expected.add(delegate + "." + call);
            }
        }
        assertEquals(expected, CALLS);
        // With no patch installed, the application's resources are those of the base package.
        assertSame(base.getResources(), app.getResources());
    }
}
