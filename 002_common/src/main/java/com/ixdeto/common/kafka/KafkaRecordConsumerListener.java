/*
 * Base for Kafka listeners with ByteBuffer values: each record's value fills a new instance of the
 * subclass's generic type, which is passed with the record key to processMessage, and the offset
 * is acknowledged whether or not that succeeded.
 */
package com.ixdeto.common.kafka;

import com.ixdeto.common.ByteHandler;

import java.lang.reflect.ParameterizedType;
import java.nio.ByteBuffer;

import org.apache.kafka.clients.consumer.ConsumerRecord;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.kafka.listener.AcknowledgingMessageListener;
import org.springframework.kafka.support.Acknowledgment;

/**
 * 消息监听器
 */
public abstract class KafkaRecordConsumerListener<V extends ByteHandler> implements AcknowledgingMessageListener<String,ByteBuffer> {

    private final Logger log = LoggerFactory.getLogger(this.getClass());

    @Override
    public void onMessage(ConsumerRecord<String,ByteBuffer> record, Acknowledgment acknowledgment) {
        ByteBuffer data = record.value();
        log.info("receive message, type:{}, value:{}", record.value().getClass().getSimpleName(), record.value().toString());

        try {
            String key = record.key();
            Class clazz = this.getClass(key);
            // Needs a public no-argument constructor; reflection, parsing and processing
            // exceptions are only logged.
            V v = (V) clazz.newInstance();
            v.mergeFrom(data);
            this.processMessage(key, v);

        } catch (Exception e) {
            log.error("消费者端处理消息异常：", e);

        } finally {
            //手动提交偏移量
            acknowledgment.acknowledge();
        }

    }

    public Class<?> getClass(String key) {
        // Ignores the key and returns the first type argument of the runtime class's direct
        // generic superclass, so subclasses must extend this class with a concrete type argument.
        return (Class<V>) ((ParameterizedType) this.getClass().getGenericSuperclass()).getActualTypeArguments()[0];
    }

    public abstract void processMessage(String key, V v);

}
