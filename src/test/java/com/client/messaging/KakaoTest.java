/*
 * End-to-end tests that each start a fresh agent and a test gateway process through AgentHarness.
 * Each test queues Kakao rows in msg_queue, then polls the month's result table and reads the
 * gateway's log and saved files. Helpers build rows from column/value pairs and pick log lines by
 * packet kind and key, where S<mseq> marks a single row and D<mseq> a dongbo row. Every test holds
 * its harness in try-with-resources, whose close destroys both processes. Results are awaited with
 * timeouts, so a missing row fails after up to 60 s.
 */
package com.client.messaging;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

/** J4 and the Kakao part of J5: Kakao rows go out as packet 40 (or 38), their reports land, failures are routed again. */
class KakaoTest {

	/**
	 * USER and USER2 are the only numbers passed to the gateway as Kakao users. Sends to NOT_USER
	 * and NOT_USER2 come back with 3018 and are routed again.
	 */
	static final String USER = "01011112222", USER2 = "01011113333", NOT_USER = "01055556666", NOT_USER2 = "01055557777";
	/**
	 * This is button JSON in the attachment.button layout. The alimtalk test expects it unchanged
	 * inside the gateway's json=[...] field.
	 */
	static final String BUTTONS = "{\"attachment\":{\"button\":[{\"name\":\"확인하기\",\"type\":\"WL\",\"url_mobile\":\"http://m.example.com\",\"url_pc\":\"http://www.example.com\"}]}}";

	/** Queues a Kakao row (sender key, callback, requested 2 s back) with extra column/value pairs; gives its mseq. */
	private static long kakao(AgentHarness h, String msgType, String dst, String text, Object... more) throws Exception {
		return kakaoAged(h, 2, msgType, dst, text, more);
	}

	/**
	 * more holds column/value pairs appended after the five fixed columns, so an odd count throws
	 * at more[i + 1]. secondsAgo backdates request_time; the 13-hour case uses it to get 900.
	 */
	private static long kakaoAged(AgentHarness h, int secondsAgo, String msgType, String dst, String text, Object... more) throws Exception {
		StringBuilder cols = new StringBuilder("msg_type,dstaddr,callback,text,sender_key");
		List<Object> vals = new ArrayList<>(List.of(msgType, dst, "0212345678", text, "SENDERKEY0123456789"));
		for (int i = 0; i < more.length; i += 2) {
			cols.append(',').append(more[i]);
			vals.add(more[i + 1]);
		}
		// queue binds request_time as the last parameter, after these values.
		return h.queue(cols.toString(), secondsAgo, vals.toArray());
	}

	/** The stand-in's log lines for a submitted key (e.g. S12, D12, 15). */
	private static List<String> gwLines(AgentHarness h, String kind, String key) {
		List<String> found = new ArrayList<>();
		for (String l : h.read("gateway.log").split("\n")) {
			// Spaces on both sides keep key=S12 from matching S123.
			if (l.contains(" " + kind + " ") && l.contains(" key=" + key + " ")) found.add(l);
		}
		return found;
	}

	private static Path file(AgentHarness h, String prefix) throws Exception {
		try (var s = Files.list(h.gatewayFiles)) {
			// orElseThrow fails the test with NoSuchElementException when no saved file starts
			// with prefix; listing order decides among several matches.
			return s.filter(f -> f.getFileName().toString().startsWith(prefix)).findFirst().orElseThrow();
		}
	}

	/** An alimtalk with a JSON button and a friendtalk with a jpg go out as packet 40 and land with result 100. */
	@Test
	void kakaoRowsAreSentAndReported() throws Exception {
		try (AgentHarness h = new AgentHarness("kakao")) {
			// Only the Kakao service runs, and only USER is a Kakao user at the gateway.
			h.services("kakao").startGateway("--kakao-users", USER).startAgent();
			// Rows are inserted only after the agent has created msg_queue and its companion
			// tables.
			h.awaitSendTable();
			Path img = AgentHarness.jpg(h.home, "photo.jpg");
			// The type 6 row carries a template code and the button JSON in k_attach; the type 7
			// row carries one jpg through filecnt and fileloc1.
			long alim = kakao(h, "6", USER, "안녕하세요 알림톡 테스트", "k_template_code", "TPL001", "k_attach", BUTTONS);
			long friend = kakao(h, "7", USER, "사진 친구톡", "filecnt", 1, "fileloc1", img.toString());
			for (long mseq : new long[] {alim, friend}) {
				Map<String, Object> row = h.result(mseq);
				assertEquals("100", row.get("result"), row.toString());
				assertEquals("KAK", row.get("telecom"));
				assertEquals("3", row.get("stat"));
			}
			// filesize1 in the result row must equal the jpg's size on disk.
			assertEquals((int) Files.size(img), ((Number) h.result(friend).get("filesize1")).intValue());
			// Waiting until msg_queue is empty makes sure both rows have left the queue before the
			// log is read.
			AgentHarness.waitFor(() -> h.rows("select mseq from msg_queue").isEmpty(), 30);
			// get(0) takes the first packet logged for key S<mseq>; the template, text and JSON
			// appear in brackets.
			String line = gwLines(h, "KAKAO", "S" + alim).get(0);
			assertTrue(line.contains("dst=" + USER + " ") && line.contains(" type=40 msgtype=6 tpl=[TPL001]"), line);
			assertTrue(line.contains("text=[안녕하세요 알림톡 테스트] json=[" + BUTTONS + "]"), line);
			line = gwLines(h, "KAKAO", "S" + friend).get(0);
			// A friendtalk without k_attach goes out with an empty json=[].
			assertTrue(line.contains(" type=40 msgtype=7 ") && line.contains("text=[사진 친구톡] json=[]"), line);
			// The gateway saves the image as S<mseq>_image1.jpg, and its bytes must match the
			// queued file.
			assertArrayEquals(Files.readAllBytes(img), Files.readAllBytes(h.gatewayFiles.resolve("S" + friend + "_image1.jpg")));
		}
	}

	/** Each check of KakaoSender gives its code and nothing reaches the gateway. */
	@Test
	void checksGiveTheirCodes() throws Exception {
		try (AgentHarness h = new AgentHarness("kakaochecks")) {
			h.services("kakao").startGateway("--kakao-users", USER).startAgent();
			h.awaitSendTable();
			Path dir = Files.createDirectories(h.home.resolve("img"));
			// pic.png differs from ok.jpg only in its name, so the 800 below is decided by the
			// name.
			Path jpg = AgentHarness.jpg(dir, "ok.jpg"), png = Files.write(dir.resolve("pic.png"), Files.readAllBytes(jpg));
			// This file has 500,001 zero bytes and is expected to give 801.
			Path big = Files.write(dir.resolve("big.jpg"), new byte[500_001]);
			String tpl = "k_template_code";
			// LinkedHashMap keeps insertion order, so the assertions check rows in the order they
			// were queued.
			Map<Long, String> expected = new LinkedHashMap<>();
			expected.put(kakaoAged(h, 13 * 3600, "6", USER, "stale", tpl, "T"), "900");
			// Each row breaks one rule and otherwise carries what the other checks need (for
			// example, a template code on type 6), so its code names that rule.
			expected.put(kakao(h, "6", USER, "next 7 without text2", tpl, "T", "k_next_type", "7"), "924");
			expected.put(kakao(h, "6", USER, "no template"), "920");
			// The text is 1001 two-byte Hangul characters, 2002 MS949 bytes, and is expected to
			// give 921.
			expected.put(kakao(h, "6", USER, "가".repeat(1001), tpl, "T"), "921");
			// Codes 931 to 935 walk the JSON: unparsable, no attachment key, attachment without
			// button, button without name, button without type.
			expected.put(kakao(h, "6", USER, "bad json", tpl, "T", "k_attach", "{\"attachment\":"), "931");
			expected.put(kakao(h, "6", USER, "no attachment", tpl, "T", "k_attach", "{\"button\":[]}"), "932");
			expected.put(kakao(h, "6", USER, "no buttons", tpl, "T", "k_attach", "{\"attachment\":{}}"), "933");
			expected.put(kakao(h, "6", USER, "no name", tpl, "T", "k_attach", "{\"attachment\":{\"button\":[{\"type\":\"WL\"}]}}"), "934");
			expected.put(kakao(h, "6", USER, "no type", tpl, "T", "k_attach", "{\"attachment\":{\"button\":[{\"name\":\"n\"}]}}"), "935");
			// A type 7 row with an image URL in k_attach but no file gives 936.
			expected.put(kakao(h, "7", USER, "image, no file", "k_attach",
					"{\"attachment\":{\"button\":[],\"image\":{\"img_url\":\"http://img.example.com/a.jpg\"}}}"), "936");
			// A file on a type 6 row gives 922.
			expected.put(kakao(h, "6", USER, "image on 6", tpl, "T", "filecnt", 1, "fileloc1", jpg.toString()), "922");
			expected.put(kakao(h, "7", USER, "png", "filecnt", 1, "fileloc1", png.toString()), "800");
			expected.put(kakao(h, "7", USER, "too large", "filecnt", 1, "fileloc1", big.toString()), "801");
			expected.put(kakao(h, "7", USER, "missing", "filecnt", 1, "fileloc1", dir.resolve("none.jpg").toString()), "806");
			for (Map.Entry<Long, String> e : expected.entrySet()) {
				// h.result waits up to 60 s for each row.
				assertEquals(e.getValue(), h.result(e.getKey()).get("result"), "mseq " + e.getKey());
			}
			for (long mseq : expected.keySet()) {
				// None of these rows may leave a KAKAO line in the gateway log.
				assertTrue(gwLines(h, "KAKAO", "S" + mseq).isEmpty(), h.read("gateway.log"));
			}
		}
	}

	/** support_v16=yes on a table with the 1.6.5 button columns: button columns go out as packet 38, k_attach as 40. */
	@Test
	void legacySocketSendsButtonColumns() throws Exception {
		try (AgentHarness h = new AgentHarness("kakaolegacy")) {
			// These definitions replace k_ad_flag: k_ad_flag itself, k_img_link_url, and
			// type/name/url/url2 for five buttons.
			StringBuilder cols = new StringBuilder("k_ad_flag varchar(1),\nk_img_link_url varchar(256)");
			for (String b : new String[] {"k_button", "k_button2", "k_button3", "k_button4", "k_button5"}) {
				cols.append(",\n").append(b).append("_type varchar(10),\n").append(b).append("_name varchar(60),\n")
						.append(b).append("_url varchar(256),\n").append(b).append("_url2 varchar(256)");
			}
			// Both creation scripts in the scratch home are edited before the agent starts, so the
			// tables it creates already have these columns.
			for (String script : new String[] {"tbl_msg_queue.sql", "tbl_msg_result.sql"}) {
				Path f = h.home.resolve("sql/mysql/" + script);
				Files.writeString(f, Files.readString(f).replace("k_ad_flag varchar(1)", cols));
			}
			h.services("kakao").set("msg.cfg", "support_v16", "yes").startGateway("--kakao-users", USER).startAgent();
			h.awaitSendTable();
			// Button 1 has all four fields with type "1"; button 2 has no url2.
			long legacy = kakao(h, "6", USER, "버튼 알림톡", "k_template_code", "TPL002", "k_button_type", "1",
					"k_button_name", "확인", "k_button_url", "http://a.example.com", "k_button_url2", "http://b.example.com",
					"k_button2_type", "02", "k_button2_name", "보기", "k_button2_url", "http://c.example.com",
					"k_img_link_url", "http://img.example.com");
			long json = kakao(h, "6", USER, "JSON 알림톡", "k_template_code", "TPL002", "k_attach", BUTTONS);
			// A button type of WL is expected to give 926. The next row's second button has a name
			// but no type and gives 925.
			long badType = kakao(h, "6", USER, "bad type", "k_template_code", "T", "k_button_name", "n", "k_button_type", "WL");
			long noType = kakao(h, "6", USER, "no type", "k_template_code", "T", "k_button_name", "n", "k_button_type", "01",
					"k_button2_name", "n2");
			Map<String, Object> row = h.result(legacy);
			assertEquals("100", row.get("result"), row.toString());
			// The result row copies k_button_name from the queued row.
			assertEquals("확인", row.get("k_button_name"));
			assertEquals("100", h.result(json).get("result"));
			assertEquals("926", h.result(badType).get("result"));
			assertEquals("925", h.result(noType).get("result"));
			String line = gwLines(h, "KAKAO", "S" + legacy).get(0);
			assertTrue(line.contains(" type=38 msgtype=6 tpl=[TPL002]") && line.contains("text=[버튼 알림톡] json=[]"), line);
			// Types go out as two digits ("1" becomes "01"), and a missing url2 leaves an empty
			// field after the last colon.
			assertTrue(line.contains("buttons=[01:확인:http://a.example.com:http://b.example.com, 02:보기:http://c.example.com:]"), line);
			assertTrue(line.contains("img=[1:http://img.example.com]"), line);
			line = gwLines(h, "KAKAO", "S" + json).get(0);
			// The JSON row on the same table still goes out as packet 40.
			assertTrue(line.contains(" type=40 ") && line.contains("json=[" + BUTTONS + "]"), line);
			assertTrue(gwLines(h, "KAKAO", "S" + badType).isEmpty() && gwLines(h, "KAKAO", "S" + noType).isEmpty());
		}
	}

	/** A dongbo row goes out once with key D<mseq> to all its numbers; each report is recorded per number, a non-user's through SMS. */
	@Test
	void dongboReportsPerNumber() throws Exception {
		try (AgentHarness h = new AgentHarness("kakaodongbo")) {
			// SMS runs alongside Kakao so the non-user's fallback can be sent.
			h.services("kakao", "sms").startGateway("--kakao-users", USER + "," + USER2).startAgent();
			h.awaitSendTable();
			// Three numbers go under dkey DK1, matching the row's dcnt of 3.
			for (String dst : new String[] {USER, USER2, NOT_USER}) {
				h.update("insert into msg_dstaddr_list (dkey, dstaddr) values ('DK1', ?)", dst);
			}
			// dstaddr is empty because the numbers come from the dkey list; k_next_type 7 sends
			// text2 as SMS on failure.
			long mseq = kakao(h, "6", "", "동보 알림톡", "k_template_code", "TPL003", "send_type", "2", "dkey", "DK1", "dcnt", 3,
					"k_next_type", "7", "text2", "동보 대체 문자");
			// The master result row carries 910, and its repcnt counts the three numbers.
			Map<String, Object> master = h.await("select * from msg_result_" + AgentHarness.MONTH + " where mseq=? and result='910'", mseq).get(0);
			assertEquals("3", master.get("repcnt").toString());
			// Rows other than 910 are sorted by dstaddr, then telecom. NOT_USER's KAK failure
			// (3018) therefore comes before its SKT SMS (msg_type 1, result 100).
			AgentHarness.waitFor(() -> List.of(USER + " 100 KAK 6", USER2 + " 100 KAK 6", NOT_USER + " 3018 KAK 6", NOT_USER + " 100 SKT 1")
					.equals(h.rows("select dstaddr, result, telecom, msg_type from msg_result_" + AgentHarness.MONTH
					+ " where mseq=? and result<>'910' order by dstaddr, telecom", mseq).stream()
					.map(r -> r.get("dstaddr") + " " + r.get("result") + " " + r.get("telecom") + " " + r.get("msg_type")).toList()), 60);
			// Every list entry for DK1 must reach stat 3.
			AgentHarness.waitFor(() -> h.rows("select * from msg_dstaddr_list where dkey='DK1' and stat='3'").size() == 3, 30);
			List<String> sent = gwLines(h, "KAKAO", "D" + mseq);
			assertEquals(3, sent.size(), sent.toString());
			// The fallback goes out as type 12 carrying text2.
			assertTrue(h.read("gateway.log").contains("dst=" + NOT_USER + " cb=0212345678 result=100 type=12 sid=0 subject=[] text=[동보 대체 문자]"));
			AgentHarness.waitFor(() -> h.rows("select mseq from msg_queue").isEmpty(), 30);
		}
	}

	/**
	 * A Kakao failure to a non-user is sent again as SMS (text2, and a long text in 90-byte parts, not cut inside a
	 * character whose second byte is in the ASCII range) or MMS with the image.
	 */
	@Test
	void failuresAreRoutedAgain() throws Exception {
		try (AgentHarness h = new AgentHarness("kakaoreroute")) {
			// SMS and MMS run too, so failures can be sent as either.
			h.services("kakao", "sms", "mms").startGateway("--kakao-users", USER).startAgent();
			h.awaitSendTable();
			Path img = AgentHarness.jpg(h.home, "again.jpg");
			// longText is 89 one-byte letters plus seven Hangul; 89 + 2 = 91 exceeds 90, so the
			// first Hangul starts part two. In uhcText, 똠 (2 bytes) plus 87 letters makes 89
			// bytes, so 가 (91) also moves to part two.
			String longText = "a".repeat(89) + "가나다라마바사", uhcText = "똠" + "a".repeat(87) + "가나다";
			// k_next_type picks the fallback: 7 sends text2 as SMS, 4 splits text into SMS parts,
			// and 6 sends MMS with the image. Apostrophes in texts and subject test quoting.
			long k7 = kakao(h, "6", NOT_USER, "카카오 원문", "k_template_code", "TPL004", "k_next_type", "7", "text2", "it's 대체 문자");
			long k4 = kakao(h, "6", NOT_USER2, longText, "k_template_code", "TPL004", "k_next_type", "4");
			long k4u = kakao(h, "6", NOT_USER2, uhcText, "k_template_code", "TPL004", "k_next_type", "4");
			long k6 = kakao(h, "7", NOT_USER, "it's 이미지 대체", "subject", "Bob's 제목", "k_next_type", "6", "filecnt", 1,
					"fileloc1", img.toString());
			// A callback containing apostrophes must survive the fallback unchanged; q4 and q5 use
			// next types 4 and 5.
			String quoted = "02'1234'5678", cols = "msg_type,dstaddr,callback,text,sender_key,k_template_code,k_next_type";
			long q4 = h.queue(cols, 2, "6", NOT_USER, quoted, "따옴표 회신번호", "SENDERKEY0123456789", "TPL004", "4");
			long q5 = h.queue(cols, 2, "6", NOT_USER2, quoted, "따옴표 회신번호 MMS", "SENDERKEY0123456789", "TPL004", "5");
			String table = "msg_result_" + AgentHarness.MONTH;
			for (long mseq : new long[] {k7, k4, k4u, k6, q4, q5}) {
				// Each original Kakao row records 3018 with telecom KAK.
				Map<String, Object> kakaoRow = h.await("select * from " + table + " where mseq=? and msg_type in ('6','7')", mseq).get(0);
				assertEquals("3018", kakaoRow.get("result"), kakaoRow.toString());
				assertEquals("KAK", kakaoRow.get("telecom"));
			}
			AgentHarness.waitFor(() -> h.rows("select mseq from msg_queue").isEmpty(), 30);
			List<Map<String, Object>> sms7 = h.rows("select * from " + table + " where mseq=? and msg_type='1'", k7);
			assertEquals(1, sms7.size());
			assertEquals("it's 대체 문자", sms7.get(0).get("text"));
			assertEquals("100", sms7.get(0).get("result"));
			assertEquals("SKT", sms7.get(0).get("telecom"));
			// pseq+0 orders the parts numerically.
			List<Map<String, Object>> sms4 = h.rows("select * from " + table + " where mseq=? and msg_type='1' order by pseq+0", k4);
			assertEquals(List.of("a".repeat(89), "가나다라마바사"), sms4.stream().map(r -> r.get("text")).toList());
			assertTrue(sms4.stream().allMatch(r -> "100".equals(r.get("result"))));
			List<Map<String, Object>> sms4u = h.rows("select * from " + table + " where mseq=? and msg_type='1' order by pseq+0", k4u);
			assertEquals(List.of("똠" + "a".repeat(87), "가나다"), sms4u.stream().map(r -> r.get("text")).toList());
			Map<String, Object> mms = h.rows("select * from " + table + " where mseq=? and msg_type='3'", k6).get(0);
			assertEquals("100", mms.get("result"));
			assertEquals("it's 이미지 대체", mms.get("text"));
			assertEquals("Bob's 제목", mms.get("subject"));
			for (long mseq : new long[] {q4, q5}) {
				// Either SMS or MMS is accepted here; the callback must equal the quoted value.
				Map<String, Object> again = h.rows("select * from " + table + " where mseq=? and msg_type in ('1','3')", mseq).get(0);
				assertEquals("100", again.get("result"), again.toString());
				assertEquals(quoted, again.get("callback"));
			}
			// The MMS row's pseq names the image the gateway saved, S<pseq>_ followed by the rest
			// of the name.
			String child = mms.get("pseq").toString();
			assertArrayEquals(Files.readAllBytes(img), Files.readAllBytes(file(h, "S" + child + "_")));
			String gw = h.read("gateway.log");
			assertTrue(gw.contains("dst=" + NOT_USER + " cb=0212345678 result=100 type=12 sid=0 subject=[] text=[it's 대체 문자]"), gw);
			assertTrue(gw.contains("text=[" + "a".repeat(89) + "]") && gw.contains("text=[가나다라마바사]"), gw);
			assertTrue(gw.contains("subject=[Bob's 제목] text=[it's 이미지 대체]"), gw);
			// No doubled apostrophe may appear anywhere in the log, so SQL quoting does not leak
			// into what is sent.
			assertFalse(gw.contains("''"), gw);
		}
	}
}
