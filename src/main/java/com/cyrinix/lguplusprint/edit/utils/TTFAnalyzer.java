/*
 * Walks a font file's table directory to the name table, then scans its records for the full name
 * (ID 4), falling back to the first non-empty family name (ID 1).
 */
package com.cyrinix.lguplusprint.edit.utils;

import java.io.RandomAccessFile;

/**
 * Reads the font name from a TrueType / OpenType file's "name" table (full name, else family).
 */
public class TTFAnalyzer {
	/** Returns null when the file is not a font or has no usable name. */
	public String getTtfFontName(String path) {
		try (RandomAccessFile f = new RandomAccessFile(path, "r")) {
			int version = f.readInt();
			// Any other leading four bytes mean the file is not a font this reader handles.
			if (version != 0x00010000 && version != 0x74727565 && version != 0x4F54544F)
				return null;
			int numTables = f.readUnsignedShort();
			// Skips searchRange, entrySelector and rangeShift to reach the 16-byte table records.
			f.skipBytes(6);
			for (int i = 0; i < numTables; i++) {
				int tag = f.readInt();
				f.skipBytes(4);
				// The offset is unsigned 32-bit, and masking keeps large offsets positive.
				long offset = f.readInt() & 0xffffffffL;
				f.skipBytes(4);
				if (tag == 0x6E616D65) // 'name'
					return readName(f, offset);
			}
		} catch (Exception e) {
			return null;
		}
		return null;
	}

	private String readName(RandomAccessFile f, long table) throws Exception {
		f.seek(table + 2);
		int count = f.readUnsignedShort();
		long strings = table + f.readUnsignedShort();
		String family = null;
		for (int i = 0; i < count; i++) {
			f.seek(table + 6 + i * 12);
			int platform = f.readUnsignedShort();
			f.skipBytes(4);
			int nameId = f.readUnsignedShort();
			int length = f.readUnsignedShort();
			int offset = f.readUnsignedShort();
			if (nameId != 1 && nameId != 4)
				continue;
			byte[] buf = new byte[length];
			f.seek(strings + offset);
			f.readFully(buf);
			// Platforms 0 and 3 store UTF-16BE; others are read as single-byte Latin-1.
			String name = (platform == 0 || platform == 3) ? new String(buf, "UTF-16BE") : new String(buf, "ISO-8859-1");
			if (nameId == 4 && name.length() > 0)
				return name;
			if (family == null && name.length() > 0)
				family = name;
		}
		return family;
	}
}
