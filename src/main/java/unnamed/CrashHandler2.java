/*
 * Builds a crash report when a thread throws an uncaught exception. The report holds the stack
 * trace, the Android API level, the brand and model, and channel and version values read from the
 * shared Service.engineAdapter. It logs the report as an error, then kills the current process.
 */
package unnamed;

import android.os.Build;
import android.os.Process;

import com.torlazo.hpe.Service;

import java.io.PrintWriter;
import java.io.StringWriter;

public final class CrashHandler2 implements Thread.UncaughtExceptionHandler {
    /**
     * The service argument is accepted but not stored or used.
     */
    public CrashHandler2(Service service) {
    }

    @Override
    public final void uncaughtException( Thread thread, Throwable throwable ) {
        StringWriter stringWriter = new StringWriter();
        PrintWriter printWriter = new PrintWriter( stringWriter );
        throwable.printStackTrace( printWriter );
        StringBuilder logInfo = new StringBuilder();
        logInfo.append( "Version code is " ).append( Build.VERSION.SDK_INT ).append( "\n" );
        logInfo.append( "Model is " ).append( Build.BRAND ).append( "-" ).append( Build.MODEL ).append( "\n" );
        logInfo.append( "ChannelId is " ).append( Service.engineAdapter.nmsGetchannelId() ).append( "\n" );
        logInfo.append( "HPNS Version is " ).append( Service.engineAdapter.nmsGetMajorVersion() ).append( "." ).append( Service.engineAdapter.nmsGetMinorVersion() );
        logInfo.append( stringWriter.toString() ).append( "\n" );
        Logger2.logError( "HpnsService", "Catch Exception: " + logInfo.toString() );
        // Killing the process comes after logging, so the report is written before the app ends.
        Process.killProcess( Process.myPid() );
    }
}
