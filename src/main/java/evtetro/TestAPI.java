package evtetro;

import cn.org.bjca.exception.Base64Exception;
import cn.org.bjca.utils.Base64Util;
import cn.org.bjca.java.utils.FileUtil;

public class TestAPI
{

   public static void main(String[] args) {
	  
	try{
		BjcaApiEngine apiEngine = new BjcaApiEngine();
		long execRes=apiEngine.BCA_Initialize(2, "dapkcs11.dll", 1, "");
		System.out.println(execRes);
	}catch(Exception e){
		e.printStackTrace();
	}
	   
   }
	   
    public static void method1() throws Base64Exception{
     
      BjcaApiEngine apiEngine = new BjcaApiEngine();
      Base64Util base64U=new Base64Util("");
      FileUtil fileU=new FileUtil("");
            
      long execRes=apiEngine.BCA_Initialize(2, "pkilib.dll", 1, "");
      System.out.println("初始化结果是 == "+execRes);
    
      long[] keyPairsLong=new long[1];
      int keypairRes = apiEngine.BCA_EnumUsrKeyPairs(keyPairsLong);
      System.out.println("取密钥个数结果是 == "+keypairRes);
      System.out.println("密钥对个数 == "+keyPairsLong[0]);
            
      byte[] containerName="0123456789".getBytes();
      long containerNameLen=10;
      long keyUsage=1;
      long modulusLen=1024;
      long exportFlag=0;
      byte[] rsaKeyPairPin="111111".getBytes();
      long rsaKeyPairPinLen=6;
      byte[] p10=new byte[800];
      long[] p10Len=new long[1];
      int p10Res=apiEngine.BCA_GenPks10(containerName, containerNameLen, keyUsage, p10, p10Len);
      System.out.println("生成p10结果 == "+p10Res+" 长度 == "+p10Len[0]);
      String p10Str=base64U.BJS_EncodeBase64(p10, (int)p10Len[0]);
      System.out.println("生成的P10 == "+p10Str);
      byte[] jiamiji=fileU.readFile("c:\\zhengshu\\555.cer");
      int jiamijiRes = apiEngine.BCA_SetUsrCertificate(containerName, containerNameLen, keyUsage, jiamiji, jiamiji.length);
      System.out.println("将证书导入加密机的 结果为 == "+jiamijiRes);
      byte[] signRes=new byte[800];
      long[] signLen=new long[1];
      int signResInt=apiEngine.BCA_RsaSign(containerName, containerNameLen, keyUsage,"".getBytes(), 0, 3, "hello".getBytes(), "hello".getBytes().length, signRes, signLen);
      System.out.println("加密机签名结果 == "+signResInt);
      System.out.println(signRes.length);
      System.out.println(signLen[0]);
	
}
    
}
