/*
 * Builds fixed-layout binary submit packets from one fetched message row, writes them to the
 * inherited output stream and then reads the server's ack. The submit overloads route on the
 * attachment text: a non-empty k_attach plus k_attach2 gives message type 40 with up to three
 * content items, otherwise type 38, which adds up to five buttons and one image-link attachment.
 * Each sender fills an inner collector, sums its byte sizes into a body length, allocates 13
 * header bytes plus that body and writes the fields in order. Group overloads add a recipient
 * list. Results are -1 on failure, 804 on buffer overrun, otherwise the positive ack code.
 */
package com.client.messaging.lib.net;

import com.client.messaging.lib.common.KakaoFileUtil;
import com.client.messaging.lib.common.MsgUtil;
import com.client.messaging.lib.common.Sprintf;
import com.client.messaging.lib.common.StringUtils;
import com.client.messaging.lib.info.FetchKData;
import com.client.messaging.lib.info.MSGLCODE;
import com.client.messaging.lib.info.MSGPACKID;

import java.io.File;
import java.io.IOException;
import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Vector;

import org.apache.commons.io.FileUtils;

/**
 * Shares the connection state of CommonSocket (bout for writing, sin for reading, bindCID,
 * configVar, mLog and sClose). Every submit writes its whole packet and then calls recvSubmitAck
 * before returning, so each request has read its reply before the caller can send the next one on
 * the same stream.
 */
public class KakaoSocketLegacy extends CommonSocket {

/**
 * ISO-8859-1 maps every byte value to exactly one char and back, so a file read with it becomes a
 * string whose length equals the file's byte count, and getBytes with the same charset gives back
 * the original bytes unchanged.
 */
static final String IMG_CHAR = "ISO-8859-1";

	/**
	 * Collects the content items for the type 40 packet: the message text, one file and the JSON
	 * body taken from the attachment columns. Call convertBase64 first, then getContentsSize; the
	 * senders write the items in the same slot order these methods fill.
	 */
	private class base64ContentsNew{

        /**
         * contentCnt is the number of filled slots; only indexes below it are valid in the two
         * parallel arrays, and contentsType[i] tells the writer how to size and encode
         * contents[i].
         */
        public int contentCnt = 0;
        public String[] contents = null;
        public String[] contentsType = null;
    
        /**
         * The row and file helper are only read here; nothing is written back to them.
         */
        FetchKData contentsInfo = null;
        KakaoFileUtil contentFile = null;

		base64ContentsNew(KakaoFileUtil kakaofu, FetchKData currentRow) {
			this.contentsInfo = currentRow;
			this.contentFile  = kakaofu;

            // Three slots are enough because text, file and JSON each add at most one item, so
            // contentCnt never exceeds 3.
            this.contents	   = new String[3];
            this.contentsType  = new String[3];
		}

		/**
		 * Fills the slots in order text, file, JSON and returns 0, or -1 when the row is null, the
		 * file cannot be read or the JSON has no usable body. On -1 the callers abandon the send
		 * before anything is written to the socket.
		 */
		public int convertBase64() {

			// A null row reaches here when submit was called with currentRow null: its attachment
			// string stays null, so routing goes to the legacy path and its collector returns the
			// same -1.
			if(contentsInfo == null) return -1;

			// contents allocation
			// 0 = msg text
			// 1 = sfile
			// 2 = k_attach
	
			if(contentsInfo.text.length() > 0) {
				// Text is skipped when empty, so a row with only a file has the file in slot 0,
				// not slot 1.
				this.contents[contentCnt] = contentsInfo.text;
				this.contentsType[contentCnt] = "1";
				contentCnt++;
			}
	
			// only one file is read
			if(contentFile.checkFileCnt > 0) {
				try{
					// Reading as ISO-8859-1 keeps one char per byte, which getContentsSize and the
					// writers rely on when they use the string length as the byte count.
					this.contents[contentCnt] = FileUtils.readFileToString(new File(contentFile.filePath), IMG_CHAR);
					// The item type is the file helper's fileType turned into a string; anything
					// other than "1" or "3" is sized and written as raw file bytes.
					this.contentsType[contentCnt] = new String(contentFile.fileType+"");
					mLog.put("file name : ["+MsgUtil.getFileName(contentFile.filePath)+"]");
					contentCnt++;
				}catch(IOException e){
					mLog.put("Faild to convert Base64 ["+contentFile.filePath+"]");
					mLog.put(e);
					return -1;
				}catch(Exception e){
                    mLog.put("Faild to convert Base64 ["+contentFile.filePath+"]");
                    mLog.put(e);
                    return -1;
				}
			}

			// k_attach is sent as a content
			String attachJSON = (contentsInfo.k_attach==null?"":contentsInfo.k_attach) + (contentsInfo.k_attach2==null?"":contentsInfo.k_attach2);

			// get json's value
			if(attachJSON != null && attachJSON.length() > 0 ){

				String substrJSON = null;

				// remove '{ }'
	        	int sIdx = attachJSON.indexOf('{');
	        	// Takes the first '{' and the last '}' so nested objects stay inside the body; for
	        	// "{\"a\":{\"b\":2}}" the indexes are 0 and 12.
	        	int eIdx = attachJSON.lastIndexOf('}');

				// Requires both braces in the right order; text with no braces, or with '}' before
				// '{', leaves substrJSON null.
				if (sIdx>=0 && eIdx>0 && eIdx>sIdx) {
					try{
						// Keeps only what is between the outer braces: "{\"a\":1}" becomes
						// "\"a\":1".
						substrJSON = attachJSON.substring(sIdx+1, eIdx);	
					}catch(Exception e){
						mLog.put("Fail to convert Base64 - JSON: "+attachJSON);
						mLog.put(e);	
						return -1;
					}
				}

				// An empty body such as "{}" or a missing brace pair fails the conversion, so a
				// row with attachment text that is not brace-wrapped is never sent.
				if(substrJSON == null || substrJSON.length() == 0) {
					mLog.put("Fail to convert Base64 - JSON length 0");
					return -1;
				}

				// JSON goes in the last filled slot with type "3", after any text and file.
				this.contents[contentCnt] = substrJSON;
				this.contentsType[contentCnt] = "3"; 
				contentCnt++;
			}

			return 0;
		}

		/**
		 * Size of all items as written: ms949 bytes for text and JSON, char length for the file,
		 * which equals its byte count under ISO-8859-1. Returns -1 if encoding fails.
		 */
		public int getContentsSize(){
			
			// This total feeds straight into the body length used to size the send buffer, so it
			// must count bytes exactly as the writer emits them; a larger write raises
			// BufferOverflowException in the sender.
			int ssize = 0;
	
			for(int i=0; i<contentCnt; i++) {
				if(this.contentsType[i].equals("1")) {
					try{
						// Text is measured in ms949 bytes, not chars, because the writer encodes
						// it with ms949; a two-byte character counts as 2.
						ssize += this.contents[i].getBytes("ms949").length;
					}catch(Exception e){
						mLog.put(e);
						return -1;
					}
				}else if(this.contentsType[i].equals("3")) {
					try{
						ssize += this.contents[i].getBytes("ms949").length;
					}catch(Exception e){
						mLog.put(e);
						return -1;
					}
				}else{
					// For a file item the char length is the byte count, because it was read as
					// ISO-8859-1.
					ssize += this.contents[i].length();
				}
			}
	
			return ssize;
		}
    }

	/**
	 * Collects everything the type 38 packet carries: up to two content items (text and file), up
	 * to five buttons from the numbered button columns, and at most one attachment from the image
	 * link. Call convertBase64 before any of the size getters.
	 */
	private class base64ContentsLegacy{

		/**
		 * The four button arrays are parallel and indexed by buttonCnt; a null link in buttonLink1
		 * or buttonLink2 is written as length 0.
		 */
		public int buttonCnt = 0;
		public String[] buttonName = null;
		public String[] buttonType = null;
		public String[] buttonLink1 = null;
		public String[] buttonLink2 = null;
	
		/**
		 * Content slots use type "1" for text and the file type for the file, as in the type 40
		 * collector but without JSON.
		 */
		public int contentCnt = 0;
		public String[] contents = null;
		public String[] contentsType = null;
	
		/**
		 * Only the image link fills an attachment, so attachmentCnt ends at 0 or 1.
		 */
		public int attachmentCnt = 0;
		public String[] attachments = null;
		public String[] attachmentsType = null; 
	
		FetchKData contentsInfo = null;
		KakaoFileUtil contentFile = null;

		base64ContentsLegacy(KakaoFileUtil kakaofu, FetchKData currentRow) {
			this.contentsInfo = currentRow;
			this.contentFile  = kakaofu;

			// Seven slots are allocated but at most five buttons are filled, one per numbered
			// button column.
			this.buttonName = new String[7];
			this.buttonType = new String[7];
			this.buttonLink1 = new String[7];
			this.buttonLink2 = new String[7];
	
			// Three content slots hold at most two items here, text then file.
			this.contents	   = new String[3];
			this.contentsType  = new String[3];
	
			this.attachments     = new String[3];
			this.attachmentsType = new String[3];
		}

		
		/**
		 * Returns 0 after filling contents, buttons and the attachment, or -1 for a null row, an
		 * unreadable file, or a first button that has a name but neither a type nor a URL.
		 */
		public int convertBase64() {

			if(contentsInfo == null) return -1;

			// contents allocation
			// 0 = msg text
			// 1 = sfile
	
			if(contentsInfo.text.length() > 0) {
				this.contents[contentCnt] = contentsInfo.text;
				this.contentsType[contentCnt] = "1";
				contentCnt++;
			}
	
			// only one file is read
			if(contentFile.checkFileCnt > 0) {
				try{
					this.contents[contentCnt] = FileUtils.readFileToString(new File(contentFile.filePath), IMG_CHAR);
					this.contentsType[contentCnt] = new String(contentFile.fileType+"");
					mLog.put("file name : ["+MsgUtil.getFileName(contentFile.filePath)+"]");
					contentCnt++;
				}catch(IOException e){
					mLog.put("Faild to convert Base64 ["+contentFile.filePath+"]");
					mLog.put(e);
					return -1;
				}catch(Exception e){
                    mLog.put("Faild to convert Base64 ["+contentFile.filePath+"]");
                    mLog.put(e);
                    return -1;
				}
			}
	
			// buttons
	
			if(contentsInfo.k_button_name != null && contentsInfo.k_button_name.length() > 0) {
				// The first button alone has a fallback: without a type it is accepted only if it
				// has a URL, and is then sent as type "02" with that URL as its first link and no
				// second link.
				if(contentsInfo.k_button_type == null ) {
					// without a type the button needs a url and is sent as type "02"
					if(contentsInfo.k_button_url == null || contentsInfo.k_button_url.length() <= 0) {
						mLog.put("Error! Kakao Button Type is missing!!!!!!");
						return -1;
					}else {
						this.buttonName[this.buttonCnt] = contentsInfo.k_button_name;
						this.buttonType[this.buttonCnt] = "02";
						if(contentsInfo.k_button_url != null && contentsInfo.k_button_url.length() > 0){
							this.buttonLink1[this.buttonCnt] = contentsInfo.k_button_url;
						}
						this.buttonCnt++;
					}
				}else {
					// With a type present, both links are optional; an empty URL leaves the slot
					// null, which the writer sends as length 0.
					this.buttonName[this.buttonCnt] = contentsInfo.k_button_name;
					this.buttonType[this.buttonCnt] = contentsInfo.k_button_type;
					if(contentsInfo.k_button_url != null && contentsInfo.k_button_url.length() > 0){
						this.buttonLink1[this.buttonCnt] = contentsInfo.k_button_url;
					}
					if(contentsInfo.k_button_url2 != null && contentsInfo.k_button_url2.length() > 0){
						this.buttonLink2[this.buttonCnt] = contentsInfo.k_button_url2;
					}
					this.buttonCnt++;
				}
			}
	
			// Buttons 2 to 5 are added whenever a name is present; their type is copied as given,
			// with no URL fallback.
			if(contentsInfo.k_button2_name != null && contentsInfo.k_button2_name.length() > 0) {
					this.buttonName[this.buttonCnt] = contentsInfo.k_button2_name;
					this.buttonType[this.buttonCnt] = contentsInfo.k_button2_type;
					if(contentsInfo.k_button2_url != null && contentsInfo.k_button2_url.length() > 0){
						this.buttonLink1[this.buttonCnt] = contentsInfo.k_button2_url;
					}
					if(contentsInfo.k_button2_url2 != null && contentsInfo.k_button2_url2.length() > 0){
						this.buttonLink2[this.buttonCnt] = contentsInfo.k_button2_url2;
					}
				// buttonCnt moves only when a button is added, so slots stay contiguous: if only
				// buttons 1 and 3 have names they land in slots 0 and 1.
				this.buttonCnt++;
			}
	
			if(contentsInfo.k_button3_name != null && contentsInfo.k_button3_name.length() > 0) {
					this.buttonName[this.buttonCnt] = contentsInfo.k_button3_name;
					this.buttonType[this.buttonCnt] = contentsInfo.k_button3_type;
					if(contentsInfo.k_button3_url != null && contentsInfo.k_button3_url.length() > 0){
						this.buttonLink1[this.buttonCnt] = contentsInfo.k_button3_url;
					}
					if(contentsInfo.k_button3_url2 != null && contentsInfo.k_button3_url2.length() > 0){
						this.buttonLink2[this.buttonCnt] = contentsInfo.k_button3_url2;
					}
				this.buttonCnt++;
			}
	
			if(contentsInfo.k_button4_name != null && contentsInfo.k_button4_name.length() > 0) {
					this.buttonName[this.buttonCnt] = contentsInfo.k_button4_name;
					this.buttonType[this.buttonCnt] = contentsInfo.k_button4_type;
					if(contentsInfo.k_button4_url != null && contentsInfo.k_button4_url.length() > 0){
						this.buttonLink1[this.buttonCnt] = contentsInfo.k_button4_url;
					}
					if(contentsInfo.k_button4_url2 != null && contentsInfo.k_button4_url2.length() > 0){
						this.buttonLink2[this.buttonCnt] = contentsInfo.k_button4_url2;
					}
				this.buttonCnt++;
			}
	
			if(contentsInfo.k_button5_name != null && contentsInfo.k_button5_name.length() > 0) {
					this.buttonName[this.buttonCnt] = contentsInfo.k_button5_name;
					this.buttonType[this.buttonCnt] = contentsInfo.k_button5_type;
					if(contentsInfo.k_button5_url != null && contentsInfo.k_button5_url.length() > 0){
						this.buttonLink1[this.buttonCnt] = contentsInfo.k_button5_url;
					}
					if(contentsInfo.k_button5_url2 != null && contentsInfo.k_button5_url2.length() > 0){
						this.buttonLink2[this.buttonCnt] = contentsInfo.k_button5_url2;
					}
				this.buttonCnt++;
			} 
	
			// attachments allocation
			// 0 = linkurl
	
			if(contentsInfo.k_img_link_url != null && contentsInfo.k_img_link_url.length() > 0) {
				this.attachments[attachmentCnt] = contentsInfo.k_img_link_url;
				this.attachmentsType[attachmentCnt] = "1"; // linkurl
				attachmentCnt++;
			}
	
			return 0;
		}
	
		/**
		 * Text counts its ms949 bytes and any other item its char length, matching how
		 * submitLegacy writes each type; a failed encoding returns -1.
		 */
		public int getContentsSize(){
			
			int ssize = 0;
	
			for(int i=0; i<contentCnt; i++) {
				if(this.contentsType[i].equals("1")) {
					try{
						ssize += this.contents[i].getBytes("ms949").length;
					}catch(Exception e){
						mLog.put(e);
						return -1;
					}
				}else {
					ssize += this.contents[i].length();
				}
			}
	
			return ssize;
		}
	
		/**
		 * Sums the ms949 byte length of each attachment string; the fixed 5 bytes of type and
		 * length per item are added by the caller.
		 */
		public int getAttachmentsSize(){
			
			int ssize = 0;
	
			for(int i=0; i<attachmentCnt; i++) {
				try{
					ssize += this.attachments[i].getBytes("ms949").length;
				}catch(Exception e){
					mLog.put(e);
					return -1;
				}
			}
	
			return ssize;
		}
	
		/**
		 * Counts only the variable link bytes; the fixed 66 bytes per button (type, name and two
		 * length fields) are added by the caller, so names do not appear in this total.
		 */
		public int getButtonsSize(){
			
			int ssize = 0;
	
			for(int i=0; i<buttonCnt; i++) {
				try{
					// A null link adds 0, matching the "0" length field the writer emits for it.
					ssize += (this.buttonLink1[i]==null)?0:this.buttonLink1[i].getBytes("ms949").length;
					ssize += (this.buttonLink2[i]==null)?0:this.buttonLink2[i].getBytes("ms949").length;
				}catch(Exception e){
					mLog.put(e);
					return -1;
				}
			}
	
			return ssize;
		}
	}

	/**
	 * Binds to configVar.hostName on configVar.kakaoSendPort and chooses which of the five
	 * configured bind id, password and cid sets to use from nLogger.
	 */
	public KakaoSocketLegacy(String prjHome, int nLogger) {
		super(prjHome, nLogger);

		// Values 1 to 5 pick the matching set; any other value, such as 0 or 6, falls back to set
		// 1.
		switch(nLogger){
			case 1:
				setBindInfo(configVar.hostName,configVar.kakaoSendPort,configVar.bindId1,configVar.bindPasswd1,configVar.bindCid1);
				break;
			case 2:
				setBindInfo(configVar.hostName,configVar.kakaoSendPort,configVar.bindId2,configVar.bindPasswd2,configVar.bindCid2);
				break;
			case 3:
				setBindInfo(configVar.hostName,configVar.kakaoSendPort,configVar.bindId3,configVar.bindPasswd3,configVar.bindCid3);
				break;
			case 4:
				setBindInfo(configVar.hostName,configVar.kakaoSendPort,configVar.bindId4,configVar.bindPasswd4,configVar.bindCid4);
				break;
			case 5:
				setBindInfo(configVar.hostName,configVar.kakaoSendPort,configVar.bindId5,configVar.bindPasswd5,configVar.bindCid5);
				break;
			default:
				setBindInfo(configVar.hostName,configVar.kakaoSendPort,configVar.bindId1,configVar.bindPasswd1,configVar.bindCid1);
				break;
		}

	}
	
	/**
	 * Routing rule for a single recipient: if k_attach and k_attach2 together are non-empty the
	 * type 40 sender is used, otherwise the type 38 sender. With both columns null the string is
	 * "" and the legacy path is taken.
	 */
	@Override
	public int submit(KakaoFileUtil kakaofu, FetchKData currentRow) {		

		String attachJSON = null;

		if(currentRow != null) {
			// Null columns are read as empty so one null half does not stop the other half from
			// selecting the new format.
			attachJSON = (currentRow.k_attach==null?"":currentRow.k_attach) + (currentRow.k_attach2==null?"":currentRow.k_attach2);
		}

		if(attachJSON != null && attachJSON.length() > 0) { // new
			// Prints the joined attachment text to standard output before sending.
			System.out.println("attachJSON["+attachJSON+"]");
			return submitNew(kakaofu, currentRow);
		}else { // legacy	
			return submitLegacy(kakaofu, currentRow);
		}
	}

	/**
	 * Sends one type 40 packet to currentRow.dstaddr. Layout after the 13-byte header: fixed
	 * message fields, a one-recipient block, a 2-char content count, then per content a 2-char
	 * type, a 10-char decimal length and the bytes. Returns -1 on failure, 804 on overrun, else
	 * the ack code.
	 */
	public int submitNew(KakaoFileUtil kakaofu, FetchKData currentRow) {		

		// The header is the 3-char message type followed by the 10-char body size, and is not
		// counted in bodySize.
		int headerSize = 13;
    
        String tmpMseq = null;
        String strBodySize = new String();
        	
		// Conversion failure returns before the buffer is built, so nothing is written to the
		// socket for that row.
		base64ContentsNew b64Contents = new base64ContentsNew(kakaofu, currentRow);
		if(b64Contents.convertBase64() < 0){
			return -1;
		}

		// content length, not char length;
		int contentsSize = b64Contents.getContentsSize();
		// Starts from the fixed-field size in MSGLCODE and adds only the variable parts below.
		int bodySize = MSGLCODE.BODY_SIZE_K; // header - btype(1)+ext(5)+obid(12)+title(90)+callback(20)+etime(6)+subid(16)+to(12)+nc(20)+
							//        - hwfg(1)+k_template_code(30)+k_expiretime(6)+k_sender_key(40)+k_button_type(1)+k_title_type(1)+dcnt(4)+ dmsg(20) +(ccnt(2))
		// contents according to how many content included...
		bodySize += 12*b64Contents.contentCnt + contentsSize; // (type+llen)*cnt + contents

		// The body size travels as a decimal string, so 1029 becomes the characters "1029" padded
		// into a 10-char field.
		strBodySize = Sprintf.printf("%d", new Integer(bodySize));
	
		try{

            // The buffer holds exactly header plus body; every later put must fit within it, which
            // is why the size sums above must match the writes.
            ByteBuffer sndBuffer = ByteBuffer.allocate(headerSize+bodySize);

            String tmpStr = null;
            sndBuffer.order(ByteOrder.LITTLE_ENDIAN);

            // message type - 3 byte
            tmpStr = StringUtils.rightPad("40",3,(char)0);
            // "40" in a 3-char field marks the packet with JSON contents; the legacy sender writes
            // "38".
            sndBuffer.put(tmpStr.getBytes());

            // body size - 10 byte
            tmpStr = StringUtils.rightPad(strBodySize, 10, (char)0);
            sndBuffer.put(tmpStr.getBytes());

            // ebid - 1 byte
            tmpStr = StringUtils.rightPad(currentRow.msg_type, 1, (char)0);
            sndBuffer.put(tmpStr.getBytes());

            // cid - 5 byte
            tmpStr = StringUtils.rightPad(bindCID,5,(char)0);
            sndBuffer.put(tmpStr.getBytes());

    		// mseq - 12 byte, S+mseq
            tmpMseq = Sprintf.printf("S%s",currentRow.mseq); 
            tmpStr = StringUtils.rightPad( tmpMseq,12,(char)0);
            sndBuffer.put(tmpStr.getBytes());
    
            // title - 90 byte
            byte[] byteSubject = new byte[90];
            tmpStr = StringUtils.rightPad(currentRow.subject,90,(char)0);
            // Only the first 90 ms949 bytes are copied, so a longer subject is cut at 90 bytes,
            // possibly in the middle of a two-byte character.
            System.arraycopy(tmpStr.getBytes("ms949"), 0, byteSubject, 0, 90);
            sndBuffer.put(byteSubject);
    
            // callback - 20 byte
            byte[] byteCallback = new byte[20];
            tmpStr = StringUtils.rightPad(currentRow.callback,20,(char)0);
            // Same pad-then-copy pattern as the title: the field is exactly 20 bytes whatever the
            // callback length.
            System.arraycopy(tmpStr.getBytes("ms949"), 0, byteCallback, 0, 20);
            sndBuffer.put(byteCallback);
    
            // expiretime - 6 byte
            byte[] byteExpiretime = new byte[6];
            tmpStr = StringUtils.rightPad(currentRow.expiretime,6,(char)0);
            System.arraycopy(tmpStr.getBytes("ms949"), 0, byteExpiretime, 0, 6);
            sndBuffer.put(byteExpiretime);
    
            // subid - 16 byte
            byte[] byteSubID = new byte[16];
            tmpStr = StringUtils.rightPad(currentRow.subid,16,(char)0);
            System.arraycopy(tmpStr.getBytes("ms949"), 0, byteSubID, 0, 16);
            sndBuffer.put(byteSubID);
    
            // cidnum - 12 byte
            byte[] byteCIDNum = new byte[12];
            tmpStr = StringUtils.rightPad(currentRow.cidnum,12,(char)0);
            System.arraycopy(tmpStr.getBytes("ms949"), 0, byteCIDNum, 0, 12);
            sndBuffer.put(byteCIDNum);

            // package id
            byte[] dummy = new byte[20];
            // This 20-byte slot carries no row data: a single space followed by padding.
            tmpStr = StringUtils.rightPad(" ",20,(char)0);
            System.arraycopy(tmpStr.getBytes("ms949"), 0, dummy, 0, 20);
            sndBuffer.put(dummy);
    
    
        	// hwfg - 1 byte
			tmpStr = StringUtils.rightPad("Y",1,(char)0);
			// The hwfg flag is written as "Y" by every sender in this class.
			sndBuffer.put(tmpStr.getBytes());
		
			// k_template_code - 30
		    byte[] byteTemplateCode = new byte[30];
		    tmpStr = StringUtils.rightPad(currentRow.k_template_code,30,(char)0);
		    System.arraycopy(tmpStr.getBytes("ms949"), 0, byteTemplateCode, 0, 30);
		    sndBuffer.put(tmpStr.getBytes());
		
		    // k_expiretime - 6
		    byte[] byteKakaoExpiretime = new byte[6];
		    tmpStr = StringUtils.rightPad(currentRow.k_expiretime,6,(char)0);
		    System.arraycopy(tmpStr.getBytes("ms949"), 0, byteKakaoExpiretime, 0, 6);
		    sndBuffer.put(byteKakaoExpiretime);
		
		    // sender_key - 40
		    byte[] byteSenderKey = new byte[40];
		    tmpStr = StringUtils.rightPad(currentRow.sender_key,40,(char)0);
		    System.arraycopy(tmpStr.getBytes("ms949"), 0, byteSenderKey, 0, 40);
		    sndBuffer.put(byteSenderKey);
		
		    // k_button_type - 1
		    tmpStr = StringUtils.rightPad(currentRow.k_at_send_type,1,(char)0);
		    sndBuffer.put(tmpStr.getBytes());
		
		    // k_adflag - 1
		    tmpStr = StringUtils.rightPad(currentRow.k_ad_flag,1,(char)0);
		    sndBuffer.put(tmpStr.getBytes());
            
        	//data header
        	tmpStr = StringUtils.rightPad("1",4,(char)0); //dstaddr count
        	sndBuffer.put(tmpStr.getBytes());
		
			// dstaddr - 20 byte
			byte[] byteDstAddr = new byte[20];
			tmpStr = StringUtils.rightPad(currentRow.dstaddr,20,(char)0);
			// dstaddr is cut to 20 ms949 bytes like the other fixed fields.
			System.arraycopy(tmpStr.getBytes("ms949"), 0, byteDstAddr, 0, 20);
			sndBuffer.put(byteDstAddr);	

		    // k_msg_sendtype content count - 2 byte
		    tmpStr = StringUtils.rightPad(b64Contents.contentCnt+"",2,(char)0);
			sndBuffer.put(tmpStr.getBytes()); 
		
			//message body
		    //contents
		    for(int i=0; i<b64Contents.contentCnt; i++) {
				// type - 2 byte
				tmpStr = StringUtils.rightPad(b64Contents.contentsType[i], 2, (char)0);
		        sndBuffer.put(tmpStr.getBytes());

		        int clength;
		        byte[] byteContent;

		        // Text is written with its ms949 length: "가a" is 2 chars but 3 bytes, so clength
		        // is 3, padding adds one char, and copying the first 3 encoded bytes keeps exactly
		        // the text.
		        if(b64Contents.contentsType[i].equals("1")){
					clength = b64Contents.contents[i].getBytes("ms949").length;
					tmpStr = StringUtils.rightPad(clength+"", 10, (char)0);
					sndBuffer.put(tmpStr.getBytes());
					tmpStr = StringUtils.rightPad(b64Contents.contents[i], clength, (char)0);
					byteContent = new byte[clength];
					System.arraycopy(tmpStr.getBytes("ms949"), 0, byteContent, 0, clength);	
					try{
						sndBuffer.put(byteContent);
					}catch(BufferOverflowException e){
						mLog.put("Invalid locale!, (ko_kr.eucKR or eucKR or ....)");
						mLog.put(e);
						// 804 is returned when the text's bytes outrun the space computed for it;
						// the buffer is discarded and nothing is sent.
						return 804;
					} 
		        }else if(b64Contents.contentsType[i].equals("3")){
					clength = b64Contents.contents[i].getBytes("ms949").length;
					tmpStr = StringUtils.rightPad(clength+"", 10, (char)0);
					sndBuffer.put(tmpStr.getBytes());
					tmpStr = StringUtils.rightPad(b64Contents.contents[i], clength, (char)0);
					byteContent = new byte[clength];
					System.arraycopy(tmpStr.getBytes("ms949"), 0, byteContent, 0, clength);	
					try{
						sndBuffer.put(byteContent);
					}catch(BufferOverflowException e){
						mLog.put("Invalid locale!!, (ko_kr.eucKR or eucKR or ....)");
						mLog.put(e);
						return 804;
					} 
		        }else {
		        	// File items use char length as byte length; because the length already
		        	// matches, the padded string is the content itself and ISO-8859-1 returns the
		        	// original file bytes.
		        	clength = b64Contents.contents[i].length();
					tmpStr = StringUtils.rightPad(clength+"", 10, (char)0);
					sndBuffer.put(tmpStr.getBytes());
					tmpStr = StringUtils.rightPad(b64Contents.contents[i], clength, (char)0);
					try{
						sndBuffer.put(tmpStr.getBytes(IMG_CHAR));
					}catch(BufferOverflowException e){
						e.printStackTrace();
						return -1;
					}
		        }
        
		    }

			// array returns the whole backing array, and the write uses headerSize + bodySize from
			// the start of it, so flip does not change what is sent.
			sndBuffer.flip();
			byte[] deliver_packet = sndBuffer.array();
			bout.write(deliver_packet, 0, headerSize + bodySize);
			bout.flush();

			// The success log is written before the ack is read, so it records the send, not the
			// server's acceptance.
			mLog.put(Sprintf.printf("<ksnd>(s) mseq=[%s] phone[%s] call=[%s] fcnt=[%d] cid=[%s]", 
			currentRow.mseq, currentRow.dstaddr, currentRow.callback, kakaofu.checkFileCnt, bindCID));	

			// Any ack result of 0 or below, including a timeout signalled by 0 or an unknown
			// packet, is reported as -1; a positive parsed code is returned as is.
			int ret = recvSubmitAck();
			if (ret <= 0) return -1;
			return ret;
		}catch(IOException e){
			mLog.put("Failed to submit!!");
			mLog.put(Sprintf.printf("<ksnd>(s) Error!, mseq=[%s] phone[%s] call=[%s] fcnt=[%d] cid=[%s]", 
			currentRow.mseq, currentRow.dstaddr, currentRow.callback, kakaofu.checkFileCnt, bindCID));	
			this.sClose();
			return -1;
		}catch(NullPointerException e){
			mLog.put("Failed to submit!!!");
			mLog.put(Sprintf.printf("<ksnd>(s) Error!, mseq=[%s] phone[%s] call=[%s] fcnt=[%d] cid=[%s]", 
			currentRow.mseq, currentRow.dstaddr, currentRow.callback, kakaofu.checkFileCnt, bindCID));	
			e.printStackTrace();
			this.sClose();
			return -1;
		}catch(Exception e){
			mLog.put("Failed to submit!!!!");
			mLog.put(Sprintf.printf("<ksnd>(s) Error!, mseq=[%s] phone[%s] call=[%s] fcnt=[%d] cid=[%s]", 
			currentRow.mseq, currentRow.dstaddr, currentRow.callback, kakaofu.checkFileCnt, bindCID));	
			e.printStackTrace();
			this.sClose();
			return -1;
		}
	}

	/**
	 * Sends one type 38 packet. After the fixed fields and one recipient it writes a 2-char button
	 * count and buttons, a 2-char attachment count and attachments, then a 2-char content count
	 * and contents, in that order.
	 */
	public int submitLegacy(KakaoFileUtil kakaofu, FetchKData currentRow) {		

		int headerSize = 13;
    
        String tmpMseq = null;
        String strBodySize = new String();
        	
		base64ContentsLegacy b64Contents = new base64ContentsLegacy(kakaofu, currentRow);
		if(b64Contents.convertBase64() < 0){
			return -1;
		}

		// content length, not char length;
		int buttonsSize 	 = b64Contents.getButtonsSize();
		int attachmentSize = b64Contents.getAttachmentsSize();
		int contentsSize = b64Contents.getContentsSize();
		int bodySize = MSGLCODE.BODY_SIZE_K_LEGACY; // header - btype(1)+ext(5)+obid(12)+title(90)+callback(20)+etime(6)+subid(16)+to(12)+nc(20)+
										//          hwfg(1)+k_template_code(30)+k_expiretime(6)+k_sender_key(40)+k_button_type(1)+k_title_type(1)
										//          dcnt(4)+ dmsg(20) +(bcnt(2)+acnt(2)+ccnt(2))
		// button according to how many button included...
		bodySize += 66*b64Contents.buttonCnt + buttonsSize;    // (type+name+link lengths)*cnt + links
		// attachments according to how many attach included...
		bodySize += 5*b64Contents.attachmentCnt +  attachmentSize;    // (type+length)*cnt + attachments
		// contents according to how many content included...
		bodySize += 12*b64Contents.contentCnt + contentsSize; // (type+llen)*cnt + contents

		strBodySize = Sprintf.printf("%d", new Integer(bodySize));
	
		try{

            ByteBuffer sndBuffer = ByteBuffer.allocate(headerSize+bodySize);
            String tmpStr = null;

            sndBuffer.order(ByteOrder.LITTLE_ENDIAN);
            // message type - 3 byte
            tmpStr = StringUtils.rightPad("38",3,(char)0);
            sndBuffer.put(tmpStr.getBytes());
            // body size - 10 byte
            tmpStr = StringUtils.rightPad(strBodySize, 10, (char)0);
            sndBuffer.put(tmpStr.getBytes());
    
            // ebid - 1 byte
            tmpStr = StringUtils.rightPad(currentRow.msg_type, 1, (char)0);
            sndBuffer.put(tmpStr.getBytes());
    
    
            // cid - 5 byte
            tmpStr = StringUtils.rightPad(bindCID,5,(char)0);
            sndBuffer.put(tmpStr.getBytes());
    		
			// mseq - 12 byte, S+mseq
            tmpMseq = Sprintf.printf("S%s",currentRow.mseq); 
            tmpStr = StringUtils.rightPad( tmpMseq,12,(char)0);
            sndBuffer.put(tmpStr.getBytes());
    
            // title - 90 byte
            byte[] byteSubject = new byte[90];
            tmpStr = StringUtils.rightPad(currentRow.subject,90,(char)0);
            System.arraycopy(tmpStr.getBytes("ms949"), 0, byteSubject, 0, 90);
            sndBuffer.put(byteSubject);
    
            // callback - 20 byte
            byte[] byteCallback = new byte[20];
            tmpStr = StringUtils.rightPad(currentRow.callback,20,(char)0);
            System.arraycopy(tmpStr.getBytes("ms949"), 0, byteCallback, 0, 20);
            sndBuffer.put(byteCallback);
    
            // expiretime - 6 byte
            byte[] byteExpiretime = new byte[6];
            tmpStr = StringUtils.rightPad(currentRow.expiretime,6,(char)0);
            System.arraycopy(tmpStr.getBytes("ms949"), 0, byteExpiretime, 0, 6);
            sndBuffer.put(byteExpiretime);
    
            // subid - 16 byte
            byte[] byteSubID = new byte[16];
            tmpStr = StringUtils.rightPad(currentRow.subid,16,(char)0);
            System.arraycopy(tmpStr.getBytes("ms949"), 0, byteSubID, 0, 16);
            sndBuffer.put(byteSubID);
    
            // cidnum - 12 byte
            byte[] byteCIDNum = new byte[12];
            tmpStr = StringUtils.rightPad(currentRow.cidnum,12,(char)0);
            System.arraycopy(tmpStr.getBytes("ms949"), 0, byteCIDNum, 0, 12);
            sndBuffer.put(byteCIDNum);

            // package id
            byte[] dummy = new byte[20];
            tmpStr = StringUtils.rightPad(" ",20,(char)0);
            System.arraycopy(tmpStr.getBytes("ms949"), 0, dummy, 0, 20);
            sndBuffer.put(dummy);

        	// hwfg - 1 byte
			tmpStr = StringUtils.rightPad("Y",1,(char)0);
			sndBuffer.put(tmpStr.getBytes());
		
			// k_template_code - 30
		    byte[] byteTemplateCode = new byte[30];
		    tmpStr = StringUtils.rightPad(currentRow.k_template_code,30,(char)0);
		    System.arraycopy(tmpStr.getBytes("ms949"), 0, byteTemplateCode, 0, 30);
		    sndBuffer.put(tmpStr.getBytes());
		
		    // k_expiretime - 6
		    byte[] byteKakaoExpiretime = new byte[6];
		    tmpStr = StringUtils.rightPad(currentRow.k_expiretime,6,(char)0);
		    System.arraycopy(tmpStr.getBytes("ms949"), 0, byteKakaoExpiretime, 0, 6);
		    sndBuffer.put(byteKakaoExpiretime);
		
		    // sender_key - 40
		    byte[] byteSenderKey = new byte[40];
		    tmpStr = StringUtils.rightPad(currentRow.sender_key,40,(char)0);
		    System.arraycopy(tmpStr.getBytes("ms949"), 0, byteSenderKey, 0, 40);
		    sndBuffer.put(byteSenderKey);
		
		    // k_button_type - 1
		    tmpStr = StringUtils.rightPad(currentRow.k_at_send_type,1,(char)0);
		    sndBuffer.put(tmpStr.getBytes());
		
		    // k_adflag - 1
		    tmpStr = StringUtils.rightPad(currentRow.k_ad_flag,1,(char)0);
		    sndBuffer.put(tmpStr.getBytes());
		
        	//data header
        	tmpStr = StringUtils.rightPad("1",4,(char)0); //dstaddr count
        	sndBuffer.put(tmpStr.getBytes());
		
			// dstaddr - 20 byte
			byte[] byteDstAddr = new byte[20];
			tmpStr = StringUtils.rightPad(currentRow.dstaddr,20,(char)0);
			System.arraycopy(tmpStr.getBytes("ms949"), 0, byteDstAddr, 0, 20);
			sndBuffer.put(byteDstAddr);
						
		    // k_msg_sendtype button count - 2 byte
		    tmpStr = StringUtils.rightPad(b64Contents.buttonCnt+"",2,(char)0);
		    sndBuffer.put(tmpStr.getBytes());
		
		    // buttons
		    // type - 2 byte
		    // name - 56 byte
		    // link length - 4 byte + link, twice
			for(int i=0; i<b64Contents.buttonCnt; i++) {
				// type - 2 byte
				tmpStr = StringUtils.rightPad(b64Contents.buttonType[i], 2, (char)0);
		        sndBuffer.put(tmpStr.getBytes());
		        
		        // Button names are cut or padded to exactly 56 ms949 bytes, matching the 56
		        // counted per button in bodySize.
		        byte[] byteButtonName = new byte[56];
			    tmpStr = StringUtils.rightPad(b64Contents.buttonName[i],56,(char)0);
			    System.arraycopy(tmpStr.getBytes("ms949"), 0, byteButtonName, 0, 56);
			    try{
			    	sndBuffer.put(byteButtonName);
			    }catch(BufferOverflowException e){
			    	mLog.put("Invalid locale!!, (ko_kr.eucKR or eucKR or ..)");
			    	mLog.put(e);
			    	return 804;
			    }
    
			    // length & button link 
			    int clength;
		        byte[] byteContent;

		        // A missing link is written as the length text "0" with no data bytes, matching
		        // the 0 that getButtonsSize counted for it.
		        clength = (b64Contents.buttonLink1[i] == null) ? 0: b64Contents.buttonLink1[i].getBytes("ms949").length;
		        if(clength == 0 ) {
		        	tmpStr = StringUtils.rightPad("0", 4, (char)0);
		        	sndBuffer.put(tmpStr.getBytes());
		        }else {
			        // The link length is decimal text in a 4-char field, followed by exactly that
			        // many ms949 bytes.
			        tmpStr = StringUtils.rightPad(clength+"", 4, (char)0);
			        sndBuffer.put(tmpStr.getBytes());
	
			        byteContent = new byte[clength];
			        tmpStr = StringUtils.rightPad(b64Contents.buttonLink1[i], clength, (char)0);
			        System.arraycopy(tmpStr.getBytes("ms949"), 0, byteContent, 0, clength);	
			        try{
			        	sndBuffer.put(byteContent);
			        }catch(BufferOverflowException e){
			        	mLog.put("Invalid locale!!, (ko_kr.eucKR or eucKR or ...)");
			        	mLog.put(e);
			        	return 804;
			        }
				}

		        // The second link follows the first with the same length-then-bytes rule.
		        clength = (b64Contents.buttonLink2[i] == null) ? 0:b64Contents.buttonLink2[i].getBytes("ms949").length;
		        if(clength == 0 ) {
		        	tmpStr = StringUtils.rightPad("0", 4, (char)0);
		        	sndBuffer.put(tmpStr.getBytes());
		        }else {
			        tmpStr = StringUtils.rightPad(clength+"", 4, (char)0);
			        sndBuffer.put(tmpStr.getBytes());
	
			        byteContent = new byte[clength];
			        tmpStr = StringUtils.rightPad(b64Contents.buttonLink2[i], clength, (char)0);
			        System.arraycopy(tmpStr.getBytes("ms949"), 0, byteContent, 0, clength);	
			        try{
			        	sndBuffer.put(byteContent);
			        }catch(BufferOverflowException e){
			        	mLog.put("Invalid locale!!, (ko_kr.eucKR or eucKR or ....)");
			        	mLog.put(e);
			        	return 804;
			        }
				}
			}
	
		    // k_msg_sendtype attach count - 2 byte
		    tmpStr = StringUtils.rightPad(b64Contents.attachmentCnt+"",2,(char)0);
		    sndBuffer.put(tmpStr.getBytes());

		    // attachments
		    // type - 2 byte
		    // length - 3 byte
		    // attachment

			for(int i=0; i<b64Contents.attachmentCnt; i++) {
				// type - 2 byte
				tmpStr = StringUtils.rightPad(b64Contents.attachmentsType[i], 2, (char)0);
		        sndBuffer.put(tmpStr.getBytes());

		        int clength;
		        byte[] byteContent;

				clength = b64Contents.attachments[i].getBytes("ms949").length;
				// Attachment length is decimal text in a 3-char field: a 45-byte link writes "45"
				// and one padding char, then 45 bytes.
				tmpStr = StringUtils.rightPad(clength+"", 3, (char)0);
				sndBuffer.put(tmpStr.getBytes());
				byteContent = new byte[clength];
				tmpStr = StringUtils.rightPad(b64Contents.attachments[i], clength, (char)0);
				System.arraycopy(tmpStr.getBytes("ms949"), 0, byteContent, 0, clength);	
				try{
					sndBuffer.put(byteContent);
				}catch(BufferOverflowException e){
					mLog.put("Invalid locale!, (ko_kr.eucKR or eucKR or ...)");
					mLog.put(e);
					return 804;
				} 
		    }
		    
		    // k_msg_sendtype content count - 2 byte
		    tmpStr = StringUtils.rightPad(b64Contents.contentCnt+"",2,(char)0);
			sndBuffer.put(tmpStr.getBytes()); 
		
			//message body
		    //contents
		    for(int i=0; i<b64Contents.contentCnt; i++) {
				// type - 2 byte
				tmpStr = StringUtils.rightPad(b64Contents.contentsType[i], 2, (char)0);
		        sndBuffer.put(tmpStr.getBytes());

		        byte[] byteContent;

		        // Text is written by ms949 byte length, as in submitNew.
		        if(b64Contents.contentsType[i].equals("1")){
					int clength = b64Contents.contents[i].getBytes("ms949").length;
					tmpStr = StringUtils.rightPad(clength+"", 10, (char)0);
					sndBuffer.put(tmpStr.getBytes());
					byteContent = new byte[clength];
					tmpStr = StringUtils.rightPad(b64Contents.contents[i], clength, (char)0);
					System.arraycopy(tmpStr.getBytes("ms949"), 0, byteContent, 0, clength);	
					try{
						sndBuffer.put(byteContent);
					}catch(BufferOverflowException e){
						mLog.put("Invalid locale!, (ko_kr.eucKR or eucKR or ....)");
						mLog.put(e);
						return 804;
					} 
		        }else {
		        	// Any non-text item is the file and goes out as raw ISO-8859-1 bytes.
		        	int clength = b64Contents.contents[i].length();
					tmpStr = StringUtils.rightPad(clength+"", 10, (char)0);
					sndBuffer.put(tmpStr.getBytes());
					tmpStr = StringUtils.rightPad(b64Contents.contents[i], clength, (char)0);
					try{
						sndBuffer.put(tmpStr.getBytes(IMG_CHAR));
					}catch(BufferOverflowException e){
						e.printStackTrace();
						return -1;
					}
		        }
        
		    }

			sndBuffer.flip();
			byte[] deliver_packet = sndBuffer.array();
			bout.write(deliver_packet, 0, headerSize + bodySize);
			bout.flush();

			mLog.put(Sprintf.printf("<ksnd>(s) mseq=[%s] phone[%s] call=[%s] fcnt=[%d] cid=[%s]", 
			currentRow.mseq, currentRow.dstaddr, currentRow.callback, kakaofu.checkFileCnt, bindCID));	

			// As in submitNew, a non-positive ack becomes -1 and the connection is left open.
			int ret = recvSubmitAck();
			if (ret <= 0) return -1;
			return ret;
		}catch(IOException e){
			mLog.put("Failed to submit!!");
			mLog.put(Sprintf.printf("<ksnd>(s) Error!, mseq=[%s] phone[%s] call=[%s] fcnt=[%d] cid=[%s]", 
			currentRow.mseq, currentRow.dstaddr, currentRow.callback, kakaofu.checkFileCnt, bindCID));	
			this.sClose();
			return -1;
		}catch(NullPointerException e){
			mLog.put("Failed to submit!!!");
			mLog.put(Sprintf.printf("<ksnd>(s) Error!, mseq=[%s] phone[%s] call=[%s] fcnt=[%d] cid=[%s]", 
			currentRow.mseq, currentRow.dstaddr, currentRow.callback, kakaofu.checkFileCnt, bindCID));	
			e.printStackTrace();
			this.sClose();
			return -1;
		}catch(Exception e){
			mLog.put("Failed to submit!!!!");
			mLog.put(Sprintf.printf("<ksnd>(s) Error!, mseq=[%s] phone[%s] call=[%s] fcnt=[%d] cid=[%s]", 
			currentRow.mseq, currentRow.dstaddr, currentRow.callback, kakaofu.checkFileCnt, bindCID));	
			e.printStackTrace();
			this.sClose();
			return -1;
		}
	}

	// group sender
	@Override
	public int submit(KakaoFileUtil kakaofu, FetchKData currentRow, Vector phoneList){ 

		// Same routing as the single-recipient submit, applied to a recipient list.
		String attachJSON = null;

		if(currentRow != null) {
			attachJSON = (currentRow.k_attach==null?"":currentRow.k_attach) + (currentRow.k_attach2==null?"":currentRow.k_attach2);
		}

		if(attachJSON != null && attachJSON.length() > 0) { // new
			return submitNew(kakaofu, currentRow, phoneList);
		}else { // legacy
			return submitLegacy(kakaofu, currentRow, phoneList);
		}
	}

	 /**
	  * Group form of submitNew. The layout is the same, but mseq is prefixed "D" and a recipient
	  * count is followed by one 20-byte address per phoneList entry.
	  */
	 public int submitNew(KakaoFileUtil kakaofu, FetchKData currentRow, Vector phoneList){
    
		// Group form of the type 38-free sender: the same fields as submitNew but the recipient
		// block holds phoneList.size() addresses.
		int headerSize = 13;
    
        String tmpMseq = null;
        String strBodySize = new String();
    
    
		base64ContentsNew b64Contents = new base64ContentsNew(kakaofu, currentRow);
		if(b64Contents.convertBase64() < 0){
			return -1;
		}

		// content length, not char length;
		int contentsSize = b64Contents.getContentsSize();
		// Starts from the group fixed-field size in MSGLCODE; the recipient slots are added
		// separately because their number varies.
		int bodySize = MSGLCODE.BODY_SIZE_KD; // header - btype(1)+ext(5)+obid(12)+title(90)+callback(20)+etime(6)+subid(16)+to(12)+nc(20)
		// otherheader - hwfg(1)+k_template_code(30)+k_expiretime(6)+k_sender_key(40)+k_button_type(1)+k_title_type(1)
		//				    dcnt(4)+ccnt(2)
		bodySize += 20*phoneList.size();

		// contents according to how many content included...
		bodySize += 12*b64Contents.contentCnt + contentsSize; // (type+llen)*cnt + contents

		strBodySize = Sprintf.printf("%d", new Integer(bodySize));
		
	
	   try{
    
            ByteBuffer sndBuffer = ByteBuffer.allocate(headerSize+bodySize);
    
            String tmpStr = null;
	        sndBuffer.order(ByteOrder.LITTLE_ENDIAN);
    
    		// message type - 3 byte
    		tmpStr = StringUtils.rightPad("40",3,(char)0);
    		sndBuffer.put(tmpStr.getBytes());
    
    		// body size - 10 byte
    		tmpStr = StringUtils.rightPad(strBodySize, 10, (char)0);
    		sndBuffer.put(tmpStr.getBytes());
    
    		// ebid - 1 byte
    		tmpStr = StringUtils.rightPad(currentRow.msg_type, 1, (char)0);
    		sndBuffer.put(tmpStr.getBytes());
    
    		// cid - 5 byte
    		tmpStr = StringUtils.rightPad(bindCID,5,(char)0);
    		sndBuffer.put(tmpStr.getBytes());
  
    		// mseq - 12 byte
    		tmpMseq = Sprintf.printf("D%s",currentRow.mseq); //D+mseq
    		tmpStr = StringUtils.rightPad( tmpMseq,12,(char)0);
    		sndBuffer.put(tmpStr.getBytes());
    
    		// title - 90 byte
    		byte[] byteSubject = new byte[90];
    		tmpStr = StringUtils.rightPad(currentRow.subject,90,(char)0);
    		System.arraycopy(tmpStr.getBytes("ms949"), 0, byteSubject, 0, 90);
    		sndBuffer.put(byteSubject);
    
    		// callback - 20 byte
    		byte[] byteCallback = new byte[20];
    		tmpStr = StringUtils.rightPad(currentRow.callback,20,(char)0);
    		System.arraycopy(tmpStr.getBytes("ms949"), 0, byteCallback, 0, 20);
    		sndBuffer.put(byteCallback);
    
    		// expiretime - 6 byte
    		byte[] byteExpiretime = new byte[6];
    		tmpStr = StringUtils.rightPad(currentRow.expiretime,6,(char)0);
    		System.arraycopy(tmpStr.getBytes("ms949"), 0, byteExpiretime, 0, 6);
    		sndBuffer.put(byteExpiretime);
    
    		// subid - 16 byte
    		byte[] byteSubID = new byte[16];
    		tmpStr = StringUtils.rightPad(currentRow.subid,16,(char)0);
    		System.arraycopy(tmpStr.getBytes("ms949"), 0, byteSubID, 0, 16);
    		sndBuffer.put(byteSubID);
    
    		// cidnum - 12 byte
    		byte[] byteCIDNum = new byte[12];
    		tmpStr = StringUtils.rightPad(currentRow.cidnum,12,(char)0);
    		System.arraycopy(tmpStr.getBytes("ms949"), 0, byteCIDNum, 0, 12);
    		sndBuffer.put(byteCIDNum);

            // package id
            byte[] dummy = new byte[20];
            tmpStr = StringUtils.rightPad(" ",20,(char)0);
            System.arraycopy(tmpStr.getBytes("ms949"), 0, dummy, 0, 20);
            sndBuffer.put(dummy);

    		// hwfg - 1 byte
			tmpStr = StringUtils.rightPad("Y",1,(char)0);
			sndBuffer.put(tmpStr.getBytes());
		
			// k_template_code - 30
		    byte[] byteTemplateCode = new byte[30];
		    tmpStr = StringUtils.rightPad(currentRow.k_template_code,30,(char)0);
		    System.arraycopy(tmpStr.getBytes("ms949"), 0, byteTemplateCode, 0, 30);
		    sndBuffer.put(tmpStr.getBytes());
		
		    // k_expiretime - 6
		    byte[] byteKakaoExpiretime = new byte[6];
		    tmpStr = StringUtils.rightPad(currentRow.k_expiretime,6,(char)0);
		    System.arraycopy(tmpStr.getBytes("ms949"), 0, byteKakaoExpiretime, 0, 6);
		    sndBuffer.put(byteKakaoExpiretime);
		
		    // sender_key - 40
		    byte[] byteSenderKey = new byte[40];
		    tmpStr = StringUtils.rightPad(currentRow.sender_key,40,(char)0);
		    System.arraycopy(tmpStr.getBytes("ms949"), 0, byteSenderKey, 0, 40);
		    sndBuffer.put(byteSenderKey);
		
		    // k_button_type - 1
		    tmpStr = StringUtils.rightPad(currentRow.k_at_send_type,1,(char)0);
		    sndBuffer.put(tmpStr.getBytes());
		
		    // k_adflag - 1
		    tmpStr = StringUtils.rightPad(currentRow.k_ad_flag,1,(char)0);
		    sndBuffer.put(tmpStr.getBytes());

    		// data header
    		tmpStr = phoneList.size()+"";
    		tmpStr = StringUtils.rightPad( tmpStr,4,(char)0);
    		sndBuffer.put(tmpStr.getBytes());
    
    		// dstaddr (receipient group phone) - 20 byte
    		int phoneCount = phoneList.size();
    		String dstPhone =null;
    
    		// Writes one 20-byte slot per list entry, in list order, using each entry's toString.
    		for(int i=0; i<phoneCount; i++){
				try{
					byte[] byteDstAddr = new byte[20];
					dstPhone = phoneList.get(i).toString();
					tmpStr = StringUtils.rightPad(dstPhone, 20, (char)0);
					System.arraycopy(tmpStr.getBytes("ms949"), 0, byteDstAddr, 0, 20);
					sndBuffer.put(byteDstAddr);
				}catch(IndexOutOfBoundsException e){
					mLog.put("get phone list error!, mseq["+currentRow.mseq+"]");
					e.printStackTrace();
					this.sClose();
					return -1;
				}

    		}
	
			// k_msg_sendtype content count - 2 byte
		    tmpStr = StringUtils.rightPad(b64Contents.contentCnt+"",2,(char)0);
			sndBuffer.put(tmpStr.getBytes()); 
    
		    //message body
		    //contents
			for(int i=0; i<b64Contents.contentCnt; i++) {
				// type - 2 byte
				tmpStr = StringUtils.rightPad(b64Contents.contentsType[i], 2, (char)0);
		        sndBuffer.put(tmpStr.getBytes());

				int clength;
				byte[] byteContent;

				// Contents are written by the same type rules as in submitNew.
				if(b64Contents.contentsType[i].equals("1")){
					clength = b64Contents.contents[i].getBytes("ms949").length;
					tmpStr = StringUtils.rightPad(clength+"", 10, (char)0);
					sndBuffer.put(tmpStr.getBytes());
					tmpStr = StringUtils.rightPad(b64Contents.contents[i], clength, (char)0);
					byteContent = new byte[clength];
					System.arraycopy(tmpStr.getBytes("ms949"), 0, byteContent, 0, clength);	
					try{
						sndBuffer.put(byteContent);
					}catch(BufferOverflowException e){
						mLog.put("Invalid locale!, (ko_kr.eucKR or eucKR or ...)");
						mLog.put(e);
						return 804;
					} 
				}else if(b64Contents.contentsType[i].equals("3")){
					clength = b64Contents.contents[i].getBytes("ms949").length;
					tmpStr = StringUtils.rightPad(clength+"", 10, (char)0);
					sndBuffer.put(tmpStr.getBytes());
					tmpStr = StringUtils.rightPad(b64Contents.contents[i], clength, (char)0);
					byteContent = new byte[clength];
					System.arraycopy(tmpStr.getBytes("ms949"), 0, byteContent, 0, clength);	
					try{
						sndBuffer.put(byteContent);
					}catch(BufferOverflowException e){
						mLog.put("Invalid locale!, (ko_kr.eucKR or eucKR or ...)");
						mLog.put(e);
						return 804;
					} 
				}else {
					clength = b64Contents.contents[i].length();
					tmpStr = StringUtils.rightPad(clength+"", 10, (char)0);
					sndBuffer.put(tmpStr.getBytes());
					tmpStr = StringUtils.rightPad(b64Contents.contents[i], clength, (char)0);
					try{
						sndBuffer.put(tmpStr.getBytes(IMG_CHAR));
					}catch(BufferOverflowException e){
						e.printStackTrace();
						return -1;
					}
				}
			}
    
			sndBuffer.flip();
    		byte[] deliver_packet = sndBuffer.array();
        
    		bout.write(deliver_packet, 0, headerSize + bodySize);
    		bout.flush();
    
    		// Unlike the single-recipient senders, a non-positive ack also closes the connection
    		// here before returning -1.
    		int ret = recvSubmitAck();
        
    		if (ret <= 0) {
    			this.sClose();
    			return -1;
    		}
			return ret;
		}catch(IOException e){
			e.printStackTrace();
			System.out.println("Failed to submit!!!");
			this.sClose();
			return -1;
		}catch(NullPointerException e){
			e.printStackTrace();
			System.out.println("Failed to submit!!!");
			this.sClose();
			return -1;
		}catch(Exception e){
			e.printStackTrace();
			System.out.println("Failed to submit!!!");
			this.sClose();
			return -1;
		}
	}

	/**
	 * Group form of submitLegacy: D-prefixed sequence, a 4-char recipient count with 20-byte
	 * slots, then the button, attachment and content blocks in that order.
	 */
	public int submitLegacy(KakaoFileUtil kakaofu, FetchKData currentRow, Vector phoneList){ // group sender

		int headerSize = 13;
    
        String tmpMseq = null;
        String strBodySize = new String();
    
    
		base64ContentsLegacy b64Contents = new base64ContentsLegacy(kakaofu, currentRow);
		if(b64Contents.convertBase64() < 0){
			return -1;
		}

		// content length, not char length;
		int buttonsSize 	 = b64Contents.getButtonsSize();
		int attachmentSize = b64Contents.getAttachmentsSize();
		int contentsSize = b64Contents.getContentsSize();
		// Starts from the group legacy fixed-field size and adds recipients, buttons, attachments
		// and contents below.
		int bodySize = MSGLCODE.BODY_SIZE_KD_LEGACY; // header - btype(1)+ext(5)+obid(12)+title(90)+callback(20)+etime(6)+subid(16)+to(12)+nc(20)
		// otherheader - hwfg(1)+k_template_code(30)+k_expiretime(6)+k_sender_key(40)+k_button_type(1)+k_title_type(1)
		//				    dcnt(4)+bcnt(2)+acnt(2)+ccnt(2)
		bodySize += 20*phoneList.size();
		// button according to how many button included...
		bodySize += 66*b64Contents.buttonCnt + buttonsSize;    // (type+name+link lengths)*cnt + links
		// attachments according to how many attach included...
		bodySize += 5*b64Contents.attachmentCnt +  attachmentSize;    // (type+length)*cnt + attachments
		// contents according to how many content included...
		bodySize += 12*b64Contents.contentCnt + contentsSize; // (type+llen)*cnt + contents

		strBodySize = Sprintf.printf("%d", new Integer(bodySize));
		
	
	   try{
    
            ByteBuffer sndBuffer = ByteBuffer.allocate(headerSize+bodySize);
    
            String tmpStr = null;
	        sndBuffer.order(ByteOrder.LITTLE_ENDIAN);

    		// message type - 3 byte
    		tmpStr = StringUtils.rightPad("38",3,(char)0);
    		sndBuffer.put(tmpStr.getBytes());
    
    		// body size - 10 byte
    		tmpStr = StringUtils.rightPad(strBodySize, 10, (char)0);
    		sndBuffer.put(tmpStr.getBytes());
    
    		// ebid - 1 byte
    		tmpStr = StringUtils.rightPad(currentRow.msg_type, 1, (char)0);
    		sndBuffer.put(tmpStr.getBytes());
    
    		// cid - 5 byte
    		tmpStr = StringUtils.rightPad(bindCID,5,(char)0);
    		sndBuffer.put(tmpStr.getBytes());
    
    		// mseq - 12 byte
    		tmpMseq = Sprintf.printf("D%s",currentRow.mseq); //D+mseq
    		tmpStr = StringUtils.rightPad( tmpMseq,12,(char)0);
    		sndBuffer.put(tmpStr.getBytes());
    
    		// title - 90 byte
    		byte[] byteSubject = new byte[90];
    		tmpStr = StringUtils.rightPad(currentRow.subject,90,(char)0);
    		System.arraycopy(tmpStr.getBytes("ms949"), 0, byteSubject, 0, 90);
    		sndBuffer.put(byteSubject);
    
    		// callback - 20 byte
    		byte[] byteCallback = new byte[20];
    		tmpStr = StringUtils.rightPad(currentRow.callback,20,(char)0);
    		System.arraycopy(tmpStr.getBytes("ms949"), 0, byteCallback, 0, 20);
    		sndBuffer.put(byteCallback);
    
    		// expiretime - 6 byte
    		byte[] byteExpiretime = new byte[6];
    		tmpStr = StringUtils.rightPad(currentRow.expiretime,6,(char)0);
    		System.arraycopy(tmpStr.getBytes("ms949"), 0, byteExpiretime, 0, 6);
    		sndBuffer.put(byteExpiretime);
    
    		// subid - 16 byte
    		byte[] byteSubID = new byte[16];
    		tmpStr = StringUtils.rightPad(currentRow.subid,16,(char)0);
    		System.arraycopy(tmpStr.getBytes("ms949"), 0, byteSubID, 0, 16);
    		sndBuffer.put(byteSubID);
    
    		// cidnum - 12 byte
    		byte[] byteCIDNum = new byte[12];
    		tmpStr = StringUtils.rightPad(currentRow.cidnum,12,(char)0);
    		System.arraycopy(tmpStr.getBytes("ms949"), 0, byteCIDNum, 0, 12);
    		sndBuffer.put(byteCIDNum);

            // package id
            byte[] dummy = new byte[20];
            tmpStr = StringUtils.rightPad(" ",20,(char)0);
            System.arraycopy(tmpStr.getBytes("ms949"), 0, dummy, 0, 20);
            sndBuffer.put(dummy);

    		// hwfg - 1 byte
			tmpStr = StringUtils.rightPad("Y",1,(char)0);
			sndBuffer.put(tmpStr.getBytes());
		
			// k_template_code - 30
		    byte[] byteTemplateCode = new byte[30];
		    tmpStr = StringUtils.rightPad(currentRow.k_template_code,30,(char)0);
		    System.arraycopy(tmpStr.getBytes("ms949"), 0, byteTemplateCode, 0, 30);
		    sndBuffer.put(tmpStr.getBytes());
		
		    // k_expiretime - 6
		    byte[] byteKakaoExpiretime = new byte[6];
		    tmpStr = StringUtils.rightPad(currentRow.k_expiretime,6,(char)0);
		    System.arraycopy(tmpStr.getBytes("ms949"), 0, byteKakaoExpiretime, 0, 6);
		    sndBuffer.put(byteKakaoExpiretime);
		
		    // sender_key - 40
		    byte[] byteSenderKey = new byte[40];
		    tmpStr = StringUtils.rightPad(currentRow.sender_key,40,(char)0);
		    System.arraycopy(tmpStr.getBytes("ms949"), 0, byteSenderKey, 0, 40);
		    sndBuffer.put(byteSenderKey);
		
		    // k_button_type - 1
		    tmpStr = StringUtils.rightPad(currentRow.k_at_send_type,1,(char)0);
		    sndBuffer.put(tmpStr.getBytes());
		
		    // k_adflag - 1
		    tmpStr = StringUtils.rightPad(currentRow.k_ad_flag,1,(char)0);
		    sndBuffer.put(tmpStr.getBytes());

    		// data header
    		tmpStr = phoneList.size()+"";
    		tmpStr = StringUtils.rightPad( tmpStr,4,(char)0);
    		sndBuffer.put(tmpStr.getBytes());
    
    		// dstaddr (receipient group phone) - 20 byte
    		int phoneCount = phoneList.size();
    		String dstPhone =null;
    
    		for(int i=0; i<phoneCount; i++){
				try{
					byte[] byteDstAddr = new byte[20];
					dstPhone = phoneList.get(i).toString();
					tmpStr = StringUtils.rightPad(dstPhone, 20, (char)0);
					System.arraycopy(tmpStr.getBytes("ms949"), 0, byteDstAddr, 0, 20);
					sndBuffer.put(byteDstAddr);
				}catch(IndexOutOfBoundsException e){
					mLog.put("get phone list error!, mseq["+currentRow.mseq+"]");
					e.printStackTrace();
					this.sClose();
					return -1;
				}

    		}

		    // k_msg_sendtype button count - 2 byte
		    tmpStr = StringUtils.rightPad(b64Contents.buttonCnt+"",2,(char)0);
   			sndBuffer.put(tmpStr.getBytes());
    
			// buttons
			// type - 2 byte
			// name - 56 byte
			// link length - 4 byte + link, twice
			for(int i=0; i<b64Contents.buttonCnt; i++) {
				// type - 2 byte
				tmpStr = StringUtils.rightPad(b64Contents.buttonType[i], 2, (char)0);
		        sndBuffer.put(tmpStr.getBytes());
		        
		        byte[] byteButtonName = new byte[56];
			    tmpStr = StringUtils.rightPad(b64Contents.buttonName[i],56,(char)0);
			    System.arraycopy(tmpStr.getBytes("ms949"), 0, byteButtonName, 0, 56);
			    try{
			    	sndBuffer.put(byteButtonName);
			    }catch(BufferOverflowException e){
			    	mLog.put("Invalid locale!!, (ko_kr.eucKR or eucKR or ..)");
			    	mLog.put(e);
			    	return 804;
			    }
		
			    // length & button link 
			    int clength;
		        byte[] byteContent;

		        clength = (b64Contents.buttonLink1[i] == null)?0:b64Contents.buttonLink1[i].getBytes("ms949").length;
		        if(clength == 0 ) {
		        	tmpStr = StringUtils.rightPad("0", 4, (char)0);
		        	sndBuffer.put(tmpStr.getBytes());
		        }else {
			        tmpStr = StringUtils.rightPad(clength+"", 4, (char)0);
			        sndBuffer.put(tmpStr.getBytes());
	
			        byteContent = new byte[clength];
			        tmpStr = StringUtils.rightPad(b64Contents.buttonLink1[i], clength, (char)0);
			        System.arraycopy(tmpStr.getBytes("ms949"), 0, byteContent, 0, clength);	
			        try{
			        	sndBuffer.put(byteContent);
			        }catch(BufferOverflowException e){
			        	mLog.put("Invalid locale!!, (ko_kr.eucKR or eucKR or ...)");
			        	mLog.put(e);
			        	return 804;
			        }
				}

		        clength = (b64Contents.buttonLink2[i] == null)?0:b64Contents.buttonLink2[i].getBytes("ms949").length;
		        if(clength == 0 ) {
		        	tmpStr = StringUtils.rightPad("0", 4, (char)0);
		        	sndBuffer.put(tmpStr.getBytes());
		        }else {
			        tmpStr = StringUtils.rightPad(clength+"", 4, (char)0);
			        sndBuffer.put(tmpStr.getBytes());
	
			        byteContent = new byte[clength];
			        tmpStr = StringUtils.rightPad(b64Contents.buttonLink2[i], clength, (char)0);
			        System.arraycopy(tmpStr.getBytes("ms949"), 0, byteContent, 0, clength);
			        try{
			        	sndBuffer.put(byteContent);
			        }catch(BufferOverflowException e){
			        	mLog.put("Invalid locale!!, (ko_kr.eucKR or eucKR or ....)");
			        	mLog.put(e);
			        	return 804;
			        }
				}
			}
		    
		    // k_msg_sendtype attach count - 2 byte
		    tmpStr = StringUtils.rightPad(b64Contents.attachmentCnt+"",2,(char)0);
		    sndBuffer.put(tmpStr.getBytes());

		    // attachments
		    // type - 2 byte
		    // length - 3 byte
		    // attachment
			for(int i=0; i<b64Contents.attachmentCnt; i++) {
				// type - 2 byte
				tmpStr = StringUtils.rightPad(b64Contents.attachmentsType[i], 2, (char)0);
		        sndBuffer.put(tmpStr.getBytes());

		        byte[] byteContent;  
		        int clength;

				// Attachment length goes in a 3-char decimal field, as in the single-recipient
				// sender.
				clength = b64Contents.attachments[i].getBytes("ms949").length;
				tmpStr = StringUtils.rightPad(clength+"", 3, (char)0);
				sndBuffer.put(tmpStr.getBytes());
				byteContent = new byte[ clength];
				tmpStr = StringUtils.rightPad(b64Contents.attachments[i], clength, (char)0);
				System.arraycopy(tmpStr.getBytes("ms949"), 0, byteContent, 0, clength);	
				try{
					sndBuffer.put(byteContent);
				}catch(BufferOverflowException e){
					mLog.put("Invalid locale!, (ko_kr.eucKR or eucKR or ...)");
					mLog.put(e);
					return 804;
				} 
		    }
		    
		    // k_msg_sendtype content count - 2 byte
		    tmpStr = StringUtils.rightPad(b64Contents.contentCnt+"",2,(char)0);
			sndBuffer.put(tmpStr.getBytes());
		
			//message body
		    //contents
            for(int i=0; i<b64Contents.contentCnt; i++) {
				// type - 2 byte

				tmpStr = StringUtils.rightPad(b64Contents.contentsType[i], 2, (char)0);
		        sndBuffer.put(tmpStr.getBytes());

				// Text is written by ms949 byte length; any other type is the file, written as raw
				// ISO-8859-1 bytes.
				if(b64Contents.contentsType[i].equals("1")){

			        int clength = b64Contents.contents[i].getBytes("ms949").length;
					tmpStr = StringUtils.rightPad(clength+"", 10, (char)0);
					sndBuffer.put(tmpStr.getBytes());
			        byte[] byteContent = new byte[clength]; 
					tmpStr = StringUtils.rightPad(b64Contents.contents[i], clength, (char)0);
					System.arraycopy(tmpStr.getBytes("ms949"), 0, byteContent, 0, clength);	
					try{
						sndBuffer.put(byteContent);
					}catch(BufferOverflowException e){
						mLog.put("Invalid locale!, (ko_kr.eucKR or eucKR or ...)");
						mLog.put(e);
						return 804;
					} 
		        }else {

					int clength = b64Contents.contents[i].length();
					tmpStr = StringUtils.rightPad(clength+"", 10, (char)0);
					sndBuffer.put(tmpStr.getBytes());
					tmpStr = StringUtils.rightPad(b64Contents.contents[i], clength, (char)0);
					try{
						sndBuffer.put(tmpStr.getBytes(IMG_CHAR));
					}catch(BufferOverflowException e){
						e.printStackTrace();
						return -1;
					}
		        }
		    }
    
			sndBuffer.flip();
    		byte[] deliver_packet = sndBuffer.array();
        
    		bout.write(deliver_packet, 0, headerSize + bodySize);
    		bout.flush();
    
    		// A non-positive ack closes the connection and returns -1, as in the other group
    		// sender.
    		int ret = recvSubmitAck();
        
    		if (ret <= 0) {
    			this.sClose();
    			return -1;
    		}
			return ret;
		}catch(IOException e){
			e.printStackTrace();
			System.out.println("Failed to submit!!!");
			this.sClose();
			return -1;
		}catch(NullPointerException e){
			e.printStackTrace();
			System.out.println("Failed to submit!!!");
			this.sClose();
			return -1;
		}catch(Exception e){
			e.printStackTrace();
			System.out.println("Failed to submit!!!");
			this.sClose();
			return -1;
		}
	}


	/**
	 * Reads headers until a submit ack (35) arrives. Returns its parsed result, 0 when getHeader
	 * gives 0, or -1 on any other packet type.
	 */
	@Override
	public int recvSubmitAck(){
		
		// Holds the header type from getHeader until a submit ack replaces it with the parsed
		// result.
		int ret = 0;
		
		// 0 no header
		// -1 unknown packet
		// linkertalk pkt : ignore
		
		while(true){
			// getHeader reads the next packet header; link acks are skipped so a keep-alive reply
			// arriving before the submit ack does not end the wait.
			ret = getHeader();
			// A 0 from getHeader ends the wait and is returned as 0, which every submitter turns
			// into -1.
			if (ret == 0){ 
				break;
			}else if( ret == MSGPACKID.KAKAODELIVER_ACK ){ ret = getSubmitAck(); break; // msg type - submit ack
			}else if( ret == MSGPACKID.LINK_ACK ){
				// A link ack is logged and the loop reads the next header.
				mLog.put("<linker ack>("+threadName+") msgtype=["+ret+"] recvbyte[13]");
			}else{
				// Any other packet type stops the wait without reading its body and returns -1.
				mLog.put("Receive ack error, unknown packet!, packet type ["+ret+"]");
				return -1;
			}
		}
		
		return ret;
	}
	
	/**
	 * Reads the fixed 28-byte ack body and returns the numeric result code, or -1 when the read
	 * fails, the key or result is blank, or the result is not a number.
	 */
	@Override
	public int getSubmitAck() {
		// ack nack
		byte[] submit_ack = new byte[28];
		String logStr = new String();
		String result = null;
		
		String mKey = null;
		
		try{
			// readFully blocks until all 28 bytes arrive; a short stream or read error closes the
			// connection.
			sin.readFully(submit_ack,0,28);
		}catch(IOException e){
			System.out.println("failed to receive submit ack!");
			e.printStackTrace();
			this.sClose();
			return -1;
		}catch(Exception e){
			System.out.println("failed to receive submit ack!");
			e.printStackTrace();
			this.sClose();
			return -1;
		}
		
		// The leading result field and the key field after it are trimmed, so padding around them
		// is dropped before the checks.
		result = (new String(getbytes(submit_ack,0,3))).trim();
		mKey = new String(getbytes(submit_ack,3,12)).trim();

		logStr = Sprintf.printf("<kack> sk=[%s] result=[%s]", mKey, result);
		mLog.put(logStr);
		
		// A blank key or blank result means the ack cannot be matched, so -1 is returned even if
		// the other field is present.
		if( mKey.length() < 1 ) return -1;
		if( result.length() < 1 ) return -1;
		
                try
                {
			// The result text is parsed as a decimal integer, so "100" gives 100; the submitters
			// then return it only when it is positive.
			int ret = Integer.parseInt(result.trim());
			return ret;
		}catch(java.lang.NumberFormatException e){
			System.out.println("submit ack error! result[" + result.trim() + "]");
			mLog.put(e);
			return -1;
		}catch(Exception e){
			System.out.println("submit ack error! result[" + result.trim() + "]");
			mLog.put(e);
			return -1;
		}
	}

}
