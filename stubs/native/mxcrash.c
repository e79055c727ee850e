/*
 * Stand-in for the native crash logger libmxcrash.so: NInitCrashLog of
 * com.belrazo.crash.MXNativeCrashLogger is handed on to com.alritro.stubs.core.MxCrash.
 */
#include <jni.h>

JNIEXPORT jint JNICALL Java_com_belrazo_crash_MXNativeCrashLogger_NInitCrashLog(JNIEnv *env, jobject thiz, jstring logDir) {
    jclass cls = (*env)->FindClass(env, "com/alritro/stubs/core/MxCrash");
    if (cls == NULL) return -1;
    jmethodID m = (*env)->GetStaticMethodID(env, cls, "init", "(Ljava/lang/String;)I");
    if (m == NULL) return -1;
    return (*env)->CallStaticIntMethod(env, cls, m, logDir);
}
