/*
 * Stand-in for the vendor's embedded speech-synthesis engine "bdtts" (not available anywhere): the
 * JNI side of com.baidu.speech.spil.sdk.tts.data.EmbeddedSynthesizerEngine. Speech comes from
 * Debian's espeak-ng (voice "cmn"), resampled to 16-bit mono PCM at 16 kHz (8 kHz when param 19,
 * sample_rate, is 1) and handed to the class's static onNewAudioData / onProgressUpdate.
 * LIBS: -lespeak-ng
 *
 * The licence calls stand in for the vendor's licence server and checker, and always refuse:
 * bdTTSGetLicense writes no file and returns -1, bdTTSVerifyLicense returns -1. The SDK therefore
 * stops the embedded path with its licence error before anything reaches bdTTSSynthesis.
 * One engine handle at a time (1); engine errors: -1 bad handle/parameter, -2 missing data file,
 * -3 engine failure.
 */
#include <jni.h>
#include <espeak-ng/speak_lib.h>
#include <iconv.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

static int inited, handleOpen;
static int outRate = 16000, espeakRate;
static int volume = 5, speed = 5, pitch = 5;

/* state of one bdTTSSynthesis call (synchronous, on the caller's thread) */
static JNIEnv *curEnv;
static jclass curClass;
static jmethodID onData, onProgress;
static double resampleAt;
static short lastSample;
static int stopped;

static int fileExists(JNIEnv *env, jbyteArray path) {
    if (path == NULL) return 0;
    jsize n = (*env)->GetArrayLength(env, path);
    char *p = calloc(n + 1, 1);
    (*env)->GetByteArrayRegion(env, path, 0, n, (jbyte *) p);
    FILE *f = p[0] ? fopen(p, "rb") : NULL;
    free(p);
    if (f) fclose(f);
    return f != NULL;
}

static int synthCallback(short *wav, int count, espeak_EVENT *events) {
    JNIEnv *env = curEnv;
    for (espeak_EVENT *e = events; e && e->type != espeakEVENT_LIST_TERMINATED; e++) {
        if (e->type == espeakEVENT_WORD && e->text_position > 1) {
            (*env)->CallStaticIntMethod(env, curClass, onProgress, (jint) (e->text_position - 1));
        }
    }
    if (wav == NULL || count <= 0 || stopped) return stopped;
    /* linear resampling from espeak's rate; position -1 is the last sample of the chunk before */
    double step = (double) espeakRate / outRate;
    int cap = (int) (count / step) + 2, n = 0;
    short *out = malloc(cap * sizeof(short));
    while (resampleAt <= count - 1 && n < cap) {
        int k = resampleAt < 0 ? -1 : (int) resampleAt;
        double f = resampleAt - k;
        short a = k < 0 ? lastSample : wav[k];
        short b = k + 1 < count ? wav[k + 1] : a;
        out[n++] = (short) (a + (b - a) * f);
        resampleAt += step;
    }
    resampleAt -= count;
    lastSample = wav[count - 1];
    jbyteArray chunk = (*env)->NewByteArray(env, n * 2);
    (*env)->SetByteArrayRegion(env, chunk, 0, n * 2, (jbyte *) out);
    free(out);
    if ((*env)->CallStaticIntMethod(env, curClass, onData, chunk) == -1) stopped = 1;
    (*env)->DeleteLocalRef(env, chunk);
    return stopped;
}

JNIEXPORT jint JNICALL Java_com_baidu_speech_spil_sdk_tts_data_EmbeddedSynthesizerEngine_bdTTSEngineInit(
        JNIEnv *env, jclass cls, jbyteArray textData, jbyteArray speechData, jintArray handle) {
    if (!fileExists(env, textData) || !fileExists(env, speechData)) return -2;
    if (!inited) {
        espeakRate = espeak_Initialize(AUDIO_OUTPUT_SYNCHRONOUS, 200, NULL, 0);
        if (espeakRate <= 0 || espeak_SetVoiceByName("cmn") != EE_OK) return -3;
        espeak_SetSynthCallback(synthCallback);
        inited = 1;
    }
    handleOpen = 1;
    jint h = 1;
    (*env)->SetIntArrayRegion(env, handle, 0, 1, &h);
    return 0;
}

JNIEXPORT jint JNICALL Java_com_baidu_speech_spil_sdk_tts_data_EmbeddedSynthesizerEngine_bdTTSReInitData(
        JNIEnv *env, jclass cls, jbyteArray path, jint h) {
    if (h != 1 || !handleOpen) return -1;
    return fileExists(env, path) ? 0 : -2;
}

JNIEXPORT jint JNICALL Java_com_baidu_speech_spil_sdk_tts_data_EmbeddedSynthesizerEngine_bdTTSDomainDataInit(
        JNIEnv *env, jclass cls, jbyteArray path, jint h) {
    return Java_com_baidu_speech_spil_sdk_tts_data_EmbeddedSynthesizerEngine_bdTTSReInitData(env, cls, path, h);
}

JNIEXPORT jint JNICALL Java_com_baidu_speech_spil_sdk_tts_data_EmbeddedSynthesizerEngine_bdTTSDomainDataUninit(
        JNIEnv *env, jclass cls, jint h) {
    return h == 1 && handleOpen ? 0 : -1;
}

JNIEXPORT jint JNICALL Java_com_baidu_speech_spil_sdk_tts_data_EmbeddedSynthesizerEngine_bdTTSEngineUninit(
        JNIEnv *env, jclass cls, jint h) {
    if (h != 1 || !handleOpen) return -1;
    handleOpen = 0;
    return 0;
}

/* ids: 0 and 18 callbacks, 5 volume, 6 speed, 7 pitch (0..9), 9 open_xml, 17 vocoder, 19 rate, 20 custom */
JNIEXPORT jint JNICALL Java_com_baidu_speech_spil_sdk_tts_data_EmbeddedSynthesizerEngine_bdTTSSetParam(
        JNIEnv *env, jclass cls, jint h, jint id, jint value) {
    if (h != 1 || !handleOpen) return -1;
    switch (id) {
        case 5: volume = value; break;
        case 6: speed = value; break;
        case 7: pitch = value; break;
        case 19: outRate = value == 1 ? 8000 : 16000; break;
        case 0: case 9: case 17: case 18: case 20: break;
        default: return -1;
    }
    return 0;
}

JNIEXPORT jint JNICALL Java_com_baidu_speech_spil_sdk_tts_data_EmbeddedSynthesizerEngine_bdTTSSetParamFloat(
        JNIEnv *env, jclass cls, jint h, jint id, jfloat value) {
    return Java_com_baidu_speech_spil_sdk_tts_data_EmbeddedSynthesizerEngine_bdTTSSetParam(env, cls, h, id,
            (jint) (value + 0.5f));
}

JNIEXPORT jint JNICALL Java_com_baidu_speech_spil_sdk_tts_data_EmbeddedSynthesizerEngine_bdTTSSynthesis(
        JNIEnv *env, jclass cls, jint h, jbyteArray text, jint length) {
    if (h != 1 || !handleOpen || text == NULL || length <= 0) return -1;
    char *gbk = malloc(length);
    (*env)->GetByteArrayRegion(env, text, 0, length, (jbyte *) gbk);
    size_t inLeft = length, outLeft = length * 2 + 1;
    char *utf8 = calloc(outLeft, 1), *in = gbk, *out = utf8;
    iconv_t cd = iconv_open("UTF-8", "GBK");
    size_t r = cd == (iconv_t) -1 ? (size_t) -1 : iconv(cd, &in, &inLeft, &out, &outLeft);
    if (cd != (iconv_t) -1) iconv_close(cd);
    free(gbk);
    if (r == (size_t) -1) {
        free(utf8);
        return -1;
    }
    curEnv = env;
    curClass = cls;
    onData = (*env)->GetStaticMethodID(env, cls, "onNewAudioData", "([B)I");
    onProgress = (*env)->GetStaticMethodID(env, cls, "onProgressUpdate", "(I)I");
    resampleAt = 0;
    lastSample = 0;
    stopped = 0;
    espeak_SetParameter(espeakRATE, 80 + speed * 20, 0);
    espeak_SetParameter(espeakPITCH, pitch * 10, 0);
    espeak_SetParameter(espeakVOLUME, volume * 20, 0);
    espeak_ERROR err = espeak_Synth(utf8, strlen(utf8) + 1, 0, POS_CHARACTER, 0, espeakCHARS_UTF8, NULL, NULL);
    jint chars = 0;
    for (unsigned char *p = (unsigned char *) utf8; *p; p++) {
        if ((*p & 0xC0) != 0x80) chars++;
    }
    free(utf8);
    if (err != EE_OK) return -3;
    if (!stopped) (*env)->CallStaticIntMethod(env, cls, onProgress, chars);
    return 0;
}

JNIEXPORT jint JNICALL Java_com_baidu_speech_spil_sdk_tts_data_EmbeddedSynthesizerEngine_bdTTSGetLicense(
        JNIEnv *env, jclass cls, jobject context, jstring appId, jstring cuid, jstring stat, jstring code,
        jstring licensePath) {
    return -1;
}

JNIEXPORT jint JNICALL Java_com_baidu_speech_spil_sdk_tts_data_EmbeddedSynthesizerEngine_bdTTSVerifyLicense(
        JNIEnv *env, jclass cls, jobject context, jstring appId, jstring cuid, jstring licensePath,
        jbyteArray appIdOut) {
    return -1;
}
