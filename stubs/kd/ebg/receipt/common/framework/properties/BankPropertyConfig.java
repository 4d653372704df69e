// Stand-in for the host platform's bank property config type.
package kd.ebg.receipt.common.framework.properties;

public class BankPropertyConfig {
}
