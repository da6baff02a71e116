/*
 * Runs forever in the background: every two seconds it sums the last-modified times of the
 * dot-free entries in the Trust/p7b folder under the config path. When that sum differs from the
 * last one seen, it calls initP7Cert on every engine in SuperEngine.listApp.
 */
package cn.org.bjca.utils;

import bjca.org.multi.util.LoggerUtil;

import cn.org.bjca.security.SuperEngine;

import java.io.File;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;

public class P7Thread extends Thread{
	
	/**
	 * Static, so every instance shares the last sum. Because it starts at 0, the first pass
	 * reloads as soon as any such entry has a nonzero time.
	 */
	private static long beforeTime=0;
	
	public void run()
	{
		LoggerUtil.systemlog("all","p7 thread start !");
		String path=GetPathUtil.getConfigPath();
		while (true) {
			long time=0;
			try {
				File allFile=new File(path+"/Trust/p7b");
		     	String[] strList=allFile.list();
				int len=0;
				// A missing folder gives a null list, so the sum stays 0 and nothing is reloaded.
				if(strList != null)
					len=strList.length;
				for(int i=0;i<len;i++)
				{
					String file=strList[i];
					if(file.indexOf(".")==-1)
					{
						File singleFile=new File(path+"/Trust/p7b/"+file);
						time+=singleFile.lastModified();
					}
					
				}
				
				if(time!=beforeTime)
				{
					LoggerUtil.systemlog("all","P7 file be modified ! start reload !");
					Hashtable secTable=SuperEngine.listApp;
					Collection sedCol=secTable.values();
					Iterator iterSed=sedCol.iterator();
					while(iterSed.hasNext())
					{
						SuperEngine sedObject=(SuperEngine) iterSed.next();
						sedObject.initP7Cert();
					}
					beforeTime=time;
				}
				Thread.sleep(2000L);
			}catch(Exception e){
				// Keeping the partial sum here means a failed reload is not retried until the
				// folder changes again.
				beforeTime=time;
				LoggerUtil.errorlog("all","Exception in p7 thread !",e);
				LoggerUtil.systemlog("all","Exception in p7 thread !");
				try
				{
					Thread.sleep(2000L);
				}
				catch (InterruptedException e1)
				{
					LoggerUtil.errorlog("all","InterruptedException in p7 thread sleep !",e1);
					LoggerUtil.systemlog("all","InterruptedException in p7 thread sleep !");
				}
			}
		}
	}
	
}
