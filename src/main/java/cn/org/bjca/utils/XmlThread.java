/*
 * Background loop that every two seconds compares the last-modified time of BJCA_ServerConfig.xml
 * in the config folder with the last value seen. On a change it reloads XmlConfig first, then
 * calls initAppValue on each SuperEngine in SuperEngine.listApp whose application name still has a
 * device type in the reloaded config.
 */
package cn.org.bjca.utils;

import bjca.org.multi.util.LoggerUtil;

import cn.org.bjca.config.XmlConfig;
import cn.org.bjca.security.SuperEngine;

import java.io.File;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;

public class XmlThread extends Thread{
	
	private static long beforeTime=0;
	
	public void run()
	{
		LoggerUtil.systemlog("all","xml Thread start!");
		String path=GetPathUtil.getConfigPath();
		while (true) {
			long thisTime=0;
			try {
				File file=new File(path+"/BJCA_ServerConfig.xml");
				thisTime=file.lastModified();
				// beforeTime starts at 0 and a missing file reports 0, so the first pass loads the
				// config only if the file exists.
				if(thisTime!=beforeTime)
				{
					//加载XML
					LoggerUtil.systemlog("all","Xml file be modified ,start reload!");
					XmlConfig.loadConfig();
					//调用初始化所有参数
					Hashtable secTable=SuperEngine.listApp;
					Collection sedCol=secTable.values();
					Iterator iterSed=sedCol.iterator();
					while(iterSed.hasNext())
					{
						SuperEngine sedObject=(SuperEngine) iterSed.next();
						//应用已从配置文件中删除的,不再初始化
						if(XmlConfig.getWebappsDeviceType(sedObject.getApplicationName())!=null)
							sedObject.initAppValue();
					}
					beforeTime=thisTime;
				}
				Thread.sleep(2000L);
			}catch(Exception e){
				// Storing the time even on failure means a broken reload is not retried until the
				// file changes again.
				beforeTime=thisTime;
				LoggerUtil.errorlog("all","Exception in xml thread !",e);
				LoggerUtil.systemlog("all","Exception in xml thread !");
				try
				{
					Thread.sleep(2000L);
				}
				catch (InterruptedException e1)
				{
					LoggerUtil.errorlog("all","InterruptedException in xml thread sleep !",e1);
					LoggerUtil.systemlog("all","InterruptedException in xml thread sleep !");
				}
			}
		}
	}
	
	public static void main(String[] args) {
		GetPathUtil.setConfigPath();
		XmlThread xmlThread=new XmlThread();
		xmlThread.start();
	}
}
