/*
 * Holds one vmag object's bytes and its index entry.
 */
package viva.vmag.android;

/**
 * vmag 中的一个对象: 索引项 {type, uid, offset, length} 及其数据
 */
public class ZineObject {
	byte[] mData;
	int type;
	int id;
	int offset;
	int length;

	/**
	 * The index needs at least four ints, in the order type, id, offset, length.
	 */
	public void setIndex(int[] index) {
		type = index[0];
		id = index[1];
		offset = index[2];
		length = index[3];
	}
}
