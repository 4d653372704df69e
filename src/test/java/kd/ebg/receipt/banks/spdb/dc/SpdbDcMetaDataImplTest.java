/*
 * Checks the metadata that ExampleHost.register() returns for the SPDB_DC bank version: its
 * identity strings, exchange protocol and charset, key names, the two login forms, the business
 * implementation classes, the property config type and the detail-number rules. Each login form is
 * flattened by describe into one string per setting, so a single list comparison checks every key,
 * default and flag, and the order of the settings in the form.
 */
package kd.ebg.receipt.banks.spdb.dc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.ebg.egf.common.model.bank.login.BankLoginConfig;
import kd.ebg.receipt.banks.spdb.dc.service.receipt.BankReceiptDownloadImpl;
import kd.ebg.receipt.banks.spdb.dc.service.receipt.BankReceiptFetchListImpl;
import kd.ebg.receipt.banks.spdb.dc.service.receipt.SPDBDCCommConfig;
import kd.ebg.receipt.business.receipt.query.FileReceiptImpl;
import standin.ExampleHost;

class SpdbDcMetaDataImplTest {

    /** key=default, then r (read-only), n (nullable), p (integer port) for each flag set. */
    private static List<String> describe(List<BankLoginConfig> configs) {
        // Flags are appended in the fixed order r, n, p, each after a space, so an empty default
        // still shows its "=": a nullable setting unitNo with default "" gives "unitNo= n", and an
        // integer-port setting biSignPort with default "" gives "biSignPort= p".
        return configs.stream().map(c -> c.getKey() + "=" + c.getDefaultValue() + (c.isReadOnly() ? " r" : "")
                + (c.isNullable() ? " n" : "") + (c.isIntegerPort() ? " p" : "")).collect(Collectors.toList());
    }

    @Test
    void registrationGivesTheBankVersionAndItsSettings() {
        SpdbDcMetaDataImpl metaData = ExampleHost.register();

        assertEquals("SPDB_DC", metaData.getBankVersionID());
        assertEquals("浦发银行直联版", metaData.getBankVersionName());
        assertEquals("HTTP", metaData.getExchangeProtocol());
        assertEquals("GBK", metaData.getCharSet());
        assertEquals(Arrays.asList("浦东发展银行", "浦发", "上海浦东发展银行", "浦发银行"), metaData.getKeyNames());
        // Because assertEquals compares lists, a setting that is moved, added or dropped in the
        // extra config fails here, as well as a changed default or flag.
        assertEquals(Arrays.asList("ip=", "exchangePort=5775", "signPort=4437", "masterId=", "unitNo= n",
                "exchangeProtocol=http r", "signProtocol=http r", "timeout=3", "charset=GBK r"),
                describe(metaData.getBankLoginExtraConfig()));
        List<BankLoginConfig> receipt = metaData.getBankLoginReceiptBaseConfig();
        // The checks below rely on this order: index 0 is pushWay and index 5 is is_use_new_api.
        assertEquals(Arrays.asList("pushWay=API", "biSignIp=", "biSignPort= p", "biSafeIP=", "biSafeFilePort= p",
                "is_use_new_api=false", "biSafeTestTime= n", "is_support_today_receipt=false"), describe(receipt));
        // Only the first setting's display name is checked, and it is read through loadKDString.
        assertEquals("银行文件推送通道", receipt.get(0).getName().loadKDString());
        assertEquals(Arrays.asList("SFTP", "API"), receipt.get(0).getOptionValues());
        // Index 5 is is_use_new_api, whose default "false" is the first of its two options.
        assertEquals(Arrays.asList("false", "true"), receipt.get(5).getOptionValues());
        // The order of the three classes is checked as well as their presence.
        assertEquals(Arrays.asList(FileReceiptImpl.class, BankReceiptFetchListImpl.class, BankReceiptDownloadImpl.class),
                metaData.getBizImplClasses());
        assertInstanceOf(SPDBDCCommConfig.class, metaData.getPropertyConfig());

        Map<String, Map<String, String>> rules = metaData.getDetailNoRule();
        // Exactly two rule sets are expected, trade_default and receipt_default.
        assertEquals(2, rules.size());
        // The values are sorted before the comparison, so this checks only which six field names
        // trade_default uses, not which parameter key holds each. With String's natural order,
        // "Amount" sorts first because capital letters come before lowercase ones.
        assertEquals(Arrays.asList("Amount", "accNo", "cdFlag", "oppAccNo", "seqNo", "transDate"),
                rules.get("trade_default").values().stream().sorted().collect(Collectors.toList()));
        // These two lines pin param5 in each rule set, which the sorted comparison above does not
        // do.
        assertEquals("serialNo", rules.get("receipt_default").get("param5"));
        assertEquals("seqNo", rules.get("trade_default").get("param5"));
    }
}
