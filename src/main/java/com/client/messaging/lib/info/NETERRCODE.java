/*
 * Lists the numeric result codes used on the link: 100 is success, 2xx mark request-content
 * problems, 400 and 401 are system and authentication failures, 5xx are payment, spam, count-limit
 * and duplicate refusals, and the 3xx block gives handset-side outcomes.
 */
package com.client.messaging.lib.info;

public class NETERRCODE {	

	public static final int E_OK =           100; // NetErrCode              
	public static final int E_SYSFAIL =      400; // NetErrCode               
	public static final int E_AUTH_FAIL =    401; // NetErrCode               
	public static final int E_FORMAT_ERR =   200; // NetErrCode              
	public static final int E_NOSVCNUM_ERR = 201; // NetErrCode               
	public static final int E_CONTENTLENTH_ERR = 202; // NetErrCode               
	public static final int E_SENDERKEY_ERR   =  213; // NetErrCode                
	/**
	 * The 5xx codes are not in numeric order; 501 to 507 are each present across this block and
	 * E_PAYMENT below.
	 */
	public static final int E_SPAM       =       503; // NetErrCode              
	public static final int E_NAK_ERROR      =   502; // NetErrCode
	public static final int	E_DAILYCNT_OVER	 =   504 ; // NetErrCode
	public static final int	E_MONTHCNT_OVER  =   505 ; // NetErrCode
	public static final int	E_BLOCKTIME_FAIL =   506 ; // NetErrCode
	public static final int	E_DUPLICATION_FAIL = 507 ; // NetErrCode              
	
	public static final int E_PAYMENT =      501; // NetErrCode
	/**
	 * E_NOSERVICE and E_NOSVCNUM_ERR are both 201, so a received 201 cannot be told apart by value
	 * alone.
	 */
	public static final int E_NOSERVICE =    201; // NetErrCode


	public static final int E_MIME_ERR =     203; // NetErrCode
	public static final int E_BODY_ERR =     206; // NetErrCode
	public static final int E_MEDIA_ERR =    207; // NetErrCode

	// mobile error code
	public static final int E_NOMMSPHONE =   300;
	public static final int E_MSGFULL =      301;
	public static final int E_EXPIRED =      302;
	public static final int E_POWEROFF =     304;
	public static final int E_SHADE =        305;
	public static final int E_ETC =          306;

}
