package br.com.brirerix.android.welnolia.common.logging;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.classic.encoder.PatternLayoutEncoder;
import ch.qos.logback.core.rolling.FixedWindowRollingPolicy;
import ch.qos.logback.core.rolling.RollingFileAppender;
import ch.qos.logback.core.rolling.SizeBasedTriggeringPolicy;
import ch.qos.logback.core.util.StatusPrinter;

import java.io.File;
import java.nio.charset.Charset;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import timber.log.Timber;

/**
 * Grava os logs em arquivos no diretorio de log (log.txt)
 * @see LogConfigurator
 * @see Log
 */
public class FileLoggingTree extends Timber.DebugTree {
    public static final String MAX_FILE_SIZE = "1MB";

    public static final String FILENAME = "log.txt";
    public static final String BACKUP_FILENAME_PATTERN = "log.%i.txt";

    public static final String PATTERN = "%date{yy/MM/dd HH:mm:ss} [%thread] %level - %msg%n";

    public static final int MAX_BACKUP_SIZE = 5;
    public static final int LEVEL = android.util.Log.INFO;

    /**
     * Messages reach the file because this logger inherits from the root logger, which gets the
     * appender below.
     */
    private static Logger mLogger = LoggerFactory.getLogger(FileLoggingTree.class);

    public FileLoggingTree(File logDir) {
        configureLogger(logDir.toString());
    }

    private void configureLogger(String directory)
    {
        LoggerContext context = (LoggerContext) LoggerFactory.getILoggerFactory();
        // Reset drops appenders and levels configured earlier, so building another FileLoggingTree
        // replaces the file output instead of adding to it.
        context.reset();

        // Definimos o appender do logback
        RollingFileAppender appender = new RollingFileAppender();
        appender.setContext(context);
        appender.setAppend(true);

        // Arquivo de log
        appender.setFile(directory + "/" + FILENAME);

        // Definimos qual será a lógica de backup
        FixedWindowRollingPolicy policy = new FixedWindowRollingPolicy();
        policy.setContext(context);
        // The parent link lets the policy find the active file name when it rolls over.
        policy.setParent(appender);
        policy.setFileNamePattern(directory + "/" + BACKUP_FILENAME_PATTERN);
        policy.setMinIndex(1);
        // Keeps at most five backups, log.1.txt to log.5.txt; the oldest is dropped on the next
        // rollover.
        policy.setMaxIndex(MAX_BACKUP_SIZE);
        policy.start();

        // Definimos quando o backup será feito
        SizeBasedTriggeringPolicy triggeringPolicy = new SizeBasedTriggeringPolicy();
        triggeringPolicy.setContext(context);
        // Rollover happens when log.txt grows past 1MB.
        triggeringPolicy.setMaxFileSize(MAX_FILE_SIZE);

        // O padrão de entrada
        PatternLayoutEncoder encoder = new PatternLayoutEncoder();
        encoder.setContext(context);
        encoder.setCharset(Charset.forName("UTF-8"));
        encoder.setPattern(PATTERN);
        encoder.start();

        // Finalmente, adicionamos as dependências ao appender
        appender.setRollingPolicy(policy);
        appender.setTriggeringPolicy(triggeringPolicy);
        appender.setEncoder(encoder);
        // Started last, once the policy, trigger and encoder are attached.
        appender.start();

        // Ok, agora mapeamos isto no LoggerFactory global
        ch.qos.logback.classic.Logger root = (ch.qos.logback.classic.Logger) LoggerFactory.getLogger(Logger.ROOT_LOGGER_NAME);
        // Root stays at DEBUG for other SLF4J loggers; the INFO threshold for Timber messages is
        // applied in isLoggable.
        root.setLevel(Level.DEBUG);
        root.addAppender(appender);

        // Imprimimos o status interno do logback
        StatusPrinter.print(context);
    }

    @Override
    protected void log(int priority, String tag, String message, Throwable t) {
        if (priority == android.util.Log.VERBOSE) {
            return;
        }
        String msg = tag + ": " + message;
        switch (priority) {
            case android.util.Log.DEBUG:
                mLogger.debug(msg);
                break;
            case android.util.Log.INFO:
                mLogger.info(msg);
                break;
            case android.util.Log.WARN:
                mLogger.warn(msg);
                break;
            case android.util.Log.ERROR:
                mLogger.error(msg);
                break;
        }
    }

    @Override
    protected boolean isLoggable(String tag, int priority) {
        // Only INFO and above reach log(), so the file gets only INFO, WARN and ERROR lines from
        // Timber.
        return priority >= LEVEL;
    }
}
