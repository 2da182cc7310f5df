/*
 * GatewayStub: a stand-in for the operator's messaging gateway, which can't be had here. It was
 * written from the project's own socket classes (lib/net/CommonSocket, SMSSocket, MMSSocket,
 * KakaoSocket, KakaoSocketLegacy, ReportSocket, MOSocket) and the agent classes that call them.
 *
 * What it does:
 * - SMS (7000), MMS (7100), Kakao (7150), report (7200) ports: header type[3] + body length[10].
 *   Bind 10 is answered with result 100 for a known id/password and 200 otherwise (the connection
 *   is closed). Links 18 are answered 19. Submits 12/39 (SMS), 20 (MMS, S or D key), 40 and 38
 *   (Kakao) are parsed field by field and acked 13/21/35 with result 100.
 * - For each accepted message and destination it queues a report (14 SMS, 22 MMS, 36 Kakao) for
 *   the report connection bound with the same account: SMS/MMS to 01[016789]+7-8 digits get 100
 *   (telco SKT), others 206; Kakao gets 100 only for the numbers given by --kakao-users, others
 *   3018 (telco KAK). The gateway key is a counter of at most 8 digits. Reports stay queued per
 *   account until the client acks them (15/23/37); reports sent but not acked are sent again on
 *   the next report bind of that account; reports wait while that account's report connection is
 *   down. Each report goes out no sooner than --report-delay ms after its submit. SMS acks go out
 *   --ack-delay ms after the submit (default 0).
 * - MO port (8888): header type[4] + length[4]. Bind 0 is answered result 0 for the --mo-account
 *   and 1 otherwise (then closed); link 6 is answered 7; the 9/11 acks are read and logged.
 *   MO messages are typed on standard input (read in the JVM's default charset; MO text is
 *   encoded in the default charset, as MOSocket decodes it), one per line, fields split by '|':
 *     sms|<oaaddr>|<daaddr>|<text>                      (the text may hold further '|')
 *     mms|<oaaddr>|<daaddr>|<subject>|<text>[|<file>...]   (files sent as Base64 parts)
 *   Each goes to every bound MO client; when none is bound it waits for the next MO bind.
 *
 * Log: one line per message and destination (stdout, and appended to --log FILE):
 *   <yyyy-MM-dd HH:mm:ss.SSS> SMS|MMS|KAKAO id=<bind id> key=<submitted sn> gk=<gateway key>
 *     dst=<number> cb=<callback> result=<report result> type=<packet type> sid=<sid> subject=[..]
 *     text=[..], MMS adding files=[..]; Kakao has msgtype=<msg_type> for sid and adds tpl=[..]
 *     after it, json=[..] buttons=[type:name:link1:link2, ..] img=[type:link, ..] files=[..].
 *   MO lines: MO-SMS|MO-MMS sn=<sn> oa=.. da=.. subject=[..] text=[..] files=[..] clients=<n>,
 *   MO-ACK sn=.. result=..; other events: BIND, REPORT, REPORT-ACK, CLOSE. Newlines in values are
 *   written as \n. Received MMS files and Kakao images are saved in --save-dir as
 *   <submitted key>_<part name>, e.g. S123_M0123D241217101010123.jpg (the part name is the one the
 *   agent sent); Kakao images as <key>_image<n>.jpg, n = the item's index (1 after a text item).
 *
 * Start (prints "GatewayStub ready ..." once all ports listen):
 *   java stubs/GatewayStub.java --accounts msgagent:msgpass[,id:pw...] --mo-account moagent:mopass
 *     [--kakao-users 01011112222,...] [--log /tmp/gw.log] [--save-dir /tmp/gwfiles]
 *     [--ports 7000,7100,7150,7200,8888] [--report-delay 300] [--ack-delay 0] [--split-ms 0] [--mo-on-link LINE]
 *   --split-ms MS (above 0) writes every packet in two pieces, MS ms apart, as a network may deliver it.
 *   --mo-on-link LINE delivers the MO command LINE on the first MO link, before its link ack.
 */
import java.io.*;
import java.net.*;
import java.nio.charset.*;
import java.nio.file.*;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.concurrent.*;
import java.util.concurrent.atomic.AtomicInteger;

public class GatewayStub {
	static final Charset MS949 = Charset.forName("MS949"), UTF8 = StandardCharsets.UTF_8,
			RAW = StandardCharsets.ISO_8859_1, DEF = Charset.defaultCharset();
	static final String FAIL_MSG = "206", FAIL_KAKAO = "3018";
	static final Map<String, Account> accounts = new ConcurrentHashMap<>();
	static final Set<String> kakaoUsers = new HashSet<>();
	static final List<Conn> moClients = new CopyOnWriteArrayList<>();
	static final List<Object[]> moWaiting = new ArrayList<>();	// {sn, packet} with no MO client bound
	static final AtomicInteger keys = new AtomicInteger();
	static String moId, moPw, moOnLink;
	static PrintWriter logFile;
	static Path saveDir;
	static long reportDelay = 300, ackDelay, splitMs = 0;

	static class Account {
		final String id, pw;
		final Map<String, Report> pending = new LinkedHashMap<>();	// sn|gk -> report, until acked
		volatile Conn rep;
		Account(String id, String pw) { this.id = id; this.pw = pw; }
	}

	static class Report {
		String sn, gk, dst, result; byte[] packet; long due; Conn sentOn;
	}

	static class Conn {
		final Socket sock; final DataInputStream in; final OutputStream out; final String port;
		Account acct; boolean moBound;
		Conn(Socket s, String port) throws IOException {
			sock = s; this.port = port;
			in = new DataInputStream(new BufferedInputStream(s.getInputStream()));
			out = s.getOutputStream();
		}
		byte[] read(int n) throws IOException { byte[] b = new byte[n]; in.readFully(b); return b; }
		// one packet, one write; with --split-ms two writes, the first half, a pause, then the rest
		synchronized void write(byte[] p) throws IOException {
			if (splitMs > 0) {
				out.write(p, 0, p.length / 2); out.flush();
				try { Thread.sleep(splitMs); } catch (InterruptedException e) { }
				out.write(p, p.length / 2, p.length - p.length / 2); out.flush();
				return;
			}
			out.write(p); out.flush();
		}
		boolean closed() { return sock.isClosed(); }
		void close() { try { sock.close(); } catch (IOException e) { } }
	}

	/** Reads fixed-width fields from a packet body. */
	static class F {
		final byte[] b; int p;
		F(byte[] b) { this.b = b; }
		void skip(int n) { p += n; }
		byte[] raw(int n) { byte[] r = Arrays.copyOfRange(b, p, p + n); p += n; return r; }
		String s(int n) { return str(raw(n), RAW).trim(); }
		String s(int n, Charset cs) { return str(raw(n), cs); }
		int i(int n) { String v = s(n); return v.isEmpty() ? 0 : Integer.parseInt(v); }
	}

	/** Builds a packet from fixed-width fields. */
	static class B {
		final ByteArrayOutputStream o = new ByteArrayOutputStream();
		B f(String v, int n) { return f(v.getBytes(RAW), n); }
		B f(String v, int n, Charset cs) { return f(v.getBytes(cs), n); }
		B f(byte[] v, int n) { o.write(v, 0, Math.min(n, v.length)); for (int i = v.length; i < n; i++) o.write(0); return this; }
		B add(byte[] v) { o.write(v, 0, v.length); return this; }
		byte[] bytes() { return o.toByteArray(); }
	}

	static String str(byte[] b, Charset cs) {
		int n = b.length;
		while (n > 0 && b[n - 1] == 0) n--;
		return new String(b, 0, n, cs);
	}

	static byte[] pkt(String type, byte[] body) { return new B().f(type, 3).f("" + body.length, 10).add(body).bytes(); }

	static byte[] moPkt(String type, byte[] body) { return new B().f(type, 4).f("" + body.length, 4).add(body).bytes(); }

	static String now(String fmt) { return new SimpleDateFormat(fmt).format(new Date()); }

	static String esc(String v) { return v == null ? "" : v.replace("\r", "\\r").replace("\n", "\\n"); }

	static synchronized void log(String line) {
		line = now("yyyy-MM-dd HH:mm:ss.SSS") + " " + line;
		System.out.println(line);
		if (logFile != null) { logFile.println(line); logFile.flush(); }
	}

	static String nextKey() {
		int k = keys.updateAndGet(v -> v >= 99999999 ? 1 : v + 1);
		return "" + k;
	}

	static boolean isPhone(String n) { return n.matches("01[016789][0-9]{7,8}"); }

	static String save(String key, String name, byte[] data) throws IOException {
		String fname = key + "_" + name.replaceAll("[/\\\\]", "_");
		if (saveDir != null) Files.write(saveDir.resolve(fname), data);
		return fname;
	}

	public static void main(String[] args) throws Exception {
		int[] ports = { 7000, 7100, 7150, 7200, 8888 };
		for (int i = 0; i < args.length; i++) {
			String a = args[i], v = i + 1 < args.length ? args[++i] : usage("missing value for " + a);
			switch (a) {
			case "--accounts":
				for (String acc : v.split(",")) {
					int c = acc.indexOf(':');
					if (c < 1) usage("bad account " + acc);
					accounts.put(acc.substring(0, c), new Account(acc.substring(0, c), acc.substring(c + 1)));
				}
				break;
			case "--mo-account": {
				int c = v.indexOf(':');
				if (c < 1) usage("bad MO account " + v);
				moId = v.substring(0, c); moPw = v.substring(c + 1);
				break;
			}
			case "--kakao-users": for (String n : v.split(",")) if (!n.isBlank()) kakaoUsers.add(n.trim()); break;
			case "--log": logFile = new PrintWriter(new OutputStreamWriter(new FileOutputStream(v, true), UTF8)); break;
			case "--save-dir": saveDir = Files.createDirectories(Paths.get(v)); break;
			case "--report-delay": reportDelay = Long.parseLong(v); break;
			case "--ack-delay": ackDelay = Long.parseLong(v); break;
			case "--split-ms": splitMs = Long.parseLong(v); break;
			case "--mo-on-link": moOnLink = v; break;
			case "--ports": {
				String[] p = v.split(",");
				if (p.length != 5) usage("--ports takes sms,mms,kakao,report,mo");
				for (int j = 0; j < 5; j++) ports[j] = Integer.parseInt(p[j].trim());
				break;
			}
			default: usage("unknown option " + a);
			}
		}
		if (accounts.isEmpty()) usage("--accounts is required");
		String[] names = { "sms", "mms", "kakao", "report", "mo" };
		ServerSocket[] ss = new ServerSocket[5];
		for (int j = 0; j < 5; j++) {
			try {
				ss[j] = new ServerSocket();
				ss[j].setReuseAddress(true);
				ss[j].bind(new InetSocketAddress(ports[j]));
			} catch (IOException e) {
				System.err.println("GatewayStub: cannot listen on " + names[j] + " port " + ports[j] + ": " + e.getMessage());
				System.exit(1);
			}
		}
		for (int j = 0; j < 5; j++) { int k = j; start(() -> accept(ss[k], names[k])); }
		start(GatewayStub::reporter);
		start(GatewayStub::stdin);
		log("GatewayStub ready sms=" + ports[0] + " mms=" + ports[1] + " kakao=" + ports[2] + " report=" + ports[3]
				+ " mo=" + ports[4] + " accounts=" + accounts.keySet() + " mo-account=" + moId + " kakao-users=" + kakaoUsers);
	}

	static String usage(String msg) {
		System.err.println("GatewayStub: " + msg + "\nusage: java stubs/GatewayStub.java --accounts id:pw[,id:pw...]"
				+ " [--mo-account id:pw] [--kakao-users num,...] [--log FILE] [--save-dir DIR]"
				+ " [--ports sms,mms,kakao,report,mo] [--report-delay MS] [--ack-delay MS] [--split-ms MS]"
				+ " [--mo-on-link LINE]");
		System.exit(2);
		return null;
	}

	static void start(Runnable r) { new Thread(r).start(); }

	static void accept(ServerSocket ss, String port) {
		while (true) {
			try {
				Socket s = ss.accept();
				s.setTcpNoDelay(true);
				Conn c = new Conn(s, port);
				start(() -> serve(c));
			} catch (IOException e) {
				log("ACCEPT-ERROR port=" + port + " " + e);
			}
		}
	}

	static void serve(Conn c) {
		String peer = c.sock.getRemoteSocketAddress().toString();
		try {
			if (c.port.equals("mo")) serveMo(c);
			else serveMsg(c);
		} catch (EOFException e) {
		} catch (Exception e) {
			log("ERROR port=" + c.port + " peer=" + peer + " " + e);
		} finally {
			c.close();
			moClients.remove(c);
			if (c.acct != null && c.acct.rep == c) c.acct.rep = null;
			log("CLOSE port=" + c.port + " peer=" + peer + " id=" + (c.acct == null ? "" : c.acct.id));
		}
	}

	// ---- SMS, MMS, Kakao and report ports: header type[3] + body length[10] ----

	static void serveMsg(Conn c) throws IOException {
		while (true) {
			F h = new F(c.read(13));
			String type = h.s(3);
			int len = h.i(10);
			if (len < 0 || len > 200_000_000) throw new IOException("bad body length " + len + " for type " + type);
			byte[] body = c.read(len);
			if (type.equals("18")) { c.write(pkt("19", new byte[0])); continue; }
			if (type.equals("10")) { bind(c, new F(body)); if (c.acct == null) return; continue; }
			if (c.acct == null) throw new IOException("packet " + type + " before bind");
			switch (c.port + ":" + type) {
			case "sms:12": case "sms:39": sms(c, type, new F(body)); break;
			case "mms:20": mms(c, new F(body)); break;
			case "kakao:40": case "kakao:38": kakao(c, type, new F(body)); break;
			case "report:15": case "report:23": case "report:37": reportAck(c, type, new F(body)); break;
			default: throw new IOException("unexpected packet type " + type);
			}
		}
	}

	static void bind(Conn c, F f) throws IOException {
		String id = f.s(16), pw = f.s(16);
		Account a = accounts.get(id);
		boolean ok = a != null && a.pw.equals(pw);
		c.write(pkt("11", new B().f(ok ? "100" : "200", 3).f("", 16).bytes()));	// 32 bytes, result at 13
		log("BIND port=" + c.port + " id=" + id + " result=" + (ok ? "100" : "200"));
		if (!ok) return;
		c.acct = a;
		if (c.port.equals("report")) a.rep = c;	// the reporter sends (again) what is not acked
	}

	static void sms(Conn c, String type, F f) throws IOException {
		String sid = f.s(1), cid = f.s(5), dst = f.s(20), cb = f.s(20), text, sn;
		if (type.equals("12")) {
			text = f.s(120, MS949); sn = f.s(12);
			f.skip(5 + 16 + 12 + 20 + 1);	// expire subid cidnum dummy "Y"
		} else {
			sn = f.s(12);
			f.skip(5 + 16 + 12 + 20 + 1 + 1);	// expire subid cidnum dummy maktype dcs
			text = f.s(f.i(3), UTF8);
		}
		if (ackDelay > 0) try { Thread.sleep(ackDelay); } catch (InterruptedException e) { }
		c.write(pkt("13", new B().f("100", 3).f(dst, 20).f(sn, 12).bytes()));
		String gk = nextKey(), result = isPhone(dst) ? "100" : FAIL_MSG;
		queueReport(c, "14", cid, dst, sn, gk, result, "SKT");
		log("SMS id=" + c.acct.id + " key=" + sn + " gk=" + gk + " dst=" + dst + " cb=" + cb + " result=" + result
				+ " type=" + type + " sid=" + sid + " subject=[] text=[" + esc(text) + "]");
	}

	static void mms(Conn c, F f) throws IOException {
		String sid = f.s(1), cid = f.s(5), key = f.s(12), subject = f.s(90, MS949), cb = f.s(20);
		f.skip(6);	// expire
		List<String> dsts = new ArrayList<>();
		if (key.startsWith("D")) {
			f.skip(1 + 1);	// "Y" "Y"
			for (int n = f.i(4), i = 0; i < n; i++) dsts.add(f.s(20));
		} else {
			f.skip(16 + 12 + 20 + 1 + 1 + 4);	// subid cidnum filler "Y" "Y" header_yn
			dsts.add(f.s(20));
		}
		StringBuilder text = new StringBuilder();
		List<String> files = new ArrayList<>();
		for (int n = f.i(2), i = 0; i < n; i++) {
			String ptype = f.s(2), name = f.s(50, MS949);
			byte[] data = f.raw(f.i(10));
			if (ptype.equals("11") || ptype.equals("12")) text.append(str(data, MS949));
			else files.add(save(key, name, Base64.getMimeDecoder().decode(data)));
		}
		c.write(pkt("21", new B().f("100", 3).f(key, 12).f("", 13).bytes()));
		for (String dst : dsts) {
			String gk = nextKey(), result = isPhone(dst) ? "100" : FAIL_MSG;
			queueReport(c, "22", cid, dst, key, gk, result, "SKT");
			log("MMS id=" + c.acct.id + " key=" + key + " gk=" + gk + " dst=" + dst + " cb=" + cb + " result=" + result
					+ " type=20 sid=" + sid + " subject=[" + esc(subject) + "] text=[" + esc(text.toString()) + "] files=" + files);
		}
	}

	static void kakao(Conn c, String type, F f) throws IOException {
		String mtype = f.s(1), cid = f.s(5), key = f.s(12), subject = f.s(90, MS949), cb = f.s(20);
		f.skip(6 + 16 + 12 + 20 + 1);	// expire subid cidnum reserved "Y"
		String tpl = f.s(30, MS949);
		f.skip(6 + 40 + 1 + 1);	// k_expiretime sender_key at_send_type ad_flag
		List<String> dsts = new ArrayList<>();
		for (int n = f.i(4), i = 0; i < n; i++) dsts.add(f.s(20));
		List<String> buttons = new ArrayList<>(), imgs = new ArrayList<>(), files = new ArrayList<>();
		if (type.equals("38")) {
			for (int n = f.i(2), i = 0; i < n; i++) {
				String btype = f.s(2), bname = f.s(56, MS949), l1 = f.s(f.i(4), MS949), l2 = f.s(f.i(4), MS949);
				buttons.add(btype + ":" + bname + ":" + l1 + ":" + l2);
			}
			for (int n = f.i(2), i = 0; i < n; i++) {
				String atype = f.s(2);
				imgs.add(atype + ":" + f.s(f.i(3), MS949));
			}
		}
		StringBuilder text = new StringBuilder(), json = new StringBuilder();
		for (int n = f.i(2), i = 0; i < n; i++) {
			String itype = f.s(2);
			byte[] data = f.raw(f.i(10));
			if (itype.equals("1")) text.append(str(data, MS949));
			else if (itype.equals("3")) json.append("{").append(str(data, MS949)).append("}");
			else files.add(save(key, "image" + i + (itype.equals("2") ? ".jpg" : ".bin"), data));
		}
		c.write(pkt("35", new B().f("100", 3).f(key, 12).f("", 13).bytes()));
		for (String dst : dsts) {
			String gk = nextKey(), result = kakaoUsers.contains(dst) ? "100" : FAIL_KAKAO;
			queueReport(c, "36", cid, dst, key, gk, result, "KAK");
			log("KAKAO id=" + c.acct.id + " key=" + key + " gk=" + gk + " dst=" + dst + " cb=" + cb + " result=" + result
					+ " type=" + type + " msgtype=" + mtype + " tpl=[" + esc(tpl) + "] subject=[" + esc(subject) + "] text=["
					+ esc(text.toString()) + "] json=[" + esc(json.toString()) + "] buttons=" + esc(buttons.toString())
					+ " img=" + esc(imgs.toString()) + " files=" + files);
		}
	}

	// ---- reports ----

	static void queueReport(Conn c, String type, String cid, String dst, String sn, String gk, String result, String telco) {
		Report r = new Report();
		r.sn = sn; r.gk = gk; r.dst = dst; r.result = result;
		r.due = System.currentTimeMillis() + reportDelay;
		r.packet = pkt(type, new B().f(result, type.equals("36") ? 4 : 3).f(cid, 5).f(dst, 20).f(sn, 12).f(gk, 8)
				.f(now("yyyyMMddHHmmss"), 14).f(telco, 4).bytes());
		synchronized (c.acct.pending) { c.acct.pending.put(sn + "|" + gk, r); }
	}

	/** Sends each account's due reports on its report connection, once per connection, until acked. */
	static void reporter() {
		while (true) {
			try { Thread.sleep(100); } catch (InterruptedException e) { return; }
			for (Account a : accounts.values()) {
				Conn c = a.rep;
				if (c == null || c.closed()) continue;
				List<Report> due = new ArrayList<>();
				long t = System.currentTimeMillis();
				synchronized (a.pending) {
					for (Report r : a.pending.values()) if (r.due <= t && r.sentOn != c) due.add(r);
				}
				for (Report r : due) {
					try {
						boolean again = r.sentOn != null;
						c.write(r.packet);
						r.sentOn = c;
						log("REPORT id=" + a.id + " key=" + r.sn + " gk=" + r.gk + " dst=" + r.dst + " result=" + r.result
								+ (again ? " resent" : ""));
					} catch (IOException e) {
						log("REPORT-ERROR id=" + a.id + " " + e);
						c.close();
						break;
					}
				}
			}
		}
	}

	static void reportAck(Conn c, String type, F f) {
		String result = f.s(3), sn = f.s(12), gk = f.s(8);
		Report r;
		synchronized (c.acct.pending) { r = c.acct.pending.remove(sn + "|" + gk); }
		log("REPORT-ACK id=" + c.acct.id + " type=" + type + " key=" + sn + " gk=" + gk + " result=" + result
				+ (r == null ? " (no such report)" : ""));
	}

	// ---- MO port: header type[4] + length[4] ----

	static void serveMo(Conn c) throws IOException {
		while (true) {
			F h = new F(c.read(8));
			String type = h.s(4);
			int len = h.i(4);
			F f = new F(c.read(len));
			switch (type) {
			case "0": {
				String id = f.s(16), pw = f.s(16);
				boolean ok = moId != null && moId.equals(id) && moPw.equals(pw);
				c.write(moPkt("1", new B().f(ok ? "0" : "1", 4).f("", 16).bytes()));	// 28 bytes, result at 8
				log("BIND port=mo id=" + id + " result=" + (ok ? "0" : "1"));
				if (!ok) return;
				c.moBound = true;
				synchronized (moWaiting) {
					for (Object[] m : moWaiting) deliverMo(c, (String) m[0], (byte[]) m[1]);
					moWaiting.clear();
					moClients.add(c);
				}
				break;
			}
			case "6":
				if (moOnLink != null) { String line = moOnLink; moOnLink = null; mo(line); }	// --mo-on-link, once
				c.write(moPkt("7", new byte[0]));
				break;
			case "9": case "11":
				if (!c.moBound) throw new IOException("MO ack before bind");
				String result = f.s(4), oa = f.s(32), da = f.s(32), sn = f.s(16);
				log("MO-ACK type=" + type + " sn=" + sn + " oa=" + oa + " da=" + da + " result=" + result);
				break;
			default: throw new IOException("unexpected MO packet type " + type);
			}
		}
	}

	static void deliverMo(Conn c, String sn, byte[] packet) {
		try { c.write(packet); } catch (IOException e) { log("MO-ERROR sn=" + sn + " " + e); c.close(); }
	}

	static void stdin() {
		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(System.in, DEF));
			for (String line; (line = in.readLine()) != null; ) {
				if (line.isBlank()) continue;
				try { mo(line); } catch (Exception e) { log("MO-ERROR " + e.getMessage() + " in [" + esc(line) + "]"); }
			}
		} catch (IOException e) {
			log("STDIN-ERROR " + e);
		}
	}

	static void mo(String line) throws IOException {
		String[] p = line.split("\\|", -1);
		String cmd = p[0].trim().toLowerCase(), sn = nextKey();
		byte[] packet;
		String desc;
		if (cmd.equals("sms") && p.length >= 4) {
			String text = line.substring(p[0].length() + p[1].length() + p[2].length() + 3);
			packet = moPkt("8", new B().f("0", 10).f(p[1], 32).f(p[2], 32).f(p[1], 32).f(text, 160, DEF).f(sn, 16)
					.f("SKT", 4).bytes());
			desc = "MO-SMS sn=" + sn + " oa=" + p[1] + " da=" + p[2] + " subject=[] text=[" + esc(text) + "] files=[]";
		} else if (cmd.equals("mms") && p.length >= 5) {
			List<String> names = new ArrayList<>();
			B parts = new B();
			int n = 0;
			String text = p.length > 4 ? p[4] : "";
			if (!text.isEmpty()) {
				byte[] t = text.getBytes(DEF);
				parts.f("11", 2).f("text.txt", 50).f("" + t.length, 10).add(t);
				n++;
			}
			for (int i = 5; i < p.length; i++) {
				if (p[i].isBlank()) continue;
				Path file = Paths.get(p[i].trim());
				String name = file.getFileName().toString();
				byte[] b64 = Base64.getEncoder().encode(Files.readAllBytes(file));
				parts.f(partType(name), 2).f(name, 50, DEF).f("" + b64.length, 10).add(b64);
				names.add(name);
				n++;
			}
			byte[] body = new B().f("0", 1).f(p[1], 32).f(p[2], 32).f(p[1], 32).f(sn, 16).f(p[3], 90, DEF).f("SKT", 4)
					.f("" + n, 2).add(parts.bytes()).bytes();
			packet = moPkt("10", body);
			desc = "MO-MMS sn=" + sn + " oa=" + p[1] + " da=" + p[2] + " subject=[" + esc(p[3]) + "] text=[" + esc(text)
					+ "] files=" + names;
		} else {
			throw new IOException("expected sms|oa|da|text or mms|oa|da|subject|text[|file...]");
		}
		int sent = 0;
		synchronized (moWaiting) {
			for (Conn c : moClients) if (!c.closed()) { deliverMo(c, sn, packet); sent++; }
			if (sent == 0) moWaiting.add(new Object[] { sn, packet });
		}
		log(desc + " clients=" + sent + (sent == 0 ? " (waiting for an MO bind)" : ""));
	}

	static String partType(String name) {
		String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
		switch (ext) {
		case "sis": return "22";
		case "bmp": return "23";
		case "mmf": return "31";
		case "k3g": return "41";
		case "skvm": return "42";
		default: return "21";
		}
	}
}
