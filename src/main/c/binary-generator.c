/* Native part of com.sohu.passport.shiled.jni.BinaryGenerator: the key that util.AES uses to keep
 * the device secret in the preferences. Built by the Maven build on the machine that runs it. */
#include <jni.h>

JNIEXPORT jstring JNICALL
Java_com_sohu_passport_shiled_jni_BinaryGenerator_getAESKey(JNIEnv *env, jobject self)
{
	/* 16 characters: an AES-128 key */
	return (*env)->NewStringUTF(env, "shiled-local-key");
}
