package com.client.messaging;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.HttpServer;

/** J3 and the MMS part of J5: MMS rows with local, HTTP and FTP files, single and dongbo. */
class MmsTest {

	static final String MMS = "msg_type,dstaddr,callback,subject,text,filecnt,fileloc1,fileloc2";

	/** An HTTP server on 127.0.0.1 that serves the files of dir. */
	static HttpServer http(Path dir) throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			Path f = dir.resolve(ex.getRequestURI().getPath().substring(1));
			byte[] body = Files.isRegularFile(f) ? Files.readAllBytes(f) : new byte[0];
			ex.sendResponseHeaders(Files.isRegularFile(f) ? 200 : 404, body.length == 0 ? -1 : body.length);
			ex.getResponseBody().write(body);
			ex.close();
		});
		server.start();
		return server;
	}

	/** The files the stand-in saved for a message key, in part order. */
	static List<byte[]> received(AgentHarness h, String key) throws Exception {
		List<byte[]> found = new ArrayList<>();
		try (Stream<Path> files = Files.list(h.gatewayFiles)) {
			for (Path f : files.filter(f -> f.getFileName().toString().startsWith(key + "_")).sorted().collect(Collectors.toList())) {
				found.add(Files.readAllBytes(f));
			}
		}
		return found;
	}

	@Test
	void localAndHttpFilesAreSentAndReported() throws Exception {
		try (AgentHarness h = new AgentHarness("mms")) {
			Path local = AgentHarness.jpg(h.home, "local.jpg");
			Path web = Files.createDirectories(h.home.resolve("web"));
			Path remote = AgentHarness.jpg(web, "remote.jpg");
			Files.write(remote, new byte[] {1, 2, 3}, java.nio.file.StandardOpenOption.APPEND);
			HttpServer server = http(web);
			try {
				h.services("mms").startGateway().startAgent();
				h.awaitSendTable();
				long mseq = h.queue(MMS, 2, "3", "01012345678", "0212345678", "제목입니다", "멀티미디어 본문", 2,
						local.toString(), "http://127.0.0.1:" + server.getAddress().getPort() + "/remote.jpg");
				Map<String, Object> row = h.result(mseq);
				assertEquals("100", row.get("result"), row.toString());
				assertEquals((int) Files.size(local), ((Number) row.get("filesize1")).intValue());
				assertEquals((int) Files.size(remote), ((Number) row.get("filesize2")).intValue());
				String gw = h.read("gateway.log");
				assertTrue(gw.contains("key=S" + mseq + " ") && gw.contains("subject=[제목입니다]") && gw.contains("text=[멀티미디어 본문]"), gw);
				List<byte[]> files = received(h, "S" + mseq);
				assertEquals(2, files.size());
				assertArrayEquals(Files.readAllBytes(local), files.get(0));
				assertArrayEquals(Files.readAllBytes(remote), files.get(1));
			} finally {
				server.stop(0);
			}
		}
	}

	@Test
	void ftpFileIsFetchedAndSent() throws Exception {
		try (AgentHarness h = new AgentHarness("mmsftp")) {
			Path ftpHome = Files.createDirectories(h.home.resolve("ftp/pub"));
			Path remote = AgentHarness.jpg(ftpHome, "ftp.jpg");
			int port;
			try (java.net.ServerSocket s = new java.net.ServerSocket(0)) {
				port = s.getLocalPort();
			}
			FtpServerFactory factory = new FtpServerFactory();
			ListenerFactory listener = new ListenerFactory();
			listener.setServerAddress("127.0.0.1");
			listener.setPort(port);
			factory.addListener("default", listener.createListener());
			BaseUser user = new BaseUser();
			user.setName("ftpuser");
			user.setPassword("ftppass");
			user.setHomeDirectory(h.home.resolve("ftp").toString());
			factory.getUserManager().save(user);
			FtpServer ftp = factory.createServer();
			ftp.start();
			try {
				h.services("mms").startGateway().startAgent();
				h.awaitSendTable();
				long mseq = h.queue(MMS, 2, "4", "01012345678", "0212345678", "ftp", "ftp 파일", 1,
						"ftp://ftpuser:ftppass@127.0.0.1:" + port + "/pub/ftp.jpg", null);
				assertEquals("100", h.result(mseq).get("result"));
				assertArrayEquals(Files.readAllBytes(remote), received(h, "S" + mseq).get(0));
				assertArrayEquals(Files.readAllBytes(remote), Files.readAllBytes(h.home.resolve("mmsfile/ftp.jpg")));
			} finally {
				ftp.stop();
			}
		}
	}

	/** Missing, empty and undownloadable files give 806, a bad extension 800, a large file 801; none is sent. */
	@Test
	void fileChecksGiveTheirCodes() throws Exception {
		try (AgentHarness h = new AgentHarness("mmscheck")) {
			Path web = Files.createDirectories(h.home.resolve("web"));
			Path empty = Files.createFile(h.home.resolve("empty.jpg"));
			Path text = Files.writeString(h.home.resolve("note.txt"), "text");
			Path big = Files.write(h.home.resolve("big.jpg"), new byte[20000]);
			HttpServer server = http(web);
			try {
				h.services("mms").set("msg.cfg", "max-file-size", "10").startGateway().startAgent();
				h.awaitSendTable();
				String[][] cases = {{"806", h.home.resolve("none.jpg").toString()}, {"806", empty.toString()},
						{"806", "http://127.0.0.1:" + server.getAddress().getPort() + "/gone.jpg"},
						{"800", text.toString()}, {"801", big.toString()}};
				long[] rows = new long[cases.length];
				for (int i = 0; i < cases.length; i++) {
					rows[i] = h.queue(MMS, 2, "3", "01012345678", "0212345678", "check", "check " + i, 1, cases[i][1], null);
				}
				for (int i = 0; i < cases.length; i++) {
					assertEquals(cases[i][0], h.result(rows[i]).get("result"), cases[i][1]);
				}
				assertFalse(h.read("gateway.log").contains("MMS id="), h.read("gateway.log"));
			} finally {
				server.stop(0);
			}
		}
	}

	/** A dongbo row goes out once with key D<mseq> to every listed number; a count mismatch gives 802. */
	@Test
	void dongboGoesToEveryListedNumber() throws Exception {
		try (AgentHarness h = new AgentHarness("mmsdongbo")) {
			Path jpg = AgentHarness.jpg(h.home, "d.jpg");
			h.services("mms").startGateway().startAgent();
			h.awaitSendTable();
			Set<String> numbers = new TreeSet<>(List.of("01011110001", "01011110002", "01011110003"));
			for (String n : numbers) {
				h.update("insert into msg_dstaddr_list (dkey, dstaddr) values ('DK1', ?)", n);
			}
			h.update("insert into msg_dstaddr_list (dkey, dstaddr) values ('DK2', '01011110004')");
			String cols = "msg_type,send_type,dkey,dcnt,callback,subject,text,filecnt,fileloc1";
			long dongbo = h.queue(cols, 2, "3", "2", "DK1", 3, "0212345678", "동보", "동보 본문", 1, jpg.toString());
			long mismatch = h.queue(cols, 2, "3", "2", "DK2", 2, "0212345678", "동보", "불일치", 1, jpg.toString());
			assertEquals("802", h.result(mismatch).get("result"));
			AgentHarness.waitFor(() -> h.rows("select dstaddr from msg_result_" + AgentHarness.MONTH
					+ " where mseq=? and dstaddr is not null and result='100'", dongbo).size() == 3, 60);
			Set<String> reported = new TreeSet<>();
			for (Map<String, Object> r : h.rows("select dstaddr from msg_result_" + AgentHarness.MONTH + " where mseq=? and result='100'", dongbo)) {
				reported.add((String) r.get("dstaddr"));
			}
			assertEquals(numbers, reported);
			String gw = h.read("gateway.log");
			for (String n : numbers) {
				assertTrue(gw.contains("MMS id=msgagent key=D" + dongbo + " ") && gw.contains("dst=" + n + " "), gw);
			}
			assertFalse(gw.contains("text=[불일치]"), gw);
		}
	}
}
