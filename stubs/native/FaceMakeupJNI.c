/*
 * FaceMakeupJNI_1.0: a plain stand-in for the device's native makeup engine, not the real engine.
 * It keeps the image, the 81 feature points and one product per (part, product), and renders by
 * blending each product's colour, at its intensity, over the region its points enclose.
 */
#include "engine.h"
#include <stdlib.h>
#include <string.h>
#include <math.h>

typedef struct { int used, ncol, col[8], howto, intensity; } Product;

static int w, h, *src, *dst, *tmp, fx[81], fy[81], ndisc, disc[256][3];
static unsigned char *mask;
static Product prod[3][4]; /* [part][product]; (0,3) is the concealer, kept as discs */

/* Mask helpers: a polygon built with add() and filled with fill(), ellipses, thick lines. */
static int np;
static float qx[64], qy[64];

static void add(int k, float dy) { qx[np] = fx[k]; qy[np] = fy[k] + dy; np++; }

static void fill(int v)
{
	for (int r = 0; r < h; r++) {
		float yc = r + 0.5f, xs[64], t;
		int m = 0;
		for (int i = 0, j = np - 1; i < np; j = i++)
			if ((qy[i] > yc) != (qy[j] > yc))
				xs[m++] = qx[j] + (yc - qy[j]) * (qx[i] - qx[j]) / (qy[i] - qy[j]);
		for (int i = 1; i < m; i++)
			for (int j = i; j > 0 && xs[j - 1] > xs[j]; j--) { t = xs[j]; xs[j] = xs[j - 1]; xs[j - 1] = t; }
		for (int k = 0; k + 1 < m; k += 2)
			for (int c = (int) ceilf(xs[k] - 0.5f); c + 0.5f < xs[k + 1] && c < w; c++)
				if (c >= 0) mask[r * w + c] = v;
	}
	np = 0;
}

static void ellipse(float cx, float cy, float rx, float ry)
{
	for (int y = (int) (cy - ry); y <= cy + ry; y++)
		for (int x = (int) (cx - rx); x <= cx + rx; x++)
			if (x >= 0 && y >= 0 && x < w && y < h
					&& (x - cx) * (x - cx) / (rx * rx) + (y - cy) * (y - cy) / (ry * ry) <= 1)
				mask[y * w + x] = 1;
}

static void line(float x0, float y0, float x1, float y1, float r)
{
	int n = (int) fmaxf(fabsf(x1 - x0), fabsf(y1 - y0)) + 1;
	for (int i = 0; i <= n; i++)
		ellipse(x0 + (x1 - x0) * i / n, y0 + (y1 - y0) * i / n, r, r);
}

static void polyline(const int *k, int n, float r)
{
	for (int i = 0; i + 1 < n; i++)
		line(fx[k[i]], fy[k[i]], fx[k[i + 1]], fy[k[i + 1]], r);
}

/* Marks the region of one product in the mask. e is the mean eye width. */
static void region(int part, int product, int howto)
{
	static const int lidA[] = {16, 17, 18, 19, 20}, lidB[] = {24, 25, 26, 27, 28};
	static const int lips[] = {39, 40, 41, 42, 43, 44, 45, 56, 57, 58, 59, 60, 39};
	float e = fmaxf(2, (abs(fx[16] - fx[20]) + abs(fx[28] - fx[24])) / 2);
	int i;
	if (part == 0 && product != 1) { /* foundation, powder: the face outline up to the brows */
		for (i = 61; i <= 75; i++) add(i, 0);
		for (i = 12; i >= 8; i--) add(i, 0);
		for (i = 0; i <= 4; i++) add(i, 0);
		fill(1);
		for (i = 16; i <= 23; i++) add(i, 0);
		fill(0);
		for (i = 24; i <= 31; i++) add(i, 0);
		fill(0);
		for (i = 0; i < 12; i++) add(lips[i], 0);
		fill(0);
	} else if (part == 0) { /* blusher: the cheeks, between the lower lids and the outline */
		float rx = e * (0.5f + 0.15f * howto), ry = e * 0.45f;
		ellipse((fx[22] + fx[63]) / 2.0f, (fy[22] + fy[63]) / 2.0f, rx, ry);
		ellipse((fx[30] + fx[73]) / 2.0f, (fy[30] + fy[73]) / 2.0f, rx, ry);
	} else if (part == 1 && product == 0) { /* eyeshadow: above the upper lids */
		float up = -e * (0.35f + 0.15f * howto);
		for (i = 16; i <= 20; i++) add(i, 0);
		for (i = 20; i >= 16; i--) add(i, up);
		fill(1);
		for (i = 24; i <= 28; i++) add(i, 0);
		for (i = 28; i >= 24; i--) add(i, up);
		fill(1);
	} else if (part == 1 && product == 1) { /* eyepencil: the brows, thicker with the pattern */
		for (i = 0; i < 8; i++) add(i, i > 0 && i < 4 ? -e * 0.08f * howto : 0);
		fill(1);
		for (i = 8; i < 16; i++) add(i, i > 8 && i < 12 ? -e * 0.08f * howto : 0);
		fill(1);
	} else if (part == 1 && product == 2) { /* eyeliner: along the upper lids */
		polyline(lidA, 5, fmaxf(1, e * (0.04f + 0.03f * howto)));
		polyline(lidB, 5, fmaxf(1, e * (0.04f + 0.03f * howto)));
	} else if (part == 1) { /* eyelashes: strokes out of the upper lids, longer with the choice */
		float len = e * (0.15f + 0.05f * howto);
		for (i = 0; i < 16; i++) {
			const int *lid = i < 8 ? lidA : lidB;
			int a = lid[i / 2 % 4], b = lid[i / 2 % 4 + 1];
			float t = i % 2 ? 0.75f : 0.25f, cx = (fx[lid[0]] + fx[lid[4]]) / 2.0f;
			float x = fx[a] + (fx[b] - fx[a]) * t, y = fy[a] + (fy[b] - fy[a]) * t;
			line(x, y, x + (x - cx) * len / e, y - len, 0.5f + 0.25f * howto);
		}
	} else if (product == 1) { /* lipliner: the lips' outline */
		polyline(lips, 13, fmaxf(1, abs(fx[39] - fx[45]) * 0.03f));
	} else { /* lipstick, lipgloss: inside the lips, not the gap between them */
		for (i = 0; i < 12; i++) add(lips[i], 0);
		fill(1);
		for (i = 45; i <= 50; i++) add(i, 0);
		add(39, 0);
		for (i = 51; i <= 55; i++) add(i, 0);
		fill(0);
	}
}

/* Blends the product over the mask. Several colours lie side by side on each side of the face,
 * from the inner edge of the region outwards. Eyelashes are black (the app sends them white). */
static void blend(const Product *p, int lash)
{
	int mid = (fx[18] + fx[26]) / 2, lo[2] = {w, w}, hi[2] = {0, 0};
	for (int i = 0; i < w * h; i++)
		if (mask[i]) {
			int s = i % w > mid, d = abs(i % w - mid);
			if (d < lo[s]) lo[s] = d;
			if (d > hi[s]) hi[s] = d;
		}
	float a = p->intensity / 100.0f;
	for (int i = 0; i < w * h; i++) {
		if (!mask[i]) continue;
		int s = i % w > mid, n = p->ncol * (abs(i % w - mid) - lo[s]) / (hi[s] - lo[s] + 1);
		int c = lash ? 0 : p->col[n], d = dst[i], o = 0xFF000000;
		for (int b = 0; b < 24; b += 8)
			o |= (int) (((d >> b) & 255) * (1 - a) + ((c >> b) & 255) * a + 0.5f) << b;
		dst[i] = o;
	}
}

static void render(void)
{
	static const int order[] = {0, 2, 1, 3};
	if (!src) return;
	memcpy(dst, src, sizeof(int) * w * h);
	for (int n = 0; n < ndisc; n++) { /* concealer: box average of a third of the radius */
		int cx = disc[n][0], cy = disc[n][1], r = disc[n][2], b = r / 3 > 1 ? r / 3 : 1;
		memcpy(tmp, dst, sizeof(int) * w * h);
		for (int y = cy - r; y <= cy + r; y++)
			for (int x = cx - r; x <= cx + r; x++) {
				if (x < 0 || y < 0 || x >= w || y >= h || (x - cx) * (x - cx) + (y - cy) * (y - cy) > r * r) continue;
				int s[3] = {0, 0, 0}, m = 0;
				for (int v = y - b; v <= y + b; v++)
					for (int u = x - b; u <= x + b; u++)
						if (u >= 0 && v >= 0 && u < w && v < h) {
							for (int k = 0; k < 3; k++) s[k] += (tmp[v * w + u] >> (8 * k)) & 255;
							m++;
						}
				dst[y * w + x] = 0xFF000000 | (s[2] / m) << 16 | (s[1] / m) << 8 | s[0] / m;
			}
	}
	for (int part = 0; part < 3; part++)
		for (int k = 0; k < 4; k++) {
			Product *p = &prod[part][order[k]];
			if (!p->used || (part == 0 && order[k] == 3)) continue;
			memset(mask, 0, w * h);
			region(part, order[k], p->howto);
			blend(p, part == 1 && order[k] == 3);
		}
}

static int set(JNIEnv *env, int part, int product, jintArray colors, int howto, int intensity, int count)
{
	if (part < 0 || part > 2 || product < 0 || product > 3) return 0;
	Product *p = &prod[part][product];
	p->used = 1;
	p->ncol = count > 8 ? 8 : count;
	(*env)->GetIntArrayRegion(env, colors, 0, p->ncol, p->col);
	p->howto = howto < 0 ? 0 : howto;
	p->intensity = intensity;
	return 1;
}

JNIEXPORT jint JNICALL Java_com_Galbedex_GalbedexMakeup_ZNMakeupInit(JNIEnv *env, jobject obj, jstring path)
{
	memset(prod, 0, sizeof prod);
	ndisc = 0;
	return has_file(env, path, "Foundation.znraw");
}

JNIEXPORT jint JNICALL Java_com_Galbedex_GalbedexMakeup_ZNMakeupSetData(JNIEnv *env, jobject obj)
{
	render();
	return 1;
}

JNIEXPORT jint JNICALL Java_com_Galbedex_GalbedexMakeup_ZNMakeupDestroy(JNIEnv *env, jobject obj)
{
	free(src); free(dst); free(tmp); free(mask);
	src = dst = tmp = NULL;
	mask = NULL;
	w = h = ndisc = 0;
	memset(prod, 0, sizeof prod);
	return 1;
}

JNIEXPORT jint JNICALL Java_com_Galbedex_GalbedexMakeup_ZNMakeupSetImage(JNIEnv *env, jobject obj, jintArray pixels, jint height, jint width)
{
	Java_com_Galbedex_GalbedexMakeup_ZNMakeupDestroy(env, obj);
	w = width;
	h = height;
	src = malloc(sizeof(int) * w * h);
	dst = malloc(sizeof(int) * w * h);
	tmp = malloc(sizeof(int) * w * h);
	mask = malloc(w * h);
	(*env)->GetIntArrayRegion(env, pixels, 0, w * h, src);
	render();
	return 1;
}

JNIEXPORT jint JNICALL Java_com_Galbedex_GalbedexMakeup_ZNMakeupSetfdp(JNIEnv *env, jobject obj, jintArray x, jintArray y)
{
	(*env)->GetIntArrayRegion(env, x, 0, 81, fx);
	(*env)->GetIntArrayRegion(env, y, 0, 81, fy);
	return 1;
}

JNIEXPORT jintArray JNICALL Java_com_Galbedex_GalbedexMakeup_ZNGetResultimage(JNIEnv *env, jobject obj)
{
	jintArray a = (*env)->NewIntArray(env, w * h);
	if (dst)
		(*env)->SetIntArrayRegion(env, a, 0, w * h, dst);
	return a;
}

JNIEXPORT jint JNICALL Java_com_Galbedex_GalbedexMakeup_ZNMakeupApply(JNIEnv *env, jobject obj, jint part, jint product,
		jintArray colors, jint howto, jint intensity, jint count)
{
	int r = set(env, part, product, colors, howto, intensity, count);
	render();
	return r;
}

JNIEXPORT jint JNICALL Java_com_Galbedex_GalbedexMakeup_ZNSetMakeupInfo(JNIEnv *env, jobject obj, jint part, jint product,
		jintArray colors, jint howto, jint intensity, jint count, jboolean draw)
{
	int r = set(env, part, product, colors, howto, intensity, count);
	if (draw)
		render();
	return r;
}

JNIEXPORT jint JNICALL Java_com_Galbedex_GalbedexMakeup_ZNMakeupRemove(JNIEnv *env, jobject obj, jint part, jint product)
{
	if (part < 0) {
		memset(prod, 0, sizeof prod);
		ndisc = 0;
	} else if (part < 3 && product >= 0 && product < 4) {
		prod[part][product].used = 0;
		if (part == 0 && product == 3)
			ndisc = 0;
	}
	render();
	return 1;
}

JNIEXPORT jint JNICALL Java_com_Galbedex_GalbedexMakeup_ZNMakeupConcealer(JNIEnv *env, jobject obj, jint x, jint y, jint size)
{
	if (ndisc < 256) {
		disc[ndisc][0] = x; disc[ndisc][1] = y; disc[ndisc][2] = size;
		ndisc++;
	}
	render();
	return 1;
}
