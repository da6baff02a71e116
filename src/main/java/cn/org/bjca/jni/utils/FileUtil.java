/*
 * Encrypts or decrypts a whole file by streaming it in 1024-byte chunks through a fresh
 * CryptoUtil, and reads or writes whole files as byte arrays. Each file cipher method creates its
 * own CryptoUtil, so the streaming key handle lives in that helper's SymmKeyObj field rather than
 * in a shared instance. I/O failures are logged and reported as false, as null, or not at all.
 */
package cn.org.bjca.jni.utils;

import evtetro.BjcaApiEngine;

import cn.org.bjca.exception.DecryptDataException;
import cn.org.bjca.exception.EncryptDataException;
import cn.org.bjca.framework.SuperUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtil extends SuperUtil{

	public FileUtil(String appname) {
		super(appname);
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
	public boolean BJS_SymmEncFile(BjcaApiEngine apiengine, String srcfile, String destfile, byte[] key, long EncAlg, 
			long mode) throws EncryptDataException{
		// A new helper per call means two file operations on one FileUtil never share a key
		// handle.
		CryptoUtil cryptoUtil = new CryptoUtil(applicationName);
		FileInputStream fis = null;
		FileOutputStream fos = null;
		try{
			File fin =  new File(srcfile);
			fis = new FileInputStream(fin);//获得读取文件对象
			fos = new FileOutputStream(destfile);//获得写入文件对象
			long filelen = fin.length();
			// IV bytes are 2 through 9, matching BJS_SymmDecFile here and the file methods in
			// CryptoUtil.
			byte[] iv = new byte[8];
			for(int i = 0; i < 8; i++)
			{
				iv[i] = (byte)(i + 2);
			}

			cryptoUtil.BJS_SymmEncryptInit(apiengine, EncAlg, mode, key, key.length, iv);

			long count = filelen/1024;
			byte[] inbuf = new byte[1024];
			byte[] outbuf = null;
			// The loop runs count+1 times, e.g. a 1500-byte file gives count 1 and reads of 1024
			// and 476 bytes; an end-of-file read of -1 stops it early.
			for(int i = 0; i <= count; i++)
			{
				int rlen = fis.read(inbuf);
				if (rlen < 0) {
					break;
				}
				outbuf = cryptoUtil.BJS_SymmEncryptUpdata(apiengine, inbuf, rlen);
				fos.write(outbuf);
			}
			outbuf = cryptoUtil.BJS_SymmEncryptFinal(apiengine);
			fos.write(outbuf);
			fos.close();
			fis.close();
		}
		catch(IOException ioe)
		{
			// I/O errors return false and are logged with an empty message; cipher failures
			// propagate as EncryptDataException.
			errorlog("", ioe);
			debuglog("", ioe);
			return false;
		}finally{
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

	public boolean BJS_SymmDecFile(BjcaApiEngine apiengine, String srcfile, String destfile,
			byte[] key, long EncAlg, long mode) throws DecryptDataException {
		CryptoUtil cryptoUtil = new CryptoUtil(applicationName);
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

			// Key, algorithm and mode must equal those used for encryption, because the IV is
			// already fixed to match.
			cryptoUtil.BJS_SymmDecryptInit(apiengine, EncAlg, mode, key, key.length, iv);

			long count = filelen/1024;
			byte[] inbuf = new byte[1024];
			byte[] outbuf = null;
			for(int i = 0; i <= count; i++)
			{
				int rlen = fis.read(inbuf);
				if (rlen < 0) {
					break;
				}
				outbuf = cryptoUtil.BJS_SymmDecryptUpdata(apiengine, inbuf, rlen);
				fos.write(outbuf);
			}
			outbuf = cryptoUtil.BJS_SymmDecryptFinal(apiengine);
			fos.write(outbuf);
			fos.close();
			fis.close();
		}
		catch(IOException ioe)
		{
			errorlog("", ioe);
			debuglog("", ioe);
			return false;
		}finally{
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

	/**
	 * 
	 * <p>Function: Read files
	 * @param file_path filepath
	 * @return file content, or null on failure
	 */
	public byte[] readFile(String file_path)
	{
		BufferedInputStream bins = null;
		byte[] bfile = null;
		String path = file_path;
		try
		{
			bins = new BufferedInputStream(new FileInputStream(path), 1024);
			// The array is sized from available() and filled by a single read; an empty file
			// leaves bfile null, so null is returned both for an empty file and for a failure.
			if(bins.available() > 0)
			{
				bfile = new byte[bins.available()];
				bins.read(bfile);
			}
			bins.close();
		}
		catch (IOException e)
		{
			bfile = null;
			errorlog("", e);
			debuglog("", e);
		}finally{
			try {
				if (bins != null) {
					bins.close();
				}
			} catch (IOException e) {
				errorlog("", e);
				debuglog("", e);
				// A failure while closing also makes the result null, overriding any bytes already
				// read.
				return null;
			}
		}
		return bfile;
	}
	/**
	 * 
	 * <br> Functions: Write files 
	 * @param bContent File content bytes
	 * @param filePath Path
	 */
	public void writeFile(byte[] bContent ,String filePath)
	{
		BufferedOutputStream bouts = null;
		
		try
		{
			// Overwrites any existing file at filePath.
			bouts = new BufferedOutputStream(new FileOutputStream(filePath),1024);
			bouts.write(bContent);
			bouts.close();
		}
		catch (IOException e)
		{
			// Errors are only logged; the method returns normally, so callers cannot tell whether
			// the write succeeded.
			errorlog("", e);
			debuglog("", e);
		}finally{
			try {
				if (bouts != null) {
					bouts.close();
				}
			} catch (IOException e) {
				errorlog("", e);
				debuglog("", e);
			}
		}
	}
	
}
