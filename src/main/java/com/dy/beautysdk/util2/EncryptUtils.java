/*
 * Encrypts and decrypts byte arrays and files with DES and a fixed built-in key. create returns a
 * new instance, then initEncrypt and/or initDecrypt build the ciphers; both chain and leave their
 * cipher null if setup fails. Every operation checks its cipher first and returns null or false
 * when it is missing, so calling one before the matching init fails quietly. decryptFileToString
 * combines readFileBytes with decrypt.
 */
package com.dy.beautysdk.util2;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.Key;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.spec.SecretKeySpec;

/**
 * 加解密类
 */
public class EncryptUtils {
    private static final String TAG = "EncryptUtils";
    private Cipher encryptCipher = null;
    private Cipher decryptCipher = null;
    // DES key material; only the first 8 bytes are used
    private byte[] key = { (byte) 35, (byte) 122, (byte) 43, (byte) 118, (byte) 47, (byte) 30, (byte) 13,
            (byte) 7 };

    public static EncryptUtils create() {
        return new EncryptUtils();
    }

    public EncryptUtils initEncrypt() {
        try {
            Key kk = buildKey(key);
            // "DES" alone leaves the mode and padding to the provider's default, so the byte
            // format depends on that default.
            encryptCipher = Cipher.getInstance("DES");
            encryptCipher.init(Cipher.ENCRYPT_MODE, kk);
        } catch (Exception e) {
            encryptCipher = null;
        }
        return this;
    }

    public EncryptUtils initDecrypt() {
        try {
            Key kk = buildKey(key);
            decryptCipher = Cipher.getInstance("DES");
            decryptCipher.init(Cipher.DECRYPT_MODE, kk);
        } catch (Exception e) {
            decryptCipher = null;
        }
        return this;
    }

    /**
     * Copies at most 8 bytes into a zeroed array: a longer key is cut to 8, and a 5-byte key would
     * get 3 trailing zero bytes.
     */
    private static Key buildKey(byte[] key) throws Exception {
        byte[] keydata = new byte[8];
        for (int i = 0; i < key.length; i++) {
            if (i < keydata.length) {
                keydata[i] = key[i];
            }
        }
        return new SecretKeySpec(keydata, "DES");
    }

    /**
     * 对数据进行加密
     */
    public byte[] encrypt(byte[] data) {
        if (encryptCipher == null) {
            return null;
        }
        if (data == null) {
            return null;
        }
        try {
            return encryptCipher.doFinal(data);
        } catch (IllegalBlockSizeException e) {
            Log.e("Video_Lib", "" + e.toString());
        } catch (BadPaddingException e2) {
            Log.e("Video_Lib", "" + e2.toString());
        }
        return null;
    }

    /**
     * 对数据进行解密
     */
    public byte[] decrypt(byte[] data) {
        if (decryptCipher == null) {
            return null;
        }
        if (data == null) {
            return null;
        }
        try {
            return decryptCipher.doFinal(data);
        } catch (IllegalBlockSizeException e) {
            Log.e("Video_Lib", "" + e.toString());
        } catch (BadPaddingException e2) {
            Log.e("Video_Lib", "" + e2.toString());
        }
        return null;
    }

    /**
     * Returns false without touching the destination when there is no cipher or the source is
     * missing. Otherwise it deletes any existing destination file and streams the source through a
     * CipherInputStream in 1024-byte chunks.
     */
    public boolean encryptFile(String unencryptedFile, String encryptedFile) {
        if (encryptCipher == null) {
            return false;
        }
        if (!new File(unencryptedFile).exists()) {
            return false;
        }

        File fd = new File(encryptedFile);
        if (fd.exists() && fd.isFile()) {
            fd.delete();
        }

        byte[] readEncrypted = new byte[1024];
        boolean result = true;
        InputStream decryptedIS = null;
        OutputStream encryptedOS = null;
        InputStream encryptedIS = null;
        try {
            decryptedIS = new FileInputStream(unencryptedFile);
            encryptedOS = new FileOutputStream(encryptedFile);
            encryptedIS = new CipherInputStream(decryptedIS, encryptCipher);
            // CipherInputStream emits the final padded block before read returns -1.
            for (int len = 0; (len = encryptedIS.read(readEncrypted)) > 0; ) {
                encryptedOS.write(readEncrypted, 0, len);
            }
        } catch (IOException e) {
            result = false;
            Log.e(TAG, toString() + "");
        } finally {
            if (encryptedIS != null) {
                try {
                    encryptedIS.close();
                } catch (IOException e) {
                    Log.e("Video_Lib", "" + e.toString());
                }
            }
            if (decryptedIS != null) {
                try {
                    decryptedIS.close();
                } catch (IOException e) {
                    Log.e("Video_Lib", "" + e.toString());
                }
            }
            if (encryptedOS != null) {
                try {
                    encryptedOS.close();
                } catch (IOException e) {
                    Log.e("Video_Lib", "" + e.toString());

                }
            }
        }
        return result;
    }

    /**
     * Mirrors encryptFile, but decrypts on the write side: file bytes go into a CipherOutputStream
     * that wraps the destination.
     */
    public boolean decryptFile(String encryptedFile, String decryptedFile) {
        if (decryptCipher == null) {
            return false;
        }
        if (!new File(encryptedFile).exists()) {
            return false;
        }
        File fd = new File(decryptedFile);
        if (fd.exists() && fd.isFile()) {
            fd.delete();
        }

        byte[] readEncrypted = new byte[1024];
        boolean result = true;

        InputStream encryptedIS = null;
        OutputStream decryptOS = null;
        OutputStream cipherOS = null;

        try {
            encryptedIS = new FileInputStream(encryptedFile);
            decryptOS = new FileOutputStream(decryptedFile);
            // 解密
            cipherOS = new CipherOutputStream(decryptOS, decryptCipher);
            int cc = 0;
            // A zero-length read writes nothing and the loop continues until -1.
            while ((cc = encryptedIS.read(readEncrypted)) >= 0) {
                cipherOS.write(readEncrypted, 0, cc);
            }
        } catch (FileNotFoundException e) {
            result = false;
            Log.e(TAG, toString() + "");
        } catch (IOException ioe) {
            result = false;
            Log.e(TAG, toString() + "");
        } finally {
            // cipherOS must close before decryptOS: its close runs the cipher's final step and
            // writes the last decrypted block through to the file. A failure there marks the
            // result false.
            if (cipherOS != null) {
                try {
                    cipherOS.close();
                } catch (IOException e) {
                    result = false;
                    Log.e("Video_Lib", "" + e.toString());
                }
            }
            try {
                if (decryptOS != null) {
                    decryptOS.close();
                }
            } catch (IOException e1) {
                Log.e("Video_Lib", "" + e1.toString());
            }
            try {
                if (encryptedIS != null) {
                    encryptedIS.close();
                }
            } catch (IOException e) {
                Log.e("Video_Lib", "" + e.toString());
            }
        }

        return result;
    }

    /**
     * 解密文件并读取其内容
     *
     * @return 文件内容的字符串，失败时，为null
     */
    public String decryptFileToString(String encryptedFile) throws Exception {
        if (decryptCipher == null) {
            return null;
        }
        if (!new File(encryptedFile).exists()) {
            return null;
        }

        byte[] buf = readFileBytes(encryptedFile);
        buf = decrypt(buf);
        if (buf == null) {
            return null;
        }
        return new String(buf);
    }

    /**
     * Throws FileNotFoundException for a missing file rather than returning null. The output
     * buffer is presized to the file length and filled in 1024-byte reads. Read errors are logged
     * and rethrown, and both streams are closed in finally.
     */
    public static byte[] readFileBytes(String filename) throws IOException {
        File file = new File(filename);
        if (!file.exists()) {
            throw new FileNotFoundException(filename);
        }

        ByteArrayOutputStream bos = new ByteArrayOutputStream((int) file.length());
        BufferedInputStream in = null;
        byte[] retData;
        try {
            in = new BufferedInputStream(new FileInputStream(file));
            byte[] buffer = new byte[1024];
            int len = 0;
            while (-1 != (len = in.read(buffer, 0, buffer.length))) {
                bos.write(buffer, 0, len);
            }
            retData = bos.toByteArray();
        } catch (IOException ii) {
            Log.e("Video_Lib", "" + ii.toString());
            throw ii;
        } finally {
            if (in != null) {
                in.close();
            }
            bos.close();
        }
        return retData;
    }
}
