/*
 * Resolves a host name on whatever thread runs this task and passes the address, converted by
 * PhoneUtil.ipToLong and narrowed to an int, to Service.engineAdapter.nmsProcessDnsResult. A zero
 * address, a null result and any exception are logged and then go to StatisticsReporter.reserved()
 * instead of the adapter.
 */
package unnamed;

import com.torlazo.hpe.Service;

import java.net.InetAddress;

public final class DnsResolveTask implements Runnable {
    
    private String host;

    public DnsResolveTask(String host) {
        this.host = host;
    }
    
    /* (non-Javadoc)
     * @see java.lang.Runnable#run()
     */
    @Override
    public final void run() {
        try {
            // Checked before the lookup so no blocking DNS query runs when nothing can receive the
            // result; this early return does not call reserved().
            if ( Service.engineAdapter == null ) {
                Logger2.logError( "HpnsPlatformAdapter", "getIpViaDNS | Service.mEngineAdapter is null" );
                return;
            }
            
            InetAddress inetAddress = InetAddress.getByName( host );
            if ( inetAddress != null ) {
                long ipToLong = PhoneUtil.ipToLong( inetAddress.getHostAddress() );
                if ( ipToLong != 0 ) {
                    // The cast keeps only the low 32 bits of the long value; zero has already been
                    // treated as a failed lookup.
                    Service.engineAdapter.nmsProcessDnsResult( ( int ) ipToLong );
                } else {
                    Logger2.logInfo( "HpnsPlatformAdapter", "getIpViaDNS | get DNS ip = 0" );
                    
                    StatisticsReporter.reserved();
                }
            } else {
                Logger2.logInfo( "HpnsPlatformAdapter", "getIpViaDNS | get DNS address = null" );
                
                StatisticsReporter.reserved();
            }
        } catch( Exception e ) {
            Logger2.logException( e );
            Logger2.logInfo( "HpnsPlatformAdapter", "getIpViaDNS | get DNS system exception" );
            
            StatisticsReporter.reserved();
        }
    }
}
