/*
 * Stand-in for libReverb, the native audio engine behind com.synetra.videoverb.utils.Reverb (the
 * real one plays the audio on the device and renders the reverb; it is not available here).
 * It keeps the state the app gives it: the opened file, sample rate and buffer size, playing or
 * paused, the play position in ms, the parameters (0 mix, 1 width, 2 damp, 3 room size,
 * 4 pre-delay ms, 5 low cut Hz), the effect on/off and the echo (on/off, bpm, decay, beats).
 * writeToFile writes a 16-bit PCM WAV: the opened audio when it is such a WAV, with a small reverb
 * while the effect is on and the echo while it is on, else one second of silence. Opening a file
 * stops playing, goes to 0 ms and turns the effect on; close forgets the file.
 */
#include <jni.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>

#define PARAMS 6
enum { MIX, WIDTH, DAMP, ROOM, PREDELAY, LOWCUT };

static char path[4096];
static int sample_rate, buffer_size, playing, fx_on = 1;
static double position_ms, started_ms;
static float params[PARAMS];
static int echo_on;
static float echo_bpm, echo_decay, echo_beats;

static double now_ms(void) {
    struct timespec t;
    clock_gettime(CLOCK_MONOTONIC, &t);
    return t.tv_sec * 1e3 + t.tv_nsec / 1e6;
}

static double position(void) {
    return playing ? position_ms + now_ms() - started_ms : position_ms;
}

static void move_to(double ms) {
    position_ms = ms;
    started_ms = now_ms();
}

JNIEXPORT void JNICALL
Java_com_synetra_videoverb_utils_Reverb_reverb(JNIEnv *env, jobject thiz, jint rate, jint buffer, jstring file) {
    const char *chars = (*env)->GetStringUTFChars(env, file, NULL);
    snprintf(path, sizeof path, "%s", chars);
    (*env)->ReleaseStringUTFChars(env, file, chars);
    sample_rate = rate;
    buffer_size = buffer;
    playing = 0;
    fx_on = 1;
    move_to(0);
}

JNIEXPORT void JNICALL
Java_com_synetra_videoverb_utils_Reverb_onValue(JNIEnv *env, jobject thiz, jint index, jfloat value) {
    if (index >= 0 && index < PARAMS) params[index] = value;
}

JNIEXPORT void JNICALL
Java_com_synetra_videoverb_utils_Reverb_onPlayPause(JNIEnv *env, jobject thiz, jboolean play) {
    move_to(position());
    playing = play ? 1 : 0;
}

JNIEXPORT void JNICALL
Java_com_synetra_videoverb_utils_Reverb_seekTo(JNIEnv *env, jobject thiz, jdouble ms) {
    move_to(ms);
}

JNIEXPORT void JNICALL
Java_com_synetra_videoverb_utils_Reverb_onFxOff(JNIEnv *env, jobject thiz) {
    fx_on = !fx_on;
}

JNIEXPORT void JNICALL
Java_com_synetra_videoverb_utils_Reverb_seekToAndStop(JNIEnv *env, jobject thiz, jdouble ms) {
    playing = 0;
    move_to(ms);
}

JNIEXPORT void JNICALL
Java_com_synetra_videoverb_utils_Reverb_setPlayTimeToZero(JNIEnv *env, jobject thiz) {
    move_to(0);
}

JNIEXPORT void JNICALL
Java_com_synetra_videoverb_utils_Reverb_setReverbEnabled(JNIEnv *env, jobject thiz, jboolean enabled) {
    fx_on = enabled ? 1 : 0;
}

JNIEXPORT void JNICALL
Java_com_synetra_videoverb_utils_Reverb_setEchoEnabled(JNIEnv *env, jobject thiz, jboolean enabled) {
    echo_on = enabled ? 1 : 0;
}

JNIEXPORT void JNICALL
Java_com_synetra_videoverb_utils_Reverb_setEchoValues(JNIEnv *env, jobject thiz, jfloat bpm, jfloat decay, jfloat beats) {
    echo_bpm = bpm;
    echo_decay = decay;
    echo_beats = beats;
}

JNIEXPORT void JNICALL
Java_com_synetra_videoverb_utils_Reverb_close(JNIEnv *env, jobject thiz) {
    path[0] = 0;
    playing = 0;
    move_to(0);
}

static uint32_t le(const unsigned char *b, int n) {
    uint32_t v = 0;
    for (int i = n - 1; i >= 0; i--) v = v << 8 | b[i];
    return v;
}

static void put(FILE *f, uint32_t v, int n) {
    for (int i = 0; i < n; i++) fputc((v >> (8 * i)) & 0xff, f);
}

/* Reads a 16-bit PCM WAV: its samples (interleaved), channel count and rate; NULL if it is none. */
static int16_t *read_wav(const char *name, long *count, int *channels, int *rate) {
    FILE *f = fopen(name, "rb");
    unsigned char head[12], chunk[8], fmt[16];
    int16_t *samples = NULL;
    int format_ok = 0;
    if (!f) return NULL;
    if (fread(head, 1, 12, f) == 12 && !memcmp(head, "RIFF", 4) && !memcmp(head + 8, "WAVE", 4)) {
        while (fread(chunk, 1, 8, f) == 8) {
            uint32_t size = le(chunk + 4, 4);
            if (!memcmp(chunk, "fmt ", 4) && size >= 16 && fread(fmt, 1, 16, f) == 16) {
                *channels = le(fmt + 2, 2);
                *rate = le(fmt + 4, 4);
                format_ok = le(fmt, 2) == 1 && le(fmt + 14, 2) == 16 && *channels > 0;
                fseek(f, ((size + 1) & ~1u) - 16, SEEK_CUR);
            } else if (!memcmp(chunk, "data", 4) && format_ok) {
                *count = size / 2;
                samples = malloc(sizeof(int16_t) * (*count > 0 ? *count : 1));
                *count = fread(samples, 2, *count, f);
                break;
            } else {
                fseek(f, (size + 1) & ~1u, SEEK_CUR);
            }
        }
    }
    fclose(f);
    return samples;
}

/* Feedback delay per channel: pre-delay plus room size set the delay, room size the feedback,
   damp a low-pass in the loop, mix the share of the wet signal. */
static void apply_reverb(int16_t *s, long count, int channels, int rate) {
    long delay = (long) ((params[PREDELAY] + 20 + params[ROOM] * 80) * rate / 1000) * channels;
    float feedback = 0.2f + 0.6f * params[ROOM], damp = params[DAMP] * 0.8f, mix = params[MIX];
    float *wet = calloc(count > 0 ? count : 1, sizeof(float));
    float low[16] = {0};
    for (long i = 0; i < count; i++) {
        float in = s[i];
        float back = i >= delay ? wet[i - delay] : 0;
        int c = i % channels % 16;
        low[c] = back * (1 - damp) + low[c] * damp;
        wet[i] = in + feedback * low[c];
        float out = in * (1 - mix) + wet[i] * mix;
        s[i] = out > 32767 ? 32767 : out < -32768 ? -32768 : (int16_t) out;
    }
    free(wet);
}

JNIEXPORT void JNICALL
Java_com_synetra_videoverb_utils_Reverb_writeToFile(JNIEnv *env, jobject thiz, jstring file) {
    long count = 0;
    int channels = 1, rate = sample_rate > 0 ? sample_rate : 44100;
    int16_t *samples = path[0] ? read_wav(path, &count, &channels, &rate) : NULL;
    if (samples && fx_on) apply_reverb(samples, count, channels, rate);
    if (samples && echo_on && echo_bpm > 0) {
        /* One echo every `beats` beats at `bpm`, each `decay` times the one before. */
        long delay = (long) (60.0 / echo_bpm * echo_beats * rate) * channels;
        for (long i = delay; delay > 0 && i < count; i++) {
            float out = samples[i] + echo_decay * samples[i - delay];
            samples[i] = out > 32767 ? 32767 : out < -32768 ? -32768 : (int16_t) out;
        }
    }
    if (!samples) {
        channels = 1;
        count = rate;
        samples = calloc(count, sizeof(int16_t));
    }
    const char *name = (*env)->GetStringUTFChars(env, file, NULL);
    FILE *f = fopen(name, "wb");
    (*env)->ReleaseStringUTFChars(env, file, name);
    if (f) {
        uint32_t bytes = count * 2;
        fputs("RIFF", f); put(f, 36 + bytes, 4); fputs("WAVEfmt ", f);
        put(f, 16, 4); put(f, 1, 2); put(f, channels, 2); put(f, rate, 4);
        put(f, rate * channels * 2, 4); put(f, channels * 2, 2); put(f, 16, 2);
        fputs("data", f); put(f, bytes, 4);
        for (long i = 0; i < count; i++) put(f, (uint16_t) samples[i], 2);
        fclose(f);
    }
    free(samples);
}

JNIEXPORT jstring JNICALL
Java_com_synetra_videoverb_utils_Reverb_state(JNIEnv *env, jobject thiz) {
    char text[4352];
    snprintf(text, sizeof text,
             "file=%s rate=%d buffer=%d playing=%d position=%.0f fx=%d mix=%g width=%g damp=%g room=%g predelay=%g lowcut=%g"
             " echo=%d bpm=%g decay=%g beats=%g",
             path, sample_rate, buffer_size, playing, position(), fx_on,
             params[MIX], params[WIDTH], params[DAMP], params[ROOM], params[PREDELAY], params[LOWCUT],
             echo_on, echo_bpm, echo_decay, echo_beats);
    return (*env)->NewStringUTF(env, text);
}
