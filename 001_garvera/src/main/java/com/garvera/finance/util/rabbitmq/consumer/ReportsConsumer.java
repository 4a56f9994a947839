/*
 * Serves one RabbitMQ request-reply message. The body is parsed as JSON, and its
 * "report_generator" text picks a report class. That class turns the "data" subtree into a report
 * path. A JSON reply with "success" and "report_path" then goes to the sender's replyTo queue
 * under the same correlation id, and only after that is the message acked. run() wraps
 * handleDelivery so that an IOException or RuntimeException gives a failure reply and a rejection
 * instead. Each instance holds one delivery and its channel, set in the constructor.
 */
package com.garvera.finance.util.rabbitmq.consumer;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.garvera.finance.report.MainConstraintsReport;
import com.garvera.finance.report.MainFinanceReport;
import com.garvera.finance.report.MainFinanceReportSimplified;
import com.garvera.finance.report.MainReport;
import com.garvera.finance.report.MainSummaryReport;
import com.garvera.finance.report.OperationAMLReport;
import com.garvera.finance.report.OperationContractNote;
import com.garvera.finance.report.PortfolioOperationsClientBilling;
import com.garvera.finance.report.config.ReportsConfiguration;
import com.garvera.finance.util.rabbitmq.RabbitController;
import com.rabbitmq.client.AMQP;
import com.rabbitmq.client.Channel;
import com.rabbitmq.client.QueueingConsumer;

import java.io.IOException;

import org.apache.log4j.Logger;

public class ReportsConsumer implements Runnable {

	private static Logger LOGGER = Logger.getLogger(RabbitController.class);
	/**
	 * Rabbit controller instance
	 */
	protected RabbitController controller;

	/**
	 * Delivery
	 */
	protected QueueingConsumer.Delivery delivery;

	/**
	 * Channel
	 */
	protected Channel channel;

	/**
	 * Configuration
	 */
	protected ReportsConfiguration configuration;

	/**
	 * Delivery tag
	 */
	protected long deliveryTag;

	/**
	 * Request tag
	 */
	protected long requestTag;

	/**
	 * The controller comes from its shared singleton, and the reports configuration is read from
	 * it once, here.
	 */
	public ReportsConsumer(QueueingConsumer.Delivery delivery, Channel channel) {
		this.delivery = delivery;
		this.channel = channel;
		this.controller = RabbitController.getInstance();
		this.configuration = controller.getReportsConfiguration();
	}

	/**
	 * Handles delivery
	 * 
	 * @return delivery tag
	 */
	public long handleDelivery() throws IOException {
		deliveryTag = 0;

		LOGGER.info("Handling new message for Statistics");

		// Extract request information
		String routingKey = delivery.getEnvelope().getRoutingKey();
		String contentType = delivery.getProperties().getContentType();
		// Kept in the field because both the ack below and the return value use it.
		deliveryTag = delivery.getEnvelope().getDeliveryTag();

		LOGGER.info("Received Statistics message from " + routingKey
				+ " with format " + contentType + " and delivery tag "
				+ deliveryTag);

		// Parse recieved data
		String requestBody = new String(delivery.getBody());

		LOGGER.info("Request:" + requestBody);

		ObjectMapper mapper = new ObjectMapper();

		// Malformed JSON throws here, before any reply or ack; run() then answers with a
		// failure reply and rejects the message.
		JsonNode node = mapper.readTree(requestBody);

		MainReport reportGenerator = null;

		// inject different report writers
		String reportGeneratorName = node.get("report_generator").asText();

		// Stays null when the generator name matches none of the branches below.
		String reportPath = null;

		// Names are compared exactly and case-sensitively, and "OperationAMLDocument" selects
		// OperationAMLReport. A missing "report_generator" field makes node.get return null, so
		// the asText call above throws a NullPointerException, which run() turns into a failure
		// reply.
		if (reportGeneratorName.equals("MainFinanceReport")) {
			reportGenerator = new MainFinanceReport();
		} else if (reportGeneratorName.equals("MainConstraintsReport")) {
			reportGenerator = new MainConstraintsReport();
		} else if (reportGeneratorName.equals("MainSummaryReport")) {
			reportGenerator = new MainSummaryReport();
		} else if (reportGeneratorName.equals("MainFinanceReportSimplified")) {
			reportGenerator = new MainFinanceReportSimplified();
		} else if (reportGeneratorName.equals("OperationContractNote")) {
			reportGenerator = new OperationContractNote();
		} else if (reportGeneratorName.equals("PortfolioOperationsClientBilling")) {
			reportGenerator = new PortfolioOperationsClientBilling();
		} else if (reportGeneratorName.equals("OperationAMLDocument")) {
			reportGenerator = new OperationAMLReport();
		}

		// An unknown name skips generation without error: the reply still says success true, with
		// a null report_path.
		if (reportGenerator != null) {
			reportPath = reportGenerator.generateReport(node.get("data"));
		}

		ObjectMapper responseMapper = new ObjectMapper();

		ObjectNode responseNode = responseMapper.createObjectNode();

		responseNode.put("success", true);
		responseNode.put("report_path", reportPath);

		// The reply carries only the request's correlation id, so the requester can match it to
		// its call. It goes through the default exchange, which routes it straight to the queue
		// named by replyTo. Publishing comes before the ack, so if publishing throws, the message
		// is never acked and run() rejects it.
		AMQP.BasicProperties newProperties = new AMQP.BasicProperties();

		newProperties = newProperties.builder()
				.correlationId(delivery.getProperties().getCorrelationId())
				.build();

		LOGGER.info("\tReplying to [" + delivery.getProperties().getReplyTo()
				+ "] and correlation key [" + newProperties.getCorrelationId()
				+ "]");

		// Send data back
		channel.basicPublish("", delivery.getProperties().getReplyTo(),
				newProperties, responseNode.toString().getBytes());

		// Acknowledge message
		channel.basicAck(deliveryTag, false);

		LOGGER.info("Statistics response with delivery tag " + deliveryTag
				+ " sent");

		return deliveryTag;
	}

	/**
	 * Any failure is logged, answered with a failure reply and the message is rejected.
	 */
	@Override
	public void run() {
		// Only these two exception families are caught; an Error ends the thread with no reply.
		try {
			handleDelivery();
		} catch (IOException e) {
			LOGGER.error(
					"A network or file system error occured during request handling",
					e);
			replyFailure();
		} catch (RuntimeException e) {
			LOGGER.error("An error occured during request handling", e);
			replyFailure();
		}
	}

	/**
	 * Two separate try blocks let the rejection run even when the failure reply cannot be sent,
	 * and neither step lets an exception out of run(). basicNack with requeue false drops or
	 * dead-letters the message, as the queue's settings decide, and multiple false limits it to
	 * this one delivery.
	 */
	private void replyFailure() {
		try {
			// The failure reply holds only success false, with no report_path.
			ObjectNode responseNode = new ObjectMapper().createObjectNode();
			responseNode.put("success", false);
			AMQP.BasicProperties props = new AMQP.BasicProperties.Builder()
					.correlationId(delivery.getProperties().getCorrelationId())
					.build();
			channel.basicPublish("", delivery.getProperties().getReplyTo(),
					props, responseNode.toString().getBytes());
		} catch (Exception e) {
			LOGGER.error("Could not send failure response", e);
		}
		try {
			channel.basicNack(delivery.getEnvelope().getDeliveryTag(), false, false);
		} catch (Exception e) {
			LOGGER.error("Could not reject message", e);
		}
	}

}
