// Stand-in for the intercom's gateway (the PICG, a device on the plant's LAN), written from the
// app's callers: rx/RxGetPICGStatus, rx/RxGetNicknames, rx/RxDownloadRubrica, rx/RxDownloadMailbox,
// inbox/MessageDetailsFragment (attachments), bootstrap/SyncWorker, linphone/LpSipMessenger and
// rx/RxNetworkDiscoveryCompat. An HTTP server on 127.0.0.1 or another loopback address (port 80 by default, as the app calls
// "http://" + proxy with a bare IPv4 proxy) with HTTP digest auth for the plant's SIP id and
// password, answering:
//   /rest/get_info.php?action=status    JSON array of {"PARAM": .., "VALUE": ..}
//   /rest/get_info.php?action=nickname  JSON array of {"EXT": .., "ROLE": .., "NAME": ..}
//   /rest/get_file.php?name=rubrica     the phone book SQLite file (tables of sql/DatabaseTables)
//   /rest/get_file.php?name=mailbox     the mailbox SQLite file (table MAILBOX)
//   /attached/<name>                    the attachment given under that name
// from the values it is given, and optionally announcing itself over mDNS as _eipvdes._tcp. with
// the TXT keys mac, domain and proxy. With cloud(..) it also plays the cloud proxy on port 443 of the
// same address: HTTPS (a self-signed certificate made with the JDK's keytool, for that IP address),
// digest auth with the cloud domain as user and the plant's token as password (as
// rx/HttpClientFactory sends them), answering
//   /phonebook/domains/<domain>/<version>  the phone book SQLite file, when version is its MD5 hex
// A device trusts that certificate through cloudKeyStore() (JKS, no password needed to read it).
// The SQLite files are written with android.database.sqlite,
// so the server runs only under Robolectric.
package com.pelmeto.stubs.gateway;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.Gson;
import com.sun.net.httpserver.Authenticator;
import com.sun.net.httpserver.HttpContext;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpPrincipal;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.jmdns.JmDNS;
import javax.jmdns.ServiceInfo;
import javax.jmdns.impl.ServiceInfoImpl;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Usage: {@code new GatewayServer(sipId, sipPassword).statusParam("VM_ENABLED", "1")
 * .nickname("101", "PI", "Home").rubricaRow("PHONEBOOK", "GID", 5, "ID", 1, "NAME", "Door", "TYPE", "PE")
 * .mailboxEntry(1, 101, 1700000000L, 1, previewBytes, 7, "U").attachment("a.jpg", jpegBytes)
 * .start();} ... {@code stop();}
 */
public class GatewayServer {

    private static final String REALM = "gateway";
    private static final String SERVICE_TYPE = "_eipvdes._tcp.local.";

    /** The phone book tables with the columns that sql/Queries.java and the sql/*.kt readers use. */
    private static final String[] RUBRICA_TABLES = {
            "CREATE TABLE PHONEBOOK (ID INTEGER, GID INTEGER, NAME TEXT, NAME_2 TEXT, NAME_EXT TEXT, TYPE TEXT,"
                    + " ENABLE INTEGER, BU INTEGER, ST INTEGER, ZONE INTEGER, INT INTEGER, MID INTEGER, GATE INTEGER,"
                    + " GATE_2 INTEGER, AUTO INTEGER, LIGHT INTEGER, NOTE TEXT)",
            "CREATE TABLE PID_LIST (ID INTEGER, GID INTEGER, MAC TEXT, IP TEXT, PID INTEGER, PID_ROLE TEXT)",
            "CREATE TABLE BUILDING_LIST (ID INTEGER, NAME TEXT)",
            "CREATE TABLE STAIR_LIST (ID INTEGER, NAME TEXT, BUID INTEGER)",
            "CREATE TABLE TVCC_LIST (ID INTEGER, NAME TEXT, ENDPOINT TEXT, ENDPOINT_LOW TEXT, SIP_LID INTEGER,"
                    + " SIP_HID INTEGER, ZONE INTEGER)",
            "CREATE TABLE TVCC_RULES (ID INTEGER, TVCC_ID INTEGER, GA_GID INTEGER)",
            "CREATE TABLE ACTUATOR_LIST (ID INTEGER, NAME TEXT, GID_PE INTEGER, ATT_ID INTEGER, CMD TEXT, DTMF TEXT,"
                    + " ICON INTEGER, MSG TEXT)",
            "CREATE TABLE ACTUATOR_RULES (ID INTEGER, ACTUATOR_ID INTEGER, GA_GID INTEGER)",
            "CREATE TABLE ICON_LIST (ID INTEGER, NAME TEXT)",
            "CREATE TABLE SYSTEM (ID INTEGER, PARAM TEXT, VALUE TEXT)",
    };

    private static final String MAILBOX_TABLE = "CREATE TABLE MAILBOX (ID INTEGER PRIMARY KEY, CALLERID INTEGER,"
            + " ORIGTIME INTEGER, IDMAILBOX INTEGER, RECORDING BLOB, FILENAME INTEGER, FLAG TEXT)";

    private final String mUser;
    private final String mPassword;
    private String mHost = "127.0.0.1";
    private int mPort = 80;
    private final List<Map<String, Object>> mStatus = new ArrayList<>();
    private final List<Map<String, Object>> mNicknames = new ArrayList<>();
    private final List<Object[]> mRubricaRows = new ArrayList<>();
    private final List<ContentValues> mMailboxRows = new ArrayList<>();
    private final Map<String, byte[]> mAttachments = new HashMap<>();
    private Map<String, String> mAnnounceTxt;
    private String mCloudUser;
    private String mCloudToken;
    private File mCloudKeyStore;
    private HttpsServer mCloudServer;

    private final Set<String> mNonces = Collections.synchronizedSet(new HashSet<String>());
    private final SecureRandom mRandom = new SecureRandom();
    private final Gson mGson = new Gson();
    private byte[] mRubricaFile;
    private byte[] mMailboxFile;
    private HttpServer mServer;
    private JmDNS mJmDNS;

    /** user and password are what the app sends: the plant's RegisterSipResult id and pwd. */
    public GatewayServer(String user, String password) {
        mUser = user;
        mPassword = password;
    }

    /** The address it listens on (and announces on): 127.0.0.1 unless set, e.g. 127.0.12.34. */
    public GatewayServer host(String host) {
        mHost = host;
        return this;
    }

    /** 80 unless set; 0 takes any free port (see getPort()). */
    public GatewayServer port(int port) {
        mPort = port;
        return this;
    }

    /** value is a String, a number or a List (sent as a JSON array). */
    public GatewayServer statusParam(String param, Object value) {
        Map<String, Object> entry = new LinkedHashMap<>();
        entry.put("PARAM", param);
        entry.put("VALUE", value);
        mStatus.add(entry);
        return this;
    }

    public GatewayServer nickname(String ext, String role, String name) {
        Map<String, Object> entry = new LinkedHashMap<>();
        entry.put("EXT", ext);
        entry.put("ROLE", role);
        entry.put("NAME", name);
        mNicknames.add(entry);
        return this;
    }

    /**
     * One row of a phone book table (PHONEBOOK, PID_LIST, BUILDING_LIST, STAIR_LIST, TVCC_LIST,
     * TVCC_RULES, ACTUATOR_LIST, ACTUATOR_RULES, ICON_LIST, SYSTEM) as column, value pairs; a column
     * left out is NULL.
     */
    public GatewayServer rubricaRow(String table, Object... columnsAndValues) {
        Object[] row = new Object[columnsAndValues.length + 1];
        row[0] = table;
        System.arraycopy(columnsAndValues, 0, row, 1, columnsAndValues.length);
        mRubricaRows.add(row);
        return this;
    }

    /** One video message; flag "U" is unread, "R" read; recording is the preview (may be null). */
    public GatewayServer mailboxEntry(int id, int callerId, long origTime, int idMailbox, byte[] recording,
                                      int filename, String flag) {
        ContentValues values = new ContentValues();
        values.put("ID", id);
        values.put("CALLERID", callerId);
        values.put("ORIGTIME", origTime);
        values.put("IDMAILBOX", idMailbox);
        values.put("RECORDING", recording);
        values.put("FILENAME", filename);
        values.put("FLAG", flag);
        mMailboxRows.add(values);
        return this;
    }

    /** Served at /attached/name. */
    public GatewayServer attachment(String name, byte[] content) {
        mAttachments.put(name, content);
        return this;
    }

    /** Announces the gateway on its host address over mDNS as _eipvdes._tcp. with these TXT values (null ones left out). */
    public GatewayServer announce(String mac, String domain, String proxy) {
        mAnnounceTxt = new HashMap<>();
        putIfSet(mAnnounceTxt, "mac", mac);
        putIfSet(mAnnounceTxt, "domain", domain);
        putIfSet(mAnnounceTxt, "proxy", proxy);
        return this;
    }

    private static void putIfSet(Map<String, String> map, String key, String value) {
        if (value != null) {
            map.put(key, value);
        }
    }

    /** Also serves the phone book as the cloud proxy (HTTPS, port 443) for this cloud domain and token. */
    public GatewayServer cloud(String cloudDomain, String token) {
        mCloudUser = cloudDomain;
        mCloudToken = token;
        return this;
    }

    /** The cloud's key store (made at the first start): a device that trusts its certificate takes it as trust store. */
    public File cloudKeyStore() {
        return mCloudKeyStore;
    }

    /** The phone book's cloud version (the MD5 hex of the file served since the last start). */
    public String rubricaVersion() {
        return hexMd5(mRubricaFile);
    }

    public int getPort() {
        return mServer.getAddress().getPort();
    }

    /** Writes the two SQLite files, listens, and returns once an announced service can be found. */
    public GatewayServer start() throws IOException {
        mRubricaFile = writeRubrica();
        mMailboxFile = writeMailbox();

        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getByName(mHost), mPort), 0);
        DigestAuthenticator authenticator = new DigestAuthenticator(mUser, mPassword);
        addContext(mServer, "/rest/get_info.php", new InfoHandler(), authenticator);
        addContext(mServer, "/rest/get_file.php", new FileHandler(), authenticator);
        addContext(mServer, "/attached/", new AttachmentHandler(), authenticator);
        mServer.start();
        if (mCloudUser != null) {
            startCloud();
        }

        if (mAnnounceTxt != null) {
            mJmDNS = JmDNS.create(InetAddress.getByName(mHost), "gateway");
            ServiceInfo info = ServiceInfo.create(SERVICE_TYPE, "PICG", getPort(), 0, 0, mAnnounceTxt);
            mJmDNS.registerService(info);
            // A service is answered for only once it has been announced, some seconds after registering.
            ((ServiceInfoImpl) info).waitForAnnounced(10000);
        }
        return this;
    }

    public void stop() throws IOException {
        if (mJmDNS != null) {
            mJmDNS.unregisterAllServices();
            mJmDNS.close();
            mJmDNS = null;
        }
        if (mServer != null) {
            mServer.stop(0);
            mServer = null;
        }
        if (mCloudServer != null) {
            mCloudServer.stop(0);
            mCloudServer = null;
        }
    }

    private void startCloud() throws IOException {
        char[] password = "cloudstore".toCharArray();
        if (mCloudKeyStore == null) {
            mCloudKeyStore = File.createTempFile("cloud", ".jks");
            mCloudKeyStore.delete();
            mCloudKeyStore.deleteOnExit();
            Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                    "-keystore", mCloudKeyStore.getPath(), "-storetype", "JKS", "-storepass", new String(password), "-keypass", new String(password),
                    "-alias", "cloud", "-keyalg", "RSA", "-keysize", "2048", "-validity", "2",
                    "-dname", "CN=" + mHost, "-ext", "SAN=ip:" + mHost).inheritIO().start();
            try {
                if (keytool.waitFor() != 0) {
                    throw new IOException("keytool failed");
                }
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
        }
        try (FileInputStream in = new FileInputStream(mCloudKeyStore)) {
            KeyStore keyStore = KeyStore.getInstance("JKS");
            keyStore.load(in, password);
            KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keys.init(keyStore, password);
            SSLContext tls = SSLContext.getInstance("TLS");
            tls.init(keys.getKeyManagers(), null, null);
            mCloudServer = HttpsServer.create(new InetSocketAddress(InetAddress.getByName(mHost), 443), 0);
            mCloudServer.setHttpsConfigurator(new HttpsConfigurator(tls));
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
        addContext(mCloudServer, "/phonebook/domains/", new CloudPhonebookHandler(), new DigestAuthenticator(mCloudUser, mCloudToken));
        mCloudServer.start();
    }

    private static void addContext(HttpServer server, String path, HttpHandler handler, Authenticator authenticator) {
        HttpContext context = server.createContext(path, handler);
        context.setAuthenticator(authenticator);
    }

    private byte[] writeRubrica() throws IOException {
        File file = File.createTempFile("rubrica", ".db");
        file.delete();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
        try {
            for (String create : RUBRICA_TABLES) {
                db.execSQL(create);
            }
            for (Object[] row : mRubricaRows) {
                ContentValues values = new ContentValues();
                for (int i = 1; i + 1 < row.length; i += 2) {
                    putValue(values, (String) row[i], row[i + 1]);
                }
                db.insertOrThrow((String) row[0], null, values);
            }
        } finally {
            db.close();
        }
        return readAndDelete(file);
    }

    private byte[] writeMailbox() throws IOException {
        File file = File.createTempFile("mailbox", ".db");
        file.delete();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
        try {
            db.execSQL(MAILBOX_TABLE);
            for (ContentValues values : mMailboxRows) {
                db.insertOrThrow("MAILBOX", null, values);
            }
        } finally {
            db.close();
        }
        return readAndDelete(file);
    }

    private static void putValue(ContentValues values, String column, Object value) {
        if (value == null) {
            values.putNull(column);
        } else if (value instanceof Integer) {
            values.put(column, (Integer) value);
        } else if (value instanceof Long) {
            values.put(column, (Long) value);
        } else if (value instanceof byte[]) {
            values.put(column, (byte[]) value);
        } else {
            values.put(column, value.toString());
        }
    }

    private static byte[] readAndDelete(File file) throws IOException {
        byte[] bytes = Files.readAllBytes(file.toPath());
        file.delete();
        return bytes;
    }

    private static String queryParam(HttpExchange exchange, String name) {
        String query = exchange.getRequestURI().getQuery();
        if (query != null) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0 && pair.substring(0, eq).equals(name)) {
                    return pair.substring(eq + 1);
                }
            }
        }
        return null;
    }

    private static void send(HttpExchange exchange, byte[] body, String contentType) throws IOException {
        if (body == null) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(200, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private class InfoHandler implements HttpHandler {
        @Override
        public void handle(HttpExchange exchange) throws IOException {
            String action = queryParam(exchange, "action");
            List<Map<String, Object>> answer = "status".equals(action) ? mStatus
                    : "nickname".equals(action) ? mNicknames : null;
            send(exchange, answer == null ? null : mGson.toJson(answer).getBytes(StandardCharsets.UTF_8),
                    "application/json");
        }
    }

    private class FileHandler implements HttpHandler {
        @Override
        public void handle(HttpExchange exchange) throws IOException {
            String name = queryParam(exchange, "name");
            byte[] file = "rubrica".equals(name) ? mRubricaFile : "mailbox".equals(name) ? mMailboxFile : null;
            send(exchange, file, "application/octet-stream");
        }
    }

    private class AttachmentHandler implements HttpHandler {
        @Override
        public void handle(HttpExchange exchange) throws IOException {
            String name = exchange.getRequestURI().getPath().substring("/attached/".length());
            String type = URLConnection.guessContentTypeFromName(name);
            send(exchange, mAttachments.get(name), type == null ? "application/octet-stream" : type);
        }
    }

    /** /phonebook/domains/<domain>/<version>: the domain is the cloud domain less its proxy suffix. */
    private class CloudPhonebookHandler implements HttpHandler {
        @Override
        public void handle(HttpExchange exchange) throws IOException {
            String[] parts = exchange.getRequestURI().getPath().substring("/phonebook/domains/".length()).split("/");
            boolean found = parts.length == 2
                    && (mCloudUser.equals(parts[0]) || mCloudUser.startsWith(parts[0] + "."))
                    && parts[1].equals(hexMd5(mRubricaFile));
            send(exchange, found ? mRubricaFile : null, "application/octet-stream");
        }
    }

    /** RFC 2617 digest auth (MD5, qop "auth" or none); every request without valid credentials gets a new nonce. */
    private class DigestAuthenticator extends Authenticator {

        private final String mDigestUser;
        private final String mDigestPassword;
        private final Pattern mParam = Pattern.compile("(\\w+)=(?:\"([^\"]*)\"|([^,\\s]*))");

        DigestAuthenticator(String user, String password) {
            mDigestUser = user;
            mDigestPassword = password;
        }

        @Override
        public Result authenticate(HttpExchange exchange) {
            String header = exchange.getRequestHeaders().getFirst("Authorization");
            if (header != null && header.regionMatches(true, 0, "Digest ", 0, 7)) {
                Map<String, String> p = new HashMap<>();
                Matcher m = mParam.matcher(header.substring(7));
                while (m.find()) {
                    p.put(m.group(1), m.group(2) != null ? m.group(2) : m.group(3));
                }
                if (mDigestUser.equals(p.get("username")) && mNonces.contains(p.get("nonce"))
                        && exchange.getRequestURI().toString().equals(p.get("uri"))) {
                    String ha1 = md5(mDigestUser + ":" + REALM + ":" + mDigestPassword);
                    String ha2 = md5(exchange.getRequestMethod() + ":" + p.get("uri"));
                    String expected = p.get("qop") == null
                            ? md5(ha1 + ":" + p.get("nonce") + ":" + ha2)
                            : md5(ha1 + ":" + p.get("nonce") + ":" + p.get("nc") + ":" + p.get("cnonce") + ":"
                            + p.get("qop") + ":" + ha2);
                    if (expected.equals(p.get("response"))) {
                        return new Success(new HttpPrincipal(mDigestUser, REALM));
                    }
                }
            }
            byte[] bytes = new byte[16];
            mRandom.nextBytes(bytes);
            String nonce = hex(bytes);
            mNonces.add(nonce);
            exchange.getResponseHeaders().set("WWW-Authenticate",
                    "Digest realm=\"" + REALM + "\", qop=\"auth\", nonce=\"" + nonce + "\", algorithm=MD5");
            return new Retry(401);
        }
    }

    private static String md5(String text) {
        return hexMd5(text.getBytes(StandardCharsets.UTF_8));
    }

    private static String hexMd5(byte[] bytes) {
        try {
            return hex(MessageDigest.getInstance("MD5").digest(bytes));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
