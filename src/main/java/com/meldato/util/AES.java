/*
 * Encrypts and decrypts strings with AES in CBC mode without cipher padding. The decoded Base64
 * key serves as the AES key, and its first 16 bytes serve as the IV. Encrypt zero-fills the
 * plaintext to a block multiple and Decrypt drops zero bytes afterwards; both return null on any
 * exception despite declaring throws.
 */
package com.meldato.util;

import android.util.Base64;

import java.util.ArrayList;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AES {
    /**
     * AES 加密
     * 密钥为key解码后的全部字节
     * 偏移量 key解码后取前16字节
     * 加密数据 data，字符串转byte[]，长度不足分组大小的补0至分组大小，该方法不处理填充方式
     *
     * @param data 明文
     * @param key  base64串
     * @return base64串，失败返回null
     */
    public static String Encrypt(String data, String key) throws Exception {
        try {

            byte[] keyb = Base64.decode(key, Base64.DEFAULT);
            // Takes the first 16 decoded key bytes for the IV, matching the 16-byte AES block;
            // copyOf zero-extends a shorter key.
            byte[] passkey = Arrays.copyOf(keyb, 16);

            Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");

            int blockSize = cipher.getBlockSize();
            byte[] dataBytes = data.getBytes();
            int plaintextLength = dataBytes.length;
            // NoPadding accepts only whole blocks, so the length is rounded up: 20 bytes with
            // blockSize 16 gives 20 + (16 - 4) = 32, while 16 bytes stays 16.
            if (plaintextLength % blockSize != 0) {
                plaintextLength = plaintextLength + (blockSize - (plaintextLength % blockSize));
            }
            // A new array starts all zero, so the copied data is followed by the zero fill.
            byte[] plaintext = new byte[plaintextLength];
            System.arraycopy(dataBytes, 0, plaintext, 0, dataBytes.length);
            SecretKeySpec keyspec = new SecretKeySpec(keyb, "AES");
            IvParameterSpec ivspec = new IvParameterSpec(passkey);

            cipher.init(Cipher.ENCRYPT_MODE, keyspec, ivspec);
            byte[] encrypted = cipher.doFinal(plaintext);
            return Base64.encodeToString(encrypted, Base64.DEFAULT);

        } catch (Exception e) {
            // Bad Base64, a key length AES rejects, or any other failure prints the trace and
            // yields null.
            e.printStackTrace();
            return null;
        }
    }

    /**
     * aes 解密
     *
     * @param data 字符串base64编码过
     * @param key  秘钥base64编码过
     * @return 解密后的UTF-8字符串，失败返回null
     */
    public static String Decrypt(String data, String key) throws Exception {
        try {
            // The decoded ciphertext must be a multiple of 16 bytes, since NoPadding rejects
            // partial blocks.
            byte[] toBytedData = Base64.decode(data, Base64.DEFAULT);

            byte[] keyb = Base64.decode(key, Base64.DEFAULT);
            byte[] passkey = Arrays.copyOf(keyb, 16);

            Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");

            SecretKeySpec keyspec = new SecretKeySpec(keyb, "AES");
            IvParameterSpec ivspec = new IvParameterSpec(passkey);

            cipher.init(Cipher.DECRYPT_MODE, keyspec, ivspec);
            ArrayList<Byte> aList = new ArrayList<Byte>();
            byte[] decrypted = cipher.doFinal(toBytedData);
            // 去掉所有0字节（补位）
            for (int i = 0; i < decrypted.length; i++) {
                // Every zero byte is dropped, not only the trailing fill, so 41 00 42 00 comes
                // back as 41 42.
                if (decrypted[i] == 0) {
                    continue;
                }
                aList.add(decrypted[i]);
            }
            Object[] objArray = aList.toArray();
            byte[] bteArray = new byte[objArray.length];
            for (int i = 0; i < objArray.length; i++) {
                // Each boxed Byte round-trips through its decimal string, e.g. -61 to "-61" to
                // -61, so byte values are kept exactly.
                bteArray[i] = Byte.parseByte(objArray[i].toString());
            }
            return new String(bteArray, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
