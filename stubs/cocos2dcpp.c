/* Stand-in for the game's native library libcocos2dcpp (cocos2d-x and the game's C++): prints what Youkai's natives get. */
#include <jni.h>
#include <stdio.h>

static void printString(JNIEnv *env, const char *name, jstring value)
{
    const char *s = (*env)->GetStringUTFChars(env, value, NULL);
    printf("cocos2dcpp %s: %s\n", name, s);
    (*env)->ReleaseStringUTFChars(env, value, s);
}

JNIEXPORT void JNICALL Java_jp_co_dalravo_youkai_1hyakkitan_Youkai_debugTest(JNIEnv *env, jclass cls, jstring sourcePath, jstring cachePath)
{
    printString(env, "debugTest sourcePath", sourcePath);
    printString(env, "debugTest cachePath", cachePath);
    fflush(stdout);
}

JNIEXPORT void JNICALL Java_jp_co_dalravo_youkai_1hyakkitan_Youkai_sendRegistrationIdToBackend(JNIEnv *env, jclass cls, jstring regist)
{
    printString(env, "sendRegistrationIdToBackend", regist);
    fflush(stdout);
}

JNIEXPORT void JNICALL Java_jp_co_dalravo_youkai_1hyakkitan_Youkai_croproSendSharesCallBack(JNIEnv *env, jclass cls, jint responseCode, jstring responseMessage)
{
    printf("cocos2dcpp croproSendSharesCallBack: %d\n", (int)responseCode);
    printString(env, "croproSendSharesCallBack message", responseMessage);
    fflush(stdout);
}
