/*
 * Reads a byte stream as tab-separated records, one per readLine call: tabs end a field, a newline
 * ends the record, carriage returns are dropped and fields are decoded as GBK. The read position
 * and fill length persist between calls, so each call resumes where the previous record stopped.
 */
package com.alritro.meap.api.sdk.util;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.LinkedList;
import java.util.List;

/**
 * 按制表符和换行符拆分输入流的读取器
 *
 */
public class SplitFileReader {

	InputStream fis = null;

	byte[] readBuffer = new byte[1024];

	int len;

	int pointer;

	/**
	 * Holds the field being built; ByteBuffer.put throws BufferOverflowException once a field
	 * passes 4096 bytes.
	 */
	ByteBuffer lineBuffer = ByteBuffer.allocate(4096);

	byte currentByte;

	public SplitFileReader(InputStream is) throws FileNotFoundException {
		fis = is;
	}

	public List<String> readLine() throws IOException {
		List<String> ret = new LinkedList<String>();
		// Refills only when the buffer is exhausted; when the stream ends, a partial field still
		// in lineBuffer is added before returning.
		while (pointer < len || readMore() != -1) {
			currentByte = readBuffer[pointer++];
			
			if (currentByte == '\t' || currentByte == '\n') {
				ret.add(new String(lineBuffer.array(), 0, lineBuffer.position(), "GBK"));
				((Buffer) lineBuffer).clear();
				if (currentByte == '\n') {
					break;
				}
				continue;
			} else if(currentByte == '\r') {
				continue;
			}
			lineBuffer.put(currentByte);
		}
		// At end of stream this returns an empty list, while a blank line returns one empty
		// string; a trailing tab before end of stream adds no empty field.
		if (lineBuffer.position() > 0) {
			ret.add(new String(lineBuffer.array(), 0, lineBuffer.position(), "GBK"));
			((Buffer) lineBuffer).clear();
		}
		return ret;
	}

	public void close() {
		readBuffer = null;
		lineBuffer = null;
		try {
			fis.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	private int readMore() throws IOException {
		len = fis.read(readBuffer);
		pointer = 0;
		return len;
	}
}
