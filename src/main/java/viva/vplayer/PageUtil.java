/*
 * Computes the geometry of a page-curl effect on a page of a given size: a straight fold line, the
 * page area before it, the rolled strip and the band beside the fold as Paths, plus a matrix, a
 * gradient shader and fading colours. setXY runs first and stores the fold angle and offset in
 * static fields that every path getter and the x and y helpers read. All of that state is static,
 * so every instance shares one fold, one Path object and one Matrix, and each path getter resets
 * that Path, replacing the previous result. getEndPath and getPath also rewrite the shared matrix
 * through rot.
 */
package viva.vplayer;

import android.graphics.Camera;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.Shader;
import android.util.FloatMath;

public class PageUtil {
	public final static String TAG = PageUtil.class.getName();

	LinearGradient shader;
	LinearGradient shader1;
	LinearGradient shader2;
	static Path path = new Path();

	static Path shadowPath = new Path();
	static float width;
	static float height;
	static Matrix matrix;
	static float rotdeg;
	static float sinth;
	static float costh;
	static Camera mCamera;
	static float pir;
	/**
	 * Curl radius in pixels; pir is half the circumference of that circle, 80·π ≈ 251.3.
	 */
	static float r = 80.0f;
	static float theta;
	/**
	 * theta, sinth, costh and d define the fold line as the points where x·sinth + y·costh = d.
	 */
	static float d;

	public PageUtil(float width, float height) {
		matrix = new Matrix();
		mCamera = new Camera();
		PageUtil.width = width;
		// The stored height is one pixel larger than the given one, here and in setWH.
		PageUtil.height = 1 + height;
		pir = (float) (r * Math.PI);
	}

	/**
	 * Changes only the size; pir and the current fold are kept, so setXY has to run again before
	 * the paths match the new size.
	 */
	public void setWH(float w, float h) {
		width = w;
		height = 1 + h;
	}

	public boolean setXY(float xc, float yc, float theta) {
		boolean curl = false;
		PageUtil.theta = theta;
		// rotdeg is the direction of the fold line's normal in degrees: a theta of π/2 gives 0,
		// and π/4 gives 45.
		rotdeg = 90 - (float) (180
				* PageUtil.theta
				/ Math.PI);
		float costh = FloatMath.cos(theta); // cosine theta
		float sinth = FloatMath.sin(theta);
		// ld equals (width−xc)²/sin²θ, so its root is the distance from the touch point to the
		// right edge along the normal; half of what exceeds pir becomes the offset. With width
		// 400, xc 0 and theta π/2 the root is 400 and d is (400 − 251.3)/2 ≈ 74.3; with xc 300 the
		// root 100 is below pir and d clamps to 0.
		float ld = sqr(width - xc) + sqr((width - xc) * costh / sinth);
		float d = (FloatMath.sqrt(ld) - pir) / 2;
		if (d < 0) {
			d = 0;
		}
		// (xa, ya) is the touch point moved d along the normal, and it starts the gradient.
		float xa = xc + d * sinth;
		float ya = yc + d * costh;
		// d becomes the line constant, so the fold passes through (xa, ya): xa·sinth + ya·costh
		// equals this sum.
		d = xc * sinth + d + yc * costh;
		// The statics must be set before x() is called below, because x and y read only the static
		// fields.
		PageUtil.costh = costh;
		PageUtil.sinth = sinth;
		PageUtil.d = d;
		float lh = height;
		float lw = width;
		float llx = x(0, 0);
		float llry = x(lh, 0);
		y(lw, 0);
		// If the fold meets the top or bottom edge at a negative x, false is returned and the
		// shader keeps its previous value, although the fold statics are already updated.
		if (llry < 0 || llx < 0) {
			return curl;
		}
		if (xa > lw) {
			xa = lw;
		}
		if (ya < 0) {
			ya = 0;
		}
		if (ya > lh) {
			ya = lh;
		}

		curl = true;
		// (xf, yf) lies pir further along the normal, clamped into the page, so the gradient spans
		// pir from the fold outward.
		float xf = xa + pir * sinth;
		float yf = ya + pir * costh;
		if (xf > lw)
			xf = lw;
		if (yf < 0)
			yf = 0;
		if (yf > lh)
			yf = lh;
		shader = new LinearGradient(xa, ya, xf, yf, -0x12000000, 0x00000000,
				Shader.TileMode.CLAMP);

		return curl;
	}

	/**
	 * Solves the fold equation for y at a given x, with the line moved deltad further along the
	 * normal; as costh nears zero the result grows without bound.
	 */
	private float y(float x, float deltad) {
		float sinth = PageUtil.sinth;
		float costh = PageUtil.costh;
		float d = PageUtil.d;
		return (d + deltad - x * sinth) / costh;
	}

	/**
	 * Solves the same equation for x at a given y; as sinth nears zero the result grows without
	 * bound.
	 */
	private float x(float y, float deltad) {
		float sinth = PageUtil.sinth;
		float costh = PageUtil.costh;
		float d = PageUtil.d;
		return (d + deltad - y * costh) / sinth;
	}

	/* The first path is the curled part of the page. */
	public Path getFirstPath() {
		// Walks the page corners from (0,0) and cuts the top, right and bottom edges where the
		// fold crosses them, giving the part of the page on the origin side of the fold.
		Path pth = path;
		float lh = height;
		float lw = width;
		float llx = x(0, 0);
		float llry = x(lh, 0);
		float lry = y(lw, 0);
		if (llry < 0 || llx < 0) {
			return null;
		} else {
			pth.reset();
			pth.moveTo(0, 0);
			if (llx < lw) {
				pth.lineTo(llx, 0);
			} else {
				pth.lineTo(lw, 0);
			}
			if (lry > 0 && lry < lh) {
				pth.lineTo(lw, lry);
			}
			// Compares the bottom crossing with lw; past the right edge the corner (lw, lh) is
			// used instead.
			if (llry < lw)
				pth.lineTo(llry, lh);
			else
				pth.lineTo(lw, lh);
			pth.lineTo(0, lh);
			pth.lineTo(0, 0);
			return pth;
		}
	}

	/* The second path is the rest of the page. */
	public Path getEndPath() {
		Path pth = path;
		Matrix m = matrix;
		float sinth = PageUtil.sinth;
		float costh = PageUtil.costh;
		float lh = height;
		float lw = width;
		double theta = PageUtil.theta;
		// Everything here uses the fold line moved pir further along the normal.
		float deltad = pir;
		pth.reset();

		// (dx, dy) is pir along the normal; rot below gets degx −1, so the matrix mirrors across
		// the shifted line through (llry, lh) and then moves back by this vector.
		float dx = pir * sinth;
		float dy = pir * costh;
		float llx = x(0, deltad);
		float llry = x(lh, deltad);
		float lry = y(lw, deltad);

		// A theta below π/2 means costh is positive and the region is built from the bottom edge,
		// otherwise from the top edge; null comes back when the shifted line misses that edge
		// inside the page.
		if (theta < Math.PI / 2) { // Low part of the page is curled.
			if (llry > lw){
				return null;
			}
			pth.moveTo(llry, lh);
			pth.lineTo(lw, lh);

			if (lry < 0) { // the right side of the page is curled.
				pth.lineTo(lw, 0);
				pth.lineTo(llx, 0);
			} else {
				pth.lineTo(lw, lry);
			}
			pth.lineTo(llry, lh);
		} else {
			if (llx > lw)
				return null;

			pth.moveTo(llx, 0);
			pth.lineTo(lw, 0);

			if (lry > lh) {
				pth.lineTo(lw, lh);
				pth.lineTo(llry, lh);
			} else { // The right hand side of the page is curled.
				pth.lineTo(lw, lry);
			}
			pth.lineTo(llx, 0);
		}

		// only the matrix is updated; the path itself is returned untransformed
		rot(m, llry, lh, -1, rotdeg, dx, dy);

		return pth;
	}

	public Path getEndShadowPath() {
		return shadowPath;
	}

	public Shader getShader1() {
		return shader1;
	}

	public Shader getShader() {

		return shader;
	}

	/**
	 * Builds the band between the fold line and the same line moved pir, clipped to the page; it
	 * returns null when the fold's bottom crossing (theta below π/2) or top crossing (otherwise)
	 * lies outside 0..lw.
	 */
	public Path getShadowPath() {

		Path pth = path;

		float lh = height;
		float lw = width;
		double theta = PageUtil.theta;
		float deltad = pir;

		float llx = x(0, 0);
		float llry = x(lh, 0);
		float lry = y(lw, 0);

		float llxs = x(0, deltad);
		float llrys = x(lh, deltad);
		float lrys = y(lw, deltad);
		pth.reset();

		if (theta < Math.PI / 2) {
			if (llry < 0 || llry > lw) {
				return null;
			}
			if (llx > 0 && llx < lw) {
				pth.moveTo(llx, 0);
				if (llxs < lw) {
					pth.lineTo(llxs, 0);
				} else {
					pth.lineTo(lw, 0);
					pth.lineTo(lw, lrys);
				}
				pth.lineTo(llrys, lh);
				pth.lineTo(llry, lh);
				pth.lineTo(llx, 0);
			} else {
				pth.moveTo(lw, lry);
				pth.lineTo(lw, lrys);
				pth.lineTo(llrys, lh);
				pth.lineTo(llry, lh);
				pth.lineTo(lw, lry);
			}
		} else if (llx < 0 || llx > lw)
			return null;
		else {
			pth.moveTo(llx, 0);
			pth.lineTo(llxs, 0);
			if (lrys > 0 && lrys < lh) {
				pth.lineTo(lw, lrys);
				if (lry > lh) {
					pth.lineTo(lw, lh);
					pth.lineTo(llry, lh);
				} else {
					pth.lineTo(lw, lry);
				}
			} else {
				pth.lineTo(llrys, lh);
				pth.lineTo(llry, lh);
			}
			pth.lineTo(llx, 0);

		}

		return pth;

	}

	/* Get the full path. */
	public Path getPath(int degrees, float density) {
		// At 180 degrees the result of getEndPath is returned instead, and density is ignored.
		if (degrees == 180) {
			return getEndPath();
		}

		Path pth = path;
		Matrix m = matrix;
		float sinth = PageUtil.sinth;
		float costh = PageUtil.costh;
		float lh = height;
		float lw = width;
		double theta = PageUtil.theta;
		float r = PageUtil.r;

		// deltad is the arc length rolled at this angle, and dl is the gap between that arc and
		// r·sin; 60 degrees gives deltad ≈ 83.8, r·sin ≈ 69.3 and dl ≈ 14.5, while 90 degrees
		// gives 125.7 and 45.7.
		float rd = (float) (Math.PI * degrees / 180);
		float deltad = r * rd;
		float dl = deltad - (FloatMath.sin(rd) * r);
		float dx = dl * sinth;
		float dy = dl * costh;

		float llx = x(0, deltad);
		float llry = x(lh, deltad);
		float lry = y(lw, deltad);
		// The strip is density pixels wide, from the line at deltad to the line at deltad +
		// density; the polygon logic matches getShadowPath.
		float llxs = x(0, deltad + density);
		float llrys = x(lh, deltad + density);
		float lrys = y(lw, deltad + density);
		pth.reset();
		if (theta < Math.PI / 2) {
			if ((llry < 0 || llry > lw))
				return null;

			if (llx > 0 && llx < lw) {
				pth.moveTo(llx, 0);
				if (llxs < lw) {
					pth.lineTo(llxs, 0);
				} else {
					pth.lineTo(lw, 0);
					pth.lineTo(lw, lrys);
				}
				pth.lineTo(llrys, lh);
				pth.lineTo(llry, lh);
				pth.lineTo(llx, 0);
			} else {
				pth.moveTo(lw, lry);
				pth.lineTo(lw, lrys);
				pth.lineTo(llrys, lh);
				pth.lineTo(llry, lh);
				pth.lineTo(lw, lry);
			}
		} else if (llx < 0 || llx > lw)
			return null;
		else {
			pth.moveTo(llx, 0);
			pth.lineTo(llxs, 0);
			if (lrys > 0 && lrys < lh) {
				pth.lineTo(lw, lrys);
				if (lry > lh) {
					pth.lineTo(lw, lh);
					pth.lineTo(llry, lh);
				} else {
					pth.lineTo(lw, lry);
				}
			} else {
				pth.lineTo(llrys, lh);
				pth.lineTo(llry, lh);
			}
			pth.lineTo(llx, 0);

		}
		 
		// Scaling by cos(rd) across the fold foreshortens the strip: 0.5 at 60 degrees, about 0 at
		// 90, and negative past 90, which mirrors it.
		rot(m, llry, lh, FloatMath.cos(rd), rotdeg, dx, dy);
		return pth;

	}

	/**
	 * Rotating by −degz turns the fold normal onto the x axis about the pivot, so scaling x by
	 * degx acts only across the fold; rotating back and translating by (−dx, −dy) completes it.
	 * The reset discards any earlier transform.
	 */
	public void rot(Matrix m, float llry, float lh, float degx, float degz,
			float dx, float dy) {
		m.reset();
		m.setRotate(-degz, llry, lh);
		m.postScale(degx, 1, llry, lh);
		m.postRotate(degz, llry, lh);
		m.postTranslate(-dx, -dy);
	}

	/*
	 * 渐变色算法
	 * 0≤i<90: alpha=200*i/90, rgb=50
	 * 90≤i<140: alpha=200, rgb=50+150*(i-90)/50
	 * 140≤i<180: alpha=200, rgb=200-100*(i-140)/40
	 * 其余: alpha=200, rgb=100
	 */
	public int getColor(int degrees) {
		// Examples: 45 gives alpha 100 and grey 50, 115 gives grey 125, 160 gives grey 150, and
		// 180 or more falls through to grey 100; the grey is continuous at 90 and 140.
		int alpha = 200;
		int r = 100;
		int g = 100;
		int b = 100;

		if (degrees < 90) {
			float rate = degrees / 90.0f;
			alpha = (int) (rate * alpha);
			b = 50;
			g = 50;
			r = 50;
		} else if (degrees < 140) {
			float rate = (degrees - 90.0f) / 50.0f;
			b = (int) (150 * rate + 50);
			g = b;
			r = b;
		} else if (degrees < 180) {
			b = (int) (200 - ((degrees - 140) / 40.0f) * 100);
			g = b;
			r = b;
		}
		return Color.argb(alpha, r, g, b);
	}

	/**
	 * Get shadow color, degrees ranges from 0 to 180.
	 * 
	 * @param degrees
	 * @return
	 */
	public int getShadowColor(int degrees) {
		int alpha = 100;
		int r = 235;
		int g = 235;
		int b = 235;
		// Alpha falls linearly from 100 at 0 degrees to 50 at 90 and 0 at 180, while the grey
		// stays 235.
		float rate = 1.0f - ((float) degrees / 180.0f);
		alpha = (int) (rate * alpha);
		return Color.argb(alpha, r, g, b);
	}

	private float sqr(float a) {
		return a * a;
	}

	public float getR() {
		return r;
	}

	/**
	 * Returns the shared matrix as last written by getEndPath or getPath.
	 */
	public Matrix getMatrix() {
		return matrix;
	}
}
