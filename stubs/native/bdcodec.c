/*
 * Stand-in for the vendor's native audio codec library "bdcodec" (not available anywhere): the JNI
 * side of com.baidu.speech.spil.sdk.codec.OPUSCodec, handing on to Debian's libopus.
 * LIBS: -lopus
 *
 * Stream format (the app's stand-in cloud uses the same one): a sequence of Opus packets, each
 * preceded by its length as two bytes, big-endian. Audio is 16-bit PCM, 20 ms frames.
 * Each OPUSCodec object has its own encoder and decoder; free() drops them and the next call makes
 * them again.
 */
#include <jni.h>
#include <opus/opus.h>
#include <stdlib.h>
#include <string.h>

#define SLOTS 32

typedef struct {
    jweak owner;
    OpusEncoder *enc;
    OpusDecoder *dec;
    int rate;
    int channels;
} Codec;

static Codec codecs[SLOTS];

static int valid_rate(int r) {
    return r == 8000 || r == 12000 || r == 16000 || r == 24000 || r == 48000;
}

static Codec *find(JNIEnv *env, jobject self, int create) {
    Codec *empty = NULL;
    for (int i = 0; i < SLOTS; i++) {
        if (codecs[i].owner == NULL) {
            if (!empty) empty = &codecs[i];
        } else if ((*env)->IsSameObject(env, codecs[i].owner, NULL)) {
            /* owner was collected: reuse the slot */
            if (codecs[i].enc) opus_encoder_destroy(codecs[i].enc);
            if (codecs[i].dec) opus_decoder_destroy(codecs[i].dec);
            (*env)->DeleteWeakGlobalRef(env, codecs[i].owner);
            memset(&codecs[i], 0, sizeof(Codec));
            if (!empty) empty = &codecs[i];
        } else if ((*env)->IsSameObject(env, codecs[i].owner, self)) {
            return &codecs[i];
        }
    }
    if (!create || !empty) return NULL;
    empty->owner = (*env)->NewWeakGlobalRef(env, self);
    empty->rate = 16000;
    empty->channels = 1;
    return empty;
}

/* init(int, int): the callers pass (sample rate, channels) */
JNIEXPORT jint JNICALL Java_com_baidu_speech_spil_sdk_codec_OPUSCodec_init(JNIEnv *env, jobject self,
                                                                           jint rate, jint channels) {
    Codec *c = find(env, self, 1);
    if (!c) return -1;
    c->rate = valid_rate(rate) ? rate : 16000;
    c->channels = channels == 2 ? 2 : 1;
    return 0;
}

JNIEXPORT jint JNICALL Java_com_baidu_speech_spil_sdk_codec_OPUSCodec_encode(JNIEnv *env, jobject self,
        jshortArray audio, jint length, jbyteArray encoded, jintArray encodedLength) {
    Codec *c = find(env, self, 1);
    int err = 0;
    if (!c) return -1;
    if (!c->enc) {
        c->enc = opus_encoder_create(c->rate, c->channels, OPUS_APPLICATION_VOIP, &err);
        if (err != OPUS_OK) { c->enc = NULL; return -1; }
    }
    int frame = c->rate / 50 * c->channels;
    jsize inLen = (*env)->GetArrayLength(env, audio);
    jsize cap = (*env)->GetArrayLength(env, encoded);
    if (length > inLen) length = inLen;
    jshort *pcm = (*env)->GetShortArrayElements(env, audio, NULL);
    jbyte *out = (*env)->GetByteArrayElements(env, encoded, NULL);
    opus_int16 buf[960 * 2];
    unsigned char packet[1500];
    int pos = 0, written = 0, ret = 0;
    while (pos < length) {
        int n = length - pos < frame ? length - pos : frame;
        memset(buf, 0, sizeof(buf));
        memcpy(buf, pcm + pos, n * sizeof(opus_int16));
        int bytes = opus_encode(c->enc, buf, frame / c->channels, packet, sizeof(packet));
        if (bytes < 0) { ret = -1; break; }
        if (written + 2 + bytes > cap) { ret = -2; break; }
        out[written++] = (jbyte) (bytes >> 8);
        out[written++] = (jbyte) (bytes & 0xff);
        memcpy(out + written, packet, bytes);
        written += bytes;
        pos += n;
    }
    (*env)->ReleaseShortArrayElements(env, audio, pcm, JNI_ABORT);
    (*env)->ReleaseByteArrayElements(env, encoded, out, 0);
    jint len = written;
    (*env)->SetIntArrayRegion(env, encodedLength, 0, 1, &len);
    return ret;
}

/* decode(..., int last): the callers pass the room they allow for the output, in bytes */
JNIEXPORT jint JNICALL Java_com_baidu_speech_spil_sdk_codec_OPUSCodec_decode(JNIEnv *env, jobject self,
        jbyteArray encoded, jint encodedLength, jbyteArray audio, jintArray audioLen, jint room) {
    Codec *c = find(env, self, 1);
    int err = 0;
    if (!c) return -1;
    if (!c->dec) {
        c->dec = opus_decoder_create(c->rate, c->channels, &err);
        if (err != OPUS_OK) { c->dec = NULL; return -1; }
    }
    jsize inLen = (*env)->GetArrayLength(env, encoded);
    jsize cap = (*env)->GetArrayLength(env, audio);
    if (encodedLength > inLen) encodedLength = inLen;
    if (room > 0 && room < cap) cap = room;
    jbyte *in = (*env)->GetByteArrayElements(env, encoded, NULL);
    jbyte *out = (*env)->GetByteArrayElements(env, audio, NULL);
    opus_int16 pcm[5760 * 2];
    int pos = 0, written = 0, ret = 0;
    while (pos + 2 <= encodedLength) {
        int bytes = ((unsigned char) in[pos] << 8) | (unsigned char) in[pos + 1];
        pos += 2;
        if (bytes <= 0 || pos + bytes > encodedLength) { ret = -1; break; }
        int samples = opus_decode(c->dec, (unsigned char *) in + pos, bytes, pcm, 5760, 0);
        pos += bytes;
        if (samples < 0) { ret = -1; break; }
        int outBytes = samples * c->channels * 2;
        if (written + outBytes > cap) { ret = -2; break; }
        memcpy(out + written, pcm, outBytes);
        written += outBytes;
    }
    (*env)->ReleaseByteArrayElements(env, encoded, in, JNI_ABORT);
    (*env)->ReleaseByteArrayElements(env, audio, out, 0);
    jint len = written;
    (*env)->SetIntArrayRegion(env, audioLen, 0, 1, &len);
    return ret;
}

JNIEXPORT jint JNICALL Java_com_baidu_speech_spil_sdk_codec_OPUSCodec_free(JNIEnv *env, jobject self) {
    Codec *c = find(env, self, 0);
    if (!c) return 0;
    if (c->enc) opus_encoder_destroy(c->enc);
    if (c->dec) opus_decoder_destroy(c->dec);
    c->enc = NULL;
    c->dec = NULL;
    return 0;
}
