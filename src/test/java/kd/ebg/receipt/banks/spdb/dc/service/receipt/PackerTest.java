/*
 * Logs in with a fixed masterId, then builds a WJ12 head and checks that transCode, signFlag and
 * masterID are filled and that two heads get different packetIDs. It also checks the paging fields
 * of a DY47 body and that the day from WJ01 carries over into endDate.
 */
package kd.ebg.receipt.banks.spdb.dc.service.receipt;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import java.util.Properties;

import org.jdom2.Element;
import org.junit.jupiter.api.Test;

import standin.ExampleHost;

class PackerTest {

    @Test
    void headCarriesTheLoginsMasterIdAndAUniquePacketId() {
        Properties settings = new Properties();
        settings.setProperty("bankLoginId", "PACKER");
        settings.setProperty("masterId", "2000012345");
        // The login has to come before buildHeadMessage, because masterID is expected to be the
        // masterId set here.
        ExampleHost.login(settings);

        Element head = Packer.buildHeadMessage("WJ12");
        assertEquals("WJ12", head.getChildText("transCode"));
        assertEquals("1", head.getChildText("signFlag"));
        assertEquals("2000012345", head.getChildText("masterID"));
        // A second head is built, and its packetID must differ from the first one's.
        assertNotEquals(head.getChildText("packetID"), Packer.buildHeadMessage("WJ12").getChildText("packetID"));
    }

    @Test
    void dy47BodyAsksForTenReceiptsFromBeginNumber() {
        // With pages of 10 counted from 1, beginNumber 21 asks for the third page (1, 11, 21).
        Element body = Packer.buildDY47Body("952000001", "20261201", 21);
        assertEquals("21", body.getChildText("beginNumber"));
        assertEquals("10", body.getChildText("queryNumber"));
        // endDate comes from buildWJ01Body, which DY47 reuses, so one transDate gives both
        // beginDate and endDate.
        assertEquals("20261201", body.getChildText("endDate"));
    }
}
