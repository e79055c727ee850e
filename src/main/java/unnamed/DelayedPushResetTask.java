/*
 * Runnable that, when run, hands the push server address, NMS server address, NMS service port,
 * push server port and updown port kept in Service's static fields to
 * Service.engineAdapter.nmsRestPushSeverInfo.
 */
package unnamed;

import com.torlazo.hpe.Service;

public final class DelayedPushResetTask implements Runnable {
    
    /* (non-Javadoc)
     * @see java.lang.Runnable#run()
     */
    @Override
    public final void run() {
        // With no engine adapter the task does nothing, not even logging, so running it before the
        // adapter is set is harmless.
        if ( Service.engineAdapter != null ) {
            Logger2.logInfo( "HpnsSDK", "After 12s, service is running, mEngineAdapter is not null,reset push server" );
            Service.engineAdapter.nmsRestPushSeverInfo( Service.pushServerIp, 
                                                        Service.nmsServerIp, 
                                                        Service.nmsServicePort, 
                                                        Service.pushServerPort, 
                                                        Service.updownPort );
        }
    }
}
