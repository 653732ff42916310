/*
 * Pairs a parsed Magazine record with its Zine so GetZineTask can return both from one background
 * step.
 */
package viva.android.tv.item;

import viva.vmag.android.Zine;

public class MagaZineObject {
	
	private Magazine magazine;
	
	private Zine zine;
	
	public Magazine getMagazine() {
		return magazine;
	}

	public void setMagazine(Magazine magazine) {
		this.magazine = magazine;
	}

	public Zine getZine() {
		return zine;
	}

	public void setZine(Zine zine) {
		this.zine = zine;
	}

}
