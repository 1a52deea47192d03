/*
 * Stand-in for the liveness SDK's native recognizer library (libmbliveness.so), built by the pom with gcc.
 * It implements the native methods of LivenessRecognizer, LivenessRecognizer.Result, LivenessRecognizerTemplate
 * (context 0: one shared template state) and of the stand-ins Recognizer and Image.
 *
 * Licence: licenseKeyNativeSet refuses every key (throws IllegalArgumentException); no key is ever in force.
 *
 * Face analysis of one frame (ARGB pixels from the stand-in camera), over the face ROI (fractions of the frame):
 *   - mean luma of the ROI below frameQualityThreshold * 255          -> LIVENESS_ERROR_IMPROVE_LIGHT
 *   - else share of skin-like pixels in the ROI below faceSaturationThreshold
 *     (skin: R>95, G>40, B>20, max-min>15, |R-G|>15, R>G, R>B)      -> LIVENESS_ERROR_NO_FACE
 *   - else the frame is good                                          -> LIVENESS_ERROR_SUCCESS
 * A status is reported (onLivenessError) when it differs from the previous frame's. On entering a good frame the
 * recognizer asks for a blink (onLivenessAction BLINK). A blink is seen when, between two consecutive good frames,
 * the mean absolute luma change over the centre of the ROI (its middle half both ways) reaches
 * trackingQualityThreshold * 255; then the result is alive and the scan is finished. The scan is also finished,
 * not alive, once numMsBeforeTimeout ms have passed since its first frame. The face image (returnFaceImage) is the
 * last good frame; its encoded form (encodeFaceImage) is that frame's file bytes.
 * Ids of actions and errors match LivenessAction / LivenessError.fromId.
 */
#include <jni.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

enum { ACTION_BLINK = 0 };
enum { ERROR_SUCCESS = 0, ERROR_NO_FACE = 1, ERROR_IMPROVE_LIGHT = 11 };

typedef struct { jint w, h; jint *px; } image_t;
typedef struct { jint alive; image_t face; jbyte *enc; jint enc_len; } result_t;
typedef struct {
    jint magic, return_face, encode_face, timeout_ms;
    jfloat saturation, tracking, quality, roi[4];
    char resources_path[512];
} settings_t;
typedef struct {
    settings_t s;
    result_t result;
    jobject callback;                      /* global ref to InternalLivenessCallback, or NULL */
    jlong start_ms;                        /* scan state, not serialized */
    jint status, action_asked, done, prev_n;
    jint *prev;                            /* centre luma of the previous good frame */
} rec_t;

#define MAGIC 0x4c565331 /* "LVS1" */
#define CTX(c) ((c) ? (rec_t *) (intptr_t) (c) : template_rec(env))
#define RES(c) ((result_t *) (intptr_t) (c))
#define LR(ret, name) JNIEXPORT ret JNICALL Java_com_microblink_liveness_entities_recognizers_liveness_LivenessRecognizer_##name
#define LRR(ret, name) JNIEXPORT ret JNICALL Java_com_microblink_liveness_entities_recognizers_liveness_LivenessRecognizer_00024Result_##name
#define TPL(ret, name) JNIEXPORT ret JNICALL Java_com_microblink_liveness_entities_recognizers_liveness_LivenessRecognizerTemplate_##name
#define REC(ret, name) JNIEXPORT ret JNICALL Java_com_microblink_liveness_entities_recognizers_Recognizer_##name
#define IMG(ret, name) JNIEXPORT ret JNICALL Java_com_microblink_liveness_image_Image_##name

static rec_t *rec_new(void) {
    rec_t *r = calloc(1, sizeof(rec_t));
    r->s.magic = MAGIC;
    r->s.timeout_ms = 20000;
    r->s.quality = 0.15f;
    r->s.saturation = 0.2f;
    r->s.tracking = 0.04f;
    r->s.roi[2] = r->s.roi[3] = 1.0f;
    r->status = -1;
    return r;
}

static rec_t *template_rec(JNIEnv *env) {
    static rec_t *tpl;
    (void) env;
    if (!tpl) tpl = rec_new();
    return tpl;
}

static void *copy_of(const void *p, size_t n) {
    void *d = p && n ? malloc(n) : NULL;
    if (d) memcpy(d, p, n);
    return d;
}

static void result_clear(result_t *r) {
    free(r->face.px);
    free(r->enc);
    memset(r, 0, sizeof(*r));
}

static void result_copy(result_t *dst, const result_t *src) {
    result_clear(dst);
    dst->alive = src->alive;
    dst->face.w = src->face.w;
    dst->face.h = src->face.h;
    dst->face.px = copy_of(src->face.px, (size_t) src->face.w * src->face.h * sizeof(jint));
    dst->enc_len = src->enc_len;
    dst->enc = copy_of(src->enc, (size_t) src->enc_len);
}

static jbyteArray new_bytes(JNIEnv *env, const void *data, jsize len) {
    jbyteArray a = (*env)->NewByteArray(env, len);
    if (a) (*env)->SetByteArrayRegion(env, a, 0, len, data);
    return a;
}

/* A malloc'd copy of a Java byte[] (NULL for null or empty). */
static jbyte *get_bytes(JNIEnv *env, jbyteArray a, jsize *len) {
    *len = a ? (*env)->GetArrayLength(env, a) : 0;
    if (*len == 0) return NULL;
    jbyte *b = malloc(*len);
    (*env)->GetByteArrayRegion(env, a, 0, *len, b);
    return b;
}

static void callback(JNIEnv *env, rec_t *r, const char *method, jint id) {
    if (!r->callback || (*env)->ExceptionCheck(env)) return;
    jmethodID m = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, r->callback), method, "(I)V");
    if (m) (*env)->CallVoidMethod(env, r->callback, m, id);
}

static jint luma(jint p) {
    return (299 * ((p >> 16) & 255) + 587 * ((p >> 8) & 255) + 114 * (p & 255)) / 1000;
}

static int skin(jint p) {
    int r = (p >> 16) & 255, g = (p >> 8) & 255, b = p & 255;
    int mx = r > g ? (r > b ? r : b) : (g > b ? g : b), mn = r < g ? (r < b ? r : b) : (g < b ? g : b);
    return r > 95 && g > 40 && b > 20 && mx - mn > 15 && abs(r - g) > 15 && r > g && r > b;
}

static int clampi(float v, int hi) {
    int i = (int) v;
    return i < 0 ? 0 : i > hi ? hi : i;
}

/* ---- Recognizer (stand-in base) ---- */

REC(jlong, nativeGetNativeResultContext)(JNIEnv *env, jclass c, jlong ctx) {
    return (jlong) (intptr_t) &CTX(ctx)->result;
}

REC(jboolean, nativeRecognize)(JNIEnv *env, jclass c, jlong ctx, jintArray argb, jint w, jint h, jbyteArray encoded,
                               jlong ts, jboolean new_scan) {
    rec_t *r = CTX(ctx);
    if (new_scan) {
        r->start_ms = ts;
        r->status = -1;
        r->action_asked = r->done = r->prev_n = 0;
        free(r->prev);
        r->prev = NULL;
        result_clear(&r->result);
    }
    if (r->done) return JNI_TRUE;

    int x0 = clampi(r->s.roi[0] * w, w), y0 = clampi(r->s.roi[1] * h, h);
    int x1 = clampi((r->s.roi[0] + r->s.roi[2]) * w, w), y1 = clampi((r->s.roi[1] + r->s.roi[3]) * h, h);
    if (x1 <= x0 || y1 <= y0) x0 = y0 = 0, x1 = w, y1 = h;
    int cx0 = x0 + (x1 - x0) / 4, cx1 = x1 - (x1 - x0) / 4, cy0 = y0 + (y1 - y0) / 4, cy1 = y1 - (y1 - y0) / 4;

    jint *px = (*env)->GetIntArrayElements(env, argb, NULL);
    long sum = 0, skins = 0, n = (long) (x1 - x0) * (y1 - y0);
    for (int y = y0; y < y1; y++)
        for (int x = x0; x < x1; x++) {
            sum += luma(px[y * w + x]);
            skins += skin(px[y * w + x]);
        }
    int status = n == 0 || sum < r->s.quality * 255 * n ? ERROR_IMPROVE_LIGHT
               : skins < r->s.saturation * n ? ERROR_NO_FACE : ERROR_SUCCESS;
    if (status == ERROR_SUCCESS) {
        int cn = (cx1 - cx0) * (cy1 - cy0), i = 0;
        jint *cur = malloc(sizeof(jint) * (cn ? cn : 1));
        long diff = 0;
        for (int y = cy0; y < cy1; y++)
            for (int x = cx0; x < cx1; x++, i++) {
                cur[i] = luma(px[y * w + x]);
                if (r->prev && r->prev_n == cn) diff += abs(cur[i] - r->prev[i]);
            }
        if (r->action_asked && r->prev && r->prev_n == cn && cn > 0 && diff >= r->s.tracking * 255 * cn)
            r->result.alive = 1;
        free(r->prev);
        r->prev = cur;
        r->prev_n = cn;
        if (r->s.return_face) {
            free(r->result.face.px);
            r->result.face.w = w;
            r->result.face.h = h;
            r->result.face.px = copy_of(px, (size_t) w * h * sizeof(jint));
        }
        if (r->s.encode_face && encoded) {
            free(r->result.enc);
            r->result.enc = get_bytes(env, encoded, &r->result.enc_len);
        }
    } else {
        free(r->prev);
        r->prev = NULL;
    }
    (*env)->ReleaseIntArrayElements(env, argb, px, JNI_ABORT);

    if (status != r->status) {
        r->status = status;
        callback(env, r, "onLivenessError", status);
        if (status == ERROR_SUCCESS && !r->result.alive) {
            r->action_asked = 1;
            callback(env, r, "onLivenessAction", ACTION_BLINK);
        }
    }
    r->done = r->result.alive || ts - r->start_ms >= r->s.timeout_ms;
    return r->done ? JNI_TRUE : JNI_FALSE;
}

REC(jstring, nativeToJson)(JNIEnv *env, jclass c, jlong ctx) {
    char json[96];
    snprintf(json, sizeof json, "{\"recognizer\":\"LivenessRecognizer\",\"alive\":%s}",
             CTX(ctx)->result.alive ? "true" : "false");
    return (*env)->NewStringUTF(env, json);
}

/* ---- LivenessRecognizer ---- */

LR(jlong, nativeConstruct)(JNIEnv *env, jclass c) {
    return (jlong) (intptr_t) rec_new();
}

LR(jlong, nativeCopy)(JNIEnv *env, jclass c, jlong ctx) {
    rec_t *src = CTX(ctx), *r = rec_new();
    r->s = src->s;
    result_copy(&r->result, &src->result);
    return (jlong) (intptr_t) r;
}

LR(void, nativeDestruct)(JNIEnv *env, jclass c, jlong ctx) {
    rec_t *r = CTX(ctx);
    result_clear(&r->result);
    free(r->prev);
    if (r->callback) (*env)->DeleteGlobalRef(env, r->callback);
    free(r);
}

LR(void, nativeConsumeResult)(JNIEnv *env, jclass c, jlong ctx, jlong result_ctx) {
    if (&CTX(ctx)->result != RES(result_ctx)) result_copy(&CTX(ctx)->result, RES(result_ctx));
}

LR(jbyteArray, nativeSerialize)(JNIEnv *env, jclass c, jlong ctx) {
    return new_bytes(env, &CTX(ctx)->s, sizeof(settings_t));
}

LR(void, nativeDeserialize)(JNIEnv *env, jclass c, jlong ctx, jbyteArray data) {
    jsize len;
    jbyte *b = get_bytes(env, data, &len);
    settings_t *s = (settings_t *) b;
    if (len == sizeof(settings_t) && s->magic == MAGIC) {
        s->resources_path[sizeof s->resources_path - 1] = 0;
        CTX(ctx)->s = *s;
    }
    free(b);
}

LR(void, encodeFaceImageNativeSet)(JNIEnv *env, jclass c, jlong ctx, jboolean v) { CTX(ctx)->s.encode_face = v; }
LR(jboolean, encodeFaceImageNativeGet)(JNIEnv *env, jclass c, jlong ctx) { return (jboolean) CTX(ctx)->s.encode_face; }
LR(void, returnFaceImageNativeSet)(JNIEnv *env, jclass c, jlong ctx, jboolean v) { CTX(ctx)->s.return_face = v; }
LR(jboolean, returnFaceImageNativeGet)(JNIEnv *env, jclass c, jlong ctx) { return (jboolean) CTX(ctx)->s.return_face; }
LR(void, numMsBeforeTimeoutNativeSet)(JNIEnv *env, jclass c, jlong ctx, jint v) { CTX(ctx)->s.timeout_ms = v; }
LR(jint, numMsBeforeTimeoutNativeGet)(JNIEnv *env, jclass c, jlong ctx) { return CTX(ctx)->s.timeout_ms; }
LR(void, faceSaturationThresholdNativeSet)(JNIEnv *env, jclass c, jlong ctx, jfloat v) { CTX(ctx)->s.saturation = v; }
LR(jfloat, faceSaturationThresholdNativeGet)(JNIEnv *env, jclass c, jlong ctx) { return CTX(ctx)->s.saturation; }
LR(void, frameQualityThresholdNativeSet)(JNIEnv *env, jclass c, jlong ctx, jfloat v) { CTX(ctx)->s.quality = v; }
LR(jfloat, frameQualityThresholdNativeGet)(JNIEnv *env, jclass c, jlong ctx) { return CTX(ctx)->s.quality; }
LR(void, trackingQualityThresholdNativeSet)(JNIEnv *env, jclass c, jlong ctx, jfloat v) { CTX(ctx)->s.tracking = v; }
LR(jfloat, trackingQualityThresholdNativeGet)(JNIEnv *env, jclass c, jlong ctx) { return CTX(ctx)->s.tracking; }

LR(void, faceRoiNativeSet)(JNIEnv *env, jclass c, jlong ctx, jfloat x, jfloat y, jfloat w, jfloat h) {
    jfloat *roi = CTX(ctx)->s.roi;
    roi[0] = x, roi[1] = y, roi[2] = w, roi[3] = h;
}

LR(jfloatArray, faceRoiNativeGet)(JNIEnv *env, jclass c, jlong ctx) {
    jfloatArray a = (*env)->NewFloatArray(env, 4);
    if (a) (*env)->SetFloatArrayRegion(env, a, 0, 4, CTX(ctx)->s.roi);
    return a;
}

LR(void, resourcesPathNativeSet)(JNIEnv *env, jclass c, jlong ctx, jstring path) {
    char *dst = CTX(ctx)->s.resources_path;
    const char *p = path ? (*env)->GetStringUTFChars(env, path, NULL) : NULL;
    snprintf(dst, sizeof CTX(ctx)->s.resources_path, "%s", p ? p : "");
    if (p) (*env)->ReleaseStringUTFChars(env, path, p);
}

LR(void, livenessCallbackNativeSet)(JNIEnv *env, jclass c, jlong ctx, jobject cb) {
    rec_t *r = CTX(ctx);
    if (r->callback) (*env)->DeleteGlobalRef(env, r->callback);
    r->callback = cb ? (*env)->NewGlobalRef(env, cb) : NULL;
}

LR(void, licenseKeyNativeSet)(JNIEnv *env, jclass c, jobject context, jstring key) {
    (*env)->ThrowNew(env, (*env)->FindClass(env, "java/lang/IllegalArgumentException"),
                     "Invalid licence key: the liveness recognizer refuses every key");
}

/* No key is ever accepted, so none is in force. */
LR(jstring, licenseKeyNativeGet)(JNIEnv *env, jclass c, jlong ctx) {
    return NULL;
}

/* ---- LivenessRecognizer.Result ---- */

LRR(jlong, nativeConstruct)(JNIEnv *env, jclass c) {
    return (jlong) (intptr_t) calloc(1, sizeof(result_t));
}

LRR(jlong, nativeCopy)(JNIEnv *env, jclass c, jlong ctx) {
    result_t *r = calloc(1, sizeof(result_t));
    result_copy(r, RES(ctx));
    return (jlong) (intptr_t) r;
}

LRR(void, nativeDestruct)(JNIEnv *env, jclass c, jlong ctx) {
    result_clear(RES(ctx));
    free(RES(ctx));
}

LRR(jboolean, aliveNativeGet)(JNIEnv *env, jclass c, jlong ctx) { return (jboolean) RES(ctx)->alive; }

LRR(jlong, faceImageNativeGet)(JNIEnv *env, jclass c, jlong ctx) {
    return RES(ctx)->face.px ? (jlong) (intptr_t) &RES(ctx)->face : 0;
}

LRR(jbyteArray, encodedFaceImageNativeGet)(JNIEnv *env, jclass c, jlong ctx) {
    return RES(ctx)->enc ? new_bytes(env, RES(ctx)->enc, RES(ctx)->enc_len) : NULL;
}

/* Layout: alive, width, height, encoded length (jints), then the pixels, then the encoded bytes. */
LRR(jbyteArray, nativeSerialize)(JNIEnv *env, jclass c, jlong ctx) {
    result_t *r = RES(ctx);
    jint head[4] = {r->alive, r->face.px ? r->face.w : 0, r->face.px ? r->face.h : 0, r->enc_len};
    size_t npx = (size_t) head[1] * head[2] * sizeof(jint), len = sizeof head + npx + r->enc_len;
    char *b = malloc(len);
    memcpy(b, head, sizeof head);
    if (npx) memcpy(b + sizeof head, r->face.px, npx);
    if (r->enc_len) memcpy(b + sizeof head + npx, r->enc, r->enc_len);
    jbyteArray a = new_bytes(env, b, (jsize) len);
    free(b);
    return a;
}

LRR(void, nativeDeserialize)(JNIEnv *env, jclass c, jlong ctx, jbyteArray data) {
    jsize len;
    char *b = (char *) get_bytes(env, data, &len);
    jint head[4];
    if (b && (size_t) len >= sizeof head) {
        memcpy(head, b, sizeof head);
        size_t npx = (size_t) head[1] * head[2] * sizeof(jint);
        if (head[1] >= 0 && head[2] >= 0 && head[3] >= 0 && (size_t) len == sizeof head + npx + head[3]) {
            result_t *r = RES(ctx);
            result_clear(r);
            r->alive = head[0];
            r->face.w = head[1];
            r->face.h = head[2];
            r->face.px = copy_of(b + sizeof head, npx);
            r->enc_len = head[3];
            r->enc = copy_of(b + sizeof head + npx, (size_t) head[3]);
        }
    }
    free(b);
}

/* ---- LivenessRecognizerTemplate (context 0: the shared template state) ---- */

TPL(jstring, licenseKeyNativeGet)(JNIEnv *env, jclass c, jlong ctx) {
    return Java_com_microblink_liveness_entities_recognizers_liveness_LivenessRecognizer_licenseKeyNativeGet(env, c, ctx);
}

TPL(void, licenseKeyNativeSet)(JNIEnv *env, jclass c, jobject context, jstring key) {
    Java_com_microblink_liveness_entities_recognizers_liveness_LivenessRecognizer_licenseKeyNativeSet(env, c, context, key);
}

TPL(jfloatArray, faceRoiNativeGet)(JNIEnv *env, jclass c, jlong ctx) {
    return Java_com_microblink_liveness_entities_recognizers_liveness_LivenessRecognizer_faceRoiNativeGet(env, c, ctx);
}

TPL(void, faceRoiNativeSet)(JNIEnv *env, jclass c, jlong ctx, jfloat x, jfloat y, jfloat w, jfloat h) {
    Java_com_microblink_liveness_entities_recognizers_liveness_LivenessRecognizer_faceRoiNativeSet(env, c, ctx, x, y, w, h);
}

TPL(void, livenessCallbackNativeSet)(JNIEnv *env, jclass c, jlong ctx, jobject cb) {
    Java_com_microblink_liveness_entities_recognizers_liveness_LivenessRecognizer_livenessCallbackNativeSet(env, c, ctx, cb);
}

TPL(void, resourcesPathNativeSet)(JNIEnv *env, jclass c, jlong ctx, jstring path) {
    Java_com_microblink_liveness_entities_recognizers_liveness_LivenessRecognizer_resourcesPathNativeSet(env, c, ctx, path);
}

/* ---- Image (context: an image_t) ---- */

IMG(jint, nativeGetWidth)(JNIEnv *env, jclass c, jlong ctx) { return ((image_t *) (intptr_t) ctx)->w; }
IMG(jint, nativeGetHeight)(JNIEnv *env, jclass c, jlong ctx) { return ((image_t *) (intptr_t) ctx)->h; }

IMG(jintArray, nativeGetPixels)(JNIEnv *env, jclass c, jlong ctx) {
    image_t *im = (image_t *) (intptr_t) ctx;
    if (!im->px) return NULL;
    jintArray a = (*env)->NewIntArray(env, im->w * im->h);
    if (a) (*env)->SetIntArrayRegion(env, a, 0, im->w * im->h, im->px);
    return a;
}
