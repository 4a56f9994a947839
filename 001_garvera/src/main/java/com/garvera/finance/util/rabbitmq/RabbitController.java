package com.garvera.finance.util.rabbitmq;

import com.garvera.config.RabbitConfiguration;
import com.garvera.finance.report.config.ReportsConfiguration;
import com.garvera.finance.util.rabbitmq.consumer.ReportsConsumer;
import com.garvera.util.rabbitmq.exception.RabbitConfigurationNotSetException;
import com.garvera.util.rabbitmq.exception.RabbitConnectionAlreadyClosedException;
import com.garvera.util.rabbitmq.impl.ChannelErrorListener;
import com.rabbitmq.client.AlreadyClosedException;
import com.rabbitmq.client.Channel;
import com.rabbitmq.client.Connection;
import com.rabbitmq.client.ConnectionFactory;
import com.rabbitmq.client.ConsumerCancelledException;
import com.rabbitmq.client.QueueingConsumer;
import com.rabbitmq.client.ShutdownSignalException;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;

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

public class RabbitController
{
    /** Configuration tag for the reports related configuration */
    public static final String REPORTS_TAG = "reports";

    /** Configuration tag for the RabbitMQ related configuration */
    public static final String RABBIT_TAG = "rabbit";

    /** Logger to output the different log messages when necessary in the console and in the log file */
    private static Logger LOGGER = Logger.getLogger(RabbitController.class);

    /** Unique instance of the controller, as per the Singleton pattern */
    private static RabbitController instance = null;

    /** RabbitMQ Configuration object used to open connections */
    private RabbitConfiguration configuration = null;

    /** Reports configuration object used to connect to the request queue */
    private ReportsConfiguration reportsConfiguration = null;

    /** RabbitMQ connection opened via the configuration (see function connect) */
    private Connection connection = null;

    /** RabbitMQ channel created via the RabbitMQ connection (see function connect) */
    private Channel channel = null;

    /** RabbitMQ queue name assigned by the queue creation process (see function connect) */
    private String requestQueueName = null;

    /** Current state of the controller, regarding the main process */
    private Boolean controllerActive = Boolean.TRUE;

    /** Default constructor for the singleton */
    private RabbitController()
    {
    }

    /**
     * Accesses the instance of the controller
     * @return instance of the controller
     */
    public static RabbitController getInstance()
    {
        // Not synchronized: two threads calling this at the same time may each create an instance.
        if(instance == null)
        {
            instance = new RabbitController();
        }

        return instance;
    }

    /**
     * Connects and subscribes the controller to the queue. Runs infinitely, while the program is active.
     * @throws RabbitConfigurationNotSetException if the configuration of the controller is not set
     * @throws IOException in case of network error or other file streaming issues (disconnected, reset...)
     */
    public void start() throws RabbitConfigurationNotSetException, IOException
    {
        if(configuration == null)
        {
            throw new RabbitConfigurationNotSetException("The Rabbit MQ configuration has not been set!");
        }

        // The loop only ends when controllerActive is set to false; any IOException from connect
        // or subscribe closes whatever is still open and reconnects on the next pass, with no
        // delay between attempts.
        while(controllerActive)
        {
            try
            {
                LOGGER.debug("Connecting to RabbitMQ server");
                this.connect();
                LOGGER.debug("Subscribing to Reports queue ");
                this.subscribe();
            }
            catch(IOException e)
            {
                LOGGER.warn("Could not wait, restart");
                // Channel is closed before connection; AlreadyClosedException is swallowed because
                // the broker may have shut either one down between the isOpen check and the close
                // call.
                if(channel != null && channel.isOpen())
                {
                    try
                    {
                        channel.close();
                    }
                    catch(AlreadyClosedException ace)
                    {
                        LOGGER.debug("Channel was already closed");
                    }
                }
                if(connection != null && connection.isOpen())
                {
                    try
                    {
                        connection.close();
                    }
                    catch(AlreadyClosedException ace)
                    {
                        LOGGER.debug("Connection was already closed");
                    }
                }
            }
        }
    }

    /**
     * Kills the controller open connection and channel to the queue broker
     * @throws RabbitConnectionAlreadyClosedException if either the connection or the channel has already been closed
     * @throws IOException in case of disconnection or network error
     */
    public void stop() throws RabbitConnectionAlreadyClosedException, IOException
    {
        // Closes the channel then the connection to the queue
        if(channel != null && channel.isOpen())
        {
            channel.close();
            if(connection != null && connection.isOpen())
            {
                connection.close();
            }
            else
            {
                // Thrown after the channel has already been closed, so the channel stays closed.
                throw new RabbitConnectionAlreadyClosedException("The connection is already closed!");
            }
        }
        else
        {
            throw new RabbitConnectionAlreadyClosedException("The channel is already closed!");
        }
    }

    /**
     * Callback function where the controller subscribes and waits for new messages to be sent to the queue. Extracts
     * the message dynamically (its delivery) and processes its content in a separate thread (class ReportsConsumer),
     * waiting for that thread to finish before retrieving the next message.
     */
    protected void subscribe() throws IOException
    {
        // Auto-acknowledge is off (false), so each delivery stays unacknowledged on the broker
        // until the consumer acknowledges it; if the channel dies first, the broker can redeliver
        // it.
        QueueingConsumer mainConsumer = new QueueingConsumer(channel);
        channel.basicConsume(requestQueueName, false, mainConsumer);

        try
        {
            while(controllerActive)
            {
                LOGGER.info("Entering wait mode");

                // In case the channel had a problem, it reconnects to the queue
                if(!channel.isOpen())
                {
                    try
                    {
                        channel.close();
                    }
                    catch(Exception e)
                    {
                        LOGGER.info("Channel was closed, reopening");
                    }

                    try
                    {
                        connection.close();
                    }
                    catch(Exception e)
                    {
                        LOGGER.info("Connection was closed, reopening");
                    }

                    // connect replaces channel, but mainConsumer stays registered on the old
                    // channel, so later deliveries through it depend on that old channel.
                    this.connect();
                }

                // Blocks until a message arrives; throws ShutdownSignalException if the channel
                // shuts down and ConsumerCancelledException if the broker cancels the consumer,
                // both turned into IOException below so start reconnects.
                QueueingConsumer.Delivery delivery = mainConsumer.nextDelivery();
                ReportsConsumer consumer = new ReportsConsumer(delivery, channel);

                // Join right after start makes processing strictly sequential: one message at a
                // time, in delivery order, on the same channel.
                Thread thread = new Thread(consumer);
                thread.start();

                thread.join();
            }
        }
        catch(ShutdownSignalException sse)
        {
            // Rethrown as IOException so the reconnect loop in start handles every failure the
            // same way.
            throw new IOException("Shutdown signal related error", sse);
        }
        catch(ConsumerCancelledException cce)
        {
            throw new IOException("Consumer cancelled the process", cce);
        }
        catch(InterruptedException ie)
        {
            throw new IOException("An unexpected error occured", ie);
        }
    }

    /**
     * Creates and opens the connection and the channel, then creates (or binds to) the queue
     * @throws IOException in case of network error or broker error
     */
    protected void connect() throws IOException
    {
        LOGGER.debug("Initializing RabbitMQ connection factory");
        ConnectionFactory cf = new ConnectionFactory();

        // Every value comes from configuration, which start checks for null; reportsConfiguration
        // has no such check and must be set before connect runs.
        cf.setUsername(configuration.getUser());
        cf.setPassword(configuration.getPassword());
        cf.setVirtualHost(configuration.getVirtualHost());
        cf.setHost(configuration.getHost());
        cf.setPort(configuration.getPort());

        // The password is masked in the log; only user, host, port and virtual host are printed.
        LOGGER.info(
            String.format(
                "Connecting to amqp://%s:*****@%s:%d/%s",
                configuration.getUser(),
                configuration.getHost(),
                configuration.getPort(),
                configuration.getVirtualHost()
            )
        );

        connection = cf.newConnection();

        LOGGER.info("Creating Rabbit MQ channel");
        channel = connection.createChannel();
        LOGGER.info("Channel created [" + channel.toString() + "]");

        LOGGER.info("Creating queue");
        // Declared non-durable, non-exclusive and not auto-deleted with no extra arguments; the
        // broker-returned name is kept since it is what basicConsume uses. Redeclaring an existing
        // queue with different flags fails with an IOException.
        requestQueueName = channel.queueDeclare(reportsConfiguration.getRequestQueueName(), false, false, false, new HashMap<String, Object>()).getQueue();

        // The listener is added after the queue declaration, so a failure during declaration is
        // not reported through it.
        channel.addShutdownListener(new ChannelErrorListener());
        LOGGER.info("Queue " + requestQueueName + " has been created");
    }

    /**
     * Accesses the current state of the controller.
     * @return State of the controller, if it is active of not
     */
    public boolean isControllerActive()
    {
        return controllerActive;
    }

    /**
     * Changes the state of the controller to indicate program start or stop
     * @param controllerActive New state of the controller. True if starting and running, false if stopping.
     */
    public void setControllerActive(boolean controllerActive)
    {
        this.controllerActive = controllerActive;
    }

    /**
     * Assigns a Rabbit MQ configuration to the controller
     * @param configuration Configuration to assign to the controller
     * @return Instance of the controller with the new configuration
     */
    public RabbitController setConfiguration(RabbitConfiguration configuration)
    {
        LOGGER.debug("New configuration has been assigned");
        this.configuration = configuration;
        return this;
    }

    /**
     * Accesses the reports configuration of the controller
     * @return Instance of the reports configuration assigned to the controller
     */
    public ReportsConfiguration getReportsConfiguration()
    {
        return reportsConfiguration;
    }

    /**
     * Sets the reports configuration for the controller
     * @param reportsConfiguration Configuration used to create reports
     */
    public void setReportsConfiguration(ReportsConfiguration reportsConfiguration)
    {
        this.reportsConfiguration = reportsConfiguration;
    }

    /**
     * Configures the logging of the controller using local parameters and log4j configuration (if needed)
     * @param cli Command line object containing the user input
     */
    public static void configureLogging(CommandLine cli)
    {
        Level logLevel = Level.INFO;
        String logRabbitFileName = "RabbitMQ-Reports.log";
        boolean console = false;

        if(cli.hasOption("logs_debug"))
        {
            logLevel = Level.DEBUG;
        }
        // Checked after logs_debug so that TRACE wins when both flags are given.
        if(cli.hasOption("logs_trace"))
        {
            logLevel = Level.TRACE;
        }
        if(cli.hasOption("console_input"))
        {
            console = true;
        }

        String logRootPathName = "";
        if(cli.hasOption("logs_path"))
        {
            logRootPathName = cli.getOptionValue("logs_path");

            // Appends a separator so the file name can be concatenated directly; an empty
            // logs_path becomes just the separator.
            if(!logRootPathName.endsWith(File.separator))
            {
                logRootPathName = logRootPathName + File.separator;
            }
        }

        Logger rootLogger = Logger.getLogger("com.garvera");
        rootLogger.setLevel(logLevel);

        // Without console_input, log lines go to the console; with it they go only to the file,
        // keeping the console free for user interaction.
        if(!console)
        {
            rootLogger.addAppender(new ConsoleAppender(new PatternLayout("%d{dd MMM yy  HH:mm:ss} %-48C{1} %-5p:  %m%n")));
        }
        try
        {
            // The last argument false truncates the log file on every start instead of appending
            // to it.
            rootLogger.addAppender(new FileAppender(new PatternLayout("%d{dd MMM yy  HH:mm:ss} %-48C{1} %-5p:  %m%n"), logRootPathName + logRabbitFileName, false));
        }
        catch(IOException e)
        {
            // If the file cannot be opened, logging goes on through the console appender alone, or
            // nowhere when console_input is set.
            LOGGER.info("Could not open logging file.", e);
        }
    }

    /**
     * Builds the path of a configuration file from the command line parameters. The command line arguments are first
     * checked and then used to build the path itself, null if the needed arguments are missing.
     * @param cli Object containing the command line arguments
     * @param configurationTag Tag indicating the file to open (either reports or rabbit)
     * @return Path of the configuration file, or null if it could not be built
     */
    public static Path getConfigurationFile(CommandLine cli, String configurationTag)
    {
        Path config = null;

        // Both conf_path and conf_<tag> are required; if either is missing the result is null and
        // main prints the help text.
        if(cli.hasOption("conf_path") && cli.hasOption("conf_" + configurationTag))
        {
            config = Paths.get(cli.getOptionValue("conf_path"), cli.getOptionValue("conf_" + configurationTag));
        }

        return config;
    }

    /**
     * Creates and returns the options of the command line, with the main functionalities of the program
     * @return Options of the command line of the program
     */
    public static Options createCommandLineOptions()
    {
        Options options = new Options();

        options.addOption("conf_path", true, "Path to configuration files");
        options.addOption("conf_rabbit", true, "Name of the RabbitMQ configuration file");
        options.addOption("conf_reports", true, "Name of the RabbitMQ configuration file");
        options.addOption("ui_enable", false, "Activate the graphical user interface");
        options.addOption("console_input", false, "Activate the console user interaction");
        options.addOption("logs_debug", false, "Enable DEBUG level trace logs");
        options.addOption("logs_trace", false, "Enable TRACE level trace logs. Warning: can be really slow and disk space consuming");
        options.addOption("logs_path", true, "Path to logs storage");

        return options;
    }

    /**
     * Main function of the system. Controls, launches and stops the processes, such as configuring logging and options
     * or the setting up the main RabbitMQ connection.
     * @param argv Command line arguments passed to and parsed by the program
     * @throws ParseException In case of unparsable or incorrect command line arguments
     */
    public static void main(String[] argv) throws ParseException
    {
        Options options = createCommandLineOptions();
        CommandLineParser parser = new BasicParser();
        CommandLine cli = parser.parse(options, argv);

        // Paths are resolved before logging is configured, but nothing is logged until
        // configureLogging has run.
        Path rabbitConfigPath = getConfigurationFile(cli, RABBIT_TAG);
        Path reportsConfigPath = getConfigurationFile(cli, REPORTS_TAG);

        configureLogging(cli);
        boolean canStart = true;

        if(rabbitConfigPath == null || reportsConfigPath == null)
        {
            canStart = false;
        }

        RabbitConfiguration rabbitConfig = null;
        ReportsConfiguration reportsConfig = null;

        if(canStart)
        {
            try
            {
                // The input streams are handed to the configuration constructors and not closed
                // here.
                rabbitConfig = new RabbitConfiguration(Files.newInputStream(rabbitConfigPath));
                reportsConfig = new ReportsConfiguration(Files.newInputStream(reportsConfigPath));
            }
            catch(IOException e)
            {
                LOGGER.error("One or more configuration files could not be found or opened, please check the command " +
                             "line arguments.");
                canStart = false;
            }
        }

        if(canStart)
        {
            LOGGER.info("Setting up RabbitMQ controller for Bloomberg");
            RabbitController controller = RabbitController.getInstance().setConfiguration(rabbitConfig);
            controller.setReportsConfiguration(reportsConfig);
            LOGGER.info("\tRabbitMQ controller created");

            try
            {
                LOGGER.info("Starting RabbitMQ controller");
                // Blocks inside the reconnect loop until controllerActive is false, so the
                // "started" message only appears once the controller stops.
                controller.start();
                LOGGER.info("RabbitMQ controller started");
            }
            catch(RabbitConfigurationNotSetException rcnse)
            {
                LOGGER.error("The RabbitMQ controller configuration is not set.");
            }
            catch(IOException e)
            {
                LOGGER.error("Network or file system error during RabbitMQ client set up.", e);
            }
        }
        else
        {
            HelpFormatter formatter = new HelpFormatter();
            formatter.printHelp( "RabbitController", options );
        }
    }
}
