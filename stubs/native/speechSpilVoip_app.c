/*
 * Stand-in for the vendor's VoIP engine "speechSpilVoip_app" (a native library not available
 * anywhere): the JNI side of com.baidu.speech.spil.sdk.comm.SpeechSpilVoip. It dials nothing and
 * never connects to the signal or media addresses it is given (host:port strings it only keeps);
 * it keeps the engine's state - created, registered, one call at a time - and reports each change
 * through the app's own static callbacks, as the engine does: onRegistStatus (1 registered, 2
 * failed: no account token), onJoinConfStatus (8 ringing at the far end of a call the app makes,
 * 0 connected, 2 rejected),
 * onIncomingCall, onLeaveConfStatus (0 when a call ends), onUnregistStatus. Callbacks run on the
 * thread of the call that caused them. Call indexes are not checked (one call at a time).
 *
 * The far end of a call (the speaker or a family member's phone) is standin.device.VoipPeer, three
 * natives in this library for tests and the start harness: ring(name) calls this account,
 * answer() picks up the outgoing call, hangUp() ends whatever call there is.
 */
#include <jni.h>
#include <string.h>

enum { IDLE, DIALING, RINGING_IN, TALKING };

static jclass voip;            /* SpeechSpilVoip, whose static methods are the callbacks */
static int created, registered, state, call_index;
static char remote[64], signal_url[256];

static void copy(JNIEnv *env, jstring s, char *out, size_t n) {
    out[0] = 0;
    if (s) {
        const char *c = (*env)->GetStringUTFChars(env, s, NULL);
        strncpy(out, c, n - 1);
        out[n - 1] = 0;
        (*env)->ReleaseStringUTFChars(env, s, c);
    }
}

static jstring field(JNIEnv *env, jobject o, const char *name) {
    jfieldID id = (*env)->GetFieldID(env, (*env)->GetObjectClass(env, o), name, "Ljava/lang/String;");
    return (*env)->GetObjectField(env, o, id);
}

static void call_back(JNIEnv *env, const char *name, int value, const char *text) {
    if (!voip) return;
    if (text) {
        jmethodID m = (*env)->GetStaticMethodID(env, voip, name, "(ILjava/lang/String;)V");
        (*env)->CallStaticVoidMethod(env, voip, m, value, (*env)->NewStringUTF(env, text));
    } else {
        jmethodID m = (*env)->GetStaticMethodID(env, voip, name, "(I)V");
        (*env)->CallStaticVoidMethod(env, voip, m, value);
    }
}

/* Takes the account and registers it: registration needs the account's token. */
static jboolean take_account(JNIEnv *env, jobject account) {
    if (!account) return JNI_FALSE;
    char token[512];
    copy(env, field(env, account, "userToken"), token, sizeof token);
    registered = token[0] != 0;
    call_back(env, "onRegistStatus", registered ? 1 : 2, NULL);
    return JNI_TRUE;
}

#define VOIP(name) Java_com_baidu_speech_spil_sdk_comm_SpeechSpilVoip_##name

JNIEXPORT jboolean JNICALL VOIP(setJNIEnvForCallback)(JNIEnv *env, jclass c, jobject o) {
    if (!o) return JNI_FALSE;
    if (voip) (*env)->DeleteGlobalRef(env, voip);
    voip = (*env)->NewGlobalRef(env, (*env)->GetObjectClass(env, o));
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL VOIP(sdkCreate)(JNIEnv *env, jclass c, jint devType, jstring url, jint port,
        jobject account, jobject ctx) {
    if (!url || !account) return JNI_FALSE;
    copy(env, url, signal_url, sizeof signal_url);
    created = 1;
    state = IDLE;
    return take_account(env, account);
}

JNIEXPORT jboolean JNICALL VOIP(sdkUpdateAccount)(JNIEnv *env, jclass c, jobject account) {
    return created ? take_account(env, account) : JNI_FALSE;
}

JNIEXPORT jboolean JNICALL VOIP(sdkUpdateUrl)(JNIEnv *env, jclass c, jstring url, jint port) {
    copy(env, url, signal_url, sizeof signal_url);
    return created ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jboolean JNICALL VOIP(sdkRegiste)(JNIEnv *env, jclass c) {
    if (!created) return JNI_FALSE;
    call_back(env, "onRegistStatus", registered ? 1 : 2, NULL);
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL VOIP(sdkUnRegiste)(JNIEnv *env, jclass c) {
    if (!registered) return JNI_FALSE;
    registered = 0;
    call_back(env, "onUnregistStatus", 1, NULL);
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL VOIP(sdkDestory)(JNIEnv *env, jclass c) {
    created = registered = 0;
    state = IDLE;
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL VOIP(sdkMakeCall)(JNIEnv *env, jclass c, jobject info) {
    if (!registered || state != IDLE || !info) return JNI_FALSE;
    char name[64];
    copy(env, field(env, info, "userId"), remote, sizeof remote);
    copy(env, field(env, info, "userName"), name, sizeof name);
    if (!remote[0]) return JNI_FALSE;
    state = DIALING;
    call_index++;
    call_back(env, "onJoinConfStatus", 8, name);
    return JNI_TRUE;
}

static jboolean end_call(JNIEnv *env, int from) {
    if (state != from) return JNI_FALSE;
    state = IDLE;
    call_back(env, "onLeaveConfStatus", 0, NULL);
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL VOIP(sdkCancelCall)(JNIEnv *env, jclass c, jint index) {
    return end_call(env, DIALING);
}

JNIEXPORT jboolean JNICALL VOIP(sdkHangupCall)(JNIEnv *env, jclass c, jint index) {
    return end_call(env, TALKING);
}

JNIEXPORT jboolean JNICALL VOIP(sdkRejectCall)(JNIEnv *env, jclass c, jint index) {
    return end_call(env, RINGING_IN);
}

JNIEXPORT jboolean JNICALL VOIP(sdkAcceptCall)(JNIEnv *env, jclass c, jint index) {
    if (state != RINGING_IN) return JNI_FALSE;
    state = TALKING;
    call_back(env, "onJoinConfStatus", 0, remote);
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL VOIP(sdkaudiomute)(JNIEnv *env, jclass c, jboolean mute) {
    return created ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jboolean JNICALL VOIP(sdkaudiospeakerout)(JNIEnv *env, jclass c, jboolean out) {
    return created ? JNI_TRUE : JNI_FALSE;
}

/* The far end: standin.device.VoipPeer */

JNIEXPORT jint JNICALL Java_standin_device_VoipPeer_ring(JNIEnv *env, jclass c, jstring name) {
    if (!registered || state != IDLE) return -1;
    copy(env, name, remote, sizeof remote);
    state = RINGING_IN;
    call_index++;
    call_back(env, "onIncomingCall", call_index, remote);
    return call_index;
}

JNIEXPORT jboolean JNICALL Java_standin_device_VoipPeer_answer(JNIEnv *env, jclass c) {
    if (state != DIALING) return JNI_FALSE;
    state = TALKING;
    call_back(env, "onJoinConfStatus", 0, remote);
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_standin_device_VoipPeer_hangUp(JNIEnv *env, jclass c) {
    if (state == DIALING) call_back(env, "onJoinConfStatus", 2, remote);
    return end_call(env, state == IDLE ? -1 : state);
}
