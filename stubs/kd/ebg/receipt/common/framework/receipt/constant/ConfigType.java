// Stand-in for the host platform's config kinds.
package kd.ebg.receipt.common.framework.receipt.constant;

public enum ConfigType {
    BANKLOGIN, BANKBUSINESS
}
