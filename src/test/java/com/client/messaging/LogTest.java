package com.client.messaging;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;

import org.junit.jupiter.api.Test;

/** J8: the day's log files are written and log files older than keep-file days are deleted. */
class LogTest {

	@Test
	void oldLogFilesAreDeletedAndTodaysAreWritten() throws Exception {
		try (AgentHarness h = new AgentHarness("logs")) {
			h.services("sms").set("service.cfg", "keep-file", "1");
			Path log = h.home.resolve("log");
			FileTime old = FileTime.fromMillis(System.currentTimeMillis() - 5 * 86400000L);
			String[] deleted = {"msg.20200101", "sys.20200101", "msgagent.20200101"};
			String[] kept = {"notes.txt", "other.20200101"};
			for (String name : deleted) {
				Files.setLastModifiedTime(Files.writeString(log.resolve(name), "old"), old);
			}
			for (String name : kept) {
				Files.setLastModifiedTime(Files.writeString(log.resolve(name), "old"), old);
			}
			Files.writeString(log.resolve("msg.20200102"), "new");
			h.startGateway().startAgent();
			AgentHarness.waitFor(() -> !Files.exists(log.resolve(deleted[0])) && h.msgLog().contains("Bind success"), 30);
			for (String name : deleted) {
				assertTrue(Files.notExists(log.resolve(name)), name);
			}
			for (String name : kept) {
				assertTrue(Files.exists(log.resolve(name)), name);
			}
			assertTrue(Files.exists(log.resolve("msg.20200102")));
			assertTrue(h.msgLog().contains(" [msgagent]:sendSMSMsg() Bind success"), h.msgLog());
			assertTrue(h.sysLog().contains("Messaging Agent started.."), h.sysLog());
		}
	}
}
