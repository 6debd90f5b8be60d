/*
 * Replacement for the expansion-file zip library: reads a zip file's entries from their local
 * headers, from the start of the file, and hands out a file descriptor on the file at a stored
 * (uncompressed) entry's data, with its offset and length.
 */
package com.android.vending.expansion.zipfile;

import android.content.res.AssetFileDescriptor;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.HashMap;
import java.util.Map;

public class ZipResourceFile {
    private static final int LOCAL_HEADER_SIGNATURE = 0x04034b50;
    private static final int LOCAL_HEADER_SIZE = 30;
    private static final int STORED = 0;

    private final File mFile;
    /** Entry name to {data offset, length}, for stored entries. */
    private final Map<String, long[]> mEntries = new HashMap<String, long[]>();

    public ZipResourceFile(String zipFileName) throws IOException {
        mFile = new File(zipFileName);
        try (RandomAccessFile zip = new RandomAccessFile(mFile, "r")) {
            byte[] header = new byte[LOCAL_HEADER_SIZE];
            long offset = 0;
            while (offset + LOCAL_HEADER_SIZE <= zip.length()) {
                zip.seek(offset);
                zip.readFully(header);
                if (readInt(header, 0) != LOCAL_HEADER_SIGNATURE) {
                    if (offset == 0) {
                        throw new IOException("Not a zip file: " + zipFileName);
                    }
                    break;
                }
                int method = readShort(header, 8);
                long compressedSize = readInt(header, 18) & 0xffffffffL;
                int nameLength = readShort(header, 26);
                int extraLength = readShort(header, 28);
                byte[] name = new byte[nameLength];
                zip.readFully(name);
                long dataOffset = offset + LOCAL_HEADER_SIZE + nameLength + extraLength;
                if (method == STORED) {
                    mEntries.put(new String(name, "UTF-8"), new long[] { dataOffset, compressedSize });
                }
                offset = dataOffset + compressedSize;
            }
        }
    }

    private static int readShort(byte[] b, int at) {
        return (b[at] & 0xff) | (b[at + 1] & 0xff) << 8;
    }

    private static int readInt(byte[] b, int at) {
        return readShort(b, at) | readShort(b, at + 2) << 16;
    }

    /** Null for a name that the file doesn't hold as a stored entry. */
    public AssetFileDescriptor getAssetFileDescriptor(String assetPath) {
        long[] entry = mEntries.get(assetPath);
        if (entry == null) {
            return null;
        }
        try {
            ParcelFileDescriptor pfd = ParcelFileDescriptor.open(mFile, ParcelFileDescriptor.MODE_READ_ONLY);
            return new AssetFileDescriptor(pfd, entry[0], entry[1]);
        } catch (IOException e) {
            return null;
        }
    }
}
