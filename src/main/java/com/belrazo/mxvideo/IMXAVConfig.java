/*
 * Holds shared configuration types and constants for the video layer: enums whose integer codes
 * travel to and from native code, plain field holders for conference, proxy and roster data, and
 * int constants for video sizes and session states. MXAVProvider passes MXAVVideoConfConfig,
 * MXNetworkProxy and MXRoster objects straight to native methods and turns native status ints back
 * into MXAVVideoStatus. Because of this, the numeric codes and the declaration order of these
 * enums have to stay in step with the native side.
 */
package com.belrazo.mxvideo;

import android.content.res.Resources;

public interface IMXAVConfig {
	
    /**
     * MX Video Quality
     *
     */
    public enum MXAVMeetVideoQuality {
        /**
         * Each code equals the constant's declaration position, from Low at 0 to HD at 3; getValue
         * exposes it.
         */
        Low(0),
        Standard(1),
        High(2),
        HD(3);

        private int code = 0;

        private MXAVMeetVideoQuality(int val) {
            this.code = val;
        }

        public int getValue() {
            return this.code;
        }
    }
    
    /**
     * MX Video Source Type
     *
     */
    public enum MXAVCameraType {
        // Invalid source
        INVALID(-1),
        // Front Camera
        FRONT(0),
        // Back Camera
        BACK(1);

        private int code = -1;

        /**
         * INVALID carries -1, so its code differs from its ordinal, which is 0; callers need
         * getValue, not ordinal, to get the camera number.
         */
        private MXAVCameraType(int val) {
            this.code = val;
        }

        public int getValue() {
            return this.code;
        }
    }
    
    /**
     *
     * MX Video Conf Config
     *
     */
    public static class MXAVVideoConfConfig {
        /**
         * Server address
         */
        public String serverAddr;
        /**
         * Meet ID
         */
        public String meetId;
        /**
         * Roster ID
         */
        public String rosterId;
        /**
         * Video Token
         */
        public String token;
        /**
         * Kinds of quality
         */
        public MXAVMeetVideoQuality quality;
        /**
         *  Is presenter or not
         */
        public boolean isPresenter;
        /**
         * Is broadcast or not
         */
        public boolean isBroadcast;
        /**
         * Tcp Port
         */
        public int tcpPort;
        /**
         * Udp Port
         */
        public int udpPort;
    }
    /**
     * MX Network Proxy
     *
     */
    public static class MXNetworkProxy {
    /**
     * The strings start empty rather than null, while port starts at 0 and every flag at false
     * until a caller sets them.
     */
    public String proxy = "";
    public String name = "";
    public String pass = "";
    public int port;
    public boolean httpEnabled;
    public boolean httpsEnabled;
    public boolean socket5Enabled;
    public boolean authorization;
	}
    /**
     * MX Video Status 
     *
     */
    public static enum MXAVVideoStatus {
        // unspecified status
        kAVVideoStatusUnspecified(0),
        // video is joining
        kAVVideoStatusJoining(1),
        // video is joined
        kAVVideoStatusJoined(2),
        // video is leaving
        KAVVideoStatusLeaving(3),
        // video has left
        KAVVideoStatusLeft(4),
        ;

        /**
         * The values 0 to 4 match declaration order, and MXAVProvider maps native ints by indexing
         * values(); reordering these constants would change which status a native number maps to,
         * for example 2 maps to kAVVideoStatusJoined only while it is third.
         */
        private MXAVVideoStatus(int value) {
            mValue = value;
        }

        public int getValue() {
            return mValue;
        }

        private int mValue = 0;
    }
    /**
     * MXVideo's Active Speaker Mode  
     *
     */
    public static enum MXAVActiveSpeakerMode {
        /**
         * Codes run 0 to 2 in declaration order: Pin, ActiveSpeaker, SpotlightedVideo.
         */
        Pin(0), ActiveSpeaker(1), SpotlightedVideo(2),
        ;
        private int code = 0;

        private MXAVActiveSpeakerMode(int val) {
            this.code = val;
        }

        public int getValue() {
            return this.code;
        }
    }
    /**
     * MXVideo's DefaultSize 
     *
     */
    public enum MXAVVideoSize {
        /**
         * These codes match the MX_VIDEOSIZE_90P, MX_VIDEOSIZE_180P and MX_VIDEOSIZE_360P int
         * constants below, giving two ways to name the same size.
         */
        SIZE_90P(0), SIZE_180P(1), SIZE_360P(2);

        private int code = 0;

        private MXAVVideoSize(int val) {
            this.code = val;
        }

        public int getValue() {
            return this.code;
        }
    }
    
    /**
     * MX Roster
     *
     */
    public class MXRoster {
    /**
     * A class declared inside an interface is implicitly public and static, so it can be created
     * without an outer instance; MXAVProvider hands it to native roster join, update and leave
     * calls.
     */
    public String rosterId;
    public String name;
    public String firstName;
    public String lastName;
    public boolean isHost;
    public boolean isPresenter;
    public int acState;
    public int vcState;
    
    @Override 
    public String toString() {
        // Only id and names are printed, and host, presenter and state fields are omitted;
        // rosterId "7", name "A", firstName "B", lastName "C" gives "7 A[B:C]".
        return rosterId + " " + name + "[" + firstName + ":" + lastName + "]";
    }
	}
    /**
     * Density
     */
    final float MX_DENSITY = Resources.getSystem().getDisplayMetrics().density;

    /**
     * Interface fields are implicitly public static final; these int sizes repeat the codes of
     * MXAVVideoSize.
     */
    final int MX_VIDEOSIZE_90P = 0;
    final int MX_VIDEOSIZE_180P = 1;
    final int MX_VIDEOSIZE_360P = 2;
    
    /**
     * These session-state ints use the same numbers 0 to 4 as the MXAVVideoStatus constants, in
     * the same order.
     */
    final int kAVSessionStatusNone 		= 0;
    final int kAVSessionStatusJoining 	= 1;
    final int kAVSessionStatusJoined 	= 2;
    final int kAVSessionStatusLeaving   = 3;
    final int kAVSessionStatusLeft 	= 4;
    
}
