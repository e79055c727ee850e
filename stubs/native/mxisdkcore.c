/*
 * Stand-in for the chat SDK's native core libmxisdkcore.so: each native method of
 * com.belrazo.isdk.core.MxBinderSdkCoreWrapper is handed on to the Java stand-in
 * com.alritro.stubs.core.MxCore (FindClass + CallStatic...), which keeps the in-memory store.
 */
#include <jni.h>

#define CORE "com/alritro/stubs/core/MxCore"

static jclass core(JNIEnv *env) { return (*env)->FindClass(env, CORE); }

static jmethodID method(JNIEnv *env, jclass cls, const char *name, const char *sig) {
    return (*env)->GetStaticMethodID(env, cls, name, sig);
}

JNIEXPORT jlong JNICALL Java_com_belrazo_isdk_core_MxBinderSdkCoreWrapper_nativeInit(JNIEnv *env, jobject thiz,
        jstring pkg, jstring appName, jstring cachePath, jstring domainWss, jstring domainUrl, jboolean crossDC,
        jstring resCN, jstring resUS, jboolean longConnPushOff, jboolean subscriptionDataOff, jstring domainEmail) {
    jclass cls = core(env);
    if (cls == NULL) return 0;
    jmethodID m = method(env, cls, "init", "(Ljava/lang/Object;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;"
            "Ljava/lang/String;Ljava/lang/String;ZLjava/lang/String;Ljava/lang/String;ZZLjava/lang/String;)J");
    if (m == NULL) return 0;
    return (*env)->CallStaticLongMethod(env, cls, m, thiz, pkg, appName, cachePath, domainWss, domainUrl, crossDC,
            resCN, resUS, longConnPushOff, subscriptionDataOff, domainEmail);
}

JNIEXPORT void JNICALL Java_com_belrazo_isdk_core_MxBinderSdkCoreWrapper_nativeUninit(JNIEnv *env, jobject thiz, jlong handle) {
    jclass cls = core(env);
    if (cls == NULL) return;
    (*env)->CallStaticVoidMethod(env, cls, method(env, cls, "uninit", "(J)V"), handle);
}

JNIEXPORT jstring JNICALL Java_com_belrazo_isdk_core_MxBinderSdkCoreWrapper_nativeSendRequest(JNIEnv *env, jobject thiz,
        jlong handle, jstring request, jstring requestId) {
    jclass cls = core(env);
    if (cls == NULL) return NULL;
    return (jstring) (*env)->CallStaticObjectMethod(env, cls,
            method(env, cls, "sendRequest", "(JLjava/lang/String;Ljava/lang/String;)Ljava/lang/String;"),
            handle, request, requestId);
}

JNIEXPORT jlong JNICALL Java_com_belrazo_isdk_core_MxBinderSdkCoreWrapper_nativeSetReachabilityNetworkStatus(JNIEnv *env,
        jobject thiz, jlong handle, jint status) {
    jclass cls = core(env);
    if (cls == NULL) return -1;
    return (*env)->CallStaticLongMethod(env, cls, method(env, cls, "setNetworkStatus", "(JI)J"), handle, status);
}

#define PROP_SIG "(JLjava/lang/String;Ljava/lang/String;Ljava/lang/String;)"

JNIEXPORT jboolean JNICALL Java_com_belrazo_isdk_core_MxBinderSdkCoreWrapper_nativeGetPropertyBoolValue(JNIEnv *env,
        jobject thiz, jlong handle, jstring objectId, jstring itemId, jstring name) {
    jclass cls = core(env);
    if (cls == NULL) return JNI_FALSE;
    return (*env)->CallStaticBooleanMethod(env, cls, method(env, cls, "getBool", PROP_SIG "Z"), handle, objectId, itemId, name);
}

JNIEXPORT jstring JNICALL Java_com_belrazo_isdk_core_MxBinderSdkCoreWrapper_nativeGetPropertyStringValue(JNIEnv *env,
        jobject thiz, jlong handle, jstring objectId, jstring itemId, jstring name) {
    jclass cls = core(env);
    if (cls == NULL) return NULL;
    return (jstring) (*env)->CallStaticObjectMethod(env, cls, method(env, cls, "getString", PROP_SIG "Ljava/lang/String;"),
            handle, objectId, itemId, name);
}

JNIEXPORT jlong JNICALL Java_com_belrazo_isdk_core_MxBinderSdkCoreWrapper_nativeGetPropertyUInt64Value(JNIEnv *env,
        jobject thiz, jlong handle, jstring objectId, jstring itemId, jstring name) {
    jclass cls = core(env);
    if (cls == NULL) return 0;
    return (*env)->CallStaticLongMethod(env, cls, method(env, cls, "getLong", PROP_SIG "J"), handle, objectId, itemId, name);
}

JNIEXPORT jint JNICALL Java_com_belrazo_isdk_core_MxBinderSdkCoreWrapper_nativeGetPropertyIntValue(JNIEnv *env,
        jobject thiz, jlong handle, jstring objectId, jstring itemId, jstring name) {
    jclass cls = core(env);
    if (cls == NULL) return 0;
    return (*env)->CallStaticIntMethod(env, cls, method(env, cls, "getInt", PROP_SIG "I"), handle, objectId, itemId, name);
}

JNIEXPORT void JNICALL Java_com_belrazo_isdk_core_MxBinderSdkCoreWrapper_nativeSetLogLevel(JNIEnv *env, jobject thiz,
        jlong handle, jint level) {
    jclass cls = core(env);
    if (cls == NULL) return;
    (*env)->CallStaticVoidMethod(env, cls, method(env, cls, "setLogLevel", "(JI)V"), handle, level);
}
