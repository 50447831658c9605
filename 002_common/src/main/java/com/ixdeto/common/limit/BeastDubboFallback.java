/*
 * Supplies Sentinel's Dubbo adapter with the result to return when a provider call is blocked.
 * When a call is blocked, handle looks up a fallback bean for the invoked interface through
 * LimitManager. It then asks that bean for an invocation that matches the method name and
 * parameter types. Depending on what it finds, it either reruns the real call, returns the
 * fallback's value, or returns an RpcResult that carries the BlockException.
 */
package com.ixdeto.common.limit;

import com.ixdeto.common.sentinel.limit.LimitFallbackInvocation;
import com.ixdeto.common.sentinel.limit.LimitFallbackInvoker;
import com.ixdeto.common.sentinel.limit.LimitManager;

import com.alibaba.csp.sentinel.adapter.dubbo.fallback.DubboFallback;
import com.alibaba.csp.sentinel.adapter.dubbo.fallback.DubboFallbackRegistry;
import com.alibaba.csp.sentinel.slots.block.BlockException;
import com.alibaba.dubbo.rpc.Invocation;
import com.alibaba.dubbo.rpc.Invoker;
import com.alibaba.dubbo.rpc.Result;
import com.alibaba.dubbo.rpc.RpcResult;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * @description: (自定义Dubbo异常的fallback)
 */
public class BeastDubboFallback implements DubboFallback {

    private final Logger log = LoggerFactory.getLogger(getClass());

    /**
     * Registering in the constructor means creating the object is enough to install it; only the
     * provider-side fallback is set.
     */
    public BeastDubboFallback() {
        DubboFallbackRegistry.setProviderFallback(this);
    }

    @Override
    public Result handle(Invoker<?> invoker, Invocation invocation, BlockException e) {

        log.warn("--- [sentinel] [handle fallback] fallback method:" + invocation.getMethodName());

        Class facadeClass = invoker.getInterface();
        String methodName = invocation.getMethodName();
        LimitFallbackInvoker fallbackInvoker = LimitManager.getFallbackBean(facadeClass);

        if(fallbackInvoker != null) {
            // Matching on parameter types as well as the name tells overloaded methods apart.
            LimitFallbackInvocation fallbackInvocation = fallbackInvoker.findFallbackInvocation(methodName, invocation.getParameterTypes());

            if(fallbackInvocation == null) {
                return new RpcResult(e);
            }

            // With rollback set, the blocked request goes to the real invoker anyway, so the block
            // has no effect on it.
            if(fallbackInvocation.isRollback()) {
                return invoker.invoke(invocation);
            }

            // The fallback's return value is the caller's result; a failing fallback, like every
            // other path except rollback, returns the original BlockException to the caller.
            try {
                return new RpcResult(fallbackInvocation.invoke(invocation.getArguments()));
            } catch(Throwable t) {
                return new RpcResult(e);
            }
        }
        return new RpcResult(e);
    }
}
