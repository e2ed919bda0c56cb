// Stand-in for the payment part of the app's server: the ops of payment/action/PaymentActionC.jspx and
// apppay/action/PayActionC.jspx, answering from data/orders.properties (trade no -> amount, subject,
// status), read afresh on every request. An unknown trade answers {"success":false}. Alipay gets the
// merchant's parameters and an RSA key pair this server makes once (private key PKCS#8, public key X.509,
// both Base64); the other channels get the order prepared for their SDK; singleTradeQuery answers the
// order's status. Nothing here marks a trade paid.
package stubserver;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.Map;
import java.util.Properties;

public final class PaymentOps {
    private static final String FAIL = "{\"success\":false,\"msg\":\"no such order\"}";
    /** The hospital's merchant settings with each channel (made-up values). */
    private static final String ALIPAY_PARTNER = "2088000000000001";
    private static final String ALIPAY_SELLER = "pay@hospital.example";
    private static final String UNIONPAY_MODE = "01";
    private static final String BOCOM_MERCHANT = "301310000000001";
    private static final String WX_APPID = "wx0000000000000001";
    private static final String WX_PARTNER = "1200000001";
    private static final String WX_KEY = "kymhstubserverwechatpaykey000001";
    private static final String ALLINPAY_MODE = "00";

    private final KymhServer server;
    private KeyPair alipayKeys;

    private PaymentOps(KymhServer server) {
        this.server = server;
    }

    public static void register(KymhServer server) {
        PaymentOps ops = new PaymentOps(server);
        String page = KymhServer.PAYMENT_PAGE;
        server.route(page, "alipayPayment", q -> ops.alipay(q));
        server.route(page, "queryAlipayParams", q -> ops.alipay(q));
        server.route(page, "upmpPayment", q -> ops.upmp(q));
        server.route(page, "upmpPurchase", q -> ops.upmpPurchase(q));
        server.route(page, "qyPay", q -> ops.qyPay(q));
        server.route(page, "usmpayPayment", q -> ops.ums(q));
        server.route(page, "bocomPayment", q -> ops.bocom(q));
        server.route(page, "wxPayment", q -> ops.wx(q));
        server.route(page, "singleTradeQuery", q -> ops.query(q));
        server.route(KymhServer.PAY_PAGE, "payHandle", q -> ops.allinpay(q));
    }

    /** One order of the data file. */
    private static final class Order {
        String tradeNo;
        String amount;
        String subject;
        String status;
    }

    /** The order with this trade no, or null when the data file has none. */
    private Order order(String tradeNo) throws IOException {
        Properties p = new Properties();
        try (Reader r = new InputStreamReader(Files.newInputStream(
                new File(server.getDataDir(), "orders.properties").toPath()), StandardCharsets.UTF_8)) {
            p.load(r);
        }
        if (tradeNo == null || p.getProperty(tradeNo + ".amount") == null) {
            return null;
        }
        Order o = new Order();
        o.tradeNo = tradeNo;
        o.amount = p.getProperty(tradeNo + ".amount").trim();
        o.subject = p.getProperty(tradeNo + ".subject", "").trim();
        o.status = p.getProperty(tradeNo + ".status", "0").trim();
        return o;
    }

    /** A JSON object of string values from name/value pairs. */
    private static String obj(String... kv) {
        StringBuilder sb = new StringBuilder("{");
        for (int i = 0; i + 1 < kv.length; i += 2) {
            sb.append(i == 0 ? "" : ",").append(KymhServer.json(kv[i])).append(':')
                    .append(KymhServer.json(kv[i + 1]));
        }
        return sb.append('}').toString();
    }

    private synchronized KeyPair alipayKeys() throws GeneralSecurityException {
        if (alipayKeys == null) {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(1024);
            alipayKeys = generator.generateKeyPair();
        }
        return alipayKeys;
    }

    private String alipay(Map<String, String> q) throws Exception {
        Order o = order(q.get("out_trade_no"));
        if (o == null) {
            return FAIL;
        }
        KeyPair keys = alipayKeys();
        Base64.Encoder b64 = Base64.getEncoder();
        String params = obj("PARTNER", ALIPAY_PARTNER, "SELLER_ID", ALIPAY_SELLER,
                "PUBLIC_KEY", b64.encodeToString(keys.getPublic().getEncoded()), "SIGN_TYPE", "RSA",
                "SERVICE", "mobile.securitypay.pay", "INPUT_CHARSET", "utf-8", "IT_B_PAY", "30m",
                "NOTIFY_URL", server.baseUrl() + "payment/notify/alipay",
                "PRIVATE_KEY", b64.encodeToString(keys.getPrivate().getEncoded()));
        String record = obj("OUT_TRADE_NO", o.tradeNo, "TOTAL_FEE", o.amount, "SUBJECT", o.subject);
        return "{\"success\":true,\"params_info\":" + params + ",\"record_info\":" + record + "}";
    }

    /** UnionPay: the transaction number the plug-in pays (the order's trade no) and the channel mode. */
    private String upmp(Map<String, String> q) throws IOException {
        Order o = order(q.get("out_trade_no"));
        return o == null ? FAIL : "{\"success\":true,\"data\":"
                + obj("OUT_TRADE_NO", o.tradeNo, "MODE_TYPE", UNIONPAY_MODE) + "}";
    }

    private String upmpPurchase(Map<String, String> q) throws IOException {
        Order o = order(q.get("out_trade_no"));
        return o == null ? FAIL : "{\"success\":true,\"out_trade_no\":" + KymhServer.json(o.tradeNo) + "}";
    }

    private String qyPay(Map<String, String> q) throws IOException {
        Order o = order(q.get("out_trade_no"));
        return o == null ? FAIL : "{\"success\":true,\"data\":"
                + obj("out_trade_no", o.tradeNo, "modeType", UNIONPAY_MODE) + "}";
    }

    /** UMS: the order as the XML the SDK's Initialize screen takes. */
    private String ums(Map<String, String> q) throws IOException {
        Order o = order(q.get("out_trade_no"));
        if (o == null) {
            return FAIL;
        }
        String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><umspay><orderId>" + xml(o.tradeNo)
                + "</orderId><amount>" + xml(o.amount) + "</amount><subject>" + xml(o.subject)
                + "</subject></umspay>";
        return "{\"success\":true,\"content\":" + KymhServer.json(xml) + "}";
    }

    private static String xml(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /** Bank of Communications: the order the bank's B2C page pays. */
    private String bocom(Map<String, String> q) throws IOException {
        Order o = order(q.get("out_trade_no"));
        return o == null ? FAIL : "{\"success\":true,\"content\":" + obj("orderNo", o.tradeNo,
                "merchNo", BOCOM_MERCHANT, "orderDate", new SimpleDateFormat("yyyyMMdd").format(new Date())) + "}";
    }

    /** WeChat: the pay request's fields, signed with MD5 over the sorted fields and the merchant key. */
    private String wx(Map<String, String> q) throws Exception {
        Order o = order(q.get("out_trade_no"));
        if (o == null) {
            return FAIL;
        }
        String nonce = Long.toHexString(new SecureRandom().nextLong());
        String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
        String prepay = "wx" + o.tradeNo;
        String signed = "appid=" + WX_APPID + "&noncestr=" + nonce + "&package=Sign=WXPay&partnerid="
                + WX_PARTNER + "&prepayid=" + prepay + "&timestamp=" + timestamp + "&key=" + WX_KEY;
        StringBuilder sign = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(signed.getBytes(StandardCharsets.UTF_8))) {
            sign.append(String.format("%02X", b));
        }
        return "{\"success\":true,\"content\":" + obj("appid", WX_APPID, "partnerid", WX_PARTNER,
                "prepayid", prepay, "noncestr", nonce, "timestamp", timestamp, "package", "Sign=WXPay",
                "sign", sign.toString()) + "}";
    }

    private String query(Map<String, String> q) throws IOException {
        Order o = order(q.get("out_trade_no"));
        return o == null ? FAIL : "{\"success\":true,\"data\":"
                + obj("OUT_TRADE_NO", o.tradeNo, "TRADE_STATUS", o.status) + "}";
    }

    /** Allinpay (PayActionC.jspx): the order as the pay data the Allinpay app takes. */
    private String allinpay(Map<String, String> q) throws IOException {
        Order o = order(q.get("TRADE_NO"));
        if (o == null) {
            return FAIL;
        }
        String payData = obj("orderNo", o.tradeNo, "orderAmount", o.amount, "productName", o.subject);
        return "{\"success\":true,\"data\":{\"payData\":" + KymhServer.json(payData)
                + ",\"mode\":" + KymhServer.json(ALLINPAY_MODE) + "}}";
    }
}
