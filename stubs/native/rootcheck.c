/*
 * Stand-in for the root-check library that Core loads with System.loadLibrary("rootcheck").
 * The original library is outside code; this one really looks for su binaries in the
 * places where Android rooting tools install them, and reports whether one was found.
 */
#include <jni.h>
#include <unistd.h>

static const char *su_paths[] = {
    "/system/bin/su",
    "/system/xbin/su",
    "/sbin/su",
    "/su/bin/su",
    "/system/su",
    "/system/bin/.ext/.su",
    "/system/usr/we-need-root/su-backup",
    "/system/app/Superuser.apk",
    "/data/local/su",
    "/data/local/bin/su",
    "/data/local/xbin/su",
    "/cache/su",
    "/dev/su",
    NULL
};

JNIEXPORT jboolean JNICALL Java_com_alnolix_core_Core_checkRootNative(JNIEnv *env, jclass clazz) {
    int i;

    (void) env;
    (void) clazz;
    for (i = 0; su_paths[i] != NULL; i++) {
        if (access(su_paths[i], F_OK) == 0)
            return JNI_TRUE;
    }
    return JNI_FALSE;
}
