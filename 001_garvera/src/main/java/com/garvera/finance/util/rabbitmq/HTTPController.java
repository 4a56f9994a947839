package com.garvera.finance.util.rabbitmq;

import com.garvera.config.RabbitConfiguration;
import com.garvera.finance.report.config.ReportsConfiguration;
import com.garvera.util.rabbitmq.exception.RabbitConfigurationNotSetException;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

import org.apache.commons.cli.BasicParser;
import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;
import org.apache.log4j.ConsoleAppender;
import org.apache.log4j.FileAppender;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;

/**
 * This class starts an HTTP server that handles report requests
 */
public class HTTPController {
	// Tags
	/** Tag of the Reports configuration option */
	public static final String REPORTS_TAG="reports";
	/** Tag of the RabbitMQ configuration option */
	public static final String RABBIT_TAG="rabbit";

	// Fields

	/** Report logger */
	private static Logger LOGGER=Logger.getLogger(HTTPController.class);

	// Static fields
	/** Singleton instance */
	private static HTTPController instance=null;

	/** Fields to represent the configuration */
	private RabbitConfiguration configuration = null;
	
	/** Fields that represent the ReportsConfiguration */
	private ReportsConfiguration reportsConfiguration = null;


	/** Represent the queue name */
	private String requestQueueName=null;

	/** Private constructor of the singleton */
	private HTTPController(){
	}

	/**
	 * Get instance of Http Controller that is a Singleton
	 * @return An instance of HTTPController
	 */
	public static HTTPController getInstance(){
		// The check and creation are not synchronized, so the single-instance rule holds only when
		// first access happens on one thread, as in main.
		if (instance==null){
			instance=new HTTPController();
		}
		return instance;
	}

	private Boolean controllerActive=true;

	/**
	 * Start the HttpController
	 * @throws RabbitConfigurationNotSetException If the configuration is not set, an exception will be thrown
	 * @throws IOException Throw input/output exception
	 */
	public void start() throws RabbitConfigurationNotSetException,IOException{
		// Checking functionalities

		if (this.configuration==null){
			// start must follow setConfiguration, because the port is read from that
			// configuration.
			throw new RabbitConfigurationNotSetException("The configuration has not been set!");
		}

		// Starting HTTP
		LOGGER.info(String.format("Starting on port: %s",this.configuration.getPort()));
		// Ten worker threads bound how many report requests are handled at once; further requests
		// wait in the executor queue.
		ThreadPoolExecutor threadPoolExecutor=(ThreadPoolExecutor)Executors.newFixedThreadPool(10);
		// Binding to localhost accepts connections only from the same machine; a backlog of 0
		// leaves the queue length to the system default.
		HttpServer server=HttpServer.create(new InetSocketAddress("localhost",this.configuration.getPort()),0);
		// Only paths under /report are routed to the handler; other paths get no handler.
		server.createContext("/report",new ReportHttpHandler());
		server.setExecutor(threadPoolExecutor);
		LOGGER.info("Entering wait mode");
		// Enter wait mode
		server.start();

	}

	/**
	 * Nothing in this class reads the flag, so changing it does not stop the running server.
	 */
	public boolean isControllerActive()
	{
		return controllerActive;
	}

	public void setControllerActive(boolean controllerActive)
	{
		this.controllerActive = controllerActive;
	}

	public HTTPController setConfiguration(RabbitConfiguration configuration){
		LOGGER.debug("New configuration has been assigned");
		this.configuration=configuration;
		return this;
	}

	public ReportsConfiguration getReportsConfiguration() {
		return reportsConfiguration;
	}

	public void setReportsConfiguration(
			ReportsConfiguration reportsConfiguration) {
		this.reportsConfiguration = reportsConfiguration;
	}

	/**
	 * Retrieve reference to the configuration file
	 * @param cli Command Line input
	 * @param configurationTag The configuration tag
	 * @return The path of the configuration file, or null if the options are missing
	 */
	public static Path getConfigurationFile(CommandLine cli,String configurationTag){
		// Both the directory option and the per-tag file-name option must be present; with either
		// missing the caller gets null.
		if (cli.hasOption("conf_path") && cli.hasOption("conf_"+configurationTag)){
			return Paths.get(cli.getOptionValue("conf_path"),cli.getOptionValue("conf_"+configurationTag));
		}
		else{
			return null;
		}
	}

	/**
	 * Configure the logging level and appenders from the command line options
	 * @param cli Command Line input
	 */
	public static void configureLogging(CommandLine cli){
		Level logLevel=Level.INFO;
		String logRabbitFileName="RabbitMQ-Reports.log";
		boolean console=false;


		// Trace is checked after debug, so when both flags are given TRACE wins.
		if (cli.hasOption("logs_debug")){
			logLevel=Level.DEBUG;
		}
		if (cli.hasOption("logs_trace")){
			logLevel=Level.TRACE;
		}
		if (cli.hasOption("console_input")){
			console=true;
		}

		String logRootPathName="";
		if (cli.hasOption("logs_path")){
			logRootPathName=cli.getOptionValue("logs_path");
			// A trailing separator is added so the log file name can be appended directly; with no
			// logs_path the file goes to the working directory.
			if (!logRootPathName.endsWith(File.separator)){
				logRootPathName+=File.separator;
			}
		}

		// Root logger
		Logger rootLogger=Logger.getLogger("com.garvera");
		rootLogger.setLevel(logLevel);
		// Console logging is added only when console_input is absent.
		if (!console){
			rootLogger.addAppender(new ConsoleAppender(new PatternLayout("%d{dd MMM yy  HH:mm:ss} %-48C{1} %-5p:  %m%n")));
		}
		try {
			// The false flag truncates the log file on every start instead of appending.
			rootLogger.addAppender(
					new FileAppender(
							new PatternLayout("%d{dd MMM yy  HH:mm:ss} %-48C{1} %-5p:  %m%n"),
							logRootPathName+logRabbitFileName,
							false
							)
					);
		} catch (IOException e) {
			// A failed file appender is logged and the program goes on with whatever appenders
			// were already attached.
			LOGGER.info("Could not open logging file.",e);

		}

	}
	/**
	 * Create the command line options. One option per element in the configuration properties list.
	 * @return The possible CLI options
	 */
	public static Options createCommandLineOptions(){
		// Command line arguments
		Options options=new Options();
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
	 * @param argv The command line arguments.
	 * @throws ParseException
	 */
	public static void main(String[] argv) throws ParseException{
		Options options=createCommandLineOptions();
		// Command line arguments
		CommandLineParser parser=new BasicParser();
		CommandLine cli=parser.parse(options,argv);


		// Checking for the arguments
		Path rabbitConfigPath=null;
		Path reportsConfigPath=null;

		rabbitConfigPath=getConfigurationFile(cli,RABBIT_TAG);
		reportsConfigPath=getConfigurationFile(cli,REPORTS_TAG);

		// Logging is configured after the paths are read, so nothing logged before this point uses
		// these appenders.
		configureLogging(cli);

		boolean canStart=true;
		// Both configuration files are required; if either is missing, the help text is printed
		// instead of starting.
		if (rabbitConfigPath==null || reportsConfigPath==null) {
			canStart=false;
		}

		// Starting
		RabbitConfiguration rabbitConfig=null;
		ReportsConfiguration reportsConfig=null;

		if (canStart){
			try{

				rabbitConfig=new RabbitConfiguration(Files.newInputStream(rabbitConfigPath));
				reportsConfig=new ReportsConfiguration(Files.newInputStream(reportsConfigPath));

			}
			catch (IOException ex){
				// Either file failing to open stops the start-up, even if the other loaded.
				LOGGER.error("One or more configuration files could not be found or " +
						"opened, please check the command line arguments.");
				canStart=false;
			}
		}

		if (canStart){
			LOGGER.info("Setting up HTTP controller for Report");
			HTTPController controller=HTTPController.getInstance().setConfiguration(rabbitConfig);
			controller.setReportsConfiguration(reportsConfig);

			// The RabbitMQ controller gets the same configuration objects so both controllers work
			// from one loaded copy.
			RabbitController rController=RabbitController.getInstance().
					setConfiguration(rabbitConfig);
			rController.setReportsConfiguration(reportsConfig);
			LOGGER.info("\tRabbitMQ controller created");

			try{
				LOGGER.info("Starting HTTP controller");
				// start returns once the server is listening; the server's own threads keep the
				// process alive after main ends.
				controller.start();
				LOGGER.info("HTTP controller started");

			}
			catch (RabbitConfigurationNotSetException ex){
				LOGGER.error("The HTTP controller configuration is not set.");
			}
			catch (IOException e)
			{
				LOGGER.error("Network or file system error during RabbitMQ client set up.",e);
			}

		}
		else{
			HelpFormatter formatter = new HelpFormatter();
			formatter.printHelp("HTTPController", options);
		}
	}


}
