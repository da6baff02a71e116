/*
 * Runs an endless background loop that checks the Trust/crl folder under the config path every two
 * seconds. It adds up the last-modified times of the .crl files to detect a change. When the sum
 * differs from the previous one, it parses each file as a DER CRL into SuperEngine.listCrl and
 * then has every registered engine run verifyCRL.
 */
package cn.org.bjca.utils;

import bjca.org.multi.util.LoggerUtil;

import cn.org.bjca.java.utils.FileUtil;
import cn.org.bjca.security.SuperEngine;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;

import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.x509.CertificateList;
import org.bouncycastle.jce.provider.X509CRLObject;

public class CRLThread
    extends Thread {

    /**
     * This is static, so it is shared by all instances. Its start value of 0 means the first poll
     * that finds any timestamped .crl file triggers a load.
     */
    private static long beforeTime = 0;

    public void run(){

        LoggerUtil.systemlog("all", "CRL Thread start!");

        FileUtil fileU = new FileUtil("all");
        String path = GetPathUtil.getConfigPath();
        while(true){
            int iCrl = 0;
            long time = 0;
            try{
            // 列出CRL目录下的所有文件
            File allFile = new File(path + "/Trust/crl");
            // list() returns null when the folder is missing, and iCrl then stays 0.
            String[] strList = allFile.list();
            iCrl = 0;
            if (strList != null) {
                iCrl = strList.length;
            }
            for (int i = 0; i < iCrl; i++) {
                String file = strList[i];
                if (file.indexOf(".crl") != -1) {
                    File singleFile = new File(path + "/Trust/crl/" +
                                               file);
                    // Editing, adding or removing a file changes the sum. For example, files
                    // stamped 1000 and 2000 give 3000, and touching the second to 2500 gives 3500,
                    // which triggers a reload.
                    time = time + singleFile.lastModified();
                }
            }

            if(time!=beforeTime){
		    	for (int i = 0; i < iCrl; i++) {
		    		String fileName = strList[i];
		    		LoggerUtil.systemlog("all", "all file name == " +
		                                 fileName);
		    		int caPos = fileName.indexOf(".crl");
		    		if (caPos != -1) { // 保证只读出.crl文件
		    			// Each file is handled in its own try, so a bad file is logged and skipped
		    			// while the others still load.
		    			try{
			    			String caName = fileName.substring(0, caPos);
			    			LoggerUtil.systemlog("all", "CRL name == " + fileName);
			    			String singleFilePath = path + "/Trust/crl/" + fileName;
	
			    			byte[] crlByte = fileU.readFile(singleFilePath);
			    			ByteArrayInputStream bIn = new ByteArrayInputStream(crlByte);
					    	ASN1InputStream aIn = new ASN1InputStream(bIn);
			                // Only the first ASN.1 object is read. Content that is not a DER
			                // sequence, such as PEM text, throws and is caught below.
			                ASN1Sequence seq = (ASN1Sequence) aIn.readObject();
			                CertificateList certList = CertificateList.getInstance(seq);
					    	X509CRLObject crlObj = new X509CRLObject(certList);
			    			Hashtable crlTable = SuperEngine.listCrl;
			    			// This replaces any earlier CRL stored under the same CA name.
			    			crlTable.put(caName, crlObj);
		    			}catch(Exception e){
		    				LoggerUtil.errorlog("all", fileName + "  error !", e);
		                    LoggerUtil.systemlog("all", fileName + "  error !");
		                    continue;
		    			}
		    		}

		    	}
			    // The sum is saved only after every file has been processed, so later polls with
			    // unchanged files skip parsing.
			    beforeTime = time;
		        LoggerUtil.systemlog("all", "CRL files need update !");
	            // 循环自身，使用所有对象，并验证CRL信息
	            Hashtable secTable = SuperEngine.listApp;
	            Collection sedCol = secTable.values();
	            Iterator iterSed = sedCol.iterator();
	            while (iterSed.hasNext()) {
	                SuperEngine sedObject = (SuperEngine) iterSed.next();
	                sedObject.verifyCRL();
	            }
            }
            Thread.sleep(2000);
            }catch(Exception e){
                // This stores the sum reached before the failure. A full sum stops the same file
                // state from being reloaded, while a partial sum usually differs and forces a
                // retry.
                beforeTime = time;
                LoggerUtil.errorlog("all", "CRL thread error !", e);
                LoggerUtil.systemlog("all", "CRL thread error !");
                try {
                    // Pausing after an error too keeps a lasting failure at one attempt every two
                    // seconds instead of a busy loop.
                    Thread.sleep(2000);
                }
                catch (InterruptedException e1) {
                    LoggerUtil.errorlog("all", "CRL thread sleep error !", e1);
                    LoggerUtil.systemlog("all", "CRL thread sleep error !");
                }
            }
        }

    }

    public void initCRL(String[] fileList){

    }
}
