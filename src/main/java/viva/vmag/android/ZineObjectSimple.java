/*
 * Reads an object's bytes from the reader on first need and keeps them in mData.
 */
package viva.vmag.android;

import viva.tools.android.VMagReader;

public class ZineObjectSimple extends ZineObject {
   void readData(VMagReader vmagReader){
      if(mData==null)
         mData = vmagReader.getBytes(offset, length);
   }
}
