/*
 * At Spring context startup, uses Javassist to rewrite the CAT client's DefaultClientConfigManager
 * bytecode so refreshWithUrl does nothing.
 */
package com.ixdeto.common.spring;

import javassist.ClassPool;
import javassist.CtClass;
import javassist.CtMethod;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationContextInitializer;
import org.springframework.context.ConfigurableApplicationContext;

/**
 * 
 * @Description: 在容器初始化时将Cat框架的refreshWithUrl方法替换为空实现
 *
 */
public class CatOverride implements ApplicationContextInitializer  {

	private Logger log= LoggerFactory.getLogger(getClass());

	@Override
	public void initialize(ConfigurableApplicationContext applicationContext) {
		try {
			log.info("CAT refreshWithUrl override");
			ClassPool pool = ClassPool.getDefault();
			
			CtClass cc = pool.get("com.dianping.cat.configuration.DefaultClientConfigManager");
			//让refreshWithUrl直接返回，不再通过URL刷新配置
		    CtMethod ctMethod = cc.getDeclaredMethod("refreshWithUrl");
		    ctMethod.setBody("{return;}");
		    // toClass defines the rewritten class in the current loader; this only works if the
		    // class is not loaded yet, so this initializer must run before CAT code uses it.
		    cc.toClass();
		}catch(Exception e) {
			// Errors are logged and swallowed, so startup continues with the original method.
			log.error("CAT refreshWithUrl override error",e);
		}
	}
}
