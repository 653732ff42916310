/*
 * Pairs a magazine ID with a path string, held as two plain fields with getters and setters.
 */
package viva.android.tv.item;

public class VmagItem {
	private String vmagid;
	private String vmagPath;

	public String getVmagid() {
		return vmagid;
	}

	public void setVmagid(String vmagid) {
		this.vmagid = vmagid;
	}

	public String getVmagPath() {
		return vmagPath;
	}

	public void setVmagPath(String vmagPath) {
		this.vmagPath = vmagPath;
	}

}
