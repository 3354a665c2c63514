// Stand-in for the conference web API, for local runs and tests; not the real service.
// A small HTTP server on 127.0.0.1 that serves the conference kept in stubs/api/stub/data/
// and holds logins, agendas, votes and feedback in memory.
package stub;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import javax.imageio.ImageIO;

public class ConferenceApiServer {

    public static final int DEFAULT_PORT = 8765;
    static final String ASSOC_ID = "1", CONF_ID = "1", API_KEY = "stub-key";
    static final List<String> AFF_FIELDS = Arrays.asList("jtitle", "company", "email", "biography", "desig",
            "twitter", "facebook", "linkedin", "instagram", "city", "state", "country");
    // Calls the app makes without conf_id, or without api_key.
    static final Set<String> NO_CONF_ID = new HashSet<>(Arrays.asList("conf_profile_picture", "conf_affiliate_reset"));
    static final Set<String> NO_API_KEY = new HashSet<>(Arrays.asList("conf_map_url", "conf_sponsor_url", "conf_affiliate_reset"));
    static final Set<String> POST_ONLY = new HashSet<>(Arrays.asList("conf_affiliate_login", "conf_poster_voting",
            "conf_feedback", "conf_affiliate_reset"));

    private final HttpServer server;
    private final File dataDir;
    private final String base;
    private final JsonObject conf;
    private final JsonArray sessions, abstracts, affiliates;
    private final LocalDate firstDay;
    private final Map<String, String> passwords = new HashMap<>();   // email (lower case) -> password
    private final Map<Integer, JsonObject> agendas = new HashMap<>(); // aff_id -> {fav_ssn, fav_sub, own_ssn}
    private final Map<String, Integer> votes = new HashMap<>();       // poster number -> votes
    final List<Map<String, String>> feedback = new ArrayList<>();
    private final Map<String, String> files = new HashMap<>();        // file name -> what it shows

    public static ConferenceApiServer start(int port) throws IOException {
        return start(port, new File(System.getProperty("stub.data", "stubs/api/stub/data")));
    }

    public static ConferenceApiServer start(int port, File dataDir) throws IOException {
        return new ConferenceApiServer(port, dataDir);
    }

    /** Runs until the process is stopped: [port] [data dir]. */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        ConferenceApiServer s = args.length > 1 ? start(port, new File(args[1])) : start(port);
        System.out.println("Conference API stand-in at " + s.base + " (data: " + s.dataDir + ")");
    }

    private ConferenceApiServer(int port, File dataDir) throws IOException {
        this.dataDir = dataDir;
        conf = read("conference.json").getAsJsonObject();
        sessions = read("sessions.json").getAsJsonArray();
        abstracts = read("abstracts.json").getAsJsonArray();
        affiliates = read("affiliates.json").getAsJsonArray();
        String start = conf.get("start_date").getAsString();
        firstDay = start.equals("today") ? LocalDate.now() : LocalDate.parse(start, DateTimeFormatter.ofPattern("MM/dd/yyyy"));
        for (JsonElement e : affiliates) {
            JsonObject a = e.getAsJsonObject();
            if (a.has("pass")) passwords.put(a.get("email").getAsString().toLowerCase(), a.get("pass").getAsString());
        }
        for (JsonElement e : conf.getAsJsonArray("splash_pages")) files.put(str(e, "img"), "splash page");
        for (JsonElement e : conf.getAsJsonArray("documents")) files.put(str(e, "file"), str(e, "fname"));
        for (JsonElement e : abstracts) {
            if (e.getAsJsonObject().get("eposter").getAsBoolean()) {
                files.put(eposterFile(e), "E-poster " + str(e, "abstract_id") + ": " + str(e, "title"));
            }
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        server.createContext("/", this::handle);
        server.start();
    }

    public String url() {
        return base;
    }

    public void stop() {
        server.stop(0);
    }

    private JsonElement read(String name) throws IOException {
        try (Reader r = new InputStreamReader(new java.io.FileInputStream(new File(dataDir, name)), StandardCharsets.UTF_8)) {
            return new JsonParser().parse(r); // lenient, so the files may start with // comments
        }
    }

    /** The data version, read from version.txt on every call so that editing the file raises it. */
    private int version() throws IOException {
        int v = 0;
        for (String line : Files.readAllLines(new File(dataDir, "version.txt").toPath())) {
            if (!line.trim().isEmpty() && !line.startsWith("#")) v = Integer.parseInt(line.trim());
        }
        return v;
    }

    /** One request: the path, and the parameters from the query string and a form or JSON body. */
    private static class Call {
        String path, method;
        Map<String, List<String>> params = new HashMap<>();
        JsonObject body;

        String get(String name) {
            List<String> v = params.get(name);
            return v == null ? null : v.get(0);
        }

        void add(String name, String value) {
            params.computeIfAbsent(name, k -> new ArrayList<>()).add(value);
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            Call c = new Call();
            c.method = ex.getRequestMethod();
            // A trailing .php is accepted too, so a path the app takes for a PDF can be used.
            c.path = ex.getRequestURI().getPath().substring(1).replaceFirst("\\.php$", "");
            addForm(c, ex.getRequestURI().getRawQuery());
            byte[] raw = readAll(ex.getRequestBody());
            String body = new String(raw, StandardCharsets.UTF_8).trim();
            String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            if (type.contains("json") || body.startsWith("{")) {
                c.body = new JsonParser().parse(body).getAsJsonObject();
                for (Map.Entry<String, JsonElement> e : c.body.entrySet()) {
                    if (e.getValue().isJsonPrimitive()) c.add(e.getKey(), e.getValue().getAsString());
                }
            } else {
                addForm(c, body);
            }
            if (c.path.startsWith("files/")) {
                file(ex, c.path.substring(6));
                return;
            }
            String refused = refuse(c);
            if (refused != null) {
                json(ex, 401, error(refused));
            } else if (POST_ONLY.contains(c.path) && !c.method.equals("POST")) {
                json(ex, 405, error("Use POST"));
            } else {
                answer(ex, c);
            }
        } catch (RuntimeException e) {
            json(ex, 400, error("Bad request: " + e));
        } finally {
            ex.close();
        }
    }

    private static void addForm(Call c, String form) throws IOException {
        if (form == null || form.isEmpty()) return;
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            c.add(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
        }
    }

    /** Checks the association, conference and api key of a call; returns why it is refused, or null. */
    private static String refuse(Call c) {
        String[][] keys = {{"assoc_id", ASSOC_ID}, {"conf_id", CONF_ID}, {"api_key", API_KEY}};
        for (String[] k : keys) {
            String v = c.get(k[0]);
            boolean needed = !(k[0].equals("conf_id") && NO_CONF_ID.contains(c.path))
                    && !(k[0].equals("api_key") && NO_API_KEY.contains(c.path));
            if (v == null ? needed : !v.equals(k[1])) return "Missing or wrong " + k[0];
        }
        return null;
    }

    private void answer(HttpExchange ex, Call c) throws IOException {
        switch (c.path) {
            case "conf_data_version": {
                JsonObject o = new JsonObject();
                o.addProperty("version", version());
                json(ex, 200, o);
                break;
            }
            case "conf_info": json(ex, 200, info()); break;
            case "conf_sessions": json(ex, 200, sessions()); break;
            case "conf_abstracts": json(ex, 200, abstracts()); break;
            case "conf_abstract_speakers": json(ex, 200, participants()); break;
            case "conf_speakers": json(ex, 200, people(speakerIds(), c.get("additional_aff_fields"))); break;
            case "conf_attendees_list": json(ex, 200, people(flagged("attendee"), c.get("additional_aff_fields"))); break;
            case "conf_travel_awardees": json(ex, 200, people(flagged("travel_award"), String.join(",", AFF_FIELDS))); break;
            case "conf_affiliate_login": login(ex, c); break;
            case "conf_affiliate_reset": reset(ex, c); break;
            case "conf_my_agenda": agenda(ex, c); break;
            case "conf_documents": json(ex, 200, documents()); break;
            case "conf_presentation_materials": json(ex, 200, materials(c)); break;
            case "conf_abstract_eposter": eposter(ex, c); break;
            case "conf_submission_pdf": submissionPdf(ex, c); break;
            case "conf_map_url": send(ex, 200, "application/pdf", pdf(str(conf, "map_pdf"))); break;
            case "conf_sponsor_url": send(ex, 200, "application/pdf", pdf(str(conf, "sponsor_pdf"))); break;
            case "conf_profile_picture": {
                String id = c.get("aff_id");
                if (id != null && affiliate(Integer.parseInt(id)) != null) send(ex, 200, "image/png", png("profile-" + id));
                else json(ex, 404, error("No such affiliate"));
                break;
            }
            case "conf_notifications": json(ex, 200, notifications()); break;
            case "conf_splash_pages": json(ex, 200, splashPages()); break;
            case "conf_poster_voting": vote(ex, c); break;
            case "conf_feedback": feedback(ex, c); break;
            default: json(ex, 404, error("Unknown endpoint " + c.path));
        }
    }

    private JsonObject info() throws IOException {
        int lastDay = 1;
        for (JsonElement s : sessions) lastDay = Math.max(lastDay, s.getAsJsonObject().get("day").getAsInt());
        JsonObject o = new JsonObject();
        o.addProperty("conf_id", Integer.parseInt(CONF_ID));
        o.addProperty("name", str(conf, "name"));
        o.addProperty("start_date", date(1));
        o.addProperty("end_date", date(lastDay));
        o.addProperty("data_version", version());
        o.add("floor_plan_pdf", conf.get("floor_plan_pdf"));
        o.add("sub_type_colors", conf.get("sub_type_colors"));
        return o;
    }

    private JsonArray sessions() {
        JsonArray out = new JsonArray();
        for (JsonElement e : sessions) {
            JsonObject s = e.getAsJsonObject().deepCopy();
            s.addProperty("date", date(s.remove("day").getAsInt()));
            boolean included = false;
            for (JsonElement a : abstracts) included |= a.getAsJsonObject().get("ssn_id").equals(s.get("ssn_id"));
            s.addProperty("sub_included", included);
            out.add(s);
        }
        return out;
    }

    private JsonArray abstracts() {
        JsonArray out = new JsonArray();
        for (JsonElement e : abstracts) {
            JsonObject a = e.getAsJsonObject().deepCopy(), s = session(a.get("ssn_id").getAsInt());
            a.remove("participants");
            a.remove("eposter");
            a.add("room", s.get("room"));
            a.addProperty("date", date(s.get("day").getAsInt()));
            out.add(a);
        }
        return out;
    }

    private JsonArray participants() {
        JsonArray out = new JsonArray();
        for (JsonElement e : abstracts) {
            JsonObject a = e.getAsJsonObject();
            int seq = 0;
            for (JsonElement pe : a.getAsJsonArray("participants")) {
                JsonObject p = pe.getAsJsonObject().deepCopy();
                p.add("abstract_id", a.get("abstract_id"));
                p.addProperty("seq", ++seq);
                p.addProperty("s_title", str(p, "s_stat").equals("SUB") ? str(a, "title") : "");
                p.add("keywords", a.get("keywords"));
                if (!p.has("co_authors")) p.addProperty("co_authors", "");
                if (!p.has("start_time")) p.addProperty("start_time", 0.0);
                if (!p.has("end_time")) p.addProperty("end_time", 0.0);
                out.add(p);
            }
        }
        return out;
    }

    /** Speakers are the people who take part in an abstract. */
    private Set<Integer> speakerIds() {
        Set<Integer> ids = new HashSet<>();
        for (JsonElement a : abstracts) {
            for (JsonElement p : a.getAsJsonObject().getAsJsonArray("participants")) ids.add(p.getAsJsonObject().get("aff_id").getAsInt());
        }
        return ids;
    }

    private Set<Integer> flagged(String flag) {
        Set<Integer> ids = new HashSet<>();
        for (JsonElement e : affiliates) {
            JsonObject a = e.getAsJsonObject();
            if (a.has(flag) && a.get(flag).getAsBoolean()) ids.add(a.get("aff_id").getAsInt());
        }
        return ids;
    }

    /** The people with these ids: id, names, committee, new member, plus the extra fields asked for. */
    private JsonArray people(Set<Integer> ids, String extraFields) {
        List<String> fields = new ArrayList<>(Arrays.asList("fname", "lname", "comm_member"));
        for (String f : (extraFields == null ? "" : extraFields).split(",")) {
            if (AFF_FIELDS.contains(f.trim())) fields.add(f.trim());
        }
        JsonArray out = new JsonArray();
        for (JsonElement e : affiliates) {
            JsonObject a = e.getAsJsonObject(), o = new JsonObject();
            if (!ids.contains(a.get("aff_id").getAsInt())) continue;
            o.add("aff_id", a.get("aff_id"));
            for (String f : fields) o.addProperty(f, str(a, f));
            o.addProperty("new_member", a.has("new_member") && a.get("new_member").getAsBoolean());
            out.add(o);
        }
        return out;
    }

    private void login(HttpExchange ex, Call c) throws IOException {
        String email = String.valueOf(c.get("email")).toLowerCase(), pass = passwords.get(email);
        if (pass == null || !pass.equals(c.get("pass"))) {
            json(ex, 401, error("Invalid email or password"));
            return;
        }
        for (JsonElement e : affiliates) {
            JsonObject a = e.getAsJsonObject();
            if (str(a, "email").equalsIgnoreCase(email)) {
                JsonObject o = new JsonObject();
                o.add("fname", a.get("fname"));
                o.add("lname", a.get("lname"));
                o.add("aff_id", a.get("aff_id"));
                json(ex, 200, o);
                return;
            }
        }
    }

    /** Reset with an email alone; change with email, old_pass and new_pass. */
    private void reset(HttpExchange ex, Call c) throws IOException {
        String email = String.valueOf(c.get("email")).toLowerCase(), oldPass = c.get("old_pass"), newPass = c.get("new_pass");
        if (!passwords.containsKey(email)) {
            json(ex, 404, error("No account with this email"));
        } else if (oldPass == null) {
            json(ex, 200, success("A password reset link has been sent to " + email));
        } else if (!oldPass.equals(passwords.get(email))) {
            json(ex, 401, error("The old password is wrong"));
        } else if (newPass == null || newPass.length() < 4) {
            json(ex, 400, error("The new password must have at least 4 characters"));
        } else {
            passwords.put(email, newPass);
            json(ex, 200, success("Your password has been changed"));
        }
    }

    /** GET gives the user's agenda back; POST stores the JSON body's fav_ssn, fav_sub and own_ssn. */
    private void agenda(HttpExchange ex, Call c) throws IOException {
        String id = c.get("aff_id");
        JsonObject user = id == null ? null : affiliate(Integer.parseInt(id));
        if (user == null || !user.has("pass")) {
            json(ex, 401, error("Log in to keep an agenda"));
            return;
        }
        int affId = user.get("aff_id").getAsInt();
        if (c.method.equals("POST")) {
            JsonObject saved = new JsonObject();
            for (String k : new String[]{"fav_ssn", "fav_sub", "own_ssn"}) {
                JsonElement v = c.body == null ? null : c.body.get(k);
                if (v == null || !v.isJsonArray()) {
                    json(ex, 400, error(k + " must be a list"));
                    return;
                }
                saved.add(k, v);
            }
            agendas.put(affId, saved);
            json(ex, 200, success("Agenda saved"));
        } else {
            JsonObject saved = agendas.get(affId);
            if (saved == null) {
                saved = new JsonObject();
                for (String k : new String[]{"fav_ssn", "fav_sub", "own_ssn"}) saved.add(k, new JsonArray());
            }
            json(ex, 200, saved);
        }
    }

    private JsonArray documents() {
        JsonArray out = new JsonArray();
        for (JsonElement e : conf.getAsJsonArray("documents")) {
            JsonObject d = new JsonObject();
            d.addProperty("fname", str(e, "fname"));
            d.addProperty("url", base + "files/" + str(e, "file"));
            d.add("in_app", e.getAsJsonObject().get("in_app"));
            out.add(d);
        }
        return out;
    }

    /** E-posters of the abstracts whose sub_type is among the sub_type[] values (all when none). */
    private JsonArray materials(Call c) {
        List<String> subTypes = c.params.get("sub_type[]");
        boolean withTitle = String.valueOf(c.get("additional_fields")).contains("s_title");
        JsonArray out = new JsonArray();
        for (JsonElement e : abstracts) {
            JsonObject a = e.getAsJsonObject();
            if (!a.get("eposter").getAsBoolean() || subTypes != null && !subTypes.contains(str(a, "sub_type"))) continue;
            JsonObject author = affiliate(presenter(a).get("aff_id").getAsInt()), m = new JsonObject();
            if (withTitle) m.add("s_title", a.get("title"));
            m.add("fname", author.get("fname"));
            m.add("lname", author.get("lname"));
            m.addProperty("url", base + "files/" + eposterFile(a));
            m.addProperty("in_app", false);
            m.add("abstract_id", a.get("abstract_id"));
            out.add(m);
        }
        return out;
    }

    private void eposter(HttpExchange ex, Call c) throws IOException {
        JsonObject a = abstractById(c.get("abstract_id"));
        if (a == null) {
            json(ex, 404, error("No such abstract"));
            return;
        }
        JsonObject o = new JsonObject();
        o.addProperty("url", a.get("eposter").getAsBoolean() ? base + "files/" + eposterFile(a) : "");
        json(ex, 200, o);
    }

    /** The abstract as a PDF, for one participant (ruid) when given. */
    private void submissionPdf(HttpExchange ex, Call c) throws IOException {
        JsonObject a = abstractById(c.get("abstract_id")), who = null;
        if (a != null) {
            for (JsonElement p : a.getAsJsonArray("participants")) {
                if (c.get("ruid") == null ? who == null : str(p, "role_uid").equals(c.get("ruid"))) who = p.getAsJsonObject();
            }
        }
        if (who == null) {
            json(ex, 404, error("No such abstract"));
            return;
        }
        JsonObject person = affiliate(who.get("aff_id").getAsInt());
        send(ex, 200, "application/pdf", pdf("Abstract " + str(a, "abstract_id") + ": " + str(a, "title") + " - "
                + str(person, "fname") + " " + str(person, "lname") + " (" + str(who, "role") + ")"));
    }

    private JsonArray notifications() {
        JsonArray out = new JsonArray();
        for (JsonElement e : conf.getAsJsonArray("notifications")) {
            JsonObject n = new JsonObject();
            n.addProperty("msg", str(e, "msg"));
            n.addProperty("date", date(e.getAsJsonObject().get("day").getAsInt()));
            n.add("time", e.getAsJsonObject().get("time"));
            out.add(n);
        }
        return out;
    }

    private JsonArray splashPages() {
        JsonArray out = new JsonArray();
        for (JsonElement e : conf.getAsJsonArray("splash_pages")) {
            JsonObject p = new JsonObject();
            p.addProperty("img", base + "files/" + str(e, "img"));
            p.add("duration", e.getAsJsonObject().get("duration"));
            out.add(p);
        }
        return out;
    }

    /** One vote per poster number; the same number again is refused with a plain 400 message. */
    private void vote(HttpExchange ex, Call c) throws IOException {
        String num = c.get("poster_num") == null ? "" : c.get("poster_num").trim().toUpperCase();
        boolean known = false;
        for (JsonElement a : abstracts) known |= !num.isEmpty() && str(a, "poster_seq").equalsIgnoreCase(num);
        if (num.isEmpty()) {
            text(ex, 400, "Enter a poster number");
        } else if (!known) {
            text(ex, 400, "There is no poster number " + num);
        } else if (votes.containsKey(num)) {
            text(ex, 400, "You have already voted for this poster");
        } else {
            votes.put(num, 1);
            json(ex, 200, success("Vote recorded"));
        }
    }

    private void feedback(HttpExchange ex, Call c) throws IOException {
        if (c.get("feedback") == null || c.get("feedback").trim().isEmpty()) {
            text(ex, 400, "Feedback is empty");
            return;
        }
        Map<String, String> f = new HashMap<>();
        for (String k : new String[]{"feedback", "os", "os_version", "device", "app_version"}) f.put(k, c.get(k));
        feedback.add(f);
        json(ex, 200, success("Thank you for your feedback"));
    }

    /** Files the data names (splash images, documents, e-posters): a PNG or a PDF made here. */
    private void file(HttpExchange ex, String name) throws IOException {
        if (!files.containsKey(name)) {
            json(ex, 404, error("No such file"));
        } else if (name.endsWith(".png")) {
            send(ex, 200, "image/png", png(name));
        } else {
            send(ex, 200, "application/pdf", pdf(files.get(name)));
        }
    }

    private String date(int day) {
        return firstDay.plusDays(day - 1).format(DateTimeFormatter.ofPattern("MM/dd/yyyy"));
    }

    private JsonObject session(int id) {
        for (JsonElement s : sessions) if (s.getAsJsonObject().get("ssn_id").getAsInt() == id) return s.getAsJsonObject();
        throw new IllegalStateException("abstracts.json names unknown session " + id);
    }

    private JsonObject affiliate(int id) {
        for (JsonElement a : affiliates) if (a.getAsJsonObject().get("aff_id").getAsInt() == id) return a.getAsJsonObject();
        return null;
    }

    private JsonObject abstractById(String id) {
        for (JsonElement a : abstracts) if (str(a, "abstract_id").equals(id)) return a.getAsJsonObject();
        return null;
    }

    private static JsonObject presenter(JsonObject a) {
        for (JsonElement p : a.getAsJsonArray("participants")) if (str(p, "s_stat").equals("SUB")) return p.getAsJsonObject();
        return a.getAsJsonArray("participants").get(0).getAsJsonObject();
    }

    private static String eposterFile(JsonElement a) {
        return "eposter-" + str(a, "abstract_id") + ".pdf";
    }

    private static String str(JsonElement o, String key) {
        JsonElement v = o.getAsJsonObject().get(key);
        return v == null || v.isJsonNull() ? "" : v.getAsString();
    }

    private static JsonObject error(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("err_msg", message);
        return o;
    }

    private static JsonObject success(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("success", 1);
        o.addProperty("msg", message);
        return o;
    }

    private static void json(HttpExchange ex, int status, JsonElement body) throws IOException {
        send(ex, status, "application/json; charset=utf-8", new Gson().toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    private static void text(HttpExchange ex, int status, String body) throws IOException {
        send(ex, status, "text/plain; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        ex.getResponseBody().write(body);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    /** A one-page PDF that shows the given line of text. */
    static byte[] pdf(String text) {
        String line = text.replaceAll("[^ -~]", "?").replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)");
        String content = "BT /F1 14 Tf 40 750 Td (" + line + ") Tj ET";
        String[] objects = {
                "<< /Type /Catalog /Pages 2 0 R >>",
                "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
                "<< /Length " + content.length() + " >>\nstream\n" + content + "\nendstream",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"};
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        List<Integer> offsets = new ArrayList<>();
        for (int i = 0; i < objects.length; i++) {
            offsets.add(pdf.length());
            pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int xref = pdf.length();
        pdf.append("xref\n0 ").append(objects.length + 1).append("\n0000000000 65535 f \n");
        for (int o : offsets) pdf.append(String.format("%010d 00000 n \n", o));
        pdf.append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
        return pdf.toString().getBytes(StandardCharsets.US_ASCII);
    }

    /** A 64x64 PNG of one solid colour, picked from the name so different images look different. */
    static byte[] png(String name) throws IOException {
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB((name.hashCode() & 0xFFFF) / 65536f, 0.6f, 0.75f);
        for (int x = 0; x < 64; x++) for (int y = 0; y < 64; y++) image.setRGB(x, y, rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
