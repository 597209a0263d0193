/*
 * Stand-in for the MD5 helper of the WeChat pay sample (net.sourceforge.simcpux), which is not
 * served from a public repository. A real MD5 digest.
 */
package net.sourceforge.simcpux;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5 {
    private MD5() {
    }

    /** 32 位小写十六进制的 MD5 摘要。 */
    public static String getMessageDigest(byte[] buffer) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(buffer);
            StringBuilder sb = new StringBuilder(d.length * 2);
            for (byte b : d) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            return null;
        }
    }
}
