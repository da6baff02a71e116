/*
 * Cuts a fixed 128-byte slice out of a saved time-stamp response and checks it as a signature over
 * a separately stored data file, using a certificate hard-coded in Base64. The slice is first
 * written to disk so it can be inspected. It is then Base64-encoded and passed with the raw data
 * bytes and the certificate to the engine's signed-data verification. The engine's own server
 * certificate is fetched and printed, but the check does not use it.
 */
package test.timestamp;

import cn.org.bjca.security.SecurityEngineDeal;
import cn.org.bjca.utils.Base64Util;
import cn.org.bjca.java.utils.FileUtil;

/**
 * 此类提取时间戳返回中服务器cms签名值
 *
 */
public class TimeStampSubDataTest {

	public static void main(String[] args) {
		try {
			FileUtil fileU = new FileUtil("");
			Base64Util base64U = new Base64Util("");
			
			
			//读取保存的时间戳数据
			byte[] resourceByte = fileU.readFile("C:\\zhengshu\\timeResponse");
			// Printing the length shows whether the file is long enough for the copy below, which
			// needs at least 1790 bytes.
			System.out.println(resourceByte.length);
		
			/**
			取 1662-1790 的128个byte
			 */
			byte[] destByte = new byte[128];//用于保存服务器返回数据的签名值
			// Copies indices 1662 through 1789 (1662 + 128 = 1790 is the exclusive end); a shorter
			// file makes arraycopy throw ArrayIndexOutOfBoundsException, which the catch below
			// only prints.
			System.arraycopy(resourceByte,1662,destByte,0,128); 
			fileU.writeFile(destByte, "c:/7778");
			
			SecurityEngineDeal sed2 = SecurityEngineDeal.getInstance("SecXV3Default");
			// The data whose signature is checked is read from its own file rather than taken from
			// the response, so this file and the slice must belong together for the check to
			// succeed.
			byte[] test1 = fileU.readFile("c:/zhengshu/toverify1111.dat");
			String signedValue = base64U.BJS_EncodeBase64(destByte);
			// This certificate is only printed; the verification below takes the hard-coded one
			// instead.
			String cert = sed2.getServerCertificate();
			System.out.println(cert);
			String base64Cert = "MIIE9TCCA92gAwIBAgIKIAAAAAAAARJTiDANBgkqhkiG" +
						        "9w0BAQUFADA6MQswCQYDVQQGEwJDTjENMAsGA1UECgwEQk" +
						        "pDQTENMAsGA1UECwwEQkpDQTENMAsGA1UEAwwEQkpDQTAe" +
						        "Fw0wOTEwMjExNjAwMDBaFw0xMTEwMDExNTU5NTlaMEgxCz" +
						        "AJBgNVBAYTAkNOMQ0wCwYDVQQKDARCSkNBMQ0wCwYDVQQL" +
						        "DARCSkNBMRswGQYDVQQDDBLmnI3liqHlmajor4HkuabkuowwgZ" +
						        "8wDQYJKoZIhvcNAQEBBQADgY0AMIGJAoGBAKUPfJUjN1t0ss" +
						        "HbRrpB9qQ0FyS64cxhlR93+jMPsKCiAYG7pn3NTveFBTFTSu" +
						        "R8Bmt3vUWU2g6IJba7WMEnHRdB9IoFW/0BMLlzAhXKAG7BHB" +
						        "EzqY6VsFr5Kstw1cME8zfTjZqXreL7ha4IJM02VF831xSe2t" +
						        "7+3GKVot/X9xcrAgMBAAGjggJxMIICbTAfBgNVHSMEGDAWgB" +
						        "TBzihoGF2OgzPxlaoIwz2KCJqddjAMBgNVHQ8EBQMDB/gAMC" +
						        "sGA1UdEAQkMCKADzIwMDkxMDIyMDAwMDAwWoEPMjAxMTEwMDEy" +
						        "MzU5NTlaMAkGA1UdEwQCMAAwgZkGA1UdHwSBkTCBjjBWoFSgUq" +
						        "RQME4xCzAJBgNVBAYTAkNOMQ0wCwYDVQQKDARCSkNBMQ0wCwYD" +
						        "VQQLDARCSkNBMQ0wCwYDVQQDDARCSkNBMRIwEAYDVQQDEwljYT" +
						        "JjcmwzNDkwNKAyoDCGLmh0dHA6Ly9sZGFwLmJqY2Eub3JnLmNu" +
						        "L2NybC9iamNhL2NhMmNybDM0OS5jcmwwEQYJYIZIAYb4QgEBBA" +
						        "QDAgD/MCoGC2CGSAFlAwIBMAkKBBtodHRwOi8vYmpjYS5vcmcu" +
						        "Y24vYmpjYS5jcnQwGgYFKlYLBwkEEUpKMDExMDAwMTAwMDE1MT" +
						        "EyMB0GCGCGSAGG+EQCBBFKSjAxMTAwMDEwMDAxNTExMjAbBggq" +
						        "VoZIAYEwAQQPMDExMDAwMTAwMDE1MTEyMB4GBipWCwcBCAQUMU" +
						        "JASkowMTEwMDAxMDAwMTUxMTIwgbAGA1UdIASBqDCBpTA1BgkqgR" +
						        "wBxTiBFQEwKDAmBggrBgEFBQcCARYaaHR0cDovL3d3dy5iamNhLm9y" +
						        "Zy5jbi9jcHMwNQYJKoEcAcU4gRUCMCgwJgYIKwYBBQUHAgEWGmh0dH" +
						        "A6Ly93d3cuYmpjYS5vcmcuY24vY3BzMDUGCSqBHAHFOIEVAzAoMCYG" +
						        "CCsGAQUFBwIBFhpodHRwOi8vd3d3LmJqY2Eub3JnLmNuL2NwczANBg" +
						        "kqhkiG9w0BAQUFAAOCAQEAfNLOoVZkvg75NP7bZKbnvcr6rp8qxTK3" +
						        "X5JcyrUFrFMz324DYaY5MpN39V3+XDwklmy+1c///T/1em4lDavrZV" +
						        "Y0PLAFWZPDz/C2E9/vHYkBX4GhkB+K1FuXp8rPSfipvMGFrTpd1071" +
						        "UZK/ncxrQRskIdJDfQWLn0He4hBHrQNu/4HpBqrDHM/EU470YguVXE" +
						        "OAfoIr5wpi6xt37C/9u1zv0RLdkeXonFCYb5iUsVsEDsIEYWSMItxB" +
						        "Yu7zJgRhTRbNI9QHPNcFOpUoFwxRe4Ie4ZszUZRUxhtfI9I539qOt6" +
						        "/i4Hvv9P4mBypr15o+aG3oVjt+CbfKYGZBLorCoQ==";
		
			// Arguments are the certificate in Base64, the signed data as raw bytes and the
			// signature in Base64, which is why the slice was encoded above.
			boolean isSuccess = sed2.verifySignedData(base64Cert,test1,signedValue);

			System.out.println("成功或失败 == ");
			System.out.println(isSuccess);			
			
		} catch (Exception e) {
			// Any failure, including a file too short for the copy, is printed and main returns
			// without rethrowing.
			e.printStackTrace();
		}
	}
}
