/*
 * Derives receipt fields for the bank's receipt files from the fields the base parser extracts,
 * with getFileSplit supplying the underscore separator. Account number and receipt number are
 * fixed field positions. The credit/debit flag and the amount depend on the bank-login config read
 * from EBContext. The date is always today rather than a parsed value.
 */
package kd.ebg.receipt.banks.spdb.dc.service.receipt;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.Objects;

import kd.ebg.egf.common.context.EBContext;
import kd.ebg.receipt.banks.spdb.dc.constants.SpdbDcConstants;
import kd.ebg.receipt.common.core.utils.EBGStringUtils;
import kd.ebg.receipt.common.framework.frame.EBGLogger;
import kd.ebg.receipt.common.framework.receipt.parse.impl.AbstractFileParser;
import kd.ebg.receipt.common.framework.receipt.util.EBConfigBuilder;

public class SPDBDCFileParser extends AbstractFileParser {
    private static EBGLogger logger = EBGLogger.getInstance().getLogger(SPDBDCFileParser.class);

    @Override
    public String getAccNo() {
        return getParsedString(0);
    }

    @Override
    public LocalDate getDate() {
        return LocalDate.now();
    }

    @Override
    public String getReceiptNo() {
        return getParsedString(2);
    }

    @Override
    public String getCdFlag() {
        // The config is loaded before the file-name check, so a missing bank login fails here even
        // for UNKNOW files.
        String bankLoginId = EBContext.getContext().getBankLoginID();
        SPDBDCCommConfig config = EBConfigBuilder.getInstance().buildConfig(SPDBDCCommConfig.class, bankLoginId);
        boolean isUseNewApi = Objects.equals(config.getIs_use_new_api(), "true");
        // A file name containing UNKNOW short-circuits both config-driven branches.
        if (EBGStringUtils.isNotEmpty(fileName) && fileName.contains("UNKNOW")) {
            return "UNKNOW";
        }
        if (isUseNewApi) {
            // Joins fields 3 and 7, e.g. "D" and "123" give "D@123".
            return String.format("%s@%s", getParsedString(3), getParsedString(7));
        }
        return "e";
    }

    @Override
    public String getAmount() {
        String bankLoginId = EBContext.getContext().getBankLoginID();
        SPDBDCCommConfig config = EBConfigBuilder.getInstance().buildConfig(SPDBDCCommConfig.class, bankLoginId);
        // Outside API push mode the amount is the placeholder "e".
        if (config.getPushWay().equals(SpdbDcConstants.PUSH_WAY_API)) {
            String amount = getParsedString(5);
            String amountStr = getParsedString(4);
            // A dotted field 4 wins outright: "12.50" is returned as is. Otherwise field 5 is used
            // if it parses, e.g. 4="12", 5="12.50" gives "12.50".
            if (EBGStringUtils.isNotEmpty(amountStr) && amountStr.contains(".")) {
                return amountStr;
            }
            try {
                BigDecimal bigDecimal = new BigDecimal(amount);
                logger.info(bigDecimal.toString());
                return amount;
            } catch (Exception e) {
                logger.info(amount);
                return getParsedString(4);
            }
        }
        return "e";
    }

    @Override
    public String getFileSplit() {
        return "_";
    }

    @Override
    public String getBankVersion() {
        return SpdbDcConstants.VERSION_ID;
    }
}
