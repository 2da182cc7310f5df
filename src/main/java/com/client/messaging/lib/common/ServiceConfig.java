/*
 * Holds which messaging services are enabled, read from an ini file through FEnv, as one shared
 * instance obtained with getInstance. loadConfig must run before the flags and keepLogFile reflect
 * the file; until then they keep their field defaults. showConfigInfo prints the current values to
 * standard output.
 */
package com.client.messaging.lib.common;

import java.io.File;

/* This class manages a service configuration
 * 
 */
public class ServiceConfig {
    /**
     * Printed as the agent version by ReadConfig.showConfigInfo.
     */
    public static final String VERSION = "v1.7.0.0 re";
    public boolean smsService = false;
    public boolean mmsService = false;
    public boolean moService = false;
    public boolean kakaoService = false;
    public int sms_svctype = 0;
    public int     keepLogFile = 60;                         //number of keep file log

    // Environment 정보를 관리하는 FEnv 객체
    public FEnv fe = null;

    String serviceHomeDir = null;
    
    /**
     * Created when the class loads, so every getInstance call returns this same object.
     */
    private static ServiceConfig instance = new ServiceConfig();

    private ServiceConfig ()
    {
        
    }

    /**
     * 외부에서 본 객체에 접근하기 위한 getInstance 메소드
     * @return ServiceConfig
     */
    public static ServiceConfig getInstance()
    {
        return instance;
    }
    
    public boolean loadConfig ( String cfgName )
    {
        File cfgFile = new File ( cfgName );
        // A missing file returns false before FEnv is created, leaving fe and all settings as they
        // were.
        if ( !cfgFile.exists() ) return false;
        
        fe = new FEnv(cfgName);

        int isms = fe.getInt("service", "smsservice", 0);
        int imms = fe.getInt("service", "mmsservice", 0);
        int imo = fe.getInt("service", "moservice", 0);
        int ikakao = fe.getInt("service", "kakaoservice", 0);
        sms_svctype = fe.getInt("service", "sms-svctype", 0);
        keepLogFile = fe.getInt("logfile","keep-file",60);
        
        // Only the exact value 1 enables a service; 0, 2 or any other value leaves the flag as it
        // was, and a later reload never sets a flag back to false.
        if ( isms == 1 ) smsService = true;
        if ( imms == 1 ) mmsService = true;
        if ( imo  == 1 ) moService = true;
        if ( ikakao == 1 ) kakaoService = true;

        return true;
    }

    public void setHomeDir ( String serviceHomeDir )
    {
        this.serviceHomeDir = serviceHomeDir;
    }
    
    public String getHomeDir()
    {
        if ( this.serviceHomeDir == null ) return null;
        return serviceHomeDir;
    }

    public void showConfigInfo()
    {
        System.out.println("smsService  : "+smsService);
        System.out.println("mmsService  : "+mmsService);
        System.out.println("moService   : "+moService);
        System.out.println("kakaoService   : "+kakaoService);
        System.out.println("keepLogFile : "+keepLogFile);
    }
}
