/*
 * Loads Sentinel hot-parameter flow rules from an Apollo configuration key and keeps
 * ParamFlowRuleManager following that key. All the work happens in the constructor: it builds an
 * Apollo-backed data source with a JSON converter, then registers the data source's property with
 * the rule manager. No further calls are needed, and each new instance registers its own data
 * source.
 */
package com.ixdeto.common.limit;

import com.alibaba.csp.sentinel.datasource.Converter;
import com.alibaba.csp.sentinel.datasource.apollo.ApolloDataSource;
import com.alibaba.csp.sentinel.slots.block.flow.param.ParamFlowRule;
import com.alibaba.csp.sentinel.slots.block.flow.param.ParamFlowRuleManager;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * @description: (Apollo配置中心控制规则)
 */

public class ApolloParamFlowRuleInitializer {

    private static final Logger logger = LoggerFactory.getLogger(ApolloParamFlowRuleInitializer.class);
    private final static String SENTINEL_NAMESPACE = "ARC.sentinel";
    private final static String SENTINEL_RULEKEY_PARAMFLOW_RULE = "sentinel.paramflow.rules";

    public ApolloParamFlowRuleInitializer(){
        String defaultFlowRuleValue = "[]";
        // The data source keeps watching the Apollo key and converting each change to rules, with
        // "[]" meaning no rules when the key is absent; its property feeds ParamFlowRuleManager.
        ApolloDataSource<List<ParamFlowRule>> dataSource = new ApolloDataSource<List<ParamFlowRule>>(SENTINEL_NAMESPACE, SENTINEL_RULEKEY_PARAMFLOW_RULE, defaultFlowRuleValue, new Converter<String, List<ParamFlowRule>>() {
            @Override
            public List<ParamFlowRule> convert(String source) {
                // Logs the raw rule text on every conversion, the first load included.
                logger.info("[SENTINEL] Update Param Flow Rule: " + source);
                // The anonymous TypeReference keeps the List element type, so each array element
                // becomes a ParamFlowRule.
                return JSON.parseObject(source, new TypeReference<List<ParamFlowRule>>(){});
            }
        });
        // From here on, every converted value replaces the manager's parameter flow rules.
        ParamFlowRuleManager.register2Property(dataSource.getProperty());

    }
}
