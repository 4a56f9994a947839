/*
 * Drives both services end to end. It needs a RabbitMQ broker on localhost and port 8080 free. The
 * Rabbit test matches replies to requests by correlation id, because replies may arrive in any
 * order. The HTTP test checks the status codes for a good body, an empty data object and a GET.
 */
package com.garvera.finance.util.rabbitmq;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.garvera.finance.report.ReportFiles;
import com.rabbitmq.client.AMQP;
import com.rabbitmq.client.Channel;
import com.rabbitmq.client.Connection;
import com.rabbitmq.client.ConnectionFactory;
import com.rabbitmq.client.QueueingConsumer;

import java.io.File;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * The two services, started as the README starts them: RabbitMQ against the broker on localhost,
 * HTTP on the port of the shipped http.conf.
 */
class ServicesTest {

	@Test
	void rabbitServiceRepliesToEachRequest() throws Exception { // job P1
		ConnectionFactory factory = new ConnectionFactory();
		factory.setHost("localhost");
		Connection connection = factory.newConnection();
		Channel channel = connection.createChannel();
		// Declared with the same flags as the service so the declare does not clash with an
		// existing queue. The purge drops messages left by earlier runs, which would otherwise add
		// replies and upset the count at the end.
		channel.queueDeclare("REPORTS-REQUEST-QUEUE", false, false, false, new HashMap<String, Object>());
		channel.queuePurge("REPORTS-REQUEST-QUEUE");
		// A server-named queue for the replies, removed by the broker when the connection closes.
		String replyQueue = channel.queueDeclare().getQueue();

		// main is run on a daemon thread so it cannot block the test or keep the JVM alive. An
		// exception thrown there only ends that thread.
		Thread service = new Thread(() -> {
			try {
				RabbitController.main(new String[] {"-conf_path", "001_garvera/conf", "-conf_rabbit", "rabbit.conf",
						"-conf_reports", "reports.conf"});
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
		service.setDaemon(true);
		service.start();

		// The same body is published twice, and only the correlation ids first and second tell the
		// two replies apart.
		byte[] body = ReportFiles.request("constraints").toString().getBytes();
		for (String id : new String[] {"first", "second"}) {
			channel.basicPublish("", "REPORTS-REQUEST-QUEUE",
					new AMQP.BasicProperties.Builder().replyTo(replyQueue).correlationId(id).build(), body);
		}
		// a request without report_generator gets a failure reply and is not left unacked
		channel.basicPublish("", "REPORTS-REQUEST-QUEUE",
				new AMQP.BasicProperties.Builder().replyTo(replyQueue).correlationId("broken").build(), "{}".getBytes());
		QueueingConsumer replies = new QueueingConsumer(channel);
		// Auto-ack is on, so replies are acknowledged as they are delivered.
		channel.basicConsume(replyQueue, true, replies);
		Map<String, JsonNode> received = new HashMap<>();
		for (int i = 0; i < 3; i++) {
			// nextDelivery returns null once 60000 ms pass without a reply.
			QueueingConsumer.Delivery reply = replies.nextDelivery(60000);
			assertNotNull(reply, "no reply within a minute");
			// Keyed by correlation id, so the three ids must differ or a reply would be
			// overwritten.
			received.put(reply.getProperties().getCorrelationId(), new ObjectMapper().readTree(reply.getBody()));
		}
		for (String id : new String[] {"first", "second"}) {
			JsonNode reply = received.get(id);
			assertTrue(reply.get("success").asBoolean());
			assertTrue(new File(reply.get("report_path").asText()).isFile());
		}
		assertFalse(received.get("broken").get("success").asBoolean());
		// every request left the queue
		assertEquals(0, channel.queueDeclarePassive("REPORTS-REQUEST-QUEUE").getMessageCount());
		connection.close();
	}

	@Test
	void httpServiceAnswersReportRequests() throws Exception { // job P2
		// main returns, and the server keeps running while the requests below are sent.
		HTTPController.main(new String[] {"-conf_path", "001_garvera/conf", "-conf_rabbit", "http.conf",
				"-conf_reports", "reports.conf"});
		HttpClient client = HttpClient.newHttpClient();
		HttpResponse<String> good = client.send(post(ReportFiles.request("constraints").toString()),
				HttpResponse.BodyHandlers.ofString());
		assertEquals(200, good.statusCode());
		// The body of a good reply is a PDF path, which ReportFiles.text opens.
		assertTrue(ReportFiles.text(good.body()).contains("Single issuer limit"));

		HttpResponse<String> bad = client.send(post("{\"data\":{}}"), HttpResponse.BodyHandlers.ofString());
		assertEquals(400, bad.statusCode());
		assertTrue(!bad.body().isEmpty());

		// A GET on the same path must be refused with 405; unlike the POSTs, this request has a
		// ten-second timeout.
		HttpResponse<String> get = client.send(HttpRequest.newBuilder(URI.create("http://localhost:8080/report"))
				.timeout(Duration.ofSeconds(10)).GET().build(), HttpResponse.BodyHandlers.ofString());
		assertEquals(405, get.statusCode());
	}

	private static HttpRequest post(String body) {
		return HttpRequest.newBuilder(URI.create("http://localhost:8080/report"))
				.POST(HttpRequest.BodyPublishers.ofString(body)).build();
	}
}
