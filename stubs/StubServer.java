/*
 * Stand-in for the outside services the app talks to, all on this machine:
 *  - the app's own server (courses, users, videos, exams, registrations), answering from
 *    stubs/data.txt and from what earlier calls changed;
 *  - the Indian and the Singapore SMS gateways, which keep and print each message;
 *  - the payment gateway: serves its RSA public key, decrypts the order's amount and currency and
 *    sends the browser back to the app's redirect_url with a status. It declines every payment
 *    unless a test's own call to setApprovePayments(true) says otherwise.
 *  - the streaming hosts that ThumbNailsList names (port 8887; stubs/hosts points their names at
 *    this machine), serving a thumbnail for each stream record of stubs/data.txt.
 * Run it with: java stubs/StubServer.java [port]   (default port 8765, which the app's strings name)
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.imageio.ImageIO;

public class StubServer {

    public static final int DEFAULT_PORT = 8765;
    public static final int STREAM_PORT = 8887;
    static final String DATE_FORMAT = "dd-MM-yyyy HH:mm:ss";
    static final String ACCESS_CODE = "AVBBL00001";
    static final String MERCHANT_ID = "100001";
    private static StubServer running;

    /** One message as a gateway took it. */
    public static class Sms {
        public final String gateway, to, text;

        Sms(String gateway, String to, String text) {
            this.gateway = gateway;
            this.to = to;
            this.text = text;
        }
    }

    /** A paid registration, as activatecoursenew records it. */
    static class Registration {
        String user, entity;
        List<String> ids;
        int months, views;
        Date start;
    }

    final String base;
    final Path dataFile;
    final HttpServer http, streams;
    final KeyPair gatewayKeys;
    boolean approvePayments;
    /** While set, every request is answered 503, as by a server that is out of order. */
    boolean down;

    // The data file's records by kind, each record its fields; users and the rest change.
    Map<String, List<String[]>> data;
    final List<Sms> smsSent = new ArrayList<>();
    public final List<Map<String, String>> doubts = new ArrayList<>();
    final List<Registration> registrations = new ArrayList<>();
    public final Map<String, Integer> usedViews = new HashMap<>();
    final Map<String, String> paidOrders = new HashMap<>();
    final Map<String, byte[]> uploads = new LinkedHashMap<>();

    public StubServer(int port, Path dataFile) throws Exception {
        this.base = "http://localhost:" + port + "/";
        this.dataFile = dataFile;
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        gatewayKeys = generator.generateKeyPair();
        reset();
        http = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        http.createContext("/", this::handle);
        http.setExecutor(Executors.newFixedThreadPool(4));
        http.start();
        streams = HttpServer.create(new InetSocketAddress("localhost", STREAM_PORT), 0);
        streams.createContext("/", this::handle);
        streams.setExecutor(Executors.newFixedThreadPool(2));
        streams.start();
    }

    /** The server on the default port, started on the first call; tests share it. */
    public static synchronized StubServer start() throws Exception {
        if (running == null)
            running = new StubServer(DEFAULT_PORT, Paths.get("stubs", "data.txt"));
        return running;
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        new StubServer(port, Paths.get(args.length > 1 ? args[1] : "stubs/data.txt"));
        System.out.println("Stand-in server, SMS and payment gateways at http://localhost:" + port
                + "/, streaming hosts on port " + STREAM_PORT);
    }

    /** Reloads the data file and forgets every change made since. */
    public synchronized void reset() throws IOException {
        data = new HashMap<>();
        for (String line : Files.readAllLines(dataFile, StandardCharsets.UTF_8)) {
            if (line.isBlank() || line.startsWith("#"))
                continue;
            String[] fields = line.split("\\|", -1);
            data.computeIfAbsent(fields[0], k -> new ArrayList<>()).add(Arrays.copyOfRange(fields, 1, fields.length));
        }
        smsSent.clear();
        doubts.clear();
        registrations.clear();
        for (String[] r : records("registration"))
            registrations.add(registration(r[0], r[1], r[2], r[3], r[4], r[5].equals("now") ? new Date() : parseDate(r[5])));
        usedViews.clear();
        paidOrders.clear();
        uploads.clear();
        approvePayments = false;
        down = false;
    }

    /** Only a test's own call makes the payment gateway approve. */
    public synchronized void setApprovePayments(boolean approve) {
        approvePayments = approve;
    }

    public synchronized void setDown(boolean down) {
        this.down = down;
    }

    public synchronized List<Sms> sms() {
        return new ArrayList<>(smsSent);
    }

    // ---- HTTP ----

    static class Reply {
        int status = 200;
        String type = "text/plain; charset=utf-8";
        byte[] body;
        String location;

        static Reply text(String text) {
            Reply reply = new Reply();
            reply.body = text.getBytes(StandardCharsets.UTF_8);
            return reply;
        }

        static Reply status(int status, String text) {
            Reply reply = text(text);
            reply.status = status;
            return reply;
        }
    }

    void handle(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            String path = exchange.getRequestURI().getRawPath();
            List<String> parts = new ArrayList<>();
            for (String part : path.substring(1).split("/"))
                parts.add(URLDecoder.decode(part, StandardCharsets.UTF_8));
            Map<String, String> query = form(exchange.getRequestURI().getRawQuery());
            byte[] body = exchange.getRequestBody().readAllBytes();
            String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
            if (contentType != null && contentType.startsWith("application/x-www-form-urlencoded"))
                query.putAll(form(new String(body, StandardCharsets.UTF_8)));
            synchronized (this) {
                reply = down ? Reply.status(503, "Service Unavailable")
                        : exchange.getLocalAddress().getPort() == STREAM_PORT
                        ? streamThumbnail(exchange.getRequestHeaders().getFirst("Host"), parts.get(0))
                        : route(parts, query, body);
            }
        } catch (Exception e) {
            e.printStackTrace();
            reply = Reply.status(500, String.valueOf(e));
        }
        if (reply.location != null)
            exchange.getResponseHeaders().add("Location", reply.location);
        exchange.getResponseHeaders().add("Content-Type", reply.type);
        exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply.body);
        }
    }

    static Map<String, String> form(String encoded) {
        Map<String, String> values = new LinkedHashMap<>();
        if (encoded == null || encoded.isEmpty())
            return values;
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            values.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return values;
    }

    Reply route(List<String> p, Map<String, String> q, byte[] body) throws Exception {
        String name = p.get(0);
        switch (name) {
            case "category": return json(obj("categories", categories()));
            case "subjectsforcourse": return json(obj("courses", List.of(courseWithSubjects(find("course", p.get(1))))));
            case "topicsforsubject": return json(obj("subjects", List.of(subjectWithTopics(find("subject", p.get(1)), null))));
            case "topicsforuser": return json(obj("subjects", List.of(subjectWithTopics(find("subject", p.get(1)), p.get(2)))));
            case "syllabus": return json(obj("subjects", syllabus(p.get(1))));
            case "live": return json(obj("live_sessions", liveSessions(p.get(1))));
            case "checkuser": return Reply.text(checkUser(p.get(1)));
            case "linkmobile": return linkMobile(p.get(1), p.get(2));
            case "register": return Reply.text(register(new String(body, StandardCharsets.UTF_8)));
            case "getuserdata": return json(List.of(userData(p.get(1), p.get(2))));
            case "saveprofile": return saveProfile(q);
            case "coursefeatures": return json(obj("course_features", features("course", p.get(1))));
            case "subjectfeatures": return json(obj("course_features", features("subject", p.get(1))));
            case "checkvideocount": return Reply.text(checkVideoCount(p.get(1), p.get(2)));
            case "videosforusertopic": return json(obj("topics", List.of(videosForUserTopic(p.get(1), p.get(2)))));
            case "updatevidviewcount": return countView(p.get(1), p.get(2));
            case "thumbs": return thumbnail(p.get(1));
            case "files": return videoFile(p.get(1));
            case "assignments": return assignment(p.get(1));
            case "exams": return json(obj("exams", exams(p.get(4))));
            case "questions": return questions(p.get(1));
            case "getSolutionsForExam": return json(obj("solution_list", solutions(p.get(1), p.get(2))));
            case "uploadsolution": return upload(p.get(1), p.get(2), q.getOrDefault("name", "solution"), body);
            case "download": return download(p.get(1));
            case "doubt": return doubt(q);
            case "activatecoursenew": return activate(p);
            case "getregistrationdetails": return json(obj("registration", registrationDetails(p.get(1), p.get(2), p.get(3))));
            case "sms": return sms(p.get(1), q);
            case "payment": return payment(p.get(1), q);
            default: return Reply.status(404, "No such resource: " + name);
        }
    }

    // ---- catalogue ----

    String[] find(String kind, String id) {
        for (String[] record : records(kind))
            if (record[0].equals(id.trim()))
                return record;
        throw new IllegalArgumentException("No " + kind + " " + id);
    }

    List<String[]> records(String kind) {
        return data.getOrDefault(kind, new ArrayList<>());
    }

    List<String[]> children(String kind, String parentId) {
        List<String[]> found = new ArrayList<>();
        for (String[] record : records(kind))
            if (record[1].equals(parentId))
                found.add(record);
        return found;
    }

    List<Object> categories() {
        List<Object> categories = new ArrayList<>();
        for (String[] category : records("category")) {
            List<Object> courses = new ArrayList<>();
            for (String[] course : children("course", category[0]))
                courses.add(obj("course_id", course[0], "course_name", course[2]));
            categories.add(obj("category_name", category[1], "courses", courses));
        }
        return categories;
    }

    Map<String, Object> courseWithSubjects(String[] course) {
        List<Object> subjects = new ArrayList<>();
        for (String[] subject : children("subject", course[0]))
            subjects.add(obj("subject_id", subject[0], "subject_name", subject[2]));
        return obj("course_id", course[0], "course_name", course[2], "subjects", subjects);
    }

    /** The subject's topics; for a user, with the registration fields topicsforuser adds. */
    Map<String, Object> subjectWithTopics(String[] subject, String user) {
        List<Object> topics = new ArrayList<>();
        for (String[] topic : children("topic", subject[0])) {
            Map<String, Object> entry = obj("topic_id", topic[0], "topic_name", topic[2]);
            if (user != null) {
                Registration registration = registrationFor(user, topic[0]);
                entry.put("allot_views", registration == null ? "null" : String.valueOf(registration.views));
                entry.put("registration_allowed", topic[7]);
                entry.put("duration_months", topic[5]);
                entry.put("video_views", topic[6]);
                entry.put("topic_price", topic[3]);
                entry.put("topic_currency", topic[4]);
            }
            topics.add(entry);
        }
        return obj("subject_id", subject[0], "subject_name", subject[2], "topics", topics);
    }

    List<Object> syllabus(String course) {
        List<Object> subjects = new ArrayList<>();
        for (String[] subject : children("subject", course.trim()))
            subjects.add(subjectWithTopics(subject, null));
        return subjects;
    }

    List<Object> liveSessions(String course) {
        List<Object> sessions = new ArrayList<>();
        for (String[] s : children("live", course))
            sessions.add(obj("teach_id", s[0], "teach_name", s[2], "teach_description", s[3], "teach_time", s[4],
                    "duration", s[5], "professor", s[6], "session_type", s[7], "server", s[8]));
        return sessions;
    }

    List<Object> features(String kind, String id) {
        List<Object> packages = new ArrayList<>();
        for (String[] f : records("features"))
            if (f[0].equals(kind) && f[1].equals(id.trim()))
                packages.add(obj("duration", f[2], "currency", f[3], "price", f[4], "video_views", f[5], "course_type", f[6],
                        "topic_tests", f[7], "mock_tests", f[8], "study_material", f[9], "description", f[10]));
        return packages;
    }

    // ---- users ----

    // user fields: 0 id, 1 phone, 2 country code, 3 country, 4 status, 5 device, 6 name, 7 email,
    // 8 address, 9 city, 10 state, 11 pincode, 12 install date
    String[] userByPhone(String phone, String countryCode) {
        for (String[] user : records("user"))
            if (user[1].equals(phone.trim()) && (countryCode == null || user[2].equals(countryCode.trim())))
                return user;
        return null;
    }

    public String checkUser(String phone) {
        String[] user = userByPhone(phone, null);
        if (user == null)
            return "NOTEXISTS";
        return user[4] + "_" + user[0] + "_" + (user[5].isEmpty() ? "UNKNOWN" : user[5]) + "_" + user[6];
    }

    Reply linkMobile(String device, String userId) {
        find("user", userId)[5] = device;
        return Reply.text("LINKED");
    }

    String register(String json) {
        String phone = jsonField(json, "phone"), countryCode = jsonField(json, "countrycode");
        String[] user = userByPhone(phone, countryCode);
        if (user != null)
            return user[0];
        String id = String.valueOf(records("user").size() + 1);
        String install = new SimpleDateFormat(DATE_FORMAT).format(new Date());
        records("user").add(new String[]{id, phone, countryCode, "", "ACTIVE", jsonField(json, "device"), "Guest",
                "", "", "", "", "", install});
        return id;
    }

    static String jsonField(String json, String field) {
        Matcher m = Pattern.compile("\"" + field + "\"\\s*:\\s*\"([^\"]*)\"").matcher(json);
        return m.find() ? m.group(1) : "";
    }

    Map<String, Object> userData(String mobile, String countryCode) {
        String[] u = userByPhone(mobile, countryCode);
        if (u == null)
            throw new IllegalArgumentException("No user " + mobile);
        return obj("access_code", ACCESS_CODE, "merchant_id", MERCHANT_ID, "rsa_url", base + "payment/rsakey",
                "name", u[6], "mobile", u[1], "email", u[7], "country", u[3], "address", u[8], "city", u[9],
                "state", u[10], "pincode", u[11]);
    }

    Reply saveProfile(Map<String, String> q) {
        String[] u = userByPhone(q.get("mobile"), q.get("countrycode"));
        if (u == null)
            return Reply.status(404, "NOUSER");
        u[3] = q.get("country");
        String[] fields = {"name", "email", "address", "city", "state", "pincode"};
        for (int i = 0; i < fields.length; i++)
            u[6 + i] = q.get(fields[i]);
        return Reply.text("SAVED");
    }

    // ---- videos ----

    Registration registrationFor(String user, String topicId) {
        String[] topic = find("topic", topicId);
        String subject = topic[1], course = find("subject", subject)[1];
        for (Registration r : registrations) {
            if (!r.user.equals(user))
                continue;
            if ((r.entity.equals("topic") && r.ids.contains(topic[0])) || (r.entity.equals("subject") && r.ids.contains(subject))
                    || (r.entity.equals("course") && r.ids.contains(course)))
                return r;
        }
        return null;
    }

    String checkVideoCount(String user, String topic) {
        if (children("video", topic.trim()).isEmpty())
            return "NO_VIDEOS";
        return registrationFor(user, topic.trim()) != null ? "YES" : "NOT_REG";
    }

    // video fields: 0 id, 1 topic, 2 name, 3 description, 4 duration, 5 professor, 6 type,
    // 7 assignment, 8 free hours, 9 bind to device
    Map<String, Object> videosForUserTopic(String userId, String topicId) {
        String[] topic = find("topic", topicId);
        String[] user = find("user", userId);
        Registration registration = registrationFor(userId, topic[0]);
        List<Object> videos = new ArrayList<>();
        for (String[] v : children("video", topic[0])) {
            Map<String, Object> video = obj("video_id", v[0], "topic_id", v[1], "video_location", base + "files/v" + v[0] + ".mp4",
                    "video_thumbnail", base + "thumbs/v" + v[0] + ".png", "video_name", v[2], "video_description", v[3],
                    "video_duration", v[4], "professor_name", v[5], "video_type", v[6],
                    "assignments", v[7].equals("yes") ? base + "assignments/v" + v[0] + ".txt" : "null",
                    "app_install_date", user[12], "free_hours", v[8], "uservideo_id", userId + "-" + v[0],
                    "bind_mobile", v[9], "device", user[5]);
            if (registration != null) {
                Calendar expiry = Calendar.getInstance();
                expiry.setTime(registration.start);
                expiry.add(Calendar.MONTH, registration.months);
                video.put("allot_views", String.valueOf(registration.views));
                video.put("used_views", String.valueOf(usedViews.getOrDefault(userId + "-" + v[0], 0)));
                video.put("video_expire_date", new SimpleDateFormat(DATE_FORMAT).format(expiry.getTime()));
            }
            videos.add(video);
        }
        return obj("topic_name", topic[2], "videos", videos);
    }

    Reply countView(String check, String userVideoId) {
        if (check.equals("true"))
            usedViews.merge(userVideoId, 1, Integer::sum);
        return Reply.text("UPDATED");
    }

    /** The video a file name such as v3.png or v3.mp4 stands for. */
    String[] videoOf(String file) {
        return find("video", file.substring(1, file.indexOf('.')));
    }

    Reply thumbnail(String file) throws IOException {
        String[] video = videoOf(file);
        return png(video[6].equals("FREE") ? new Color(0x2E7D32) : new Color(0x1A237E));
    }

    /** A streaming host's thumbnail, in the colour its stream record gives. */
    Reply streamThumbnail(String host, String file) throws IOException {
        for (String[] stream : records("stream"))
            if (host.equals(stream[0] + ":" + STREAM_PORT) && file.equals(stream[2]))
                return png(new Color(Integer.parseInt(stream[3], 16)));
        return Reply.status(404, "No such file: " + host + "/" + file);
    }

    static Reply png(Color color) throws IOException {
        BufferedImage image = new BufferedImage(560, 315, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(color);
        g.fillRect(0, 0, 560, 315);
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        Reply reply = new Reply();
        reply.type = "image/png";
        reply.body = png.toByteArray();
        return reply;
    }

    /** Stands in for a recorded lesson: 256 KB of bytes made from the video's record. */
    Reply videoFile(String file) {
        String[] video = videoOf(file);
        byte[] seed = String.join("|", video).getBytes(StandardCharsets.UTF_8);
        Reply reply = new Reply();
        reply.type = "video/mp4";
        reply.body = new byte[256 * 1024];
        for (int i = 0; i < reply.body.length; i++)
            reply.body[i] = seed[i % seed.length];
        return reply;
    }

    Reply assignment(String file) {
        String[] video = videoOf(file);
        return Reply.text("Assignment on " + video[2] + "\n\n" + video[3] + ": solve the exercises of this lesson.");
    }

    // ---- exams, solutions, doubts ----

    List<Object> exams(String topic) {
        List<Object> exams = new ArrayList<>();
        for (String[] e : children("exam", topic.trim()))
            exams.add(obj("exam_id", e[0], "exam_type", e[2], "description", e[3]));
        return exams;
    }

    Reply questions(String examId) {
        String[] exam = find("exam", examId);
        return json(obj("description", exam[3], "questions", Arrays.asList(exam[4].split(";"))));
    }

    Reply upload(String user, String exam, String fileName, byte[] content) {
        find("exam", exam);
        String stored = user + "_" + exam + "_" + (uploads.size() + 1) + "_" + fileName.replaceAll("[^A-Za-z0-9._-]", "_");
        uploads.put(stored, content);
        return Reply.text("UPLOADED");
    }

    List<Object> solutions(String user, String exam) {
        List<Object> links = new ArrayList<>();
        for (String stored : uploads.keySet())
            if (stored.startsWith(user + "_" + exam + "_"))
                links.add(obj("solution_link", base + "download/" + stored));
        return links;
    }

    Reply download(String stored) {
        byte[] content = uploads.get(stored);
        if (content == null)
            return Reply.status(404, "No such file");
        Reply reply = new Reply();
        reply.type = "application/octet-stream";
        reply.body = content;
        return reply;
    }

    Reply doubt(Map<String, String> q) {
        if (q.getOrDefault("doubt", "").isBlank())
            return Reply.status(400, "EMPTY");
        doubts.add(new LinkedHashMap<>(q));
        return Reply.text("SAVED");
    }

    // ---- registrations ----

    /** activatecoursenew/{entity}/{ids}/{user}/{months}/{views}/1/RECORDINGS/{amount}/{orderId} */
    Reply activate(List<String> p) {
        String orderId = p.get(9);
        if (!"Transaction Successful".equals(paidOrders.get(orderId)))
            return Reply.status(402, "NOT_PAID");
        registrations.add(registration(p.get(3), p.get(1), p.get(2), p.get(4), p.get(5), new Date()));
        return Reply.text("ACTIVATED");
    }

    static Registration registration(String user, String entity, String ids, String months, String views, Date start) {
        Registration r = new Registration();
        r.user = user;
        r.entity = entity;
        r.ids = Arrays.asList(ids.split("-"));
        r.months = Integer.parseInt(months);
        r.views = Integer.parseInt(views);
        r.start = start;
        return r;
    }

    static Date parseDate(String date) {
        try {
            return new SimpleDateFormat(DATE_FORMAT).parse(date);
        } catch (java.text.ParseException e) {
            throw new IllegalArgumentException(date);
        }
    }

    List<Object> registrationDetails(String entity, String ids, String userId) {
        String[] user = find("user", userId);
        List<String[]> topics = new ArrayList<>();
        Map<String, Object> named = obj();
        if (entity.equals("course")) {
            named.put("course_name", find("course", ids)[2]);
            for (String[] subject : children("subject", ids))
                topics.addAll(children("topic", subject[0]));
        } else if (entity.equals("subject")) {
            named.put("subject_name", find("subject", ids)[2]);
            topics.addAll(children("topic", ids));
        } else {
            for (String id : ids.split("-"))
                topics.add(find("topic", id));
        }
        List<Object> topicList = new ArrayList<>();
        for (String[] t : topics)
            topicList.add(obj("topic_name", t[2], "owner_contact", t[8]));
        return List.of(obj("name", user[6], "mobile", user[1]), named, obj("topics", topicList));
    }

    // ---- SMS gateways ----

    Reply sms(String gateway, Map<String, String> q) {
        Sms sms = new Sms(gateway, q.get("to"), q.get("text"));
        smsSent.add(sms);
        System.out.println("SMS [" + gateway + "] to " + sms.to + ": " + sms.text);
        return Reply.text("SENT");
    }

    // ---- payment gateway ----

    Reply payment(String step, Map<String, String> q) throws Exception {
        switch (step) {
            case "rsakey":
                return Reply.text(Base64.getEncoder().encodeToString(gatewayKeys.getPublic().getEncoded()));
            case "transaction":
                return transaction(q);
            default:
                Reply page = Reply.text("<html><body><h3>" + q.getOrDefault("status", "") + "</h3></body></html>");
                page.type = "text/html; charset=utf-8";
                return page;
        }
    }

    Reply transaction(Map<String, String> q) {
        Map<String, String> order;
        try {
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, gatewayKeys.getPrivate());
            order = form(new String(cipher.doFinal(Base64.getDecoder().decode(q.get("enc_val"))), StandardCharsets.UTF_8));
        } catch (Exception e) {
            order = null;
        }
        String status;
        if (order == null || !ACCESS_CODE.equals(q.get("access_code")) || !MERCHANT_ID.equals(q.get("merchant_id")))
            status = "Security Error. Please try again.";
        else
            status = approvePayments ? "Transaction Successful" : "Transaction Declined";
        paidOrders.put(q.get("order_id"), status);
        String back = status.equals("Transaction Successful") || status.equals("Transaction Declined")
                ? q.get("redirect_url") : q.get("cancel_url");
        Reply reply = Reply.status(302, status);
        reply.location = back + "?order_id=" + enc(q.get("order_id")) + "&status=" + enc(status)
                + (order == null ? "" : "&amount=" + enc(order.get("amount")) + "&currency=" + enc(order.get("currency")));
        return reply;
    }

    static String enc(String value) {
        return URLEncoder.encode(value == null ? "" : value, StandardCharsets.UTF_8);
    }

    // ---- JSON ----

    static Map<String, Object> obj(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2)
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return map;
    }

    static Reply json(Object value) {
        Reply reply = Reply.text(toJson(value));
        reply.type = "application/json; charset=utf-8";
        return reply;
    }

    static String toJson(Object value) {
        StringBuilder out = new StringBuilder();
        if (value instanceof Map) {
            out.append('{');
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet())
                out.append(out.length() > 1 ? "," : "").append(toJson(e.getKey())).append(':').append(toJson(e.getValue()));
            return out.append('}').toString();
        }
        if (value instanceof List) {
            out.append('[');
            for (Object item : (List<?>) value)
                out.append(out.length() > 1 ? "," : "").append(toJson(item));
            return out.append(']').toString();
        }
        out.append('"');
        for (char c : String.valueOf(value).toCharArray()) {
            if (c == '"' || c == '\\')
                out.append('\\').append(c);
            else if (c < 0x20)
                out.append(String.format("\\u%04x", (int) c));
            else
                out.append(c);
        }
        return out.append('"').toString();
    }
}
