/*
 * Keeps one shared logger that stamps each message with the time and a bracketed tag and passes it
 * to the FWriter instance under a dated file name, or prints it to standard output. init or reSet
 * sets the directory, the prefix and the tag, and fetches the FWriter. They rename an existing
 * undated file when the recorded day differs from today. Every put recomputes the dated name, and
 * before init the directory is null, so output falls back to standard output. debug forwards only
 * when the debug level is nonzero, and put(Exception) logs a captured stack trace through
 * put(String).
 */
package com.client.messaging.lib.log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class sLogger2 implements gLogger
{
    private String	        logHome         = null;
    /**
     * Stem of the file name, stored without a dot; the ".yyyyMMdd" pattern in setLogName supplies
     * the dot.
     */
    private String	        logPrefix       = null;
    /**
     * Default tag for put(String): bracketed or empty when set by init or reSet, raw when set by
     * setLinePostfix.
     */
    private String	        linePostfix     = null;
    /**
     * Target path for FWriter, undated right after init or reSet and dated by setLogName on each
     * put.
     */
    private String	        writeLogName    = null;

    /**
     * Output mode: "file" goes through FWriter, "terminal" prints the bare message only.
     */
    private String	        printTerm       = null;

    /**
     * Records when init or reSet last ran; checkupLog compares its day, and writes leave it
     * unchanged.
     */
    private long	        finalWriteTime  = 0;
    private int             debugLevel      = 0;

    /**
     * Turns later init calls into no-ops once set to 1; reSet neither reads nor writes it.
     */
    private int             initFlag        = 0;
    /**
     * Writer shared through FWriter.getInstance(), assigned in init and reSet before any file
     * write can use it.
     */
    private FWriter         fWriter         = null;
	private FileWriter      logFile         = null;
	private String          linePrefix      = null;

	/**
	 * Built once at class load, so getInstance always returns the same object.
	 */
	private static sLogger2 instance        = new sLogger2();

    private sLogger2()
    {
    }
	
	public static sLogger2 getInstance()
	{
		return instance;
	}
	public void setDebugLevel(int debugLevel)
    {
        this.debugLevel = debugLevel;
    }
	
	/**
	 * trim is called on linePostfix, so it must not be null. Example: init("logs", "app", "RX")
	 * stores linePostfix "[RX]" and writeLogName "logs/app".
	 */
	public void init(String logHome, String logPrefix, String linePostfix)
    {
        if(initFlag == 1) return;
        
        this.logHome    = logHome;
        this.logPrefix  = logPrefix;
        this.linePrefix = logPrefix;
        
        // A trimmed length of 0 or 1 gives an empty tag, so " B " yields "" while "RX" yields
        // "[RX]".
        if(linePostfix.trim().length() > 1)
        {
            this.linePostfix= "[" + linePostfix + "]";
        }
        else
        {
            this.linePostfix= "";
        }
        this.logFile    = null;
        this.printTerm  = "file";
        // checkupLog renames this undated path. setFinal follows it, because on the first init
        // finalWriteTime is 0, which normally lands on a different day than today.
        this.writeLogName = this.logHome + "/" + this.logPrefix;
        this.fWriter    = FWriter.getInstance();

        this.checkupLog();
        this.setFinal();
        
        initFlag = 1;
    }
    
    /**
     * Unlike init it runs on every call, and the rename happens only if the previous init or reSet
     * was on another day. printTerm returns to "file".
     */
    public void reSet(String logHome, String logPrefix, String linePostfix)
    {
        this.logHome    = logHome;
        this.logPrefix  = logPrefix;
        this.linePrefix = logPrefix;
        
        if(linePostfix.trim().length() > 1)
        {
            this.linePostfix= "[" + linePostfix + "]";
        }
        else
        {
            this.linePostfix= "";
        }
        this.logFile    = null;
        this.printTerm  = "file";
        this.writeLogName = this.logHome + "/" + this.logPrefix;
        this.fWriter    = FWriter.getInstance();

        this.checkupLog();
        this.setFinal();
    }
    private void setFinal()
    {
        this.finalWriteTime = System.currentTimeMillis();
    }
    public void setLinePostfix(String linePostfix)
    {
        this.linePostfix = linePostfix;
    }
    /**
     * Only "1", in any case, switches to terminal output, and other values keep the current mode.
     * A null argument throws.
     */
    public void setDirection(String direction)
    {
        if(direction.equalsIgnoreCase("1"))
        {
            this.printTerm = "terminal";
        }
    }
    /**
     * Rebuilt on every put: logHome "logs" with prefix "app" gives "logs/app." followed by today's
     * yyyyMMdd, so writes move to a new file once the date changes.
     */
    public void setLogName()
    {
        if (this.logPrefix == null)
        {
			// 폴더나 파일 이름이 지정되어있지 않으면....이후 코드 실행을 건너뜀
            return;
        }

        SimpleDateFormat Df = new SimpleDateFormat (".yyyyMMdd");

        this.writeLogName = this.logHome + "/" + logPrefix + Df.format(new java.util.Date());
    }
    
    private void checkupLog()
    {
        try
        {
            Date                 cDate;
            Date                 fDate;
            SimpleDateFormat     df;
            SimpleDateFormat     df2;
            String               backupFileName;
            File                 checkLogFile;
            File                 backupFile;
   
            cDate                 = new Date(System.currentTimeMillis());
            fDate                 = new Date(this.finalWriteTime);
            df                    = new SimpleDateFormat ("yyyyMMdd");
   
            // Equal yyyyMMdd strings mean the same calendar day in the default time zone, and
            // nothing is renamed.
            if(df.format(cDate).equalsIgnoreCase(df.format(fDate)))
            {
                return;
            }
   
            // The suffix is the dashed yyyy-MM-dd of the file's last-modified day, not of
            // finalWriteTime, giving for example "logs/app." plus that dashed day.
            df2                   = new SimpleDateFormat("yyyy-MM-dd");
            backupFileName        = this.writeLogName + "." + df2.format(new Date(new File(this.writeLogName).lastModified()));
            checkLogFile          = new File(this.writeLogName);
   
            // A missing file ends the method; otherwise the renameTo result is ignored, so a
            // failed rename leaves the file untouched.
            if(!checkLogFile.exists()) return;
            backupFile            = new File(backupFileName);
            checkLogFile.renameTo(backupFile);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Produces timestamp + " " + postfix + ":" + message + CRLF, with no linePrefix. The explicit
     * postfix is used as given, so "RX" and "ok" give timestamp + " RX:ok".
     */
    public synchronized void put(String logStr, String linePostfix)
    {
        String                 lTime;
        StringBuffer           logMsg;
        SimpleDateFormat       timeFormat;
        
        this.setLogName();
        
        timeFormat           = new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss.SSS");
        lTime                = timeFormat.format(new java.util.Date());

        logMsg               = new StringBuffer();
        logMsg.append(lTime+" "+linePostfix+":");
        logMsg.append(logStr);
        logMsg.append("\r\n");
        
        // logHome is null until init or reSet, and then the formatted line goes to standard output
        // instead of FWriter.
        if(this.logHome == null)
        {
            System.out.print(logMsg);
            return;
        }

        try
        {
            if(this.printTerm.equalsIgnoreCase("terminal"))
            {
                System.out.print(logStr);
            }
            else
            {
                // The full dated path and the line go to FWriter.write, which must declare
                // IOException for the catch below to compile.
                this.fWriter.write(this.writeLogName, logMsg.toString());
            }
        }
        catch (IOException e)
        {
            System.out.println("logfile write error!!!");
            System.out.println(e.getMessage());
            e.printStackTrace();
        }
        catch (NullPointerException e)
        {
            System.out.println("logfile write error!!!");
            System.out.println(e.getMessage());
            e.printStackTrace();
        }
        catch (Exception e)
        {
            System.out.println("logfile write error!!!");
            System.out.println(e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Identical flow to put(String, String) except that the stored linePostfix supplies the tag.
     */
    public synchronized void put(String logStr)
    {
        String                 lTime;
        StringBuffer           logMsg;
        SimpleDateFormat       timeFormat;
        
        this.setLogName();
        
        timeFormat           = new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss.SSS");
        lTime                = timeFormat.format(new java.util.Date());

        logMsg               = new StringBuffer();
        logMsg.append(lTime+" "+this.linePostfix+":");
        logMsg.append(logStr);
        logMsg.append("\r\n");
        
        if(this.logHome == null)
        {
            System.out.print(logMsg);
            return;
        }

        try
        {
            if(this.printTerm.equalsIgnoreCase("terminal"))
            {
                System.out.print(logStr);
            }
            else
            {
                this.fWriter.write(this.writeLogName, logMsg.toString());
            }
        }
        catch (IOException e)
        {
            System.out.println("logfile write error!!!");
            System.out.println(e.getMessage());
            e.printStackTrace();
        }
        catch (NullPointerException e)
        {
            System.out.println("logfile write error!!!");
            System.out.println(e.getMessage());
            e.printStackTrace();
        }
        catch (Exception e)
        {
            System.out.println("logfile write error!!!");
            System.out.println(e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Returns without logging while debugLevel is 0; calling the synchronized put re-enters the
     * monitor already held.
     */
    public synchronized void debug(String logStr)
    {
        if(this.debugLevel == 0)
        {
            return;
        }
        this.put(logStr);
    }

    public synchronized void debug(Exception e)
    {
        if(this.debugLevel == 0)
        {
            return;
        }
        this.put(e);
    }
    
    /**
     * Prints the stack trace into a byte buffer in the platform default charset, then logs
     * "Exception : " plus that text as a single put(String) message.
     */
    public synchronized void put(Exception e)
    {
        ByteArrayOutputStream out         = new ByteArrayOutputStream();
        PrintStream           printStream = new PrintStream(out);
        
        e.printStackTrace(printStream);
        
        String errString = out.toString(); 
        
        this.put("Exception : "+errString);
    }
}
