package com.ixvaza.testsupport;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.ixvaza.login.CheckTokenActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Opens SDK screens as a host app does and waits for their HTTP calls. */
public final class Screens {
    private Screens() {
    }

    /** Idles the main looper until the value is non-null and not false (up to 10 s). */
    public static <T> T await(Callable<T> value) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            T v = value.call();
            if (v != null && !Boolean.FALSE.equals(v)) return v;
            if (System.currentTimeMillis() > end) fail("timed out");
            Thread.sleep(20);
        }
    }

    /** Starts CheckTokenActivity for the target with the host's extras and returns the intent it opens. */
    public static Intent throughTokenCheck(Class<? extends Activity> target, Intent hostExtras) throws Exception {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), CheckTokenActivity.class).putExtras(hostExtras)
                .putExtra("com.ixvaza.activity_class", target);
        final CheckTokenActivity check = Robolectric.buildActivity(CheckTokenActivity.class, i).setup().get();
        return await(new Callable<Intent>() {
            public Intent call() {
                return shadowOf(check).getNextStartedActivity();
            }
        });
    }
}
