/*
 * Stand-in for the native editor's libjni (a renderer, not rebuilt). The editor's natives are in
 * android_kimi_editor_bridge.c; this library only reports the JNI version it was built for.
 */
#include <jni.h>

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved) {
    return JNI_VERSION_1_6;
}
