/* Stand-in for libcgame, the native game that is not here: it answers every appEvent by
   reporting it through the activity's own printDebug ("appEvent event param0 param1"). */
#include <jni.h>
#include <stdio.h>

JNIEXPORT jint JNICALL Java_com_jalrarel_gamesxh_MainActivity_appEvent(JNIEnv *env, jobject activity,
        jint event, jint param0, jint param1)
{
    char text[64];
    jclass type = (*env)->GetObjectClass(env, activity);
    jmethodID printDebug = (*env)->GetMethodID(env, type, "printDebug", "(Ljava/lang/String;)V");
    snprintf(text, sizeof text, "appEvent %d %d %d", event, param0, param1);
    (*env)->CallVoidMethod(env, activity, printDebug, (*env)->NewStringUTF(env, text));
    return 0;
}
