/*
 * Lazily turns the first three bytes of the object's data into a packed 0xRRGGBB color, then drops
 * the raw bytes.
 */
package viva.vmag.android;

public class ZineColor extends ZineObjectSimple {
	int colorR;
	int colorG;
	int colorB;
	/**
	 * -1 marks the color as not yet computed; a packed 24-bit value is never negative.
	 */
	int color = -1;

	private void set(int aRed, int aGreen, int aBlue) {
		if (aRed > 255)
			aRed = 255;
		if (aGreen > 255)
			aGreen = 255;
		if (aBlue > 255)
			aBlue = 255;
		colorR = aRed;
		colorG = aGreen;
		colorB = aBlue;
		color = aRed << 16 | aGreen << 8 | aBlue;
	}

	/**
	 * For example, bytes 0xFF, 0x80, 0x00 give 0xFF8000 = 16744448.
	 */
	public int getColor() {
		if (color == -1) {
			// bytes are unsigned color components
			set(mData[0] & 0xff, mData[1] & 0xff, mData[2] & 0xff);
			mData = null;
		}
		return color;
	}
}
