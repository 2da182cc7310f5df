package com.client.messaging.lib.info;

/**
 * Field widths for the fixed-length message layout, plus limits and code values for Kakao sends.
 */
public class MSGLCODE {
	public static final int MSGTYPE          =   3;
	public static final int MSGLEN           =  10;
	public static final int HEADER_SIZE      =  13;  // msgtype(3)+msglen(10)	

	public static final int SID              =   1;  // service id
	public static final int CID              =   5;  // corp id
	public static final int SN               =  12;  // request sn
	public static final int SUBJECT          =  90;  // title
	public static final int CALLBACK         =  20;  // callback number
	public static final int EXPIREDTIME      =   6;  // message expired time
	public static final int SUBID            =  16;
	public static final int CIDNUM           =  12;  // corp id
	public static final int DUMMY            =  20;

	public static final int DELIVERREPORT    =  1;  // deliver report request value
	
	public static final int TEMPLATE_CODE    =  30;  // 카카오톡 템플릿 코드
	public static final int KAKAO_EXPIRETIME =  6;   // 카카오톡 만료시간
	public static final int KAKAO_AT_SEND_TYPE = 1;  // 알림톡 전송 유형 ( 1-SMS, 2-LMS, 3-SMS -> LMS)
	public static final int KAKAO_AD_FLAG    =  1;  // 광고표기 (0-N, 1-Y)
	public static final int SENDER_KEY       = 40;  // 발신 프로필 키
	
	public static final int DSTADDR_CNT      =  4;
	public static final int DSTADDR          = 20;
	public static final int CONTENT_CNT      =  2;  // for ems deliver
	public static final int CONTENT_TYPE     =  2;  // for ems deliver
	public static final int CONTENT_LEN      = 10;  // for ems deliver
	public static final int BODY_SIZE_K      = 287; // 82+5별첨:CID,77본문:SUBJECT,-5별첨:SN,-90본문: TEXT
	public static final int BODY_SIZE_KD     = 267; // for temp
	public static final int MAX_CONTENT_CNT  = 3;   // 알림톡 캐로셀 ( 멀티컨텐츠 ) 최대 이미지 수 , 템플릿에 따라 다름,  Default = 3
	public static final int MAX_KAKAO_IMG_SIZE = 500; // 카카오톡 이미지 허용 크기 500KByte
	public static final int Kbyte = 1000;  // 1K = 1000byte
	
	public static final String CONTENT_TEXT = "1";   
	public static final String CONTENT_IMG = "2";
	public static final String ATTACH_KAKAO_JSON = "3"; 

	public static final int MAX_KAKAO_TEXT_SIZE = 1000;        // 알림톡 MAX 길이
	public static final int MAX_KAKAO_FT_TEXT_IMG = 400;          // FT/RI 제한 글자수 (본문 이미지날강 메세지시)
	
	// 버튼정보 (사전 정의)
	// 버튼정보는 Json으로 작성하지 않고 알림톡 단일 텍스트 형태로 작성.  XML 으로 전송.
	// 버튼 타입이 다른것은 버튼정보 2줄로 처리

	public static final int BUTTON_CNT        =  2;   // 버튼 갯수
	public static final int BUTTON_TYPE       =  2;   // 버튼의 타입 (1-일반(DS), 2-웹링크(WL), 3-앱링크(AL), 4-봇키워드(BK), 5-메세지전달(MD))
	public static final int BUTTON_NAME       = 56;   // 버튼의 이름  28*2byte (Korean 2bytes)
	public static final int BUTTON_LINK1_LEN  =  4;   // 버튼의 모바일 링크 정보 길이
	public static final int BUTTON_LINK2_LEN  =  4;   // 버튼의 PC 링크 정보 길이
	public static final int ATTACHMENT_CNT    =  2;   // 첨부의 갯수  가변,,, 우선 2자리+아이템 사이의 구분자 #{} 3바이트*9개 = 27바이트
	public static final int ATTACHMENT_TYPE   =  2;   // 첨부의 Type (1 : 이미지 링크(url/top/center/bottom)    1개 샘플
	public static final int ATTACHMENT_LEN    =  3;   // 첨부의 링크 url 데이터양   1000 제한
	public static final int MAX_BUTTON_CNT    =  7;   // Max 버튼 갯수
	public static final int MAX_ATTACHMENT_CNT=  3;   // Max 첨부 갯수 : 템플릿에 따라 다름?
	
	public static final String BTN_TYPE_DS = "1";    // 버튼 타입 1-일반(DS)
	public static final String BTN_TYPE_WL = "2";    // 버튼 타입 2-웹링크(WL)
	public static final String BTN_TYPE_AL = "3";    // 버튼 타입 3-앱링크(AL)
	public static final String BTN_TYPE_BK = "4";    // 버튼 타입 4-봇키워드(BK)
	public static final String BTN_TYPE_MD = "5";    // 버튼 타입 5-메세지전달(MD)
	
	public static final String IMG_LINK_URL = "1";    // 첨부 타입 1-이미지 링크(url/top/center/bottom)
	
	public static final int BODY_SIZE_K_LEGACY      = 291;  // 80별첨:CID,75본문:SUBJECT,-5별첨:SN,-90본문: TEXT
	public static final int BODY_SIZE_KD_LEGACY     = 271;  // for temp 
	
}
