/*
 * FaceDetectionJNI_1.0: a plain stand-in for the device's native face detection engine, not the
 * real engine. It finds one face as the bounding box of skin-coloured pixels and puts the eyes and
 * the mouth at fixed proportions of that box.
 */
#include "engine.h"
#include <string.h>

static int fx, fy, fw, fh;
static int ptx[3], pty[3]; /* 0: eye on the image's left, 1: eye on its right, 2: mouth */

JNIEXPORT jint JNICALL Java_com_Galbedex_GalbedexMethods_ZNFDTInit(JNIEnv *env, jobject obj, jstring path)
{
	return has_file(env, path, "ZN_FaceBoost.vcmodel");
}

JNIEXPORT jint JNICALL Java_com_Galbedex_GalbedexMethods_ZNFDTSetImage(JNIEnv *env, jobject obj, jintArray pixels, jint height, jint width)
{
	jint *px = (*env)->GetIntArrayElements(env, pixels, NULL);
	int x0 = width, y0 = height, x1 = -1, y1 = -1, count = 0;
	for (int y = 0; y < height; y++)
		for (int x = 0; x < width; x++) {
			int c = px[y * width + x], r = (c >> 16) & 255, g = (c >> 8) & 255, b = c & 255;
			if (r > 95 && g > 40 && b > 20 && r > g + 15 && r > b) {
				count++;
				if (x < x0) x0 = x;
				if (x > x1) x1 = x;
				if (y < y0) y0 = y;
				if (y > y1) y1 = y;
			}
		}
	(*env)->ReleaseIntArrayElements(env, pixels, px, JNI_ABORT);
	/* a face must cover at least 2% of the image */
	if (count < 100 || count * 50 < width * height)
		return 0;
	fx = x0; fy = y0; fw = x1 - x0 + 1; fh = y1 - y0 + 1;
	ptx[0] = fx + fw * 29 / 100; pty[0] = fy + fh * 44 / 100;
	ptx[1] = fx + fw * 71 / 100; pty[1] = pty[0];
	ptx[2] = fx + fw / 2;        pty[2] = fy + fh * 73 / 100;
	return 1;
}

JNIEXPORT jint JNICALL Java_com_Galbedex_GalbedexMethods_ZNFDTDestroy(JNIEnv *env, jobject obj)
{
	return 1;
}

JNIEXPORT jint JNICALL Java_com_Galbedex_GalbedexMethods_GetFaceX(JNIEnv *env, jobject obj, jint n) { return fx; }
JNIEXPORT jint JNICALL Java_com_Galbedex_GalbedexMethods_GetFaceY(JNIEnv *env, jobject obj, jint n) { return fy; }
JNIEXPORT jint JNICALL Java_com_Galbedex_GalbedexMethods_GetFaceWidth(JNIEnv *env, jobject obj, jint n) { return fw; }
JNIEXPORT jint JNICALL Java_com_Galbedex_GalbedexMethods_GetFaceHeight(JNIEnv *env, jobject obj, jint n) { return fh; }

JNIEXPORT jint JNICALL Java_com_Galbedex_GalbedexMethods_GetFacePointX(JNIEnv *env, jobject obj, jint n, jint k)
{
	return k >= 0 && k < 3 ? ptx[k] : 0;
}

JNIEXPORT jint JNICALL Java_com_Galbedex_GalbedexMethods_GetFacePointY(JNIEnv *env, jobject obj, jint n, jint k)
{
	return k >= 0 && k < 3 ? pty[k] : 0;
}
