/*
 * FaceFeatureJNI_1.0: a plain stand-in for the device's native facial feature point engine, not
 * the real engine. It places the 81 points of one mean face shape onto the two eyes and the mouth
 * it is given, inside the image.
 */
#include "engine.h"

/* Mean shape: x in half eye distances from the eyes' middle (eyes at -1 and 1), y in eye-to-mouth
 * distances (mouth at 1), the same face as the sample point files. Roles of the points: see
 * POINTS.md. */
static const float shape[81][2] = {
	{-0.476,-0.407},{-0.738,-0.489},{-1,-0.5},{-1.26,-0.472},{-1.52,-0.373},{-1.26,-0.387},{-1,-0.415},{-0.738,-0.404},
	{0.476,-0.407},{0.738,-0.489},{1,-0.5},{1.26,-0.472},{1.52,-0.373},{1.26,-0.387},{1,-0.415},{0.738,-0.404},
	{-0.572,0},{-0.786,-0.103},{-1,-0.119},{-1.21,-0.103},{-1.43,0},{-1.21,0.103},{-1,0.119},{-0.786,0.103},
	{0.572,0},{0.786,-0.103},{1,-0.119},{1.21,-0.103},{1.43,0},{1.21,0.103},{1,0.119},{0.786,0.103},
	{-0.381,0.407},{-0.333,0.491},{-0.167,0.542},{0,0.559},{0.167,0.542},{0.333,0.491},{0.381,0.407},
	{0.714,1.02},{0.536,0.957},{0.286,0.903},{0,0.881},{-0.286,0.903},{-0.536,0.957},{-0.714,1.02},
	{-0.428,1.01},{-0.214,1},{0,1},{0.214,1},{0.428,1.01},
	{0.428,1.01},{0.214,1},{0,1},{-0.214,1},{-0.428,1.01},
	{-0.428,1.13},{-0.214,1.17},{0,1.19},{0.214,1.17},{0.428,1.13},
	{-2.29,0.006},{-2.29,0.402},{-2.16,0.787},{-1.9,1.14},{-1.53,1.43},{-1.07,1.66},{-0.552,1.8},{0,1.85},
	{0.552,1.8},{1.07,1.66},{1.53,1.43},{1.9,1.14},{2.16,0.787},{2.29,0.402},{2.29,0.006},
	{0,-0.898},{-1.43,0.542},{1.43,0.542},{0,0},{0,1.47}
};

static int imgw, imgh, inx[3], iny[3], fdpx[81], fdpy[81];

JNIEXPORT jint JNICALL Java_com_Galbedex_GalbedexMethods_ZNFEXInit(JNIEnv *env, jobject obj, jstring path)
{
	return has_file(env, path, "ZN_FaceFit.vcmodel1");
}

JNIEXPORT jint JNICALL Java_com_Galbedex_GalbedexMethods_ZNFEXDestroy(JNIEnv *env, jobject obj)
{
	return 1;
}

JNIEXPORT jint JNICALL Java_com_Galbedex_GalbedexMethods_ZNFEXSetImage(JNIEnv *env, jobject obj, jintArray pixels, jint height, jint width)
{
	imgw = width;
	imgh = height;
	return 1;
}

/* leye is the eye on the image's left (points 16-23), reye the one on its right (24-31) */
JNIEXPORT jint JNICALL Java_com_Galbedex_GalbedexMethods_ZNSetFacePointX(JNIEnv *env, jobject obj, jint leye, jint reye, jint mouth)
{
	inx[0] = leye; inx[1] = reye; inx[2] = mouth;
	return 1;
}

JNIEXPORT jint JNICALL Java_com_Galbedex_GalbedexMethods_ZNSetFacePointY(JNIEnv *env, jobject obj, jint leye, jint reye, jint mouth)
{
	iny[0] = leye; iny[1] = reye; iny[2] = mouth;
	return 1;
}

JNIEXPORT jint JNICALL Java_com_Galbedex_GalbedexMethods_ZNFDPExtraction(JNIEnv *env, jobject obj)
{
	float mx = (inx[0] + inx[1]) / 2.0f, my = (iny[0] + iny[1]) / 2.0f;
	float ux = (inx[1] - inx[0]) / 2.0f, uy = (iny[1] - iny[0]) / 2.0f;
	float vx = inx[2] - mx, vy = iny[2] - my;
	for (int k = 0; k < 81; k++) {
		int x = (int) (mx + shape[k][0] * ux + shape[k][1] * vx + 0.5f);
		int y = (int) (my + shape[k][0] * uy + shape[k][1] * vy + 0.5f);
		fdpx[k] = x < 0 ? 0 : x >= imgw ? imgw - 1 : x;
		fdpy[k] = y < 0 ? 0 : y >= imgh ? imgh - 1 : y;
	}
	return 1;
}

JNIEXPORT jint JNICALL Java_com_Galbedex_GalbedexMethods_ZNGetFDPX(JNIEnv *env, jobject obj, jint k) { return fdpx[k]; }
JNIEXPORT jint JNICALL Java_com_Galbedex_GalbedexMethods_ZNGetFDPY(JNIEnv *env, jobject obj, jint k) { return fdpy[k]; }
