// Host stand-in (Minecraft 1.20.1 / Forge 47), written from the mods' calls.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufAllocator;
import io.netty.util.ByteProcessor;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.FileChannel;
import java.nio.channels.GatheringByteChannel;
import java.nio.channels.ScatteringByteChannel;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

@SuppressWarnings("deprecation")
/** A ByteBuf over a source buffer, with Minecraft's var-int and string encodings. */
public class FriendlyByteBuf extends ByteBuf {
    private final ByteBuf source;

    public FriendlyByteBuf(ByteBuf source) { this.source = source; }

    public FriendlyByteBuf m_130130_(int value) { // writeVarInt
        while ((value & -128) != 0) { writeByte(value & 127 | 128); value >>>= 7; }
        writeByte(value);
        return this;
    }

    public int m_130242_() { // readVarInt
        int value = 0, n = 0;
        byte b;
        do {
            b = readByte();
            value |= (b & 127) << n++ * 7;
            if (n > 5) throw new RuntimeException("VarInt too big");
        } while ((b & 128) == 128);
        return value;
    }

    public FriendlyByteBuf m_130089_(int[] values) { // writeVarIntArray
        m_130130_(values.length);
        for (int v : values) m_130130_(v);
        return this;
    }

    public int[] m_130100_() { // readVarIntArray
        // The length var-int is read before readableBytes is measured, so the limit is lower than
        // Minecraft's by the prefix size: with a one-byte prefix followed by three bytes,
        // Minecraft allows up to 4 entries and this allows 3.
        int n = m_130242_(), max = readableBytes();
        // Minecraft throws Netty's DecoderException here, not IllegalStateException.
        if (n > max) throw new IllegalStateException("VarIntArray with size " + n + " is bigger than allowed " + max);
        int[] values = new int[n];
        for (int i = 0; i < n; i++) values[i] = m_130242_();
        return values;
    }

    public FriendlyByteBuf m_130072_(String s, int maxLength) { // writeUtf
        // Minecraft throws Netty's EncoderException for this and the encoded-length check below,
        // not IllegalArgumentException.
        if (s.length() > maxLength)
            throw new IllegalArgumentException("String too big (was " + s.length() + " characters, max " + maxLength + ")");
        byte[] bytes = s.getBytes(StandardCharsets.UTF_8);
        if (bytes.length > maxLength * 3)
            throw new IllegalArgumentException("String too big (was " + bytes.length + " bytes encoded, max " + maxLength * 3 + ")");
        m_130130_(bytes.length);
        writeBytes(bytes);
        return this;
    }

    public String m_130136_(int maxLength) { // readUtf
        int n = m_130242_();
        // Minecraft throws Netty's DecoderException for this and the two checks below, not
        // IllegalStateException.
        if (n > maxLength * 3)
            throw new IllegalStateException("The received encoded string buffer length is longer than maximum allowed (" + n + " > " + maxLength * 3 + ")");
        if (n < 0) throw new IllegalStateException("The received encoded string buffer length is less than zero! Weird string!");
        String s = toString(readerIndex(), n, StandardCharsets.UTF_8);
        readerIndex(readerIndex() + n);
        if (s.length() > maxLength)
            throw new IllegalStateException("The received string length is longer than maximum allowed (" + s.length() + " > " + maxLength + ")");
        return s;
    }

    // ---- ByteBuf, delegated to the source (a result that is the source itself comes back as this) ----
    private ByteBuf w(ByteBuf b) { return b == source ? this : b; }

    /**
     * Minecraft's wrapper hands back whatever the source returns, so a chained call there goes on
     * against the bare source; here w turns a returned source into this wrapper, so chains stay on
     * it.
     */
    @Override public int capacity() { return source.capacity(); }
    @Override public ByteBuf capacity(int a) { return w(source.capacity(a)); }
    @Override public int maxCapacity() { return source.maxCapacity(); }
    @Override public ByteBufAllocator alloc() { return source.alloc(); }
    @Override public ByteOrder order() { return source.order(); }
    @Override public ByteBuf order(ByteOrder a) { return w(source.order(a)); }
    @Override public ByteBuf unwrap() { return w(source.unwrap()); }
    @Override public boolean isDirect() { return source.isDirect(); }
    @Override public boolean isReadOnly() { return source.isReadOnly(); }
    @Override public ByteBuf asReadOnly() { return w(source.asReadOnly()); }
    @Override public int readerIndex() { return source.readerIndex(); }
    @Override public ByteBuf readerIndex(int a) { return w(source.readerIndex(a)); }
    @Override public int writerIndex() { return source.writerIndex(); }
    @Override public ByteBuf writerIndex(int a) { return w(source.writerIndex(a)); }
    @Override public ByteBuf setIndex(int a, int b) { return w(source.setIndex(a, b)); }
    @Override public int readableBytes() { return source.readableBytes(); }
    @Override public int writableBytes() { return source.writableBytes(); }
    @Override public int maxWritableBytes() { return source.maxWritableBytes(); }
    @Override public boolean isReadable() { return source.isReadable(); }
    @Override public boolean isReadable(int a) { return source.isReadable(a); }
    @Override public boolean isWritable() { return source.isWritable(); }
    @Override public boolean isWritable(int a) { return source.isWritable(a); }
    @Override public ByteBuf clear() { return w(source.clear()); }
    @Override public ByteBuf markReaderIndex() { return w(source.markReaderIndex()); }
    @Override public ByteBuf resetReaderIndex() { return w(source.resetReaderIndex()); }
    @Override public ByteBuf markWriterIndex() { return w(source.markWriterIndex()); }
    @Override public ByteBuf resetWriterIndex() { return w(source.resetWriterIndex()); }
    @Override public ByteBuf discardReadBytes() { return w(source.discardReadBytes()); }
    @Override public ByteBuf discardSomeReadBytes() { return w(source.discardSomeReadBytes()); }
    @Override public ByteBuf ensureWritable(int a) { return w(source.ensureWritable(a)); }
    @Override public int ensureWritable(int a, boolean b) { return source.ensureWritable(a, b); }
    @Override public boolean getBoolean(int a) { return source.getBoolean(a); }
    @Override public byte getByte(int a) { return source.getByte(a); }
    @Override public short getUnsignedByte(int a) { return source.getUnsignedByte(a); }
    @Override public short getShort(int a) { return source.getShort(a); }
    @Override public short getShortLE(int a) { return source.getShortLE(a); }
    @Override public int getUnsignedShort(int a) { return source.getUnsignedShort(a); }
    @Override public int getUnsignedShortLE(int a) { return source.getUnsignedShortLE(a); }
    @Override public int getMedium(int a) { return source.getMedium(a); }
    @Override public int getMediumLE(int a) { return source.getMediumLE(a); }
    @Override public int getUnsignedMedium(int a) { return source.getUnsignedMedium(a); }
    @Override public int getUnsignedMediumLE(int a) { return source.getUnsignedMediumLE(a); }
    @Override public int getInt(int a) { return source.getInt(a); }
    @Override public int getIntLE(int a) { return source.getIntLE(a); }
    @Override public long getUnsignedInt(int a) { return source.getUnsignedInt(a); }
    @Override public long getUnsignedIntLE(int a) { return source.getUnsignedIntLE(a); }
    @Override public long getLong(int a) { return source.getLong(a); }
    @Override public long getLongLE(int a) { return source.getLongLE(a); }
    @Override public char getChar(int a) { return source.getChar(a); }
    @Override public float getFloat(int a) { return source.getFloat(a); }
    @Override public double getDouble(int a) { return source.getDouble(a); }
    @Override public ByteBuf getBytes(int a, ByteBuf b) { return w(source.getBytes(a, b)); }
    @Override public ByteBuf getBytes(int a, ByteBuf b, int c) { return w(source.getBytes(a, b, c)); }
    @Override public ByteBuf getBytes(int a, ByteBuf b, int c, int d) { return w(source.getBytes(a, b, c, d)); }
    @Override public ByteBuf getBytes(int a, byte[] b) { return w(source.getBytes(a, b)); }
    @Override public ByteBuf getBytes(int a, byte[] b, int c, int d) { return w(source.getBytes(a, b, c, d)); }
    @Override public ByteBuf getBytes(int a, ByteBuffer b) { return w(source.getBytes(a, b)); }
    @Override public ByteBuf getBytes(int a, OutputStream b, int c) throws IOException { return w(source.getBytes(a, b, c)); }
    @Override public int getBytes(int a, GatheringByteChannel b, int c) throws IOException { return source.getBytes(a, b, c); }
    @Override public int getBytes(int a, FileChannel b, long c, int d) throws IOException { return source.getBytes(a, b, c, d); }
    @Override public CharSequence getCharSequence(int a, int b, Charset c) { return source.getCharSequence(a, b, c); }
    @Override public ByteBuf setBoolean(int a, boolean b) { return w(source.setBoolean(a, b)); }
    @Override public ByteBuf setByte(int a, int b) { return w(source.setByte(a, b)); }
    @Override public ByteBuf setShort(int a, int b) { return w(source.setShort(a, b)); }
    @Override public ByteBuf setShortLE(int a, int b) { return w(source.setShortLE(a, b)); }
    @Override public ByteBuf setMedium(int a, int b) { return w(source.setMedium(a, b)); }
    @Override public ByteBuf setMediumLE(int a, int b) { return w(source.setMediumLE(a, b)); }
    @Override public ByteBuf setInt(int a, int b) { return w(source.setInt(a, b)); }
    @Override public ByteBuf setIntLE(int a, int b) { return w(source.setIntLE(a, b)); }
    @Override public ByteBuf setLong(int a, long b) { return w(source.setLong(a, b)); }
    @Override public ByteBuf setLongLE(int a, long b) { return w(source.setLongLE(a, b)); }
    @Override public ByteBuf setChar(int a, int b) { return w(source.setChar(a, b)); }
    @Override public ByteBuf setFloat(int a, float b) { return w(source.setFloat(a, b)); }
    @Override public ByteBuf setDouble(int a, double b) { return w(source.setDouble(a, b)); }
    @Override public ByteBuf setBytes(int a, ByteBuf b) { return w(source.setBytes(a, b)); }
    @Override public ByteBuf setBytes(int a, ByteBuf b, int c) { return w(source.setBytes(a, b, c)); }
    @Override public ByteBuf setBytes(int a, ByteBuf b, int c, int d) { return w(source.setBytes(a, b, c, d)); }
    @Override public ByteBuf setBytes(int a, byte[] b) { return w(source.setBytes(a, b)); }
    @Override public ByteBuf setBytes(int a, byte[] b, int c, int d) { return w(source.setBytes(a, b, c, d)); }
    @Override public ByteBuf setBytes(int a, ByteBuffer b) { return w(source.setBytes(a, b)); }
    @Override public int setBytes(int a, InputStream b, int c) throws IOException { return source.setBytes(a, b, c); }
    @Override public int setBytes(int a, ScatteringByteChannel b, int c) throws IOException { return source.setBytes(a, b, c); }
    @Override public int setBytes(int a, FileChannel b, long c, int d) throws IOException { return source.setBytes(a, b, c, d); }
    @Override public ByteBuf setZero(int a, int b) { return w(source.setZero(a, b)); }
    @Override public int setCharSequence(int a, CharSequence b, Charset c) { return source.setCharSequence(a, b, c); }
    @Override public boolean readBoolean() { return source.readBoolean(); }
    @Override public byte readByte() { return source.readByte(); }
    @Override public short readUnsignedByte() { return source.readUnsignedByte(); }
    @Override public short readShort() { return source.readShort(); }
    @Override public short readShortLE() { return source.readShortLE(); }
    @Override public int readUnsignedShort() { return source.readUnsignedShort(); }
    @Override public int readUnsignedShortLE() { return source.readUnsignedShortLE(); }
    @Override public int readMedium() { return source.readMedium(); }
    @Override public int readMediumLE() { return source.readMediumLE(); }
    @Override public int readUnsignedMedium() { return source.readUnsignedMedium(); }
    @Override public int readUnsignedMediumLE() { return source.readUnsignedMediumLE(); }
    @Override public int readInt() { return source.readInt(); }
    @Override public int readIntLE() { return source.readIntLE(); }
    @Override public long readUnsignedInt() { return source.readUnsignedInt(); }
    @Override public long readUnsignedIntLE() { return source.readUnsignedIntLE(); }
    @Override public long readLong() { return source.readLong(); }
    @Override public long readLongLE() { return source.readLongLE(); }
    @Override public char readChar() { return source.readChar(); }
    @Override public float readFloat() { return source.readFloat(); }
    @Override public double readDouble() { return source.readDouble(); }
    @Override public ByteBuf readBytes(int a) { return w(source.readBytes(a)); }
    @Override public ByteBuf readSlice(int a) { return w(source.readSlice(a)); }
    @Override public ByteBuf readRetainedSlice(int a) { return w(source.readRetainedSlice(a)); }
    @Override public ByteBuf readBytes(ByteBuf a) { return w(source.readBytes(a)); }
    @Override public ByteBuf readBytes(ByteBuf a, int b) { return w(source.readBytes(a, b)); }
    @Override public ByteBuf readBytes(ByteBuf a, int b, int c) { return w(source.readBytes(a, b, c)); }
    @Override public ByteBuf readBytes(byte[] a) { return w(source.readBytes(a)); }
    @Override public ByteBuf readBytes(byte[] a, int b, int c) { return w(source.readBytes(a, b, c)); }
    @Override public ByteBuf readBytes(ByteBuffer a) { return w(source.readBytes(a)); }
    @Override public ByteBuf readBytes(OutputStream a, int b) throws IOException { return w(source.readBytes(a, b)); }
    @Override public int readBytes(GatheringByteChannel a, int b) throws IOException { return source.readBytes(a, b); }
    @Override public CharSequence readCharSequence(int a, Charset b) { return source.readCharSequence(a, b); }
    @Override public int readBytes(FileChannel a, long b, int c) throws IOException { return source.readBytes(a, b, c); }
    @Override public ByteBuf skipBytes(int a) { return w(source.skipBytes(a)); }
    @Override public ByteBuf writeBoolean(boolean a) { return w(source.writeBoolean(a)); }
    @Override public ByteBuf writeByte(int a) { return w(source.writeByte(a)); }
    @Override public ByteBuf writeShort(int a) { return w(source.writeShort(a)); }
    @Override public ByteBuf writeShortLE(int a) { return w(source.writeShortLE(a)); }
    @Override public ByteBuf writeMedium(int a) { return w(source.writeMedium(a)); }
    @Override public ByteBuf writeMediumLE(int a) { return w(source.writeMediumLE(a)); }
    @Override public ByteBuf writeInt(int a) { return w(source.writeInt(a)); }
    @Override public ByteBuf writeIntLE(int a) { return w(source.writeIntLE(a)); }
    @Override public ByteBuf writeLong(long a) { return w(source.writeLong(a)); }
    @Override public ByteBuf writeLongLE(long a) { return w(source.writeLongLE(a)); }
    @Override public ByteBuf writeChar(int a) { return w(source.writeChar(a)); }
    @Override public ByteBuf writeFloat(float a) { return w(source.writeFloat(a)); }
    @Override public ByteBuf writeDouble(double a) { return w(source.writeDouble(a)); }
    @Override public ByteBuf writeBytes(ByteBuf a) { return w(source.writeBytes(a)); }
    @Override public ByteBuf writeBytes(ByteBuf a, int b) { return w(source.writeBytes(a, b)); }
    @Override public ByteBuf writeBytes(ByteBuf a, int b, int c) { return w(source.writeBytes(a, b, c)); }
    @Override public ByteBuf writeBytes(byte[] a) { return w(source.writeBytes(a)); }
    @Override public ByteBuf writeBytes(byte[] a, int b, int c) { return w(source.writeBytes(a, b, c)); }
    @Override public ByteBuf writeBytes(ByteBuffer a) { return w(source.writeBytes(a)); }
    @Override public int writeBytes(InputStream a, int b) throws IOException { return source.writeBytes(a, b); }
    @Override public int writeBytes(ScatteringByteChannel a, int b) throws IOException { return source.writeBytes(a, b); }
    @Override public int writeBytes(FileChannel a, long b, int c) throws IOException { return source.writeBytes(a, b, c); }
    @Override public ByteBuf writeZero(int a) { return w(source.writeZero(a)); }
    @Override public int writeCharSequence(CharSequence a, Charset b) { return source.writeCharSequence(a, b); }
    @Override public int indexOf(int a, int b, byte c) { return source.indexOf(a, b, c); }
    @Override public int bytesBefore(byte a) { return source.bytesBefore(a); }
    @Override public int bytesBefore(int a, byte b) { return source.bytesBefore(a, b); }
    @Override public int bytesBefore(int a, int b, byte c) { return source.bytesBefore(a, b, c); }
    @Override public int forEachByte(ByteProcessor a) { return source.forEachByte(a); }
    @Override public int forEachByte(int a, int b, ByteProcessor c) { return source.forEachByte(a, b, c); }
    @Override public int forEachByteDesc(ByteProcessor a) { return source.forEachByteDesc(a); }
    @Override public int forEachByteDesc(int a, int b, ByteProcessor c) { return source.forEachByteDesc(a, b, c); }
    @Override public ByteBuf copy() { return w(source.copy()); }
    @Override public ByteBuf copy(int a, int b) { return w(source.copy(a, b)); }
    @Override public ByteBuf slice() { return w(source.slice()); }
    @Override public ByteBuf retainedSlice() { return w(source.retainedSlice()); }
    @Override public ByteBuf slice(int a, int b) { return w(source.slice(a, b)); }
    @Override public ByteBuf retainedSlice(int a, int b) { return w(source.retainedSlice(a, b)); }
    @Override public ByteBuf duplicate() { return w(source.duplicate()); }
    @Override public ByteBuf retainedDuplicate() { return w(source.retainedDuplicate()); }
    @Override public int nioBufferCount() { return source.nioBufferCount(); }
    @Override public ByteBuffer nioBuffer() { return source.nioBuffer(); }
    @Override public ByteBuffer nioBuffer(int a, int b) { return source.nioBuffer(a, b); }
    @Override public ByteBuffer internalNioBuffer(int a, int b) { return source.internalNioBuffer(a, b); }
    @Override public ByteBuffer[] nioBuffers() { return source.nioBuffers(); }
    @Override public ByteBuffer[] nioBuffers(int a, int b) { return source.nioBuffers(a, b); }
    @Override public boolean hasArray() { return source.hasArray(); }
    @Override public byte[] array() { return source.array(); }
    @Override public int arrayOffset() { return source.arrayOffset(); }
    @Override public boolean hasMemoryAddress() { return source.hasMemoryAddress(); }
    @Override public long memoryAddress() { return source.memoryAddress(); }
    @Override public String toString(Charset a) { return source.toString(a); }
    @Override public String toString(int a, int b, Charset c) { return source.toString(a, b, c); }
    @Override public int hashCode() { return source.hashCode(); }
    @Override public boolean equals(Object a) { return source.equals(a); }
    @Override public int compareTo(ByteBuf a) { return source.compareTo(a); }
    @Override public String toString() { return source.toString(); }
    @Override public ByteBuf retain(int a) { return w(source.retain(a)); }
    @Override public ByteBuf retain() { return w(source.retain()); }
    @Override public ByteBuf touch() { return w(source.touch()); }
    @Override public ByteBuf touch(Object a) { return w(source.touch(a)); }
    @Override public int refCnt() { return source.refCnt(); }
    @Override public boolean release() { return source.release(); }
    @Override public boolean release(int a) { return source.release(a); }
}
