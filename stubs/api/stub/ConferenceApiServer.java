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
import java.io.FileInputStream;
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
    static final String[] AGENDA = {"fav_ssn", "fav_sub", "own_ssn"};
    // The calls the app makes without conf_id, or without api_key, and those it posts.
    static final Set<String> NO_CONF_ID = set("conf_profile_picture", "conf_affiliate_reset");
    static final Set<String> NO_API_KEY = set("conf_map_url", "conf_sponsor_url", "conf_affiliate_reset");
    static final Set<String> POST_ONLY = set("conf_affiliate_login", "conf_poster_voting", "conf_feedback", "conf_affiliate_reset");
    static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("MM/dd/yyyy");

    private final HttpServer server;
    private final File dataDir;
    private final String base;
    private final JsonObject conf;
    private final JsonArray sessions, abstracts, affiliates;
    private final LocalDate firstDay;
    private final Map<String, String> passwords = new HashMap<>();   // email (lower case) -> password
    private final Map<Integer, JsonObject> agendas = new HashMap<>(); // aff_id -> {fav_ssn, fav_sub, own_ssn}
    /**
     * A single set serves every caller, so once anyone votes for a poster number, every later vote
     * for that number is refused, whoever sends it.
     */
    private final Set<String> votedPosters = new HashSet<>();
    public final List<Map<String, List<String>>> feedback = new ArrayList<>();
    private final Map<String, String> files = new HashMap<>();        // file name -> what it shows

    public static ConferenceApiServer start(int port) throws IOException {
        return start(port, new File(System.getProperty("stub.data", "stubs/api/stub/data")));
    }

    public static ConferenceApiServer start(int port, File dataDir) throws IOException {
        return new ConferenceApiServer(port, dataDir);
    }

    /** Runs until the process is stopped. Arguments: [port] [data dir]. */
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
        String start = str(conf, "start_date");
        firstDay = start.equals("today") ? LocalDate.now() : LocalDate.parse(start, DATE);
        for (JsonElement a : affiliates) if (has(a, "pass")) passwords.put(str(a, "email").toLowerCase(), str(a, "pass"));
        for (JsonElement e : conf.getAsJsonArray("splash_pages")) files.put(str(e, "img"), "splash page");
        for (JsonElement e : conf.getAsJsonArray("documents")) files.put(str(e, "file"), str(e, "fname"));
        for (JsonElement a : abstracts) {
            if (is(a, "eposter")) files.put(eposterFile(a), "E-poster " + str(a, "abstract_id") + ": " + str(a, "title"));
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
        try (Reader r = new InputStreamReader(new FileInputStream(new File(dataDir, name)), StandardCharsets.UTF_8)) {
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

    /** One request: its path, method, and the parameters of its query string and form or JSON body. */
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
            // A trailing .php is taken too, so a path the app reads as a PDF can be configured.
            c.path = ex.getRequestURI().getPath().substring(1).replaceFirst("\\.php$", "");
            addForm(c, ex.getRequestURI().getRawQuery());
            String body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8).trim();
            if (String.valueOf(ex.getRequestHeaders().getFirst("Content-Type")).contains("json") || body.startsWith("{")) {
                c.body = new JsonParser().parse(body).getAsJsonObject();
                for (Map.Entry<String, JsonElement> e : c.body.entrySet()) {
                    if (e.getValue().isJsonPrimitive()) c.add(e.getKey(), e.getValue().getAsString());
                }
            } else {
                addForm(c, body);
            }
            String refused = c.path.startsWith("files/") ? null : refuse(c);
            if (refused != null) json(ex, 401, obj("err_msg", refused));
            else if (POST_ONLY.contains(c.path) && !c.method.equals("POST")) json(ex, 405, obj("err_msg", "Use POST"));
            else answer(ex, c);
        } catch (RuntimeException e) {
            json(ex, 400, obj("err_msg", "Bad request: " + e));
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

    /** Checks the association, conference and api key of a call; gives why it is refused, or null. */
    private static String refuse(Call c) {
        String[][] keys = {{"assoc_id", ASSOC_ID}, {"conf_id", CONF_ID}, {"api_key", API_KEY}};
        for (String[] k : keys) {
            boolean needed = !(k[0].equals("conf_id") && NO_CONF_ID.contains(c.path))
                    && !(k[0].equals("api_key") && NO_API_KEY.contains(c.path));
            String v = c.get(k[0]);
            if (v == null ? needed : !v.equals(k[1])) return "Missing or wrong " + k[0];
        }
        return null;
    }

    private void answer(HttpExchange ex, Call c) throws IOException {
        if (c.path.startsWith("files/")) {
            file(ex, c.path.substring(6));
            return;
        }
        switch (c.path) {
            case "conf_data_version": json(ex, 200, obj("version", version())); break;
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
            case "conf_profile_picture":
                if (affiliate(c.get("aff_id")) != null) send(ex, 200, "image/png", png("profile-" + c.get("aff_id")));
                else json(ex, 404, obj("err_msg", "No such affiliate"));
                break;
            case "conf_notifications": json(ex, 200, notifications()); break;
            case "conf_splash_pages": json(ex, 200, splashPages()); break;
            case "conf_poster_voting": vote(ex, c); break;
            case "conf_feedback": feedback(ex, c); break;
            default: json(ex, 404, obj("err_msg", "Unknown endpoint " + c.path));
        }
    }

    private JsonObject info() throws IOException {
        int lastDay = 1;
        for (JsonElement s : sessions) lastDay = Math.max(lastDay, s.getAsJsonObject().get("day").getAsInt());
        return obj("conf_id", Integer.parseInt(CONF_ID), "name", str(conf, "name"), "start_date", date(1),
                "end_date", date(lastDay), "data_version", version(), "floor_plan_pdf", is(conf, "floor_plan_pdf"),
                "sub_type_colors", conf.get("sub_type_colors"));
    }

    private JsonArray sessions() {
        JsonArray out = new JsonArray();
        for (JsonElement e : sessions) {
            JsonObject s = e.getAsJsonObject().deepCopy();
            s.addProperty("date", date(s.remove("day").getAsInt()));
            boolean included = false;
            for (JsonElement a : abstracts) included |= str(a, "ssn_id").equals(str(s, "ssn_id"));
            s.addProperty("sub_included", included);
            s.addProperty("poster_ssn", is(s, "poster_ssn"));
            s.addProperty("networking", is(s, "networking"));
            out.add(s);
        }
        return out;
    }

    private JsonArray abstracts() {
        JsonArray out = new JsonArray();
        for (JsonElement e : abstracts) {
            JsonObject a = e.getAsJsonObject().deepCopy(), s = session(str(a, "ssn_id"));
            a.remove("participants");
            a.remove("eposter");
            a.add("room", s.get("room"));
            a.addProperty("date", date(s.get("day").getAsInt()));
            a.addProperty("poster_seq", str(a, "poster_seq"));
            a.addProperty("open_board", is(a, "open_board"));
            out.add(a);
        }
        return out;
    }

    /** Who takes part in each abstract; s_title is the submission's title for a submitter (SUB). */
    private JsonArray participants() {
        JsonArray out = new JsonArray();
        for (JsonElement a : abstracts) {
            int seq = 0;
            for (JsonElement pe : a.getAsJsonObject().getAsJsonArray("participants")) {
                JsonObject p = pe.getAsJsonObject().deepCopy();
                p.add("abstract_id", a.getAsJsonObject().get("abstract_id"));
                p.addProperty("seq", ++seq);
                p.addProperty("s_title", str(p, "s_stat").equals("SUB") ? str(a, "title") : "");
                p.addProperty("keywords", str(a, "keywords"));
                p.addProperty("co_authors", str(p, "co_authors"));
                if (!has(p, "start_time")) p.addProperty("start_time", 0.0);
                if (!has(p, "end_time")) p.addProperty("end_time", 0.0);
                out.add(p);
            }
        }
        return out;
    }

    /** Speakers are the people who take part in an abstract. */
    private Set<String> speakerIds() {
        Set<String> ids = new HashSet<>();
        for (JsonElement a : abstracts) {
            for (JsonElement p : a.getAsJsonObject().getAsJsonArray("participants")) ids.add(str(p, "aff_id"));
        }
        return ids;
    }

    private Set<String> flagged(String flag) {
        Set<String> ids = new HashSet<>();
        for (JsonElement a : affiliates) if (is(a, flag)) ids.add(str(a, "aff_id"));
        return ids;
    }

    /** These people: id, names, committee and new-member flag, plus the extra fields asked for. */
    private JsonArray people(Set<String> ids, String extraFields) {
        List<String> fields = new ArrayList<>(Arrays.asList("fname", "lname", "comm_member"));
        for (String f : String.valueOf(extraFields).split(",")) if (AFF_FIELDS.contains(f.trim())) fields.add(f.trim());
        JsonArray out = new JsonArray();
        for (JsonElement a : affiliates) {
            if (!ids.contains(str(a, "aff_id"))) continue;
            JsonObject o = obj("aff_id", a.getAsJsonObject().get("aff_id"), "new_member", is(a, "new_member"));
            for (String f : fields) o.addProperty(f, str(a, f));
            out.add(o);
        }
        return out;
    }

    private JsonObject user(String email) {
        for (JsonElement a : affiliates) if (has(a, "pass") && str(a, "email").equalsIgnoreCase(email)) return a.getAsJsonObject();
        return null;
    }

    private void login(HttpExchange ex, Call c) throws IOException {
        JsonObject u = user(c.get("email"));
        if (u == null || !passwords.get(str(u, "email").toLowerCase()).equals(c.get("pass"))) {
            json(ex, 401, obj("err_msg", "Invalid email or password"));
        } else {
            json(ex, 200, obj("fname", u.get("fname"), "lname", u.get("lname"), "aff_id", u.get("aff_id")));
        }
    }

    /** Reset with an email alone; change with email, old_pass and new_pass. */
    private void reset(HttpExchange ex, Call c) throws IOException {
        String email = String.valueOf(c.get("email")).toLowerCase(), oldPass = c.get("old_pass"), newPass = c.get("new_pass");
        if (user(email) == null) {
            json(ex, 404, obj("err_msg", "No account with this email"));
        } else if (oldPass == null) {
            // The reply says a reset link was sent, but nothing is sent from here and the stored
            // password stays as it was; only a call with old_pass and new_pass changes it.
            json(ex, 200, obj("success", 1, "msg", "A password reset link has been sent to " + email));
        } else if (!oldPass.equals(passwords.get(email))) {
            json(ex, 401, obj("err_msg", "The old password is wrong"));
        } else if (newPass == null || newPass.length() < 4) {
            json(ex, 400, obj("err_msg", "The new password needs at least 4 characters"));
        } else {
            passwords.put(email, newPass);
            json(ex, 200, obj("success", 1, "msg", "Your password has been changed"));
        }
    }

    /** GET gives the user's agenda back; POST keeps the JSON body's fav_ssn, fav_sub and own_ssn. */
    private void agenda(HttpExchange ex, Call c) throws IOException {
        JsonObject u = affiliate(c.get("aff_id"));
        if (u == null || !has(u, "pass")) {
            json(ex, 401, obj("err_msg", "Log in to keep an agenda"));
            return;
        }
        JsonObject saved = new JsonObject();
        for (String k : AGENDA) {
            JsonElement v = c.method.equals("POST") ? (c.body == null ? null : c.body.get(k)) : new JsonArray();
            if (v == null || !v.isJsonArray()) {
                json(ex, 400, obj("err_msg", k + " must be a list"));
                return;
            }
            saved.add(k, v);
        }
        int id = u.get("aff_id").getAsInt();
        if (c.method.equals("POST")) {
            agendas.put(id, saved);
            json(ex, 200, obj("success", 1, "msg", "Agenda saved"));
        } else {
            json(ex, 200, agendas.containsKey(id) ? agendas.get(id) : saved);
        }
    }

    private JsonArray documents() {
        JsonArray out = new JsonArray();
        for (JsonElement d : conf.getAsJsonArray("documents")) {
            out.add(obj("fname", str(d, "fname"), "url", base + "files/" + str(d, "file"), "in_app", is(d, "in_app")));
        }
        return out;
    }

    /** E-posters of the abstracts whose sub_type is among the sub_type[] values (all when none). */
    private JsonArray materials(Call c) {
        List<String> subTypes = c.params.get("sub_type[]");
        JsonArray out = new JsonArray();
        for (JsonElement a : abstracts) {
            if (!is(a, "eposter") || subTypes != null && !subTypes.contains(str(a, "sub_type"))) continue;
            JsonObject author = affiliate(str(presenter(a), "aff_id"));
            JsonObject m = obj("fname", author.get("fname"), "lname", author.get("lname"),
                    "url", base + "files/" + eposterFile(a), "in_app", false, "abstract_id", a.getAsJsonObject().get("abstract_id"));
            if (String.valueOf(c.get("additional_fields")).contains("s_title")) m.addProperty("s_title", str(a, "title"));
            out.add(m);
        }
        return out;
    }

    private void eposter(HttpExchange ex, Call c) throws IOException {
        JsonObject a = abstractById(c.get("abstract_id"));
        if (a == null) json(ex, 404, obj("err_msg", "No such abstract"));
        else json(ex, 200, obj("url", is(a, "eposter") ? base + "files/" + eposterFile(a) : ""));
    }

    /** The abstract as a PDF, for one participant (ruid) when given. */
    private void submissionPdf(HttpExchange ex, Call c) throws IOException {
        JsonObject a = abstractById(c.get("abstract_id")), who = null;
        String ruid = c.get("ruid");
        if (a != null) {
            for (JsonElement p : a.getAsJsonArray("participants")) {
                if (ruid == null ? who == null : str(p, "role_uid").equals(ruid)) who = p.getAsJsonObject();
            }
        }
        if (who == null) {
            json(ex, 404, obj("err_msg", "No such abstract"));
            return;
        }
        JsonObject person = affiliate(str(who, "aff_id"));
        send(ex, 200, "application/pdf", pdf("Abstract " + str(a, "abstract_id") + ": " + str(a, "title") + " - "
                + str(person, "fname") + " " + str(person, "lname") + " (" + str(who, "role") + ")"));
    }

    private JsonArray notifications() {
        JsonArray out = new JsonArray();
        for (JsonElement n : conf.getAsJsonArray("notifications")) {
            out.add(obj("msg", str(n, "msg"), "date", date(n.getAsJsonObject().get("day").getAsInt()), "time", n.getAsJsonObject().get("time")));
        }
        return out;
    }

    private JsonArray splashPages() {
        JsonArray out = new JsonArray();
        for (JsonElement p : conf.getAsJsonArray("splash_pages")) {
            out.add(obj("img", base + "files/" + str(p, "img"), "duration", p.getAsJsonObject().get("duration")));
        }
        return out;
    }

    /** One vote per poster number; the same number again is refused with a plain 400 message. */
    private void vote(HttpExchange ex, Call c) throws IOException {
        String num = c.get("poster_num") == null ? "" : c.get("poster_num").trim().toUpperCase();
        boolean known = false;
        for (JsonElement a : abstracts) known |= !num.isEmpty() && str(a, "poster_seq").equalsIgnoreCase(num);
        if (!known) text(ex, 400, "There is no poster number " + num);
        else if (!votedPosters.add(num)) text(ex, 400, "You have already voted for this poster");
        else json(ex, 200, obj("success", 1, "msg", "Vote recorded"));
    }

    private void feedback(HttpExchange ex, Call c) throws IOException {
        if (c.get("feedback") == null || c.get("feedback").trim().isEmpty()) {
            text(ex, 400, "Feedback is empty");
            return;
        }
        feedback.add(c.params); // feedback, os, os_version, device, app_version
        json(ex, 200, obj("success", 1, "msg", "Thank you for your feedback"));
    }

    /** The files the data names (splash images, documents, e-posters): a PNG or a PDF made here. */
    private void file(HttpExchange ex, String name) throws IOException {
        if (!files.containsKey(name)) json(ex, 404, obj("err_msg", "No such file"));
        else if (name.endsWith(".png")) send(ex, 200, "image/png", png(name));
        else send(ex, 200, "application/pdf", pdf(files.get(name)));
    }

    private String date(int day) {
        return firstDay.plusDays(day - 1).format(DATE);
    }

    private JsonObject session(String id) {
        for (JsonElement s : sessions) if (str(s, "ssn_id").equals(id)) return s.getAsJsonObject();
        throw new IllegalStateException("abstracts.json names unknown session " + id);
    }

    private JsonObject affiliate(String id) {
        for (JsonElement a : affiliates) if (str(a, "aff_id").equals(id)) return a.getAsJsonObject();
        return null;
    }

    private JsonObject abstractById(String id) {
        for (JsonElement a : abstracts) if (str(a, "abstract_id").equals(id)) return a.getAsJsonObject();
        return null;
    }

    private static JsonObject presenter(JsonElement a) {
        JsonArray people = a.getAsJsonObject().getAsJsonArray("participants");
        for (JsonElement p : people) if (str(p, "s_stat").equals("SUB")) return p.getAsJsonObject();
        return people.get(0).getAsJsonObject();
    }

    private static String eposterFile(JsonElement a) {
        return "eposter-" + str(a, "abstract_id") + ".pdf";
    }

    private static boolean has(JsonElement o, String key) {
        return o.getAsJsonObject().has(key);
    }

    private static boolean is(JsonElement o, String key) {
        return has(o, key) && o.getAsJsonObject().get(key).getAsBoolean();
    }

    private static String str(JsonElement o, String key) {
        JsonElement v = o.getAsJsonObject().get(key);
        return v == null || v.isJsonNull() ? "" : v.getAsString();
    }

    /** A JSON object from key, value pairs; values are JSON, strings, numbers or booleans. */
    private static JsonObject obj(Object... keysAndValues) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            String k = (String) keysAndValues[i];
            Object v = keysAndValues[i + 1];
            if (v instanceof JsonElement) o.add(k, (JsonElement) v);
            else if (v instanceof Number) o.addProperty(k, (Number) v);
            else if (v instanceof Boolean) o.addProperty(k, (Boolean) v);
            else o.addProperty(k, (String) v);
        }
        return o;
    }

    private static Set<String> set(String... values) {
        return new HashSet<>(Arrays.asList(values));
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
        String[] objects = {"<< /Type /Catalog /Pages 2 0 R >>", "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
                "<< /Length " + content.length() + " >>\nstream\n" + content + "\nendstream",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"};
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n"), xref = new StringBuilder();
        for (int i = 0; i < objects.length; i++) {
            xref.append(String.format("%010d 00000 n \n", pdf.length()));
            pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int start = pdf.length();
        pdf.append("xref\n0 ").append(objects.length + 1).append("\n0000000000 65535 f \n").append(xref)
                .append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n").append(start).append("\n%%EOF\n");
        return pdf.toString().getBytes(StandardCharsets.US_ASCII);
    }

    /** A 64x64 PNG of one solid colour, picked from the name so that images tell apart. */
    static byte[] png(String name) throws IOException {
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB((name.hashCode() & 0xFFFF) / 65536f, 0.6f, 0.75f);
        for (int x = 0; x < 64; x++) for (int y = 0; y < 64; y++) image.setRGB(x, y, rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
