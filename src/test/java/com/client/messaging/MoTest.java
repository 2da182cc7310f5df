package com.client.messaging;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

/** J6: MO messages typed on the stand-in are stored in the MO table, their files saved, and acked. */
class MoTest {

	static final String OA = "01012345678", DA = "15881234";

	/** Sends an MO command, waits for its row (by serverkey) and for the stand-in's ack of it. */
	private static Map<String, Object> mo(AgentHarness h, String table, String command) throws Exception {
		h.gatewayCommand(command);
		String kind = command.startsWith("sms") ? "SMS" : "MMS", ackType = kind.equals("SMS") ? "9" : "11";
		String[] sn = new String[1];
		AgentHarness.waitFor(() -> {
			Matcher m = Pattern.compile("MO-" + kind + " sn=(\\d+) oa=" + OA + " da=" + DA + " subject=\\[[^\\]]*\\] text=\\["
					+ Pattern.quote(command.split("\\|")[kind.equals("SMS") ? 3 : 4]) + "\\]").matcher(h.read("gateway.log"));
			if (!m.find()) return false;
			sn[0] = m.group(1);
			return true;
		}, 30);
		Map<String, Object> row = h.await("select * from " + table + " where serverkey=?", sn[0]).get(0);
		AgentHarness.waitFor(() -> h.read("gateway.log").contains("MO-ACK type=" + ackType + " sn=" + sn[0] + " oa=" + OA
				+ " da=" + DA + " result=0"), 30);
		assertEquals(OA, row.get("oaaddr"));
		assertEquals(DA, row.get("daaddr"));
		assertEquals(OA, row.get("callback"));
		assertEquals("SKT", row.get("telecom"));
		assertEquals("0", row.get("stat"));
		return row;
	}

	/** The stored file is where mms-file-path(-type) puts it and holds the sent bytes. */
	private static void assertSaved(Object fileloc, Path dir, Path sent) throws Exception {
		Path saved = Paths.get((String) fileloc);
		assertEquals(dir, saved.getParent(), String.valueOf(fileloc));
		assertTrue(saved.getFileName().toString().endsWith(".jpg"), String.valueOf(fileloc));
		assertArrayEquals(Files.readAllBytes(sent), Files.readAllBytes(saved));
	}

	/** An MO-only agent stores an SMS and an MMS MO in the month's table, the file in a yyyyMMdd folder. */
	@Test
	void moOnlyAgentStoresSmsAndMmsInMonthTable() throws Exception {
		try (AgentHarness h = new AgentHarness("mo")) {
			h.services("mo").startGateway().startAgent();
			String table = "mo_queue_" + AgentHarness.MONTH;
			Map<String, Object> sms = mo(h, table, "sms|" + OA + "|" + DA + "|안녕하세요 수신 문자 it's");
			assertEquals("1", sms.get("type"));
			assertEquals("안녕하세요 수신 문자 it's", sms.get("text"));

			Path jpg = AgentHarness.jpg(h.home, "photo.jpg");
			Map<String, Object> mms = mo(h, table, "mms|" + OA + "|" + DA + "|사진 제목|사진 본문|" + jpg);
			assertEquals("3", mms.get("type"));
			assertEquals("사진 제목", mms.get("subject"));
			assertEquals("사진 본문", mms.get("text"));
			assertEquals(1, ((Number) mms.get("filecnt")).intValue());
			assertSaved(mms.get("fileloc1"), h.home.resolve("mofile").resolve(AgentHarness.TODAY), jpg);

			assertFalse(h.tableExists("msg_queue"), "MO-only start ran the senders");
			assertTrue(h.agent.isAlive());
		}
	}

	/** create-motable=fixed, mms-file-path-type=0, an MMS without files and one with two. */
	@Test
	void fixedTableFlatFolderAndFileCounts() throws Exception {
		try (AgentHarness h = new AgentHarness("mofixed")) {
			h.services("mo").set("mo.cfg", "create-motable", "fixed").set("mo.cfg", "mms-file-path-type", "0")
					.startGateway().startAgent();
			Map<String, Object> textOnly = mo(h, "mo_queue", "mms|" + OA + "|" + DA + "|제목만|파일 없음");
			assertEquals("2", textOnly.get("type"));
			assertEquals(0, ((Number) textOnly.get("filecnt")).intValue());

			Path one = AgentHarness.jpg(h.home, "one.jpg"), two = Files.write(h.home.resolve("two.jpg"), new byte[] {1, 2, 3, 4, 5});
			Map<String, Object> twoFiles = mo(h, "mo_queue", "mms|" + OA + "|" + DA + "|두 파일|파일 둘|" + one + "|" + two);
			assertEquals("3", twoFiles.get("type"));
			assertEquals(2, ((Number) twoFiles.get("filecnt")).intValue());
			assertSaved(twoFiles.get("fileloc1"), h.home.resolve("mofile"), one);
			assertSaved(twoFiles.get("fileloc2"), h.home.resolve("mofile"), two);
			assertFalse(h.tableExists("mo_queue_" + AgentHarness.MONTH));
		}
	}

	/** Each packet of the stand-in comes in two pieces, split in the SMS body, the MMS header and its part header. */
	@Test
	void packetsSplitInTwoAreReadWhole() throws Exception {
		try (AgentHarness h = new AgentHarness("mosplit")) {
			h.services("mo").startGateway("--split-ms", "50").startAgent();
			String table = "mo_queue_" + AgentHarness.MONTH, longText = "long text ".repeat(20).trim();
			assertEquals("분할 수신 문자", mo(h, table, "sms|" + OA + "|" + DA + "|분할 수신 문자").get("text"));
			assertEquals("분할 본문", mo(h, table, "mms|" + OA + "|" + DA + "|분할 제목|분할 본문").get("text"));
			assertEquals(longText, mo(h, table, "mms|" + OA + "|" + DA + "|긴 본문|" + longText).get("text"));
		}
	}

	/** An MO that comes between the agent's link and its ack (the stand-in sends it on the first link) is stored. */
	@Test
	void deliverBeforeLinkAckIsStored() throws Exception {
		try (AgentHarness h = new AgentHarness("molink")) {
			h.services("mo").startGateway("--mo-on-link", "sms|" + OA + "|" + DA + "|before the link ack").startAgent();
			Map<String, Object> row = h.await("select * from mo_queue_" + AgentHarness.MONTH + " where text=?", "before the link ack").get(0);
			assertEquals(OA, row.get("oaaddr"));
		}
	}

	/** A refused MO bind is logged and retried. */
	@Test
	void refusedBindIsLoggedAndRetried() throws Exception {
		try (AgentHarness h = new AgentHarness("mobadpw")) {
			h.services("mo").set("mo.cfg", "bind-passwd", "wrong").startGateway().startAgent();
			AgentHarness.waitFor(() -> h.read("gateway.log").split("BIND port=mo id=moagent result=1", -1).length > 2, 40);
			String moLog = h.read("log/mo." + AgentHarness.TODAY);
			assertTrue(moLog.contains("Bind failed to MO gateway., errcode[1]"), moLog);
		}
	}

	/** On PostgreSQL the sequence and the month's table are created on the first MO; SMS and MMS land. */
	@Test
	void postgresCreatesSequenceAndTable() throws Exception {
		try (AgentHarness h = new AgentHarness("mopg", true)) {
			h.services("mo").startGateway().startAgent();
			String table = "mo_queue_" + AgentHarness.MONTH;
			Map<String, Object> sms = mo(h, table, "sms|" + OA + "|" + DA + "|포스트그레스 수신");
			assertEquals("1", sms.get("type"));
			assertEquals("포스트그레스 수신", sms.get("text"));
			Map<String, Object> mms = mo(h, table, "mms|" + OA + "|" + DA + "|제목|본문");
			assertEquals("2", mms.get("type"));
			assertEquals(0, ((Number) mms.get("filecnt")).intValue());
			assertEquals(2, h.rows("select mseq from " + table).size());
			assertFalse(h.rows("select 1 from pg_class where relname='mo_queue_seq' and relkind='S'").isEmpty());
		}
	}
}
