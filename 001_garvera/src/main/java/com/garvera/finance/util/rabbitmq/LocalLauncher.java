/*
 * Builds one report on the local machine without a server. main takes the reports configuration
 * path from the command line, loads it and stores it on the RabbitController singleton. It then
 * reads the test.json resource, picks a report generator by the request's report_generator name
 * and passes it the request's data subtree. The path returned by the generator is printed to
 * standard output.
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
import com.garvera.finance.report.config.ReportsConfiguration;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.apache.commons.cli.BasicParser;
import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;
import org.apache.commons.io.IOUtils;

/**
 * This class generates a report locally from the bundled test.json request
 *
 */
public class LocalLauncher {

	// Tags
	/** Tag of the Reports configuration option */
	public static final String REPORTS_TAG="reports";

	/**
	 * Return the current options
	 * @return The possible CLI options
	 */
	public static Options createCommandLineOptions(){
		// Command line arguments
		Options options=new Options();
		// The same options as the HTTP entry point are declared, but main here reads only
		// conf_path and conf_reports; the others are accepted and ignored.
		options.addOption("conf_path",true,"Path to configuration files");

		options.addOption("conf_rabbit",true,"Name of the RabbitMQ configuration file");
		options.addOption("conf_reports",true,"Name of the RabbitMQ configuration file");

		options.addOption("ui_enable",false,"Activate the graphical user interface");

		options.addOption("console_input",false,"Activate the console user interaction");

		options.addOption("logs_debug",false,"Enable DEBUG level trace logs");
		options.addOption("logs_trace",false,"Enable TRACE level trace logs. Warning: can be really slow and disk space consuming");
		options.addOption("logs_path",true,"Path to logs storage");
		return options;
	}

	/**
	 * Retrieve reference to the configuration file
	 * @param cli Command Line input
	 * @param configurationTag The configuration tag
	 * @return The path of the configuration file, or null if the options are missing
	 */
	public static Path getConfigurationFile(CommandLine cli,String configurationTag){
		// Both options are needed; for example conf_path=conf and conf_reports=reports.properties
		// give conf/reports.properties.
		if (cli.hasOption("conf_path") && cli.hasOption("conf_"+configurationTag)){
			return Paths.get(cli.getOptionValue("conf_path"),cli.getOptionValue("conf_"+configurationTag));
		}
		else{
			return null;
		}
	}


	/**
	 * @param argv The command line arguments.
	 * @throws IOException
	 * @throws ParseException
	 */
	public static void main(String[] argv) throws ParseException, IOException {

		// Checking for the arguments
		Options options=createCommandLineOptions();
		// Command line arguments
		CommandLineParser parser=new BasicParser();
		// BasicParser rejects any option not declared above with a ParseException, which main
		// passes on to the caller.
		CommandLine cli=parser.parse(options,argv);


		// Checking for the arguments
		Path reportsConfigPath=null;

		reportsConfigPath=getConfigurationFile(cli,REPORTS_TAG);


		// Starting
		ReportsConfiguration reportsConfig=null;


		reportsConfig=new ReportsConfiguration(Files.newInputStream(reportsConfigPath));

		// The configuration is stored on the RabbitController singleton, as the HTTP entry point
		// also does, before any generator is built.
		RabbitController.getInstance().
		setReportsConfiguration(reportsConfig);

		// A relative resource name, so test.json is looked up in this class's package on the
		// classpath.
		InputStream resourceAsStream=LocalLauncher.class.getResourceAsStream("test.json");
		StringWriter writer = new StringWriter();
		// The resource is read fully as UTF-8 text before Jackson parses it into a tree.
		IOUtils.copy(resourceAsStream, writer, "utf-8");
		ObjectMapper mapper=new ObjectMapper();
		JsonNode node = mapper.readTree(writer.toString());


		// The name must match one branch below exactly, with the same case.
		String reportGeneratorName=node.get("report_generator").asText();
		String reportPath=null;
		MainReport reportGenerator=null;

		if (reportGeneratorName.equals("MainFinanceReport"))
		{
			reportGenerator=new MainFinanceReport();
		}
		else if (reportGeneratorName.equals("MainConstraintsReport"))
		{
			reportGenerator= new MainConstraintsReport();
		}
		else if (reportGeneratorName.equals("MainSummaryReport"))
		{
			reportGenerator= new MainSummaryReport();
		}
		else if (reportGeneratorName.equals("MainFinanceReportSimplified"))
		{
			reportGenerator= new MainFinanceReportSimplified();
		}
		else if(reportGeneratorName.equals("OperationContractNote"))
		{
			reportGenerator= new OperationContractNote();
		}
		else if(reportGeneratorName.equals("PortfolioOperationsClientBilling"))
		{
			reportGenerator= new PortfolioOperationsClientBilling();
		}
		else if(reportGeneratorName.equals("OperationAMLDocument"))
		{
			reportGenerator= new OperationAMLReport();
		}

		// A name that matches no branch leaves the generator null, so no report is built and null
		// is printed.
		if (reportGenerator!=null)
		{
			// The generator gets only the data subtree, not the report_generator field.
			reportPath=reportGenerator.generateReport(node.get("data"));
		}

		System.out.println(reportPath);
	}
}
