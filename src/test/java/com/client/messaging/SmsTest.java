package com.client.messaging;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import org.junit.jupiter.api.Test;

/** J2 and the SMS part of J5: queued SMS rows are submitted to the gateway and their reports land. */
class SmsTest {

	static final String KOREAN = "안녕하세요 문자 테스트", URL = "http://127.0.0.1/m/1", UNICODE = "유니코드 ✓ 😀";

	/** Queues a plain, a URL and a unicode SMS and checks that each lands with result 100. */
	static void roundTrip(AgentHarness h) throws Exception {
		h.awaitSendTable();
		long plain = h.sms("1", "01012345678", KOREAN);
		long url = h.sms("2", "010-1234-5679", URL);
		long unicode = h.sms("5", "01012345670", UNICODE);
		for (long mseq : new long[] {plain, url, unicode}) {
			Map<String, Object> row = h.result(mseq);
			assertEquals("100", row.get("result"), row.toString());
			assertEquals("3", row.get("stat"));
			assertEquals("SKT", row.get("telecom"));
			assertNotNull(row.get("server_id"));
			assertNotNull(row.get("report_time"));
		}
		AgentHarness.waitFor(() -> h.rows("select mseq from msg_queue").isEmpty(), 30);
		String gw = h.read("gateway.log");
		assertTrue(gw.contains("key=" + plain + " ") && gw.contains("text=[" + KOREAN + "]"), gw);
		assertTrue(gw.contains("text=[" + URL + "]") && gw.contains("text=[" + UNICODE + "]"), gw);
	}

	@Test
	void asyncRowsAreSentAndReported() throws Exception {
		try (AgentHarness h = new AgentHarness("sms")) {
			h.services("sms").startGateway().startAgent();
			roundTrip(h);
		}
	}

	@Test
	void syncSocketSendsTheSameRows() throws Exception {
		try (AgentHarness h = new AgentHarness("smssync")) {
			h.services("sms").set("msg.cfg", "socket-type", "sync").startGateway().startAgent();
			roundTrip(h);
		}
	}

	/** The sync sender waits for an ack slower than its 5 s read timeout and reads each ack for its own row. */
	@Test
	void syncSocketWaitsForASlowAck() throws Exception {
		try (AgentHarness h = new AgentHarness("smsslowack")) {
			h.services("sms").set("msg.cfg", "socket-type", "sync").startGateway("--ack-delay", "6000").startAgent();
			h.awaitSendTable();
			long first = h.sms("1", "01012345678", "slow one"), second = h.sms("1", "01012345679", "slow two");
			for (long mseq : new long[] {first, second}) {
				assertEquals("100", h.result(mseq).get("result"));
			}
			AgentHarness.waitFor(() -> h.msgLog().contains("<ack> sk=[" + second + "]"), 30);
			assertTrue(h.msgLog().contains("<ack> sk=[" + first + "]"), h.msgLog());
			assertEquals(1, h.read("gateway.log").split("BIND port=sms ", -1).length - 1, h.read("gateway.log"));
		}
	}

	/** The sync sender's link to a stopped stand-in fails instead of taking its own sent bytes for the ack. */
	@Test
	void syncLinkToStoppedGatewayFails() throws Exception {
		try (AgentHarness h = new AgentHarness("smslink")) {
			h.services("sms").set("msg.cfg", "socket-type", "sync").startGateway().startAgent();
			AgentHarness.waitFor(() -> h.msgLog().contains("<linker ack>(send)"), 60);
			h.gateway.destroy();
			h.gateway.waitFor();
			AgentHarness.waitFor(() -> h.msgLog().contains("Failed to send linker") || h.msgLog().contains("<linker ack>(send) msgtype=[18]"), 60);
			assertFalse(h.msgLog().contains("<linker ack>(send) msgtype=[18]"), h.msgLog());
		}
	}

	/** Each packet of the stand-in comes in two pieces: acks and SMS and Kakao reports are still read whole. */
	@Test
	void packetsSplitInTwoAreReadWhole() throws Exception {
		try (AgentHarness h = new AgentHarness("smssplit")) {
			h.services("sms", "kakao").startGateway("--split-ms", "50", "--kakao-users", "01011112222").startAgent();
			roundTrip(h);
			long kakao = h.queue("msg_type,dstaddr,callback,text,sender_key,k_template_code", 2,
					"6", "01011112222", "0212345678", "분할 알림톡", "SENDERKEY0123456789", "TPL001");
			Map<String, Object> row = h.result(kakao);
			assertEquals("100", row.get("result"), row.toString());
			assertEquals("KAK", row.get("telecom"));
		}
	}

	/**
	 * Blocked, stale, malformed and missing numbers get their codes without reaching the gateway and hold back no
	 * other row; stale '2' rows time out.
	 */
	@Test
	void preChecksGiveTheirCodes() throws Exception {
		try (AgentHarness h = new AgentHarness("smscheck")) {
			h.services("sms").set("msg.cfg", "spam-check", "yes").set("msg.cfg", "report-wait-timeout", "12")
					.startGateway().startAgent();
			h.awaitSendTable();
			h.update("insert into msg_queue_block (subid, dstaddr, msg_type) values ('sub1', '01099998888', '1')");
			long blocked = h.queue("msg_type,subid,dstaddr,callback,text", 2, "1", "sub1", "01099998888", "0212345678", "blocked");
			long stale = h.queue("msg_type,dstaddr,callback,text", 13 * 3600, "1", "01012345678", "0212345678", "stale");
			long notPhone = h.sms("1", "12345", "not a phone");
			long noDst = h.queue("msg_type,callback,text", 2, "1", "0212345678", "no number");
			long plain = h.sms("1", "01012345678", "after it");
			long waiting = h.queue("msg_type,dstaddr,callback,text,stat", 13 * 3600, "1", "01012345678", "0212345678", "waiting", "2");
			assertEquals("803", h.result(blocked).get("result"));
			assertEquals("900", h.result(stale).get("result"));
			assertEquals("805", h.result(notPhone).get("result"));
			assertEquals("805", h.result(noDst).get("result"));
			assertEquals("100", h.result(plain).get("result"));
			assertEquals("901", h.result(waiting).get("result"));
			String gw = h.read("gateway.log");
			assertFalse(gw.contains("text=[blocked]") || gw.contains("text=[stale]") || gw.contains("text=[not a phone]"), gw);
		}
	}

	/** Two send threads bind two accounts, split the rows by mod(mseq, 2) and get reports on their own account. */
	@Test
	void twoThreadsSplitRowsByMseq() throws Exception {
		try (AgentHarness h = new AgentHarness("smsthreads")) {
			h.services("sms").set("msg.cfg", "send-thread-cnt", "2").set("msg.cfg", "bind-cid2", "00000")
					.set("msg.cfg", "bind-id2", "msgagent2").set("msg.cfg", "bind-passwd2", "msgpass2")
					.startGateway().startAgent();
			h.awaitSendTable();
			long[] rows = {h.sms("1", "01012345671", "one"), h.sms("1", "01012345672", "two"),
					h.sms("1", "01012345673", "three"), h.sms("1", "01012345674", "four")};
			for (long mseq : rows) {
				assertEquals("100", h.result(mseq).get("result"));
			}
			String gw = h.read("gateway.log");
			for (long mseq : rows) {
				String id = mseq % 2 == 0 ? "msgagent" : "msgagent2";
				assertTrue(gw.contains("SMS id=" + id + " key=" + mseq + " "), gw);
				assertTrue(gw.contains("REPORT id=" + id + " key=" + mseq + " "), gw);
			}
		}
	}

	/** A send window that crosses midnight (start later than term) sends while now is inside it. */
	@Test
	void windowCrossingMidnightSends() throws Exception {
		try (AgentHarness h = new AgentHarness("smswindow")) {
			SimpleDateFormat hhmm = new SimpleDateFormat("HHmm");
			long now = System.currentTimeMillis();
			h.services("sms").set("msg.cfg", "send-strt-time", hhmm.format(new Date(now + 10 * 60000)))
					.set("msg.cfg", "send-term-time", hhmm.format(new Date(now + 5 * 60000))).startGateway().startAgent();
			h.awaitSendTable();
			assertEquals("100", h.result(h.sms("1", "01012345678", "night")).get("result"));
		}
	}

	@Test
	void withoutResultTableRowIsFinishedInPlace() throws Exception {
		try (AgentHarness h = new AgentHarness("smsnorslt")) {
			h.services("sms").set("msg.cfg", "rslt-table-name", "no").startGateway().startAgent();
			h.awaitSendTable();
			long mseq = h.sms("1", "01012345678", "in place");
			Map<String, Object> row = h.await("select * from msg_queue where mseq=? and stat='3'", mseq).get(0);
			assertEquals("100", row.get("result"));
		}
	}
}
