package cn.org.bjca.java.utils;

import cn.org.bjca.exception.Base64Exception;
import cn.org.bjca.exception.DecryptDataException;
import cn.org.bjca.exception.EncryptDataException;
import cn.org.bjca.framework.SuperUtil;
import cn.org.bjca.utils.Base64Util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * Every method builds a new key factory and cipher on each call, so an instance holds no cipher
 * state between calls. Failures inside each try block are logged and reported as null or false,
 * not thrown.
 */
public class CryptoUtil extends SuperUtil {
    public CryptoUtil(String applicationName) {
        super(applicationName);
    }

    /**
     * encrypt data,(symmetrical encryption algorithm des)
     * using the java algorithm to encrypt data
     *
     * @param ALGID          [in] not used, DES is always used
     * @param cryptoMode     not used, ECB mode is always used
     * @param key            [in] symmetric key: encryption key bytes used. (byte[])
     * @param iv             [in] not used in ECB mode. (byte[])
     * @param toBeEncryptedBlob [in] the data to be encrypted. (byte[])
     * @return outData the data after base64 encoding of encrypted data, or null on failure.
     * @throws Base64Exception
     * @throws EncryptDataException
     */
    public String encryptData_des_ecb(long ALGID, long cryptoMode, byte[] key, byte[] iv, byte[] toBeEncryptedBlob)
            throws Base64Exception, EncryptDataException {
        Base64Util base64Util = new Base64Util(applicationName);
        try {
            SecretKeyFactory keyfactory = SecretKeyFactory.getInstance("DES");
            // DESKeySpec uses only the first 8 bytes of key. A key shorter than 8 bytes throws
            // InvalidKeyException, which the catch below turns into null.
            DESKeySpec keyspec = new DESKeySpec(key);
            SecretKey deskey = keyfactory.generateSecret(keyspec);
            // PKCS5 padding always adds 1 to 8 bytes, so the output is the input rounded up to the
            // next multiple of 8. For example, 5 bytes become 8 and 8 bytes become 16.
            Cipher cpher = Cipher.getInstance("DES/ECB/PKCS5Padding");
            cpher.init(Cipher.ENCRYPT_MODE, deskey);
            byte[] data = cpher.doFinal(toBeEncryptedBlob);
            String outData = base64Util.BJS_EncodeBase64(data); // encrypted data after base64 encoding
            return outData;
        } catch (Exception e) {
            // The catch covers every Exception in the body, including a null blob or an encoding
            // error, so callers see null instead.
            this.errorlog("Exception in symmetric encryption ,des_ecb", e);
            this.debuglog("Exception in symmetric encryption ,des_ecb");
            return null;
        }
    }

    /**
     * encrypt stream,(symmetric encryption algorithm des)
     * using the java algorithm to encrypt data
     *
     * @param ALGID          [in] not used, DES is always used
     * @param cryptoMode     not used, ECB mode is always used
     * @param key            [in] symmetric key: encryption key bytes used. (byte[])
     * @param iv             [in] not used in ECB mode. (byte[])
     * @param inputStream    [in] the data to be encrypted. (InputStream)
     * @param outData        receives the encrypted data; both streams are closed on success. (OutputStream)
     * @return boolean 返回成功和失败
     * @throws Base64Exception 异常
     * @throws EncryptDataException 异常
     */
    public boolean encryptData_des_ecb(long ALGID, long cryptoMode, byte[] key,

                                       byte[] iv, InputStream inputStream,OutputStream outData)
    		throws Base64Exception,

            EncryptDataException {
    	try {
    		SecretKeyFactory keyfactory = SecretKeyFactory
    		.getInstance("DES");
		 DESKeySpec keyspec = new DESKeySpec(key);
    		SecretKey deskey = keyfactory.generateSecret(keyspec);
    		Cipher cpher = Cipher.getInstance("DES/ECB/PKCS5Padding");
    		cpher.init(Cipher.ENCRYPT_MODE, deskey);
    		// CipherInputStream encrypts as it reads from inputStream. The final padded block
    		// appears only after inputStream reports end of stream, so the loop must keep reading
    		// until -1.
    		CipherInputStream cis = new CipherInputStream(
    				inputStream, cpher);
    		// read may return fewer bytes than the 128 KiB buffer holds, so only len bytes are
    		// written each time.
    		int blockSize = 128*1024;
    		byte[] inBytes = new byte[blockSize];
    		while(true){
    			int len = cis.read(inBytes);
    			if(len==-1){
    				break;
    			}
    			outData.write(inBytes, 0, len);
    		}
    		// The streams are closed only on this success path. If an exception occurs they stay
    		// open and the caller must close them.
    		inputStream.close();
    		cis.close();
    		outData.close();
    		return true;
    	}catch(Exception e) {
		 this.errorlog(
		 "Exception in symmetric encryption ,des_ecb", e);
		 this.debuglog("Exception in symmetric encryption ,des_ecb");
		 return false;
    	}
    }
    /**
	 * decrypt data,(symmetric encryption algorithm des)
     *using the java algorithm to decrypt data
	 * @param ALGID          [in] not used, DES is always used
     * @param cryptoMode     not used, ECB mode is always used
     * @param key            [in] symmetric key: encryption key bytes used. (byte[])
     * @param iv             [in] not used in ECB mode. (byte[])
     * @param beDecryptedBlob [in] the Base64 encoded encrypted data. (String)
	 * @return the plaintext data after decryption(byte[]), or null on failure
     * @throws DecryptDataException 异常
     * @throws Base64Exception 异常
	 */
    public byte[] decryptData_des_ecb(long ALGID, long cryptoMode, byte[] key,
                                      byte[] iv, String beDecryptedBlob)
            throws DecryptDataException, Base64Exception {
        Base64Util base64Util = new Base64Util(applicationName);
        // Base64 decoding runs outside the try, so its exceptions reach the caller, while cipher
        // failures below become null.
        byte[] inDataByte = base64Util.BJS_DecodeBase64(beDecryptedBlob);
        try {
            SecretKeyFactory keyfactory = SecretKeyFactory.getInstance("DES");
            DESKeySpec keyspec = new DESKeySpec(key);
            SecretKey deskey = keyfactory.generateSecret(keyspec);
            Cipher cpher = Cipher.getInstance("DES/ECB/PKCS5Padding");
            cpher.init(Cipher.DECRYPT_MODE, deskey);
            // A wrong key or corrupted data usually fails the padding check here. Ciphertext whose
            // length is not a multiple of 8 fails with IllegalBlockSizeException. Both return
            // null.
            byte[] data = cpher.doFinal(inDataByte);// the plaintext data after decryption
            return data;
        } catch (Exception e) {
            this.errorlog("Exception in symmetric decryption,des_ecb", e);
            this.debuglog("Exception in symmetric decryption,des_ecb");
            return null;
        }
    }

    /**
     * encrypt data (symmetric encryption algorithm Triple DES CBC)
     * using the java algorithm to encrypt data
     *
     * @param ALGID not used, Triple DES CBC with PKCS5 padding is always used
     * @param key   [in] symmetric key: encryption key byte(byte[])
     * @param iv    [in] IV parameter bytes, must be 8 bytes(byte[])
     * @param inData Enter the information content(String)
     * @return the encryption result, the raw encrypted bytes, or null on failure
     * @throws Base64Exception 异常
     */
    public byte[] encryptData_3des_cbc(long ALGID, byte[] key, byte[] iv,
                                       String inData) throws Base64Exception {
        try {
            SecretKeyFactory keyfactory = SecretKeyFactory
                    .getInstance("DESede");// JAVA algorithm
            // DESedeKeySpec uses only the first 24 bytes of key. A shorter key throws
            // InvalidKeyException, which the catch turns into null.
            DESedeKeySpec keyspec = new DESedeKeySpec(key);
            SecretKey deskey = keyfactory.generateSecret(keyspec);
            Cipher cpher = Cipher.getInstance("DESede/CBC/PKCS5Padding");
            // CBC needs an 8-byte IV, and any other length fails at init. Decryption must be given
            // the same IV, or the result is wrong.
            IvParameterSpec ivPara = new IvParameterSpec(iv);
            cpher.init(Cipher.ENCRYPT_MODE, deskey, ivPara);
            // getBytes() uses the platform default charset, so the decrypted bytes must be decoded
            // with that same charset to get inData back. The result is raw ciphertext, but
            // decryptData_3des_cbc expects Base64, so callers must encode it first.
            byte[] data = cpher.doFinal(inData.getBytes());
            return data;
        } catch (Exception e) {
            this.errorlog("Exception in symmetric encryption,3des_cbc", e);
            this.debuglog("Exception in symmetric encryption,3des_cbc");
            return null;
        }
    }


    /**
     * the information decryption (symmetric decryption triple DES CBC algorithm)
     * using the java algorithm to decrypt data
     *
     * @param ALGID not used, Triple DES CBC with PKCS5 padding is always used
     * @param key   [in] symmetric key: encryption key byte(byte[])
     * @param iv    [in] IV parameter bytes, must be 8 bytes(byte[])
     * @param inData [in] this parameter is the Base64 encoded information(String)
     * @return the decrypted result, the plaintext data after decryption of byte[], or null on failure
     * @throws IOException 异常
     * @throws Base64Exception 异常
     */
    public byte[] decryptData_3des_cbc(long ALGID, byte[] key, byte[] iv,
                                       String inData) throws IOException, Base64Exception {
        Base64Util base64Util = new Base64Util(applicationName);
        // Decoding runs outside the try, so Base64 errors propagate while cipher errors below
        // return null.
        byte[] inDataByte = base64Util.BJS_DecodeBase64(inData);
        try {
            SecretKeyFactory keyfactory = SecretKeyFactory
                    .getInstance("DESede");
            DESedeKeySpec keyspec = new DESedeKeySpec(key);
            SecretKey deskey = keyfactory.generateSecret(keyspec);
            Cipher cpher = Cipher.getInstance("DESede/CBC/PKCS5Padding");
            IvParameterSpec ivpara = new IvParameterSpec(iv);
            cpher.init(Cipher.DECRYPT_MODE, deskey, ivpara);
            byte[] data = cpher.doFinal(inDataByte);
            return data;
        } catch (Exception e) {
            this.errorlog("Exception symmetric decryption,3des_cbc", e);
            this.debuglog("Exception symmetric decryption,3des_cbc");
        }
        // Reached only after the catch has logged a failure.
        return null;
    }

    /**
     * only triple DES ECB algorithm of encryption data (symmetric encryption algorithm)
     * using the java algorithm to encrypt data
     *
     * @param key 	[in] symmetric key: encryption key byte(byte[])
     * @param inData Enter the information content(byte[])
     * @return the encryption result, the ciphertext encoded using Base64(String), or null on failure
     * @throws Base64Exception 异常
     */
    public String encryptData_3des_ecb(byte[] key, byte[] inData) throws Base64Exception {
        Base64Util base64Util = new Base64Util(applicationName);
        try {
            SecretKeyFactory keyfactory = SecretKeyFactory
                    .getInstance("DESede");// JAVA algorithm
            // DESedeKeySpec needs at least 24 key bytes. Shorter keys fail here and make the
            // method return null.
            DESedeKeySpec keyspec = new DESedeKeySpec(key);
            SecretKey deskey = keyfactory.generateSecret(keyspec);
            Cipher cpher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
            cpher.init(Cipher.ENCRYPT_MODE, deskey);
            byte[] data = cpher.doFinal(inData);
            String outData = base64Util.BJS_EncodeBase64(data);// 加密后加密数据的base64编码数据
            return outData;
        } catch (Exception e) {
            this.errorlog("Exception in symmetric encryption,3des_ecb", e);
            this.debuglog("Exception in symmetric encryption,3des_ecb");
            return null;
        }
    }
    /**
     * Stream Encryption (only triple DES ECB algorithm of symmetric encryption algorithm)
     * using the java algorithm to encrypt data
     *
     * @param key 	[in] symmetric key: encryption key byte(byte[])
     * @param inputStream [in] the data to be encrypted(InputStream)
     * @param outData receives the encrypted data; both streams are closed on success(OutputStream)
     * @return whether the encryption is successful(boolean)
     *
     * @throws EncryptDataException 异常
     */
    public boolean encryptData_3des_ecb(byte[] key, InputStream inputStream,OutputStream outData) throws EncryptDataException {
    	try {
    		SecretKeyFactory keyfactory = SecretKeyFactory
    		.getInstance("DESede");// JAVA algorithm
    		DESedeKeySpec keyspec = new DESedeKeySpec(key);
    		SecretKey deskey = keyfactory.generateSecret(keyspec);
    		Cipher cpher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
    		cpher.init(Cipher.ENCRYPT_MODE, deskey);
    		// As in the DES stream variant, padding is added only once inputStream is exhausted,
    		// so the loop must read until -1.
    		CipherInputStream cis = new CipherInputStream(
    				inputStream, cpher);
    		int blockSize = 128*1024;
    		byte[] inBytes = new byte[blockSize];
    		while(true){
    			int len = cis.read(inBytes);
    			if(len==-1){
    				break;
    			}
    			outData.write(inBytes, 0, len);
    		}
    		// The streams are closed only when the copy completes. On an exception the caller
    		// still owns them.
    		inputStream.close();
    		cis.close();
    		outData.close();
    		return true;
    	}catch(Exception e) {
		 this.errorlog(
		 "Exception in symmetric encryption ,des_ecb", e);
		 this.debuglog("Exception in symmetric encryption ,des_ecb");
		 e.printStackTrace();
		 return false;
    	}
    }
    /**
     * Stream Decryption (only the algorithm of triple DES ECB symmetric encryption algorithm)
     * using the java algorithm to decrypt data
     *
     * @param key [in] symmetric key: encryption key byte(byte[])
     * @param inputStream [in] the encrypted data(InputStream)
     * @param outData receives the decrypted data; both streams are closed on success(OutputStream)
     * @return whether the decryption is successful(boolean)
     *
     * @throws IOException 异常
     */
    public boolean decryptData_3des_ecb(byte[] key, InputStream inputStream,OutputStream outData) throws IOException{
    	try {
    		SecretKeyFactory keyfactory = SecretKeyFactory
    		.getInstance("DESede");
    		DESedeKeySpec keyspec = new DESedeKeySpec(key);
    		SecretKey deskey = keyfactory.generateSecret(keyspec);
    		Cipher cpher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
    		// The same 24-byte key used for encryption is required. The padding is checked only
    		// when the cipher stream reaches the end of the input.
    		cpher.init(Cipher.DECRYPT_MODE, deskey);
    		CipherInputStream cis = new CipherInputStream(
    				inputStream, cpher);
    		int blockSize = 128*1024;
    		byte[] inBytes = new byte[blockSize];
    		while(true){
    			int len = cis.read(inBytes);
    			if(len==-1){
    				break;
    			}
    			outData.write(inBytes, 0, len);
    		}
    		inputStream.close();
    		cis.close();
    		outData.close();
    		return true;
    	}catch(Exception e) {
		 this.errorlog(
		 "Exception in symmetric decryption,3des_ecb", e);
		 this.debuglog("Exception in symmetric decryption,3des_ecb");
		 return false;
    	}
    }
    /**
     * data decryption Triple DES ECB (symmetric decryption algorithm)
     * using the java algorithm to decrypt data
     *
     * @param key [in] symmetric key: encryption key byte(byte[])
     * @param inData [in] this parameter is the Base64 encoded information (String)
     * @return the decrypted result, the plaintext data after decryption of byte[], or null on failure
     *
     * @throws IOException 异常
     * @throws Base64Exception base64异常
     */
    public byte[] decryptData_3des_ecb(byte[] key, String inData) throws IOException,Base64Exception{
        Base64Util base64Util = new Base64Util(applicationName);
        // Base64 errors propagate from here. Only failures inside the try below are turned into
        // null.
        byte[] inDataByte = base64Util.BJS_DecodeBase64(inData);
        try {
            SecretKeyFactory keyfactory = SecretKeyFactory
                    .getInstance("DESede");
            DESedeKeySpec keyspec = new DESedeKeySpec(key);
            SecretKey deskey = keyfactory.generateSecret(keyspec);
            Cipher cpher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
            cpher.init(Cipher.DECRYPT_MODE, deskey);
            byte[] data = cpher.doFinal(inDataByte);
            return data;
        } catch (Exception e) {
            this.errorlog("Exception in symmetric decryption,3des_ecb", e);
            this.debuglog("Exception in symmetric decryption,3des_ecb");
        }
        return null;
    }
    /**
     * Test main method
     *
     * @param arg 
     */
    public static void main(String[] arg) {
        String version = System.getProperty("java.version");
        System.out.println("java版本 == " + version);
        try{
        CryptoUtil cryU = new CryptoUtil("");
        NumberUtil numU = new NumberUtil("");
        // DESedeKeySpec needs at least 24 bytes, so 24 are requested.
        byte[] bytekey = numU.BJK_GenRandomBytes(24);
        Base64Util base64 = new Base64Util("");
        // The IV must be 8 bytes, the DESede block size. Here it is filled with the values 2 to 9.
        byte[] iv = new byte[8];
        for (int i = 0; i < 8; i++) {
            iv[i] = (byte) (i + 2);
        }
        
        
        byte[] enData = cryU.encryptData_3des_cbc(1, bytekey, iv, "hello");
        // The CBC encrypt method returns raw bytes, but the decrypt method expects Base64, so the
        // bytes are encoded in between.
        String enDataStr = base64.BJS_EncodeBase64(enData);
        
       
        
        byte[] outData = cryU.decryptData_3des_cbc(1, bytekey, iv, enDataStr);
        // new String uses the default charset, which matches the getBytes() call inside
        // encryptData_3des_cbc.
        String outDataStr = new String(outData);
        System.out.println(outDataStr);
        
    }catch(Exception e){
    }
    }

}
