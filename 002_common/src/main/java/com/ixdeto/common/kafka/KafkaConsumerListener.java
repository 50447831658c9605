/*
 * Base for Spring Kafka listeners that acknowledge manually. Each record's string value is logged,
 * then parsed from JSON with fastjson into the subclass's type argument V. The parsed value is
 * passed with the record key to processMessage, and only then acknowledged.
 */
package com.ixdeto.common.kafka;

import com.alibaba.fastjson.JSON;

import java.lang.reflect.ParameterizedType;

import org.apache.kafka.clients.consumer.ConsumerRecord;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.kafka.listener.AcknowledgingMessageListener;
import org.springframework.kafka.support.Acknowledgment;

public abstract class KafkaConsumerListener<V> implements AcknowledgingMessageListener<String, String> {

    private final Logger log = LoggerFactory.getLogger(this.getClass());

    @Override
    public void onMessage(ConsumerRecord<String, String> record, Acknowledgment acknowledgment) {
        log.info("receive message:" + record.value());
        V v = JSON.parseObject(record.value(), getClazz());
        processMessage(record.key(), v);
        // If parsing or processMessage throws, this line is not reached and the record is not
        // acknowledged by this listener.
        acknowledgment.acknowledge();
    }


    @SuppressWarnings("unchecked")
    public Class<V> getClazz() {
        // This works only when the direct subclass fixes V to a concrete class. For example,
        // extends KafkaConsumerListener<Order> yields Order.class. An intermediate non-generic
        // subclass makes the cast to ParameterizedType throw. The lookup runs again for every
        // message.
        return (Class<V>) ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
    }


    public abstract void processMessage(String key, V v);


}
