// Stand-in for the far end of a VoIP call (the speaker, or a family member's phone), for tests and
// the start harness: natives of the VoIP engine stand-in stubs/native/speechSpilVoip_app.c, which
// reports what the far end does through the app's own SpeechSpilVoip callbacks, as the real
// engine does.
package standin.device;

public final class VoipPeer {

    static {
        System.loadLibrary("speechSpilVoip_app");
    }

    private VoipPeer() {
    }

    /** Calls the registered, idle account; returns the call's index, or -1. */
    public static native int ring(String name);

    /** Picks up the outgoing call that is ringing. */
    public static native boolean answer();

    /** Ends the call there is: a ringing outgoing call is rejected. */
    public static native boolean hangUp();
}
