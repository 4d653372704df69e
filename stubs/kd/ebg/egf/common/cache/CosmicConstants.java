// Stand-in for the host platform's constants: the parameter keys of a match rule.
package kd.ebg.egf.common.cache;

public interface CosmicConstants {

    String[] DEFAULT_MATCH_RULE_PARAM_KEY_ARRAY = {"param0", "param1", "param2", "param3", "param4", "param5"};
}
