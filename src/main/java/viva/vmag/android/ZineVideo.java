/*
 * Read-only view of the id, offset and length that a video resource inherits.
 */
package viva.vmag.android;

/**
 * 视频热点的资源: 视频数据在文件中的位置
 */
public class ZineVideo extends ZineObjectSimple {
	public int getId() {
		return id;
	}

	public int getOffset() {
		return offset;
	}

	public int getLength() {
		return length;
	}
}
