/*
 * Parses SPDB_DC receipt file names under a login with a given pushWay and is_use_new_api setting,
 * then checks the account, receipt number, flag and amount read from the underscore-separated
 * parts.
 */
package kd.ebg.receipt.banks.spdb.dc.service.receipt;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Properties;

import org.junit.jupiter.api.Test;

import standin.ExampleHost;

class SPDBDCFileParserTest {

    /**
     * The login comes first, so the settings are in the context when the getters run.
     */
    private static SPDBDCFileParser parser(String fileName, String pushWay, String isUseNewApi) {
        Properties settings = new Properties();
        settings.setProperty("bankLoginId", "PARSER");
        settings.setProperty("pushWay", pushWay);
        settings.setProperty("is_use_new_api", isUseNewApi);
        ExampleHost.login(settings);
        SPDBDCFileParser parser = new SPDBDCFileParser();
        parser.setFileName(fileName);
        return parser;
    }

    @Test
    void readsAccountReceiptNumberFlagAndAmountFromTheName() {
        SPDBDCFileParser parser = parser("952000001_20261201_G0001_D_100.00_receipt_20261201_S0001.pdf", "API", "true");
        assertEquals("952000001", parser.getAccNo());
        assertEquals("G0001", parser.getReceiptNo());
        // With the new API, the flag joins the D part with the trailing S0001 part through "@".
        assertEquals("D@S0001", parser.getCdFlag());
        assertEquals("100.00", parser.getAmount());
    }

    @Test
    void flagIsUnknowBeforeTheNewApiKeyAndEWithTheOldApi() {
        assertEquals("UNKNOW", parser("952000001_20261201_G1_UNKNOW_5.00_receipt_20261201_S1.pdf", "API", "true").getCdFlag());
        // With the old API, the flag is expected to be "e".
        assertEquals("e", parser("952000001_20261201_G1_D_5.00_receipt_20261201.pdf", "API", "false").getCdFlag());
    }

    @Test
    void amountTakesIndexFourWithAPointElseANumericIndexFiveElseIndexFour() {
        // Index 4 is "X", which has no point, so the numeric index 5, "12", is taken.
        assertEquals("12", parser("952000001_20261201_G1_D_X_12_20261201.pdf", "API", "false").getAmount());
        // Index 4 is "300", which has no point, and index 5 is "receipt", which is not numeric, so
        // index 4 is taken.
        assertEquals("300", parser("952000001_20261201_G1_D_300_receipt_20261201.pdf", "API", "false").getAmount());
        // With SFTP push and the old API, the amount is "e" even though the name has 5.00.
        assertEquals("e", parser("952000001_20261201_G1_D_5.00_receipt_20261201.pdf", "SFTP", "false").getAmount());
    }
}
