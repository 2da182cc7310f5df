package com.client.messaging.lib.common;

import java.io.File;
import java.io.FileInputStream;
import java.util.Properties;

/**
 * Reads settings from one flat properties file; section names passed to the getters are not used,
 * so keys must be unique across the whole file.
 */
public class FEnv
{
	private String   configPath = null;

	FEnv() { 
	}
	
	public FEnv(String prjHome, String cfgName) {
		setConfigPath(prjHome, cfgName);
	}
	
	public FEnv(String cfgPath) {
		configPath = cfgPath;
	}
	
	public String setConfigPath(String prjHome){
		String eVal = prjHome;
		// Files sit under <prjHome>/cnf; for example "/opt/app" gives "/opt/app/cnf/msg.cfg".
		configPath  = eVal + new String("/cnf/msg.cfg");
		return configPath;
	}
	
	public String setConfigPath(String prjHome, String cfgName){
		String eVal = prjHome;
		configPath  = eVal + new String("/cnf/") + cfgName;
		return configPath;
	}
	
	public String getCurrDir(){
		File dir1 = new File (".");
        File dir2 = new File ("..");
        String curPath = null;

        try {
                System.out.println ("Current dir : " + dir1.getCanonicalPath());
                System.out.println ("Parent  dir : " + dir2.getCanonicalPath());
                curPath = dir1.getCanonicalPath();
        } catch (Exception e) {
                e.printStackTrace();
        }

        return curPath;
	}

	public int getInt(String section, String key, int defaultValue){
		String tmpStr = new String();
		String dValStr = null;
		// The default goes through getStr as text: 30 becomes "30 ", then "30". A stored value
		// that is not an integer falls back to defaultValue.
		dValStr = defaultValue + " ";
		tmpStr = new String(dValStr).trim();

		try {
			int retVal = Integer.parseInt(getStr(section, key, tmpStr).trim());
			return retVal;
		}catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	/**
	 * Rereads the file on every call. Returns null when no path is set, and the default when the
	 * key is missing or the file cannot be read.
	 */
	public String getStr(String section, String key, String defaultValue){
		String keyRet = null;
		if(configPath == null)  return null;
		try {
			Properties p   = new Properties();
			try (FileInputStream in = new FileInputStream(configPath)) {
				p.load(in);
			}
			keyRet = p.getProperty(key);
			if(keyRet == null)    {
				System.out.println("("+key+")"+"have not key value");
				return defaultValue;
			}
			return keyRet;
		}
		catch (Exception e) {
			e.printStackTrace();
			return defaultValue;
		}
	}
}
