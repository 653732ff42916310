/*
 * Reads a vmag source from a local file, opening a fresh stream on every call. Ranged reads skip
 * to start and then loop until length bytes are in; getInputStream(start, length) copies the range
 * into a temporary file in 10240-byte chunks and hands back a stream over it. Failures are
 * swallowed and give null.
 */
package viva.tools.android;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileVMagReader implements VMagReader{
	
	File file;
	
	public FileVMagReader(File file) {
		this.file = file;
	}

	@Override
	public byte[] getBytes(int start, int length) {
		byte [] datas = null;
		// A null file, a negative start or a non-positive length returns null without opening the
		// file.
		if(file != null && start>=0 && length>0) {
			FileInputStream fis;
			try {
				fis = new FileInputStream(file);
				BufferedInputStream bis = new BufferedInputStream(fis);
				datas = this.getBytes(bis, start, length);
				fis.close();
				bis.close();
			} catch (IOException e) {
			}
		}
		
		return datas;
	}

	@Override
	public InputStream getInputStream() {
		InputStream fisStream = null;
		
		BufferedInputStream bis = null;
		if(file == null) return bis;
		try {
			fisStream = new FileInputStream(file);
			bis = new BufferedInputStream(fisStream);
		} catch (IOException e) {
		}
		
		return bis;
	}

	private byte[] getBytes(InputStream bis, int start, int length) {
		byte [] datas = null;
		long t = 0;
		long k = 0;
		try {
			if(start>0) {
				// skip may move fewer bytes than asked, so it repeats until start is reached.
				while (k>=0 && t<start) {
					k = bis.skip(start-t);
					t+=k;
				}
			}
			
			datas = this.readData(bis, length);
		
		} catch (IOException e) {
		}
		return datas;
	}

	@Override
	public InputStream getInputStream(int start, int length) {
		InputStream ins = null;
		if(file == null) return ins;
		
		File file2 = null;
		FileOutputStream fos = null;
		try {
			FileInputStream fis = new FileInputStream(file);
			// move to the requested offset before copying
			long skipped = 0;
			while(skipped < start) {
				long k = fis.skip(start - skipped);
				if(k <= 0) break;
				skipped += k;
			}
			file2 = File.createTempFile(String.valueOf(System.currentTimeMillis()), null);
			fos = new FileOutputStream(file2);
			byte[] buffer = null;
			if(length<=10240) {
				buffer = this.readData(fis, length);
				fos.write(buffer);
			}else{
				int tmpLength = 10240;
				// Chunks never pass length: for 25000 bytes the reads are 10240, 10240 and 4520.
				for(int j=0;j<length;j+=tmpLength) {
					buffer = this.readData(fis,Math.min(tmpLength, length-j));
					fos.write(buffer);
				}
			}
			fos.flush();
			fos.close();
			fis.close();
			ins = new FileInputStream(file2);
			// The open stream keeps the copy readable; the name goes now, so no copy is left.
			file2.delete();
		} catch (IOException e) {
		}
		return ins;
	}
	
	private byte[] readData(InputStream bis, int length) throws IOException{
		int t = 0;
		int k = 0;
		byte[] datas = new byte[length];
		// read may return fewer bytes than asked, so it loops; at end of stream read gives -1 and
		// the loop ends, leaving the unread places zero.
		while(k >= 0 && t < length){
			k = bis.read(datas, t, length-t);
			t += k;
		}
		return datas;
	}

}
