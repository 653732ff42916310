/*
 * Base for objects whose bytes are a sequence of parameters. readParameters reads the object's
 * span from the reader, walks the parameters in order, looks each id up in the zine's entry index
 * and hands that entry and any content to the subclass's handlePara.
 */
package viva.vmag.android;

import viva.tools.android.VMagReader;

public abstract class ZineObjectComplex extends ZineObject
{
	public void readParameters(Zine mag)
	{
        VMagReader osp = mag.getVmagReader();
		byte[] data = osp.getBytes(offset,length);

		try {
			byte[] buffer = new byte[2];
			// each parameter: flag byte, 2-byte id, and for flag 2 a 2-byte size followed by the content
			for (int current = 0; current + 3 <= data.length;) {
				byte dummy= data[current];
				current = current + 1;
				System.arraycopy(data, current, buffer, 0, 2);
				current = current + 2;
				int id = Zine.getInt2(buffer);

				byte[] para = null;
				// Only flag 2 carries content; for other flags para stays null.
				if(dummy==2){
					if (current + 2 > data.length) {
						break;
					}
					System.arraycopy(data, current, buffer, 0, 2);
					current = current + 2;
					int size = Zine.getInt2(buffer);
					// A size running past the data ends parsing instead of copying beyond the
					// buffer; parameters already handled are kept.
					if (size < 0 || size > data.length - current) {
						break;
					}
					para = new byte[size];
					System.arraycopy(data, current, para, 0, size);
					current += size;	
				}

				int[] zineIndex = mag.getEntryIndex().get(id);
				// Any exception from the lookup or handlePara is caught below and ends the whole
				// loop.
				handlePara(mag, zineIndex, para);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	abstract void handlePara(Zine mag, int[] zineIndex, byte[] para);
}
