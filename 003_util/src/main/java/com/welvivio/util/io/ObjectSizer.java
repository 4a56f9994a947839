/*
 * Measures how many bytes Java serialization writes for an object by sending it to an output
 * stream that discards the data and only counts it. On IOException the trace is printed and 0 is
 * returned.
 */
package com.welvivio.util.io;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;

public class ObjectSizer {
	
	public static double GetObjectSize(Serializable object) {
		try {
			return new ObjectSizerStream().sizeIt(object);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return 0;
	}
	
	
	static class ObjectSizerStream extends OutputStream {
		private long _sz;
		private ObjectOutputStream _ois;
		
		ObjectSizerStream() throws IOException {
			_ois = new ObjectOutputStream(this);
		}
		
		public double sizeIt(Serializable object) throws IOException {
			_sz = 0;
			_ois.writeObject(object);
			return _sz;
		}
		
		public void write(int b) {
			_sz++;
		}
		
		public void write(byte[] b, int off, int len) throws IOException {
			_sz += len;
		}
	};

}
