/*
 * Turns each Kafka record's ByteBuffer value into an instance of the subclass's declared
 * ByteHandler type, then hands it with the record key to processMessage.
 */
package com.ixdeto.common.kafka;

import com.ixdeto.common.ByteHandler;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.nio.ByteBuffer;

import org.apache.kafka.clients.consumer.ConsumerRecord;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.kafka.listener.MessageListener;

public abstract class KafkaBatchConsumerListener<V extends ByteHandler> implements
		MessageListener<String, ByteBuffer> {

	private final Logger log = LoggerFactory.getLogger(getClass());

	public void onMessage(ConsumerRecord<String, ByteBuffer> record) {
		ByteBuffer data = record.value();
		log.info("receive message, type:{}, value:{}", record.value()
				.getClass().getSimpleName(), record.value().toString());
		// Failures in class lookup, instantiation, mergeFrom or processMessage are only logged, so
		// no exception leaves onMessage.
		try {
			String key = record.key();
			Class<?> clazz = getClass(key);
			// V needs an accessible no-argument constructor.
			V message = (V) clazz.newInstance();
			message.mergeFrom(data);
			processMessage(key, message);
		} catch (Exception e) {
			log.error("消费者端处理消息异常：", e);
		}
	}

	public Class<?> getClass(String key) {
		// A subclass declared as extends KafkaBatchConsumerListener<Foo> yields Foo; a listener
		// without a concrete type argument on its direct superclass makes the cast throw.
		Type genType = getClass().getGenericSuperclass();
		return (Class<V>) ((ParameterizedType) genType)
				.getActualTypeArguments()[0];
	}

	/**
	 * 处理消息
	 */
	public abstract void processMessage(String key, V value);
}
