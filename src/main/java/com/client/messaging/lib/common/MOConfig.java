/*
 * Holds process-wide settings in one eagerly created instance whose fields are all public and
 * shared by every caller of getInstance. loadConfig reads each value through FEnv and trims it. It
 * then turns dbms-type into the numeric idbType and create-motable into iMoKind. Because FEnv
 * ignores sections, each key is looked up across the whole file, so key names must be unique
 * there.
 */
package com.client.messaging.lib.common;

import java.io.File;

public class MOConfig
{
	public String debugLevel         = null;  // debug level
	public String mmsFilePath        = null;  // mms 파일 업로드 파일 경로
	public String mmsFilePathType    = null;  // mms 파일 경로 type
	public String hostName           = null;  // host name
	public String svcPort            = null;  // svc-port
	public String bindId             = null;  // bind-id
	public String bindPasswd         = null;  // bind-password
	public String dbmsType           = null;  // dbms type
	public String dbmsHost           = null;  // dbms host
	public String dbmsPort           = null;  // dbms port
	public String dbmsName           = null;  // dbms db-name (instance name)
	public String dbmsUser           = null;  // dbms database user
	public String dbmsPass           = null;  // dbms database user password
	public String ksc5601to          = null;  // ksc5601to 설정값
	public String schemaName         = null;  // dbms schema nmae
	public String srvName            = null;  // informix server name
	public String dbmsConnectUrl     = null;  // database connect url
	public String charSet            = null;  // database character-set
	public String dbmsCrMoTable      = null;  // create mo

	public String serviceHomeDir     = null;  // mms_service home디렉토리
	public FEnv   fe = null;

	/**
	 * 1 oracle, 2 mysql, 3 mssql, 4 sybase, 5 db2, 6 informix, 7 tibero; an unknown dbms-type
	 * leaves the previous value, which is 0 on first load.
	 */
	public int idbType               = 0;               // Database Type


	/**
	 * 0 for fixed, 1 for monthly or month; any other create-motable value leaves it unchanged, and
	 * the default month gives 1.
	 */
	public int iMoKind                = 0;

	/* INSTANCE */
	private static MOConfig instance = new MOConfig();

	private MOConfig()  {
		;
	}

	public static MOConfig getInstance() {
		return instance;
	}



	/**
	 * Returns false, changing nothing, when the file is absent; otherwise returns true, since
	 * missing keys fall back to defaults instead of failing.
	 */
	public boolean loadConfig(String cfgName) {

		File cfgFile = new File(cfgName);
		if(!cfgFile.exists())  {
			return false;
		}

		fe = new FEnv(cfgName);  // 전달받은 설정 파일 경로를 그대로 사용.
		debugLevel         = fe.getStr("common","debug-level","0").trim();
		// A missing key here gives the literal four-letter text "null", not a Java null.
		mmsFilePath        = fe.getStr("common","mms-file-path", "null").trim();
		mmsFilePathType      = fe.getStr("common","mms-file-path-type","0").trim();

		hostName             = fe.getStr("host","host-name","127.0.0.1").trim();
		svcPort              = fe.getStr("host","svc-port","8888").trim();
		bindId               = fe.getStr("bindInfo","bind-id","bindID").trim();
		bindPasswd           = fe.getStr("bindPasswd","bind-passwd","bindID").trim();
		schemaName           = fe.getStr("dbms","schema-name", "sms").trim();
		srvName              = fe.getStr("dbms","srv-name", "infosrv").trim();
		dbmsType             = fe.getStr("dbms","dbms-type","dbmsType").trim();
		dbmsHost             = fe.getStr("dbms","dbms-host","127.0.0.1").trim();
		dbmsPort             = fe.getStr("dbms","dbms-port","9999").trim();
		dbmsName             = fe.getStr("dbms","dbms-name","dbName").trim();
		dbmsUser             = fe.getStr("dbms","dbms-user","user").trim();
		dbmsPass             = fe.getStr("dbms","dbms-passwd","passwd").trim();
		dbmsConnectUrl       = fe.getStr("dbms","connect-url","null").trim();
		charSet              = fe.getStr("dbms","character-set","euckr").trim();
		dbmsCrMoTable        = fe.getStr("dbms","create-motable", "month").trim();
		ksc5601to            = fe.getStr("nettodbms","ksc5601to", "null").trim();

		// Matching ignores case, so "Oracle" and "ORACLE" both give 1.
		if(dbmsType.equalsIgnoreCase("oracle"))  {
			idbType = 1;
		}
		else if(dbmsType.equalsIgnoreCase("mysql"))  {
			idbType = 2;
		}
		else if(dbmsType.equalsIgnoreCase("mssql"))  {
			idbType = 3;
		}
		else if(dbmsType.equalsIgnoreCase("sybase")) {
			idbType = 4;
		}
		else if(dbmsType.equalsIgnoreCase("db2")) {
			idbType = 5;
		}
		else if(dbmsType.equalsIgnoreCase("informix")) {
			idbType = 6;
		}
		else if(dbmsType.equalsIgnoreCase("tibero")) {
			idbType = 7;
		}

		if(dbmsCrMoTable.equalsIgnoreCase("fixed"))  {
			iMoKind = 0;
		}
		else if(dbmsCrMoTable.equalsIgnoreCase("monthly"))  {
			iMoKind = 1;
		}
		else if(dbmsCrMoTable.equalsIgnoreCase("month"))  {
			iMoKind = 1;
		}

		return true;
	}

	public void setHomeDir(String serviceHomeDir) {
		this.serviceHomeDir = serviceHomeDir;
	}

	public String getHomeDir() {
		// Null until setHomeDir is called.
		if(serviceHomeDir == null) {
			return null;
		}
		return serviceHomeDir;
	}

	/**
	 * Call after loadConfig, since debugLevel is null before it; debug level "0" prints nothing,
	 * and both passwords are masked.
	 */
	public void showConfigInfo() {

		if(debugLevel.equalsIgnoreCase("0")){
			return;
		}

		System.out.println("\n* AGENT Version: v1.7.0.0 re\n");

		System.out.println("debugLevel     : " + debugLevel);
		System.out.println("mmsFilePath    : " + mmsFilePath);
		System.out.println("mmsFilePathType : " + mmsFilePathType);

		System.out.println("hostName       : " + hostName);
		System.out.println("svcPort        : " + svcPort);
		System.out.println("bindId         : " + bindId);
		System.out.println("bindPasswd     : " + "****");
		System.out.println("dbmsType       : " + dbmsType);
		System.out.println("dbmsHost       : " + dbmsHost);
		System.out.println("dbmsPort       : " + dbmsPort);
		System.out.println("dbmsUser       : " + dbmsUser);
		System.out.println("dbmsPass       : " + "****");
		System.out.println("dbmsConnectUrl : " + dbmsConnectUrl);
		System.out.println("charSet        : " + charSet);
		System.out.println("dbmsCrMoTable  : " + dbmsCrMoTable);
		System.out.println("ksc5601to      : " + ksc5601to);
	}

	/**
	 * Always false, whatever the time.
	 */
	public boolean isBlockTime(){
		return false;
	}
}
