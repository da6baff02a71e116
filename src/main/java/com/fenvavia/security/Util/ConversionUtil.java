/*
 * Decides whether a legacy configuration must be converted by checking which of the new XML, old
 * XML and old properties files exist. When the new file exists, it also checks whether that file
 * already holds a webapp named after SecurityEngineDeal.applicationName. The three paths are
 * static finals, computed once when the class is initialized.
 */
package com.fenvavia.security.Util;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

import cn.org.bjca.exception.InitException;
import cn.org.bjca.utils.GetPathUtil;

import com.fenvavia.security.SecurityEngineDeal;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;

public class ConversionUtil {
	//xml文件路径
	public static final String newfName = GetPathUtil.getXMLConfigue();
	//老的xml文件路径
	public static final String oldXmlFile = GetPathUtil.getOldXMLConfigue();
	//老的properties文件路径
	public static final String oldProFile = GetPathUtil.getOldPropertyDirectory();
	
	/**
	 * 老版本的配置文件转换标识
	 * 新版本的配置文件已经配置,返回false;否则返回true并转换
	 * 1新的xml存在,未配置老版本,老的xml/property不存在,此时报错
	 * 2新的xml存在,第一次升级,老的能xml/property存在,转换老版本
	 * 3新的xml存在,之前已经配置了老版本,上层直接使用就可以
	 * 4xml不存在,老的xml/property存在,转换老版本
	 * 5xml不存在,老的xml/property不存在,上层需要先配置,此时报错
	 * @throws InitException 没有旧的配置文件信息时抛出
	 */
	public static boolean isConversion() throws FileNotFoundException, JDOMException, IOException, InitException {	
		// All three existence checks run first. The old files matter only when the new file lacks
		// the application's webapp, and either old file alone is enough to return true.
		boolean isNewXmlExists = checkIsNewXmlExists();
		boolean isOldXmlExists = checkIsOldXmlExists();
		boolean isOldProFileExists = checkIsOldProExists();
		
		// 判断是新的xml是否存在
		if (isNewXmlExists) {
			// 判断新的文件中是否已包含老版本的配置
			boolean isOldAppExists = checkNewXml();
			
			if (isOldAppExists) {
				// false means no conversion is needed, even if old files are still present.
				return false;
			}else if(isOldXmlExists || isOldProFileExists){
				return true;
			}else{
				// 本地没有老版本的配置,没办法解析
				throw new InitException("没有旧的配置文件信息！");
			}
		}else{
			if (isOldXmlExists || isOldProFileExists) {
				return true;
			}else{
				throw new InitException("没有旧的配置文件信息！");
			}
		}
	}
	
	/**
	 * 判断新的xml中是否存在老版本的配置
	 * 
	 * @return
	 */
	public static boolean checkNewXml() throws FileNotFoundException, JDOMException, IOException{
		String name = null;
		boolean isOldXml = false;
		
		SAXBuilder builder = new SAXBuilder("org.apache.xerces.parsers.SAXParser");
		// 禁止解析外部实体
		builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
		builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		// The new file must have a webapps child, or the getChildren call below throws
		// NullPointerException.
		Document doc = builder.build(new File(newfName));
		// 根节点Bajcaroot获取
		Element root = doc.getRootElement();
		//	webapps元素
		Element eWebapps = root.getChild("webapps");
		//	webapp元素List
		List listWebapp = eWebapps.getChildren("webapp");
		Iterator iterWebapp = listWebapp.iterator();
		// 遍历webapp元素
		while (iterWebapp.hasNext() && !isOldXml) {
			//	webapp
			Element eWebapp = (Element)iterWebapp.next();
			//	name
			name = eWebapp.getChildText("name");

			if (SecurityEngineDeal.applicationName.equals(name)) {
				isOldXml = true;
			}
		}
		return isOldXml;
	}
	
	/**
	 * 判断新的xml是否存在
	 * 
	 * @return
	 */
	public static boolean checkIsNewXmlExists(){
		// Only existence is tested, so a directory or an empty file at the path also counts.
		File file = new File(newfName);
		boolean isExists = file.exists();
		return isExists;
	}

	/**
	 * 判断老的xml是否存在
	 * 
	 * @return 
	 */
	public static boolean checkIsOldXmlExists(){
		File file = new File(oldXmlFile);
		boolean isExists = file.exists();
		return isExists;
	}
	
	/**
	 * 判断老的properties是否存在
	 * 
	 * @return
	 */
	public static boolean checkIsOldProExists(){
		File file = new File(oldProFile);
		boolean isExists = file.exists();		
		return isExists;
	}
}
