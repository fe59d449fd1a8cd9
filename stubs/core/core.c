/*
 * Stand-in for the game's C++ core (not in this repository; the engine is not rebuilt):
 * the natives of com.ixmevan.wulin.jni.JavaUseCpp. The queries give the values that the server
 * stand-ins are set up with (stubs/servers); every call that reaches the core is reported through
 * android.util.Log under the tag "GameCore", with its arguments.
 */
#include <jni.h>
#include <stdio.h>

#define SIGN_CODE "game-sign-code"
#define SDK_API_KEY "game-uc-apikey"
#define SELECT_SERVER_ID 1

static void report(JNIEnv *env, const char *msg)
{
	jclass log = (*env)->FindClass(env, "android/util/Log");
	jmethodID i = (*env)->GetStaticMethodID(env, log, "i", "(Ljava/lang/String;Ljava/lang/String;)I");
	jstring tag = (*env)->NewStringUTF(env, "GameCore");
	jstring text = (*env)->NewStringUTF(env, msg);
	(*env)->CallStaticIntMethod(env, log, i, tag, text);
}

static const char *chars(JNIEnv *env, jstring s)
{
	return s == NULL ? NULL : (*env)->GetStringUTFChars(env, s, NULL);
}

static void release(JNIEnv *env, jstring s, const char *c)
{
	if (s != NULL)
		(*env)->ReleaseStringUTFChars(env, s, c);
}

JNIEXPORT void JNICALL Java_com_ixmevan_wulin_jni_JavaUseCpp_relogin(JNIEnv *env, jclass cls)
{
	report(env, "relogin");
}

JNIEXPORT void JNICALL Java_com_ixmevan_wulin_jni_JavaUseCpp_exitGame(JNIEnv *env, jclass cls)
{
	report(env, "exitGame");
}

JNIEXPORT void JNICALL Java_com_ixmevan_wulin_jni_JavaUseCpp_lkLoginRes(JNIEnv *env, jclass cls,
		jstring username, jstring token, jstring realName)
{
	const char *u = chars(env, username), *t = chars(env, token), *r = chars(env, realName);
	char msg[1024];
	snprintf(msg, sizeof msg, "lkLoginRes %s,%s,%s", u ? u : "null", t ? t : "null", r ? r : "null");
	release(env, username, u);
	release(env, token, t);
	release(env, realName, r);
	report(env, msg);
}

JNIEXPORT void JNICALL Java_com_ixmevan_wulin_jni_JavaUseCpp_lkFailRes(JNIEnv *env, jclass cls)
{
	report(env, "lkFailRes");
}

JNIEXPORT void JNICALL Java_com_ixmevan_wulin_jni_JavaUseCpp_titleVideoFinish(JNIEnv *env, jclass cls)
{
	report(env, "titleVideoFinish");
}

JNIEXPORT jstring JNICALL Java_com_ixmevan_wulin_jni_JavaUseCpp_getSignCode(JNIEnv *env, jclass cls)
{
	return (*env)->NewStringUTF(env, SIGN_CODE);
}

JNIEXPORT jint JNICALL Java_com_ixmevan_wulin_jni_JavaUseCpp_getSelectServerID(JNIEnv *env, jclass cls)
{
	return SELECT_SERVER_ID;
}

JNIEXPORT jstring JNICALL Java_com_ixmevan_wulin_jni_JavaUseCpp_getSDKApiKey(JNIEnv *env, jclass cls)
{
	return (*env)->NewStringUTF(env, SDK_API_KEY);
}
