/*
 * Shared by the stand-ins of the native engine (not the real engine): an engine's init succeeds
 * when the folder it is given holds its model file.
 */
#include <jni.h>
#include <stdio.h>

static int has_file(JNIEnv *env, jstring path, const char *file)
{
	char name[1024];
	const char *p = (*env)->GetStringUTFChars(env, path, NULL);
	snprintf(name, sizeof name, "%s/%s", p, file);
	(*env)->ReleaseStringUTFChars(env, path, p);
	FILE *f = fopen(name, "rb");
	if (!f)
		return 0;
	fclose(f);
	return 1;
}
