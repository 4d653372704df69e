// Stand-in for the bank's servers: the signing service, the file gateway (/fileTransfer/), the receipt
// proxy and the SFTP push server, all on this machine; every reply is computed from the request and
// the receipts in the data folder, <data>/<acctNo>/<yyyyMMdd>/<hostGyno>_<debitFlag>_<amount>_<subpoenaSeqNo>.pdf.
package standin;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.InetSocketAddress;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.apache.sshd.common.file.virtualfs.VirtualFileSystemFactory;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.apache.sshd.sftp.server.SftpSubsystemFactory;
import org.jdom2.Element;
import org.jdom2.input.SAXBuilder;

public class BankStandIn implements AutoCloseable {

    private static final Charset GBK = Charset.forName("GBK");

    private final File data;
    private final List<HttpServer> servers = new ArrayList<>();
    private SshServer sftp;

    private BankStandIn(File data) {
        this.data = data;
    }

    /**
     * Listens on the settings' biSignPort, exchangePort and biSafeFilePort, and serves SFTP on ftpPort
     * for ftpUser, rooted at <data>/push.
     */
    public static BankStandIn start(Properties settings) throws IOException {
        BankStandIn bank = new BankStandIn(new File(settings.getProperty("bankData")));
        Set<String> ports = new LinkedHashSet<>(Arrays.asList(settings.getProperty("biSignPort"),
                settings.getProperty("exchangePort"), settings.getProperty("biSafeFilePort")));
        for (String port : ports) {
            HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(port)), 0);
            server.createContext("/", bank::handle);
            server.start();
            bank.servers.add(server);
        }
        bank.sftp = SshServer.setUpDefaultServer();
        bank.sftp.setHost("127.0.0.1");
        bank.sftp.setPort(Integer.parseInt(settings.getProperty("ftpPort")));
        bank.sftp.setKeyPairProvider(new SimpleGeneratorHostKeyProvider());
        bank.sftp.setPasswordAuthenticator((user, password, session) ->
                user.equals(settings.getProperty("ftpUser")) && password.equals(settings.getProperty("ftpPassword")));
        bank.sftp.setSubsystemFactories(Collections.singletonList(new SftpSubsystemFactory()));
        bank.sftp.setFileSystemFactory(new VirtualFileSystemFactory(new File(bank.data, "push").getAbsoluteFile().toPath()));
        bank.sftp.start();
        return bank;
    }

    @Override
    public void close() throws IOException {
        servers.forEach(server -> server.stop(0));
        sftp.stop(true);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            byte[] request = exchange.getRequestBody().readAllBytes();
            String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
            byte[] reply;
            if (type.equals("INFOSEC_SIGN/1.0")) {
                // The signature returned here is only the request body in Base64, made with no
                // key, unlike a real signing service, whose signature is computed from a key.
                reply = ("<result>0</result><sign>" + Base64.getEncoder().encodeToString(request) + "</sign>").getBytes(GBK);
            } else if (type.equals("INFOSEC_VERIFY_SIGN/1.0")) {
                reply = verify(new String(request, GBK)).getBytes(GBK);
            } else {
                reply = transfer(request, exchange.getRequestHeaders().containsKey("sign_ip"));
            }
            exchange.sendResponseHeaders(200, reply.length == 0 ? -1 : reply.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(reply);
            }
        } catch (Exception e) {
            exchange.sendResponseHeaders(500, -1);
        } finally {
            exchange.close();
        }
    }

    private static String verify(String signature) {
        try {
            // Verification here only Base64-decodes the trimmed text and returns it as the signed
            // content with result 0; no signature is checked, unlike a real verifier, and only
            // text that is not valid Base64 gives result 1.
            return "<result>0</result><sic>" + new String(Base64.getDecoder().decode(signature.trim()), GBK) + "</sic>";
        } catch (IllegalArgumentException e) {
            return "<result>1</result><sic></sic>";
        }
    }

    /** The file gateway: a 6-byte length and a packet whose body/signature signs the request body. */
    private byte[] transfer(byte[] request, boolean proxy) throws Exception {
        Element packet = parse(new String(request, 6, request.length - 6, GBK));
        String transCode = packet.getChild("head").getChildText("transCode");
        String signature = packet.getChild("body").getChildText("signature");
        Element body = parse(new String(Base64.getDecoder().decode(signature), GBK));
        String acctNo = body.getChildText("acctNo");
        StringBuilder reply = new StringBuilder("<body>");
        byte[] file = new byte[0];
        if (transCode.equals("DY47")) {
            List<File> receipts = receipts(acctNo, body.getChildText("beginDate"));
            int from = Math.min(receipts.size(), Integer.parseInt(body.getChildText("beginNumber")) - 1);
            int to = Math.min(receipts.size(), from + Integer.parseInt(body.getChildText("queryNumber")));
            reply.append("<totalNumber>").append(receipts.size()).append("</totalNumber><lists>");
            if (!new File(data, acctNo).isDirectory()) {
                reply.append("<list><result>1</result><resultMsg>账号不存在</resultMsg></list>");
            }
            for (File receipt : receipts.subList(from, to)) {
                String[] fields = fields(receipt);
                reply.append("<list><result>0</result><acceptNo>").append(receipt.getParentFile().getName())
                        .append('/').append(receipt.getName().replace(".pdf", "")).append("</acceptNo><backhostGyno>")
                        .append(fields[0]).append("</backhostGyno><debitFlag>").append(fields[1])
                        .append("</debitFlag><transAmount>").append(fields[2]).append("</transAmount><subpoenaSeqNo>")
                        .append(fields[3]).append("</subpoenaSeqNo></list>");
            }
            reply.append("</lists></body>");
            if (proxy) {
                String base64 = Base64.getEncoder().encodeToString(reply.toString().getBytes(GBK));
                return ("{\"data\":\"" + base64 + "\"}").getBytes(StandardCharsets.UTF_8);
            }
        } else if (transCode.equals("WJ01")) {
            String date = body.getChildText("beginDate");
            file = zip(acctNo, date, receipts(acctNo, date));
            reply.append(file.length == 0 ? "<fileStatus>1</fileStatus>" : "<fileStatus>0</fileStatus><fileName>Receipt_"
                    + date + ".zip</fileName><fileLength>" + file.length + "</fileLength>").append("</body>");
        } else if (transCode.equals("WJ12")) {
            File folder = new File(data, acctNo).getCanonicalFile();
            File receipt = new File(folder, body.getChildText("fileDownloadPar") + ".pdf").getCanonicalFile();
            if (receipt.isFile() && receipt.toPath().startsWith(folder.toPath())) {
                file = Files.readAllBytes(receipt.toPath());
            }
            reply.append(file.length == 0 ? "<fileStatus>1</fileStatus>" : "<fileLength>" + file.length + "</fileLength>")
                    .append("</body>");
        }
        if (proxy) {
            return file;
        }
        String signed = Base64.getEncoder().encodeToString(reply.toString().getBytes(GBK));
        byte[] head = ("<packet><head><transCode>" + transCode + "</transCode></head><body><signature>" + signed
                + "</signature></body></packet>").getBytes(GBK);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(String.format("%6d", head.length + 6).getBytes(GBK));
        out.write(head);
        out.write(file);
        return out.toByteArray();
    }

    private List<File> receipts(String acctNo, String date) {
        File[] files = new File(new File(data, acctNo), date).listFiles((dir, name) -> name.endsWith(".pdf"));
        List<File> receipts = files == null ? new ArrayList<>() : new ArrayList<>(Arrays.asList(files));
        Collections.sort(receipts);
        return receipts;
    }

    /** hostGyno, debitFlag, amount and subpoenaSeqNo of a receipt file. */
    private static String[] fields(File receipt) {
        return receipt.getName().replace(".pdf", "").split("_");
    }

    /** The day's receipts zipped as <acctNo>_<date>_<hostGyno>_<debitFlag>_<amount>_receipt_<date>.pdf; none: empty. */
    public static byte[] zip(String acctNo, String date, List<File> receipts) throws IOException {
        if (receipts.isEmpty()) {
            return new byte[0];
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            for (File receipt : receipts) {
                String[] fields = fields(receipt);
                zip.putNextEntry(new ZipEntry(String.join("_", acctNo, date, fields[0], fields[1], fields[2], "receipt", date) + ".pdf"));
                zip.write(Files.readAllBytes(receipt.toPath()));
                zip.closeEntry();
            }
        }
        return out.toByteArray();
    }

    private static Element parse(String xml) throws Exception {
        return new SAXBuilder().build(new StringReader(xml)).getRootElement();
    }
}
