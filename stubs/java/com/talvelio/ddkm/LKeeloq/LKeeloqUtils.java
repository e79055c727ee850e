package com.talvelio.ddkm.LKeeloq;

/**
 * Stand-in for the door SDK's KeeLoq helper (its native library is not available here): plain
 * Java KeeLoq block encryption (32-bit blocks, 528 rounds, 64-bit key taken from the first 8 key
 * bytes), each 4-byte block of the data enciphered and written to out as 8 upper-case hex
 * characters. Returns the number of characters written. Called member only.
 */
public class LKeeloqUtils {
    private static final int NLF = 0x3A5C742E;

    public static int encrypt(byte[] data, int len, byte[] key, byte[] out) {
        long k = 0;
        for (int i = 0; i < 8; i++) {
            k = (k << 8) | (i < key.length ? key[i] & 0xff : 0);
        }
        int n = 0;
        for (int off = 0; off < len; off += 4) {
            int block = 0;
            for (int i = 0; i < 4; i++) {
                block = (block << 8) | (off + i < len ? data[off + i] & 0xff : 0);
            }
            String hex = String.format("%08X", encryptBlock(block, k));
            for (int i = 0; i < hex.length(); i++) {
                out[n++] = (byte) hex.charAt(i);
            }
        }
        return n;
    }

    private static int encryptBlock(int block, long key) {
        int x = block;
        for (int r = 0; r < 528; r++) {
            int idx = (bit(x, 1)) | (bit(x, 9) << 1) | (bit(x, 20) << 2) | (bit(x, 26) << 3) | (bit(x, 31) << 4);
            int nlf = (NLF >>> idx) & 1;
            int keyBit = (int) ((key >>> (r & 63)) & 1);
            int b = bit(x, 0) ^ bit(x, 16) ^ nlf ^ keyBit;
            x = (x >>> 1) | (b << 31);
        }
        return x;
    }

    private static int bit(int x, int n) {
        return (x >>> n) & 1;
    }
}
