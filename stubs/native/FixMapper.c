/*
 * Stand-in for the native library "FixMapper" (com.valrovan.sdk.so.FixMapper). The real library
 * swaps method bodies inside the Android runtime (ART/Dalvik); this host is a plain JVM (Robolectric),
 * which has no such runtime, so nothing here patches anything:
 *   setup()         answers false: "this VM cannot be patched" (FixMapper.setup() passes that on);
 *   replaceMethod / setFieldFlag throw UnsupportedOperationException instead of pretending to work.
 */
#include <jni.h>

static void unsupported(JNIEnv *env, const char *what) {
    jclass ex = (*env)->FindClass(env, "java/lang/UnsupportedOperationException");
    if (ex != NULL) (*env)->ThrowNew(env, ex, what);
}

JNIEXPORT jboolean JNICALL
Java_com_valrovan_sdk_so_FixMapper_setup(JNIEnv *env, jclass clazz, jboolean vmVersionOk, jint targetVersion) {
    (void) env; (void) clazz; (void) vmVersionOk; (void) targetVersion;
    return JNI_FALSE;
}

JNIEXPORT void JNICALL
Java_com_valrovan_sdk_so_FixMapper_replaceMethod(JNIEnv *env, jclass clazz, jobject original, jobject origin) {
    (void) clazz; (void) original; (void) origin;
    unsupported(env, "FixMapper stand-in: this VM cannot be patched (no Android runtime)");
}

JNIEXPORT void JNICALL
Java_com_valrovan_sdk_so_FixMapper_setFieldFlag(JNIEnv *env, jclass clazz, jobject field) {
    (void) clazz; (void) field;
    unsupported(env, "FixMapper stand-in: this VM cannot be patched (no Android runtime)");
}
