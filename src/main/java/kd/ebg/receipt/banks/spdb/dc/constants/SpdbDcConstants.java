/*
 * Shared constants for this bank version: the version id used in business codes, backup paths and
 * the config binding, the two push-way option values, and localized display labels.
 */
package kd.ebg.receipt.banks.spdb.dc.constants;

import kd.ebg.egf.common.framework.lang.MultiLangEnumBridge;

public interface SpdbDcConstants {

    String VERSION_ID = "SPDB_DC";

    /**
     * These two values are the only options of the pushWay setting, and the fetch step compares
     * the configured value against them with equals.
     */
    String PUSH_WAY_SFTP = "SFTP";
    String PUSH_WAY_API = "API";

    MultiLangEnumBridge PUSH_WAY_SFTP_NAME = new MultiLangEnumBridge("SFTP推送或本机获取", "SpdbDcConstants_0", "ebg-receipt-banks-spdb-dc");
    MultiLangEnumBridge PUSH_WAY_API_NAME = new MultiLangEnumBridge("API", null, null);

    MultiLangEnumBridge WJ01_NAME = new MultiLangEnumBridge("WJ01", null, null);

    MultiLangEnumBridge WJ12_NAME = new MultiLangEnumBridge("WJ12+DY47", null, null);
}
