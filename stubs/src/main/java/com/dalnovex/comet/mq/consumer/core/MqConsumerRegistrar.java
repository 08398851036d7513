// Stand-in for the maker's MQ library: hands the @MQConsumer beans on to RabbitMQ. A destination
// "TOPIC|TAG" is a topic exchange TOPIC with routing key TAG, and each consumer has its own queue
// "TOPIC.TAG.<bean name>". The body of a message is handed to onMessage as text; a message whose
// onMessage throws is dropped, not delivered again.
package com.dalnovex.comet.mq.consumer.core;

import com.dalnovex.comet.mq.consumer.api.IMQConsumer;
import com.dalnovex.comet.mq.consumer.api.MQConsumer;
import com.dalnovex.comet.mq.model.MQMessage;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.springframework.amqp.core.Binding;
import org.springframework.amqp.core.BindingBuilder;
import org.springframework.amqp.core.MessageListener;
import org.springframework.amqp.core.Queue;
import org.springframework.amqp.core.TopicExchange;
import org.springframework.amqp.rabbit.connection.ConnectionFactory;
import org.springframework.amqp.rabbit.core.RabbitAdmin;
import org.springframework.amqp.rabbit.listener.SimpleMessageListenerContainer;
import org.springframework.aop.support.AopUtils;
import org.springframework.beans.factory.DisposableBean;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationListener;
import org.springframework.context.event.ContextRefreshedEvent;
import org.springframework.core.annotation.AnnotationUtils;

public class MqConsumerRegistrar implements ApplicationListener<ContextRefreshedEvent>, DisposableBean {

    private final ConnectionFactory connectionFactory;
    private final List<SimpleMessageListenerContainer> containers = new ArrayList<>();

    public MqConsumerRegistrar(ConnectionFactory connectionFactory) {
        this.connectionFactory = connectionFactory;
    }

    @Override
    public synchronized void onApplicationEvent(ContextRefreshedEvent event) {
        if (!containers.isEmpty()) {
            return;
        }
        ApplicationContext context = event.getApplicationContext();
        RabbitAdmin admin = new RabbitAdmin(connectionFactory);
        admin.setIgnoreDeclarationExceptions(true);
        for (Map.Entry<String, Object> entry : context.getBeansWithAnnotation(MQConsumer.class).entrySet()) {
            MQConsumer annotation = AnnotationUtils.findAnnotation(AopUtils.getTargetClass(entry.getValue()), MQConsumer.class);
            String[] destination = annotation.destination().split("\\|");
            TopicExchange exchange = new TopicExchange(destination[0]);
            Queue queue = new Queue(destination[0] + "." + destination[1] + "." + entry.getKey());
            Binding binding = BindingBuilder.bind(queue).to(exchange).with(destination[1]);
            admin.declareExchange(exchange);
            admin.declareQueue(queue);
            admin.declareBinding(binding);
            IMQConsumer consumer = (IMQConsumer) entry.getValue();
            SimpleMessageListenerContainer container = new SimpleMessageListenerContainer(connectionFactory);
            container.setQueueNames(queue.getName());
            container.setDefaultRequeueRejected(false);
            container.setMessageListener((MessageListener) message ->
                    consumer.onMessage(new MQMessage(new String(message.getBody(), StandardCharsets.UTF_8))));
            container.start();
            containers.add(container);
        }
    }

    @Override
    public void destroy() {
        containers.forEach(SimpleMessageListenerContainer::stop);
    }
}
