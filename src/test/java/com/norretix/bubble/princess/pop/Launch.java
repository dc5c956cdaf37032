package com.norretix.bubble.princess.pop;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Launches the app as Android does, and reads what the stand-ins wrote to the log. */
final class Launch {
    private Launch() {
    }

    /** The activity that the launcher intent names, not yet created. */
    static ActivityController<UnityPlayerActivity> controller() {
        // Bugly ends the process on an uncaught exception in another thread unless a handler is set
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> e.printStackTrace());
        Context app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        try {
            return Robolectric.buildActivity(Class.forName(launcher.getComponent().getClassName())
                    .asSubclass(UnityPlayerActivity.class), launcher);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    static UnityPlayerActivity activity() {
        return controller().setup().get();
    }

    static List<String> log(String tag) {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }

    /** How many times Unity received the message. */
    static long count(String unityMessage) {
        return log("Unity").stream().filter(unityMessage::equals).count();
    }

    /** Waits up to ten seconds for work done on other threads, running what they post to the main thread. */
    static boolean await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return condition.getAsBoolean();
    }

    static boolean await(String tag, String message) throws InterruptedException {
        return await(() -> log(tag).contains(message));
    }

    /** What the action prints to standard output. */
    static String stdout(Runnable action) {
        PrintStream original = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setOut(new PrintStream(out, true));
        try {
            action.run();
        } finally {
            System.setOut(original);
        }
        return out.toString();
    }
}
