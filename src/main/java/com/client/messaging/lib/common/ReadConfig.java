package com.client.messaging.lib.common;

import java.io.File;

import org.apache.commons.lang.math.NumberUtils;

/**
 * 클라이언트 Agent에서 설정에 사용되는 config.ini 파일을 읽어서
 * 설정값을 보관하는 역할을 수행하는 class
 */
public class ReadConfig {

    /**
     * 테이블 버전 구분값
     */
    public static final int TB_VER_17 = 0;
    public static final int TB_VER_165 = 165;
    public static final int TB_VER_164 = 164;

    public boolean isSpamCheck = false;                // 스팸 체크 유무
    public  String  spamCheck = null;                  // 스팸 체크 유무
    public  String  sendPerSec = null;                 // 초당 전송속도
    public  String  sendValid = null;                  // 메시지 유효성 판단 (전송될때까지 유효)
    public  String  sendStrtTime = null;               // 전송 제한 시작 시간
    public  String  sendTermTime = null;               // 전송 제한 종료 시간
    public  String  smsTransive = null;                // 메시지 전송 방식 (트랜잭션/배치)
    public  String  msgDupCheck = null;                // 메시지 중복 검사 여부
    public  String  expireTime = null;                 // 메시지 유효성 판단 (발송시간기준)
    public  String  maxFileSize = null;                // 메시지 파일 크기 (MMS)
    public  String  sendThreadCnt = null;              // 동시메시지전송
    public  String  modFunction = null;                // DBMS의 mod 함수 명칭
    public  String  hostName = null;                   // SKT 접속 서버 IP
    public  String  smsSendPort = null;                // SKT SMS 접속 포트
    public  String  mmsSendPort = null;                // SKT MMS 접속 포트
    public  String  repRecvPort = null;                // SKT Report 수신 포트
    public  String  kakaoSendPort = null;              // SKT Kakao 접속포트
    public  String  bindCid1 = null;                   // 바인딩 (업체 CID)
    public  String  bindId1 = null;                    // 바인딩 (Rode)
    public  String  bindPasswd1 = null;                // 바인딩 (Pass)
    public  String  bindCid2 = null;                   // 바인딩 (업체 CID)
    public  String  bindId2 = null;                    // 바인딩 (Rode)
    public  String  bindPasswd2 = null;                // 바인딩 (Pass)
    public  String  bindCid3 = null;                   // 바인딩 (업체 CID)
    public  String  bindId3 = null;                    // 바인딩 (Rode)
    public  String  bindPasswd3 = null;                // 바인딩 (Pass)
    public  String  bindCid4 = null;                   // 바인딩 (업체 CID)
    public  String  bindId4 = null;                    // 바인딩 (Rode)
    public  String  bindPasswd4 = null;                // 바인딩 (Pass)
    public  String  bindCid5 = null;                   // 바인딩 (업체 CID)
    public  String  bindId5 = null;                    // 바인딩 (Rode)
    public  String  bindPasswd5 = null;                // 바인딩 (Pass)
    public  String  dbmsType = null;                   // DB종류
    public  String  dbmsHost = null;                   // DB서버 IP
    public  String  dbmsPort = null;                   // DB서버 포트
    public  String  srvName = null;                    // DB서버 SID
    public  String  schemaName = null;                 // DB서버 schema
    public  String  dbmsName = null;                   // DB명
    public  String  dbmsUser = null;                   // DB접속 USER ID
    public  String  dbmsPass = null;                   // DB접속 password
    public  String  charSet = null;                    // DB저장 Character Set
    public  String  selInterval = null;                // 등록된 메세지 Queue에서 메세지 선택 간격 (Default 1 초)
    public  String  selSort = null;                    // META 데이터 발송 정렬 여부
    public  String  msgTransive = null;                // 메시지 전송 방식 (트랜젝션/배치)
    public  String  repWaitTimeout = null;             // 리포트 대기 서버최대 대기 시간 (시간)
    public  String  socketType = null;                 // 비동기, 동기구분
    public  String  debugLevel = null;                 // 디버깅 정보출력
    public  String  phoneAuth = null;                  // 사용자 단말 인증여부
    public  String  authTimeout = null;                // 인증번호 유효시간
    public  int     intSendPerSec;                     // 초당 전송속도 (정수)
    public  String  serviceHomeDir = null;             // service 홈 디렉토리
    public  String  dbmsConnectUrl = null;             // DBMS Connection URL
    public  String  mysqlSetnamesEuckr = null;         // euc-kr 을 사용하려면 (set names euckr) 실행(yes/no)
    public  String  moveReport = null;                 // 결과처리 방식
    public  String  trimMessage = null;                // 메시지 공백 정리 유무
    public  String  expandColumn1 = null;              // 확장 컬럼 정보
    public  String  expandColumn2 = null;              // 확장 컬럼 정보
    public  String  expandColumn3 = null;              // 확장 컬럼 정보
    public  String  expandColumn4 = null;              // 확장 컬럼 정보
    public  String  expandColumn5 = null;              // 확장 컬럼 정보

    public  String  strReactTime;       // Gateway 리액션 Timeout
    public  int     reactTime;          // Gateway 리액션 Timeout

    public  String  sendTableName = null;          // 전송 테이블 명
    public  String  rsltTableName = null;          // 결과 테이블 명
    public  String  blockTableName = null;         // 차단 테이블 명
    public  String  dongboTableName = null;        // 핸드폰번호 동보 테이블 명

    private String  supportV16 = null;             // v1.6 버전 지원 여부
    private int     supportTableVer = TB_VER_17;   // 테이블 버전

    // Environment 정보를 관리하는 FEnv 객체
    public FEnv fe = null;

    /**
     * 1 oracle, 2 mysql, 3 mssql, 4 sybase, 5 db2, 6 informix, 7 tibero, 8 postgres
     */
    public int idbType = 0;     // DBMS Type
    /**
     * 0 when rsltTableName is no or none, otherwise 1.
     */
    public int iLogKind = 0;    // Log Kind
    public  String  logCheck = null;    // 디버거용 로그 사용 유무
    public boolean isLogCheck = false; //디버거용 로그 사용 유무


    private static ReadConfig instance = new ReadConfig();




    private ReadConfig() {

    }

    /**
     * 외부에서 본 객체에 접근하기 위한 getInstance 메소드
     * @return ReadConfig
     */
    public static ReadConfig getInstance() {
        return instance;
    }

    /**
     * Returns false only when the file does not exist, leaving every field as it was; otherwise
     * always true, with the defaults below filling any missing key.
     */
    public boolean loadConfig(String cfgName) {

        File cfgFile = new File(cfgName);

        if (!cfgFile.exists()) {
            return false;
        }

        fe = new FEnv(cfgName);

        //수신거부를 체크할것인지 yes:수신거부를 체크함, 그외:수신거부를 체크하지 않음
        spamCheck = fe.getStr("common", "spam-check", "no").trim();
        if (spamCheck.equalsIgnoreCase("yes")) {
            isSpamCheck = true;
        }
        //MT 초당 전송속도를 지정한다.
        sendPerSec = fe.getStr("common", "send-per-sec", "20").trim();
        //DB에 적재된 문자열의 유효성 체크 default 43200
        sendValid = fe.getStr("common", "fetch-msg-valid", "43200").trim();
        //전송제한 시간입력 시작 시간 (HHmm)
        sendStrtTime = fe.getStr("common", "send-strt-time", "0000").trim();
        //전송제한 시간입력 종료 시간 (HHmm)
        sendTermTime = fe.getStr("common", "send-term-time", "0000").trim();
        //DB 에서 메시지 중복 참조 여부를 체크하는 설정치
        msgDupCheck = fe.getStr("common", "msg-dup-check", "no").trim();
        //DB 메시지 유효성 테이블 등록시간 expire Time 사용치
        expireTime = fe.getStr("common", "expire-time", "43200").trim();
        //버퍼의 최대 사이즈를 지정한다.
        maxFileSize = fe.getStr("common", "max-file-size", "2000").trim();
        //리포트 대기 시간(h) / 48h 기본
        repWaitTimeout = fe.getStr("common", "report-wait-timeout", "48").trim();
        //소켓타입을 지정한다 (동기, 비동기)
        socketType = fe.getStr("common", "socket-type", "async").trim();
        // 디버그 레벨을 지정한다.
        debugLevel = fe.getStr("common", "debug-level", "0").trim();
        //SKT 메시지 튕김 전환시간 default 10
        strReactTime = fe.getStr("common", "react-time", "10").trim();
        //SKT 메시지 동시발송 쓰레드 개수 default 1
        sendThreadCnt = fe.getStr("bindthread", "send-thread-cnt", "1").trim();
        //SKT 접속 IP
        hostName = fe.getStr("host", "host-name", "127.0.0.1").trim();
        //SKT SMS 포트
        smsSendPort = fe.getStr("host", "sms-send-port", "7000").trim();
        //SKT MMS 포트
        mmsSendPort = fe.getStr("host", "mms-send-port", "7100").trim();
        //SKT Report 포트
        repRecvPort = fe.getStr("host", "rep-recv-port", "7200").trim();
        //SKT Kakao 포트
        kakaoSendPort = fe.getStr("host", "kakao-send-port", "7150").trim();
        //SKT cid Number
        bindCid1 = fe.getStr("bindInfo1", "bind-cid1", "00000").trim();
        // SKT origin code
        bindId1 = fe.getStr("bindInfo1", "bind-id1", "null").trim();
        // SKT 바인딩 패스워드
        bindPasswd1 = fe.getStr("bindInfo1", "bind-passwd1", "null").trim();
        //SKT cid Number
        bindCid2 = fe.getStr("bindInfo2", "bind-cid2", "00000").trim();
        // SKT origin code
        bindId2 = fe.getStr("bindInfo2", "bind-id2", "null").trim();
        // SKT 바인딩 패스워드
        bindPasswd2 = fe.getStr("bindInfo2", "bind-passwd2", "null").trim();
        //SKT cid Number
        bindCid3 = fe.getStr("bindInfo3", "bind-cid3", "00000").trim();
        // SKT origin code
        bindId3 = fe.getStr("bindInfo3", "bind-id3", "null").trim();
        // SKT 바인딩 패스워드
        bindPasswd3 = fe.getStr("bindInfo3", "bind-passwd3", "null").trim();
        //SKT cid Number
        bindCid4 = fe.getStr("bindInfo4", "bind-cid4", "00000").trim();
        // SKT origin code
        bindId4 = fe.getStr("bindInfo4", "bind-id4", "null").trim();
        // SKT 바인딩 패스워드
        bindPasswd4 = fe.getStr("bindInfo4", "bind-passwd4", "null").trim();
        //SKT cid Number
        bindCid5 = fe.getStr("bindInfo5", "bind-cid5", "00000").trim();
        // SKT origin code
        bindId5 = fe.getStr("bindInfo5", "bind-id5", "null").trim();
        // SKT 바인딩 패스워드
        bindPasswd5 = fe.getStr("bindInfo5", "bind-passwd5", "null").trim();
        phoneAuth = fe.getStr("phoneauth","phone-auth","0").trim();
        //인증번호 유효시간
        authTimeout = fe.getStr("phoneauth","auth-timeout","60").trim();
        //DB 타입 Default oracle
        dbmsType = fe.getStr("dbms", "dbms-type", "oracle").trim();
        //DBMS 호스트 IP
        dbmsHost = fe.getStr("dbms", "dbms-host", "127.0.0.1").trim();
        //DBMS 포트
        dbmsPort = fe.getStr("dbms", "dbms-port", "1521").trim();
        //DB oracle SID
        srvName = fe.getStr("dbms", "srv-name", "infosrv").trim();
        //DB scheme
        schemaName = fe.getStr("dbms", "schema-name", "sms").trim();
        //DB name
        dbmsName = fe.getStr("dbms", "dbms-name", "sms").trim();
        //DBMS의 사용자 아이디
        dbmsUser = fe.getStr("dbms", "dbms-user", "sms").trim();
        //DBMS의 사용자 패스워드
        dbmsPass = fe.getStr("dbms", "dbms-passwd", "smspass").trim();
        //character Set
        charSet = fe.getStr("dbms", "character-set", "euckr").trim();
        //DBMS Connection URL
        dbmsConnectUrl = fe.getStr("dbms", "connect-url", "null").trim();
        //MySQL DBMS 한글처리 설정    euc-kr 을 사용하려면 (set names euckr) 실행 default no
        mysqlSetnamesEuckr = fe.getStr("dbms", "mysql-setnames-euckr", "no").trim();

        //전송테이블명
        sendTableName = fe.getStr("dbms", "send-table-name", "msg_queue").trim();
        //결과테이블명
        rsltTableName = fe.getStr("dbms", "rslt-table-name", "msg_result").trim();
        //차단테이블명
        blockTableName = fe.getStr("dbms", "block-table-name", "msg_queue_block").trim();
        //템플릿동보테이블명
        dongboTableName = fe.getStr("dbms", "dongbo-table-name", "msg_dstaddr_list").trim();

        //v1.6 버전 지원 유무 설정 [yes/no]
        supportV16 = fe.getStr("dbms", "support_v16","no").trim();

        //SMS 데이터 sort 용도 쿼리 날릴때 sleep  timer
        selInterval = fe.getStr("dbms", "select-interval", "1").trim();
        //META 데이터 발송 sort 설정값
        selSort = fe.getStr("dbms", "select-sort", "no").trim();
        //결과처리 방식
        moveReport = fe.getStr("dbms", "move-report", "2").trim(); // 기본값은 2
        //DBMS의 mod함수 명칭
        modFunction = fe.getStr("dbms", "mod-function", "null").trim();
        //메시지 양끝 space 제거 유무
        trimMessage = fe.getStr("dbms", "trim-message", "no").trim(); // 기본값은 no [yes/no]


        // 확장 정보
        expandColumn1 = fe.getStr("column", "expand-column1"," ").trim();
        expandColumn2 = fe.getStr("column", "expand-column2"," ").trim();
        expandColumn3 = fe.getStr("column", "expand-column3"," ").trim();
        expandColumn4 = fe.getStr("column", "expand-column4"," ").trim();
        expandColumn5 = fe.getStr("column", "expand-column5"," ").trim();


        if ( dbmsType.equalsIgnoreCase("oracle") ) {
            idbType = 1;
        }
        else if ( dbmsType.equalsIgnoreCase ("mysql") ) {
            idbType = 2;
        }
        else if ( dbmsType.equalsIgnoreCase("mssql") ) {
            idbType = 3;
        }
        else if ( dbmsType.equalsIgnoreCase("sybase") ) {
            idbType = 4;
        }
        else if ( dbmsType.equalsIgnoreCase("db2") ) {
            idbType = 5;
        }
        else if ( dbmsType.equalsIgnoreCase("informix") ) {
            idbType = 6;
        }
        else if ( dbmsType.equalsIgnoreCase("tibero") ) {
            idbType = 7;
        }
        else if ( dbmsType.equalsIgnoreCase("postgres") ) {
            idbType = 8;
        }

        // Log Kind: 결과 테이블이 없으면 0, 있으면 1
        if ( rsltTableName.equalsIgnoreCase("no") || rsltTableName.equalsIgnoreCase("none") ) {
            iLogKind = 0;
        } else {
            iLogKind = 1;
        }

        // A value that does not parse falls back to its default: send-per-sec 20, react-time 10.
        try {
            intSendPerSec = Integer.parseInt(sendPerSec.trim());
            reactTime = Integer.parseInt(strReactTime);
        } catch(NumberFormatException e)  {
            e.printStackTrace();
            System.out.println(e.getMessage());
            intSendPerSec = NumberUtils.toInt(sendPerSec.trim(), 20);
            reactTime = NumberUtils.toInt(strReactTime, 10);
        }

        // MT 초당 전송 속도의 범위를 정해준다.
        if (intSendPerSec < 1 || intSendPerSec > 500) {
            intSendPerSec = 20;
        }

        //디버거용 로그 사용 유무
        logCheck = fe.getStr("common","log-check","n").trim();
        if (logCheck.equalsIgnoreCase("y")) isLogCheck = true;

        return true;
    }

    public boolean isTrimMessage() {
        if ( trimMessage == null )
            return true;
        else {
            if ( trimMessage.equalsIgnoreCase("yes") )
                return true;
            else
                return false;
        }
    }

    public void setHomeDir(String serviceHomeDir) {
        this.serviceHomeDir = serviceHomeDir;
    }

    public String getHomeDir() {
        if (this.serviceHomeDir == null) {
            return null;
        }
        return serviceHomeDir;
    }

    /**
     *  v1.6 버전 지원이 설정되어 있고(yes), 테이블 버전이 TB_VER_17 이 아닌 경우 true
     *  SupportTableVer.. 사용할 경우 isSupportV16()와 묶어서 사용해야함.
     */
    public boolean hasVersionCompatibility() {
        if ( isSupportV16() && (getSupportTableVer() != TB_VER_17) ) {
            return true;
        } else {
            return false;
        }
    }

    /**
     *  v1.6 버전 지원 설정이 yes 인 경우 true
     */
    public boolean isSupportV16() {
        if ( "yes".equalsIgnoreCase(supportV16) ) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 테이블 버전 셋팅
     */
    public void setSupportTableVer(int tableVer) {
        this.supportTableVer = tableVer;
    }

    public int getSupportTableVer() {
        return supportTableVer;
    }

    public void showConfigInfo() {

        if (debugLevel.equalsIgnoreCase("0"))
            return;


        System.out.println("\n* AGENT Version: " + ServiceConfig.VERSION + "\n");

        System.out.println("spamCheck     : " + spamCheck);
        System.out.println("sendPerSec    : " + sendPerSec);
        System.out.println("sendValid     : " + sendValid);
        System.out.println("sendStrtTime  : " + sendStrtTime);
        System.out.println("sendTermTime  : " + sendTermTime);
        System.out.println("msgDupCheck   : " + msgDupCheck);
        System.out.println("expireTime    : " + expireTime);
        System.out.println("reporttimeout : " + repWaitTimeout);
        System.out.println("socketType    : " + socketType);
        System.out.println("debugLevel    : " + debugLevel);
        System.out.println("sendThreadCnt : " + sendThreadCnt);
        System.out.println("strReactTime  : " + strReactTime);
        System.out.println("hostName      : " + hostName);
        System.out.println("smsSendPort   : " + smsSendPort);
        System.out.println("mmsSendPort   : " + mmsSendPort);
        System.out.println("repRecvPort   : " + repRecvPort);
        System.out.println("kakaoSendPort : " + kakaoSendPort);
        // 패스워드는 출력하지 않는다.
        System.out.println("bindCid1      : " + bindCid1);
        System.out.println("bindId1       : " + bindId1);
        System.out.println("bindPasswd1   : " + "****");
        System.out.println("bindCid2      : " + bindCid2);
        System.out.println("bindId2       : " + bindId2);
        System.out.println("bindPasswd2   : " + "****");
        System.out.println("bindCid3      : " + bindCid3);
        System.out.println("bindId3       : " + bindId3);
        System.out.println("bindPasswd3   : " + "****");
        System.out.println("bindCid4      : " + bindCid4);
        System.out.println("bindId4       : " + bindId4);
        System.out.println("bindPasswd4   : " + "****");
        System.out.println("bindCid5      : " + bindCid5);
        System.out.println("bindId5       : " + bindId5);
        System.out.println("bindPasswd5   : " + "****");
        System.out.println("dbmsType      : " + dbmsType);
        System.out.println("dbmsHost      : " + dbmsHost);
        System.out.println("dbmsName      : " + dbmsName);
        System.out.println("dbmsUser      : " + dbmsUser);
        System.out.println("dbmsPass      : " + "****");
        System.out.println("selInterval   : " + selInterval);
        System.out.println("selSort       : " + selSort);
        System.out.println("moveReport    : " + moveReport);
        System.out.println("sendTableName   : " + sendTableName);
        System.out.println("rsltTableName   : " + rsltTableName);
        System.out.println("blockTableName  : " + blockTableName);
        System.out.println("dongboTableName : " + dongboTableName);
        System.out.println("supportV16 : "+ supportV16);
        System.out.println("supportTableVer : "+ supportTableVer);
        System.out.println("expandColumn1 : "+ expandColumn1);
        System.out.println("expandColumn2 : "+ expandColumn2);
        System.out.println("expandColumn3 : "+ expandColumn3);
        System.out.println("expandColumn4 : "+ expandColumn4);
        System.out.println("expandColumn5 : "+ expandColumn5);
    }


    /**
     * 설정값 시간 기반으로 처리시 해당 시간인지 확인
     */
    public boolean isBlockTime() {
        if ( sendStrtTime == null || sendTermTime == null ) {
            return false;
        }

        if ( sendStrtTime.equals(sendTermTime) ) {
            return false;
        } else {
            try {
                int startHour = Integer.parseInt(sendStrtTime);
                int termHour = Integer.parseInt(sendTermTime);

                int currHour = Integer.parseInt ( MsgUtil.getCurrentDate().substring(8,12) );

                // Sending is allowed from start to term inclusive; a start above term crosses midnight.
                if ( startHour <= termHour ? ( startHour > currHour || currHour > termHour )
                                           : ( startHour > currHour && currHour > termHour ) ) {
                    return true;
                } else {
                    return false;
                }
            } catch ( NumberFormatException nfe ) {
                nfe.printStackTrace();
                return false;
            } catch ( Exception e ) {
                e.printStackTrace();
                return false;
            }
        }
    }
}
