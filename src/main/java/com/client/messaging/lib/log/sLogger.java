/*
 * Keeps one shared logger that appends timestamped lines to a per-day file under a configured
 * directory, or prints them to standard output. init or reSet sets the directory, the file prefix
 * and the default line tag. It then renames an existing undated file when today differs from the
 * day last recorded. Each put rebuilds the dated file name, formats the line, and opens, appends
 * to and closes the file. Until init has run the directory is null, so put prints the formatted
 * line to standard output instead. debug reaches put only when the debug level is nonzero, and
 * put(Exception) turns a stack trace into an ordinary message.
 */
package com.client.messaging.lib.log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class sLogger
{
    /**
     * Directory of the log files; while it is null, put writes to standard output rather than to a
     * file.
     */
    private String	        logHome         = null;
    /**
     * File prefix with a trailing dot added by init and reSet, so the day stamp from setLogName
     * follows it directly.
     */
    private String	        logPrefix       = null;
    /**
     * Tag placed at the very start of each line, before the colon and timestamp; it is the prefix
     * without the dot.
     */
    private String	        linePrefix      = null;
    /**
     * Tag that put(String) writes after the timestamp; put(String, String) takes its own tag
     * instead.
     */
    private String	        linePostfix     = null;
    /**
     * Full path that put appends to. init and reSet set it undated, and setLogName adds the
     * current day on every put.
     */
    private String	        writeLogName    = null;

    /**
     * Holds only the writer of the latest file write, and each file write opens a fresh one. The
     * finally blocks close it again, and the exception this throws while it is still null is
     * ignored.
     */
    private FileWriter      logFile         = null;
    /**
     * Either "file" or "terminal"; terminal mode prints only the raw message, without timestamp,
     * tags or line break.
     */
    private String	        printTerm       = null;

    /**
     * Time of the last init or reSet, not of the last write; checkupLog compares its calendar day
     * with today's.
     */
    private long	        finalWriteTime  = 0;
    /**
     * Zero silences both debug methods; any other value lets them log.
     */
    private int             debugLevel      = 0;

    /**
     * Set to 1 after the first init so later init calls change nothing; reSet ignores it.
     */
    private int             initFlag        = 0;
    
    /**
     * Created eagerly when the class loads, so getInstance never returns null and all callers
     * share one configuration.
     */
    private static sLogger instance        = new sLogger();

    private sLogger()
    {
    }
    public static sLogger getInstance()
    {
        return instance;
    }
    public void setDebugLevel(int debugLevel)
    {
        this.debugLevel = debugLevel;
    }
    
    /**
     * Example: init("logs", "app", "MAIN") gives linePrefix "app", logPrefix "app." and
     * writeLogName "logs/app.". checkupLog must run before setFinal. On the first init
     * finalWriteTime is still 0, so its day normally differs from today and an existing undated
     * file is renamed.
     */
    public synchronized void init(String logHome, String logPrefix, String linePostfix)
    {
        if(initFlag == 1) return;
        
        this.logHome    = logHome;
        this.logPrefix  = logPrefix + ".";
        this.linePrefix = logPrefix;
        this.linePostfix= linePostfix;
        this.logFile    = null;
        this.printTerm  = "file";
        this.writeLogName = this.logHome + "/" + this.logPrefix;

        this.checkupLog();
        this.setFinal();
        
        initFlag = 1;
    }
    
    /**
     * Runs the same steps as init every time and leaves initFlag alone. Here finalWriteTime holds
     * the previous init or reSet time, so the undated file is renamed only when that call fell on
     * another day. A terminal direction set earlier is replaced by "file".
     */
    public synchronized void reSet(String logHome, String logPrefix, String linePostfix)
    {
        this.logHome    = logHome;
        this.logPrefix  = logPrefix + ".";
        this.linePrefix = logPrefix;
        this.linePostfix= linePostfix;
        this.logFile    = null;
        this.printTerm  = "file";
        this.writeLogName = this.logHome + "/" + this.logPrefix;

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
     * Only "1", in any case, switches to terminal output; other values leave the mode unchanged,
     * and only init or reSet switch back to file output. A null argument throws.
     */
    public void setDirection(String direction)
    {
        if(direction.equalsIgnoreCase("1"))
        {
            this.printTerm = "terminal";
        }
    }

    /**
     * Called at the start of each put so the target changes with the day: prefix "app." under
     * "logs" becomes "logs/app." followed by today's yyyyMMdd stamp. The guard only matters before
     * init, because afterwards logPrefix is at least the dot.
     */
    public void setLogName()
    {
        if (this.logPrefix == null || this.logPrefix.length() < 1)
            return;

        SimpleDateFormat Df = new SimpleDateFormat("yyyyMMdd");

        this.writeLogName = this.logHome + "/" + this.logPrefix + Df.format(new java.util.Date());
    }
    /*
     * Renames the current log file with a date suffix when the last write was on another day.
     */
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
   
            // Both times are reduced to yyyyMMdd strings, so the check is by calendar day in the
            // default time zone, not by a 24-hour interval.
            cDate                 = new Date(System.currentTimeMillis());
            fDate                 = new Date(this.finalWriteTime);
            df                    = new SimpleDateFormat ("yyyyMMdd");
   
            if(df.format(cDate).equalsIgnoreCase(df.format(fDate)))
            {
                return;
            }
   
            // The suffix is the file's own last-modified day, not the recorded one. With
            // writeLogName "logs/app." the target is "logs/app.." plus that day in yyyyMMdd.
            df2                   = new SimpleDateFormat("yyyyMMdd");
            backupFileName        = this.writeLogName + "." + df2.format(new Date(new File(this.writeLogName).lastModified()));
            checkLogFile          = new File(this.writeLogName);
   
            // With no file to move, the backup name computed above goes unused. The boolean from
            // renameTo is not checked, so a failed rename leaves the file where it is without any
            // message.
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
     * Formats linePrefix:timestamp postfix:message plus CRLF with the postfix given here: "app",
     * "RX" and "ok" give "app:" + timestamp + " RX:ok". Only IOException is caught, so other
     * runtime exceptions reach the caller after the finally block.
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
        logMsg.append(this.linePrefix + ":"+lTime+" "+linePostfix+":");
        logMsg.append(logStr);
        logMsg.append("\r\n");
        
        if(this.logHome == null)
        {
            System.out.print(logMsg);
            return;
        }

        try
        {
            // printTerm is non-null whenever logHome is, because init and reSet set both; terminal
            // mode prints the bare message without a line break.
            if(this.printTerm.equalsIgnoreCase("terminal"))
            {
                System.out.print(logStr);
            }
            else
            {
                // Appends and closes on every call, so no handle stays open between calls and a
                // new dated name takes effect at once.
                this.logFile = new FileWriter(this.writeLogName, true);
                this.logFile.write(logMsg.toString());
                this.logFile.close();
            }
        }
        catch (IOException ie)
        {
            System.out.println("logfile write error!!!");
            System.out.println(ie.getMessage());
            ie.printStackTrace();
        }
        finally
        {
            // Second close after the one in the try; closing a FileWriter that is already closed
            // does nothing, and any exception here is dropped.
            try
            {
                this.logFile.close();
            }
            catch (Exception ie) { ; }
        }
    }

    /**
     * Same steps as put(String, String) but with the stored linePostfix, and any other Exception
     * is also caught and printed instead of reaching the caller.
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
        logMsg.append(this.linePrefix + ":"+lTime+" "+this.linePostfix+":");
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
                this.logFile = new FileWriter(this.writeLogName, true);
                this.logFile.write(logMsg.toString());
                this.logFile.close();
            }
        }
        catch (IOException e)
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
        finally
        {
            try
            {
                this.logFile.close();
            }
            catch (Exception ie) { ; }
        }
    }

    /**
     * Returns at once when debugLevel is 0; the synchronized put it calls re-enters the same
     * monitor, which Java allows.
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
     * Renders the stack trace into memory through a PrintStream in the platform default charset.
     * It then logs the trace as one message through put(String), with the stored postfix and a
     * single CRLF after the trace's own line breaks.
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
