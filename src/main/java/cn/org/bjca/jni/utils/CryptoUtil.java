/*
 * Wraps a native symmetric-cipher engine (BjcaApiEngine) for one-shot and streamed encryption and
 * decryption of byte data and files. BJS_SymmEncrypt and BJS_SymmDecrypt each create, use and
 * destroy their own key handle, and carry ciphertext as Base64 text. The streaming methods share
 * the SymmKeyObj field instead. An Init call stores a native handle in it, any number of Updata
 * calls feed chunks through it, and the matching Final call emits the last bytes, destroys the
 * handle and resets the field to zero. BJS_SymmEncFile and BJS_SymmDecFile drive that
 * Init–Updata–Final sequence over a file in 1024-byte chunks.
 */
package cn.org.bjca.jni.utils;

import evtetro.BjcaApiEngine;

import cn.org.bjca.exception.Base64Exception;
import cn.org.bjca.exception.DecryptDataException;
import cn.org.bjca.exception.EncryptDataException;
import cn.org.bjca.framework.SuperUtil;
import cn.org.bjca.utils.Base64Util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class CryptoUtil extends SuperUtil{

	/**
	 * The name is passed to SuperUtil; the one-shot methods later pass the inherited
	 * applicationName on to each Base64Util they build.
	 */
	public CryptoUtil(String appname) {
		super(appname);
	}

	/**
	 * One-element array so the native call can write the created handle into it; slot 0 holds the
	 * active streaming handle, with 0 meaning none is open. Because it is per instance, one
	 * CryptoUtil can run only one streamed operation at a time.
	 */
	private long[] SymmKeyObj = new long[1];


	/**
	 * 
	 * <p>Functions: Symmetric encryption
	 * @param apiengine API engine
	 * @param ALGID encryption algorithm
	 * @param cryptoMode encryption mode;Value:GM_CRYPTO_ENCRYPT->encryption;GM_CRYPTO_DECRYPT->decryption
	 * @param key key
	 * @param keyLen key length
	 * @param iv initial value
	 * @param toBeEncryptedBlob data to be encrypted
	 * @return Base64 encoded encrypted data
	 * @throws Base64Exception
	 * @throws EncryptDataException 
	 */
	public String BJS_SymmEncrypt(BjcaApiEngine apiengine, long ALGID, long cryptoMode, 
			byte[] key, long keyLen,byte[] iv, byte[] toBeEncryptedBlob) throws Base64Exception, EncryptDataException {
		Base64Util base64Util = new Base64Util(applicationName);
		// This local array shadows the field, so a one-shot encryption never touches a stream that
		// is open on this instance.
		long[] SymmKeyObj = new long[1];
		String sdata = null;
		int execflag = 0;

		try{
			// The fourth argument is 1L here and in BJS_SymmEncryptInit, while the decrypt paths
			// pass 0L; cryptoMode is passed through unchanged.
			execflag = apiengine.BCA_CreateSymmKeyObj(SymmKeyObj, ALGID,
					1L, cryptoMode, key, keyLen, iv);
		}catch(Exception e){
			sdata = null;
			errorlog("Exception in dynamic link libraries,symmetric encryption,BCA_CreateSymmKeyObj!",e);
			debuglog("Exception in dynamic link libraries,symmetric encryption,BCA_CreateSymmKeyObj!");
			throw new EncryptDataException("Exception in dynamic link libraries,symmetric encryption,BCA_CreateSymmKeyObj!");
		}

		// The engine reports success as 0; any other status aborts here, before the handle is
		// used.
		if (execflag != 0){
			sdata = null;
			errorlog("Failed to encrypt by symmetric,BCA_CreateSymmKeyObj");
			debuglog("Failed to encrypt by symmetric,BCA_CreateSymmKeyObj");
			throw new EncryptDataException("Failed to encrypt by symmetric,BCA_CreateSymmKeyObj");
		}

		// Output is sized at input length plus 24 bytes, e.g. 100 plaintext bytes get a 124-byte
		// buffer; the engine reports the real ciphertext length in outDataLen.
		byte[] outData = new byte[toBeEncryptedBlob.length+24];
		long[] outDataLen = new long[1];
		try{
			execflag = apiengine.BCA_SymmEncrypt(SymmKeyObj[0], 
					toBeEncryptedBlob, toBeEncryptedBlob.length, outData, outDataLen);
		}catch(Exception e){
			errorlog("Exception in dynamic link libraries,symmetric encryption,BCA_SymmEncrypt!",e);
			debuglog("Exception in dynamic link libraries,symmetric encryption,BCA_SymmEncrypt!");
			throw new EncryptDataException("Exception in dynamic link libraries,symmetric encryption,BCA_SymmEncrypt!");
		}finally{
			// Runs whether encryption succeeds, fails or throws, so the handle created above is
			// released before the status is checked.
			apiengine.BCA_DestroySymmKeyObj(SymmKeyObj[0]);
		}

		if (execflag != 0){
			sdata = null;
			errorlog("Failed to encrypt by symmetric,BCA_SymmEncrypt");
			debuglog("Failed to encrypt by symmetric,BCA_SymmEncrypt");
			throw new EncryptDataException("Failed to encrypt by symmetric,BCA_SymmEncrypt");
		}else{

			// Only the first outDataLen bytes are encoded; the rest of the oversized buffer is
			// ignored.
			int dataLen = (int) outDataLen[0];
			sdata = base64Util.BJS_EncodeBase64(outData, dataLen);
		}

		return sdata;
	}
	/**
	 * 
	 * <p>Functions:Symmetric encryption initialization
	 * @param apiengine  API engine
	 * @param ALGID  encryption algorithm
	 * @param cryptoMode encryption mode
	 * @param key key
	 * @param keylen key length
	 * @param iv  initial value
	 * @throws EncryptDataException 
	 */
	public void BJS_SymmEncryptInit(BjcaApiEngine apiengine, long ALGID, long cryptoMode, 
			byte[] key, int keylen, byte[] iv) throws EncryptDataException {
		// Stores the new handle in the shared SymmKeyObj field, where BJS_SymmEncryptUpdata and
		// BJS_SymmEncryptFinal read it; this must succeed before either is called, since both
		// reject a zero handle.
		int rv = 0; 
		try{
		rv = apiengine.BCA_CreateSymmKeyObj(SymmKeyObj, 
				ALGID, 1L, cryptoMode, 
				key, keylen, iv);
		}catch(Exception see){
			errorlog("Exception in symmetric encryption,BJS_SymmEncryptInit!",see);
			debuglog("Exception in symmetric encryption,BJS_SymmEncryptInit!");
			throw new EncryptDataException("Exception symmetric encryption,BJS_SymmEncryptInit!");
		}

			if (rv!=0){
				errorlog("Failed to encrypt,BJS_SymmEncryptInit!");
				debuglog("Failed to encrypt,BJS_SymmEncryptInit!");
				throw new EncryptDataException("Failed to encrypt,BJS_SymmEncryptInit!");
			}
	}
	/**
	 * 
	 * <p>Functions:Symmetric encryption update
	 * @param apiengine  API engine
	 * @param indata  To be encrypted data
	 * @param len  data length
	 * @return encrypted data
	 * @throws EncryptDataException 
	 */
	public byte[] BJS_SymmEncryptUpdata(BjcaApiEngine apiengine, byte[] indata, int len) throws EncryptDataException {
		
		int rv = 0;
		// Room for the chunk plus 64 bytes, e.g. a 1024-byte chunk gets 1088; outlen receives the
		// count the engine actually wrote.
		byte[] outdata = new byte[len+64];
		long[] outlen = new long[1];
		
		// A zero handle means Init was never called or a Final has already destroyed the handle.
		if (SymmKeyObj[0] ==0){
			errorlog("Failed to initialize,BJS_SymmEncryptUpdata");
			debuglog("Failed to initialize,BJS_SymmEncryptUpdata");
			throw new EncryptDataException("Failed to initialize,BJS_SymmEncryptUpdata");
		}

		try{
			rv = apiengine.BCA_SymmEncryptUpdate(SymmKeyObj[0], 
					indata, len, outdata, outlen);
		}catch(Exception see){
			errorlog("Exception in dynamic link libraries,BJS_SymmEncryptUpdata",see);
			debuglog("Exception in dynamic link libraries,BJS_SymmEncryptUpdata");
			throw new EncryptDataException("Exception in dynamic link libraries,BJS_SymmEncryptUpdata");
		}
		
		if(rv == 0)
		{
			// Copies only the outlen bytes written, so callers get an exact-length array that may
			// be empty.
			byte[] sdata = new byte[(int) outlen[0]];
			System.arraycopy(outdata, 0, sdata, 0, sdata.length);
			return sdata;
		}else
		{
			errorlog("Failed to encrypt,BJS_SymmEncryptUpdata");
			debuglog("Failed to encrypt,BJS_SymmEncryptUpdata");
			throw new EncryptDataException("Failed to encrypt,BJS_SymmEncryptUpdata");
		}

	}
	/**
	 * 
	 * <p>Functions:Symmetric encryption finish,write the encrypted data and release resources
	 * @param apiengine API engine
	 * @return remaining encrypted data
	 * @throws EncryptDataException 
	 */
	public byte[] BJS_SymmEncryptFinal(BjcaApiEngine apiengine) throws EncryptDataException {
		// Final output gets a fixed 64-byte buffer, regardless of how much data was streamed.
		byte[] outdata = new byte[64];
		long[] outlen = new long[1];

		if (SymmKeyObj[0] ==0){
			errorlog("Failed to initialize,BJS_SymmEncryptFinal");
			debuglog("Failed to initialize,BJS_SymmEncryptFinal");
			throw new EncryptDataException("Failed to initialize,BJS_SymmEncryptFinal");
		}
		
		int rv = 0;
		try{
			rv = apiengine.BCA_SymmEncryptFinal(SymmKeyObj[0], 
					outdata, outlen);
		}catch(Exception see){
			errorlog("Exception in dynamic link libraries,BJS_SymmEncryptFinal",see);
			debuglog("Exception in dynamic link libraries,BJS_SymmEncryptFinal");
			throw new EncryptDataException("Exception in dynamic link libraries,BJS_SymmEncryptFinal");	
		}finally{
			apiengine.BCA_DestroySymmKeyObj(SymmKeyObj[0]);
			SymmKeyObj[0] = 0;
		}

		if(rv == 0)
		{
			byte[] sdata = new byte[(int) outlen[0]];
			System.arraycopy(outdata, 0, sdata, 0, sdata.length);
			return sdata;
		}else
		{
			errorlog("Failed to encrypt,BCA_SymmEncryptFinal");
			debuglog("Failed to encrypt,BCA_SymmEncryptFinal");
			throw new EncryptDataException("Failed to encrypt,BCA_SymmEncryptFinal");
		}

	}
	/**
	 * 
	 * <p>Functions: Encrypt files
	 * @param apiengine API engine
	 * @param srcfile source file path
	 * @param destfile encrypted destination document
	 * @param key encryption key
	 * @param EncAlg encryption algorithm
	 * @param mode encryption mode
	 * @return Encryption result
	 * @throws EncryptDataException 
	 */
	public boolean BJS_SymmEncFile(BjcaApiEngine apiengine, String srcfile, String destfile, 
			byte[] key, long EncAlg, long mode) throws EncryptDataException {

		FileInputStream fis = null;
		FileOutputStream fos = null;
		try{
			File fin =  new File(srcfile);
			fis = new FileInputStream(fin);//获得读取文件对象
			fos = new FileOutputStream(destfile);//获得写入文件对象
			long filelen = fin.length();
			// Fixed 8-byte IV holding bytes 2, 3, … 9 (i+2 for i = 0..7); the decrypt-file method
			// builds the same bytes, so files encrypted here are read back with a matching IV.
			byte[] iv = new byte[8];
			for(int i = 0; i < 8; i++)
			{
				iv[i] = (byte)(i + 2);
			}

			BJS_SymmEncryptInit(apiengine, EncAlg, mode, key, key.length, iv);
			
			// The loop runs count+1 times: a 2500-byte file gives count 2 and reads of 1024, 1024
			// and 452 bytes; a 2048-byte file gets a third read of -1, which breaks out.
			long count = filelen/1024;
			byte[] inbuf = new byte[1024];
			byte[] outbuf = null;
			for(int i = 0; i <= count; i++)
			{
				int rlen = fis.read(inbuf);
				if (rlen < 0) {
					break;
				}
				outbuf = BJS_SymmEncryptUpdata(apiengine, inbuf, rlen);
				fos.write(outbuf);
			}
			// Writes the bytes the engine held back until Final; this call also destroys the
			// handle and zeroes SymmKeyObj.
			outbuf = BJS_SymmEncryptFinal(apiengine);
			fos.write(outbuf);
			fos.close();
			fis.close();
		}
		catch(IOException ioe)
		{
			// Only I/O failures are converted here; an EncryptDataException from Init, Updata or
			// Final passes straight out after the finally block runs.
			errorlog("Failed to encrypt,BJS_SymmEncFile",ioe);
			debuglog("Failed to encrypt,BJS_SymmEncFile");
			throw new EncryptDataException("Failed to encrypt,BJS_SymmEncFile");
		}finally{
			// The handle is still non-zero only if Final was not reached, e.g. after an I/O error
			// or a failed Updata, so this releases it on those paths.
			if (SymmKeyObj[0] != 0) {
				apiengine.BCA_DestroySymmKeyObj(SymmKeyObj[0]);
				SymmKeyObj[0] = 0;
			}
			// On success the streams were already closed above; closing them again has no effect,
			// and here it covers the early-exit paths.
			try {
				if (fos != null) {
					fos.close();
				}
				if (fis != null) {
					fis.close();
				}
			} catch (IOException e) {
				errorlog("Failed to close io",e);
				debuglog("Failed to close io");
			}
		}
		return true;

	}
	/**
	 * 
	 * <p>Functions: Symmetric decryption
	 * @param apiengine API engine
	 * @param ALGID decryption algorithm
	 * @param cryptoMode  decryption mode; Value:GM_CRYPTO_ENCRYPT->encryption;GM_CRYPTO_DECRYPT->decryption
	 * @param key key
	 * @param keyLen key length
	 * @param iv initial value
	 * @param beDecryptedBlob data to be decrypted
	 * @return byte array after decrypted
	 * @throws DecryptDataException 
	 * @throws Base64Exception 
	 */
	public byte[] BJS_SymmDecrypt(BjcaApiEngine apiengine, long ALGID, long cryptoMode,
			byte[] key, long keyLen, byte[] iv,  String beDecryptedBlob) throws DecryptDataException, Base64Exception{
		// Reverses BJS_SymmEncrypt: decode the Base64 text, run the engine with a temporary local
		// handle, and return the exact plaintext bytes.
		Base64Util base64Util = new Base64Util(applicationName);
		byte[] sdata = null;
		long SymmKeyObj[] = new long[1];
		int execflag = 0;
		try{
			// The handle is created with 0L in the fourth argument, where the encrypt paths pass
			// 1L.
			execflag = apiengine.BCA_CreateSymmKeyObj(SymmKeyObj, 
					ALGID, 0L, 
					cryptoMode, key, keyLen, iv);
		}catch(Exception e){
			errorlog("Exception in dynamic link libraries,BJS_SymmDecrypt",e);
			debuglog("Exception in dynamic link libraries,BJS_SymmDecrypt");
			throw new DecryptDataException("Exception in dynamic link libraries,BJS_SymmDecrypt");
		}

		if (execflag!= 0){
			errorlog("Failed to initialize,BCA_CreateSymmKeyObj");
			debuglog("Failed to initialize,BCA_CreateSymmKeyObj");
			throw new DecryptDataException("Failed to initialize,BCA_CreateSymmKeyObj");
		}

		// The cipher input is the decoded bytes, not the text.
		byte[] beDecryptBuf = base64Util.BJS_DecodeBase64(beDecryptedBlob);
		// Sized by the Base64 text length, which is about 4/3 of the decoded length: 24 cipher
		// bytes arrive as 32 characters and get a 32-byte output buffer.
		byte[] outData = new byte[beDecryptedBlob.length()];
		long[] outDataLen = new long[1];
		try{
			execflag = apiengine.BCA_SymmDecrypt(SymmKeyObj[0], 
					beDecryptBuf, beDecryptBuf.length, outData, outDataLen);  	
		}catch(Exception e){
			errorlog("Exception in dynamic link libraries,BCA_SymmDecrypt",e);
			debuglog("Exception in dynamic link libraries,BCA_SymmDecrypt");
			throw new DecryptDataException("Exception in dynamic link libraries,BCA_SymmDecrypt");
		}finally{
			try {
				// Destruction errors are logged and swallowed, so they cannot replace the decrypt
				// result or an exception already in flight.
				apiengine.BCA_DestroySymmKeyObj(SymmKeyObj[0]);
			}catch (Exception e) {
				errorlog("Exception in BJS_SymmDecrypt",e);
				debuglog("Exception in BJS_SymmDecrypt");
			}
		}

		if (execflag!= 0){
			errorlog("Failed to decrypt,BCA_SymmDecrypt");
			debuglog("Failed to decrypt,BCA_SymmDecrypt");
			throw new DecryptDataException("Failed to decrypt,BCA_SymmDecrypt");

		}else{
			// Trims the buffer to the length the engine reported.
			sdata = new byte[(int) outDataLen[0]];
			System.arraycopy(outData, 0, sdata, 0, (int) outDataLen[0]);
		}
		return sdata;
	}
	
	/**
	 * Decryption counterpart of BJS_SymmEncryptInit: stores a handle created with 0L in the shared
	 * SymmKeyObj field for BJS_SymmDecryptUpdata and BJS_SymmDecryptFinal.
	 */
	public void BJS_SymmDecryptInit(BjcaApiEngine apiengine, long ALGID,
			long cryptoMode, byte[] key, int keylen, byte[] iv) throws DecryptDataException { 
			int rv = 0;
			try{
			rv = apiengine.BCA_CreateSymmKeyObj(SymmKeyObj, ALGID,
					0L, cryptoMode, key,
					keylen, iv);
			}catch(Exception see){
				errorlog("Exception in dynamic link libraries,,BCA_CreateSymmKeyObj",see);
				debuglog("Exception in dynamic link libraries,,BCA_CreateSymmKeyObj");
				throw new DecryptDataException("Exception in dynamic link libraries,,BCA_CreateSymmKeyObj");
			}

			if (rv!=0){
				errorlog("Failed to decrypt,BCA_CreateSymmKeyObj");
				debuglog("Failed to decrypt,BCA_CreateSymmKeyObj");
				throw new DecryptDataException("Failed to decrypt,BCA_CreateSymmKeyObj");
			}
	}
	
	public byte[] BJS_SymmDecryptUpdata(BjcaApiEngine apiengine, byte[] indata,
			int len) throws DecryptDataException {
		// Same sizing as the encrypt side: chunk length plus 64, trimmed to outlen after the call.
		byte[] outdata = new byte[len+64];
		long[] outlen = new long[1];
		
		if (SymmKeyObj[0] ==0){
			errorlog("Failed to initialize,BJS_SymmDecryptUpdata");
			debuglog("Failed to initialize,BJS_SymmDecryptUpdata");
			throw new DecryptDataException("Failed to initialize,BJS_SymmDecryptUpdata");
		}
		
		int rv = 0;
		try{
			rv = apiengine.BCA_SymmDecryptUpdate(SymmKeyObj[0], indata, len, outdata, outlen);
		}catch(Exception see){
			errorlog("Exception in dynamic link libraries,BCA_SymmDecryptUpdate",see);
			debuglog("Exception in dynamic link libraries,BCA_SymmDecryptUpdate");
			throw new DecryptDataException("Exception in dynamic link libraries,BCA_SymmDecryptUpdate");
		}

		if(rv == 0)
		{
			byte[] sdata = new byte[(int) outlen[0]];
			System.arraycopy(outdata, 0, sdata, 0, sdata.length);
			return sdata;
			
		}else
		{
			errorlog("Failed to decrypt,BCA_SymmDecryptUpdate");
			debuglog("Failed to decrypt,BCA_SymmDecryptUpdate");
			throw new DecryptDataException("Failed to decrypt,BCA_SymmDecryptUpdate");
		}
	}

	/**
	 * Ends a decrypt stream: returns the remaining plaintext from a 64-byte buffer, then destroys
	 * the handle and zeroes the field, even on failure.
	 */
	public byte[] BJS_SymmDecryptFinal(BjcaApiEngine apiengine) throws DecryptDataException {
		byte[] outdata = new byte[64];
		long[] outlen = new long[1];
		
		if (SymmKeyObj[0] ==0){
			errorlog("Failed to initialize,BJS_SymmDecryptFinal");
			debuglog("Failed to initialize,BJS_SymmDecryptFinal");
			throw new DecryptDataException("Failed to initialize,BJS_SymmDecryptFinal");
		}
		
		int rv = 0;
		try{
			rv = apiengine.BCA_SymmDecryptFinal(SymmKeyObj[0], outdata, outlen);
		}catch(Exception see){
			errorlog("Exception in dynamic link libraries,BCA_SymmDecryptFinal",see);
			debuglog("Exception in dynamic link libraries,BCA_SymmDecryptFinal");
			throw new DecryptDataException("Exception in dynamic link libraries,BCA_SymmDecryptFinal");
		}finally{
			apiengine.BCA_DestroySymmKeyObj(SymmKeyObj[0]);
			SymmKeyObj[0] = 0;
		}

		if(rv == 0)
		{
			byte[] sdata = new byte[(int) outlen[0]];
			System.arraycopy(outdata, 0, sdata, 0, sdata.length);
			return sdata;

		}else
		{
			errorlog("Failed to decrypt,BCA_SymmDecryptFinal");
			debuglog("Failed to decrypt,BCA_SymmDecryptFinal");
			throw new DecryptDataException("Failed to decrypt,BCA_SymmDecryptFinal");
		}
	}

	/**
	 * 
	 * <p>Functions: Decrypt files
	 * @param apiengine API engine
	 * @param srcfile Source file path
	 * @param destfile Decrypted target files
	 * @param key decrypted key
	 * @param EncAlg decryption algorithm
	 * @param mode decryption mode
	 * @return Decryption result
	 * @throws DecryptDataException 
	 */
	public boolean BJS_SymmDecFile(BjcaApiEngine apiengine, String srcfile, String destfile,
			byte[] key, long EncAlg, long mode) throws DecryptDataException {

		FileInputStream fis = null;
		FileOutputStream fos = null;
		try{
			File fin =  new File(srcfile);
			fis = new FileInputStream(fin);//获得读取文件对象
			fos = new FileOutputStream(destfile);//获得写入文件对象
			long filelen = fin.length();
			byte[] iv = new byte[8];
			for(int i = 0; i < 8; i++)
			{
				iv[i] = (byte)(i + 2);
			}

			// Uses the same 2..9 IV as BJS_SymmEncFile, so key, algorithm and mode must match the
			// values used to encrypt.
			BJS_SymmDecryptInit(apiengine, EncAlg, mode, key, key.length, iv);

			long count = filelen/1024;
			byte[] inbuf = new byte[1024];
			byte[] outbuf = null;
			for(int i = 0; i <= count; i++)
			{
				int rlen = fis.read(inbuf);
				if (rlen < 0) {
					break;
				}
				outbuf = BJS_SymmDecryptUpdata(apiengine, inbuf, rlen);
				fos.write(outbuf);
			}
			outbuf = BJS_SymmDecryptFinal(apiengine);
			fos.write(outbuf);

			fos.close();
			fis.close();
		}
		catch(IOException ioe)
		{
			// Unlike BJS_SymmEncFile, an I/O failure here returns false instead of throwing; a
			// DecryptDataException from the streaming calls still propagates.
			errorlog("Exception in BJS_SymmDecFile",ioe);
			debuglog("Exception in BJS_SymmDecFile");
			return false;
		}finally{
			// Releases a handle left open when Final was not reached.
			if (SymmKeyObj[0] != 0) {
				apiengine.BCA_DestroySymmKeyObj(SymmKeyObj[0]);
				SymmKeyObj[0] = 0;
			}
			try {
				if (fos != null) {
					fos.close();
				}
				if (fis != null) {
					fis.close();
				}
			} catch (IOException e) {
		
			}
		}
		return true;
	}
}
