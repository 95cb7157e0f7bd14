package unnamed;

import org.bouncycastle.crypto.digests.MD5Digest;

/**
 * MD5-based crypt ("$1$") password hashing.
 */
public final class Md5Crypt {
    public static final byte[] alphabet;
    
    static {
        // alphabet for converting numbers to print representations
        alphabet = "./0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz".getBytes();
    }
    
    /**
     * Writes length characters, low 6 bits first. Example: value 65 with length 2 gives "//",
     * since 65 = 1*64 + 1 and index 1 is '/'.
     */
    private static void appendCrypt64(StringBuffer output, int value, int length) {
        while (--length >= 0) {
            output.append((char)alphabet[value & 0x3f]); // 6 bits of output
            value >>= 6;
        }
    }
    
    /**
     * Hashes password in the "$1$" crypt format. salt is expected as "$<anything>$<salt>..." and
     * its second "$"-separated token is used as the real salt. The result is "$1$" + salt + "$" +
     * 22 hash characters.
     */
    public static String md5Crypt(String password, String salt) {
        MD5Digest digest;
        MD5Digest altDigest;
        MD5Digest roundDigest;
        byte[] passwordBytes;
        byte[] saltBytes;
        int pwlen;
        byte[] finalResult;

        // split salt: the first token is skipped, the second one is the salt
        TokenEnumeration st = new TokenEnumeration(salt, "$");
        
        // Skips the first token. For "$1$abcd$xyz" that token is "1", so salt becomes "abcd". With
        // fewer than two tokens, nextToken throws NoSuchElementException.
        st.nextToken();
        salt = st.nextToken();
        
        
        // get bytes for strings
        passwordBytes = password.getBytes();
        saltBytes = salt.getBytes();
        
        /* Compute alternate MD5 sum with input SALT, password */
        digest = new MD5Digest();
        
        digest.update(passwordBytes, 0, passwordBytes.length);
        // The magic prefix sits between password and salt; moving it changes every hash.
        digest.update("$1$".getBytes(), 0, "$1$".getBytes().length); /* Salt prefix */
        digest.update(saltBytes, 0, saltBytes.length);
        
        /* Compute alternate MD5 sum with input PASSWORD */
        altDigest = new MD5Digest();
        altDigest.update(passwordBytes, 0, passwordBytes.length);
        altDigest.update(saltBytes, 0, saltBytes.length);
        altDigest.update(passwordBytes, 0, passwordBytes.length);
        
        // This buffer first holds the password+salt+password sum fed in below, and is then
        // replaced by the main digest.
        finalResult = new byte[altDigest.getDigestSize()];
        altDigest.doFinal(finalResult, 0);
        /* Add for any character in the key one byte of alternate sum */
        for (pwlen = passwordBytes.length; pwlen > 0; pwlen -= 16) {
            // Adds 16 bytes of the alternate sum per full 16 bytes of password, then the
            // remainder. Example: a 20-byte password adds 16 bytes, then 4.
            digest.update(finalResult, 0, pwlen > 16 ? 16 : pwlen);
        }
        
        /* Initialize the result buffer */
        byte[] initialResult = new byte[16];
        
        /* Compute additional alternate sums */
        for (pwlen = passwordBytes.length; pwlen != 0; pwlen >>>= 1) {
            // Walks the bits of the password length, low bit first. A 1 bit adds byte 0 of the
            // zero-filled array and a 0 bit adds the first password byte. An empty password adds
            // nothing.
            if ((pwlen & 1) == 1) {
                digest.update(initialResult, 0, 1);
            } else {
                digest.update(passwordBytes, 0, 1);
            }
        }
        // append to result string
        StringBuffer result = new StringBuffer();
        result.append("$1$");
        result.append(new String(saltBytes));
        result.append('$');
        
        /* Get result of above */
        finalResult = new byte[digest.getDigestSize()];
        digest.doFinal(finalResult, 0);
        // 1000 rounds. Odd i starts with the password and ends with the previous sum, even i the
        // reverse. Salt is left out when i is a multiple of 3, and the middle password when i is a
        // multiple of 7.
        for (int i = 0; i < 1000; i++) {
            roundDigest = new MD5Digest();
            
            // alternate sums depending on whether or not i is even or odd
            if ((i & 1) != 0) {
                roundDigest.update(passwordBytes, 0, passwordBytes.length);
            } else {
                roundDigest.update(finalResult, 0, finalResult.length);
            }
            
            // salt
            if (i % 3 != 0) {
                roundDigest.update(saltBytes, 0, saltBytes.length);
            }
            
            // password
            if (i % 7 != 0) {
                roundDigest.update(passwordBytes, 0, passwordBytes.length);
            }
            
            // alternate sums depending on whether or not i is even or odd
            if ((i & 1) != 0) {
                roundDigest.update(finalResult, 0, finalResult.length);
            } else {
                roundDigest.update(passwordBytes, 0, passwordBytes.length);
            }
            
            finalResult = new byte[roundDigest.getDigestSize()];
            roundDigest.doFinal(finalResult, 0); // insert bytes in finalResult
        }
        
        // assemble the 22 character hash
        int l =    ((finalResult[0] & 0x7f | finalResult[0] & 0x80) << 16) |
                        ((finalResult[6] & 0x7f | finalResult[6] & 0x80) <<  8) |
                         (finalResult[12] & 0x7f | finalResult[12] & 0x80);
                         
        // Masking with 0x7f and 0x80 together equals 0xff, turning each signed byte into 0..255.
        // Like l, m packs bytes 1, 7 and 13 into 24 bits, the first byte highest.
        int m =   ((finalResult[1] & 0x7f | finalResult[1] & 0x80) << 16) |
                    ((finalResult[7] & 0x7f | finalResult[7] & 0x80) << 8) |
                    (finalResult[13] & 0x7f | finalResult[13] & 0x80);
            
        int n =   ((finalResult[2] & 0x7f | finalResult[2] & 0x80) << 16) |
                         ((finalResult[8] & 0x7f | finalResult[8] & 0x80) << 8) |
                          (finalResult[14] & 0x7f | finalResult[14] & 0x80);
            
        int o =    ((finalResult[3] & 0x7f | finalResult[3] & 0x80) << 16) |
                         ((finalResult[9] & 0x7f | finalResult[9] & 0x80) << 8) |
                         (finalResult[15] & 0x7f | finalResult[15] & 0x80);
            
        int p = ((finalResult[4] & 0x7f | finalResult[4] & 0x80) << 16) |
                        ((finalResult[10] & 0x7f | finalResult[10] & 0x80) << 8) |
                        ((finalResult[5] & 0x7f | finalResult[5] & 0x80));
            
        // Byte 11 is the only one left over. Its 8 bits fill two 6-bit characters.
        int q =                   ((finalResult[11] & 0x7f | finalResult[11] & 0x80));
            
        // Five groups of four characters plus two give the 22 characters. The byte order (0,6,12),
        // (1,7,13)... must not change, or the output no longer matches other "$1$" hashes.
        appendCrypt64(result, l, 4);
        appendCrypt64(result, m, 4);
        appendCrypt64(result, n, 4);
        appendCrypt64(result, o, 4);
        appendCrypt64(result, p, 4);
        appendCrypt64(result, q, 2);
        
        return result.toString();
    }
}
