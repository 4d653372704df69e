/*
 * Describes one bank's receipt channel to the receipt framework. baseConfigInit and metaDataInit
 * push transport settings and display names into the template through its setters. Two list
 * methods return the login fields a user fills in, one for the connection and one for receipt
 * download. getBizImplClasses names the service classes that handle receipts, getPropertyConfig
 * supplies the property holder, and getDetailNoRule gives the field names used to match trade and
 * receipt details. The three public string constants are the storage keys of matching login
 * fields, so code reading those settings must use the same strings.
 */
package kd.ebg.receipt.banks.spdb.dc;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.cache.CosmicConstants;
import kd.ebg.egf.common.constant.PropertiesOptions;
import kd.ebg.egf.common.framework.bank.api.IBankBatchSeqIDCreator;
import kd.ebg.egf.common.framework.bank.api.IBankDetailSeqIDCreator;
import kd.ebg.egf.common.framework.bank.api.IBankService;
import kd.ebg.egf.common.framework.conf.BankLoginConfigUtil;
import kd.ebg.egf.common.framework.lang.MultiLangEnumBridge;
import kd.ebg.egf.common.model.bank.login.BankLoginConfig;
import kd.ebg.receipt.banks.spdb.dc.constants.SpdbDcConstants;
import kd.ebg.receipt.banks.spdb.dc.service.receipt.BankReceiptDownloadImpl;
import kd.ebg.receipt.banks.spdb.dc.service.receipt.BankReceiptFetchListImpl;
import kd.ebg.receipt.banks.spdb.dc.service.receipt.SPDBDCCommConfig;
import kd.ebg.receipt.business.receipt.query.FileReceiptImpl;
import kd.ebg.receipt.common.framework.bank.meta.BankMetaDataCollector;
import kd.ebg.receipt.common.framework.bank.meta.template.FBEMetaDataTemplate;
import kd.ebg.receipt.common.framework.properties.BankPropertyConfig;

/**
 * Holds no instance fields of its own; every setting is either stored through an inherited setter
 * or returned from an override, so each method can be read on its own.
 */
public class SpdbDcMetaDataImpl extends FBEMetaDataTemplate implements BankMetaDataCollector {

    /**
     * Key of the login field that selects the history receipt download interface; its stored value
     * is the string "false" or "true", not a boolean.
     */
    public static final String is_use_new_api = "is_use_new_api";
    /**
     * Key of the customer-number login field built in getBankLoginExtraConfig.
     */
    public static final String masterId = "masterId";
    /**
     * Key of the unit-number login field, which set2Nullable marks so it may be left blank.
     */
    public static final String UNITNO = "unitNo";

    @Override
    public void baseConfigInit() {
        this.setExchangeProtocol("HTTP");
        // Same value, 3, as the default offered by the timeout login field below.
        this.setTimeOut(3);
        // GBK here matches the read-only charset login field, so the two should change together.
        this.setCharSet("GBK");
        this.setSupportProxyDownload(true);
    }

    @Override
    public void metaDataInit() {
        // Bank name and description both load resource key SpdbDcMetaDataImpl_0, so one
        // translation serves both.
        this.setBankName(ResManager.loadKDString("浦发银行", "SpdbDcMetaDataImpl_0", "ebg-receipt-banks-spdb-dc"));
        this.setBankVersionID(SpdbDcConstants.VERSION_ID);
        this.setBankShortName("SPDB");

        this.setBankVersionName(ResManager.loadKDString("浦发银行直联版", "SpdbDcMetaDataImpl_1", "ebg-receipt-banks-spdb-dc"));
        this.setDescription(ResManager.loadKDString("浦发银行", "SpdbDcMetaDataImpl_0", "ebg-receipt-banks-spdb-dc"));

        // Alternative names for the bank passed to setKeyNames; the fourth entry reuses key
        // SpdbDcMetaDataImpl_0, so it always equals the display name.
        List<String> bankKeyNameList = Lists.newArrayList();
        bankKeyNameList.add(ResManager.loadKDString("浦东发展银行", "SpdbDcMetaDataImpl_2", "ebg-receipt-banks-spdb-dc"));
        bankKeyNameList.add(ResManager.loadKDString("浦发", "SpdbDcMetaDataImpl_3", "ebg-receipt-banks-spdb-dc"));
        bankKeyNameList.add(ResManager.loadKDString("上海浦东发展银行", "SpdbDcMetaDataImpl_4", "ebg-receipt-banks-spdb-dc"));
        bankKeyNameList.add(ResManager.loadKDString("浦发银行", "SpdbDcMetaDataImpl_0", "ebg-receipt-banks-spdb-dc"));

        this.setKeyNames(bankKeyNameList);
    }

    @Override
    public List<BankLoginConfig> getBankLoginExtraConfig() {
        // Connection fields: address and two ports of the local security client, customer and unit
        // numbers, then protocol, timeout and charset; the two ports default to 5775 and 4437.
        BankLoginConfig bankLoginConfig1 = BankLoginConfigUtil.getBankLoginConfig("ip",
                ResManager.loadKDString("部署NCSafeClient的服务器的IP地址", "SpdbDcMetaDataImpl_5", "ebg-receipt-banks-spdb-dc"), "", false, false);
        BankLoginConfig bankLoginConfig2 = BankLoginConfigUtil.getBankLoginConfig("exchangePort",
                ResManager.loadKDString("安全HTTP服务端口号,通常是5775", "SpdbDcMetaDataImpl_6", "ebg-receipt-banks-spdb-dc"), "5775", false, false);
        BankLoginConfig bankLoginConfig3 = BankLoginConfigUtil.getBankLoginConfig("signPort",
                ResManager.loadKDString("签名服务端口号,通常是4437", "SpdbDcMetaDataImpl_7", "ebg-receipt-banks-spdb-dc"), "4437", false, false);
        BankLoginConfig bankLoginConfig4 = BankLoginConfigUtil.getBankLoginConfig(masterId,
                ResManager.loadKDString("企业客户号（银行提供）", "SpdbDcMetaDataImpl_8", "ebg-receipt-banks-spdb-dc"));
        BankLoginConfig bankLoginConfig5 = BankLoginConfigUtil.getBankLoginConfig(UNITNO,
                ResManager.loadKDString("代发工资的‘单位编号’（银行提供）", "SpdbDcMetaDataImpl_9", "ebg-receipt-banks-spdb-dc")).set2Nullable();
        // Protocol and charset carry fixed defaults and are read-only, whereas timeout keeps its
        // default of "3" without set2ReadOnly.
        BankLoginConfig bankLoginConfig6 = BankLoginConfigUtil.getBankLoginConfig("exchangeProtocol",
                ResManager.loadKDString("通讯协议", "SpdbDcMetaDataImpl_10", "ebg-receipt-banks-spdb-dc"), "http").set2ReadOnly();
        BankLoginConfig bankLoginConfig7 = BankLoginConfigUtil.getBankLoginConfig("signProtocol",
                ResManager.loadKDString("签名协议", "SpdbDcMetaDataImpl_11", "ebg-receipt-banks-spdb-dc"), "http").set2ReadOnly();
        BankLoginConfig bankLoginConfig8 = BankLoginConfigUtil.getBankLoginConfig("timeout",
                ResManager.loadKDString("超时设置", "SpdbDcMetaDataImpl_12", "ebg-receipt-banks-spdb-dc"), "3");
        BankLoginConfig bankLoginConfig9 = BankLoginConfigUtil.getBankLoginConfig("charset",
                ResManager.loadKDString("字符集", "SpdbDcMetaDataImpl_13", "ebg-receipt-banks-spdb-dc"), "GBK").set2ReadOnly();

        // Nine fields, returned in the order they are declared above.
        return Lists.newArrayList(bankLoginConfig1, bankLoginConfig2, bankLoginConfig3,
                bankLoginConfig4, bankLoginConfig5, bankLoginConfig6, bankLoginConfig7, bankLoginConfig8, bankLoginConfig9);
    }

    @Override
    public List<BankLoginConfig> getBankLoginReceiptBaseConfig() {
        // Push-way choice: two parallel lists pair each label with its stored value by position,
        // and the default is the API value, not SFTP.
        BankLoginConfig bankLoginConfig0 = BankLoginConfigUtil.getMlBankLoginConfig("pushWay",
                new MultiLangEnumBridge("银行文件推送通道", "SpdbDcMetaDataImpl_14", "ebg-receipt-banks-spdb-dc"),
                new MultiLangEnumBridge("浦发银行主动推送文件通过的方式。默认通过sftp服务，可以选择银行提供的API服务，WJ01接口获取电子回单。",
                        "SpdbDcMetaDataImpl_15", "ebg-receipt-banks-spdb-dc"),
                Lists.newArrayList(SpdbDcConstants.PUSH_WAY_SFTP_NAME, SpdbDcConstants.PUSH_WAY_API_NAME),
                Lists.newArrayList(SpdbDcConstants.PUSH_WAY_SFTP, SpdbDcConstants.PUSH_WAY_API),
                SpdbDcConstants.PUSH_WAY_API, false, false, false);
        // The signing-service and file-service address and port fields default to empty; their
        // descriptions say they are needed only for the API push way.
        BankLoginConfig bankLoginConfig1 = BankLoginConfigUtil.getMlBankLoginConfig("biSignIp",
                new MultiLangEnumBridge("bisafe签名服务地址", "SpdbDcMetaDataImpl_16", "ebg-receipt-banks-spdb-dc"),
                new MultiLangEnumBridge("bisafe签名服务地址，仅使用AIP方式需要设置该值。", "SpdbDcMetaDataImpl_17", "ebg-receipt-banks-spdb-dc"),
                "", false, false);
        // set2IntegerPort marks this entry as a port number rather than free text; the
        // file-service port below is marked the same way.
        BankLoginConfig bankLoginConfig2 = BankLoginConfigUtil.getMlBankLoginConfig("biSignPort",
                new MultiLangEnumBridge("bisafe签名服务端口", "SpdbDcMetaDataImpl_18", "ebg-receipt-banks-spdb-dc"),
                new MultiLangEnumBridge("bisafe签名服务端口，仅使用AIP方式需要设置该值。", "SpdbDcMetaDataImpl_19", "ebg-receipt-banks-spdb-dc"),
                "", false, false).set2IntegerPort();

        BankLoginConfig bankLoginConfig3 = BankLoginConfigUtil.getMlBankLoginConfig("biSafeIP",
                new MultiLangEnumBridge("bisafe服务IP地址", "SpdbDcMetaDataImpl_20", "ebg-receipt-banks-spdb-dc"),
                new MultiLangEnumBridge("bisafe所在IP地址,仅使用AIP方式需要设置该值", "SpdbDcMetaDataImpl_21", "ebg-receipt-banks-spdb-dc"),
                "", false, false);
        BankLoginConfig bankLoginConfig4 = BankLoginConfigUtil.getMlBankLoginConfig("biSafeFilePort",
                new MultiLangEnumBridge("bisafe文件传输服务监听端口", "SpdbDcMetaDataImpl_22", "ebg-receipt-banks-spdb-dc"),
                new MultiLangEnumBridge("bisafe文件传输服务监听端口,仅使用AIP方式需要设置该值", "SpdbDcMetaDataImpl_23", "ebg-receipt-banks-spdb-dc"),
                "", false, false).set2IntegerPort();

//        是否使用新接口下载历史回单
        BankLoginConfig bankLoginConfig5 = BankLoginConfigUtil.getMlBankLoginConfig(
                is_use_new_api,
                new MultiLangEnumBridge("历史回单下载接口选择", "SpdbDcMetaDataImpl_28", "ebg-receipt-banks-spdb-dc"),
                Lists.newArrayList(
                        new MultiLangEnumBridge("历史回单下载接口选择；", "SpdbDcMetaDataImpl_29", "ebg-receipt-banks-spdb-dc"),
                        new MultiLangEnumBridge("1）WJ01;", "SpdbDcMetaDataImpl_30", "ebg-receipt-banks-spdb-dc"),
                        new MultiLangEnumBridge("2）WJ12+DY47;", "SpdbDcMetaDataImpl_31", "ebg-receipt-banks-spdb-dc")
                ),
                Lists.newArrayList("false", "true"),
                Lists.newArrayList(SpdbDcConstants.WJ01_NAME, SpdbDcConstants.WJ12_NAME),
                "false", false, false, false
        );

        // Free-text test date in yyyymmdd form with an empty default, unlike the choice fields
        // around it.
        BankLoginConfig bankLoginConfig6 = BankLoginConfigUtil.getMlBankLoginConfig(
                "biSafeTestTime",
                new MultiLangEnumBridge("回单下载测试日期", "SpdbDcMetaDataImpl_24", "ebg-receipt-banks-spdb-dc"),
                new MultiLangEnumBridge("回单下载测试日期，格式为yyyymmdd", "SpdbDcMetaDataImpl_25", "ebg-receipt-banks-spdb-dc"),
                "",false,true
        );
        // Today's-receipt option stores "true" or "false", labelled yes and no by position, and
        // defaults to "false".
        BankLoginConfig bankLoginConfig7 = BankLoginConfigUtil.getMlBankLoginConfig(
                "is_support_today_receipt",
                new MultiLangEnumBridge("是否支持当日回单", "SpdbDcMetaDataImpl_26", "ebg-receipt-banks-spdb-dc"),
                new MultiLangEnumBridge("1.如果支持，则会自动创建当日回单", "SpdbDcMetaDataImpl_27", "ebg-receipt-banks-spdb-dc"),
                Lists.newArrayList(PropertiesOptions.YES_NAME, PropertiesOptions.NO_NAME),
                Lists.newArrayList("true", "false"),
                "false", false, false, false
        );
        // Eight fields with the push way first; the order of this list is the order returned.
        return Lists.newArrayList(bankLoginConfig0, bankLoginConfig1, bankLoginConfig2, bankLoginConfig3, bankLoginConfig4, bankLoginConfig5, bankLoginConfig6, bankLoginConfig7);
    }

    @Override
    public List<Class<? extends IBankService>> getBizImplClasses() {
        // Service classes handed to the framework: a file-based receipt handler, a step that
        // requests the receipt list, and a step that downloads receipts based on that list.
        return Lists.<Class<? extends IBankService>>newArrayList(
                FileReceiptImpl.class,                    //回单支持文件方式
                BankReceiptFetchListImpl.class,           //回单请求列表
                BankReceiptDownloadImpl.class             //回单根据列表内容下载
        );
    }

    @Override
    public List<Class<? extends IBankBatchSeqIDCreator>> getBatchSeqIDClasses() {
        // No batch sequence-number creators are registered, so a fresh empty list is returned.
        return Lists.newArrayList();
    }

    @Override
    public List<Class<? extends IBankDetailSeqIDCreator>> getDetailSeqIDClasses() {
        // Likewise empty: no detail sequence-number creators are registered.
        return Lists.newArrayList();
    }

    @Override
    public BankPropertyConfig getPropertyConfig() {
        // A new SPDBDCCommConfig is built on each call rather than cached.
        return new SPDBDCCommConfig();
    }

    /**
     * Maps the first six keys of DEFAULT_MATCH_RULE_PARAM_KEY_ARRAY to this bank's field names,
     * once for trade details and once for receipts; the two inner maps differ only at index 5,
     * seqNo for trades and serialNo for receipts.
     */
    public Map<String, Map<String, String>> getDetailNoRule() {
        // Outer map is keyed by rule name and ends with exactly two entries, trade_default and
        // receipt_default.
        Map<String, Map<String, String>> result = Maps.newHashMapWithExpectedSize(8);
        //交易明细Map
        Map<String, String> tradeRuleMap = Maps.newHashMapWithExpectedSize(8);
        tradeRuleMap.put(CosmicConstants.DEFAULT_MATCH_RULE_PARAM_KEY_ARRAY[0], "accNo");
        tradeRuleMap.put(CosmicConstants.DEFAULT_MATCH_RULE_PARAM_KEY_ARRAY[1], "oppAccNo");
        tradeRuleMap.put(CosmicConstants.DEFAULT_MATCH_RULE_PARAM_KEY_ARRAY[2], "transDate");
        // Amount is capitalised unlike the other field names, and the string is stored exactly as
        // written.
        tradeRuleMap.put(CosmicConstants.DEFAULT_MATCH_RULE_PARAM_KEY_ARRAY[3], "Amount");
        tradeRuleMap.put(CosmicConstants.DEFAULT_MATCH_RULE_PARAM_KEY_ARRAY[4], "cdFlag");
        tradeRuleMap.put(CosmicConstants.DEFAULT_MATCH_RULE_PARAM_KEY_ARRAY[5], "seqNo");
        // Stored under trade_default; a caller looking up the trade rule must use this exact key.
        result.put("trade_default", tradeRuleMap);
        //回单明细Map
        Map<String, String> receiptRuleMap = Maps.newHashMapWithExpectedSize(8);
        receiptRuleMap.put(CosmicConstants.DEFAULT_MATCH_RULE_PARAM_KEY_ARRAY[0], "accNo");
        receiptRuleMap.put(CosmicConstants.DEFAULT_MATCH_RULE_PARAM_KEY_ARRAY[1], "oppAccNo");
        receiptRuleMap.put(CosmicConstants.DEFAULT_MATCH_RULE_PARAM_KEY_ARRAY[2], "transDate");
        receiptRuleMap.put(CosmicConstants.DEFAULT_MATCH_RULE_PARAM_KEY_ARRAY[3], "Amount");
        receiptRuleMap.put(CosmicConstants.DEFAULT_MATCH_RULE_PARAM_KEY_ARRAY[4], "cdFlag");
        // Only this entry differs from the trade map, naming serialNo where trades use seqNo.
        receiptRuleMap.put(CosmicConstants.DEFAULT_MATCH_RULE_PARAM_KEY_ARRAY[5], "serialNo");
        // Stored under receipt_default, the second and last rule in the result.
        result.put("receipt_default", receiptRuleMap);
        return result;
    }

    /**
     * 是否支持当日回单
     */
    @Override
    public boolean isSupportTodayReceipt() {
        // Answers true without reading any configuration, including the is_support_today_receipt
        // login field.
        return true;
    }

}
