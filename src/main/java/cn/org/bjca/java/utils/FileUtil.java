/*
 * Encrypts and decrypts whole files with Triple DES in ECB mode with PKCS5 padding, and reads or
 * writes files as byte arrays. The two file methods build a DESede key from raw key bytes and wrap
 * both files in 128 KB buffered streams. They then hand the streams to a static loop that feeds
 * the cipher 8 KB at a time and ends with doFinal. Failures are logged through the inherited
 * logging methods and reported as false, null or nothing, rather than thrown, so callers must
 * check results.
 */
package cn.org.bjca.java.utils;

import cn.org.bjca.exception.DecryptDataException;
import cn.org.bjca.framework.SuperUtil;
import cn.org.bjca.utils.Base64Util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.ShortBufferException;
import javax.crypto.spec.DESedeKeySpec;

public class FileUtil extends SuperUtil {
	/**
     * constructor
	 *
     * @param applicationName
	 */
    public FileUtil(String applicationName) {
        super(applicationName);
	}


    /**
     * encrypt files (Triple DES ECB)
	 *
     * @param srcfile the file to be encrypted, the name of file including the path
	 *               (for example, c:/111/filea)
     * @param destfile encrypted file name, the name of file including the path
	 *               （ For example, c:/fileb）
     * @param key Encryption key, encryption key used to encrypt files
     * @param EncAlg not used, Triple DES is always used.
     * @param mode not used, ECB mode is always used.
     * @return boolean TRUE is successful, FALSE is failure
     */
    public boolean BJS_SymmEncFile(String srcfile, String destfile,
                                   byte[] key, long EncAlg, long mode){
        try {
            SecretKeyFactory keyfactory = SecretKeyFactory.getInstance("DESede");
            // DESedeKeySpec uses the first 24 bytes of key and throws if fewer are given, so a
            // short key lands in the catch block before any file is opened.
            DESedeKeySpec keyspec = new DESedeKeySpec(key);
            SecretKey deskey = keyfactory.generateSecret(keyspec);
            InputStream in = new FileInputStream(srcfile);
            // FileOutputStream creates or truncates destfile here, so a later failure can leave it
            // partly written.
            OutputStream out = new FileOutputStream(destfile);
            BufferedInputStream bufIn = new BufferedInputStream(in, 128*1024);
            BufferedOutputStream bufOut = new BufferedOutputStream(out, 128*1024);
            Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, deskey);
            doEncryptAndDecrypt(bufIn, bufOut, cipher);
            bufIn.close();
            // Closing the buffered output stream flushes its last buffered bytes, including the
            // final padded block, into the file.
            bufOut.close();
            in.close();
            out.close();
            return true;
        } catch (Exception e) {
            this.errorlog("Exception in using symmetric encryption to encrypt files!",e);
            this.debuglog("Exception in using symmetric encryption to encrypt files!");
            return false;
        }
    }



    /**
     * Description: decrypt files (Triple DES ECB)
     *
     * @param srcfile
     * @param destfile
     * @param key
     * @param EncAlg
     * @param mode
     * @return boolean success or failure
     * @throws DecryptDataException 异常
     */
    public boolean BJS_SymmDecFile(String srcfile, String destfile, byte[] key,
                                   long EncAlg, long mode) throws DecryptDataException {
        try {
            SecretKeyFactory keyfactory = SecretKeyFactory.getInstance("DESede");
            DESedeKeySpec keyspec = new DESedeKeySpec(key);
            SecretKey deskey = keyfactory.generateSecret(keyspec);
            Cipher cpher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
            // Key and cipher are prepared before either file is opened, so a bad key fails without
            // creating or truncating destfile.
            cpher.init(Cipher.DECRYPT_MODE, deskey);

            InputStream in = new FileInputStream(srcfile);
            OutputStream out = new FileOutputStream(destfile);
            BufferedInputStream bufIn = new BufferedInputStream(in, 128*1024);
            BufferedOutputStream bufOut = new BufferedOutputStream(out, 128*1024);
            // A wrong key or damaged source typically makes the final doFinal throw
            // BadPaddingException, caught below, after earlier chunks were already written.
            doEncryptAndDecrypt(bufIn, bufOut, cpher);
            bufIn.close();
            bufOut.close();
            in.close();
            out.close();
            return true;
        } catch (Exception e) {
            this.errorlog("Exception in using symmetric decryption to decrypt files!", e);
            this.debuglog("Exception in Using symmetric decryption to decrypt files!");
            return false;
        }
    }

    /**
     * Pushes the input through the cipher in 8192-byte chunks and writes the result to out,
     * neither flushing nor closing either stream. Example: a 20000-byte input gives two full reads
     * passed to update, then a 3616-byte read that ends the loop and goes to doFinal.
     */
    public static void doEncryptAndDecrypt(InputStream in, OutputStream out,
                                           Cipher cipher) throws IOException, IllegalBlockSizeException,
            BadPaddingException, ShortBufferException {
		/*
		 * number of bytes to be included when encrypting and decrypting at a
		 * time
		 */
        int blockSize = 1024 * 8;
        // outBytes is sized by getOutputSize for one full chunk, so update on a full chunk always
        // has enough room.
        int outputSize = cipher.getOutputSize(blockSize);
        /*
		 * The length of each encryption and decryption of bytes
		 */
        byte[] inBytes = new byte[blockSize];
        byte[] outBytes = new byte[outputSize];

        int inLength = 0;
        boolean more = true;
        while (more) {
            inLength = in.read(inBytes);
            // Only a read that fills the whole buffer counts as a full chunk; any shorter read,
            // including -1 at end of stream, stops the loop.
            if (inLength == blockSize) {
                // update may return fewer bytes than it consumed, because decryption can hold back
                // the last block for padding removal in doFinal.
                int outLength = cipher.update(inBytes, 0, blockSize, outBytes);
                out.write(outBytes, 0, outLength);
            } else {
                more = false;
            }
        }
        // inLength is -1 when the input was empty or ended exactly on a chunk boundary, so doFinal
        // runs with no new input; encryption then still yields one 8-byte padding block.
        if (inLength > 0) {
            outBytes = cipher.doFinal(inBytes, 0, inLength);
        } else {
            outBytes = cipher.doFinal();
        }
        // doFinal returns a new array holding exactly the remaining output, so the whole array is
        // written.
        out.write(outBytes);
    }


    /**
     * byte array read documents
     * @param file_path
     * @return
     */
    public byte[] readFile(java.lang.String file_path) {

        java.io.BufferedInputStream bins = null;

        byte[] bfile = null;

        java.lang.String path = file_path;

        try {
            bins = new java.io.BufferedInputStream(new java.io.FileInputStream(path), 1024);

            // The array size comes from available(); when it reports 0, as for an empty file,
            // nothing is allocated and null is returned.
            if (bins.available() > 0) {
                bfile = new byte[bins.available()];

                bins.read(bfile);
            }
            bins.close();
        } catch (IOException ie) {
            this.errorlog( "IOException in reading files !",ie);
            this.debuglog("IOException in reading files !");
            // Read failures also give null, so null does not distinguish an empty file from an
            // error.
            bfile = null;
        } finally {
            // The finally block closes again to cover early exits from the try; a close failure
            // also discards the data.
            try {
                if (bins != null) {
                    bins.close();
                }
            } catch (IOException e) {
                this.errorlog("IOException in closing read file IO stream,error",e);
                this.debuglog("IOException in closing read file IO stream,error");
                bfile = null;
            }
        }

        return bfile;
    }

    /**
     * Byte[] to write a file
     * @param bContent
     * @param filePath
     */
    public void writeFile(byte[] bContent, java.lang.String filePath) {

        java.io.BufferedOutputStream bouts = null;

        // Failures are logged and swallowed, so the caller cannot tell a failed write from a
        // successful one.
        try {
            bouts = new java.io.BufferedOutputStream(new java.io.FileOutputStream(filePath), 1024);
            bouts.write(bContent);
            bouts.close();
        } catch (IOException ie) {
            this.errorlog("IOException in writing files",ie);
            this.debuglog("IOException in writing files");
        } finally {
            try {
                if (bouts != null) {
                    bouts.close();
                }
            } catch (IOException e) {
                this.errorlog("IOException in closing writing file IO stream",e);
                this.debuglog("IOException in closing writing file IO stream");
            }
        }

    }


    public static void main(String[] arg) {
        try {
            FileUtil fileU = new FileUtil("");
            Base64Util base64Util = new Base64Util("");
            String keyStr = "REPLACE_WITH_BASE64_3DES_KEY"; // Base64 encoded key
            byte[] key = base64Util.BJS_DecodeBase64(keyStr);
            System.out.println(keyStr);
            System.out.println("加密开始。。。。。。。");
            fileU.BJS_SymmEncFile("f:/movie/007-大破量子危机.avi", "c:/111/1234", key, 0, 0);
            System.out.println("加密结束。。。。。。。");
            Date date = new Date();
            System.out.println(date.getMinutes());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
