package br.com.brirerix.android.welnolia.common.logging;

import android.content.Context;

import java.io.File;

import timber.log.Timber;

public class LogConfigurator {

    private static final String TAG = "LogConfigurator";

    private static final String LOG_DIR = "log";

    private static LogConfigurator instance;

    private LogConfigurator() {}

    public static LogConfigurator getInstance() {
        if (instance == null) {
            instance = new LogConfigurator();
        }
        return instance;
    }

    /**
     * Under the app's private files directory. This method does not create the directory.
     */
    public File getLogDir(Context context){
        return new File(context.getFilesDir(), LOG_DIR);
    }

    /**
     * Configura os logs
     * @param context
     */
    public void configure(Context context) {
        // Plantamos o Logging Tree padrao
        Timber.plant(new Timber.DebugTree());

        // Plantamos o FileLoggingTree que grava os logs em um arquivo de texto
        Timber.plant(new FileLoggingTree(this.getLogDir(context)));
        Timber.tag(TAG).i("Logs configurados com sucesso.");
    }

    @Override
    protected Object clone() throws CloneNotSupportedException {
        // Refused so the single instance cannot be copied.
        throw new CloneNotSupportedException();
    }
}
