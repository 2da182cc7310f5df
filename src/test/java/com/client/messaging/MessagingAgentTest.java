package com.client.messaging;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;

import org.junit.jupiter.api.Test;

/** J1: the agent starts from its home as the README starts it. */
class MessagingAgentTest {

	@Test
	void startsLogsAndLogsItsTermination() throws Exception {
		try (AgentHarness h = new AgentHarness("start")) {
			h.services("sms").startAgent();
			AgentHarness.waitFor(() -> h.sysLog().contains("Messaging Agent started.."), 30);
			h.stopAgent();
			assertTrue(h.sysLog().contains("MessagingAgent terminated!"), h.sysLog());
		}
	}

	@Test
	void runsOnWithMODisabledWhenMoCfgIsMissing() throws Exception {
		try (AgentHarness h = new AgentHarness("nomocfg")) {
			h.services("mo");
			Files.delete(h.home.resolve("cnf/mo.cfg"));
			h.startAgent();
			AgentHarness.waitFor(() -> h.read("agent.out").contains("[mo.cfg] not exist!!"), 30);
			Thread.sleep(2000);
			assertTrue(h.agent.isAlive());
			assertFalse(h.read("agent.out").contains("Exception"), h.read("agent.out"));
		}
	}
}
