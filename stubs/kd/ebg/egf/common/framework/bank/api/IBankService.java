// Stand-in for the host platform's bank service type: what a bank version's handler tells the host.
package kd.ebg.egf.common.framework.bank.api;

public interface IBankService {

    String getDeveloper();

    String getBizCode();

    String getBizDesc();
}
