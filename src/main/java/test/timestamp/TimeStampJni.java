/*
 * Reads a saved time-stamp response from disk, Base64-encodes it and asks the engine to verify it
 * against the text "hello", printing the result; any exception is only printed.
 */
package test.timestamp;

import cn.org.bjca.security.SecurityEngineDeal;
import cn.org.bjca.utils.Base64Util;
import cn.org.bjca.java.utils.FileUtil;

public class TimeStampJni {

	//读取时间戳测试
	public static void main(String[] args){
	
		try {
			//时间戳数据         
			FileUtil fileU = new FileUtil("");
			byte[] timeResponse = fileU.readFile("C:/zhengshu/timeResponse2");
			//转为base64，用于后面的时间戳验证
			Base64Util base64U = new Base64Util("");
			String timeStampData = base64U.BJS_EncodeBase64(timeResponse);
			
			SecurityEngineDeal sed2 = SecurityEngineDeal.getInstance("SecXV3COM");
			boolean isSuccess = sed2.verifyTimeStamp("hello",timeStampData);
			System.out.println(isSuccess);
			
		} catch (Exception e) {
			
			e.printStackTrace();
		}
		
	}
}
