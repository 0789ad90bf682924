/*
 * Stand-in for the player's native libraries (libneuplayer with libcrypto and libssl, and the
 * software decoder that SoftwarePlayer.initLibrary loads), which can't be had. It is the HLS proxy's plain form:
 * it keeps what the player hands it (data source, headers, bitrates, positions), reads the
 * playlist over plain HTTP to learn its length, whether it is live and its variants, gives back the
 * data source itself as the proxy URL and posts "ReadyToPlay" (or "Failed") through
 * JniInterface's static event callback, so that playback runs on through
 * android.media.MediaPlayer. A seek moves the base position and posts "ReadyToPlay" again. It
 * decodes nothing: the software decoder library only answers its static init.
 * Positions are in microseconds, as the Java side expects.
 */
#include <jni.h>
#include <netdb.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/socket.h>
#include <unistd.h>

#define MAX_CONTEXTS 64
#define MAX_BITRATES 16
#define ET_PLAYER_BITRATECHANGED 0x00040005
#define ET_HLSPROXY_STATUS 0x00050001

typedef struct {
    int used;
    char *source;
    char *headers;          /* "Key: value\r\n" lines sent with each request */
    char *language;
    char *key_url;
    int bw_min, bw_max, default_bitrate, bitrate_id, bitrate_count, audio_id, cc, cookie_manager;
    long long bitrates[MAX_BITRATES]; /* id << 32 | bits per second */
    long long begin, end, base, position;
    int live, ready;
} Context;

static JavaVM *g_vm;
static jclass g_class;
static jmethodID g_on_event;
static Context g_contexts[MAX_CONTEXTS + 1];
static pthread_mutex_t g_lock = PTHREAD_MUTEX_INITIALIZER;

static Context *get(jint ctx) {
    return ctx > 0 && ctx <= MAX_CONTEXTS && g_contexts[ctx].used ? &g_contexts[ctx] : NULL;
}

static char *dup_string(JNIEnv *env, jstring s) {
    if (s == NULL) return NULL;
    const char *chars = (*env)->GetStringUTFChars(env, s, NULL);
    char *copy = strdup(chars);
    (*env)->ReleaseStringUTFChars(env, s, chars);
    return copy;
}

static void set_string(char **field, char *value) {
    free(*field);
    *field = value;
}

/* Calls JniInterface.onEventHandler(ctx, type, char[] params, length) from any thread. */
static void post_event(int ctx, int type, const char *params) {
    JNIEnv *env;
    int attached = 0;
    if ((*g_vm)->GetEnv(g_vm, (void **) &env, JNI_VERSION_1_6) != JNI_OK) {
        if ((*g_vm)->AttachCurrentThread(g_vm, (void **) &env, NULL) != JNI_OK) return;
        attached = 1;
    }
    jsize length = (jsize) strlen(params);
    jcharArray data = (*env)->NewCharArray(env, length);
    jchar *chars = calloc(length + 1, sizeof(jchar));
    for (jsize i = 0; i < length; i++) chars[i] = (unsigned char) params[i];
    (*env)->SetCharArrayRegion(env, data, 0, length, chars);
    free(chars);
    (*env)->CallStaticVoidMethod(env, g_class, g_on_event, ctx, type, data, length);
    if ((*env)->ExceptionCheck(env)) (*env)->ExceptionClear(env);
    (*env)->DeleteLocalRef(env, data);
    if (attached) (*g_vm)->DetachCurrentThread(g_vm);
}

/* GET over plain HTTP; returns the body of a 200 answer (to be freed) or NULL. */
static char *http_get(const char *url, const char *headers) {
    char host[256], port[8] = "80";
    const char *path;
    if (strncmp(url, "http://", 7) != 0) return NULL;
    const char *start = url + 7;
    path = strchr(start, '/');
    if (path == NULL) path = "/";
    size_t host_length = (size_t) (path - start);
    if (*path != '/' || host_length == 0 || host_length >= sizeof(host)) return NULL;
    memcpy(host, start, host_length);
    host[host_length] = 0;
    char *colon = strchr(host, ':');
    if (colon != NULL) {
        *colon = 0;
        snprintf(port, sizeof(port), "%s", colon + 1);
    }
    struct addrinfo hints = {0}, *address;
    hints.ai_socktype = SOCK_STREAM;
    if (getaddrinfo(host, port, &hints, &address) != 0) return NULL;
    int fd = socket(address->ai_family, address->ai_socktype, address->ai_protocol);
    if (fd < 0 || connect(fd, address->ai_addr, address->ai_addrlen) != 0) {
        if (fd >= 0) close(fd);
        freeaddrinfo(address);
        return NULL;
    }
    freeaddrinfo(address);
    char *request = malloc(strlen(path) + strlen(host) + (headers ? strlen(headers) : 0) + 64);
    sprintf(request, "GET %s HTTP/1.0\r\nHost: %s\r\n%s\r\n", path, host, headers ? headers : "");
    ssize_t sent = write(fd, request, strlen(request));
    free(request);
    size_t size = 0, capacity = 4096;
    char *answer = malloc(capacity);
    ssize_t count;
    while (sent > 0 && (count = read(fd, answer + size, capacity - size - 1)) > 0) {
        size += (size_t) count;
        if (capacity - size < 1024) answer = realloc(answer, capacity *= 2);
    }
    close(fd);
    answer[size] = 0;
    char *body = strstr(answer, "\r\n\r\n");
    int status = 0;
    sscanf(answer, "HTTP/%*s %d", &status);
    char *result = status == 200 && body != NULL ? strdup(body + 4) : NULL;
    free(answer);
    return result;
}

/* A playlist line as URL, relative ones resolved against the playlist's URL. */
static char *resolve(const char *base, const char *line) {
    if (strstr(line, "://") != NULL) return strdup(line);
    const char *slash = strrchr(base, '/');
    size_t prefix = (size_t) (slash - base) + 1;
    char *url = malloc(prefix + strlen(line) + 1);
    memcpy(url, base, prefix);
    strcpy(url + prefix, line);
    return url;
}

/* Reads the playlist: a master playlist lists the variants and its first variant gives the
 * length. Returns 0 when the playlist can't be read. */
static int read_playlist(Context *c, const char *url, int depth) {
    char *text = http_get(url, c->headers);
    if (text == NULL || strncmp(text, "#EXTM3U", 7) != 0) {
        free(text);
        return 0;
    }
    double seconds = 0;
    int ok = 1, variant = 0, ended = 0;
    char *variant_url = NULL;
    char *save, *line = strtok_r(text, "\r\n", &save);
    for (; line != NULL; line = strtok_r(NULL, "\r\n", &save)) {
        if (strncmp(line, "#EXTINF:", 8) == 0) {
            seconds += atof(line + 8);
        } else if (strncmp(line, "#EXT-X-ENDLIST", 14) == 0) {
            ended = 1;
        } else if (strncmp(line, "#EXT-X-STREAM-INF:", 18) == 0) {
            char *bandwidth = strstr(line, "BANDWIDTH=");
            if (bandwidth != NULL && c->bitrate_count < MAX_BITRATES) {
                long long id = c->bitrate_count;
                c->bitrates[c->bitrate_count++] = id << 32 | (atoll(bandwidth + 10) & 0xFFFFFFFFLL);
            }
            variant = 1;
        } else if (line[0] != '#' && variant && variant_url == NULL) {
            variant_url = resolve(url, line);
        }
    }
    if (variant_url != NULL && depth == 0) {
        ok = read_playlist(c, variant_url, 1);
    } else {
        pthread_mutex_lock(&g_lock);
        c->begin = 0;
        c->end = (long long) (seconds * 1000000);
        c->live = !ended;
        pthread_mutex_unlock(&g_lock);
    }
    free(variant_url);
    free(text);
    return ok;
}

typedef struct { int ctx; char *url; } Job;

static void *prepare_thread(void *arg) {
    Job *job = arg;
    Context *c = get(job->ctx);
    int ok = c != NULL && read_playlist(c, job->url, 0);
    if (c != NULL) c->ready = ok;
    post_event(job->ctx, ET_HLSPROXY_STATUS, ok ? "status=ReadyToPlay" : "status=Failed");
    free(job->url);
    free(job);
    return NULL;
}

static void post_ready_later(int ctx, const char *url) {
    Job *job = malloc(sizeof(Job));
    job->ctx = ctx;
    job->url = strdup(url ? url : "");
    pthread_t thread;
    pthread_create(&thread, NULL, prepare_thread, job);
    pthread_detach(thread);
}

#define CTX(body) { Context *c = get(ctx); if (c != NULL) { body; } }

static jboolean n_init(JNIEnv *e, jclass k, jint sdk, jint level, jstring config) { return JNI_TRUE; }
static void n_term(JNIEnv *e, jclass k) {}
static jint n_create(JNIEnv *e, jclass k) {
    pthread_mutex_lock(&g_lock);
    int ctx;
    for (ctx = 1; ctx <= MAX_CONTEXTS && g_contexts[ctx].used; ctx++);
    if (ctx <= MAX_CONTEXTS) {
        memset(&g_contexts[ctx], 0, sizeof(Context));
        g_contexts[ctx].used = 1;
        g_contexts[ctx].bw_min = g_contexts[ctx].bw_max = g_contexts[ctx].bitrate_id = -1;
    }
    pthread_mutex_unlock(&g_lock);
    return ctx <= MAX_CONTEXTS ? ctx : 0;
}
static void n_close(JNIEnv *e, jclass k, jint ctx) CTX(c->ready = 0)
static void n_destroy(JNIEnv *e, jclass k, jint ctx) CTX(
    free(c->source); free(c->headers); free(c->language); free(c->key_url);
    memset(c, 0, sizeof(Context)))
static void n_set_fast_startup(JNIEnv *e, jclass k, jint ctx, jboolean fast) {}
static void n_set_bandwidth_range(JNIEnv *e, jclass k, jint ctx, jint min, jint max) CTX(c->bw_min = min; c->bw_max = max)
static void n_set_default_language(JNIEnv *e, jclass k, jint ctx, jstring language) CTX(set_string(&c->language, dup_string(e, language)))
static void n_set_default_bitrate(JNIEnv *e, jclass k, jint ctx, jint bitrate) CTX(c->default_bitrate = bitrate)
static void n_set_data_source(JNIEnv *e, jclass k, jint ctx, jstring url) CTX(
    set_string(&c->source, dup_string(e, url)); c->bitrate_count = 0; c->base = c->position = 0)
static void n_prepare(JNIEnv *e, jclass k, jint ctx) CTX(post_ready_later(ctx, c->source))
static void n_abort_prepare(JNIEnv *e, jclass k, jint ctx) CTX(c->ready = 0)
static void n_nothing(JNIEnv *e, jclass k, jint ctx) {}
/* The proxy serves the stream again from the target, clamped to the live edge. Before the stream
 * is ready the target is only kept: the pending prepare starts from it. */
static void n_seek_to(JNIEnv *e, jclass k, jint ctx, jlong target) CTX(
    if (!c->ready) { c->base = target < 0 ? 0 : target; c->position = 0; return; }
    c->base = target < c->begin ? c->begin : target > c->end ? c->end : target;
    c->position = 0;
    post_ready_later(ctx, c->source))
static jboolean n_is_live(JNIEnv *e, jclass k, jint ctx) { Context *c = get(ctx); return c != NULL && c->live; }
static jlong n_get_duration(JNIEnv *e, jclass k, jint ctx) { Context *c = get(ctx); return c ? c->end - c->begin : 0; }
static jlong n_get_base_position(JNIEnv *e, jclass k, jint ctx) { Context *c = get(ctx); return c && c->ready ? c->base : -1; }
static jlongArray n_get_seek_range(JNIEnv *e, jclass k, jint ctx) {
    Context *c = get(ctx);
    if (c == NULL || !c->ready) return NULL;
    jlong range[2];
    pthread_mutex_lock(&g_lock);
    range[0] = c->begin;
    range[1] = c->end;
    pthread_mutex_unlock(&g_lock);
    jlongArray array = (*e)->NewLongArray(e, 2);
    (*e)->SetLongArrayRegion(e, array, 0, 2, range);
    return array;
}
static void n_player_position(JNIEnv *e, jclass k, jint ctx, jlong position) CTX(c->position = position)
/* A switch takes effect at the current position, as the proxy's next segment would. */
static void n_switch_bitrate(JNIEnv *e, jclass k, jint ctx, jint id) {
    Context *c = get(ctx);
    if (c == NULL) return;
    c->bitrate_id = id;
    char params[64];
    snprintf(params, sizeof(params), "bitrateId=%d;dts=%lld", id, c->base + c->position);
    post_event(ctx, ET_PLAYER_BITRATECHANGED, params);
}
static jlongArray n_get_bitrates(JNIEnv *e, jclass k, jint ctx) {
    Context *c = get(ctx);
    int count = c ? c->bitrate_count : 0;
    jlongArray array = (*e)->NewLongArray(e, count);
    if (count > 0) (*e)->SetLongArrayRegion(e, array, 0, count, (jlong *) c->bitrates);
    return array;
}
static jint n_get_bitrate_id(JNIEnv *e, jclass k, jint ctx) { Context *c = get(ctx); return c ? c->bitrate_id : -1; }
static void n_switch_audio_stream(JNIEnv *e, jclass k, jint ctx, jint id) CTX(c->audio_id = id)
static jint n_get_audio_stream_id(JNIEnv *e, jclass k, jint ctx) { Context *c = get(ctx); return c ? c->audio_id : -1; }
static jstring n_get_audio_streams(JNIEnv *e, jclass k, jint ctx) { return (*e)->NewStringUTF(e, ""); }
static jboolean n_has_closed_caption(JNIEnv *e, jclass k, jint ctx) { return JNI_FALSE; }
static jint n_closed_caption_channel(JNIEnv *e, jclass k, jint ctx) { Context *c = get(ctx); return c ? c->cc : 0; }
static void n_select_closed_caption(JNIEnv *e, jclass k, jint ctx, jint channel) CTX(c->cc = channel)
static void n_set_int(JNIEnv *e, jclass k, jint ctx, jint value) {}
static void n_get_downloaded_position(JNIEnv *e, jclass k, jint ctx, jlongArray positions) {
    Context *c = get(ctx);
    jlong values[3] = {-1, -1, -1};
    if (c != NULL && c->ready) {
        values[0] = c->base;
        values[1] = c->base + c->position;
        values[2] = c->end;
    }
    (*e)->SetLongArrayRegion(e, positions, 0, 3, values);
}
static void n_set_http_header(JNIEnv *e, jclass k, jint ctx, jstring key, jstring value) {
    Context *c = get(ctx);
    if (c == NULL || key == NULL || value == NULL) return;
    char *name = dup_string(e, key), *text = dup_string(e, value);
    size_t old = c->headers ? strlen(c->headers) : 0;
    c->headers = realloc(c->headers, old + strlen(name) + strlen(text) + 5);
    sprintf(c->headers + old, "%s: %s\r\n", name, text);
    free(name);
    free(text);
}
static void n_set_key_redirect(JNIEnv *e, jclass k, jint ctx, jstring url, jbyteArray key) CTX(set_string(&c->key_url, dup_string(e, url)))
static void n_set_cookie_manager(JNIEnv *e, jclass k, jint ctx, jint handle) CTX(c->cookie_manager = handle)
static jstring n_get_proxy_url(JNIEnv *e, jclass k, jint ctx) { Context *c = get(ctx); return c && c->source ? (*e)->NewStringUTF(e, c->source) : NULL; }
static void n_remove_http_headers(JNIEnv *e, jclass k, jint ctx) CTX(set_string(&c->headers, NULL))
static void n_set_log_level(JNIEnv *e, jclass k, jint level) {}
static jboolean n_is_mbr(JNIEnv *e, jclass k, jint ctx) { Context *c = get(ctx); return c != NULL && c->bitrate_count > 1; }
static void n_clear_global_cookies(JNIEnv *e, jclass k) {}
static void n_release_cookie_manager(JNIEnv *e, jclass k, jint handle) {}

static JNINativeMethod g_methods[] = {
    {"jni_init", "(IILjava/lang/String;)Z", n_init},
    {"jni_term", "()V", n_term},
    {"jni_create", "()I", n_create},
    {"jni_close", "(I)V", n_close},
    {"jni_destroy", "(I)V", n_destroy},
    {"jni_setFastStartup", "(IZ)V", n_set_fast_startup},
    {"jni_setBandwidthRange", "(III)V", n_set_bandwidth_range},
    {"jni_setDefaultLanguage", "(ILjava/lang/String;)V", n_set_default_language},
    {"jni_setDefaultBitrate", "(II)V", n_set_default_bitrate},
    {"jni_setDataSource", "(ILjava/lang/String;)V", n_set_data_source},
    {"jni_prepare", "(I)V", n_prepare},
    {"jni_abortPrepare", "(I)V", n_abort_prepare},
    {"jni_start", "(I)V", n_nothing},
    {"jni_stop", "(I)V", n_nothing},
    {"jni_pause", "(I)V", n_nothing},
    {"jni_seekTo", "(IJ)V", n_seek_to},
    {"jni_isLive", "(I)Z", n_is_live},
    {"jni_getDuration", "(I)J", n_get_duration},
    {"jni_getBasePosition", "(I)J", n_get_base_position},
    {"jni_getSeekRange", "(I)[J", n_get_seek_range},
    {"jni_playerPosition", "(IJ)V", n_player_position},
    {"jni_switchBitrate", "(II)V", n_switch_bitrate},
    {"jni_getBitrates", "(I)[J", n_get_bitrates},
    {"jni_getBitrateId", "(I)I", n_get_bitrate_id},
    {"jni_switchAudioStream", "(II)V", n_switch_audio_stream},
    {"jni_getAudioStreamId", "(I)I", n_get_audio_stream_id},
    {"jni_getAudioStreams", "(I)Ljava/lang/String;", n_get_audio_streams},
    {"jni_hasClosedCaption", "(I)Z", n_has_closed_caption},
    {"jni_closedCaptionChannel", "(I)I", n_closed_caption_channel},
    {"jni_selectClosedCaption", "(II)V", n_select_closed_caption},
    {"jni_setFileCount", "(II)V", n_set_int},
    {"jni_getDownloadedPosition", "(I[J)V", n_get_downloaded_position},
    {"jni_setHttpHeader", "(ILjava/lang/String;Ljava/lang/String;)V", n_set_http_header},
    {"jni_setKeyRedirect", "(ILjava/lang/String;[B)V", n_set_key_redirect},
    {"jni_setCookieManager", "(II)V", n_set_cookie_manager},
    {"jni_getProxyUrl", "(I)Ljava/lang/String;", n_get_proxy_url},
    {"jni_removeHttpHeaders", "(I)V", n_remove_http_headers},
    {"jni_setPlayerType", "(II)V", n_set_int},
    {"jni_setLogLevel", "(I)V", n_set_log_level},
    {"jni_setSegmentDuration", "(II)V", n_set_int},
    {"jni_setReadyCount", "(II)V", n_set_int},
    {"jni_isMbr", "(I)Z", n_is_mbr},
    {"jni_clearGlobalCookies", "()V", n_clear_global_cookies},
    {"jni_releaseCookieManager", "(I)V", n_release_cookie_manager},
};

JNIEXPORT jint JNI_OnLoad(JavaVM *vm, void *reserved) {
    JNIEnv *env;
    g_vm = vm;
    if ((*vm)->GetEnv(vm, (void **) &env, JNI_VERSION_1_6) != JNI_OK) return JNI_ERR;
    jclass k = (*env)->FindClass(env, "com/garlavo/media/core/JniInterface");
    if (k == NULL) return JNI_ERR;
    g_class = (*env)->NewGlobalRef(env, k);
    g_on_event = (*env)->GetStaticMethodID(env, k, "onEventHandler", "(II[CI)V");
    if (g_on_event == NULL
            || (*env)->RegisterNatives(env, k, g_methods, sizeof(g_methods) / sizeof(g_methods[0])) != 0) {
        return JNI_ERR;
    }
    return JNI_VERSION_1_6;
}
