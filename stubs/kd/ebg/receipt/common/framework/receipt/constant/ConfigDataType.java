// Stand-in for the host platform's config value types.
package kd.ebg.receipt.common.framework.receipt.constant;

public enum ConfigDataType {
    TEXT, OPTON
}
