package com.belrazo.binder.dsjava;

import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.WireFormat;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The screen sharing wire messages exchanged with the DS server, in protobuf encoding, written
 * out by hand in their plainest form (no protoc): each message has a Builder, toByteArray /
 * toByteString and parseFrom. Field numbers follow the order of the fields below; an unset
 * message field reads as its empty default, as in protobuf.
 */
public final class Dsdef {

    private Dsdef() {
    }

    /**
     * The numbers are the wire values. valueOf gives null for any other number, and parsing then
     * keeps the field's current value.
     */
    public enum DsDataType {
        DS_DATA_NONE(0),
        DS_DATA_START(1),
        DS_DATA_STOP(2),
        DS_DATA_JOIN(3),
        DS_DATA_LEAVE(4),
        DS_DATA_CREATE_SHARINGINFO(5),
        DS_DATA_CREATE_CACHES(6),
        DS_DATA_CREATE_BLOCKS(7),
        DS_DATA_GET_CACHES(8),
        DS_DATA_UPDATE(9);

        private final int number;

        DsDataType(int number) {
            this.number = number;
        }

        public int getNumber() {
            return number;
        }

        /**
         * Linear search over the few values.
         */
        public static DsDataType valueOf(int number) {
            for (DsDataType t : values()) {
                if (t.number == number) return t;
            }
            return null;
        }
    }

    public enum DsDataCode {
        DS_CODE_SUCCESS(0),
        DS_CODE_FAILED(1),
        DS_CODE_NOT_FOUND(2),
        DS_CODE_NOT_AUTHORIZED(3);

        private final int number;

        DsDataCode(int number) {
            this.number = number;
        }

        public int getNumber() {
            return number;
        }

        public static DsDataCode valueOf(int number) {
            for (DsDataCode c : values()) {
                if (c.number == number) return c;
            }
            return null;
        }
    }

    public enum DsCacheType {
        DS_CACHE_NONE(0),
        /**
         * JPEG is 10 on the wire, not 1.
         */
        DS_CACHE_JPEG(10);

        private final int number;

        DsCacheType(int number) {
            this.number = number;
        }

        public int getNumber() {
            return number;
        }

        public static DsCacheType valueOf(int number) {
            for (DsCacheType t : values()) {
                if (t.number == number) return t;
            }
            return null;
        }
    }

    /** Base of the messages: encoding and decoding over protobuf's coded streams. */
    abstract static class Message {
        abstract void writeTo(CodedOutputStream out) throws IOException;

        abstract void mergeField(CodedInputStream in, int tag) throws IOException;

        /**
         * Writing to memory is not expected to fail, so any IOException is rethrown as
         * IllegalStateException.
         */
        public byte[] toByteArray() {
            try {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                CodedOutputStream out = CodedOutputStream.newInstance(bytes);
                writeTo(out);
                out.flush();
                return bytes.toByteArray();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }

        public ByteString toByteString() {
            return ByteString.copyFrom(toByteArray());
        }

        /**
         * Merges into this instance until tag 0, which marks the end of the data or of a pushed
         * limit. A repeated field appends, and a scalar seen twice keeps the last value.
         */
        final <T extends Message> T readFrom(CodedInputStream in) throws IOException {
            int tag;
            while ((tag = in.readTag()) != 0) {
                mergeField(in, tag);
            }
            @SuppressWarnings("unchecked") T self = (T) this;
            return self;
        }

        static <T extends Message> T readMessage(CodedInputStream in, T msg) throws IOException {
            // An embedded message is a varint length followed by that many bytes. The limit stops
            // readFrom at its end; a length of 6 allows six bytes.
            int limit = in.pushLimit(in.readRawVarint32());
            msg.readFrom(in);
            // Tag 0 confirms the embedded message ended at its limit.
            in.checkLastTagWas(0);
            // Restores the outer limit so reading continues after this field.
            in.popLimit(limit);
            return msg;
        }

        static void writeMessage(CodedOutputStream out, int field, Message msg) throws IOException {
            // A null message field is left out. It reads back as null, so has/get see it as unset.
            if (msg != null) {
                // Written as length-delimited bytes, which is wire type 2, the same as an embedded
                // message.
                out.writeByteArray(field, msg.toByteArray());
            }
        }

        /**
         * The whole array is read as one top-level message.
         */
        static <T extends Message> T parse(byte[] data, T msg) throws InvalidProtocolBufferException {
            try {
                return msg.readFrom(CodedInputStream.newInstance(data));
            } catch (InvalidProtocolBufferException e) {
                throw e;
            } catch (IOException e) {
                // Other IOExceptions are reported as InvalidProtocolBufferException.
                throw new InvalidProtocolBufferException(e);
            }
        }

        static void skip(CodedInputStream in, int tag) throws IOException {
            // Unknown field numbers are skipped and lost; they are not kept for re-encoding.
            in.skipField(tag);
        }

        static int field(int tag) {
            // A tag is the field number << 3 | the wire type. Tag 42 is field 5 with wire type 2.
            return WireFormat.getTagFieldNumber(tag);
        }
    }

    public static final class DsRect extends Message {
        private long x, y, width, height;

        public long getX() { return x; }
        public long getY() { return y; }
        public long getWidth() { return width; }
        public long getHeight() { return height; }

        public static Builder newBuilder() { return new Builder(); }

        /**
         * build() returns the builder's own instance, as in every builder here, so setters called
         * after build change that message.
         */
        public static final class Builder {
            private final DsRect m = new DsRect();
            public Builder setX(long v) { m.x = v; return this; }
            public Builder setY(long v) { m.y = v; return this; }
            public Builder setWidth(long v) { m.width = v; return this; }
            public Builder setHeight(long v) { m.height = v; return this; }
            public DsRect build() { return m; }
        }

        void writeTo(CodedOutputStream out) throws IOException {
            // Every scalar is written, zeros included. int64 stores a negative value in 10 bytes,
            // so -1 takes 10 bytes plus its tag.
            out.writeInt64(1, x);
            out.writeInt64(2, y);
            out.writeInt64(3, width);
            out.writeInt64(4, height);
        }

        void mergeField(CodedInputStream in, int tag) throws IOException {
            switch (field(tag)) {
                case 1: x = in.readInt64(); break;
                case 2: y = in.readInt64(); break;
                case 3: width = in.readInt64(); break;
                case 4: height = in.readInt64(); break;
                default: skip(in, tag);
            }
        }
    }

    public static final class DsPoint extends Message {
        private long x, y;

        public long getX() { return x; }
        public long getY() { return y; }

        public static Builder newBuilder() { return new Builder(); }

        public static final class Builder {
            private final DsPoint m = new DsPoint();
            public Builder setX(long v) { m.x = v; return this; }
            public Builder setY(long v) { m.y = v; return this; }
            public DsPoint build() { return m; }
        }

        void writeTo(CodedOutputStream out) throws IOException {
            out.writeInt64(1, x);
            out.writeInt64(2, y);
        }

        void mergeField(CodedInputStream in, int tag) throws IOException {
            switch (field(tag)) {
                case 1: x = in.readInt64(); break;
                case 2: y = in.readInt64(); break;
                default: skip(in, tag);
            }
        }
    }

    public static final class DsMonitor extends Message {
        private long monitorId, bitsPixel, backgroundColor;
        private String monitorName = "";
        private DsRect rect;

        public long getMonitorId() { return monitorId; }
        public String getMonitorName() { return monitorName; }
        public long getBitsPixel() { return bitsPixel; }
        public long getBackgroundColor() { return backgroundColor; }
        /**
         * An unset rect gives a new empty DsRect on each call; it is not stored.
         */
        public DsRect getRect() { return rect != null ? rect : new DsRect(); }

        public static Builder newBuilder() { return new Builder(); }

        public static final class Builder {
            private final DsMonitor m = new DsMonitor();
            public Builder setMonitorId(long v) { m.monitorId = v; return this; }
            /**
             * Null is stored as "".
             */
            public Builder setMonitorName(String v) { m.monitorName = v != null ? v : ""; return this; }
            public Builder setBitsPixel(long v) { m.bitsPixel = v; return this; }
            public Builder setBackgroundColor(long v) { m.backgroundColor = v; return this; }
            public Builder setRect(DsRect v) { m.rect = v; return this; }
            public DsMonitor build() { return m; }
        }

        void writeTo(CodedOutputStream out) throws IOException {
            out.writeInt64(1, monitorId);
            out.writeString(2, monitorName);
            out.writeInt64(3, bitsPixel);
            out.writeInt64(4, backgroundColor);
            writeMessage(out, 5, rect);
        }

        void mergeField(CodedInputStream in, int tag) throws IOException {
            switch (field(tag)) {
                case 1: monitorId = in.readInt64(); break;
                case 2: monitorName = in.readString(); break;
                case 3: bitsPixel = in.readInt64(); break;
                case 4: backgroundColor = in.readInt64(); break;
                case 5: rect = readMessage(in, new DsRect()); break;
                default: skip(in, tag);
            }
        }
    }

    public static final class DsSharingInfo extends Message {
        private long captureMode, isDesktopSharing;
        private DsRect rect;
        private final List<DsMonitor> monitors = new ArrayList<>();

        public long getCaptureMode() { return captureMode; }
        public long getIsDesktopSharing() { return isDesktopSharing; }
        public DsRect getRect() { return rect != null ? rect : new DsRect(); }
        public int getMonitorsCount() { return monitors.size(); }
        /**
         * Valid indexes are 0 to getMonitorsCount() - 1.
         */
        public DsMonitor getMonitors(int i) { return monitors.get(i); }

        public static Builder newBuilder() { return new Builder(); }

        public static final class Builder {
            private final DsSharingInfo m = new DsSharingInfo();
            public Builder setCaptureMode(long v) { m.captureMode = v; return this; }
            public Builder setIsDesktopSharing(long v) { m.isDesktopSharing = v; return this; }
            public Builder setRect(DsRect v) { m.rect = v; return this; }
            public Builder addMonitors(DsMonitor v) { m.monitors.add(v); return this; }
            public DsSharingInfo build() { return m; }
        }

        void writeTo(CodedOutputStream out) throws IOException {
            out.writeInt64(1, captureMode);
            out.writeInt64(2, isDesktopSharing);
            writeMessage(out, 3, rect);
            // Each monitor is a separate field-4 entry, in list order, and parsing appends them in
            // the order read.
            for (DsMonitor mon : monitors) writeMessage(out, 4, mon);
        }

        void mergeField(CodedInputStream in, int tag) throws IOException {
            switch (field(tag)) {
                case 1: captureMode = in.readInt64(); break;
                case 2: isDesktopSharing = in.readInt64(); break;
                case 3: rect = readMessage(in, new DsRect()); break;
                case 4: monitors.add(readMessage(in, new DsMonitor())); break;
                default: skip(in, tag);
            }
        }
    }

    public static final class DsBlock extends Message {
        private long index, pduId, position, cacheIndex, cachePduId, monitorId;
        private DsRect rect;

        public long getIndex() { return index; }
        public long getPduId() { return pduId; }
        public long getPosition() { return position; }
        public long getCacheIndex() { return cacheIndex; }
        public long getCachePduId() { return cachePduId; }
        public long getMonitorId() { return monitorId; }
        public DsRect getRect() { return rect != null ? rect : new DsRect(); }

        public static Builder newBuilder() { return new Builder(); }

        public static final class Builder {
            private final DsBlock m = new DsBlock();
            public Builder setIndex(long v) { m.index = v; return this; }
            public Builder setPduId(long v) { m.pduId = v; return this; }
            public Builder setPosition(long v) { m.position = v; return this; }
            public Builder setCacheIndex(long v) { m.cacheIndex = v; return this; }
            public Builder setCachePduId(long v) { m.cachePduId = v; return this; }
            public Builder setMonitorId(long v) { m.monitorId = v; return this; }
            public Builder setRect(DsRect v) { m.rect = v; return this; }
            /**
             * The builder is built now. Since build() returns its instance, later changes through
             * that builder also reach this rect.
             */
            public Builder setRect(DsRect.Builder v) { m.rect = v.build(); return this; }
            public DsBlock build() { return m; }
        }

        void writeTo(CodedOutputStream out) throws IOException {
            out.writeInt64(1, index);
            out.writeInt64(2, pduId);
            out.writeInt64(3, position);
            out.writeInt64(4, cacheIndex);
            out.writeInt64(5, cachePduId);
            out.writeInt64(6, monitorId);
            writeMessage(out, 7, rect);
        }

        void mergeField(CodedInputStream in, int tag) throws IOException {
            switch (field(tag)) {
                case 1: index = in.readInt64(); break;
                case 2: pduId = in.readInt64(); break;
                case 3: position = in.readInt64(); break;
                case 4: cacheIndex = in.readInt64(); break;
                case 5: cachePduId = in.readInt64(); break;
                case 6: monitorId = in.readInt64(); break;
                case 7: rect = readMessage(in, new DsRect()); break;
                default: skip(in, tag);
            }
        }
    }

    public static final class DsCacheData extends Message {
        /**
         * DS_CACHE_NONE (0) until set or parsed.
         */
        private DsCacheType type = DsCacheType.DS_CACHE_NONE;
        private long dataSize;
        /**
         * Empty until set. dataSize is a separate field and is never taken from data's length.
         */
        private ByteString data = ByteString.EMPTY;

        public DsCacheType getType() { return type; }
        public long getDataSize() { return dataSize; }
        public ByteString getData() { return data; }

        public static Builder newBuilder() { return new Builder(); }

        public static final class Builder {
            private final DsCacheData m = new DsCacheData();
            public Builder setType(DsCacheType v) { m.type = v; return this; }
            public Builder setDataSize(long v) { m.dataSize = v; return this; }
            public Builder setData(ByteString v) { m.data = v; return this; }
            public DsCacheData build() { return m; }
        }

        void writeTo(CodedOutputStream out) throws IOException {
            // The enum is written by its number.
            out.writeEnum(1, type.getNumber());
            out.writeInt64(2, dataSize);
            out.writeBytes(3, data);
        }

        void mergeField(CodedInputStream in, int tag) throws IOException {
            switch (field(tag)) {
                case 1:
                    DsCacheType t = DsCacheType.valueOf(in.readEnum());
                    // An unknown cache type keeps the current one.
                    if (t != null) type = t;
                    break;
                case 2: dataSize = in.readInt64(); break;
                case 3: data = in.readBytes(); break;
                default: skip(in, tag);
            }
        }
    }

    public static final class DsCache extends Message {
        private long index, pduId;
        private final List<DsCacheData> cacheData = new ArrayList<>();

        public long getIndex() { return index; }
        public long getPduId() { return pduId; }
        public int getCacheDataCount() { return cacheData.size(); }
        public DsCacheData getCacheData(int i) { return cacheData.get(i); }

        public static Builder newBuilder() { return new Builder(); }

        public static final class Builder {
            private final DsCache m = new DsCache();
            public Builder setIndex(long v) { m.index = v; return this; }
            public Builder setPduId(long v) { m.pduId = v; return this; }
            public Builder addCacheData(DsCacheData v) { m.cacheData.add(v); return this; }
            public DsCache build() { return m; }
        }

        void writeTo(CodedOutputStream out) throws IOException {
            out.writeInt64(1, index);
            out.writeInt64(2, pduId);
            for (DsCacheData d : cacheData) writeMessage(out, 3, d);
        }

        void mergeField(CodedInputStream in, int tag) throws IOException {
            switch (field(tag)) {
                case 1: index = in.readInt64(); break;
                case 2: pduId = in.readInt64(); break;
                case 3: cacheData.add(readMessage(in, new DsCacheData())); break;
                default: skip(in, tag);
            }
        }
    }

    public static final class DsMouseInfo extends Message {
        private long cacheIndex, cachePduId, monitorId;
        private DsRect rect;
        /**
         * hotspot has no builder setter, so only parsed data carries one.
         */
        private DsPoint hotspot;

        public long getCacheIndex() { return cacheIndex; }
        public long getCachePduId() { return cachePduId; }
        public long getMonitorId() { return monitorId; }
        public DsRect getRect() { return rect != null ? rect : new DsRect(); }
        /**
         * An unset hotspot gives a new DsPoint (0, 0) on each call.
         */
        public DsPoint getHotspot() { return hotspot != null ? hotspot : new DsPoint(); }

        public static Builder newBuilder() { return new Builder(); }

        public static final class Builder {
            private final DsMouseInfo m = new DsMouseInfo();
            public Builder setCacheIndex(long v) { m.cacheIndex = v; return this; }
            public Builder setCachePduId(long v) { m.cachePduId = v; return this; }
            public Builder setMonitorId(long v) { m.monitorId = v; return this; }
            public Builder setRect(DsRect v) { m.rect = v; return this; }
            public DsMouseInfo build() { return m; }
        }

        void writeTo(CodedOutputStream out) throws IOException {
            out.writeInt64(1, cacheIndex);
            out.writeInt64(2, cachePduId);
            out.writeInt64(3, monitorId);
            writeMessage(out, 4, rect);
            writeMessage(out, 5, hotspot);
        }

        void mergeField(CodedInputStream in, int tag) throws IOException {
            switch (field(tag)) {
                case 1: cacheIndex = in.readInt64(); break;
                case 2: cachePduId = in.readInt64(); break;
                case 3: monitorId = in.readInt64(); break;
                case 4: rect = readMessage(in, new DsRect()); break;
                case 5: hotspot = readMessage(in, new DsPoint()); break;
                default: skip(in, tag);
            }
        }
    }

    /**
     * Only this message has parseFrom; the others are read as its fields.
     */
    public static final class DsData extends Message {
        /**
         * A parsed message without fields 1 and 2 reads as DS_DATA_NONE and DS_CODE_SUCCESS.
         */
        private DsDataType type = DsDataType.DS_DATA_NONE;
        private DsDataCode code = DsDataCode.DS_CODE_SUCCESS;
        private String dsId = "";
        private String sequence = "";
        private DsSharingInfo sharingInfo;
        private final List<DsCache> caches = new ArrayList<>();
        private final List<DsBlock> blocks = new ArrayList<>();
        /**
         * mouseInfo has no builder setter, so a built DsData leaves out field 8.
         */
        private DsMouseInfo mouseInfo;

        public DsDataType getType() { return type; }
        public DsDataCode getCode() { return code; }
        public String getDsId() { return dsId; }
        public String getSequence() { return sequence; }
        /**
         * The has methods tell an unset field from an empty one, since the getters never return
         * null.
         */
        public boolean hasSharingInfo() { return sharingInfo != null; }
        public DsSharingInfo getSharingInfo() { return sharingInfo != null ? sharingInfo : new DsSharingInfo(); }
        public int getCachesCount() { return caches.size(); }
        public DsCache getCaches(int i) { return caches.get(i); }
        public int getBlocksCount() { return blocks.size(); }
        public DsBlock getBlocks(int i) { return blocks.get(i); }
        public boolean hasMouseInfo() { return mouseInfo != null; }
        public DsMouseInfo getMouseInfo() { return mouseInfo != null ? mouseInfo : new DsMouseInfo(); }

        /**
         * Truncated or malformed data throws InvalidProtocolBufferException.
         */
        public static DsData parseFrom(byte[] data) throws InvalidProtocolBufferException {
            return parse(data, new DsData());
        }

        public static Builder newBuilder() { return new Builder(); }

        public static final class Builder {
            private final DsData m = new DsData();
            public Builder setType(DsDataType v) { m.type = v; return this; }
            public Builder setCode(DsDataCode v) { m.code = v; return this; }
            /**
             * Null is stored as "".
             */
            public Builder setDsId(String v) { m.dsId = v != null ? v : ""; return this; }
            public Builder setSequence(String v) { m.sequence = v; return this; }
            public Builder setSharingInfo(DsSharingInfo v) { m.sharingInfo = v; return this; }
            public Builder addCaches(DsCache v) { m.caches.add(v); return this; }
            public Builder addBlocks(DsBlock v) { m.blocks.add(v); return this; }
            public DsData build() { return m; }
        }

        void writeTo(CodedOutputStream out) throws IOException {
            // Type and code are always written, DS_DATA_NONE and DS_CODE_SUCCESS included.
            out.writeEnum(1, type.getNumber());
            out.writeEnum(2, code.getNumber());
            out.writeString(3, dsId);
            out.writeString(4, sequence);
            writeMessage(out, 5, sharingInfo);
            // Caches and blocks go out as repeated fields 6 and 7, in list order.
            for (DsCache c : caches) writeMessage(out, 6, c);
            for (DsBlock b : blocks) writeMessage(out, 7, b);
            writeMessage(out, 8, mouseInfo);
        }

        void mergeField(CodedInputStream in, int tag) throws IOException {
            switch (field(tag)) {
                case 1:
                    DsDataType t = DsDataType.valueOf(in.readEnum());
                    // An unknown code keeps the current one.
                    if (t != null) type = t;
                    break;
                case 2:
                    DsDataCode c = DsDataCode.valueOf(in.readEnum());
                    if (c != null) code = c;
                    break;
                case 3: dsId = in.readString(); break;
                case 4: sequence = in.readString(); break;
                case 5: sharingInfo = readMessage(in, new DsSharingInfo()); break;
                case 6: caches.add(readMessage(in, new DsCache())); break;
                case 7: blocks.add(readMessage(in, new DsBlock())); break;
                case 8: mouseInfo = readMessage(in, new DsMouseInfo()); break;
                default: skip(in, tag);
            }
        }
    }
}
