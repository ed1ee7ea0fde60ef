/*
 * libnativetask: the native side of ralnerex.ruijie.system.NativeTask.
 * runCommand runs a command line through the shell; getpassword/decodepassword give the form in
 * which the app stores a password (each byte as two hex digits) and back.
 */
#include <jni.h>
#include <stdlib.h>
#include <string.h>
#include <sys/wait.h>

JNIEXPORT jint JNICALL
Java_ralnerex_ruijie_system_NativeTask_runCommand(JNIEnv *env, jclass clazz, jstring args)
{
	const char *command = (*env)->GetStringUTFChars(env, args, NULL);
	int status = system(command);
	(*env)->ReleaseStringUTFChars(env, args, command);
	if (status == -1)
		return -1;
	return WIFEXITED(status) ? WEXITSTATUS(status) : -1;
}

JNIEXPORT jstring JNICALL
Java_ralnerex_ruijie_system_NativeTask_getpassword(JNIEnv *env, jclass clazz, jstring input)
{
	static const char digits[] = "0123456789abcdef";
	const char *plain = (*env)->GetStringUTFChars(env, input, NULL);
	size_t length = strlen(plain);
	char *encoded = malloc(length * 2 + 1);
	for (size_t i = 0; i < length; i++) {
		encoded[i * 2] = digits[(unsigned char) plain[i] >> 4];
		encoded[i * 2 + 1] = digits[(unsigned char) plain[i] & 0x0f];
	}
	encoded[length * 2] = '\0';
	(*env)->ReleaseStringUTFChars(env, input, plain);
	jstring result = (*env)->NewStringUTF(env, encoded);
	free(encoded);
	return result;
}

static int hexvalue(char c)
{
	if (c >= '0' && c <= '9')
		return c - '0';
	if (c >= 'a' && c <= 'f')
		return c - 'a' + 10;
	if (c >= 'A' && c <= 'F')
		return c - 'A' + 10;
	return -1;
}

/* Input that is no such encoding decodes to "". */
JNIEXPORT jstring JNICALL
Java_ralnerex_ruijie_system_NativeTask_decodepassword(JNIEnv *env, jclass clazz, jstring input)
{
	const char *encoded = (*env)->GetStringUTFChars(env, input, NULL);
	size_t length = strlen(encoded);
	char *plain = malloc(length / 2 + 1);
	size_t n = 0;
	if (length % 2 == 0) {
		for (; n < length / 2; n++) {
			int high = hexvalue(encoded[n * 2]), low = hexvalue(encoded[n * 2 + 1]);
			if (high < 0 || low < 0 || (high == 0 && low == 0))
				break;
			plain[n] = (char) (high << 4 | low);
		}
		if (n < length / 2)
			n = 0;
	}
	plain[n] = '\0';
	(*env)->ReleaseStringUTFChars(env, input, encoded);
	jstring result = (*env)->NewStringUTF(env, plain);
	free(plain);
	return result;
}
