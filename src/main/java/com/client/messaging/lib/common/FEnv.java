/*
 * Keeps the path of one configuration file and reads single values from it in java.util.Properties
 * format. getStr reopens and reloads the whole file on every call, so edits show up on the next
 * read. The section argument plays no part in the lookup; only the key does. getInt builds on
 * getStr and falls back to its default when the trimmed text is not a number.
 */
package com.client.messaging.lib.common;

import java.io.File;
import java.io.FileInputStream;
import java.util.Properties;

public class FEnv
{
	/**
	 * Null until a path-taking constructor or setConfigPath runs; while null, getStr returns null
	 * instead of the default.
	 */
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
		configPath  = prjHome + "/cnf/msg.cfg";
		return configPath;
	}
	
	public String setConfigPath(String prjHome, String cfgName){
		configPath  = prjHome + "/cnf/" + cfgName;
		return configPath;
	}
	
	public String getCurrDir(){
		File currDir = new File (".");
        File parentDir = new File ("..");
        String curPath = null;

        try {
                System.out.println ("Current dir : " + currDir.getCanonicalPath());
                System.out.println ("Parent  dir : " + parentDir.getCanonicalPath());
                curPath = currDir.getCanonicalPath();
        } catch (Exception e) {
                e.printStackTrace();
        }

        return curPath;
	}

	public int getInt(String section, String key, int defaultValue){
		String defaultStr = String.valueOf(defaultValue);

		try {
			return Integer.parseInt(getStr(section, key, defaultStr).trim());
		}catch (NumberFormatException e) {
			return defaultValue;
		}
	}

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
