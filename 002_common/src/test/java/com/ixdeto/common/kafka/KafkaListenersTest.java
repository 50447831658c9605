/*
 * Runs four Kafka listener base classes against an embedded single-broker Kafka. Two of them parse
 * JSON strings into objects, and two hand raw bytes to a ByteHandler. Each listener gets its own
 * container, consumer group and ack mode. The processMessage overrides push lines into one shared
 * queue, and the tests read that queue and the group offsets committed on the broker. They check
 * that a malformed JSON record is skipped but still committed, and that a byte record whose
 * processing throws is committed anyway.
 */
package com.ixdeto.common.kafka;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.ixdeto.common.ByteHandler;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.apache.kafka.clients.admin.AdminClient;
import org.apache.kafka.clients.consumer.ConsumerConfig;
import org.apache.kafka.clients.consumer.OffsetAndMetadata;
import org.apache.kafka.clients.producer.KafkaProducer;
import org.apache.kafka.clients.producer.ProducerRecord;
import org.apache.kafka.common.TopicPartition;
import org.apache.kafka.common.serialization.ByteBufferDeserializer;
import org.apache.kafka.common.serialization.ByteBufferSerializer;
import org.apache.kafka.common.serialization.StringDeserializer;
import org.apache.kafka.common.serialization.StringSerializer;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.kafka.core.DefaultKafkaConsumerFactory;
import org.springframework.kafka.listener.ContainerProperties;
import org.springframework.kafka.listener.KafkaMessageListenerContainer;
import org.springframework.kafka.test.EmbeddedKafkaBroker;
import org.springframework.kafka.test.utils.KafkaTestUtils;

public class KafkaListenersTest {

    /**
     * JSON values are mapped onto this public field, which has no setter.
     */
    public static class Order {
        public String id;
    }

    /**
     * Decodes the whole remaining buffer as UTF-8.
     */
    public static class Text implements ByteHandler {
        String text;

        public void mergeFrom(ByteBuffer data) {
            text = StandardCharsets.UTF_8.decode(data).toString();
        }
    }

    /**
     * Shared by all listeners and both tests; each test clears it first.
     */
    static final BlockingQueue<String> received = new LinkedBlockingQueue<>();

    public static class Orders extends KafkaConsumerListener<Order> {
        public void processMessage(String key, Order order) {
            received.add("acked " + key + " " + order.id);
        }
    }

    public static class GenericOrders extends KafkaGenericConsumerListener<Order> {
        public void processMessage(String key, Order order) {
            received.add("generic " + key + " " + order.id);
        }
    }

    /**
     * Throws after recording, to show that a failure in processing still ends in a commit.
     */
    public static class Records extends KafkaRecordConsumerListener<Text> {
        public void processMessage(String key, Text value) {
            received.add("record " + key + " " + value.text);
            throw new IllegalStateException("processing failed");
        }
    }

    public static class Batches extends KafkaBatchConsumerListener<Text> {
        public void processMessage(String key, Text value) {
            received.add("batch " + key + " " + value.text);
        }
    }

    private static EmbeddedKafkaBroker broker;

    @BeforeClass
    public static void start() {
        // One broker with controlled shutdown, and the four topics created before any listener
        // starts.
        broker = new EmbeddedKafkaBroker(1, true, "orders", "generic", "records", "batches");
        broker.afterPropertiesSet();
    }

    @AfterClass
    public static void stop() {
        broker.destroy();
    }

    private static KafkaMessageListenerContainer<String, Object> listen(String topic, Object listener,
            Class<?> valueDeserializer, ContainerProperties.AckMode ackMode) throws Exception {
        // The group is the topic name plus "-group", which committed() queries; "false" turns off
        // auto commit, so only the listener's acknowledgement or the container's own commit moves
        // the offset.
        Map<String, Object> props = KafkaTestUtils.consumerProps(topic + "-group", "false", broker);
        props.put(ConsumerConfig.KEY_DESERIALIZER_CLASS_CONFIG, StringDeserializer.class);
        props.put(ConsumerConfig.VALUE_DESERIALIZER_CLASS_CONFIG, valueDeserializer);
        ContainerProperties containerProperties = new ContainerProperties(topic);
        containerProperties.setMessageListener(listener);
        // With MANUAL_IMMEDIATE the offset is committed when the listener acknowledges; with BATCH
        // the container commits after each poll's records have been handled.
        containerProperties.setAckMode(ackMode);
        KafkaMessageListenerContainer<String, Object> container =
                new KafkaMessageListenerContainer<>(new DefaultKafkaConsumerFactory<>(props), containerProperties);
        container.start();
        return container;
    }

    private static void send(String topic, Object... values) throws Exception {
        Map<String, Object> props = KafkaTestUtils.producerProps(broker);
        props.put("key.serializer", StringSerializer.class);
        // The value serializer is chosen from the first value, so a single call must not mix
        // Strings and ByteBuffers.
        props.put("value.serializer", values[0] instanceof String ? StringSerializer.class : ByteBufferSerializer.class);
        try (KafkaProducer<String, Object> producer = new KafkaProducer<>(props)) {
            for (Object value : values) {
                // get() waits for each send to complete, so the records are on the broker before
                // send returns.
                producer.send(new ProducerRecord<>(topic, "k", value)).get();
            }
        }
    }

    /**
     * Polls the group's committed offset for partition 0 for up to 20 seconds and returns -1 if
     * none appears. A committed offset is the next one to read, so 2 means both records of the
     * topic were passed.
     */
    private static long committed(String topic) throws Exception {
        try (AdminClient admin = AdminClient.create(Collections.singletonMap("bootstrap.servers", (Object) broker.getBrokersAsString()))) {
            long end = System.currentTimeMillis() + 20000;
            while (System.currentTimeMillis() < end) {
                OffsetAndMetadata offset = admin.listConsumerGroupOffsets(topic + "-group")
                        .partitionsToOffsetAndMetadata().get().get(new TopicPartition(topic, 0));
                if (offset != null) {
                    return offset.offset();
                }
                Thread.sleep(100);
            }
            return -1;
        }
    }

    /**
     * Waits up to 60 seconds for each value; a timeout adds null to the set, and the comparison
     * then fails. The TreeSet ignores arrival order, since the two topics are consumed by separate
     * containers.
     */
    private static Set<String> take(int count) throws InterruptedException {
        Set<String> values = new TreeSet<>();
        for (int i = 0; i < count; i++) {
            values.add(received.poll(60, TimeUnit.SECONDS));
        }
        return values;
    }

    @Test
    public void jsonListenersProcessRecordsAndAcknowledge() throws Exception {
        received.clear();
        KafkaMessageListenerContainer<String, Object> orders = listen("orders", new Orders(),
                StringDeserializer.class, ContainerProperties.AckMode.MANUAL_IMMEDIATE);
        KafkaMessageListenerContainer<String, Object> generic = listen("generic", new GenericOrders(),
                StringDeserializer.class, ContainerProperties.AckMode.BATCH);
        try {
            // The first record is not valid JSON; only o1 is expected to reach processMessage.
            send("orders", "{not json", "{\"id\":\"o1\"}");
            send("generic", "{\"id\":\"g1\"}");
            assertEquals(new TreeSet<>(Arrays.asList("acked k o1", "generic k g1")), take(2));
            // Nothing more arrives, so the malformed record was never handed to the listener.
            assertNull(received.poll(1, TimeUnit.SECONDS));
            // Offset 2 shows that the malformed record was acknowledged as well.
            assertEquals(2, committed("orders"));
        } finally {
            orders.stop();
            generic.stop();
        }
    }

    @Test
    public void byteListenersMergeRecordsAndCommitEvenWhenProcessingFails() throws Exception {
        received.clear();
        KafkaMessageListenerContainer<String, Object> records = listen("records", new Records(),
                ByteBufferDeserializer.class, ContainerProperties.AckMode.MANUAL_IMMEDIATE);
        KafkaMessageListenerContainer<String, Object> batches = listen("batches", new Batches(),
                ByteBufferDeserializer.class, ContainerProperties.AckMode.BATCH);
        try {
            send("records", ByteBuffer.wrap("r1".getBytes(StandardCharsets.UTF_8)));
            send("batches", ByteBuffer.wrap("b1".getBytes(StandardCharsets.UTF_8)));
            assertEquals(new TreeSet<>(Arrays.asList("batch k b1", "record k r1")), take(2));
            // The records listener threw, yet its single record is committed, which gives offset
            // 1.
            assertEquals(1, committed("records"));
            assertNull(received.poll(1, TimeUnit.SECONDS));
        } finally {
            records.stop();
            batches.stop();
        }
    }
}
