/*
 * Starts the service in a fixed order. Logging and the startup helper come first, then the
 * exception handler and service enabling. Next a new HpnsEngineAdapter is stored in the static
 * Service.engineAdapter and initialized. Last come receiver registration, clearing the stopping
 * flag and a version log line.
 */
package unnamed;

import com.torlazo.hpe.Service;
import com.torlazo.hpe.jni.HpnsEngineAdapter;

public final class EngineInitTask implements Runnable {
    
    private Service service;
    
    public EngineInitTask(Service service) {
        this.service = service;
    }
    
    /* (non-Javadoc)
     * @see java.lang.Runnable#run()
     */
    @Override
    public final void run() {
        Logger2.init( Service.getContext2() );
        StartupHelper.init();
        
        Service.enableExceptionHandler( service, Service.getContext2() );
        Service.enableService( Service.getContext2() );
        Service.engineAdapter = new HpnsEngineAdapter( Service.getContext2() );
        // nmSystemInit is reached through the static field, so the assignment on the previous line
        // must come first.
        Service.engineAdapter.nmSystemInit();
        Service.regNetworkStateReceiver( service );
        Service.regMediaStateReceiver( service );
        Service.regPostRspReceiver( service );
        Service.resetStopping( service, false );
        Logger2.logInfo( "HpnsService", "PN svn number is: " + Service.getSeedValue( service ) + ",SDK ver: 8" );
    }
}
