package com.ixdeto.common.sentinel.limit;

import com.alibaba.csp.sentinel.adapter.dubbo.fallback.DubboFallback;
import com.alibaba.csp.sentinel.slots.block.BlockException;
import com.alibaba.dubbo.rpc.Invocation;
import com.alibaba.dubbo.rpc.Invoker;
import com.alibaba.dubbo.rpc.Result;
import com.alibaba.dubbo.rpc.RpcResult;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Sentinel calls this when a Dubbo call is blocked; a marked fallback method answers with its
 * result, a rollback re-runs the call, and every other path answers with the BlockException.
 */
public class BeastDubboFallback implements DubboFallback {

    private final Logger log = LoggerFactory.getLogger(this.getClass());

    @Override
    public Result handle(Invoker<?> invoker, Invocation invocation, BlockException ex) {
        log.warn("--- [sentinel] [handle fallback] fallback method:" + invocation.getMethodName());
        Class<?> serviceInterface = invoker.getInterface();
        String methodName = invocation.getMethodName();
        // Null when no fallback bean is registered for this service interface.
        LimitFallbackInvoker fallbackBean = LimitManager.getFallbackBean(serviceInterface);
        if (fallbackBean != null) {
            LimitFallbackInvocation fallbackInvocation = fallbackBean
                    .findFallbackInvocation(methodName, invocation.getParameterTypes());
            if (fallbackInvocation == null) {
                return new RpcResult(ex);
            } else {
                // Rollback fallbacks re-invoke the original provider instead of running the
                // fallback method.
                if (fallbackInvocation.isRollback()) {
                    //允许回调函数手工回滚
                    return invoker.invoke(invocation);
                } else {
                    try {
                        // The fallback's return value is the caller's result; if it throws, the
                        // caller gets the block exception.
                        return new RpcResult(fallbackInvocation.invoke(invocation.getArguments()));
                    } catch (Throwable throwable) {
                        return new RpcResult(ex);
                    }
                }
            }
        } else {
            return new RpcResult(ex);
        }
    }
}
