// Stand-in for the host platform's string helpers.
package kd.ebg.receipt.common.core.utils;

import kd.ebg.egf.common.utils.string.StringUtils;

public class EBGStringUtils extends StringUtils {
}
