/*
 * Runs a full time-stamp cycle on the text "hello": builds a request, has the engine create the
 * stamp, saves its decoded bytes, verifies it against the same text and prints three info views.
 * The Base64 response string passes unchanged from creation into verification and each info call.
 */
package test.timestamp;

import cn.org.bjca.security.SecurityEngineDeal;
import cn.org.bjca.utils.Base64Util;
import cn.org.bjca.java.utils.FileUtil;

public class testTimeStamp {

	// 时间戳测试main入口
	public static void main(String[] args) {
		try {
			FileUtil fileU = new FileUtil("");
			Base64Util base64U = new Base64Util("");
			SecurityEngineDeal sed2 = SecurityEngineDeal.getInstance("SecXV3Default");

			//测试原文
			String test ="hello"; 
		
			
			//①创建时间戳请求
			String request = sed2.createTimeStampRequest(test);

				
			//②创建时间戳
			String testResponse2 = sed2.createTimeStamp(request);
			
			
			//对生成的时间戳进行保存
			fileU.writeFile(base64U.BJS_DecodeBase64(testResponse2), "c:/timeResponse2");
			
			//③验证时间戳
			boolean is = sed2.verifyTimeStamp(test,testResponse2);
			
			System.out.println(is);

			
			/**获取时间戳信息方法(源数据样式)*/
			String str1 = sed2.getTimeStampInfo(testResponse2, 1);
			System.out.println(str1);
			
			String str2 = sed2.getTimeStampInfo(testResponse2, 2);
			System.out.println(str2);
			
			String str3 = sed2.getTimeStampInfo(testResponse2, 3);
			System.out.println(str3);
			
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
}
