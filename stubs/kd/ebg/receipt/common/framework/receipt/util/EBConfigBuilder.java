// Stand-in for the host platform's config builder: fills the @EBConfigMark fields of a new instance
// from the bank login's settings, the mark's default where a value is empty.
package kd.ebg.receipt.common.framework.receipt.util;

import java.lang.reflect.Field;

import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.receipt.common.framework.receipt.exception.ReceiptException;
import kd.ebg.receipt.common.framework.receipt.mark.EBConfigMark;

public class EBConfigBuilder {

    private static final EBConfigBuilder INSTANCE = new EBConfigBuilder();

    public static EBConfigBuilder getInstance() {
        return INSTANCE;
    }

    public <T> T buildConfig(Class<T> type, String bankLoginId) {
        EBContext context = EBContext.getContext();
        try {
            T config = type.getDeclaredConstructor().newInstance();
            for (Field field : type.getDeclaredFields()) {
                EBConfigMark mark = field.getAnnotation(EBConfigMark.class);
                if (mark == null) {
                    continue;
                }
                String value = context.getBankParameters().get(mark.name());
                if (StringUtils.isEmpty(value)) {
                    value = mark.defaultValue();
                }
                field.setAccessible(true);
                if (field.getType() == Integer.class) {
                    field.set(config, StringUtils.isEmpty(value) ? null : Integer.valueOf(value.trim()));
                } else {
                    field.set(config, value);
                }
            }
            return config;
        } catch (ReflectiveOperationException e) {
            throw new ReceiptException(e);
        }
    }
}
