package com.baidu.duer.smartmate;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import com.baidu.duer.net.NetTool;
import com.baidu.duer.smartmate.out.DuerSDK;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

/** Shared steps of the SDK tests: the caller's start, and waiting for background work. */
public final class SdkStart {
    private SdkStart() {
    }

    /** DuerSDK.initialize as a caller does it, then waits for its background start to end. */
    public static Application initialize() {
        Application app = RuntimeEnvironment.getApplication();
        DuerSDK.initialize(app);
        await(() -> NetTool.getInstance().getContext() == app
                && !"null".equals(DuerApp.getInstance().getText("RD_AP_0")));
        return app;
    }

    /** A caller's DuerSDK.setDuerParam (speaker "speaker-1", app "app-1", client "client-1"). */
    public static void setDuerParam() {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        DuerSDK.setDuerParam(caller, "{\"thirdId\":\"third-1\",\"speakerId\":\"speaker-1\",\"oauth\":{\"clientId\":\"client-1\"},"
                + "\"duer\":{\"appid\":\"app-1\",\"appkey\":\"key-1\",\"appname\":\"demo\"}}");
    }

    /** Runs the main looper until done holds; fails after about 30 s. */
    public static void await(BooleanSupplier done) {
        for (int round = 0; !done.getAsBoolean(); round++) {
            if (round > 1500) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
