package com.client.messaging;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

/** J7: on an empty database the agent creates its tables from home/sql/<alias>/ on first use. */
class TableScriptsTest {

	@ParameterizedTest
	@ValueSource(booleans = {false, true})
	void agentCreatesItsTablesOnAnEmptyDatabase(boolean postgres) throws Exception {
		try (AgentHarness h = new AgentHarness("tables", postgres)) {
			h.services("sms", "mms", "kakao").startGateway().startAgent();
			h.awaitSendTable();
			// Checked before any SMS is queued, so this month's result table must still be absent
			// at this point.
			assertFalse(h.tableExists("msg_result_" + AgentHarness.MONTH));
			long mseq = h.sms("1", "01012345678", "첫 결과");
			assertEquals("100", h.result(mseq).get("result"));
			// Both logs are joined because the creation line is searched for in either one.
			String logs = h.msgLog() + h.sysLog();
			assertTrue(logs.contains("Table create success[MSG_QUEUE]"), logs);
			assertFalse(logs.contains("Table creation failed"), logs);
		}
	}
}
