// Stand-in for the shop's ERP server, the one that SynchronizacjaDialog and SynchronizacjaPartialDialog
// talk to over TCP (the line protocol of sec_sync_tcp). It is not that server: it keeps the shop's tables
// as tab-separated files <name>.tsv in a data folder (column 0 the row marker "Z", then the app's table
// columns, the row's id first), lets in the device ids listed in urzadzenia.tsv, sends a whole table on GET_<NAME>,
// and on SEND stores what the device sent, gives new rows the server's ids and answers them on GET_<X>ID.
// Start: java stubs/erpserver/ErpServer.java <port> <data folder>   (127.0.0.1 only; port 0 = a free one)

import java.io.*;
import java.math.BigDecimal;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.*;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.*;
import org.xml.sax.InputSource;

public class ErpServer {
	static Path dir;
	// row element the app sends ("<send name>/<element>" first) -> server table, its id column, remap name
	static final Map<String, String[]> ROWS = new HashMap<>();
	static {
		for (String r : new String[] {"kh kh idkh khid", "ad ad idad adid", "zo zo idzo zoid", "zp zp idzp",
				"dk/zo dk idzo dkid", "dk/zp dp idzp", "pn pn idpn pnid", "rl rl idrl rlid", "mg mg idmg",
				"mz mz idmz", "dw pw idpw", "zd zd zadanieid zdid", "op op opisid opid"}) {
			String[] s = r.split(" ");
			ROWS.put(s[0], Arrays.copyOfRange(s, 1, s.length));
		}
	}
	// lines that carry the device's own ids: they get new ids and replace the document's earlier lines
	static final Set<String> LINES = Set.of("zp", "dp", "pw");
	// documents the server takes get the status "odebrane"
	static final Set<String> TAKEN = Set.of("zo", "dk", "mg");
	// "<device>/<remap>" -> rows "<device's _ID>\t<server id>" waiting for GET_<REMAP>
	static final Map<String, StringBuilder> remaps = new HashMap<>();
	static Map<String, Table> open;

	public static void main(String[] args) throws IOException {
		dir = Paths.get(args[1]);
		ServerSocket server = new ServerSocket(Integer.parseInt(args[0]), 50, InetAddress.getLoopbackAddress());
		System.out.println("ErpServer 127.0.0.1:" + server.getLocalPort() + " " + dir);
		while (true) {
			Socket socket = server.accept();
			new Thread(() -> serve(socket)).start();
		}
	}

	static void serve(Socket socket) {
		try (socket) {
			socket.setSoTimeout(60000);
			BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
			Writer out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
			if (!"DEV_ID".equals(in.readLine())) return;
			String dev = in.readLine();
			if (new Table("urzadzenia").find("devid", dev) == null) {
				send(out, "AUTH_FAIL_1");
				return;
			}
			send(out, "AUTH_OK_(" + dev + ")");
			String command = in.readLine();
			in.readLine(); // the device's last timestamp: every answer holds the whole table
			if (command.startsWith("GET_")) {
				String csv = get(dev, command.substring(4).toLowerCase());
				send(out, csv == null ? "BRAK_TABELI" : "SEND\r\n" + now() + "\r\n" + csv.length() + "\r\n" + csv + "SEND_END");
			} else if (command.equals("SEND")) {
				String name = in.readLine(), answer = "GET_OK", line;
				StringBuilder xml = new StringBuilder();
				while (!(line = in.readLine()).endsWith("SEND_END")) xml.append(line).append('\n');
				try {
					receive(dev, name, xml.append(line, 0, line.length() - 8).toString());
				} catch (Exception e) {
					e.printStackTrace();
					answer = "BLAD_ZAPISU";
				}
				if (Set.of("zo", "pn", "dk").contains(name)) send(out, now());
				send(out, answer);
			}
			for (String line; (line = in.readLine()) != null && !line.equals("<EOF>"); ) ;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	static void send(Writer out, String text) throws IOException {
		out.write(text + "\r\n");
		out.flush();
	}

	static String now() {
		return new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
	}

	static synchronized String get(String dev, String name) throws IOException {
		for (String[] r : ROWS.values())
			if (r.length > 2 && r[2].equals(name)) {
				StringBuilder rows = remaps.remove(dev + "/" + name);
				return "_ID\t" + r[1] + "\n" + (rows == null ? "" : rows);
			}
		return name.matches("[a-z_]+") && Files.exists(dir.resolve(name + ".tsv")) ? new Table(name).text() : null;
	}

	static synchronized void receive(String dev, String name, String xml) throws Exception {
		Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new InputSource(new StringReader(xml))).getDocumentElement();
		open = new HashMap<>();
		for (Element e : children(root))
			if (name.equals("delzd")) {
				table("zd").delete("zadanieid", e.getTextContent());
				table("op").delete("idzd", e.getTextContent());
			} else store(dev, name, e, new HashMap<>());
		for (Table t : open.values()) t.save();
	}

	// stores one row the device sent, then the rows listed in it; ids holds the ids of the rows it belongs to
	static void store(String dev, String send, Element e, Map<String, String> ids) throws IOException {
		String[] r = ROWS.getOrDefault(send + "/" + e.getTagName(), ROWS.get(e.getTagName()));
		Table t = table(r[0]);
		Map<String, String> v = new HashMap<>();
		for (Element c : children(e)) if (!c.getTagName().startsWith("list_")) v.put(c.getTagName(), c.getTextContent());
		String id = v.getOrDefault(r[1], "");
		if (LINES.contains(r[0]) || !id.matches("[1-9]\\d*")) id = t.nextId(r[1]); // the device's new rows have ids < 0
		v.putAll(ids);
		v.put("_STATUS", TAKEN.contains(r[0]) ? "60" : "0");
		for (String c : new String[] {"poczatek", "koniec"}) if (v.containsKey(c)) v.put(c, v.get(c).replace('T', ' '));
		put(t, r[1], id, v);
		if (r.length > 2 && v.containsKey("_ID"))
			remaps.computeIfAbsent(dev + "/" + r[2], k -> new StringBuilder()).append(v.get("_ID") + "\t" + id + "\n");
		if (t.name.equals("dk")) receivable(v, id);
		if (t.name.equals("rl")) settle(v);
		Map<String, String> sub = new HashMap<>(ids);
		sub.put(r[0].equals("zd") ? "idzd" : r[1], id);
		Set<String> replaced = new HashSet<>();
		for (Element list : children(e))
			if (list.getTagName().startsWith("list_"))
				for (Element row : children(list)) {
					String lines = ROWS.getOrDefault(send + "/" + row.getTagName(), ROWS.get(row.getTagName()))[0];
					if (LINES.contains(lines) && replaced.add(lines)) table(lines).delete(r[1], id);
					store(dev, send, row, sub);
				}
	}

	static void put(Table t, String idColumn, String id, Map<String, String> v) {
		String[] row = t.find(idColumn, id);
		if (row == null) {
			t.rows.add(row = new String[t.cols.length]);
			Arrays.fill(row, "");
			row[0] = "Z";
		}
		for (int i = 0; i < row.length; i++)
			if (v.containsKey(t.cols[i])) row[i] = v.get(t.cols[i]).replace('\t', ' ').replace('\r', 'Õ').replace('\n', 'Ò');
		row[t.col(idColumn)] = id;
	}

	// a sales document the server takes becomes an open receivable (typ 0) of its buyer, due after the payment form's days
	static void receivable(Map<String, String> dk, String id) throws IOException {
		Table pn = table("pn"), fplat = table("fplat");
		String[] old = pn.find("iddk", id), form = fplat.find("idxt", dk.get("formaplatn"));
		String kwota = amount(dk.get("netto")).add(amount(dk.get("vat"))).toPlainString(), data = dk.getOrDefault("data", "");
		String kod = dk.getOrDefault("kod", "");
		String datasp = dk.getOrDefault("datasp", "").length() >= 10 ? dk.get("datasp").substring(0, 10) : LocalDate.now().toString();
		String termin = LocalDate.parse(datasp).plusDays(form == null ? 0 : Long.parseLong(form[fplat.col("dni")])).toString();
		Map<String, String> v = new HashMap<>(Map.of("typ", "0", "rejestrkod", "Kasa", "kod", kod,
				"typdk", dk.getOrDefault("typ_dk", ""), "data", data, "termin", termin, "iddk", id, "dkkod", kod, "khid", dk.getOrDefault("khid", "")));
		v.putAll(Map.of("kwota", kwota, "wartosc", kwota, "kwotarozl", "0", "wyplata", "0", "ok", "0", "status", "4",
				"opis", "Nr dok. " + kod + "; z dnia " + data + ";", "seria", dk.getOrDefault("seria", ""),
				"numerWSerii", dk.getOrDefault("numerWSerii", ""), "datarozl", data));
		put(pn, "idpn", old != null ? old[pn.col("idpn")] : pn.nextId("idpn"), v);
	}

	// a payment's line settles the receivable it names: the open amount goes down by the line's amount
	static void settle(Map<String, String> rl) throws IOException {
		Table pn = table("pn");
		String[] doc = pn.find("idpn", rl.get("idpndk"));
		if (doc == null) return;
		int left = pn.col("wartosc"), settled = pn.col("kwotarozl");
		doc[left] = amount(doc[left]).subtract(amount(rl.get("kwota"))).toPlainString();
		doc[settled] = amount(doc[settled]).add(amount(rl.get("kwota"))).toPlainString();
	}

	static BigDecimal amount(String s) {
		return s == null || s.isEmpty() ? BigDecimal.ZERO : new BigDecimal(s);
	}

	static Table table(String name) throws IOException {
		if (!open.containsKey(name)) open.put(name, new Table(name));
		return open.get(name);
	}

	static List<Element> children(Element e) {
		List<Element> list = new ArrayList<>();
		for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) if (n instanceof Element) list.add((Element) n);
		return list;
	}

	// one tab-separated file of the data folder: a header line of column names, then the rows
	static class Table {
		final String name;
		final String[] cols;
		final List<String[]> rows = new ArrayList<>();

		Table(String name) throws IOException {
			this.name = name;
			List<String> lines = Files.readAllLines(dir.resolve(name + ".tsv"));
			cols = lines.get(0).split("\t");
			for (String line : lines.subList(1, lines.size())) {
				String[] row = Arrays.copyOf(line.split("\t", -1), cols.length);
				Arrays.setAll(row, i -> row[i] == null ? "" : row[i]);
				if (!line.isEmpty()) rows.add(row);
			}
		}

		int col(String c) {
			return Arrays.asList(cols).indexOf(c);
		}

		String[] find(String c, String v) {
			for (String[] row : rows) if (col(c) >= 0 && row[col(c)].equals(v)) return row;
			return null;
		}

		String nextId(String c) {
			long max = 0;
			for (String[] row : rows) if (row[col(c)].matches("\\d+")) max = Math.max(max, Long.parseLong(row[col(c)]));
			return Long.toString(max + 1);
		}

		void delete(String c, String v) {
			if (col(c) >= 0) rows.removeIf(row -> row[col(c)].equals(v));
		}

		String text() {
			StringBuilder b = new StringBuilder(String.join("\t", cols)).append('\n');
			for (String[] row : rows) b.append(String.join("\t", row)).append('\n');
			return b.toString();
		}

		void save() throws IOException {
			Files.writeString(dir.resolve(name + ".tsv"), text());
		}
	}
}
