/*
 * Turns the trust-certificate and webapp tables that XmlConfig fills into copies for callers. A
 * webapp's "catype" value is a semicolon-separated list of trust-cert aliases. Each alias is
 * resolved against XmlConfig.getListTrustcerts(). Results are cloned, so callers cannot add to or
 * remove from the shared tables.
 */
package cn.org.bjca.config;

import cn.org.bjca.valuebean.TrustObject;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;
import java.util.StringTokenizer;

/**
 * 返回用户信任证书初始化参数
 */
public class ValueProvider {

	/**
	 * 获取用户信任证书初始化参数
	 * @param alias 用户信任证书索引
	 * @return 返回用户信任证书初始化参数
	 */
	public static Properties getTrustCert(String alias)
	 {
	  Hashtable listTrustCert = XmlConfig.getListTrustcerts();
	  Properties trustCert = (Properties)listTrustCert.get(alias);
	  // The alias must be a key of the trust-cert table: otherwise get returns null and the clone
	  // call throws NullPointerException. The clone is shallow, but the stored values are Strings.
	  return (Properties)trustCert.clone();
	 }
	
	/**
	 * 获取所有的用户信任证书初始化参数
	 * @param appName 配置文件中webapp元素的帅选参数
	 * @return 用户信任证书列表
	 */
	public static ArrayList getAllTrust(String appName)
	 {
	  ArrayList trustList = new ArrayList();
	  List listTrustName = new ArrayList();
	  // appName must be a loaded webapp name, or webapp is null and getProperty throws
	  // NullPointerException.
	  Properties webapp = (Properties)XmlConfig.getListWebapps().get(appName);
	  String trustCertAlias = webapp.getProperty("catype");
	  // StringTokenizer drops empty tokens, so "CA1;;CA2;" yields ["CA1", "CA2"], the same as
	  // "CA1;CA2".
	  StringTokenizer st = new StringTokenizer(trustCertAlias,";");
	  while(st.hasMoreElements())
	  {
	   listTrustName.add(st.nextElement().toString());
	  }
	  
	  Hashtable listTrustCert = XmlConfig.getListTrustcerts();
	  for(int i=0; i<listTrustName.size(); i++)
	  {
	   // Each token must match a trustcert alias exactly, including case and surrounding spaces,
	   // or trustCert is null here.
	   Properties trustCert= (Properties)listTrustCert.get(listTrustName.get(i));
	   trustList.add(new TrustObject(trustCert.getProperty("alias"),trustCert.getProperty("subjec"),trustCert.getProperty("uniqidoid"),trustCert.getProperty("url"),trustCert.getProperty("localpath")));
	  }
	  //基本数据类型List clone浅拷贝无法保证对象的物理独立性
	  return (ArrayList)trustList.clone();
	 }

	/**
	 * 获取所有用户信任证书索引
	 * @param appName 配置文件中webapp元素的帅选参数
	 * @return 所有用户信任证书索引
	 */
	public static ArrayList getAllTrustName(String appName)
	 {
	  ArrayList listTrustName = new ArrayList();
	  Properties webapp = (Properties)XmlConfig.getListWebapps().get(appName);
	  String trustCertAlias = webapp.getProperty("catype");
	  StringTokenizer st = new StringTokenizer(trustCertAlias,";");
	  while(st.hasMoreElements())
	  {
	   listTrustName.add(st.nextElement().toString());
	  }
	  // The same tokenizing as getAllTrust, without resolving the aliases.
	  return (ArrayList)listTrustName.clone();
	 }
}
