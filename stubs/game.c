/*
 * Stand-in for the native game library libgame (the Cocos2d-x game itself is not here): it implements
 * PlatformHelper's JNI entry loginResult and prints what the game gets, through System.out.
 */
#include <jni.h>
#include <stdio.h>
#include <string.h>

static void append(JNIEnv *env, char *line, size_t size, const char *sep, jstring text) {
    const char *chars = text ? (*env)->GetStringUTFChars(env, text, NULL) : "null";
    strncat(line, sep, size - strlen(line) - 1);
    strncat(line, chars, size - strlen(line) - 1);
    if (text) {
        (*env)->ReleaseStringUTFChars(env, text, chars);
    }
}

JNIEXPORT void JNICALL Java_org_cocos2dx_lib_PlatformHelper_loginResult(JNIEnv *env, jclass helper, jint code,
        jstring msg, jstring userId, jstring session, jobjectArray keyValues) {
    char line[4096];
    jsize count = keyValues ? (*env)->GetArrayLength(env, keyValues) : 0;
    snprintf(line, sizeof line, "game: loginResult code %d", (int) code);
    append(env, line, sizeof line, ", msg ", msg);
    append(env, line, sizeof line, ", user ", userId);
    append(env, line, sizeof line, ", session ", session);
    snprintf(line + strlen(line), sizeof line - strlen(line), ", %d key/values:", (int) count);
    for (jsize i = 0; i < count; i++) {
        append(env, line, sizeof line, i % 2 ? "=" : " ", (*env)->GetObjectArrayElement(env, keyValues, i));
    }
    jclass system = (*env)->FindClass(env, "java/lang/System");
    jobject out = (*env)->GetStaticObjectField(env, system,
            (*env)->GetStaticFieldID(env, system, "out", "Ljava/io/PrintStream;"));
    jmethodID println = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, out), "println", "(Ljava/lang/String;)V");
    (*env)->CallVoidMethod(env, out, println, (*env)->NewStringUTF(env, line));
}
