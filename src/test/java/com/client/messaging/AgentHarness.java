package com.client.messaging;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.ProcessBuilder.Redirect;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

/**
 * Runs the agent and the gateway stand-in as their own processes, the way the README starts them,
 * on a scratch copy of home/ with its own database.
 */
public class AgentHarness implements AutoCloseable {

	static final Path REPO = Paths.get("").toAbsolutePath();
	static final String MONTH = new SimpleDateFormat("yyyyMM").format(new Date());
	static final String TODAY = new SimpleDateFormat("yyyyMMdd").format(new Date());

	final Path home;
	final String db;
	final boolean postgres;
	final List<Process> procs = new ArrayList<>();
	Process gateway;
	Process agent;
	Path gatewayLog;
	Path gatewayFiles;
	final int[] ports = new int[5];

	/** A scratch home on a new, empty database (MariaDB, or PostgreSQL when postgres is true). */
	AgentHarness(String name, boolean postgres) throws Exception {
		this.postgres = postgres;
		this.db = "msgtest" + System.getenv().getOrDefault("MSGTEST_TAG", "") + "_" + name.toLowerCase();
		home = Files.createTempDirectory("agent-" + name);
		for (String dir : new String[] {"cnf", "sql/mysql", "sql/postgres"}) {
			Files.createDirectories(home.resolve(dir));
			try (Stream<Path> files = Files.list(REPO.resolve("home").resolve(dir))) {
				for (Path f : (Iterable<Path>) files::iterator) {
					Files.copy(f, home.resolve(dir).resolve(f.getFileName()));
				}
			}
		}
		Files.createDirectories(home.resolve("log"));
		Files.createDirectories(home.resolve("mofile"));
		gatewayLog = home.resolve("gateway.log");
		gatewayFiles = Files.createDirectories(home.resolve("gwfiles"));
		set("mo.cfg", "mms-file-path", home.resolve("mofile").toString());
		String[] portKeys = {"sms-send-port", "mms-send-port", "kakao-send-port", "rep-recv-port"};
		for (int i = 0; i < 5; i++) {
			try (java.net.ServerSocket s = new java.net.ServerSocket(0)) {
				ports[i] = s.getLocalPort();
			}
			set(i < 4 ? "msg.cfg" : "mo.cfg", i < 4 ? portKeys[i] : "svc-port", String.valueOf(ports[i]));
		}
		for (String cfg : new String[] {"msg.cfg", "mo.cfg"}) {
			set(cfg, "dbms-name", db);
			if (postgres) {
				set(cfg, "dbms-type", "postgres");
				set(cfg, "dbms-port", "5432");
				set(cfg, "schema-name", "public");
				set(cfg, "connect-url", "jdbc:postgresql://127.0.0.1:5432/" + db + "?currentSchema=public&stringtype=unspecified");
			}
		}
		try (Connection c = admin()) {
			if (postgres) {
				c.createStatement().execute("drop database if exists " + db + " with (force)");
				c.createStatement().execute("create database " + db + " owner msgagent");
			} else {
				c.createStatement().execute("drop database if exists " + db);
				c.createStatement().execute("create database " + db);
			}
		}
	}

	AgentHarness(String name) throws Exception {
		this(name, false);
	}

	Connection admin() throws SQLException {
		return postgres ? DriverManager.getConnection("jdbc:postgresql://127.0.0.1:5432/postgres", "postgres", "")
				: DriverManager.getConnection("jdbc:mysql://127.0.0.1:3306/", "root", "");
	}

	Connection connect() throws SQLException {
		return postgres ? DriverManager.getConnection("jdbc:postgresql://127.0.0.1:5432/" + db + "?stringtype=unspecified", "msgagent", "msgagent")
				: DriverManager.getConnection("jdbc:mysql://127.0.0.1:3306/" + db + "?characterEncoding=utf8", "msgagent", "msgagent");
	}

	/** Sets key=value in a cnf file, replacing the key's line or adding one. */
	AgentHarness set(String cfg, String key, String value) throws IOException {
		Path f = home.resolve("cnf").resolve(cfg);
		String text = Files.exists(f) ? Files.readString(f) : "";
		Matcher m = Pattern.compile("(?m)^" + Pattern.quote(key) + "=.*$").matcher(text);
		String line = key + "=" + Matcher.quoteReplacement(value);
		text = m.find() ? m.replaceFirst(line) : text + "\n" + key + "=" + value + "\n";
		Files.writeString(f, text);
		return this;
	}

	/** Turns on only the named services in service.cfg (sms, mms, kakao, mo). */
	AgentHarness services(String... names) throws IOException {
		for (String s : new String[] {"sms", "mms", "kakao", "mo"}) {
			set("service.cfg", s + "service", List.of(names).contains(s) ? "1" : "0");
		}
		return this;
	}

	private Process java(String logName, String... args) throws IOException {
		List<String> cmd = new ArrayList<>(List.of(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
				"-Dfile.encoding=UTF-8", "-cp", System.getProperty("java.class.path")));
		cmd.addAll(List.of(args));
		Process p = new ProcessBuilder(cmd).directory(REPO.toFile()).redirectErrorStream(true)
				.redirectOutput(Redirect.appendTo(home.resolve(logName).toFile())).start();
		procs.add(p);
		return p;
	}

	/** Starts the gateway stand-in with the shipped accounts plus the given options. */
	AgentHarness startGateway(String... extra) throws Exception {
		List<String> args = new ArrayList<>(List.of(REPO.resolve("stubs/GatewayStub.java").toString(),
				"--accounts", "msgagent:msgpass,msgagent2:msgpass2", "--mo-account", "moagent:mopass",
				"--log", gatewayLog.toString(), "--save-dir", gatewayFiles.toString(),
				"--ports", java.util.Arrays.toString(ports).replaceAll("[\\[\\] ]", "")));
		args.addAll(List.of(extra));
		gateway = java("gateway.out", args.toArray(new String[0]));
		waitFor(() -> read("gateway.out").contains("ready"), 60);
		return this;
	}

	AgentHarness startAgent() throws Exception {
		agent = java("agent.out", "com.client.messaging.proc.agent.MessagingAgent", home.toString());
		return this;
	}

	/** Stops the agent as a user does (SIGTERM), so its shutdown hook runs. */
	void stopAgent() throws InterruptedException {
		agent.destroy();
		agent.waitFor();
	}

	/** Sends one command line to the stand-in's standard input. */
	void gatewayCommand(String line) throws IOException {
		OutputStream out = gateway.getOutputStream();
		out.write((line + "\n").getBytes(StandardCharsets.UTF_8));
		out.flush();
	}

	/** Contents of a file under home, or "" when it is not there. */
	String read(String relative) {
		try {
			Path f = home.resolve(relative);
			return Files.exists(f) ? Files.readString(f, StandardCharsets.UTF_8) : "";
		} catch (IOException e) {
			return "";
		}
	}

	String sysLog() {
		return read("log/sys." + TODAY);
	}

	String msgLog() {
		return read("log/msg." + TODAY);
	}

	static void waitFor(BooleanSupplier condition, int seconds) throws InterruptedException {
		long end = System.currentTimeMillis() + seconds * 1000L;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("condition not met within " + seconds + " s");
			}
			Thread.sleep(200);
		}
	}

	/** Waits until the query returns at least one row and gives its rows. */
	List<Map<String, Object>> await(String sql, Object... params) throws InterruptedException {
		List<List<Map<String, Object>>> found = new ArrayList<>();
		waitFor(() -> {
			List<Map<String, Object>> rows = rows(sql, params);
			if (rows.isEmpty()) return false;
			found.add(rows);
			return true;
		}, 60);
		return found.get(0);
	}

	/** Rows of a query, column names in lower case; none when the table is not there yet. */
	List<Map<String, Object>> rows(String sql, Object... params) {
		List<Map<String, Object>> rows = new ArrayList<>();
		try (Connection c = connect(); PreparedStatement ps = c.prepareStatement(sql)) {
			for (int i = 0; i < params.length; i++) ps.setObject(i + 1, params[i]);
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					Map<String, Object> row = new LinkedHashMap<>();
					for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
						Object v = rs.getObject(i);
						row.put(rs.getMetaData().getColumnLabel(i).toLowerCase(), v instanceof String ? ((String) v).trim() : v);
					}
					rows.add(row);
				}
			}
		} catch (SQLException e) {
			return rows;
		}
		return rows;
	}

	void update(String sql, Object... params) throws SQLException {
		try (Connection c = connect(); PreparedStatement ps = c.prepareStatement(sql)) {
			for (int i = 0; i < params.length; i++) ps.setObject(i + 1, params[i]);
			ps.executeUpdate();
		}
	}

	/** Queues a message as the README shows, requested secondsAgo seconds back; gives its mseq. */
	long queue(String columns, int secondsAgo, Object... values) throws SQLException {
		String marks = "?,".repeat(values.length + 1);
		try (Connection c = connect(); PreparedStatement ps = c.prepareStatement(
				"insert into msg_queue (" + columns + ",request_time) values (" + marks.substring(0, marks.length() - 1) + ")",
				new String[] {"mseq"})) {
			for (int i = 0; i < values.length; i++) ps.setObject(i + 1, values[i]);
			ps.setTimestamp(values.length + 1, new java.sql.Timestamp(System.currentTimeMillis() - secondsAgo * 1000L));
			ps.executeUpdate();
			try (ResultSet rs = ps.getGeneratedKeys()) {
				rs.next();
				return rs.getLong(1);
			}
		}
	}

	/** Queues an SMS of the given msg_type from 0212345678, requested 2 s back. */
	long sms(String msgType, String dstaddr, String text) throws SQLException {
		return queue("msg_type,dstaddr,callback,text", 2, msgType, dstaddr, "0212345678", text);
	}

	/** The month's result row of a message, once it is there. */
	Map<String, Object> result(long mseq) throws InterruptedException {
		return await("select * from msg_result_" + MONTH + " where mseq=?", mseq).get(0);
	}

	/** Waits until the agent has created its send table and, after it, the block and dongbo tables. */
	void awaitSendTable() throws InterruptedException {
		waitFor(() -> tableExists("msg_queue") && tableExists("msg_queue_block") && tableExists("msg_dstaddr_list"), 60);
	}

	boolean tableExists(String table) {
		try (Connection c = connect(); ResultSet rs = c.getMetaData().getTables(postgres ? null : db, null, table, null)) {
			return rs.next();
		} catch (SQLException e) {
			return false;
		}
	}

	@Override
	public void close() throws Exception {
		for (Process p : procs) {
			p.destroy();
		}
		for (Process p : procs) {
			p.waitFor();
		}
	}

	/** Writes a small JPEG image into dir and gives its path. */
	static Path jpg(Path dir, String name) throws IOException {
		java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(32, 32, java.awt.image.BufferedImage.TYPE_INT_RGB);
		img.setRGB(3, 5, 0xff8800);
		Path f = dir.resolve(name);
		javax.imageio.ImageIO.write(img, "jpg", f.toFile());
		return f;
	}
}
