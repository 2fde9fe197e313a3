package com.baidu.duer.smartmate;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

/** Shared by the SDK tests: the account the stand-ins know, and waiting on the main looper. */
public final class SdkTests {
    public static final String UID = "2301";
    public static final String BDUSS = "bduss-2301";

    private SdkTests() {
    }

    /** Names the account for the sign-in stand-in and the stand-in cloud. */
    public static void nameAccount() {
        System.setProperty("assistant.passport.account", UID + ":" + BDUSS + ":小度用户");
    }

    /** Runs the main looper until the condition holds (background threads post to it). */
    public static void await(String what, BooleanSupplier condition) {
        for (int round = 0; !condition.getAsBoolean(); round++) {
            assertTrue("timed out waiting for " + what, round < 1500);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
