/*
 * Stand-in for the software decoder library (the one SoftwarePlayer.initLibrary loads), which can't be had: it
 * answers SoftwarePlayer's static init so that the player library loads. It decodes nothing.
 */
#include <jni.h>

JNIEXPORT jint JNICALL Java_com_garlavo_media_core_SoftwarePlayer_jni_1nativeinitstatic(
        JNIEnv *env, jclass clazz, jint version, jint logoutput, jint ffmpegIndex, jstring path) {
    return 0;
}
