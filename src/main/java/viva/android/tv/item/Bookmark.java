/*
 * Bookmark record for one article: article id, issue id, brand and magazine names, a date and a
 * name, set and read through plain accessors.
 */
package viva.android.tv.item;

/**
 * 书签: 期刊中的一篇文章
 */
public class Bookmark {
	private String articleid;
	private String vmagid;
	private String brandname;
	private String magname;
	private String date;
	private String name;

	public String getArticleid() {
		return articleid;
	}

	public void setArticleid(String articleid) {
		this.articleid = articleid;
	}

	public String getVmagid() {
		return vmagid;
	}

	public void setVmagid(String vmagid) {
		this.vmagid = vmagid;
	}

	public String getBrandname() {
		return brandname;
	}

	public void setBrandname(String brandname) {
		this.brandname = brandname;
	}

	/**
	 * magname has a setter but no getter, so it can be read only inside the class.
	 */
	public void setMagname(String magname) {
		this.magname = magname;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
