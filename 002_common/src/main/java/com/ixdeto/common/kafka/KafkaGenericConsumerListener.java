/*
 * Same JSON-to-type dispatch as KafkaConsumerListener, but as a plain MessageListener. Nothing is
 * acknowledged here, so offset commits follow the container's configuration.
 */
package com.ixdeto.common.kafka;

import com.alibaba.fastjson.JSON;

import java.lang.reflect.ParameterizedType;

import org.apache.kafka.clients.consumer.ConsumerRecord;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.kafka.listener.MessageListener;

public abstract class KafkaGenericConsumerListener<V> implements MessageListener<String, String> {

    private final Logger log = LoggerFactory.getLogger(this.getClass());

    @Override
    public void onMessage(ConsumerRecord<String, String> record) {
        log.info("receive message:" + record.value());
        V v = JSON.parseObject(record.value(), getClazz());
        processMessage(record.key(), v);
    }


    @SuppressWarnings("unchecked")
    public Class<V> getClazz() {
        // V must be fixed to a concrete class by the direct subclass. Otherwise the
        // ParameterizedType cast or the Class cast fails.
        return (Class<V>) ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
    }


    public abstract void processMessage(String key, V v);


}
