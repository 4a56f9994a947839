/*
 * Generates reports on request over HTTP. A POST body is read as UTF-8 JSON, and its
 * "report_generator" field picks one of seven report classes. That report's generateReport
 * receives the "data" node, and the returned path string is sent back with status 200. Any
 * exception raised while doing this is answered with 400 and the exception text, and other methods
 * get 405.
 */
package com.garvera.finance.util.rabbitmq;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.garvera.finance.report.MainConstraintsReport;
import com.garvera.finance.report.MainFinanceReport;
import com.garvera.finance.report.MainFinanceReportSimplified;
import com.garvera.finance.report.MainReport;
import com.garvera.finance.report.MainSummaryReport;
import com.garvera.finance.report.OperationAMLReport;
import com.garvera.finance.report.OperationContractNote;
import com.garvera.finance.report.PortfolioOperationsClientBilling;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.io.IOUtils;

/**
 * Holds no fields, so each exchange is handled on its own and a new ObjectMapper is built per
 * request.
 */
public class ReportHttpHandler implements HttpHandler
{
    @Override
    public void handle(HttpExchange httpExchange)
    {
        try
        {
            // Any method other than POST is answered with 405 and no body, and the exchange is
            // closed.
            if (httpExchange.getRequestMethod().equalsIgnoreCase("POST"))
            {
                try
                {

                    final InputStream requestBody = httpExchange.getRequestBody();

                    // The whole body is read into memory before parsing, always decoded as UTF-8
                    // whatever the request headers say.
                    final String content = IOUtils.toString(requestBody, "utf-8");


                    final ObjectMapper mapper = new ObjectMapper();

                    final JsonNode node = mapper.readTree(content);

                    // When "report_generator" is absent, get returns null and asText throws a
                    // NullPointerException, which the catch below turns into a 400.
                    final String reportGeneratorName = node.get("report_generator").asText();
                    String reportPath = null;
                    MainReport reportGenerator = null;
                    // Names are matched exactly and case-sensitively; an unknown name leaves
                    // reportGenerator null, and "OperationAMLDocument" selects OperationAMLReport.
                    if(reportGeneratorName.equals("MainFinanceReport"))
                    {
                        reportGenerator = new MainFinanceReport();
                    } else if(reportGeneratorName.equals("MainConstraintsReport"))
                    {
                        reportGenerator = new MainConstraintsReport();
                    } else if(reportGeneratorName.equals("MainSummaryReport"))
                    {
                        reportGenerator = new MainSummaryReport();
                    } else if (reportGeneratorName.equals("MainFinanceReportSimplified"))
                    {
                        reportGenerator = new MainFinanceReportSimplified();
                    }
                    else if (reportGeneratorName.equals("OperationContractNote"))
                    {
                        reportGenerator = new OperationContractNote();
                    } else if (reportGeneratorName.equals("PortfolioOperationsClientBilling"))
                    {
                        reportGenerator = new PortfolioOperationsClientBilling();
                    } else if (reportGeneratorName.equals("OperationAMLDocument")) {
                        reportGenerator = new OperationAMLReport();
                    }

                    if(reportGenerator != null){
                        reportPath = reportGenerator.generateReport(node.get("data"));
                    }


                    // The length is the byte count of reportPath in the platform default charset,
                    // matching the bytes written next; for an unknown generator name reportPath is
                    // still null here, so this call throws and the request ends with 400.
                    httpExchange.sendResponseHeaders(200, reportPath.getBytes().length);
                    final OutputStream responseBody = httpExchange.getResponseBody();
                    responseBody.write(reportPath.getBytes());
                    responseBody.close();

                } catch(Exception e)
                {
                    e.printStackTrace();
                    // Some exceptions (e.g. NullPointerException) carry no message
                    final String message = e.getMessage() != null ? e.getMessage() : e.toString();
                    // Every exception in the POST branch gets 400, including failures inside
                    // generateReport, not only malformed JSON.
                    httpExchange.sendResponseHeaders(400, message.getBytes().length);
                    final OutputStream responseBody = httpExchange.getResponseBody();
                    responseBody.write(message.getBytes());
                    responseBody.close();
                }
            }
            else
            {
                // A length of -1 tells the server that no response body follows.
                httpExchange.sendResponseHeaders(405, -1);
                httpExchange.close();
            }

        }
        catch(IOException e)
        {
            // Reached when sending the 400 or 405 response itself fails; the error is only printed
            // and the client receives nothing further.
            e.printStackTrace();
        }

    }
}
